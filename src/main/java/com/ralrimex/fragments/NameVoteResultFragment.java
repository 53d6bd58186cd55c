/*
 * Shows one name picked by the name generator over the animated particle background and lets the
 * user like, dislike or favourite it. onCreateView restores the saved state, picks a NameNode and
 * registers this fragment as the particle view's ready-for-name callback. When the particles call
 * onReadyForName, the name is loaded from the database, the state moves from SEARCH to FOUND, and
 * the vote share is fetched asynchronously. updateViewState redraws the widgets for the current
 * ViewState. A vote click records the choice, switches to VOTE to show the percentages and, 100 ms
 * later or on pause, returns to the Genius screen and sets DONE.
 */
package com.ralrimex.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.ralrimex.BaseActivity;
import com.ralrimex.GLRendering.FinderViewMode;
import com.ralrimex.GLRendering.ParticleBackgroundRenderer;
import com.ralrimex.GLRendering.ParticleBackgroundView;
import com.ralrimex.NameFinderAI.NameGenerator;
import com.ralrimex.NameFinderAI.NameNode;
import com.ralrimex.R;
import com.ralrimex.RootActivity;
import com.ralrimex.components.BabyNameGroup;
import com.ralrimex.components.BabySpelling;
import com.ralrimex.components.PaintType;
import com.ralrimex.components.Vote;
import com.ralrimex.db.DataSource;
import com.ralrimex.db.DataSourceDao;
import com.ralrimex.utils.FileUtils;
import com.ralrimex.utils.FragmentNavigator;
import com.ralrimex.utils.Gender;
import com.ralrimex.utils.LogUtil;
import com.ralrimex.utils.ParseHelper;
import com.ralrimex.utils.ParseHelperVoteCallback;
import com.ralrimex.utils.TextUtils;
import com.ralrimex.utils.Utils;

import icepick.Icepick;
import icepick.State;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * The screen with the result of the search and voting form
 */

public class NameVoteResultFragment extends AnimatedBackgroundFragment implements View.OnClickListener, ParticleBackgroundRenderer.ReadyForNameCallback{
    /**
     * Returned by getFragmentTag.
     */
    public static final String TAG = "vote_result_fragment";

    private TextView mDislikeBtn;
    private TextView mLikeBtn;
    private ProgressBar mProgress;
    private AutofitTextView mFoundName;
    private CheckBox mFavoriteButton;

    /**
     * Saved and restored through Icepick; SEARCH hides the name and buttons until the particle
     * view is ready for a name.
     */
    @State ViewState mViewState = ViewState.SEARCH;

    /**
     * Stays null until onReadyForName finds the name in the database; updateViewState and the
     * like, dislike and favourite handlers check for null before using it.
     */
    @State Vote mVote;

    /**
     * The generator's pick; onReadyForName ignores the ready signal while it is null, and the like
     * and dislike handlers record the vote on it.
     */
    private NameNode _nameNode;
    private ParticleBackgroundView _particleBackgroundView;
    private View _mainButton;
    /**
     * Makes the global layout listener do its work only on the first pass that has an activity.
     */
    private boolean _layoutComplete;

    private List<List<String>> _confidenceStrings = new ArrayList<>();

    /**
     * Static, so it outlives this fragment; backToGenius sets it to true just before showing the
     * Genius screen.
     */
    public static boolean animateAddFavorites = false;

