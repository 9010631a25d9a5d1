package de.evdanor.rritoolkit.response;

/**
 * Implements the response for the migrateDescriptions action
 */
public class DomainMigrateDescrResponse extends Response {
	public DomainMigrateDescrResponse() {
		// NOP
	}


	public void accept(ResponseVisitor visitor) {
		// Double dispatch to the visitor's DomainMigrateDescrResponse overload.
		visitor.visit(this);
	}
}
