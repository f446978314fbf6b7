/*
 * Builds the settings screen: a navigation bar above a scrolling SettingView that holds five
 * SettingPanel groups of toggles and buttons, and wires each control to its effect. The
 * constructor must create the views before it binds listeners, because the listeners attach to
 * fields that buildLayout assigns. Toggle listeners write a boolean into the QuickSettings
 * preference store, and some also tell a running component or start a service. Buttons push other
 * scenes or create a shortcut. Each time the page is shown, onShowing rereads QuickSettings and
 * sets every toggle's checked state, so the store rather than the views holds the settings; the
 * static migrateLegacyPrefs moves two older keys into that store.
 */
package com.welnetra.master.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welnetra.base.AppContext;
import com.welnetra.base.app.App;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.util.Prefs;
import com.welnetra.base.util.SdkVersion;
import com.welnetra.master.daemon.DaemonService;
import com.welnetra.master.floatwidget.FloatWidgetController;
import com.welnetra.master.main.FloatWidgetHandler;
import com.welnetra.master.main.MainScene;
import com.welnetra.master.main.controller.SceneFactory;
import com.welnetra.master.memboost.lockclean.CacheCleanerDaemon;
import com.welnetra.master.memboost.shake.ShakeCleanerDaemon;
import com.welnetra.master.notifytoggle.ToggleServiceDaemon;
import com.welnetra.master.shortcut.ShortcutHelper;
import com.welnetra.master.stat.Statistics;
import com.welnetra.master.ui.page.SceneViewBase;
import com.welnetra.master.ui.view.NavigationBar;
import com.welnetra.ui.units.Layouts;

import mobi.dlclean.boost.R;

public class SettingPage extends SceneViewBase
{
	private NavigationBar navigationBar;
	private SettingView settingView;
	// 通知设置项
	private SettingPanel.ScriptToggleItem notificationToggle;
	private SettingPanel.ScriptToggleItem junkAlertToggle;
	private SettingPanel.ScriptToggleItem ramAlertToggle;
	private SettingPanel.ScriptToggleItem storageAlertToggle;

	private SettingPanel.ScriptToggleItem lockCleanToggle;

	private SettingPanel.ScriptToggleItem floatWidgetToggle;
	private SettingPanel.ScriptToggleItem keepFloatWidgetToggle;
	private SettingPanel.PanelButton addWidgetButton;

	private SettingPanel.ScriptToggleItem shakeCacheToggle;

	private SettingPanel.PanelButton keepListButton;
	private SettingPanel.PanelButton cacheWhiteButton;

	/**
	 * Layout must run before binding, because bindListeners dereferences every control field that
	 * buildLayout assigns and would throw NullPointerException on any that were still null.
	 */
	public SettingPage(Context context)
	{
		super(context);
		buildLayout(context);
		bindListeners(context);
	}

