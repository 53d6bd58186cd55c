package com.ralrimex.components;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps only the characters of a person's name: letters, spaces, hyphens and apostrophes.
 */
public class EditTextInputFilter implements InputFilter {

    private static final InputFilter[] sFilters = new InputFilter[]{new EditTextInputFilter()};

    public static InputFilter[] singleInstance() {
        return sFilters;
    }

    public static EditTextInputFilter newInstance() {
        return new EditTextInputFilter();
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder filtered = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (Character.isLetter(c) || c == ' ' || c == '-' || c == '\'') {
                filtered.append(c);
            }
        }
        // null keeps the input as it is
        return filtered.length() == end - start ? null : filtered.toString();
    }
}
