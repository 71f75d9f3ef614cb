package com.velbetia.performer.recording.scripting.ipc.orb;

import java.io.InputStream;

/**
 * Container of character value.
 */
public final class PerfOrbCharAttr extends PerfOrbAttr {
	/**
	 * Construct perf orb character attribute
	 */
	public PerfOrbCharAttr() {
		this(0);
	}

	/**
	 * Construct perf orb character attribute
	 * 
	 * @param value :
	 *            new char value.
	 */
	public PerfOrbCharAttr(char value) {
		this((int) value);
	}

	/**
	 * Construct perf orb character attribute
	 * 
	 * @param value :
	 *            new char (byte) value.
	 */
	public PerfOrbCharAttr(byte value) {
		// A byte is sign-extended: (byte) -23 is stored as E9 FF FF FF, and getChar returns -23,
		// not 233.
		this((int) value);
	}

	/**
	 * Construct perf orb character attribute
	 * 
	 * @param value :
	 *            new char (integer) value.
	 */
	public PerfOrbCharAttr(int value) {
		super(PerfOrbAttrType.ATTRIBUTE_TYPE_Char, value);
	}

	/**
	 * Receive character attribute from an input stream.
	 * 
	 * @param input :
	 *            input stream to receive data from.
	 */
	public void receive(InputStream input) throws Exception {
		// A char attribute has no data part; only type and value are read.
		super.receive(input);
		if (getType() != PerfOrbAttrType.ATTRIBUTE_TYPE_Char)
			throw new RuntimeException("Invalid attribute type " + getType()
					+ ", " + PerfOrbAttrType.ATTRIBUTE_TYPE_Char + " expected.");
	}

	/**
	 * Set character value.
	 * 
	 * @param newValue :
	 *            new character.
	 */
	public void setChar(char newValue) {
		super.setValue(newValue);
	}

	/**
	 * Set character value
	 * 
	 * @param newValue :
	 *            new character (as byte).
	 */
	public void setChar(byte newValue) {
		super.setValue(newValue);
	}

	/**
	 * Set character value
	 * 
	 * @param newValue :
	 *            new character (as int).
	 */
	public void setChar(int newValue) {
		super.setValue(newValue);
	}

	/**
	 * Retrieve character set in class.
	 */
	public int getChar() {
		return super.getValue();
	}
}
