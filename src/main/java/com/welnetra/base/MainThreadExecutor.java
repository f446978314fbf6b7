package com.welnetra.base;

import java.util.concurrent.Executor;

public class MainThreadExecutor implements Executor
{
    /**
     * Not constructed directly; instances come from InstanceCache.
     */
    private MainThreadExecutor()
    {
    }

    @Override
    public void execute(Runnable command)
    {
        // Throws AssertionError unless MainThread is ACTIVE.
        MainThread.post(command);
    }
}
