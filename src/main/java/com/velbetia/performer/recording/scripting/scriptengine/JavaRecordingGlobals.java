/*
 * Holds the shared state and static helpers that the Java recorder uses to reach the script engine
 * client and to write an indented call trace. creatScriptEngineClient and
 * initScriptEngineForApplet build a JavaScriptEngineRemoteClient and store it as the global
 * instance, which creatScriptEngineClient returns on later calls. The Log* methods format entry,
 * argument, exit and exception records through objectInfo, objectValue and the makeNesting
 * helpers, and they keep the client's call level in step: each enter method raises it and each
 * exit or exception method lowers it, so the calls must come in matched pairs.
 * generateJavaOptionSettings and initJavaFramework record fixed script calls while holding
 * JavaScriptEngineRemoteClient.LOCK, and each skips its block once its flag is set.
 */
package com.velbetia.performer.recording.scripting.scriptengine;

import java.util.Hashtable;
import java.util.Properties;

/**
 * Class JavaRecordingGlobals.
 */
public final class JavaRecordingGlobals
{
  /**
   *  API constants -- Java ScriptEngine interface.
   */

  // Java API functions (class-based).
  public static final int API_JavaSetOption = 400;
  /**
   * The API_ codes are passed to RecFuncAdd as the function id of a recorded call.
   * generateJavaOptionSettings uses SetOption, and initJavaFramework uses CreateJavaVM, UserInit,
   * UserRun and UserShutdown.
   */
  public static final int API_JavaCreateJavaVM = 401;
  public static final int API_JavaUserInit = 402;
  public static final int API_JavaUserRun = 403;
  public static final int API_JavaUserShutdown = 404;
  public static final int API_JavaUserMethod = 405;

  // Flags
  public static boolean JAVA_OPTIONSETTINGS_DONE = false;
  /**
   * Both flags are read and set only while holding JavaScriptEngineRemoteClient.LOCK in the
   * methods below, and nothing shown resets them.
   */
  public static boolean JAVA_INITFRAMEWORK_DONE = false;

  // default string length of JavaClass and JavaMethod
  public static final int SCRIPT_DEFAULT_STRING_LEN = 0xff;  


  // private constants
  private static final String BLANKS = "                           ";
  /**
   * Cached length of BLANKS. makeNesting1 and makeNesting2 clamp their widths to it, so substring
   * never runs past the end and deep call levels share the maximum indent.
   */
  private static final int BLANKS_LENGTH = BLANKS.length();


  /**
   * Method creatScriptEngineClient.
   * @return JavaScriptEngineRemoteClient
   * @exception Exception
   */
  public static JavaScriptEngineRemoteClient creatScriptEngineClient()
    throws Exception
  {
    // A client already stored as the global is returned as is. The branches below run only when no
    // global is set, and each of them stores the client it builds as the global.
    JavaScriptEngineRemoteClient _toffClient = JavaScriptEngineRemoteClient.getGlobal();
  
    if (_toffClient == null)
    {
      // When APPLET_HOST differs from APPLET_HOST_MAGIC, it is taken as a host or host:port to
      // reach and initScriptEngineForApplet handles it. Exceptions from that path are not caught
      // here and reach the caller.
      if (JavaScriptEngineRemoteClient.APPLET_HOST.equals(JavaScriptEngineRemoteClient.APPLET_HOST_MAGIC) == false)
      {
        // assume, we are connecting from a applet to the SE
        _toffClient = initScriptEngineForApplet();
      }
      
      else // otherwise use the system properties
      {
        try
        {
          String host = System.getProperty("scriptengine.host");
          String port = System.getProperty("scriptengine.port");
          // A missing port property makes parseInt throw NumberFormatException, and so does a
          // non-numeric one; both end in the catch below, just like the explicit check.
          int portNumber = Integer.parseInt(port);
  
          // Host and port must both be usable, so a set host with port 0 still fails here. The
          // thrown message only informs and names HOST:PORT as the address tried next.
          if (host == null || portNumber <= 0)
          {
            throw new Exception("Info: system property \"scriptengine.host\" and \"scriptengine.port\" was not set, try to connect to \"" +
                                  JavaScriptEngineRemoteClient.HOST + ":" + JavaScriptEngineRemoteClient.PORT + "\"");
          }
          _toffClient = new JavaScriptEngineRemoteClient(host, portNumber);
  
          JavaScriptEngineRemoteClient.setGlobal(_toffClient);
        }
        catch (Exception e)
        {
          e.printStackTrace();
          // Any failure above, including one from the two-argument constructor, is printed and
          // replaced by a client from the no-argument constructor. That client is also stored
          // globally, so this fallback does not run again.
          _toffClient = new JavaScriptEngineRemoteClient();
          JavaScriptEngineRemoteClient.setGlobal(_toffClient);
        }
      }
    }
    return _toffClient;
  }


