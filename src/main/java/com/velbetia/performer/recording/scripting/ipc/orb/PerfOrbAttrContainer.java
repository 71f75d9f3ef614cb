package com.velbetia.performer.recording.scripting.ipc.orb;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Container of PerfOrbAttr type
 */
public final class PerfOrbAttrContainer
		implements
			PerfOrbIterator {
	private Vector attrCont = null;
	/**
	 * A single shared cursor. size(), receive() and PerfOrbClient.send(PerfOrbIterator) all reset
	 * it.
	 */
	private Enumeration mEnum = null;
	/**
	 * Any value <= 0 means no limit. A positive value caps how many elements iteration, size() and
	 * receive() visit.
	 */
	private int mNumberAttr = -1;
	/**
	 * Counts next() calls since the last gotoFirstItem.
	 */
	private int mAttrCount = 0;

	/**
	 * Create attributes container (Vector by default).
	 */
	public PerfOrbAttrContainer() {
		this(5);
	}

	/**
	 * Create attributes container (Vector by default).
	 */
	public PerfOrbAttrContainer(int numberEntries) {
		// numberEntries is only the initial capacity; the container starts empty.
		attrCont = new Vector(numberEntries);
		mAttrCount = 0;
	}

	/**
	 * Add an attribute to the end of the container.
	 * 
	 * @param newAttr :
	 *            New PerfOrbAttr type to be added.
	 */
	public void addElement(PerfOrbAttr newAttr) {
		attrCont.addElement(newAttr);
	}

	/**
	 * Insert an attribute at a particular place in the container.
	 * 
	 * @param newAttr :
	 *            New PerfOrbAttr type to be added.
	 * @param loc :
	 *            Location where to insert new PerfOrbAttr.
	 */
	public void insertElementAt(PerfOrbAttr newAttr, int loc) {
		attrCont.insertElementAt(newAttr, loc);
	}

	/**
	 * Set elem at specified index among elements of this container.
	 * 
	 * @param newAttr :
	 *            New PerfOrbAttr type to be set.
	 * @param loc :
	 *            Location where to set new PerfOrbAttr.
	 */
	public void setElementAt(PerfOrbAttr newAttr, int loc) {
		attrCont.setElementAt(newAttr, loc);
	}

	/**
	 * Read an attribute at a particular place of the vector.
	 * 
	 * @param loc :
	 *            Location from where to read PerfOrbAttr
	 * @return PerfOrbAttr.
	 */
	public PerfOrbAttr elementAt(int loc) {
		return (PerfOrbAttr) attrCont.elementAt(loc);
	}

	/**
	 * First element of container.
	 * 
	 * @return first element of container.
	 */
	public PerfOrbAttr firstElement() {
		return (PerfOrbAttr) attrCont.firstElement();
	}

	/**
	 * Last element of container.
	 * 
	 * @return Last element of container.
	 */
	public PerfOrbAttr lastElement() {
		return (PerfOrbAttr) attrCont.lastElement();
	}

	/**
	 * Set integer value at index among elements of this container.
	 * 
	 * @param a :
	 *            New int value to be set.
	 * @param loc :
	 *            Location where to set new PerfOrbAttr.
	 */
	public void setIntAt(int a, int loc) {
		// An attribute of the matching class is updated in place. Any other attribute is replaced
		// by a new object at loc.
		checkIdx(loc);
		PerfOrbAttr currAttr = (PerfOrbAttr) attrCont.elementAt(loc);

		if (currAttr instanceof PerfOrbIntegerAttr)
			((PerfOrbIntegerAttr) currAttr).setInt(a);
		else
			attrCont.setElementAt(new PerfOrbIntegerAttr(a), loc);
	}

	/**
	 * Set pointer value at index among elements of this container.
	 * 
	 * @param ptr :
	 *            New pointer value to be set.
	 * @param loc :
	 *            Location where to set new PerfOrbAttr.
	 */
	public void setPointerAt(int ptr, int loc) {
		checkIdx(loc);
		PerfOrbAttr currAttr = (PerfOrbAttr) attrCont.elementAt(loc);

		if (currAttr instanceof PerfOrbPointerAttr)
			((PerfOrbPointerAttr) currAttr).setPointer(ptr);
		else
			attrCont.setElementAt(new PerfOrbPointerAttr(ptr), loc);
	}

	/**
	 * Set string value at index among elements of this container.
	 * 
	 * @param string :
	 *            New string value to be set.
	 * @param loc :
	 *            Location where to set new PerfOrbAttr.
	 */
	public void setStringAt(String string, int loc) {
		checkIdx(loc);
		PerfOrbAttr currAttr = (PerfOrbAttr) attrCont.elementAt(loc);

		if (currAttr instanceof PerfOrbStringAttr)
			((PerfOrbStringAttr) currAttr).setString(string);
		else
			attrCont.setElementAt(new PerfOrbStringAttr(string), loc);
	}

	/**
	 * Set binary value at index among elements of this container.
	 * 
	 * @param binary :
	 *            New binary value to be set.
	 * @param loc :
	 *            Location where to set new PerfOrbAttr.
	 */
	public void setBinaryAt(byte binary[], int loc) {
		checkIdx(loc);
		PerfOrbAttr currAttr = (PerfOrbAttr) attrCont.elementAt(loc);

		if (currAttr instanceof PerfOrbBinaryAttr)
			((PerfOrbBinaryAttr) currAttr).setBinary(binary);
		else
			attrCont.setElementAt(new PerfOrbBinaryAttr(binary), loc);
	}

	/**
	 * Set unsigned value at index among elements of this container.
	 * 
	 * @param binary :
	 *            New unsigned value to be set.
	 * @param loc :
	 *            Location where to set new PerfOrbAttr.
	 */
	public void setUnsignedIntAt(int binary, int loc) {
		checkIdx(loc);
		PerfOrbAttr currAttr = (PerfOrbAttr) attrCont.elementAt(loc);

		if (currAttr instanceof PerfOrbUnsignedIntAttr)
			((PerfOrbUnsignedIntAttr) currAttr).setUnsignedInt(binary);
		else
			attrCont.setElementAt(new PerfOrbUnsignedIntAttr(binary), loc);
	}

	private void checkIdx(int loc) {
		// Checks only the upper bound. A negative loc is rejected by Vector itself.
		if (loc >= attrCont.size())
			throw new RuntimeException("Invalid attribute container index "
					+ loc + ", size = " + attrCont.size() + ".");
	}

	//////////////////////////////////////////////
	// Implementation of PerfOrbIterator interface
	//////////////////////////////////////////////

	/**
	 * Optionally set total number of attributes to be supplied by iterator.
	 * 
	 * @param numAttr
	 *            Total number of attributes
	 */
	public void setNumberAttr(int numAttr) {
		mNumberAttr = numAttr;
	}

	/**
	 * Check iterator has next item.
	 * 
	 * @return True if iterator has next item, false otherwise.
	 */
	public boolean hasNext() {
		boolean hasNext = true;

		if (mEnum == null)
			gotoFirstItem();

		// Once mNumberAttr elements are visited, iteration ends even if more are stored.
		if (mNumberAttr > 0)
			hasNext = mAttrCount < mNumberAttr;

		return hasNext && mEnum.hasMoreElements();
	}

	/**
	 * Retrieve next item pointed by iterator.
	 * 
	 * @return Reference to PerfOrbSerializeable object.
	 */
	public PerfOrbSerializeable next() {
		// Does not check hasNext. Past the end, nextElement throws NoSuchElementException, after
		// mAttrCount has already been incremented.
		if (mEnum == null)
			gotoFirstItem();
		mAttrCount++;

		return (PerfOrbSerializeable) mEnum.nextElement();
	}

	/**
	 * Recycle iterator by setting it to go back to first object.
	 */
	public void gotoFirstItem() {
		mEnum = attrCont.elements();
		mAttrCount = 0;
	}

	/**
	 * Indicate how many bytes are to be sent to peer.
	 */
	public int size() {
		int size = 0;

		// Resets the shared cursor, so calling this during an iteration restarts it.
		gotoFirstItem();
		while (hasNext())
			size += next().perfOrbBytesToSend();

		return size;
	}

	/**
	 * Each element reads its own header in container order. The element classes must already match
	 * what the peer sends, since typed receive throws on a mismatch.
	 */
	public void receive(InputStream input) throws Exception {
		gotoFirstItem();
		while (hasNext())
			((PerfOrbAttr) next()).receive(input);
	}

	public String toString() {
		PerfOrbAttr currAttr = null;
		StringBuffer s = new StringBuffer(512);
		int index = 0;

		// Uses a private Enumeration, so printing does not disturb the shared cursor.
		for (Enumeration ev = attrCont.elements(); ev.hasMoreElements();) {
			currAttr = (PerfOrbAttr) ev.nextElement();

			s.append("attr" + index + ": size = "
					+ currAttr.perfOrbBytesToSend() + ", type = "
					+ currAttr.getType() + ", val = " + currAttr.getValue());

			// For binary attributes the array from getData() is concatenated as an object, so the
			// array's default toString appears, not its bytes.
			if (currAttr instanceof PerfOrbStringAttr)
				s.append(", string = \""
						+ ((PerfOrbStringAttr) currAttr).getString() + "\"\n");
			else if (currAttr instanceof PerfOrbBinaryAttr)
				s.append(", binary = " + currAttr.getData() + "\n");
			else
				s.append("\n");
			index++;
		}

		return s.toString();
	}
}
