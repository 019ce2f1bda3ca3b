package org.lanvalio.chaaps.fragments.rewards.interfaces;

/**
 * Interface Declared for Communicating the Patient's Points from rewards list to the rewards Fragment
 */
public interface OnPatientPointsLoadedListener {
    /**
     * Passes whether the patient's points data finished loading.
     */
    void onPointsLoaded(boolean isDataLoaded);
}
