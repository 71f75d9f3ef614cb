/*
 * Defines integer codes for Truelog data types: auto 0, text 1, binary 2.
 */
package com.velbetia.performer.recording.scripting.bdl;

public class Truelog{

	/* constants for BDL: */

	public static final int TRUELOG_DATATYPE_AUTO = 0;
	public static final int TRUELOG_DATATYPE_TEXT = 1;
	public static final int TRUELOG_DATATYPE_BIN = 2;
}
