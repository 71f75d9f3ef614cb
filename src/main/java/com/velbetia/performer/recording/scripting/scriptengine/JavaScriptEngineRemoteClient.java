/*
 * Records script statements and log output by sending each action as one request to a remote
 * script engine over the connection its superclass opens, then reading one typed reply. Each
 * method that talks to the engine follows the same sequence. InitOperation sets how many request
 * slots are used, and the addParam helpers fill those slots by index. SendToRemoteScriptEngine
 * then writes the GIOP header, the IIOP header (carrying the operation name and the next request
 * id) and the attributes, and a receive helper reads the reply headers and one return value. The
 * headers, both attribute containers, the shared reserve attribute and the request counter belong
 * to each instance and are reused on every call, which is why those methods are synchronized on
 * the instance. Process-wide state is kept apart: a GLOBAL client set under LOCK, Truelog flags
 * loaded from recorder options at connect time, and many numeric codes passed as arguments.
 */
package com.velbetia.performer.recording.scripting.scriptengine;

/**
 * This class includes methods to record BDL statements in the appropriate script.
 * The class is a client class to PerfOrb for communication.
 */

public class JavaScriptEngineRemoteClient extends com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbClient
{

    /**
     * Headers, attribute containers and the reserve argument belong to each instance, so the
     * synchronized request methods guard all that they use. SEOPERATION is only the initial
     * operation name; each send overwrites it.
     */
    private static String SEOPERATION = "SE";

    // information about the last Script Engine action performed
    public static String LAST_ACTION = null;

  /**
   * Guards only GLOBAL, through setGlobal and getGlobal. It is a separate monitor from the
   * instance lock held by the request methods and from the class lock of the static synchronized
   * viewMessageDialog methods, so holding one of them never blocks the others.
   */
  public static final Object LOCK = new Object();

  /**
   * Read by the no-argument constructor at the moment it runs. These are mutable statics, so
   * changing them affects only clients constructed afterwards, never a client that is already
   * connected.
   */
  public static String HOST = "localhost";
  public static int PORT = 4321;

  public static final String APPLET_HOST_MAGIC = "1234567890_segue_89_applet_89_host_6789_string_89_12345678901234567890123456789012345678901234567890";

  /**
   * Starts out as APPLET_HOST_MAGIC and, unlike that constant, can be reassigned.
   */
  public static String APPLET_HOST = APPLET_HOST_MAGIC;

  /**
   * The process-wide client returned by getGlobal. Each constructor replaces it with the newest
   * instance once that instance's headers and containers exist, so with several clients it refers
   * to the one constructed last. It stays null until the first constructor reaches setGlobal.
   */
  private static JavaScriptEngineRemoteClient GLOBAL = null;

  /**
   * When true, a failed read of a reply header leads to one reconnect attempt through the wrapped
   * socket in receiveReplyHeader; when false, the failure is rethrown unchanged.
   */
  private boolean mIsHttpWrap = false;

  /**
   * One integer attribute object that sits in three containers: the trailing request slot written
   * by addParamReserve, the trailing reply slot placed by prepareReceive, and the second slot of
   * the RecLog container built in the constructor.
   */
  private final com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbIntegerAttr mReserveArg = new com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbIntegerAttr();

  // request / reply headers and attribute containers of this client
  private com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbGIOPHeader mGiopRequestHeader;
  /**
   * Filled in by receiveReplyHeader for every reply. Like the request header it is reused for
   * every call, so only one request and its reply can be in progress per instance at a time.
   */
  private com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbGIOPHeader mGiopReplyHeader;
  private com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbIIOPRequestHeader mIiopRequestHeader;
  private com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbIIOPReplyHeader mIiopReplyHeader;
  /**
   * The addParam helpers rewrite request slots by index on every call. Before each receive, the
   * reply container's first slots are replaced with attributes of the expected type.
   */
  private com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbAttrContainer mOpRequestAttributes;
  private com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbAttrContainer mOpReplyAttributes;

  // dedicated header and attributes for the "RecLog" request
  private com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbIIOPRequestHeader mRecLogIiopHeader;
  /**
   * Built in the constructor with the operation name "RecLog" and a two-slot container holding
   * mRecLogString1 and then mReserveArg.
   */
  private com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbAttrContainer mRecLogOpAttributes;
  private com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbStringAttr mRecLogString1;

  // This the per connection request ID
  private int mRequestId;

    //----- Maximum number of attributes for any request
    private static final int MAX_REQUEST_ARGUMENTS = 10;

    //----- Spec for Session Handlers Types
    public static int SESSION_JAVA_GENERIC = 18;

    //----- nesting level of calls
    private int mCallLevel;

  //----- the definitions for the API calling contexts:
  private static int next = -1;
  /**
   * Each constant below takes the shared counter next after a pre-increment, and the counter
   * starts at -1, so this run covers API_None = 0 through API_FuncDecl = 8. Because ++next is not
   * a constant expression, these fields are assigned during class initialization in textual order,
   * interleaved with the static blocks that reset next. They cannot be used as switch case labels,
   * and moving a block would shift every value after it.
   */
  public static final int API_None                  = ++next; // 0: not specified...
  public static final int API_EmptyLine             = ++next;
  public static final int API_Comment               = ++next;
  public static final int API_StartTimer            = ++next;
  public static final int API_StopTimer             = ++next;
  public static final int API_Transaction           = ++next;
  public static final int API_Session               = ++next;
  public static final int API_Table                 = ++next;
  public static final int API_FuncDecl              = ++next; // 8: function declaration

  // 100: statements:
  static { next = 100; }
  /**
   * After the static block sets next to 100, this first statement constant reads next without
   * incrementing it, so it is 100. The following constants count up to API_STMT_Expression = 109.
   */
  public static final int API_STMT_Assignment       = next;
  public static final int API_STMT_Compare          = ++next;
  public static final int API_STMT_If               = ++next;
  public static final int API_STMT_While            = ++next;
  public static final int API_STMT_For              = ++next;
  public static final int API_STMT_Loop             = ++next;
  public static final int API_STMT_Else             = ++next;
  public static final int API_STMT_ElseIf           = ++next;
  public static final int API_STMT_End              = ++next;
  public static final int API_STMT_Expression       = ++next; // 109: very generic...

  // 200: KernelAPIs
  static { next = 200; }
  /**
   * Same pattern starting from 200: API_KERNEL_Memcpy is 200 and each following constant adds one,
   * up to API_KERNEL_Decrypt3DES = 223, as the trailing comments show.
   */
  public static final int API_KERNEL_Memcpy         = next;   // 200:
  public static final int API_KERNEL_Strcpy         = ++next; // 201:
  public static final int API_KERNEL_Stricmp        = ++next; // 202:
  public static final int API_KERNEL_BinSearch      = ++next; // 203:
  public static final int API_KERNEL_malloc         = ++next; // 204:
  public static final int API_KERNEL_SetLong        = ++next; // 205:
  public static final int API_KERNEL_SetString      = ++next; // 206:
  public static final int API_KERNEL_SetMem         = ++next; // 207:
  public static final int API_KERNEL_GetLong        = ++next; // 208:
  public static final int API_KERNEL_GetString      = ++next; // 209:
  public static final int API_KERNEL_GetMem         = ++next; // 210:
  public static final int API_KERNEL_Thinktime      = ++next; // 211:
  public static final int API_KERNEL_SizeOf         = ++next; // 212:
  public static final int API_KERNEL_Print          = ++next; // 213:
  public static final int API_KERNEL_Encrypt        = ++next; // 214:
  public static final int API_KERNEL_Decrypt        = ++next; // 215:
  public static final int API_KERNEL_StrSetHostCP   = ++next; // 216:
  public static final int API_KERNEL_StrToHostCP    = ++next; // 217:
  public static final int API_KERNEL_ANSIToUTF8     = ++next; // 218:
  public static final int API_KERNEL_AnsiToEncoding = ++next; // 219:
  public static final int API_KERNEL_SetEncoding    = ++next; // 220:
  public static final int API_KERNEL_CallConversionFunction    = ++next; // 221:
  public static final int API_KERNEL_Encrypt3DES  = ++next; // 222:
  public static final int API_KERNEL_Decrypt3DES  = ++next; // 223:
  
  /**
   * A literal rather than a counter value, so the resets of next around it never change it.
   */
  public static final int API_Generic = 600;  // 600:

  // 400: JAVA specific APIs:
  static { next = 400; }
  /**
   * The counter is reset to 400 here, so the Java series runs from API_JavaSetOption = 400 to
   * API_JUnitCallMethod = 419, below the literal API_JavaGeneric = 499.
   */
  public static final int API_JavaSetOption        = next;
  public static final int API_JavaCreateJavaVM     = ++next;
  public static final int API_JavaUserInit         = ++next;
  public static final int API_JavaUserRun          = ++next;
  public static final int API_JavaUserShutdown     = ++next;
  public static final int API_JavaUserMethod       = ++next;
  public static final int API_JavaSetString        = ++next;
  public static final int API_JavaSetInt           = ++next;
  public static final int API_JavaSetBoolean       = ++next;
  public static final int API_JavaSetFloat         = ++next;
  public static final int API_JavaGetString        = ++next;
  public static final int API_JavaGetInt           = ++next;
  public static final int API_JavaGetBoolean       = ++next;
  public static final int API_JavaGetFloat         = ++next;
  public static final int API_JavaLoadObject       = ++next;
  public static final int API_JavaFreeObject       = ++next;
  public static final int API_JavaSetObject        = ++next;
  public static final int API_JavaGetObject        = ++next;
  public static final int API_JavaCallMethod       = ++next;
  public static final int API_JUnitCallMethod      = ++next;
  
  public static final int API_JavaGeneric = 499; // 499: generic ...

  //----- specify DIFFERENT constants to Script Engine, specified like "VAR_xxx_"
  public static final int VAR_invalid               = 0;
  /**
   * Declaration kinds and scopes share one run of values, 1 and 2 for declarations and 3 to 5 for
   * scopes. The type codes form a separate run from 0 to 6. RecVarAdd sends each of them as an
   * unsigned attribute.
   */
  public static final int VAR_DECL_var              = 1;
  public static final int VAR_DECL_const            = 2;
  public static final int VAR_SCOPE_global          = 3;
  public static final int VAR_SCOPE_trans           = 4;
  public static final int VAR_SCOPE_func            = 5;
  public static final int VAR_TYPE_none             = 0;
  public static final int VAR_TYPE_float            = 1;
  public static final int VAR_TYPE_number           = 2;
  public static final int VAR_TYPE_string           = 3;
  public static final int VAR_TYPE_boolean          = 4;
  public static final int VAR_TYPE_handle           = 5;
  public static final int VAR_TYPE_cursor           = 6;
  /**
   * Single-bit values that are ORed into the varFlags argument of RecVarAdd. For example,
   * VAR_FLAG_autonumber | VAR_FLAG_reuse is 0x0002 | 0x0008 = 0x000A, which is 10.
   */
  public static final int VAR_FLAG_none             = 0x0000; // VarFlags_t  0: none
  public static final int VAR_FLAG_comment          = 0x0001; // VarFlags_t  1: this variable is used in the comment only (suppress in code)
  public static final int VAR_FLAG_autonumber       = 0x0002; // VarFlags_t  2: counted var_name -> var_name1, var_name2,...
  public static final int VAR_FLAG_autoprefix       = 0x0004; // VarFlags_t  4: this is a prefix for an automatically created var.
  public static final int VAR_FLAG_reuse            = 0x0008; // VarFlags_t  8: this variable is reusable.
  public static final int VAR_FLAG_force            = 0x0010; // VarFlags_t 16: autovariable is forced to be defined.
  public static final int VAR_FLAG_temporary        = 0x0020; // VarFlags_t 32: autovariable is temporary
  public static final int VAR_FLAG_nonull           = 0x0040; // VarFlags_t 64: string variable must have a non-zero size
  public static final int VAR_FLAG_IsExternal= 0x0080; // VarFlags_t 128: the variable is "external".
  public static final int VAR_FLAG_IsBinStr         = 0x0100; // VarFlags_t 256: the variable is a binary string

  /**
   * Combinable bits as well; for example FUNC_FLAG_thinktime | FUNC_FLAG_SuppressXmlLog is 0x0002
   * | 0x0008 = 0x000A.
   */
  public static final int FUNC_FLAG_none            = 0x0000; // FunctionFlags_t  0: none
  public static final int FUNC_FLAG_comment         = 0x0001; // FunctionFlags_t  1: this function is for documentation only
  public static final int FUNC_FLAG_thinktime       = 0x0002; // FunctionFlags_t  2: enables Think time calculation and recording
  public static final int FUNC_FLAG_webThinktime    = 0x0004; // FunctionFlags_t  4: enables web Think time calculation and recording
  public static final int FUNC_FLAG_SuppressXmlLog  = 0x0008; // FunctionFlags_t  8: disables XML logging for the API

