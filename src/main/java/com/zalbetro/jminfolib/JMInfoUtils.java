package com.zalbetro.jminfolib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings;
import android.view.View;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Device id, image cache folder, sizes and small helpers of the house-ad library.
 */
public class JMInfoUtils {
    // The slide banner is a 16:2 strip.
    private static final float SLIDE_RATIO = 2.0f / 16.0f;

    private Context context;

    public JMInfoUtils(Context context) {
        this.context = context;
    }

    public String getDeviceID() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings.Secure.getString can return null, and callers get an empty string in its place.
        return id == null ? "" : id;
    }

    /**
     * The folder the ad images are cached in, made when missing.
     */
    public String getADImagePath() {
        // The folder sits in the app's cache directory, which the system may clear, so the images
        // must be fetched again after that.
        File dir = new File(context.getCacheDir(), "jminfo");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static boolean isTablet(Context context) {
        // Only the size bits of screenLayout are kept, so large and xlarge screens both count as
        // tablets.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static float getSildeWidth() {
        return JMInfoEnv.INFO_DEVICE_WIDTH;
    }

    /**
     * The height for the short side of the screen in portrait, for the long side in landscape.
     */
    public static float getSlideADHeight(boolean isPortrait) {
        // For a 1080 x 1920 screen, portrait gives 1080 * 2 / 16 = 135 and landscape gives 1920 *
        // 2 / 16 = 240.
        int shortSide = Math.min(JMInfoEnv.INFO_DEVICE_WIDTH, JMInfoEnv.INFO_DEVICE_HEIGHT);
        int longSide = Math.max(JMInfoEnv.INFO_DEVICE_WIDTH, JMInfoEnv.INFO_DEVICE_HEIGHT);
        return getSlideADHeight(isPortrait ? shortSide : longSide);
    }

    public static float getSlideADHeight(int width) {
        return width * SLIDE_RATIO;
    }

    /**
     * Decodes the file scaled down by a power of two while both sides stay at least the asked size.
     */
    public static Bitmap decodeSampledBitmapFromResource(File file, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight and decodes no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int inSampleSize = 1;
        // For a 4000 x 3000 image and a 1000 x 700 request, the size goes 2, then 4, and stops at
        // 4 because 4000 / 8 = 500 is below 1000. A request side of zero or less keeps it at 1.
        while (reqWidth > 0 && reqHeight > 0
                && options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    public static int generateViewId() {
        return View.generateViewId();
    }

    /**
     * Today as yyyyMMdd, e.g. 20261213.
     */
    public static int getDate() {
        // Locale.US keeps the digits ASCII so that parseInt accepts them. Eight digits always fit
        // in an int.
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
