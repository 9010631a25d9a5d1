/*
 * Parse failures carry optional context: a section, key and value from key/value responses, or a
 * DOM node from XML responses. The constructors only store this context. Each call to getMessage
 * appends it to the base text, and only then walks the node's ancestors to build an XPath-like
 * location. The getters return the raw fields, any of which may be null.
 */
package de.evdanor.rritoolkit;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

/**
 * Thrown when parsing of a response fails. This <code>Exception</code>
 * allows to store a lot of information into itself to include references
 * to the point which caused the exception and only generate a useful text
 * representation imposing the intended (low) overhead when thrown.
 *
 *
 */
public class ResponseParseException extends Exception {
  private String section;
  private String key;
  private String value;
  private Node node;

  public ResponseParseException(String message) {
    super(message);
  }

  public ResponseParseException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * The shorter string overloads fill the fields from the right: one string is the value, two are
   * key and value, and three are section, key and value. Fields left unset stay null and are left
   * out of the message.
   */
  public ResponseParseException(String message, String theSection,
                                String theKey, String theValue,
                                Throwable cause) {
    super(message, cause);
    section = theSection;
    key = theKey;
    value = theValue;
  }

  public ResponseParseException(String message, String theKey,
                                String theValue, Throwable cause) {
    this(message, null, theKey, theValue, cause);
  }

  public ResponseParseException(String message, String theValue,
                                Throwable cause) {
    this(message, null, null, theValue, cause);
  }

  public ResponseParseException(String message, String theSection,
                                String theKey, String theValue) {
    this(message, theSection, theKey, theValue, null);
  }

  public ResponseParseException(String message, String theKey,
                                String theValue) {
    this(message, null, theKey, theValue, null);
  }

  public ResponseParseException(String message, String theValue) {
    this(message, null, null, theValue, null);
  }

  /**
   * The node-based constructors leave section, key and value null.
   */
  public ResponseParseException(String message, Node theNode) {
    super(message);
    node = theNode;
  }

  public ResponseParseException(String message, Node theNode, Throwable cause) {
    super(message, cause);
    node = theNode;
  }

  /**
   * Recurses to the parent or owner element first, so path segments come out root first. The
   * document node adds nothing, which makes the path start with a slash.
   */
  private static void buildPath(Node node, StringBuilder sb) throws DOMException {
    Node parent;

    switch (node.getNodeType()) {
    case Node.ELEMENT_NODE:
      {
        parent = node.getParentNode();
        if (parent != null)
          buildPath(parent, sb);

        sb.append("/");
        sb.append(node.getNodeName());

        // pos is the 1-based index of the node among siblings with the same local name and
        // namespace URI. With three contact siblings, the second one gives "/contact[2]"; a single
        // match adds no index.
        int pos = 0;
        int count = 0;
        Node temp = node;
        Node temp2;
        // Rewinds to the first sibling so the count covers siblings both before and after the
        // node.
        while ((temp2 = temp.getPreviousSibling()) != null)
          temp = temp2;
        while (temp != null) {
          if (temp == node ||
              (temp.getNodeType() == Node.ELEMENT_NODE &&
               node.getLocalName().equals(temp.getLocalName()) &&
               (node.getNamespaceURI() == null ?
                   temp.getNamespaceURI() == null :
                   node.getNamespaceURI().equals(temp.getNamespaceURI())))) {
            count++;
            if (temp == node)
              pos = count;
          }
          temp = temp.getNextSibling();
        }
        if (count != 1) {
          sb.append("[");
          sb.append(pos);
          sb.append("]");
        }
        break;
      }
    case Node.ATTRIBUTE_NODE:
      {
        // An attribute has no parent node in DOM, so its owner element supplies the path prefix.
        parent = ((Attr)node).getOwnerElement();
        if (parent != null)
          buildPath(parent, sb);

        sb.append("/@");
        sb.append(node.getNodeName());
        sb.append(" = \"");
        sb.append(node.getNodeValue());
        sb.append("\"");
        break;
      }
    case Node.TEXT_NODE:
      {
        parent = node.getParentNode();
        if (parent != null)
          buildPath(parent, sb);

        sb.append("/text() = \"");
        sb.append(node.getNodeValue());
        sb.append("\"");
        break;
      }
    case Node.CDATA_SECTION_NODE:
      {
        parent = node.getParentNode();
        if (parent != null)
          buildPath(parent, sb);

        sb.append("/cdata() = \"");
        sb.append(node.getNodeValue());
        sb.append("\"");
        break;
      }
    case Node.COMMENT_NODE:
      {
        parent = node.getParentNode();
        if (parent != null)
          buildPath(parent, sb);

        sb.append("/comment() = \"");
        sb.append(node.getNodeValue());
        sb.append("\"");
        break;
      }
    case Node.DOCUMENT_NODE:
      break;
    // Any other node kind is shown by its numeric DOM node type.
    default:
      parent = node.getParentNode();
      if (parent != null)
        buildPath(parent, sb);

      sb.append("node(");
      sb.append(node.getNodeType());
      sb.append(")");
    }
  }
  @Override
  public String getMessage() {
    StringBuilder sb = new StringBuilder(super.getMessage());
    if (section != null) {
      sb.append(", section=\"");
      sb.append(section);
      sb.append("\"");
    }
    if (key != null) {
      sb.append(", key=\"");
      sb.append(key);
      sb.append("\"");
    }
    if (value != null) {
      sb.append(", value=\"");
      sb.append(value);
      sb.append("\"");
    }
    // If DOM access fails while building the path, a placeholder is appended after whatever part
    // of the path was already written.
    if (node != null) {
      try {
        sb.append(", node ");
        buildPath(node, sb);
      } catch (DOMException e) {
        sb.append("node <not displayable>");
      }
    }
    return sb.toString();
  }

  public String getSection() {
    return section;
  }

  public String getKey() {
    return key;
  }

  public String getValue() {
    return value;
  }

  public Node getNode() {
    return node;
  }
};
