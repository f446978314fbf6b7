package com.welnetra.ui.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.welnetra.ui.vector.VectorDrawable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A theme resolves ids whose top four bits are 5 to the vector files under its asset folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResourceResolverTest {

    /**
     * The rounded square icon shipped with the default theme: 48x48, filled from 4 to 44.
     */
    private static final int SQUARE_ICON = 0x5121de93;

    /**
     * The theme as the app's themes are laid out: assets under theme/default, read from the
     * app's assets (source 2).
     */
    private static class Theme extends ResourceResolver {
        Theme() {
            super(null);
        }

        @Override
        protected Drawable loadDrawable(int id, int width, int height) {
            return null;
        }

        @Override
        public String getBasePath() {
            return "theme/default";
        }

        @Override
        protected boolean hasResource(int id) {
            return false;
        }

        @Override
        public int getDensityBucket() {
            return 2;
        }

        @Override
        protected ColorStateList loadColorStateList(int id) {
            return null;
        }
    }

    @BeforeClass
    public static void loadNativeLibrary() {
        // The process that draws vectors loads libgulper at its start.
        System.loadLibrary("gulper");
    }

    @Test
    public void themedVectorIconIsLoadedTintedAndDrawn() {
        Drawable drawable = new Theme().getDrawable(SQUARE_ICON, -1, -1);
        assertTrue(drawable instanceof VectorDrawable);

        ((VectorDrawable) drawable).setTintColor(0xff2060c0);
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 48, 48);
        drawable.draw(new Canvas(bitmap));

        assertEquals(0xff2060c0, bitmap.getPixel(24, 24));
        assertEquals(0xff2060c0, bitmap.getPixel(5, 42));
        assertEquals(0, bitmap.getPixel(1, 1));
        assertEquals(0, bitmap.getPixel(46, 24));
    }
}
