/*
 * Writes debug text and exception stack traces to the Android error log unless BuildUtil.isLive()
 * is true, and turns a byte count into readable size text.
 */
package org.lanvalio.chaaps.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;

public class Logger {

    //Common log function
    public static void log(Object data) {
        if (BuildUtil.isLive()) {
            return;
        }
        Log.e("DocToMe Patient: >", "" + data.toString());
    }

    //Common Exception print log function
    public static void logException(Exception e) {
        if (BuildUtil.isLive()) {
            return;
        }
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            Log.e("Patient: >Exception::", "" + sw.toString());
        } catch (Exception ex) {
            log("Exception print error");
        }
    }

    //Format a byte count as readable size text
    public static String getFileSize(long size) {
        // Zero and negative sizes return early, keeping Math.log10 away from non-positive input.
        if (size <= 0) return "0 B";
        try {
            final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
            // Picks the power of 1024 from base-10 logs: 1536 bytes gives log10(1536)/log10(1024)
            // ≈ 1.06, so group 1 and "1.5 KB".
            int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
            return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
        } catch (Exception e) {
            Logger.logException(e);
        }
        return "0 B";
    }

}
