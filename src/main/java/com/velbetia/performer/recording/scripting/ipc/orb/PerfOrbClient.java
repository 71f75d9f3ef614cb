package com.velbetia.performer.recording.scripting.ipc.orb;

import com.velbetia.performer.recording.scripting.ipc.httpwrap.SocketHttpWrap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Writes serialised headers and attributes to the peer over a plain socket or a SocketHttpWrap.
 * Exactly one of the two is non-null after construction.
 */
public class PerfOrbClient {
	public static final String NEW_LINE = "\r\n";
	private String mHost = null;
	private int mPort = -1;
	private Socket mSocket = null;
	private SocketHttpWrap mSocketWrap = null;
	protected OutputStream mOrbOut = null;
	protected InputStream mOrbIn = null;

	public PerfOrbClient() throws Exception {
		this("localhost", 4321);
	}

	/**
	 * Creates PerfOrbClient
	 * 
	 * @param host :
	 *            host address.
	 * @param port :
	 *            port number.
	 * @throws Exception
	 *             in case of errors.
	 */
	public PerfOrbClient(String host, int port) throws Exception {
		this(host, port, false);
	}

	/**
	 * Creates PerfOrbClient
	 * 
	 * @param host :
	 *            host address.
	 * @param port :
	 *            port number.
	 * @param useSocketWrapper :
	 *            indicates if we should wrap socket input and output streams in
	 *            order to use them from web server client side.
	 * @throws Exception
	 *             in case of errors.
	 */
	public PerfOrbClient(String host, int port, boolean useSocketWrapper)
			throws Exception {
		mHost = host;
		mPort = port;

		if (useSocketWrapper) {
			mSocketWrap = new SocketHttpWrap(host, port, "_ScriptEngine_");
			mOrbOut = mSocketWrap.getOutputStream();
			mOrbIn = mSocketWrap.getInputStream();
		} else {
			mSocket = new Socket(host, port);
			// Writes stay in the 1024-byte buffer until flush() or close(), so callers must flush
			// after each message.
			mOrbOut = new BufferedOutputStream(mSocket.getOutputStream(), 1024);
			mOrbIn = new BufferedInputStream(mSocket.getInputStream(), 1024);
		}
	}

	/**
	 * Retrieve protected socket object.
	 * 
	 * @return protected socket object
	 */
	protected Object getSocket() {
		// Returns whichever transport is active.
		return (mSocket != null) ? mSocket : mSocketWrap;
	}

	/**
	 * Retrieve host address.
	 * 
	 * @return host address.
	 */
	public String getHost() {
		return mHost;
	}

	/**
	 * Retrieve port number used by PerfOrbClient.
	 * 
	 * @return port number.
	 */
	public int getPort() {
		return mPort;
	}

	/**
	 * Send PerfOrb serializeable object to peer.
	 * 
	 * @param so :
	 *            reference to PerfOrbSerializeable object to be sent.
	 * @throws Exception
	 *             when IO errors occurs.
	 */
	public synchronized void send(PerfOrbSerializeable so) throws Exception {
		// Only perfOrbBytesToSend bytes are written, because the marshalled array can be longer.
		mOrbOut.write(so.perfOrbMarshalling(), 0, so.perfOrbBytesToSend());
	}

	/**
	 * Send PerfOrb iterator object to peer.
	 * 
	 * @param io :
	 *            reference to PerfOrbSerializeable object.
	 * @throws Exception
	 *             when IO errors occurs.
	 * @see PerfOrbIterator
	 */
	public synchronized void send(PerfOrbIterator io) throws Exception {
		// Synchronized and re-entrant with send(so), so items from other threads cannot interleave
		// inside one message.
		PerfOrbSerializeable so = null;

		// Resets the iterator's shared cursor, so sending always starts from the first item.
		io.gotoFirstItem();
		while (io.hasNext()) {
			so = io.next();
			send(so);
		}
	}

	/**
	 * Receive: skips whatever bytes are currently available.
	 * 
	 * @throws Exception
	 *             when IO errors occurs.
	 */
	public void receive() throws Exception {
		int a = 0;

		// The reply is not parsed. Only bytes already available are discarded, so a reply that has
		// not arrived yet is left in the stream.
		a = mOrbIn.available();

		if (a > 0)
			a = (int) mOrbIn.skip(a);
	}

	/**
	 * Flush out data present in stream outout.
	 * 
	 * @throws Exception
	 *             when IO errors occurs.
	 */
	public void flush() throws Exception {
		mOrbOut.flush();
	}

	/**
	 * Close PerfOrbClient connection.
	 * 
	 * @throws Exception
	 *             when IO errors occurs.
	 */
	public void close() throws Exception {
		// Flush first so buffered bytes reach the peer. Fields are nulled afterwards, so a second
		// close throws NullPointerException.
		mOrbOut.flush();
		mOrbOut.close();
		mOrbOut = null;

		mOrbIn.close();
		mOrbIn = null;

		if (mSocket != null)
			mSocket.close();

		if (mSocketWrap != null)
			mSocketWrap.close();

		mSocket = null;
		mSocketWrap = null;
	}

	/**
	 * Test purpose for now.
	 * 
	 * @param args :
	 *            command line arguments.
	 */
	public static void main(String args[]) {
		PerfOrbClient perfOrbClient = null;

		try {
			// The system properties point the test at another engine, e.g. one on this machine.
			perfOrbClient = new PerfOrbClient(System.getProperty("scriptengine.host", "orb-host.example"),
					Integer.getInteger("scriptengine.port", 4321).intValue());

			PerfOrbGIOPHeader giopH = new PerfOrbGIOPHeader(PerfOrbGIOPMsg.Request, 0);
			PerfOrbIIOPRequestHeader iiopH = new PerfOrbIIOPRequestHeader(1,
					true, "RecLog");
			PerfOrbAttrContainer attrCont = new PerfOrbAttrContainer(2);

			attrCont.addElement(new PerfOrbStringAttr("000"));
			attrCont.addElement(new PerfOrbIntegerAttr());
			// The message size counts the request header and attributes but not the GIOP header.
			// It must be computed after all attributes are added.
			giopH.setMsgSize(attrCont.size() + iiopH.perfOrbBytesToSend());

			System.out.println("giopH size = " + giopH.perfOrbBytesToSend());
			System.out.println(giopH);

			System.out.println("iiopH size = " + iiopH.perfOrbBytesToSend());
			System.out.println(iiopH);

			System.out.println("attr size = " + attrCont.size());
			System.out.println(attrCont);

			for (int i = 0; i < 1; i++) {
				iiopH.setRequestId(i + 1);
				iiopH.setOperation("RecLog");

				// Order on the wire: GIOP header, request header, attributes; then flush so the
				// buffered message is sent.
				perfOrbClient.send(giopH);
				perfOrbClient.send(iiopH);
				perfOrbClient.send(attrCont);
				perfOrbClient.flush();

				perfOrbClient.receive();

				Thread.sleep(500);
			}

			perfOrbClient.close();
		} catch (Exception e) {
			System.out.println(e);
		}
	}
}