    /**
     * Called when particles are ready to show new name
     */
    @Override
    public void onReadyForName() {
        // A ready signal that arrives before onCreateView has picked a name is ignored.
        if(_nameNode == null)
            return;

        // Unregisters first so further ready signals from the particle view cannot start a second
        // lookup for this screen.
        _particleBackgroundView.setReadyForNameCallback(null, null);

        //update UI with name
        Context applicationContext = this.getActivity().getApplicationContext();
        String gender = mAppSettings.getString("gender");
        // Retries until the database has the picked name for the saved gender: a missing name
        // makes the generator pick another one, and the loop leaves through the break after the
        // first name is found.
        while (true) {
            BabyNameGroup name = DataSourceDao.nameByStringAndGender(applicationContext, _nameNode.getName(), gender);

            Utils.Assert(name != null , "Cannot find name in database " + _nameNode.getName() + " " + gender);

            if(name == null) {
                NameGenerator nameGenerator = NameGenerator.getInstance();
                // Any gender string other than "Male" maps to FEMALE; the retry passes 0 as the
                // time since the last action.
                _nameNode = nameGenerator.pickName(gender.equals("Male") ? Gender.MALE : Gender.FEMALE, 0f);
                continue;
            }

            if (name != null) {
                mViewState = ViewState.FOUND;
                mVote = new Vote(name.getCommonName().name, false, -1);
                // Copies id, gender, meaning and origin from the database row, so updateViewState
                // and getNameRank can show them and saveVoteAction can send the id.
                mVote.id = name.id;
                mVote.gender = name.gender;
                mVote.meaning = name.meaning;
                mVote.origin = name.origin;

                LogUtil.d(NameVoteResultFragment.class, "Found name: " + mVote.toString());

                // The vote share arrives asynchronously. The screen is redrawn when the request ends;
                // mVote.value keeps its initial value on failure or when offline.
                ParseHelper.getNameDetails(mVote, new ParseHelperVoteCallback(){
                    @Override
                    public void success(Vote name) {
                        // Only the vote share is taken from the reply; the other fields keep their
                        // database values.
                        mVote.value = name.value;
                        updateViewState();
                    }

                    @Override
                    public void fail() {
                        updateViewState();
                    }

                    @Override
                    public void internetConnectionError() {
                        updateViewState();
                    }
                });
            }

            break;
        }

    }

    @Override
    protected void init() {
        // init only fills mSettings; the layout, click ids, fonts and theme set here are applied
        // through the base class.
        mSettings.layoutId = R.layout.f_vote_result;
        mSettings.hasOptionMenu = true;
        // Clicks on these three ids are routed to onClick below.
        mSettings.setClickIdsFor(this, R.id.like_btn, R.id.dislike_btn, R.id.favorite_btn);
        mSettings.addTypefaceFor("fonts/HelveticaNeueCyr-Light.otf", R.id.like_description, R.id.vote_description, R.id.search_title, R.id.like_title);
        mSettings.addTypefaceFor("fonts/HelveticaNeueCyr-Medium.otf", R.id.like_btn, R.id.dislike_btn);
        mSettings.addTypefaceFor("fonts/HelveticaNeueCyr-Roman.otf", R.id.found_name);

        // The three arrays are read in parallel, so the i-th view is painted from the i-th
        // attribute with the i-th paint type. For example, like_btn gets genius_like painted as
        // RIGHT. The arrays must stay the same length and in the same order.
        mSettings.buildTheme(
                new int[]{R.id.search_title, R.id.like_btn, R.id.like_dislike_progress, R.id.baby_icon, R.id.favorite_btn},
                new int[]{R.attr.theme_color, R.attr.genius_like, R.attr.main_progress, R.attr.navigation_face_logo, R.attr.add_favorite_genius},
                new PaintType[]{PaintType.TEXT_COLOR, PaintType.RIGHT, PaintType.PROGRESS, PaintType.SRC, PaintType.BUTTON});

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Icepick writes mViewState and mVote after the base class has saved its own state.
        Icepick.saveInstanceState(this, outState);
    }

