/*
 * Sends a statistics payload to a fixed remote handler as form parameters, parses the XML reply,
 * and returns the status value found in the reply's first item element.
 */
package cn.jzvd.session;

import com.ixlenia.app.session.XMLParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DataManager {

	public static String XML_STAT_HANDLER = "https://resources.stats-service.example/APIs/etv_app/stat_handler.php";

	public static String setStatistic(String jsonData) {
		XMLParser xmlparser = new XMLParser();
		Document doc;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The app id and action are fixed, so only the data parameter changes between calls.
		params.add(new BasicNameValuePair("apps_id", "etv_app"));
		params.add(new BasicNameValuePair("action", "statistic"));
		params.add(new BasicNameValuePair("data", jsonData));
		String strXML = xmlparser.getXmlFromUrl(XML_STAT_HANDLER, params);
		doc = xmlparser.getDomElement(strXML, true);
		NodeList nl = doc.getElementsByTagName("item");
		// Only index zero is read, so any further item elements are ignored.
		Element e = (Element) nl.item(0);
		return xmlparser.getValue(e, "status");
	}

}
