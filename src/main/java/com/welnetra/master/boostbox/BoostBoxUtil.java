/*
 * Static helpers for boost boxes, which are groups of apps stored per category in BoostDatabase. A
 * box may also appear as a home-screen shortcut that opens BoostBoxActivity with the category as
 * an extra. A shortcut is found by category and name, so createShortcut with a null icon serves to
 * test, rename, remove or redraw an existing one. Changes to a box's apps go to the database first
 * and are then redrawn onto the shortcut icon, which places up to four app icons over a themed
 * base. Launching an app frees memory first, then reports the share freed and shows a toast.
 */
package com.welnetra.master.boostbox;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import com.welnetra.base.AppContext;
import com.welnetra.base.Asserts;
import com.welnetra.base.Logger;
import com.welnetra.base.MainThread;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.event.Callback;
import com.welnetra.base.util.Prefs;
import com.welnetra.master.base.report.PackageUtil;
import com.welnetra.master.base.report.ProcessInfo;
import com.welnetra.master.boostbox.apps.AppInfo;
import com.welnetra.master.boostbox.apps.BoostDatabase;
import com.welnetra.master.boostbox.apps.ShortcutFactory;
import com.welnetra.master.boostbox.process.BoostCandidateSelector;
import com.welnetra.master.boostbox.process.ProcessKiller;
import com.welnetra.master.shortcut.Shortcut;
import com.welnetra.master.shortcut.ShortcutBuilder;
import com.welnetra.master.stat.Statistics;
import com.welnetra.master.ui.theme.ThemeSingleton;
import com.welnetra.master.ui.toast.BoostToast;
import com.welnetra.master.utils.component.BitmapPacker;
import com.welnetra.ui.resource.ResourceDelegate;
import com.welnetra.ui.vector.VectorDrawable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import mobi.dlclean.boost.R;

public class BoostBoxUtil {

  /**
   * Describes a shortcut to BoostBoxActivity that carries the category under
   * CUSTOM_EXTRA_CATEGORY, the same key createBoxIntent uses.
   */
  public static Shortcut createShortcut(int category, String name, Bitmap icon) {
    return new ShortcutBuilder()
        .setName(name)
        .setIcon(icon)
        .setActivity(BoostBoxActivity.class)
        .putExtra("CUSTOM_EXTRA_CATEGORY", category)
        .build();
  }

  /**
   * The icon is null because only existence is checked.
   */
  public static boolean hasShortcut(int category, String name) {
    return createShortcut(category, name, null).exists();
  }

  public static void createShortcutWithIcons(int category, final String name, List<String> iconfiles) {
    // A null list means use the first four apps of the category from the database.
    if (iconfiles == null) {
      List<AppInfo> apps = BoostDatabase.getInstance().getAppsInCategoryLimited(category, 4);
      iconfiles = AppInfo.toPackageNames(apps);
    }

    Bitmap icon = createIconBitmap(iconfiles);
    com.welnetra.base.Asserts.checkState(icon != null);

    Shortcut shortcut = createShortcut(category, name, icon);
    // An existing shortcut with this category and name is left untouched, and its icon is not
    // refreshed.
    if (!shortcut.exists())
      shortcut.create();
  }

  public static void refreshShortcutIcon(int category) {
    String name = BoostDatabase.getInstance().getShortcutName(category);
    Asserts.checkStateWithMessage(!TextUtils.isEmpty(name), "category is " + category);
    // Returns without touching any shortcut when the category has no stored name.
    if (TextUtils.isEmpty(name))
      return;

    Shortcut shortcut = BoostBoxUtil.createShortcut(category, name, null);
    // Only an existing shortcut is redrawn; nothing is created here.
    if (shortcut.exists()) {
      List<AppInfo> apps = BoostDatabase.getInstance().getAppsInCategoryLimited(category, 4);
      shortcut.updateIcon(BoostBoxUtil.createIconBitmap(AppInfo.toPackageNames(apps)));
    }
  }

