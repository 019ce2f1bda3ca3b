package org.lanvalio.chaaps.listeners;

import java.io.File;

/**
 * Receives the video file picked or recorded.
 */
public interface CaptureVideoListener {
    void captureVideo(File videoFile);
}
