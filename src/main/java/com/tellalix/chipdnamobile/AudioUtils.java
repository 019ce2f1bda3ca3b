/*
 * Plays short synthesized 16-bit mono beeps for contactless success or error on the notification
 * stream. setContext must run before playTone or isRingerAudible, because both read the static
 * context. playTone stays silent under Do Not Disturb when policy access is missing, and raises a
 * low notification volume before playing. It also registers a ToneVolumeRestorer with the earlier
 * level, to be called at the tone's end marker. Each tone is generated once and cached in a static
 * field.
 */
package com.tellalix.chipdnamobile;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import timber.log.Timber;

@SuppressWarnings("SpellCheckingInspection")
class AudioUtils {
    /**
     * At 44100 samples per second, a 600 ms tone takes 26460 samples.
     */
    private static final int SAMPLE_RATE = 44100;
    private static short[] successTone;
    private static short[] errorTone;

    private static Context context;

    static void setContext(Context context) {
        AudioUtils.context = context;
    }

    static void playTone(CardEaseMobileTones toneId) {
        try {
            // It stays -1 when the volume was left as it was, and is passed to ToneVolumeRestorer
            // either way.
            int existingVolumeLevel = -1;
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Stay silent while Do Not Disturb is active and no policy access was granted
            if(Build.VERSION.SDK_INT >= 23 && !notificationManager.isNotificationPolicyAccessGranted() && notificationManager.getCurrentInterruptionFilter() != NotificationManager.INTERRUPTION_FILTER_ALL) {
                return;
            }

            short[] tone = getToneSamples(toneId);

            // The buffer holds the whole tone, so the single write below fits in it.
            AudioTrack audioTrack = new AudioTrack(
                    AudioManager.STREAM_NOTIFICATION,
                    SAMPLE_RATE,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    tone.length * 2, //Length is in bytes (1 sample = 2 bytes)
                    AudioTrack.MODE_STREAM);

            if(context != null) {
                AudioManager audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
                // Enforce a minimum volume level on the notification stream to ensure the user hears any tones
                int currentVolumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                // For example, a maximum of 7 gives a desired level of 3 by integer division, so a
                // current level of 2 is raised to (int) 4.5 = 4.
                int desiredVolumeLevel = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION) / 2;
                if(currentVolumeLevel < desiredVolumeLevel) {
                    existingVolumeLevel = currentVolumeLevel;
                    audioManager.setStreamVolume(
                            AudioManager.STREAM_NOTIFICATION, (int) (desiredVolumeLevel * 1.5), 0);
                }

                // As we set the volume on the notification stream, we want to reset it as soon as possible after the tone has played.
                audioTrack.setNotificationMarkerPosition(tone.length);
                // For mono audio, the marker position in frames equals the sample count, so it
                // fires after the last sample.
                audioTrack.setPlaybackPositionUpdateListener(new ToneVolumeRestorer(audioManager, existingVolumeLevel));
            }

            // In stream mode, play starts the track and the blocking write then feeds it every
            // sample.
            audioTrack.play();
            audioTrack.write(tone, 0, tone.length);
        } catch (SecurityException e) {
            Timber.w(e, "Failed to play device tone [tone=%s]", toneId);
        } catch (Exception e) {
            Timber.wtf(e);
            throw e;
        }
    }

    public static boolean isRingerAudible(){
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Vibrate mode counts as audible; only silent mode returns false.
        return audioManager != null && audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT;
    }

    private static short[] getToneSamples(CardEaseMobileTones toneId) {
        switch (toneId) {
            case ContactlessError: {
                if (errorTone == null) {
                    // 600 ms at 44100 Hz gives 26460 samples, so segment is 8820 and samples 8820
                    // to 17639 are zeroed, leaving two beeps with a gap.
                    short[] rawTone = AudioUtils.generateTone(750, SAMPLE_RATE, 600);

                    // Silence the middle third of the tone
                    int segment = rawTone.length / 3;
                    for (int i = segment; i < segment * 2; i++) {
                        rawTone[i] = 0;
                    }

                    errorTone = rawTone;
                }
                return errorTone;
            }
            case ContactlessSuccess: {
                if (successTone == null) {
                    // 500 ms at 44100 Hz gives 22050 samples.
                    successTone = AudioUtils.generateTone(1500, SAMPLE_RATE, 500);
                }
                return successTone;
            }
            default: {
                return new short[]{};
            }
        }
    }

    private static short[] generateTone(double frequency, int sampleRate, int durationMs) {
        // The product is computed as int, which fits here: 600 × 44100 = 26,460,000.
        int samplesCount = (durationMs * sampleRate) / 1000;
        short[] tone = new short[samplesCount];
        for (int i = 0; i < samplesCount; i++) {
            // Convert double [-1, 1] to short [-Short.MAX_VALUE, Short.MAX_VALUE]
            tone[i] = (short) (Math.sin(2 * Math.PI * i * frequency / sampleRate) * Short.MAX_VALUE);
        }
        return tone;
    }

    enum CardEaseMobileTones {
        ContactlessSuccess,
        ContactlessError
    }
}
