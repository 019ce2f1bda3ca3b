/*
 * Lets the user pick or capture an image or video, launches the matching system intent, and
 * processes the returned result. A chooser dialog leads, after a permission check, to an intent
 * that is either started on the activity or handed to a listener, together with a request code:
 * 1888 for a camera photo, 2012 for a gallery image, 1889 for a camera video and 2013 for a
 * gallery video. handleImageAfterCapture and handleVideoAfterCapture must later receive that same
 * code back. They scale and save image bitmaps into an app-private folder, or resolve video paths,
 * then notify the registered listeners. All callers share one instance, so the listeners,
 * mReferenceFile, mReferenceFilePath and mCapturesVideoUri persist between the launch and the
 * result. The app lock is disabled while the user is in another app and re-enabled when a result
 * is handled.
 */
package org.lanvalio.chaaps.util;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.listeners.CaptureImageIntentListener;
import org.lanvalio.chaaps.listeners.CaptureImageListener;
import org.lanvalio.chaaps.listeners.CaptureVideoIntentListener;
import org.lanvalio.chaaps.listeners.CaptureVideoListener;
import org.lanvalio.chaaps.util.appBackground.LockScreen;
import org.lanvalio.chaaps.util.progressDialog.ServiceProgressDialog;

public class ImageCaptureUtil {

    /**
     * Fixed size for gallery picks, which are stretched to exactly 720x1280 whatever their aspect
     * ratio.
     */
    public static final int DST_WIDTH = 720;
    public static final int DST_HEIGHT = 1280;

    /**
     * Last saved or captured file; handleVideoAfterCapture and mWriteAfterHandler set it, and
     * deleteImageFile deletes it.
     */
    private File mReferenceFile;

    private static ImageCaptureUtil _instance;

    private ViewScaler mViewScaler;

    private CaptureImageListener mCaptureImageListener;
    private CaptureImageIntentListener mCaptureImageIntentListener;
    private CaptureVideoListener mCaptureVideoListener;

    /**
     * Absolute path returned by saveToInternalStorage, or an empty string when no file was
     * written; mWriteAfterHandler reads it.
     */
    private String mReferenceFilePath;

    private Uri mCapturedImageURI;

    /**
     * MediaStore row created by takeVideo that the camera records into; handleVideoAfterCapture
     * resolves it to a path for request 1889.
     */
    private Uri mCapturesVideoUri;

    /**
     * Defaults to true; it only controls whether writeFileForReference shows the progress dialog.
     */
    private boolean isProgress = true;

