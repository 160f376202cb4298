/*
 * Builds the account tab: a list headed by the user's name, account, cover and avatar from
 * UserSigned, followed by fixed option rows whose clicks open dialogs, switch the main pager or
 * call app-wide actions. onAttach stores the activity and fragment manager in static fields, then
 * onCreateView inflates the layout and vInit wires the header, adapter and listeners. The header
 * views are kept in static fields so that the static vInitUserInfo can repaint them, both at setup
 * and on each pull-to-refresh.
 */
package com.ralnetec.virtualworld.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnetec.virtualworld.ActivityMain;
import com.ralnetec.virtualworld.R;
import com.ralnetec.virtualworld.adapters.OptionAdapter;
import com.ralnetec.virtualworld.adapters.items.OptionItem;
import com.ralnetec.virtualworld.dialogs.ConfigDialog;
import com.ralnetec.virtualworld.dialogs.DialogChangeLanguage;
import com.ralnetec.virtualworld.dialogs.DialogChangePassword;
import com.ralnetec.virtualworld.dialogs.DialogPage;
import com.ralnetec.virtualworld.dialogs.DialogProfileEdit;
import com.ralnetec.virtualworld.dialogs.DialogSettings;
import com.ralnetec.virtualworld.photos.PhotoLoader;
import com.ralnetec.virtualworld.settings.UserSigned;
import com.hoangcaodevsdk.controllers.DialogController;
import com.hoangcaodevsdk.controllers.IntentController;

public class FragmentMyList extends Fragment implements View.OnClickListener
{
	/**
	 * Static, so every instance and the static vInitUserInfo share the last attached activity;
	 * each onAttach overwrites it.
	 */
	private static Activity mActivity;  
	private static FragmentManager fragmentManager;  
	
	/**
	 * Set by vInit; vInitUserInfo writes to them, so it needs vInit to have run first.
	 */
	private static TextView tvUserName, tvUserAccount;
	private static ImageView ivUserCover, ivUserAvatar;
		
	public FragmentMyList()
	{		
	
	}

	public static Fragment newInstance()  
	{
		return new FragmentMyList();  
	}

	/**
	 * Both fields are stored before super.onAttach, so they are set by the time onCreateView calls
	 * vInit.
	 */
	@Override
	public void onAttach(Activity activity)  
	{
		mActivity = activity;
		fragmentManager = getFragmentManager();
		super.onAttach(activity);      
	}  

	@Override  
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{  
		// Inflated without a parent; the fragment host attaches the returned view itself.
		ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.fragment_list, null);
	    
		vInit(vg);
		
