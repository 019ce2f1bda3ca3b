/*
 * Shares one lazily created holder of a slot response. Its data object holds a list of DaySlot
 * entries along with slot_time and book_per_slot strings. Each DaySlot can be blocked with a
 * reason and lists its Appointment objects. setList installs a parsed model and marks it loaded,
 * and onClearData drops the shared reference.
 */
package org.lanvalio.chaaps.fragments.appointments.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.ListUtil;

public class SlotDetailModel implements ClearAllModelsListener {

    private static SlotDetailModel _obj;
    public Response response = new Response();
    public boolean isServiceDataLoaded;


    public SlotDetailModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static SlotDetailModel getInstance() {
        if (_obj == null) {
            _obj = new SlotDetailModel();
        }
        return _obj;
    }

    /**
     * Marking the model loaded here separates a parsed model from the empty default that
     * getInstance builds, whose flag starts false.
     */
    public void setList(SlotDetailModel model) {
        _obj = model;
        _obj.isServiceDataLoaded = true;
    }

    /**
     * Checks data for null first, so a response without a data object reads as invalid instead of
     * throwing. Only then is the slots list checked.
     */
    public boolean isValidData() {
        return getInstance().response.data != null && ListUtil.isValidList(getInstance().response.data.slots);
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public static class Response {

        public String code;
        public String msg;
        @SerializedName("data")
        public DetailData data;
    }

    public static class DetailData {
        public ArrayList<DaySlot> slots;
        @SerializedName("slot_time")
        public String slotTime;
        @SerializedName("book_per_slot")
        public String bookPerSlot;
    }

    public static class DaySlot {
        public boolean block;
        @SerializedName("block_reason")
        public String blockReason;
        @SerializedName("datetime")
        public String dateTime;
        @SerializedName("slot_time")
        public String slotTime;
        @SerializedName("end_time")
        public String endTime;
        @SerializedName("start_time")
        public String startTime;
        public ArrayList<Appointment> appointments;
    }

}