  /**
   * Bits that can be ORed together, in the same way as the variable and function flags above.
   */
  public static final int PARAM_STRING_FLAG_none              = 0x0000; // PRM_string  0: none
  public static final int PARAM_STRING_FLAG_NoMulibyteConversion = 0x0001; // PRM_string  1: no multibyte conversion
  public static final int PARAM_STRING_FLAG_SuppressToUTF8       = 0x0002; // PRM_string  2: no conversion to UTF8
  public static final int PARAM_STRING_FLAG_SuppressEncoding      = 0x0004; // PRM_string  4: no encoding

  //----- These are DIFFERENT constants to Script Engine, specified like "SECTION_xxx"
  public static final int SECTION_Invalid       = 0;
  /**
   * Plain ordinals from SECTION_Invalid = 0 to SECTION_FuncDeclEnd = 9, not bit flags, so they
   * cannot be combined.
   */
  public static final int SECTION_None          = 1;
  public static final int SECTION_TransBody     = 2;
  public static final int SECTION_TransInit     = 3;
  public static final int SECTION_TransShutdown = 4;
  public static final int SECTION_TransBegin    = 5;
  public static final int SECTION_TransEnd      = 6;
  public static final int SECTION_FuncDeclBody  = 7;
  public static final int SECTION_FuncDeclBegin = 8;
  public static final int SECTION_FuncDeclEnd   = 9;

  //----- specify protocol ID constants for the TruelogInterface
  static { next = 0; }
  /**
   * The counter is reset to 0 before each Truelog enumeration, so each one starts at 0. The
   * protocol ids here run from 0 to 9.
   */
  public static final int XMLLog_eTcpIp = next;
  public static final int XMLLog_eUdp   = ++next;
  public static final int XMLLog_eIiop  = ++next;
  public static final int XMLLog_eTux   = ++next;
  public static final int XMLLog_eSmtp  = ++next;
  public static final int XMLLog_ePop   = ++next;
  public static final int XMLLog_eDatabase = ++next;
  public static final int XMLLog_eCommon = ++next;
  public static final int XMLLog_eOraForms = ++next;
  public static final int XMLLog_eCitrix = ++next;

  static { next = 0; }
  /**
   * Passed as nParamFlag by the XmlLogSimple*ApiCall wrappers: None for a plain call, Parent for a
   * child call and Context for a referring call.
   */
  public static final int XMLLog_eApiReferTypeNone    = next;
  public static final int XMLLog_eApiReferTypeParent  = ++next;
  public static final int XMLLog_eApiReferTypeContext = ++next;

  static { next = 0; }
  public static final int XMLLog_eApiInData  = next; 
  public static final int XMLLog_eApiOutData = ++next; 

  static { next = 0; }
  /**
   * Codes for the nDataType and eDataType arguments of the XmlLog and XmlBdl data methods,
   * numbered 0, 1 and 2.
   */
  public static final int XMLLog_eApiDataTypeGeneric   = next; // received / sent generic binary data
  public static final int XMLLog_eApiDataTypeXml        = ++next; // received / sent XML data
  public static final int XMLLog_eApiDataTypeOraFormsMsg = ++next;

  static { next = 0; }
  /**
   * Property modes sent by XmlLogSimpleApiProp. The String overload that takes no mode uses Plain
   * (0), and the byte[] overload that takes no mode uses Binary (1).
   */
  public static final int XMLLog_ePropMode_Plain       = next; // plain ASCII
  public static final int XMLLog_ePropMode_Binary      = ++next; // binary data blob
  public static final int XMLLog_ePropMode_Zipped      = ++next; // the data is zipped
  public static final int XMLLog_ePropMode_PreZipped   = ++next; // the data is already zipped

  // log status constants
  public static final int LOGSTAT_None = 0;
  public static final int LOGSTAT_Verified = 1;
  public static final int LOGSTAT_Aborted = 2;

  // Truelog settings, read from the recorder options on connect
  public static boolean LOG_FUNCTIONCALLS = true;
  /**
   * These flags start as true. Every constructor overwrites them with the recorder's answers, so
   * they reflect the most recently connected client.
   */
  public static boolean LOG_FUNCTIONPARAMETERS = true;
  public static boolean LOG_XMLTRUELOG = true;

  //----- recorder option ids
  public static final int OPT_RecorderJE_HookedProcessWorkingDir = 0;
  /**
   * Option ids numbered 0 to 4 for the recorder option queries.
   */
  public static final int OPT_RecorderJE_HookedJvmOption = 1;
  public static final int OPT_RecorderJE_AppletCodeBase = 2;
  public static final int OPT_RecorderJE_AppletDocumentBase = 3;
  public static final int OPT_RecorderJE_AppletParamQueried = 4;

  /**
   * One formatter for the whole class, created when the class is initialized. getDateTime reuses
   * it on every call.
   */
  private static java.text.DateFormat sDateFormat = java.text.DateFormat.getTimeInstance(java.text.DateFormat.MEDIUM);

    /**
     * Uses HOST and PORT as they stand at the time of the call and no HTTP wrapping.
     */
    public JavaScriptEngineRemoteClient() throws Exception
    {
        this(HOST, PORT);
    }

  /**
   * Delegates with isHttpWrap set to false.
   */
  public JavaScriptEngineRemoteClient(String host,
                                      int    port) throws Exception
  {
    this(host, port, false);
  }

  /**
   * The order of steps matters. The headers and containers must exist before setGlobal publishes
   * this instance, and before the three option queries at the end, which are complete
   * request/reply round trips through the same machinery.
   */
  public JavaScriptEngineRemoteClient(String host,
                                      int    port,
                                      boolean isHttpWrap) throws Exception {
    // super is called first. If it throws, neither GLOBAL nor the Truelog flags below are touched.
    super(host, port, isHttpWrap);

    // Kept for receiveReplyHeader, which reconnects only when this is true.
    mIsHttpWrap = isHttpWrap;

    // connection state variable to maintain script engine client's state
    mCallLevel = 0;

    // a sequential request id for the calls through this connection:
    // set first (hardcoded) to 1
    mRequestId = 1;

        //----- request headers:
    mGiopRequestHeader = new com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbGIOPHeader(com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbGIOPMsg.Request, 0);
    // Created with message type 0 and size 0; receiveReplyHeader reads each reply's GIOP header
    // into this same object.
    mGiopReplyHeader = new com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbGIOPHeader((byte) 0, 0);
    // The operation name set here, and the request id, are set again by SendToRemoteScriptEngine
    // on every call, which also sets the reply-expected flag again.
    mIiopRequestHeader = new com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbIIOPRequestHeader();
    mIiopRequestHeader.setOperation(SEOPERATION);
    mIiopRequestHeader.setReplyExp(true);
    mIiopReplyHeader = new com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbIIOPReplyHeader();

    // Pre-filled with MAX_REQUEST_ARGUMENTS integer attributes, so indexes 0 to 9 are already
    // occupied before any request writes to them by index. The widest requests, RecVarAdd and
    // XmlLogSimpleApiCall, use nine slots.
    mOpRequestAttributes = new com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbAttrContainer(MAX_REQUEST_ARGUMENTS);
    for(int i=0; i < MAX_REQUEST_ARGUMENTS; i++)
    {
      mOpRequestAttributes.addElement(new com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbIntegerAttr());
    }

    // Pre-filled the same way. prepareReceive later narrows the count, and the widest reply, in
    // JavaEngineJseCmd, uses three slots including the reserve.
    mOpReplyAttributes = new com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbAttrContainer(MAX_REQUEST_ARGUMENTS);
    for(int i=0; i < MAX_REQUEST_ARGUMENTS; i++)
    {
      mOpReplyAttributes.addElement(new com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbIntegerAttr());
    }

    // for logging purposes: different request header:
    mRecLogIiopHeader = new com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbIIOPRequestHeader();
    // A second IIOP header with its own operation name. It does not share the container that the
    // other requests reuse.
    mRecLogIiopHeader.setOperation("RecLog");
    mRecLogIiopHeader.setReplyExp(true);
    mRecLogOpAttributes = new com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbAttrContainer(2);
    mRecLogString1 = new com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbStringAttr("");
    mRecLogOpAttributes.addElement(mRecLogString1);
    // mReserveArg is the same object used by the shared request and reply containers, so it now
    // sits in three containers at once.
    mRecLogOpAttributes.addElement(mReserveArg);

    // register this object as the global client
    setGlobal(this);

    // setGlobal has already run, so GLOBAL points at this client even if the option queries below
    // throw.
    // cache the Truelog option values:
    LOG_FUNCTIONCALLS = RecorderGetOptionValue(31);
    // Each query is a full round trip, so it needs the containers built above. The three queries
    // take request ids 1, 2 and 3, which means the first request a caller makes on this client
    // carries id 4.
    LOG_FUNCTIONPARAMETERS = RecorderGetOptionValue(32);
    LOG_XMLTRUELOG = RecorderGetOptionValue(14);

    // Goes to standard output, not to the recorder log.
    System.out.println("New JavaScriptEngineRemoteClient (#102) connected to: " + host + ":" + port);
	}

	/**
	 * Prints the connection state to standard output and then probes the connection. main calls
	 * this after any failure, provided the client was constructed.
	 */
	public void diagnoseLog() {
		System.out.println("RECORDER DIAGNOSE: Script Engine Client");
		System.out.println("      class: " + this.getClass().getName());
		System.out.println(" GLOBAL obj: " + GLOBAL);
		System.out.println("     socket: " + super.getSocket());
		System.out.println("   orb host: " + super.getHost());
		System.out.println("   orb port: " + super.getPort());
		System.out.println("    orb out: " + mOrbOut);
		System.out.println("     orb in: " + mOrbIn);

		// test if we can send anything?
		System.out.print("   try send: ");
		try {
			// RecLog returns true for an empty message before building any request, so this probe
			// prints OK without writing to the socket.
			this.RecLog("");
			System.out.println("OK");
		} catch (Exception ex) {
			System.out.println("FAILED");
			ex.printStackTrace();
		}
	}

  /** sets the global client object. */
	public static void setGlobal(JavaScriptEngineRemoteClient obj) {
      synchronized(LOCK)
      {
        GLOBAL = obj;
      }
    }

	/**
	 * The copy is taken under LOCK and returned afterwards. It is null until some constructor has
	 * reached setGlobal. The returned client may also be in use by other threads, whose calls
	 * queue on that client's own monitor.
	 */
	public static JavaScriptEngineRemoteClient getGlobal() {
      JavaScriptEngineRemoteClient copy = null;
      synchronized(LOCK)
      {
        copy = GLOBAL;
      }

      return copy;
    }

	/** view a message dialog */
	public static synchronized void viewMessageDialog(String msg) {
		(new MsgWindow()).viewMsg(msg);
	}

	/** view a message dialog */
	public static synchronized void viewMessageDialog(String head, String msg) {
		(new MsgWindow()).viewMsg(head, msg);
	}

	/** view a message dialog */
	public static synchronized void viewMessageDialog(Throwable t) {
      // The trace goes to standard output first, then the dialog is shown. A non-empty LAST_ACTION
      // becomes the dialog heading with a colon appended (for example "Connect:" above the
      // exception text); otherwise the one-argument dialog shows the exception text alone.
      System.out.println("scriptEngine> EXCEPTION: " + t);
      t.printStackTrace();

      if(LAST_ACTION != null && LAST_ACTION.length() > 0)
      {
        viewMessageDialog(LAST_ACTION + ":", t.toString());
      }
      else
      {
        viewMessageDialog(t.toString());
      }

        }

    /**
     * Reads under the instance monitor, the same lock that the request methods hold.
     */
    public synchronized int getCallLevel()
    {
      return mCallLevel;
    }

    /**
     * Returns the value after the change: starting from 0, incCallLevel returns 1, and a following
     * decCallLevel returns 0. Nothing here checks that the calls are paired.
     */
    public synchronized int incCallLevel()
    {
      return ++mCallLevel;
    }

    public synchronized int decCallLevel()
    {
      return --mCallLevel;
    }

    /**
     * Each call formats the current instant with the shared static formatter, so every caller gets
     * the same medium time style.
     */
    public static String getDateTime()
    {
      // This formats the current instant as a medium time in the default locale.
      return sDateFormat.format(new java.util.Date());
    }

    /**
     * The same CR LF pair that RecLogln appends to its messages.
     */
    public String newLine()
  {
    return "\r\n";
  }

    /**
     * The PrintStream is created with autoflush on, so every println, every array write and every
     * newline byte triggers flush. Each flush sends the collected text through this client as one
     * RecLog call. A null prefix selects "JVM System.out: ".
     */
    public java.io.PrintStream getRedirector(String prefix) {
        return new java.io.PrintStream(new OutputRedirector(this, prefix), true);
    }

