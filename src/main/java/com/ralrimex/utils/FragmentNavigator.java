/*
 * Static helpers that place screens into the activity's R.id.content_view container and open
 * dialog fragments, each under a fixed string tag. Almost every screen method first asks
 * FragmentUtils.getFragmentByTag for its tag and returns at once if a fragment is found, so
 * repeated calls never stack a second copy. Otherwise it builds the fragment through its
 * newInstance factory and passes it to FragmentUtils.showFragment, together with the activity's
 * support FragmentManager, the container id, a boolean and an optional array of animation ids. The
 * nested Dialog class calls show directly without that lookup, except for the search dialog. Its
 * showTutorial reads and writes tutorial flags in the shared Settings and the static
 * GeniusFragment.sSpinsCounter.
 */
package com.ralrimex.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ralrimex.BaseActivity;
import com.ralrimex.InterviewActivity;
import com.ralrimex.R;
import com.ralrimex.RootActivity;
import com.ralrimex.components.Settings;
import com.ralrimex.dialogs.DateDialog;
import com.ralrimex.dialogs.DueDateDialog;
import com.ralrimex.fragments.AboutUsFragment;
import com.ralrimex.fragments.AccountSettingsFragment;
import com.ralrimex.fragments.AddNameFragment;
import com.ralrimex.fragments.AllProductsFragment;
import com.ralrimex.fragments.BaseFragment;
import com.ralrimex.fragments.BrowseFragment;
import com.ralrimex.fragments.ChooseLoginInterviewFragment;
import com.ralrimex.fragments.CongratulationFragment;
import com.ralrimex.fragments.CreditsFragment;
import com.ralrimex.fragments.DailyBlogFragment;
import com.ralrimex.fragments.DueDateCalculateFragment;
import com.ralrimex.fragments.DueDateFragment;
import com.ralrimex.fragments.FAQFragment;
import com.ralrimex.fragments.FavoriteFragment;
import com.ralrimex.fragments.FavoritesFragment;
import com.ralrimex.fragments.FavoritesTutorialDialogFragment;
import com.ralrimex.fragments.FinishIntroFragment;
import com.ralrimex.fragments.GenderFragment;
import com.ralrimex.fragments.GeniusFragment;
import com.ralrimex.fragments.GeniusTutorialDialogFragment;
import com.ralrimex.fragments.LoginInterviewFragment;
import com.ralrimex.fragments.LoginQuestionInterviewFragment;
import com.ralrimex.fragments.MoreFragment;
import com.ralrimex.fragments.NameVoteResultFragment;
import com.ralrimex.fragments.OtherAppsFragment;
import com.ralrimex.fragments.PrivacyPolicy2Fragment;
import com.ralrimex.fragments.PrivacyPolicyFragment;
import com.ralrimex.fragments.ProfileFragment;
import com.ralrimex.fragments.ProfileTutorialDialogFragment;
import com.ralrimex.fragments.PromoteDialogFragment;
import com.ralrimex.fragments.QuestionsFragment;
import com.ralrimex.fragments.RateUsDialogFragment;
import com.ralrimex.fragments.SearchDialogFragment;
import com.ralrimex.fragments.SettingsFragment;
import com.ralrimex.fragments.SignupInterviewFragment;
import com.ralrimex.fragments.TermsFragment;
import com.ralrimex.fragments.TermsOfConditionFragment;
import com.ralrimex.fragments.TodayFragment;
import com.ralrimex.fragments.TodayTutorialDialogFragment;
import com.ralrimex.fragments.UserInfoIntroFragment;
import com.ralrimex.fragments.VoteFragment;
import com.ralrimex.fragments.WatchVideosFragment;
import com.ralrimex.fragments.WelcomeIntroFragment;
import com.ralrimex.listeners.DateSetListener;
import com.ralrimex.listeners.NavigationBarListener;

import java.util.Calendar;

/**
 * Common static methods to navigate between Fragments and show dialogs.
 */
public final class FragmentNavigator {

    /**
     * Two animation resource ids, fade in then fade out. showGenderChooser passes this array as it
     * is. Because the array is public and not final, any change to its entries alters every later
     * call that uses it.
     */
    public static int[] sFadeInOut = {android.R.anim.fade_in, android.R.anim.fade_out};
    /**
     * Four animation ids: the fade pair followed by slide_from_left and slide_to_right. showVote
     * builds the same values in the same order inline.
     */
    public static int[] sFadeInOutSlideLeftRight = {android.R.anim.fade_in, android.R.anim.fade_out, R.anim.slide_from_left, R.anim.slide_to_right};
    public static boolean sCustomTransition = false;

    /**
     * Show {@link com.ralrimex.fragments.GenderFragment}.
     *
     * @param activity     Current activity.
     * @param animate      Whether fade in/out animation.
     * @param animateClick Passed on to the new {@link com.ralrimex.fragments.GenderFragment}.
     */
    public static void showGenderChooser(BaseActivity activity, boolean animate, boolean animateClick) {
        // The tag looked up here must be the exact string passed to showFragment below. If the two
        // differed, the guard would never find the shown fragment and each call would add another
        // GenderFragment.
        Fragment fragment = FragmentUtils.getFragmentByTag(activity, "intro_gender_fragment");
        if (fragment != null) {
            return;
        }

        // animateClick only reaches the new fragment's factory, while animate chooses between the
        // shared sFadeInOut pair and null. The fourth argument is false here, unlike the intro
        // screens that follow.
        FragmentUtils.showFragment(GenderFragment.newInstance(animateClick),
            activity.getSupportFragmentManager(),
            R.id.content_view, false, "intro_gender_fragment", animate ? sFadeInOut : null);
    }

