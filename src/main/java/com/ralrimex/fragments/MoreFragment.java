/*
 * Shows the "More" menu as a RecyclerView of icon-and-title rows and sends each tapped row to its
 * handler. Rows come from parallel resource arrays in MenuAdapter, chosen by the stored gender and
 * by whether a "purchase_state" setting is absent (free mode). Free mode adds an upgrade row at
 * index 2, so onClick uses a second position table in which every row after account settings is
 * shifted by one. onResume moves the adapter to paid mode once a purchase state appears. The reset
 * handler, after the user confirms, deletes local files and stored data, resets settings and
 * restarts at IntroActivity.
 */
package com.ralrimex.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrimex.AnalyticsHelper;
import com.ralrimex.BaseActivity;
import com.ralrimex.IntroActivity;
import com.ralrimex.NameFinderAI.NameGenerator;
import com.ralrimex.R;
import com.ralrimex.RootActivity;
import com.ralrimex.components.AnalyticsEvent;
import com.ralrimex.components.Answer;
import com.ralrimex.components.Settings;
import com.ralrimex.db.DataSource;
import com.ralrimex.db.UserDataDao;
import com.ralrimex.utils.ActivityNavigator;
import com.ralrimex.utils.DialogHelper;
import com.ralrimex.utils.FragmentNavigator;
import com.ralrimex.utils.FragmentUtils;
import com.ralrimex.utils.LogUtil;
import com.ralrimex.utils.ShareHelper;
import com.ralrimex.utils.TextUtils;
import com.ralrimex.views.DividerItemDecoration;
import com.parse.ParseUser;

import java.io.File;
import java.util.ArrayList;

public class MoreFragment extends MenuFragment implements View.OnClickListener {
	public static final String TAG = "more_fragment";

	private RecyclerView mRecyclerView;
	private MenuAdapter mAdapter;

	public MoreFragment() {
		mAnalyticsScreen = AnalyticsEvent.MORE_SCREEN;
		mTitleId = R.string.more;
		// mPressedMenuId is static and shared through RootActivity; it is set here and again in
		// onResume so the More button is marked whenever this screen is built or returned to.
		RootActivity.mPressedMenuId = R.id.more_btn;
	}

