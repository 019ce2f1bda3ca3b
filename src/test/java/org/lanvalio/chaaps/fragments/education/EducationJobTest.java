/*
 * Checks the Education screen and the education model. The list must show the items and their
 * provider. A document item must open the PDF viewer on the bytes the backend stores for its UUID,
 * and a link item must start an activity whose data is the link. A second test only checks that a
 * model with nested goals survives Java serialization.
 */
package org.lanvalio.chaaps.fragments.education;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.StandIn;
import org.lanvalio.chaaps.activities.MainActivity;
import org.lanvalio.chaaps.fragments.HelpFragments.PdfViewerFragment;
import org.lanvalio.chaaps.models.CCMEducation;
import org.robolectric.RobolectricTestRunner;

/** Education: the list, a document made on request opens in the PDF viewer, a plain link opens the browser. */
@RunWith(RobolectricTestRunner.class)
public class EducationJobTest {
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = new StandIn();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void listDocumentAndLink() throws Exception {
        MainActivity main = standIn.logInReady();
        StandIn.openDrawerItem(main, "Education");
        StandIn.idleUntil(() -> StandIn.screenText(main).contains("Lowering your blood pressure"));
        assertTrue(StandIn.screenText(main).contains("Dr. Alan Adams"));

        StandIn.tapText(main, "Lowering your blood pressure");
        StandIn.idleUntil(() -> StandIn.current(main) instanceof PdfViewerFragment);
        // The tapped document is the second entry of the first group's education_data in the
        // backend state, and its education_uuid is what the viewer must load.
        JsonObject item = standIn.backend.state.getAsJsonArray("education").get(0).getAsJsonObject()
                .getAsJsonArray("education_data").get(1).getAsJsonObject();
        String uuid = item.get("education_uuid").getAsString();
        assertEquals(uuid, ((PdfViewerFragment) StandIn.current(main)).mFileUUID);
        // The bytes the viewer wrote to its file must match the backend's attachment exactly.
        assertArrayEquals(standIn.attachment(uuid), StandIn.pdfFile(main));

        // Returning to the list puts the link item back on screen before it is tapped.
        main.onBackPressed();
        StandIn.idleUntil(() -> StandIn.screenText(main).contains("Healthy eating plate"));
        StandIn.tapText(main, "Healthy eating plate");
        // A link item starts its activity directly, so the next started intent carries the URL as
        // its data.
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals("https://www.example.org/healthy-eating", browser.getDataString());
    }

    @Test
    public void recordWithGoalsSerializes() throws Exception {
        CCMEducation record = new Gson().fromJson("{\"goals\":[{\"type\":\"Vitals\",\"goal\":[{\"id\":\"1\","
                + "\"health_conditions_objs\":[{\"id\":\"2\"}],\"interventions\":{\"medication\":[{\"id\":\"3\"}],"
                + "\"radiology\":[{\"bill_to_detail\":[{}]}]}}]}]}", CCMEducation.class);
        // ObjectOutputStream walks the whole object graph and throws NotSerializableException on
        // any non-transient field whose object is not Serializable. The test therefore fails if
        // any nested model reached through goals, health conditions, interventions or
        // bill_to_detail cannot be serialized.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(record);
    }
}
