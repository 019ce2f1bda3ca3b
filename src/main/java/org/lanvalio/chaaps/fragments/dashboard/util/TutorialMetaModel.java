/*
 * Holds the tutorial metadata response as a process-wide singleton. The network layer replaces it
 * with each parsed result, and a clear-data event discards it. Every accessor reads through
 * getInstance() rather than this, so a stale reference still answers from the current object.
 * isServiceDataLoaded tells whether the current object came from the server.
 */
package org.lanvalio.chaaps.fragments.dashboard.util;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.TextUtils;

public class TutorialMetaModel implements ClearAllModelsListener, Serializable {
    private static TutorialMetaModel _instance;
    public Response response = new Response();
    public boolean isServiceDataLoaded;

    private TutorialMetaModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static TutorialMetaModel getInstance() {
        if (_instance == null) {
            _instance = new TutorialMetaModel();
        }
        return _instance;
    }

    /**
     * The parameter shadows the static field, so this writes the singleton. Afterwards
     * getInstance() returns the parsed object, and the loaded flag is set on that object, not on
     * the receiver.
     */
    public void setList(TutorialMetaModel _instance) {
        this._instance = _instance;
        _instance.isServiceDataLoaded = true;
    }

    /**
     * Dropping the instance makes the next getInstance() build a new empty model. Its null data
     * makes every validity check false until another response arrives.
     */
    @Override
    public boolean onClearData() {
        if (_instance != null) {
            _instance.isServiceDataLoaded = false;
        }
        _instance = null;
        return true;
    }

    public boolean isVideoDataValid() {
        return getInstance().isDataValid() && getInstance().response.data.video != null;
    }

    public boolean isDataValid() {
        return getInstance().response.data != null;
    }

    public boolean isDocumentDataValid() {
        return getInstance().isDataValid() && getInstance().response.data.document != null;
    }

    public String getDocumentId() {
        return getInstance().isDocumentDataValid() ?
                TextUtils.getValidText(getInstance().response.data.document.attachmentId) : "";
    }

    public String getVideoUrl() {
        return getInstance().isVideoDataValid() ?
                TextUtils.getValidText(getInstance().response.data.video.path) : "";
    }

    public class Response implements Serializable {
        public String code;
        @SerializedName("msg")
        public String message;
        public TutorialData data;
    }

    public class TutorialData {
        public TutorialMetaItem document;
        public TutorialMetaItem video;
    }

    public class TutorialMetaItem {
        public String title;
        public String path;
        @SerializedName("attachment_id")
        public String attachmentId;
    }
}
