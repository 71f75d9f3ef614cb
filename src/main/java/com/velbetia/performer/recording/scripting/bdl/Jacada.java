/*
 * Defines integer constants for Jacada VU versions, numbered 1 and 2.
 */
package com.velbetia.performer.recording.scripting.bdl;

public class Jacada{
	public final static int JACADA_VU_VERSION_1 = 1;
	public final static int JACADA_VU_VERSION_2 = 2;
}
