/*
 * Shows toggles for sound, vibrate, light and a chat background image, and stores each choice in
 * the private SharedPreferences file named by Settings.clientData. The static save and get pairs
 * read and write these keys and can be called from anywhere with a Context; the dialog reads them
 * to set its toggles and writes them from click listeners. Choosing a background sets the static
 * isChooseChatBack flag and opens SelectPhotoActivity. When the dialog starts again, onStart sees
 * the flag, clears it, and reloads the toggle and preview from the stored status and path.
 */
package com.ralnetec.virtualworld.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralnetec.virtualworld.R;
import com.ralnetec.virtualworld.gallery.SelectPhotoActivity;
import com.ralnetec.virtualworld.settings.Settings;
import com.ralnetec.virtualworld.utils.Utils;
import com.hoangcaodevsdk.controllers.AnimationController;
import com.hoangcaodevsdk.utils.DialogUtils;

import java.io.File;

public class DialogSettings extends DialogFragment implements View.OnClickListener {

    /**
     * Static so it keeps its value while SelectPhotoActivity is in front; set just before that
     * activity is launched and cleared by onStart on the next start.
     */
    public static boolean isChooseChatBack = false;
    /**
     * Preference keys; all five live in the same preferences file.
     */
    private static String soundStatus = "soundStatus";
    private static String vibrateStatus = "vibrateStatus";
    private static String lightStatus = "lightStatus";
    private static String chatBackStatus = "chatBackStatus";
    private static String chatBackPath = "chatBackPath";
    private Activity mActivity;
    /**
     * Kept as fields because onStart updates them after a photo has been chosen.
     */
    private ToggleButton tbSettingChatBack;
    private ImageView ivChatBack;
    private AdView adView;

