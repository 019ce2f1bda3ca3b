/*
 * Tests billing: the payment history and outstanding balance, the invoice PDF from a payment's
 * long-press menu, and paying online through the card form. The first save runs with the Omni
 * gateway as it stands at the start and must be declined, with no payment recorded. The test then
 * installs a gateway whose tokenize step records a confirmed payment method in the backend. The
 * second save must then add a payment of that amount to both the backend and the list. tearDown
 * clears the gateway because Omni.setGateway is set on the class and would otherwise carry into
 * later tests.
 */
package org.lanvalio.chaaps.fragments.patientBilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.fattmerchant.android.Omni;
import com.fattmerchant.omni.data.TransactionRequest;
import com.fattmerchant.omni.data.models.PaymentMethod;
import com.fattmerchant.omni.data.models.Transaction;
import com.google.gson.JsonObject;
import com.tenbis.library.views.CompactCreditCardInput;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.StandIn;
import org.lanvalio.chaaps.activities.MainActivity;
import org.lanvalio.chaaps.fragments.HelpFragments.PdfViewerFragment;
import org.lanvalio.chaaps.fragments.patientBilling.fragments.OnlinePatBillingFragment;
import org.lanvalio.chaaps.fragments.patientBilling.fragments.PatPaymentListFragment;
import org.lanvalio.chaaps.util.FloatLabeledEditText;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Billing: history and balance, a payment's invoice PDF, and paying online (declined by default, paid once the processor confirms). */
@RunWith(RobolectricTestRunner.class)
public class BillingJobTest {
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = new StandIn();
    }

    @After
    public void tearDown() {
        Omni.setGateway(null);
        standIn.stop();
    }

    @Test
    public void historyInvoiceAndPayOnline() throws Exception {
        MainActivity main = standIn.logInReady();
        StandIn.openDrawerItem(main, "Billing");
        StandIn.idleUntil(() -> StandIn.screenText(main).contains("2026-12-10"));
        assertTrue(StandIn.screenText(main), StandIn.screenText(main).contains("Outstanding Balance: $40.00"));

        // The date text sits deep in the row, so the loop climbs to the view whose parent is the
        // RecyclerView, the item view that takes the long click.
        View row = StandIn.findText(main, "2026-12-10");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performLongClick();
        // The first item of the long-press dialog opens the payment's invoice.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        StandIn.idleUntil(() -> StandIn.current(main) instanceof PdfViewerFragment);
        byte[] pdf = StandIn.pdfFile(main);
        assertTrue(new String(pdf, "ISO-8859-1").contains("(Invoice INV-3188)"));
        // Comparing ISO-8859-1 strings keeps the byte content one to one while giving a readable
        // difference on failure.
        assertEquals(new String(standIn.attachment(((PdfViewerFragment) StandIn.current(main)).mFileUUID), "ISO-8859-1"), new String(pdf, "ISO-8859-1"));

        main.onBackPressed();
        // The add button must be visible again after going back before it can be clicked.
        StandIn.idleUntil(() -> StandIn.current(main) instanceof PatPaymentListFragment && main.findViewById(R.id.addFloatingBtn).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.addFloatingBtn).performClick();
        StandIn.idleUntil(() -> StandIn.current(main) instanceof OnlinePatBillingFragment);
        // Advances the main looper clock by 300 ms so delayed work posted while the form is set up
        // runs before the fields are filled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View form = StandIn.current(main).getView();
        ((FloatLabeledEditText) form.findViewById(R.id.et_payment_amount)).getEditText().setText("15");
        CompactCreditCardInput card = form.findViewById(R.id.compact_credit_card_input);
        card.getCardNumberInput().setText("4242424242424242");
        card.getCardExpirationDateInput().setText("12/40");
        card.getCardCvvNumberInput().setText("123");

        form.findViewById(R.id.btnSave).performClick();
        AlertDialog declined = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Transaction declined", shadowOf(declined).getMessage().toString());
        // The backend still holds only its two stored payments after the decline.
        assertEquals(2, standIn.backend.state.getAsJsonArray("payments").size());
        declined.dismiss();

        Omni.setGateway(new Omni.Gateway() {
            @Override
            public PaymentMethod tokenize(Object source) {
                // Records pm-77 in the backend's confirmed list as the card is tokenized, and
                // returns a PaymentMethod carrying the same id.
                standIn.backend.state.getAsJsonArray("confirmed_payment_methods").add("pm-77");
                return new PaymentMethod("pm-77", "card", "visa", "1240");
            }

            @Override
            public Transaction pay(TransactionRequest request) {
                // Fails the test if the app charges through the SDK instead of its server.
                throw new AssertionError("the app charges through its server");
            }
        });
        // Creates the confirmed list before the save, since tokenize appends to it and
        // getAsJsonArray would otherwise return null.
        standIn.backend.state.add("confirmed_payment_methods", new com.google.gson.JsonArray());
        form.findViewById(R.id.btnSave).performClick();
        StandIn.idleUntil(() -> StandIn.current(main) instanceof PatPaymentListFragment && StandIn.screenText(main).contains("$15.00"));
        // The new payment is the third entry, after the two stored ones.
        JsonObject paid = standIn.backend.state.getAsJsonArray("payments").get(2).getAsJsonObject();
        assertEquals("15.00", paid.get("amount_paid_debit").getAsString());
        assertEquals("card", paid.get("payment_method").getAsString());
    }
}
