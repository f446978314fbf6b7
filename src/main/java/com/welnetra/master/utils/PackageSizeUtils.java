/*
 * Reaches hidden PackageManager APIs by reflection to read one app's sizes and to ask the system
 * to free storage, caching each looked-up Method in a static field for later calls. Results arrive
 * asynchronously through SizeStatsObserver or RemoveDataObserver. Each failure path instead
 * reports null or false to the callback directly.
 */
package com.welnetra.master.utils;

import android.annotation.TargetApi;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.UserHandle;

import com.welnetra.base.AppContext;
import com.welnetra.base.Asserts;
import com.welnetra.base.event.Callback;
import com.welnetra.base.util.SdkVersion;
import com.welnetra.base.util.StorageUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PackageSizeUtils {

    /**
     * Records which getPackageSizeInfo signature was found: true for the variant that takes a user
     * id.
     */
    private static boolean useUserIdApi = true;

    private static Method getPackageSizeInfoMethod;

    private static Method myUserIdMethod;

    @TargetApi(17)
    public static void getPackageSize(String packageName, Callback<PackageStats> callback) {
        // The lookup runs only while no method is cached; the user-id variant is tried first, then
        // the two-argument one.
        if (getPackageSizeInfoMethod == null) {
            try {
                getPackageSizeInfoMethod = PackageManager.class.getMethod("getPackageSizeInfo", String.class,
                        int.class, IPackageStatsObserver.class);
                useUserIdApi = true;
            } catch (NoSuchMethodException e1) {
                try {
                    getPackageSizeInfoMethod = PackageManager.class.getMethod("getPackageSizeInfo", String.class,
                            IPackageStatsObserver.class);
                    useUserIdApi = false;
                } catch (NoSuchMethodException e2) {
                    Asserts.rethrow(e2);
                    callback.accept(null);
                    e2.printStackTrace();
                    return;
                }
            }
        }

        // The user id comes from the hidden UserHandle.myUserId; without it the call can't be
        // built, so the callback gets null.
        if (useUserIdApi && myUserIdMethod == null) {
            try {
                myUserIdMethod = UserHandle.class.getDeclaredMethod("myUserId");
            } catch (NoSuchMethodException e1) {
                callback.accept(null);
                return;
            }
        }

        try {
            // Arguments are built to match the signature found: the package name, then the user id
            // only for the three-argument variant, then the observer.
            List<Object> args = new ArrayList<>();
            args.add(packageName);
            if (useUserIdApi) {
                args.add(myUserIdMethod.invoke(null));
            }
            args.add(new SizeStatsObserver(callback));

            Object[] argsArr = new Object[args.size()];
            // The system later calls the observer, which passes its stats to callback.
            getPackageSizeInfoMethod.invoke(AppContext.getPackageManager(), args.toArray(argsArr));
        } catch (Exception e) {
            Asserts.rethrow(e);
            callback.accept(null);
        }
    }

    private static Method freeStorageMethod;

    public static void freeStorage(Callback<Boolean> callback) {
        // callback may be null here and every report checks it first; from API 23 no request is
        // made and the callback gets false at once.
        if (SdkVersion.isSdkAtLeast(23)) {
            if (callback != null) {
                callback.accept(false);
            }
            return;
        }

        if (freeStorageMethod == null) {
            try {
                freeStorageMethod = PackageManager.class.getMethod("freeStorageAndNotify", long.class,
                        IPackageDataObserver.class);
            } catch (NoSuchMethodException e) {
                Asserts.rethrow(e);
                if (callback != null) {
                    callback.accept(false);
                }
                return;
            }
        }

        try {
            // Passes the data partition's total byte count as the requested amount.
            long size = StorageUtil.getDataTotalBytes();
            freeStorageMethod.invoke(AppContext.getPackageManager(), size, new RemoveDataObserver(callback));
        } catch (Exception e) {
            Asserts.rethrow(e);
            if (callback != null) {
                callback.accept(false);
            }
        }
    }

}
