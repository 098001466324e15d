/*
 * Checks a pack in a fixed order: identifier, name and publisher must be non-empty, the sticker
 * count must lie from 3 to 30, and each sticker file must open from assets at identifier/fileName.
 * The first failed check throws IllegalStateException with a message naming the pack; a pack that
 * passes returns normally.
 */
package com.ixlenia.app.sticker;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Rejects a pack that the messaging app would refuse.
 */
public class StickerPackValidator {
	static final int STICKER_FILE_MIN = 3;
	static final int STICKER_FILE_MAX = 30;

	public static void verifyStickerPackValidity(Context context, StickerPack stickerPack) throws IllegalStateException {
		if (TextUtils.isEmpty(stickerPack.identifier)) {
			throw new IllegalStateException("sticker pack identifier is empty");
		}
		if (TextUtils.isEmpty(stickerPack.name)) {
			throw new IllegalStateException("sticker pack name is empty, sticker pack identifier: " + stickerPack.identifier);
		}
		if (TextUtils.isEmpty(stickerPack.publisher)) {
			throw new IllegalStateException("sticker pack publisher is empty, sticker pack identifier: " + stickerPack.identifier);
		}
		// Both bounds are inclusive: 2 or 31 stickers throw, while 3 and 30 pass.
		int count = stickerPack.getStickers().size();
		if (count < STICKER_FILE_MIN || count > STICKER_FILE_MAX) {
			throw new IllegalStateException("sticker pack " + stickerPack.identifier + " has " + count
					+ " stickers; it needs " + STICKER_FILE_MIN + " to " + STICKER_FILE_MAX);
		}
		for (Sticker sticker : stickerPack.getStickers()) {
			try {
				// Opening and at once closing only proves the asset exists; its contents are not
				// examined.
				InputStream in = context.getAssets().open(stickerPack.identifier + "/" + sticker.imageFileName);
				in.close();
			} catch (IOException e) {
				throw new IllegalStateException("sticker file missing: " + stickerPack.identifier + "/" + sticker.imageFileName);
			}
		}
	}
}
