package de.evdanor.rritoolkit.response;

import de.evdanor.rritoolkit.DenicConstants;
import de.evdanor.rritoolkit.KVList;
import de.evdanor.rritoolkit.KVMultiList;
import de.evdanor.rritoolkit.ResponseParseException;
import de.evdanor.rritoolkit.XmlHelper;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * Implements the response for the checkContact action
 */
public class ContactCheckResponse extends Response {
	/**
	 * the status of the contact
	 */
	public static enum State {
		/**
		 * the handle is free
		 */
		Free("free"),
		/**
		 * the handle exists
		 */
		Exists("exist"),
		/**
		 * the handle is invalid
		 */
		Invalid("invalid");

		/**
		 * Maps lower-cased tokens to states; fromToken lower-cases its input too, so lookups
		 * ignore case.
		 */
		private static final Map<String, State> tokenMap = new HashMap<String, State>();

		static {
			for (State s : State.values()) {
				// Keys are the tokens used by the registry, e.g. "exist" for Exists, not the enum
				// names.
				tokenMap.put(s.denicToken.toLowerCase(), s);
			}
		}

		/**
		 * the string used in denic communication
		 */
		private String denicToken;

		/**
		 * create a State object
		 *
		 * @param token token for this state
		 */
		private State(String token) {
			denicToken = token;
		}


		/**
		 * get the denic token for this state
		 *
		 * @return DeNIC token
		 */
		public String getDenicToken() {
			return denicToken;
		}


		/**
		 * Returns null for an unknown token; a null argument throws NullPointerException.
		 */
		public static State fromToken(String denicToken) {
			return tokenMap.get(denicToken.toLowerCase());
		}
	};

	/**
	 * the handle that was checked
	 */
	private String handle;

	/**
	 * the status of the contact
	 */
	private State state;


	public ContactCheckResponse() {
		// NOP
	}


	protected void dataFromList(KVMultiList list) throws ResponseParseException {
		// Handle and state are only set on success; on failure they are left untouched.
		if (isSuccess()) {
			KVList main = list.getMainSection();

			handle = main.getFirst("handle");

			String temp = main.getFirst("status");

			// A missing status is accepted and leaves state null, but an unrecognised one aborts
			// parsing.
			if (temp != null) {
				state = State.fromToken(temp);
				if (state == null) {
					throw new ResponseParseException("invalid status", "status", temp);
				}
			} else {
				state = null;
			}
		}
	}


	@Override
	protected void dataFromXml(Element data) throws DOMException,
			ResponseParseException {
		// Nothing is parsed without a data element or on failure, and a missing checkData element
		// is skipped as well.
		if ((data != null) && isSuccess()) {
			Element el = XmlHelper.getFirstElement(data, DenicConstants.NS_CONTACT, "checkData");
			if (el != null) {
				handle = XmlHelper.getFirstElementText(el, DenicConstants.NS_CONTACT, "handle");

				String temp = XmlHelper.getFirstElementText(el, DenicConstants.NS_CONTACT, "status");
				if (temp != null) {
					state = State.fromToken(temp);
					if (state == null) {
						// The exception is given the status element itself rather than a key and
						// value.
						throw new ResponseParseException("invalid status", XmlHelper.getFirstElement(el, DenicConstants.NS_CONTACT, "status"));
					}
				} else {
					state = null;
				}
			}
		}
	}



	public void accept(ResponseVisitor visitor) {
		visitor.visit(this);
	}


	public String toString() {
		return super.toString() +
		"  handle: " + this.handle + '\n' +
		"  state: " + this.state + '\n';
	}


	public String getHandle() {
		return handle;
	}


	public State getState() {
		return state;
	}
}