    /**
     * Show {@link com.ralrimex.fragments.WelcomeIntroFragment}.
     *
     * @param activity Current activity.
     * @param animate  Whether slide to right animation.
     */
    public static void showWelcomeIntro(BaseActivity activity, boolean animate) {
        Fragment fragment = FragmentUtils.getFragmentByTag(activity, "welcome_intro_fragment");
        if (fragment != null) {
            return;
        }

        // Unlike the gender chooser, this passes true as the fourth argument. The animation array
        // leaves its first slot 0, so only the remaining three slots name slide_to_right,
        // slide_from_left and fade_out.
        FragmentUtils.showFragment(WelcomeIntroFragment.newInstance(),
            activity.getSupportFragmentManager(),
            R.id.content_view, true, "welcome_intro_fragment", animate ? new int[]{0, R.anim.slide_to_right, R.anim.slide_from_left, android.R.anim.fade_out} : null);
    }

    /**
     * Show {@link com.ralrimex.fragments.UserInfoIntroFragment}.
     *
     * @param activity Current activity.
     * @param animate  Whether slide to right animation.
     */
    public static void showUserInfoIntro(BaseActivity activity, boolean animate) {
        Fragment fragment = FragmentUtils.getFragmentByTag(activity, "user_info_intro_fragment");
        if (fragment != null) {
            return;
        }

        // Same true flag and same four-slot array as showWelcomeIntro, built afresh on each call;
        // with animate false, null is passed instead.
        FragmentUtils.showFragment(UserInfoIntroFragment.newInstance(),
            activity.getSupportFragmentManager(),
            R.id.content_view, true, "user_info_intro_fragment", animate ? new int[]{0, R.anim.slide_to_right, R.anim.slide_from_left, android.R.anim.fade_out} : null);
    }

    /**
     * Show {@link com.ralrimex.fragments.FinishIntroFragment}.
     *
     * @param activity Current activity.
     * @param animate  Whether slide to right animation.
     */
    public static void showFinishIntro(BaseActivity activity, boolean animate) {
        Fragment fragment = FragmentUtils.getFragmentByTag(activity, "finish_intro_fragment");
        if (fragment != null) {
            return;
        }

        // Passes true and, when animating, four slides in the order from_right, to_left,
        // from_left, to_right. Many methods below repeat this four-slide array inline.
        FragmentUtils.showFragment(FinishIntroFragment.newInstance(),
            activity.getSupportFragmentManager(), R.id.content_view, true, "finish_intro_fragment", animate ? new int[]{R.anim.slide_from_right, R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right} : null);
    }

    /**
     * Show {@link com.ralrimex.fragments.VoteFragment}.
     *
     * @param activity Current activity.
     * @param animate  Whether slide to right animation.
     */
    public static void showVote(BaseActivity activity, boolean animate) {
        Fragment fragment = FragmentUtils.getFragmentByTag(activity, "vote_fragment");
        if (fragment != null) {
            return;
        }

        // The inline array holds the same four values as sFadeInOutSlideLeftRight, but it is a new
        // array on each call, so changes to that static field do not reach this screen.
        FragmentUtils.showFragment(VoteFragment.newInstance(),
            activity.getSupportFragmentManager(), R.id.content_view, true, "vote_fragment", animate ? new int[]{android.R.anim.fade_in, android.R.anim.fade_out, R.anim.slide_from_left, R.anim.slide_to_right} : null);
    }

    /**
     * Show {@link com.ralrimex.fragments.FavoriteFragment}.
     *
     * @param activity Current activity.
     * @param animate  Whether slide to right animation.
     */
    public static void showFavorite(BaseActivity activity, boolean animate) {
        Fragment fragment = FragmentUtils.getFragmentByTag(activity, "favorite_fragment");
        if (fragment != null) {
            return;
        }

        // Same true flag and four-slide array as showFinishIntro; the animation is only supplied
        // when animate is set.
        FragmentUtils.showFragment(FavoriteFragment.newInstance(),
            activity.getSupportFragmentManager(), R.id.content_view, true, "favorite_fragment", animate ? new int[]{R.anim.slide_from_right, R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right} : null);
    }

    /**
     * Show {@link com.ralrimex.fragments.GeniusFragment}.
     *
     * @param activity Current activity.
     * @param animate  Whether fade in animation.
     */
    public static void showGenius(BaseActivity activity, boolean animate) {
        Fragment fragment = FragmentUtils.getFragmentByTag(activity, "genius_fragment");
        if (fragment != null) {
            return;
        }

        // Uses a two-slot array of fade_in and 0 with false as the fourth argument.
        // showCongratulation passes the same pair unconditionally.
        FragmentUtils.showFragment(GeniusFragment.newInstance(), activity.getSupportFragmentManager(),
            R.id.content_view, false, "genius_fragment", animate ? new int[]{android.R.anim.fade_in, 0} : null);
    }

