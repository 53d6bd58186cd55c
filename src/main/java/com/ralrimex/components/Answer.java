/*
 * Holds one answer to a question: its key, its question and answer ids, its text, and flags for
 * whether it came from the database, is checked, or is marked for deletion. The constructors set
 * either the ids or the text.
 */
package com.ralrimex.components;

public class Answer {
    // primary key
    public int pk;
    public int questionId;
    public int answerId;
    public boolean fromDb = false;
    public String text;
    public int delete = -1;
    public boolean checked = false;

    public Answer() {
        
    }

    public Answer(int questionId, int answwerId) {
        this.questionId = questionId;
        this.answerId = answwerId;
    }

    public Answer(int questionId, String text) {
        this.questionId = questionId;
        this.text = text;
    }

    public Answer(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return String.format("Answer: pk:%s, questionId:%s, answerId:%s, text:%s", pk, 
            questionId, answerId, text);
    }
}
