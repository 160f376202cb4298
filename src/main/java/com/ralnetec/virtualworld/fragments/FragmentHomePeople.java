/*
 * Shows a pull-to-refresh list of users fetched page by page for one of five kinds (suggested,
 * nearby, male, female, search), restoring at creation the kind saved in RecentTab. All state is
 * static, so the views, the adapter, the page counter and the load flags are shared by every
 * instance. The static methods use the views set in onCreateView, so that must have run first.
 * Each vInitTab method resets paging, sets the header title and search bar, starts vInitData and
 * saves the choice. vInitData fetches on a worker thread and applies the answer on the UI thread;
 * scrolling to the end appends the next page, while a pull, the reload button and the search
 * button start again at page 1.
 */
package com.ralnetec.virtualworld.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnetec.virtualworld.ActivityMain;
import com.ralnetec.virtualworld.R;
import com.ralnetec.virtualworld.adapters.UserAdapter;
import com.ralnetec.virtualworld.adapters.items.UserItem;
import com.ralnetec.virtualworld.dialogs.ConfigDialog;
import com.ralnetec.virtualworld.dialogs.DialogFilter;
import com.ralnetec.virtualworld.servers.KEY;
import com.ralnetec.virtualworld.servers.connects.User;
import com.ralnetec.virtualworld.settings.RecentTab;
import com.ralnetec.virtualworld.settings.UserSigned;
import com.hoangcaodevsdk.controllers.KeyboardController;
import com.hoangcaodevsdk.controllers.ToastController;
import com.hoangcaodevsdk.utils.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentHomePeople extends Fragment implements View.OnClickListener {
	/**
	 * Set in onAttach and used as the context for every request, view and preference call.
	 */
	static Activity mActivity;
	static FragmentManager fragmentManager;
	/**
	 * Replaced by a new adapter on each first-page load and appended to on later pages.
	 */
	public static UserAdapter userAdapter;

	static View footerView;
	static PullToRefreshListView lvData;
	static ListView lvDataNormal;
	static Button btReload; static TextView tvEmpty;
	/**
	 * isLoadMore makes the next answer append instead of replace; isLoading blocks scroll loads
	 * while a request is open, and starts true so no scroll load runs before the first answer;
	 * isCanLoadMore turns false after an answer without success.
	 */
	static int currentPage = 1; static boolean isLoadMore = false, isLoading = true, isCanLoadMore = true; 
	/**
	 * The kind of the latest load; a pull and the reload button reload this kind.
	 */
	private static String currentType = KEY.typeSuggest;
	/**
	 * Counts back-to-back retries of one failing load, capped at three.
	 */
	static int countRetry = 0;
	static int countRequest = 0; // numbers each load; only the latest one's answer is shown
	
	private static RelativeLayout rlSearch;
	static EditText etSearch;
	private static TextView tvTitle;
	private static ImageButton ibSearch;

	public static boolean isInited = false;

    public static Fragment newInstance() {
    	return new FragmentHomePeople();
    }
    
    @Override
    public void onAttach(Activity activity) {
        // fragmentManager is taken here for the adapters and the filter dialog.
        mActivity = activity;
        fragmentManager = getFragmentManager();
        super.onAttach(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.fragment_list, null);
        vInitUI(vg);
        vInitListener(vg);
        vInitFirst(true);
        isInited = true;
        return vg;
    }

    /**
     * Does nothing unless the saved main tab is 1; a saved people tab matching none of the four
     * named ones opens search.
     */
    public static void vInitFirst(boolean isShowProgress) {
		if (RecentTab.getRecentTabMain(mActivity) == 1) {
			if (RecentTab.getRecentTabPeople(mActivity) == RecentTab.recentTabPeopleSuggest) {
				vInitTabSuggest(isShowProgress);
			} else if (RecentTab.getRecentTabPeople(mActivity) == RecentTab.recentTabPeopleNearby) {
				vInitTabNearby(isShowProgress);
			} else if (RecentTab.getRecentTabPeople(mActivity) == RecentTab.recentTabPeopleMale) {
				vInitTabMale(isShowProgress);
			} else if (RecentTab.getRecentTabPeople(mActivity) == RecentTab.recentTabPeopleFemale) {
				vInitTabFemale(isShowProgress);
			} else {
				vInitTabSearch(isShowProgress);
			}
		}
    }
    
    @SuppressLint("InflateParams")
	private void vInitUI(ViewGroup vg) {
		lvData = (PullToRefreshListView) vg.findViewById(R.id.lvData);
    	// The inner ListView carries the header, the footer and the scroll listener.
    	lvDataNormal = lvData.getRefreshableView();
    	lvDataNormal.setFastScrollEnabled(true);
    	btReload = (Button) vg.findViewById(R.id.btReload);
    	tvEmpty = (TextView) vg.findViewById(R.id.tvEmpty);
    	
    	// Inflated once and reused: vInitData adds it to and removes it from the list.
    	footerView = mActivity.getLayoutInflater().inflate(R.layout.ui_footer_load, null);
    	View header = mActivity.getLayoutInflater().inflate(R.layout.ui_header_fragment, null);
    	lvDataNormal.addHeaderView(header);
    	
    	// The list stays empty until the first successful answer sets the adapter.
    	lvData.setAdapter(null);
    	
    	tvTitle = (TextView) header.findViewById(R.id.tvTitle);
    	rlSearch = (RelativeLayout) header.findViewById(R.id.rlSearch);
    	etSearch = (EditText) header.findViewById(R.id.etSearch);
    	ibSearch = (ImageButton) header.findViewById(R.id.ibSearch);
    	
    	btReload.setOnClickListener(this);
    	ibSearch.setOnClickListener(this);
    	header.findViewById(R.id.btFilter).setOnClickListener(this);
    }
    
    private void vInitListener(ViewGroup vg) {
    	lvData.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			 
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mActivity, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);	
				// Compared by reference, so this matches only when currentType holds the same KEY
				// constant object. A pull reloads the tab that is showing.
				if (currentType == KEY.typeNearby) {
					vInitTabNearby(false);
				} else if (currentType == KEY.typeSuggest) {
					vInitTabSuggest(false);
				} else if (currentType == KEY.typeMale) {
					vInitTabMale(false);
				} else if (currentType == KEY.typeFemale) {
					vInitTabFemale(false);
				} else if (currentType == KEY.typeSearch) {
					vInitTabSearch(false);
				}
			}
		});   
    	lvDataNormal.setOnScrollListener(new AbsListView.OnScrollListener() {  
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load the next page once the end of a list longer than the screen is reached
                boolean loadMore = (firstVisibleItem + visibleItemCount == totalItemCount) & (visibleItemCount != totalItemCount);
                if (loadMore && !isLoading && isCanLoadMore && NetworkUtils.isInternetConnected(mActivity)) {
                    isLoadMore = true;
                    // Raised before the request, which reads currentPage when its thread runs.
                    currentPage++;
                    vInitData(currentType, false);
                }
            }
		});     
    }

    /**
     * Runs one request for the given kind and page currentPage; isShowProgress opens the loading
     * overlay and closes it when the answer is handled.
     */
    static void vInitData(final String type, final boolean isShowProgress) {
    	if (isShowProgress) {
    		ActivityMain.vUILoadingOpen();
    	}
    	// Set before the request so a pull or reload during it follows this kind.
    	currentType = type;
		isLoading = true;
		tvEmpty.setVisibility(View.GONE);
		btReload.setVisibility(View.GONE);
		
		// Each load takes the next number; the answer handler compares it with countRequest to
		// tell whether a newer load was started.
		final int request = ++countRequest;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The search text is sent for every kind, not just search.
				final JSONObject jsonObject = User.get(mActivity, type, etSearch.getText().toString(), currentPage);
				
				mActivity.runOnUiThread(new Runnable() {
			     	public void run() {
			     		// A load started since (a refresh, a tab, a reload) replaces this one: its answer is shown
			     		if (request != countRequest) {
			     			// A stale answer closes only the overlay it opened; isLoading and the
			     			// pull indicator are left to the newer load.
			     			if (isShowProgress) ActivityMain.vUILoadingClose();
			     			return;
			     		}
			     		try {
							// Success needs a non-null answer whose query result equals the
							// success code.
							if (jsonObject != null && Integer.parseInt(jsonObject.getString(KEY.tagQueryResult)) == KEY.queryResultSuccess) {
								JSONArray jsonArray = jsonObject.getJSONArray(KEY.users);
					    		if (!isLoadMore) {
					    			userAdapter = new UserAdapter(mActivity, fragmentManager);
					    		}
					    		for (int i = 0; i < jsonArray.length(); i++) {
					    			JSONObject json = jsonArray.getJSONObject(i);
					    			String userId = json.getString(KEY.userId);
					    			String userAccount = json.getString(KEY.userAccount);
					    			String userName = json.getString(KEY.userName);
					    			String userCover = json.getString(KEY.userCover);
					    			String userAvatar = json.getString(KEY.userAvatar);
					    			String userGender = json.getString(KEY.userGender);
					    			String userDistance = json.getString(KEY.userDistance);
					    			// The signed-in user is dropped, so a page can add fewer rows
					    			// than the server sent.
					    			if (!userId.equals(UserSigned.getUserId(mActivity))) {
					    				userAdapter.add(new UserItem(userId, userAccount, userName, userCover, userAvatar, Integer.parseInt(userGender), userDistance));
					    			}
					    		}
					    		userAdapter.notifyDataSetChanged();
					    		if (!isLoadMore) {
					    			// The adapter is attached only on a first page; appended pages
					    			// rely on notifyDataSetChanged.
					    			lvData.setAdapter(userAdapter);
					    		}
					    		// Once two footers are counted the footer is not added again, so
					    		// later pages don't stack copies.
					    		if (lvDataNormal.getFooterViewsCount() < 2) {
					    			lvDataNormal.addFooterView(footerView);
					    		}
							} else {
								// A non-success answer ends paging: no footer and no more scroll
								// loads.
								lvDataNormal.removeFooterView(footerView);
								isLoadMore = false;
								isCanLoadMore = false;
							}
			     			if (jsonObject != null) {
			     				// Everything fits in one page, e.g. total 15 with perpage 20, so
			     				// the footer goes; isCanLoadMore is left as it was.
			     				if (Integer.parseInt(jsonObject.getString("total")) <= Integer.parseInt(jsonObject.getString("perpage"))) {
									lvDataNormal.removeFooterView(footerView);
								}
							}
				    		if (jsonObject != null) {
				    			// An empty result clears the list and shows the empty text.
				    			if (Integer.parseInt(jsonObject.getString("total")) == 0) {
				    				lvData.setAdapter(null);
				    				tvEmpty.setVisibility(View.VISIBLE);
				    			}
				    		}
				    		if (jsonObject == null) {
			     				// A null answer is retried up to three times while online, each
			     				// with the overlay; after that, or offline, the reload button
			     				// appears.
			     				if (NetworkUtils.isInternetConnected(mActivity) && countRetry < 3) {
			     					countRetry++;
			     					// The same page again, added to the list if it was a later one
			     					isLoadMore = currentPage > 1;
			     					isCanLoadMore = true;
			     					vInitData(type, true);
			     					return; // the retry's own answer ends this load
			     				} else {
				     				btReload.setVisibility(View.VISIBLE);
			     				}
			     				Log.i("TabPeoples", "jsonObject is null, retry: " + Integer.toString(countRetry));
			     			}
				    	} catch (JSONException e) {
				    		// A parse failure is retried the same way, but isLoadMore and
				    		// isCanLoadMore keep their current values.
				    		if (NetworkUtils.isInternetConnected(mActivity) && countRetry < 3) {
		     					countRetry++;
		     					vInitData(type, true);
		     					return; // the retry's own answer ends this load
		     				} else {
				     			btReload.setVisibility(View.VISIBLE);
		     				}
				    		Log.i("TabPeoples", "JSONException, retry: " + Integer.toString(countRetry));
				        	e.printStackTrace();
				        }
				    	// Reached only when no retry was started.
				    	if (isShowProgress) {
				    		ActivityMain.vUILoadingClose();
				    	}
				    	// Stops the pull indicator whether or not a pull started this load.
				    	lvData.onRefreshComplete();
				    	countRetry = 0; // the load has ended: a later failure is retried again
						// Cleared last, so scroll loads resume only after the list is updated.
						isLoading = false;		
			     	}
			    });      
			}
		}).start();
	}
    
    /**
     * Paging is reset before vInitData so the first page builds a new adapter; the saved choice
     * lets vInitFirst reopen this kind.
     */
    public static void vInitTabSuggest(boolean isShowProgress) {
    	tvTitle.setText(mActivity.getString(R.string.textviewFilterSuggest));
    	rlSearch.setVisibility(View.GONE);
		isLoadMore = false; isCanLoadMore = true; currentPage = 1;
		vInitData(KEY.typeSuggest, isShowProgress);
		RecentTab.vSaveRecentTabPeople(mActivity, RecentTab.recentTabPeopleSuggest);
    }
    
    public static void vInitTabNearby(boolean isShowProgress) {
    	tvTitle.setText(mActivity.getString(R.string.textviewFilterNearby));
    	rlSearch.setVisibility(View.GONE);
		isLoadMore = false; isCanLoadMore = true; currentPage = 1;
		vInitData(KEY.typeNearby, isShowProgress);
		RecentTab.vSaveRecentTabPeople(mActivity, RecentTab.recentTabPeopleNearby);
    }
    
    public static void vInitTabMale(boolean isShowProgress) {
    	tvTitle.setText(mActivity.getString(R.string.textviewFilterMale));
    	rlSearch.setVisibility(View.GONE);
		isLoadMore = false; isCanLoadMore = true; currentPage = 1;
		vInitData(KEY.typeMale, isShowProgress);
		RecentTab.vSaveRecentTabPeople(mActivity, RecentTab.recentTabPeopleMale);
    }
    
    public static void vInitTabFemale(boolean isShowProgress) {
    	tvTitle.setText(mActivity.getString(R.string.textviewFilterFemale));
    	rlSearch.setVisibility(View.GONE);
		isLoadMore = false; isCanLoadMore = true; currentPage = 1;
		vInitData(KEY.typeFemale, isShowProgress);
		RecentTab.vSaveRecentTabPeople(mActivity, RecentTab.recentTabPeopleFemale);
    }
    
    /**
     * The only kind that shows the search bar; its query is the current text of etSearch.
     */
    public static void vInitTabSearch(boolean isShowProgress) {
    	tvTitle.setText(mActivity.getString(R.string.textviewFilterSearch));
    	rlSearch.setVisibility(View.VISIBLE);
		isLoadMore = false; isCanLoadMore = true; currentPage = 1;
		vInitData(KEY.typeSearch, isShowProgress);
		RecentTab.vSaveRecentTabPeople(mActivity, RecentTab.recentTabPeopleSearch);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btReload:
			if (NetworkUtils.isInternetConnected(mActivity)) {
				isLoadMore = false; isCanLoadMore = true; currentPage = 1;
		    	vInitData(currentType, true);
			} else {
				ToastController.vToastNoInternet(mActivity);
			}
			break;
		case R.id.btFilter:
			if (!ConfigDialog.isDialogFragmentShowing(fragmentManager, ConfigDialog.dialogFilter)) {
				DialogFilter.vSaveListFilterType(mActivity, DialogFilter.listFilterTypePeople);
				DialogFilter dialogFilter = new DialogFilter();
				dialogFilter.show(fragmentManager, ConfigDialog.dialogFilter);
			}
			break;
		case R.id.ibSearch:
			if (NetworkUtils.isInternetConnected(mActivity)) {
				if (etSearch.getText().toString().length() > 0) {
					KeyboardController.hide(mActivity);
					vInitTabSearch(true);
				} else {
					etSearch.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.shake));
				}
			} else {
				ToastController.vToastNoInternet(mActivity);
			}
			break;
		default:
			break;
		}
	}
}