    /**
     * Show {@link com.ralrimex.fragments.TodayFragment}.
     *
     * @param activity Current activity.
     * @param animate  Unused; shown without animation.
     */
    public static void showToday(BaseActivity activity, boolean animate) {
        Fragment fragment = FragmentUtils.getFragmentByTag(activity, "today_fragment");
        if (fragment != null) {
            return;
        }

        // The fourth argument is false, as for the other menu screens reached through
        // showMenuFragmentByTag: Genius, Favorites, Browse and More.
        FragmentUtils.showFragment(TodayFragment.newInstance(), activity.getSupportFragmentManager(),
            R.id.content_view, false, "today_fragment", null);
    }

    /**
     * Show {@link com.ralrimex.fragments.FavoritesFragment}.
     *
     * @param activity Current activity.
     * @param animate  Whether slide to right animation.
     */
    public static void showFavorites(BaseActivity activity, boolean animate) {
        Fragment fragment = FragmentUtils.getFragmentByTag(activity, "favorites_fragment");
        if (fragment != null) {
            return;
        }

        // Uses a two-slot slide pair rather than four. showMenuFragmentByTag calls this with
        // animate false, so on that path the pair is never built.
        FragmentUtils.showFragment(FavoritesFragment.newInstance(), activity.getSupportFragmentManager(),
            R.id.content_view, false, "favorites_fragment", animate ? new int[]{R.anim.slide_from_left, R.anim.slide_to_right} : null);
    }

    /**
     * Show {@link com.ralrimex.fragments.BrowseFragment}.
     *
     * @param activity Current activity.
     * @param animate  Unused; shown without animation.
     */
    public static void showBrowse(BaseActivity activity, boolean animate) {
        Fragment fragment = FragmentUtils.getFragmentByTag(activity, "browse_fragment");
        if (fragment != null) {
            return;
        }

        // The tag browse_fragment is shared with the overload below, so whichever overload runs
        // first creates the BrowseFragment. If this overload finds it already present, it returns
        // without scrolling.
        FragmentUtils.showFragment(BrowseFragment.newInstance(), activity.getSupportFragmentManager(),
            R.id.content_view, false, "browse_fragment", null);
    }

    /**
     *显示浏览片段
     */
    public static void showBrowse(BaseActivity activity, boolean animate, String scrollName, String gender) {
        // The cast relies on both overloads binding browse_fragment to a BrowseFragment; any other
        // fragment type under that tag would throw ClassCastException here.
        BrowseFragment fragment =
            (BrowseFragment) FragmentUtils.getFragmentByTag(activity, "browse_fragment");

        // When no fragment exists, the scroll name and gender go into the factory instead of
        // scrollTo, so the new fragment receives them when it is created. animate plays no part in
        // either branch of this overload.
        if (fragment == null) {
            FragmentUtils.showFragment(BrowseFragment.newInstance(scrollName, gender),
                activity.getSupportFragmentManager(), R.id.content_view, false,
                "browse_fragment", null);
        } else {
            // Already shown: just scroll to the given name
            fragment.scrollTo(scrollName, gender);
        }
    }

    /**
     * Show {@link com.ralrimex.fragments.MoreFragment}.
     *
     * @param activity Current activity.
     * @param animate  Whether slide to right animation.
     */
    public static void showMore(BaseActivity activity, boolean animate) {
        Fragment fragment = FragmentUtils.getFragmentByTag(activity, "more_fragment");
        if (fragment != null) {
            return;
        }

        // Two-slot slide pair like showFavorites, with false as the fourth argument.
        FragmentUtils.showFragment(MoreFragment.newInstance(), activity.getSupportFragmentManager(),
            R.id.content_view, false, "more_fragment", animate ? new int[]{R.anim.slide_from_left, R.anim.slide_to_right} : null);
    }

    /**
     * Show menu fragment by specify {@code tag}.
     *
     * @param activity Current activity.
     * @param tag      The fragment tag of each menu.
     * @param animate  Whether fade in animation.
     */
    public static void showMenuFragmentByTag(BaseActivity activity, String tag, boolean animate) {
        // Dispatches on exact, case-sensitive string equality. A null tag throws
        // NullPointerException here, because equals is called on the tag itself.
        if (tag.equals("genius_fragment")) {
            showGenius(activity, animate);
        } else if (tag.equals("today_fragment")) {
            showToday(activity, animate);
        } else if (tag.equals("favorites_fragment")) {
            // Ignores animate and always passes false, so Favorites opens without its slide pair
            // when reached through this method.
            showFavorites(activity, false);
        } else if (tag.equals("browse_fragment")) {
            showBrowse(activity, animate);
        } else if (tag.equals("more_fragment")) {
            showMore(activity, animate);
        } else { // None menu item is selected
            // Any tag not matched above, for example profile_fragment or an empty string, lands
            // here. It overwrites the static RootActivity.sFragmentTag with genius_fragment before
            // Genius is shown, so that field names the screen actually displayed.
            RootActivity.sFragmentTag = "genius_fragment";
            showGenius(activity, animate);
        }
    }

