package org.lanvalio.chaaps.listeners;

/**
 * Tells whether a service load succeeded.
 */
public interface LoadApiListener {
    void onLoadData(boolean isSuccess);
}
