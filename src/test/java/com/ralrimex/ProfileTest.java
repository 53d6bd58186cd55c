/*
 * Tests the profile tab of the root screen under Robolectric; each test seeds country and gender,
 * starts from splash and taps the profile button. It checks the completion percentage, the
 * progress ring and step count of each category, and the privacy link on an empty profile. It also
 * runs the photo flows: picking from the gallery or taking one with the camera, cropping to a
 * square, saving as profile.jpg, uploading through Parse, and removing it. The media store is a
 * content provider the test registers under the media authority, which hands out one row and one
 * file path. A shadow of MediaScannerConnection reports that same row, so both flows reach the
 * crop screen without a device.
 */
package com.ralrimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.ralrimex.db.UserDataDao;
import com.ralrimex.fragments.ProfileFragment;
import com.ralrimex.views.ProgressView;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A 1400dp-tall screen lays out every tile, so findViewHolderForAdapterPosition finds every
 * position up to 8.
 */
@Config(qualifiers = "w360dp-h1400dp")
public class ProfileTest extends AppTest {

    @Before
    public void resetProfileStatics() {
        // Resets a static flag so that it does not carry over from an earlier test.
        ProfileFragment.shouldRecreateAdapter = false;
    }

    static RootActivity openProfile() {
        Context app = RuntimeEnvironment.getApplication();
        // second_visit, the country and the gender are committed before splash so that it reads
        // them.
        app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE).edit()
                .putString("country", "United Kingdom").putString("country_iso", "GB").putString("gender", "Male")
                .putBoolean("second_visit", true).commit();
        RootActivity root = (RootActivity) startFromSplash();
        return root;
    }

    static ProfileFragment clickProfile(RootActivity root) {
        root.findViewById(R.id.profile_btn).performClick();
        // Idles the main looper so the fragment transaction runs before the lookup by TAG.
        shadowOf(Looper.getMainLooper()).idle();
        return (ProfileFragment) root.getSupportFragmentManager().findFragmentByTag(ProfileFragment.TAG);
    }

    static View tile(ProfileFragment profile, int position) {
        RecyclerView list = (RecyclerView) profile.getView().findViewById(R.id.recycler_view);
        // Returns null if that position is not laid out, so tiles past the screen cannot be read.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static int ring(View tile) {
        // Rings are compared as fractions of ProgressView.MAX_ANGLE.
        return ((ProgressView) tile.findViewById(R.id.option_progress)).sweepAngle;
    }

    static MaterialDialog chooseInDialog(String item) {
        // Idles first so the dialog opened by the tap is showing.
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Clicks each list row whose text equals item; when none matches, nothing is clicked and
        // the dialog is returned as it is.
        for (int i = 0; i < d.getListView().getCount(); i++) if (d.getListView().getAdapter().getItem(i).toString().equals(item)) d.onItemClick(d.getListView(), d.getListView().getAdapter().getView(i, null, d.getListView()), i, i);
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    @Test
    public void profileShowsPercentageAndCategoryTiles() {
        RootActivity root = openProfile();
        // Question 1 is answered with 1 and question 9 with GB.
        UserDataDao.insertOrUpdateAnswer(root, 1, 1);
        UserDataDao.insertOrUpdateAnswer(root, 9, "GB");
        root.getSharedPreferences(root.getString(R.string.app_name), Context.MODE_PRIVATE).edit()
                .putBoolean("first_answer_1", true).commit();
        ProfileFragment profile = clickProfile(root);
        View view = profile.getView();

        // q1 Dad skips (and so completes) q3: 3 answered of 28 questions (Family adds q39, H&P counts 4), +1 step for logging in: 3 of 29.
        assertEquals("10", text(view, R.id.profile_complete_title));
        String[] options = root.getResources().getStringArray(R.array.user_options);
        // Tiles 2 to 8 carry user_options entries 2 to 8 as their titles.
        for (int i = 0; i < 7; i++) assertEquals(options[i + 2], text(tile(profile, i + 2), R.id.option_title));
        assertEquals(ProgressView.MAX_ANGLE / 2, ring(tile(profile, 2)));      // You 2 of 4
        assertEquals("2", text(tile(profile, 2), R.id.option_index));
        assertTrue(tile(profile, 2).findViewById(R.id.option_index).getVisibility() == View.VISIBLE);
        assertEquals(ProgressView.MAX_ANGLE * 2 / 4, ring(tile(profile, 3)));  // H&P 2 of 4 logged out, "1" step left
        assertEquals("1", text(tile(profile, 3), R.id.option_index));
        assertEquals(ProgressView.MAX_ANGLE / 6, ring(tile(profile, 4)));      // Origin 1 of 6
        // The other four categories have nothing answered.
        for (int i = 5; i <= 8; i++) assertEquals(0, ring(tile(profile, i)));
        // Opening the tab records profile_visited.
        assertTrue(root.getSharedPreferences(root.getString(R.string.app_name), Context.MODE_PRIVATE).getBoolean("profile_visited", false));
    }

    @Test
    public void emptyProfileShowsPrivacyLink() {
        ProfileFragment profile = clickProfile(openProfile());
        assertEquals("0", text(profile.getView(), R.id.profile_complete_title));
        // Tile 1 holds the privacy policy link.
        tile(profile, 1).findViewById(R.id.privacy_policy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(profile.getActivity().getSupportFragmentManager().findFragmentByTag("privacy_policy_2_fragment"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoIsCroppedSavedUploadedAndRemoved() throws Exception {
        ParseUser user = new ParseUser();
        // nanoTime gives a new user on each run; signing up leaves that user logged in for the
        // upload.
        user.setUsername("u" + System.nanoTime() + "@example.com");
        user.setEmail(user.getUsername());
        user.setPassword("secret1");
        user.signUp();
        RootActivity root = openProfile();
        ProfileFragment profile = clickProfile(root);
        ShadowActivity shadow = shadowOf(root);

        root.findViewById(R.id.add_photo_btn).performClick();
        chooseInDialog(root.getString(R.string.choose_photo));
        // Choosing from the gallery starts an ACTION_PICK for result.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        File picked = new File(root.getCacheDir(), "picked.jpg");
        writeJpeg(picked, 400);
        // The pick result is a content row on the media authority, and the registered provider
        // answers its DATA query with the file written above.
        Robolectric.setupContentProvider(Gallery.class, "media");
        Gallery.path = picked.getPath();
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop is square, with an aspect of 1 to 1.
        assertEquals(1, crop.intent.getIntExtra("aspect_x", 0));
        assertEquals(1, crop.intent.getIntExtra("aspect_y", 0));

        // The crop activity writes its square result where it was told to.
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 200 px square is written at the crop output path in place of the 400 px picked image.
        writeJpeg(new File(out.getPath()), 200);
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
        File photo = new File(root.getFilesDir(), "profile.jpg");
        // On the crop result the app keeps profile.jpg, deletes the crop output and hides the add
        // button.
        assertTrue(photo.exists());
        assertFalse(new File(out.getPath()).exists());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.add_photo_btn).getVisibility());

        // The upload finishes later, so this waits for a UserPhoto row and a non-empty pictureURL
        // on the user.
        idleUntil(() -> photoRows(user) > 0 && remoteUrl(user) != null && !remoteUrl(user).isEmpty());
        assertTrue(remoteUrl(user).endsWith(".jpg"));

        root.findViewById(R.id.profile_img).performClick();
        // Tapping the photo offers removal; removing deletes the file and brings back the add
        // button, and the remote pictureURL becomes an empty string.
        chooseInDialog(root.getString(R.string.remove_photo));
        assertFalse(photo.exists());
        assertEquals(View.VISIBLE, root.findViewById(R.id.add_photo_btn).getVisibility());
        idleUntil(() -> "".equals(remoteUrl(user)));
    }

    @Test
    @Config(shadows = ProfileTest.Scanner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void takenPhotoGoesToCrop() throws Exception {
        RootActivity root = openProfile();
        clickProfile(root);
        ShadowActivity shadow = shadowOf(root);
        Robolectric.setupContentProvider(Gallery.class, "media");
        root.findViewById(R.id.add_photo_btn).performClick();
        // Choosing to take a photo starts the camera for result.
        chooseInDialog(root.getString(R.string.take_photo));
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Below target 30 the platform hands the camera the media row of the app's file in Pictures.
        assertEquals(Gallery.ROW, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        assertTrue(Gallery.path.contains("/Pictures/profile"));
        writeJpeg(new File(Gallery.path), 400); // the camera writes there
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Idles so the scan callback posted by Scanner runs before the crop is looked for.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop reads the camera file through a file uri, not through the media row.
        assertEquals(Uri.fromFile(new File(Gallery.path)), crop.intent.getData());
        assertEquals(1, crop.intent.getIntExtra("aspect_x", 0));
        assertEquals(1, crop.intent.getIntExtra("aspect_y", 0));
        // profile_temp.jpg exists in the app's files once the crop has started.
        assertTrue(new File(root.getFilesDir(), "profile_temp.jpg").exists());
    }

    /** The device's media scanner: reports the scanned file as its media row. */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        @Implementation
        protected static void scanFile(Context c, String[] paths, String[] types, MediaScannerConnection.OnScanCompletedListener l) {
            // The callback is posted to the main looper, so the listener runs on the next idle and
            // never inside scanFile.
            new Handler(Looper.getMainLooper()).post(() -> l.onScanCompleted(paths[0], Gallery.ROW));
        }
    }

    /** The device's media store: one picture, stored at path, not rotated. */
    public static class Gallery extends ContentProvider {
        /**
         * The one media row that both call and Scanner report.
         */
        static final Uri ROW = Uri.parse("content://media/external/images/media/8");
        /**
         * Static so that the test and the provider instance Robolectric creates share it.
         */
        static String path;

        @Override
        public Bundle call(String method, String arg, Bundle extras) { // scan of a new file
            // Takes the scanned file's path from arg and answers with ROW under EXTRA_STREAM.
            path = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, ROW);
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            // Returns one row: the path when the first column asked for is DATA, otherwise 0, so
            // an orientation query reads 0.
            c.addRow(new Object[]{projection[0].equals(MediaStore.Images.Media.DATA) ? path : 0});
            return c;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider has started.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes change nothing: insert gives no uri, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void writeJpeg(File f, int size) throws Exception {
        // A solid square of size by size px, compressed as JPEG at quality 90.
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        // try-with-resources closes the stream even if compress fails.
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
    }

    private static int photoRows(ParseUser user) {
        try {
            // Counts the UserPhoto rows that point at the user; any error counts as 0, so
            // idleUntil keeps polling.
            return ParseQuery.getQuery("UserPhoto").whereEqualTo("user", user).count();
        } catch (Exception e) {
            return 0;
        }
    }

    private static String remoteUrl(ParseUser user) {
        try {
            // Gives null on any error, which stays distinct from the empty string set after
            // removal.
            return ParseUser.getQuery().get(user.getObjectId()).getString("pictureURL");
        } catch (Exception e) {
            return null;
        }
    }
}