  /**
   * Method initScriptEngineForApplet.
   * @return JavaScriptEngineRemoteClient
   * @exception Exception
   */
  public static JavaScriptEngineRemoteClient initScriptEngineForApplet()
    throws Exception
  {
    // APPLET_HOST may carry a port after a colon: "host:5000" gives host "host" and port 5000, and
    // without a colon PORT is used. A colon at index 0 is not treated as a separator, because the
    // test needs an index above 0.
    String str = JavaScriptEngineRemoteClient.APPLET_HOST.trim();
    int    port = JavaScriptEngineRemoteClient.PORT;
    int    colonIdx = 0;

    if ((colonIdx = str.indexOf(":")) > 0)
    {
      // Port text that is not a number throws NumberFormatException out of this method before any
      // connection attempt.
      port = Integer.parseInt(str.substring(colonIdx+1));
      str  = str.substring(0, colonIdx);
      System.out.println("#### try SE connect with " + str + ":" + port);
    }

        try
        {
          JavaScriptEngineRemoteClient _toffClient = null;
          try
          {
			// The first attempt uses the parsed port with the third argument false. Any exception
			// switches to port 80 with that argument true.
			_toffClient = new JavaScriptEngineRemoteClient(str, port, false);
		  }
		  catch (Exception e)
          {
            // fall back to the HTTP tunnel on port 80
            port = 80;
            System.out.println("#### try SE connect with " + str + ":" + port + " via HTTP tunnel");
            // If this second attempt also fails, its exception propagates to the caller and the
            // global is not set.
            _toffClient = new JavaScriptEngineRemoteClient(str, port, true);
          }
          
          // Only a client that was built without error becomes the global, and
          // creatScriptEngineClient reuses it from then on.
          JavaScriptEngineRemoteClient.setGlobal(_toffClient);
          
          return _toffClient;
        }
        catch(Exception e)
        {
		  throw e;
        }
  }


  /**
   * Method formatAttrName.
   * @param str
   * @return String
   */
  public static String formatAttrName(String str)
  {
    //pad out the attribute name to a fixed width (longer names are cut)
    byte[] attrNameBytes  = str.getBytes();
    // The blank literal fixes the output width. Shorter names are right-padded with blanks and
    // longer ones are cut to that length. The bytes come from the platform default charset, so the
    // width counts bytes, not characters.
    byte[] pad            = "              ".getBytes();
    System.arraycopy(attrNameBytes, 0, pad,
       0 , (attrNameBytes.length <= pad.length ? attrNameBytes.length : pad.length));

    return new String(pad);
  }


  /**
   * Method objectInfo.
   * @param obj
   * @param messageBuffer
   * @return StringBuffer
   */
  public static StringBuffer objectInfo(Object obj, StringBuffer messageBuffer)
  {
    if (obj != null)
    {
      // Writes the class name plus a pseudo address. For example, Integer 42 gives
      // java.lang.Integer[0x0000002b], because objectAddress turns hash 0x2a into the odd value
      // 0x2b. A null object gives NULL with no brackets.
      messageBuffer.append(obj.getClass().getName());
      messageBuffer.append("[");
      objectAddress(obj, messageBuffer);
      messageBuffer.append("]");
    }
    else
    {
      messageBuffer.append("NULL");
    }
    return messageBuffer;
  }