    /**
     * Show {@link com.ralrimex.fragments.ProfileFragment}.
     *
     * @param activity Current activity.
     * @param animate  Whether slide to right animation.
     */
    public static void showProfile(BaseActivity activity, boolean animate) {
        Fragment fragment = FragmentUtils.getFragmentByTag(activity, "profile_fragment");
        if (fragment != null) {
            return;
        }

        // Four-slide array with true as the fourth argument, as in showFavorite.
        FragmentUtils.showFragment(ProfileFragment.newInstance(),
            activity.getSupportFragmentManager(), R.id.content_view, true, "profile_fragment", animate ? new int[]{R.anim.slide_from_right, R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right} : null);
    }

    /**
     * Show {@link com.ralrimex.fragments.AddNameFragment}.
     *
     * @param activity Current activity.
     * @param animate  Whether slide to right animation.
     */
    public static void showAddName(BaseActivity activity, boolean animate) {
        Fragment fragment = FragmentUtils.getFragmentByTag(activity, "add_name_fragment");
        if (fragment != null) {
            return;
        }

        // Uses the same four-slide array as showProfile, but passes false where showProfile passes
        // true.
        FragmentUtils.showFragment(AddNameFragment.newInstance(), activity.getSupportFragmentManager(),
            R.id.content_view, false, "add_name_fragment", animate ? new int[]{R.anim.slide_from_right, R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right} : null);
    }

    /**
     * Show {@link com.ralrimex.fragments.NameVoteResultFragment}.
     *
     * @param activity Current activity.
     * @param animate  Whether fade in/out animation.
     */
    public static void showSearchNameForVote(BaseActivity activity, boolean animate) {
        // Guarded by vote_result_fragment, the tag under which the NameVoteResultFragment below is
        // shown.
        Fragment fragment = FragmentUtils.getFragmentByTag(activity, "vote_result_fragment");
        if (fragment != null) {
            return;
        }

        // Inline fade pair with the same values as sFadeInOut, created anew on each call.
        FragmentUtils.showFragment(NameVoteResultFragment.newInstance(), activity.getSupportFragmentManager(),
            R.id.content_view, false, "vote_result_fragment", animate ? new int[]{android.R.anim.fade_in, android.R.anim.fade_out} : null);
    }

    /**
     * Show {@link com.ralrimex.fragments.QuestionsFragment}.
     *
     * @param activity Interview activity.
     */
    public static void showQuestions(InterviewActivity activity) {
        // Takes an InterviewActivity rather than a BaseActivity, so only that activity type can
        // open the questions screen. It is shown with false and no animation.
        Fragment fragment = FragmentUtils.getFragmentByTag(activity, "question_fragment");
        if (fragment != null) {
            return;
        }

        FragmentUtils.showFragment(QuestionsFragment.newInstance(),
            activity.getSupportFragmentManager(), R.id.content_view, false,
            "question_fragment", null);
    }

    /**
     * Show {@link com.ralrimex.fragments.CongratulationFragment}.
     *
     * @param activity Interview activity.
     */
    public static void showCongratulation(InterviewActivity activity, boolean done) {
        Fragment fragment = FragmentUtils.getFragmentByTag(activity, "congratulation_fragment");
        if (fragment != null) {
            return;
        }

        // done goes straight into the factory. The fade_in/0 pair is passed on every call, because
        // this method has no animate parameter.
        FragmentUtils.showFragment(CongratulationFragment.newInstance(done),
            activity.getSupportFragmentManager(), R.id.content_view, false,
            "congratulation_fragment", new int[]{android.R.anim.fade_in, 0});
    }

    /**
     * Show {@link com.ralrimex.fragments.LoginQuestionInterviewFragment}.
     *
     * @param activity Current activity.
     */
    public static void showLoginQuestion(BaseActivity activity) {
        Fragment fragment = FragmentUtils.getFragmentByTag(activity,
            "login_question_fragment");
        if (fragment != null) {
            return;
        }

        // Plain show with false and a null animation, the same shape used by the three login and
        // signup methods below.
        FragmentUtils.showFragment(LoginQuestionInterviewFragment.newInstance(),
            activity.getSupportFragmentManager(), R.id.content_view, false,
            "login_question_fragment", null);
    }

    /**
     * Show {@link com.ralrimex.fragments.ChooseLoginInterviewFragment}.
     *
     * @param activity Current activity.
     */
    public static void showChooseLoginInterview(BaseActivity activity, boolean login, String email) {
        Fragment fragment = FragmentUtils.getFragmentByTag(activity, "choose_login_interview_fragment");
        if (fragment != null) {
            return;
        }

        // login and email are forwarded unchanged to the factory, the same pair the next two
        // methods forward to their own fragments.
        FragmentUtils.showFragment(ChooseLoginInterviewFragment.newInstance(login, email),
            activity.getSupportFragmentManager(), R.id.content_view, false,
            "choose_login_interview_fragment", null);
    }

