/*
 * Shows the timetable entries for one date as a list, with the activity header titled by that date
 * and a back button. onCreate reads the "date" argument and loads the entries through
 * DataManager.getTimetableByDate. onActivityCreated then wraps them in a TimetableListAdapter and
 * sets up the header, so the load must happen first. The back button swaps the tab_2 container
 * back to a new TimetableFragment.
 */
package com.ixlenia.app.timetable;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlenia.app.R;
import com.ixlenia.app.include.Formatter;
import com.ixlenia.app.session.DataManager;
import com.ixlenia.app.session.Timetable;

import java.util.ArrayList;

public class TimetableList extends ListFragment {
	private ArrayList<Timetable> list;
	ListView listView;
	TimetableListAdapter adapter;
	private FragmentManager fm;
	String dateStr;
	
	public TimetableList() {
	}

	/** The date is kept as an argument, so the framework can re-create this fragment with it. */
	public TimetableList(String date) {
		Bundle args = new Bundle();
		args.putString("date", date);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getFragmentManager();
		// Needs the "date" argument set by the one-argument constructor; the no-argument
		// constructor sets no arguments.
		dateStr = getArguments().getString("date");
		list = DataManager.getTimetableByDate(dateStr);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new TimetableListAdapter(this, list);
		setListAdapter(adapter);
		setHeaderTitle(dateStr);
	}

	/**
	 * Shows the back button wired to backButtonListener and hides refresh, the reverse of
	 * TimetableFragment's header setup.
	 */
	public void setHeaderTitle(String title) {
		Window win = getActivity().getWindow();

		// Title
		TextView titleTxt = (TextView) win.findViewById(R.id.headerTitleTxtVw);
		titleTxt.setText(title);
		Formatter.setHeader(getActivity(), titleTxt);

		// Back Button
		Button leftBtn = (Button) getActivity().getWindow().findViewById(R.id.barbtn_back);
		leftBtn.setText(getString(R.string.back));
		leftBtn.setOnClickListener(new backButtonListener());
		leftBtn.setVisibility(View.VISIBLE);

		((Button)getActivity().getWindow().findViewById(R.id.barbtn_refresh)).setVisibility(View.GONE);
	}
	
	/**
	 * Puts a new TimetableFragment in tab_2 under tag "0" and hides this button; that fragment's
	 * header setup hides back and shows refresh.
	 */
	private class backButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			fm.beginTransaction().replace(R.id.tab_2, new TimetableFragment(), "0").commit();
			v.setVisibility(View.INVISIBLE);
		}
	}
}
