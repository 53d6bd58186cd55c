/*
 * Saves the activity's notifyPurchase flag into a Bundle and restores it from one, chaining to the
 * parent injector. Restore returns early on a null Bundle, and save runs the parent first.
 */
package com.ralrimex;

import android.os.Bundle;

import icepick.Injector;

public class RootActivity$$Icepick<T extends RootActivity> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("com.ralrimex.RootActivity$$Icepick.");

  @Override public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target. notifyPurchase = H.getBoolean(state, "notifyPurchase");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putBoolean(state, "notifyPurchase", target. notifyPurchase);
  }
}
