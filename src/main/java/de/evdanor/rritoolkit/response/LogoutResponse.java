/*
 * Logout reply with no data beyond Response; accept() calls the visitor's LogoutResponse overload.
 */
package de.evdanor.rritoolkit.response;

/**
 * LogoutResponse object.
 * 
 */

public class LogoutResponse extends Response {

    @Override
    public void accept(final ResponseVisitor visitor) {
        visitor.visit(this);
    }

}