  /**
   * Returns the base name if it is free, or else the base name followed by the lowest free number
   * from 2 up, with no space. For example, if the base name and base+"2" are both taken, the
   * result is base+"3".
   */
  public static String generateBoxName() {
    Resources resources = AppContext.getResources();

    String baseName = resources.getString(R.string.boost_box);
    String name = baseName;
    if (!BoostDatabase.getInstance().hasShortcutNamed(baseName))
      return name;

    for (int i = 2; i < Integer.MAX_VALUE; ++i) {
      name = baseName + i;
      if (!BoostDatabase.getInstance().hasShortcutNamed(name))
        break;
    }

    return name;
  }

  /**
   * The database is renamed first, and the shortcut is then looked up by its old name. An empty
   * old name, or one equal to the new name, returns before anything changes.
   */
  public static void renameBox(final int category, final String name) {
    Asserts.checkState(!TextUtils.isEmpty(name));

    String oldName = BoostDatabase.getInstance().getShortcutName(category);
    Asserts.checkState(!TextUtils.isEmpty(oldName));
    if (TextUtils.isEmpty(oldName) || oldName.equals(name))
      return;

    BoostDatabase.getInstance().renameShortcut(category, name);

    // Shortcut rename on shortcut exist
    Shortcut shortcut = createShortcut(category, oldName, null);
    // If the launcher cannot rename the shortcut, it is removed and rebuilt one second later on
    // the main thread, with the new name and with icons read from the database.
    if (shortcut.exists() && !shortcut.rename(name)) {
      shortcut.remove();
      MainThread.postDelayed(new Runnable() {
        @Override
        public void run() {
          createShortcutWithIcons(category, name, null);
        }
      }, 1000);
    }
  }

  /**
   * An empty name is resolved from the database before the shortcut is looked up.
   */
  public static void deleteBox(int category, String name) {
    if (TextUtils.isEmpty(name)) {
      name = BoostDatabase.getInstance().getShortcutName(category);
      Asserts.checkState(!TextUtils.isEmpty(name));
    }

    Shortcut shortcut = createShortcut(category, name, null);
    if (shortcut.exists())
      shortcut.remove();

    // Remove the box record whether or not a shortcut existed
    BoostDatabase.getInstance().removeCategory(category);
  }

  /**
   * Apps failing isInstalled are dropped from both the database and the returned list. The
   * iterator's remove avoids a ConcurrentModificationException. Apps listed in the category's
   * shortcut apps get resolved = true.
   */
  public static List<AppInfo> getBoxEntries(int category) {
    List<AppInfo> apps = BoostDatabase.getInstance().getAppsInCategory(category);

    // The shortcut-app list is read once, before the loop, and is used only for membership checks.
    List<String> shortcuts = BoostDatabase.getInstance().getShortcutApps(category);
    Iterator<AppInfo> it = apps.iterator();
    while (it.hasNext()) {
      AppInfo app = it.next();
      if (!PackageUtil.isInstalled(app.packageName)) {
        BoostDatabase.getInstance().removeApp(category, app.packageName);
        it.remove();
        continue;
      }

      if (shortcuts.contains(app.packageName))
        app.resolved = true;
    }

    return apps;
  }

  /**
   * A list passed by the caller is changed in place: pkg is removed from it when pkg was drawn on
   * the shortcut.
   */
  public static void removeAppFromBox(int category, String pkg, List<String> apps) {
    if (apps == null)
      apps = AppInfo.toPackageNames(BoostDatabase.getInstance().getAppsInCategory(category));

    // Only the first four apps are drawn on the shortcut icon
    int index = apps.indexOf(pkg);
    // For example, if pkg sits at index 4 (the fifth app), it is not drawn, so the icon is not
    // redrawn.
    boolean isOnShortcut = (index >= 0 && index < 4);

    BoostDatabase.getInstance().removeApp(category, pkg);

    removeAppFromStore(category, pkg);

    if (isOnShortcut) {
      // Dropping pkg lets the fifth app, if there is one, move into the four drawn slots.
      apps.remove(pkg);

      String name = BoostDatabase.getInstance().getShortcutName(category);
      BoostBoxUtil.createShortcut(category, name, null).updateIcon(createIconBitmap(apps));
    }
  }

