/*
 * Shows a static About Us screen. The layout is inflated without attaching it to the container,
 * and the inherited mAQuery is bound to the inflated view once it exists. Each start sets the
 * toolbar title from a string resource, passed as a main tab.
 */
package org.lanvalio.chaaps.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.androidquery.AQuery;

import org.lanvalio.chaaps.R;

public class AboutUsFragment extends BaseFragment {

    public static AboutUsFragment newInstance() {
        return new AboutUsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about_us, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);

    }

    @Override
    public void onStart() {
        super.onStart();
        // getActivity() is null while the fragment is detached, so the title is only set while it
        // is attached.
        if (getActivity() != null ) {
            setActionBarTitle(getActivity().getResources().getString(R.string.aboutUs), true);
        }
    }
}
