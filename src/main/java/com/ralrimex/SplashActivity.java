/*
 * Splash screen. onCreate unzips database resources and copies the bundled sqlite file from assets
 * when it is missing. Each onResume either waits two seconds and then leaves, if persons data is
 * already loaded, or starts a background LoadNamesTask. That task runs DataSource.init and leaves
 * when it finishes. Leaving finishes the activity and opens the root screen if a "country" setting
 * exists, or the introduction otherwise.
 */
package com.ralrimex;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.ralrimex.db.DataSource;
import com.ralrimex.utils.ActivityNavigator;
import com.ralrimex.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SplashActivity extends BaseActivity {

    /**
     * Static, so it is shared by every instance of this activity; it stops a second load task from
     * starting when the activity resumes again while one is running.
     */
    private static boolean sLoadingRunning = false;

    @Override
    protected void init() {
        // Uses the splash layout and hides the action bar.
        mSettings.layoutId = R.layout.a_splash;
        mSettings.hasActionBar = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FileUtils.unZipDatabase(getApplicationContext(), "db/resources.zip", "/data/data/com.hp.ralrimex/databases", true);

        // Copy the sqlite db file from the assets to the application local storage
        try {
            File dbFile = getDatabasePath("ralrimex_v1.0.sqlite");
            // Copies only when the file is absent, so an existing database is never overwritten.
            if(dbFile == null || !dbFile.exists() ) {
                FileUtils.writeFileToDisk(
                        getResources().getAssets().open("db/ralrimex_v1.0.sqlite"),
                        new FileOutputStream(new File("/data/data/com.hp.ralrimex/databases", "ralrimex_v1.0.sqlite")));
            }
        } catch (IOException e) {
            // On an IOException the trace is printed and startup continues without the copy.
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        parseBabyDataIfNeeded();
    }

    /**
     * Initializes the DataSource if needed.
     */
    private void parseBabyDataIfNeeded() {
        if(DataSource.isPersonsLoaded()) {
            // Artificial waiting for the splash screen to last longer
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showIntro();
                }
            }, 2000);
        } else if(!sLoadingRunning) {
            // Uses the thread pool executor rather than the default serial executor.
            new LoadNamesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void showIntro() {
        // Finishes before navigating, so the splash screen does not stay in the back stack.
        finish();

        if(mAppSettings.getString("country", null) != null) {
            ActivityNavigator.showRoot(this); // To root screen if target country is already set
        } else {
            ActivityNavigator.showIntroduction(this);
        }

        // Replaces the default transition with a fade out and fade in.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        // Should do nothing since back button should not work on the splash screen.
    }

    public class LoadNamesTask extends AsyncTask<Void, Void, Void> {

        Context mContext;

        public LoadNamesTask() {
            // Set at construction, before execution, so a resume that runs in between already sees
            // a task in flight.
            sLoadingRunning = true;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Captures the application context on the UI thread so that doInBackground can use
                // it.
                mContext = getApplicationContext();

            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (mContext != null) { // should always be true
                //ASYNCHRONOUS LOADING
                DataSource.init(mContext);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Clears the flag first; showIntro then runs at once, without the two-second delay
            // used on the already-loaded path.
            sLoadingRunning = false;

            showIntro();
        }
    }
}
