/*
 * Opens a consent attachment from the uuid and file type that newInstance stores in the arguments.
 * Once the view exists, it builds the attachment URL with the user's token and chooses a viewer by
 * file extension. Images are loaded into the image view through BaseService. Any other type is
 * downloaded with Ion into a cache file and opened in the PDF view. The close button dismisses the
 * dialog whether or not loading worked.
 */
package org.lanvalio.chaaps.fragments.demographics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.github.barteksc.pdfviewer.PDFView;
import com.koushikdutta.ion.Ion;

import java.io.File;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Urls;

/**
 * Full-screen view of a consent's attachment: images in an image view, documents in the PDF
 * viewer after download.
 */
public class ViewConsentAttachmentDialog extends DialogFragment {
    private static final String KEY_UUID = "uuid";
    private static final String KEY_FILE_TYPE = "file_type";

    /**
     * The uuid and type go into the arguments Bundle, so they are still there when the fragment is
     * re-created.
     */
    public static ViewConsentAttachmentDialog newInstance(String fileUuid, String fileType) {
        ViewConsentAttachmentDialog dialog = new ViewConsentAttachmentDialog();
        Bundle args = new Bundle();
        args.putString(KEY_UUID, fileUuid);
        args.putString(KEY_FILE_TYPE, fileType);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_view_consent_attachment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btnConsentClose).setOnClickListener(v -> dismiss());
        Bundle args = getArguments();
        // Without arguments, only the close button works and no viewer is shown.
        if (args == null) {
            return;
        }
        String uuid = args.getString(KEY_UUID);
        // The URL is the attachments base URL, then the uuid, then the user token as a query, all
        // passed through BaseService.getTimeZoneOffSet.
        String url = BaseService.getTimeZoneOffSet(Urls.attachmentsUrl() + uuid + "?token="
                + DocToMeApplication.prefs.getUserToken());

        // Only an extension equal to Constants.FILE_TYPE_IMAGE goes to the image view; every other
        // type goes to the PDF viewer.
        if (Constants.FILE_TYPE_IMAGE.equals(TextUtils.getFileExtension(args.getString(KEY_FILE_TYPE)))) {
            ImageView imageView = view.findViewById(R.id.ivConsentAttachment);
            imageView.setVisibility(View.VISIBLE);
            BaseService.downloadImageWithVolley(url, imageView, R.drawable.doc_stub);
        } else {
            PDFView pdfView = view.findViewById(R.id.pdfConsentAttachment);
            pdfView.setVisibility(View.VISIBLE);
            // The cache file is named after the uuid, so each attachment gets its own file.
            File file = new File(requireContext().getCacheDir(), "consent_" + uuid);
            Ion.with(this).load(url).write(file).setCallback((e, result) -> {
                // isAdded stops the file from being loaded into a dialog that was dismissed while
                // the download ran.
                if (e == null && result != null && isAdded()) {
                    pdfView.fromFile(result).load();
                } else {
                    // On failure the error is only logged, and the PDF view stays visible but
                    // empty.
                    Logger.log("Consent attachment not loaded: " + e);
                }
            });
        }
    }
}
