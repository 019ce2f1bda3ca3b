/*
 * Shows a PDF attachment that is identified by a file id. It downloads the file into app storage
 * first, or reuses an existing file, and can offer a print action. onCreate reads the id, the
 * title and the print flag from the arguments. onViewCreated finds the PDFView and calls
 * loadFileFromUuid, which builds the attachment url, fetches the file with Ion, and passes the
 * result to loadPdfInPdfView. That method records the file in mFile, and the print menu item does
 * nothing until mFile is set. A progress dialog is shown when loading starts and is dismissed on
 * each download outcome.
 */
package org.lanvalio.chaaps.fragments.HelpFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.io.IOException;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Urls;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.printFileUtil.PrintFileUtil;
import org.lanvalio.chaaps.util.progressDialog.ServiceProgressDialog;

public class PdfViewerFragment extends BaseFragment {

    /**
     * Argument keys that newInstance writes and onCreate reads back.
     */
    public static final String KEY_TITLE = "key_title";
    public static final String KEY_UUID = "fileUUIDKey";
    public static final String KEY_IS_PRINT = "is_print";

    PDFView mPdfView;
    /**
     * Set only after a PDF has been handed to the viewer, so it is null while the download runs
     * and after a failed download.
     */
    private File mFile;
    public String mFileUUID, mTitle;
    private boolean mShowPrintOpt;

    /**
     * These defaults remain when the fragment is created without arguments; onCreate replaces them
     * when arguments exist.
     */
    public PdfViewerFragment() {
        mFileUUID = NONE;
        mTitle = NONE;
        mShowPrintOpt = false;
    }

    public static PdfViewerFragment newInstance(String fileUUID, String title, boolean mShowPrintOpt) {
        PdfViewerFragment fragment = new PdfViewerFragment();
        Bundle args = new Bundle();
        args.putString(KEY_UUID, fileUUID);
        args.putString(KEY_TITLE, title);
        args.putBoolean(KEY_IS_PRINT, mShowPrintOpt);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The print menu is inflated only when the fragment was created with the print flag set.
        if (mShowPrintOpt) {
            inflater.inflate(R.menu.print_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_print) {
            // The print request is ignored until a file has been loaded and still exists on disk,
            // but the item is still reported as handled.
            if (isValidAct() && mFile != null && mFile.exists()) {
                PrintFileUtil.getInstance().printFile(getAct(), mFile);
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Bundle.getString returns null for a missing key, so a bundle without the id or the
            // title sets these fields to null instead of keeping the defaults.
            mFileUUID = getArguments().getString(KEY_UUID);
            mTitle = getArguments().getString(KEY_TITLE);
            mShowPrintOpt = getArguments().getBoolean(KEY_IS_PRINT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pdf_viewer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);

        mPdfView = (PDFView) mAQuery.id(R.id.pdfView).getView();

        loadFileFromUuid();
    }

    private void loadFileFromUuid() {
        ServiceProgressDialog.showDialog(getActivity());
        String urlToLoadPdf = Urls.getAttachmentUrl();
        // The attachment url template is filled with the file id first and the user token second;
        // BaseService then adds the time zone offset to the formatted url.
        urlToLoadPdf = String.format(urlToLoadPdf, mFileUUID, DocToMeApplication.prefs.getUserToken());
        urlToLoadPdf = BaseService.getTimeZoneOffSet(urlToLoadPdf);
        // The url carries the user token, so only the file id is logged
        Logger.log("PDF File UUID ::" + mFileUUID);

        // Downloads go into a user_guide folder under the app's internal files directory; mkdir
        // creates only this last folder level.
        String fileName = getActivity().getFilesDir().getPath() + "/user_guide/";

        // The file name is the hash code of the final url joined with the current date-time
        // string, so an existing file is reused only when both values match an earlier download.
        String fileNameToSave = fileName + (urlToLoadPdf + Util.getCurrentDateTime()).hashCode();
        File userGuideFolder = new File(fileName);

        if (!userGuideFolder.exists()) {
            userGuideFolder.mkdir();
        }

        File file = new File(fileNameToSave);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                Logger.logException(e);
                ServiceProgressDialog.dismissDialog();
            }
            // Ion writes the response body into the file and passes that file to the callback; on
            // error only a log line is written and the viewer stays empty.
            Ion.with(this)
                    .load(urlToLoadPdf).write(file)
                    .setCallback((e, downloadedFile) -> {
                        if (e == null && downloadedFile != null) {
                            Logger.log("Pdf Loaded from URL");
                            ServiceProgressDialog.dismissDialog();
                            loadPdfInPdfView(downloadedFile);
                        } else {
                            Logger.log("Pdf NOT Loaded, Error occurred downloading the file");
                            ServiceProgressDialog.dismissDialog();
                        }
                    });
        } else {
            Logger.log("Pdf already exist");
            // An existing file is shown directly without a network request.
            loadPdfInPdfView(file);
            ServiceProgressDialog.dismissDialog();
        }
    }

    private void loadPdfInPdfView(File pdfFile) {
        // The viewer gets a DefaultScrollHandle for dragging through pages, and mFile is assigned
        // only after load is called.
        mPdfView.fromFile(pdfFile)
                .scrollHandle(new DefaultScrollHandle(getActivity()))
                .load();
        mFile = pdfFile;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null) {
            // Falls back to the generic document title when TextUtils.isValidValues rejects
            // mTitle.
            if (TextUtils.isValidValues(mTitle))
                setActionBarTitle(mTitle, true);
            else
                setActionBarTitle(getString(R.string.document_title), true);
        }
    }

}
