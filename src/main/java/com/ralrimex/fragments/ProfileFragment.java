/*
 * Builds the profile screen: a circular profile photo, an overall completion ring and a two-column
 * grid of interview category tiles, each with a progress ring and a badge counting unanswered
 * questions. The nested adapter loads categories 1 to 7 when it is built and keeps their answered
 * counts in a SparseArray keyed by category id. onResume and onActivityResult refresh or rebuild
 * that adapter, and the overall ring is the sum of its counts plus one step for being logged in. A
 * photo change runs through camera or gallery, a square crop, a copy into profile.jpg and an
 * upload through ParseHelper, using temporary files along the way. A scroll listener shifts the
 * activity's toolbar, a stub view and the photo container together as the grid scrolls.
 */
package com.ralrimex.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.ralrimex.BaseActivity;
import com.ralrimex.InterviewActivity;
import com.ralrimex.R;
import com.ralrimex.RootActivity;
import com.ralrimex.components.AnalyticsEvent;
import com.ralrimex.components.Category;
import com.ralrimex.components.CategoryType;
import com.ralrimex.components.PaintType;
import com.ralrimex.components.Question;
import com.ralrimex.components.Settings;
import com.ralrimex.db.InterviewDao;
import com.ralrimex.db.UserDataDao;
import com.ralrimex.utils.ActivityNavigator;
import com.ralrimex.utils.Constants;
import com.ralrimex.utils.DialogHelper;
import com.ralrimex.utils.FileUtils;
import com.ralrimex.utils.FragmentNavigator;
import com.ralrimex.utils.LogUtil;
import com.ralrimex.utils.ParseHelper;
import com.ralrimex.utils.ParseHelperCallback;
import com.ralrimex.utils.ProfileUtils;
import com.ralrimex.utils.TextUtils;
import com.ralrimex.views.ProgressView;
import com.soundcloud.android.crop.Crop;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * Handles clicks on the privacy policy link and on both photo controls; grid tiles use the
 * adapter's own click listener instead.
 */
