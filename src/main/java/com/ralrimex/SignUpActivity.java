/*
 * Runs a sign-up screen that registers a user either through the social sign-in buttons, which
 * hand the work to AuthHelper, or by email and password against Parse, optionally with a
 * square-cropped profile photo. The email path goes from onNextClicked's field checks to
 * EmailCheckAsyncTask's background username count, then signUpInBackground, then saveUsersPhoto,
 * which uploads profile.jpg if present, restores the user database and writes session values into
 * mAppSettings before closeActivity. The photo path goes from the chooser dialog to the gallery or
 * camera, through onActivityResult and the crop screen, and ends in saveCroppedPhoto writing
 * profile.jpg. mProgressDialog is shared by all these asynchronous paths and is dismissed on their
 * outcomes.
 */
package com.ralrimex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralrimex.components.AnalyticsEvent;
import com.ralrimex.components.EditTextInputFilter;
import com.ralrimex.components.Settings;
import com.ralrimex.db.DataSource;
import com.ralrimex.utils.ActivityNavigator;
import com.ralrimex.utils.AuthCallback;
import com.ralrimex.utils.AuthHelper;
import com.ralrimex.utils.AuthType;
import com.ralrimex.utils.ConnectionHelper;
import com.ralrimex.utils.Constants;
import com.ralrimex.utils.DialogHelper;
import com.ralrimex.utils.FileUtils;
import com.ralrimex.utils.LogUtil;
import com.ralrimex.utils.ParseHelper;
import com.ralrimex.utils.ParseHelperCallback;
import com.ralrimex.utils.ParseHelperDatabaseCallback;
import com.ralrimex.utils.TextUtils;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SignUpCallback;
import com.soundcloud.android.crop.Crop;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class SignUpActivity extends BaseActivity implements View.OnClickListener, AuthCallback {

    public final static String TAG = "sign_up_activity";

    private CircleImageView mProfileImageView;
    /**
     * Tracks the image currently being processed: the camera's temp file, then the prepared buffer
     * or scanned URI, and finally profile.jpg. It is saved in onSaveInstanceState so a camera
     * result arriving after the activity was recreated still finds its path.
     */
    private Uri mProfileImageUri;

    /**
     * Created once in onCreate and reused by the social, email and database-restore flows; each of
     * their callbacks dismisses it, so it stays visible across the whole chain of network calls.
     */
    protected MaterialDialog mProgressDialog;

    /**
     * Set from the trimmed fields in onNextClicked and read later by EmailCheckAsyncTask and its
     * sign-up callback, so those asynchronous steps use the values that passed validation.
     */
    private String mEmail;
    private String mPassword;
    /**
     * Rotation read from the source photo's EXIF before cropping and applied to profile.jpg in
     * saveCroppedPhoto; left at ORIENTATION_UNDEFINED, the rotation step is skipped.
     */
    private int mPhotoOrientation = ExifInterface.ORIENTATION_UNDEFINED;


    /**
     * Assigned in the constructor so the analytics screen id is already set before any lifecycle
     * callback of BaseActivity can read it.
     */
    public SignUpActivity() {
        mAnalyticsScreen = AnalyticsEvent.SIGNUP_SCREEN;
    }


    @Override
    protected void init() {

        mSettings.layoutId = R.layout.a_sign_up;
        mSettings.hasActionBar = true;

        mSettings.setClickIdsFor(
                this,
                R.id.sign_up_fb,
                R.id.sign_up_tw,
                R.id.sign_up_gp,
                R.id.picture_layout,
                R.id.sign_up_next
        );

        mSettings.addTypefaceFor("fonts/HelveticaNeueCyr-Roman.otf",
                R.id.sign_up_first_name_et,
                R.id.sign_up_last_name_et,
                R.id.picture_tv,
                R.id.sign_up_email_et,
                R.id.sign_up_pass_et,
                R.id.sign_up_verify_et
                );

        mSettings.addTypefaceFor("fonts/HelveticaNeueCyr-Light.otf",
                R.id.accept_terms);

        mSettings.addEditFilterFor(EditTextInputFilter.singleInstance(), R.id.sign_up_first_name_et, R.id.sign_up_last_name_et);
    }


    @Override
    public void initActionBar() {
        super.initActionBar();

        // Enables the back arrow, which arrives in onOptionsItemSelected as android.R.id.home; the
        // transparent background lets the layout show through the bar.
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_mtrl_am_alpha);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

            // Home goes through closeActivity rather than the default handling, so the temp photo
            // buffer is deleted and the slide-down exit animation plays.
            int i = item.getItemId();
        boolean ret;
            switch(i)
            {
                case android.R.id.home:
                    closeActivity();
                    ret=true;
                    break;
                default:
                    ret=super.onOptionsItemSelected(item);
            }
        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the URI written in onSaveInstanceState; without it a camera result after
            // recreation would see a null URI.
            mProfileImageUri = savedInstanceState.getParcelable("profile_image_uri");
        }

        // Translucent status bar only on API 21 and above; older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setTitle(getString(R.string.sign_up_title));

        mProfileImageView = (CircleImageView)findViewById(R.id.picture_img);
        mProgressDialog = DialogHelper.getProgressDialog(this, R.string.data_check, R.string.please_wait);

        TextView acceptTerms = (TextView) findViewById(R.id.accept_terms);
        // Makes the terms text clickable with this activity as listener; onClick then tells the
        // links apart by the view tag.
        TextUtils.setClickableSpan(acceptTerms, getString(R.string.accept_terms), this, R.color.white);

        // Creates the AuthHelper instance with this activity as its callback; the social click
        // handlers call AuthHelper.getInstance(), so this must run before any button is pressed.
        AuthHelper.newInstance(this, this);
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("profile_image_uri", mProfileImageUri);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.sign_up_fb:
                onFacebookClicked();
                break;
            case R.id.sign_up_tw:
                onTwitterClicked();
                break;
            case R.id.sign_up_gp:
                onGoogleClicked();
                break;
            case R.id.accept_terms:
                String tag = (String) v.getTag();
                // Only the tags "terms" and "privacy" do anything; any other tag is ignored.
                if (tag.equals("terms")) {
                    onTermsClicked();
                } else if (tag.equals("privacy")) {
                    onPrivacyPolicyClicked();
                }
                break;
            case R.id.picture_layout:
                onAddPictureClicked();
                break;
            case R.id.sign_up_next:
                onNextClicked();
                break;
        }
    }


    private void onFacebookClicked() {
        // The progress dialog is shown before delegating; it is dismissed later by onAuthSuccess,
        // onAuthFail or internetConnectionError when the helper reports back.
        mProgressDialog.show();
        AuthHelper.getInstance().facebookAuth();
    }


    private void onTwitterClicked() {
        mProgressDialog.show();
        AuthHelper.getInstance().twitterAuth();
    }


    private void onGoogleClicked() {
        mProgressDialog.show();
        AuthHelper.getInstance().googleAuth();
    }



    private void onAddPictureClicked() {
        DialogHelper.showPhotoChooserDialog(this,
                new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // The choice is made by comparing the displayed label with string
                        // resources, not by position, so the dialog's labels must match these
                        // strings exactly; any other label does nothing.
                        if (text.equals(getString(R.string.choose_photo))) {
                            onChoosePhotoClicked();
                        } else if (text.equals(getString(R.string.take_photo))) {
                            onTakePhotoClicked();
                        } else if (text.equals(getString(R.string.remove_photo))) {
                            onRemovePhotoClicked();
                        }
                    }
                }
        );
    }


    private void onPrivacyPolicyClicked() {
        ActivityNavigator.showBrowserByFragmentTag(this, "privacy_policy_fragment");
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }


    private void onTermsClicked() {
        ActivityNavigator.showBrowserByFragmentTag(this, "terms_fragment");
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }


    /**
     * Checks run in a fixed order: network, email format, password match, then non-empty password.
     * Each validation failure dismisses the dialog it just showed. Values are trimmed, so " pw "
     * and "pw" match; with both password fields empty, the match check passes and the empty check
     * reports it.
     */
    private void onNextClicked() {
        if (!ConnectionHelper.isNetworkAvailable(this)) {
            DialogHelper.showOkDialog(this, R.string.internet_error_title, R.string.internet_error_msg);
        } else {
            mProgressDialog.show();

            mEmail = mSettings.aq().id(R.id.sign_up_email_et).getText().toString().trim();
            mPassword = mSettings.aq().id(R.id.sign_up_pass_et).getText().toString().trim();
            String passwordVerify = mSettings.aq().id(R.id.sign_up_verify_et).getText().toString().trim();

            if (!TextUtils.checkEmail(mEmail)) {
                mProgressDialog.dismiss();
                DialogHelper.showOkDialog(this, R.string.error, R.string.wrong_email_address);
            } else if (!mPassword.equals(passwordVerify)) {
                mProgressDialog.dismiss();
                DialogHelper.showOkDialog(this, R.string.error, R.string.error_pass_match);
            } else if (mPassword.isEmpty()) {
                mProgressDialog.dismiss();
                DialogHelper.showOkDialog(this, R.string.error, R.string.enter_password);
            } else {
                // The uniqueness check uses a blocking Parse count, so it runs in a background
                // task; sign-up continues in its onPostExecute.
                new EmailCheckAsyncTask(this).execute();
            }
        }
    }


    /**
     *
     * Checks for same names in Parse base
     *
     * @param username       Name to check
     * @return              True if same name exist
     */
    public boolean emailIsNotUnique(final String username) {

        // Runs query.count() synchronously, so it must not be called on the main thread. A
        // ParseException is swallowed and leaves sameName false, so a failed query is treated as
        // the name being free. Example: one existing user with that username gives count 1 and
        // returns true.
        boolean sameName = false;
        ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.whereEqualTo("username", username);

        try
        {
            sameName = (query.count()!=0);
        }
        catch (ParseException e)
        { /* OK */ }

        return sameName;
    }


    private void onRemovePhotoClicked() {
        // Deletes both the in-progress buffer and the stored profile.jpg, shows the camera
        // placeholder again, and clears the URI so a later crop result is not handled with a stale
        // image.
        File bufferPicture = new File(getApplicationContext().getFilesDir(), "profile_temp.jpg");
        if (bufferPicture.exists()) {
            bufferPicture.delete();
        }
        File profilePicture = Settings.profilePhoto(getApplicationContext(), "profile.jpg");
        if (profilePicture.exists()) {
            profilePicture.delete();
        }
        mSettings.aq().id(R.id.picture_img).image(R.drawable.ic_camera_sign_up);
        mProfileImageUri = null;
    }


    private void onTakePhotoClicked() {
        // The URI is stored before the camera starts because the camera writes to it and
        // onActivityResult reads it back from this field.
        mProfileImageUri = createPhotoUri();
        ActivityNavigator.showCamera(this, mProfileImageUri);
    }



    private Uri createPhotoUri() {
        Uri photoUri = null;
        try {
            // Creates a uniquely named "profile…jpg" file in the public Pictures directory; on
            // IOException the stack trace is printed and null is returned.
            photoUri = Uri.fromFile(File.createTempFile("profile",".jpg", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return photoUri;
    }


    private void onChoosePhotoClicked() {
        ActivityNavigator.showGallery(this);
    }


    @Override
    public void onAuthSuccess(final AuthType type, final ParseUser user) {

        // Only social sign-ins continue here; an EMAIL type or a null user just dismisses the
        // dialog, because email sign-ups are completed by EmailCheckAsyncTask.
        if (user != null && type != AuthType.EMAIL) {

            mAppSettings.setCurrentSettingsAsDefault(this);

            ParseHelper.sendPendingVotes(this);

            // Restores the user's database using the last stored timestamp; the profile fields are
            // copied into settings only after the restore completes.
            ParseHelper.restoreUserDB(user, mAppSettings.getLong("user_database_timestamp"), new ParseHelperDatabaseCallback() {
                @Override
                public void onComplete(ParseObject savedObject) {

                    // Stores the saved object's update time so the next restoreUserDB call
                    // receives it.
                    mAppSettings.putLong("user_database_timestamp", savedObject.getUpdatedAt().getTime());
                    mAppSettings.putBool("user_database_restired", true);

                    DataSource.loadFavoritesFromDatabase(SignUpActivity.this);
                    mAppSettings.setLoggedIn(true);

                    mAppSettings.putString("parse_user_id", user.getObjectId());
                    mAppSettings.putString("parse_user_name", type.getName());
                    mAppSettings.putString("parse_auth_type", type.getName());

                    if (user.get("firstName") != null) {
                        mAppSettings.putString("first_name", user.getString("firstName"));
                    }

                    if (user.get("lastName") != null) {
                        mAppSettings.putString("last_name", user.getString("lastName"));
                    }

                    if (user.get("babygender") != null) {
                        mAppSettings.putString("baby_gender", user.getString("babygender"));
                    }

                    if (user.get("location") != null) {
                        String country = user.getString("location");
                        // A two-letter location is treated as an ISO code and turned into a
                        // country name via TextUtils; any other length is stored unchanged.
                        mAppSettings.putString("country", country.length() == 2 ? TextUtils.getCountryByISO(country) : country);
                    }

                    // Also skips a due date whose string form is "null", not only a missing value.
                    if (user.get("duedate") != null && !user.get("duedate").toString().equals("null")) {
                        mAppSettings.saveDueDate((Date)user.get("duedate"));
                    }

                    // With a picture URL, the photo is downloaded into profile.jpg and the screen
                    // closes in the download callback, whatever its status; without one, it closes
                    // at once.
                    if (user.get("pictureURL") != null && !user.get("pictureURL").equals("")) {

                        File file = Settings.profilePhoto(SignUpActivity.this, "profile.jpg");

                        mSettings.aq().download((String)user.get("pictureURL"), file, new AjaxCallback<File>(){
                            @Override
                            public void callback(String url, File object, AjaxStatus status) {
                                super.callback(url, object, status);

                                mProgressDialog.dismiss();
                                FileUtils.play(getApplicationContext(), FileUtils.Sounds.EFFECT);
                                closeActivity();
                            }
                        });
                    } else {
                        mProgressDialog.dismiss();
                        FileUtils.play(getApplicationContext(), FileUtils.Sounds.EFFECT);
                        closeActivity();
                    }
                }

                @Override
                public void internetConnectionError() {
                    mProgressDialog.dismiss();
                    DialogHelper.showOkDialog(SignUpActivity.this, R.string.internet_error_title, R.string.internet_error_msg);
                }
            });

        } else {
            mProgressDialog.dismiss();
        }
    }


    @Override
    public void onAuthFail(final AuthType type, final String error) {
        mProgressDialog.dismiss();
        // An empty error string closes the dialog without showing a message.
        if (!error.equals("")) {
            DialogHelper.showOkDialog(this, "Error", error);
        }
    }

    @Override
    public void internetConnectionError() {
        mProgressDialog.dismiss();
        DialogHelper.showOkDialog(this, R.string.internet_error_title, R.string.internet_error_msg);
    }

    /**
     * Shared exit path: deletes the profile_temp.jpg buffer, hides the keyboard, then finishes;
     * overridePendingTransition is called after finish so the slide-down animation applies to this
     * exit.
     */
    private void closeActivity() {
        //remove temp profile picture if it exists
        File file = new File(getFilesDir(), "profile_temp.jpg");
        if (file.exists()) {
            file.delete();
        }

        hideKeyboard();

        finish();
        overridePendingTransition(R.anim.sign_up_nothing, R.anim.slide_down);
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // data can be null, for example with the camera, which writes to the URI it was given
            // instead of returning one.
            Uri selectedImageUri = data != null ? data.getData() : null;
            final File dstPhoto = Settings.profilePhoto(getApplicationContext(), "profile_temp.jpg");

            switch (requestCode) {
                // photo chosen from the gallery
                case Constants.PICK_PICKTURE_REQUEST_CODE:
                    if (selectedImageUri != null) {
                        //start photo cropping activity
                        FileUtils.preparePhoto(this, selectedImageUri, dstPhoto, null);
                        mProfileImageUri = Uri.fromFile(dstPhoto);

                        // The EXIF orientation string is parsed to an int and mapped to a
                        // rotation, captured now because the crop output is what saveCroppedPhoto
                        // later rotates.
                        mPhotoOrientation = FileUtils.getRotationFromExif(Integer.parseInt(FileUtils.getExifOrientation(dstPhoto.getPath())));
                        Crop.of(mProfileImageUri, Uri.fromFile(Settings.profilePhoto(this, "profile_temp_test.jpg"))).asSquare().start(this, Crop.REQUEST_CROP);
                    } else {
                        DialogHelper.showOkDialog(this, R.string.alert, R.string.error_cannot_pick_image);
                        return;
                    }

                    break;
                // photo taken with the camera
                case Constants.TAKE_PICKTURE_REQUEST_CODE:
                    LogUtil.d(SignUpActivity.class, "take picture data");
                    // For the camera, the orientation read and the crop start wait for the scan
                    // callback, which also replaces the URI with the scanned one.
                    FileUtils.preparePhoto(this, mProfileImageUri, dstPhoto, new FileUtils.ScanPhotoListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            mProfileImageUri = uri;
                            mPhotoOrientation = FileUtils.getRotationFromExif(Integer.parseInt(FileUtils.getExifOrientation(path)));
                            Crop.of(mProfileImageUri, Uri.fromFile(Settings.profilePhoto(getApplicationContext(), "profile_temp_test.jpg"))).asSquare().start(SignUpActivity.this, Crop.REQUEST_CROP);
                        }
                    });

                    break;
            }

            // The crop request code is not in the switch and is handled here; the null check skips
            // it when no image URI is set, for example after the photo was removed.
            if (requestCode == Crop.REQUEST_CROP && mProfileImageUri != null) {
                // handle taken or chosen photo
                preparePhotoToSave();
            }
        } else if (resultCode == RESULT_CANCELED) {
            // Cancelling any of the three screens, the crop included, discards the prepared
            // buffer.
            File buffer = Settings.profilePhoto(this, "profile_temp.jpg");
            buffer.delete();
        }
    }



    private void preparePhotoToSave() {

        saveCroppedPhoto();

        // Clearing the image first makes setImageURI reload, since ImageView ignores a URI equal
        // to the one it already shows and profile.jpg keeps the same path across choices.
        mProfileImageView.setImageResource(android.R.color.transparent);
        mProfileImageView.setImageURI(mProfileImageUri);
        // The add-photo button is hidden once a picture is shown.
        mSettings.aq().id(R.id.add_photo_btn).invisible();
    }

    @NonNull
    private File saveCroppedPhoto() {
        File croppedBufer = Settings.profilePhoto(this, "profile_temp_test.jpg");

        File buffer = Settings.profilePhoto(this, "profile_temp.jpg");

        // FileUtils.shouldResize is called with 300 and 200; only when it returns true is the
        // cropped file decoded and rewritten.
        if (FileUtils.shouldResize(croppedBufer.getPath(), 300, 200)) {
            Bitmap bitmap = FileUtils.createBitmap(Uri.fromFile(croppedBufer), true, Bitmap.Config.ALPHA_8, false);
            // Overwrites the cropped buffer itself as JPEG at quality 100, then recycles the
            // bitmap to free its memory.
            FileUtils.saveBitmapToFile(this, bitmap, Uri.fromFile(croppedBufer), 100, Bitmap.CompressFormat.JPEG);
            bitmap.recycle();
        }

        File original = Settings.profilePhoto(this, "profile.jpg");
        try {
            FileUtils.writeFileToDisk(new FileInputStream(croppedBufer), new FileOutputStream(original));
            // The URI moves to profile.jpg only when the copy succeeds; on IOException the stack
            // trace is printed and the URI is unchanged.
            mProfileImageUri = Uri.fromFile(original);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (mPhotoOrientation != ExifInterface.ORIENTATION_UNDEFINED) {
            FileUtils.changePhotoOrientation(this, original.getPath(), mPhotoOrientation);
        }

        // After the pixels are rotated, the EXIF orientation is reset so viewers do not apply the
        // rotation a second time.
        FileUtils.setExifOrientation(original.getPath(), ExifInterface.ORIENTATION_UNDEFINED);

        croppedBufer.delete();
        buffer.delete();
        return original;
    }


    /**
     * Writes result in doInBackground and reads it in onPostExecute on the main thread; the params
     * are unused and the email comes from the outer mEmail field.
     */
    private class EmailCheckAsyncTask extends AsyncTask<String, Void, Void> {

        boolean result;
        BaseActivity activity;

        private EmailCheckAsyncTask(final BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        protected Void doInBackground(String... params) {
            result = emailIsNotUnique(mEmail);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (activity == null && mProgressDialog == null)
                return;

            // A taken username shows an error. Otherwise a ParseUser is built with the email as
            // both username and email, plus the trimmed first and last names.
            if(result) {
                mProgressDialog.dismiss();
                DialogHelper.showOkDialog(activity, R.string.error, R.string.error_email_already_used);
            } else {
                final ParseUser user = new ParseUser();
                String firstName = mSettings.aq().id(R.id.sign_up_first_name_et).getText().toString().trim();
                String lastName = mSettings.aq().id(R.id.sign_up_last_name_et).getText().toString().trim();
                user.setUsername(mEmail);
                user.setPassword(mPassword);
                user.setEmail(mEmail);
                user.put("firstName", firstName);
                user.put("lastName", lastName);

                // On success the dialog stays open, because saveUsersPhoto ends its chain by
                // dismissing it and closing the screen. For a new user, the rating keys are
                // cleared and a sign-up analytics event is sent.
                user.signUpInBackground(new SignUpCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null) {
                            ParseHelper.sendPendingVotes(activity);

                            saveUsersPhoto(user);

                            if (user.isNew()) {
                                mAppSettings.remove("rate_add_favorite");
                                mAppSettings.remove("rate_last_time");
                                mAppSettings.remove("app_rated");

                                AnalyticsHelper.send(SignUpActivity.this, AnalyticsEvent.PROFILE_SIGNUP);
                            }
                        } else {
                            mProgressDialog.dismiss();
                            // Sign up didn't succeed. Look at the ParseException
                            // to figure out what went wrong
                            DialogHelper.showOkDialog(activity, getString(R.string.error), e.getMessage());
                        }
                    }
                });

            }
        }

        /**
         * Both branches restore the user database and write the same session values. Only the
         * branch for an existing profile.jpg uploads it first and, if the user then has a picture
         * URL, downloads it back before closing. Connection errors at any step dismiss the dialog
         * and show the internet error.
         */
        private void saveUsersPhoto(final ParseUser user) {

            mAppSettings.setCurrentSettingsAsDefault(SignUpActivity.this);

            File picture = Settings.profilePhoto(SignUpActivity.this, "profile.jpg");
            if (picture.exists()) {
                ParseHelper.saveUsersPhoto(picture, new ParseHelperCallback() {
                    @Override
                    public void onComplete() {

                        ParseHelper.restoreUserDB(user, mAppSettings.getLong("user_database_timestamp"), new ParseHelperDatabaseCallback() {
                            @Override
                            public void onComplete(ParseObject savedObject) {

                                mAppSettings.setLoggedIn(true);
                                mAppSettings.putLong("user_database_timestamp", savedObject.getUpdatedAt().getTime());
                                mAppSettings.putBool("user_database_restired", true);
                                DataSource.loadFavoritesFromDatabase(SignUpActivity.this);

                                mAppSettings.putString("parse_user_id", user.getObjectId());
                                mAppSettings.putString("parse_user_name", user.getUsername());
                                // The auth type is stored from a string resource here, not from
                                // AuthType.getName as in onAuthSuccess.
                                mAppSettings.putString("parse_auth_type", getString(R.string.mail));
                                mAppSettings.putString("parse_email", user.getEmail());

                                if (user.get("firstName") != null) {
                                    mAppSettings.putString("first_name", user.getString("firstName"));
                                }

                                if (user.get("lastName") != null) {
                                    mAppSettings.putString("last_name", user.getString("lastName"));
                                }

                                if (user.get("pictureURL") != null && !user.get("pictureURL").equals("")) {

                                    File file = Settings.profilePhoto(SignUpActivity.this, "profile.jpg");

                                    mSettings.aq().download((String)user.get("pictureURL"), file, new AjaxCallback<File>(){
                                        @Override
                                        public void callback(String url, File object, AjaxStatus status) {
                                            super.callback(url, object, status);

                                            mProgressDialog.dismiss();
                                            FileUtils.play(getApplicationContext(), FileUtils.Sounds.EFFECT);
                                            closeActivity();
                                        }
                                    });
                                } else {
                                    mProgressDialog.dismiss();
                                    FileUtils.play(getApplicationContext(), FileUtils.Sounds.EFFECT);
                                    closeActivity();
                                }
                            }

                            @Override
                            public void internetConnectionError() {
                                mProgressDialog.dismiss();
                                DialogHelper.showOkDialog(SignUpActivity.this, R.string.internet_error_title, R.string.internet_error_msg);
                            }
                        });

                    }

                    @Override
                    public void internetConnectionError() {
                        mProgressDialog.dismiss();
                        DialogHelper.showOkDialog(SignUpActivity.this, R.string.internet_error_title, R.string.internet_error_msg);
                    }
                });
            } else {
                ParseHelper.restoreUserDB(user, mAppSettings.getLong("user_database_timestamp"), new ParseHelperDatabaseCallback() {
                    @Override
                    public void onComplete(ParseObject savedObject) {

                        mAppSettings.setLoggedIn(true);
                        mAppSettings.putLong("user_database_timestamp", savedObject.getUpdatedAt().getTime());
                        mAppSettings.putBool("user_database_restired", true);
                        DataSource.loadFavoritesFromDatabase(SignUpActivity.this);

                        mAppSettings.putString("parse_user_id", user.getObjectId());
                        mAppSettings.putString("parse_user_name", user.getUsername());
                        mAppSettings.putString("parse_auth_type", getString(R.string.mail));
                        mAppSettings.putString("parse_email", user.getEmail());

                        if (user.get("firstName") != null) {
                            mAppSettings.putString("first_name", user.getString("firstName"));
                        }

                        if (user.get("lastName") != null) {
                            mAppSettings.putString("last_name", user.getString("lastName"));
                        }

                        // This branch has no picture-URL download, so the screen closes as soon as
                        // the settings are written.
                        mProgressDialog.dismiss();
                        FileUtils.play(getApplicationContext(), FileUtils.Sounds.EFFECT);
                        closeActivity();

                    }

                    @Override
                    public void internetConnectionError() {
                        mProgressDialog.dismiss();
                        DialogHelper.showOkDialog(SignUpActivity.this, R.string.internet_error_title, R.string.internet_error_msg);
                    }
                });
            }
        }
    }

}
