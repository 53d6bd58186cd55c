package com.parse;

/** Test access to the Parse SDK's package-private teardown, so each Robolectric test can start it again. */
public final class ParseTestAccess {
    public static void destroy() {
        if (Parse.eventuallyQueue != null) Parse.eventuallyQueue.pause();
        Parse.destroy();
    }

    public static void clearFileCache() {
        ParseFile.getFileController().clearCache();
    }
}
