/*
 * Models one baby name with its attributes and its list of spellings. The first spelling stands as
 * the common name used for display and filtering. Groups sort by ascending id, and dislike and
 * addFavorite change like and favorite together.
 */
package com.ralrimex.components;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BabyNameGroup implements Cloneable, Comparable<BabyNameGroup> {
    public short id_no = -1;
    public int id;
    public String gender;
    public String origin;
    public String origin2;
    public boolean religionHindu;
    public boolean religionBiblical;
    public boolean religionSikh;
    public boolean religionMuslim;
    public boolean rareNames;
    public boolean internationalName;
    public boolean unisex;
    public String meaning;
    public int seq;
    public boolean favorite = false;
    public boolean known = true;
    public boolean like = false;
    private final List<BabySpelling> nameSpellings = new ArrayList<BabySpelling>();

    public void dislike() {
        favorite = false;
        like = false;
    }

    public void addFavorite() {
        favorite = true;
        like = true;
    }

    @Override
    public String toString() {
        return String.format("%s %s %s %s %s %s %s %s %s %s %s %s %s",
            id_no, id, gender, unisex, origin, origin2, meaning, religionBiblical,
            religionMuslim, religionHindu, religionSikh, rareNames, internationalName);
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public int compareTo(BabyNameGroup another) {
        return id - another.id;
    }

    public void addSpelling(BabySpelling babySpelling) {
        nameSpellings.add(babySpelling);
    }
    
    /**
     * With no spellings it logs an error and returns a new spelling named "Placeholder" with zero
     * ranks. That spelling is not added to the group, and callers never get null.
     */
    public BabySpelling getCommonName () {
        if (nameSpellings.size() == 0) {
            Log.e("BabyNameGroup", "Requested common spelling for empty set of spellings, for id " + id);
            return new BabySpelling() {{name = "Placeholder";}};
        }
        return nameSpellings.get(0);
    }
    
    /**
     * Returns the live list, so changes made through it show up in the group.
     */
    public List<BabySpelling> getSpellings() {
        return nameSpellings;
    }
    
    /**
     * Starts at index 1, which leaves out the common name and lists only the other spellings. A
     * group with one spelling gives an empty list.
     */
    public List<String> getNamesString() {
        List<String> resultNames = new ArrayList<String>();
        for (int i = 1; i < nameSpellings.size(); i++) {
            resultNames.add(nameSpellings.get(i).name);
        }
        return resultNames;
    }

}