    /**
     * Called to create layout and other UI init things
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View layoutView = super.onCreateView(inflater, container, savedInstanceState);
        // Restores the saved state before updateViewState runs, so a recreated fragment redraws in
        // its saved state; on first creation the Bundle is null and the defaults stay.
        Icepick.restoreInstanceState(this, savedInstanceState);

        mFoundName = (AutofitTextView) layoutView.findViewById(R.id.found_name);
        mDislikeBtn = (TextView) layoutView.findViewById(R.id.dislike_btn);
        mLikeBtn = (TextView) layoutView.findViewById(R.id.like_btn);
        mFavoriteButton = (CheckBox) layoutView.findViewById(R.id.favorite_btn);

        mProgress = (ProgressBar) layoutView.findViewById(R.id.like_dislike_progress);

        // Clears the flag that selectButtons reads, so both vote buttons start unselected.
        mAppSettings.putBool("main_like_dislike", false);

        updateViewState();

        NameGenerator nameGenerator = NameGenerator.getInstance();

        String gender = mAppSettings.getString("gender");
        // Elapsed time since the last press recorded by GeniusFragment, passed to pickName as a
        // float.
        float timeSinceLastAction = (float)( Utils.getTime() - GeniusFragment.getLastNamePressedTimeStamp() );
        _nameNode = nameGenerator.pickName(gender.equals("Male") ? Gender.MALE : Gender.FEMALE, timeSinceLastAction);

        // The host activity must be a RootActivity; if its background view already exists the
        // callback is registered now, and the layout listener registers it again later.
        _particleBackgroundView = ((RootActivity) getActivity()).getBackgroundView();
        LogUtil.d(NameVoteResultFragment.class, "Particles view: " + _particleBackgroundView);
        if(_particleBackgroundView != null)
            _particleBackgroundView.setReadyForNameCallback(this, getActivity());

        _mainButton = layoutView.findViewById(R.id.main_circle);

        //once laid out, hand the main button's position to the particle background
        layoutView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every layout pass of this view; the flag limits the work to one pass,
                // and a detached fragment is skipped.
                if (_layoutComplete || getActivity() == null)
                    return;

                _particleBackgroundView = ((RootActivity) getActivity()).getBackgroundView();
                _particleBackgroundView.setReadyForNameCallback(NameVoteResultFragment.this, getActivity());

                // Holds the renderer's lock while setting the button position, the mode and the
                // shadow ring, so other code that locks the same renderer sees all three changes
                // together.
                synchronized (_particleBackgroundView.getRenderer()) {
                    // The fourth value is a third of the button width as an int; for example, a
                    // width of 300 gives 100.
                    _particleBackgroundView.setButtonStats(_mainButton.getX(), _mainButton.getY(), _mainButton.getWidth(), (int) (_mainButton.getWidth() * 0.3333333432674408));
                    _particleBackgroundView.setMode(FinderViewMode.Genius);
                    _particleBackgroundView.setHideShadowRing(true);
                }

                _layoutComplete = true;
            }
        });

        return layoutView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws on resume and hides the navigation panel and action bar if the activity is
        // showing them.
        updateViewState();

        if(getActivity() != null) {
            RootActivity activity = (RootActivity) getActivity();
            if(activity.isNavigationVisible() ) {
                activity.hideNavigationPanel(false);
                activity.hideActionBar();
            }
        }
    }

    @Override
    public void onDetach() {
        // Clears the callback so the particle view no longer calls into this fragment once it is
        // detached.
        if(_particleBackgroundView != null)
            _particleBackgroundView.setReadyForNameCallback(null, null);

        super.onDetach();
    }

    @Override
    protected boolean shouldDisableParticleBackground() {
        // Keeps the particle background running while this screen is shown.
        return false;
    }

    /**
     * @return confidence message to print on screen
     */
    String getAIConfidenceString(){
        // Empty when no name has been picked.
        if(_nameNode == null)
            return "";

        float score = _nameNode.getScore();
        NameGenerator nameGenerator = NameGenerator.getInstance();
        float maxScore = nameGenerator.getMaxScore();

        String result = "";


        // When the generator's best score is below 0.7, only that score chooses the message array;
        // otherwise this name's score does. For example, a maxScore of 0.05 picks the low
        // max-score array. With a maxScore of 0.9, a score of 0.85 picks the high array and 0.995
        // picks very high, because 0.99 is tested before 0.8. Bounds are strict, so a score of
        // exactly 0.2 or 0.5 falls to medium low.
        if(maxScore < 0.7 ){
            if(maxScore < 0.01)
                result = TextUtils.randomWord(getActivity(), R.array.confidence_message_very_low_max_score);
            else if(maxScore < 0.1)
                result = TextUtils.randomWord(getActivity(), R.array.confidence_message_low_max_score);
            else
                result = TextUtils.randomWord(getActivity(), R.array.confidence_message_medium_max_score);
        }else{
            if(score < 0.2)
                result = TextUtils.randomWord(getActivity(), R.array.confidence_message_low_score);
            else if(score > 0.99)
                result = TextUtils.randomWord(getActivity(), R.array.confidence_message_very_high_score);
            else if(score > 0.8)
                result = TextUtils.randomWord(getActivity(), R.array.confidence_message_high_score);
            else if(score > 0.5)
                result = TextUtils.randomWord(getActivity(), R.array.confidence_message_medium_high_score);
            else
                result = TextUtils.randomWord(getActivity(), R.array.confidence_message_medium_low_score);
        }

        return result;
    }

