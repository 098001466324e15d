/*
 * Tests the video player inside the programme detail of the first home row, plus the separate
 * player and full-screen activities. The helpers find the player, press the detail's play button,
 * read the option labels of one menu dialog group, and tap one option after opening the menu.
 * Outcomes are read from the player's currentState numbers, its URL and position, the started
 * intents, and Global fields such as isIpBlock and current_quality. The service's playtime count
 * shows what was reported.
 */
package com.ixlenia.app;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlenia.app.include.VideoPlayer;
import com.ixlenia.app.programme.ProgrammeDetail;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.jzvd.JZVideoPlayerStandard;
import cn.jzvd.subtitle.CaptionsView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player jobs, from the video detail of the first home row (lid 1001). */
public class PlayerTest extends AppTest {

	private static JZVideoPlayerStandard player(ProgrammeDetail detail) {
		return detail.getView().findViewById(R.id.videoplayer);
	}

	private static void play(ProgrammeDetail detail) {
		detail.getView().findViewById(R.id.pd_btn_play).performClick();
		idle();
	}

	/**
	 * The position must be at least expected and under 500 ms past it: for 5000, anything from
	 * 5000 to 5499 passes.
	 */
	private static void assertNear(long expected, long position) {
		assertTrue(position + " is not near " + expected, position >= expected && position < expected + 500);
	}

	/**
	 * Labels come back in child order, and every child must hold a txt_option TextView.
	 */
	private static List<String> options(Dialog dialog, int group) {
		List<String> texts = new ArrayList<String>();
		LinearLayout items = dialog.findViewById(group);
		for (int i = 0; i < items.getChildCount(); i++) {
			texts.add(((TextView) items.getChildAt(i).findViewById(R.id.txt_option)).getText().toString());
		}
		return texts;
	}

	/** Opens the video menu and taps option index of the group. */
	private static void choose(JZVideoPlayerStandard player, int group, int index) {
		player.findViewById(R.id.jz_menu).performClick();
		// The latest dialog is the menu the click just opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((LinearLayout) dialog.findViewById(group)).getChildAt(index).performClick();
		idle();
	}

