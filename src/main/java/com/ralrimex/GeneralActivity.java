/*
 * Back-navigable screen that shows either the terms and conditions fragment or the privacy policy
 * fragment, chosen by the intent's "tag" extra, with a matching toolbar title.
 */
package com.ralrimex;

import android.os.Bundle;
import android.view.MenuItem;

import com.ralrimex.fragments.GeniusFragment;
import com.ralrimex.utils.FragmentNavigator;
import com.ralrimex.utils.LogUtil;

public class GeneralActivity extends BaseActivity {

    @Override
    protected void init() {
        mSettings.layoutId = R.layout.a_general;
        mSettings.hasActionBar = true;

    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = "";
        // "terms_fragment" and "privacy_policy_fragment" each pick a fragment; a missing or
        // different tag shows no fragment and leaves the title blank.
        if (getIntent().hasExtra("tag")) {
            if (getIntent().getStringExtra("tag").equals("terms_fragment")) {
                FragmentNavigator.showTermsConditions(GeneralActivity.this, false);
                title = getString(R.string.terms_conditions);
            } else if (getIntent().getStringExtra("tag").equals("privacy_policy_fragment")) {
                title = getString(R.string.privacy_policy);
                FragmentNavigator.showPrivacyPolicyAboutUs(GeneralActivity.this, false);
            }
        }
        // Runs after super.onCreate, when the toolbar title view already exists.
        setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                LogUtil.d(GeniusFragment.class, "Home clicked...");
                this.finish();
                // Home and back both finish with the same slide-from-left animation.
                this.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Finishes directly without calling super, so the custom animation replaces the default
        // transition.
        this.finish();
        this.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
