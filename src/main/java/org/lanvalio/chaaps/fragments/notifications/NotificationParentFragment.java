package org.lanvalio.chaaps.fragments.notifications;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.models.Patient;
import org.lanvalio.chaaps.util.PagerTabUtil;

/**
 * Hosts three notification tabs, and each tab is a NotificationFragment built for the selected
 * patient's id.
 */
public class NotificationParentFragment extends BaseFragment {
    private static TabPagerAdapter tabPagerAdapter;
    public static final String[] NOTIFICATION_KEYS = {"all", "read", "unread"};
    private static Patient selectedPatient;

    public NotificationFragment all, read, unread;

    public static NotificationParentFragment newInstance() {
        NotificationParentFragment fragment = new NotificationParentFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // selectedPatient is static, so it is shared across instances. Arguments without this
            // key set it to null, which wipes any earlier patient.
            selectedPatient = (Patient) getArguments().getSerializable("patientPassingKey");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification_parent, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewPager pager = view.findViewById(R.id.notification_pager);
        PagerSlidingTabStrip tabStrip = PagerTabUtil.getTabStrip(getActivity(), view);

        // With no selected patient, the child fragments receive an empty id.
        String patId = "";
        if (selectedPatient != null) {
            patId = "" + selectedPatient.pid;
        }
        // Fresh child fragments on every view creation. FragmentPagerAdapter asks getItem only
        // when the child manager lacks a fragment for that position.
        all = NotificationFragment.newInstance(NOTIFICATION_KEYS[0], patId, false);
        read = NotificationFragment.newInstance(NOTIFICATION_KEYS[1], patId, false);
        unread = NotificationFragment.newInstance(NOTIFICATION_KEYS[2], patId, false);

        pager.setAdapter(tabPagerAdapter = new TabPagerAdapter(getChildFragmentManager()));
        tabStrip.setViewPager(pager);
        PagerTabUtil.setPagerListener(tabStrip);
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle(getActivity().getString(R.string.notifications), true);
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * Tab order is All, Unread, Read, unlike NOTIFICATION_KEYS (all, read, unread); getItem
         * must follow this order, not the keys.
         */
        private final String[] TITLES = {"All", "Unread", "Read"};

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return all;

                case 1:
                    return unread;

                case 2:
                    return read;

                default:
                    break;
            }
            // Unreachable while getCount is 3.
            return null;
        }

        @NonNull
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public int getItemPosition(Object object) {
            // On notifyDataSetChanged every page is dropped and instantiated again instead of kept
            // in place.
            return POSITION_NONE;
        }
    }

}
