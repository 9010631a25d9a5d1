package de.evdanor.rritoolkit.response;

/**
 * Implements the response for the changeHolder action
 */
public class DomainChangeHolderResponse extends Response {
	public DomainChangeHolderResponse() {
		// NOP
	}


	/**
	 * Double dispatch to the visitor's DomainChangeHolderResponse overload.
	 */
	public void accept(ResponseVisitor visitor) {
		visitor.visit(this);
	}
}
