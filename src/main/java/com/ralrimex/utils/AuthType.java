/*
 * Names the four sign-in providers, each with a display label returned by getName.
 */
package com.ralrimex.utils;

public enum AuthType {
    EMAIL("Email"), FACEBOOK("Facebook"), TWITTER("Twitter"), GOOGLE("Google+");
    String name = "";
    AuthType(String str){
        this.name=str;
    }
    public String getName(){
        return this.name;
    }
}
