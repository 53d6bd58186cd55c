/*
 * Keeps baby names, persons and favorites in static in-memory lists and answers filtering, search,
 * lookup and favorite queries from them. init loads each store only while it is empty. It then
 * builds a TreeMap index from spelling name and gender to spelling, which findBabySpelling,
 * findBabyName and generateSimilarRalriMex read. Favorites are held in three places that are
 * updated together: the sFavorites list, the id-indexed sFastFavorites flags and the user database
 * reached through UserDataDao. All state is static and shared by every caller, and only init and
 * the two loaders are synchronized.
 */
package com.ralrimex.db;

import android.content.Context;
import android.util.Log;

import com.ralrimex.NameFinderAI.NameNode;
import com.ralrimex.components.BabyNameGroup;
import com.ralrimex.components.BabySpelling;
import com.ralrimex.components.Person;
import com.ralrimex.components.Settings;
import com.ralrimex.components.name_filters.BaseNameFilter;
import com.ralrimex.components.name_filters.ChartFilter;
import com.ralrimex.utils.Gender;
import com.ralrimex.utils.LogUtil;
import com.ralrimex.utils.ParseHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Provides in-memory access to the names, persons and favorites loaded
 * from the SQLite databases.
 *
 * First invoke "init" to load the data; afterwards the lists can be
 * filtered and searched with the methods of this class.
 */
public class DataSource {

    public interface Callback {

        /**
         * Invoked with a boolean that indicates whether ralrimex still have
         * to be loaded
         */
        void result(boolean isReloadRequired);
    }

    /**
     * Sorts by name and then by gender. As a TreeMap key, compareTo alone decides equality, so
     * both fields must be non-null before use.
     */
    static class LookupKey implements Comparable<LookupKey> {
        String name;
        String gender;

        @Override
        public int compareTo(LookupKey rhs) {
            int res = name.compareTo(rhs.name);
            if (res == 0) {
                res = gender.compareTo(rhs.gender);
            }
            return res;
        }
    }


    /**
     * Full list of all base name groups and their spellings
     */
    private final static List<BabyNameGroup> sRalriMex = new ArrayList<BabyNameGroup>();
    /**
     * Both lists are filled by one call. Filtering, search and counts read sRalriMex; the
     * spelling lookup, favorites and id search read sFullRalriMex.
     */
    private final static List<BabyNameGroup> sFullRalriMex = new ArrayList<BabyNameGroup>();

    /**
     * Full list of all persons
     */
    private final static List<Person> sPersons = new ArrayList<Person>();

    /**
     * Full list of all favorites
     */
    private final static List<BabyNameGroup> sFavorites = new ArrayList<BabyNameGroup>();

    // creating index for quick access spelling of the name
    private static final Map<LookupKey, BabySpelling> babySpellingLookup = new TreeMap<LookupKey, BabySpelling>();

    private static Settings mAppSettings;

    /**
     * Filled lazily by countFor. While both are zero they count as not yet computed.
     */
    private static int sMaleCount = 0;
    private static int sFemaleCount = 0;

    /**
     * Makes generateSimilarRalriMex run once per process, even if it is later called with other
     * nodes.
     */
    private static boolean similarNamesGenerated = false;

    // favorite flags indexed by name id
    private static boolean[] sFastFavorites;

    /**
     * Cleared while init runs, so a call made during loading returns at once instead of loading
     * twice.
     */
    private static boolean sIsReady = true;

    /**
     * Loads the master list of baby names from database into sRalriMex
     * and sFullRalriMex.
     */
    private static synchronized void loadNamesFromDatabase(Context context) {
        // One call fills both name lists.
        DataSourceDao.populateBabiesList(context, null, sRalriMex, sFullRalriMex);
    }

    private static synchronized void loadPersonsFromDatabase(Context context) {
        // Clearing first keeps a reload from duplicating persons.
        sPersons.clear();
        sPersons.addAll(DataSourceDao.personList(context));
    }

    /**
     * Each step is guarded by emptiness, so repeated calls load only what is missing. The order
     * matters: the names must be loaded before sFastFavorites is sized from their count, and
     * before the lookup table is built from them. sFastFavorites must exist before the favorites
     * loader writes into it.
     */
    public static final synchronized void init(Context context) {
    	if (!sIsReady) return;
    	sIsReady = false;
    	if (sFullRalriMex.size() == 0) {
            loadNamesFromDatabase(context);
        }

        if (sFastFavorites == null) {
        	// The extra 5000 slots leave room for ids above the list size. For example, 10000
        	// names give 15000 flags. isFavorite falls back to scanning sFavorites for ids outside
        	// this range. The array is never resized later.
        	sFastFavorites = new boolean[sFullRalriMex.size() + 5000];
        }
    	
        if (sPersons.size() == 0) {
            loadPersonsFromDatabase(context);
        }

        if (babySpellingLookup.isEmpty()) {
            generateLookupTable();
        }

        if (sFavorites.size() == 0) {
            loadFavoritesFromDatabase(context);
        }
        sIsReady = true;
    }

