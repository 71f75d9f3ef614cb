/*
 * A plain stand-in for the recorder's script engine, the host program that keeps the recorded
 * script. It is not that engine: it records nothing, it only answers the client's PerfOrb requests
 * so that the recorder client can run here, and prints one transcript line per request.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbAttr;
import com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbAttrType;
import com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbBinaryAttr;
import com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbCharAttr;
import com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbDoubleAttr;
import com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbFloatAttr;
import com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbGIOPHeader;
import com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbGIOPMsg;
import com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbIIOPReplyHeader;
import com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbIIOPRequestHeader;
import com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbIntegerAttr;
import com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbPointerAttr;
import com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbStringAttr;
import com.velbetia.performer.recording.scripting.ipc.orb.PerfOrbUnsignedIntAttr;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Serves PerfOrb requests on a TCP port and, when asked, the HTTP tunnel of SocketHttpWrap.
 * <p>
 * Start: {@code java -cp target/classes standin.ScriptEngineStandIn [port] [http=<port>] [<option id>=<value> ...]}
 */
public class ScriptEngineStandIn {

	private static final Set<String> NEW_HANDLE = new HashSet<String>(Arrays.asList("RecEmptyLineBefore", "RecComment",
			"RecCommentBefore", "RecSessionAdd", "RecFuncNew", "RecFuncNewAfter", "RecFuncNewBefore",
			"RecFuncNewAtTransactionBegin", "RecExprNew", "RecVarAdd", "RecVarAddSizeVar"));
	private static final Set<String> NEW_ID = new HashSet<String>(Arrays.asList("XmlLogSimpleApiCall", "XmlLogSimpleApiProp",
			"XmlLogSimpleApiPropWithRef", "XmlLogSimpleApiPropRef"));
	private static final Set<String> STORE = new HashSet<String>(Arrays.asList("RecorderSetOptionValue",
			"RecorderSetNumberValue", "RecorderSetStringValue", "JavaEngineTellStringValue"));

	private final ServerSocket server;
	private final HttpServer http;
	private final PrintStream transcript;

	private int nextHandle = 1;
	private int nextId = 1;
	private final Set<Integer> handles = new HashSet<Integer>();
	private final Map<Integer, Integer> ordinals = new HashMap<Integer, Integer>();
	private final Map<String, Integer> variablesByName = new HashMap<String, Integer>();
	private final Map<Long, String> values = new HashMap<Long, String>();
	private final Map<String, Tunnel> tunnels = new HashMap<String, Tunnel>();

	/**
	 * @param port the PerfOrb port, 0 for any free one
	 * @param httpPort the HTTP tunnel's port, or -1 for none
	 * @param options option presets by id, as RecorderSet...Value would store them
	 */
	public ScriptEngineStandIn(int port, int httpPort, Map<Long, String> options, PrintStream transcript) throws IOException {
		this.transcript = transcript;
		values.putAll(options);
		server = new ServerSocket(port);
		if (httpPort >= 0) {
			http = HttpServer.create(new InetSocketAddress(httpPort), 0);
			http.createContext("/_ScriptEngine_In", this::openReplyStream);
			http.createContext("/_ScriptEngine_Out", this::takeRequestBytes);
			http.setExecutor(Executors.newCachedThreadPool());
			http.start();
		} else {
			http = null;
		}
		serveConnections(server, "script engine", this::serve);
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void close() throws IOException {
		server.close();
		if (http != null) {
			http.stop(0);
		}
	}

	/** Serves each connection that the server accepts in a thread of its own, until the server closes. */
	static void serveConnections(final ServerSocket server, final String name, final Consumer<Socket> serve) {
		new Thread(() -> {
			while (!server.isClosed()) {
				try {
					final Socket socket = server.accept();
					Thread connection = new Thread(() -> serve.accept(socket), name + " connection");
					connection.setDaemon(true);
					connection.start();
				} catch (IOException e) {
					// the server socket was closed
				}
			}
		}, name + " stand-in").start();
	}

	/** One connection carries many requests, until the client closes it. */
	private void serve(Socket socket) {
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			byte[] giop = new byte[12];
			while (true) {
				try {
					in.readFully(giop);
				} catch (EOFException e) {
					return;
				}
				byte[] message = Arrays.copyOf(giop, messageEnd(giop, 0));
				in.readFully(message, 12, message.length - 12);
				out.write(answer(message));
				out.flush();
			}
		} catch (Exception e) {
			transcript.println("connection failed: " + e);
		}
	}

