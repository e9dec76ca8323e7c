package stubs.server;

// Stand-in game server for the tests and the start (stubs/play); not part of the app.
// Reads the plain text maps in stubs/maps/<id>.txt and builds what the client's map loader reads
// (1311 chunks): the tile pictures (an image pack and its index), the tile record table and the
// zipped map (header, tile ids, blocked/layer/flag bitsets).

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Maps {
	/** Tile symbols; a tile's record id and picture follow this order. */
	static final String TILES = ".,#~TO";
	static final String BLOCKED = "#~T";
	/** Memory pictures start at this id (the client loads ids from 685 up from the chunks). */
	static final int FIRST_IMAGE = 685;
	static final int TILE = 24;

	static final class Npc {
		int id, type, model, x, y;
		/** When a cast killed it: the time it comes back (0 = alive). */
		long deadUntil;
		String name;
	}

	static final class Walker {
		int id, x, y, homeX, homeY;
		String name;
		/** Fallen (Fight.DEAD in its status): it stands still until a role rescues it (1049 [1, 0, id]). */
		boolean dead;
	}

	static final class Portal {
		int x, y, map, tx, ty;
		String label;
	}

	static final class Map {
		int id, cols, rows, startX, startY;
		String name;
		byte[] tiles;
		final List<Npc> npcs = new ArrayList<>();
		final List<Walker> walkers = new ArrayList<>();
		final List<Portal> portals = new ArrayList<>();

		boolean blocked(int x, int y) {
			return x <= 0 || y <= 0 || x >= cols || y >= rows || BLOCKED.indexOf(TILES.charAt(tiles[y * cols + x])) >= 0;
		}

		Portal portalAt(int x, int y) {
			for (Portal p : portals)
				if (p.x == x && p.y == y) return p;
			return null;
		}
	}

	static Map load(File file) throws IOException {
		Map m = new Map();
		List<String> grid = new ArrayList<>();
		boolean inGrid = false;
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			if (inGrid) {
				if (!line.isEmpty()) grid.add(line);
				continue;
			}
			if (line.startsWith("#") || line.trim().isEmpty()) continue;
			String[] w = line.trim().split(" +", 7);
			switch (w[0]) {
			case "id": m.id = Integer.parseInt(w[1]); break;
			case "name": m.name = w[1]; break;
			case "start": m.startX = Integer.parseInt(w[1]); m.startY = Integer.parseInt(w[2]); break;
			case "npc": {
				Npc n = new Npc();
				n.id = Integer.parseInt(w[1]); n.type = Integer.parseInt(w[2]); n.model = Integer.parseInt(w[3]);
				n.x = Integer.parseInt(w[4]); n.y = Integer.parseInt(w[5]); n.name = w[6];
				m.npcs.add(n);
				break;
			}
			case "player": {
				Walker p = new Walker();
				p.id = Integer.parseInt(w[1]); p.x = p.homeX = Integer.parseInt(w[2]); p.y = p.homeY = Integer.parseInt(w[3]);
				p.name = w[4];
				m.walkers.add(p);
				break;
			}
			case "portal": {
				Portal p = new Portal();
				p.x = Integer.parseInt(w[1]); p.y = Integer.parseInt(w[2]); p.map = Integer.parseInt(w[3]);
				p.tx = Integer.parseInt(w[4]); p.ty = Integer.parseInt(w[5]); p.label = w[6];
				m.portals.add(p);
				break;
			}
			case "grid": inGrid = true; break;
			default: throw new IOException(file + ": " + line);
			}
		}
		m.rows = grid.size();
		m.cols = grid.get(0).length();
		m.tiles = new byte[m.cols * m.rows];
		for (int y = 0; y < m.rows; y++)
			for (int x = 0; x < m.cols; x++)
				m.tiles[y * m.cols + x] = (byte) Math.max(0, TILES.indexOf(grid.get(y).charAt(x)));
		return m;
	}

	/** The zipped map (1311 type 16): [0, cols, rows, tile w, tile h], tile ids, blocked, layer, flag bits. */
	static byte[] mapData(Map m) {
		int n = m.cols * m.rows;
		byte[] out = new byte[5 + n + 3 * ((n + 7) / 8)];
		out[1] = (byte) m.cols; out[2] = (byte) m.rows; out[3] = TILE; out[4] = TILE;
		System.arraycopy(m.tiles, 0, out, 5, n);
		for (int i = 0; i < n; i++)
			if (m.blocked(i % m.cols, i / m.cols) && i % m.cols > 0 && i / m.cols > 0)
				out[5 + n + i / 8] |= 1 << (i % 8);
		return zip(out);
	}

	/** The zipped tile record table (1311 type 12): one ground record per tile symbol, one picture each. */
	static byte[] tileTable() {
		int count = TILES.length();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeShort(count);
			out.writeShort(FIRST_IMAGE + count);
			for (int i = 0; i < count; i++)
				out.writeShort(i * 12);
			for (int i = 0; i < count; i++) {
				out.writeShort(0x4000); // ground tile, drawn into the map buffer
				out.writeByte(1); out.writeByte(1); out.writeByte(1); // 1x1 tile (its box, as the client culls it), one part
				out.writeShort(FIRST_IMAGE + i); out.writeShort(0); out.writeShort(0); out.writeByte(0);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return zip(bytes.toByteArray());
	}

	/** The picture pack (1311 type 10) and its zipped index (type 14: 2 bytes, then [id:4][pack:1][offset:2] records). */
	static byte[][] tilePictures() {
		ByteArrayOutputStream pack = new ByteArrayOutputStream();
		ByteArrayOutputStream index = new ByteArrayOutputStream();
		DataOutputStream ix = new DataOutputStream(index);
		int[][] colours = {
				{0x3c9a3c, 0x2f7f2f}, {0xc8a866, 0xb08e50}, {0x808080, 0x505050},
				{0x3070d0, 0x90c0ff}, {0x3c9a3c, 0x1e5a1e}, {0x3c9a3c, 0xa040e0}};
		try {
			ix.writeShort(0);
			for (int t = 0; t < TILES.length(); t++) {
				ix.writeInt(FIRST_IMAGE + t); ix.writeByte(0); ix.writeShort(pack.size());
				final int kind = t;
				pack.write(picture(TILE, TILE, colours[t], (x, y) -> pattern(kind, x, y)));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return new byte[][] {pack.toByteArray(), zip(index.toByteArray())};
	}

	private static int pattern(int kind, int x, int y) {
		switch (kind) {
		case 0: return (x * 7 + y * 13) % 11 == 0 ? 1 : 0;                  // grass with tufts
		case 1: return (x * 5 + y * 3) % 9 == 0 ? 1 : 0;                    // path with pebbles
		case 2: return x == 0 || y == 0 || x == TILE - 1 || y == TILE - 1 ? 1 : 0; // rock block
		case 3: return (y % 8 == 3 && x % 8 < 5) ? 1 : 0;                   // water with waves
		case 4: return (x - 12) * (x - 12) + (y - 11) * (y - 11) < 90 ? 1 : 0; // tree crown
		default: return Math.abs(x - 12) + Math.abs(y - 12) < 9 ? 1 : 0;   // portal
		}
	}

	interface Pixels {
		int at(int x, int y);
	}

	/** One picture in the pack layout the client rebuilds into a PNG (22-byte header, RGB565 palette, IDAT, CRC). */
	static byte[] picture(int w, int h, int[] rgb, Pixels pixel) {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++)
				raw.write(pixel.at(x, y));
		}
		Deflater d = new Deflater(9);
		d.setInput(raw.toByteArray());
		d.finish();
		byte[] buf = new byte[65536];
		byte[] idat = java.util.Arrays.copyOf(buf, d.deflate(buf));
		ByteArrayOutputStream palette = new ByteArrayOutputStream(), plte = new ByteArrayOutputStream();
		for (int c : rgb) {
			int v = (c >> 19 & 31) << 11 | (c >> 10 & 63) << 5 | (c >> 3 & 31);
			palette.write(v >> 8); palette.write(v);
			plte.write((v >> 11) * 255 / 31); plte.write((v >> 5 & 63) * 255 / 63); plte.write((v & 31) * 255 / 31);
		}
		byte[] trns = new byte[rgb.length];
		java.util.Arrays.fill(trns, (byte) 255);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeShort(w); out.writeShort(h); out.writeByte(8); out.writeByte(-1);
			out.writeInt(crc("PLTE", plte.toByteArray()));
			out.writeInt(crc("tRNS", trns));
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream ih = new DataOutputStream(ihdr);
			ih.writeInt(w); ih.writeInt(h); ih.write(new byte[] {8, 3, 0, 0, 0});
			out.writeInt(crc("IHDR", ihdr.toByteArray()));
			out.writeShort(palette.size());
			out.writeShort(palette.size() + idat.length + 4);
			out.write(palette.toByteArray());
			out.write(idat);
			out.writeInt(crc("IDAT", idat));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

	private static int crc(String type, byte[] data) {
		CRC32 c = new CRC32();
		c.update(type.getBytes(StandardCharsets.US_ASCII));
		c.update(data);
		return (int) c.getValue();
	}

	/** A one-entry ZIP, stored (method 0), as the client's ZipInflater reads it. */
	static byte[] zip(byte[] data) {
		CRC32 c = new CRC32();
		c.update(data);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(0x504b0304);
			int[] le = {20, 0, 0, 0, 0};
			for (int v : le) { out.writeByte(v); out.writeByte(v >> 8); }
			for (int v : new int[] {(int) c.getValue(), data.length, data.length})
				out.writeInt(Integer.reverseBytes(v));
			out.writeInt(0); // name and extra lengths
			out.write(data);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}
}
