/*
 * Gives the response-specific visit methods a default that forwards each response to
 * visit(Response), which does nothing. A subclass overrides only the response types it handles,
 * and can override visit(Response) to get one shared fallback for all the others. The forwarding
 * is chosen by static overload resolution, so it reaches the subclass's visit(Response) if there
 * is one.
 */
package de.evdanor.rritoolkit.response;

public abstract class AbstractResponseVisitor implements ResponseVisitor {
	/**
	 * Shared fallback for all forwarded types; being empty, any response type a subclass does not
	 * override is silently ignored.
	 */
	@Override
	public void visit(Response response) {
		// NOP
	}


	@Override
	public void visit(ContactCheckResponse response) {
		// The cast makes the call resolve to the visit(Response) overload; without it, overload
		// resolution would pick this same method again and recurse until the stack overflows.
		visit((Response)response);
	}


	@Override
	public void visit(ContactCreateResponse response) {
		visit((Response)response);
	}


	@Override
	public void visit(ContactInfoResponse response) {
		visit((Response)response);
	}


	@Override
	public void visit(ContactUpdateResponse response) {
		visit((Response)response);
	}


	@Override
	public void visit(DomainChangeHolderResponse response) {
		visit((Response)response);
	}


	@Override
	public void visit(DomainChangeProvResponse response) {
		visit((Response)response);
	}


	@Override
	public void visit(DomainCheckResponse response) {
		visit((Response)response);
	}


	@Override
	public void visit(DomainCreateResponse response) {
		visit((Response)response);
	}


	@Override
	public void visit(DomainDeleteResponse response) {
		visit((Response)response);
	}


	@Override
	public void visit(DomainInfoResponse response) {
		visit((Response)response);
	}


	@Override
	public void visit(DomainTransitResponse response) {
		visit((Response)response);
	}


	@Override
	public void visit(DomainUpdateResponse response) {
		visit((Response)response);
	}


	@Override
	public void visit(DomainMigrateDescrResponse response) {
		visit((Response)response);
	}


	@Override
	public void visit(LoginResponse response) {
		visit((Response)response);
	}


	@Override
	public void visit(LogoutResponse response) {
		visit((Response)response);
	}


	@Override
	public void visit(QueueDeleteResponse response) {
		visit((Response)response);
	}


	@Override
	public void visit(QueueReadResponse response) {
		visit((Response)response);
	}


	@Override
	public void visit(AuthInfo1CreateResponse response) {
		visit((Response)response);
	}


	@Override
	public void visit(AuthInfo1DeleteResponse response) {
		visit((Response)response);
	}


	@Override
	public void visit(AuthInfo2CreateResponse response) {
		// The same forwarding applies here, so a subclass of this class stays valid if it
		// overrides none of these methods.
		visit((Response)response);
	}
}
