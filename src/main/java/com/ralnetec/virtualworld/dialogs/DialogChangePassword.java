/*
 * Runs the password change as a dialog fragment: onAttach keeps the activity, onCreateDialog shows
 * the layout, and vInit wires the back and OK buttons. OK checks the connection, vCheck validates
 * the three fields, and only then does vConnect call User.changePassword on a new thread. The
 * answer is handled on the UI thread: success re-saves the profile and closes the dialog, while
 * any failure leaves it open for another try.
 */
package com.ralnetec.virtualworld.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralnetec.virtualworld.R;
import com.ralnetec.virtualworld.servers.KEY;
import com.ralnetec.virtualworld.servers.connects.User;
import com.ralnetec.virtualworld.settings.UserSigned;
import com.hoangcaodevsdk.controllers.AnimationController;
import com.hoangcaodevsdk.controllers.DialogController;
import com.hoangcaodevsdk.controllers.ToastController;
import com.hoangcaodevsdk.utils.DialogUtils;
import com.hoangcaodevsdk.utils.NetworkUtils;
import com.hoangcaodevsdk.utils.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the signed-in user's password. The fields follow the sign-up rules; the new password is
 * stored locally only after the server reports success, because every later request sends it.
 */
public class DialogChangePassword extends DialogFragment implements View.OnClickListener {
	/**
	 * Set in onAttach, which runs before onCreateDialog; used for the dialog, toasts, the stored
	 * profile and posting the server answer back to the UI thread.
	 */
	private Activity mActivity;
	private EditText etPassword, etNewPassword, etRePassword;

	@Override
	public void onAttach(Activity activity) {
		this.mActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog mDialog = DialogUtils.getNewDialog(mActivity);
		mDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimZoomInOut;
		// The dialog opens with the keyboard hidden.
		mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mDialog.setContentView(R.layout.dialog_change_password);
		mDialog.show();
		// Views can be looked up only after setContentView, so vInit must come after it.
		vInit(mDialog);
		return mDialog;
	}

	private void vInit(Dialog mDialog) {
		ImageButton ibHeaderLeft = (ImageButton) mDialog.findViewById(R.id.ibHeaderLeft);
		ImageButton ibHeaderRight = (ImageButton) mDialog.findViewById(R.id.ibHeaderRight);
		TextView tvHeaderTitle = (TextView) mDialog.findViewById(R.id.tvHeaderTitle);

		ibHeaderLeft.setImageResource(R.drawable.ic_back_white);
		ibHeaderRight.setImageResource(R.drawable.ic_ok_white);
		tvHeaderTitle.setText(getString(R.string.textviewAccountChangePassword));

		etPassword = (EditText) mDialog.findViewById(R.id.etPassword);
		etNewPassword = (EditText) mDialog.findViewById(R.id.etNewPassword);
		etRePassword = (EditText) mDialog.findViewById(R.id.etRePassword);

		ibHeaderLeft.setOnClickListener(this);
		ibHeaderRight.setOnClickListener(this);
	}

	/**
	 * Same limits as sign-up: at least 5 characters, new typed twice, allowed characters only. The
	 * current password must match the stored one, which User.changePassword sends as the old one.
	 */
	private void vCheck() {
		Animation shake = AnimationUtils.loadAnimation(mActivity, R.anim.shake);
		String newPassword = etNewPassword.getText().toString();
		// length() > 4 means at least 5 characters in each field. Checks run in the order length,
		// current password, match, allowed characters, and only the first failure is reported.
		// Example: a 6-character current password with new and repeat at 4 characters each goes to
		// the else branch, which shakes only the two short fields.
		if (etPassword.length() > 4 && etNewPassword.length() > 4 && etRePassword.length() > 4) {
			// The current password is checked against the locally stored copy, so a wrong one
			// fails without any request.
			if (etPassword.getText().toString().equals(UserSigned.getUserPassword(mActivity))) {
				// String.equals is exact and case-sensitive: abcde and Abcde do not match.
				if (newPassword.equals(etRePassword.getText().toString())) {
					if (TextUtils.isAccountPasswordOk(newPassword)) {
						vConnect(newPassword);
					} else {
						ToastController.vToastShort(mActivity, getString(R.string.toastTypeAccountPasswordMatch));
						etNewPassword.startAnimation(shake);
						etRePassword.startAnimation(shake);
					}
				} else {
					ToastController.vToastLong(mActivity, getString(R.string.toastWrongPasswordAgain));
					etRePassword.startAnimation(shake);
				}
			} else {
				ToastController.vToastShort(mActivity, getString(R.string.toastWrongPassword));
				etPassword.startAnimation(shake);
			}
		} else {
			ToastController.vToastLong(mActivity, getString(R.string.toastTypeAccountPasswordNameShort));
			if (etPassword.length() < 5) {
				etPassword.startAnimation(shake);
			}
			if (etNewPassword.length() < 5) {
				etNewPassword.startAnimation(shake);
			}
			if (etRePassword.length() < 5) {
				etRePassword.startAnimation(shake);
			}
		}
	}

	private void vConnect(final String newPassword) {
		// Dismissed first on the UI thread whatever the answer, including a null result or a JSON
		// error.
		DialogController.vDialogLoadingShow(mActivity, getString(R.string.dialogMessageProcessing), false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread because it waits on the network; a null result is
				// treated as no connection.
				final JSONObject jsonObject = User.changePassword(mActivity, newPassword);
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogController.vDialogLoadingDismiss();
						if (jsonObject != null) {
							try {
								// The result arrives as a string and is compared as a number; any
								// other value shows the server's message and leaves the dialog
								// open.
								if (Integer.parseInt(jsonObject.getString(KEY.tagQueryResult)) == KEY.queryResultSuccess) {
									// UserSigned has no password-only setter: re-save the profile with
									// the new password, everything else unchanged.
									UserSigned.vSaveUserInfo(mActivity, UserSigned.getUserId(mActivity), UserSigned.getUserAccount(mActivity),
											newPassword, UserSigned.getUserName(mActivity), UserSigned.getUserCover(mActivity),
											UserSigned.getUserAvatar(mActivity), UserSigned.getUserGCMId(mActivity), UserSigned.getUserEmail(mActivity),
											UserSigned.getUserGender(mActivity), UserSigned.getUserBirthdayDate(mActivity),
											UserSigned.getUserBirthdayMonth(mActivity), UserSigned.getUserBirthdayYear(mActivity),
											UserSigned.getUserLanguage(mActivity), UserSigned.getUserAddress(mActivity));
									ToastController.vToastShort(mActivity, getString(R.string.toastChangePasswordSuccess));
									// Closes only on success, after the new password is saved.
									dismiss();
								} else {
									ToastController.vToastShort(mActivity, jsonObject.getString(KEY.tagQueryMessage));
								}
							} catch (JSONException e) {
								// A missing key is only logged; the loading dialog is already gone
								// and the fields keep their text.
								e.printStackTrace();
							}
						} else {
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
			// Connectivity is checked before any field, so when offline the user sees only the
			// no-internet toast.
			if (NetworkUtils.isInternetConnected(mActivity)) {
				vCheck();
			} else {
				ToastController.vToastNoInternet(mActivity);
			}
			break;
		default:
			break;
		}
	}
}
