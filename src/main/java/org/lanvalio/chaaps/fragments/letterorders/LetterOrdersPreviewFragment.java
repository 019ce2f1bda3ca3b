/*
 * Shows one letter or order's HTML template in a RichEditor that cannot be edited. getInstance
 * stores the preview data in the arguments under "key", and onCreate reads it back into mData.
 * onViewCreated then loads mData.template into the editor and sets the action bar title to the
 * template name. On view destruction the title bar text is hidden and the editor and AQuery
 * references are dropped.
 */
package org.lanvalio.chaaps.fragments.letterorders;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.io.File;

import jp.wasabeef.richeditor.RichEditor;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.letterorders.models.LetterOrderEditPreviewModel;
import org.lanvalio.chaaps.fragments.letterorders.services.LetterOrderService;
import org.lanvalio.chaaps.services.CallBack;

public class LetterOrdersPreviewFragment extends BaseFragment {

    LetterOrderEditPreviewModel.Data mData;
    private RichEditor mEditor;
    private File mTempImageFile;
    private AQuery mAQuery;
    private String mUploadFileName = NONE;
    private CallBack mFileUploadCB = null;
    private Bitmap mImageBitmap;
    private String imageAttachmentId;
    private boolean forEdit;
    private boolean scrollerAtEnd;
    private static final String mEncoding = "UTF-8";
    private static final String mimeType = "text/html";
    private LetterOrderService mLetterOrdersService;

    /**
     * putSerializable is used, so Data must implement Serializable to be placed in the arguments.
     */
    public static LetterOrdersPreviewFragment getInstance(LetterOrderEditPreviewModel.Data data) {
        LetterOrdersPreviewFragment fragment = new LetterOrdersPreviewFragment();
        Bundle args = new Bundle();
        args.putSerializable("key", data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isValidArgs()) {
            // onViewCreated reads mData without a null check, so the fragment has to be created
            // through getInstance with non-null data.
            mData = (LetterOrderEditPreviewModel.Data) getSerialize("key");
        }
        mLetterOrdersService = new LetterOrderService(getActivity());
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.letter_preview_layout, container, false);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);

        mEditor = view.findViewById(R.id.editor);
        mEditor.setSelected(false);

        mEditor.setHtml(mData.template);
        mEditor.setPadding(10, 10, 10, 10);
        // Input, click and long-click are all turned off, so the template can be viewed but not
        // changed.
        mEditor.setInputEnabled(false);
        mEditor.setClickable(false);
        mEditor.setLongClickable(false);

        setActionBarTitle(mData.templateName,false );
        TextView previewTv = view.findViewById(R.id.preview);


    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Hides the text under the title bar before the references are cleared and the base class
        // tears down the view.
        hideTitleBarBelowTv();
        clearVariables();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        clearVariables();
        super.onDestroy();
    }

    /**
     * Called from both onDestroyView and onDestroy; setting the fields to null a second time has
     * no further effect.
     */
    private void clearVariables() {
        try {

            mEditor = null;
            mAQuery = null;
        } catch (Exception e) {
        }
    }
}
