package example;

import com.velbetia.performer.recording.scripting.scriptengine.Handle;
import com.velbetia.performer.recording.scripting.scriptengine.JavaRecordingGlobals;
import com.velbetia.performer.recording.scripting.scriptengine.JavaScriptEngineRemoteClient;
import com.velbetia.performer.recording.scripting.scriptengine.ParamConst;
import com.velbetia.performer.recording.scripting.scriptengine.ParamVar;

/**
 * Plays the part of an instrumented application: it connects to the script engine (by the system
 * properties scriptengine.host and scriptengine.port, else localhost:4321), traces one method call
 * and records one Java method call into the script.
 */
public class RecordingExample {

	public static void main(String[] args) throws Exception {
		JavaScriptEngineRemoteClient client = JavaRecordingGlobals.creatScriptEngineClient();
		Handle session = client.RecSessionAdd(JavaScriptEngineRemoteClient.SESSION_JAVA_GENERIC, 0);
		JavaRecordingGlobals.generateJavaOptionSettings(client, session);
		JavaRecordingGlobals.initJavaFramework(client, session);

		// the traced method: Account.deposit(amount, currency), returning the new balance
		RecordingExample account = new RecordingExample();
		JavaRecordingGlobals.LogMethodEnter(client, account, "deposit");
		JavaRecordingGlobals.LogAttributes(client, new String[] { "amount", "currency" }, new Object[] { Integer.valueOf(250), "EUR" });
		JavaRecordingGlobals.LogMethodExit(client, account, "deposit", Integer.valueOf(1250));
		JavaRecordingGlobals.LogMethodEnter(client, account, "withdraw");
		JavaRecordingGlobals.LogException(client, account, "withdraw", new IllegalStateException("balance too low"));

		// the recorded call: JavaCallMethod(hAccount, "deposit", 250, CURRENCY_EUR, nBalance)
		Handle balance = client.RecVarAdd("nBalance", JavaScriptEngineRemoteClient.VAR_TYPE_number);
		Handle call = client.RecFuncNew(session);
		client.RecFuncAdd(call, JavaScriptEngineRemoteClient.API_JavaCallMethod, 3, 0);
		client.RecFuncParamObject(call, "deposit");
		client.RecFuncParamObject(call, Integer.valueOf(250));
		client.RecFuncParamObject(call, new ParamConst("CURRENCY_EUR"));
		client.RecFuncParamObject(call, new ParamVar(balance));

		client.getRedirector("Application: ").println("deposit of 250 EUR recorded");
		client.close();
		System.out.println("Recorded session " + session.getPointer() + " with call " + call.getPointer());
	}
}
