package com.velbetia.performer.recording.scripting.ipc.orb;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

/*
 * The float value is stored with its bytes in reversed (little endian) order.
 */
public final class PerfOrbFloatAttr extends PerfOrbAttr {
    //~ Typdef ============================================================================================================== //
    static class InnerByteArrayOutputStream
        extends ByteArrayOutputStream {
        private final PerfOrbFloatAttr owner;
        InnerByteArrayOutputStream( final PerfOrbFloatAttr owner ) {
            // Sized for one float, which DataOutputStream writes as exactly 4 bytes.
            super( 4 );
            this.owner = owner;
        }

        /**
         * Resets the write position so the next setFloat yields only its own 4 bytes; otherwise
         * toByteArray would keep growing and buff[0..3] would hold the first float ever written.
         */
        void clearBuffer() {
            count = 0;
        }
    }

    //~ Instance field/inititializer ======================================================================================== //
    private DataOutputStream mDataOut = null;
    private InnerByteArrayOutputStream mByteOut = null;

    //~ Constructors ======================================================================================================== //
    /**
     * Constructor.
     *
     */
    public PerfOrbFloatAttr() {
        this(0F);
    }

    /** Constructor. */
    public PerfOrbFloatAttr(final float in_value) {
        // receive checks the type tag. The value 0 is a placeholder until setFloat stores the
        // bytes.
        super(PerfOrbAttrType.ATTRIBUTE_TYPE_Float, 0);

        // Both streams must exist before setFloat runs below.
        mByteOut = new InnerByteArrayOutputStream(this);
        mDataOut = new DataOutputStream(mByteOut);
        setFloat(in_value);
    }

    //~ Methods ============================================================================================================= //


    /** Receive the attr content from the peer. */
    @Override
	public void receive(final InputStream in_is)
    throws Exception {
        super.receive(in_is);

        // The type is checked only after the base class has already read the attribute's bytes.
        if( super.getType() != PerfOrbAttrType.ATTRIBUTE_TYPE_Float)
        {
            throw new RuntimeException("Invalid attribute type "+ super.getType()+ ", "+
                                       PerfOrbAttrType.ATTRIBUTE_TYPE_Float+ " expected.");
        }
    }

    /** Emulates the serializing of C/C++.*/
    public void setFloat(final float in_value) {
        try {
            mDataOut.writeFloat(in_value);
            // DataOutputStream writes big-endian, and toByteArray returns a copy, so the swap
            // below does not touch the stream's buffer.
            byte[] buff = mByteOut.toByteArray();

            // Change order of the bytes
            byte tmp = buff[0];
            // Swapping 0<->3 and 1<->2 reverses the order: b0 b1 b2 b3 becomes b3 b2 b1 b0 (little
            // endian).
            buff[0] = buff[3];
            buff[3] = tmp;

            tmp = buff[1];
            buff[1] = buff[2];
            buff[2] = tmp;

            super.setValue( buff);

            // Clear output stream
            mByteOut.clearBuffer();
        } catch( Exception ex) {
            throw new RuntimeException( ex.toString());
        }
    }

    /** Reads the float back from the little-endian value. */
    public float getFloat() {
        return Float.intBitsToFloat( super.getValue());
    }

    /**
     * Prints the big-endian bytes of a sample float, before any reversal.
     */
    public static void main( final String[] args ) {
        try {
            float value = 12459.987F;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream( bos);
            dos.writeFloat( value);
            byte[] buff = bos.toByteArray();
            for( int i = 0; i < buff.length; i++) {
                System.out.println( buff[i]);
            }
        } catch( Exception e) {
            e.printStackTrace();
        }
    }
}
