package com.ralrimex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Robolectric uses this in place of RalriMexApplication: it makes the device's state the app relies on
 * (granted manifest permissions; /data/data/com.hp.ralrimex, which the code names literally, as this test's
 * data directory), then starts the app as usual.
 */
public class TestRalriMexApplication extends RalriMexApplication {
    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.GET_ACCOUNTS);
        try {
            Path link = Paths.get("/data/data/com.hp.ralrimex");
            Files.createDirectories(link.getParent());
            Files.deleteIfExists(link);
            Path data = getDatabasePath("x").getParentFile().getParentFile().toPath();
            Files.createDirectories(data.resolve("databases"));
            Files.createSymbolicLink(link, data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
