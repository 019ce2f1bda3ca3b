/*
 * Shows the patient's caregivers in a swipe-to-refresh list where the user can add one with the
 * floating button, change one from a long-press menu, or delete one after confirming. The list
 * data goes through `PatientCaregiversService`, which reports back to `getCaregiversCallback`.
 * That callback stores the response in the shared `PatCaregiversListModel` singleton, and
 * `setRecyclerAdapter` rebuilds the adapter from that singleton on the UI handler. The add and
 * modify forms open only once the `CareGiverAccessListModel` and `CareGiverMetaModel` singletons
 * hold valid data. Both are preloaded in `onCreate` and fetched again on demand if needed.
 */
package org.lanvalio.chaaps.fragments.Caregivers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.Caregivers.models.CareGiverAccessListModel;
import org.lanvalio.chaaps.fragments.Caregivers.models.CareGiverMetaModel;
import org.lanvalio.chaaps.fragments.Caregivers.models.PatCareGiversItemModel;
import org.lanvalio.chaaps.fragments.Caregivers.models.PatCaregiversListModel;
import org.lanvalio.chaaps.fragments.Caregivers.services.PatientCaregiversService;
import org.lanvalio.chaaps.fragments.Caregivers.util.CareGiversUtil;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.ToastUtil;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.listUtil.ListItemUtil;
import org.lanvalio.chaaps.util.recyclerViewUtil.FloatBtnEnum;
import org.lanvalio.chaaps.util.recyclerViewUtil.RecyclerViewAdapter;
import org.lanvalio.chaaps.util.recyclerViewUtil.RecyclerViewUtil;
import org.lanvalio.chaaps.util.refreshUtil.RefreshLayoutUtil;
import org.lanvalio.chaaps.util.volley.ServiceUtil;

public class CareGiversListFragment extends BaseFragment {

  /**
   * Empty-list text, shown when the caregiver singleton has no valid data.
   */
  private   String             NO_SETTINGS_MSG = "No Care Giver added.";

  private   RecyclerView       mRecyclerView;
  private   SwipeRefreshLayout mSwipeRefreshLayout;

  private PatientCaregiversService mCaregiversService;
  /**
   * Rebuilt on every load, and left null when there is nothing to show.
   */
  private   RecyclerViewAdapter<PatCareGiversItemModel> mRecyclerAdapter;

  public static CareGiversListFragment newInstance() {
    return new CareGiversListFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mCaregiversService = new PatientCaregiversService(getActivity());
    // Warm-up loads with no force and no callback, so that the add flow can usually skip straight
    // to its options.
    CareGiversUtil.getInstance().loadCaregiversAccessList(getAct(),false ,null);
    CareGiversUtil.getInstance().loadCaregiverMeta(getAct(),false ,null);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    return inflater.inflate(R.layout.fragment_care_givers_list, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    mAQuery = new AQuery(getActivity(), view);

    mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
    mRecyclerView = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.SHOW_BTN);

    RecyclerViewUtil.setFloatingListener(mAQuery, v -> {
      openAddCaregiversFragment(null);
    });

    Util.setListViewEmptyViewText(mAQuery, "");

    // With valid cached data the list is drawn at once and the refresh runs unforced; with none,
    // the load is forced, so a first visit calls `loadCaregiversData(true)`.
    boolean forceLoad = true;
    if (PatCaregiversListModel.getInstance().isValidData()) {
      forceLoad = false;
      setRecyclerAdapter();
    }

    loadCaregiversData(forceLoad);

    RefreshLayoutUtil.setOnRefreshListener(mSwipeRefreshLayout, () -> {
      loadCaregiversData(false);
    });

    RefreshLayoutUtil.setRefreshScrollListener(mRecyclerView, mSwipeRefreshLayout);
  }

