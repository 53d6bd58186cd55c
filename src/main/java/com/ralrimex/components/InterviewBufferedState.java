/*
 * Serializable snapshot of interview progress: category id, dot flag, completion flag and chosen
 * option. toString prints only the category, option and dot flag, leaving out interviewComplete.
 * The no-arg constructor leaves every field at its default (0, false, null).
 */
package com.ralrimex.components;

import java.io.Serializable;

public class InterviewBufferedState implements Serializable {

    public boolean interviewComplete;
    public boolean dotInitialized;
    public int categoryId;
    public String option;

    public InterviewBufferedState(int categoryId, boolean dotInitialized) {
        this.categoryId = categoryId;
        this.dotInitialized = dotInitialized;
    }

    public InterviewBufferedState() {}

    @Override
    public String toString() {
        return categoryId + ", " + option + ", " + dotInitialized;
    }
}
