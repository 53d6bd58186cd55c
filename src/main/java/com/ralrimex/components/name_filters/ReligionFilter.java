/*
 * Filters baby names by religion. The selected choice is mapped to a flag column for the database
 * query and to a boolean field on BabyNameGroup for in-memory checks. "Any" yields no database
 * selection at all.
 */
package com.ralrimex.components.name_filters;

import com.ralrimex.components.BabyNameGroup;
import com.ralrimex.utils.LogUtil;

public class ReligionFilter extends BaseNameFilter {
	
	public ReligionFilter() {
		values = new String[]{"Any", "Biblical", "Muslim", "Hindu", "Sikh" };
	}
	
	@Override
	public String getDbSelection() {
		// Returning null for "Any" lets the caller apply no database restriction for this filter.
		if (selectedValue.equals("Any")) {
			return null;
		} else {
			String sel = getSelection(selectedValue);
			LogUtil.d(ReligionFilter.class, "Selection: " + sel);
			return sel;
		}
	}
	
	/**
	 * Builds "field==1" on the religion's 0/1 flag column, for example "Muslim" gives "muslim==1".
	 */
	private String getSelection(String selected) {
		String field = null;
		if (selected.equals("Biblical")) {
			field = "biblical";
		} else if (selected.equals("Muslim")) {
			field = "muslim";
		} else if (selected.equals("Hindu")) {
			field = "hindu";
		} else if (selected.equals("Sikh")) {
			field = "sanskrit";
		} 
		return String.format("%s%s%s", field, "==", "1");
	}

	@Override
	public boolean exists(BabyNameGroup name) {
		// "Any", or a value not in the list, falls through to false, so such a selection passes no
		// name in memory.
		boolean res = false;
		if (selectedValue.equals("Biblical")) {
			return name.religionBiblical;
		} else if (selectedValue.equals("Muslim")) {
			return name.religionMuslim;
		} else if (selectedValue.equals("Hindu")) {
			return name.religionHindu;
		} else if (selectedValue.equals("Sikh")) {
			return name.religionSikh;
		}
		return res;
	}
	
}
