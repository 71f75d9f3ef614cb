package com.velbetia.performer.recording.scripting.ipc.httpwrap;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.util.Random;

/** HTTP version of a socket, currently supports only IN and OUT. A "Socket" style
 * interface for HTTP transport of streams.
 * Underneath, this may be a request/response protocol, and,
 * because the performer engine uses a reader thread, this is
 * kept quite clean - using 2 URL, one for writing and one for
 * reading.
 * For a base url like:<br><br>
 * 
 * <code>http://203.0.113.44:8080/jsp/</code><br><br>
 *   
 * the following urls would be expected to dispatch to the server
 * side dispatcher:<br><br>
 * 
 * <code>http://203.0.113.44:8080/jsp/In</code><br>
 * <code>http://203.0.113.44:8080/jsp/Out</code><br><br>
 * 
 */
public class SocketHttpWrap {
	     /** our input. */
	     private InputStreamClientHttpWrap mInWrap;
	     
	     /** our output. */
	     private OutputStreamClientHttpWrap mOutWrap;
	     
	     /** tell the client ID of the script thread */
	     private int mClientId;
	     
	     // --------------------------------------------------
	     // ---------------- constructors --------------------
	     // --------------------------------------------------
	     
	     public SocketHttpWrap(String url) throws Exception {
	    	 // like: http://localhost:8080/JavaRec/
	    	 
	    	 mClientId = hashCode();
	    	 // -(x+1) maps negatives into 0..MAX_VALUE without overflow: -1 becomes 0, and
	    	 // MIN_VALUE becomes MAX_VALUE.
	    	 if (mClientId < 0) mClientId = -(mClientId + 1); // make > 0
	    	 // Zero (from hashCode 0 or -1) is replaced by a random ID. nextInt()+1 can wrap to
	    	 // MIN_VALUE, so the loop repeats until the result is positive.
	    	 if (mClientId <= 0)
	    		 // create random ID
	    		 do mClientId = (new Random()).nextInt() + 1; 
	    		 while (mClientId <= 0);
	     
	     	// The input wrapper connects and blocks on its dummy read in its constructor. The
	     	// output wrapper only stores the URL and connects on each send.
	     	try {
		    	// URL
		     	 mInWrap = new InputStreamClientHttpWrap (url+"In", mClientId);
		         mOutWrap = new OutputStreamClientHttpWrap (url+"Out", mClientId);   
	     	}
	     	catch (MalformedURLException e) {
	     		// Only a malformed URL is translated here; other failures propagate unchanged.
	     		throw new IOException ("Connecting "+url+" failed.");
	    	}
	     }

	     // convenience constructor
	     public SocketHttpWrap(String host, int port, String path)
	             throws Exception {
	    	 
	    	 this ("http://"+host+":"+port+"/"+path);
	     }
	     
	     public SocketHttpWrap(String host, int port)
	             throws Exception {     
	    	 this (host, port, "");
	     }
	     
	     public SocketHttpWrap(InetAddress address, int port)
	             throws Exception {
	    	 
	    	 // InetAddress.getHostName() may perform a reverse lookup before the URL is built.
	    	 this (address.getHostName(), port);
	     }
	     
	     // the local address & port are ignored, because we
	     // communicate by HTTP
	     public SocketHttpWrap(InetAddress address, int port,
	    		 InetAddress localAddr, int localPort)
	             throws Exception {     
	    	 
	    	 this (address.getHostName(), port);
	     }  
	     
	     // -- convenience hint to use SSL
	     public SocketHttpWrap(String host, int port, boolean trySsl) throws Exception {
			 // trySsl is ignored; the URL is always plain http.
			 this (host, port);
	     }
		     
	     public SocketHttpWrap(InetAddress address, int port, boolean trySsl)
	             throws Exception {
			 this (address.getHostName(), port);
	     }
		     
	     public SocketHttpWrap(String host, int port, InetAddress localAddr, int localPort)
	             throws Exception {
			 this (host, port);
	     }
		 	     
	     // --------------------------------------------------
	     // ---------------- Public ----------------
	     // --------------------------------------------------
	     
	     public OutputStream getOutputStream() throws Exception {	    	 
	    	 // The same buffered wrapper is returned every time; data leaves only on flush() or
	    	 // when the buffer fills.
	    	 return mOutWrap;
	     }
	     
		 public InputStream getInputStream() throws Exception {	    	 
			 // Returns the input wrapper's current stream; after tryInputReconnect() callers must
			 // use the new one.
			 return mInWrap.getInputStream();
		 }
		     
		// this socket cannot be troubled by failed IO, thus it's
		// synchronization should prevent for calling close() concurrently
        public synchronized void close() throws Exception {
        	// we cannot be closed
        }
      
		 // this is here for convenience for the settingup code, trying
		 // to get another connect to the server when the last connection is already
		 // dead. Typically, this must be calle by the reader thread.
		 // - the writer [script engine] does not need this, because it can always
		 // send and then simply fails - but the reader needs to try to read and
		 // see that it fails!
		 public synchronized InputStream tryInputReconnect() throws Exception {
			 // Synchronized with close(). The new input connection is opened without the client ID
			 // header.
			 return mInWrap.tryReconnect();
		 }
}
