package com.borland.silktest.jtf.common;

import java.io.Serializable;

/**
 * The test agent's id of one GUI object.
 */
public class JtfObjectHandle implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int id;

	public JtfObjectHandle(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	@Override
	public String toString() {
		return "#" + id;
	}
}
