/*
 * Drives the news and timetable fragments inside MainActivity's tab containers and reads back what
 * their adapters, WebViews and calendar grid show. The helpers host a fragment with a synchronous
 * replace, look it up again by container id, collect one TextView's text from every adapter row,
 * and format a date offset from today. Language and font size are changed through statics
 * (Language.setLang, DataManager.font_size). Later assertions in the same test depend on the order
 * of those calls, so a setting left changed affects every fragment built after it.
 */
package com.ixlenia.app;

import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlenia.app.include.Language;
import com.ixlenia.app.news.NewsDetail;
import com.ixlenia.app.news.NewsFragment;
import com.ixlenia.app.news.NewsWebFragment;
import com.ixlenia.app.session.DataManager;
import com.ixlenia.app.session.Timetable;
import com.ixlenia.app.timetable.CalendarAdapter;
import com.ixlenia.app.timetable.TimetableFragment;
import com.ixlenia.app.timetable.TimetableList;
import com.ixlenia.app.timetable.TimetableListAdapter;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** News and timetable screens, hosted in the tab containers the code replaces them in. */
public class NewsTimetableTest extends AppTest {

	/**
	 * commitNow runs the replace before returning, so the fragment's view exists on the next line.
	 * The tag is always "0", so the test finds hosted fragments by container id instead of by tag.
	 */
	private static Fragment host(MainActivity activity, int container, Fragment fragment) {
		activity.getSupportFragmentManager().beginTransaction().replace(container, fragment, "0").commitNow();
		return fragment;
	}

	private static Fragment in(MainActivity activity, int container) {
		return activity.getSupportFragmentManager().findFragmentById(container);
	}

	/**
	 * Each row is inflated fresh with getView(i, null, list) instead of being read from the
	 * ListView's laid-out children. Rows that are not on screen still count, and a language switch
	 * made after the adapter was set shows up in the text. Texts keep adapter order.
	 */
	private static List<String> column(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return texts;
	}

	/**
	 * The result is local today shifted by offset days, formatted yyyy-MM-dd. Calendar.add rolls
	 * over month ends, so offset -2 on 2025-03-01 gives "2025-02-27".
	 */
	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	@Test
	public void newsListDetailAndWebPage() throws Exception {
		MainActivity activity = openMain();
		NewsFragment news = (NewsFragment) host(activity, R.id.tab_3, new NewsFragment());
		// Before any refresh the empty-result view is showing.
		assertEquals(View.VISIBLE, news.getView().findViewById(R.id.no_result).getVisibility());
		activity.findViewById(R.id.barbtn_refresh).performClick();
		ListView list = news.getView().findViewById(android.R.id.list);
		// The refresh loads asynchronously, so the test polls until the adapter holds exactly the
		// one English item.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(List.of("Programmes for the new school year"), column(list, R.id.news_title));

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		idle();
		// Re-created from the saved state, the detail keeps its item.
		activity = recreateMain();
		NewsDetail detail = (NewsDetail) in(activity, R.id.tab_3);
		assertEquals("Programmes for the new school year", ((TextView) detail.getView().findViewById(R.id.nd_title)).getText().toString());
		// The detail body goes into the WebView through loadDataWithBaseURL, so the shadow's last
		// recorded call holds the HTML.
		String html = shadowOf((WebView) detail.getView().findViewById(R.id.nd_web)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("Several new programmes start this year."));
		activity.findViewById(R.id.barbtn_back).performClick();
		idle();
		assertTrue(in(activity, R.id.tab_3) instanceof NewsFragment);

		// A new fragment hosted after the switch lists the Chinese feed, which has two items where
		// the English one has one.
		Language.setLang(Global.LANG_ZHT);
		ListView chinese = host(activity, R.id.tab_3, new NewsFragment()).getView().findViewById(android.R.id.list);
		assertEquals(List.of("新學年節目預告", "暑期節目安排"), column(chinese, R.id.news_title));

		// The font size is set before hosting because the web fragment picks its URL when it is
		// created; size 1 is expected to load ETV_NEWS_M.
		DataManager.font_size = 1;
		NewsWebFragment web = (NewsWebFragment) host(activity, R.id.tab_3, new NewsWebFragment());
		assertEquals(Global.ETV_NEWS_M, shadowOf((WebView) web.getView().findViewById(R.id.wv)).getLastLoadedUrl());
	}

