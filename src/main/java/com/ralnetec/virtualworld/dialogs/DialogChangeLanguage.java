/*
 * Lets the signed-in user pick a language from a spinner and save the choice on the server and
 * locally. The back button closes the dialog. The confirm button sends the choice on a worker
 * thread and, on success, stores it through UserSigned and closes. A banner ad is looked up and
 * loaded on each resume, and it is paused or destroyed along with the fragment.
 */
package com.ralnetec.virtualworld.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralnetec.virtualworld.R;
import com.ralnetec.virtualworld.servers.KEY;
import com.ralnetec.virtualworld.servers.connects.User;
import com.ralnetec.virtualworld.settings.UserSigned;
import com.hoangcaodevsdk.controllers.AnimationController;
import com.hoangcaodevsdk.controllers.DialogController;
import com.hoangcaodevsdk.controllers.ToastController;
import com.hoangcaodevsdk.utils.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogChangeLanguage extends DialogFragment implements View.OnClickListener {
	private Activity mActivity;
	private Spinner spLanguage;
    private AdView adView;
	
	@Override
	public void onAttach(Activity activity) {
		this.mActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog mDialog = DialogUtils.getNewDialog(mActivity);
		mDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimZoomInOut;
		mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mDialog.setContentView(R.layout.dialog_change_language);
		mDialog.show();
		vInit(mDialog);
		return mDialog;
	}

	private void vInit(Dialog mDialog) {
		ImageButton ibHeaderLeft = (ImageButton) mDialog.findViewById(R.id.ibHeaderLeft);
		ImageButton ibHeaderRight = (ImageButton) mDialog.findViewById(R.id.ibHeaderRight);
		TextView tvHeaderTitle = (TextView) mDialog.findViewById(R.id.tvHeaderTitle);

		ibHeaderLeft.setImageResource(R.drawable.ic_back_white);
		ibHeaderRight.setImageResource(R.drawable.ic_ok_white);
		tvHeaderTitle.setText(getString(R.string.dialogTitleChangeLanguage));

		spLanguage = (Spinner) mDialog.findViewById(R.id.spLanguage);
		// Only "VN" moves the spinner to position 1; any other saved value leaves the default
		// position. The spinner order has to match languageArrayValue, because vConnect indexes
		// that array by position.
		if (UserSigned.getUserLanguage(mActivity).equals("VN")) {
			spLanguage.setSelection(1);
		}

		ibHeaderLeft.setOnClickListener(this);
		ibHeaderRight.setOnClickListener(this);
	}

	private void vConnect() {
		DialogController.vDialogLoadingShow(mActivity, getString(R.string.dialogMessageProcessing), false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String[] languageValueArray = getResources().getStringArray(R.array.languageArrayValue);
				// The selected position indexes the value array, so position 1 sends the array's
				// second entry.
				final JSONObject jsonObject = User.changeLanguage(mActivity, languageValueArray[spLanguage.getSelectedItemPosition()]);
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogController.vDialogLoadingDismiss();
						if (jsonObject != null) {
							try {
								// The result field arrives as a string and is parsed before it is
								// compared with the success code. Any other code shows the
								// server's message instead.
								if (Integer.parseInt(jsonObject.getString(KEY.tagQueryResult)) == KEY.queryResultSuccess) {
									ToastController.vToastShort(mActivity, mActivity.getString(R.string.toastChangeLanguageSuccess));
									// The language is saved locally only after the server accepts
									// it, so the two copies stay in step.
									UserSigned.vSaveUserLanguage(mActivity, languageValueArray[spLanguage.getSelectedItemPosition()]);
									// The screen may have been left or turned meanwhile
									if (isAdded()) dismissAllowingStateLoss();
								} else {
									ToastController.vToastShort(mActivity, jsonObject.getString(KEY.tagQueryMessage));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								ToastController.vToastErrorGeneral(mActivity);
							}
						} else {
							// A null from changeLanguage is treated as a failed connection.
							ToastController.vToastCannotConnectToServer(mActivity);
						}
					}
				});
			}
		}).start();
	}

	@Override
    public void onClick(View v) {
        AnimationController.vAnimationClick(v);
		switch (v.getId()) {
		case R.id.ibHeaderLeft:
			dismiss();
			break;
		case R.id.ibHeaderRight:
			vConnect();
			break;
		default:
			break;
		}
	}

	public static void vShow(FragmentManager mFragmentManager) {
		if (!ConfigDialog.isDialogFragmentShowing(mFragmentManager, ConfigDialog.dialogChangeLanguage))
			new DialogChangeLanguage().show(mFragmentManager, ConfigDialog.dialogChangeLanguage);
	}
    
    private void vInitAdmob() {
        // Looks the view up in the dialog, which exists by the time of resume. The listener makes
        // the banner visible only once an ad has loaded.
        this.adView = (AdView) getDialog().findViewById(R.id.adView);
        this.adView.setAdListener(new AdListener() {
        	@Override
        	public void onAdLoaded() {
        		adView.setVisibility(View.VISIBLE);
        	}
        });
    	this.adView.loadAd(new AdRequest.Builder().build());
    }
    
	@Override
	public void onResume() {
		// Runs on every resume, so a new listener and a new ad request are set each time.
		vInitAdmob();
		if (adView != null)
			adView.resume();
		super.onResume();
	}

	@Override
	public void onPause() {
		if (adView != null)
			adView.pause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// adView is first assigned in onResume, so it can still be null if the fragment never
		// resumed.
		if (adView != null)
			adView.destroy();
		super.onDestroy();
	}
}
