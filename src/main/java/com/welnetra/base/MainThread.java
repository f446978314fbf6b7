package com.welnetra.base;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welnetra.base.cache.InstanceCache;

import java.util.concurrent.Executor;

/**
 * 在主线程上执行动作
 */
public class MainThread
{
    public static final Looper mainLooper = Looper.getMainLooper();

    static Handler handler;
    static ChoreographerQueue frameQueue;
    static Runnable pendingTask;

    /**
     * UNINITIALIZED state before init method is called and after shutdown completes;
     * ACTIVE state accepts post* requests invoked;
     * SHUTTING_DOWN state waiting for pending messages to clear.
     */
    private static final int UNINITIALIZED = 3;
    private static final int ACTIVE = 1;
    private static final int SHUTTING_DOWN = 2;

    /**
     * Only ACTIVE accepts posts, sends and removals. The other states make those calls throw
     * AssertionError.
     */
    static int state = UNINITIALIZED;

    public static boolean isMainThread()
    {
        return Looper.myLooper() == mainLooper;
    }

    public static Executor getExecutor()
    {
        return InstanceCache.getInstance(MainThreadExecutor.class);
    }

    public static void init()
    {
        switch (state)
        {
        // A repeated init during shutdown cancels the drain poll and keeps the existing handler
        // and frame queue.
        case SHUTTING_DOWN:
            handler.removeCallbacks(pendingTask);
            pendingTask = null;
            break;

        // There is no break here on purpose: this falls through to the shared break after creating
        // the handler. The frame queue exists only on API 16 and up, where Choreographer is
        // available.
        case UNINITIALIZED:
            handler = new Handler(mainLooper);
            if (Build.VERSION.SDK_INT >= 16)
            {
                frameQueue = new ChoreographerQueue();
            }
        default:
            /* if (state == ACTIVE) duplicate init ignored */
            break;
        }
        state = ACTIVE;
    }

    /**
     * If any messages are pending or will arrive on main thread after the
     * method is invoked, they will be cancelled.
     */
    public static void cancelAll()
    {
        runInternal(null, false);
    }

    /**
     * If any messages are pending or will arrive on main thread after the
     * method is invoked, they will be cancelled.
     * Then on main thread the passed runnable is executed.
     * 
     * @param runnable runnable to invoke on main thread
     */
    public static void runNow(Runnable runnable)
    {
        runInternal(runnable, true);
    }

    private static void runInternal(final Runnable runnable, final boolean preserveToken)
    {
        if (state == ACTIVE)
        {
            state = SHUTTING_DOWN;
            if (null != frameQueue)
            {
                frameQueue.removeByToken(null);
            }
            // runNow removes only what == 0 messages, so timed events (what == 1) can still run
            // before shutdown. cancelAll removes everything.
            if (preserveToken)
            {
                handler.removeMessages(0);
            }
            else
            {
                handler.removeCallbacksAndMessages(null);
            }
            // waits until no message with what == 1 is left, then shuts down
            pendingTask = new Runnable()
            {
                @Override
                public void run()
                {
                    // The check repeats every 100 ms until no what == 1 message is left. Only then
                    // does the state become UNINITIALIZED.
                    if (!handler.hasMessages(1))
                    {
                        state = UNINITIALIZED;
                        handler = null;
                        frameQueue = null;

                        pendingTask = null;
                        if (null != runnable)
                        {
                            runnable.run();
                        }
                    }
                    else
                    {
                        handler.postDelayed(this, 100);
                    }
                }
            };
            // The first check runs synchronously. If nothing is left, shutdown finishes and the
            // runnable runs at once on the calling thread, not necessarily the main thread.
            pendingTask.run();
        }
        else
        {
            // Outside ACTIVE, cancelAll does nothing, but runNow throws AssertionError.
            Asserts.checkState(null == runnable);
        }
    }

    /**
     * Returns true if MainThread is not active.
     */
    public static boolean isInitialized()
    {
        return state == UNINITIALIZED;
    }

