/*
 * Integer codes for attribute kinds; each attribute constructor writes its code into the first
 * four buffer bytes, and the receive methods compare getType() against the expected code to reject
 * mismatched attributes.
 */
package com.velbetia.performer.recording.scripting.ipc.orb;

/**
 * Attribute data type.
 */
public class PerfOrbAttrType {
	/**
	 * Zero is also the type a PerfOrbAttr gets from its no-argument constructor, which calls
	 * this(0, 0).
	 */
	public static final int ATTRIBUTE_TYPE_Invalid = 0x0000;
	public static final int ATTRIBUTE_TYPE_Int = 0x0001;
	public static final int ATTRIBUTE_TYPE_Unsigned = 0x0002;
	public static final int ATTRIBUTE_TYPE_Float = 0x0003;
	public static final int ATTRIBUTE_TYPE_Char = 0x0004;
	public static final int ATTRIBUTE_TYPE_Ptr = 0x0005;
	public static final int ATTRIBUTE_TYPE_String = 0x0006;
	public static final int ATTRIBUTE_TYPE_Binary = 0x0007;
	public static final int ATTRIBUTE_TYPE_File = 0x0008;
	public static final int ATTRIBUTE_TYPE_Double = 0x0009;
	public static final int ATTRIBUTE_TYPE_Custom = 0x000A;
}
