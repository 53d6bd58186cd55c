/*
 * Copies the three saved fields of an InterviewActivity into a Bundle and back, keying each by its
 * field name under the helper's class-name prefix. Save writes them after the parent injector's
 * save; restore reads them before delegating to the parent.
 */
package com.ralrimex;

import android.os.Bundle;

import com.ralrimex.components.InterviewBufferedState;

import icepick.Injector;

public class InterviewActivity$$Icepick<T extends com.ralrimex.InterviewActivity> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("com.ralrimex.InterviewActivity$$Icepick.");
  @Override public void restore(T target, Bundle state) {
    // A null bundle means nothing was saved, so the target keeps its field initializers.
    if (state == null) {
      return;
    }
    target.mProgressValue = H.getInt(state, "mProgressValue");
    target.mReadyToNavigate = H.getBoolean(state, "mReadyToNavigate");
    target.mState = (InterviewBufferedState) H.getSerializable(state, "mState");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putInt(state, "mProgressValue", target.mProgressValue);
    H.putBoolean(state, "mReadyToNavigate", target.mReadyToNavigate);
    H.putSerializable(state, "mState", target.mState);
  }

}
