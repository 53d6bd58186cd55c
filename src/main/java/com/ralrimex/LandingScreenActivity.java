/*
 * Runs an auto-advancing, endlessly scrolling three-page intro carousel with a radio-button page
 * indicator and buttons to skip, log in or sign up. The adapter reports a near-unbounded page
 * count and folds each pager position onto the three pages with a modulo, and the indicator
 * applies the same modulo when a page is selected. A Handler message with code 0 advances one page
 * every six seconds. That message is posted on resume and when a finger lifts, and removed on
 * pause and when a finger touches down, so the carousel stays still while hidden or held.
 */
package com.ralrimex;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralrimex.components.AnalyticsEvent;

import java.util.ArrayList;

public class LandingScreenActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener
{
    private RadioGroup mPageIndicator;
    /**
     * Holds the three indicator buttons in page order; onPageSelected indexes it with position %
     * 3, so it must hold exactly three entries.
     */
    private ArrayList<RadioButton> mRadioButtons = new ArrayList<RadioButton>();
    private ViewPager mPager;
    private LandingAdapter mAdapter;

    public LandingScreenActivity()
    {
        mAnalyticsScreen = AnalyticsEvent.LANDING_SCREEN;
    }

    @Override
    protected void init()
    {
        mSettings.layoutId = R.layout.a_landing_pager;
        mSettings.hasActionBar = false;
        mSettings.setClickIdsFor(this, R.id.landing_log_in, R.id.landing_sign_up, R.id.landing_skip);
        mSettings.addTypefaceFor("fonts/HelveticaNeueCyr-Roman.otf", R.id.landing_title_tv, R.id.landing_skip);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Starts the six-second auto-advance; onPause removes the message so no flip runs while
        // the screen is not visible.
        mFlipHandler.sendEmptyMessageDelayed(0, 6 * 1000);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        mFlipHandler.removeMessages(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        initViews();
        mRadioButtons.clear();
        mRadioButtons.add((RadioButton)findViewById(R.id.landing_btn_1));
        mRadioButtons.add((RadioButton)findViewById(R.id.landing_btn_2));
        mRadioButtons.add((RadioButton)findViewById(R.id.landing_btn_3));
        // Marks the first page as current, matching the pager's starting item 0.
        mPageIndicator.check(mRadioButtons.get(0).getId());
    }

    private void initViews()
    {
        mPager = (ViewPager)findViewById(R.id.landing_pager);
        mPageIndicator = (RadioGroup)findViewById(R.id.landing_indicator);

        mAdapter = new LandingAdapter();
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(mAdapter);
        mPager.setOnTouchListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.landing_skip:
                onSkipClicked();
                break;

            case R.id.landing_log_in:
                onLogInClicked();
                break;

            case R.id.landing_sign_up:
                onSignUpClicked();
                break;
        }
    }

    private void onSkipClicked()
    {
        hideKeyboard();
        finish();
    }

    private void onLogInClicked()
    {
        Intent i = new Intent(LandingScreenActivity.this, LogInActivity.class);
        startActivity(i);
        // Finishing takes the landing screen off the back stack, so backing out of the log in
        // screen does not return here.
        finish();
    }

    private void onSignUpClicked()
    {
        Intent i = new Intent(LandingScreenActivity.this, SignUpActivity.class);
        startActivity(i);
        finish();
    }

    private class LandingAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener
    {
        private ArrayList<LandingPage> mLandingPages = new ArrayList<LandingPage>()
        {{
            add(new LandingPage()
            {{
                background = R.drawable.bg_baby_names_genius;
                image = 0;
                text = R.string.landing_why;
            }});

            add(new LandingPage()
            {{
                background = R.drawable.bg_sync_your_devices;
                image = R.drawable.ic_icloud;
                text = R.string.landing_sync;
            }});

            add(new LandingPage()
            {{
                background = R.drawable.bg_secure_backup;
                image = R.drawable.ic_secure_backup;
                text = R.string.landing_secure;
            }});
        }};

        @Override
        public int getCount()
        {
            // Reported as Integer.MAX_VALUE so the pager never reaches a last page and can keep
            // swiping and auto-advancing forward.
            return Integer.MAX_VALUE;
        }

        /**
         * The number of distinct pages, used as the modulus that folds pager positions onto
         * mLandingPages.
         */
        public int getRealCount()
        {
            return mLandingPages.size();
        }

        private ArrayList<LandingPage> getPages()
        {
            return mLandingPages;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // Folds the pager position onto a real page: for example, position 7 gives 7 % 3 = 1,
            // the sync page.
            final int virtualPosition = position % getRealCount();

            return instantiateVirtualItem(container, virtualPosition);
        }

        public Object instantiateVirtualItem(ViewGroup container, int position)
        {
            // A fresh view is inflated for every position, so hiding the image on one page never
            // carries over to another.
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.f_landing_fragment, container, false);
            populatePromote(view, position);
            // The returned view is also the key object that isViewFromObject and destroyItem
            // compare against.
            mPager.addView(view);
            return view;
        }

        private void populatePromote(View view, int position)
        {
            ImageView background = (ImageView)view.findViewById(R.id.landing_fragment_bg);
            ImageView image = (ImageView)view.findViewById(R.id.landing_center_img);
            TextView text = (TextView)view.findViewById(R.id.landing_center_tv);

            // An image id of 0 marks a page with no centre icon, as on the first page, so the
            // image view is hidden.
            if (mLandingPages.get(position).image == 0)
            {
                image.setVisibility(View.GONE);
            }
            else
            {
                image.setImageResource(mLandingPages.get(position).image);
            }
            background.setImageResource(mLandingPages.get(position).background);
            text.setText(mLandingPages.get(position).text);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
        }

        @Override
        public void onPageSelected(int position)
        {
            // Uses a fixed 3 rather than getRealCount; both give the same index while there are
            // three pages.
            mPageIndicator.check(mRadioButtons.get(position % 3).getId());
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {

        }
    }

    /**
     * Resource ids for one carousel page: background drawable, optional centre icon (0 for none)
     * and text string.
     */
    private class LandingPage
    {
        int background;
        int image;
        int text;
    }

    private Handler mFlipHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Clears any pending flip before posting the next one, so at most one advance message
            // is queued at a time.
            mFlipHandler.removeMessages(0);
            // Smooth-scrolls one position forward; because of the modulo, the third page is
            // followed by the first again.
            mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
            mFlipHandler.sendEmptyMessageDelayed(0, 6 * 1000);
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Only touches on the pager affect auto-advance; lifting the finger restarts the full
        // six-second wait.
        if (v.getId() == R.id.landing_pager)
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    mFlipHandler.removeMessages(0);
                    break;
                case MotionEvent.ACTION_UP:
                    mFlipHandler.sendEmptyMessageDelayed(0, 6 * 1000);
                    break;
            }
        }
        // Returning false leaves the touch unconsumed, so the pager still handles the swipe
        // itself.
        return false;
    }
}
