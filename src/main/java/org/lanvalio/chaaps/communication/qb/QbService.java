// Stand-in for the video-call service (its SDK and server can't be had here): it accepts the start and stops at once.
package org.lanvalio.chaaps.communication.qb;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class QbService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
