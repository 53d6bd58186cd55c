package com.ralrimex.components.name_filters;

import com.ralrimex.components.BabyNameGroup;
import com.ralrimex.components.FilterInfo;
import com.ralrimex.components.FilterType;
import com.ralrimex.utils.LogUtil;

import java.util.ArrayList;

/**
 * Buckets names by length: Short is at most 4 letters, Medium 5 or 6, and Long 7 or more. The same
 * buckets drive both the SQL clause and the in-memory exists check.
 */
public class LengthFilter extends BaseNameFilter{

	private final FilterType mDependency = FilterType.LETTERS;

	public LengthFilter()
	{
		values = new String[]{"Any","Short","Medium","Long"};
	}
	
	@Override
	public String getDbSelection()
	{
		if(selectedValue.equals(DEFAULT))
			return null;
		// Ranges match exists. For example, Medium gives the field, then ">4 AND ", the field
		// again, then "< 7", meaning a length of 5 or 6.
		String field = String.format(" %s%s%s ", " length(","name",")");
		String selection = getBound(field, selectedValue);
		LogUtil.d(LengthFilter.class, "Selection: "+selection);
		return selection;
	}
	
	@Override
	public boolean exists(BabyNameGroup babyNameGroup)
	{
		boolean exists = true;
		int length = babyNameGroup.getCommonName().name.length();
		
		// Any value other than Short or Medium takes the final branch and tests length >= 7.
		if(selectedValue.equals("Short")) 
			exists = length <= 4;
		else if(selectedValue.equals("Medium")) 
			exists = length > 4 && length < 7;
		else 
			exists = length >= 7;
		return exists;
	}
	
	public String getBound(String field,String value)
	{
		// Returns null for any value other than Short, Medium or Long.
		return value.equals("Short")?String.format("%s%s", field, "<=4"):value.equals("Medium")?String.format("%s%s%s%s", field, ">4 AND ", field,"< 7"):value.equals("Long")?String.format("%s%s", field, ">= 7"):null;
	}
	
	@Override
	public void syncDependency(ArrayList<FilterInfo> currentFilters)
	{
		// Disables only the first LETTERS filter it finds, then stops searching.
		for (FilterInfo filterInfo : currentFilters)
			if(filterInfo.filterType.equals(mDependency))
			{
				//We need to disable this filter from the UI as well
				filterInfo.disable();
				break;
			}
	}

}
