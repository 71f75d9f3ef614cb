/*
 * Drives MsgWindow, the AWT error dialog, through its package fields and synthetic button events.
 * viewMessageDialog or viewMsg shows the dialog, and Resume hides it and writes RESUME_ACTION to
 * an event output if one is set. A window that is already visible ignores a second viewMsg.
 */
package com.velbetia.performer.recording.scripting.scriptengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * The error dialog, shown on the display that xvfb-run provides.
 */
public class MsgWindowTest {

	private static void pressResume(MsgWindow window) {
		// Component.dispatchEvent runs the button's listeners on the calling thread, so the
		// assertions after it see the result.
		window.button_resume.dispatchEvent(new ActionEvent(window.button_resume, ActionEvent.ACTION_PERFORMED, "Resume"));
	}

	@Test
	public void messageDialogShowsTwoLinesUntilResume() {
		JavaScriptEngineRemoteClient.viewMessageDialog("RecFuncAdd:", "java.io.IOException: broken pipe");

		MsgWindow shown = null;
		// If more than one MsgWindow is visible, the last one in getFrames order is taken.
		for (Frame frame : Frame.getFrames()) {
			if (frame instanceof MsgWindow && frame.isVisible()) {
				shown = (MsgWindow) frame;
			}
		}
		assertEquals("Recording Error", shown.getTitle());
		assertEquals("RecFuncAdd:", shown.label_msg.getText());
		assertEquals("java.io.IOException: broken pipe", shown.label_msg2.getText());
		assertTrue(shown.label_msg2.isVisible());
		pressResume(shown);
		assertFalse(shown.isVisible());
	}

	@Test
	public void aShownWindowKeepsItsFirstMessage() {
		MsgWindow window = new MsgWindow();
		window.viewMsg("first", "detail");
		// The window is still visible, so this call is ignored: the first text and the second line
		// remain.
		window.viewMsg("second");
		assertEquals("first", window.label_msg.getText());
		assertTrue(window.label_msg2.isVisible());

		pressResume(window);
		// Once Resume has hidden the window, a one-argument viewMsg shows its text and hides the
		// second line.
		window.viewMsg("third");
		assertEquals("third", window.label_msg.getText());
		assertFalse(window.label_msg2.isVisible());
		pressResume(window);
	}

	@Test
	public void resumeWritesItsCodeToTheEventOutput() {
		MsgWindow window = new MsgWindow();
		ByteArrayOutputStream events = new ByteArrayOutputStream();
		window.setEventOutput(events);
		window.viewMsg("error");
		pressResume(window);
		// One press writes exactly one byte.
		assertEquals(1, events.size());
		assertEquals(MsgWindow.RESUME_ACTION, events.toByteArray()[0]);
		assertFalse(window.isVisible());
	}
}
