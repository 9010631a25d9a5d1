package de.evdanor.rritoolkit.response;

/**
 * Implements the response for the transitDomain action
 */
public class DomainTransitResponse extends Response {
	public DomainTransitResponse() {
		// NOP
	}


	public void accept(ResponseVisitor visitor) {
		// Double dispatch to the visitor's DomainTransitResponse overload.
		visitor.visit(this);
	}
}
