/*
 * Holds one serializable bookmark with start and stop times and order. getTitle returns title for
 * Traditional Chinese, its big5ToGb conversion for Simplified, and etitle otherwise.
 */
package com.ixlenia.app.session;

import com.ixlenia.app.Global;
import com.ixlenia.app.include.Language;

import java.io.Serializable;

public class VideoBookmark implements Serializable {
	public long bookmark_id;
	public String title;
	public String etitle;
	public long lid;
	public String start_time;
	public String stop_time;
	public int display_order;

	public String getTitle(){
		if (Language.getLang() == Global.LANG_ZHT) {
			return title;
		} else if (Language.getLang() == Global.LANG_ZHS) {
			return Language.big5ToGb(title);
		}
		return etitle;
	}
}
