package de.evdanor.rritoolkit.response;

/**
 * Implements the response for the createContact action
 */
public class ContactCreateResponse extends Response {
	public ContactCreateResponse() {
		// NOP
	}


	/**
	 * Double dispatch to the visitor's ContactCreateResponse overload.
	 */
	public void accept(ResponseVisitor visitor) {
		visitor.visit(this);
	}
}
