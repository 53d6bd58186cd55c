/*
 * Stores and reads this app's user data in a Parse cloud backend: profile fields and photo URLs on
 * the current ParseUser, like/dislike votes as nameVote records, and a gzip copy of the local
 * SQLite database as a per-user backup record. Votes are written locally first through
 * UserDataDao, and sendPendingVotes later uploads that queue; read paths merge server records with
 * any votes still queued. Queries over many records run as callback chains: each page of up to
 * 1000 records is appended to one shared list, and a full page starts the next query with a larger
 * skip. The last, shorter page hands the whole list to a processing step. The static mContext set
 * by init is shared by every method, and while it is null the network checks are skipped and
 * getNameDetails falls back to a random value.
 */
package com.ralrimex.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.ralrimex.BaseActivity;
import com.ralrimex.components.BabyNameGroup;
import com.ralrimex.components.BabyNameVote;
import com.ralrimex.components.PendingVote;
import com.ralrimex.components.Settings;
import com.ralrimex.components.Vote;
import com.ralrimex.db.DataSource;
import com.ralrimex.db.UserDataDao;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The main Parse related component of the application
 * <p/>
 * A Parse.com cloud is used to store some information about the user.
 * This information helps to analyze user votes aggregating all information.
 * <p/>
 * This also allows to preserve user's favorites.
 */
public class ParseHelper {

    /**
     * Keys of the fields this class writes on the ParseUser object through put before
     * saveInBackground.
     */
    public static final String USER_USER_GENDER = "gender";
    public static final String USER_FIRST_NAME = "firstName";
    public static final String USER_LAST_NAME = "lastName";
    public static final String USER_BABY_GENDER = "babygender";
    public static final String USER_LOCATION = "location";
    public static final String USER_PIC_URL = "pictureURL";
    public static final String USER_ACCOUNT_TYPE = "account_type";

    /**
     * A nameVote record links a user pointer ("user") to a baby name id ("namepk") and an
     * "activity" string that is either "like" or "dislike"; every vote reader and writer below
     * relies on these three keys.
     */
    public static final String NAME_VOTE_CLASS = "nameVote";
    public static final String NAME_VOTE_ACTIVITY = "activity";
    public static final String NAME_VOTE_LIKE = "like";
    public static final String NAME_VOTE_DISLIKE = "dislike";
    public static final String NAME_VOTE_USER = "user";
    public static final String NAME_VOTE_ID = "namepk";

    /**
     * A backup record in RalriMexDB points to its user and holds the compressed database file
     * under "database"; wherever several records match a user, only the first returned one is read
     * or updated.
     */
    public static final String DATABASE_USER = "user";
    public static final String DATABASE_BASE = "database";
    public static final String DATABASE_CLASS = "RalriMexDB";
    public static final String DATABASE_HISTORY_CLASS = "History_RalriMexDB";
    public static final String DATABASE_UPDATED_AT = "updatedAt";
    public static final String USER_DUE_DATE = "duedate";

    public static final String USER_PHOTO_CLASS = "UserPhoto";
    public static final String USER_PHOTO_USER = "user";
    public static final String USER_PHOTO_IMAGE_FILE = "imageFile";

    /**
     * Page size for the chained queries: a page of exactly this many records is taken to mean more
     * may follow. Some queries below pass the literal 1000, which equals this value.
     */
    public static final int QUERY_LIMIT = 1000;

    /**
     * Shared by every static method. It is null until init runs, and while null each "(mContext ==
     * null) || isNetworkAvailable" test passes without checking the network.
     */
    private static Context mContext;

    /**
     * Call before the other methods so that connectivity checks and the stored-vote cache in
     * getNameDetails are used instead of their fallbacks.
     */
    public static void init(Context context) {
        mContext = context;
    }