	@Override
	protected void init() {
		mSettings.layoutId = R.layout.f_more;
		mSettings.hasOptionMenu = false;
		mSettings.needToFillNavigationBar = true;
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	public static MoreFragment newInstance() {
		MoreFragment fragment = new MoreFragment();
		return fragment;
	}

	/**
	 * Left empty; initActionBar turns off the up arrow for this screen.
	 */
	@Override
	protected void onHomeClicked() {
	}

	@Override
	public void onResume() {
		super.onResume();
		initActionBar(getRootActivity().getSupportActionBar());
		// Brings the navigation panel back when an earlier screen left it hidden.
		if (!getRootActivity().isNavigationVisible()) {
			getRootActivity().showNavigationPanel(false);
		}

		RootActivity.mPressedMenuId = R.id.more_btn;
		// One-way switch: once a purchase state is stored, the adapter drops the upgrade row and
		// redraws. Nothing here switches it back to free mode. It relies on onCreateView having
		// already created mAdapter.
		if (mAppSettings.getString("purchase_state", null) != null) {
			if (mAdapter.isFree()) {
				mAdapter.mIsFree = false;
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void initActionBar(ActionBar actionBar) {
		super.initActionBar(actionBar);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeAsUpIndicator(R.color.transparent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);

		mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
		// The adapter starts in free mode when no purchase state is stored. onClick repeats the
		// same test so that row positions and handlers stay in step.
		mRecyclerView.setAdapter(mAdapter = new MenuAdapter(mAppSettings.getString("purchase_state", null) == null));
		mRecyclerView.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(container.getContext());
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.addItemDecoration(new DividerItemDecoration(container.getContext(), 1));

		return rootView;
	}

	@Override
	public void onClick(View v) {
		// The position is the adapter index of the tapped row. The trailing blank row gets no
		// click listener, so the default branches handle only positions outside the menu.
		int position = mRecyclerView.getChildAdapterPosition(v);

		if (mAppSettings.getString("purchase_state", null) == null) {
			// Free-mode table, which follows TITLES_FREE. For example, tapping row 3 tells a
			// friend here, while in paid mode the same action sits at row 2.
			switch (position) {
				case 0:
					onSettingsClicked(v.getContext());
					break;
				case 1:
					onAccountSettingsClicked(v.getContext());
					break;
				case 2:
					onUpgradeToPremiumClicked(v.getContext());
					break;
				case 3:
					onTellFriendClicked(v.getContext());
					break;
				case 4:
					onAppsClicked(v.getContext());
					break;
				case 5:
					onRateUsClicked(v.getContext());
					break;
				case 6:
					onAboutUsClicked(v.getContext());
					break;
				case 7:
					onFaqClicked(v.getContext());
					break;
				case 8:
					onContactUsClicked((BaseActivity) getActivity());
					break;
				case 9:
					onResetClicked((BaseActivity) getActivity());
					break;
				default:
					break;
			}
		} else {
			// Paid-mode table, which follows TITLES: the same order as above with the upgrade
			// entry removed.
			switch (position) {
				case 0:
					onSettingsClicked(v.getContext());
					break;
				case 1:
					onAccountSettingsClicked(v.getContext());
					break;
				case 2:
					onTellFriendClicked(v.getContext());
					break;
				case 3:
					onAppsClicked(v.getContext());
					break;
				case 4:
					onRateUsClicked(v.getContext());
					break;
				case 5:
					onAboutUsClicked(v.getContext());
					break;
				case 6:
					onFaqClicked(v.getContext());
					break;
				case 7:
					onContactUsClicked((BaseActivity) getActivity());
					break;
				case 8:
					onResetClicked((BaseActivity) getActivity());
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Every menu row registers the fragment itself as its click listener, which is how taps reach
	 * onClick.
	 */
	private class MenuViewHolder extends RecyclerView.ViewHolder {
		ImageView icon;
		TextView title;

		public MenuViewHolder(View itemView) {
			super(itemView);
			itemView.setOnClickListener(MoreFragment.this);
			icon = (ImageView) itemView.findViewById(R.id.icon);
			title = (TextView) itemView.findViewById(R.id.title);
		}
	}

	/**
	 * Holder for the blank last row. It has no views to bind and no click listener.
	 */
	private class EmptyViewHolder extends RecyclerView.ViewHolder {

		public EmptyViewHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * Each icon array matches its title array index for index. The free arrays hold 10 entries,
	 * with the upgrade row inserted at index 2, and the paid arrays hold 9.
	 */
	private class MenuAdapter extends RecyclerView.Adapter {
		private final int[] ICONS_MALE = {
				R.drawable.ic_boy_wrench_more,
				R.drawable.ic_boy_lock_more,
				R.drawable.ic_boy_envelope_more,
				R.drawable.ic_boy_package_more,
				R.drawable.ic_boy_star_more,
				R.drawable.ic_boy_user_group,
				R.drawable.ic_boy_chat_bubbles_more,
				R.drawable.ic_mailbox_about_us_boy,
				R.drawable.icon_reset_app_account_settings_boy
		};
		private final int[] ICONS_FEMALE = {
				R.drawable.ic_girl_wrench_more,
				R.drawable.ic_girl_lock_more,
				R.drawable.ic_girl_envelope_more,
				R.drawable.ic_girl_package_more,
				R.drawable.ic_girl_star_more,
				R.drawable.ic_girl_user_group,
				R.drawable.ic_girl_chat_bubbles_more,
				R.drawable.ic_mailbox_about_us_girl,
				R.drawable.icon_reset_app_account_settings_girl
		};
		private final int[] TITLES = {
				R.string.settings,
				R.string.account_settings,
				R.string.tell_friend,
				R.string.other_apps_by_us,
				R.string.rate_us_here,
				R.string.about_us,
				R.string.faqs,
				R.string.contact_us,
				R.string.account_settings_reset
		};

		private final int[] ICONS_MALE_FREE = {
				R.drawable.ic_boy_wrench_more,
				R.drawable.ic_boy_lock_more,
				R.drawable.ic_more_lock_boy,
				R.drawable.ic_boy_envelope_more,
				R.drawable.ic_boy_package_more,
				R.drawable.ic_boy_star_more,
				R.drawable.ic_boy_user_group,
				R.drawable.ic_boy_chat_bubbles_more,
				R.drawable.ic_mailbox_about_us_boy,
				R.drawable.icon_reset_app_account_settings_boy
		};
		private final int[] ICONS_FEMALE_FREE = {
				R.drawable.ic_girl_wrench_more,
				R.drawable.ic_girl_lock_more,
				R.drawable.ic_more_lock_girl,
				R.drawable.ic_girl_envelope_more,
				R.drawable.ic_girl_package_more,
				R.drawable.ic_girl_star_more,
				R.drawable.ic_girl_user_group,
				R.drawable.ic_girl_chat_bubbles_more,
				R.drawable.ic_mailbox_about_us_girl,
				R.drawable.icon_reset_app_account_settings_girl
		};
		private final int[] TITLES_FREE = {
				R.string.settings,
				R.string.account_settings,
				R.string.upgrade_to_premium,
				R.string.tell_friend,
				R.string.other_apps_by_us,
				R.string.rate_us_here,
				R.string.about_us,
				R.string.faqs,
				R.string.contact_us,
				R.string.account_settings_reset
		};

		/**
		 * Chooses between the free and paid arrays and sets the item count. onResume writes it
		 * directly before it calls notifyDataSetChanged.
		 */
		private boolean mIsFree = true;

		public MenuAdapter(boolean isFree) {
			mIsFree = isFree;
		}

		public boolean isFree() {
			return mIsFree;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder holder;
			// View type 0 is a menu row and 1 is the trailing blank row, as decided by
			// getItemViewType.
			if (viewType == 0) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_item, null);
				// The custom font is applied once, when the row is created, so recycled rows keep
				// it without any work in onBindViewHolder.
				TextUtils.setTypeface(parent.getContext(), "fonts/HelveticaNeueCyr-Roman.otf", view.findViewById(R.id.title));
				holder = new MenuViewHolder(view);
			} else {
				holder = new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_name_item, null));
			}
			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// The last position is the blank row and is left unbound. The cast below holds because
			// getItemViewType returns 0 for every earlier position.
			if (position < getItemCount() - 1) {
				MenuViewHolder menuViewHolder = (MenuViewHolder) holder;

				int iconRes;
				// Any stored gender other than exactly "Male" gets the female icon set.
				if (mAppSettings.getString("gender").equals("Male")) {
					if (mIsFree) {
						iconRes = ICONS_MALE_FREE[position];
					} else {
						iconRes = ICONS_MALE[position];
					}
				} else {
					if (mIsFree) {
						iconRes = ICONS_FEMALE_FREE[position];
					} else {
						iconRes = ICONS_FEMALE[position];
					}
				}
				menuViewHolder.icon.setImageResource(iconRes);
				// Titles do not depend on gender, only on free or paid mode.
				menuViewHolder.title.setText(mIsFree ? TITLES_FREE[position] : TITLES[position]);
			}
		}

		@Override
		public int getItemViewType(int position) {
			// Example in free mode: the count is 11, so positions 0–9 return 0 and position 10
			// returns 1.
			return getItemCount() - 1 > position ? 0 : 1;
		}

		@Override
		public int getItemCount() {
			// one extra trailing empty item
			return (mIsFree ? ICONS_FEMALE_FREE.length : ICONS_MALE.length) + 1;
		}
	}

	private void onUpgradeToPremiumClicked(Context context) {
		LogUtil.d(MoreFragment.class, "Upgrade clicked...");
		ActivityNavigator.showPurchase((BaseActivity) getActivity());
	}

	private void onFaqClicked(Context context) {
		LogUtil.d(MoreFragment.class, "Faq clicked...");
		FragmentNavigator.showFAQ(getRootActivity());
	}

	private void onRateUsClicked(Context context) {
		LogUtil.d(MoreFragment.class, "Rate clicked...");
		FragmentNavigator.Dialog.showRateUsDialog((BaseActivity) getActivity(), false);
	}

	private void onAboutUsClicked(Context context) {
		LogUtil.d(MoreFragment.class, "About clicked...");
		FragmentNavigator.showAboutUs(getRootActivity());
	}

	private void onAppsClicked(Context context) {
		LogUtil.d(MoreFragment.class, "Apps clicked...");
		FragmentNavigator.showOtherApps((BaseActivity) getActivity());
	}

	private void onTellFriendClicked(Context context) {
		LogUtil.d(MoreFragment.class, "Tell clicked...");
		// Logs the tell-a-friend screen to analytics before opening the share chooser.
		AnalyticsHelper.sendScreen((BaseActivity) getActivity(), AnalyticsEvent.TELL_A_FRIEND_SCREEN);
		ShareHelper.share((BaseActivity) getActivity(), ShareHelper.getTellFriendShareContent(context));
	}

	private void onAccountSettingsClicked(Context context) {
		LogUtil.d(MoreFragment.class, "Account clicked...");
		FragmentNavigator.showAccountSettings((BaseActivity) getActivity());
	}

	private void onSettingsClicked(Context context) {
		LogUtil.d(MoreFragment.class, "Settings clicked...");
		// When no last name is stored, the first answer to question 2 is copied into app settings
		// before settings opens. If there are no answers, the value stays empty.
		String lastName = mAppSettings.getString("last_name", "");
		if (lastName.isEmpty()) {
			ArrayList<Answer> answers = UserDataDao.getAnswersForQuestion(mSettings.aq().getContext(), 2);
			if (answers.size() > 0) {
				mAppSettings.putString("last_name", answers.get(0).text);
			}
		}
		FragmentNavigator.showSettings((BaseActivity) getActivity(), (RootActivity) getActivity());
	}

	private void onContactUsClicked(BaseActivity activity) {
		ShareHelper.shareMail(activity, getShareContent(activity.getApplicationContext()));
	}

	/**
	 * Builds a ContentValues keyed by the standard Intent extra names: the recipient, a subject
	 * from resources, and a body that starts with three blank lines followed by device info.
	 */
	private ContentValues getShareContent(Context context) {
		ContentValues contentValues = new ContentValues();

		contentValues.put(Intent.EXTRA_EMAIL, "support@company.example");
		contentValues.put(Intent.EXTRA_SUBJECT, getString(R.string.contact_us_subject));
		contentValues.put(Intent.EXTRA_TEXT, "\n\n\n" + ShareHelper.getDeviceInfo(context));

		return contentValues;
	}

	/**
	 * Asks for confirmation first. The callback acts only when it receives "ok", so cancelling or
	 * a null choice leaves everything untouched.
	 */
	private void onResetClicked(final BaseActivity activity) {
		DialogHelper.showOkCancelDialog(activity,
				R.string.account_settings_reset_title,
				R.string.account_settings_reset_text,
				R.string.cancel,
				R.string.yes,
				new DialogHelper.Callback() {
					@Override
					public void onSelect(String which) {
						if (which != null && which.equals("ok")) {
							// do reset
							File file = Settings.profilePhoto(getActivity(), "profile.jpg");
							if (file.exists()) {
								file.delete();
							}
							file = new File(getActivity().getFilesDir(), "default_profile.jpg");
							if (file.exists()) {
								file.delete();
							}

							// The logout runs in the background, and the reset carries on without
							// waiting for it to finish.
							if(ParseUser.getCurrentUser() != null) {
								final ParseUser parseUser = ParseUser.getCurrentUser();
								parseUser.logOutInBackground();
							}

							// Drops the cached name-finder file, then resets the NameGenerator
							// singleton only if one has been created.
							file = new File(GeniusFragment.getNameFinderCachePath(getActivity()));
							if (file.exists()) {
								file.delete();
							}

							if (NameGenerator.hasInstance()) {
								NameGenerator.reset();
							}

							// Local user data is cleared before the logged-in flag and app
							// settings are reset.
							DataSource.clearFavorites(activity);
							UserDataDao.deleteAllPendingVotes(activity);
							UserDataDao.dropAll(activity);
							mAppSettings.setLoggedIn(false);
							mAppSettings.reset();
							// Updates the static navigation state so the root activity next starts
							// from the genius screen.
							if (activity instanceof RootActivity) {
								RootActivity.mPressedMenuId = R.id.genius_btn;
								RootActivity.sFragmentTag = "genius_fragment";
							}
							// Shows the account-creation, login, social and terms sections again
							// through the fragment's view helper.
							mSettings.aq().id(R.id.create_account_layout).visibility(View.VISIBLE);
							mSettings.aq().id(R.id.login_layout).visibility(View.VISIBLE);
							mSettings.aq().id(R.id.social_layout).visibility(View.VISIBLE);
							mSettings.aq().id(R.id.accept_terms_layout).visibility(View.VISIBLE);

							BrowseFragment.resetFragment();

							String[] fragmentTags = new String[] {
									"browse_gender_fragment",
									"browse_female_fragment",
									"browse_male_fragment"
							};

							BrowseGenderFragment browseGenderFragment;
							// Refreshes any browse gender fragments still held by the fragment
							// manager so their lists reflect the cleared favorites. Tags that are
							// not found are skipped.
							for (String tag : fragmentTags) {
								browseGenderFragment = (BrowseGenderFragment) getActivity().getSupportFragmentManager().findFragmentByTag(tag);
								if (browseGenderFragment != null) {
									browseGenderFragment.mAdapter.notifyDataSetChanged();
								}
							}

							// Show resulting message. Clear back stack and reopen app.
							DialogHelper.showOkDialog(activity,
									R.string.account_settings_reset_success_title,
									R.string.account_settings_reset_success_text,
									new DialogHelper.Callback() {
										@Override
										public void onSelect(String which) {
											// After the success dialog is dismissed, the back
											// stack is cleared and IntroActivity starts with
											// NEW_TASK and CLEAR_TOP. The current activity is then
											// finished so the app restarts from the intro.
											FragmentUtils.clearBackStack(activity);
											Intent intent = new Intent(activity, IntroActivity.class);
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);
											activity.finish();
										}
									});
						}
					}
				});
	}
}
