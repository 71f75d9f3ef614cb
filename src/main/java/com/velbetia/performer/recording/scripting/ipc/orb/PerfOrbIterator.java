/*
 * Walks a sequence of serializable ORB items; gotoFirstItem resets the position so that hasNext
 * and next can start again.
 */
package com.velbetia.performer.recording.scripting.ipc.orb;

public interface PerfOrbIterator {
    //~ Methods ============================================================================================================= //
    public boolean hasNext();

    public PerfOrbSerializeable next();

    public void gotoFirstItem();
}
