/*
 * Full-screen dialog that confirms a claimed reward. The reward model is passed as a Serializable
 * argument, read back in onCreate, and used in onCreateView to show its redemption code and an
 * info line with its title and points. A continue button closes the dialog, and onStart stretches
 * the window to fill the screen.
 */
package org.lanvalio.chaaps.fragments.rewards.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.androidquery.AQuery;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.rewards.models.RewardItemModel;

public class RewardClaimedDialogFragment extends DialogFragment {

    private AQuery aQuery;
    private RewardItemModel mSelectedReward;
    private static final String BUNDLE_REWARD_KEY = "bundle_reward_key";

    public static RewardClaimedDialogFragment newInstance(RewardItemModel mSelectedReward) {
        RewardClaimedDialogFragment mFragment = new RewardClaimedDialogFragment();
        Bundle args = new Bundle();
        // The reward travels as a Serializable in the arguments, so it survives fragment
        // recreation as a restored copy.
        args.putSerializable(BUNDLE_REWARD_KEY, mSelectedReward);
        mFragment.setArguments(args);
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A no-title black theme makes the dialog look like a full screen.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);

        if (getArguments() != null) {
            mSelectedReward = (RewardItemModel) getArguments().getSerializable(BUNDLE_REWARD_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_reward_claimed_dialog, container, false);
        aQuery = new AQuery(getActivity(), mView);

        aQuery.id(R.id.btn_continue).clicked(view -> dismiss());

        // The code and info text are filled only when a reward is present and its code object is
        // valid; otherwise the layout's defaults stay as they are.
        if (mSelectedReward != null && mSelectedReward.isRecordCodeObjValid()) {
            aQuery.id(R.id.tv_code).text(mSelectedReward.getRewardCode().getCode()).visible();

            // The rewards_redeem_info string is formatted with the title first and the points
            // second, so its placeholders must follow that order.
            aQuery.id(R.id.tv_info_text).text(String.format(getString(R.string.rewards_redeem_info), mSelectedReward.getTitle(), mSelectedReward.getPoints()));
        }

        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog returns null when the fragment is not shown as a dialog, so the layout is only
        // set when a window exists.
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

}
