/*
 * A plain stand-in for the test agent, the host program that drives the application under test.
 * It drives nothing: it answers Desktop's requests from a small state file and prints one
 * transcript line per request.
 */
package standin;

import com.borland.silktest.jtf.common.JtfObjectHandle;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Properties;

/**
 * Serves Desktop's connections. The state file is a java.util.Properties file with one line per
 * property of a GUI object, {@code <handle>.<Property>=<value>}, e.g. {@code 7.IsEnabled=true}; a
 * handle with no line is an unknown object.
 * <p>
 * Start: {@code java -cp target/classes standin.TestAgentStandIn <port> <state file>}
 */
public class TestAgentStandIn {

	private final ServerSocket server;
	private final Properties state;
	private final PrintStream transcript;
	private int focused = -1;

	public TestAgentStandIn(int port, Properties state, PrintStream transcript) throws IOException {
		this.state = state;
		this.transcript = transcript;
		server = new ServerSocket(port);
		ScriptEngineStandIn.serveConnections(server, "test agent", this::serve);
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void close() throws IOException {
		server.close();
	}

	/** Many requests per connection: handle, kind, name and arguments in, one answer out. */
	private void serve(Socket socket) {
		try (Socket s = socket) {
			ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
			out.flush();
			ObjectInputStream in = new ObjectInputStream(s.getInputStream());
			while (true) {
				JtfObjectHandle handle;
				try {
					handle = (JtfObjectHandle) in.readObject();
				} catch (EOFException e) {
					return;
				}
				String kind = (String) in.readObject();
				String name = (String) in.readObject();
				Object[] args = (Object[]) in.readObject();
				out.writeObject(answer(handle, kind, name, args));
				out.flush();
			}
		} catch (Exception e) {
			transcript.println("connection failed: " + e);
		}
	}

	private synchronized Object answer(JtfObjectHandle handle, String kind, String name, Object[] args) {
		String prefix = handle.getId() + ".";
		Object answer = null;
		boolean known = false;
		for (String key : state.stringPropertyNames()) {
			known |= key.startsWith(prefix);
		}
		if (!known) {
			answer = new IllegalArgumentException("Unknown object " + handle);
		} else if (kind.equals("getProperty")) {
			String value = state.getProperty(prefix + name);
			if (value == null) {
				answer = new IllegalArgumentException("Object " + handle + " has no property " + name);
			} else if (value.equals("true") || value.equals("false")) {
				answer = Boolean.valueOf(value);
			} else {
				answer = value;
			}
		} else if (name.equals("SetFocus")) {
			focused = handle.getId();
		} else if (name.equals("IsFocused")) {
			answer = Boolean.valueOf(focused == handle.getId());
		}
		String call = Arrays.toString(args);
		transcript.println(handle + " " + name + "(" + call.substring(1, call.length() - 1) + ") -> " + answer);
		return answer;
	}

	public static void main(String[] args) throws IOException {
		Properties state = new Properties();
		try (InputStream in = new FileInputStream(args[1])) {
			state.load(in);
		}
		TestAgentStandIn agent = new TestAgentStandIn(Integer.parseInt(args[0]), state, System.out);
		System.out.println("Test agent stand-in on port " + agent.getPort() + " with the state of " + args[1]);
	}
}
