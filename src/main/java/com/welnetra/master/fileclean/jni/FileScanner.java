/*
 * Drives a native file scan from Java: scan turns each ScanRule into calls that build native rules
 * one path pattern at a time, then starts the scan with a single algorithm id. The native side
 * reports back through onPathMatched, onScanComplete and onNativeDestroy. Matches are reposted to
 * the main thread, where addPath groups them into batches and fires NotifyBatch and NotifyComplete
 * events on the reporter. nativePtr links the two sides: it is nonzero from nativeCreate until
 * native code calls onNativeDestroy, and while it is set a new scan is refused.
 */
package com.welnetra.master.fileclean.jni;

import com.welnetra.base.AppContext;
import com.welnetra.base.Asserts;
import com.welnetra.base.Logger;
import com.welnetra.base.MainThread;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.d.model.ObjectEventSource;
import com.welnetra.base.util.StorageUtil;
import com.welnetra.base.util.StringUtils;
import com.welnetra.master.fileclean.config.model.PathPattern;
import com.welnetra.master.fileclean.jni.attr.AttrPattern;
import com.welnetra.master.fileclean.jni.attr.FileAttrs;
import com.welnetra.master.fileclean.jni.model.FileScannerData;

import java.util.ArrayList;
import java.util.Collection;

import org.chromium.base.CalledByNative;

/**
 * Scans files in native code by file clean rules.
 */
public class FileScanner {
    private static final String tag = FileScanner.class.getSimpleName();
    /**
     * Event codes for ObjectEventSource.fire: NotifyBatch carries a PooledIntMap with the batch id
     * at key 1, the path list at key 2 and the triggering path at key 3, while NotifyComplete
     * carries no payload.
     */
    private static final int NotifyBatch = 1;
    private static final int NotifyComplete = 2;

    // Batch id for notify
    private long batchId = -1L;
    // Scan path list
    private ArrayList<String> pathList;
    // Data model event source
    private ObjectEventSource reporter;

    /**
     * Base directory put in front of rule paths whose storage type is 0; the no-argument
     * constructor uses the external storage path.
     */
    private final String dataDir;
    /**
     * Handle to the native scanner; 0 means none exists, so scan may start and cancel does
     * nothing.
     */
    private long nativePtr;

    public FileScanner() {
        this(StorageUtil.getExternalStoragePath());
    }

    public FileScanner(final String dataDir) {
        this.dataDir = dataDir;
    }

