package org.lanvalio.chaaps.apiAI.models;

import org.lanvalio.chaaps.fragments.appointments.model.Provider;
import org.lanvalio.chaaps.models.Patient;

/**
 * Holds a patient together with a provider
 */
public class CustomPatientProviderModel {
    /**
     * Neither field is set or checked here, so both may be null.
     */
    public Patient patient;
    public Provider provider;
}
