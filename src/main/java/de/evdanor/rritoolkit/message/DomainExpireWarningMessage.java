package de.evdanor.rritoolkit.message;

/**
 * Represents a warning message informing the caller about upcoming domain
 * expirations.
 */
public class DomainExpireWarningMessage extends ExpireMessageBase {

    /**
     * Double dispatch to the visit overload for this concrete type.
     */
    @Override
    public void accept(MessageVisitor visitor) {
        visitor.visit(this);
    }

}
