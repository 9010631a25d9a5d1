/*
 * Login reply with no data beyond Response; accept() calls the visitor's LoginResponse overload.
 */
package de.evdanor.rritoolkit.response;

/**
 * LoginResponse object.
 * 
 */

public class LoginResponse extends Response {

    @Override
    public void accept(final ResponseVisitor visitor) {
        visitor.visit(this);
    }

}
