/*
 * Inflates every layout resource that has an XML file in this module, using an AppCompatActivity
 * set up with the app theme, and fails with one line per layout that threw. Each failure line
 * carries the thrown error and its deepest cause. A floor on how many layouts inflated keeps the
 * test from passing when it finds no files.
 */
package org.lanvalio.chaaps;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.widget.FrameLayout;
import androidx.appcompat.app.AppCompatActivity;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutInflatesUnderAppTheme() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup() so it is already in place when the activity is created
        // and its views resolve theme attributes.
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failures = new ArrayList<>();
        int count = 0;
        for (Field field : R.layout.class.getFields()) {
            // The folder is resolved against the working directory, so R.layout fields with no
            // matching file there are skipped and only this module's layouts are counted.
            if (!new File("../src/main/res/layout", field.getName() + ".xml").exists()) continue;
            try {
                // A throwaway FrameLayout parent with attachToRoot false lets the root's layout
                // params resolve without attaching the view anywhere.
                inflater.inflate(field.getInt(null), new FrameLayout(activity), false);
                count++;
            } catch (Throwable e) {
                // Inflation errors are usually wrapped, so the loop walks to the innermost cause,
                // which names the actual problem.
                Throwable cause = e;
                while (cause.getCause() != null) cause = cause.getCause();
                failures.add(field.getName() + ": " + e + " / " + cause);
            }
        }
        assertTrue(failures.size() + " layouts failed:\n" + String.join("\n", failures), failures.isEmpty());
        // If the working directory were wrong, every field would be skipped, leaving count 0 and
        // no failures, which would still pass the first assert.
        assertTrue(count > 200);
    }
}