  /**
   * Method objectAddress.
   * @param obj
   * @param messageBuffer
   * @return StringBuffer
   */
  public static StringBuffer objectAddress(Object obj, StringBuffer messageBuffer)
  {
    messageBuffer.append("0x");
    if (obj != null)
    {
      // Object address is not available in JDK (due to garbage collection).
      // Generate a (semantically empty) odd number based on hashCode,
      //  so that references to the same object in different methods are the same.
      // Works only if there is no object with exactly the same hashCode, but JDK doesn't
      //  guarantee uniqueness either.
      long hashStringValue = (((long)(obj.hashCode()>>>1))<<1)+1;
      String hashStringLong = Long.toString(hashStringValue, 16);

      //pad out the 8-character field with leading zeros
      if (hashStringLong.length() < 8)
      {
        messageBuffer.append("00000000".substring(0, 8 - hashStringLong.length()));
      }
      messageBuffer.append(hashStringLong);     // Hash code value in hexadecimal value.
    }
    else
    {
      messageBuffer.append("00000000");         // NULL reference (hex 0).
    }
    return messageBuffer;
  }


  /**
   * Method objectValue.
   * @param obj
   * @param messageBuffer
   * @return StringBuffer
   */
  public static StringBuffer objectValue(Object obj, StringBuffer messageBuffer)
  {
    // The checks run in this order. Strings and StringBuffers are quoted, numbers and booleans
    // print through toString, characters go in single quotes, arrays show class info plus length,
    // and any other object shows class name and pseudo address, never its toString.
    if (obj == null)
    {
      messageBuffer.append("NULL");
    }
    else if (obj instanceof String || obj instanceof StringBuffer)
    {
      messageBuffer.append("\"");
      messageBuffer.append(obj.toString());
      messageBuffer.append("\"");
    }
    else if(obj instanceof Number ||
             obj instanceof Boolean)
    {
      messageBuffer.append(obj.toString());
    }
    else if (obj instanceof Character)
    {
      messageBuffer.append("'" + obj.toString() + "'");
    }
    else if (obj.getClass().isArray())
    {
      messageBuffer.append("array of ");
      objectInfo(obj, messageBuffer);
      messageBuffer.append(", length = ");
      // Object[] matches every array of references, including String[] and nested arrays, so only
      // primitive arrays need the branches that follow. For example, an int[3] gives: array of
      // [I[0x...], length = 3.
      if(obj instanceof Object[])
      {
        messageBuffer.append(((Object[])obj).length);
      }
      else if(obj instanceof int[])
      {
        messageBuffer.append(((int[])obj).length);
      }
      else if(obj instanceof byte[])
      {
        messageBuffer.append(((byte[])obj).length);
      }
      else if(obj instanceof short[])
      {
        messageBuffer.append(((short[])obj).length);
      }
      else if(obj instanceof long[])
      {
        messageBuffer.append(((long[])obj).length);
      }
      else if(obj instanceof char[])
      {
        messageBuffer.append(((char[])obj).length);
      }
      else if(obj instanceof float[])
      {
        messageBuffer.append(((float[])obj).length);
      }
      else if(obj instanceof double[])
      {
        messageBuffer.append(((double[])obj).length);
      }
      else if(obj instanceof boolean[])
      {
        messageBuffer.append(((boolean[])obj).length);
      }
      else
      {
        messageBuffer.append("?");
      }
    }
    else
    {
      objectInfo(obj, messageBuffer);
    }
    return messageBuffer;
  }


  /**
   * Method makeNesting1.
   * @param nesting
   * @return String
   */
  public static String makeNesting1(int nesting)
  {
    // Computes the indent for header lines: two blanks per level above the first. Level 3 gives 4
    // blanks, levels 1, 0 and below give none, and the width is capped at BLANKS_LENGTH.
    int len = (nesting > 0) ? (nesting - 1) * 2 : 0;

    if (len > BLANKS_LENGTH)
    {
      len = BLANKS_LENGTH;
    }
    return BLANKS.substring(0, len);
  }

  /**
   * Method makeNesting2.
   * @param nesting
   * @return String
   */
  public static String makeNesting2(int nesting)
  {
    // Uses two blanks per level with nothing subtracted, so at the same call level the result is
    // two blanks deeper than makeNesting1. LogAttributes uses it to indent argument lines inside
    // the braces.
    int len = (nesting > 0) ? nesting * 2 : 0;
    if (len > BLANKS_LENGTH)
    {
      len = BLANKS_LENGTH;
    }
    return BLANKS.substring(0, len);
  }


