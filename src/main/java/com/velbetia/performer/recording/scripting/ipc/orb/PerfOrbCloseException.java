/*
 * Exception that carries a message and a server; its toString shows just the message, without the
 * class name.
 */
package com.velbetia.performer.recording.scripting.ipc.orb;

class PerfOrbCloseException extends Exception {

   private final PerfOrbServer server;

   PerfOrbCloseException(PerfOrbServer server,
			 String message) {
      super(message);
      this.server = server;
   }

   public String toString() {
      return getMessage();
   }
}
