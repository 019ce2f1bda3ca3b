/*
 * Shows the current patient's active consents in a pull-to-refresh list and lets each row open or
 * play its attachment. On view creation the fragment asks DemographicsService for consents with a
 * progress indicator, and a swipe repeats the request without one. The reply reaches
 * getConsentCallBack, which stores it in the shared ConsentModel instance, stops the refresh
 * spinner and either fills the list or sets the empty-view text. Tapping an audio attachment
 * downloads it once into an app-private cache folder and toggles playback through a single
 * MediaPlayer field, which onDestroyView releases.
 */
package org.lanvalio.chaaps.fragments.demographics;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.demographics.models.ConsentModel;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.services.DemographicsService;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Urls;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.refreshUtil.RefreshLayoutUtil;

public class PatientConsentFragment extends BaseFragment {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Created in onCreateView, which runs before onViewCreated, so the service exists by the time
     * the first request is made.
     */
    private DemographicsService mDemographicsService;
    private ListView mConsentListView;

    public static PatientConsentFragment getInstance(){

        return new PatientConsentFragment();
    }
    public PatientConsentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        // Releasing here keeps playback from outliving the list rows whose backgrounds the
        // player's listeners change.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDemographicsService = new DemographicsService(getActivity());
        return inflater.inflate(R.layout.fragment_patient_consents, container, false);
    }

    /**
     * Wires pull-to-refresh, prepares the list with its empty view, sets the title and starts the
     * first load.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAQuery = new AQuery(getActivity(), view);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.swipeViewLayout );
        // A swipe reloads with showProgress false, so the swipe spinner is the only loading
        // indicator.
        RefreshLayoutUtil.setOnRefreshListener( mSwipeRefreshLayout,
                () ->  getPatientConsentAPI(false));

        mConsentListView = Util.getListViewWithEmptyView(mAQuery);
        // The empty text starts blank so no "not found" message shows while the first request is
        // still running.
        Util.setListViewEmptyViewText(mAQuery, "");

        mAQuery.id( R.id.tvTitle).text("Patient Consents");
        getPatientConsentAPI(true);
    }

    private void getPatientConsentAPI(boolean showProgress) {

        // The string names getConsentCallBack as the reply handler, so renaming that method also
        // means changing this string.
        mDemographicsService.getPatientConsents(new CallBack(this, "getConsentCallBack"), showProgress);
    }

    public void getConsentCallBack(Object request, Object response){

        // The response is cast to ConsentModel, so a reply of any other type throws
        // ClassCastException here.
        ConsentModel.getInstance().setList((ConsentModel)response);

        // The spinner is stopped before the validity check so both the empty path and the populate
        // path end the refresh.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);

        if( ! ConsentModel.getInstance().isValidActiveConsents() ){

            Util.setListViewEmptyViewText(mAQuery, "No consent found for this patient");
            return;
        }

        populatePatientConsents();
    }

    private void populatePatientConsents(){

        // Reads the active list from the singleton that setList just updated, and the adapter
        // keeps that same list rather than a copy.
        final ArrayList<ConsentModel.ConsentData> consentList = ConsentModel.getInstance().response.data.active;

        if( ! consentList.isEmpty()) {

            mConsentListView.setAdapter(new ConsentAdapter(getActivity(), consentList));
        } else{

            Util.setListViewEmptyViewText(mAQuery, "No consent found for this patient");
        }
    }


    /**
     * The one player shared by every row; it is null whenever nothing is prepared or playing.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Downloads the audio when it has no cached copy and plays it after the download. With a
     * cached copy, a tap stops playback that is running or else plays the file.
     */
    private void openAudioPlayer(String url, final View view){

        String mem_folder = getActivity().getFilesDir().getPath() + "/cs_audio/";
        File audioFolder = new File(mem_folder);

        if ( ! audioFolder.exists())
            audioFolder.mkdir();

        if( url == null)
            return;

        // Audio files are cached in the app's files folder, named by the URL's hash
        String outputFile = mem_folder + url.hashCode();
        // The name is the hash of the whole URL, including the token and whatever
        // getTimeZoneOffSet added, so a new token leads to a new cache file. A negative hashCode
        // gives a name that starts with "-".
        File audioFile = new File(outputFile);
        if ( ! audioFile.exists() ){

            try {
                // An empty file is created before the download, and a failure here is only logged;
                // the download is still attempted.
                audioFile.createNewFile();
            } catch (IOException e) {
                Logger.logException(e);
            }

            Ion.with(getActivity())
                    .load(url)
                    .write(audioFile)
                    .setCallback(new FutureCallback<File>() {
                        @Override
                        public void onCompleted(Exception e, File file) {

                            // Playback starts only on a successful download. A failed download
                            // shows nothing to the user and removes the cached file.
                            if( e == null && file != null){

                                playSound(file, view);
                            } else {

                                audioFile.delete();
                            }
                        }
                    });
        } else{

            // A tap on a cached file toggles playback: it stops a playing player and otherwise
            // starts a new one.
            if(mediaPlayer != null && mediaPlayer.isPlaying()){

                stopPlayer(view);

            } else{

                playSound(audioFile, view);
            }
        }
    }

    /**
     * Calls stopPlayer first so at most one player exists. Returns true once setup completes and
     * false after a setup exception.
     */
    private boolean playSound(File audioFile, View view){

        stopPlayer(view);
        try {

            view.setBackgroundResource(R.drawable.cs_audio_play);

            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(audioFile.getAbsolutePath());
            // prepare() is the synchronous call, so the data source is loaded before this method
            // returns.
            mediaPlayer.prepare();

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {

                    mediaPlayer.start();
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {

                    // At the end of the track the player is stopped and released, and the row's
                    // background is reset.
                    stopPlayer(view);
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {

                    showToast(getActivity(), "Error occurred while playing audio");
                    stopPlayer(view);
                    // By the time this returns, stopPlayer has already released the player and
                    // cleared the field, so any later stopPlayer call returns without touching the
                    // view.
                    return false;
                }
            });

            return true;

        } catch (Exception e) {
            Logger.log("MediaPlayer error: " + e.getMessage());
            // Any setup exception is logged, the player is released, and the method returns false.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            showToast(getActivity(), "Error occurred while playing audio");
            return false;
        }
    }


    /**
     * The null check makes repeated calls harmless, and the background is reset only when a player
     * actually existed.
     */
    private void stopPlayer(View view) {

        if (mediaPlayer != null) {

            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            view.setBackgroundResource(R.drawable.cs_audio_play);
        }
    }

    /**
     * Binds ConsentData rows to consent_list_item views, using the list reference handed in by
     * populatePatientConsents.
     */
    private class ConsentAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private Context context;
        private ArrayList<ConsentModel.ConsentData> dataList = new ArrayList<>();


        public ConsentAdapter(Context c, ArrayList<ConsentModel.ConsentData> list) {

            context = c;
            mInflater = LayoutInflater.from(c);
            dataList = list;
        }

        @Override
        public int getCount() {

            return dataList.size();
        }

        @Override
        public ConsentModel.ConsentData getItem(int position) {

            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        /**
         * Rows are recycled through ConsentHolder, so every view is set or hidden on each bind;
         * otherwise a reused row would keep text from an earlier item.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ConsentHolder holder;

            if (convertView == null) {

                holder = new ConsentHolder();

                convertView = mInflater.inflate(R.layout.consent_list_item, parent, false);
                holder.tvStartDate = (TextView)convertView.findViewById(R.id.tvDateFrom);
                holder.tvConsentType = (TextView)convertView.findViewById(R.id.tvConsentType);
                holder.tvDescription = (TextView)convertView.findViewById(R.id.tvConsentDescription);
                holder.tvEndDate = (TextView)convertView.findViewById(R.id.tvDateTo);
                holder.tvStatus = (TextView)convertView.findViewById(R.id.tvConsentStatus);
                holder.imgAttachment = (ImageView)convertView.findViewById(R.id.imgAttachment);

                convertView.setTag( holder );
            } else{

                holder = (ConsentHolder)convertView.getTag();
            }

            final ConsentModel.ConsentData item = getItem(position);

            // The type text is cleared rather than hidden, so the line keeps its place in the row
            // even when category is missing.
            if( item.category != null && !item.category.isEmpty())
                holder.tvConsentType.setText(item.category);
            else
                holder.tvConsentType.setText("");

            if( item.status != null && !item.status.isEmpty()) {

                holder.tvStatus.setText(TextUtils.getDifferentFontText("Status: ", item.status));
                holder.tvStatus.setVisibility(View.VISIBLE);
            } else
                holder.tvStatus.setVisibility(View.GONE);

            if( item.description != null && !item.description.isEmpty()) {

                holder.tvDescription.setText(TextUtils.getDifferentFontText("Description: ", item.description));
                holder.tvDescription.setVisibility(View.VISIBLE);
            } else
                holder.tvDescription.setVisibility(View.GONE);

            if( item.startDate != null && !item.startDate.isEmpty()) {

                // Converts the stored yyyy-MM-dd date into MM/dd/yyyy for display.
                String date = Util.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", item.startDate);
                holder.tvStartDate.setText(TextUtils.getDifferentFontText("From: ", date));
                holder.tvStartDate.setVisibility(View.VISIBLE);
            } else
                holder.tvStartDate.setVisibility(View.GONE);

            if( item.endDate != null && !item.endDate.isEmpty()) {

                String date = Util.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", item.endDate);
                holder.tvEndDate.setText(TextUtils.getDifferentFontText("To: ", date));
                holder.tvEndDate.setVisibility(View.VISIBLE);
            } else
                holder.tvEndDate.setVisibility(View.GONE);

            // The attachment icon appears only when the item has a fileUuid.
            if( item.fileUuid != null && !item.fileUuid.isEmpty()){

                holder.imgAttachment.setVisibility(View.VISIBLE);
            } else
                holder.imgAttachment.setVisibility(View.GONE);


            // The listener is set again on every bind, so its closure uses this position's item
            // and not the item a recycled row showed before.
            holder.imgAttachment.setOnClickListener( (v) -> {

                // Nothing happens unless both fileType and fileUuid are valid.
                if( TextUtils.isValidValues(item.fileType, item.fileUuid)) {

                    // The URL is the attachments base, then the uuid, then the user's token as a
                    // query parameter, and getTimeZoneOffSet then adjusts it.
                    String urlAudio = Urls.attachmentsUrl() + item.fileUuid + "?token=" + DocToMeApplication.prefs.getUserToken();
                    urlAudio = BaseService.getTimeZoneOffSet(urlAudio);

                    // A fileType of "audio", in any case, plays inline; any other type opens the
                    // attachment dialog with a type taken from fileType.
                    if( item.fileType.equalsIgnoreCase("audio")){

                        openAudioPlayer(urlAudio, v);
                    } else {

                        ViewConsentAttachmentDialog.newInstance(item.fileUuid, TextUtils.getFileTypeFromPath(item.fileType))
                                .show(getFragmentManager(), "Dialog");
                    }
                }
            } );

            return convertView;
        }
    }

    /**
     * Stored as the row's tag so a recycled row skips findViewById.
     */
    private class ConsentHolder {

        TextView tvConsentType, tvDescription, tvStartDate, tvEndDate, tvStatus;
        ImageView imgAttachment;
    }

}