public class ProfileFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Returned by getFragmentTag.
     */
    public static final String TAG = "profile_fragment";
    /**
     * Static, so the flag is shared by every instance; it is set when a result code from 1 to 7
     * arrives, and the next onResume rebuilds the adapter so categories and counts are reloaded
     * from the database.
     */
    public static boolean shouldRecreateAdapter = false;
    private View mToolbarContainer;
    private View mUserPhotoContainer;
    /**
     * Resolved in onCreateView from the theme's actionBarSize in pixels, and stays 0 if the
     * attribute does not resolve; the scroll listener compares the list's scroll offset against it
     * before moving the toolbar back down.
     */
    public int actionBarHeight;
    private View mActionBarStubView;
    private UserOptionsAdapter mAdapter;
    /**
     * First holds the camera target file, then the scanned or picked copy, and after saving points
     * at profile.jpg; it is null after the photo is removed or when the temp file cannot be
     * created.
     */
    private Uri mProfileImageUri;
    private CircleImageView mProfileImageView;
    private RecyclerView mRecyclerView;
    private ProgressView mProfileProgress;


    /**
     * Only sets the analytics screen and title; layout, clicks and theming are configured later in
     * init.
     */
    public ProfileFragment() {
        mAnalyticsScreen = AnalyticsEvent.PROFILE_SCREEN;
        mTitleId = R.string.profile;

    }

    @Override
    protected void init() {

        // The layout and click ids are registered here before the base class inflates the view.
        mSettings.layoutId = R.layout.f_profile;
        mSettings.hasOptionMenu = true;
        mSettings.setClickIdsFor(this, R.id.privacy_policy, R.id.add_photo_btn, R.id.profile_img);
        mSettings.addTypefaceFor("fonts/HelveticaNeueCyr-Roman.otf", R.id.profile_complete_title, R.id.persent);
        // The three arrays are paired by index: profile_progress gets colorPrimary as its
        // background color and add_photo_btn gets add_photo_selector as its source, so all three
        // must stay the same length and order.
        mSettings.buildTheme(new int[]{R.id.profile_progress, R.id.add_photo_btn},
                new int[]{R.attr.colorPrimary, R.attr.add_photo_selector},
                new PaintType[]{PaintType.BG_COLOR, PaintType.SRC});

    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    protected void initActionBar(ActionBar actionBar) {
        super.initActionBar(actionBar);
        // Sets both the default and the current home-as-up flag, then swaps in the back-arrow
        // drawable.
        actionBar.setDefaultDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
    }

    /**
     * Rotation read from the EXIF data of the chosen photo; saveCroppedPhoto rotates the saved
     * file only when this is non-zero.
     */
    private Integer mPhotoOrientation = 0;
    /**
     * Shown while the cropped photo uploads and dismissed by either upload callback.
     */
    protected MaterialDialog mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);


        TypedValue tv = new TypedValue();
        // resolveAttribute returns false when the theme lacks the attribute, which leaves
        // actionBarHeight at 0; complexToDimensionPixelSize converts the dimension to pixels for
        // this display.
        if (view.getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }


        // A new progress dialog is built each time the view is created.
        mProgressDialog = DialogHelper.getProgressDialog((BaseActivity) getActivity(), R.string.applying, R.string.please_wait);

        mActionBarStubView = view.findViewById(R.id.actionbar_stub_view);
        // The toolbar container belongs to the activity rather than this fragment's layout, which
        // is why onDetach and showToolbar reset its translation.
        mToolbarContainer = getRootActivity().getToolbarContainer();
        mUserPhotoContainer = view.findViewById(R.id.user_photo_container);
        mProfileProgress = (ProgressView) view.findViewById(R.id.profile_progress);
        mProfileImageView = (CircleImageView) view.findViewById(R.id.profile_img);


        // Two columns; the span lookup gives positions 0 and 1 the full width and every later
        // position one column, so tiles pair into rows as (2,3), (4,5), (6,7) and (8,9), with even
        // positions in the left column.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int i) {
                return i == 1 || i == 0 ? 2 : 1;
            }
        });

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(layoutManager);
        // The adapter is built from the container's context, so this needs a non-null container.
        mRecyclerView.setAdapter(mAdapter = new UserOptionsAdapter(container.getContext()));
        mRecyclerView.setOnScrollListener(new RecyclerScrollListener());
        mRecyclerView.setHasFixedSize(true);

        mAppSettings.putBool("profile_visited", true);

        // Any gender value other than "Male" takes the female color; white_80 is the ring's
        // unfilled color.
        int colorRes = mAppSettings.getString("gender").equals("Male") ? R.color.male : R.color.female;
        mProfileProgress.setColors(getResources().getColor(R.color.white_80), getResources().getColor(colorRes));


        showProfilePhoto();


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // hideNavigationPanel(false) runs once the activity exists; the cast requires the host to
        // be a RootActivity.
        if (getActivity() != null) {
            ((RootActivity) getActivity()).hideNavigationPanel(false);
        }
    }

    /**
     * When profile.jpg exists the add button is made INVISIBLE, keeping its layout space, and the
     * image view loads the file; when it is missing the button shows and the image view keeps
     * whatever it already displays.
     */
    protected void showProfilePhoto() {
        if (getActivity() != null) {
            File photo = Settings.profilePhoto(getActivity(), "profile.jpg");
            mSettings.aq().id(R.id.add_photo_btn).visibility(photo.exists() ? View.INVISIBLE : View.VISIBLE);
            if (photo.exists()) {
                mProfileImageView.setImageURI(Uri.fromFile(photo));

            }
        }
    }

    /**
     * Returns null once the fragment is detached, because getActivity does.
     */
    public RootActivity getRootActivity() {
        return (RootActivity) super.getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the rebuild so one restore causes one rebuild; the key is
        // used exactly as written elsewhere.
        if (mAppSettings.getBool("user_database_restired")) {
            mAppSettings.putBool("user_database_restired", false);
            mRecyclerView.setAdapter(mAdapter = new UserOptionsAdapter(mSettings.aq().getContext()));
            LogUtil.d(ProfileFragment.class, "Recreate adapter");
        }
        // Order matters: the counter for QuestionsFragment.categoryId is refreshed first, then the
        // overall ring is computed from the adapter's counts, then the photo is reloaded.
        updateProfileIndicators();
        updateProfileProgress();
        showProfilePhoto();

        // Set by onActivityResult for category results, so the grid is rebuilt after returning
        // from an interview.
        if (shouldRecreateAdapter) {
            shouldRecreateAdapter = false;
            mRecyclerView.setAdapter(mAdapter = new UserOptionsAdapter(mSettings.aq().getContext()));
        }

        // Resets the shifted toolbar and scrolls the grid back to the top.
        showToolbar();

    }

    /**
     * Progress counts answered questions plus one for logged_in; the maximum is all questions plus
     * one. For example, 40 questions with 10 answered while logged in gives 11 out of 41, and
     * ProfileUtils.percent turns that into the header number.
     */
    private void updateProfileProgress() {
        int progress = mAdapter.countCompleteQuestions() + (mAppSettings.getBool("logged_in", false) ? 1 : 0);
        int maxProgress = mAdapter.countOfQuestions() + 1;
        mProfileProgress.setMaxValue(maxProgress);
        mProfileProgress.setCurrentValue(progress, false);

        // The percentage is written as a bare number because onCreateViewHolder parses this text
        // back to choose the header layout.
        mSettings.aq().id(R.id.profile_complete_title).text(String.valueOf(ProfileUtils.percent(progress, maxProgress)));
    }


    private void updateProfileIndicators() {
        // Only the category whose id is currently held in QuestionsFragment.categoryId is
        // recounted.
        mAdapter.updateAnswersCounter(getActivity().getApplicationContext(), QuestionsFragment.categoryId);
    }

    public static Fragment newInstance() {
        ProfileFragment profileFragment = new ProfileFragment();
        return profileFragment;
    }

    @Override
    protected void onHomeClicked() {
        // Home pops this fragment off the back stack instead of finishing the activity.
        getFragmentManager().popBackStack();
    }

    @Override
    public void onClick(View view) {
        // Clicks that arrive after detaching are ignored.
        if (getActivity() != null) {
            switch (view.getId()) {
                case R.id.privacy_policy:
                    onPrivacyClicked((BaseActivity) getActivity());
                    break;

                // The photo itself and the add button open the same chooser.
                case R.id.profile_img:
                case R.id.add_photo_btn:
                    onAddPhotoClicked((BaseActivity) getActivity());
                    break;
            }
        }
    }

    /**
     * The chosen item is matched by comparing its text with the choose_photo, take_photo and
     * remove_photo strings, so the dialog labels must equal these resources; any other text does
     * nothing.
     */
    private void onAddPhotoClicked(BaseActivity activity) {
        DialogHelper.showPhotoChooserDialog(activity, new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {

                if (text.equals(getString(R.string.choose_photo))) {
                    onChoosePhotoClicked(activity);
                } else if (text.equals(getString(R.string.take_photo))) {
                    onTakePhotoClicked(activity);
                } else if (text.equals(getString(R.string.remove_photo))) {
                    onRemovePhotoClicked(activity);
                }

            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Camera, gallery and crop results all arrive here; only RESULT_OK enters the photo flow.
        if (resultCode == Activity.RESULT_OK) {
            // Camera results may carry no data, since the capture was written to mProfileImageUri
            // before launch.
            Uri uri = (data != null) ? data.getData() : null;

            // profile_temp.jpg is the staging copy both photo paths hand to preparePhoto.
            File dstPhoto = Settings.profilePhoto(getActivity().getApplicationContext(), "profile_temp.jpg");

            switch (requestCode) {
                case Constants.TAKE_PICKTURE_REQUEST_CODE:
                    LogUtil.d(ProfileFragment.class, "take picture data");


                    // For the camera path, the listener runs once the scan completes: the uri it
                    // reports replaces mProfileImageUri, EXIF orientation is read from the
                    // reported path, and a square crop is started that writes into
                    // profile_temp_test.jpg.
                    FileUtils.preparePhoto(getRootActivity(), mProfileImageUri, dstPhoto, new FileUtils.ScanPhotoListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            mProfileImageUri = uri;
                            mPhotoOrientation = FileUtils.getRotationFromExif(Integer.parseInt(FileUtils.getExifOrientation(path)));

                            Crop.of(mProfileImageUri, Uri.fromFile(Settings.profilePhoto(getActivity(), "profile_temp_test.jpg"))).
                                    asSquare().
                                    start(getActivity().getApplicationContext(), ProfileFragment.this, Crop.REQUEST_CROP);
                        }
                    });


                    break;

                case Constants.PICK_PICKTURE_REQUEST_CODE:
                    // A gallery result without a uri shows an alert and returns, skipping the crop
                    // check below.
                    if (uri == null) {
                        DialogHelper.showOkDialog((BaseActivity) getActivity(), R.string.alert,
                                R.string.error_cannot_pick_image, new String[0]);
                        return;
                    }

                    // No listener here, so the next lines read dstPhoto straight away and need
                    // preparePhoto to have written it by the time it returns.
                    FileUtils.preparePhoto(getRootActivity(), uri, dstPhoto, null);

                    mProfileImageUri = Uri.fromFile(dstPhoto);
                    mPhotoOrientation = FileUtils.getRotationFromExif(Integer.parseInt(FileUtils.getExifOrientation(dstPhoto.getPath())));

                    // Same square crop as the camera path, writing into profile_temp_test.jpg; its
                    // result comes back here with Crop.REQUEST_CROP.
                    Crop.of(mProfileImageUri, Uri.fromFile(Settings.profilePhoto(getActivity(), "profile_temp_test.jpg"))).
                            asSquare().
                            start(getActivity().getApplicationContext(), this, Crop.REQUEST_CROP);
                    break;

            }

            // The crop request code has no case in the switch, so a finished crop reaches this
            // check and is saved as long as a source uri is still held.
            if (requestCode == Crop.REQUEST_CROP && mProfileImageUri != null) {
                preparePhotoToSave();
            }

        } else if (resultCode == Activity.RESULT_CANCELED) {
            // Any cancelled request removes the staging file so stale photos are not reused.
            File buffer = Settings.profilePhoto((BaseActivity) getActivity(), "profile_temp.jpg");
            buffer.delete();
        } else if (resultCode >= 1 && resultCode < 8) {
            LogUtil.d(ProfileFragment.class, "Update indicator for result: " + resultCode);
            shouldRecreateAdapter = true;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAdapter.updateAnswersCounter(getActivity(), resultCode);
                }
            }, 200);

        }
    }

    private void preparePhotoToSave() {
        // Finalises profile.jpg first; saveCroppedPhoto also points mProfileImageUri at it.
        File original = saveCroppedPhoto();

        // Setting a resource first makes ImageView treat the following URI as new, so the same
        // file path is reloaded with its new content.
        mProfileImageView.setImageResource(android.R.color.transparent);
        mProfileImageView.setImageURI(mProfileImageUri);

        // The add button hides because a photo now exists.
        mSettings.aq().id(R.id.add_photo_btn).invisible();

        mProgressDialog.show();

        // Both callbacks dismiss the dialog; a connection error also shows an alert, while the
        // local profile.jpg is kept either way.
        ParseHelper.saveUsersPhoto(original, new ParseHelperCallback() {
            @Override
            public void onComplete() {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public void internetConnectionError() {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                DialogHelper.showOkDialog((BaseActivity) getActivity(), R.string.internet_error_title,
                        R.string.internet_error_msg, new String[0]);
            }
        });
    }

    /**
     * The crop output in profile_temp_test.jpg is re-encoded in place as JPEG at quality 100 when
     * shouldResize(path, 300, 200) says so, then copied to profile.jpg, rotated by
     * mPhotoOrientation if non-zero, and given EXIF orientation 0; both temp files are deleted. If
     * the copy fails, the stack trace is printed, mProfileImageUri is left unchanged and
     * profile.jpg is still returned.
     */
    @NonNull
    private File saveCroppedPhoto() {

        File croppedBufer = Settings.profilePhoto(getActivity().getApplicationContext(), "profile_temp_test.jpg");
        File buffer = Settings.profilePhoto(getActivity().getApplicationContext(), "profile_temp.jpg");


        if (FileUtils.shouldResize(croppedBufer.getPath(), 300, 200)) {
            Bitmap bitmap = FileUtils.createBitmap(Uri.fromFile(croppedBufer), true, Bitmap.Config.ALPHA_8, false);
            FileUtils.saveBitmapToFile(getActivity().getApplicationContext(), bitmap, Uri.fromFile(croppedBufer), 100, Bitmap
                    .CompressFormat.JPEG);
            // The decoded bitmap is recycled straight after saving to free its pixel memory.
            bitmap.recycle();
        }

        File original = Settings.profilePhoto(getActivity().getApplicationContext(), "profile.jpg");
        try {
            FileUtils.writeFileToDisk(new FileInputStream(croppedBufer), new FileOutputStream(original));
            mProfileImageUri = Uri.fromFile(original);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (mPhotoOrientation != 0) {
            FileUtils.changePhotoOrientation(getActivity().getApplicationContext(), original.getPath(), mPhotoOrientation);
        }

        // The pixels are already rotated, so the orientation tag is reset to keep viewers from
        // rotating the image a second time.
        FileUtils.setExifOrientation(original.getPath(), 0);

        croppedBufer.delete();
        buffer.delete();

        return original;
    }

    /**
     * Deletes the local photo, asks ParseHelper to remove the stored one, and shows the add button
     * again according to whether the file still exists, with the default placeholder image.
     */
    private void onRemovePhotoClicked(BaseActivity activity) {
        File picture = Settings.profilePhoto(activity, "profile.jpg");
        picture.delete();

        ParseHelper.removeUsersPhoto();

        mSettings.aq().id(R.id.add_photo_btn).visibility(picture.exists() ? View.INVISIBLE : View.VISIBLE);
        mSettings.aq().id(R.id.profile_img).image(R.drawable.img_circle_profile_front);

        mProfileImageUri = null;

    }

    private void onTakePhotoClicked(BaseActivity activity) {
        // The target uri is stored before the camera opens so the result handler knows where the
        // capture went.
        ActivityNavigator.showCamera(this, mProfileImageUri = createPhotoUri(activity));
    }

    /**
     * createTempFile adds a unique part to the "profile" prefix inside the public Pictures
     * directory; on IOException the stack trace is printed and null is returned.
     */
    private Uri createPhotoUri(BaseActivity activity) {
        Uri uri = null;
        try {
            uri = Uri.fromFile(File.createTempFile("profile", ".jpg",
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)));

        } catch (IOException e) {
            e.printStackTrace();
        }
        return uri;
    }

    private void onChoosePhotoClicked(BaseActivity activity) {
        // The gallery result comes back with PICK_PICKTURE_REQUEST_CODE.
        ActivityNavigator.showGallery(this);
    }


    private void onPrivacyClicked(BaseActivity activity) {
        // Resets the toolbar before navigating to the privacy policy screen.
        showToolbar();
        FragmentNavigator.showPrivacyPolicyAboutUs(activity, true);
    }


    /**
     * Holder for view type 0, the blank row at the top of the grid.
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder {


        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Caches the tile's child views once so binding does not search the layout again.
     */
    class UserOptionHolder extends RecyclerView.ViewHolder {

        TextView mTitle;
        ProgressView mProgress;
        ImageView mBg;
        TextView mSkippedIndex;
        ImageView mIcon;
        ImageView mNotificationBg;
        RelativeLayout mContainer;
        View mIndexContainer;


        public UserOptionHolder(View itemView) {
            super(itemView);

            mTitle = (TextView) itemView.findViewById(R.id.option_title);
            mProgress = (ProgressView) itemView.findViewById(R.id.option_progress);
            mSkippedIndex = (TextView) itemView.findViewById(R.id.option_index);
            mIcon = (ImageView) itemView.findViewById(R.id.option_icon);
            mBg = (ImageView) itemView.findViewById(R.id.option_icon_bg);
            mNotificationBg = (ImageView) itemView.findViewById(R.id.notification_circle);
            mContainer = (RelativeLayout) itemView.findViewById(R.id.user_option_header);

        }
    }

    /**
     * Holder for the header row; its content is set when it is created, not when it is bound.
     */
    class HeaderHolder extends RecyclerView.ViewHolder {

        public HeaderHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * The view type equals the position, so every position gets its own holder type. Position 0 is
     * a blank row, 1 the header, 2 to 8 the seven category tiles and 9 an invisible filler that
     * completes the last row. The item count comes from the user_options array, and positions
     * index the ten-entry image arrays.
     */
    class UserOptionsAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        /**
         * The value 1 works as the header type because the view type equals the position.
         */
        private final int headerTypeId = 1;
        private final int contentTypeId = 2;

        private String[] mTextItems;
        /**
         * Indexed by adapter position; the zeros at 0, 1 and 9 sit where no icon is shown.
         */
        private int[] mImageEmptyResources;
        private int[] mImageFullResources;

        private SparseArray<Category> mCategories;
        /**
         * Answered counts keyed by category id, read when tiles are bound and when the overall
         * ring is built.
         */
        private SparseArray<Integer> mCompleteAnswersForCategory;

        public UserOptionsAdapter(Context context) {
            mTextItems = getResources().getStringArray(R.array.user_options);
            mImageEmptyResources = new int[]{0, 0,
                    R.drawable.img_circle_skill_you_empty,
                    R.drawable.img_circle_skill_h_p_empty,
                    R.drawable.img_circle_skill_origin_empty,
                    R.drawable.img_circle_skill_tv_empty,
                    R.drawable.img_circle_skill_sport_empty,
                    R.drawable.img_circle_skill_edu_empty,
                    R.drawable.img_circle_skill_family_empty,
                    0};
            mImageFullResources = new int[]{0, 0,
                    R.drawable.img_circle_skill_you_full,
                    R.drawable.img_circle_skill_h_p_full,
                    R.drawable.img_circle_skill_origin_full,
                    R.drawable.img_circle_skill_tv_full,
                    R.drawable.img_circle_skill_sport_full,
                    R.drawable.img_circle_skill_edu_full,
                    R.drawable.img_circle_skill_family_full,
                    0};

            mCategories = new SparseArray<>();
            mCompleteAnswersForCategory = new SparseArray<>();

            // Loads categories 1 to 7; each must exist, because category.id is read on the next
            // lines.
            for (int i = 1; i < 8; i++) {
                Category category = InterviewDao.getCategoryById(context, i);
                mCategories.put(i, category);
                int completeAnswers = 0;

                // Health & Parenting is not counted from stored answers here: it is credited 3
                // when logged in and 2 otherwise.
                if (category.id == CategoryType.HP.getId()) {
                    //add marks for Health & Parenting
                    category.questions.add(new Question());
                    category.questions.add(new Question());
                    category.questions.add(new Question());
                    if (mAppSettings.getBool("logged_in")) {
                        completeAnswers = 3;
                    } else {
                        completeAnswers = 2;
                    }
                } else {
                    // A question counts once if it has at least one stored answer, however many
                    // answers it has.
                    for (Question question : category.questions) {
                        if (UserDataDao.getAnswersForQuestion(context, question.questionId).size() > 0) {
                            completeAnswers++;
                        }
                    }
                }

                mCompleteAnswersForCategory.put(i, completeAnswers);

            }
        }

        /**
         * Recounts one category and rebinds the grid; categoryId must be one of the loaded ids 1
         * to 7. For Health & Parenting the count only changes when logged in, where it becomes 3;
         * logged out it keeps its previous value.
         */
        public void updateAnswersCounter(Context context, int categoryId) {
            Category category = mCategories.get(categoryId);
            if (categoryId == CategoryType.HP.getId()) {
                if (mAppSettings.isLoggedIn()) {
                    mCompleteAnswersForCategory.put(category.id, 3);
                }
            } else {
                int completeAnswers = 0;
                for (Question question : category.questions) {
                    if (UserDataDao.getAnswersForQuestion(context, question.questionId).size() > 0) {
                        completeAnswers++;
                    }
                }
                mCompleteAnswersForCategory.put(category.id, completeAnswers);
                LogUtil.d(ProfileFragment.class, "new value: "+completeAnswers);

            }
            LogUtil.d(ProfileFragment.class, "Curent progress. updateAnswersCounter: " + mCompleteAnswersForCategory.get(categoryId)+", ID: "+categoryId);
            notifyDataSetChanged();
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int typeId) {
            RecyclerView.ViewHolder holder;

            View view;
            // Type 0 is the blank first row.
            if (typeId == 0) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.empty_profile_item, null);
                holder = new EmptyViewHolder(view);
            } else if (typeId == headerTypeId) {
                int colorId = mAppSettings.getTextColor(viewGroup.getContext());
                int profileProgress = 0;
                try {
                    profileProgress = Integer.parseInt(String.valueOf(mSettings.aq().id(R.id.profile_complete_title).getText()));
                } catch (Exception e) {
                }
                int resId;
                boolean isPrivacy = false;
                if (profileProgress == 0) {
                    resId = R.layout.profile_text_privacy_policy;
                    isPrivacy = true;
                } else {
                    resId = R.layout.profile_text_search;
                }

                view = LayoutInflater.from(viewGroup.getContext()).inflate(resId, null);

                if (isPrivacy) {
                    TextView privacy = (TextView) view.findViewById(R.id.privacy_policy);
                    privacy.setOnClickListener(ProfileFragment.this);
                    TextUtils.setTypeface(viewGroup.getContext(),
                            "fonts/HelveticaNeueCyr-Light.otf", privacy);
                    TextUtils.setTypeface(viewGroup.getContext(),
                            "fonts/HelveticaNeueCyr-Light.otf",
                            view.findViewById(R.id.text1));
                    TextUtils.setTypeface(viewGroup.getContext(),
                            "fonts/HelveticaNeueCyr-Light.otf",
                            view.findViewById(R.id.text2));

                    TextView text1 = (TextView) view.findViewById(R.id.text1);
                    TextView text2 = (TextView) view.findViewById(R.id.text2);
                    text1.setTextColor(colorId);
                    text2.setTextColor(colorId);

                } else {
                    TextUtils.setTypeface(viewGroup.getContext(),
                            "fonts/HelveticaNeueCyr-Light.otf",
                            view.findViewById(R.id.text1));
                    // For 1 to 99 one of three texts is picked at random; for example 42 with
                    // randomStage 1 gives profile_stage_2_2, and 100 gives profile_stage_3.
                    int randomStage = new Random().nextInt(3);

                    int textId = -1;
                    if (profileProgress == 100) {
                        textId = R.string.profile_stage_3;
                    } else if (profileProgress >= 1 && profileProgress <= 99) {
                        if (randomStage == 0) {
                            textId = R.string.profile_stage_2_1;
                        } else if (randomStage == 1) {
                            textId = R.string.profile_stage_2_2;
                        } else {
                            textId = R.string.profile_stage_2_3;
                        }
                    }
                    TextView text = (TextView) view.findViewById(R.id.text1);
                    text.setText(textId);
                    text.setTextColor(colorId);
                }
                holder = new HeaderHolder(view);
            } else {
                // Category tiles and the filler at position 9 share this layout and the adapter's
                // click listener.
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.profile_user_option, null);
                view.setOnClickListener(this);

                TextUtils.setTypeface(viewGroup.getContext(),
                        "fonts/HelveticaNeueCyr-Roman.otf",
                        view.findViewById(R.id.option_title));
                TextUtils.setTypeface(viewGroup.getContext(),
                        "fonts/HelveticaNeueCyr-Medium.otf",
                        view.findViewById(R.id.option_index));
                ((ProgressView) view.findViewById(R.id.option_progress)).setStrokeWidth(R.dimen.circular_stroke_width_small);
                holder = new UserOptionHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // Positions 0 and 1 are fully set up in onCreateViewHolder and need no binding.
            if (position > 1) {
                int categoryId = -1;
                int maxProgressColor = -1;
                int minProgressColor = R.color.white_80;
                // The filler tile keeps its grid cell but hides every child, so the seventh
                // category sits alone in its row.
                if (position == 9) {
                    AQuery aq = new AQuery(viewHolder.itemView);
                    aq.id(R.id.option_icon).invisible();
                    aq.id(R.id.option_icon_bg).invisible();
                    aq.id(R.id.option_progress).invisible();
                    aq.id(R.id.option_title).invisible();
                    aq.id(R.id.notification_circle).invisible();
                    aq.id(R.id.option_index).invisible();
                } else {
                    UserOptionHolder optionHolder = (UserOptionHolder) viewHolder;
                    optionHolder.mTitle.setText(mTextItems[position]);


                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    // Maps the tile position to its category id and ring color; left-column tiles
                    // align right and right-column tiles align left, so each pair of headers sits
                    // toward the middle of the grid.
                    switch (position) {
                        case 2:
                            //first - "you"
                            categoryId = 1;
                            maxProgressColor = R.color.you;
                            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            break;
                        case 3:
                            //second - "H&P"
                            categoryId = 7;
                            maxProgressColor = R.color.health_parenting;
                            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                            break;
                        case 4:
                            //third - "Orgin&Location"
                            categoryId = 2;
                            maxProgressColor = R.color.origin_location;
                            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            break;
                        case 5:
                            //forth - "TV/Music"
                            categoryId = 3;
                            maxProgressColor = R.color.tv_music;
                            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                            break;
                        case 6:
                            //fifth - "Activities/Sport"
                            categoryId = 4;
                            maxProgressColor = R.color.activities_sport;
                            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            break;
                        case 7:
                            //sixth - "carrier/education"
                            categoryId = 5;
                            maxProgressColor = R.color.carrier_education;
                            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                            break;
                        case 8:
                            //seventh - "Family"
                            categoryId = 6;
                            maxProgressColor = R.color.family;
                            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            break;
                    }

                    // Always true for positions 2 to 8, the only ones reaching this branch.
                    if (position >= 1 && position <= 8) {
                        optionHolder.mContainer.setLayoutParams(params);
                        optionHolder.mContainer.requestLayout();
                    }

                    // A null category, such as for an id left at -1, leaves the tile unbound apart
                    // from the invalidate below.
                    Category category = mCategories.get(categoryId);
                    if (category != null) {

                        int maxValue = category.questions.size();
                        int completeAnswers = mCompleteAnswersForCategory.get(categoryId);

                        boolean isComplete = false;
                        int iconResId;
                        // The full icon is used only when every question is answered, for example
                        // 5 of 5.
                        if (maxValue == completeAnswers) {
                            iconResId = mImageFullResources[position];
                            isComplete = true;
                        } else {
                            iconResId = mImageEmptyResources[position];
                        }

                        optionHolder.mProgress.setColors(getResources().getColor(minProgressColor), getResources().getColor(maxProgressColor));
                        optionHolder.mProgress.invalidate();
                        optionHolder.mProgress.setMaxValue(maxValue);
                        // The badge shows the number of unanswered questions, but only when that
                        // number is above 0 and first_answer_<id> is true; with first_answer_3
                        // false the TV tile shows no badge even with questions left.
                        optionHolder.mSkippedIndex.setText(String.valueOf(maxValue - completeAnswers));
                        if (maxValue - completeAnswers <= 0 || !mAppSettings.getBool("first_answer_" + categoryId, false)) {
                            optionHolder.mSkippedIndex.setVisibility(View.INVISIBLE);
                            optionHolder.mNotificationBg.setVisibility(View.INVISIBLE);
                        } else {
                            optionHolder.mSkippedIndex.setVisibility(View.VISIBLE);
                            optionHolder.mNotificationBg.setVisibility(View.VISIBLE);
                        }

                        // Health & Parenting overrides the computed state: logged in sets the ring
                        // maximum and the stored count to 3 with a full icon and no badge; logged
                        // out uses the empty icon and a badge of "1" whatever the remainder.
                        if (categoryId == CategoryType.HP.getId()) {
                            if (mAppSettings.isLoggedIn()) {
                                optionHolder.mProgress.setMaxValue(3);


                                mCompleteAnswersForCategory.put(categoryId, 3);
                                iconResId = mImageFullResources[position];
                                isComplete = true;
                                optionHolder.mSkippedIndex.setVisibility(View.INVISIBLE);
                                optionHolder.mNotificationBg.setVisibility(View.INVISIBLE);
                            } else {
                                iconResId = mImageEmptyResources[position];
                                isComplete = false;
                                optionHolder.mSkippedIndex.setVisibility(View.VISIBLE);
                                optionHolder.mSkippedIndex.setText("1");
                                optionHolder.mNotificationBg.setVisibility(View.VISIBLE);
                            }
                        }


                        LogUtil.d(ProfileFragment.class, "Curent progress: " + mCompleteAnswersForCategory.get(categoryId)+", ID: "+categoryId);

                        // Reads the count after the Health & Parenting override, so the ring
                        // matches what was just stored.
                        optionHolder.mProgress.setCurrentValue(mCompleteAnswersForCategory.get(categoryId), false);
                        optionHolder.mIcon.setImageResource(iconResId);
                        // startInterview reads this tag and passes it as the interview_icon extra.
                        optionHolder.itemView.setTag(isComplete);
                    }

                    optionHolder.mProgress.invalidate();
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return mTextItems.length;
        }

        /**
         * Time of the last accepted tile click; starting at 0 lets the first click through.
         */
        private long lastClickedTime;

        @Override
        public void onClick(View view) {
            // Clicks within 2000 ms of the last accepted one are ignored; the time is updated
            // before the position is checked, so a click on the filler also starts the window.
            if (System.currentTimeMillis() >= lastClickedTime + 2000) {
                lastClickedTime = System.currentTimeMillis();

                // Positions 2 to 8 map to the same categories as the bind switch; any other
                // position does nothing.
                int itemPosition = mRecyclerView.getChildAdapterPosition(view);
                LogUtil.d(ProfileFragment.class, "Item position: " + itemPosition);
                if (getActivity() == null) {
                    return;
                }
                switch (itemPosition) {
                    case 2:
                        onYouClicked((BaseActivity) getActivity(), view);
                        break;
                    case 3:
                        onHPClicked((BaseActivity) getActivity(), view);
                        break;
                    case 4:
                        onOriginLocationClicked((BaseActivity) getActivity(), view);
                        break;
                    case 5:
                        onTvFilmMusicClicked((BaseActivity) getActivity(), view);
                        break;
                    case 6:
                        onActivitySportHobbyClicked((BaseActivity) getActivity(), view);
                        break;
                    case 7:
                        onCarrierEducationClicked((BaseActivity) getActivity(), view);
                        break;
                    case 8:
                        onFamilyClicked((BaseActivity) getActivity(), view);
                        break;
                }
            }
        }

        /**
         * Health & Parenting counts as fully answered once logged in, as its tile shows; otherwise,
         * like the other categories, it is counted from stored answers.
         */
        public int countCompleteQuestions() {
            int count = 0;
            // Walks ids 1 to 7 like the constructor and queries the database for every question on
            // each call; getActivity must be non-null for those queries.
            for (int i = 1; i < 8; i++) {
                Category category = mCategories.get(i);
                if (category.id == CategoryType.HP.getId() && mAppSettings.isLoggedIn()) {
                    count += category.questions.size();
                    continue;
                }
                for (Question question : category.questions) {
                    if (UserDataDao.getAnswersForQuestion(getActivity(), question.questionId).size() > 0) {
                        count++;
                    }
                }
            }
            return count;
        }

        /**
         * Sums every category's size, including the three entries appended to Health & Parenting;
         * updateProfileProgress adds one for the login step.
         */
        public int countOfQuestions() {
            int count = 0;
            for (int i = 1; i < 8; i++) {
                Category category = mCategories.get(i);
                count += category.questions.size();
            }
            return count;
        }
    }

    /**
     * Resets the shared question position, then starts InterviewActivity with the category key and
     * the tile's completion tag, using the tile header as a shared element named "user_option".
     */
    private void startInterview(final BaseActivity activity, View view, String categoryName) {
        QuestionsFragment.questionPosition = 0;

        Intent intent = new Intent(activity, InterviewActivity.class);
        intent.putExtra("user_option", categoryName);
        intent.putExtra("interview_icon", (Boolean) view.getTag());

        //animation
        ViewCompat.setTransitionName(view.findViewById(R.id.user_option_header), "user_option");
        final ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                view.findViewById(R.id.user_option_header), "user_option");

        // The bounce plays before the launch so it is visible as the tile opens.
        animateBounce(view);


        // Below API 21 the launch waits 800 ms for the bounce and overridePendingTransition(0, 0)
        // suppresses the window animation; from 21 on the shared element transition starts
        // immediately.
        if (Build.VERSION.SDK_INT < 21) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ActivityCompat.startActivityForResult(activity, intent, Constants.START_INTERVIEW_REQUEST_CODE, options.toBundle());
                    activity.overridePendingTransition(0, 0);
                }
            }, 800);
        } else {
            ActivityCompat.startActivityForResult(activity, intent, Constants.START_INTERVIEW_REQUEST_CODE, options.toBundle());
        }

    }

    /**
     * Draws a 30 dp oval in the tile's ring color, moves bounce_animation_view to the header's
     * on-screen top-left through its margins and plays bounce_scale_long; when the animation ends
     * the view is cleared, its animation removed and it is hidden again.
     */
    private void animateBounce(View view) {


        final int size = AQUtility.dip2pixel(mSettings.aq().getContext(), 30);
        int width = size;
        int height = size;
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.setIntrinsicHeight(height);
        drawable.setIntrinsicWidth(width);
        drawable.setBounds(new Rect(0, 0, width, height));
        int color = ((ProgressView) view.findViewById(R.id.option_progress)).getMaxColor();
        drawable.getPaint().setColor(color);


        Rect rect = new Rect();
        View headerView = view.findViewById(R.id.user_option_header);
        headerView.getGlobalVisibleRect(rect);
        mSettings.aq().id(R.id.bounce_animation_view).visible();
        mSettings.aq().id(R.id.bounce_animation_view).margin(rect.left, rect.top, 0, 0).getView().requestLayout();

        mSettings.aq().id(R.id.bounce_animation_view).image(drawable).animate(R.anim.bounce_scale_long, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LogUtil.d(getClass(), "Animation end");
                animation.reset();
                // Replaces the oval with a transparent drawable so no colored circle stays behind
                // once the view is hidden.
                mSettings.aq().id(R.id.bounce_animation_view).getImageView().setImageDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
                mSettings.aq().id(R.id.bounce_animation_view).getView().clearAnimation();
                mSettings.aq().id(R.id.bounce_animation_view).invisible();
                getView().postInvalidate();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The grid is rebound right after the animation starts, not after it ends.
        if (mAdapter != null) {

            mAdapter.notifyDataSetChanged();
        }
    }

    private interface Callback {
        public void onComplete(final Animation animation);
    }


    /**
     * Each handler below logs and starts the interview with a fixed category key, sent as the
     * user_option extra.
     */
    private void onYouClicked(final BaseActivity activity, View view) {
        LogUtil.d(ProfileFragment.class, "You clicked");
        startInterview(activity, view, "option_you");
    }

    private void onFamilyClicked(final BaseActivity activity, View view) {
        LogUtil.d(ProfileFragment.class, "Family clicked");
        startInterview(activity, view, "option_family");
    }

    private void onCarrierEducationClicked(final BaseActivity activity, View view) {
        LogUtil.d(ProfileFragment.class, "Career clicked");
        startInterview(activity, view, "option_carrier");
    }

    private void onActivitySportHobbyClicked(final BaseActivity activity, View view) {
        LogUtil.d(ProfileFragment.class, "Activity clicked");
        startInterview(activity, view, "option_activity");
    }

    private void onTvFilmMusicClicked(final BaseActivity activity, View view) {
        LogUtil.d(ProfileFragment.class, "Tv clicked");
        startInterview(activity, view, "option_tv");
    }

    private void onOriginLocationClicked(final BaseActivity activity, View view) {
        LogUtil.d(ProfileFragment.class, "Location clicked");
        startInterview(activity, view, "option_origin");
    }

    private void onHPClicked(final BaseActivity activity, View view) {
        LogUtil.d(ProfileFragment.class, "Hp clicked");
        startInterview(activity, view, "option_hp");
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        LogUtil.d(ProfileFragment.class, "onDestroy");
        super.onDestroy();
        // Removes a staging file left by an unfinished photo flow.
        File buffer = Settings.profilePhoto(getActivity().getApplicationContext(), "profile_temp.jpg");
        if (buffer.exists()) {
            buffer.delete();
        }
    }


    /**
     * Resets all three translations to 0 and scrolls the grid back to the top.
     */
    private void showToolbar() {
        mToolbarContainer.setTranslationY(0);
        mActionBarStubView.setTranslationY(0);
        mUserPhotoContainer.setTranslationY(0);
        mRecyclerView.scrollToPosition(0);
    }

    /**
     * Moves the toolbar, stub and photo container by the scroll delta: positive dy scrolls content
     * up and hides them, zero or negative dy shows them; translations are 0 at rest and negative
     * while hidden.
     */
    class RecyclerScrollListener extends RecyclerView.OnScrollListener {

        long lastTimeAction = System.currentTimeMillis();

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (dy > 0) {
                hideToolbarBy(dy);
            } else {
                showToolbarBy(dy);
            }
        }


        /**
         * Clamps at the stub's bottom edge. For example, with bottom 150, translation -140 and dy
         * 20 the target is 160, over the limit, so diff is 10 and the views move to -140 - 20 + 10
         * = -150; if diff truncates to 0, only the toolbar is pinned at -150.
         */
        private void hideToolbarBy(int dy) {


            if (cannotHideMore(dy)) {
                float diff = Math.abs(cannotHideDiff(dy) - mActionBarStubView.getBottom());
                if ((int) diff > 0) {
                    mToolbarContainer.setTranslationY(mToolbarContainer.getTranslationY() - dy + diff);
                    mActionBarStubView.setTranslationY(mActionBarStubView.getTranslationY() - dy + diff);
                    mUserPhotoContainer.setTranslationY(mUserPhotoContainer.getTranslationY() - dy + diff);
                } else {
                    mToolbarContainer.setTranslationY(-mActionBarStubView.getBottom());
                }


            } else {
                mToolbarContainer.setTranslationY(mToolbarContainer.getTranslationY() - dy);
                mActionBarStubView.setTranslationY(mActionBarStubView.getTranslationY() - dy);
                mUserPhotoContainer.setTranslationY(mUserPhotoContainer.getTranslationY() - dy);
            }
        }

        private void showToolbarBy(int dy) {
            // If moving down would push past 0, all three views snap back to 0; for example
            // translation -30 with dy -50 would give 20.
            if (cannotShowMore(dy)) {
                mToolbarContainer.setTranslationY(0);
                mActionBarStubView.setTranslationY(0);
                mUserPhotoContainer.setTranslationY(0);
            } else {
                // Otherwise the views move down only near the top of the list; with
                // actionBarHeight 168 an offset of 170 still qualifies because 170 - 10 is at most
                // 168.
                if (mRecyclerView.computeVerticalScrollOffset() - 10 <= actionBarHeight) {
                    mToolbarContainer.setTranslationY(mToolbarContainer.getTranslationY() - dy);
                    mActionBarStubView.setTranslationY(mActionBarStubView.getTranslationY() - dy);
                    mUserPhotoContainer.setTranslationY(mUserPhotoContainer.getTranslationY() - dy);
                }

            }
        }

        private boolean cannotShowMore(int dy) {
            // True when applying this delta would move the toolbar below its resting position.
            return mToolbarContainer.getTranslationY() - dy > 0;
        }

        private boolean cannotHideMore(int dy) {
            // True when applying this delta would hide the toolbar by more than the stub's bottom
            // edge.
            return Math.abs(mToolbarContainer.getTranslationY() - dy) > mActionBarStubView.getBottom();
        }

        private float cannotHideDiff(int dy) {
            // Size of the toolbar's shift once this delta is applied, compared against the stub's
            // bottom edge.
            return Math.abs(mToolbarContainer.getTranslationY() - dy);
        }
    }


    @Override

    public void onDetach() {
        super.onDetach();
        // The toolbar container is the activity's, so it is reset to stay fully visible for the
        // next screen after this fragment leaves.
        mToolbarContainer.setTranslationY(0);
        mActionBarStubView.setTranslationY(0);
        mUserPhotoContainer.setTranslationY(0);


    }


}
