/*
 * Builds DOM trees through a cursor that starts on a base node, which is either the given node or
 * a new fragment of the given document. Each es overload creates an element in the cursor's owner
 * document, appends it to the cursor and moves the cursor into it, and ee moves the cursor back to
 * the parent. The attr, t and comment methods add to the cursor without moving it. The namespace
 * set by ns or clearNS affects only es(String). Calls must pair es with ee so that later content
 * lands in the intended parent.
 */
package de.evdanor.rritoolkit;

import javax.xml.namespace.QName;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XmlBuilder {
	/**
	 * Root of everything this builder writes; inc appends this node elsewhere.
	 */
	private Node baseNode;
	/**
	 * Insertion point for new children, moved down by es and up by ee.
	 */
	private Node curNode;
	/**
	 * Default namespace for es(String); null means plain, namespace-less elements.
	 */
	private String defaultURI;
	private String defaultPrefix;

	public XmlBuilder(Document doc) throws DOMException {
		// The fragment has the document as its owner, so es can create nodes through
		// getOwnerDocument.
		baseNode = doc.createDocumentFragment();
		curNode = baseNode;
	}

	public XmlBuilder(Node node) {
		baseNode = node;
		curNode = node;
	}

	public XmlBuilder(DocumentFragment frag) {
		baseNode = frag;
		curNode = frag;
	}

	public Node getCurrent() {
		return curNode;
	}

	public Node getBase() {
		return baseNode;
	}

	public XmlBuilder ns(String uri, String prefix) {
		defaultURI = uri;
		defaultPrefix = prefix;
		return this;
	}

	public XmlBuilder ns(String uri) {
		defaultURI = uri;
		defaultPrefix = null;
		return this;
	}

	public XmlBuilder clearNS() {
		defaultURI = null;
		defaultPrefix = null;
		return this;
	}

	/**
	 * With a default URI and prefix "ns", es("name") creates "ns:name" in that URI; an empty or
	 * null prefix gives an unprefixed name in the default namespace.
	 */
	public XmlBuilder es(String localName) throws DOMException {
		Element el;
		if (defaultURI != null)
			el = curNode.getOwnerDocument().createElementNS(defaultURI,
					defaultPrefix != null && defaultPrefix.length() > 0 ? defaultPrefix + ":" + localName : localName);
		else
			el = curNode.getOwnerDocument().createElement(localName);
		curNode.appendChild(el);
		curNode = el;
		return this;
	}

	public XmlBuilder es(String uri, String qName) throws DOMException {
		Element el = curNode.getOwnerDocument().createElementNS(uri, qName);
		curNode.appendChild(el);
		curNode = el;
		return this;
	}

	public XmlBuilder es(String uri, String prefix, String localName) throws DOMException {
		String qName = prefix != null && prefix.length() > 0 ? prefix + ":" + localName : localName;
		Element el = curNode.getOwnerDocument().createElementNS(uri, qName);
		curNode.appendChild(el);
		curNode = el;
		return this;
	}

	public XmlBuilder es(QName qName) throws DOMException {
		// The element is created under its local part only and the prefix is set afterwards.
		Element el = curNode.getOwnerDocument().createElementNS(qName.getNamespaceURI(), qName.getLocalPart());
		el.setPrefix(qName.getPrefix());
		curNode.appendChild(el);
		curNode = el;
		return this;
	}

	/**
	 * Callers must not call this more often than es, or the cursor leaves the base node.
	 */
	public XmlBuilder ee() {
		curNode = curNode.getParentNode();
		return this;
	}

	public XmlBuilder attr(String name, Object value) throws DOMException {
		// Attributes can only sit on elements, so a fragment or other base node as cursor makes
		// this a silent no-op, as does a null value.
		if (!(curNode instanceof Element))
			return this;
		if (value == null)
			return this;
		Element el = (Element) curNode;
		el.setAttribute(name, value.toString());
		return this;
	}

	/**
	 * Writes the lexical forms "true" or "false" used by XML Schema booleans.
	 */
	public XmlBuilder attf(String name, boolean value) throws DOMException {
		return attr(name, value ? "true" : "false");
	}

	public XmlBuilder attr(String uri, String qName, Object value) throws DOMException {
		if (!(curNode instanceof Element))
			return this;
		if (value == null)
			return this;
		Element el = (Element) curNode;
		el.setAttributeNS(uri, qName, value.toString());
		return this;
	}

	public XmlBuilder attf(String uri, String qName, boolean value) throws DOMException {
		return attr(uri, qName, value ? "true" : "false");
	}

	public XmlBuilder attr(String uri, String prefix, String localName, Object value) throws DOMException {
		if (!(curNode instanceof Element))
			return this;
		if (value == null)
			return this;
		String qName = prefix != null && prefix.length() > 0 ? prefix + ":" + localName : localName;
		Element el = (Element) curNode;
		el.setAttributeNS(uri, qName, value.toString());
		return this;
	}

	public XmlBuilder attf(String uri, String prefix, String localName, boolean value) throws DOMException {
		return attr(uri, prefix, localName, value ? "true" : "false");
	}

	public XmlBuilder attr(QName qName, Object value) throws DOMException {
		if (!(curNode instanceof Element))
			return this;
		if (value == null)
			return this;
		Element el = (Element) curNode;
		// The attribute node is built from its local part and gets its prefix separately,
		// mirroring es(QName).
		Attr attr = el.getOwnerDocument().createAttributeNS(qName.getNamespaceURI(), qName.getLocalPart());
		attr.setPrefix(qName.getPrefix());
		attr.setValue(value.toString());
		el.setAttributeNode(attr);
		return this;
	}

	public XmlBuilder attf(QName qName, boolean value) throws DOMException {
		return attr(qName, value ? "true" : "false");
	}

	/**
	 * A null value adds nothing, which lets optional content be passed without checks.
	 */
	public XmlBuilder t(Object text) throws DOMException {
		if (text == null)
			return this;
		curNode.appendChild(curNode.getOwnerDocument().createTextNode(text.toString()));
		return this;
	}

	public XmlBuilder ttf(boolean value) throws DOMException {
		return t(value ? "true" : "false");
	}

	public XmlBuilder comment(String text) throws DOMException {
		curNode.appendChild(curNode.getOwnerDocument().createComment(text));
		return this;
	}

	/**
	 * Produces a child element holding only text, or nothing at all when the value is null; the
	 * cursor ends where it started.
	 */
	public XmlBuilder elt(String name, Object value) throws DOMException {
		if (value != null)
			es(name).t(value).ee();
		return this;
	}

	public XmlBuilder elt(String uri, String qName, Object value) throws DOMException {
		if (value != null)
			es(uri, qName).t(value).ee();
		return this;
	}

	public XmlBuilder elt(String uri, String prefix, String localName, Object value) throws DOMException {
		if (value != null)
			es(uri, prefix, localName).t(value).ee();
		return this;
	}

	public XmlBuilder elt(QName qName, Object value) throws DOMException {
		if (value != null)
			es(qName).t(value).ee();
		return this;
	}

	/**
	 * Appending a node moves it in DOM; for a fragment base, its children move and the fragment is
	 * left empty.
	 */
	public XmlBuilder inc(XmlBuilder xb) throws DOMException {
		if (xb == this)
			throw new IllegalArgumentException("tried to include oneself");
		curNode.appendChild(xb.getBase());
		return this;
	}
}
