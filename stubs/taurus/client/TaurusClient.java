// Stand-in for the game server's client library (taurus.client): a TCP client to the game server.
//
// Wire format, both ways one JSON object a line (UTF-8):
//   request  client -> server  {"id":<n>,"cmd":"<command>","gid":"<gameID>","param":{...}}
//   reply    server -> client  {"id":<n>,"result":<code>,"param":{...}}   runs the request's callback
//   push     server -> client  {"cmd":"<command>","param":{...}}          an "onevent" event, parameter "msg"
// Replies and events are handed on in arrival order on one thread a client. Events that come before the
// first "onevent" listener are kept and handed to it. send on a client that is not connected does nothing.
package taurus.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import com.taurus.core.entity.TObject;
import com.taurus.core.events.Event;
import com.taurus.core.events.IEventListener;
import com.taurus.core.entity.ITObject;
import com.taurus.core.util.ICallback;
import com.taurus.core.util.Logger;

public class TaurusClient {
	private static final Logger log = Logger.getLogger(TaurusClient.class);

	public enum ConnectionProtocol {
		Tcp
	}

	private final String host;
	private final int port;
	private final String gameId;
	private PrintWriter out;
	private final AtomicInteger nextId = new AtomicInteger(1);
	private final Map<Integer, ICallback<MessageResponse>> callbacks = new ConcurrentHashMap<>();
	private final Map<String, List<IEventListener>> listeners = new HashMap<>();
	private final List<Event> pending = new ArrayList<>();
	private final ExecutorService dispatcher = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "taurus-client-events");
		t.setDaemon(true);
		return t;
	});

	public TaurusClient(String address, String gameId, ConnectionProtocol protocol) {
		int colon = address.lastIndexOf(':');
		this.host = colon < 0 ? address : address.substring(0, colon);
		this.port = colon < 0 ? 0 : Integer.parseInt(address.substring(colon + 1));
		this.gameId = gameId;
	}

	public String getGameID() {
		return gameId;
	}

	public void connect() {
		try {
			Socket socket = new Socket();
			socket.connect(new InetSocketAddress(host, port), 5000);
			out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			Thread reader = new Thread(() -> read(in), "taurus-client-" + gameId);
			reader.setDaemon(true);
			reader.start();
			dispatch(new Event("connect", "code", SocketCode.Connect));
		} catch (IOException e) {
			log.error("connect " + host + ":" + port + " failed: " + e);
		}
	}

	private void read(BufferedReader in) {
		try {
			String line;
			while ((line = in.readLine()) != null) {
				JSONObject json = new JSONObject(line);
				Message message = new Message();
				message.command = json.optString("cmd", null);
				message.param = TObject.newFromJsonData(json.optJSONObject("param", new JSONObject()).toString());
				if (json.has("id")) {
					ICallback<MessageResponse> callback = callbacks.remove(json.getInt("id"));
					MessageResponse response = new MessageResponse();
					response.returnCode = json.optInt("result");
					response.messageData = message;
					if (callback != null) {
						dispatcher.execute(() -> callback.action(response));
					}
				} else {
					dispatch(new Event("onevent", "msg", message));
				}
			}
		} catch (IOException e) {
			log.warn("connection " + gameId + " closed: " + e);
		}
		out = null;
	}

	private void dispatch(Event event) {
		dispatcher.execute(() -> {
			List<IEventListener> list = listeners.get(event.getName());
			if (list == null) {
				if (event.getName().equals("onevent")) {
					pending.add(event);
				}
				return;
			}
			for (IEventListener listener : list) {
				listener.handleEvent(event);
			}
		});
	}

	public void addEventListener(String name, IEventListener listener) {
		dispatcher.execute(() -> {
			listeners.computeIfAbsent(name, n -> new ArrayList<>()).add(listener);
			if (name.equals("onevent")) {
				for (Event event : pending) {
					listener.handleEvent(event);
				}
				pending.clear();
			}
		});
	}

	public void send(String cmd, ITObject param, ICallback<MessageResponse> callback) {
		PrintWriter writer = out;
		if (writer == null) {
			log.warn("not connected, " + cmd + " not sent: " + param);
			return;
		}
		int id = nextId.getAndIncrement();
		if (callback != null) {
			callbacks.put(id, callback);
		}
		JSONObject json = new JSONObject();
		json.put("id", id);
		json.put("cmd", cmd);
		json.put("gid", gameId);
		json.put("param", new JSONObject(param.toJson()));
		synchronized (writer) {
			writer.println(json);
		}
	}
}
