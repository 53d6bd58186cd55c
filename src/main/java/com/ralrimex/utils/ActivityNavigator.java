/*
 * Static helpers that build intents and open the app's screens from a BaseActivity or
 * BaseFragment: splash, intro, root, purchase, in-app policy pages, and the system gallery and
 * camera. Methods that use startActivityForResult need the caller to handle the matching request
 * code in onActivityResult.
 */
package com.ralrimex.utils;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.ralrimex.BaseActivity;
import com.ralrimex.GeneralActivity;
import com.ralrimex.IabActivity;
import com.ralrimex.IntroActivity;
import com.ralrimex.R;
import com.ralrimex.RootActivity;
import com.ralrimex.SplashActivity;
import com.ralrimex.fragments.BaseFragment;

public final class ActivityNavigator {

    public static void showSplash(BaseActivity activity) {
        Intent i = new Intent(activity, SplashActivity.class);
        // NO_HISTORY keeps the splash out of the back stack. CLEAR_TOP with SINGLE_TOP reuses a
        // splash already in the task and removes the activities above it.
        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(i);

    }

    public static void showIntroduction(BaseActivity activity) {
        Intent i = new Intent(activity, IntroActivity.class);
        // CLEAR_TOP removes activities above an existing intro instance instead of stacking a
        // second intro on them.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(i);
    }

    public static void showRoot(BaseActivity activity) {
        Intent i = new Intent(activity, RootActivity.class);
        activity.startActivity(i);

    }

    public static void showPurchase(BaseActivity activity) {
        Intent i = new Intent(activity, IabActivity.class);
        // The result comes back to the caller's onActivityResult under request code 10101.
        activity.startActivityForResult(i, 10101);
    }

    public static void showPrivacyPolicy(BaseActivity activity, boolean isIABAuth) {
        LogUtil.d(ActivityNavigator.class, "Privacy click!");
        // Both policy pages open in GeneralActivity and differ only by the fragment tag string.
        showBrowserByFragmentTag(activity, "privacy_policy_fragment");
    }

    public static void showTerms(BaseActivity activity, boolean isIABAuth) {
        LogUtil.d(ActivityNavigator.class, "Privacy click!");
        showBrowserByFragmentTag(activity, "terms_fragment");
    }

    /**
     * Started through the fragment; PICK_PICKTURE_REQUEST_CODE identifies the picked-image result.
     */
    public static void showGallery(BaseFragment fragment) {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        fragment.startActivityForResult(photoPickerIntent, Constants.PICK_PICKTURE_REQUEST_CODE);
    }

    public static void showGallery(BaseActivity activity) {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(photoPickerIntent, Constants.PICK_PICKTURE_REQUEST_CODE);
    }

    public static void showCamera(BaseFragment fragment, Uri imageUri) {
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera app write the full image to imageUri, so the picture is
        // read from that Uri and not from the returned intent.
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        fragment.startActivityForResult(captureIntent, Constants.TAKE_PICKTURE_REQUEST_CODE);
    }

    public static void showCamera(BaseActivity activity, Uri imageUri) {
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        activity.startActivityForResult(captureIntent, Constants.TAKE_PICKTURE_REQUEST_CODE);
    }

    public static void showBrowserByFragmentTag(BaseActivity activity, String tag) {
        Intent i = new Intent(activity, GeneralActivity.class);
        i.putExtra("tag", tag);
        activity.startActivity(i);
        // Called right after startActivity so the slide animations replace the default transition
        // for this launch.
        activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }
}
