/*
 * Base for the DAOs: open builds a new DataDatabaseHelper on every call, and close must later
 * release both that helper and the connection opened through it.
 */
package com.ralrimex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class DatabaseDao {

    protected static final String TAG = "DatabaseDao";

    protected static synchronized DatabaseHelper open(Context ctx) throws SQLiteException {
        DataDatabaseHelper databaseHelper = new DataDatabaseHelper(ctx);
        return databaseHelper;
    }

    protected static synchronized void close(DatabaseHelper dbHelper, SQLiteDatabase db) {
        dbHelper.close();
        db.close();
    }
}
