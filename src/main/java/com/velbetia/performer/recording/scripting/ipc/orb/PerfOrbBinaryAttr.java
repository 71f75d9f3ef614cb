package com.velbetia.performer.recording.scripting.ipc.orb;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Container of binary value.
 */
public final class PerfOrbBinaryAttr extends PerfOrbAttr {
	/**
	 * Construct perf orb binary attribute
	 */
	public PerfOrbBinaryAttr() {
		super(PerfOrbAttrType.ATTRIBUTE_TYPE_Binary, 0);
	}

	/**
	 * Construct perf orb binary attribute
	 * 
	 * @param blob :
	 *            new byte array (blob).
	 */
	public PerfOrbBinaryAttr(byte blob[]) {
		// blob.length is read before setData's null check, so a null blob throws here. setBinary
		// then overwrites the value with the copied count.
		super(PerfOrbAttrType.ATTRIBUTE_TYPE_Binary, blob.length);
		setBinary(blob);
	}

	/**
	 * Construct perf orb binary attribute to be sent to a server
	 * 
	 * @param blob :
	 *            new byte array (blob).
	 * @param length :
	 *            blob length to be considered (meaningful data).
	 */
	public PerfOrbBinaryAttr(byte blob[], int length) {
		// A length of -1 is stored briefly, then setBinary takes the whole array and rewrites the
		// value.
		super(PerfOrbAttrType.ATTRIBUTE_TYPE_Binary, length);
		setBinary(blob, length);
	}

	/**
	 * Receive binary attribute from an input stream.
	 * 
	 * @param input :
	 *            input stream to receive data from.
	 */
	public void receive(InputStream input) throws Exception {
		int len = 0;

		// After the header, the value holds the blob length. The blob follows on the stream,
		// padded for alignment.
		super.receive(input);
		if (getType() != PerfOrbAttrType.ATTRIBUTE_TYPE_Binary)
			throw new RuntimeException("Invalid attribute type " + getType()
					+ ", " + PerfOrbAttrType.ATTRIBUTE_TYPE_Binary
					+ " expected.");

		// We need to receive the blob value when there is one. The buffer
		// grows with the bytes actually received from the stream.
		len = getValue();
		// With len 0 or less nothing more is read, and any earlier data fields stay as they were.
		if (len > 0) {
			// Computed in long so len plus padding cannot overflow int.
			long total = (long) len
					+ PerfOrbIIOPRequestHeader.alignmentBytesLeft(len);
			long received = 0;
			byte chunk[] = new byte[8192];
			// Initial capacity is capped at one chunk, so a large advertised length is not
			// allocated up front.
			ByteArrayOutputStream blob = new ByteArrayOutputStream(Math.min(
					len, chunk.length));

			while (received < total) {
				int n = input.read(chunk, 0, (int) Math.min(chunk.length,
						total - received));

				if (n < 0)
					throw new Exception("Input stream was closed by peer.");

				// Keeps only bytes inside len and drops the padding. For example, if len is 5 and
				// the padding is 3, a read of 8 keeps 5.
				int keep = (int) Math.max(0, Math.min(n, len - received));
				blob.write(chunk, 0, keep);
				received += n;
			}

			// setData re-adds zeroed padding and sets the value back to len.
			setData(blob.toByteArray(), len);
		}
	}

	/**
	 * Set value of binary (blob) data. Blob buffer is stored as byte array in
	 * mBuffer (internal buffer).
	 * 
	 * @param blob :
	 *            binary (blob) buffer.
	 * @return act length of binary argument stored internally.
	 */
	public int setBinary(byte blob[]) {
		return setData(blob);
	}

	/**
	 * Set value of binary (blob) data. Blob buffer is stored as byte array in
	 * mBuffer (internal buffer).
	 * 
	 * @param blob :
	 *            binary (blob) buffer.
	 * @param len :
	 *            blob length to be considered (meaningful data).
	 * @return act length of binary argument stored internally.
	 */
	public int setBinary(byte blob[], int len) {
		return setData(blob, len);
	}

	/**
	 * Get binary argument.
	 * 
	 * @return blob data.
	 */
	public byte[] getBinary() {
		// Uses the unpadded length from the value field, unlike getData().
		return getData(getValue());
	}

	/**
	 * Get binary argument length (meaningful data in buffer).
	 * 
	 * @return blob length.
	 */
	public int getBinaryLen() {
		return getValue();
	}
}
