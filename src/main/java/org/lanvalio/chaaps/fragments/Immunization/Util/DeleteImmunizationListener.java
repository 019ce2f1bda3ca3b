/*
 * Callback fired after an immunization record has been deleted.
 */
package org.lanvalio.chaaps.fragments.Immunization.Util;

public interface DeleteImmunizationListener {
    void onImmunizationDeleted();
}