    /**
     * Update UI according to the current state of the object
     */
    private void updateViewState() {
        // The locals start empty, so FOUND and VOTE show blank texts when mVote is null.
        String foundName = "", nameDescription = "", nameOrigin = "", nameRank = "";
        // DONE has no case, so in that state the widgets are left as they are.
        switch (mViewState) {
            case SEARCH:
                // SEARCH shows only the empty title and hides the name, texts, progress bar,
                // buttons and main circle.
                mSettings.aq().id(R.id.search_title).text("").visible();
                mFoundName.setText("");
                mSettings.aq().id(R.id.found_name).invisible();
                mSettings.aq().id(R.id.like_description).invisible();

                mSettings.aq().id(R.id.vote_description).invisible();

                mSettings.aq().id(R.id.like_title).invisible();
                mSettings.aq().id(R.id.like_dislike_progress).invisible();
                mSettings.aq().id(R.id.like_btn).text("").invisible();
                mSettings.aq().id(R.id.dislike_btn).text("").invisible();
                mSettings.aq().id(R.id.main_circle).invisible();
                mSettings.aq().id(R.id.favorite_btn).invisible();

                break;
            case FOUND:

                if (mVote != null) {
                    foundName = mVote.name;
                    nameDescription = mVote.meaning;
                    nameOrigin = mVote.origin;
                    nameRank = getNameRank(mVote.name, mVote.gender);
                }

                // Fills the meaning_origin format string with the meaning, origin and rank (the
                // rank is empty for unlisted countries).
                mSettings.aq().id(R.id.search_title).text(R.string.meaning_origin, nameDescription, nameOrigin, nameRank).visible();

                mFoundName.setText(foundName);
                mSettings.aq().id(R.id.found_name).visible();

                mSettings.aq().id(R.id.like_dislike_progress).invisible();

                mSettings.aq().id(R.id.like_title).visible();
                // Draws a new random vote description on each redraw, so resuming may change the
                // text.
                mSettings.aq().id(R.id.vote_description).text(TextUtils.randomWord(getActivity(), R.array.search_name_vote_description)).visible();
                mSettings.aq().id(R.id.like_description).invisible();
                mSettings.aq().id(R.id.like_btn).text("").visible();
                mSettings.aq().id(R.id.dislike_btn).text("").visible();
                mSettings.aq().id(R.id.main_circle).visible();
                mSettings.aq().id(R.id.favorite_btn).visible();
                mSettings.aq().id(R.id.favorite_btn).enabled(true);
                break;
            case VOTE:
                foundName = "";
                nameDescription = ""; nameOrigin = ""; nameRank = "";
                if (mVote != null) {
                    foundName = mVote.name;
                    nameDescription = mVote.meaning;
                    nameOrigin = mVote.origin;
                    nameRank = getNameRank(mVote.name, mVote.gender);
                }

                mSettings.aq().id(R.id.search_title).text(R.string.meaning_origin, nameDescription, nameOrigin, nameRank).visible();

                mFoundName.setText(foundName);
                mSettings.aq().id(R.id.found_name).visible();

                // VOTE swaps the vote prompt for the "our users said" text and the progress bar.
                mSettings.aq().id(R.id.like_description).text(R.string.our_users_said).visible();
                mSettings.aq().id(R.id.vote_description).invisible();
                mSettings.aq().id(R.id.like_title).invisible();
                mSettings.aq().id(R.id.like_dislike_progress).visible();
                mSettings.aq().id(R.id.like_btn).text("").visible();
                mSettings.aq().id(R.id.dislike_btn).text("").visible();
                mSettings.aq().id(R.id.main_circle).visible();
                // Only disables the favourite button and leaves its visibility as it was, so after
                // a dislike, which hides it first, it stays hidden.
                mSettings.aq().id(R.id.favorite_btn).enabled(false);
                break;
        }
    }

