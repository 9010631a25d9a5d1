package de.evdanor.rritoolkit.response;

/**
 * GroupPattern. Matches against all set fields, logically "anded" together.
 * 
 */

public class GroupPattern implements ErrorPattern {

    /**
     * Null leaves a field unconstrained. A non-null array requires the code's field to equal one
     * entry, so an empty array matches nothing. Fields are ANDed together and entries within a
     * field are ORed.
     */
    private String[] classCodes;
    private String[] accessCodes;
    private String[] applicationCodes;
    private String[] componentCodes;
    private String[] errorCodes;

    /** Construct a pattern with no fields set */
    public GroupPattern() {
        // nothing to do
    }

    /**
     * Constructor which takes five strings or nulls.
     * 
     * @param classCode
     *            The class code (first item in error code left part)
     * @param accessCode
     *            The access code (2nd item in error code left part)
     * @param applicationCode
     *            The application code (3rd item in error code left part)
     * @param componentCode
     *            The component code (4th item in error code left part)
     * @param errorCode
     *            The error code (last element, within right part)
     */
    public GroupPattern(final String classCode, final String accessCode, final String applicationCode,
            final String componentCode, final String errorCode) {
        // A null argument leaves that field unconstrained. With all five null, the pattern matches
        // any non-null ErrorCode.
        classCodes = classCode == null ? null : new String[] { classCode };
        accessCodes = accessCode == null ? null : new String[] { accessCode };
        applicationCodes = applicationCode == null ? null : new String[] { applicationCode };
        componentCodes = componentCode == null ? null : new String[] { componentCode };
        errorCodes = errorCode == null ? null : new String[] { errorCode };
    }

    /**
     * Set class code.
     * @param codes List of allowed class codes to match against.
     * @return This object to allow chaining of Set-methods.
     */
    public GroupPattern setClassCodes(final String ... codes) {
        // The array is stored as given, not copied, so later changes to it by the caller change
        // the pattern. Calling with no arguments stores an empty array that matches nothing, while
        // an explicit null array removes the constraint.
        classCodes = codes;
        return this;
    }

    /**
     * Get class code.
     * @return List of class codes to match against.
     */
    public String[] getClassCodes() {
        return classCodes;
    }

    /**
     * Set access code.
     * @param codes List of allowed access codes to match against.
     * @return This object to allow chaining of Set-methods.
     */
    public GroupPattern setAccessCodes(final String ... codes) {
        accessCodes = codes;
        return this;
    }

    /**
     * Get access code.
     * @return List of access codes to match against.
     */
    public String[] getAccessCodes() {
        return accessCodes;
    }

    /**
     * Set application code.
     * @param codes List of allowed application codes to match against.
     * @return This object to allow chaining of Set-methods.
     */
    public GroupPattern setApplicationCodes(final String ... codes) {
        applicationCodes = codes;
        return this;
    }

    /**
     * Get application code.
     * @return List of application codes to match against.
     */
    public String[] getApplicationCodes() {
        return applicationCodes;
    }

    /**
     * Set component code.
     * @param codes List of allowed component codes to match against.
     * @return This object to allow chaining of Set-methods.
     */
    public GroupPattern setComponentCodes(final String ... codes) {
        componentCodes = codes;
        return this;
    }

    /**
     * Get component code.
     * @return List of component codes to match against.
     */
    public String[] getComponentCodes() {
        return componentCodes;
    }

    /**
     * Set error code.
     * @param codes List of allowed error codes to match against.
     * @return This object to allow chaining of Set-methods.
     */
    public GroupPattern setErrorCodes(final String ... codes) {
        errorCodes = codes;
        return this;
    }

    /**
     * Get error code.
     * @return List of error codes to match against.
     */
    public String[] getErrorCodes() {
        return errorCodes;
    }

    /**
     * Match against passed ErrorCode. This method performs the actual matching test.
     * @param code The error-code to match against.
     * @return True if the pattern matches.
     */
    @Override
    public boolean matches(final ErrorCode code) {
        // A null code never matches, even when no field is set.
        if (code == null) {
            return false;
        }

        if (classCodes != null) {
            boolean found = false;
            final String value = code.getErrorClass();
            for (final String c : classCodes) {
                // Entries must be non-null, since equals is called on the entry. A null value from
                // the code only fails the comparison.
                if (c.equals(value)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }

        if (accessCodes != null) {
            boolean found = false;
            final String value = code.getInterfaceAccess();
            for (final String c : accessCodes) {
                if (c.equals(value)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }

        if (applicationCodes != null) {
            boolean found = false;
            final String value = code.getInterfaceApplication();
            for (final String c : applicationCodes) {
                if (c.equals(value)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }

        if (componentCodes != null) {
            boolean found = false;
            final String value = code.getComponent();
            for (final String c : componentCodes) {
                if (c.equals(value)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }

        if (errorCodes != null) {
            boolean found = false;
            final String value = code.getErrorCode();
            for (final String c : errorCodes) {
                if (c.equals(value)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }

        // Reached only when every non-null field found an equal entry.
        return true;
    }

    /**
     * Internal method for Visitor pattern
     * 
     * @param visitor
     *            The visitor object
     */
    @Override
    public void accept(final ErrorPatternVisitor visitor) {
        visitor.visit(this);
    }
}
