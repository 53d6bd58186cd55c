/*
 * A titled group of questions with a display color and a sequence number.
 */
package com.ralrimex.components;

import java.util.ArrayList;

public class Category {
    public int id;
    public String title;
    public ArrayList<Question> questions = new ArrayList<Question>();
    public int color;
    public int seq;
}
