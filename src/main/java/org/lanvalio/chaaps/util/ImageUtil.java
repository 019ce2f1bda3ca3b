package org.lanvalio.chaaps.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import org.lanvalio.chaaps.R;

public class ImageUtil {
    private static final String[] VIDEO_EXTENSIONS = {"mp4", "3gp", "mov", "avi", "mkv", "webm", "m4v", "wmv", "flv"};

    /**
     * The bitmap resized to dstWidth, keeping its proportions.
     */
    public static Bitmap getScaledBitmap(int dstWidth, Bitmap bitmap) {
        int dstHeight = (int) ((long) bitmap.getHeight() * dstWidth / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);
    }

    /**
     * Type icon for a document list row, from its mime type or extension.
     */
    public static int getImageResourceFromExt(String mimeType) {
        String type = TextUtils.getValidText(mimeType).toLowerCase();
        if (type.contains(Constants.IMAGE)) {
            return R.drawable.cs_image_place_holder;
        } else if (isVideoMimeTypeOrExt(type)) {
            return R.drawable.connect_play;
        } else if (type.contains("audio")) {
            return R.drawable.cs_audio_play;
        }
        return R.drawable.doc_stub;
    }

    public static boolean isVideoMimeTypeOrExt(String mimeType) {
        String type = TextUtils.getValidText(mimeType).toLowerCase();
        return type.contains("video") || isVideoFile(type);
    }

    /**
     * True when the name or extension ends with a video extension, e.g. "mp4" or "clip.mov".
     */
    public static boolean isVideoFile(String ext) {
        String name = TextUtils.getValidText(ext).toLowerCase();
        for (String videoExt : VIDEO_EXTENSIONS) {
            if (name.endsWith(videoExt)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the icon of the image view in a list row's bottom (status) line.
     */
    public static void setBottomDrawable(ImageView imageView, int image) {
        imageView.setImageResource(image);
    }
}
