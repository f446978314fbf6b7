/*
 * Maps integer scene ids to the views a SceneNavigator shows, and offers navigateTo shortcuts that
 * push a scene onto the MainScene host. init2 must store a context before createView runs. Most
 * ids cache their view in a field, so repeated pushes reuse one instance; ids 2, 121, 125, 126 and
 * 0 build a new view on every call. The scan and boost screens reuse the MemoryScanView and
 * MemoryBoostView classes and differ only by the CleanModeConfig mode and the controller wired
 * into them.
 */
package com.welnetra.master.main.controller;

import android.content.Context;
import android.view.View;

import com.welnetra.base.Asserts;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.master.appmanager.AppManagerPresenter;
import com.welnetra.master.appmanager.AppManagerScanView;
import com.welnetra.master.appmanager.adapter.AppListAdapter;
import com.welnetra.master.boostbox.BoostBoxAddPage;
import com.welnetra.master.boostbox.BoostBoxManagePage;
import com.welnetra.master.fileclean.advancedclean.AdvancedCleanPresenter;
import com.welnetra.master.fileclean.clean.StandardCleanController;
import com.welnetra.master.fileclean.model.FileListAdapter;
import com.welnetra.master.main.MainScene;
import com.welnetra.master.mainpage.MainPage;
import com.welnetra.master.memboost.running.CleanModeConfig;
import com.welnetra.master.memboost.running.MemoryBoostAdapter;
import com.welnetra.master.memboost.running.MemoryBoostController;
import com.welnetra.master.memboost.running.MemoryBoostView;
import com.welnetra.master.memboost.running.MemoryScanView;
import com.welnetra.master.ui.page.AboutPage;
import com.welnetra.master.ui.page.CacheWhiteListPage;
import com.welnetra.master.ui.page.FacebookShareSceneLayout;
import com.welnetra.master.ui.page.PrivacyPage;
import com.welnetra.master.ui.page.ProcessWhiteListPage;
import com.welnetra.master.ui.page.QuestionPage;
import com.welnetra.master.ui.page.StoragePage;
import com.welnetra.master.ui.page.TestPage;
import com.welnetra.master.ui.setting.SettingPage;
import com.welnetra.master.ui.storageinfo.StorageInfoPage;
import com.welnetra.ui.view.scene.SceneNavigator;

public class SceneFactory extends SceneNavigator {

    /**
     * Per-scene view cache, filled lazily by createView and reused for as long as this factory
     * lives.
     */
    private MainPage mainPage;
    private StorageInfoPage storageInfoPage;
    private MemoryScanView memoryScanView;
    private MemoryBoostView memoryBoostView;
    /**
     * Scan and boost views for mode 2, both driven by StandardCleanController.
     */
    private MemoryScanView fileCleanScanView;
    private MemoryBoostView fileCleanBoostView;
    /**
     * Scan and boost views for mode 3, both driven by AdvancedCleanPresenter.
     */
    private MemoryScanView junkScanView;
    private MemoryBoostView junkBoostView;
    /**
     * Scan and boost views for mode 4, both driven by AppManagerPresenter.
     */
    private AppManagerScanView appManagerScanView;
    private MemoryBoostView appManagerBoostView;
    private SettingPage settingPage;
    private ProcessWhiteListPage processWhiteListPage;
    private CacheWhiteListPage cacheWhiteListPage;
    private AboutPage aboutPage;
    private QuestionPage questionPage;
    private BoostBoxAddPage boostBoxAddPage;
    private BoostBoxManagePage boostBoxManagePage;

    /**
     * Context that every view created here is built with; stays null until init2 receives a
     * non-null one.
     */
    private Context context;

    /**
     * Private, so no other class can create an instance with new.
     */
    private SceneFactory() {

    }

    /**
     * Keeps only the first non-null context: init2(a) followed by init2(b) leaves a in place,
     * while a null argument leaves the field free for a later call.
     */
    public void init2(Context context) {
        if (this.context == null) {
            this.context = context;
        }
    }

    /**
     * Pushes the scene id onto the MainScene host, with no extra data.
     */
    public final void navigateTo(int scene) {
        push(InstanceCache.getInstance(MainScene.class), scene);
    }

    /**
     * Same push, but carries data through pushWithListener.
     */
    public final void navigateTo(int scene, PooledIntMap data) {
        pushWithListener(InstanceCache.getInstance(MainScene.class), scene, data);
    }

