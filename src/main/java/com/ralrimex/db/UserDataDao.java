/*
 * Stores the user's quiz answers, favorite names and pending name votes, and links stored names
 * and votes back to the in-memory name catalog through DataSource. getAnswersForQuestion filters
 * the stored rows, and for questions 35, 3 and 39 it rewrites the result from the stored answer of
 * another question by calling itself. The insert-or-update methods first try an update and insert
 * only when no row changed. Their return value is either the updated row count or the new row id,
 * and the text variants return -1 when they update. Answer writes by option also set first-answer
 * flags in shared preferences.
 */
package com.ralrimex.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.ralrimex.R;
import com.ralrimex.components.Answer;
import com.ralrimex.components.BabyNameGroup;
import com.ralrimex.components.BabySpelling;
import com.ralrimex.components.PendingVote;
import com.ralrimex.components.name_filters.BaseNameFilter;
import com.ralrimex.fragments.QuestionsFragment;
import com.ralrimex.utils.LogUtil;
import com.ralrimex.utils.TextUtils;

import java.util.ArrayList;

/**
 * Reads and writes user state in ralrimex_v1.0.sqlite: answers in my_answer, favorite names in
 * my_names, votes in pending_vote. Each method opens and closes its own helper.
 */
public class UserDataDao extends DatabaseDao {

    /**
     * Static, so it hides the inherited open: every unqualified open call in this class gets a
     * UserDatabaseHelper, while other DAOs keep their own.
     */
    protected static synchronized DatabaseHelper open(Context context) throws SQLiteException {
        return new UserDatabaseHelper(context);
    }

    //=====>>>>Answers

