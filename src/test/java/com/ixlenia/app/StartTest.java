/*
 * Drives the launch flow through Robolectric: LandingActivity sends a first run to
 * PrivacyActivity, and after consent it sends every run to MainActivity. The test refuses consent,
 * then agrees to it, then launches twice more. DataManager's first-time flag is the state that
 * decides where the landing screen goes.
 */
package com.ixlenia.app;

import android.content.Intent;
import android.widget.ListView;

import com.ixlenia.app.session.DataManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher, the privacy consent, and a later run. */
public class StartTest extends AppTest {

	/**
	 * Builds a fresh LandingActivity, waits until it has started another screen, and returns that
	 * intent. It also requires the landing screen to be finishing. peekNextStartedActivity in the
	 * wait leaves the intent queued, so getNextStartedActivity can still take it.
	 */
	private Intent launch() throws InterruptedException {
		LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
		waitFor(() -> shadowOf(landing).peekNextStartedActivity() != null);
		assertTrue(landing.isFinishing());
		return shadowOf(landing).getNextStartedActivity();
	}

	@Test
	public void consentThenMainScreenThenStraightToIt() throws Exception {
		Intent first = launch();
		assertEquals(PrivacyActivity.class.getName(), first.getComponent().getClassName());

		PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, first).setup().get();
		privacy.findViewById(R.id.btn_disagree).performClick();
		assertEquals(privacy.getString(R.string.privacy_disagree_alert),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(privacy.isFinishing());
		// Refusing keeps the first-time flag set, so the next launch would ask for consent again.
		assertTrue(DataManager.isFirstTime());

		privacy.findViewById(R.id.btn_agree).performClick();
		assertTrue(privacy.isFinishing());
		assertFalse(DataManager.isFirstTime());
		Intent again = shadowOf(privacy).getNextStartedActivity();
		assertEquals(LandingActivity.class.getName(), again.getComponent().getClassName());

		// With consent stored, the landing screen now goes straight to MainActivity.
		Intent main = launch();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		ListView list = homeList(activity);
		assertEquals(4, list.getAdapter().getCount());

		// A further launch checks that the route to MainActivity holds on later runs too.
		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
	}
}