  /**
   * Item is null when adding and the tapped caregiver when modifying. When either prerequisite
   * model is invalid, the access list is fetched first and the meta only after it succeeds, each
   * forced; a failure at either step shows `GENERAL_ERROR` and opens nothing.
   */
  private void openAddCaregiversFragment(PatCareGiversItemModel item) {

    if (CareGiverAccessListModel.getInstance().isValidData() && CareGiverMetaModel.getInstance().isValidData()) {
      showCaregiverAddOptions(item);
      return;
    }

    CareGiversUtil.getInstance().loadCaregiversAccessList(getAct(), true, success -> {
      if (success && CareGiverAccessListModel.getInstance().isValidData()) {
        CareGiversUtil.getInstance().loadCaregiverMeta(getAct(), true, success1 -> {
          if (success1 && CareGiverMetaModel.getInstance().isValidData()) {
           showCaregiverAddOptions(item);
          } else {
            showToast(Constants.GENERAL_ERROR);
          }
        });
      } else {
        showToast(Constants.GENERAL_ERROR);
      }
    });
  }

  /**
   * A non-null item goes straight to the form. Null shows the "New User" / "Existing User" choice,
   * so `item` in the "New User" branch is always null.
   */
  private void showCaregiverAddOptions(PatCareGiversItemModel item) {

    if (item != null) {
      CareGiversUtil.invokeAddPatCareGiver(getAct(), NONE, item, null);
      return;
    }

    ArrayList<String> addCareGivers = new ArrayList<>();
    addCareGivers.add("New User");
    addCareGivers.add("Existing User");

    // The picked entry is matched by its text, so the labels added above and the strings compared
    // here must stay identical.
    DialogUtil.showOptionsDialog(getAct(), "Add", addCareGivers, which -> {
      if (TextUtils.areTwoStringEqual(addCareGivers.get(which), "New User")) {
        CareGiversUtil.invokeAddPatCareGiver(getAct(), NONE, item, null);
      } else if (TextUtils.areTwoStringEqual(addCareGivers.get(which), "Existing User")) {
        BaseActivity.replaceFragment(getAct(), InvitePatientViaExistingUserFragment.newInstance());
      }
    });
  }

  private void loadCaregiversData(boolean needForce) {
    // The callback is given by method name as a string, so that name and the public method below
    // must match.
    mCaregiversService.getCaregiversList(new CallBack(this, "getCaregiversCallback"), needForce);
  }

  /**
   * Casts the result to `PatCaregiversListModel` and keeps it in the singleton. A bad response
   * code only adds a toast: the adapter is still rebuilt from whatever the singleton now holds,
   * and the refresh spinner is stopped either way.
   */
  public void getCaregiversCallback(Object sender, Object object) {
    PatCaregiversListModel.getInstance().setList((PatCaregiversListModel) object);
    if (!ServiceUtil.isValidCode("" + PatCaregiversListModel.getInstance().response.code)) {
      showToast(ServiceUtil.getServiceMsg(PatCaregiversListModel.getInstance().response.message));
    }
    setRecyclerAdapter();
    mSwipeRefreshLayout.setRefreshing(false);
  }

