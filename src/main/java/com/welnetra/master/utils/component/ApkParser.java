/*
 * Reads package name, label, icon, size and install status from an APK file without installing it.
 * It does this through reflection on the framework classes PackageParser and AssetManager. The
 * reflected parser instance and methods sit in static fields, are set up lazily on the first
 * parse, and are reused afterwards; their argument lists differ before and after Lollipop. The
 * parsed ApplicationInfo supplies resource ids, which are resolved through a Resources object
 * built over the APK's own assets. PackageManager then compares the archive's version code with
 * the installed one. Exceptions are swallowed throughout, so a caller may get an ApkInfo with only
 * path and size set.
 */
package com.welnetra.master.utils.component;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.welnetra.base.AppContext;
import com.welnetra.base.Logger;
import com.welnetra.base.util.SdkVersion;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ApkParser {

	/**
	 * One parser instance is created on first use and shared by every parseApk call.
	 */
	private static Object parser;
	private static Method parsePackageMethod;
	private static Method addAssetPathMethod;
	private static Method getParseErrorMethod;

	private static final String TAG = ApkParser.class.getName();

	/**
	 * such as: name.endsWith(".apk");
	 * @param file
	 * @return boolean	
	 */
	public static boolean isApkFile(File file) {
		// Directories, missing files and null give false; the suffix test is case-sensitive, so
		// "APP.APK" does not match.
		if (file != null && file.isFile()) {
			String name = file.getName();
			return name.endsWith(".apk");
		} else {
			return false;
		}
	}

	/**
	 * such as: filePathName.endsWith(".apk");
	 * @param path
	 * @return boolean	
	 */
	public static boolean isApkFile(String path) {
		return isApkFile(new File(path));
	}

	/**
	 * parse packageArchiveInfo
	 * @param path
	 * @return ApkInfo
	 */
	public static ApkInfo parseApk(String path) {
		return parseApk(new File(path));
	}

	/**
	 * parse pkg info
	 * @param file(apk)
	 * @return ApkInfo
	 */
	public static ApkInfo parseApk(File file) {
		// Only a null or missing file yields null; after this point an ApkInfo is returned even
		// when parsing throws, with path and size filled first.
		if (file == null || !file.exists()) {
			return null;
		}
		final String apkPath = file.getAbsolutePath();
		final ApkInfo apkInfo = new ApkInfo();
		apkInfo.path = apkPath;
		apkInfo.size = file.length();
		try {
			initParserMethods();
			ApplicationInfo appInfo = null;
			DisplayMetrics metrics = new DisplayMetrics();
			metrics.setToDefaults();
			// These arguments must match the parameter types looked up in initParserMethods:
			// (File, flags) on Lollipop and later, (File, path, metrics, flags) before it, with
			// flags 0 in both.
			final Object[] params = SdkVersion.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)?
					new Object[]{new File(apkPath), 0}: new Object[]{new File(apkPath),
					apkPath, metrics, 0};

			Object pkgParserPkg = null;

			// try to parse...
			try {
				// If parsePackageMethod could not be found, invoke throws here, the result stays
				// null, and the error branch below logs it.
				pkgParserPkg = parsePackageMethod.invoke(parser, params);
			} catch (Exception e) {
			}

			// parse error
			if (pkgParserPkg == null) {
				if (getParseErrorMethod != null) {
					int error = (Integer) getParseErrorMethod.invoke(parser);
					Logger.warn(TAG, "PackageParser.parsePackage " + apkPath + " Error : " + error);
				} else {
					Logger.warn(TAG, "PackageParser.parsePackage " + apkPath + " Error");
				}
			} else {
				// PackageParser class, apkInfo's field -> only 'applicationInfo' cares about.
				Class<?> clazz = pkgParserPkg.getClass();
				// Of the returned package object, only its applicationInfo field is read.
				Field f_applicationInfo = clazz.getDeclaredField("applicationInfo");
				appInfo = (ApplicationInfo) f_applicationInfo.get(pkgParserPkg);
			}
			if (appInfo != null) {
				apkInfo.packageName = appInfo.packageName;
				Resources res = createResources(apkPath);
				// Resource id 0 means no icon. An OutOfMemoryError while decoding leaves icon
				// null. If createResources returned null, the call throws and the outer catch
				// leaves label null and status 0.
				if (appInfo.icon != 0) {
					try {
						apkInfo.icon = res.getDrawable(appInfo.icon);
					} catch (OutOfMemoryError ex) {
					}
				}
				if (appInfo.labelRes != 0) {
					apkInfo.label = res.getText(appInfo.labelRes).toString();
				} else {
					String appName = file.getName();
					// Fallback label is the file name without its last extension, for example
					// "tool.v2.apk" gives "tool.v2". A name with no dot makes substring throw; the
					// outer catch absorbs it, leaving status 0.
					apkInfo.label = appName.substring(0, appName.lastIndexOf("."));
				}
				PackageManager pm = AppContext.getPackageManager();
				PackageInfo packageArchiveInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
				PackageInfo packageInfo = null;
				try {
					// NameNotFoundException means the package is not installed, so packageInfo
					// stays null.
					packageInfo = pm.getPackageInfo(appInfo.packageName, 0);
				} catch (PackageManager.NameNotFoundException e) {
					// not installed on the device
				}
				// try device + apk package information
				if (packageInfo != null && packageArchiveInfo != null) {
					// Status codes: 3 when the archive's versionCode is higher than the installed
					// one (installed 10, archive 12 gives 3), 1 when equal, 4 when lower. It is 2
					// when the package is not installed or the archive info could not be read.
					if (packageArchiveInfo.versionCode > packageInfo.versionCode) {
						/// app upgrade
						apkInfo.status = 3;
					} else if (packageArchiveInfo.versionCode == packageInfo.versionCode) {
						/// app reinstall
						apkInfo.status = 1;
					} else {
						apkInfo.status = 4;
					}
				} else {
					// app install
					apkInfo.status = 2;
				}
			}
		} catch (Exception e) {
		}
		return apkInfo;
	}

	private static void initParserMethods() {
		// Each reflective piece is checked separately, so one that failed to load is tried again
		// on the next parse.
		if (parser == null) {
			try {
				Class<?> clazz = Class
						.forName("android.content.pm.PackageParser");
				Constructor<?> packageParserConstructor;
				Object[] packageParserArgs;
				if (SdkVersion.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
					packageParserConstructor = clazz.getConstructor();
					packageParserArgs = null;
				} else {
					packageParserConstructor = clazz.getConstructor(String.class);
					packageParserArgs = new Object[]{""};
				}
				// A null argument array works for the no-argument Lollipop constructor; the older
				// constructor takes a single String.
				parser = packageParserConstructor.newInstance(packageParserArgs);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (parsePackageMethod == null) {
			try {
				Class<?> clazz = Class
						.forName("android.content.pm.PackageParser");
				// The parameter types must stay in step with the params array built in parseApk
				// for the same SDK level.
				final Class<?>[] paramTypes = SdkVersion.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)?
						new Class<?>[] { File.class, int.class }: new Class<?>[] {
								File.class, String.class, DisplayMetrics.class,
								int.class, };

				parsePackageMethod = clazz.getDeclaredMethod("parsePackage",
						paramTypes);
			} catch (Exception e) {
			}
		}
		if (getParseErrorMethod == null) {
			try {
				Class<?> clazz = Class
						.forName("android.content.pm.PackageParser");
				getParseErrorMethod = clazz.getDeclaredMethod("getParseError");
			} catch (Exception e) {
			}
		}
	}

	private static void initAssetPathMethod() {
		if (addAssetPathMethod == null) {
			try {
				Class<?> clazz = Class
						.forName("android.content.res.AssetManager");
				addAssetPathMethod = clazz.getDeclaredMethod("addAssetPath",
						String.class);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * if error, return null, otherwise return the resource
	 * @param apkPath
	 * @return Resources
	 */
	@SuppressWarnings("unchecked")
	private static Resources createResources(String apkPath) {
		// createAssetManager may return null; invoking addAssetPath on a null target then throws,
		// and null is returned.
		Object assetMag = createAssetManager();
		Object[] args = new Object[1];
		args[0] = apkPath;
		Resources resources = null;
		try {
			// Adding the APK path lets the resource ids taken from its ApplicationInfo resolve
			// against that APK's resources.
			addAssetPathMethod.invoke(assetMag, args);
			Resources res = AppContext.getAppContext().getResources();
			// The app's own display metrics and configuration are passed so drawables and text
			// resolve for the current screen density and locale.
			resources = Resources.class
					.getConstructor(assetMag.getClass(), DisplayMetrics.class, Configuration.class)
					.newInstance(assetMag, res.getDisplayMetrics(), res.getConfiguration());
		} catch (Exception e) {
		}
		return resources;
	}

	/**
	 * return: if error, return null
	 */
	private static Object createAssetManager() {
		Object assetMag = null;
		initAssetPathMethod();
		// assetMag is null at this point on every call, so each call builds a new AssetManager.
		if (assetMag == null) {
			try {
				Class<?> clazz = Class
						.forName("android.content.res.AssetManager");
				assetMag = clazz.newInstance();
			} catch (Exception e) {
			}
		}
		return assetMag;
	}

}
