/*
 * Registered once as lifecycle callbacks, the tracker keeps two flags: mForeground, whether the
 * app counts as visible, and mPaused, whether the latest event was a pause. A resume sets both
 * flags and cancels any pending background check, and it notifies listeners only when the app
 * changes from background to foreground. A pause posts a delayed check to the main looper, and
 * that check switches to background only if the app is still paused when it runs. Listeners sit in
 * a copy-on-write list, so a listener may add or remove itself while being notified.
 */
package org.lanvalio.chaaps.util.appBackground;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells whether the app has a resumed activity. Going to the background is reported only when no
 * activity resumes within CHECK_DELAY_MS of the last pause, so moving between activities is not
 * taken for leaving the app.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    /**
     * Grace period between a pause and the background check; a resume within this time cancels the
     * check.
     */
    private static final long CHECK_DELAY_MS = 500;
    private static Foreground sInstance;

    private boolean mForeground;
    private boolean mPaused = true;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Listener> mListeners = new CopyOnWriteArrayList<>();
    private Runnable mCheck;

    /**
     * The first call registers the tracker with the application.
     */
    public static Foreground get(Application application) {
        // Only the first call registers the tracker; later calls ignore the argument and return
        // the same tracker.
        if (sInstance == null) {
            sInstance = new Foreground();
            application.registerActivityLifecycleCallbacks(sInstance);
        }
        return sInstance;
    }

    public boolean isForeground() {
        return mForeground;
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mPaused = false;
        // This is read before mForeground is set, so listeners hear only about a real change and
        // not about every switch between activities.
        boolean wasBackground = !mForeground;
        mForeground = true;
        if (mCheck != null) {
            // Cancelling the pending check stops a quick pause followed by a resume from being
            // reported as going to the background.
            mHandler.removeCallbacks(mCheck);
        }
        if (wasBackground) {
            for (Listener listener : mListeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mPaused = true;
        // Only the latest pause's check is kept, so a burst of pauses leads to at most one pending
        // check.
        if (mCheck != null) {
            mHandler.removeCallbacks(mCheck);
        }
        mCheck = () -> {
            // Both flags are read when the delay ends. For example, a pause at 0 ms with no resume
            // by 500 ms reports background once, and mForeground then stays false so the report is
            // not repeated until a resume.
            if (mForeground && mPaused) {
                mForeground = false;
                for (Listener listener : mListeners) {
                    listener.onBecameBackground();
                }
            }
        };
        mHandler.postDelayed(mCheck, CHECK_DELAY_MS);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
