package de.evdanor.rritoolkit.response;

/**
 * Implements the response for the deleteAuthInfo1 action.
 */
public class AuthInfo1DeleteResponse extends Response {
	public AuthInfo1DeleteResponse() {
		// NOP
	}

	/**
	 * Double dispatch to the visitor's AuthInfo1DeleteResponse overload.
	 */
	public void accept(ResponseVisitor visitor) {
		visitor.visit(this);
	}
}
