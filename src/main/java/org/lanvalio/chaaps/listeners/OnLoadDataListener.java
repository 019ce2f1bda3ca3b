package org.lanvalio.chaaps.listeners;

/**
 * Called once the data has been loaded.
 */
public interface OnLoadDataListener {
    void onLoadSuccess();
}
