/*
 * Opens the bundled "resources.sqlite" database at schema version 1 through DatabaseHelper.
 */
package com.ralrimex.db;

import android.content.Context;

public class DataDatabaseHelper extends DatabaseHelper {

	public DataDatabaseHelper(Context context) {
		super(context, "resources.sqlite", null, 1);
	}

}
