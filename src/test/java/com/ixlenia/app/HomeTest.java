/*
 * Drives the home tab through MainActivity as a user would, using AppTest's openMain, openDetail
 * and waitFor: list rows in each language, the refresh button, the detail page with its page-view
 * count, the like button, keyword and category searches, the aa button and the back key on each
 * page. Several tests re-create the activity or save its state mid-task to check that fragments
 * come back with the same content. Effects on the service are checked by comparing its counters
 * before and after an action.
 */
package com.ixlenia.app;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixlenia.app.include.Language;
import com.ixlenia.app.programme.ProgrammeDetail;
import com.ixlenia.app.programme.ProgrammeFragment;
import com.ixlenia.app.programme.SearchFragment;
import com.ixlenia.app.session.DataManager;
import com.ixlenia.app.setting.SettingFragment;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab's jobs: list, refresh, detail, like, searches, the "aa" button and back. */
public class HomeTest extends AppTest {

	/**
	 * Message of the most recently shown alert dialog.
	 */
	private static String lastAlert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Sends a back key-down straight to the activity's handler, then idles so any fragment
	 * transaction it starts completes.
	 */
	private static void back(MainActivity activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	@Test
	public void rowsShowTitleCurriculumAndThumbnailPerLanguage() throws Exception {
		openMain();
		// The list is re-created from its saved state with the same rows.
		ListView list = homeList(recreateMain());
		// With no convertView, getView builds a fresh row for position 0, the newest video, 1001.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Appreciating Tang Poems", text(row, R.id.title));
		assertEquals(List.of("Chinese Language Education", "Chinese Language", "Primary"),
				List.of(text(row, R.id.kla), text(row, R.id.subject), text(row, R.id.year)));
		ImageView image = row.findViewById(R.id.list_image);
		// The thumbnail loads asynchronously; waitFor idles until a bitmap is set.
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
		View noPicture = list.getAdapter().getView(3, null, list);
		// Row 3, video 1004, has no thumbnail and falls back to the no_pic drawable.
		assertEquals(R.drawable.no_pic, shadowOf(((ImageView) noPicture.findViewById(R.id.list_image)).getDrawable()).getCreatedFromResId());

		// The language is a global setting; the getView calls after this line read it.
		Language.setLang(Global.LANG_ZHT);
		// Reuses the row of 1004, whose level is empty, for a video with a level.
		row = list.getAdapter().getView(0, noPicture, list);
		// The reused row had its level hidden, so this checks that getView shows it again.
		assertEquals(View.VISIBLE, row.findViewById(R.id.year).getVisibility());
		assertEquals("唐詩欣賞", text(row, R.id.title));
		assertEquals("中國語文教育", text(row, R.id.kla));
		// Simplified mode converts the same traditional text for display.
		Language.setLang(Global.LANG_ZHS);
		row = list.getAdapter().getView(0, null, list);
		assertEquals("唐诗欣赏", text(row, R.id.title));
		assertEquals("中国语文教育", text(row, R.id.kla));
	}

	@Test
	public void refreshReloadsTheVideos() throws Exception {
		MainActivity activity = openMain();
		// Empties the local Video table so only the refresh can bring it back to four rows.
		DataManager.deleteTable("Video");
		activity.findViewById(R.id.barbtn_refresh).performClick();
		// The refresh fetches off the main thread; waitFor polls until the four videos are back.
		waitFor(() -> DataManager.getLatestVideos(50).size() == 4);
	}

	@Test
	public void detailCountsAPageViewAndShowsStatisticsAndBookmarks() throws Exception {
		MainActivity activity = openMain();
		// The service's page-view count for 1001 before the detail opens.
		long views = service.count("pageview", "1001");
		ProgrammeDetail detail = openDetail(activity, 0);
		// Opening the detail sends exactly one page view.
		assertEquals(views + 1, service.count("pageview", "1001"));
		// Re-created from the saved state, the detail keeps its video.
		activity = recreateMain();
		detail = (ProgrammeDetail) tab1(activity);
		View root = detail.getView();
		assertEquals("Appreciating Tang Poems", text(root, R.id.pd_title));
		assertEquals("The forms and moods of Tang poems.", text(root, R.id.pd_desc));
		// The count loads asynchronously and is shown as the number followed by a label, hence
		// startsWith.
		waitFor(() -> text(root, R.id.pd_views).startsWith((views + 1) + " "));
		assertEquals("Appreciating Tang Poems", text(activity.getWindow().getDecorView(), R.id.headerTitleTxtVw));
		View mark = ((android.view.ViewGroup) root.findViewById(R.id.listBookmark)).getChildAt(0);
		assertEquals("Introduction", text(mark, R.id.txtBookmark_item));
		// A bookmark at 15 seconds is shown as (00:15).
		assertEquals("(00:15)", text(mark, R.id.txtBookmark_time_item));

		activity.findViewById(R.id.barbtn_back).performClick();
		idle();
		// The bar's back button returns tab 1 to the programme list.
		assertTrue(tab1(activity) instanceof ProgrammeFragment);
	}

	@Test
	public void likeIsCountedOnceAndNotOfferedAgain() throws Exception {
		MainActivity activity = openMain();
		// A fresh device id, so the service has seen no like from this device.
		DataManager.setUUID(UUID.randomUUID().toString(), "1.0.0");
		long likes = service.count("like", "1002");
		ProgrammeDetail detail = openDetail(activity, 1);
		View button = detail.getView().findViewById(R.id.pd_btn_likes);
		assertTrue(button.isEnabled());
		button.performClick();
		// The button disables once the like succeeds.
		waitFor(() -> !button.isEnabled());
		// The like is also stored locally, and on reopening the detail the button stays disabled.
		assertTrue(DataManager.checkLikeInDb(1002));
		assertTrue(text(detail.getView(), R.id.pd_likes).startsWith((likes + 1) + ""));

		activity.findViewById(R.id.barbtn_back).performClick();
		idle();
		assertFalse(openDetail(activity, 1).getView().findViewById(R.id.pd_btn_likes).isEnabled());

		// The service refuses a second like of 1003 from this device: the button stays offered.
		DataManager.sendLike("1003", activity);
		activity.findViewById(R.id.barbtn_back).performClick();
		idle();
		ProgrammeDetail other = openDetail(activity, 2);
		View otherButton = other.getView().findViewById(R.id.pd_btn_likes);
		otherButton.performClick();
		// Taken right after the click: the progress dialog shown while the like is sent.
		android.app.Dialog progress = ShadowDialog.getLatestDialog();
		// Waits until that dialog closes and a toast appears.
		waitFor(() -> !progress.isShowing() && ShadowToast.getTextOfLatestToast() != null);
		assertEquals(activity.getString(R.string.movie_like_error), ShadowToast.getTextOfLatestToast());
		// After a refused like the button stays enabled and no local record is written.
		assertTrue(otherButton.isEnabled());
		assertFalse(DataManager.checkLikeInDb(1003));
	}

	@Test
	public void keywordSearchListsMatchesAndBackReturnsToTheSearchPage() throws Exception {
		MainActivity activity = openMain();
		activity.findViewById(R.id.barbtn_search).performClick();
		idle();
		View page = tab1(activity).getView();
		// Chooses title search; submitting with an empty field shows the name alert instead of
		// searching.
		page.findViewById(R.id.btn_search_title).performClick();
		page.findViewById(R.id.btn_st_submit).performClick();
		assertEquals(activity.getString(R.string.search_name_alert), lastAlert());

		((TextView) page.findViewById(R.id.et_searchtxt)).setText("Light");
		page.findViewById(R.id.btn_st_submit).performClick();
		// The user leaves the app while the search runs: the results show on return.
		InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(activity, new Bundle());
		waitFor(() -> tab1(activity) instanceof ProgrammeFragment && tab1(activity).getView() != null);
		// Pausing and resuming brings the activity back to the foreground, where the results are
		// read.
		main.pause().resume();
		ListView results = tab1(activity).getView().findViewById(android.R.id.list);
		assertEquals(1, results.getAdapter().getCount());
		assertEquals("Refraction of Light", text(results.getAdapter().getView(0, null, results), R.id.title));
		// The header shows the keyword that was searched.
		assertEquals("Light", text(activity.getWindow().getDecorView(), R.id.headerTitleTxtVw));

		activity.findViewById(R.id.barbtn_back).performClick();
		idle();
		// Back from the results returns to the search page, not the home list.
		assertTrue(tab1(activity) instanceof SearchFragment);
	}

	@Test
	public void categorySearchListsTheCurriculumAndSendsItsIds() throws Exception {
		MainActivity activity = openMain();
		activity.findViewById(R.id.barbtn_search).performClick();
		idle();
		View page = tab1(activity).getView();
		page.findViewById(R.id.btn_sp_submit).performClick();
		// Submitting with no KLA chosen shows the KLA alert.
		assertEquals(activity.getString(R.string.search_kla_alert), lastAlert());

		// Service counters for KLA 2 and subject 21, to confirm that one request is sent for each.
		long kla = service.count("kla", "2"), subject = service.count("subject", "21");
		Spinner klaSpinner = page.findViewById(R.id.sp_kla);
		// The listeners are called directly with positions: KLA index 2 is Science Education and
		// subject index 1 is Physics, index 0 of each being the heading.
		klaSpinner.getOnItemSelectedListener().onItemSelected(klaSpinner, null, 2, 2);
		Spinner subjectSpinner = page.findViewById(R.id.sp_subject);
		subjectSpinner.getOnItemSelectedListener().onItemSelected(subjectSpinner, null, 1, 1);
		page.findViewById(R.id.btn_sp_submit).performClick();
		waitFor(() -> tab1(activity) instanceof ProgrammeFragment && tab1(activity).getView() != null);
		ListView results = tab1(activity).getView().findViewById(android.R.id.list);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < results.getAdapter().getCount(); i++) {
			titles.add(text(results.getAdapter().getView(i, null, results), R.id.title));
		}
		// Both Physics videos, 1002 and then the older 1005, which the category search reaches
		// though the latest list leaves it out.
		assertEquals(List.of("Refraction of Light", "History of Electricity"), titles);
		// The header names the chosen KLA.
		assertEquals("Science Education", text(activity.getWindow().getDecorView(), R.id.headerTitleTxtVw));
		assertEquals(kla + 1, service.count("kla", "2"));
		assertEquals(subject + 1, service.count("subject", "21"));
	}

