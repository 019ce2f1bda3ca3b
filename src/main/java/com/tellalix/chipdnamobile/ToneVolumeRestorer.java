package com.tellalix.chipdnamobile;

import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * When a tone has played to its end, puts the notification volume back to the level it had
 * before the tone (-1 when it was not changed) and releases the track.
 */
class ToneVolumeRestorer implements AudioTrack.OnPlaybackPositionUpdateListener {
    private final AudioManager audioManager;
    private final int previousVolume;

    ToneVolumeRestorer(AudioManager audioManager, int previousVolume) {
        this.audioManager = audioManager;
        this.previousVolume = previousVolume;
    }

    @Override
    public void onMarkerReached(AudioTrack track) {
        if (previousVolume >= 0) {
            audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, previousVolume, 0);
        }
        track.release();
    }

    @Override
    public void onPeriodicNotification(AudioTrack track) {
    }
}
