/*
 * Matches an ErrorCode only when its full code string exactly equals the stored one, and passes
 * itself to a visitor through visit.
 */
package de.evdanor.rritoolkit.response;

public class SimplePattern implements ErrorPattern {

	private String codeNumber;
	
	public SimplePattern(String theCode) {
		codeNumber = theCode;
	}
	
	public String getCode() {
		return codeNumber;
	}
	
	public boolean matches(ErrorCode code) {
		return codeNumber.equals(code.getCode());
	}
	
	public void accept(ErrorPatternVisitor visitor) {
		visitor.visit(this);
	}
}
