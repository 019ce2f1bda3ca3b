/*
 * Prints an existing file through the system PrintManager, using the file's name as the job name.
 * The adapter's onLayout reports a document with no page count. Its onWrite streams the file's
 * bytes unchanged into the print system's descriptor in 8 KB chunks and checks for cancellation
 * before each write. The shared instance holds no state.
 */
package org.lanvalio.chaaps.util.printFileUtil;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.lanvalio.chaaps.util.Logger;

/**
 * Sends a PDF file to the Android print framework.
 */
public class PrintFileUtil {
    private static PrintFileUtil _instance;

    public static PrintFileUtil getInstance() {
        if (_instance == null) {
            _instance = new PrintFileUtil();
        }
        return _instance;
    }

    public void printFile(Context context, final File file) {
        // A null context, a null file or a missing file returns silently and starts no job.
        if (context == null || file == null || !file.exists()) {
            return;
        }
        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        if (printManager == null) {
            return;
        }
        final String jobName = file.getName();
        printManager.print(jobName, new PrintDocumentAdapter() {
            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                                 CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
                if (cancellationSignal.isCanceled()) {
                    callback.onLayoutCancelled();
                    return;
                }
                // No page count is set, so the print system treats the count as unknown.
                PrintDocumentInfo info = new PrintDocumentInfo.Builder(jobName)
                        .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                        .build();
                // Passing true reports that the layout changed, so onWrite follows for the new
                // attributes.
                callback.onLayoutFinished(info, true);
            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                                CancellationSignal cancellationSignal, WriteResultCallback callback) {
                // The whole file is copied; the print system picks the pages.
                try (InputStream in = new FileInputStream(file);
                     OutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
                    byte[] buf = new byte[8192];
                    int len;
                    // read returns -1 at end of file, and with a non-empty buffer it returns no 0
                    // before then.
                    while ((len = in.read(buf)) > 0) {
                        // A cancel is seen before the next chunk is written, so at most the chunk
                        // already in progress gets out.
                        if (cancellationSignal.isCanceled()) {
                            callback.onWriteCancelled();
                            return;
                        }
                        out.write(buf, 0, len);
                    }
                    // ALL_PAGES matches copying the whole file, whatever ranges were requested.
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                } catch (Exception e) {
                    Logger.logException(e);
                    // try-with-resources has already closed both streams by the time this runs.
                    callback.onWriteFailed(e.getMessage());
                }
            }
        }, null);
    }
}
