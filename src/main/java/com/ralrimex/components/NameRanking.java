/*
 * Holds ranks and countries as two plain strings, with no parsing or checks.
 */
package com.ralrimex.components;

public class NameRanking {
    public String ranks;
    public String countries;
}
