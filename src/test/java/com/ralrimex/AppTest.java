/*
 * Base class for the Robolectric tests. Before each test it empties the static data that
 * DataSource holds and puts the navigation and fragment statics back to their start values. After
 * each test it logs out any Parse user and tears Parse down. Subclasses seed preferences with
 * prefs(), start the app with startFromSplash() and drive the paused main looper with the idle
 * helpers. idleUntil also waits in real time for background threads.
 */
package com.ralrimex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.parse.ParseTestAccess;
import com.parse.ParseUser;
import com.ralrimex.db.DataSource;
import com.ralrimex.fragments.BrowseFragment;
import com.ralrimex.fragments.FavoritesFragment;
import com.ralrimex.fragments.TodayFragment;
import com.ralrimex.utils.BillingHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Collection;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Shared set-up: the app starts from its own Application; statics Robolectric keeps between tests are emptied. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void resetStatics() throws Exception {
        // Every static field of DataSource is visited. Collections and maps are cleared in place,
        // boolean arrays are set to null, and fields of any other type keep their value.
        for (Field f : DataSource.class.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) continue;
            f.setAccessible(true);
            Object v = f.get(null);
            if (v instanceof Collection) ((Collection<?>) v).clear();
            else if (v instanceof Map) ((Map<?, ?>) v).clear();
            else if (f.getType() == boolean[].class) f.set(null, null);
        }
        // what a new process starts with
        RootActivity.mPressedMenuId = R.id.genius_btn;
        RootActivity.sFragmentTag = "genius_fragment";
        set(FavoritesFragment.class, "sResetFilters", true);
        set(BrowseFragment.class, "sFiltersInfo", null);
        set(TodayFragment.class, "sResetCalendar", true);
        set(BillingHelper.class, "sInstance", null);
    }

    /**
     * Writes a private static field by name. A name that does not exist throws
     * NoSuchFieldException and so fails the set-up.
     */
    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    @After
    public void stopParse() {
        // logOut is called only when a user is current. Parse is then torn down whatever the
        // session state.
        if (ParseUser.getCurrentUser() != null) ParseUser.logOut();
        ParseTestAccess.destroy();
    }

    public static SharedPreferences prefs() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idle(long ms) {
        // Advances the main looper's clock by ms and runs the tasks that come due, whereas idle()
        // runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper (and real time for background tasks) until done, at most a minute. */
    public static void idleUntil(BooleanSupplier done) {
        // The deadline uses wall-clock time because each pass moves the looper clock 100 ms but
        // sleeps only 10 ms, so the two clocks drift apart. A condition already true on entry
        // returns without idling.
        long deadline = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the launcher activity, lets the splash load the data, and returns the activity it opens, started. */
    public static Activity startFromSplash() {
        final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A one-slot array lets the lambda keep the intent. getNextStartedActivity removes the
        // intent from the queue, so the first non-null result must be stored.
        final Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        try {
            Class<? extends Activity> c = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
            // The splash's intent is passed on so its extras reach the next activity. setup()
            // takes that activity through create, start and resume before the looper is idled.
            Activity a = Robolectric.buildActivity(c, next[0]).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