		return vg;              
	}            

	private void vInit(ViewGroup vg)
	{
		// lvData is read inside the refresh listener below, so it must stay effectively final.
		PullToRefreshListView lvData = (PullToRefreshListView) vg.findViewById(R.id.lvData);

		View vHeader = mActivity.getLayoutInflater().inflate(R.layout.ui_header_profile, null);
		// Both profile buttons are hidden, so this header shows the user but offers no actions on
		// it.
		vHeader.findViewById(R.id.btProfileLeft).setVisibility(View.GONE);
		vHeader.findViewById(R.id.btProfileRight).setVisibility(View.GONE);
		tvUserName = (TextView) vHeader.findViewById(R.id.tvProfileName);
		tvUserAccount = (TextView) vHeader.findViewById(R.id.tvProfileAccount);
		ivUserCover = (ImageView) vHeader.findViewById(R.id.ivProfileCover);
		ivUserAvatar = (ImageView) vHeader.findViewById(R.id.ivProfileAvatar);
		// The header is added to the inner ListView before setAdapter, which older ListView
		// versions require, so it sits above the option rows.
		lvData.getRefreshableView().addHeaderView(vHeader);
		vInitUserInfo();
		
		// Rows are added in the order the click cases below count on; inserting or moving one
		// shifts every later case.
		OptionAdapter optionAdapter = new OptionAdapter(mActivity);
		lvData.setAdapter(optionAdapter);
		optionAdapter.add(new OptionItem(R.drawable.ic_launcher, getString(R.string.textviewUserMyPage), false, false));
		optionAdapter.add(new OptionItem(R.drawable.ic_launcher, getString(R.string.textviewUserMyFriend), false, false));
		optionAdapter.add(new OptionItem(R.drawable.ic_launcher, getString(R.string.textviewUserMyNote), false, false));
		// Rows built with true as the third argument (Account here and App below) have no click
		// case.
		optionAdapter.add(new OptionItem(R.drawable.ic_small_account2_selected, getString(R.string.textviewAccount), true, false));
		optionAdapter.add(new OptionItem(R.drawable.ic_launcher, getString(R.string.textviewAccountProfileEdit), false, false));
		optionAdapter.add(new OptionItem(R.drawable.ic_launcher, getString(R.string.textviewAccountSettings), false, false));
		optionAdapter.add(new OptionItem(R.drawable.ic_launcher, getString(R.string.textviewAccountLanguage), false, false));
		optionAdapter.add(new OptionItem(R.drawable.ic_launcher, getString(R.string.textviewAccountChangePassword), false, false));
		optionAdapter.add(new OptionItem(R.drawable.ic_launcher, getString(R.string.textviewAccountLogout), false, false));
		optionAdapter.add(new OptionItem(R.drawable.ic_small_more_selected, getString(R.string.textviewApp), true, false));
		optionAdapter.add(new OptionItem(R.drawable.ic_launcher, getString(R.string.textviewShareApp), false, false));
		optionAdapter.add(new OptionItem(R.drawable.ic_launcher, getString(R.string.textviewFeedback), false, false));
		optionAdapter.add(new OptionItem(R.drawable.ic_launcher, getString(R.string.textviewGreatApp), false, false));
        // Redraws the list once, after all thirteen rows are in.
        optionAdapter.notifyDataSetChanged();
		
		lvData.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3)
			{
				// Positions run two ahead of the adapter order: My Page, the first row, arrives as
				// 2, so adapter row n is case n+2; Account (5), App (11) and positions 0 and 1
				// fall to default.
				switch(position)
				{
				case 2: // My Page
					DialogPage.show(mActivity, fragmentManager, UserSigned.getUserId(mActivity), UserSigned.getUserAccount(mActivity), UserSigned.getUserName(mActivity), UserSigned.getUserCover(mActivity), UserSigned.getUserAvatar(mActivity));
					break;
				
				case 3: // My Friend
					// Switches the main pager to page 4; My Note below uses page 5, the tab
					// FragmentMyNote.vInitFirst loads on.
					ActivityMain.viewPager.setCurrentItem(4);
					break;
				
				case 4: // My Note
					ActivityMain.viewPager.setCurrentItem(5);
					break;
					
				case 6: // Profile Edit
					// The tag check keeps a second tap from stacking another copy of a dialog that
					// is already showing.
					if (!ConfigDialog.isDialogFragmentShowing(fragmentManager, ConfigDialog.dialogProfileEdit))
					{
						DialogProfileEdit dialogFragment = new DialogProfileEdit();
						dialogFragment.show(fragmentManager, ConfigDialog.dialogProfileEdit);
					}
					break;
				
				case 7: // Settings
					if (!ConfigDialog.isDialogFragmentShowing(fragmentManager, ConfigDialog.dialogSettings))
					{
						DialogSettings dialogFragment = new DialogSettings();
						dialogFragment.show(fragmentManager, ConfigDialog.dialogSettings);
					}
					break;
					
				case 8: // Change Language
					DialogChangeLanguage.vShow(fragmentManager);
					break;
				
				case 9: // Change Password
					if (!ConfigDialog.isDialogFragmentShowing(fragmentManager, ConfigDialog.dialogChangePassword))
					{
						DialogChangePassword dialogFragment = new DialogChangePassword();
						dialogFragment.show(fragmentManager, ConfigDialog.dialogChangePassword);
					}
					break;
				
				case 10: // Logout
					ActivityMain.vLogout();
					break;
				
				case 12: // Share App
					IntentController.vShareApp(mActivity);
					break;
					
				case 13: // Feedback
					DialogController.vDialogConfirmFeedback(mActivity);
					break;	
					
				case 14: // Great App
					IntentController.vAdsSoftware(mActivity);
					break;	
					
				default:
					break;
				}
			}
		});
		
		lvData.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() 
        {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) 
            {
			    // Stamps the pull header with the current date and time, abbreviated.
			    String label = DateUtils.formatDateTime(mActivity, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);				
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				
				vInitUserInfo();
				
	            // The refresh indicator closes after a fixed 1000 ms, not on any callback from the
	            // reload above.
	            new Handler().postDelayed(new Runnable()
			    {
			        public void run() 
			        {	
			        	lvData.onRefreshComplete();
			        }
			    }, 1000L);	            
            }
        });	
	}

	public void onClick(View view)
	{
		switch(view.getId())
		{
		default:
			break;
		}
	}
	
	/**
	 * Public and static, so it can be called without a fragment reference; it reads UserSigned
	 * through mActivity and writes to the views vInit stored.
	 */
	public static void vInitUserInfo()
	{
		tvUserName.setText(UserSigned.getUserName(mActivity));
		tvUserAccount.setText(UserSigned.getUserAccount(mActivity));
		PhotoLoader.loadPhotoCover(UserSigned.getUserCover(mActivity), ivUserCover, mActivity);
		PhotoLoader.loadAvatarCircleProfile(UserSigned.getUserAvatar(mActivity), ivUserAvatar, mActivity);
	}
}
