package com.velbetia.performer.recording.scripting.ipc.orb;

public final class PerfOrbUnsignedIntAttr extends PerfOrbAttr {

    public PerfOrbUnsignedIntAttr() {
	this(0);
    }

    public PerfOrbUnsignedIntAttr(int val) {
	super(PerfOrbAttrType.ATTRIBUTE_TYPE_Unsigned, val);
    }

    public PerfOrbUnsignedIntAttr(long val) {
	super(PerfOrbAttrType.ATTRIBUTE_TYPE_Unsigned, 0);
	setUnsignedInt(val);
    }

    /**
     * Sets value to the bits of val unchanged
     */
    public void setUnsignedInt(int val) {
	// Not necessary to check for range here, since the int is
	// directly copied.
	super.setValue(val);
    }

    /**
     * Keeps the lower 32 bits of val and copies this result to Value
     */
    public void setUnsignedInt(long val) {
	super.setValue((int)val);
    }

    public long getUnsignedInt() {
	return int2Unsigned(super.getValue());
    }

    public static void main(String[] args) {
	int val1 = -1;
	long val2 = 0;

	System.out.println("MAX_UNSIGNED_INT = " +
				     MAX_UNSIGNED_INT);
	val2 = val1 + 1 + MAX_UNSIGNED_INT;
	System.out.println(val2 + ", " + (int)val2);
	val2 = -2 + 1 + MAX_UNSIGNED_INT;
	System.out.println(val2 + ", " + (int)val2);
    }
}
