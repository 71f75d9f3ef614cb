/*
 * String attribute whose value field holds the byte length plus one. receive checks the type, then
 * reads the data together with its alignment padding.
 */
package com.velbetia.performer.recording.scripting.ipc.orb;

import java.io.InputStream;

public final class PerfOrbStringAttr extends PerfOrbAttr {

    public PerfOrbStringAttr() {
	super(PerfOrbAttrType.ATTRIBUTE_TYPE_String, 0);
    }

    public PerfOrbStringAttr(String str) {
	this(str.getBytes());
    }

    public PerfOrbStringAttr(byte[] data) {
	super(PerfOrbAttrType.ATTRIBUTE_TYPE_String, data.length);
	setString(data);
    }

    public void receive(InputStream inStream)
	throws Exception {
	super.receive(inStream);

	if(getType() != PerfOrbAttrType.ATTRIBUTE_TYPE_String) {
	    throw new RuntimeException("Invalid attribute type "
				       + getType() + ", "
				       + PerfOrbAttrType.ATTRIBUTE_TYPE_String +
				       " expected.");
	}

	// String data is longword aligned, so the alignment bytes
	// following the string are read as well.
	int dataLength = getValue();
	// A value of zero means no string bytes follow on the stream.
	if(dataLength > 0) {

	    // The padding count is added so that both the buffer and the read cover the bytes after
	    // the string.
	    dataLength += PerfOrbIIOPRequestHeader.
		alignmentBytesLeft(dataLength);
	    // The buffer must be sized before the data is read into it at mDataOffset.
	    resizeBufferForData(dataLength);

	    receive(inStream, mDataOffset, dataLength);
	}
    }

    public void setString(String str) {
	if(str == null) {
	    setData(null, 0);
	} else {
	    setString(str.getBytes());
	}
    }

    public void setString(byte[] data) {
	if(data == null) {
	    setData(null, 0);
	} else {
	    // For "AB", two bytes, the value becomes 3, and getStrLen later returns 2.
	    setData(data, data.length+1);
	    setValue(data.length + 1);
	}
    }

    public String getString() {
	String ret = null;
	// A value of zero gives null. getString converts the whole data buffer, while
	// getShortendString stops after getStrLen bytes.
	if((getValue() - 1) >= 0) {
	    byte[] data = getData();
 	    ret = new String(data);
	}
	return ret;
    }

    public String getShortendString() {
	String ret = null;
	if((getValue() - 1) >= 0) {
	    ret = new String(getData(), 0, getStrLen());
	}
	return ret;
    }

    public int getStrLen() {
	return getValue() - 1;
    }

    /**
     * Prints "AB" followed by three zero bytes inside angle brackets, showing that new String
     * keeps the zero bytes.
     */
    public static void main(String[] args) {
	byte[] tmp = new byte[5];
	tmp[0] = 65;
	tmp[1] = 66;
	tmp[2] = 0;
	tmp[3] = 0;
	tmp[4] = 0;

	String strTmp = new String(tmp);

	System.out.println("<" + strTmp + ">");
    }
}
