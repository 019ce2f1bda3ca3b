/*
 * Reports whether a data load ended in an error or succeeded.
 */
package org.lanvalio.chaaps.listeners;

public interface OnLoadDataErrorListener {
    void onLoadError();

    void onLoadSuccess();
}
