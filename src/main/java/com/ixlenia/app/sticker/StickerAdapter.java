package com.ixlenia.app.sticker;

import java.util.ArrayList;

/**
 * Rows of the top-level sticker list: the same rows and add action as a category's packs.
 */
public class StickerAdapter extends StickerAdapterSub {
	public StickerAdapter(StickerFragment a, ArrayList<StickerPack> d) {
		super(a, d);
	}
}
