/*
 * Central names and positions for the app's SQLite tables. Constants ending in _I are zero-based
 * column positions read through Cursor getters on select * results, so each must match the
 * physical column order of its table. A shifted column makes a reader return the wrong field
 * without any error. Several names alias others, such as the quiz sequence and text columns, so
 * changing one changes all of them.
 */
package com.ralrimex.db;

/**
 * Defines table names, column names and column indexes of the databases.
 */
public final class DbConstants {

    /**
     * Database version.
     */
    public static final int DATABASE_VERSION = 1;


    /**
     * User database name.
     */
    public static final String USER_DATABASE_NAME = "ralrimex_v1.0.sqlite";

    /**
     * Text (resources) database name.
     */
    public static final String TEXT_DATABASE_NAME = "resources.sqlite";

    /**
     * Baby names table.
     */
    public static final String BABY_NAMES_TABLE = "baby_names";
    /**
     * Quiz tables; the question, answer and category column names further down belong to these.
     */
    public static final String TABLE_ANSWER = "quiz_answer";
    public static final String TABLE_QUESTION = "quiz_question";
    public static final String TABLE_CATEGORY = "quiz_category";

    /**
     * Primary key column.
     */
    public static final String PK = "pk";
    /**
     * Shared sequence column name; QUESTION_SEQ and ANSWER_SEQ both reuse it.
     */
    public static final String SEQ = "seq";

    /**
     * {@link #TABLE_QUESTION} table text column.
     */
    public static final String QUESTION = "text";

    /**
     * {@link #TABLE_QUESTION} table type column.
     */
    public static final String QUESTION_TYPE = "type";

    /**
     * {@link #TABLE_QUESTION} table category reference column.
     */
    public static final String QUESTION_CATEGORY_PK = "category_pk";

    /**
     * {@link #TABLE_QUESTION} table sequence column.
     */
    public static final String QUESTION_SEQ = SEQ;

    /**
     * {@link #TABLE_QUESTION} table number column.
     */
    public static final String QUESTION_NUMBER = "number";

    /**
     * {@link #TABLE_ANSWER} table question reference column.
     */
    public static final String ANSWER_QUESTION_PK = "quiz_pk";

    /**
     * {@link #TABLE_ANSWER} table sequence column.
     */
    public static final String ANSWER_SEQ = SEQ;

    /**
     * {@link #TABLE_ANSWER} table text column.
     */
    public static final String ANSWER_TEXT = QUESTION;

    /**
     * {@link #TABLE_CATEGORY} table title column.
     */
    public static final String CATEGORY_TITLE = "title";

    /**
     * Pending vote table, whose three named columns sit at positions 1 to 3.
     */
    public static final String TABLE_PENDING_VOTES = "pending_vote";
    public static final String TABLE_PENDING_VOTES_NAME_PK = "baby_name_pk";
    public static final int TABLE_PENDING_VOTES_NAME_PK_I = 1;
    public static final String TABLE_PENDING_VOTES_LIKE = "like";
    public static final int TABLE_PENDING_VOTES_LIKE_I = 2;
    public static final String TABLE_PENDING_VOTES_TIMESTAMP = "timestamp";
    public static final int TABLE_PENDING_VOTES_TIMESTAMP_I = 3;

    /**
     * Born this day table name.
     */
    public static final String BORN_TABLE = "born_this_day";

    /**
     * {@link #BORN_TABLE} table id column.
     */
    public static final int BORN_ID_I = 1;

    /**
     * {@link #BORN_TABLE} table first name column.
     */
    public static final int BORN_FIRST_NAME_I = 2;

    /**
     * {@link #BORN_TABLE} table last name column.
     */
    public static final int BORN_LAST_NAME_I = 3;

    /**
     * {@link #BORN_TABLE} table birthday column.
     */
    public static final int BORN_BIRTHDAY_I = 4;

    /**
     * {@link #BORN_TABLE} table gender column.
     */
    public static final int BORN_GENDER_I = 5;

    /**
     * {@link #BORN_TABLE} table where place column.
     */
    public static final int BORN_BORN_I = 6;

    /**
     * {@link #BORN_TABLE} table nationality column.
     */
    public static final int BORN_NATIONALITY_I = 7;

