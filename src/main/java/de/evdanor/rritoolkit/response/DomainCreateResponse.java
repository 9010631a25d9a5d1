package de.evdanor.rritoolkit.response;

/**
 * Implements the response for the createDomain action
 */
public class DomainCreateResponse extends Response {
	public DomainCreateResponse() {
		// NOP
	}


	/**
	 * Double dispatch to the visitor's DomainCreateResponse overload.
	 */
	public void accept(ResponseVisitor visitor) {
		visitor.visit(this);
	}
}
