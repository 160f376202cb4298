/*
 * Shows a full-screen dialog where the user answers a stored question and sends the answer to the
 * server. show saves the question, its asker's profile and any existing answer into a private
 * preferences file named by TAG, then opens the fragment; vInit reads every displayed value back
 * from that file, so data passes from the static caller to the new instance only through
 * preferences. The send button checks connectivity and non-empty input, then vInsert runs
 * AskAns.update on a worker thread and returns to the UI thread to close the loading dialog and
 * this dialog. An ad banner is loaded on resume and is paused and destroyed along with the
 * fragment.
 */
package com.ralnetec.virtualworld.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralnetec.virtualworld.R;
import com.ralnetec.virtualworld.photos.PhotoLoader;
import com.ralnetec.virtualworld.servers.KEY;
import com.ralnetec.virtualworld.servers.connects.AskAns;
import com.hoangcaodevsdk.controllers.AnimationController;
import com.hoangcaodevsdk.controllers.ClipboardController;
import com.hoangcaodevsdk.controllers.DialogController;
import com.hoangcaodevsdk.controllers.KeyboardController;
import com.hoangcaodevsdk.controllers.ToastController;
import com.hoangcaodevsdk.utils.DialogUtils;
import com.hoangcaodevsdk.utils.NetworkUtils;
import com.hoangcaodevsdk.utils.TextUtils;

public class DialogAnswer extends DialogFragment implements View.OnClickListener {
    
    /**
     * Names the preferences file shared by vSaveData and every getter, so changing it makes the
     * dialog read empty defaults instead of the values show saved.
     */
    private static String TAG = "DialogAnswer";

    /**
     * Set in onAttach and used as the context for views, preferences, toasts and the worker
     * thread's callback; it is null until the fragment is attached.
     */
    private Activity mActivity;
    private AdView adView;

    /**
     * Kept as fields because onClick needs these views after vInit returns; the other views stay
     * local to vInit.
     */
    private TextView tvUserName;
    private EditText etAnswer;
    private RelativeLayout rlOptions;

    @Override
    public void onAttach(Activity activity) {
        this.mActivity = activity;
        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = DialogUtils.getNewDialog(mActivity);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimZoomInOut;
        // The window asks for the soft keyboard to be visible so typing can start at once;
        // onDismiss hides it again.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.setContentView(R.layout.dialog_answer);
        dialog.show();

        vInit(dialog);

        return dialog;
    }

    /**
     * Binds the header to back and send icons and fills the asker's avatar, name, account,
     * question and time from the saved preferences; the answer box starts with any stored answer,
     * so editing an answer and writing a new one follow the same path.
     */
    private void vInit(Dialog mDialog)
    {
        ImageButton ibHeaderLeft = mDialog.findViewById(R.id.ibHeaderLeft);
        ImageButton ibHeaderRight = mDialog.findViewById(R.id.ibHeaderRight);
        TextView tvHeaderTitle = mDialog.findViewById(R.id.tvHeaderTitle);
        ibHeaderLeft.setImageResource(R.drawable.ic_back_white);
        ibHeaderRight.setImageResource(R.drawable.ic_send_white);
        tvHeaderTitle.setText(getString(R.string.dialogTitleAnswer));

        ImageView ivUserAvatar = mDialog.findViewById(R.id.ivUserAvatar);
        tvUserName = mDialog.findViewById(R.id.tvUserName);
        TextView tvUserAccount = mDialog.findViewById(R.id.tvUserAccount);
        TextView tvQuestion = mDialog.findViewById(R.id.tvQuestion);
        TextView tvTime = mDialog.findViewById(R.id.tvTime);
        rlOptions = mDialog.findViewById(R.id.rlOptions);
        PhotoLoader.loadAvatarCircle(getUserAvatar(mActivity), ivUserAvatar, mActivity);
        tvUserName.setText(getUserName(mActivity));
        tvUserAccount.setText(getUserAccount(mActivity));
        tvQuestion.setText(getAaQuestion(mActivity));
        tvTime.setText(getAaTimeAsk(mActivity));

        etAnswer = mDialog.findViewById(R.id.etAnswer);
        etAnswer.setText(getAaAnswer(mActivity));

        // All clickable views share this fragment as their listener, and onClick tells them apart
        // by view id.
        ibHeaderLeft.setOnClickListener(this);
        ibHeaderRight.setOnClickListener(this);
        tvUserName.setOnClickListener(this);
        tvUserAccount.setOnClickListener(this);
        ivUserAvatar.setOnClickListener(this);
        mDialog.findViewById(R.id.ibOptions).setOnClickListener(this);
        mDialog.findViewById(R.id.btOptionCopy).setOnClickListener(this);
    }

