/*
 * Opens Letters and Orders and checks that letters and orders are listed with their status. It
 * then taps a letter and checks two things: the preview fragment's rich editor holds the template
 * filled with patient data, and the action bar shows the letter's title.
 */
package org.lanvalio.chaaps.fragments.letterorders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jp.wasabeef.richeditor.RichEditor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.StandIn;
import org.lanvalio.chaaps.activities.MainActivity;
import org.robolectric.RobolectricTestRunner;

/** Letters and orders: the list, and a letter's filled template in the read-only preview. */
@RunWith(RobolectricTestRunner.class)
public class LettersOrdersJobTest {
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
    public void listAndPreview() {
        MainActivity main = standIn.logInReady();
        StandIn.openDrawerItem(main, "Letters and Orders");
        StandIn.idleUntil(() -> StandIn.screenText(main).contains("Return to work letter"));
        String shown = StandIn.screenText(main);
        assertTrue(shown, shown.contains("Lab order: basic metabolic panel") && shown.contains("signed"));

        StandIn.tapText(main, "Return to work letter");
        StandIn.idleUntil(() -> StandIn.current(main) instanceof LetterOrdersPreviewFragment);
        // The editor is looked up through the preview fragment's own view, and getHtml returns the
        // HTML that was loaded into it.
        RichEditor editor = StandIn.current(main).getView().findViewById(R.id.editor);
        // Both the patient name and the filled return date must appear, which shows the
        // placeholders were replaced and not just the bare template loaded.
        assertTrue(editor.getHtml(), editor.getHtml().contains("Jane Doe") && editor.getHtml().contains("may return to work on 2026-11-23"));
        assertEquals("Return to work letter", main.getSupportActionBar().getTitle().toString());
    }
}
