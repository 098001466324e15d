/*
 * Serializable record of one sticker's image file name within its pack.
 */
package com.ixlenia.app.sticker;

import java.io.Serializable;

public class Sticker implements Serializable {
	public final String imageFileName;

	public Sticker(String imageFileName) {
		this.imageFileName = imageFileName;
	}
}
