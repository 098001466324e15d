/*
 * Defines the SQLite schema for eight tables and how it is rebuilt. SQLiteOpenHelper calls
 * onCreate the first time a database is opened and onUpgrade when the stored version is lower than
 * the one passed to the constructor. onUpgrade drops and recreates seven content tables on every
 * upgrade, emptying them. It rebuilds Config only when crossing version 4, so Config rows survive
 * later upgrades.
 */
package com.ixlenia.app.session;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper{
	
	private String sCreateNewsTb;
	private String sCreateTimetableTb;
	private String sCreateCurriculumTb;
	private String sCreateVideoTb;
	private String sCreateVideoBookmarkTb;
	private String sCreateSearchTb;
	private String sCreateLikeTb;
	private String sCreateConfigTb;
	
	/**
	 * The SQL strings are set here, before any database is opened, so onCreate and onUpgrade
	 * always find them filled.
	 */
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);		
		this.sCreateNewsTb = "CREATE TABLE News (nid INTEGER PRIMARY KEY, title varchar(255), page TEXT,lang int(0),datetime datetime) ";
		this.sCreateTimetableTb = "CREATE TABLE Timetable (tid INTEGER PRIMARY KEY, date datetime, starttime datetime, time varchar(255), form_en varchar(255), form_zhs varchar(255), form_zht varchar(255), channel_en varchar(255), channel_zhs varchar(255), channel_zht varchar(255), subject_en varchar(255), subject_zhs varchar(255), subject_zht varchar(255), name_en varchar(255), name_zhs varchar(255), name_zht varchar(255));";
		this.sCreateCurriculumTb = "CREATE TABLE Curriculum (cid INTEGER PRIMARY KEY,kla_id int,kla_title varchar(255),kla_etitle varchar(255),level_id int,level_title varchar(255),level_etitle varchar(255),subject_id int,subject_title varchar(255),subject_etitle varchar(255),display_order int);";
		// Only a column declared exactly INTEGER PRIMARY KEY aliases the SQLite rowid, so vid here
		// is an ordinary unique key. is_like defaults to 'N' when an insert leaves it out.
		this.sCreateVideoTb = "CREATE TABLE Video(vid LONG PRIMARY KEY,cid int,lid long,title varchar(255), etitle varchar(255), desc TEXT, edesc TEXT, imageurl varchar(255), videourl_hd varchar(255), videourl_hi varchar(255), videourl_low varchar(255), status varchar(10), updatetime datetime, is_like char(1) NOT NULL default 'N', is_unique char(1)," 
							 +"subtitles char(1),subtitle_tc varchar(255),subtitle_sc varchar(255),subtitle_en varchar(255),subtitle_ind varchar(255),subtitle_hi varchar(255),subtitle_ne varchar(255),subtitle_tl varchar(255),subtitle_th varchar(255),subtitle_ur varchar(255),"
							+"createtime datetime,"
							+ "display_order int);";
		this.sCreateVideoBookmarkTb = "CREATE TABLE VideoBookmark(booking_id LONG PRIMARY KEY,lid long,title varchar(255), etitle varchar(255), start_time varchar(255), stop_time varchar(255), display_order int);";
		// Search has the same columns as Video, so a video row can be stored here in the same
		// shape.
		this.sCreateSearchTb = "CREATE TABLE Search(vid LONG PRIMARY KEY,cid int,lid long,title varchar(255), etitle varchar(255), desc TEXT, edesc TEXT, imageurl varchar(255), videourl_hd varchar(255), videourl_hi varchar(255), videourl_low varchar(255), status varchar(10), updatetime datetime, is_like char(1) NOT NULL default 'N', is_unique char(1)," 
				+"subtitles char(1),subtitle_tc varchar(255),subtitle_sc varchar(255),subtitle_en varchar(255),subtitle_ind varchar(255),subtitle_hi varchar(255),subtitle_ne varchar(255),subtitle_tl varchar(255),subtitle_th varchar(255),subtitle_ur varchar(255),"
				+"createtime datetime,"
				+ "display_order int);";
		// Like has no key, so the same lid can be inserted more than once.
		this.sCreateLikeTb = "CREATE TABLE Like(lid long);";
		
		this.sCreateConfigTb = "CREATE TABLE Config(cid int PRIMARY KEY,firstLoad int);";
	}
		
	/**
	 * Creates all eight tables, Config included, so a fresh install never goes through the
	 * version-4 branch of onUpgrade.
	 */
	@Override
	public void onCreate(SQLiteDatabase db){
		
		db.execSQL(sCreateNewsTb);
		db.execSQL(sCreateTimetableTb);
		db.execSQL(sCreateCurriculumTb);
		db.execSQL(sCreateVideoTb);
		db.execSQL(sCreateVideoBookmarkTb);
		db.execSQL(sCreateSearchTb);
		db.execSQL(sCreateLikeTb);
		db.execSQL(sCreateConfigTb);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Config is left out of these drops, so its firstLoad value persists across upgrades;
		// every other table loses its rows.
		db.execSQL("DROP TABLE IF EXISTS `News`");
		db.execSQL("DROP TABLE IF EXISTS `Timetable`");
		db.execSQL("DROP TABLE IF EXISTS `Curriculum`");
		db.execSQL("DROP TABLE IF EXISTS `Video`");
		db.execSQL("DROP TABLE IF EXISTS `VideoBookmark`");
		db.execSQL("DROP TABLE IF EXISTS `Search`");
		db.execSQL("DROP TABLE IF EXISTS `Like`");
		db.execSQL(sCreateNewsTb);
		db.execSQL(sCreateTimetableTb);
		db.execSQL(sCreateCurriculumTb);
		db.execSQL(sCreateVideoTb);
		db.execSQL(sCreateVideoBookmarkTb);
		db.execSQL(sCreateSearchTb);
		db.execSQL(sCreateLikeTb);
		
		// For example, 3 to 5 recreates Config and 4 to 5 keeps it; DROP IF EXISTS also covers
		// databases that never had the table.
		if(oldVersion<4 && newVersion>=4){
			db.execSQL("DROP TABLE IF EXISTS `Config`");
			db.execSQL(sCreateConfigTb);
		}
		
	}
}