    private static void generateLookupTable() {
        // Adds one key per spelling, made from the spelling's name and its group's gender. A
        // repeated name and gender pair overwrites the earlier entry, so the last spelling wins.
        for (BabyNameGroup group : sFullRalriMex) {
            for (BabySpelling spelling : group.getSpellings()) {
                LookupKey lookup = new LookupKey();
                lookup.name = spelling.name;
                lookup.gender = group.gender;
                babySpellingLookup.put(lookup, spelling);
            }
        }

        Log.i("DataSource", "Size: " + babySpellingLookup.size());
    }

    /**
     * Links the spellings of names sharing a variant group and gender to each other.
     *
     * @param nodes - nodes to search in
     */
	public static void generateSimilarRalriMex(List<NameNode> nodes) {
		if (!similarNamesGenerated) {
			// Set before the work starts, so even an empty or partial node list marks the linking
			// as done.
			similarNamesGenerated = true;
			Map<Integer, List<BabySpelling>> variantLookup = new HashMap<Integer, List<BabySpelling>>();

			for (NameNode node: nodes) {
				// A variant group id of 0 means the node has no variants, so it is skipped.
				if (node.getVariantGroupID() != 0) {
					BabySpelling bs = findBabySpelling(node.getName(), node.getGender() == Gender.MALE ? "M" : "F");
					if (bs != null) {
						if (!variantLookup.containsKey(node.getVariantGroupID())) {
							variantLookup.put(node.getVariantGroupID(), new ArrayList<BabySpelling>());
						}

						variantLookup.get(node.getVariantGroupID()).add(bs);
					}
				}
			}
			
			// Links every pair within a variant group in both directions, but only for spellings
			// of the same gender. For example, a group with spellings A, B and C yields the pairs
			// AB, AC and BC, and each group gains the other spelling.
			for (List<BabySpelling> babyGroup : variantLookup.values()) {
				for (int i = 0; i < babyGroup.size(); i++) {
					BabySpelling name = babyGroup.get(i);
					for (int j = i + 1; j < babyGroup.size(); j++) {
						BabySpelling nameOther = babyGroup.get(j);
						if (nameOther.group.gender.equals(name.group.gender)) {
							name.group.addSpelling(nameOther);
							nameOther.group.addSpelling(name);
						}
					}
				}
			}
		}
	}

    /**
     * @param context -
     *                Delegate loading to UserDataDao
     *                Fill local lists
     */
    public static void loadFavoritesFromDatabase(Context context) {
    	sFavorites.clear();
    	sFavorites.addAll(UserDataDao.getMyAndFavoritesNames(context, null));
    	for (int i=0; i<sFavorites.size(); i++) {
    		BabyNameGroup bng = sFavorites.get(i);
    		// Entries with an id of 0 or below, such as names saved without a match, are kept only
    		// in the list and get no flag.
    		if (bng.id > 0) {
    			sFastFavorites[bng.id] = true;
    		}
    	}
    }

    /**
     * Reports to the callback whether ralrimex still have to be loaded.
     *
     * @param c
     */
    public static void loadDataIfNeeded(Callback c) {
        // Passes true when the full name list is empty, meaning the names still have to be loaded.
        c.result(!isBabiesLoaded());
    }

    public static BabySpelling findBabySpelling(String name, String gender) {
        // Guards the TreeMap lookup, because LookupKey.compareTo dereferences both fields.
        if (name == null || gender == null) {
            return null;
        }

        LookupKey lookup = new LookupKey();
        lookup.name = name;
        lookup.gender = gender;
        return babySpellingLookup.get(lookup);
    }

    public static void clearFavorites(Context context) {
    	// Resets the per-group flag, the list, the id flags and the stored favorites, so all four
    	// views agree afterwards.
    	for (BabyNameGroup bg : sFullRalriMex) {
    		bg.favorite = false;
    	}
    	sFavorites.clear();
    	for (int i=0; i<sFastFavorites.length; i++) {
    		sFastFavorites[i] = false;
    	}
    	UserDataDao.deleteAllFavorites(context);
    }

    public static boolean isBabiesLoaded() {
        return sFullRalriMex.size() > 0;
    }

    public static boolean isPersonsLoaded() {
        return sPersons.size() > 0;
    }

    public static boolean isFavoritesLoaded() {
        return sFavorites.size() > 0;
    }

