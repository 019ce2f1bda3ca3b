/*
 * Drives the demographics screen end to end under Robolectric. After logging in through a StandIn,
 * it checks the patient header. It then replaces the photo with a faked camera result and waits
 * for the stored photo to change. Finally it opens the insurance, contacts and consents screens in
 * turn, leaving each with a back press. The next screen is tapped only after the demographics
 * fragment is current again, because the layout rows being clicked belong to that fragment.
 */
package org.lanvalio.chaaps.fragments.demographics;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.StandIn;
import org.lanvalio.chaaps.activities.MainActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Demographics: view, photo, insurance, contacts, consents. */
@RunWith(RobolectricTestRunner.class)
public class DemographicsJobTest {
    /**
     * Created fresh in setUp and stopped in tearDown, so no test sees another test's backend
     * state.
     */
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
    public void viewPhotoInsuranceContactsConsents() {
        MainActivity main = standIn.logInReady();
        StandIn.openDrawerItem(main, "Demographics");
        // The name field fills only once the patient record has loaded, so waiting on it keeps the
        // screen text check from reading an empty form.
        StandIn.idleUntil(() -> ((TextView) main.findViewById(R.id.tvPtName)).length() > 0);
        String shown = StandIn.screenText(main);
        assertTrue(shown, shown.contains("Jane") && shown.contains("MRN-1001") && shown.contains("12 Elm Street"));

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Tapping the photo opens a choice dialog; the item at position 1 is the one expected to
        // start an activity for result, which is then read back as the camera intent.
        main.findViewById(R.id.imgPatient).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent camera = shadowOf(main).peekNextStartedActivityForResult().intent;
        // A camera result carries its thumbnail as a Bitmap in the "data" extra, and a blank 40 by
        // 40 bitmap is enough to drive the upload.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, photo);
        // The stored photo string is captured after the result is delivered, and the wait below
        // passes only once the backend's value differs from it.
        String before = standIn.backend.patient().get("photo").getAsString();
        StandIn.idleUntil(() -> !before.equals(standIn.backend.patient().get("photo").getAsString()));
        StandIn.idleUntil(() -> "Image update successfully.".equals(ShadowToast.getTextOfLatestToast()));

        main.findViewById(R.id.llInsuranceLayout).performClick();
        StandIn.idleUntil(() -> StandIn.screenText(main).contains("Prairie Health Plan"));
        assertTrue(StandIn.screenText(main).contains("Status: Active"));
        main.onBackPressed();
        // Waiting here guarantees that the contacts row clicked next is found in the demographics
        // layout rather than the insurance screen.
        StandIn.idleUntil(() -> StandIn.current(main) instanceof DemographicsFragment);
        main.findViewById(R.id.llContactsLayout).performClick();
        StandIn.idleUntil(() -> StandIn.screenText(main).contains("John"));
        main.onBackPressed();
        StandIn.idleUntil(() -> StandIn.current(main) instanceof DemographicsFragment);
        main.findViewById(R.id.llConsentsLayout).performClick();
        StandIn.idleUntil(() -> StandIn.screenText(main).contains("Privacy practices acknowledgment"));
    }
}