    /**
     * Collects bytes written through a PrintStream and forwards them to the recorder log only on
     * flush, so a single message can be assembled from several writes.
     */
    static class OutputRedirector extends java.io.ByteArrayOutputStream
    {
        private final JavaScriptEngineRemoteClient client;
        private String mLogPrefix;

        /**
         * The default prefix is set first and replaced only by a non-null argument, so an
         * empty-string argument produces messages with no prefix at all.
         */
        public OutputRedirector(final JavaScriptEngineRemoteClient client, String logPrefix)
        {
            super();

            this.client = client;

            this.mLogPrefix = "JVM System.out: ";

            if(logPrefix != null)
            {
                mLogPrefix = logPrefix;
            }
        }

        /**
         * Empties the buffer and sends its trimmed content. Whitespace-only output is dropped
         * without contacting the engine.
         */
        public void flush() throws java.io.IOException
        {
            super.flush();

            // Bytes are decoded with the platform default charset.
            String tmp = new String(toByteArray());
            // The buffer is reset before sending, so text that fails to send is lost rather than
            // sent again with the next flush.
            reset();
            tmp = tmp.trim();

            // Example: print("  hello\n") through a stream from getRedirector(null) leads to
            // RecLog("JVM System.out: hello").
            if(tmp.equals("") == false)
            {
                try
                {
                    if(mLogPrefix == null)
                    {
                        client.RecLog(tmp);
                    }
                    else
                    {
                        client.RecLog(mLogPrefix + tmp);
                    }
                }
                catch(Exception ex)
                {
                    // PrintStream catches IOExceptions from the stream beneath it and sets its
                    // error flag, so code writing to the redirector sees this failure only through
                    // checkError.
                    throw new java.io.IOException(getClass().getName() + " - Error while redirecting to Recorder log");
                }
            }
        }
    }

  ////////////////////////////////////////////////////////////////////
  // BELOW ARE THE CLIENT METHODS TO CALL METHODS AT THE SCRIPT ENGINE
  ////////////////////////////////////////////////////////////////////

  //----- Note that the methods being defined as "synchronized" means that
  //----- sending a request and receiving its reply cannot be interleaved
  //----- with the requests of other threads.

    public synchronized boolean RecEmptyLine() throws Exception {
        // Two slots: an unsigned 1 followed by the reserve. As with every boolean reply, the
        // result is true only when the engine answers exactly 1.
        InitOperation(2);

        addParamUnsigned(0, 1);
        addParamReserve(1);

        SendToRemoteScriptEngine("RecEmptyLine");

        return receiveBoolean();
    }

  /**
   * A single slot holding only the handle, with no reserve. The reply is the new item's handle, or
   * null when the engine answers 0.
   */
  public synchronized Handle RecEmptyLineBefore(Handle hItem) throws Exception
  {
      InitOperation(1);
      addParamHandle(0, hItem);
      SendToRemoteScriptEngine("RecEmptyLineBefore");

      return receivePointerRetVal();
  }

  /**
   * A null comment is replaced by the text "NULL". The text is converted with the default charset,
   * and -1 as the size means the whole array is used. Flags 17 match the byte[] overload.
   */
  public synchronized boolean RecComment(String comment) throws Exception
  {
    if(comment == null)
    {
      comment = "NULL";
    }
    return RecComment(comment.getBytes(),
                      -1,
                      17);
  }

  /**
   * A null array is routed through the String overload, so the engine receives the bytes of
   * "NULL".
   */
  public synchronized boolean RecComment(byte[] comment) throws Exception
  {
    if(comment == null)
    {
      return RecComment("NULL");
    }
    return RecComment(comment,
                      -1,
                      17);
  }

  /**
   * No item handle is passed, so the request goes out as RecComment rather than RecCommentBefore.
   */
  public synchronized boolean RecComment(byte[] comment, int nCommentSize, int commentFlags) throws Exception
  {
    return RecComment_Impl(comment, nCommentSize, commentFlags, null);
  }

  /**
   * Here getBytes is called on the comment directly, so unlike RecComment(String) a non-null
   * comment is required.
   */
  public synchronized boolean RecCommentBefore(Handle hItem, String comment) throws Exception
  {
    return RecComment_Impl(comment.getBytes(),
                           -1,
                           17,
                           hItem);
  }

  /**
   * Passes the caller's size and flags unchanged, with the handle that selects RecCommentBefore.
   */
  public synchronized boolean RecCommentBefore(Handle hItem, byte[] comment, int nCommentSize, int commentFlags) throws Exception
  {
    return RecComment_Impl(comment,
                           nCommentSize,
                           commentFlags,
                           hItem);
  }

  // shared implementation of RecComment / RecCommentBefore; the item handle is only sent for the latter.
  private synchronized boolean RecComment_Impl(byte[] comment,
                                                         int    nCommentSize,
                                                         int    commentFlags,
                                                         Handle hItem) throws Exception
  {
    // Returns true without contacting the engine when the array is null or empty, or when
    // nCommentSize is 0. Negative sizes still go through, and mean the whole array.
    if((comment != null)
       && (comment.length > 0)
       && (nCommentSize != 0))
    {
      // The count is 5 with a handle and 4 without, because the handle takes slot 0 and moves
      // every later argument up by one.
      InitOperation((hItem == null)
                    ? 4
                    : 5);

      int inputSize = comment.length;
      // The running slot index, so the same sequence of add calls works whether or not the handle
      // occupies slot 0.
      int argNumber = 0;

      if (hItem != null)
      {
        addParamHandle(argNumber++, hItem);
      }

      // The byte count sent is clamped to the array. With a 10-byte comment, nCommentSize 4 sends
      // 4 bytes, while -1 or 50 sends all 10.
      addParamBinary(argNumber++,
                     comment,
                     (nCommentSize >= 0)
                     && (nCommentSize <= inputSize)
                     ? nCommentSize
                     : inputSize );
      // The raw nCommentSize is sent here, not the clamped value, so the engine sees -1 or 50
      // exactly as the caller passed it.
      addParamInteger(argNumber++, nCommentSize);
      addParamUnsigned(argNumber++, commentFlags);
      addParamReserve(argNumber++);

      SendToRemoteScriptEngine((hItem == null)
                               ? "RecComment"
                               : "RecCommentBefore");

        // True only when the engine returns a non-zero item handle; receivePointerRetVal maps 0 to
        // null.
        final Handle hResult = receivePointerRetVal();
        return (hResult != null) && (hResult.getPointer() != 0);
    }
    else return true;
  }

  /**
   * Returns the session handle, or null when the engine answers 0. main passes this handle to
   * RecFuncNew.
   */
  public synchronized Handle RecSessionAdd(int nSessionId, int nSessionFlags) throws Exception
  {
    InitOperation(3);

        addParamInteger(0, nSessionId);
    addParamUnsigned(1, nSessionFlags);
        addParamReserve(2);

        SendToRemoteScriptEngine("RecSessionAdd");

        return receivePointerRetVal();
    }

    /**
     * The handle is checked before InitOperation, so a rejected argument throws before anything is
     * written and the connection stays in step with its replies.
     */
    public synchronized Handle RecFuncNewAfter(Handle hItem) throws Exception {
        if((hItem == null) || hItem.isNull()) {
            throw new Exception("Invalid function handle " + hItem + ", (1st param).");
        }

        InitOperation(2);
        addParamHandle(0, hItem);
        addParamReserve(1);

        SendToRemoteScriptEngine("RecFuncNewAfter");

        return receivePointerRetVal();
    }


    /**
     * Same shape as RecFuncNewAfter, but the exception message names a session handle. main passes
     * the session from RecSessionAdd here.
     */
    public synchronized Handle RecFuncNew(Handle hItem) throws Exception {
        if((hItem == null) || hItem.isNull()) {
            throw new Exception("Invalid session handle " + hItem + ", (1st param).");
        }

        InitOperation(2);
        addParamHandle(0, hItem);
        addParamReserve(1);

        SendToRemoteScriptEngine("RecFuncNew");

        return receivePointerRetVal();
    }

    /**
     * Same two-slot request as RecFuncNewAfter, under a different operation name.
     */
    public synchronized Handle RecFuncNewBefore(Handle hItem) throws Exception {
        if((hItem == null) || hItem.isNull()) {
            throw new Exception("Invalid function handle " + hItem + ", (1st param).");
        }

        InitOperation(2);
        addParamHandle(0, hItem);
        addParamReserve(1);

        SendToRemoteScriptEngine("RecFuncNewBefore");

        return receivePointerRetVal();
    }


    /**
     * Same validation and two-slot request, under the operation name RecFuncNewAtTransactionBegin.
     */
    public synchronized Handle RecFuncNewAtTransactionBegin(Handle hItem) throws Exception {
        if((hItem == null) || hItem.isNull()) {
            throw new Exception("Invalid session handle " + hItem + ", (1st param).");
        }

        InitOperation(2);
        addParamHandle(0, hItem);
        addParamReserve(1);

        SendToRemoteScriptEngine("RecFuncNewAtTransactionBegin");

        return receivePointerRetVal();
    }

    /**
     * beginningOfLine is sent as the unsigned value 1 or 0. A null varAssign is sent as a string
     * attribute built with the no-argument constructor, so no exception is thrown for it.
     */
    public synchronized Handle RecExprNew(Handle hItem,
                                  String varAssign,
                                  boolean beginningOfLine) throws Exception {
        if((hItem == null) || hItem.isNull()) {
            throw new Exception("Invalid session handle " + hItem + ", (1st param).");
        }

        InitOperation(4);
        addParamHandle(0, hItem);
        addParamString(1, varAssign);
        addParamUnsigned(2, beginningOfLine ? 1 : 0);
        addParamReserve(3);

        SendToRemoteScriptEngine("RecExprNew");

        return receivePointerRetVal();
    }

  /**
   * Six slots. nCallType is sent as unsigned, and the ids and iteration count as signed integers.
   */
  public synchronized boolean RecFuncAdd(Handle hItem,
                                         int nFuncId,
                                         int nThreadId,
                                         int nCallType,
                                         int nIterations) throws Exception {
    if(hItem == null || hItem.isNull())
    {
      throw new Exception("Invalid function handle " + hItem + ", (1st param).");
    }

    InitOperation(6);

    addParamHandle(0, hItem);
    addParamInteger(1, nFuncId);
    addParamInteger(2, nThreadId);
    addParamUnsigned(3, nCallType);
    addParamInteger(4, nIterations);
    addParamReserve(5);

    SendToRemoteScriptEngine("RecFuncAdd");

    return receiveBoolean();
  }

  /**
   * Fills in -2 for nIterations.
   */
  public synchronized boolean RecFuncAdd(Handle hItem,
                                         int nFuncId,
                                         int nThreadId,
                                         int nCallType) throws Exception
  {
    return RecFuncAdd(hItem, nFuncId, nThreadId, nCallType, -2);
    }

    /**
     * Three slots: the handle, the new function id and the reserve.
     */
    public synchronized boolean RecFuncChange(Handle hItem, int nFuncIdNew) throws Exception {
        if((hItem == null) || hItem.isNull()) {
            throw new Exception("Invalid function handle " + hItem + ", (1st param).");
        }

        InitOperation(3);
        addParamHandle(0, hItem);
        addParamInteger(1, nFuncIdNew);
        addParamReserve(2);

        SendToRemoteScriptEngine("RecFuncChange");

        return receiveBoolean();
    }

    /**
     * Four slots holding only caller values, with no reserve slot; both names may be null and are
     * then sent through the no-argument string attribute.
     */
    public synchronized boolean RecFuncChangeName(Handle hItem,
                                    String oldName,
                                    String newName,
                                    int newFuncId) throws Exception {
        if((hItem == null) || hItem.isNull()) {
            throw new Exception("Invalid function handle " + hItem + ", (1st param).");
        }

        InitOperation(4);
        addParamHandle(0, hItem);
        addParamString(1, oldName);
        addParamString(2, newName);
        addParamInteger(3, newFuncId);

        SendToRemoteScriptEngine("RecFuncChangeName");

        return receiveBoolean();
    }

    /**
     * Both handles are checked before anything is sent. beforeOrAfter is sent as 1 or 0 in a
     * three-slot request with no reserve.
     */
    public synchronized boolean RecFuncMove(Handle hItem,
                              Handle hItemTarget,
                              boolean beforeOrAfter) throws Exception {
        if((hItem == null) || hItem.isNull()) {
            throw new Exception("Invalid function handle " + hItem + ", (1st param).");
        }

        if((hItemTarget == null)
           || (hItemTarget.isNull())) {
            throw new Exception("Invalid function handle " + hItemTarget + ", (2nd param).");
        }

        InitOperation(3);
        addParamHandle(0, hItem);
        addParamHandle(1, hItemTarget);
        addParamUnsigned(2, beforeOrAfter ? 1 : 0);

        SendToRemoteScriptEngine("RecFuncMove");

        return receiveBoolean();
    }
  
