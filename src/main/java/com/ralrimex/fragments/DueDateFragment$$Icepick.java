/*
 * Saves and restores DueDateFragment's two @State dates, the shown selection and the stored-date
 * snapshot. Each is kept in a Bundle as a Serializable keyed by its field name.
 */
package com.ralrimex.fragments;

import android.os.Bundle;

import icepick.Injector;

import java.util.Date;

public class DueDateFragment$$Icepick<T extends com.ralrimex.fragments.DueDateFragment> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("com.ralrimex.fragments.DueDateFragment$$Icepick.");
  @Override public void restore(T target, Bundle state) {
    // A null Bundle changes nothing, and the fragment then loads both dates from mAppSettings.
    if (state == null) {
      return;
    }
    target.mDueDate = (java.util.Date) H.getSerializable(state, "mDueDate");
    target.mCurrentDueDate = (java.util.Date) H.getSerializable(state, "mCurrentDueDate");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putSerializable(state, "mDueDate", target.mDueDate);
    H.putSerializable(state, "mCurrentDueDate", target.mCurrentDueDate);
  }
}
