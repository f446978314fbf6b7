/*
 * Finds the files an uninstalled package left behind and, when there are any, hands them to a size
 * task. onPackageRemoved records a pending request with a new request id and starts the daemon.
 * The callback then registers this object's listener on the scan bridge and asks for the package
 * to be scanned. The listener keeps only events whose id under key 11 matches the pending one:
 * event 1 gathers the file paths for a package match, and event 2 passes a copy of them to
 * ResidualSizeTask, clears the list and the bridge, and drops the pending request.
 */
package com.welnetra.master.fileclean.model.residual;

import com.welnetra.base.Asserts;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.d.model.ObjectListener;
import com.welnetra.master.daemon.DaemonService;
import com.welnetra.master.fileclean.scan.ScanController;

import java.util.ArrayList;
import java.util.Collection;

public class ResidualCleaner {

    private static final String TAG = ResidualCleaner.class.getSimpleName();
    private boolean finished = false;
    /**
     * Paths gathered across event-1 reports for the current request; emptied on event 2.
     */
    final ArrayList<String> paths = new ArrayList<>();
    /**
     * The request in flight; a later onPackageRemoved replaces it, and event 2 sets it to null.
     */
    ResidualDeleteCallback pending;
    final ObjectListener listener = new ObjectListener() {
        @Override
        public void onEvent(Object source, int event, PooledIntMap data) {
            // Events without key 11 read as -1.
            int type = data.getOrDefault(11, Integer.valueOf(-1));
            if (type == pending.type) {
                switch (event) {
                    case 1: {
                        Collection<String> packages = (Collection<String>) data.get(7);
                        if (packages == null) {
                            packages = new ArrayList<>();
                        }
                        // The reported package under key 0 is added to the list under key 7, so a
                        // match is found whether the removed package is the main one or one of
                        // those listed. For example, key 0 "a.b" with pending path "a.b" matches
                        // even when key 7 is absent.
                        packages.add((String) data.getOrDefault(0, ""));
                        if (packages.contains(pending.path)) {
                            Collection<String> files = data.getOrDefault(12, null);
                            if (files == null) {
                                // A match that has no file list under key 12 fails the state
                                // check.
                                Asserts.checkState(false);
                            } else {
                                paths.addAll(files);
                            }
                        }
                        break;
                    }
                    case 2: {
                        // Nothing is launched when no paths were gathered.
                        if (!paths.isEmpty()) {
                            // The task receives a copy of the list.
                            new ResidualSizeTask(new ArrayList<>(paths), pending.path).execute();
                        }
                        paths.clear();

                        ScanController controller = InstanceCache.getInstance(ScanController.class);
                        controller.getBridge().clear();

                        pending = null;
                        break;
                    }
                    default: {
                        Asserts.checkArgument(false);
                        break;
                    }
                }
            }
        }
    };

    private ResidualCleaner() {
    }

    /**
     * Asks the daemon, once it is bound, to scan the leftovers of the removed package. The request
     * id goes in the callback's type, which the scan's events carry under key 11.
     */
    public void onPackageRemoved(String packageName) {
        ResidualDeleteCallback callback = new ResidualDeleteCallback();
        callback.type = ScanController.nextRequestId();
        callback.path = packageName;
        callback.owner = this;
        // Set before the daemon starts, so the listener can match events as soon as the callback
        // registers it.
        pending = callback;
        DaemonService.startWithCallback(callback);
    }

    public void finish() {
        finished = true;
    }
}
