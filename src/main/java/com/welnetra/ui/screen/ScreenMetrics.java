/*
 * Reports display density, pixel size, the physical short and long sides and an estimated diagonal
 * in inches, and republishes orientation changes. Density values are copied at construction. The
 * real size and the diagonal are computed once, on first query, and kept. The diagonal divides the
 * real pixel size by a physical dpi, chosen by testing densityDpi, xdpi and ydpi against standard
 * buckets with per-bucket tolerances. A listener on the app's event dispatcher compares each
 * configuration change's orientation with the stored one and dispatches event 1 only when it
 * differs.
 */
package com.welnetra.ui.screen;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;

import com.welnetra.base.AppContext;
import com.welnetra.base.app.App;
import com.welnetra.base.d.model.Listener;
import com.welnetra.base.util.SdkVersion;
import com.welnetra.data.ObservableBase;

import java.lang.reflect.Method;

/**
 * Various metrics of Android screen.
 */
public class ScreenMetrics extends ObservableBase
{
    /**
     * Buckets and tolerances pair by index. 300 counts as standard because it is within 40 of 320.
     * 200 does not, since it is 40 from both 160 and 240 and neither tolerance is larger than 40.
     */
    private final static int[] DENSITY_BUCKETS = {120, 160, 240, 320, 480};    // LDPI, MDPI, HDPI, XHDPI, XXHDPI
    private final static int[] DENSITY_TOLERANCES = {10, 20, 40, 40, 60};

    private final DisplayMetrics metrics;
    private double diagonalInches;
    private Point realSize;
    private final float density;
    private final float densityDpi;

    private final Listener<App, Object> orientationListener = new Listener<App, Object>()
    {
        @Override
        public void onEvent(App source, int eventId, Object param)
        {
            switch (eventId)
            {
                // Event 1 carries the new Configuration as its parameter.
                case 1:
                    // configuration changed
                    int newOrientation = ((Configuration) param).orientation;
                    if (orientation != newOrientation)
                    {
                        orientation = newOrientation;
                        dispatchEvent(1, null);
                    }
                    break;
            }
        }
    };

    private boolean ready = false;

    /**
     * Written by the listener and read to filter out changes that do not affect orientation.
     */
    int orientation;

    private int pendingWidth = 0;
    private int pendingHeight = 0;

    protected ScreenMetrics()
    {
        metrics = AppContext.getResources().getDisplayMetrics();
        density = metrics.density;
        densityDpi = metrics.densityDpi;
        orientation = AppContext.getConfiguration2().orientation;

        App.eventDispatcher.addListener(orientationListener);
    }

    public float getDensity()
    {
        return density;
    }

    public float getDensityDpi()
    {
        return densityDpi;
    }

    public int getWidthPixels()
    {
        return metrics.widthPixels;
    }

    public int getHeightPixels()
    {
        return metrics.heightPixels;
    }

    /**
     * @return The smallest of the width and height of the screen.
     */
    public int getShortSide()
    {
        // Uses the full real size, unlike getWidthPixels, which returns the display metrics width.
        loadRealSize();
        return Math.min(realSize.x, realSize.y);
    }

    /**
     * @return The largest of the width and height of the screen.
     */
    public int getLongSide()
    {
        loadRealSize();
        return Math.max(realSize.x, realSize.y);
    }

    /**
     * @return The diagonal size of the screen in inches, on physical sense.
     */
    public double getDiagonalInches()
    {
        loadRealSize();
        return diagonalInches;
    }

    private void loadRealSize()
    {
        // Computed once and never refreshed. Rotation only swaps x and y, which leaves the min,
        // max and diagonal unchanged.
        if (realSize == null)
        {
            realSize = readRealSize();
            diagonalInches = computeDiagonal();
        }
    }

    @TargetApi(17)
    private static Point readRealSize()
    {
        Point size = new Point();
        // Without a current activity, or below SDK 13, the size stays 0x0 and the display metrics
        // fallback below is used.
        if (AppContext.getCurrentActivity() != null)
        {
            Display display = AppContext.getCurrentActivity().getWindowManager().getDefaultDisplay();

            if (SdkVersion.isSdkAtLeast(13))
            {
                try
                {
                    if (SdkVersion.isSdkAtLeast(17))
                    {
                        // SDK 17 and later have a public call. SDK 13 to 16 use reflection, and
                        // any exception there leaves the size at 0x0.
                        display.getRealSize(size);
                    }
                    else
                    {
                        // Below 17, the raw size is read through reflection.
                        Method rawWidth = Display.class.getMethod("getRawWidth");
                        Method rawHeight = Display.class.getMethod("getRawHeight");
                        size.x = (Integer) rawWidth.invoke(display);
                        size.y = (Integer) rawHeight.invoke(display);
                    }
                }
                catch (Exception ex)
                {
                }
            }
        }

        // Any non-positive side, from a failed read or a missing activity, switches to the display
        // metrics width and height.
        if (size.x <= 0 || size.y <= 0)
        {
            // try DisplayMetrics
            DisplayMetrics dm = AppContext.getResources().getDisplayMetrics();
            size.x = dm.widthPixels;
            size.y = dm.heightPixels;
        }

        return size;
    }

    private double computeDiagonal()
    {
        float physicalDpi = computePhysicalDpi();
        // For example, 1080x1920 at 480 dpi gives 2.25 by 4 inches, a diagonal of about 4.59.
        double widthInches = realSize.x / physicalDpi;
        double heightInches = realSize.y / physicalDpi;

        return Math.sqrt(widthInches * widthInches + heightInches * heightInches);
    }

    private static float computePhysicalDpi()
    {
        DisplayMetrics dm = AppContext.getResources().getDisplayMetrics();

        float scaledDensity = dm.densityDpi;
        float dpiX = dm.xdpi;
        float dpiY = dm.ydpi;

        boolean scaleXStandard = isStandardDensity(dpiX);
        boolean scaleYStandard = isStandardDensity(dpiY);

        // For example, densityDpi 480 is standard. With xdpi 403 and ydpi 405 they differ by less
        // than 20, and 403 is not standard and lies in range, so 403 is used. If densityDpi were
        // 400 (non-standard) and xdpi 320 (standard), 320 would be returned. Every other
        // combination falls back to densityDpi.
        if (isStandardDensity(scaledDensity))
        {
            // standard density: use a physical dpi that is not a standard bucket but lies within their range
            boolean scaleSimilar = Math.abs(dpiX - dpiY) < 20;
            if (scaleSimilar)
            {
                if (!scaleXStandard && !isOutOfRange(dpiX))
                {
                    return dpiX;    // prefer xdpi in general
                }
                else if (!scaleYStandard && !isOutOfRange(dpiY))
                {
                    return dpiY;
                }
            }
        }
        else
        {
            // non-standard density: use a physical dpi that matches a standard bucket
            if (scaleXStandard)
            {
                return dpiX;
            }
            else if (scaleYStandard)
            {
                return dpiY;
            }
        }

        return scaledDensity;
    }

    private static boolean isStandardDensity(float dpi)
    {
        boolean isStandard = false;
        for (int i = 0; i < DENSITY_BUCKETS.length; i++)
        {
            if (Math.abs(dpi - DENSITY_BUCKETS[i]) < DENSITY_TOLERANCES[i])
            {
                isStandard = true;
                break;
            }
        }
        return isStandard;
    }

    private static boolean isOutOfRange(float dpi)
    {
        // The range is 120 to 480 inclusive.
        return dpi < DENSITY_BUCKETS[0] || dpi > DENSITY_BUCKETS[DENSITY_BUCKETS.length - 1];
    }
}
