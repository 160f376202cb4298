/*
 * Builds the shared emoticon grid with twenty teddy_girl drawables. It passes the activity, the
 * fragment manager, the ordered list and the inflated view to MessageUpgradeInit.initEmoticons,
 * which sets the adapter and decides what each tap does.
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

public class MessageUpgradeEmoTeddyGirl extends Fragment {
	
	/**
	 * Assigned in onAttach, which runs before onCreateView, so it is available when the grid is
	 * wired.
	 */
	private Activity mActivity;
	public static Fragment newInstance() {
		return new MessageUpgradeEmoTeddyGirl();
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
		
		// The index in this list is the index used into the tab's string array on a tap. For
		// example, teddy_girl_1 is position 0 and teddy_girl_20 is position 19, so the order must
		// follow that array.
		listEmoticons.add(R.drawable.teddy_girl_1);
		listEmoticons.add(R.drawable.teddy_girl_2);
		listEmoticons.add(R.drawable.teddy_girl_3);
		listEmoticons.add(R.drawable.teddy_girl_4);
		listEmoticons.add(R.drawable.teddy_girl_5);
		listEmoticons.add(R.drawable.teddy_girl_6);
		listEmoticons.add(R.drawable.teddy_girl_7);
		listEmoticons.add(R.drawable.teddy_girl_8);
		listEmoticons.add(R.drawable.teddy_girl_9);
		listEmoticons.add(R.drawable.teddy_girl_10);
		listEmoticons.add(R.drawable.teddy_girl_11);
		listEmoticons.add(R.drawable.teddy_girl_12);
		listEmoticons.add(R.drawable.teddy_girl_13);
		listEmoticons.add(R.drawable.teddy_girl_14);
		listEmoticons.add(R.drawable.teddy_girl_15);
		listEmoticons.add(R.drawable.teddy_girl_16);
		listEmoticons.add(R.drawable.teddy_girl_17);
		listEmoticons.add(R.drawable.teddy_girl_18);
		listEmoticons.add(R.drawable.teddy_girl_19);
		listEmoticons.add(R.drawable.teddy_girl_20);
		
		// Passes the fragment manager so the picker can be closed after the tap is handled.
		MessageUpgradeInit.initEmoticons(mActivity, getFragmentManager(), listEmoticons, viewGroup);
		return viewGroup;
	}
}
