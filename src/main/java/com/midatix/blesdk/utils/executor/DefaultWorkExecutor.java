/*
 * Thread pool built with one core thread, a maximum of the processor count, a thirty-second
 * keep-alive and an unbounded FIFO queue.
 */
package com.midatix.blesdk.utils.executor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's pool for background work.
 */
public class DefaultWorkExecutor extends ThreadPoolExecutor {

    public DefaultWorkExecutor() {
        super(1, Runtime.getRuntime().availableProcessors(), 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    }
}
