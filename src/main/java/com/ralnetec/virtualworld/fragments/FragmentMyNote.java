/*
 * Shows notes fetched page by page from Note.get in a pull-to-refresh list, with a header whose
 * button opens the note-writing dialog. All load state is static and shared: currentPage, the
 * isLoadMore, isCanLoadMore and isLoading flags, and the countRequest and countRetry counters.
 * vInitData runs the request on a new thread and applies the answer on the UI thread, either
 * replacing the adapter for a first page or appending to it for later pages. The first show,
 * pull-to-refresh and the reload button restart at page 1, while scrolling to the end advances
 * currentPage. onAttach must run before onCreateView, which builds the views before any load
 * starts.
 */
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
import com.ralnetec.virtualworld.adapters.NoteAdapter;
import com.ralnetec.virtualworld.adapters.items.NoteItem;
import com.ralnetec.virtualworld.dialogs.ConfigDialog;
import com.ralnetec.virtualworld.dialogs.DialogNoteWrite;
import com.ralnetec.virtualworld.servers.KEY;
import com.ralnetec.virtualworld.servers.connects.Note;
import com.ralnetec.virtualworld.settings.RecentTab;
import com.ralnetec.virtualworld.settings.Settings;
import com.hoangcaodevsdk.controllers.DialogController;
import com.hoangcaodevsdk.controllers.ToastController;
import com.hoangcaodevsdk.utils.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMyNote extends Fragment implements View.OnClickListener
{	
	/**
	 * Static, so the static load methods reach the last attached activity and its manager.
	 */
	static Activity mActivity;  
	static FragmentManager fragmentManager;
	
	static PullToRefreshListView lvData;
	static ListView lvDataNormal;
	
	static View footerView;
	static TextView tvEmpty;
	static Button btReload;
	
	/**
	 * Replaced by a new adapter on every first-page load; later pages append to it.
	 */
	public static NoteAdapter noteAdapter;
	
	static int currentPage = 1;
	/**
	 * When true, the next answer is appended to noteAdapter; when false, a new adapter replaces
	 * the list.
	 */
	static boolean isLoadMore = false;
	/**
	 * Starts true, so the scroll listener cannot load a next page before the first load ends; if
	 * vInitFirst skips loading, it stays true until some other call to vInitData completes.
	 */
	static boolean isLoading = true;
	/**
	 * Cleared when an answer is missing or not a success, which stops scroll paging until a reset
	 * sets it again.
	 */
	static boolean isCanLoadMore = true;
	static int countRequest = 0; // numbers each load; only the latest one's answer is shown
	/**
	 * Counts automatic retries of the current load; three are allowed before btReload is shown.
	 */
	static int countRetry = 0;
	
	/**
	 * Set once onCreateView has built the views that the static methods write to.
	 */
	public static boolean isInited = false;
	private TextView tvTitle;
    private Button btFilter;
	
	public FragmentMyNote()
	{		
		
	}

	public static Fragment newInstance()  
	{
		return new FragmentMyNote();  
	}

	@Override
	public void onAttach(Activity activity)  
	{
		mActivity = activity;
		fragmentManager = getFragmentManager();
		super.onAttach(mActivity);           
	}  

	@Override  
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{  
		ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.fragment_list, null);
	    
		vInitUI(vg);
		vInitListener();
		
		// Runs after vInitUI and vInitListener, so the list, footer and listeners exist when the
		// answer arrives.
		vInitFirst(true);
		
		isInited = true;
		return vg;              
	}            
	
	/**
	 * Loads only when the recent main tab is 5; otherwise nothing is fetched here and isLoading
	 * keeps its value.
	 */
	public static void vInitFirst(boolean isShowProgress)
	{
		if (RecentTab.getRecentTabMain(mActivity) == 5)
		{
			vInitTabNote(isShowProgress);											
			vInitTips();
		}
	}
	
	private void vInitUI(ViewGroup vg)
	{
		lvData = (PullToRefreshListView) vg.findViewById(R.id.lvData);
		lvDataNormal = lvData.getRefreshableView();
		lvDataNormal.setFastScrollEnabled(true);
		btReload = (Button) vg.findViewById(R.id.btReload);
		tvEmpty = (TextView) vg.findViewById(R.id.tvEmpty);
		// The footer is inflated once and reused; vInitData adds and removes this same instance.
		footerView = mActivity.getLayoutInflater().inflate(R.layout.ui_footer_load_post, null);
		View header = mActivity.getLayoutInflater().inflate(R.layout.ui_header_fragment, null);
		lvDataNormal.addHeaderView(header);
		// Empty until the first successful answer sets noteAdapter.
		lvData.setAdapter(null);
		
		tvTitle = (TextView) header.findViewById(R.id.tvTitle);
		btFilter = (Button) header.findViewById(R.id.btFilter);
		
		// Init Text
		tvTitle.setText(getString(R.string.textviewUserMyNote));
		btFilter.setText(getString(R.string.buttonWrite));
		
		btReload.setOnClickListener(this);
		// findViewById on btFilter returns btFilter itself, since a view matches its own id.
		btFilter.findViewById(R.id.btFilter).setOnClickListener(this);
	}
	
	private void vInitListener()
	{		
		// Pull To Refresh
        lvData.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() 
        {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) 
            {
			    String label = DateUtils.formatDateTime(mActivity, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);				
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				
				// A pull always restarts at page 1, without the full-screen progress.
				vInitTabNote(false);
            }
        });
        
        // Load More (Load Next Page)
		lvDataNormal.setOnScrollListener(new AbsListView.OnScrollListener() 
        {
        	public void onScrollStateChanged(AbsListView view, int scrollState){}
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// True when the last row is on screen but not every row is: with first 10, visible
				// 5 and total 15 it loads, while with 15 visible of 15 the list fits and nothing
				// loads. The counts include header and footer rows.
				boolean loadMore = firstVisibleItem + visibleItemCount == totalItemCount;
          	    loadMore &= visibleItemCount != totalItemCount;
          	    
				if(loadMore)
				{
    				// onScroll fires often; isLoading keeps it to one page request at a time, and
    				// a scroll while offline leaves currentPage unchanged.
    				if (!isLoading && isCanLoadMore) 
    				{
            	        if (NetworkUtils.isInternetConnected(mActivity))
            	        {
            	        	isLoadMore = true;
            
            			    currentPage++;
            		        vInitData(false);
            	        }
            	    }
				}
			}
        });
	}
	
	/**
	 * Each call takes a request number, and its answer is applied only if no later call has
	 * started, so a refresh during a page load discards that page's answer.
	 */
	static void vInitData(final boolean isShowProgress)
	{
		if (isShowProgress)
			ActivityMain.vUILoadingOpen();
		
		isLoading = true;
		tvEmpty.setVisibility(View.GONE);
		btReload.setVisibility(View.GONE);
		
		// Start a new thread
		final int request = ++countRequest;
		new Thread (new Runnable() 
		{
        	public void run()
            {
        		// Note.get runs off the UI thread; all view and adapter work is posted back with
        		// runOnUiThread.
        		final JSONObject jsonObject = Note.get(mActivity, currentPage);
        		
        		mActivity.runOnUiThread(new Runnable()
                {
        			public void run()
                    {
        				// A load started since (a refresh, a tab, a reload) replaces this one: its answer is shown
        				if (request != countRequest) {
        					// A replaced load only closes its own progress; isLoading and
        					// countRetry belong to the newer load.
        					if (isShowProgress) ActivityMain.vUILoadingClose();
        					return;
        				}
        				try 
                		{
                			// Success means tagQueryResult parses to queryResultSuccess; any other
                			// result, or no answer, goes to the else branch.
                			if ((jsonObject != null) && (Integer.parseInt(jsonObject.getString(KEY.tagQueryResult)) == KEY.queryResultSuccess))
                			{
                				JSONArray jsonArray = jsonObject.getJSONArray(KEY.notes);
		                	    
		                	    if (!isLoadMore)
		                	    {
		                    		// Create the adapter
		        	                noteAdapter = new NoteAdapter(mActivity, fragmentManager);
		                	    }
		                	    
        	                    // Add the notes to the adapter
                	            for (int i = 0; i < jsonArray.length(); i++)
                	            {
                	                JSONObject json = jsonArray.getJSONObject(i);
		                	    
                	                String noteId = json.getString(KEY.noteId);
		                	        String noteText = json.getString(KEY.noteText);	
		                	        String noteTime = json.getString(KEY.noteTime);
		                	        String userId = json.getString(KEY.userId);
		                	        String userAccount = json.getString(KEY.userAccount);
		                	        String userName = json.getString(KEY.userName);
		                	        String userCover = json.getString(KEY.userCover);
		                	        String userAvatar = json.getString(KEY.userAvatar);
 	        		        	    
		                	        noteAdapter.add(new NoteItem(noteId, noteText, noteTime, userId, userAccount, userName, userCover, userAvatar));
                	            }
                	            noteAdapter.notifyDataSetChanged();
                	            
		                	    if (!isLoadMore)
		                	    	lvData.setAdapter(noteAdapter);
                	            
                	            // The check keeps each page from adding the same footer view
                	            // again.
                	            if (lvDataNormal.getFooterViewsCount() < 2)
                	            	lvDataNormal.addFooterView(footerView);	
                			}
                			else
                			{
                				// A failed answer removes the footer and stops paging; for a null
                				// answer, the retry below may reopen paging.
                				lvDataNormal.removeFooterView(footerView);
            			
                				isLoadMore = false;
                				isCanLoadMore = false;
                			}
                			                	            
                			// All notes fit on one page: remove the footer
                			if ((jsonObject != null) && (Integer.parseInt(jsonObject.getString("total")) <= Integer.parseInt(jsonObject.getString("perpage"))))
                				lvDataNormal.removeFooterView(footerView);
                			
                			// jsonObject total = 0 => note list is empty
                			if ((jsonObject != null) && (Integer.parseInt(jsonObject.getString("total")) == 0))
                			{
                				lvData.setAdapter(null);
            			    	tvEmpty.setVisibility(View.VISIBLE);
                			}
                			
                			// jsonObject is null
                			if (jsonObject == null)
                			{
                				// Up to three retries while online: null answers raise countRetry
                				// to 1, 2 and 3, and the fourth shows btReload, because returning
                				// early skips the countRetry reset at the end.
                				if ((NetworkUtils.isInternetConnected(mActivity)) && (countRetry < 3))
        		                {
        		        			countRetry++;
            		            	// The same page again, added to the list if it was a later one
            		            	isLoadMore = currentPage > 1;
            		            	isCanLoadMore = true;
            		            	vInitData(true);
            		            	return; // the retry's own answer ends this load
            		            }
                            	else
                            		btReload.setVisibility(View.VISIBLE);
                            				            	
                				Log.i(FragmentMyNote.class.getSimpleName(), "jsonObject is null, retry: " + Integer.toString(countRetry));
                			}
                		}
                		catch (JSONException e)
                		{
                			// Unlike the null case, this retry keeps isLoadMore and isCanLoadMore
                			// as they were.
                			if ((NetworkUtils.isInternetConnected(mActivity)) && (countRetry < 3))
		                	{
	        		        	countRetry++;
    		                	vInitData(true);
    		                	return; // the retry's own answer ends this load
        	            	}
                            else
                            	btReload.setVisibility(View.VISIBLE);
        		            	
                			Log.i(FragmentMyNote.class.getSimpleName(), "JSONException, retry: " + Integer.toString(countRetry));
                			e.printStackTrace();
                		}
                		
	                	// These closing steps run once for each load that ends here: after
	                	// success, after giving up, or when a retry's own answer arrives.
	                	if (isShowProgress)
	                		ActivityMain.vUILoadingClose();
	                	
	                	// Ends the pull indicator whether or not a pull started this load.
	                	lvData.onRefreshComplete();
	                	countRetry = 0; // the load has ended: a later failure is retried again
	                	isLoading = false;
                    }
                });
            }
		}).start();	
	}
	
	/**
	 * Resets paging to page 1 in replace mode before loading; the first show and pull-to-refresh
	 * both use it.
	 */
	private static void vInitTabNote(boolean isShowProgress)
	{	
	    isLoadMore = false;
		isCanLoadMore = true;
		currentPage = 1;
		vInitData(isShowProgress);
	}
	
	/**
	 * Puts the list into its refreshing state; it needs vInitUI to have set lvData.
	 */
	public static void vRefresh()
	{
		lvData.setRefreshing();
	}
	
	private static void vInitTips()
	{
		// Shows the note tips dialog once and marks it read at once, so later first shows skip it.
		if (!Settings.getNoteTipsStatus(mActivity))
    	{
			DialogController.vDialogConfirm(mActivity, mActivity.getString(R.string.appName), mActivity.getString(R.string.dialogMessageNoteTips), true);
	    	Settings.vSetNoteTipsReaded(mActivity);
    	}
	}

	public void onClick(View view)
	{
		switch(view.getId())
		{
		case R.id.btReload:
			// Reload restarts at page 1 with the progress shown; when offline it only shows a
			// toast.
			if (!NetworkUtils.isInternetConnected(mActivity)) 
	        	ToastController.vToastNoInternet(mActivity);
	        else
	        {
	        	isLoadMore = false;
	        	isCanLoadMore = true;
	        	currentPage = 1;
	        	vInitData(true);
	        }
			break;
					
		case R.id.btFilter:
			// Opens the write dialog only if one with the same tag is not already showing.
			if (!ConfigDialog.isDialogFragmentShowing(fragmentManager, ConfigDialog.dialogNoteWrite))
			{
				DialogNoteWrite dialogFragment = new DialogNoteWrite();
                dialogFragment.show(fragmentManager, ConfigDialog.dialogNoteWrite);
            }
			break;
		default:
			break;
		}
	}
}
