/*
 * Merges pending records into the roller's current file in the background. writeLogs reads the
 * existing batch from the file, appends a snapshot of roller.logs and writes the whole batch back
 * as JSON. It then removes the snapshotted records from the pending list and sets the roller's
 * state to idle, so the next addLog or flush can start another write. The file name is read when
 * the task runs, after rollAndWrite has chosen it.
 */
package com.welnetra.master.stat.behavior.log;

import com.welnetra.b.event.EventRecord;
import com.welnetra.base.Logger;
import com.welnetra.base.task.BackgroundTask;
import com.welnetra.base.util.FileUtils;
import com.welnetra.data.json.GsonHolder;
import com.welnetra.master.stat.Statistics;
import com.welnetra.master.stat.behavior.store.LogBatch;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * 日志文件的写入任务
 */
class LogWriteTask extends BackgroundTask<Void, Void, Void> {
    /**
     * rolling
     */
    final LogFileRoller roller;

    /**
     * 构造函数
     *
     * @param roller rolling
     */
    LogWriteTask(LogFileRoller roller) {
        this.roller = roller;
    }

    @Override
    protected void runInBackground(Void v) {
        writeLogs(v);
    }

    @Override
    protected void onPostExecute(Void result) {
        // The state is set to idle here as well as at the end of writeLogs.
        markWritten(result);
    }

    protected void writeLogs(Void v) {
        String fileName = roller.getFileName();
        LogBatch batch = readBatch(fileName);
        writeBatch(fileName, batch);
        // Resets the state from the background run itself, before onPostExecute runs.
        markWritten(null);
    }

    protected void markWritten(Void result) {
        roller.state = LogFileRoller.STATE_IDLE;
    }

    private void writeBatch(String fileName, LogBatch batch) {
        FileOutputStream output = FileUtils.openOutput(fileName);
        // When the file cannot be opened nothing is written, and every pending record stays
        // queued.
        if (output != null) {
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(output));
            try {
                //复制当前待写入的日志
                List<EventRecord> logList = new ArrayList<>();
                // The snapshot means records added during this write are neither written nor
                // removed here; they wait for the next write.
                for (EventRecord log : roller.logs) {
                    logList.add(log);
                }
                for (EventRecord r : logList) {
                    batch.getLogs().add(r);
                }
                // The JSON holds the records read from the file plus the new ones, so earlier
                // records of this file are kept.
                writer.write(GsonHolder.gson.toJson(batch));
                // Removal happens only after write returns; if write throws IOException the
                // records stay pending and go out with the next write.
                for (EventRecord r : logList) {
                    roller.logs.remove(r);
                }
                //统计用户数据行为
                Statistics.trackEvent("stat.user.behavior.data.save");
            } catch (IOException e) {
                Logger.error(LogFileRoller.TAG, "error while write user behavior json to file", e);
            } finally {
                try {
                    if (writer != null) {
                        writer.close();
                    }
                    if (output != null) {
                        output.close();
                    }
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * If the file cannot be opened, cannot be parsed or parses to nothing, an empty batch is used, so a new file
     * starts from no logs.
     */
    private LogBatch readBatch(String fileName) {
        LogBatch batch = null;
        FileInputStream input = FileUtils.openInput(fileName);
        BufferedReader reader = null;
        if (input != null) {
            reader = new BufferedReader(new InputStreamReader(input));
            try {
                batch = GsonHolder.gson.fromJson(reader, LogBatch.class);
            } catch (RuntimeException e) {
                Logger.error(LogFileRoller.TAG, "error while read user behavior json from file", e);
            }
        }
        if (batch == null) {
            batch = new LogBatch();
        }
        try {
            if (reader != null) {
                reader.close();
            }
            if (input != null) {
                input.close();
            }
        } catch (IOException ignored) {
        }
        return batch;
    }
}
