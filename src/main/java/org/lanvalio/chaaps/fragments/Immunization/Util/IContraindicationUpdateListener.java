/*
 * Callback fired whenever a contraindication's data changes.
 */
package org.lanvalio.chaaps.fragments.Immunization.Util;

public interface IContraindicationUpdateListener{
    void onDataUpdated();
}
