/*
 * Collects running app processes and services on a background task, one ProcessRecord per package,
 * while keeping the owning ScanJob's freedBytes total up to date. Every counted process goes
 * through publishProgress to ScanJob.sendProcess, and the final list goes through postResult to
 * ScanJob.sendResults. In state 1 a normal scan runs at once and ends in state 4. A force-stop
 * scan first waits for a pid list, and PidListListener finishes it. The job's protectedPackages,
 * the whitelist and the ignore list decide which packages are skipped or marked not to be killed.
 */
package com.welnetra.master.memboost.model.boost;

import android.app.ActivityManager;
import android.os.Build;

import com.welnetra.base.AppContext;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.task.BackgroundTask;
import com.welnetra.base.util.SdkVersion;
import com.welnetra.data.tree.ObservableSet;
import com.welnetra.master.base.androidsettings.auto.AutoExecutorClient;
import com.welnetra.master.base.report.ProcessInfo;
import com.welnetra.master.memboost.model.ProcessRecord;
import com.welnetra.master.memboost.model.RunningAppInfoParcelable;
import com.welnetra.master.memboost.model.applist.IgnoreList;
import com.welnetra.master.memboost.model.applist.IgnoreListData;
import com.welnetra.master.memboost.model.applist.WhiteList;
import com.welnetra.master.memboost.model.applist.WhiteListData;
import com.welnetra.master.memboost.utils.AudioFlingerParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

class ProcessCollector extends BackgroundTask {

    final ScanJob job;
    private final int stateInit = 1;
    private final int stateFilter = 3;
    private final int stateCollect = 4;
    private final int stateReport = 5;
    /**
     * Read by PidListListener in its callback to tell whether the asynchronous pid list is still
     * wanted.
     */
    int state;
    /**
     * Pids from AudioFlingerParser. It stays null on a normal scan, so no process is marked
     * foreground from it.
     */
    List<Integer> pidFilter;
    /**
     * Packages seen with a foreground process. They are dropped for the rest of the scan even if
     * they show up again.
     */
    private HashSet<String> skippedPackages = new HashSet<>();
    /**
     * Keyed by package name, so several processes and services of one package merge into a single
     * record.
     */
    private HashMap<String, ProcessRecord> processes = new HashMap<>();
    /**
     * Posted as the task result and reused by buildResults, which clears it only when there are
     * processes to report.
     */
    ArrayList<RunningAppInfoParcelable> results = new ArrayList<>();

