/*
 * Copies six fields of a SettingsFragment into a Bundle and back, so its unsaved edit buffer,
 * chosen photo uri, due date, photo orientation and both flags survive the fragment being
 * recreated. restore returns at once on a null Bundle, which leaves the fragment's field initial
 * values in place. save calls the parent injector before writing, and restore calls it after
 * reading.
 */
package com.ralrimex.fragments;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;

import icepick.Injector;

import java.util.Date;

public class SettingsFragment$$Icepick<T extends SettingsFragment> extends Injector.Object<T> {
  /**
   * Prefix handed to the helper for the keys used below.
   */
  private static final Injector.Helper H = new Injector.Helper("com.ralrimex.fragments.SettingsFragment$$Icepick.");
  @Override public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.mProfileImageUri = H.getParcelable(state, "mProfileImageUri");
    target.needToRemoveUsersPhoto = H.getBoolean(state, "needToRemoveUsersPhoto");
    target.mDueDate = (Date) H.getSerializable(state, "mDueDate");
    target.mPhotoOrientation = H.getInt(state, "mPhotoOrientation");
    target.mUseBuffer = H.getBoolean(state, "mUseBuffer");
    target.sValues = H.getParcelable(state, "sValues");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putParcelable(state, "mProfileImageUri", target.mProfileImageUri);
    H.putBoolean(state, "needToRemoveUsersPhoto", target.needToRemoveUsersPhoto);
    H.putSerializable(state, "mDueDate", target.mDueDate);
    H.putInt(state, "mPhotoOrientation", target.mPhotoOrientation);
    H.putBoolean(state, "mUseBuffer", target.mUseBuffer);
    H.putParcelable(state, "sValues", target.sValues);
  }
}
