/*
 * Pairs browse search results with a ContentValues set. The constructor replaces both default
 * empty instances with the given ones, so a null argument leaves a null field.
 */
package com.ralrimex.components;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

public class BrowseSearchResultData {

    private List<BabyNameGroup> mBabyNameGroups = new ArrayList<BabyNameGroup>();
    private ContentValues mContentValues = new ContentValues();

    public BrowseSearchResultData(List<BabyNameGroup> ralriMex, ContentValues contentValues) {
        mBabyNameGroups = ralriMex;
        mContentValues = contentValues;
    }

    public List<BabyNameGroup> getRalriMex() {
        return mBabyNameGroups;
    }

    public ContentValues getContentValues() {
        return mContentValues;
    }
}
