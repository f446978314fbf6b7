/*
 * Client-side controller for depth scans run by a DepthScanDaemon. Each task call sends a task
 * code and a request id through the DaemonManager base. Replies from the daemon come back through
 * onMessage, where found and done replies are unpacked from their Bundle into a PooledIntMap. That
 * map is fired as EVENT_FIND or EVENT_DONE on the bridge, which is created lazily. Callers should
 * take an id from nextRequestId and pass it to every call about the same task.
 */
package com.welnetra.master.fileclean.scan;

import android.os.Bundle;

import com.welnetra.base.Asserts;
import com.welnetra.base.d.model.ObjectEventSource;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.util.StringUtils;
import com.welnetra.master.daemon.DaemonManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

public class ScanController extends DaemonManager<DepthScanDaemon> {
    private static final int TASK_START = 0;
    private static final int TASK_PAUSE = 1;
    private static final int MSG_FOUND = 2;
    private static final int MSG_DONE = 3;
    private static final int TASK_REMOVE = 4;
    private static final int TASK_RESUME = 5;
    private static final int TASK_ADD = 6;

    private static final int EVENT_FIND = 1;
    private static final int EVENT_DONE = 2;

    private static final int ARG_PKG_NAME = 0;
    private static final int ARG_RULE_ID = 5;
    private static final int ARG_TAG_ID = 6;
    private static final int ARG_PKG_ALIAS = 7;
    private static final int ARG_REQUEST_ID = 11;
    private static final int ARG_RULE_PATH_LIST = 12;
    private static final int ARG_TYPE = 13;

    private static final String KEY_PKG = "KEY_PKG";
    private static final String KEY_GROUP_TYPE = "KEY_GROUP_TYPE";
    private static final String KEY_RULE_ID = "KEY_RULE_ID";
    private static final String KEY_TAG_ID = "KEY_TAG_ID";
    private static final String KEY_PKG_ALIAS = "KEY_PKG_ALIAS";
    private static final String KEY_RULE_PATH_LIST = "KEY_RULE_PATH_LIST";

    /**
     * Static, so all instances share one sequence: the first id handed out is 1, then 2, and so
     * on; getAndIncrement wraps to negative values after Integer.MAX_VALUE.
     */
    private static final AtomicInteger requestIds = new AtomicInteger(1);

    private ObjectEventSource bridge;

    protected ScanController() {
        super(DepthScanDaemon.class);
    }

    public static final int nextRequestId() {
        return requestIds.getAndIncrement();
    }

    public void startTask(int requestId) {
        sendMessage(TASK_START, requestId);
    }

    public void pauseTask(int requestId) {
        sendMessage(TASK_PAUSE, requestId);
    }

    public void removeTask(int requestId) {
        sendMessage(TASK_REMOVE, requestId);
    }

    public void resumeTask(int requestId) {
        sendMessage(TASK_RESUME, requestId);
    }

    public void addPackage(int requestId, String pkgName) {
        final Bundle data = new Bundle();
        data.putString(KEY_PKG, pkgName);
        // Unlike the other task calls, this one carries a payload, the package name under KEY_PKG.
        deliver(TASK_ADD, requestId, data);
    }
    @Override
    protected void onMessage(int what, int requestId, Bundle data) {
        // Only MSG_FOUND and MSG_DONE are expected here, since the TASK_ codes only flow outward;
        // any other code fails the argument assertion.
        switch (what) {
            case MSG_FOUND: {
                // These ARG_ keys use the same numbers (0, 5, 6, 7, 12, 13) as the scan2 jobs'
                // find events, plus ARG_REQUEST_ID so that listeners can tell requests apart.
                final PooledIntMap args = PooledIntMap.obtain()
                        .put(ARG_REQUEST_ID, requestId)
                        .put(ARG_TYPE, data.getInt(KEY_GROUP_TYPE))
                        .put(ARG_RULE_ID, data.getLong(KEY_RULE_ID))
                        .put(ARG_TAG_ID, data.getLong(KEY_TAG_ID));
                final String pkgName = data.getString(KEY_PKG);
                // The package name and aliases are optional, and their keys are left out of the
                // map when absent; the path list is asserted to be present.
                if (!StringUtils.isEmpty(pkgName)) {
                    args.put(ARG_PKG_NAME, pkgName);
                }
                final String[] aliases = data.getStringArray(KEY_PKG_ALIAS);
                if (aliases != null) {
                    final ArrayList<String> list = new ArrayList<>();
                    Collections.addAll(list, aliases);
                    args.put(ARG_PKG_ALIAS, list);
                }
                final String[] paths = data.getStringArray(KEY_RULE_PATH_LIST);
                Asserts.checkState(paths != null);
                if (paths != null) {
                    final ArrayList<String> list = new ArrayList<>();
                    Collections.addAll(list, paths);
                    args.put(ARG_RULE_PATH_LIST, list);
                }
                ObjectEventSource.fire(bridge, this, EVENT_FIND, args);
                // Recycled as soon as fire returns, so listeners must read the map during the
                // callback and not keep it.
                args.recycle();
                break;
            }
            case MSG_DONE: {
                final PooledIntMap args = PooledIntMap.obtain()
                        .put(ARG_REQUEST_ID, requestId);
                ObjectEventSource.fire(bridge, this, EVENT_DONE, args);
                args.recycle();
                break;
            }
            default:
                Asserts.checkArgument(false);
                break;
        }
    }

    public ObjectEventSource getBridge() {
        // Created on the first call, so a reply that arrives before any caller has asked for the
        // bridge passes a null bridge to ObjectEventSource.fire.
        if (bridge == null) {
            bridge = new ObjectEventSource();
        }
        return bridge;
    }
}