    @Override
    public View createView(int scene) {
        // Fails the precondition when init2 has not yet stored a context.
        Asserts.checkArgumentWithMessage(context != null, "Be sure calling init(Context context) before calling this method to make sure mContext is not null");

        View view = null;
        switch (scene) {
            case 1:
                // The main page is created once and then returned on every later request for id 1.
                if (mainPage == null) {
                    mainPage = new MainPage(context);
                }
                view = mainPage;
                break;

            case 2:
                // Not cached: each call builds a new page and overwrites the field.
                storageInfoPage = new StorageInfoPage(context);
                view = storageInfoPage;
                break;

            case 3:
                // Mode 1 scan screen: the adapter and the view share one config instance, and
                // MemoryBoostController does the scanning.
                if (memoryScanView == null) {
                    CleanModeConfig config = CleanModeConfig.forMode(1);
                    MemoryBoostAdapter adapter = new MemoryBoostAdapter(context);
                    adapter.setConfig(config);
                    memoryScanView = new MemoryScanView(context, adapter, config);
                    memoryScanView.setScanner(InstanceCache.getInstance(MemoryBoostController.class));
                }
                view = memoryScanView;
                break;

            case 4:
                // Mode 1 boost screen uses the same MemoryBoostController as the case 3 scan
                // screen, so both screens for one mode drive one controller.
                if (memoryBoostView == null) {
                    CleanModeConfig config = CleanModeConfig.forMode(1);
                    memoryBoostView = new MemoryBoostView(context, config);
                    memoryBoostView.setController(InstanceCache.getInstance(MemoryBoostController.class));
                }
                view = memoryBoostView;
                break;

            case 5:
                if (fileCleanScanView == null) {
                    // Mode 2 uses a file list adapter, with the config passed to it as its
                    // listener.
                    CleanModeConfig config = CleanModeConfig.forMode(2);
                    FileListAdapter adapter = new FileListAdapter();
                    adapter.setListener(config);
                    fileCleanScanView = new MemoryScanView(context, adapter, config);
                    fileCleanScanView.setScanner(InstanceCache.getInstance(StandardCleanController.class));
                }
                view = fileCleanScanView;
                break;

            case 6:
                if (fileCleanBoostView == null) {
                    CleanModeConfig config = CleanModeConfig.forMode(2);
                    fileCleanBoostView = new MemoryBoostView(context, config);
                    fileCleanBoostView.setController(InstanceCache.getInstance(StandardCleanController.class));
                }
                view = fileCleanBoostView;
                break;
            case 7:
                if (junkScanView == null) {
                    // Mode 3 builds the same way as mode 2, but with AdvancedCleanPresenter as the
                    // scanner.
                    CleanModeConfig config = CleanModeConfig.forMode(3);
                    FileListAdapter adapter = new FileListAdapter();
                    adapter.setListener(config);
                    junkScanView = new MemoryScanView(context, adapter, config);
                    junkScanView.setScanner(InstanceCache.getInstance(AdvancedCleanPresenter.class));
                }
                view = junkScanView;
                break;

            case 8:
                if (junkBoostView == null) {
                    CleanModeConfig config = CleanModeConfig.forMode(3);
                    junkBoostView = new MemoryBoostView(context, config);
                    junkBoostView.setController(InstanceCache.getInstance(AdvancedCleanPresenter.class));
                }
                view = junkBoostView;
                break;

            case 112:
                // Mode 4 uses AppManagerScanView and an app list adapter that takes the config as
                // its process provider.
                if (appManagerScanView == null) {
                    CleanModeConfig config = CleanModeConfig.forMode(4);
                    AppListAdapter adapter = new AppListAdapter();
                    adapter.setProcessProvider(config);
                    appManagerScanView = new AppManagerScanView(context, adapter, config);
                    appManagerScanView.setScanner(InstanceCache.getInstance(AppManagerPresenter.class));
                }
                view = appManagerScanView;
                break;

            case 113:
                if (appManagerBoostView == null) {
                    CleanModeConfig config = CleanModeConfig.forMode(4);
                    appManagerBoostView = new MemoryBoostView(context, config);
                    appManagerBoostView.setController(InstanceCache.getInstance(AppManagerPresenter.class));
                }
                view = appManagerBoostView;
                break;

            case 10:
                if (settingPage == null) {
                    settingPage = new SettingPage(context);
                }
                view = settingPage;
                break;

            case 11:
                if (processWhiteListPage == null) {
                    processWhiteListPage = new ProcessWhiteListPage(context);
                }
                view = processWhiteListPage;
                break;

            case 12:
                if (cacheWhiteListPage == null) {
                    cacheWhiteListPage = new CacheWhiteListPage(context);
                }
                view = cacheWhiteListPage;
                break;

            case 14:
                if (questionPage == null) {
                    questionPage = new QuestionPage(context);
                }
                view = questionPage;
                break;

            case 13:
                if (aboutPage == null) {
                    aboutPage = new AboutPage(context);
                }
                view = aboutPage;
                break;

            case 119:
                if (boostBoxAddPage == null) {
                    boostBoxAddPage = new BoostBoxAddPage(context);
                }
                view = boostBoxAddPage;
                break;

            case 120:
                if (boostBoxManagePage == null) {
                    boostBoxManagePage = new BoostBoxManagePage(context);
                }
                view = boostBoxManagePage;
                break;

            case 121:
                // Ids 121, 125 and 126 are not cached, so each call builds a fresh view.
                view = new FacebookShareSceneLayout(context);
                break;

            case 125:
                view = new PrivacyPage(context);
                break;

            case 126:
                view = new StoragePage(context);
                break;

            case 0:
                // Id 0 also builds a fresh view on every call.
                view = new TestPage(context);
                break;
            default:
                // Any id not handled above fails this state check.
                Asserts.checkState(false);
        }
        return view;
    }
}
