/*
 * Called once settings load successfully; it has no error callback.
 */
package org.lanvalio.chaaps.listeners;

public interface OnLoadSettingListener {
    void onLoadSuccess();
}
