/*
 * Supplies a grid of fifty emoticon drawables to the shared picker logic. onAttach stores the host
 * activity. onCreateView inflates the grid layout, builds the ordered drawable list and hands the
 * activity, the fragment manager, the list and the view to MessageUpgradeInit.initEmoticons. That
 * helper attaches the adapter and the click handling, so this fragment only decides which images
 * appear and in what order.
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

public class MessageUpgradeEmoGeneral extends Fragment {
	
	/**
	 * Assigned in onAttach, which the framework calls before onCreateView, so it is already set
	 * when the grid is built.
	 */
	private Activity mActivity;
	/**
	 * Takes no arguments and sets no bundle, so every instance shows the same list.
	 */
	public static Fragment newInstance() {
		return new MessageUpgradeEmoGeneral();
	}
	
	@Override
	public void onAttach(Activity activity) {
		mActivity = activity;
		super.onAttach(activity);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Inflated without a parent. initEmoticons later looks up the GridView gvEmoticons inside
		// this view, so the layout must contain that id.
		ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.ui_message_upgrade_grid, null);
		ArrayList<Integer> listEmoticons = new ArrayList<Integer>();
		
		// Order matters: MessageUpgradeInit resolves a tap at grid position n to entry n of a
		// string array chosen by the current tab. For example, emo_1 pairs with index 0 and emo_50
		// with index 49.
		listEmoticons.add(R.drawable.emo_1);
		listEmoticons.add(R.drawable.emo_2);
		listEmoticons.add(R.drawable.emo_3);
		listEmoticons.add(R.drawable.emo_4);
		listEmoticons.add(R.drawable.emo_5);
		listEmoticons.add(R.drawable.emo_6);
		listEmoticons.add(R.drawable.emo_7);
		listEmoticons.add(R.drawable.emo_8);
		listEmoticons.add(R.drawable.emo_9);
		listEmoticons.add(R.drawable.emo_10);
		listEmoticons.add(R.drawable.emo_11);
		listEmoticons.add(R.drawable.emo_12);
		listEmoticons.add(R.drawable.emo_13);
		listEmoticons.add(R.drawable.emo_14);
		listEmoticons.add(R.drawable.emo_15);
		listEmoticons.add(R.drawable.emo_16);
		listEmoticons.add(R.drawable.emo_17);
		listEmoticons.add(R.drawable.emo_18);
		listEmoticons.add(R.drawable.emo_19);
		listEmoticons.add(R.drawable.emo_20);
		listEmoticons.add(R.drawable.emo_21);
		listEmoticons.add(R.drawable.emo_22);
		listEmoticons.add(R.drawable.emo_23);
		listEmoticons.add(R.drawable.emo_24);
		listEmoticons.add(R.drawable.emo_25);
		listEmoticons.add(R.drawable.emo_26);
		listEmoticons.add(R.drawable.emo_27);
		listEmoticons.add(R.drawable.emo_28);
		listEmoticons.add(R.drawable.emo_29);
		listEmoticons.add(R.drawable.emo_30);
		listEmoticons.add(R.drawable.emo_31);
		listEmoticons.add(R.drawable.emo_32);
		listEmoticons.add(R.drawable.emo_33);
		listEmoticons.add(R.drawable.emo_34);
		listEmoticons.add(R.drawable.emo_35);
		listEmoticons.add(R.drawable.emo_36);
		listEmoticons.add(R.drawable.emo_37);
		listEmoticons.add(R.drawable.emo_38);
		listEmoticons.add(R.drawable.emo_39);
		listEmoticons.add(R.drawable.emo_40);
		listEmoticons.add(R.drawable.emo_41);
		listEmoticons.add(R.drawable.emo_42);
		listEmoticons.add(R.drawable.emo_43);
		listEmoticons.add(R.drawable.emo_44);
		listEmoticons.add(R.drawable.emo_45);
		listEmoticons.add(R.drawable.emo_46);
		listEmoticons.add(R.drawable.emo_47);
		listEmoticons.add(R.drawable.emo_48);
		listEmoticons.add(R.drawable.emo_49);
		listEmoticons.add(R.drawable.emo_50);
		
		// The fragment manager is passed so the click handler can call DialogMessageUpgrade.vClose
		// with it after a tap.
		MessageUpgradeInit.initEmoticons(mActivity, getFragmentManager(), listEmoticons, viewGroup);
		return viewGroup;
	}
}
