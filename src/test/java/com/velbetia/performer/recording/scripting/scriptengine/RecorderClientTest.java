/*
 * Runs JavaScriptEngineRemoteClient and JavaRecordingGlobals against one ScriptEngineStandIn that
 * is shared by every test. That engine prints one line per request, as "operation(args) ->
 * (results)". Each test connects a new client, clears the shared transcript and checks the lines
 * its calls produced. The transcript, the engine and the client's static fields (the global
 * client, the LOG_ flags, PORT, APPLET_HOST and the JAVA_..._DONE flags) outlive each test. Tests
 * that change these fields restore them in finally blocks, and disconnect clears the global
 * client.
 */
package com.velbetia.performer.recording.scripting.scriptengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.ScriptEngineStandIn;

/**
 * The recorder client's jobs, each through its public calls against the script engine stand-in.
 */
public class RecorderClientTest {

	/**
	 * Static, because the engine created in startEngine prints into this buffer for the whole
	 * class.
	 */
	private static final ByteArrayOutputStream transcript = new ByteArrayOutputStream();
	private static ScriptEngineStandIn engine;
	private JavaScriptEngineRemoteClient client;

	@BeforeClass
	public static void startEngine() throws Exception {
		Map<Long, String> options = new HashMap<Long, String>();
		options.put(31L, "1");
		options.put(32L, "1");
		options.put(14L, "1");
		// Port 0 lets the system pick a free port, which getPort reads back, and -1 starts no HTTP
		// tunnel. Options 31, 32 and 14 begin as "1".
		engine = new ScriptEngineStandIn(0, -1, options, new PrintStream(transcript, true));
	}

	@AfterClass
	public static void stopEngine() throws Exception {
		engine.close();
	}

	@Before
	public void connect() throws Exception {
		client = new JavaScriptEngineRemoteClient("localhost", engine.getPort());
		// The reset comes after the constructor, so the requests the constructor sends are
		// dropped. The first test opens a second client to see them.
		transcript.reset();
	}

	@After
	public void disconnect() throws Exception {
		client.close();
		// Without this, the next test could find this test's closed client as the global one,
		// which creatScriptEngineClient returns.
		JavaScriptEngineRemoteClient.setGlobal(null);
	}

	private static String received() {
		return transcript.toString();
	}

	@Test
	public void connectingReadsTheTruelogOptionsAndRegistersTheClient() throws Exception {
		// false is sent and stored as 0. The second client's constructor then reads 31, 32 and 14
		// in that order and sets LOG_FUNCTIONCALLS, LOG_FUNCTIONPARAMETERS and LOG_XMLTRUELOG from
		// them.
		assertTrue(client.RecorderSetOptionValue(32, false));
		JavaScriptEngineRemoteClient second = new JavaScriptEngineRemoteClient("localhost", engine.getPort());
		try {
			assertTrue(JavaScriptEngineRemoteClient.LOG_FUNCTIONCALLS);
			assertFalse(JavaScriptEngineRemoteClient.LOG_FUNCTIONPARAMETERS);
			assertTrue(JavaScriptEngineRemoteClient.LOG_XMLTRUELOG);
			assertSame(second, JavaScriptEngineRemoteClient.getGlobal());
			assertTrue(received().contains("RecorderGetOptionValue(31, 0) -> (1)\nRecorderGetOptionValue(32, 0) -> (0)\n"
					+ "RecorderGetOptionValue(14, 0) -> (1)\n"));
		} finally {
			// Option 32 lives in the shared engine and the flag is static, so both are put back
			// for later tests.
			second.RecorderSetOptionValue(32, true);
			second.close();
			JavaScriptEngineRemoteClient.LOG_FUNCTIONPARAMETERS = true;
		}
	}

