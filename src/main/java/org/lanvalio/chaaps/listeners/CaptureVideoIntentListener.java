package org.lanvalio.chaaps.listeners;

import android.content.Intent;

/**
 * Receives the video capture or pick intent to start for a result.
 */
public interface CaptureVideoIntentListener {
    void passVideoIntent(Intent intent, int requestCode);
}
