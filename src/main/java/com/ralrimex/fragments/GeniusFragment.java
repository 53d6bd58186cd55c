/*
 * Runs the hold-to-search screen. Touching the hidden touch button starts the particle spin and
 * hides the surrounding controls. Lifting the finger commits the search through
 * FragmentNavigator.showSearchNameForVote. onCreateView binds the views, restores the last vote
 * and the cached profile progress from settings, starts a background task that recomputes that
 * progress, and places the renderer's button ring from cached geometry or from the first global
 * layout. onTouch, onPause and onResume share the _nameButtonHeld and _paused flags, so a press
 * left unfinished when the fragment pauses is completed on the next resume.
 */
package com.ralrimex.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ProgressBar;

import com.ralrimex.AnalyticsHelper;
import com.ralrimex.RalriMexApplication;
import com.ralrimex.BaseActivity;
import com.ralrimex.GLRendering.FinderViewMode;
import com.ralrimex.GLRendering.ParticleBackgroundView;
import com.ralrimex.LandingScreenActivity;
import com.ralrimex.R;
import com.ralrimex.RootActivity;
import com.ralrimex.VectorMath.Vector2;
import com.ralrimex.components.AnalyticsEvent;
import com.ralrimex.components.GeniusButtomParams;
import com.ralrimex.components.PaintType;
import com.ralrimex.components.Settings;
import com.ralrimex.components.Vote;
import com.ralrimex.db.DataSource;
import com.ralrimex.db.DatabaseHelper;
import com.ralrimex.utils.DialogHelper;
import com.ralrimex.utils.FileUtils;
import com.ralrimex.utils.FragmentNavigator;
import com.ralrimex.utils.LogUtil;
import com.ralrimex.utils.ProfileUtils;
import com.ralrimex.utils.PromoteHelper;
import com.ralrimex.utils.TextUtils;
import com.ralrimex.utils.ThemeHelper;
import com.ralrimex.utils.Utils;
import com.ralrimex.views.ProgressView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.AbstractMap;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

public class GeniusFragment extends AnimatedBackgroundFragment implements View.OnClickListener, View.OnTouchListener{
	/**
	 * The ring width passed to setButtonStats is about a third of the button width. For example, a
	 * 300 px button gives (int)(300 * 0.3333333432674408) = 100.
	 */
	public static final double BUTTON_RING_RATIO = 0.3333333432674408d;

	public static final String TAG = "genius_fragment";

	//animation stuff
	private static double _lastNamePressedTimeStamp = 0;
	private ParticleBackgroundView _particleBackgroundView;
	private Button _mainButton, _mainButtonTouch;
	/**
	 * _layoutComplete becomes true once ring geometry has been pushed to the renderer. _paused is
	 * true between onPause and onResume. _nameButtonHeld is true from ACTION_DOWN until the search
	 * is committed.
	 */
	private boolean _layoutComplete, _paused, _nameButtonHeld;

	private ProgressBar mProgressBar;
	private AutofitTextView mFoundName;
	private CircleImageView mProfilePhoto;
	private ProgressView mProfileProgress;
	/**
	 * Kept so a running progress task can be cancelled in onPause or before onCreateView starts a
	 * new one.
	 */
	private AsyncTask mUpdateProfileTask;
	
	/**
	 * Static, so it is shared across instances. It goes up once per committed search unless the
	 * update_profile_spins setting is true.
	 */
	public static int sSpinsCounter = 0;

	/**
	 * Besides the analytics screen and title, it marks genius_btn as the pressed menu item in
	 * RootActivity's static field as soon as the fragment is constructed.
	 */
	public GeniusFragment(){
		mAnalyticsScreen = AnalyticsEvent.GENIUS_SCREEN;
		mTitleId = R.string.baby_genius;
		RootActivity.mPressedMenuId = R.id.genius_btn;
	}

	public static double getLastNamePressedTimeStamp(){
		return _lastNamePressedTimeStamp;
	}

