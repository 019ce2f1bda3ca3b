/*
 * Lets the user search existing users by first name, last name, email and user name, list the
 * matches, and tap one to open the caregiver add form for that user. Invite opens the add form
 * without a selection, and Cancel goes back. `CareGiversUtil.checkExistingEmailUser` fills the
 * shared `ExistingCareGiverListModel` singleton, and its callback rebuilds the result list from
 * it. The last search terms are kept in fields and written back into the inputs whenever the view
 * is recreated. `mAQuery` must be set in `onCreateView` before `onViewCreated` calls `initView`,
 * which reads through it.
 */
package org.lanvalio.chaaps.fragments.Caregivers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.Caregivers.models.ExistingCareGiverItemModel;
import org.lanvalio.chaaps.fragments.Caregivers.models.ExistingCareGiverListModel;
import org.lanvalio.chaaps.fragments.Caregivers.util.CareGiversUtil;
import org.lanvalio.chaaps.util.AppHint;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.listUtil.ListItemUtil;
import org.lanvalio.chaaps.util.recyclerViewUtil.FloatBtnEnum;
import org.lanvalio.chaaps.util.recyclerViewUtil.RecyclerViewAdapter;
import org.lanvalio.chaaps.util.recyclerViewUtil.RecyclerViewUtil;
import org.lanvalio.chaaps.util.volley.ServiceUtil;

public class InvitePatientViaExistingUserFragment extends BaseFragment implements View.OnClickListener {
  private EditText mEtFirstName, mEtLastName, mEtEmail, mEtUsername;
  private RecyclerView mSearchRv;

  private RecyclerViewAdapter
      <ExistingCareGiverItemModel> mListAdapter;

  public static InvitePatientViaExistingUserFragment newInstance() {
    return new InvitePatientViaExistingUserFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_invite_patient_existing_user, container, false);
    mAQuery = new AQuery(getActivity(), view);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initView();
    // The save button is relabelled as Invite, and all three buttons route to `onClick`.
    mAQuery.id(R.id.btnSave).text(AppHint.INVITE).clicked(this::onClick);
    mAQuery.id(R.id.btn_search).clicked(this::onClick);
    mAQuery.id(R.id.btnCancel).clicked(this::onClick);

    // Refills the inputs from the last search. Before any search the four fields are null and pass
    // through `getValidText`.
    mUiHandler.post(() -> {
      mEtFirstName.setText(TextUtils.getValidText(fname));
      mEtLastName.setText(TextUtils.getValidText(lname));
      mEtEmail.setText(TextUtils.getValidText(email));
      mEtUsername.setText(TextUtils.getValidText(username));
    });
  }

  private void initView() {
    mEtFirstName = Util.getFloatingLabelInput(mAQuery, "First Name", R.id.et_first_name, 100, false);
    mEtLastName = Util.getFloatingLabelInput(mAQuery, "Last Name", R.id.et_last_name, 100, false);
    mEtEmail = Util.getFloatingLabelInput(mAQuery, "Email", R.id.et_email, 100, false);
    mEtUsername = Util.getFloatingLabelInput(mAQuery, "User Name", R.id.et_username, 100, false);
    // The floating button is hidden here. No adapter and no empty text are set until a search
    // runs.
    mSearchRv = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);

    Util.setListViewEmptyViewText(mAQuery, NONE);
    mSearchRv.setAdapter(null);
  }

  /**
   * Terms of the last search, held on the fragment so they outlive the view and restore the
   * inputs.
   */
  private String fname,
      lname,
      email,
      username;

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // Clicks from views with other ids fall through and do nothing.
    switch (id) {
      case R.id.btn_search:
        performSearch();
        break;
      case R.id.btnSave:
        // Invite opens the add form for a new user, as "New User" does on the list screen.
        CareGiversUtil.invokeAddPatCareGiver(getAct(), NONE, null, null);
        break;
      case R.id.btnCancel:
        popupBack();
        break;
    }
  }

  /**
   * Stores the four trimmed inputs before searching so they can be restored later. The callback
   * ignores its success flag and reads the response code from the singleton: a bad code adds a
   * toast, but the adapter is always rebuilt.
   */
  private void performSearch() {
    fname = TextUtils.getFieldText(mEtFirstName);
    lname = TextUtils.getFieldText(mEtLastName);
    email  = TextUtils.getFieldText(mEtEmail);
    username = TextUtils.getFieldText(mEtUsername);
    CareGiversUtil.getInstance().checkExistingEmailUser(getAct(), fname, lname, email, username,true,success -> {
      if (!ServiceUtil.isValidCode(ExistingCareGiverListModel.getInstance().response.code)) {
        showToast(ServiceUtil.getServiceMsg(ExistingCareGiverListModel.getInstance().response.message));
      }
      setRecyclerAdapter();
    });
  }

  /**
   * With no valid data the adapter stays null and "No data found." is shown; unlike the caregiver
   * list, this runs directly rather than through the UI handler.
   */
  private void setRecyclerAdapter() {
    mListAdapter = null;
    String emptyMsg = NONE;
    if (ExistingCareGiverListModel.getInstance().isValidData()) {
      mListAdapter = new RecyclerViewAdapter<ExistingCareGiverItemModel>(ExistingCareGiverListModel.getInstance().getData()) {

        @Override
        public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
          View view = ListItemUtil.getInflatedLayout(getActivity(), R.layout.existing_patient_item, parent);
          return new ViewHolder(view);
        }

        @Override
        public void onBindData(RecyclerView.ViewHolder holder, ExistingCareGiverItemModel item) {
          ViewHolder viewHolder = (ViewHolder) holder;
          viewHolder.providerName.setText(item.getName());
          viewHolder.providerEmail.setText(item.getEmail());
          viewHolder.providerAge.setText(item.getAge());
          // Each role icon shows only when its flag is set, so a user with several roles shows
          // several icons.
          viewHolder.imgProvider.setVisibility(item.isProvider() ? View.VISIBLE : View.GONE);
          viewHolder.imgPatient.setVisibility(item.isPatient() ? View.VISIBLE : View.GONE);
          viewHolder.imgCaregiver.setVisibility(item.isCaregiver() ? View.VISIBLE : View.GONE);

          // Tapping a match opens the add form with no caregiver item and this existing user as
          // the last argument.
          viewHolder.itemView.setOnClickListener(v -> CareGiversUtil.invokeAddPatCareGiver(getAct(),NONE, null, item));
        }

      };
    } else {
      emptyMsg = "No data found.";
    }
    Util.setListViewEmptyViewText(mAQuery, emptyMsg);
    mSearchRv.setAdapter(mListAdapter);
    RecyclerViewUtil.setRecyclerSettingNoDivider(getActivity(), mSearchRv);
  }

  /**
   * Holds the row's name, email and age texts plus the three role icons, looked up once per
   * inflated row.
   */
  private class ViewHolder extends RecyclerView.ViewHolder {
TextView providerName, providerEmail, providerAge;
    ImageView imgPatient, imgProvider, imgCaregiver;


    public ViewHolder(View itemView) {
      super(itemView);
      providerName = ListItemUtil.getTV(itemView, R.id.tv_provider_name);
      providerEmail = ListItemUtil.getTV(itemView, R.id.tv_provider_email);
      providerAge = ListItemUtil.getTV(itemView, R.id.tv_provider_age);
      imgPatient = ListItemUtil.getImgV(itemView, R.id.img_cg_patient);
      imgProvider = ListItemUtil.getImgV(itemView, R.id.img_cg_provider);
      imgCaregiver = ListItemUtil.getImgV(itemView, R.id.img_cg_caregiver);


    }
  }
}