    public static ArrayList<Answer> getAnswersForQuestion(Context context, int questionId) {
        // Rows are kept only when they point at an answer option (answerId above zero) or carry
        // nonempty text that contains neither "null" nor "__skip__"; the dependency checks below
        // may then clear or extend the list.
        ArrayList<Answer> answers = new ArrayList<>();

        DatabaseHelper helper = open(context);
        SQLiteDatabase qdb = helper.getWritableDatabaseByName("ralrimex_v1.0.sqlite");

        // The id is concatenated into the filter rather than bound; for example 35 gives
        // '35'==quizpk.
        String where = "'" + questionId + "'==quizpk";

        Cursor cursor = qdb.query("my_answer", null, where, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            LogUtil.d(UserDataDao.class, "Count of answers: " + cursor.getCount());

            do {

                Answer answer = new Answer();
                answer.pk = cursor.getInt(cursor.getColumnIndex("pk"));
                answer.questionId = cursor.getInt(cursor.getColumnIndex("quizpk"));
                answer.answerId = cursor.getInt(cursor.getColumnIndex("answerpk"));
                answer.text = cursor.getString(cursor.getColumnIndex("text"));
                answer.fromDb = true;

                if (answer.answerId > 0 || (!TextUtils.isEmpty(answer.text) && !answer.text.contains("null") && !answer.text.contains("__skip__"))) {
                    answers.add(answer);
                }
                LogUtil.d(UserDataDao.class, answer.toString());

            } while (cursor.moveToNext());


            cursor.close();
        }

        // The database is closed before the dependency lookups, so each recursive call opens and
        // closes its own helper. Those calls pass 34, 1 or 33, which match no branch below, so
        // recursion stops at one level.
        close(helper, qdb);

        // Question 35 depends on the first answer to 34, read as an integer count. No answer or
        // non-numeric text empties the list, and "0" replaces it with one blank Answer(35, "").
        // Any other number keeps the stored answers of 35.
        if (questionId == 35) {
            ArrayList<Answer> existsAnswersHist = getAnswersForQuestion(context, 34);

            if (existsAnswersHist.size() == 0) {
                answers.clear();
            }
            else {
                try {
                    int count = Integer.valueOf(existsAnswersHist.get(0).text);
                    if (count == 0) {
                        answers.clear();
                        answers.add(new Answer(35, ""));
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    answers.clear();
                }
            }

        }
        else if (questionId == 3) {

            // If question 1 has an answer whose first answerId is not 2, a blank Answer(3, "") is
            // appended to the stored ones. If question 1 has no answer, the list is emptied.
            ArrayList<Answer> existsAnswersGender = getAnswersForQuestion(context, 1);

            if (existsAnswersGender.size() > 0) {
                if (existsAnswersGender.get(0).answerId != 2) {
                    answers.add(new Answer(3, ""));
                }
            } else {
                answers.clear();
            }


        }
        else if (questionId == 39) {

            // If question 33's first answer is option 269, the result becomes a single blank
            // Answer(39, ""). If 33 has no answer, the list is emptied, and any other answer
            // leaves it unchanged.
            ArrayList<Answer> existsAnswersGender = getAnswersForQuestion(context, 33);

            if (existsAnswersGender.size() > 0) {
                if (existsAnswersGender.get(0).answerId == 269) {
                    answers.clear();
                    answers.add(new Answer(39, ""));
                }
            } else {
                answers.clear();
            }
        }

        return answers;
    }

    /**
     * Sets the global and per-category first-answer flags before writing. The where clause matches
     * the same pair being written, so the update only reveals whether the row exists. Returns the
     * number of rows updated, or the row id from insert (-1 if the insert fails).
     */
    public static long insertOrUpdateAnswer(Context context, int questionId, int answerId) {
        markFirstAnswer(context);
        // Preferences file named after the app_name string, opened with mode 0 (private). The flag
        // key is suffixed with the current QuestionsFragment.categoryId, and commit writes
        // synchronously.
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        if(!pref.getBoolean("first_answer_" + QuestionsFragment.categoryId, false))
            pref.edit().putBoolean("first_answer_" + QuestionsFragment.categoryId, true).commit();


        long mrows = -1;
        DatabaseHelper helper = open(context);
        SQLiteDatabase qdb = helper.getWritableDatabaseByName("ralrimex_v1.0.sqlite");

        ContentValues values = new ContentValues();
        values.put("quizpk", questionId);
        values.put("answerpk", answerId);

        String where = "quizpk = ? AND answerpk = ?";
        LogUtil.d(UserDataDao.class, "Try to update answer: " + values.toString());
        mrows = qdb.update("my_answer", values, where, new String[]{String.valueOf(questionId), String.valueOf(answerId)});

        if (mrows <= 0) {
            LogUtil.d(UserDataDao.class, "...Failed..Try to inset answer");

            mrows = qdb.insert("my_answer", null, values);
        }

        close(helper, qdb);
        return mrows;
    }

    /**
     * The flag key has no category suffix, so it records that any option answer was ever saved.
     */
    private static void markFirstAnswer(Context context) {
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        if(!pref.getBoolean("first_answer_", false))
            pref.edit().putBoolean("first_answer_", true).commit();
    }

    /**
     * Deletes only the row for this exact question and option pair, and returns how many rows were
     * removed.
     */
    public static long delete(Context context, int questionId, int answerId) {

        long mrows = -1;
        DatabaseHelper helper = open(context);
        SQLiteDatabase qdb = helper.getWritableDatabaseByName("ralrimex_v1.0.sqlite");

        ContentValues values = new ContentValues();
        values.put("quizpk", questionId);
        values.put("answerpk", answerId);

        String where = "quizpk = ? AND answerpk = ?";
        LogUtil.d(UserDataDao.class, "Try to remove answer: " + values.toString());
        mrows = qdb.delete("my_answer", where, new String[]{String.valueOf(questionId), String.valueOf(answerId)});

        LogUtil.d(UserDataDao.class, "Deleted rows: " + mrows);

        close(helper, qdb);
        return mrows;
    }

    /**
     * Deletes every my_answer row for the question whatever its text, and returns the count;
     * values feeds only the log line.
     */
    public static long delete(Context context, int questionId, String text) {

        long mrows = -1;
        DatabaseHelper helper = open(context);
        SQLiteDatabase qdb = helper.getWritableDatabaseByName("ralrimex_v1.0.sqlite");

        ContentValues values = new ContentValues();
        values.put("quizpk", questionId);
        values.put("text", text);

        String where = "quizpk = ?";
        LogUtil.d(UserDataDao.class, "Try to remove answer: " + values.toString());
        mrows = qdb.delete("my_answer", where, new String[]{String.valueOf(questionId)});

        LogUtil.d(UserDataDao.class, "Deleted rows: " + mrows);

        close(helper, qdb);
        return mrows;
    }

    /**
     * Overwrites the text of every row for the question. Returns -1 when at least one row was
     * updated, otherwise the new row id from insert, so a non-negative result means a new row was
     * created.
     */
    public static long insertOrUpdateAnswer(Context context, int questionId, String text) {

        long mrows = -1;
        DatabaseHelper helper = open(context);
        SQLiteDatabase qdb = helper.getWritableDatabaseByName("ralrimex_v1.0.sqlite");

        ContentValues values = new ContentValues();
        values.put("quizpk", questionId);
        values.put("text", text);

        String where = "quizpk = ?";
        LogUtil.d(UserDataDao.class, "Try to update answer for question id: " + questionId + ", " + values.toString());
        mrows = qdb.update("my_answer", values, where, new String[]{String.valueOf(questionId)});

        if (mrows <= 0) {
            LogUtil.d(UserDataDao.class, "...Failed..Try to inset answer");

            mrows = qdb.insert("my_answer", null, values);
        } else {
            mrows = -1;
        }

        close(helper, qdb);
        return mrows;
    }

    /**
     * For questions 35 and 36, only the row whose text equals oldText is replaced. For any other
     * question, every row of the question is overwritten. Return values follow the text-only
     * insertOrUpdateAnswer.
     */
    public static long insertOrUpdateAnswer(Context context, int questionId, String oldText, String text) {

        long mrows = -1;
        DatabaseHelper helper = open(context);
        SQLiteDatabase qdb = helper.getWritableDatabaseByName("ralrimex_v1.0.sqlite");

        boolean isSpecial = questionId == 36 || questionId == 35;

        ContentValues values = new ContentValues();
        values.put("quizpk", questionId);
        values.put("text", text);

        String where = "quizpk = ?" + (isSpecial ? " AND text = ?" : "");
        LogUtil.d(UserDataDao.class, "Try to update answer: " + values.toString());
        // String.valueOf turns a null oldText into "null", which matches only a row holding that
        // text; otherwise nothing updates and a new row is inserted.
        mrows = qdb.update("my_answer", values, where, isSpecial ? new String[]{String.valueOf(questionId), String.valueOf(oldText)} : new String[]{String.valueOf(questionId)});

        if (mrows <= 0) {
            LogUtil.d(UserDataDao.class, "...Failed..Try to inset answer");

            mrows = qdb.insert("my_answer", null, values);
        } else {
            mrows = -1;
        }

        close(helper, qdb);
        return mrows;
    }

    /**
     * Always adds a new row, even when the question already has answers, so one question can hold
     * several text rows. Returns the row id from insert.
     */
    public static long insertAnswer(Context context, int questionId, String text) {


        DatabaseHelper helper = open(context);
        SQLiteDatabase qdb = helper.getWritableDatabaseByName("ralrimex_v1.0.sqlite");

        ContentValues values = new ContentValues();
        values.put("quizpk", questionId);
        values.put("text", text);

        LogUtil.d(UserDataDao.class, "...Failed..Try to inset answer");

        long mrows = qdb.insert("my_answer", null, values);

        close(helper, qdb);
        return mrows;
    }

    //<<<<=====Answers


    //=====>>>>Favorites names

    public static ArrayList<BabyNameGroup> getMyAndFavoritesNames(Context context, String gender) {
        // Passing a null gender returns names of all genders, ordered by seq.
        ArrayList<BabyNameGroup> filtered = new ArrayList<>();

        DatabaseHelper helper = open(context);
        SQLiteDatabase qdb = helper.getWritableDatabaseByName("ralrimex_v1.0.sqlite");

        String where = gender == null ? null : "gender == ?";
        String[] whereArgs = gender == null ? null : new String[]{gender};

        Cursor cursor = qdb.query("my_names", null, where, whereArgs, null, null, "seq ASC");
        if (cursor != null && cursor.moveToFirst()) {
            LogUtil.d(UserDataDao.class, "Count of names: " + cursor.getCount());

            do {

                BabyNameGroup babyNameGroup = new BabyNameGroup();

                BabySpelling userSpell = new BabySpelling();
                // Columns are read by position (0 name, 1 gender, 2 seq), so this depends on the
                // column order of my_names.
                userSpell.name = cursor.getString(0);
                babyNameGroup.gender = cursor.getString(1);
                babyNameGroup.addSpelling(userSpell);
                BabyNameGroup known = DataSource.findBabyName(babyNameGroup.getCommonName().name, babyNameGroup.gender);
                if(known != null) {
                    try {
                        // A known name replaces the user-built group with a clone of the catalog
                        // entry, so the catalog spellings and id are used instead of the stored
                        // spelling. An unknown name keeps the stored spelling with id 0.
                        babyNameGroup = (BabyNameGroup) known.clone();
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
                else
                {
                    babyNameGroup.id = 0;
                }
                babyNameGroup.known = known != null;
                babyNameGroup.seq = cursor.getInt(2);

                //All names from database is favorites
                babyNameGroup.favorite = true;

                filtered.add(babyNameGroup);

                LogUtil.d(UserDataDao.class, babyNameGroup.toString());

            } while (cursor.moveToNext());


            if (cursor != null) {
                cursor.close();
            }
        }
        close(helper, qdb);

        return filtered;
    }

    /**
     * Counts favorites by fetching all my_names rows and reading the cursor count.
     */
    public static int countFavorites(Context context) {

        int result = 0;
        DatabaseHelper helper = open(context);
        SQLiteDatabase qdb = helper.getWritableDatabaseByName("ralrimex_v1.0.sqlite");


        Cursor cursor = qdb.query("my_names", null, null, null, null, null, null);
        if (cursor != null) {
            result = cursor.getCount();
            cursor.close();
        }

        close(helper, qdb);


        return result;
    }

    /**
     * A negative position leaves seq out, so an update keeps the stored order. A new name is given
     * seq equal to the row count plus one; for example, with 3 stored names it gets seq 4 and
     * sorts last. Returns the updated row count or the new row id.
     */
    public static long insertOrUpdateName(Context context, String name, String gender, int position) {

        long mrows = -1;
        DatabaseHelper helper = open(context);
        SQLiteDatabase qdb = helper.getWritableDatabaseByName("ralrimex_v1.0.sqlite");

        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("gender", gender);
        if(position >= 0)
            values.put("seq", position);

        String where = "name = ? AND gender = ? ";
        LogUtil.d(UserDataDao.class, "Try to update name: " + values.toString());
        mrows = qdb.update("my_names", values, where, new String[]{name, gender});

        if (mrows <= 0) {
            LogUtil.d(UserDataDao.class, "...Failed..Try to insert name");
            //New name, so seq to last index
            Cursor cursor = qdb.query("my_names", null, null, null, null, null, null);
            if (cursor != null) {
                values.put("seq", cursor.getCount() + 1);

                cursor.close();
            }
            mrows = qdb.insert("my_names", null, values);
            qdb.update("my_names", values, where, new String[]{name, gender});
        }


        close(helper, qdb);

        LogUtil.d(UserDataDao.class, "Result insert/update: " + mrows);
        return mrows;
    }

    /**
     * Removes the name only for the given gender, and returns the number of rows deleted.
     */
    public static int deleteName(Context context, String name, String gender) {

        int mrows = 0;
        DatabaseHelper helper = open(context);
        SQLiteDatabase qdb = helper.getWritableDatabaseByName("ralrimex_v1.0.sqlite");

        String where = "name = ? AND gender = ?";
        mrows = qdb.delete("my_names", where, new String[]{name, gender});


        LogUtil.d(UserDataDao.class, "Deleted from favorites: " + mrows);

        close(helper, qdb);
        return mrows;
    }

    /**
     * Reads no table. It scans the catalog from DataSource.babiesList and returns clones of the
     * entries whose id is in result_ids and whose gender matches (any gender when null), with like
     * and favorite set to isLiked. Results follow catalog order, and an id repeated in result_ids
     * yields repeated clones.
     */
    public static ArrayList<BabyNameGroup> activityNames(Context context, boolean isLiked, String gender, int[] result_ids) {
        ArrayList<BabyNameGroup> filtered = new ArrayList<>();

        for (BabyNameGroup babyNameGroup : DataSource.babiesList(context, new BaseNameFilter[0])) {
            for (int result_id : result_ids) {
                if (result_id == babyNameGroup.id
                        && (gender == null || babyNameGroup.gender.equals(gender))) {
                    try {
                        BabyNameGroup clone = (BabyNameGroup) babyNameGroup.clone();
                        clone.like = isLiked;
                        clone.favorite = isLiked;
                        filtered.add(clone);
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return filtered;
    }


    //<<<<=====Favorites names


    //=====>>>>Pending votes

    public static ArrayList<PendingVote> getPendingVotes(Context context) {
        // Columns are read by position: pk, name id, like (true when above zero) and timestamp,
        // which is read as a double and truncated to long. Each vote is linked to its catalog
        // entry by name id.
        ArrayList<PendingVote> votes = new ArrayList<>();

        DatabaseHelper helper = open(context);
        SQLiteDatabase qdb = helper.getWritableDatabaseByName("ralrimex_v1.0.sqlite");

        Cursor cursor = qdb.query("pending_vote", null, null, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            LogUtil.d(UserDataDao.class, "Count of votes: " + cursor.getCount());

            do {


                PendingVote vote = new PendingVote();
                vote.pk = cursor.getInt(0);
                int nameId = cursor.getInt(1);
                vote.nameId = nameId;
                vote.like = cursor.getInt(2) > 0;
                vote.babyNameGroup = DataSource.findBabyName(vote.nameId);
                vote.timestamp = (long) cursor.getDouble(3);

                votes.add(vote);

                LogUtil.d(UserDataDao.class, vote.toString());

            } while (cursor.moveToNext());


            cursor.close();
        }
        close(helper, qdb);

        return votes;
    }

    /**
     * Makes sure the catalog is loaded before the name is looked up. getPendingVotes opens and
     * closes its own helper before this method opens one, so the two connections do not overlap.
     */
    public static long insertOrUpdateVote(Context context, int nameId, boolean like) {
        long mrows = -1;

        DataSource.checkRalrimexLoaded(context);
        BabyNameGroup babyNameGroup = DataSource.findBabyName(nameId);

        ArrayList<PendingVote> pendingVotes = getPendingVotes(context);
        int pendingVoteId = -1;


        for (PendingVote pendingVote : pendingVotes) {
            // If several votes share the name id, the last one found wins; only a pk above zero
            // counts as an existing vote below.
            if (pendingVote.nameId == babyNameGroup.id)
                pendingVoteId = pendingVote.pk;
        }


        DatabaseHelper helper = open(context);
        SQLiteDatabase qdb = helper.getWritableDatabaseByName("ralrimex_v1.0.sqlite");

        int count = 0;

        Cursor cursor = qdb.query("pending_vote", null, null, null, null, null, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }

        ContentValues values = new ContentValues();

        // An existing vote is rewritten in place with the new like value and the current time in
        // seconds.
        if (pendingVoteId > 0) {
            values.put("pk", pendingVoteId);
            values.put("baby_name_pk", babyNameGroup.id);
            values.put("like", like);
            values.put("timestamp", System.currentTimeMillis() / 1000);

            String where = "baby_name_pk = ?";
            LogUtil.d(UserDataDao.class, "Try to update vote: " + values.toString());
            mrows = qdb.update("pending_vote", values, where, new String[]{String.valueOf(babyNameGroup.id)});
        } else {
            LogUtil.d(UserDataDao.class, "...Failed..Try to insert vote");

            // A new vote gets pk equal to the row count plus one; for example, with 4 pending
            // votes it gets pk 5.
            values.put("pk", count + 1);
            values.put("baby_name_pk", babyNameGroup.id);
            values.put("like", like);
            values.put("timestamp", System.currentTimeMillis() / 1000);

            mrows = qdb.insert("pending_vote", null, values);
        }


        close(helper, qdb);

        LogUtil.d(UserDataDao.class, "Result insert/update: " + mrows);
        return mrows;
    }

    /**
     * Clears pending_vote and returns the number of rows deleted.
     */
    public static long deleteAllPendingVotes(Context context) {

        long mrows = -1;
        DatabaseHelper helper = open(context);
        SQLiteDatabase qdb = helper.getWritableDatabaseByName("ralrimex_v1.0.sqlite");


        mrows = qdb.delete("pending_vote", null, null);

        LogUtil.d(UserDataDao.class, "Deleted votes: " + mrows);

        close(helper, qdb);

        return mrows;
    }

    //<<<<=====Pending votes

    public static long deleteAllFavorites(Context context) {

        // Clears my_names and returns the number of rows deleted.
        long mrows = -1;
        DatabaseHelper helper = open(context);
        SQLiteDatabase qdb = helper.getWritableDatabaseByName("ralrimex_v1.0.sqlite");


        mrows = qdb.delete("my_names", null, null);

        LogUtil.d(UserDataDao.class, "Deleted favorites: " + mrows);

        close(helper, qdb);

        return mrows;
    }

    /**
     * Empties all three user tables but keeps their schema.
     */
    public static void dropAll(Context context) {
        DatabaseHelper helper = open(context);
        SQLiteDatabase qdb = helper.getWritableDatabaseByName("ralrimex_v1.0.sqlite");


        qdb.delete("pending_vote", null, null);
        qdb.delete("my_answer", null, null);
        qdb.delete("my_names", null, null);


        close(helper, qdb);

    }
}
