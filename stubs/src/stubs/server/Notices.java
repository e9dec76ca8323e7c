package stubs.server;

// Stand-in game server for the tests and the start (stubs/play); not part of the app.
// The system notices of the list dialog (scene 88): Lists serves them as the pages of 2402 (grid
// 88013, row id = notice number); a row opened (2402/1 or 2402/6 [row id]) answers its text as a
// 2032 text page (the records the client's NPC dialog shows).

import static stubs.server.Rec.by;
import static stubs.server.Rec.sh;

final class Notices {
	static final String[] TEXTS = {"欢迎来到测试服务器。", "新手村的杂货商出售药水。", "野外有野兔和野狼出没。"};

	/** 2402/1 or 2402/6 [int row id]: that notice as a text page, or a refusal for an unknown id. */
	static void open(GameDesk desk, int id) {
		if (id < 1 || id > TEXTS.length) {
			desk.send(new Rec(1004, sh(2018), "没有这条公告！", "", ""));
			return;
		}
		desk.send(new Rec(2032, sh(0), sh(0), 0, sh(0), by(0), by(1), "公告" + id + "：" + TEXTS[id - 1]));
		desk.send(new Rec(2032, sh(0), sh(0), 0, sh(0), by(0), by(100), ""));
	}
}
