package com.velbetia.performer.recording.scripting.ipc.orb;

/**
 * Interface that provides the possibility to serialize the IIOP objects.
 */
public interface PerfOrbSerializeable {
    //~ Methods ============================================================================================================= //
    public int perfOrbBytesToSend();
    /**
     * The shown implementations return their internal array; perfOrbBytesToSend gives how many
     * bytes to send.
     */
    public byte[] perfOrbMarshalling();
}
