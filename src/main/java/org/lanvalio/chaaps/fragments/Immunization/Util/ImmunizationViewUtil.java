package org.lanvalio.chaaps.fragments.Immunization.Util;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Iterator;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.Immunization.models.ChartSlotVaccines;
import org.lanvalio.chaaps.fragments.Immunization.models.ChartsListItemModel;

public class ImmunizationViewUtil {
    private static ImmunizationViewUtil _im;

    public static ImmunizationViewUtil getInstance() {
        if (_im == null) {
            _im = new ImmunizationViewUtil();
        }
        return _im;
    }

    /**
     * Checks run in this order, so a type that matches several checks gets the earliest color.
     * Anything unmatched gets the recommended color.
     */
    public static int getColorForImmunizationType(FragmentActivity activity, String type){
        return ContextCompat.getColor(activity,
            ImmunizationUtil.isAdministeredType(type) ? R.color.immunization_administered :
                ImmunizationUtil.isRecordedType(type) ? R.color.immunization_recorded :
                    ImmunizationUtil.isScheduleType(type) ? R.color.immunization_schedule :
                        ImmunizationUtil.isRefusedType(type) ? R.color.immunization_refused :
                            ImmunizationUtil.isOrderedType(type) ? R.color.immunization_ordered :
                                R.color.immunization_recommended);
    }

    /**
     * Greedy first-fit: each vaccine goes into the first column where none of its slots are already
     * used, otherwise into a new column. For example, A{9,10}, B{10,11} and C{11} give
     * [[A,C],[B]], because B clashes with A and C does not. vaccines must not be null; an empty
     * list gives no columns. Input order decides placement.
     */
    public ArrayList<ArrayList<ChartSlotVaccines>> generateColumnsData(ChartsListItemModel chartItem) {
        ArrayList<ChartSlotVaccines> vaccines = chartItem.vaccines;
        ArrayList<ArrayList<ChartSlotVaccines>> columns = new ArrayList<>();

        for (ChartSlotVaccines vaccine : vaccines) {
            boolean assigned = false;
            int assignedColumnIndex = -1;

            // Find the first column where the vaccine's slots do not overlap
            for (int i = 0; i < columns.size(); i++) {
                // Check if this vaccine's slots overlap with any vaccines already in this column
                boolean canFit = true;
                for (ChartSlotVaccines placedVaccine : columns.get(i)) {
                    // If there's an overlap, we can't place it in this column
                    for (String slot : vaccine.slots) {
                        // break leaves only the slot loop. Later vaccines are still scanned, but
                        // canFit cannot turn true again.
                        if (placedVaccine.slots.contains(slot)) {
                            canFit = false;
                            break;
                        }
                    }
                }
                // If it doesn't overlap with anything in this column, we can add it here
                if (canFit) {
                    assignedColumnIndex = i;
                    assigned = true;
                    break;
                }
            }

            // Add it to the fitting column, or create a new one if none fits
            if (assignedColumnIndex != -1 && assignedColumnIndex < columns.size()) {
                columns.get(assignedColumnIndex).add(vaccine);
            }
            // assigned and assignedColumnIndex are always set together, so exactly one of these
            // two branches runs.
            if (!assigned) {
                ArrayList<ChartSlotVaccines> newColumn = new ArrayList<>();
                newColumn.add(vaccine);
                columns.add(newColumn);
            }
        }
        return columns;
    }
}
