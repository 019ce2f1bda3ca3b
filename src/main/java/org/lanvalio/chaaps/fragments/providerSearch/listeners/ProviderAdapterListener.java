/*
 * Callback an adapter uses to hand the tapped provider search result to its host.
 */
package org.lanvalio.chaaps.fragments.providerSearch.listeners;

import org.lanvalio.chaaps.fragments.providerSearch.models.ProviderSearchModel;

public interface ProviderAdapterListener{
    void onProviderSelected(ProviderSearchModel.Data provider);
}
