/*
 * Base for a name-suggestion screen: onCreateView picks a name from the NameGenerator, using the
 * time since the last name press, and keeps it as the current node. When the particle background
 * reports it is ready, onReadyForName looks that name up in the database and passes the group to
 * the subclass through processFoundBabyName. The like, dislike and favorite handlers update mVote,
 * send the action through ParseHelper, record a 0 or 1 vote on the node, and then call the
 * subclass's onVoteClicked. Further helpers build a confidence message from the generator's scores
 * and a country-specific popularity rank line. onCreateView must run before the ready callback;
 * until then the node is null and the callback does nothing.
 */
package com.ralrimex.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrimex.BaseActivity;
import com.ralrimex.GLRendering.ParticleBackgroundRenderer;
import com.ralrimex.GLRendering.ParticleBackgroundView;
import com.ralrimex.NameFinderAI.NameGenerator;
import com.ralrimex.NameFinderAI.NameNode;
import com.ralrimex.R;
import com.ralrimex.RootActivity;
import com.ralrimex.components.BabyNameGroup;
import com.ralrimex.components.BabySpelling;
import com.ralrimex.components.Vote;
import com.ralrimex.db.DataSource;
import com.ralrimex.db.DataSourceDao;
import com.ralrimex.utils.FileUtils;
import com.ralrimex.utils.Gender;
import com.ralrimex.utils.LogUtil;
import com.ralrimex.utils.ParseHelper;
import com.ralrimex.utils.TextUtils;
import com.ralrimex.utils.Utils;

