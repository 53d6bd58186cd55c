/*
 * Base for the app's dialog fragments: a subclass fills mSettings in init, and onCreate and
 * onCreateView apply those settings to the style, window and layout. When isDialog is set, the
 * window is made transparent, sized, positioned and left undimmed; otherwise the fragment is
 * treated as embedded, with retain and menu flags. The dialog is dismissed on every pause, and a
 * screen event is sent when mAnalyticsScreen is set.
 */
package com.ralrimex.fragments;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.ralrimex.AnalyticsHelper;
import com.ralrimex.BaseActivity;
import com.ralrimex.R;
import com.ralrimex.components.AnalyticsEvent;
import com.ralrimex.components.Settings;
import com.ralrimex.components.ViewSettings;

public abstract class BaseDialogFragment extends DialogFragment {
    protected DialogSettings mSettings = new DialogSettings();

    protected AnalyticsEvent mAnalyticsScreen = null;

    protected Settings mAppSettings;

    public BaseDialogFragment() {
        // init runs from the base constructor before subclass field initializers, so values a
        // subclass writes to its own fields there can be overwritten; mSettings itself already
        // exists.
        init();
    }

    protected abstract void init();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(mSettings.style, mSettings.theme);
        setCancelable(mSettings.isCancelable);

        // Mode 0 is private mode for the preferences file named after the app.
        mAppSettings = new Settings(getActivity().getSharedPreferences(getString(R.string.app_name), 0));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(mSettings.layoutId, container, false);

        mSettings.setView(view);

        if (!mSettings.isDialog) {
            setRetainInstance(mSettings.retainInstance);
            // The options menu is offered only when the instance is retained.
            setHasOptionsMenu(mSettings.retainInstance ? mSettings.hasOptionMenu : false);
        } else {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            getDialog().setCanceledOnTouchOutside(mSettings.isCancelableOutside);
            getDialog().getWindow().setLayout(mSettings.width, mSettings.height);
            getDialog().getWindow().getAttributes().verticalMargin = mSettings.margin;
            getDialog().getWindow().getAttributes().horizontalMargin = mSettings.margin;
            getDialog().getWindow().getAttributes().gravity = mSettings.gravity;

            // Clearing the dim flag keeps content behind the dialog from being darkened.
            getDialog().getWindow().getAttributes().flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

            // An animationId of 0 means no custom window animation.
            if (mSettings.animationId != 0) {
                getDialog().getWindow().setWindowAnimations(mSettings.animationId);
            }
        }

        if (mAnalyticsScreen != null) {
            AnalyticsHelper.sendScreen((BaseActivity) getActivity(), mAnalyticsScreen);
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing on each pause, with state loss allowed, means the dialog never outlives a
        // pause and the call still works after state has been saved.
        dismissAllowingStateLoss();
    }

    protected void showKeyboard(IBinder binder, Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is closed explicitly.
        inputMethodManager.showSoftInputFromInputMethod(binder, InputMethodManager.SHOW_FORCED);
    }

    /**
     * The defaults give a full-screen, centered, cancelable dialog with no margin or animation;
     * init and size change the main ones.
     */
    protected class DialogSettings extends ViewSettings {
        int style;
        int theme;

        boolean isDialog = true;
        public boolean isCancelable = true;
        public boolean isCancelableOutside = false;
        public boolean retainInstance = true;
        public boolean hasOptionMenu = false;

        public int margin = 0;

        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;

        public int animationId = 0;

        int gravity = Gravity.CENTER;

        public void init(boolean isDialog, boolean isCancelable, int style) {
            this.isDialog = isDialog;
            this.isCancelable = isCancelable;
            this.style = style;
        }

        public void size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
