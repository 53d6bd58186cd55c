/*
 * Saves and restores RateUsDialogFragment's mPromote and mRate in a Bundle, under keys built by
 * the helper's prefix. Restore does nothing on null state, so field defaults remain. The
 * superclass handles any remaining fields.
 */
package com.ralrimex.fragments;

import android.os.Bundle;

import icepick.Injector;

public class RateUsDialogFragment$$Icepick<T extends RateUsDialogFragment> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("com.ralrimex.fragments.RateUsDialogFragment$$Icepick.");
  @Override public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.mPromote = H.getBoolean(state, "mPromote");
    target.mRate = H.getInt(state, "mRate");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putBoolean(state, "mPromote", target.mPromote);
    H.putInt(state, "mRate", target.mRate);
  }
}
