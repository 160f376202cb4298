/*
 * Shows a recorded audio clip in a full dialog, lets the user play it with a seek bar and two time
 * readouts, and sends it with an optional comment. onCreateDialog builds the views and prepares
 * the MediaPlayer from the path given by FragmentMessageCurrent.getAudioPath. Play and pause
 * clicks run playProgressUpdater, a one-second loop that moves the seek bar and the position
 * readout while playback lasts. The send button uploads the same file on a background thread and
 * passes the returned URL to FragmentMessageCurrent.vSendMessage on the UI thread. The player is
 * shared by these methods and is released and set to null in onDismiss.
 */
package com.ralnetec.virtualworld.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralnetec.virtualworld.R;
import com.ralnetec.virtualworld.fragments.FragmentMessageCurrent;
import com.ralnetec.virtualworld.servers.API;
import com.ralnetec.virtualworld.servers.connects.FileUploader;
import com.hoangcaodevsdk.controllers.AnimationController;
import com.hoangcaodevsdk.controllers.DialogController;
import com.hoangcaodevsdk.controllers.ToastController;
import com.hoangcaodevsdk.utils.DialogUtils;
import com.hoangcaodevsdk.utils.NetworkUtils;
import com.hoangcaodevsdk.utils.TextUtils;

import java.io.IOException;

public class DialogSendAudio extends DialogFragment implements View.OnClickListener {
    /**
     * Captured in onAttach so that onCreateDialog and later callbacks have a host Activity for
     * window flags, toasts and runOnUiThread.
     */
    private Activity mActivity;
    private ImageButton ibHeaderLeft, ibHeaderRight, ibPlayerPlayPause;
    private TextView tvHeaderTitle;
    private EditText etAudioComment;
    /**
     * Created with the fragment and released in onDismiss; after that it is null, which
     * playProgressUpdater checks for.
     */
    private MediaPlayer player = new MediaPlayer();
    private SeekBar seek;
    /**
     * chr1 shows the current playback position and chr2 the clip length; neither is started, so
     * each shows the fixed time set through setBase.
     */
    private Chronometer chr1, chr2;
    /**
     * Created on the thread that builds the fragment, so the progress runnables it posts run on
     * that thread's looper.
     */
    private Handler handler = new Handler();
    private AdView adView;

    @Override
    public void onAttach(Activity activity) {
        mActivity = activity;
        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Keeps the host screen on while the dialog exists; onDestroy clears the flag.
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Dialog dialog = DialogUtils.getNewDialog(mActivity);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimZoomInOut;
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.setContentView(R.layout.dialog_send_audio);
        dialog.show();
        vInit(dialog);
        // Player setup looks up the play button, seek bar and chronometers in the dialog, so it
        // needs the content view already set.
        vInitPlayer(FragmentMessageCurrent.getAudioPath(mActivity), dialog);
        return dialog;
    }

    private void vInit(Dialog dialog) {
        tvHeaderTitle = (TextView) dialog.findViewById(R.id.tvHeaderTitle);
        ibHeaderLeft = (ImageButton) dialog.findViewById(R.id.ibHeaderLeft);
        ibHeaderRight = (ImageButton) dialog.findViewById(R.id.ibHeaderRight);
        tvHeaderTitle.setText(getString(R.string.dialogTitleSendAudio));
        ibHeaderLeft.setImageResource(R.drawable.ic_back_white);
        ibHeaderRight.setImageResource(R.drawable.ic_send_white);
        ibHeaderLeft.setOnClickListener(this);
        ibHeaderRight.setOnClickListener(this);
        etAudioComment = (EditText) dialog.findViewById(R.id.etAudioComment);
    }

