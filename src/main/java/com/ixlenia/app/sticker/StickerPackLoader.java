/*
 * Queries the app's sticker content provider for pack metadata, then makes a second query per pack
 * row for that pack's sticker files and attaches them before adding the pack. A null metadata
 * cursor throws IllegalStateException, while a null sticker cursor yields an empty sticker list,
 * which falls below StickerPackValidator's minimum of three.
 */
package com.ixlenia.app.sticker;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the sticker packs, with their stickers, through the app's own content provider.
 */
public class StickerPackLoader {
	/**
	 * Base URI; "metadata" or "stickers/" plus the identifier is appended to it.
	 */
	private static final String BASE = "content://" + StickerContentProvider.AUTHORITY + "/";

	public static ArrayList<StickerPack> fetchStickerPacks(Context context) {
		Cursor cursor = context.getContentResolver().query(Uri.parse(BASE + "metadata"), null, null, null, null);
		if (cursor == null) {
			throw new IllegalStateException("could not fetch from content provider, " + StickerContentProvider.AUTHORITY);
		}
		ArrayList<StickerPack> packs = new ArrayList<StickerPack>();
		try {
			while (cursor.moveToNext()) {
				// getColumnIndexOrThrow throws IllegalArgumentException when a column is absent,
				// which ends the load; the finally still closes the cursor.
				StickerPack pack = new StickerPack(
						cursor.getString(cursor.getColumnIndexOrThrow(StickerContentProvider.STICKER_PACK_IDENTIFIER)),
						cursor.getString(cursor.getColumnIndexOrThrow(StickerContentProvider.STICKER_PACK_NAME)),
						cursor.getString(cursor.getColumnIndexOrThrow(StickerContentProvider.STICKER_PACK_PUBLISHER)),
						cursor.getString(cursor.getColumnIndexOrThrow(StickerContentProvider.STICKER_PACK_ICON)));
				// One extra query per pack, made while the metadata cursor is still open.
				pack.setStickers(fetchStickers(context, pack.identifier));
				packs.add(pack);
			}
		} finally {
			cursor.close();
		}
		return packs;
	}

	private static List<Sticker> fetchStickers(Context context, String identifier) {
		List<Sticker> stickers = new ArrayList<Sticker>();
		Cursor cursor = context.getContentResolver().query(Uri.parse(BASE + "stickers/" + identifier), null, null, null, null);
		if (cursor == null) {
			return stickers;
		}
		try {
			while (cursor.moveToNext()) {
				stickers.add(new Sticker(cursor.getString(cursor.getColumnIndexOrThrow(StickerContentProvider.STICKER_FILE_NAME))));
			}
		} finally {
			cursor.close();
		}
		return stickers;
	}
}
