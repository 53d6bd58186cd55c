/*
 * Date picker dialog that edits a caller-supplied `Calendar` and reports the result as a `Date` to
 * a `DateSetListener`. Callers use `newInstance`, which stores both references. If the fragment is
 * recreated through the public constructor, the calendar comes back from the saved-state bundle
 * (or defaults to now), but the listener stays null, so a date set then only updates the calendar.
 */
package com.ralrimex.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.ralrimex.listeners.DateSetListener;

import java.util.Calendar;

public class DueDateDialog extends DialogFragment
											implements DatePickerDialog.OnDateSetListener {
	public final static String TAG = "due_date_dialog_fragment";
	/**
	 * Holds the caller's `Calendar` by reference, so `onDateSet` mutates the caller's object
	 * directly.
	 */
	private Calendar mCalendar;
	private DateSetListener mListener;
	private static final String KEY_CALENDAR = "due_date_calendar";

	/**
	 * The framework recreates fragments through this public no-argument constructor, which leaves
	 * the calendar and listener null until `onCreateDialog` restores the calendar.
	 */
	public DueDateDialog() {
		super();
	}
	
    private DueDateDialog(Calendar calendar, DateSetListener listener) {
		super();
		mCalendar = calendar;
		mListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Restore order: keep an existing calendar, else take the one saved under `KEY_CALENDAR`,
		// else fall back to the current date and time.
		if (mCalendar == null) {
			if (savedInstanceState != null)
				mCalendar = (Calendar) savedInstanceState.getSerializable(KEY_CALENDAR);
			if (mCalendar == null)
				mCalendar = Calendar.getInstance();
		}
		// Use the given calendar's date as the default date in the picker
		int year = mCalendar.get(Calendar.YEAR);
		int month = mCalendar.get(Calendar.MONTH);
		int day = mCalendar.get(Calendar.DAY_OF_MONTH);

		// Create a new instance of DatePickerDialog and return it
		return new DatePickerDialog(getActivity(), this, year, month, day);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// `Calendar` is `Serializable`, so the whole object, time of day included, survives
		// recreation under `KEY_CALENDAR`.
		outState.putSerializable(KEY_CALENDAR, mCalendar);
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day){
		// Store the chosen date and notify the listener
		mCalendar.set(year, month, day);
		// With no listener, as after recreation, the new date is kept in `mCalendar` only.
		if (mListener != null)
			mListener.onDateSet(mCalendar.getTime());
	}
	
	/**
	 * The only path that supplies a listener; the same calendar object is later updated by the
	 * picker.
	 */
	public static DueDateDialog newInstance(Calendar calendar, DateSetListener listener){
		DueDateDialog datePickerFragment = new DueDateDialog(calendar, listener);
		return datePickerFragment;
	}
}
