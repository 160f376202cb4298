package com.ralnetec.virtualworld.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnetec.virtualworld.ActivityMain;
import com.ralnetec.virtualworld.R;
import com.ralnetec.virtualworld.adapters.AppAdapter;
import com.ralnetec.virtualworld.adapters.items.AppItem;
import com.ralnetec.virtualworld.dialogs.ConfigDialog;
import com.ralnetec.virtualworld.dialogs.DialogFilter;
import com.ralnetec.virtualworld.servers.KEY;
import com.ralnetec.virtualworld.servers.connects.App;
import com.ralnetec.virtualworld.settings.RecentTab;
import com.hoangcaodevsdk.controllers.ToastController;
import com.hoangcaodevsdk.utils.AppUtils;
import com.hoangcaodevsdk.utils.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, so every instance and the static entry points share one list, one adapter
 * and one paging position.
 */
public class FragmentHomeApp extends Fragment implements View.OnClickListener {
	
	private static FragmentManager fragmentManager;
	
	static Activity mActivity;
	static PullToRefreshListView lvApp;
	static ListView lvAppNormal;
	static View footerView;
	static Button btReload;
    static TextView tvEmpty;
    public static AppAdapter appAdapter;
    private static TextView tvTitle;
    
    /**
     * currentPage starts at 1 and goes back to 1 whenever a tab or reload starts a fresh list;
     * isLoading blocks scroll-triggered loads while a request is in flight.
     */
    static int currentPage = 1;
    static boolean isLoadMore = false;
    static boolean isLoading = true;
    static boolean isCanLoadMore = true;
    static int countRequest = 0; // numbers each load; only the latest one's answer is shown
    private static String currentType = KEY.typeApp;
    
    static int countRetry = 0;		// count retry load data when error, until 3 times
    
    public static boolean isInited = false;
	
	public static Fragment newInstance(){
		return new FragmentHomeApp();
    }
	
	@Override
	public void onAttach(Activity activity) {
		mActivity = activity;
		fragmentManager = getFragmentManager();
		super.onAttach(mActivity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.fragment_home_app, null);
		
		vInitUI(vg);
		vInitListener(vg);
		// Loads only when main tab 2 is the saved tab; otherwise the list stays empty until a tab
		// method is called.
		vInitFirst(true);
		
		isInited = true;
		
		return vg;
	}
	
	public static void vInitFirst(boolean isShowProgress){
		if (RecentTab.getRecentTabMain(mActivity) == 2){
			if (RecentTab.getRecentTabApp(mActivity) == RecentTab.recentTabAppApps){
				vInitTabApps(isShowProgress);
			}
			else
				vInitTabGames(isShowProgress);
		}
	}
	
	private void vInitUI(ViewGroup vg){
		lvApp = (PullToRefreshListView) vg.findViewById(R.id.lvApp);
    	lvAppNormal = lvApp.getRefreshableView();
    	lvAppNormal.setFastScrollEnabled(true);
    	btReload = (Button) vg.findViewById(R.id.btReload);
    	
    	tvEmpty = (TextView) vg.findViewById(R.id.tvEmpty);
    	
    	// footer (Load more)
    	footerView = mActivity.getLayoutInflater().inflate(R.layout.ui_footer_load, null);
    	
    	// header (Title, Filter button)
    	View header = mActivity.getLayoutInflater().inflate(R.layout.ui_header_fragment, null);
    	// The header is added before any adapter is set, since ListView expects header views to be
    	// added before setAdapter.
    	lvAppNormal.addHeaderView(header);
    	lvApp.setAdapter(null);
    	
    	tvTitle = (TextView) header.findViewById(R.id.tvTitle);
    	
    	// EVENT
    	btReload.setOnClickListener(this);
    	header.findViewById(R.id.btFilter).setOnClickListener(this);
	}
	
