/*
 * Question categories, each with a fixed numeric id from 1 to 7 that getId returns.
 */
package com.ralrimex.components;

public enum CategoryType {
    YOU (1),
    ORIGIN (2),
    TV (3),
    ACTIVITY (4),
    CAREER (5),
    FAMILY (6),
    HP (7),
    ;

    int id;

    CategoryType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
