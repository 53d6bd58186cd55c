/*
 * Filters baby names by origin from a fixed list of choices, where "Any" means no filter.
 * getDbSelection returns null for "Any". Otherwise it logs an origin query string and returns the
 * base class's selection. exists keeps a name only when its origin2 equals the selected value
 * exactly.
 */
package com.ralrimex.components.name_filters;

import com.ralrimex.components.BabyNameGroup;
import com.ralrimex.utils.LogUtil;

import java.util.HashMap;

public class OriginFilter extends BaseNameFilter {

	private static HashMap<String, String> denonyms = new HashMap<String, String>() {{
		put("Cypriot","Cyprus");
		put("New Zealander","New Zealand");
		put("Dominican","Dominican Republic");
	}};
	
	public OriginFilter() {
		values = new String[]{"Any", "African", "American", "Arabic", "Arthurian Legend", "Asian",
				"Classic language", "English", "French", "Germanic", "Hebrew", "Indian", "Irish",
				"Italian", "Japanese", "Other", "Other American", "Other English", "Scandinavian",
				"Slavic", "Spanish", "Turkish", "Unkown"};
	}


	@Override
	public String getDbSelection() {
		if (selectedValue.equals("Any")) {
			return null;
		} else {
			String sel = String.format("%s%s%s", "origin", "==", selectedValue);
			LogUtil.d(OriginFilter.class, "Selection: " + sel);
			return super.getDbSelection();
		}
	}

	@Override
	public boolean exists(BabyNameGroup name) {
		// A name with no origin2 never passes, and the comparison is case-sensitive.
		return name.origin2 != null && name.origin2.equals(selectedValue);
	}

}