	private void buildLayout(Context context)
	{
		Resources resources = getResources();
		navigationBar = new NavigationBar(context);
		navigationBar.setTitle(resources.getString(R.string.menu_setting));
		navigationBar.setBackgroundColor(resources.getColor(R.color.home_deep_blue));
		settingView = new SettingView(context);

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		// The navigation bar is full width and as tall as the shared iconSize metric; the
		// SettingView below it fills the rest of the vertical layout.
		LinearLayout.LayoutParams lp = Layouts.createLinearParams(LinearLayout.LayoutParams.MATCH_PARENT,
				InstanceCache.getInstance(ScreenMetrics.class).iconSize, Gravity.START | Gravity.TOP);
		linearLayout.addView(navigationBar, lp);

		lp = Layouts.createLinearParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,
				Gravity.START | Gravity.TOP);
		linearLayout.addView(settingView, lp);
		addView(linearLayout, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

		// 通知
		SettingPanel notificationPanel = new SettingPanel(context);
		notificationPanel.setTitle(resources.getString(R.string.notification));
		// All four notification toggles are created unconditionally, because bindListeners and
		// refreshToggles use every field, even when the master toggle below is not attached to the
		// panel.
		notificationToggle = new SettingPanel.ScriptToggleItem(context);
		notificationToggle.setTitle(resources.getString(R.string.settings_notification_toggle));
		junkAlertToggle = new SettingPanel.ScriptToggleItem(context);
		junkAlertToggle.setTitle(resources.getString(R.string.settings_junk_alert));
		ramAlertToggle = new SettingPanel.ScriptToggleItem(context);
		ramAlertToggle.setTitle(resources.getString(R.string.settings_ram_alert));
		storageAlertToggle = new SettingPanel.ScriptToggleItem(context);
		storageAlertToggle.setTitle(resources.getString(R.string.settings_storage_alert));
		// The master notification toggle is attached only on SDK level 11 or higher; on lower
		// levels it still exists but is never shown, so it cannot be clicked.
		if (SdkVersion.isSdkAtLeast(11))
			notificationPanel.addItem(notificationToggle);
		notificationPanel.addItem(junkAlertToggle);
		notificationPanel.addItem(ramAlertToggle);
		notificationPanel.addItem(storageAlertToggle);

		// 桌面
		SettingPanel displayPanel = new SettingPanel(context);
		displayPanel.setTitle(resources.getString(R.string.settings_display_set_title));
		floatWidgetToggle = new SettingPanel.ScriptToggleItem(context);
		floatWidgetToggle.setTitle(resources.getString(R.string.settings_add_float_widget_title));
		keepFloatWidgetToggle = new SettingPanel.ScriptToggleItem(context);
		keepFloatWidgetToggle.setTitle(resources.getString(R.string.keep_float_widget_title));
		keepFloatWidgetToggle.setScript(resources.getString(R.string.keep_float_widget_script));
		addWidgetButton = new SettingPanel.PanelButton(context);
		addWidgetButton.setTitle(resources.getString(R.string.settings_add_widget_title));

		displayPanel.addItem(floatWidgetToggle);
		// The keep-widget toggle is attached only on SDK level 18 or higher, but like the others
		// it is always created and refreshed.
		if (SdkVersion.isSdkAtLeast(18))
			displayPanel.addItem(keepFloatWidgetToggle);
		displayPanel.addItem(addWidgetButton);

		// 锁屏
		SettingPanel lockCleanPanel = new SettingPanel(context);
		lockCleanPanel.setTitle(resources.getString(R.string.settings_lock_clean_title));
		lockCleanToggle = new SettingPanel.ScriptToggleItem(context);
		lockCleanToggle.setTitle(resources.getString(R.string.settings_lock_clean_enable_title));
		lockCleanToggle.setScript(resources.getString(R.string.settings_lock_clean_enable_detail));

		lockCleanPanel.addItem(lockCleanToggle);

		// Shake
		SettingPanel shakePanel = new SettingPanel(context);
		shakePanel.setTitle(resources.getString(R.string.settings_shake_set_title));
		shakeCacheToggle = new SettingPanel.ScriptToggleItem(context);
		shakeCacheToggle.setTitle(resources.getString(R.string.settings_shake_cache_title));
		shakeCacheToggle.setScript(resources.getString(R.string.settings_shake_cache_detail));
		shakePanel.addItem(shakeCacheToggle);

		// 白名单
		SettingPanel whitelistPanel = new SettingPanel(context);
		whitelistPanel.setTitle(resources.getString(R.string.whitelist));
		keepListButton = new SettingPanel.PanelButton(context);
		keepListButton.setTitle(resources.getString(R.string.settings_keep_list_title));
		keepListButton.setSubtitle(resources.getString(R.string.settings_keep_list_detail));
		cacheWhiteButton = new SettingPanel.PanelButton(context);
		cacheWhiteButton.setTitle(resources.getString(R.string.settings_cachewhite_title));
		cacheWhiteButton.setSubtitle(resources.getString(R.string.settings_cachewhite_detail));
		whitelistPanel.addItem(keepListButton);
		whitelistPanel.addItem(cacheWhiteButton);

		// Panels stack in this order from top to bottom; SettingView supplies the spacing between
		// them.
		settingView.addPanel(notificationPanel);
		settingView.addPanel(displayPanel);
		settingView.addPanel(lockCleanPanel);
		settingView.addPanel(shakePanel);
		settingView.addPanel(whitelistPanel);
	}