	/** Reads one whole request message, prints it and returns the whole reply message. */
	synchronized byte[] answer(byte[] message) throws Exception {
		InputStream in = new ByteArrayInputStream(message);
		PerfOrbGIOPHeader giop = new PerfOrbGIOPHeader();
		giop.receive(in);
		PerfOrbIIOPRequestHeader request = new PerfOrbIIOPRequestHeader();
		request.receive(in);
		String operation = request.getOperation();

		List<PerfOrbAttr> args = new ArrayList<PerfOrbAttr>();
		while (in.available() > 0) {
			byte[] type = new byte[4];
			in.mark(4);
			in.read(type);
			in.reset();
			PerfOrbAttr arg = newAttr(PerfOrbAttr.bytes2Int(type));
			arg.receive(in);
			args.add(arg);
		}

		List<PerfOrbAttr> results = new ArrayList<PerfOrbAttr>();
		if (NEW_HANDLE.contains(operation)) {
			int handle = nextHandle++;
			handles.add(handle);
			if (operation.equals("RecVarAdd") || operation.equals("RecVarAddSizeVar")) {
				String name = ((PerfOrbStringAttr) args.get(0)).getShortendString();
				Integer count = variablesByName.get(name);
				int ordinal = count == null ? 1 : count + 1;
				variablesByName.put(name, ordinal);
				ordinals.put(handle, ordinal);
			}
			results.add(new PerfOrbPointerAttr(handle));
		} else if (operation.equals("RecVarGetOrdinal")) {
			Integer ordinal = ordinals.get(((PerfOrbPointerAttr) args.get(0)).getPointer());
			results.add(new PerfOrbIntegerAttr(ordinal == null ? 0 : ordinal));
		} else if (NEW_ID.contains(operation)) {
			results.add(new PerfOrbUnsignedIntAttr(nextId++));
		} else if (operation.equals("RecorderGetOptionValue") || operation.equals("RecorderGetNumberValue")) {
			String value = values.get(number(args.get(0)));
			results.add(new PerfOrbUnsignedIntAttr(value == null ? 0 : Long.parseLong(value)));
		} else if (operation.equals("RecorderGetStringValue")) {
			String value = values.get(number(args.get(0)));
			results.add(new PerfOrbStringAttr(value == null ? "" : value));
		} else if (operation.equals("JavaEngineJseCmd")) {
			results.add(new PerfOrbUnsignedIntAttr(1));
			results.add(new PerfOrbBinaryAttr(((PerfOrbBinaryAttr) args.get(0)).getBinary(), args.get(0).getValue()));
		} else {
			if (STORE.contains(operation)) {
				values.put(number(args.get(0)), text(args.get(1)));
			}
			boolean known = true;
			for (PerfOrbAttr arg : args) {
				if (arg.getType() == PerfOrbAttrType.ATTRIBUTE_TYPE_Ptr && !handles.contains(arg.getValue())) {
					known = false;
				}
			}
			results.add(new PerfOrbUnsignedIntAttr(known ? 1 : 0));
		}
		transcript.println(operation + describe(args) + " -> " + describe(results));

		results.add(new PerfOrbIntegerAttr(0));
		ByteArrayOutputStream attributes = new ByteArrayOutputStream();
		for (PerfOrbAttr result : results) {
			attributes.write(result.perfOrbMarshalling(), 0, result.perfOrbBytesToSend());
		}
		PerfOrbIIOPReplyHeader replyHeader = new PerfOrbIIOPReplyHeader();
		replyHeader.setReplyStatus(PerfOrbIIOPReplyHeader.NO_EXCEPTION);
		PerfOrbGIOPHeader replyGiop = new PerfOrbGIOPHeader(PerfOrbGIOPMsg.Reply, replyHeader.perfOrbBytesToSend() + attributes.size());

		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		reply.write(replyGiop.perfOrbMarshalling(), 0, replyGiop.perfOrbBytesToSend());
		reply.write(replyHeader.perfOrbMarshalling(), 0, replyHeader.perfOrbBytesToSend());
		attributes.writeTo(reply);
		return reply.toByteArray();
	}

	/** The end of the message that starts at start: its 12-byte GIOP header, then the size the header gives. */
	private static int messageEnd(byte[] bytes, int start) {
		return start + 12 + PerfOrbAttr.bytes2Int(Arrays.copyOfRange(bytes, start + 8, start + 12));
	}

	private static PerfOrbAttr newAttr(int type) {
		switch (type) {
			case PerfOrbAttrType.ATTRIBUTE_TYPE_Int: return new PerfOrbIntegerAttr();
			case PerfOrbAttrType.ATTRIBUTE_TYPE_Unsigned: return new PerfOrbUnsignedIntAttr();
			case PerfOrbAttrType.ATTRIBUTE_TYPE_Float: return new PerfOrbFloatAttr();
			case PerfOrbAttrType.ATTRIBUTE_TYPE_Char: return new PerfOrbCharAttr();
			case PerfOrbAttrType.ATTRIBUTE_TYPE_Ptr: return new PerfOrbPointerAttr();
			case PerfOrbAttrType.ATTRIBUTE_TYPE_String: return new PerfOrbStringAttr();
			case PerfOrbAttrType.ATTRIBUTE_TYPE_Binary: return new PerfOrbBinaryAttr();
			case PerfOrbAttrType.ATTRIBUTE_TYPE_Double: return new PerfOrbDoubleAttr();
			default: throw new IllegalArgumentException("Unknown attribute type " + type);
		}
	}

