/*
 * Shows one terms document: the Terms object arrives serialized in the fragment arguments, its
 * text is rendered as HTML in a WebView, and onStart picks the action bar title.
 */
package org.lanvalio.chaaps.fragments.termsandconditions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.models.TermsAndConditionModel;
import org.lanvalio.chaaps.util.TextUtils;

public class ViewTermsAndConditionsFragment extends BaseFragment {

    private static final String KEY_TERMS_TEXT = "termsTextKey";
    private TermsAndConditionModel.Terms term;

    public ViewTermsAndConditionsFragment() {
    }

    public static ViewTermsAndConditionsFragment newInstance(TermsAndConditionModel.Terms terms) {
        ViewTermsAndConditionsFragment fragment = new ViewTermsAndConditionsFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_TERMS_TEXT, terms);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, term stays null, and onViewCreated and onStart both treat that as
        // nothing to show.
        if (getArguments() != null) {
            term = (TermsAndConditionModel.Terms) getArguments().getSerializable(KEY_TERMS_TEXT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_view_terms_and_condition, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        // The text is loaded as HTML with a null base URL, so relative links and resources in it
        // have nothing to resolve against. text must be non-null, because only emptiness is
        // checked.
        if (term != null && !term.text.isEmpty()) {
            mAQuery.id(R.id.termsWebView).getWebView().loadDataWithBaseURL(null, term.text, "text/html", "utf-8", null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The formatted title decides the case, but the raw title is what gets shown. Only a title
        // that formats to Privacy Policy, in any case, keeps its own title; any other, such as
        // Billing Terms, is set and then replaced by the generic terms heading. An empty formatted
        // title sets nothing.
        String title = term != null ? TextUtils.getFormatText(term.title) : "";
        if (term != null && !title.isEmpty()) {
            setActionBarTitle(term.title, true);
            if (!title.equalsIgnoreCase("Privacy Policy")) {
                setActionBarTitle(getString(R.string.terms_and_condition), true);
            }
        }
    }
}
