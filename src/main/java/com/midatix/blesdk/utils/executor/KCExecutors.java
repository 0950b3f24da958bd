/*
 * Keeps one process-wide ThreadPoolExecutor for I/O work, built lazily with the holder-class
 * idiom. IO and executeOnIO delegate to the shared dispatcher under their own keys.
 */
package com.midatix.blesdk.utils.executor;

import com.baidu.protect.sdk.Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb;

import java.util.concurrent.ThreadPoolExecutor;

public class KCExecutors {

    private final ThreadPoolExecutor mIoExecutor;

    /**
     * The JVM initializes this holder only on first access, so INSTANCE is created once and
     * thread-safely.
     */
    private static class SingletonHolder {
        private static final KCExecutors INSTANCE = new KCExecutors();
    }

    private KCExecutors() {
        super();
        mIoExecutor = new DefaultWorkExecutor();
    }

    //
    // Getter
    //
    public static ThreadPoolExecutor IO() {

        return (ThreadPoolExecutor) Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.l(-16163, null, (Object[]) null);
    }

    //
    // Execute
    //
    public static void executeOnIO(Runnable command) {
        // Uses the dispatcher's void entry point because nothing is returned.
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-16190, null, new Object[]{command});
    }
}