  /**
   * Method LogConstructorEnter.
   * @param toffClient
   * @param className
   */
  public static void LogConstructorEnter(JavaScriptEngineRemoteClient toffClient, String className)
  {
    // Tracing is off unless LOG_FUNCTIONCALLS is set. A null client also makes the enter and exit
    // methods return at once, leaving the call level unchanged.
    if (toffClient == null || JavaScriptEngineRemoteClient.LOG_FUNCTIONCALLS == false)
    {
      return;
    }

    try
    {
      StringBuffer messageBuffer = new StringBuffer(0x100);
      // The indent is taken before the level is raised, while LogMethodEnter and
      // LogStaticMethodEnter raise it first. At level 1 a constructor header therefore gets no
      // indent, while a method header gets two blanks.
      String blanks = makeNesting1(toffClient.getCallLevel());
      toffClient.incCallLevel();

      messageBuffer.append("\n");
      messageBuffer.append(blanks);
      messageBuffer.append("ENTER constructor of ");
      messageBuffer.append(className);
      messageBuffer.append(" at ");
      messageBuffer.append(JavaScriptEngineRemoteClient.getDateTime());
      messageBuffer.append(", ");
      messageBuffer.append(Thread.currentThread());

      toffClient.RecLog(messageBuffer.toString());
    }
    catch (Exception e)
    {
      // Any Exception while formatting or logging is reported through diagnoseLog and a message
      // dialog and is not rethrown, so it does not reach the traced code.
      toffClient.diagnoseLog();
      JavaScriptEngineRemoteClient.viewMessageDialog(e);
    }
  }


  /**
   * Method LogMethodEnter.
   * @param toffClient
   * @param object
   * @param name
   */
  public static void LogMethodEnter(JavaScriptEngineRemoteClient toffClient, Object object, String name)
  {
    if (toffClient == null || JavaScriptEngineRemoteClient.LOG_FUNCTIONCALLS == false)
    {
      return;
    }

    try
    {
      // Raising the level first and reading it afterwards pairs with LogMethodExit, which reads
      // the level and then lowers it. Starting from level 1, both lines get makeNesting1(2), which
      // is two blanks, and the level returns to 1.
      toffClient.incCallLevel();

      StringBuffer messageBuffer = new StringBuffer(0x100);
      String blanks =  makeNesting1(toffClient.getCallLevel());
      messageBuffer.append("\n");
      messageBuffer.append(blanks);
      messageBuffer.append("ENTER ");
      messageBuffer.append(name);
      messageBuffer.append(" of ");
      objectInfo(object, messageBuffer);
      messageBuffer.append(" at ");
      messageBuffer.append(JavaScriptEngineRemoteClient.getDateTime());
      messageBuffer.append(", ");
      messageBuffer.append(Thread.currentThread());

      toffClient.RecLog(messageBuffer.toString());
    }
    catch (Exception e)
    {
      toffClient.diagnoseLog();
      JavaScriptEngineRemoteClient.viewMessageDialog(e);
    }
  }


  /**
   * Method LogStaticMethodEnter.
   * @param    toffClient
   * @param    className
   * @param    name
   */
  public static void LogStaticMethodEnter(JavaScriptEngineRemoteClient   toffClient, 
                                          String  className, 
                                          String     name)
  {
    if (toffClient == null || JavaScriptEngineRemoteClient.LOG_FUNCTIONCALLS == false)
    {
      return;
    }

    try
    {
      // Uses the same raise-then-read order as LogMethodEnter. Pair it with a LogStaticMethodExit
      // overload or LogStaticException so the level is lowered again.
      toffClient.incCallLevel();

      StringBuffer messageBuffer = new StringBuffer(0x100);
      String blanks =  makeNesting1(toffClient.getCallLevel());

      messageBuffer.append("\n");
      messageBuffer.append(blanks);
      messageBuffer.append("ENTER static ");
      messageBuffer.append(name);
      messageBuffer.append(" of class ");
      messageBuffer.append(className);
      messageBuffer.append(" at ");
      messageBuffer.append(JavaScriptEngineRemoteClient.getDateTime());
      messageBuffer.append(", ");
      messageBuffer.append(Thread.currentThread());

      toffClient.RecLog(messageBuffer.toString());
    }
    catch (Exception e)
    {
      toffClient.diagnoseLog();
      JavaScriptEngineRemoteClient.viewMessageDialog(e);
    }
  }


