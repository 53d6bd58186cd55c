/*
 * Shows and edits the stored due date, and reports how far along the pregnancy is. mDueDate holds
 * the date on screen, and mCurrentDueDate remembers the stored value last seen. When the stored
 * value changes, for example after the calculate screen saves a date, loadCurrentDate in
 * onCreateView and onResume replaces the unsaved selection. A picked date goes through onDateSet
 * to setSelectedDate, which clamps it and fills the info panel. Save writes mDueDate to
 * mAppSettings, and Calculate hands mDueDate over as the temporary due date.
 */
package com.ralrimex.fragments;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrimex.BaseActivity;
import com.ralrimex.R;
import com.ralrimex.RootActivity;
import com.ralrimex.components.AnalyticsEvent;
import com.ralrimex.listeners.DateSetListener;
import com.ralrimex.utils.FragmentNavigator;
import com.ralrimex.utils.TextUtils;

import icepick.State;

import java.util.Calendar;
import java.util.Date;

public class DueDateFragment extends BaseFragment implements View.OnClickListener, DateSetListener {

	public final static String TAG = "due_date_fragment";
	/**
	 * PREGNANCY_PERIOD_40 is 24192000000 ms, or 280 days. The 42 and 38 values scale it by 21/20
	 * and 19/20, giving 294 and 266 days.
	 */
	public final static long PREGNANCY_PERIOD_42 = 24192000000L * 21 / 20;
	public final static long PREGNANCY_PERIOD_40 = 24192000000L;
	public final static long PREGNANCY_PERIOD_38 = 24192000000L * 19 / 20 ;

	@State Date mDueDate;
	/**
	 * This snapshot of the stored due date lets loadCurrentDate detect that the stored value
	 * changed while this screen was away.
	 */
	@State Date mCurrentDueDate;

	private TextView mSelectedDueDate;
	private View mDateInfoLayout;
	private TextView mDateInfoTitle;
	private TextView mDateInfoText;

	private BaseActivity mActivity;

	{
		mAnalyticsScreen = AnalyticsEvent.SETTINGS_DUE_DATE_SCREEN;
		mTitleId = R.string.settings_due_date;
		RootActivity.mPressedMenuId = R.id.more_btn;
	}

	@Override
	protected void init() {
		mSettings.layoutId = R.layout.f_due_date;
		mSettings.hasOptionMenu = true;
		mSettings.setClickIdsFor(
			this,
			R.id.due_date_set_layout,
			R.id.settings_due_date_calculate_layout
		);
		mSettings.addTypefaceFor(
			"fonts/HelveticaNeueCyr-Roman.otf",
			R.id.due_date_set_tv,
			R.id.settings_due_date_calculate_tv,
			R.id.due_date_info_text
		);
		mSettings.addTypefaceFor(
			"fonts/HelveticaNeueCyr-Light.otf",
			R.id.due_date_set_chooser
		);
		mSettings.addTypefaceFor(
			"fonts/HelveticaNeueCyr-Bold.otf",
			R.id.due_date_info_title
		);
	}

	public static DueDateFragment newInstance() {
		final DueDateFragment fragment = new DueDateFragment();
		return fragment;
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	protected void initActionBar(ActionBar actionBar) {
		super.initActionBar(actionBar);
		actionBar.setDefaultDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_settings, menu);
	}

	@Override
	protected void onHomeClicked() {
		mAppSettings.saveTmpDueDate(new Date(0));
		getFragmentManager().popBackStack();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean selected;
		switch (item.getItemId()) {
		case R.id.save_item:
			onSaveClicked();
			selected = true;
			break;
		default:
			selected = super.onOptionsItemSelected(item);
		}
		return selected;
	}

	private void onSaveClicked() {
		mAppSettings.saveDueDate(mDueDate);
		onHomeClicked();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = super.onCreateView(inflater, container, savedInstanceState);
		mActivity = (BaseActivity) getActivity();
		mDateInfoLayout = view.findViewById(R.id.due_date_info_layout);
		mSelectedDueDate = (TextView) view.findViewById(R.id.due_date_set_chooser);
		mDateInfoTitle = (TextView) view.findViewById(R.id.due_date_info_title);
		mDateInfoText = (TextView) view.findViewById(R.id.due_date_info_text);
		// The stored date is read only when no restored selection exists.
		if (mDueDate == null) {
			mDueDate = mAppSettings.getDueDate();
		}
		loadCurrentDate();
		return view;
	}

