package stubs.server;

// Stand-in game server for the tests and the start (stubs/play); not part of the app.
// The carrier's WAP gateway (the app's GameStrings.notices[5], http://10.0.0.172:80) on 127.0.0.1
// gateway.port: the JVM's proxy settings (http.proxyHost/http.proxyPort, given by the start and the
// tests) send the app's requests for that address here. Each POST goes by its X-Online-Host header
// (the link's label, "host:port") to the account server or to the game server's HTTP face; one
// naming neither gets 502. The HTTP face is the type 0 game link: a GameDesk without a socket, whose
// replies carry what it queued since the last POST. A session is known by its X-Online-Host, whose
// port is the log in's token (the 1052 reply's region); it starts anew with each 1052. One request per connection.

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Gateway implements Runnable {
	private final StandInServer server;
	private final ServerSocket socket;
	/** The game server's HTTP face: each client's session. */
	private final Map<String, GameDesk> faces = new HashMap<>();

	Gateway(StandInServer server, ServerSocket socket) {
		this.server = server;
		this.socket = socket;
	}

	@Override
	public void run() {
		while (!socket.isClosed()) {
			try (Socket s = socket.accept()) {
				serve(s);
			} catch (IOException e) {
				if (!socket.isClosed()) server.log.accept("gateway: " + e);
			}
		}
	}

	@SuppressWarnings("deprecation") // DataInputStream.readLine reads the request's ASCII head
	private void serve(Socket s) throws IOException {
		DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
		String host = "", line;
		int length = 0;
		in.readLine(); // POST http://10.0.0.172:80 HTTP/1.1
		while ((line = in.readLine()) != null && !line.isEmpty()) {
			String name = line.substring(0, Math.max(0, line.indexOf(':'))).trim(), value = line.substring(line.indexOf(':') + 1).trim();
			if (name.equalsIgnoreCase("X-Online-Host")) host = value;
			if (name.equalsIgnoreCase("Content-Length")) length = Integer.parseInt(value);
		}
		byte[] body = new byte[length];
		in.readFully(body);
		String route = host, port = host.substring(host.indexOf(':') + 1);
		boolean game = host.startsWith("127.0.0.1:") && (port.equals("" + server.gamePort)
				|| port.matches("\\d+") && server.world.tokens.containsKey(Integer.parseInt(port))), known = game || host.equals("127.0.0.1:" + server.httpPort);
		if (!known) server.log.accept("gateway: no server at X-Online-Host \"" + host + "\"");
		byte[] reply = !known ? new byte[0] : server.exchange(new ByteArrayInputStream(body),
				game ? records -> face(route, records) : server::account);
		OutputStream out = s.getOutputStream();
		out.write(("HTTP/1.1 " + (known ? "200 OK" : "502 Bad Gateway") + "\r\nContent-Type: application/octet-stream\r\nContent-Length: "
				+ reply.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
		out.write(reply);
		out.flush();
	}

	/** The game server's HTTP face: the records go to the client's session; a log in (1052) starts a new one. */
	private List<Rec> face(String client, List<Rec> records) {
		GameDesk desk = faces.get(client);
		if (desk == null || (!records.isEmpty() && records.get(0).op == 1052)) {
			if (desk != null) {
				desk.inWorld = false;
				server.sessions.remove(desk);
			}
			desk = new GameDesk(server, null);
			faces.put(client, desk);
			server.sessions.add(desk);
		}
		return desk.post(records);
	}
}
