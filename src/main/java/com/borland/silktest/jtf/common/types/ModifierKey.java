package com.borland.silktest.jtf.common.types;

/**
 * The modifier keys held down during a mouse action.
 */
public enum ModifierKey {
	SHIFT, CTRL, ALT
}
