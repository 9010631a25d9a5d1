package de.evdanor.rritoolkit.response;

/**
 * Implements the response for the updateDomain action
 */
public class DomainUpdateResponse extends Response {
	public DomainUpdateResponse() {
		// NOP
	}


	public void accept(ResponseVisitor visitor) {
		// Double dispatch to the visitor's DomainUpdateResponse overload.
		visitor.visit(this);
	}
}
