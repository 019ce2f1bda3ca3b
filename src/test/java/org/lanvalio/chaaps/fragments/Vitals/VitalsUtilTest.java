/*
 * Unit tests for the vitals helpers and list adapter under Robolectric. They cover VitalsUtil's
 * type-key mapping, the pairing of blood-pressure parts into systolic and diastolic, and the
 * filters that drop deleted or null entries. They also cover row binding, which turns one parsed
 * JSON entry into titled sections with formatted values, a 12-hour time and a coloured span.
 */
package org.lanvalio.chaaps.fragments.Vitals;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.fragments.Vitals.adapter.VitalsListRvAdapter;
import org.lanvalio.chaaps.fragments.Vitals.adapter.VitalsRowViewHolder;
import org.lanvalio.chaaps.fragments.Vitals.enums.VitalsTypeEnum;
import org.lanvalio.chaaps.fragments.Vitals.models.BloodPressureVitalModel;
import org.lanvalio.chaaps.fragments.Vitals.models.ItemVitalModel;
import org.lanvalio.chaaps.fragments.Vitals.models.VitalsListItemModel;
import org.lanvalio.chaaps.fragments.Vitals.util.VitalsUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VitalsUtilTest {
    /**
     * A field initializer runs for each test instance, and JUnit 4 makes a new instance for each
     * test method, so every test gets its own activity as context.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    @Test
    public void typeKeysMapBothWays() {
        for (VitalsTypeEnum type : VitalsTypeEnum.values()) {
            // Round trip for every enum value: type to key and back to the same type.
            assertEquals(type, VitalsUtil.getVitalTypeFromKey(VitalsUtil.getVitalTypeKey(type)));
        }
        assertEquals("office_test", VitalsUtil.getVitalTypeKey(VitalsTypeEnum.OFFICE_TESTS));
        // Null maps to an empty key, and a key that matches no type falls back to VITAL_LISTING.
        assertEquals("", VitalsUtil.getVitalTypeKey(null));
        assertEquals(VitalsTypeEnum.VITAL_LISTING, VitalsUtil.getVitalTypeFromKey("unknown"));
    }

    @Test
    public void deletedReadingsAndBrokenPressurePairsAreDropped() {
        // Both the id and the value hold two parts joined by a slash. The second parts, 13 and 80,
        // become the diastolic id and value.
        ItemVitalModel bp = new ItemVitalModel("12/13", "blood_pressure", "120/80", "mmHg", "09:20", "", "");
        // A value with no slash cannot be split into a pair and is dropped, so three inputs give
        // two pairs.
        ItemVitalModel single = new ItemVitalModel("14", "blood_pressure", "120", "mmHg", "09:20", "", "");
        ArrayList<BloodPressureVitalModel> pairs = VitalsUtil.getBpParsedDataList(activity, new ArrayList<>(Arrays.asList(bp, single, bp)));
        assertEquals(2, pairs.size());
        assertEquals("120", pairs.get(0).systolic.value);
        assertEquals("80", pairs.get(0).diastolic.value);
        assertEquals("13", pairs.get(0).diastolic.valueId);
        assertEquals("diastolic", pairs.get(0).diastolic.valueText);
        // Marking one half deleted and adding a null leaves one pair after filterBpData.
        pairs.get(1).diastolic.deleted = "1";
        pairs.add(null);
        assertEquals(1, VitalsUtil.filterBpData(pairs).size());

        ItemVitalModel deleted = new ItemVitalModel("15", "pulse", "76", "bpm", "09:20", "", "");
        deleted.deleted = "1";
        // Only the entry that is neither deleted nor null is kept.
        List<ItemVitalModel> kept = VitalsUtil.filterItemVitalData(new ArrayList<>(Arrays.asList(single, deleted, null)));
        assertEquals(Arrays.asList(single), kept);
    }

    @Test
    public void entryShowsItsSectionsWithFormattedColouredValues() {
        // Weight 73.10 and BMI 26.64 must show with one decimal. Height, with an empty value, must
        // be left out. The blood-pressure part carries a colour, and blood sugar shows sub_value
        // and sub_unit, with fasting shown as (F).
        String json = "{\"effective_datetime\":\"2026-10-02 14:10:00\",\"created_by_name\":\"Beth Brown\","
                + "\"weight\":{\"title\":\"weight\",\"value\":\"73.10\",\"unit\":\"kg\"},"
                + "\"bmi\":{\"title\":\"BMI\",\"value\":\"26.64\",\"unit\":\"kg/m2\"},"
                + "\"height\":{\"title\":\"Height\",\"value\":\"\",\"unit\":\"cm\"},"
                + "\"observation_values\":{\"blood_pressure\":[{\"title\":\"Blood Pressure\",\"value\":\"142/88\",\"unit\":\"mmHg\","
                + "\"value_text\":\"blood_pressure\",\"color\":\"high/normal\",\"time\":\"14:10\"}],"
                + "\"blood_sugar\":[{\"title\":\"Blood Sugar\",\"value\":\"fasting\",\"value_text\":\"blood_sugar\",\"sub_value\":\"118\","
                + "\"sub_unit\":\"mg/dL\",\"time\":\"14:10\"}]}}";
        VitalsListItemModel entry = new Gson().fromJson(json, VitalsListItemModel.class);
        // Creating and binding position 0 with a plain FrameLayout as parent fills the holder's
        // views without any RecyclerView.
        VitalsListRvAdapter adapter = new VitalsListRvAdapter(activity, new ArrayList<>(Arrays.asList(entry)), false);
        VitalsRowViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), 0);
        adapter.bindViewHolder(holder, 0);

        // The stored 14:10 shows as 2:10 PM after a month-first date.
        assertEquals("10/02/2026 2:10 PM", holder.tvDate.getText().toString());
        assertEquals("Beth Brown", holder.tvAddedBy.getText().toString());
        List<String> rows = new ArrayList<>();
        // Each section row is a LinearLayout whose first child holds the text; trim removes
        // padding spaces.
        for (int i = 0; i < holder.llVitalContents.getChildCount(); i++) {
            LinearLayout row = (LinearLayout) holder.llVitalContents.getChildAt(i);
            rows.add(((TextView) row.getChildAt(0)).getText().toString().trim());
        }
        assertEquals(Arrays.asList("Measurements", "Weight: 73.1 kg", "BMI: 26.6 kg/m2",
                "Blood Pressure", "142 / 88 mmHg", "Blood Sugar", "118 mg/dL (F)"), rows);
        // Index 4 is the pressure value row. It comes after Measurements, Weight, BMI and the
        // Blood Pressure title.
        LinearLayout bpRow = (LinearLayout) holder.llVitalContents.getChildAt(4);
        // The second child holds the reading's own time, with 14:10 shown as 02:10 PM.
        assertEquals("02:10 PM", ((TextView) bpRow.getChildAt(1)).getText().toString());
        Spanned bp = (Spanned) ((TextView) bpRow.getChildAt(0)).getText();
        int systolic = bp.toString().indexOf("142");
        // Takes the spans over the three systolic digits. The last span is the one whose colour is
        // checked.
        ForegroundColorSpan[] spans = bp.getSpans(systolic, systolic + 3, ForegroundColorSpan.class);
        assertEquals(0xFFC62828, spans[spans.length - 1].getForegroundColor());
    }
}