    @Override
    public void onAttach(Activity activity) {
        mActivity = activity;
        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = DialogUtils.getNewDialog(mActivity);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimZoomInOut;
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.setContentView(R.layout.dialog_settings);
        dialog.show();
        TextView tvHeaderTitle = (TextView) dialog.findViewById(R.id.tvHeaderTitle);
        ImageButton ibHeaderLeft = (ImageButton) dialog.findViewById(R.id.ibHeaderLeft);
        tvHeaderTitle.setText(getString(R.string.dialogTitleSettings));
        ibHeaderLeft.setImageResource(R.drawable.ic_back_white);
        ibHeaderLeft.setOnClickListener(this);

        final ToggleButton tbSettingSound = (ToggleButton) dialog.findViewById(R.id.tbSettingSound);
        // The listeners react to clicks, not to check changes, so these setChecked calls write
        // nothing back.
        if (isUseSound(mActivity)) {
            tbSettingSound.setChecked(true);
        } else {
            tbSettingSound.setChecked(false);
        }
        // Each tap stores the toggle's new checked state at once.
        tbSettingSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tbSettingSound.isChecked()) {
                    saveSoundStatus(mActivity, true);
                } else {
                    saveSoundStatus(mActivity, false);
                }
            }
        });

        final ToggleButton tbSettingVibrate = (ToggleButton) dialog.findViewById(R.id.tbSettingVibrate);
        if (isUseVibrate(mActivity)) {
            tbSettingVibrate.setChecked(true);
        } else {
            tbSettingVibrate.setChecked(false);
        }
        tbSettingVibrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tbSettingVibrate.isChecked()) {
                    saveVibrateStatus(mActivity, true);
                } else {
                    saveVibrateStatus(mActivity, false);
                }
            }
        });

        final ToggleButton tbSettingLight = (ToggleButton) dialog.findViewById(R.id.tbSettingLight);
        if (isUseLight(mActivity)) {
            tbSettingLight.setChecked(true);
        } else {
            tbSettingLight.setChecked(false);
        }
        tbSettingLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tbSettingLight.isChecked()) {
                    saveLightStatus(mActivity, true);
                } else {
                    saveLightStatus(mActivity, false);
                }
            }
        });

        ivChatBack = (ImageView) dialog.findViewById(R.id.ivChatBack);
        // When no path was ever saved, getChatBackPath returns "file", so this File points at that
        // default name.
        File f = new File(getChatBackPath(mActivity));
        // The preview is shown only when the feature is on and the stored file exists; tapping it
        // opens the picker to replace the image.
        if (isUseChatBack(mActivity) && f.exists()) {
            ivChatBack.setVisibility(View.VISIBLE);
            ivChatBack.setImageBitmap(Utils.getBitmapAvatarSquare(
                    BitmapFactory.decodeFile(getChatBackPath(mActivity)), mActivity));
            ivChatBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isChooseChatBack = true;
                    startActivity(new Intent(mActivity, SelectPhotoActivity.class));
                }
            });
        }
        tbSettingChatBack = (ToggleButton) dialog.findViewById(R.id.tbSettingChatBack);
        // A stored status of true with a missing file is corrected here: the toggle is unchecked
        // and false is saved, e.g. after the chosen image has been deleted.
        if (isUseChatBack(mActivity) && f.exists()) {
            tbSettingChatBack.setChecked(true);
        } else {
            tbSettingChatBack.setChecked(false);
            vSaveChatBackStatus(mActivity, false);
        }
        tbSettingChatBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turning the toggle on only saves true when a preview is already shown; otherwise
                // it opens the picker without saving, leaving the stored status as it was.
                if (tbSettingChatBack.isChecked()) {
                    if (ivChatBack.getVisibility() == View.VISIBLE) {
                        vSaveChatBackStatus(mActivity, true);
                    } else {
                        isChooseChatBack = true;
                        startActivity(new Intent(mActivity, SelectPhotoActivity.class));
                    }
                } else {
                    // Turning it off saves false and hides the preview; the stored path is kept.
                    vSaveChatBackStatus(mActivity, false);
                    ivChatBack.setVisibility(View.GONE);
                }
            }
        });

        return dialog;
    }

    /**
     * Writes with commit, which saves synchronously, so a read right after sees the new value.
     */
    public static void saveSoundStatus(Context context, boolean status) {
        SharedPreferences sp = context.getSharedPreferences(Settings.clientData, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(soundStatus, status);
        editor.commit();
    }

    /**
     * Defaults to true when nothing was saved; vibrate and light use the same default.
     */
    public static Boolean isUseSound(Context context) {
        SharedPreferences sp = context.getSharedPreferences(Settings.clientData, Context.MODE_PRIVATE);
        return sp.getBoolean(soundStatus, true);
    }

    public static void saveVibrateStatus(Context context, boolean status) {
        SharedPreferences sp = context.getSharedPreferences(Settings.clientData, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(vibrateStatus, status);
        editor.commit();
    }

    public static Boolean isUseVibrate(Context context) {
        SharedPreferences sp = context.getSharedPreferences(Settings.clientData, Context.MODE_PRIVATE);
        return sp.getBoolean(vibrateStatus, true);
    }

    public static void saveLightStatus(Context context, boolean status) {
        SharedPreferences sp = context.getSharedPreferences(Settings.clientData, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(lightStatus, status);
        editor.commit();
    }

    public static Boolean isUseLight(Context context) {
        SharedPreferences sp = context.getSharedPreferences(Settings.clientData, Context.MODE_PRIVATE);
        return sp.getBoolean(lightStatus, true);
    }

    public static void vSaveChatBackStatus(Context context, boolean status) {
        SharedPreferences sp = context.getSharedPreferences(Settings.clientData, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(chatBackStatus, status);
        editor.commit();
    }

    /**
     * Defaults to false, unlike the other three switches.
     */
    public static Boolean isUseChatBack(Context context) {
        SharedPreferences sp = context.getSharedPreferences(Settings.clientData, Context.MODE_PRIVATE);
        return sp.getBoolean(chatBackStatus, false);
    }

    /**
     * Stores only the path; the status is set separately with vSaveChatBackStatus.
     */
    public static void vSaveChatBackPath(Context context, String photoPath) {
        SharedPreferences sp = context.getSharedPreferences(Settings.clientData, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(chatBackPath, photoPath);
        editor.commit();
    }

    /**
     * Returns "file" when no path was stored.
     */
    public static String getChatBackPath(Context context) {
        SharedPreferences sp = context.getSharedPreferences(Settings.clientData, Context.MODE_PRIVATE);
        return sp.getString(chatBackPath, "file");
    }

    /**
     * Runs each time the dialog becomes visible, including after returning from
     * SelectPhotoActivity. The flag limits the refresh to those returns, and the toggle and
     * preview then follow whatever status is stored at that moment.
     */
    @Override
    public void onStart() {
        if (isChooseChatBack) {
            isChooseChatBack = false;
            if (isUseChatBack(mActivity)) {
                tbSettingChatBack.setChecked(true);
                ivChatBack.setVisibility(View.VISIBLE);
                ivChatBack.setImageBitmap(Utils.getBitmapAvatarSquare(
                        BitmapFactory.decodeFile(getChatBackPath(mActivity)), mActivity));
                ivChatBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isChooseChatBack = true;
                        startActivity(new Intent(mActivity, SelectPhotoActivity.class));
                    }
                });
            } else {
                // If the stored status is still false, only the toggle is unchecked; the preview's
                // visibility is left as it was.
                tbSettingChatBack.setChecked(false);
            }
        }
        super.onStart();
    }

    @Override
    public void onClick(View view) {
        AnimationController.vAnimationClick(view);
        if (view.getId() == R.id.ibHeaderLeft) {
            dismiss();
        }
    }

    /**
     * Finds the ad view, shows it only once an ad has loaded, and sends an ad request.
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

    @Override
    public void onResume() {
        // Runs on each resume, so every return to the foreground makes a new ad request.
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
        super.onDestroy();
    }

}
