/*
 * Lets the user derive a due date from either the last period date or the conception date, keeping
 * all three dates consistent. onCreateView seeds the dates from the temporary due date in
 * mAppSettings, or from today when that date is zero. Each picker callback recomputes the other
 * two dates from the one just chosen. The save menu item stores mDueDate as the real due date.
 * Leaving by save or Home resets the temporary date to Date(0) and pops the back stack.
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

public class DueDateCalculateFragment extends BaseFragment implements View.OnClickListener {

	public final static String TAG = "due_date_calculate_fragment";
	/**
	 * 24192000000 / 20 is 1209600000 ms, which is 14 days. It is the gap kept between last period
	 * and conception, and DueDateFragment also uses it as its lower bound.
	 */
	public final static long TWO_WEEKS = 24192000000L / 20;

	/**
	 * A null mDueDate is how onCreateView tells a fresh screen from one whose state was restored.
	 */
	@State Date mDueDate;
	@State Date mLastPeriodDate;
	@State Date mConceptionDate;

	private TextView mLastPeriod;
	private TextView mConception;

	private BaseActivity mActivity;

	{
		mAnalyticsScreen = AnalyticsEvent.CALCULATE_DUE_SCREEN;
		mTitleId = R.string.due_calculate_title;
		// This runs on every construction, so creating this fragment marks more_btn as pressed in
		// RootActivity's static field.
		RootActivity.mPressedMenuId = R.id.more_btn;
	}

	@Override
	protected void init() {
		mSettings.layoutId = R.layout.f_due_date_calculate;
		mSettings.hasOptionMenu = true;
		// Taps on either layout arrive in onClick, which opens the matching date picker.
		mSettings.setClickIdsFor(
			this,
			R.id.last_period_layout,
			R.id.conception_layout
		);
		mSettings.addTypefaceFor(
			"fonts/HelveticaNeueCyr-Light.otf",
			R.id.conception_chooser,
			R.id.give_last_tv,
			R.id.give_conception_tv,
			R.id.last_period_tv,
			R.id.conception_tv,
			R.id.last_period_chooser,
			R.id.conception_tv
		);
	}

	public static DueDateCalculateFragment newInstance() {
		final DueDateCalculateFragment fragment = new DueDateCalculateFragment();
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
	public void onResume() {
		super.onResume();
		hideNavigationBar(mActivity);
	}

	@Override
	protected void onHomeClicked() {
		// Date(0) is the marker that loadCurrentDate reads as "no temporary due date".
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
		// Saves mDueDate as the latest picker callback left it, then leaves through the Home path,
		// which also clears the temporary date.
		mAppSettings.saveDueDate(mDueDate);
		onHomeClicked();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = super.onCreateView(inflater, container, savedInstanceState);
		mActivity = (BaseActivity) getActivity();
		mLastPeriod = (TextView) view.findViewById(R.id.last_period_chooser);
		mConception = (TextView) view.findViewById(R.id.conception_chooser);
		// The two derived dates get fresh Date objects here because loadCurrentDate only calls
		// setTime on them. Restored state already holds all three dates, so only the labels need
		// text.
		if (mDueDate == null) {
			mLastPeriodDate = Calendar.getInstance().getTime();
			mConceptionDate = Calendar.getInstance().getTime();
			loadCurrentDate();
		} else {
			mLastPeriod.setText(TextUtils.getFormatedDueDate(mLastPeriodDate));
			mConception.setText(TextUtils.getFormatedDueDate(mConceptionDate));
		}
		return view;
	}

	private void loadCurrentDate() {
		mDueDate = mAppSettings.getTmpDueDate();
		// A zero time means no temporary date was handed over, so today becomes the due date.
		if (mDueDate.getTime() == 0) {
			mDueDate.setTime(Calendar.getInstance().getTimeInMillis());
		}
		// PREGNANCY_PERIOD_40 is 280 days and PREGNANCY_PERIOD_38 is 266 days. For a due date D,
		// last period is D − 280 days and conception is D − 266 days, which is 14 days after the
		// last period.
		mLastPeriodDate.setTime(mDueDate.getTime() - DueDateFragment.PREGNANCY_PERIOD_40);
		mConceptionDate.setTime(mDueDate.getTime() - DueDateFragment.PREGNANCY_PERIOD_38);
		mLastPeriod.setText(TextUtils.getFormatedDueDate(mLastPeriodDate));
		mConception.setText(TextUtils.getFormatedDueDate(mConceptionDate));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.last_period_layout:
			onSetLastPeriodClicked();
			break;
		case R.id.conception_layout:
			onSetConceptionClicked();
			break;
		}
	}

	private void onSetLastPeriodClicked() {
		final Calendar c = Calendar.getInstance();
		// The picker opens on the currently shown last period date.
		c.setTime(mLastPeriodDate);
		FragmentNavigator.Dialog.showDueDatePicker(this, c, new DateSetListener() {
			@Override
			public void onDateSet(Date date) {
				final Calendar c = Calendar.getInstance();
				// A future date is clamped to now
				mLastPeriodDate = date.getTime() > c.getTimeInMillis() ? c.getTime() : date;
				// Due date is last period + 280 days and conception is last period + 14 days. Both
				// are changed in place with setTime, while mLastPeriodDate may be replaced by the
				// picked or clamped Date.
				mDueDate.setTime(mLastPeriodDate.getTime() + DueDateFragment.PREGNANCY_PERIOD_40);
				mConceptionDate.setTime(mLastPeriodDate.getTime() + TWO_WEEKS);
				mLastPeriod.setText(TextUtils.getFormatedDueDate(mLastPeriodDate));
				mConception.setText(TextUtils.getFormatedDueDate(mConceptionDate));
			}
		});
	}

	private void onSetConceptionClicked() {
		final Calendar c = Calendar.getInstance();
		c.setTime(mConceptionDate);
		FragmentNavigator.Dialog.showDueDatePicker(this, c, new DateSetListener() {
			@Override
			public void onDateSet(Date date) {
				final Calendar c = Calendar.getInstance();
				// Same clamp as the last period picker: a date after now becomes now.
				mConceptionDate = date.getTime() > c.getTimeInMillis() 
					? c.getTime() 
					: date;
				// Due date is conception + 266 days and last period is conception − 14 days, the
				// same relation that loadCurrentDate sets up.
				mDueDate.setTime(mConceptionDate.getTime() + DueDateFragment.PREGNANCY_PERIOD_38);
				mLastPeriodDate.setTime(mConceptionDate.getTime() - TWO_WEEKS);
				mLastPeriod.setText(TextUtils.getFormatedDueDate(mLastPeriodDate));
				mConception.setText(TextUtils.getFormatedDueDate(mConceptionDate));
			}
		});
	}

}