	@Test
	public void timetableMonthDayNavigationRefreshAndDateList() throws Exception {
		MainActivity activity = openMain();
		TimetableFragment page = (TimetableFragment) host(activity, R.id.tab_2, new TimetableFragment());
		View root = page.getView();
		GridView grid = root.findViewById(R.id.gridview);
		// Day labels carry no zero padding, for example "7", and indexOf skips the blank cells
		// that pad the start of the grid.
		String dayOfMonth = "" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		int todayCell = Arrays.asList(((CalendarAdapter) grid.getAdapter()).days).indexOf(dayOfMonth);
		View cell = grid.getAdapter().getView(todayCell, null, grid).findViewById(R.id.date);
		assertEquals(R.drawable.list_item_background_selected, shadowOf(cell.getBackground()).getCreatedFromResId());
		assertEquals(View.VISIBLE, root.findViewById(R.id.txtResult_nofind).getVisibility());

		activity.findViewById(R.id.barbtn_refresh).performClick();
		ListView month = root.findViewById(R.id.listTimeTable_m);
		// This month's data has two rows, in the order shown.
		waitFor(() -> month.getAdapter().getCount() == 2);
		assertEquals(List.of("Cell Structure", "Refraction of Light"), column(month, R.id.timetable_row_name));

		// A second fragment is hosted without another refresh, and its day list still shows the
		// two rows.
		page = (TimetableFragment) host(activity, R.id.tab_2, new TimetableFragment());
		root = page.getView();
		root.findViewById(R.id.btn_tap_left).performClick();
		assertEquals(View.VISIBLE, root.findViewById(R.id.layDay).getVisibility());
		ListView dayList = root.findViewById(R.id.listTimeTable_d);
		// The language changes after the day adapter exists; column inflates the rows again, so
		// the names come out in Chinese. English is restored so the later name checks match.
		Language.setLang(Global.LANG_ZHT);
		assertEquals(List.of("細胞結構", "光的折射"), column(dayList, R.id.timetable_row_name));
		Language.setLang(Global.LANG_EN);

		TextView title = root.findViewById(R.id.title);
		String thisMonth = title.getText().toString();
		// The next month has no rows; previous brings the original title back.
		root.findViewById(R.id.next).performClick();
		assertTrue(!title.getText().toString().equals(thisMonth));
		assertEquals(0, ((ListView) root.findViewById(R.id.listTimeTable_m)).getAdapter().getCount());
		root.findViewById(R.id.previous).performClick();
		assertEquals(thisMonth, title.getText().toString());

		// A day of this month with one row: two days ago, or tomorrow early in the month.
		boolean early = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) < 3;
		// Going back two days from the 1st or 2nd would leave this month (the 2nd minus 2 lands in
		// the previous month), so early in the month tomorrow is used instead.
		String other = day(early ? 1 : -2);
		grid = root.findViewById(R.id.gridview);
		// substring(8) is the dd part, and parseInt drops its leading zero: "2025-03-08" becomes
		// "8", which matches the grid label.
		int position = Arrays.asList(((CalendarAdapter) grid.getAdapter()).days).indexOf("" + Integer.parseInt(other.substring(8)));
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		assertEquals(List.of(early ? "Calligraphy" : "Tang Poems"), column(root.findViewById(R.id.listTimeTable_m), R.id.timetable_row_name));

		host(activity, R.id.tab_2, new TimetableList(day(0)));
		// Re-created from the saved state, the list keeps its date.
		activity = recreateMain();
		TimetableList dateList = (TimetableList) in(activity, R.id.tab_2);
		// Today's date list has the same two rows after the activity is re-created.
		assertEquals(2, dateList.getListAdapter().getCount());
		activity.findViewById(R.id.barbtn_back).performClick();
		idle();
		assertTrue(in(activity, R.id.tab_2) instanceof TimetableFragment);
	}

	@Test
	public void calendarGridPadsToWholeMondayFirstWeeks() {
		Calendar month = Calendar.getInstance();
		month.set(2025, Calendar.JANUARY, 15); // starts on a Wednesday, 31 days
		String[] days = new CalendarAdapter(app, month, "").days;
		assertEquals(35, days.length);
		assertEquals(List.of("", "", "1"), Arrays.asList(days).subList(0, 3));
		assertEquals(List.of("31", "", ""), Arrays.asList(days).subList(32, 35));

		month.set(2025, Calendar.JUNE, 1); // starts on a Sunday, 30 days
		days = new CalendarAdapter(app, month, "").days;
		assertEquals(42, days.length);
		assertEquals("1", days[6]);
		assertEquals("", days[5]);

		month.set(2021, Calendar.FEBRUARY, 10); // starts on a Monday, 28 days
		days = new CalendarAdapter(app, month, "").days;
		assertEquals(28, days.length);
		assertEquals("1", days[0]);
		assertEquals("28", days[27]);
	}

	@Test
	public void timetableRowsStackTheTimeAndChannel() throws Exception {
		MainActivity activity = openMain();
		TimetableFragment page = (TimetableFragment) host(activity, R.id.tab_2, new TimetableFragment());
		Timetable morning = new Timetable();
		morning.time = "8:30 AM to 9:00 AM";
		morning.channel_en = "Channel 1";
		morning.subject_en = morning.name_en = morning.form_en = "x";
		Timetable afternoon = new Timetable();
		afternoon.time = "12:30 PM to 1:00 PM";
		afternoon.channel_en = "RTHK 31 & 31A";
		afternoon.subject_en = afternoon.name_en = afternoon.form_en = "x";
		ListView list = page.getView().findViewById(R.id.listTimeTable_m);
		list.setAdapter(new TimetableListAdapter(page, new ArrayList<Timetable>(List.of(morning, afternoon))));
		assertEquals(List.of("8:30-\n9:00AM", "12:30-\n1:00PM"), column(list, R.id.time));
		assertEquals(List.of("Channel\n1", "RTHK \n31 & 31A"), column(list, R.id.tv));
	}
}
