/*
 * Shows the current patient's contacts in a pull-to-refresh list, building each row's name, phone,
 * support period and address from optional fields. onViewCreated requests contacts through
 * DemographicsService, and a swipe repeats the request without the progress indicator.
 * getContactCallBack stores the reply in the shared ContactModel instance, then checks for empty
 * data and the response code before populatePatientContacts sets the adapter. The adapter recycles
 * rows through ContactHolder and hides each labelled line whose source value is missing.
 */
package org.lanvalio.chaaps.fragments.demographics;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.demographics.models.ContactData;
import org.lanvalio.chaaps.fragments.demographics.models.ContactModel;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.services.DemographicsService;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.phoneNumberMask.PhoneNumberMaskUtil;
import org.lanvalio.chaaps.util.refreshUtil.RefreshLayoutUtil;

public class PatientContactFragment extends BaseFragment {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private DemographicsService mDemographicsService;
    private ListView mContactListView;

    public static PatientContactFragment getInstance(){

        return new PatientContactFragment();
    }

    public PatientContactFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built here so it exists before onViewCreated makes the first request.
        mDemographicsService = new DemographicsService(getActivity());
        return inflater.inflate(R.layout.fragment_patient_contacts, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAQuery = new AQuery(getActivity(), view);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.swipeViewLayout );
        // A swipe reloads with showProgress false, leaving the swipe spinner as the only
        // indicator.
        RefreshLayoutUtil.setOnRefreshListener( mSwipeRefreshLayout,
                () ->  getPatientContactsAPI(false));

        mContactListView = Util.getListViewWithEmptyView(mAQuery);
        // The empty text stays blank until a reply arrives, so no "not found" message flashes
        // during loading.
        Util.setListViewEmptyViewText(mAQuery, "");

