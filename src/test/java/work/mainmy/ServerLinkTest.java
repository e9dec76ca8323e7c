package work.mainmy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.model.ByteMessage;
import app.model.IntValue;
import app.model.NumberValue;
import app.model.PacketBuilder;
import app.model.StringValue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The two links against stand-in servers on the loopback interface: the game server (TCP, each
 * record framed by an i32 length) and the account server (HTTP, count byte and u16 frames).
 */
@RunWith(RobolectricTestRunner.class)
public class ServerLinkTest {
	private ServerSocket gameServer;
	private Socket game;
	private HttpServer accountServer;
	private ServerConnection sc;

	@Before
	public void openLinks() throws Exception {
		MyMidlet.instance = Robolectric.buildActivity(MyMidlet.class).get();
		// Port 0 takes a free port, which getLocalPort reads back; the 5 s timeout makes accept
		// fail instead of hanging if the link never connects.
		gameServer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		gameServer.setSoTimeout(5000);
		sc = ServerConnection.getInstance();
		sc.openConnections();
		// The address must be set before flush, and accept comes after both, so the game socket
		// exists before any test body runs.
		sc.secondaryLink.address = "socket://127.0.0.1:" + gameServer.getLocalPort();
		sc.secondaryLink.flush();
		game = gameServer.accept();
		game.setSoTimeout(5000);
	}

	@After
	public void closeLinks() throws Exception {
		sc.primaryLink.close();
		sc.secondaryLink.close();
		game.close();
		gameServer.close();
		// Only accountServerReplyIsQueuedAndDispatched creates the HTTP server, so it is null
		// after the other test; stop(0) does not wait.
		if (accountServer != null) {
			accountServer.stop(0);
		}
	}

	/** Reads one framed record from the game socket: opcode, then the tagged values as text. */
	private String readRecord() throws Exception {
		// Frame layout: a big-endian i32 byte count, then the record, made of a short opcode and
		// tag-value pairs until the bytes run out.
		DataInputStream in = new DataInputStream(game.getInputStream());
		byte[] record = new byte[in.readInt()];
		in.readFully(record);
		DataInputStream r = new DataInputStream(new java.io.ByteArrayInputStream(record));
		StringBuilder s = new StringBuilder().append(r.readShort());
		while (r.available() > 0) {
			int tag = r.readByte();
			s.append(' ').append(tag).append(':');
			switch (tag) {
			case 1: s.append(r.readShort()); break;
			case 2: s.append(r.readByte()); break;
			case 4: s.append(r.readInt()); break;
			case 6: s.append(r.readUTF()); break;
			// An unknown tag has no known width, so parsing stops there with '?' rather than
			// misreading the rest.
			default: s.append('?'); return s.toString();
			}
		}
		return s.toString();
	}

	@Test
	public void paramListSendReachesTheGameServerAsOpcodeAndTaggedValues() throws Exception {
		ParamList.send(1005, new IntValue(70001), new NumberValue((short) -3), new ByteMessage((byte) 9),
				new StringValue("你好"));

		// The expected text traces the tags: IntValue is tag 4 with an i32, NumberValue tag 1 with
		// a short, ByteMessage tag 2 with a byte, and StringValue tag 6 in modified UTF-8.
		assertEquals("1005 4:70001 1:-3 2:9 6:你好", readRecord());
	}

	@Test
	public void accountServerReplyIsQueuedAndDispatched() throws Exception {
		// Record 1012 (pre-player list): PacketDispatcher.sendRequest echoes ints 0 and 6 on the game link.
		// The echo is the dispatch check, so this test runs once PacketDispatcher compiles.
		PacketBuilder echo = new PacketBuilder();
		echo.writeCommand(1012);
		for (int i = 0; i < 7; i++) {
			// Seven ints: 4242 first, 77 last and zeros between, so the echo's ends are easy to
			// spot.
			echo.writeInt(i == 0 ? 4242 : i == 6 ? 77 : 0);
		}
		final byte[] frame = echo.build();
		final ByteArrayOutputStream request = new ByteArrayOutputStream();
		accountServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		accountServer.createContext("/", exchange -> {
			exchange.getRequestBody().transferTo(request);
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(reply);
			out.writeByte(1);
			// Reply frame: count byte 1, then a u16 length that counts its own two bytes plus the
			// record, e.g. 32 for a 30-byte record.
			out.writeShort(frame.length + 2);
			out.write(frame);
			exchange.sendResponseHeaders(200, reply.size());
			OutputStream body = exchange.getResponseBody();
			body.write(reply.toByteArray());
			body.close();
		});
		accountServer.start();
		ServerConnection.useFlatStream = true;
		sc.primaryLink.address = "http://127.0.0.1:" + accountServer.getAddress().getPort() + "/";
		PacketBuilder hello = new PacketBuilder();
		hello.writeCommand(1077);
		hello.writeString("");
		sc.sendToPrimary(hello.build());
		sc.primaryLink.flush();

		boolean dispatched = false;
		// Polls up to 100 times, 50 ms apart (about 5 s); the assignment inside the condition
		// keeps flushPending's last result for the assert.
		for (int i = 0; i < 100 && !(dispatched = sc.flushPending()); i++) {
			Thread.sleep(50);
		}

		assertTrue("the reply record was queued", dispatched);
		DataInputStream sent = new DataInputStream(new java.io.ByteArrayInputStream(request.toByteArray()));
		assertEquals(1, sent.readByte());
		// The request uses the same framing: count 1, then length = record + 2, then the opcode.
		assertEquals(hello.build().length + 2, sent.readShort());
		assertEquals(1077, sent.readShort());
		String echoed = readRecord();
		assertTrue(echoed, echoed.startsWith("1012 4:4242 4:"));
		assertTrue(echoed, echoed.endsWith(" 4:77"));
	}
}
