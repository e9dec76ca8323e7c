package work.mainmy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import app.model.Item;
import app.model.PacketBuilder;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import work.widget.GameScene;
import work.widget.ScreenManager;

/**
 * Feeds recorded server records (opcode + tagged values, as the server sends them) to
 * PacketDispatcher.handlePacket, the entry ServerConnection.flushPending uses. No player exists,
 * so both opcodes must be on the switch's pre-player list.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PacketDispatcherTest {

	@Before
	public void setUp() {
		MyMidlet.instance = Robolectric.buildActivity(MyMidlet.class).setup().get();
	}

	private static SavedRecord record(PacketBuilder b) {
		return new SavedRecord(new DataInputStream(new ByteArrayInputStream(b.build())));
	}

	/** 1077 is handled inline by the switch: the server list opens screen 4 with one row per server. */
	@Test
	public void serverListRecordOpensTheServerListWithItsRows() {
		PacketBuilder b = new PacketBuilder();
		b.writeCommand(1077);
		b.writeInt(0);
		b.writeInt(0);
		b.writeByte(2);
		String[] names = {"One", "Two"};
		for (int i = 0; i < names.length; i++) {
			b.writeString(names[i]);
			b.writeString("key" + i);
			b.writeInt(1);
			b.writeInt(0);
		}

		PacketDispatcher.handlePacket(record(b));

		GameScene list = ScreenManager.findByType(4);
		assertNotNull(list);
		Vector rows = (Vector) list.getAttached(0);
		assertEquals(2, rows.size());
		assertEquals("Two", ((Item[]) rows.elementAt(1))[0].toString());
	}

	/** 1080 is forwarded to the role-list handler: the role lands in its slot and screen 11 opens. */
	@Test
	public void roleListRecordIsForwardedAndFillsTheRoleSlots() {
		PacketBuilder b = new PacketBuilder();
		b.writeCommand(1080);
		b.writeByte(1);
		b.writeInt(7001);
		b.writeInt(0);
		b.writeInt(5);
		b.writeByte(0);
		b.writeShort(1);
		b.writeString("Hero");
		b.writeByte(1);
		for (int i = 7; i < 30; i++) {
			b.writeInt(0);
		}

		PacketDispatcher.handlePacket(record(b));

		Vector roles = ActionHandler.getInstance().items;
		assertEquals(3, roles.size());
		Item[] role = (Item[]) roles.elementAt(1);
		assertEquals(7001, role[0].getValue());
		assertEquals("Hero", role[5].toString());
		assertEquals(0, ((Item[]) roles.elementAt(0))[0].getValue());
		assertNotNull(ScreenManager.findByType(11));
	}
}
