/*
 * Saves and restores the three @State dates of DueDateCalculateFragment through a Bundle. Each
 * date is stored as a Serializable under its field name, with the prefix held by H.
 */
package com.ralrimex.fragments;

import android.os.Bundle;

import icepick.Injector;

import java.util.Date;

public class DueDateCalculateFragment$$Icepick<T extends com.ralrimex.fragments.DueDateCalculateFragment> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("com.ralrimex.fragments.DueDateCalculateFragment$$Icepick.");
  @Override public void restore(T target, Bundle state) {
    // A null Bundle leaves every field as it was, so mDueDate stays null and onCreateView treats
    // the screen as new.
    if (state == null) {
      return;
    }
    target.mDueDate = (java.util.Date) H.getSerializable(state, "mDueDate");
    target.mLastPeriodDate = (java.util.Date) H.getSerializable(state, "mLastPeriodDate");
    target.mConceptionDate = (java.util.Date) H.getSerializable(state, "mConceptionDate");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    // Key names here must match the ones read in restore, or a restored field comes back null.
    H.putSerializable(state, "mDueDate", target.mDueDate);
    H.putSerializable(state, "mLastPeriodDate", target.mLastPeriodDate);
    H.putSerializable(state, "mConceptionDate", target.mConceptionDate);
  }
}
