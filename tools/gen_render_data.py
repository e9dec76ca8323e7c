#!/usr/bin/env python3
"""Writes the plainest placeholder data the start-up path and the render tests read.

Run from the project root:  python3 tools/gen_render_data.py
Formats: /work/notes/render.md ("Binary formats"), as read by work.tables.Sprite.loadImage and
app.item.Sprite.load. Output (src/main/res/raw):
  oimg.o            image index for ids 999..9999999: 7-byte records [id:4 BE][pack:1][offset:2 BE]
  mimg.o, rimg.o    the other two index tables (ids < 999, ids >= 10000000), empty here
  op0.p             image pack 0: for each image a 22-byte header + RGB565 palette + IDAT payload + IDAT CRC
  d1000000.dat      fallback animation; d2100000.dat the tap marker (GameView.pointerTween)
and src/main/res/values/placeholder_drawables.xml: the built-in drawables R.drawable.p<id> that
GameStrings.iconResIds names, all aliases of one transparent 1x1 PNG,
src/main/res/drawable-nodpi/icon_placeholder.png (no artwork ships yet); and
src/main/res/values/placeholder_sounds.xml: the sounds R.raw.s<id> that SoundManager names, all
aliases of one silent WAV, src/main/res/raw/silence.wav.
"""
import os, re, struct, zlib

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


def aliases(type_, prefix, ids, target):
    xml = '<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/gen_render_data.py: placeholders. -->\n<resources>\n'
    xml += ''.join('    <item name="%s%d" type="%s">@%s/%s</item>\n' % (prefix, i, type_, type_, target) for i in ids)
    return xml + '</resources>\n'


def png_1x1_transparent():
    ihdr = struct.pack('>IIBBBBB', 1, 1, 8, 6, 0, 0, 0)
    idat = zlib.compress(b'\0\0\0\0\0')
    return b'\x89PNG\r\n\x1a\n' + b''.join(struct.pack('>I', len(d)) + t + d + struct.pack('>I', crc(t + d))
                                         for t, d in ((b'IHDR', ihdr), (b'IDAT', idat), (b'IEND', b'')))


def main():
    os.makedirs(RAW, exist_ok=True)
    pack, index = b'', b''
    for image_id, blob in images():
        index += struct.pack('>iBH', image_id, 0, len(pack))
        pack += blob
    assert len(pack) < 65536
    files = {'oimg.o': index, 'mimg.o': b'', 'rimg.o': b'', 'op0.p': pack,
             'd1000000.dat': tap_marker(), 'd2100000.dat': tap_marker(), 'silence.wav': silence()}
    for name, data in files.items():
        with open(os.path.join(RAW, name), 'wb') as f:
            f.write(data)
    nodpi = os.path.join(ROOT, 'src/main/res/drawable-nodpi')
    os.makedirs(nodpi, exist_ok=True)
    with open(os.path.join(nodpi, 'icon_placeholder.png'), 'wb') as f:
        f.write(png_1x1_transparent())
    values = os.path.join(ROOT, 'src/main/res/values')
    with open(os.path.join(values, 'placeholder_drawables.xml'), 'w') as f:
        f.write(aliases('drawable', 'p', resource_ids('GameStrings.java', r'R\.drawable\.p(\d+)'), 'icon_placeholder'))
    with open(os.path.join(values, 'placeholder_sounds.xml'), 'w') as f:
        f.write(aliases('raw', 's', resource_ids('SoundManager.java', r'R\.raw\.s(\d+)'), 'silence'))


if __name__ == '__main__':
    main()
