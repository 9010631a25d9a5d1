package de.evdanor.rritoolkit.response;

/**
 * Visitor to handle ErrorPattern types.
 */
public interface ErrorPatternVisitor {
	/**
	 * Handle a generic ErrorPattern.
	 * @param pattern the pattern object
	 */
	void visit(ErrorPattern pattern);

	/**
	 * Handle a SimplePattern.
	 * @param pattern the SimplePattern object
	 */
	void visit(SimplePattern pattern);

	/**
	 * Handle a GroupPattern
	 * @param pattern the GroupPattern object
	 */
	void visit(GroupPattern pattern);
}