	@Override
	protected void init() {
		mSettings.layoutId = R.layout.f_genius;
		mSettings.hasOptionMenu = true;
		mSettings.setClickIdsFor(this, R.id.gender_btn, R.id.profile_btn, R.id.favorite_btn, R.id.main_gender_circle);
		mSettings.addTypefaceFor("fonts/HelveticaNeueCyr-Roman.otf", R.id.search_again, R.id.found_name, R.id.my_profile_title);
		mSettings.addTypefaceFor("fonts/HelveticaNeueCyr-Medium.otf", R.id.like_btn, R.id.dislike_btn, R.id.option_index);
		mSettings.addTypefaceFor("fonts/HelveticaNeueCyr-Light.otf", R.id.like_description);

		// The three arrays are read in parallel: each index pairs a view id with a theme attribute
		// and a paint type. They must keep the same length and order.
		mSettings.buildTheme(
				new int[]{R.id.gender_btn, R.id.favorite_btn, R.id.like_btn, R.id.profile_progress, R.id.like_dislike_progress, R.id.my_profile_title, R.id.home},
				new int[]{R.attr.genius_gender, R.attr.add_favorite_genius, R.attr.genius_like, R.attr.colorPrimary, R.attr.main_progress, R.attr.theme_color, R.attr.navigation_face_logo},
				new PaintType[]{PaintType.SRC, PaintType.BUTTON, PaintType.RIGHT, PaintType.BG_COLOR, PaintType.PROGRESS, PaintType.TEXT_COLOR, PaintType.HOME});
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	public static GeniusFragment newInstance() {
		GeniusFragment fragment = new GeniusFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

		// When the navigation panel is hidden, the particle mode is preset before the panel is
		// shown. The show call on the next lines runs either way.
		if(!getRootActivity().isNavigationVisible()){
			getRootActivity().setParticleModeBackgroundMode(FinderViewMode.Genius); //pre-set correct view type
			getRootActivity().showNavigationPanel(false);
		}

		getRootActivity().showNavigationPanel(false);
		getRootActivity().enableParticleBackground();
		getRootActivity().getSupportActionBar().setHomeAsUpIndicator(ThemeHelper.genderNavigationIcon(mAppSettings));

		showHideProfileNotification();
		checkLastVoteIsFavorite();

		//finish a search that was still held when the fragment was left
		if(_nameButtonHeld){
			onSearchNameClicked((BaseActivity)getActivity());
		}

		// Cleared only after the held-press check above, so a search left pending when the
		// fragment paused is still committed here.
		_paused = false;

		// The landing screen opens once for a logged-out user. The flag is then cleared, so later
		// resumes skip it.
		if (!mAppSettings.isLoggedIn() && mAppSettings.getBool("need_to_show_landing")) {
			Intent i = new Intent(getActivity(), LandingScreenActivity.class);
			startActivity(i);
			mAppSettings.putBool("need_to_show_landing", false);
		}
		
		// Resets the flag that onNameButtonPressed sets to true when a press starts.
		mAppSettings.putBool("is_search_in_progress", false);
	}

	/**
	 * Re-reads the stored vote. The favorite box is checked only when DataSource reports the name
	 * as a favorite and the vote has user activity. Without user activity the box is hidden.
	 */
	private void checkLastVoteIsFavorite() {
		String lastVote = mAppSettings.getString("vote_name", null);
		if (lastVote == null) return;
		Vote vote = Vote.newInstance(lastVote);
		mSettings.aq().id(R.id.favorite_btn).checked(DataSource.isFavorite(vote.id) && vote.userActivity);
		mSettings.aq().id(R.id.favorite_btn).visibility(vote.userActivity ? View.VISIBLE : View.INVISIBLE);
	}
	
	@Override
	protected void onHomeClicked() {
		showTutorial();
	}
	
	private void showTutorial(){
		FragmentNavigator.Dialog.showGeniusTutorial(getChildFragmentManager());
	}

	@Override
	protected void initActionBar(ActionBar actionBar) {
		super.initActionBar(actionBar);

		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected boolean shouldDisableParticleBackground(){
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		mProfilePhoto = (CircleImageView) v.findViewById(R.id.profile_img);
		mProfileProgress = (ProgressView) v.findViewById(R.id.profile_progress);
		mProgressBar = (ProgressBar) v.findViewById(R.id.like_dislike_progress);
		mFoundName = (AutofitTextView) v.findViewById(R.id.found_name);
		showProfilePhoto();
		showHideVote();

		// The blink runs only in DEFAULT_MODE. If search_again is set outside that mode, the view
		// is left as the layout defines it.
		if(mAppSettings.getBool("search_again",false)){
			if(RalriMexApplication.DEFAULT_MODE){
				mSettings.aq().id(R.id.search_again).visible().animate(R.anim.blink);
			}
		} else {
			mSettings.aq().id(R.id.search_again).invisible().getView().clearAnimation();
		}

		int resId = (mAppSettings.getString("gender").equals("Male")) ? R.color.male : R.color.female;
		mProfileProgress.setColors(getResources().getColor(R.color.white_80), getResources().getColor(resId));

		int countQuestions = mAppSettings.getInt("count_questions");
		int countCompleteQuestions = mAppSettings.getInt("count_complete_questions");

		// Cached counts are applied only when a total exists, so the progress view never gets a
		// zero maximum before the task reports.
		if (countQuestions > 0){
			mProfileProgress.setMaxValue(countQuestions);
			mProfileProgress.setCurrentValue(countCompleteQuestions, false);
		}

		if (mUpdateProfileTask != null){
			mUpdateProfileTask.cancel(true);
		}

		// THREAD_POOL_EXECUTOR lets the task run in parallel instead of queuing behind other tasks
		// on the default serial executor.
		mUpdateProfileTask = new UpdateProfileProgressTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		_mainButton = (Button) v.findViewById(R.id.main_gender_circle);
		_mainButtonTouch = (Button) v.findViewById(R.id.fake_main_gender_circle);

		// Fast path: button geometry saved by an earlier layout lets the renderer be set up before
		// this view is measured. If GeniusButtomParams.newInstance returns null, the layout
		// listener below does the work instead.
		if(getActivity() != null && !_layoutComplete){
			GeniusButtomParams buttonParams = GeniusButtomParams.newInstance(mAppSettings.getString("genius_button_params", String.valueOf("")));

			if(buttonParams != null) {
				_particleBackgroundView = ((RootActivity)getActivity()).getBackgroundView();
				if(_particleBackgroundView != null) {
					// All three renderer calls run while holding the renderer's monitor, so other
					// code synchronizing on it sees them together.
					synchronized(_particleBackgroundView.getRenderer()) {
						_particleBackgroundView.setButtonStats(buttonParams.getButtonX(), buttonParams.getButtonY(), buttonParams.getButtonWidth(), (int)(buttonParams.getButtonWidth() * BUTTON_RING_RATIO));
						_particleBackgroundView.setMode(FinderViewMode.Genius);
						_particleBackgroundView.setHideShadowRing(false);
					}
					_layoutComplete = true;
				}
			}

		}


		// The listener stays registered and fires on every layout pass, but it acts only while
		// _layoutComplete is false. It also saves the measured geometry for the fast path above.
		v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				if(!_layoutComplete && getActivity() != null) {
					_particleBackgroundView = ((RootActivity)getActivity()).getBackgroundView();
					if(_particleBackgroundView == null) return;
					synchronized(_particleBackgroundView.getRenderer()) {
						mAppSettings.putString("genius_button_params", new GeniusButtomParams(	_mainButton.getX(), 
								_mainButton.getY(), 
								_mainButton.getWidth()).toString());
						_particleBackgroundView.setButtonStats(_mainButton.getX(), _mainButton.getY(), _mainButton.getWidth(), (int)(_mainButton.getWidth() * BUTTON_RING_RATIO));
						_particleBackgroundView.setMode(FinderViewMode.Genius);
						_particleBackgroundView.setHideShadowRing(false);
					}
					_layoutComplete = true;
				}
			}
		});

