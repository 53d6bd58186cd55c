/*
 * Kinds of user activity on a name: a like or a favorite.
 */
package com.ralrimex.components;

public enum ActivityType {
    LIKE,
    FAVORITE
}
