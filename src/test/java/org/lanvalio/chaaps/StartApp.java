/*
 * Starts the backend through StandIn, launches LoginActivity, draws its window into an ARGB bitmap
 * and writes it to login.png. It then checks that the sign-in button is present. Native graphics
 * mode makes the canvas draw real pixels.
 */
package org.lanvalio.chaaps;

import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.activities.LoginActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: the stand-in backend, then DocToMeApplication and LoginActivity as the manifest declares them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        StandIn standIn = new StandIn();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View screen = login.getWindow().getDecorView().getRootView();
        // The bitmap takes the size the decor view received during setup().
        Bitmap png = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(png));
        // The output folder comes from the screenshot.dir system property and defaults to
        // "target".
        File out = new File(System.getProperty("screenshot.dir", "target"), "login.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream file = new FileOutputStream(out)) {
            png.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        assertNotNull(login.findViewById(R.id.loginSignInButton));
        standIn.stop();
    }
}
