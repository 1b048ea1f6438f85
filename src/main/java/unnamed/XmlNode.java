/*
 * A mutable tree node built by XmlParser and walked by XmlSerializer2; children sit in per-name
 * lists.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/** An element: its name, text value and children grouped by name in document order. */
public class XmlNode {
	final String name;
	private String value;
	private LinkedHashMap<String, List<XmlNode>> children = new LinkedHashMap<String, List<XmlNode>>();

	XmlNode(String name) {
		this.name = name;
	}

	/**
	 * Adding a, b, a gives keys a then b, with two nodes under a.
	 */
	public XmlNode addChild(String name) {
		XmlNode child = new XmlNode(name);
		List<XmlNode> list = children.get(name);
		if (list == null) {
			list = new ArrayList<XmlNode>();
			children.put(name, list);
		}
		list.add(child);
		return child;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Returns the live map itself, so changes made through it alter this node.
	 */
	public LinkedHashMap<String, List<XmlNode>> getChildren() {
		return children;
	}
}
