/*
 * Describes the browse filters for baby names. Each filter is a BaseFilter subclass holding its
 * list of choosable values and the current selectedValue, which starts at "Any" for every filter
 * except Length and Gender. A filter answers in two ways: getDbSelection turns the choice into an
 * SQL-style condition string, or null when it adds none, and exists tests one BabyNameGroup in
 * memory. The outer class owns a list of such filters that callers fill and read through
 * getFilters. Most in-memory checks read the group's first spelling through getCommonName, so name
 * length, first letter and chart rank all come from that spelling.
 */
package com.ralrimex.components;

import com.ralrimex.R;
import com.ralrimex.utils.LogUtil;
import com.ralrimex.utils.TextUtils;

import java.util.ArrayList;

public class BabyNameFilter {
    /**
     * Marks that no choice has been made. It is the first entry of each values array here except
     * Gender's, and a filter holding it is never enabled.
     */
    public static final String DEFAULT = "Any";
    /**
     * getFilters hands out this list itself, so callers add and remove filters on it directly.
     */
    private ArrayList<BaseFilter> mFilters = new ArrayList<BaseFilter>();
    
    public ArrayList<BaseFilter> getFilters() {
        return mFilters;
    }

    /**
     * The defaults leave a filter inert: it adds no condition, matches no group and reports itself
     * disabled. Among these classes only Country fills resources.
     */
    public static class BaseFilter {
        protected String selectedValue = DEFAULT;
        protected String[] values;
        protected int[] resources;
        protected int selectedResource;
        /**
         * Among the classes here only Gender's constructor sets this, so the other filters report
         * disabled.
         */
        protected boolean mEnable = false;
        /**
         * Set through setEquals. Chart reads it as the country whose rank to use, and no other
         * filter here reads it.
         */
        protected String mEqualStr;

        public String getDbSelection() {
            return null;
        };
        public boolean exists(BabyNameGroup name) { return false; };
        public boolean isEnabled() {
            // Both conditions must hold. Gender with "Male" gives true, while any filter still at
            // "Any" gives false.
            return mEnable && !selectedValue.equals(DEFAULT);
        };

        public void setEquals(String str) {
            mEqualStr = str;
        }
    }

    public static class Origin extends BaseFilter {
        public Origin() {
            // The list starts with "Any"; exists compares the other entries verbatim with
            // BabyNameGroup.origin.
            values = new String[] {DEFAULT, "Aboriginal", "African", "Albanian", 
                        "American", "Anglo-Saxon", "Arabic", "Aramaic", "Armenian",
                        "Arthurian Legend", "Australian", "Aztec (Nahuatl)", "Basque",
                        "Bosnian", "Bulgarian", "Cambodian", "Canadian", "Celtic", 
                        "Cherokee", "Chinese", "Cyprus", "Dominican Republic", 
                        "Dutch", "Egyptian", "English", "French", "German", "Greek", 
                        "Grenadian", "Hebrew", "Hindu", "Hungarian", "Indian", "Indonesian",
                        "Irish", "Italian", "Jamaican", "Japanese", "Korean", "Kurdish",
                        "Latin", "Maori", "Mexican", "Mongolian", "Movie: Neverending Story",
                        "Native American", "New Zealand", "Persian", "Philippines", 
                        "Polish", "Polynesian/Hawaiian", "Portuguese", "Puerto Rican",
                        "Roman", "Rumantsch", "Russian", "Scandinavian", "Scottish",
                        "Serbian", "Slavic", "Spanish", "Swahili", "Thai", "Turkish",
                        "Unknown", "Vietnamese", "Welsh"};
        }

        public String getDbSelection() {
            String selection = null;
            if (!selectedValue.equals(DEFAULT)) {
                String kind = "origin";
                String sign = "==";
                selection = String.format("%s%s%s", kind, sign, selectedValue);
                LogUtil.d(Religion.class, "Selection: " + selection);
                selection = super.getDbSelection();
            }
            return selection;
        };

        /**
         * Only the primary origin is checked, not origin2. The match is exact and case-sensitive,
         * and a group with no origin never matches.
         */
        public boolean exists(BabyNameGroup name) {
            boolean equals = name.origin != null && name.origin.equals(selectedValue);
            return equals;
        }
    }

