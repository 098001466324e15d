/*
 * Builds the timetable tab, which two tab buttons switch between two views. One view is a month
 * calendar grid with a timetable list for the picked date; the other is a day view whose list
 * shows today's entries. The fragment and CalendarAdapter share one Calendar object, month, so the
 * previous and next buttons change it here and refreshCalendar then rebuilds the adapter's cells.
 * A grid click passes the picked "yyyy-MM-dd" key to the adapter for highlighting and keeps it in
 * current_str. Month changes and the refresh button reuse current_str when reloading the month
 * list, and every list is filled through DataManager.getTimetableByDate.
 */
package com.ixlenia.app.timetable;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlenia.app.R;
import com.ixlenia.app.include.Formatter;
import com.ixlenia.app.include.Utils;
import com.ixlenia.app.session.DataManager;
import com.ixlenia.app.session.DateTimeManager;
import com.ixlenia.app.session.Timetable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TimetableFragment extends Fragment {
	public ListView listView;
	public ListView listView2;
	public ArrayList<Timetable> list;
	public ArrayList<Timetable> list2;
	public TimetableListAdapter list_adapter;
	public TimetableListAdapter list_adapter2;
	public TextView schedule_header;
	public TextView schedule_header2;
	public TextView txtResult_nofind;
	public TextView txtResult_nofind2;
	public Handler handler;
	
    public CalendarAdapter adapter;
    public Calendar month;
    public ArrayList<String> items; // container to store some random calendar items
    
    private View mRoot;
    
    private TextView btn_tap_left;
    private TextView btn_tap_right;
    
	private RelativeLayout layDay;
	private LinearLayout layMonth;
	private String today_str;
	private String current_str;
	
	/**
	 * Receives the empty message that refreshButtonListener's worker thread sends once the fetch
	 * ends, so the list reload runs on this handler's looper thread instead of the worker thread.
	 */
	private Handler refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			refreshTimeTable(current_str);
		}
	};
	
	public TimetableFragment(){		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.timetable_page, container, false);
		
        // Header and no-result text sizes scale with the shared font_size; font_size 1 gives 16 to
        // 20.
        int font_minsize = DataManager.font_size * 2 + 14;
        int font_maxsize = DataManager.font_size * 2 + 18;
        
        listView = (ListView)mRoot.findViewById(R.id.listTimeTable_m);
        txtResult_nofind = (TextView) mRoot.findViewById(R.id.txtResult_nofind);
        // Both no-result texts start hidden; refreshTimeTable and refreshTimeTableDay show them
        // when a date has no entries.
        txtResult_nofind.setVisibility(View.GONE);
        
	    schedule_header = (TextView)mRoot.findViewById(R.id.schedule_header);
	    Formatter.formatFontDemiLight(getActivity(), schedule_header, font_minsize, font_maxsize);
	    Formatter.formatFontLight(getActivity(), txtResult_nofind, font_minsize, font_maxsize);
	    
	    listView2 = (ListView)mRoot.findViewById(R.id.listTimeTable_d);
        txtResult_nofind2 = (TextView) mRoot.findViewById(R.id.txtResult_nofind2);
        txtResult_nofind2.setVisibility(View.GONE);
        
	    schedule_header2 = (TextView)mRoot.findViewById(R.id.schedule_header2);
	    Formatter.formatFontDemiLight(getActivity(), schedule_header2, font_minsize, font_maxsize);
	    Formatter.formatFontLight(getActivity(), txtResult_nofind2, font_minsize, font_maxsize);

	    layDay = (RelativeLayout)mRoot.findViewById(R.id.layDay);
	    layMonth = (LinearLayout)mRoot.findViewById(R.id.layMonth);
	    
	    //set background
	    LinearLayout layout = (LinearLayout)mRoot.findViewById(R.id.timetable_page_layout);
		BitmapDrawable bg = new BitmapDrawable(getResources(), Utils.readBitMap(getActivity(), R.drawable.white_bg));
		// setBackground exists only from API 16 (Jelly Bean), so older devices use the deprecated
		// setBackgroundDrawable.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
			layout.setBackgroundDrawable(bg);
		}else{
			layout.setBackground(bg);			
		}	    
	    
		month = Calendar.getInstance();
        
        items = new ArrayList<String>();
        
		today_str = DateTimeManager.getNowDateToString("yyyy-MM-dd");
		// current_str holds the picked date as "yyyy-MM-dd", the same form CalendarAdapter
		// compares against.
		current_str = today_str;
        // The adapter keeps this same Calendar and moves it to day 1, so every later change to
        // month here is also the month the grid draws.
        adapter = new CalendarAdapter(getActivity(), month,today_str);
        
        
        // These bounds match the ones CalendarAdapter uses for its day cells, so the weekday
        // headings match the dates in size.
        font_minsize = DataManager.font_size * 4 + 14;
        font_maxsize = DataManager.font_size * 4 + 20;
        
        TextView day_head1 = (TextView) mRoot.findViewById(R.id.date_wk1);
        TextView day_head2 = (TextView) mRoot.findViewById(R.id.date_wk2);
        TextView day_head3 = (TextView) mRoot.findViewById(R.id.date_wk3);
        TextView day_head4 = (TextView) mRoot.findViewById(R.id.date_wk4);
        TextView day_head5 = (TextView) mRoot.findViewById(R.id.date_wk5);
        TextView day_head6 = (TextView) mRoot.findViewById(R.id.date_wk6);
        TextView day_head7 = (TextView) mRoot.findViewById(R.id.date_wk7);
        
        Formatter.formatFontMedium(getActivity(), day_head1, font_minsize, font_maxsize);
        Formatter.formatFontMedium(getActivity(), day_head2, font_minsize, font_maxsize);
        Formatter.formatFontMedium(getActivity(), day_head3, font_minsize, font_maxsize);
        Formatter.formatFontMedium(getActivity(), day_head4, font_minsize, font_maxsize);
        Formatter.formatFontMedium(getActivity(), day_head5, font_minsize, font_maxsize);
        Formatter.formatFontMedium(getActivity(), day_head6, font_minsize, font_maxsize);
        Formatter.formatFontMedium(getActivity(), day_head7, font_minsize, font_maxsize);
        
        GridView gridview = (GridView) mRoot.findViewById(R.id.gridview);
        gridview.setAdapter(adapter);
        
        font_minsize = DataManager.font_size * 4 + 16;
        font_maxsize = DataManager.font_size * 4 + 20;

        // The title is derived from month by formatting it to text and parsing that back through
        // Formatter.
        Date mDate =Formatter.formatDateTimeWithString((String)DateFormat.format("yyyy-MM-dd hh:mm:ss", month));
        TextView title = (TextView) mRoot.findViewById(R.id.title);
         title.setMovementMethod(new ScrollingMovementMethod());
        title.setText(Formatter.formatMonthToString(mDate));
         Formatter.formatFontDemiLight(getActivity(), title, font_minsize, font_maxsize);
         btn_tap_left = (TextView)mRoot.findViewById(R.id.btn_tap_left);
         btn_tap_right = (TextView)mRoot.findViewById(R.id.btn_tap_right);
         
         // The left tab shows the day layout and the right tab the month layout.
         btn_tap_left.setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(View v) {
  				updateTap(true);
  			}
  		});
         
         btn_tap_right.setOnClickListener(new View.OnClickListener() {
   			@Override
   			public void onClick(View v) {
   				updateTap(false);
   			}
   		});
         // Starts in the month view.
         updateTap(false);
        
        View btn = mRoot.findViewById(R.id.previous);
        btn.setOnClickListener(new View.OnClickListener() { 
            public void onClick(View v) {
            	// month stays on day 1, so stepping it never rolls over a short month; from the
            	// first month of the year it moves explicitly to the last month of the previous
            	// year.
            	if(month.get(Calendar.MONTH)== month.getActualMinimum(Calendar.MONTH)) {                     
                   month.set((month.get(Calendar.YEAR)-1),month.getActualMaximum(Calendar.MONTH),1);
            	} else {
                   month.set(Calendar.MONTH,month.get(Calendar.MONTH)-1); 
                }
            	refreshCalendar();
            	// The month list shows current_str's entries only while the shown month contains
            	// that date; otherwise it is reloaded with an empty date.
            	if((DateFormat.format("yyyy-MM", month).equals(DateTimeManager.reFormat(current_str, "yyyy-MM-dd", "yyyy-MM")))){
            		refreshTimeTable(current_str);
            	}else{
            		refreshTimeTable("");
            	}
            } 
        });
        
        btn = mRoot.findViewById(R.id.next);
        btn.setOnClickListener(new View.OnClickListener() { 
            public void onClick(View v) {
            	// Mirrors the previous button: past the last month it moves to the first month of
            	// the next year, on day 1.
            	if(month.get(Calendar.MONTH)== month.getActualMaximum(Calendar.MONTH)) {                     
                   month.set((month.get(Calendar.YEAR)+1),month.getActualMinimum(Calendar.MONTH),1);
            	} else {
                   month.set(Calendar.MONTH,month.get(Calendar.MONTH)+1); 
                }
            	refreshCalendar();
            	if((DateFormat.format("yyyy-MM", month).equals(DateTimeManager.reFormat(current_str, "yyyy-MM-dd", "yyyy-MM")))){
            		refreshTimeTable(current_str);
            	}else{
            		refreshTimeTable("");
            	}
            } 
        });
        
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            public void onItemClick(AdapterView<?> parent, View v, int position, long id){
               TextView txt_date = (TextView)v.findViewById(R.id.date);
               // Padding cells have empty text and are ignored.
               if(txt_date instanceof TextView && !txt_date.getText().equals("")) {
                   String str = txt_date.getText().toString();
                  if(str.length()==1){
                   str="0"+str;
                  }
                  // Builds the same "yyyy-MM-dd" key CalendarAdapter compares against; a cell
                  // showing "7" gives the shown year and month plus "-07".
                  String date_month_year =DateFormat.format("yyyy-MM", month)+"-"+str ;
                  adapter.updateView(v,date_month_year,today_str);
                  // Kept so that month changes and the refresh handler reload this date.
                  current_str = date_month_year;
           		  refreshTimeTable(date_month_year);

                 }
                
            }
       });

		// Only the month list follows the picked date; the day list is loaded here with today_str,
		// and no shown handler reloads it.
		refreshTimeTable(today_str);
		refreshTimeTableDay(today_str);
        
		setHeaderTitle(getString(R.string.timetable_title));
		
		return mRoot;
	}
	
	/**
	 * true shows the day layout with the left tab on; false shows the month layout with the right
	 * tab on.
	 */
	public void updateTap(boolean mode){
		if(mode){
			btn_tap_left.setBackgroundResource(R.drawable.timetable_tab_left_on);
			btn_tap_right.setBackgroundResource(R.drawable.timetable_tab_right_off);
		    layDay.setVisibility(View.VISIBLE);
		    layMonth.setVisibility(View.GONE);			
		}else{
			btn_tap_left.setBackgroundResource(R.drawable.timetable_tab_left_off);
			btn_tap_right.setBackgroundResource(R.drawable.timetable_tab_right_on);
		    layDay.setVisibility(View.GONE);
		    layMonth.setVisibility(View.VISIBLE);	
		}
	}
    
    /**
     * Must run after month changes: the adapter's cells are rebuilt from the shared Calendar, the
     * grid is redrawn and the title is derived again.
     */
    public void refreshCalendar() 
    {       
         TextView title  = (TextView) mRoot.findViewById(R.id.title);
         adapter.refreshDays();
         adapter.notifyDataSetChanged();

         Date mDate =Formatter.formatDateTimeWithString((String)DateFormat.format("yyyy-MM-dd hh:mm:ss", month));
         title.setText(Formatter.formatMonthToString(mDate));
    }
	/**
	 * A null or empty result shows the no-result text, and a new adapter wrapping that result is
	 * still set on the list.
	 */
	public void refreshTimeTable(String date) {
		list = DataManager.getTimetableByDate(date);
		if (list == null || list.size() == 0) {
			txtResult_nofind.setVisibility(View.VISIBLE);
		} else {
			txtResult_nofind.setVisibility(View.GONE);
		}
		list_adapter = new TimetableListAdapter(this, list);
		listView.setAdapter(list_adapter);
	}
	
	//day
	public void refreshTimeTableDay(String date) {
		// Same steps as refreshTimeTable, but for the day view's list and its no-result text.
		list2 = DataManager.getTimetableByDate(date);
		if (list2 == null || list2.size() == 0) {
			txtResult_nofind2.setVisibility(View.VISIBLE);
		} else {
			txtResult_nofind2.setVisibility(View.GONE);
		}
		list_adapter2 = new TimetableListAdapter(this, list2);
		listView2.setAdapter(list_adapter2);
	}
	
	/**
	 * Shows a progress dialog and fetches timetable data on a new thread. In finally it dismisses
	 * the dialog and signals refreshHandler, so the month list reloads for current_str even when
	 * the fetch throws.
	 */
	public class refreshButtonListener implements View.OnClickListener {
		private ProgressDialog pDialog = null;
		Context context;

		public refreshButtonListener(Context context) {
			this.context = context;
		}

		@Override
		public void onClick(View v) {
			// Refresh data
			pDialog = ProgressDialog.show(context, context.getString(R.string.app_name), context.getString(R.string.load_data));
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						DataManager.fetchTimetable();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						pDialog.dismiss();
						refreshHandler.sendEmptyMessage(0);
					}
				}
			};
			thread.start();
		}
	}
    
	/**
	 * Puts the title in the activity header and hides the back and search buttons. It then shows
	 * the refresh button with a new refreshButtonListener bound to the activity; TimetableList's
	 * header setup reverses the back and refresh visibility.
	 */
	public void setHeaderTitle(String title) {
		Window win = getActivity().getWindow();

		// Title
		TextView titleTxt = (TextView) win.findViewById(R.id.headerTitleTxtVw);
		titleTxt.setText(title);
		Formatter.setHeader(getActivity(), titleTxt);

		((Button)getActivity().getWindow().findViewById(R.id.barbtn_back)).setVisibility(View.GONE);

		// Refresh Button
		Button rightBtn = (Button) getActivity().getWindow().findViewById(R.id.barbtn_refresh);
		rightBtn.setOnClickListener(new refreshButtonListener(getActivity()));
		rightBtn.setVisibility(View.VISIBLE);

		((ImageButton)getActivity().getWindow().findViewById(R.id.barbtn_search)).setVisibility(View.GONE);
	}
}
