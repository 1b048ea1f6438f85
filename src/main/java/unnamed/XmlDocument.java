/*
 * Holds a single root; each createRoot call replaces the previous one.
 */
package unnamed;

public class XmlDocument {
	private XmlNode root;

	public XmlNode createRoot(String name) {
		root = new XmlNode(name);
		return root;
	}

	public XmlNode getRoot() {
		return root;
	}
}
