/*
 * Routes a document attachment to the viewer that suits its MIME type, and also holds a URL scheme
 * helper and status constants. invokePreviewDocs first checks the activity and inputs. It then
 * tests the MIME type in a fixed order: PDF, video, audio-like types, images, and office-like
 * types, opening at most one screen. A type that matches none of these opens nothing.
 */
package org.lanvalio.chaaps.fragments.document;

import androidx.fragment.app.FragmentActivity;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.fragments.HelpFragments.PdfViewerFragment;
import org.lanvalio.chaaps.fragments.carestream.ImageDialogFragment;
import org.lanvalio.chaaps.fragments.carestream.VideoDialogFragment;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.ImageUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.ToastUtil;
import org.lanvalio.chaaps.util.Urls;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.audioPlayer.AudioVideoPlayerFragment;
import org.lanvalio.chaaps.util.audioPlayer.AudioWife;

public class DocumentsUtil {

    private String selectedDocId = "";
    private String selectedPID = "";
 

    public static final String DOCUMENT_CCM_MENU = "DOCUMENT_LISTING_NAV";
    public static String STATUS_ACTIVE = "active";
    public static String STATUS_DELETED = "deleted";
    public static String STATUS_ALL = "all";

    public static String ASSIGN_TO_ME = "assign to me";

    private static DocumentsUtil instance;
    public final static String HTTPS = "https://";

    private DocumentsUtil() {
    }

    /**
     * Creates the single instance on the first call and returns that same one after.
     */
    public static DocumentsUtil getInstance() {
        if (instance == null)
            instance = new DocumentsUtil();
        return instance;
    }


    /**
     * Returns silently when the activity is not alive, the uuid is null or the MIME type is not
     * valid text. Examples: "video/mp4" opens the video dialog, "audio/mpeg" takes the audio
     * branch, "image/png" opens the image dialog, "application/msword" matches "word" and opens
     * the document fragment, and "text/plain" opens nothing.
     */
    public static void invokePreviewDocs(FragmentActivity activity, String origin, String title, String mime, String attUuid) {
        if (!DialogUtil.isActivityAlive(activity)) return;
        if (attUuid == null || !TextUtils.isTextValid(mime)) {
            return;
        }
        if (DocumentsUtil.isForPdf(mime)) {
            BaseActivity.replaceFragment(activity, PdfViewerFragment.newInstance(attUuid, title, Util.isFromEducation(origin)));
            return;
        } else if (ImageUtil.isVideoMimeTypeOrExt(mime)) {
            // attUuid is non-null here but may still be empty, and an empty one gets an error
            // toast instead.
            if (TextUtils.isTextValid(attUuid)) {
                VideoDialogFragment videoDialog = VideoDialogFragment.newInstance(attUuid, true);
                videoDialog.show(activity.getSupportFragmentManager(), "Dialog");
            } else
                ToastUtil.getInstance().showToastMsg(activity, "Error playing video");
            return;
        } else if (mime.contains("audio") || mime.contains(Constants.OCT_STREAM) || mime.contains("application/mp3")) {
            if (TextUtils.isTextValid(mime)) {
                String ext = TextUtils.getExtensionAudio(mime);
                if (TextUtils.isTextValid(ext) && ImageUtil.isVideoFile(ext)) {
                    BaseActivity.replaceFragment(activity, AudioVideoPlayerFragment.getInstance(attUuid, "", title));
                } else
                    AudioWife.getInstance().playAudioFromUuid(activity, attUuid, false);
            }
            return;
        } else if (mime.contains(Constants.IMAGE)) {
            // The image URL carries the user token as a query parameter before it passes through
            // getTimeZoneOffSet.
            ImageDialogFragment f = ImageDialogFragment.newInstance(BaseService.getTimeZoneOffSet(Urls.attachmentsUrl() + attUuid + "?token=" + AppData.getUserToken()));
            f.show(activity.getSupportFragmentManager(), "Dialog");
            return;
        }
        // Built for every type that reaches this point, but used only when one of the office-like
        // substrings below matches.
        String url = BaseService.getTimeZoneOffSet(String.format(Urls.getAttachmentUrls(), AppData.getUserToken(), attUuid) + TextUtils.getDirectFilterParam(origin));
        if (mime.contains("doc") || mime.contains("xml") || mime.contains("docx") || mime.contains("ppt") || mime.contains("word")) {
            BaseActivity.replaceFragment(activity, OpenDocUrlFragment.newInstance(url, "", false));
        }
    }

    public static String setHttp(String attachment) {
        if (!TextUtils.isTextValid(attachment)) {
            return attachment;
        }
        if (!attachment.contains(DocumentsUtil.HTTPS) && !attachment.contains("http://")) {
            return DocumentsUtil.HTTPS + attachment;
        }
        return attachment;
    }
 

    /**
     * Case-insensitive: "application/PDF" gives true, and null or empty gives false.
     */
    public static boolean isForPdf(String mime) {
        return TextUtils.isTextValid(mime) && mime.toLowerCase().contains("pdf");
    }


}
