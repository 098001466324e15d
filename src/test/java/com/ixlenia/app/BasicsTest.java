/*
 * Checks start-up basics on top of AppTest's setup: the database made there has the expected
 * tables and a first-run flag that clears once set, the main activity shows four labelled tabs and
 * a home list, and the traditional-to-simplified converter changes Chinese text while leaving
 * ASCII as it is.
 */
package com.ixlenia.app;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixlenia.app.include.Language;
import com.ixlenia.app.session.DataManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BasicsTest extends AppTest {

	@Test
	public void databaseHasEveryTableAndFirstRunEnds() {
		// The file exists because AppTest's setup calls DataManager.createDB; opening it read-only
		// inspects the schema without changing it.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("Etv.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// android_metadata is Android's own bookkeeping table, left out so only the app's tables
		// are compared; ordering by name fixes the order.
		Cursor c = db.rawQuery("select name from sqlite_master where type='table' and name<>'android_metadata' order by name", null);
		List<String> tables = new ArrayList<String>();
		while (c.moveToNext()) tables.add(c.getString(0));
		c.close();
		assertEquals(List.of("Config", "Curriculum", "Like", "News", "Search", "Timetable", "Video", "VideoBookmark"), tables);

		// A freshly created database starts as a first run.
		assertTrue(DataManager.isFirstTime());
		DataManager.setNoFirstTime();
		assertFalse(DataManager.isFirstTime());
	}

	@Test
	public void mainActivityShowsFourTabsAndTheHomeList() throws Exception {
		DataManager.fetchCurriculum();
		DataManager.fetchVideo();
		// Built after both fetches so the home list has rows to show.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();

		TabHost host = activity.findViewById(R.id.tabs_fragment);
		List<String> labels = new ArrayList<String>();
		for (int i = 1; i <= 4; i++) {
			// Each label is read from the indicator view of the tab spec tagged tab1 to tab4.
			View indicator = shadowOf(shadowOf(host).getSpecByTag("tab" + i)).getIndicatorAsView();
			labels.add(((TextView) indicator.findViewById(R.id.title)).getText().toString());
		}
		assertEquals(List.of(activity.getString(R.string.main_title), activity.getString(R.string.news_title),
				activity.getString(R.string.about_title), activity.getString(R.string.setting_title)), labels);

		Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.tabs_fragment)
				.getFragmentManager().findFragmentByTag("tab1");
		ListView list = home.getView().findViewById(android.R.id.list);
		// Four rows, one per video fetched.
		assertEquals(4, list.getAdapter().getCount());
	}

	@Test
	public void big5ToGbUsesTheShippedTables() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("电视节目学习", Language.big5ToGb("電視節目學習"));
		// ASCII letters, digits and spaces pass through unchanged.
		assertEquals("abc 1", Language.big5ToGb("abc 1"));
	}
}
