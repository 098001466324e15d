/*
 * Hosts StickerPackDetailsFragment as a screen of its own, taking the pack and the up-button flag
 * from the launching intent's extras and placing the fragment in details_container.
 */
package com.ixlenia.app.sticker;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixlenia.app.R;

/**
 * Shows one pack's details as a screen of its own; extras "sticker_pack" and "show_up_button".
 */
public class StickerPackDetailsActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sticker_pack_details_activity);
		// Runs only on a fresh start: after a re-creation the fragment manager restores the
		// fragment already in details_container, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			StickerPack pack = (StickerPack) getIntent().getSerializableExtra(StickerAdapterSub.EXTRA_STICKER_PACK_DATA);
			// Defaults to false when the extra is absent.
			boolean fromCategory = getIntent().getBooleanExtra(StickerAdapterSub.EXTRA_SHOW_UP_BUTTON, false);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.details_container, new StickerPackDetailsFragment(pack, fromCategory)).commit();
		}
	}
}
