/*
 * Serves ORB requests over a listening socket opened by the constructor. Server() accepts
 * connections one after another and reads a GIOP header and then an IIOP request header from each.
 * It passes the operation, request id and reply flag to the subclass's handleRequest, whose result
 * becomes the reply status. When a reply is expected it writes back the headers and two reply
 * attributes. The stream and socket fields are shared with close(), which shuts them down.
 */
package com.velbetia.performer.recording.scripting.ipc.orb;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public abstract class PerfOrbServer {

	private int port = -1;
	private ServerSocket serverSocket = null;
	private Socket sock = null;

	protected OutputStream orbOut = null;
	protected InputStream orbIn = null;
	private PerfOrbGIOPHeader giopRequestHeader;
	private PerfOrbIIOPRequestHeader iiopRequestHeader;
	private PerfOrbAttrContainer replyAttributes;
	/**
	 * Unlike the request objects, which are built fresh for each connection, this reply header is
	 * reused and only has its status reset.
	 */
	private PerfOrbIIOPReplyHeader iiopReplyHeader = new PerfOrbIIOPReplyHeader();

	public PerfOrbServer(int port) throws IOException {
		this.port = port;
		try {
			serverSocket = new ServerSocket(port);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Each accepted connection carries exactly one request. accept never returns null, so the loop
	 * ends only when accept throws, for example after close() has closed the listening socket.
	 */
	public void Server() {
		try {
			while((sock = serverSocket.accept()) != null) {
				try {
					orbIn = sock.getInputStream();
					orbOut = sock.getOutputStream();
				
					giopRequestHeader = new PerfOrbGIOPHeader();
					iiopRequestHeader = new PerfOrbIIOPRequestHeader();
					replyAttributes = new PerfOrbAttrContainer();
				
					// Both headers read from the same stream, so the GIOP header has to come
					// first.
					giopRequestHeader.receive(orbIn);
					iiopRequestHeader.receive(orbIn);
				
					// The subclass fills replyAttributes, and its int result is stored as the
					// reply status.
					iiopReplyHeader.setReplyStatus(handleRequest(replyAttributes, 
						iiopRequestHeader.getOperation(), 
						iiopRequestHeader.getRequestId(), 
						iiopRequestHeader.getReplyExp()));
				
					// A request that expects no reply gets nothing written back, but its
					// connection is still closed.
					if(iiopRequestHeader.getReplyExp()) {
						// The request's own GIOP header is sent back as the reply's GIOP header.
						orbOut.write(giopRequestHeader.perfOrbMarshalling(),
							0, giopRequestHeader.perfOrbBytesToSend());
						
	        			orbOut.write(iiopReplyHeader.perfOrbMarshalling(),
	        			    0, iiopReplyHeader.perfOrbBytesToSend());
	        			// Only elements 0 and 1 are written, so handleRequest has to add at least
	        			// two attributes.
	        			orbOut.write(replyAttributes.elementAt(0).perfOrbMarshalling(),
	        			    0, replyAttributes.elementAt(0).perfOrbBytesToSend());
	        			orbOut.write(replyAttributes.elementAt(1).perfOrbMarshalling(),
	        			    0, replyAttributes.elementAt(1).perfOrbBytesToSend());
					
						orbOut.flush();
					}
				} catch(Exception e) {
					e.printStackTrace();
				} finally {
					// Closing in finally frees the client socket even when reading or handling
					// throws.
					sock.close();
					sock = null;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		System.out.println(sock == null);
	}


	public abstract int handleRequest(PerfOrbAttrContainer reply_params,
		String operation, int requestId, boolean response_expected);


	public abstract void handleReply(int requestId, PerfOrbGIOPHeader reply);

	/**
	 * The exception is printed as a shutdown trace, not thrown. Closing serverSocket makes a
	 * blocked accept in Server() throw and end its loop.
	 */
	public void close() throws Exception {
		PerfOrbCloseException poce = new PerfOrbCloseException(this,
				"Close connection to PerfOrb server: " + port);
		poce.printStackTrace();

		if(orbOut != null) {
			orbOut.flush();
			orbOut.close();
		}
		orbOut = null;
		
		if(orbIn != null)
			orbIn.close();
		orbIn = null;
		
		if(serverSocket != null)
			serverSocket.close();
		serverSocket = null;
		if(sock != null)
			sock.close();
		sock = null;
	}
} // End class PerfOrbServer