	@Test
	public void createsTheClientFromSystemPropertiesElseFromTheDefaults() throws Exception {
		JavaScriptEngineRemoteClient.setGlobal(null);
		System.setProperty("scriptengine.host", "localhost");
		System.setProperty("scriptengine.port", String.valueOf(engine.getPort()));
		// The scriptengine.host and scriptengine.port properties choose the engine. A second call
		// returns the same client, because that client is now the global one.
		JavaScriptEngineRemoteClient byProperties = JavaRecordingGlobals.creatScriptEngineClient();
		assertSame(byProperties, JavaRecordingGlobals.creatScriptEngineClient());
		byProperties.close();

		JavaScriptEngineRemoteClient.setGlobal(null);
		System.clearProperty("scriptengine.host");
		System.clearProperty("scriptengine.port");
		// With the properties cleared, the client uses localhost and the static PORT. PORT is
		// pointed at the engine here and restored in finally.
		int defaultPort = JavaScriptEngineRemoteClient.PORT;
		JavaScriptEngineRemoteClient.PORT = engine.getPort();
		try {
			JavaScriptEngineRemoteClient byDefaults = JavaRecordingGlobals.creatScriptEngineClient();
			assertEquals("localhost", byDefaults.getHost());
			assertSame(byDefaults, JavaScriptEngineRemoteClient.getGlobal());
			byDefaults.close();
		} finally {
			JavaScriptEngineRemoteClient.PORT = defaultPort;
		}
	}

	@Test
	public void anAppletFallsBackToTheHttpTunnelOnPort80() throws Exception {
		ScriptEngineStandIn tunnelled;
		try {
			tunnelled = new ScriptEngineStandIn(0, 80, new HashMap<Long, String>(), new PrintStream(transcript, true));
		} catch (java.io.IOException e) {
			// Binding port 80 often needs privileges, so the test is skipped rather than failed
			// when the bind is refused.
			Assume.assumeNoException("port 80 cannot be bound here", e);
			return;
		}
		int nothingListens;
		// Binding and closing port 0 yields a port with nothing listening, so the direct
		// connection to APPLET_HOST fails and the client must use the tunnel.
		try (ServerSocket free = new ServerSocket(0)) {
			nothingListens = free.getLocalPort();
		}
		JavaScriptEngineRemoteClient.setGlobal(null);
		JavaScriptEngineRemoteClient.APPLET_HOST = "localhost:" + nothingListens;
		try {
			JavaScriptEngineRemoteClient applet = JavaRecordingGlobals.creatScriptEngineClient();
			assertEquals(80, applet.getPort());
			assertTrue(applet.RecLog("through the tunnel"));
			assertTrue(received().contains("RecLog(\"through the tunnel\", 0) -> (1)\n"));
		} finally {
			JavaScriptEngineRemoteClient.APPLET_HOST = JavaScriptEngineRemoteClient.APPLET_HOST_MAGIC;
			tunnelled.close();
		}
	}

