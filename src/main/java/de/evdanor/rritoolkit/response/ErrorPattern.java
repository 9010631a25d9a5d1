package de.evdanor.rritoolkit.response;

/**
 * Interface for objects that describe a set of {@link ErrorCode} objects.
 */
public interface ErrorPattern {
	/**
	 * Determines if the given error code matches this pattern.
	 * @param ec error code
	 * @return true if the error code matches the pattern, false otherwise.
	 */
	boolean matches(ErrorCode ec);

	/**
	 * Accept an implementation of {@link ErrorPatternVisitor} for the purpose of the visitor
	 * pattern.
	 * @param visitor the visitor for this pattern
	 */
	void accept(ErrorPatternVisitor visitor);
}