	/**
	 * Calls init first, so the lists are loaded before filtering. A name is kept only if every
	 * filter passes it. Because of the && check, exists is no longer called once a filter has
	 * failed. With an empty filters array every name is kept. The favorite flag of each kept group
	 * is refreshed from the current favorites.
	 */
	public static List<BabyNameGroup> babiesList(Context context, BaseNameFilter[] filters) {
        init(context);
		ArrayList<BabyNameGroup> bb = new ArrayList<BabyNameGroup>();
		for (BabyNameGroup bbn : sRalriMex) {
			if (filters.length > 0) {
				boolean ok = true;
				for (BaseNameFilter f : filters) {
					if (ok && f.exists(bbn)) {
						ok = true;
					} else {
						ok = false;
					}
				}
				if (ok) {
					bbn.favorite = isFavorite(bbn);
					bb.add(bbn);
				}
			} else {
				bbn.favorite = isFavorite(bbn);
				bb.add(bbn);
			}
		}
		// Sorts in ascending order of rank, and Collections.sort keeps ties in list order.
		if (ChartFilter.sShowRank) {
			Collections.sort(bb, new Comparator<BabyNameGroup>() {
				@Override
				public int compare(BabyNameGroup lhs, BabyNameGroup rhs) {
					return ChartFilter.getRankByCountry(lhs) - ChartFilter.getRankByCountry(rhs);
				}
			});
		}
		LogUtil.d(DataSource.class, "Names found: " + bb.size());
		return bb;
	}
    
	/**
	 * Filters persons by gender and birthday (day and month)
	 * 
	 * @param context -
	 * @return ArrayList with persons
	 */

	public static ArrayList<Person> personsList(Context context, Calendar cBound, boolean isMale) {
        // Calls init first, so sPersons is loaded before matching.
        init(context);

        LogUtil.d(DataSource.class, "Person search bound: Month: " + cBound.get(Calendar.MONTH) + ", day: " + cBound.get(Calendar.DATE));
		ArrayList<Person> persons = new ArrayList<Person>();
		// A single Calendar is reused for every person, and only its date and month fields are
		// compared.
		Calendar c = Calendar.getInstance(Locale.UK);
		for (Person p : sPersons) {
			c.setTime(p.birthday);
			if (p.gender == isMale) {
				// The year is ignored. For example, a bound of 14 February 2020 matches a person
				// born on 14 February 1990.
				if (cBound.get(Calendar.DATE) == c.get(Calendar.DATE) 
					&& cBound.get(Calendar.MONTH) == c.get(Calendar.MONTH)) {
					persons.add(p);
					LogUtil.d(DataSourceDao.class, p.toString());
				}
			}
		}

		LogUtil.d(DataSource.class, "Persons found: " + persons.size());
		return persons;
	}

    /**
     * With isPush, a known name with a positive id is upvoted and then goes on to the add path.
     * Without isPush, a matching favorite is removed and the method returns. If nothing matches,
     * control falls through to the add path, so the call adds the name instead.
     */
    public static void favorite(final Context context, final String favoriteName, boolean isMale, boolean isPush) {
        Iterator<BabyNameGroup> iter = sFavorites.iterator();
        String gender = isMale ? "M" : "F";

        if (isPush) {
			BabyNameGroup bg = findBabyName(favoriteName, gender);
        	if (bg != null && bg.id > 0) {
				ParseHelper.saveVoteAction(bg.id, true, context); 	// upvote
    		}
		}

        if (!isPush) {
            // Remove action
            // Try to find in favorites; if not found, fall through to the add action
            while (iter.hasNext()) {
                BabyNameGroup bab = iter.next();
                if (bab.getCommonName().name.equals(favoriteName) && bab.gender.equals(gender)) {
                    iter.remove();
                    if (bab.id > 0) {
                    	sFastFavorites[bab.id]= false;
                    }
                    UserDataDao.deleteName(context, favoriteName, gender);
                    LogUtil.d(DataSource.class, "Remove from favorite: " + favoriteName);
                    // After iter.remove this scan removes one more entry with the same name and
                    // gender, if the list held a duplicate.
                    for (int i=0; i<sFavorites.size(); i++) {
                    	BabyNameGroup bbn = sFavorites.get(i);
                    	if (bbn.getCommonName().name.equals(favoriteName) && bbn.gender.equals(gender)) {
                            sFavorites.remove(i);
                            break;
                        }
                    }
                    return;
                }
            }
        }
        
        // ADD ACTION
        LogUtil.d(DataSource.class, "Try to find baby name by person: " + favoriteName);
        boolean found = false;
        Iterator<BabyNameGroup> gr = sFullRalriMex.iterator();
        while (gr.hasNext()) {
            BabyNameGroup bab = gr.next();
            if (bab.getCommonName().name.equals(favoriteName) && bab.gender.equals(gender)) {
            	// The flag check keeps a name already flagged from being appended twice. The
            	// database write still happens each time.
            	if (!sFastFavorites[bab.id])
            		sFavorites.add(bab);
            	sFastFavorites[bab.id] = true;
                UserDataDao.insertOrUpdateName(context, bab.getCommonName().name, bab.gender.substring(0, 1), bab.id);
                LogUtil.d(DataSource.class, "add to favorite: " + favoriteName);
                found = true;
                break;
            }
        }
        // A name missing from the full list is stored with id -1 and added to memory as a new
        // group with one spelling. Such entries are found by isFavorite only through the list
        // scan.
        if (!found) {
            Log.e("DataSource", "Did not find " + favoriteName + " for favoriting");
            UserDataDao.insertOrUpdateName(context, favoriteName, isMale ? "M" : "F", -1);
            BabyNameGroup bb = new BabyNameGroup() {{
                addSpelling(new BabySpelling() {{
                    name = favoriteName;
                }});
            }};
            bb.gender = isMale ? "M" : "F";
            sFavorites.add(bb);
        }

    }
    
