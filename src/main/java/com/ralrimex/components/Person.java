/*
 * Mutable person record with a key that defaults to -1, several text fields, a birthday that
 * defaults to the moment of creation, a notification value of 0 and a boolean gender.
 */
package com.ralrimex.components;

import java.util.Date;

public class Person {
    public int pk = -1;
    public String name, fullName, born, description, type, nationality;
    public Date birthday = new Date();
    public int notification = 0;
    public boolean gender;

    @Override
    public String toString() {
        // No separator follows each value, so the output runs together, as in "pk: -1name: ...".
        // born is left out, and a null birthday throws a NullPointerException here.
        StringBuilder sb = new StringBuilder();
        sb.append("pk: ").append(pk).append("name: ").append(name)
            .append("fullname: ").append(fullName)
            .append("birthday: ").append(birthday.toString())
            .append("gender: ").append(gender)
            .append("nationality: ").append(nationality)
            .append("type: ").append(type)
            .append("description: ").append(description)
            .append("notification: ").append(notification);

        return sb.toString();
    }
}
