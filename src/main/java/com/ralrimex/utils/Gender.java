package com.ralrimex.utils;

/**
 * The ordinal is stored in the name data file (NameNode._gender), so keep this order.
 */
public enum Gender {
    MALE,
    FEMALE
}
