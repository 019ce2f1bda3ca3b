package org.lanvalio.chaaps.listeners;

import android.content.Intent;

/**
 * Receives the camera or gallery intent to start for a result.
 */
public interface CaptureImageIntentListener {
    void passImageIntent(Intent intent, int requestCode);
}