    /**
     * {@link #BORN_TABLE} table where type column.
     */
    public static final int BORN_TYPE_I = 8;

    /**
     * {@link #BORN_TABLE} table where description column.
     */
    public static final int BORN_DESCRIPTION_I = 9;


    /**
     * My names table, read by positions 0 to 2.
     */
    public static final String TABLE_MY_NAMES = "my_names";
    public static final int TABLE_MY_NAMES_NAME_I = 0;
    public static final int TABLE_MY_NAMES_GENDER_I = 1;
    public static final int TABLE_MY_NAMES_SEQ_I = 2;

    /**
     * Celebrity table as read by getPerson. pk is taken from position 0 directly, name through
     * description sit at 2 to 9, and notification at 11 is optional. Positions 1 and 10 have no
     * constant.
     */
    public static final String TABLE_CELEBRITY = "celebrity";
    public static final int TABLE_CELEBRITY_NAME_I = 2;
    public static final String TABLE_CELEBRITY_FULL_NAME = "fullname";
    public static final int TABLE_CELEBRITY_FULL_NAME_I = 3;
    public static final String TABLE_CELEBRITY_BIRTHDAY = "birthday";
    public static final int TABLE_CELEBRITY_BIRTHDAY_I = 4;
    public static final int TABLE_CELEBRITY_GENDER_I = 5;
    public static final String TABLE_CELEBRITY_BORN = "born";
    public static final int TABLE_CELEBRITY_BORN_I = 6;
    public static final String TABLE_CELEBRITY_NATIONALITY = "nationality";
    public static final int TABLE_CELEBRITY_NATIONALITY_I = 7;
    public static final String TABLE_CELEBRITY_TYPE = "type";
    public static final int TABLE_CELEBRITY_TYPE_I = 8;
    public static final String TABLE_CELEBRITY_DESCRIPTION = "description";
    public static final int TABLE_CELEBRITY_DESCRIPTION_I = 9;
    /**
     * getPerson reads this only when the cursor has at least 12 columns and uses 0 otherwise.
     */
    public static final int TABLE_CELEBRITY_NOTIFICATION_I = 11;

    /**
     * Its text column reuses QUESTION, so it is named text, as in the quiz tables.
     */
    public static final String TABLE_MY_ANSWER = "my_answer";
    public static final String TABLE_MY_ANSWER_QUESTION = "quizpk";
    public static final String TABLE_MY_ANSWER_PK = "answerpk";
    public static final String TABLE_MY_ANSWER_TEXT = QUESTION;

    public static final String ORIGIN = "origin";

    /**
     * Used with GENDER in the WHERE clause of nameByStringAndGender.
     */
    public static final String NAME = "name";

    /**
     * These capitalised forms differ from the lowercase celebrity column names above; for example
     * TYPE is Type while TABLE_CELEBRITY_TYPE is type.
     */
    public static final String NATIONALITY = "Nationality";
    public static final String BIRTHDAY = "Birthday";
    public static final String BORN = "Born";
    public static final String TYPE = "Type";
    public static final String DESCRIPTION = "Description";
    /**
     * Column names of the per-country classic flags; their positions are listed further down and
     * do not follow this order.
     */
    public static final String CANADIAN_CLASSIC = "canadian_classic";
    public static final String FRANCE_CLASSIC = "france_classic";
    public static final String HISPANIC_CLASSIC = "hispanic_classic";
    public static final String GERMAN_CLASSIC = "german_classic";
    public static final String UK_CLASSIC = "uk_classic";
    public static final String AUSTRALIA_CLASSIC = "australia_classic";
    public static final String US_CLASSIC = "us_classic";

    /**
     * baby_names layout read by getBabyName and getFree, spanning positions 0 to 35, so a row
     * needs at least 36 columns.
     */
    public static final int PK_I = 0;

    public static final int NAME_I = 1;

    public static final int GENDER_I = 2;

    public static final int UNISEX_I = 3;

    public static final String UNISEX = "unisex";

    public static final int ORIGIN_I = 4;

    public static final String ORIGIN2 = "origin2";

    public static final int ORIGIN2_I = 5;

