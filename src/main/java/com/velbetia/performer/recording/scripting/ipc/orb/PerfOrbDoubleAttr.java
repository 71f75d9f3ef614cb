package com.velbetia.performer.recording.scripting.ipc.orb;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

/**
 * Container of double value.
 */
public final class PerfOrbDoubleAttr extends PerfOrbAttr {
	private DataOutputStream mDataOut = null;
	private InnerByteArrayOutputStream mByteOut = null;

	/**
	 * Construct perf orb double attribute
	 */
	public PerfOrbDoubleAttr() {
		this(0);
	}

	/**
	 * Construct perf orb double attribute
	 * 
	 * @param value :
	 *            new double value.
	 */
	public PerfOrbDoubleAttr(double value) {
		// An 8-byte value, so the buffer is 12 bytes: a 4-byte type plus the double.
		super(PerfOrbAttrType.ATTRIBUTE_TYPE_Double, 0, 8);

		// The streams must exist before setDouble runs below.
		mByteOut = new InnerByteArrayOutputStream(this);
		mDataOut = new DataOutputStream(mByteOut);

		setDouble(value);
	}

	/**
	 * Receive double attribute from an input stream.
	 * 
	 * @param input :
	 *            input stream to receive data from.
	 */
	public void receive(InputStream input) throws Exception {
		super.receive(input);

		if (getType() != PerfOrbAttrType.ATTRIBUTE_TYPE_Double)
			throw new RuntimeException("Invalid attribute type " + getType()
					+ ", " + PerfOrbAttrType.ATTRIBUTE_TYPE_Double
					+ " expected.");
	}

	/**
	 * Set double value (stored in little-endian byte order).
	 * 
	 * @param value :
	 *            new double value.
	 */
	public void setDouble(double value) {
		try {
			// DataOutputStream writes big-endian. The swaps below reverse the bytes to
			// little-endian, matching int2Bytes: 1.0 becomes 00 00 00 00 00 00 F0 3F.
			mDataOut.writeDouble(value);

			// This relies on exactly 8 bytes being in the stream, which clearBuffer ensures after
			// each call.
			byte b[] = mByteOut.toByteArray();
			byte tmp = b[0];
			b[0] = b[7];
			b[7] = tmp;

			tmp = b[1];
			b[1] = b[6];
			b[6] = tmp;

			tmp = b[2];
			b[2] = b[5];
			b[5] = tmp;

			tmp = b[3];
			b[3] = b[4];
			b[4] = tmp;

			super.setValue(b);
			// Without this reset the next writeDouble would append, and the array would hold 16
			// bytes.
			mByteOut.clearBuffer();
		} catch (Exception e) {
			// Only the message of the checked exception is kept.
			throw new RuntimeException(e.toString());
		}
	}

	/**
	 * Retrieve double value.
	 */
	public double getDouble() {
		byte b[] = perfOrbMarshalling();
		long bits = 0;

		// The 8 value bytes are little-endian, as setDouble stores them.
		for (int i = mValueLen - 1; i >= 0; i--)
			bits = (bits << 8) | byte2Unsigned(b[mValueOffset + i]);

		return Double.longBitsToDouble(bits);
	}

	static class InnerByteArrayOutputStream extends ByteArrayOutputStream {
		private final PerfOrbDoubleAttr owner;

		InnerByteArrayOutputStream(PerfOrbDoubleAttr owner) {
			// Initial capacity for one double.
			super(8);
			this.owner = owner;
		}

		void clearBuffer() {
			count = 0;
		}
	}
}
