/*
 * A dialog lets the signed-in user edit name, email, address, gender, birthday, cover photo and
 * avatar, starting from the values UserSigned has stored. The confirm button checks input and
 * calls editProfile. If nothing changed, editProfile just closes the dialog. Otherwise it runs a
 * chain: upload the cover, then the avatar, then send the profile update, each network call on a
 * worker thread that hands back to the UI thread for the next step. Photos picked in
 * SelectPhotoActivity come back as file paths under SharedPreferences keys, which onStart reads
 * into pathWall/pathAvatar and then clears. The two URL fields are shared by the upload steps and
 * the final update.
 */
package com.ralnetec.virtualworld.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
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
import com.ralnetec.virtualworld.R;
import com.ralnetec.virtualworld.fragments.FragmentMyList;
import com.ralnetec.virtualworld.gallery.SelectPhotoActivity;
import com.ralnetec.virtualworld.photos.PhotoLoader;
import com.ralnetec.virtualworld.servers.API;
import com.ralnetec.virtualworld.servers.KEY;
import com.ralnetec.virtualworld.servers.connects.FileUploader;
import com.ralnetec.virtualworld.servers.connects.User;
import com.ralnetec.virtualworld.settings.Settings;
import com.ralnetec.virtualworld.settings.UserSigned;
import com.ralnetec.virtualworld.utils.FileUtils;
import com.ralnetec.virtualworld.utils.Utils;
import com.hoangcaodevsdk.controllers.AnimationController;
import com.hoangcaodevsdk.controllers.DialogController;
import com.hoangcaodevsdk.controllers.ToastController;
import com.hoangcaodevsdk.utils.DialogUtils;
import com.hoangcaodevsdk.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogProfileEdit extends DialogFragment implements
		View.OnClickListener {
	
	/**
	 * Set in onAttach before super, and used by every step, including the worker threads that post
	 * back through runOnUiThread.
	 */
	private Activity mActivity ;
	private EditText etAccount, etPassword, etRePassword, etName, etEmail, etAddress ;
	private Spinner spGender, spDate, spMonth, spYear ;
	private ImageView ivProfileCover, ivProfileAvatar ;
	/**
	 * pathWall and pathAvatar hold local files of newly picked photos, where empty means
	 * unchanged; URLCover and URLAvatar start as the stored URLs and are replaced by upload
	 * results before updateInfo sends them.
	 */
	private String pathWall = "", pathAvatar = "", URLCover, URLAvatar ;
	/**
	 * Set just before the photo picker opens and set back to false in onStart.
	 */
	public static boolean isChooseCover = false ;
	/**
	 * This is a SharedPreferences key name, not a path; the same goes for avatarFilePath.
	 */
	private static String wallFilePath = "wallFilePath" ;
	public static boolean isChooseAvatar = false ;
	private static String avatarFilePath = "avatarFilePath" ;
	private AdView adView ;
	
	@Override
	public void onAttach(Activity activity) {
		// Stored before super so onCreateDialog and the click handlers can use it without
		// getActivity().
		this.mActivity = activity ;
		super.onAttach(activity);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The keep-screen-on flag goes on the host activity's window, not the dialog's, until
		// onDestroy clears it.
		mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) ;
		Dialog dialog = DialogUtils.getNewDialog(mActivity) ;
		dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimZoomInOut ;
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) ;
		// The content view must be in place before vInit, because vInit finds every view through
		// dialog.findViewById.
		dialog.setContentView(R.layout.dialog_sign_up_profile_edit) ;
		dialog.show(); 
		// Starting from the stored URLs means an update with no new photo resends the current
		// cover and avatar unchanged.
		URLCover = UserSigned.getUserCover(mActivity) ;
		URLAvatar = UserSigned.getUserAvatar(mActivity) ;
		vInit(dialog) ;
		return dialog;
	}
	
	private void editProfile() {
		// The gender spinner shows labels, and the value for each position comes from this
		// parallel array, so positions in both must match.
		String[] genderValueArray = getResources().getStringArray(R.array.genderArrayValue)  ;
		// The dialog closes with no network call only when no photo was picked and every field
		// equals its stored value; date, month and year are compared as the spinner's displayed
		// text.
		if(pathWall.length() == 0 && pathAvatar.length() == 0 &&
		   etName.getText().toString().equals(UserSigned.getUserName(mActivity)) &&
		   etEmail.getText().toString().equals(UserSigned.getUserEmail(mActivity)) &&
		   etAddress.getText().toString().equals(UserSigned.getUserAddress(mActivity)) &&
		   genderValueArray[spGender.getSelectedItemPosition()].equals(UserSigned.getUserGender(mActivity)) &&
		   spDate.getSelectedItem().toString().equals(UserSigned.getUserBirthdayDate(mActivity)) &&
		   spMonth.getSelectedItem().toString().equals(UserSigned.getUserBirthdayMonth(mActivity)) &&
		   spYear.getSelectedItem().toString().equals(UserSigned.getUserBirthdayYear(mActivity))) {
			dismiss() ;
		} else {
			// The three branches below cover every photo case and start only the first step; each
			// upload starts the next step itself.
			if(pathWall.length() == 0 && pathAvatar.length() == 0) {
				vRunThreadEditProfile() ;
			}
			
			// With both photos picked, only the cover upload starts here, because its callback
			// goes on to the avatar upload.
			if(pathWall.length() > 0 && pathAvatar.length() > 0) {
				vRunThreadUploadCover() ;
			}
			
			if(pathWall.length() == 0 && pathAvatar.length() > 0) {
				vRunThreadUploadAvatar() ;
			}
			
			if(pathAvatar.length() == 0 && pathWall.length() > 0) {
				vRunThreadUploadCover() ;
			}
		}
	}
	
	/**
	 * Shows a loading dialog, then calls updateInfo on a worker thread with the current field
	 * values and the two URL fields; the reply is handled on the UI thread.
	 */
	private void vRunThreadEditProfile() {
		DialogController.vDialogLoadingShow(getActivity(), getString(R.string.dialogMessageProcessing), true) ;
		final String[] genderValueArray = getResources().getStringArray(R.array.genderArrayValue) ;
		new Thread(new Runnable() {
			public void run() {
				// A null reply is treated as no connection to the server.
				final JSONObject jsonObject = User.updateInfo(mActivity, etName.getText().toString(), URLCover, URLAvatar,
																		  etEmail.getText().toString(), genderValueArray[spGender.getSelectedItemPosition()],
																		  spDate.getSelectedItem().toString(), spMonth.getSelectedItem().toString(), spYear.getSelectedItem().toString(),
																		  etAddress.getText().toString()) ;
	
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						DialogController.vDialogLoadingDismiss() ;
						if(jsonObject == null) {
							ToastController.vToastCannotConnectToServer(mActivity) ;
							return ;
						}
						try {
							// Only the success code saves and closes; any other result code
							// removes the loading dialog and leaves this dialog open with no
							// message.
							if(Integer.parseInt(jsonObject.getString(KEY.tagQueryResult)) == KEY.queryResultSuccess) {
								// Account id, name, password, GCM id and language are kept from
								// storage, and the edited fields and current URLs replace the
								// rest.
								UserSigned.vSaveUserInfo(mActivity, UserSigned.getUserId(mActivity), UserSigned.getUserAccount(mActivity), 
														 UserSigned.getUserPassword(mActivity), etName.getText().toString(), URLCover,
														 URLAvatar, UserSigned.getUserGCMId(mActivity), etEmail.getText().toString(),
														 genderValueArray[spGender.getSelectedItemPosition()], spDate.getSelectedItem().toString(), 
														 spMonth.getSelectedItem().toString(), spYear.getSelectedItem().toString(),  
														 UserSigned.getUserLanguage(mActivity), etAddress.getText().toString()) ;
								ToastController.vToastShort(mActivity, getString(R.string.toastProfileEditSuccess)) ;
								dismiss() ;
								// Called after vSaveUserInfo, so the values it reads are already
								// stored.
								FragmentMyList.vInitUserInfo();
							}
						} catch (JSONException e) {
							// A malformed reply leaves the dialog open for another try.
							e.printStackTrace();
							ToastController.vToastErrorGeneral(mActivity) ;
						}
					}
				}) ;
			}
		}).start() ;
	}
	
	/**
	 * Step one of the upload chain, which runs only when a cover was picked.
	 */
	private void vRunThreadUploadCover() {
		DialogController.vDialogLoadingShow(mActivity, getString(R.string.dialogMessageUploadingCover), true) ;
		new Thread(new Runnable() {
			public void run() {
				// Runs on the worker thread; the URL written here is read later on the UI thread
				// by vRunThreadEditProfile.
				URLCover = FileUploader.getURLFileUploaded(pathWall, API.userUploadCover) ;
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						DialogController.vDialogLoadingDismiss() ;
						// If an avatar was also picked, the chain goes on to that upload, which
						// then sends the update; otherwise the update goes now.
						if(pathAvatar.length() > 0) {
							vRunThreadUploadAvatar() ;
						} else {
							vRunThreadEditProfile() ;
						}
					}
				}) ;
			}
		}).start() ;
	}
	
	/**
	 * Avatar upload, always followed by the profile update with the new URLAvatar.
	 */
	private void vRunThreadUploadAvatar() {
		DialogController.vDialogLoadingShow(mActivity, getString(R.string.dialogMessageUploadingAvatar), true) ;
		new Thread(new Runnable() {
			public void run() {
				URLAvatar = FileUploader.getURLFileUploaded(pathAvatar, API.userUploadAvatar) ;
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						DialogController.vDialogLoadingDismiss() ;
						vRunThreadEditProfile() ;
					}
				}) ;
			}
		}).start() ;
	}
	
	/**
	 * The flag is raised before the picker starts; the picked path comes back through the
	 * SharedPreferences key that vSaveCoverFilePath writes.
	 */
	private void vChooseCover() {
		DialogProfileEdit.isChooseCover = true ;
		startActivity(new Intent(mActivity, SelectPhotoActivity.class)) ;
	}
	
	/**
	 * Public and static, taking any Context, so it can be called with no instance of this dialog;
	 * commit writes at once, before onStart reads the key.
	 */
	public static void vSaveCoverFilePath(Context context, String photoPath) {
		SharedPreferences sp = context.getSharedPreferences(Settings.clientData, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(wallFilePath, photoPath);
		editor.commit();
	}  
	
	/**
	 * An empty default means no cover is waiting.
	 */
	private String getWallFilePath(Context context) {
		SharedPreferences sp = context.getSharedPreferences(Settings.clientData, Context.MODE_PRIVATE);
		return sp.getString(wallFilePath, "") ;
	}
	
	private void vChooseAvatar() {
		DialogProfileEdit.isChooseAvatar = true ;
		startActivity(new Intent(mActivity, SelectPhotoActivity.class)) ;
	}
	
	public static void vSaveAvatarFilePath(Context context, String photoPath) {
		SharedPreferences sp = context.getSharedPreferences(Settings.clientData, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(avatarFilePath, photoPath);
		editor.commit();
	}  
	
	private String getAvatarFilePath(Context context) {
		SharedPreferences sp = context.getSharedPreferences(Settings.clientData, Context.MODE_PRIVATE);
		return sp.getString(avatarFilePath, "") ;
	}
	
	/**
	 * Binds the views, hides the account and password fields this screen does not use, and fills
	 * the rest from stored values.
	 */
	private void vInit(Dialog dialog) {
		TextView tvHeaderTitle = (TextView) dialog.findViewById(R.id.tvHeaderTitle) ;
		ImageButton ibHeaderLeft = (ImageButton) dialog.findViewById(R.id.ibHeaderLeft) ;
		ImageButton ibHeaderRight = (ImageButton) dialog.findViewById(R.id.ibHeaderRight) ;
		ibHeaderLeft.setImageResource(R.drawable.ic_back_white) ;
		ibHeaderRight.setImageResource(R.drawable.ic_ok_white) ;
		ivProfileCover = (ImageView) dialog.findViewById(R.id.ivProfileCover) ;
		ivProfileAvatar = (ImageView) dialog.findViewById(R.id.ivProfileAvatar) ;
		etAccount = (EditText) dialog.findViewById(R.id.etAccount) ;
		etPassword = (EditText) dialog.findViewById(R.id.etPassword) ;
		etRePassword = (EditText) dialog.findViewById(R.id.etRePassword) ;
		etName = (EditText) dialog.findViewById(R.id.etName) ;
		etEmail = (EditText) dialog.findViewById(R.id.etEmail) ;
		etAddress = (EditText) dialog.findViewById(R.id.etAddress) ;
		spGender = (Spinner) dialog.findViewById(R.id.spGender) ;
		spDate = (Spinner) dialog.findViewById(R.id.spDate) ;
		spMonth = (Spinner) dialog.findViewById(R.id.spMonth) ;
		spYear = (Spinner) dialog.findViewById(R.id.spYear) ;
		
		tvHeaderTitle.setText(getString(R.string.dialogTitleProfileEdit)) ;
		etAccount.setVisibility(View.GONE); 
		etPassword.setVisibility(View.GONE); 
		etRePassword.setVisibility(View.GONE); 
		etName.setText(UserSigned.getUserName(mActivity)) ;
		etEmail.setText(UserSigned.getUserEmail(mActivity)) ;
		etAddress.setText(UserSigned.getUserAddress(mActivity)) ;
		// Stored values are 1-based numbers turned into spinner positions: gender "1" gives 0,
		// date "15" gives 14, and year "1990" gives 40 if the year list starts at 1950 in order; a
		// non-numeric value makes parseInt throw.
		spGender.setSelection(Integer.parseInt(UserSigned.getUserGender(mActivity)) - 1) ;
		spDate.setSelection(Integer.parseInt(UserSigned.getUserBirthdayDate(mActivity)) - 1) ;
		spMonth.setSelection(Integer.parseInt(UserSigned.getUserBirthdayMonth(mActivity)) - 1) ;
		spYear.setSelection(Integer.parseInt(UserSigned.getUserBirthdayYear(mActivity)) - 1950) ;
		 
		// The stored image is drawn first when the load completes, then replaced by a picked file
		// if there is one, so a late network load cannot hide the new choice.
		ImageLoader.getInstance().loadImage(UserSigned.getUserCover(mActivity), PhotoLoader.displayImageOptions, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				super.onLoadingStarted(imageUri, view);
			}
				
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// If the network load fails, only a picked cover is shown.
				if(pathWall.length() > 0) {
					ivProfileCover.setImageBitmap(Utils.getBitmapUserCover(BitmapFactory.decodeFile(pathWall), mActivity)) ;
				}
				super.onLoadingFailed(imageUri, view, failReason);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				ivProfileCover.setImageBitmap(Utils.getBitmapUserCover(loadedImage, mActivity )) ;
				if(pathWall.length() > 0) {
					ivProfileCover.setImageBitmap(Utils.getBitmapUserCover(BitmapFactory.decodeFile(pathWall), mActivity)) ;
				}
				super.onLoadingComplete(imageUri, view, loadedImage);
			}
		}) ;
		
		// Unlike the cover, a failed avatar load draws nothing, even when a picked file exists.
		ImageLoader.getInstance().loadImage(UserSigned.getUserAvatar(mActivity), PhotoLoader.displayImageOptions, new SimpleImageLoadingListener() { 
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				super.onLoadingStarted(imageUri, view);
			}
				
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				ivProfileAvatar.setImageBitmap(Utils.getBitmapAvatarCircleProfile(loadedImage, mActivity )) ;
				if(pathAvatar.length() > 0) {
					ivProfileAvatar.setImageBitmap(Utils.getBitmapAvatarCircleProfile(BitmapFactory.decodeFile(pathAvatar), mActivity)) ;
				}
				super.onLoadingComplete(imageUri, view, loadedImage);
			}
		}) ;
		ibHeaderLeft.setOnClickListener(this) ;
		ibHeaderRight.setOnClickListener(this) ;
		ivProfileCover.setOnClickListener(this) ;
		ivProfileAvatar.setOnClickListener(this) ;
		// These two buttons open the same pickers as tapping the cover and the avatar.
		dialog.findViewById(R.id.btProfileLeft).setOnClickListener(this) ;
		dialog.findViewById(R.id.btProfileRight).setOnClickListener(this) ;
	}
	
	@Override
	public void onStart() {
		if(getWallFilePath(mActivity).length() > 0) {
			pathWall = getWallFilePath(mActivity) ;
			ivProfileCover.setImageBitmap(Utils.getBitmapUserCover(BitmapFactory.decodeFile(pathWall), mActivity)) ;
			// The key is cleared once it has been read, so the same file is not applied on a later
			// start; pathWall keeps it until upload.
			vSaveCoverFilePath(mActivity, "") ;
		}
		if(getAvatarFilePath(mActivity).length() > 0) {
			pathAvatar = getAvatarFilePath(mActivity) ;
			ivProfileAvatar.setImageBitmap(Utils.getBitmapAvatarCircleProfile(BitmapFactory.decodeFile(pathAvatar), mActivity)) ;
			vSaveAvatarFilePath(mActivity, "") ;
		}
		// Both flags are reset here whether or not a path came back.
		if(isChooseCover) {
			isChooseCover = false ;
		}
		if(isChooseAvatar) {
			isChooseAvatar = false ;
		}
		super.onStart();
	}
	
	@Override
	public void onClick(View v) {
		// The two profile buttons get no click animation; every other view does.
		if(v.getId() != R.id.btProfileLeft && v.getId() != R.id.btProfileRight ) {
			AnimationController.vAnimationClick(v);
		} 
		if(v.getId() == R.id.ibHeaderLeft) {
			dismiss() ;
		} else if(v.getId() == R.id.ibHeaderRight) {
			if(NetworkUtils.isInternetConnected(mActivity)) {
				// Name and email each need at least 5 characters, so "Anna" fails. Only the short
				// field shakes.
				if(etName.length() > 4 && etEmail.length() > 4) {
					editProfile() ;
				} else {
					ToastController.vToastLong(mActivity, getString(R.string.toastTypeAccountPasswordNameShort)) ;
					Animation shake = AnimationUtils.loadAnimation(mActivity, R.anim.shake);
					if(etName.length() < 5) {
						etName.startAnimation(shake); 
					} 
					if(etEmail.length() < 5) {
						etEmail.startAnimation(shake); 
					}
				}
			} else {
				ToastController.vToastNoInternet(mActivity); 
			} 
		} else if(v.getId() == R.id.ivProfileCover || v.getId() == R.id.btProfileLeft) {
			// The picker opens only when the storage folder passes this check.
			if(Utils.isSDCardOK(FileUtils.folderMain)) {
				vChooseCover() ;
			} else {
				ToastController.vToastSDCardNotOK(mActivity) ;
			}
		} else if(v.getId() == R.id.ivProfileAvatar || v.getId() == R.id.btProfileRight) {
			if(Utils.isSDCardOK(FileUtils.folderMain)) {
				vChooseAvatar() ;
			} else {
				ToastController.vToastSDCardNotOK(mActivity) ;
			}
		}
	}
	
	/**
	 * The tag check stops a second copy from opening while one is already showing.
	 */
	public static void show(FragmentManager mFragmentManager) {   
		if(!ConfigDialog.isDialogFragmentShowing(mFragmentManager, ConfigDialog.dialogProfileEdit)) {
			new DialogProfileEdit().show(mFragmentManager, ConfigDialog.dialogProfileEdit) ;
		}
	}  
	
	/**
	 * Called on every onResume, so the listener and the ad request are set up again each time; the
	 * ad view becomes visible only after an ad loads.
	 */
	private void vInitAdmob() {
		adView = (AdView) getDialog().findViewById(R.id.adView) ; 
		adView.setAdListener(new AdListener() {
		    public void onAdLoaded() {
		    	adView.setVisibility(View.VISIBLE);
		    }
		});
		adView.loadAd(new AdRequest.Builder().build());
	}
	
	@Override
	public void onResume() {
		vInitAdmob() ;
		if(adView != null) {
			adView.resume();
		} 
		super.onResume();
	}  
	
	@Override
	public void onPause() {
		if(adView != null) {
			adView.pause();
		} 
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		// Releases the ad, then clears the keep-screen-on flag that onCreateDialog added to the
		// activity window.
		if(adView != null) {
			adView.destroy(); 
		}
		mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) ;
		super.onDestroy();
	}
}
