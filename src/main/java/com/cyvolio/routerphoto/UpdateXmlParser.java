/*
 * Pulls the version, url and description texts out of an update document in one forward pass into
 * a single ItemInfo.
 */
package com.cyvolio.routerphoto;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * Reads update.xml: <info><version>..</version><url>..</url><description>..</description></info>.
 * The description becomes the ItemInfo's path (the dialog message); absent tags stay null.
 */
public class UpdateXmlParser {

	public static ItemInfo parse(InputStream is) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "utf-8");
		ItemInfo info = new ItemInfo();
		int type = parser.getEventType();
		// Tags other than the three are skipped, and a repeated tag keeps its last value; nextText
		// throws if a matched tag holds child elements.
		while (type != XmlPullParser.END_DOCUMENT) {
			if (type == XmlPullParser.START_TAG) {
				if ("version".equals(parser.getName())) {
					info.setVersion(parser.nextText());
				} else if ("url".equals(parser.getName())) {
					info.setUrl(parser.nextText());
				} else if ("description".equals(parser.getName())) {
					info.setPath(parser.nextText());
				}
			}
			// After nextText the parser sits on the matching end tag, so next moves past it.
			type = parser.next();
		}
		return info;
	}
}
