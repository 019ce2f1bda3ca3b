/*
 * Holds the shared, parsed goals reply, grouped by type. Each group carries a type string and its
 * list of goals under the "goal" key. getInstance lazily creates the object and registers it for
 * clear-data events, setList swaps in a parsed reply, and onClearData drops it. isValidData
 * reports whether any goal group arrived.
 */
package org.lanvalio.chaaps.models.ccm;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;

public class CCMGoalsModel implements ClearAllModelsListener {

    private static CCMGoalsModel _instance;

    CCMGoalsModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static CCMGoalsModel getInstance() {
        if (_instance == null) {
            _instance = new CCMGoalsModel();
        }

        return _instance;
    }

    public void setList(CCMGoalsModel model) {
        _instance = model;
    }

    @Override
    public boolean onClearData() {
        _instance = null;
        return true;
    }

    public Response response = new Response();

    public class Response {
        public String code;
        public String msg;
        public Data data = new Data();

    }

    public class Data {
        @SerializedName("goals")
        public ArrayList<GoalData> goalData = new ArrayList<>();

    }

    public class GoalData {
        public String type;
        @SerializedName("goal")
        public ArrayList<CCMGoal> goals = new ArrayList<>();
    }

    public class CCMGoal implements Serializable {
        public String id;
        public String pid;
        public String completed;
        public String due_date;
        public String goals;
        public String health_conditions;
        public String health_conditions_name;
        /**
         * Binds the JSON key ccm_type to this field.
         */
        @SerializedName("ccm_type")
        public String goal_type;
        public String created;
        public String created_by;
        public String created_by_name;
        public String updated;
        public String updated_by;
        public String updated_by_name;

    }

    /**
     * Uses the shared object through getInstance, which may build a new empty model after a clear.
     * Only the group list is tested, so a reply with one group whose goal list is empty still
     * gives true.
     */
    public boolean isValidData(){
        return (getInstance().response.data != null  && getInstance().response.data.goalData != null
                && !getInstance().response.data.goalData.isEmpty());
    }
}
