// Stand-in for the Nuance dictation session: the Nuance SDK can't be had, so no dictation is started.
package org.lanvalio.chaaps.util.nuance;

import android.app.Activity;

/**
 * A dictation session opened by a screen in onCreate and closed in onDestroyView.
 */
public class NuanceUtil {
    private static NuanceUtil _instance;

    public static NuanceUtil getInstance() {
        if (_instance == null) {
            _instance = new NuanceUtil();
        }
        return _instance;
    }

    public void init(Activity activity) {
    }

    /**
     * Ends the session and drops the shared instance.
     */
    public void close() {
        _instance = null;
    }
}