  /**
   * Defaults to comment flags 0 and API flags -1.
   */
  public synchronized boolean RecFuncComment(Handle hItem, String commentText) throws Exception
  {
    return RecFuncComment(hItem, commentText, 0, -1);
  }

  public synchronized boolean RecFuncComment(Handle hItem,
                               String commentText,
                               int commentFlags,
                               int nApiFlags) throws Exception
  {
    // An empty or null comment succeeds without a request. This check comes before the handle
    // check, so an empty comment on an invalid handle still returns true.
    if(commentText == null || commentText.length() == 0)
    {
      return true;
    }
    
    if(hItem == null || hItem.isNull())
    {
      throw new Exception("Invalid function handle " + hItem + ", (1st param).");
    }
    
    InitOperation(5);
    addParamHandle(0, hItem);
    addParamString(1, commentText);
    addParamUnsigned(2, commentFlags);
    addParamInteger(3, nApiFlags);
    addParamReserve(4);

    SendToRemoteScriptEngine("RecFuncComment");

    return receiveBoolean();
  }

  /**
   * Two slots, the handle and the reserve; the boolean reply reports whether the engine removed
   * the item.
   */
  public synchronized boolean RecFuncDelete(Handle hItem) throws Exception {
		if((hItem == null) || hItem.isNull()) {
			throw new Exception("Invalid function handle " + hItem + ", (1st param).");
		}

        InitOperation(2);
        addParamHandle(0, hItem);
        addParamReserve(1);

        SendToRemoteScriptEngine("RecFuncDelete");

        return receiveBoolean();
	}

    /**
     * The thread id is sent as unsigned, so a negative int reaches the engine with the same 32
     * bits.
     */
    public synchronized boolean RecFuncSetThreadId(Handle hItem, final int threadId) throws Exception {
    if((hItem == null) || hItem.isNull()) {
      throw new Exception("Invalid function handle " + hItem + ", (1st param).");
    }
    
    InitOperation(3);
    addParamHandle(0, hItem);
    addParamUnsigned(1, threadId);
    addParamReserve(2);

    SendToRemoteScriptEngine("RecFuncSetThreadId");

    return receiveBoolean();
  }

  /**
   * The only function request here that takes no handle: a name, a signed count and the reserve.
   */
  public synchronized boolean RecFuncCountExtra(final String extraName,
                                                final int nExtra)throws Exception
  {
      InitOperation(3);
      addParamString(0, extraName);
      addParamInteger(1, nExtra);
      addParamReserve(2);

      SendToRemoteScriptEngine("RecFuncCountExtra");

      return receiveBoolean();
  }


    /**
     * Defaults nRealValue to -1.
     */
    public synchronized boolean RecFuncParamNumber(Handle hFunc, int numberValue) throws Exception {
        return RecFuncParamNumber(hFunc, numberValue, -1);
    }

    /**
     * Four slots: the handle, the number and nRealValue as signed integers, then the reserve.
     */
    public synchronized boolean RecFuncParamNumber(Handle hFunc, int numberValue, int nRealValue) throws Exception {
        if((hFunc == null) || hFunc.isNull()) {
            throw new Exception("Invalid function handle " + hFunc + ", (1st param).");
        }

        InitOperation(4);
        addParamHandle(0, hFunc);
        addParamInteger(1, numberValue);
        addParamInteger(2, nRealValue);
        addParamReserve(3);

        SendToRemoteScriptEngine("RecFuncParamNumber");

        return receiveBoolean();
    }

  /**
   * The int is narrowed to char, which keeps the low 16 bits: 110 becomes 'n', and 65601 becomes
   * 'A' (65601 - 65536 = 65).
   */
  public synchronized boolean RecFuncParamChar(Handle hFunc, int numberValue) throws Exception
  {
    return RecFuncParamChar(hFunc, (char) numberValue, -1);
  }

  /**
   * Defaults nRealValue to -1.
   */
  public synchronized boolean RecFuncParamChar(Handle hFunc, char charValue) throws Exception {
    return RecFuncParamChar(hFunc, charValue, -1);
  }

    /**
     * Sent as a char attribute, not as a number.
     */
    public synchronized boolean RecFuncParamChar(Handle hFunc, char charValue, int nRealValue) throws Exception {
        if((hFunc == null) || hFunc.isNull()) {
            throw new Exception("Invalid function handle " + hFunc + ", (1st param).");
        }

        InitOperation(4);
        addParamHandle(0, hFunc);
        addParamChar(1, charValue);
        addParamInteger(2, nRealValue);
        addParamReserve(3);

        SendToRemoteScriptEngine("RecFuncParamChar");

        return receiveBoolean();
    }

    /**
     * A null string is recorded as the constant NULL through the binary path. Otherwise the bytes
     * come from the default charset, so the length sent is the byte count, which can exceed the
     * character count for non-ASCII text.
     */
    public synchronized boolean RecFuncParamString(Handle hFunc,
                                  String stringValue) throws Exception
  {
      if(stringValue == null)
      {
          return RecFuncParamBinary(hFunc, null, 0, -1, true);
      }
      
      final byte[] aValue = stringValue.getBytes();
      return RecFuncParamBinary(hFunc, aValue, aValue.length, -1, true);
  }

    /**
     * realValueLength is passed on as nRealValueOrNull. A negative value makes RecFuncParamBinary
     * send the full byte length.
     */
    public synchronized boolean RecFuncParamString(Handle hFunc,
                               String stringValue, int realValueLength, int nRealValueOrApiFlags)
    throws Exception
    {
        if(stringValue == null)
        {
            return RecFuncParamBinary(hFunc, null, 0, nRealValueOrApiFlags, true);
        }
        else
        {
            return RecFuncParamBinary(hFunc, stringValue.getBytes(), realValueLength, nRealValueOrApiFlags, true);
        }
    }

    /**
     * Sends the whole array. A null array is recorded as the constant NULL.
     */
    public synchronized boolean RecFuncParamBinary(Handle hFunc,
                                 byte[] binaryValue)
    throws Exception
    {
        if(binaryValue == null)
        {
            return RecFuncParamBinary(hFunc, null, 0, -1, false);
        }
        else
        {
            return RecFuncParamBinary(hFunc, binaryValue, binaryValue.length, -1, false);
        }
    }

    /**
     * Same as the five-argument form with bIsString set to false.
     */
    public synchronized boolean RecFuncParamBinary(Handle hFunc,
                                 byte[] binaryValue, int nRealValueOrNull, int nRealValFlags)
    throws Exception {
        return RecFuncParamBinary(hFunc, binaryValue, nRealValueOrNull, nRealValFlags, false);
    }

    /**
     * Shared by the string and binary forms. bIsString selects the operation name and adds the two
     * extra string slots.
     */
    public synchronized boolean RecFuncParamBinary(Handle hFunc,
                                 byte[] binaryValue, int nRealValueOrNull, int nRealValFlags, boolean bIsString) throws Exception
    {
    if(binaryValue == null)
    {
      // a null value is recorded as the NULL constant
      return RecFuncParamConst(hFunc, "NULL");
    }

    // The handle is checked only after the null-value branch, so for a null value it is
    // RecFuncParamConst that validates the handle.
    if((hFunc == null) || hFunc.isNull()) {
      throw new Exception("Invalid function handle " + hFunc + ", (1st param).");
    }

    // String requests carry two extra unsigned zeros in slots 4 and 5, which moves the reserve
    // from slot 4 to slot 6 and raises the count from 5 to 7.
    InitOperation((bIsString)
                  ? 7
                  : 5);

    // With a 50-byte array, -1 gives 50 and 20 gives 20. The binary attribute at slot 1 still
    // receives the raw nRealValueOrNull, not this derived length.
    final int binLength = (nRealValueOrNull < 0)
    ? binaryValue.length
    : nRealValueOrNull;

    addParamHandle(0, hFunc);
    addParamBinary(1, binaryValue, nRealValueOrNull);
    addParamInteger(2, binLength);
    addParamInteger(3, nRealValFlags);

    if(bIsString)
    {
        addParamUnsigned(4, 0);
        addParamUnsigned(5, 0);
    }

    addParamReserve(bIsString
                    ? 6
                    : 4);

    SendToRemoteScriptEngine((bIsString)
                             ? "RecFuncParamString"
                             : "RecFuncParamBinary");

    return receiveBoolean();
  }

  /**
   * When nRealValueOrNull is negative the array's length is read, so binaryValue must then be
   * non-null. The real password travels as a separate string in slot 4.
   */
  public synchronized boolean RecFuncParamPassword(Handle hFunc,
                                 byte[] binaryValue,
                                 int nRealValueOrNull,
                                 int nRealValFlags,
                                 String realPassword)
    throws Exception {
        if((hFunc == null) || hFunc.isNull()) {
            throw new Exception("Invalid function handle " + hFunc + ", (1st param).");
        }

        InitOperation(6);
        addParamHandle(0, hFunc);
        addParamBinary(1, binaryValue, nRealValueOrNull);
        addParamInteger(2, (nRealValueOrNull < 0) ? binaryValue.length : nRealValueOrNull);
        addParamInteger(3, nRealValFlags);
        addParamString(4, realPassword);
        addParamReserve(5);

        SendToRemoteScriptEngine("RecFuncParamPassword");

        return receiveBoolean();
    }

  /**
   * Sends the value with nIsDouble 0 and nRealValue -1.
   */
  public synchronized boolean RecFuncParamFloat(Handle hFunc, double floatValue)
    throws Exception
  {
    return RecFuncParamFloat(hFunc,
                             floatValue,
                             0,
                             -1);
  }

    /**
     * The float is widened to double before sending, so 3.45f arrives as 3.450000047683716. This
     * overload passes nIsDouble 0 as well.
     */
    public synchronized boolean RecFuncParamFloat(Handle hFunc, float floatValue)
    throws Exception
    {
        return RecFuncParamFloat(hFunc,
                                 floatValue,
                                 0,
                                 -1);
    }

    /**
     * Always sent as a double attribute. nIsDouble is only a flag passed to the engine, and both
     * convenience overloads set it to 0.
     */
    public synchronized boolean RecFuncParamFloat(Handle hFunc,
                                double floatValue, int nIsDouble, int nRealValue)
    throws Exception
    {
        if ((hFunc == null) || hFunc.isNull())
        {
            throw new Exception("Invalid function handle " + hFunc + ", (1st param).");
        }

        InitOperation(5);
        addParamHandle(0, hFunc);
        addParamDouble(1, floatValue);
        addParamInteger(2, nIsDouble);
        addParamInteger(3, nRealValue);
        addParamReserve(4);

        SendToRemoteScriptEngine("RecFuncParamFloat");

        return receiveBoolean();
    }

    /**
     * Defaults nRealValue to -1.
     */
    public synchronized boolean RecFuncParamConst(Handle hFunc, String constParam) throws Exception
    {
        return RecFuncParamConst(hFunc,
                                 constParam,
                                 -1);
    }

    /**
     * The constant text is sent as-is; it is how RecFuncParamBool and the null cases write true,
     * false and NULL.
     */
    public synchronized boolean RecFuncParamConst(Handle hFunc,
                                String constParam, int nRealValue) throws Exception
    {
        if ((hFunc == null) || hFunc.isNull())
        {
            throw new Exception("Invalid function handle " + hFunc + ", (1st param).");
        }

        InitOperation(4);
        addParamHandle(0, hFunc);
        addParamString(1, constParam);
        addParamInteger(2, nRealValue);
        addParamReserve(3);

        SendToRemoteScriptEngine("RecFuncParamConst");

        return receiveBoolean();
    }

  /**
   * Defaults to flags 0 and nRealValue -1.
   */
  public synchronized boolean RecFuncParamVar(Handle hFunc,
                                              Handle hParamVar)
    throws Exception
  {
    return RecFuncParamVar(hFunc,
                           hParamVar,
                           0,
                           -1);
  }

    /**
     * Both the function handle and the variable handle are checked before sending. flags goes as
     * unsigned and nRealValue as signed.
     */
    public synchronized boolean RecFuncParamVar(Handle hFunc,
                              Handle hParamVar, int flags, int nRealValue)
    throws Exception
    {
        if ((hFunc == null) || hFunc.isNull())
        {
            throw new Exception("Invalid function handle " + hFunc + ", (1st param).");
        }

        if ((hParamVar == null) || hParamVar.isNull())
        {
            throw new Exception("Invalid variable handle " + hParamVar + ", (2nd param).");
        }

        InitOperation(5);
        addParamHandle(0, hFunc);
        addParamHandle(1, hParamVar);
        addParamUnsigned(2, flags);
        addParamInteger(3, nRealValue);
        addParamReserve(4);

        SendToRemoteScriptEngine("RecFuncParamVar");

        return receiveBoolean();
    }