	@Test
	public void recordsScriptItems() throws Exception {
		Handle session = client.RecSessionAdd(JavaScriptEngineRemoteClient.SESSION_JAVA_GENERIC, 0);
		// The engine numbers variables by name, so the second "count" gets ordinal 2, which
		// RecVarGetOrdinal returns below.
		Handle var = client.RecVarAdd("count", JavaScriptEngineRemoteClient.VAR_TYPE_number);
		Handle sameName = client.RecVarAdd("count", JavaScriptEngineRemoteClient.VAR_TYPE_number);
		Handle func = client.RecFuncNew(session);
		Handle expr = client.RecExprNew(session, "x = ", true);
		assertTrue(client.RecFuncAdd(func, JavaScriptEngineRemoteClient.API_JavaCallMethod, 3, 0));
		// RecFuncParamObject picks the request from the Java type, as the transcript below shows.
		// A String becomes RecFuncParamString, Integer becomes Number, ParamConst becomes Const,
		// ParamVar becomes Var, Double becomes Float and Character becomes Char.
		assertTrue(client.RecFuncParamObject(func, "text"));
		assertTrue(client.RecFuncParamObject(func, Integer.valueOf(7)));
		assertTrue(client.RecFuncParamObject(func, new ParamConst("JAVA_V11")));
		assertTrue(client.RecFuncParamObject(func, new ParamVar(var)));
		assertTrue(client.RecFuncParamObject(func, Double.valueOf(2.5)));
		assertTrue(client.RecFuncParamObject(func, Character.valueOf('q')));
		assertTrue(client.RecFuncRetValVar(func, sameName));
		assertTrue(client.RecFuncSetThreadId(func, 4));
		assertTrue(client.RecVarMakeReuseable(var));
		assertTrue(client.RecComment("a comment"));
		assertTrue(client.RecEmptyLine());
		assertEquals(2, client.RecVarGetOrdinal(sameName));
		assertTrue(client.RecFuncDelete(expr));

		String received = received();
		assertTrue(received, received.contains("RecSessionAdd(18, 0, 0) -> (#" + session.getPointer() + ")\n"));
		assertTrue(received, received.contains("RecExprNew(#" + session.getPointer() + ", \"x = \", 1, 0) -> (#" + expr.getPointer() + ")\n"));
		String f = "#" + func.getPointer();
		assertTrue(received, received.contains("RecFuncAdd(" + f + ", 418, 3, 0, -2, 0) -> (1)\n"
				+ "RecFuncParamString(" + f + ", binary[4] \"text\", 4, -1, 0, 0, 0) -> (1)\n"
				+ "RecFuncParamNumber(" + f + ", 7, -1, 0) -> (1)\n"
				+ "RecFuncParamConst(" + f + ", \"JAVA_V11\", -1, 0) -> (1)\n"
				+ "RecFuncParamVar(" + f + ", #" + var.getPointer() + ", 0, -1, 0) -> (1)\n"
				+ "RecFuncParamFloat(" + f + ", 2.5, 0, -1, 0) -> (1)\n"
				+ "RecFuncParamChar(" + f + ", 'q', -1, 0) -> (1)\n"));
		assertTrue(received, received.contains("RecFuncSetThreadId(" + f + ", 4, 0) -> (1)\n"));
		// The line ends at "(#" because RecComment returns a new handle, and its number depends on
		// how many handles came before.
		assertTrue(received, received.contains("RecComment(binary[9] \"a comment\", -1, 17, 0) -> (#"));
	}

	@Test
	public void invalidHandlesAndEmptyTextSendNothing() throws Exception {
		try {
			client.RecFuncNew(new Handle(0));
			fail("a null handle was sent");
		} catch (Exception e) {
			assertTrue(e.getMessage().startsWith("Invalid session handle"));
		}
		try {
			client.RecFuncParamVar(new Handle(3), null);
			fail("a missing variable was sent");
		} catch (Exception e) {
			assertEquals("Invalid variable handle null, (2nd param).", e.getMessage());
		}
		assertTrue(client.RecComment(""));
		assertTrue(client.RecLog(""));
		assertTrue(client.RecFuncComment(null, ""));
		assertTrue(client.RecLogBinary(new byte[0]));
		assertEquals("", received());
	}

	@Test
	public void binaryParametersSendTheRequestedSize() throws Exception {
		Handle func = client.RecFuncNew(client.RecSessionAdd(1, 0));
		String f = "#" + func.getPointer();
		byte[] data = "0123456789".getBytes();

		// Without a length the whole array is sent (10 bytes), and a length of 4 sends its first
		// four. A null array becomes the constant "NULL", and a string length of 3 sends "abc".
		client.RecFuncParamBinary(func, data);
		client.RecFuncParamBinary(func, data, 4, -1);
		client.RecFuncParamBinary(func, null);
		client.RecFuncParamString(func, "abcdef", 3, -1);

		// endsWith skips the RecSessionAdd and RecFuncNew lines that come first.
		assertTrue(received().endsWith("RecFuncParamBinary(" + f + ", binary[10] \"0123456789\", 10, -1, 0) -> (1)\n"
				+ "RecFuncParamBinary(" + f + ", binary[4] \"0123\", 4, -1, 0) -> (1)\n"
				+ "RecFuncParamConst(" + f + ", \"NULL\", -1, 0) -> (1)\n"
				+ "RecFuncParamString(" + f + ", binary[3] \"abc\", 3, -1, 0, 0, 0) -> (1)\n"));
	}

