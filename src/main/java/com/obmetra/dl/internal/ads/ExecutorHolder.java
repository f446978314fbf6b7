package com.obmetra.dl.internal.ads;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The SDK's shared background executor; its threads come from NamedThreadFactory.
 */
public final class ExecutorHolder {

    private static final Executor EXECUTOR = Executors.newFixedThreadPool(3, new NamedThreadFactory());

    public static Executor getExecutor() {
        return EXECUTOR;
    }
}
