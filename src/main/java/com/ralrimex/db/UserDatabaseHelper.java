/*
 * Opens the user database file ralrimex_v1.0.sqlite at version 1.
 */
package com.ralrimex.db;

import android.content.Context;

public class UserDatabaseHelper extends DatabaseHelper {

    public UserDatabaseHelper(Context context) {
        super(context, "ralrimex_v1.0.sqlite", null, 1);
    }
}
