package com.velbetia.performer.recording.scripting.bdl;

/**
 * Severity values rise from 0 (success) to 5 (process exit), so a larger number means a more
 * drastic outcome for the transaction or process.
 */
public class Kernel{
	// -----------------------------------------------------------------------------
	// Constants
	// -----------------------------------------------------------------------------
	// severity levels

	// the message contains some informational about normal processing
	// of the current transaction
	public static final int SEVERITY_SUCCESS = 0;
	// the message contains some informational (resume sign-on) the current
	// transaction but the transaction may run or be resumed
	public static final int SEVERITY_INFORMATIONAL = 1;
	// on kernel error occured, this event should indicated any problem with
	// the processing of the current transaction
	public static final int SEVERITY_WARNING = 2;
	// on kernel error occured, this event should indicated that the
	// processing of the current transaction will be aborted but not the
	// process itself and no transaction after this while will yet be
	// aborted because off this event
	public static final int SEVERITY_ERROR = 3;
	// on kernel error occured, this event should indicated that the
	// processing of the current transaction will be aborted and no
	// transaction after this will yet be aborted because off this event
	public static final int SEVERITY_TRANS_EXIT = 4;
	// on kernel error occured, this event should indicated that the process will be
	// aborted without any further transactions before terminate
	public static final int SEVERITY_PROCESS_EXIT = 5;

	/**
	 * Kept outside the 0..5 range so it never matches a real severity level.
	 */
	public static final int SEVERITY_UNDEF = -1;
}
