package work.mainmy;

import org.junit.Test;

import work.widget.GameScene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job: chat. The HUD's chat button opens the chat window (21); a stand-in player's world line shows in
 * its list and as a bubble on the map; text typed through the input form goes out on the world channel
 * (1004/2021), a second one within 30 s is refused with its message; a channel picked shows its own lines; a
 * line's sender menu opens the private chat (22), whose lines go to that player only (1004/2001) and show its
 * answers, as does the 私聊 channel's partner. In a team and a guild, 公会 and 阵营 are picked too.
 */
public class ChatTest extends GameRun {
	@Test
	public void worldAndPrivateChat() throws Exception {
		int me = server.addRole("test1", "老剑客", 1, 0);
		enterWorld();
		tapOn(3, 3007);
		waitFor("the chat window", 3000, () -> scene(21) != null);
		assertEquals("世界", scene(21).getEntity(21007).getText());

		// a received world line: in the window's list and in the map's bubble
		server.say("路人甲", 2021, "大家好", "");
		waitFor("the line shown", 3000, () -> shownText(scene(21)).contains("【世】路人甲：大家好"));
		assertTrue(bubble().contains("路人甲：大家好"));
		// a line with a bracketed span of its own (no link markers after it) shows too
		server.say("路人甲", 2021, "好*(笑)", "");
		waitFor("the line with a span shown", 3000, () -> shownText(scene(21)).contains("路人甲：好笑"));

		// typed and sent on the world channel (the form's first choice), echoed in the list
		tapOn(21, 21006);
		waitFor("the input form", 3000, () -> host.form() != null);
		play("text 你好世界", "ok");
		waitFor("the line sent", 3000, () -> logged("recv 1004 [2021, \"*0你好世界\", \"老剑客\", \"\"]"));
		assertTrue(shownText(scene(21)).contains("【世】我：你好世界"));

		// the world channel takes one line per 30 s
		tapOn(21, 21006);
		waitFor("the input form", 3000, () -> host.form() != null);
		play("text 再说一次", "ok");
		waitFor("the refusal", 3000, () -> scene(50) != null);
		assertTrue(shownText(scene(50)).contains("世界信息发送过于频繁，请30秒后再试！"));
		play("wait 500");
		assertFalse(logged("recv 1004 [2021, \"*0再说一次\""));
		waitFor("the notice gone", 8000, () -> scene(50) == null);

		// a channel picked shows its own lines: 私聊 the private partners (no input: its lines go to one of them,
		// in the private chat), 世界 the world lines again
		tapItem(21, 21007, "私聊");
		waitFor("the partners, not the world lines", 3000, () -> scene(21).getEntity(21012).isEnabled()
				&& !scene(21).getEntity(21006).isEnabled() && !shownText(scene(21)).contains("大家好"));
		tapItem(21, 21007, "世界");
		waitFor("the world lines again", 3000, () -> shownText(scene(21)).contains("【世】路人甲：大家好")
				&& scene(21).getEntity(21006).isEnabled());

		// the sender's menu (a tap on the line): 私聊 opens the private chat with that player
		work.widget.Widget lines = scene(21).getEntity(21001);
		play("tap " + (lines.x + 60) + " " + (lines.y + ((work.widget.ScrollMenu) lines).scrollOffset + 12)); // where the lines sit: at the bottom
		waitFor("the sender menu", 3000, () -> scene(28) != null);
		assertEquals("私聊", scene(28).getEntity(28001).getText());
		choose("私聊");
		waitFor("the private chat", 3000, () -> scene(22) != null && scene(22).title != null);
		assertEquals("与路人甲对话中", scene(22).title);
		tapOn(22, 22001);
		waitFor("the input form", 3000, () -> host.form() != null);
		play("text 悄悄话", "ok");
		waitFor("the private line sent", 3000, () -> logged("recv 1004 [2001, \"*3悄悄话\", \"老剑客\", \"路人甲\"]"));
		server.say("路人甲", 2001, "收到", "老剑客");
		waitFor("the answer shown", 3000, () -> shownText(scene(22)).contains("【私】路人甲对你：收到"));
		assertTrue(shownText(scene(22)).contains("【私】我对路人甲：悄悄话"));

		// the chat window's 私聊 channel: the partner (路人甲) opens the private chat, whose lines go to him only
		play("key 4");
		waitFor("the private chat closed", 3000, () -> scene(22) == null);
		if (scene(103) != null) { // the first line's text, open since its sender menu (a tap on its start closes it)
			work.widget.Widget text = scene(103).getEntity(103001);
			play("tap " + (text.x + 20) + " " + (text.y + text.height / 2));
		}
		waitFor("the line's text closed", 3000, () -> scene(103) == null);
		tapOn(3, 3007);
		waitFor("the chat window", 3000, () -> scene(21) != null);
		tapItem(21, 21007, "私聊");
		waitFor("the partner listed", 3000, () -> GameScene.findEntity(scene(21), 21013, 0) != null
				&& "路人甲".equals(GameScene.findEntity(scene(21), 21013, 0).getText()));
		tap(GameScene.findEntity(scene(21), 21013, 0));
		choose(work.tables.GameStrings.menuLabels[2]);
		waitFor("the private chat", 3000, () -> scene(22) != null && "与路人甲对话中".equals(scene(22).title));
		tapOn(22, 22001);
		waitFor("the input form", 3000, () -> host.form() != null);
		play("text 再见", "ok");
		waitFor("the line sent as private", 3000, () -> logged("recv 1004 [2001, \"*3再见\", \"老剑客\", \"路人甲\"]"));

		// in a team and a guild the window lists seven channels, all in view: 公会 picked shows the guild's lines
		play("key 4");
		waitFor("the private chat closed", 3000, () -> scene(22) == null);
		server.leadTeam("路人甲", "路人乙", "老剑客");
		waitFor("in the team, its notice gone", 8000, () -> Dialogs.teamSize() == 3 && scene(50) == null);
		server.inviteToGuild("路人甲", "龙门客栈", me);
		waitFor("the guild's invitation", 5000, () -> scene(1) != null && shownText(scene(1)).contains("龙门客栈"));
		tapOn(1, 1007);
		waitFor("in the guild", 5000, () -> work.actor.SessionState.activePlayer.getGuildId() != 0 && scene(1) == null);
		server.say("路人甲", 2004, "公会的事", "");
		waitFor("the notices gone", 8000, () -> scene(50) == null);
		tapOn(3, 3007);
		waitFor("the chat window", 3000, () -> scene(21) != null);
		tapItem(21, 21007, "公会");
		waitFor("公会 picked, its line shown", 3000, () -> "公会".equals(scene(21).getEntity(21007).getText())
				&& shownText(scene(21)).contains("公会的事") && !shownText(scene(21)).contains("大家好"));
		tapItem(21, 21007, "阵营");
		waitFor("阵营, the last but one, picked", 3000, () -> "阵营".equals(scene(21).getEntity(21007).getText()));

		// more lines than the window holds (11): 综合 shows the newest at its bottom, and none is cut at its edges
		String all = work.tables.GameStrings.menuTexts[31];
		tapItem(21, 21007, all);
		waitFor(all + " picked", 3000, () -> all.equals(scene(21).getEntity(21007).getText()));
		for (int i = 1; i <= 14; i++)
			server.say("路人乙", 2021, "第" + i + "句", "");
		waitFor("the newest line", 3000, () -> shownText(scene(21)).contains("路人乙：第14句"));
		work.widget.ScrollMenu box = (work.widget.ScrollMenu) scene(21).getEntity(21001);
		int h = (Integer) field(null, work.tables.TextFlow.class, "lineHeight");
		assertTrue("more lines than fit: " + box.getTotalHeight(), box.getTotalHeight() > 11 * h);
		assertEquals("the newest at the bottom", box.height, box.scrollOffset + box.getTotalHeight());
		assertEquals("whole lines in view (of " + h + ")", 0, box.height % h);
		// a drag over them walks them a line each line the finger moved (down: to the older ones), their view following
		String drag = "drag " + (box.x + 200) + " " + (box.y + 40) + " " + (box.x + 200) + " " + (box.y + 240);
		play(drag, drag, drag);
		waitFor("older lines in view", 3000, () -> box.scrollOffset > box.height - box.getTotalHeight() && GameView.dragDelta == 0);
		// a tap on the top line in view picks that line (its sender's menu), the view kept
		int offset = box.scrollOffset;
		play("tap " + (box.x + 60) + " " + (box.y + h / 2));
		waitFor("the sender menu", 3000, () -> scene(28) != null);
		assertEquals("the view kept", offset, box.scrollOffset);
		assertEquals("the line tapped", (box.getTotalHeight() + offset) / h - 1, box.getSelectedIndex());
	}

	/** The text of the map's chat bubble (MainScene.bubbleText, a ScrollMenu of TextFlow lines). */
	private static String bubble() throws Exception {
		StringBuilder out = new StringBuilder();
		for (Object flow : (java.util.Vector<?>) field(field(null, MainScene.class, "bubbleText"), work.widget.ScrollMenu.class, "items"))
			for (Object e : (java.util.Vector<?>) field(flow, flow.getClass(), "elements"))
				if (field(e, e.getClass(), "text") != null)
					out.append(field(e, e.getClass(), "text"));
		return out.toString();
	}
}
