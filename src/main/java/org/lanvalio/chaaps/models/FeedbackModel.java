/*
 * Keeps feedback data in a shared, lazily created object: setList installs a model and marks it
 * loaded, and onClearData clears the flag and drops it. FeedObject holds a feedback thread with
 * its list of Message entries. Neither class uses annotations, so JSON keys must match field names
 * such as created_at.
 */
package org.lanvalio.chaaps.models;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;

/**
 * The Class FeedbackModel.
 */
public class FeedbackModel implements ClearAllModelsListener {

    /**
     * The _instance.
     */
    private static FeedbackModel _obj;

    /**
     * The feedback.
     */
    public FeedObject feedback;
    public boolean isServiceDataLoaded;

    public String status;

    public String token;

    /**
     * Instantiates a new feedback model.
     */
    public FeedbackModel() {
        // Each construction registers with BaseActivity, so a model handed to setList can be
        // cleared too.
        BaseActivity.addClearDataListener(this);
    }

    /**
     * * Gets the single instance of feedback model.
     *
     * @return single instance of feedback model
     */
    public static FeedbackModel getInstance() {
        if (_obj == null)
            _obj = new FeedbackModel();
        return _obj;
    }

    /**
     * Sets the all list.
     *
     * @param data the new all list
     */
    public void setList(FeedbackModel data) {
        _obj = data;
        _obj.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        // Clears the flag on the receiver, then drops the shared reference, so the next
        // getInstance builds a fresh object with the flag false.
        isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    public static class FeedObject implements Serializable {
        public int id;
        public String created_at;
        public String name;
        public String email;
        public String token;
        public ArrayList<Message> messages;
    }

    public static class Message {
        public String subject;
        public String clean_text;
        public String text;
        public String app_id;
        public String model;
        public String oem;
        public String os_version;
        public String created_at;
        public int id;
        public String token;
        public String name;
        public String email;
    }
}
