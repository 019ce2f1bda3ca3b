package org.lanvalio.chaaps.listeners;

import java.io.File;

/**
 * Receives the image file picked or taken.
 */
public interface CaptureImageListener {
    void captureImage(File imgFile);
}
