/*
 * Wires an emoticon or media grid to its adapter and turns a tap into an action based on two
 * values read at click time: the current tab from DialogMessageUpgrade and the recent dialog type
 * from ConfigDialog. Tab 0 treats positions 0, 1 and 2 as photo, camera and audio actions, but
 * only for the message dialog type. Tabs 1 to 3 load a string array and append the entry at the
 * tapped position to the message or comment text field. Every tap ends by closing the dialog
 * through the supplied fragment manager.
 */
package com.ralnetec.virtualworld.messages;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ralnetec.virtualworld.ActivityCamera;
import com.ralnetec.virtualworld.R;
import com.ralnetec.virtualworld.adapters.MessageUpgradeAdapter;
import com.ralnetec.virtualworld.audiorecorder.ActivityRecordAudio;
import com.ralnetec.virtualworld.dialogs.ConfigDialog;
import com.ralnetec.virtualworld.dialogs.DialogComment;
import com.ralnetec.virtualworld.dialogs.DialogMessageUpgrade;
import com.ralnetec.virtualworld.fragments.FragmentMessageCurrent;
import com.hoangcaodevsdk.controllers.AnimationController;
import com.hoangcaodevsdk.controllers.ToastController;

import java.util.ArrayList;

public class MessageUpgradeInit {
	/**
	 * Static and shared by every grid. On tabs 1 to 3 it is reassigned on each tap just before it
	 * is indexed; on tab 0 it is left unchanged and not read.
	 */
	private static String[] emoticonsArray;
	public static void initEmoticons(final Activity mActivity, final FragmentManager fragmentManager, final ArrayList<Integer> listEmoticons, ViewGroup vg) {
		
		// listEmoticons supplies only the images. The text inserted for a tap comes from the
		// string array, matched by position.
		MessageUpgradeAdapter messageUpgradeAdapter = new MessageUpgradeAdapter(mActivity, listEmoticons);
		GridView gvEmoticons = (GridView) vg.findViewById(R.id.gvEmoticons);
		gvEmoticons.setAdapter(messageUpgradeAdapter);
		gvEmoticons.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AnimationController.vAnimationClick(view);
				// On tab 0, position 1 with the message dialog type sets the camera flag and
				// starts ActivityCamera. Any other dialog type only shows a toast.
				if (DialogMessageUpgrade.getCurrentTab(mActivity)==0) {
					if (ConfigDialog.getRecentDialogType(mActivity)==ConfigDialog.dialogTypeMessage) {
						if(position==0){
							FragmentMessageCurrent.vChoosePhoto();
						} else if(position==1){
							// The flag is set before startActivity, so it is already true when the
							// camera activity starts.
							FragmentMessageCurrent.isEnableOpenCamera=true;
							mActivity.startActivity(new Intent(mActivity, ActivityCamera.class));
						} else if(position==2){
							// Stores audioForTypeMessage for the recorder before launching it.
							ActivityRecordAudio.vSaveAudioForType(mActivity, ActivityRecordAudio.audioForTypeMessage);
							mActivity.startActivity(new Intent(mActivity, ActivityRecordAudio.class));
						}
					} else {
						ToastController.vToastShort(mActivity, mActivity.getString(R.string.toastNotSupportSendPhotoHere));
					}
					
				} else if (DialogMessageUpgrade.getCurrentTab(mActivity)==1) {
					emoticonsArray = mActivity.getResources().getStringArray(R.array.emoticonsNormal);
				} else if (DialogMessageUpgrade.getCurrentTab(mActivity)==2) {
					emoticonsArray = mActivity.getResources().getStringArray(R.array.emoticonsBoy);
				} else if (DialogMessageUpgrade.getCurrentTab(mActivity)==3) {
					emoticonsArray = mActivity.getResources().getStringArray(R.array.emoticonsGirl);
				}
				
				// For example, on tab 2 a tap at position 4 appends entry 4 of emoticonsBoy. The
				// tapped position must stay below that array's length. If the dialog type is
				// neither message nor comment, nothing is appended.
				if (DialogMessageUpgrade.getCurrentTab(mActivity)!=0) {
					if (ConfigDialog.getRecentDialogType(mActivity)==ConfigDialog.dialogTypeMessage) {
						FragmentMessageCurrent.vAppendEditText(emoticonsArray[position]);
					} else if (ConfigDialog.getRecentDialogType(mActivity)==ConfigDialog.dialogTypeComment) {
						DialogComment.vAppendEditText(emoticonsArray[position]);
					}
				}
				// Runs for every tap, including the unsupported-type toast and positions on tab 0
				// that match no branch.
				DialogMessageUpgrade.vClose(fragmentManager);
			}
		});
	}
	
	
}
