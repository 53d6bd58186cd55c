/*
 * Shows the gender chooser over an animated particle background coloured by the stored gender
 * setting. onCreate decides from the launching intent whether the chooser enters with a click
 * animation. It then waits for the first global layout pass before it finds, shows and starts the
 * particle view.
 */
package com.ralrimex;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.ralrimex.GLRendering.ParticleBackgroundView;
import com.ralrimex.utils.FragmentNavigator;
import com.ralrimex.utils.Gender;
import com.ralrimex.utils.LogUtil;

public class IntroActivity extends BaseActivity
{
    /**
     * Set after the first layout pass so the particle view is configured and started only once,
     * because global layout callbacks repeat on every later layout change.
     */
    private boolean _layoutComplete;
    private ParticleBackgroundView _particleBackgroundView;


    @Override
    protected void init()
    {
        mSettings.layoutId = R.layout.a_intro;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Only the presence of the "gender" extra selects the animated entry; its value is not
        // read here.
        boolean animateClick = getIntent().hasExtra("gender");
        // The white status bar is applied before super.onCreate, and only on API 21 and up when
        // the screen is not entered by the animated click.
        if (Build.VERSION.SDK_INT >= 21 && !animateClick)
        {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.WHITE);
        }

        super.onCreate(savedInstanceState);

        if (animateClick)
        {
            // Removed once checked, so later reads of this intent no longer see the animated-entry
            // flag.
            getIntent().removeExtra("gender");
        }

        FragmentNavigator.showGenderChooser(this, false, animateClick);

        final String gender = mAppSettings.getString("gender");

        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                if (!_layoutComplete)
                {
                    _particleBackgroundView = (ParticleBackgroundView)findViewById(R.id.babySurfaceView);
                    _particleBackgroundView.setVisibility(View.VISIBLE);
                    // Only the exact string "Male" picks MALE; any other stored value, "male"
                    // included, gives FEMALE.
                    _particleBackgroundView.setGender(gender.equals("Male") ? Gender.MALE : Gender.FEMALE);
                    _particleBackgroundView.startRendering();
                    _layoutComplete = true;
                }
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onBackPressed()
    {
        LogUtil.d(IntroActivity.class, "Back pressed");
        super.onBackPressed();
    }
}
