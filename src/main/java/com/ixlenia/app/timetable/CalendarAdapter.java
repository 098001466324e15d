/*
 * Supplies a GridView with one cell per day of a month, laid out in Monday-first weeks. Blank
 * cells pad the grid before day 1 and after the last day so the cell count is a multiple of seven.
 * The adapter keeps a reference to the caller's Calendar and moves it to day 1. The caller changes
 * that same object, then calls refreshDays and notifyDataSetChanged to show another month. getView
 * styles as selected the cell whose "yyyy-MM-dd" key equals current_day, and updateView changes
 * that key when a cell is clicked.
 */
package com.ixlenia.app.timetable;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlenia.app.R;
import com.ixlenia.app.include.Formatter;
import com.ixlenia.app.session.DataManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CalendarAdapter extends BaseAdapter {
	static final int FIRST_DAY_OF_WEEK = 0;

	private Calendar month;
	private Calendar selectedDate;
	public String[] days;
	private Context mContext;
	private ArrayList<String> items;

	/**
	 * The selected date as "yyyy-MM-dd"; getView builds the same key for each numbered cell and
	 * compares it against this.
	 */
	private String current_day = "";
	private View selected_day = null;
	
	private TextView dayView;
	private String today = "";

	public CalendarAdapter(Context c, Calendar monthCalendar, String current_date) {
		month = monthCalendar;
		// Cloned before month is moved to day 1, so selectedDate keeps the construction-time day
		// of month, which getView uses for the "today" highlight.
		selectedDate = (Calendar) monthCalendar.clone();
		mContext = c;
		month.set(Calendar.DAY_OF_MONTH, 1);
		items = new ArrayList<String>();
		
		if(current_date == null || current_date.equals(""))
			today = current_date;
		
		// current_day starts empty, so this check passes in the constructor and the selection
		// starts at the given date.
		if(current_day == null || current_day.equals(""))
			current_day = current_date;
		
		refreshDays();
	}

	/**
	 * Zero-pads one-character entries in place, so "5" becomes "05"; the caller's list itself is
	 * changed and then kept as items.
	 */
	public void setItems(ArrayList<String> items) {
		for (int i = 0; i != items.size(); i++) {
			if (items.get(i).length() == 1) {
				items.set(i, "0" + items.get(i));
			}
		}
		this.items = items;
	}

	public int getCount() {
		return days.length;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Styles the clicked cell v as selected, remembers it in selected_day and stores selected_str
	 * as the new key; notifyDataSetChanged then makes getView re-style every cell against that
	 * key, which moves the highlight off the previously selected cell.
	 */
	public void updateView(View v,String selected_str,String today_str){
		dayView = (TextView) v.findViewById(R.id.date);
		if(selected_day != null){
			if(current_day.equals(today_str)) {
				dayView.setBackgroundResource(R.drawable.list_item_background_today);
	    		dayView.setTextColor(mContext.getResources().getColor(R.color.whiteBg));
	    	}else {
	    		dayView.setBackgroundResource(R.drawable.list_item_background);
	    		dayView.setTextColor(mContext.getResources().getColor(R.color.calendar_day1));
	    	}
		}
		if(v != null){
			dayView.setBackgroundResource(R.drawable.list_item_background_selected);
	    	dayView.setTextColor(mContext.getResources().getColor(R.color.whiteBg));
			selected_day = v;
		}
		current_day = selected_str;
		notifyDataSetChanged();
	}

	// create a new view for each item referenced by the Adapter
	public View getView(int position, View v, ViewGroup parent) {
		View row = v;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.calendar_item, null);
		}
		
		dayView = (TextView) row.findViewById(R.id.date);
		// Text size bounds grow with the shared font_size setting; font_size 1 gives a range of 18
		// to 24.
		int font_minsize = DataManager.font_size * 4 + 14;
		int font_maxsize = DataManager.font_size * 4 + 20;
		
		Formatter.formatFontMedium(mContext, dayView, font_minsize, font_maxsize);

		// Padding cells cannot be clicked or focused and always get the plain style.
		if (days[position].equals("")) {
			dayView.setClickable(false);
			dayView.setFocusable(false);
			dayView.setBackgroundResource(R.drawable.list_item_background);
    		dayView.setTextColor(mContext.getResources().getColor(R.color.calendar_day1));
		} else {
			String mDay = days[position];
			// A day of "5" becomes "05" so the built key has the same "yyyy-MM-dd" form as
			// current_day.
			if (mDay.length() == 1) mDay = "0" + mDay;
			CharSequence s = DateFormat.format("yyyy-MM", month);
			if ((s + "-" + mDay).equals(current_day)) {
				dayView.setBackgroundResource(R.drawable.list_item_background_selected);
	    		dayView.setTextColor(mContext.getResources().getColor(R.color.whiteBg));
				selected_day = row;
			}else if (month.get(Calendar.YEAR) == selectedDate.get(Calendar.YEAR) && month.get(Calendar.MONTH) == selectedDate.get(Calendar.MONTH) && days[position].equals(""+selectedDate.get(Calendar.DAY_OF_MONTH))) {
				dayView.setBackgroundResource(R.drawable.list_item_background_today);
	    		dayView.setTextColor(mContext.getResources().getColor(R.color.whiteBg));
			} else {
	    		dayView.setBackgroundResource(R.drawable.list_item_background);
	    		dayView.setTextColor(mContext.getResources().getColor(R.color.calendar_day1));
	    	}
		}
		dayView.setText(days[position]);
				
		// Blank cells fail isInteger, so only numbered days get a content description, built
		// through Formatter from the year, the one-based month and the day.
		if(isInteger(days[position])){
			int mYear = month.get(Calendar.YEAR);
			int mMonth = month.get(Calendar.MONTH);
			int mDay = Integer.parseInt(days[position]);
			
			if(mDay > 0){
				Date mDate = Formatter.formatDateTimeWithString(mYear+"-"+(mMonth+1)+"-"+days[position] + " 00:00:00");
				String mDateStr = Formatter.formatDateToString(mDate);
				dayView.setContentDescription(mDateStr);
			}
			
		}
		
		return row;
	}
	
	public int dpToPx(int dp) {
	    DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
	    // Scales by the screen's horizontal physical dpi over the 160 dpi baseline, so 10 dp on a
	    // 320 xdpi screen gives 20 px.
	    int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
	    return px;
	}


	/**
	 * Rebuilds days for the month in month, which must be on day 1 so DAY_OF_WEEK gives the
	 * weekday of the first.
	 */
	public void refreshDays() {
		// clear items
		items.clear();
		int lastDay = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		int firstDay = month.get(Calendar.DAY_OF_WEEK);
		int dayDiff=0;

		// figure size of the array; weeks start on Monday, so Sunday counts as 7
		if (firstDay==Calendar.SUNDAY){
			dayDiff=7;
		}else 
			dayDiff=firstDay-1;
		
		// Example: a month starting on a Wednesday (DAY_OF_WEEK 4) gives dayDiff 3; with 31 days,
		// days_cnt is 33, 33 % 7 is 5, so days_remain is 2 and the array holds 35 cells.
		int days_cnt=0;
		if(dayDiff==1)
			days_cnt= lastDay+0;
		else
			days_cnt=lastDay+dayDiff-1;
		
		int days_remain = 7-days_cnt%7;
		if(days_remain==7)
			days_remain=0;
		
		days = new String[days_cnt+ days_remain];
		//adjust start
		int i=0;
		// Blanks fill indices 0 to dayDiff-1, but count starts at dayDiff-1, so day 1 overwrites
		// the last blank; in the example indices 0 and 1 stay blank and day 1 lands at index 2.
		// When the first is a Monday, count starts at 0.
		if(dayDiff>1){
			for (i = 0; i < dayDiff + 0; i++) {
				days[i] = "";
			}
		}else{
			i=1;
		}
		
		int count = i-1;
		int j=1;
		while(count < days.length){

			days[count] = "" + j;
			
			// The last days_remain cells are blanked and j stops advancing; in the example day 31
			// sits at index 32 and indices 33 and 34 are blank.
			if(count>=(days.length-days_remain)){
				days[count] = "";
			}else
				j++;
			
			count++;
		}
		
		// The copy through fullList yields a new array holding the same entries in the same order.
		String[] empty = {};		
		List<String> fullList = new ArrayList<String>(empty.length + days.length);
		Collections.addAll(fullList, empty);
		Collections.addAll(fullList, days);			
		days = fullList.toArray(new String[fullList.size()]);

	}
	
	/**
	 * Returns false for null and for anything Integer.parseInt rejects, which includes the blank
	 * padding cells.
	 */
	public static boolean isInteger(String s) {
        try { 
            Integer.parseInt(s); 
        } catch(NumberFormatException e) { 
            return false; 
        } catch(NullPointerException e) {
            return false;
        }
        return true;
    }
}
