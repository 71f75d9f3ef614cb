package com.velbetia.performer.recording.scripting.ipc.httpwrap;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/** wraps into HTTP for crossing many firewalls, Keep-alive is not
 *  needed, sends on flush() or too much data.
 */
public final class OutputStreamClientHttpWrap extends OutputStream {

	/**
	 * mWritePos + mWriteLeft always equals mBuffer.length; every send resets them to 0 and the
	 * full length.
	 */
	private byte [] mBuffer;
	private int mWritePos = 0;
	private int mWriteLeft = 0;
	
	/** tell the client ID of the script thread */
	public int mClientId;


	/** cached connection */
	URL mUrl;
	private byte [] mDummyResponseBuffer = new byte [32]; 
	
	/** constructor. */
	public OutputStreamClientHttpWrap(String url, int clientId)
			throws Exception {
		// Default buffer of 4000 bytes.
		this (url, 4000, clientId);
	}
	
	/** constructor. */
	public OutputStreamClientHttpWrap(String url, int bufferSize, int clientId)
			throws Exception {
		
		mUrl = new URL (url);	

		// Zero or negative sizes fall back to 4000.
		mBuffer = new byte [bufferSize > 0 ? bufferSize : 4000];
		mWriteLeft = mBuffer.length;
		
		mClientId = clientId;
	}

	// ---------------------------------------------
	// ---------- private helpers ------------------
	// ---------------------------------------------

	private URLConnection openConnection () throws java.io.IOException {
		URLConnection urlc = mUrl.openConnection();
		urlc.setDoOutput (true);
		urlc.setDoInput (true);
		urlc.setUseCaches (false);
		urlc.setAllowUserInteraction (false);
		
		urlc.setRequestProperty ("X-JavaRec-RemoteScriptEngineClientId", Integer.toString(mClientId));
	
		return urlc; 
	}
	
	// ---------------------------------------------
	// ---------- OutputStream interface -----------
	// ---------------------------------------------
	
	public void close () throws java.io.IOException {
		// does nothing
	}
	
	/**
	 * Each flush posts the buffered bytes as one new HTTP request. Then up to 32 bytes of reply
	 * are read and discarded; asking for the response is what makes the connection carry out the
	 * request.
	 */
	public void flush () throws java.io.IOException {
		
		// An empty buffer sends nothing and opens no connection.
		if (mWritePos > 0) {
			URLConnection urlc = openConnection();
			OutputStream out = urlc.getOutputStream();
			out.write (mBuffer, 0, mWritePos);
			out.close();
			
			InputStream in = urlc.getInputStream();
			in.read (mDummyResponseBuffer);
			in.close();
			
			mWritePos = 0;
			mWriteLeft = mBuffer.length;
	
		}
	}
	
	
	public void write (final byte[] b, final int of, final int len) throws java.io.IOException {
		
		// Only a chunk strictly smaller than the free space is buffered. Otherwise the buffered
		// bytes and the chunk go out together in one request. Example: buffer 4000 with 3990
		// filled, writing 10 bytes sends all 4000.
		if (len >= mWriteLeft) {
			URLConnection urlc = openConnection();
			OutputStream out = urlc.getOutputStream();
			// send all buffered bytes and the given array
			if (mWritePos > 0) {
				out.write (mBuffer, 0, mWritePos);
				mWritePos = 0;
				mWriteLeft = mBuffer.length;

			}
			out.write (b, of, len);
			out.close();
			
			InputStream in = urlc.getInputStream();
			in.read (mDummyResponseBuffer);
			in.close();
			
			mWritePos = 0;
			mWriteLeft = mBuffer.length;
	
		}
		else {
			// enqueue into buffer
			System.arraycopy (b, of, mBuffer, mWritePos, len);
			mWritePos += len;
			mWriteLeft -= len;
		}
	}

	public void write(int oneByte)
			throws java.io.IOException {
		
		//always enqueue into buffer
		
		mBuffer[mWritePos] = (byte) oneByte;
		// When this byte takes the last free slot, it is stored first and then sent by flush(), so
		// a full buffer is never left pending.
		if (mWriteLeft <= 1) {
			// need a send NOW, including this byte
			mWritePos++;
			flush();
		}
		else {
			// enqueue normally
			mWritePos++;
			mWriteLeft--;
		}
	}

	public void write (final byte[] b) throws java.io.IOException {	
		
		// A null array throws NullPointerException at b.length.
		write (b, 0, b.length);
	}
	
	// ---------------------------------------------
	// ---------- other private helpers ------------
	// ---------------------------------------------

	/** connects the wrapped socket, translating exceptions (which for
	 * instance are not instances of IOException). */
	private void tryConnect (URLConnection con) throws java.io.IOException {
		try {
			con.connect();
		}
		catch (Exception e) {
			throw new java.io.IOException ("Connecting socket wrapper to "
				+ mUrl + " failed, reason: " + e.toString());
		}
	}
}
