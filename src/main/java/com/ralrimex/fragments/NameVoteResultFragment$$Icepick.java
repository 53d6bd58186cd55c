/*
 * Saves the fragment's two @State fields, mViewState and mVote, into a Bundle as Serializable
 * values and reads them back. Restore does nothing on a null Bundle, so a fresh fragment keeps its
 * field defaults, and it reads the fields before calling super while save calls super first.
 */
package com.ralrimex.fragments;

import android.os.Bundle;

import com.ralrimex.components.Vote;

import icepick.Injector;

public class NameVoteResultFragment$$Icepick<T extends com.ralrimex.fragments.NameVoteResultFragment> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("com.ralrimex.fragments.NameVoteResultFragment$$Icepick.");
  @Override public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.mViewState = (com.ralrimex.fragments.NameVoteResultFragment.ViewState) H.getSerializable(state, "mViewState");
    target.mVote = (Vote) H.getSerializable(state, "mVote");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putSerializable(state, "mViewState", target.mViewState);
    H.putSerializable(state, "mVote", target.mVote);
  }
}
