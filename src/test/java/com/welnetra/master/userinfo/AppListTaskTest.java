package com.welnetra.master.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.google.gson.JsonArray;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.master.backend.ReplacementServer;
import com.welnetra.master.job.RetryJob;
import com.welnetra.master.main.AppHost;
import com.welnetra.master.utils.component.AppChangeReceiver;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppListTaskTest {
    @Rule
    public final ReplacementServer server = ReplacementServer.lookedUp();

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
    }

    private List<Integer> run(RetryJob job) throws Exception {
        List<Integer> events = new ArrayList<>();
        job.getSender().addListener((sender, event, args) -> events.add(event));
        job.start();
        ReplacementServer.await(() -> !events.isEmpty());
        return events;
    }

    @Test
    public void appListIsSentAgainOnlyAfterAPackageIsAdded() throws Exception {
        assertEquals(Integer.valueOf(1), run(new UserInfoTask()).get(0));
        String token = InstanceCache.getInstance(AppChangeHandler.class).getUserToken();
        assertEquals(Integer.valueOf(1), run(new AppListTask()).get(0));
        JsonArray apps = server.state().getAsJsonObject("applists").getAsJsonArray(token);
        assertTrue(apps.toString().contains("\"pkg_name\":\"mobi.dlclean.boost\""));

        // a package installed, but its broadcast not yet received: nothing is sent
        PackageInfo added = new PackageInfo();
        added.packageName = "com.example.added";
        added.applicationInfo = new ApplicationInfo();
        added.applicationInfo.packageName = added.packageName;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).installPackage(added);
        assertEquals(Integer.valueOf(1), run(new AppListTask()).get(0));
        assertFalse(server.state().getAsJsonObject("applists").getAsJsonArray(token).toString().contains(added.packageName));

        // the package-added broadcast (it starts the main process, whose daemon is out of reach)
        new AppChangeReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + added.packageName)));
        assertEquals(Integer.valueOf(1), run(new AppListTask()).get(0));
        assertTrue(server.state().getAsJsonObject("applists").getAsJsonArray(token).toString().contains(added.packageName));
    }
}