	private void loadCurrentDate() {
		if (mCurrentDueDate == null) {
			mCurrentDueDate = mAppSettings.getDueDate();
		}
		// When the stored date differs from the snapshot, both fields take the new stored value
		// and the unsaved selection is dropped.
		if (mCurrentDueDate.getTime() != mAppSettings.getDueDate().getTime()) {
			mCurrentDueDate = mAppSettings.getDueDate();
			mDueDate = mAppSettings.getDueDate();
		} else if (mDueDate == null) {
			mDueDate = mAppSettings.getDueDate();
		}
		// A zero time means no due date is set, and the info panel is left as laid out.
		if (mDueDate != null && mDueDate.getTime() != 0) {
			setSelectedDate(mDueDate);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		hideNavigationBar(mActivity);
		// This repeats onCreateView's load, so a date saved on the calculate screen shows up when
		// the user comes back here.
		loadCurrentDate();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.due_date_set_layout:
			onSetDueDateClicked();
			break;
		case R.id.settings_due_date_calculate_layout:
			onCalculateClicked();
			break;
		}
	}

	private void onCalculateClicked() {
		// A zero mDueDate makes the calculate screen start from today.
		mAppSettings.saveTmpDueDate(mDueDate);
		FragmentNavigator.showDueDateCalculate(mActivity);
	}

	private void onSetDueDateClicked() {
		final Calendar c = Calendar.getInstance();
		// With no date set, the picker opens on today.
		if (mDueDate.getTime() != 0) {
			c.setTime(mDueDate);
		}
		FragmentNavigator.Dialog.showDueDatePicker(this, c, this);
	}

	public void setSelectedDate(Date date) {
		final Calendar c = Calendar.getInstance();
		final long currentDate = c.getTimeInMillis();
		// The lower bound is now − 14 days.
		final long minTime = currentDate - DueDateCalculateFragment.TWO_WEEKS;
		final Date correct = new Date(minTime);
		// The due date is not allowed to be earlier than two weeks ago
		mDueDate = date.getTime() < correct.getTime() ? correct : date;
		// The pregnancy start is the due date − 294 days, and elapsed time is measured to now − 14
		// days. Example: due = now + 140 days gives start = now − 154 days, elapsed = 140 days,
		// and the text "You are 20 weeks pregnant".
		final long startPregnancy = mDueDate.getTime() - PREGNANCY_PERIOD_42;
		long pregnantTime = correct.getTime() - startPregnancy;
		// 24 * 3600 * 1000 is one day in ms.
		int days = (int) (pregnantTime / (24 * 3600 * 1000));
		// Round to the nearest whole day
		if (pregnantTime % (24 * 3600 * 1000) > (24 * 3600 * 1000 / 2)) 
			days++;
		// The elapsed count equals now + 280 days − due, so a due date more than 280 days ahead
		// would go negative and is held at 0.
		if (days < 0) days = 0;
		final String title = getString(R.string.due_date_info_title) + " " 
			+ TextUtils.getFormatedDueDate(mDueDate);
		// Example: 45 days gives 6 weeks and " and 3 days". 8 days gives "1 week and 1 day", with
		// the singular form chosen when a count is 1.
		final String weekText = days % 7 != 0 
			? " and " + (days % 7) + ((days % 7 == 1) ? " day" : " days") 
			: "";
		final String text = "You are " 
			+ ((days / 7 == 0) ? "" : (days / 7) + ((days / 7 == 1) ? " week" : " weeks")) 
			+ weekText + " pregnant";
		mDateInfoLayout.setVisibility(View.VISIBLE);
		mDateInfoTitle.setText(title);
		mDateInfoText.setText(text);
		mSettings.aq().id(R.id.due_date_set_tv).text(R.string.settings_due_date);
		// The chooser shows the clamped date, which may differ from the picked one.
		mSelectedDueDate.setText(TextUtils.getFormatedDueDate(mDueDate));
	}

	@Override
	public void onDateSet(Date date) {
		setSelectedDate(date);
	}

}
