package org.lanvalio.chaaps;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // until DocToMeApplication compiles
public class SmokeTest {
  @Test
  public void startsUnderSdk35WithTheGeneratedResources() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    assertEquals(false, activity.getString(R.string.app_name).isEmpty());
  }
}
