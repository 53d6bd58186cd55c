/*
 * Lets the user edit profile settings in a buffer and commits them only on Save. newInstance fills
 * the ContentValues buffer from stored Settings. Text watchers, choosers and toggles then write
 * into it, and Icepick keeps it across recreation. Save copies the buffer into mAppSettings and
 * uploads the values through ParseHelper; on success, savePhoto settles the photo files and closes
 * the screen through onHomeClicked. A photo goes from the gallery or camera to onActivityResult,
 * then to a square crop, then to saveCroppedPhoto, which leaves the result in profile_temp.jpg and
 * sets mUseBuffer. profile.jpg is replaced only during save.
 */
package com.ralrimex.fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.androidquery.AQuery;
import com.ralrimex.BaseActivity;
import com.ralrimex.R;
import com.ralrimex.RootActivity;
import com.ralrimex.components.AnalyticsEvent;
import com.ralrimex.components.EditTextInputFilter;
import com.ralrimex.components.PaintType;
import com.ralrimex.components.Settings;
import com.ralrimex.db.UserDataDao;
import com.ralrimex.listeners.NavigationBarListener;
import com.ralrimex.listeners.NotificationPendingInfo;
import com.ralrimex.listeners.SimpleTextWatcherListener;
import com.ralrimex.utils.ActivityNavigator;
import com.ralrimex.utils.Constants;
import com.ralrimex.utils.DialogHelper;
import com.ralrimex.utils.FileUtils;
import com.ralrimex.utils.FragmentNavigator;
import com.ralrimex.utils.LogUtil;
import com.ralrimex.utils.NotificationsManager;
import com.ralrimex.utils.ParseHelper;
import com.ralrimex.utils.ParseHelperCallback;
import com.ralrimex.utils.TextUtils;
import com.ralrimex.views.SettingsToggleButton;
import com.soundcloud.android.crop.Crop;

import de.hdodenhof.circleimageview.CircleImageView;

