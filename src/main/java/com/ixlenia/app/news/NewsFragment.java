/*
 * A list screen in tab_3 showing last year's news from DataManager for a language group: 1 for
 * LANG_ZHT or LANG_ZHS, 0 otherwise. Tapping a row opens NewsDetail in the same container. The
 * bar's refresh button runs DataManager.fetchNews on a background thread behind a progress dialog,
 * then messages refreshHandler, which reloads the list and sets a new adapter. onCreateView and
 * the handler both write list, adapter and no_result, which keeps the list used for clicks
 * matching the one shown.
 */
package com.ixlenia.app.news;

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

import com.ixlenia.app.Global;
import com.ixlenia.app.R;
import com.ixlenia.app.include.Formatter;
import com.ixlenia.app.include.Language;
import com.ixlenia.app.session.DataManager;
import com.ixlenia.app.session.News;

import java.util.ArrayList;

public class NewsFragment extends ListFragment{
	
	ArrayList<News> list;
	NewsAdapter adapter;
	private View mRoot;
	private TextView header;
	private TextView no_result;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mRoot = inflater.inflate(R.layout.news_page, container, false);
		// Both Chinese variants map to group 1; every other language maps to 0.
		int lang = (Language.getLang() == Global.LANG_ZHT || Language.getLang() == Global.LANG_ZHS) ? 1 : 0;
		list = DataManager.getLastYearNews(lang);
		
		header = (TextView)mRoot.findViewById(R.id.news_header);
		no_result = (TextView)mRoot.findViewById(R.id.no_result);
		
		 
			
		int size_step = DataManager.font_size*4;
		int phone_size = 14 + size_step;
		// Tablets start at 18 here, against 17 in the rows; font_size 1 gives 18 on phones and 22
		// on tablets.
		int tablet_size = 18 + size_step;
			
		Formatter.formatFontDemiLight(getActivity(), header, phone_size, tablet_size);
		
		Formatter.formatFontLight(getActivity(), no_result, phone_size, tablet_size);
		
		// Only hides the label; when the list is empty, it keeps the visibility set in the layout.
		if(list.size() > 0){
		no_result.setVisibility(View.GONE);
		}
		  
		// The adapter is set even for an empty list, so the list view is always bound.
		adapter = new NewsAdapter(NewsFragment.this, list);      
		setListAdapter(adapter);

		setHeaderTitle(getString(R.string.programme_title));
		return mRoot;
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
	
		super.onListItemClick(l, v, position, id);
		
		TextView title = (TextView)v.findViewById(R.id.news_title); 
		TextView date = (TextView)v.findViewById(R.id.news_date);
		
		// Highlights the tapped row's text before the list is replaced.
		title.setTextColor(getResources().getColor(R.color.news_text_on));
		date.setTextColor(getResources().getColor(R.color.news_text_on));
		
		News news = list.get(position);

		FragmentManager fragmentManager = getFragmentManager();
		   
		// Uses the tag "0", which NewsDetail also uses when it goes back, so each tab_3 screen
		// replaces the other.
		fragmentManager.beginTransaction()
				.replace(R.id.tab_3, new NewsDetail(news), "0").commit();
	}
	
	
	/**
	 * Sets up the activity's shared bar for this screen: back and search hidden, refresh shown,
	 * with a new listener bound to the current activity on each call.
	 */
	public void setHeaderTitle(String title){
		TextView header = (TextView) getActivity().getWindow().findViewById(R.id.headerTitleTxtVw);
		header.setText(title);
		Formatter.setHeader(getActivity(), header);
		
		Button backBtn = (Button) getActivity().getWindow().findViewById(R.id.barbtn_back);
		backBtn.setVisibility(View.GONE);
		
		Button btn = (Button) getActivity().getWindow().findViewById(R.id.barbtn_refresh);
		refreshButtonListener listener = new refreshButtonListener(getActivity());
		btn.setOnClickListener(listener);
		btn.setVisibility(View.VISIBLE);
		
		ImageButton search = (ImageButton)getActivity().getWindow().findViewById(R.id.barbtn_search);
		search.setVisibility(View.GONE);
		
	}
	
	
	public class refreshButtonListener implements View.OnClickListener{
		 
		 Context context;
		 private ProgressDialog pDialog = null;
		 
		 public refreshButtonListener(Context context){
			 this.context = context;
		 }
		 
		 
		 public void onClick(View v) {
			 // The dialog is shown on the clicking thread before the worker starts.
			 pDialog = ProgressDialog.show(context, context.getString(R.string.app_name), context.getString(R.string.load_data));
			new Thread(){
				public void run(){
					try{
						// Any exception is only printed. The finally block still dismisses the
						// dialog and triggers a reload, so the list is rebuilt from whatever
						// DataManager holds after a failed fetch.
						DataManager.fetchNews();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						pDialog.dismiss();
						// The message carries nothing; handleMessage ignores its contents.
						refreshHandler.sendEmptyMessage(0);
					 }
				}
			}.start();
		}
		
	 }
	
	 /**
	  * Built without an explicit looper, so it is bound to the thread that constructs the
	  * fragment, and handleMessage runs there, where views can be changed.
	  */
	 private Handler refreshHandler = new Handler(){
		 public void handleMessage(Message msg) {
			 int lang = (Language.getLang() == Global.LANG_ZHT || Language.getLang() == Global.LANG_ZHS) ? 1 : 0;
			 list = DataManager.getLastYearNews(lang);
			 // Unlike onCreateView, this also makes the label visible again when the reloaded list
			 // is empty.
			 no_result.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
			 adapter = new NewsAdapter(NewsFragment.this, list);
			 setListAdapter(adapter);
		 }
	 };
}