import icepick.State;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public abstract class AbstractGeniusAIFragment extends AnimatedBackgroundFragment
		implements
			View.OnClickListener,
			ParticleBackgroundRenderer.ReadyForNameCallback {

	/**
	 * The current vote, kept across recreation by the generated Icepick injector; every vote
	 * handler skips its vote updates when it is null.
	 */
	@State Vote mVote;
	/**
	 * The name picked in onCreateView, or replaced in onReadyForName; null before then, and the
	 * methods that read it return early or skip their node update.
	 */
	private NameNode _nameNode;
	private ParticleBackgroundView _particleBackgroundView;
	private View _mainButton;
	private boolean _layoutComplete;
	private AutofitTextView mFoundName;

	private List<List<String>> _confidenceStrings;

	/**
	 * Hook called last by onLikeClicked and onDislikeClicked, and so also after a favorite click,
	 * once the vote state has been updated.
	 */
	abstract protected void onVoteClicked(BaseActivity activity);

	abstract protected void onCompleteProgress();

	/**
	 * Returns at once when no name has been picked yet; otherwise it stops further ready signals
	 * and resolves the picked name against the database.
	 */
	@Override
	public void onReadyForName() {

		if (_nameNode == null) {
			return;
		}
		// Unregisters this fragment as the ready-for-name callback, so later ready signals no
		// longer reach this method.
		_particleBackgroundView.setReadyForNameCallback(null, null);
		Context ctx = getActivity().getApplicationContext();
		// Any gender setting other than exactly "Male" is treated as female when a replacement
		// name is picked below.
		String gender = mAppSettings.getString("gender");

		// Locate the baby name that matches our name node;
		// if we can't find it the name generator will pick another name
		while (true) {
			BabyNameGroup babyNameGroup = DataSourceDao.nameByStringAndGender(
					ctx, _nameNode.getName(), gender);
			Utils.Assert(babyNameGroup != null, "Cannot find name in database "
					+ _nameNode.getName() + " " + gender);
			// On a hit, the group goes to the subclass and the loop ends; on a miss, a new name is
			// picked with a hold time of 0 and the lookup repeats, so the loop only ends once some
			// picked name exists for this gender.
			if (babyNameGroup != null) {
				if (babyNameGroup != null) {
					processFoundBabyName(babyNameGroup);
				}
				break;
			} else {
				NameGenerator generator = NameGenerator.getInstance();
				_nameNode = generator.pickName(
						gender.equals("Male") ? Gender.MALE : Gender.FEMALE,
						0.0f);
			}
		}
	}

	/**
	 * Receives the database group for the picked name; onReadyForName calls it once per ready
	 * signal.
	 */
	public abstract void processFoundBabyName(BabyNameGroup name);

	public AbstractGeniusAIFragment() {
		super();

		_confidenceStrings = new ArrayList<List<String>>();
	}

	public void setupNameGenerator() {

	}

	/**
	 * Inflates the view through the base class and then picks the name that onReadyForName will
	 * later look up.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = super.onCreateView(inflater, container, savedInstanceState);

		NameGenerator nameGenerator = NameGenerator.getInstance();

		String gender = mAppSettings.getString("gender");
		Gender nameGenderPick = gender.equals("Male") ? Gender.MALE
				: Gender.FEMALE;

		// chose the name
		float timeHeld = (float) (Utils.getTime() - GeniusFragment
				.getLastNamePressedTimeStamp());

		// The hold time is the current time minus GeniusFragment's last name-press timestamp; for
		// example, a press stamped 100.0 with a current time of 102.5 gives 2.5.
		_nameNode = nameGenerator.pickName(nameGenderPick, timeHeld);

		return v;
	}

	/**
	 * Hides the navigation panel and the action bar if navigation is showing; this assumes the
	 * host activity is a RootActivity.
	 */
	@Override
	public void onResume() {

		super.onResume();
		if (getActivity() != null) {
			RootActivity act = (RootActivity) getActivity();
			if (act.isNavigationVisible()) {
				act.hideNavigationPanel(false);
				act.hideActionBar();
			}
		}
	}

	/**
	 * Picks a random message from a string array and returns an empty string when no name is
	 * picked. When the generator's max score is below 0.7, only that max score decides the array:
	 * below 0.01, below 0.1, or otherwise medium. Otherwise the node's own score decides: a max of
	 * 0.9 with a score of 0.85 gives high, a score of 0.995 gives very high, and a score of
	 * exactly 0.5 or 0.2 falls through to medium-low.
	 */
	protected String getAIConfidenceString() {
		// Generate a message
		String rv = "";

		if (_nameNode == null) {
			return rv;
		}

		float score = _nameNode.getScore();

		NameGenerator generator = NameGenerator.getInstance();
		float maxScore = generator.getMaxScore();

		if (maxScore < .7) {
			if (maxScore < 0.01) {
				rv = TextUtils.randomWord(getActivity(),
						R.array.confidence_message_very_low_max_score);
			} else if (maxScore < .1) {
				rv = TextUtils.randomWord(getActivity(),
						R.array.confidence_message_low_max_score);
			} else {
				rv = TextUtils.randomWord(getActivity(),
						R.array.confidence_message_medium_max_score);
			}
		} else {

			if (score < 0.2) {
				rv = TextUtils.randomWord(getActivity(),
						R.array.confidence_message_low_score);
			} else if (score > 0.99) {
				rv = TextUtils.randomWord(getActivity(),
						R.array.confidence_message_very_high_score);
			} else if (score > 0.8) {
				rv = TextUtils.randomWord(getActivity(),
						R.array.confidence_message_high_score);
			} else if (score > .5f) {
				rv = TextUtils.randomWord(getActivity(),
						R.array.confidence_message_medium_high_score);
			} else {
				rv = TextUtils.randomWord(getActivity(),
						R.array.confidence_message_medium_low_score);
			}
		}
		return rv;
	}

	/**
	 * Hides the favorite button even when there is no vote, clears both the activity and favorite
	 * flags, and records a 0 vote on the node stamped with the current epoch milliseconds.
	 */
	protected void onDislikeClicked(BaseActivity activity) {
		mSettings.aq().id(R.id.favorite_btn).invisible();
		if (mVote != null) {
			mVote.userActivity = false;
			mVote.favorite = false;
			ParseHelper.saveVoteAction(mVote.id, mVote.userActivity, activity);
			if (_nameNode != null) {
				_nameNode.setVote(0f, (new Date()).getTime());
			}
		}
		LogUtil.d(AbstractGeniusAIFragment.class, "Dislike clicked...");
		onVoteClicked(activity);
	}

	/**
	 * Marks the vote as positive and records a 1 vote on the node; it leaves the favorite flag
	 * unchanged.
	 */
	protected void onLikeClicked(BaseActivity activity) {
		if (mVote != null) {
			mVote.userActivity = true;
			ParseHelper.saveVoteAction(mVote.id, mVote.userActivity, activity);
			if (_nameNode != null) {
				_nameNode.setVote(1f, (new Date()).getTime());
			}
		}
		LogUtil.d(AbstractGeniusAIFragment.class, "like clicked...");
		onVoteClicked(activity);
	}

	/**
	 * A vote that is already a favorite makes this a no-op, so it does not like the name again.
	 * Otherwise it stores the favorite, with "M" meaning male, plays a sound, and then runs the
	 * like path. With no vote at all it goes straight to onLikeClicked.
	 */
	protected void onFavoriteClicked(RootActivity activity) {
		if (mVote != null) {
			if (mVote.favorite == true) {
				return;
			}
			mVote.favorite = true;
			DataSource.favorite(activity.getApplicationContext(), mVote.name,
					mVote.gender.equals("M") ? true : false, mVote.favorite);
			Context ctx = activity.getApplicationContext();
			FileUtils.play(ctx, FileUtils.Sounds.EFFECT);
		}
		onLikeClicked(activity);
	}

	/**
	 * Maps the country setting to an ISO code and formats the matching rank field, truncated to
	 * int. GB and IE both show the UK rank with a "UK" prefix, and AR, BR, CO, PT, MX and CR share
	 * the hispanic rank. A code not listed here, or a rank of 0 or below, gives an empty string.
	 * Example: US with usRank 12.0 gives "US", the rank label, ": 12".
	 */
	public String getNameRank(String babyName, String gender) {
		BabySpelling list = DataSource.findBabySpelling(babyName, gender);
		String countryRankingText = "";
		String country = mAppSettings.getString("country");
		String iso = TextUtils.getISOByCountry(country);
		if (iso.equals("GB") || iso.equals("IE")) {
			if (list.ukRank > 0)
				countryRankingText = "UK " + getString(R.string.rank) + ": "
						+ (int) list.ukRank;
		} else if (iso.equals("US")) {
			if (list.usRank > 0)
				countryRankingText = iso + " " + getString(R.string.rank)
						+ ": " + (int) list.usRank;
		} else if (iso.equals("CA")) {
			if (list.canadaRank > 0)
				countryRankingText = iso + " " + getString(R.string.rank)
						+ ": " + (int) list.canadaRank;
		} else if (iso.equals("AU")) {
			if (list.australiaRank > 0)
				countryRankingText = iso + " " + getString(R.string.rank)
						+ ": " + (int) list.australiaRank;
		} else if (iso.equals("FR")) {
			if (list.franceRank > 0)
				countryRankingText = iso + " " + getString(R.string.rank)
						+ ": " + (int) list.franceRank;
		} else if (iso.equals("AR") || iso.equals("BR") || iso.equals("CO")
				|| iso.equals("PT") || iso.equals("MX") || iso.equals("CR")) {
			if (list.hispanicRank > 0)
				countryRankingText = iso + " " + getString(R.string.rank)
						+ ": " + (int) list.hispanicRank;
		} else if (iso.equals("DE")) {
			if (list.germanRank > 0)
				countryRankingText = iso + " " + getString(R.string.rank)
						+ ": " + (int) list.germanRank;
		} else if (iso.equals("SE")) {
			if (list.swedishRank > 0)
				countryRankingText = iso + " " + getString(R.string.rank)
						+ ": " + (int) list.swedishRank;
		} else if (iso.equals("ES")) {
			if (list.spanishRank > 0)
				countryRankingText = iso + " " + getString(R.string.rank)
						+ ": " + (int) list.spanishRank;
		} else if (iso.equals("IT")) {
			if (list.italianRank > 0)
				countryRankingText = iso + " " + getString(R.string.rank)
						+ ": " + (int) list.italianRank;
		} else if (iso.equals("TR")) {
			if (list.turkishRank > 0)
				countryRankingText = iso + " " + getString(R.string.rank)
						+ ": " + (int) list.turkishRank;
		} else if (iso.equals("RU")) {
			if (list.russianRank > 0)
				countryRankingText = iso + " " + getString(R.string.rank)
						+ ": " + (int) list.russianRank;
		} else if (iso.equals("NL")) {
			if (list.dutchRank > 0)
				countryRankingText = iso + " " + getString(R.string.rank)
						+ ": " + (int) list.dutchRank;
		}
		return countryRankingText;
	}
}
