/*
 * Builds the grid with three action icons instead of emoticons. When the tab is 0, initEmoticons
 * resolves taps on it by position rather than by a string array.
 */
package com.ralnetec.virtualworld.messages;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnetec.virtualworld.R;

import java.util.ArrayList;

public class MessageUpgradeMedia extends Fragment {
	
	/**
	 * Assigned in onAttach before onCreateView runs, so it can be handed to initEmoticons.
	 */
	private Activity mActivity;
	public static Fragment newInstance() {
		return new MessageUpgradeMedia();
	}
	
	@Override
	public void onAttach(Activity activity) {
		mActivity = activity;
		super.onAttach(activity);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.ui_message_upgrade_grid, null);
		ArrayList<Integer> listEmoticons = new ArrayList<Integer>();
		
		// Order is fixed by the tab 0 branch in MessageUpgradeInit: position 0 runs the photo
		// chooser, 1 opens the camera and 2 the audio recorder.
		listEmoticons.add(R.drawable.ic_post_photo);
		listEmoticons.add(R.drawable.ic_post_camera);
		listEmoticons.add(R.drawable.ic_post_audio);
		
		MessageUpgradeInit.initEmoticons(mActivity, getFragmentManager(), listEmoticons, viewGroup);
		return viewGroup;
	}
}