    /**
     * Show {@link com.ralrimex.fragments.LoginInterviewFragment}.
     *
     * @param activity Current activity.
     */
    public static void showLoginInterview(BaseActivity activity, boolean login, String email) {
        Fragment fragment = FragmentUtils.getFragmentByTag(activity,
            "login_interview_fragment");
        if (fragment != null) {
            return;
        }

        FragmentUtils.showFragment(LoginInterviewFragment.newInstance(login, email),
            activity.getSupportFragmentManager(), R.id.content_view, false,
            "login_interview_fragment", null);
    }

    /**
     * Show {@link com.ralrimex.fragments.SignupInterviewFragment}.
     *
     * @param activity Current activity.
     */
    public static void showSignupInterview(BaseActivity activity, boolean login, String email) {
        Fragment fragment = FragmentUtils.getFragmentByTag(activity,
            "signup_interview_fragment");
        if (fragment != null) {
            return;
        }

        // Its own tag, signup_interview_fragment, means the guard above is not blocked while a
        // login interview fragment is present under a different tag.
        FragmentUtils.showFragment(SignupInterviewFragment.newInstance(login, email),
            activity.getSupportFragmentManager(), R.id.content_view, false,
            "signup_interview_fragment", null);
    }

    /**
     * Show {@link com.ralrimex.fragments.PrivacyPolicyFragment}.
     *
     * @param activity Current activity.
     */
    public static void showPrivacyPolicy(BaseActivity activity, boolean animate) {
        Fragment fragment = FragmentUtils.getFragmentByTag(activity,
            "privacy_policy_fragment");
        if (fragment != null) {
            return;
        }

        // animate only chooses between the four-slide array and null; the fourth argument stays
        // false either way.
        FragmentUtils.showFragment(PrivacyPolicyFragment.newInstance(),
            activity.getSupportFragmentManager(), R.id.content_view, false,
            "privacy_policy_fragment", animate ? new int[]{R.anim.slide_from_right,
                R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right}
                : null);
    }

    /**
     * Show {@link com.ralrimex.fragments.SettingsFragment}.
     *
     * @param activity Current activity.
     */
    public static void showSettings(BaseActivity activity, NavigationBarListener listener) {
        // showSettings and showSettings2 share settings_fragment, so whichever ran first blocks
        // the other while that fragment is still found by the tag.
        Fragment fragment = FragmentUtils.getFragmentByTag(activity, "settings_fragment");
        if (fragment != null) {
            return;
        }

        // Both settings variants pass activity.mAppSettings and the listener into the fragment.
        // This one always passes true and the four slides; showSettings2 passes false and null.
        FragmentUtils.showFragment(SettingsFragment.newInstance(activity.mAppSettings, listener),
            activity.getSupportFragmentManager(), R.id.content_view, true,
            "settings_fragment", new int[]{R.anim.slide_from_right, R.anim.slide_to_left,
                R.anim.slide_from_left, R.anim.slide_to_right});
    }

    /**
     * Show {@link com.ralrimex.fragments.SettingsFragment}.
     *
     * @param activity Current activity.
     */
    public static void showSettings2(BaseActivity activity, NavigationBarListener listener) {
        Fragment fragment = FragmentUtils.getFragmentByTag(activity, "settings_fragment");
        if (fragment != null) {
            return;
        }

        // Same fragment, arguments and tag as showSettings, but shown with false and without
        // animation.
        FragmentUtils.showFragment(SettingsFragment.newInstance(activity.mAppSettings, listener),
            activity.getSupportFragmentManager(), R.id.content_view, false,
            "settings_fragment", null);
    }

    /**
     * Show {@link com.ralrimex.fragments.DueDateFragment}.
     *
     * @param activity Current activity.
     */
    public static void showDueDate(BaseActivity activity) {
        Fragment fragment = FragmentUtils.getFragmentByTag(activity, "due_date_fragment");
        if (fragment != null) {
            return;
        }

        // There is no animate parameter, so true and the four-slide array are passed every time.
        // showDueDateCalculate, showAccountSettings, showFAQ, showOtherApps and showAboutUs do the
        // same.
        FragmentUtils.showFragment(DueDateFragment.newInstance(),
            activity.getSupportFragmentManager(), R.id.content_view, true,
            "due_date_fragment", new int[]{R.anim.slide_from_right, R.anim.slide_to_left,
                R.anim.slide_from_left, R.anim.slide_to_right});
    }

    /**
     * Show {@link com.ralrimex.fragments.DueDateCalculateFragment}.
     *
     * @param activity Current activity.
     */
    public static void showDueDateCalculate(BaseActivity activity) {
        // This uses a tag separate from due_date_fragment, so the presence of the due date screen
        // does not stop this one from being shown.
        Fragment fragment = FragmentUtils.getFragmentByTag(activity, "due_date_calculate_fragment");
        if (fragment != null) {
            return;
        }

        FragmentUtils.showFragment(DueDateCalculateFragment.newInstance(),
            activity.getSupportFragmentManager(), R.id.content_view, true,
            "due_date_calculate_fragment", new int[]{R.anim.slide_from_right, R.anim.slide_to_left,
                R.anim.slide_from_left, R.anim.slide_to_right});
    }

