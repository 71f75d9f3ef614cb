/*
 * Tests PerfOrbClient against a script engine reached over a plain socket and over the HTTP
 * tunnel, and tests an anonymous PerfOrbServer subclass. Requests are built by hand from a GIOP
 * header, an IIOP request header and an attribute container, and replies are read back field by
 * field. The engine's transcript, or the server's StringBuilder, shows what arrived.
 */
package com.velbetia.performer.recording.scripting.ipc.orb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

import standin.ScriptEngineStandIn;

/**
 * PerfOrbClient over a socket and over the HTTP tunnel, and a PerfOrbServer subclass.
 */
public class PerfOrbClientServerTest {

	private final ByteArrayOutputStream transcript = new ByteArrayOutputStream();

	/**
	 * Binds port 0 to obtain a free port and releases it at once, so that a server can bind it
	 * just afterwards.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private static void sendRecLog(PerfOrbClient client, int requestId, String text) throws Exception {
		PerfOrbIIOPRequestHeader request = new PerfOrbIIOPRequestHeader(requestId, true, "RecLog");
		PerfOrbAttrContainer attributes = new PerfOrbAttrContainer();
		attributes.addElement(new PerfOrbStringAttr(text));
		attributes.addElement(new PerfOrbIntegerAttr());
		// The GIOP header's size covers the IIOP header plus the attributes, hence the sum of the
		// two.
		client.send(new PerfOrbGIOPHeader(PerfOrbGIOPMsg.Request, request.perfOrbBytesToSend() + attributes.size()));
		client.send(request);
		client.send(attributes);
		client.flush();
	}

	/** Reads a reply of one unsigned value and the reserve integer; returns the value. */
	private static long readReply(InputStream in) throws Exception {
		// This header is read only to move the stream past it.
		new PerfOrbGIOPHeader().receive(in);
		PerfOrbIIOPReplyHeader reply = new PerfOrbIIOPReplyHeader();
		reply.receive(in);
		assertEquals(PerfOrbIIOPReplyHeader.NO_EXCEPTION, reply.getReplyStatus());
		PerfOrbUnsignedIntAttr value = new PerfOrbUnsignedIntAttr();
		value.receive(in);
		// The trailing integer is read and discarded so that the stream stops at the end of this
		// reply.
		new PerfOrbIntegerAttr().receive(in);
		return value.getUnsignedInt();
	}

	@Test
	public void clientSendsRequestsAndSkipsAReply() throws Exception {
		ScriptEngineStandIn engine = new ScriptEngineStandIn(0, -1, new HashMap<Long, String>(), new PrintStream(transcript, true));
		try {
			PerfOrbClient client = new PerfOrbClient("localhost", engine.getPort());
			sendRecLog(client, 1, "first");
			// After the first reply's GIOP header is read, client.receive() must consume the rest
			// of that reply so that readReply can parse the second reply from its start.
			new PerfOrbGIOPHeader().receive(client.mOrbIn);
			client.receive();
			sendRecLog(client, 2, "second");
			assertEquals(1, readReply(client.mOrbIn));
			client.close();
			// Each request is logged with its text, the default integer 0 and the answer 1.
			assertEquals("RecLog(\"first\", 0) -> (1)\nRecLog(\"second\", 0) -> (1)\n", transcript.toString());
		} finally {
			engine.close();
		}
	}

	@Test
	public void httpTunnelCarriesARequestSplitOverPosts() throws Exception {
		int httpPort = freePort();
		ScriptEngineStandIn engine = new ScriptEngineStandIn(0, httpPort, new HashMap<Long, String>(), new PrintStream(transcript, true));
		try {
			PerfOrbClient client = new PerfOrbClient("localhost", httpPort, true);
			// A 5000-character text makes this request large enough to span tunnel posts; the
			// short request after it checks that the tunnel still works.
			char[] text = new char[5000];
			Arrays.fill(text, 'z');
			sendRecLog(client, 1, new String(text));
			assertEquals(1, readReply(client.mOrbIn));
			sendRecLog(client, 2, "short");
			assertEquals(1, readReply(client.mOrbIn));
			client.close();
			assertEquals("RecLog(\"" + new String(text) + "\", 0) -> (1)\nRecLog(\"short\", 0) -> (1)\n", transcript.toString());
		} finally {
			engine.close();
		}
	}

	/** A server that notes each RecLog request in handled and answers 7. */
	private static PerfOrbServer recLogServer(int port, final StringBuilder handled) throws Exception {
		return new PerfOrbServer(port) {
			@Override
			public int handleRequest(PerfOrbAttrContainer replyParams, String operation, int requestId, boolean responseExpected) {
				try {
					PerfOrbStringAttr text = new PerfOrbStringAttr();
					// The handler reads the request parameters itself from orbIn, in the order
					// they were sent: first the text, then the integer.
					text.receive(orbIn);
					new PerfOrbIntegerAttr().receive(orbIn);
					handled.append(operation + " #" + requestId + " " + text.getShortendString());
				} catch (Exception e) {
					// The override declares no checked exceptions, so read failures are wrapped.
					throw new IllegalStateException(e);
				}
				replyParams.addElement(new PerfOrbUnsignedIntAttr(7));
				replyParams.addElement(new PerfOrbIntegerAttr(0));
				// Values 7 and 0 match what readReply parses: one unsigned value, then the
				// integer.
				return PerfOrbIIOPReplyHeader.NO_EXCEPTION;
			}

			@Override
			public void handleReply(int requestId, PerfOrbGIOPHeader reply) {
			}
		};
	}

	@Test(timeout = 10000)
	public void serverSubclassAnswersAClientRequest() throws Exception {
		int port = freePort();
		StringBuilder handled = new StringBuilder();
		PerfOrbServer server = recLogServer(port, handled);
		Thread serving = new Thread(server::Server);
		serving.start();

		// This connection sends only the magic bytes and closes; the server must survive it and
		// still serve the next client.
		try (Socket dropped = new Socket("localhost", port)) {
			dropped.getOutputStream().write(PerfOrbGIOPHeader.MAGIC);
		}
		PerfOrbClient client = new PerfOrbClient("localhost", port);
		sendRecLog(client, 5, "hello");
		assertEquals(7, readReply(client.mOrbIn));
		client.close();
		server.close();
		// Closing the server must end the Server loop; the join waits at most 5 seconds before
		// isAlive is checked.
		serving.join(5000);
		assertEquals("RecLog #5 hello", handled.toString());
		assertTrue(!serving.isAlive());
	}

	@Test
	public void serverRefusesATakenPortAndClosesBeforeAnyClient() throws Exception {
		int port = freePort();
		PerfOrbServer server = recLogServer(port, new StringBuilder());
		try {
			// A second server on a port the first still holds throws BindException from its
			// constructor.
			recLogServer(port, new StringBuilder());
			fail("a second server took the port");
		} catch (BindException e) {
		}
		server.close();
		// Rebinding works only if close released the port.
		new ServerSocket(port).close();
	}
}