  private void setRecyclerAdapter() {

    // Skips the rebuild once the activity is no longer valid, because the posted block touches
    // views.
    if (isNotValidAct()) return;

    mUiHandler.post(() -> {
      String emptyMsg = NO_SETTINGS_MSG;
      // Resetting to null means invalid data leaves the `RecyclerView` with no adapter and only
      // the empty message visible, instead of stale rows.
      mRecyclerAdapter = null;
      if (PatCaregiversListModel.getInstance().isValidData()) {
        emptyMsg = NONE;

        mRecyclerAdapter = new RecyclerViewAdapter<PatCareGiversItemModel>(PatCaregiversListModel.getInstance().response.data) {

          @Override
          public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
            View view = ListItemUtil.getInflatedLayout(getActivity(), R.layout.care_giver_list_item_new, parent);
            return new ViewHolder(view);
          }


          @Override
          public void onBindData(RecyclerView.ViewHolder holder, PatCareGiversItemModel item) {
            ViewHolder viewHolder = (ViewHolder) holder;
            // Each detail line appears only when its value is valid, so rows vary in height.
            viewHolder.tvNameRight.setText(item.getFullName());

            setTwoColorText(viewHolder.tvEmailRight, "Email",item.getEmail());
            setTwoColorText(viewHolder.tvRelationRight, "Relation",item.getRelation());
            setTwoColorText(viewHolder.tvAddressRight, "Address",item.getAddress());
            setTwoColorText(viewHolder.tvCityRight, "City",item.getCity());
            setTwoColorText(viewHolder.tvStateRight, "State",item.getState());
            setTwoColorText(viewHolder.tvStatusRight, "Status",item.getStatus());

            // Returning true consumes the long press so no plain click fires after the menu.
            viewHolder.itemView.setOnLongClickListener(v -> {
              showLongClickMenu(item);
              return true;
            });
          }
        };
      }
      Util.setListViewEmptyViewText(mAQuery, emptyMsg);
      mRecyclerView.setAdapter(mRecyclerAdapter);
      RecyclerViewUtil.setRecyclerSetting(getAct(), mRecyclerView);
    });
  }

  /**
   * Writes "tag: data" as two-colour HTML, or hides the view when data is invalid; a null view is
   * ignored. Visibility is set back to `VISIBLE` because a recycled row may have been hidden for
   * an earlier item.
   */
  public void setTwoColorText(TextView tv, String tag, String data) {
    if (tv != null) {
      if (TextUtils.isValidValues(data)) {
        tv.setText(TextUtils.fromHtml(TextUtils.getDifferentColorTextColon(tag, data)));
        tv.setVisibility(View.VISIBLE);
      }else {
        goneViews(tv);
      }
    }
  }

  private void showLongClickMenu(PatCareGiversItemModel item) {

    // Guards against a null item from the row binding before any dialog opens.
    if (item == null) {
      return;
    }

    ArrayList<String> options = new ArrayList<>();
    options.add("Modify");
    options.add("Delete");

    if (!ListUtil.isValidList(options)) {
      return;
    }

    // "Modify" reopens the add flow with this item. "Delete" asks for confirmation first, and only
    // `CONFIRM_YES` goes on to delete.
    DialogUtil.showOptionsDialog(getActivity(), NONE, options, which -> {
      if (TextUtils.areTwoStringEqual(options.get(which), "Modify")) {
        openAddCaregiversFragment(item);
      } else if (TextUtils.areTwoStringEqual(options.get(which), "Delete")) {
        DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, DialogUtil.REMOVE_MSG, choice -> {
          if (choice == DialogUtil.CONFIRM_YES) {
            deleteSetting(item);
          }
        });
      }
    });
  }

  private void deleteSetting(PatCareGiversItemModel item) {
    // Does nothing without a service or item; the id is passed through `getValidText` before being
    // sent.
    if (mCaregiversService == null || item == null) {
      return;
    }
    mCaregiversService.deleteCaregiver(TextUtils.getValidText(item.getId()), new CallBack(this, "deleteCaregiverCallback"), true);
  }

  /**
   * A response code of "0" counts as success and triggers an unforced list reload. The server
   * message is toasted whatever the code.
   */
  public void deleteCaregiverCallback(Object sender, Object object) {
    GeneralModel.getInstance().setList((GeneralModel) object);
    String code = GeneralModel.getInstance().response.code + "";
    String msg = GeneralModel.getInstance().response.message + "";
    if (code.equalsIgnoreCase("0")) {
      loadCaregiversData(false);
    }
    ToastUtil.getInstance().showToastMsg(getActivity(), msg);
  }

  @Override
  public void onStart() {
    super.onStart();
    setActionBarTitle("Care Givers", true);
  }

  @Override
  public void onDestroyView() {
    // Hides the title bar text before the base class tears down the view.
    hideTitleBarBelowTv();
    super.onDestroyView();
  }

  /**
   * Looks up the seven row text views once per inflated row, so binding only sets text.
   */
  private class ViewHolder extends RecyclerView.ViewHolder {
    TextView tvNameRight, tvEmailRight, tvRelationRight, tvAddressRight, tvCityRight, tvStateRight, tvStatusRight;

    public ViewHolder(View itemView) {
      super(itemView);
      tvNameRight = ListItemUtil.getTV(itemView, R.id.cg_name);
      tvEmailRight = ListItemUtil.getTV(itemView, R.id.cg_email);
      tvRelationRight = ListItemUtil.getTV(itemView, R.id.cg_relation);
      tvAddressRight = ListItemUtil.getTV(itemView, R.id.cg_address);
      tvCityRight = ListItemUtil.getTV(itemView, R.id.cg_city);
      tvStateRight = ListItemUtil.getTV(itemView, R.id.cg_state);
      tvStatusRight = ListItemUtil.getTV(itemView, R.id.cg_status);
    }
  }
}
