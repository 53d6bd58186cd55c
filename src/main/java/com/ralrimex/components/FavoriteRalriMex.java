/*
 * Bundles a list of favorite names with the favorites screen state and the gender they belong to.
 * All three are set once in the constructor, and no setters are declared.
 */
package com.ralrimex.components;

import com.ralrimex.fragments.FavoritesFragment;

import java.util.ArrayList;

public class FavoriteRalriMex {

    private ArrayList<BabyNameGroup> mNames;
    private FavoritesFragment.State mState;
    private String mGender;

    public FavoriteRalriMex(ArrayList<BabyNameGroup> names, FavoritesFragment.State state, String gender) {
        mNames = names;
        mState = state;
        mGender = gender;
    }

    public ArrayList<BabyNameGroup> getNames() {
        return mNames;
    }

    public FavoritesFragment.State getState() {
        return mState;
    }

    public String getGender() {
        return mGender;
    }

    /**
     * Calls size on the list, so it throws NullPointerException when the list is null.
     */
    @Override
    public String toString() {
        String res = "Names size: " + getNames().size() + ", State: " + getState()
                + ", Gender: " + getGender();
        return res;
    }
}
