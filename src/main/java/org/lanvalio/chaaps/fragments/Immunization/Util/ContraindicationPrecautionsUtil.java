/*
 * Builds the empty-list text for the contraindication and precautions list, and copies
 * contraindication lists item by item. getRecyclerEmptyText picks the order, schedule or
 * administer singleton model for the given workflow and asks whether its precautions data is
 * valid. The getInstance singleton holds no state; both working methods are static.
 */
package org.lanvalio.chaaps.fragments.Immunization.Util;

import java.util.ArrayList;

import org.lanvalio.chaaps.fragments.Immunization.models.AdministerVaccineModel;
import org.lanvalio.chaaps.fragments.Immunization.models.ContraindicationListItemModel;
import org.lanvalio.chaaps.fragments.Immunization.models.OrderVaccineModel;
import org.lanvalio.chaaps.fragments.Immunization.models.ScheduleVaccineModel;
import org.lanvalio.chaaps.util.ListUtil;

public class ContraindicationPrecautionsUtil
{
    private static ContraindicationPrecautionsUtil _instance;
    /**
     * Returned as the empty-list text whenever the chosen workflow model reports invalid
     * precautions data.
     */
    public final static String ADD_DATA_MSG = "Click on + to add data";

    /**
     * Returns a new list of clones, so later edits to the copies leave the caller's models
     * untouched. When ListUtil.isValidList rejects the input, the result is an empty list rather
     * than null.
     */
    public static ArrayList<ContraindicationListItemModel> cloneData(ArrayList<ContraindicationListItemModel> list)
    {
        ArrayList<ContraindicationListItemModel > clonedList = new ArrayList<>();
        if (ListUtil.isValidList(list)) {
            for (ContraindicationListItemModel model : list) {
                // The check compares the original item with the clones already added, so whether a
                // repeat is skipped depends on the model's equals.
                if (!clonedList.contains(model)) {
                    clonedList.add(model.clone());
                }
            }
        }
        return clonedList;
    }

    /**
     * A null type throws at the switch, because switching on an enum dereferences it.
     */
    public static String getRecyclerEmptyText(ImmunizationTypeEnum type){
        String msg = "";
        switch (type){
            case ORDER:
                if(!OrderVaccineModel.getInstance().isValidPrecautionsData()){
                    return ADD_DATA_MSG;
                }
                break;
            case SCHEDULE:
                if(!ScheduleVaccineModel.getInstance().isValidPrecautionsData()){
                    return ADD_DATA_MSG;
                }
                break;
            case ADMINISTER:
                if(!AdministerVaccineModel.getInstance().isValidPrecautionsData()){
                    return ADD_DATA_MSG;
                }
                break;
        }
        // Reached when the chosen model's data is valid, giving an empty string, so no hint is
        // shown.
        return msg;
    }

    /**
     * Created lazily on the first call; later calls return the same object.
     */
    public static ContraindicationPrecautionsUtil getInstance()
    {
        if (_instance == null)
        {
            _instance = new ContraindicationPrecautionsUtil();
        }
        return _instance;
    }
}
