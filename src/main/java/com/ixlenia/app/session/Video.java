/*
 * Holds one video's data as public, serializable fields: titles, per-language subtitle fields and
 * three stream URLs. getVideoUrl picks a URL by quality and inserts a token, and getTitle chooses
 * the title for the current language.
 */
package com.ixlenia.app.session;

import com.ixlenia.app.Global;
import com.ixlenia.app.include.Language;

import java.io.Serializable;

public class Video implements Serializable {
	public long vid;
	public String title;
	public String etitle;
	public String subtitle_tc;
	public String subtitle_sc;
	public String subtitle_en;
    public String subtitle_hi;
    public String subtitle_ur;
    public String subtitle_tl;
    public String subtitle_ne;
    public String subtitle_ind;
    public String subtitle_th;
	public String desc;
	public String edesc;
	public String createtime;
	public String updatetime;
	public String status;
	public int cid;
	public long lid;
	public String imageurl;
	public String videourl_hd;
	public String videourl_hi;
	public String videourl_low;
	public int display_order;
    public String is_like;
	public String is_unique;
    public String subtitles;

	/**
	 * Quality 0, 1 and 2 select the hd, hi and low URL. Any other value keeps the empty string,
	 * which skips the replacement and is returned as is. Otherwise every "#key#" in the URL
	 * becomes token.
	 */
	public String getVideoUrl(int quality, String token) {
		String video_url = "";
		switch (quality) {
			case 0:
				video_url = videourl_hd;
				break;
			case 1:
				video_url = videourl_hi;
				break;
			case 2:
				video_url = videourl_low;
				break;
		}
		if (!video_url.equals("")) {
			video_url = video_url.replace("#key#", token);
		}
		return video_url;
	}

	/**
	 * Traditional Chinese returns title unchanged, Simplified converts it with big5ToGb, and every
	 * other language gets etitle.
	 */
	public String getTitle(){
		if (Language.getLang() == Global.LANG_ZHT) {
			return title;
		} else if (Language.getLang() == Global.LANG_ZHS) {
			return Language.big5ToGb(title);
		}
		return etitle;
	}
}
