package de.evdanor.rritoolkit.message;

/**
 * Represents a message announcing the deletion of a domain name together with
 * the results reported for it.
 */
public class AuthInfo2DeleteMessage extends DeleteMessageBase {

    /**
     * Double dispatch: calls the visit overload for this concrete type.
     */
    @Override
    public void accept(MessageVisitor visitor) {
        visitor.visit(this);
    }

}
