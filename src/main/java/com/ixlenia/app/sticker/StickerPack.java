package com.ixlenia.app.sticker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A sticker pack as the content provider describes it; its files lie in assets under identifier.
 */
public class StickerPack implements Serializable {
	public final String identifier;
	public final String name;
	public final String publisher;
	public final String trayImageFile;
	private List<Sticker> stickers = new ArrayList<Sticker>();

	public StickerPack(String identifier, String name, String publisher, String trayImageFile) {
		this.identifier = identifier;
		this.name = name;
		this.publisher = publisher;
		this.trayImageFile = trayImageFile;
	}

	public void setStickers(List<Sticker> stickers) {
		this.stickers = stickers;
	}

	public List<Sticker> getStickers() {
		return stickers;
	}
}
