#!/usr/bin/env python3
"""Writes the plain data files the client loads (the loaders' formats: docs in /work/notes).

Run from the project root:  python3 tools/gen_render_data.py
Output (src/main/res):
  raw/keys.o start.o connect_b.o packageid.o yhxy.zip   settings (zip, first entry = records
                                                         [u16 BE length][bytes], read by ZipReader)
  raw/u<N>            scene layouts for the window types the code opens (ScreenManager.loadItem)
  raw/oimg.o op0.p    image index (7-byte records [id:4 BE][pack:1][offset:2 BE]) and pack (22-byte
                      header + RGB565 palette + IDAT payload + IDAT CRC per image): plain placeholders
  raw/mimg.o rimg.o   the other two index tables, empty
  raw/d<id>.dat       animations: d1000000 the stand-in for every missing one (a figure), d2100000
                      the tap marker, a few small map and widget effects (small_animations)
  raw/beep.wav silence.wav   the sounds (effects / music)
  drawable-nodpi/ph_*.png, values/placeholder_drawables.xml, values/placeholder_sounds.xml:
                      R.drawable.p<id> and R.raw.s<id> aliases by category
"""
import io, os, re, struct, zipfile, zlib


ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RAW = os.path.join(ROOT, 'src/main/res/raw')


def crc(data):
    return zlib.crc32(data) & 0xffffffff


def rgb565(r, g, b):
    return (r >> 3) << 11 | (g >> 2) << 5 | (b >> 3)


