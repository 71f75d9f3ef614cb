/*
 * Carries a pointer value from the peer as a plain 32-bit int attribute tagged ATTRIBUTE_TYPE_Ptr,
 * with zero counted as a null pointer. The superclass stores and reads the value, and this class
 * checks the tag after receive.
 */
package com.velbetia.performer.recording.scripting.ipc.orb;

import java.io.InputStream;

public class PerfOrbPointerAttr
    extends PerfOrbAttr {
    //~ Constructors ======================================================================================================== //
    /**
     * Constructor.
     */
    public PerfOrbPointerAttr() {
        // The default pointer is 0, so isNull returns true until setPointer or receive stores
        // another value.
        this(0);
    }


    /**
     * Constructor.
     *
     * @param  in_ptrValue  The pointer.
     */
    public PerfOrbPointerAttr(final int in_ptrValue) {
        // receive checks the type tag.
        super(PerfOrbAttrType.ATTRIBUTE_TYPE_Ptr, in_ptrValue);
    }

    //~ Methods ============================================================================================================= //
    /**
     * Receive the attr content from the peer.
     */
    @Override

	public void receive(final InputStream in_is)
        throws Exception {
        super.receive(in_is);

        // The tag is checked only after super.receive has consumed the attribute's bytes, so a
        // mismatch leaves the stream already past them.
        if (super.getType() != PerfOrbAttrType.ATTRIBUTE_TYPE_Ptr) {
            throw new RuntimeException(
                "Invalid attribute type " + super.getType() + ", " + PerfOrbAttrType.ATTRIBUTE_TYPE_Ptr + " expected.");
        }
    }

    public void setPointer(final int in_ptrValue) {
        super.setValue(in_ptrValue);
    }

    public int getPointer() {
        return super.getValue();
    }

    public boolean isNull() {
        return getPointer() == 0;
    }
}
