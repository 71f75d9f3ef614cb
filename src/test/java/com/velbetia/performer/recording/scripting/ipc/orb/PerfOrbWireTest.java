/*
 * Tests the PerfOrb wire format by marshalling attributes and GIOP/IIOP headers, joining the sent
 * bytes into one stream with wire, and reading them back into empty instances through receive. The
 * checks cover values, little-endian order, four-byte padding, type errors, the container's item
 * cap and the error messages. Headers are also read through inPieces, so receive must gather each
 * field over several short reads. Each test builds its own objects, so the tests need no set
 * order.
 */
package com.velbetia.performer.recording.scripting.ipc.orb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;

public class PerfOrbWireTest {

	/**
	 * Items are joined in argument order with nothing between them, so a reader must learn each
	 * item's length from its own bytes. Only the first perfOrbBytesToSend() bytes of each
	 * marshalled array are written.
	 */
	private static InputStream wire(PerfOrbSerializeable... items) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (PerfOrbSerializeable item : items)
			out.write(item.perfOrbMarshalling(), 0, item.perfOrbBytesToSend());
		return new ByteArrayInputStream(out.toByteArray());
	}

	/** Delivers at most five bytes a read, as a network stream may. */
	private static InputStream inPieces(InputStream in) {
		// Only the array read is cut to five bytes. FilterInputStream.read(byte[]) calls this
		// method too, so that overload is also limited.
		return new FilterInputStream(in) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				// A shorter request passes through unchanged, and the -1 at end of stream comes
				// from the wrapped stream.
				return super.read(b, off, Math.min(len, 5));
			}
		};
	}

	@Test
	public void attributesRoundTripThroughAStream() throws Exception {
		// 4294967295 has all 32 bits set, so it would come back as -1 if it were read as signed.
		// The binary attribute is given six bytes but a length of 5. The trailing integer checks
		// that the stream still lines up after the padded string and binary.
		InputStream in = wire(new PerfOrbIntegerAttr(-5), new PerfOrbUnsignedIntAttr(4294967295L), new PerfOrbCharAttr('x'),
				new PerfOrbFloatAttr(1.5F), new PerfOrbDoubleAttr(-2.25), new PerfOrbPointerAttr(7), new PerfOrbStringAttr("abcde"),
				new PerfOrbBinaryAttr(new byte[] { 1, 2, 3, 4, 5, 6 }, 5), new PerfOrbIntegerAttr(9));

		// receive fills the elements in order from one stream, so the container must hold the same
		// attribute types in the same order as the sent items.
		PerfOrbAttrContainer got = new PerfOrbAttrContainer();
		got.addElement(new PerfOrbIntegerAttr());
		got.addElement(new PerfOrbUnsignedIntAttr());
		got.addElement(new PerfOrbCharAttr());
		got.addElement(new PerfOrbFloatAttr());
		got.addElement(new PerfOrbDoubleAttr());
		got.addElement(new PerfOrbPointerAttr());
		got.addElement(new PerfOrbStringAttr());
		got.addElement(new PerfOrbBinaryAttr());
		got.addElement(new PerfOrbIntegerAttr());
		got.receive(in);

		assertEquals(-5, ((PerfOrbIntegerAttr) got.elementAt(0)).getInt());
		assertEquals(4294967295L, ((PerfOrbUnsignedIntAttr) got.elementAt(1)).getUnsignedInt());
		assertEquals('x', ((PerfOrbCharAttr) got.elementAt(2)).getChar());
		assertEquals(1.5F, ((PerfOrbFloatAttr) got.elementAt(3)).getFloat(), 0);
		assertEquals(-2.25, ((PerfOrbDoubleAttr) got.elementAt(4)).getDouble(), 0);
		// Only the pointer's non-null state is checked, not the value 7.
		assertTrue(!((PerfOrbPointerAttr) got.elementAt(5)).isNull());
		assertEquals("abcde", ((PerfOrbStringAttr) got.elementAt(6)).getShortendString());
		// Only the five bytes named by the length come back, not all six given.
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5 }, ((PerfOrbBinaryAttr) got.elementAt(7)).getBinary());
		assertEquals(9, ((PerfOrbIntegerAttr) got.elementAt(8)).getInt());
		// -1 shows that the container read every sent byte, padding included, and nothing more.
		assertEquals(-1, in.read());
	}

	@Test
	public void valuesAreLittleEndian() {
		// 1000 is 0x3E8, so least significant byte first gives E8 03 00 00.
		assertArrayEquals(new byte[] { (byte) 0xE8, 3, 0, 0 }, PerfOrbAttr.int2Bytes(1000));
		// The round trip of -100000 shows that bytes2Int gives back the sign, not an unsigned
		// value.
		assertEquals(-100000, PerfOrbAttr.bytes2Int(PerfOrbAttr.int2Bytes(-100000)));
		byte[] one = new PerfOrbDoubleAttr(1.0).perfOrbMarshalling();
		// The first four bytes are the type code 9. The last eight are 1.0 as an IEEE 754 double,
		// 0x3FF0000000000000, written low byte first.
		assertArrayEquals(new byte[] { 9, 0, 0, 0, 0, 0, 0, 0, 0, 0, (byte) 0xF0, 0x3F }, one);
	}

	@Test
	public void stringAndBinaryDataArePaddedToFourBytes() {
		// A string's value counts a terminating zero, and its data is padded to a multiple of four
		// after an 8-byte head. "abc" gives 3+1=4, which needs no padding, so 8+4=12. "abcd" gives
		// 5, padded to 8, so 8+8=16, and its last byte, 15, is padding with the value zero.
		PerfOrbStringAttr abc = new PerfOrbStringAttr("abc");
		assertEquals(4, abc.getValue());
		assertEquals(12, abc.perfOrbBytesToSend());
		PerfOrbStringAttr abcd = new PerfOrbStringAttr("abcd");
		assertEquals(5, abcd.getValue());
		assertEquals(16, abcd.perfOrbBytesToSend());
		assertEquals(0, abcd.perfOrbMarshalling()[15]);

		// Binary data has no terminator. Nine bytes pad to 12, so 8+12=20, and an empty array
		// sends the 8-byte head alone.
		PerfOrbBinaryAttr blob = new PerfOrbBinaryAttr(new byte[9]);
		assertEquals(9, blob.getBinaryLen());
		assertEquals(20, blob.perfOrbBytesToSend());
		assertEquals(8, new PerfOrbBinaryAttr(new byte[0]).perfOrbBytesToSend());
	}

	@Test
	public void receivingAnotherTypeIsAnError() throws Exception {
		try {
			new PerfOrbStringAttr().receive(wire(new PerfOrbIntegerAttr(3)));
			fail("an integer was taken for a string");
		} catch (RuntimeException e) {
			// The message gives the type found first (1, an integer) and then the type expected
			// (6, a string).
			assertEquals("Invalid attribute type 1, 6 expected.", e.getMessage());
		}
	}

	@Test
	public void containerIterationIsCappedBySetNumberAttr() {
		PerfOrbAttrContainer container = new PerfOrbAttrContainer();
		container.addElement(new PerfOrbIntegerAttr(1));
		container.addElement(new PerfOrbIntegerAttr(2));
		container.addElement(new PerfOrbIntegerAttr(3));
		container.setStringAt("hello", 1);
		container.setPointerAt(4, 2);
		// After the two set calls the sizes are: integer 8, "hello" 16 (5+1=6, padded to 8, plus
		// 8), pointer 8.
		assertEquals(8 + 16 + 8, container.size());

		// The cap lowers size() and ends iteration after two items. toString still lists all
		// three, and the index check below still reports size = 3, so the stored elements are
		// kept.
		container.setNumberAttr(2);
		assertEquals(8 + 16, container.size());
		container.gotoFirstItem();
		container.next();
		container.next();
		assertFalse(container.hasNext());
		assertEquals("attr0: size = 8, type = 1, val = 1\nattr1: size = 16, type = 6, val = 6, string = \"hello\0\0\0\"\n"
				+ "attr2: size = 8, type = 5, val = 4\n", container.toString());
		try {
			// Index 3 equals the element count of 3, so it is one past the last element.
			container.setIntAt(5, 3);
			fail("index 3 was taken");
		} catch (RuntimeException e) {
			assertEquals("Invalid attribute container index 3, size = 3.", e.getMessage());
		}
	}

	@Test
	public void headersRoundTripThroughAStream() throws Exception {
		PerfOrbGIOPHeader giop = new PerfOrbGIOPHeader(PerfOrbGIOPMsg.Reply, 60);
		PerfOrbIIOPRequestHeader request = new PerfOrbIIOPRequestHeader(7, true, "RecLog");
		// Only the middle term depends on the operation. "RecLog" gives 6+1=7, padded to 8, and
		// "RecFuncParamString" gives 18+1=19, padded to 20. setPrinzipal leaves the length
		// unchanged.
		assertEquals(36 + 8 + 4, request.perfOrbBytesToSend());
		request.setPrinzipal(42);
		request.setOperation("RecFuncParamString");
		assertEquals(36 + 20 + 4, request.perfOrbBytesToSend());
		assertEquals(42, request.getPrinzipal());

		PerfOrbGIOPHeader giopIn = new PerfOrbGIOPHeader();
		PerfOrbIIOPRequestHeader requestIn = new PerfOrbIIOPRequestHeader();
		// Both headers come through one five-byte-a-read stream, so the second receive starts
		// where the first one stopped.
		InputStream in = inPieces(wire(giop, request));
		giopIn.receive(in);
		requestIn.receive(in);

		assertEquals("GIOP", new String(giopIn.perfOrbMarshalling(), 0, 4));
		assertEquals(PerfOrbGIOPMsg.Reply, giopIn.getMsgType());
		assertEquals(60, giopIn.getMsgSize());
		assertEquals("RecFuncParamString", requestIn.getOperation());
		assertEquals(7, requestIn.getRequestId());
		assertTrue(requestIn.getReplyExp());
		assertEquals(42, requestIn.getPrinzipal());
		assertEquals(request.perfOrbBytesToSend(), requestIn.perfOrbBytesToSend());
		assertEquals(-1, in.read());
		try {
			// The request header is 60 bytes, so cutting it to 40 ends the stream mid-header.
			// receive reports that end with this message.
			requestIn.receive(new ByteArrayInputStream(Arrays.copyOf(request.perfOrbMarshalling(), 40)));
			fail("a cut header was taken");
		} catch (Exception e) {
			assertEquals("Input stream was closed by peer.", e.getMessage());
		}

		// Only the request id at offset 16 and the status at offset 20 are filled in. The test
		// expects the reply header to take both values from those places.
		byte[] reply = new byte[24];
		System.arraycopy(PerfOrbAttr.int2Bytes(7), 0, reply, 16, 4);
		System.arraycopy(PerfOrbAttr.int2Bytes(PerfOrbIIOPReplyHeader.SYSTEM_EXCEPTION), 0, reply, 20, 4);
		PerfOrbIIOPReplyHeader replyIn = new PerfOrbIIOPReplyHeader();
		replyIn.receive(new ByteArrayInputStream(reply));
		assertEquals(7, replyIn.getRequestId());
		assertEquals(PerfOrbIIOPReplyHeader.SYSTEM_EXCEPTION, replyIn.getReplyStatus());
	}
}