    /**
     * Returns false without touching native code when a handle is still live or rules is empty;
     * otherwise it starts a scan and returns true, even if every rule was skipped.
     */
    public boolean scan(final long scanId, final Collection<ScanRule> rules) {
        if (nativePtr != 0 || rules.size() <= 0) {
            return false;
        }

        // Stays -1 until a rule with a known type is seen, and the first such rule fixes the
        // algorithm: with rule types 0, 1, 0 the first and third rules use algorithm 1 and the
        // second is skipped. If no rule has a known type, nativeScan gets -1.
        int targetScanAlgo = -1;
        // The native object is created before any rule is checked, so nativePtr is nonzero from
        // here even if every rule is later skipped.
        nativePtr = nativeCreate(scanId, InstanceCache.getInstance(FileScannerData.class));
        for (ScanRule rule : rules) {
            // Check file rule type first
            int ruleType = rule.getRule().getType();
            if (targetScanAlgo == -1) {
                // For first rule, set target algorithm
                targetScanAlgo = FileAttrs.toAlgorithmId(ruleType);
            }
            if (targetScanAlgo == -1 || targetScanAlgo != FileAttrs.toAlgorithmId(ruleType)) {
                // Different algorithm
                Logger.info(tag, "Skip file rule as target scan algorithm [%d] vs actual [%d]",
                        targetScanAlgo, FileAttrs.toAlgorithmId(ruleType));
                continue;
            }

            // Parse file attr
            final ArrayList<AttrPattern<?>> attrPatterns =
                    FileAttrs.buildAttrPatterns(rule.getRule().getFileAttrPattern());
            // A null list means a size, mode, type or time condition could not be used, so the
            // whole rule is dropped, not just that condition.
            if (attrPatterns == null) {
                Logger.warn(tag, "Pkg[%s] rule has invalid file attr pattern, skip it.",
                        rule.getPkgName());
                continue;
            }
            // Each path pattern becomes its own native rule under the same rule id, built in the
            // order base path, optional name pattern, attribute patterns, then
            // nativeAppendFileRule to commit it.
            for (PathPattern pattern : rule.getRule().getPathPatterns()) {
                // Only storage type 0 resolves, to dataDir; other types give null and this path
                // pattern is skipped below.
                final String base = FileAttrs.nullIfUnsupported(pattern.getStorageType().intValue(), dataDir);
                final String path = pattern.getPath();
                if (StringUtils.isEmpty(base) || StringUtils.isEmpty(path)) {
                    Logger.warn(tag, "Pkg[%s] rule has empty pattern path, skip it.",
                            rule.getPkgName());
                    continue;
                }
                // Rule base path
                nativeSetFileRulePath(nativePtr, base + path);

                // Path pattern
                final String pattern0 = pattern.getPattern();
                if (!StringUtils.isEmpty(pattern0)) {
                    // Parse pattern
                    final int patternType = FileAttrs.toPatternType(pattern.getPatternType().intValue());
                    // The rule path has already been sent to native code, so it is reset before
                    // this path pattern is skipped.
                    if (patternType == -1) {
                        nativeResetFileRule(nativePtr);
                        Logger.warn(tag, "Pkg[%s] rule has invalid pattern type, skip it.",
                                rule.getPkgName());
                        continue;
                    }
                    // Matching is case insensitive unless caseSensitive is present and nonzero:
                    // null or 0 gives true, 1 gives false.
                    boolean caseInsensitive = true;
                    final Integer caseSensitive = pattern.getCaseSensitive();
                    if (caseSensitive != null) {
                        caseInsensitive = caseSensitive.intValue() == 0;
                    }

                    nativeAppendFileRulePathPattern(nativePtr, pattern0, patternType,
                            caseInsensitive);
                }

                // File attr pattern
                for (AttrPattern<?> pair : attrPatterns) {
                    switch (pair.kind) {
                        // Mode and type patterns hold a Boolean value; every other kind holds Long
                        // values.
                        case AttrPattern.KindMode:
                        case AttrPattern.KindType:
                            nativeAppendFileRuleFileAttrPatternUnaryBoolean(
                                    nativePtr, pair.kind, (Boolean) pair.value);
                            break;
                        default:
                            // Ranged patterns pass upper and value to native code as its upper and
                            // lower bounds.
                            if (pair.isRanged()) {
                                nativeAppendFileRuleFileAttrPatternBinary(nativePtr,
                                        pair.kind, pair.op, (Long) pair.upper,
                                        (Long) pair.value);
                            } else {
                                nativeAppendFileRuleFileAttrPatternUnary(nativePtr, pair.kind,
                                        pair.op, (Long) pair.value);
                            }
                            break;
                    }
                }

                // Append file rule
                nativeAppendFileRule(nativePtr, rule.getRuleId());
            }
        }

        // Start scan
        nativeScan(nativePtr, targetScanAlgo);
        return true;
    }

    /**
     * Does nothing when no native scanner exists, for example after onNativeDestroy has run.
     */
    public void cancel() {
        if (nativePtr != 0) {
            nativeCancel(nativePtr);
        }
    }

