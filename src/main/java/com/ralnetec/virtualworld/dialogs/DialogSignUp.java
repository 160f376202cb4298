/*
 * Shows a full-screen sign-up form, validates it when the OK button is pressed, then works with
 * the server off the UI thread. The chain runs like this: signUp asks whether the account name is
 * free, then the cover and then the avatar may be uploaded to get their URLs, and runThreadSignUp
 * finally registers the user and signs in through ActivityWelcome. Each step makes its network
 * call on a new Thread and returns with runOnUiThread to dismiss the loading dialog and start the
 * next step. Photo picking goes through SelectPhotoActivity, and the chosen paths come back
 * through SharedPreferences keys that onStart reads only when the matching static flag is set.
 */
package com.ralnetec.virtualworld.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralnetec.virtualworld.ActivityWelcome;
import com.ralnetec.virtualworld.R;
import com.ralnetec.virtualworld.gallery.SelectPhotoActivity;
import com.ralnetec.virtualworld.servers.API;
import com.ralnetec.virtualworld.servers.KEY;
import com.ralnetec.virtualworld.servers.connects.FileUploader;
import com.ralnetec.virtualworld.servers.connects.User;
import com.ralnetec.virtualworld.settings.Settings;
import com.ralnetec.virtualworld.utils.FileUtils;
import com.ralnetec.virtualworld.utils.Utils;
import com.hoangcaodevsdk.controllers.AnimationController;
import com.hoangcaodevsdk.controllers.DialogController;
import com.hoangcaodevsdk.controllers.ToastController;
import com.hoangcaodevsdk.utils.DialogUtils;
import com.hoangcaodevsdk.utils.NetworkUtils;
import com.hoangcaodevsdk.utils.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogSignUp extends DialogFragment implements View.OnClickListener {
	/**
	 * Host activity, saved in onAttach. It is the Context for every preferences, toast and
	 * loading-dialog call, and runOnUiThread is called on it.
	 */
	private Activity mActivity;

	private TextView tvHeaderTitle;
	private ImageButton ibHeaderLeft, ibHeaderRight;
	private ImageView ivProfileCover, ivProfileAvatar;
	private EditText etAccount, etPassword, etRePassword, etName, etEmail, etAddress;
	private Spinner spGender, spDate, spMonth, spYear;
	private AdView adView;

	/**
	 * Server URLs of the uploaded photos. They are filled by the upload threads, stay "" when no
	 * photo was chosen, and are passed as they are to User.signUp.
	 */
	private String URLCover = "";
	private String URLAvatar = "";
	/**
	 * Local file paths of the chosen photos, where "" means none was chosen. The length checks in
	 * signUp and onClick rely on these never being null.
	 */
	private String pathCover = "";
	private String pathAvatar = "";

	/**
	 * Set to true just before SelectPhotoActivity opens, so onStart loads a saved path only after
	 * a pick. Both flags are cleared in onStart, and because they are static they are shared by
	 * every instance.
	 */
	public static boolean isChooseCover = false;
	/**
	 * Preference keys inside the Settings.clientData file, shared by the public static savers and
	 * the private getters.
	 */
	private static String coverFilePathSignUp = "coverFilePathSignUp";
	public static boolean isChooseAvatar = false;
	private static String avatarFilePathSignUp = "avatarFilePathSignUp";

	@Override
	public void onAttach(Activity activity) {
		this.mActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// This flag goes on the host activity's window, not on the dialog, until onDestroy.
		mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Dialog dialog = DialogUtils.getNewDialog(mActivity);
		dialog.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Translucent;
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		dialog.setContentView(R.layout.dialog_sign_up_profile_edit);
		dialog.show();

		vInit(dialog);

		// Forget photos picked in an earlier sign-up attempt
		vSaveCoverFilePathSignUp(mActivity, null);
		vSaveAvatarFilePathSignUp(mActivity, null);
		return dialog;
	}

	private void vInit(Dialog dialog) {
		tvHeaderTitle = (TextView) dialog.findViewById(R.id.tvHeaderTitle);
		ibHeaderLeft = (ImageButton) dialog.findViewById(R.id.ibHeaderLeft);
		ibHeaderRight = (ImageButton) dialog.findViewById(R.id.ibHeaderRight);
		ivProfileCover = (ImageView) dialog.findViewById(R.id.ivProfileCover);
		ivProfileAvatar = (ImageView) dialog.findViewById(R.id.ivProfileAvatar);
		etAccount = (EditText) dialog.findViewById(R.id.etAccount);
		etPassword = (EditText) dialog.findViewById(R.id.etPassword);
		etRePassword = (EditText) dialog.findViewById(R.id.etRePassword);
		etName = (EditText) dialog.findViewById(R.id.etName);
		etEmail = (EditText) dialog.findViewById(R.id.etEmail);
		etAddress = (EditText) dialog.findViewById(R.id.etAddress);
		spGender = (Spinner) dialog.findViewById(R.id.spGender);
		spDate = (Spinner) dialog.findViewById(R.id.spDate);
		spMonth = (Spinner) dialog.findViewById(R.id.spMonth);
		spYear = (Spinner) dialog.findViewById(R.id.spYear);

		tvHeaderTitle.setText(getString(R.string.dialogTitleSignUp));
		ibHeaderLeft.setImageResource(R.drawable.ic_back_white);
		ibHeaderRight.setImageResource(R.drawable.ic_ok_white);
		ivProfileAvatar.setImageBitmap(Utils.getBitmapAvatarCircleProfile(
				BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher), mActivity));
		// Prefills the account and password from ActivityWelcome's static getters, and the email
		// from TextUtils.
		etAccount.setText(ActivityWelcome.getAccountSignUp());
		etPassword.setText(ActivityWelcome.getPasswordSignUp());
		etEmail.setText(TextUtils.getEmail(mActivity));
		// Spinner selections are zero-based positions into the entries the layout supplies, so 14
		// selects the fifteenth day entry.
		spGender.setSelection(1);
		spDate.setSelection(14);
		spMonth.setSelection(5);
		spYear.setSelection(50);

		ibHeaderLeft.setOnClickListener(this);
		ibHeaderRight.setOnClickListener(this);
		ivProfileCover.setOnClickListener(this);
		ivProfileAvatar.setOnClickListener(this);
		// The text buttons open the same pickers as tapping the cover and avatar images; onClick
		// groups each pair together.
		dialog.findViewById(R.id.btProfileLeft).setOnClickListener(this);
		dialog.findViewById(R.id.btProfileRight).setOnClickListener(this);
	}

	/**
	 * First step: the loading dialog stays up while User.checkInfo runs on a worker thread, and
	 * the result is handled on the UI thread.
	 */
	private void signUp() {
		DialogController.vDialogLoadingShow(mActivity, getString(R.string.dialogMessageProcessing), false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final JSONObject jsonObject = User.checkInfo(etAccount.getText().toString());
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogController.vDialogLoadingDismiss();
						// A null response is treated as a connection failure. A tagQueryResult
						// that parses to queryResultSuccess means the account name can be used,
						// and any other value shows the account-existed toast.
						if (jsonObject != null) {
							try {
								if (Integer.parseInt(jsonObject.getString(KEY.tagQueryResult)) == KEY.queryResultSuccess) {
									// Routing by chosen photos: with none, sign up directly; with
									// only an avatar, upload the avatar; with a cover, with or
									// without an avatar, upload the cover, whose callback then
									// uploads the avatar if pathAvatar is set. The three inner
									// conditions exclude each other, so only one chain starts.
									if (pathCover.length() == 0 && pathAvatar.length() == 0) {
										runThreadSignUp();
									} else {
										if (pathCover.length() > 0 && pathAvatar.length() > 0) {
											runThreadUploadCover();
										}
										if (pathCover.length() == 0 && pathAvatar.length() > 0) {
											runThreadUploadAvatar();
										}
										if (pathAvatar.length() == 0 && pathCover.length() > 0) {
											runThreadUploadCover();
										}
									}
								} else {
									ToastController.vToastShort(mActivity, String.format(getString(R.string.toastAccountExisted), etAccount.getText().toString()));
								}
							} catch (JSONException e) {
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

	/**
	 * Last step, reached directly or from an upload callback. It sends the form, the upload URLs
	 * and ActivityWelcome's stored latitude and longitude to User.signUp.
	 */
	private void runThreadSignUp() {
		DialogController.vDialogLoadingShow(mActivity, getString(R.string.dialogMessageSignUp), false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The gender value is taken by spinner position from genderArrayValue, so that
				// array must follow the spinner's entry order. Day, month and year are sent as the
				// selected items' text.
				String[] genderValueArray = getResources().getStringArray(R.array.genderArrayValue);
				final JSONObject jsonObject = User.signUp(mActivity, etAccount.getText().toString(), etPassword.getText().toString(),
						etName.getText().toString(),
						URLCover, URLAvatar,
						Double.toString(ActivityWelcome.doubleLat), Double.toString(ActivityWelcome.doubleLon),
						etEmail.getText().toString(), genderValueArray[spGender.getSelectedItemPosition()],
						spDate.getSelectedItem().toString(), spMonth.getSelectedItem().toString(), spYear.getSelectedItem().toString(),
						mActivity.getString(R.string.appLanguage), etAddress.getText().toString());
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogController.vDialogLoadingDismiss();
						if (jsonObject == null) {
							ToastController.vToastCannotConnectToServer(mActivity);
							return;
						}
						try {
							// On success the dialog is dismissed first, then the credentials are
							// stored and the sign-in starts through ActivityWelcome.
							if (Integer.parseInt(jsonObject.getString(KEY.tagQueryResult)) == KEY.queryResultSuccess) {
								dismiss();
								ActivityWelcome.vAppendAccountPassword(etAccount.getText().toString(), etPassword.getText().toString());
								ActivityWelcome.vSignIn(etAccount.getText().toString(), etPassword.getText().toString());
							} else {
								ToastController.vToastLong(mActivity, String.format(getString(R.string.toastAccountExisted), etAccount.getText().toString()));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		}).start();
	}

	private void runThreadUploadAvatar() {
		DialogController.vDialogLoadingShow(mActivity, getString(R.string.dialogMessageUploadingAvatar), false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// URLAvatar is assigned on the worker thread and read by runThreadSignUp after the
				// runOnUiThread hop. Sign-up continues with whatever value the uploader returned.
				URLAvatar = FileUploader.getURLFileUploaded(pathAvatar, API.userUploadAvatar);
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogController.vDialogLoadingDismiss();
						runThreadSignUp();
					}
				});
			}
		}).start();
	}

	private void runThreadUploadCover() {
		DialogController.vDialogLoadingShow(mActivity, getString(R.string.dialogMessageUploadingCover), false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				URLCover = FileUploader.getURLFileUploaded(pathCover, API.userUploadCover);
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogController.vDialogLoadingDismiss();
						// When both photos were chosen, the cover goes first and the avatar
						// second, so the sign-up starts only after both uploads.
						if (pathAvatar.length() > 0) {
							runThreadUploadAvatar();
						} else {
							runThreadSignUp();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Marks the pick as a cover pick so onStart reads the cover key when this fragment becomes
	 * visible again.
	 */
	private void vChooseCover() {
		isChooseCover = true;
		startActivity(new Intent(mActivity, SelectPhotoActivity.class));
	}

	/**
	 * Passing null removes the key, so the getter then returns "". commit
	 * writes synchronously.
	 */
	public static void vSaveCoverFilePathSignUp(Context context, String photoPath) {
		SharedPreferences sp = context.getSharedPreferences(Settings.clientData, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(coverFilePathSignUp, photoPath);
		editor.commit();
	}

	/**
	 * Returns "" when the key is absent, for example after onCreateDialog cleared it.
	 */
	private String getCoverFilePathSignUp(Context context) {
		SharedPreferences sp = context.getSharedPreferences(Settings.clientData, Context.MODE_PRIVATE);
		return sp.getString(coverFilePathSignUp, "");
	}

	private void vChooseAvatar() {
		isChooseAvatar = true;
		startActivity(new Intent(mActivity, SelectPhotoActivity.class));
	}

	public static void vSaveAvatarFilePathSignUp(Context context, String photoPath) {
		SharedPreferences sp = context.getSharedPreferences(Settings.clientData, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(avatarFilePathSignUp, photoPath);
		editor.commit();
	}

	/**
	 * Returns "" when no avatar path is stored.
	 */
	private String getAvatarFilePathSignUp(Context context) {
		SharedPreferences sp = context.getSharedPreferences(Settings.clientData, Context.MODE_PRIVATE);
		return sp.getString(avatarFilePathSignUp, "");
	}

	@Override
	public void onStart() {
		// Pick up the photo chosen in SelectPhotoActivity, if any
		if (isChooseCover && getCoverFilePathSignUp(mActivity).length() > 0) {
			pathCover = getCoverFilePathSignUp(mActivity);
			ivProfileCover.setImageBitmap(Utils.getBitmapUserCover(BitmapFactory.decodeFile(pathCover), mActivity));
		}
		if (isChooseAvatar && getAvatarFilePathSignUp(mActivity).length() > 0) {
			pathAvatar = getAvatarFilePathSignUp(mActivity);
			ivProfileAvatar.setImageBitmap(Utils.getBitmapAvatarCircleProfile(BitmapFactory.decodeFile(pathAvatar), mActivity));
			ivProfileAvatar.setBackgroundResource(R.drawable.bg_avatar_profile);
		}
		// The flags are cleared whether or not a path was found, so a later onStart that does not
		// follow a pick keeps the current photos.
		isChooseCover = false;
		isChooseAvatar = false;
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		// The click animation is skipped only for the two text buttons under the profile images.
		if (v.getId() != R.id.btProfileLeft && v.getId() != R.id.btProfileRight) {
			AnimationController.vAnimationClick(v);
		}
		if (v.getId() == R.id.ibHeaderLeft) {
			dismiss();
		} else if (v.getId() == R.id.ibHeaderRight) {
			// Checks run in order: internet, minimum lengths, password match, account and password
			// format, then the avatar requirement. Only the first failing stage gives feedback.
			if (NetworkUtils.isInternetConnected(mActivity)) {
				Animation shake = AnimationUtils.loadAnimation(mActivity, R.anim.shake);
				// One shake animation is shared by every field that fails below. Each field needs
				// at least 5 characters; the length checks below use the same limit.
				if (etAccount.length() > 4 && etPassword.length() > 4 && etRePassword.length() > 4 && etName.length() > 4
						&& etEmail.length() > 4) {
					// The retyped password must equal the password exactly, character for
					// character.
					if (etPassword.getText().toString().equals(etRePassword.getText().toString())) {
						if (TextUtils.isAccountPasswordOk(etAccount.getText().toString()) && TextUtils.isAccountPasswordOk(etPassword.getText().toString())) {
							// An avatar is required only when the SD card can hold one
							if (Utils.isSDCardOK(FileUtils.folderMain)) {
								// The avatar is mandatory in this branch. When the SD card check
								// fails, sign-up goes ahead with no photos.
								if (pathAvatar.length() > 0) {
									signUp();
								} else {
									ToastController.vToastShort(mActivity, getString(R.string.toastChooseAvatar));
									ivProfileAvatar.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.shake));
								}
							} else {
								signUp();
							}
						} else {
							// The account and the password are checked separately, so one or two
							// toasts may show and only the failing fields shake.
							if (!TextUtils.isAccountPasswordOk(etAccount.getText().toString())) {
								ToastController.vToastShort(mActivity, getString(R.string.toastTypeAccountPasswordMatch));
								etAccount.startAnimation(shake);
							}
							if (!TextUtils.isAccountPasswordOk(etPassword.getText().toString())) {
								ToastController.vToastShort(mActivity, getString(R.string.toastTypeAccountPasswordMatch));
								etPassword.startAnimation(shake);
								etRePassword.startAnimation(shake);
							}
						}
					} else {
						ToastController.vToastLong(mActivity, getString(R.string.toastWrongPasswordAgain));
						etRePassword.startAnimation(shake);
					}
				} else {
					ToastController.vToastLong(mActivity, getString(R.string.toastTypeAccountPasswordNameShort));
					// "< 5" is the reverse of the "> 4" test above, so a field of 4 characters
					// such as "abcd" fails and shakes, while one of 5 passes.
					if (etAccount.length() < 5) {
						etAccount.startAnimation(shake);
					}
					if (etPassword.length() < 5) {
						etPassword.startAnimation(shake);
					}
					if (etRePassword.length() < 5) {
						etRePassword.startAnimation(shake);
					}
					if (etName.length() < 5) {
						etName.startAnimation(shake);
					}
					if (etEmail.length() < 5) {
						etEmail.startAnimation(shake);
					}
				}
			} else {
				ToastController.vToastNoInternet(mActivity);
			}
		} else if (v.getId() == R.id.ivProfileCover || v.getId() == R.id.btProfileLeft) {
			// Both pickers need Utils.isSDCardOK(FileUtils.folderMain); without it a toast is
			// shown and no picker opens.
			if (Utils.isSDCardOK(FileUtils.folderMain)) {
				vChooseCover();
			} else {
				ToastController.vToastSDCardNotOK(mActivity);
			}
		} else if (v.getId() == R.id.ivProfileAvatar || v.getId() == R.id.btProfileRight) {
			if (Utils.isSDCardOK(FileUtils.folderMain)) {
				vChooseAvatar();
			} else {
				ToastController.vToastSDCardNotOK(mActivity);
			}
		}
	}

	/**
	 * Called from every onResume. It looks the banner up again, makes it visible only once an ad
	 * loads, and requests a new ad each time.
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
		vInitAdmob();
		// adView is set by vInitAdmob just above; the null checks in onPause and onDestroy cover
		// lifecycles where onResume never ran.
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
		// Clears the keep-screen-on flag that onCreateDialog put on the activity's window.
		mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}

}
