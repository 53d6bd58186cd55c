package com.ralrimex.components.name_filters;

import android.content.Context;

import com.ralrimex.BaseActivity;
import com.ralrimex.components.BabyNameGroup;
import com.ralrimex.components.FilterInfo;
import com.ralrimex.components.Settings;

import java.util.ArrayList;

public class BaseNameFilter{

	/**
	 * Both are needed: the filter must be enabled and a value other than "Any" must be chosen.
	 */
	public boolean isEnabled() {
		return mEnable && !selectedValue.equals(DEFAULT);
	}

	public void setEquals(String equalStr)
	{
		mEqualStr = equalStr;
	}

	public int getSelectedResource() {
		return selectedResource;
	}

	protected int selectedResource;

	public boolean isText()
	{
		return true;
	}

	protected String selectedValue = DEFAULT;
	public static final String DEFAULT = "Any";

	public String getSelectedValue() {
		return selectedValue;
	}
	
	public int[] getImageResources() {
		return resources;
	}


	public String[] getValueResources() {
		return values;
	}
	
	/**
	 * null means this filter adds no clause to the database query.
	 */
	public String getDbSelection()
	{
		return null;
	}
	
	public boolean exists(BabyNameGroup babyNameGroup)
	{
		return false;
	}

	protected String mEqualStr;

	public boolean useAlphabet = true;

	public static boolean sUseLastName = false;

	protected String[] values;
	protected int[] resources;
	protected int position;

	protected boolean mEnable = false;

	public int getSelectedPosition()
	{
		return position;
	}

	/**
	 * Set the filter position and the matching value.
	 * @param pos
	 */
	public void setPosition(int pos) 
	{
		// pos must index values, and also resources when isText is false. Otherwise the array
		// access throws.
		position = pos;
		selectedValue = values[position];
		if(!isText())
			selectedResource = resources[position];
	}

	public boolean isButton()
	{
		return false;
	}

	/**
	 * Whether the filter can be
	 * enabled in the UI
	 */
	public boolean canEnable(Context context)
	{
		return true;
	}

	/**
	 * Toggle between the first two positions of the filter
	 */
	public int toggle(Settings settings)
	{
		// Any position other than 0 goes to 0, e.g. 3 becomes 0. At least two values are needed.
		position = position == 0?1:0;
		setPosition(position);
		return position;
	}

	/**
	 * Called to display a notification related to {@link BaseNameFilter}
	 * @param activity
	 */
	public void showNotification(BaseActivity activity) {
	}
	
	public void syncDependency(ArrayList<FilterInfo> activeFilters)
	{
		
	}

	/**
	 * Resets state held by the filter.
	 */
	public void reset() {
	}

}