  /**
   * Method LogAttributes.
   * @param toffClient
   * @param argNames
   * @param argValues
   */
  public static void LogAttributes(JavaScriptEngineRemoteClient toffClient, String[] argNames,  Object[] argValues)
  {
    // Nothing is logged without a client, for null or empty argValues, or unless both logging
    // flags are set. The call level is only read here, never changed.
    if (toffClient != null && argValues != null && argValues.length > 0 &&
         JavaScriptEngineRemoteClient.LOG_FUNCTIONCALLS &&
           JavaScriptEngineRemoteClient.LOG_FUNCTIONPARAMETERS)
    {
      // guarantee the argNames are OK
      if (argNames == null || argNames.length < argValues.length)
      {
        // This check sits outside the try, so the RuntimeException reaches the caller instead of
        // the dialog. Names beyond argValues.length are ignored.
        throw new RuntimeException("Internal recorder error: " + argValues.length + " argNames expected, " + (argNames == null ? 0 : argNames.length) + " available.");
      }

      try
      {
        // The level here is the one already raised by the preceding enter call. The braces
        // therefore align with that header, and each name = value line sits two blanks deeper. For
        // names {"x"} and values {5} the output is a { line, a line with x padded to the fixed
        // width and then = 5, and a closing } line.
        String indent = makeNesting1(toffClient.getCallLevel());
        String attributeIndent = makeNesting2(toffClient.getCallLevel());

        StringBuffer messageBuffer = new StringBuffer(0x100);

        messageBuffer.append("\n");
        messageBuffer.append(indent);
        messageBuffer.append("{");

        for (int i = 0; i < argValues.length; i++)
        {
          messageBuffer.append("\n");
          messageBuffer.append(attributeIndent);
          messageBuffer.append(formatAttrName(argNames[i]));
          messageBuffer.append(" = ");
          // Values go through objectValue, so strings appear quoted and arrays show only their
          // type and length, not their elements.
          objectValue(argValues[i], messageBuffer);
        }//end for

        messageBuffer.append("\n");
        messageBuffer.append(indent);
        messageBuffer.append("}");
        toffClient.RecLog(messageBuffer.toString());
      }
      catch (Exception e)
      {
        toffClient.diagnoseLog();
        JavaScriptEngineRemoteClient.viewMessageDialog(e);
      }
    }
  }


  /**
   * Method LogMethodExit.
   * @param toffClient
   * @param object
   * @param name
   */
  public static void LogMethodExit(JavaScriptEngineRemoteClient toffClient, Object object, String name)
  {
    if (toffClient == null || JavaScriptEngineRemoteClient.LOG_FUNCTIONCALLS == false)
    {
      return;
    }

    try
    {
      // Reads the level before lowering it, so the EXIT line lines up with its matching ENTER
      // line.
      String indent = makeNesting1(toffClient.getCallLevel());
      StringBuffer messageBuffer = new StringBuffer(0x100);

      messageBuffer.append("\n");
      messageBuffer.append(indent);
      messageBuffer.append("EXIT ");
      messageBuffer.append(name);
      messageBuffer.append(" of ");
      objectInfo(object, messageBuffer);
      messageBuffer.append(" at ");
      messageBuffer.append(JavaScriptEngineRemoteClient.getDateTime());
      messageBuffer.append("\n");

      // The level is lowered only after RecLog returns. If logging throws, the catch below runs
      // and the level stays raised.
      toffClient.RecLog(messageBuffer.toString());
      toffClient.decCallLevel();
    }
    catch (Exception e)
    {
      toffClient.diagnoseLog();
      JavaScriptEngineRemoteClient.viewMessageDialog(e);
    }
  }