	@Test
	public void writesTheRecorderLog() throws Exception {
		assertTrue(client.RecLog("plain"));
		assertTrue(client.RecLogln("line"));
		// The engine prints bytes outside 32..126, here the zero, as dots.
		assertTrue(client.RecLogBinary(new byte[] { 'b', 0, 'n' }));
		assertTrue(client.RecStatus(""));
		assertTrue(client.RecStatusTemp("busy", 5));
		assertTrue(client.RecLogStackTrace(new IllegalStateException("broken"), "> "));
		// Only the last request is checked. println ends in a single RecLog of prefix plus text,
		// without the line break or the leading spaces.
		PrintStream redirector = client.getRedirector("OUT: ");
		redirector.print("  ");
		redirector.println("redirected");

		String received = received();
		// The stack trace goes out as one RecLog, with the prefix before each line. The engine
		// prints line breaks as \n.
		assertTrue(received, received.startsWith("RecLog(\"plain\", 0) -> (1)\nRecLog(\"line\\r\\n\", 0) -> (1)\n"
				+ "RecLogBinary(binary[3] \"b.n\", 3, 0) -> (1)\nRecStatus(\"\", 0) -> (1)\nRecStatusTemp(\"busy\", 5, 0) -> (1)\n"
				+ "RecLog(\"> java.lang.IllegalStateException: broken\\n> \tat "));
		assertTrue(received, received.endsWith("RecLog(\"OUT: redirected\", 0) -> (1)\n"));
	}

	@Test
	public void truelogCallsGetTheirIdsFromTheEngine() throws Exception {
		Handle obj = client.RecSessionAdd(1, 0);
		int call = client.XmlLogSimpleApiCall("Java", "open", obj, 3);
		int prop = client.XmlLogSimpleApiProp(call, 1, "name", "value");

		// The engine hands out ids from one counter, so the prop asked for right after the call
		// gets the next id.
		assertEquals(call + 1, prop);
		assertTrue(client.XmlBdlTruelogApi("open", "localhost", obj, obj));
		// A null value is sent as XmlBdlTruelogApiParamOmitted instead of a string parameter.
		assertTrue(client.XmlBdlTruelogApiParamString("caption", null, obj));
		assertTrue(client.XmlLogSimpleApiData(call, 0, JavaScriptEngineRemoteClient.XMLLog_eApiDataTypeXml, "<a/>"));
		assertTrue(received().contains("XmlLogSimpleApiProp(" + call + ", 1, \"name\", binary[5] \"value\", 0) -> (" + prop + ")\n"
				+ "XmlBdlTruelogApi(\"open\", \"localhost\", " + obj.getPointer() + ", \"self\", " + obj.getPointer() + ") -> (1)\n"
				+ "XmlBdlTruelogApiParamOmitted(\"caption\", " + obj.getPointer() + ") -> (1)\n"));
	}

	@Test
	public void keepsOptionsAndRunsEngineCommands() throws Exception {
		assertTrue(client.RecorderSetNumberValue(200, 42));
		assertTrue(client.RecorderSetStringValue(201, "abc"));
		assertTrue(client.JavaEngineTellStringValue(202, "told"));

		assertEquals(42, client.RecorderGetNumberValue(200));
		assertEquals("abc", client.RecorderGetStringValue(201));
		assertEquals("told", client.RecorderGetStringValue(202));
		// An id that was never stored reads back as an empty string, not null.
		assertEquals("", client.RecorderGetStringValue(203));
		// JseCmd returns its bytes unchanged, and the engine prints 1, 2 and 3 as dots.
		assertArrayEquals(new byte[] { 1, 2, 3 }, client.JavaEngineJseCmd(new byte[] { 1, 2, 3 }));
		assertTrue(received().contains("JavaEngineJseCmd(binary[3] \"...\", 0) -> (1, binary[3] \"...\")\n"));
	}

