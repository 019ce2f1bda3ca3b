/*
 * Shows a dialog that streams one attachment's audio, with a play/pause button, a seek bar and a
 * position/duration label, through one shared instance. playAudioFromUuid first releases any
 * earlier player and dialog. It then builds the views, shows the dialog and prepares a MediaPlayer
 * asynchronously, and the button stays disabled until preparation ends. While audio plays, a
 * main-thread Runnable reposts itself every UPDATE_MS to move the seek bar and label, and it stops
 * after pause or completion. Dismissing the current dialog calls release, which drops the player,
 * the dialog and the view references together.
 */
package org.lanvalio.chaaps.util.audioPlayer;

import android.app.AlertDialog;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.Locale;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Urls;

/**
 * Plays an attachment's audio in a small dialog with play/pause, a seek bar and the time. One
 * player at a time; closing the dialog releases it.
 */
public class AudioWife {
    /**
     * Refresh period in milliseconds, so the seek bar and label move twice a second while playing.
     */
    private static final int UPDATE_MS = 500;
    private static AudioWife _instance;

    /**
     * Bound to the main looper so the progress updates run on the UI thread and may touch the
     * views.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mPlayer;
    private AlertDialog mDialog;
    private Button mBtnPlay;
    private SeekBar mSeekBar;
    private TextView mTvTime;
    /**
     * Set only by the prepared listener and cleared by release; the updater and the seek listener
     * do nothing with the player while it is false.
     */
    private boolean isPrepared;

    public static AudioWife getInstance() {
        if (_instance == null) {
            _instance = new AudioWife();
        }
        return _instance;
    }

    /**
     * Reposts itself only while the player is playing, so after pause or completion the loop ends
     * by itself after one last update.
     */
    private final Runnable mProgressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mPlayer != null && isPrepared) {
                mSeekBar.setProgress(mPlayer.getCurrentPosition());
                updateTime();
                if (mPlayer.isPlaying()) {
                    mHandler.postDelayed(this, UPDATE_MS);
                }
            }
        }
    };

    /**
     * Streams the attachment with this uuid. With autoPlay false it waits for the play button.
     */
    public void playAudioFromUuid(FragmentActivity activity, String uuid, boolean autoPlay) {
        if (activity == null || !TextUtils.isTextValid(uuid)) {
            return;
        }
        // Ends any earlier playback and closes its dialog before the fields are reused for this
        // one.
        release();
        String url = BaseService.getTimeZoneOffSet(Urls.attachmentsUrl() + uuid + "?token=" + AppData.getUserToken());

        View view = activity.getLayoutInflater().inflate(R.layout.dialog_audio_player, null);
        mBtnPlay = view.findViewById(R.id.btnAudioPlay);
        mSeekBar = view.findViewById(R.id.sbAudio);
        mTvTime = view.findViewById(R.id.tvAudioTime);
        // Stays disabled until the prepared listener enables it, so play() cannot run before
        // prepareAsync finishes.
        mBtnPlay.setEnabled(false);
        mBtnPlay.setOnClickListener(v -> {
            if (mPlayer.isPlaying()) pause();
            else play();
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The updater's setProgress calls also reach this method with fromUser false and
                // are ignored here. Progress and max are both in milliseconds, so a dragged value
                // passes straight to seekTo.
                if (fromUser && mPlayer != null && isPrepared) {
                    mPlayer.seekTo(progress);
                    updateTime();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mDialog = new AlertDialog.Builder(activity).setView(view).create();
        // A dialog replaced by a newer one is already released.
        mDialog.setOnDismissListener(d -> {
            if (d == mDialog) release();
        });
        mDialog.show();

        mPlayer = new MediaPlayer();
        mPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
        mPlayer.setOnPreparedListener(mp -> {
            isPrepared = true;
            // The seek bar range is the duration in milliseconds, matching the getCurrentPosition
            // values the updater writes.
            mSeekBar.setMax(mp.getDuration());
            mBtnPlay.setEnabled(true);
            updateTime();
            if (autoPlay) play();
        });
        mPlayer.setOnCompletionListener(mp -> {
            mBtnPlay.setText("Play");
            mSeekBar.setProgress(0);
            // Rewinds so the next Play starts from the beginning.
            mp.seekTo(0);
            updateTime();
        });
        mPlayer.setOnErrorListener((mp, what, extra) -> {
            mTvTime.setText("Unable to play audio");
            // Returning true marks the error as handled, so the completion listener is not called
            // for it.
            return true;
        });
        try {
            mPlayer.setDataSource(url);
            // Returns at once; the prepared or error listener reports the outcome later.
            mPlayer.prepareAsync();
        } catch (Exception e) {
            Logger.logException(e);
            mTvTime.setText("Unable to play audio");
        }
    }

    private void play() {
        mPlayer.start();
        mBtnPlay.setText("Pause");
        mHandler.post(mProgressUpdater);
    }

    private void pause() {
        mPlayer.pause();
        mBtnPlay.setText("Play");
        mHandler.removeCallbacks(mProgressUpdater);
    }

    private void updateTime() {
        mTvTime.setText(format(mPlayer.getCurrentPosition()) + " / " + format(mPlayer.getDuration()));
    }

    private static String format(int ms) {
        // Uses whole seconds and shows negatives as zero: 125400 ms gives 125 s, printed as 2:05.
        int seconds = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    private void release() {
        // The pending update is removed first so it never reads the player released below.
        mHandler.removeCallbacks(mProgressUpdater);
        isPrepared = false;
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        if (mDialog != null) {
            AlertDialog dialog = mDialog;
            // Cleared before dismiss, so the dismiss listener sees d != mDialog and does not call
            // release a second time.
            mDialog = null;
            if (dialog.isShowing()) dialog.dismiss();
        }
        mBtnPlay = null;
        mSeekBar = null;
        mTvTime = null;
    }
}
