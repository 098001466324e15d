/*
 * Each request goes through handle, which adds a POST form body over the query parameters and
 * dispatches on the path's ending, and xml_handler.php switches further on the action parameter.
 * Answers are built by items, row and fields, which put escaped values in item elements under one
 * root. An unknown action or missing statistics data gives status 400 with an empty root, and a
 * thrown exception gives 500 with its text. Any other path is read from the files folder only when
 * it resolves inside that folder to a file, else 404.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the app's XML web service, which can't be had here. It serves on 127.0.0.1 the
 * data of stubs/data/service.xml (curricula, videos, news, timetable, version), counts the
 * statistics it is sent, keeps the devices it registers, and serves the media files below
 * stubs/data/files. Dates in the data are days before today, so the data never ages.
 * Start: java -cp target/classes standin.XmlService [port] [data folder]
 */
public class XmlService {
	private final File dataDir;
	private final Element data;
	private HttpServer server;
	private String base;
	/** Statistics summed per DataType and DataID, keyed "type:id". */
	private final Map<String, Long> counts = new ConcurrentHashMap<String, Long>();
	private final Set<String> likes = new HashSet<String>();
	/** Registered devices: udid to push token. */
	public final Map<String, String> devices = new ConcurrentHashMap<String, String>();

	public XmlService(File dataDir) throws Exception {
		this.dataDir = dataDir;
		this.data = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(dataDir, "service.xml")).getDocumentElement();
	}

	/** Starts serving on 127.0.0.1 and the port (0 picks a free one); returns the base URL. */
	public String start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::handle);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		return base;
	}

	public void stop() {
		server.stop(0);
	}

	public long count(String type, String id) {
		Long n = counts.get(type + ":" + id);
		return n == null ? 0 : n;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
			if ("POST".equals(ex.getRequestMethod())) {
				params.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			}
			String answer;
			if (path.endsWith("/xml_handler.php")) answer = handler(params);
			else if (path.endsWith("/stat_handler.php")) answer = statistic(params.get("data"));
			else if (path.endsWith("/version.xml")) answer = items(row("android", data.getAttribute("version")));
			else if (path.endsWith("/news.xml")) answer = news();
			else if (path.endsWith("/timetable.xml")) answer = timetable();
			else if (path.endsWith("/regpush.php")) answer = register(params);
			else {
				File file = new File(new File(dataDir, "files"), path).getCanonicalFile();
				if (!file.getPath().startsWith(new File(dataDir, "files").getCanonicalPath()) || !file.isFile()) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
				}
				return;
			}
			send(ex, answer == null ? 400 : 200, "text/xml; charset=utf-8",
					(answer == null ? "<root/>" : answer).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private String handler(Map<String, String> p) {
		String action = p.getOrDefault("action", "");
		switch (action) {
			case "curriculum_list": {
				StringBuilder sb = new StringBuilder();
				for (Element c : children("curriculum")) {
					sb.append(row("cid", c.getAttribute("cid"), "kla_id", c.getAttribute("kla_id"),
							"kla_title", c.getAttribute("kla_title"), "kla_etitle", c.getAttribute("kla_etitle"),
							"level_id", c.getAttribute("level_id"), "level_title", c.getAttribute("level_title"),
							"level_etitle", c.getAttribute("level_etitle"), "subject_id", c.getAttribute("subject_id"),
							"subject_title", c.getAttribute("subject_title"), "subject_etitle", c.getAttribute("subject_etitle")));
				}
				return items(sb.toString());
			}
			case "video_list":
				return videos(p);
			case "timestamp":
				return "<response><timestamp>" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "</timestamp></response>";
			case "views": {
				String lid = p.getOrDefault("lid", "");
				return items(row("pageview", "" + count("pageview", lid), "likes", "" + count("like", lid)));
			}
			case "click_count":
			case "like_count":
				return items(row("status", "S"));
			default:
				return null;
		}
	}

	private String videos(Map<String, String> p) {
		String since = p.getOrDefault("Updatetime", "");
		String cid = p.get("cid");
		String keyword = p.get("Keyword");
		String lid = p.get("lid");
		StringBuilder sb = new StringBuilder();
		for (Element v : children("video")) {
			String updated = day(-Integer.parseInt(v.getAttribute("days_ago")));
			List<String> cids = List.of(v.getAttribute("cid").split("\\|"));
			if (updated.compareTo(since) < 0) continue;
			if (cid != null && !within(cids, cid)) continue;
			if (lid != null && !lid.equals(v.getAttribute("lid"))) continue;
			if (keyword != null && !v.getAttribute("title").contains(keyword)
					&& !v.getAttribute("etitle").toLowerCase().contains(keyword.toLowerCase())) continue;
			sb.append("<item>").append(fields("lid", v.getAttribute("lid"), "cid", v.getAttribute("cid"),
					"title", v.getAttribute("title"), "etitle", v.getAttribute("etitle"),
					"desc", v.getAttribute("desc"), "edesc", v.getAttribute("edesc"),
					"imageurl", url(v.getAttribute("image")), "videourl_hd", url(v.getAttribute("hd")),
					"videourl_hi", url(v.getAttribute("hi")), "videourl_low", url(v.getAttribute("low")),
					"status", "1", "updatetime", updated, "createtime", updated + " 10:00:00"));
			NodeList subs = v.getElementsByTagName("subtitle");
			for (int i = 0; i < subs.getLength(); i++) {
				Element s = (Element) subs.item(i);
				sb.append("<subtitle>").append(fields("language", s.getAttribute("language"), "url", url(s.getAttribute("file")))).append("</subtitle>");
			}
			NodeList marks = v.getElementsByTagName("bookmark");
			for (int i = 0; i < marks.getLength(); i++) {
				Element b = (Element) marks.item(i);
				sb.append("<bookmark>").append(fields("title", b.getAttribute("title"), "etitle", b.getAttribute("etitle"),
						"start_time", b.getAttribute("start"), "stop_time", b.getAttribute("stop"))).append("</bookmark>");
			}
			sb.append("</item>");
		}
		return items(sb.toString());
	}

	/** Whether one of cids lies in the curriculum cid or below it (its subjects and levels). */
	private boolean within(List<String> cids, String cid) {
		Element chosen = curriculum(cid);
		if (chosen == null) return false;
		for (String c : cids) {
			Element e = curriculum(c);
			if (e != null && e.getAttribute("kla_id").equals(chosen.getAttribute("kla_id"))
					&& (chosen.getAttribute("subject_id").equals("0") || e.getAttribute("subject_id").equals(chosen.getAttribute("subject_id")))
					&& (chosen.getAttribute("level_id").equals("0") || e.getAttribute("level_id").equals(chosen.getAttribute("level_id")))) {
				return true;
			}
		}
		return false;
	}

	private Element curriculum(String cid) {
		for (Element c : children("curriculum")) {
			if (c.getAttribute("cid").equals(cid)) return c;
		}
		return null;
	}

	/** Counts one statistic; a second like of a video from the same device is refused. */
	private synchronized String statistic(String xml) throws Exception {
		if (xml == null) return null;
		Element d = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		String type = text(d, "DataType"), id = text(d, "DataID"), udid = text(d, "Udid");
		long value;
		try {
			value = Long.parseLong(text(d, "Data"));
		} catch (NumberFormatException e) {
			return items(row("status", "F"));
		}
		if (type.equals("like") && !likes.add(udid + ":" + id)) {
			return items(row("status", "F"));
		}
		counts.merge(type + ":" + id, value, Long::sum);
		return items(row("status", "S"));
	}

	private String register(Map<String, String> p) {
		String udid = p.get("udid"), token = p.get("deviceid");
		if (udid == null || token == null || udid.isEmpty() || token.isEmpty()) return items(row("status", "F"));
		devices.put(udid, token);
		return items(row("status", "S"));
	}

	private String news() {
		StringBuilder sb = new StringBuilder();
		for (Element n : children("news")) {
			sb.append(row("nid", n.getAttribute("nid"), "title", n.getAttribute("title"), "page", url(n.getAttribute("page")),
					"lang", n.getAttribute("lang"), "datetime", day(-Integer.parseInt(n.getAttribute("days_ago"))) + " 09:00:00"));
		}
		return items(sb.toString());
	}

	private String timetable() {
		StringBuilder sb = new StringBuilder();
		String[] keys = {"channel", "form", "subject", "name"};
		for (Element t : children("timetable")) {
			List<String> f = new ArrayList<String>(List.of("tid", t.getAttribute("tid"),
					"date", day(Integer.parseInt(t.getAttribute("day"))), "time", t.getAttribute("time"),
					"starttime", t.getAttribute("starttime")));
			for (String k : keys) {
				for (String lang : new String[]{"_en", "_zhs", "_zht"}) {
					f.add(k + lang);
					f.add(t.getAttribute(k + lang));
				}
			}
			sb.append(row(f.toArray(new String[0])));
		}
		return items(sb.toString());
	}

	private List<Element> children(String tag) {
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = data.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++) list.add((Element) nodes.item(i));
		return list;
	}

	private String url(String file) {
		return file.isEmpty() ? "" : base + "/" + file;
	}

	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	private static String text(Element e, String tag) {
		NodeList n = e.getElementsByTagName(tag);
		return n.getLength() == 0 ? "" : n.item(0).getTextContent();
	}

	private static String items(String rows) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>" + rows + "</root>";
	}

	private static String row(String... pairs) {
		return "<item>" + fields(pairs) + "</item>";
	}

	private static String fields(String... pairs) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			sb.append('<').append(pairs[i]).append('>').append(escape(pairs[i + 1])).append("</").append(pairs[i]).append('>');
		}
		return sb.toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static Map<String, String> parse(String query) throws IOException {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (query == null || query.isEmpty()) return map;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
		return map;
	}

	private static String contentType(String name) {
		if (name.endsWith(".png")) return "image/png";
		if (name.endsWith(".vtt")) return "text/vtt; charset=utf-8";
		if (name.endsWith(".html")) return "text/html; charset=utf-8";
		return "application/octet-stream";
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		XmlService service = new XmlService(new File(args.length > 1 ? args[1] : "stubs/data"));
		System.out.println("serving on " + service.start(port));
	}
}
