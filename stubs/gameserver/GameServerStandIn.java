// Stand-in for the game server, a host that is not rebuilt here: it is no game. It listens on a port,
// speaks TaurusClient's wire format, answers every request with result 0, prints each request with the
// robot's id, and after a connection's first 1003 sends that connection the lines of a script file, one
// JSON message ({"cmd":"811","param":{...}}) a line.
// Run: java -cp <classpath> gameserver.GameServerStandIn <port> <script file>
package gameserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class GameServerStandIn implements AutoCloseable {
	/** Every request printed so far, as "robot <id> <cmd> <param>". */
	public final List<String> received = Collections.synchronizedList(new ArrayList<>());
	private final ServerSocket server;
	private final List<String> script;

	public GameServerStandIn(int port, Path scriptFile) throws IOException {
		script = Files.readAllLines(scriptFile, StandardCharsets.UTF_8);
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new java.net.InetSocketAddress("127.0.0.1", port));
		Thread acceptor = new Thread(this::accept, "game-server-stand-in");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	private void accept() {
		try {
			while (true) {
				Socket socket = server.accept();
				Thread t = new Thread(() -> serve(socket), "game-server-connection");
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException e) {
			// closed
		}
	}

	private void serve(Socket socket) {
		try (socket) {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
			boolean scriptSent = false;
			String line;
			while ((line = in.readLine()) != null) {
				JSONObject request = new JSONObject(line);
				String cmd = request.optString("cmd");
				String printed = "robot " + request.optString("gid") + " " + cmd + " " + request.optJSONObject("param");
				System.out.println(printed);
				received.add(printed);
				out.println(new JSONObject().put("id", request.getInt("id")).put("result", 0).put("param", new JSONObject()));
				if (cmd.equals("1003") && !scriptSent) {
					scriptSent = true;
					for (String message : script) {
						if (!message.isBlank()) {
							out.println(message.trim());
						}
					}
				}
			}
		} catch (IOException e) {
			// connection closed
		}
	}

	@Override
	public void close() throws IOException {
		server.close();
	}

	public static void main(String[] args) throws Exception {
		new GameServerStandIn(Integer.parseInt(args[0]), Paths.get(args[1]));
		Thread.currentThread().join();
	}
}
