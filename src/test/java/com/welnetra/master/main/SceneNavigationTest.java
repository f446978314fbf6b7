package com.welnetra.master.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.util.Prefs;
import com.welnetra.master.main.controller.SceneFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SceneNavigationTest {

    private MainActivity activity;
    private MainRootView root;

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
        Prefs.putBooleanIn("QuickSettings", "setting_anonymous_statistics", true);
    }

    private void launch(Intent intent) {
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        root = (MainRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        AppHost.settle();
    }

    private void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppHost.settle();
    }

    @Test
    public void pushBackAndPopByFollowTheStack() {
        launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertEquals(1, root.getDepth());
        assertEquals(1, root.getCurrentPosition());

        SceneFactory factory = InstanceCache.getInstance(SceneFactory.class);
        MainScene scene = InstanceCache.getInstance(MainScene.class);
        factory.push(scene, 13);
        factory.push(scene, 14);
        AppHost.settle();
        assertEquals(3, root.getDepth());
        assertEquals(14, root.getCurrentPosition());

        // popBy drops the entries under the top, without showing them.
        factory.popBy(1);
        AppHost.settle();
        assertEquals(2, root.getDepth());
        assertEquals(14, root.getCurrentPosition());

        back();
        assertEquals(1, root.getDepth());
        assertEquals(1, root.getCurrentPosition());

        // Back on the home page alone leaves the app.
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backFromAPageOpenedDirectlyGoesHome() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("entry_from", 1);
        intent.putExtra("entry_id", 13);
        launch(intent);
        assertEquals(1, root.getDepth());
        assertEquals(13, root.getCurrentPosition());

        back();
        assertEquals(1, root.getDepth());
        assertEquals(1, root.getCurrentPosition());
        assertFalse(activity.isFinishing());
    }
}
