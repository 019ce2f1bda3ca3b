/*
 * Works out whether a PCP is available and reports the answer once to a listener, and also offers
 * static helpers for clickable link text and for copying care-team lists. loadPcpAvailability
 * either answers at once from the PcpAvailablilityModel singleton or asks ConnectService to fetch
 * the data. When the fetch returns, pcpAvailabilityCallback stores the result in that model and
 * hands the answer to the waiting listener. All callers share one pending listener field, so a
 * second load started before the first reply replaces the first caller's listener.
 */
package org.lanvalio.chaaps.fragments.connect;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.connect.models.PcpAvailablilityModel;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.models.ccm.CareTeamModel;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.services.ConnectService;
import org.lanvalio.chaaps.util.ListUtil;

public class ConnectUtil implements ClearAllModelsListener {

    public interface OnServiceLoaded {
        void onDataLoaded(boolean isAvailable);
    }

    private static ConnectUtil _instance;
    /**
     * Holds the caller of the current load until pcpAvailabilityCallback or the cached branch
     * answers it, then is cleared so no caller is answered twice.
     */
    private OnServiceLoaded specialityDataListener;

    public static ConnectUtil getInstance() {
        if (_instance == null) {
            _instance = new ConnectUtil();
        }
        return _instance;
    }

    public void loadPcpAvailability(final FragmentActivity act, final OnServiceLoaded listener, boolean forceLoad) {
        this.specialityDataListener = listener;
        // A fetch runs when the model has not been loaded since it was last created or cleared, or
        // when forceLoad is set; otherwise the cached answer is used.
        if (!PcpAvailablilityModel.getInstance().isServiceDataLoaded || forceLoad) {
            new ConnectService(act).getIsPcpAvailable(new CallBack(this, "pcpAvailabilityCallback"), false);
        } else if (listener != null) {
            // The answer is given at once, so the listener stored above is dropped and a later
            // callback from another request cannot call it again.
            specialityDataListener = null;
            listener.onDataLoaded(PcpAvailablilityModel.getInstance().isPcpAvailable());
        }
    }

    /**
     * The CallBack in loadPcpAvailability names this method by string, so its name and its
     * (sender, data) parameters must stay as they are.
     */
    public void pcpAvailabilityCallback(Object sender, Object data) {
        // setList swaps the singleton for the parsed object, so every getInstance() call below
        // reads the new data.
        PcpAvailablilityModel.getInstance().setList((PcpAvailablilityModel) data);
        boolean isValid = ("" + PcpAvailablilityModel.getInstance().response.code).equalsIgnoreCase("0");
        // The listener is taken and the field cleared before the call, so a listener that starts a
        // new load from inside onDataLoaded keeps its new registration.
        OnServiceLoaded listener = specialityDataListener;
        specialityDataListener = null;
        if (listener != null) {
            listener.onDataLoaded(PcpAvailablilityModel.getInstance().isPcpAvailable());
        }
    }

    /**
     * The click span covers the whole text and forwards to listener when it is not null; a
     * TextView must have LinkMovementMethod (see makeLinksFocusable) before the click fires, and
     * empty text gives zero-length spans.
     */
    public static SpannableString makeLinkSpan(final FragmentActivity act, CharSequence text, final View.OnClickListener listener) {
        SpannableString sp = new SpannableString(text);
        sp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null)
                    listener.onClick(widget);
            }
        }, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        sp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(act, R.color.blue_link)), 0, text.length(), 0);
        return sp;
    }

    public static void makeLinksFocusable(TextView textView) {
        MovementMethod m = textView.getMovementMethod();
        // Replaces the movement method only when it is missing or not a LinkMovementMethod, and
        // only when the view allows clickable links.
        if ((m == null) || !(m instanceof LinkMovementMethod)) {
            if (textView.getLinksClickable()) {
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * Returns a new list that is empty for an invalid input and otherwise holds clones; an element
     * is skipped when the result already holds an equal one by CareTeam's equals.
     */
    public static ArrayList<CareTeamModel.CareTeam> getClonedMetaObj(List<?> metaCareTeam) {
        ArrayList<CareTeamModel.CareTeam> metaList = new ArrayList<>();
        if (ListUtil.isValidList(metaCareTeam)) {
            for (CareTeamModel.CareTeam ct : (ArrayList<CareTeamModel.CareTeam>) metaCareTeam) {
                if (!metaList.contains(ct)) {
                    metaList.add(ct.clone());
                }
            }
        }
        return metaList;
    }

    @Override
    public boolean onClearData() {
        return false;
    }
}
