package com.tellalix.chipdnamobile;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The library's entry point. initialise sets up the property store and settings; listeners then
 * receive every callback the PIN pad session dispatches.
 */
class ChipDnaMobile {

    interface Listener {
        void onCallback(ListenerCallback callback);
    }

    private static ChipDnaMobile instance;

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    /**
     * The store lives in the context's files directory. A null context keeps it in memory.
     */
    static synchronized void initialise(Context context) {
        if (context != null) {
            LocalPropertyStore.setDirectory(context.getFilesDir());
            AudioUtils.setContext(context);
        }
        ChipDnaMobileProperties.initialise();
        instance = new ChipDnaMobile();
    }

    static synchronized boolean isInitialized() {
        return instance != null;
    }

    static synchronized ChipDnaMobile getInstance() {
        if (instance == null) {
            throw new ChipDnaMobileInitialisationException("ChipDnaMobile hasn't been initialised");
        }
        return instance;
    }

    void addListener(Listener listener) {
        listeners.add(listener);
    }

    void dispatch(ListenerCallback callback) {
        for (Listener listener : listeners) {
            listener.onCallback(callback);
        }
    }
}
