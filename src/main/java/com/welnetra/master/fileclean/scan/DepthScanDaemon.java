/*
 * Daemon module that queues file scan jobs, runs them one at a time and sends their results to
 * clients. onMessage routes start and stop requests; handleStartJob either adopts the daemon's own
 * running job, stops or drops the job at the head of the list, or appends a new job, and starts a
 * job only when it is first in the list. Job events come through scanListener into handleJobEvent,
 * which turns results into Bundles, caches those of the daemon's own job (id 0) in pendingBundles,
 * and on completion removes the job and starts the next one or schedules delayedCheck.
 * delayedCheck starts a background advanced scan while RebuildState needs a rebuild and no job is
 * queued.
 */
package com.welnetra.master.fileclean.scan;

import android.os.Bundle;

import com.welnetra.base.Asserts;
import com.welnetra.base.Logger;
import com.welnetra.base.MainThread;
import com.welnetra.base.app.App;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.d.model.ObjectListener;
import com.welnetra.base.util.StringUtils;
import com.welnetra.master.daemon.DaemonModule;
import com.welnetra.master.fileclean.model.RebuildState;
import com.welnetra.master.fileclean.scan2.FileScanJob;
import com.welnetra.master.fileclean.scan2.FileScanTask;
import com.welnetra.master.fileclean.scan2.MultiScanJob;
import com.welnetra.master.fileclean.scan2.ScanTaskBase;
import com.welnetra.master.stat.Statistics;

import java.util.ArrayList;
import java.util.Collection;

public class DepthScanDaemon extends DaemonModule {
    static final String TAG = DepthScanDaemon.class.getSimpleName();

    /**
     * Every dispatcher event of a started job arrives here; a sender that is not a ScanTaskBase is
     * dropped after the assertion.
     */
    private final ObjectListener scanListener = new ObjectListener() {
        @Override
        public void onEvent(Object operator, int event, PooledIntMap pim) {
            ScanTaskBase task = null;
            if (operator instanceof ScanTaskBase) {
                task = (ScanTaskBase) operator;
            }
            Asserts.checkState(null != task);
            if (null != task) {
                handleJobEvent(task, event, pim);
            }
        }
    };
    /**
     * Results of the daemon's own job (id 0), kept until a client's advanced scan request adopts
     * that job or the job completes, which clears them.
     */
    private final ArrayList<Bundle> pendingBundles = new ArrayList<>();
    /**
     * Only the first job in this list is started; each job's status field holds the client's job
     * id, with 0 for the daemon's own scan.
     */
    final ArrayList<ScanTaskBase> jobs = new ArrayList<>();

    /**
     * Acts only while a rebuild is needed and the list is empty, so it never interrupts a queued
     * job; it starts an advanced scan with id 0.
     */
    private final Runnable delayedCheck = new Runnable() {
        @Override
        public void run() {
            if (InstanceCache.getInstance(RebuildState.class).needsRebuild()) {
                if (jobs.isEmpty()) {
                    Logger.info(TAG, "Start depth daemon scan.");
                    onMessage(0, 0, null);
                }
            }
        }
    };

    public DepthScanDaemon() {
        // Unless the upgrade type is 1, RebuildState is marked and delayedCheck is posted to run
        // the first scan.
        if (App.getUpgradeType() != 1) {
            Logger.info(TAG, "New install or update, reset REBUILD_STATE.");
            InstanceCache.getInstance(RebuildState.class).markNeedsRebuild();
            MainThread.post(delayedCheck);
        }
    }

    private void handleStartJob(int msg, int jobId, Bundle data) {
        ScanTaskBase foreground = null;
        // A daemon request (id 0) is ignored while any job is queued.
        if (jobId == 0 && !jobs.isEmpty()) {
            return;
        }
        if (!jobs.isEmpty()) {
            Logger.debug(TAG, "Job list is not empty!");
            ScanTaskBase job = jobs.get(0);
            if (job instanceof MultiScanJob && job.status == 0 && msg == 0) {
                // Keep the running daemon job and hand it to the client.
                Asserts.checkState(job.status == 0 && jobId != 0);
                Logger.warn(TAG, "Has a daemon job[%d], make it foreground.", job.status);
                foreground = job;
            } else if (job.isRunning()) {
                if (job instanceof MultiScanJob && job.status == 0) {
                    Logger.info(TAG, "Has Canceled a daemon job.");
                    Statistics.trackEvent("AdvancedClean.Daemon.DaemonScanSwitch");
                }
                job.stop();
            } else {
                Asserts.checkState(false);
                job.getDispatcher().clear();
                jobs.remove(job);
            }
        }
        if (null == foreground) {
            switch (msg) {
                case 0:
                    foreground = new MultiScanJob();
                    break;
                case 4:
                    foreground = new FileScanJob();
                    break;
                case 6:
                    // A single-package scan needs KEY_PKG in data; a null data Bundle throws here.
                    String pkg = data.getString("KEY_PKG");
                    foreground = new FileScanTask(pkg);
                    break;
                default:
                    Asserts.checkArgument(false); // Not supported yet.
            }
            jobs.add(foreground);
        }
        // Writing the request's id onto the job means an adopted daemon job takes the client's id,
        // and its later results are delivered instead of cached.
        foreground.status = jobId;
        // A running job adopted by a client gets the cached Bundles replayed under its new id; a
        // job that is first in the list but not running is started; a job queued behind another
        // waits.
        if (foreground.isRunning() && 0 == msg) {
            // Just return results to client
            Logger.debug(TAG, "Notify caching scan result");
            for (Bundle cached : pendingBundles) {
                deliver(2, foreground.status, cached);
            }
            pendingBundles.clear();
        } else if (jobs.get(0) == foreground) {
            startJob(foreground);
        }
    }

