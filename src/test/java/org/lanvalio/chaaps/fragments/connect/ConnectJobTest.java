/*
 * Robolectric test of sending a message to the care team with a photo. It goes from Home's connect
 * button through the dialog's message choice, the recipient picker, a camera photo and the send
 * button, then reads the last message in backend state. The camera is never run: the test grants
 * the permission, takes the started capture intent and answers it with a small bitmap through
 * receiveResult.
 */
package org.lanvalio.chaaps.fragments.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.StandIn;
import org.lanvalio.chaaps.activities.MainActivity;
import org.lanvalio.chaaps.fragments.carestream.CareStreamFragment;
import org.lanvalio.chaaps.models.ccm.CareTeamModel;
import org.lanvalio.chaaps.util.multiselectionDialog.MultiSearchDialogFragment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Connect: send a message to the care team, with an attachment. */
@RunWith(RobolectricTestRunner.class)
public class ConnectJobTest {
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
    public void sendMessageWithPhotoToNurse() {
        MainActivity main = standIn.logInReady();
        StandIn.openDrawerItem(main, "Home");
        main.findViewById(R.id.btnConnect).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogMessage).performClick();
        ConnectFragment connect = (ConnectFragment) StandIn.current(main);
        View screen = connect.getView();

        // Waits until the CareTeamModel singleton reports valid data before the recipient picker
        // is opened.
        StandIn.idleUntil(() -> CareTeamModel.getInstance().isValidData());
        screen.findViewById(R.id.recipientLayout).performClick();
        StandIn.current(main);
        // The picker is a child fragment of the connect fragment, tagged with its class name.
        MultiSearchDialogFragment picker = (MultiSearchDialogFragment) connect.getChildFragmentManager().findFragmentByTag(MultiSearchDialogFragment.class.getName());
        // The row at index 1 is the recipient whose id, "302", the stored message must carry.
        StandIn.tapRow(picker.getView().findViewById(R.id.customRecyclerView), 1);
        picker.getView().findViewById(R.id.btnSave).performClick();

        // The permission is granted first so that tapping attach goes on to the camera without
        // asking for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.findViewById(R.id.tvAttachImage).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The result carries a 64x48 bitmap in the "data" extra, the thumbnail form that
        // ACTION_IMAGE_CAPTURE returns when no output location is given.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        StandIn.idleUntil(() -> screen.findViewById(R.id.rlAttachedImage).getVisibility() == View.VISIBLE);

        ((EditText) screen.findViewById(R.id.message)).setText("My knee is swollen again.");
        screen.findViewById(R.id.btSend).performClick();
        // Sending moves to the care stream; waiting for it means the message has been stored
        // before it is read.
        StandIn.idleUntil(() -> StandIn.current(main) instanceof CareStreamFragment);

        JsonArray messages = standIn.backend.state.getAsJsonArray("messages");
        // The sent message is the last element of the stored messages.
        JsonObject sent = messages.get(messages.size() - 1).getAsJsonObject();
        assertEquals("My knee is swollen again.", sent.get("body").getAsString());
        // Recipients are compared as JSON text: an array holding the single id string.
        assertEquals("[\"302\"]", sent.get("recipients").toString());
        // Attachments are stored as keys, and the bytes under the first key must not be empty.
        assertTrue(standIn.attachment(sent.getAsJsonArray("attachments").get(0).getAsString()).length > 0);
    }
}