		// Reattached each time the view is created, because onSearchNameClicked removes it.
		_mainButtonTouch.setOnTouchListener(this);

		setupNameGeneratorUserInfo();

		return v;
	}

	@Override
	public void onPause() {
		super.onPause();

		if (mUpdateProfileTask != null){
			mUpdateProfileTask.cancel(true);
		}

		// While true, ACTION_UP in onTouch does not commit a search. A held press is finished
		// instead in onResume.
		_paused = true;
	}

	public static String getNameFinderCachePath(Context context){
		// The path is the app's files directory joined with "/NameGenerator.dat".
		return context.getFilesDir() + "/NameGenerator.dat";
	}

	private void showHideProfileNotification() {
		// The notification circle, index and title stay visible until profile_visited is stored as
		// true.
		boolean profileVisited = mAppSettings.getBool("profile_visited", false);
		int visibility = profileVisited ? View.INVISIBLE : View.VISIBLE;
		mSettings.aq().id(R.id.notification_circle).visibility(visibility);
		mSettings.aq().id(R.id.option_index).visibility(visibility);
		mSettings.aq().id(R.id.my_profile_title).visibility(visibility);
	}

	private void showHideVote() {
		String lastVote = mAppSettings.getString("vote_name", null);
		boolean favorite = false,
				userActivity = false;

		// With no stored vote, the like/dislike container is hidden and the name view shows the
		// search prompt.
		if (lastVote == null) {
			mSettings.aq().id(R.id.progress_like_dislike_container).invisible();
			mFoundName.setText(R.string.search);
		} else {
			Vote vote = Vote.newInstance(lastVote);
			mFoundName.setText(vote.name);
			mSettings.aq().id(R.id.found_name).visible();
			mSettings.aq().id(R.id.like_dislike_progress).progress(vote.value);

			// vote.value is treated as the dislike percentage, and the like percentage is its
			// complement. For example, a value of 30 shows 70% like and 30% dislike.
			int disLikeValue = vote.value;
			int likeValue = 100 - vote.value;

			mSettings.aq().id(R.id.like_btn).text(TextUtils.setLastSimbolSmall(String.format("%s%%", likeValue))).getView().setSelected(true);
			mSettings.aq().id(R.id.dislike_btn).text(TextUtils.setLastSimbolSmall(String.format("%s%%", disLikeValue))).getView().setSelected(true);

			mSettings.aq().id(R.id.progress_like_dislike_container).visible();
			mProgressBar.setProgress(disLikeValue);

			favorite = vote.favorite;
			userActivity = vote.userActivity;
		}

		// The favorite box is visible only when a vote is stored and that vote has user activity.
		mSettings.aq().id(R.id.favorite_btn).checked(favorite)
			.visibility((lastVote != null && userActivity) ? View.VISIBLE : View.INVISIBLE);

		// A static one-shot flag on NameVoteResultFragment. It is consumed here, so the slide-in
		// plays once.
		if (NameVoteResultFragment.animateAddFavorites && userActivity) {
			mSettings.aq().id(R.id.favorite_btn).animate(R.anim.slide_from_right);
			NameVoteResultFragment.animateAddFavorites = false;
		}
	}

	protected void showProfilePhoto(){
		File file = Settings.profilePhoto(getActivity(),"profile.jpg");
		// If the file is absent, the layout's default image stays.
		if (file.exists()){
			mProfilePhoto.setImageURI(Uri.fromFile(file));
		}
	}

	@Override
	public void onClick(View view) {
		// Guards against clicks that arrive after the fragment is detached, since every handler
		// below casts the activity.
		if(getActivity() == null) return;
		switch (view.getId()) {
		case R.id.profile_btn:
			onProfileClicked((BaseActivity)getActivity());
			break;
		case R.id.gender_btn:
			onGenderClicked((RootActivity)getActivity());
			break;
		case R.id.favorite_btn:
			onFavoriteClicked((RootActivity)getActivity());
			break;
		}
	}

	private void onSearchNameClicked(BaseActivity activity) {
		LogUtil.d(GeniusFragment.class, "Search clicked...");

		// Stops the spin, sets search_again so the next view creation shows the blinking prompt,
		// and removes the touch listener so no second search fires until onCreateView reattaches
		// it.
		if((_particleBackgroundView != null) && (_particleBackgroundView.getRenderer() != null))
			_particleBackgroundView.setSpinMode(false);

		mAppSettings.putBool("search_again", true);
		_nameButtonHeld = false;
		_mainButtonTouch.setOnTouchListener(null); //disable touch
		if (!mAppSettings.getBool("update_profile_spins", false)){
			++sSpinsCounter;
		}
		FragmentNavigator.showSearchNameForVote(activity, true);
	}

	private void onFavoriteClicked(RootActivity activity) {
		String lastVote = mAppSettings.getString("vote_name", null);
		if(lastVote != null){
			Vote vote = Vote.newInstance(lastVote);
			// The checkbox has already toggled when the click arrives, so its state is read as the
			// new favorite value.
			vote.favorite = mSettings.aq().id(R.id.favorite_btn).getCheckBox().isChecked();
			if (vote.favorite){
				FileUtils.play(activity.getApplicationContext(), FileUtils.Sounds.EFFECT);

				// The confirmation dialog appears only the first time a favorite is added, guarded
				// by add_favorite_dialog.
				if (!mAppSettings.getBool("add_favorite_dialog", false)){
					DialogHelper.showOkDialog(activity, R.string.alert, R.string.added_to_favorite_names, vote.name);
					activity.mAppSettings.putBool("add_favorite_dialog", true);
				}
			}

			// The rate counter goes up on every favorite click, whether the name is added or
			// removed.
			PromoteHelper.incrementCounter(mAppSettings, "rate_add_favorite");
			PromoteHelper.showRateUs(activity);

			// The stored gender string "M" is mapped to the boolean DataSource expects. The
			// updated vote is then written back to vote_name so showHideVote and
			// checkLastVoteIsFavorite read the new state.
			DataSource.favorite(activity.getApplicationContext(), vote.name, vote.gender.equals("M"), vote.favorite);
			mAppSettings.putString("vote_name", vote.toString());
			LogUtil.d(GeniusFragment.class, "Vote str: " + vote.toString());
		}
		LogUtil.d(GeniusFragment.class, "Favorite clicked...");
	}

	private void onGenderClicked(RootActivity activity) {
		LogUtil.d(GeniusFragment.class, "Gender clicked...");
		activity.onGenderChangeClicked(getFragmentTag());
		AnalyticsHelper.send(getRootActivity(), AnalyticsEvent.TOGGLE_GENDER_GENIUS);
		// The gender is read after onGenderChangeClicked, so the theme matches whatever value is
		// stored by then.
		int themeId = mAppSettings.getString("gender", "Male").equals("Male")?R.style.MaleTheme:R.style.FemaleTheme;
		mSettings.applyTheme(themeId, activity);
	}

	private void onProfileClicked(BaseActivity activity) {
		LogUtil.d(GeniusFragment.class, "Profile clicked...");
		((RootActivity)activity).hideNavigationPanel(true);
		FragmentNavigator.showProfile(activity, false);
	}

	/**
	 * The result entry holds the completed question count as its key and the total as its value.
	 * onPostExecute applies both to the progress view and caches them in settings for the next
	 * onCreateView.
	 */
	private class UpdateProfileProgressTask extends AsyncTask<Void, Void, Map.Entry<Integer, Integer>>{
		private Context mContext; 
		@Override
		protected void onPreExecute(){
			// Captures the context on the UI thread before background work begins.
			mContext = getActivity();
		}
		@Override
		protected Map.Entry<Integer, Integer> doInBackground(Void... args){
			Map.Entry<Integer, Integer> progressPair;
			// If the text database flag is set or there is no context, the task cancels itself and
			// returns a placeholder of 1 and 1. Because the task is cancelled, AsyncTask skips
			// onPostExecute, so the placeholder is never displayed.
			if(!DatabaseHelper.sIsOpenTextDatabase && mContext != null){
				progressPair = ProfileUtils.calcProfileProgress(mContext);
			} else {
				cancel(true);
				progressPair = new AbstractMap.SimpleEntry<Integer, Integer>(1,1);
			}
			return progressPair; 
		}
		protected void onPostExecute(Map.Entry<Integer, Integer> progressPair) {
			mProfileProgress.setMaxValue(progressPair.getValue());
			mProfileProgress.setCurrentValue(progressPair.getKey(), false);

			mAppSettings.putInt("count_questions", progressPair.getValue());
			mAppSettings.putInt("count_complete_questions", progressPair.getKey());


		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// ACTION_DOWN starts a press only when none is held. ACTION_UP commits only when one is
		// held and the fragment is not paused. ACTION_MOVE steers the particles.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if(!_nameButtonHeld) onNameButtonPressed();
			break;
		case MotionEvent.ACTION_UP:
			if(_nameButtonHeld){
				if(!_paused) onSearchNameClicked((BaseActivity)getActivity()); //only search if on current activity
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves the particle gravity centre to the finger's raw screen coordinates while the
			// press lasts.
			if((_particleBackgroundView != null) && (_nameButtonHeld)) _particleBackgroundView.setGravityCentre(new Vector2(event.getRawX(), event.getRawY())); //update gravity centre if still pressing name
			break;
		}
		
		// Returning false leaves the event to the button's own touch handling.
		return false;
	}

	private void onNameButtonPressed() {
		//set animation mode & start spinning
		if((_particleBackgroundView != null)) {
			_particleBackgroundView.setSpinMode(true);
			_particleBackgroundView.setHideShadowRing(true);
		}

		RootActivity rootActivity = (RootActivity) getActivity();
		rootActivity.hideNavigationPanel(true);
		rootActivity.hideActionBar();
		mSettings.aq().id(R.id.notification_circle).invisible();
		mSettings.aq().id(R.id.progress_like_dislike_container).invisible();
		mSettings.aq().id(R.id.found_name).invisible();
		mSettings.aq().id(R.id.favorite_btn).invisible();
		mSettings.aq().id(R.id.profile_btn).invisible();
		mSettings.aq().id(R.id.gender_btn).invisible();
		mSettings.aq().id(R.id.search_again).invisible().getView().clearAnimation();
		
		_lastNamePressedTimeStamp = Utils.getTime();
		
		mAppSettings.putBool("is_search_in_progress", true);
		
		//log button pressed
		AnalyticsHelper.send(getRootActivity(), AnalyticsEvent.SPIN_PRESS);
		
		_nameButtonHeld = true;
	}
} // Finish GeniusFragment