  /**
   * Method LogMethodExit.
   * @param toffClient
   * @param object
   * @param name
   * @param returnValue
   */
  public static void LogMethodExit(JavaScriptEngineRemoteClient toffClient, Object object, String name, Object returnValue)
  {
    if (toffClient == null || JavaScriptEngineRemoteClient.LOG_FUNCTIONCALLS == false)
    {
      return;
    }

    try
    {
      // Uses the same layout as the three-argument overload, plus a RETURN value line at the same
      // indent formatted by objectValue, for example RETURN value = "ok" for a String.
      String indent = makeNesting1(toffClient.getCallLevel());
      StringBuffer messageBuffer = new StringBuffer(0x100);

      messageBuffer.append("\n");
      messageBuffer.append(indent);
      messageBuffer.append("EXIT ");
      messageBuffer.append(name);
      messageBuffer.append(" of ");
      objectInfo(object, messageBuffer);
      messageBuffer.append(" at ");
      messageBuffer.append(JavaScriptEngineRemoteClient.getDateTime());
      messageBuffer.append("\n");

      messageBuffer.append(indent);
      messageBuffer.append("RETURN value = ");
      objectValue(returnValue, messageBuffer);
      messageBuffer.append("\n");

      toffClient.RecLog(messageBuffer.toString());
      toffClient.decCallLevel();
    }
    catch (Exception e)
    {
      toffClient.diagnoseLog();
      JavaScriptEngineRemoteClient.viewMessageDialog(e);
    }
  }


  /**
   * Method LogStaticMethodExit.
   * @param    toffClient
   * @param    className
   * @param    name
   */
  public static void LogStaticMethodExit(JavaScriptEngineRemoteClient   toffClient, 
                                         String  className, 
                                         String     name)
  {
    if (toffClient == null || JavaScriptEngineRemoteClient.LOG_FUNCTIONCALLS == false)
    {
      return;
    }

    try
    {
      // Mirrors LogMethodExit but names the class instead of an instance; it pairs with
      // LogStaticMethodEnter.
      String indent = makeNesting1(toffClient.getCallLevel());
      StringBuffer messageBuffer = new StringBuffer(0x100);

      messageBuffer.append("\n");
      messageBuffer.append(indent);
      messageBuffer.append("EXIT static ");
      messageBuffer.append(name);
      messageBuffer.append(" of class ");
      messageBuffer.append(className);
      messageBuffer.append(" at ");
      messageBuffer.append(JavaScriptEngineRemoteClient.getDateTime());
      messageBuffer.append("\n");

      toffClient.RecLog(messageBuffer.toString());
      toffClient.decCallLevel();
    }
    catch (Exception e)
    {
      toffClient.diagnoseLog();
      JavaScriptEngineRemoteClient.viewMessageDialog(e);
    }
  }


  /**
   * Method LogStaticMethodExit.
   * @param    toffClient
   * @param    className
   * @param    name
   * @param    returnValue
   */
  public static void LogStaticMethodExit(JavaScriptEngineRemoteClient   toffClient, 
                                         String  className, 
                                         String     name, 
                                         Object   returnValue)
  {
    if (toffClient == null || JavaScriptEngineRemoteClient.LOG_FUNCTIONCALLS == false)
    {
      return;
    }

    try
    {
      // Adds the RETURN value line to the static exit record, then lowers the level once.
      String indent = makeNesting1(toffClient.getCallLevel());
      StringBuffer messageBuffer = new StringBuffer(0x100);

      messageBuffer.append("\n");
      messageBuffer.append(indent);
      messageBuffer.append("EXIT static ");
      messageBuffer.append(name);
      messageBuffer.append(" of class ");
      messageBuffer.append(className);
      messageBuffer.append(" at ");
      messageBuffer.append(JavaScriptEngineRemoteClient.getDateTime());
      messageBuffer.append("\n");

      messageBuffer.append(indent);
      messageBuffer.append("RETURN value = ");
      objectValue(returnValue, messageBuffer);
      messageBuffer.append("\n");

      toffClient.RecLog(messageBuffer.toString());
      toffClient.decCallLevel();
    }
    catch (Exception e)
    {
      toffClient.diagnoseLog();
      JavaScriptEngineRemoteClient.viewMessageDialog(e);
    }
  }


