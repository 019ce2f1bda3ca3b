package org.lanvalio.chaaps.communication.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background worker shared by the app; jobs run one after another, off the main thread.
 */
public class CustomThread {

    private static CustomThread sInstance;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public static synchronized CustomThread getInstance() {
        if (sInstance == null) {
            sInstance = new CustomThread();
        }
        return sInstance;
    }

    public void startThreadCall(Runnable runnable) {
        mExecutor.execute(runnable);
    }
}
