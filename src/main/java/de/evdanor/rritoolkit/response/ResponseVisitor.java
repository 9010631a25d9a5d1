package de.evdanor.rritoolkit.response;

/**
 * Response visitor.
 */

public interface ResponseVisitor {

    /** Receive Response object */
    public void visit(final Response obj);

    /** Receive ContactCheckResponse object */
    public void visit(final ContactCheckResponse obj);

    /** Receive ContactCreateResponse object */
    public void visit(final ContactCreateResponse obj);

    /** Receive ContactInfoResponse object */
    public void visit(final ContactInfoResponse obj);

    /** Receive ContactUpdateResponse object */
    public void visit(final ContactUpdateResponse obj);

    /** Receive DomainChangeHolderResponse object */
    public void visit(final DomainChangeHolderResponse obj);

    /** Receive DomainChangeProvResponse object */
    public void visit(final DomainChangeProvResponse obj);

    /** Receive DomainCheckResponse object */
    public void visit(final DomainCheckResponse obj);

    /** Receive DomainCreateResponse object */
    public void visit(final DomainCreateResponse obj);

    /** Receive DomainDeleteResponse object */
    public void visit(final DomainDeleteResponse obj);

    /** Receive DomainInfoResponse object */
    public void visit(final DomainInfoResponse obj);

    /** Receive DomainTransitResponse object */
    public void visit(final DomainTransitResponse obj);

    /** Receive DomainUpdateResponse object */
    public void visit(final DomainUpdateResponse obj);

    /** Receive DomainMigrateDescrResponse object */
    public void visit(final DomainMigrateDescrResponse obj);

    /** Receive LoginResponse object */
    public void visit(final LoginResponse obj);

    /** Receive LogoutResponse object */
    public void visit(final LogoutResponse obj);

    /** Receive QueueDeleteResponse object */
    public void visit(final QueueDeleteResponse obj);

    /** Receive QueueReadResponse object */
    public void visit(final QueueReadResponse obj);

    /** Receive AuthInfo1CreateResponse object */
    public void visit(final AuthInfo1CreateResponse obj);

    /** Receive AuthInfo1DeleteResponse object */
    public void visit(final AuthInfo1DeleteResponse obj);

    /** Receive AuthInfo2CreateResponse object */
    public void visit(final AuthInfo2CreateResponse obj);
}