    /**
     * Show {@link com.ralrimex.fragments.AccountSettingsFragment}.
     *
     * @param activity Current activity.
     */
    public static void showAccountSettings(BaseActivity activity) {
        Fragment fragment = FragmentUtils.getFragmentByTag(activity, "account_settings_fragment");
        if (fragment != null) {
            return;
        }

        FragmentUtils.showFragment(AccountSettingsFragment.newInstance(),
            activity.getSupportFragmentManager(), R.id.content_view, true,
            "account_settings_fragment", new int[]{R.anim.slide_from_right,
                R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right});
    }

    /**
     * Show {@link com.ralrimex.fragments.FAQFragment}.
     *
     * @param activity Current activity.
     */
    public static void showFAQ(BaseActivity activity) {
        Fragment fragment = FragmentUtils.getFragmentByTag(activity, "faq_fragment");
        if (fragment != null) {
            return;
        }

        FragmentUtils.showFragment(FAQFragment.newInstance(),
            activity.getSupportFragmentManager(), R.id.content_view, true,
            "faq_fragment", new int[]{R.anim.slide_from_right,
                R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right});
    }

    /**
     * Show {@link com.ralrimex.fragments.OtherAppsFragment}.
     *
     * @param activity Current activity.
     */
    public static void showOtherApps(BaseActivity activity) {
        Fragment fragment = FragmentUtils.getFragmentByTag(activity, "other_apps_fragment");
        if (fragment != null) {
            return;
        }

        FragmentUtils.showFragment(OtherAppsFragment.newInstance(),
            activity.getSupportFragmentManager(), R.id.content_view, true,
            "other_apps_fragment", new int[]{R.anim.slide_from_right,
                R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right});
    }

    /**
     * Show {@link com.ralrimex.fragments.AboutUsFragment}.
     *
     * @param activity Current activity.
     */
    public static void showAboutUs(BaseActivity activity) {
        Fragment fragment = FragmentUtils.getFragmentByTag(activity, "about_us_fragment");
        if (fragment != null) {
            return;
        }

        FragmentUtils.showFragment(AboutUsFragment.newInstance(),
            activity.getSupportFragmentManager(), R.id.content_view, true,
            "about_us_fragment", new int[]{R.anim.slide_from_right,
                R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right});
    }

    /**
     * Show {@link com.ralrimex.fragments.TermsFragment}.
     *
     * @param activity Current activity.
     */
    public static void showTerms(BaseActivity activity, boolean animate) {
        Fragment fragment = FragmentUtils.getFragmentByTag(activity, "terms_fragment");
        if (fragment != null) {
            return;
        }

        // Like showPrivacyPolicy: animate only picks the animation, and the fourth argument stays
        // false.
        FragmentUtils.showFragment(TermsFragment.newInstance(),
            activity.getSupportFragmentManager(), R.id.content_view, false,
            "terms_fragment", animate ? new int[]{R.anim.slide_from_right,
                R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right}
                : null);
    }

    /**
     * Show {@link com.ralrimex.fragments.TermsOfConditionFragment}.
     *
     * @param activity Current activity.
     */
    public static void showTermsConditions(BaseActivity activity, boolean animate) {
        Fragment fragment = FragmentUtils.getFragmentByTag(activity,
            "terms_conditions_fragment");
        if (fragment != null) {
            return;
        }

        // animate drives three values at once: the factory receives !animate, showFragment's
        // fourth argument receives animate, and the animation is the four slides or null. For
        // example, animate true gives newInstance(false, false), true and the slides; animate
        // false gives newInstance(true, false), false and null.
        FragmentUtils.showFragment(TermsOfConditionFragment.newInstance(!animate, false),
            activity.getSupportFragmentManager(), R.id.content_view, animate,
            "terms_conditions_fragment", animate ? new int[]{R.anim.slide_from_right,
                R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right}
                : null);
    }

    /**
     * Show {@link com.ralrimex.fragments.TermsOfConditionFragment}.
     *
     * @param activity Current activity.
     */
    public static void showTermsConditions(BaseActivity activity, boolean animate,
                                           boolean addPadding) {
        Fragment fragment = FragmentUtils.getFragmentByTag(activity,
            "terms_conditions_fragment");
        if (fragment != null) {
            return;
        }

        // Identical to the two-argument overload, except that addPadding replaces the fixed false
        // as the factory's second argument. Both overloads share terms_conditions_fragment, so
        // each blocks the other.
        FragmentUtils.showFragment(TermsOfConditionFragment.newInstance(!animate, addPadding),
            activity.getSupportFragmentManager(), R.id.content_view, animate,
            "terms_conditions_fragment", animate ? new int[]{R.anim.slide_from_right,
                R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right}
                : null);
    }

    /**
     * Show {@link com.ralrimex.fragments.PrivacyPolicy2Fragment}.
     *
     * @param activity Current activity.
     */
    public static void showPrivacyPolicyAboutUs(BaseActivity activity, boolean animate) {
        Fragment fragment = FragmentUtils.getFragmentByTag(activity,
            "privacy_policy_2_fragment");
        if (fragment != null) {
            return;
        }

        // Same animate pattern as showTermsConditions, applied to a PrivacyPolicy2Fragment under
        // privacy_policy_2_fragment.
        FragmentUtils.showFragment(PrivacyPolicy2Fragment.newInstance(!animate, false),
            activity.getSupportFragmentManager(), R.id.content_view, animate,
            "privacy_policy_2_fragment", animate ? new int[]{R.anim.slide_from_right,
                R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right}
                : null);
    }

