package com.ixlenia.app.session;

import org.apache.http.NameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Fetches the XML web service's answers and reads them with the DOM parser.
 */
public class XMLParser {

	/**
	 * POSTs params as a form to url, or GETs url when params is null. Returns the body, or null
	 * when the request fails.
	 */
	public String getXmlFromUrl(String url, List<NameValuePair> params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (params != null) {
				StringBuilder form = new StringBuilder();
				for (NameValuePair p : params) {
					if (form.length() > 0) form.append('&');
					form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
							.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
				}
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
			}
			if (conn.getResponseCode() >= 400) {
				conn.disconnect();
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			in.close();
			conn.disconnect();
			return body.toString("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	public String getHtmlFromUrl(String url) {
		return getXmlFromUrl(url, null);
	}

	/**
	 * Parses xml into a DOM, or returns null for null or malformed text. With trim, white space
	 * and a byte order mark before the XML declaration are removed first.
	 */
	public Document getDomElement(String xml, boolean trim) {
		if (xml == null) {
			return null;
		}
		if (trim) {
			xml = xml.replace("\uFEFF", "").trim();
		}
		try {
			InputSource is = new InputSource(new StringReader(xml));
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Text of the first element named tag below item, or "" when there is none.
	 */
	public String getValue(Element item, String tag) {
		if (item == null) {
			return "";
		}
		NodeList n = item.getElementsByTagName(tag);
		if (n.getLength() == 0) {
			return "";
		}
		return n.item(0).getTextContent();
	}
}
