/*
 * Exercises the about and settings tabs of MainActivity: stored defaults, the outward links, push
 * toggling, font size and the language switch with its locale broadcast and restart. settings
 * selects the fourth tab and returns its view after idling. choose opens a dialog from a button,
 * taps one row and confirms. Assertions read preferences, Firebase topics, started intents, text
 * sizes and the tab fragments found by tag.
 */
package com.ixlenia.app;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.ixlenia.app.include.Language;
import com.ixlenia.app.include.SharedPreferencesManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** About and settings tabs, and the locale broadcast. */
public class SettingsTest extends AppTest {

	private static View settings(MainActivity activity) {
		// tabPage takes a zero-based index while the tags are one-based, so index 3 is "tab4".
		TabsFragment.tabPage(3);
		idle();
		return activity.getSupportFragmentManager().findFragmentByTag("tab4").getView();
	}

	/** Opens a choose dialog with button, taps option row and confirms. */
	private static void choose(View button, int row) {
		button.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(row).performClick();
		dialog.findViewById(R.id.txtConfirm_cus_d_7).performClick();
		idle();
	}

	@Test
	public void aboutTabShowsTheAboutTextAsHtml() throws Exception {
		MainActivity activity = openMain();
		TabsFragment.tabPage(2);
		idle();
		WebView web = activity.getSupportFragmentManager().findFragmentByTag("tab3").getView().findViewById(R.id.wv);
		// The about text is loaded as HTML against NEWSURLBASE and must contain all four about
		// strings.
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
		assertEquals(Global.NEWSURLBASE, page.baseUrl);
		assertEquals("text/html", page.mimeType);
		for (int id : new int[]{R.string.about_content1, R.string.about_content2, R.string.about_content3, R.string.about_content4}) {
			assertTrue(page.data.contains(activity.getString(id)));
		}
	}

	@Test
	public void settingsShowStateAndOpenTheSixLinks() throws Exception {
		openMain();
		// Opening the tab once before re-creating means the settings fragment is saved in the
		// state that the new activity restores.
		settings(main.get());
		// The settings page is re-created from the saved state too.
		MainActivity activity = recreateMain();
		View page = settings(activity);
		// Stored defaults: English, small font, version 1.0.0 and push on.
		assertEquals("English", text(page, R.id.language_value));
		assertEquals("Small", text(page, R.id.font_value));
		assertEquals("Version : 1.0.0", text(page, R.id.version_value));
		assertEquals(R.drawable.check_on, shadowOf(((android.widget.ImageView) page.findViewById(R.id.push_image)).getDrawable()).getCreatedFromResId());

		// Buttons and URLs are paired by index, and each click must start a VIEW intent for its
		// own URL.
		int[] buttons = {R.id.btn_wcag, R.id.btn_copyright, R.id.btn_disclaimer, R.id.btn_accessibility, R.id.btn_privacy, R.id.btn_about};
		String[] urls = {Global.ETV_W3C, Global.ETV_COPYRIGHT, Global.ETV_DISCLAIMER, Global.ETV_ACCESSIBILITY, Global.ETV_PRIVACY, Global.ETV_ABOUT};
		for (int i = 0; i < buttons.length; i++) {
			page.findViewById(buttons[i]).performClick();
			Intent view = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(urls[i], view.getDataString());
		}
	}

	@Test
	public void pushOffAsksFirstAndPushOnSubscribes() throws Exception {
		MainActivity activity = openMain();
		View page = settings(activity);
		assertTrue(FirebaseMessaging.getInstance().getTopics().contains(Global.PUSH_TOPIC));
		// Turning push off needs confirmation: push_status stays "1" until the dialog is
		// confirmed, which stores "0" and unsubscribes. Turning it on needs no dialog.
		page.findViewById(R.id.btn_push).performClick();
		assertEquals("1", SharedPreferencesManager.getString(app, "push_status", ""));
		ShadowDialog.getLatestDialog().findViewById(R.id.txtConfirm_cus_d_6).performClick();
		assertEquals("0", SharedPreferencesManager.getString(app, "push_status", ""));
		assertFalse(FirebaseMessaging.getInstance().getTopics().contains(Global.PUSH_TOPIC));

		page.findViewById(R.id.btn_push).performClick();
		assertEquals("1", SharedPreferencesManager.getString(app, "push_status", ""));
		assertTrue(FirebaseMessaging.getInstance().getTopics().contains(Global.PUSH_TOPIC));
	}

	@Test
	public void fontSizeIsStoredAndEveryScreenResizes() throws Exception {
		MainActivity activity = openMain();
		// Visiting the about tab first means it already exists with the old size when the font
		// changes.
		TabsFragment.tabPage(2);
		idle();
		View page = settings(activity);
		// Row btn1 of the font dialog stores font_size 2, which the page then shows as "Large",
		// with header1 at 20 px.
		choose(page.findViewById(R.id.btn_font), R.id.btn1);
		assertEquals(2, SharedPreferencesManager.getInt(app, "font_size", 0));
		page = settings(activity);
		assertEquals("Large", text(page, R.id.font_value));
		assertEquals(20f, ((TextView) page.findViewById(R.id.header1)).getTextSize(), 0.01);

		TabsFragment.tabHome();
		idle();
		ListView list = homeList(activity);
		TextView title = list.getAdapter().getView(0, null, list).findViewById(R.id.title);
		assertEquals(20f, title.getTextSize(), 0.01);

		// The about tab, built before the change, resizes too though the home tab was visited first.
		TabsFragment.tabPage(2);
		idle();
		// The about title, which is larger than the body text, ends up at 24 px.
		assertEquals(24f, ((TextView) activity.getSupportFragmentManager().findFragmentByTag("tab3").getView().findViewById(R.id.about_title)).getTextSize(), 0.01);
	}

	@Test
	public void languageChoiceSwitchesLocaleAndRestartsOnSettings() throws Exception {
		MainActivity activity = openMain();
		// Row btn1 of the language dialog stores country_id 1, selects traditional Chinese and
		// sends the locale broadcast.
		choose(settings(activity).findViewById(R.id.btn_language), R.id.btn1);
		assertEquals(1, SharedPreferencesManager.getInt(app, "country_id", 0));
		assertEquals(Global.LANG_ZHT, Language.getLang());
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.ixlenia.app.locale".equals(i.getAction())));

		idle();
		// The restart intent clears the task, and mCurrentTab stays at 3 so the new activity opens
		// on settings.
		Intent restart = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertEquals(3, TabsFragment.mCurrentTab);
		MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
		View page = again.getSupportFragmentManager().findFragmentByTag("tab4").getView();
		assertEquals("語言", text(page, R.id.language_title));
		assertEquals("繁體中文", text(page, R.id.language_value));

		// Row btn2 selects simplified Chinese and btn3 selects English, each restarting
		// MainActivity again.
		choose(page.findViewById(R.id.btn_language), R.id.btn2);
		assertEquals(Global.LANG_ZHS, Language.getLang());
		again = Robolectric.buildActivity(MainActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
		assertEquals("语言", text(again.getSupportFragmentManager().findFragmentByTag("tab4").getView(), R.id.language_title));

		choose(again.getSupportFragmentManager().findFragmentByTag("tab4").getView().findViewById(R.id.btn_language), R.id.btn3);
		again = Robolectric.buildActivity(MainActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
		assertEquals(Global.LANG_EN, Language.getLang());
		assertEquals("Language", text(again.getSupportFragmentManager().findFragmentByTag("tab4").getView(), R.id.language_title));
	}
}
