package org.lanvalio.chaaps.listeners;

/**
 * Called once a job has finished.
 */
public interface OnDoneListener {
    void performDone();
}