	@Test(timeout = 20000)
	public void twoClientsRequestAtTheSameTime() throws Exception {
		final JavaScriptEngineRemoteClient second = new JavaScriptEngineRemoteClient("localhost", engine.getPort());
		// An exception in another thread would not fail the test, so it is passed back through
		// this array and rethrown after join.
		final Exception[] failure = new Exception[1];
		Thread other = new Thread(() -> {
			try {
				for (int i = 0; i < 300; i++) {
					// Each client writes and then reads back its own key. A wrong value would show
					// that the two connections got each other's replies.
					second.RecorderSetNumberValue(301, i);
					assertEquals(i, second.RecorderGetNumberValue(301));
				}
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		other.start();
		for (int i = 0; i < 300; i++) {
			client.RecorderSetStringValue(300, "v" + i);
			assertEquals("v" + i, client.RecorderGetStringValue(300));
		}
		other.join();
		second.close();
		if (failure[0] != null) {
			throw failure[0];
		}
	}

	@Test
	public void tracesNestedCallsAndExceptions() throws Exception {
		Object traced = new Object();
		// With a null client nothing is sent, which is why the expected transcript starts with
		// ENTER outer.
		JavaRecordingGlobals.LogAttributes(null, new String[] { "name" }, new Object[] { "x" });
		JavaRecordingGlobals.LogMethodEnter(client, traced, "outer");
		JavaRecordingGlobals.LogAttributes(client, new String[] { "name", "size" }, new Object[] { "x", Integer.valueOf(2) });
		JavaRecordingGlobals.LogStaticMethodEnter(client, "Util", "inner");
		JavaRecordingGlobals.LogStaticMethodExit(client, "Util", "inner", 'c');
		JavaRecordingGlobals.LogException(client, traced, "outer", new RuntimeException("failed"));

		// The exception closes the outer call, so the level is back at 0. The static inner call
		// was nested, which adds two spaces of indent.
		assertEquals(0, client.getCallLevel());
		// Times and hash addresses change between runs. Each " at ..." up to a backslash or quote
		// becomes " at TIME", and each 0x plus eight hex digits becomes ADDR.
		String received = received().replaceAll(" at [^\\\\\"]*", " at TIME").replaceAll("0x[0-9a-f]{8}", "ADDR");
		assertTrue(received, received.startsWith("RecLog(\"\\nENTER outer of java.lang.Object[ADDR] at TIME\", 0) -> (1)\n"
				+ "RecLog(\"\\n{\\n  name           = \"x\"\\n  size           = 2\\n}\", 0) -> (1)\n"
				+ "RecLog(\"\\n  ENTER static inner of class Util at TIME\", 0) -> (1)\n"
				+ "RecLog(\"\\n  EXIT static inner of class Util at TIME\\n  RETURN value = 'c'\\n\", 0) -> (1)\n"
				+ "RecLog(\"\\nEXIT outer of java.lang.Object[ADDR] at TIME\\n\\nEXCEPTION java.lang.RuntimeException: failed\", 0) -> (1)\n"));
		assertTrue(received, received.contains("RecComment(binary[61] \"### EXCEPTION (see log): \"java.lang.RuntimeException: failed\"\""));
	}

	@Test
	public void recordsTheJavaOptionsAndTheFrameworkOnce() throws Exception {
		// The flags are static and set after the first run, so they are cleared to give this test
		// a first run in any test order.
		JavaRecordingGlobals.JAVA_OPTIONSETTINGS_DONE = false;
		JavaRecordingGlobals.JAVA_INITFRAMEWORK_DONE = false;
		Handle session = client.RecSessionAdd(JavaScriptEngineRemoteClient.SESSION_JAVA_GENERIC, 0);

		for (int i = 0; i < 2; i++) {
			JavaRecordingGlobals.generateJavaOptionSettings(client, session);
			JavaRecordingGlobals.initJavaFramework(client, session);
		}

		String received = received();
		// Splitting on a pattern that is never last in the text gives one more piece than it has
		// matches. Two rounds give exactly three API-400 adds and one add each for 401 to 404, so
		// the second round adds none of these.
		assertEquals(3, received.split(", 400, 3, 1, -2, 0\\)").length - 1);
		// The engine numbers handles in creation order, so session+2 is the second handle created
		// after the session.
		assertTrue(received, received.contains("RecFuncParamConst(#" + (session.getPointer() + 2) + ", \"JAVA_VERSION\", -1, 0) -> (1)\n"));
		for (int api = 401; api <= 404; api++) {
			assertEquals(1, received.split(", " + api + ", [234], 0, -2, 0\\)").length - 1);
		}
		assertTrue(received, received.contains("RecFuncParamString(#" + (session.getPointer() + 5)
				+ ", binary[18] \"JavaFrameworkClass\", 18, -1, 0, 0, 0) -> (1)\n"));
	}
}
