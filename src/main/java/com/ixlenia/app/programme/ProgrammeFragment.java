/*
 * Shows a list of videos in tab_1 and replaces itself with ProgrammeDetail when a row is tapped,
 * or when a stored push notice names a video. The list and the search flag come from the fragment
 * arguments. Network work (page view, video search, refresh) runs on plain threads, and each
 * thread reports back through a Handler, so the fragment swap runs on the thread that created that
 * Handler. The header views in the activity window are set up one of two ways, for the normal list
 * or for search results. The handlers and click code share list, selectedVideo, staList and
 * current_lid.
 */
package com.ixlenia.app.programme;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlenia.app.MainActivity;
import com.ixlenia.app.R;
import com.ixlenia.app.include.Formatter;
import com.ixlenia.app.include.SharedPreferencesManager;
import com.ixlenia.app.session.DataManager;
import com.ixlenia.app.session.Video;

import java.util.ArrayList;

public class ProgrammeFragment extends ListFragment {
	ProgrammeAdapter adapter;
	ListView listView;
	private FragmentManager fmanager;
	private Video selectedVideo;
	private ArrayList<Integer> staList;
	private String current_lid;
	private ArrayList<Video> list;
	private boolean is_search;
	private String searchStr;
	
	/**
	 * The no-argument form sets no arguments, and onCreate reads getArguments() without a null
	 * check, so this fragment needs its arguments from the three-argument constructor.
	 */
	public ProgrammeFragment() {
	}

