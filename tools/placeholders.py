#!/usr/bin/env python3
"""Blank placeholder resources for the game (see ../notes/resources.md).

usage: placeholders.py OUTDIR [--visible]   (this project: python3 tools/placeholders.py src/main/resources)
Writes every class-path resource the code loads, in the formats the code parses.
All archives use key 0, so no byte needs shifting. Pure stdlib (struct, zlib).
--visible fills each PNG with an opaque colour and a 1-px frame (for checking layout);
default is fully transparent pixels.
"""
import os, struct, sys, zlib

VISIBLE = '--visible' in sys.argv

# ---------- PNG: 8-bit indexed colour, PLTE(2) + tRNS so the paletted path works ----------
def _chunk(t, d):
    return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)

def png(w, h):
    rows = b''
    for y in range(h):
        if VISIBLE:
            row = bytes(1 if (x in (0, w - 1) or y in (0, h - 1)) else 0 for x in range(w))
        else:
            row = bytes(w)
        rows += b'\x00' + row                      # filter type 0
    ihdr = struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0)   # 8 bit, colour type 3 (indexed)
    plte = bytes([0xff, 0x00, 0xff, 0x20, 0x20, 0x20]) if VISIBLE else bytes([0xff, 0x00, 0xff, 0x00, 0x00, 0x00])
    trns = bytes([0xff if VISIBLE else 0x00])      # alpha of palette index 0
    return (b'\x89PNG\r\n\x1a\n' + _chunk(b'IHDR', ihdr) + _chunk(b'PLTE', plte)
            + _chunk(b'tRNS', trns) + _chunk(b'IDAT', zlib.compress(rows)) + _chunk(b'IEND', b''))

# ---------- BinArchive: u8 key, u16 (count+key), count x i32 (offset+i*key), data ----------
def archive(entries, key=0):
    count = len(entries) + 1                       # N entries + end offset
    offs, o = [], 0
    for e in entries:
        offs.append(o); o += len(e)
    offs.append(o)
    head = struct.pack('>BH', key, count + key) + b''.join(struct.pack('>i', v + i * key) for i, v in enumerate(offs))
    return head + bytes((b + key) & 0xff for b in b''.join(entries))

# ---------- image archives: name -> (entry count = preload count, {index: (w, h)}) ----------
D = (8, 8)
IMAGE_ARCHIVES = {
    'load':     (8,   {0: (40, 40), 1: (40, 40), 7: (120, 40)}),
    'ov':       (4,   {i: (120, 60) for i in range(4)}),
    'mainmenu': (14,  {0: (40, 40), 1: (176, 76), 2: (240, 20), 3: (160, 24), 4: (160, 24), 5: (30, 30), 6: (40, 40),
                       7: (30, 30), 8: (30, 30), 9: (136, 40), 10: (172, 140), 11: (200, 60), 12: (80, 20), 13: (240, 72)}),
    'menupub':  (42,  dict([(0, (120, 68))] + [(i, (120, 68)) for i in range(18, 25)] + [(6, (6, 6))]
                       + [(i, (16, 16)) for i in list(range(7, 16)) + list(range(28, 41))]
                       + [(16, (18, 6)), (17, (18, 6)), (25, (20, 6)), (26, (25, 6)), (27, (25, 6)), (41, (16, 8))])),
    'oh':       (13,  dict([(i, (16, 16)) for i in range(6)] + [(i, (24, 24)) for i in range(6, 13)])),
    'misc':     (63,  dict([(i, (16, 16)) for i in range(6, 11)] + [(11, (88, 48)), (19, (12, 12)), (30, (281, 26)),
                       (31, (210, 23)), (32, (86, 9)), (33, (16, 16))] + [(i, (24, 24)) for i in range(34, 48)]
                       + [(52, (100, 12)), (55, (240, 41)), (56, (40, 12)), (57, (80, 11))]
                       + [(i, (32, 8)) for i in (58, 59, 60)])),
    'pic':      (127, {122: (46, 12)}),
    'magic':    (143, dict([(i, (16, 16)) for i in range(7)] + [(i, (120, 24)) for i in range(85, 93)])),
    'ma':       (22,  {19: (18, 18), 20: (18, 18), 21: (16, 8)}),
    'ms':       (7,   {5: (126, 20), 6: (112, 28)}),
    'help':     (11,  {0: (50, 28), 10: (80, 40)}),
    # per-stage archives (GameScene.startStage): only opened, or drawn through backdrop tiles
    'okulou': (17, {}), 'otl': (16, {}), 'oniuyao': (21, {}), 'oc': (20, {}), 'ob': (22, {}),
    'odt': (29, {}), 'ocrab': (21, {}), 'oshrimp': (15, {}), 'of': (18, {}),
    'mapps': (18, {17: (242, 16)}), 'mapxkd': (24, {23: (242, 16)}), 'jxmap': (33, {}), 'mapsyg': (29, {}),
    'ospider': (32, {}), 'omouse': (26, {}), 'ol': (34, {}), 'oyuwang': (32, {}),
    # stages 12, 15 and 17 (ServiceScreen, HelpScreen, ExitScreen)
    'maphhe': (18, {17: (242, 16)}), 'mapnmw': (18, {}), 'ohonghai': (32, {}), 'ohuli': (32, {}), 'oniumo': (32, {}),
}

