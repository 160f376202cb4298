/*
 * Shows a translucent, zoom-animated list dialog whose rows depend on a type stored in the
 * Settings.clientData preferences: photo rotations, photo "set as" choices, or voice results.
 * Callers save the type with vSaveListOptionType before showing the fragment, and for voice
 * results they also fill arrayListVoiceResults. onCreateDialog reads the type back to choose an
 * init method. Row taps dismiss the dialog and call static methods on DialogPhotoViewer,
 * FragmentMessageCurrent or DialogComment.
 */
package com.ralnetec.virtualworld.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnetec.virtualworld.R;
import com.ralnetec.virtualworld.fragments.FragmentMessageCurrent;
import com.ralnetec.virtualworld.settings.Settings;

import java.util.ArrayList;

public class DialogListOptions extends DialogFragment
		implements OnClickListener {
	private RelativeLayout layoutListOptions;
	private ListView lvOptions;
	private static Activity mActivity;
	/**
	 * Public and static. It must hold the strings before a dialog of type optionVoiceResults is
	 * created, because vInitVoiceResults hands it straight to the adapter.
	 */
	public static ArrayList<String> arrayListVoiceResults;
	/**
	 * Rebuilt by each photo init method; a row's click position equals its index here.
	 */
	private ArrayList<String> arrayOptions;

	@Override
	public void onAttach(Activity activity) {
		mActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Init Dialog
		Dialog dialog = new Dialog(getActivity(),
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimZoomInOut;
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Generate View
		dialog.setContentView(R.layout.dialog_list_options);

		dialog.show();

		// Init Views
		layoutListOptions = (RelativeLayout) dialog.findViewById(R.id.layoutListOptions);
		lvOptions = (ListView) dialog.findViewById(R.id.lvOptions);

		// Init Listener
		layoutListOptions.setOnClickListener(this);

		// Init Options

		if (getListOptionsType() == optionsPhotoRotate) {
			vInitOptionsPhotoRotate();
		} else if (getListOptionsType() == optionsPhotoOther) {
			vInitOptionsPhotoOther();
		}

		// Init Voice Results
		if (getListOptionsType() == optionVoiceResults) {
			vInitVoiceResults();
		}

		return dialog;
	}

	// Init Voice Results
	private void vInitVoiceResults() {
		lvOptions.setAdapter(new ArrayAdapter<String>(getActivity(),
				R.layout.ui_list_item_1line, arrayListVoiceResults));
		lvOptions.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Takes the text from the clicked row view. This works because ui_list_item_1line
				// is used as a plain ArrayAdapter item layout, so its root is a TextView.
				String stringVoiceResult = ((TextView) view).getText().toString();

				// The target follows ConfigDialog's recent dialog type: message appends to
				// FragmentMessageCurrent and comment appends to DialogComment. Any other type
				// appends nothing but still dismisses.
				if (ConfigDialog.getRecentDialogType(mActivity) == ConfigDialog.dialogTypeMessage) {
					FragmentMessageCurrent.vAppendEditText(stringVoiceResult);

				} else if (ConfigDialog.getRecentDialogType(mActivity) == ConfigDialog.dialogTypeComment) {
					DialogComment.vAppendEditText(stringVoiceResult);
				}

				dismiss();
			}
		});
	}

	// Init Option Photo Rotate
	private void vInitOptionsPhotoRotate() {
		arrayOptions = new ArrayList<String>();
		arrayOptions.add(getString(R.string.photoRotateRight));
		arrayOptions.add(getString(R.string.photoRotateLeft));
		arrayOptions.add(getString(R.string.photoRotateReverse));
		arrayOptions.add(getString(R.string.photoRotateAuto));
		arrayOptions.add(getString(R.string.photoRotateNot));

		lvOptions.setAdapter(new ArrayAdapter<String>(getActivity(),
				R.layout.ui_list_item_1line, arrayOptions));
		lvOptions.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Closes first, then applies the rotation. Positions 0 to 4 match right, left,
				// reverse, auto and not, in the add order above.
				dismiss();

				if (position == 0) {
					DialogPhotoViewer.vRotateRight();
				}

				if (position == 1) {
					DialogPhotoViewer.vRotateLeft();
				}

				if (position == 2) {
					DialogPhotoViewer.vRotateReverse();
				}

				if (position == 3) {
					DialogPhotoViewer.vRotateAuto();
				}

				if (position == 4) {
					DialogPhotoViewer.vRotateNot();
				}
			}
		});
	}

	// InitOptionPhotoOther
	private void vInitOptionsPhotoOther() {
		arrayOptions = new ArrayList<String>();
		arrayOptions.add(getString(R.string.photoOptionSetAsCover));
		arrayOptions.add(getString(R.string.photoOptionSetAsAvatar));

		lvOptions.setAdapter(new ArrayAdapter<String>(getActivity(),
				R.layout.ui_list_item_1line, arrayOptions));
		lvOptions.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				dismiss();

				// 1 = set as cover, 2 = set as avatar
				if (position == 0) {
					// setAs is a shared static on DialogPhotoViewer. It is set before vSetAs,
					// which is called for either row.
					DialogPhotoViewer.setAs = 1;
				}

				if (position == 1) {
					DialogPhotoViewer.setAs = 2;
				}

				DialogPhotoViewer.vSetAs();
			}
		});
	}

	// LuuListOptions
	public static void vSaveListOptionType(Context mContext, int listOptionsType) {
		// Stores into Settings.clientData, whereas DialogFilter uses its own preference file; the
		// commit result is ignored.
		SharedPreferences sp = mContext.getSharedPreferences(Settings.clientData, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(DialogListOptions.listOptionsType, listOptionsType);
		editor.commit();
	}

	// LayListOptions
	private int getListOptionsType() {
		SharedPreferences sp = mActivity.getSharedPreferences(Settings.clientData, Context.MODE_PRIVATE);
		// The default 0 matches none of the three type constants.
		return sp.getInt(DialogListOptions.listOptionsType, 0);
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.layoutListOptions) {

			dismiss();
		}
	}

	// Var
	private static String listOptionsType = "listOptionsType";
	/**
	 * Public, mutable static codes 1 to 3 that callers pass to vSaveListOptionType.
	 */
	public static int optionsPhotoRotate = 1;
	public static int optionsPhotoOther = 2;
	public static int optionVoiceResults = 3;
}
