/*
 * Opens existing database files in a fixed directory by path instead of letting the helper create
 * them, and keeps a static flag for whether the text database is open. onCreate and onUpgrade only
 * log, so no schema is built or migrated here.
 */
package com.ralrimex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralrimex.utils.LogUtil;

import java.io.File;

/**
 * Database Helper class for loading the database.
 */
public abstract class DatabaseHelper extends SQLiteOpenHelper {

    public static final String TAG = "Database";

    /**
     * One flag shared by all helpers, not a count: two opens of the text database followed by one
     * close already read false.
     */
    public static boolean sIsOpenTextDatabase = false;

    public static final String DATABASE_LOCAL_PATH = "/data/data/com.hp.ralrimex/databases";
    public static final String TEXT_DATABASE_ASSETS_PATH = "db/resources.zip";
    public static final String USER_DATABASE_ASSETS_PATH = "db/ralrimex_v1.0.sqlite";

    public DatabaseHelper(Context context, String name,
                          SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Called when the database is created.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        LogUtil.d(DatabaseHelper.class, "Create database");
    }

    /**
     * Called when the database is upgraded.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        LogUtil.d(DatabaseHelper.class, "Update database");
    }

    /**
     * Builds the path as DATABASE_LOCAL_PATH, a separator and dbName, for example
     * .../databases/resources.sqlite. It opens the file read-write without the create flag, so a
     * missing file raises SQLiteException. The connection is separate from the helper's own, and
     * the caller must close it.
     */
    public SQLiteDatabase getWritableDatabaseByName(String dbName) {
        if(dbName.equals(DbConstants.TEXT_DATABASE_NAME)) {
            sIsOpenTextDatabase = true;
            LogUtil.d(getClass(), "TextDatabase is open...");
        }
        String path = DATABASE_LOCAL_PATH + File.separator + dbName;

        SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        onOpen(sqLiteDatabase);
        return sqLiteDatabase;
    }

    @Override
    public synchronized void close() {
        // Lowercases the helper's name before comparing, whereas getWritableDatabaseByName
        // compares the name exactly.
        if(getDatabaseName().toLowerCase().equals(DbConstants.TEXT_DATABASE_NAME)) {
            sIsOpenTextDatabase = false;
            LogUtil.d(getClass(), "TextDatabase is closed...");
        }
        super.close();
    }
}