  /**
   * Defaults to flags 0 and nRealValue -1.
   */
  public synchronized boolean RecFuncParamFunc(Handle hFuncCallTarget,
                                               Handle hFuncPrm)
    throws Exception
  {
    return RecFuncParamFunc(hFuncCallTarget,
                            hFuncPrm,
                            0,
                            -1);
  }

  /**
   * Passes one function call's handle as a parameter of another; both handles must be non-null and
   * non-null-valued.
   */
  public synchronized boolean RecFuncParamFunc(Handle hFuncCallTarget,
                                 Handle hFuncPrm, int flags, int nRealValue)
    throws Exception {
    if(hFuncCallTarget == null || hFuncCallTarget.isNull())
    {
      throw new Exception("Invalid function handle " + hFuncCallTarget + ", (1st param).");

    }

    if(hFuncPrm == null || hFuncPrm.isNull())
    {
      throw new Exception("Invalid function parameter handle " + hFuncPrm + ", (2nd param).");
    }

    InitOperation(5);
    addParamHandle(0, hFuncCallTarget);
    addParamHandle(1, hFuncPrm);
    addParamUnsigned(2, flags);
    addParamInteger(3, nRealValue);
    addParamReserve(4);

        SendToRemoteScriptEngine("RecFuncParamFunc");

        return receiveBoolean();
    }

    /**
     * Defaults nRealValue to -1.
     */
    public synchronized boolean RecFuncParamRemove(final Handle hParameterToRemove) throws Exception {
        return RecFuncParamRemove(hParameterToRemove, -1);
    }

    /**
     * Takes the parameter's own handle, not the function's.
     */
    public synchronized boolean RecFuncParamRemove(final Handle hParameterToRemove, int nRealValue) throws Exception {
        if((hParameterToRemove == null) || hParameterToRemove.isNull()) {
            throw new Exception("Invalid function handle " + hParameterToRemove + ", (1st param).");
        }

        InitOperation(3);
        addParamHandle(0, hParameterToRemove);
        addParamInteger(1, nRealValue);
        addParamReserve(2);

        SendToRemoteScriptEngine("RecFuncParamRemove");

        return receiveBoolean();
    }


  /**
   * Three slots: the function handle, the variable handle that receives the return value, and the
   * reserve.
   */
  public synchronized boolean RecFuncRetValVar(Handle hFunc,
                                               Handle hRetValVar) throws Exception
  {
      if((hFunc == null) || hFunc.isNull())
      {
          throw new Exception("Invalid function handle " + hFunc + ", (1st param).");
      }

      if((hRetValVar == null) || hRetValVar.isNull())
      {
          throw new Exception("Invalid variable handle " + hRetValVar + ", (2nd param).");
      }

      InitOperation(3);
      addParamHandle(0, hFunc);
      addParamHandle(1, hRetValVar);
      addParamReserve(2);
        SendToRemoteScriptEngine("RecFuncRetValVar");

        return receiveBoolean();
    }

    /**
     * A boolean is recorded as the constant text "true" or "false", not as a number.
     */
    public synchronized boolean RecFuncParamBool(Handle hFuncCallTarget, boolean value)
    throws Exception
    {
        return RecFuncParamConst(hFuncCallTarget, (value) ? "true" : "false");
    }

    public synchronized boolean RecFuncParamObject(Handle hFuncCallTarget, Object value)
    throws Exception
    {
        // The checks run in this order. A null value goes through RecFuncParamString to the NULL
        // constant. Integer, Short, Byte and Long are sent as numbers, with a Long cut to its low
        // 32 bits (4294967297L becomes 1). Float and Double are sent as doubles, and Character as
        // a char.
        if (value == null)
            return RecFuncParamString(hFuncCallTarget, (String) value);
        else if (value instanceof String)
            return RecFuncParamString(hFuncCallTarget, (String) value);
        else if (value instanceof Integer)
            return RecFuncParamNumber(hFuncCallTarget, ((Integer) value).intValue());
        else if (value instanceof Short)
            return RecFuncParamNumber(hFuncCallTarget, ((Short) value).shortValue());
        // this may be wrong if Long value is too large
        else if (value instanceof Long)
            return RecFuncParamNumber(hFuncCallTarget, (int)((Long) value).longValue());
        else if (value instanceof Float)
            return RecFuncParamFloat(hFuncCallTarget, ((Float) value).floatValue());
        else if (value instanceof Double)
            return RecFuncParamFloat(hFuncCallTarget, ((Double) value).doubleValue());
        else if (value instanceof Character)
            return RecFuncParamChar(hFuncCallTarget, ((Character) value).charValue());
        else if (value instanceof Byte)
            return RecFuncParamNumber(hFuncCallTarget, ((Byte) value).byteValue());
        else if (value instanceof Boolean)
            return RecFuncParamBool(hFuncCallTarget, ((Boolean) value).booleanValue());
        else if (value instanceof ParamConst)
            return RecFuncParamConst(hFuncCallTarget, ((ParamConst) value).constValue());
        // Every earlier branch returns, so this point is reached only for types not listed above.
        // A ParamVar is sent by its variable handle, and anything else by its toString text,
        // recorded as a string.
        if (value instanceof ParamVar)
            return RecFuncParamVar(hFuncCallTarget, ((ParamVar) value).varHandle());
        else
            return RecFuncParamString(hFuncCallTarget, value.toString());
    }

    /**
     * Global scope, a var declaration, no flags, function handle 0, real value 0 and an empty
     * comment.
     */
    public synchronized Handle RecVarAdd(String varName,
                                 int varType)
    throws Exception
  {
      return RecVarAdd(varName,
                       varType,
                       0,
                       VAR_DECL_var,
                       VAR_SCOPE_global,
                       VAR_FLAG_none,
                       0,
                       "");
  }

  /**
   * Same defaults as the two-argument form, except for the caller's flags.
   */
  public synchronized Handle RecVarAdd(String varName,
                                 int varType,
                                 int varFlags) throws Exception {
    return RecVarAdd(varName,
                     varType,
                     0,
                     VAR_DECL_var,
                     VAR_SCOPE_global,
                     varFlags,
                     0,
                     "");
  }

  /**
   * Same defaults as the two-argument form, except for the caller's flags and scope.
   */
  public synchronized Handle RecVarAdd(String varName,
                                 int varType,
                                 int varFlags, int varScope)
    throws Exception
  {
      return RecVarAdd(varName,
                       varType,
                       0,
                       VAR_DECL_var,
                       varScope,
                       varFlags,
                       0,
                       "");
  }


    /**
     * Nine slots, the widest request here. Every numeric argument, including nFunctionHandle and
     * nRealValue, is sent as unsigned. The reply is the new variable's handle, or null.
     */
    public synchronized Handle RecVarAdd(String varName,
                                 int varType,
                                 int nFunctionHandle,
                                 int declType,
                                 int varScope,
                                 int varFlags,
                                 int nRealValue,
                                 String commentText)
    throws Exception
    {

    // Checked locally so that a nameless variable is rejected before any bytes go out.
    if(varName == null || varName.length() == 0)
    {
      throw new Exception("Invalid script variable name (1st param): " + varName);
    }

    InitOperation(9);

    addParamString(0, varName);
    addParamUnsigned(1, varType);
    addParamUnsigned(2, nFunctionHandle);
    addParamUnsigned(3, declType);
    addParamUnsigned(4, varScope);
    addParamUnsigned(5, varFlags);
    addParamUnsigned(6, nRealValue);
    addParamString(7, commentText);
    addParamReserve(8);

    SendToRemoteScriptEngine("RecVarAdd");

    return receivePointerRetVal();
  }

    /**
     * Global scope, a var declaration, no flags and real value 0.
     */
    public synchronized Handle RecVarAddSizeVar(String varName,
                                         int varType,
                                         Handle hConstSizeValue)
      throws Exception
    {
        return RecVarAddSizeVar(varName,
                                varType,
                                hConstSizeValue,
                                VAR_DECL_var,
                                VAR_SCOPE_global,
                                VAR_FLAG_none,
                                0);
    }

    /**
     * The size comes from a handle to a constant rather than from a number, and that handle must
     * be valid. Eight slots in all.
     */
    public synchronized Handle RecVarAddSizeVar(String varName,
                                         int varType,
                                         Handle hConstSizeValue,
                                         int declType,
                                         int varScope,
                                         int varFlags,
                                         int nRealValue)
        throws Exception {

        if(varName == null || varName.length() == 0)
        {
            throw new Exception("Invalid script variable name (1st param): " + varName);
        }

        if((hConstSizeValue == null) || hConstSizeValue.isNull())
        {
            throw new Exception("Invalid const size handle " + hConstSizeValue + ", (3rd param).");
        }

        InitOperation(8);
        addParamString(0, varName);
        addParamUnsigned(1, varType);
        addParamHandle(2, hConstSizeValue);
        addParamUnsigned(3, declType);
        addParamUnsigned(4, varScope);
        addParamUnsigned(5, varFlags);
        addParamUnsigned(6, nRealValue);
        addParamReserve(7);

        SendToRemoteScriptEngine("RecVarAddSizeVar");

        return receivePointerRetVal();
    }

  /**
   * Defaults to comment flags 0 and nRealValue -1.
   */
  public synchronized boolean RecVarComment(Handle hVar, String commentText) throws Exception
  {
    return RecVarComment(hVar, commentText, 0, -1);
  }

  /**
   * An empty or null comment returns true without sending, and this check comes before the handle
   * check.
   */
  public synchronized boolean RecVarComment(Handle hVar,
                              String commentText, int commentFlags, int nRealValue) throws Exception
  {
    if (commentText == null || commentText.length() == 0)
    {
      return true;
    }

    if ((hVar == null) || hVar.isNull())
    {
      throw new Exception("Invalid script variable handle " + hVar + ", (1st param).");
    }

    InitOperation(5);
    addParamHandle(0, hVar);
    addParamString(1, commentText);
    addParamUnsigned(2, commentFlags);
    addParamInteger(3, nRealValue);
    addParamReserve(4);

        SendToRemoteScriptEngine("RecVarComment");

        return receiveBoolean();
    }

    /**
     * Two slots, the variable handle and the reserve.
     */
    public synchronized boolean RecVarMakeReuseable(Handle hVar) throws Exception {
        if((hVar == null) || hVar.isNull()) {
            throw new Exception("Invalid script variable handle " + hVar + ", (1st param).");
        }

        InitOperation(2);
        addParamHandle(0, hVar);
        addParamReserve(1);

        SendToRemoteScriptEngine("RecVarMakeReuseable");

        return receiveBoolean();
    }

    /**
     * The handle is rejected when it is null or its pointer is 0. The reply is read as a signed
     * integer.
     */
    public synchronized int RecVarGetOrdinal(Handle hVar) throws Exception {
        if((hVar == null) || hVar.getPointer() == 0) {
            throw new Exception("Invalid script variable handle " + hVar + ", (1st param).");
        }

        InitOperation(2);
        addParamHandle(0, hVar);
        addParamReserve(1);

        SendToRemoteScriptEngine("RecVarGetOrdinal");

        return receiveIntegerRetVal();
    }

    /***  Short logging method */
    public synchronized boolean RecLog(String logMessage) throws Exception {
    // Null or empty messages succeed without a round trip. RecLogln always appends CR LF, so it
    // always sends.
    if(logMessage == null || logMessage.length() == 0)
    {
      return true;
    }

    // send the log request itself:
    InitOperation(2);

    addParamString(0, logMessage);
    addParamReserve(1);

    SendToRemoteScriptEngine("RecLog");

    return receiveBoolean();
  }

    /**
     * Sends the bytes with their length and no added line ending; an empty or null array returns
     * true.
     */
    public synchronized boolean RecLogBinary(final byte[] data) throws Exception {
        if(data == null || data.length == 0) {
            return true;
        }

        InitOperation(3);
        addParamBinary(0, data);
        addParamInteger(1, data.length);

        addParamReserve(2);
        SendToRemoteScriptEngine("RecLogBinary");
        return receiveBoolean();
    }

    /***  Short logging method */
    public synchronized boolean RecStatus(String message) throws Exception
  {
    // Only null is skipped here, so an empty status string is still sent to the engine.
    if(message == null)
    {
      return true;
    }

    InitOperation(2);
        addParamString(0, message);
        addParamReserve(1);

    SendToRemoteScriptEngine("RecStatus");

        return receiveBoolean();
    }

