/*
 * Icepick helper that writes the fragment's bufCatID into a Bundle and reads it back, using keys
 * prefixed with this class's name. Restore does nothing when the Bundle is null.
 */
package com.ralrimex.fragments;

import android.os.Bundle;

import icepick.Injector;

public class QuestionsFragment$$Icepick<T extends QuestionsFragment> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("com.ralrimex.fragments.QuestionsFragment$$Icepick.");

  @Override public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.bufCatID = H.getInt(state, "bufCatID");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putInt(state, "bufCatID", target.bufCatID);
  }
}
