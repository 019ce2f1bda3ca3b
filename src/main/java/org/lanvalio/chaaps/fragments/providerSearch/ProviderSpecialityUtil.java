/*
 * Lazily created singleton that loads three lookup lists (specialities, practice locations and
 * practice specialities) through ProviderSearchService. It caches each list in its own model
 * singleton. Each load method answers at once when its cached model is valid. Otherwise it keeps
 * the caller's listener in a field and starts a request; the reply reaches the matching callback,
 * which fills the model and then notifies and clears that listener.
 */
package org.lanvalio.chaaps.fragments.providerSearch;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import org.lanvalio.chaaps.fragments.providerSearch.models.PracticeLocListModel;
import org.lanvalio.chaaps.fragments.providerSearch.models.PracticeSpecialityListModel;
import org.lanvalio.chaaps.fragments.providerSearch.models.SpecialityItemModel;
import org.lanvalio.chaaps.fragments.providerSearch.models.SpecialityListModel;
import org.lanvalio.chaaps.fragments.providerSearch.services.ProviderSearchService;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.listeners.OnLoadDataListener;
import org.lanvalio.chaaps.services.CallBack;

public class ProviderSpecialityUtil implements ClearAllModelsListener {
    /**
     * Shared instance, created on the first getInstance call.
     */
    private static ProviderSpecialityUtil _instance;
    /**
     * Caller waiting for the speciality list; set only when a fetch starts and cleared once it has
     * been notified.
     */
    private SpecialityDataLoadedListener specialityDataListener;
    private OnLoadDataListener mOnLoadDataListener;
    private OnLoadDataListener mOnPracticeSpecialityLoadListener;

    public static ProviderSpecialityUtil getInstance() {
        if (_instance == null)
            _instance = new ProviderSpecialityUtil();

        return _instance;
    }

    public interface SpecialityDataLoadedListener {
        void onDataLoaded(ArrayList<SpecialityItemModel> specialityList);
    }

    /**
     * The listener may be null: the search fragment's onCreate calls this only to fill the cache.
     * When a fetch starts, the listener replaces any earlier pending one, so only the latest
     * caller is told.
     */
    public void loadSpecialityData(FragmentActivity act, SpecialityDataLoadedListener listener) {
        if (SpecialityListModel.getInstance().isDataValid()) {
            //already have data
            if (listener != null)
                listener.onDataLoaded(SpecialityListModel.getInstance().getData());
        } else {
            specialityDataListener = listener;
            ProviderSearchService providerSearchService = new ProviderSearchService(act);
            providerSearchService.getProvidersSpeciality(new CallBack(this, "providerSpecialityCallback"), false);
        }
    }

    /**
     * Stores the reply and hands the model's data to the waiting listener even when the status
     * code is not 0. The listener is then cleared so it is called only once.
     */
    public void providerSpecialityCallback(Object request, Object response) {
        SpecialityListModel.getInstance().setList((SpecialityListModel) response);
        String statusCode = "" + SpecialityListModel.getInstance().response.code;
        boolean success = statusCode.equalsIgnoreCase("" + 0);

        if (specialityDataListener != null) {
            specialityDataListener.onDataLoaded(SpecialityListModel.getInstance().getData());
            specialityDataListener = null;
        }
    }

    /**
     * The listener may be null. practiceLocCallback calls onLoadSuccess without checking any
     * status, so it is also called after a failed reply.
     */
    public void loadPracticeLocData(FragmentActivity act, OnLoadDataListener onLoadDataListener) {
        if (PracticeLocListModel.getInstance().isDataValid()) {
            //already have data
            if (onLoadDataListener != null)
                onLoadDataListener.onLoadSuccess();
        } else {
            // Location and practice-speciality loads each hold their own listener. Starting the
            // same load again while it is pending replaces the earlier listener.
            mOnLoadDataListener = onLoadDataListener;
            ProviderSearchService providerSearchService = new ProviderSearchService(act);
            providerSearchService.loadPracticeLocations(new CallBack(this, "practiceLocCallback"), false);
        }
    }

    /**
     * Stores the reply, then calls onLoadSuccess and clears the listener so it is notified once.
     */
    public void practiceLocCallback(Object request, Object response) {
        PracticeLocListModel.getInstance().setList((PracticeLocListModel) response);
        if (mOnLoadDataListener != null) {
            mOnLoadDataListener.onLoadSuccess();
            mOnLoadDataListener = null;
        }
    }

    public void loadPracticeSpecialityData(FragmentActivity act, OnLoadDataListener onLoadDataListener) {
        if (PracticeSpecialityListModel.getInstance().isDataValid()) {
            //already have data
            if (onLoadDataListener != null)
                onLoadDataListener.onLoadSuccess();
        } else {
            mOnPracticeSpecialityLoadListener = onLoadDataListener;
            ProviderSearchService providerSearchService = new ProviderSearchService(act);
            providerSearchService.loadPracticeSpeciality(new CallBack(this, "practiceSpecialityCallback"), false);
        }
    }

    /**
     * Same pattern as practiceLocCallback: the model is filled first, then the single pending
     * listener is notified and cleared.
     */
    public void practiceSpecialityCallback(Object request, Object response) {
        PracticeSpecialityListModel.getInstance().setList((PracticeSpecialityListModel) response);
        if (mOnPracticeSpecialityLoadListener != null) {
            mOnPracticeSpecialityLoadListener.onLoadSuccess();
            mOnPracticeSpecialityLoadListener = null;
        }
    }

    /**
     * Leaves the cached models and pending listeners as they are, and returns false.
     */
    @Override
    public boolean onClearData() {
        return false;
    }
}