	private static long number(PerfOrbAttr attr) {
		return attr instanceof PerfOrbUnsignedIntAttr ? ((PerfOrbUnsignedIntAttr) attr).getUnsignedInt() : attr.getValue();
	}

	private static String text(PerfOrbAttr attr) {
		return attr instanceof PerfOrbStringAttr ? ((PerfOrbStringAttr) attr).getShortendString() : String.valueOf(number(attr));
	}

	private static String describe(List<PerfOrbAttr> attrs) {
		StringBuilder s = new StringBuilder("(");
		for (PerfOrbAttr attr : attrs) {
			if (s.length() > 1) {
				s.append(", ");
			}
			if (attr instanceof PerfOrbStringAttr) {
				String text = ((PerfOrbStringAttr) attr).getShortendString();
				s.append(text == null ? "null" : "\"" + text.replace("\r", "\\r").replace("\n", "\\n") + "\"");
			} else if (attr instanceof PerfOrbPointerAttr) {
				s.append('#').append(attr.getValue());
			} else if (attr instanceof PerfOrbCharAttr) {
				s.append('\'').append((char) attr.getValue()).append('\'');
			} else if (attr instanceof PerfOrbFloatAttr) {
				s.append(((PerfOrbFloatAttr) attr).getFloat());
			} else if (attr instanceof PerfOrbDoubleAttr) {
				s.append(((PerfOrbDoubleAttr) attr).getDouble());
			} else if (attr instanceof PerfOrbBinaryAttr) {
				byte[] data = ((PerfOrbBinaryAttr) attr).getBinary();
				s.append("binary[").append(attr.getValue()).append("] \"");
				for (int i = 0; data != null && i < data.length; i++) {
					s.append(data[i] >= 32 && data[i] < 127 ? (char) data[i] : '.');
				}
				s.append('"');
			} else {
				s.append(number(attr));
			}
		}
		return s.append(")").toString();
	}

	/** The tunnel of one client: its buffered request bytes and the stream of its replies. */
	private static final class Tunnel {
		final ByteArrayOutputStream pending = new ByteArrayOutputStream();
		OutputStream replies;
	}

	private synchronized Tunnel tunnel(HttpExchange exchange) {
		String client = exchange.getRequestHeaders().getFirst("X-JavaRec-RemoteScriptEngineClientId");
		Tunnel tunnel = tunnels.get(client);
		if (tunnel == null) {
			tunnel = new Tunnel();
			tunnels.put(client, tunnel);
		}
		return tunnel;
	}

	/** GET ..In: answers 200, writes one dummy byte, then the client's replies as they come. */
	private void openReplyStream(HttpExchange exchange) throws IOException {
		Tunnel tunnel = tunnel(exchange);
		exchange.sendResponseHeaders(200, 0);
		OutputStream body = exchange.getResponseBody();
		body.write(0);
		body.flush();
		synchronized (tunnel) {
			tunnel.replies = body;
		}
	}

	/** POST ..Out: adds the body to the client's request bytes and answers each whole message. */
	private void takeRequestBytes(HttpExchange exchange) throws IOException {
		Tunnel tunnel = tunnel(exchange);
		byte[] chunk = new byte[4096];
		InputStream in = exchange.getRequestBody();
		synchronized (tunnel) {
			for (int n; (n = in.read(chunk)) > 0;) {
				tunnel.pending.write(chunk, 0, n);
			}
			byte[] pending = tunnel.pending.toByteArray();
			int start = 0;
			try {
				while (pending.length - start >= 12) {
					int end = messageEnd(pending, start);
					if (end > pending.length) {
						break;
					}
					tunnel.replies.write(answer(Arrays.copyOfRange(pending, start, end)));
					tunnel.replies.flush();
					start = end;
				}
			} catch (Exception e) {
				throw new IOException("Cannot answer the tunnelled request", e);
			}
			tunnel.pending.reset();
			tunnel.pending.write(pending, start, pending.length - start);
		}
		exchange.sendResponseHeaders(200, -1);
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		int port = 4321;
		int httpPort = -1;
		Map<Long, String> options = new HashMap<Long, String>();
		for (String arg : args) {
			int equals = arg.indexOf('=');
			if (equals < 0) {
				port = Integer.parseInt(arg);
			} else if (arg.startsWith("http=")) {
				httpPort = Integer.parseInt(arg.substring(equals + 1));
			} else {
				options.put(Long.parseLong(arg.substring(0, equals)), arg.substring(equals + 1));
			}
		}
		ScriptEngineStandIn standIn = new ScriptEngineStandIn(port, httpPort, options, System.out);
		System.out.println("Script engine stand-in on port " + standIn.getPort()
				+ (httpPort >= 0 ? ", HTTP tunnel on port " + httpPort : "") + ", options " + options);
	}
}