    /**
     * Shows a loading dialog, then calls AskAns.update off the UI thread with the saved question
     * id and the current text; only after that call returns does it post back to close both
     * dialogs and show the sent toast.
     */
    private void vInsert()
    {
        DialogController.vDialogLoadingShow(mActivity, getString(R.string.dialogMessageProcessing), true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                AskAns.update(mActivity, getAaId(mActivity), etAnswer.getText().toString());
                // View and dialog changes must run on the UI thread, so the result goes back
                // through the activity.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogController.vDialogLoadingDismiss();
                        // The screen may have been left or turned meanwhile
                        if (isAdded()) dismissAllowingStateLoss();
                        ToastController.vToastShort(mActivity, mActivity.getString(R.string.toastAnswerSent));
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        AnimationController.vAnimationClick(v);

        switch (v.getId())
        {
            // Avatar and account clicks both forward to the name view, so all three open the same
            // profile page.
            case R.id.ivUserAvatar:
            {
                tvUserName.performClick();
                break;
            }
            case R.id.tvUserName:
            {
                // Skips the profile page when the stored user id is the literal text "null"; an
                // empty id, which is the getter's default, still passes this check.
                if(!getUserId(mActivity).equals("null"))
                {
                    // Opens the asker's page with the profile fields that show saved, using this
                    // fragment's manager.
                    DialogPage.show(mActivity,
                            getFragmentManager(),
                            getUserId(mActivity),
                            getUserAccount(mActivity),
                            getUserName(mActivity),
                            getUserCover(mActivity),
                            getUserAvatar(mActivity));
                }
                break;
            }
            case R.id.tvUserAccount:
            {
                tvUserName.performClick();
                break;
            }
            case R.id.ibOptions:
            {
                // Toggles the options panel: a hidden panel becomes visible, and a visible or
                // invisible one becomes hidden.
                if(rlOptions.getVisibility() == View.GONE)
                {
                    rlOptions.setVisibility(View.VISIBLE);
                }
                else
                {
                    rlOptions.setVisibility(View.GONE);
                }
                break;
            }
            case R.id.ibHeaderLeft:
            {
                dismiss();
                break;
            }
            case R.id.ibHeaderRight:
            {
                // Sending needs both a connection and non-empty text; empty text shakes the input
                // and no connection shows a toast, and in neither case is anything sent.
                if(NetworkUtils.isInternetConnected(mActivity))
                {
                    if(!TextUtils.isStringNull(etAnswer))
                    {
                        vInsert();
                    }
                    else
                    {
                        etAnswer.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.shake));
                    }
                }
                else
                {
                    ToastController.vToastNoInternet(mActivity);
                }
                break;
            }
            case R.id.btOptionCopy:
            {
                // Closes the panel first, then copies the question text, not the answer, to the
                // clipboard.
                rlOptions.setVisibility(View.GONE);
                ClipboardController.copy(mActivity, getAaQuestion(mActivity));
                break;
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        KeyboardController.hide(mActivity);
        super.onDismiss(dialog);
    }

    //--------------------------Save data--------------------------

    private static void vSaveData(Context mContext, String mUserId, String mUserAccount, String mUserName, String mUserCover, String mUserAvatar, String mAaId, String mAaQuestion, String mAaAnswer, String mAaTimeAsk)
    {
        // Overwrites all nine keys on each call, so values from an earlier question cannot carry
        // over, and a null argument removes its key so the getter returns the empty default;
        // commit writes synchronously, so the dialog opened right after reads the new values.
        SharedPreferences.Editor editor = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit();

        editor.putString(KEY.userId, mUserId);
        editor.putString(KEY.userAccount, mUserAccount);
        editor.putString(KEY.userName, mUserName);
        editor.putString(KEY.userCover, mUserCover);
        editor.putString(KEY.userAvatar, mUserAvatar);
        editor.putString(KEY.aaId, mAaId);
        editor.putString(KEY.aaQuestion, mAaQuestion);
        editor.putString(KEY.aaAnswer, mAaAnswer);
        editor.putString(KEY.aaTimeAsk, mAaTimeAsk);

        editor.commit();
    }

    /**
     * Each getter reads one saved value and falls back to an empty string when show has not stored
     * it.
     */
    public static String getUserId(Context mContext)
    {
        return mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString(KEY.userId, "");
    }

    public static String getUserAccount(Context mContext)
    {
        return mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString(KEY.userAccount, "");
    }

    public static String getUserName(Context mContext)
    {
        return mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString(KEY.userName, "");
    }

    public static String getUserCover(Context mContext)
    {
        return mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString(KEY.userCover, "");
    }

    public static String getUserAvatar(Context mContext)
    {
        return mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString(KEY.userAvatar, "");
    }

    public static String getAaId(Context mContext)
    {
        return mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString(KEY.aaId, "");
    }

    public static String getAaQuestion(Context mContext)
    {
        return mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString(KEY.aaQuestion, "");
    }

    public static String getAaAnswer(Context mContext)
    {
        return mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString(KEY.aaAnswer, "");
    }

    public static String getAaTimeAsk(Context mContext)
    {
        return mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString(KEY.aaTimeAsk, "");
    }

    //--------------------------Show--------------------------

    public static void show(Context mContext, FragmentManager mFragmentManager, String mUserId, String mUserAccount, String mUserName, String mUserCover, String mUserAvatar, String mAaId, String mAaQuestion, String mAaAnswer, String mAaTimeAsk)
    {
        // Does nothing if a fragment with the answer tag is already present, so a repeated tap
        // neither opens a second copy nor overwrites the data the open one reads.
        if(!ConfigDialog.isDialogFragmentShowing(mFragmentManager, ConfigDialog.dialogAnswer))
        {
            vSaveData(mContext, mUserId, mUserAccount, mUserName, mUserCover, mUserAvatar, mAaId, mAaQuestion, mAaAnswer, mAaTimeAsk);
            // Data is saved before the fragment is created because vInit reads it back when the
            // dialog is built.
            new DialogAnswer().show(mFragmentManager, ConfigDialog.dialogAnswer);
        }
    }

    //--------------------------ADMOB--------------------------

    private void vInitAdmob()
    {
        // Looks up the banner in the dialog's content and reveals it only after an ad has loaded.
        adView = getDialog().findViewById(R.id.adView);
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onResume() {
        // Runs on every resume, so each return to the foreground sets a new listener and a new ad
        // request before the banner resumes.
        vInitAdmob();
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Pause and destroy reach the banner only after onResume has assigned it.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