	private void bindListeners(Context context)
	{
		// Back first lets FloatWidgetHandler run a pending task, and the page pops itself off the
		// scene stack only when performPending reports that there was none.
		navigationBar.setLeftButtonListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final FloatWidgetHandler floatWidgetHandler = InstanceCache.getInstance(FloatWidgetHandler.class);
				boolean isPerformPendingTask = floatWidgetHandler.performPending();
				if (!isPerformPendingTask)
				{
					InstanceCache.getInstance(SceneFactory.class).pop();
				}
			}
		});

		// Each ToggleListener receives the state the checkbox shows after the tap and writes it
		// under its own QuickSettings key; refreshToggles reads the same keys back, so a key
		// renamed here must also be renamed there.
		notificationToggle.setListener(new ToggleListener()
		{

			@Override
			public void onToggle(boolean on, View toggleView)
			{
				Statistics.trackEvent("Notification.info", "Setting", on ? "On" : "Off");
				Prefs.putBooleanIn("QuickSettings", "setting_notification_toggle", on);
				// Turning notifications on asks ToggleServiceDaemon to run its pending callbacks,
				// and turning them off calls stop2.
				if (on)
				{
					InstanceCache.getInstance(ToggleServiceDaemon.class).runPendingCallbacks();
				} else
				{
					InstanceCache.getInstance(ToggleServiceDaemon.class).stop2();
				}
			}
		});
		// The three alert toggles only store their flag and notify no component here.
		junkAlertToggle.setListener(new ToggleListener()
		{

			@Override
			public void onToggle(boolean on, View toggleView)
			{
				Prefs.putBooleanIn("QuickSettings", "setting_junk_notify", on);
			}
		});
		ramAlertToggle.setListener(new ToggleListener()
		{

			@Override
			public void onToggle(boolean on, View toggleView)
			{
				Prefs.putBooleanIn("QuickSettings", "setting_low_ram_notify", on);
			}
		});
		storageAlertToggle.setListener(new ToggleListener()
		{

			@Override
			public void onToggle(boolean on, View toggleView)
			{
				Prefs.putBooleanIn("QuickSettings", "setting_low_space_notify", on);
			}
		});

		floatWidgetToggle.setListener(new ToggleListener()
		{
			@Override
			public void onToggle(boolean on, View toggleView)
			{
				Prefs.putBooleanIn("QuickSettings", "show_float_widget", on);
				InstanceCache.getInstance(FloatWidgetController.class).setFloatVisible(on);

			}

		});

		keepFloatWidgetToggle.setListener(new ToggleListener()
		{

			@Override
			public void onToggle(boolean on, View toggleView)
			{
				Prefs.putBooleanIn("QuickSettings", "setting_keep_float_widget", on);
				// Besides saving the flag, the listener sends the new state to DaemonService as a
				// boolean extra under IntentExtraKey; startService delivers the intent whether or
				// not the service is already running.
				Intent intent = new Intent(AppContext.getAppContext(), DaemonService.class);
				intent.putExtra("IntentExtraKey", on);
				AppContext.getAppContext().startService(intent);
			}

		});

		addWidgetButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Each tap requests the shortcut and then shows a short confirmation toast.
				ShortcutHelper.createShortcut();
				Toast.makeText(getContext(), R.string.settings_shortcut_create, Toast.LENGTH_SHORT).show();
			}
		});

		lockCleanToggle.setListener(new ToggleListener()
		{
			@Override
			public void onToggle(boolean on, View toggleView)
			{
				// The stored flag, CacheCleanerDaemon and the statistics event all receive the
				// same new state.
				Prefs.putBooleanIn("QuickSettings", "setting_clean_after_lock", on);
				InstanceCache.getInstance(CacheCleanerDaemon.class).setScreenOn(on);
				Statistics.trackEvent("LockScreen.Info", "Setting", on ? "On" : "Off");
			}
		});

		shakeCacheToggle.setListener(new ToggleListener()
		{

			@Override
			public void onToggle(boolean on, View toggleView)
			{
				Prefs.putBooleanIn("QuickSettings", "setting_shake_to_clean", on);
				InstanceCache.getInstance(ShakeCleanerDaemon.class).setListening(on);
				Statistics.trackEvent("Shake.Info", "Setting", on ? "On" : "Off");
			}
		});

		keepListButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Both whitelist buttons push the shared MainScene; the numeric code, 11 here and
				// 12 for the cache whitelist, is the only thing that distinguishes the two pushes.
				InstanceCache.getInstance(SceneFactory.class).push(InstanceCache.getInstance(MainScene.class),
						11);
			}
		});

		cacheWhiteButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				InstanceCache.getInstance(SceneFactory.class).push(InstanceCache.getInstance(MainScene.class),
						12);
			}
		});
	}

	@Override
	public void onShowing(boolean enter, PooledIntMap params)
	{
		// Runs on every showing, both on entry and on return, so toggles changed elsewhere are
		// picked up; the enter flag and params are not used.
		refreshToggles();
	}

	// 将旧版 lock_clean 中的配置迁移到 QuickSettings
	public static void migrateLegacyPrefs()
	{
		// Runs only for upgrade type 2. Each old key is copied only when it is present, so a
		// missing key leaves any existing QuickSettings value untouched; for example, a stored
		// lock_clean_enable of true becomes setting_clean_after_lock true.
		if (App.getUpgradeType() == 2)
		{
			final SharedPreferences prefs = Prefs.prefs("lock_clean");
			if (prefs.contains("lock_clean_enable"))
			{
				Prefs.putBooleanIn("QuickSettings", "setting_clean_after_lock",
						prefs.getBoolean("lock_clean_enable", false));
			}
			if (prefs.contains("shake_state_cache"))
			{
				Prefs.putBooleanIn("QuickSettings", "setting_shake_to_clean",
						prefs.getBoolean("shake_state_cache", false));
			}
			// The old store is cleared only after both copies, and commit writes synchronously, so
			// a second call finds nothing to copy.
			prefs.edit().clear().commit();
		}
	}

	/**
	 * The defaults decide what a fresh install shows: the three alert toggles read true when their
	 * key is absent, and every other toggle reads false. ScriptToggleItem.setChecked changes only
	 * the checkbox and never calls the ToggleListener, so a refresh causes no writes, service
	 * calls or statistics events.
	 */
	private void refreshToggles()
	{
		final SharedPreferences sharedPreferences = Prefs.prefs("QuickSettings");

		boolean notificationIsCheck = sharedPreferences.getBoolean("setting_notification_toggle", false);
		boolean junkAlertToggle = sharedPreferences.getBoolean("setting_junk_notify", true);
		boolean ramAlertToggle = sharedPreferences.getBoolean("setting_low_ram_notify", true);
		boolean storageAlertToggle = sharedPreferences.getBoolean("setting_low_space_notify", true);
		boolean isFloatWidgetToggle = sharedPreferences.getBoolean("show_float_widget", false);
		boolean isKeepFloatWidgetToggle = sharedPreferences.getBoolean("setting_keep_float_widget", false);
		boolean lockCleanCheck = sharedPreferences.getBoolean("setting_clean_after_lock", false);

		boolean shakeCacheCheck = sharedPreferences.getBoolean("setting_shake_to_clean", false);
		sharedPreferences.getBoolean("setting_anonymous_statistics", true);

		notificationToggle.setChecked(notificationIsCheck);
		// The this. prefix is needed because the local booleans shadow the fields of the same
		// names.
		this.junkAlertToggle.setChecked(junkAlertToggle);
		this.ramAlertToggle.setChecked(ramAlertToggle);
		this.storageAlertToggle.setChecked(storageAlertToggle);
		floatWidgetToggle.setChecked(isFloatWidgetToggle);
		keepFloatWidgetToggle.setChecked(isKeepFloatWidgetToggle);
		lockCleanToggle.setChecked(lockCleanCheck);
		shakeCacheToggle.setChecked(shakeCacheCheck);
	}
}
