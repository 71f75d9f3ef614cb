/*
 * An immutable, serializable position sent to the agent with clicks and menus; toString gives "(x,
 * y)", such as "(10, 5)".
 */
package com.borland.silktest.jtf.common.types;

import java.io.Serializable;

/**
 * A position relative to a GUI object.
 */
public class Point implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int x;
	private final int y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
