/*
 * Plays a Vimeo video inside the app. The page url comes from the arguments, and onViewCreated
 * sets up the player with autoplay. It then asks VimeoExtractor to resolve the url, and playVideo
 * sets the 540p stream as the player source. If resolving fails or the video has no 540p stream,
 * an information dialog is shown, and closing it leaves the screen through onCustomBackPress. The
 * player is paused in onPause, stopped in onDestroyView and released in onDestroy.
 */
package org.lanvalio.chaaps.fragments.HelpFragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.MainActivity;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.Util;

import vimeoextractor.OnVimeoExtractionListener;
import vimeoextractor.VimeoExtractor;
import vimeoextractor.VimeoVideo;

public class VimeoVideoFragment extends BaseFragment {

    /**
     * Vimeo page url from the arguments; it stays null if the fragment was created without
     * arguments.
     */
    private String url;
    private BetterVideoPlayer mVideoPlayer;

    public VimeoVideoFragment() {

    }

    public static VimeoVideoFragment newInstance(String url) {
        VimeoVideoFragment fragment = new VimeoVideoFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString("url");
            Logger.log("Video URL: " + url);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vimeo_video_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        mVideoPlayer = (BetterVideoPlayer) mAQuery.id(R.id.player).getView();
        mVideoPlayer.enableSwipeGestures();
        // The toolbar is hidden, and autoplay is set so playback begins without a tap once
        // playVideo supplies a source.
        mVideoPlayer.hideToolbar();
        mVideoPlayer.setAutoPlay(true);

        // Neither extractor callback touches views directly; both post their work to mUiHandler.
        VimeoExtractor.getInstance().fetchVideoWithURL(url, null, new OnVimeoExtractionListener() {
            @Override
            public void onSuccess(final VimeoVideo video) {
                playVideo(video);
            }

            @Override
            public void onFailure(Throwable error) {
                Logger.log(error.getMessage());
                // The dialog is shown only while the activity is still valid, because the user may
                // have left before the request finished; dismissing it goes back through
                // onCustomBackPress.
                mUiHandler.post(() -> {
                    if (isValidAct())
                        DialogUtil.showInformationDialog(getAct(), "", "Error downloading video. Please try later.", i -> onCustomBackPress());
                    Logger.log("Video Download Error...");
                });
            }
        });
    }

    private void playVideo(VimeoVideo video) {
        mUiHandler.post(() -> {
            // Only the "540p" stream is used. If the map has no such entry, an error is shown.
            String stream = video.getStreams().get("540p");
            if (stream == null) {
                if (isValidAct())
                    DialogUtil.showInformationDialog(getAct(), "", "Error downloading video. Please try later.", i -> onCustomBackPress());
                return;
            }
            Uri videoUrl = Uri.parse(stream);
            // Autoplay was enabled in onViewCreated, so setting the source is enough to start
            // playback.
            mVideoPlayer.setSource(videoUrl);
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle(Util.isNotPatApp(getAct()) ? getString(R.string.help_tutorial_video_chaap) : getString(R.string.help_tutorial_video), true);
    }

    @Override
    public void onDestroyView() {
        // The null checks cover a fragment whose view was never created, since mVideoPlayer is
        // assigned only in onViewCreated.
        if (mVideoPlayer != null) mVideoPlayer.stop();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mVideoPlayer != null) mVideoPlayer.release();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The player is paused only when it is playing; it is not resumed automatically when the
        // fragment returns.
        if (mVideoPlayer != null && mVideoPlayer.isPlaying()) {
            mVideoPlayer.pause();
        }
    }

    @Override
    public void onCustomBackPress() {
        // The pop runs first, so handleDirection runs after this fragment has been removed from
        // the back stack.
        popupBack();
        MainActivity.sMainInstance.handleDirection();
    }
}
