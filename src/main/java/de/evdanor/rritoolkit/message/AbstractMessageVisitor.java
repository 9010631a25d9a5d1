/*
 * Implements every visit method as a no-op, so a subclass overrides only the message types it
 * handles, and any other message passed to accept is ignored.
 */
package de.evdanor.rritoolkit.message;

public abstract class AbstractMessageVisitor implements MessageVisitor {

    @Override
    public void visit(ChangeProvAuthInfoMessage msg) {
    }

    @Override
    public void visit(DomainExpireMessage msg) {
    }

    @Override
    public void visit(DomainExpireWarningMessage msg) {
    }

    @Override
    public void visit(AuthInfoExpireMessage msg) {
    }

    @Override
    public void visit(AuthInfo2NotifyMessage msg) {
    }

    @Override
    public void visit(DeleteLegalMessage msg) {
    }

    @Override
    public void visit(DomainDeleteMessage msg) {
    }

    @Override
    public void visit(AuthInfo2DeleteMessage msg) {
    }

}
