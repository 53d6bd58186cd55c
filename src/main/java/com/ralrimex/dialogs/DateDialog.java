/*
 * Shows a themed date picker seeded from the shared calendar returned by
 * `TodayFragment.getCalendar()`. The chosen date is written back into that same calendar object,
 * and the fragment tagged "today_fragment" is then asked to reload its names. Before the dialog is
 * returned, reflection hides the year spinner and the header year text. If the reflection fails,
 * the dialog still appears unchanged.
 */
package com.ralrimex.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;

import com.ralrimex.BaseActivity;
import com.ralrimex.R;
import com.ralrimex.fragments.TodayFragment;
import com.ralrimex.utils.LogUtil;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;

public class DateDialog extends DialogFragment
											implements DatePickerDialog.OnDateSetListener {
	public final static String TAG = "date_dialog_fragment";
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Today screen's date as the default date in the picker
		final Calendar c = TodayFragment.getCalendar();
		// `Calendar.MONTH` is zero-based and `DatePickerDialog` takes the same zero-based month,
		// so the three values pass through unchanged (March is 2 in both).
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		// Create a new instance of DatePickerDialog themed by gender and return it
		BaseActivity activity = (BaseActivity)getActivity();
		int themeId;
		String gender = activity.mAppSettings.getString("gender");
		// Only the exact string "Male" selects the male theme; any other value, including "male"
		// or an empty string, gets the female theme.
		if (gender.equals("Male"))
			themeId = R.style.MaleDialog;
		else 
			themeId = R.style.FemaleDialog;
		   
		// Reflection changes are made before the dialog is returned, so it first appears without
		// year controls. Any failure inside `hideyearCalendar` is logged there, and the unmodified
		// dialog is still returned.
		return hideyearCalendar(new DateChangePickerDialog(getActivity(), themeId, this, year, month, day));

	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day){
		// Store the chosen date and refresh today's names
		Calendar c = TodayFragment.getCalendar();
		// `set(year, month, day)` changes only those three fields of the shared calendar in place,
		// so later callers of `getCalendar()` see the new date with the time of day kept.
		c.set(year, month, day);
		// The lookup uses the literal tag "today_fragment", not this dialog's `TAG`. The refresh
		// is given the picker's context rather than the activity.
		TodayFragment f = (TodayFragment) getActivity().getSupportFragmentManager().findFragmentByTag("today_fragment");
		f.initTodayNames(view.getContext());
	}
	
	public static DateDialog newInstance(){
		DateDialog dateDialog = new DateDialog();
		return dateDialog;
	}
	
	// Hides the year picker and the year header through reflection on the platform's private fields
	private Dialog hideyearCalendar(DatePickerDialog newDialog){
		try{
			// `getDeclaredFields` returns only fields declared on that exact class. The search
			// therefore looks one level up from the dialog's runtime class, where `mDatePicker` is
			// expected; if no field matches, only the calendar-view call below takes effect.
			Field[] datePickerDialogFields = newDialog.getClass().getSuperclass().getDeclaredFields();
			LogUtil.d(DateDialog.class, "Date picker fields:");
			for (Field datePickerDialogField : datePickerDialogFields) {
				LogUtil.d(DateDialog.class, datePickerDialogField.getName());
				if (datePickerDialogField.getName().equals("mDatePicker")) {
					datePickerDialogField.setAccessible(true);
					// Private fields must be made accessible before `get` can read the picker
					// instance out of this dialog.
					DatePicker datePicker = (DatePicker) datePickerDialogField.get(newDialog);
					// Fields are listed from the field's declared type, not from the picker's
					// runtime class. Year controls are therefore looked up on that declared class
					// itself.
					Field[] datePickerFields = datePickerDialogField.getType()
					        .getDeclaredFields();
					LogUtil.d(DateDialog.class,"Fields fields:" +  Arrays.toString(datePickerFields));
					for (Field datePickerField : datePickerFields) {
						// Either field name matches, covering picker implementations that hold the
						// year control directly as `mYearPicker` or as `mYearSpinner`.
						if ("mYearPicker".equals(datePickerField.getName()) |
								"mYearSpinner".equals(datePickerField.getName())) {
							datePickerField.setAccessible(true);
							Object yearPicjer = new Object();
							View yearObject = (View) datePickerField.get(datePicker);
							// `GONE` removes the view from layout as well as hiding it, so the
							// remaining spinners take up the space.
							yearObject.setVisibility(View.GONE);
						}
						
						// When the picker keeps its UI in a delegate object, that object's runtime
						// class is searched for the header view that shows the year.
						if ("mDelegate".equals(datePickerField.getName())) {
							datePickerField.setAccessible(true);
							Object yearPicjer = new Object();
							yearPicjer =  datePickerField.get(datePicker);
							Field[] delegateFields = yearPicjer.getClass().getDeclaredFields();
							for (Field delegateFiled:delegateFields){
								LogUtil.d(DateDialog.class, "Field: " + delegateFiled.getName());
								if ("mHeaderYearTextView".equals(delegateFiled.getName())){
									delegateFiled.setAccessible(true);
									Object yearObject = new Object();
									yearObject = (View) delegateFiled.get(yearPicjer);
									((View) yearObject).setVisibility(View.GONE);
								}
							}
						}
					
					}
				}
			}	
			// Also hides the calendar view beside the spinners. This runs only if no earlier step
			// threw.
			newDialog.getDatePicker().setCalendarViewShown(false);
		}catch( Exception e){
			// Catches any reflection error (missing field, access denial, failed cast). Visibility
			// changes made before the failure stay in place.
			Log.e(TAG , "EROOR"+ e);
		}
		return newDialog;
	}
}
