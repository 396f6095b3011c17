#!/usr/bin/env python3
"""Generates the game's data files under src/main/resources/res/*.bin.

Standard library only; deterministic; re-runnable: `python3 tools/mkres.py`.
The layouts follow the readers in src/main/java/unnamed (DataLoader, ImageLoader,
Sprite/RegionSprite, Animation, TileMap, Stage.enterScene, TaskHandler/TaskRunner/
ScriptTask, UiPanel.loadData, MediaPlayerBase).
The content is the least that lets each part run: placeholder flat-colour art,
scene 0 (opening), scene 1 (field) and scene 2 (town).
"""

import os
import struct
import zlib

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
OUT = os.path.join(ROOT, "src", "main", "resources", "res")


# ---------------------------------------------------------------- containers

def pack(entries):
    """LE int32 count, count LE int32 offsets (from the end of the table), data.

    count is len(entries)+1: the last offset is the end sentinel, so that a
    reader computing size = off[i+1]-off[i] also gets the last entry."""
    offs = []
    pos = 0
    for e in entries:
        offs.append(pos)
        pos += len(e)
    offs.append(pos)
    head = struct.pack("<i", len(offs)) + b"".join(struct.pack("<i", o) for o in offs)
    return head + b"".join(entries)


def write(name, data):
    with open(os.path.join(OUT, name), "wb") as f:
        f.write(data)


# ---------------------------------------------------------------- PNG

def png(w, h, rgba):
    """A w x h PNG of one flat RGBA colour."""
    r, g, b, a = rgba
    row = b"\x00" + bytes((r, g, b, a)) * w
    raw = row * h

    def chunk(tag, body):
        c = struct.pack(">I", len(body)) + tag + body
        return c + struct.pack(">I", zlib.crc32(tag + body) & 0xffffffff)

    ihdr = struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", ihdr)
            + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


def rgb(c, a=255):
    return ((c >> 16) & 255, (c >> 8) & 255, c & 255, a)


CLEAR = (0, 0, 0, 0)


# ---------------------------------------------------------------- little-endian scene/map/sprite bytes

def s8(v):
    return struct.pack("<b", v)


def u8(v):
    return struct.pack("<B", v)


def s16(v):
    return struct.pack("<h", v)


def u16(v):
    return struct.pack("<H", v)


# ---------------------------------------------------------------- big-endian script bytes (DataInputStream)

def bs8(v):
    return struct.pack(">b", v)


def bs16(v):
    return struct.pack(">h", v)


def bstr(s):
    b = s.encode("utf-8")
    assert len(b) <= 127, s
    return bs8(len(b)) + b


# ---------------------------------------------------------------- text tables (DataLoader)

def t_array(values):
    """type 0: 0> then *key=value; items; only the values are kept."""
    return ("0>" + "".join("*v%d=%d;" % (i, v) for i, v in enumerate(values))).encode("utf-8")


def t_table(kind, rows):
    """type 1 (int) / 2 (string): kind>R>C> then rows of cells, each cell ends with *, each row with >."""
    cols = max(len(r) for r in rows)
    out = ["%d>%d>%d>" % (kind, len(rows), cols)]
    for r in rows:
        cells = [str(c) for c in r] + [""] * (cols - len(r))
        for c in cells:
            assert "*" not in c and ">" not in c, c
        out.append("".join(c + "*" for c in cells) + ">")
    return "".join(out).encode("utf-8")


def t_ints(rows):
    return t_table(1, rows)


def t_strs(rows):
    return t_table(2, rows)


# ================================================================ images

SPRITE_COUNT = 80
# Sprites drawn by animations (actor kinds), each a flat box; every other sprite is transparent.
PLAYER, ENEMY, NPC = 0, 1, 11
ACTOR_SPRITES = {PLAYER: 0x3060ff, ENEMY: 0xd03030, NPC: 0xe0c040}
BOX_W, BOX_H = 16, 24


