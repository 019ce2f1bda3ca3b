/*
 * Displays the care-plan appointments, first from whatever the CarePlanModel appointment singleton
 * already holds and then from a fresh "appointments" request through CCMService. onViewCreated
 * builds mAQuery and shows the cached data when response.data is non-null. It then blanks the
 * empty-text view and starts the request. getAppointmentsCallBack stores the reply in the
 * singleton and rebuilds the adapter only when the code is "0" and isMedDataValid passes;
 * otherwise it just sets the empty text. The adapter turns each appointment into date parts,
 * title, time range, facility, guest count, icon, provider and added-by lines.
 */
package org.lanvalio.chaaps.fragments.careplan;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.models.CalendarEvent;
import org.lanvalio.chaaps.models.EventCategory;
import org.lanvalio.chaaps.models.Provider;
import org.lanvalio.chaaps.models.ccm.CarePlanModel;
import org.lanvalio.chaaps.services.CCMService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.TimeUtil;
import org.lanvalio.chaaps.util.Util;

public class CCMAppointmentsFragment extends BaseFragment {

    private CCMService ccmService;
    private TextView listEmptyText;


    public CCMAppointmentsFragment() {
    }

    public static CCMAppointmentsFragment newInstance() {
        CCMAppointmentsFragment fragment = new CCMAppointmentsFragment();
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ccmService = new CCMService(getActivity());
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ccm_appointments, container, false);

    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        if (CarePlanModel.getAppointmentInstance().response.data != null) {
            setAppointmentAdapter();
        }
        listEmptyText = (TextView) mAQuery.id(R.id.ccm_hC_emptyText).getView();
        listEmptyText.setText("");
        loadAppointmentData();
    }

    private void setAppointmentAdapter() {
        // The new adapter reads the singleton's appointments list directly. listEmptyText becomes
        // the list's empty view, so the text set in the callback shows when there are no rows.
        mAQuery.id(R.id.lvCCMAppointments).getListView().setAdapter(new CCMAppointmentAdapter(getActivity(), CarePlanModel.getAppointmentInstance().response.data.appointments));
        mAQuery.id(R.id.lvCCMAppointments).getListView().setEmptyView(listEmptyText);
    }

    private void loadAppointmentData() {
        // "appointments" selects the care-plan section, and the appointment singleton is passed
        // along with the request.
        ccmService.getCarePlan("appointments", CarePlanModel.getAppointmentInstance(), new CallBack(this, "getAppointmentsCallBack"),false);
    }

    public void getAppointmentsCallBack(Object sender, Object result) {
        CarePlanModel.getAppointmentInstance().setAppointmentList((CarePlanModel) result);

        // On failure only the empty text changes; any adapter already bound from cached data stays
        // on screen.
        if (("" + CarePlanModel.getAppointmentInstance().response.code).equalsIgnoreCase("0")
                && CarePlanModel.getAppointmentInstance().isMedDataValid()) {
            setAppointmentAdapter();
        } else {
            listEmptyText.setText("No appointment found.");
        }

    }




    public class CCMAppointmentAdapter extends BaseAdapter {
        /**
         * The initial empty list is replaced by the constructor argument.
         */
        private ArrayList<CarePlanModel.CCMAppointment> dataList = new ArrayList<>();
        private Context mContext;
        private LayoutInflater mInflater;

        public CCMAppointmentAdapter(Context context, ArrayList<CarePlanModel.CCMAppointment> dataList) {
            mContext = context;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.dataList = dataList;
        }

        public int getCount() {
            return dataList.size();
        }

        @Override
        public CarePlanModel.CCMAppointment getItem(int position) {
            return dataList.get(position);
        }

        /**
         * The position serves as the item id.
         */
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CCMSummaryHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.ccm_appointment_item, null);
                holder = new CCMSummaryHolder();
                holder.tvMonth = (TextView) convertView.findViewById(R.id.tvMonth);
                holder.tvDay = (TextView) convertView.findViewById(R.id.tvDay);
                holder.tvYear = (TextView) convertView.findViewById(R.id.tvYear);

                holder.tvTitle = (TextView) convertView.findViewById(R.id.tvAppointmentTitle);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tvAppointmentTime);
                holder.tvFacility = (TextView) convertView.findViewById(R.id.tvAppointmentFacility);
                holder.tvStatus = (TextView) convertView.findViewById(R.id.tvAppointmentStatus);
                holder.tvGuests = (TextView) convertView.findViewById(R.id.tvAppointmentGuests);
                holder.imgLocation = (ImageView) convertView.findViewById(R.id.imgLocation);

                holder.tvWithWhom = (TextView) convertView.findViewById(R.id.tvWithWhom);
                holder.tvAddedBy = (TextView) convertView.findViewById(R.id.tvAddedBy);

                convertView.setTag(holder);
            } else {
                holder = (CCMSummaryHolder) convertView.getTag();
            }

            // eventInfo and eventCategory are read without null checks, so each appointment must
            // carry both; only provider is checked below.
            CarePlanModel.CCMAppointment currentItem = getItem(position);
            CalendarEvent currentEvent = currentItem.eventInfo;
            EventCategory eventCategory = currentItem.eventCategory;
            Provider provider = currentItem.provider;


            // pcTime has the form "yyyy-MM-dd HH:mm:ss", as the parse below shows. Splitting on
            // the space leaves the date part first, and only that part goes to TimeUtil. A null or
            // empty pcTime leaves month, day and year blank.
            String month = "";
            String day = "";
            String year = "";
            if (currentEvent.pcTime != null && !currentEvent.pcTime.isEmpty()) {
                String[] times = currentEvent.pcTime.split(" ");
                if (times.length > 0) {
                    month = TimeUtil.getMonth(times[0]);
                    day = TimeUtil.getDay(times[0]);
                    year = TimeUtil.getYear(times[0]);
                }
            }

            holder.tvMonth.setText(month);
            holder.tvDay.setText(day);
            holder.tvYear.setText(year);

            // The title is "[category] " followed by the event title. With category "Visit" and
            // title "Checkup" this gives "[Visit] Checkup". Only a title gives "Checkup", only a
            // category gives "[Visit] " with a trailing space, and neither gives an empty title.
            String category = "";
            if (eventCategory.name != null && !eventCategory.name.isEmpty()) {
                category = category + "[" + eventCategory.name + "] ";
            }

            if (currentEvent.title != null && !currentEvent.title.isEmpty()) {
                if (category.isEmpty()) {
                    category = category + currentEvent.title;
                } else {
                    category = category + currentEvent.title;
                }
            }

            if (!category.isEmpty()) {
                holder.tvTitle.setText(category);
            } else {
                holder.tvTitle.setText("");
            }


            // The time line appears only when both ends are present, and the duration is appended
            // with no space. For example, start "10:00 AM", end "11:00 AM" and duration "1 hr"
            // give "10:00 AM - 11:00 AM(1 hr)".
            if (currentEvent.startTime != null && currentEvent.endTime != null) {
                String duration = "";
                if (currentEvent.durationFormatted != null) {
                    duration = "(" + currentEvent.durationFormatted + ")";
                }
                holder.tvTime.setText(currentEvent.startTime + " - " + currentEvent.endTime + duration);
            } else {
                holder.tvTime.setText("");
            }


            // A facility name is shown after an "At: " label; a missing or empty name shows "N/A".
            if (currentEvent.facilityName!=null && !currentEvent.facilityName.isEmpty()){
                holder.tvFacility.setText(TextUtils.getDifferentDateFontText("At: ", currentEvent.facilityName));
            }else{
                holder.tvFacility.setText("N/A");
            }

            // The guest count is displayed as the string it arrives in, and a missing or empty
            // value shows "0".
            if (currentEvent.externalGuestCount!=null && !currentEvent.externalGuestCount.isEmpty()){
                holder.tvGuests.setText(currentEvent.externalGuestCount);
            }else{
                holder.tvGuests.setText("0");
            }

            // Category "12" is shown with a camera icon, everything else with a location pin
            if (currentEvent.catId != null && currentEvent.catId.equalsIgnoreCase("12")) {
                holder.imgLocation.setImageResource(R.drawable.camera_small);
            } else {
                holder.imgLocation.setImageResource(R.drawable.location);
            }


            // Shows first and last name joined by a space; with no provider the line is left
            // empty.
            if (provider != null) {
                holder.tvWithWhom.setText(TextUtils.getDifferentDateFontText("With: ", provider.firstName + " " + provider.lastName));
            } else {
                holder.tvWithWhom.setText("");
            }

            // The added-by line joins initiatedBy and pcTime reformatted to "MM/dd/yyyy". When
            // pcTime is null, the date part is empty and the line ends in "Name - ".
            if (currentEvent.initiatedBy != null) {
                String createdDate = "";
                if (currentEvent.pcTime != null) {
                    createdDate = Util.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", currentEvent.pcTime);
                }

                holder.tvAddedBy.setText(currentEvent.initiatedBy + " - " + createdDate);
            } else {
                holder.tvAddedBy.setText("");
            }


            return convertView;
        }

        /**
         * Caches one row's views so that recycled rows skip the findViewById lookups.
         */
        private class CCMSummaryHolder {
            public TextView tvMonth;
            public TextView tvDay;
            public TextView tvYear;

            public TextView tvTitle;
            public TextView tvTime;
            public TextView tvFacility;
            public TextView tvStatus;
            public TextView tvGuests;

            public TextView tvWithWhom;
            public TextView tvAddedBy;

            public ImageView imgLocation;
        }
    }


}
