package com.obmetra.dl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.obmetra.dl.bootstrap.SdkBootstrap;
import com.obmetra.dl.internal.ads.CrashReporter;
import com.obmetra.dl.internal.ads.GlobalState;
import com.obmetra.dl.internal.ads.database.AdDatabase;
import com.obmetra.dl.internal.config.DeviceInfo;
import com.obmetra.dl.internal.offer.OfferUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's jobs against the ad server stand-in: start, load with its 24 h cache, server refusals,
 * crash upload.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {

    private static final String TOKEN = "0f6b2c1a-7d3e-4e59-b8a2-91c4d5e6f7a8";
    private static final String ANDROID_ID = "a1b2c3d4e5f60718";
    private static final String DEMO_ADS = "[title=Puzzle Garden||pkg=com.example.puzzlegarden, "
            + "title=Trail Notes||pkg=com.example.trailnotes]";

    private Context context;
    private AdServerStandIn server;
    private Thread.UncaughtExceptionHandler previousHandler;

    @Before
    public void setUp() throws Exception {
        // The SDK's singletons outlive a test in this JVM: each test starts as a fresh process.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        clear(AdSdk.class, "instance");
        clear(AdSdk.class, "handler");
        clear(CrashReporter.class, "instance");
        clear(AdDatabase.class, "instance");
        clear(AdDatabase.class, "database");
        GlobalState.channel = "";
        GlobalState.config = null;
        context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = AdServerStandIn.start();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
    }

    @Test
    public void startSavesTokenCachesDeviceInfoAndUploadsAppList() throws Exception {
        SdkBootstrap.start(context, TOKEN + ":demo-feed");

        final File cached = new File(context.getFilesDir(), "altamob_device");
        DeviceInfo info = await(new Callable<DeviceInfo>() {
            @Override
            public DeviceInfo call() throws Exception {
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(cached))) {
                    return (DeviceInfo) in.readObject();
                }
            }
        });
        assertEquals(ANDROID_ID, info.getAndroidId());
        assertEquals(TOKEN, OfferUtils.getStringPref(context, "sp_token", ""));

        File appList = await(upload("applist"));
        assertTrue(read(appList).contains("\"app_pkg\":\"" + context.getPackageName() + "\""));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return OfferUtils.getBooleanPref(context, "mobisummer_sp_app_list", false) ? true : null;
            }
        });
    }

    @Test
    public void loadReturnsServerOffersThenDatabaseOnesFor24Hours() throws Exception {
        AdSdk.getInstance().initWithToken(context, TOKEN);
        assertEquals(DEMO_ADS, load("demo-feed", 2));

        server.close();
        assertEquals(DEMO_ADS, load("demo-feed", 2));

        OfferUtils.saveLong(context, "lastRequestTime" + "demo-feed",
                System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
        assertTrue(load("demo-feed", 2).startsWith("error:"));
    }

    @Test
    public void serverRefusalsReachOnError() throws Exception {
        // No token given and none saved: the server refuses the request (400) with its text.
        AdSdk.getInstance().initWithToken(context, null);
        String refused = load("demo-feed", 1);
        assertTrue(refused, refused.startsWith("error:3004,") && refused.endsWith("token required"));

        AdSdk.getInstance().initWithToken(context, TOKEN);
        String none = load("no-such-placement", 1);
        assertTrue(none, none.endsWith("1001,No Fill"));
    }

    @Test
    public void crashIsSavedAndUploadedAtNextStart() throws Exception {
        AdSdk.getInstance().initWithToken(context, TOKEN);
        assertSame(CrashReporter.getInstance(context), Thread.getDefaultUncaughtExceptionHandler());

        CrashReporter.reportException(new IllegalStateException("disk full"));
        final File crashDir = new File(context.getExternalCacheDir(), "at_crash");
        assertEquals(1, crashDir.listFiles().length);

        AdSdk.getInstance().initWithToken(context, TOKEN);
        assertTrue(read(await(upload("crash"))).contains("disk full"));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return crashDir.listFiles().length == 0 ? true : null;
            }
        });
    }

    /**
     * One load through the public AdLoader: the offers it gave, or "error:" and the error's message.
     */
    private String load(String placementId, int count) throws InterruptedException {
        final String[] result = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        new AdLoader(context, placementId, count).load(new AdListener() {
            @Override
            public void onLoaded(List<AdRequest> ads, String loaderId) {
                result[0] = ads.toString();
                done.countDown();
            }

            @Override
            public void onError(AdException error, String loaderId) {
                result[0] = "error:" + error.getMessage();
                done.countDown();
            }
        });
        assertTrue("no answer", done.await(20, TimeUnit.SECONDS));
        return result[0];
    }

    private Callable<File> upload(final String kind) {
        return new Callable<File>() {
            @Override
            public File call() {
                File[] files = server.uploads.listFiles();
                for (File file : files) {
                    if (file.getName().startsWith(kind + "-")) {
                        return file;
                    }
                }
                return null;
            }
        };
    }

    /**
     * Polls until the value is there, running the main looper so posted work completes.
     */
    private static <T> T await(Callable<T> value) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                T result = value.call();
                if (result != null) {
                    return result;
                }
            } catch (Exception notYet) {
                // not written yet
            }
            Thread.sleep(50);
        }
        fail("timed out");
        return null;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
