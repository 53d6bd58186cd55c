/*
 * Checks where the splash screen leads. With no saved preferences it opens IntroActivity; once a
 * country is stored in the preferences file named after the app, it opens RootActivity instead.
 */
package com.ralrimex;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

    @Test
    public void firstRunOpensIntro() {
        assertEquals(IntroActivity.class, startFromSplash().getClass());
    }

    @Test
    public void savedCountryOpensRoot() {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the country is stored before the splash screen reads it.
        app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE).edit()
                .putString("country", "United Kingdom").putString("country_iso", "GB").commit();
        assertEquals(RootActivity.class, startFromSplash().getClass());
    }
}
