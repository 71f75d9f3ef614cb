/*
 * Names the values of the message type byte that PerfOrbGIOPHeader stores at offset 7, from
 * Request at 0 through Fragment at 7.
 */
package com.velbetia.performer.recording.scripting.ipc.orb;

public class PerfOrbGIOPMsg {
    //~ Static field/inititializer ========================================================================================== //
    public static final byte Request = 0;
    public static final byte Reply = 1;
    public static final byte CancelRequest = 2;
    public static final byte LocateRequest = 3;
    public static final byte LocateReply = 4;
    public static final byte CloseConnection = 5;
    public static final byte MessageError = 6;
    public static final byte Fragment = 7;
}
