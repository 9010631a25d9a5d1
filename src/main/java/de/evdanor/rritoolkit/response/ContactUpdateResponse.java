package de.evdanor.rritoolkit.response;

/**
 * Implements the response for the updateContact action
 */
public class ContactUpdateResponse extends Response {
	public ContactUpdateResponse() {
		// NOP
	}


	/**
	 * Double dispatch to the visitor's ContactUpdateResponse overload.
	 */
	public void accept(ResponseVisitor visitor) {
		visitor.visit(this);
	}
}
