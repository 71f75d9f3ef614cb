package com.borland.silktest.jtf;

import com.borland.silktest.jtf.common.JtfObjectHandle;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.net.Socket;

/**
 * The connection to the test agent, the program that drives the application under test. Host and
 * port come from the system properties silktest.agentHost (default localhost) and
 * silktest.agentPort (default 19050). The connection opens on first use and stays open.
 * <p>
 * Each request is written as Java objects: the object handle, the kind ("invoke" or
 * "getProperty"), the method or property name and the argument array. The agent answers with one
 * object; a Throwable answer is thrown as a RuntimeException with its message.
 */
public class Desktop {

	private static final String PROPERTY_PREFIX = "silktest.";
	public static final int DEFAULT_AGENT_PORT = 19050;

	private final String host;
	private final int port;
	private Socket socket;
	private ObjectOutputStream out;
	private ObjectInputStream in;

	public Desktop() {
		host = System.getProperty(PROPERTY_PREFIX + "agentHost", "localhost");
		port = Integer.getInteger(PROPERTY_PREFIX + "agentPort", DEFAULT_AGENT_PORT);
	}

	public Object invoke(JtfObjectHandle handle, String method, Object... args) {
		return request(handle, "invoke", method, args);
	}

	public Object getProperty(JtfObjectHandle handle, String name) {
		return request(handle, "getProperty", name, new Object[0]);
	}

	private synchronized Object request(JtfObjectHandle handle, String kind, String name, Object[] args) {
		Object answer;
		try {
			if (socket == null) {
				socket = new Socket(host, port);
				out = new ObjectOutputStream(socket.getOutputStream());
				out.flush();
				in = new ObjectInputStream(socket.getInputStream());
			}
			out.writeObject(handle);
			out.writeObject(kind);
			out.writeObject(name);
			out.writeObject(args);
			out.flush();
			answer = in.readObject();
		} catch (IOException e) {
			throw new UncheckedIOException("Test agent at " + host + ":" + port + " failed", e);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("Test agent answered an unknown class", e);
		}
		if (answer instanceof Throwable) {
			throw new RuntimeException(((Throwable) answer).getMessage());
		}
		return answer;
	}
}
