/*
 * Runs the app from the splash screen under Robolectric with native graphics at a 360x640 dp xhdpi
 * screen. It starts whichever activity the splash launches next, prints that activity's class, its
 * visible fragments and its visible texts, then draws the window to target/screen.png. Parse state
 * is destroyed after the run.
 */
package com.ralrimex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.parse.ParseTestAccess;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** The start command: runs the launcher activity the way a user would, and reports the screen it reaches (`mvn test -Dtest=Launch`). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    @After
    public void tearDown() {
        // Clears the Parse state through the test access hook after the run.
        ParseTestAccess.destroy();
    }

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        // Each round sleeps 50 ms of wall-clock time and advances the paused looper by 200 ms, so
        // work waiting on either clock moves on. If no intent arrives within 60 s, next stays null
        // and the following line fails.
        long deadline = System.currentTimeMillis() + 60000;
        while (next == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            next = shadowOf(splash).getNextStartedActivity();
        }
        // Loads the target class by name from the intent, so whatever activity the splash picked
        // is built with that same intent and its extras.
        Activity shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Activity: " + shown.getClass().getSimpleName());
        // The cast assumes the reached activity is a FragmentActivity. Null entries and hidden
        // fragments are skipped.
        for (Fragment f : ((FragmentActivity) shown).getSupportFragmentManager().getFragments()) {
            if (f != null && f.isVisible()) System.out.println("Fragment: " + f.getClass().getSimpleName());
        }
        View decor = shown.getWindow().getDecorView();
        printTexts(decor);
        // Uses the laid-out size when the window has one; otherwise it uses 720x1280 px, which at
        // xhdpi (2x) equals the configured 360x640 dp.
        int w = decor.getWidth() > 0 ? decor.getWidth() : 720, h = decor.getHeight() > 0 ? decor.getHeight() : 1280;
        // Measures and lays out at exactly that size before drawing, so the bitmap holds a full
        // frame even if nothing has laid out the window yet.
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        new File("target").mkdirs();
        try (OutputStream o = new FileOutputStream("target/screen.png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("Screen: target/screen.png");
    }

    /**
     * Walks the view tree depth-first and prints each non-empty TextView. A view that is not
     * VISIBLE is skipped together with all of its children.
     */
    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("Text: " + ((TextView) v).getText());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
