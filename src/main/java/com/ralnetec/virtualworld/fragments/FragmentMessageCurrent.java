/*
 * Runs a chat screen: it loads messages from a server on a background thread and shows them in a
 * list, and it sends new messages. A sent message is added to the list at once and then posted to
 * the server, and on failure its text is put back in the input box. Views, the adapter, the host
 * activity and the fragment manager are held in static fields, so the static methods work only
 * after onAttach and onCreateView have filled them. Flags checked in onStart show the send-photo
 * and send-audio dialogs or open the camera once each time they are set. Photo paths, audio paths
 * and user data are stored in SharedPreferences.
 */
package com.ralnetec.virtualworld.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetec.virtualworld.R;
import com.ralnetec.virtualworld.adapters.MessageAdapter;
import com.ralnetec.virtualworld.adapters.items.MessageItem;
import com.ralnetec.virtualworld.dialogs.ConfigDialog;
import com.ralnetec.virtualworld.dialogs.DialogMessage;
import com.ralnetec.virtualworld.dialogs.DialogMessageUpgrade;
import com.ralnetec.virtualworld.dialogs.DialogSendAudio;
import com.ralnetec.virtualworld.dialogs.DialogSendPhoto;
import com.ralnetec.virtualworld.dialogs.DialogSettings;
import com.ralnetec.virtualworld.gallery.SelectPhotoActivity;
import com.ralnetec.virtualworld.servers.KEY;
import com.ralnetec.virtualworld.servers.connects.Message;
import com.ralnetec.virtualworld.settings.UserSigned;
import com.ralnetec.virtualworld.utils.FileUtils;
import com.ralnetec.virtualworld.utils.Utils;
import com.hoangcaodevsdk.controllers.AnimationController;
import com.hoangcaodevsdk.controllers.ToastController;
import com.hoangcaodevsdk.utils.NetworkUtils;
import com.hoangcaodevsdk.utils.TextUtils;
import com.hoangcaodevsdk.utils.TimeUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class FragmentMessageCurrent extends Fragment implements OnClickListener {
    /**
     * Also used as the SharedPreferences file name for the audio path and user data, so renaming
     * it would orphan values already stored.
     */
    private static String TAG = "FragmentMessageCurrent";

    /**
     * Take photo action
     */
    public static boolean isChoosePhoto = false;
    /**
     * One-shot flag: vDialogSendPhoto clears it before showing the dialog, so a later onStart does
     * not open the dialog again for the same photo.
     */
    public static boolean isEnableDialogSendPhoto = false;// avoid double dialog send photo
    /**
     * Serves as both the SharedPreferences file name and the key inside it, so photo paths live in
     * a different file from audio paths and user data.
     */
    private static String messagePhotoPath = "messagePhotoPath";

    /**
     * One-shot flag read and cleared by vOpenCamera during onStart.
     */
    public static boolean isEnableOpenCamera = false;
    /**
     * Passed to the host activity's startActivityForResult, so the camera result arrives in the
     * activity's onActivityResult and not in this fragment's.
     */
    public static int requestCodeCamera = 22;
    /**
     * Audio file action
     */
    public static boolean isEnableDialogSendAudio = false;
    private static String audioPath = "audioPath";
    /**
     * Like requestCodeCamera, the speech result goes to the host activity, which can hand the text
     * to vAppendEditText.
     */
    public static int requestCodeVoice = 11;

    /**
     * UI Components
     */
    static EditText etFooter;
    private ImageButton ibFooterRight, ibFooterLeft;
    static ListView lvMessage;
    static TextView textviewSendStatus;
    static MessageAdapter messageAdapter;

    /**
     * Filled in onAttach and used to show dialogs and to build adapters.
     */
    static FragmentManager fragmentManager;
    static Activity mActivity;

    public static Fragment newInstance() {
        return new FragmentMessageCurrent();
    }

    @Override
    public void onAttach(Activity activity) {
        // Stored before anything else runs, because vInitUI and vInitMessage use this field and
        // not getActivity().
        mActivity = activity;
        fragmentManager = getFragmentManager();
        super.onAttach(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        @SuppressLint("InflateParams")
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_message, container, false);
        // Order matters: vInitListener uses the views that vInitUI finds, and vInitMessage needs
        // lvMessage to be set.
        vInitUI(v);
        vInitListener();
        vInitMessage(KEY.typeAll);
        return v;
    }

    /**
     * Reset the message list and reload all messages.
     */
    public static void vInitNew() {
        // Detaching and nulling the adapter makes vInitMessage build a new one, so no old messages
        // stay while the full list reloads.
        lvMessage.setAdapter(null);
        messageAdapter = null;
        vInitMessage(KEY.typeAll);
    }

    /**
     * Initilize UI and components<br>
     * 
     * @param v
     */
    private void vInitUI(View v) {
        lvMessage = (ListView) v.findViewById(R.id.lvMessage);
        @SuppressLint("InflateParams")
        View footer = mActivity.getLayoutInflater().inflate(R.layout.ui_footer_messaging, null);
        textviewSendStatus = (TextView) footer.findViewById(R.id.textviewSendStatus);
        lvMessage.addFooterView(footer);
        lvMessage.setFastScrollEnabled(true);
        /**
         * If chat background is enabled and its image file exists, load it
         * into the background image view.
         */
        if (DialogSettings.isUseChatBack(mActivity) && new File(DialogSettings.getChatBackPath(mActivity)).exists()) {
            ImageView ivChatBackground = (ImageView) v.findViewById(R.id.ivChatBackground);
            ivChatBackground.setImageBitmap(BitmapFactory
                    .decodeFile(DialogSettings.getChatBackPath(mActivity)));
        }

        etFooter = (EditText) v.findViewById(R.id.etFooter);
        ibFooterRight = (ImageButton) v.findViewById(R.id.ibFooterRight);
        ibFooterLeft = (ImageButton) v.findViewById(R.id.ibFooterLeft);
        // The right button starts as a microphone. The text watcher swaps its icon and its click
        // listener once text changes.
        ibFooterRight.setImageResource(R.drawable.ic_micro_greenb);

        ibFooterLeft.setOnClickListener(this);
        ibFooterRight.setOnClickListener(this);

    }

    /**
     * Initilize the messages<br>
     * 
     * @param allORnew
     *            KEY.typeAll reloads the whole list, any other value appends
     *            to it
     */
    public static void vInitMessage(final String allORnew) {
        // Created lazily so that an append call (any value other than KEY.typeAll) always has an
        // adapter to add to.
        if (messageAdapter == null) {
            messageAdapter = new MessageAdapter(mActivity, fragmentManager);
        }
        // The spinner is shown only for a full reload. Appends load without a visible indicator.
        if (allORnew.equals(KEY.typeAll)) {
            DialogMessage.ibHeaderRight.setVisibility(View.VISIBLE);
            DialogMessage.ibHeaderRight.setImageResource(R.drawable.ic_spinner_white);
            DialogMessage.ibHeaderRight.startAnimation(AnimationUtils.loadAnimation(mActivity,
                    R.anim.rotate_spinner));
        }
        /**
         * Load messages from the server <br>
         */
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network call runs off the main thread. Its result is handed to runOnUiThread
                // because views may be changed only on the main thread.
                final JSONObject jsonObject = Message.messageGet(mActivity, getUserId(mActivity),
                        allORnew);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A full reload swaps in a new adapter, which drops any item added in
                            // the meantime, including one added by vSendMessage while the load was
                            // running.
                            if (allORnew.equals(KEY.typeAll)) {
                                messageAdapter = new MessageAdapter(mActivity, fragmentManager);
                                lvMessage.setAdapter(messageAdapter);
                            }
                            // A null reply or a result other than success adds nothing, but the
                            // code after the try still stops the spinner.
                            if (jsonObject != null) {
                                int queryResult = Integer.parseInt(jsonObject
                                        .getString(KEY.tagQueryResult));
                                if (queryResult == KEY.queryResultSuccess) {
                                    JSONArray jsonArray = jsonObject.getJSONArray(KEY.messages);
                                    // Each entry must carry all nine keys. A missing key makes
                                    // getString throw JSONException, which ends the loop but keeps
                                    // the entries already added.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject json = jsonArray.getJSONObject(i);
                                        String userId = json.getString(KEY.userId);
                                        String userAccount = json.getString(KEY.userAccount);
                                        String userName = json.getString(KEY.userName);
                                        String userCover = json.getString(KEY.userCover);
                                        String userAvatar = json.getString(KEY.userAvatar);
                                        String messageType = json.getString(KEY.messageType);
                                        String messageText = json.getString(KEY.messageText);
                                        String messageURL = json.getString(KEY.messageURL);
                                        String messageSentTime = json
                                                .getString(KEY.messageSentTime);
                                        messageAdapter.add(new MessageItem(userId, userAccount,
                                                userName, userCover, userAvatar, messageType,
                                                messageText, messageURL, messageSentTime));
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs even after a JSONException, so the list always shows whatever was
                        // parsed.
                        messageAdapter.notifyDataSetChanged();
                        if (allORnew.equals(KEY.typeAll)) {
                            // A full reload jumps straight to the end of the list, while an append
                            // scrolls there smoothly.
                            lvMessage.setSelection(messageAdapter.getCount() + 1);
                            // Replacing the rotate animation with R.anim.none stops the spinner
                            // before it is hidden.
                            DialogMessage.ibHeaderRight.startAnimation(AnimationUtils
                                    .loadAnimation(mActivity, R.anim.none));
                            DialogMessage.ibHeaderRight.setVisibility(View.GONE);
                        } else {
                            lvMessage.smoothScrollToPosition(messageAdapter.getCount() + 1);
                        }
                    }
                });
            }
        }).start();

    }

    /**
     * Initilize components listeners<br>
     */
    private void vInitListener() {
        etFooter.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_UP is handled, so a single Enter press, which sends both a down and
                // an up event, triggers one click and not two.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    // Perform action on key press
                    ibFooterRight.performClick();
                    return true;
                }
                return false;
            }
        });

        etFooter.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The listener is installed again on every change. For example, typing "hi"
                // installs send twice, and deleting back to empty restores the microphone and
                // voice input.
                if (s.length() > 0) {
                    /**
                     * Text was entered: the right button switches to send.
                     */
                    ibFooterRight.setImageResource(R.drawable.ic_send_greenb);
                    ibFooterRight.startAnimation(AnimationUtils.loadAnimation(mActivity,
                            R.anim.blink));
                    ibFooterRight.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnimationController.vAnimationClick(ibFooterRight);
                            if (NetworkUtils.isInternetConnected(mActivity)) {
                                // Text messages go with type "text" and an empty URL.
                                vSendMessage("text", etFooter.getText().toString(),
                                        "");
                            } else {
                                ToastController.vToastNoInternet(mActivity);
                            }
                        }
                    });
                } else {
                    ibFooterRight.setImageResource(R.drawable.ic_micro_greenb);
                    ibFooterRight.startAnimation(AnimationUtils.loadAnimation(mActivity,
                            R.anim.none));
                    ibFooterRight.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnimationController.vAnimationClick(ibFooterRight);
                            vVoiceRecognition();
                        }
                    });
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * Send message to sever <br>
     * 
     * @param mMessageType
     *            e.g. "text"
     * @param mMessageText
     * @param mMessageURL
     */
    public static void vSendMessage(final String mMessageType, final String mMessageText,
            final String mMessageURL) {
        // The item is shown before the server confirms it, with the current time. The sender
        // details come from UserSigned, but the request below uses getUserId from this class's own
        // preferences.
        messageAdapter.add(new MessageItem(UserSigned.getUserId(mActivity), UserSigned
                .getUserAccount(mActivity), UserSigned.getUserName(mActivity), UserSigned
                .getUserCover(mActivity), UserSigned.getUserAvatar(mActivity), mMessageType,
                mMessageText, mMessageURL, TimeUtils.getCurrentTime()));
        lvMessage.smoothScrollToPosition(messageAdapter.getCount() + 1);
        // Clearing the box fires the text watcher, which switches the right button back to the
        // microphone.
        etFooter.setText("");
        textviewSendStatus.setVisibility(View.VISIBLE);
        textviewSendStatus.setText(mActivity.getString(R.string.textviewMessageSending));
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject jsonObject = Message.messageSend(mActivity, getUserId(mActivity),
                        mMessageType, mMessageText, mMessageURL);
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        // No answer, or a refusal, counts as a failed send. Putting the text back
                        // lets the user resend it, and it switches the button back to send.
                        if (jsonObject != null && jsonObject.optInt(KEY.tagQueryResult) == KEY.queryResultSuccess) {
                            // The item was already added before sending, so success only refreshes
                            // the list. On failure the item also stays in the list.
                            messageAdapter.notifyDataSetChanged();
                            textviewSendStatus.setText(mActivity
                                    .getString(R.string.textviewMessageSent));
                        } else {
                            etFooter.setText(mMessageText);
                            textviewSendStatus.setText(mActivity
                                    .getString(R.string.textviewMessageNotSend));
                        }
                    };

                });
            }
        }).start();
    }

    /**
     * Open the photo picker.<br>
     */
    public static void vChoosePhoto() {
        // Marks that the photo picker is open. vDialogSendPhoto resets this flag whatever its
        // outcome.
        isChoosePhoto = true;
        mActivity.startActivity(new Intent(mActivity, SelectPhotoActivity.class));
    }

    /**
     * Dialog send photo<br>
     */
    public static void vDialogSendPhoto() {
        // Needs both a stored photo path and the flag. The tag check also stops a second copy when
        // a dialog with the same tag is already showing.
        if (!TextUtils.isStringNull(getPhotoPath(mActivity)) && isEnableDialogSendPhoto) {
            isEnableDialogSendPhoto = false;
            if (!ConfigDialog.isDialogFragmentShowing(fragmentManager,
                    ConfigDialog.dialogSendPhoto)) {
                DialogFragment dialog = new DialogSendPhoto();
                dialog.show(fragmentManager, ConfigDialog.dialogSendPhoto);
            }
        }
        // Reset even when no dialog was shown.
        isChoosePhoto = false;// Reset.
    }

    public static void vSavePhotoPath(Context mContext, String photoPath) {
        SharedPreferences sp = mContext.getSharedPreferences(messagePhotoPath, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(messagePhotoPath, photoPath);
        // commit writes synchronously, so a getPhotoPath call right after returns the new path.
        editor.commit();
    }

    public static String getPhotoPath(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(messagePhotoPath, Context.MODE_PRIVATE);
        // Returns an empty string when no path was ever saved, which vDialogSendPhoto treats as no
        // photo.
        return sp.getString(messagePhotoPath, "");
    }

    /**
     * OPen camera <br>
     */
    private void vOpenCamera() {
        // The flag is cleared first, so each time it is set the camera opens at most once, even if
        // onStart runs again.
        if (isEnableOpenCamera) {
            isEnableOpenCamera = false;
            // The storage folder is checked before the camera app is launched. If it fails, the
            // user gets a toast and no camera opens.
            if (Utils.isSDCardOK(FileUtils.folderMain)) {
                try {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // ActivityNotFoundException is thrown when no installed app handles
                    // ACTION_IMAGE_CAPTURE, and the catch turns it into a toast.
                    getActivity().startActivityForResult(intent, requestCodeCamera);
                } catch (ActivityNotFoundException e) {
                    // No camera app was found.
                    ToastController.vToastShort(mActivity,
                            mActivity.getString(R.string.toastErrorNotSupportCamera));
                }
            } else {
                ToastController.vToastSDCardNotOK(mActivity);
            }
        }
    }

    private void vDialogSendAudio() {
        // Follows the same one-shot pattern as vDialogSendPhoto but leaves isChoosePhoto
        // untouched.
        if (!TextUtils.isStringNull(getAudioPath(mActivity)) && isEnableDialogSendAudio) {
            isEnableDialogSendAudio = false;
            if (!ConfigDialog.isDialogFragmentShowing(fragmentManager,
                    ConfigDialog.dialogSendAudio)) {
                DialogFragment dialog = new DialogSendAudio();
                dialog.show(fragmentManager, ConfigDialog.dialogSendAudio);
            }
        }
    }

    public static void vSaveAudioPath(Context mContext, String mAudioPath) {
        // Uses the TAG preferences file, the same one that holds the user data.
        SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        sp.edit().putString(audioPath, mAudioPath).commit();
    }

    public static String getAudioPath(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return sp.getString(audioPath, "");
    }

    /**
     * Perform Voice Recognition Action.<br>
     */
    private void vVoiceRecognition() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // Free-form mode asks the recognizer for general speech and not for short search phrases.
        // The prompt shown to the user is the app name.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.appName));
        getActivity().startActivityForResult(intent, requestCodeVoice);
    }

    /**
     * Append speech recognize results to edittext<br>
     * 
     * @param str
     *            :result string of speech to text
     */
    public static void vAppendEditText(String str) {
        // Appends after any existing text. The change fires the text watcher, so the right button
        // turns into send.
        etFooter.append(str);
    }

    @Override
    public void onStart() {
        // Each of these three calls checks its own flag, so an ordinary onStart with no pending
        // photo, audio or camera request does nothing here.
        vDialogSendPhoto();
        vDialogSendAudio();
        vOpenCamera();
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        // Handles only the listeners set in vInitUI. After the first text change the watcher
        // replaces the right button's listener, so the ibFooterRight case runs only before the
        // user first types.
        AnimationController.vAnimationClick(v);
        switch (v.getId()) {
            case R.id.ibFooterLeft:
                DialogMessageUpgrade.vShow(fragmentManager);
                break;
            case R.id.ibFooterRight:
                vVoiceRecognition();
                break;
            default:
                break;
        }
    }

    /**
     * Save sign data.<br>
     */
    public static void vSaveData(Context mContext, String mUserId, String mUserAccount,
            String mUserName, String mUserCover, String mUserAvatar) {
        // Written to the TAG file. getUserId below supplies the id sent with every load and send
        // request.
        SharedPreferences.Editor editor = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE)
                .edit();
        editor.putString(KEY.userId, mUserId);
        editor.putString(KEY.userAccount, mUserAccount);
        editor.putString(KEY.userName, mUserName);
        editor.putString(KEY.userCover, mUserCover);
        editor.putString(KEY.userAvatar, mUserAvatar);
        editor.commit();
    }

    /**
     * Get user data<br>
     */
    public static String getUserId(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // Returns an empty string when vSaveData has never run. That value is then passed
        // unchanged to the server calls.
        return sp.getString(KEY.userId, "");
    }

    public static String getUserAccount(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return sp.getString(KEY.userAccount, "");
    }

    public static String getUserName(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return sp.getString(KEY.userName, "");
    }

    public static String getUserCover(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return sp.getString(KEY.userCover, "");
    }

    public static String getUserAvatar(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return sp.getString(KEY.userAvatar, "");
    }
}
