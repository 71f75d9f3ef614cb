package com.velbetia.performer.recording.scripting.ipc.orb;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Request header.
 * <pre>
 * struct Request_1_0 {
 *   ServiceContextList service_context;
 *   unsigned long request_id;
 *   boolean response_expected;
 *   sequence < octet > object_key;
 *   string operation;
 *   Principal_1_0 requesting_principal;
 *}
 * </pre>
 */
public final class PerfOrbIIOPRequestHeader
    implements PerfOrbSerializeable {
    //~ Static field/inititializer ========================================================================================== //
    public static final Object LOCK = new Object();

    public static final int ORB_VERSION = 1000;

    public static final int KEY_DEFAULT = 1;

    // the operation string is padded to the next length that is dividable (without remainder) by
    // ALIGNMENT_BYTE_NUMBER
    public static final int ALIGNMENT_BYTE_NUMBER = 4;

    public static final int SERVICE_ID_DEFAULT = (int) Long.parseLong("FFFFF000", 16);

    //~ Instance field/inititializer ========================================================================================= //
    private byte[] mPORequestHeader;

    // The length of the operation string is variable,
    // so the offsets of the fields beyond that string are calculated at runtime.
    private final static int CONTEXT_LISTLEN_OFFSET = 0x00;

    private final static int CONTEXT_LISTLEN_LEN = 0x04;

    private final static int SERVICE_ID_OFFSET = 0x04;

    private final static int SERVICE_ID_LEN = 0x04;

    private final static int CONTEXT_LEN_OFFSET = 0x08;

    private final static int CONTEXT_LEN_LEN = 0x04;

    private final static int CONTEXT_VER_OFFSET = 0x0C;

    private final static int CONTEXT_VER_LEN = 0x04;

    private final static int REQUESTID_OFFSET = 0x10;

    private final static int REQUESTID_LEN = 0x04;

    private final static int REPLY_EXPECTED_OFFSET = 0x14;

    private final static int REPLY_EXPECTED_LEN = 0x01;

    private final static int RESERVED_OFFSET = 0x15;

    private final static int RESERVED_LEN = 0x03;

    private final static int KEY_LEN_OFFSET = 0x18;

    private final static int KEY_LEN_LEN = 0x04;

    private final static int KEY_OFFSET = 0x1C;

    private final static int KEY_LEN = 0x04;

    private final static int OPERATION_LEN_OFFSET = 0x20;

    private final static int OPERATION_LEN_LEN = 0x04;

    private final static int OPERATION_OFFSET = 0x24;

    private int mOperationLen = 0;

    private int mPrinzipalOffset = OPERATION_OFFSET + mOperationLen;

    private final static int PRINZIPAL_LEN = 0x04;

    private int mHeaderSize = mPrinzipalOffset + PRINZIPAL_LEN;

    private byte[] m4ByteBuffer = new byte[4];

    //~ Constructors ======================================================================================================== //
    /**
     * Constructor with request id 0, no reply expected and an undefined operation.
     */
    public PerfOrbIIOPRequestHeader() {
        this(0, false, "#undef#");
    }

    /**
     * Constructor that creates a direct operation. The principal will be set to zero and the key to KEY_DEFAULT.
     *
     * @param  requestId  the request id
     * @param  responseExp  true if the server must reply after this request (the client wants a reply)
     * @param  operation  this string contains the name of the operation to execute
     */
    public PerfOrbIIOPRequestHeader(final int requestId, final boolean responseExp, final String operation) {
        int alignmentBytesLeft = PerfOrbIIOPRequestHeader.alignmentBytesLeft(operation.length());
        mPORequestHeader = new byte[mHeaderSize + operation.length() + alignmentBytesLeft];

        setContextListLen(1);
        setServiceId(SERVICE_ID_DEFAULT);
        setContextLen(4);
        setContextVer(ORB_VERSION);
        setRequestId(requestId);
        setReplyExp(responseExp);
        setKeyLen(KEY_LEN);
        setKey(KEY_DEFAULT);

        setOperation(operation);

        setPrinzipal(0);
    }

    //~ Methods ============================================================================================================= //
    /**
     * If needed, calculates the number of zero bytes to get the length of the operation string to the next number, that
     * is dividable (without remainder) by ALIGNMENT_BYTE_NUMBER.
     *
     * @param   length  the length of the string to pad with '\u0000's
     *
     * @return  the number of '\u0000's for the padding (bytes to add to the provided String)
     */
    public static int alignmentBytesLeft(final int length) {
        int alignmentBytesLeft = 0;
        int remainder = length % ALIGNMENT_BYTE_NUMBER;
        if (remainder > 0) {
            alignmentBytesLeft = ALIGNMENT_BYTE_NUMBER - remainder;
        }
        return alignmentBytesLeft;
    }

    public void setContextListLen(final int len) {
        System.arraycopy(PerfOrbAttr.int2Bytes(len), 0, mPORequestHeader, CONTEXT_LISTLEN_OFFSET, CONTEXT_LISTLEN_LEN);
    }

    public void setServiceId(final int id) {
        System.arraycopy(PerfOrbAttr.int2Bytes(id), 0, mPORequestHeader, SERVICE_ID_OFFSET, SERVICE_ID_LEN);
    }

    public void setOperation(final String operation) {
        byte[] stringBytes = operation.getBytes();
        int alignment = alignmentBytesLeft(stringBytes.length + 1);

        int prinzipalOff = getPrinzipal();

        int neueGroesse = changeOperationLen((stringBytes.length + 1), alignment);
        if (neueGroesse > mPORequestHeader.length) {
            // neu dimensionieren
            byte[] tmpPO = new byte[neueGroesse];
            System.arraycopy(mPORequestHeader, 0, tmpPO, 0, mPORequestHeader.length);
            mPORequestHeader = tmpPO;
        }

        setOperationLen(stringBytes.length + 1);
        System.arraycopy(stringBytes, 0, mPORequestHeader, OPERATION_OFFSET, stringBytes.length);

        // set the [00 zero bytes]
        for (int i = (OPERATION_OFFSET + stringBytes.length); i < mPrinzipalOffset; i++) {
            mPORequestHeader[i] = 0;
        }

        setPrinzipal(prinzipalOff);
    }

    public void setContextLen(final int len) {
        System.arraycopy(PerfOrbAttr.int2Bytes(len), 0, mPORequestHeader, CONTEXT_LEN_OFFSET, CONTEXT_LEN_LEN);
    }

    public void setContextVer(final int version) {
        System.arraycopy(PerfOrbAttr.int2Bytes(version), 0, mPORequestHeader, CONTEXT_VER_OFFSET, CONTEXT_VER_LEN);
    }

    public void setRequestId(final int id) {
        System.arraycopy(PerfOrbAttr.int2Bytes(id), 0, mPORequestHeader, REQUESTID_OFFSET, REQUESTID_LEN);
    }

    public void setReplyExp(final boolean response) {
        mPORequestHeader[REPLY_EXPECTED_OFFSET] = (response) ? ((byte) 1) : ((byte) 0);
    }

    public void setKeyLen(final int len) {
        System.arraycopy(PerfOrbAttr.int2Bytes(len), 0, mPORequestHeader, KEY_LEN_OFFSET, KEY_LEN_LEN);
    }

    public void setKey(final int key) {
        System.arraycopy(PerfOrbAttr.int2Bytes(key), 0, mPORequestHeader, KEY_OFFSET, KEY_LEN);
    }

    /**
     * This method is protected because setting the operation is the only allowed method, to keep the length of the
     * operation Object in sync with the operation length field.
     *
     * @param  len  new value for the operation length field
     */
    protected void setOperationLen(final int len) {
        System.arraycopy(PerfOrbAttr.int2Bytes(len), 0, mPORequestHeader, OPERATION_LEN_OFFSET, OPERATION_LEN_LEN);
    }

    public void setPrinzipal(final int prinzipal) {
        System.arraycopy(PerfOrbAttr.int2Bytes(prinzipal), 0, mPORequestHeader, mPrinzipalOffset, PRINZIPAL_LEN);
    }


    public String getOperation() {
        int operationLen = getOperationLen();
        byte[] operation = new byte[operationLen - 1];
        System.arraycopy(mPORequestHeader, OPERATION_OFFSET, operation, 0, (operationLen - 1));
        return new String(operation);
    }

    public int getContextListLen() {
        System.arraycopy(mPORequestHeader, CONTEXT_LISTLEN_OFFSET, m4ByteBuffer, 0, CONTEXT_LISTLEN_LEN);
        return PerfOrbAttr.bytes2Int(m4ByteBuffer);
    }

    public int getServiceId() {
        System.arraycopy(mPORequestHeader, SERVICE_ID_OFFSET, m4ByteBuffer, 0, SERVICE_ID_LEN);
        return PerfOrbAttr.bytes2Int(m4ByteBuffer);
    }

    public int getContextLen() {
        System.arraycopy(mPORequestHeader, CONTEXT_LEN_OFFSET, m4ByteBuffer, 0, CONTEXT_LEN_LEN);
        return PerfOrbAttr.bytes2Int(m4ByteBuffer);
    }

    public int getContextVer() {
        System.arraycopy(mPORequestHeader, CONTEXT_VER_OFFSET, m4ByteBuffer, 0, CONTEXT_VER_LEN);
        return PerfOrbAttr.bytes2Int(m4ByteBuffer);
    }

    public int getRequestId() {
        System.arraycopy(mPORequestHeader, REQUESTID_OFFSET, m4ByteBuffer, 0, REQUESTID_LEN);
        return PerfOrbAttr.bytes2Int(m4ByteBuffer);
    }

    public boolean getReplyExp() {
        // only one byte is copied, so the rest of the buffer must not keep stale bytes
        Arrays.fill(m4ByteBuffer, (byte) 0);
        System.arraycopy(mPORequestHeader, REPLY_EXPECTED_OFFSET, m4ByteBuffer, 0, REPLY_EXPECTED_LEN);
        return (PerfOrbAttr.bytes2Int(m4ByteBuffer) > 0); // REPLY_EXPECTED_LEN == 1 !
    }

    public int getKeyLen() {
        System.arraycopy(mPORequestHeader, KEY_LEN_OFFSET, m4ByteBuffer, 0, KEY_LEN_LEN);
        return PerfOrbAttr.bytes2Int(m4ByteBuffer);
    }

    public int getKey() {
        System.arraycopy(mPORequestHeader, KEY_OFFSET, m4ByteBuffer, 0, KEY_LEN);
        return PerfOrbAttr.bytes2Int(m4ByteBuffer);
    }

    public int getOperationLen() {
        System.arraycopy(mPORequestHeader, OPERATION_LEN_OFFSET, m4ByteBuffer, 0, OPERATION_LEN_LEN);
        return PerfOrbAttr.bytes2Int(m4ByteBuffer);
    }

    public int getPrinzipal() {
        System.arraycopy(mPORequestHeader, mPrinzipalOffset, m4ByteBuffer, 0, PRINZIPAL_LEN);
        return PerfOrbAttr.bytes2Int(m4ByteBuffer);
    }

    /**
     * Implementation of PerfOrbSerializeable.
     *
     * @return  the number of bytes to send to the peer
     */
    @Override

	public int perfOrbBytesToSend() {
        return mHeaderSize;
    }

    /**
     * Implementation of PerfOrbSerializeable.
     */
    @Override

	public byte[] perfOrbMarshalling() {
        return mPORequestHeader;
    }

    /**
     * This method is needed for receiving routines only. The request id will be stored behind the GIOP header and the
     * IIOP request header will be in sequence. <p>
     * <pre>
     * struct Request_1_0 {
     *  ServiceContextList service_context;
     *  unsigned long request_id;
     *  boolean response_expected;
     *  sequence < octet > object_key;
     *  string operation;
     *  }
     * </pre>
     *
     * @param  in_is  The InputStream.
     *
     * @throws  Exception  when the peer closes the stream or sends an invalid operation length
     */
	public void receive(final InputStream in_is)
        throws Exception {
        try {
            // Read operation len
            // Operation len = full len - 1 because string terminator(00) will be
            // send in protocol but not in perf script.
            //
            mPORequestHeader = new byte[OPERATION_OFFSET];
            new DataInputStream(in_is).readFully(mPORequestHeader, 0, OPERATION_OFFSET);

            int operationLen = getOperationLen();
            if (operationLen < 1
                    || operationLen > Integer.MAX_VALUE - OPERATION_OFFSET - PRINZIPAL_LEN - ALIGNMENT_BYTE_NUMBER) {
                throw new IllegalArgumentException("Invalid operation length " + operationLen);
            }

            // the aligned operation and the prinzipal follow; the buffer grows with the bytes
            // actually received
            int offset = OPERATION_OFFSET;
            int end = changeOperationLen(operationLen, alignmentBytesLeft(operationLen));
            while (offset < end) {
                if (offset == mPORequestHeader.length) {
                    int newLen = (int) Math.min((long) end, Math.max(2L * offset, 256L));
                    mPORequestHeader = Arrays.copyOf(mPORequestHeader, newLen);
                }
                int recvbytes = in_is.read(mPORequestHeader, offset, mPORequestHeader.length - offset);
                if (recvbytes < 0) {
                    throw new Exception("Input stream was closed by peer.");
                }
                offset += recvbytes;
            }
        } catch (Exception pEx) {
            pEx.printStackTrace();
            throw pEx;
        }
    }

    /**
     * Returns the String representation.
     */
    @Override

	public String toString() {
        StringBuffer sb = new StringBuffer(256);
        sb.append("iiop: context list len = " + getContextListLen() + "\n");
        sb.append("iiop: service id = " + getServiceId() + "\n");
        sb.append("iiop: context len = " + getContextLen() + "\n");
        sb.append("iiop: context ver = " + getContextVer() + "\n");
        sb.append("iiop: request id = " + getRequestId() + "\n");
        sb.append("iiop: reply exp = " + getReplyExp() + "\n");
        sb.append("iiop: key len = " + getKeyLen() + "\n");
        sb.append("iiop: key = " + getKey() + "\n");
        sb.append("iiop: operation len = " + getOperationLen() + "\n");
        sb.append("iiop: operation = \"" + getOperation() + "\"\n");
        sb.append("iiop: prinzipal = " + getPrinzipal() + "\n");
        return sb.toString();
    }

    /**
     * If the operation string has an other length, the size of the PORequestHeader has to be recalculated. To calculate
     * the size, the operation length is extended by the alignment bytes and the fields are summed together.
     */
    private int changeOperationLen(final int length, final int upToLength) {
        mOperationLen = length + upToLength;
        mPrinzipalOffset = OPERATION_OFFSET + mOperationLen;
        mHeaderSize = mPrinzipalOffset + PRINZIPAL_LEN;
        return mHeaderSize;
    }
}