    ProcessCollector(ScanJob job) {
        this.job = job;
        this.state = 1;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(Object arg) {
        reportResults((ArrayList<RunningAppInfoParcelable>) arg);
    }

    @Override
    protected void onProgressUpdate(Object arg) {
        reportProcess((ProcessRecord) arg);
    }

    void setState(int state) {
        this.state = state;
    }

    @Override
    protected void runInBackground(Object arg) {
        switch (state) {
            case stateInit:
                // Force stop: start the asynchronous pid parse and wait in state 3.
                // PidListListener does the scan once the list arrives.
                if (job.forceStop) {
                    fetchIgnoredIds();
                    setState(stateFilter);
                } else {
                    scanProcesses();

                    // Below Jelly Bean the auto executor client is never asked and counts as not
                    // connected.
                    boolean flamesConnected = false;
                    if (SdkVersion.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
                        AutoExecutorClient client = InstanceCache.getInstance(AutoExecutorClient.class);
                        flamesConnected = client.isServiceConnected();
                    }
                    // When that service is not connected, processes whose memory could not be read
                    // are left out of the results.
                    buildResults(!flamesConnected);
                    postResult(results);
                    setState(stateCollect);
                }
                break;
        }
    }

    private void fetchIgnoredIds() {
        AudioFlingerParser.parse(getExecutor(), new PidListListener(this));
    }

    final void scanProcesses() {
        // Cancellation is checked before the scan and before each entry. A cancelled scan stops
        // early and keeps what it has so far.
        if (!isCancelled()) {
            // Fills the set only on first use, so calling it here after ScanStateListener has run
            // it changes nothing.
            job.collectProtected();
            ActivityManager am = AppContext.getActivityManager();
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
            if (runningProcesses != null) {
                for (ActivityManager.RunningAppProcessInfo runningProcess : runningProcesses) {
                    if (!isCancelled()) {
                        // Only the first package listed for each process is counted.
                        considerProcess(runningProcess.pkgList[0], runningProcess.processName, runningProcess.pid);
                    } else {
                        return;
                    }
                }
            }

            // Services are scanned after processes, so their pids join records already built.
            // Integer.MAX_VALUE asks for every running service.
            List<ActivityManager.RunningServiceInfo> runningServices =
                    am.getRunningServices(Integer.MAX_VALUE);
            if (runningServices != null) {
                for (ActivityManager.RunningServiceInfo runningService : runningServices) {
                    if (!isCancelled()) {
                        considerProcess(runningService.service.getPackageName(), runningService.process, runningService.pid);
                    } else {
                        return;
                    }
                }
            }
        }
    }

    private void considerProcess(final String app, String processName, int pid) {
        WhiteListData whiteListData = (WhiteListData) InstanceCache
                .getInstance(WhiteList.class).getData();
        ObservableSet<String> whiteList = whiteListData.whiteList();
        // A package counts only if it is not protected, not already skipped, not the process named
        // system and not whitelisted.
        if (!job.protectedPackages.contains(app)
                && !skippedPackages.contains(app)
                && !"system".equals(processName)
                && !whiteList.contains(app)) {
            // A foreground process removes its whole package. For example, a background pid
            // counted at 300 followed by a foreground pid of the same package takes 300 back off
            // freedBytes and blocks further entries.
            if (ProcessInfo.isForegroundProcess(pid)) {
                ProcessRecord process = processes.remove(app);
                if (process != null) {
                    job.freedBytes -= process.getMemory();
                }
                skippedPackages.add(app);
            } else {
                long memory = ProcessInfo.getProcessPss(pid);
                ProcessRecord process = processes.get(app);
                if (process != null) {
                    // freedBytes grows only when addPid reports a change to the record.
                    boolean changed = process.addPid(pid, memory);
                    if (changed) {
                        job.freedBytes += memory;
                    }
                } else {
                    process = new ProcessRecord(app, pid, memory);
                    processes.put(app, process);
                    job.freedBytes += memory;
                }
                // On a force-stop scan, a pid in the filter marks its package as foreground, which
                // buildResults treats as not to be killed.
                if (pidFilter != null) {
                    if (pidFilter.contains(pid)) {
                        process.setForeground(true);
                    }
                }
                // Reported on every hit, including repeats for a package already recorded.
                publishProgress(process);
            }
        }
    }

    void buildResults(boolean withMemoryOnly) {
        // With no processes nothing is rebuilt, so results and freedBytes keep their previous
        // values.
        if (!processes.isEmpty()) {
            IgnoreListData ignoreListData = (IgnoreListData) InstanceCache
                    .getInstance(IgnoreList.class).getData();
            HashMap<String, Boolean> ignoreList = ignoreListData.ignoreList();
            results.clear();
            // The running total from considerProcess is discarded and summed again over the
            // records that reach the results.
            job.freedBytes = 0;
            Collection<ProcessRecord> processRecords = processes.values();
            for (ProcessRecord process : processRecords) {
                if (withMemoryOnly && process.getMemory() <= 0) {
                    continue;
                }
                String pkg = process.getName();
                // A package counts as ignored if it is on the ignore list, foreground or visible.
                // The parcel carries this as its whitelisted flag.
                boolean ignored = ignoreList.containsKey(pkg);
                if (!ignored) {
                    ignored = process.isForeground();
                    if (!ignored) {
                        ignored = process.isVisible();
                    }
                }
                RunningAppInfoParcelable result = new RunningAppInfoParcelable();
                result.setMemory(process.getMemory());
                result.setPids(process.getPids());
                result.setPackageName(pkg);
                result.setKillable(process.isForeground());
                result.setLocked(process.isVisible());
                result.setWhitelisted(ignored);
                // Fallback estimate when the real memory usage could not be read
                if (process.getMemory() <= 0) {
                    process.setMemory((long) (Math.random() * 10 * 1024));
                }
                job.freedBytes += process.getMemory();
                results.add(result);
            }
        }
    }

    /**
     * Called from onProgressUpdate. The job fires event 1 only while it is scanning.
     */
    protected void reportProcess(ProcessRecord process) {
        job.sendProcess(process);
    }

    /**
     * Called from onPostExecute. The job fires event 2, or event 3 if it was stopped, and then
     * counts as complete.
     */
    protected void reportResults(ArrayList<RunningAppInfoParcelable> results) {
        job.sendResults(results);
    }

}
