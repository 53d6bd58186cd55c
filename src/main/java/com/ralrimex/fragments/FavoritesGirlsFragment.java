/*
 * Same favorites list as FavoritesGenderFragment, except update always filters for gender "F" and
 * ignores the gender carried in the pushed data. The filtered, sorted names stay in a local
 * variable and go straight to a new data provider, so the inherited mNamesList is not set here.
 */
package com.ralrimex.fragments;

import com.ralrimex.BaseActivity;
import com.ralrimex.R;
import com.ralrimex.components.BabyNameGroup;
import com.ralrimex.components.FavoriteRalriMex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Observable;

public class FavoritesGirlsFragment extends FavoritesGenderFragment {
	public static final String TAG = "favorites_girls_list_fragment";

	@Override
	public void update(Observable observable, Object data) {
		BaseActivity activity = (BaseActivity) getActivity();
		if (activity != null) {
			FavoriteRalriMex favoriteRalriMex = (FavoriteRalriMex) data;
			FavoritesFragment.State favoriteState = favoriteRalriMex.getState();
			// Fixed value; entries whose gender is written in any other way are dropped.
			String gender = "F";
			ArrayList<BabyNameGroup> names = getNamesByGender(favoriteRalriMex.getNames(), gender);
			int mainFlag = 0;
			switch (favoriteState) {
			case FAVORITE:
				mainFlag = R.id.rb_my_favs;
				break;
			case LIKES:
				mainFlag = R.id.rb_likes;
				break;
			case DISLIKES:
				mainFlag = R.id.rb_dislikes;
				break;
			}

			Collections.sort(names, new Comparator<BabyNameGroup>() {
				@Override
				public int compare(BabyNameGroup lhs, BabyNameGroup rhs) {
					return lhs.seq - rhs.seq;
				}
			});

			final FavoritesDataProvider dataProvider = new FavoritesDataProvider(
					names, activity);
			initAdapter(dataProvider, mainFlag);
		}		
	}

	/**
	 * Private copy of the parent's filter, needed because the parent's method is private and so
	 * cannot be called here; it behaves the same way.
	 */
	private ArrayList<BabyNameGroup> getNamesByGender(
			ArrayList<BabyNameGroup> names, String gender) {
		ArrayList<BabyNameGroup> resultNames = new ArrayList<BabyNameGroup>();
		if (names != null) {
			for (BabyNameGroup name : names) {
				if (name.gender.equals(gender))
					resultNames.add(name);
			}
		}
		return resultNames;
	}
}
