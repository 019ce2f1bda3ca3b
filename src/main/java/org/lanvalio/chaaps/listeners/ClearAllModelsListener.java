/*
 * Registered through BaseActivity.addClearDataListener; onClearData resets the implementing
 * model's cached data.
 */
package org.lanvalio.chaaps.listeners;

public interface ClearAllModelsListener {
    boolean onClearData();
}
