/*
 * Queue-delete reply with no data beyond Response; accept() calls the QueueDeleteResponse
 * overload.
 */
package de.evdanor.rritoolkit.response;

/**
 * QueueDeleteResponse object.
 * 
 */

public class QueueDeleteResponse extends Response {

    @Override
    public void accept(final ResponseVisitor visitor) {
        visitor.visit(this);
    }

}
