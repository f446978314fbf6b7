package com.welnetra.base.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class AppLifecycleTest {
    static final ArrayList<String> calls = new ArrayList<>();

    public static class Callback extends AppCallback {
        @Override protected void onCreate() { calls.add("create"); }
        @Override protected void onStart() { calls.add("start"); }
        @Override protected void onResume() { calls.add("resume"); }
        @Override protected void onPause() { calls.add("pause"); }
        @Override protected void onStop() { calls.add("stop"); }
        @Override protected void onDestroy() { calls.add("destroy"); super.onDestroy(); }
        @Override protected void onTerminate() { calls.add("terminate"); }
    }

    public static class OtherCallback extends AppCallback {
    }

    static class Receiver extends BroadcastReceiverBase {
        Receiver() {
            super(false, Callback.class);
        }

        @Override
        protected void handleReceive(Context context, Intent intent) {
            calls.add("receive in " + App.stateRegistry.getState());
        }
    }

    public static class TestActivity extends ActivityBase {
        @Override
        protected ActivityDelegate createDelegate() {
            return new ActivityDelegate(this, Callback.class) {
                @Override
                protected void onReplace(ActivityLifecycle replaced) {
                    calls.add("replace");
                }
            };
        }
    }

    public static class OtherActivity extends TestActivity {
    }

    @Before
    public void setUp() {
        calls.clear();
    }

    @Test
    public void receiverCreatesTheAppForItsBroadcastAndDestroysItAfter() {
        assertEquals(6, App.stateRegistry.getState());
        new Receiver().onReceive(RuntimeEnvironment.getApplication(), new Intent("x"));

        assertEquals(Arrays.asList("create", "receive in 1", "destroy", "terminate"), calls);
        assertEquals(6, App.stateRegistry.getState());
        assertTrue(App.appCallback instanceof Callback);
    }

    @Test
    public void activityDrivesTheAppStateAndListenersHearEachStep() {
        final ArrayList<Integer> states = new ArrayList<>();
        App.stateRegistry.getObservable().register(new StateListener() {
            @Override
            public void onStateChanged(int state) {
                states.add(state);
            }
        });

        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();
        assertSame(controller.get(), App.getCurrentComponent().activity);
        // A broadcast while the activity runs neither creates nor destroys the app.
        new Receiver().onReceive(controller.get(), new Intent("x"));
        controller.pause().stop().destroy();

        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), states);
        assertEquals(Arrays.asList("create", "replace", "start", "resume", "receive in 3",
                "pause", "stop", "destroy", "terminate"), calls);
        assertNull(App.getCurrentComponent());
    }

    @Test
    public void componentsShareTheAppStateAndOneCallbackClass() {
        ActivityController<TestActivity> first = Robolectric.buildActivity(TestActivity.class).setup();
        // A second activity over the first becomes current without moving the app out of RESUME.
        ActivityController<OtherActivity> second = Robolectric.buildActivity(OtherActivity.class).setup();
        first.pause().stop();
        assertSame(second.get(), App.getCurrentComponent().activity);
        assertEquals(3, App.stateRegistry.getState());

        // Destroying the current one hands over to the one left, and the app lives on.
        second.pause().stop().destroy();
        assertSame(first.get(), App.getCurrentComponent().activity);
        assertEquals(5, App.stateRegistry.getState());
        first.start().resume();
        assertEquals(Arrays.asList("create", "replace", "start", "resume", "replace", "pause", "stop",
                "start", "resume"), calls);

        // A new instance of a class retires the old one through the missing steps.
        ActivityController<TestActivity> again = Robolectric.buildActivity(TestActivity.class).setup();
        assertSame(again.get(), App.getCurrentComponent().activity);
        assertEquals(3, App.stateRegistry.getState());

        try {
            new BaseComponent(OtherCallback.class).start();
            fail("a second callback class in one process");
        } catch (AssertionError expected) {
        }
    }
}