    /**
     * Saves user image in Parse's online storage
     *
     * @param image    The file to be saved
     * @param callback A call-back listener
     */
    public static void saveUsersPhoto(File image, final ParseHelperCallback callback) {
        // With no signed-in user nothing is uploaded and the callback, if given, is told the work
        // is complete.
        if (ParseUser.getCurrentUser() == null) {
            if (callback != null) {
                callback.onComplete();
            }
        } else if ((mContext == null) || ConnectionHelper.isNetworkAvailable(mContext)) {
            // A null image ends the call without any callback.
            if (image != null) {
                final ParseUser user = ParseUser.getCurrentUser();
                // The whole image is read into memory and uploaded under the user's username plus
                // ".jpg".
                byte[] data = fileInBytes(image);
                final ParseFile file = new ParseFile(user.getUsername() + ".jpg", data);
                // Three steps run in order: upload the file, create a UserPhoto record pointing to
                // the user and the file, then store the file's URL on the user through
                // saveUserPhoto, which calls onComplete. A failure at the first two steps also
                // calls onComplete, so the callback alone does not show whether the photo was
                // stored.
                file.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null) {
                            final ParseObject imageObject = new ParseObject(USER_PHOTO_CLASS);
                            imageObject.put(USER_PHOTO_USER, user);
                            imageObject.put(USER_PHOTO_IMAGE_FILE, file);

                            imageObject.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    if (e == null) {
                                        // The URL is read back from the saved record, so it is the
                                        // address the server assigned to the stored file.
                                        saveUserPhoto(user, imageObject.getParseFile(USER_PHOTO_IMAGE_FILE).getUrl(), callback);
                                    } else {
                                        callback.onComplete();
                                    }
                                }
                            });
                        } else {
                            callback.onComplete();
                        }
                    }
                });
            }
        } else {
            // Offline: nothing is uploaded and only internetConnectionError is reported.
            callback.internetConnectionError();
        }
    }

    /**
     * Saves the url of user image for the current Parse user
     *
     * @param url The url of image
     */
    public static void saveUsersPhoto(String url) {
        // Fire-and-forget: no connectivity check and no result; does nothing when no user is
        // signed in.
        if (ParseUser.getCurrentUser() != null) {
            ParseUser user = ParseUser.getCurrentUser();
            user.put(USER_PIC_URL, url);
            user.saveInBackground();
        }
    }

    /**
     * Saves user image online
     *
     * @param user     Current Parse user to be saved the image for
     * @param url      Online url of saved photo in Parse
     * @param callback A call-back listener
     */
    public static void saveUserPhoto(ParseUser user, String url, final ParseHelperCallback callback) {
        // Unlike the two-argument overload, this one checks connectivity first and reports
        // onComplete once the save ends, whether or not it raised an error.
        if ((mContext == null) || ConnectionHelper.isNetworkAvailable(mContext)) {
            user.put(USER_PIC_URL, url);
            user.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    callback.onComplete();
                }
            });
        } else {
            callback.internetConnectionError();
        }
    }

    /**
     * Saves the url of user image for the given Parse user
     *
     * @param user Current Parse user to be saved the image for
     * @param url  Url of the photo
     */
    public static void saveUserPhoto(ParseUser user, String url) { //save User's photo
        // No connectivity check and no result; the given user must not be null.
        user.put(USER_PIC_URL, url);
        user.saveInBackground();
    }

    /**
     * Deletes user image
     */
    public static void removeUsersPhoto() {
        // The photo is "removed" by setting its URL field to an empty string; the UserPhoto record
        // and the uploaded file are left on the server.
        if (ParseUser.getCurrentUser() != null) {
            ParseUser user = ParseUser.getCurrentUser();
            user.put(USER_PIC_URL, "");
            user.saveInBackground();
        }
    }

    /**
     * Saves user's gender
     *
     * @param userGender Should be M or F
     */
    public static void saveUsersGender(String userGender) {
        // The value is stored as given, without checking it is M or F.
        if (ParseUser.getCurrentUser() != null) {
            ParseUser user = ParseUser.getCurrentUser();
            user.put(USER_USER_GENDER, userGender);
            user.saveInBackground();
        }
    }

    /**
     * Saves user's data
     *
     * @param firstName  User's first name
     * @param lastName   User's last name
     * @param babyGender Expect M or F
     * @param dueDate    User's due date
     * @param location   User's location
     * @param callback   A call back listener
     */
    public static void saveUsersData(String firstName, String lastName, String babyGender,
                                     Date dueDate, String location, final ParseHelperCallback callback) {
        // With no signed-in user nothing is saved and completion is reported straight away.
        if (ParseUser.getCurrentUser() == null) {
            callback.onComplete();
        } else if ((mContext == null) || ConnectionHelper.isNetworkAvailable(mContext)) {
            ParseUser user = ParseUser.getCurrentUser();
            user.put(USER_FIRST_NAME, firstName);
            user.put(USER_LAST_NAME, lastName);
            user.put(USER_BABY_GENDER, babyGender);
            user.put(USER_DUE_DATE, dueDate);
            // The location is stored as the ISO code that TextUtils.getISOByCountry returns for
            // it, not as the text passed in.
            user.put(USER_LOCATION, TextUtils.getISOByCountry(location));
            // onComplete is called when the save ends, whether or not it failed.
            user.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    callback.onComplete();
                }
            });
        } else {
            callback.internetConnectionError();
        }
    }

    /**
     * Determines if the user has already voted to the certain baby name
     *
     * @param activity Current activity is sent for
     * @param nameId   Id of baby name
     * @param callback A call-back listener
     */
    public static void isAlreadyVoted(BaseActivity activity, final long nameId, final ParseHelperAlreadyVotedCallback callback) {
        // The connectivity test comes first, so offline this reports onInternetConnectionError
        // even for a name that has a queued local vote. Online, the order is: local queue, then
        // signed-in user, then server lookup.
        if ((mContext == null) || ConnectionHelper.isNetworkAvailable(mContext)) {
            // A vote still waiting in the local queue counts as voted, even though it has not
            // reached the server yet.
            ArrayList<PendingVote> votes = UserDataDao.getPendingVotes(activity);
            for (PendingVote p : votes) {
                if (p != null && p.nameId == nameId) {
                    callback.onAlreadyVoted();
                    return;
                }
            }

            // Without a signed-in user there are no server records to check, so only the local
            // queue decides the answer.
            final ParseUser user = ParseUser.getCurrentUser();

            if (user == null) {
                callback.onNotVoted();
                return;
            }
            // Looks for one record with this user and name id. OBJECT_NOT_FOUND, the code
            // getFirstInBackground reports when nothing matches, maps to onNotVoted, and any other
            // error maps to onFail.
            ParseQuery<ParseObject> query = ParseQuery.getQuery(NAME_VOTE_CLASS);
            query.whereEqualTo(NAME_VOTE_USER, user);
            query.whereEqualTo(NAME_VOTE_ID, nameId);
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject parseObject, ParseException e) {
                    if (e != null) {
                        if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                            callback.onNotVoted();
                        } else {
                            callback.onFail();
                        }
                    } else {
                        callback.onAlreadyVoted();
                    }

                }
            });
        } else {
            callback.onInternetConnectionError();
        }
    }

    /**
     * Interface to deliver results about baby name likes and dislikes
     */
    public interface ParseHelperAlreadyVotedCallback {
        /**
         * Fired when baby name was voted already
         */
        void onAlreadyVoted();

        /**
         * Fired when baby name wasn't voted yet
         */
        void onNotVoted();

        /**
         * Fired if exception in {@link ParseHelper#isAlreadyVoted(BaseActivity, long, ParseHelperAlreadyVotedCallback)}
         */
        void onFail();

        /**
         * Indicates about lost Internet connection
         */
        void onInternetConnectionError();
    }

    /**
     * Returns information on a single baby name
     *
     * @param vote     Vote object to determine which name should be looked for
     * @param callback A call-back listener
     */
    public static void getNameDetails(Vote vote, ParseHelperVoteCallback callback) {
        // A null callback makes the whole call a no-op, including the cache update below.
        if (callback != null) {
            if (mContext != null) {
                // Cached per-name results from Settings come first, and the first entry whose
                // nameId matches is returned without computing anything.
                ArrayList<BabyNameVote> storedVotes = Settings.getStoredVotes(mContext);

                for (BabyNameVote en : storedVotes) {
                    if (en.nameId == vote.id) {
                        vote.value = en.voteValue;
                        callback.success(vote);
                        return;
                    }
                }

                // A fraction from ProfileUtils is scaled to a whole percent and truncated; if it
                // returns 0.427, the value becomes 42.
                vote.value = (int) (100.0 * ProfileUtils.getUserVotePctWithFakeData(mContext, DataSource.findBabyName(vote.id)));
                // The computed value is cached so the next call for this id returns from the loop
                // above.
                Settings.updateStoredVotes(vote.id, vote.value, mContext);

                callback.success(vote);
            } else {
                // No context: nextInt(94) yields 0 to 93, so the value ranges from 97 down to 4.
                vote.value = 97 - new Random().nextInt(94);
                callback.success(vote);
            }
        }
    }

    /**
     * This is a helper method to count all votes for a certain baby name
     *
     * @param vote      Vote object to update the value
     * @param skip      Skip to a page
     * @param objects   An array list of {@link com.parse.ParseObject}
     * @param callback  A call-back listener
     * @return          An object callback
     */
    private static FindCallback getNameDetailsCallback(final Vote vote, final int skip,
                                                       final ArrayList<ParseObject> objects, final ParseHelperVoteCallback callback) {
        // Builds one link of a chain that collects every vote record for vote.id. Each link knows
        // the skip of the page it receives; a full page queries skip + 1000 with a new link, and a
        // shorter page, even an empty one, ends the chain and starts the count. Example: 2300
        // records arrive as pages of 1000, 1000 and 300 at skips 0, 1000 and 2000.
        return new FindCallback() {
            @Override
            public void done(Object o, Throwable throwable) {
                // The work is done in the untyped done(Object, Throwable) form; the typed form
                // below has an empty body. Any error or null page ends the chain with fail, if a
                // callback was given.
                if (throwable == null && o != null) {
                    objects.addAll((List<ParseObject>) o);
                    if (((List<ParseObject>) o).size() == QUERY_LIMIT) {
                        ParseQuery query = new ParseQuery(NAME_VOTE_CLASS);
                        query.whereEqualTo(NAME_VOTE_ID, vote.id);
                        query.setSkip(skip + QUERY_LIMIT);
                        query.setLimit(QUERY_LIMIT);
                        query.findInBackground(getNameDetailsCallback(vote, skip + QUERY_LIMIT, objects, callback));
                    } else {
                        calculateNameDislikes(vote, objects, callback);
                    }
                } else {
                    if (callback != null) {
                        callback.fail();
                    }
                }
            }

            @Override
            public void done(List list, ParseException e) {

            }
        };
    }

    /**
     * Counting runs in an AsyncTask, so the result reaches the callback in onPostExecute.
     */
    private static void calculateNameDislikes(final Vote vote, final ArrayList<ParseObject> objects, final ParseHelperVoteCallback callback) {
        new CalculateNameActivityTask(vote, objects, callback).execute();
    }

    /**
     * Holds the vote whose value is filled in, the full record list from the chain, and the
     * callback told the result.
     */
    private static class CalculateNameActivityTask extends AsyncTask<Void, Void, Void> {
        private Vote mVote;
        private ArrayList<ParseObject> mObjects;
        private ParseHelperVoteCallback mCallback;
        public CalculateNameActivityTask(Vote vote, ArrayList<ParseObject> objects,
                                         ParseHelperVoteCallback callback) {
            mVote = vote;
            mObjects = objects;
            mCallback = callback;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The result is cached in Settings, the same store getNameDetails reads, before the
            // callback is told.
            Settings.updateStoredVotes(mVote.id, mVote.value, mContext);
            if (mCallback != null) {
                mCallback.success(mVote);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Only activities equal to "like" or "dislike" are counted; records with no activity
            // or another value are ignored.
            int like = 0;
            int dislike = 0;
            for (ParseObject o : mObjects) {
                if (o.get(NAME_VOTE_ACTIVITY) != null && o.get(NAME_VOTE_ACTIVITY).equals(NAME_VOTE_LIKE))
                    like++;
                if (o.get(NAME_VOTE_ACTIVITY) != null && o.get(NAME_VOTE_ACTIVITY).equals(NAME_VOTE_DISLIKE))
                    dislike++;
            }

            int sum = like + dislike;
            // The value is the share of dislikes in percent, computed in float and truncated: 3
            // likes and 1 dislike give 100 / 4 * 1 = 25. Zero votes would divide by zero, so the
            // divisor becomes 1.
            mVote.value = (int) ((100f / ((sum == 0) ? 1f : sum)) * (dislike));

            // Clamp one-sided results to 3% and 97%
            if (dislike == 0)
                if (like != 0)
                    mVote.value = 3;
            // Together with the check above, the result is pinned to 3 when all votes are likes
            // and to 97 when all are dislikes.
            if (like == 0) {
                if (dislike != 0)
                    mVote.value = 97;
            }
            // No counted votes at all also gives 97, the same value as all dislikes.
            if (like == 0 && dislike == 0) {
                mVote.value = 97;
            }
            return null;
        }
    }

    /**
     * Saves user's like or dislike action for a baby name
     *
     * @param nameId      Id of baby name
     * @param userApprove True if user likes the baby name
     * @param context     Application context
     */
    public static void saveVoteAction(final int nameId, final boolean userApprove, Context context) {
        // Only local storage is written here; the vote reaches the server later when
        // sendPendingVotes uploads the queue.
        UserDataDao.insertOrUpdateVote(context, nameId, userApprove);
        if (!userApprove) { // A disliked name is removed from favorites
            // The favorite is cleared only when the name is known and currently a favorite; the
            // call passes its common name, true for gender "M", and false.
            BabyNameGroup name = DataSource.findBabyName(nameId);
            if (name != null && DataSource.isFavorite(name.id)) {
                DataSource.favorite(context, name.getCommonName().name, name.gender.equals("M"), false);
            }
        }
    }

    /**
     * Helper method to update the like action
     *
     * @param user        Current Parse user
     * @param userId      Id of baby name
     * @param userApprove True if user likes the baby name
     * @param skip        Skip to specific page
     * @param objects     An array of {@link com.parse.ParseObject}
     * @return An object callback
     */
    private static FindCallback saveVoteActionCallback(final ParseUser user, final int userId,
                                                       final boolean userApprove, final int skip, final ArrayList<ParseObject> objects) {
        // One link of a chain that collects every vote record of the user, then calls
        // checkAndSaveAction with userId, which is compared there with each record's "namepk". An
        // error or null page ends the chain without saving anything.
        return new FindCallback() {
            @Override
            public void done(Object o, Throwable throwable) {
                if (throwable == null && o != null) {
                    objects.addAll((List<ParseObject>) o);
                    // 1000 here matches QUERY_LIMIT; a full page asks for the next one with skip
                    // advanced by 1000.
                    if (((List<ParseObject>) o).size() == 1000) {
                        ParseQuery query = new ParseQuery(NAME_VOTE_CLASS);
                        query.whereEqualTo(NAME_VOTE_USER, user);
                        query.setSkip(skip + 1000);
                        query.setLimit(1000);
                        query.findInBackground(saveVoteActionCallback(user, userId, userApprove, skip + 1000, objects));
                    } else {
                        checkAndSaveAction(user, userId, userApprove, objects);
                    }
                }
            }

            @Override
            public void done(List list, ParseException e) {

            }
        };
    }

    /**
     * Looks for the user's existing record for this name so that a changed vote updates it in
     * place instead of adding a second record. This holds only if objects contains all of the
     * user's records, which the paging chain gathers.
     */
    private static void checkAndSaveAction(ParseUser user, int userId, boolean userApprove, ArrayList<ParseObject> objects) {
        boolean newRecord = true;
        ParseObject voteObject = new ParseObject(NAME_VOTE_CLASS);
        for (ParseObject o : objects) {
            // The stored "namepk" value is compared with equals against the boxed int, so the
            // first record whose stored value equals it wins.
            if (o.get(NAME_VOTE_ID) != null && o.get(NAME_VOTE_ID).equals(userId)) {
                newRecord = false;
                voteObject = o;
                break;
            }
        }
        // A new record gets the name id, the activity and the user pointer; an existing one only
        // has its activity changed. Both saves run without a callback.
        if (newRecord) {
            voteObject.put(NAME_VOTE_ID, userId);
            voteObject.put(NAME_VOTE_ACTIVITY, (userApprove) ? NAME_VOTE_LIKE : NAME_VOTE_DISLIKE);
            voteObject.put(NAME_VOTE_USER, user);
            voteObject.saveInBackground();
        } else {
            voteObject.put(NAME_VOTE_ACTIVITY, (userApprove) ? NAME_VOTE_LIKE : NAME_VOTE_DISLIKE);
            voteObject.saveInBackground();
        }
    }

    /**
     * Uploads a batch of pending votes: first the chain collects all of the user's records, then
     * each vote updates or creates one record. With no signed-in user nothing happens, and the
     * batch is not queued again.
     */
    public static void saveVoteActionArray(ArrayList<PendingVote> votesArray, BaseActivity activity) {
        if (ParseUser.getCurrentUser() != null) {
            ArrayList<ParseObject> fullUsersVoteList = new ArrayList<>();

            ParseQuery<ParseObject> query = ParseQuery.getQuery(NAME_VOTE_CLASS);
            ParseUser user = ParseUser.getCurrentUser();
            query.whereEqualTo(NAME_VOTE_USER, user);
            query.setSkip(0);
            query.setLimit(1000);
            // The chain starts at skip 0 and shares fullUsersVoteList across every page.
            query.findInBackground(saveVoteActionArrayCallback(user, votesArray, 0, fullUsersVoteList, activity));
        }
    }

    private static FindCallback saveVoteActionArrayCallback(final ParseUser user, final ArrayList<PendingVote> votesArray, final int skip, final ArrayList<ParseObject> objects, final Context context) {
        return new FindCallback() {
            @Override
            public void done(Object o, Throwable throwable) {
                // A failed page ends the chain, none of the batch is saved, and its votes go back
                // to the local queue.
                if (throwable == null && o != null) {
                    objects.addAll((List<ParseObject>) o);
                    // A full page means more records may exist, so the next page is requested
                    // before any vote is checked.
                    if (((List<ParseObject>) o).size() == QUERY_LIMIT) {
                        ParseQuery query = new ParseQuery(NAME_VOTE_CLASS);
                        query.whereEqualTo(NAME_VOTE_USER, user);
                        query.setSkip(skip + QUERY_LIMIT);
                        query.setLimit(QUERY_LIMIT);
                        query.findInBackground(saveVoteActionArrayCallback(user, votesArray, skip + QUERY_LIMIT, objects, context));
                    } else {
                        // All of the user's records are now in objects, so each vote can find its
                        // existing record.
                        checkAndSaveActionArray(user, votesArray, objects, context);
                    }
                } else {
                    for (PendingVote vote : votesArray) {
                        UserDataDao.insertOrUpdateVote(context, vote.nameId, vote.like);
                    }
                }
            }

            @Override
            public void done(List list, ParseException e) {

            }
        };
    }

    /**
     * Each vote is handled on its own: a linear search of objects, then a save whose callback
     * requeues the vote if it fails. Records created here are not added to objects, so two votes
     * in the batch for the same new name would each create a record.
     */
    private static void checkAndSaveActionArray(ParseUser user, ArrayList<PendingVote> votesArray, ArrayList<ParseObject> objects, final Context context) {
        for (final PendingVote vote : votesArray) {
            // A vote whose save fails goes back to the local queue.
            SaveCallback requeue = new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    // A successful save leaves the vote out of the local queue; only failed saves
                    // are written back.
                    if (e != null) {
                        UserDataDao.insertOrUpdateVote(context, vote.nameId, vote.like);
                    }
                }
            };
            ParseObject voteObject = new ParseObject(NAME_VOTE_CLASS);
            boolean newRecord = true;
            for (ParseObject o : objects) {
                // Matching uses the stored "namepk" value against the boxed nameId; the first
                // equal record is updated.
                if (o.get(NAME_VOTE_ID) != null && o.get(NAME_VOTE_ID).equals(vote.nameId)) {
                    newRecord = false;
                    voteObject = o;
                    break;
                }
            }
            if (newRecord) {
                voteObject.put(NAME_VOTE_ID, vote.nameId);
                voteObject.put(NAME_VOTE_ACTIVITY, (vote.like) ? NAME_VOTE_LIKE : NAME_VOTE_DISLIKE);
                voteObject.put(NAME_VOTE_USER, user);
                voteObject.saveInBackground(requeue);
            } else {
                voteObject.put(NAME_VOTE_ACTIVITY, (vote.like) ? NAME_VOTE_LIKE : NAME_VOTE_DISLIKE);
                voteObject.saveInBackground(requeue);
            }
        }
    }

    /**
     * Uploads the whole local vote queue and empties it; with no signed-in user the queue stays
     * where it is and is read by the getAllUserLikes paths.
     */
    public static void sendPendingVotes(BaseActivity activity) {
        if (ParseUser.getCurrentUser() != null) {
            ArrayList<PendingVote> origin = UserDataDao.getPendingVotes(activity);
            // An empty queue starts no query.
            if (origin.size() > 0) {
                // The batch works on its own list, so the upload chain keeps its votes after the
                // queue is deleted.
                ArrayList<PendingVote> votes = new ArrayList<>();
                for (PendingVote v : origin) {
                    votes.add(v);
                }
                saveVoteActionArray(votes, activity);
                // The local queue is cleared as soon as the upload chain starts, not when its
                // saves finish. The chain works from the copy made above and queues a vote again
                // when its upload fails.
                UserDataDao.deleteAllPendingVotes(activity);
            }
        }
    }


    /**
     * Downloads all user's baby names
     *
     * @param activity Current activity
     * @param callback A call-back callback
     */
    public static void getAllUserLikes(BaseActivity activity, final ParseHelperLikesCallback callback) {
        if (ParseUser.getCurrentUser() == null) { //For users without parse account the votes are read from local DB
            ArrayList<BabyNameGroup> babyNameGroups = new ArrayList<>();
            // Each queued vote is turned into its name group; null entries and ids DataSource does
            // not know are skipped.
            ArrayList<PendingVote> votes = UserDataDao.getPendingVotes(activity);
            for (PendingVote p : votes) {

                if (p == null) {
                    continue;
                }

                BabyNameGroup name = DataSource.findBabyName(p.nameId);
                if (name == null) {
                    continue;
                }

                // Favorite status is read from DataSource and the like flag from the queued vote.
                name.favorite = DataSource.isFavorite(p.nameId);
                name.like = p.like;

                babyNameGroups.add(name);
            }
            // The local path answers at once, without a network check.
            callback.onComplete(babyNameGroups);
        } else if ((mContext == null) || ConnectionHelper.isNetworkAvailable(mContext)) {
            ArrayList<ParseObject> activityList = new ArrayList<>();

            ParseQuery<ParseObject> query = ParseQuery.getQuery(NAME_VOTE_CLASS);
            ParseUser user = ParseUser.getCurrentUser();
            query.whereEqualTo(NAME_VOTE_USER, user);
            query.setSkip(0);
            query.setLimit(1000);
            // Signed in: the user's records are collected page by page, then merged with any votes
            // still queued locally.
            query.findInBackground(getAllUserLikesCallback(activity, user, 0, activityList, callback));
       } else {
            // Offline while signed in: no local result is offered, only the error.
            callback.internetConnectionError();
        }
    }

    /**
     * Downloads all user's approved and dislike baby names
     *
     * @param activity Current activity
     * @param isLike   Filters only approved (if true) or disliked (if false) names
     * @param callback A call-back callback
     */
    public static void getAllUserLikes(BaseActivity activity, final boolean isLike, final ParseHelperLikesCallback callback) {
        if (ParseUser.getCurrentUser() == null) {//For users without parse account the votes are read from local DB
            ArrayList<BabyNameGroup> babyNameGroups = new ArrayList<>();
            ArrayList<PendingVote> votes = UserDataDao.getPendingVotes(activity);
            for (PendingVote p : votes) {
                // Only queued votes whose like flag equals isLike are kept.
                if (p == null || p.like != isLike) {
                    continue;
                }

                BabyNameGroup name = DataSource.findBabyName(p.nameId);
                if (name == null) {
                    continue;
                }

                name.favorite = DataSource.isFavorite(p.nameId);
                name.like = isLike;

                babyNameGroups.add(name);
            }
            callback.onComplete(babyNameGroups);
        } else if ((mContext == null) || ConnectionHelper.isNetworkAvailable(mContext)) {
            ArrayList<ParseObject> activityList = new ArrayList<>();

            ParseQuery<ParseObject> query = ParseQuery.getQuery(NAME_VOTE_CLASS);
            ParseUser user = ParseUser.getCurrentUser();
            query.whereEqualTo(NAME_VOTE_USER, user);
            query.setSkip(0);
            query.setLimit(1000);
            // The isLike filter is applied after all pages are collected, in prepareAndSendNames.
            query.findInBackground(getAllUserLikesCallback(activity, user, isLike, 0, activityList, callback));
        } else {
            callback.internetConnectionError();
        }
    }

    /**
     * Paging link for the unfiltered likes query; it mirrors the chains above and ends with
     * prepareAndSendNames.
     */
    private static FindCallback getAllUserLikesCallback(final BaseActivity activity, final ParseUser user,
                                                            final int skip, final ArrayList<ParseObject> objects, final ParseHelperLikesCallback callback) {
        return new FindCallback() {
            @Override
            public void done(Object o, Throwable throwable) {
                if (throwable == null && o != null) {
                    objects.addAll((List<ParseObject>) o);
                    if (((List<ParseObject>) o).size() == QUERY_LIMIT) {
                        ParseQuery query = new ParseQuery(NAME_VOTE_CLASS);
                        query.whereEqualTo(NAME_VOTE_USER, user);
                        query.setSkip(skip + QUERY_LIMIT);
                        query.setLimit(QUERY_LIMIT);
                        query.findInBackground(getAllUserLikesCallback(activity, user, skip + QUERY_LIMIT, objects, callback));
                    } else {
                        prepareAndSendNames(activity, objects, callback);
                    }
                } else {
                    // An error or null page ends the chain with an empty list, so queued local
                    // votes are not returned either.
                    callback.onComplete(new ArrayList<BabyNameGroup>());
                }
            }

            @Override
            public void done(List list, ParseException e) {

            }
        };
    }

    /**
     * Paging link for the filtered query; identical to the one above except that isLike is passed
     * along to prepareAndSendNames.
     */
    private static FindCallback getAllUserLikesCallback(final BaseActivity activity, final ParseUser user, final boolean isLike,
                                                        final int skip, final ArrayList<ParseObject> objects, final ParseHelperLikesCallback callback) {
        return new FindCallback() {
            @Override
            public void done(Object o, Throwable throwable) {
                if (throwable == null && o != null) {
                    objects.addAll((List<ParseObject>) o);
                    if (((List<ParseObject>) o).size() == QUERY_LIMIT) {
                        ParseQuery query = new ParseQuery(NAME_VOTE_CLASS);
                        query.whereEqualTo(NAME_VOTE_USER, user);
                        query.setSkip(QUERY_LIMIT + skip);
                        query.setLimit(QUERY_LIMIT);
                        query.findInBackground(getAllUserLikesCallback(activity, user, isLike, skip + QUERY_LIMIT, objects, callback));
                    } else {
                        prepareAndSendNames(activity, isLike, objects, callback);
                    }
                } else {
                    // On error the caller gets an empty list rather than an error callback.
                    callback.onComplete(new ArrayList<BabyNameGroup>());
                }
            }

            @Override
            public void done(List list, ParseException e) {

            }
        };
    }

    /**
     * Builds the user's name list from server records and then applies queued votes on top, since
     * a queued vote is newer than the server copy.
     */
    private static void prepareAndSendNames(BaseActivity activity, ArrayList<ParseObject> objects,
                                                                final ParseHelperLikesCallback callback) {
        ArrayList<BabyNameGroup> babyNameGroups = new ArrayList<>();
        ArrayList<PendingVote> pendingVotes = UserDataDao.getPendingVotes(activity);
        for (ParseObject o : objects) {
            // Records with no name id or no activity are skipped; the id is read as an Integer.
            if (o.get(NAME_VOTE_ID) != null && o.getString(NAME_VOTE_ACTIVITY) != null) {
                BabyNameGroup name = DataSource.findBabyName(((Integer) o.get(NAME_VOTE_ID)).intValue());
                if (name != null) {
                    name.favorite = DataSource.isFavorite(name.id);
                    name.like = o.getString(NAME_VOTE_ACTIVITY).equals(NAME_VOTE_LIKE);
                    babyNameGroups.add(name);
                }
            }
        }
        // A queued vote overrides the like flag of a name already in the list, or adds the name
        // when the server has no record for it. Example: server has A liked; queue has A disliked
        // and B liked; result is A disliked, then B liked.
        if (pendingVotes.size() > 0) {
            ArrayList<BabyNameGroup> pendingBabyNameGroups = new ArrayList<>();
            for (PendingVote vote : pendingVotes) {
                boolean newRecord = true;
                for (BabyNameGroup serverName : babyNameGroups) {
                    if (serverName.id == vote.nameId) {
                        newRecord = false;
                        serverName.like = vote.like;
                        break;
                    }
                }
                if (newRecord) {
                    BabyNameGroup name = DataSource.findBabyName(vote.nameId);
                    if (name != null) {
                        name.favorite = DataSource.isFavorite(vote.nameId);
                        name.like = vote.like;
                        pendingBabyNameGroups.add(name);
                    }
                }
            }
            // Names known only from the queue go after all the server-derived names.
            babyNameGroups.addAll(pendingBabyNameGroups);
        }
        callback.onComplete(babyNameGroups);
    }

    /**
     * Like the overload above, but only names whose final like flag equals isLike are returned.
     */
    private static void prepareAndSendNames(BaseActivity activity, boolean isLike, ArrayList<ParseObject> objects,
                                                                final ParseHelperLikesCallback callback) {
        ArrayList<BabyNameGroup> babyNameGroups = new ArrayList<>();
        ArrayList<PendingVote> pendingVotes = UserDataDao.getPendingVotes(activity);

        String usersActivity = (isLike) ? NAME_VOTE_LIKE : NAME_VOTE_DISLIKE;

        // Server records are filtered by activity first, so a name voted the other way on the
        // server is not in the list at this point.
        for (ParseObject o : objects) {
            if (o.get(NAME_VOTE_ID) != null && o.getString(NAME_VOTE_ACTIVITY) != null
                    && o.getString(NAME_VOTE_ACTIVITY).equals(usersActivity)) {
                BabyNameGroup name = DataSource.findBabyName(((Integer) o.get(NAME_VOTE_ID)).intValue());
                if (name != null) {
                    name.favorite = DataSource.isFavorite(name.id);
                    name.like = isLike;
                    babyNameGroups.add(name);
                }
            }
        }

        // After queued votes are applied, names can have either flag, so a final pass keeps only
        // those matching isLike. Example with isLike true: server likes A and B; queue dislikes A
        // and likes C; result is B, then C.
        if (pendingVotes.size() > 0) {
            ArrayList<BabyNameGroup> pendingBabyNameGroups = new ArrayList<>();
            ArrayList<BabyNameGroup> mergedBabyNameGroups = new ArrayList<>();
            for (PendingVote vote : pendingVotes) {
                boolean newRecord = true;
                for (BabyNameGroup serverName : babyNameGroups) {
                    if (serverName.id == vote.nameId) {
                        newRecord = false;
                        serverName.like = vote.like;
                        break;
                    }
                }
                if (newRecord) {
                    BabyNameGroup name = DataSource.findBabyName(vote.nameId);
                    if (name != null) {
                        name.favorite = DataSource.isFavorite(vote.nameId);
                        name.like = vote.like;
                        pendingBabyNameGroups.add(name);
                    }
                }
            }
            // A name disliked on the server but liked in the queue was filtered out above, so it
            // returns here as a new entry.
            babyNameGroups.addAll(pendingBabyNameGroups);

            for (BabyNameGroup n : babyNameGroups) {
                if (n.like == isLike) mergedBabyNameGroups.add(n);
            }

            callback.onComplete(mergedBabyNameGroups);
        } else {
            // With no queued votes the server list is already filtered and is returned as built.
            callback.onComplete(babyNameGroups);
        }
    }

    /**
     * Backs up user's baby names in a Parse databaase
     *
     * @param currentTimestamp current timestamp of user's database in SQLite
     * @param callback         A call-back callback
     */
    public static void backupUserDB(long currentTimestamp, final ParseHelperDatabaseCallback callback) {
        // With no signed-in user nothing happens and the callback is not called.
        if (ParseUser.getCurrentUser() != null) {
            if ((mContext == null) || ConnectionHelper.isNetworkAvailable(mContext)) {
                // The task compresses the database in the background and then decides between
                // creating and updating the server copy.
                new CompressAndSendDatabaseTask(ParseUser.getCurrentUser(), callback, currentTimestamp).execute();
            } else {
                callback.internetConnectionError();
            }
        }
    }

    /**
     * Restores user's array of favorite names in a new database
     *
     * @param user             Current Parse user
     * @param currentTimestamp Current timestamp of user's database in SQLite
     * @param callback         A call-back callback
     */
    public static void restoreUserDB(final ParseUser user, final long currentTimestamp, final ParseHelperDatabaseCallback callback) {
        // Restore on first sign-in: a server backup is compared with the local timestamp in
        // updateLocalDatabase. If there is no backup, or the query fails, the local database is
        // uploaded instead.
        if ((mContext == null) || ConnectionHelper.isNetworkAvailable(mContext)) {
            ParseQuery<ParseObject> dbQuery = ParseQuery.getQuery(DATABASE_CLASS);
            dbQuery.whereEqualTo(DATABASE_USER, user);
            dbQuery.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> objects, ParseException e) {
                    if (e == null && objects.size() > 0) {
                        updateLocalDatabase(objects.get(0), currentTimestamp, callback);
                    } else {
                        // The upload task runs its own query for the backup record before it
                        // creates or updates one.
                        new CompressAndSendDatabaseTask(user, callback, currentTimestamp).execute();
                    }
                }
            });
        } else {
            callback.internetConnectionError();
        }
    }

    /**
     * Restores favorites on re-login
     *
     * @param user             Current Parse user
     * @param currentTimestamp Current timestamp of user's database in SQLite
     * @param callback         A call-back callback
     */
    public static void restoreReLoginUserDB(final ParseUser user, final long currentTimestamp, final ParseHelperDatabaseCallback callback) {
        // Same as restoreUserDB, except that no backup, or a query error, does nothing and the
        // callback is not called.
        if ((mContext == null) || ConnectionHelper.isNetworkAvailable(mContext)) {
            ParseQuery<ParseObject> dbQuery = ParseQuery.getQuery(DATABASE_CLASS);
            dbQuery.whereEqualTo(DATABASE_USER, user);
            dbQuery.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> objects, ParseException e) {
                    if (e == null && objects.size() > 0) {
                        updateLocalDatabase(objects.get(0), currentTimestamp, callback);
                    }
                }
            });
        } else {
            callback.internetConnectionError();
        }
    }

    /**
     * Downloads information of all votes from Parse database
     *
     * @param callback A call-back callback
     */
    public static void getAllVotes(ParseHelperVotesListCallback callback) {
        // Collects vote records of all users, page by page, and reports a per-name dislike
        // percentage through convertObjectsToVotes.
        if ((mContext == null) || ConnectionHelper.isNetworkAvailable(mContext)) {
            ArrayList<ParseObject> fullVotesList = new ArrayList<>();

            ParseQuery<ParseObject> query = ParseQuery.getQuery(NAME_VOTE_CLASS);
            query.setSkip(0);
            query.setLimit(1000);
            query.findInBackground(getAllVotesCallback(0, fullVotesList, callback));
        } else {
            callback.internetConnectionError();
        }
    }

    /**
     * Paging link with no user filter; otherwise the same pattern as the other chains.
     */
    private static FindCallback getAllVotesCallback(final int skip, final ArrayList<ParseObject> objects,
                                                           final ParseHelperVotesListCallback callback) {
        return new FindCallback() {
            @Override
            public void done(Object o, Throwable throwable) {
                if (throwable == null && o != null) {
                    objects.addAll((List<ParseObject>) o);
                    if (((List<ParseObject>) o).size() == QUERY_LIMIT) {
                        ParseQuery query = new ParseQuery(NAME_VOTE_CLASS);
                        query.setSkip(skip + QUERY_LIMIT);
                        query.setLimit(QUERY_LIMIT);
                        query.findInBackground(getAllVotesCallback(skip + QUERY_LIMIT, objects, callback));
                    } else {
                        convertObjectsToVotes(objects, callback);
                    }
                } else {
                    // On error the callback receives an empty list.
                    callback.done(new ArrayList<Vote>());
                }
            }

            @Override
            public void done(List list, ParseException e) {

            }
        };
    }

    /**
     * A helper method that will be used to calculate votes
     *
     * @param objects          An array of {@link com.parse.ParseObject}
     * @param callback         A call-back callback
     */
    private static void convertObjectsToVotes(ArrayList<ParseObject> objects,
                                              ParseHelperVotesListCallback callback) {
        // Records are grouped by name id, and each one becomes a placeholder Vote that carries
        // only its like/dislike flag.
        ArrayList<Vote> resultVotesArray = new ArrayList<>();
        HashMap<Integer, ArrayList<Vote>> votes = new HashMap<>();
        for (ParseObject o : objects) {
            if (votes.containsKey(o.get(NAME_VOTE_ID))) {
                Vote v = new Vote("", (o.get(NAME_VOTE_ACTIVITY).equals(NAME_VOTE_LIKE)) ? true : false, 0);
                votes.get(o.get(NAME_VOTE_ID)).add(v);
            } else {
                ArrayList<Vote> votesArray = new ArrayList<>();
                Vote v = new Vote("", (o.get(NAME_VOTE_ACTIVITY).equals(NAME_VOTE_LIKE)) ? true : false, 0);
                votesArray.add(v);
                votes.put((Integer) o.get(NAME_VOTE_ID), votesArray);
            }
        }
        // One result per name id, in HashMap iteration order, with no sorting.
        for (Map.Entry<Integer, ArrayList<Vote>> entry : votes.entrySet()) {
            Vote voteToAdd = new Vote("", true, 0);
            // The id is taken from the map key by parsing its string form.
            voteToAdd.id = Integer.parseInt(entry.getKey().toString());
            int like = 0;
            int dislike = 0;
            for (Vote vt : entry.getValue()) {
                if (vt.userActivity) like++;
                else dislike++;
            }
            int sum = like + dislike;
            // Integer arithmetic, with the division done before the multiplication: 2 likes and 1
            // dislike give 100 / 3 = 33, times 1 = 33; 0 likes and 3 dislikes give 33 * 3 = 99.
            // Unlike CalculateNameActivityTask, no 3/97 pinning is applied.
            voteToAdd.value = (100 / ((sum == 0) ? 1 : sum) * dislike);
            resultVotesArray.add(voteToAdd);
        }
        callback.done(resultVotesArray);
    }

    private static void updateLocalDatabase(final ParseObject object, long timestamp, final ParseHelperDatabaseCallback callback) {
        // A restore happens only when the server copy is newer than the local timestamp, in
        // milliseconds. If it is equal or older, the local copy stays and the callback is called.
        if (timestamp >= object.getUpdatedAt().getTime()) {
            callback.onComplete(object);
        } else {
            if ((mContext == null) || ConnectionHelper.isNetworkAvailable(mContext)) {
                // The compressed backup is downloaded, then decompressed off the main thread by
                // the task.
                ParseFile file = object.getParseFile(DATABASE_BASE);
                file.getDataInBackground(new GetDataCallback() {
                    @Override
                    public void done(byte[] bytes, ParseException e) {
                        // On a download error the bytes may be null; the task then writes nothing,
                        // but the callback still receives the server object.
                        new DownloadAndDecompressDatabaseTask(bytes, object, callback).execute();
                    }
                });
            } else {
                callback.internetConnectionError();
            }
        }
    }

    /**
     * Replaces the local SQLite file with the decompressed backup. The path is built from
     * Environment.getDataDirectory() and a fixed path, the same one the upload task reads.
     */
    private static class DownloadAndDecompressDatabaseTask extends AsyncTask<Void, Void, File> {
        String currentDBPath = "/data/com.hp.ralrimex/databases/ralrimex_v1.0.sqlite";
        File currentDB = new File(Environment.getDataDirectory(), currentDBPath);
        byte[] compressedBytes;
        ParseObject databaseObject;
        ParseHelperDatabaseCallback callback;

        public DownloadAndDecompressDatabaseTask(byte[] compressedBytes, ParseObject databaseObject,
                                                 ParseHelperDatabaseCallback callback) {
            this.compressedBytes = compressedBytes;
            this.databaseObject = databaseObject;
            this.callback = callback;
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            // The callback fires once the background step ends, whether the file was replaced or
            // not; the returned File is not used.
            callback.onComplete(databaseObject);
        }

        @Override
        protected File doInBackground(Void... params) {
            // Null bytes (a failed download) leave the local database untouched.
            if (compressedBytes == null) {
                return null;
            }
            byte[] buffer = new byte[1024];
            // The temporary file sits beside the database, so renameTo stays in the same
            // directory.
            File tmp = new File(currentDB.getParentFile(), currentDB.getName() + ".tmp");
            try {
                GZIPInputStream gzis = new GZIPInputStream(new ByteArrayInputStream(compressedBytes));
                // The archive is decompressed into a temporary file, which replaces the database
                // file at this path only once it is complete.
                FileOutputStream out = new FileOutputStream(tmp);

                int len;
                try {
                    // Copies in 1 KB chunks until read returns no more bytes.
                    while ((len = gzis.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    // Both streams are closed even if reading fails, before the rename is
                    // attempted.
                    gzis.close();
                    out.close();
                }

                // A failed rename is turned into an IOException, so the catch below removes the
                // temporary file.
                if (!tmp.renameTo(currentDB)) {
                    throw new IOException("Cannot replace " + currentDB);
                }
            } catch (IOException ex) {
                // Any failure deletes the partial temporary file and leaves the current database
                // as it was.
                tmp.delete();
                ex.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Backs up the local database: doInBackground gzips it into a .gz file beside it and reads
     * that file into bytes. onPostExecute then looks up the user's backup record and updates it or
     * creates one.
     */
    private static class CompressAndSendDatabaseTask extends AsyncTask<Void, Void, byte[]> {
        String currentDBPath = "/data/com.hp.ralrimex/databases/ralrimex_v1.0.sqlite";
        File currentDB = new File(Environment.getDataDirectory(), currentDBPath);
        /**
         * The archive name is also used as the name of the uploaded ParseFile; the local archive
         * is deleted after the server record is saved.
         */
        File compressed = new File(currentDB.getParentFile(), "ralrimex_v1.0.sqlite.gz");
        ParseUser user;
        ParseHelperDatabaseCallback callback;
        long currentTimestamp;

        public CompressAndSendDatabaseTask(ParseUser user, ParseHelperDatabaseCallback callback, long currentTimestamp) {
            this.user = user;
            this.callback = callback;
            this.currentTimestamp = currentTimestamp;
        }

        @Override
        protected byte[] doInBackground(Void... params) {
            // When compression fails there is no archive, so the result is null and onPostExecute
            // stops.
            File archive = gzipFile(currentDB);
            byte[] exportData = (archive != null) ? fileInBytes(archive) : null;
            return exportData;
        }

        @Override
        protected void onPostExecute(final byte[] bytes) {
            super.onPostExecute(bytes);
            // A null result ends the backup without calling the callback.
            if (bytes == null) {
                return;
            }
            ParseQuery<ParseObject> dbQuery = ParseQuery.getQuery(DATABASE_CLASS);
            dbQuery.whereEqualTo(DATABASE_USER, user);
            dbQuery.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> objects, ParseException e) {
                    // A query error is handled like "no record", so a new backup record is
                    // created.
                    if (e == null && objects.size() > 0) {
                        updateRemoteDB(objects.get(0), bytes);
                    } else {
                        createRemoteDB(bytes);
                    }
                }
            });
        }

        /**
         * Uploads the file, then creates a record pointing to the user and the file. If the upload
         * fails, no record is made and no callback is called.
         */
        private void createRemoteDB(byte[] database) {
            final ParseFile file = new ParseFile(compressed.getName(), database);
            file.saveInBackground(new SaveCallback() {
                public void done(ParseException e) {
                    if (e == null) {
                        final ParseObject dbObject = new ParseObject(DATABASE_CLASS);
                        dbObject.put(DATABASE_USER, user);
                        dbObject.put(DATABASE_BASE, file);

                        saveDatabase(dbObject);
                    }
                }
            });
        }

        private void updateRemoteDB(final ParseObject object, byte[] database) {
            // The upload happens only if the server copy is not newer than the local timestamp; a
            // timestamp of 0 forces it. Example: server updated at 5000 and local at 4000 skips
            // the upload, and the callback gets the server copy.
            if ((object.getUpdatedAt().getTime() > currentTimestamp) && (currentTimestamp != 0)) {
                // The server copy is kept, and the callback receives it so the caller can restore
                // from it.
                if (callback != null) callback.onComplete(object);
            } else {
                // The record keeps its id; only its file field is pointed at the newly uploaded
                // file.
                final ParseFile file = new ParseFile(compressed.getName(), database);
                file.saveInBackground(new SaveCallback() {
                    public void done(ParseException e) {
                        if (e == null) {
                            object.put(DATABASE_BASE, file);

                            saveDatabase(object);
                        }
                    }
                });
            }
        }

        /**
         * Only a successful save deletes the local archive and calls the callback; a failed save
         * does neither.
         */
        private void saveDatabase(final ParseObject object) {
            object.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        if (compressed != null) {
                            compressed.delete();
                        }
                        if (callback != null) {
                            callback.onComplete(object);
                        }
                    }
                }
            });
        }

        /**
         * Writes to the compressed field's path whatever the source is, and returns that same
         * File.
         */
        private File gzipFile(File source) {
            byte[] buffer = new byte[1024];

            int len;
            FileOutputStream fos = null;
            GZIPOutputStream gzos = null;
            FileInputStream in = null;
            try {
                fos = new FileOutputStream(compressed);
                gzos = new GZIPOutputStream(fos);
                in = new FileInputStream(source);

                // Reads in 1 KB chunks until read reports no more data.
                while ((len = in.read(buffer)) > 0) {
                    gzos.write(buffer, 0, len);
                }

                in.close();

                // finish writes the gzip trailer; close then also closes the underlying file
                // stream.
                gzos.finish();
                gzos.close();
            } catch (IOException ex) {
                ex.printStackTrace();
                // A failed compression leaves no partial archive to upload.
                FileUtils.closeStream(in);
                FileUtils.closeStream(gzos);
                FileUtils.closeStream(fos);
                compressed.delete();
                return null;
            }

            // Returned only when every write and close succeeded.
            return compressed;
        }
    }

    /**
     * Reads a whole file into one byte array, sized from f.length() cast to int.
     */
    private static byte[] fileInBytes(File f) {
        byte[] bFile = new byte[(int) f.length()];

        try {   //convert file into array of bytes
            FileInputStream fileInputStream = new FileInputStream(f);
            // A single read call fills the array.
            fileInputStream.read(bFile);
            fileInputStream.close();
            for (int i = 0; i < bFile.length; i++) {
                System.out.print((char) bFile[i]);
            }
        } catch (Exception e) {
            // Exceptions are only printed, so a read failure still returns an array of the file's
            // length instead of null.
            e.printStackTrace();
        }

        return bFile;
    }

    /**
     * Updates user's name votes to a new account
     * @param oldUser       Old Parse account
     * @param callback      A call-back callback
     */
    public static void updateNameVotes(final ParseUser oldUser, final ParseHelperDatabaseCallback callback) {
        // Moves vote records from oldUser to the signed-in user by re-pointing each record's user
        // field. Only one page of up to 1000 records is requested, unlike the chained queries
        // above.
        if ((mContext == null) || ConnectionHelper.isNetworkAvailable(mContext)) {
            ParseQuery<ParseObject> query = ParseQuery.getQuery(NAME_VOTE_CLASS);
            query.whereEqualTo(NAME_VOTE_USER, oldUser);
            query.setSkip(0);
            query.setLimit(1000);
            query.findInBackground(new FindCallback<ParseObject>() {
                public void done(List<ParseObject> objects, ParseException e) {
                    // On a query error objects is null and nothing is moved, but onComplete is
                    // still called.
                    if (objects != null) {
                        for (ParseObject nameVotes : objects) {
                            nameVotes.put(NAME_VOTE_USER, ParseUser.getCurrentUser());
                            // Each save runs without a callback, so onComplete(null) below is
                            // reported as soon as the saves have started.
                            nameVotes.saveInBackground();
                        }
                    }
                    callback.onComplete(null);
                }
            });
        } else {
            callback.internetConnectionError();
        }
    }
}
