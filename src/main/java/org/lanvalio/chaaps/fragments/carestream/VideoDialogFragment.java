/*
 * Full-screen dialog that downloads a video to a local file and then plays it in an
 * AndExoPlayerView. In onCreate the argument is either a direct URL or, when the uuid flag is set,
 * a value that CareStreamService turns into a URL; both kinds pass through
 * BaseService.getTimeZoneOffSet. onCreateView starts an Ion download into the app's files/video
 * folder, and its callback either plays the file or shows an error dialog that closes this one.
 * mDownload links the callback to clearResources: once dismiss or onDestroyView cancels and nulls
 * it, a late callback returns without acting. The screen lock is off from onStart until dismiss,
 * cancel or view destruction.
 */
package org.lanvalio.chaaps.fragments.carestream;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import at.grabner.circleprogress.CircleProgressView;

import com.androidquery.AQuery;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.ion.Ion;
import com.potyvideo.library.AndExoPlayerView;

import java.io.File;
import java.io.IOException;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.services.CareStreamService;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.appBackground.LockScreen;

public class VideoDialogFragment extends DialogFragment {
    private AndExoPlayerView mExoPlayerView;
    private AQuery aq;
    private CircleProgressView mCircleProgressView;
    private String url;
    private boolean isUuid;
    /**
     * The pending download; clearResources sets it back to null once it has been cancelled.
     */
    private Future<File> mDownload;

    public VideoDialogFragment() {
        // Required empty public constructor
    }

    public static VideoDialogFragment newInstance(String url, boolean isUuid) {
        VideoDialogFragment fragment = new VideoDialogFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putBoolean("uuid", isUuid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        if (getArguments() != null) {
            url = getArguments().getString("url");
            isUuid = getArguments().getBoolean("uuid");
            // With the uuid flag the argument is first resolved into a URL; both branches then add
            // the time zone offset the same way.
            if (isUuid) {
                CareStreamService css = new CareStreamService(getActivity());
                url = css.getVideoAttachmentUrl(url);
                url = BaseService.getTimeZoneOffSet(url);
            } else {
                url = BaseService.getTimeZoneOffSet(url);
            }

            Logger.log("Video URL: " + url);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_dialog, container, false);
        aq = new AQuery(getActivity(), view);
        mExoPlayerView = view.findViewById(R.id.andExoPlayerView);
        mCircleProgressView = (CircleProgressView) aq.id(R.id.circleView).getView();
        mCircleProgressView.setShowTextWhileSpinning(false); // No text while spinning
        mCircleProgressView.spin();
        mCircleProgressView.setSpinSpeed(5);
        mCircleProgressView.setVisibility(View.VISIBLE);

        if (getActivity() != null) {
            // Lives under the app's private files directory; mkdir makes only the last folder,
            // which is enough because getFilesDir already exists.
            String folderPath = getActivity().getFilesDir().getPath() + "/video/";
            File folder = new File(folderPath);
            if (!folder.exists()) {
                folder.mkdir();
            }
            // The file is named after the URL's hashCode, so the same URL always maps to the same
            // file. A negative hash gives a name such as "-12345.mp4".
            String fileName = folderPath + url.hashCode();
            File videoFile = new File(fileName + ".mp4");
            // Any older copy for this URL is deleted so the download writes into a new, empty
            // file.
            if (videoFile.exists()) {
                videoFile.delete();
            }
            try {
                // If the file cannot be created, the spinner is hidden.
                videoFile.createNewFile();
            } catch (IOException e) {
                Logger.logException(e);
                hideProgress();
            }

            Logger.log("Downloading Video...");
            mDownload = Ion.with(getActivity())
                    .load(url)
                    .write(videoFile);
            // The callback reads mDownload, not a local copy, so clearResources setting it to null
            // makes a late result return here.
            mDownload.setCallback((e, file) -> {
                        if (mDownload == null || mDownload.isCancelled()) {
                            return;
                        }
                        if (e == null && file != null) {
                            Logger.log("Video Downloaded... Now Playing");
                            hideProgress();
                            playVideo(file);
                        } else {
                            // Closing the error dialog also dismisses this fragment.
                            DialogUtil.showInformationDialog(getActivity(), "", "Error downloading video. Please try later.", dialog -> dismiss());
                            Logger.log("Video Download Error...");
                        }
                    });
        }

        aq.id(R.id.btnImageDialogCross).clicked(v -> dismiss());
        return view;
    }

    /**
     * Hides the spinner and stops it, both when the video is ready and when the file cannot be
     * created.
     */
    private void hideProgress() {
        mCircleProgressView.setVisibility(View.GONE);
        mCircleProgressView.stopSpinning();
        mCircleProgressView.clearAnimation();
    }

    private void playVideo(File path) {

        mExoPlayerView.setSource(path.getAbsolutePath());

    }

    @Override
    public void onStart() {
        super.onStart();
        DialogUtil.setDialogFragmentLayout(getDialog());
        LockScreen.disableLock(getActivity());
    }

    /**
     * The close button goes through here. A cancel goes through onCancel, and view teardown goes
     * through onDestroyView.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        clearResources();
        LockScreen.enableLock(getActivity());
    }

    /**
     * Can run twice, from dismiss and again from onDestroyView, and before the views exist, so
     * each step checks for null. Nulling mDownload makes the second call skip the cancel.
     */
    private void clearResources() {
        if (mDownload != null) {
            mDownload.cancel();
            mDownload = null;
        }
        if (mExoPlayerView != null) {
            mExoPlayerView.stopPlayer();
            mExoPlayerView.clearAnimation();
        }
        if (mCircleProgressView != null) {
            mCircleProgressView.clearAnimation();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        LockScreen.enableLock(getActivity());
    }

    @Override
    public void onDestroyView() {
        // Cancels the download and stops the player before the base class destroys the view, so no
        // callback plays into a removed view.
        clearResources();
        super.onDestroyView();
        LockScreen.enableLock(getActivity());
    }
}
