/*
 * Shows one photo full screen in a dialog, with the photo's URL, poster, caption, counts and
 * thanked flag read from the RecentPhoto settings through the attached activity. onCreateDialog
 * builds the dialog, binds the views, starts an asynchronous image load and fills the info header.
 * Once the image arrives, a PhotoViewAttacher handles zoom, and tapping the photo toggles the info
 * and option panels. The static rotation methods and vSetAs work through static fields (activity,
 * attacher, image view, handler), so they can be called without an instance but need an attached
 * dialog whose photo has loaded. The ad view follows the fragment's resume, pause and destroy
 * calls.
 */
package com.ralnetec.virtualworld.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralnetec.virtualworld.R;
import com.ralnetec.virtualworld.messages.EmoticonsCode;
import com.ralnetec.virtualworld.photos.PhotoLoader;
import com.ralnetec.virtualworld.photos.PhotoProcess;
import com.ralnetec.virtualworld.servers.connects.Thank;
import com.ralnetec.virtualworld.settings.RecentComment;
import com.ralnetec.virtualworld.settings.RecentPhoto;
import com.ralnetec.virtualworld.utils.FileUtils;
import com.ralnetec.virtualworld.utils.Utils;
import com.hoangcaodevsdk.controllers.AnimationController;
import com.hoangcaodevsdk.controllers.DialogController;
import com.hoangcaodevsdk.controllers.ToastController;
import com.hoangcaodevsdk.utils.DialogUtils;
import com.hoangcaodevsdk.utils.NetworkUtils;
import com.hoangcaodevsdk.utils.PhotoUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import uk.co.senab.photoview.PhotoViewAttacher;

public class DialogPhotoViewer extends DialogFragment implements View.OnClickListener {


	/**
	 * Set in onAttach; every static method reads it, so none of them work before an instance has
	 * been attached.
	 */
	static Activity mActivity;
	/**
	 * Captured in onCreateDialog so that the static vSetAs can open DialogProfileEdit.
	 */
	static FragmentManager fragmentManager;

	/**
	 * Assigned only in the load-complete callback; every rotation method dereferences it directly,
	 * so rotating needs a finished load.
	 */
	private static PhotoViewAttacher mAttacher;
	/**
	 * Static so that vSetAs can take the displayed bitmap from it.
	 */
	static ImageView ivTouch;
	private ImageView ivSpinner;

	private RelativeLayout rlPhotoInfo;
	private LinearLayout llPhotoOptions;

	private ImageView ivUserAvatar;
	private TextView tvUserName;
	private TextView tvUserAccount;

	private TextView tvShareText;
	private ImageButton ibShareComment;
	private TextView tvShareCountComment;
	private TextView tvShareCountThank;
	private ImageButton ibShareThank;

	/**
	 * Absolute angle in degrees passed to the attacher: presets set 0, 90, 180 or 270, while the
	 * auto loop adds 1 per tick without wrapping.
	 */
	private static float currentRotation = 0;
	/**
	 * Bound to the looper of the thread that first initializes the class;
	 * removeCallbacksAndMessages(null) clears every runnable it holds, which is how the auto loop
	 * is stopped.
	 */
	private static Handler handler = new Handler();
	/**
	 * True while the auto-rotate loop is scheduled; each stopping path flips it back so the next
	 * vRotateAuto starts a fresh loop.
	 */
	private static boolean rotating = false;

	/**
	 * Chooses what vSetAs does with the processed file: 1 saves it as the cover path and 2 as the
	 * avatar path; any other value saves nothing but still opens the profile editor.
	 */
	public static int setAs = 0;
	/**
	 * Written on the worker thread in vSetAs and read afterwards in the UI-thread runnable that it
	 * posts.
	 */
	static String filePath = null;
	
	private AdView adView;

	@Override
	public void onAttach(Activity activity) {
		// Stored before super so the activity is available to onCreateDialog and the static
		// helpers.
		mActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		Dialog dialog = DialogUtils.getNewDialog(mActivity);
		dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimZoomInOut;
		dialog.getWindow()
		.setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		dialog.setContentView(R.layout.dialog_photo_viewer);
		dialog.show();
		
		fragmentManager = getFragmentManager();

		// Views must be bound first, because the loader callbacks and vInitPhotoInfos write
		// straight into these fields.
		vInitUI(dialog);

		vInitPhoto();

		vInitPhotoInfos();

		return dialog;
	}

