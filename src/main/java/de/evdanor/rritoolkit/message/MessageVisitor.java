/*
 * Each concrete message's accept calls the overload for its own class, so an implementation gets
 * one method per type instead of instanceof checks.
 */
package de.evdanor.rritoolkit.message;

public interface MessageVisitor {

    void visit(ChangeProvAuthInfoMessage msg);

    void visit(DomainExpireMessage msg);

    void visit(DomainExpireWarningMessage msg);

    void visit(AuthInfoExpireMessage msg);

    void visit(AuthInfo2NotifyMessage msg);

    void visit(DeleteLegalMessage msg);

    void visit(DomainDeleteMessage msg);

    void visit(AuthInfo2DeleteMessage msg);

}
