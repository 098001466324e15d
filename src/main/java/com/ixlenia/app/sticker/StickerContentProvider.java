/*
 * Reads assets/contents.json on first use into a cached list of packs with their sticker file
 * names, and answers every query from that list. The UriMatcher code picks the answer, and a
 * pack's files are opened from the asset folder named by the URI's pack segment. Any write throws.
 */
package com.ixlenia.app.sticker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves the sticker packs described in assets/contents.json to this app and to the messaging
 * app: metadata of all packs or one pack, a pack's stickers, and the sticker and tray files.
 */
public class StickerContentProvider extends ContentProvider {
	public static final String AUTHORITY = "com.ixlenia.app.sticker.stickercontentprovider";
	public static final String STICKER_PACK_IDENTIFIER = "sticker_pack_identifier";
	public static final String STICKER_PACK_NAME = "sticker_pack_name";
	public static final String STICKER_PACK_PUBLISHER = "sticker_pack_publisher";
	public static final String STICKER_PACK_ICON = "sticker_pack_icon";
	public static final String STICKER_FILE_NAME = "sticker_file_name";

	/**
	 * Match codes for the four URI shapes; each * matches a single path segment.
	 */
	private static final int METADATA = 1, METADATA_SINGLE = 2, STICKERS = 3, STICKER_FILE = 4;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		MATCHER.addURI(AUTHORITY, "metadata", METADATA);
		MATCHER.addURI(AUTHORITY, "metadata/*", METADATA_SINGLE);
		MATCHER.addURI(AUTHORITY, "stickers/*", STICKERS);
		MATCHER.addURI(AUTHORITY, "stickers_asset/*/*", STICKER_FILE);
	}

	private List<StickerPack> packs;

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * Synchronized so that concurrent first queries parse the file only once; later calls return
	 * the cached list.
	 */
	private synchronized List<StickerPack> getPacks() {
		if (packs == null) {
			packs = new ArrayList<StickerPack>();
			try {
				InputStream in = getContext().getAssets().open("contents.json");
				byte[] bytes = new byte[in.available()];
				in.read(bytes);
				in.close();
				// Expects a top-level object with a sticker_packs array. Each pack needs
				// identifier, name, publisher, tray_image_file and a stickers array of objects
				// that each have image_file.
				JSONArray list = new JSONObject(new String(bytes, "UTF-8")).getJSONArray("sticker_packs");
				for (int i = 0; i < list.length(); i++) {
					JSONObject p = list.getJSONObject(i);
					StickerPack pack = new StickerPack(p.getString("identifier"), p.getString("name"),
							p.getString("publisher"), p.getString("tray_image_file"));
					List<Sticker> stickers = new ArrayList<Sticker>();
					JSONArray files = p.getJSONArray("stickers");
					for (int j = 0; j < files.length(); j++) {
						stickers.add(new Sticker(files.getJSONObject(j).getString("image_file")));
					}
					pack.setStickers(stickers);
					packs.add(pack);
				}
			} catch (Exception e) {
				// A missing key or malformed JSON reaches the caller as an IllegalStateException.
				throw new IllegalStateException("contents.json could not be read", e);
			}
		}
		return packs;
	}

	/**
	 * Searches the packs in order by identifier and returns null when none matches.
	 */
	private StickerPack find(String identifier) {
		for (StickerPack pack : getPacks()) {
			if (pack.identifier.equals(identifier)) return pack;
		}
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int match = MATCHER.match(uri);
		if (match == METADATA || match == METADATA_SINGLE) {
			MatrixCursor cursor = new MatrixCursor(new String[]{STICKER_PACK_IDENTIFIER, STICKER_PACK_NAME, STICKER_PACK_PUBLISHER, STICKER_PACK_ICON});
			for (StickerPack pack : getPacks()) {
				// METADATA takes every pack, and METADATA_SINGLE keeps only the pack whose
				// identifier equals the last path segment, so an unknown id gives an empty cursor.
				if (match == METADATA || pack.identifier.equals(uri.getLastPathSegment())) {
					cursor.addRow(new Object[]{pack.identifier, pack.name, pack.publisher, pack.trayImageFile});
				}
			}
			return cursor;
		} else if (match == STICKERS) {
			MatrixCursor cursor = new MatrixCursor(new String[]{STICKER_FILE_NAME});
			// An unknown pack identifier gives an empty cursor rather than an error.
			StickerPack pack = find(uri.getLastPathSegment());
			if (pack != null) {
				for (Sticker sticker : pack.getStickers()) {
					cursor.addRow(new Object[]{sticker.imageFileName});
				}
			}
			return cursor;
		}
		throw new IllegalArgumentException("Unknown URI: " + uri);
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) {
		if (MATCHER.match(uri) != STICKER_FILE) {
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		List<String> segments = uri.getPathSegments();
		try {
			// Segments 1 and 2 are the pack folder and the file name: stickers_asset/p1/a.webp
			// opens asset p1/a.webp. A file that cannot be opened returns null.
			return getContext().getAssets().openFd(segments.get(1) + "/" + segments.get(2));
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public String getType(Uri uri) {
		int match = MATCHER.match(uri);
		if (match == STICKER_FILE) return "image/png";
		// Sticker files are reported as image/png; every other URI, even one that matches nothing,
		// gets a directory type, with stickers only for the stickers shape.
		return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + (match == STICKERS ? "stickers" : "metadata");
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The provider is read-only: insert, delete and update all throw.
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
