package com.tellalix.chipdnamobile;

/**
 * Whether the terminal has to fetch its configuration from the terminal management system
 * again. It starts set, and is kept in the local property store.
 */
class TmsUpdateFlag {
    private static TmsUpdateFlag instance;
    private boolean updateRequired;

    private TmsUpdateFlag() {
        updateRequired = LocalPropertyStore.getInstance().getProperty("tms", "updateRequired", true);
    }

    static synchronized TmsUpdateFlag getInstance() {
        if (instance == null) {
            instance = new TmsUpdateFlag();
        }
        return instance;
    }

    boolean isUpdateRequired() {
        return updateRequired;
    }

    void setValue(String value) {
        updateRequired = Boolean.parseBoolean(value);
    }

    void reset() {
        updateRequired = true;
    }

    void persist() throws ChipDnaMobileException {
        LocalPropertyStore store = LocalPropertyStore.getInstance();
        store.setProperty("tms", "updateRequired", updateRequired);
        store.save();
    }

    void save() throws ChipDnaMobileException {
        persist();
    }
}
