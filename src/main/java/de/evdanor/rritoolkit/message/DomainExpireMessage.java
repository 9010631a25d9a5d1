package de.evdanor.rritoolkit.message;

/**
 * Represents a message informing the caller about expired domains.
 */
public class DomainExpireMessage extends ExpireMessageBase {

    /**
     * Double dispatch to the visit overload for this concrete type.
     */
    @Override
    public void accept(MessageVisitor visitor) {
        visitor.visit(this);
    }

}
