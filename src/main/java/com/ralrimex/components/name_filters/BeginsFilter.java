/*
 * Filters names by first letter, offering Any and A to Z, either as an SQL LIKE prefix clause or
 * by checking a group's common name in memory.
 */
package com.ralrimex.components.name_filters;

import com.ralrimex.components.BabyNameGroup;
import com.ralrimex.utils.LogUtil;

public class BeginsFilter extends BaseNameFilter{

	public BeginsFilter()
	{
		values = new String[]{"Any","A","B","C","D","E","F","G","H","I","J","K","L","M",
				"N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
	}

	@Override
	public String getDbSelection()
	{
		// The default choice adds no clause.
		if(selectedValue.equals(DEFAULT))
			return null;
		// Gives "name like 'A%'".
		String selection = String.format(" %s %s '%s%%' ", "name", "like", selectedValue);
		LogUtil.d(BeginsFilter.class, "Selection: "+selection);
		return selection;
	}

	@Override
	public boolean exists(BabyNameGroup babyNameGroup)
	{
		// A case-sensitive prefix match.
		return babyNameGroup.getCommonName().name.startsWith(selectedValue);
	}

}