    /**
     * Queued on the main looper, so the listener is always called on the UI thread; the message
     * code is ignored. When the message is handled, the file is rebuilt from mReferenceFilePath,
     * and captureImage fires only if that file exists, so a failed save (empty path) notifies
     * nobody.
     */
    private final android.os.Handler mWriteAfterHandler = new android.os.Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (mCaptureImageListener != null) {
                mReferenceFile = new File(mReferenceFilePath);
                if (mReferenceFile.exists()) {
                    mCaptureImageListener.captureImage(mReferenceFile);
                }
            }
        }
    };

    private ImageCaptureUtil() {
    }

    public void setCaptureImageListener(CaptureImageListener captureImageListener) {
        this.mCaptureImageListener = captureImageListener;
    }

    public void setCaptureVideoListener(CaptureVideoListener captureVideoListener) {
        this.mCaptureVideoListener = captureVideoListener;
    }

    public void setCaptureImageIntentListener(CaptureImageIntentListener captureImageIntentListener) {
        this.mCaptureImageIntentListener = captureImageIntentListener;
    }

    /**
     * The context argument is not used; the instance is created lazily and then shared, so state
     * set by one caller is seen by the next.
     */
    public static ImageCaptureUtil getInstance(FragmentActivity context) {
        if (_instance == null) {
            _instance = new ImageCaptureUtil();
        }
        return _instance;
    }

    /**
     * Choosing a source runs the launch only as the callback of PermissionUtil.checkPermission:
     * storage read for the gallery, camera for the camera. When captureImageIntentListener is
     * non-null, the intent is passed to it rather than started here.
     */
    public void showImagePickerDialog(FragmentActivity context, CaptureImageIntentListener captureImageIntentListener) {

        // setup the alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Choose Image Source");

        // add a list
        String[] options = {"Gallery", "Camera"};
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // `which` is the index into options: 0 is "Gallery", 1 is "Camera".
                switch (which) {
                    case 0: // Gallery
                        PermissionUtil.checkPermission(
                                context,
                                PermissionUtil.Permissions.READ_EXTERNAL_STORAGE,
                                () -> pickPhoto(context, captureImageIntentListener)
                        );
                        break;
                    case 1: // Camera
                        PermissionUtil.checkPermission(context,
                                PermissionUtil.Permissions.CAMERA,
                                () -> takePhoto(context, captureImageIntentListener));
                        break;
                }
            }
        });

        // create and show the alert dialog
        LockScreen.disableLock(context);
        DialogUtil.show(builder.create(), context);
    }

    /**
     * No EXTRA_OUTPUT is set, so the camera app returns only a small bitmap in the "data" extra,
     * which handleImageAfterCapture reads under code 1888.
     */
    private void takePhoto(FragmentActivity context, CaptureImageIntentListener captureImageIntentListener) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (captureImageIntentListener == null) {
            context.startActivityForResult(cameraIntent, 1888);
        } else {
            captureImageIntentListener.passImageIntent(cameraIntent, 1888);
        }

        DocToMeApplication.prefs.enableLockOutFromApp(false);
        LockScreen.disableLock(context);
    }

    /**
     * Reads the first row's _data column for the URI. A missing resolver, a null cursor, or a
     * missing column all fall through to contentUri.getPath(), since every exception is swallowed.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            if (context.getContentResolver() != null) {
                Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
                try {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    String path = cursor.getString(column_index);
                    return path;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {
            //ignore this
        }
        return contentUri.getPath();
    }

    /**
     * Deletes the previous placeholder row kept in mCapturedImageURI before inserting a new one,
     * so at most one such row stays tracked; the title carries the current time in milliseconds.
     */
    private void setTempVideoUri(Context context) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, "Video1" + System.currentTimeMillis());
        if (mCapturedImageURI != null) {
            context.getContentResolver().delete(mCapturedImageURI, null, null);
        }
        mCapturedImageURI = context.getContentResolver()
                .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * The picked image comes back as a content URI in the result data under code 2012.
     */
    private void pickPhoto(FragmentActivity context, CaptureImageIntentListener captureImageIntentListener) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        if (captureImageIntentListener == null) {
            context.startActivityForResult(intent, 2012);
        } else {
            captureImageIntentListener.passImageIntent(intent, 2012);
        }

        DocToMeApplication.prefs.enableLockOutFromApp(false);
        LockScreen.disableLock(context);
    }

    public void setProgress(boolean isProgress) {
        this.isProgress = isProgress;
    }

    /**
     * A background thread writes the bitmap as PNG to the path behind mCapturedImageURI. It then
     * posts the dialog dismissal to the calling thread and signals mWriteAfterHandler. On any
     * exception it only logs, so neither the dismissal nor the signal is sent.
     */
    private void writeFileForReference(final FragmentActivity context, final Bitmap bitmap) {

        // Bound to the looper of the calling thread, so the dismissal is posted back to that
        // thread.
        final Handler mHandler = new Handler();

        if (isProgress) {
            ServiceProgressDialog.showDialog(context);
        }

        Thread uploadDataThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The target path is resolved from mCapturedImageURI, so a row must have been
                    // inserted first.
                    mReferenceFile = new File(getRealPathFromURI(context, mCapturedImageURI));
                    FileOutputStream fileOutputStream = new FileOutputStream(mReferenceFile);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    fileOutputStream.close();


                    // Perform action on completion
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ServiceProgressDialog.dismissDialog();
                        }
                    });

                    // Sent only after the stream is closed, so the listener sees the complete
                    // file.
                    mWriteAfterHandler.sendEmptyMessage(1);

                } catch (FileNotFoundException e) {
                    Logger.logException(e);
                } catch (IOException e) {
                    Logger.logException(e);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
        uploadDataThread.start();
    }

    /**
     * Request code 1888 expects a camera bitmap in the "data" extra, and 2012 expects an image URI
     * in data. The saved path goes to mReferenceFilePath, and the preview is drawn into viewID
     * only when aQuery is non-null and viewID is not -1. The lock is re-enabled after the branches
     * whatever the result code.
     */
    public void handleImageAfterCapture(FragmentActivity context, int resultCode, int requestCode, Intent data, AQuery aQuery, int viewID, int dstWidth, float pWidth, float pHeight) {
        if (resultCode == CameraUtil.RESULT_OK) {

            mViewScaler = new ViewScaler(context);

            if (requestCode == 1888) {
                try {
                    if (data.getExtras() != null) {
                        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                        if (bitmap != null) {
                            // The thumbnail is scaled by ImageUtil to dstWidth before it is saved;
                            // the preview is then derived from this scaled copy.
                            Bitmap scaledBitmap = ImageUtil.getScaledBitmap(dstWidth, bitmap);
                            mReferenceFilePath = saveToInternalStorage(context, scaledBitmap);
                            if (aQuery != null && viewID != -1) {
                                // The preview size comes from mViewScaler as pixel counts for the
                                // pWidth and pHeight percentages of the screen.
                                aQuery.id(viewID).visible().image(Bitmap.createScaledBitmap(scaledBitmap, mViewScaler.getPixelsFromPercentageOfWidth(pWidth), mViewScaler.getPixelsFromPercentageOfHeight(pHeight), false));
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (requestCode == 2012) {

                if (resultCode == CameraUtil.RESULT_OK) {
                    if (data.getData() != null) {
                        Bitmap bitmap = null;
                        try {
                            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), data.getData());
                        } catch (Exception e) {
                            Logger.logException(e);
                        }

                        // This return skips the lock re-enable at the end of the method.
                        if (bitmap == null) {
                            Logger.log("Bitmap is null");
                            return;
                        }

                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, DST_WIDTH, DST_HEIGHT, false);

                        mReferenceFilePath = saveToInternalStorage(context, scaledBitmap);
                        if (aQuery != null && viewID != -1) {
                            // Unlike the camera branch, this preview is scaled from the original
                            // bitmap, not from the 720x1280 copy that was saved.
                            aQuery.id(viewID).visible()
                                    .image(Bitmap.createScaledBitmap(bitmap,
                                            mViewScaler.getPixelsFromPercentageOfWidth(pWidth),
                                            mViewScaler.getPixelsFromPercentageOfHeight(pHeight),
                                            false));
                        }
                    }
                }
            }
        }

        // Undoes the disableLock and lock-out calls made when the intent was launched.
        DocToMeApplication.prefs.enableLockOutFromApp(true);
        LockScreen.enableLock(context);
    }

    /**
     * For images, the file is deleted only if it exists and is readable and writable, and then its
     * gallery row is removed by path. For videos, any existing file is deleted and its MediaStore
     * Files entry is removed. A null mReferenceFile does nothing in either branch.
     */
    public void deleteImageFile(Context context, boolean isImage) {
        if (isImage) {
            if (mReferenceFile != null && mReferenceFile.exists() && mReferenceFile.canRead() && mReferenceFile.canWrite()) {
                boolean deleted = mReferenceFile.delete();
                Logger.log("Image file deleted :: " + deleted);
                refreshGallery(context);
            }
        } else {
            try {
                if (mReferenceFile != null && mReferenceFile.exists()) {
                    boolean deleted = mReferenceFile.delete();
                    Logger.log("Video file deleted :: " + deleted);
                }
                // Runs even when the file was already gone, so a stale MediaStore row is still
                // cleared.
                deleteFileFromMediaStore(context, mReferenceFile);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * mReferenceFile must be non-null, because its absolute path is the _data value being matched.
     */
    public void refreshGallery(Context context) {

        String[] projection = new String[]{MediaStore.Images.ImageColumns._ID};
        String selection = MediaStore.Images.ImageColumns.DATA + " = ?";
        String[] selectArgs = new String[]{
                mReferenceFile.getAbsolutePath()
        };
        ContentResolver contentResolver = context.getContentResolver();
        Cursor c = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectArgs, null);
        // Only the first matching row is deleted; if nothing matches, the cursor is simply closed.
        if (c.moveToFirst()) {
            // We found the ID. Deleting the item via the content provider will also remove the file
            long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));
            Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            contentResolver.delete(deleteUri, null, null);
        }
        c.close();
    }

    /**
     * Same as refreshGallery, but it looks in the video collection.
     */
    public void refreshGalleryForVideo(Context context) {

        String[] projection = new String[]{MediaStore.Video.Media._ID};
        String selection = MediaStore.Video.Media.DATA + " = ?";
        String[] selectArgs = new String[]{
                mReferenceFile.getAbsolutePath()
        };
        ContentResolver contentResolver = context.getContentResolver();
        Cursor c = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectArgs, null);
        if (c.moveToFirst()) {
            // We found the ID. Deleting the item via the content provider will also remove the file
            long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
            Uri deleteUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
            contentResolver.delete(deleteUri, null, null);
        }
        c.close();
    }


    /**
     * Removes the file's entry from the MediaStore content provider, making sure that
     * there are no orphaned database entries left behind.
     *
     * @param context Context.
     * @param file    The file whose entry is removed.
     */
    public static void deleteFileFromMediaStore(Context context, File file) {
        if (context == null || file == null) {
            return;
        }

        // The canonical path is tried first, and the absolute path is the fallback when
        // canonicalisation fails.
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }

        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = context.getContentResolver().delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
        // When nothing was deleted and the two paths differ (for example a path through a symbolic
        // link), the delete is retried with the absolute path so either stored form matches.
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                context.getContentResolver().delete(uri,
                        MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }

    private void pickVideo(FragmentActivity context, CaptureVideoIntentListener captureVideoIntentListener) {
        PermissionUtil.checkPermission(
                context,
                PermissionUtil.Permissions.READ_EXTERNAL_STORAGE,
                () -> {
                    setTempVideoUri(context);
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    // videos files selection
                    intent.setType("video/*");
                    if (captureVideoIntentListener == null) {
                        context.startActivityForResult(intent, 2013);
                    } else {
                        captureVideoIntentListener.passVideoIntent(intent, 2013);
                    }

                    DocToMeApplication.prefs.enableLockOutFromApp(false);
                    LockScreen.disableLock(context);
                }
        );
    }


    /**
     * Same flow as showImagePickerDialog. The gallery branch handles its own permission check in
     * pickVideo, while the camera branch needs the CAMERA permission before takeVideo runs.
     */
    public void showVideoPickerDialog(FragmentActivity context, CaptureVideoIntentListener captureVideoIntentListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Choose Video Source");

        // add a list
        String[] options = {"Gallery", "Camera"};
        builder.setItems(options, (dialog, which) -> {
            switch (which) {
                case 0: // Gallery
                    pickVideo(context, captureVideoIntentListener);
                    break;
                case 1: // Camera
                    PermissionUtil.checkPermission(
                            context,
                            PermissionUtil.Permissions.CAMERA,
                            () -> takeVideo(context, captureVideoIntentListener)
                    );
                    break;
            }
        });

        // create and show the alert dialog
        LockScreen.disableLock(context);
        DialogUtil.show(builder.create(), context);
    }

    /**
     * Writes the bitmap into the app-private "imageDir" folder, which getDir creates if missing.
     * The PNG data goes into a file named from Util.getTimeAsString, and the method returns its
     * absolute path, or "" if the file does not exist afterwards.
     */
    private String saveToInternalStorage(Context context, Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(context);
        // app-private directory "imageDir", created if missing
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);

        File mypath = new File(directory, "Image_" + Util.getTimeAsString() + ".jpg");

        FileOutputStream fos = null;
        try {

            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            // Queues the listener notification now; it reads mReferenceFilePath only when the main
            // looper handles the message.
            mWriteAfterHandler.sendEmptyMessage(1);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ioe) {
                    Logger.logException(ioe);
                }
            }
        }

        // An empty string is returned when opening the file failed; mWriteAfterHandler then finds
        // no file for it.
        if (mypath.exists()) {
            return mypath.getAbsolutePath();
        } else {
            return "";
        }
    }


    /**
     * Request code 1889 resolves the camera output from mCapturesVideoUri, so takeVideo must have
     * run on this same instance. Request code 2013 resolves the picked URI. In both cases the
     * listener is called 400 ms later through a Handler bound to the calling thread, and is
     * skipped if no listener is set by then.
     */
    public void handleVideoAfterCapture(FragmentActivity context, int resultCode, final int requestCode, final Intent data) {
        if (resultCode == CameraUtil.RESULT_OK) {
            mViewScaler = new ViewScaler(context);
            if (requestCode == 1889) {

                // The resolved file is kept in mReferenceFile so that deleteImageFile(context,
                // false) can later remove the recording.
                final File videoFile = new File(getRealVideoPathFromURI(context, mCapturesVideoUri));
                mReferenceFile = videoFile;

                try {
                    new Handler().postDelayed(() -> {
                        if (mCaptureVideoListener != null) {
                            mCaptureVideoListener.captureVideo(videoFile);
                        }
                    }, 400);
                    Logger.log("Video Selected Path::: " + videoFile.getAbsolutePath());


                } catch (Exception e) {
                    Logger.logException(e);
                }

            } else if (requestCode == 2013) {
                if (resultCode == CameraUtil.RESULT_OK) {

                    final Uri selectedVideoURI = data.getData();
                    if (selectedVideoURI != null) {
                        new Handler().postDelayed(() -> {
                            if (mCaptureVideoListener != null) {
                                // Clearing mReferenceFile means a later deleteImageFile has
                                // nothing to delete for a picked gallery video.
                                mReferenceFile = null;
                                mCaptureVideoListener.captureVideo(new File(getRealVideoPathFromURI(context, selectedVideoURI)));
                            }
                        }, 400);
                    }

                }
            }
        }

        DocToMeApplication.prefs.enableLockOutFromApp(true);
        LockScreen.enableLock(context);
    }

    /**
     * dst is created or overwritten, and try-with-resources closes both streams even when a read
     * or write throws.
     */
    public static void copy(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src)) {
            try (OutputStream out = new FileOutputStream(dst)) {
                byte[] buf = new byte[1024];
                int len;
                // Copies in 1 KB chunks until read returns -1; for example, a 2500-byte file is
                // written as 1024, 1024 and 452 bytes.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }

    /**
     * Inserts a MediaStore video row flagged IS_PRIVATE and has the camera record into it through
     * EXTRA_OUTPUT, with the read-URI grant flag added. The resulting URI is kept in
     * mCapturesVideoUri for the 1889 result.
     */
    private void takeVideo(FragmentActivity context, CaptureVideoIntentListener captureVideoIntentListener) {

        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, "Video1");
        values.put(MediaStore.Video.Media.IS_PRIVATE, 1);
        mCapturesVideoUri = context.getContentResolver()
                .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);


        Intent videoCapture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // A value of 0 asks for the lowest recording quality.
        videoCapture.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        videoCapture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        videoCapture.putExtra(MediaStore.EXTRA_OUTPUT, mCapturesVideoUri);
        if (captureVideoIntentListener == null) {
            context.startActivityForResult(videoCapture, 1889);
        } else {
            captureVideoIntentListener.passVideoIntent(videoCapture, 1889);
        }

        DocToMeApplication.prefs.enableLockOutFromApp(false);
        LockScreen.disableLock(context);
    }

    /**
     * Like getRealPathFromURI, but a null cursor is checked and exceptions are logged; every
     * failure still falls back to contentUri.getPath().
     */
    public String getRealVideoPathFromURI(Context ctx, Uri contentUri) {
        try {
            if (ctx != null && ctx.getContentResolver() != null) {
                // The Images DATA constant names the shared _data column, so the same projection
                // works for video URIs.
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor cursor = ctx.getContentResolver().query(contentUri, proj, null, null, null);
                if (cursor != null) {
                    try {
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        String path = cursor.getString(column_index);
                        return path;
                    } finally {
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        return contentUri.getPath();
    }

}