    /**
     * Returns main thread handler
     */
    public static Handler getHandler()
    {
        return handler;
    }

    /**
     * Invokes the passed Runnable on the main thread.
     */
    public static void post(Runnable runnable)
    {
        sendMessage(false, null, runnable);
    }

    /**
     * Sends the passed Runnable to the message queue. If token is not null,
     * it will be passed to the associated Message.
     */
    public static void sendMessage(boolean isTimedEvent, Object token, Runnable runnable)
    {
        if (state == ACTIVE)
        {
            handler.sendMessage(obtainMessage(isTimedEvent, token, runnable));
        }
        else
        {
            Asserts.checkState(false);
        }
    }

    /**
     * Invokes the passed Runnable on the main thread after delay milliseconds.
     */
    public static void postDelayed(Runnable runnable, long delay)
    {
        sendMessageDelayed(false, null, runnable, delay);
    }

    /**
     * Sends the passed Runnable message queue after delay milliseconds.
     * If token is not null, it will be passed to the associated Message.
     */
    public static void sendMessageDelayed(boolean isTimedEvent, Object token, Runnable runnable, long delay)
    {
        if (state == ACTIVE)
        {
            handler.sendMessageDelayed(obtainMessage(isTimedEvent, token, runnable), delay);
        }
        else
        {
            Asserts.checkState(false);
        }
    }

    /**
     * Invokes the passed Runnable on the main thread on the next frame,
     * or at the front of the message queue when no frame queue is available.
     */
    public static void postAtFront(Runnable runnable)
    {
        postAtFrontWithToken(null, runnable);
    }

    /**
     * Invokes the passed Runnable and associated token on the main thread
     * on the next frame, or at the front of the message queue when no frame
     * queue is available.
     */
    public static void postAtFrontWithToken(Object token, Runnable runnable)
    {
        if (state == ACTIVE)
        {
            // From API 16 on, the runnable waits for the next frame instead of jumping the message
            // queue.
            if (null != frameQueue)
            {
                frameQueue.post(token, runnable);
            }
            else
            {
                postAtFrontOfQueue(token, runnable);
            }
        }
        else
        {
            Asserts.checkState(false);
        }
    }

    /**
     * Posts the passed runnable at the front of the message queue.
     */
    public static void postAtFrontOfQueue(Object token, Runnable runnable)
    {
        sendMessageAtFrontOfQueue(false, token, runnable);
    }

    /**
     * Sends the passed Runnable to the front of the message queue.
     * If token is not null, it will be passed to the associated Message.
     */
    public static void sendMessageAtFrontOfQueue(boolean isTimedEvent, Object token, Runnable runnable)
    {
        if (state == ACTIVE)
        {
            handler.sendMessageAtFrontOfQueue(obtainMessage(isTimedEvent, token, runnable));
        }
        else
        {
            Asserts.checkState(false);
        }
    }

    /**
     * Removes any pending posts of runnable from the message queue.
     */
    public static void removeCallbacks(Runnable runnable)
    {
        removeCallbacksWithToken(runnable, null);
    }

    /**
     * Removes any pending posts of runnable with associated token = token from
     * the message queue.
     */
    public static void removeCallbacksWithToken(Runnable runnable, Object token)
    {
        if (state == ACTIVE)
        {
            // A null token removes every post of the runnable, whatever token it carries. The
            // frame queue follows the same rule.
            handler.removeCallbacks(runnable, token);
            if (null != frameQueue)
            {
                frameQueue.remove(runnable, token);
            }
        }
        else
        {
            Asserts.checkState(false);
        }
    }

    private static Message obtainMessage(boolean isTimedEvent, Object token, Runnable runnable)
    {
        Message result = Message.obtain(handler, runnable);
        // what marks timed events so that shutdown can wait for them. obj holds the token so that
        // removals can match it.
        result.what = isTimedEvent ? 1 : 0;
        result.obj = token;
        return result;
    }
}
