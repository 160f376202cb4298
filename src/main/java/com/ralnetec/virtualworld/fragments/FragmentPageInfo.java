/*
 * Shows a pull-to-refresh list of text entries loaded from the server for the current user, under
 * a header titled from a string resource, with a reload button shown when loading fails.
 * onCreateView inflates the layout, sets up the header and listeners, then sets isInited.
 * vInitData fetches JSON on a worker thread and builds a new adapter on the UI thread. Activity,
 * views and adapter are static fields, so the static vInitData can be called from outside, but
 * only after onAttach and onCreateView have filled them.
 */
package com.ralnetec.virtualworld.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnetec.virtualworld.R;
import com.ralnetec.virtualworld.adapters.UserInfoAdapter;
import com.ralnetec.virtualworld.adapters.items.UserInfoItem;
import com.ralnetec.virtualworld.dialogs.DialogPage;
import com.ralnetec.virtualworld.servers.KEY;
import com.ralnetec.virtualworld.servers.connects.User;
import com.hoangcaodevsdk.controllers.ToastController;
import com.hoangcaodevsdk.utils.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPageInfo extends Fragment implements View.OnClickListener {

	/**
	 * Set in onAttach; static so the static vInitData and its threads can reach it.
	 */
	static Activity mActivity;
	/**
	 * Set true by the first onCreateView and never reset in this class.
	 */
	public static boolean isInited = false;

	static PullToRefreshListView lvData;
	static Button btReload;
	private static TextView tvEmpty;

	/**
	 * Replaced by a new instance on every successful load.
	 */
	public static UserInfoAdapter userInfoAdapter;
	
	public static Fragment newInstance() {
		return new FragmentPageInfo();
	}
	
	@Override
	public void onAttach(Activity activity) {
		mActivity = activity;
		super.onAttach(mActivity);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.fragment_list, null);
		vInitUI(vg);
		vInitListener(vg);
		
		isInited = true;
		
		return vg;
    }
	
	private void vInitUI(ViewGroup vg) {
		lvData = (PullToRefreshListView) vg.findViewById(R.id.lvData);
		btReload = (Button) vg.findViewById(R.id.btReload);
		tvEmpty = (TextView) vg.findViewById(R.id.tvEmpty);
		

		View header = mActivity.getLayoutInflater().inflate(R.layout.ui_header_fragment, null);
		// The header is added before any adapter is set, which older ListView versions require.
		lvData.getRefreshableView().addHeaderView(header);
		lvData.setAdapter(null);
		
		TextView tvTitle = (TextView) header.findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.textviewPageInfo));
		
		header.findViewById(R.id.btFilter).setVisibility(View.GONE);
		
		btReload.setOnClickListener(this);
	}
	
	private void vInitListener(ViewGroup vg) {
		lvData.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mActivity,
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull reloads without the modal progress dialog, since the pull indicator
				// already shows progress.
				vInitData(false);
			}
		});
	}

	public static void vInitData(final boolean isShowProgress) {
		if (isShowProgress) {
			DialogPage.vUILoadingOpen();
		}
		// Both views are hidden before the request; only btReload is shown again, on failure.
		tvEmpty.setVisibility(View.GONE);
		btReload.setVisibility(View.GONE);
		
		// Fetch on a worker thread, then fill the list on the UI thread
		new Thread(new Runnable() {
			public void run() {
				// Runs the network call off the UI thread.
				final JSONObject jsonObject = User.getPageInfo(mActivity, DialogPage.getUserId(mActivity));
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						try {
							// Success needs a non-null result whose query-result tag parses to
							// KEY.queryResultSuccess; anything else shows the reload button.
							if (jsonObject != null
									&& Integer
											.parseInt(jsonObject
													.getString(KEY.tagQueryResult)) == KEY.queryResultSuccess) {
								JSONArray jsonArray = jsonObject
										.getJSONArray("infos");
								// For example, an "infos" array of two objects, each with an
								// "info" string, gives a two-item adapter. An empty array gives an
								// empty list and no reload button.
								userInfoAdapter = new UserInfoAdapter(mActivity);
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject json = jsonArray.getJSONObject(i);
									userInfoAdapter.add(new UserInfoItem(json.getString("info")));
								}
								userInfoAdapter.notifyDataSetChanged();
								
								lvData.setAdapter(userInfoAdapter);
							} else {
								btReload.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							btReload.setVisibility(View.VISIBLE);
							
							e.printStackTrace();
						}
						// Closes the dialog only if this call opened it.
						if (isShowProgress) {
							DialogPage.vUILoadingClose();
						}
						// Runs on every outcome, so the pull indicator always stops.
						lvData.onRefreshComplete();
					}
				});
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btReload:
			// Reloads only when connected; otherwise shows a toast and sends no request.
			if (NetworkUtils.isInternetConnected(mActivity)) {
				vInitData(true);
			} else {
				ToastController.vToastNoInternet(mActivity);
			}
			break;
		default:
			break;
		}
	}
}
