/*
 * Runs a countdown on a Handler and, when it runs out, marks the screen as locked in prefs and
 * opens PinCodeActivity if the app is in the foreground and not exiting. One shared instance is
 * used. start reads the timeout, fixes an absolute stop time and posts the first message, and
 * handleMessage reposts itself until that time passes and then calls onFinish. enableLock and
 * disableLock are the static entry points that restart or stop the timer and record whether
 * locking is enabled.
 */
package org.lanvalio.chaaps.util.appBackground;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.FragmentActivity;

import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.activities.PinCodeActivity;
import org.lanvalio.chaaps.util.Util;

public class LockScreen {

    /**
     * Length of the current countdown in ms, 0 until the first start; start uses this to know
     * whether earlier messages may still be queued.
     */
    private long mMillisInFuture = 0;

    /**
     * Absolute wall-clock time in ms at which the countdown ends, checked against
     * System.currentTimeMillis on every message.
     */
    private long mStopTimeInFuture;

    /**
     * The interval in millis that the user receives callbacks
     */
    private final long mCountdownInterval = 1000;

    private static LockScreen _instance;

    private static Context mAppContext;

    private static final int MSG = 1;

    private LockScreen() {

    }

    public static LockScreen getInstance(Activity callingSource) {
        // Only the application context is kept, so onFinish starts PinCodeActivity without
        // holding on to any calling activity.
        mAppContext = callingSource.getApplicationContext();
        if (_instance == null) {
            _instance = new LockScreen();
        }

        return _instance;
    }

    public final void cancel() {
        mHandler.removeMessages(MSG);
    }

    public final synchronized LockScreen start() {
        if (mMillisInFuture != 0)
            mHandler.removeMessages(MSG);

        // The saved value is in seconds: a saved 30 gives 30 * 1000 = 30000 ms, and the long
        // literal keeps the multiplication in long arithmetic.
        mMillisInFuture = DocToMeApplication.prefs.getLastSavedTime() * 1000L;

        mStopTimeInFuture = System.currentTimeMillis() + mMillisInFuture;

        mHandler.sendMessage(mHandler.obtainMessage(MSG));

        return this;
    }

    public void onTick(long millisUntilFinished) {

    }

    public void onFinish() {
        mHandler.removeMessages(MSG);

        // Does nothing if the screen is already locked, so a repeated finish cannot open a second
        // PIN screen.
        if(!DocToMeApplication.prefs.getScreenLocked()){
            DocToMeApplication.prefs.setScreenLocked(true);

            if(!DocToMeApplication.prefs.isAppExit()){
                Foreground foreground = Foreground.get((DocToMeApplication) mAppContext);
                // In the background only the locked flag is set and no activity is started.
                if (foreground.isForeground()) {
                    Intent intent = new Intent(mAppContext, PinCodeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mAppContext.startActivity(intent);
                }
                else{
                    DocToMeApplication.prefs.setScreenLocked(true);
                }
            }
        }
    }

    /**
     * The no-arg Handler binds to the Looper of the thread that first creates the LockScreen, so
     * every message and onFinish run on that thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            final long millisLeft = mStopTimeInFuture
                    - System.currentTimeMillis();

            if (millisLeft <= 0) {

                LockScreen.this.onFinish();
            } else if (millisLeft < mCountdownInterval) {
                // no tick, just delay until done
                sendMessageDelayed(obtainMessage(MSG), millisLeft);
            } else {
                long lastTickStart = System.currentTimeMillis();
                LockScreen.this.onTick(millisLeft);

                // take into account user's onTick taking time to execute
                long delay = lastTickStart + mCountdownInterval
                        - System.currentTimeMillis();

                // special case: user's onTick took more than interval to
                // complete, skip to next interval
                while (delay < 0)
                    delay += mCountdownInterval;

                // Example: with a 1000 ms interval and an onTick that takes 2300 ms, delay starts
                // at -1300, and the loop raises it to -300 and then 700, so the next tick lands on
                // the next whole interval.
                sendMessageDelayed(obtainMessage(MSG), delay);
            }
        }
    };

    public static void enableLock(FragmentActivity act) {

        if (Util.isPinCodeSet()) {
            // An already locked screen is left as it is; otherwise any pending countdown is
            // dropped and a new one starts from the saved timeout.
            if (!DocToMeApplication.prefs.getScreenLocked()) {
                LockScreen.getInstance(act).cancel();
                LockScreen.getInstance(act).start();
            }
            DocToMeApplication.prefs.setScreenLockEnabled(true);
        }
    }

    public static void disableLock(FragmentActivity act) {
        // The timer and the locked flag are reset only while the screen is not locked; the enabled
        // flag is cleared in every case.
        if (!DocToMeApplication.prefs.getScreenLocked()) {
            LockScreen.getInstance(act).cancel();
            DocToMeApplication.prefs.setScreenLocked(false);
        }
        DocToMeApplication.prefs.setScreenLockEnabled(false);
    }
}