import icepick.Icepick;
import icepick.State;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "settings_fragment";

    /**
     * Set true in onResume and false in onPause; being static, it is shared by every instance of
     * this fragment.
     */
    public static boolean isVisible = false;

    private SettingsToggleButton mNotificationToggle;
    private SettingsToggleButton mSoundToggle;
    private SettingsToggleButton mSpellingsToggle;

    private CircleImageView mProfileImageView;

    /**
     * Stores each trimmed edit of the first-name field in the buffer; nothing reaches mAppSettings
     * until onSaveClicked.
     */
    private SimpleTextWatcherListener mFirstNameWatcher = new SimpleTextWatcherListener(){
        @Override
        public void afterTextChanged(Editable s) {
            String firstName = s.toString().trim();
            sValues.put("first_name", firstName);
        }
    };
    /**
     * Same as the first-name watcher, for the last_name key.
     */
    private SimpleTextWatcherListener mLastNameWatcher = new SimpleTextWatcherListener(){
        @Override
        public void afterTextChanged(Editable s) {
            String lastName = s.toString().trim();
            sValues.put("last_name", lastName);
        }
    };
    /**
     * Set by Remove photo and cleared when a new crop arrives; while set, savePhoto deletes the
     * stored photo instead of uploading one.
     */
    @State boolean needToRemoveUsersPhoto = false;
    /**
     * Rotation derived from the picked photo's EXIF orientation; a non-zero value is applied to
     * the cropped copy in saveCroppedPhoto.
     */
    @State int mPhotoOrientation = 0;
    /**
     * Edit buffer whose keys match the names used in mAppSettings; the screen reads from it and
     * writes to it, and only onSaveClicked copies it to mAppSettings.
     */
    @State ContentValues sValues = new ContentValues();
    /**
     * Points first at the camera's target file or the prepared copy, then at profile_temp.jpg
     * after cropping; it is null after Remove photo, and the crop result is ignored while it is
     * null.
     */
    @State Uri mProfileImageUri;
    @State Date mDueDate;
    /**
     * True once a cropped photo has been written to profile_temp.jpg; showProfilePhoto then shows
     * that file and savePhoto copies it over profile.jpg.
     */
    @State boolean mUseBuffer = false;
    private BaseActivity mActivity;
    private MaterialDialog mProgressDialog;
    private NavigationBarListener mNavigationBarListener;

    public static SettingsFragment newInstance(Settings settings, NavigationBarListener navigationBarListener) {
        SettingsFragment settingsFragment = new SettingsFragment();
        settingsFragment.initBufferFrom(settings);
        settingsFragment.mNavigationBarListener = navigationBarListener;
        return settingsFragment;
    }

    // The empty constructor should always be public, otherwise
    // you'll end up with IllegalAccessException at runtime when
    // the framework tries to recreate the fragment
    public SettingsFragment(){
        // Every construction, including recreation by the framework, also sets the shared
        // pressed-menu id on RootActivity.
        mAnalyticsScreen = AnalyticsEvent.MORE_SETTINGS_SCREEN;
        RootActivity.mPressedMenuId = R.id.more_btn;
        mTitleId = R.string.settings;
    }

    @Override
    protected void init(){
        // Declares the layout, options menu, click targets, fonts, input filter and toggle theming
        // for the base fragment to apply; the click ids are routed to onClick below.
        mSettings.layoutId = R.layout.f_settings;
        mSettings.hasOptionMenu = true;
        mSettings.setClickIdsFor(this, R.id.profile_img, R.id.settings_gender_layout, R.id.settings_due_date_layout,
                R.id.settings_theme_layout, R.id.settings_location_layout, R.id.notification_toggle, R.id.sound_toggle,
                R.id.spell_toggle);
        mSettings.addTypefaceFor("fonts/HelveticaNeueCyr-Light.otf", R.id.settings_first_name_et, R.id.settings_lastname_et,
                R.id.settings_gender_chooser, R.id.settings_due_date_text, R.id.settings_theme_chooser, R.id.settings_location_chooser);
        mSettings.addTypefaceFor("fonts/HelveticaNeueCyr-Roman.otf", R.id.settings_first_name_tv, R.id.settings_last_name_tv,
                R.id.settings_gender_tv, R.id.settings_due_date_tv, R.id.settings_theme_tv, R.id.settings_notifications_tv,
                R.id.settings_sound_tv, R.id.settings_spell_tv, R.id.settings_location_tv);
        mSettings.addEditFilterFor(EditTextInputFilter.singleInstance(), R.id.settings_first_name_et, R.id.settings_lastname_et);
        // The three arrays line up by index: each toggle part id is paired with the theme
        // attribute and paint type at the same position.
        mSettings.buildTheme(new int[]{R.id.toggle_bg, R.id.thumb_on, R.id.thumb_off},
                new int[]{R.attr.settings_toggle_bg, R.attr.settings_toggle_on_selector, R.attr.settings_toggle_off_selector},
                new PaintType[]{PaintType.BG, PaintType.SRC, PaintType.SRC});
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    protected void initActionBar(ActionBar actionBar){
        super.initActionBar(actionBar);

        // Shows the back arrow; onHomeClicked hides it again when leaving the screen.
        actionBar.setDefaultDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_settings, menu);
    }

    @Override
    protected void onHomeClicked(){
        // savePhoto also calls this method once saving finishes, so a successful save leaves the
        // screen the same way the back arrow does.
        hideKeyboard();
        // hide back button
        ActionBar actionBar = mActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeAsUpIndicator(R.color.transparent);
        }
        // pop this fragment, or show the "more" screen if nothing was popped
        if (!getFragmentManager().popBackStackImmediate()) {
            FragmentNavigator.showMore(getRootActivity(), true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            // Save hides the keyboard first and reports the item as handled; other items go to the
            // base class.
            case R.id.save_item:
                hideKeyboard();
                onSaveClicked();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // State has to be restored before the views are filled, because populateCurrentState and
        // showProfilePhoto read sValues and mUseBuffer. On first creation the Bundle is null and
        // the values set by newInstance stay.
        Icepick.restoreInstanceState(this, savedInstanceState);

        mActivity = (BaseActivity) getActivity();

        mProfileImageView = (CircleImageView) rootView.findViewById(R.id.profile_img);
        mNotificationToggle = (SettingsToggleButton) rootView.findViewById(R.id.notification_toggle);
        mSoundToggle = (SettingsToggleButton) rootView.findViewById(R.id.sound_toggle);
        mSpellingsToggle = (SettingsToggleButton) rootView.findViewById(R.id.spell_toggle);

        // Built for each new view; onSaveClicked shows it, and savePhoto or an error callback
        // dismisses it.
        mProgressDialog = DialogHelper.getProgressDialog((BaseActivity) getActivity(), R.string.applying, R.string.please_wait);

        populateCurrentState();
        showProfilePhoto();

        // The fields are filled by populateCurrentState before the watchers are attached. Removing
        // each watcher before adding it means the same watcher object is never attached twice to a
        // field.
        mSettings.aq().id(R.id.settings_first_name_et).getEditText().removeTextChangedListener(mFirstNameWatcher);
        mSettings.aq().id(R.id.settings_first_name_et).getEditText().addTextChangedListener(mFirstNameWatcher);
        mSettings.aq().id(R.id.settings_lastname_et).getEditText().removeTextChangedListener(mLastNameWatcher);
        mSettings.aq().id(R.id.settings_lastname_et).getEditText().addTextChangedListener(mLastNameWatcher);
        // The sound and spelling toggles get male artwork only when the stored gender is exactly
        // "Male"; any other value gives the female set. The notification toggle keeps its themed
        // look.
        boolean isMale = mAppSettings.getString("gender").equals("Male");
        int toggleSrc = isMale ? R.drawable.bt_boy_switch_fav : R.drawable.bt_switch_fav;
        int toggleOn = isMale ? R.drawable.settings_toggle_on_male : R.drawable.settings_toggle_on_female;
        int toggleOff = isMale ? R.drawable.settings_toggle_off_male : R.drawable.settings_toggle_off_female;
        mSoundToggle.setResources(toggleSrc, toggleOn, toggleOff);
        mSpellingsToggle.setResources(toggleSrc, toggleOn, toggleOff);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        isVisible = true;
        // The due date is edited on a separate screen, so it is reread from mAppSettings on every
        // resume instead of being kept in the buffer; a stored time of 0 means no date and shows
        // an empty field.
        mDueDate = mAppSettings.getDueDate();
        mSettings.aq().id(R.id.settings_due_date_text).text(mDueDate.getTime() == 0 ?
                "" : TextUtils.getFormatedDueDate(mDueDate));

        // Hides the bar through the listener given to newInstance when there is one, otherwise
        // through the activity.
        if (mNavigationBarListener != null) mNavigationBarListener.hideBar();
        else hideNavigationBar(mActivity);
    }

    @Override
    public void onPause(){
        super.onPause();

        isVisible = false;

        // Drops focus from both name fields when the screen is left.
        mSettings.aq().id(R.id.settings_first_name_et).getEditText().clearFocus();
        mSettings.aq().id(R.id.settings_lastname_et).getEditText().clearFocus();
    }

    private void showProfilePhoto() {
        if (mActivity != null) {
            // While mUseBuffer is set, shows the cropped photo that has not been saved yet,
            // otherwise the saved one; if the file is missing, the view keeps its layout image.
            final File file = Settings.profilePhoto(getActivity(), mUseBuffer ? "profile_temp.jpg" : "profile.jpg");
            if (file.exists()) {
                mProfileImageView.setImageURI(Uri.fromFile(file));
            }
        }
    }

    private void populateCurrentState() {
        // Writes the buffer into the views, except the due date, which comes from mAppSettings and
        // not from the buffer's due_date entry. An empty baby_gender is shown as Unknown.
        mDueDate = mAppSettings.getDueDate();
        mSettings.aq().id(R.id.settings_first_name_et).text(sValues.getAsString("first_name"));
        mSettings.aq().id(R.id.settings_lastname_et).text(sValues.getAsString("last_name"));
        mSettings.aq().id(R.id.settings_gender_chooser).text(sValues.getAsString("baby_gender").equals("") ?
                "Unknown" : sValues.getAsString("baby_gender"));
        mSettings.aq().id(R.id.settings_due_date_text).text(mDueDate.getTime() == 0 ?
                "" : TextUtils.getFormatedDueDate(mDueDate));
        mNotificationToggle.setToggleStateImmediatly(sValues.getAsBoolean("notifications"));
        mSoundToggle.setToggleStateImmediatly(sValues.getAsBoolean("sound_on"));
        mSpellingsToggle.setToggleStateImmediatly(sValues.getAsBoolean("spellings"));
        mSettings.aq().id(R.id.settings_location_chooser).text(sValues.getAsString("country"));
    }

    private void onSaveClicked() {
        // Saves every buffered value locally before any network call, so a later connection error
        // leaves the local settings saved and only the upload and the photo step undone.
        mAppSettings.putString("first_name", sValues.getAsString("first_name"));
        mAppSettings.putString("last_name", sValues.getAsString("last_name"));
        mAppSettings.putString("baby_gender", sValues.getAsString("baby_gender"));
        // Also records the last name through UserDataDao, passing id 2.
        UserDataDao.insertOrUpdateAnswer(mSettings.aq().getContext(), 2, sValues.getAsString("last_name"));
        mAppSettings.putBool("notifications", sValues.getAsBoolean("notifications"));
        mAppSettings.putBool("sound_on", sValues.getAsBoolean("sound_on"));
        mAppSettings.putBool("spellings", sValues.getAsBoolean("spellings"));
        mAppSettings.putString("country", sValues.getAsString("country"));
        mAppSettings.saveDueDate(mDueDate.getTime());
        // Reads back the flag it just stored, so the TODAY_BORN notification follows the saved
        // notifications setting.
        NotificationsManager.toggleNotification(mSettings.aq().getContext(), NotificationPendingInfo.TODAY_BORN, mAppSettings.getBool("notifications"));

        // Stays visible across both network calls until savePhoto or one of the error callbacks
        // dismisses it.
        mProgressDialog.show();
        
        // Sends values read back from mAppSettings, so the remote copy matches what was just
        // stored locally; the photo step runs only after this call succeeds.
        ParseHelper.saveUsersData(mAppSettings.getString("first_name"),
                mAppSettings.getString("last_name"), mAppSettings.getString("baby_gender"),
                mDueDate, mAppSettings.getString("country"), new ParseHelperCallback(){
                    @Override
                    public void onComplete() {
                        savePhoto();
                    }

                    @Override
                    public void internetConnectionError() {
                        mProgressDialog.dismiss();
                        DialogHelper.showOkDialog(mActivity, R.string.internet_error_title, R.string.internet_error_msg);
                    }
                });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the @State fields through the generated injector, after the base class has saved
        // its own state.
        Icepick.saveInstanceState(this, outState);
    }

    /**
     * Defaults when a key is missing: empty names, gender and country, notifications and sound on,
     * spellings off. A due-date time of 0 becomes an empty due_date string; any other date becomes
     * Date.toString().
     */
    protected void initBufferFrom(Settings settings) {
        sValues.put("first_name", settings.getString("first_name", ""));
        String lastname = settings.getString("last_name", "");
        sValues.put("last_name", lastname);
        sValues.put("baby_gender", settings.getString("baby_gender", ""));
        Date duedate = settings.getDueDate();
        sValues.put("due_date", duedate.getTime() == 0 ? "" : duedate.toString());
        sValues.put("notifications", settings.getBool("notifications", true));
        sValues.put("sound_on", settings.getBool("sound_on", true));
        sValues.put("spellings", settings.getBool("spellings", false));
        sValues.put("country", settings.getString("country", ""));
    }

    /**
     * Rebuilds the buffer from what the views show now, and writes the due date straight to
     * mAppSettings rather than to the buffer.
     */
    protected void initBufferFrom(AQuery aq){
        sValues.put("first_name", aq.id(R.id.settings_first_name_et).getText().toString());
        sValues.put("last_name", aq.id(R.id.settings_lastname_et).getText().toString());
        sValues.put("baby_gender", aq.id(R.id.settings_gender_chooser).getText().toString());
        sValues.put("notifications", mNotificationToggle.getState());
        sValues.put("sound_on", mSoundToggle.getState());
        sValues.put("spellings", mSpellingsToggle.getState());
        sValues.put("country", aq.id(R.id.settings_location_chooser).getText().toString());
        mAppSettings.saveDueDate(mDueDate);
    }

    private void savePhoto() {
        // Leads to one of three endings: remove the stored photo, upload the buffered one, or just
        // close.
        final File bufferPicture = new File(mActivity.getApplicationContext().getFilesDir(), "profile_temp.jpg");
        final File picture = Settings.profilePhoto(getActivity(), "profile.jpg");

        // A failed copy is only printed, and the branches below still run.
        if (mUseBuffer){
            try {
                FileUtils.writeFileToDisk(new FileInputStream(bufferPicture), new FileOutputStream(picture));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The copy above runs first, so when a new crop was followed by Remove photo, profile.jpg
        // briefly holds the new photo before it is deleted here. The screen closes without waiting
        // for the remote removal.
        if (needToRemoveUsersPhoto){
            picture.delete();
            ParseHelper.removeUsersPhoto();
            if (bufferPicture.exists()) bufferPicture.delete();
            if (mProgressDialog != null) mProgressDialog.dismiss();

            onHomeClicked();
        }
        else if (bufferPicture.exists()) {
            try {
                FileUtils.writeFileToDisk(new FileInputStream(bufferPicture), new FileOutputStream(picture));
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The buffer file is deleted only after the upload succeeds; on a connection error it
            // stays, and mUseBuffer stays set, so a later Save can retry with it.
            ParseHelper.saveUsersPhoto(picture, new ParseHelperCallback() {
                @Override
                public void onComplete() {
                    if (mProgressDialog != null) mProgressDialog.dismiss();
                    if (bufferPicture.exists()) bufferPicture.delete();

                    onHomeClicked();
                }

                @Override
                public void internetConnectionError() {
                    if (mProgressDialog != null) mProgressDialog.dismiss();
                    DialogHelper.showOkDialog(mActivity, R.string.internet_error_title, R.string.internet_error_msg);
                }
            });
        }
        else {
            // No photo change: dismiss and close.
            if (mProgressDialog != null) mProgressDialog.dismiss();

            onHomeClicked();
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches the ids registered in init; any other id does nothing.
        switch (view.getId()) {
            case R.id.profile_img:
                onPhotoClicked();
                break;
            case R.id.settings_gender_layout:
                showGenderChooser();
                break;
            case R.id.settings_due_date_layout:
                onDueDateClicked();
                break;
            case R.id.notification_toggle:
                onNotificationToggleClicked();
                break;
            case R.id.sound_toggle:
                onSoundToggleClicked();
                break;
            case R.id.spell_toggle:
                onSpellingsToggleClicked();
                break;
            case R.id.settings_location_layout:
                showCountryChooser();
                break;
            default:
                break;
        }
    }

    private void onPhotoClicked() {
        // Matches the chosen row by its label text against the string resources, so the dialog's
        // rows must use exactly those strings.
        DialogHelper.showPhotoChooserDialog((BaseActivity) getActivity(), new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog materialDialog, View view, int which, CharSequence charSequence) {
                if (charSequence.equals(getString(R.string.choose_photo))) {
                    onChoosePhotoClicked(mActivity);
                } else if (charSequence.equals(getString(R.string.take_photo))) {
                    onTakePhotoClicked(mActivity);
                }
                else if (charSequence.equals(getString(R.string.remove_photo))) {
                    onRemovePhotoClicked(mActivity);
                }
            }
        });
    }

    private void showGenderChooser(){
        String[] genders = getResources().getStringArray(R.array.baby_gender);
        String curGender = mSettings.aq().id(R.id.settings_gender_chooser).getText().toString();
        // Preselects index 3 when the field text matches no entry of the array, otherwise the
        // first matching row.
        int initIndex = 3;
        for (int i = 0; i < genders.length; i++){
            if (genders[i].equals(curGender)) {
                initIndex = i;
                break;
            }
        }


        // Stores the chosen gender in the buffer and sets the theme label to match: boy gives
        // blue, girl gives pink, twin or unknown gives auto. The theme value itself is not stored
        // here.
        DialogHelper.showSingleChoiceDialog(mActivity, R.string.settings_gender_title, mSettings.aq(), R.id.settings_gender_chooser,
                new DialogHelper.Callback() {
                    @Override
                    public void onSelect(String result) {
                        sValues.put("baby_gender", result);
                        if (result.equals(getString(R.string.settings_gender_boy))) {
                            mSettings.aq().id(R.id.settings_theme_chooser).text(getString(R.string.settings_theme_blue));
                        } else if (result.equals(getString(R.string.settings_gender_girl))) {
                            mSettings.aq().id(R.id.settings_theme_chooser).text(getString(R.string.settings_theme_pink));
                        } else if (result.equals(getString(R.string.settings_gender_twin))) {
                            mSettings.aq().id(R.id.settings_theme_chooser).text(getString(R.string.settings_theme_auto));
                        } else if (result.equals(getString(R.string.settings_gender_unknown))) {
                            mSettings.aq().id(R.id.settings_theme_chooser).text(getString(R.string.settings_theme_auto));
                        }
                    }
                }, genders, initIndex, false);
    }

    private void onDueDateClicked(){
        FragmentNavigator.showDueDate(mActivity);
    }
    
    /**
     * Preselects the row that matches the current theme label, or row 0. The choice goes into the
     * buffer under theme, which onSaveClicked does not copy to mAppSettings.
     */
    private void showThemeChooser(){
        String[] themes = getResources().getStringArray(R.array.theme_color);
        String curTheme = mSettings.aq().id(R.id.settings_theme_chooser).getText().toString();
        int initIndex = 0;
        for (int i = 0; i < themes.length; i++){
            if (themes[i].equals(curTheme)) {
                initIndex = i;
                break;
            }
        }
        
        DialogHelper.showSingleChoiceDialog(mActivity, R.string.settings_theme_title, mSettings.aq(), R.id.settings_theme_chooser,
                new DialogHelper.Callback() {
                    @Override
                    public void onSelect(String result) {
                        sValues.put("theme", result);
                        if (result.equals(getString(R.string.settings_theme_blue))) { }
                        else if (result.equals(getString(R.string.settings_theme_pink))) { }
                        else if (result.equals(getString(R.string.settings_gender_twin))) { }
                        else {
                            if (result.equals(getString(R.string.settings_gender_unknown))){ }
                        }
                    }
                }, themes, initIndex, false);
    }

    /**
     * The buffer is updated only when toggle() returns true, using the state read after the
     * toggle.
     */
    private void onNotificationToggleClicked() {
        if (mNotificationToggle.toggle())
            sValues.put("notifications", mNotificationToggle.getState());
    }

    /**
     * Same pattern for the sound_on key.
     */
    private void onSoundToggleClicked() {
        if (mSoundToggle.toggle())
            sValues.put("sound_on", mSoundToggle.getState());
    }

    /**
     * Same pattern for the spellings key.
     */
    private void onSpellingsToggleClicked() {
        if (mSpellingsToggle.toggle())
            sValues.put("spellings", mSpellingsToggle.getState());
    }

    private void showCountryChooser() {
        // Gets the field id along with the query helper; the callback only records the chosen
        // country in the buffer.
        DialogHelper.showCountryChooser(mActivity, mSettings.aq(), R.id.settings_location_chooser,
                new DialogHelper.Callback() {
                    @Override
                    public void onSelect(String result) {
                        sValues.put("country", result);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. data may be null, so the camera path reads the
        // target uri that onTakePhotoClicked stored in mProfileImageUri.
        if (resultCode == Activity.RESULT_OK) {
            Uri photoUri = null;
            if (data != null) {
                photoUri = data.getData();
            }
            // Both sources are first prepared into profile_temp.jpg, then cropped square into
            // profile_temp_test.jpg under request code 6709, and that result comes back to this
            // method.
            final File dstPhoto = Settings.profilePhoto(getActivity(), "profile_temp.jpg");

            switch (requestCode) {
                // photo picked from the gallery
                case Constants.PICK_PICKTURE_REQUEST_CODE:
                    if (photoUri != null) {
                        FileUtils.preparePhoto(getActivity(), photoUri, dstPhoto, null);
                        mProfileImageUri = Uri.fromFile(dstPhoto);
                        // The EXIF orientation tag of the prepared copy is parsed as an int and
                        // turned into the rotation that saveCroppedPhoto applies later.
                        mPhotoOrientation = FileUtils.getRotationFromExif(Integer.parseInt(FileUtils.getExifOrientation(dstPhoto.getPath())));
                        Crop.of(mProfileImageUri, Uri.fromFile(Settings.profilePhoto(getActivity(), "profile_temp_test.jpg"))).asSquare().start(getActivity(), this, 6709);
                    } else {
                        DialogHelper.showOkDialog((BaseActivity) getActivity(), R.string.alert, R.string.error_cannot_pick_image);
                        return;
                    }
                    break;
                // photo taken with the camera
                case Constants.TAKE_PICKTURE_REQUEST_CODE:
                    LogUtil.d(SettingsFragment.class, "take picture data");
                    // The crop is started from the scan callback, using the uri the callback
                    // reports and the orientation read from the reported file name.
                    FileUtils.preparePhoto(getActivity(), mProfileImageUri, dstPhoto,
                            new FileUtils.ScanPhotoListener() {
                                @Override
                                public void onScanCompleted(String fileFullName, Uri uri) {
                                    mProfileImageUri = uri;
                                    String exifOrientation = FileUtils.getExifOrientation(fileFullName);
                                    mPhotoOrientation = FileUtils.getRotationFromExif(Integer.parseInt(exifOrientation));
                                    Crop.of(mProfileImageUri, Uri.fromFile(Settings.profilePhoto(getActivity().getApplicationContext(), "profile_temp_test.jpg"))).asSquare().start(getRootActivity().getApplicationContext(), SettingsFragment.this, 6709);
                                }
                            }
                    );
                    break;
            }
            // result of the crop screen
            if (requestCode == 6709 && mProfileImageUri != null) {
                // A new photo cancels a pending removal.
                needToRemoveUsersPhoto = false;
                preparePhotoToSave();
            }
        }
    }

    /**
     * saveCroppedPhoto leaves mProfileImageUri pointing at profile_temp.jpg when its copy
     * succeeds. The view then shows that file and the add-photo button is hidden.
     */
    private void preparePhotoToSave() {
        saveCroppedPhoto();
        // clear image before set new one
        mProfileImageView.setImageResource(android.R.color.transparent);
        mProfileImageView.setImageURI(mProfileImageUri);
        mSettings.aq().id(R.id.add_photo_btn).invisible();
    }

    @NonNull
    private File saveCroppedPhoto() {
        // Steps: shrink the crop if needed, copy it to profile_temp.jpg, rotate it by
        // mPhotoOrientation, reset its EXIF orientation, delete the crop file and mark the buffer
        // as in use.
        final File croppedBufer = Settings.profilePhoto(getActivity(), "profile_temp_test.jpg");
        Settings.profilePhoto(getActivity(), "profile_temp.jpg");

        // 300 and 200 are the limits passed to shouldResize; a resized bitmap overwrites the crop
        // file as a JPEG at quality 100.
        if (FileUtils.shouldResize(croppedBufer.getPath(), 300, 200)) {
            Bitmap bitmap = FileUtils.createBitmap(Uri.fromFile(croppedBufer), true, Bitmap.Config.ALPHA_8, false);
            FileUtils.saveBitmapToFile(getActivity(), bitmap, Uri.fromFile(croppedBufer), 100, Bitmap.CompressFormat.JPEG);
            bitmap.recycle();
        }

        File photo = Settings.profilePhoto(getActivity(), "profile_temp.jpg");
        try {
            FileUtils.writeFileToDisk(new FileInputStream(croppedBufer), new FileOutputStream(photo));
            // The uri moves to profile_temp.jpg only when the copy succeeds; otherwise it keeps
            // pointing at the earlier file.
            mProfileImageUri = Uri.fromFile(photo);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (mPhotoOrientation != 0) {
            FileUtils.changePhotoOrientation(getActivity(), photo.getPath(), mPhotoOrientation);
        }
        // The pixels were already rotated above, so the tag is set to 0 to keep viewers from
        // rotating the image a second time.
        FileUtils.setExifOrientation(photo.getPath(), 0);

        croppedBufer.delete();
        // From here on, showProfilePhoto and savePhoto work with profile_temp.jpg.
        mUseBuffer = true;

        return photo;
    }

    /**
     * Creates an empty, uniquely named profile*.jpg in the public Pictures directory for the
     * camera to write into; returns null if the file cannot be created.
     */
    private Uri createPhotoUri(BaseActivity activity){
        Uri uri;
        File photo = null;
        try
        {
            photo = File.createTempFile("profile", ".jpg",
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));

            uri = Uri.fromFile(photo);
        }
        catch (IOException e) {
            e.printStackTrace();
            uri = null;
        }

        return uri;
    }

    private void onRemovePhotoClicked(BaseActivity activity){
        // Only marks the removal and resets the image; files are deleted in savePhoto when the
        // user saves.
        needToRemoveUsersPhoto = true;
        mSettings.aq().id(R.id.profile_img).image(R.drawable.img_circle_profile_front);
        mProfileImageUri = null;
    }

    private void onTakePhotoClicked(BaseActivity activity){
        // Kept in mProfileImageUri because onActivityResult reads the camera's target from this
        // field.
        Uri uri = (mProfileImageUri = createPhotoUri(activity));
        ActivityNavigator.showCamera(this, uri);
    }

    private void onChoosePhotoClicked(BaseActivity activity){
        ActivityNavigator.showGallery(this);
    }

    /**
     * Casts the host activity; it is used for navigation from onHomeClicked and for starting the
     * crop after a camera scan.
     */
    private RootActivity getRootActivity(){
        return (RootActivity) getActivity();
    }

}