	@Test
	public void aaButtonOpensTheSettingsTab() throws Exception {
		MainActivity activity = openMain();
		activity.findViewById(R.id.barbtn_aa).performClick();
		idle();
		// mCurrentTab counts from 0, so 3 is the fourth tab, the settings.
		assertEquals(3, TabsFragment.mCurrentTab);
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tab4") instanceof SettingFragment);
	}

	@Test
	public void backKeyPerPage() throws Exception {
		MainActivity activity = openMain();
		back(activity);
		// On the home list, back asks to exit instead of leaving.
		assertEquals(activity.getString(R.string.exit_message), lastAlert());

		openDetail(activity, 0);
		back(activity);
		assertTrue(tab1(activity) instanceof ProgrammeFragment);

		activity.findViewById(R.id.barbtn_search).performClick();
		idle();
		assertTrue(MainActivity.isSearchPage);
		back(activity);
		// Back from the search page returns to the list and clears isSearchPage.
		assertTrue(tab1(activity) instanceof ProgrammeFragment);
		assertFalse(MainActivity.isSearchPage);

		// Moves away from the home tab; back from there returns to tab 0.
		TabsFragment.tabPage(2);
		idle();
		back(activity);
		assertEquals(0, TabsFragment.mCurrentTab);
	}
}