    /**
     * The duration is sent as unsigned seconds after the message.
     */
    public synchronized boolean RecStatusTemp(String message, int timeSeconds) throws Exception
  {
    if(message == null)
    {
      return true;
    }

        InitOperation(3);
        addParamString(0, message);
        addParamUnsigned(1, timeSeconds);
        addParamReserve(2);

    SendToRemoteScriptEngine("RecStatusTemp");

    return receiveBoolean();
  }

  /**
   * Uses an empty prefix, so the trace is logged unchanged.
   */
  public boolean RecLogStackTrace(final Throwable e)
  {
    return RecLogStackTrace(e, "");
  }

  /**
   * Not synchronized itself. Each send happens inside RecLogln, which holds the instance lock, and
   * any failure is turned into a false result instead of an exception.
   */
  public boolean RecLogStackTrace(final Throwable e, final String logPrefix)
  {
    if(e == null)
    {
      // nothing to log: succeed
      return true;
    }

    try
    {
      final java.io.StringWriter stringWriter = new java.io.StringWriter();
      e.printStackTrace(new java.io.PrintWriter(stringWriter));
      final String strStackTrace = stringWriter.toString();

      if(logPrefix != null && logPrefix.length() > 0)
      {
        // The capacity is a guess at the prefixed size, 1.5 times the plain trace.
        final StringBuffer buff = new StringBuffer((int) (strStackTrace.length() * 1.5));
        // Splits only at '\n' and skips empty tokens, so blank lines disappear and any '\r' stays
        // at the end of its line.
        final java.util.StringTokenizer strTok = new java.util.StringTokenizer(strStackTrace, "\n");
        while(strTok.hasMoreTokens())
        {
          buff.append(logPrefix
                      + strTok.nextToken()
                      + "\n");
        }

        // With prefix "<nesting>", "java.lang.Exception: x\n\tat A.b(A.java:1)\n" becomes
        // "<nesting>java.lang.Exception: x\n<nesting>\tat A.b(A.java:1)\n", and RecLogln then adds
        // CR LF.
        return RecLogln(buff.toString());
      }

      return RecLogln(strStackTrace);
    }
    catch(Exception ex)
    {
      // Failures while logging go to standard output and a dialog; the method never throws.
      ex.printStackTrace();      
      // show the discovered "double" error:
      viewMessageDialog(ex);
      return false;
    }
  }

  /**
   * Sends CR LF, which is not empty, so unlike RecLog("") this always reaches the engine.
   */
  public synchronized boolean RecLogln() throws Exception  {
    return RecLog("\r\n");
  }

  /**
   * String concatenation turns a null message into "null\r\n".
   */
  public synchronized boolean RecLogln(String logMessage) throws Exception
  {
    return RecLog(logMessage + "\r\n");
  }

  //----- the specify only a generic TruelogInterface API

  /**
   * add a API-type specify call (Open/Write/GetData/...
   */
  public synchronized boolean XmlBdlTruelogApi(String apiName,
                                               String apiHost,
                                               Handle objId,
                                               Handle parentId)
  {
      // objId and parentId are dereferenced while the request is built, outside the try, so a null
      // handle throws NullPointerException rather than returning false. objId is sent as a signed
      // integer, parentId as unsigned, and slot 3 carries the literal "self".
      InitOperation(5);
      addParamString(0, apiName);
      addParamString(1, apiHost);
      addParamInteger(2, objId.getPointer());
      addParamString(3, "self");
      addParamUnsigned(4, parentId.getPointer());

      // Only sending and receiving are inside the try. Connection failures are printed and
      // reported as false, so callers of the Truelog methods never see them as exceptions.
      try
      {
          SendToRemoteScriptEngine("XmlBdlTruelogApi");
          return receiveBoolean();
      }
      catch(Exception ex)
      {
          ex.printStackTrace();
          return false;
      }
  }