  /**
   * Method LogException.
   * @param toffClient
   * @param object
   * @param name
   * @param exception
   */
  public static void LogException(JavaScriptEngineRemoteClient toffClient, Object object, String name, Throwable exception)
  {
    try
    {
      StringBuffer messageBuffer = new StringBuffer(0x100);
      // Unlike the enter and exit methods, this runs even when LOG_FUNCTIONCALLS is false and it
      // accepts a null client; without a client the indent is computed for level 0.
      String indent = makeNesting1(toffClient != null ? toffClient.getCallLevel() : 0);
      messageBuffer.append("\n");
      messageBuffer.append(indent);
      messageBuffer.append("EXIT ");
      messageBuffer.append(name);
      messageBuffer.append(" of ");
      objectInfo(object, messageBuffer);
      messageBuffer.append(" at ");
      messageBuffer.append(JavaScriptEngineRemoteClient.getDateTime());
      messageBuffer.append("\n");

      messageBuffer.append("\n");
      messageBuffer.append(indent);
      messageBuffer.append("EXCEPTION ");
      messageBuffer.append(exception);

      String outString = messageBuffer.toString();

      // With a client, the record, the stack trace and a blank line are logged, the level is
      // lowered as on a normal exit, and a comment naming the exception is recorded into the
      // script. Without a client, the output goes to standard output and no call level is touched.
      if (toffClient != null)
      {
        toffClient.RecLog(outString);
        toffClient.RecLogStackTrace(exception, indent);
        toffClient.RecLogln();
        toffClient.decCallLevel();
        // Add comment to show error in the scenario.
        toffClient.RecComment("### EXCEPTION (see log): \"" + exception + "\"");
      }
      else
      {
        // This is just diagnostic output.
        System.out.println(outString);
        exception.printStackTrace();
      }
    }
    catch (Exception e)
    {
      toffClient.diagnoseLog();
      JavaScriptEngineRemoteClient.viewMessageDialog(e);
    }
  }


  /**
   * Method LogStaticException.
   * @param    toffClient
   * @param    className
   * @param    name
   * @param    exception
   */
  public static void LogStaticException(JavaScriptEngineRemoteClient   toffClient, 
                                        String  className, 
                                        String     name, 
                                        Throwable exception)
  {
    try
    {
      String indent = makeNesting1(toffClient != null ? toffClient.getCallLevel() : 0);

      // With a client, the exit and exception lines, the stack trace and a blank line are logged
      // and the level is lowered, but unlike LogException no script comment is recorded.
      if (toffClient != null)
      {
        toffClient.RecLogln("\n" + indent + "EXIT static " + name + " of class " + className + " at " + JavaScriptEngineRemoteClient.getDateTime());

        toffClient.RecLogln(indent + "EXCEPTION " + exception);

        toffClient.RecLogStackTrace(exception, indent);
        toffClient.RecLogln();
        toffClient.decCallLevel();
      }
      else
      {
        // Without a client, only the EXIT line and the stack trace are printed; the separate
        // EXCEPTION line is not.
        System.out.println("\n" + indent + "EXIT static " + name + " of class " + className + " at " + JavaScriptEngineRemoteClient.getDateTime());
        exception.printStackTrace();
      }
    }
    catch (Exception e)
    {
      toffClient.diagnoseLog();
      JavaScriptEngineRemoteClient.viewMessageDialog(e);
    }
  }
  

