/*
 * Builds an XmlDocument from a string with a pull parser and a stack of open elements: each start
 * tag becomes the root or a child of the top element, and each end tag pops it.
 */
package unnamed;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayDeque;

public final class XmlParser {
	public static XmlDocument parse(String xml) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		XmlDocument document = new XmlDocument();
		ArrayDeque<XmlNode> open = new ArrayDeque<XmlNode>();
		StringBuilder text = new StringBuilder();
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				open.push(open.isEmpty() ? document.createRoot(parser.getName()) : open.peek().addChild(parser.getName()));
				text.setLength(0);
			} else if (event == XmlPullParser.TEXT) {
				text.append(parser.getText());
			} else if (event == XmlPullParser.END_TAG) {
				XmlNode node = open.pop();
				// Only childless elements keep text, and an empty one gets an empty string rather
				// than null; for a holding x, then child b holding y, then z, b gets y and a keeps
				// null.
				if (node.getChildren().isEmpty()) {
					node.setValue(text.toString());
				}
				text.setLength(0);
			}
		}
		return document;
	}
}
