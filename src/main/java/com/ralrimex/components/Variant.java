/*
 * Plain data holder for text with optional question id, variant id and sequence; the text-only
 * constructor leaves those ints at 0.
 */
package com.ralrimex.components;

public class Variant {
  public int questionId;
  public int variantId;
  public String text;
  public int seq;
  
  public Variant(String text) {
    this.text = text;
  }

  public Variant(int questionId, int variantId, String text, int seq) {
    this.questionId = questionId;
    this.variantId = variantId;
    this.text = text;
    this.seq = seq;
  }
}