    /**
     * Show {@link com.ralrimex.fragments.PrivacyPolicy2Fragment}.
     *
     * @param activity Current activity.
     */
    public static void showPrivacyPolicyAboutUs(BaseActivity activity, boolean animate,
                                                boolean addPadding) {
        Fragment fragment = FragmentUtils.getFragmentByTag(activity,
            "privacy_policy_2_fragment");
        if (fragment != null) {
            return;
        }

        // Three-argument overload that forwards addPadding; it shares its tag, and so its guard,
        // with the two-argument form.
        FragmentUtils.showFragment(PrivacyPolicy2Fragment.newInstance(!animate, addPadding),
            activity.getSupportFragmentManager(), R.id.content_view, animate,
            "privacy_policy_2_fragment", animate ? new int[]{R.anim.slide_from_right,
                R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right}
                : null);
    }

    /**
     * Show {@link com.ralrimex.fragments.CreditsFragment}.
     *
     * @param activity Current activity.
     */
    public static void showCreditsAboutUs(BaseActivity activity, boolean animate, boolean addPadding) {
        Fragment fragment = FragmentUtils.getFragmentByTag(activity, "credits_fragment");
        if (fragment != null) {
            return;
        }

        // Same trio of !animate, animate and optional slides as the terms and privacy methods,
        // with addPadding forwarded to the factory.
        FragmentUtils.showFragment(CreditsFragment.newInstance(!animate, addPadding),
            activity.getSupportFragmentManager(), R.id.content_view, animate,
            "credits_fragment", animate ? new int[]{R.anim.slide_from_right,
                R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right}
                : null);
    }

    /**
     * Show {@link com.ralrimex.fragments.DailyBlogFragment}.
     *
     * @param activity Current activity.
     */
    public static void showDailyBlog(BaseActivity activity, boolean animate) {
        Fragment fragment = FragmentUtils.getFragmentByTag(activity, "daily_blog_fragment");
        if (fragment != null) {
            return;
        }

        // Here the fourth argument is fixed at true and only the animation follows animate. In the
        // terms and privacy methods, both follow it.
        FragmentUtils.showFragment(DailyBlogFragment.newInstance(),
            activity.getSupportFragmentManager(), R.id.content_view, true,
            "daily_blog_fragment", animate ? new int[]{R.anim.slide_from_right,
                R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right}
                : null);
    }

    /**
     * Show {@link com.ralrimex.fragments.AllProductsFragment}.
     *
     * @param activity Current activity.
     */
    public static void showAllProducts(BaseActivity activity, boolean animate) {
        Fragment fragment = FragmentUtils.getFragmentByTag(activity, "all_products_fragment");
        if (fragment != null) {
            return;
        }

        // Same fixed-true pattern as showDailyBlog, with the slides only when animate is set.
        FragmentUtils.showFragment(AllProductsFragment.newInstance(),
            activity.getSupportFragmentManager(), R.id.content_view, true,
            "all_products_fragment", animate ? new int[]{R.anim.slide_from_right,
                R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right}
                : null);
    }

    /**
     * Show {@link com.ralrimex.fragments.WatchVideosFragment}.
     *
     * @param activity Current activity.
     */
    public static void showVideos(BaseActivity activity, boolean animate) {
        // Guarded by watch_videos_fragment, the tag under which the WatchVideosFragment below is
        // shown.
        Fragment fragment = FragmentUtils.getFragmentByTag(activity, "watch_videos_fragment");
        if (fragment != null) {
            return;
        }

        FragmentUtils.showFragment(WatchVideosFragment.newInstance(),
            activity.getSupportFragmentManager(), R.id.content_view, true,
            "watch_videos_fragment", animate ? new int[]{R.anim.slide_from_right,
                R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right}
                : null);
    }

    /**
     * Used for some usual dialogs.
     */
    public static final class Dialog {

        /**
         * Show {@link com.ralrimex.fragments.GeniusTutorialDialogFragment}.
         */
        public static void showGeniusTutorial(FragmentManager fragmentManager) {
            // Unlike the screen helpers, no tag lookup happens first. Each call creates and shows
            // a new dialog under genius_tutorial_fragment, even if the manager already holds one
            // with that tag.
            GeniusTutorialDialogFragment.newInstance().show(fragmentManager,
                "genius_tutorial_fragment");
        }

        /**
         * Show {@link com.ralrimex.fragments.ProfileTutorialDialogFragment}.
         */
        public static void showProfileTutorial(FragmentManager fragmentManager) {
            // Called directly and also from showTutorial's genius branch once the spin counter has
            // reached 10.
            ProfileTutorialDialogFragment.newInstance().show(fragmentManager,
                "profile_tutorial_fragment");
        }

        /**
         * Show {@link com.ralrimex.fragments.TodayTutorialDialogFragment}.
         */
        public static void showTodayTutorial(FragmentManager fragmentManager) {
            // Reached from showTutorial only when the today tutorial flag was unset on entry.
            TodayTutorialDialogFragment.newInstance().show(fragmentManager,
                "today_tutorial_fragment");
        }