	/** Kept as arguments, so the framework can re-create this fragment with them. */
	public ProgrammeFragment(ArrayList<Video> list, boolean is_search, String searchStr) {
		Bundle args = new Bundle();
		args.putSerializable("list", list);
		args.putBoolean("is_search", is_search);
		args.putString("searchStr", searchStr);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.programme_page, container, false);
		return rootView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is an unchecked cast of whatever was stored under "list". The adapter and
		// onListItemClick index this same list, so row positions match list indexes.
		list = (ArrayList<Video>) getArguments().getSerializable("list");
		is_search = getArguments().getBoolean("is_search");
		searchStr = getArguments().getString("searchStr");
		adapter = new ProgrammeAdapter(this, list);
		setListAdapter(adapter);
		fmanager = getFragmentManager();
		String push_type = SharedPreferencesManager.getString(getContext(), "push_type", "");
		String lid = SharedPreferencesManager.getString(getContext(), "extra", "");
		// A lookup runs only when the stored push type is "103" and the stored extra is a
		// non-empty id. Any other pair is ignored.
		if(push_type != null && lid != null && !lid.equals("") && push_type.equals("103")) {
			findVideo(lid);
		}
		// Both keys are cleared whether or not a lookup started, so a stored push is acted on at
		// most once, by the first list created after it arrives.
		SharedPreferencesManager.putString(getContext(), "push_type", "");
		SharedPreferencesManager.putString(getContext(), "extra", "");
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Here, not in onCreate: a fragment re-created with its activity is created before the
		// activity's header views exist.
		if(is_search) {
			setBackHeaderTitle(searchStr);
		} else {
			setHeaderTitle(getString(R.string.programme_title));
		}
	}

	private void findVideo(final String lid) {
		// searchHandler compares result ids against this value, so it must be set before the
		// thread starts.
		current_lid = lid;
		new Thread() {
			@Override
			public void run() {
				try {
					DataManager.searchVideoList(0, "", lid);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The message is sent from finally, so the handler runs even if the search
					// threw. It then works with whatever getSearchList returns.
					searchHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		selectedVideo = list.get(position);
		// The detail screen always gets a fresh two-element list of zeros from here.
		staList = new ArrayList<Integer>();
		staList.add(0);
		staList.add(0);	
		// Without a network the page view is skipped, but the detail screen still opens through
		// the same handler.
		if(DataManager.checkNetwork(getActivity())) {
			new Thread() {
				@Override
				public void run() {
					try {
						DataManager.sendPageView(selectedVideo.lid + "", getActivity());
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						detailHandler.sendEmptyMessage(0);
					}
				}
			}.start();
		} else {
			detailHandler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Header setup for the plain list: back is hidden, while refresh, search and aa are shown.
	 * Each view is looked up in the activity window, so these ids must exist in the current
	 * activity layout.
	 */
	public void setHeaderTitle(String text){
		TextView title = (TextView) this.getActivity().getWindow().findViewById(R.id.headerTitleTxtVw);
		title.setText(text);
		Formatter.setHeader(this.getActivity(), title);
		
		Button back_btn = (Button) this.getActivity().getWindow().findViewById(R.id.barbtn_back);
		back_btn.setVisibility(View.GONE);
		
		Button refresh_btn = (Button) this.getActivity().getWindow().findViewById(R.id.barbtn_refresh);
		refresh_btn.setOnClickListener(new refreshButtonListener(this.getActivity()));
		refresh_btn.setVisibility(View.VISIBLE);
		
		ImageButton search_btn = (ImageButton) this.getActivity().getWindow().findViewById(R.id.barbtn_search);
		search_btn.setOnClickListener(new searchButtonListener(this.getFragmentManager()));
		search_btn.setVisibility(View.VISIBLE);
		
		ImageButton aa_btn = (ImageButton) this.getActivity().getWindow().findViewById(R.id.barbtn_aa);
		aa_btn.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Header setup for search results: back leads to SearchFragment, refresh is removed from the
	 * layout, and search is made INVISIBLE, so it keeps its space in the bar.
	 */
	public void setBackHeaderTitle(String text){
		TextView title = (TextView) this.getActivity().getWindow().findViewById(R.id.headerTitleTxtVw);
		title.setText(text);
		Formatter.setHeader(this.getActivity(), title);
		
		Button back_btn = (Button) this.getActivity().getWindow().findViewById(R.id.barbtn_back);	
		back_btn.setText(this.getString(R.string.back));
		back_btn.setOnClickListener(new backButtonListener(this.getFragmentManager()));
		back_btn.setVisibility(View.VISIBLE);
		
		Button refresh_btn = (Button) this.getActivity().getWindow().findViewById(R.id.barbtn_refresh);
		refresh_btn.setVisibility(View.GONE);
		
		ImageButton search_btn = (ImageButton) this.getActivity().getWindow().findViewById(R.id.barbtn_search);
		search_btn.setVisibility(View.INVISIBLE);
		
		ImageButton aa_btn = (ImageButton) this.getActivity().getWindow().findViewById(R.id.barbtn_aa);
		aa_btn.setVisibility(View.VISIBLE);
	}
	
	public static class refreshButtonListener implements View.OnClickListener {
		Context context;
		private ProgressDialog pDialog = null;
		public refreshButtonListener(Context context) {
			this.context = context;
		}
		@Override
		public void onClick(View v) {
			// The dialog is created from the click, and the worker's finally dismisses it whether
			// or not fetchVideo threw.
			pDialog = ProgressDialog.show(context, context.getString(R.string.app_name), context.getString(R.string.load_data));
			new Thread() {
				@Override
				public void run() {
					try {
						DataManager.fetchVideo();					
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						pDialog.dismiss();
						refreshHandler.sendEmptyMessage(0);
					}
				}
			}.start();
		}
	}
	
	private static Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {		
		}
	};
	
	private Handler detailHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {		
			// The flag is cleared before the replace, because onResume on this list sets it back
			// to true.
			MainActivity.isHomePage = false;
			// Allowing state loss, as the user may have left the app while the page view was sent.
			fmanager.beginTransaction().replace(R.id.tab_1, new ProgrammeDetail(selectedVideo, list, staList, is_search, searchStr), "tab1").commitAllowingStateLoss();
		}
	};
	
	private Handler searchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ArrayList<Video> list = DataManager.getSearchList(null);
			if(list != null && current_lid != null) {
				for(int i=0; i<list.size(); i++) {
					// Ids are compared as strings, so a stored extra of "42" matches a video whose
					// lid is 42. Each match commits its own replace, so if two results match, the
					// last one stays on screen.
					if(current_lid.equals(list.get(i).lid + "")) {
						ArrayList<Integer> staList = new ArrayList<Integer>();
						staList.add(0);
						staList.add(0);	
						MainActivity.isHomePage = false;
						// Uses the outer fragment's list, not the search results shadowing it, and
						// passes false and "" so the detail is not treated as a search. As with the
						// detail of a tapped row, the user may have left this list or the app.
						fmanager.beginTransaction().replace(R.id.tab_1, new ProgrammeDetail(list.get(i), ProgrammeFragment.this.list, staList, false, ""), "tab1").commitAllowingStateLoss();
					}
				}
			}
		 }
	};
	
	public static class searchButtonListener implements View.OnClickListener {
		private FragmentManager fm;
		
		public searchButtonListener(FragmentManager fm) {
			this.fm = fm;
		}
		
		@Override
		public void onClick(View v) {
			// Plain commit is used here, as the click happens while the fragment is in the
			// foreground. The tapped search button is then hidden.
			fm.beginTransaction().replace(R.id.tab_1, new SearchFragment(), "tab1").commit();
			v.setVisibility(View.INVISIBLE);
		}
	}
	
	private class backButtonListener implements View.OnClickListener {
		private FragmentManager fm;
		
		public backButtonListener(FragmentManager fm) {
			this.fm = fm;
		}
		
		@Override
		public void onClick(View v) {
			// Back from search results does the same as the search button: it shows SearchFragment
			// again rather than popping the back stack.
			fm.beginTransaction().replace(R.id.tab_1, new SearchFragment(), "tab1").commit();
			v.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Static flags shared with MainActivity; every return to this list marks it as the home
		// page and not the search page.
		MainActivity.isHomePage = true;
		MainActivity.isSearchPage = false;
	}
}
