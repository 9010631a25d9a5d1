package de.evdanor.rritoolkit.response;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps error codes defined by the generic or specialized {@link ErrorPattern}s
 * to a given set of interface objects.
 * @param <E> type of interface objects
 */
public class ErrorMapper<E> {
	/** maps the patterns to the given objects */
	private Map<ErrorPattern, E> patternMap = new IdentityHashMap<ErrorPattern, E>();

	/** holds the patterns that did not have a specialized type */
	private List<ErrorPattern> genericPatterns = new ArrayList<ErrorPattern>();

	/** holds the patterns with code as specialized type */
	private Map<String, List<ErrorPattern>> codePatterns = new HashMap<String, List<ErrorPattern>>();

	/** holds the patterns with class as specialized type */
	private Map<String, List<ErrorPattern>> classPatterns = new HashMap<String, List<ErrorPattern>>();

	/** holds the patterns with access as specialized type */
	private Map<String, List<ErrorPattern>> accessPatterns = new HashMap<String, List<ErrorPattern>>();

	/** holds the patterns with application as specialized type */
	private Map<String, List<ErrorPattern>> applicationPatterns = new HashMap<String, List<ErrorPattern>>();

	/** holds the patterns with component as specialized type */
	private Map<String, List<ErrorPattern>> componentPatterns = new HashMap<String, List<ErrorPattern>>();

	/** holds the patterns with error code as specialized type */
	private Map<String, List<ErrorPattern>> errorPatterns = new HashMap<String, List<ErrorPattern>>();

	/** error pattern visitor that automatically fills the ErrorMapper object */
	private Visitor visitor = new Visitor();


	public ErrorMapper() {
		// NOP
	}


	/**
	 * Patterns are keyed by identity: equal but distinct pattern objects are kept apart. Adding
	 * the same object twice replaces its value, but the visitor indexes it a second time, so its
	 * value is then reported twice per match.
	 */
	public void add(ErrorPattern pattern, E obj) {
		patternMap.put(pattern, obj);
		// The visitor files the pattern into the index for its type; a pattern that calls
		// visit(ErrorPattern) lands in the generic list and is tested against every code.
		pattern.accept(visitor);
	}


	/**
	 * A null list means no pattern is indexed under that key. Matches are appended to result,
	 * which is never cleared.
	 */
	private boolean testList(List<ErrorPattern> list, ErrorCode ec, Collection<E> result) {
		if (list == null) {
			return false;
		}

		boolean anyFound = false;

		for (ErrorPattern pattern : list) {
			if (pattern.matches(ec)) {
				result.add(patternMap.get(pattern));
				anyFound = true;
			}
		}

		return anyFound;
	}


	/**
	 * Determines the objects for the given error code.
	 * @param ec error code to test
	 * @param result collection that shall receive the matched objects
	 * @return true if at least one match has been found, false otherwise
	 */
	public boolean findMatches(ErrorCode ec, Collection<E> result) {
		// Indexes only narrow the candidates; each pattern's matches() still decides. The |= makes
		// every index get tested even after a hit.
		boolean b = testList(genericPatterns, ec, result);
		b |= testList(codePatterns.get(ec.getCode()), ec, result);
		b |= testList(classPatterns.get(ec.getErrorClass()), ec, result);
		b |= testList(accessPatterns.get(ec.getInterfaceAccess()), ec, result);
		b |= testList(applicationPatterns.get(ec.getInterfaceApplication()), ec, result);
		b |= testList(componentPatterns.get(ec.getComponent()), ec, result);
		b |= testList(errorPatterns.get(ec.getErrorCode()), ec, result);
		return b;
	}


	/**
	 * Determines the objects for an error code of a {@link ResultMessage}.
	 * @param msg result message with the error code to test
	 * @param result collection that shall receive the matched objects
	 * @return true if at least one match has been found, false otherwise
	 */
	public boolean findMatches(ResultMessage msg, Collection<E> result) {
		return findMatches(msg.getCode(), result);
	}


	/**
	 * Determines the objects for the error codes of a list of {@link ResultMessage}s.
	 * @param msgs result messages with the error codes to test
	 * @param result collection that shall receive the matched objects
	 */
	public void findMatches(Iterable<ResultMessage> msgs, Collection<E> result) {
		// The per-message results are ignored; result collects the matches of all messages, with
		// repeats when several messages map to the same object.
		for (ResultMessage msg : msgs) {
			findMatches(msg, result);
		}
	}


	/**
	 * Determines the objects for the error codes of all {@link ResultMessage}s
	 * of a response.
	 * @param resp response with the error codes to test
	 * @param result collection that shall receive the matched objects
	 */
	public void findMatches(Response resp, Collection<E> result) {
		findMatches(resp.getResultMessages(), result);
	}


	/**
	 * Filters a list of {@link ResultMessage}s by a set of error patterns.
	 * @param msgs list of result messages to be filter
	 * @param patterns the patterns used to select the result messages
	 * @return a new list containing all messages that satisfied at least one
	 * pattern
	 */
	public static List<ResultMessage> filter(Iterable<ResultMessage> msgs, ErrorPattern... patterns) {
		// Static and independent of any mapper's patterns. Thanks to the break, each message is
		// added at most once, in input order.
		List<ResultMessage> result = new ArrayList<ResultMessage>();
		for (ResultMessage msg : msgs) {
			ErrorCode ec = msg.getCode();
			for (ErrorPattern pattern : patterns) {
				if (pattern.matches(ec)) {
					result.add(msg);
					break;
				}
			}
		}
		return result;
	}


	/**
	 * visitor that automatically fills an {@link ErrorMapper} object
	 */
	private class Visitor implements ErrorPatternVisitor {
		/**
		 * Creates the bucket for a key on first use.
		 */
		private void add(Map<String, List<ErrorPattern>> map, String code, ErrorPattern pattern) {
			List<ErrorPattern> list = map.get(code);
			if (list == null) {
				list = new ArrayList<ErrorPattern>();
				map.put(code, list);
			}
			list.add(pattern);
		}

		public void visit(ErrorPattern pattern) {
			genericPatterns.add(pattern);
		}

		public void visit(SimplePattern pattern) {
			// findMatches looks this index up by the complete eleven-character code, so only a
			// pattern whose getCode() has that form is ever tested.
			add(codePatterns, pattern.getCode(), pattern);
		}

		/**
		 * Only the first non-null code set in the order error, application, component, class,
		 * access is indexed. A pattern that constrains several fields is filed under that one
		 * alone; its matches() checks the others.
		 */
		public void visit(GroupPattern pattern) {
			String[] temp;

			temp = pattern.getErrorCodes();
			if (temp != null) {
				for (String code : temp) {
					add(errorPatterns, code, pattern);
				}
			} else {
				temp = pattern.getApplicationCodes();
				if (temp != null) {
					for (String code : temp) {
						add(applicationPatterns, code, pattern);
					}
				} else {
					temp = pattern.getComponentCodes();
					if (temp != null) {
						for (String code : temp) {
							add(componentPatterns, code, pattern);
						}
					} else {
						temp = pattern.getClassCodes();
						if (temp != null) {
							for (String code : temp) {
								add(classPatterns, code, pattern);
							}
						} else {
							temp = pattern.getAccessCodes();
							if (temp != null) {
								for (String code : temp) {
									add(accessPatterns, code, pattern);
								}
							} else {
								// A group pattern with no code set at all is treated as generic
								// and tested against every code.
								genericPatterns.add(pattern);
							}
						}
					}
				}
			}
		}
	}
}