	public static boolean isFavorite(int id) {
		if (sFastFavorites == null) {
            Log.e("DataSource", "isFavorite called before DataSource has been initialized");
			return false;
		}
		// Ids inside the array range use the flags. Any other id, such as -1, falls back to a
		// linear scan of sFavorites.
		if (id > 0 && id < sFastFavorites.length) {
			return sFastFavorites[id];
		} else {
			LogUtil.d(DataSource.class, "Is favorite : " + id);
			Iterator<BabyNameGroup> bit = sFavorites.iterator();
			while (bit.hasNext()) {
				BabyNameGroup bbg = bit.next();
				if (bbg.id == id) {
					return true;
				}
			}
		}
		return false;
	}
	
	
	public static boolean isFavorite(BabyNameGroup group) {
		// Reads sFastFavorites.length directly, so unlike isFavorite(int) it depends on init
		// having allocated the array.
		return (group.id > 0 && group.id < sFastFavorites.length) ? sFastFavorites[group.id] 
				 : isFavorite(group.id);
	}

	public static BabyNameGroup findBabyName(String name, String gender) {
		LookupKey lk = new LookupKey();
		lk.name = name;
		lk.gender = gender;
		// Looks the name up through the spelling index, so a name given in any known spelling
		// resolves to its whole group.
		BabySpelling bs = babySpellingLookup.get(lk);
		return (bs == null) ? null : bs.group;
	}
    
    public static ArrayList<BabyNameGroup> searchRalriMex(final String search) {
        ArrayList<BabyNameGroup> bb = new ArrayList<BabyNameGroup>();
        Iterator<BabyNameGroup> it = sRalriMex.iterator();
        while (it.hasNext()) {
            BabyNameGroup bbn = it.next();
            // Matches names that start with the search text, case-sensitively. An empty search
            // string matches every name.
            if (bbn.getCommonName().name.startsWith(search)) {
            	bbn.favorite = isFavorite(bbn);
            	bb.add(bbn);
            }
        }
        return bb;
    }

	/**
	 * Scans the full list in order and returns the first group with this id, or null.
	 */
	public static BabyNameGroup findBabyName(int id) {
		Iterator<BabyNameGroup> it = sFullRalriMex.iterator();
		while (it.hasNext()) {
			BabyNameGroup bbn = it.next();
			if (bbn.id == id) {
				return bbn;
			}
		}
		return null;
	}

    public static int countFor(String gender) {
        // Counts are computed on the first call and then cached. Any gender other than "M" is
        // counted as female. If the list is empty, both stay zero and are recomputed on the next
        // call.
        if (sMaleCount == 0 && sFemaleCount == 0) {
            int size = sRalriMex.size();
            for (int i = 0; i < size; i++) {
                if ("M".equals(sRalriMex.get(i).gender)) {
                    sMaleCount++;
                }
            }
            sFemaleCount = size - sMaleCount;
        }
        // A null gender returns the total. "M" returns the male count, and any other string
        // returns the female count.
        return gender != null ? "M".equals(gender) ? sMaleCount : sFemaleCount : sRalriMex.size();
    }

	public static void checkRalrimexLoaded(Context context) {
		// Reloads only the names. Persons, the lookup table and favorites are left as they are.
		if (!isBabiesLoaded()) {
			loadNamesFromDatabase(context);
		} else {
			LogUtil.d(DataSource.class, "Ralrimex are loaded");
		}
	}

    public static void clearAll() {
    	// The lookup table, the id flags, the cached counts and the similar-names flag are left
    	// untouched. A later init therefore reloads the lists but keeps the existing lookup table.
    	sRalriMex.clear();
    	sFullRalriMex.clear();
    	sPersons.clear();
    	sFavorites.clear();
    }

    public static void clearFullRalriMex() {
        // Only the full list is emptied, so isBabiesLoaded reports false while sRalriMex keeps its
        // entries.
        sFullRalriMex.clear();
    }
}
