/*
 * Static helpers for file, sound and image work in an Android app: unpacking a zipped database
 * from the assets, copying streams, playing short sounds, and a photo pipeline. The photo path
 * runs from preparePhoto through an optional media scan into cropUri. cropUri finds the file path
 * and reads the rotation from the media store or from EXIF. It then either shrinks the image
 * through shouldResize, createBitmap, scaleToSide and decodeBitmap and re-encodes it as JPEG, or
 * copies the bytes, and writes the rotation into the copy's EXIF. Bitmap helpers first read only
 * the dimensions, then decode with a sample size and shrink further with a matrix.
 */
package com.ralrimex.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrimex.BaseActivity;
import com.ralrimex.R;
import com.ralrimex.fragments.ProfileFragment;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class FileUtils {

    /**
     * One-column projection, used both for the query in getMediaExifOrientation and as the key for
     * the update in setMediaExifOrientation.
     */
    private static final String[] CONTENT_ORIENTATION = new String[]{"orientation"};

    /**
     * Longest-side limits used by createBitmap: HIGH_* only when high quality is asked for on a
     * screen that is not small, LOW_* otherwise; *_IMAGE_* when isHighQuality is true, *_RESULT_*
     * when it is false.
     */
    public static final int HIGH_RESULT_QUALITY_SIZE = 300;
    public static final int HIGH_IMAGE_QUALITY_SIZE = 4096;

    public static final int LOW_RESULT_QUALITY_SIZE = 200;
    public static final int LOW_IMAGE_QUALITY_SIZE = 2048;

    /**
     * Callback given to preparePhoto; it runs after the media scan and crop, with the scanned path
     * and a file Uri built from that path.
     */
    public interface ScanPhotoListener {
        void onScanCompleted(String path, Uri uri);
    }

    /**
     * Returns false without touching anything when unZipPath already holds resources.sqlite and
     * overwrite is false. Otherwise it deletes the app's resources.sqlite database, makes sure the
     * databases directory exists and extracts every entry of the asset zip into unZipPath. Returns
     * true only if all entries were written, and false on any IOException.
     */
    public static boolean unZipDatabase(Context context, String zipPath, String unZipPath, final boolean overwrite) {

        File directory = new File(unZipPath);
        File[] files = directory.listFiles();
        if(files != null) {
            for (File file : files) {
                if (file.getName().equals("resources.sqlite") && !overwrite) {
                    return false;
                }
            }
        }

        boolean result;

        // The old database is dropped before extraction, so a failed unzip can leave the app with
        // no resources.sqlite at all.
        boolean isDeleted = context.deleteDatabase("resources.sqlite");
        LogUtil.d(FileUtils.class, "Delete database: " + isDeleted);

        File dbDir = new File("/data/data/" + context.getPackageName() + "/databases");
        if(!dbDir.exists()){
            boolean isMade = dbDir.mkdir();
            LogUtil.d(FileUtils.class, "Make database dir: " + isMade);
        }

        try {
            ZipInputStream zs = new ZipInputStream(
                    new BufferedInputStream(context.getResources().getAssets().open(zipPath)));

            byte[] buffer = new byte[1024];
            ZipEntry ze;

            // Each non-directory entry is streamed in 1024-byte chunks into a file of the same
            // name under unZipPath; an existing file with that name is replaced by
            // FileOutputStream.
            while ((ze = zs.getNextEntry()) != null) {
                String filename = ze.getName();
                if (ze.isDirectory()) {
                    File fmd = new File(unZipPath + filename);
                    fmd.mkdirs();
                    continue;
                }
                File newFile = new File(unZipPath + File.separator + filename);
                LogUtil.d(FileUtils.class, "New file path: " + newFile.getPath());
                // Lists the target directory only for logging, before each file is written.
                File[] listFiles = new File(unZipPath).listFiles();
                for(File file : listFiles){
                    LogUtil.d(FileUtils.class, file.getPath());
                }
                FileOutputStream fout = new FileOutputStream(newFile);
                LogUtil.d(FileUtils.class, "Start copy db: ");
                int count;
                while ((count = zs.read(buffer)) != -1) {
                    fout.write(buffer, 0, count);
                }
                LogUtil.d(FileUtils.class, "End copy db: ");
                fout.flush();
                fout.close();
                // closeEntry moves the stream to the next entry, so getNextEntry in the loop
                // condition sees the following one.
                zs.closeEntry();
            }
            result = true;
            zs.close();
        } catch (IOException e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Copies in to outs in 8192-byte chunks until read returns 0 or less, then flushes and closes
     * both streams, so the caller must not use either stream afterwards.
     */
    public static void writeFileToDisk(InputStream in, OutputStream outs) throws IOException {
        byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) > 0) {
            outs.write(buffer, 0, length);
        }
        outs.flush();
        outs.close();
        in.close();
    }

    /**
     * Advances the zip stream to its first entry and returns it positioned at that entry's data,
     * or null if the archive has no entries; later entries are reached by calling getNextEntry on
     * the result.
     */
    public static ZipInputStream getFileFromZip(InputStream zipfile) throws IOException {
        ZipInputStream zis = new ZipInputStream(zipfile);
        ZipEntry ze = zis.getNextEntry();
        if (ze != null) {
            return zis;
        } else {
            return null;
        }
    }

    /**
     * Creates an empty file named profilePhoto in filesDir; an existing file is left unchanged,
     * and an IOException is only printed.
     */
    public static void createFile(File filesDir, String profilePhoto) {
        try {
            new File(filesDir, profilePhoto).createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays a sound only when the "sound_on" flag in the preferences file named after app_name is
     * true, or is missing, since the default is true.
     */
    public static void play(Context context, Sounds sounds) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        boolean isSoundOn = sharedPreferences.getBoolean("sound_on", true);
        if (isSoundOn) {

            int id = -1;
            switch (sounds) {
                case SCROLLER:
                    id = R.raw.scroller;
                    break;
                case EFFECT:
                    id = R.raw.soundeffect1;
                    break;
                default:
                    break;
            }

            // Each call creates its own MediaPlayer; on completion the player is released after
            // 300 ms through a Handler bound to the thread that receives the callback.
            final MediaPlayer mp = MediaPlayer.create(context, id);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(final MediaPlayer mp) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mp.release();
                        }
                    }, 300);
                }
            });
            mp.start();
        }
    }

    /**
     * Reads only the image header, through inJustDecodeBounds, so no pixels are allocated. The Uri
     * path is opened as a plain file path. If the file can't be opened, or a NullPointerException
     * occurs, the 10x10 default is returned instead of real bounds.
     */
    public static Rect getBitmapBounds(Uri path) {
        Rect result = new Rect(0, 0, 10, 10);
        InputStream stream = null;
        try {

            stream = new FileInputStream(new File(path.getPath()));
            BitmapFactory.Options dbo = new BitmapFactory.Options();
            dbo.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream, null, dbo);

            result.right = dbo.outWidth;
            result.bottom = dbo.outHeight;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            //do nothing
        } finally {
            closeStream(stream);
        }

        return result;
    }

    /**
     * Same bounds-only read as the Uri version, taking a filesystem path directly; a
     * NullPointerException is printed rather than silently ignored.
     */
    public static Rect getBitmapBounds(String path) {
        Rect result = new Rect(0, 0, 10, 10);
        InputStream stream = null;
        try {

            stream = new FileInputStream(new File(path));
            BitmapFactory.Options dbo = new BitmapFactory.Options();
            dbo.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream, null, dbo);

            result.right = dbo.outWidth;
            result.bottom = dbo.outHeight;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } finally {
            closeStream(stream);
        }

        return result;
    }

    /**
     * True when either side of the image exceeds the limit chosen by screen size. Example: a
     * 3000x2000 image with limits 4096 and 2048 gives false on a normal screen (3000 ≤ 4096) but
     * true on a small one (3000 > 2048).
     */
    public static boolean shouldResize(Uri path, final int maxHighQualitySize, final int maxLowQualitySize) {
        Rect bitmapBounds = getBitmapBounds(path);
        boolean isSmallScreen = ThemeHelper.isSmallScreen(Resources.getSystem());
        int maxQualitySize = (!isSmallScreen) ? maxHighQualitySize : maxLowQualitySize;

        boolean isLarge = bitmapBounds.width() > maxQualitySize || bitmapBounds.height() > maxQualitySize;
        return isLarge;
    }

    public static boolean shouldResize(String path, final int maxHighQualitySize, final int maxLowQualitySize) {
        Rect bitmapBounds = getBitmapBounds(path);
        boolean isSmallScreen = ThemeHelper.isSmallScreen(Resources.getSystem());
        int maxQualitySize = (!isSmallScreen) ? maxHighQualitySize : maxLowQualitySize;

        boolean isLarge = bitmapBounds.width() > maxQualitySize || bitmapBounds.height() > maxQualitySize;
        return isLarge;
    }

    /**
     * Returns the result of Bitmap.compress, which is false if encoding fails; an IOException from
     * opening or closing the file also leaves it false.
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, File file, int quality, Bitmap.CompressFormat format) {
        boolean result = false;
        try {
            OutputStream stream = new FileOutputStream(file);
            result = bitmap.compress(format, quality, stream);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same as the File version, but writes through the ContentResolver, so the target can be any
     * Uri that resolver can open for writing.
     */
    public static boolean saveBitmapToFile(Context context, Bitmap bitmap, Uri file, int quality, Bitmap.CompressFormat format) {
        boolean result = false;
        try {
            OutputStream stream = context.getContentResolver().openOutputStream(file);
            result = bitmap.compress(format, quality, stream);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Closes quietly: a null stream is skipped and an IOException on close is only printed.
     */
    static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a target size with the longest side at most useScreenDensity, keeping the aspect
     * ratio, and decodes the file to it. Images already within the limit keep their own size.
     * Example: a 3000x2000 image with decodeHighQuality false and isHighQuality true gets a limit
     * of 2048 and a target of 2048x1366.
     */
    public static Bitmap createBitmap(Uri imagePath, boolean decodeHighQuality, Bitmap.Config config, boolean isHighQuality) {
        LogUtil.d(FileUtils.class, "Decode image path: " + imagePath.toString() + " max quality: " + decodeHighQuality);
        Rect result = getBitmapBounds(imagePath);
        Point desiredSize = new Point(result.width(), result.height());
        int maxSide = Math.max(result.width(), result.height());

        int useScreenDensity = -1;
        boolean isSmallScreen = ThemeHelper.isSmallScreen(Resources.getSystem());
        // The HIGH_* limits apply only when high quality is asked for and the screen is not small;
        // every other case uses the LOW_* limits.
        if(decodeHighQuality && !isSmallScreen){
            useScreenDensity = (isHighQuality) ? HIGH_IMAGE_QUALITY_SIZE : HIGH_RESULT_QUALITY_SIZE;
        } else {
            useScreenDensity = (isHighQuality) ? LOW_IMAGE_QUALITY_SIZE : LOW_RESULT_QUALITY_SIZE;
        }

        // Both branches shrink the same way: a square becomes limit x limit, and a non-square
        // image is scaled so that its longer side equals the limit.
        if (decodeHighQuality) {
            if (maxSide > useScreenDensity) {
                if (result.width() == result.height()) {
                    desiredSize = new Point(useScreenDensity, useScreenDensity);
                } else {
                    boolean isWidthLarge = result.width() == maxSide ? true : false;

                    desiredSize = scaleToSide(result, useScreenDensity, isWidthLarge);
                }
            }
        } else {
            if (maxSide > useScreenDensity) {
                if (result.width() == result.height()) {
                    desiredSize = new Point(useScreenDensity, useScreenDensity);
                } else {
                    boolean isWidthLarge = result.width() == maxSide ? true : false;

                    desiredSize = scaleToSide(result, useScreenDensity, isWidthLarge);
                }
            }
        }

        Bitmap bitmap = decodeBitmap(imagePath, desiredSize.x, desiredSize.y, config);
        if (bitmap != null) {
            LogUtil.d(FileUtils.class, "Rsult Out h w: " + bitmap.getWidth() + " x " + bitmap.getHeight());
        }
        return bitmap;
    }

    /**
     * Same sizing as the Uri version, but it first resolves the content Uri to a filesystem path
     * through the media store, and both the bounds read and the decode use that path.
     */
    public static Bitmap createBitmap(ContentResolver contentResolver, Uri imagePath, boolean decodeHighQuality, Bitmap.Config config, boolean isHighQuality) {
        LogUtil.d(FileUtils.class, "Decode image path: " + imagePath.toString() + " max quality: " + decodeHighQuality);
        String realPathFromURI = FileUtils.getRealPathFromURI(contentResolver, imagePath);
        Rect result = getBitmapBounds(realPathFromURI);
        Point desiredSize = new Point(result.width(), result.height());
        int maxSide = Math.max(result.width(), result.height());

        int useScreenDensity = -1;
        boolean isSmallScreen = ThemeHelper.isSmallScreen(Resources.getSystem());
        if(decodeHighQuality && !isSmallScreen){
            useScreenDensity = (isHighQuality) ? HIGH_IMAGE_QUALITY_SIZE : HIGH_RESULT_QUALITY_SIZE;
        } else {
            useScreenDensity = (isHighQuality) ? LOW_IMAGE_QUALITY_SIZE : LOW_RESULT_QUALITY_SIZE;
        }

        if (decodeHighQuality) {
            if (maxSide > useScreenDensity) {
                if (result.width() == result.height()) {
                    desiredSize = new Point(useScreenDensity, useScreenDensity);
                } else {
                    boolean isWidthLarge = result.width() == maxSide ? true : false;

                    desiredSize = scaleToSide(result, useScreenDensity, isWidthLarge);
                }
            }
        } else {
            if (maxSide > useScreenDensity) {
                if (result.width() == result.height()) {
                    desiredSize = new Point(useScreenDensity, useScreenDensity);
                } else {
                    boolean isWidthLarge = result.width() == maxSide ? true : false;

                    desiredSize = scaleToSide(result, useScreenDensity, isWidthLarge);
                }
            }
        }

        Bitmap bitmap = decodeBitmap(realPathFromURI, desiredSize.x, desiredSize.y, config);
        if (bitmap != null) {
            LogUtil.d(FileUtils.class, "Rsult Out h w: " + bitmap.getWidth() + " x " + bitmap.getHeight());
        }
        return bitmap;
    }

    /**
     * Reduces both sides by the same amount, scaled by the aspect ratio, so that the chosen side
     * becomes maxSize. Example: 3000x2000 with isWidth true gives ratio 1.5 and excess 952; 952 x
     * 0.667 = 634, so the height becomes 2000 - 634 = 1366 and the result is 2048x1366. For
     * 2000x3000 with isWidth false, the excess 952 x 0.667 gives a width of 1366, so the result is
     * 1366x2048.
     */
    private static Point scaleToSide(Rect imageSize, int maxSize, boolean isWidth) {
        Point desiredSize = new Point();
        int resultWidth;
        int resultHeight;

        float ratio = (float) imageSize.width() / (float) imageSize.height();

        int perWith = imageSize.width();
        int perHeight = imageSize.height();
        int newBitWith = (isWidth ? imageSize.width() : imageSize.height()) - maxSize;

        resultWidth = perWith - (int) (newBitWith * (!isWidth ? ratio : 1 / ratio));
        resultHeight = perHeight - (int) (newBitWith * (!isWidth ? ratio : 1 / ratio));

        desiredSize.x = isWidth ? maxSize : resultWidth;
        desiredSize.y = !isWidth ? maxSize : resultHeight;

        LogUtil.d(ProfileFragment.class, "Desired size: " + desiredSize.toString());

        return desiredSize;
    }

    /**
     * Decodes at a coarse sample size and then scales down exactly with a matrix. width and height
     * must be non-zero, because they are used as divisors. Both orientations of the target are
     * tried, so a request of 2048x1536 also fits a portrait image into 1536x2048.
     */
    public static Bitmap decodeBitmap(Uri path, int width, int height, Bitmap.Config preferredConfig) {
        InputStream stream = null;
        Bitmap bitmap = null;
        try {

            Rect bounds = getBitmapBounds(path);

            // Example: bounds 4000x3000, target 2048x1536: the first value is max(1, 1) = 1, the
            // swapped-target value is max(2, 1) = 2, and the smaller, 1, is used, so sampling
            // never undershoots either orientation.
            int sampleSize = Math.max(bounds.width() / width, bounds.height() / height);
            sampleSize = Math.min(sampleSize, Math.max(bounds.width() / height, bounds.height() / width));

            BitmapFactory.Options ops = new BitmapFactory.Options();
            ops.inSampleSize = Math.max(sampleSize, 1);
            ops.inPreferredConfig = preferredConfig;

            // A mutable bitmap is requested so callers can draw on the decoded result.
            ops.inMutable = true;

            stream = new FileInputStream(new File(path.getPath()));
            bitmap = BitmapFactory.decodeStream(stream, null, ops);

        } catch (FileNotFoundException e) {
            // NOT CRITICAL
        } finally {
            closeStream(stream);
        }

        if (bitmap != null) {
            // The scale fits the bitmap inside the target, taking the larger of the two
            // orientations. Example: a 4000x3000 bitmap and a 2048x1536 target give 0.512, so it
            // becomes 2048x1536. Bitmaps already small enough (scale ≥ 1) are never enlarged.
            float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
            scale = Math.max(scale, Math.min((float) height / bitmap.getWidth(), (float) width / bitmap.getHeight()));

            if (scale < 1.0f) {
                final Matrix m = new Matrix();
                m.setScale(scale, scale);

                // The sampled bitmap is recycled once the scaled copy exists, so only the returned
                // bitmap stays alive.
                Bitmap temp = createBitmap(bitmap, m);
                bitmap.recycle();
                bitmap = temp;
            }
        }

        return bitmap;
    }

    /**
     * Same two-step decode as the Uri version, reading from a filesystem path.
     */
    public static Bitmap decodeBitmap(String path, int width, int height, Bitmap.Config preferredConfig) {
        InputStream stream = null;
        Bitmap bitmap = null;
        try {

            Rect bounds = getBitmapBounds(path);

            int sampleSize = Math.max(bounds.width() / width, bounds.height() / height);
            sampleSize = Math.min(sampleSize, Math.max(bounds.width() / height, bounds.height() / width));

            BitmapFactory.Options ops = new BitmapFactory.Options();
            ops.inSampleSize = Math.max(sampleSize, 1);
            ops.inPreferredConfig = preferredConfig;

            ops.inMutable = true;

            stream = new FileInputStream(new File(path));
            bitmap = BitmapFactory.decodeStream(stream, null, ops);

        } catch (FileNotFoundException e) {
            // NOT CRITICAL
        } finally {
            closeStream(stream);
        }

        if (bitmap != null) {
            float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
            scale = Math.max(scale, Math.min((float) height / bitmap.getWidth(), (float) width / bitmap.getHeight()));

            if (scale < 1.0f) {
                final Matrix m = new Matrix();
                m.setScale(scale, scale);

                Bitmap temp = createBitmap(bitmap, m);
                bitmap.recycle();
                bitmap = temp;
            }
        }

        return bitmap;
    }

    /**
     * Copies the whole source through the matrix, with filtering on; the source is left for the
     * caller to recycle.
     */
    public static Bitmap createBitmap(Bitmap src, Matrix m) {
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
    }

    /**
     * Decodes the whole image behind the Uri, rotates it 90 degrees clockwise and writes it back
     * to the same Uri as JPEG at quality 100. The source rectangle covers all but the last pixel
     * column and row.
     */
    public static void changePhotoOrientation(Context context, Uri photoPath) throws IOException {
        Bitmap bitmap = null;

        InputStream stream = context.getContentResolver().openInputStream(
                photoPath);
        bitmap = BitmapFactory.decodeStream(stream);

        if (bitmap != null) {
            final Matrix matrix = new Matrix();
            matrix.postRotate(90);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() - 1,
                    bitmap.getHeight() - 1, matrix, true);
            bitmap.recycle();

            FileUtils.saveBitmapToFile(context, rotated, photoPath, 100, Bitmap.CompressFormat.JPEG);

            rotated.recycle();
        }
    }

    /**
     * Same rotate-and-overwrite as the 90-degree version, with any angle; a missing source is only
     * printed, and nothing is written.
     */
    public static void changePhotoOrientation(Context context, Uri photoPath, int degree) {
        Bitmap bitmap = null;

        try {
            InputStream stream = context.getContentResolver().openInputStream(
                    photoPath);
            bitmap = BitmapFactory.decodeStream(stream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (bitmap != null) {
            final Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() - 1,
                    bitmap.getHeight() - 1, matrix, true);
            bitmap.recycle();

            FileUtils.saveBitmapToFile(context, rotated, photoPath, 100, Bitmap.CompressFormat.JPEG);

            rotated.recycle();
        }
    }

    /**
     * Rotates a file given by path and overwrites it as JPEG, writing through FileOutputStream
     * rather than a ContentResolver.
     */
    public static void changePhotoOrientation(Context context, String photoPath, int degree){
        Bitmap bitmap = null;

        try {
            FileInputStream fileInputStream = new FileInputStream(photoPath);

            bitmap = BitmapFactory.decodeStream(fileInputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (bitmap != null) {
            final Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() - 1,
                    bitmap.getHeight() - 1, matrix, true);
            matrix.reset();
            bitmap.recycle();

            FileUtils.saveBitmapToFile(rotated, new File(photoPath), 100, Bitmap.CompressFormat.JPEG);

            rotated.recycle();
        }
    }

    /**
     * Reads the media store orientation column for the Uri. It returns -1 when there is no cursor
     * or no row, which cropUri takes as the signal to fall back to the file's EXIF tag; a failed
     * query gives 0 instead.
     */
    public static int getMediaExifOrientation(ContentResolver resolver, Uri uri) {
        int rotation = -1;
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, CONTENT_ORIENTATION, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                rotation = -1;
            } else {
                rotation = cursor.getInt(0);
            }
        } catch (RuntimeException ignored) {
            // Query failed, assume no rotation.
            rotation = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rotation;
    }

    /**
     * Writes the orientation column through the resolver and logs how many rows were updated.
     */
    public static void setMediaExifOrientation(ContentResolver resolver, Uri uri, int rotation) {
        ContentValues values = new ContentValues();
        values.put(CONTENT_ORIENTATION[0], rotation);
        int update = resolver.update(uri, values, null, null);
        LogUtil.d(FileUtils.class, "Update photo orientation: " + update);
    }

    /**
     * Resolves the Uri to a file path and reads that file's EXIF orientation tag.
     */
    public static String getExifOrientation(ContentResolver resolver, Uri uri) {
        String realPath = getRealPathFromURI(resolver, uri);
        return getExifOrientation(realPath);
    }

    /**
     * Returns the raw EXIF orientation code as a string: null when the tag is absent, and "-100"
     * when the file can't be read. cropUri parses this value, so any non-numeric tag value would
     * throw there.
     */
    public static String getExifOrientation(String picturePath) {
        String rotation = String.valueOf(-100);
        try {
            LogUtil.d(FileUtils.class, "Exif path: " + picturePath);
            ExifInterface exif = new ExifInterface(picturePath);
            rotation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
        } catch (IOException ignored) {
            ignored.printStackTrace();
        }
        return rotation;
    }

    /**
     * When the query gives no cursor or no row, returns the path of a file URI, or null otherwise. The DATA column holds the file path
     * behind the URI.
     */
    public static String getRealPathFromURI(ContentResolver resolver, Uri contentUri) {
        // The cursor is closed in finally even when getColumnIndexOrThrow throws for a provider
        // without a DATA column.
        Cursor cursor = null;
        String result = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = resolver.query(contentUri, proj, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                result = cursor.getString(column_index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (result == null && ContentResolver.SCHEME_FILE.equals(contentUri.getScheme())) {
            result = contentUri.getPath();
        }
        LogUtil.d(FileUtils.class, "Uri real path: " + result);
        return result;
    }

    /**
     * Resolves the Uri to a file path and writes the orientation tag into that file.
     */
    public static void setExifOrientation(ContentResolver resolver, Uri uri, int rotation) {
        String realPath = getRealPathFromURI(resolver, uri);
        setExifOrientation(realPath, rotation);
    }

    /**
     * Converts degrees to an EXIF orientation code and saves it into the file header; an
     * IOException is only printed.
     */
    public static void setExifOrientation(String filepath, int degree) {
        try {
            LogUtil.d(FileUtils.class, "Exif path: " + filepath);
            ExifInterface exif = new ExifInterface(filepath);
            String tagOrientation = getOrientation(degree);
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, tagOrientation);
            exif.saveAttributes();
        } catch (IOException ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Maps 0, 90, 180 and 270 degrees to the matching EXIF codes; any other angle is stored as
     * undefined.
     */
    private static String getOrientation(int rotation) {
        String orientation;
        switch (rotation) {
            case 0:
                orientation = String.valueOf(ExifInterface.ORIENTATION_NORMAL);
                break;
            case 90:
                orientation = String.valueOf(ExifInterface.ORIENTATION_ROTATE_90);
                break;
            case 180:
                orientation = String.valueOf(ExifInterface.ORIENTATION_ROTATE_180);
                break;
            case 270:
                orientation = String.valueOf(ExifInterface.ORIENTATION_ROTATE_270);
                break;
            default:
                orientation = String.valueOf(ExifInterface.ORIENTATION_UNDEFINED);
        }

        return orientation;
    }

    /**
     * Inverse of getOrientation for the rotated codes. Normal, undefined, flipped or unknown codes
     * all give 0 degrees.
     */
    public static int getRotationFromExif(int rotation) {
        int degree = 0;
        switch (rotation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
            default:
                break;
        }

        return degree;
    }

    /**
     * With a listener, it shows a cancellable progress dialog, asks the media scanner to index the
     * source path and, when the scan completes, crops from the content Uri the scanner returns. It
     * then dismisses the dialog and notifies the listener. Without a listener, it crops directly
     * from source on the calling thread. activity must be a BaseActivity, since it is cast for the
     * dialog.
     */
    public static void preparePhoto(Activity activity, Uri source, File destination, ScanPhotoListener listener) {
        if (listener != null) {
            MaterialDialog progress = DialogHelper.getProgressDialog((BaseActivity) activity,
                    R.string.applying, R.string.please_wait);
            progress.setCancelable(true);
            progress.show();

            final MaterialDialog finalProgress = progress;
            MediaScannerConnection.scanFile(
                    activity.getApplicationContext(),
                    new String[]{source.getPath()},
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            cropUri(uri, destination, activity);
                            finalProgress.dismiss();
                            LogUtil.d(ProfileFragment.class, "Image cropped");
                            listener.onScanCompleted(path, Uri.fromFile(new File(path)));
                        }
                    }
            );
        } else {
            cropUri(source, destination, activity);
        }
    }

    /**
     * Copies the image behind cropUri into destination, shrinking it if needed, and writes the
     * rotation into destination's EXIF. The rotation comes from the media store orientation
     * column, or from the source EXIF tag when that column gives -1. Example: on a normal screen,
     * a 5000x3000 photo exceeds 4096, so it is decoded to 2048x1228 (limit 2048, because high
     * quality is off) and re-encoded as JPEG; a 3000x2000 photo is copied byte for byte.
     */
    private static void cropUri(Uri cropUri, final File destination, final Activity activity) {
        int degree;
        String path = FileUtils.getRealPathFromURI(activity.getContentResolver(), cropUri);
        // Without a filesystem path nothing can be read, so the crop ends with only a log line and
        // destination is not written.
        if (path == null) {
            LogUtil.d(ProfileFragment.class, "Crop source has no file path");
            return;
        }
        int photoOrientation = FileUtils.getMediaExifOrientation(activity.getContentResolver(), cropUri);
        LogUtil.d(ProfileFragment.class, "Crop media orientatio: " + photoOrientation);
        int exifOrientation = 0;
        if (photoOrientation == -1) {
            String orientationStr = FileUtils.getExifOrientation(activity.getContentResolver(), cropUri);
            // A missing orientation tag is treated as no rotation
            if (orientationStr != null) {
                exifOrientation = Integer.parseInt(orientationStr);
            }
            degree = FileUtils.getRotationFromExif(exifOrientation);
        } else {
            degree = photoOrientation;
        }
        LogUtil.d(ProfileFragment.class, "Crop final orientation: " + degree);
        try {
            InputStream in = null;
            OutputStream resultOut = null;
            boolean shouldResize = FileUtils.shouldResize(path, HIGH_IMAGE_QUALITY_SIZE, LOW_IMAGE_QUALITY_SIZE);
            if (shouldResize) {
                // Passing decodeHighQuality false with isHighQuality true always selects
                // LOW_IMAGE_QUALITY_SIZE (2048) as the target, whatever limit shouldResize used.
                Bitmap bitmap = FileUtils.createBitmap(activity.getContentResolver(), cropUri, false, Bitmap.Config.ALPHA_8, true);
                FileUtils.saveBitmapToFile(bitmap, destination, 100, Bitmap.CompressFormat.JPEG);
                bitmap.recycle();
            } else {
                in = new FileInputStream(new File(path));
                resultOut = new FileOutputStream(destination.getPath());
                FileUtils.writeFileToDisk(in, resultOut);
            }
            // The orientation is written after the pixels, because re-encoding through
            // Bitmap.compress would not carry the source EXIF over.
            FileUtils.setExifOrientation(destination.getPath(), degree);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the raw sound resource used by play.
     */
    public enum Sounds {
        SCROLLER,
        EFFECT
    }
}
