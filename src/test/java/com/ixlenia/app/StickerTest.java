/*
 * Exercises the sticker feature through Robolectric. It walks the third tab's category list, a
 * category's pack list and a pack's details screen with its add button, then restores that state.
 * It also covers the standalone details activity, StickerPackValidator, and the sticker content
 * provider queried by URI. The helpers read and tap rows of whatever list fragment currently sits
 * in tab_3, so the same helpers work for categories and for packs.
 */
package com.ixlenia.app;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlenia.app.session.DataManager;
import com.ixlenia.app.sticker.Sticker;
import com.ixlenia.app.sticker.StickerFragment;
import com.ixlenia.app.sticker.StickerFragmentSub;
import com.ixlenia.app.sticker.StickerPack;
import com.ixlenia.app.sticker.StickerPackDetailsActivity;
import com.ixlenia.app.sticker.StickerPackDetailsFragment;
import com.ixlenia.app.sticker.StickerPackValidator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The stickers tab, the pack details screen, the validator and the pack provider. */
public class StickerTest extends AppTest {
	/**
	 * The provider queries and the add intent's sticker_pack_authority extra are both checked
	 * against this authority.
	 */
	private static final String AUTHORITY = "com.ixlenia.app.sticker.stickercontentprovider";

	/**
	 * The tab swaps fragments in the tab_3 container as the user drills down, so callers look the
	 * fragment up again after each tap instead of keeping it.
	 */
	private static Fragment inTab3(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.tab_3);
	}

	private static List<String> names(MainActivity activity) {
		ListView list = inTab3(activity).getView().findViewById(android.R.id.list);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			String title = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.sticker_title)).getText().toString();
			names.add(title.substring(0, title.indexOf('　')));
		}
		return names;
	}

	/**
	 * Clicks the row with its own view, using the position as both position and id. It then idles
	 * so that fragment changes posted by the click have run before the caller reads tab_3.
	 */
	private static void tapRow(MainActivity activity, int position) {
		ListView list = inTab3(activity).getView().findViewById(android.R.id.list);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	@Test
	public void stickersTabBrowsesCategoriesPacksAndAddsAPack() throws Exception {
		DataManager.formStickerList(app);
		MainActivity activity = openMain();
		// Switches the pager to the stickers page and idles so that its category list is built
		// before names reads it.
		TabsFragment.tabPage(1);
		idle();
		assertEquals(List.of("貼圖系列一", "貼圖系列二", "教育電視貼圖"), names(activity));

		// Tapping the first category puts a StickerFragmentSub in tab_3, listing that category's
		// two packs.
		tapRow(activity, 0);
		assertTrue(inTab3(activity) instanceof StickerFragmentSub);
		assertEquals(List.of("系列一：動物", "系列一：校園"), names(activity));
		// Opening the first pack shows its details, with one child view for each of its three
		// stickers.
		tapRow(activity, 0);
		View details = inTab3(activity).getView();
		assertEquals("系列一：動物", ((TextView) details.findViewById(R.id.details_name)).getText().toString());
		assertEquals(3, ((android.view.ViewGroup) details.findViewById(R.id.details_stickers)).getChildCount());

		// With no com.whatsapp package installed, the add button only shows the ws_no_whatsapp
		// alert.
		details.findViewById(R.id.details_add).performClick();
		assertEquals(activity.getString(R.string.ws_no_whatsapp), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Installing a package named com.whatsapp in the shadow package manager makes the same
		// click start a chooser. The real intent sits in its EXTRA_INTENT and carries the enable
		// action, pack id 111 and this provider's authority.
		PackageInfo messenger = new PackageInfo();
		messenger.packageName = "com.whatsapp";
		messenger.applicationInfo = new ApplicationInfo();
		messenger.applicationInfo.packageName = "com.whatsapp";
		shadowOf(app.getPackageManager()).installPackage(messenger);
		details.findViewById(R.id.details_add).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent add = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", add.getAction());
		assertEquals("111", add.getStringExtra("sticker_pack_id"));
		assertEquals(AUTHORITY, add.getStringExtra("sticker_pack_authority"));

		// The details back button returns to the pack list, and the activity bar's back button
		// returns to the categories.
		details.findViewById(R.id.details_back).performClick();
		idle();
		assertEquals(List.of("系列一：動物", "系列一：校園"), names(activity));
		activity.findViewById(R.id.barbtn_back).performClick();
		idle();
		assertTrue(inTab3(activity) instanceof StickerFragment);
		// The third category opens the details screen directly, without a pack list, so its back
		// button lands on StickerFragment.
		tapRow(activity, 2);
		assertTrue(inTab3(activity) instanceof StickerPackDetailsFragment);
		inTab3(activity).getView().findViewById(R.id.details_back).performClick();
		idle();
		assertTrue(inTab3(activity) instanceof StickerFragment);

		// Re-created from the saved state, as after a process restore (which starts on the home
		// tab), the packs keep their category and the details their pack.
		tapRow(activity, 0);
		TabsFragment.mCurrentTab = 0;
		activity = recreateMain();
		assertEquals(List.of("系列一：動物", "系列一：校園"), names(activity));
		// After tapping the second pack, recreating keeps that pack, 系列一：校園, in the details
		// screen.
		tapRow(activity, 1);
		activity = recreateMain();
		assertEquals("系列一：校園", text(inTab3(activity).getView(), R.id.details_name));
	}

	@Test
	public void showStickerOpensTheDetailsScreen() throws Exception {
		MainActivity activity = openMain();
		// showSticker starts StickerPackDetailsActivity instead of changing tab_3. Built from that
		// intent, the screen shows 系列一：校園, and its back button finishes the activity.
		activity.showSticker();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(StickerPackDetailsActivity.class.getName(), intent.getComponent().getClassName());
		StickerPackDetailsActivity screen = Robolectric.buildActivity(StickerPackDetailsActivity.class, intent).setup().get();
		assertEquals("系列一：校園", ((TextView) screen.findViewById(R.id.details_name)).getText().toString());
		screen.findViewById(R.id.details_back).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void validatorRejectsWhatTheMessagingAppWould() {
		List<Sticker> three = List.of(new Sticker("1.png"), new Sticker("2.png"), new Sticker("3.png"));
		// The valid pack has an id, a name, a publisher and three sticker files, and it must pass
		// without throwing.
		StickerPackValidator.verifyStickerPackValidity(app, pack("111", "Animals", "ETV", three));
		// Each bad pack changes one thing from the valid one: an empty id, an empty name, an empty
		// publisher, two stickers, 31 stickers, or 9.png in place of 3.png.
		List<StickerPack> bad = List.of(pack("", "Animals", "ETV", three), pack("111", "", "ETV", three),
				pack("111", "Animals", "", three), pack("111", "Animals", "ETV", three.subList(0, 2)),
				pack("111", "Animals", "ETV", Collections.nCopies(31, new Sticker("1.png"))),
				pack("111", "Animals", "ETV", List.of(new Sticker("1.png"), new Sticker("2.png"), new Sticker("9.png"))));
		// Each bad pack must raise IllegalStateException. Any other exception type escapes and
		// fails the test, and if a pack is accepted, fail reports its fields.
		for (StickerPack p : bad) {
			try {
				StickerPackValidator.verifyStickerPackValidity(app, p);
				fail("accepted " + p.identifier + "/" + p.name + "/" + p.publisher + "/" + p.getStickers().size());
			} catch (IllegalStateException expected) {
			}
		}
	}

	/**
	 * Hands the pack a fresh ArrayList instead of the List.of, subList or nCopies lists the test
	 * builds, which all refuse changes. Every pack gets the same tray.png.
	 */
	private static StickerPack pack(String id, String name, String publisher, List<Sticker> stickers) {
		StickerPack pack = new StickerPack(id, name, publisher, "tray.png");
		pack.setStickers(new ArrayList<Sticker>(stickers));
		return pack;
	}

	@Test
	public void providerAnswersMetadataStickersAndFiles() throws Exception {
		// /metadata gives one row per pack, and the expected ids come back in this order.
		Cursor all = app.getContentResolver().query(Uri.parse("content://" + AUTHORITY + "/metadata"), null, null, null, null);
		List<String> ids = new ArrayList<String>();
		while (all.moveToNext()) ids.add(all.getString(all.getColumnIndexOrThrow("sticker_pack_identifier")));
		all.close();
		assertEquals(List.of("110", "111", "112", "120", "121", "160"), ids);

		// /metadata/<id> gives exactly one row, for that pack alone.
		Cursor one = app.getContentResolver().query(Uri.parse("content://" + AUTHORITY + "/metadata/121"), null, null, null, null);
		assertTrue(one.moveToFirst());
		assertEquals("系列二：節日", one.getString(one.getColumnIndexOrThrow("sticker_pack_name")));
		assertEquals(1, one.getCount());
		one.close();

		// /stickers/<id> gives one row per sticker, with the file name in column 0.
		Cursor stickers = app.getContentResolver().query(Uri.parse("content://" + AUTHORITY + "/stickers/121"), null, null, null, null);
		List<String> files = new ArrayList<String>();
		while (stickers.moveToNext()) files.add(stickers.getString(0));
		stickers.close();
		assertEquals("1.png,2.png,3.png", TextUtils.join(",", files));
		assertNotNull(app.getContentResolver().openAssetFileDescriptor(Uri.parse("content://" + AUTHORITY + "/stickers_asset/121/2.png"), "r"));
	}
}
