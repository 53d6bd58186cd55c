/*
 * Saves and restores the fragment's vote field in a Bundle as a Serializable; save lets the parent
 * injector write first, while restore assigns the vote before delegating.
 */
package com.ralrimex.fragments;

import android.os.Bundle;

import com.ralrimex.components.Vote;

import icepick.Injector;

public class AbstractGeniusAIFragment$$Icepick<T extends com.ralrimex.fragments.AbstractGeniusAIFragment> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("com.ralrimex.fragments.AbstractGeniusAIFragment$$Icepick.");
  @Override public void restore(T target, Bundle state) {
    // A null bundle means there is no saved state, so mVote keeps its current value and the parent
    // injector is not called.
    if(state == null) {
      return;
    }
    target.mVote = (Vote) H.getSerializable(state, "mVote");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putSerializable(state, "mVote", target.mVote);
  }

}