	@Test
	public void playPauseReportsPlayTimeAndIpBlockAlerts() throws Exception {
		ProgrammeDetail detail = openDetail(openMain(), 0);
		JZVideoPlayerStandard player = player(detail);
		long before = service.count("playtime", "1001");
		play(detail);
		assertEquals(3, player.currentState);
		assertTrue(player.getCurrentUrl().contains("1001_hd.mp4?key="));
		// Advancing the main looper five seconds lets five seconds of play pass before
		// startplayvideo moves the player to state 5. The playtime count for lid 1001 must then
		// rise by exactly five.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		player.startplayvideo();
		assertEquals(5, player.currentState);
		waitFor(() -> service.count("playtime", "1001") == before + 5);

		// Releasing first makes the next play start fresh. With isIpBlock set, the player stays at
		// state 0 and the ip_blocked alert is shown instead.
		JZVideoPlayerStandard.releaseAllVideos();
		Global.isIpBlock = true;
		play(detail);
		assertEquals(0, player.currentState);
		assertEquals(detail.getString(R.string.ip_blocked), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void bookmarkTapsSeekToTheirStart() throws Exception {
		ProgrammeDetail detail = openDetail(openMain(), 0);
		ViewGroup marks = detail.getView().findViewById(R.id.listBookmark);
		// The first bookmark starts playback at about 5 s and the second jumps to about 20 s.
		marks.getChildAt(0).performClick();
		idle();
		assertEquals(3, player(detail).currentState);
		assertNear(5000, player(detail).getCurrentPositionWhenPlaying());
		marks.getChildAt(1).performClick();
		idle();
		assertNear(20000, player(detail).getCurrentPositionWhenPlaying());
	}

	@Test
	public void shareStartsAChooserWithTitleAndLink() throws Exception {
		MainActivity activity = openMain();
		player(openDetail(activity, 0)).findViewById(R.id.jz_share).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is the title, CRLF, then SHARE_URL followed by the lid.
		assertEquals("Appreciating Tang Poems\r\n" + Global.SHARE_URL + "1001", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void menuSwitchesQualityAndSubtitles() throws Exception {
		ProgrammeDetail detail = openDetail(openMain(), 0);
		JZVideoPlayerStandard player = player(detail);
		play(detail);
		player.findViewById(R.id.jz_menu).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		assertEquals(List.of("HD", "Standard"), options(menu, R.id.layAllQuality_item));
		assertEquals(List.of("No subtitle", "Traditional Chinese", "English"), options(menu, R.id.layAllSubtitle_item));
		menu.dismiss();

		// Seeking to 7 s before the quality switch checks that the position carries over to the
		// new URL. Option index 1 is "Standard", which maps to current_quality 1 and the _hi file.
		player.seekTo(7000);
		idle();
		choose(player, R.id.layAllQuality_item, 1);
		assertEquals(1, Global.current_quality);
		assertTrue(player.getCurrentUrl().contains("1001_hi.mp4?key="));
		assertEquals(3, player.currentState);
		assertNear(7000, player.getCurrentPositionWhenPlaying());

		choose(player, R.id.layAllSubtitle_item, 1);
		CaptionsView captions = player.findViewById(R.id.jz_captions);
		// The subtitle file loads asynchronously, so the seek is repeated inside the wait until
		// the first caption appears.
		waitFor(() -> {
			player.seekTo(2000);
			return captions.getText().toString().equals("床前明月光");
		});
		player.seekTo(6000);
		assertEquals("疑是地上霜", captions.getText().toString());
		// Option 0 ("No subtitle") empties and hides the captions.
		choose(player, R.id.layAllSubtitle_item, 0);
		player.seekTo(2000);
		assertEquals("", captions.getText().toString());
		assertEquals(View.GONE, captions.getVisibility());
	}

	@Test
	public void fullScreenAndBackOutOfIt() throws Exception {
		MainActivity activity = openMain();
		JZVideoPlayerStandard player = player(openDetail(activity, 0));
		ViewGroup parent = (ViewGroup) player.getParent();
		// Full screen moves the player under android.R.id.content. The back key puts it back in
		// its original parent, after which backPress has nothing left to leave.
		player.findViewById(R.id.jz_fullscreen).performClick();
		assertTrue(player.isFullScreen);
		assertEquals(activity.findViewById(android.R.id.content), player.getParent());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(player.isFullScreen);
		assertEquals(parent, player.getParent());
		assertFalse(JZVideoPlayerStandard.backPress());
	}

	@Test
	public void qualityChooserOpensTheKeyedVideo() throws Exception {
		MainActivity activity = openMain();
		// Passing false makes playVideo show the pLayout quality chooser. btn_high then starts
		// VideoPlayer with a URL whose key is 14 digits followed by 32 hex characters, and the
		// chooser hides.
		activity.playVideo(com.ixlenia.app.session.DataManager.getLatestVideos(1).get(0), false);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pLayout).getVisibility());
		activity.findViewById(R.id.btn_high).performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoPlayer.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getStringExtra("url").matches(".*/media/1001_hi\\.mp4\\?key=\\d{14}[0-9a-f]{32}"));
		idle();
		assertEquals(View.GONE, activity.findViewById(R.id.pLayout).getVisibility());

		VideoPlayer screen = Robolectric.buildActivity(VideoPlayer.class, intent).setup().get();
		idle();
		assertEquals(3, screen.player.currentState);
		assertEquals("Appreciating Tang Poems", ((TextView) screen.player.findViewById(R.id.jz_title)).getText().toString());
	}

	@Test
	public void standAlonePlayerScreenIsSetUp() {
		// This activity sets up its player itself, with a fixed URL, title and visible captions.
		MainActivityNewBar screen = Robolectric.buildActivity(MainActivityNewBar.class).setup().get();
		JZVideoPlayerStandard player = screen.findViewById(R.id.videoplayer);
		assertEquals("http://media.example/test/video/video.mp4", player.getCurrentUrl());
		assertEquals("\u997a\u5b50\u95ed\u773c\u775b", ((TextView) player.findViewById(R.id.jz_title)).getText().toString());
		assertEquals(View.VISIBLE, player.findViewById(R.id.jz_captions).getVisibility());
	}

	@Test
	public void fullScreenActivityReportsWhetherThePlayerPlayed() throws Exception {
		MainActivity activity = openMain();
		ProgrammeDetail detail = openDetail(activity, 0);
		// The loop runs twice on the same detail. Closing while playing must report isPlaying
		// true, and pausing with jz_start first must report false. The getBooleanExtra default
		// equals pauseBeforeClosing, so a missing extra fails both rounds.
		for (boolean pauseBeforeClosing : new boolean[]{false, true}) {
			play(detail);
			activity.goFullScreen();
			// goFullScreen starts FullScreenActivity for a result, and that intent is used to
			// build the real activity.
			Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
			FullScreenActivity screen = Robolectric.buildActivity(FullScreenActivity.class, intent).setup().get();
			idle();
			assertEquals(player(detail).getCurrentUrl(), screen.player.getCurrentUrl());
			assertEquals("Appreciating Tang Poems", text(screen.player, R.id.jz_title));
			assertEquals(3, screen.player.currentState);
			if (pauseBeforeClosing) screen.player.findViewById(R.id.jz_start).performClick();
			screen.finish();
			assertEquals(android.app.Activity.RESULT_OK, shadowOf(screen).getResultCode());
			assertEquals(!pauseBeforeClosing, shadowOf(screen).getResultIntent().getBooleanExtra("isPlaying", pauseBeforeClosing));
		}
	}
}