    private void handleCancelJob(int msg, int jobId, Bundle data) {
        // The first job with this id is stopped and unknown ids are ignored; the job stays in the
        // list until handleJobEvent removes it on Complete.
        ScanTaskBase job = findJobById(jobs, jobId);
        if (null != job) {
            job.stop();
        }
    }

    /**
     * Event 1 turns one result in pim into a Bundle and event 2 finishes the job. deliver stays -1
     * unless a client should be told, and then the Bundle goes out with the job's id.
     */
    private void handleJobEvent(ScanTaskBase job, int event, PooledIntMap pim) {
        int deliver = -1;
        Bundle data = null;
        switch (event) {
            case 1: // Result
                data = new Bundle();
                // Missing ids become -1; the package, aliases and path list are put only when
                // present.
                data.putInt("KEY_GROUP_TYPE", pim.getOrDefault(13, -1));
                data.putLong("KEY_RULE_ID", pim.getOrDefault(5, -1L));
                data.putLong("KEY_TAG_ID", pim.getOrDefault(6, -1L));
                String pkg = pim.getOrDefault(0, "");
                if (!StringUtils.isEmpty(pkg)) {
                    data.putString("KEY_PKG", pkg);
                }
                Collection<String> alias = pim.getOrDefault(7, null);
                if (null != alias) {
                    data.putStringArray("KEY_PKG_ALIAS", alias.toArray(new String[alias.size()]));
                }
                Collection<String> paths = pim.getOrDefault(12, null);
                if (null != paths) {
                    data.putStringArray("KEY_RULE_PATH_LIST", paths.toArray(new String[paths.size()]));
                }
                if (job.status == 0) {
                    // Daemon job, cache the result until a client asks for it.
                    pendingBundles.add(data);
                } else {
                    deliver = 2;
                }
                break;
            case 2: // Complete
                Logger.info(TAG, "Complete job[%d][%s]", job.status, job.toString());
                // Completion goes out as message 3 with a null Bundle, and only for client jobs.
                if (job.status != 0) {
                    // Notify client
                    deliver = 3;
                } else {
                    deliver = -1;
                }
                // Cached results are cleared on every completion, so results of a daemon job that
                // no client adopted are discarded.
                pendingBundles.clear();

                // Remove from job list
                job.getDispatcher().clear();
                jobs.remove(job);

                // Timing and completion are tracked by job kind; a FileScanTask records neither.
                String scanTime = null;
                String scanComplete = null;
                if (job instanceof MultiScanJob) {
                    if (job.status == 0) {
                        scanTime = "AdvancedClean.Daemon.DaemonScanTime";
                    } else {
                        scanTime = "AdvancedClean.Daemon.ScanTime";
                    }
                    scanComplete = "AdvancedClean.Daemon.ScanComplete";
                } else if (job instanceof FileScanJob) {
                    scanTime = "StandardClean.Daemon.ScanTime";
                    scanComplete = "StandardClean.Daemon.ScanComplete";
                }
                if (null != scanTime) {
                    job.post(scanTime);
                }
                if (null != scanComplete) {
                    Statistics.trackEvent(scanComplete);
                }

                // With no job left, delayedCheck runs after 10000 ms and may start another daemon
                // scan; otherwise the next job, which must not be running yet, is started.
                if (jobs.isEmpty()) {
                    Logger.info(TAG, "Schedule to check if need to start daemon job");
                    MainThread.postDelayed(delayedCheck, 10000L);
                } else {
                    ScanTaskBase scanJob = jobs.get(0);
                    Asserts.checkState(!scanJob.isRunning());
                    startJob(scanJob);
                }
                break;
            default:
                Asserts.checkState(false);
        }
        if (deliver != -1) {
            deliver(deliver, job.status, data);
        }
    }

    /**
     * Linear search returning the first job whose status equals jobId, or null.
     */
    private static ScanTaskBase findJobById(ArrayList<ScanTaskBase> jobs, int jobId) {
        ScanTaskBase job = null;
        for (ScanTaskBase each : jobs) {
            if (each.status == jobId) {
                job = each;
                break;
            }
        }
        return job;
    }

    /**
     * Adds scanListener to the job's dispatcher before start() and run(), then counts a start
     * event for the advanced and standard job kinds.
     */
    private void startJob(ScanTaskBase foreground) {
        Logger.info(TAG, "Start queueing job[%d][%s]", foreground.status, foreground.toString());
        foreground.getDispatcher().addListener(scanListener);
        foreground.start();

        foreground.run();

        String scanStart = null;
        if (foreground instanceof MultiScanJob) {
            scanStart = "AdvancedClean.Daemon.ScanStart";
        } else if (foreground instanceof FileScanJob) {
            scanStart = "StandardClean.Daemon.ScanStart";
        }
        if (null != scanStart) {
            Statistics.trackEvent(scanStart);
        }
    }

    // 0: advanced scan, 4: standard scan, 6: scan of one package; 1 and 5 stop the job with the given id.
    @Override
    protected void onMessage(int msg, int jobId, Bundle data) {
        switch (msg) {
            case 0:
            case 4:
            case 6:
                handleStartJob(msg, jobId, data);
                break;
            case 1:
            case 5:
                handleCancelJob(msg, jobId, data);
                break;
            default:
                Logger.warn(TAG, "Unknown msg[%d]", msg);
        }
    }

}
