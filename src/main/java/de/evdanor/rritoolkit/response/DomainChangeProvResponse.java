package de.evdanor.rritoolkit.response;

/**
 * Implements the response for the changeProv action
 */
public class DomainChangeProvResponse extends Response {
	public DomainChangeProvResponse() {
		// NOP
	}


	/**
	 * Double dispatch to the visitor's DomainChangeProvResponse overload.
	 */
	public void accept(ResponseVisitor visitor) {
		visitor.visit(this);
	}
}