# ---------- 'data': sprite-group records (TileLayer.load) ----------
# [u8 count=0][i16 baseX=240][i16 baseY=240][pad 0]: zero tiles; parses the same if read with a
# 2-byte count; 240/240 makes every id usable as a stage backdrop (mapOffsetX = 240-rows*8-4).
DATA_ENTRIES = 400            # ids 0..399; the highest id the code asks for is 367
BLANK_GROUP = bytes([0x00, 0x00, 0xF0, 0x00, 0xF0, 0x00])

# ---------- 'plt': palettes (TileLayer.loadPalette): [u8 n][n x RGB] ----------
PLT_ENTRIES = 28              # GameScreen palette cache is int[28][]
def palette(i):
    return bytes([1, 0x10 + i, 0x20, 0x30])     # one colour, distinct per palette

# ---------- 'raw': text entries (TextLines) ----------
def text_entry(lines):
    body = ''.join(lines).encode('utf-8')
    for l in lines:
        assert len(l) <= 255
    return struct.pack('>H', len(lines)) + bytes(len(l) for l in lines) + struct.pack('>i', len(body)) + body

def blocks(n, word):          # n '\' blocks, each followed by a separator line
    out = []
    for i in range(n):
        out += ['\\%s %d' % (word, i + 1), '']
    return out

RAW = [
    ['About', 'Placeholder build.', 'All resources are blank.'],                       # 0 about (menu option 5)
    sum([['Stage %d' % s, 'Best score'] for s in range(1, 8)], []),                   # 1 records: exactly 14 lines
    (['Help']                                                                          # 2 help: 10 '^' sections
     + ['^Controls', '2 4 6 8: move', '5: attack']
     + ['^Items'] + blocks(13, 'Item')                                                 # <=13 blocks, icons menupub 28..40
     + ['^Gadgets'] + blocks(9, 'Gadget')                                              # <=9 blocks, icons menupub 7..15
     + sum([['^Topic %d' % k, 'Placeholder line.'] for k in range(3, 8)], [])
     + ['^Bosses'] + blocks(6, 'Boss')                                                 # <=6 blocks, icons oh 0..5
     + ['^Topic 9', 'Placeholder line.', 'No marked lines here.']),                    # 0 blocks (icon index slip)
    ['Once upon a time...', 'Placeholder story.', 'Press a key.'],                     # 3 opening story
    ['The end.', 'Placeholder ending.'],                                               # 4 ending story
]

# ---------- 'mapblock': [u8 columns][u8 rows][columns*rows tile codes] ----------
MAP_COLS, MAP_ROWS, MAP_COUNT = 255, 20, 7
def map_entry():
    return bytes([MAP_COLS, MAP_ROWS]) + bytes(MAP_COLS * MAP_ROWS)   # all code 0 = free

# ---------- sounds '/name.b': [u8 type][data]; type 1 = audio/midi ----------
MIDI = (b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96)
        + b'MTrk' + struct.pack('>I', 4) + bytes([0x60, 0xFF, 0x2F, 0x00]))   # one quarter of silence
SOUNDS = ['ma', 'mb', 'mc', 'md', 'me', 'mf', 'mg', 'mh', 'mi', 'mj', 'mk', 'ml', 'mm']

def main():
    out = [a for a in sys.argv[1:] if not a.startswith('--')][0]
    os.makedirs(os.path.join(out, 'logo'), exist_ok=True)
    def put(name, data):
        with open(os.path.join(out, name), 'wb') as f:
            f.write(data)
    for name, (n, sizes) in IMAGE_ARCHIVES.items():
        put(name, archive([png(*sizes.get(i, D)) for i in range(n)]))
    put('data', archive([BLANK_GROUP] * DATA_ENTRIES))
    put('plt', archive([palette(i) for i in range(PLT_ENTRIES)]))
    put('raw', archive([text_entry(t) for t in RAW]))
    put('mapblock', archive([map_entry() for _ in range(MAP_COUNT)]))
    for s in SOUNDS:
        put(s + '.b', bytes([1]) + MIDI)
    put('logo/hotG.png', png(240, 100))
    put('logo/last.png', png(120, 60))

if __name__ == '__main__':
    main()
