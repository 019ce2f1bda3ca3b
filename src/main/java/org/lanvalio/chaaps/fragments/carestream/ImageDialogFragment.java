/*
 * Full-screen dialog that shows one image, taken from the URL given to newInstance, with pinch
 * zoom from PhotoViewAttacher. A spinning progress view stays visible until the download callback
 * from BaseService.downloadImageWithVolley runs. That callback refreshes the attacher and hides
 * the spinner. The screen lock is turned off in onStart and back on when the dialog closes through
 * the close button or by being cancelled.
 */
package org.lanvalio.chaaps.fragments.carestream;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import at.grabner.circleprogress.CircleProgressView;

import com.androidquery.AQuery;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.appBackground.LockScreen;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageDialogFragment extends DialogFragment {
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private String url;
    private PhotoViewAttacher mPhotoViewAttacher;
    private AQuery aq;
    private CircleProgressView mCircleProgressView;

    public ImageDialogFragment() {
        // Required empty public constructor
    }

    public static ImageDialogFragment newInstance(String url) {
        ImageDialogFragment fragment = new ImageDialogFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses a black fullscreen theme with no title bar so the image fills the screen.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        if (getArguments() != null) {
            url = getArguments().getString("url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_dialog, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView imageView = view.findViewById(R.id.full_image);
        mPhotoViewAttacher = new PhotoViewAttacher(imageView);
        aq = new AQuery(getActivity(), view);
        mCircleProgressView = (CircleProgressView) aq.id(R.id.circleView).getView();
        mCircleProgressView.setShowTextWhileSpinning(false); // No text while spinning
        mCircleProgressView.spin();
        mCircleProgressView.setSpinSpeed(5);
        mCircleProgressView.setVisibility(View.VISIBLE);

        // The drawable resource is passed along with the URL and the completion callback; the
        // callback runs only when the helper calls it.
        BaseService.downloadImageWithVolley(url, imageView, R.drawable.male_contact_picture_circle, () -> {
            // Makes the attacher take in the drawable that was just set, so zoom and pan fit the
            // loaded image.
            mPhotoViewAttacher.update();
            aq.id(R.id.circleView).visibility(View.GONE);
        });

        aq.id(R.id.btnImageDialogCross).clicked(v -> dismiss());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs in onStart, once getDialog() has a dialog, so its window layout can be set.
        DialogUtil.setDialogFragmentLayout(getDialog());
        LockScreen.disableLock(getActivity());
    }

    /**
     * The close button goes through here; a back press or an outside tap reaches onCancel instead,
     * so both turn the lock back on.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        LockScreen.enableLock(getActivity());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        LockScreen.enableLock(getActivity());
    }
}