    public static class Religion extends BaseFilter {
        /**
         * Each value other than "Any" maps to one flag column in getSelection and to one boolean
         * field in exists.
         */
        public Religion() {
            values = new String[] {DEFAULT, "Biblical", "Muslim", "Hindu", "Sikh"};
        }

        public String getDbSelection() {
            String selection = null;
            if (!selectedValue.equals(DEFAULT)) {
                selection = getSelection(selectedValue);
                LogUtil.d(Religion.class, "Selection: " + selection);
            }
            return selection;
        };

        /**
         * The Sikh choice is matched against the sanskrit column here, while exists uses
         * religionSikh for the same choice.
         */
        private String getSelection(String value) {
            String kind = null;
            String sign = "==";
            if (value.equals("Biblical")) {
                kind = "biblical";
            } else if (value.equals("Muslim")) {
                kind = "muslim";
            } else if (value.equals("Hindu")) {
                kind = "hindu";
            } else if (value.equals("Sikh")) {
                kind = "sanskrit";
            }
            // The columns are 0/1 flags: "Biblical" gives "biblical==1".
            return String.format("%s%s1", kind, sign);
        }

        /**
         * With "Any" no branch runs, so every group is rejected.
         */
        public boolean exists(BabyNameGroup name) {
            boolean equals = false;
            if (selectedValue.equals("Biblical")) {
                equals = name.religionBiblical;
            } else if (selectedValue.equals("Muslim")) {
                equals = name.religionMuslim;
            } else if (selectedValue.equals("Hindu")) {
                equals = name.religionHindu;
            } else if (selectedValue.equals("Sikh")) {
                equals = name.religionSikh;
            }
            return equals;
        }
    }

    public static class Country extends BaseFilter {
        /**
         * Order matters: Chart.exists picks a rank field by its index in this array. Index 1 is
         * the UK rank, index 2 the US rank, and so on up to index 13 for Dutch.
         */
        public Country() {
            values = new String[]{DEFAULT, "United Kingdom", "United States", "Canada", 
                        "Australia", "France", "Hispanic", "German", "Swedish", "Spanish",
                        "Italian", "Turkish", "Russia", "Dutch"};
            // One icon per value, aligned by index with values; all fourteen use the same
            // drawable.
            resources = new int[] {R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher, 
                                   R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher, 
                                   R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher, 
                                   R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher, 
                                   R.drawable.ic_launcher, R.drawable.ic_launcher};
        }

        /**
         * Returns null for every selected value, so this filter adds no database condition.
         */
        public String getDbSelection() {
            if (selectedValue.equals(DEFAULT)) {
                
            }
            return null;
        };

        /**
         * Every group passes, so this filter has no effect in memory. Chart can take a country
         * name through setEquals instead.
         */
        public boolean exists(BabyNameGroup name) {
            boolean selection = true;
            return selection;
        }
    }

    public static class Chart extends BaseFilter {
        public Chart() {
            values = new String[] {DEFAULT, "Top 50", "Top 100", "Top 1000"};
        }

        /**
         * Keeps a group when its looked-up rank is at most the chart size. For example, "Top 100"
         * with mEqualStr set to "Canada" reads canadaRank: a rank of 37 gives 100 >= 37 and the
         * group is kept, while a rank of 240 drops it.
         */
        public boolean exists(BabyNameGroup group) {
            int selectedRank = 0, rank = Integer.MAX_VALUE;
            boolean exists = true;
            if (selectedValue.equals(values[1])) {
                selectedRank = 50;
            } else if (selectedValue.equals(values[2])) {
                selectedRank = 100;
            } else if (selectedValue.equals(values[3])) {
                selectedRank = 1000;
            }
            // Ranks come only from the first spelling, never from the group's other spellings.
            BabySpelling name = group.getCommonName();
            if (mEqualStr != null) {
                // mEqualStr holds a country name, so compare against the country values.
                String[] values = new Country().values;
                if (mEqualStr.equals(values[1])) {
                    rank = name.ukRank;
                } else if (mEqualStr.equals(values[2])) {
                    rank = name.usRank;
                } else if (mEqualStr.equals(values[3])) {
                    rank = name.canadaRank;
                } else if (mEqualStr.equals(values[4])) {
                    rank = name.australiaRank;
                } else if (mEqualStr.equals(values[5])) {
                    rank = name.franceRank;
                } else if (mEqualStr.equals(values[6])) {
                    rank = name.hispanicRank;
                } else if (mEqualStr.equals(values[7])) {
                    rank = name.germanRank;
                } else if (mEqualStr.equals(values[8])) {
                    rank = name.swedishRank;
                } else if (mEqualStr.equals(values[9])) {
                    rank = name.spanishRank;
                } else if (mEqualStr.equals(values[10])) {
                    rank = name.italianRank;
                } else if (mEqualStr.equals(values[11])) {
                    rank = name.turkishRank;
                } else if (mEqualStr.equals(values[12])) {
                    rank = name.russianRank;
                } else if (mEqualStr.equals(values[13])) {
                    rank = name.dutchRank;
                } else if (name.overallRank > 0) {
                    rank = name.overallRank;
                }
            } else  if (name.overallRank > 0) {
                rank = name.overallRank;
            } 
            exists = selectedRank >= rank;
            return exists;
        }

