/*
 * For the consumer and business package names, answers whether that app is installed and enabled,
 * and whether it reports a given pack identifier as whitelisted. The public methods fix a package
 * name and pass to two private helpers. The whitelist check first requires the package to be
 * installed, then queries a content URI under that package's whitelist-check authority, passing
 * this app's provider authority and the pack identifier as query parameters.
 */
package com.ixlenia.app.sticker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

/**
 * Tells whether each messaging app is installed, and whether it already has a pack, asked
 * through that app's whitelist-check provider.
 */
public class WhitelistCheck {
	static final String CONSUMER_WHATSAPP_PACKAGE_NAME = "com.whatsapp";
	static final String SMB_WHATSAPP_PACKAGE_NAME = "com.whatsapp.w4b";

	public static boolean isWhatsAppConsumerAppInstalled(PackageManager packageManager) {
		return isPackageInstalled(CONSUMER_WHATSAPP_PACKAGE_NAME, packageManager);
	}

	public static boolean isWhatsAppSmbAppInstalled(PackageManager packageManager) {
		return isPackageInstalled(SMB_WHATSAPP_PACKAGE_NAME, packageManager);
	}

	public static boolean isStickerPackWhitelistedInWhatsAppConsumer(Context context, String identifier) {
		return isWhitelisted(context, identifier, CONSUMER_WHATSAPP_PACKAGE_NAME);
	}

	public static boolean isStickerPackWhitelistedInWhatsAppSmb(Context context, String identifier) {
		return isWhitelisted(context, identifier, SMB_WHATSAPP_PACKAGE_NAME);
	}

	private static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
		try {
			// An installed but disabled package counts as not installed.
			return packageManager.getApplicationInfo(packageName, 0).enabled;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private static boolean isWhitelisted(Context context, String identifier, String packageName) {
		if (!isPackageInstalled(packageName, context.getPackageManager())) {
			return false;
		}
		// The authority is the package name followed by .provider.sticker_whitelist_check, and the
		// path is is_whitelisted.
		Uri uri = new Uri.Builder().scheme("content").authority(packageName + ".provider.sticker_whitelist_check")
				.appendPath("is_whitelisted")
				.appendQueryParameter("authority", StickerContentProvider.AUTHORITY)
				.appendQueryParameter("identifier", identifier).build();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, null, null, null, null);
			// True only when a row exists and its result column is 1; a null cursor or an empty
			// result gives false.
			return cursor != null && cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndexOrThrow("result")) == 1;
		} catch (Exception e) {
			return false;
		} finally {
			if (cursor != null) cursor.close();
		}
	}
}