    /**
     * Selects both vote buttons when main_like_dislike is true and clears them otherwise;
     * onCreateView sets the flag to false and onClick sets it to true before calling this.
     */
    private void selectButtons(){
        if (mAppSettings.getBool("main_like_dislike", false)
                ) {
            mAppSettings.putBool("main_like_dislike", true);
            mLikeBtn.setSelected(true);
            mDislikeBtn.setSelected(true);
        } else {
            mLikeBtn.setSelected(false);
            mDislikeBtn.setSelected(false);
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * Listen to the clicks on the Like/Dislike buttons
     */
    @Override
    public void onClick(View v) {
        // Clicks that arrive after the fragment is detached are ignored.
        if(getActivity() == null)
            return;

        // Removes the like and dislike click handlers so a second tap cannot send another vote;
        // the favourite handler stays attached.
        mSettings.aq().id(R.id.like_btn).clicked(null);
        mSettings.aq().id(R.id.dislike_btn).clicked(null);

        switch (v.getId()) {
            case R.id.like_btn:
                onLikeClicked((BaseActivity)getActivity());
                break;
            case R.id.dislike_btn:
                onDislikeClicked((BaseActivity)getActivity());
                break;
            // A favourite click also counts as a like, because onFavoriteClicked ends with
            // onLikeClicked.
            case R.id.favorite_btn:
                onFavoriteClicked((RootActivity)getActivity());
                break;
        }

        mAppSettings.putBool("main_like_dislike", true);
        selectButtons();

    }

    @Override
    public void onPause()
    {
        // If the user leaves while the percentages are still shown, navigation to Genius happens
        // here, because onCompleteProgress only navigates while the fragment is visible.
        if (mViewState.equals(ViewState.VOTE)) {
            backToGenius();
        }
        super.onPause();
    }

    /**
     * Change view state when reached the voting stage
     * @param activity Base Activity object
     */


    private void onVoteClicked(BaseActivity activity) {
        // Sets VOTE before redrawing so updateViewState shows the progress bar and percentage
        // texts.
        mViewState = ViewState.VOTE;
        updateViewState();
        // The progress bar shows mVote.value; the like label shows 100 minus that value and the
        // dislike label shows the value itself. For example, a value of 30 gives "70%" on like and
        // "30%" on dislike.
        mProgress.setProgress(mVote.value);
        mSettings.aq().id(R.id.like_btn).text(TextUtils.setLastSimbolSmall(String.format("%s%%", 100 - mVote.value)));
        mSettings.aq().id(R.id.dislike_btn).text(TextUtils.setLastSimbolSmall(String.format("%s%%", mVote.value)));
        // Stores the vote's string form under "vote_name" in the app settings.
        mAppSettings.putString("vote_name", mVote.toString());

        // Leaves the percentages on screen for 100 ms before finishing the search.
        AQUtility.postDelayed(new Runnable() {
            @Override
            public void run() {
                onCompleteProgress();
            }
        }, 100);
    }

    private void onDislikeClicked(BaseActivity activity) {
        // Hides the favourite button; the VOTE redraw then only disables it, so it stays hidden.
        mSettings.aq().id(R.id.favorite_btn).invisible();

        if (mVote != null) {

            // userActivity false marks a dislike, and any favourite mark is cleared.
            mVote.userActivity = false;
            mVote.favorite = false;

            ParseHelper.saveVoteAction(mVote.id, mVote.userActivity, activity);

            if(_nameNode != null) {
                // Records a vote of 0 with the current time on the node; a like records 1.
                _nameNode.setVote(0f, new Date().getTime());
            }
        }

        LogUtil.d(NameVoteResultFragment.class, "Dislike clicked...");

        onVoteClicked(activity);
    }

    private void onLikeClicked(final BaseActivity activity) {
        if (mVote != null) {
            // userActivity true marks a like, and the same id and flag are sent to ParseHelper.
            mVote.userActivity = true;

            ParseHelper.saveVoteAction(mVote.id, mVote.userActivity, activity);

            if(_nameNode != null)
                _nameNode.setVote(1f, new Date().getTime());
        }

        LogUtil.d(NameVoteResultFragment.class, "like clicked...");

        onVoteClicked(activity);
    }

    private void onFavoriteClicked(RootActivity activity) {
        if (mVote != null) {

            // A second favourite tap only keeps the box checked and returns without voting again.
            if (mVote.favorite) { //we already marked favorite
                mFavoriteButton.setChecked(true);
                return;
            }

            mVote.favorite = true;
            // Passes whether the gender equals "M" as the flag argument, together with the new
            // favourite value.
            DataSource.favorite(activity.getApplicationContext(), mVote.name, mVote.gender.equals("M"), mVote.favorite);
            FileUtils.play(activity.getApplicationContext(), FileUtils.Sounds.EFFECT);
        }

        // Runs even when mVote is null, so the screen still moves to VOTE.
        onLikeClicked(activity);

    }

    private void onCompleteProgress() {

        LogUtil.d(NameVoteResultFragment.class, "Complete progress...1");

        // Marks the search as finished in the app settings before any navigation.
        mAppSettings.putBool("is_search_in_progress", false);

        // When the fragment is not visible, navigation is left to onPause, which handles it while
        // the state is still VOTE.
        if(isVisible())
            backToGenius();
    }

    /**
     * Return the view state to the "Genius" mode
     */
    private void backToGenius(){

        if(getActivity() == null)
            return;

        LogUtil.d(NameVoteResultFragment.class, "Complete progress...2");

        RootActivity activity = (RootActivity) getActivity();
        // Set before showGenius, so the Genius screen can read it when it is shown.
        animateAddFavorites = true;
        FragmentNavigator.showGenius(activity, false);
        activity.showActionBar();
        activity.showNavigationPanel(true);

        // DONE keeps onPause from navigating a second time.
        mViewState = ViewState.DONE;
    }

    /**
     * @param babyName baby name to determine the rank of
     * @param gender baby gender "M" or "F"
     * @return a string with the rank of the name based on the user's locale
     */
    public String getNameRank(String babyName, String gender){
        // Without a stored spelling, or for a country not listed below, the result is empty. Each
        // ISO code picks one rank column. GB and IE are both labelled "UK", and AR, BR, CO, PT, MX
        // and CR share the hispanic rank. A rank of 0 or less also gives an empty string.
        BabySpelling temp = DataSource.findBabySpelling(babyName, gender);
        String nameRank = "";
        if (temp != null) {
            String isoName = TextUtils.getISOByCountry(mAppSettings.getString("country"));
            if (isoName.equals("GB") || isoName.equals("IE") ) {
                if (temp.ukRank > 0) {
                    // The cast to int drops any fraction; for example, a rank of 12.7 shows as 12.
                    nameRank = "UK" + " " + getString(R.string.rank) + ": " + (int)temp.ukRank;
                }
            } else if (isoName.equals("US")) {
                if (temp.usRank > 0) {
                    nameRank = isoName  + " " + getString(R.string.rank) + ": " + (int)temp.usRank;
                }
            } else if (isoName.equals("CA")) {
                if (temp.canadaRank > 0) {
                    nameRank = isoName + " " + getString(R.string.rank) + ": " + (int)temp.canadaRank;
                }
            } else if (isoName.equals("AU")) {
                if (temp.australiaRank > 0) {
                    nameRank = isoName + " " + getString(R.string.rank) + ": " + (int)temp.australiaRank;
                }
            } else if (isoName.equals("FR")) {
                if (temp.franceRank > 0) {
                    nameRank = isoName + " " + getString(R.string.rank) + ": " + (int)temp.franceRank;
                }
            }
            else if (isoName.equals("AR") || isoName.equals("BR") || isoName.equals("CO") || isoName.equals("PT") || isoName.equals("MX") || isoName.equals("CR")  ) {
                if (temp.hispanicRank > 0) {
                    nameRank = isoName + " " + getString(R.string.rank) + ": " + (int)temp.hispanicRank;
                }
            }
            else if (isoName.equals("DE")) {
                if (temp.germanRank > 0) {
                    nameRank = isoName + " " + getString(R.string.rank) + ": " + (int)temp.germanRank;
                }
            }
            else if (isoName.equals("SE")) {
                if (temp.swedishRank > 0) {
                    nameRank = isoName + " " + getString(R.string.rank) + ": " + (int)temp.swedishRank;
                }
            }
            else if (isoName.equals("ES")) {
                if (temp.spanishRank > 0) {
                    nameRank = isoName + " " + getString(R.string.rank) + ": " + (int)temp.spanishRank;
                }
            }
            else if (isoName.equals("IT")) {
                if (temp.italianRank > 0) {
                    nameRank = isoName + " " + getString(R.string.rank) + ": " + (int)temp.italianRank;
                }
            }
            else if (isoName.equals("TR")) {
                if (temp.turkishRank > 0) {
                    nameRank = isoName + " " + getString(R.string.rank) + ": " + (int)temp.turkishRank;
                }
            }
            else if (isoName.equals("RU")) {
                if (temp.russianRank > 0) {
                    nameRank = isoName + " " + getString(R.string.rank) + ": " + (int)temp.russianRank;
                }
            }
            else if (isoName.equals("NL")) {
                if (temp.dutchRank > 0) {
                    nameRank = isoName + " " + getString(R.string.rank) + ": " + (int)temp.dutchRank;
                }
            }
        }

        return nameRank;
    }

    /**
     * SEARCH waits for the particle view, FOUND shows the name and waits for a vote, VOTE shows
     * the percentages, and DONE follows the return to Genius.
     */
    enum ViewState {
        SEARCH, FOUND, VOTE, DONE
    }

    /**
     * Takes no arguments; the gender and country come from the app settings and the name from the
     * generator.
     */
    public static NameVoteResultFragment newInstance() {
        NameVoteResultFragment instance = new NameVoteResultFragment();
        return instance;
    }


}
