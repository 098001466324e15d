/*
 * Delivers data maps to the messaging service and checks the notification it posts, what tapping
 * that notification opens, and how token refreshes reach topic subscription and device
 * registration. message builds a full payload with texts in both languages. receive compares the
 * notification count before and after delivery so it returns only the new notification. shown
 * inflates a notification's RemoteViews to read one text, and tap follows the content intent
 * through LandingActivity into MainActivity. Preferences such as country_id, push_type and extra
 * are written before the calls that read them.
 */
package com.ixlenia.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.ixlenia.app.Firebase.MyFirebaseInstanceIDService;
import com.ixlenia.app.Firebase.MyFirebaseMessagingService;
import com.ixlenia.app.include.Language;
import com.ixlenia.app.include.SharedPreferencesManager;
import com.ixlenia.app.programme.ProgrammeDetail;
import com.ixlenia.app.programme.ProgrammeFragment;
import com.ixlenia.app.session.DataManager;
import com.ixlenia.app.session.Video;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages become notifications that open the app; token refreshes reach registration. */
public class PushTest extends AppTest {

	/**
	 * Each field the service reads is filled in; only type and extra vary, and msgid 77 is checked
	 * again when a notification is tapped.
	 */
	private Map<String, String> message(String type, String extra) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("type", type);
		data.put("extra", extra);
		data.put("msgid", "77");
		data.put("title", "新節目");
		data.put("message", "電視節目");
		data.put("title_en", "New programme");
		data.put("message_en", "A television programme");
		data.put("img_url", Global.SERVICE_BASE + "/thumbs/1001.png");
		return data;
	}

	/** Delivers the message and returns the notification it posted, or null. */
	private Notification receive(Map<String, String> data) {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		int before = shadowOf(manager).size();
		Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
		// The notification at the old count is the first one added; null means nothing was posted,
		// as happens when type is missing.
		return shadowOf(manager).size() == before ? null : shadowOf(manager).getAllNotifications().get(before);
	}

	private String shown(Notification notification, int id) {
		// The RemoteViews are inflated into a real view tree under a throwaway parent, so text can
		// be read from it by id.
		View view = notification.contentView.apply(app, new FrameLayout(app));
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Taps the notification: LandingActivity opens and, as no first run, MainActivity after it. */
	private MainActivity tap(Notification notification) throws Exception {
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(LandingActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("77", intent.getStringExtra("msgid"));
		// Marking the first run as done lets LandingActivity go straight on to MainActivity.
		DataManager.setNoFirstTime();
		LandingActivity landing = Robolectric.buildActivity(LandingActivity.class, intent).setup().get();
		waitFor(() -> shadowOf(landing).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(MainActivity.class, shadowOf(landing).getNextStartedActivity()).setup().get();
	}

	@Test
	public void messagesBecomeNotificationsInTheStoredLanguage() throws Exception {
		Language.init(app, null, null); // the app is not running: no conversion tables yet
		// The stored country_id decides the language: simplified Chinese here turns the
		// traditional payload into simplified text, and English then uses title_en.
		SharedPreferencesManager.putInt(app, "country_id", Global.LANG_ZHS);
		Notification simplified = receive(message("100", "http://example.org/"));
		assertEquals("新节目", shown(simplified, R.id.title));
		assertEquals("电视节目", shown(simplified, R.id.subtitle));

		SharedPreferencesManager.putInt(app, "country_id", Global.LANG_EN);
		assertEquals("New programme", shown(receive(message("100", "x")), R.id.title));

		Map<String, String> incomplete = message("100", "x");
		incomplete.remove("type");
		assertEquals(null, receive(incomplete));
	}

	@Test
	public void type100OpensTheExtraAsAWebPage() throws Exception {
		MainActivity main = tap(receive(message("100", "http://example.org/notice.html")));
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://example.org/notice.html", web.getDataString());
		// Once the web page has opened, push_type is left empty, so the push is not handled twice.
		assertEquals("", SharedPreferencesManager.getString(app, "push_type", ""));
	}

	@Test
	public void type103OpensThatVideosDetail() throws Exception {
		// A newer push arrives before the older one is tapped, yet the older notification still
		// opens its own video 1003.
		Notification older = receive(message("103", "1003"));
		receive(message("100", "http://example.org/notice.html"));
		MainActivity main = tap(older);
		waitFor(() -> tab1(main) instanceof ProgrammeDetail && tab1(main).getView() != null);
		assertEquals("Cell Structure", ((TextView) tab1(main).getView().findViewById(R.id.pd_title)).getText().toString());

		// The user leaves the app before the lookup of another push's video ends: it still opens.
		SharedPreferencesManager.putString(app, "push_type", "103");
		SharedPreferencesManager.putString(app, "extra", "1002");
		// Tab 1 is replaced by an empty programme list, and saving instance state stands for
		// leaving the app; the pending push for 1002 must still end in its detail.
		main.getSupportFragmentManager().beginTransaction().replace(R.id.tab_1, new ProgrammeFragment(new ArrayList<Video>(), false, ""), "tab1").commitNow();
		InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(main, new Bundle());
		waitFor(() -> tab1(main) instanceof ProgrammeDetail && tab1(main).getView() != null);
		assertEquals("Refraction of Light", text(tab1(main).getView(), R.id.pd_title));
	}

	@Test
	public void tokenRefreshSubscribesOnceAndReachesRegistration() throws Exception {
		MyFirebaseInstanceIDService tokens = Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get();
		// The first refresh subscribes to PUSH_TOPIC. After a manual unsubscribe, a second refresh
		// does not subscribe again.
		tokens.onTokenRefresh();
		assertTrue(FirebaseMessaging.getInstance().getTopics().contains(Global.PUSH_TOPIC));
		FirebaseMessaging.getInstance().unsubscribeFromTopic(Global.PUSH_TOPIC);
		tokens.onTokenRefresh();
		assertFalse(FirebaseMessaging.getInstance().getTopics().contains(Global.PUSH_TOPIC));

		DataManager.setNoFirstTime();
		LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
		waitFor(() -> shadowOf(landing).peekNextStartedActivity() != null);
		// LandingActivity registers the device: the service maps the stored udid to the current
		// token.
		String udid = SharedPreferencesManager.getString(app, "udid", "");
		assertEquals(FirebaseInstanceId.getInstance().getToken(), service.devices.get(udid));
	}
}
