/*
 * Base for named SharedPreferences stores. Each name may be used only once per process, until the
 * app state registry reports state 6, which clears the set of names.
 */
package com.welnetra.data;

import android.content.SharedPreferences;

import com.welnetra.base.AppContext;
import com.welnetra.base.Asserts;
import com.welnetra.base.app.App;
import com.welnetra.base.app.StateListener;
import com.welnetra.base.util.SdkVersion;

import java.util.HashSet;

public class PreferenceStorage extends ObservableBase {
    static final HashSet<String> registeredNames = new HashSet<>();
    private static final StateListener lifecycleListener;
    private final String name;

    static {
        lifecycleListener = new StateListener() {
            @Override
            public void onStateChanged(int state) {
                switch (state) {
                    case 6:
                        PreferenceStorage.registeredNames.clear();
                        break;
                    default:
                        break;
                }
            }
        };
        App.stateRegistry.getObservable().register(lifecycleListener);
    }

    protected PreferenceStorage(String str) {
        this.name = str;
        // Constructing a second store with the same name fails this check, because HashSet.add
        // returns false for a duplicate.
        Asserts.checkStateWithMessage(registeredNames.add(this.name), "Duplicate storage name : " + this.name);
    }

    protected final SharedPreferences getPreferences() {
        // On API 11 and up, mode 4 is Context.MODE_MULTI_PROCESS, so values written by other
        // processes are read again; older versions use MODE_PRIVATE.
        return AppContext.getSharedPreferences(this.name, SdkVersion.isSdkAtLeast(11) ? 4 : 0);
    }
}
