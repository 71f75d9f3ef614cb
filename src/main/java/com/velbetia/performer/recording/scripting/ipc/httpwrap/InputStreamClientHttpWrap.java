package com.velbetia.performer.recording.scripting.ipc.httpwrap;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/** wraps into HTTP for crossing many firewalls.
 */
public final class InputStreamClientHttpWrap {	
	
	/** tell the client ID of the script thread */
	public int mClientId;
	
	/** cached connection */
	URL mUrl;
	URLConnection mCon;
	InputStream mIn;
	int mBufSize;
	
	/** constructor. */
	public InputStreamClientHttpWrap (String url, int clientId) throws Exception {
		// Buffer size 0 gives an unbuffered stream.
		this (url, 0, clientId);
	}
	

	/** constructor. */
	public InputStreamClientHttpWrap (String url, int bufferSize, int clientId)
			throws Exception {
		
		System.out.println ("InputStreamClientHttpWrap (#105): try to connect to "+url);
		
		mBufSize = bufferSize;
		mClientId = clientId;
		
		mUrl = new URL (url);	
		
		// Open, set the header, then connect: URLConnection rejects request properties once
		// connected.
		mCon = mUrl.openConnection();
		mCon.setDoInput(true);
		mCon.setDoOutput(false);
		
		// put ID just to be sure - normally the cookie is already set
		mCon.setRequestProperty ("X-JavaRec-RemoteScriptEngineClientId", Integer.toString(mClientId));
	
		mCon.connect();
				
		// Only a positive size wraps the stream; zero or negative returns the raw connection
		// stream.
		if (mBufSize > 0)
			// make it buffered
			mIn = new BufferedInputStream (mCon.getInputStream(), mBufSize);
		else
			// not buffered
			mIn = mCon.getInputStream();
				
		// have to do a dummy read, because some of the communcation
		// headerfields come here now; without that, we'd get them with the
		// first read command which can be disturbing (e.g. if faking a reply
		// to a script command)
		// (no need to read and display the read value)
		mIn.read();
				
	}
	
	/** tries a reconnect. only works if server does give the same session as cookie */
	public InputStream tryReconnect () throws Exception {
		
		System.out.println ("InputStreamClientHttpWrap: try to reconnect.");
		
		// Reconnect reuses the stored URL and buffer size but sets no client ID header.
		mCon = mUrl.openConnection();
		mCon.setDoInput(true);
		mCon.setDoOutput(false);
		// (no, no  cookie clientId)
			
		mCon.connect();
																	
		if (mBufSize > 0)
			// make it buffered
			mIn = new BufferedInputStream (mCon.getInputStream(), mBufSize);
		else
			// not buffered
			mIn = mCon.getInputStream();
		// read one dummy value, hope this makes comm to come
		// (does not work, because if previous connection is still alive,
		// the read call blocks until it's dead)
		mIn.read();
		// mIn is replaced, so a stream obtained earlier from getInputStream() is stale; callers
		// must switch to the returned one.
		return mIn;
	}

	/** get the input stream, do not close ! */
	public InputStream getInputStream () {
		// Returns the current stream, which changes after tryReconnect().
		return mIn;
	}	
}
