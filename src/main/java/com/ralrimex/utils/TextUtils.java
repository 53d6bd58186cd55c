/*
 * Text and font helpers for views: a cached asset Typeface lookup, random picks from string
 * arrays, date formatting in the default locale, conversion between country names and ISO codes
 * through the JDK locale tables, and span builders that turn marked-up strings into links, a
 * shrunken last character or an inline icon. Two static caches live for the whole process:
 * sTypefaces, which is locked on itself, and sCountries, which is built on first use.
 * setClickableSpan works with the private TagClickableSpan, which reports a tap by setting the
 * view's tag before it forwards the view to the caller's listener.
 */
package com.ralrimex.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.ArrayRes;
import android.support.annotation.ColorRes;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import com.ralrimex.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public final class TextUtils {

    /**
     * Keyed by asset path, and entries are never removed, so each font file is loaded at most once
     * per process.
     */
    private static final HashMap<String, Typeface> sTypefaces = new HashMap<>();
    private static final Random sRandom = new Random();
    /**
     * Filled by the first getCountries call and reused after that; callers only ever get copies of
     * it.
     */
    private static List<String> sCountries;

    /**
     * Placeholder that {@link #setImageSpan(TextView, String)} replaces with the favourite icon.
     */
    public static final String IMAGE_PLACEHOLDER = "[img]";

    /**
     * Loads a font from assets once per path.
     */
    public static Typeface getTypeface(Context context, String assetPath) {
        // Holding the lock across the lookup and the insert makes them one step, so two threads
        // asking for the same path cannot both create the font.
        synchronized (sTypefaces) {
            Typeface typeface = sTypefaces.get(assetPath);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                sTypefaces.put(assetPath, typeface);
            }
            return typeface;
        }
    }

    public static void setTypeface(Context context, String assetPath, View view) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(getTypeface(context, assetPath));
        }
    }

    /**
     * An empty array makes nextInt(0) throw IllegalArgumentException.
     */
    public static String randomWord(Context context, @ArrayRes int arrayRes) {
        String[] words = context.getResources().getStringArray(arrayRes);
        return words[sRandom.nextInt(words.length)];
    }

    /**
     * Day without a leading zero, the full month name in the default locale, then the four-digit
     * year.
     */
    public static String getFormatedDueDate(Date date) {
        return new SimpleDateFormat("d MMMM yyyy", Locale.getDefault()).format(date);
    }

    /**
     * Full month name then day of month, taken from the calendar's current time.
     */
    public static String getTodayDate(Calendar calendar) {
        return new SimpleDateFormat("MMMM d", Locale.getDefault()).format(calendar.getTime());
    }

    /**
     * English country names of all ISO 3166 countries, sorted; a new list on every call.
     */
    public static LinkedList<String> getCountries() {
        if (sCountries == null) {
            List<String> countries = new ArrayList<>();
            for (String iso : Locale.getISOCountries()) {
                // Each code becomes its English display name, so the list is English whatever the
                // device language.
                countries.add(getCountryByISO(iso));
            }
            // Sorted with String.compareTo, which orders by character code rather than by locale
            // collation.
            Collections.sort(countries);
            sCountries = countries;
        }
        // Returns a copy so callers can add or remove entries without changing the cache.
        return new LinkedList<>(sCountries);
    }

    public static String getCountryByISO(String iso) {
        if (iso == null) {
            return "";
        }
        // The locale has an empty language and only the country set, and the name is always
        // requested in English.
        return new Locale("", iso).getDisplayCountry(Locale.ENGLISH);
    }

    /**
     * Upper-case ISO 3166 code of an English (or device language) country name, or "" if unknown.
     */
    public static String getISOByCountry(String country) {
        if (isEmpty(country)) {
            return "";
        }
        for (String iso : Locale.getISOCountries()) {
            Locale locale = new Locale("", iso);
            // For each code it tries three matches, all ignoring case: the code itself, the
            // English name, then the name in the default locale. The first code in getISOCountries
            // order that matches wins, so "gb" and "United Kingdom" both return "GB".
            if (iso.equalsIgnoreCase(country)
                    || locale.getDisplayCountry(Locale.ENGLISH).equalsIgnoreCase(country)
                    || locale.getDisplayCountry().equalsIgnoreCase(country)) {
                return iso;
            }
        }
        return "";
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean checkEmail(String email) {
        // Null is rejected before the matcher runs, and matches() requires the whole string to fit
        // Android's EMAIL_ADDRESS pattern.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String first(String text) {
        // Returns the first char as a one-character String, or "" for null or empty text.
        return isEmpty(text) ? "" : text.substring(0, 1);
    }

    /**
     * Shows text whose first and second [bracketed] parts are links, without the brackets. A
     * click sets the view's tag to "terms" or "privacy" and calls listener.onClick(textView).
     */
    public static void setClickableSpan(TextView textView, String text, View.OnClickListener listener,
                                        @ColorRes int linkColor) {
        // Tags are handed out in order: the first bracket pair gets "terms" and the second
        // "privacy". Any later brackets stay in the text unchanged.
        String[] tags = {"terms", "privacy"};
        int color = textView.getResources().getColor(linkColor);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int position = 0;
        for (String tag : tags) {
            // If either the next '[' or its ']' is missing, the loop stops and the rest is copied
            // as plain text. For "Accept [Terms] and [Privacy]", start is 7 and end is 13, the
            // builder gets "Accept Terms", and the span covers 7 to 12.
            int start = text.indexOf('[', position);
            int end = start < 0 ? -1 : text.indexOf(']', start);
            if (end < 0) {
                break;
            }
            // Copies the plain text between the previous link's ']' and this '['; the brackets
            // themselves are skipped through position and start + 1.
            builder.append(text, position, start);
            int spanStart = builder.length();
            builder.append(text, start + 1, end);
            builder.setSpan(new TagClickableSpan(textView, tag, listener, color), spanStart, builder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            position = end + 1;
        }
        // Copies whatever follows the last link, or the whole text if no link was found.
        builder.append(text, position, text.length());
        textView.setText(builder);
        // LinkMovementMethod routes taps on the text to the spans; without it
        // ClickableSpan.onClick never fires.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * "45%" with the last character drawn at half size.
     */
    public static CharSequence setLastSimbolSmall(String text) {
        SpannableString spannable = new SpannableString(text);
        // Empty text gets no span, which avoids the invalid range -1 to 0; for "45%" the span
        // covers index 2 to 3.
        if (text.length() > 0) {
            spannable.setSpan(new RelativeSizeSpan(0.5f), text.length() - 1, text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * Shows text with {@link #IMAGE_PLACEHOLDER} replaced by the favourite icon.
     */
    public static void setImageSpan(TextView textView, String text) {
        // Only the first placeholder is replaced; any later ones show as literal text.
        int start = text.indexOf(IMAGE_PLACEHOLDER);
        if (start < 0) {
            textView.setText(text);
            return;
        }
        Drawable drawable = textView.getResources().getDrawable(R.drawable.ic_small_boy_favourite);
        // The icon is a square with sides equal to the text size in pixels, so it sits at the
        // height of the letters.
        int size = (int) textView.getTextSize();
        // ImageSpan draws the drawable within its bounds, so the bounds must be set before the
        // span is drawn.
        drawable.setBounds(0, 0, size, size);
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ImageSpan(drawable), start, start + IMAGE_PLACEHOLDER.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
    }

    /**
     * Keeps the original TextView rather than the widget passed to onClick, so the tag and the
     * listener call always target the view the caller gave.
     */
    private static class TagClickableSpan extends ClickableSpan {
        private final TextView mTextView;
        private final String mTag;
        private final View.OnClickListener mListener;
        private final int mColor;

        TagClickableSpan(TextView textView, String tag, View.OnClickListener listener, int color) {
            mTextView = textView;
            mTag = tag;
            mListener = listener;
            mColor = color;
        }

        @Override
        public void onClick(View widget) {
            // The tag is set before the listener runs, so the listener can read from the view
            // which link was tapped.
            mTextView.setTag(mTag);
            mListener.onClick(mTextView);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The superclass applies the link styling, including the underline; only the colour is
            // then replaced by mColor.
            super.updateDrawState(ds);
            ds.setColor(mColor);
        }
    }
}
