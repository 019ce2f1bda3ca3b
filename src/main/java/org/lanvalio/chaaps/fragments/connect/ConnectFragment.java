/*
 * Builds and sends a new message to the user's care team. The message can carry free text, preset
 * issue checkboxes, an urgent flag, chosen recipients, and at most one image, one video and one
 * audio attachment. Each attachment is uploaded as soon as it is picked, with a percentage
 * progress bar, and its server attachment id is kept in a string field where empty means none.
 * Send joins the checkbox labels and text, gathers the recipient user ids and attachment ids, and
 * hands them to ConnectService. The flags mIsFileUploading and mIsSendMessage let a Send pressed
 * during an upload wait until the upload callback resends it. Service replies come back to public
 * methods whose names are passed as strings to CallBack, so those strings must match the method
 * names.
 */
package org.lanvalio.chaaps.fragments.connect;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.lanvalio.chaaps.R;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.fragments.BaseFragment;
import org.lanvalio.chaaps.fragments.carestream.CareStreamFragment;
import org.lanvalio.chaaps.fragments.carestream.VideoDialogFragment;
import org.lanvalio.chaaps.fragments.providerSearch.ProviderSearchFragment;
import org.lanvalio.chaaps.listeners.CaptureImageIntentListener;
import org.lanvalio.chaaps.listeners.CaptureImageListener;
import org.lanvalio.chaaps.listeners.CaptureVideoIntentListener;
import org.lanvalio.chaaps.listeners.CaptureVideoListener;
import org.lanvalio.chaaps.listeners.DialogOptionCallBack;
import org.lanvalio.chaaps.listeners.FileUploadingProgressListener;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.models.UploadFileModel;
import org.lanvalio.chaaps.models.ccm.CareTeamModel;
import org.lanvalio.chaaps.services.CallBack;
import org.lanvalio.chaaps.services.CareGiverService;
import org.lanvalio.chaaps.services.ConnectService;
import org.lanvalio.chaaps.util.CameraUtil;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.FieldUtil;
import org.lanvalio.chaaps.util.ImageCaptureUtil;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.PermissionUtil;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.ToastUtil;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.multiselectionDialog.MultipleSelectionTypeEnum;
import org.lanvalio.chaaps.util.multiselectionDialog.SearchUtil;
import org.lanvalio.chaaps.util.nuance.NuanceUtil;
import org.lanvalio.chaaps.util.progressDialog.ServiceProgressDialog;
import org.lanvalio.chaaps.util.soundRecorderUtil.VoiceRecorderDialogFragment;

/**
 * Acts as the click listener for every button in the layout and as the image and video capture
 * listener that ImageCaptureUtil reports to. It is registered as that listener in onResume and
 * removed in onPause.
 */
