/*
 * Starts one test agent for the whole class and points Desktop at it through silktest.agentPort.
 * The tests check that WPFBase actions arrive as named calls with their arguments, that property
 * queries return the agent's state, and that agent errors come back as RuntimeExceptions carrying
 * the agent's message. A shared transcript records each request the agent handles.
 */
package com.norberen.silktest.jtf.wpf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.borland.silktest.jtf.Desktop;
import com.borland.silktest.jtf.common.JtfObjectHandle;
import com.borland.silktest.jtf.common.types.ItemPath;
import com.borland.silktest.jtf.common.types.ModifierKey;
import com.borland.silktest.jtf.common.types.Point;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.TestAgentStandIn;

/**
 * WPFBase's actions and queries, through TestObject and Desktop to the test agent stand-in.
 */
public class WPFBaseTest {

	/**
	 * Static because the agent that writes to it lives for the whole class; connect empties it
	 * before each test.
	 */
	private static final ByteArrayOutputStream transcript = new ByteArrayOutputStream();
	private static TestAgentStandIn agent;
	private Desktop desktop;

	@BeforeClass
	public static void startAgent() throws Exception {
		Properties state = new Properties();
		state.setProperty("7.IsEnabled", "true");
		state.setProperty("7.ToolTip", "Save the document");
		state.setProperty("8.IsEnabled", "false");
		// State keys are "handle.Property": object 7 is enabled and has a tool tip, object 8 is
		// disabled and has no tool tip.
		agent = new TestAgentStandIn(0, state, new PrintStream(transcript, true));
		// Must be set before any Desktop is built, because Desktop reads the port in its
		// constructor.
		System.setProperty("silktest.agentPort", String.valueOf(agent.getPort()));
	}

	@AfterClass
	public static void stopAgent() throws Exception {
		agent.close();
		System.clearProperty("silktest.agentPort");
	}

	@Before
	public void connect() {
		// A new Desktop for each test, so each test opens its own connection on its first request.
		desktop = new Desktop();
		transcript.reset();
	}

	private WPFBase control(int handle) {
		return new WPFBase(new JtfObjectHandle(handle), desktop) {
		};
	}

	@Test
	public void actionsReachTheAgentWithTheirArguments() {
		WPFBase save = control(7);
		save.click(1, new Point(10, 5), ModifierKey.CTRL);
		save.doubleClick();
		save.typeKeys("abc", 20, true);
		save.typePasswordKeys("secret");
		save.openContextMenuSelect("Edit/Copy", new Point(1, 2));
		save.openContextMenuSelect(new ItemPath("File/Save"));
		save.releaseMouse(2);
		save.bringIntoView();

		// Each line shows the handle, the method name, the arguments in order and the agent's
		// answer; every action answers null.
		assertEquals("#7 Click(1, (10, 5), CTRL) -> null\n#7 DoubleClick() -> null\n#7 TypeKeys(abc, 20, true) -> null\n"
				+ "#7 TypePasswordKeys(secret) -> null\n#7 OpenContextMenuSelect(Edit/Copy, (1, 2)) -> null\n"
				+ "#7 OpenContextMenuSelect(File/Save) -> null\n#7 ReleaseMouse(2) -> null\n#7 BringIntoView() -> null\n",
				transcript.toString());
	}

	@Test
	public void isFocusedFollowsSetFocus() {
		WPFBase save = control(7);
		WPFBase print = control(8);

		save.setFocus();
		assertTrue(save.isFocused());
		print.setFocus();
		// Focus moves: once print takes it, save reports false.
		assertFalse(save.isFocused());
		assertTrue(print.isFocused());
	}

	@Test
	public void propertiesComeFromTheAgent() {
		assertTrue(control(7).isEnabled());
		assertFalse(control(8).isEnabled());
		assertEquals("Save the document", control(7).getToolTip());
	}

	@Test
	public void agentErrorsReachTheCaller() {
		try {
			// Object 8 has no ToolTip entry in the agent state.
			control(8).getToolTip();
			fail("a missing property was answered");
		} catch (RuntimeException e) {
			assertEquals("Object #8 has no property ToolTip", e.getMessage());
		}
		try {
			// Handle 9 is absent from the agent state altogether.
			control(9).click();
			fail("an unknown object was clicked");
		} catch (RuntimeException e) {
			assertEquals("Unknown object #9", e.getMessage());
		}
	}
}
