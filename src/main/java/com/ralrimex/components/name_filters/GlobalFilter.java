package com.ralrimex.components.name_filters;

import com.ralrimex.components.BabyNameGroup;
import com.ralrimex.utils.LogUtil;

/**
 * Two-option filter that narrows results to names flagged as international.
 */
public class GlobalFilter extends BaseNameFilter{

	public GlobalFilter()
	{
		values = new String[]{"Any","International names"};
	}

	@Override
	public String getDbSelection()
	{
		// "Any" adds no clause to the query.
		if(selectedValue.equals(DEFAULT))
			return null;
		// The column is a 0/1 flag, so this gives "international == 1".
		String selection = String.format("%s %s %s", "international", "==","1");
		LogUtil.d(GlobalFilter.class, "Selection: "+selection);
		return selection;
	}
	
	@Override
	public boolean exists(BabyNameGroup babyNameGroup)
	{
		// Returns the name's flag without checking the current selection.
		return babyNameGroup.internationalName;
	}
	
	@Override
	public String getSelectedValue() {
		// Shows "Yes" when the international option is chosen.
		return (null != selectedValue && selectedValue.equals(values[1]))?"Yes":super.getSelectedValue();
	}

}