	/**
	 * Every clickable view registers this fragment as its listener, so all taps end up in onClick,
	 * which tells them apart by view id.
	 */
	private void vInitUI(Dialog dialog) {
		ivTouch = (ImageView) dialog.findViewById(R.id.ivTouch);
		ivSpinner = (ImageView) dialog.findViewById(R.id.ivSpinner);

		rlPhotoInfo = (RelativeLayout) dialog.findViewById(R.id.rlPhotoInfo);

		ivUserAvatar = (ImageView) dialog.findViewById(R.id.ivUserAvatar);
		tvUserName = (TextView) dialog.findViewById(R.id.tvUserName);
		tvUserAccount = (TextView) dialog.findViewById(R.id.tvUserAccount);

		tvShareText = (TextView) dialog.findViewById(R.id.tvShareText);
		ibShareComment = (ImageButton) dialog
				.findViewById(R.id.ibShareComment);
		tvShareCountComment = (TextView) dialog
				.findViewById(R.id.tvShareCountComment);
		tvShareCountThank = (TextView) dialog
				.findViewById(R.id.tvShareCountThank);
		ibShareThank = (ImageButton) dialog.findViewById(R.id.ibShareThank);

		llPhotoOptions = (LinearLayout) dialog
				.findViewById(R.id.llPhotoOptions);

		ivUserAvatar.setOnClickListener(this);
		tvUserName.setOnClickListener(this);
		tvShareCountComment.setOnClickListener(this);
		tvShareCountThank.setOnClickListener(this);
		ibShareComment.setOnClickListener(this);
		ibShareThank.setOnClickListener(this);

		dialog.findViewById(R.id.ibPhotoOptionBack).setOnClickListener(this);
		dialog.findViewById(R.id.ibPhotoOptionSave).setOnClickListener(this);
		dialog.findViewById(R.id.ibPhotoOptionRotate).setOnClickListener(this);
		dialog.findViewById(R.id.ibPhotoOptionOther).setOnClickListener(this);

	}

	private void vInitPhoto() {
		// onLoadingStarted hides the photo and option bar and spins the spinner. On success the
		// bitmap is shown, zoom is attached and the option bar appears. On failure a corrupt-photo
		// icon is shown and the option bar stays hidden, so the save and rotate buttons can't be
		// reached.
		ImageLoader.getInstance().loadImage(RecentPhoto.getShareURL(mActivity), PhotoLoader.displayImageOptions, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				ivTouch.setVisibility(View.VISIBLE);
				ivTouch.setImageBitmap(loadedImage);
				// A new attacher replaces the static one on each successful load, and the tap
				// listener toggles the panels.
				mAttacher = new PhotoViewAttacher(ivTouch);
				mAttacher.setOnPhotoTapListener(new PhotoTapListener());

				ivSpinner.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.alpha));
				ivSpinner.setVisibility(View.GONE);

				llPhotoOptions.setVisibility(View.VISIBLE);

				super.onLoadingComplete(imageUri, view, loadedImage);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				ivTouch.setVisibility(View.VISIBLE);
				ivTouch.setImageResource(R.drawable.ic_photo_corrupt);