    public static final String MEANING = "meaning";

    public static final int MEANING_I = 6;

    public static final String RELIGION_BIBL = "biblical";

    public static final int RELIGION_BIBL_I = 7;

    public static final String RELIGION_MUSLIM = "muslim";

    public static final int RELIGION_MUSLIM_I = 8;

    public static final String RELIGION_HINDU = "hindu";

    public static final int RELIGION_HINDU_I = 9;

    /**
     * getBabyName stores this column in religionSikh, so the constant name and the column name
     * differ.
     */
    public static final String RELIGION_SIKH = "sanskrit";

    public static final int RELIGION_SIKH_I = 10;

    public static final String RARE_NAMES = "rare";

    public static final int RARE_NAMES_I = 11;

    public static final String INTERNATIONAL_NAME = "international";

    public static final int INTERNATIONAL_I = 12;

    /**
     * Rank columns 13 to 26 are read as ints and narrowed to short.
     */
    public static final String OVERALL_RANK = "overall";

    public static final int OVERALL_RANK_I = 13;

    public static final String US_RANK = "us";

    public static final int US_RANK_I = 14;

    public static final String UK_RANK = "uk";

    public static final int UK_RANK_I = 15;

    public static final String CANADA_RANK = "canada";

    public static final int CANADA_RANK_I = 16;

    public static final String AUSTRALIA_RANK = "australia";

    public static final int AUSTRALIA_RANK_I = 17;

    public static final String FRANCE_RANK = "france";

    public static final int FRANCE_RANK_I = 18;

    public static final String HISPANIC_RANK = "hispanic";

    public static final int HISPANIC_RANK_I = 19;

    public static final String GERMAN_RANK = "german";

    public static final int GERMAN_RANK_I = 20;

    public static final String SWEDISH_RANK = "swedish";

    public static final int SWEDISH_RANK_I = 21;

    public static final String SPANISH_RANK = "spanish";

    public static final int SPANISH_RANK_I = 22;

    public static final String ITALIAN_RANK = "italian";

    public static final int ITALIAN_RANK_I = 23;

    public static final String TURKISH_RANK = "turkish";

    public static final int TURKISH_RANK_I = 24;

    public static final String RUSSIAN_RANK = "russian";

    public static final int RUSSIAN_RANK_I = 25;

    public static final String DUTCH_RANK = "dutch";

    public static final int DUTCH_RANK_I = 26;

    public static final String GENERIC_CLASSIC = "classic";

    /**
     * Classic flags occupy 27 to 34 but not in declaration order: UK is 28, US 29, Canada 30,
     * Australia 31, France 32, Hispanic 33 and German 34.
     */
    public static final int GENERIC_CLASSIC_I = 27;

    public static final int US_CLASSIC_I = 29;

    public static final int UK_CLASSIC_I = 28;

    public static final int CANADIAN_CLASSIC_I = 30;

    public static final int AUSTRALIA_CLASSIC_I = 31;
    public static final int GERMAN_CLASSIC_I = 34;
    public static final int FRANCE_CLASSIC_I = 32;

    public static final int HISPANIC_CLASSIC_I = 33;

    /**
     * Last baby_names position read; a value of exactly 1 means the name is listed without
     * purchase.
     */
    public static final int FREE_I = 35;

    /**
     * Like table positions run from 1 to 7; LIKE_NAME_ID belongs to the same run even without the
     * _I suffix.
     */
    public static final String FAVORITE = "Like";
    public static final int LIKE_NAME_ID = 1;

    public static final int LIKE_GENDER_I = 2;
    public static final int LIKE_NAME_I = 3;
    public static final int LIKE_MEANING_I = 4;
    public static final int LIKE_ORIGIN_I = 5;
    public static final int LIKE_RANKING_I = 6;
    public static final int LIKE_FAVORITE_I = 7;

    /**
     * Gender column of baby_names, matched against M or F by nameByStringAndGender.
     */
    public static final String GENDER = "gender";
    public static final String _NAME_ID = "name_id";
    public static final String RANKING = "ranking";
    public static final String FIRST_NAME = "First_name";
    public static final String LAST_NAME = "Last_name";
}
