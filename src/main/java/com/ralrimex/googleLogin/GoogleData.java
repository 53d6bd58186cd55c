/*
 * Holds account profile fields from a Google login as public mutable fields, together with
 * pregnancy details, purchase and re-login flags, and a previous ParseUser.
 */
package com.ralrimex.googleLogin;

import com.parse.ParseUser;

import java.util.Date;

public class GoogleData {

	public  String firstName;
	public  String lastName;
	public  String email;
	public  String accessToken;
	public  String googleAccountId;
	public  String profileUrl;
	public  String accountType;
	public  boolean emailVerified;
	public  String gender;
	public  String location;
	public  String relationship;
	public  Date dueDate;
	public String showWeek;
	public String  babyGender;
	public  ParseUser oldUser;
	public boolean isAppPurchased=false;
	public boolean isReLoginUSer=false;

}