def packed_image(w, h, colours, pixel, transparent=-1):
    """colours: list of (r,g,b); pixel(x,y) -> palette index. Returns header + body."""
    plte888 = b''.join(bytes(((c >> 11) * 255 // 31, (c >> 5 & 63) * 255 // 63, (c & 31) * 255 // 31))
                       for c in (rgb565(*c) for c in colours))
    palette = b''.join(struct.pack('>H', rgb565(*c)) for c in colours)
    raw = b''.join(b'\0' + bytes(pixel(x, y) for x in range(w)) for y in range(h))
    idat = zlib.compress(raw, 9)
    ihdr = struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0)
    trns = bytes(0 if k == transparent else 255 for k in range(len(colours)))
    header = struct.pack('>HHBb', w, h, 8, transparent)
    header += struct.pack('>III', crc(b'PLTE' + plte888), crc(b'tRNS' + trns), crc(b'IHDR' + ihdr))
    body = palette + idat + struct.pack('>I', crc(b'IDAT' + idat))
    header += struct.pack('>HH', len(palette), len(body))
    assert len(header) == 22
    return header + body


def images():
    """The loading screen (GameView.drawLoading): 5000 icon, 5001 bar fill, 5002 bar track, 5003 end cap."""
    red, dark, gold, white = (255, 0, 0), (32, 32, 32), (248, 200, 64), (255, 255, 255)
    return [
        # icon: white frame, gold inside
        (5000, packed_image(150, 60, [white, gold],
                            lambda x, y: 0 if x in (0, 149) or y in (0, 59) else 1)),
        # bar fill: red, its left 4 columns gold
        (5001, packed_image(280, 16, [red, gold], lambda x, y: 1 if x < 4 else 0)),
        (5002, packed_image(280, 16, [dark], lambda x, y: 0)),
        # end cap: gold disc on a transparent square (palette index 0 transparent)
        (5003, packed_image(26, 32, [dark, gold, white],
                            lambda x, y: 1 if (x - 13) ** 2 + (y - 16) ** 2 < 100 else 0, transparent=0)),
    ]


def animation(image_ids, parts, frames, entries):
    """parts: (slot,sx,sy,w,h); frames: list of [(part,transform,x,y)]; entries: (label,[frame...])."""
    head_and_ids = b''.join(struct.pack('>i', i) for i in image_ids)
    part_bytes = b''.join(bytes(p) for p in parts)
    frame_bytes = b''
    for f in frames:
        frame_bytes += bytes([len(f)])
        for part, tr, x, y in f:
            frame_bytes += struct.pack('<Hhh', part | tr << 12, x, y)
    entry_bytes = b''
    for label, steps in entries:
        entry_bytes += bytes([len(steps)]) + struct.pack('>i', label)
        for s in steps:
            entry_bytes += struct.pack('>H', s) + b'\0'
    data = struct.pack('<BHHBH', len(image_ids), len(parts), len(frames), len(entries), len(frame_bytes))
    data += head_and_ids + part_bytes + frame_bytes + entry_bytes
    return struct.pack('<H', len(data)) + data


def tap_marker():
    """Image 5003 (26x32) cut into a 26x10 strip, drawn at three heights; one entry steps frames 0,1,2."""
    return animation([5003], [(0, 0, 11, 26, 10)],
                     [[(0, 0, -13, -25)], [(0, 0, -13, -15)], [(0, 0, -13, -5)]],
                     [(0, [0, 1, 2])])


def resource_ids(java, pattern):
    src = open(os.path.join(ROOT, 'src/main/java/work/tables', java), encoding='utf-8').read()
    return sorted(set(int(i) for i in re.findall(pattern, src)))


def silence():
    """0.1 s of silence: 8 kHz, 8-bit mono PCM."""
    pcm = b'\x80' * 800
    fmt = struct.pack('<HHIIHH', 1, 1, 8000, 8000, 1, 8)
    return b'RIFF' + struct.pack('<I', 4 + 8 + len(fmt) + 8 + len(pcm)) + b'WAVE' + \
        b'fmt ' + struct.pack('<I', len(fmt)) + fmt + b'data' + struct.pack('<I', len(pcm)) + pcm


RES = os.path.join(ROOT, 'src/main/res')

# ---------------------------------------------------------------- settings (ZipReader files)

def records(*recs):
    """Each record: bytes, int (i32 BE) or str (UTF-8). Zipped as the first (only) entry."""
    body = b''
    for r in recs:
        if isinstance(r, int):
            r = struct.pack('>i', r)
        elif isinstance(r, str):
            r = r.encode('utf-8')
        body += struct.pack('>H', len(r)) + r
    out = io.BytesIO()
    with zipfile.ZipFile(out, 'w', zipfile.ZIP_DEFLATED) as z:
        info = zipfile.ZipInfo('data', (2020, 1, 1, 0, 0, 0))
        info.compress_type = zipfile.ZIP_DEFLATED
        z.writestr(info, body)
    return out.getvalue()


# GameView.onKeyDown: Android key code in slot i acts as GameStrings.keyBytes[i]:
# 0 right soft (cancel) BACK, 1 left soft (confirm) ENTER, 2-5 left/right/up/down, 6 fire DPAD_CENTER,
# 7 '*', 8 '#', 9-18 digits 0-9 (KEYCODE_0..9 = 7..16).
KEYS = [4, 66, 21, 22, 19, 20, 23, 17, 18] + list(range(7, 17))

AGREEMENT = ('User agreement (placeholder)\n'
             '1. This is a test copy of the game client. It talks only to a local stand-in server.\n'
             '2. Accounts, characters and items in this copy are test data and may be deleted at any time.\n'
             '3. Nothing can be bought here; no payment is taken.\n'
             '4. Be polite in chat.\n')


# The help window (scene 110, opened by 帮助说明 in the login menu): no code fills it, so its text is the
# layout's own (a ScrollMenu's lines, "_" between them), as the agreement's is a data file's.
HELP = ('Help (placeholder)_'
        'Tap the map to walk there; tap a character to talk to it or to attack it._'
        'Menu: the game menu (bag, skills, friends, guild). Chan: the system menu (settings, key settings, exit)._'
        'Back (the right soft key) closes a window._'
        'This test copy talks only to a local stand-in server.')


def settings(http_port):
    return {
        'keys.o': records(*[bytes([k]) for k in KEYS]),
        'start.o': records('local', 200),
        'connect_b.o': records(127, 0, 0, 1, http_port),
        'packageid.o': records(1, 'http://127.0.0.1/'),
        'yhxy.zip': records(AGREEMENT),
    }


def http_port():
    """stubs/server.properties http.port (the stand-in account server), else its default 47001."""
    try:
        for line in open(os.path.join(ROOT, 'stubs/server.properties'), encoding='utf-8'):
            if line.strip().startswith('http.port='):
                return int(line.split('=', 1)[1])
    except OSError:
        pass
    return 47001

# ---------------------------------------------------------------- scene layouts u<N>

# Widget ids each window's code looks up or binds (offsets from type*1000), by kind:
# b ItemSlot (button/label), t TextField (tp = password), m ScrollMenu, l ListBox, g ItemGrid,
# s SortedItemGrid, p ScrollPanel; a trailing '-' = starts hidden; 'gNxCxR' = grid of C columns and R rows;
# 'bN@I' = ItemSlot with icon (overlay sprite) I.
LAYOUTS = {
    2: 't3 tp4 b5 b6 b7 b14 b15 g16x2x4- b21 b29 b33',
    4: 'g1x2x6',
    # NPC talk: 6005 the text entry (loadEntryList shows it for a talk that asks for text), 6009 / 6010 move
    # the option list's choice up / down a row (Dialogs.applyPageChange), scrolling it past its four rows
    6: 'm4 t5- l6 b9 b10',
    # character (7) and pet (8) panels: tab list 3 (Dialogs.updateTab picks the page by its label),
    # then the pages Dialogs.hideUnusedSlots shows one at a time: basic, other, combat, status
    # (7008: 4 columns, Dialogs.applyStep reads a row's value from column 3, -/+ marks in 0 and 2); another player's
    # page: 7032 name / level / guild, 7033 the effects, the 12 worn items 7034-7045 (the server fills them; a tap
    # views one, 1032/1) in two rows of six, and under them one row of the six buttons 7046-7051 (私聊 .. 训导). Not
    # 7090 / 7091: updateTab shows them, but no handler takes a tap on them and no code fills them (empty boxes)
    # (7052-7054 生命 / 法力 / 金币 with their values: wide enough for their words, which ran into each other at 70)
    # (not 7059, 7063, 7068-7071, 7073-7075 on the own 基础 page, nor 7078 right of 战斗's rows: updateTab shows them, but
    # no code fills them and no handler takes a tap on them (7078's tap, own only, asks 1006/11 for its up neighbour's id,
    # which names nothing): empty boxes. 7034-7045 show another player's worn items, which the server's 2500 fills)
    7: 'l3:230x26 b79 / b77 | b5 b6 b7 g8x4x4 b28 b52..54:150x24 b55..58:70x24 b60..62:70x24 b64..67:70x24 b72:70x24 '
       'b76:70x24 | g32x2x3 l33 / b34..45:90x30 / b46..51:90x34 '
       '| g9x2x4 '
       '| g12x2x3 m13 g10x2x1 g11x2x1',   # 状态 on top (nothing shows 7010 / 7011: hideUnusedSlots keeps them hidden)
    # (8008 as 7008: the 基础 set-up, Dialogs.updateTab, puts the -/+ marks into columns 0 and 2 of both)
    8: 'l3:230x26 | b5 b6 b7 g8x4x4 b28 | b32..39 | g9x2x4 | g10x2x1 g14x2x4',
    # view / choice (Dialogs.setupOptionList: 9006 the icon and the name, shown with its options, 9003 the lines, which it sizes to their
    # height; makeChoice: 9009 the question, shown when there is one; 9010 a model, PacketDispatcher): the lines come
    # below the grid, as hiding it (the agreement's pages, Dialogs.handlePasswordAction) runs layoutFrom(9006), and
    # 9009 / 9010 before it in the order, on its right, so that moves them not
    9: 'b10:110x40+252+6 b9:110x40+368+6- / g6x2x1:240x40- / m3:460x130',
    10: 't1 b2 b4 b5 b6 b10 b11 b12 b17 b18 b22 b23 b25 b26 m42',
    # character select: frames 4-6 under the slots 1-3 (models), levels 7-9, names 10-12
    11: 'b4:160x200+60+40 b5:160x200+320+40 b6:160x200+580+40 b1:160x200+60+40 b2:160x200+320+40 '
        'b3:160x200+580+40 b7:160x26+60+250 b8:160x26+320+250 b9:160x26+580+250 b10:160x26+60+282 '
        'b11:160x26+320+282 b12:160x26+580+282 b22:150x44+80+400 b23:150x44+325+400 b24:150x44+570+400',
    # friends: 3 the lists (好友 / 仇人), 5 the search field (type 0; a tap asks 输入名字或ID, Dialogs.handleCommand3);
    # 4 the header (名称, 亲密度, 地点: Dialogs.makeEntryFor) over the rows 1 (the stand-in's cells: -, name, intimacy,
    # place), its columns over the rows' last three. Not 2, 6, 7: no handler takes a tap on them and no code fills
    # them (handleCommand3 reads 12001 and 12005 only; makeEntryFor / setPanelVisible only hide or show them, which
    # skips a child the layout lacks), so they would be empty buttons
    12: 'l3:230x56+6+6 t5:230x30+242+6 g4x3x1:345x30+121+68 g1x4x3:460x120+6+104',
    # teams: 3 the header (队伍名称, 等级, 人数: Dialogs.createListPanel) over the rows' last three columns (4: the
    # stand-in's cells -, name, levels, members), its cells as wide as theirs (at 56 the words ran into each other)
    15: 'b1 b2 g3x3x1:345x30+121+46 g4x4x3:460x120+6+82',
    # team form: the labels 5, 7, 9, 17-19 take the theme colours (Dialogs.applyThemeColors)
    16: 'b1 t2 b3 t4 b5 t6 b7 t8 b9 b10 b11 b12 b13 b14 b15@70018 b16@70017 b17 b18 b19 b20 t21 t22',
    # auto-potion (17, ActionHandler.handleSettingsEvent 23019): 1 / 2 name the rows of 生命 (5 its threshold, a tap its
    # menu: ActionHandler.showStatusMenu; 6 "[", the potion, its count, "]", a tap asks one) and 法力 (7, 8)
    17: 'b1 g5x1x1 g6x4x1 / b2 g7x1x1 g8x4x1',
    # equipment compare: 3 the heads (ActionHandler.fillEquipChoices: 选中装备, 当前装备), 4 / 5 the two items' lines
    18: 'g3x2x1:460x30 / m4:225x160 m5:225x160',
    # warehouse: 19001 stored items with 19007 取出 (takes its selection) and 19006 the stored gold (buildItemPanel
    # option 16: 4 cells) under it, 19005 the bag with 19003 存入 and 19004 the bag's gold (option 15); 19008/19009
    # the guild warehouse's buttons, hidden until initMenu shows them in its guild mode
    19: 'g1x6x3 b7 g6x4x1 / g5x6x3 b3 g4x4x1 / b8- b9-',
    20: 'g4x1x4 g5x1x4 b17 b18 b19 b23 m24 t28',
    # chat (ActionHandler.createChatWindow): 7 the channels, up to seven (in a team and a guild) a row each, all in view
    # on the left; 1 the picked channel's lines right of them, 6 the text to send and 9 好友 above; 私聊 shows 12
    # (whom to whisper) right of 9's place, and 13 its partners in 1's place (a row each; the keys lead to 1, after it);
    # 1 is 11 lines high (TextFlow's line: the font's height + 2, 26), so at its bottom (MENU_STYLE) none is cut
    21: 't6:230x30+132+6 b9:110x34+368+4 b12:110x34+484+4 / l7:120x182+6+46 g13x3x8:470x296+132+46 m1:470x286+132+46',
    22: 't1 m3',
    # settings: tab list 8, then page 0 (23009-23019), page 1 (23020-23040), sound (23050-23058: music 51 on/off,
    # 52 volume bar, 53 volume %; effects 56-58), one page at a time (configureMode). 28 / 29 head the presets and
    # the display options. 23050 comes last, as hiding it (removeFrom) moves the children after it up by its height
    23: 'l8:300x26 | l12 l15 b17 b18 b19 | b28:230x24 / l37 / b29:230x24 / l38 l40 | b51 b52 b53 / b56 b57 b58 / b50:4x4',
    # repair: list 12 picks worn (0) or bag (1) equipment (ActionHandler.getListByType), 13 the gold panel
    # (populateDefaultItems: 2 cells), 14 修理全部 (1009/15), 15 the rows (fillEquipList: icon, name, now/max)
    25: 'l12:230x60 g13x2x1:230x34 b14 / g15x3x4:460x160 b20',
    28: 'l1',
    32: 'b1..12 | b13..17',
    34: 'g5x2x5',
    35: 'g1x2x5',
    # skill window: 36007 the learned skills, 36012 / 36014 the active / passive slots (ActionHandler.fillItemGrid: a
    # skill's icon, its name and level in a cell, 120 wide)
    # (not 10, 15: nothing fills them; the code only shows or hides 15, and a tap on 10 offers 查看 / 升级 of a skill
    # it never holds: empty buttons)
    36: 'l2 g7x4x2:480x128 g12x4x1:480x48 g14x4x1:480x48',
    38: 'l2 g4x2x4',   # 训练指导: 38004 the relations' rows (name | 导师 / 徒弟; ActionHandler.handleTargetChoice reads a row's first cell)
    # rankings: 39005 the page's scrolling panel (ScrollPanel; mode 2 puts it in the hidden list's place). Each page
    # (2500) runs layoutFrom(39004), which moves the children after the grid and below its top up by each hidden
    # one's height, again on every page: so the hidden ones come after the buttons. Not 1, 3, 8, 9, 10: nothing fills them, and the code only shows or hides them (a tap on 3 calls
    # MenuNavigator.open, which does nothing): empty buttons. 7 holds the gauge a server's 2500 puts into it (shown then)
    39: 'l2 / g4 / b7- p5',
    41: 'l11 g17',
    43: 'g15x2x5 m17',
    # shop / mall: 44003 the goods (ActionHandler.applyItemAction: a cell each, icon, name and price below it: UiHelper.drawItemRow),
    # three columns of 160 (a name of four characters whole), rows of 64 (the price line under the name); 44004 gold and bag
    # count (buildItemPanel: 4 cells)
    # (44002 keeps the tapped goods' text in its tooltip; nothing draws or handles it: hidden, no empty button)
    44: 'l1 b2- g3x3x4:480x256 g4x4x1 m5',
    # NPC list: 45004 tabs (Dialogs.updateTitleState; tab 0 must read 玩家 = menuLabels[148], the units' tag,
    # ActionHandler.applyItemAction), 45003 rows icon | name | Lv or [x.y] (row select: the menus read cells 0/1), 45009 its header;
    # its rows are 64 tall: a player's icon is a card 60 wide (ItemTags.cardFromIndex 4956060, drawn 60 tall)
    45: 'l4:230x26 b9 / g3x3x5:460x320',
    46: 'tp2',   # the security password page (GameHud.createPasswordPage: 安全锁's 打开加锁): its text shows masked
    # map cursor: 7 the cursor's button (a tap on any child is its fire key: 添加 / 拆除, Dialogs.handleTouch), 14 its
    # tile; 9 and 10 only mark where Dialogs.drawPetLabels (which nothing calls) would draw arrows, and 16 shows in the
    # modes 2 and 3 only (openPanel): hidden, not empty buttons over the map
    48: 'b7 b9- b10- b14 m15 b16-',
    # the message (ScreenManager.showMessage; Dialogs.applyFlags sizes its lines 10 taller than the text, and
    # alignByFlags puts them 5 down, the text centred): its lines in a box (MENU_STYLE), 240 wide
    50: 'm1:240x60 m2:240x60 m3:240x60 g4',
    51: 'l4 g6',
    # enchant: 2 the target, 3 the four offered effects (their codes in upAction, toggled by list 5), 4 the rolled
    # effect's group, 7 the current / 10 the new effect (52011 shows one; 52001 keeps it: 1534/27), 6 附魔 (1534/26),
    # 8/9 all / none. Each 2500 row runs layoutFrom, which moves the children after it up by the height of each
    # hidden one: so 7 and 10 come last in the order (a row each: 10, shown by 切换 in 7's place, moves up into it
    # at the next row and back when hidden) and the buttons, placed under them, before them
    52: 'g2x1x1 g3x1x4 g4x1x4 l5:120x110 / b1:110x34+6+252 b6:110x34+122+252 b8:110x34+238+252 b9:110x34+354+252 '
        'b11:110x34+470+252 g7x1x1:230x34+6+172 g10x1x1:230x34+6+212-',
    # socket: 1 picks the equipment (chooser), 2 the equipment, 3 its holes (Dialogs.handleSocket), 4 a note
    53: 'b1 b2:230x34 / g3x4x1:460x40 / b4:460x34',
    56: 'g3',
    # forge/craft: 1 the refusal text ("" = none; Dialogs.handleForge shows it instead of sending), 4 the item row,
    # 5 the price/material row, 20 确定; 3 (hidden by 强化, 2882) and the ones a mode shows (applyActionEffect:
    # 9/10, 21, 22, 24, 31, 40/41) after them. Each of the mode's hides and each 2500 row runs layoutFrom, which
    # moves the children after it in this order up by the height of each hidden one, again on every call: so what
    # may be hidden comes after what the window always shows
    # (not 7: the modes hide it, nothing fills or handles it: an empty button under 确定)
    57: 'b1:460x34 b20 / g4x3x1:460x40 / g5x3x1:460x40 / g6 g8x3x1 / g3x3x2 b9- g10x3x1- b21- b22- b24- b31- l40- b41-',
    59: 'g3x1x5',
    60: '',
    61: '',
    # window 66's pages (任务详情, 阵营声望, 日记: GameHud.setupInventoryPage): 3 the server's label, 4 the tree of rows the
    # server sends at once (no paging: the stand-in's pages keep to its eight rows)
    66: 'b3 s4x2x8:300x320',
    67: 'g7 m8 b9 b20',
    68: 'g2 g3',
    70: 'g16 g17 g20x1x1',
    72: 'g8 b24',
    # coin shop (账号充值): 73014 the goods, a row each (the server's cells: the coins, the price), its two columns wide
    # enough for their words (at 56 "100金币" ran over "10元")
    73: 'g13 g14x2x3:300x120 g24 g25',
    84: '',
    # list dialog: the tabs 11; 21-22 shown by tab 0, 32-33 (领取, 查看) by tab 1 in a row at the bottom, the list 13
    # (a notice a row, a column as wide as the format's byte allows) and 14 under it by tab 2. A page of 13 (2500) runs layoutFrom(88013), which
    # moves the children after it and below its top up by each hidden one's height, for good: so what a tab hides
    # comes before 13. Not 10, 12, 31: nothing fills or handles them (the code only shows, hides or focuses them)
    88: 'l11:230x110 / | b21- b22- b32:110x34+6+248- b33:110x34+122+248- | g13x1x3:250x120 / b14',
    89: 'm3 b4 l5',
    # three request rows: 3 label, 4 grid (item, name), 5/6 accept/refuse, 7 timer; openListWindow fills and shows
    # 24, 14, 4 in this order, and an answer moves the ones below up (tryConsume): the first group on top. A timer's
    # count is the seconds left and a colour (updateTimerEntry): ItemSlot.paint draws it so at 10 px or less (BARS)
    # Not 3, 13, 23: setRangeEnabled shows them with their group, but nothing fills them (a tap closes the window,
    # as on any child but the view / take / decline ones): empty buttons
    90: 'g24x2x1- b25- b26- b27:110x8- / g14x2x1- b15- b16- b17:110x8- / g4x2x1- b5- b6- b7:110x8-',
    # the picker (ActionHandler.openEntryList): 93005 its cells, an icon each (a skill's is 60 wide)
    93: 'g5x4x3:280x144 l6 m7 b8 b9',
    94: '',
    # bag: 95001 tabs (kind names), 95005-95016 the 12 equipment slots, 95023 bag grid (cells 60 wide: an item's
    # slot takes its icon's frame width, 60, ItemSlot.setOverlay)
    95: 'l1:360x26 m21 b22 / b5..16:60x40 / g23x6x4:360x160 g24 b26',
    96: 'b2 b3',
    103: 'm1',
    104: 't7 g9x1x1 g20',
    105: 'g6x2x5',
    110: 'm1:500x300',   # the help text (帮助说明 in the login menu): its ScrollMenu holds the text (HELP)
    114: 't7 tp8 tp9 b10 b11 b12',
    118: 'm1 g2 b3',
    # key settings: 5 the keys of the hot bar (SessionState.normalItems), 6 the other keys (altItems); 8 the
    # restore-defaults prompt (ActionHandler.buildOptionsList). 9 would ask the same (buildOptionsList takes 8 and 9
    # alike) and nothing else reads it: a second button of the same word, so the layout has 8 alone
    122: 'g5x4x3 g6x4x3 / b8',
    145: 'l3 g4 g5',
    # 146005: one row per pet or mount (ActionHandler.populateRows' row mode: icon, name, Lv, -, state; the row's
    # menu and profile read the cursor row's first cell, GameScene.findEntity(.., 1000)); 146006: the count of pets
    # and mounts (SceneController.fillStatus: icon, n/most)
    146: 'l4 g5x5x4:460x160 g6x2x1',
}
# First focus where the first widget is not it (character select: the slots 11001-11003; auto-potion: its first
# threshold, past the label; the view / choice 9: its options 9006, not the model 9010 first in its order, which
# the focus would give a box).
FOCUS = {11: 1, 95: 23, 17: 5, 9: 6}   # the bag opens with the cursor in its grid 95023 (refreshPanel reads its cell)
FOCUS[57] = 20   # the forge window: 确定 (its first child, the refusal text 57001, is a label)
# ListBox items the code reads back by label (Dialogs.updateTab: the tab names).
LIST_ITEMS = {7003: '基础_战斗_状态', 8003: '基础_战斗_状态',
              # MainScene's menu 0-8, in the words of the code's own menus for what each opens (生活技能: 51, 任务详情:
              # 1101 page 22, the bag, 社交关系: openChannel 2, the guild, 战斗技能: 36, 系统功能, 活动详情, shortcut 36)
              3017: '生活技能_任务详情_背包物品_社交关系_公会_战斗技能_系统功能_活动详情_快捷栏',
              95001: '全部_装备_道具_材料_任务_临时',   # bag tabs: item kinds (ItemTags.tagFromName)
              25012: '身上装备_背包装备',   # the repair window's groups (getListByType 0 / other)
              52005: '特效一_特效二_特效三_特效四',   # enchant: one toggle per offered effect (52003's rows)
              51004: '制作_采集', 45004: '玩家_NPC', 23008: 'General_Options_Sound',
              # settings (ActionHandler.handleSettingsEvent reads them by index): 23012 toggles (0: the server's
              # trade setting, 1056/31, its state 1056/33-34; 1-3 flip optionA, Dialogs.enabled, optionB, which
              # nothing reads), 23015 the lines of chat shown on the map (MainScene.menuMode 1-3: showBubble keeps
              # 0, 2 or 4) and the minimap's marks (UiHelper.mode 1 hides the kinds -6..-4, 2 shows them),
              # 23037 presets (speed levels 1-3), 23038 on/off pairs, 23040 kind 1-3
              23012: 'Trades_No effect 1_No effect 2_No effect 3',
              23015: 'Chat: none_Chat: 2 lines_Chat: 4 lines_Minimap: simple_Minimap: full',
              23037: 'Preset 1_Preset 2_Custom', 23040: 'Kind 1_Kind 2_Kind 3',
              # 23038: MainScene.flagBits 2 draws other figures plain (Creature.draw: their shadow box), 1 hides the
              # names but the player's own and the target's
              23038: 'Figures: full_Figures: plain_Names: all_Names: own_Move off_Move on_Minimap on_Minimap off_Debug on_Debug off',
              # the list dialog's tabs (Dialogs.handleMenuSelection): 0 system notice, 1 daily activity, 2 the 2402 list
              88011: '系统公告_每日活跃_公告列表',
              # the skill window's tabs (ActionHandler.handleSelection by index): 0 the slots, 1 active, 2 passive skills
              36002: '技能栏_主动技能_被动技能'}
# the chat channels dialog's rows (Dialogs.showOptionFlags gives list 1011 an icon a row, bit i of channelMask; a tap
# on row i flips it and sends ActionHandler.sendFilterToggle's channel i: 2021, 2001, 2003, 2004, 2017, 2005), each
# in the word the chat window names that channel by (ActionHandler.classifyMessage)
LIST_ITEMS[1011] = '世界_私聊_组队_公会_阵营_系统'
# ListBox item widths where the items sit side by side (ListBox columns = width / item width): the
# profile tabs 7003/8003 (a tap on a tab picks it).
LIST_ITEM_WIDTH = {7003: 76, 8003: 76, 36002: 96, 45004: 76}
LIST_ITEM_WIDTH[23008] = 100   # the settings' page tabs (General, Options, Sound) side by side: a tap picks one
# ListBox row heights other than 26: the chat channels dialog's six rows (1011) at 24, all in view between the top of
# the dialog and OK / Cancel (Dialogs.showOptionFlags centres the list on the screen)
LIST_ROW_HEIGHT = {1011: 24}
# Grid styles: 8192 = a scrolling grid (ItemGrid.init sets up its window); the item windows fill
# these and scroll them (ActionHandler.applyItemAction): bag 95023, warehouse 19001/19005, shop 44003.
GRID_STYLE = {45003: 8192 | 32, 145005: 8192 | 32, 146005: 8192 | 32, 95023: 8192, 19001: 8192, 19005: 8192, 44003: 8192, 25015: 8192, 93005: 8192}  # 93005: the item picker (trade, ..); 145005 window 145 (周边玩家, 特殊商店, pets): rows, its menus read the row's first cell
GRID_STYLE[36007] = 8192   # the skill window's learned skills: ItemGrid.init makes its scroll state, which ActionHandler.fillItemGrid scrolls once it sets the style
# Text field lock bits by field id (ScreenManager: 0x08 digits = mode 1, 0x04 keypad letters); numeric fields
# are read with TextField.getNumber, which reads mode 1 only. (The dialog's 1003 stays 0: its openers set modes.)
TEXT_LOCK = {16002: 0x08, 16004: 0x08, 16008: 0x08, 16021: 0x08, 16022: 0x08, 20028: 0x08}  # numeric (getNumber); 20028 the trade's gold
# Full-screen scenes (placed at 0,0, 800x480); the others are centred windows.
FULL = {2, 3, 4, 10, 11, 60, 61, 84}
# Each scene with widgets lies on a plain panel that covers what is under it: its first child, an ItemSlot of
# style 32 (a plain fill) and 16 (not scrolled) over the whole scene (offset 999, no text, no neighbours; GameScene
# gives it no tap or focus). Not the main scene 3 (over the map), the loading window 61 (GameView draws it over
# the loading screen), the world map 84 (Dialogs.drawArena fills the screen), the map cursor 48 (over the map),
# the message window 50 (Dialogs.alignByFlags moves and sizes it) and the popup menus 28 (ServerConnection sizes
# and places their list of buttons wherever the menu opens).
NO_PANEL = {3, 28, 48, 50, 61, 84}
# bars (an ItemSlot's count): no neighbours and none names them, as Widget.readEntry gives a child with one a
# background (style 1) that covers the bar. The timed list's timers (ActionHandler.updateTimerEntry)
BARS = {90007, 90017, 90027}
BARS.add(9010)   # and the choice window's model (2030/3 loads it into 9010): drawn bare, no empty box without one
# labels that take no tap (no neighbours: no button look), with the style they are drawn in: 512 a light badge
# (UiHelper.drawBadgeBox), where the code's text is dark (the volumes' "%": *1, colorPalette[1]; the settings'
# headings 23028 / 23029 take colorPalette[3]); 23050, the sound page's own box, nothing (its rows are apart)
LABEL_STYLE = {23028: 512, 23029: 512, 23053: 512, 23058: 512, 23050: 0, 17001: 0, 17002: 0}
# and the list dialog's 88021 / 88022, which its 系统公告 tab shows and nothing fills (Dialogs.handleMenuSelection reads
# 88022's place for the tab's height, so they stay): no empty buttons
LABEL_STYLE.update({88021: 0, 88022: 0})
# the forge window's refusal text 57001 (Dialogs.handleForge reads it, the server fills it, "" when it may) and the socket
# window's note 53004 (the server's text): labels, no empty buttons
LABEL_STYLE.update({57001: 0, 53004: 0})
# pages emitted after the others, in this order (their place stays): the character window's 基础 pages run
# layoutFrom(7007) (own) / layoutFrom(7032) (another's), which moves every child after the start and below its top
# up by each hidden one's height: the other pages (战斗 7009, 状态 7012 / 7013), all hidden then, went off the window
LATE_PAGES = {7: (2, 1)}
LATE_PAGES[8] = (1,)   # and the pet's (8): its 基础 page's layoutFrom(8007) moved 战斗 8009 and 状态 8010 / 8014 off the window
PANEL_ID, PANEL_STYLE = 999, 16 | 32
# ScrollMenu styles: 32 draws its lines in a box (ScrollMenu.paint; they wrap 8 narrower): the message's lines, which
# it shows over the open window
MENU_STYLE = {50001: 32, 50002: 32, 50003: 32}
# 512 keeps the lines at the bottom, the newest in view as they come (ScrollMenu.updateScroll), the selection starting
# at the newest and counted back from it (getSelectedIndex): the chat window's lines 21001, which ActionHandler appends
# (updateChatPanel) and whose picked line it reads back from the newest (getHistoryItem)
MENU_STYLE[21001] = 512


def panel(scene_id, width, height):
    return child(scene_id + PANEL_ID, 'b', (-1, -1, -1, -1), 0, 0, width, height, True, '', None, style=PANEL_STYLE)
# Labels for the buttons whose meaning the code shows; the others show their id.
LABELS = {2005: 'Menu', 2006: '', 2007: 'Login', 2015: '', 2021: 'Accounts', 2029: 'Options', 2033: 'Remember',
          10002: 'Random', 10022: 'Create', 10023: 'Back', 10025: '', 10026: '', 10017: '', 10018: '',
          11022: 'Enter', 11023: 'Back', 11024: 'Delete', 1007: 'OK', 1008: 'Cancel',
          25014: '修理全部',   # the repair window's bulk repair (ActionHandler.handleRepair)
          53001: '选择装备',   # socket: the equipment chooser (Dialogs.handleSocket)
          57001: '', 57020: '确定',   # forge: the refusal text starts empty; 确定 (Dialogs.handleForge)
          52001: '保存', 52006: '附魔', 52008: '全选', 52009: '全不选', 52011: '切换',   # enchant (Dialogs.handleEnchant)
          19003: '存入', 19007: '取出',   # the warehouse's deposit / withdraw (menuLabels 75/76, read back by text)
          114010: 'Agreement', 114011: '√', 114012: 'Register'}   # registration: the agreement box shows its tick
LABELS.update((i, '') for i in range(11001, 11013))   # models, frames, level and name labels
LABELS[122008] = 'Defaults'   # key settings: restore the defaults (notices[55] asks)
LABELS[2014] = ''   # login: nothing handles it; 1055/2 (a guest registered) hides it
LABELS.update((i, '') for i in (10004, 10005, 10006, 10010, 10011, 10012))   # role creation: portraits, models (Dialogs.shiftSlotIndex)
# the system menu (Dialogs.handleShopAction): 商城 (needs level 5), 32002 set by openChannel (游客注册 / 账号充值),
# rankings (window 39: 战力, 等级, 财富), key settings (122: 按键设置), the settings (23), 1531/7 to the server,
# the safety lock (安全锁说明), a text entry (请输入, 100 characters), the server's page 150000 (2032/102), the list
# dialog (88: 系统公告), switch role and exit (notices 210, 211)
LABELS.update({32001: '商城', 32002: '', 32003: '排行榜', 32004: '按键设置', 32005: '游戏设置', 32006: '通知服务器',
               32007: '安全锁', 32008: '输入文字', 32009: '系统页面', 32010: '系统公告', 32011: '切换角色', 32012: '退出游戏'})
# settings: 17 selects targets nearby (MapView, moveFlags bit 16 clear), 18 the chat channels shown (Dialogs.showOptionFlags),
# 19 the auto-potion page (自动吃药); sound: 51 / 56 switch music / effects, 52-53 / 57-58 the volume bar and % (set by
# configureMode), 50 nothing
LABELS.update({23017: 'Auto target', 23018: 'Channels', 23019: 'Auto potion', 23051: 'Music', 23056: 'Effects'})
LABELS.update((i, '') for i in (23050, 23052, 23053, 23057, 23058))
LABELS.update({6009: '上一项', 6010: '下一项'})   # NPC talk: the option list's choice up / down
LABELS[21009] = '好友'   # chat: the friends list (Dialogs.makeEntryFor 7)
LABELS[44002] = ''       # shop: keeps the goods' text in its tooltip (refreshPanel); nothing handles it
LABELS.update((i, '') for i in range(95005, 95017))   # bag: the equipment slots (refreshSlots: the item or the slot's art)
LABELS.update({95022: '', 95026: '整理'})   # bag: the player's model; 1009/56 orders the bag (not on the 临时 tab)
LABELS.update({90000 + g + k: t for g in (0, 10, 20) for k, t in ((5, '接受'), (6, '拒绝'), (7, ''))})   # the timed list 90: take / decline (ActionHandler.tryConsume reads digits 5 / 6)
LABELS[110001] = HELP   # the help window's text: loadItem reads a ScrollMenu's lines ("_" between them) from the layout
# The words of the rest: what each one's handler does; the ones the code or the server fills, and the
# ones nothing handles, start empty.
# profile (7, Dialogs.handleActorMenu): the server fills level, name and experience (7005-7007), the equipment
# (7034-7045) and the values (7052-7054, 7076); 7028 the model, 7055-7067 / 7079 the attribute icons; another
# player's page: 私聊, 交易 (1056/1), 决斗 (1157/2), 组队 (1023/6 or 2), 加友 (1019/10), 训导 (notices[272]; state 11
# sets 7046-7048 itself); 7072 the 角色战力 rankings (openWindow 0); 7077 sends the points spent (1128, applyStep)
LABELS.update((i, '') for i in [7005, 7006, 7007, 7028] + list(range(7034, 7046)) + list(range(7052, 7080)))
LABELS.update({7046: '私聊', 7047: '交易', 7048: '决斗', 7049: '组队', 7050: '加友', 7051: '训导', 7072: '战力', 7077: '确认加点'})
LABELS.update((i, '') for i in [8005, 8006, 8007, 8028] + list(range(8032, 8040)))   # pet profile: filled, or nothing
LABELS.update({9009: '', 9010: ''})   # choice: the question (makeChoice), the model (PacketDispatcher)
LABELS[9003] = ''   # choice: its text (the user agreement's pages fill it; 安全锁说明 and 1032/99 leave it empty)
LABELS.update({15001: '搜索队伍', 15002: '创建队伍'})   # teams (Dialogs.handleCommand2): the search form (16), a new team
# team form (16, Dialogs.handleTeamForm): 16001 / 16012 set by the openers, 16013 closes (返回, as the search sets
# it), 16015 / 16016 pick the mode sent (5 / 9), 16020 the search's flag; 16005 / 16007 open a form whose text no
# field takes; the others are labels nothing fills
LABELS.update((i, '') for i in (16001, 16003, 16005, 16007, 16009, 16010, 16011, 16012, 16014, 16017, 16018, 16019))
LABELS.update({16013: '返回', 16015: '模式5', 16016: '模式9', 16020: '筛选'})
LABELS.update({19008: '查看申请', 19009: '申请领取'})   # guild warehouse: the claims (68, 1009/138), a claim (1009/137)
LABELS.update({20017: '锁定', 20018: '确认交易', 20019: '取消交易', 20023: '聊天'})   # trade: 1056/9, 1056/10, 1056/4, the chat form
LABELS[21012] = '私聊对象'   # chat: whom to whisper (选择好友 / 输入ID)
LABELS[20024] = ''   # trade: the partner's lines (ActionHandler.updateChatPanel); empty, a tap moves to 20023 (Dialogs)
LABELS[43017] = ''   # team: the tapped row's text (Dialogs.applyGroup loads it)
LABELS.update({23028: 'Presets', 23029: 'Display', 25020: ''})   # settings' coloured headings, the repair window's empty-list label
LABELS.update({17001: '生命', 17002: '法力'})   # auto-potion: its rows (BattleController: 17005 / 17006 health, 17007 / 17008 energy)
# the social menu (Dialogs.openChannel 2): friends (12), the character window (1127/1), 训练指导 (38, 1132/28),
# 阵营声望 (66, 1101/1), the own introduction (1127/6)
LABELS.update({32013: '好友', 32014: '角色信息', 32015: '训练指导', 32016: '阵营声望', 32017: '个人介绍'})
LABELS.update({38004: ''})   # mentors: handled as rows only
LABELS.update((i, '') for i in (39007, 45009))   # rankings; the NPC list's header
LABELS.update((i, '') for i in (48009, 48010, 48014, 48016, 53002, 53004))   # map cursor's marks; socket's item, note
LABELS[48007] = '添加/拆除'   # map cursor: its fire key offers 添加 / 拆除 (Dialogs.handleTouch, mode 1)
LABELS[48015] = ''   # map cursor: the server's text (2499/3, PacketDispatcher) fills it
# forge (57, Dialogs.handleForge): 57021 / 57022 ask the server's choices (a list menu), 57024 sends 1521/22
LABELS.update({57007: '', 57009: '', 57031: '', 57041: '', 57021: '选择', 57022: '选择', 57024: '其他'})
LABELS.update({66003: '', 67009: '', 67020: '', 72024: '', 96002: '', 96003: '', 118003: ''})
# list dialog (88, Dialogs.handleDialogResult): 88014 opens screen 4 (the servers), 88032 sends 1314/5, 88033 views
# its item (1032/27)
LABELS.update({88021: '', 88022: '', 88014: '服务器列表', 88032: '领取', 88033: '查看'})
LABELS.update({89004: '前往', 93008: '确定', 93009: '取消'})   # travel (requestTravel); the item picker
W, H = 800, 480


def entry(nb, x, y, w, h, style=0, flags=8):
    """Widget.readEntry: neighbours left,right,up,down (byte offsets, -1 none), x,y,w,h, colour,
    extra, style, flags (8 = shown)."""
    return struct.pack('>bbbbhhhhiihb', *nb, x, y, w, h, 0, 0, style, flags)


def utf(s):
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b


def child(cid, kind, nb, x, y, w, h, shown, text, grid, icon=0, style=0):
    if kind == 'b':
        return struct.pack('>ib', cid, 2) + entry(nb, x, y, w, h, style, flags=8 if shown else 0) + utf(text) + \
            struct.pack('>ibbb', icon, 0, 0, 0)
    if kind in ('t', 'tp'):
        return struct.pack('>ib', cid, 7) + entry(nb, x, y, w, h, flags=8 if shown else 0) + \
            struct.pack('>b', 16) + utf('') + struct.pack('>b', 2 if kind == 'tp' else TEXT_LOCK.get(cid % 100000000, 0))
    if kind == 'm':
        return struct.pack('>ib', cid, 11) + entry(nb, x, y, w, h, MENU_STYLE.get(cid % 100000000, 0), flags=8 if shown else 0) + utf(text)
    if kind == 'p':  # a scrolling panel (ScrollPanel, loadItem type 13): the entry only
        return struct.pack('>ib', cid, 13) + entry(nb, x, y, w, h, flags=8 if shown else 0)
    if kind == 'l':
        return struct.pack('>ib', cid, 4) + entry(nb, x, y, w, h, flags=8 if shown else 0) + \
            struct.pack('>b', 0) + utf(LIST_ITEMS.get(cid % 100000000, '')) + struct.pack('>bBBi', 2, min(LIST_ITEM_WIDTH.get(cid % 100000000, w), 255), LIST_ROW_HEIGHT.get(cid % 100000000, 26), 0)
    cols, rows = grid
    cw, rh = w // cols, h // rows
    return struct.pack('>ib', cid % 100000000 + 300000000 if kind == 's' else cid, 12) + \
        entry(nb, x, y, cw * cols, rh * rows, GRID_STYLE.get(cid % 100000000, 0), flags=8 if shown else 0) + \
        struct.pack('>b', cols) + bytes([cw] * cols) + struct.pack('>b', rows) + bytes([rh] * rows) + b'\0'


SIZE = {'b': (110, 34), 't': (230, 30), 'tp': (230, 30), 'm': (350, 60), 'l': (230, 110), 'p': (350, 60)}


def parse(spec):
    """Tokens: kind + offset ['..' last offset] ['x' cols 'x' rows] [':' W 'x' H] ['@' icon] ['-' hidden];
    '/' starts a new line, '|' a new page (pages overlap: the code shows one page at a time)."""
    out = []
    for tok in spec.split():
        if tok in '/|':
            out.append(tok)
            continue
        m = re.fullmatch(r'(tp|[btmlgsp])(\d+)(?:\.\.(\d+))?(?:x(\d+)x(\d+))?(?::(\d+)x(\d+)(?:\+(\d+)\+(\d+))?)?(?:@(\d+))?(-?)',
                         tok)
        kind, first, last, c, r, w, h, ax, ay, icon, hidden = m.groups()
        for off in range(int(first), int(last or first) + 1):
            out.append((off, kind, not hidden, (int(c), int(r)) if c else (4, 3), int(icon or 0),
                        (int(w), int(h), int(ax), int(ay)) if ax else (int(w), int(h)) if w else None))
    return out


def place(items, width):
    """Shelf packing, left to right, 6 px gaps. Returns [(off,kind,shown,grid,x,y,w,h,icon)], height."""
    x = y = 6
    shelf = page_top = bottom = page = 0
    out = []
    for it in items:
        if it == '/' or it == '|':
            y, x, shelf = y + shelf + 6 if shelf else y, 6, 0
            if it == '|':
                page += 1
                page_top = page_top or y
                bottom = max(bottom, y)
                y = page_top
            continue
        off, kind, shown, grid, icon, size = it
        if size and len(size) == 4:
            out.append((off, kind, shown, grid) + size[2:] + size[:2] + (icon, page))
            bottom = max(bottom, size[3] + size[1])   # the window reaches below it
            continue
        if size:
            w, h = size
        elif kind in 'gs':
            w, h = min(grid[0] * (150 if grid[0] <= 2 else 56), width - 12), min(grid[1] * 40, 240)
        else:
            w, h = SIZE[kind]
        if x + w > width - 6:
            x, y, shelf = 6, y + shelf + 6, 0
        out.append((off, kind, shown, grid, x, y, w, h, icon, page))
        x += w + 6
        shelf = max(shelf, h)
    return out, max(bottom, y + shelf) + 6


def neighbours(placed, i):
    """The nearest child in each direction (left,right,up,down) by centre, as offsets; a page's
    widgets look at their page and the common ones (page 0), the common ones at page 1."""
    placed = [p + (0,) * (10 - len(p)) for p in placed]
    x, y, w, h = placed[i][4:8]
    pages = {0, placed[i][9]} if placed[i][9] else {0, 1}
    cx, cy = x + w / 2, y + h / 2
    best = [None] * 4
    for j, p in enumerate(placed):
        off, (x2, y2, w2, h2) = p[0], p[4:8]
        if any(q[4:8] == p[4:8] for q in placed[j + 1:]):
            continue  # under a later child of the same place (a frame under its slot)
        if j == i or p[9] not in pages:
            continue
        dx, dy = x2 + w2 / 2 - cx, y2 + h2 / 2 - cy
        for d, ok in enumerate((dx < 0 and abs(dy) < h, dx > 0 and abs(dy) < h,
                                dy < 0 and abs(dx) <= abs(dy) * 4, dy > 0 and abs(dx) <= abs(dy) * 4)):
            dist = abs(dx) + abs(dy) * 2 if d < 2 else abs(dy) + abs(dx)
            if ok and (best[d] is None or dist < best[d][0]):
                best[d] = (dist, off)
    return [b[1] if b else -1 for b in best]


def layout(t, items):
    full = t in FULL
    widest = max([p[6] for p in place(items, W - 40)[0]] or [0])
    width = W if full else max(240, min(W - 40, max(120 * min(len(items), 5), widest) + 12))
    placed, height = place(items, width)
    if height > H - 10:
        width = W - 40
        placed, height = place(items, width)
    if full:
        height = H
    elif not placed:
        width, height = 400, 240
    first = next((p[0] for p in placed if p[2] and p[1] != 'm'), placed[0][0] if placed else 0)
    focus = FOCUS.get(t, first)
    right = placed[-1][0] if placed else 0
    # scene: category 1; style 0x1000 (centred across, children not shifted) or 0x800 (centred)
    out = struct.pack('>ib', 100000000 + t * 1000, 0) + entry((-1, -1, -1, -1), 0, 0, width, height,
                                                            0x1000 if full else 0x800)
    panelled = placed and t not in NO_PANEL
    out += struct.pack('>bbbb', focus, focus, right, len(placed) + (1 if panelled else 0))
    if panelled:   # a window's children move down by UiHelper.layoutBounds[10] (5 on 800x480): so does its panel
        out += panel(100000000 + t * 1000, width, height if full else height - 5)
    nav = [p for p in placed if t * 1000 + p[0] not in BARS and t * 1000 + p[0] not in LABEL_STYLE]
    late = LATE_PAGES.get(t, ())
    for i, (off, kind, shown, grid, x, y, w, h, icon, _) in sorted(enumerate(placed), key=lambda p: late.index(p[1][9]) + 1 if p[1][9] in late else 0):
        cid = 100000000 + t * 1000 + off
        nb = neighbours(nav, nav.index(placed[i])) if placed[i] in nav else (-1, -1, -1, -1)
        out += child(cid, kind, nb, x, y, w, h, shown,
                     LABELS.get(t * 1000 + off, str(t * 1000 + off)), grid, icon, LABEL_STYLE.get(t * 1000 + off, 0))
    return out


def dialog():
    """Type 1, the dialog (Dialogs.openDialog): 1001 title, 1002 message (an ItemSlot: the countdown
    dialog counts in it), 1003 field, 1004/1005 extra labels, 1006 choices, 1007 OK / 1008 Cancel
    (neighbours; first focus 1007), 1009 / 1010 / 1013 the buy dialog's header, 1011 the chat channels
    (Dialogs.showOptionFlags), all hidden."""
    # The buy dialog (ActionHandler.handleItemUse, Dialogs.refreshHeader) shows 1013 商品单价 beside 1009 (icon, unit
    # price) under the goods' text, 1010 输入数量 before the field 1003 (which it narrows), then runs layoutFrom(1001):
    # that moves each child after 1001 in this order up by the heights of the hidden ones before it, so the
    # children it shows come first, each in its row, and the ones it hides (2, 6, 4, 5, 11) after OK / Cancel
    items = [(1, 'm', True, None, 10, 8, 340, 100), (9, 'g', False, (2, 1), 115, 112, 230, 24),
             (13, 'b', False, None, 10, 112, 100, 24), (10, 'b', False, None, 10, 140, 100, 28),
             (3, 't', True, None, 10, 140, 340, 28),
             (7, 'b', True, None, 40, 190, 120, 32), (8, 'b', True, None, 200, 190, 120, 32),
             (2, 'b', True, None, 10, 112, 340, 24), (6, 'l', False, None, 10, 112, 340, 60),
             (4, 'b', False, None, 10, 140, 165, 20), (5, 'b', False, None, 185, 140, 165, 20),
             (11, 'l', False, None, 80, 36, 200, 144)]
    # keys: title (first focus of Dialogs.openDialog) -> OK; up from OK/Cancel -> the field (when shown: a
    # dialog that asks for text, e.g. the delete-role password, the activation code); OK <-> Cancel
    nb = {1: (-1, -1, -1, 7), 3: (-1, -1, 1, 7), 6: (-1, -1, 1, 7), 7: (-1, 8, 3, -1), 8: (7, -1, 3, -1)}
    # 360x230, centred both ways (0x800); 0x1000: children not shifted. OK / Cancel lie below a list of three
    # choices (1006 from 112, 26 a row), which comes after them in the order
    out = struct.pack('>ib', 100001000, 0) + entry((-1, -1, -1, -1), 0, 0, 360, 230, 0x1800)
    out += struct.pack('>bbbb', 7, 7, 8, len(items) + 1) + panel(100001000, 360, 230)
    for off, kind, shown, grid, x, y, w, h in items:
        out += child(100001000 + off, kind, nb.get(off, (-1, -1, -1, -1)), x, y, w, h, shown,
                     {2: '', 7: 'OK', 8: 'Cancel'}.get(off, ''), grid)
    return out


# MainScene (type 3): 3003 bag alert,
# 3005 toggle panel, 3006-3009 HUD buttons, 3010/3011 chat lines, 3012 target grid, 3013 path panel,
# 3015-3021 the menu (3017 its list, 3019 its frame, 3021 close), 3020 bottom bar, 3022 map name,
# 3028-3036 shortcut slots, 3040-3043 group toggles (left neighbour even: MainScene.toggleGroup
# flips leftAction's parity). MainScene moves most of them itself.
MAIN = [
    (3, 'b', (740, 135, 50, 40)), (5, 'b', (744, 374, 56, 30)),   # 5: MainScene puts it right, above the slots: this size clears them
    (6, 'b', (220, 4, 60, 34)), (7, 'b', (206, 44, 80, 34)), (8, 'b', (300, 4, 80, 34)),
    # 10 / 11 / 12: the revive box (MainScene.showMenu: the frame 10, MainScene.paint draws it across the middle of the
    # screen, UiHelper.layoutBounds[5] and [6], twice image 70020's width; the message 11 and the choices 12 in it;
    # showMenu sets their y and keeps their x)
    (9, 'b', (600, 4, 60, 34)), (10, 'm', (220, 320, 360, 40)), (11, 'm', (230, 360, 340, 40)),
    (12, 'g', (240, 60, 320, 40)), (13, 'g', (300, 60, 200, 40)),
    # 19 the menu's frame, before what lies on it (a later child is drawn over and tapped before an earlier one)
    (19, 'b', (290, 140, 220, 250)),
    (15, 'b', (300, 150, 100, 34)), (16, 'b', (300, 190, 100, 34)), (17, 'l', (300, 230, 200, 120)),
    (20, 'b', (740, 440, 56, 36)), (21, 'b', (410, 150, 90, 34)),
    (22, 'b', (4, 4, 120, 30)),
] + [(k, 'b', (644 - (k - 31) * 56 if k >= 31 else 700 - (k - 28) * 56, 390 if k >= 31 else 340, 50, 40))
     for k in range(28, 37)] + [
    (40, 'b', (0, 0, 42, 42)), (41, 'b', (758, 0, 42, 42)), (42, 'b', (0, 428, 42, 42)),
    (43, 'b', (758, 428, 42, 42)),
]
MAIN_HIDDEN = {15, 16, 17, 19, 21, 13, 12, 10, 11}   # 10-12: shown by showMenu (the player dead), hidden by hideOptions
# 15 asks the server's page 150002 (推荐玩法, as the code's menu says), 16 opens the NPC list (Dialogs.openStore: NPC列表)
MAIN_LABELS = {3: 'Bag!', 5: 'Panel', 6: 'System', 7: 'Chat', 8: '', 9: 'Menu', 15: '推荐玩法', 16: 'NPC列表',
               10: '', 11: '', 19: '', 20: '', 21: 'Close', 22: '', 40: '+', 41: '+', 42: '+', 43: '+'}   # 6: the system menu (Dialogs.openChannel 1); 10/11: MainScene.showMenu fills them


# grid columns and rows: 3012 the choices MainScene.showMenu lists (2031: the revive choices 回城复活 / 原地复活, a
# column each wide enough for their words), 3013 the path panel
MAIN_GRIDS = {12: (2, 1), 13: (4, 1)}


# the menu's frame 3019 is a plain fill like a window's panel (GameScene gives it no tap or focus: no neighbour)
MAIN_FRAMES = {19}


def main_scene():
    placed = []
    for off, kind, (x, y, w, h) in MAIN:
        placed.append((off, kind, off not in MAIN_HIDDEN, MAIN_GRIDS.get(off), x, y, w, h))
    nav = [p for p in placed if p[0] not in MAIN_FRAMES]
    out = struct.pack('>ib', 100003000, 0) + entry((-1, -1, -1, -1), 0, 0, W, H, 0x1000)
    out += struct.pack('>bbbb', 0, 0, 0, len(placed))
    for i, (off, kind, shown, grid, x, y, w, h) in enumerate(placed):
        nb = neighbours(nav, nav.index(placed[i])) if off not in MAIN_FRAMES else [-1] * 4
        if off in (40, 41, 42, 43):
            nb[0] = off  # even: the first tap hides the group, the next shows it
        out += child(100003000 + off, kind, nb, x, y, w, h, shown, MAIN_LABELS.get(off, '' if 28 <= off <= 36 else str(3000 + off)), grid,
                     70014 if 28 <= off <= 36 else 0, PANEL_STYLE if off in MAIN_FRAMES else 0)
    return out


def layouts():
    files = {'u1': dialog(), 'u3': main_scene()}
    for t, spec in LAYOUTS.items():
        if t != 3:
            files['u%d' % t] = layout(t, parse(spec))
    return files

# ---------------------------------------------------------------- placeholder images (packs)

# 3x5 pixel font: digits, the NumericLabel symbols and capitals, for words and digits on art.
FONT = dict(zip('0123456789+-/%:ABCDEFGHIJKLMNOPQRSTUVWXYZ!?<>', (
    '111101101101111 010110010010111 111001111100111 111001111001111 101101111001001 111100111001111 '
    '111100111101111 111001001001001 111101111101111 111101111001111 000010111010000 000000111000000 '
    '001001010100100 101001010100101 000010000010000 010101111101101 110101110101110 011100100100011 '
    '110101101101110 111100110100111 111100110100100 011100101101011 101101111101101 111010010010111 '
    '001001001101010 101101110101101 100100100100111 101111111101101 110101101101101 010101101101010 '
    '110101110100100 010101101110011 110101110101101 011100010001110 111010010010010 101101101101111 '
    '101101101010010 101101111111101 101101010101101 101101010010010 111001010100111 010010010000010 '
    '111001010000010 001010100010001 100010001010100').split()))


def draw(w, h, fill, border=None, text='', shape='rect', ink=(255, 255, 255)):
    """One solid shape on a transparent ground: returns (colours, pixel function, transparent index)."""
    colours = [(0, 0, 0), fill, border or fill, ink]
    s = max(1, min((w - 2) // max(1, 4 * len(text)), (h - 2) // 6)) if text else 1
    tw, th = 4 * s * len(text) - s, 5 * s
    tx, ty = (w - tw) // 2, (h - th) // 2

    def pixel(x, y):
        if text and tx <= x < tx + tw and ty <= y < ty + th:
            k, col = divmod((x - tx) // s, 4)
            bits = FONT.get(text[k], '0' * 15)
            if col < 3 and bits[((y - ty) // s) * 3 + col] == '1':
                return 3
        if shape == 'none':
            return 0
        if shape == 'disc':
            r = min(w, h) / 2
            d = ((x + .5 - w / 2) ** 2 + (y + .5 - h / 2) ** 2) ** .5
            return 0 if d > r else 2 if d > r - 1.5 else 1
        if shape == 'hollow':
            return 2 if x < 2 or y < 2 or x >= w - 2 or y >= h - 2 else 0
        return 2 if x == 0 or y == 0 or x == w - 1 or y == h - 1 else 1
    return colours, pixel, 0


def strip(w, h, frames, fills, border, labels=None, shape='rect'):
    """A horizontal strip of frames of w x h, frame k filled fills[k % len] with labels[k]."""
    parts = [draw(w, h, fills[k % len(fills)], border, (labels[k] if labels and k < len(labels) else ''), shape)
             for k in range(frames)]
    colours = [(0, 0, 0)] + [c for p in parts for c in p[0][1:]]

    def pixel(x, y):
        k = min(x // w, frames - 1)
        i = parts[k][1](x - k * w, y)
        return 0 if i == 0 else 3 * k + i
    return colours, pixel, 0


def marks_strip(fw, marks, side=24):
    """Frames fw wide, side high: mark k (fill, label, shape; None: nothing) a side-pixel shape at frame k's left.
    Returns ((colours, pixel, transparent), width, height)."""
    parts = [draw(side, side, m[0], EDGE, m[1], m[2]) if m else None for m in marks]
    colours = [(0, 0, 0)] + [c for p in parts if p for c in p[0][1:]]
    base, k0 = [], 1
    for p in parts:
        base.append(k0)
        k0 += 3 if p else 0

    def pixel(x, y):
        k, fx = x // fw, x % fw
        if fx >= side or not parts[k]:
            return 0
        i = parts[k][1](fx, y)
        return 0 if i == 0 else base[k] + i - 1
    return (colours, pixel, 0), fw * len(marks), side


def strip_size(image_id):
    """(frame width, height) that the strip id names: id % 10000 = WWHH."""
    return (image_id % 10000) // 100, image_id % 100


PANEL, EDGE = (44, 58, 92), (150, 170, 214)
BADGE = (114, 97, 75)   # the badge box's tint (10453850 at 70%) over a window's panel
BADGE_EDGE = (255, 255, 255)   # its edge: drawBadgeBox's own lines on its right and bottom are white
GOLD, RED, BLUE, GREEN, GREY = (230, 180, 40), (200, 40, 40), (40, 90, 220), (40, 170, 60), (110, 110, 110)
HUES = [(200, 60, 60), (60, 160, 70), (60, 90, 210), (200, 150, 40), (150, 70, 190), (40, 160, 170)]
DIGITS = list('0123456789+-/%') + ['', '', ':']
# Item icons 100..106, the stand-in's items (Goods.CATALOGUE's icon; a card's value 15, a cell's "(icon@..": a colour
# and a letter each, so that items tell apart: ItemTags.cardFromIndex 4016060, an item's view 9 cardFromCode 4013838)
ITEM_ICONS = [((220, 40, 40), 'H'),     # 100 红药水
              ((40, 90, 220), 'M'),     # 101 蓝药水
              ((40, 170, 60), 'H'),     # 102 回春丹
              ((170, 170, 185), 'W'),   # 103 铁剑
              ((150, 100, 50), 'A'),    # 104 布衣
              ((230, 180, 40), 'B'),    # 105 皮靴
              ((190, 40, 170), 'G')]    # 106 红宝石
# 3200 金币 and 3201 点券 (the account's coupons, 帐号点券: the mall's price) as cards' marks: (fill, label, shape)
MONEY = [(GOLD, 'G', 'disc'), ((80, 170, 220), 'P', 'rect')]
BAG_MARK = ((150, 100, 60), 'BAG', 'rect')   # 1002: the bag's cells used / all
# function k's mark (frame k - 1): 背包物品 角色信息 (pets) 任务活动 组队 地图寻路 屏蔽 搜索区域 好友仇人 聊天交流 切换目标 (随机 队友 敌对)
# 移动 (左 右 上 下) 查看 切换快捷栏, and one unnamed
FUNCTIONS = [(HUES[k % 6], m, 'rect') for k, m in enumerate(
    ['BAG', 'ME', 'PET', 'Q', 'TM', 'MAP', 'NO', '?', 'FR', 'CH', 'T?', 'TF', 'TE', '<', '>', 'UP', 'DN', 'V', 'SW'])] + [None]
PET_MARKS = [((240, 150, 190), 'PET', 'disc'), ((170, 120, 70), 'RIDE', 'rect')]   # 4300 a pet, 4301 a mount
GRADE_FRAME = 2032828   # image (28 x 28 frames) of the grade frames d2030000 draws round an item's icon
GRADES = [(150, 150, 165), GREEN, BLUE, (170, 70, 220), GOLD]
# the empty worn slots' fills (76262's frames, one a slot: twelve hues round the wheel, dim, so that they tell apart)
SLOT_FILLS = [(140, 56, 56), (140, 98, 56), (140, 140, 56), (98, 140, 56), (56, 140, 56), (56, 140, 98),
              (56, 140, 140), (56, 98, 140), (56, 56, 140), (98, 56, 140), (140, 56, 140), (140, 56, 98)]


def art():
    """[(id, (colours, pixel, transparent), w, h)] for the ids the start-up path and the jobs draw."""
    out = []

    def add(i, w, h, *a, **k):
        out.append((i, draw(w, h, *a, **k), w, h))

    def add_strip(i, frames, fills, border=None, labels=None, shape='rect'):
        fw, fh = strip_size(i)
        out.append((i, strip(fw, fh, frames, fills, border, labels, shape), fw * frames, fh))
    # HUD bars and frames (MainScene, GameView)
    add(40000, 200, 24, PANEL, EDGE)                      # top bar (scaled to the screen width)
    add(40004, 200, 8, GREEN)                              # exp bar fill
    add(40011, 100, 8, RED)                                # HP fill
    add(40012, 100, 8, BLUE)                               # MP fill
    add(40010, 120, 44, PANEL, EDGE)                       # player frame
    add(5530000, 120, 44, (80, 40, 40), (220, 120, 120))   # target frame
    add(5520000, 90, 90, (20, 40, 30), EDGE)               # minimap / status frame
    add(5580000, 120, 20, PANEL, EDGE)                     # team row
    add(5570000, 16, 16, GOLD, shape='disc')               # team emblem
    add(70033, 50, 40, (30, 40, 60), EDGE)                 # shortcut slot frame
    add(70034, 200, 40, (24, 30, 48), EDGE)                # bottom bar (scaled to the width)
    add(70035, 80, 16, PANEL, EDGE)                        # corner footer
    add(40001, 20, 20, (250, 120, 0), text='!', shape='disc')     # unread ring
    add(40026, 40, 40, (250, 120, 0), text='BAG', shape='disc')   # bag full
    add(40025, 40, 40, (220, 60, 60), text='FIX', shape='disc')   # repair needed
    add(40003, 20, 20, GOLD, text='!', shape='disc')              # badge
    add(40002, 24, 24, GREEN, text='F')                   # target icon: friendly
    add(40005, 24, 24, RED, text='H')                     # hostile
    add(40006, 24, 24, GREY, text='N')                    # none
    add(70048, 20, 20, BLUE, text='A', shape='disc')      # faction icons
    add(70049, 20, 20, RED, text='B', shape='disc')
    for job in range(1, 7):                               # job icons 70999 + job
        add(70999 + job, 20, 20, HUES[job - 1], text=str(job))
    add(6003, 100, 10, GREEN)                             # progress fill / background / knob
    add(6004, 100, 10, (40, 40, 40), EDGE)
    add(6005, 10, 14, GOLD)
    add(6000, 20, 20, GOLD, text='1', shape='disc')       # badges
    add(6001, 20, 20, (160, 160, 170), text='2', shape='disc')
    add(40040, 96, 96, (60, 60, 80), EDGE, shape='disc')  # joystick
    add(69999, 24, 24, RED, EDGE, text='X')               # close
    # the revive box's frame (MainScene.paint over 3010): UiHelper.drawDivider tiles 70001 across it from 70022's height
    # down (clipped to the box: a fill, no seams) between the caps 70023 (its sides); drawCloseButton puts 70022 / 70020
    # on its top edge and 70022 under it (1 px, the fill's colour) and the X. 70020's width is half the box's (360)
    add(70020, 180, 1, PANEL)
    add(70001, 40, 240, PANEL)
    add(70022, 40, 1, PANEL)
    add(70023, 2, 240, EDGE)
    add(80007, 60, 30, (60, 90, 150), (255, 255, 255), text='OK')
    add(80008, 60, 30, (60, 90, 150), (255, 255, 255), text='>')       # arrow (mirrored: <)
    # check box off / on, empty cell, dash
    add(70017, 16, 16, (0, 0, 0), (220, 220, 220), shape='hollow')
    add(70018, 16, 16, GREEN, (220, 220, 220), text='V')
    add(70014, 36, 36, (50, 50, 60), (90, 90, 100))
    add(5610000, 36, 36, (50, 50, 60), (90, 90, 100), text='-')
    add(70012, 36, 36, (0, 0, 0), (150, 150, 160), shape='hollow')   # special overlay / focused (70019)
    add(70019, 36, 36, (0, 0, 0), GOLD, shape='hollow')
    # button bar (UiHelper.drawStretchedBar: left half, mirrored right half): normal 70008, focused 70016
    add(70008, 160, 30, (40, 60, 110), (150, 170, 214))
    add(70016, 160, 30, (140, 80, 20), (255, 210, 90))     # dark enough for the light label
    add(70010, 160, 30, (30, 90, 60), (140, 210, 160))     # ItemSlot style 64 bar
    add(70009, 160, 30, (70, 40, 100), (180, 150, 220))    # ItemSlot style 0x8000 bar
    add(70013, 20, 20, (70, 70, 80), (120, 120, 130), text='+')   # empty grid cell mark
    # ItemSlot progress bar: back / fill / indicator
    add(6080000, 100, 10, (40, 40, 40), EDGE)
    add(6100000, 100, 10, (60, 160, 230))
    add(6090000, 6, 12, GOLD)
    # login screen: buttons (normal / other), remember tick, backdrop, creation art
    add(5130000, 120, 36, (60, 90, 150), (255, 255, 255), text='LOGIN')
    add(5140000, 120, 36, (30, 45, 80), (160, 160, 160), text='LOGIN')
    add(5160000, 16, 16, GREEN, text='V')
    add(5210000, 40, 24, (16, 24, 40))                     # backdrop (scaled to the screen)
    add(80004, 40, 40, (24, 32, 56))                       # half-screen art (scaled)
    add(80005, 40, 40, (32, 24, 56))
    add(80006, 120, 80, PANEL, EDGE)
    for n in range(12):                                    # portraits, side art
        add(90000 + n, 48, 48, HUES[n % 6], EDGE, text=str(n))
        add(90060 + n, 40, 40, (24, 32, 56))
        add(90080 + n, 40, 40, (32, 24, 56))
    for n in range(6):
        add(90020 + n, 20, 20, HUES[n], text=str(n + 1))   # class icons
    add(80002, 80, 30, (50, 50, 60), (120, 120, 130), text='EMPTY')   # empty role slot
    add(80010, 80, 30, (60, 90, 150), (255, 255, 255))
    add(80011, 80, 30, (60, 90, 150), (255, 255, 255), text='OK')
    add(80013, 30, 30, (60, 90, 150), (255, 255, 255), text='>')
    add(80020, 80, 30, (70, 70, 70), (150, 150, 150), text='ENTER')   # enter: disabled (no role) /
    add(80021, 80, 30, (60, 90, 150), (255, 255, 255), text='ENTER')  # enabled
    add(40044, 560, 340, (20, 50, 40), EDGE)               # world map (Dialogs.layoutPopup; the 1578 handler's default points reach 507,307)
    add(3200, 20, 20, GOLD, shape='disc')                  # map icons
    add(3201, 20, 20, (160, 160, 170), shape='disc')
    # the badge box (UiHelper.drawBadgeBox: the message's box, ScrollMenu style 32, the grids' cells, the light labels): its
    # fill is tinted (70% opaque), then corners 70606 (6-wide frames) and its edges from 79090 (90-wide frames: 0 tiled
    # across its top, 1 turned down its left), clipped to the box: edges as tall as the screen fill it, in the colour the
    # tint gives over a window's panel, so that the message's box is solid over what lies under it; a light line on its top
    # (frame 0's first row) and its left (frame 1's last row, which the turn puts at the box's left) and round the corners
    # (frames 0-3: top left, top right, bottom left, bottom right, each 5 wide as drawBadgeBox places them), as the code's
    # own white lines on its right and bottom, so that the box stands out from what lies under it
    out.append((79090, ([(0, 0, 0), BADGE, BADGE_EDGE], lambda x, y: 2 if (y == 0 if x < 90 else y == 479) else 1, 0), 180, 480))
    corner = ((1, 1, 0, 0), (1, 0, 0, 1), (0, 1, 1, 0), (0, 0, 1, 1))   # (top, left, bottom, right) edge of frame k

    def corner_pixel(x, y):
        t, l, b, r = corner[x // 6]
        fx = x % 6
        if fx == 5 and r or y == 5 and b:
            return 0
        return 2 if t and y == 0 or l and fx == 0 or b and y == 4 or r and fx == 4 else 1
    out.append((70606, ([(0, 0, 0), BADGE, BADGE_EDGE], corner_pixel, 0), 24, 6))
    # window frame pieces (UiHelper.iconSprites 10-14)
    for i in (5040000, 5050000, 5060000, 5070000, 5080000):
        add(i, 16, 16, PANEL, EDGE)
    # strips: digit sheets (NumericLabel frames 0-9 + - / % . . :), key numbers, markers, cards
    for i in (4601824, 4630708, 4620912, 4670912, 4671824):
        add_strip(i, 17, [(0, 0, 0)], None, DIGITS, shape='none')
    add_strip(4610912, 8, [PANEL], EDGE, list('01234567'))
    add_strip(5710509, 2, [EDGE])
    add_strip(4411910, 2, [EDGE])
    add_strip(4502828, 3, [GREEN, GREY, RED], None, ['+', '', '-'])
    add_strip(4974524, 20, HUES, EDGE)
    add_strip(5216830, 2, [(60, 90, 150), (30, 45, 80)], (255, 255, 255))
    add_strip(5222929, 2, [GOLD, GREY], None, shape='disc')
    add_strip(4652222, 2, [RED, GOLD], None, ['!', '!'], shape='disc')   # world map points (frame 1: the selected one blinks)
    add_strip(4493838, 18, HUES, None, [str(k) for k in range(18)], shape='disc')   # emoticons
    add_strip(5931818, 30, HUES, None, [str(k) for k in range(30)])                 # buff icons
    # function icons (the key list's and the hot bar's function k: card 4200 + k - 1, ActionHandler.itemFor; the pets window's
    # count cell 4200) and the NPC list's unit cards (9500 + mapOption(kind): frame 0 kind 1, 1 kind 3, 2 kind 2, 3 kind 4),
    # pets' and mounts' icons (the stand-in's 4300 / 4301): 24-pixel marks at the left of 60-wide frames, so they lie in
    # their cells (the pets' 40-high rows, the key settings' cells) beside their text, each telling what it stands for
    for i, marks in ((4426060, FUNCTIONS), (4956060, [(HUES[k % 6], 'P' + str(k), 'disc') if k else None for k in (1, 3, 2, 4, 0, 5, 6, 7, 8, 9)]),
                     (4436060, PET_MARKS)):
        out.append((i,) + marks_strip(60, marks))
    # what the figures beside them count (ActionHandler.buildItemPanel's cells: the shop's, the bag's, the warehouse's,
    # 账号充值's): 3200 金币 (a gold coin), 3201 点券 (a ticket), 1002 the bag's cells (a bag), 24-pixel marks at the left
    # of their 60-wide frames (cardFromIndex 4326060, 4106060), so that they lie in a cell beside their figure; the
    # same marks in 38-wide frames (cardFromCode 4323838) before the goods' prices (the shop's "#(3200,0a)")
    for i, w, marks in ((4326060, 60, MONEY), (4106060, 60, [None, None, BAG_MARK]), (4323838, 38, MONEY)):
        out.append((i,) + marks_strip(w, marks))
    # skill icons (ItemTags.cardFromIndex of a skill's icon below 100: the skill window's slots and lists, the picker 93):
    # frames 60 wide (the id), a 24-pixel square in each: UiHelper.drawItemRow draws the icon 6 pixels into the row and the
    # name 32 (past its backdrop 70013, 20 wide, and 12), so the name starts past the square (the shop's goods)
    colours, pixel, clear = strip(24, 24, 20, HUES, GOLD, [str(k) for k in range(20)])
    out.append((4006060, (colours, lambda x, y: pixel(x // 60 * 24 + x % 60, y) if x % 60 < 24 else clear, clear), 60 * 20, 24))
    # item icons: the same 24-pixel squares in 60-wide frames (drawItemRow's shop rows and item cells: the name past the
    # square; a bag cell, 60 wide, holds the frame whole), and 38 x 38 for an item's view
    n, fills, marks = len(ITEM_ICONS), [c for c, _ in ITEM_ICONS], [m for _, m in ITEM_ICONS]
    icolours, ipixel, iclear = strip(24, 24, n, fills, (255, 255, 255), marks)
    out.append((4016060, (icolours, lambda x, y: ipixel(x // 60 * 24 + x % 60, y) if x % 60 < 24 else iclear, iclear), 60 * n, 24))
    add_strip(4013838, n, fills, (255, 255, 255), marks)
    # an empty worn slot (ActionHandler.refreshSlots: frame k in the bag's slot 95005 + k; the stand-in's 2500 the same in
    # another player's 7034 + k): frames 62 wide (the id's), 24 high, a 24-pixel square of the slot's own fill in each, so
    # that it lies within its slot (the bag's 60 x 40, 基础's 90 x 30) where a worn item's icon lies (the slot centres
    # either frame: the square 1 in from the left of the 62-wide one as the icon's at the left of its 60-wide one)
    wcolours, wpixel, wclear = strip(24, 24, len(SLOT_FILLS), SLOT_FILLS, EDGE)
    out.append((76262, (wcolours, lambda x, y: wpixel(x // 62 * 24 + x % 62 - 1, y) if 1 <= x % 62 < 25 else wclear, wclear),
                62 * len(SLOT_FILLS), 24))
    # the grade frames (one 28-pixel ring a grade, 2 wide): d2030000's parts
    add_strip(GRADE_FRAME, len(GRADES), GRADES, None, shape='hollow')
    out.append(figure_art())
    return out


def packs():
    """Index oimg.o (and empty mimg.o/rimg.o) and packs op<k>.p: the loading-screen images first,
    then art(). A pack holds at most 64 KB of headers, so a new pack starts before that."""
    index, pack_files, pack, k = b'', {}, b'', 0
    for image_id, blob in list(images()) + [(i, packed_image(w, h, c, p, t)) for i, (c, p, t), w, h in art()]:
        if len(pack) + len(blob) > 65000:
            pack_files['op%d.p' % k], pack, k = pack, b'', k + 1
        index += struct.pack('>iBH', image_id, k, len(pack))
        pack += blob
    pack_files['op%d.p' % k] = pack
    pack_files.update({'oimg.o': index, 'mimg.o': b'', 'rimg.o': b''})
    return pack_files

# ---------------------------------------------------------------- drawables, sounds, animations

def png(w, h, fill, border):
    """A small RGB PNG: fill with a 1 px border."""
    raw = b''.join(b'\0' + b''.join(bytes(border if x in (0, w - 1) or y in (0, h - 1) else fill)
                                    for x in range(w)) for y in range(h))
    ihdr = struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0)
    return b'\x89PNG\r\n\x1a\n' + b''.join(struct.pack('>I', len(d)) + t + d + struct.pack('>I', crc(t + d))
                                         for t, d in ((b'IHDR', ihdr), (b'IDAT', zlib.compress(raw, 9)),
                                                      (b'IEND', b'')))


# R.drawable.p<id> (GameStrings.iconResIds; resized to iconSizes when loaded): one colour per kind.
DRAWABLES = {'ph_icon': ((200, 160, 60), (250, 230, 160)),      # item / skill icons (< 40000)
             'ph_hud': ((40, 120, 130), (150, 220, 230)),       # HUD pieces 40000-69999
             'ph_frame': ((44, 58, 92), (150, 170, 214)),       # frames and buttons 70000-99999
             'ph_effect': ((150, 60, 170), (230, 170, 240)),    # effects and models 1000000-2999999
             'ph_scene': ((20, 28, 44), (60, 80, 120))}         # backdrops and scene art, the rest


def drawable_kind(i):
    if i < 40000:
        return 'ph_icon'
    if i < 70000:
        return 'ph_hud'
    if i < 100000:
        return 'ph_frame'
    if 1000000 <= i < 3000000:
        return 'ph_effect'
    return 'ph_scene'


def beep():
    """60 ms of a soft 880 Hz tone, 8 kHz 8-bit mono PCM WAV: the sound effects."""
    import math
    pcm = bytes(128 + int(40 * math.sin(2 * math.pi * 880 * n / 8000) * min(1, (480 - n) / 80)) for n in range(480))
    fmt = struct.pack('<HHIIHH', 1, 1, 8000, 8000, 1, 8)
    return b'RIFF' + struct.pack('<I', 4 + 8 + len(fmt) + 8 + len(pcm)) + b'WAVE' + \
        b'fmt ' + struct.pack('<I', len(fmt)) + fmt + b'data' + struct.pack('<I', len(pcm)) + pcm


MUSIC = {100} | set(range(1000, 70000, 1000))   # SoundManager: music tracks (looped by MediaPlayer)


def aliases(type_, items):
    xml = '<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/gen_render_data.py: placeholders. -->\n<resources>\n'
    xml += ''.join('    <item name="%s" type="%s">@%s/%s</item>\n' % (n, type_, type_, t) for n, t in items)
    return xml + '</resources>\n'


FIGURE = 1000000   # image id of the stand-in figure sheet (oimg): body 24x32 + head 16x16


def figure_art():
    body = draw(24, 32, (60, 110, 200), (220, 230, 255))
    head = draw(16, 16, (240, 200, 160), (120, 80, 40), shape='disc')
    colours = body[0] + head[0][1:]

    def pixel(x, y):
        if x < 24:
            return body[1](x, y)
        i = head[1](x - 24, y) if y < 16 else 0
        return 0 if i == 0 else 3 + i
    return FIGURE, (colours, pixel, 0), 40, 32


def figure():
    """d1000000, the stand-in for every animation without its own file (models, effects): a figure
    (body + head) bobbing over two frames; 40 entries (every action/direction index) step 0,1."""
    parts = [(0, 0, 0, 24, 32), (0, 24, 0, 16, 16)]
    frames = [[(0, 0, -12, -32), (1, 0, -8, -46)], [(0, 0, -12, -33), (1, 0, -8, -48)]]
    return animation([FIGURE], parts, frames, [(k, [0, 1]) for k in range(40)])


def spark():
    """d1600000 (status effects, BattleController 1600000 + x falls back to d1000000): a gold ring
    that grows over three frames."""
    return animation([5003], [(0, 3, 6, 20, 20)],
                     [[(0, 0, -10, -30)], [(0, 0, -10, -34)], [(0, 0, -10, -38)]], [(0, [0, 1, 2])])


def small_animations():
    """Stand-ins for the small animations the map and the widgets play, cut from the images above (so
    they do not fall back to the figure): {file name: data}."""
    def one(image, rect, dx, dy, entries=1):
        return animation([image], [(0,) + rect], [[(0, 0, dx, dy)]], [(k, [0]) for k in range(entries)])
    # ItemSlot.setCooldown (the item's grade: entries 0-4, drawn with the slot's model: centred across, and with
    # pulsing its top at the middle less half of the parts' reach up): a ring round the item icon's 24-pixel square
    # at the left of its 60-wide frame, which the slot takes as its size
    grades = animation([GRADE_FRAME], [(0, 28 * k, 0, 28, 28) for k in range(5)],
                       [[(k, 0, -32, -28)] for k in range(5)], [(k, [k]) for k in range(5)])
    modes = animation([71000 + k for k in range(6)], [(k, 0, 0, 20, 20) for k in range(6)],
                      [[(k, 0, -10, -10)] for k in range(6)], [(k, [min(k, 5)]) for k in range(7)])
    return {
        'd2240000.dat': one(70014, (2, 2, 24, 8), -12, -4, 2),   # mark under each actor (2 directions)
        'd1600086.dat': one(5003, (8, 11, 10, 10), -5, -5),      # the map's five overlay sprites
        'd2090000.dat': one(40003, (0, 0, 20, 20), -10, -20),    # a unit's placeholder icon
        'd10000.dat': one(40001, (0, 0, 20, 20), -10, -40),      # an actor's queued effect
        'd2130000.dat': spark(),                                 # MainScene's overlay (plays once)
        'd2030000.dat': grades,                                  # ItemSlot.setCooldown: the item's grade frame, entries 0-4
        'd2020000.dat': modes,                                   # NPC mode icons, entries 0-6
    }


def main():
    os.makedirs(RAW, exist_ok=True)
    files = settings(http_port())
    files.update(layouts())
    files.update(packs())
    files.update(small_animations())
    files.update({'d1000000.dat': figure(), 'd1600000.dat': spark(), 'd2100000.dat': tap_marker(),
                  'beep.wav': beep(), 'silence.wav': silence()})
    for name, data in files.items():
        with open(os.path.join(RAW, name), 'wb') as f:
            f.write(data)
    nodpi = os.path.join(RES, 'drawable-nodpi')
    os.makedirs(nodpi, exist_ok=True)
    for name, (fill, border) in DRAWABLES.items():
        with open(os.path.join(nodpi, name + '.png'), 'wb') as f:
            f.write(png(8, 8, fill, border))
    values = os.path.join(RES, 'values')
    ids = resource_ids('GameStrings.java', r'R\.drawable\.p(\d+)')
    with open(os.path.join(values, 'placeholder_drawables.xml'), 'w') as f:
        f.write(aliases('drawable', [('p%d' % i, drawable_kind(i)) for i in ids]))
    ids = resource_ids('SoundManager.java', r'R\.raw\.s(\d+)')
    with open(os.path.join(values, 'placeholder_sounds.xml'), 'w') as f:
        f.write(aliases('raw', [('s%d' % i, 'silence' if i in MUSIC else 'beep') for i in ids]))


if __name__ == '__main__':
    main()
