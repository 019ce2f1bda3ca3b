package org.lanvalio.chaaps.listeners;

/**
 * Reports the bytes of an upload sent so far out of the whole body.
 */
public interface FileUploadingProgressListener {
    void onUpdateProgress(long bytesRead, long contentLength);
}
