package com.velbetia.performer.recording.scripting.ipc.orb;

import java.io.InputStream;

/**
 * Wire layout of an attribute: a 4-byte type at offset 0, a value of mValueLen bytes at offset 4,
 * then optional data padded for alignment. mBuffer holds exactly the bytes sent, up to mLength.
 */
public abstract class PerfOrbAttr
		implements
			PerfOrbSerializeable {
	/**
	 * 32 one bits, i.e. 4294967295 (2^32 - 1). int2Unsigned uses it to map negative ints onto
	 * 0..2^32-1.
	 */
	public static long MAX_UNSIGNED_INT = Long.parseLong(
			"11111111111111111111111111111111", 2);
	protected static final int TYPE_OFFSET = 0;
	protected static final int TYPE_LEN = 4;
	protected int mValueLen = 4;
	protected int mValueOffset = 4;
	/**
	 * Field initializers run in declaration order, so this sees 4 + 4 = 8. The three-argument
	 * constructor recomputes it anyway.
	 */
	protected int mDataOffset = mValueOffset + mValueLen;
	protected int mDataLen = 0;
	private byte mBuffer[] = null;
	private int mLength = 0;
	protected byte m4ByteBuffer[] = new byte[4];

	/**
	 * Construct perf orb attribute
	 */
	protected PerfOrbAttr() {
		this(0, 0);
	}

	/**
	 * Construct perf orb attribute
	 * 
	 * @param type :
	 *            attribute type.
	 * @param value :
	 *            value corresponding to type.
	 */
	protected PerfOrbAttr(int type, int value) {
		this(type, value, 4);
	}

	/**
	 * Construct perf orb attribute
	 * 
	 * @param type :
	 *            attribute type.
	 * @param value :
	 *            value corresponding to type.
	 * @param valueLen :
	 *            length of value.
	 */
	protected PerfOrbAttr(int type, int value, int valueLen) {
		// Offsets must be set before the buffer is allocated and before setType/setValue, which
		// write at those offsets. The buffer holds only type and value; data space is added later
		// by setData or resizeBufferForData.
		mValueLen = valueLen;
		mValueOffset = TYPE_OFFSET + TYPE_LEN;
		mDataOffset = mValueOffset + mValueLen;
		mBuffer = new byte[TYPE_LEN + mValueLen];
		setType(type);
		setValue(value);
		mLength = mBuffer.length;
	}

	/**
	 * Receive attribute type and value from an input stream.
	 * 
	 * @param input :
	 *            input stream.
	 * 
	 * @exception Exception
	 *                Thrown when attribute couldn't be retrieved from stream.
	 */
	public void receive(InputStream input) throws Exception {
		int len = 0;
		int totalRead = 0;

		// We first retrieve attribute type, size.
		while (totalRead < mDataOffset) {
			// read may return fewer bytes than asked, so loop until the whole type and value
			// header is in. No data bytes are read here.
			len = input.read(mBuffer, totalRead, mDataOffset - totalRead);

			// A negative count means end of stream. A zero count just loops again.
			if (len >= 0)
				totalRead += len;
			else
				throw new Exception("Input stream was closed by peer.");
		}
	}

	/**
	 * Receive attribute value from an input stream.
	 * 
	 * @param input :
	 *            input stream.
	 * @param offset :
	 *            Start offset in array of bytes.
	 * @param length :
	 *            expected length of value.
	 * @exception Exception
	 *                Thrown when attribute couldn't be retrieved from stream.
	 */
	public void receive(InputStream input, int offset, int length)
			throws Exception {
		int len = 0;
		int totalRead = 0;

		while (totalRead < length) {
			// offset indexes mBuffer directly, not the data area. The caller must make sure offset
			// + length fits in the buffer.
			len = input.read(mBuffer, offset + totalRead, length - totalRead);

			if (len >= 0)
				totalRead += len;
			else
				throw new Exception("Input stream was closed by peer.");
		}
	}

	/**
	 * Resize buffer (byte array) to hold data of given lenth.
	 * 
	 * @param newDataLen :
	 *            New length to be used for buffer.
	 */
	protected void resizeBufferForData(int newDataLen) {
		// Only the header bytes are kept when the buffer grows. Shrinking never reallocates; only
		// mLength drops.
		mDataLen = newDataLen;
		mLength = mDataOffset + mDataLen;

		if (mBuffer.length < mLength) {
			byte tmpBuffer[] = new byte[mLength];

			System.arraycopy(mBuffer, 0, tmpBuffer, 0, mDataOffset);
			mBuffer = tmpBuffer;
		}
	}

	/**
	 * Set new type to be used for this attribute.
	 * 
	 * @param newType
	 *            new type.
	 */
	protected void setType(int newType) {
		byte type_[] = int2Bytes(newType);

		System.arraycopy(type_, 0, mBuffer, TYPE_OFFSET, TYPE_LEN);
	}

	/**
	 * Set new value to be used for this attribute.
	 * 
	 * @param newValue
	 *            new value.
	 */
	protected void setValue(int newValue) {
		byte value_[] = int2Bytes(newValue);

		setValue(value_);
	}

	/**
	 * Set new value to be used for this attribute.
	 * 
	 * @param newValue
	 *            new value.
	 */
	protected void setValue(byte newValue[]) {
		System.arraycopy(newValue, 0, mBuffer, mValueOffset, Math.min(
				mValueLen, newValue.length));
	}

	/**
	 * Set byte array objet to be sent to the server.
	 * 
	 * @param data
	 *            array of data bytes.
	 * @param len
	 *            number of bytes to consider.
	 * @return number of actual byte added to buffer.
	 */
	protected int setData(byte data[], int len) {
		int dataLen = 0;
		int alignLen = 0;
		int i = 0;
		int actualDataLen = 0;

		// A null array, or an empty one with len <= 0, means "no data": value 0 and a header-only
		// length. An empty array with len > 0 still reserves and zero-fills len bytes plus
		// padding.
		if (data != null && (data.length > 0 || len > 0)) {
			// A negative len means the whole array. A len beyond the array copies only what
			// exists, but padding is still sized from len.
			dataLen = (len < 0) ? data.length : len;
			actualDataLen = (dataLen > data.length) ? data.length : dataLen;

			alignLen = PerfOrbIIOPRequestHeader.alignmentBytesLeft(dataLen);
			mDataLen = dataLen + alignLen;

			// Make sure buffer has enough data to hold actual data received
			// (including alignment bytes).
			if (mBuffer.length < mDataOffset + mDataLen) {
				// The buffer grows but never shrinks, so a reused buffer can hold stale bytes past
				// the copied data.
				byte tmpBuffer[] = new byte[mDataOffset + mDataLen];

				System.arraycopy(mBuffer, 0, tmpBuffer, 0, mDataOffset);
				mBuffer = tmpBuffer;
			}

			System.arraycopy(data, 0, mBuffer, mDataOffset, actualDataLen);
			// Add alignment bytes.
			i = mDataOffset + actualDataLen;
			// Zero-fill both the gap left when len exceeds the array and the alignment bytes, so
			// stale bytes are never sent.
			while (i < mDataOffset + mDataLen) {
				mBuffer[i] = 0;
				i++;
			}

			mLength = mDataOffset + mDataLen;
			// The value field records the real byte count, not the padded length.
			setValue(actualDataLen);
		} else {
			mDataLen = actualDataLen;
			mLength = mDataOffset;
			setValue(actualDataLen);
		}

		return actualDataLen;
	}

	/**
	 * Set byte array objet to be sent to the server.
	 * 
	 * @param data
	 *            array of data bytes.
	 * @return number of actual byte added to buffer.
	 */
	protected int setData(byte data[]) {
		return setData(data, -1);
	}

	/**
	 * Free byte array used in this class.
	 */
	public void freeBytes() {
		// After this, perfOrbMarshalling returns null and nothing is sent. Other accessors need a
		// new buffer from setData first.
		mBuffer = null;
		mLength = 0;
	}

	/**
	 * Retrieve length of internal buffer (byte array).
	 * 
	 * @return internal buffer (byte array) length.
	 */
	protected int getLength() {
		return mLength;
	}

	/**
	 * Retrieve attribute type.
	 * 
	 * @return attribute type.
	 */
	public int getType() {
		System.arraycopy(mBuffer, TYPE_OFFSET, m4ByteBuffer, 0, TYPE_LEN);

		return bytes2Int(m4ByteBuffer);
	}

	/**
	 * Retrieve attribute value.
	 * 
	 * @return attribute value.
	 */
	public int getValue() {
		// Uses the shared 4-byte scratch buffer, so mValueLen must not exceed 4 here.
		System.arraycopy(mBuffer, mValueOffset, m4ByteBuffer, 0, mValueLen);

		return bytes2Int(m4ByteBuffer);
	}

	/**
	 * Retrieve attribute data.
	 * 
	 * @return attribute data.
	 */
	public byte[] getData() {
		// mDataLen includes alignment padding, so the array returned here can be longer than the
		// value field.
		return getData(mDataLen);
	}

	/**
	 * Retrieve attribute data.
	 * 
	 * @param len :
	 *            length of data to be returned.
	 * @return attribute data.
	 */
	public byte[] getData(int len) {
		byte data[] = null;

		// Zero or negative len returns null, not an empty array.
		if (len > 0) {
			data = new byte[len];
			System.arraycopy(mBuffer, mDataOffset, data, 0, len);
		}

		return data;
	}

	// Implementation of PerfOrbSerializeable interface
	////////////////////////////////////////////////////

	/**
	 * Indicate how many bytes are to be sent to peer.
	 */
	public int perfOrbBytesToSend() {
		// mBuffer can be longer than mLength after data shrinks. Only this many bytes belong to
		// the attribute.
		return mLength;
	}

	/**
	 * Retrieve byte array used as internal buffer. This buffer array holds
	 * attribute data such as type, value ... etc.
	 * 
	 * @return byte array.
	 */
	public byte[] perfOrbMarshalling() {
		// Returns the internal array itself, so the caller must honour perfOrbBytesToSend.
		return mBuffer;
	}

	/**
	 * Convert a 32-bit int value to byte array.
	 * 
	 * @param i :
	 *            value to be convert.
	 * @return byte array that is the result of the conversion.
	 */
	public static byte[] int2Bytes(int i) {
		// Little-endian: the least significant byte comes first. 1000 = 0x3E8 gives {0xE8, 0x03,
		// 0, 0}, and -1 gives four 0xFF bytes.
		byte bytes[] = new byte[4];
		long l = int2Unsigned(i);

		// l is never negative, so % 0x100 keeps the low 8 bits. The byte cast turns 128..255 into
		// negative bytes.
		bytes[0] = (byte) (l % 0x100);
		bytes[1] = (byte) ((l >> 0x08) % 0x100);
		bytes[2] = (byte) ((l >> 0x10) % 0x100);
		bytes[3] = (byte) ((l >> 0x18) % 0x100);

		return bytes;
	}

	/**
	 * Convert a byte array value to 32-bit int value.
	 * 
	 * @param bytes :
	 *            byte array to be convert.
	 * @return 32bit int value that is the result of the conversion.
	 */
	public static int bytes2Int(byte bytes[]) {
		int i = 0;

		// Rebuilds from the most significant byte, bytes[3], down. Reads exactly the first 4
		// bytes, so {0xE8, 0x03, 0, 0} gives 1000.
		i = byte2Unsigned(bytes[3]);
		i = byte2Unsigned(bytes[2]) | (i << 8);
		i = byte2Unsigned(bytes[1]) | (i << 8);
		i = byte2Unsigned(bytes[0]) | (i << 8);

		return i;
	}

	/**
	 * Convert signed 32-bit value to unsigned 32-bit value represention. Since
	 * java doesn't support unsigned type.
	 * 
	 * @param i :
	 *            signed 32-bit value.
	 * @return long value representing the unsigned value.
	 */
	public static long int2Unsigned(int i) {
		// -1 becomes -1 + 1 + 4294967295 = 4294967295, the same as i & 0xFFFFFFFFL.
		long l = i;

		if (l < 0)
			l = l + 1 + MAX_UNSIGNED_INT;

		return l;
	}

	/**
	 * Convert signed byte value to unsigned byte value represention. Since java
	 * doesn't support unsigned type.
	 * 
	 * @param b :
	 *            signed 8-bit value.
	 * @return vlue representing the unsigned value.
	 */
	public static int byte2Unsigned(byte b) {
		// -1 becomes 255 and -128 becomes 128.
		int j = b;

		if (j < 0)
			j += 256;

		return j;
	}

	/**
	 * Testing purposes
	 */
	public static void main(String args[]) {
		// Round-trip check: each line should print the same number twice.
		int a = -1;
		byte b[] = int2Bytes(a);

		System.out.println(bytes2Int(b) + " (" + a + ")");
		a = 1000;
		b = int2Bytes(a);
		System.out.println(bytes2Int(b) + " (" + a + ")");
		a = 10000;
		b = int2Bytes(a);
		System.out.println(bytes2Int(b) + " (" + a + ")");
		a = 100000;
		b = int2Bytes(a);
		System.out.println(bytes2Int(b) + " (" + a + ")");
		a = 100;
		b = int2Bytes(a);
		System.out.println(bytes2Int(b) + " (" + a + ")");
		a = 10;
		b = int2Bytes(a);
		System.out.println(bytes2Int(b) + " (" + a + ")");
		a = -10000;
		b = int2Bytes(a);
		System.out.println(bytes2Int(b) + " (" + a + ")");
		a = -100000;
		b = int2Bytes(a);
		System.out.println(bytes2Int(b) + " (" + a + ")");
		a = -100;
		b = int2Bytes(a);
		System.out.println(bytes2Int(b) + " (" + a + ")");
		a = -10;
		b = int2Bytes(a);
		System.out.println(bytes2Int(b) + " (" + a + ")");
		a = -1;
		b = int2Bytes(a);
		System.out.println(bytes2Int(b) + " (" + a + ")");
	}
}