  /**
   * Writes the stored shortcut-app list back only when pkg was actually in it.
   */
  public static void removeAppFromStore(int category, String pkg) {
    List<String> shortcuts = BoostDatabase.getInstance().getShortcutApps(category);
    if (shortcuts.remove(pkg))
      BoostDatabase.getInstance().setShortcutApps(category, shortcuts);
  }

  /**
   * Buckets a percentage into 5-point labels using strict comparisons. For example, 30 gives "25+"
   * and 30.1 gives "30+". Any nonzero value at or below 5, including a negative one, gives "0+";
   * exactly 0 gives "0".
   */
  private static String formatEffectLabel(float percent) {
    if (percent > 35)
      return "35+";
    if (percent > 30)
      return "30+";
    if (percent > 25)
      return "25+";
    if (percent > 20)
      return "20+";
    if (percent > 15)
      return "15+";
    if (percent > 10)
      return "10+";
    if (percent > 5)
      return "5+";
    if (percent != 0)
      return "0+";

    return "0";
  }

  /**
   * Frees memory while sparing pkg, then, in the callback, reports the effect and launches pkg.
   * The callback receives false when there is no launch intent or startActivity throws, and true
   * otherwise.
   */
  public static void launchBoxApp(final String pkg, final Callback<Boolean> callback) {
    Asserts.checkState(!TextUtils.isEmpty(pkg));

    freeMemoryPercent(pkg, new Callback<Float>() {
      @Override
      public void accept(Float result) {
        // Report effect
        Statistics.trackEvent("BoostBox.info",
            "BoostBox.Effect",
            formatEffectLabel(result));

        PackageManager pm = AppContext.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(pkg);
        Asserts.checkState(intent != null);
        if (intent == null) {
          if (callback != null)
            callback.accept(false);
          return;
        }

        // NEW_TASK is required because the activity is started from the application context, not
        // from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        boolean success = true;
        try {
          AppContext.getAppContext().startActivity(intent);
        } catch (Exception e) {
          success = false;
        }

        if (success) {
          boolean random = true;
          CharSequence msg = "";
          // Under 1% freed, a stored countdown decides whether to show the "no need" tip. The
          // first low result seeds it with 5 to 9, and each later low result counts down by one.
          // When it reaches 0, the plain tip is shown and the countdown is seeded again. For
          // example, a seed of 7 means the eighth low result after seeding shows that tip.
          if (result < 1) {
            Random r = new Random();
            int count = Prefs.getIntIn("default",
                "boost_box_best_counting", -1);
            if (count == -1) {
              Prefs.putIntIn("default",
                  "boost_box_best_counting", 5 + r.nextInt(5));
            } else if (count == 0) {
              random = false;
              msg = AppContext.getResources().getString(R.string.boostbox_launched_tip_no_need);
              Prefs.putIntIn("default",
                  "boost_box_best_counting", 5 + r.nextInt(5));
            } else {
              Prefs.putIntIn("default",
                  "boost_box_best_counting", count - 1);
            }
          }

          if (random) {
            // A result under 1% is raised by a random amount from 5 up to 15. For example, 0.4
            // with a random value of 0.2 gives 15 × 0.2 = 3, which is raised to the minimum of 5,
            // so the total is 5.4 and the tip shows 6.
            if (result < 1)
              result += Math.max(5, 15 * (float) Math.random());
            String tip = AppContext.getResources().getString(
                R.string.boostbox_launched_tip, String.valueOf((int) Math.ceil(result)));
            msg = Html.fromHtml(tip);
          }
          BoostToast.makeText(msg, Toast.LENGTH_SHORT).show();
        }

        if (callback != null)
          callback.accept(success);
      }
    });
  }

