/*
 * Runs runInBackground on an Executor and delivers progress and results through a CallbackGate to
 * a chosen thread: the Looper given at construction, else a user executor, else the shared pool.
 * Status moves from idle (0) to running (1) and then to cancelled (2) or finished (3), and a task
 * runs only once. Cancellation lives in a TaskState that tasks created on a worker thread inherit
 * from the task running there, so cancelling the outer task cancels them too. On app DESTROY the
 * shared gate is disabled and replaced, so callbacks of tasks created earlier are dropped.
 */
package com.welnetra.base.task;

import android.os.Handler;
import android.os.Looper;

import com.welnetra.base.Asserts;
import com.welnetra.base.MainThread;
import com.welnetra.base.app.App;
import com.welnetra.base.app.StateListener;
import com.welnetra.base.event.Callback;
import com.welnetra.base.d.model.Gate;
import com.welnetra.base.d.model.GatedSignalImpl;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * base task class for implementation of background task.
 *
 * @param <Arg> argument type used for task running
 * @param <Progress> argument type used for progress reporting
 * @param <Result> type of result of perform background operation
 */
public abstract class BackgroundTask<Arg, Progress, Result> implements Gate {

    /**
     * Default executor: it runs tasks one at a time, in submission order, on the shared pool.
     */
    public static final Executor serialExecutor = new SerialExecutor();
    public static final Executor threadPoolExecutor = SerialExecutor.threadPoolExecutor;

    /**
     * Set only while a task's call runs on its worker thread, so tasks constructed during that run
     * can find it.
     */
    static final ThreadLocal<TaskState> stateHolder = new ThreadLocal<>();

    // 0 idle, 1 running, 2 cancelled, 3 finished
    volatile int status = 0;

    /**
     * Cancellation state: either the task's own or one shared with the task whose worker thread
     * created it.
     */
    TaskState state;
    /**
     * Read by the worker in call(); it must be set before the future is submitted to take effect.
     */
    Arg argument;

    private final FutureTask<Result> future;
    private ResultCallback<Result> resultCallback;
    private Result result;
    private GatedSignalImpl resourceReleaser;

    private Executor userExecutor;
    private Executor executor;
    private Callback<BackgroundTask<?, ?, ?>> finishListener;
    private Callback<Progress> progressListener;
    private final Handler handler;
    /**
     * Gate captured at construction. A later swap on DESTROY leaves this task posting to the
     * disabled gate.
     */
    private final CallbackGate taskGate;

    /**
     * Replaced by a new gate on each app DESTROY; only tasks created afterwards use the new one.
     */
    static CallbackGate gate = new CallbackGate();

    private static final StateListener appListener = new StateListener() {
        @Override
        public void onStateChanged(int state) {
            // 6: application destroyed
            if (state == 6) {
                BackgroundTask.gate.disable();
                BackgroundTask.gate = new CallbackGate();
            }
        }
    };

    static {
        App.stateRegistry.getObservable().register(appListener);
    }

    public static final BackgroundTask<?, ?, ?> NO_TASK = null;

    protected boolean isCancellable() {
        return true;
    }

    /**
     * Picks the delivery handler: none for a thread without a Looper, so callbacks go to an
     * executor; the shared main handler for the main Looper; otherwise a new Handler.
     */
    public BackgroundTask(Looper looper, Executor executor) {
        if (looper == null)
            handler = null;
        else if (looper == Looper.getMainLooper())
            handler = MainThread.getHandler();
        else
            handler = new Handler(looper);

        this.executor = executor;
        taskGate = gate;
        initState();

        future = new FutureTask<Result>(new Callable<Result>() {
                                     @Override
                                     public Result call() {
                                         android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                                         // Publishes this task's state on the worker thread so
                                         // tasks built inside runInBackground share its
                                         // cancellation.
                                         stateHolder.set(state);
                                         try {
                                             // runInBackground may throw CancelledException to
                                             // stop early. It is swallowed and a null result is posted.
                                             runInBackground(argument);
                                         } catch (CancelledException e) {
                                             postResult(null);
                                         } finally {
                                             // Cleared so a later task on the same pooled thread
                                             // does not inherit this state.
                                             stateHolder.remove();
                                         }
                                         // The Callable's value is always null; results reach
                                         // callers only through postResult.
                                         return null;
                                     }
                                 }) {
            @Override
            public void run() {
                // runAndReset does not complete the future on success, so done() runs only when
                // call() throws, where the error is rethrown unchecked, or when the future is
                // cancelled.
                super.runAndReset();
            }

            @Override
            protected void done() {
                try {
                    get();
                } catch (InterruptedException e) {
                } catch (ExecutionException e) {
                    Asserts.rethrowUnchecked(e);
                } catch (CancellationException e) {
                }
            }
        };
    }

