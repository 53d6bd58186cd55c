/*
 * Mutable holder for one int value in its public field current.
 */
package com.ralrimex.components;

public class UserOptionStatus {
  public int current;
}
