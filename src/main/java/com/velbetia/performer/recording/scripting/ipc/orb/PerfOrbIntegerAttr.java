/*
 * Wraps a 32-bit integer attribute for the ORB link. PerfOrbAttr holds the type tag and value and
 * does the reading, while this class fixes the tag to ATTRIBUTE_TYPE_Int and checks it after each
 * receive.
 */
package com.velbetia.performer.recording.scripting.ipc.orb;

import java.io.InputStream;

public final class PerfOrbIntegerAttr
    extends PerfOrbAttr {
    //~ Constructors ======================================================================================================== //
    /**
     * Constructor.
     */
    public PerfOrbIntegerAttr() {
        this(0);
    }

    /**
     * Constructor.
     *
     * @param  in_value  The Integer.
     */
    public PerfOrbIntegerAttr(final int in_value) {
        // receive checks the type tag.
        super(PerfOrbAttrType.ATTRIBUTE_TYPE_Int, in_value);
    }

    //~ Methods ============================================================================================================= //


    /** Receive the attr content from the peer. */
    @Override

	public void receive(final InputStream in_is)
        throws Exception {
        super.receive(in_is);

        // The check runs after the superclass has read the attribute, so with a wrong type the
        // stream has already moved past those bytes when the RuntimeException is thrown.
        if (super.getType() != PerfOrbAttrType.ATTRIBUTE_TYPE_Int) {
            throw new RuntimeException(
                "Invalid attribute type " + super.getType() + ", " + PerfOrbAttrType.ATTRIBUTE_TYPE_Int + " expected.");
        }
    }

    public void setInt(final int in_value) {
        super.setValue(in_value);
    }

    public int getInt() {
        return super.getValue();
    }
}