def sprite_png(i):
    if i in ACTOR_SPRITES:
        return png(BOX_W, BOX_H, rgb(ACTOR_SPRITES[i]))
    return png(8, 8, CLEAR)


def sprite_record(i):
    """RegionSprite (flag bit 0x04 clear): flag, header, regionCount, regions, imageCount."""
    n = 128
    out = [u8(0), u8(0), s16(n)]
    for r in range(n):
        w, h = (BOX_W, BOX_H) if (r == 0 and i in ACTOR_SPRITES) else (8, 8)
        out.append(s16(0) + s16(0) + u8(w) + u8(h))
    out.append(s8(1))
    return b"".join(out)


def sprite_png_packs():
    packs = {"sptpngX0.bin": [sprite_png(i) for i in range(0, 4)],
             "sptpngX1.bin": [sprite_png(i) for i in range(4, 10)]}
    for d in range(1, 8):
        imgs = [sprite_png(d * 10 + k) for k in range(10)]
        if d == 2:
            # sptpng2 #7 = Stage.gaugeImage, #8 = Stage.iconSheet (also the PNGs of sprites 27, 28)
            imgs[7] = png(240, 24, rgb(0x202820, 160))
            imgs[8] = png(64, 64, rgb(0x806040, 200))
        packs["sptpng%d.bin" % d] = imgs
    return packs


def make_images():
    for name, imgs in sorted(sprite_png_packs().items()):
        write(name, pack(imgs))
    write("spt.bin", pack([sprite_record(i) for i in range(SPRITE_COUNT)]))
    write("spt0.bin", pack([sprite_record(i) for i in (24, 25)]))
    write("spt1.bin", pack([sprite_record(i) for i in (57, 58, 59, 66, 72)]))

    logo = [png(120, 60, rgb(0xc08030)),       # 0 logo
            png(240, 320, rgb(0x0e120b)),      # 1 background
            png(160, 20, rgb(0x87d893)),       # 2 text ("press key")
            png(16, 16, CLEAR),                # 3 (loaded, unused)
            png(120, 40, rgb(0x6080c0))]       # 4 brand
    logo += [png(32, 32, rgb(0x404040 + 0x101010 * k)) for k in range(6)]  # 5-10 frames
    logo += [png(240, 40, rgb(0x304830)),      # 11 banner
             png(32, 32, rgb(0xe0e0e0)),       # 12 icon
             png(200, 60, rgb(0xb04040))]      # 13 title
    write("logoPng.bin", pack(logo))

    cg = [png(240, 320, rgb(0x182030)),        # 0 cgBackground (title)
          png(120, 120, rgb(0x405070, 96)),    # 1 cgOverlay
          png(80, 100, rgb(0x705040)),         # 2 cgPortrait
          png(160, 60, rgb(0xb04040)),         # 3 cgPortraitB (title logo)
          png(64, 64, rgb(0x305030)),          # 4 cgEffect
          png(64, 64, rgb(0x303050)),          # 5 cgEffectB
          png(32, 32, rgb(0x806020)),          # 6 cgIcon
          png(32, 32, rgb(0x208060)),          # 7 cgIconB
          png(240, 120, rgb(0x202838))]        # 8 prologue picture (Config)
    write("cg.bin", pack(cg))

    # Tile sheet: 16x16 cells, tile 0 grass, 1 field wall, 2 town floor, 3 stone wall, 4 opening floor.
    tiles = [0x4a7a3a, 0x6b4a2a, 0x9a8a6a, 0x5a5a6a, 0x303850]
    sheet_w = 16 * len(tiles)
    rows = []
    for y in range(16):
        row = bytearray(b"\x00")
        for c in tiles:
            edge = y == 0 or y == 15
            for x in range(16):
                col = c if not (edge or x == 0 or x == 15) else ((c >> 1) & 0x7f7f7f)
                row += bytes(rgb(col))
        rows.append(bytes(row))
    raw = b"".join(rows)

    def chunk(tag, body):
        c = struct.pack(">I", len(body)) + tag + body
        return c + struct.pack(">I", zlib.crc32(tag + body) & 0xffffffff)
    sheet = (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", sheet_w, 16, 8, 6, 0, 0, 0))
             + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))
    write("tilepngb.bin", pack([sheet]))
    write("tilepngf.bin", pack([sheet]))


