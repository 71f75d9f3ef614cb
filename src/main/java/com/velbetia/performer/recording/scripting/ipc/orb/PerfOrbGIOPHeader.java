/*
 * Builds and parses the fixed 12-byte header that goes before each message on the ORB link: four
 * magic bytes, major and minor version, flags, message type and a 4-byte size. Every setter and
 * getter reads or writes one slot of a single byte array, so construction, receive and marshalling
 * all work on the same bytes. A new header starts with the MAGIC bytes, version 1.1, flags 1 and
 * the given type and size. Calling receive replaces all twelve bytes with what the peer sent.
 */
package com.velbetia.performer.recording.scripting.ipc.orb;

import java.io.InputStream;

public class PerfOrbGIOPHeader
    implements PerfOrbSerializeable {

    //~ Static field/inititializer ========================================================================================== //
    public static final Object LOCK = new Object();
    public static final byte[] MAGIC = { (byte) 'G', (byte) 'I', (byte) 'O', (byte) 'P' };

    //~ Instance field/inititializer ======================================================================================== //
    private byte[] mPOHeader = null;
    /**
     * Each offset is the sum of the lengths before it, so 4+1+1+1+1 puts the size field at offset
     * 8 and makes the header 12 bytes long.
     */
    private static final int MAGIC_LEN = 4;
    private static final int MAGIC_OFFSET = 0;
    private static final int MAJOR_VER_LEN = 1;
    private static final int MAJOR_VER_OFFSET = 4;
    private static final int MINOR_VER_LEN = 1;
    private static final int MINOR_VER_OFFSET = 5;
    private static final int FLAGS_LEN = 1;
    private static final int FLAGS_OFFSET = 6;
    private static final int TYPE_LEN = 1;
    private static final int TYPE_OFFSET = 7;
    private static final int SIZE_LEN = 4;
    private static final int SIZE_OFFSET = 8;
    /**
     * Scratch buffer that getMsgSize reuses to hold the four size bytes before decoding them.
     */
    byte[] bSize = new byte[SIZE_LEN];

    //~ Constructors ======================================================================================================== //
    /**
     * Constructor.
     */
    public PerfOrbGIOPHeader() {
        // Type 0 is Request in PerfOrbGIOPMsg, and the size stays 0 until the caller sets it.
        this((byte) 0, 0);
    }

    /**
     * Constructor.
     *
     * @param  in_type  The GIOP type.
     * @param  in_size  The size.
     */
    public PerfOrbGIOPHeader(final byte in_type, final int in_size) {
        // The array is sized once here to 12 bytes, and no setter ever resizes it.
        mPOHeader = new byte[MAGIC_LEN + MAJOR_VER_LEN + MINOR_VER_LEN + FLAGS_LEN + TYPE_LEN + SIZE_LEN];

        setMagic(MAGIC);
        setMajorVer((byte) 1);
        setMinorVer((byte) 1);
        setFlags((byte) 1);
        setMsgType(in_type);
        setMsgSize(in_size);
    }

    //~ Methods ============================================================================================================= //
    public void setMagic(final byte[] in_magic) {
        // Only the first four bytes of in_magic are copied; a shorter array makes arraycopy throw
        // an IndexOutOfBoundsException.
        System.arraycopy(in_magic, 0, mPOHeader, MAGIC_OFFSET, MAGIC_LEN);
    }

    public void setMajorVer(final byte in_major) {
        mPOHeader[MAJOR_VER_OFFSET] = in_major;
    }

    public void setMinorVer(final byte in_minor) {
        mPOHeader[MINOR_VER_OFFSET] = in_minor;
    }

    public void setFlags(final byte in_flags) {
        mPOHeader[FLAGS_OFFSET] = in_flags;
    }

    public void setMsgType(final byte in_type) {
        mPOHeader[TYPE_OFFSET] = in_type;
    }

    public void setMsgSize(final int in_size) {
        // Copies the first four bytes that PerfOrbAttr.int2Bytes produces, so the byte order of
        // the size field comes from that helper, and getMsgSize decodes it with the matching
        // bytes2Int.
        System.arraycopy(PerfOrbAttr.int2Bytes(in_size), 0, mPOHeader, SIZE_OFFSET, SIZE_LEN);
    }

    public byte getMajorVer() {
        return mPOHeader[MAJOR_VER_OFFSET];
    }

    public byte getMinorVer() {
        return mPOHeader[MINOR_VER_OFFSET];
    }

    public byte getFlags() {
        return mPOHeader[FLAGS_OFFSET];
    }

    public byte getMsgType() {
        return mPOHeader[TYPE_OFFSET];
    }

    public int getMsgSize() {
        System.arraycopy(mPOHeader, SIZE_OFFSET, bSize, 0, SIZE_LEN);
        return PerfOrbAttr.bytes2Int(bSize);
    }

    /**
     * Reads the whole header from the peer.
     */
	public void receive(final InputStream in_is)
        throws Exception {
        int i = 0;
        int recvbytes = 0;

        // A single read may return fewer bytes than requested, so the loop keeps reading at offset
        // i until all twelve bytes have arrived. If the stream ends first, it throws instead of
        // leaving a partial header.
        while (i < mPOHeader.length) {
            recvbytes = in_is.read(mPOHeader, i, (mPOHeader.length - i));

            if (recvbytes < 0) {
                throw new Exception("Input stream was closed by peer.");
            } else {
                i += recvbytes;
            }
        }
    }

    /**
     * Implementation of PerfOrbSerializeable.
     *
     */
    @Override

	public int perfOrbBytesToSend() {
        return mPOHeader.length;
    }

    /**
     * Implementation of PerfOrbSerializeable.
     */
    @Override

	public byte[] perfOrbMarshalling() {
        // Returns the live array, not a copy, so later setter calls change bytes that a caller
        // already holds.
        return mPOHeader;
    }

    /**
     * Returns the String representation.
     *
     */
    @Override

	public String toString() {
        StringBuffer sb = new StringBuffer(256);
        // Prints the MAGIC constant, not the first four bytes held in the buffer.
        sb.append("giop: magic = " + new String(MAGIC) + "\n");
        sb.append("giop: major ver = " + getMajorVer() + "\n");
        sb.append("giop: minor ver = " + getMinorVer() + "\n");
        sb.append("giop: flags = " + getFlags() + "\n");
        sb.append("giop: type = " + getMsgType() + "\n");
        sb.append("giop: size = " + getMsgSize() + "\n");
        return sb.toString();
    }
}
