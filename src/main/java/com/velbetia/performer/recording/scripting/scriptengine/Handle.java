/*
 * A script engine handle built from an int and carried as an ORB pointer attribute.
 */
package com.velbetia.performer.recording.scripting.scriptengine;

import com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbPointerAttr;

public final class Handle extends PerfOrbPointerAttr {
    public Handle(int handle) {
	super(handle);
    }
}