        /**
         * Show {@link com.ralrimex.fragments.FavoritesTutorialDialogFragment}.
         */
        public static void showFavoritesTutorial(FragmentManager fragmentManager) {
            // Reached from showTutorial only when the favorites tutorial flag was unset on entry.
            FavoritesTutorialDialogFragment.newInstance().show(fragmentManager,
                "favorites_tutorial_fragment");
        }

        /**
         * Show {@link com.ralrimex.dialogs.DateDialog}.
         */
        public static void showDatePicker(BaseFragment targetFragment) {
            // newInstance takes no arguments, so the target fragment serves only to supply the
            // FragmentManager the dialog is shown on.
            DateDialog.newInstance().show(targetFragment.getFragmentManager(), "date_dialog_fragment");
        }

        /**
         * Show {@link com.ralrimex.dialogs.DueDateDialog}.
         */
        public static void showDueDatePicker(BaseFragment targetFragment,
                                             Calendar calendar,
                                             DateSetListener listener) {
            // calendar and listener go to the dialog's factory, and the dialog is shown through
            // the target fragment's FragmentManager under due_date_dialog_fragment.
            DueDateDialog.newInstance(calendar, listener)
                .show(targetFragment.getFragmentManager(), "due_date_dialog_fragment");
        }

        /**
         * Show {@link com.ralrimex.fragments.RateUsDialogFragment}.
         */
        public static void showRateUsDialog(BaseActivity activity, boolean promote) {
            // promote is forwarded to the factory, and the dialog is shown on the activity's
            // support FragmentManager with no duplicate check.
            RateUsDialogFragment.newInstance(promote).show(activity.getSupportFragmentManager(),
                "rate_us_dialog_fragment");
        }

        /**
         * Show {@link com.ralrimex.fragments.PromoteDialogFragment}.
         */
        public static void showTellFriendDialog(BaseActivity activity) {
            // Shows a PromoteDialogFragment under tell_friend_dialog_fragment; any lookup of this
            // dialog must use that tag, not one based on the class name.
            PromoteDialogFragment.newInstance().show(
                activity.getSupportFragmentManager(), "tell_friend_dialog_fragment");
        }

        /**
         * Show {@link com.ralrimex.fragments.SearchDialogFragment}.
         */
        public static void showSearchDialog(FragmentManager fragmentManager) {
            // Three lookups are chained, and each runs only if the previous one found nothing: the
            // tag search_gender_fragment, then the tag search_name_fragment, then the view id
            // R.id.search_gender_fragment.
            Fragment previous = fragmentManager.findFragmentByTag(
                "search_gender_fragment");
            previous = previous != null ? previous :
                fragmentManager.findFragmentByTag("search_name_fragment");

            previous = previous != null ? previous :
                    fragmentManager.findFragmentById(R.id.search_gender_fragment);

            // The dialog is shown only when all three lookups came back null. For instance, a
            // search dialog still held under search_name_fragment from an earlier call makes this
            // a no-op. The new dialog is registered under search_name_fragment, the second tag
            // checked above.
            if (previous == null) {
                SearchDialogFragment.newInstance().show(fragmentManager,
                    "search_name_fragment");
            }
        }

        /**
         * Determine and show tutorial dialog if need.
         */
        public static void showTutorial(FragmentManager fragmentManager, Settings appSettings,
                                 String fragmentTag) {
            // Remember whether the tutorial was shown before, then mark it as shown.
            String tutorial = appSettings.getTutorialByTag(fragmentTag);
            // This read must come before the putBool below, because it captures whether the flag
            // was set before this call. Reversing the two would leave noPreviousTutorial false
            // whenever a tutorial tag exists.
            boolean noPreviousTutorial = !appSettings.getBool(tutorial, false);
            // When tutorial is null, nothing is stored and none of the branches below match,
            // because each one calls equals on a string literal.
            if (tutorial != null) {
                appSettings.putBool(tutorial, true);
            }

            // Profile tutorial is shown after 10 spins unless the profile was updated.
            if ("genius_tutorial_fragment".equals(tutorial)) {
                // This check is not gated by noPreviousTutorial, so it runs on every call for the
                // genius tutorial. Example: sSpinsCounter 12 with update_profile_spins unset
                // resets the counter to 0 and shows the profile tutorial, and the next call then
                // sees 0 and shows nothing. If update_profile_spins is true, the counter is left
                // as it is.
                if (GeniusFragment.sSpinsCounter >= 10) {
                    if (!appSettings.getBool("update_profile_spins", false)) {
                        GeniusFragment.sSpinsCounter = 0;
                        showProfileTutorial(fragmentManager);
                    }
                }
            }
            // Today tutorial is only shown the first time.
            else if ("today_tutorial_fragment".equals(tutorial)
                && noPreviousTutorial) {
                showTodayTutorial(fragmentManager);
            } else if ("favorites_tutorial_fragment".equals(tutorial) && noPreviousTutorial) {
                // Favorites follows the same once-only rule: its tutorial appears only if its flag
                // was unset on entry, since the putBool above sets it on the first call.
                showFavoritesTutorial(fragmentManager);
            }
        }
    }
}
