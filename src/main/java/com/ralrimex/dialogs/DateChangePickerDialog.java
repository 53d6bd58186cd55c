package com.ralrimex.dialogs;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * Extends DatePickerDialog directly: DateDialog looks up its picker among the superclass's fields.
 */
public class DateChangePickerDialog extends DatePickerDialog {

	public DateChangePickerDialog(Context context, int theme, OnDateSetListener listener,
			int year, int monthOfYear, int dayOfMonth) {
		super(context, theme, listener, year, monthOfYear, dayOfMonth);
	}
}