    public BackgroundTask() {
        this(Looper.myLooper(), serialExecutor);
    }

    public BackgroundTask(Executor executor) {
        this(Looper.myLooper(), executor);
    }

    /**
     * Example: a task constructed inside another task's runInBackground gets that task's
     * TaskState, not a new one.
     */
    private void initState() {
        TaskState parentState = stateHolder.get();
        state = (parentState == null ? new TaskState(this) : parentState);
    }

    /**
     * Posts finish through the gate, where status becomes 2 if cancellation was requested by then,
     * else 3. The result is returned at once, before delivery, and nothing is delivered once the
     * gate is disabled.
     */
    public Result postResult(final Result result) {
        Runnable r = new Runnable() {
            public void run() {
                status = isCancelled() ? 2 : 3;
                finish(result);
            }
        };
        taskGate.post(this, r);
        return result;
    }

    protected void onPreExecute() {
    }

    protected abstract void runInBackground(Arg argument);

    /**
     * Order: store the result, call onPostExecute, the finish listener and the result callback,
     * then fire the resource releaser if one is set.
     */
    private void finish(Result result) {
        this.result = result;
        onPostExecute(result);
        if (finishListener != null) finishListener.accept(this);
        if(resultCallback != null) resultCallback.onResult(this, result);
        GatedSignalImpl.fireIfPresent(resourceReleaser);
    }

    protected void onPostExecute(Result result) {
    }

    final void dispatchProgress(Progress progress) {
        onProgressUpdate(progress);
        if(progressListener != null)
            progressListener.accept(progress);
    }

    protected void onProgressUpdate(Progress progress) {
    }

    public final boolean isCancelled() {
        return state.isCancelled();
    }

    /**
     * Always returns true. A running task sees the request only through isCancelled or by throwing
     * CancelledException. An idle task gets status 2 and a null result posted at once.
     */
    public boolean cancel() {
        state.cancel();

        // cancel not started task
        if (status == 0) {
            status = 2;
            postResult(null);
        }
        return true;
    }

    /**
     * A task whose state is already cancelled is never submitted: an idle one posts a null result
     * once, and the call returns without throwing.
     */
    public BackgroundTask<Arg, Progress, Result> execute(Arg arg) {
        if (state.isCancelled()) {
            if (status == 0) {
                status = 2;
                postResult(null);
            }
            return this;
        }
        return executeOnExecutor(executor, arg);
    }

    public BackgroundTask<Arg, Progress, Result> execute() {
        if (state.isCancelled()) {
            if (status == 0) {
                status = 2;
                postResult(null);
            }
            return this;
        }
        return executeOnExecutor(executor, null);
    }

    /**
     * A second execution throws IllegalStateException, whether the task is running, cancelled or
     * finished. onPreExecute runs on the calling thread before submission, and a null arg keeps
     * any argument set earlier.
     */
    public final BackgroundTask<Arg, Progress, Result> executeOnExecutor(Executor exec, Arg arg) {
        if (status != 0) {
            switch (status) {
                case 1:
                    Asserts.rethrowUnchecked(new IllegalStateException("Cannot execute task:" + " the task is already running."));
                    break;
                case 2:
                case 3:
                    Asserts.rethrowUnchecked(new IllegalStateException("Cannot execute task:" + " the task has already been executed "
                            + "(a task can be executed only once)"));
                    break;
            }
        }
        status = 1;
        onPreExecute();
        if (arg != null)
            setArgument(arg);
        exec.execute(future);
        return this;
    }

    /**
     * Dropped once the task is cancelled; otherwise delivered like results, through the gate to
     * the preferred thread.
     */
    protected final void publishProgress(final Progress progress) {
        if (!isCancelled()) {
            Runnable r = new Runnable() {
                public void run() {
                    dispatchProgress(progress);
                }
            };
            taskGate.post(this, r);
        }
    }

    /**
     * The gate opens once the task is cancelled or finished. For a normal run, status changes on
     * the delivery thread just before finish.
     */
    @Override
    public boolean isOpen() {
        return status == 3 || status == 2;
    }

    /**
     * Delivery target, in order of preference: the Handler from construction, then the user
     * executor, then the shared pool.
     */
    void runOnPreferredThread(Runnable r) {
        if (handler != null)
            handler.post(r);
        else if (userExecutor != null)
            userExecutor.execute(r);
        else
            threadPoolExecutor.execute(r);
    }

    public BackgroundTask<Arg, Progress, Result> setArgument(Arg argument) {
        this.argument = argument;
        return this;
    }

    public Executor getExecutor() {
        return executor;
    }

    public BackgroundTask<Arg, Progress, Result> setUserExecutor(Executor userExecutor) {
        this.userExecutor = userExecutor;
        return this;
    }
}
