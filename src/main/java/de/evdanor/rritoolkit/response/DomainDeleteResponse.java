package de.evdanor.rritoolkit.response;

/**
 * Implements the response for the deleteDomain action
 */
public class DomainDeleteResponse extends Response {
	public DomainDeleteResponse() {
		// NOP
	}

	/**
	 * Double dispatch to the visitor's DomainDeleteResponse overload.
	 */
	public void accept(ResponseVisitor visitor) {
		visitor.visit(this);
	}
}
