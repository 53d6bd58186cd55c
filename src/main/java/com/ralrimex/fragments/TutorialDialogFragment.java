/*
 * Base for full-screen tutorial dialogs that close on the close button or by themselves after
 * seven seconds. The auto-close timer is posted in onResume and removed in onPause, so paused time
 * does not count and each resume restarts the full delay. A subclass such as the today tutorial
 * calls super.init() and then sets its own layout and fonts.
 */
package com.ralrimex.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.ralrimex.R;

public abstract class TutorialDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    private static final long TUTORIAL_DELAY = 7000; //ms

    protected Handler mHandler = new Handler();
    /**
     * The isVisible check makes a late callback do nothing once the dialog is gone.
     * dismissAllowingStateLoss lets the dismissal go through even after state has been saved.
     */
    protected Runnable mCallbackDelay = new Runnable() {
        @Override
        public void run() {
            if(isVisible()) {
                dismissAllowingStateLoss();
            }
        }
    };

    @Override
    protected void init() {
        mSettings.theme = R.style.AppDialogNoTitle;
        mSettings.animationId = R.style.WindowAnimationStyle;
        mSettings.init(true, true, Window.FEATURE_NO_TITLE);

        mSettings.setClickIdsFor(this, R.id.close_btn);
        mSettings.gravity = Gravity.FILL_HORIZONTAL | Gravity.FILL_VERTICAL;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn:
                onCloseClicked();
                break;
            default: {
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The window container is given the full screen height in pixels, in line with the fill
        // gravity set in init.
        int height = getResources().getDisplayMetrics().heightPixels;
        view.findViewById(R.id.window_container).setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, height
        ));
        return view;
    }

    private void onCloseClicked() {
        dismissAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        startAutoClose();
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelAutoClose();
    }

    private void startAutoClose() {
        mHandler.postDelayed(mCallbackDelay, TUTORIAL_DELAY);
    }

    private void cancelAutoClose() {
        mHandler.removeCallbacks(mCallbackDelay);
    }

}
