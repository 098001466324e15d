/*
 * Keeps a local SQLite copy of server data for the app and serves it back as plain objects. Fetch
 * methods post apps_id and action pairs to endpoints held in Global, parse the XML reply with
 * XMLParser and upsert each item into a table. Query methods build SQL and copy cursor columns by
 * position into Curriculum, Video, VideoBookmark, News and Timetable objects. Every member is
 * static, so the database handle, device id, app version, push token and sticker list are shared
 * across the whole process. createDB must run before any database method, and setUUID must run
 * before the statistics and count reports, which otherwise send an unset id.
 */
package com.ixlenia.app.session;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import com.ixlenia.app.Global;
import com.ixlenia.app.R;
import com.ixlenia.app.include.Formatter;
import com.ixlenia.app.include.Language;
import com.ixlenia.app.sticker.StickerPack;
import com.ixlenia.app.sticker.StickerPackLoader;
import com.ixlenia.app.sticker.StickerPackValidator;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DataManager {
	/**
	 * Single writable handle used by every read and write below. It stays null until createDB
	 * runs, so calling any table method earlier throws NullPointerException.
	 */
	private static SQLiteDatabase mDbRW;
	private static final String DB_FILE = "Etv.db";
	/**
	 * Table names are pasted straight into SQL text, so each must stay a bare identifier that
	 * matches a table in Etv.db.
	 */
	private static final String TB_CURRICULUM = "Curriculum";
	private static final String TB_VIDEO = "Video";
	private static final String TB_VIDEOBookmark = "VideoBookmark";
	private static final String TB_LIKE = "Like";
	private static final String TB_NEWS = "News";
	private static final String TB_CONFIG = "Config";
	private static final String TB_TIMETABLE = "Timetable";
	private static final String TB_SEARCH = "Search";
	/**
	 * Device id and app version are set together by setUUID. formStatXml, getHContent and the
	 * click, like and push reports read them, and string concatenation turns an unset value into
	 * the text "null".
	 */
	private static String uuid = null;
	private static String version = null;
	/**
	 * Push token used only by setDeviceInfo, which does nothing while this or uuid is null or
	 * empty.
	 */
	private static String deviceToken = null;
	public static int font_size;
	/**
	 * Null until formStickerList first runs; after that it is always a list, possibly empty.
	 */
	private static ArrayList<StickerPack> stickerList;
	
	//建立所需之 SQLite 資料庫
	public static void createDB(Context context) {
		// Opens Etv.db through DatabaseHelper with schema version 6. The column order of those
		// tables is what every positional cursor read and every unnamed VALUES list below depends
		// on.
		DatabaseHelper m_dbHelper = new DatabaseHelper(context, DB_FILE,null, 6);
		// Kept in the static field for the rest of the process; nothing here closes it, so every
		// later call reuses this connection.
		mDbRW = m_dbHelper.getWritableDatabase();
	}
	
	//檢查新版本
	public static boolean fetchVersion(String ver) {
		// Compares the server's Android version number with the installed one after stripping
		// dots. Returns true only when the server's number is strictly larger, and an unparsable
		// value on either side throws NumberFormatException.
		boolean hasnewversion = false;
		int thisversion = 0;
		int appversion = 0;
		String versionValue = "0";
		String url = Global.XML_VERSION;
		XMLParser parser = new XMLParser();
		String xml = parser.getXmlFromUrl(url, null);
		Document dom = parser.getDomElement(xml, true);		
		NodeList versionList = dom.getElementsByTagName("item");
		// Each item overwrites versionValue, so when the feed holds several items the last one
		// decides.
		for(int i=0; i<versionList.getLength(); i++){
			Element e = (Element) versionList.item(i);
			versionValue = parser.getValue(e, "android");
		}
		// With no item in the feed, versionValue keeps its "0", so the result is false for any
		// non-negative app version.
		thisversion = Integer.parseInt(versionValue);
		// Dots are removed and the digits are read as one number: "2.1.3" becomes 213, so a server
		// value of 214 returns true and 213 returns false.
		appversion = Integer.parseInt(ver.replaceAll("\\.", ""));
		if(thisversion > appversion)
			hasnewversion = true;
		return hasnewversion;
	}
	
	public static void fetchCurriculum(){
		// Downloads the whole curriculum tree and upserts one row per item; rows already stored
		// but missing from this feed are not removed.
		String url = Global.XML_HANDLER;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
	    params.add(new BasicNameValuePair("apps_id", "etv_app"));
	    params.add(new BasicNameValuePair("action", "curriculum_list"));	    
	    XMLParser parser = new XMLParser();
		String xml = parser.getXmlFromUrl(url, params);
		Document dom = parser.getDomElement(xml, true);
		// Counts items in feed order and is stored as display_order, which every curriculum query
		// sorts by, so the server's item order is the order shown.
		int display_order = 0;
		NodeList curriculumList = dom.getElementsByTagName("item");
		for(int i=0; i<curriculumList.getLength(); i++){
			Element e = (Element) curriculumList.item(i);
			// cid has no empty-value fallback. An empty or non-numeric cid throws and stops the
			// loop, and the items before it stay written because the inserts run one by one
			// outside any transaction.
			int cid = Integer.parseInt(parser.getValue(e, "cid"));
			// An empty kla_id, level_id or subject_id is stored as 0. The list queries treat 0 as
			// not set; for example, a row with subject_id 0 and level_id 0 is a top-level KLA
			// entry.
			int kla_id = parser.getValue(e, "kla_id").equals("")?0:Integer.parseInt(parser.getValue(e, "kla_id"));
			String kla_title = parser.getValue(e, "kla_title");
			String kla_etitle = parser.getValue(e, "kla_etitle");
			int level_id = parser.getValue(e, "level_id").equals("")?0:Integer.parseInt(parser.getValue(e, "level_id"));
			String level_title = parser.getValue(e, "level_title");
			String level_etitle = parser.getValue(e, "level_etitle");
			int subject_id = parser.getValue(e, "subject_id").equals("")?0:Integer.parseInt(parser.getValue(e, "subject_id"));
			String subject_title = parser.getValue(e, "subject_title");
			String subject_etitle = parser.getValue(e, "subject_etitle");
			// Unnamed VALUES, so the eleven values must follow the table's column order: cid, the
			// kla fields, the level fields, the subject fields, then display_order. A row that
			// clashes on the table's key is replaced.
			String subsql = "INSERT OR REPLACE INTO "+ TB_CURRICULUM +" VALUES(?,?,?,?,?,?,?,?,?,?,?);";
			mDbRW.execSQL(subsql, new Object[]{""+cid, ""+kla_id, kla_title, kla_etitle, ""+level_id, level_title, level_etitle, ""+subject_id, subject_title, subject_etitle, ""+display_order});
			display_order++;
		}
	}
	
	public static ArrayList<Curriculum> getCLByKla(String kla_id, String subject_id, String level_id){
		// Filters Curriculum by KLA, then narrows by subject and then by level. Level only counts
		// when subject is set, so ("3","0","5") matches every row with kla_id 3. kla_id must
		// always parse; a null or non-numeric id throws NumberFormatException.
		ArrayList<Curriculum> subs = new ArrayList<Curriculum>();
		String sql="";
		if(subject_id!=null && Integer.parseInt(subject_id)!=0){
			if(level_id!=null && Integer.parseInt(level_id)!=0){
				// Each id goes through Integer.parseInt before being concatenated, so only a
				// number, never caller text, ends up inside the quotes.
				sql = "select * from "+TB_CURRICULUM+" where "+"kla_id='"+Integer.parseInt(kla_id)+"' and subject_id='"+Integer.parseInt(subject_id)+"' and level_id='"+Integer.parseInt(level_id)+"'";
			}else{
				sql = "select * from "+TB_CURRICULUM+" where "+"kla_id='"+Integer.parseInt(kla_id)+"' and subject_id='"+Integer.parseInt(subject_id)+"'";
			}
		}else{
			sql = "select * from "+TB_CURRICULUM+" where "+"kla_id='"+Integer.parseInt(kla_id)+"'";
		}
		// There is no space before "order". The text relies on every branch ending in a closing
		// quote, which ends the token, giving "...kla_id='3'order by display_order;".
		sql += "order by display_order;";
		Cursor mCursor = mDbRW.rawQuery(sql, null);
		if (mCursor != null){
			try{
				// Columns 0 to 9 are copied by position. Column 10, display_order, is used for
				// sorting only and is not copied.
				if(mCursor.getCount()!=0){
					while (mCursor.moveToNext()){
						Curriculum mcl = new Curriculum();
						mcl.cid = mCursor.getInt(0);
						mcl.kla_id = mCursor.getInt(1);
						mcl.kla_title = mCursor.getString(2);
						mcl.kla_etitle = mCursor.getString(3);
						mcl.level_id = mCursor.getInt(4);
						mcl.level_title = mCursor.getString(5);
						mcl.level_etitle = mCursor.getString(6);
						mcl.subject_id = mCursor.getInt(7);
						mcl.subject_title = mCursor.getString(8);
						mcl.subject_etitle = mCursor.getString(9);
						subs.add(mcl);
					}
				}
			}finally{
				if(mCursor!=null)
					mCursor.close();
			}
		}
		if(mCursor!=null)
			mCursor.close();
		return subs;
	}
	public static ArrayList<Curriculum> getSubCLByKla(String kla_id, String subject_id, String level_id){
		// Builds the same query and copies the same columns as getCLByKla, so both return equal
		// lists for the same arguments.
		ArrayList<Curriculum> subs = new ArrayList<Curriculum>();
		String sql="";
		if(subject_id!=null && Integer.parseInt(subject_id)!=0){
			if(level_id!=null && Integer.parseInt(level_id)!=0){
				sql = "select * from "+TB_CURRICULUM+" where "+"kla_id='"+Integer.parseInt(kla_id)+"' and subject_id='"+Integer.parseInt(subject_id)+"' and level_id='"+Integer.parseInt(level_id)+"'";
			}else{
				sql = "select * from "+TB_CURRICULUM+" where "+"kla_id='"+Integer.parseInt(kla_id)+"' and subject_id='"+Integer.parseInt(subject_id)+"'";
			}
		}else{
			sql = "select * from "+TB_CURRICULUM+" where "+"kla_id='"+Integer.parseInt(kla_id)+"'";
		}
		sql += "order by display_order;";
		Cursor mCursor = mDbRW.rawQuery(sql, null);		
		if (mCursor != null){
			try{
				if(mCursor.getCount()!=0){
					while (mCursor.moveToNext()){
						Curriculum mcl = new Curriculum();
						mcl.cid = mCursor.getInt(0);
						mcl.kla_id = mCursor.getInt(1);
						mcl.kla_title = mCursor.getString(2);
						mcl.kla_etitle = mCursor.getString(3);
						mcl.level_id = mCursor.getInt(4);
						mcl.level_title = mCursor.getString(5);
						mcl.level_etitle = mCursor.getString(6);
						mcl.subject_id = mCursor.getInt(7);
						mcl.subject_title = mCursor.getString(8);
						mcl.subject_etitle = mCursor.getString(9);
						subs.add(mcl);
					}
				}
			}finally{
				if(mCursor!=null)
					mCursor.close();
			}
		}
		if(mCursor!=null)
			mCursor.close();
		return subs;
	}
	public static Curriculum getCLByCid (int cid){
		// Never returns null. With no matching row the caller gets a new Curriculum whose fields
		// were never assigned, and if several rows match, the last one read wins.
		Curriculum mcl = new Curriculum();
		String sql = "select * from "+TB_CURRICULUM+" where "+"cid="+cid;
		Cursor mCursor = mDbRW.rawQuery(sql, null);
		if (mCursor != null){
			try{
				if(mCursor.getCount()!=0){
					while (mCursor.moveToNext()){
						mcl.cid = mCursor.getInt(0);
						mcl.kla_id = mCursor.getInt(1);
						mcl.kla_title = mCursor.getString(2);
						mcl.kla_etitle = mCursor.getString(3);
						mcl.level_id = mCursor.getInt(4);
						mcl.level_title = mCursor.getString(5);
						mcl.level_etitle = mCursor.getString(6);
						mcl.subject_id = mCursor.getInt(7);
						mcl.subject_title = mCursor.getString(8);
						mcl.subject_etitle = mCursor.getString(9);
					}
				}
			}finally{
				if(mCursor!=null)
					mCursor.close();
			}
		}
		if(mCursor!=null)
			mCursor.close();
		return mcl;
	}
	public static ArrayList<String> getCLArrayByCid(int cid) throws IOException{
		// Returns three display names in the order kla, subject, level for the current language;
		// subject and level are empty strings when their id is 0.
		Curriculum cl = getCLByCid(cid);
		String kla="";
		String subject="";
		String level="";
		if(cl!=null){
			// LANG_ZHT uses the stored Chinese titles, LANG_ZHS converts them with
			// Language.big5ToGb, and any other language falls back to the English etitle columns.
			if(Language.getLang()==Global.LANG_ZHT){
				kla = cl.kla_title;
				if(cl.subject_id!=0){
					subject = cl.subject_title;
				}
				if(cl.level_id!=0){
					level = cl.level_title;
				}
			}else{
				if(Language.getLang()==Global.LANG_ZHS){
					kla = Language.big5ToGb(cl.kla_title);
					if(cl.subject_id!=0){
						subject = Language.big5ToGb(cl.subject_title);
					}
					if(cl.level_id!=0){
						level = Language.big5ToGb(cl.level_title);
					}
				}else{
					kla = cl.kla_etitle;
					if(cl.subject_id!=0){
						subject = cl.subject_etitle;
					}
					if(cl.level_id!=0){
						level = cl.level_etitle;
					}
				}
			}
		}	
		ArrayList<String> array = new ArrayList<String>();
		array.add(kla);
		array.add(subject);
		array.add(level);
		return array;
	}
	
	public static ArrayList<Curriculum> getCurriculumKlaList(){
		// Top-level entries are the rows where both subject_id and level_id are 0.
		return getCurriculumListBySql("select * from "+TB_CURRICULUM+" where subject_id=0 and level_id=0 order by display_order");
	}
	
	public static ArrayList<Curriculum> getCurriculumSubjectList(int kla_id){
		// group by subject_id folds a subject's level rows into one result. SQLite fills the other
		// columns from an arbitrary row of each group, so only the kla and subject fields of these
		// items are dependable.
		return getCurriculumListBySql("select * from "+TB_CURRICULUM+" where "+"kla_id='"+kla_id+"' and subject_id<>0 group by subject_id order by display_order");
	}
	
	public static ArrayList<Curriculum> getCurriculumLevelList(int kla_id, int subject_id){
		// Level entries for one subject, excluding the subject's own row where level_id is 0.
		return getCurriculumListBySql("select * from "+TB_CURRICULUM+" where "+"kla_id='"+kla_id+"' and subject_id='"+subject_id+"' and level_id<>0 order by display_order");
	}
	
	//取得科系選單
	public static ArrayList<Curriculum> getCurriculumListBySql(String sql){
		// Runs any query on Curriculum and copies the first ten columns by position, so callers
		// must select all columns, or the same first ten in table order.
		ArrayList<Curriculum> mCurriculumList = new ArrayList<Curriculum>();		
		Cursor mCursor = mDbRW.rawQuery(sql, null);		
		if (mCursor != null){
			try{
				if(mCursor.getCount()!=0){
					while (mCursor.moveToNext()) {
						Curriculum m = new Curriculum();
						m.cid = mCursor.getInt(0);
						m.kla_id = mCursor.getInt(1);
						m.kla_title = mCursor.getString(2);
						m.kla_etitle = mCursor.getString(3);
						m.level_id = mCursor.getInt(4);
						m.level_title = mCursor.getString(5);
						m.level_etitle = mCursor.getString(6);
						m.subject_id = mCursor.getInt(7);
						m.subject_title = mCursor.getString(8);
						m.subject_etitle = mCursor.getString(9);
						mCurriculumList.add(m);
					}
				}
			}finally{
				if(mCursor!=null)
					mCursor.close();
			}
		}
		if(mCursor!=null)
			mCursor.close();
		return mCurriculumList;
	}
	
	//抓取影片列表
	public static void fetchVideo (){		
		// Syncs the Video table with the videos the server reports as updated recently, one row
		// per category listed for each video, and writes their bookmarks to VideoBookmark.
		Calendar cal = Calendar.getInstance();
		// The cut-off is 180 days before now, formatted by Formatter.formatUpdatetimeToString
		// before it is sent as Updatetime.
		cal.add(Calendar.DAY_OF_YEAR, -180);
		String lastupdate = Formatter.formatUpdatetimeToString(cal.getTime());
		String url = Global.XML_HANDLER;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
	    params.add(new BasicNameValuePair("apps_id", "etv_app"));
	    params.add(new BasicNameValuePair("action", "video_list"));
	    params.add(new BasicNameValuePair("Updatetime", lastupdate));
	    XMLParser parser = new XMLParser();
		String xml = parser.getXmlFromUrl(url, params);
		Document dom = parser.getDomElement(xml, true);		
		NodeList vdoList = dom.getElementsByTagName("item");
		// The table is emptied only when the feed brings at least one item, so a failed or empty
		// fetch keeps the old list. A failure later in the loop leaves only the rows written
		// before it.
		if(vdoList.getLength()>0){
			deleteTable(TB_VIDEO);			
		}
		// Runs across all videos and categories rather than per video, so each inserted row gets
		// the next number in feed order.
		int display_order = 0;
		for(int i=0; i<vdoList.getLength(); i++){
			Element e = (Element) vdoList.item(i);
			String lid = parser.getValue(e, "lid");
			String cids = parser.getValue(e, "cid");
			String title = parser.getValue(e, "title");
			String etitle = parser.getValue(e, "etitle");
			String desc = parser.getValue(e, "desc");
			String edesc = parser.getValue(e, "edesc");
			String imageurl = parser.getValue(e, "imageurl");
			String videourl_hd = parser.getValue(e, "videourl_hd");
			String videourl_hi = parser.getValue(e, "videourl_hi");
			String videourl_low = parser.getValue(e, "videourl_low");
			String status = parser.getValue(e, "status");
			String updatetime = parser.getValue(e, "updatetime");
			// The quote characters are stored as part of createtime. Every row gets the same
			// leading quote, so text ordering on createtime in the queries below still follows the
			// date text inside.
			String createtime = "\""+parser.getValue(e, "createtime")+"\"";
			// Double quotes in titles and descriptions become single quotes before storage.
			title = title.replaceAll("\"", "'");
			etitle = etitle.replaceAll("\"", "'");
			desc = desc.replaceAll("\"", "'");
			edesc = edesc.replaceAll("\"", "'");
			NodeList subtitleList = e.getElementsByTagName("subtitle");
			// Set to Y whenever any subtitle element exists, even if none of its language codes is
			// among the nine handled below.
			String subs = "N";
			if(subtitleList.getLength()>0){
				subs = "Y";
			}
			String sub_tc="";
			String sub_sc="";
			String sub_en="";
			String sub_ind="";
			String sub_hi="";
			String sub_ne="";
			String sub_tl="";
			String sub_th="";
			String sub_ur="";
			for(int j=0; j<subtitleList.getLength(); j++){
				Element subtitle = (Element) subtitleList.item(j);
				String lang = parser.getValue(subtitle, "language");
				String sub_url = parser.getValue(subtitle, "url");
				// Unknown language codes fall through without effect, and a code repeated within
				// one video keeps the URL of its last element.
				switch(lang){
					case "qmt":
						sub_tc = sub_url;
						break;
					case "qms":
						sub_sc = sub_url;
						break;
					case "en":
						sub_en = sub_url;
						break;
					case "ind":
						sub_ind = sub_url;
						break;
					case "hi":
						sub_hi = sub_url;
						break;
					case "ne":
						sub_ne = sub_url;
						break;
					case "tl":
						sub_tl = sub_url;
						break;
					case "th":
						sub_th = sub_url;
						break;
					case "ur":
						sub_ur = sub_url;
						break;
				}
			}			
			NodeList bookmarkList = e.getElementsByTagName("bookmark");
			int sid = 0;
			// sid restarts at 0 for each video and follows the bookmark order in the feed.
			for(int k=0; k<bookmarkList.getLength(); k++){		
				Element bookmark = (Element) bookmarkList.item(k);
				// The id is the lid digits followed by the bookmark index as text: lid "123" gives
				// 1230, 1231 and so on, and an index of 10 or more adds digits, as in 12310.
				String book_id = lid+sid;
				String book_title = parser.getValue(bookmark, "title");
				String book_etitle = parser.getValue(bookmark, "etitle");
				String start_time = parser.getValue(bookmark, "start_time");
				String stop_time = parser.getValue(bookmark, "stop_time");
				// Bookmarks sort by start time in seconds, so "00:01:30" gets display_order 90. A
				// start_time not in hh:mm:ss form throws here and stops the whole fetch.
				int book_display_order = toSecond(parser.getValue(bookmark, "start_time"));
				// Columns are named, so this order only has to agree with the values below. The
				// bookmark table is never cleared here, so rows from earlier fetches remain.
				String bmsql = "INSERT OR REPLACE INTO " + TB_VIDEOBookmark + "("+"booking_id"+","+"lid"+","+"title" +","+"etitle" +","+"start_time"+","+"stop_time"+","+"display_order"+") "+" VALUES(?,?,?,?,?,?,?);";
				mDbRW.execSQL(bmsql, new Object[]{
						""+ Long.parseLong(book_id),
						""+ Long.parseLong(lid),
						book_title,
						book_etitle,
						start_time,
						stop_time,
						""+ book_display_order});
				sid++;
			}
			
			// Splits the pipe-separated category list: "4|17" gives ["4","17"], and an empty cid
			// gives one empty element, which becomes 0 below.
			String[] cidList = cids.split("\\|");
			int category = 0;
			for(String c:cidList){
				String is_unique = "N";
				// Only the first category of a video is marked Y. Every list query filters on
				// is_unique='Y', so each video is listed once even though it has a row per
				// category.
				if(category==0){
					is_unique = "Y";
				}
				// An empty category becomes 0, so the video still gets one row, with vid equal to
				// lid followed by 0.
				if(c==null || c.equals(""))
					c="0";
				// Columns are named and leave out is_like, which the readers expect at index 13.
				// INSERT OR REPLACE deletes the clashing row before inserting, so that column
				// falls back to the table's default each time a video is refreshed.
				String sql = "INSERT OR REPLACE INTO " + TB_VIDEO + "("+"vid"+","+"cid"+","+"lid"+","+"title" +","+"etitle" +","+"desc"+","+"edesc"+","+"imageurl"+","+"videourl_hd"+","+"videourl_hi"+","+"videourl_low"+","+"status"+","+"updatetime"+","+"is_unique"+","+"subtitles"+","+"subtitle_tc"+","+"subtitle_sc"+","+"subtitle_en"+","+"subtitle_ind"+","+"subtitle_hi"+","+"subtitle_ne"+","+"subtitle_tl"+","+"subtitle_th"+","+"subtitle_ur"+","+"createtime"+","+"display_order"+") "+" VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
				mDbRW.execSQL(sql, new Object[]{
						""+ Long.parseLong(lid+c),
						""+ Long.parseLong(c),
						""+ Long.parseLong(lid),
						title,
						etitle,
						desc,
						edesc,
						imageurl,
						videourl_hd,
						videourl_hi,
						videourl_low,
						status,
						updatetime,
						is_unique,
						subs,
						sub_tc,
						sub_sc,
						sub_en,
						sub_ind,
						sub_hi,
						sub_ne,
						sub_tl,
						sub_th,
						sub_ur,
						createtime,
						""+ display_order});
				category++;
				display_order++;
			}
		}
	}
	
	//將 hh:mm:ss 轉為秒數
	public static int toSecond(String time){
	     // Splits on colons and weighs hours, minutes and seconds: "01:02:03" gives 3600 + 120 + 3
	     // = 3723. Fewer than three parts throws ArrayIndexOutOfBoundsException, a non-number
	     // throws NumberFormatException, and parts past the third are ignored.
	     String[] tt = time.split(":");
	    return Integer.parseInt(tt[0])*60*60+Integer.parseInt(tt[1])*60+Integer.parseInt(tt[2]);
	}
	
	public static ArrayList<VideoBookmark> getVideosBookmark(long lid){
		// Returns the bookmarks of one video ordered by their start second, which fetchVideo and
		// searchVideoList store as display_order.
		ArrayList<VideoBookmark> mVideoList = new ArrayList<VideoBookmark>();
		String sql = "select * from "+TB_VIDEOBookmark+" where "+"lid='"+lid+"'"+" order by display_order ASC";
		Cursor mCursor = mDbRW.rawQuery(sql, null);
		if (mCursor != null && mCursor.getCount()!=0){
			while (mCursor.moveToNext()){
				VideoBookmark mvdo = new VideoBookmark();
				mvdo.bookmark_id = mCursor.getLong(0);
				mvdo.lid = mCursor.getLong(1);
				mvdo.title = mCursor.getString(2);
				mvdo.etitle = mCursor.getString(3);
				mvdo.start_time = mCursor.getString(4);
				mvdo.stop_time = mCursor.getString(5);
				mvdo.display_order = mCursor.getInt(6);
				mVideoList.add(mvdo);
			}
		}
		if (mCursor != null) mCursor.close();
		return mVideoList;
	}
	
	//取得影片列表
	public static ArrayList<Video> getLatestVideos(int count){
		// Lists the newest videos first by createtime, breaking ties by English title. "limit
		// 0,count" starts at the first row, so a count of 0 returns an empty list.
		ArrayList<Video> mVideoList = new ArrayList<Video>();
		// Only the is_unique row of each video is read, which keeps a video listed in several
		// categories from appearing more than once.
		String sql = "select * from "+TB_VIDEO+" where "+"is_unique='Y' order by createtime desc, etitle asc limit 0,"+count;
		Cursor mCursor = mDbRW.rawQuery(sql, null);
		if (mCursor != null && mCursor.getCount()!=0){
			while (mCursor.moveToNext()){
				// Columns are copied by position. Index 13 is is_like, which fetchVideo never
				// writes, and index 25, createtime, still carries the quotes fetchVideo added.
				Video mvdo = new Video();
				mvdo.vid = mCursor.getLong(0);
				mvdo.cid = mCursor.getInt(1);
				mvdo.lid = mCursor.getLong(2);
				mvdo.title = mCursor.getString(3);
				mvdo.etitle = mCursor.getString(4);
				mvdo.desc = mCursor.getString(5);
				mvdo.edesc = mCursor.getString(6);
				mvdo.imageurl = mCursor.getString(7);
				mvdo.videourl_hd = mCursor.getString(8);
				mvdo.videourl_hi = mCursor.getString(9);
				mvdo.videourl_low = mCursor.getString(10);
				mvdo.status = mCursor.getString(11);
				mvdo.updatetime = mCursor.getString(12);
				mvdo.is_like = mCursor.getString(13);
				mvdo.is_unique = mCursor.getString(14);
				mvdo.subtitles = mCursor.getString(15);
				mvdo.subtitle_tc = mCursor.getString(16);
				mvdo.subtitle_sc = mCursor.getString(17);
				mvdo.subtitle_en = mCursor.getString(18);
				mvdo.subtitle_ind = mCursor.getString(19);
				mvdo.subtitle_hi = mCursor.getString(20);
				mvdo.subtitle_ne = mCursor.getString(21);
				mvdo.subtitle_tl = mCursor.getString(22);
				mvdo.subtitle_th = mCursor.getString(23);
				mvdo.subtitle_ur = mCursor.getString(24);
				mvdo.createtime = mCursor.getString(25);
				mVideoList.add(mvdo);
			}
		}
		if (mCursor != null) mCursor.close();
		return mVideoList;
	}
	
	//取得現行影片列表
	public static ArrayList<Video> getVideosByCid(ArrayList<Curriculum> mCurriculumList){
		ArrayList<Video> mVideoList = new ArrayList<Video>();
		// Expects at least one curriculum, and each cid adds a condition joined by "or", all in
		// parentheses so that is_unique applies to every cid.
		String sql = "select * from "+TB_VIDEO+" where "+"is_unique='Y' and (";
		// Two curricula with cids 5 and 8 build "is_unique='Y' and (cid="5" or cid="8") order by
		// createtime desc".
		for(int i=0; i<mCurriculumList.size(); i++){
			Curriculum mcl = mCurriculumList.get(i);
			if(i==0){
				sql += "cid=\""+mcl.cid+"\"";
			}else{
				sql += " or cid=\""+mcl.cid+"\"";
			}
		}
		sql += ") order by createtime desc";
		Cursor mCursor = mDbRW.rawQuery(sql, null);
		if (mCursor != null && mCursor.getCount()!=0){
			while (mCursor.moveToNext()){
				Video mvdo = new Video();
				mvdo.vid = mCursor.getLong(0);
				mvdo.cid = mCursor.getInt(1);
				mvdo.lid = mCursor.getLong(2);
				mvdo.title = mCursor.getString(3);
				mvdo.etitle = mCursor.getString(4);
				mvdo.desc = mCursor.getString(5);
				mvdo.edesc = mCursor.getString(6);
				mvdo.imageurl = mCursor.getString(7);
				mvdo.videourl_hd = mCursor.getString(8);
				mvdo.videourl_hi = mCursor.getString(9);
				mvdo.videourl_low = mCursor.getString(10);
				mvdo.status = mCursor.getString(11);
				mvdo.updatetime = mCursor.getString(12);
				mvdo.is_like = mCursor.getString(13);
				mvdo.is_unique = mCursor.getString(14);
				mvdo.subtitles = mCursor.getString(15);
				mvdo.subtitle_tc = mCursor.getString(16);
				mvdo.subtitle_sc = mCursor.getString(17);
				mvdo.subtitle_en = mCursor.getString(18);
				mvdo.subtitle_ind = mCursor.getString(19);
				mvdo.subtitle_hi = mCursor.getString(20);
				mvdo.subtitle_ne = mCursor.getString(21);
				mvdo.subtitle_tl = mCursor.getString(22);
				mvdo.subtitle_th = mCursor.getString(23);
				mvdo.subtitle_ur = mCursor.getString(24);
				mvdo.createtime = mCursor.getString(25);
				mVideoList.add(mvdo);
			}
		}
		if (mCursor != null) mCursor.close();
		return mVideoList;
	}
		
	//取得現行影片列表
	public static ArrayList<Video> getVideosByTitle(String key){
		// Matches the key anywhere in the Chinese or English title. The key is bound as a
		// parameter, but % and _ inside it still act as LIKE wildcards, and SQLite's LIKE ignores
		// case only for ASCII letters.
		ArrayList<Video> mVideoList = new ArrayList<Video>();
		String sql = "select * from "+TB_VIDEO+" where "+"is_unique='Y' and (title like ? or etitle like ?)";
		sql += " order by createtime desc";
		Cursor mCursor = mDbRW.rawQuery(sql, new String[]{"%"+key+"%", "%"+key+"%"});
		if (mCursor != null && mCursor.getCount()!=0){
			while (mCursor.moveToNext()){
				Video mvdo = new Video();
				mvdo.vid = mCursor.getLong(0);
				mvdo.cid = mCursor.getInt(1);
				mvdo.lid = mCursor.getLong(2);
				mvdo.title = mCursor.getString(3);
				mvdo.etitle = mCursor.getString(4);
				mvdo.desc = mCursor.getString(5);
				mvdo.edesc = mCursor.getString(6);
				mvdo.imageurl = mCursor.getString(7);
				mvdo.videourl_hd = mCursor.getString(8);
				mvdo.videourl_hi = mCursor.getString(9);
				mvdo.videourl_low = mCursor.getString(10);
				mvdo.status = mCursor.getString(11);
				mvdo.updatetime = mCursor.getString(12);
				mvdo.is_like = mCursor.getString(13);
				mvdo.is_unique = mCursor.getString(14);
				mvdo.subtitles = mCursor.getString(15);
				mvdo.subtitle_tc = mCursor.getString(16);
				mvdo.subtitle_sc = mCursor.getString(17);
				mvdo.subtitle_en = mCursor.getString(18);
				mvdo.subtitle_ind = mCursor.getString(19);
				mvdo.subtitle_hi = mCursor.getString(20);
				mvdo.subtitle_ne = mCursor.getString(21);
				mvdo.subtitle_tl = mCursor.getString(22);
				mvdo.subtitle_th = mCursor.getString(23);
				mvdo.subtitle_ur = mCursor.getString(24);
				mvdo.createtime = mCursor.getString(25);
				mVideoList.add(mvdo);
			}
		}
		if (mCursor != null) mCursor.close();
		return mVideoList;
	}	
	
	
	//最新影片更新日期
	public static String getLatestVideoDate(){
		// Returns the updatetime of the video with the newest createtime, not the largest
		// updatetime, or null when no unique video is stored.
		String date = null;
		ArrayList<Video> mVideoList = getLatestVideos(1);
		if(mVideoList.size()>0){
			Video mvdo = mVideoList.get(0);
			date = mvdo.updatetime;
		}
		return date;
	}
	
	//抓取影片列表
		public static void searchVideoList (int cid, String key, String lid){		
			// Runs a server-side search and stores the results in the Search table, using the same
			// per-category row layout as fetchVideo; bookmarks go into the shared VideoBookmark
			// table.
			String url = Global.XML_HANDLER;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
		    params.add(new BasicNameValuePair("apps_id", "etv_app"));
		    params.add(new BasicNameValuePair("action", "video_list"));
		    // A fixed early Updatetime removes the time window, so the search covers every video
		    // the server returns. cid, Keyword and lid are sent only when given.
		    params.add(new BasicNameValuePair("Updatetime", "2006-01-01"));
		    if(cid!=0){
			    params.add(new BasicNameValuePair("cid", ""+cid));
		    }
		    if(key!=null && !key.equals("")){
			    params.add(new BasicNameValuePair("Keyword", ""+key));
		    }
		    if(lid!=null && !lid.equals("")){
			    params.add(new BasicNameValuePair("lid", ""+lid));
		    }
		    XMLParser parser = new XMLParser();
			String xml = parser.getXmlFromUrl(url, params);
			Document dom = parser.getDomElement(xml, true);		
			NodeList vdoList = dom.getElementsByTagName("item");
			// Search is cleared only when results arrive, so a search with no hits leaves the
			// previous search's rows in place for getSearchList.
			if(vdoList.getLength()>0){
				deleteTable(TB_SEARCH);			
			}
			for(int i=0; i<vdoList.getLength(); i++){
				Element e = (Element) vdoList.item(i);
				String lids = parser.getValue(e, "lid");
				String cids = parser.getValue(e, "cid");
				String title = parser.getValue(e, "title");
				String etitle = parser.getValue(e, "etitle");
				String desc = parser.getValue(e, "desc");
				String edesc = parser.getValue(e, "edesc");
				String imageurl = parser.getValue(e, "imageurl");
				String videourl_hd = parser.getValue(e, "videourl_hd");
				String videourl_hi = parser.getValue(e, "videourl_hi");
				String videourl_low = parser.getValue(e, "videourl_low");
				String status = parser.getValue(e, "status");
				String updatetime = parser.getValue(e, "updatetime");
				String createtime = "\""+parser.getValue(e, "createtime")+"\"";
				title = title.replaceAll("\"", "'");
				etitle = etitle.replaceAll("\"", "'");
				desc = desc.replaceAll("\"", "'");
				edesc = edesc.replaceAll("\"", "'");
				NodeList subtitleList = e.getElementsByTagName("subtitle");
				String subs = "N";
				if(subtitleList.getLength()>0){
					subs = "Y";
				}
				String sub_tc="";
				String sub_sc="";
				String sub_en="";
				String sub_ind="";
				String sub_hi="";
				String sub_ne="";
				String sub_tl="";
				String sub_th="";
				String sub_ur="";
				for(int j=0; j<subtitleList.getLength(); j++){
					Element subtitle = (Element) subtitleList.item(j);
					String lang = parser.getValue(subtitle, "language");
					String sub_url = parser.getValue(subtitle, "url");
					switch(lang){
						case "qmt":
							sub_tc = sub_url;
							break;
						case "qms":
							sub_sc = sub_url;
							break;
						case "en":
							sub_en = sub_url;
							break;
						case "ind":
							sub_ind = sub_url;
							break;
						case "hi":
							sub_hi = sub_url;
							break;
						case "ne":
							sub_ne = sub_url;
							break;
						case "tl":
							sub_tl = sub_url;
							break;
						case "th":
							sub_th = sub_url;
							break;
						case "ur":
							sub_ur = sub_url;
							break;
					}
				}			
				NodeList bookmarkList = e.getElementsByTagName("bookmark");
				int sid = 0;
				for(int k=0; k<bookmarkList.getLength(); k++){		
					Element bookmark = (Element) bookmarkList.item(k);
					String book_id = lids+sid;
					String book_title = parser.getValue(bookmark, "title");
					String book_etitle = parser.getValue(bookmark, "etitle");
					String start_time = parser.getValue(bookmark, "start_time");
					String stop_time = parser.getValue(bookmark, "stop_time");
					int book_display_order = toSecond(parser.getValue(bookmark, "start_time"));
					String bmsql = "INSERT OR REPLACE INTO " + TB_VIDEOBookmark + "("+"booking_id"+","+"lid"+","+"title" +","+"etitle" +","+"start_time"+","+"stop_time"+","+"display_order"+") "+" VALUES(?,?,?,?,?,?,?);";
					mDbRW.execSQL(bmsql, new Object[]{
							""+ Long.parseLong(book_id),
							""+ Long.parseLong(lids),
							book_title,
							book_etitle,
							start_time,
							stop_time,
							""+ book_display_order});
					sid++;
				}
				
				String[] cidList = cids.split("\\|");
				int category = 0;
				for(String c:cidList){
					String is_unique = "N";
					if(category==0){
						is_unique = "Y";
					}
					// Unlike fetchVideo, there is no fallback for an empty category here: an item
					// with no cid throws NumberFormatException and ends the loop.
					int mc = Integer.parseInt(c);
					String sql = "INSERT OR REPLACE INTO " + TB_SEARCH + "("+"vid"+","+"cid"+","+"lid"+","+"title" +","+"etitle" +","+"desc"+","+"edesc"+","+"imageurl"+","+"videourl_hd"+","+"videourl_hi"+","+"videourl_low"+","+"status"+","+"updatetime"+","+"is_unique"+","+"subtitles"+","+"subtitle_tc"+","+"subtitle_sc"+","+"subtitle_en"+","+"subtitle_ind"+","+"subtitle_hi"+","+"subtitle_ne"+","+"subtitle_tl"+","+"subtitle_th"+","+"subtitle_ur"+","+"createtime"+","+"display_order"+") "+" VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
					// display_order is always 0 here, so getSearchList's sort does not order these
					// rows, and its grouping by lid depends on SQLite returning each video's rows
					// next to each other.
					mDbRW.execSQL(sql, new Object[]{
							""+ Long.parseLong(lids+c),
							""+ Long.parseLong(c),
							""+ Long.parseLong(lids),
							title,
							etitle,
							desc,
							edesc,
							imageurl,
							videourl_hd,
							videourl_hi,
							videourl_low,
							status,
							updatetime,
							is_unique,
							subs,
							sub_tc,
							sub_sc,
							sub_en,
							sub_ind,
							sub_hi,
							sub_ne,
							sub_tl,
							sub_th,
							sub_ur,
							createtime,
							""+ 0});
					category++;
				}
			}
		}
		
		//取得搜尋影片列表
		public static ArrayList<Video> getSearchList(ArrayList<Curriculum> mCurriculumList){
			// Reads stored search results, optionally limited to the given curricula, and keeps
			// one entry per video. A null list reads every row; a non-null list must hold at least
			// one item, because an empty one leaves a bare " where ".
			ArrayList<Video> tempList = new ArrayList<Video>();
			String conditions = "";
			if(mCurriculumList!=null){
				conditions = " where ";
				// Two curricula with cids 5 and 8 build " where cid='5' or cid='8'"; only the last
				// item gets no trailing "or".
				for(int i=0; i<mCurriculumList.size(); i++){
					Curriculum m = mCurriculumList.get(i);
					if(i>=(mCurriculumList.size()-1)){
						conditions += "cid='"+m.cid+"'";
					}else{
						conditions += "cid='"+m.cid+"' or ";
					}
				}
			}
			String sql = "select * from "+TB_SEARCH+conditions+" order by display_order asc";
			Cursor mCursor = mDbRW.rawQuery(sql, null);
			if (mCursor != null && mCursor.getCount()!=0){
				while (mCursor.moveToNext()){
					Video mvdo = new Video();
					mvdo.vid = mCursor.getLong(0);
					mvdo.cid = mCursor.getInt(1);
					mvdo.lid = mCursor.getLong(2);
					mvdo.title = mCursor.getString(3);
					mvdo.etitle = mCursor.getString(4);
					mvdo.desc = mCursor.getString(5);
					mvdo.edesc = mCursor.getString(6);
					mvdo.imageurl = mCursor.getString(7);
					mvdo.videourl_hd = mCursor.getString(8);
					mvdo.videourl_hi = mCursor.getString(9);
					mvdo.videourl_low = mCursor.getString(10);
					mvdo.status = mCursor.getString(11);
					mvdo.updatetime = mCursor.getString(12);
					mvdo.is_like = mCursor.getString(13);
					mvdo.is_unique = mCursor.getString(14);
					mvdo.subtitles = mCursor.getString(15);
					mvdo.subtitle_tc = mCursor.getString(16);
					mvdo.subtitle_sc = mCursor.getString(17);
					mvdo.subtitle_en = mCursor.getString(18);
					mvdo.subtitle_ind = mCursor.getString(19);
					mvdo.subtitle_hi = mCursor.getString(20);
					mvdo.subtitle_ne = mCursor.getString(21);
					mvdo.subtitle_tl = mCursor.getString(22);
					mvdo.subtitle_th = mCursor.getString(23);
					mvdo.subtitle_ur = mCursor.getString(24);
					mvdo.createtime = mCursor.getString(25);
					tempList.add(mvdo);
				}
			}
			if (mCursor != null) mCursor.close();
			ArrayList<Video> mVideoList = new ArrayList<Video>();
			if(tempList.size()>0){
				// Drops a row when its lid equals the lid of the row just kept, so only
				// neighbouring rows collapse: lids 10, 10, 11, 10 give 10, 11, 10.
				Video nowIt = tempList.get(0);
				long nowLid = nowIt.lid;
				mVideoList.add(nowIt);
				if(tempList.size()>0){
					for(int i=1;i<tempList.size(); i++){
						Video it = tempList.get(i);
						long tempLid = it.lid;
						if(nowLid!=tempLid){
							nowLid = tempLid;
							mVideoList.add(it);
						}
					}
				}
			}
			return mVideoList;
		}
		
	public static void fetchNews (){	
		// Upserts each news item by nid. For every item, one more request fetches the page URL,
		// and its HTML, not the URL, is stored. Rows missing from the feed stay.
		String url = Global.XML_NEWSLIST;
		XMLParser parser = new XMLParser();
	    String xml = parser.getXmlFromUrl(url, null);
		Document dom = parser.getDomElement(xml, false);
	    NodeList newsList = dom.getElementsByTagName("item");	    
		for(int i=0; i<newsList.getLength(); i++){	    	
			Element e = (Element) newsList.item(i);
			String nid = parser.getValue(e, "nid");
			String title = parser.getValue(e, "title");	
			String page = parser.getValue(e, "page");	
			String lang = parser.getValue(e, "lang");			
			String datetime = parser.getValue(e, "datetime");
			String content = parser.getHtmlFromUrl(page);
			// Unnamed values in table order nid, title, content, lang, datetime. nid and lang must
			// be numeric, or the fetch stops at that item.
			String sql = "INSERT OR REPLACE INTO " + TB_NEWS + " VALUES(?,?,?,?,?);";
			mDbRW.execSQL(sql, new Object[]{
							""+ Integer.parseInt(nid),
							title,
							content,
							""+ Integer.parseInt(lang),
							datetime});
		}
	}
		
	/**
	 * month runs from 1 to 12, and December rolls over to January of the next year. The month is
	 * not zero-padded: (3, Y) builds "Y-4-01 00:00:00" and (12, Y) builds "(Y+1)-1-01 00:00:00".
	 * Parsing that form is left to Formatter.formatDateTimeWithString.
	 */
	public static Date getNextMonth(int month, int year){		
		int tempMonth = month + 1;
		int tempYear = year;
		if(month == 12){
			tempMonth = 1;
			tempYear += 1;		
		}
		String dateTimeString = tempYear+"-"+tempMonth+"-01 00:00:00";
		return Formatter.formatDateTimeWithString(dateTimeString);
	}
		
	/**
	 * Groups news by calendar year: the current year and the two before it, newest first. Each
	 * group is a two-element list [Date of January 1, List<News>], and a year with no news is left
	 * out.
	 */
	public static ArrayList<Object> getNews(int lang){	
		ArrayList<Object> allnews = new ArrayList<Object>();
		Date sD, eD, now, firstD;
		now = new Date();
		int year;
		DateFormat dateFormat = new SimpleDateFormat("yyyy"); 
		// The year comes from the current date, formatted with a "yyyy" pattern in the default
		// time zone.
		year = Integer.parseInt(dateFormat.format(now));
		// The window is half-open, from January 1 of the current year up to but not including
		// January 1 of the next.
		eD = Formatter.formatDateTimeWithString((year+1)+"-01-01 00:00:00");
		sD = Formatter.formatDateTimeWithString(year+"-01-01 00:00:00");
		// Kept for the fallback group after the loop, because sD moves back a year on each pass.
		firstD = sD;
		for(int i=0;i<3;i++){
			ArrayList<Object> yearnews = new ArrayList<Object>();
			ArrayList<News> tempnews = new ArrayList<News>();
			// datetime is compared as text, so stored values must use the layout
			// Formatter.formatDateTimeToString produces for the range to hold.
			String sql = "select * from "+TB_NEWS+" where"+" datetime>='"+Formatter.formatDateTimeToString(sD)+"' and datetime<'"+Formatter.formatDateTimeToString(eD)+"' and lang='"+lang+"' order by datetime desc";
			Cursor mCursor = mDbRW.rawQuery(sql, null);
			if (mCursor != null && mCursor.getCount()!=0){
				while (mCursor.moveToNext()){
					News n = new News();
					n.nid = mCursor.getInt(0);
					n.title = mCursor.getString(1);
					// Column 2 holds the HTML that fetchNews downloaded, so News.page receives
					// page content rather than its address.
					n.page = mCursor.getString(2);
					n.lang = mCursor.getInt(3);
					n.datetime = mCursor.getString(4);
					tempnews.add(n);
				}
			}
			if (mCursor != null) mCursor.close();
			if(tempnews.size()>0){
				yearnews.add(sD);
				yearnews.add(tempnews);
				allnews.add(yearnews);
			}
			year = year - 1;
			// The new end is the old start, so the three windows meet without gap or overlap:
			// years Y, Y-1 and Y-2.
			eD = sD;  
			sD = Formatter.formatDateTimeWithString(year+"-01-01 00:00:00");
		}
		// Callers always get at least one group: when all three years are empty, a single group
		// holds the current year's January 1 and an empty list.
		if(allnews.size()==0){
			ArrayList<Object> yearnews = new ArrayList<Object>();
			ArrayList<News> annews = new ArrayList<News>();
			yearnews.add(firstD);
			yearnews.add(annews);
			allnews.add(yearnews);
		}
		return allnews;
	}
	
	private static Date oneYearAgo(){
		// Goes one calendar year back from now, keeping the time of day.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, -1);
		Date ora = c.getTime();
		return ora;
	}
	
	public static ArrayList<News> getLastYearNews(int lang){
		// Covers a rolling twelve months rather than calendar years, newest first, limited to one
		// language code.
		ArrayList<News> mNewsList = new ArrayList<News>();
		String sql = "select * from "+TB_NEWS+" where"+" datetime>='"+Formatter.formatDateTimeToString(oneYearAgo())+"' and lang='"+lang+"' order by datetime desc";
		Cursor mCursor = mDbRW.rawQuery(sql, null);
		if (mCursor != null && mCursor.getCount()!=0){
			while (mCursor.moveToNext()){
				News n = new News();
				n.nid = mCursor.getInt(0);
				n.title = mCursor.getString(1);
				n.page = mCursor.getString(2);
				n.lang = mCursor.getInt(3);
				n.datetime = mCursor.getString(4);
				mNewsList.add(n);
			}
		}
		if (mCursor != null) mCursor.close();
		return mNewsList;
	}
	
	public static void fetchTimetable (){	
		// Upserts the broadcast schedule by tid. Old rows are kept, and getTimetableByDate picks
		// rows by their date text.
		String url = Global.XML_TIMETABLELIST;
		XMLParser parser = new XMLParser();
	    String xml = parser.getXmlFromUrl(url, null);
	    // Escapes every ampersand so the feed parses: "A & B" becomes "A &amp; B". An entity that
	    // is already escaped, such as "&amp;", turns into "&amp;amp;" and reads back as the
	    // literal text "&amp;".
	    xml = xml.replaceAll("&", "&amp;");
		Document dom = parser.getDomElement(xml, false);
	    NodeList timetableList = dom.getElementsByTagName("item");	    
		for(int i=0; i<timetableList.getLength(); i++){	    	
			Element e = (Element) timetableList.item(i);
			String tid = parser.getValue(e, "tid");
			String date = parser.getValue(e, "date");			
			String time = parser.getValue(e, "time");
			String starttime = parser.getValue(e, "starttime");
			String channel_en = parser.getValue(e, "channel_en");
			// Double quotes inside the localized fields become single quotes, as in fetchVideo.
			channel_en = channel_en.replaceAll("\"", "'");
			String form_en = parser.getValue(e, "form_en");
			form_en = form_en.replaceAll("\"", "'");
			String subject_en = parser.getValue(e, "subject_en");
			subject_en = subject_en.replaceAll("\"", "'");
			String name_en = parser.getValue(e, "name_en");
			name_en = name_en.replaceAll("\"", "'");
			String channel_zht = parser.getValue(e, "channel_zht");
			channel_zht = channel_zht.replaceAll("\"", "'");
			String form_zht = parser.getValue(e, "form_zht");
			form_zht = form_zht.replaceAll("\"", "'");
			String subject_zht = parser.getValue(e, "subject_zht");
			subject_zht = subject_zht.replaceAll("\"", "'");
			String name_zht = parser.getValue(e, "name_zht");
			name_zht = name_zht.replaceAll("\"", "'");
			String channel_zhs = parser.getValue(e, "channel_zhs");
			channel_zhs = channel_zhs.replaceAll("\"", "'");
			String form_zhs = parser.getValue(e, "form_zhs");
			form_zhs = form_zhs.replaceAll("\"", "'");
			String subject_zhs = parser.getValue(e, "subject_zhs");
			subject_zhs = subject_zhs.replaceAll("\"", "'");
			String name_zhs = parser.getValue(e, "name_zhs");
			name_zhs = name_zhs.replaceAll("\"", "'");
			// Unnamed values: tid, date, starttime, time, then form, channel, subject and name,
			// each as en, zhs, zht. This is also the index order getTimetableByDate reads.
			String sql = "INSERT OR REPLACE INTO " + TB_TIMETABLE + " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
			mDbRW.execSQL(sql, new Object[]{
							""+ Integer.parseInt(tid),
							date,
							starttime,
							time,
							form_en,
							form_zhs,
							form_zht,
							channel_en,
							channel_zhs,
							channel_zht,
							subject_en,
							subject_zhs,
							subject_zht,
							name_en,
							name_zhs,
							name_zht});
		}
	}
	
	//取得節目表
		public static ArrayList<Timetable> getTimetableByDate(String date){
			// date is bound as a parameter and must equal the stored text exactly; rows come back
			// in starttime text order.
			ArrayList<Timetable> mtimetableList = new ArrayList<Timetable>();
			String sql = "select * from "+TB_TIMETABLE+" where "+"date=?";
			sql += " order by starttime";
			Cursor mCursor = mDbRW.rawQuery(sql, new String[]{date});
			if (mCursor != null && mCursor.getCount()!=0){
				while (mCursor.moveToNext()){
					Timetable mtimetable = new Timetable();
					mtimetable.tid = mCursor.getInt(0);
					mtimetable.date = mCursor.getString(1);
					mtimetable.starttime = mCursor.getString(2);
					mtimetable.time  = mCursor.getString(3);
					mtimetable.form_en  = mCursor.getString(4);
					mtimetable.form_zhs  = mCursor.getString(5);
					mtimetable.form_zht = mCursor.getString(6);
					mtimetable.channel_en = mCursor.getString(7);
					mtimetable.channel_zhs = mCursor.getString(8);
					mtimetable.channel_zht = mCursor.getString(9);
					mtimetable.subject_en = mCursor.getString(10);
					mtimetable.subject_zhs = mCursor.getString(11);
					mtimetable.subject_zht = mCursor.getString(12);
					mtimetable.name_en = mCursor.getString(13);
					mtimetable.name_zhs = mCursor.getString(14);
					mtimetable.name_zht = mCursor.getString(15);
					mtimetableList.add(mtimetable);
				}
			}
			if (mCursor != null) mCursor.close();
			return mtimetableList;
		}
		
		public static ArrayList<Timetable> getTodayTimetable(){
			Date d = new Date();
			// Today's date goes through the same formatter fetchVideo uses for its cut-off, so
			// stored timetable dates must share that layout to match.
			return getTimetableByDate(Formatter.formatUpdatetimeToString(d));
		}
		
		public static ArrayList<Object> getDaysTimetable(){
			// Builds seven entries, from three days before today to three days after. Each is a
			// two-element list [date string, List<Timetable>], and empty lists are included.
			ArrayList<Object> result = new ArrayList<Object>();
			Date now = new Date();
			for(int i=-3; i<4; i++){
				ArrayList<Object> tmp = new ArrayList<Object>();
				// Steps by whole 24-hour spans from now: i = -3 subtracts 259200000 ms, and the
				// int product stays within int range for -3 to 3.
				String date = Formatter.formatUpdatetimeToString(now.getTime()+(86400000*i));
				tmp.add(date);
				tmp.add(getTimetableByDate(date));
				result.add(tmp);
			}
			return result;
		}
	
	//取得時間戳
	public static String fetchtimestamp(){
		// Returns the timestamp value inside the first response element; the "0" start value is
		// overwritten by whatever getValue returns.
		String stamp = "0";
		String url = Global.XML_HANDLER;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
	    params.add(new BasicNameValuePair("apps_id", "etv_app"));
	    params.add(new BasicNameValuePair("action", "timestamp"));	    
	    XMLParser parser = new XMLParser();
		String xml = parser.getXmlFromUrl(url, params);
		Document dom = parser.getDomElement(xml, true);		
		NodeList sList = dom.getElementsByTagName("response");
		Element e = (Element) sList.item(0);
		stamp = parser.getValue(e, "timestamp");
		return stamp;
	}
	
	public static void setClickCount(Video video, int playDuration){
		// Reports a play to the server, attaching the video's KLA, subject and level ids looked up
		// from its cid. An unknown cid sends the fields of a blank Curriculum.
		if(video!=null){
			Curriculum mcl = DataManager.getCLByCid(video.cid);
			String url = Global.XML_HANDLER;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("apps_id", "etv_app"));		    
			params.add(new BasicNameValuePair("action", "click_count"));	    
			params.add(new BasicNameValuePair("device", "android"));
			params.add(new BasicNameValuePair("number", "1"));
			params.add(new BasicNameValuePair("udid", uuid));
			params.add(new BasicNameValuePair("lid", ""+video.lid));
			params.add(new BasicNameValuePair("playDuration", ""+playDuration));
			params.add(new BasicNameValuePair("kla_id", ""+mcl.kla_id));
			params.add(new BasicNameValuePair("subject_id", ""+mcl.subject_id));
			params.add(new BasicNameValuePair("level_id", ""+mcl.level_id));
			XMLParser parser = new XMLParser();
			String xml = parser.getXmlFromUrl(url, params);
			Document dom = parser.getDomElement(xml, true);
			NodeList m = dom.getElementsByTagName("item");
			Element e = (Element) m.item(0);
			String status = parser.getValue(e, "status");
		}
	}
	
	public static void setLikeCount(long lid){
		// Sends one like for lid; an id of 0 or below sends nothing.
		if(lid > 0){
			String url = Global.XML_HANDLER;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("apps_id", "etv_app"));		    
			params.add(new BasicNameValuePair("action", "like_count"));	    
			params.add(new BasicNameValuePair("device", "android"));
			params.add(new BasicNameValuePair("number", "1"));
			params.add(new BasicNameValuePair("udid", uuid));
			params.add(new BasicNameValuePair("lid", ""+lid));
			XMLParser parser = new XMLParser();
			String xml = parser.getXmlFromUrl(url, params);
			Document dom = parser.getDomElement(xml, true);
			NodeList m = dom.getElementsByTagName("item");
			Element e = (Element) m.item(0);
			String status = parser.getValue(e, "status");
		}
	}
	
	public static void setLikeInDb(long lid){
		if(lid > 0){
			// Stores one single-value row per liked lid; the replace makes a repeated like
			// harmless.
			String sql = "INSERT or REPLACE INTO " + TB_LIKE + " VALUES('" + lid + "');";
			mDbRW.execSQL(sql);
		}
	}
	
	public static boolean checkLikeInDb(long lid){
		// Returns true when at least one Like row matches lid; the loop only checks that a row
		// exists.
		boolean t = false;
		String sql = "select * from "+TB_LIKE+" where "+"lid='"+lid+"'";
		Cursor mCursor = mDbRW.rawQuery(sql, null);
		if (mCursor != null && mCursor.getCount()!=0){
			while (mCursor.moveToNext()){
				t = true;
			}
		}
		if (mCursor != null) mCursor.close();
		return t;
	}
	
	public static ArrayList<Integer> fetchStatisticByLid(long lid){
		// Returns [pageview, likes] for one video. When the response is null, both stay 0, and
		// non-numeric values throw NumberFormatException.
		String url = Global.XML_HANDLER;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("apps_id", "etv_app"));
		params.add(new BasicNameValuePair("action", "views"));
		params.add(new BasicNameValuePair("lid", "" + lid));
		XMLParser parser = new XMLParser();
		String back = parser.getXmlFromUrl(url, params);
		Document dom = parser.getDomElement(back, true);
		int pageview=0;
		int likes=0;
		if(back!=null){
			NodeList nl = dom.getElementsByTagName("item");
			Element e = (Element) nl.item(0);
			String page = parser.getValue(e, "pageview");
			String like = parser.getValue(e,"likes");
			pageview = Integer.parseInt(page);
			likes = Integer.parseInt(like);
		}
		ArrayList<Integer> array = new ArrayList<Integer>();
		array.add(pageview);
		array.add(likes);
		return array;
	}
	
	public static String setStatistic(String data){
		// Posts an XML envelope to the statistics endpoint and returns the status text of the
		// first item in the reply.
		String status = "";
		String url = Global.XML_STAT_HANDLER;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("apps_id", "etv_app"));
		params.add(new BasicNameValuePair("action", "statistic"));
		params.add(new BasicNameValuePair("data", data));
		XMLParser parser = new XMLParser();
		String xml = parser.getXmlFromUrl(url,params);
		Document dom = parser.getDomElement(xml, true);
		NodeList m = dom.getElementsByTagName("item");
		Element e = (Element) m.item(0);
		status = parser.getValue(e, "status");
		return status;
	}
	
	
	public static String formStatXml(String dataId, String dataType, String data, Context context){
		// Builds the envelope that setStatistic sends. Values are concatenated without escaping,
		// so dataId, dataType and data must already be XML-safe. On a phone, formStatXml("55",
		// "like", "1", c) yields
		// <data><Device>phone</Device>…<DataType>like</DataType><DataID>55</DataID><Data>1</Data></data>.
		String xml = "";
		String device = "";
		if(Formatter.isTablet(context)){
			device = "tablet";
		}else{
			device = "phone";
		}
		String deviceOs = "android os "+Build.VERSION.RELEASE;
		String udid = uuid;
		String appVersion = version;
		xml = "<data>";
		xml += "<Device>"+device+"</Device>";
		xml += "<DeviceOS>"+deviceOs+"</DeviceOS>";
		xml += "<Udid>"+udid+"</Udid>";
		xml += "<AppVersion>"+appVersion+"</AppVersion>";
		xml += "<DataType>"+dataType+"</DataType>";
		xml += "<DataID>"+dataId+"</DataID>";
		xml += "<Data>"+data+"</Data>";
		xml += "</data>";
		return xml;
	}
	
	public static String getHContent(Context context){
		// Gives the same four device fields as formStatXml, with no <data> wrapper and no data
		// fields, for a caller to embed in its own XML.
		String xml = "";
		String device = "";
		if(Formatter.isTablet(context)){
			device = "tablet";
		}else{
			device = "phone";
		}
		String deviceOs = "android os "+Build.VERSION.RELEASE;
		String udid = uuid;
		String appVersion = version;
		xml += "<Device>"+device+"</Device>";
		xml += "<DeviceOS>"+deviceOs+"</DeviceOS>";
		xml += "<Udid>"+udid+"</Udid>";
		xml += "<AppVersion>"+appVersion+"</AppVersion>";
		return xml;
	}
	
	public static String sendPlayTime(String dataId, String playTime, Context context){
		// Sends a playtime record whose data is the given play time.
		String xml = DataManager.formStatXml(dataId, "playtime", playTime, context);
		return DataManager.setStatistic(xml);
	}
	
	public static String sendPageView(String dataId, Context context){
		// Sends a pageview record whose data is always "1".
		String xml = DataManager.formStatXml(dataId, "pageview", "1", context);
		return DataManager.setStatistic(xml);
	}
	
	public static String sendLike(String dataId, Context context){
		// Sends a like record whose data is always "1", separate from the like_count request that
		// setLikeCount sends.
		String xml = DataManager.formStatXml(dataId, "like", "1", context);
		return DataManager.setStatistic(xml);
	}
	
	public static String sendCurriculum(String dataType, String dataId, Context context){
		// Takes the type before the id, the reverse of formStatXml's order, and passes both
		// through in formStatXml's order.
		String xml = DataManager.formStatXml(dataId, dataType, "1", context);
		return DataManager.setStatistic(xml);
	}
	
	public static boolean isFirstTime(){
		// Returns true when Config has no cid 1 row or its firstLoad is 0; only the last matching
		// row read counts.
		boolean s = false;
		int loaded = 0;
		String sql = "select firstLoad from "+TB_CONFIG+" where "+"cid=1";
		Cursor mCursor = mDbRW.rawQuery(sql, null);
		if (mCursor != null){
			try{
				if(mCursor.getCount()!=0){
					while (mCursor.moveToNext()){
						loaded = mCursor.getInt(0);
					}
				}	
			}finally{
				if(mCursor != null)
					mCursor.close();
			}
		}
		if(mCursor != null)
			mCursor.close();
		if(loaded==0){
			s = true;
		}
		return s;
	}
	
	public static void setNoFirstTime(){		
		// Writes cid 1 with firstLoad 1 through unnamed values, so the table's first two columns
		// must be cid and firstLoad; afterwards isFirstTime returns false.
		String sql = "INSERT OR REPLACE INTO " + TB_CONFIG + " VALUES('1','1');";
		mDbRW.execSQL(sql);
	}
	
	public static void setDeviceToken(String dT){
		// Only stores the token; setDeviceInfo is what sends it.
		deviceToken = dT;
	}
	
	public static void setDeviceInfo(){
		// Registers the token for push only when both the token and the device id are non-empty.
		// Both are appended to the query string without URL encoding, so they must not contain
		// characters such as & or spaces.
		if(deviceToken!=null && !deviceToken.equals("") && uuid!=null && !uuid.equals("")){
			String url = Global.XML_REGPUSH+"?type=android&udid="+uuid+"&deviceid="+deviceToken;			
			XMLParser parser = new XMLParser();
			String xml = parser.getXmlFromUrl(url, null);			
		}
	}
	
	//刪除table
	public static void deleteTable(String tb_name) {
		// The table name is concatenated into SQL, so callers pass the table constants above. All
		// rows are deleted, but the table itself stays.
		String sql = "DELETE from " + tb_name + ";";
		mDbRW.execSQL(sql);
	}
	
	public static boolean fetchIPChecking(){
		boolean ipChk = false;
		return ipChk;
	}
	
	public static void setUUID(String id, String ver){
		// Sets the device id and app version that the statistics and report methods read.
		uuid = id;
		version = ver;
	}
	
	//from String to MD5 lower hex string
	public static String getMD5FromString(String source){
		// Returns the lower-case hex MD5 of the UTF-8 bytes, always 32 characters. Each byte is
		// masked with 0xFF, so a negative byte such as -1 becomes "ff", and one-digit values get a
		// leading zero, so 0x0A gives "0a". A missing MD5 algorithm ends the process with
		// System.exit(-1).
		String result = null;
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(source.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			System.out.println("NoSuchAlgorithmException caught!");
			System.exit(-1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] resultByte = messageDigest.digest();
		StringBuffer hexString = new StringBuffer();
		for(int i=0; i<resultByte.length; i++){
			if(Integer.toHexString(0xFF & resultByte[i]).length()==1){
				hexString.append("0").append(Integer.toHexString(0xFF & resultByte[i]));
			}else{
				hexString.append(Integer.toHexString(0xFF & resultByte[i]));
			}
		}
		result = hexString.toString().toLowerCase();
		return result;
	}
	
	public static String key(String md5){
		// Returns the input followed by a 32-character MD5 of the input joined with
		// Global.MD5_KEY, so the output is 32 characters longer than the input.
		return md5 + getMD5FromString(md5 + Global.MD5_KEY);
	}
	
	//檢查字串中是否含有多位元組字元(如中文)
	public static boolean checkContainMultibyte(String str){
		
		// Encodes each char on its own and stops at the first one that needs more than one UTF-8
		// byte: "abc" gives false, and "aé" gives true because é takes two bytes.
		boolean chkChineseWord = false;
		
		byte buff[] = null;
		char[] chrArray = str.toCharArray();
		int index =0;
		
		while(index < chrArray.length){
			String currChineseWord = Character.toString(chrArray[index]);
            
			try {
				buff = currChineseWord.getBytes("UTF-8");
				if(buff.length >1){
					chkChineseWord = true;
					break;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			index ++;			
		}
         
		return chkChineseWord;
	}
	
	public static boolean checkNetwork(Context c) {
		// Returns true when mobile data or Wi-Fi is connected or connecting, checking mobile
		// first. Otherwise it shows a long Toast with the localized alert and returns false, so
		// callers must be on a thread that can show a Toast.
		boolean val = false;
		ConnectivityManager connManager;
		connManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager != null) {
			boolean isMobile;
			if(connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null){			
				isMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
				if (isMobile) {
					val = true;
					return val;
				}
			}
			if(connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null){
				Boolean isWiFi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
				if (isWiFi) {
					val = true;
					return val;
				}
			}
		}
		Toast.makeText(c, Html.fromHtml(Language.getString(R.string.network_alert_message)), Toast.LENGTH_LONG).show();
		
		return val;
	}
	
	public static void formStickerList(Context context){
		// Resets the list first, so a null context leaves an empty list. If fetchStickerPacks
		// throws, the list stays empty. If a validation throws, the packs already fetched,
		// including the failing one and any after it, stay in the list unchecked, and the error is
		// only logged.
		stickerList = new ArrayList<>();
        if(context != null){
            try {
                stickerList = StickerPackLoader.fetchStickerPacks(context);
                for (StickerPack stickerPack : stickerList) {
                    StickerPackValidator.verifyStickerPackValidity(context, stickerPack);
                }
            } catch (Exception e) {
                Log.d("ixlenia", "error fetching sticker packs", e);
            }
        }
	}
	
	public static ArrayList<StickerPack> getStickerList(){
		// Returns the shared list itself, which is null until formStickerList runs.
		return stickerList;
	}
	
}
