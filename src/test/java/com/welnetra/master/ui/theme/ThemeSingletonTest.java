package com.welnetra.master.ui.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.welnetra.base.cache.InstanceCache;
import com.welnetra.ui.resource.ResourceDelegate;
import com.welnetra.ui.vector.VectorDrawable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import mobi.dlclean.boost.R;

/**
 * Themed drawables by number, as the screens ask the theme for them: an id built in code (top four
 * bits 0), the vector assets (top four bits 5) under the theme's asset folder and the app's own
 * vector drawables (package 0x7f).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeSingletonTest {

    /**
     * Every vector id the screens load through the theme.
     */
    private static final int[] VECTOR_IDS = {1343855097, 1361174163, 1365448387, 1365707923,
            1368131406, 1375984481, 1379427982, 1381608211, 1382066406, 1383228780, 1401593871,
            1407732602, 1413845898, 1414535186, 1419696256, 1419849199, 1421528382, 1425844779,
            1433048228, 1459201092, 1462216471, 1474404350, 1529807896, 1537539794, 1545119524,
            1548680887, 1549594609, 1552605144, 1566718973, 1573351047, 1579263637, 1581521273,
            1584085206, 1589219334, 1592064446, 1597016200, 1599176248, 1599503890, 1604770817,
            1607727200, 1608745922};

    @BeforeClass
    public static void loadNativeLibrary() {
        // The process that draws vectors loads libgulper at its start.
        System.loadLibrary("gulper");
    }

    @Test
    public void themedDrawablesLoadByIdOfEachKind() {
        ResourceDelegate theme = InstanceCache.getInstance(ThemeSingleton.class);

        // Kind 0: the folder grid's background, lighter while pressed than while only enabled.
        Drawable grid = theme.getDrawable(233538321);
        assertTrue(grid instanceof StateListDrawable);
        grid.setState(new int[] {android.R.attr.state_pressed});
        Drawable pressed = grid.getCurrent();
        grid.setState(new int[] {android.R.attr.state_enabled});
        assertNotEquals(pressed, grid.getCurrent());

        // Kind 5: each id resolves to its vector asset.
        for (int id : VECTOR_IDS) {
            assertTrue(Integer.toHexString(id), theme.getDrawable(id) instanceof VectorDrawable);
        }

        // The app's own drawables that the screens cast to vectors.
        for (int id : new int[] {R.drawable.ui_clean_end_success_icon, R.drawable.ui_clean_end_back_icon,
                R.drawable.ui_bg_rectangle_round}) {
            assertTrue(Integer.toHexString(id), theme.getDrawable(id) instanceof VectorDrawable);
        }

        // The "add app" button of a box draws its own colour where its tint is not set.
        Drawable add = theme.getDrawable(1343855097);
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        add.setBounds(0, 0, 48, 48);
        add.draw(new Canvas(bitmap));
        assertEquals(0xFF43A047, bitmap.getPixel(24, 24));
        assertEquals(0, bitmap.getPixel(1, 1));
    }
}