    private void vInitPlayer(String audioPath, Dialog dialog) {
        ibPlayerPlayPause = (ImageButton) dialog.findViewById(R.id.ibPlayerPlayPause);
        ibPlayerPlayPause.setOnClickListener(this);

        // An IOException while reading the file shows a generic error toast, dismisses the dialog
        // and skips the rest of the setup; the other two exceptions are only logged.
        try {
            player.setDataSource(audioPath);
            player.prepare();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            ToastController.vToastErrorGeneral(mActivity);
            dismiss();
            return;
        }

        seek = (SeekBar) dialog.findViewById(R.id.seek);
        chr1 = (Chronometer) dialog.findViewById(R.id.chr1);
        chr2 = (Chronometer) dialog.findViewById(R.id.chr2);
        // A Chronometer shows elapsedRealtime minus its base, so a base of now minus the duration
        // makes it read the clip length: a 45000 ms clip shows 00:45.
        chr2.setBase(SystemClock.elapsedRealtime() - player.getDuration());
        // The bar's range is the duration in milliseconds, so its progress maps directly to player
        // positions.
        seek.setMax(player.getDuration());

        // Playback has not started yet, so isPlaying is false and this call only sets the play
        // icon.
        playProgressUpdater();

        seek.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Seeking from a touch only applies while playing; when paused the bar moves but
                // the player position stays where it was.
                if (player.isPlaying()) {
                    SeekBar seek = (SeekBar) view;
                    player.seekTo(seek.getProgress());
                    // Refreshes the position readout at once instead of at the next one-second
                    // tick, e.g. seeking to 30000 ms shows 00:30.
                    chr1.setBase(SystemClock.elapsedRealtime() - player.getCurrentPosition());
                }
                // Returning false lets the SeekBar handle the touch itself, so its thumb still
                // follows the finger.
                return false;
            }
        });
    }

    /**
     * Refreshes the bar and position readout from the player and re-posts itself every 1000 ms
     * while playing; once playback is paused or has reached the end, the loop stops and the button
     * is reset to the play icon.
     */
    protected void playProgressUpdater() {
        if (player != null && player.isPlaying()) {
            seek.setProgress(player.getCurrentPosition());
            chr1.setBase(SystemClock.elapsedRealtime() - player.getCurrentPosition());

            Runnable notif = new Runnable() {
                @Override
                public void run() {
                    playProgressUpdater();
                }
            };
            handler.postDelayed(notif, 1000);
        } else if (player != null) {
            ibPlayerPlayPause.setImageResource(android.R.drawable.ic_media_play);
        }
    }

    /**
     * Uploads the audio file and sends it as an "audio" message with the comment text.
     */
    private void vUploadAndSendAudio() {
        // While the upload runs, the send button only shows a processing notice, so extra taps do
        // not start a second upload.
        ibHeaderRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogController.vDialogLoadingShowProcessing(mActivity, true);
            }
        });
        DialogController.vDialogLoadingShow(mActivity, getString(R.string.dialogMessageUploadingAudio), true);
        // The upload blocks, so it runs on its own thread; everything that touches views is posted
        // back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String URLAudio = FileUploader.getURLFileUploaded(FragmentMessageCurrent.getAudioPath(mActivity),
                        API.messageUploadAudio);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogController.vDialogLoadingDismiss();
                        // A URL that isStringNull does not reject counts as success: the message
                        // is sent with type "audio", the comment and that URL, and the dialog
                        // closes.
                        if (!TextUtils.isStringNull(URLAudio)) {
                            FragmentMessageCurrent.vSendMessage(
                                    "audio", etAudioComment.getText().toString(), URLAudio);
                            dismiss();
                        } else {
                            ToastController.vToastCannotConnectToServer(mActivity);
                            // After a failure the send button retries the upload directly, without
                            // the connectivity check that onClick performs.
                            ibHeaderRight.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    vUploadAndSendAudio();
                                }
                            });
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        AnimationController.vAnimationClick(view);
        if (view.getId() == R.id.ibHeaderLeft) {
            dismiss();
        } else if (view.getId() == R.id.ibHeaderRight) {
            // The upload starts only when a connection is reported; otherwise a toast is shown and
            // nothing else changes.
            if (NetworkUtils.isInternetConnected(mActivity)) {
                vUploadAndSendAudio();
            } else {
                ToastController.vToastNoInternet(mActivity);
            }
        } else if (view.getId() == R.id.ibPlayerPlayPause) {
            // The icon shows the action the next tap will take: pause while playing, play while
            // paused.
            if (!player.isPlaying()) {
                ibPlayerPlayPause.setImageResource(android.R.drawable.ic_media_pause);
                player.start();
            } else {
                ibPlayerPlayPause.setImageResource(android.R.drawable.ic_media_play);
                player.pause();
            }
            // After start this begins the progress loop; after pause it switches the icon back to
            // play.
            playProgressUpdater();

        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Frees the player once the dialog is gone; the null field is what playProgressUpdater
        // tests.
        player.release();
        player = null;
    }

    /**
     * Finds the ad view in the dialog, makes it visible only once an ad has loaded, and requests
     * an ad.
     */
    private void vInitAdmob() {
        adView = (AdView) getDialog().findViewById(R.id.adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Runs vInitAdmob on each resume, so every return to the foreground attaches a new listener
     * and makes a fresh ad request before resuming the view.
     */
    @Override
    public void onResume() {
        vInitAdmob();
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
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
        // Undoes the addFlags call in onCreateDialog.
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

}