  public static void generateJavaOptionSettings(JavaScriptEngineRemoteClient toffScriptClient, Handle objHandle)
	throws Exception
  {
    // The flag test and the flag set both happen under LOCK, so concurrent recorders add the
    // option block once. The flag is set only after every Rec call returns, so an exception leaves
    // it false and a later call records the block again.
    synchronized (JavaScriptEngineRemoteClient.LOCK)
    {
      if(!JAVA_OPTIONSETTINGS_DONE)
      {
        Properties props;
        try
        {
          // System.getProperties can be refused by a security manager, as in an applet. The
          // refusal is noted as a script comment and an empty Properties is used, so java.home and
          // java.class.path are absent and only JAVA_VERSION with JAVA_V11 is recorded.
          props = System.getProperties();
        }
        catch (Exception e)
        {
          toffScriptClient.RecComment("INFO: reading Java system properties not allowed.");
          props = new Properties();
        }
        String java_home = props.getProperty("java.home");
		
        if(java_home != null)
        {
          // Add to script and execute.
          java_home = java_home.replace('\\', '/');
          // Each option is a separate recorded call on a new handle from objHandle: SetOption with
          // the option name as a constant, then its value. Backslash separators in the path are
          // turned into forward slashes first.
          Handle optHandle = toffScriptClient.RecFuncNew(objHandle);
          toffScriptClient.RecFuncAdd(optHandle, API_JavaSetOption, 3, 1);
          toffScriptClient.RecFuncParamConst(optHandle, "JAVA_HOME");
          toffScriptClient.RecFuncParamString(optHandle, java_home);
        }

        // The default "1.1" means java_version is never null here, so this block always runs. Only
        // the prefixes 1.1 to 1.4 are told apart, and any other value, such as 1.8.0 or 17, is
        // recorded as JAVA_V11.
        String java_version = props.getProperty("java.version", "1.1");

        if(java_version != null)
        {
          // Add to script and execute.
          Handle optHandle = toffScriptClient.RecFuncNew(objHandle);
          toffScriptClient.RecFuncAdd(optHandle, API_JavaSetOption, 3, 1);
          toffScriptClient.RecFuncParamConst(optHandle, "JAVA_VERSION");
          if (java_version.startsWith("1.1"))
          {
            toffScriptClient.RecFuncParamConst(optHandle, "JAVA_V11");
          }
          else if (java_version.startsWith("1.2"))
          {
            toffScriptClient.RecFuncParamConst(optHandle, "JAVA_V12");
          }
          else if (java_version.startsWith("1.3"))
          {
            toffScriptClient.RecFuncParamConst(optHandle, "JAVA_V13");
          }
          else if (java_version.startsWith("1.4"))
          {
            toffScriptClient.RecFuncParamConst(optHandle, "JAVA_V14");
          }
          else
          {
            // unknown versions are recorded as 1.1
            toffScriptClient.RecFuncParamConst(optHandle, "JAVA_V11");
          }
        }

        String java_classpath = props.getProperty("java.class.path");
		
        if(java_classpath != null)
        {
          // Add to script and execute.
          java_classpath = java_classpath.replace('\\', '/');
          Handle optHandle = toffScriptClient.RecFuncNew(objHandle);
       
          toffScriptClient.RecFuncAdd(optHandle, API_JavaSetOption, 3, 1);
          toffScriptClient.RecFuncParamConst(optHandle, "JAVA_CLASSPATH");
          toffScriptClient.RecFuncParamString(optHandle, java_classpath);
        }

        JAVA_OPTIONSETTINGS_DONE = true;
      }
    }
  }
	 

  public static void initJavaFramework(JavaScriptEngineRemoteClient toffScriptClient, Handle objHandle)
	throws Exception
  {
    synchronized (JavaScriptEngineRemoteClient.LOCK)
    {
      if(!JAVA_INITFRAMEWORK_DONE)
      {
        Handle h = toffScriptClient.RecFuncNew(objHandle);
        // Records the framework start-up sequence in order: create the VM, user init carrying the
        // class name string, user run, and user shutdown. Each call gets its own new handle from
        // objHandle.
        toffScriptClient.RecFuncAdd(h, API_JavaCreateJavaVM, 3, 0);
  
        // Framework init class name.
        h = toffScriptClient.RecFuncNew(objHandle);
        toffScriptClient.RecFuncParamString(h, "JavaFrameworkClass"); // Put class name into script.
        toffScriptClient.RecFuncAdd(h, API_JavaUserInit, 3, 0);
  
        // UserRun and UserShutdown get no parameters; their handles are created inline and not
        // kept.
        toffScriptClient.RecFuncAdd(toffScriptClient.RecFuncNew(objHandle), API_JavaUserRun, 2, 0);
        toffScriptClient.RecFuncAdd(toffScriptClient.RecFuncNew(objHandle), API_JavaUserShutdown, 4, 0);
  
        // As with the option block, the flag is set only after all four calls are recorded.
        JAVA_INITFRAMEWORK_DONE = true;
      }
    }
  }


  /**
   * Method smartLookup.
   * @param value
   * @param hashTable
   * @return Object
   */
  public static Object smartLookup(Object value, Hashtable hashTable)
  {
    // Returns the mapped value when value is a key, otherwise value itself: with {a -> b}, looking
    // up a gives b and looking up c gives c. Hashtable holds no null values, so a null result
    // always means no mapping, and a null value argument throws NullPointerException from
    // Hashtable.get.
    Object result = hashTable.get(value);
    if (result == null)
    {
      return value;
    }
    else
    {
      return result;
    }
  }//smartLookup()

}
