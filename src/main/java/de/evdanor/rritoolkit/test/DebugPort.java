/*
 * Wraps a Port so that each request, and its response or exception, is printed to standard error.
 * Results and exceptions pass through unchanged.
 */
package de.evdanor.rritoolkit.test;

import de.evdanor.rritoolkit.Port;
import de.evdanor.rritoolkit.request.Request;
import de.evdanor.rritoolkit.response.Response;

import java.io.IOException;

public class DebugPort implements Port {

	private Port port;

	public DebugPort(final Port thePort) {
		this.port = thePort;
	}

	@Override
	public Response execute(final Request request) throws IOException {
		// The thread id and name let interleaved output from parallel callers be matched to its
		// request.
		Thread thread = Thread.currentThread();
		String name = "thread " + thread.getId() + " (" + thread.getName()
				+ ")";

		System.err.println(name + " sending:");
		System.err.println(request);
		System.err.println();

		try {
			Response resp = this.port.execute(request);

			System.err.println(name + " received:");
			System.err.println(resp);
			System.err.println();

			return resp;
		} catch (IOException e) {
			System.err.println(name + " caught an exception:");
			e.printStackTrace(System.err);
			throw e;
		}
	}
}
