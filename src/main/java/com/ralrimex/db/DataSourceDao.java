/*
 * Reads the text database into app objects: one baby-name group looked up by key or by name and
 * gender, the full celebrity list, and two sorted name lists filled for the caller. Every public
 * method runs the same sequence: open a new helper, open the text database through it, turn off
 * write-ahead logging, begin a transaction, map each cursor row with a private row reader, close
 * the cursor, commit, then close helper and connection through DatabaseDao. The row readers
 * address columns by the fixed positions in DbConstants, so they depend on select * returning
 * columns in table order.
 */
package com.ralrimex.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralrimex.R;
import com.ralrimex.components.BabyNameFilter;
import com.ralrimex.components.BabyNameGroup;
import com.ralrimex.components.BabySpelling;
import com.ralrimex.components.Person;
import com.ralrimex.components.Settings;
import com.ralrimex.utils.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static com.ralrimex.db.DbConstants.*;

public class DataSourceDao extends DatabaseDao {

    /**
     * Parses celebrity birthdays written as a day and a short month, such as 05/Mar. The pattern
     * has no year, so the parsed Date keeps the 1970 default year. The instance is shared and
     * holds parse state, so it must not be used from two threads at once.
     */
    static SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM", Locale.UK);

    /**
     * Only exactly 1 counts as free; 0, 2 or any other number keeps the name behind the purchase
     * check in populateBabiesList.
     */
    private static boolean getFree(Cursor cursor) {
        return cursor.getInt(FREE_I) == 1;
    }

    /**
     * Maps one baby_names row into a new group that holds a single spelling: the name, ranks and
     * classic flags go on the spelling, and the rest goes on the group. Flag columns are true for
     * any value above 0. Ranks are narrowed to short, so a stored 40000 would wrap to -25536.
     */
    private static BabyNameGroup getBabyName (Cursor cursor) {
        BabyNameGroup data = new BabyNameGroup();
        BabySpelling stats = new BabySpelling(data);
        data.id = cursor.getInt(PK_I);
        stats.name = cursor.getString(NAME_I);
        data.gender = cursor.getString(GENDER_I);
        data.unisex = cursor.getInt(UNISEX_I) > 0;
        data.origin = cursor.getString(ORIGIN_I);
        data.origin2 = cursor.getString(ORIGIN2_I);
        data.meaning = cursor.getString(MEANING_I);
        data.religionBiblical = cursor.getInt(RELIGION_BIBL_I) > 0;
        data.religionMuslim = cursor.getInt(RELIGION_MUSLIM_I) > 0;
        data.religionHindu = cursor.getInt(RELIGION_HINDU_I) > 0;
        data.religionSikh = cursor.getInt(RELIGION_SIKH_I) > 0;
        data.rareNames = cursor.getInt(RARE_NAMES_I) > 0;
        data.internationalName = cursor.getInt(INTERNATIONAL_I) > 0;
        stats.overallRank = (short) cursor.getInt(OVERALL_RANK_I);
        stats.usRank = (short) cursor.getInt(US_RANK_I);
        stats.ukRank = (short) cursor.getInt(UK_RANK_I);
        stats.canadaRank = (short) cursor.getInt(CANADA_RANK_I);
        stats.australiaRank = (short) cursor.getInt(AUSTRALIA_RANK_I);
        stats.franceRank = (short) cursor.getInt(FRANCE_RANK_I);
        stats.hispanicRank = (short) cursor.getInt(HISPANIC_RANK_I);
        stats.germanRank = (short) cursor.getInt(GERMAN_RANK_I);
        stats.swedishRank = (short) cursor.getInt(SWEDISH_RANK_I);
        stats.spanishRank = (short) cursor.getInt(SPANISH_RANK_I);
        stats.italianRank = (short) cursor.getInt(ITALIAN_RANK_I);
        stats.turkishRank = (short) cursor.getInt(TURKISH_RANK_I);
        stats.russianRank = (short) cursor.getInt(RUSSIAN_RANK_I);
        stats.dutchRank = (short) cursor.getInt(DUTCH_RANK_I);
        stats.genericClassic = cursor.getInt(GENERIC_CLASSIC_I) > 0;
        stats.ukClassic = cursor.getInt(UK_CLASSIC_I) > 0;
        stats.usClassic = cursor.getInt(US_CLASSIC_I) > 0;
        stats.canadianClassic = cursor.getInt(CANADIAN_CLASSIC_I) > 0;
        stats.australianClassic = cursor.getInt(AUSTRALIA_CLASSIC_I) > 0;
        stats.franceClassic = cursor.getInt(FRANCE_CLASSIC_I) > 0;
        stats.hispanicClassic = cursor.getInt(HISPANIC_CLASSIC_I) > 0;
        stats.germanClassic = cursor.getInt(GERMAN_CLASSIC_I) > 0;
        // The spelling is registered in the group and also points back at it, so either object can
        // reach the other.
        data.addSpelling(stats);
        stats.group = data;
        return data;
    }

