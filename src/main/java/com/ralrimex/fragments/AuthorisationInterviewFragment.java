package com.ralrimex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrimex.BaseActivity;
import com.ralrimex.R;
import com.ralrimex.utils.DialogHelper;

/**
 * Interview step that logs in (mLogin true: the e-mail must belong to a user) or signs up with
 * mEmail. The values are kept in the arguments, so a recreated screen has them too.
 */
public abstract class AuthorisationInterviewFragment extends BaseFragment {

    private static final String EMAIL_ARG = "email";
    private static final String LOGIN_ARG = "login";

    protected MaterialDialog mProgressDialog;
    protected String mEmail;
    protected boolean mLogin;

    public void setAuthData(String email, boolean login) {
        mEmail = email;
        mLogin = login;
        Bundle args = new Bundle();
        args.putString(EMAIL_ARG, email);
        args.putBoolean(LOGIN_ARG, login);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey(LOGIN_ARG)) {
            mEmail = getArguments().getString(EMAIL_ARG);
            mLogin = getArguments().getBoolean(LOGIN_ARG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Built once per view; the subclasses only show and dismiss it.
        mProgressDialog = DialogHelper.getProgressDialog((BaseActivity) getActivity(), R.string.data_check, R.string.please_wait);
        return view;
    }
}