        /**
         * Parses the number after the last hyphen, so "Top - 50" gives 50. A value without a
         * hyphen gives Integer.MAX_VALUE, and a non-numeric tail makes Integer.parseInt throw
         * NumberFormatException.
         */
        private int getRank(String value) {
            int intRank = 0;
            if (value != null && value.contains("-")) {
                String strRank = value.substring(value.lastIndexOf("-") + 1, value.length()).trim();
                LogUtil.d(Chart.class, "Selected rank: " + strRank);
                intRank = Integer.parseInt(strRank);
            } else {
                intRank = Integer.MAX_VALUE;
            }
            return intRank;
        }
    }

    public static class Letters extends BaseFilter {
        public Letters() {
            values = new String[] {DEFAULT, "1", "2", "3", "4", "5", "6", "7+"};
        }

        public String getDbSelection() {
            String selection = null;
            if (!selectedValue.equals(DEFAULT)) {
                // Only "7+" uses an open-ended comparison; every other count must match exactly.
                String sign = selectedValue.equals("7+") ? ">=" : "==";
                // The pieces are joined with spaces around them, so "3" yields length(name)==3
                // padded with spaces.
                selection = String.format(" %s%s%s%s%s ", " length(", "name", ")", sign, selectedValue);
                LogUtil.d(Letters.class, "Selection: " + selection);
            }
            return selection;
        }

        public boolean exists(BabyNameGroup name) {
            boolean exists = true;
            int nameLength = name.getCommonName().name.length();
            // Only the first character is parsed, so "7+" reads as 7. The selection must be one of
            // the numeric values, because parseInt throws on "Any".
            int selectedLetters = Integer.parseInt(selectedValue.substring(0, 1));
            // 7 stands for seven or more letters. For example, a 9-letter name passes "7+" but
            // fails "6".
            if (selectedLetters == 7) {
                if (nameLength < 7) {
                    exists = false;
                }
            } else if (nameLength != selectedLetters) {
                exists = false;
            }
            return exists;
        }
    }

    public static class Length extends BaseFilter {
        public Length() {
            values = new String[] {DEFAULT, "Short", "Medium", "Long"};
            // Unlike the other optional filters, this one starts on "Short" rather than "Any", so
            // getDbSelection returns a condition before any choice is made.
            selectedValue = "Short";
        }

        public String getDbSelection() {
            String selection = null;
            if (!selectedValue.equals(DEFAULT)) {
                // The column expression is padded with spaces so that getBound can attach
                // comparison operators directly to it.
                String kind = String.format(" %s%s%s ", " length(", "name", ")");
                selection = getBound(kind, selectedValue);
                LogUtil.d(Length.class, "Selection: " + selection);
            }
            return selection;
        }

        /**
         * Uses the same ranges as getBound: Short is up to 4 letters, Medium is 5 to 7, and any
         * other value, including "Any", is treated as Long, more than 7. A 6-letter name passes
         * only Medium.
         */
        public boolean exists(BabyNameGroup name) {
            boolean exists = true;
            int nameLength = name.getCommonName().name.length();
            if (selectedValue.equals("Short")) {
                if (nameLength > 4) {
                    exists = false;
                }
            } else if (selectedValue.equals("Medium")) {
                if (!(nameLength > 4 && nameLength <= 7)) {
                    exists = false;
                }
            } else if (nameLength <= 7) {
                exists = false;
            }
            return exists;
        }

