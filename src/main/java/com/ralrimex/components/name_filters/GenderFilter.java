package com.ralrimex.components.name_filters;

import com.ralrimex.R;
import com.ralrimex.components.BabyNameGroup;
import com.ralrimex.utils.LogUtil;
import com.ralrimex.utils.TextUtils;

/**
 * Two-option Male/Female button filter that is enabled from construction and starts at "Male". It
 * builds a gender clause for the database query and compares gender codes in memory.
 */
public class GenderFilter extends BaseNameFilter{

	public GenderFilter()
	{
		values = new String[]{"Male","Female"};
		resources = new int[]{R.drawable.btn_gender_boy_browse,R.drawable.btn_gender_girl_browse};
		mEnable = true;
		setPosition(0);
	}

	@Override
	public String getDbSelection()
	{
		// The compared value is produced by TextUtils.first from the selected label.
		String selection = String.format(" %s%s'%s' ", "gender","==",TextUtils.first(selectedValue));
		LogUtil.d(GenderFilter.class, "Selection: "+selection);
		return selection;
	}
	
	@Override
	public boolean exists(BabyNameGroup babyNameGroup)
	{
		// Any selection other than "Male" is compared against "F".
		return babyNameGroup.gender.equals(selectedValue.equals("Male")?"M":"F");
	}

	public void setValue(String selectedValue)
	{
		// Changes only the label; position and selected resource keep their previous values.
		this.selectedValue = selectedValue;
	}

	@Override
	public boolean isText() {
		return false;
	}

	@Override
	public boolean isButton() {
		return true;
	}
	
	public static boolean GENDER = true;
}
