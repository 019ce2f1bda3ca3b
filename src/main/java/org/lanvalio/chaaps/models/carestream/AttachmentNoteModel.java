/*
 * Holds one shared, parsed reply for an attachment note: a note header and its list of note
 * sections. getInstance creates the shared object on first use, and the constructor registers that
 * object with BaseActivity's clear-data listeners. setList swaps in a freshly parsed object, and
 * onClearData drops the shared reference so the next getInstance starts empty. Callers read and
 * write the nested response fields directly.
 */
package org.lanvalio.chaaps.models.carestream;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;

public class AttachmentNoteModel implements ClearAllModelsListener, Serializable {

    private static final long serialVersionUID = 1L;

    private static AttachmentNoteModel _instance;

    /**
     * Package-private, so other classes in this package can build instances too. Each
     * construction, including the new one getInstance makes after a clear, adds another clear-data
     * registration.
     */
    AttachmentNoteModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static AttachmentNoteModel getInstance() {
        if (_instance == null) {
            _instance = new AttachmentNoteModel();
        }

        return _instance;
    }

    /**
     * Replaces the shared reference rather than copying fields. The receiver plays no part, so
     * calling it on any instance gives the same result. Passing null makes the next getInstance
     * build an empty model.
     */
    public void setList(AttachmentNoteModel model) {
        _instance = model;
    }

    @Override
    public boolean onClearData() {
        _instance = null;
        return true;
    }

    public Response response = new Response();


    /**
     * Non-static inner class, so serializing a Response also writes the enclosing
     * AttachmentNoteModel it belongs to.
     */
    public class Response implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("msg")
        public String message;
        public String code;
        public Data data = new Data();
    }

    public class Data implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("Note")
        public Note note = new Note();

        @SerializedName("NoteSection")
        public ArrayList<NoteSection> noteSectionsList = new ArrayList<>();
    }

    public class Note implements Serializable{

        private static final long serialVersionUID = 1L;

        public String id;
        public String parent_id;
        public String user_id;
        public String pid;
        public String type;
        public String notes_type_id;
        public String created;
        public String in_progress;
        public String provider_name;
    }

    public class NoteSection implements Serializable{

        private static final long serialVersionUID = 1L;

        public String id;
        public String note;
        public String note_id;
        public String section_title;
        public String section_title_id;
        public String created;
        public String created_by;
    }
}
