package de.evdanor.rritoolkit.response;

/**
 * Implements the response for the createAuthInfo2 action.
 */
public class AuthInfo2CreateResponse extends Response {
	public AuthInfo2CreateResponse() {
		// NOP
	}

	/**
	 * Double dispatch to the visitor's AuthInfo2CreateResponse overload.
	 */
	public void accept(ResponseVisitor visitor) {
		visitor.visit(this);
	}
}
