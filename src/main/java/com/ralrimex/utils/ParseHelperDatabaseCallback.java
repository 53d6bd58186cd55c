package com.ralrimex.utils;

import com.parse.ParseObject;

public interface ParseHelperDatabaseCallback {
    /**
     * Fired when the user database was backed up or restored; object is the RalriMexDB
     * object, or null
     */
    void onComplete(ParseObject object);

    /**
     * Indicates about lost Internet connection
     */
    void internetConnectionError();
}