  /**
   * Add a string parameter of the parent API. The object ID describes the object
   * the parameter belongs to. A null value is logged as an omitted parameter.
   */
  public synchronized boolean XmlBdlTruelogApiParamString(String optCaption,
                                                          String dataAscii,
                                                          Handle objId)
  {
    // A null value is recorded as an omitted parameter, through a separate two-slot request.
    if(dataAscii == null)
    {
      return XmlBdlTruelogApiParamOmitted(optCaption, objId);
    }

    InitOperation(3);
        addParamString(0, optCaption);
        addParamString(1, dataAscii);
        addParamInteger(2, objId.getPointer());

        try
        {
      SendToRemoteScriptEngine("XmlBdlTruelogApiParamString");
      return receiveBoolean();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
  }

  /**
   * The number is sent as a signed integer, after its caption and before the object id.
   */
  public synchronized boolean XmlBdlTruelogApiParamNumber(String dataAscii,
                                                          int nNumericValue,
                                                          Handle objId)
  {
    InitOperation(3);

        addParamString(0, dataAscii);
        addParamInteger(1, nNumericValue);
        addParamInteger(2, objId.getPointer());
        try {
            SendToRemoteScriptEngine("XmlBdlTruelogApiParamNumber");
            return receiveBoolean();
        }
        catch(Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

  /**
   * Sent as a single-precision float attribute, unlike RecFuncParamFloat, which always sends a
   * double.
   */
  public synchronized boolean XmlBdlTruelogApiParamFloat(String dataAscii,
                                                         float fFloatValue,
                                                         Handle objId)
  {
    InitOperation(3);

    addParamString(0, dataAscii);
    addParamFloat(1, fFloatValue);
    addParamInteger(2, objId.getPointer());

    try {
      SendToRemoteScriptEngine("XmlBdlTruelogApiParamFloat");
      return receiveBoolean();
    }
    catch(Exception ex) {
      ex.printStackTrace();
      return false;
    }
  }

  /**
   * The boolean is sent as the unsigned value 1 or 0.
   */
  public synchronized boolean XmlBdlTruelogApiParamBoolean(String dataAscii,
                                                           boolean fBooleanValue,
                                                           Handle objId)
  {
    InitOperation(3);

    addParamString(0, dataAscii);
    addParamUnsigned(1, (fBooleanValue) ? 1 : 0);
    addParamInteger(2, objId.getPointer());

    try {
      SendToRemoteScriptEngine("XmlBdlTruelogApiParamBoolean");
      return receiveBoolean();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
      return false;
    }
  }

  // This variant just informs that there was a parameter but no data:
  public synchronized boolean XmlBdlTruelogApiParamOmitted(String optCaption,
                                                           Handle objId)
  {
      // Two slots, the caption and the object id, with no value.
      InitOperation(2);
      addParamString(0, optCaption);
      addParamInteger(1, objId.getPointer());

      try
      {
          SendToRemoteScriptEngine("XmlBdlTruelogApiParamOmitted");
          return receiveBoolean();
      }
      catch(Exception ex) {
          ex.printStackTrace();
          return false;
      }
  }

  /**
   * Assign a data handle to be received by this function.
   */
  public synchronized boolean XmlBdlTruelogInData(String optCaption,
                                                  Handle dataHandle,
                                                  int eDataType)
  {
      // eDataType is expected to be one of the XMLLog_eApiDataType codes. The data handle is sent
      // as a signed integer.
      InitOperation(3);
      addParamString(0, optCaption);
      addParamInteger(1, dataHandle.getPointer());
      addParamUnsigned(2, eDataType);

      try
      {
          SendToRemoteScriptEngine("XmlBdlTruelogInData");
          return receiveBoolean();
      }
      catch(Exception ex)
      {
          ex.printStackTrace();
          return false;
      }
  }

  /**
   * Assign a data handle to be sent by this function.
   */
  public synchronized boolean XmlBdlTruelogOutData(String optCaption,
                                                   Handle dataHandle,
                                                   int eDataType)
  {
      // Mirror of XmlBdlTruelogInData under a different operation name.
      InitOperation(3);
      addParamString(0, optCaption);
      addParamInteger(1, dataHandle.getPointer());
      addParamUnsigned(2, eDataType);

      try {
          SendToRemoteScriptEngine("XmlBdlTruelogOutData");
          return receiveBoolean();
      }
      catch(Exception ex)
      {
          ex.printStackTrace();
          return false;
      }
  }

  /**
   * The status code and the target-error flag (sent as 1 or 0) are unsigned, and the object handle
   * is signed.
   */
  public synchronized boolean XmlBdlTruelogApiStatus(int nStatusCode,
                                                     Handle varObj,
                                                     boolean fIsTargetError)
  {
      InitOperation(3);
      addParamUnsigned(0, nStatusCode);
      addParamInteger(1, varObj.getPointer());
      addParamUnsigned(2, (fIsTargetError) ? 1 : 0);

      try
      {
        SendToRemoteScriptEngine("XmlBdlTruelogApiStatus");
        return receiveBoolean();
      }
      catch(Exception ex)
      {
          ex.printStackTrace();
          return false;
      }
  }

  /**
   * Three slots: the info text, the flags as unsigned and the object handle as a signed integer.
   */
  public synchronized boolean XmlBdlTruelogApiInfo(String apiInfo,
                                                   int nApiFlags,
                                                   Handle varObj)
  {
    InitOperation(3);

    addParamString(0, apiInfo);
    addParamUnsigned(1, nApiFlags);
    addParamInteger(2, varObj.getPointer());

    try
    {
        SendToRemoteScriptEngine("XmlBdlTruelogApiInfo");
        return receiveBoolean();
    }
    catch(Exception ex) {
        ex.printStackTrace();
        return false;
    }
  }

  /**
   * Same three-slot layout as XmlBdlTruelogApiInfo, under the operation name
   * XmlBdlTruelogVerification.
   */
  public synchronized boolean XmlBdlTruelogVerification(String apiInfo,
                                                        int nApiFlags,
                                                        Handle varObj)
  {
      InitOperation(3);
      addParamString(0, apiInfo);
      addParamUnsigned(1, nApiFlags);
      addParamInteger(2, varObj.getPointer());

      try
      {
          SendToRemoteScriptEngine("XmlBdlTruelogVerification");
          return receiveBoolean();
      }
      catch(Exception ex) {
          ex.printStackTrace();
          return false;
      }
  }

    /**
     * No XML snippet, and API flags -1.
     */
    public synchronized boolean XmlLogApiInfo(int nApiId, String apiInfo) {
        return XmlLogApiInfo(nApiId,
                             apiInfo,
                             null,   /* lpXmlSnippet */
                             -1);    /* nApiFlags */
    }

   /**
    * API flags -1.
    */
   public synchronized boolean XmlLogApiInfo(int nApiId, String apiInfo, String lpXmlSnippet) {
    return XmlLogApiInfo(nApiId,
                         apiInfo,
                         lpXmlSnippet,
                         -1);   /* nApiFlags */
  }

    /**
     * A null snippet is sent through the no-argument string attribute.
     */
    public synchronized boolean XmlLogApiInfo(int nApiId,
                        String apiInfo,
                        String lpXmlSnippet,
                        int nApiFlags) {
        InitOperation(5);
        addParamUnsigned(0, nApiId);
        addParamString(1, apiInfo);
        addParamString(2, lpXmlSnippet);
        addParamUnsigned(3, nApiFlags);
        // Slot 4 carries a literal 0 rather than the shared reserve attribute.
        addParamUnsigned(4, 0);

        try {
            SendToRemoteScriptEngine("XmlLogApiInfo");
            return receiveBoolean();
        } catch(Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * The plain form: nParam1 -1, nParam2 0 and refer type None.
     */
    public synchronized int XmlLogSimpleApiCall(String categoryName,
                                                               String apiName,
                                                               Handle objId,
                                                               int callerId) {

        return XmlLogSimpleApiCall(categoryName,
                                   apiName,
                                   objId,
                                   callerId,
                                   -1,
                                   0,
                                   XMLLog_eApiReferTypeNone);
    }


    /**
     * Passes the parent caller id as nParam2, with refer type Parent.
     */
    public synchronized int XmlLogSimpleChildApiCall(String categoryName,
                                                                    String apiName,
                                                                    Handle objId,
                                                                    int callerId,
                                                                    int nParentCallerId) {
        return XmlLogSimpleApiCall(categoryName,
                                   apiName,
                                   objId,
                                   callerId,
                                   -1,
                                   nParentCallerId,
                                   XMLLog_eApiReferTypeParent);
    }

    /**
     * Passes the context id as nParam2, with refer type Context.
     */
    public synchronized int XmlLogSimpleReferringApiCall(String categoryName,
                                                                        String apiName,
                                                                        Handle objId,
                                                                        int callerId,
                                                                        int nContextID) {
        return XmlLogSimpleApiCall(categoryName,
                                   apiName,
                                   objId,
                                   callerId,
                                   -1,
                                   nContextID,
                                   XMLLog_eApiReferTypeContext);
    }

    /**
     * Returns the id the engine assigns to the logged call, or 0 on any failure. Callers pass that
     * id on as nApiCallID. nParam1 -1 is sent as unsigned, keeping all 32 bits set.
     */
    public synchronized int XmlLogSimpleApiCall(String categoryName,
                                                               String apiName,
                                                               Handle objId,
                                                               int callerId,
                                                               int nParam1,
                                                               int nParam2,
                                                               int nParamFlag) {
        InitOperation(9);
        addParamString(0, categoryName);
        addParamString(1, apiName);
        addParamString(2, "self");
        addParamUnsigned(3, objId.getPointer());
        addParamUnsigned(4, callerId);
        addParamUnsigned(5, nParam1);
        addParamUnsigned(6, nParam2);
        addParamUnsigned(7, nParamFlag);
        addParamUnsigned(8, 0);

        try {
            SendToRemoteScriptEngine("XmlLogSimpleApiCall");
            return receiveUnsignedRetVal();
        } catch(Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * The snippet's bytes come from the default charset and are marked as not zipped. The snippet
     * must be non-null, because getBytes is called before the request is built.
     */
    public synchronized boolean XmlLogSimpleApiData(int apiCallID,
                                                                        int nFlags,
                                                                        int nDataType,
                                                                        String lpXmlSnippet) {
        return XmlLogSimpleApiData(apiCallID,
                                   nFlags,
                                   nDataType,
                                   lpXmlSnippet.getBytes(),
                                   false);
    }

    /**
     * lpData must be non-null, since its length fills slot 4. The zipped flag is sent as 1 or 0
     * and slot 6 carries a literal 0.
     */
    public synchronized boolean XmlLogSimpleApiData(int nApiCallID,
                                                    int nFlags,
                                                    int nDataType,
                                                    byte[] lpData,
                                                    boolean bDataIsZipped) {
        InitOperation(7);

        addParamUnsigned(0, nApiCallID);
        addParamUnsigned(1, nFlags);
        addParamUnsigned(2, nDataType);
        addParamBinary(3, lpData);
        addParamUnsigned(4, lpData.length);
        addParamUnsigned(5, bDataIsZipped ? 1 : 0);
        addParamUnsigned(6, 0);

        try {
            SendToRemoteScriptEngine("XmlLogSimpleApiData");
            return receiveBoolean();
        } catch(Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Six slots holding a value and a reference. The reply is a property id, or 0 on failure.
     */
    public synchronized int XmlLogSimpleApiPropWithRef(int nApiCallID,
                                      int nPropType,
                                      String lpPropName,
                                      int nRef,
                                      byte[] lpPropVal,
                                      int nPropMode) {
        InitOperation(6);

        addParamUnsigned(0, nApiCallID);
        addParamUnsigned(1, nPropType);
        addParamString(2, lpPropName);
        addParamUnsigned(3, nRef);
        addParamBinary(4, lpPropVal);
        addParamUnsigned(5, nPropMode);

        try {
            SendToRemoteScriptEngine("XmlLogSimpleApiPropWithRef");
            return receiveUnsignedRetVal();
        } catch(Exception ex) {
            ex.printStackTrace();
            return 0;
        }

    }


    /**
     * The value's bytes come from the default charset, with the mode chosen by the caller.
     */
    public synchronized int XmlLogSimpleApiProp(int nApiCallID,
                                               int nPropType,
                                               String lpPropName,
                                               String lpPropVal,
                                               int nPropMode) {
        return XmlLogSimpleApiProp(nApiCallID,
                                   nPropType,
                                   lpPropName,
                                   lpPropVal.getBytes(),
                                   nPropMode);

    }

    /**
     * Records text values in Plain mode (0).
     */
    public synchronized int XmlLogSimpleApiProp(int nApiCallID,
                                               int nPropType,
                                               String lpPropName,
                                               String lpPropVal) {
        return XmlLogSimpleApiProp(nApiCallID,
                                   nPropType,
                                   lpPropName, lpPropVal.getBytes(),
                                   XMLLog_ePropMode_Plain); // use plain ASCII0;
    }

    /**
     * Records raw bytes in Binary mode (1).
     */
    public synchronized int XmlLogSimpleApiProp(int nApiCallID,
                                               int nPropType,
                                               String lpPropName,
                                               byte[] lpPropVal) {
        return XmlLogSimpleApiProp(nApiCallID,
                                   nPropType,
                                   lpPropName, lpPropVal,
                                   XMLLog_ePropMode_Binary); // binary data
    }


    /**
     * The common form behind the other overloads; it returns the engine's id for the property, or
     * 0 if sending or receiving fails.
     */
    public synchronized int XmlLogSimpleApiProp(int nApiCallID,
                                                int nPropType,
                                                String lpPropName,
                                                byte[] lpPropVal,
                                                int nPropMode) {
        InitOperation(5);
        addParamUnsigned(0, nApiCallID);
        addParamUnsigned(1, nPropType);
        addParamString(2, lpPropName);
        addParamBinary(3, lpPropVal);
        addParamUnsigned(4, nPropMode);

        try {
            SendToRemoteScriptEngine("XmlLogSimpleApiProp");
            return receiveUnsignedRetVal();
        } catch(Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * Like XmlLogSimpleApiPropWithRef without the value; four slots.
     */
    public synchronized int XmlLogSimpleApiPropRef(int nApiCallID,
                                      int nPropType,
                                      String lpPropName,
                                      int nRef){
        InitOperation(4);
        addParamUnsigned(0, nApiCallID);
        addParamUnsigned(1, nPropType);
        addParamString(2, lpPropName);
        addParamUnsigned(3, nRef);

        try {
            SendToRemoteScriptEngine("XmlLogSimpleApiPropRef");
            return receiveUnsignedRetVal();
        } catch(Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    //----- Java engine commands:

    public synchronized byte[] JavaEngineJseCmd(byte [] optCommandBlob) throws Exception {
        // The order after sending is fixed. prepareReceive(2) reads both reply headers and sets up
        // three reply slots with the reserve last. The first two slots are then typed as an
        // unsigned error code and a binary blob before the attributes are parsed.
        InitOperation(2);
        addParamBinary(0, optCommandBlob);
        addParamReserve(1);

        SendToRemoteScriptEngine("JavaEngineJseCmd");

        prepareReceive(2);

        mOpReplyAttributes.setUnsignedIntAt(0,
                                            0); // resErrorCode

        mOpReplyAttributes.setBinaryAt(sDummyByteArray,
                                       1); // optRetBlob

        mOpReplyAttributes.receive(mOrbIn);

        // A non-zero first reply value counts as success; when it is zero the blob is ignored and
        // null is returned.
        final boolean bCallWasSuccessful = (((com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbUnsignedIntAttr) mOpReplyAttributes.elementAt(0)).getUnsignedInt() != 0);

        return (bCallWasSuccessful)
            ? (((com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbBinaryAttr) mOpReplyAttributes.elementAt(1)).getBinary())
            : null;
    }

    /**
     * True only for a reply of exactly 1. The constructor uses this to load the three Truelog
     * flags.
     */
    public synchronized boolean RecorderGetOptionValue(int optQueryType) throws Exception
  {
    InitOperation(2);

    addParamUnsigned(0, optQueryType);
    addParamReserve(1);

        SendToRemoteScriptEngine("RecorderGetOptionValue");

        return receiveBoolean();
    }

    /**
     * The unsigned reply is returned as an int.
     */
    public synchronized int RecorderGetNumberValue(int optQueryType) throws Exception
    {
        InitOperation(2);

        addParamUnsigned(0, optQueryType);
        addParamReserve(1);

        SendToRemoteScriptEngine("RecorderGetNumberValue");

        return receiveUnsignedRetVal();
    }

    /**
     * Returns the reply string without its terminator.
     */
    public synchronized String RecorderGetStringValue(int optQueryType) throws Exception
    {
        InitOperation(2);

        addParamUnsigned(0, optQueryType);
        addParamReserve(1);

        SendToRemoteScriptEngine("RecorderGetStringValue");

        return receiveStringRetVal();
    }

    /**
     * The boolean is sent as the unsigned value 1 or 0.
     */
    public synchronized boolean RecorderSetOptionValue(int optTellType,
                                                                        boolean optBoolValue) throws Exception
    {
    InitOperation(3);

    addParamUnsigned(0, optTellType);
    addParamUnsigned(1, ((optBoolValue) ? 1 : 0));
        addParamReserve(2);

        SendToRemoteScriptEngine("RecorderSetOptionValue");

        return receiveBoolean();
    }

    /**
     * The value is sent as unsigned, so negative ints keep their bit pattern.
     */
    public synchronized boolean RecorderSetNumberValue(int optQueryType,
                                       int value) throws Exception
    {
        InitOperation(3);

        addParamUnsigned(0, optQueryType);
        addParamUnsigned(1, value);
        addParamReserve(2);

        SendToRemoteScriptEngine("RecorderSetNumberValue");

        return receiveBoolean();
    }

  /**
   * A null value is sent through the no-argument string attribute.
   */
  public synchronized boolean RecorderSetStringValue(int optQueryType,
                                     String value) throws Exception
  {
    InitOperation(3);

    addParamUnsigned(0, optQueryType);
    addParamString(1, value);
        addParamReserve(2);

        SendToRemoteScriptEngine("RecorderSetStringValue");

        return receiveBoolean();
    }

    /**
     * Same three-slot layout as RecorderSetStringValue, under its own operation name.
     */
    public synchronized boolean JavaEngineTellStringValue(int optTellType,
                                                                           String optStringValue) throws Exception
    {
        InitOperation(3);

        addParamUnsigned(0, optTellType);
        addParamString(1, optStringValue);
        addParamReserve(2);

        SendToRemoteScriptEngine("JavaEngineTellStringValue");

        return receiveBoolean();
    }

    //----- Some internal methods for communication with the server PGM

    private Handle receivePointerRetVal() throws Exception
    {
        // Reads the reply headers, types slot 0 as a pointer, and parses. A 0 pointer becomes
        // null, so callers must check the result before using it.
        prepareReceive();

        mOpReplyAttributes.setPointerAt(0, 0); // retval
        mOpReplyAttributes.receive(mOrbIn);

        final int arg1 = ((com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbPointerAttr) mOpReplyAttributes.elementAt(0)).getPointer();

        return (arg1 == 0)
                       ? null
                       : new Handle(arg1);
    }

    private String receiveStringRetVal() throws Exception
  {
    prepareReceive();

    mOpReplyAttributes.setStringAt("", 0); // retval
    mOpReplyAttributes.receive(mOrbIn);

    // The shortened string leaves out the terminating zero and the alignment bytes.
    return ((com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbStringAttr) mOpReplyAttributes.elementAt(0)).getShortendString();
  }

  /**
   * Same as receiveUnsignedRetVal except that slot 0 is typed as a signed integer.
   */
  private int receiveIntegerRetVal() throws Exception {
    prepareReceive();

    mOpReplyAttributes.setIntAt(0, 0); // retval
    mOpReplyAttributes.receive(mOrbIn);

    return ((com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbIntegerAttr) mOpReplyAttributes.elementAt(0)).getInt();
  }

    /**
     * Slot 0 is typed as unsigned and the value is cast to int on return.
     */
    private int receiveUnsignedRetVal() throws Exception {
        prepareReceive();

        mOpReplyAttributes.setUnsignedIntAt(0, 0); // retval
        mOpReplyAttributes.receive(mOrbIn);

        return (int) ((com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbUnsignedIntAttr) mOpReplyAttributes.elementAt(0)).getUnsignedInt();
    }

    /**
     * Only the exact value 1 means true; 0, 2 or any other value gives false.
     */
    private boolean receiveBoolean() throws Exception {
        prepareReceive();

        mOpReplyAttributes.setUnsignedIntAt(0, 0); // retval
        mOpReplyAttributes.receive(mOrbIn);

        return (((com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbUnsignedIntAttr) mOpReplyAttributes.elementAt(0)).getUnsignedInt() == 1);
    }

    /**
     * The empty array that binary reply slots are typed with before each receive fills them.
     */
    private static byte[] sDummyByteArray = new byte[0];

    /**
     * Types slot 0 as binary and returns the received bytes.
     */
    private byte[] receiveBinary() throws Exception {
        prepareReceive();

        mOpReplyAttributes.setBinaryAt(sDummyByteArray, 0);
        mOpReplyAttributes.receive(mOrbIn);

        return ((com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbBinaryAttr) mOpReplyAttributes.elementAt(0)).getBinary();
    }


    /**
     * Must run after the request is sent and before any reply slot is typed. It reads both reply
     * headers, sets the count to nAttributes + 1 and puts mReserveArg last. For example,
     * receiveBoolean gets slot 0 for the value and slot 1 for the reserve.
     */
    private void prepareReceive(int nAttributes) throws Exception
    {
        receiveReplyHeader();
        mIiopReplyHeader.receive(mOrbIn);

        // the reply attributes plus the trailing reserve argument
        mOpReplyAttributes.setNumberAttr(nAttributes+1);

        mOpReplyAttributes.setElementAt(mReserveArg, nAttributes);
    }

    /**
     * The single-value case used by every receive helper in this class.
     */
    private void prepareReceive() throws Exception
    {
        prepareReceive(1);
    }

    /**
     * Only sets the request count. Each request method then writes every index below that count
     * before sending.
     */
    private void InitOperation(int nAttributesRequest)
    {
        // the Op request
        mOpRequestAttributes.setNumberAttr(nAttributesRequest);
    }


    /**
     * Request ids are post-incremented. The constructor's three option queries use 1 to 3, so the
     * caller's first request is 4. The message size is computed from the IIOP header bytes plus
     * the container size before anything is written. The three parts go out in this order and are
     * then flushed, so a request never sits buffered while its reply is awaited.
     */
    private void SendToRemoteScriptEngine(final String scriptEngineOperationName)
        throws Exception
    {
        mIiopRequestHeader.setRequestId(mRequestId++);
        mIiopRequestHeader.setOperation(scriptEngineOperationName);
        mIiopRequestHeader.setReplyExp(true);

        mGiopRequestHeader.setMsgSize(mIiopRequestHeader.perfOrbBytesToSend() + mOpRequestAttributes.size());

        super.send(mGiopRequestHeader);
        super.send(mIiopRequestHeader);
        super.send(mOpRequestAttributes);
        super.flush();
    }

    /**
     * In HTTP-wrap mode a failed header read gets exactly one retry on a fresh input stream, which
     * replaces mOrbIn for every later read; a second failure propagates. Otherwise the original
     * exception is rethrown.
     */
    private void receiveReplyHeader() throws Exception
    {
      try
      {
        mGiopReplyHeader.receive(mOrbIn);
      }
      catch(Exception ex)
      {
        if(mIsHttpWrap)
        {
          // it might be necessary to reconnect:
          mOrbIn = ((com.velbetia.performer.recording.scripting.ipc.httpwrap.SocketHttpWrap)super.getSocket()).tryInputReconnect();
          mGiopReplyHeader.receive(mOrbIn);
        }
        else
        {
          throw(ex);
        }
      }
    }

    //////////////////////////////////////////////////
    // helpers to add params to the mOpRequestAttributes.

    private void addParamInteger(int paramIdx, int value)
    {
        mOpRequestAttributes.setElementAt(new com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbIntegerAttr(value), paramIdx);
    }

    /**
     * Sent as an unsigned attribute, so a negative int such as -1 keeps its 32-bit pattern.
     */
    private void addParamUnsigned(int paramIdx, int value)
    {
        mOpRequestAttributes.setElementAt(new com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbUnsignedIntAttr(value), paramIdx);
    }

    /**
     * Java selects this overload only for long arguments; int arguments go to the int overload.
     */
    private void addParamUnsigned(int paramIdx, long value)
    {
        mOpRequestAttributes.setElementAt(new com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbUnsignedIntAttr(value), paramIdx);
    }

    /**
     * Sends the whole array.
     */
    private void addParamBinary(int paramIdx, byte[] obj)
    {
        mOpRequestAttributes.setElementAt(new com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbBinaryAttr(obj), paramIdx);
    }

    /**
     * Sends nSizeToSend as the size, and callers pass their size argument through unchanged.
     */
    private void addParamBinary(int paramIdx, byte[] obj, int nSizeToSend)
    {
        mOpRequestAttributes.setElementAt(new com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbBinaryAttr(obj, nSizeToSend), paramIdx);
    }

    /**
     * A null string becomes a string attribute built with the no-argument constructor, so callers
     * may pass null names, comments and snippets without an exception here.
     */
    private void addParamString(int paramIdx, String strIn)
    {
        mOpRequestAttributes.setElementAt((strIn == null)
                                          ? new com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbStringAttr()
                                          : new com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbStringAttr(strIn),
                                          paramIdx);
    }


    /**
     * Single precision; addParamDouble below keeps full double precision.
     */
    private void addParamFloat(int paramIdx, float floatIn)
    {
        mOpRequestAttributes.setElementAt(new com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbFloatAttr(floatIn), paramIdx);
    }

    /**
     * Used by RecFuncParamFloat for both float and double values.
     */
    private void addParamDouble(int paramIdx, double floatIn)
    {
        mOpRequestAttributes.setElementAt(new com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbDoubleAttr(floatIn), paramIdx);
    }

    /**
     * Sends the character as a char attribute rather than as a number.
     */
    private void addParamChar(int paramIdx, char charIn)
    {
      mOpRequestAttributes.setElementAt(new com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbCharAttr(charIn), paramIdx);
    }

  /**
   * The caller's Handle object itself is placed in the slot, so it is written as-is when the
   * request is sent.
   */
  private void addParamHandle(int paramIdx, Handle handleIn)
  {
      mOpRequestAttributes.setElementAt(handleIn, paramIdx);
  }

  /**
   * Called by the Rec*, Recorder* and JavaEngine* requests except RecEmptyLineBefore,
   * RecFuncChangeName and RecFuncMove. The XmlBdl* and XmlLog* requests end with caller values or
   * literal zeros instead.
   */
  private void addParamReserve(int paramIdx)
  {
      // Every request puts this client's reserve attribute in its last slot. prepareReceive also
      // appends it as the last reply slot, so one more reply value is parsed than the caller reads.
      mOpRequestAttributes.setElementAt(mReserveArg, paramIdx);
  }

  ///////////////////////////////////////////////////////
  // test main() method:
  public static void main(String[] args)
  {
    JavaScriptEngineRemoteClient orbClient = null;

    try
    {
      // Needs a script engine listening on localhost port 4321. If the connection fails, orbClient
      // stays null and diagnoseLog is skipped.
      orbClient = new JavaScriptEngineRemoteClient("localhost", 4321);

      final long startTime = 12000;

      // 12000 also serves as the session id. A null reply would make the getPointer call below
      // throw, which leads to the outer catch and diagnoseLog.
      Handle hSession = orbClient.RecSessionAdd(12000,
                                       1);

      System.out.println("sessionHandle = " + hSession + " (" + hSession.getPointer() + ")");

      Handle hRetVal = orbClient.RecVarAdd("retVar",
                                     VAR_TYPE_float);

      System.out.println("retVarHandle = " + hRetVal + " (" + hRetVal.getPointer() + ")");

      orbClient.RecVarComment(hRetVal, "A return var value.");

      // create a test function
      Handle hFunc = orbClient.RecFuncNew(hSession);

      // Gives 12000 here and 12001 for the second function further down.
      int nFuncId = (int) (startTime + 0L);
      // The four-argument RecFuncAdd, with thread id 3, FUNC_FLAG_none (0) as the call type, and
      // the default iteration count -2.
      orbClient.RecFuncAdd(hFunc,
                           nFuncId,
                           3,
                           FUNC_FLAG_none);

      orbClient.RecFuncRetValVar(hFunc,
                                 hRetVal);

      // create the variables to be used as parameters:
      Handle hVar = orbClient.RecVarAdd("fJoltVar",
                             VAR_TYPE_float);

      System.out.println("varHandle = " + hVar + " (" + hVar.getPointer() + ")");

      orbClient.RecVarComment(hVar, "A test float comment");

      orbClient.RecFuncParamVar(hFunc, hVar);

      hVar = orbClient.RecVarAdd("strJoltVar",
                  VAR_TYPE_string);

      System.out.println("varHandle = " + hVar + " (" + hVar.getPointer() + ")");

      orbClient.RecVarComment(hVar, "A test string comment");

      orbClient.RecFuncParamVar(hFunc, hVar);

      hVar = orbClient.RecVarAdd("hJoltVar",
                  VAR_TYPE_handle);

      System.out.println("varHandle = " + hVar + " (" + hVar.getPointer() + ")");

      orbClient.RecVarComment(hVar, "A test handle comment");

      orbClient.RecFuncParamVar(hFunc, hVar);

      hVar = orbClient.RecVarAdd("cJoltVar",
                  VAR_TYPE_cursor);

      System.out.println("varHandle = " + hVar + " (" + hVar.getPointer() + ")");

      orbClient.RecVarComment(hVar, "A test cursor comment");

      orbClient.RecFuncParamVar(hFunc, hVar);

      hVar = orbClient.RecVarAdd("nJoltVar",
                  VAR_TYPE_number);

      System.out.println("varHandle = " + hVar + " (" + hVar.getPointer() + ")");

      orbClient.RecVarComment(hVar, "A test number comment");

      orbClient.RecFuncParamVar(hFunc, hVar);

      orbClient.RecComment("a comment: next line is empty");
      orbClient.RecEmptyLine();

      // let's create a function with the special number of parameters:
      Handle hFunc2 = orbClient.RecFuncNew(hSession);

      System.out.println("funcHandle = " + hFunc2 + " (" + hFunc2.getPointer() + ")");

      nFuncId = (int) (startTime + 1L);

      orbClient.RecFuncAdd(hFunc2,
                           nFuncId,
                           2,
                           FUNC_FLAG_none);

      // Runs through each parameter kind in turn: a number, a float and a double, chars given
      // three ways, a string, 50 zero bytes, and the NULL constant.
      orbClient.RecFuncParamNumber(hFunc2, 500);

      orbClient.RecFuncParamFloat(hFunc2, (float) 3.45);
      orbClient.RecFuncParamFloat(hFunc2, 3.45);

      orbClient.RecFuncParamChar(hFunc2, 'a');
      orbClient.RecFuncParamChar(hFunc2, (char) 98);
      // The int overload narrows 110 to 'n'.
      orbClient.RecFuncParamChar(hFunc2, 110);

      orbClient.RecFuncParamString(hFunc2, "a string parameter");
      orbClient.RecFuncParamBinary(hFunc2, new byte[50]);
      orbClient.RecFuncParamConst(hFunc2, "NULL");

      orbClient.RecFuncRetValVar(hFunc2, hVar);  // the nJoltVar number var.

      // last but not least the generic logging methods:
      orbClient.RecLogln("PerfOrb test: JavaScriptEngineRemoteClient.main()");

      // Both empty RecLog calls return before sending, whereas each empty RecLogln sends CR LF.
      orbClient.RecLog("");
      orbClient.RecLog("");

      orbClient.RecLogln("");
      orbClient.RecLogln("");

      // Flushes the superclass's output stream directly.
      orbClient.flush();

      // binary blocks of growing size, each ending with an 'x'
      byte[] binData = new byte[20];
      // The four arrays are 20, 21, 22 and 23 bytes long, so four consecutive sizes are sent.
      binData[19] = 120;
      orbClient.RecLogBinary(binData);
      binData = new byte[21];
      binData[20] = 120;
      orbClient.RecLogBinary(binData);
      binData = new byte[22];
      binData[21] = 120;
      orbClient.RecLogBinary(binData);
      binData = new byte[23];
      binData[22] = 120;
      orbClient.RecLogBinary(binData);

      orbClient.RecLogln();

      // Times five RecLogln round trips and logs the average in milliseconds; 10 ms in total would
      // log 2.0.
      final long startTimeLogTest = System.currentTimeMillis();
      final int numLogRec = 5;

      for (int i = 0;
           i < numLogRec;
                          i++) {
        String strRecord = "A java message " + i;
        orbClient.RecLogln(strRecord);
      }

      long endTimeLogTest = System.currentTimeMillis();
      orbClient.RecLogln("Average RecLog request in ms = " + ((double) (endTimeLogTest - startTimeLogTest) / (double) numLogRec));

      orbClient.RecLogln("Padding test:");

      // strToSend grows by three characters per round, and each round sends lengths n, n+1 and
      // n+2, so every string length from 3 to 32 is sent once.
      String baseStr = "123";
      String strToSend = baseStr;

      for (int j = 0;
           j < 10;
                   j++) {
        orbClient.RecLog(strToSend);
        orbClient.RecLogln();

        orbClient.RecLog(strToSend + "4");
        orbClient.RecLogln();

        orbClient.RecLog(strToSend + "45");
        orbClient.RecLogln();

        strToSend += baseStr;
      }

      // do check for error:
      try
      {
        // A failing connect throws from super and touches nothing of orbClient, so orbClient keeps
        // working.
        new JavaScriptEngineRemoteClient("novalidhost", 9999);
      }
      catch(Exception ex)
      {
        // Each line of the connect failure's stack trace is logged with this prefix.
        final String logPrefix = "<nesting>";
        orbClient.RecLogStackTrace(ex, logPrefix);
      }

      // disconnect
      orbClient.close();
    }
    catch(Exception e)
    {
      e.printStackTrace();
      // Runs only if the first constructor completed; any later failure lands here and prints the
      // connection diagnosis.
      if(orbClient != null)
      {
        orbClient.diagnoseLog();
      }
    }
  }

}
