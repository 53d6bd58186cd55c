package com.ralrimex.components.name_filters;

import com.ralrimex.R;
import com.ralrimex.components.BabyNameGroup;
import com.ralrimex.components.BabySpelling;

/**
 * Restricts names to those that have a positive rank in the selected country. Each position pairs
 * a country label with a flag drawable, and isText returns false, so setPosition records both. The
 * selected label is also published in the static sSelectedCountry, which ChartFilter reads to
 * choose its rank column.
 */
public class CountryFilter extends BaseNameFilter{

	public CountryFilter()
	{
		values = new String[]{"Any","United Kingdom","United States","Canada","Australia","France","Hispanic","German","Swedish","Spanish","Italian","Turkish","Russia","Dutch"};
		// Must stay index-aligned with values, because setPosition reads both arrays at the same
		// position.
		resources = new int[]{R.color.transparent,R.drawable.img_country_uk,R.drawable.img_country_us,R.drawable.img_country_canada,R.drawable.img_county_austrialia,R.drawable.img_country_france,R.drawable.img_country_hispanic,R.drawable.img_country_german,R.drawable.img_country_swedish,R.drawable.img_country_spanish,R.drawable.img_country_italian,R.drawable.img_country_turkish,R.drawable.img_country_p,R.drawable.img_country_dutch};
	}
	
	@Override
	public String getDbSelection()
	{
		if(selectedValue.equals(DEFAULT))
			;
		// Returns null on every path, so this filter contributes no database clause and is applied
		// only through exists.
		return null;
	}
	
	@Override
	public boolean exists(BabyNameGroup babyNameGroup) {
		BabySpelling name = babyNameGroup.getCommonName();
		boolean exists = true;
		int rank = 0;
		if(selectedValue.equals(values[1]))
			rank = name.ukRank;
		else if(selectedValue.equals(values[2]))
			rank = name.usRank;
		else if(selectedValue.equals(values[3]))
			rank = name.canadaRank;
		else if(selectedValue.equals(values[4]))
			rank = name.australiaRank;
		else if(selectedValue.equals(values[5]))
			rank = name.franceRank;
		else if(selectedValue.equals(values[6]))
			rank = name.hispanicRank;
		else if(selectedValue.equals(values[7]))
			rank = name.germanRank;
		else if(selectedValue.equals(values[8]))
			rank = name.swedishRank;
		else if(selectedValue.equals(values[9]))
			rank = name.spanishRank;
		else if(selectedValue.equals(values[10]))
			rank = name.italianRank;
		else if(selectedValue.equals(values[11]))
			rank = name.turkishRank;
		else if(selectedValue.equals(values[12]))
			rank = name.russianRank;
		else if(selectedValue.equals(values[13]))
			rank = name.dutchRank;
		// A value that matches none of positions 1 to 13, including "Any", leaves rank at 0 and
		// yields false.
		exists = rank > 0;
		return exists;
	}

	@Override
	public boolean isText() {
		return false;
	}

	public static String sSelectedCountry = DEFAULT;

	@Override
	public void setPosition(int pos) {
		super.setPosition(pos);
		// Shares the choice through a static field, so one selection applies to every ChartFilter
		// lookup until reset.
		sSelectedCountry = values[pos];
	}

	@Override
	public void reset() {
		super.reset();
		sSelectedCountry = DEFAULT;
	}
}
