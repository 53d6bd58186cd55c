/*
 * Shows DialogHelper's loading dialog through a DialogFragment, so the fragment manager can show,
 * dismiss and recreate it.
 */
package com.ralrimex.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.ralrimex.BaseActivity;
import com.ralrimex.R;
import com.ralrimex.utils.DialogHelper;

/**
 * Modal, non-cancelable "please wait" dialog with an indeterminate progress indicator.
 */
public class ProgressDialogFragment extends DialogFragment {

    public static ProgressDialogFragment newInstance() {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        // Set on the fragment, so back presses and outside taps do not dismiss it.
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return DialogHelper.getProgressDialog((BaseActivity) getActivity(), R.string.loading, R.string.please_wait, false);
    }
}
