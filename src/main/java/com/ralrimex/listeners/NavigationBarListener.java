/*
 * Callback contract with a single argument-free hideBar request.
 */
package com.ralrimex.listeners;

public interface NavigationBarListener {
    public void hideBar();
}
