/*
 * Converts density-independent sizes to pixels and reads display facts: density, dpi, an icon size
 * class, orientation and the screen's short and long sides. Density is cached in a static field
 * after the first call.
 */
package com.elritia.fm.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class FmScreenCalc {

    private static int pngSize = -1;

    private static double density = -1;

    /**
     * A non-positive density, including the -1 sentinel, leaves the value unscaled.
     */
    public static double convertToScreenPixels(double pixels, double density) {
        if (density > 0) {
            return pixels * density;
        }
        return pixels;
    }

    /**
     * Truncates toward zero: 10 at 1.5 gives 15, while 3 at 1.33 gives 3.99 and returns 3.
     */
    public static int convertToScreenPixels(int pixels, double density) {
        return (int) convertToScreenPixels((double) pixels, density);
    }

    public static int getDPI(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.densityDpi;
    }

    public static double getDensity(Activity activity) {
        // Computed once per process, so the first Activity passed decides the value and later
        // calls ignore their argument. A failure caches 1.0, so no scaling happens afterwards.
        if (density == -1) {
            try {
                DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay()
                        .getMetrics(metrics);
                density = metrics.density;
            } catch (Exception e) {
                L.e("AdsMOGO SDK", "get density error", e);
                density = 1.0;
            }
        }

        return density;
    }

    public static int getPngSize(Activity activity) {
        int dpi = getDPI(activity);
        // 120 dpi or less gives 1, up to 160 gives 2, and anything higher gives 3, e.g. 240 dpi
        // gives 3. The value is recalculated on every call.
        if (dpi <= 120)
            pngSize = 1;
        else if (dpi <= 160)
            pngSize = 2;
        else
            pngSize = 3;

        return pngSize;
    }

    public static boolean getScreenIsHorizontal(Context context) {
        switch (context.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                return false;
            case Configuration.ORIENTATION_LANDSCAPE:
                return true;
            // Undefined or square orientations fall through to true.
            default:
                return true;
        }
    }

    private static int[] widthAndHeight;

    public static int[] getWidthAndHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        // Always returns {shorter, longer} whatever the orientation, e.g. a 1920x1080 landscape
        // display gives {1080, 1920}. A new array is made on each call, so earlier results are not
        // changed.
        if (height > width) {
            widthAndHeight = new int[]{width, height};
        } else {
            widthAndHeight = new int[]{height, width};
        }
        return widthAndHeight;
    }
}
