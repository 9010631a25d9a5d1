/*
 * Parses a single result message of a registry response into a level, an ErrorCode, a text and a
 * list of arguments, taken either from a key/value line or from an XML element. Level maps both
 * the textual level token and the code's error class to one of four severities, through two lookup
 * tables built once when the enum is loaded. The key/value constructor takes the level from the
 * key or from the code's error class. The XML constructor always reads the level from the level
 * attribute and also collects argument elements. Malformed input is reported as
 * ResponseParseException.
 */
package de.evdanor.rritoolkit.response;

import de.evdanor.rritoolkit.DenicConstants;
import de.evdanor.rritoolkit.ResponseParseException;
import de.evdanor.rritoolkit.XmlHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

public class ResultMessage {

	/**
	 * Each constant carries its token and the two error-class codes that map back to it, so a
	 * code's class alone is enough to find the severity.
	 */
	public enum Level {
		Info("info", ErrorCode.ECLASS_INFO_FAILED, ErrorCode.ECLASS_INFO_SUCCESS),
		Warning("warning", ErrorCode.ECLASS_WARNING_TEMPORARY, ErrorCode.ECLASS_WARNING_PERMANENT),
		Error("error", ErrorCode.ECLASS_ERROR_TEMPORARY, ErrorCode.ECLASS_ERROR_PERMANENT),
		FatalError("fatalerror", ErrorCode.ECLASS_FATAL_ERROR_TEMPORARY, ErrorCode.ECLASS_FATAL_ERROR_PERMANENT);
		
		private String denicToken;
		private String[] classCodes;
		
		Level(String token, String ...codes) {
			denicToken = token;
			classCodes = codes;
		}
		
		public String getDenicToken() {
			return denicToken;
		}
		
		/**
		 * Keys of tokenMap are lower-cased so token lookups ignore case, while classMap keys are
		 * stored exactly as given.
		 */
		private static final Map<String,Level> tokenMap, classMap;
		static {
			tokenMap = new HashMap<String, Level>();
			classMap = new HashMap<String, Level>();
			for (Level level : Level.values()) {
				tokenMap.put(level.denicToken.toLowerCase(), level);
				for (String code : level.classCodes) {
					classMap.put(code, level);
				}
			}
		}
		
		public static Level fromToken(String denicToken) {
			// Returns null for an unknown token: "Error" and "ERROR" both give Error, but "err"
			// gives null.
			return tokenMap.get(denicToken.toLowerCase());
		}
		
		public static Level fromErrorClass(String errorClass) {
			return classMap.get(errorClass);
		}
	}


	private Level level;
	private ErrorCode code;
	private String message;
	private List<String> arguments;
	
	/**
	 * Exactly eleven digits, then whitespace, then the text; for "12345678901  Domain busy" the
	 * code is "12345678901" and the message is "Domain busy". Because . does not match line
	 * breaks, text that spans several lines fails matches().
	 */
	private static Pattern messagePattern =
		Pattern.compile("(\\d{11})\\s+(.*)");
	
	public ResultMessage(String key, boolean levelFromKey, String value)
	throws ResponseParseException{
		Matcher m = messagePattern.matcher(value);
		if (!m.matches())
			throw new ResponseParseException("message malformed", key, value);
		code = new ErrorCode(m.group(1));
		message = m.group(2);
		arguments = Collections.emptyList(); // in non-XML responses, no arguments
		// When the key names the level, an unknown key is an error even if the code's class would
		// be valid.
		if (levelFromKey) {
			level = Level.fromToken(key);
			if (level == null)
				throw new ResponseParseException("invalid error level", key, value);
		}
		else {
			level = Level.fromErrorClass(code.getErrorClass());
			if (level == null)
				throw new ResponseParseException("invalid error class \"" + code.getErrorClass() + "\"", key, value);
		}
	}
	
	public ResultMessage(Element el)
	throws DOMException, ResponseParseException {
		Attr levelAttr = el.getAttributeNode("level");
		if (levelAttr == null)
			throw new ResponseParseException("\"level\" attribute missing", el);
		level = Level.fromToken(levelAttr.getValue());
		if (level == null)
			throw new ResponseParseException("invalid error level", levelAttr );
		String temp = el.getAttribute("code");
		if (!el.hasAttribute("code"))
			throw new ResponseParseException("\"code\" attribute missing", el);
		// Only the length is checked here; the eleven characters are handed to ErrorCode as they
		// are.
		if (temp.length() != 11)
			throw new ResponseParseException("invalid length of error code", el);
		code = new ErrorCode(temp);
		Element text = XmlHelper.getFirstElement(el, DenicConstants.NS_TXN, "text");
		if (text == null)
			throw new ResponseParseException("\"text\" element missing", el);
		message = text.getTextContent();
		arguments = new ArrayList<String>();
		// Arguments keep document order, and a message without arguments gets an empty but
		// modifiable list.
		for (Element arg : XmlHelper.getElements(el, DenicConstants.NS_TXN, "argument"))
			arguments.add(arg.getTextContent());
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("ResultMessage [");
		sb.append(level.getDenicToken()).append(" ");
		sb.append(code).append(" \"").append(message).append('"');
		// Arguments are quoted and comma-separated, as in ("a", "b"), and the whole part is left
		// out when there are none.
		if (!arguments.isEmpty()) {
			sb.append(", arguments = (");
			boolean first = true;
			for (String arg : arguments) {
				if (first)
					first = false;
				else
					sb.append(", ");
				sb.append('"').append(arg).append('"');
			}
			sb.append(')');
		}
		sb.append(']');
		return sb.toString();
	}
	
	public Level getLevel() {
		return level;
	}

	public ErrorCode getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Returns the internal list itself; for key/value messages this is the immutable empty list,
	 * so adding to it throws.
	 */
	public List<String> getArguments() {
		return arguments;
	}
}
