/*
 * Full-screen dialog that asks the user to tell a friend about the app. init sets the theme, the
 * animation, the layout, the fonts, and routes two button ids to onClick. The share button sends
 * content built by ShareHelper and leaves the dialog open. The maybe-later button dismisses the
 * dialog. onCreateView stretches the container to the display height.
 */
package com.ralrimex.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralrimex.BaseActivity;
import com.ralrimex.R;
import com.ralrimex.utils.LogUtil;
import com.ralrimex.utils.ShareHelper;

import icepick.Icepick;

public class PromoteDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    public static final String TAG = "tell_friend_dialog_fragment";

    @Override
    protected void init() {
        mSettings.theme = R.style.AppDialogNoTitle;
        mSettings.animationId = R.style.RateUsAnimation;
        mSettings.init(true, true, 1);

        // Clicks on tell_friend and maybe_late both reach onClick below.
        mSettings.setClickIdsFor(this, R.id.tell_friend, R.id.maybe_late);
        mSettings.gravity = Gravity.FILL;

        mSettings.layoutId = R.layout.fd_tell_friend;
        mSettings.addTypefaceFor("fonts/HelveticaNeueCyr-Roman.otf",
                R.id.title,
                R.id.subtitle,
                R.id.maybe_late);
    }

    public static PromoteDialogFragment newInstance(){
        PromoteDialogFragment dialogFragment = new PromoteDialogFragment();
        return dialogFragment;
    }


    @Override
    public void onClick(View v) {
        // A detached fragment has no activity, so a late click returns here instead of failing on
        // the cast to BaseActivity.
        if(getActivity() == null) return;

        switch (v.getId()){
            case R.id.tell_friend:
                onShareClicked((BaseActivity)getActivity());
                break;
            case R.id.maybe_late:
                onMaybeLaterClicked((BaseActivity)getActivity());
                break;
        }
    }

    private void onMaybeLaterClicked(BaseActivity activity) {
        // This form of dismiss still works after the state has been saved, where a plain dismiss
        // would throw.
        dismissAllowingStateLoss();
    }

    private void onShareClicked(BaseActivity activity) {
        // The dialog stays open after sharing; only maybe-later closes it.
        ShareHelper.share(((BaseActivity)getActivity()), ShareHelper.getTellFriendShareContent(activity));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // System resources give the full display height in pixels. The container takes
        // MATCH_PARENT width and that exact height.
        int height = Resources.getSystem().getDisplayMetrics().heightPixels;
        LogUtil.d(BaseDialogFragment.class,"Pixels height: " + height);
        view.findViewById(R.id.window_container).setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
        return view;
    }
}
