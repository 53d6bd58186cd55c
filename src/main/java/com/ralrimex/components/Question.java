/*
 * Mutable question record; questionId defaults to 0, and variants starts as an empty list to
 * append to.
 */
package com.ralrimex.components;

import java.util.ArrayList;

public class Question {
    public int number;
    public int questionId = 0;
    public int categoryId;
    public int seq;
    public String title;
    public String type;
    
    public ArrayList<Variant> variants = new ArrayList<Variant>();
}