    /**
     * When paths matched one by one, report it here.
     */
    @CalledByNative
    private void onPathMatched(final long batchId, final String path) {
        // Native code calls back on its own thread; posting moves every change to batchId and
        // pathList, made in addPath and flushBatch, onto the main thread.
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                addPath(batchId, path);
            }
        });
    }

    /**
     * When scan complete, it will call here.
     */
    @CalledByNative
    private void onScanComplete() {
        // Completion goes through the same main-thread queue with batch id -1 and a null path, so
        // it is handled after every match posted before it.
        onPathMatched(-1L, null);
    }

    /**
     * For native provide base config path.
     */
    @CalledByNative
    private String getConfigPath() {
        // Gives the app-private files directory, not dataDir.
        return AppContext.getAppContext().getFilesDir().getPath();
    }

    /**
     * Sends the open batch and then closes it: clearing pathList and batchId makes the next path,
     * even one with the same batch id, start a fresh list. The map returns to its pool right after
     * the event fires, so listeners must not keep it.
     */
    private void flushBatch(final String path) {
        Asserts.checkState(pathList != null);
        Asserts.checkState(batchId != -1L);
        PooledIntMap map = PooledIntMap.obtain()
                .put(1, Long.valueOf(batchId))
                .put(2, pathList)
                .put(3, path);
        ObjectEventSource.fire(reporter, null, NotifyBatch, map);
        map.recycle();
        pathList = null;
        batchId = -1L;
    }

    /**
     * A batch is flushed when a different id arrives, when it grows past five paths, or on
     * completion. Example: six paths with id 7 are flushed together right after the sixth is
     * added, and a seventh path with id 7 then starts a new list.
     */
    private void addPath(final long nextBatchId, final String path) {
        final boolean isComplete = nextBatchId == -1L;
        if (batchId != nextBatchId) {
            // Start new batch
            if (batchId != -1L) {
                // The path given here belongs to the new batch; it goes out as key 3 of the old
                // batch's event and also starts the new list below.
                flushBatch(path);
            }
            batchId = nextBatchId;
            pathList = new ArrayList<String>();
            pathList.add(path);
        } else if (!isComplete) {
            // Current batch
            Asserts.checkState(pathList != null);

            // Batch add path
            pathList.add(path);
            // Check if max path
            if (pathList.size() > 5) {
                flushBatch(path);
            }
        }
        // Any open batch was flushed above, so listeners see every batch before NotifyComplete.
        if (isComplete) {
            ObjectEventSource.fire(reporter, NotifyComplete);
        }
    }

    /**
     * Creates the event source on the first call; until then reporter is null when events fire.
     */
    public ObjectEventSource getReporter() {
        if (reporter == null) {
            reporter = new ObjectEventSource();
        }
        return reporter;
    }

    @CalledByNative
    private void onNativeDestroy(final long nativePtr) {
        // Called by native code when its object is freed; the pointer must match the current
        // handle, and zeroing it lets scan run again and makes cancel a no-op.
        Asserts.checkArgumentWithMessage(this.nativePtr == nativePtr, "Invalid native ptr");
        this.nativePtr = 0;
    }

    /**
     * Receives the shared FileScannerData instance from InstanceCache; the returned handle is
     * stored in nativePtr.
     */
    private native long nativeCreate(long scanId, FileScannerData data);

    private native void nativeSetFileRulePath(long nativePtr, String pkgPath);

    private native void nativeScan(long nativePtr, int type);

    private native void nativeCancel(long nativePtr);

    private native void nativeResetFileRule(long nativePtr);

    private native void nativeAppendFileRule(long nativePtr, long ruleId);

    private native void nativeAppendFileRulePathPattern(long nativePtr, String pattern,
                                                       int patternType, boolean caseInsensitive);

    private native void nativeAppendFileRuleFileAttrPatternUnary(long nativePtr,
                                                                 int kind, int op, long value);

    private native void nativeAppendFileRuleFileAttrPatternUnaryBoolean(long nativePtr,
                                                                        int kind, boolean value);

    /**
     * Takes the upper bound before the lower one; scan passes AttrPattern.upper, then
     * AttrPattern.value.
     */
    private native void nativeAppendFileRuleFileAttrPatternBinary(long nativePtr,
                                                                  int kind, int op, long upper,
                                                                  long lower);
}
