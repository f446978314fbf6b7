/*
 * Runs one command on the runner's open shell as a background task and reports exit status, stdout
 * and stderr to a listener. It appends echo lines that print a marker to both streams, then reads
 * each stream up to its marker: stderr on a separate thread, stdout on the task's own thread. This
 * keeps the output of successive commands on the shared streams apart.
 */
package com.welnetra.master.base.shell.root.process;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import com.welnetra.base.Logger;
import com.welnetra.base.event.Pair;
import com.welnetra.base.event.Triple;
import com.welnetra.base.task.SimpleTask;
import com.welnetra.master.base.root.RootResultListener;

class CommandTask extends SimpleTask<String, Void, Triple<Integer, String, String> /* error, stdout, stderr */> {

    //
    // CommandTask
    // ------------------------------------------------------------------------

    final ProcessRunner owner;
    private final RootResultListener callback;


    /** Constructor */
    public CommandTask(ProcessRunner owner, RootResultListener callback) {
        // All tasks share ProcessRunner's static executor.
        super(ProcessRunner.EXECUTOR);
        this.owner = owner;
        this.callback = callback;
    }


    @Override
    protected Triple<Integer, String, String> doInBackground(String cmd) {
        // Integer.MAX_VALUE - 3 with empty text is what the listener receives when writing or
        // reading throws.
        Triple<Integer, String, String> result = new Triple<>(Integer.MAX_VALUE - 3, "", "");
        try {
            // The first echo prints the marker followed by $?, the command's exit status, on
            // stdout; the second prints the marker with 0 on stderr, so the stderr reader also
            // finds an end.
            final String command = cmd +
                    "\necho F*D^W@#FGF $?\n" +
                    "\necho \"F*D^W@#FGF 0\">&2\n";
            Logger.verbose(owner.name, "final cmd[%s]", command);

            owner.stdin.write(command);
            owner.stdin.flush();

            FutureTask<Pair<Integer, String>> stderrTask = new FutureTask<>(
                    new Callable<Pair<Integer, String>>() {
                        @Override
                        public Pair<Integer, String> call() throws Exception {
                            return owner.readUntilMarker(owner.stderr); // Parse stderr.
                        }
                    });
            new Thread(stderrTask).start();
            Pair<Integer, String> stdout = owner.readUntilMarker(owner.stdout); // Parse stdout.
            // stderr is read alongside stdout so neither pipe fills; stdout supplies the errno,
            // stderr's read only collects its text.
            Pair<Integer, String> stderr = stderrTask.get();

            // Result
            result.first = stdout.first;
            result.second = stdout.second;
            result.third = stderr.second;

        } catch (Exception e) {
            Logger.warn(owner.name, "exec command error: [%s]", e.getMessage());
            // The process is destroyed so that the next open or execute starts a fresh shell.
            owner.closeProcess();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Triple<Integer, String, String> result) {
        callback.onResult(result.first, result.second, result.third);
    }
}
