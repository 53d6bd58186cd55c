/*
 * Persists app settings in SharedPreferences through typed get/put wrappers that commit each write
 * synchronously. It also keeps a due date as epoch milliseconds, snapshots and restores profile
 * fields and the profile photo under default_ keys, and does a bulk reset. The SharedPreferences
 * handle is static, so the most recently constructed instance sets it for all instances; the two
 * vote methods instead open preferences named by the app_name string themselves. canDoForFree
 * meters free uses per feature against the limits in mFreeRestrictionMap, counting either in a
 * Base64 JSON file on mounted external storage or in preferences.
 */
package com.ralrimex.components;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Base64;

import com.ralrimex.BaseActivity;
import com.ralrimex.R;
import com.ralrimex.fragments.GeniusFragment;
import com.ralrimex.utils.FileUtils;
import com.ralrimex.utils.LogUtil;
import com.ralrimex.utils.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class Settings {

    /**
     * Static, so every instance reads and writes whichever preferences the last constructor call
     * supplied; it is null until a Settings has been constructed.
     */
    private static SharedPreferences mPrefs;
    /**
     * Joins a vote's name id and value in each stored string; split treats it as a regular
     * expression, and it has no special characters.
     */
    public static String separator = "__,__";

    public static final String TAG = "AppSettings";

    /**
     * Free-use limit per metered key, read by canDoForFree; only these two keys get past its key
     * check, so the lookup there always finds a limit.
     */
    private HashMap<String,Integer> mFreeRestrictionMap = new HashMap<String,Integer>(){
        {
            this.put("favorites_count_free",MAX_FREE_ADD_FAVORITE);
            this.put("genius_spins_count_free",MAX_FREE_GENIUS_SPINS);
        }
    };

    /**
     * Replaces the shared static handle for all instances; see mPrefs.
     */
    public Settings(SharedPreferences prefs) {
        mPrefs = prefs;
    }

    public void putBool(String key, boolean value)
    {
        LogUtil.d(Settings.class, "Put boolean: " + key + ":" + value);
        mPrefs.edit().putBoolean(key, value).commit();
    }


    public boolean getBool(String key, boolean defaultValue)
    {
        return mPrefs.getBoolean(key, defaultValue);
    }

    public boolean getBool(String key)
    {
        return mPrefs.getBoolean(key, false);
    }

    public void putString(String key, String value)
    {
        mPrefs.edit().putString(key, value).commit();
        // Storing a country also stores its ISO code, derived by TextUtils.getISOByCountry, under
        // country_iso.
        if (key.equals("country")) mPrefs.edit().putString("country_iso", TextUtils.getISOByCountry(value)).commit();
    }

    public String getString(String key, String defaultValue)
    {
        return mPrefs.getString(key, defaultValue);
    }

    public String getString(String key)
    {
        return mPrefs.getString(key, "");
    }

    public void putInt(String key, int value)
    {
        mPrefs.edit().putInt(key, value).commit();
    }

    public int getInt(String key, int defaultValue)
    {
        return mPrefs.getInt(key, defaultValue);
    }

    public int getInt(String key)
    {
        // -1 marks an absent value here, while the free-use counter calls getInt(key, 0) instead.
        return mPrefs.getInt(key, -1);
    }


    public void putLong(String key, long value)
    {
        mPrefs.edit().putLong(key, value).commit();
    }    
    
    public long getLong(String key, long defaultValue)
    {
        return mPrefs.getLong(key, defaultValue);
    }

    public long getLong(String key)
    {
        return mPrefs.getLong(key, 0);
    }

    public void resetTutorial()
    {
        mPrefs.edit().commit();
    }

    /**
     * A null date is ignored and the stored value stays as it was.
     */
    public void saveDueDate(Date date)
    {
        if (date != null)        {
            mPrefs.edit().putLong("due_date", date.getTime()).commit();
        }
    }

    public void saveTmpDueDate(Date date)
    {
        if (date != null)        {
            mPrefs.edit().putLong("tmp_due_date", date.getTime()).commit();
        }
    }

    public void saveDueDate(long milliseconds)
    {
        mPrefs.edit().putLong("due_date", milliseconds).commit();
    }

    public Date getTmpDueDate()
    {
        return new Date(mPrefs.getLong("tmp_due_date", 0l));
    }

    /**
     * With nothing stored this returns the epoch start, Date(0), rather than null.
     */
    public Date getDueDate()
    {
        return new Date(mPrefs.getLong("due_date", 0l));
    }

    /**
     * Raw milliseconds, 0 when unset.
     */
    public long getDueDateInMills()
    {
        return mPrefs.getLong("due_date", 0l);
    }

    /**
     * Snapshots the current profile fields under default_-prefixed keys for restoreDefaultSettings
     * and clears vote_name. It then copies profile.jpg in the app files directory to
     * default_profile.jpg if it exists; a copy failure is only printed.
     */
    public void setCurrentSettingsAsDefault(BaseActivity activity)
    {
        mPrefs.edit().putString("default_first_name", getString("first_name")).commit();
        mPrefs.edit().putString("default_last_name", getString("last_name")).commit();
        mPrefs.edit().putString("default_country", getString("country")).commit();
        // An unset due date is snapshotted as 0.
        mPrefs.edit().putLong("default_due_date", this.getDueDate().getTime()).commit();
        mPrefs.edit().putString("default_baby_gender", getString("baby_gender")).commit();
        mPrefs.edit().putBoolean("default_notifications", getBool("notifications")).commit();
        mPrefs.edit().putBoolean("default_sound_on", getBool("sound_on")).commit();
        mPrefs.edit().putBoolean("default_spellings", getBool("spellings")).commit();
        mPrefs.edit().putString("default_theme", getString("theme")).commit();
        mPrefs.edit().remove("vote_name").commit();
        File currentProfilePhoto=profilePhoto(activity, "profile.jpg");
        if(currentProfilePhoto.exists()){
            File tmpProile=new File(activity.getApplicationContext().getFilesDir(),"default_profile.jpg");
            try {
                FileUtils.writeFileToDisk(new FileInputStream(currentProfilePhoto), new FileOutputStream(tmpProile));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reverses setCurrentSettingsAsDefault and also zeroes user_database_timestamp. If no
     * default_profile.jpg exists, the current profile.jpg is deleted so the photo matches the
     * snapshot.
     */
    public void restoreDefaultSettings(BaseActivity activity)
    {
        mPrefs.edit().putString("first_name", getString("default_first_name")).commit();
        mPrefs.edit().putString("last_name", getString("default_last_name")).commit();
        // Written through the editor rather than putString, so country_iso is not recomputed here.
        mPrefs.edit().putString("country", getString("default_country")).commit();
        // Goes through getLong, so a missing default gives 0, the epoch start.
        this.saveDueDate(getLong("default_due_date"));
        mPrefs.edit().putString("baby_gender", getString("default_baby_gender")).commit();
        mPrefs.edit().putBoolean("notifications", getBool("default_notifications")).commit();
        mPrefs.edit().putBoolean("sound_on", getBool("default_sound_on")).commit();
        mPrefs.edit().putBoolean("spellings", getBool("default_spellings")).commit();
        mPrefs.edit().putString("theme", getString("default_theme")).commit();
        mPrefs.edit().putLong("user_database_timestamp", 0).commit();
        mPrefs.edit().remove("vote_name").commit();
        File tmpPhoto=new File(activity.getApplicationContext().getFilesDir(),"default_profile.jpg");
        File currentProfilePhoto=profilePhoto(activity, "profile.jpg");
        if(tmpPhoto.exists()){
            try {
                FileUtils.writeFileToDisk(new FileInputStream(tmpPhoto), new FileOutputStream(currentProfilePhoto));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            if(currentProfilePhoto.exists()){
                currentProfilePhoto.delete();
            }
        }
    }


    /**
     * Every removal plus the timer_state write is applied in one commit at the end, unlike the
     * per-key commits elsewhere.
     */
    public void reset()
    {
        SharedPreferences.Editor editor = mPrefs.edit()
                .remove("country")
                .remove("first_name")
                .remove("genius_tutorial_fragment")
                .remove("profile_tutorial_fragment")
                .remove("today_tutorial_fragment")
                .remove("favorites_tutorial_fragment")
                .remove("complete_tutorial")
                .remove("last_name")
                .remove("parse_user_id")
                .remove("parse_auth_type")
                .remove("parse_user_name")
                .remove("parse_email")
                .remove("baby_gender")
                .remove("notifications")
                .remove("sound_on")
                .remove("spellings")
                .remove("theme")
                .remove("due_date")
                .remove("app_rated")
                .remove("rate_last_time")
                .remove("share_counter")
                .remove("share_last_time")
                .remove("rate_add_favorite")
                .remove("user_database_timestamp")
                .remove("user_database_restired")
                .remove("default_country")
                .remove("default_first_name")
                .remove("default_last_name")
                .remove("default_baby_gender")
                .remove("default_notifications")
                .remove("default_theme")
                .remove("default_due_date")
                .remove("need_to_show_landing")
                .remove("landing_reminder_set")
                .remove("search_again")
                .remove("update_profile_spins")
                .remove("purchase_state")
                .remove("purchase_notified_seconds")
                .remove("second_visit")
                .remove("ready_visit")
                .remove("local_price")
                .remove("vote_name");
        // Clears first_answer_1 through first_answer_8, the flags hasAnswer reads.
        for(int i=1;i<9;i++){
             editor.remove("first_answer_" + String.valueOf(i));
        }
        // Also resets the in-memory spin counter held in GeniusFragment.
        GeniusFragment.sSpinsCounter=0;
        editor.putString("timer_state", "timer_default");
        editor.commit();
    }

    /**
     * Returns true only on a second visit, with no purchase_state stored, more than 86400 seconds
     * (one day) after purchase_notified_seconds. The first qualifying call stamps that time in
     * seconds, so the prompt can appear a day later at the earliest; e.g. stamped at 1000, a call
     * at 87401 shows it.
     */
    public boolean notifyUnlock() {

        boolean show = false;
        LogUtil.d(this.getClass(), "Second visit: " + getBool("second_visit", false));
        if (getBool("second_visit", false)) {

            // 0 means never stamped; once stamped the value is kept, so the day counts from the
            // first second-visit check.
            if (getLong("purchase_notified_seconds", 0) == 0) {
                putLong("purchase_notified_seconds", System.currentTimeMillis()/1000);
            }

            long interval = Math.abs(System.currentTimeMillis()/1000 - getLong("purchase_notified_seconds", 0));
            // With no stored value the null test passes and the empty default passes the length
            // test; any stored string blocks the prompt.
            if (getString("purchase_state", null) == null && getString("purchase_state","").length()<=0 && interval > 86400) {
                show = true;
            }
        }
        return show;
    }


    /**
     * Returns the manifest versionCode, or 0 when the package lookup fails.
     */
    public static int getAppVersion(Context context) {
        int version = 0;
        try {
            PackageInfo packageInfo =  context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }


    /**
     * Reads the gender key, not baby_gender; any stored value other than Male gives the female
     * colour.
     */
    public int getCurrentColor(Context context) {

        String curGender = getString("gender", "Male");
        int color = context.getResources().getColor(curGender.equals("Male") ? R.color.male : R.color.female);
        return color;

    }


    /**
     * Same gender test: gray text for Male, white for anything else.
     */
    public int getTextColor(Context context) {

        String curGender = getString("gender", "Male");
        int color = context.getResources().getColor(curGender.equals("Male") ? R.color.gray_base : R.color.white);
        return color;
    }

    /**
     * Maps a fragment tag to the flag key of its tutorial; genius_fragment yields the profile
     * tutorial until that flag is true, then its own. Unknown tags give null.
     */
    public String getTutorialByTag(String tag)
    {
        String tutorial = null;
        if (tag.equals("genius_fragment") && !this.getBool("profile_tutorial_fragment")) {
            tutorial = "profile_tutorial_fragment";
        } else if (tag.equals("genius_fragment") ) {
            tutorial = "genius_tutorial_fragment";
        } else if (tag.equals("today_fragment")) {
            tutorial = "today_tutorial_fragment";
        } else if (tag.equals("favorites_fragment")) {
            tutorial = "favorites_tutorial_fragment";
        }
        return tutorial;
    }

    public void setLoggedIn(boolean value){
        mPrefs.edit().putBoolean("logged_in", value).commit();
    }

    public boolean isLoggedIn(){
        return mPrefs.getBoolean("logged_in", false);
    }

    public boolean isSearchInProgress(){
        return mPrefs.getBoolean("is_search_in_progress", false);
    }

    /**
     * Reads the flags that reset clears for questions 1 to 8.
     */
    public boolean hasAnswer(int question){
        return mPrefs.getBoolean("first_answer_"+question,false);
    }

    /**
     * Resolves a name inside the app's internal files directory; the file need not exist.
     */
    public static File profilePhoto(Context context,String profilePhotoFileName){
        return new File(context.getFilesDir(),profilePhotoFileName);
    }

    /**
     * Rewrites the whole vote set. The first stored vote with this name id takes the new value,
     * otherwise a vote is appended, then each is encoded as id, separator, value, e.g. id 12 with
     * value 3 becomes 12__,__3.
     */
    public static void updateStoredVotes(int childId, int newVoteValue, Context context){

        ArrayList<BabyNameVote> votes = getStoredVotes(context);

        boolean addNew = true;

        SharedPreferences mPrefs = context.getSharedPreferences(context.getString(R.string.app_name), 0);

        for(BabyNameVote voteItem : votes){
            if (voteItem.nameId==childId){
                voteItem.voteValue=newVoteValue;
                addNew = false;
                break;
            }
        }

        if (addNew){
            votes.add(new BabyNameVote(childId,newVoteValue));
        }

        // A HashSet keeps no order, so getStoredVotes returns votes in arbitrary order.
        Set<String> set = new HashSet<String>();

        for( int i=0;i<votes.size();i++){
            set.add(votes.get(i).nameId + separator + votes.get(i).voteValue);
        }

        mPrefs.edit().putStringSet("name_votes", set).commit();
    }

    /**
     * Parses each id-separator-value string into a vote, skipping strings without a second part;
     * returns an empty list when nothing is stored.
     */
    public static ArrayList<BabyNameVote> getStoredVotes(Context context){

        ArrayList<BabyNameVote> arrayList =new ArrayList<BabyNameVote>();

        SharedPreferences mPrefs = context.getSharedPreferences(context.getString(R.string.app_name), 0);

        if (mPrefs.getStringSet("name_votes",null)!=null) {
            Set<String> votesSet = mPrefs.getStringSet("name_votes", null);
            for (String oneName : votesSet) {
                String[] arr = oneName.split(separator);
                if (arr.length > 1) {
                    arrayList.add(new BabyNameVote(Integer.parseInt(arr[0]), Integer.parseInt(arr[1])));
                }
            }
        }
        return arrayList;
    }

    /**
     * Meters free uses for the two keys in mFreeRestrictionMap; any other key, including null,
     * returns false. With external storage mounted the counts live in a Base64-encoded JSON file,
     * otherwise in preferences under the key itself.
     */
    public  boolean canDoForFree(String key){
        LogUtil.d(this.getClass(),"->>>>>canDoForFree");
            if(key!=null && (key.equals("genius_spins_count_free") ||
                            key.equals("favorites_count_free"))) {
                if (Environment.getExternalStorageState() != null && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                    LogUtil.d(this.getClass(), "----read file");

                    // Hidden file at the root of external storage, outside the app's own data
                    // directory.
                    File myFile = new File(Environment.getExternalStorageDirectory(), ".bngss");

                    // First use writes count 1 for the requested key and 0 for the other, and
                    // allows this use.
                    if(!myFile.exists()){
                        try {
                            LogUtil.d(this.getClass(), "----new file");
                            myFile.createNewFile();
                            // Backdates the modification time by 100000 ms.
                            myFile.setLastModified(System.currentTimeMillis()-100000);
                            JSONObject jsObject = new JSONObject();
                            try {
                                jsObject.put("favorites_count_free", key.equals("favorites_count_free")?1:0);
                                jsObject.put("genius_spins_count_free", key.equals("genius_spins_count_free")?1:0);
                                FileWriter writer = new FileWriter(myFile);
                                String encoded = Base64.encodeToString(jsObject.toString().getBytes(), Base64.DEFAULT);
                                LogUtil.d(this.getClass(), "----from : " + jsObject.toString() + ", to " + encoded);

                                writer.write(encoded);

                                writer.close();
                                return true;

                            } catch (JSONException e) {
                                e.printStackTrace();
                                return false;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            return false;
                        } finally {
                            LogUtil.d(this.getClass(), "<<<<<<<-canDoForFree");
                        }
                    }

                    LogUtil.d(this.getClass(), "----read file");

                    try {
                        // The \\Z delimiter makes next() return the whole file as one token.
                        Scanner s = new Scanner(myFile).useDelimiter("\\Z");
                        String decoded  = s.next();
                        String obj=new String(Base64.decode(decoded, Base64.DEFAULT));
                        JSONObject row = new JSONObject(obj);
                        boolean res=false;
                        // A file lacking this key throws JSONException, which makes the call
                        // return false.
                        int jsonQuailty = row.getInt(key);
                        // Allowed while the stored count is below the limit, and the count is
                        // incremented and written back either way. E.g. spins at 4 with limit 5
                        // returns true and stores 5; the next call returns false and stores 6.
                        res = jsonQuailty<mFreeRestrictionMap.get(key);
                        row.put(key, jsonQuailty+1);

                        FileWriter writer = new FileWriter(myFile);
                        final String encoded = Base64.encodeToString(row.toString().getBytes(), Base64.DEFAULT);
                        LogUtil.d(this.getClass(), "----from : " + row.toString() + ", to " + encoded);

                        writer.write(encoded);

                        writer.close();
                        return res;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return false;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return true;
                    }finally {
                        LogUtil.d(this.getClass(), "<<<<<<<-canDoForFree");
                    }
                }else {

                    LogUtil.d(this.getClass(), "----read shared prefs");

                    // This path increments only while under the limit: favorites at 29 returns
                    // true and stores 30, then every later call returns false without writing.
                    if(getInt(key, 0)<mFreeRestrictionMap.get(key)){
                        putInt(key, getInt(key, 0)+1);
                        LogUtil.d(this.getClass(), "----read :" +   String.valueOf( mFreeRestrictionMap.get(key)) + "=" + getInt(key, 0));
                        LogUtil.d(this.getClass(), "<<<<<<<-canDoForFree");
                        return true;
                    }
                }
            }
            LogUtil.d(this.getClass(), "<<<<<<<-canDoForFree");
            return false;
    }

    public static final int MAX_FREE_ADD_FAVORITE = 30;

    public static final int MAX_FREE_GENIUS_SPINS = 5;

    public void remove(String key) {
        mPrefs.edit().remove(key).commit();
    }
}