public class ConnectFragment extends BaseFragment implements View.OnClickListener, CaptureImageListener, CaptureImageIntentListener,
        CaptureVideoIntentListener, CaptureVideoListener {

    /**
     * Shown when the user tries to add an attachment while another upload is still running,
     * because only one upload is tracked at a time.
     */
    public static final String PLEASE_WAIT_FOR_UPLOAD = "Please wait for the file to be uploaded";
    public static final String ATTENDING_NURSE_SLUG = "attending_nurse";
    public static final String ATTENDING_PHYSICIAN_SLUG = "attending_physician";
    /**
     * Public and non-final; setPcpAvailableMessage uses it as the prefix of the banner text and
     * appends a "click here." link after it.
     */
    public static String PCP_AVAILABLE_MSG = "It seems like you primary care physician’s office is not available for appointments at this time. If you want to search nearby providers please ";
    /**
     * Request code that onActivityResult routes to attachAudio(Intent).
     */
    private static final int RECORD_SOUND_REQUEST = 18;
    /**
     * Used both as the upload type sent to the service and as the switch in
     * uploadImageVideoWithProgress. The type is compared case-insensitively with IMAGE_TYPE, and
     * any other value takes the video views and callback.
     */
    public static final String IMAGE_TYPE = "image";
    public static final String VIDEO_TYPE = "video";
    private EditText mMessageEditText;
    private ConnectService mConnectService;

    /**
     * Null whenever nothing is playing; the play button toggle and stopPlayer rely on that null
     * check.
     */
    private MediaPlayer mMediaPlayer;
    private TextView mTvPcpAvailableMsg;

    private CareGiverService mCareTeamService;
    /**
     * Gates the recipient dialog. It becomes true when the cached CareTeamModel is already valid
     * or when getCareTeamCallBack receives code "0".
     */
    private boolean isCareTeamLoaded = false;
    /**
     * Recipients currently chosen in the selection dialog; their userId values become the
     * message's member ids.
     */
    private ArrayList<CareTeamModel.CareTeam> mAssignToList;
    /**
     * Shows the chosen recipient names, or "Select recipient" when none are chosen.
     */
    private TextView mCareteamSpinner;
    /**
     * Most recent recorded or picked audio file, kept so it can be played back and deleted from
     * disk when the attachment is removed.
     */
    private File audio;

    /**
     * Passed with 480 to ImageCaptureUtil.handleImageAfterCapture when rendering the attached
     * image preview.
     */
    private final float IMG_WIDTH = 6.3f;
    private final float IMG_HEIGHT = 4.3f;
    /**
     * An empty string means no attachment of that kind. onCustomBackPress, the blank-message check
     * and the id concatenation in sendMessage all test these fields.
     */
    private String audioAttachmentId = "";
    private String imageAttachmentId = "";
    private String videoAttachmentId = "";
    /**
     * Set together with videoAttachmentId on a successful video upload; playVideo needs both to
     * open the player.
     */
    private String videoAttachmentUuid = "";
    /**
     * True from the start of an upload until its callback runs. While true, new attachments are
     * refused and Send is deferred.
     */
    private boolean mIsFileUploading = false;
    /**
     * Set when Send is pressed during an upload. It is consumed either by
     * performSendMessageIfNeeded, which resends, or by onUploadFailed, which only closes the wait
     * dialog.
     */
    private boolean mIsSendMessage = false;

    public ConnectFragment() {
    }

    public static ConnectFragment newInstance() {
        return new ConnectFragment();
    }

    /**
     * Resize mode makes the layout shrink above the soft keyboard; showHideKeyboard hides the
     * bottom buttons to use that space. The services and the Nuance speech helper are created
     * here, once per fragment; onDestroyView closes the helper.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mAssignToList = new ArrayList<>();
        mConnectService = new ConnectService(getActivity());
        mCareTeamService = new CareGiverService(getActivity());
        NuanceUtil.getInstance().init(getActivity());
        mVuiController = BaseActivity.getMainVuiController();
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("New message", true);
    }

    /**
     * Stops audio playback and unhooks this fragment from ImageCaptureUtil, so capture results are
     * not delivered while paused; onResume registers it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopPlayer();
        ImageCaptureUtil.getInstance(getActivity()).setCaptureImageListener(null);
        ImageCaptureUtil.getInstance(getActivity()).setCaptureVideoListener(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_connect, container, false);
    }

    /**
     * mAQuery must be built from the inflated view before init() and every later view lookup.
     * Loading the care team starts here so the recipient dialog can open without delay.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        init();
        getCareTeam();
    }

    /**
     * Builds the banner text with a tappable "click here." link that opens ProviderSearchFragment.
     * The banner is hidden first and shown only if loadPcpAvailability reports the office
     * unavailable, so it stays hidden while that answer is pending.
     */
    private void setPcpAvailableMessage() {
        mTvPcpAvailableMsg = mAQuery.id(R.id.tv_pcp_available).getTextView();
        mTvPcpAvailableMsg.setText(PCP_AVAILABLE_MSG);

        SpannableString spannedString = ConnectUtil.makeLinkSpan(getActivity(), "click here.",
                view -> {
                    BaseActivity.replaceFragment(getActivity(), ProviderSearchFragment.newInstance());
                });

        mTvPcpAvailableMsg.append(spannedString);
        ConnectUtil.makeLinksFocusable(mTvPcpAvailableMsg);

        mAQuery.id(R.id.ll_pcp_available).gone();

        ConnectUtil.getInstance().loadPcpAvailability(getActivity(), isAvailable -> {
            if (!isAvailable) {
                mAQuery.id(R.id.ll_pcp_available).visible();
            }
        }, false);
    }

    /**
     * Routes every button click to onClick. It also resets the recipient label to its empty state,
     * with a null tag and the "Select recipient" text.
     */
    private void init() {
        mMessageEditText = mAQuery.id(R.id.message).getEditText();
        mAQuery.id(R.id.recipientLayout).clicked(this);
        mAQuery.id(R.id.tvAttachImage).clicked(this);
        mAQuery.id(R.id.deleteAttachedImgBtn).clicked(this);
        mAQuery.id(R.id.tvAttachAudio).clicked(this);
        mAQuery.id(R.id.btnPlayAudio).clicked(this);
        mAQuery.id(R.id.btnDeleteAudio).clicked(this);
        mAQuery.id(R.id.btSend).clicked(this);

        mAQuery.id(R.id.tvAttachVideo).clicked(this);
        mAQuery.id(R.id.deleteAttachedVideoBtn).clicked(this);
        mAQuery.id(R.id.btnPlayVideo).clicked(this);

        mCareteamSpinner = (TextView) mAQuery.id(R.id.tvAddRecipt).getView();
        mCareteamSpinner.setTag(null);
        mCareteamSpinner.setText("Select recipient");
    }

    /**
     * Hides the bottom button row while the keyboard is up and restores it when the keyboard
     * closes.
     */
    @Override
    public void showHideKeyboard(boolean showKeyboard) {
        if (showKeyboard) {
            mAQuery.id(R.id.llBottomButton).gone();
        } else {
            mAQuery.id(R.id.llBottomButton).visible();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        disableSpeechView(mMessageEditText);
        enableSpeechView(mMessageEditText);
        // Pairs with the unregistering in onPause, so the picker results reach only a resumed
        // fragment.
        ImageCaptureUtil.getInstance(getActivity()).setCaptureImageListener(this);
        ImageCaptureUtil.getInstance(getActivity()).setCaptureVideoListener(this);
    }

    /**
     * Asks for confirmation only when there is typed text or any attachment id; ticked checkboxes
     * or chosen recipients alone do not trigger the prompt. Choosing position 0 in the dialog
     * proceeds with the normal back navigation.
     */
    @Override
    public void onCustomBackPress() {
        if (mMessageEditText.getText().length() > 0 || !imageAttachmentId.isEmpty() || !audioAttachmentId.isEmpty() || !videoAttachmentId.isEmpty()) {
            DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG, new DialogOptionCallBack() {
                @Override
                public void passClickedPosition(int position) {
                    if (position == 0) {
                        // The qualified super call is needed because this runs inside an anonymous
                        // callback class, where a plain super would refer to that class.
                        ConnectFragment.super.onCustomBackPress();
                    }
                }
            });
        } else {
            super.onCustomBackPress();
        }


    }

    /**
     * Does nothing when no player exists. Otherwise it releases the player and sets it to null so
     * the next play creates a fresh one, then restores the play icon.
     */
    private void stopPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mAQuery.id(R.id.btnPlayAudio).getButton().setBackgroundResource(R.drawable.connect_play);
        }
    }

    /**
     * Stores the reply in the shared UploadFileModel singleton and keeps the image id only when
     * both data and attachmentId are non-null.
     */
    public void uploadImageCallBack(Object sender, Object result) {
        UploadFileModel.getInstance().setList((UploadFileModel) result);
        if (UploadFileModel.getInstance().response.data != null && UploadFileModel.getInstance().response.data.attachmentId != null) {
            imageAttachmentId = UploadFileModel.getInstance().response.data.attachmentId;
            Logger.log("Image Successfully Uploaded");
        }
    }


    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id; each attach button is refused while mIsFileUploading
        // is true.
        switch (v.getId()) {
            case R.id.recipientLayout:
                if (isCareTeamLoaded) {
                    shownProviderDialog();
                } else {
                    showToast("Care Team data is loading, please wait.");
                }
                break;

            case R.id.btSend:
                // An upload is still running, so the send is recorded and a blocking progress
                // dialog is shown. The upload callback then sends or gives up.
                if (mIsFileUploading) {
                    mIsSendMessage = true;
                    ServiceProgressDialog.showDialog(getActivity());
                } else {
                    sendMessage();
                }
                break;
            case R.id.tvAttachImage:
                if (mIsFileUploading) {
                    showToast(PLEASE_WAIT_FOR_UPLOAD);
                    return;
                }
                attachImage();
                break;

            case R.id.tvAttachVideo:
                if (mIsFileUploading) {
                    showToast(PLEASE_WAIT_FOR_UPLOAD);
                    return;
                }
                attachVideo();
                break;

            case R.id.tvAttachAudio:
                if (mIsFileUploading) {
                    showToast(PLEASE_WAIT_FOR_UPLOAD);
                    return;
                }
                attachAudio();
                break;

            case R.id.btnPlayAudio:
                // The same button toggles between playing and stopping, based on whether a player
                // exists and is playing.
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    stopPlayer();
                } else {
                    playSound(audio, v);
                }
                break;
            case R.id.btnPlayVideo:
                playVideo();
                break;

            case R.id.deleteAttachedImgBtn:
                deAttachFileConfirmationAlert(true);
                break;

            case R.id.deleteAttachedVideoBtn:
                deAttachVideoConfirmationAlert();
                break;

            case R.id.btnDeleteAudio:
                deAttachFileConfirmationAlert(false);
                break;
        }
    }

    /**
     * Requires both the attachment id and the uuid to be valid; the uuid is what
     * VideoDialogFragment receives.
     */
    private void playVideo() {
        if(TextUtils.isValidValues(videoAttachmentId, videoAttachmentUuid)){
            VideoDialogFragment.newInstance(videoAttachmentUuid, true).show(getFragmentManager(), "Dialog");
        }else{
            showToast(getActivity(), "Error playing video");
        }
    }

    /**
     * One dialog serves both image and audio removal; the flag picks the title and which delete
     * method runs on "Yes".
     */
    private void deAttachFileConfirmationAlert(final boolean isImageRemove) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(isImageRemove ? "Image" : "Audio");
        builder.setMessage("Are you sure you want to remove?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isImageRemove) {
                    deleteAttachedImage();
                } else {
                    deleteAttachedAudioFile();
                }
            }
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> {
            dialog.dismiss();
            dialog.cancel();
        });
        AlertDialog alert = builder.create();
        DialogUtil.show(alert, getActivity());
    }

    /**
     * The picker is shown with this fragment as listener. Any intent it needs is started through
     * passImageIntent, and the chosen file arrives in captureImage for upload.
     */
    private void attachImage() {
        ImageCaptureUtil.getInstance(getAct()).setProgress(false);
        ImageCaptureUtil.getInstance(getAct()).showImagePickerDialog(getAct(), this);
    }

    /**
     * Video counterpart of attachImage; intents go through passVideoIntent and the chosen file
     * arrives in captureVideo.
     */
    private void attachVideo(){
        ImageCaptureUtil.getInstance(getAct()).setProgress(false);
        ImageCaptureUtil.getInstance(getAct()).showVideoPickerDialog(getAct(), this);
    }

    private void attachAudio() {
        VoiceRecorderDialogFragment fragment = VoiceRecorderDialogFragment.getInstance();
        // The recorder dialog opens only once the record-audio permission check runs its callback.
        // The recorded file is passed to attachAudio(File) for upload.
        PermissionUtil.checkPermission(getAct(), PermissionUtil.Permissions.RECORD_AUDIO, () -> {
            fragment.show(getFragmentManager(), fragment.getClass().getName());
            fragment.setVoiceRecorderDialogOnClickListener(outputFile -> {
                attachAudio(outputFile);
            });
        });
    }

    /**
     * Calls stopPlayer first so at most one player exists. It switches the button to the stop
     * icon, then plays the file from its absolute path. On any exception it releases the
     * half-built player, restores the play icon and returns false; a completed track calls
     * stopPlayer to reset the button.
     */
    private boolean playSound(File audioFileUri, View v) {
        stopPlayer();
        try {
            mAQuery.id(R.id.btnPlayAudio).getButton().setBackgroundResource(R.drawable.connect_stop);
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(audioFileUri.getAbsolutePath());
            mMediaPlayer.prepare();
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mMediaPlayer.start();
                }
            });
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlayer();
                }
            });
            return true;
        } catch (Exception e) {
            Logger.log("MediaPlayer error: " + e.getMessage());
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            mAQuery.id(R.id.btnPlayAudio).getButton().setBackgroundResource(R.drawable.connect_play);
        }

        return false;
    }

    /**
     * Reads the text and all checkboxes, rejects a blank message, and builds the final body.
     * Neither the urgent box nor the recipient choice counts as content, so urgent alone is still
     * rejected as blank.
     */
    private void sendMessage() {
        Util.hideKeyboardOfEditText(mMessageEditText, getActivity());
        String message = mMessageEditText.getText().toString();
        boolean callMe = mAQuery.id(R.id.chBoxCallMe).getCheckBox().isChecked();
        boolean appointment = mAQuery.id(R.id.chBoxAppointment).getCheckBox().isChecked();
        boolean medication = mAQuery.id(R.id.chBoxUnlistedMedication).getCheckBox().isChecked();
        boolean other = mAQuery.id(R.id.chBoxOtherIssue).getCheckBox().isChecked();
        boolean isUrgent = mAQuery.id(R.id.cb_urgent).getCheckBox().isChecked();

        // Blank means no text, no issue checkbox ticked and no attachment id.
        if (message.isEmpty() && !callMe && !appointment && !other && !medication && audioAttachmentId.isEmpty() && imageAttachmentId.isEmpty()
                && videoAttachmentId.isEmpty()) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "You cannot send a blank message");
            return;
        }
        // Each ticked issue adds a bullet line, with newlines only between bullets, and the
        // bullets go above the typed text. Example: callMe and other ticked with text "hi" give "•
        // <call me label>\n• <other label>\nhi". With no box ticked, the text is sent unchanged.
        String preConst = "";
        if (callMe) {
            preConst = "• " + mAQuery.id(R.id.chBoxCallMe).getText();
        }

        if (appointment) {
            preConst += (preConst.isEmpty() ? "" : "\n") + "• " + mAQuery.id(R.id.chBoxAppointment).getText();
        }
        if (medication) {
            preConst += (preConst.isEmpty() ? "" : "\n") + "• " + mAQuery.id(R.id.chBoxUnlistedMedication).getText();
        }
        if (other) {
            preConst += (preConst.isEmpty() ? "" : "\n") + "• " + mAQuery.id(R.id.chBoxOtherIssue).getText();
        }

        if (!preConst.isEmpty()) {
            message = preConst + "\n" + message;
        }

        // All three ids are always passed, including empty ones; how empties are joined is left to
        // Util.concatString.
        String uploadDocumentIds = Util.concatString(audioAttachmentId, imageAttachmentId, videoAttachmentId);

        ArrayList<String> selectedMemberIDs = getSelectedMemberIDs();
        // The reply goes to sendMessageCallback. The recipient list may be empty if none were
        // chosen.
        mConnectService.sendMessage(message, selectedMemberIDs, uploadDocumentIds, isUrgent, new CallBack(this, "sendMessageCallback"));
    }

    /**
     * Clears only local state: the id is emptied, the attach button returns, and the preview and
     * progress views become invisible, which keeps their layout space.
     */
    private void deleteAttachedImage() {
        imageAttachmentId = "";
        mAQuery.id(R.id.tvAttachImage).visible();
        mAQuery.id(R.id.rlAttachedImage).invisible();
        mAQuery.id(R.id.imageProgressBar).invisible();
    }

    /**
     * Clears both video id and uuid together so playVideo's check fails after removal.
     */
    private void deleteAttachedVideo(){
        videoAttachmentId = "";
        videoAttachmentUuid = "";
        mAQuery.id(R.id.tvAttachVideo).visible();
        mAQuery.id(R.id.rlAttachedVideo).invisible();
        mAQuery.id(R.id.videoProgressBar).invisible();
    }

    /**
     * Deletes the recorded file from disk, forgets its id, and stops playback if the removed clip
     * was playing.
     */
    private void deleteAttachedAudioFile() {
        deleteAudioFile(audio);
        audioAttachmentId = "";
        stopPlayerOnDelete();
        mAQuery.id(R.id.tvAttachAudio).visible();
        mAQuery.id(R.id.soundProgressBar).invisible();
        mAQuery.id(R.id.rlAudioBtn).invisible();
    }

    /**
     * The audio field is updated even when the file is null or missing; an upload starts only for
     * an existing file.
     */
    private void attachAudio(File fileUri) {
        audio = fileUri;
        if (audio != null && audio.exists()) {
            uploadAudioWithProgress("audio", audio);

        } else {
            showToast("Audio File Not Found.");
        }
    }

    private void deleteAudioFile(File fileUri) {
        if (Util.isValidFile(fileUri)) {
            boolean isDeleted = fileUri.delete();
            Logger.log("Audio file deleted :: " + isDeleted);
        }
    }

    /**
     * Same teardown as stopPlayer, kept for the delete path.
     */
    private void stopPlayerOnDelete() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mAQuery.id(R.id.btnPlayAudio).getView().setBackgroundResource(R.drawable.connect_play);
        }
    }

    /**
     * Marks an upload as running, resets and shows the audio progress bar and label, and uploads
     * the file. The reply arrives in uploadFileCallBack.
     */
    private void uploadAudioWithProgress(String fileType, File file) {
        mIsFileUploading = true;

        FrameLayout progressLayout = (FrameLayout) mAQuery.id(R.id.soundProgressBar).getView();
        final ProgressBar progressBar = progressLayout.findViewById(R.id.connectProgressBar);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setVisibility(View.VISIBLE);
        mAQuery.id(R.id.soundProgressBar).visible();
        final TextView tvProgressView = progressLayout.findViewById(R.id.tvConnectProgress);
        tvProgressView.setVisibility(View.VISIBLE);
        mConnectService.uploadFileWithProgress(fileType, file, new CallBack(this, "uploadFileCallBack"), progressBar, new FileUploadingProgressListener() {
            @Override
            public void onUpdateProgress(long bytesRead, long contentLength) {
                // The multiplication happens in long before the cast to int. Example: 512 of 2048
                // bytes gives 51200 / 2048 = 25, shown as "25%".
                int percentage = (int) (bytesRead * 100 / contentLength);
                tvProgressView.setText(percentage + "%");
            }
        });
    }


    /**
     * The code is turned into a string, so a response code of 0 compares equal to "0". On success
     * the fragment pops itself and opens CareStreamFragment; on failure it stays, so the draft can
     * be sent again.
     */
    public void sendMessageCallback(Object sender, Object result) {
        GeneralModel.getInstance().setList((GeneralModel) result);
        String Code = "" + GeneralModel.getInstance().response.code;
        if (Code.equalsIgnoreCase("0")) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Message has been sent");
            popupBack();
            BaseActivity.replaceFragment(getActivity(), CareStreamFragment.newInstance(false));
        } else {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Error sending message");
        }
        Util.hideKeyboardOfEditText(mMessageEditText, getActivity());
    }

    /**
     * Starts the picker's intent from this fragment so the result comes back to onActivityResult
     * here.
     */
    @Override
    public void passImageIntent(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    /**
     * The chosen image file is uploaded right away as the image type.
     */
    @Override
    public void captureImage(File fileUri) {
        uploadImageVideoWithProgress(IMAGE_TYPE, fileUri);
    }

    /**
     * Shared upload for image and video. The type picks which progress view to reuse and which
     * callback name the reply goes to. Files that fail Util.isValidFile only raise a toast, and
     * mIsFileUploading is left unchanged.
     */
    private void uploadImageVideoWithProgress(String type, File imageFile){
        if(Util.isValidFile(imageFile)) {
            mIsFileUploading = true;
            boolean isImageType = TextUtils.getValidText(type).equalsIgnoreCase(IMAGE_TYPE);
            FrameLayout progressLayout = (FrameLayout) mAQuery.id(isImageType ? R.id.imageProgressBar : R.id.videoProgressBar).getView();
            final ProgressBar progressBar = progressLayout.findViewById(R.id.connectProgressBar);
            progressBar.setProgress(0);
            progressBar.setMax(100);
            progressBar.setVisibility(View.VISIBLE);
            mAQuery.id(isImageType ? R.id.imageProgressBar : R.id.videoProgressBar).visible();
            final TextView tvProgressView = progressLayout.findViewById(R.id.tvConnectProgress);
            tvProgressView.setVisibility(View.VISIBLE);
            String callBackFunction = isImageType ? "uploadImageFileCallBack" : "uploadVideoFileCallBack";
            mConnectService.uploadFileWithProgress(type, imageFile, new CallBack(this, callBackFunction),
                    progressBar, new FileUploadingProgressListener() {
                        @Override
                        public void onUpdateProgress(long bytesRead, long contentLength) {
                            int percentage = (int) (bytesRead * 100 / contentLength);
                            tvProgressView.setText(percentage + "%");
                        }
                    });
        }else{
            showToast(getAct(),"Cannot read the file contents");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, which leaves any existing attachment untouched.
        if (resultCode != CameraUtil.RESULT_OK) {
            return;
        }
        // These request codes go to the image handler, RECORD_SOUND_REQUEST to the audio path, and
        // the remaining pair to the video handler.
        if (requestCode == 2012 || requestCode == 1888) {
            ImageCaptureUtil.getInstance(getActivity()).handleImageAfterCapture(getActivity(), resultCode, requestCode, data, mAQuery, R.id.attachedImgView, 480, IMG_WIDTH, IMG_HEIGHT);

        } else if (requestCode == RECORD_SOUND_REQUEST) {
            attachAudio(data);

        } else if(requestCode == 2013 || requestCode == 1889){
            ImageCaptureUtil.getInstance(getActivity()).handleVideoAfterCapture(getActivity(), resultCode, requestCode, data);
        }
    }

    /**
     * Reuses the cached care team singleton when it already holds valid data, avoiding a network
     * call.
     */
    private void getCareTeam() {
        if (CareTeamModel.getInstance().isValidData()) {
            isCareTeamLoaded = true;
        } else {
            mCareTeamService.getCareTeam(new CallBack(this, "getCareTeamCallBack"), false);
        }
    }

    /**
     * The reply is stored in the singleton whatever its code. Only code "0" marks the team as
     * loaded; otherwise the recipient button keeps showing the loading toast.
     */
    public void getCareTeamCallBack(Object sender, Object result) {

        CareTeamModel.getInstance().setList((CareTeamModel) result);
        String Code = "" + CareTeamModel.getInstance().response.code;
        if (Code.equalsIgnoreCase("0")) {
            isCareTeamLoaded = true;
        }
    }

    /**
     * Returns an empty list when no recipient was chosen, and never null.
     */
    private ArrayList<String> getSelectedMemberIDs() {
        ArrayList<String> memberIds = new ArrayList<>();
        if (ListUtil.isValidList(mAssignToList)) {
            for (CareTeamModel.CareTeam careTeam : mAssignToList) {
                memberIds.add(careTeam.userId);
            }
        }
        return memberIds;
    }


    /**
     * Opens the multi-select dialog over the whole care team, preselecting the current choice. On
     * confirmation the selection is replaced with the list from ConnectUtil.getClonedMetaObj and
     * the label is refreshed.
     */
    private void shownProviderDialog() {
        if (CareTeamModel.getInstance().isValidData())
            SearchUtil.getInstance().loadSearchDialog(this, getFilteredData(), NONE, MultipleSelectionTypeEnum.CONNECT_MESSAGE, getSelectedProviders(),
                    (providerList) -> {
                        Logger.log("On Provider selected ::" + providerList.toString());
                        mAssignToList.clear();
                        mAssignToList.addAll(ConnectUtil.getClonedMetaObj(providerList));
                        setKeyBoardListener();
                        setAssignToText();
                    });
        else
            showToast("No Careteam found.");
    }

    private ArrayList<CareTeamModel.CareTeam> getFilteredData() {
        return CareTeamModel.getInstance().getData();
    }

    private ArrayList<?> getSelectedProviders() {
        return ConnectUtil.getClonedMetaObj(mAssignToList);
    }

    /**
     * Joins the chosen users' names with the separator from ListUtil, falling back to the
     * placeholder when the result is not valid, for example when no one is chosen.
     */
    private void setAssignToText() {
        String assignToListName = ListUtil.getListByKeySeparator(mAssignToList, FieldUtil.USER_NAME);
        if (!TextUtils.isValidValues(assignToListName)) {
            assignToListName = "Select recipient";
        }
        mCareteamSpinner.setText(assignToListName);
    }

    /**
     * Disables speech input on the view and closes the speech helper opened in onCreate, before
     * the view is torn down.
     */
    @Override
    public void onDestroyView() {
        disableSpeechView(mMessageEditText);
        NuanceUtil.getInstance().close();
        super.onDestroyView();
    }

    /* File upload common code starts here*/

    private void attachAudio(Intent data) {
        if (data != null) {
            String filePath = getRealPathFromURI(data.getData());
            audio = new File(filePath);

            if (audio.exists()) {
                uploadAudioWithProgress("audio", audio);

            } else {
                showToast("Audio File Not Found.");
            }

        }
    }
    /**
     * Without a cursor the URI's own path is used. Otherwise the DATA column of the first row is
     * read and the cursor closed.
     */
    private String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = getActivity().getContentResolver().query(contentUri, null, null, null, null);
        String result = null;
        if (cursor == null) {
            result = contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(Images.ImageColumns.DATA);
            result = cursor.getString(idx);
            cursor.close();
        }
        return result;
    }

    /**
     * Audio success is judged by a non-null data and attachmentId rather than by the response
     * code. Success shows the play and delete buttons, then clears the upload flag and sends if
     * Send was pending.
     */
    public void uploadFileCallBack(Object sender, Object result) {
        UploadFileModel.getInstance().setList((UploadFileModel) result);
        if (UploadFileModel.getInstance().response.data != null && UploadFileModel.getInstance().response.data.attachmentId != null) {
            audioAttachmentId = UploadFileModel.getInstance().response.data.attachmentId;
            onCompleteAudioUploading();
            performSendMessageIfNeeded();
        } else {
            onUploadFailed();
        }
    }

    /**
     * Swaps the attach-audio button for the play and delete controls and hides the progress view.
     */
    private void onCompleteAudioUploading(){
        mAQuery.id(R.id.rlAudioBtn).visible();
        mAQuery.id(R.id.tvAttachAudio).invisible();
        mAQuery.id(R.id.soundProgressBar).invisible();
    }

    private void performSendMessageIfNeeded(){
        // This clears the uploading flag after a successful upload callback; a failed upload
        // clears it in onUploadFailed. Send must be retried here because the user may have pressed
        // it while the upload was still in progress.
        mIsFileUploading = false;
        if (mIsSendMessage) {
            ServiceProgressDialog.dismissDialog();
            mIsSendMessage = false;
            sendMessage();
        }
    }

    /**
     * Clears both flags and closes the wait dialog, but does not send; the user must press Send
     * again.
     */
    private void onUploadFailed() {
        mIsFileUploading = false;
        if (mIsSendMessage) {
            ServiceProgressDialog.dismissDialog();
            mIsSendMessage = false;
        }
    }

    /**
     * Success requires code "0". The id is stored, the preview shown, and the local captured image
     * deleted through ImageCaptureUtil with true, before any pending send is replayed.
     */
    public void uploadImageFileCallBack(Object sender, Object result) {
        UploadFileModel.getInstance().setList((UploadFileModel) result);
        String code = "" + UploadFileModel.getInstance().response.code;
        if (code.equalsIgnoreCase("0")) {
            imageAttachmentId = UploadFileModel.getInstance().response.data.attachmentId;
            Logger.log("Image Attachment id : " + imageAttachmentId);
            onCompleteImageUploading();
            ImageCaptureUtil.getInstance(getActivity()).deleteImageFile(getActivity(), true);
            performSendMessageIfNeeded();
        } else {
            onUploadFailed();
        }
    }

    /**
     * Shows the image preview and hides both the attach button and its progress view.
     */
    private void onCompleteImageUploading(){
        mAQuery.id(R.id.rlAttachedImage).visible();
        mAQuery.id(R.id.imageProgressBar).invisible();
        mAQuery.id(R.id.tvAttachImage).invisible();
    }

    /**
     * Writes the bytes to a fixed file named convertedFile under the external storage root,
     * replacing earlier contents. The File is returned even when writing failed, because errors
     * are only printed.
     */
    private File convertBytesToFile(byte[] bytes) {
        File file = null;
        FileOutputStream fos = null;
        try {
            String rootPath = Environment.getExternalStorageDirectory().getPath() + "/convertedFile";
            file = new File(rootPath);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    Logger.logException(e);
                }
            }
            fos = new FileOutputStream(file);
            fos.write(bytes);
        } catch (FileNotFoundException e) {
            System.out.println("File not found" + e);
        } catch (IOException ioe) {
            System.out.println("Exception while writing file " + ioe);
        } finally {
            // close the streams using close method
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ioe) {
                System.out.println("Error while closing stream: " + ioe);
            }

        }
        return file;
    }

    /**
     * Starts the video picker's intent from this fragment so its result reaches onActivityResult
     * here.
     */
    @Override
    public void passVideoIntent(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    /**
     * The chosen video file is uploaded right away as the video type.
     */
    @Override
    public void captureVideo(File fileUri) {
        uploadImageVideoWithProgress(VIDEO_TYPE, fileUri);
    }

    /**
     * Like the image callback, but it also keeps the uuid needed for playback. It calls
     * deleteImageFile with false after a successful upload.
     */
    public void uploadVideoFileCallBack(Object sender, Object result){
        UploadFileModel.getInstance().setList((UploadFileModel) result);
        String code = "" + UploadFileModel.getInstance().response.code;
        if(code.equalsIgnoreCase("0")){
            videoAttachmentId = UploadFileModel.getInstance().response.data.attachmentId;
            videoAttachmentUuid = UploadFileModel.getInstance().response.data.uuid;
            Logger.log("Video Attachment id : "+videoAttachmentId + " /UUID: "+videoAttachmentUuid);
            onCompleteVideoUploading();
            ImageCaptureUtil.getInstance(getActivity()).deleteImageFile(getActivity(), false);
            performSendMessageIfNeeded();
        } else {
            onUploadFailed();
        }
    }

    /**
     * Separate from deAttachFileConfirmationAlert because removing a video also clears its uuid in
     * deleteAttachedVideo.
     */
    private void deAttachVideoConfirmationAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Video");
        builder.setMessage("Are you sure you want to remove?");
        builder.setPositiveButton("Yes", (dialog, which) -> {
            deleteAttachedVideo();
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> {
            dialog.dismiss();
            dialog.cancel();
        });
        AlertDialog alert = builder.create();
        DialogUtil.show(alert, getActivity());
    }

    /**
     * Shows the attached video controls and hides the attach button and the progress view.
     */
    private void onCompleteVideoUploading(){
        mAQuery.id(R.id.rlAttachedVideo).visible();
        mAQuery.id(R.id.videoProgressBar).invisible();
        mAQuery.id(R.id.tvAttachVideo).invisible();
    }
}
