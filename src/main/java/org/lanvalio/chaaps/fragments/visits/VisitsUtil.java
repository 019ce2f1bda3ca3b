/*
 * Single shared loader for the visit list and for one encounter's note summary. Each load stores
 * the caller's OnDoneListener and fills a Urls template with the user token and patient id from
 * prefs (plus practice id and encounter id for summaries). It then issues a GET through
 * BaseService. The response returns by method name to patEncCallBack or encSummaryCallBack, which
 * copy it into the matching model singleton and then run the stored listener once.
 */
package org.lanvalio.chaaps.fragments.visits;

import androidx.fragment.app.FragmentActivity;

import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.visits.models.EncSummaryModel;
import org.lanvalio.chaaps.fragments.visits.models.EncountersListModel;
import org.lanvalio.chaaps.listeners.OnDoneListener;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.Urls;

public class VisitsUtil {
    /**
     * Created eagerly with the class, so getInstance always returns this one object.
     */
    private final static VisitsUtil _instance = new VisitsUtil();

    /**
     * Only one visits listener is held. A second visits load replaces it, and whichever visits
     * response arrives first runs the newer listener.
     */
    private OnDoneListener mLoadDataListener;

    /**
     * Holds one summary listener; a second tap before the first summary returns replaces it.
     */
    private OnDoneListener mSummaryListener;

    public static VisitsUtil getInstance() {
        return _instance;
    }

    private VisitsUtil() {
    }

    public void loadVisits(FragmentActivity activity, boolean isShowLoader, OnDoneListener loadDataListener) {
        mLoadDataListener = loadDataListener;
        // Argument order must match the placeholders in the visits URL template: token, then
        // patient id.
        String url = String.format(Urls.getPatEncUrl(),
                DocToMeApplication.prefs.getUserToken(),
                DocToMeApplication.prefs.getPid());
        BaseService service = new BaseService(activity);
        // CallBack finds patEncCallBack by name, so that public method must keep its name and its
        // (Object, Object) parameters.
        service.get(url, new CallBack(this, "patEncCallBack"), EncountersListModel.getInstance(), isShowLoader);
    }

    public void patEncCallBack(Object sender, Object result) {
        EncountersListModel.getInstance().setList((EncountersListModel) result);
        invokeListener();
    }

    public void loadNoteSummary(FragmentActivity activity, String id, OnDoneListener loadDataListener) {
        mSummaryListener = loadDataListener;
        // Argument order must match the summary template: token, practice id, patient id, then the
        // encounter id.
        String url = String.format(Urls.getEncSummaryUrl(),
                DocToMeApplication.prefs.getUserToken(),
                DocToMeApplication.prefs.getPracticeId(),
                DocToMeApplication.prefs.getPid(), id);
        BaseService service = new BaseService(activity);
        // Always shows the loader, because the summary is fetched on a tap with nothing on screen
        // to replace it.
        service.get(url, new CallBack(this, "encSummaryCallBack"), EncSummaryModel.getInstance(), true);
    }

    public void encSummaryCallBack(Object sender, Object result) {
        EncSummaryModel.getInstance().setList((EncSummaryModel) result);
        // The field is cleared before the listener runs, so a new summary load started inside the
        // listener keeps its own listener.
        OnDoneListener listener = mSummaryListener;
        mSummaryListener = null;
        if (listener != null) {
            listener.performDone();
        }
    }

    /**
     * Runs the stored listener and then clears it, so each stored listener runs at most once.
     */
    private void invokeListener() {
        if (mLoadDataListener != null) {
            mLoadDataListener.performDone();
            mLoadDataListener = null;
        }
    }
}