    /**
     * Joins the SQL fragments of enabled filters in list order with nothing in between, so any AND
     * or spacing must already be inside each fragment. A null filter gives null. With no filter
     * enabled the result is empty, which query() treats like no WHERE clause, so every row is
     * returned.
     */
    private static String getSelection(BabyNameFilter filter) {
        if(filter == null) return null;

        StringBuffer selection = new StringBuffer();
        for(int i = 0; i < filter.getFilters().size(); ++i) {
            BabyNameFilter.BaseFilter preference = filter.getFilters().get(i);
            if(preference.isEnabled()) {
                selection.append(preference.getDbSelection());
            }
        }
        return selection.toString();
    }

    /**
     * Returns the group whose pk equals id, or null when no row matches; if several rows matched,
     * the last one mapped is kept.
     */
    public static BabyNameGroup nameById(Context ctx, Integer id) {
        BabyNameGroup data = null;

        DatabaseHelper databaseHelper = open(ctx);
        SQLiteDatabase database = databaseHelper.getWritableDatabaseByName(TEXT_DATABASE_NAME);
        // Write-ahead logging cannot be changed while a transaction is open on the connection, so
        // this call must come before beginTransaction.
        database.disableWriteAheadLogging();
        database.beginTransaction();

        Cursor cursor = database.rawQuery("select * from "+ BABY_NAMES_TABLE + " where " + PK + " = ? ", new String[]{String.valueOf(id)});
        if (cursor != null && cursor.moveToFirst()) {

            do {
                data = getBabyName(cursor);

            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();

        database.setTransactionSuccessful();
        database.endTransaction();

        close(databaseHelper, database);

        return data;
    }

    private static BabySpelling getSpellingStats(Cursor cursor, BabyNameGroup data) {
        BabySpelling stats = new BabySpelling(data);

        return stats;
    }

    /**
     * Loads every celebrity row as a Person in query order; an empty table gives an empty list,
     * not null.
     */
    public static ArrayList<Person> personList(Context ctx) {
        final ArrayList<Person> personList = new ArrayList<>();
        DatabaseHelper databaseHelper = open(ctx);
        SQLiteDatabase database = databaseHelper.getWritableDatabaseByName(TEXT_DATABASE_NAME);
        database.disableWriteAheadLogging();
        database.beginTransaction();

        Cursor cursor = database.rawQuery("select * from "+ TABLE_CELEBRITY, null);
        LogUtil.d(DataSourceDao.class, "Cursor size: " + (cursor != null ? cursor.getCount() : -1));

        if(cursor != null && cursor.moveToFirst())
            do {
                Person person = getPerson(cursor);

                personList.add(person);
            } while (cursor.moveToNext());
        if(cursor != null) cursor.close();

        database.setTransactionSuccessful();
        database.endTransaction();

        close(databaseHelper, database);

        return personList;
    }

    private static Person getPerson(Cursor cursor) {
        Person person = new Person();
        person.pk = cursor.getInt(0);
        person.name = cursor.getString(TABLE_CELEBRITY_NAME_I);
        person.fullName = cursor.getString(TABLE_CELEBRITY_FULL_NAME_I);
        // A birthday that does not match dd/MMM leaves birthday unset by this method. The error is
        // only printed, and the row is still returned.
        try {
            person.birthday = sdf.parse(cursor.getString(TABLE_CELEBRITY_BIRTHDAY_I));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String gender = cursor.getString(TABLE_CELEBRITY_GENDER_I);
        // A missing gender counts as male
        person.gender = gender == null || gender.equals("M");
        person.born = cursor.getString(TABLE_CELEBRITY_BORN_I);
        person.nationality = cursor.getString(TABLE_CELEBRITY_NATIONALITY_I);
        person.type = cursor.getString(TABLE_CELEBRITY_TYPE_I);
        person.description = cursor.getString(TABLE_CELEBRITY_DESCRIPTION_I);
        // Older tables have no notification column
        person.notification = TABLE_CELEBRITY_NOTIFICATION_I < cursor.getColumnCount() ? cursor.getInt(TABLE_CELEBRITY_NOTIFICATION_I) : 0;
        return person;
    }

    /**
     * Matches name and gender exactly, returning null when nothing matches and the last row when
     * several do. gender must be non-null: exactly Male maps to M, and anything else, including
     * male or Female, maps to F.
     */
    public static BabyNameGroup nameByStringAndGender(Context ctx, String name, String gender) {
        BabyNameGroup data = null;

        DatabaseHelper databaseHelper = open(ctx);
        SQLiteDatabase database = databaseHelper.getWritableDatabaseByName(TEXT_DATABASE_NAME);
        database.disableWriteAheadLogging();
        database.beginTransaction();

        Cursor cursor = database.rawQuery("select * from "+ BABY_NAMES_TABLE + " where " + NAME + " = ? and " + GENDER + " = ?",
                new String[]{String.valueOf(name), gender.equals("Male") ? "M" : "F"});
        if (cursor != null && cursor.moveToFirst()) {

            do {
                data = getBabyName(cursor);

            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();

        database.setTransactionSuccessful();
        database.endTransaction();

        close(databaseHelper, database);

        return data;
    }

    /**
     * Appends to two caller lists without clearing them. sFullRalriMex gets every row except the
     * excluded ids, and sRalriMex gets only the free ones unless a purchase is recorded. A
     * non-null filter narrows the query through getSelection; otherwise all rows are read. Items
     * already in the lists stay and are sorted together with the new ones.
     */
    public static void populateBabiesList(Context ctx, BabyNameFilter filter, List<BabyNameGroup> sRalriMex, List<BabyNameGroup> sFullRalriMex) {
        DatabaseHelper databaseHelper = open(ctx);
        SQLiteDatabase database = databaseHelper.getWritableDatabaseByName(TEXT_DATABASE_NAME);
        database.disableWriteAheadLogging();
        database.beginTransaction();

        Cursor cursor;

        if(filter != null) {
            cursor = database.query(BABY_NAMES_TABLE, null, getSelection(filter), null, null, null, null);
        }
        else {
            cursor = database.rawQuery("select * from "+ BABY_NAMES_TABLE, null);
        }
        LogUtil.d(DataSourceDao.class, "Cursor size: " + (cursor != null ? cursor.getCount() : -1));
        // Any stored purchase_state value counts as purchased, whatever it holds; only a missing
        // key keeps the free-only rule. The preferences file is the one named after the app_name
        // string.
        boolean isPurchased = new Settings(ctx.getSharedPreferences(ctx.getString(R.string.app_name), Context.MODE_PRIVATE)).getString("purchase_state", null) != null;
        if (cursor != null && cursor.moveToFirst()) {

            do {
                BabyNameGroup data = getBabyName(cursor);
                boolean free = getFree(cursor);
                // These names are left out of both lists
                if (data.id != 2825
                        && data.id != 20211
                        && data.id != 30182
                        ) {
                    // Only free names are listed until a purchase is made
                    if (free || isPurchased) {
                        sRalriMex.add(data);
                    }
                    sFullRalriMex.add(data);
                }
            } while (cursor.moveToNext());
        }
        if(cursor != null) cursor.close();

        database.setTransactionSuccessful();
        database.endTransaction();

        close(databaseHelper, database);

        // Orders by common name ignoring case, then breaks ties case-sensitively. For example, Ada
        // and ada first compare equal, then Ada comes before ada because A (65) sorts below a
        // (97).
        Collections.sort(sRalriMex, new Comparator<BabyNameGroup>() {

            @Override
            public int compare(BabyNameGroup lhs, BabyNameGroup rhs) {
                int res = String.CASE_INSENSITIVE_ORDER.compare(lhs.getCommonName().name, rhs.getCommonName().name);
                if (0 == res) {
                    res = lhs.getCommonName().name.compareTo(rhs.getCommonName().name);
                }
                return res;
            }
        });
        // Same ordering rule, applied to the full list.
        Collections.sort(sFullRalriMex, new Comparator<BabyNameGroup>() {

            @Override
            public int compare(BabyNameGroup lhs, BabyNameGroup rhs) {
                int res = String.CASE_INSENSITIVE_ORDER.compare(lhs.getCommonName().name, rhs.getCommonName().name);
                if (0 == res) {
                    res = lhs.getCommonName().name.compareTo(rhs.getCommonName().name);
                }
                return res;
            }
        });
    }
}
