/*
 * Keeps two shared lab order lists, pending and completed, each created lazily and replaced or
 * extended as pages arrive. Every constructed instance registers itself through
 * BaseActivity.addClearDataListener, and onClearData on any of them nulls both shared lists. The
 * append methods add a page's orders to a shared list and take that page's pagination meta. The
 * isValid checks read the shared instances, not the receiver.
 */
package org.lanvalio.chaaps.fragments.labs;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.PaginationMetaModel;

public class LabsListModel implements Serializable, ClearAllModelsListener
{
    private static LabsListModel pendingInstance = null;
    private static LabsListModel completedInstance = null;
    public Response response = new Response();

    /**
     * Registration happens on every construction, including instances Gson builds through this
     * no-argument constructor.
     */
    public LabsListModel()
    {
        BaseActivity.addClearDataListener(this);
    }

    public static LabsListModel getPendingInstance()
    {
        if (pendingInstance == null) {
            pendingInstance = new LabsListModel();
        }
        return pendingInstance;
    }

    /**
     * Replaces the shared pending list with the given model; the receiver is unchanged.
     */
    public void setPendingList(LabsListModel wssRequest)
    {
        pendingInstance = wssRequest;
    }

    /**
     * Adds the new page's orders to the shared pending list, not the receiver, and takes the new
     * page's meta, so the pagination state reflects the latest page. getPendingInstance or
     * setPendingList must have set the shared instance first.
     */
    public void appendPending(LabsListModel pendingList)
    {
        pendingInstance.response.data.addAll(pendingList.response.data);
        pendingInstance.response.meta = pendingList.response.meta;
    }

    public static LabsListModel getCompletedInstance()
    {
        if (completedInstance == null) {
            completedInstance = new LabsListModel();
        }
        return completedInstance;
    }

    public void setCompletedList(LabsListModel wssRequest)
    {
        completedInstance = wssRequest;
    }

    /**
     * Mirrors appendPending for the completed list.
     */
    public void appendComplete(LabsListModel pendingList)
    {
        completedInstance.response.data.addAll(pendingList.response.data);
        completedInstance.response.meta = pendingList.response.meta;
    }

    /**
     * Clears both shared lists at once, whichever instance receives the call.
     */
    @Override
    public boolean onClearData()
    {
        pendingInstance = null;
        completedInstance = null;

        return true;
    }

    /**
     * Adds each order that the completed list does not already contain, using LabOrder's equals
     * through ArrayList.contains, so a repeated order is kept once. Unlike appendComplete, it
     * leaves meta unchanged.
     */
    public void appendList(LabsListModel labsListModel)
    {
        for (LabOrder labOrder : labsListModel.response.data) {
            if (!getCompletedInstance().response.data.contains(labOrder)) {
                getCompletedInstance().response.data.add(labOrder);
            }
        }
    }

    /**
     * Checks the shared pending list, creating an empty one if none exists, so the answer does not
     * depend on the receiver.
     */
    public boolean isValidPendingData()
    {
        return ListUtil.isValidList(getPendingInstance().response.data);
    }

    public boolean isValidCompletedData()
    {
        return ListUtil.isValidList(getCompletedInstance().response.data);
    }

    public static class Meta
    {
        public boolean nextPage;
        public boolean prevPage;
        public int page;
        public int limit;
        public int count;
    }

    public static class Response implements Serializable
    {
        @SerializedName ("code")
        public String code;

        @SerializedName ("msg")
        public String message;

        public PaginationMetaModel meta;

        /**
         * Starts as an empty list so appends and contains checks work before any response is
         * parsed.
         */
        @SerializedName ("data")
        public ArrayList<LabOrder> data = new ArrayList<>();

    }
}
