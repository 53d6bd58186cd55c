package com.ralrimex.components.name_filters;

import com.ralrimex.components.BabyNameGroup;
import com.ralrimex.components.BabySpelling;
import com.ralrimex.utils.LogUtil;

/**
 * Keeps a name only when its chart rank, for the country picked by CountryFilter or else the
 * default chart location, falls within the selected Top 50, 100 or 1000. The country is read from
 * CountryFilter.sSelectedCountry, so matching relies on sCountries listing names in the same
 * spelling and order as CountryFilter's values. Selecting any position other than the first also
 * sets the static sShowRank flag, and reset clears it.
 */
public class ChartFilter extends BaseNameFilter {

	/**
	 * Index 0 is the "Any" entry; indexes 1 to 13 select the matching rank field in
	 * getRankByCountry.
	 */
	public static String[] sCountries = new String[]{"Any","United Kingdom","United States","Canada","Australia","France","Hispanic","German","Swedish","Spanish","Italian","Turkish","Russia","Dutch"};

	public ChartFilter() {
		values = new String[]{"Any","Top 50","Top 100","Top 1000"};
		useAlphabet = false;
	}

	@Override
	public boolean exists(BabyNameGroup babyNameGroup) {
		// Position maps to a limit: 1 to 50, 2 to 100, 3 to 1000, and position 0 leaves it at 0.
		int rank = getRankByCountry(babyNameGroup);
		boolean exists = true;
		int selection = 0;
		if(position == 1)
			selection = 50;
		else if(position == 2)
			selection = 100;
		else if(position == 3)
			selection = 1000;
		// A rank of 0 never matches. With Top 100 selected, rank 73 passes, while rank 150 and
		// rank 0 fail.
		exists = selection>=rank && rank != 0;
		return exists;
	}

	/**
	 * Get the correct rank given the selected country
	 * @param babyNameGroup
	 * @return The rank for the selected country
	 */
	public static int getRankByCountry(BabyNameGroup babyNameGroup)
	{
		BabySpelling name = babyNameGroup.getCommonName();

		int rank = name.usRank;
		//Country of origin filter is set to any
		if(CountryFilter.sSelectedCountry.equals(sCountries[0]))
		{
			//The default country set within the settings
			if(null != mSettingsLocation)
			{
				// When the country filter is "Any", the location code picks the chart: "GB" gives
				// the UK rank, "FR" the France rank, and "US", any other code or a null location
				// gives the US rank.
				if(mSettingsLocation.equals("US"))
					rank = name.usRank;
				else if(mSettingsLocation.equals("GB"))
					rank = name.ukRank;
				else if(mSettingsLocation.equals("FR"))
					rank = name.franceRank;
				else rank = name.usRank;
			}
			else rank = name.usRank;
		}
		else if(CountryFilter.sSelectedCountry.equals(sCountries[1]))
			rank = name.ukRank;
		else if(CountryFilter.sSelectedCountry.equals(sCountries[2]))
			rank = name.usRank;
		else if(CountryFilter.sSelectedCountry.equals(sCountries[3]))
			rank = name.canadaRank;
		else if(CountryFilter.sSelectedCountry.equals(sCountries[4]))
			rank = name.australiaRank;
		else if(CountryFilter.sSelectedCountry.equals(sCountries[5]))
			rank = name.franceRank;
		else if(CountryFilter.sSelectedCountry.equals(sCountries[6]))
			rank = name.hispanicRank;
		else if(CountryFilter.sSelectedCountry.equals(sCountries[7]))
			rank = name.germanRank;
		else if(CountryFilter.sSelectedCountry.equals(sCountries[8]))
			rank = name.swedishRank;
		else if(CountryFilter.sSelectedCountry.equals(sCountries[9]))
			rank = name.spanishRank;
		else if(CountryFilter.sSelectedCountry.equals(sCountries[10]))
			rank = name.italianRank;
		else if(CountryFilter.sSelectedCountry.equals(sCountries[11]))
			rank = name.turkishRank;
		else if(CountryFilter.sSelectedCountry.equals(sCountries[12]))
			rank = name.russianRank;
		else if(CountryFilter.sSelectedCountry.equals(sCountries[13]))
			rank = name.dutchRank;
		return rank;
	}

	private int getRank(String selectedSpelling)
	{
		int rank = Integer.MAX_VALUE;
		if(selectedSpelling != null)
			if(selectedSpelling.contains("-"))
			{
				// Keeps the text after the last '-' and trims it, so "Spelling - 12" gives 12;
				// text without a dash, or null, returns Integer.MAX_VALUE.
				selectedSpelling = selectedSpelling.substring(selectedSpelling.lastIndexOf("-")+1,selectedSpelling.length()).trim();
				LogUtil.d(ChartFilter.class, "Selected rank: "+selectedSpelling);
				rank = Integer.parseInt(selectedSpelling);
			}
		return rank;
	}

	//The chart used for setting. Will be one of the countries or any. 
	public static String mSettingsLocation;

	public static boolean sShowRank = false;

	@Override
	public String getSelectedValue() {
		// Drops the "Top " prefix for display, so "Top 100" becomes "100"; "Any" is returned
		// unchanged by the parent.
		return (null != selectedValue && !selectedValue.equals(DEFAULT))?selectedValue.replaceAll("Top ",""):super.getSelectedValue();
	}

	@Override
	public void setPosition(int pos) 
	{
		super.setPosition(pos);
		// Any selection other than "Any" turns the static rank-display flag on.
		sShowRank = pos != 0;
	}

	@Override
	public void reset() {
		super.reset();
		// The parent reset holds no state, so only the flag is cleared here; position and selected
		// value stay as they were.
		sShowRank = false;
	}
}