				ivSpinner.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.alpha));
				ivSpinner.setVisibility(View.GONE);

				super.onLoadingFailed(imageUri, view, failReason);
			}

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				ivTouch.setVisibility(View.GONE);
				llPhotoOptions.setVisibility(View.GONE);
				ivSpinner.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.rotate_spinner));
				super.onLoadingStarted(imageUri, view);
			}

		});
	}

	/**
	 * A view is shown only when it has content: the caption only if non-empty, each count only
	 * above 0, and the comment and thank buttons only when the share id is non-empty; a thanked
	 * share gets the pink heart.
	 */
	private void vInitPhotoInfos() {
		PhotoLoader.loadAvatarCircle(RecentPhoto.getUserAvatar(mActivity), ivUserAvatar, mActivity);

		tvUserName.setText(RecentPhoto.getUserName(mActivity));
		tvUserAccount.setText(RecentPhoto.getUserAccount(mActivity));

		tvShareText.setText(EmoticonsCode.getSmiledText(mActivity, RecentPhoto.getShareText(mActivity)));
		tvShareText.setVisibility(RecentPhoto.getShareText(mActivity).length() > 0 ? View.VISIBLE : View.GONE);

		tvShareCountComment.setText(Integer.toString(RecentPhoto.getShareCountComment(mActivity)));
		tvShareCountComment.setVisibility(RecentPhoto.getShareCountComment(mActivity) > 0 ? View.VISIBLE : View.GONE);

		tvShareCountThank.setText(Integer.toString(RecentPhoto.getShareCountThank(mActivity)));
		tvShareCountThank.setVisibility(RecentPhoto.getShareCountThank(mActivity) > 0 ? View.VISIBLE : View.GONE);

		ibShareComment.setVisibility(RecentPhoto.getShareId(mActivity).length() > 0 ? View.VISIBLE : View.GONE);
		ibShareThank.setVisibility(RecentPhoto.getShareId(mActivity).length() > 0 ? View.VISIBLE : View.GONE);
		ibShareThank.setImageResource(RecentPhoto.isShareThanked(mActivity) ? R.drawable.ic_post_option_heart_pink : R.drawable.ic_post_option_heart_white);
	}

	/**
	 * The auto loop is cancelled first; otherwise its next tick would add 1 to the preset angle.
	 * The angle is absolute, so calling this twice still leaves the photo at 90 degrees.
	 */
	public static void vRotateRight() {
		if (rotating) {
			handler.removeCallbacksAndMessages(null);
			rotating = !rotating;
		}

		currentRotation = 90;
		mAttacher.setPhotoViewRotation(currentRotation);
	}

	public static void vRotateLeft() {
		if (rotating) {
			handler.removeCallbacksAndMessages(null);
			rotating = !rotating;
		}

		currentRotation = 270;
		mAttacher.setPhotoViewRotation(currentRotation);
	}

	public static void vRotateReverse() {
		if (rotating) {
			handler.removeCallbacksAndMessages(null);
			rotating = !rotating;
		}

		currentRotation = 180;
		mAttacher.setPhotoViewRotation(currentRotation);
	}

	/**
	 * Toggles continuous rotation: the first call schedules the loop and a second call removes it;
	 * the flag is flipped in both cases after acting.
	 */
	public static void vRotateAuto() {
		if (rotating) {
			handler.removeCallbacksAndMessages(null);
		} else {
			rotateLoop();
		}
		rotating = !rotating;
	}

	/**
	 * Each tick adds one degree and reposts itself 15 ms later, so a full turn takes at least 360
	 * × 15 = 5400 ms, plus scheduling delay.
	 */
	private static void rotateLoop() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				currentRotation++;
				mAttacher.setPhotoViewRotation(currentRotation);
				rotateLoop();
			}
		}, 15);
	}

	public static void vRotateNot() {
		if (rotating) {
			handler.removeCallbacksAndMessages(null);
			rotating = !rotating;
		}

		currentRotation = 0;
		mAttacher.setPhotoViewRotation(currentRotation);
	}

	/**
	 * Needs the main storage folder; if it is not usable, only a toast is shown.
	 */
	public static void vSetAs() {
		if (Utils.isSDCardOK(FileUtils.folderMain)) {
			DialogController.vDialogLoadingShow(mActivity, mActivity
					.getString(R.string.dialogMessageProcessing), true);

			// The bitmap is processed on a worker thread into the cache folder while the loading
			// dialog blocks input.
			new Thread(new Runnable() {

				@Override
				public void run() {
					if (setAs == 1) {
						filePath = PhotoProcess.getPathBitmapProcessedForWallAvatar(
								mActivity, FileUtils.folderCache,
								PhotoUtils.getOriginBitmapFromImageView(ivTouch));
					}

					if (setAs == 2) {
						filePath = PhotoProcess.getPathBitmapProcessedForWallAvatar(
								mActivity, FileUtils.folderCache,
								PhotoUtils.getOriginBitmapFromImageView(ivTouch));
					}

					// Dismissing the loading dialog, saving the path and showing a fragment all
					// touch the UI, so they are posted back to the main thread.
					mActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							DialogController.vDialogLoadingDismiss();

							if (setAs == 1) {
								DialogProfileEdit.vSaveCoverFilePath(mActivity,filePath);
							}

							if (setAs == 2) {
								DialogProfileEdit.vSaveAvatarFilePath(mActivity,filePath);
							}
							
							// Guarded by tag so that repeated calls don't stack a second profile
							// editor.
							if (!ConfigDialog.isDialogFragmentShowing(fragmentManager, ConfigDialog.dialogProfileEdit)) {
								new DialogProfileEdit().show(fragmentManager, ConfigDialog.dialogProfileEdit);
							}
						}
					});
				}
			}).start();

		} else {
			ToastController.vToastSDCardNotOK(mActivity);
		}
	}

	@Override
	public void onStop() {
		// Stops the rotation loop once the dialog is no longer visible and resets the flag so
		// vRotateAuto starts cleanly later.
		super.onStop();
		if (rotating) {
			handler.removeCallbacksAndMessages(null);
			rotating = !rotating;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ivUserAvatar || v.getId() == R.id.tvUserName) {
			AnimationController.vAnimationClick(v);

			// If the poster's page dialog is already open for this same user, closing the viewer
			// returns to it; otherwise a page dialog for the poster is opened.
			if (RecentPhoto.getUserId(mActivity).equals(DialogPage.getUserId(mActivity))
					&& ConfigDialog.isDialogFragmentShowing(getFragmentManager(), ConfigDialog.dialogPage)) {
				dismiss();
			} else
				DialogPage.show(mActivity, getFragmentManager(),
						RecentPhoto.getUserId(mActivity),
						RecentPhoto.getUserAccount(mActivity),
						RecentPhoto.getUserName(mActivity),
						RecentPhoto.getUserCover(mActivity),
						RecentPhoto.getUserAvatar(mActivity));
		}

		else if (v.getId() == R.id.ibShareComment
				|| v.getId() == R.id.tvShareCountComment) {
			AnimationController.vAnimationClick(v);

			// The photo's fields are copied into RecentComment before DialogComment is opened; if
			// a comment dialog is already showing, the viewer closes instead.
			if (NetworkUtils.isInternetConnected(mActivity)) {
				if (!ConfigDialog.isDialogFragmentShowing(fragmentManager, ConfigDialog.dialogComment)) {
					RecentComment.vSave(mActivity,
							RecentPhoto.getShareId(mActivity),
							RecentPhoto.getShareType(mActivity),
							RecentPhoto.getUserId(mActivity),
							RecentPhoto.getUserAccount(mActivity),
							RecentPhoto.getUserName(mActivity),
							RecentPhoto.getUserCover(mActivity),
							RecentPhoto.getUserAvatar(mActivity),
							RecentPhoto.getShareText(mActivity),
							RecentPhoto.getShareURL(mActivity),
							RecentPhoto.getShareCountThank(mActivity),
							RecentPhoto.getShareCountComment(mActivity),
							RecentPhoto.isShareThanked(mActivity),
							RecentPhoto.getShareTime(mActivity),
							RecentPhoto.getShareDistance(mActivity), "", "", "");
					new DialogComment().show(fragmentManager, ConfigDialog.dialogComment);
				} else
					dismiss();
			} else {
				ToastController.vToastNoInternet(mActivity);	
			}
		}

		else if (v.getId() == R.id.ibShareThank) {
			AnimationController.vAnimationClick(v);

			// The thank is shown at once, with a pink heart and a count of stored + 1 (for example
			// 4 becomes 5), while Thank.insert runs on a background thread. Taps on an
			// already-thanked share do nothing.
			if (!RecentPhoto.isShareThanked(mActivity)) {
				if (NetworkUtils.isInternetConnected(mActivity)) {
					ibShareThank
					.setImageResource(R.drawable.ic_post_option_heart_pink);
					tvShareCountThank.setText(Integer.toString(RecentPhoto.getShareCountThank(mActivity) + 1));
					tvShareCountThank.setVisibility(View.VISIBLE);

					new Thread(new Runnable() {

						@Override
						public void run() {
							Thank.insert(mActivity,
									RecentPhoto.getShareId(mActivity));
						}
					}).start();
				} else {
					ToastController.vToastNoInternet(mActivity);	
				}
			}
		}

		else if (v.getId() == R.id.ibPhotoOptionBack) {
			dismiss();
		}

		else if (v.getId() == R.id.ibPhotoOptionSave) {
			// Same storage check as vSetAs; the processed bitmap goes to the save folder, then the
			// file is registered with the gallery and its path appears in a toast.
			if (Utils.isSDCardOK(FileUtils.folderMain)) {
				DialogController.vDialogLoadingShow(mActivity, mActivity
						.getString(R.string.dialogMessageProcessing), true);

				new Thread(new Runnable() {

					@Override
					public void run() {
						final String photoPath = PhotoProcess
								.getPathBitmapProcessed(mActivity,
										FileUtils.folderSavePhotos,
										PhotoUtils
										.getOriginBitmapFromImageView(ivTouch));

						mActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								DialogController.vDialogLoadingDismiss();

								PhotoUtils.vUpdatePhotoToGallery(mActivity, photoPath);

								ToastController.vToastLong(mActivity, String.format(getString(R.string.toastPhotoSaved), photoPath));
							}
						});
					}
				}).start();
			} else {
				ToastController.vToastSDCardNotOK(mActivity);
			}
		}

		else if (v.getId() == R.id.ibPhotoOptionRotate) {
			// The option type is stored before the list dialog opens; the tag check prevents a
			// duplicate list dialog.
			if (!ConfigDialog.isDialogFragmentShowing(getFragmentManager(), ConfigDialog.dialogListOptions)) {
				DialogListOptions.vSaveListOptionType(mActivity, DialogListOptions.optionsPhotoRotate);
				new DialogListOptions().show(getFragmentManager(), ConfigDialog.dialogListOptions);
			}
		}

		else if (v.getId() == R.id.ibPhotoOptionOther) {
			if (!ConfigDialog.isDialogFragmentShowing(getFragmentManager(), ConfigDialog.dialogListOptions)) {
				DialogListOptions.vSaveListOptionType(mActivity, DialogListOptions.optionsPhotoOther);
				new DialogListOptions().show(getFragmentManager(), ConfigDialog.dialogListOptions);
			}
		}
	}

	/**
	 * Hiding starts the slide-out animations and then sets GONE; showing sets VISIBLE first, so
	 * the slide-in animations have visible views to run on.
	 */
	private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {
		@Override
		public void onPhotoTap(View view, float x, float y) {
			if (rlPhotoInfo.getVisibility() == View.VISIBLE) {

				rlPhotoInfo.startAnimation(AnimationUtils.loadAnimation(
						mActivity, R.anim.slide_up_out));
				llPhotoOptions.startAnimation(AnimationUtils.loadAnimation(
						mActivity, R.anim.slide_down_out));

				rlPhotoInfo.setVisibility(View.GONE);
				llPhotoOptions.setVisibility(View.GONE);
			} else {
				rlPhotoInfo.setVisibility(View.VISIBLE);
				llPhotoOptions.setVisibility(View.VISIBLE);

				rlPhotoInfo.startAnimation(AnimationUtils.loadAnimation(
						mActivity, R.anim.slide_down_in));
				llPhotoOptions.startAnimation(AnimationUtils.loadAnimation(
						mActivity, R.anim.slide_up_in));
			}
		}

		
	}


	/**
	 * Looks the ad view up in the dialog and reveals it only once an ad has loaded.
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
		// Runs after onCreateDialog, so getDialog() already holds the inflated layout that
		// contains the ad view.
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
		// Releases the ad view before the fragment is destroyed; the null check covers a fragment
		// that never reached onResume.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
	
}