        mAQuery.id( R.id.tvTitle).text("Patient Contacts");
        getPatientContactsAPI(true);
    }

    private void getPatientContactsAPI(boolean showProgress) {

        // The string names getContactCallBack as the reply handler, so renaming that method means
        // changing this string too.
        mDemographicsService.getPatientContacts(new CallBack(this, "getContactCallBack"), showProgress);
    }

    public void getContactCallBack(Object request, Object response){

        // The response is cast to ContactModel, so a reply of any other type throws
        // ClassCastException.
        ContactModel.getInstance().setList((ContactModel)response);

        // String concatenation turns the code into text, so a code of 0 becomes "0" for the
        // comparison below.
        String code = ContactModel.getInstance().response.code + "";

        // Non-null but empty data sets the empty message and stops the spinner early. Null data
        // falls through to the code check.
        if( ContactModel.getInstance().response.data != null && ContactModel.getInstance().response.data.isEmpty()) {

            Util.setListViewEmptyViewText(mAQuery, "No contact found for this patient");
            RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
            return;
        }

        // Only code "0" fills the list; any other code leaves the list unchanged, but the spinner
        // is still stopped.
        if( code.equalsIgnoreCase("0")) {
            populatePatientContacts();
        }

        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);


    }

    private void populatePatientContacts(){

        // Checked again because the code-"0" path can arrive here with null data.
        if( ContactModel.getInstance().response.data != null && ! ContactModel.getInstance().response.data.isEmpty()) {

            mContactListView.setAdapter(new ContactAdapter(getActivity(), ContactModel.getInstance().response.data));
        } else {

            Util.setListViewEmptyViewText(mAQuery, "No contact found for this patient");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Binds ContactData rows to contact_list_item views, holding the list reference taken from the
     * singleton.
     */
    private class ContactAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private Context context;
        private ArrayList<ContactData> dataList = new ArrayList<>();


        public ContactAdapter(Context c, ArrayList<ContactData> list) {

            context = c;
            mInflater = LayoutInflater.from(c);
            dataList = list;
        }

        @Override
        public int getCount() {

            return dataList.size();
        }

        @Override
        public ContactData getItem(int position) {

            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        /**
         * Every holder view is set or hidden on each bind because recycled rows keep the state of
         * the item they showed before.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ContactHolder holder;

            if (convertView == null) {

                holder = new ContactHolder();
                convertView = mInflater.inflate(R.layout.contact_list_item, parent, false);

                holder.tvContactTitle = (TextView) convertView.findViewById(R.id.tvContactTitle);
                holder.tvContactType = (TextView) convertView.findViewById(R.id.tvContactType);
                holder.tvContactPhone = (TextView) convertView.findViewById(R.id.tvContactPhone);
                holder.tvRelation = (TextView) convertView.findViewById(R.id.tvRelation);
                holder.tvContactAddress = (TextView) convertView.findViewById(R.id.tvContactAddress);
                holder.tvSupportDate = (TextView) convertView.findViewById(R.id.tvSupportDate);
                holder.tvContactPerson = (TextView) convertView.findViewById(R.id.tvContactPerson);
                holder.tvOrganization = (TextView) convertView.findViewById(R.id.tvOrganization);
                holder.tvFirm = (TextView) convertView.findViewById(R.id.tvFirm);
                holder.tvDepartment = (TextView) convertView.findViewById(R.id.tvDepartment);
                holder.tvContactEmail = (TextView) convertView.findViewById(R.id.tvContactEmail);

                convertView.setTag( holder );
            } else{

                holder = (ContactHolder) convertView.getTag();
            }

            final ContactData item = getItem(position);

            // Each present name part is added with a single space and missing parts are skipped.
            // For example, a title T, no first or middle name and a last name L give "T L".
            String name = "";
            if( item.title != null && !item.title.isEmpty())
                name = item.title;

            if( item.firstName != null && !item.firstName.isEmpty())
                name = name.isEmpty() ? item.firstName : name + " " + item.firstName;

            if( item.middleName != null && !item.middleName.isEmpty())
                name = name.isEmpty() ? item.middleName : name + " " + item.middleName;

            if( item.lastName != null && !item.lastName.isEmpty())
                name = name.isEmpty() ? item.lastName : name + " " + item.lastName;

            if( item.suffix != null && !item.suffix.isEmpty())
                name = name.isEmpty() ? item.suffix : name + " " + item.suffix;

            holder.tvContactTitle.setText(name);

            // Visibility depends on addressType, but the text shown is addressTypeTitle.
            if( item.addressType != null && !item.addressType.isEmpty()) {

                holder.tvContactType.setText(TextUtils.getDifferentFontText("Type: ", item.addressTypeTitle));
                holder.tvContactType.setVisibility(View.VISIBLE);

            } else{
                holder.tvContactType.setVisibility(View.GONE);
            }

            if( item.relationship != null && !item.relationship.isEmpty()) {

                holder.tvRelation.setText(TextUtils.getDifferentFontText("Relationship: ", item.relationship));
                holder.tvRelation.setVisibility(View.VISIBLE);
            } else
                holder.tvRelation.setVisibility(View.GONE);

            if( item.email != null && !item.email.isEmpty()) {

                holder.tvContactEmail.setText(TextUtils.getDifferentFontText("Email: ", item.email));
                holder.tvContactEmail.setVisibility(View.VISIBLE);
            } else
                holder.tvContactEmail.setVisibility(View.GONE);


            if( item.contactPerson != null && !item.contactPerson.isEmpty()) {
                holder.tvContactPerson.setVisibility(View.VISIBLE);
                holder.tvContactPerson.setText(TextUtils.getDifferentFontText("Contact Person: ", item.contactPerson));
            } else
                holder.tvContactPerson.setVisibility(View.GONE);

            if( item.organization != null && !item.organization.isEmpty()) {
                holder.tvOrganization.setVisibility(View.VISIBLE);
                holder.tvOrganization.setText(TextUtils.getDifferentFontText("Organization: ", item.organization));
            } else
                holder.tvOrganization.setVisibility(View.GONE);

            if( item.firm != null && !item.firm.isEmpty()) {
                holder.tvFirm.setVisibility(View.VISIBLE);
                holder.tvFirm.setText(TextUtils.getDifferentFontText("Firm: ", item.firm));
            } else
                holder.tvFirm.setVisibility(View.GONE);

            if( item.department != null && !item.department.isEmpty()) {
                holder.tvDepartment.setVisibility(View.VISIBLE);
                holder.tvDepartment.setText(TextUtils.getDifferentFontText("Department: ", item.department));
            } else
                holder.tvDepartment.setVisibility(View.GONE);

            // With only a start date the line shows that date; with only an end date it shows the
            // end date; with both it shows "start - end". Each date is converted from yyyy-MM-dd
            // to MM/dd/yyyy.
            String supportDate = "";
            if( item.supportedFrom != null && !item.supportedFrom.isEmpty()) {

                supportDate = Util.getSimpleFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", item.supportedFrom);
            }

            if( item.supportedTo != null && !item.supportedTo.isEmpty()) {

                supportDate = supportDate.isEmpty() ?
                        Util.getSimpleFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", item.supportedTo) : supportDate + " - " +  Util.getSimpleFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", item.supportedTo);
            }

            if( supportDate.isEmpty())
                holder.tvSupportDate.setVisibility(View.GONE);
            else{
                holder.tvSupportDate.setVisibility(View.VISIBLE);
                holder.tvSupportDate.setText(TextUtils.getDifferentFontText("Support: ", supportDate));
            }

            ContactModel.ContactPhone contactPhone = item.phone;

            // The line is hidden by default. Once item.phone is non-null it is shown, even when
            // all three numbers are empty.
            holder.tvContactPhone.setVisibility(View.GONE);
            if( contactPhone != null){

                // Mobile first, then work, then the general phone number
                String phone = TextUtils.getFormatText(contactPhone.mobile);
                // True only when mobile is empty and work is not, so the extension is added only
                // when the work number is the one shown. For example, an empty mobile, a work
                // number W and workExt 12 give masked W followed by " ext: 12".
                boolean isWorkPhone = false;
                if( phone.isEmpty()) {

                    phone = TextUtils.getFormatText(contactPhone.work);
                    isWorkPhone = !phone.isEmpty();
                }

                if( phone.isEmpty())
                    phone = TextUtils.getFormatText(contactPhone.phone);

                holder.tvContactPhone.setVisibility(View.VISIBLE);
                holder.tvContactPhone.setText(TextUtils.getDifferentFontText("Phone: ",
                        PhoneNumberMaskUtil.getMaskedText( phone ) + (isWorkPhone && TextUtils.isValidValues(item.phone.workExt) ? " ext: " + item.phone.workExt : "")));
            }


            String address_1 = TextUtils.getFormatText(item.addressLine1);
            String address_2 = TextUtils.getFormatText(item.addressLine2);
            String city = TextUtils.getFormatText(item.city);
            String state = TextUtils.getFormatText(item.state);
            String zip = TextUtils.getFormatText(item.zip);

            String address = "" + (address_1.isEmpty() ? address_1 : address_1 + Util.SPACE)
                     + (address_2.isEmpty() ? address_2 : address_2+ ","+Util.SPACE)
                     + (city.isEmpty() ? city : city + ","+Util.SPACE)
                     + (state.isEmpty() ? state : state + ","+Util.SPACE)
                     + zip;

            // The address line is never hidden, so a contact with no address parts still shows the
            // "Address: " label.
            holder.tvContactAddress.setText(TextUtils.getDifferentFontText("Address: ", address));

            return convertView;
        }
    }

    /**
     * Stored in the row's tag so recycled rows reuse these lookups.
     */
    private class ContactHolder {

        TextView tvContactAddress, tvContactTitle, tvContactType, tvContactPhone, tvRelation;

        TextView tvSupportDate, tvContactPerson, tvOrganization, tvFirm, tvDepartment, tvContactEmail;
    }
}