# ================================================================ animations

ACTIONS = 100
FRAMES = 6


def animation(i):
    """ani.bin entry (Animation.load): 1 part, 100 actions of 6 frames each showing part 0.

    Actor kinds (player 0, enemy 1, NPC 11) draw their sprite's region 0 (a 16x24 box,
    feet at the anchor); all others draw nothing."""
    out = [u8(0), s8(i)]
    out.append(s16(1))                                   # part count
    if i in ACTOR_SPRITES:
        out.append(s16(1) + s16(0) + s8(-BOX_W // 2) + s8(-BOX_H))   # piece: region 0
    else:
        out.append(s16(0))
    out.append(s16(ACTIONS))
    for a in range(ACTIONS):
        out.append(s8(-8) + s8(8) + s8(-20) + s8(0))     # body box L R T B
        out.append(s8(1) + s8(-36) + s8(36) + s8(-44) + s8(20))  # attack box L R T B: reaches a body 30 px away
        out.append(s16(FRAMES) + bytes([0] * FRAMES))
    out.append(s16(-16) + s16(16) + s16(-32) + s16(0))   # bounds minX maxX minY maxY
    return b"".join(out)


def make_animations():
    write("ani.bin", pack([animation(i) for i in range(80)]))


# ================================================================ maps

TILE = 16


def tilemap(cols, rows, floor, wall, walls):
    """mapb.bin entry (TileMap.loadMap type 1); walls = set of (col,row) solid cells."""
    out = [s8(0), s8(0), s16(cols), s16(rows), s8(TILE), s8(TILE)]
    tiles = bytearray()
    for r in range(rows):
        for c in range(cols):
            tiles.append(wall if (c, r) in walls else floor)
    out.append(bytes(tiles))
    n = cols * rows
    out.append(s8(1) + bytes((n + 3) // 4))              # attrs (no flips)
    out.append(s8(0))                                    # no objects
    out.append(s8(TILE) + s8(TILE))                      # collision grid cell
    for r in range(rows):
        line = [1 if (c, r) in walls else 0 for c in range(cols)]
        if any(line):
            out.append(s8(1) + bytes(line))
        else:
            out.append(s8(0))
    return b"".join(out)


def border(cols, rows):
    w = set()
    for c in range(cols):
        w.add((c, 0))
        w.add((c, rows - 1))
    for r in range(rows):
        w.add((0, r))
        w.add((cols - 1, r))
    return w


FIELD_COLS, FIELD_ROWS = 40, 30      # 640 x 480 px
TOWN_COLS, TOWN_ROWS = 30, 20        # 480 x 320 px
OPEN_COLS, OPEN_ROWS = 15, 20        # 240 x 320 px


def make_maps():
    opening = tilemap(OPEN_COLS, OPEN_ROWS, 4, 3, border(OPEN_COLS, OPEN_ROWS))
    fw = border(FIELD_COLS, FIELD_ROWS)
    for r in range(5, 13):
        fw.add((20, r))                                  # a wall in the middle of the field
    for c in range(8, 19):
        fw.add((c, 22))
    field = tilemap(FIELD_COLS, FIELD_ROWS, 0, 1, fw)
    town = tilemap(TOWN_COLS, TOWN_ROWS, 2, 3, border(TOWN_COLS, TOWN_ROWS))
    write("mapb.bin", pack([opening, field, town]))
    write("mapf.bin", pack([opening, field, town]))


# ================================================================ scenes

def spawn(type_, x, y, extra_bytes=b""):
    """Spawn record: [0] type, [1-2] x, [3-4] y, [5] action, [6] extra, then type-specific bytes."""
    body = u8(type_) + u16(x) + u16(y) + u8(0) + u8(0) + extra_bytes
    assert len(body) >= 7
    return s8(len(body) - 7) + body


def player_rec(x, y):
    return spawn(PLAYER, x, y)


def npc_rec(x, y):
    # WalkingEntity.load reads [7] walking, [8] speed, [9] end cell, [10] axis
    return spawn(NPC, x, y, bytes(4))


def enemy_rec(x, y, level=1):
    # EnemyAi.load reads [7] level, [8] move mode (0 wander), [9] patrol span, [14] paused
    return spawn(ENEMY, x, y, bytes([level, 0, 0, 0, 0, 0, 0, 0]))


def change_scene(left, top, right, bottom, scene, cell_x, cell_y, direction):
    """Trigger record kind 0: [14..21] rect, [22] scene, [23]/[24] start cell, [25] dir,
    [26] min HP, [27] number of allowed quests (string.bin #10)."""
    body = bytearray(28)
    body[0] = 0
    struct.pack_into("<HHHH", body, 14, left, top, right, bottom)
    body[22] = scene
    body[23] = cell_x
    body[24] = cell_y
    body[25] = direction
    body[26] = 0
    body[27] = 0
    return s8(len(body) - 22) + bytes(body)


def scene(cell_w, cell_h, map_id, map_w, map_h, pending, triggers, spawns, cell_triggers,
          spawn_ids, cell_slots):
    cells = (map_h // cell_h) * (map_w // cell_w)
    assert cells >= 1 and len(cell_triggers) == cells and len(cell_slots) == cells
    out = [s16(cell_w), s16(cell_h), u8(1), u8(0), s8(map_id)]
    out.append(u8(len(pending)) + b"".join(s8(a) + u8(n) for a, n in pending))
    out.append(s8(len(triggers)) + b"".join(triggers))
    out.append(u8(len(spawns)) + b"".join(spawns))
    for t in cell_triggers:
        out.append(s8(len(t)) + bytes(t))
    assert 0 in spawn_ids
    out.append(s8(len(spawn_ids)) + bytes(spawn_ids))
    for s in cell_slots:
        s = sorted(s)
        assert not set(s) & set(spawn_ids)
        out.append(u8(len(s)) + bytes(s))
    return b"".join(out)


SCENE_OPENING, SCENE_FIELD, SCENE_TOWN = 0, 1, 2
FIELD_NPC = (120, 200)
FIELD_ENEMIES = [(400, 150), (480, 330)]
FIELD_FROM_OPENING = (3, 15)          # cells of 16 px
FIELD_FROM_TOWN = (35, 15)
FIELD_TO_TOWN = (608, 208, 624, 272)
TOWN_FROM_FIELD = (4, 15)
TOWN_TO_FIELD = (16, 208, 24, 272)
TOWN_NPCS = [(60 + 70 * k, 112) for k in range(6)]   # slots 1-6 = choice kinds 1-6


def make_scenes():
    opening = scene(240, 320, 0, 240, 320, [], [], [player_rec(120, 240)], [[]], [0], [[]])

    fcells = (FIELD_ROWS * TILE // 240) * (FIELD_COLS * TILE // 320)
    field = scene(
        320, 240, 1, FIELD_COLS * TILE, FIELD_ROWS * TILE,
        [(NPC, 1), (ENEMY, 2)],
        [change_scene(*FIELD_TO_TOWN, SCENE_TOWN, TOWN_FROM_FIELD[0], TOWN_FROM_FIELD[1], 0)],
        [player_rec(FIELD_FROM_OPENING[0] * TILE, FIELD_FROM_OPENING[1] * TILE),
         npc_rec(*FIELD_NPC)] + [enemy_rec(x, y) for x, y in FIELD_ENEMIES],
        [[0]] * fcells,
        [0, 1],
        [[2, 3]] * fcells)

    tcells = (TOWN_ROWS * TILE // 320) * (TOWN_COLS * TILE // 240)
    town = scene(
        240, 320, 2, TOWN_COLS * TILE, TOWN_ROWS * TILE,
        [(NPC, 6), (ENEMY, 2)],
        [change_scene(*TOWN_TO_FIELD, SCENE_FIELD, FIELD_FROM_TOWN[0], FIELD_FROM_TOWN[1], 0)],
        [player_rec(TOWN_FROM_FIELD[0] * TILE, TOWN_FROM_FIELD[1] * TILE)]
        + [npc_rec(x, y) for x, y in TOWN_NPCS],
        [[0]] * tcells,
        [0, 1, 2, 3, 4, 5, 6],
        [[]] * tcells)
    write("scene.bin", pack([opening, field, town]))


# ================================================================ scripts (task.bin, big-endian)

def step(commands, loop):
    return bs16(len(commands)) + bs8(1 if loop else 0) + b"".join(commands) + b"\x74"


def runner(owner, steps):
    return bs8(0) + bs8(owner) + bs8(len(steps)) + b"".join(steps)


def section(runners):
    return bs8(0) + bs8(len(runners)) + b"".join(runners)


def op_dialog(name, text, frame=0):                       # 6
    return bs8(6) + bs16(frame) + bstr(name) + bstr(text)


def op_choice(kind, name, text, frame=0):                 # 26
    return bs8(26) + bs16(kind) + bs16(frame) + bstr(name) + bstr(text)


def op_if(prop, cmp, expected, extra, children):          # 16 ... 17
    return (bs8(16) + bstr(prop) + bs8(cmp) + bs16(expected) + bs16(extra)
            + b"".join(children) + bs8(17))


def op_quest(kind, params, title, text):                  # 5: kind, 9 shorts, 2 strings
    assert len(params) == 9
    return bs8(5) + bs8(kind) + b"".join(bs16(p) for p in params) + bstr(title) + bstr(text)


def op_text(mode, string_id, text):                       # 11
    return bs8(11) + bs8(mode) + bs16(string_id) + bstr(text)


def op_music(tune):                                       # 19: the byte is the tune and its loops
    return bs8(19) + bs8(tune)


def op_music_stop():                                      # 20
    return bs8(20)


def op_step(n):                                           # 25
    return bs8(25) + bs8(n)


def op_player(op, a=0, b=0, c=0, d=0):                    # 12
    return bs8(12) + bs8(op) + bs16(a) + bs16(b) + bs16(c) + bs16(d)


def op_key(k):                                            # 23
    return bs8(23) + bs8(k)


def op_scene(scene_id, cell_x, cell_y, direction, no_save=0):   # 10
    return bs8(10) + bs8(scene_id) + bs16(cell_x) + bs16(cell_y) + bs16(direction) + bs16(no_save)


def op_spawn(type_, action, x, y, level):                 # 8
    return bs8(8) + bs8(type_) + bs16(action) + bs16(x) + bs16(y) + bs8(0) + bs8(0) + bs16(level)


ACCEPTED = "接受任务"
DONE = "完成任务"
EQ = 4
KEY_1 = 5                       # op 23 key index 5 = the '1' key
QUEST_ID = 1                    # string.bin #6 row 1, and the 完成任务 argument
EMPTY_STEP = step([], False)


def make_tasks():
    opening = section([runner(0, [step([
        op_music(1),
        op_dialog("旁白", "很久以前，妖魔横行于人间。"),
        op_dialog("旁白", "少年离开家乡，踏上了除魔之路。"),
        op_player(1, 1, 0, 1),          # 1 x 青铜剑 (equipment, armor id 0)
        op_player(1, 3, 0, 1),          # 1 x 小还丹 (potion)
        op_key(KEY_1),
        op_dialog("旁白", "前方便是野外，村长正在那里等你。"),
        op_music_stop(),
        op_scene(SCENE_FIELD, FIELD_FROM_OPENING[0], FIELD_FROM_OPENING[1], 0),
    ], False)])])

    chief = "村长"
    field = section([
        runner(0, [EMPTY_STEP]),
        runner(1, [
            step([
                # The choice bar shows only its labels, so the question is asked first.
                op_dialog(chief, "野外来了两只妖怪，你能帮忙除掉它们吗？"),
                op_choice(0, chief, "野外来了两只妖怪，你能帮忙除掉它们吗？"),
                op_if(ACCEPTED, EQ, 1, 0, [
                    # kind 3 = kill count: [0] count 0, [1] target 2, [2] enemy type, [3] text row,
                    # [4] variant, [5..7] 0 = report back to this NPC; 9th short unused.
                    op_quest(3, [0, 2, ENEMY, QUEST_ID, 0, 0, 0, 0, 0], "除妖", "消灭野外的两只妖怪。"),
                    op_dialog(chief, "多谢！除掉它们之后回来找我。"),
                    op_step(1),
                ]),
            ], True),
            step([
                op_dialog(chief, "妖怪除掉了吗？"),
                op_if(DONE, EQ, 1, QUEST_ID, [
                    op_dialog(chief, "干得好！这些是给你的谢礼。"),
                    op_player(2, 200),              # gold
                    op_player(1, 3, 0, 3),          # 3 x potion (kind 3 item 0)
                    op_text(2, 0, "金钱200小还丹3"),  # the 奖励 page, a line after each number
                    op_step(2),
                ]),
            ], True),
            step([op_dialog(chief, "多谢你，村子又太平了。")], True),
        ]),
    ])

    town_npcs = [
        (1, "铁匠", "我会铸造兵器和护甲，也能把三份材料合成为更好的一份。"),
        (2, "商人", "丹药、印章应有尽有，也收购你的东西。"),
        (3, "教头", "想试试身手吗？"),
        (4, "武师", "我可以传授你武艺。"),
        (5, "宝石匠", "宝石可以镶嵌在有孔的装备上。"),
        (6, "赌坊老板", "押大押小，买定离手！"),
    ]
    runners = [runner(0, [EMPTY_STEP])]
    for slot, (kind, name, text) in enumerate(town_npcs, 1):
        cmds = [op_choice(kind, name, text)]
        if kind == 3:
            # The script cannot read the chosen entry; this branch runs only if Config marks
            # 战斗 the way it marks 接受 (the 接受任务 flag).
            cmds.append(op_if(ACCEPTED, EQ, 1, 0, [op_spawn(ENEMY, 0, 0, 200, 1)]))
        steps = [step(cmds, True)]
        if kind == 1:
            # The first talk gives what each service needs once: 9 iron ore, 3 seals, a fire gem
            # and 1000 gold (inlay fee 500).
            steps.insert(0, step([op_dialog(name, "初来乍到？这些材料和盘缠送你。"), op_player(1, 0, 0, 9),
                                  op_player(1, 0, 91, 3), op_player(1, 2, 61, 1), op_player(2, 1000),
                                  op_step(1)], True))
        runners.append(runner(slot, steps))
    town = section(runners)
    write("task.bin", pack([opening, field, town]))


# ================================================================ tables

HELP = [
    "游戏简介",
    "妖魔横行，少年踏上除魔之路。",
    "操作说明",
    "方向键或2468键移动",
    "5键攻击、对话、确定",
    "左软键打开菜单",
    "右软键返回",
    "游戏关于",
    "本版本为测试数据。",
]
TIPS = ["靠近村民按5键可以对话。", "菜单中可以查看任务。", "打倒妖怪会掉落材料。"]

# equipInfo / item ids: recipeData record i is material/gem id i (categories 0 and 2).
ITEMS = {
    # id: (name, icon byte, material id or None, compound gold, sale price, description)
    0: ("铁矿石", 1 << 5 | 0, None, 0, 10, "铸造兵器的材料"),
    1: ("精铁", 2 << 5 | 1, 0, 50, 40, "三块铁矿石合成"),
    29: ("兽皮", 1 << 5 | 2, None, 0, 10, "制作护甲的材料"),
    30: ("硬皮", 2 << 5 | 3, 29, 50, 40, "三张兽皮合成"),
    61: ("火焰石", 1 << 5 | 4, None, 0, 50, "镶嵌于兵器，附加火属性"),
    62: ("烈焰石", 2 << 5 | 5, 61, 100, 150, "三块火焰石合成"),
    63: ("守护石", 1 << 5 | 6, None, 0, 50, "镶嵌于护甲，增加防御"),
    91: ("天之印章", 3 << 5 | 7, None, 0, 100, "铸造时增加装备的孔"),
}
RECIPES = 92
GEMS = [(61, 0, 1, 5), (62, 0, 1, 10), (63, 3, 2, 5)]   # id, type, stat kind, amount
ARMOR = [
    # name, f1, icon, slot, kind, level, forge gold, sale, f8, f9, f10, materials (id, count)
    ("青铜剑", 0, 1 << 5 | 0, 0, 0, 2, 100, 50, "1-3", "0", "10-15", [(0, 3), (1, 1)]),
    ("皮甲", 0, 1 << 5 | 1, 1, 1, 2, 100, 50, "1-2", "5-8", "10-20", [(29, 3), (30, 1)]),
]
POTIONS = [("小还丹", "恢复生命", 50, 20), ("神力丹", "一段时间内增强力量", 100, 40),
           ("回气丹", "恢复法力", 50, 20)]
SEAL_PRICE = 300


def equip_info():
    recipes = []
    names = []
    for i in range(RECIPES):
        if i in ITEMS:
            name, icon, mat, gold, sale, _ = ITEMS[i]
            f0 = icon << 24 | i << 16 | ((mat + 1) << 8 if mat is not None else 0)
            recipes.append("%d,%d,%d,;" % (f0, gold, sale))
            names.append(name + ";")
        else:
            recipes.append("%d,0,0,;" % (i << 16))
            names.append("无;")
    armor = []
    for a in ARMOR:
        mats = ",".join(str(m << 4 | n) for m, n in a[11])
        armor.append("%s,%d,%d,%d,%d,%d,%d,%d,%s,%s,%s,%s,,;" % (a[:11] + (mats,)))
    groups = ["%d;" % (g << 24 | t << 16 | k << 8 | n) for g, t, k, n in GEMS]
    out = b""
    for s in ("".join(recipes), "".join(armor), "".join(names), "".join(groups)):
        b = s.encode("utf-8")
        out += struct.pack(">i", len(b)) + b
    return out


def make_tables():
    write("equipInfo.bin", pack([equip_info()]))

    skill_names = ["技能%02d" % (i + 1) for i in range(35)]
    # the castable skills stand in chains 8-12, 17-21, 26-30 and 31-33, tier 1 upwards; only a
    # chain's top learned tier is listed, so the five quick-cast slots hold them all
    tier = [1] * 35
    for first, last in ((8, 12), (17, 21), (26, 30), (31, 33)):
        for i in range(first, last + 1):
            tier[i] = i - first + 1
    skill = [
        t_ints([[t] for t in tier]),                                 # 0 tier
        t_strs([[n] for n in skill_names]),                          # 1 name
        t_strs([["%s的说明。" % n] for n in skill_names]),           # 2 description
        t_ints([[i * 3 // 35] for i in range(35)]),                  # 3 type: attribute 0/1/2 tab
        t_ints([[100] for _ in range(35)]),                          # 4 gold cost
        t_ints([[0] for _ in range(35)]),                            # 5 required attribute
        t_ints([[-1] for _ in range(35)]),                           # 6 prerequisite (-1 none)
        t_ints([[3] for _ in range(35)]),                            # 7 max level
        t_ints([[10] for _ in range(35)]),                           # 8 MP cost
    ]
    write("skill.bin", pack(skill))

    # enemy.bin #0 = player level stats; #1-13 = enemy stat rows (EnemyAi.configure statIndex)
    player = [100, 20, 10, 2, 5, 1, 50, 5, 0, 0, 10, 10, 10, 0]
    # hp, hp/lv, defence, /lv, attack, /lv, exp, /lv, speed px/tick, 4 drop ids (iron ore,
    # hide, fire gem; 0 ends the list), attack range
    # (attack 17 hits the player for 12; exp 100 makes the quest's two kills one level)
    enemy = [30, 10, 2, 1, 17, 2, 100, 0, 1, 0, 29, 61, 0, 20]
    write("enemy.bin", pack([t_array(player)] + [t_array(enemy) for _ in range(13)]))

    help_cols = len(HELP)
    s = {}
    s[0] = t_strs([["未用"]])
    s[1] = t_strs([["未用"]])
    s[2] = t_strs([HELP] + [[t] + [""] * (help_cols - 1) for t in TIPS])   # Config: row 0 help, rows 1.. tips
    s[3] = t_ints([[-1]])                                      # Stage.bossTable: quest ids kept in slot 0
    s[4] = t_strs([["序章", str(SCENE_OPENING)], ["野外", str(SCENE_FIELD)], ["小镇", str(SCENE_TOWN)]])
    s[5] = t_strs([["未用"]])
    s[6] = t_strs([["无", "无"], ["消灭野外的两只妖怪。", "除妖"]])   # [description, name] by quest id
    s[7] = t_strs([["很久以前，妖魔横行于人间。一位少年离开家乡，踏上了除魔之路。",
                    "妖魔已除，天下太平。", "少年的旅途仍在继续。"]])
    s[8] = t_ints([[0]])                                       # Config.intTable3
    s[9] = t_strs([[p[0] for p in POTIONS] + [ITEMS[91][0]],
                   [p[1] for p in POTIONS] + [ITEMS[91][5]],
                   [str(p[2]) for p in POTIONS] + [str(SEAL_PRICE)],
                   [str(p[3]) for p in POTIONS] + [str(ITEMS[91][4])]])
    s[10] = t_ints([[QUEST_ID]])
    s[11] = t_strs([["无", "无"]])
    s[12] = t_ints([[ENEMY, 10, 10]])                          # [actor type, gold, random gold]
    s[13] = t_ints([[800, 1000, 1000, 1000, 1000] for _ in range(8)])
    s[14] = t_ints([[SCENE_OPENING, SCENE_FIELD, SCENE_TOWN], [1, 1, 1]])
    s[15] = t_strs([[str(i), ITEMS[i][5]] for i in sorted(ITEMS)])
    s[16] = t_strs([[str(ENEMY), "妖怪"]])
    write("string.bin", pack([s[i] for i in range(17)]))


# ================================================================ sound

def midi(note):
    """A format-0 SMF with one short note."""
    track = (b"\x00\xc0\x00" + b"\x00\x90" + bytes([note, 0x40])
             + b"\x60\x80" + bytes([note, 0x40]) + b"\x00\xff\x2f\x00")
    return (b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96)
            + b"MTrk" + struct.pack(">I", len(track)) + track)


def make_sound():
    write("sound.bin", pack([midi(60 + i) for i in range(10)]))


def main():
    os.makedirs(OUT, exist_ok=True)
    make_images()
    make_animations()
    make_maps()
    make_scenes()
    make_tasks()
    make_tables()
    make_sound()


if __name__ == "__main__":
    main()
