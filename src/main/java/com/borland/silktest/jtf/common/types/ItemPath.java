package com.borland.silktest.jtf.common.types;

import java.io.Serializable;

/**
 * The path of an item in a menu or tree, such as "File/Save".
 */
public class ItemPath implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String path;

	public ItemPath(String path) {
		this.path = path;
	}

	@Override
	public String toString() {
		return path;
	}
}
