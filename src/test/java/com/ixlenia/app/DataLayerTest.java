/*
 * Exercises DataManager and its helpers against the local XML service AppTest starts: the
 * curriculum tree, video listing with subtitles and bookmarks, keyword and category searches,
 * statistics and likes, the time-stamp key, news and timetable, and XMLParser's failure cases.
 * Each test first fetches the tables it reads into the database.
 */
package com.ixlenia.app;

import com.ixlenia.app.session.Curriculum;
import com.ixlenia.app.session.DataManager;
import com.ixlenia.app.session.News;
import com.ixlenia.app.session.Timetable;
import com.ixlenia.app.session.TreeList;
import com.ixlenia.app.session.Video;
import com.ixlenia.app.session.VideoBookmark;
import com.ixlenia.app.session.XMLParser;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The app's data layer against the stand-in service. */
public class DataLayerTest extends AppTest {

	/**
	 * Reduces videos to their lid values so lists compare by order and identity.
	 */
	private static List<Long> lids(List<Video> videos) {
		List<Long> lids = new ArrayList<Long>();
		for (Video v : videos) lids.add(v.lid);
		return lids;
	}

	@Test
	public void curriculaFormTheKlaSubjectLevelCascade() {
		DataManager.fetchCurriculum();
		TreeList tree = new TreeList();
		// The first entry of each list is a heading, so real entries start at index 1.
		assertEquals(List.of("Key learning area", "Chinese Language Education", "Science Education"), tree.getKLAList());
		// The argument is a KLA index counting the heading: 2 is Science Education.
		assertEquals(List.of("Subject", "Physics", "Biology"), tree.getSubjectList(2));
		// Index 1 among the subjects, counting the heading, is Physics.
		assertEquals(List.of("Level", "Secondary"), tree.getLevelList(1));
		tree.setLevel(1);
		assertEquals(2, tree.getKla().id);
		assertEquals(21, tree.getSubject().id);
		assertEquals(102, tree.getLevel().id);
	}

	@Test
	public void videosComeBackNewestFirstWithSubtitlesAndBookmarks() {
		DataManager.fetchVideo();
		// 50 is a cap well above the four expected, so none are cut.
		List<Video> latest = DataManager.getLatestVideos(50);
		// 1005 is older than the 180 days fetched; 1001, in two curricula, is listed once.
		assertEquals(List.of(1001L, 1002L, 1003L, 1004L), lids(latest));
		Video first = latest.get(0);
		assertEquals("Y", first.subtitles);
		assertTrue(first.subtitle_tc.endsWith("/subtitles/1001_qmt.vtt"));
		assertTrue(first.subtitle_en.endsWith("/subtitles/1001_en.vtt"));
		// An absent subtitle comes back as an empty string, not null.
		assertEquals("", first.subtitle_sc);
		// The stored HD URL still holds the #key# placeholder.
		assertTrue(first.videourl_hd.contains("#key#"));
		List<VideoBookmark> marks = DataManager.getVideosBookmark(1001);
		assertEquals(2, marks.size());
		assertEquals("00:00:20", marks.get(1).start_time);
		// The fourth and oldest listed video is flagged N for no subtitles.
		assertEquals("N", latest.get(3).subtitles);
	}

	@Test
	public void keywordAndCategorySearches() {
		DataManager.fetchCurriculum();
		// Category 0 with a keyword searches by title; Light matches only 1002.
		DataManager.searchVideoList(0, "Light", "");
		assertEquals(List.of(1002L), lids(DataManager.getSearchList(null)));

		// As the category search does: the first curriculum of Physics (KLA 2, subject 21) is
		// searched, which reaches its levels and the old video, then read back by its curricula.
		ArrayList<Curriculum> physics = DataManager.getCLByKla("2", "21", null);
		DataManager.searchVideoList(physics.get(0).cid, null, null);
		assertEquals(List.of(1002L, 1005L), lids(DataManager.getSearchList(DataManager.getSubCLByKla("2", "21", "0"))));

		// 1001 lies in two of Chinese Language's curricula and is listed once.
		DataManager.fetchVideo();
		assertEquals(List.of(1001L, 1004L), lids(DataManager.getVideosByCid(DataManager.getCLByKla("1", "11", null))));
	}

	@Test
	public void statisticsLikesAndTheTimestampKey() {
		DataManager.setUUID("device-a", "1.0.0");
		// Index 0 of the returned statistics is the page-view count and index 1 the like count.
		int before = DataManager.fetchStatisticByLid(1003).get(0);
		// The service answers S when it records the action and F when it refuses.
		assertEquals("S", DataManager.sendPageView("1003", app));
		assertEquals(before + 1, (int) DataManager.fetchStatisticByLid(1003).get(0));

		assertEquals("S", DataManager.sendLike("1004", app));
		// A second like from the same device is refused, so the like count stays at 1.
		assertEquals("F", DataManager.sendLike("1004", app));
		assertEquals(1, (int) DataManager.fetchStatisticByLid(1004).get(1));

		String stamp = DataManager.fetchtimestamp();
		assertTrue(stamp.matches("\\d{14}"));
		// The key is the stamp followed by the MD5 of the stamp joined with Global.MD5_KEY.
		assertEquals(stamp + DataManager.getMD5FromString(stamp + Global.MD5_KEY), DataManager.key(stamp));
		// 46 characters: the 14 digits of the stamp plus the 32 hex digits of an MD5.
		assertEquals(46, DataManager.key(stamp).length());
	}

	@Test
	public void newsPerLanguageAndTimetableByDate() {
		DataManager.fetchNews();
		// Language code 1 gives the Chinese news and 0 the English.
		List<News> chinese = DataManager.getLastYearNews(1);
		assertEquals(2, chinese.size());
		assertEquals("新學年節目預告", chinese.get(0).title);
		assertTrue(chinese.get(0).page.contains("新學年將有多個新節目"));
		List<News> english = DataManager.getLastYearNews(0);
		assertEquals(1, english.size());

		DataManager.fetchTimetable();
		// The timetable is queried by a yyyy-MM-dd date; the data holds two rows for the day the
		// test runs.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		List<Timetable> rows = DataManager.getTimetableByDate(today);
		assertEquals(2, rows.size());
		assertEquals("Cell Structure", rows.get(0).name_en);
		assertEquals("物理", rows.get(1).subject_zht);
	}

	@Test
	public void parserGivesNullForFailedRequestsAndBadXml() {
		XMLParser parser = new XMLParser();
		// A failed request gives null rather than throwing.
		assertNull(parser.getXmlFromUrl(Global.SERVICE_BASE + "/missing.xml", null));
		assertNull(parser.getDomElement(null, true));
		// Unclosed XML fails to parse and gives null.
		assertNull(parser.getDomElement("<root><item>", true));
		// Leading spaces are accepted, and getValue returns the first b in document order, the
		// nested one holding 1.
		assertEquals("1", parser.getValue(parser.getDomElement("  <root><a><b>1</b></a><b>2</b></root>", true).getDocumentElement(), "b"));
		// A null element gives an empty string.
		assertEquals("", parser.getValue(null, "b"));
	}
}
