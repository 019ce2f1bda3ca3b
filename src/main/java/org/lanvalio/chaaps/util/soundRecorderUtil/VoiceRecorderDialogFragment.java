/*
 * Dialog fragment that records microphone audio as AAC in an MPEG-4 file in the app cache
 * directory. A non-null mRecorder marks a recording in progress: the button starts recording when
 * it is null and stops it otherwise. A successful stop passes the file to the listener and
 * dismisses the dialog. Destroying the view mid-recording stops and releases the recorder without
 * calling the listener.
 */
package org.lanvalio.chaaps.util.soundRecorderUtil;

import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.io.File;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.util.Logger;

/**
 * Records a voice note from the microphone. The first tap starts recording, the second stops it
 * and hands the file to the listener.
 */
public class VoiceRecorderDialogFragment extends DialogFragment {

    public interface VoiceRecorderDialogOnClickListener {
        void onClick(File outputFile);
    }

    private VoiceRecorderDialogOnClickListener mListener;
    private MediaRecorder mRecorder;
    private File mOutputFile;
    private TextView mTvStatus;
    private Button mBtnRecord;

    /**
     * Returns a new fragment on each call.
     */
    public static VoiceRecorderDialogFragment getInstance() {
        return new VoiceRecorderDialogFragment();
    }

    public void setVoiceRecorderDialogOnClickListener(VoiceRecorderDialogOnClickListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_voice_recorder, container, false);
        mTvStatus = view.findViewById(R.id.tvRecorderStatus);
        mBtnRecord = view.findViewById(R.id.btnRecorder);
        mBtnRecord.setOnClickListener(v -> {
            // mRecorder is null when idle, including after a failed start, so the next tap tries
            // again.
            if (mRecorder == null) {
                startRecording();
            } else {
                stopRecording();
            }
        });
        return view;
    }

    private void startRecording() {
        mOutputFile = new File(requireContext().getCacheDir(), "voice_" + System.currentTimeMillis() + ".m4a");
        try {
            mRecorder = new MediaRecorder();
            // MediaRecorder needs this order: source before output format, format before encoder
            // and output file, and prepare before start.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setOutputFile(mOutputFile.getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
            mTvStatus.setText("Recording...");
            mBtnRecord.setText("Stop");
        } catch (Exception e) {
            Logger.logException(e);
            // Drops the half-built recorder so mRecorder is null again and the button offers a
            // fresh start.
            releaseRecorder();
            mTvStatus.setText("Unable to record audio");
        }
    }

    private void stopRecording() {
        boolean recorded = true;
        try {
            mRecorder.stop();
        } catch (Exception e) {
            // stop() throws when nothing was captured; the file is then not usable.
            Logger.logException(e);
            recorded = false;
        }
        // Released whether or not stop succeeded.
        releaseRecorder();
        if (recorded && mListener != null) {
            mListener.onClick(mOutputFile);
        }
        // Allows dismissing even after the host's state was saved, when a plain dismiss would
        // throw.
        dismissAllowingStateLoss();
    }

    private void releaseRecorder() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Closing the dialog while recording discards the recording.
        if (mRecorder != null) {
            try {
                // May throw when nothing was captured; the recorder is still released below.
                mRecorder.stop();
            } catch (Exception e) {
                Logger.logException(e);
            }
            releaseRecorder();
        }
        super.onDestroyView();
    }
}
