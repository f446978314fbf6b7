package com.welnetra.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welnetra.base.app.App;
import com.welnetra.base.d.model.Subscriber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class PersistentDataTest {

    @Retention(RetentionPolicy.RUNTIME)
    public @interface DataFile {
        String name();

        String dir() default "t/test";
    }

    public static class Counter extends VersionedData {
        public int count;

        @Override
        protected int version() {
            return 1;
        }
    }

    @DataFile(name = "counter")
    public static class CounterData extends PersistentData<Counter> {
        public CounterData() {
            super(Counter.class);
        }
    }

    int loads;
    int lateCalls;
    final Subscriber loaded = new Subscriber() {
        @Override
        public void onEvent() {
            ++loads;
        }
    };
    final Subscriber late = new Subscriber() {
        @Override
        public void onEvent() {
            ++lateCalls;
        }
    };

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); ++i) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    @Test
    public void loadTellsSubscribersAndASavedValueIsReadBack() throws Exception {
        final CounterData first = new CounterData();
        // The first tracker request starts the load; a missing file gives a new instance.
        first.getTracker().addItem(loaded);
        waitFor(() -> loads == 1 && first.getData() != null);
        assertEquals(0, first.getData().count);

        // A subscriber that comes after the load hears of it at once.
        first.getTracker().addItem(late);
        assertEquals(1, lateCalls);

        first.getData().count = 5;
        first.save();
        waitFor(() -> first.saveCallback != null && !first.saving && !first.scheduled);

        final CounterData second = new CounterData();
        second.getTracker();
        waitFor(() -> second.getData() != null);
        assertEquals(5, second.getData().count);
    }
}