	private void vInitListener(ViewGroup vg){
		//-----Set a listener to be invoked when the list should be refreshed.
		lvApp.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
        	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(mActivity,
                		System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Do work to refresh the list here.
                if (currentType == KEY.typeApp)
                	vInitTabApps(false);
                else if (currentType == KEY.typeGame)
                	vInitTabGames(false);
        	}
		});
		
		// -----Add Scroll listener
		lvAppNormal.setOnScrollListener(new AbsListView.OnScrollListener() {	
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Load more only when the last item is visible and the list is longer than the
				// screen, e.g. 10 visible of 10 total never triggers.
				boolean loadMore = firstVisibleItem + visibleItemCount == totalItemCount;
				if(loadMore & (visibleItemCount != totalItemCount))
				{
					if (!isLoading && isCanLoadMore){
						if (NetworkUtils.isInternetConnected(mActivity)){
							// Start loading
							isLoadMore = true;
							currentPage ++;
							vInitData(currentType, false);
	                    }
					}
				}
			}
		});
	}
	
	static void vInitData(final String type, final boolean isShowProgress){
		if (isShowProgress)
			ActivityMain.vUILoadingOpen();
        currentType = type;
        isLoading = true;
        tvEmpty.setVisibility(View.GONE);
        btReload.setVisibility(View.GONE);
        
		// Load data
		final int request = ++countRequest;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The network call runs off the UI thread; every view update below is posted back
				// with runOnUiThread.
				final JSONObject jsonObject = App.get(mActivity, type, currentPage);
				
				mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// A load started since (a refresh, a tab, a reload) replaces this one: its answer is shown
						if (request != countRequest) {
							if (isShowProgress) ActivityMain.vUILoadingClose();
							return;
						}
						try {
							if (jsonObject != null && Integer.parseInt(jsonObject.getString(KEY.tagQueryResult)) == KEY.queryResultSuccess){
								JSONArray jsonArray = jsonObject.getJSONArray(KEY.apps);
								
								// Không có isLoadMore thì sẽ init list mới
								if (isLoadMore == false){
									appAdapter = new AppAdapter(mActivity);
								}
								
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject json = jsonArray.getJSONObject(i);
									
									String appId = json.getString(KEY.appId);
									String appPackage = json.getString(KEY.appPackage);
									String appAvatar = json.getString(KEY.appAvatar);
									String appName = json.getString(KEY.appName);
									String appInfo = json.getString(KEY.appInfo);
									String appCountView = json.getString(KEY.appCountView);
									String appTime = json.getString(KEY.appTimeLast);
									
									// Apps already installed on the device are skipped, so a page
									// can add fewer rows than it returned, even none.
									if (!AppUtils.isAppInstalled(mActivity, appPackage))
										appAdapter.add(new AppItem(appId, appPackage, appAvatar, appName, appInfo, appCountView, appTime));
								}
							
								appAdapter.notifyDataSetChanged();
								
								// Với trường hợp loadmore
								// Khi new a dataAdapter, thì gọi setAdapter
								if (isLoadMore == false)
									lvApp.setAdapter(appAdapter);
								
								// Adds the load-more footer only while fewer than two footers are
								// attached, so repeated pages do not stack it.
								if (lvAppNormal.getFooterViewsCount() < 2)
									lvAppNormal.addFooterView(footerView);
							}
							else {
								// An unsuccessful result ends paging: no footer and no
								// scroll-triggered loads until a tab or reload sets isCanLoadMore
								// again.
								lvAppNormal.removeFooterView(footerView);
								isLoadMore = false;
								isCanLoadMore = false;
							}
							
							// When everything fits on one page, e.g. total 8 with perpage 20,
							// there is nothing more to load, so the footer is removed.
							if (jsonObject != null && Integer.parseInt(jsonObject.getString("total")) <= Integer.parseInt(jsonObject.getString("perpage")))
								lvAppNormal.removeFooterView(footerView);
							
							if (jsonObject != null && Integer.parseInt(jsonObject.getString("total")) == 0 || appAdapter == null || appAdapter.getCount() == 0){
								lvApp.setAdapter(null);
								tvEmpty.setVisibility(View.VISIBLE);
							}
							
							if (jsonObject == null){
								// Retry load data if lost network
                    			if (NetworkUtils.isInternetConnected(mActivity) && countRetry < 3){
                    				countRetry ++;
                    				// The same page again, added to the list if it was a later one
                    				isLoadMore = currentPage > 1;
                    				isCanLoadMore = true;
                    				vInitData(type, true);
                    				return; // the retry's own answer ends this load
                    			} else
                    				btReload.setVisibility(View.VISIBLE);
                    			
                    			Log.i(FragmentHomeApp.class.getSimpleName(), "jsonObject is null, retry: " + Integer.toString(countRetry));
							}
							
						} catch (JSONException e) {
							// Retry load data on parse error
                			if (NetworkUtils.isInternetConnected(mActivity) && countRetry < 3){
                				countRetry ++;
                				vInitData(type, true);
                				return; // the retry's own answer ends this load
                			} else
                				btReload.setVisibility(View.VISIBLE);
                			
                			Log.i(FragmentHomeApp.class.getSimpleName(), "JSONException, retry: " + Integer.toString(countRetry));
							
							e.printStackTrace();
						}
	                    
	                    // Runs after every outcome so the overlay and the pull-to-refresh spinner
	                    // close and scroll loading is unblocked.
	                    if (isShowProgress)
	                    	ActivityMain.vUILoadingClose();
	                    
	                    lvApp.onRefreshComplete();
	                    
	                    countRetry = 0; // the load has ended: a later failure is retried again
	                    isLoading = false;
					}
				});
			}
		}).start();
	}
	
	/**
	 * Resets paging to a fresh first page before loading, and saves the apps tab so vInitFirst
	 * reopens it.
	 */
	public static void vInitTabApps(boolean isShowProgress) {
		tvTitle.setText(mActivity.getString(R.string.textviewFilterApplications));
		isLoadMore = false;
		isCanLoadMore = true;
		currentPage = 1;
		vInitData(KEY.typeApp, isShowProgress);
		
		RecentTab.vSaveRecentTabApp(mActivity, RecentTab.recentTabAppApps);
	}
	
	/**
	 * Same reset as the apps tab, but saves the games tab.
	 */
	public static void vInitTabGames(boolean isShowProgress) {
		tvTitle.setText(mActivity.getString(R.string.textviewFilterGames));
		isLoadMore = false;
		isCanLoadMore = true;
		currentPage = 1;
		vInitData(KEY.typeGame, isShowProgress);
		
		RecentTab.vSaveRecentTabApp(mActivity, RecentTab.recentTabAppGames);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
        case R.id.btReload:
        	if (NetworkUtils.isInternetConnected(mActivity)){
        		isLoadMore = false;
				isCanLoadMore = true;
				currentPage = 1;
				vInitData(currentType, true);
        	}
        	else
        		ToastController.vToastNoInternet(mActivity);
            
            break;
		case R.id.btFilter:
			// Shows only one filter dialog at a time; the option type is saved before show so the
			// dialog opens with the app filter list.
			if (!ConfigDialog.isDialogFragmentShowing(fragmentManager, ConfigDialog.dialogFilter)){
				DialogFilter.vSaveListFilterType(mActivity, DialogFilter.listFilterTypeApp);
				new DialogFilter().show(fragmentManager, ConfigDialog.dialogFilter);
			}
			
			break;
		default:
			break;
		}
	}

}
