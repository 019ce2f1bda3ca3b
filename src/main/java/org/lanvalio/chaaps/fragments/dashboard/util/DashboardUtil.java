/*
 * Loads tutorial metadata and opens the tutorial video from it. loadTutorialMetaLoaded either
 * answers from the cached TutorialMetaModel or asks DashboardServices for fresh data. The response
 * comes back through tutorialMetaCallback, which stores it and notifies the listener that the load
 * call saved in a field. openVideoTutorialFragment reads that stored model, so it depends on a
 * load having finished.
 */
package org.lanvalio.chaaps.fragments.dashboard.util;

import androidx.fragment.app.FragmentActivity;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.HelpFragments.VimeoVideoFragment;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.ToastUtil;

public class DashboardUtil implements ClearAllModelsListener {
    private static DashboardUtil _instance;
    private OnMetaLoaded onMetaLoaded;

    public interface OnMetaLoaded {
        void onDataLoaded();
    }

    public static DashboardUtil getInstance() {
        if (_instance == null) {
            _instance = new DashboardUtil();
        }
        return _instance;
    }

    /**
     * Each call overwrites the saved listener, so if two loads overlap only the last caller hears
     * the callback. With cached data and loadMeta false, the listener fires at once and no request
     * is made; isRefresh only decides whether a loader is shown.
     */
    public void loadTutorialMetaLoaded(FragmentActivity act, boolean isRefresh, boolean loadMeta, OnMetaLoaded onMetaLoaded) {
        this.onMetaLoaded = onMetaLoaded;
        if (TutorialMetaModel.getInstance().isServiceDataLoaded && !loadMeta) {
            if (onMetaLoaded != null) {
                onMetaLoaded.onDataLoaded();
            }
            return;
        }
        new DashboardServices(act).getTutorialsMeta(new CallBack(this, "tutorialMetaCallback"), isRefresh);
    }

    public void tutorialMetaCallback(Object tag, Object obj) {
        TutorialMetaModel.getInstance().setList((TutorialMetaModel) obj);
        if (onMetaLoaded != null) {
            onMetaLoaded.onDataLoaded();
        }
    }

    public void openVideoTutorialFragment(FragmentActivity act) {
        String videoUrl = TutorialMetaModel.getInstance().getVideoUrl();
        if (TutorialMetaModel.getInstance().isVideoDataValid() && TextUtils.isValidValues(videoUrl) && act != null) {
            BaseActivity.replaceFragment(act, VimeoVideoFragment.newInstance(videoUrl));
            DocToMeApplication.prefs.setTutotialPlayed(true);
        } else {
            ToastUtil.getInstance().showToastMsg(act, Constants.GENERAL_ERROR);
        }
    }

    @Override
    public boolean onClearData() {
        return false;
    }
}
