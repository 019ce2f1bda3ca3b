/*
 * Shows the user's documents in a pull-to-refresh list backed by the shared DocumentModel
 * singleton. On view creation any cached data that is already valid is bound at once, and a fresh
 * list is then requested from DocumentService. The reply comes back through a CallBack naming
 * updateListCallBack, which passes the result to the singleton and then either rebuilds the
 * adapter or shows the empty text. Rows are filled by the inner adapter through populateItemData.
 * Tapping a row hands the document's title, MIME type and uuid to DocumentsUtil.invokePreviewDocs,
 * which opens a matching viewer.
 */
package org.lanvalio.chaaps.fragments.document;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.models.DocumentModel;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.services.DocumentService;
import org.lanvalio.chaaps.util.ImageUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.listUtil.ListItemUtil;
import org.lanvalio.chaaps.util.refreshUtil.OnRefreshListener;
import org.lanvalio.chaaps.util.refreshUtil.RefreshLayoutUtil;

public class DocumentListFragment extends BaseFragment {
    private ListView documentListView;
    private DocumentListAdapter documentListAdapter;
    private DocumentService documentService;
    /**
     * Set as the list's empty-view text when a reply has a non-zero code or data that fails
     * isValidData.
     */
    private String emptyText = "No Document Found";

    public static DocumentListFragment newInstance() {
        DocumentListFragment fragment = new DocumentListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The flag becomes the service's dialog option. onViewCreated passes true only when there is
     * no valid cached data, and swipe refresh always passes false.
     */
    private void getDocumentList(boolean isDisplayDialog) {
        // The target method is named by a string, so this text must stay equal to the name of
        // updateListCallBack.
        CallBack callback = new CallBack(this, "updateListCallBack");
        documentService.getDocument(callback, isDisplayDialog );
    }

    /**
     * The response code is turned into text and compared with "0", so a numeric 0 and a string "0"
     * both pass. Example: code 0 with valid data rebuilds the adapter, while code 1 shows "No
     * Document Found".
     */
    public void updateListCallBack(Object sender, Object result) {
        // The result goes to the singleton's setList before the checks, and the checks below then
        // read the singleton rather than result.
        DocumentModel.getInstance().setList((DocumentModel) result);
        if ((DocumentModel.getInstance().response.code + "").equalsIgnoreCase("0")
                && DocumentModel.getInstance().isValidData()) {
            setDocListAdapter();
        } else Util.setListViewEmptyViewText(mAQuery, emptyText);
        // Runs on both branches, so the refresh indicator stops after every reply that reaches
        // this method.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance and reused by every fetch, swipe refreshes included.
        documentService = new DocumentService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the medication list layout, which supplies the customAddButton and
        // medicationSwipeView ids used in onViewCreated.
        return inflater.inflate(R.layout.fragment_medication_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        documentListView = Util.getListViewWithEmptyView(mAQuery);

        // Blanks the empty text so the list does not read "No Document Found" while the first
        // fetch is still pending.
        Util.setListViewEmptyViewText(mAQuery, "");
        boolean isForceRefresh;
        // Cached data from an earlier load is shown at once. The fetch below runs either way, and
        // only its dialog flag changes.
        if (DocumentModel.getInstance().isValidData()) {
            setDocListAdapter();
            isForceRefresh = false;
        } else {
            isForceRefresh = true;
        }

        // The layout's add button has no use on this screen, so it is relabelled and hidden.
        mAQuery.id(R.id.customAddButton).text("Report unlisted medication").visibility(View.GONE);

        getDocumentList(isForceRefresh);

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.medicationSwipeView);
        RefreshLayoutUtil.setOnRefreshListener(mSwipeRefreshLayout, new OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDocumentList(false);
            }
        });
        RefreshLayoutUtil.setRefreshScrollListener(documentListView, mSwipeRefreshLayout);
    }

    /**
     * Builds a new adapter over the singleton's response.data each time rather than updating the
     * old one. Any exception here is swallowed, and the list keeps whatever adapter state it had
     * reached.
     */
    private void setDocListAdapter() {

        try {
            documentListView.setAdapter(null);
            documentListAdapter = new DocumentListAdapter(getActivity(), DocumentModel.getInstance().response.data);
            documentListView.setAdapter(documentListAdapter);
            documentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row is looked up in the singleton's data at tap time, so position must
                    // index the same list that the adapter shows.
                    DocumentModel.DocumentData data = DocumentModel.getInstance().response.data.get(position);
                    // Origin is passed empty. DocumentsUtil feeds origin both to the education
                    // check and to the filter parameter of the URL.
                    DocumentsUtil.invokePreviewDocs(getAct(), "", data.title, data.mimeType, data.uuid);
                }
            });
        } catch (Exception e) {
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart so the title comes back each time the fragment becomes visible again.
        setActionBarTitle(getActivity().getString(R.string.documents), true);
    }

    /**
     * Every property is reset here because recycled rows still carry the previous document's
     * state. Example: with active "1" the heading colour is used, and with any other value the
     * disabled colour stays. Title "Report" with fileSize "2048" becomes "Report(" plus
     * getFileSize(2048) plus ")". A fileSize that is not a whole number makes Long.parseLong
     * throw.
     */
    private void populateItemData(DocumentHolder holder, DocumentModel.DocumentData currObj) {
        holder.tvDocumentTitle.setTextColor(getColor(R.color.disabled_color));
        if (TextUtils.isValidValues(currObj.active) && currObj.active.equalsIgnoreCase("1"))
            holder.tvDocumentTitle.setTextColor(getColor(R.color.list_item_heading_color));
        if (TextUtils.isTextValid(currObj.title))
            holder.tvDocumentTitle.setText(currObj.title + (TextUtils.isTextValid(currObj.fileSize) ? "(" + Logger.getFileSize(Long.parseLong(currObj.fileSize)) + ")" : NONE));
        else
            holder.tvDocumentTitle.setText(NONE);
        holder.catTextView.setText(currObj.categoryTitle);
        // Example: addedByUser "U" and date D give "Added by U on D", and an empty addedByUser
        // leaves NONE followed by D.
        if (TextUtils.isTextValid(currObj.date))
            holder.tvDocumentDate.setText(
                    (TextUtils.isTextValid(currObj.addedByUser) ? "Added by " + currObj.addedByUser + " on " : NONE) + currObj.date);
        else
            holder.tvDocumentDate.setText(NONE);

        showViews(holder.imgType);
        holder.imgType.setImageResource(ImageUtil.getImageResourceFromExt(currObj.getMimeType()));

        // The comment line starts hidden and is shown only for a valid description, so a recycled
        // row never shows another document's comment.
        goneViews(holder.commentsTxtV);
        if (TextUtils.isTextValid(currObj.description)) {
            holder.commentsTxtV.setText(currObj.description);
            TextUtils.setLeftDrawable(holder.commentsTxtV, R.drawable.ic_comments_active_small);
            showViews(holder.commentsTxtV);
        }
    }

    /**
     * Keeps the list reference it is given, and each item's id is simply its position.
     */
    private class DocumentListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<DocumentModel.DocumentData> dataList;

        public DocumentListAdapter(Context context, ArrayList<DocumentModel.DocumentData> dataList) {
            this.mInflater = LayoutInflater.from(context);
            this.dataList = dataList;
        }

        public int getCount() {
            return dataList.size();
        }

        public DocumentModel.DocumentData getItem(int index) {
            return dataList.get(index);
        }

        public long getItemId(int index) {
            return index;
        }

        /**
         * Uses the view-holder pattern: a new row is inflated once and its views are looked up and
         * cached in its tag, and recycled rows reuse that holder.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            DocumentHolder holder;
            if (convertView == null) {
                holder = new DocumentHolder();
                rowView = mInflater.inflate(R.layout.document_list_item, null, false);
                holder.tvDocumentTitle = (TextView) rowView.findViewById(R.id.tvDocumentTitle);
                holder.catTextView = (TextView) rowView.findViewById(R.id.catTextView);
                holder.tvDocumentType = (TextView) rowView.findViewById(R.id.tvDocumentType);
                holder.tvDocumentDate = (TextView) rowView.findViewById(R.id.tvDocumentDate);
                holder.imgType = (ImageView) rowView.findViewById(R.id.imgDocType);
                holder.commentsTxtV = ListItemUtil.getTV(rowView, R.id.commentsTxtView);
                rowView.setTag(holder);
            } else {
                holder = (DocumentHolder) convertView.getTag();
            }
            DocumentModel.DocumentData currObj = getItem(position);

            populateItemData(holder, currObj);
            return rowView;
        }
    }

    private class DocumentHolder {
        TextView tvDocumentTitle, catTextView;
        TextView tvDocumentType;
        TextView tvDocumentDate;
        ImageView imgType;
        TextView commentsTxtV;
    }
}
