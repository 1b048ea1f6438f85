/*
 * Writes an XmlDocument as a string with an XML declaration naming utf-8, recursing from the root;
 * each element writes its text, when not null, before its children.
 */
package unnamed;

import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.StringWriter;
import java.util.List;

public final class XmlSerializer2 {
	public static String serialize(XmlDocument document) throws Exception {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("utf-8", null);
		write(serializer, document.getRoot());
		serializer.endDocument();
		return writer.toString();
	}

	private static void write(XmlSerializer serializer, XmlNode node) throws Exception {
		serializer.startTag(null, node.name);
		if (node.getValue() != null) {
			serializer.text(node.getValue());
		}
		// Children come out grouped by name in order of each name's first use: added as a, b, a,
		// they are written a, a, b.
		for (List<XmlNode> list : node.getChildren().values()) {
			for (XmlNode child : list) {
				write(serializer, child);
			}
		}
		serializer.endTag(null, node.name);
	}
}
