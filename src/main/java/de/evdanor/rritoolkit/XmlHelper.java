/*
 * Static helpers that read the direct children of a DOM node by walking sibling links; descendants
 * further down are never examined. The list methods collect matching elements in document order
 * and return an immutable empty list when nothing matches, so callers must not add to an empty
 * result. The single-element methods return null on no match, and the text methods pass that null
 * through. asBoolean and isNilled turn attribute text into booleans.
 */
package de.evdanor.rritoolkit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XmlHelper {
	private XmlHelper() {
	}

	/**
	 * The list is only allocated once a match is found.
	 */
	public static List<Element> getElements(Node node) throws DOMException {
		List<Element> result = null;
		Node child = node.getFirstChild();
		while (child != null) {
			if (child instanceof Element) {
				if (result == null)
					result = new ArrayList<Element>();
				result.add((Element) child);
			}
			child = child.getNextSibling();
		}
		if (result == null)
			result = Collections.emptyList();
		return result;
	}

	/**
	 * Elements made without a namespace API have a null local name and never match here.
	 */
	public static List<Element> getElements(Node node, String localName) throws DOMException {
		List<Element> result = null;
		Node child = node.getFirstChild();
		while (child != null) {
			if (child instanceof Element) {
				Element el = (Element) child;
				if (localName.equals(el.getLocalName())) {
					if (result == null)
						result = new ArrayList<Element>();
					result.add(el);
				}
			}
			child = child.getNextSibling();
		}
		if (result == null)
			result = Collections.emptyList();
		return result;
	}

	/**
	 * The uri must be non-null since equals is called on it; a null localName matches every child
	 * in that namespace.
	 */
	public static List<Element> getElements(Node node, String uri, String localName) throws DOMException {
		List<Element> result = null;
		Node child = node.getFirstChild();
		while (child != null) {
			if (child instanceof Element) {
				Element el = (Element) child;
				if (uri.equals(el.getNamespaceURI()))
					if (localName == null || localName.equals(el.getLocalName())) {
						if (result == null)
							result = new ArrayList<Element>();
						result.add(el);
					}
			}
			child = child.getNextSibling();
		}
		if (result == null)
			result = Collections.emptyList();
		return result;
	}

	public static List<Element> getElements(Node node, QName qName) throws DOMException {
		return getElements(node, qName.getNamespaceURI(), qName.getLocalPart());
	}

	public static Element getFirstElement(Node node) throws DOMException {
		Node child = node.getFirstChild();
		while (child != null) {
			if (child instanceof Element)
				return (Element) child;
			child = child.getNextSibling();
		}
		return null;
	}

	/**
	 * Skips text, comments and other non-element siblings after el, returning null at the end of
	 * the sibling chain.
	 */
	public static Element getNextElement(Element el) {
		Node child = el.getNextSibling();
		while (child != null) {
			if (child instanceof Element)
				return(Element)child;
			child = child.getNextSibling();
		}
		return null;
	}
	
	public static Element getFirstElement(Node node, String localName) throws DOMException {
		Node child = node.getFirstChild();
		while (child != null) {
			if (child instanceof Element) {
				Element el = (Element) child;
				if (localName.equals(el.getLocalName()))
					return el;
			}
			child = child.getNextSibling();
		}
		return null;
	}

	public static Element getFirstElement(Node node, String uri, String localName) throws DOMException {
		Node child = node.getFirstChild();
		while (child != null) {
			if (child instanceof Element) {
				Element el = (Element) child;
				if (uri.equals(el.getNamespaceURI()))
					if (localName == null || localName.equals(el.getLocalName()))
						return el;
			}
			child = child.getNextSibling();
		}
		return null;
	}

	public static Element getFirstElement(Node node, QName qName) throws DOMException {
		return getFirstElement(node, qName.getNamespaceURI(), qName.getLocalPart());
	}

	public static String getFirstElementText(Node node, String localName) throws DOMException {
		Element el = getFirstElement(node, localName);
		// getTextContent joins the text of all descendants, so nested markup is flattened into one
		// string.
		return el == null ? null : el.getTextContent();
	}

	public static String getFirstElementText(Node node, String uri, String localName) throws DOMException {
		Element el = getFirstElement(node, uri, localName);
		return el == null ? null : el.getTextContent();
	}

	public static String getFirstElementText(Node node, QName qName) throws DOMException {
		Element el = getFirstElement(node, qName.getNamespaceURI(), qName.getLocalPart());
		return el == null ? null : el.getTextContent();
	}

	/**
	 * Accepts the XML Schema boolean forms after trimming: " 1 " gives true, "0" gives false,
	 * while "yes" or "TRUE" fall back to the default.
	 */
	public static boolean asBoolean(String text, boolean defaultValue) {
		if (text == null)
			return defaultValue;
		text = text.trim();
		if (text.equals("false") || text.equals("0"))
			return false;
		if (text.equals("true") || text.equals("1"))
			return true;
		return defaultValue;
	}

	public static boolean isNilled(Element el) throws DOMException {
		// An absent xsi:nil attribute reads as empty text, which asBoolean maps to false.
		return asBoolean(el.getAttributeNS(DenicConstants.NS_XSI, "nil"), false);
	}
}
