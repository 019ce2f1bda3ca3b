/*
 * Shows the details of one notification: its sender, patient, message and the time it was sent.
 * newInstance stores the notification as a Serializable argument under "orderNotificationKey", and
 * onCreate reads it back. onViewCreated then binds an AQuery to the inflated layout and calls
 * populateView, so the argument must be set before the view exists.
 */
package org.lanvalio.chaaps.fragments.notifications;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.models.NotificationModel;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;

/**
 * Component to show notifications details.
 */
public class NotificationDetailFragment extends BaseFragment {

    private NotificationModel.Notification mNotification = null;

    public static NotificationDetailFragment newInstance(NotificationModel.Notification notification) {
        NotificationDetailFragment fragment = new NotificationDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("orderNotificationKey", notification);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be non-null and must use the same key that newInstance writes; otherwise
        // populateView has no notification to read.
        mNotification = (NotificationModel.Notification) getArguments().getSerializable("orderNotificationKey");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mAQuery is inherited from BaseFragment, and populateView needs it bound to this view
        // before it runs.
        mAQuery = new AQuery(getActivity(), view);
        populateView();
    }

    private void populateView() {

        // The sender row is filled only when a user is attached; otherwise it keeps the text from
        // the layout.
        if (mNotification.user != null) {
            mAQuery.id(R.id.notifyDetailSenderTextView).text(TextUtils.getDifferentFontText("Sender: ", mNotification.user.firstName + " " + mNotification.user.lastName));
        }
        mAQuery.id(R.id.notifyDetailPatientTextView).text(TextUtils.getDifferentFontText("Patient: ", mNotification.fullName));
        mAQuery.id(R.id.notifyDetailMsgTextView).text(TextUtils.getDifferentFontText("Detail: ", mNotification.message));
        // The server timestamp is converted from "yyyy-MM-dd HH:mm:ss" to "MM/dd/yyyy HH:mm"
        // before it is shown.
        mAQuery.id(R.id.notifyDetailCreatedTextView).text(TextUtils.getDifferentFontText("Sent At: ",
                Util.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy HH:mm", mNotification.created)));
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title is set in onStart so it is restored each time this screen comes back to the
        // front.
        setActionBarTitle("Detail", false);
    }
}
