package de.evdanor.rritoolkit.message;

/**
 * Represents a message informing the caller that a domain was deleted,
 * together with the results reported for it.
 */
public class DomainDeleteMessage extends DeleteMessageBase {

    /**
     * Double dispatch to the visit overload for this concrete type.
     */
    @Override
    public void accept(MessageVisitor visitor) {
        visitor.visit(this);
    }

}
