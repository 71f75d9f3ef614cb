package com.borland.silktest.jtf.common;

/**
 * A technology domain, known by its name.
 */
public class TechDomain {

	private final String name;

	public TechDomain(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