        /**
         * Bounds are compared with plain numbers such as 4. An unknown length gives null.
         */
        public String getBound(String type, String length) {
            String selection = null;
            if (length.equals("Short")) {
                selection = String.format("%s%s", type, "<=4");
            } else if (length.equals("Medium")) {
                // Medium repeats the column expression on both sides of AND, which covers 5 to 7
                // letters.
                selection = String.format("%s%s%s%s", type, ">4 AND ", type, "<= 7");
            } else if (length.equals("Long")) {
                selection = String.format("%s%s", type, "> 7");
            }
            return selection;
        }
    }

    public static class Global extends BaseFilter {
        public Global() {
            values = new String[] {DEFAULT, "International names"};
        };
        
        public String getDbSelection() {
            String selection = null;
            if (!selectedValue.equals(DEFAULT)) {
                String kind = "international";
                String sign = "==";
                // The column is a 0/1 flag, so this produces "international == 1".
                selection = String.format("%s %s 1", kind, sign);
                LogUtil.d(Global.class, "Selection: " + selection);
            }
            return selection;
        }
        
        /**
         * Reads the group's internationalName flag, which matches the database condition above.
         */
        public boolean exists(BabyNameGroup name) {
            boolean exists = name.internationalName;
            return exists;
        }
    }
    
    public static class Begins extends BaseFilter {
        public Begins() {
            values = new String[] {DEFAULT, "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", 
                                       "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", 
                                       "V", "W", "X", "Y", "Z"};
        }

        public String getDbSelection() {
            String selection = null;
            if (!selectedValue.equals(DEFAULT)) {
                String kind = "name";
                String sign = "like";
                // The letter is quoted with a trailing wildcard, so "A" gives "name like 'A%'".
                selection = String.format("%s %s '%s%%'", kind, sign, selectedValue);
                LogUtil.d(Begins.class, "Selection: " + selection);
            }
            return selection;
        }
        
        /**
         * Compares the first character of the first spelling with the chosen capital letter,
         * case-sensitively, so a name stored as "anna" fails "A". An empty name makes substring
         * throw StringIndexOutOfBoundsException.
         */
        public boolean exists(BabyNameGroup name) {
            boolean exists = name.getCommonName().name.substring(0, 1).equals(selectedValue);
            return exists;
        }
    }

    public static class Gender extends BaseFilter {
        /**
         * Always enabled, and it has no "Any" entry, so the caller's value is the selection from
         * the start.
         */
        public Gender(String value) {
            values = new String[] {"Male", "Female"};
            mEnable = true;
            selectedValue = value;
        }

        public String getDbSelection() {
            // Unlike the other filters there is no "Any" check here, so a condition is always
            // returned.
            String gender = TextUtils.first(selectedValue);
            // The gender value is quoted.
            String selection = String.format(" %s%s'%s' ", "gender", "==", gender);
            LogUtil.d(Gender.class, "Selection: " + selection);
            return selection;
        }

        /**
         * Any value other than "Male" is treated as female and checked against "F". A group with a
         * null gender makes equals throw NullPointerException.
         */
        public boolean exists(BabyNameGroup name) {
            boolean equal = false;
            if (selectedValue.equals("Male")) {
                equal = name.gender.equals("M");
            } else {
                equal = name.gender.equals("F");
            }
            return equal;
        }

        /**
         * Changes the selection in place; mEnable stays true.
         */
        public void setValue(String value) {
            selectedValue = value;
        }
    }

    public static class Surname extends BaseFilter {
        /**
         * Matches when the lower-cased first spelling equals selectedValue exactly, so the
         * selection must already be lower case. At the "Any" default nothing matches, and this
         * filter inherits a null database selection.
         */
        @Override
        public boolean exists(BabyNameGroup name) {
            boolean equal;
            equal = name.getCommonName().name.toLowerCase().equals(selectedValue);
            return equal;
        }
    }
}