  /**
   * Asks the killer to free 105 MiB (110,100,480 bytes) from processes other than ignorePackage.
   * The bytes freed are turned into a share of total memory; for example, 200 MiB freed out of
   * 2048 MiB gives about 9.77.
   */
  public static void freeMemoryPercent(String ignorePackage, final Callback<Float> callback) {
    BoostCandidateSelector boostSelector = new BoostCandidateSelector();
    ProcessKiller killer = new ProcessKiller(boostSelector);

    long boostBoxNeedMemory = 105 * 1024 * 1024;

    killer.freeMemory(ignorePackage, boostBoxNeedMemory, new Callback<Long>() {
      @Override
      public void accept(Long result) {
        long totalMemory = ProcessInfo.getTotalMemory();
        float percent = (100.0f * result) / totalMemory;
        callback.accept(percent);
      }
    });
  }

  /**
   * With clear set, the base layer is fully transparent; without it, the base layer is
   * semi-transparent black.
   */
  public static Bitmap createBoxIcon(int category, final boolean clear) {
    List<AppInfo> apps = BoostDatabase.getInstance().getAppsInCategoryLimited(category, 4);
    return composeIconBitmap(AppInfo.toPackageNames(apps), clear);
  }

  public static Bitmap createIconBitmap(List<String> packages) {
    return composeIconBitmap(packages, false);
  }

  /**
   * The themed base is always drawn, and a null or empty list returns it bare. At most the first
   * four packages are tried. Icons that fail to load are logged and skipped, so for example one
   * uninstalled app among the first four leaves three tiles.
   */
  public static Bitmap composeIconBitmap(List<String> packages, boolean clear) {
    Bitmap icon = renderBoxIcon(clear);
    if (packages == null || packages.isEmpty())
      return icon;

    BitmapPacker packer = new BitmapPacker(icon);
    int count = (packages.size() > 4 ? 4 : packages.size());
    for (int i = 0; i < count; ++i) {
      Bitmap bm = loadAppIcon(packages.get(i));
      if (bm != null) {
        icon = bm;
        packer.addBitmap(icon);
      } else {
        Logger.debug("BoostBoxUtil", "load package icon failed : " + packages.get(i));
      }
    }
    return packer.getBitmap();
  }

