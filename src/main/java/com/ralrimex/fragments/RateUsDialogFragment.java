/*
 * Star-rating dialog. The rating bar writes a whole-star value into mRate, and the Rate button
 * acts on it: zero shows an alert, four or more opens the market page, and one to three opens a
 * feedback mail. Both non-zero paths dismiss the dialog and mark the app as rated. mRate and
 * mPromote are saved through Icepick, and onCreateView restores them, so a selection survives
 * recreation. When mPromote is set, the background follows the stored gender.
 */
package com.ralrimex.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.ralrimex.BaseActivity;
import com.ralrimex.R;
import com.ralrimex.components.AnalyticsEvent;
import com.ralrimex.utils.DialogHelper;
import com.ralrimex.utils.LogUtil;
import com.ralrimex.utils.PromoteHelper;
import com.ralrimex.utils.ShareHelper;

import icepick.Icepick;
import icepick.State;

public final class RateUsDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    public static final String TAG = "rate_us_dialog_fragment";

    @State boolean mPromote = false;
    @State int mRate = 0;

    public RateUsDialogFragment(){
        mAnalyticsScreen = AnalyticsEvent.RATE_US_SCREEN;
    }

    @Override
    protected void init() {
        mSettings.theme = R.style.AppDialogNoTitle;
        mSettings.animationId = R.style.RateUsAnimation;
        mSettings.init(true, true, 1);

        mSettings.setClickIdsFor(this, R.id.rate_us, R.id.maybe_late);
        mSettings.gravity = Gravity.FILL;

        mSettings.layoutId = R.layout.fd_rate_us;
        mSettings.addTypefaceFor("fonts/HelveticaNeueCyr-Roman.otf",
                R.id.like_title,
                R.id.rate_us,
                R.id.maybe_late);

        mSettings.addTypefaceFor("fonts/HelveticaNeueCyr-Light.otf",
                R.id.like_description,
                R.id.thanks_title);
    }

    /**
     * The promote flag is set before the dialog is shown and is then saved with the instance
     * state.
     */
    public static RateUsDialogFragment newInstance(boolean promote){
        RateUsDialogFragment rateUsDialogFragment = new RateUsDialogFragment();
        rateUsDialogFragment.setPromote(promote);
        return rateUsDialogFragment;
    }

    private void setPromote(boolean promote){
        mPromote = promote;
    }


    @Override
    public void onClick(View v) {
        // Returns early when detached, because both handlers need the activity cast to
        // BaseActivity.
        if(getActivity() == null) return;

        switch (v.getId()){
            case R.id.rate_us:
                onRateUsClicked((BaseActivity)getActivity());
                break;
            case R.id.maybe_late:
                onMaybeLaterClicked((BaseActivity)getActivity());
                break;
        }
    }

    public void setBackground(int backgroundId) {
        mSettings.aq().id(R.id.window_container).background(backgroundId);
    }

    private void onMaybeLaterClicked(BaseActivity activity) {
        dismissAllowingStateLoss();
    }

    private void onRateUsClicked(BaseActivity activity) {
        // Zero means no star has been chosen yet, so an alert is shown and the dialog stays open.
        // Example: 3 stars goes to the mail branch and 4 stars to the market page.
        if(mRate == 0){
            DialogHelper.showOkDialog(activity, R.string.alert, R.string.select_stars);
        }else{
            dismissAllowingStateLoss();
            if(mRate >= 4){//market
                ShareHelper.showMarketPage(activity);
            }else if(mRate >= 1 && mRate < 4){
                ShareHelper.shareMail(activity, getShareContent(activity.getApplicationContext()));
            }

            // Set on both non-zero paths, whether the user went to the market page or to feedback.
            PromoteHelper.setAppRated(mAppSettings, true);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Restore runs before mRate is read below. On first creation the state is null and the
        // defaults stay.
        Icepick.restoreInstanceState(this, savedInstanceState);
        int height = getResources().getDisplayMetrics().heightPixels;
        LogUtil.d(RateUsDialogFragment.class,"Dialog height: " + height);
        view.findViewById(R.id.window_container).setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
        final RatingBar ratingBar = (RatingBar)view.findViewById(R.id.rating_bar);
        // The rating bar is set only for a non-zero value; zero means there is nothing to restore.
        if(mRate != 0)
            ratingBar.setRating(mRate);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The cast truncates toward zero: 4.5 stars becomes 4 and 0.5 becomes 0, which is
                // treated as no selection.
                mRate = (int)rating;
                LogUtil.d(RateUsDialogFragment.class, "Rate: " + mRate);
            }
        });

        // A missing gender defaults to "Male". Any value other than exactly "Male" selects the
        // girl background.
        if(mPromote)
        setBackground(mAppSettings.getString("gender", "Male").equals("Male")
                ? R.drawable.bg_main_boy
                : R.drawable.bg_main_girl);

        return view;
    }

    private ContentValues getShareContent(Context context){
        ContentValues contentValues = new ContentValues();

        // The body is the prefill text, blank lines, a "---" separator and then device info. The
        // mail goes to a fixed support address.
        contentValues.put(Intent.EXTRA_TEXT, getString(R.string.feedback_prefill) + "\n\n\n\n\n---" + ShareHelper.getDeviceInfo(context));
        contentValues.put(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject));
        contentValues.put(Intent.EXTRA_EMAIL, "support@company.example");

        return contentValues;
    }

}
