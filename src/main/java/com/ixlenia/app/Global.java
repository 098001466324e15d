package com.ixlenia.app;

/**
 * Constants and process-wide state shared by the screens. Every service address is built from
 * one base address, read from the system property "ixlenia.service" (for example
 * http://127.0.0.1:8080) and otherwise the placeholder host below.
 */
public class Global {
	public static final int LANG_EN = 0;
	public static final int LANG_ZHT = 1;
	public static final int LANG_ZHS = 2;

	public static final String SERVICE_BASE = System.getProperty("ixlenia.service", "https://etv-service.example");

	public static final String XML_HANDLER = SERVICE_BASE + "/APIs/etv_app/xml_handler.php";
	public static final String XML_STAT_HANDLER = SERVICE_BASE + "/APIs/etv_app/stat_handler.php";
	public static final String XML_VERSION = SERVICE_BASE + "/APIs/etv_app/version.xml";
	public static final String XML_NEWSLIST = SERVICE_BASE + "/APIs/etv_app/news.xml";
	public static final String XML_TIMETABLELIST = SERVICE_BASE + "/APIs/etv_app/timetable.xml";
	public static final String XML_REGPUSH = SERVICE_BASE + "/APIs/etv_app/regpush.php";
	public static final String XML_PRIVACY_PREFIX = SERVICE_BASE + "/privacy/";
	public static final String NEWSURLBASE = SERVICE_BASE + "/news/";
	public static final String SHARE_URL = SERVICE_BASE + "/video.php?lid=";

	public static final String ETV_PRIVACY = XML_PRIVACY_PREFIX + "android/privacy_2020.html";
	public static final String ETV_ABOUT = SERVICE_BASE + "/pages/about.html";
	public static final String ETV_ACCESSIBILITY = SERVICE_BASE + "/pages/accessibility.html";
	public static final String ETV_COPYRIGHT = SERVICE_BASE + "/pages/copyright.html";
	public static final String ETV_DISCLAIMER = SERVICE_BASE + "/pages/disclaimer.html";
	public static final String ETV_W3C = SERVICE_BASE + "/pages/wcag.html";
	public static final String ETV_NEWS_L = NEWSURLBASE + "news_l.html";
	public static final String ETV_NEWS_M = NEWSURLBASE + "news_m.html";
	public static final String ETV_NEWS_H = NEWSURLBASE + "news_h.html";

	/** Appended to the server timestamp before hashing it into the video access key. */
	public static final String MD5_KEY = "etv_app";
	public static final String PUSH_TOPIC = "etv_app";
	/** Runtime permissions whose grant state CommonUnit records; the app asks for none. */
	public static final String[] PERMISSIONS = new String[]{};
	public static final int VIDEOS_NUMBER = 50;

	/** Quality index of the player's source map: 0 hd, 1 hi, 2 low. */
	public static int current_quality = 0;
	/** Subtitle choice of the video menu: 0 none, 1 to 9 the languages of DialogAlert. */
	public static int current_subtitle = 0;
	public static String current_subtitle_link = "";
	public static boolean isIpBlock = false;
}
