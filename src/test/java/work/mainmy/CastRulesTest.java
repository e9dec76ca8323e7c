package work.mainmy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.model.ByteMessage;
import app.model.IntValue;
import app.model.Item;
import app.model.LongValue;
import app.model.NumberValue;
import app.model.StringValue;
import engine.core.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import work.actor.AutoWalker;
import work.actor.MapView;
import work.actor.SessionState;
import work.actor.Unit;
import work.tables.GameStrings;

/**
 * The cast rules as MainScene drives them: the checks MapView.handleTap runs, the cast request
 * (1041) once in range, and the cancel (1415) that MainScene's frame sends when a direction key
 * moves the player during a cast.
 */
@RunWith(RobolectricTestRunner.class)
public class CastRulesTest {
	private final List<Short> sent = new ArrayList<Short>();
	private AutoWalker player;
	private Unit target;

	@Before
	public void setUp() {
		MyMidlet.instance = Robolectric.buildActivity(MyMidlet.class).get();
		ServerConnection sc = ServerConnection.getInstance();
		PacketDispatcher.connection = sc;
		// Records that ParamList.send queues on the game link: only their opcodes are kept.
		sc.secondaryLink = new Connection() {
			public void send(byte[] data) {
				sent.add((short) (((data[0] & 0xff) << 8) | (data[1] & 0xff)));
			}

			public void run() {
			}
		};
		GameView.screenWidth = 480;
		GameView.screenHeight = 800;
		MapView map = MapView.getInstance();
		map.cols = 8;
		map.rows = 7;
		map.blockedBits = new byte[7];
		map.flagBits = new byte[7];
		MapView.tileIds = new byte[56];
		java.util.Arrays.fill(MapView.tileIds, (byte) -1);
		SessionState.initLists();
		player = new AutoWalker(3, 3, 0, 0x800000, "p");
		player.entries = playerEntries(0x800000, 100, 50);
		SessionState.activePlayer = player;
		SessionState.rowArray = skill(1, 0, 0);
		target = new Unit(5, 3, 0, 77, "m");
		BattleController.lastActionTime = 1;
		BattleController.inSkillCast = false;
	}

	/** The player's 1605 layout: ints except the bytes, shorts and strings the getters read. */
	private static Vector playerEntries(int id, int hp, int mp) {
		Vector v = new Vector();
		for (int i = 0; i < 48; i++) {
			switch (i) {
			case 0: case 5: case 6: case 21: case 22: case 25: case 39:
				v.addElement(new ByteMessage((byte) (i == 5 ? 10 : 0)));
				break;
			case 1: case 14: case 35: case 36: case 45: case 46:
				v.addElement(new NumberValue((short) 0));
				break;
			case 4: case 20: case 23: case 27: case 38: case 42:
				v.addElement(new StringValue(""));
				break;
			default:
				v.addElement(new IntValue(i == 2 ? id : i == 10 || i == 11 ? hp : i == 12 || i == 13 ? mp : 0));
			}
		}
		return v;
	}

	/** A group-3 (hostile target) skill of range 3 costing mpCost MP; cd is its running cooldown. */
	private static Item[] skill(int id, int mpCost, int cd) {
		Item[] r = new Item[23];
		for (int i = 0; i < r.length; i++)
			r[i] = new IntValue(0);
		r[0] = new StringValue("s");
		r[1] = new IntValue(id);
		r[3] = new ByteMessage((byte) 1);
		r[5] = new IntValue(mpCost > 0 ? 2 : 0);
		r[6] = new IntValue(mpCost * 10 + 2);
		r[7] = new IntValue(1);
		r[8] = new IntValue(30);
		r[12] = new IntValue(3);
		r[13] = new IntValue(cd);
		r[21] = new IntValue(8);
		r[22] = new LongValue(0L);
		return r;
	}

	@Test
	public void refusedCasts() {
		Item[] s = skill(7, 20, 0);
		// cooldown: the global one that a cast arms, then the skill's own running one ([13], [22])
		BattleController.lastActionTime = System.currentTimeMillis();
		assertFalse(BattleController.checkCooldown(s, false));
		BattleController.lastActionTime = 1;
		assertTrue(BattleController.checkCooldown(s, false));
		s[13].setValue(5000);
		((LongValue) s[22]).value = System.currentTimeMillis();
		assertFalse(BattleController.checkCooldown(s, false));
		// cost: 20 MP of the 50 passes, 60 does not
		assertTrue(BattleController.checkStatRequirement(player, s, false));
		assertFalse(BattleController.checkStatRequirement(player, skill(7, 60, 0), false));
		// target: a hostile skill needs a hostile, living target
		assertTrue(BattleController.checkTargetValid(s, target, false));
		target.setDirCode(0);
		assertFalse(BattleController.checkTargetValid(s, target, false));
		// silence marks [21] blocked; stun (flag 4) blocks every cast
		assertTrue(BattleController.checkFlagBlock(s, false));
		s[21].setValue(18);
		assertFalse(BattleController.checkFlagBlock(s, false));
		assertFalse(BattleController.checkItemRequirement(player, s, false));
		player.setFlag(4, true);
		assertTrue(BattleController.checkItemRequirement(player, s, false));
		assertTrue(sent.isEmpty());
	}

	@Test
	public void castInRangeSends1041AndArmsTheGlobalCooldown() {
		Item[] s = skill(7, 0, 0);
		player.setAction(1, target, s);
		assertTrue(ServerConnection.handleIncoming(target));
		assertTrue(sent.contains((short) 1041));
		assertFalse(BattleController.lastActionTime == 1);
		assertFalse(BattleController.checkCooldown(skill(8, 0, 0), false));
		// MainScene's frame releases the global cooldown once cooldownWindow has passed
		BattleController.lastActionTime = System.currentTimeMillis() - BattleController.cooldownWindow - 1;
		MainScene.getInstance().onInput(0, 0, -1, -1);
		assertTrue(BattleController.checkCooldown(skill(8, 0, 0), false));
	}

	@Test
	public void moveDuringCastSends1415() {
		Item[] s = skill(7, 0, 0);
		s[16].setValue(2000);
		player.setAction(1, target, s);
		ServerConnection.handleIncoming(target);
		assertEquals(5, player.actionType);
		sent.clear();
		BattleController.tryStartSkill(player, GameStrings.keyBytes[2]);
		assertEquals(1, sent.size());
		assertEquals(1415, (int) sent.get(0));
		assertFalse(player.actionType == 5);
	}
}
