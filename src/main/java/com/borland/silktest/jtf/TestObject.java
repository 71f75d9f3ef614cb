package com.borland.silktest.jtf;

import com.borland.silktest.jtf.common.JtfObjectHandle;

/**
 * A GUI object of the application under test. Its actions and properties are handled by the test
 * agent, reached through the desktop.
 */
public class TestObject {

	private final JtfObjectHandle handle;
	private final Desktop desktop;

	public TestObject(JtfObjectHandle handle, Desktop desktop) {
		this.handle = handle;
		this.desktop = desktop;
	}

	/**
	 * Calls a method of this object at the agent and returns the agent's answer.
	 */
	public Object invoke(String method, Object... args) {
		return desktop.invoke(handle, method, args);
	}

	/**
	 * Returns the value of a property of this object, as the agent answers it.
	 */
	public Object getProperty(String name) {
		return desktop.getProperty(handle, name);
	}
}
