package work.mainmy;

import org.junit.Test;

import work.actor.SessionState;
import work.widget.ListBox;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job: NPCs. Tapping the village head (9,5) sends 2031, his talk opens scene 6, a choice sends 2032; a tap on a
 * selected NPC's frame at the top shows its label (1147/1).
 */
public class NpcTalkTest extends GameRun {
	@Test
	public void tapNpcTalksAndChoiceAnswers() throws Exception {
		server.addRole("test1", "行者", 1, 0);
		enterWorld();
		talkTo(200001);
		waitFor("2031 at the server", 15000, () -> logged("recv 2031 [200001"));
		waitFor("the NPC dialog", 5000, () -> scene(6) != null && shownText(scene(6)).contains("今天想做什么"));
		assertFalse("the text entry shown in a talk that asks for no text", scene(6).getEntity(6005).isEnabled());
		// The first option (聊聊天) is the top row of the option list.
		ListBox options = (ListBox) scene(6).getEntity(6006);
		play("tap " + (options.x + 20) + " " + (options.y + options.rowHeight / 2));
		waitFor("the choice at the server", 5000, () -> logged("recv 2032 [0, 0, 0, 0, 1, 101"));
		waitFor("the next page", 5000, () -> scene(6) != null && shownText(scene(6)).contains("四处走走吧"));

		// the 杂货商 selected (a tap), a tap on its frame at the top (MainScene's target frame) asks its label (1147/1)
		// and shows it in the text panel (103)
		play("key 4");
		waitFor("the talk closed", 5000, () -> scene(6) == null);
		work.actor.MapActor npc = SessionState.findActor(200002, 8);
		work.actor.MapView map = work.actor.MapView.getInstance();
		play("tap " + map.toScreenX(npc.pixelX) + " " + (map.toScreenY(npc.pixelY) - 20));
		waitFor("the 杂货商 selected", 5000, () -> work.actor.MapActor.getCurrentActor() == npc);
		play("tap 392 34");
		waitFor("its label shown", 5000, () -> scene(103) != null && shownText(scene(103)).contains("杂货商（新手村 14,5）"));
		assertTrue(logged("recv 1147 [1, 200002]"));
	}
}
