/*
 * Plays one audio or video item in a VideoView, either by streaming a given URL or by first
 * downloading an attachment by its uuid. getInstance packs uuid, URL and title into the arguments,
 * and onCreate reads them back. onViewCreated binds the views and streams when the URL is
 * non-empty, or downloads otherwise. MediaPlayListener starts playback once prepared and drives
 * the progress dialog during buffering. Completion, a failed download or the back key in the
 * controller leave through onCustomBackPress.
 */
package org.lanvalio.chaaps.util.audioPlayer;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.androidquery.AQuery;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.io.File;
import java.io.IOException;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Urls;
import org.lanvalio.chaaps.util.progressDialog.ServiceProgressDialog;

public class AudioVideoPlayerFragment extends BaseFragment {


    private static final String BUNDLE_TITLE_KEY = "bundle_title_key";
    private static final String BUNDLE_UUID_KEY = "bundle_uuid_key";

    /**
     * Milliseconds the MediaController stays visible after onPrepared starts playback.
     */
    private static final int SHOW_DELAY = 5000;

    private String mUuid;
    private String mTitle;
    private String mUrl;

    private TextView mTitleTv;

    private VideoView mVideoView;
    private MediaController mMediaControls;


    public static AudioVideoPlayerFragment getInstance(String mediaUuid, String mediaUrl, String mediaTitle) {
        AudioVideoPlayerFragment fragment = new AudioVideoPlayerFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_UUID_KEY, mediaUuid);
        // The URL is stored under the literal "indexKey", and onCreate reads it with the same
        // literal, so both must change together.
        args.putString("indexKey", mediaUrl);
        args.putString(BUNDLE_TITLE_KEY, mediaTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the arguments fail isValidArgs the three fields are left unset.
        if (isValidArgs()) {
            mUuid = getArgStr(BUNDLE_UUID_KEY);
            mTitle = getArgStr(BUNDLE_TITLE_KEY);
            mUrl = getArgStr("indexKey");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_audio_video_player, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!isValidAct()) {
            return;
        }

        mAQuery = new AQuery(getAct(), view);

        initView();

        // A non-empty URL takes precedence; the uuid is used only when no URL was given.
        if (TextUtils.isTextValid(mUrl)) {
            playMedia(mUrl);
        } else {
            downloadFile();
        }
    }

    private void initView() {
        mTitleTv = mAQuery.id(R.id.linkedTextView).getTextView();

        mVideoView = (VideoView) mAQuery.id(R.id.video_view).getView();

        // Both playMedia overloads replace this plain controller with one that also handles back,
        // and they reassign the field so that onPrepared shows the current one.
        mMediaControls = new MediaController(getAct());
        mMediaControls.setAnchorView(mVideoView);
        mVideoView.setMediaController(mMediaControls);

        if (TextUtils.isTextValid(mTitle)) {
            mTitleTv.setText(mTitle);
        }
    }

    private void downloadFile() {
        if (!TextUtils.isTextValid(mUuid) || !isValidAct()) {
            return;
        }

        handleProgressBar(true);

        String url = getFileUrl();
        // The file name is the hash of the full request URL, so the same uuid and token map to the
        // same file and a repeat download overwrites it; a negative hashCode gives a name starting
        // with a minus.
        String path = getAct().getFilesDir().getPath() + "/cs_audio/";
        String fileName = path + url.hashCode();
        File myDir = new File(path);
        if (!myDir.exists()) {
            myDir.mkdir();
        }
        File file = new File(fileName);
        try {
            file.createNewFile();
        } catch (IOException e) {
            Logger.logException(e);
            handleProgressBar(false);
        }
        Builders.Any.B builder = Ion.with(getAct()).load(url);
        // Ion calls back once: on success the dialog is hidden and the file is played; on an error
        // or a null file the fragment leaves via onCustomBackPress.
        FutureCallback<File> callback = (e, downloadedFile) -> {
            if (e == null && downloadedFile != null) {
                handleProgressBar(false);
                playMedia(downloadedFile);
            } else {
                Logger.logException(e);
                handleProgressBar(false);
                onCustomBackPress();
            }
        };
        builder.write(file).setCallback(callback);
    }

    private void playMedia(File mediaFile) {
        // If the file is gone or the view was never bound, nothing plays and the fragment stays
        // open.
        if (mediaFile.exists() && mVideoView != null) {
            mVideoView.setVideoURI(Uri.fromFile(mediaFile));

            mVideoView.setOnErrorListener(new MediaPlayListener(mVideoView));
            mVideoView.setOnCompletionListener(new MediaPlayListener(mVideoView));
            mVideoView.setOnPreparedListener(new MediaPlayListener(mVideoView));
            mVideoView.setOnInfoListener(new MediaPlayListener(mVideoView));

            // Back is consumed on key release and routed to onCustomBackPress, because the
            // controller receives key events while visible; other keys keep the default handling.
            mVideoView.setMediaController(mMediaControls = new MediaController(getAct()) {
                @Override
                public boolean dispatchKeyEvent(KeyEvent event) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        onCustomBackPress();
                        return true;
                    }
                    return super.dispatchKeyEvent(event);
                }
            });
        }
    }

    private void playMedia(String uri) {
        if (TextUtils.isTextValid(uri)) {
            // Streaming can take time to prepare, so the dialog is shown here and hidden again in
            // onPrepared, onError or onInfo.
            handleProgressBar(true);
            mVideoView.setVideoURI(Uri.parse(uri));
            mVideoView.setOnPreparedListener(new MediaPlayListener(mVideoView));
            mVideoView.setOnErrorListener(new MediaPlayListener(mVideoView));
            mVideoView.setOnCompletionListener(new MediaPlayListener(mVideoView));
            mVideoView.setOnInfoListener(new MediaPlayListener(mVideoView));
            mVideoView.setMediaController(mMediaControls = new MediaController(getAct()) {
                @Override
                public boolean dispatchKeyEvent(KeyEvent event) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        onCustomBackPress();
                        return true;
                    }
                    return super.dispatchKeyEvent(event);
                }
            });
        }
    }

    private String getFileUrl() {
        String result;

        // Builds attachments base + uuid + "?token=" + user token, then passes it through
        // BaseService.getTimeZoneOffSet.
        result = BaseService.getTimeZoneOffSet(Urls.attachmentsUrl() + mUuid + "?token=" + AppData.getUserToken());

        return result;
    }

    private class MediaPlayListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {
        private final VideoView mVideoView;

        MediaPlayListener(VideoView videoView) {
            mVideoView = videoView;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            onCustomBackPress();
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returning true marks the error as handled, so MediaPlayer does not go on to call
            // onCompletion, and the fragment stays open with the toast.
            showLongToast("Something went wrong while playing media file. Try again");
            handleProgressBar(false);
            return true;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            mVideoView.start();
            if (mMediaControls != null) {
                mMediaControls.show(SHOW_DELAY);
            }
            handleProgressBar(false);
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Buffering start shows the dialog, and buffering end or the first rendered frame
            // hides it; other codes return false, meaning not handled.
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    handleProgressBar(true);
                    return true;
                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    handleProgressBar(false);
                    return true;
            }
            return false;
        }
    }

    private void handleProgressBar(boolean show) {
        if (show) {
            ServiceProgressDialog.showProgressBar(getAct(), "");
        } else {
            ServiceProgressDialog.dismissProgressBar();
        }
    }
}
