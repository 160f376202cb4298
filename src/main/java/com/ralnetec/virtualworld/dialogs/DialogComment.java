/*
 * Shows one shared post in a full-screen dialog with its comments, and lets the signed-in user
 * read them, post a comment, thank the post and copy it. On creation the post is rebuilt from
 * values saved by RecentComment and drawn into a header view above a pull-to-refresh comment list.
 * Comments are fetched on a worker thread and bound on the UI thread, at start when the post has
 * comments and again on each pull. A posted comment appears in the list and count at once, and
 * both are taken back out if the server call returns null. All clicks go through one onClick
 * switch, and voice input returns through onActivityResult to a list-of-options dialog.
 */
package com.ralnetec.virtualworld.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnetec.virtualworld.R;
import com.ralnetec.virtualworld.adapters.CommentAdapter;
import com.ralnetec.virtualworld.adapters.items.CommentItem;
import com.ralnetec.virtualworld.adapters.items.ShareItem;
import com.ralnetec.virtualworld.messages.EmoticonsCode;
import com.ralnetec.virtualworld.photos.PhotoLoader;
import com.ralnetec.virtualworld.servers.KEY;
import com.ralnetec.virtualworld.servers.connects.Comment;
import com.ralnetec.virtualworld.servers.connects.Thank;
import com.ralnetec.virtualworld.settings.RecentComment;
import com.ralnetec.virtualworld.settings.RecentPhoto;
import com.ralnetec.virtualworld.settings.UserSigned;
import com.ralnetec.virtualworld.utils.FileUtils;
import com.ralnetec.virtualworld.utils.Utils;
import com.hoangcaodevsdk.controllers.AnimationController;
import com.hoangcaodevsdk.controllers.ClipboardController;
import com.hoangcaodevsdk.controllers.ToastController;
import com.hoangcaodevsdk.utils.DialogUtils;
import com.hoangcaodevsdk.utils.NetworkUtils;
import com.hoangcaodevsdk.utils.TextUtils;
import com.hoangcaodevsdk.utils.TimeUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogComment extends DialogFragment implements View.OnClickListener {
	
	/**
	 * The post being shown, built once in vInit from RecentComment; posting changes its comment
	 * count in place, thanking sets its thanked flag, and every click handler reads from it.
	 */
	private ShareItem item;
	
	private TextView tvHeaderTitle;
	private ImageButton ibHeaderLeft,ibHeaderRight;
	
	/**
	 * Static so vAppendEditText can reach it without an instance; it holds the footer of whichever
	 * dialog ran vInit last.
	 */
	private static EditText etFooter;
	private ImageButton ibFooterLeft,ibFooterRight;
	private Button btOptionCopy;
	
	private PullToRefreshListView lvComments;
	/**
	 * Inner ListView of the pull-to-refresh wrapper; the header view and the scroll calls go on
	 * this one.
	 */
	private ListView lvCommentsNormal;

	/** Header listview_comment */
	private TextView tvUserAccount,tvUserName,tvShareText,tvShareInfo,tvShareCountThank;
	private TextView tvThreadTitle,tvThreadBody,tvShareCountComment;
	private ImageView ivUserAvatar,ivSharePhoto;
	private ImageButton ibShareThank;
	private RelativeLayout rlPhoto,rlAudio,rlThread;
	private RelativeLayout rlOptions;
	private AdView adView;
		
	/**
	 * Request code for the speech activity, matched again in onActivityResult.
	 */
	private int requestCodeVoice = 1;
	
	private Activity mActivity;
	private FragmentManager mFragmentManager;
	/**
	 * Null until the first load or the first post; vInitComments replaces it on every call, while
	 * vPostAComment creates it only when it is still null.
	 */
	private CommentAdapter commentAdapter;
	private RelativeLayout layoutCommentTitle;
	
	/**
	 * Keeps the activity and fragment manager; mActivity is later the context for loaders and
	 * toasts and the target of runOnUiThread.
	 */
	@Override
	public void onAttach(Activity activity) {
		mActivity = activity;
		mFragmentManager = getFragmentManager();
		super.onAttach(activity);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = DialogUtils.getNewDialog(mActivity);
		dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimZoomInOut;
		// Keeps the keyboard closed when the dialog opens, even though the footer holds an edit
		// text.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		dialog.setContentView(R.layout.dialog_comment);
		dialog.show();
		
		vInit(dialog);
		
		// Records through ConfigDialog that the comment dialog was the last dialog type opened.
		ConfigDialog.vSaveRecentDialogType(mActivity,ConfigDialog.dialogTypeComment);
		return dialog;
	}	
	
	/**
	 * Binds all views, fills the header from the stored post, wires the listeners and starts the
	 * first comment load when the stored count is above zero.
	 */
	private void vInit(Dialog d){		
		tvHeaderTitle = (TextView) d.findViewById(R.id.tvHeaderTitle);
		ibHeaderLeft = (ImageButton) d.findViewById(R.id.ibHeaderLeft);
		ibHeaderRight = (ImageButton) d.findViewById(R.id.ibHeaderRight);

		etFooter = (EditText) d.findViewById(R.id.etFooter);
		ibFooterLeft = (ImageButton) d.findViewById(R.id.ibFooterLeft);
		ibFooterRight = (ImageButton) d.findViewById(R.id.ibFooterRight);

		tvHeaderTitle.setText(getString(R.string.dialogTitleComment));
		ibHeaderLeft.setImageResource(R.drawable.ic_back_white);
		ibHeaderRight.setImageResource(R.drawable.ic_spinner_white);

		etFooter.setHint(getString(R.string.hintComment));
		ibFooterRight.setImageResource(R.drawable.ic_micro_greenb);
		
		lvComments = (PullToRefreshListView) d.findViewById(R.id.lvComments);
		lvCommentsNormal = lvComments.getRefreshableView();
		
		View header = mActivity.getLayoutInflater().inflate(R.layout.ui_header_comment, null);
		// The header is not selectable, so taps on it are not list item clicks, and it scrolls
		// together with the comments.
		lvCommentsNormal.addHeaderView(header,null,false);
		// On older Android versions a header must be added before an adapter is set, so the header
		// goes in first and the list holds no comments until a load or post attaches one.
		lvComments.setAdapter(null);
				
		layoutCommentTitle = (RelativeLayout) header.findViewById(R.id.layoutCommentTitle);
		
		rlPhoto = (RelativeLayout) header.findViewById(R.id.rlPhoto);		
		rlAudio = (RelativeLayout) header.findViewById(R.id.rlAudio);
		
		tvUserName = (TextView) header.findViewById(R.id.tvUserName);		
		tvUserAccount = (TextView) header.findViewById(R.id.tvUserAccount);
		ivUserAvatar = (ImageView) header.findViewById(R.id.ivUserAvatar);
		tvShareText = (TextView) header.findViewById(R.id.tvShareText);
		
		ivSharePhoto = (ImageView) header.findViewById(R.id.ivSharePhoto);
		tvShareCountComment = (TextView) header.findViewById(R.id.tvShareCountComment);
		ibShareThank = (ImageButton) header.findViewById(R.id.ibShareThank);
		tvShareCountThank = (TextView) header.findViewById(R.id.tvShareCountThank);
        tvShareInfo = (TextView) header.findViewById(R.id.tvShareInfo);
        
        rlOptions = (RelativeLayout) header.findViewById(R.id.rlOptions);
        btOptionCopy = (Button) header.findViewById(R.id.btOptionCopy);
		
		rlThread = (RelativeLayout) header.findViewById(R.id.rlThread);
		tvThreadTitle = (TextView) header.findViewById(R.id.tvThreadTitle);
		tvThreadBody = (TextView) header.findViewById(R.id.tvThreadBody);
		
		/** DisplayData on UI Header */
		item = new ShareItem(RecentComment.getShareId(mActivity),RecentComment.getShareType(mActivity),
				RecentComment.getUserId(mActivity),RecentComment.getUserAccount(mActivity),RecentComment.getUserName(mActivity),
				RecentComment.getUserCover(mActivity),RecentComment.getUserAvatar(mActivity),RecentComment.getShareText(mActivity),
				RecentComment.getShareURL(mActivity),RecentComment.getShareCountThank(mActivity),RecentComment.getShareCountComment(mActivity),
				RecentComment.isShareThanked(mActivity),RecentComment.getShareTime(mActivity),RecentComment.getShareDistance(mActivity),
				RecentComment.getThreadId(mActivity),RecentComment.getThreadTitle(mActivity),RecentComment.getThreadBody(mActivity)
				);
		
		// Everything below reads from item, so the header shows the values last saved to
		// RecentComment, not a fresh server copy.
		tvUserName.setText(item.userName);
		tvUserAccount.setText(item.userAccount);
		PhotoLoader.loadAvatarCircle(item.userAvatar, ivUserAvatar, mActivity);
		// The HTML in the share text is reduced to plain text first, and emoticon codes in that
		// text are then turned into images.
		tvShareText.setText(EmoticonsCode.getSmiledText(mActivity, Html.fromHtml(item.shareText).toString()));
		// Empty share text hides both the text and the divider below it.
		tvShareText.setVisibility(item.shareText.length()>0 ? View.VISIBLE : View.GONE);
		header.findViewById(R.id.vBelowText).setVisibility(item.shareText.length()>0 ? View.VISIBLE : View.GONE);
		// shareType picks the block: "photo", "audio" or "thread"; any other type shows none of
		// the three, and the photo is loaded only for "photo".
		rlPhoto.setVisibility(item.shareType.equals("photo") ? View.VISIBLE : View.GONE);
		if(item.shareType.equals("photo")) PhotoLoader.loadPhoto(item.shareURL, ivSharePhoto,mActivity);
		rlAudio.setVisibility(item.shareType.equals("audio") ? View.VISIBLE : View.GONE);
		rlThread.setVisibility(item.shareType.equals("thread") ? View.VISIBLE : View.GONE);
		// Thread title and body are filled for every type but are visible only when rlThread is.
		tvThreadTitle.setText(item.threadTitle);
	    tvThreadBody.setText(Html.fromHtml(item.threadBody));
		tvShareCountComment.setText(Integer.toString(item.shareCountComment));
		// A count of zero hides the number rather than showing 0; the thank count below follows
		// the same rule.
		tvShareCountComment.setVisibility(item.shareCountComment > 0 ? View.VISIBLE : View.GONE);
		tvShareCountThank.setText(Integer.toString(item.shareCountThank));
		tvShareCountThank.setVisibility(item.shareCountThank > 0 ? View.VISIBLE : View.GONE);
		ibShareThank.setImageResource(item.shareThanked ? R.drawable.ic_post_option_heart_pink : R.drawable.ic_post_option_heart_gray);
		// Shows the distance when TextUtils.isStringNull reports it present, otherwise the share
		// time.
		tvShareInfo.setText(TextUtils.isStringNull(item.shareDistance) ?  item.shareTime : item.shareDistance);
		
		/** Pull to refresh **/
		lvComments.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            
            // Stamps the pull header with the current date and time, abbreviated, then reloads;
            // vInitComments builds a new adapter, so a refresh replaces the list rather than
            // adding to it.
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Update the LastUpdatedLabel
                String label = DateUtils.formatDateTime(mActivity, System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                vInitComments(tvShareCountComment);
            }
        });	
						
		/** Animation Enter Text **/
		etFooter.setOnKeyListener(new View.OnKeyListener() {
			// Enter on key-up clicks the footer button, so the keyboard takes the same
			// send-or-voice path as a tap; only that event is reported as handled.
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
					ibFooterRight.performClick();
					handled =  true;
				}
				return handled;
			}
		});
		
		etFooter.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The footer button has two roles that follow the text: non-empty text shows the
				// send icon, empty text shows the microphone, matching the length test in onClick.
				if(s.length() > 0){
					ibFooterRight.setImageResource(R.drawable.ic_send_greenb);
					ibFooterRight.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.blink));
				}else{
					ibFooterRight.setImageResource(R.drawable.ic_micro_greenb);
					ibFooterRight.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.alpha));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// Only a post with comments starts a load and spins the header icon; with zero comments
		// the spinner is hidden and the list shows just the header.
		if(item.shareCountComment > 0){
			ibHeaderRight.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.rotate_spinner));
			vInitComments(tvShareCountComment);
			layoutCommentTitle.setVisibility(View.VISIBLE);
		}else{
			ibHeaderRight.setVisibility(View.GONE);
		}
		
		/** Implements onClick */
		ibHeaderLeft.setOnClickListener(this);
		tvUserName.setOnClickListener(this);
		tvUserAccount.setOnClickListener(this);
		ivUserAvatar.setOnClickListener(this);
		btOptionCopy.setOnClickListener(this);
		ibShareThank.setOnClickListener(this);
		ibFooterLeft.setOnClickListener(this);
		ibFooterRight.setOnClickListener(this);
		ivSharePhoto.setOnClickListener(this);
		rlAudio.setOnClickListener(this);
		rlThread.setOnClickListener(this);
		// The options button is looked up on the dialog, not on the header view.
		d.findViewById(R.id.ibOptions).setOnClickListener(this);
		
	}
	
	/** Display comment on listview */
	private void vInitComments(final TextView tvShareCountComment){	
		commentAdapter = new CommentAdapter(mActivity, getFragmentManager());
		// Comment.get is a server call, so it runs off the UI thread and its result is handed back
		// with runOnUiThread, since views may only be touched there.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final JSONObject jsonObject = Comment.get(mActivity, item.shareId); // Call Server
				mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						/** Get Data from server */
                        try {
                            // A null response skips parsing but still ends the refresh and hides
                            // the spinner below.
                            if (jsonObject != null) {
                                JSONArray jsonArray = jsonObject.getJSONArray("comments");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jo = jsonArray.getJSONObject(i);

                                    // Every comment object must carry all seven keys; a missing
                                    // one throws JSONException, which skips the rest of the block,
                                    // so this call's adapter is never attached and the list keeps
                                    // what it had.
                                    String userId = jo.getString(KEY.userId);
                                    String userAccount = jo.getString(KEY.userAccount);
                                    String userName = jo.getString(KEY.userName);
                                    String userCover = jo.getString(KEY.userCover);
                                    String userAvatar = jo.getString(KEY.userAvatar);
                                    String commentText = jo.getString("commentText");
                                    String commentTime = jo.getString("commentTime");

                                    commentAdapter.add(new CommentItem(userId, userAccount, userName, userCover, userAvatar, commentText, commentTime));
                                }

                                // The title row is shown when the server total is non-zero; it is
                                // never hidden here.
                                if (Integer.parseInt(jsonObject.getString("total")) != 0)
                                    layoutCommentTitle.setVisibility(View.VISIBLE);
                                lvComments.setAdapter(commentAdapter);
                                commentAdapter.notifyDataSetChanged();
                                // The count is re-shown from item, not from the server total or
                                // the number of rows loaded.
                                tvShareCountComment.setText(Integer.toString(item.shareCountComment));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
						// Runs whether or not parsing worked, so the pull indicator always stops.
						lvComments.onRefreshComplete();
						lvCommentsNormal = lvComments.getRefreshableView();
						// The header sits in a row ahead of the comments, so count + 1 aims at the
						// end of the list; with 3 comments the target position is 4.
						lvCommentsNormal.smoothScrollToPosition(commentAdapter.getCount() + 1);
						lvCommentsNormal.setFastScrollEnabled(true);
						ibHeaderRight.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.alpha));
						// The spinner fades and is then hidden once the load has finished.
						ibHeaderRight.setVisibility(View.GONE);
					}
				});
			}
		}).start();
				
	}
		
	/**
	 * Adds the comment locally first and sends it afterwards, undoing the local change if the
	 * server call returns null.
	 */
	private void vPostAComment(final String comments){
		// The adapter is still null when the dialog opened with no comments and nothing was
		// loaded, so one is made and attached here.
		if(commentAdapter == null){
			commentAdapter = new CommentAdapter(mActivity, getFragmentManager());
			lvComments.setAdapter(commentAdapter);
		}
		layoutCommentTitle.setVisibility(View.VISIBLE);
		ibHeaderRight.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.rotate_spinner));
		// The author comes from the signed-in user and the time is the current date and time.
		final CommentItem commentItem = new CommentItem(UserSigned.getUserId(mActivity),UserSigned.getUserAccount(mActivity),
				UserSigned.getUserName(mActivity),UserSigned.getUserCover(mActivity), 
				UserSigned.getUserAvatar(mActivity),comments,TimeUtils.getCurrentDateTime());
		commentAdapter.add(commentItem);
		commentAdapter.notifyDataSetChanged();		
		
		/** Update tvShareCountComment */
		tvShareCountComment.setVisibility(View.VISIBLE);
		// Pre-increment changes item and the shown number together, e.g. 4 becomes 5 in both.
		tvShareCountComment.setText(Integer.toString(++item.shareCountComment));
		
		lvCommentsNormal.smoothScrollToPosition(commentAdapter.getCount() + 1);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Comment.insert runs on a worker thread; only a null result counts as failure.
				final JSONObject jsonObject = Comment.insert(mActivity, item.shareId, comments); // Call Server
				mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(jsonObject != null){
							commentAdapter.notifyDataSetChanged();
						}else{
							ToastController.vToastCannotConnectToServer(mActivity);
							// The text goes back into the footer so the user can send it again,
							// which also switches the button back to the send icon.
							etFooter.setText(comments);
							// Not saved: the comment and its count come off again
							commentAdapter.remove(commentItem);
							// Pre-decrement undoes the earlier increment, e.g. 5 back to 4, after
							// the item is removed from the list.
							tvShareCountComment.setText(Integer.toString(--item.shareCountComment));
						}
						// Replaces the rotating spinner animation; the icon's visibility is not
						// changed here.
						ibHeaderRight.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.none));
					}
				});
			}
		}).start();
	}
	
	/**
	 * Appends the tag at the end of the footer text, not at the cursor; a dialog must have run
	 * vInit first, since etFooter is null before that.
	 */
	public static void vAppendEditText(String tag){
		etFooter.append(tag);
	}
	
	@Override
	public void onClick(View v) {
		// Every click gets the click animation except the photo, which opens the viewer instead.
		if(v.getId() != R.id.ivSharePhoto) AnimationController.vAnimationClick(v);
		switch (v.getId()) {
		// Avatar and account name forward to the user name, so all three open the same user page.
		case R.id.ivUserAvatar:
			tvUserName.performClick();
			break;
		case R.id.tvUserName:
			DialogPage.show(mActivity, getFragmentManager(), item.userId, item.userAccount, item.userName, item.userCover, item.userAvatar);
			break;
		case R.id.tvUserAccount:
			tvUserName.performClick();
			break;
		case R.id.ibHeaderLeft:
			dismiss();
			break;
		case R.id.rlAudio:
			// Stops when the URL is missing, storage is not ready, or a player is already showing;
			// only the first two cases raise a toast, and the third returns silently.
			if(TextUtils.isStringNull(item.shareURL) || !Utils.isSDCardOK(FileUtils.folderMain) || ConfigDialog.isDialogFragmentShowing(mFragmentManager, ConfigDialog.dialogAudioPlayer) ){
				if(TextUtils.isStringNull(item.shareURL)) ToastController.vToastShort(mActivity, "Audio file not found");
				if(!Utils.isSDCardOK(FileUtils.folderMain)) ToastController.vToastSDCardNotOK(mActivity);
				return;
			}
			// The URL is saved before the player is shown so the player can read it.
			DialogAudioPlayer.vSaveAudioURL(mActivity, item.shareURL);
			new DialogAudioPlayer().show(mFragmentManager,ConfigDialog.dialogAudioPlayer);
			break;
		case R.id.rlThread:
			DialogThread.show(mActivity, mFragmentManager, item.threadTitle, item.threadBody);
			break;
		case R.id.ibOptions:
			if(rlOptions.getVisibility() == View.GONE){
				rlOptions.setVisibility(View.VISIBLE);
			}else{
				rlOptions.setVisibility(View.GONE);
			}
			break;
		case R.id.btOptionCopy:
			rlOptions.setVisibility(View.GONE);
			// Copies the share text and URL joined by one space, e.g. text "hi" and URL "u" give
			// "hi u".
			ClipboardController.copy(mActivity, item.shareText + " " + item.shareURL);
			break;
		case R.id.ibFooterLeft:
			DialogMessageUpgrade.vShow(mFragmentManager);
			break;
		case R.id.ibFooterRight:
			// Both posting and voice input need a connection, so the check comes before the
			// text-length test.
			if(NetworkUtils.isInternetConnected(mActivity)){
				if(etFooter.length()>0){
					/** POST A COMMENT **/
					vPostAComment(etFooter.getText().toString());
					etFooter.setText(null);
				}else{
					/** Start voice recognition */
					vVoiceRecognition();
				}
			}else{
				ToastController.vToastNoInternet(mActivity);
			}
			break;
		case R.id.ibShareThank:
			// A post can be thanked only once; a second tap does nothing.
			if(!item.shareThanked){
				if(NetworkUtils.isInternetConnected(mActivity)){
					item.shareThanked = true;
					ibShareThank.setImageResource(R.drawable.ic_post_option_heart_pink);
					// The shown number is item.shareCountThank + 1, while the field itself keeps
					// the old count.
					tvShareCountThank.setText(Integer.toString(item.shareCountThank + 1));
					tvShareCountThank.setVisibility(View.VISIBLE);
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							// Sends the thank for the share id saved in RecentComment, the same
							// source that built item.
							Thank.insert(mActivity, RecentComment.getShareId(mActivity));
						}
					}).start();
				}else{
					ToastController.vToastNoInternet(mActivity);
				}				
			}
			break;
		case R.id.ivSharePhoto:
			// Opens the viewer only if it is not already showing, after saving the post to
			// RecentPhoto for the viewer to read.
			if(!ConfigDialog.isDialogFragmentShowing(mFragmentManager, ConfigDialog.dialogPhotoViewer)){
				RecentPhoto.vSave(mActivity, item.shareId, item.shareType, item.userId, item.userAccount, item.userName, 
						item.userCover, item.userAvatar, item.shareText, item.shareURL, item.shareCountThank, item.shareCountComment, 
						item.shareThanked, item.shareTime, item.shareDistance);				
				new DialogPhotoViewer().show(mFragmentManager,ConfigDialog.dialogPhotoViewer);
			}
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Asks the system speech activity for free-form input, prompted with the app name; the text
	 * comes back in onActivityResult under requestCodeVoice.
	 */
	private void vVoiceRecognition(){
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,getString(R.string.appName));
        startActivityForResult(intent, requestCodeVoice);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful voice results are used; a cancelled recognition is ignored.
		if(requestCode == requestCodeVoice && resultCode == Activity.RESULT_OK){
			// The candidate texts are handed over through a static field on DialogListOptions, set
			// before that dialog is shown.
			DialogListOptions.arrayListVoiceResults = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// Posting delays showing the next dialog until after onActivityResult returns, rather
			// than showing a fragment inside the result callback.
			new Handler().post(new Runnable() {
				
				@Override
				public void run() {
					if(!ConfigDialog.isDialogFragmentShowing(getFragmentManager(), ConfigDialog.dialogListOptions)){
						DialogListOptions.vSaveListOptionType(mActivity, DialogListOptions.optionVoiceResults);
						new DialogListOptions().show(getFragmentManager(), ConfigDialog.dialogListOptions);
					}
				}
			});
		}
	}
	
	/**
	 * Looks up the ad view inside the dialog's content, gives it a listener that shows the view
	 * once an ad has loaded, and then requests an ad.
	 */
	private void vInitAdmob(){
		adView = (AdView) getDialog().findViewById(R.id.adView);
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
		// vInitAdmob runs on every resume, so each return to the dialog sets a new listener and
		// requests a new ad before resuming the view.
		vInitAdmob();
		if (adView != null) adView.resume();
		super.onResume();
	}
	
	@Override
	public void onPause() {
		// The ad view is paused and later destroyed with the fragment; the null checks cover the
		// time before the first resume.
		if (adView != null) adView.pause();
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		if (adView != null) adView.destroy();
		super.onDestroy();
	}

}
