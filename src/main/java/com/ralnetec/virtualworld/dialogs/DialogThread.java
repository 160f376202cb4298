/*
 * Shows a translucent full-screen popup with a thread's title and body, which a tap on the root
 * layout dismisses. The static show method first stores both strings in a SharedPreferences file
 * named after TAG and then adds the fragment, and vInit reads them back from that file rather than
 * from fragment arguments. If a fragment tagged ConfigDialog.dialogThread is already showing, show
 * neither saves nor shows anything.
 */
package com.ralnetec.virtualworld.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralnetec.virtualworld.R;
import com.ralnetec.virtualworld.messages.EmoticonsCode;

public class DialogThread extends DialogFragment implements View.OnClickListener {
	private Activity mActivity;
	private static String TAG = "DialogThread";
	private static String threadTitle = "threadTitle";
	private static String threadBody = "threadBody";

	@Override
	public void onAttach(Activity activity) {
		this.mActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog mDialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar);
		mDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimZoomInOut;
		mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mDialog.setContentView(R.layout.dialog_thread);
		mDialog.show();
		
		vInit(mDialog);

		return mDialog;
	}

	private void vInit(Dialog mDialog) {
		mDialog.findViewById(R.id.rlParent).setOnClickListener(this);
		TextView tvThreadTitle = (TextView) mDialog.findViewById(R.id.tvThreadTitle);
		TextView tvThreadBody = (TextView) mDialog.findViewById(R.id.tvThreadBody);
		
		tvThreadTitle.setText(getThreadTitle(mActivity));
		// The body is parsed as HTML and turned into plain text with toString, which drops its
		// formatting, before getSmiledText processes it.
		tvThreadBody.setText(EmoticonsCode.getSmiledText(mActivity, 
				Html.fromHtml(getThreadBody(mActivity)).toString()));
	}

	@Override
	public void onClick(View v) {
		// Only taps on the root layout dismiss the popup; any other id is ignored.
		switch (v.getId()) {
		case R.id.rlParent:
			dismiss();
			break;
		default:
			break;
		}
	}
	
	/**
	 * commit writes synchronously, so the strings are stored before show adds the fragment that
	 * reads them.
	 */
	private static void vSaveData(Context mContext, String mThreadTitle, String mThreadBody) {
		mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit()
		.putString(threadTitle, mThreadTitle)
		.putString(threadBody, mThreadBody)
		.commit();
	}
	
	/**
	 * Returns "" when nothing has been saved under the key.
	 */
	private String getThreadTitle(Context mContext) {
		return mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE)
				.getString(threadTitle, "");
	}
	
	private String getThreadBody(Context mContext) {
		return mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE)
				.getString(threadBody, "");
	}

	public static void show(Context mContext, FragmentManager mFragmentManager, String mThreadTitle, String mThreadBody) {
		if (!ConfigDialog.isDialogFragmentShowing(mFragmentManager, ConfigDialog.dialogThread)) {
			vSaveData(mContext, mThreadTitle, mThreadBody);
			new DialogThread().show(mFragmentManager, ConfigDialog.dialogThread);
		}
	}

}
