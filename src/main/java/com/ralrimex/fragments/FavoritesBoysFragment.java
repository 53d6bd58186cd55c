/*
 * Filters each published favorites payload down to boys' names and rebuilds this list. Each update
 * takes the FavoriteRalriMex from its parent screen and keeps only groups whose gender is "M". It
 * sorts them by seq and wraps them in a FavoritesDataProvider. It then hands the provider to
 * initAdapter, together with the radio button id that matches the payload's state.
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

public class FavoritesBoysFragment extends FavoritesGenderFragment {

    /**
     * The parent screen looks this fragment up by this tag on large screens, both to register it
     * as an observer and to remove it when its view is destroyed.
     */
    public static final String TAG="favorites_boys_list_fragment";

    @Override
    public void update(Observable observable, Object data) {
        BaseActivity activity = (BaseActivity) getActivity();
        // A detached fragment has no activity, so the notification is dropped.
        if(activity!=null){
            // The cast throws for any payload other than FavoriteRalriMex.
            FavoriteRalriMex favorite= (FavoriteRalriMex) data;
            FavoritesFragment.State state =favorite.getState();
            String gender = "M";
            ArrayList<BabyNameGroup> names = getNamesByGender(favorite.getNames(),gender);
            int mainFlag=0;
            switch (state){
                case FAVORITE:
                    mainFlag=R.id.rb_my_favs;
                    break;
                case LIKES:
                    mainFlag=R.id.rb_likes;
                    break;
                case DISLIKES:
                    mainFlag=R.id.rb_dislikes;
                    break;
            }
            // Orders by seq ascending, so groups with seq 3, 1, 2 come out as 1, 2, 3.
            Collections.sort(names, new Comparator<BabyNameGroup>() {
                @Override
                public int compare(BabyNameGroup lhs, BabyNameGroup rhs) {
                    return lhs.seq-rhs.seq;
                }
            });
            FavoritesDataProvider provider = new FavoritesDataProvider(names,activity);
            initAdapter(provider, mainFlag);
        }
    }

    /**
     * Keeps the input order. A null list yields an empty list, so the adapter still gets a
     * provider with no groups.
     */
    private ArrayList<BabyNameGroup> getNamesByGender(ArrayList<BabyNameGroup> names, String gender) {
        ArrayList<BabyNameGroup> genderNames = new ArrayList<>();
        if (names != null) {
            for (BabyNameGroup name : names) {
                if (name.gender.equals(gender)) {
                    genderNames.add(name);
                }
            }
        }
        return genderNames;
    }
}
