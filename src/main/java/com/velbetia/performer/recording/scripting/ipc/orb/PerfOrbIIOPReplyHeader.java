/*
 * Holds a received reply header as a fixed 24-byte array and decodes its six 4-byte fields on
 * demand: service context list length, service id, context length, context version, request id and
 * reply status. receive fills the whole array from the stream. Each getter copies one field into a
 * shared 4-byte scratch buffer and decodes it with PerfOrbAttr.bytes2Int. Only the reply status
 * can be changed after the header is received.
 */
package com.velbetia.performer.recording.scripting.ipc.orb;

import java.io.InputStream;

/**
 * struct ReplyHeader {<br>
 * &nbsp; ServiceContextList service_context;<br>
 * &nbsp; unsigned long request_id;<br>
 * &nbsp; reply_status;<br>
 * }
 */
public final class PerfOrbIIOPReplyHeader
{
    //~ Static field/inititializer ========================================================================================== //
    
	public static final int NO_EXCEPTION = 0;

	/**
	 * Reply status values to compare with getReplyStatus: 0 means no exception, 1 a user exception
	 * and 2 a system exception.
	 */
	public static final int USER_EXCEPTION = 1;

	public static final int SYSTEM_EXCEPTION = 2;

	/**
	 * These fixed offsets assume exactly one service context whose data is the four-byte context
	 * version. A reply with any other context layout would place the request id and status away
	 * from these positions.
	 */
	private static final int CONTEXT_LISTLEN_OFFSET = 0;
	
	private static final int CONTEXT_LISTLEN_LEN = 4;
	
	private static final int SERVICE_ID_OFFSET = 4;
	
	private static final int SERVICE_ID_LEN = 4;
	
	private static final int CONTEXT_LEN_OFFSET = 8;
	
	private static final int CONTEXT_LEN_LEN = 4;
	
	private static final int CONTEXT_VER_OFFSET = 12;
	
	private static final int CONTEXT_VER_LEN = 4;
	
	private static final int REQUESTID_OFFSET = 16;
	
	private static final int REQUESTID_LEN = 4;
	
	private static final int REPLY_STATUS_OFFSET = 20;
	
	private static final int REPLY_STATUS_LEN = 4;

	//~ Instance field/initializer ======================================================================================= //
	
	private byte[] mPOReplyHeader = new byte[24];
	
	/**
	 * Scratch buffer shared by all getters; each getter overwrites all four bytes before decoding,
	 * so calls on one instance must not overlap.
	 */
	private byte[] m4ByteBuffer = new byte[4];

	//~ Methods ============================================================================================================= //
	
	/**
	 * Reads the whole reply header from the peer.
	 */
	public void receive( final InputStream in_is )
		throws Exception
	{
		int i = 0;
		int recvbytes = 0;
		
		// A read may deliver only part of the header, so the loop keeps reading at offset i until
		// all 24 bytes are in. End of stream throws instead of leaving the header partly filled.
		while( i < mPOReplyHeader.length )
		{
			recvbytes = in_is.read( mPOReplyHeader, i,
									mPOReplyHeader.length - i );
			
			if( recvbytes < 0 )
			{
				throw new Exception( "Input stream was closed by peer." );
			}
			else
			{
				i += recvbytes;
			}
		}
	}

	/**
	 * Get reply context list len
	 */
	public int getContextListLen()
	{
		System.arraycopy( mPOReplyHeader, CONTEXT_LISTLEN_OFFSET,
						  m4ByteBuffer, 0, CONTEXT_LISTLEN_LEN );
		return PerfOrbAttr.bytes2Int( m4ByteBuffer );
	}

	/**
	 * Get the service id
	 */
	public int getServiceId()
	{
		System.arraycopy( mPOReplyHeader, SERVICE_ID_OFFSET, m4ByteBuffer, 0,
						  SERVICE_ID_LEN );
		return PerfOrbAttr.bytes2Int( m4ByteBuffer );
	}

	/**
	 * Get the context len
	 */
	public int getContextLen()
	{
		System.arraycopy( mPOReplyHeader, CONTEXT_LEN_OFFSET, m4ByteBuffer, 0,
						  CONTEXT_LEN_LEN );
		return PerfOrbAttr.bytes2Int( m4ByteBuffer );
	}

	/**
	 * Get version
	 */
	public int getContextVer()
	{
		System.arraycopy( mPOReplyHeader, CONTEXT_VER_OFFSET, m4ByteBuffer, 0,
						  CONTEXT_VER_LEN );
		return PerfOrbAttr.bytes2Int( m4ByteBuffer );
	}

	/**
	 * Get request id
	 */
	public int getRequestId()
	{
		System.arraycopy( mPOReplyHeader, REQUESTID_OFFSET, m4ByteBuffer, 0,
						  REQUESTID_LEN );
		return PerfOrbAttr.bytes2Int( m4ByteBuffer );
	}

	/**
	 * Get the reply status
	 */
	public int getReplyStatus()
	{
		System.arraycopy( mPOReplyHeader, REPLY_STATUS_OFFSET, m4ByteBuffer, 0,
						  REPLY_STATUS_LEN );
		return PerfOrbAttr.bytes2Int( m4ByteBuffer );
	}

	/**
	 * Returns the raw header bytes.
	 */
	public byte[] perfOrbMarshalling()
	{
		// Returns the live array, not a copy, so setReplyStatus also changes bytes that a caller
		// already holds.
		return mPOReplyHeader;
	}

	/**
	 * Returns the number of header bytes.
	 * 
	 */
	public int perfOrbBytesToSend()
	{
		return mPOReplyHeader.length;
	}

	/**
	 * Sets the reply status.
	 */
	public void setReplyStatus( final int in_status )
	{
		// Overwrites bytes 20 to 23 in place with the encoding from PerfOrbAttr.int2Bytes, while
		// the other fields keep what receive stored.
		System.arraycopy( PerfOrbAttr.int2Bytes( in_status ), 0,
						  mPOReplyHeader, REPLY_STATUS_OFFSET, REPLY_STATUS_LEN );
	}
}
