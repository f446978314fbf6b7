package com.welnetra.master.base.root.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.welnetra.base.MainThread;
import com.welnetra.base.d.model.Subscriber;
import com.welnetra.master.base.root.RootLevelListener;
import com.welnetra.master.base.root.RootResultListener;
import com.welnetra.master.base.shell.Shell;
import com.welnetra.master.base.shell.root.process.ProcessRunner;
import com.welnetra.master.memboost.RunningApps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class RootTasksTest {
    private final List<Integer> levels = new ArrayList<>();
    private final RootLevelListener listener = new RootLevelListener() {
        @Override
        public void onLevel(int level) {
            levels.add(level);
        }
    };

    /** A shell whose check and root request end at fixed codes. */
    static class FakeShell extends Shell {
        final int checkCode;
        final int rootCode;
        final int status;
        int runs;

        FakeShell(boolean available, int checkCode, int rootCode, int status) {
            this.available = available;
            this.checkCode = checkCode;
            this.rootCode = rootCode;
            this.status = status;
        }

        @Override
        public int getType() {
            return 1;
        }

        @Override
        public void checkState(Executor executor, final Subscriber subscriber) {
            runs++;
            exitCode = checkCode;
            executor.execute(subscriber::onEvent);
        }

        @Override
        public void acquireRoot(Executor executor, final Subscriber subscriber) {
            runs++;
            exitCode = rootCode;
            executor.execute(subscriber::onEvent);
        }

        @Override
        public void execute(Executor executor, String cmd, final RootResultListener listener) {
            runs++;
            executor.execute(() -> listener.onResult(status, cmd, null));
        }
    }

    @Before
    public void setUp() throws Exception {
        RunningApps.reset();
    }

    private int run(MultiRootTask task, Shell... shells) {
        levels.clear();
        task.start(MainThread.getExecutor(), listener, shells);
        RunningApps.await("the level", () -> !levels.isEmpty());
        return levels.get(0);
    }

    @Test
    public void lenientLevelIsTheHighestCodeOfAvailableShells() {
        FakeShell granted = new FakeShell(true, 2, 3, 0);
        FakeShell noSu = new FakeShell(true, 1, 1, 0);
        FakeShell missing = new FakeShell(false, 3, 3, 0);
        assertEquals(2, run(new LenientRootTask(), granted, noSu, missing));
        assertEquals(0, missing.runs);

        // Only shells at -1 or 2 are checked again.
        assertEquals(2, run(new LenientRootTask(), granted, noSu, missing));
        assertEquals(2, granted.runs);
        assertEquals(1, noSu.runs);

        assertEquals(1, run(new LenientRootTask(), missing));
    }

    @Test
    public void strictCheckAsksForRootWhereSuIsNotGrantedAndStopsAtTheFirstGrant() {
        FakeShell first = new FakeShell(true, 2, 3, 0);
        FakeShell second = new FakeShell(true, 2, 3, 0);
        first.exitCode = 2;
        second.exitCode = 2;
        assertEquals(3, run(new StrictRootTask(), first, second));
        assertEquals(1, first.runs);
        assertEquals(0, second.runs);

        FakeShell refused = new FakeShell(true, 2, 1, 0);
        refused.exitCode = 2;
        FakeShell noSu = new FakeShell(true, 1, 1, 0);
        noSu.exitCode = 1;
        assertEquals(1, run(new StrictRootTask(), refused, noSu));
        assertEquals(0, noSu.runs);
    }

    @Test
    public void aQueryMovesOnOnlyPastAnUnavailableShellOrTheRetryStatus() {
        final List<String> results = new ArrayList<>();
        RootResultListener collect = (status, message, output) -> results.add(status + ":" + message);
        FakeShell retry = new FakeShell(true, 0, 0, 2147483644);
        FakeShell answer = new FakeShell(true, 0, 0, 0);
        FakeShell after = new FakeShell(true, 0, 0, 0);
        new RootQueryRunner().start(MainThread.getExecutor(), "ps", collect,
                new FakeShell(false, 0, 0, 0), retry, answer, after);
        RunningApps.await("the answer", () -> !results.isEmpty());
        assertEquals("0:ps", results.get(0));
        assertEquals(0, after.runs);

        new RootQueryRunner().start(MainThread.getExecutor(), "ps", collect, new FakeShell(false, 0, 0, 0));
        RunningApps.await("the answer", () -> results.size() == 2);
        assertEquals("2147483645:null", results.get(1));
    }

    @Test
    public void theShellProcessStaysOpenBetweenCommands() {
        final List<String> results = new ArrayList<>();
        RootResultListener collect = (status, out, err) -> results.add(status + ":" + out);
        ProcessRunner runner = new ProcessRunner("test", "sh");
        runner.execute(MainThread.getExecutor(), "X=5", collect);
        RunningApps.await("the first command", () -> results.size() == 1);
        runner.execute(MainThread.getExecutor(), "echo $X", collect);
        RunningApps.await("the second command", () -> results.size() == 2);
        runner.execute(MainThread.getExecutor(), "false", collect);
        RunningApps.await("the third command", () -> results.size() == 3);

        assertEquals("0:", results.get(0));
        assertEquals("0:5", results.get(1));
        assertEquals("1:", results.get(2));
    }

    @Test
    public void twoCommandsBeforeTheShellOpensLeaveOneShellRunning() {
        final Set<Long> before = ProcessHandle.current().children().map(ProcessHandle::pid).collect(Collectors.toSet());
        final List<String> results = new ArrayList<>();
        RootResultListener collect = (status, out, err) -> results.add(status + ":" + out);
        ProcessRunner runner = new ProcessRunner("test", "sh");
        runner.execute(MainThread.getExecutor(), "X=5", collect);
        runner.execute(MainThread.getExecutor(), "echo $X", collect);
        RunningApps.await("both commands", () -> results.size() == 2);

        RunningApps.await("one shell left running",
                () -> ProcessHandle.current().children().filter(p -> !before.contains(p.pid())).count() == 1);
        assertEquals("0:5", results.get(1));
    }

    @Test
    public void aShellThatCannotStartReportsAFailure() {
        final List<Integer> results = new ArrayList<>();
        new ProcessRunner("test", "no-such-shell").execute(MainThread.getExecutor(), "echo ok",
                (status, out, err) -> results.add(status));
        RunningApps.await("the open's result", () -> !results.isEmpty());
        assertNotEquals(0, (int) results.get(0));
    }

    @Test
    public void aCommandWithMuchErrorOutputFinishes() {
        final List<String> results = new ArrayList<>();
        new ProcessRunner("test", "sh").execute(MainThread.getExecutor(),
                "yes error-line | head -n 20000 >&2; echo done",
                (status, out, err) -> results.add(status + ":" + out));
        RunningApps.await("the command's result", () -> !results.isEmpty());
        assertEquals("0:done", results.get(0));
    }
}
