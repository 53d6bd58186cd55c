/*
 * Gives empty beforeTextChanged and onTextChanged, leaving afterTextChanged abstract as the one
 * callback subclasses must write.
 */
package com.ralrimex.listeners;

import android.text.TextWatcher;

/**
 * TextWatcher whose subclasses override only afterTextChanged.
 */
public abstract class SimpleTextWatcherListener implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
