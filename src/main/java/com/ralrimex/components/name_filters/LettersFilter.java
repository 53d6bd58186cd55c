package com.ralrimex.components.name_filters;

import com.ralrimex.components.BabyNameGroup;
import com.ralrimex.components.FilterInfo;
import com.ralrimex.components.FilterType;
import com.ralrimex.utils.LogUtil;

import java.util.ArrayList;

/**
 * Matches an exact name length from 1 to 6, or 7 and above for "7+". Position equals the letter
 * count, which syncDependency uses to pick the matching LengthFilter bucket.
 */
public class LettersFilter extends BaseNameFilter{

	public LettersFilter()
	{
		values = new String[]{"Any","1","2","3","4","5","6","7+"};
	}

	@Override
	public String getDbSelection()
	{
		if(selectedValue.equals(DEFAULT))
			return null;
		// For example, "3" builds the clause length(name)==3, while "7+" drops the plus and builds
		// length(name)>=7.
		String op = selectedValue.equals("7+")?">=":"==";
		String selection = String.format(" %s%s%s%s%s ", " length(","name",")",op,selectedValue.replace("+", ""));
		LogUtil.d(LettersFilter.class, "Selection: "+selection);
		return selection;
	}
	
	@Override
	public boolean exists(BabyNameGroup babyNameGroup)
	{
		boolean exists = true;
		int length = babyNameGroup.getCommonName().name.length();
		// Reads only the first character of the value, so "7+" parses as 7.
		int intVal = Integer.parseInt(selectedValue.substring(0, 1));
		if(intVal == 7)
			exists = length >= 7;
		else exists = length == intVal;
		return exists;
	}

	private final FilterType mDependency = FilterType.LENGTH;

	@Override
	public void syncDependency(ArrayList<FilterInfo> currentFilters) {
		//Select the appropriate length range
		for (FilterInfo filterInfo : currentFilters)
			if(filterInfo.filterType.equals(mDependency) && position != 0)
			{
				//We need to set the equivalent in filter
				//If letters are <= 4, then it's short,
				//If length = 5 or 6, it's medium
				//If = or > 7, it's long
				LengthFilter filter = new LengthFilter();
				// Because position equals the letter count, 1 to 4 map to Short, 5 and 6 to
				// Medium, and 7+ to Long; a selection of 5 gives Medium.
				if(position >= 1 && position <= 4)
					filter.setPosition(1);
				else if(position > 4 && position <= 6)
					filter.setPosition(2);
				else if(position > 6)
					filter.setPosition(3);
				// Replaces the filter of every LENGTH entry, since the loop has no break. The new
				// LengthFilter has no drawables, so the icon copied on the next line stays 0.
				filterInfo.filter = filter;
				filterInfo.filterType.currentIcon = filter.getSelectedResource();
				filterInfo.filterType.currentText = filter.getSelectedValue();
			}
	}
	
	
	
}
