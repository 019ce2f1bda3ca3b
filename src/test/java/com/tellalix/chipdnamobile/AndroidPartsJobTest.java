/*
 * Robolectric tests for the Android-side pieces. They cover the properties store and its
 * copy-then-save model, Signature normalisation and rejection, how tone playback changes the
 * notification volume, and parcelling of the acquirer and provider detail holders. The properties
 * must be initialised before copyInstance and fail after release, so the first test also checks
 * that order.
 */
package com.tellalix.chipdnamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Parcel;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidPartsJobTest {

    @Test
    public void validatesSavesAndReloadsSettings() throws Exception {
        ChipDnaMobileProperties.initialise();
        ChipDnaMobileProperties properties = ChipDnaMobileProperties.copyInstance();
        properties.setCountryCode("250");
        // Changes on a copy stay private until saveAllProperties, so a fresh copy still has no
        // country code.
        assertNull(ChipDnaMobileProperties.copyInstance().getCountryCode());
        properties.saveAllProperties(true);
        assertEquals("250", ChipDnaMobileProperties.copyInstance().getCountryCode());
        // The saved value survives a fresh initialise, not only the copy it was set on.
        ChipDnaMobileProperties.initialise();
        assertEquals("250", ChipDnaMobileProperties.copyInstance().getCountryCode());
        // Two digits and a non-digit character are both rejected, while 250 above shows that three
        // digits pass.
        for (String bad : new String[]{"25", "2a0"}) {
            try {
                properties.setCountryCode(bad);
                fail(bad);
            } catch (ConfigurationException expected) {
            }
        }
        ChipDnaMobileProperties.release();
        try {
            ChipDnaMobileProperties.copyInstance();
            fail();
        } catch (ChipDnaMobileInitialisationException expected) {
        }
    }

    private static Bitmap signature(int width, int height, boolean ink) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        if (ink) {
            // Draws a sawtooth stroke where y = 10 + x % 80 climbs from 20 at x=10 to 89 at x=79,
            // then drops back to 10 at x=80.
            for (int x = 10; x < width - 10; x++) {
                bitmap.setPixel(x, 10 + (x % 80), Color.BLACK);
            }
        }
        return bitmap;
    }

    @Test
    public void normalisesASignature() throws Exception {
        Signature signature = new Signature(signature(320, 120, true));
        // A 320x120 input comes out 150x40, and getPixels holds one entry per output pixel.
        assertEquals(150, signature.getWidth());
        assertEquals(40, signature.getHeight());
        assertEquals(signature.getWidth() * signature.getHeight(), signature.getPixels().length);
    }

    @Test
    public void rejectsBlankAndSmallSignatures() {
        // An all-white 200x60 image and an inked 100x100 image each map to their own error code.
        for (Object[] c : new Object[][]{{signature(200, 60, false), ChipDnaMobileErrorCode.ProvidedSignatureOnlyContainsWhiteSpace},
                {signature(100, 100, true), ChipDnaMobileErrorCode.ProvidedSignatureTooSmall}}) {
            try {
                new Signature((Bitmap) c[0]);
                fail();
            } catch (ChipDnaMobileException e) {
                assertEquals(c[1], e.getChipDnaMobileErrorCode());
            }
        }
    }

    @Test
    public void playsATonePastALowNotificationVolume() {
        Context context = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
        // Starting from volume 1 makes any raise by playTone visible.
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 1, 0);
        AudioUtils.setContext(context);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // With interruptions filtered to none, playing a tone must leave the volume at 1.
        notifications.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE);
        AudioUtils.playTone(AudioUtils.CardEaseMobileTones.ContactlessSuccess);
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        notifications.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
        AudioUtils.playTone(AudioUtils.CardEaseMobileTones.ContactlessError);
        // The expected volume applies integer division first: with a maximum of 7, 7 / 2 is 3, and
        // 3 * 1.5 = 4.5 truncates to 4.
        assertEquals((int) (max / 2 * 1.5), audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
    }

    @Test
    public void detailHoldersSurviveAParcel() {
        HashMap<String, String> values = new HashMap<>();
        values.put("id", "42");
        values.put("code", "ACQ");
        Parcel parcel = Parcel.obtain();
        new AcquirerDetails("Acquirer", values).writeToParcel(parcel, 0);
        new ProviderDetails("Provider", values).writeToParcel(parcel, 0);
        // Both holders are written into one parcel. Rewinding to 0 and reading in the same order
        // lets each CREATOR consume only its own fields.
        parcel.setDataPosition(0);
        AcquirerDetails acquirer = AcquirerDetails.CREATOR.createFromParcel(parcel);
        ProviderDetails provider = ProviderDetails.CREATOR.createFromParcel(parcel);
        // The shared map feeds both holders: id becomes the acquirer and provider id, and code
        // becomes the acquirer code.
        assertEquals("42", acquirer.getAcquirerId());
        assertEquals("Acquirer", acquirer.getAcquirerName());
        assertEquals("ACQ", acquirer.getAcquirerCode());
        assertEquals("Provider", provider.getName());
        assertEquals("42", provider.getId());
        parcel.recycle();
    }
}