  /**
   * Any exception, such as an unknown package or an icon that is not a BitmapDrawable, ends in
   * null.
   */
  private static Bitmap loadAppIcon(String pkg) {
    PackageManager pm = AppContext.getPackageManager();
    try {
      ApplicationInfo info = pm.getApplicationInfo(pkg, PackageManager.GET_UNINSTALLED_PACKAGES);
      Drawable icon = pm.getApplicationIcon(info);
      if (icon == null)
        return null;
      Asserts.checkState(icon instanceof BitmapDrawable);
      return ((BitmapDrawable) icon).getBitmap();
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Draws the themed vector base onto a square, launcher-sized ARGB_8888 bitmap, whose alpha
   * channel keeps the transparent areas.
   */
  private static Bitmap renderBoxIcon(boolean clear) {
    int iconSize = getIconSize();

    Bitmap bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);

    ResourceDelegate theme = (ResourceDelegate) InstanceCache.getInstance(ThemeSingleton.class);
    VectorDrawable base = (VectorDrawable) theme.getDrawable(1573351047);
    if (!clear) {
      base.setLayerColor(0, 0x7f000000);
    } else {
      base.setLayerColor(0, 0);
    }
    base.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
    base.draw(canvas);
    return bitmap;
  }

  /**
   * Starts from the framework's app icon size, but on API 11 and up the launcher's large icon size
   * replaces it; the lint suppression covers that version-guarded call.
   */
  @SuppressLint("NewApi")
  private static int getIconSize() {
    Resources resources = AppContext.getResources();
    int iconSize = resources.getDimensionPixelSize(android.R.dimen.app_icon_size);
    if (Build.VERSION.SDK_INT >= 11) {
      Context ctx = AppContext.getAppContext();
      ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
      iconSize = am.getLauncherLargeIconSize();
    }
    return iconSize;
  }

  public static void setNewFeatureShown(boolean shown) {
    Prefs.putBooleanIn("default", "boost_box_new_feature_ver", shown);
  }

  public static boolean hasCreatedBox() {
    return Prefs.getBooleanIn("default", "boost_box_created_box", false);
  }

  public static void markBoxCreated() {
    Prefs.putBooleanIn("default", "boost_box_created_box", true);
  }

  public static void setRecentBox(int category) {
    Prefs.putIntIn("default", "boost_box_recent_box", category);
  }

  /**
   * Allows the prompt while the stored count is under 3, so it appears at most three times if each
   * showing is followed by incrementShortcutPrompt.
   */
  public static boolean shouldPromptShortcut() {
    int count = Prefs.getIntIn("default", "boost_box_shortcut_created_prompt_count", 0);
    return (count < 3);
  }

  public static void incrementShortcutPrompt() {
    Prefs.incrementIn("default", "boost_box_shortcut_created_prompt_count");
  }

  /**
   * Counts the boxes in the database whose shortcut the launcher reports as existing.
   */
  private static int countDesktopBoxes() {
    int count = 0;
    ShortcutFactory factory = new ShortcutFactory();
    List<com.welnetra.master.boostbox.apps.Shortcut> shortcuts =
        BoostDatabase.getInstance().getShortcuts(factory);
    for (com.welnetra.master.boostbox.apps.Shortcut shortcut : shortcuts) {
      if (BoostBoxUtil.hasShortcut(shortcut.category, shortcut.name)) {
        ++count;
      }
    }
    return count;
  }

  /**
   * The counter is read before it is incremented, so calls 1 through 14 read 0 through 13 and the
   * earliest report happens on the fifth call. A report needs at least one box, and afterwards the
   * reported flag stops further reports. Box counts of 9 or more are sent as "9+". The desktop
   * count is left out when the shortcut_read_failed_log flag is set.
   */
  public static void reportStatistics() {
    boolean reported = Prefs.getBooleanIn(
        "default", "boost_box_statistic_count", false);
    int count = Prefs.getIntIn("default", "boost_box_statistic_check_counting", 0);
    SharedPreferences prefs = Prefs.prefs("default");
    SharedPreferences.Editor editor = prefs.edit();
    if (!reported && count > 13) {
      int amboxnum = BoostDatabase.getInstance().countShortcuts();
      if (amboxnum > 0) {
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("BoostBox.AMBoxNum",
            amboxnum < 9 ? String.valueOf(amboxnum) : "9+");

        boolean failed = Prefs.getBooleanIn("default",
            "shortcut_read_failed_log", false) ;
        if (!failed) {
          int dtboxnum = countDesktopBoxes();
          values.put("BoostBox.DTBoxNum",
              dtboxnum < 9 ? String.valueOf(dtboxnum) : "9+");
        }
        Statistics.trackEvent("BoostBox.info", values);

        editor.putBoolean("boost_box_statistic_count", true).commit();
      }
    }

    // The check counter goes up on every call, even after the report has been sent.
    editor.putInt("boost_box_statistic_check_counting", ++count) .commit();
  }

  /**
   * Uses the same extra key as the shortcut. SINGLE_TOP reuses an instance already on top instead
   * of stacking a new one, and NEW_TASK is needed when starting from the application context.
   */
  public static Intent createBoxIntent(int category) {
    Intent intent = new Intent(AppContext.getAppContext(), BoostBoxActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    intent.putExtra("CUSTOM_EXTRA_CATEGORY", category);
    return intent;
  }
}
