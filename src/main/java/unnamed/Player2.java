/*
 * Drives the player character each frame and holds its RPG state. act reads the canvas's pressed
 * and held keys, advances dialog scripts, timers, combos and skill casts, and sets the speeds and
 * actions. update turns those speeds into a step for the tick, snaps it onto slope tiles, clips it
 * against solid tiles, enemies and obstacle sprites, and adds it to the 10-bit fixed-point
 * position. recalcStats rebuilds the stats from the level table, spent attribute points, equipment
 * packs (longs decoded by extractField), skill levels and buff timers, so every change to any of
 * these must be followed by that call. Inventory, quests, stored script triggers and pending
 * events are serialized by saveState and loadState at fixed byte offsets, so the two methods must
 * change together.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Player2 extends Unit2 implements StateHolder {
    /**
     * Entries 0-2 are the three trainable attributes: applyAttributes turns them into stats and
     * canLearnSkill checks them by skill type. Entry 3 holds unspent points; resetGame sets it to
     * 5 and each levelUp adds 5.
     */
    public int[] attributes;
    /**
     * Is 1 while a dialog or script interaction runs, which is what isInDialog tests; enterDialog
     * sets it, and resetMovement or the guide branch of act clear it.
     */
    private int interactMode;
    /**
     * Display names for attributes 0-2, in the same order as the attributes array.
     */
    public static String[] statNames = {"力量", "体魄", "灵性"};
    /**
     * Three task slots. Slot 0 takes main entries (chosen through Stage.bossTable[0]) and is
     * replaced, never removed by removeQuest; slots 1-2 are kept packed to the front, so the first
     * null ends the used part.
     */
    public EventEntry[] quests;
    /**
     * Script runner ticked by act while interactMode is 1. enterDialog writes its current step, so
     * setTaskRunner must have set it before a dialog with a step starts.
     */
    private TaskRunner trigger;
    /**
     * Script steps for maps that are not loaded, each an int[3] of map id, owner sprite index and
     * step; applyTriggers applies and removes them once that map's runners exist.
     */
    private Vector triggers;
    /**
     * Entries of int[2], a task id and a sprite index; refreshQuestSprites marks those sprites as
     * offering a task when the task id equals Stage.taskId.
     */
    private Vector pendingEvents;
    /**
     * storyStep and stage4 are saved as one byte each (offsets 13 and 12) and read back
     * sign-extended, so they round-trip only within -128..127.
     */
    public int storyStep;
    public int stage4 = 1;
    public boolean defeated;
    /**
     * Level table from section 0 of enemy.bin. recalcStats reads entries 0/1 as life base and
     * per-level growth, 2/3 as attack, 4/5 as defense, 6/7 as mp, and 10, 11 and 12 as the base
     * spirit, heal rate and agility.
     */
    private int[] levelStats;
    public int[] shadePixels;
    public boolean taskAccepted;
    /**
     * Combo step queued during an attack and applied by act when the current animation ends; act
     * sets it to -1 after every finished animation. Values 1-4 start actions 2-5, and 5 starts
     * finisher action 13, or 14 when already in 14.
     */
    private int pendingAction;
    /**
     * Charge counter raised by one per frame while fire is held in mode 8 and capped at 16.
     * isRageReady and drawRageBars read it, and releaseFire sets it back to 0.
     */
    private int rage;
    /**
     * The first actor that engaged the player through setTarget. The fire key acts on it according
     * to behaviour, and clearTarget or resetMovement release it.
     */
    private Actor target;
    /**
     * Set when an EnemyAi engages the player during slope movement (behaviour 6); the next fire
     * press then takes the reward instead of attacking.
     */
    private boolean rewardPending;
    /**
     * Five equipment packs in the layout extractField decodes. Slot 0 (the weapon slot) adds
     * attack and spirit; slots 1-4 add life, defense and agility. 0L marks an empty slot.
     */
    public long[] equipped = new long[5];
    /**
     * Cache filled by recalcEquipTotals. applyBuffBonuses scales some of these totals, so they
     * must be refreshed first, which applyEquipBonuses does.
     */
    private int[] equipTotals = new int[5];
    /**
     * Pending attribute points for attributes 0-2. clearBonuses zeroes them, and
     * recalcDerivedStats turns them into the gains held in derivedStats.
     */
    public int[] bonuses = new int[3];
    /**
     * Seven-entry stat vector in the order of statsSnapshot: 0 life, 1 mp, 2 attack, 3 defense, 4
     * spirit, 5 heal rate, 6 agility. It holds the gains that the pending bonuses would give.
     */
    public int[] derivedStats = new int[7];
    /**
     * Same stat order as derivedStats; computeStatDeltas and removeStatDeltas fill it with the
     * change that equipping or removing a piece would make.
     */
    public int[] statDeltas = new int[7];
    /**
     * Forty-two bag cells holding packs. Categories 0, 2 and 3 stack, with the count in bits 0-7
     * and at most 99 per cell; equipment (category 1) always has count 1. 0L marks a free cell,
     * and saveState writes all 42 cells from offset 75.
     */
    public long[] inventory = new long[42];
    /**
     * Frames left on the defense potion (+20 defense while positive). act counts it down and
     * rebuilds stats once it has passed 0.
     */
    public int defenseBuffTimer;
    /**
     * Number of kind-0 summons placed; trySummonUnit allows at most 10 and getSkillState reports
     * state 4 above 9. towerCount does the same for towers, with a limit of 3.
     */
    public int summonCount = 0;
    public int towerCount = 0;
    /**
     * Parallel tables with 35 entries, filled by loadSkillTables. skillType picks the attribute
     * that must be met to learn the skill (0-2; any other value checks none). skillTier orders the
     * entries of a chain, and skillPrereq is -1 or the index that must be maxed first.
     */
    private int[] skillType;
    private int[] skillIds;
    public String[] skillNames;
    public String[] skillDescs;
    private int[] skillReqAttr;
    private int[] skillCost;
    private int[] skillPrereq;
    private int[] skillTier;
    /**
     * Learned flags; canCastSkill also reads the flag of entry idx + 1 to decide whether a higher
     * tier supersedes idx.
     */
    public boolean[] skillLearned;
    private int[] skillMpCost;
    public int[] skillMaxLevel;
    public int[] skillLevel;
    /**
     * Short cooldown after a cast. While the flag is set act counts skillInterval down, and at 0
     * it clears the flag and restores the interval to 15.
     */
    public boolean[] skillActive;
    /**
     * Buff durations in frames for skills 8-12 and 17-21. act decrements them every frame, also
     * past zero, and recalcStats treats only values above 0 as active.
     */
    public int[] skillTimer;
    public int[] skillInterval;
    /**
     * The potion hotkeys set these to 15 and refuse to act while the value is positive.
     */
    public int healCooldown;
    public int manaCooldown;
    /**
     * Index into usableSkills, picked with key 8192, or -1 when nothing is usable; the cast key
     * acts only when it is not -1.
     */
    public int selectedSkill = -1;
    /**
     * Filled by countUsableSkills with the skill ids the cast key can use; it is refilled right
     * before each cast.
     */
    private int[] usableSkills = new int[5];
    /**
     * Feedback texts chosen by index. getSkillState returns indices into this array, and the
     * potion and cast paths use entries 0, 1 and 5-11 directly.
     */
    private static String[] messages = {
            "元神值不足", "冷却时间未到", "数量不够", "正在引爆引线火药",
            "已经放置最大数量的火药", "已经放置最大数量的陷阱",
            "武神技能，攻击力提升", "对敌人伤害转化为生命值",
            "滋补药剂数量不足", "补气药剂数量不足",
            "生命值已满", "元神值已满"
    };
    /**
     * Set by releaseFire to rollGemEffect(true) + 1, so -1 (no gem effect) gives 0. paint maps 0-3
     * to spirit animations 64, 55, 56 and 57.
     */
    private int spiritVariant;
    /**
     * Frames fire has been held in modes 12 and 13. Reaching 3 escalates to the charged action,
     * and releaseFire resets it.
     */
    private int hitCount;
    /**
     * First line shown by the paging showMessage overload; key 256 advances it by two lines.
     */
    private int textPage;
    /**
     * markInput stamps this time and sets inputPending; checkIdleTimeout measures the 3-second
     * pause from it.
     */
    private long lastInputTime;
    private long lastCheckTime;
    public boolean inputPending;
    /**
     * Copy of the final stats in derivedStats order, refreshed by every recalcStats.
     */
    public int[] statsSnapshot = new int[7];
    /**
     * Kept private; rollChance reads it to lower hit chances.
     */
    private int agility;
    public int spiritPower;
    /**
     * gold[0] is the spendable amount that skills, gems and rewards use. Both entries are saved as
     * 24-bit fields (offsets 24 and 27), so values above 16777215 lose their high bits.
     */
    public int[] gold = {0, 0};
    /**
     * Exp needed for the next level: 200 at level 1, multiplied by 1.4 with truncation for each
     * further level.
     */
    public int levelExp;
    public boolean leveledUp;
    public boolean hasChanged;
    /**
     * Timed message box state drawn by drawOverlay: text, color, frames left and whether the text
     * is a number drawn with digit sprites.
     */
    private String message;
    private int messageColor;
    public int messageTimer;
    /**
     * Besides its stat role, it drives passive mp regeneration: act adds healRate / 2 every 80
     * frames.
     */
    private int healRate;
    private boolean numericMessage;
    /**
     * Millisecond stamps for the 700 ms windows that start, turn and keep the mode-11 movement
     * going. Holding the direction key refreshes lastTap each frame.
     */
    private long lastTap;
    private long tapTime;
    /**
     * Set by checkDashTarget when a dash can land; while it is set in modes 20/21, the blocked*
     * checks skip terrain.
     */
    private boolean isJumping;
    /**
     * While set, paint draws nothing; it clears the flag once Config.phase is 9.
     */
    public boolean isHidden;
    /**
     * Frames left and value of the number bubble started by showBubble(int).
     */
    private int bubbleTimer = 0;
    private int bubbleValue = 0;

    /**
     * Sets up per-player buffers and replaces the shared UiPanel caches, filling each with a
     * fixed value. Because those caches are static, creating a second Player2 resets them for
     * every user.
     */
    public Player2(int type, Animation spriteSet) {
        super(type, spriteSet);
        quests = new EventEntry[3];
        this.attributes = new int[4];
        triggers = new Vector(5);
        pendingEvents = new Vector(5);
        shadePixels = new int[484];
        for (int i = 0; i < shadePixels.length; i++) {
            shadePixels[i] = -1291845632;
        }
        // These UiPanel buffers are static, so each new Player2 allocates and refills them; code
        // that still holds an earlier array keeps the old contents.
        UiPanel.attributeBgPixels = new int[31312];
        for (int i = 0; i < UiPanel.attributeBgPixels.length; i++) {
            UiPanel.attributeBgPixels[i] = Integer.MIN_VALUE;
        }
        UiPanel.attrPanelPixels = new int[11960];
        // The size of highlightPixels and bannerPixels scales with the font height, so they must be allocated
        // after GameCanvas.fontHeight is known.
        UiPanel.highlightPixels = new int[126 * (GameCanvas.fontHeight + 2)];
        for (int i = 0; i < UiPanel.attrPanelPixels.length; i++) {
            UiPanel.attrPanelPixels[i] = 1929379840;
        }
        for (int i = 0; i < UiPanel.highlightPixels.length; i++) {
            UiPanel.highlightPixels[i] = 1693909762;
        }
        UiPanel.bannerPixels = new int[192 * (GameCanvas.fontHeight + 14)];
        for (int i = 0; i < UiPanel.bannerPixels.length; i++) {
            UiPanel.bannerPixels[i] = 1711470539;
        }
        // Stats are not computed here. The skill arrays stay null until loadSkillTables runs, so
        // recalcStats, act and every skill check must come after this constructor finishes.
        DataLoader.getInstance().load("/res/enemy.bin", 0);
        levelStats = DataLoader.getIntData();
        recalcEquipTotals();
        loadSkillTables();
        messageTimer = 0;
    }

    /**
     * True only when all three slots hold an entry; in that case addQuest drops any new non-main
     * entry.
     */
    public final boolean allSlotsFilled() {
        for (int i = 0; i < quests.length; i++) {
            if (quests[i] == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Quests whose stringIndex is listed in Stage.bossTable[0] always go into slot 0 and
     * replace whatever is there. Other quests take the first free slot from 1 up, and are dropped
     * if none is free.
     */
    public final void addQuest(EventEntry quest) {
        boolean isMain = false;
        for (int i = 0; i < Stage.bossTable[0].length; i++) {
            if (quest.stringIndex == Stage.bossTable[0][i]) {
                isMain = true;
                break;
            }
        }
        if (isMain) {
            quests[0] = quest;
            return;
        }
        for (int si = 1; si < quests.length; si++) {
            if (quests[si] == null) {
                quests[si] = quest;
                return;
            }
        }
    }

    /**
     * Re-applies slot and pending-event effects to sprites on the map just entered. Each sprite id
     * is cast straight to WalkingEntity, so the ids stored must refer to WalkingEntity sprites.
     */
    public final void refreshQuestSprites(int mapId) {
        // For entries on this map, targetX is compared with the map id and targetY is the giver's
        // sprite index. The sprite is marked as taken, and questDone follows the entry's done
        // flag, so a count that fell below the requirement clears the mark again.
        for (int i = 0; i < quests.length; i++) {
            if (quests[i] != null && quests[i].targetX == mapId) {
                WalkingEntity enemy = (WalkingEntity) stage.getSprite(quests[i].targetY);
                enemy.questTaken = true;
                if (quests[i].done) {
                    enemy.questDone = true;
                } else {
                    enemy.questDone = false;
                }
            }
        }
        // Pending events are matched against Stage.taskId, not mapId; updateQuestProgress passes
        // Stage.taskId, so for those calls the two agree.
        for (int i = 0; i < pendingEvents.size(); i++) {
            int[] event = (int[]) pendingEvents.elementAt(i);
            if (event[0] == Stage.taskId) {
                ((WalkingEntity) stage.getSprite(event[1])).markQuestOffered();
            }
        }
    }

    /**
     * Calls claimSlot on each enemy sprite whose EnemyAi.boss flag is false; bosses and sprites
     * that are not enemies are left alone.
     */
    public final void removeNonBossEnemies() {
        for (int i = 0; i < Stage.sprites.length; i++) {
            if (Stage.sprites[i] != null && Stage.sprites[i].isEnemy() && !((EnemyAi) Stage.sprites[i]).boss) {
                Stage.sprites[i].claimSlot();
            }
        }
    }

    /**
     * Tries to hand in the slot entry whose stringIndex matches. It returns true only if the entry
     * was consumed, in which case it is removed and its text is stored in UiPanel for display.
     */
    public final boolean handInQuest(int questId, StateHolder holder) {
        for (int i = 0; i < quests.length; i++) {
            if (quests[i] != null && quests[i].stringIndex == questId) {
                EventEntry quest = quests[i];
                boolean consumed;
                // Kind 0 is an item delivery. Kinds 1, 3 and 4 are consumed only when done has
                // already been set, and any other kind is never handed in here.
                switch (quest.kind) {
                    case 0: {
                        // countItemsWithEquip also counts a worn piece, so an equipped item can
                        // meet the requirement; it is then taken off the body below.
                        int onHand = Actor.player.countItemsWithEquip(quest.itemType, quest.itemId);
                        if (onHand >= quest.requiredCount) {
                            // One free bag cell is required before the hand-in goes ahead (for
                            // type 1, canAddItem only looks for an empty cell). When the bag is
                            // full a message is shown and the entry stays.
                            if (!Actor.player.canAddItem(1, 0, 0)) {
                                Actor.player.showMessage("物品栏已满，请清理", 5, 13952711, false);
                                consumed = false;
                                break;
                            }
                            quest.done = true;
                        } else {
                            quest.done = false;
                        }
                        if (quest.done) {
                            // Items leave through the routine for their category: 0 and 2 through
                            // consumeItem, 3 through consumeMedicine, and 1 by clearing a single
                            // matching pack.
                            switch (quest.itemType) {
                                case 0:
                                case 2:
                                    Actor.player.consumeItem(quest.itemId, quest.requiredCount);
                                    break;
                                case 1: {
                                    Player2 owner = Actor.player;
                                    int equipId = quest.itemId;
                                    int equipSlot = UiPanel.getEquipValue(equipId);
                                    int k;
                                    // For equipment only one piece is removed, whatever
                                    // requiredCount is. The bag is searched first, and the worn
                                    // slot only when no bag cell matched (k reached the end).
                                    for (k = 0; k < owner.inventory.length; k++) {
                                        if (owner.inventory[k] != 0L && owner.extractField(2, owner.inventory[k]) == 1
                                                && owner.extractField(0, owner.inventory[k]) == equipId) {
                                            owner.inventory[k] = 0L;
                                            break;
                                        }
                                    }
                                    if (k == owner.inventory.length && owner.equipped[equipSlot] != 0L
                                            && owner.extractField(2, owner.equipped[equipSlot]) == 1
                                            && owner.extractField(0, owner.equipped[equipSlot]) == equipId) {
                                        owner.equipped[equipSlot] = 0L;
                                        // Removing a worn piece changes the equipment totals, so
                                        // the stats are rebuilt at once.
                                        owner.recalcStats(false);
                                    }
                                    // Equipment removal does not go through a consume routine, so
                                    // quest progress is refreshed here.
                                    owner.updateQuestProgress(1, equipId);
                                    break;
                                }
                                case 3:
                                    Actor.player.consumeMedicine(quest.itemId, quest.requiredCount);
                                    break;
                                default:
                                    break;
                            }
                            consumed = true;
                            break;
                        }
                        consumed = false;
                        break;
                    }
                    case 1:
                    case 4:
                        consumed = quest.done;
                        break;
                    case 3:
                        consumed = quest.done;
                        break;
                    default:
                        consumed = false;
                        break;
                }
                // On success the entry's texts go to UiPanel.messageText and detailText and the
                // giver's marks are cleared. removeQuest ignores index 0, so a main entry stays in
                // slot 0 even after it is handed in.
                if (consumed) {
                    UiPanel.messageText = quests[i].description;
                    UiPanel.detailText = quests[i].name;
                    ((WalkingEntity) holder).clearQuestMarks();
                    removeQuest(i);
                }
                // Returns at the first entry whose stringIndex matches, even when that entry could
                // not be consumed.
                return consumed;
            }
        }
        return false;
    }

    /**
     * Shifts the entries after removeIdx down one place and nulls the last used slot. Example: [A,
     * B, C] with removeIdx 1 becomes [A, C, null]; with removeIdx 2 only C is cleared. Index 0
     * returns without any change.
     */
    public final void removeQuest(int removeIdx) {
        if (removeIdx == 0) {
            return;
        }
        for (int i = removeIdx; i < quests.length; i++) {
            if (i == quests.length - 1 || quests[i + 1] == null) {
                quests[i] = null;
                return;
            }
            quests[i] = quests[i + 1];
        }
    }

    /**
     * Runs each frame before update. It advances the dialog script, applies pits, regeneration and
     * timers, moves finished animations on, then reads one newly pressed key (pollKey) and the
     * held key set (getKeys) to choose the next action. It only sets actions and speedX/speedY;
     * update changes the position.
     */
    public final void act() {
        // While a dialog is open the script is ticked first, and it ends the interaction when tick
        // reports true. In guide mode behaviour 4 is kept and only the busy flag, target and
        // interactMode are cleared, because resetMovement would also drop the guide state.
        if (isInDialog()) {
            if (trigger != null && trigger.tick(this)) {
                if (!isInGuide()) {
                    resetMovement();
                } else {
                    Stage.busy = false;
                    this.target = null;
                    interactMode = 0;
                }
            }
            // Outside battle scenes, or while the stage is busy or paused, an open dialog stops
            // the rest of the frame: no pit check, timers, regeneration or input.
            if (!Stage.isBattleScene() || Stage.busy || Stage.paused) {
                return;
            }
        }
        // Standing on a type-8 tile (a pit) kills the player unless the state is 20, 21 or 23,
        // where the hazard is ignored. In town, being next to the guide sprite in a state other
        // than 5 also prevents the fall.
        if (mode != 20 && mode != 21 && mode != 23 && stage.tileMap.hasTileType(posX, posY, 8)) {
            if (stage.isTownScene()) {
                Unit2 guide = (WalkingEntity) Stage.sprites[1];
                if (guide == null || !hitsActor(guide, 0) || guide.mode == 5) {
                    fallIntoPit();
                }
            } else {
                fallIntoPit();
            }
        }
        // Passive mp regeneration: every 80 frames, except in mode 11, healRate / 2 is added
        // (healRate 30 gives 15 mp), capped at maxMp by addMp.
        if (mode != 11 && Config.frameCount % 80 == 0) {
            addMp(healRate / 2);
        }
        // timer counts down every frame. Modes 16, 18, 23, 29 and 33 and the guide walk
        // (checkGuideStep) react when it reaches 0 or below.
        timer--;
        // Speeds are zeroed each frame, so movement lasts only while a key or an action keeps
        // setting them. The guide walk keeps its speeds, and modes 18 and 33 keep theirs for the
        // first five animation frames.
        if (!isInGuide() && (mode != 18 && mode != 33 || frameIndex >= 5)) {
            speedX = 0;
            speedY = 0;
        }
        // When life is at 0, pending and buffered keys are dropped so that nothing queued acts
        // after death.
        if (health <= 0) {
            controller.getCanvas().resetKeys();
            controller.getCanvas().clearKeyBuffer();
        }
        if (health > 0) {
            // Each set skillActive flag counts its skillInterval down; at 0 the flag clears and
            // the interval goes back to 15, ending the cooldown after a cast.
            for (int i = 0; i < skillActive.length; i++) {
                if (skillActive[i]) {
                    skillInterval[i]--;
                    if (skillInterval[i] <= 0) {
                        skillActive[i] = false;
                        skillInterval[i] = 15;
                    }
                }
            }
            // Buff timers tick here, and recalcStats runs when one of them goes from 1 to 0, which
            // removes its bonus. Because || short-circuits, once a timer reaches 1 the timers
            // after it in the same chain skip that frame's decrement.
            if (skillTimer[12]-- == 1 || skillTimer[11]-- == 1 || skillTimer[10]-- == 1 || skillTimer[9]-- == 1
                    || skillTimer[8]-- == 1) {
                recalcStats(false);
            }
            if (skillTimer[21]-- == 1 || skillTimer[20]-- == 1 || skillTimer[19]-- == 1 || skillTimer[18]-- == 1
                    || skillTimer[17]-- == 1) {
                recalcStats(false);
            }
        }
        // Ends timed actions. Modes 16 and 29 return to idle when timer runs out, mode 18 moves on
        // to action 23, and mode 23 either ends the game (life at 0) or returns to idle.
        switch (mode) {
            case 16:
            case 29:
                if (timer <= 0) {
                    setAction(0, direction);
                }
                break;
            case 18:
                if (timer <= 0) {
                    setAction(23, direction);
                    speedX = 0;
                    speedY = 0;
                }
                break;
            case 23:
                if (timer <= 0) {
                    if (health <= 0) {
                        controller.gameOver();
                        break;
                    }
                    setAction(0, direction);
                }
                break;
            case 27:
                // Mode 27, the idle animation started by checkIdleTimeout, returns to action 0
                // once its animation finishes.
                if (isAnimDone()) {
                    frameIndex = spriteSet.getActionFrameCount(0) - 1;
                    setAction(0, direction);
                }
                // falls through to the default handling
            default:
                // In mode 11, more than 700 ms since lastTap ends the fast movement. Holding the
                // direction key refreshes lastTap each frame, so the movement stops 0.7 s after
                // the key is released.
                if (mode == 11) {
                    tapTime = System.currentTimeMillis();
                    if (tapTime - lastTap > 700L) {
                        setAction(0, direction);
                        lastTap = tapTime;
                    }
                } else if (isAnimDone()) {
                    // With nothing queued the player returns to idle, unless rage or hitCount show
                    // that fire is still held. A queued step picks the next combo action instead.
                    switch (pendingAction) {
                        case -1:
                            if (rage == 0 && hitCount == 0 && mode != 0) {
                                // A finished dash clears isJumping, so later tile checks stop
                                // skipping terrain.
                                if ((mode == 20 || mode == 21 || mode == 22) && isJumping) {
                                    isJumping = false;
                                }
                                setAction(0, direction);
                            }
                            break;
                        case 1:
                            setAction(2, direction);
                            break;
                        case 2:
                            setAction(3, direction);
                            break;
                        case 3:
                            setAction(4, direction);
                            break;
                        case 4:
                            setAction(5, direction);
                            break;
                        case 5:
                            if (skillLearned[5]) {
                                if (mode != 14) {
                                    setAction(13, direction);
                                    break;
                                }
                                setAction(14, direction);
                                break;
                            }
                            // Without skill 5 the chain ends here: the player goes idle and falls
                            // through to clear the queue.
                            setAction(0, direction);
                        default:
                            pendingAction = -1;
                            break;
                    }
                    // Cleared after every finished animation, so a queued step must be set during
                    // the animation it follows.
                    pendingAction = -1;
                }
                break;
            // Mode 33 moves on to action 23 when timer runs out, and stands still during its last
            // 7 frames.
            case 33:
                if (timer <= 0) {
                    setAction(23, direction);
                    speedX = 0;
                    speedY = 0;
                    break;
                }
                if (timer <= 7) {
                    speedX = 0;
                    speedY = 0;
                }
                break;
        }
        // Input is read only outside guide mode (behaviour 4), while the stage is not busy, the
        // player is alive and not in mode 6. Leaving through break input skips both the
        // pressed-key and held-key processing for this frame.
        input: {
            if (behaviour != 4 && !Stage.busy && isAlive() && mode != 6) {
                GameCanvas canvas = controller.getCanvas();
                // pollKey gives one newly pressed key as a bit: 1 left, 2 right, 4 up, 8 down, 16
                // fire, 32 and 64 potions, 128 menu, 256 dash, 8192 skill select, 32768 skill
                // cast.
                pressed: switch (canvas.pollKey()) {
                    // In mode 11, a tap toward a perpendicular direction within 700 ms of lastTap
                    // turns the movement that way, and a tap in the opposite direction stops at
                    // once. In mode 1, tapping the direction already being walked starts action 11
                    // and its 700 ms window.
                    case 1:
                        if (mode == 11) {
                            if (direction != 0 && direction != Integer.MIN_VALUE) {
                                tapTime = System.currentTimeMillis();
                                if (tapTime - lastTap < 700L) {
                                    setAction(11, Integer.MIN_VALUE);
                                }
                                controller.getCanvas().clearKeyBuffer();
                                break input;
                            }
                            if (direction == 0) {
                                setAction(0, direction);
                                speedY = 0;
                                speedX = 0;
                                controller.getCanvas().clearKeyBuffer();
                                break input;
                            }
                        }
                        if (mode == 1 && direction == Integer.MIN_VALUE) {
                            lastTap = tapTime = System.currentTimeMillis();
                            setAction(11, direction);
                            controller.getCanvas().clearKeyBuffer();
                            break input;
                        }
                        break;
                    // Same rules as the left key, for moving right (direction 0).
                    case 2:
                        if (mode == 11) {
                            if (direction != 0 && direction != Integer.MIN_VALUE) {
                                tapTime = System.currentTimeMillis();
                                if (tapTime - lastTap < 700L) {
                                    setAction(11, 0);
                                }
                                controller.getCanvas().clearKeyBuffer();
                                break input;
                            }
                            if (direction == Integer.MIN_VALUE) {
                                setAction(0, direction);
                                speedY = 0;
                                speedX = 0;
                                controller.getCanvas().clearKeyBuffer();
                                break input;
                            }
                        }
                        if (mode == 1 && direction == 0) {
                            lastTap = tapTime = System.currentTimeMillis();
                            setAction(11, direction);
                            controller.getCanvas().clearKeyBuffer();
                            break input;
                        }
                        break;
                    // Same rules for moving up (direction 1); facing down counts as the opposite
                    // direction.
                    case 4:
                        if (mode == 11) {
                            if (direction != 2 && direction != 1) {
                                tapTime = System.currentTimeMillis();
                                if (tapTime - lastTap < 700L) {
                                    setAction(11, 1);
                                }
                                controller.getCanvas().clearKeyBuffer();
                                break input;
                            }
                            if (direction == 2) {
                                setAction(0, direction);
                                speedY = 0;
                                speedX = 0;
                                controller.getCanvas().clearKeyBuffer();
                                break input;
                            }
                        }
                        if (mode == 1 && direction == 1) {
                            lastTap = tapTime = System.currentTimeMillis();
                            setAction(11, direction);
                            controller.getCanvas().clearKeyBuffer();
                            break input;
                        }
                        break;
                    // Same rules for moving down (direction 2); facing up counts as the opposite
                    // direction.
                    case 8:
                        if (mode == 11) {
                            if (direction != 2 && direction != 1) {
                                tapTime = System.currentTimeMillis();
                                if (tapTime - lastTap < 700L) {
                                    setAction(11, 2);
                                }
                                controller.getCanvas().clearKeyBuffer();
                                break input;
                            }
                            if (direction == 1) {
                                setAction(0, direction);
                                speedY = 0;
                                speedX = 0;
                                controller.getCanvas().clearKeyBuffer();
                                break input;
                            }
                        }
                        if (mode == 1 && direction == 2) {
                            lastTap = tapTime = System.currentTimeMillis();
                            setAction(11, direction);
                            controller.getCanvas().clearKeyBuffer();
                            break input;
                        }
                        break;
                    // A fire press acts on the current interaction. Behaviour 0 and 3 extend the
                    // combo, 1 talks to the WalkingEntity target, 2 takes the EnemyAi reward, 5
                    // ends a hold begun by enterHoldState, and 6 takes a pending reward or else
                    // attacks.
                    case 16:
                        switch (behaviour) {
                            case 0:
                            case 3:
                                handleAttackHit();
                                break pressed;
                            case 1: {
                                if (mode != 0 && mode != 8 && mode != 14) {
                                    setAction(0, direction);
                                }
                                ((WalkingEntity) target).setStateIdle();
                                controller.getCanvas().clearKeyBuffer();
                                controller.getCanvas().resetKeys();
                                break;
                            }
                            case 2: {
                                setAction(0, direction);
                                ((EnemyAi) target).rewardItem();
                                controller.getCanvas().clearKeyBuffer();
                                controller.getCanvas().resetKeys();
                                break;
                            }
                            case 5:
                                setAction(0, direction);
                                Config.endHold();
                                behaviour = 0;
                                controller.getCanvas().clearKeyBuffer();
                                controller.getCanvas().resetKeys();
                                break;
                            case 6:
                                if (rewardPending) {
                                    setAction(0, direction);
                                    ((EnemyAi) target).rewardItem();
                                    controller.getCanvas().clearKeyBuffer();
                                    controller.getCanvas().resetKeys();
                                    break;
                                }
                                handleAttackHit();
                                break pressed;
                            default:
                                break pressed;
                        }
                        // Interaction cases end input for this frame, so the same press does not
                        // also start an attack through the held-key switch below.
                        break input;
                    case 32:
                        // Potion keys count as input, which delays the idle animation started by
                        // checkIdleTimeout.
                        markInput();
                        useHealPotion();
                        break;
                    case 64:
                        markInput();
                        useManaPotion();
                        break;
                    case 128:
                        Config.openMenu();
                        break;
                    case 256:
                        // From mode 11 the dash becomes action 21. In mode 20, a second press
                        // before the last frame spends 15 mp on follow-up action 22, and other
                        // modes from 16 to 23 ignore the key. checkDashTarget runs after setAction
                        // because it reads the new mode and the new action's frame count.
                        if (mode == 11) {
                            setAction(21, direction);
                            spawnEffect(8, 26, posX, posY);
                            checkDashTarget();
                            break input;
                        }
                        if (mode == 20 && frameIndex <= spriteSet.getActionFrameCount(actionId) - 2) {
                            markInput();
                            if (mp >= 15) {
                                mp -= 15;
                                setAction(22, direction);
                            }
                            break input;
                        }
                        if (mode >= 16 && mode <= 23) {
                            break input;
                        }
                        setAction(20, direction);
                        spawnEffect(8, 26, posX, posY);
                        checkDashTarget();
                        break input;
                    case 8192: {
                        // Cycles the highlighted skill. Example: with 3 usable skills,
                        // selectedSkill goes -1, 0, 1, 2, 0; with none it becomes -1.
                        int count = countUsableSkills();
                        if (count > 0) {
                            selectedSkill = ++selectedSkill % count;
                            break;
                        }
                        selectedSkill = -1;
                        break;
                    }
                    case 32768:
                        markInput();
                        if (selectedSkill != -1) {
                            // The usableSkills array is shared, so it is refilled right before use,
                            // in case skills became usable or unusable since the last cycle.
                            countUsableSkills();
                            switch (usableSkills[selectedSkill]) {
                                // Buff skills 8-12 last 210 frames and raise attack through
                                // applyBuffBonuses, where only the highest active one counts. A
                                // cast needs canCastSkill (learned, enough mp, top of its chain)
                                // and a cleared skillActive cooldown; otherwise message 1 or 0 is
                                // shown.
                                case 8:
                                    if (canCastSkill(8)) {
                                        if (!skillActive[8]) {
                                            skillActive[8] = true;
                                            skillTimer[8] = 210;
                                            mp -= skillMpCost[8];
                                            spawnProjectile(posX, posY, 25, this, null);
                                            recalcStats(false);
                                            showMessage(messages[6], 15, 13952711, false);
                                            Stage.startFlashEffect(1, 16777215);
                                            Stage.startShake(1, 2);
                                            break;
                                        }
                                        showMessage(messages[1], 15, 13952711, false);
                                        break;
                                    }
                                    showMessage(messages[0], 15, 13952711, false);
                                    break;
                                case 9:
                                    if (canCastSkill(9)) {
                                        if (!skillActive[9]) {
                                            skillActive[9] = true;
                                            skillTimer[9] = 210;
                                            mp -= skillMpCost[9];
                                            spawnProjectile(posX, posY, 25, this, null);
                                            recalcStats(false);
                                            showMessage(messages[6], 15, 13952711, false);
                                            Stage.startFlashEffect(1, 16777215);
                                            Stage.startShake(1, 2);
                                            break;
                                        }
                                        showMessage(messages[1], 15, 13952711, false);
                                        break;
                                    }
                                    showMessage(messages[0], 15, 13952711, false);
                                    break;
                                case 10:
                                    if (canCastSkill(10)) {
                                        if (!skillActive[10]) {
                                            skillActive[10] = true;
                                            skillTimer[10] = 210;
                                            mp -= skillMpCost[10];
                                            spawnProjectile(posX, posY, 25, this, null);
                                            recalcStats(false);
                                            showMessage(messages[6], 15, 13952711, false);
                                            Stage.startFlashEffect(1, 16777215);
                                            Stage.startShake(1, 2);
                                            break;
                                        }
                                        showMessage(messages[1], 15, 13952711, false);
                                        break;
                                    }
                                    showMessage(messages[0], 15, 13952711, false);
                                    break;
                                case 11:
                                    if (canCastSkill(11)) {
                                        if (!skillActive[11]) {
                                            skillActive[11] = true;
                                            skillTimer[11] = 210;
                                            mp -= skillMpCost[11];
                                            spawnProjectile(posX, posY, 25, this, null);
                                            recalcStats(false);
                                            showMessage(messages[6], 15, 13952711, false);
                                            Stage.startFlashEffect(1, 16777215);
                                            Stage.startShake(1, 2);
                                            break;
                                        }
                                        showMessage(messages[1], 15, 13952711, false);
                                        break;
                                    }
                                    showMessage(messages[0], 15, 13952711, false);
                                    break;
                                case 12:
                                    if (canCastSkill(12)) {
                                        if (!skillActive[12]) {
                                            skillActive[12] = true;
                                            skillTimer[12] = 210;
                                            mp -= skillMpCost[12];
                                            spawnProjectile(posX, posY, 25, this, null);
                                            recalcStats(false);
                                            showMessage(messages[6], 15, 13952711, false);
                                            Stage.startFlashEffect(1, 16777215);
                                            Stage.startShake(1, 2);
                                            break;
                                        }
                                        showMessage(messages[1], 15, 13952711, false);
                                        break;
                                    }
                                    showMessage(messages[0], 15, 13952711, false);
                                    break;
                                // Skills 17-21 last 420 frames and do not touch attack, so no
                                // recalcStats is needed when they are cast.
                                case 17:
                                    if (canCastSkill(17)) {
                                        if (!skillActive[17]) {
                                            skillActive[17] = true;
                                            skillTimer[17] = 420;
                                            mp -= skillMpCost[17];
                                            spawnProjectile(posX, posY, 26, this, null);
                                            showMessage(messages[7], 15, 13952711, false);
                                            Stage.startFlashEffect(1, 16777215);
                                            Stage.startShake(1, 2);
                                            break;
                                        }
                                        showMessage(messages[1], 15, 13952711, false);
                                        break;
                                    }
                                    showMessage(messages[0], 15, 13952711, false);
                                    break;
                                case 18:
                                    if (canCastSkill(18)) {
                                        if (!skillActive[18]) {
                                            skillActive[18] = true;
                                            skillTimer[18] = 420;
                                            mp -= skillMpCost[18];
                                            spawnProjectile(posX, posY, 26, this, null);
                                            showMessage(messages[7], 15, 13952711, false);
                                            Stage.startFlashEffect(1, 16777215);
                                            Stage.startShake(1, 2);
                                            break;
                                        }
                                        showMessage(messages[1], 15, 13952711, false);
                                        break;
                                    }
                                    showMessage(messages[0], 15, 13952711, false);
                                    break;
                                case 19:
                                    if (canCastSkill(19)) {
                                        if (!skillActive[19]) {
                                            skillActive[19] = true;
                                            skillTimer[19] = 420;
                                            mp -= skillMpCost[19];
                                            spawnProjectile(posX, posY, 26, this, null);
                                            showMessage(messages[7], 15, 13952711, false);
                                            Stage.startFlashEffect(1, 16777215);
                                            Stage.startShake(1, 2);
                                            break;
                                        }
                                        showMessage(messages[1], 15, 13952711, false);
                                        break;
                                    }
                                    showMessage(messages[0], 15, 13952711, false);
                                    break;
                                case 20:
                                    if (canCastSkill(20)) {
                                        if (!skillActive[20]) {
                                            skillActive[20] = true;
                                            skillTimer[20] = 420;
                                            mp -= skillMpCost[20];
                                            spawnProjectile(posX, posY, 26, this, null);
                                            showMessage(messages[7], 15, 13952711, false);
                                            Stage.startFlashEffect(1, 16777215);
                                            Stage.startShake(1, 2);
                                            break;
                                        }
                                        showMessage(messages[1], 15, 13952711, false);
                                        break;
                                    }
                                    showMessage(messages[0], 15, 13952711, false);
                                    break;
                                case 21:
                                    if (canCastSkill(21)) {
                                        if (!skillActive[21]) {
                                            skillActive[21] = true;
                                            skillTimer[21] = 420;
                                            mp -= skillMpCost[21];
                                            spawnProjectile(posX, posY, 26, this, null);
                                            showMessage(messages[7], 15, 13952711, false);
                                            Stage.startFlashEffect(1, 16777215);
                                            Stage.startShake(1, 2);
                                            break;
                                        }
                                        showMessage(messages[1], 15, 13952711, false);
                                        break;
                                    }
                                    showMessage(messages[0], 15, 13952711, false);
                                    break;
                                // Summon and trap skills. State 0 starts action 32, sets the
                                // 15-frame cooldown and places the unit through trySummonUnitAt,
                                // which spends the item only when placement works. A non-zero
                                // state doubles as the message index.
                                case 26:
                                    if (canCastSkill(26)) {
                                        if (getSkillState(26) == 0) {
                                            setAction(32, direction);
                                            skillActive[26] = true;
                                            trySummonUnitAt(26);
                                            break;
                                        }
                                        showMessage(messages[getSkillState(26)], 15, 13952711, false);
                                        break;
                                    }
                                    showMessage(messages[0], 15, 13952711, false);
                                    break;
                                case 27:
                                    if (canCastSkill(27)) {
                                        if (getSkillState(27) == 0) {
                                            setAction(32, direction);
                                            skillActive[27] = true;
                                            trySummonUnitAt(27);
                                            break;
                                        }
                                        showMessage(messages[getSkillState(27)], 15, 13952711, false);
                                        break;
                                    }
                                    showMessage(messages[0], 15, 13952711, false);
                                    break;
                                case 28:
                                    if (canCastSkill(28)) {
                                        if (getSkillState(28) == 0) {
                                            setAction(32, direction);
                                            skillActive[28] = true;
                                            trySummonUnitAt(28);
                                            break;
                                        }
                                        showMessage(messages[getSkillState(28)], 15, 13952711, false);
                                        break;
                                    }
                                    showMessage(messages[0], 15, 13952711, false);
                                    break;
                                case 29:
                                    if (canCastSkill(29)) {
                                        if (getSkillState(29) == 0) {
                                            setAction(32, direction);
                                            skillActive[29] = true;
                                            trySummonUnitAt(29);
                                            break;
                                        }
                                        showMessage(messages[getSkillState(29)], 15, 13952711, false);
                                        break;
                                    }
                                    showMessage(messages[0], 15, 13952711, false);
                                    break;
                                case 30:
                                    if (canCastSkill(30)) {
                                        if (getSkillState(30) == 0) {
                                            setAction(32, direction);
                                            skillActive[30] = true;
                                            trySummonUnitAt(30);
                                            break;
                                        }
                                        showMessage(messages[getSkillState(30)], 15, 13952711, false);
                                        break;
                                    }
                                    showMessage(messages[0], 15, 13952711, false);
                                    break;
                                case 31:
                                    // Skill 31 toggles: casting while Unit.holdFlag is set
                                    // only clears the flag, and spends nothing.
                                    if (!Unit.holdFlag) {
                                        if (canCastSkill(31)) {
                                            if (getSkillState(31) == 0) {
                                                setAction(32, direction);
                                                skillActive[31] = true;
                                                Unit.holdFlag = true;
                                                trySummonUnitAt(31);
                                                break;
                                            }
                                            showMessage(messages[getSkillState(31)], 15, 13952711, false);
                                            break;
                                        }
                                        showMessage(messages[0], 15, 13952711, false);
                                        break;
                                    }
                                    Unit.holdFlag = false;
                                    break;
                                case 32:
                                    if (canCastSkill(32)) {
                                        if (getSkillState(32) == 0) {
                                            setAction(32, direction);
                                            skillActive[32] = true;
                                            trySummonUnitAt(32);
                                            break;
                                        }
                                        showMessage(messages[getSkillState(32)], 15, 13952711, false);
                                        break;
                                    }
                                    showMessage(messages[0], 15, 13952711, false);
                                    break;
                                case 33:
                                    if (canCastSkill(33)) {
                                        if (getSkillState(33) == 0) {
                                            setAction(32, direction);
                                            skillActive[33] = true;
                                            trySummonUnitAt(33);
                                            break;
                                        }
                                        showMessage(messages[getSkillState(33)], 15, 13952711, false);
                                        break;
                                    }
                                    showMessage(messages[0], 15, 13952711, false);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    default:
                        break;
                }
                // getKeys gives the current key bits, and the switch matches the exact value, so
                // holding two keys at once falls to the default branch. Each direction sets an
                // 8-pixel-per-frame speed (8192) unless movement is locked or redirected along a
                // slope.
                held: switch (canvas.getKeys()) {
                    case 1: {
                        // In town, touching guide sprite 1 while its mode is 2 blocks horizontal
                        // movement.
                        if (stage.isTownScene() && Stage.sprites[1] != null) {
                            Unit2 guide = (WalkingEntity) Stage.sprites[1];
                            if (hitsActor(guide, 0) && guide.mode == 2) {
                                break;
                            }
                        }
                        // States 15-23 and 8 lock movement. A trap handled by checkSlopeTrap also
                        // consumes the key press.
                        if (mode >= 15 && mode <= 23 || mode == 8 || checkSlopeTrap(Integer.MIN_VALUE)) {
                            break;
                        }
                        // Holding the direction already taken in mode 11 refreshes lastTap, so the
                        // 700 ms check in the mode handling does not end the movement. Off a slope
                        // the key's handling then stops, and update's copyDirectionSpeed supplies
                        // the speed.
                        if (mode == 11 && direction == Integer.MIN_VALUE) {
                            lastTap = tapTime = System.currentTimeMillis();
                            if (behaviour != 6) {
                                break;
                            }
                        }
                        // On a slope, the player is turned to face left, walking or running,
                        // whenever the current facing is not one of the left-going diagonals (0 or
                        // 3) or the player is not already moving left.
                        if (isOnSlope() && (isNotFacing(3, 0) || direction != Integer.MIN_VALUE
                                || mode != 1 && mode != 11)) {
                            // In lastTile 4 the adjacent type-4 tiles pick the diagonal
                            // facing. When none fits, slope movement ends (mode 0).
                            if (lastTile == 4) {
                                if (checkTileAdjacent(1)) {
                                    slopeFacing = 3;
                                } else if (checkTileAdjacent(2)) {
                                    slopeFacing = 0;
                                } else {
                                    if (checkTileAdjacent(Integer.MIN_VALUE)) {
                                        slopeFacing = -1;
                                        behaviour = 0;
                                        break;
                                    }
                                    slopeFacing = -1;
                                    behaviour = 0;
                                }
                            }
                            if (mode == 11) {
                                if (direction != Integer.MIN_VALUE) {
                                    setAction(11, Integer.MIN_VALUE);
                                }
                            } else if (direction != Integer.MIN_VALUE || mode != 1) {
                                setAction(1, Integer.MIN_VALUE);
                            }
                        }
                        // On a slope the speed follows the diagonal. With 16-px tiles, walking
                        // moves 4 px left and 2 px up (facing 0) or down (facing 3) per frame, and
                        // mode 11 doubles both. break held keeps the straight speed below from
                        // overwriting this.
                        if (isOnSlope()) {
                            if (mode == 1) {
                                switch (slopeFacing) {
                                    case 0:
                                        speedX = -(tileMap.gridWidth / 4) << 10;
                                        speedY = -(tileMap.gridHeight / 8) << 10;
                                        break held;
                                    case 3:
                                        speedX = -(tileMap.gridWidth / 4) << 10;
                                        speedY = tileMap.gridHeight / 8 << 10;
                                        break held;
                                    default:
                                        break;
                                }
                            } else if (mode == 11) {
                                switch (slopeFacing) {
                                    case 0:
                                        speedX = -(tileMap.gridWidth / 2) << 10;
                                        speedY = -(tileMap.gridHeight / 4) << 10;
                                        break held;
                                    case 3:
                                        speedX = -(tileMap.gridWidth / 2) << 10;
                                        speedY = tileMap.gridHeight / 4 << 10;
                                        break held;
                                    default:
                                        break;
                                }
                            }
                        }
                        // Off a slope the diagonal facing is dropped and behaviour 6 ends before
                        // the straight move is set.
                        slopeFacing = -1;
                        if (behaviour == 6) {
                            behaviour = 0;
                        }
                        speedX = -8192;
                        // When the player is already walking left or is in mode 11, the action is
                        // kept so its animation is not restarted every frame.
                        if (mode == 1 && direction == Integer.MIN_VALUE || mode == 11) {
                            break;
                        }
                        setAction(1, Integer.MIN_VALUE);
                        break;
                    }
                    // Right key: the same handling as the left key, mirrored, with diagonals 1
                    // (up-right) and 2 (down-right).
                    case 2: {
                        if (stage.isTownScene() && Stage.sprites[1] != null) {
                            Unit2 guide = (WalkingEntity) Stage.sprites[1];
                            if (hitsActor(guide, 0) && guide.mode == 2) {
                                break;
                            }
                        }
                        if (mode >= 15 && mode <= 23 || mode == 8 || checkSlopeTrap(0)) {
                            break;
                        }
                        if (mode == 11 && direction == 0) {
                            lastTap = tapTime = System.currentTimeMillis();
                            if (behaviour != 6) {
                                break;
                            }
                        }
                        if (isOnSlope() && (isNotFacing(2, 1) || direction != 0 || mode != 1 && mode != 11)) {
                            if (lastTile == 4) {
                                if (checkTileAdjacent(1)) {
                                    slopeFacing = 2;
                                } else if (checkTileAdjacent(2)) {
                                    slopeFacing = 1;
                                } else {
                                    if (checkTileAdjacent(0)) {
                                        slopeFacing = -1;
                                        if (behaviour == 6) {
                                            behaviour = 0;
                                        }
                                        break;
                                    }
                                    slopeFacing = -1;
                                    if (behaviour == 6) {
                                        behaviour = 0;
                                    }
                                }
                            }
                            if (mode == 11) {
                                if (direction != 0) {
                                    setAction(11, 0);
                                }
                            } else if (direction != 0 || mode != 1) {
                                setAction(1, 0);
                            }
                        }
                        if (isOnSlope()) {
                            if (mode == 1) {
                                switch (slopeFacing) {
                                    case 1:
                                        speedX = tileMap.gridWidth / 4 << 10;
                                        speedY = -(tileMap.gridHeight / 8) << 10;
                                        break held;
                                    case 2:
                                        speedX = tileMap.gridWidth / 4 << 10;
                                        speedY = tileMap.gridHeight / 8 << 10;
                                        break held;
                                    default:
                                        break;
                                }
                            } else if (mode == 11) {
                                switch (slopeFacing) {
                                    case 1:
                                        speedX = tileMap.gridWidth / 2 << 10;
                                        speedY = -(tileMap.gridHeight / 4) << 10;
                                        break held;
                                    case 2:
                                        speedX = tileMap.gridWidth / 2 << 10;
                                        speedY = tileMap.gridHeight / 4 << 10;
                                        break held;
                                    default:
                                        break;
                                }
                            }
                        }
                        slopeFacing = -1;
                        if (behaviour == 6) {
                            behaviour = 0;
                        }
                        speedX = 8192;
                        if (mode == 1 && direction == 0 || mode == 11) {
                            break;
                        }
                        setAction(1, 0);
                        break;
                    }
                    // Up key: there is no town-guide check; diagonals 2 (up-left) and 3 (up-right)
                    // apply, and the straight move is 8 px up.
                    case 4: {
                        if (mode >= 15 && mode <= 23 || mode == 8 || checkSlopeTrap(1)) {
                            break;
                        }
                        if (mode == 11 && direction == 1) {
                            lastTap = tapTime = System.currentTimeMillis();
                            if (behaviour != 6) {
                                break;
                            }
                        }
                        if (isOnSlope() && (isNotFacing(3, 2) || direction != 1 || mode != 1 && mode != 11)) {
                            if (lastTile == 4) {
                                if (checkTileAdjacent(Integer.MIN_VALUE)) {
                                    slopeFacing = 3;
                                } else if (checkTileAdjacent(0)) {
                                    slopeFacing = 2;
                                } else {
                                    if (checkTileAdjacent(1)) {
                                        slopeFacing = -1;
                                        behaviour = 0;
                                        break;
                                    }
                                    slopeFacing = -1;
                                    behaviour = 0;
                                }
                            }
                            if (mode == 11) {
                                if (direction != 1) {
                                    setAction(11, 1);
                                }
                            } else if (direction != 1 || mode != 1) {
                                setAction(1, 1);
                            }
                        }
                        if (isOnSlope()) {
                            if (mode == 1) {
                                switch (slopeFacing) {
                                    case 2:
                                        speedX = -(tileMap.gridWidth / 4) << 10;
                                        speedY = -(tileMap.gridHeight / 8) << 10;
                                        break held;
                                    case 3:
                                        speedX = tileMap.gridWidth / 4 << 10;
                                        speedY = -(tileMap.gridHeight / 8) << 10;
                                        break held;
                                    default:
                                        break;
                                }
                            } else if (mode == 11) {
                                switch (slopeFacing) {
                                    case 2:
                                        speedX = -(tileMap.gridWidth / 2) << 10;
                                        speedY = -(tileMap.gridHeight / 4) << 10;
                                        break held;
                                    case 3:
                                        speedX = tileMap.gridWidth / 2 << 10;
                                        speedY = -(tileMap.gridHeight / 4) << 10;
                                        break held;
                                    default:
                                        break;
                                }
                            }
                        }
                        slopeFacing = -1;
                        if (behaviour == 6) {
                            behaviour = 0;
                        }
                        speedY = -8192;
                        if (mode == 1 && direction == 1 || mode == 11) {
                            break;
                        }
                        setAction(1, 1);
                        break;
                    }
                    // Down key: diagonals 0 (down-right) and 1 (down-left) apply, and a type-4
                    // area under both bottom corners ends slope movement.
                    case 8: {
                        if (mode >= 15 && mode <= 23 || mode == 8 || checkSlopeTrap(2)) {
                            break;
                        }
                        if (mode == 11 && direction == 2) {
                            lastTap = tapTime = System.currentTimeMillis();
                            if (behaviour != 6) {
                                break;
                            }
                        }
                        if (isOnSlope() && (isNotFacing(0, 1) || direction != 2 || mode != 1 && mode != 11)) {
                            if (lastTile == 4) {
                                if (checkTileAdjacent(2)) {
                                    slopeFacing = -1;
                                    behaviour = 0;
                                    break;
                                }
                                if (checkTileAdjacent(1)) {
                                    slopeFacing = -1;
                                    behaviour = 0;
                                } else if (checkTileAdjacent(Integer.MIN_VALUE)) {
                                    slopeFacing = 0;
                                } else if (checkTileAdjacent(0)) {
                                    slopeFacing = 1;
                                }
                            }
                            if (mode == 11) {
                                if (direction != 2) {
                                    setAction(11, 2);
                                }
                            } else if (direction != 2 || mode != 1) {
                                setAction(1, 2);
                            }
                        }
                        if (isOnSlope()) {
                            if (mode == 1) {
                                switch (slopeFacing) {
                                    case 0:
                                        speedX = tileMap.gridWidth / 4 << 10;
                                        speedY = tileMap.gridHeight / 8 << 10;
                                        break held;
                                    case 1:
                                        speedX = -(tileMap.gridWidth / 4) << 10;
                                        speedY = tileMap.gridHeight / 8 << 10;
                                        break held;
                                    default:
                                        break;
                                }
                            } else if (mode == 11) {
                                switch (slopeFacing) {
                                    case 0:
                                        speedX = tileMap.gridWidth / 2 << 10;
                                        speedY = tileMap.gridHeight / 4 << 10;
                                        break held;
                                    case 1:
                                        speedX = -(tileMap.gridWidth / 2) << 10;
                                        speedY = tileMap.gridHeight / 4 << 10;
                                        break held;
                                    default:
                                        break;
                                }
                            }
                        }
                        slopeFacing = -1;
                        if (behaviour == 6) {
                            behaviour = 0;
                        }
                        speedY = 8192;
                        if (mode == 1 && direction == 2 || mode == 11) {
                            break;
                        }
                        setAction(1, 2);
                        break;
                    }
                    // Held fire from idle, walk or the idle animation either attacks at once or
                    // starts charging. The attack is action 2, with keys reset so holding does not
                    // repeat it. The charge is action 12, used when any of skills 14-16 is
                    // castable.
                    case 16:
                        markInput();
                        if (mode == 0 || mode == 1 || mode == 27) {
                            if (!canCastSkill(16) && !canCastSkill(15) && !canCastSkill(14)) {
                                if (mode != 2) {
                                    setAction(2, direction);
                                    canvas.resetKeys();
                                    break;
                                }
                            } else if (mode != 12) {
                                setAction(12, direction);
                            }
                        }
                        // Each held frame in mode 12 raises hitCount. On the third, the highest
                        // castable of skills 16, 15 and 14 is paid for and action 8 starts, where
                        // further held frames build rage up to 16. Example: 3 held frames with
                        // skill 15 castable spend skillMpCost[15].
                        if (mode == 12) {
                            hitCount++;
                            if (isHitCountMax()) {
                                if (canCastSkill(16)) {
                                    setAction(8, direction);
                                    mp -= skillMpCost[16];
                                    break;
                                }
                                if (canCastSkill(15)) {
                                    setAction(8, direction);
                                    mp -= skillMpCost[15];
                                    break;
                                }
                                if (canCastSkill(14)) {
                                    setAction(8, direction);
                                    mp -= skillMpCost[14];
                                }
                            }
                            break;
                        }
                        if (mode == 8) {
                            rage++;
                            if (rage > 16) {
                                rage = 16;
                            }
                            break;
                        }
                        // In mode 13 the third held frame queues the finisher (pendingAction 5,
                        // action 14) when any of skills 7, 6 and 5 is castable. When one is
                        // learned but mp is short, message 0 is shown instead. releaseFire pays
                        // the mp later.
                        if (mode == 13) {
                            hitCount++;
                            if (isHitCountMax()) {
                                if (canCastSkill(7)) {
                                    pendingAction = 5;
                                    setAction(14, direction);
                                    break;
                                }
                                if (canCastSkill(6)) {
                                    pendingAction = 5;
                                    setAction(14, direction);
                                    break;
                                }
                                if (canCastSkill(5)) {
                                    pendingAction = 5;
                                    setAction(14, direction);
                                    break;
                                }
                                if (lacksMpForSkill(7)) {
                                    showMessage(messages[0], 15, 13952711, false);
                                    break;
                                }
                                if (lacksMpForSkill(6)) {
                                    showMessage(messages[0], 15, 13952711, false);
                                    break;
                                }
                                if (lacksMpForSkill(5)) {
                                    showMessage(messages[0], 15, 13952711, false);
                                }
                            }
                        }
                        break;
                    // Key 1024 works only from idle or walk. The highest castable of skills 25 and
                    // 24 pays its mp and starts action 9, which update moves backward.
                    case 1024:
                        if (mode >= 15 && mode <= 23 || mode == 9 || mode != 0 && mode != 1) {
                            break;
                        }
                        markInput();
                        if (canCastSkill(25)) {
                            setAction(9, direction);
                            mp -= skillMpCost[25];
                            break;
                        }
                        if (canCastSkill(24)) {
                            setAction(9, direction);
                            mp -= skillMpCost[24];
                            break;
                        }
                        if (lacksMpForSkill(25)) {
                            showMessage(messages[0], 15, 13952711, false);
                            break;
                        }
                        if (lacksMpForSkill(24)) {
                            showMessage(messages[0], 15, 13952711, false);
                        }
                        break;
                    // Holding the skill-select key does nothing, so unlike the default branch it
                    // does not stop a walk.
                    case 8192:
                        break;
                    // No movement key held: a walk returns to idle once its animation cycle ends.
                    default:
                        if (mode == 1 && isAnimDone()) {
                            setAction(0, direction);
                        }
                        break;
                }
            }
        }
        // The defense potion's timer counts down every frame. The rebuild runs on the frame it
        // goes from 0 to -1, one frame after it reaches 0, and applyDefenseBuff then drops the
        // +20.
        if (defenseBuffTimer-- == 0) {
            recalcStats(false);
        }
    }

    /**
     * Adds amount up to maxLife, and does nothing when life is at 0 or amount is not positive.
     * Example: 90 of 100 life healed by 70 becomes 100.
     */
    public final void healLife(int amount) {
        if (health > 0 && amount > 0) {
            if (health + amount > maxLife) {
                health = maxLife;
                return;
            }
            health += amount;
        }
    }

    /**
     * Collision for modes 18 and 33, whose step does not follow the facing. Only the first
     * non-zero axis is checked, vertical before horizontal.
     */
    private void continueMove() {
        if (stepY < 0) {
            blockedAbove();
            return;
        }
        if (stepY > 0) {
            blockedBelow();
            return;
        }
        if (stepX < 0) {
            blockedLeft();
            return;
        }
        if (stepX > 0) {
            blockedRight();
        }
    }

    /**
     * Runs after act each frame. It advances the animation, turns the current action and frame
     * into a speed along the facing (copyDirectionSpeed, in 1024ths of a pixel) and spawns landing
     * effects. It then resolves collisions on stepX/stepY and moves the position and the overlay.
     */
    public final void update() {
        advanceFrame();
        // On a slope act has already set the diagonal speed, so these action speeds are skipped.
        if (!isOnSlope()) {
            switch (mode) {
                // Attack actions lunge on one frame only: actions 2 and 3 move 5 px on frame 1,
                // action 4 moves 15 px on frame 2, and action 5 moves 32 px on frame 3.
                case 2:
                    switch (frameIndex) {
                        case 1:
                            copyDirectionSpeed(this, 5120);
                            break;
                        default:
                            break;
                    }
                    break;
                case 3:
                    switch (frameIndex) {
                        case 1:
                            copyDirectionSpeed(this, 5120);
                            break;
                        default:
                            break;
                    }
                    break;
                case 4:
                    switch (frameIndex) {
                        case 2:
                            copyDirectionSpeed(this, 15360);
                            break;
                        default:
                            break;
                    }
                    break;
                case 5:
                    switch (frameIndex) {
                        case 3:
                            copyDirectionSpeed(this, 32768);
                            break;
                        default:
                            break;
                    }
                    break;
                // Mode 6 moves 16 px per frame with skill 3 learned, about 9.6 px (9830) with
                // skill 2 only, and not at all without either.
                case 6:
                    if (skillLearned[3]) {
                        copyDirectionSpeed(this, 16384);
                        break;
                    }
                    if (skillLearned[2]) {
                        copyDirectionSpeed(this, 9830);
                    }
                    break;
                // Mode 9 uses negative speeds, so it moves against the facing: 16 px with skill
                // 25, about 9.6 px with skill 24.
                case 9:
                    if (skillLearned[25]) {
                        copyDirectionSpeed(this, -16384);
                        break;
                    }
                    if (skillLearned[24]) {
                        copyDirectionSpeed(this, -9830);
                    }
                    break;
                // Mode 11 moves 12 px per frame, against 8 px for a walk.
                case 11:
                    copyDirectionSpeed(this, 12288);
                    break;
                case 18:
                case 33:
                    // Spawns the landing effect, but not over type-8 tiles. Type-8 tiles are also
                    // what triggers fallIntoPit in act.
                    if (frameIndex == 4 && !stage.tileMap.hasTileType(posX, posY, 8)) {
                        spawnEffect(9, 26, posX, posY);
                    }
                    break;
                // Dash 20 moves 8 px on every frame but the first, and puts its landing effect on
                // the last frame unless the tile there is a pit (type 8).
                case 20:
                    if (frameIndex != 0) {
                        copyDirectionSpeed(this, 8192);
                        if (frameIndex == spriteSet.getActionFrameCount(actionId) - 1
                                && !stage.tileMap.hasTileType(posX, posY, 8)) {
                            spawnEffect(9, 26, posX, posY);
                        }
                    }
                    break;
                // Dash 21 moves 12 px on each frame between the first and the last. It spawns its
                // effect three frames before the end, 10 px (10240) higher when facing left and 10
                // px lower when facing right.
                case 21:
                    if (frameIndex != 0) {
                        if (frameIndex < spriteSet.getActionFrameCount(actionId) - 1) {
                            copyDirectionSpeed(this, 12288);
                        }
                        if (frameIndex == spriteSet.getActionFrameCount(actionId) - 3
                                && !stage.tileMap.hasTileType(posX, posY, 8)) {
                            int effectY = posY;
                            if (direction == Integer.MIN_VALUE) {
                                effectY = posY - 10240;
                            } else if (direction == 0) {
                                effectY = posY + 10240;
                            }
                            spawnEffect(9, 26, posX, effectY);
                        }
                    }
                    break;
                // On frame 3 mode 22 spawns the strike effect for its facing; facing up, effect 23
                // is put on draw layer -1. It moves 8 px on frames up to the fifth from last,
                // except frame 1.
                case 22:
                    switch (frameIndex) {
                        case 3:
                            switch (direction) {
                                case Integer.MIN_VALUE:
                                    spawnEffect(-2147483627, 26, posX, posY);
                                    break;
                                case 0:
                                    spawnEffect(21, 26, posX, posY);
                                    break;
                                case 1: {
                                    Unit effect = spawnEffect(23, 26, posX, posY);
                                    effect.drawLayer = -1;
                                    break;
                                }
                                case 2:
                                    spawnEffect(22, 26, posX, posY);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    if (frameIndex <= spriteSet.getActionFrameCount(actionId) - 5 && frameIndex != 1) {
                        copyDirectionSpeed(this, 8192);
                    }
                    break;
                // Mode 29, started by startCastEffect, drifts 1 px per frame backward.
                case 29:
                    copyDirectionSpeed(this, -1024);
                    break;
                default:
                    break;
            }
        }
        // From here on stepX and stepY hold the move actually applied this tick, and the
        // collision code below may shrink them. speedX and speedY stay as the requested movement.
        stepX = speedX;
        stepY = speedY;
        if (!isInGuide()) {
            // Each direction first tries to snap onto a slope tile, then falls back to plain collision.
            switch (direction) {
                case Integer.MIN_VALUE:
                    // Mode 9 moves backward, so the tile check for the opposite side is used.
                    if (mode == 9) {
                        blockedRight();
                        break;
                    }
                    // Modes 18 and 33 skip slope snapping and use continueMove below.
                    if (mode != 18 && mode != 33) {
                        // When already on a slope, plain tile collision runs first; if nothing
                        // blocked, checkSlopeEnd tests whether the slope has run out.
                        if (isOnSlope()) {
                            if (!blockedLeft()) {
                                checkSlopeEnd();
                            }
                            break;
                        }
                        boolean onSlope = false;
                        // Off a slope, the row at the body's new top edge is scanned up to two
                        // tiles left of the new left edge, and the first non-empty tile is taken.
                        // A type-2 tile snaps the step onto its diagonal; for types 5, 0 and 4 the
                        // bottom row is scanned for a type-5 tile instead.
                        if (stepX <= 0) {
                            int tileWidth = tileMap.gridWidth;
                            int tileHeight = tileMap.gridHeight;
                            int gridL = ((posX + stepX >> 10) + bodyLeft) / tileWidth * tileWidth;
                            int boxT = (posY + stepY >> 10) + bodyTop;
                            int gridT = ((posY + stepY >> 10) + bodyTop) / tileHeight * tileHeight;
                            int boxB = (posY + stepY >> 10) + bodyBottom;
                            int gridB = ((posY + stepY >> 10) + bodyBottom) / tileHeight * tileHeight;
                            int[] result = {0, 0};
                            for (int tx = gridL; tx >= gridL - tileWidth * 2; tx -= tileWidth) {
                                int tile;
                                if ((tile = tileMap.getTileType(tx, gridT)) != 0) {
                                    result[0] = tile;
                                    result[1] = tx;
                                    break;
                                }
                            }
                            int slopeType = result[0];
                            if (slopeType == 2) {
                                // Example with 16-px tiles: tile at x 32, the top edge 4 px into
                                // its row and the current left edge at x 78 give 32 + 48 - 8 - 78
                                // = -6, so stepX becomes -6144. The snap is taken only if it moves
                                // no further left than requested (here -8192).
                                int snapX = result[1] + tileWidth * 3 - (boxT - gridT << 1)
                                        - ((posX >> 10) + bodyLeft) << 10;
                                if (snapX >= stepX) {
                                    stepX = snapX;
                                    slopeFacing = 3;
                                    if (!isOnSlope()) {
                                        behaviour = 6;
                                    }
                                    onSlope = true;
                                }
                            } else if (slopeType == 5 || slopeType == 0 || slopeType == 4) {
                                for (int tx = gridL; tx >= gridL - tileWidth * 2; tx -= tileWidth) {
                                    int tile;
                                    if ((tile = tileMap.getTileType(tx, gridB)) == 5) {
                                        result[0] = tile;
                                        result[1] = tx;
                                        // The bottom-row snap mirrors the top-row one, measuring
                                        // from the tile's bottom edge, and gives facing 0.
                                        int snapX = result[1] + tileWidth * 3 - (tileWidth * 2 - (boxB - gridB << 1))
                                                - ((posX >> 10) + bodyLeft) << 10;
                                        if (snapX >= stepX) {
                                            stepX = snapX;
                                            slopeFacing = 0;
                                            if (!isOnSlope()) {
                                                behaviour = 6;
                                            }
                                            onSlope = true;
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        // When no slope was taken, an enemy in the way drops mode 11 to idle, and
                        // blockedLeft then clips stepX against solid tiles.
                        if (!onSlope) {
                            if (hasCollidingActor()) {
                                if (mode == 11) {
                                    setAction(0, direction);
                                }
                                blockedRight();
                            }
                            blockedLeft();
                        }
                        break;
                    }
                    continueMove();
                    break;
                case 0:
                    if (mode == 9) {
                        blockedLeft();
                        break;
                    }
                    if (mode != 18 && mode != 33) {
                        if (isOnSlope()) {
                            if (!blockedRight()) {
                                checkSlopeEnd();
                            }
                            break;
                        }
                        boolean onSlope = false;
                        // Rightward mirror: a type-3 tile on the top row gives facing 2, and a
                        // type-6 tile on the bottom row gives facing 1. A snap further right than
                        // requested is taken only in mode 11, which keeps its own step; otherwise
                        // the snap replaces stepX.
                        if (stepX >= 0) {
                            int tileWidth = tileMap.gridWidth;
                            int tileHeight = tileMap.gridHeight;
                            int gridR = ((posX + stepX >> 10) + bodyRight) / tileWidth * tileWidth;
                            int boxT = (posY + stepY >> 10) + bodyTop;
                            int gridT = ((posY + stepY >> 10) + bodyTop) / tileHeight * tileHeight;
                            int boxB = (posY + stepY >> 10) + bodyBottom;
                            int gridB = ((posY + stepY >> 10) + bodyBottom) / tileHeight * tileHeight;
                            int[] result = {0, 0};
                            for (int tx = gridR; tx <= gridR + tileWidth * 2; tx += tileWidth) {
                                int tile;
                                if ((tile = tileMap.getTileType(tx, gridT)) != 0) {
                                    result[0] = tile;
                                    result[1] = tx;
                                    break;
                                }
                            }
                            int slopeType = result[0];
                            if (slopeType == 3) {
                                int snapX = result[1] - (tileWidth << 1) + (boxT - gridT << 1)
                                        - ((posX >> 10) + bodyRight) << 10;
                                if (snapX > stepX) {
                                    if (mode == 11) {
                                        slopeFacing = 2;
                                        if (!isOnSlope()) {
                                            behaviour = 6;
                                        }
                                        onSlope = true;
                                    }
                                } else {
                                    stepX = snapX;
                                    slopeFacing = 2;
                                    if (!isOnSlope()) {
                                        behaviour = 6;
                                    }
                                    onSlope = true;
                                }
                            } else if (slopeType == 6 || slopeType == 0 || slopeType == 4) {
                                for (int tx = gridR; tx <= gridR + tileWidth * 2; tx += tileWidth) {
                                    int tile;
                                    if ((tile = tileMap.getTileType(tx, gridB)) == 6) {
                                        result[0] = tile;
                                        result[1] = tx;
                                        int snapX = result[1] - (tileWidth << 1) + (tileWidth * 2 - (boxB - gridB << 1))
                                                - ((posX >> 10) + bodyRight) << 10;
                                        if (snapX > stepX) {
                                            if (mode == 11) {
                                                slopeFacing = 1;
                                                if (!isOnSlope()) {
                                                    behaviour = 6;
                                                }
                                                onSlope = true;
                                            }
                                            break;
                                        }
                                        stepX = snapX;
                                        slopeFacing = 1;
                                        if (!isOnSlope()) {
                                            behaviour = 6;
                                        }
                                        onSlope = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (!onSlope) {
                            if (hasCollidingActor()) {
                                if (mode == 11) {
                                    setAction(0, direction);
                                }
                                blockedLeft();
                            }
                            blockedRight();
                        }
                        break;
                    }
                    continueMove();
                    break;
                case 1:
                    if (mode == 9) {
                        blockedBelow();
                        break;
                    }
                    if (mode != 18 && mode != 33) {
                        if (isOnSlope()) {
                            if (!blockedAbove()) {
                                checkSlopeEnd();
                            }
                            break;
                        }
                        boolean onSlope = false;
                        // Upward: the left column is scanned at the new top row and the row above
                        // for a type-2 tile (facing 3), and otherwise the right column for a
                        // type-3 tile (facing 2). side, the tile beside the row below, decides
                        // which half of the diagonal sets the snap height.
                        if (stepY <= 0) {
                            int tileWidth = tileMap.gridWidth;
                            int tileHeight = tileMap.gridHeight;
                            int boxL = (posX + stepX >> 10) + bodyLeft;
                            int gridL = ((posX + stepX >> 10) + bodyLeft) / tileWidth * tileWidth;
                            int boxR = (posX + stepX >> 10) + bodyRight;
                            int gridR = ((posX + stepX >> 10) + bodyRight) / tileWidth * tileWidth;
                            int gridT = ((posY + stepY >> 10) + bodyTop) / tileHeight * tileHeight;
                            int[] result = {0, 0};
                            for (int ty = gridT; ty >= gridT - tileHeight; ty -= tileHeight) {
                                int tile;
                                if ((tile = tileMap.getTileType(gridL, ty)) != 0) {
                                    result[0] = tile;
                                    result[1] = ty;
                                    break;
                                }
                            }
                            int slopeType = result[0];
                            if (slopeType == 2) {
                                int rowBelow = result[1] + tileHeight;
                                int side = tileMap.getTileType(gridL - tileWidth, rowBelow);
                                int snapY;
                                if (side != 0) {
                                    snapY = rowBelow + tileHeight - (boxL - gridL) / 2;
                                } else {
                                    // Example with 16-px tiles: a tile found at row 48 gives
                                    // rowBelow 64. With no side tile and the left edge 6 px into
                                    // its column, snapY is 64 + (16 - 6) / 2 = 69. A top edge at
                                    // 75 gives newStepY -6144, which is accepted against a
                                    // requested -8192.
                                    snapY = rowBelow + (tileWidth - (boxL - gridL)) / 2;
                                }
                                int newStepY = snapY - ((posY >> 10) + bodyTop) << 10;
                                // The snap is accepted only if it moves up no further than
                                // requested (stepY <= 0 here).
                                if (newStepY >= stepY) {
                                    stepY = newStepY;
                                    slopeFacing = 3;
                                    if (!isOnSlope()) {
                                        behaviour = 6;
                                    }
                                    onSlope = true;
                                }
                            } else if (slopeType == 3 || slopeType == 0 || slopeType == 4) {
                                for (int ty = gridT; ty >= gridT - tileHeight; ty -= tileHeight) {
                                    int tile;
                                    if ((tile = tileMap.getTileType(gridR, ty)) == 3) {
                                        result[0] = tile;
                                        result[1] = ty;
                                        int rowBelow = result[1] + tileHeight;
                                        int side = tileMap.getTileType(gridR + tileWidth, rowBelow);
                                        int snapY;
                                        if (side != 0) {
                                            snapY = rowBelow + tileHeight - (tileWidth - (boxR - gridR)) / 2;
                                        } else {
                                            snapY = rowBelow + (boxR - gridR) / 2;
                                        }
                                        int newStepY = snapY - ((posY >> 10) + bodyTop) << 10;
                                        if (newStepY >= stepY) {
                                            stepY = newStepY;
                                            slopeFacing = 2;
                                            if (!isOnSlope()) {
                                                behaviour = 6;
                                            }
                                            onSlope = true;
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        if (!onSlope) {
                            if (hasCollidingActor()) {
                                if (mode == 11) {
                                    setAction(0, direction);
                                }
                                blockedBelow();
                            }
                            blockedAbove();
                        }
                        break;
                    }
                    continueMove();
                    break;
                case 2:
                    if (mode == 9) {
                        blockedAbove();
                        break;
                    }
                    if (mode != 18 && mode != 33) {
                        if (isOnSlope()) {
                            if (!blockedBelow()) {
                                checkSlopeEnd();
                            }
                            break;
                        }
                        boolean onSlope = false;
                        // Downward mirror: a type-5 tile in the left column gives facing 0, and a
                        // type-6 tile in the right column gives facing 1. The snap is taken only
                        // if it moves no further down than requested.
                        if (stepY >= 0) {
                            int tileWidth = tileMap.gridWidth;
                            int tileHeight = tileMap.gridHeight;
                            int gridB = ((posY + stepY >> 10) + bodyBottom) / tileHeight * tileHeight;
                            int boxL = (posX + stepX >> 10) + bodyLeft;
                            int gridL = ((posX + stepX >> 10) + bodyLeft) / tileWidth * tileWidth;
                            int boxR = (posX + stepX >> 10) + bodyRight;
                            int gridR = ((posX + stepX >> 10) + bodyRight) / tileWidth * tileWidth;
                            int[] result = {0, 0};
                            for (int ty = gridB; ty <= gridB + tileHeight; ty += tileHeight) {
                                int tile;
                                if ((tile = tileMap.getTileType(gridL, ty)) != 0) {
                                    result[0] = tile;
                                    result[1] = ty;
                                    break;
                                }
                            }
                            int slopeType = result[0];
                            if (slopeType == 5) {
                                int aboveY = result[1] - tileHeight;
                                int side = tileMap.getTileType(gridL - tileWidth, aboveY);
                                int snapY;
                                if (side != 0) {
                                    snapY = aboveY + (boxL - gridL) / 2;
                                } else {
                                    snapY = result[1] - (tileWidth - (boxL - gridL)) / 2;
                                }
                                int newStepY = snapY - ((posY >> 10) + bodyBottom) << 10;
                                if (newStepY <= stepY) {
                                    stepY = newStepY;
                                    slopeFacing = 0;
                                    if (!isOnSlope()) {
                                        behaviour = 6;
                                    }
                                    onSlope = true;
                                }
                            } else if (slopeType == 6 || slopeType == 0 || slopeType == 4) {
                                for (int ty = gridB; ty <= gridB + tileHeight; ty += tileHeight) {
                                    int tile;
                                    if ((tile = tileMap.getTileType(gridR, ty)) == 6) {
                                        result[0] = tile;
                                        result[1] = ty;
                                        int aboveY = result[1] - tileHeight;
                                        int side = tileMap.getTileType(gridR + tileWidth, aboveY);
                                        int snapY;
                                        if (side != 0) {
                                            snapY = aboveY + (tileWidth - (boxR - gridR)) / 2;
                                        } else {
                                            snapY = result[1] - (boxR - gridR) / 2;
                                        }
                                        int newStepY = snapY - ((posY >> 10) + bodyBottom) << 10;
                                        if (newStepY <= stepY) {
                                            stepY = newStepY;
                                            slopeFacing = 1;
                                            if (!isOnSlope()) {
                                                behaviour = 6;
                                            }
                                            onSlope = true;
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        if (!onSlope) {
                            if (hasCollidingActor()) {
                                if (mode == 11) {
                                    setAction(0, direction);
                                }
                                blockedAbove();
                            }
                            blockedBelow();
                        }
                        break;
                    }
                    continueMove();
                    break;
                default:
                    break;
            }
        }
        // Obstacle sprites block only straight moves. A diagonal step (both components
        // non-zero) is never tested against them.
        if (stepX != 0 || stepY != 0) {
            for (int i = 0; i < Stage.sprites.length; i++) {
                if (Stage.sprites[i] != null && Stage.sprites[i].isObstacle()) {
                    if (stepY == 0 && stepX != 0) {
                        if (stepX < 0) {
                            blockFromLeft(Stage.sprites[i]);
                        } else if (stepX > 0) {
                            blockFromRight(Stage.sprites[i]);
                        }
                    } else if (stepY != 0 && stepX == 0) {
                        if (stepY < 0) {
                            blockFromTop(Stage.sprites[i]);
                        } else if (stepY > 0) {
                            blockFromBottom(Stage.sprites[i]);
                        }
                    }
                }
            }
        }
        // Positions are fixed-point with 10 fraction bits, so 1024 equals one pixel. For example,
        // speedX -8192 moves 8 pixels left.
        posX += stepX;
        posY += stepY;
        // Off the guide walk the overlay actor follows the player's position; during the guide
        // walk it is put at 0,0 instead.
        if (!isInGuide()) {
            if (overlay != null) {
                overlay.posX = posX;
                overlay.posY = posY;
                return;
            }
        } else if (overlay != null) {
            Actor linked = overlay;
            overlay.posY = 0;
            linked.posX = 0;
        }
    }

    /**
     * Only attack actions (2-7 and 22) can hit, and canTarget decides whether other is in reach.
     */
    public final boolean tryAttack(Actor other) {
        switch (mode) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 22:
                if (canTarget(other)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Adds inc and caps the result at maxMp. Example: 60 of 100 mp plus 80 gives 100.
     */
    public final void addMp(int inc) {
        mp += inc;
        if (mp > maxMp) {
            mp = maxMp;
        }
    }

    /**
     * Only the highest learned of skills 16, 15 and 14 counts, and higher ones need less charge:
     * 5, 10 and 16 rage. With none learned, rage is never ready.
     */
    private boolean isRageReady() {
        if (skillLearned[16]) {
            if (rage >= 5) {
                return true;
            }
        } else if (skillLearned[15]) {
            if (rage >= 10) {
                return true;
            }
        } else if (skillLearned[14] && rage >= 16) {
            return true;
        }
        return false;
    }

    /**
     * Tests type-4 tiles at the body's corners. MIN_VALUE means top-left is 4 and top-right is
     * empty, 0 the reverse, 1 both top corners 4, and 2 both bottom corners 4; any other dir
     * returns false.
     */
    private boolean checkTileAdjacent(int dir) {
        int tw = tileMap.gridWidth;
        int th = tileMap.gridHeight;
        int gx = ((posX >> 10) + bodyLeft) / tw * tw;
        int gx2 = ((posX >> 10) + bodyRight) / tw * tw;
        int bottomRow = ((posY >> 10) + bodyBottom) / th * th;
        int topRow = ((posY >> 10) + bodyTop) / th * th;
        switch (dir) {
            case Integer.MIN_VALUE:
                if (tileMap.getTileType(gx, topRow) == 4 && tileMap.getTileType(gx2, topRow) == 0) {
                    return true;
                }
                break;
            case 0:
                if (tileMap.getTileType(gx2, topRow) == 4 && tileMap.getTileType(gx, topRow) == 0) {
                    return true;
                }
                break;
            case 1:
                if (tileMap.getTileType(gx, topRow) == 4 && tileMap.getTileType(gx2, topRow) == 4) {
                    return true;
                }
                break;
            case 2:
                if (tileMap.getTileType(gx, bottomRow) == 4 && tileMap.getTileType(gx2, bottomRow) == 4) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * True when slopeFacing is neither diagonal d1 nor d2.
     */
    private boolean isNotFacing(int d1, int d2) {
        if (slopeFacing != d1 && slopeFacing != d2) {
            return true;
        }
        return false;
    }

    public final boolean isAlive() {
        if (health > 0) {
            return true;
        }
        return false;
    }

    /**
     * Called on gameplay input, so checkIdleTimeout waits another 3 s before the idle animation.
     */
    public final void markInput() {
        lastInputTime = System.currentTimeMillis();
        inputPending = true;
    }

    /**
     * Draws the timed message box and counts messageTimer down by one per call. Text wraps by how
     * many wide glyphs fit in 200 px. Numeric messages are drawn as digit sprites and must hold a
     * decimal integer, since Integer.parseInt throws otherwise.
     */
    public final void drawOverlay(Graphics g) {
        if (messageTimer > 0) {
            messageTimer--;
            if (!numericMessage) {
                // Example: a 16-px glyph gives 12 characters per line, so a 30-character message
                // takes 29 / 12 + 1 = 3 lines.
                int perLine = 200 / g.getFont().charWidth('你');
                int lines = (message.length() - 1) / perLine + 1;
                int boxHeight = lines * GameCanvas.fontHeight + 2;
                g.setColor(9871514);
                g.fillRect(20, 160 - boxHeight, 202, boxHeight + 2);
                g.setColor(4362);
                g.fillRect(21, 160 - boxHeight + 1, 200, boxHeight);
                for (int line = 0; line < lines; line++) {
                    if (line != lines - 1) {
                        GameUtils.drawOutlinedText(g, message.substring(perLine * line, perLine * line + perLine), 120,
                                160 - (lines - line - 1) * GameCanvas.fontHeight, 33, 0, messageColor);
                    } else {
                        GameUtils.drawOutlinedText(g, message.substring(perLine * line), 120,
                                160 + (lines - line - 1) * GameCanvas.fontHeight, 33, 0, messageColor);
                    }
                }
                return;
            }
            // The numeric box widens 6 px per digit around a fixed 52 px: a 3-digit value gives a
            // 70-px box centred on x 120.
            int boxWidth = message.length() * 6 + 52;
            int boxHeight = GameCanvas.fontHeight + 2;
            g.setColor(9871514);
            g.fillRect(120 - boxWidth / 2, 160 - boxHeight, boxWidth, boxHeight);
            g.setColor(4362);
            g.fillRect(120 - boxWidth / 2 + 1, 160 - boxHeight + 1, boxWidth - 2, boxHeight - 2);
            Stage.gaugeFrame.paint(g, 120 - boxWidth / 2 + 15, 160 - boxHeight + 1 + (boxHeight - 11) / 2, 73);
            Stage.gaugeFrame.paint(g, 120 - boxWidth / 2 + 27, 160 - boxHeight + 2 + (boxHeight - 11) / 2, 80);
            GameUtils.drawPaddedNumber(g, Stage.buttonFrame, 120 - boxWidth / 2 + 37, 160 - boxHeight + 1 + (boxHeight - 9) / 2,
                    Integer.parseInt(message), 9, false, true);
        }
    }

    public final int screenX(int leftX) {
        return super.screenX(leftX);
    }

    public final int screenY(int topY) {
        return super.screenY(topY);
    }

    /**
     * Restores what saveState writes, at the same offsets, then rebuilds stats with
     * recalcStats(false) so the saved life and mp are kept. Buff timers are cleared first, so no
     * buff survives a load. levelExp is not stored and is recomputed from the level.
     */
    public final void loadState(byte[] data) {
        for (int t = 8; t <= 12; t++) {
            skillTimer[t] = 0;
        }
        for (int t = 17; t <= 21; t++) {
            skillTimer[t] = 0;
        }
        for (int t = 26; t <= 30; t++) {
            skillTimer[t] = 0;
        }
        defenseBuffTimer = 0;
        level = ResourceIO.readField(data, 0, 1);
        levelExp = 200;
        // Same curve as levelUp: 200 at level 1, then x1.4 with truncation per level, giving 280,
        // 392, 548 and so on.
        for (int i = 1; i < level; i++) {
            levelExp = levelExp * 14 / 10;
        }
        exp = ResourceIO.readField(data, 1, 3);
        for (int i = 0; i < attributes.length; i++) {
            attributes[i] = ResourceIO.readField(data, 4 + i * 2, 2);
        }
        stage4 = data[12];
        storyStep = data[13];
        // The position was saved in pixels; dividing by 16 turns it into the start cell.
        Stage.startCellX = ResourceIO.readField(data, 14, 2) / 16;
        Stage.startCellY = ResourceIO.readField(data, 16, 2) / 16;
        Config.setPlayTime(data[18], data[19]);
        gold[0] = ResourceIO.readField(data, 24, 3);
        gold[1] = ResourceIO.readField(data, 27, 3);
        health = ResourceIO.readField(data, 30, 2);
        mp = ResourceIO.readField(data, 32, 2);
        Config.pendingTask = data[34];
        for (int i = 0; i < equipped.length; i++) {
            equipped[i] = ResourceIO.readLong(data, 35 + (i << 3), 8);
        }
        for (int i = 0; i < inventory.length; i++) {
            inventory[i] = ResourceIO.readLong(data, 75 + (i << 3), 8);
        }
        for (int i = 0; i < skillLearned.length; i++) {
            // Offsets 411 and 446 hold one byte per skill for all 35 skills: the learned flag and
            // the level.
            skillLearned[i] = data[i + 411] != 0;
            skillLevel[i] = ResourceIO.readField(data, i + 446, 1);
        }
        // Each task slot takes 14 bytes from 481: a presence byte, then the body read by
        // readFromBytes.
        for (int i = 0; i < quests.length; i++) {
            if (data[481 + i * 14] == 0) {
                quests[i] = null;
            } else {
                quests[i] = new EventEntry();
                quests[i].readFromBytes(data, 482 + i * 14);
            }
        }
        // The variable-length tail starts at 523: a trigger count and 3 bytes per trigger, an
        // event count and 2 bytes per event, then a task count and tables whose read returns the
        // next offset. The bytes are sign-extended, so each value round-trips only within
        // -128..127.
        byte triggersCount = data[523];
        triggers = null;
        triggers = new Vector(5);
        for (int i = 0; i < triggersCount; i++) {
            int[] entry = new int[3];
            for (int j = 0; j < 3; j++) {
                entry[j] = data[524 + i * 3 + j];
            }
            triggers.addElement(entry);
        }
        int pos = 524 + data[523] * 3;
        this.pendingEvents = null;
        this.pendingEvents = new Vector();
        byte eventsCount = data[pos];
        pos++;
        for (int i = 0; i < eventsCount; i++) {
            int[] entry = new int[2];
            for (int j = 0; j < 2; j++) {
                entry[j] = data[pos + (i << 1) + j];
            }
            this.pendingEvents.addElement(entry);
        }
        int taskPos = pos + (eventsCount << 1);
        byte tasksCount = data[taskPos];
        taskPos++;
        TaskHandler.savedTasks = null;
        TaskHandler.savedTasks = new Vector(3);
        for (int i = 0; i < tasksCount; i++) {
            IndexTable table = new IndexTable();
            taskPos = table.read(data, taskPos);
            TaskHandler.savedTasks.addElement(table);
        }
        recalcStats(false);
    }

    /**
     * Serializes the player into a 3072-byte buffer. Offsets: 0 level, 1-3 exp, 4-11 attributes,
     * 12-13 progress bytes, 14-17 pixel position, 18-19 play time, 24-29 gold, 30-33 life and mp,
     * 34 pending task, 35 equipment, 75 bag, 411 and 446 skills, 481 task slots, and 523 onward
     * the tail. Multi-byte values are little-endian.
     */
    public final byte[] saveState() {
        byte[] data = new byte[3072];
        data[0] = (byte) level;
        for (int i = 0; i < 3; i++) {
            // exp keeps only its low 24 bits; each attribute keeps 16 bits.
            data[i + 1] = (byte) (exp >> (i << 3));
        }
        for (int i = 0; i < attributes.length; i++) {
            for (int j = 0; j < 2; j++) {
                data[j + 4 + (i << 1)] = (byte) (attributes[i] >> (j << 3));
            }
        }
        data[12] = (byte) stage4;
        data[13] = (byte) storyStep;
        for (int i = 0; i < 2; i++) {
            // The position is saved in whole pixels with the 10 fraction bits dropped, 16 bits per
            // axis.
            data[i + 14] = (byte) (posX >> 10 >> (i << 3));
            data[i + 16] = (byte) (posY >> 10 >> (i << 3));
        }
        // Play time is refreshed before the hours and minutes are read, so the save holds the
        // current total.
        Config.updatePlayTime();
        data[18] = (byte) Config.getPlayHours();
        data[19] = (byte) Config.getPlayMinutes();
        for (int i = 0; i < 3; i++) {
            data[i + 24] = (byte) (gold[0] >> (i << 3));
        }
        for (int i = 0; i < 3; i++) {
            data[i + 27] = (byte) (gold[1] >> (i << 3));
        }
        // A dead player is saved with full life and mp, and the live object is refilled as well.
        if (health <= 0) {
            health = maxLife;
            mp = maxMp;
        }
        for (int i = 0; i < 2; i++) {
            data[i + 30] = (byte) (health >> (i << 3));
        }
        for (int i = 0; i < 2; i++) {
            data[i + 32] = (byte) (mp >> (i << 3));
        }
        data[34] = (byte) Config.pendingTask;
        for (int i = 0; i < equipped.length; i++) {
            for (int j = 0; j < 8; j++) {
                data[j + 35 + (i << 3)] = (byte) (equipped[i] >> (j << 3));
            }
        }
        for (int i = 0; i < inventory.length; i++) {
            for (int j = 0; j < 8; j++) {
                data[j + 75 + (i << 3)] = (byte) (inventory[i] >> (j << 3));
            }
        }
        for (int i = 0; i < skillLearned.length; i++) {
            data[i + 411] = skillLearned[i] ? (byte) 1 : (byte) 0;
            data[i + 446] = (byte) skillLevel[i];
        }
        for (int i = 0; i < quests.length; i++) {
            if (quests[i] != null) {
                data[481 + i * 14] = 1;
                EventEntry entry = quests[i];
                int base = 482 + i * 14;
                data[base] = (byte) entry.kind;
                // For kind-three entries the live counter is copied into params[0] so that it is
                // saved. The 14-byte stride leaves room for 8 params after the 5 header bytes.
                if (entry.isKindThree()) {
                    entry.params[0] = entry.counter;
                }
                data[base + 1] = (byte) entry.originX;
                data[base + 2] = (byte) entry.originY;
                data[base + 3] = (byte) entry.originZ;
                data[base + 4] = entry.done ? (byte) 1 : (byte) 0;
                for (int t = 0; t < entry.params.length; t++) {
                    data[base + 5 + t] = (byte) entry.params[t];
                }
            } else {
                data[481 + i * 14] = 0;
            }
        }
        // Each trigger is written as three single bytes at 524 onward; its values are cut to their
        // low 8 bits.
        data[523] = (byte) triggers.size();
        for (int i = 0; i < triggers.size(); i++) {
            int[] entry = (int[]) triggers.elementAt(i);
            for (int j = 0; j < 3; j++) {
                data[524 + i * 3 + j] = (byte) entry[j];
            }
        }
        int pos = 524 + data[523] * 3;
        data[pos] = (byte) pendingEvents.size();
        pos++;
        for (int i = 0; i < pendingEvents.size(); i++) {
            int[] entry = (int[]) pendingEvents.elementAt(i);
            for (int j = 0; j < 2; j++) {
                data[pos + (i << 1) + j] = (byte) entry[j];
            }
        }
        int taskPos = pos + (pendingEvents.size() << 1);
        // updateTaskData refreshes TaskHandler.savedTasks before its tables are written, each as 2
        // header bytes plus 2 bytes per step.
        Stage.taskHandler.updateTaskData(Config.pendingTask);
        data[taskPos] = (byte) TaskHandler.savedTasks.size();
        taskPos++;
        for (int i = 0; i < TaskHandler.savedTasks.size(); i++) {
            IndexTable table = (IndexTable) TaskHandler.savedTasks.elementAt(i);
            int startPos = taskPos;
            // Each task table takes 2 header bytes plus 2 bytes per step.
            int nextPos = startPos + 2 + (table.steps.length << 1);
            data[startPos] = (byte) table.taskId;
            data[startPos + 1] = (byte) table.steps.length;
            for (int j = 0; j < table.steps.length; j++) {
                for (int k = 0; k < 2; k++) {
                    data[startPos + 2 + (j << 1) + k] = (byte) table.steps[j][k];
                }
            }
            taskPos = nextPos;
        }
        return data;
    }

    /**
     * Records the first actor that engages the player. Enemies switch to talk mode 1 and monsters
     * to reward mode 2. While on a slope (mode 6), a monster target only sets rewardPending, and
     * the reward is taken on the next fire press.
     */
    public final void setTarget(Actor actor) {
        // Outside battle scenes, a running dialog ignores new contacts.
        if (isInDialog() && !Stage.isBattleScene()) {
            return;
        }
        if (this.target == null) {
            this.target = actor;
            if (actor instanceof WalkingEntity) {
                behaviour = 1;
                // A WalkingEntity contact stops attacks and other actions so the player stands
                // while talking; idle, walking and modes 8 and 14 are kept.
                if (mode != 0 && mode != 1 && mode != 8 && mode != 14) {
                    setAction(0, direction);
                    return;
                }
            } else if (actor instanceof EnemyAi) {
                if (behaviour == 6) {
                    rewardPending = true;
                    return;
                }
                behaviour = 2;
                return;
            }
        } else if (actor == this.target && actor instanceof EnemyAi) {
            if (behaviour == 6) {
                rewardPending = true;
                return;
            }
            if (behaviour != 2) {
                behaviour = 2;
            }
        }
    }

    /**
     * Only the current target can end the interaction; calls for any other actor are ignored.
     */
    public final void clearTarget(Actor actor) {
        if (actor == target) {
            behaviour = 0;
            rewardPending = false;
            target = null;
        }
    }

    /**
     * Behaviour 5 makes the next fire press call Config.endHold and return to behaviour 0.
     */
    public final void enterHoldState() {
        behaviour = 5;
    }

    public final void resetState() {
        behaviour = 0;
    }

    /**
     * Moves the piece in inventory[slot] to the equipment slot that UiPanel.getEquipValue gives
     * for its id, swapping with the worn piece if there is one. Stats are not rebuilt here, so the
     * caller must call recalcStats.
     */
    public final void equipFromInventory(int slot) {
        int typeIdx = UiPanel.getEquipValue(extractField(0, inventory[slot]));
        if (equipped[typeIdx] != 0L) {
            long tmp = equipped[typeIdx];
            equipped[typeIdx] = inventory[slot];
            inventory[slot] = tmp;
            return;
        }
        equipped[typeIdx] = inventory[slot];
        inventory[slot] = 0L;
    }

    /**
     * Puts the worn piece in the first free bag cell and empties the slot; stats are left for the
     * caller to rebuild.
     */
    public final void unequipToInventory(int slot) {
        for (int i = 0; i < inventory.length; i++) {
            if (inventory[i] == 0L) {
                inventory[i] = equipped[slot];
                break;
            }
        }
        equipped[slot] = 0L;
    }

    /**
     * equipTotals are indexed by stat kind: 0 attack and 4 spirit from the weapon slot (0), and 3 life,
     * 1 defense and 2 agility summed over slots 1-4.
     */
    private void recalcEquipTotals() {
        equipTotals[0] = 0;
        equipTotals[1] = 0;
        equipTotals[2] = 0;
        equipTotals[3] = 0;
        equipTotals[4] = 0;
        // The weapon slot adds only kinds 0 and 4; slots 1-4 add only kinds 3, 1 and 2.
        if (equipped[0] != 0L) {
            equipTotals[0] += getPackStat(0, equipped[0]);
            equipTotals[4] += getPackStat(4, equipped[0]);
        }
        for (int i = 1; i < equipped.length; i++) {
            if (equipped[i] != 0L) {
                equipTotals[3] += getPackStat(3, equipped[i]);
                equipTotals[1] += getPackStat(1, equipped[i]);
                equipTotals[2] += getPackStat(2, equipped[i]);
            }
        }
    }

    /**
     * Stat value of one pack: the table value for its id plus the bonus field (bits 26-31), plus,
     * for kinds 0, 1 and 4, the gems of the matching type. For life (kind 3) the bonus counts
     * tenfold: a table value of 50 with bonus 3 gives 80.
     */
    public final int getPackStat(int kind, long pack) {
        int id = extractField(0, pack);
        switch (kind) {
            case 0:
                return UiPanel.getHealthValue(id) + extractField(4, pack) + countPackBonus(0, pack);
            case 1:
                return UiPanel.getDefenseValue(id) + extractField(4, pack) + countPackBonus(1, pack);
            case 2:
                return UiPanel.getResistValue(id) + extractField(4, pack);
            case 3:
                return UiPanel.getHealthValue(id) + extractField(4, pack) * 10;
            case 4:
                return UiPanel.getResistValue(id) + extractField(4, pack) + countPackBonus(2, pack);
            default:
                return 0;
        }
    }

    /**
     * Picks one weapon gem's effect by weight, using gem property 2 as the weight. Example:
     * weights 30 and 20 make a roll of 25 pick the first gem and 40 the second. Uncapped, the
     * bound passed to randomInt is at least 100, so with a total of 50 higher rolls return -1 and
     * no effect fires.
     */
    public final int rollGemEffect(boolean capped) {
        long pack;
        if ((pack = equipped[0]) == -1L) {
            return -1;
        }
        int[] gems = new int[3];
        gems[0] = extractField(6, pack);
        gems[1] = extractField(7, pack);
        gems[2] = extractField(8, pack);
        int total = 0;
        for (int i = 0; i < 3; i++) {
            if (gems[i] != 0) {
                total += UiPanel.getGemProperty(2, gems[i]);
            }
        }
        int roll;
        if (capped) {
            roll = GameUtils.randomInt(Math.min(total, 100));
        } else {
            roll = GameUtils.randomInt(Math.max(total, 100));
        }
        int cumulative = 0;
        for (int i = 0; i < 3; i++) {
            if (gems[i] != 0) {
                cumulative += UiPanel.getGemProperty(2, gems[i]);
                if (roll <= cumulative) {
                    return UiPanel.getGemProperty(0, gems[i]);
                }
            }
        }
        return -1;
    }

    /**
     * Agility lowers the chance: tier 1 uses 20 - agility / 10, and tiers 2 and 3 use 30 - agility
     * / 10, compared against randomInt(100). Example: agility 50 gives 15 for tier 1, so rolls up
     * to 15 succeed. Other tiers use a rate of 0.
     */
    public final boolean rollChance(int tier) {
        int rate = 0;
        int roll = GameUtils.randomInt(100);
        switch (tier) {
            case 1:
                rate = 20 - agility / 10;
                break;
            case 2:
                rate = 30 - agility / 10;
                break;
            case 3:
                rate = 30 - agility / 10;
                break;
            default:
                break;
        }
        if (rate >= roll) {
            return true;
        }
        return false;
    }

    /**
     * Sums gem property 2 over the first socket-count gems (field 5) whose property 1 matches the
     * kind: 1 for kind 0, 2 for kind 1, 3 for kind 2. Gem bits past the socket count are ignored.
     */
    private int countPackBonus(int kind, long pack) {
        int gemCount = extractField(5, pack);
        int[] gems = new int[3];
        gems[0] = extractField(6, pack);
        gems[1] = extractField(7, pack);
        gems[2] = extractField(8, pack);
        int total = 0;
        switch (kind) {
            case 0:
                for (int j = 0; j < gemCount; j++) {
                    if (UiPanel.getGemProperty(1, gems[j]) == 1) {
                        total += UiPanel.getGemProperty(2, gems[j]);
                    }
                }
                break;
            case 1:
                for (int j = 0; j < gemCount; j++) {
                    if (UiPanel.getGemProperty(1, gems[j]) == 2) {
                        total += UiPanel.getGemProperty(2, gems[j]);
                    }
                }
                break;
            case 2:
                for (int j = 0; j < gemCount; j++) {
                    if (UiPanel.getGemProperty(1, gems[j]) == 3) {
                        total += UiPanel.getGemProperty(2, gems[j]);
                    }
                }
                break;
            default:
                break;
        }
        return total;
    }

    /**
     * Preview for the equip screen. It fills statDeltas with the change that wearing pack would
     * make compared with what its slot now holds, then scales it with the skill-4, buff-timer and
     * skill-22 percentages that applyBuffBonuses uses. Example: a weapon worth 40 over a worn 30
     * gives 10 attack; skill-4 level 2 adds 1, and an active skill-10 buff adds 11 * 3 / 10 = 3,
     * for 14.
     */
    public final void computeStatDeltas(long pack) {
        int idx = UiPanel.getEquipValue(extractField(0, pack));
        for (int i = 0; i < statDeltas.length; i++) {
            statDeltas[i] = 0;
        }
        switch (idx) {
            case 0:
                if (equipped[0] == 0L) {
                    statDeltas[2] = getPackStat(0, pack);
                    statDeltas[4] = getPackStat(4, pack);
                    break;
                }
                statDeltas[2] = getPackStat(0, pack) - getPackStat(0, equipped[0]);
                statDeltas[4] = getPackStat(4, pack) - getPackStat(4, equipped[0]);
                break;
            default:
                if (equipped[idx] == 0L) {
                    statDeltas[3] = getPackStat(1, pack);
                    statDeltas[6] = getPackStat(2, pack);
                    statDeltas[0] = getPackStat(3, pack);
                    break;
                }
                statDeltas[3] = getPackStat(1, pack) - getPackStat(1, equipped[idx]);
                statDeltas[6] = getPackStat(2, pack) - getPackStat(2, equipped[idx]);
                statDeltas[0] = getPackStat(3, pack) - getPackStat(3, equipped[idx]);
                break;
        }
        // Only the highest active of buff timers 12 down to 8 applies, in the same order as
        // applyBuffBonuses.
        statDeltas[2] += statDeltas[2] * skillLevel[4] * 5 / 100;
        if (skillTimer[12] > 0) {
            statDeltas[2] += statDeltas[2] * 5 / 10;
        } else if (skillTimer[11] > 0) {
            statDeltas[2] += (statDeltas[2] << 2) / 10;
        } else if (skillTimer[10] > 0) {
            statDeltas[2] += statDeltas[2] * 3 / 10;
        } else if (skillTimer[9] > 0) {
            statDeltas[2] += (statDeltas[2] << 1) / 10;
        } else if (skillTimer[8] > 0) {
            statDeltas[2] += statDeltas[2] / 10;
        }
        statDeltas[0] += statDeltas[0] * skillLevel[22] * 5 / 100;
        statDeltas[3] += statDeltas[3] * skillLevel[22] * 5 / 100;
    }

    /**
     * Same preview for taking off equipped[idx]: the deltas are the negated pack stats, scaled the
     * same way. An empty slot leaves every delta at 0.
     */
    public final void removeStatDeltas(int idx) {
        long pack = equipped[idx];
        for (int i = 0; i < statDeltas.length; i++) {
            statDeltas[i] = 0;
        }
        if (pack == 0L) {
            return;
        }
        switch (idx) {
            case 0:
                statDeltas[2] = -getPackStat(0, pack);
                statDeltas[4] = -getPackStat(4, pack);
                break;
            default:
                statDeltas[3] = -getPackStat(1, pack);
                statDeltas[6] = -getPackStat(2, pack);
                statDeltas[0] = -getPackStat(3, pack);
                break;
        }
        statDeltas[2] += statDeltas[2] * skillLevel[4] * 5 / 100;
        if (skillTimer[12] > 0) {
            statDeltas[2] += statDeltas[2] * 5 / 10;
        } else if (skillTimer[11] > 0) {
            statDeltas[2] += (statDeltas[2] << 2) / 10;
        } else if (skillTimer[10] > 0) {
            statDeltas[2] += statDeltas[2] * 3 / 10;
        } else if (skillTimer[9] > 0) {
            statDeltas[2] += (statDeltas[2] << 1) / 10;
        } else if (skillTimer[8] > 0) {
            statDeltas[2] += statDeltas[2] / 10;
        }
        statDeltas[0] += statDeltas[0] * skillLevel[22] * 5 / 100;
        statDeltas[3] += statDeltas[3] * skillLevel[22] * 5 / 100;
    }

    // Pack layout: count bits 0-7, id 8-15, category 16-17, table id 18-25, bonus 26-31,
    // socket count 32-33, gems at 34, 42 and 50.
    public final int extractField(int idx, long value) {
        switch (idx) {
            case 0:
                return (int) (value >> 8 & 255L);
            case 1:
                return (int) (value & 255L);
            case 2:
                return (int) (value >> 16 & 3L);
            case 3:
                return (int) (value >> 18 & 255L);
            case 4:
                return (int) (value >> 26 & 63L);
            case 5:
                return (int) (value >> 32 & 3L);
            case 6:
                return (int) (value >> 34 & 255L);
            case 7:
                return (int) (value >> 42 & 255L);
            case 8:
                return (int) (value >> 50 & 255L);
            // Any other index prints a diagnostic and returns 0.
            default:
                System.out.println("提取包裹信息参数不正确");
                return 0;
        }
    }

    /**
     * Sums the count field over every cell whose category and id match. Free cells decode as
     * category 0, id 0 and count 0, so they add nothing.
     */
    public final int countItemsOf(int type, int itemId) {
        int count = 0;
        for (int i = 0; i < inventory.length; i++) {
            if (extractField(2, inventory[i]) == type && extractField(0, inventory[i]) == itemId) {
                count += extractField(1, inventory[i]);
            }
        }
        return count;
    }

    /**
     * Like countItemsOf, plus one when type is 1 and the equipment slot for itemId holds that id.
     * UiPanel.getEquipValue(itemId) is looked up whatever the type, so it must accept the id.
     */
    public final int countItemsWithEquip(int type, int itemId) {
        int count = 0;
        for (int i = 0; i < inventory.length; i++) {
            if (extractField(2, inventory[i]) == type && extractField(0, inventory[i]) == itemId) {
                count += extractField(1, inventory[i]);
            }
        }
        int eqIdx = UiPanel.getEquipValue(itemId);
        if (equipped[eqIdx] != 0L && 1 == type && extractField(0, equipped[eqIdx]) == itemId) {
            count++;
        }
        return count;
    }

    /**
     * Adds medicine (category 3): existing stacks are filled to 99 each, then new cells of at most
     * 99 are opened. Example: a stack of 95 and extra 10 fill it to 99 and put 6 in the first free
     * cell. Any amount left when no free cell remains is dropped. The table-id field gets the item
     * id itself.
     */
    private void addStack(int itemId, int extra) {
        if (countItemsOf(3, itemId) != 0) {
            for (int i = 0; i < inventory.length; i++) {
                if (extractField(2, inventory[i]) == 3 && extractField(0, inventory[i]) == itemId) {
                    if (extractField(1, inventory[i]) + extra <= 99) {
                        // Adding to the whole long raises only the count in bits 0-7, which stays
                        // at or below 99 here.
                        inventory[i] += extra;
                        return;
                    }
                    extra -= 99 - extractField(1, inventory[i]);
                    inventory[i] += 99 - extractField(1, inventory[i]);
                }
            }
        }
        for (int i = 0; i < inventory.length; i++) {
            if (inventory[i] == 0L) {
                int tableId = itemId;
                if (extra <= 99) {
                    inventory[i] = tableId << 18 | 3 << 16 | itemId << 8 | extra;
                    return;
                }
                extra -= 99;
                inventory[i] = tableId << 18 | 3 << 16 | itemId << 8 | 0x63;
            }
        }
    }

    /**
     * Creates one equipment pack in the first free cell, with count 1, the table id from
     * UiPanel.getGrade, the bonus at bit 26 and the socket count at bit 32. The (long) casts
     * matter: an int shifted by 32 keeps sockets unshifted, and bonus << 26 could reach the int
     * sign bit.
     */
    public final void addNewItem(int itemId, int sockets, int bonus) {
        for (int i = 0; i < inventory.length; i++) {
            if (inventory[i] == 0L) {
                int tableId = UiPanel.getGrade(1, itemId);
                inventory[i] = tableId << 18 | 1 << 16 | itemId << 8 | 1 | (long) bonus << 26 | (long) sockets << 32;
                return;
            }
        }
    }

    /**
     * Dry run of the stacking rules used by addStack and addItem. It returns true if extra
     * items of this type would fit under the 99-per-stack cap. Equip pieces need one empty cell.
     */
    public final boolean canAddItem(int type, int id, int extra) {
        switch (type) {
            case 0:
            case 2:
            case 3:
                if (countItemsOf(type, id) != 0) {
                    for (int i = 0; i < inventory.length; i++) {
                        if (extractField(2, inventory[i]) == type && extractField(0, inventory[i]) == id) {
                            if (extractField(1, inventory[i]) + extra <= 99) {
                                return true;
                            }
                            // The remainder is tracked the way addStack and addItem spend it, so
                            // true means the whole amount fits.
                            extra -= 99 - extractField(1, inventory[i]);
                        }
                    }
                }
                for (int i = 0; i < inventory.length; i++) {
                    if (inventory[i] == 0L) {
                        if (extra <= 99) {
                            return true;
                        }
                        extra -= 99;
                    }
                }
                break;
            case 1:
                for (int i = 0; i < inventory.length; i++) {
                    if (inventory[i] == 0L) {
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Uses the medicine in cell slotIdx: id 0 heals 70, id 1 gives +20 defense for 1260 frames,
     * and id 2 restores 80 mp. The item is taken from that cell only, so slotIdx must hold the
     * matching id.
     */
    public final void applyPotion(int slotIdx, int potionType) {
        switch (potionType) {
            case 0:
                healLife(70);
                consumeMedicineAt(slotIdx, 0, 1);
                return;
            case 1:
                defenseBuffTimer = 1260;
                consumeMedicineAt(slotIdx, 1, 1);
                recalcStats(false);
                return;
            case 2:
                addMp(80);
                consumeMedicineAt(slotIdx, 2, 1);
                break;
            default:
                break;
        }
    }

    /**
     * Hotkey heal. It checks full life, then the cooldown, then whether medicine id 0 is owned,
     * showing messages 10, 1 and 8 for each refusal. On success it heals 70, sets healCooldown to
     * 15 and shows a rising +70 bubble.
     */
    public final void useHealPotion() {
        if (health < maxLife) {
            if (healCooldown <= 0) {
                if (Actor.player.countItemsOf(3, 0) > 0) {
                    healLife(70);
                    healCooldown = 15;
                    spawnEffect(7, 26, posX, posY);
                    Actor.player.showBubble(70);
                    consumeMedicine(0, 1);
                    return;
                }
                showMessage(messages[8], 15, 13952711, false);
                return;
            }
            showMessage(messages[1], 15, 13952711, false);
            return;
        }
        showMessage(messages[10], 15, 13952711, false);
    }

    /**
     * Hotkey mp restore with the same checks as useHealPotion, using medicine id 2, 80 mp and
     * messages 11, 1 and 9.
     */
    public final void useManaPotion() {
        if (mp < maxMp) {
            if (manaCooldown <= 0) {
                if (Actor.player.countItemsOf(3, 2) > 0) {
                    addMp(80);
                    manaCooldown = 15;
                    spawnEffect(7, 26, posX, posY);
                    Actor.player.showBubble(80);
                    consumeMedicine(2, 1);
                    return;
                }
                showMessage(messages[9], 15, 13952711, false);
                return;
            }
            showMessage(messages[1], 15, 13952711, false);
            return;
        }
        showMessage(messages[11], 15, 13952711, false);
    }

    /**
     * Writes gemId into the socket's 8-bit field (bits 34, 42 or 50) and keeps every other bit of
     * the pack. Charges one gem from gemSlot and UiPanel.cost gold.
     */
    public final void embedGem(int gemSlot, int gemId, int targetSlot, int socket) {
        long pack = inventory[targetSlot];
        long gemBits = 0L;
        long lowBits = 0L;
        long highBits = 0L;
        switch (socket) {
            case 0:
                gemBits = (long) gemId << 34;
                // For socket 0, lowBits keeps bits 0-33 (the mask has 34 one bits) and highBits
                // keeps bits 42 and up, so the old gem in bits 34-41 is replaced. Sockets 1 and 2
                // do the same for bits 42-49 and 50-57.
                lowBits = pack & 0x3ffffffffL;
                highBits = pack >> 42 << 42;
                break;
            case 1:
                gemBits = (long) gemId << 42;
                lowBits = pack & 0x3ffffffffffL;
                highBits = pack >> 50 << 50;
                break;
            case 2:
                gemBits = (long) gemId << 50;
                lowBits = pack & 0x3ffffffffffffL;
                highBits = pack >> 58 << 58;
                break;
            default:
                break;
        }
        long updated = gemBits | lowBits | highBits;
        // The gem must sit in gemSlot; consumeSpecific takes it from that cell only and then
        // refreshes quest progress.
        consumeSpecific(gemSlot, gemId, 1);
        inventory[targetSlot] = updated;
        gold[0] -= UiPanel.cost;
    }

    /**
     * Removes extra items of id, draining stacks in inventory order. Ids within
     * UiPanel.firstGemId..lastGemId are category 2, and all others category 0.
     */
    public final void consumeItem(int itemId, int extra) {
        int category = 0;
        if (itemId >= UiPanel.firstGemId && itemId <= UiPanel.lastGemId) {
            category = 2;
        }
        if (extra == 0) {
            return;
        }
        for (int i = 0; i < inventory.length; i++) {
            if (inventory[i] != 0L && extractField(2, inventory[i]) == category
                    && extractField(0, inventory[i]) == itemId) {
                // Example: stacks of 5 and 8 with extra 7 clear the first (leaving 2 to remove)
                // and leave the second at 6. A stack equal to the remainder is cleared to 0L, and
                // when the total is short every matching stack is emptied. Quest progress is not
                // updated here.
                if (extractField(1, inventory[i]) > extra) {
                    inventory[i] -= extra;
                    return;
                }
                extra -= extractField(1, inventory[i]);
                inventory[i] = 0L;
            }
        }
    }

    /**
     * Category-3 version of consumeItem, draining medicine stacks in bag order.
     */
    public final void consumeMedicine(int itemId, int extra) {
        if (extra == 0) {
            return;
        }
        for (int i = 0; i < inventory.length; i++) {
            if (inventory[i] != 0L && extractField(2, inventory[i]) == 3 && extractField(0, inventory[i]) == itemId) {
                if (extractField(1, inventory[i]) > extra) {
                    inventory[i] -= extra;
                    return;
                }
                extra -= extractField(1, inventory[i]);
                inventory[i] = 0L;
            }
        }
    }

    /**
     * Takes extra from the single cell slotIdx if it holds itemId in the derived category,
     * clearing the cell when the count matches exactly. Quest progress is refreshed even when the
     * cell did not match.
     */
    public final void consumeSpecific(int slotIdx, int itemId, int extra) {
        int category = 0;
        if (itemId >= UiPanel.firstGemId && itemId <= UiPanel.lastGemId) {
            category = 2;
        }
        if (extra == 0) {
            return;
        }
        for (int i = 0; i < inventory.length; i++) {
            if (i == slotIdx && inventory[i] != 0L && extractField(2, inventory[i]) == category
                    && extractField(0, inventory[i]) == itemId) {
                if (extractField(1, inventory[i]) == extra) {
                    inventory[i] = 0L;
                } else {
                    inventory[i] -= extra;
                }
                break;
            }
        }
        updateQuestProgress(category, itemId);
    }

    /**
     * Medicine version of consumeSpecific for cell slotIdx, followed by a quest progress refresh
     * for category 3.
     */
    public final void consumeMedicineAt(int slotIdx, int itemId, int extra) {
        if (extra == 0) {
            return;
        }
        for (int i = 0; i < inventory.length; i++) {
            if (i == slotIdx && inventory[i] != 0L && extractField(2, inventory[i]) == 3
                    && extractField(0, inventory[i]) == itemId) {
                if (extractField(1, inventory[i]) == extra) {
                    inventory[i] = 0L;
                } else {
                    inventory[i] -= extra;
                }
                break;
            }
        }
        updateQuestProgress(3, itemId);
    }

    public final boolean isSkillLearned(int idx) {
        return skillLearned[idx];
    }

    /**
     * Reads nine tables from skill.bin (sections 0-8) and keeps column 0 of each row for the 35
     * skills. Learned state, levels, timers and cooldowns start cleared, with every interval at
     * 15.
     */
    private void loadSkillTables() {
        skillIds = new int[35];
        skillLearned = new boolean[35];
        skillDescs = new String[35];
        skillCost = new int[35];
        skillLevel = new int[35];
        skillTier = new int[35];
        skillNames = new String[35];
        skillType = new int[35];
        skillReqAttr = new int[35];
        skillPrereq = new int[35];
        skillMaxLevel = new int[35];
        skillMpCost = new int[35];
        skillActive = new boolean[35];
        skillTimer = new int[35];
        skillInterval = new int[35];
        DataLoader loader;
        (loader = DataLoader.getInstance()).load("/res/skill.bin", 0);
        int[][] tiers = DataLoader.getIntTable();
        loader.load("/res/skill.bin", 1);
        String[][] names = DataLoader.getStringTable();
        loader.load("/res/skill.bin", 2);
        String[][] descs = DataLoader.getStringTable();
        loader.load("/res/skill.bin", 3);
        int[][] types = DataLoader.getIntTable();
        loader.load("/res/skill.bin", 4);
        int[][] costs = DataLoader.getIntTable();
        loader.load("/res/skill.bin", 5);
        int[][] reqAttrs = DataLoader.getIntTable();
        loader.load("/res/skill.bin", 6);
        int[][] prereqs = DataLoader.getIntTable();
        loader.load("/res/skill.bin", 7);
        int[][] maxLevels = DataLoader.getIntTable();
        loader.load("/res/skill.bin", 8);
        int[][] mpCosts = DataLoader.getIntTable();
        for (int i = 0; i < 35; i++) {
            skillTier[i] = tiers[i][0];
            skillNames[i] = names[i][0];
            skillDescs[i] = descs[i][0];
            skillType[i] = types[i][0];
            skillCost[i] = costs[i][0];
            skillReqAttr[i] = reqAttrs[i][0];
            skillPrereq[i] = prereqs[i][0];
            skillMaxLevel[i] = maxLevels[i][0];
            skillMpCost[i] = mpCosts[i][0];
            skillIds[i] = i;
            skillLearned[i] = false;
            skillLevel[i] = 0;
            skillActive[i] = false;
            skillTimer[i] = 0;
            skillInterval[i] = 15;
        }
    }

    /**
     * A skill below its max level can be learned when gold[0] covers skillCost and its
     * prerequisite (unless -1) is maxed. Types 0-2 also need attributes[type] to reach
     * skillReqAttr.
     */
    public final boolean canLearnSkill(int idx) {
        int type = skillType[idx];
        if (isSkillMaxed(idx)) {
            return false;
        }
        switch (type) {
            case 0:
                if (attributes[0] >= skillReqAttr[idx] && gold[0] >= skillCost[idx]
                        && (skillPrereq[idx] == -1 || isSkillMaxed(skillPrereq[idx]))) {
                    return true;
                }
                break;
            case 1:
                if (attributes[1] >= skillReqAttr[idx] && gold[0] >= skillCost[idx]
                        && (skillPrereq[idx] == -1 || isSkillMaxed(skillPrereq[idx]))) {
                    return true;
                }
                break;
            case 2:
                if (attributes[2] >= skillReqAttr[idx] && gold[0] >= skillCost[idx]
                        && (skillPrereq[idx] == -1 || isSkillMaxed(skillPrereq[idx]))) {
                    return true;
                }
                break;
            default:
                if (gold[0] >= skillCost[idx] && (skillPrereq[idx] == -1 || isSkillMaxed(skillPrereq[idx]))) {
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Returns an index into messages, or 0 when the skill can be cast. It gives 1 while
     * skillActive is set and 2 when the needed medicine is missing (id 3 for 26-30, 5 for 31, 4
     * for 32-33). It gives 4 above 9 summons and 5 above 2 towers; later checks overwrite earlier
     * ones, so a cap wins over a missing item.
     */
    private int getSkillState(int idx) {
        int result = 0;
        if (skillActive[idx]) {
            result = 1;
        }
        switch (idx) {
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
                if (countItemsOf(3, 3) == 0) {
                    result = 2;
                }
                if (summonCount > 9) {
                    result = 4;
                }
                break;
            case 31:
                if (countItemsOf(3, 5) == 0) {
                    result = 2;
                }
                break;
            case 32:
                if (countItemsOf(3, 4) == 0) {
                    result = 2;
                }
                if (towerCount > 2) {
                    result = 5;
                }
                break;
            case 33:
                if (countItemsOf(3, 4) == 0) {
                    result = 2;
                }
                if (towerCount > 2) {
                    result = 5;
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Places the unit 30 px (30720) in front of the player along the facing, and spends one of the
     * matching medicine only when placement succeeds.
     */
    private void trySummonUnitAt(int idx) {
        int x = Actor.player.posX;
        int y = Actor.player.posY;
        switch (Actor.player.direction) {
            case Integer.MIN_VALUE:
                x = Actor.player.posX - 30720;
                break;
            case 0:
                x = Actor.player.posX + 30720;
                break;
            case 1:
                y = Actor.player.posY - 30720;
                break;
            case 2:
                y = Actor.player.posY + 30720;
                break;
            default:
                break;
        }
        switch (idx) {
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
                if (trySummonUnit(0, x, y)) {
                    consumeMedicine(3, 1);
                    return;
                }
                break;
            case 31:
                if (trySummonUnit(1, x, y)) {
                    consumeMedicine(5, 1);
                    return;
                }
                break;
            case 32:
                if (trySummonTower(2, x, y)) {
                    consumeMedicine(4, 1);
                    return;
                }
                break;
            case 33:
                if (trySummonTower(3, x, y)) {
                    consumeMedicine(4, 1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Spawns sprite type 48 as either a kind-0 summon (action 3, mode 0, magic 7, counted toward
     * the limit of 10) or a kind-1 unit (action 4, mode 1, magic 8, not counted). On failure it
     * clears the cooldown flag of the highest castable of skills 30-26, or of skill 31, so the
     * skill can be tried again at once.
     */
    public final boolean trySummonUnit(int kind, int x, int y) {
        Unit summon;
        if ((summon = (Unit) stage.spawnSprite(48, -1)) != null && (summonCount <= 9 || kind != 0)) {
            switch (kind) {
                case 0:
                    summonCount++;
                    summon.posX = x;
                    summon.posY = y;
                    summon.speedX = 0;
                    summon.speedY = 0;
                    summon.setAction(3);
                    summon.mode = 0;
                    summon.magicType = 7;
                    break;
                case 1:
                    summon.posX = x;
                    summon.posY = y;
                    summon.speedX = 0;
                    summon.speedY = 0;
                    summon.setAction(4);
                    summon.mode = 1;
                    summon.magicType = 8;
                    break;
                default:
                    break;
            }
            return true;
        }
        if (kind == 0) {
            if (canCastSkill(30)) {
                skillActive[30] = false;
            } else if (canCastSkill(29)) {
                skillActive[29] = false;
            } else if (canCastSkill(28)) {
                skillActive[28] = false;
            } else if (canCastSkill(27)) {
                skillActive[27] = false;
            } else if (canCastSkill(26)) {
                skillActive[26] = false;
            }
        } else {
            skillActive[31] = false;
        }
        return false;
    }

    /**
     * Towers share one limit of three: towerCount must be at most 2 before spawning. On failure
     * message 5 is shown and the skill's cooldown flag is cleared.
     */
    private boolean trySummonTower(int kind, int x, int y) {
        Unit summon;
        if ((summon = (Unit) stage.spawnSprite(48, -1)) != null && towerCount <= 2) {
            switch (kind) {
                case 2:
                    towerCount++;
                    summon.posX = x;
                    summon.posY = y;
                    summon.speedX = 0;
                    summon.speedY = 0;
                    summon.setAction(0);
                    summon.mode = 2;
                    summon.magicType = 9;
                    break;
                case 3:
                    towerCount++;
                    summon.posX = x;
                    summon.posY = y;
                    summon.speedX = 0;
                    summon.speedY = 0;
                    summon.setAction(0);
                    summon.mode = 3;
                    summon.magicType = 9;
                    break;
                default:
                    break;
            }
            return true;
        }
        showMessage(messages[5], 15, 13952711, false);
        if (kind == 2) {
            skillActive[32] = false;
        } else {
            skillActive[33] = false;
        }
        return false;
    }

    /**
     * Refills usableSkills, in id order, with the castable skills that are either castable or
     * learned but short of mp, and returns how many it stored. A skill superseded by a learned
     * higher tier fails both tests and is left out.
     */
    public final int countUsableSkills() {
        int count = 0;
        if (canCastSkill(8) || lacksMpForSkill(8)) {
            usableSkills[count++] = 8;
        }
        if (canCastSkill(9) || lacksMpForSkill(9)) {
            usableSkills[count++] = 9;
        }
        if (canCastSkill(10) || lacksMpForSkill(10)) {
            usableSkills[count++] = 10;
        }
        if (canCastSkill(11) || lacksMpForSkill(11)) {
            usableSkills[count++] = 11;
        }
        if (canCastSkill(12) || lacksMpForSkill(12)) {
            usableSkills[count++] = 12;
        }
        if (canCastSkill(17) || lacksMpForSkill(17)) {
            usableSkills[count++] = 17;
        }
        if (canCastSkill(18) || lacksMpForSkill(18)) {
            usableSkills[count++] = 18;
        }
        if (canCastSkill(19) || lacksMpForSkill(19)) {
            usableSkills[count++] = 19;
        }
        if (canCastSkill(20) || lacksMpForSkill(20)) {
            usableSkills[count++] = 20;
        }
        if (canCastSkill(21) || lacksMpForSkill(21)) {
            usableSkills[count++] = 21;
        }
        if (canCastSkill(26) || lacksMpForSkill(26)) {
            usableSkills[count++] = 26;
        }
        if (canCastSkill(27) || lacksMpForSkill(27)) {
            usableSkills[count++] = 27;
        }
        if (canCastSkill(28) || lacksMpForSkill(28)) {
            usableSkills[count++] = 28;
        }
        if (canCastSkill(29) || lacksMpForSkill(29)) {
            usableSkills[count++] = 29;
        }
        if (canCastSkill(30) || lacksMpForSkill(30)) {
            usableSkills[count++] = 30;
        }
        if (canCastSkill(31) || lacksMpForSkill(31)) {
            usableSkills[count++] = 31;
        }
        if (canCastSkill(32) || lacksMpForSkill(32)) {
            usableSkills[count++] = 32;
        }
        if (canCastSkill(33) || lacksMpForSkill(33)) {
            usableSkills[count++] = 33;
        }
        return count;
    }

    /**
     * Skills 0 and 1 only need to be learned and affordable. Any other skill must also be the top
     * of its rising-tier run: when entry idx + 1 has a higher tier and is learned, idx is skipped.
     * Example: with skills 8 and 9 at tiers 1 and 2 and both learned, only 9 can be cast.
     */
    public final boolean canCastSkill(int idx) {
        if (idx != 0 && idx != 1) {
            if (skillLearned[idx] && mp >= skillMpCost[idx] && (isTierUnlocked(idx) || !skillLearned[idx + 1])) {
                return true;
            }
            return false;
        }
        if (skillLearned[idx] && mp >= skillMpCost[idx]) {
            return true;
        }
        return false;
    }

    /**
     * True only for a learned skill that passes the top-of-run rule but costs more mp than the
     * player has; callers use it to choose message 0.
     */
    public final boolean lacksMpForSkill(int idx) {
        if (!skillLearned[idx]) {
            return false;
        }
        if (idx != 0 && idx != 1) {
            if (!isTierUnlocked(idx) && skillLearned[idx + 1]) {
                return false;
            }
            if (mp < skillMpCost[idx]) {
                return true;
            }
            return false;
        }
        if (mp < skillMpCost[idx]) {
            return true;
        }
        return false;
    }

    public final boolean isSkillMaxed(int idx) {
        if (skillLevel[idx] == skillMaxLevel[idx]) {
            return true;
        }
        return false;
    }

    public final boolean canAffordSkill(int idx) {
        if (gold[0] >= skillCost[idx]) {
            return true;
        }
        return false;
    }

    /**
     * False only when the skill's type equals type and attributes[type] is below the requirement;
     * skills of any other type pass.
     */
    public final boolean meetsAttrRequirement(int type, int idx) {
        int attr;
        if ((attr = skillType[idx]) == type && attributes[attr] < skillReqAttr[idx]) {
            return false;
        }
        return true;
    }

    /**
     * Needs the prerequisite only to be learned, while canLearnSkill needs it maxed.
     */
    public final boolean hasPrereq(int idx) {
        if (skillPrereq[idx] != -1 && !skillLearned[skillPrereq[idx]]) {
            return false;
        }
        return true;
    }

    public final int getPrereq(int idx) {
        return skillPrereq[idx];
    }

    /**
     * False when the next entry has a higher tier, meaning idx has a successor in its run. The
     * last entry (34) always passes, which also keeps idx + 1 in range for the callers.
     */
    public final boolean isTierUnlocked(int idx) {
        if (idx < 34 && skillTier[idx] < skillTier[idx + 1]) {
            return false;
        }
        return true;
    }

    /**
     * Lists a skill of this type when it is an unlearned tier-1 entry, an unlearned entry whose
     * predecessor is learned, or a learned entry at the top of its run. idx - 1 is read only for
     * tiers other than 1.
     */
    public final boolean canShowSkill(int type, int idx) {
        if (skillType[idx] == type) {
            if (!skillLearned[idx]) {
                if (skillTier[idx] == 1) {
                    return true;
                }
                if (skillTier[idx] != 1 && skillLearned[idx - 1]) {
                    return true;
                }
            } else if (isTierUnlocked(idx)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The top-of-run test of canCastSkill without the mp check, limited to skills of type attr.
     */
    public final boolean isSkillActiveTop(int attr, int idx) {
        if (skillType[idx] != attr || !(skillLearned[idx] && (isTierUnlocked(idx) || !skillLearned[idx + 1]))) {
            return false;
        }
        return true;
    }

    /**
     * Performs no checks, so callers must confirm canLearnSkill first. Each call raises the level
     * by one, charges skillCost again and rebuilds stats, since skills 4, 13 and 22 feed
     * recalcStats.
     */
    public final void learnSkill(int idx) {
        skillLearned[idx] = true;
        skillLevel[idx]++;
        gold[0] -= skillCost[idx];
        recalcStats(false);
    }

    /**
     * Draws layers around the body that super.paint draws. Animation 71 is drawn behind it for
     * actions 19-21, 25 and 27 and in front for 26, weapon animation 34 for actions 10-18, 22-24
     * and 28-30, and a spirit body picked by spiritVariant for 19-21. The sign bit of action
     * (mirroring) is passed on to every layer.
     */
    public final void paint(Graphics g, int cameraX, int cameraY) {
        if (isHidden) {
            if (Config.phase == 9) {
                isHidden = false;
            }
            return;
        }
        int x = (posX >> 10) - cameraX;
        int y = (posY >> 10) - cameraY;
        // While hidden, nothing is drawn until Config.phase reaches 9, which unhides the player.
        int mirror = action & 0x80000000;
        // Rows of animation 71: actions 19-21 use rows 0-2, 25 uses row 3, 26 row 4 and 27 row 5.
        if (actionId >= 19 && actionId <= 21) {
            Animation.get(71).drawFrame(g, x, y, actionId - 19 | mirror, frameIndex, 0);
        } else if (actionId == 25 || actionId == 27) {
            Animation.get(71).drawFrame(g, x, y, actionId - 22 | mirror, frameIndex, 0);
        }
        super.paint(g, cameraX, cameraY);
        if (actionId == 26) {
            Animation.get(71).drawFrame(g, x, y, actionId - 22 | mirror, frameIndex, 0);
        }
        Animation weapon = Animation.get(34);
        // Weapon rows: actions 10-18 use rows 0-8, 22-24 use rows 9-11 and 28-30 use rows 12-14.
        if (actionId >= 10 && actionId <= 18) {
            weapon.drawFrame(g, x, y, actionId - 10 | mirror, frameIndex, 0);
        } else if (actionId >= 22 && actionId <= 24) {
            weapon.drawFrame(g, x, y, actionId - 13 | mirror, frameIndex, 0);
        } else if (actionId >= 28 && actionId <= 30) {
            weapon.drawFrame(g, x, y, actionId - 16 | mirror, frameIndex, 0);
        } else if (actionId >= 19 && actionId <= 21) {
            Animation spiritBody;
            switch (spiritVariant) {
                case 0:
                    spiritBody = Animation.get(64);
                    break;
                case 1:
                    spiritBody = Animation.get(55);
                    break;
                case 2:
                    spiritBody = Animation.get(56);
                    break;
                case 3:
                    spiritBody = Animation.get(57);
                    break;
                default:
                    spiritBody = Animation.get(64);
                    break;
            }
            spiritBody.drawFrame(g, x, y, actionId - 19 | mirror, frameIndex, 0);
        }
        // The heal bubble and damage numbers are drawn 5 px left of and 60 px above the player's
        // anchor point.
        showBubble(g, x - 5, y - 60);
        paintDamage(g, x - 5, y - 60);
    }

    /**
     * Fire press during an attack. In mode 2 with skill 0 castable it queues action 3 and pays
     * now; in mode 3 with skill 1 it queues action 4; in mode 4 it queues the finisher step for
     * free. In mode 11 the first castable of skills 2 and 3 turns the movement into action 6 at
     * once.
     */
    private void handleAttackHit() {
        switch (mode) {
            case 2:
                if (canCastSkill(0)) {
                    pendingAction = 2;
                    mp -= skillMpCost[0];
                }
                return;
            case 3:
                if (canCastSkill(1)) {
                    pendingAction = 3;
                    mp -= skillMpCost[1];
                }
                return;
            case 4:
                pendingAction = 5;
                return;
            case 11:
                if (canCastSkill(2)) {
                    setAction(6, direction);
                    mp -= skillMpCost[2];
                    return;
                }
                if (canCastSkill(3)) {
                    setAction(6, direction);
                    mp -= skillMpCost[3];
                    return;
                }
                if (lacksMpForSkill(2)) {
                    showMessage(messages[0], 15, 13952711, false);
                    return;
                }
                if (lacksMpForSkill(3)) {
                    showMessage(messages[0], 15, 13952711, false);
                }
                return;
            default:
                return;
        }
    }

    public final boolean isRaging() {
        if (mode == 8) {
            return true;
        }
        return false;
    }

    public final boolean isInFinisher() {
        if (mode == 14) {
            return true;
        }
        return false;
    }

    /**
     * Called when fire is let go. A short hold in mode 12 becomes a plain attack, and mode 8 fires
     * action 7 if isRageReady or else returns to idle. Mode 14 pays the highest castable of skills
     * 7, 6 and 5, picks spiritVariant from the weapon gems and starts action 5 with flash and
     * shake. Charge and rage always reset.
     */
    public final void releaseFire() {
        if (mode == 12) {
            setAction(2, direction);
        } else if (mode == 8) {
            if (isRageReady()) {
                setAction(7, direction);
            } else {
                setAction(0, direction);
            }
        } else if (mode == 14) {
            if (canCastSkill(7)) {
                mp -= skillMpCost[7];
            } else if (canCastSkill(6)) {
                mp -= skillMpCost[6];
            } else if (canCastSkill(5)) {
                mp -= skillMpCost[5];
            }
            spiritVariant = rollGemEffect(true) + 1;
            setAction(5, direction);
            pendingAction = -1;
            Stage.startFlashEffect(5, 16777215);
            Stage.startShake(5, 2);
        }
        hitCount = 0;
        rage = 0;
    }

    private boolean isHitCountMax() {
        if (hitCount >= 3) {
            return true;
        }
        return false;
    }

    /**
     * Draws a two-line dialog band at y and pages through long text. It reads and resets the
     * canvas keys itself, so calling it consumes that frame's held keys.
     */
    public final void showMessage(Graphics g, String text, int x, int y, int color) {
        int textY = y + 5;
        int messageLength = text.length();
        int perLine = 200 / g.getFont().charWidth('你');
        int pages = (messageLength - 1) / perLine + 1;
        int lineHeight = GameCanvas.fontHeight;
        g.setColor(2840136);
        g.drawLine(0, y, 240, y);
        g.drawLine(0, y + 2 * lineHeight + 9, 240, y + 2 * lineHeight + 9);
        g.setColor(533268);
        g.fillRect(0, y + 1, 240, 2 * GameCanvas.fontHeight + 8);
        g.setColor(color);
        if (messageLength <= perLine) {
            g.drawString(text, 120, textY, Graphics.HCENTER | Graphics.TOP);
            return;
        }
        if (textPage >= pages) {
            textPage = 0;
        }
        g.drawString(text.substring(textPage * perLine, Math.min((textPage + 1) * perLine, messageLength)), 20,
                textY, Graphics.LEFT | Graphics.TOP);
        if ((textPage + 1) * perLine < messageLength) {
            g.drawString(text.substring((textPage + 1) * perLine, Math.min((textPage + 2) * perLine, messageLength)),
                    20, textY + lineHeight, Graphics.LEFT | Graphics.TOP);
        }
        if (messageLength <= perLine << 1) {
            return;
        }
        // With more than two lines a marker is drawn, its y alternating by 1 px over a 6-frame
        // cycle. Key 256 turns the page, and any other key returns to the first page.
        if (Config.frameCount % 6 < 4) {
            Stage.gaugeFrame.paint(g, 228, y + 2 * lineHeight - 11, 11);
        } else {
            Stage.gaugeFrame.paint(g, 228, y + 2 * lineHeight - 12, 11);
        }
        Stage.gaugeFrame.paint(g, 228, y + 2 * lineHeight - 2, 72);
        GameCanvas canvas;
        int keyCode = (canvas = controller.getCanvas()).getKeys();
        canvas.resetKeys();
        switch (keyCode) {
            case 256:
                textPage += 2;
                if (textPage >= pages) {
                    textPage = 0;
                    return;
                }
                break;
            default:
                if (keyCode != 0) {
                    textPage = 0;
                }
                break;
        }
    }

    /**
     * Draws one 12-px bar per five rage points, 45 px above the player and 45 px to the left, or
     * to the right when facing left. Skill 16 shows one bar, 15 two and 14 three. Each bar fills
     * rageCount * 12 / 5 px from its bottom, so rage 3 fills 7 px. When isRageReady, the bars
     * flash white on even frames.
     */
    public final void drawRageBars(Graphics g, int screenX, int screenY) {
        if (rage <= 0) {
            return;
        }
        GameCanvas canvas = controller.getCanvas();
        int cameraX = canvas.cameraX >> 10;
        int cameraY = canvas.cameraY >> 10;
        int barX = (posX >> 10) - cameraX - 45;
        switch (direction) {
            case Integer.MIN_VALUE:
                barX = (posX >> 10) - cameraX + 45;
                break;
            default:
                break;
        }
        int barY = (posY >> 10) - cameraY - 45;
        int barY2 = barY + 14;
        int barY3 = barY2 + 14;
        if (skillLearned[16]) {
            g.setColor(2039583);
            g.fillRect(barX, barY, 7, 14);
            g.setColor(131586);
            g.fillRect(barX + 1, barY + 1, 5, 12);
            g.setColor(16754758);
            int rageCount = rage > 5 ? 5 : rage;
            g.fillRect(barX + 1, barY + 1 + 14 - 2 - rageCount * 12 / 5, 5, rageCount * 12 / 5);
            if (isRageReady() && Config.frameCount % 2 == 0) {
                g.setColor(16777215);
                g.fillRect(barX + 1, barY + 1, 5, 12);
                return;
            }
        } else if (skillLearned[15]) {
            g.setColor(2039583);
            g.fillRect(barX, barY, 7, 14);
            g.setColor(131586);
            g.fillRect(barX + 1, barY + 1, 5, 12);
            g.setColor(16754758);
            // With two bars, the upper one shows rage 6-10 and the lower one 1-5.
            int rageCount = rage > 10 ? 5 : rage - 5;
            if (rage > 5 && rage < 10) {
                rageCount = rage - 5;
            } else if (rage > 10) {
                rageCount = 5;
            }
            g.fillRect(barX + 1, barY + 1 + 14 - 2 - rageCount * 12 / 5, 5, rageCount * 12 / 5);
            g.setColor(2039583);
            g.fillRect(barX, barY2, 7, 14);
            g.setColor(131586);
            g.fillRect(barX + 1, barY2 + 1, 5, 12);
            g.setColor(16754758);
            int rageCount2 = rage > 5 ? 5 : rage;
            if (rageCount2 > 5) {
                rageCount2 = 5;
            }
            g.fillRect(barX + 1, barY2 + 1 + 14 - 2 - rageCount2 * 12 / 5, 5, rageCount2 * 12 / 5);
            if (isRageReady() && Config.frameCount % 2 == 0) {
                g.setColor(16777215);
                g.fillRect(barX + 1, barY + 1, 5, 12);
                g.fillRect(barX + 1, barY2 + 1, 5, 12);
                return;
            }
        } else if (skillLearned[14]) {
            g.setColor(2039583);
            g.fillRect(barX, barY, 7, 14);
            g.setColor(131586);
            g.fillRect(barX + 1, barY + 1, 5, 12);
            g.setColor(16754758);
            // With three bars: top 11-15, middle 6-10, bottom 1-5.
            int rageCount = rage - 10 < 0 ? 0 : rage - 10;
            if (rageCount > 5) {
                rageCount = 5;
            }
            g.fillRect(barX + 1, barY + 1 + 14 - 2 - rageCount * 12 / 5, 5, rageCount * 12 / 5);
            g.setColor(2039583);
            g.fillRect(barX, barY2, 7, 14);
            g.setColor(131586);
            g.fillRect(barX + 1, barY2 + 1, 5, 12);
            g.setColor(16754758);
            int rageCount2 = rage - 5 < 0 ? 0 : rage - 5;
            if (rageCount2 > 5) {
                rageCount2 = 5;
            }
            g.fillRect(barX + 1, barY2 + 1 + 14 - 2 - rageCount2 * 12 / 5, 5, rageCount2 * 12 / 5);
            g.setColor(2039583);
            g.fillRect(barX, barY3, 7, 14);
            g.setColor(131586);
            g.fillRect(barX + 1, barY3 + 1, 5, 12);
            g.setColor(16754758);
            int rageCount3 = rage <= 5 ? rage : 5;
            g.fillRect(barX + 1, barY3 + 1 + 14 - 2 - rageCount3 * 12 / 5, 5, rageCount3 * 12 / 5);
            if (isRageReady() && Config.frameCount % 2 == 0) {
                g.setColor(16777215);
                g.fillRect(barX + 1, barY + 1, 5, 12);
                g.fillRect(barX + 1, barY2 + 1, 5, 12);
                g.fillRect(barX + 1, barY3 + 1, 5, 12);
            }
        }
    }

    /**
     * After 3 s without markInput, a standing player with no interaction and no dialog starts idle
     * action 27. inputPending then stays false until the next input, so this fires once per pause.
     */
    public final void checkIdleTimeout() {
        if (inputPending) {
            lastCheckTime = System.currentTimeMillis();
            if (lastCheckTime - lastInputTime > 3000L) {
                inputPending = false;
                if (mode == 0 && behaviour == 0 && !isInDialog()) {
                    setAction(27, direction);
                }
            }
        }
    }

    /**
     * Clears pending points and both preview vectors.
     */
    public final void clearBonuses() {
        for (int i = 0; i < bonuses.length; i++) {
            bonuses[i] = 0;
        }
        for (int i = 0; i < derivedStats.length; i++) {
            derivedStats[i] = 0;
        }
        for (int i = 0; i < statDeltas.length; i++) {
            statDeltas[i] = 0;
        }
    }

    /**
     * derivedStats[i] is the gain that the pending bonuses would add to stat i through
     * applyAttributes' formulas. It is computed as with-bonus minus without-bonus, so the halves
     * and thirds truncate as the real stats will. Example: attributes[0] of 7 with bonus 4 gives
     * attack 11 / 2 - 7 / 2 = 2.
     */
    public final void recalcDerivedStats() {
        derivedStats[0] = attributes[1] + bonuses[1] - attributes[1];
        derivedStats[1] = attributes[0] + bonuses[0] - attributes[0];
        derivedStats[2] = (attributes[0] + bonuses[0]) / 2 - attributes[0] / 2;
        derivedStats[3] = ((attributes[1] + bonuses[1]) << 1) / 3 - ((attributes[1] << 1) / 3);
        derivedStats[4] = bonuses[2];
        derivedStats[5] = (attributes[0] + bonuses[0]) / 2 - attributes[0] / 2;
        derivedStats[6] = (attributes[2] + bonuses[2]) / 2 - attributes[2] / 2;
    }

    /**
     * Rebuilds every stat from scratch in a fixed order: level table, attributes, equipment (which
     * refreshes equipTotals), skill percentages and buff multiplier, then the defense potion.
     * Example: level 3 gives maxLife = levelStats[0] + 2 * levelStats[1]. full refills life and
     * mp; otherwise the current values are left as they are, without clamping.
     */
    public final void recalcStats(boolean full) {
        maxLife = levelStats[0] + (level - 1) * levelStats[1];
        maxMp = levelStats[6] + (level - 1) * levelStats[7];
        attackPower = levelStats[2] + (level - 1) * levelStats[3];
        defense = levelStats[4] + (level - 1) * levelStats[5];
        spiritPower = levelStats[10];
        healRate = levelStats[11];
        agility = levelStats[12];
        applyAttributes();
        applyEquipBonuses();
        applyBuffBonuses();
        applyDefenseBuff();
        // Config.cheatMode replaces the computed stats and attributes with fixed values, sets gold
        // to 10000 and adds 40 of each item in a fixed list, on every call.
        if (Config.cheatMode) {
            maxLife = 9780;
            health = 9780;
            maxMp = 1390;
            mp = 1390;
            attackPower = 800;
            defense = 987;
            spiritPower = 420;
            healRate = 995;
            agility = 1036;
            attributes[0] = 320;
            attributes[1] = 227;
            attributes[2] = 253;
            gold[0] = 10000;
            addItem(0, 0, 40);
            addItem(0, 24, 40);
            addItem(0, 3, 40);
            addItem(0, 8, 40);
            addItem(0, 13, 40);
            addItem(0, 15, 40);
            addItem(0, 16, 40);
            addItem(0, 20, 40);
            addItem(0, 22, 40);
            addItem(0, 23, 40);
            addItem(0, 48, 40);
            addItem(0, 16, 40);
            addItem(0, 54, 40);
            addItem(0, 55, 40);
            addItem(0, 60, 40);
            addItem(0, 28, 40);
            addItem(0, 65, 40);
            addItem(0, 70, 40);
            addItem(0, 75, 40);
            addItem(0, 91, 40);
            addItem(0, 22, 40);
            addItem(0, 23, 40);
            addItem(0, 55, 40);
        } else if (Config.godMode) {
            level = 1;
            levelExp = 200;
            exp = 0;
            attributes[0] = 0;
            attributes[1] = 0;
            attributes[2] = 0;
            attributes[3] = 0;
            gold[0] = 1000;
            maxLife = 9780;
            health = 9780;
            maxMp = 1390;
            mp = 1390;
            attackPower = 350;
            defense = 987;
            spiritPower = 420;
            healRate = 995;
            agility = 1036;
            applyAttributes();
            applyEquipBonuses();
            applyBuffBonuses();
            applyDefenseBuff();
            addStack(3, 99);
            addStack(4, 99);
            addStack(5, 99);
            for (int i = 0; i < skillLearned.length; i++) {
                skillLearned[i] = true;
                skillLevel[i] = 1;
            }
        }
        // The snapshot is taken after any override, in derivedStats order.
        statsSnapshot[0] = maxLife;
        statsSnapshot[1] = maxMp;
        statsSnapshot[2] = attackPower;
        statsSnapshot[3] = defense;
        statsSnapshot[4] = spiritPower;
        statsSnapshot[5] = healRate;
        statsSnapshot[6] = agility;
        if (full) {
            health = maxLife;
            mp = maxMp;
        }
    }

    /**
     * Starts a new character: level 1 with 200 exp to the next level, attributes cleared with 5
     * unspent points, and 500 gold. Skills, bag, equipment, task slots and buff timers are
     * emptied, then life and mp are filled. gold[1], triggers and pending events are not touched.
     */
    public final void resetGame() {
        level = 1;
        levelExp = 200;
        for (int i = 1; i < level; i++) {
            levelExp = levelExp * 14 / 10;
        }
        exp = 0;
        attributes[0] = 0;
        attributes[1] = 0;
        attributes[2] = 0;
        attributes[3] = 5;
        gold[0] = 500;
        for (int i = 0; i < skillLearned.length; i++) {
            skillLearned[i] = false;
            skillLevel[i] = 0;
        }
        for (int i = 0; i < inventory.length; i++) {
            inventory[i] = 0L;
        }
        for (int i = 0; i < equipped.length; i++) {
            equipped[i] = 0L;
        }
        for (int i = 0; i < quests.length; i++) {
            quests[i] = null;
        }
        for (int i = 0; i < skillTimer.length; i++) {
            skillTimer[i] = 0;
        }
        defenseBuffTimer = 0;
        recalcStats(true);
    }

    /**
     * attributes[0] adds to mp and half to attack and heal rate; attributes[1] adds to life and
     * two thirds to defense; attributes[2] adds to spirit and half to agility. Example:
     * attributes[1] of 9 adds 9 life and 6 defense.
     */
    private void applyAttributes() {
        maxLife += attributes[1];
        maxMp += attributes[0];
        attackPower += attributes[0] >> 1;
        defense += (attributes[1] << 1) / 3;
        spiritPower += attributes[2];
        healRate += attributes[0] >> 1;
        agility += attributes[2] >> 1;
    }

    /**
     * Must run before applyBuffBonuses, which reads the equipTotals refreshed here.
     */
    private void applyEquipBonuses() {
        recalcEquipTotals();
        maxLife += equipTotals[3];
        attackPower += equipTotals[0];
        defense += equipTotals[1];
        agility += equipTotals[2];
        spiritPower += equipTotals[4];
    }

    /**
     * Skill levels 22 and 4 add 5 % per level of the equipment's life/defense and attack totals.
     * The highest active buff among 8-12 then multiplies the whole attack by 1.1 to 1.5; example:
     * attack 100 with skillTimer[10] > 0 becomes 130. Skill 13's level adds to heal rate.
     */
    private void applyBuffBonuses() {
        maxLife += equipTotals[3] * skillLevel[22] * 5 / 100;
        attackPower += equipTotals[0] * skillLevel[4] * 5 / 100;
        if (skillTimer[12] > 0) {
            attackPower = attackPower * 15 / 10;
        } else if (skillTimer[11] > 0) {
            attackPower = attackPower * 14 / 10;
        } else if (skillTimer[10] > 0) {
            attackPower = attackPower * 13 / 10;
        } else if (skillTimer[9] > 0) {
            attackPower = attackPower * 12 / 10;
        } else if (skillTimer[8] > 0) {
            attackPower = attackPower * 11 / 10;
        }
        defense += equipTotals[1] * skillLevel[22] * 5 / 100;
        healRate += skillLevel[13];
    }

    private void applyDefenseBuff() {
        if (defenseBuffTimer > 0) {
            defense += 20;
        }
    }

    /**
     * Gives the monster's exp while alive and not in god mode. At most one level is gained per
     * call, and the excess carries over.
     */
    public final void collectOrb(EnemyAi monster) {
        if (health > 0 && !Config.godMode) {
            exp += monster.exp;
            if (exp >= levelExp) {
                levelUp();
            }
        }
    }

    /**
     * Like collectOrb for a plain amount, but without the god-mode check.
     */
    public final void gainExpPoints(int amount) {
        if (health <= 0) {
            return;
        }
        exp += amount;
        if (exp >= levelExp) {
            levelUp();
        }
    }

    public final void addGold(int amount) {
        gold[0] += amount;
    }

    /**
     * Example: 300 exp at level 1 (threshold 200) becomes 100 exp at level 2 with a threshold of
     * 280. The flag and Stage.levelUpFrame start the level-up display.
     */
    private void levelUp() {
        exp -= levelExp;
        level++;
        levelExp = 200;
        for (int i = 1; i < level; i++) {
            levelExp = levelExp * 14 / 10;
        }
        attributes[3] += 5;
        recalcStats(true);
        leveledUp = true;
        Stage.levelUpFrame = 0;
    }

    /**
     * Tile collision for upward movement (stepY <= 0). It returns true when the step was
     * clipped or snapped, and false for downward movement or while a flagged jump (isJumping in
     * states 20/21) passes over terrain.
     */
    protected final boolean blockedAbove() {
        if (stepY > 0) {
            return false;
        }
        if (mode != 20 && mode != 21 || !isJumping) {
            int tileWidth = tileMap.gridWidth;
            int tileHeight = tileMap.gridHeight;
            int left = (posX >> 10) + bodyLeft;
            int firstCol = ((posX + stepX >> 10) + bodyLeft) / tileWidth * tileWidth;
            int lastCol = ((posX + stepX >> 10) + bodyRight) / tileWidth * tileWidth;
            int firstRow = ((posY >> 10) + bodyTop) / tileHeight * tileHeight;
            int lastRow = ((posY + stepY >> 10) + bodyTop) / tileHeight * tileHeight;
            int[] hit = {0};
            // Each column that the body spans after the horizontal step is scanned from the
            // current top row up to the target row.
            for (int col = firstCol; col <= lastCol; col += tileWidth) {
                if (scanTiles(col, firstRow, col, lastRow, 0, -tileHeight, hit)) {
                    // In lastTile 4 a hit does not stop the player. The step is redirected
                    // to a position offset within the tile, and mode switches to 6 (slope
                    // movement).
                    if (lastTile == 4) {
                        if (stage.tileMap.hasTileType(posX + (bodyRight << 10), posY, 4)) {
                            return false;
                        }
                        if (!isOnSlope()) {
                            behaviour = 6;
                        }
                        if (mode != 0 || direction != 1) {
                            setAction(0, 1);
                        }
                        // Example with 16-px tiles and a 10-px-wide body: offsetX is 11 and
                        // offsetY 5, so the left edge moves to column + 11 and the top edge to 5
                        // px above the bottom of the hit row.
                        int offsetX = tileWidth - (bodyRight - bodyLeft) / 2;
                        int offsetY = (tileWidth - (bodyRight - bodyLeft) / 2) / 2;
                        int targetX = col + offsetX;
                        int targetY = hit[0] + tileHeight - offsetY;
                        if (stepX > 0) {
                            stepX = targetX - left << 10;
                        } else if (stepX < 0) {
                            stepX = targetX - left << 10;
                        } else {
                            stepX = 0;
                        }
                        stepY = targetY - ((posY >> 10) + bodyTop) << 10;
                        speedY = 0;
                        return true;
                    }
                    if (lastTile == 1 || lastTile == 10) {
                        // Types 1 and 10 are solid: vertical speed stops and the top edge is set
                        // one pixel below the blocking tile. Other tile types do not block, and
                        // the scan goes on to the next column.
                        speedY = 0;
                        stepY = (hit[0] + tileHeight + 1 << 10) - (posY + (bodyTop << 10));
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Tile collision for rightward movement (stepX >= 0), using the body's right edge. The
     * return contract is the same as blockedAbove.
     */
    public final boolean blockedRight() {
        if (stepX < 0) {
            return false;
        }
        if (mode != 20 && mode != 21 || !isJumping) {
            int tileWidth = tileMap.gridWidth;
            int tileHeight = tileMap.gridHeight;
            int firstCol = ((posX >> 10) + bodyRight) / tileWidth * tileWidth;
            int lastCol = ((posX + stepX >> 10) + bodyRight) / tileWidth * tileWidth;
            int top = (posY >> 10) + bodyTop;
            int firstRow = ((posY + stepY >> 10) + bodyTop) / tileHeight * tileHeight;
            int lastRow = ((posY + stepY >> 10) + bodyBottom) / tileHeight * tileHeight;
            int[] hit = {0};
            for (int row = firstRow; row <= lastRow; row += tileHeight) {
                if (scanTiles(firstCol, row, lastCol, row, tileWidth, 0, hit)) {
                    if (lastTile == 4) {
                        // A type-4 tile at the current position means the player is already inside
                        // that area, so the move is let through.
                        if (stage.tileMap.hasTileType(posX, posY, 4)) {
                            return false;
                        }
                        if (!isOnSlope()) {
                            behaviour = 6;
                        }
                        if (mode != 0 || direction != 0) {
                            setAction(0, 0);
                        }
                        int offsetX = tileHeight - (bodyBottom - bodyTop);
                        int offsetY = (tileHeight - (bodyBottom - bodyTop)) / 2;
                        int targetX = hit[0] + offsetX;
                        int targetY = row + offsetY;
                        if (stepY > 0) {
                            stepY = targetY - top << 10;
                        } else if (stepY < 0) {
                            stepY = targetY - top << 10;
                        } else {
                            stepY = 0;
                        }
                        stepX = targetX - ((posX >> 10) + bodyRight) << 10;
                        speedX = 0;
                        return true;
                    }
                    if (lastTile == 1 || lastTile == 10) {
                        speedX = 0;
                        // Example: a blocking tile at x 96 and the right edge at 90 px give stepX
                        // (95 - 90) * 1024 = 5120, stopping one pixel short of the tile.
                        stepX = (hit[0] - 1 << 10) - (posX + (bodyRight << 10));
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Tile collision for leftward movement (stepX <= 0), using the body's left edge.
     */
    public final boolean blockedLeft() {
        if (stepX > 0) {
            return false;
        }
        if (mode != 20 && mode != 21 || !isJumping) {
            int tileWidth = tileMap.gridWidth;
            int tileHeight = tileMap.gridHeight;
            int firstCol = ((posX >> 10) + bodyLeft) / tileWidth * tileWidth;
            int lastCol = ((posX + stepX >> 10) + bodyLeft) / tileWidth * tileWidth;
            int top = (posY >> 10) + bodyTop;
            int firstRow = ((posY + stepY >> 10) + bodyTop) / tileHeight * tileHeight;
            int lastRow = ((posY + stepY >> 10) + bodyBottom) / tileHeight * tileHeight;
            int[] hit = {0};
            for (int row = firstRow; row <= lastRow; row += tileHeight) {
                if (scanTiles(firstCol, row, lastCol, row, -tileWidth, 0, hit)) {
                    if (lastTile == 4) {
                        if (stage.tileMap.hasTileType(posX, posY, 4)) {
                            return false;
                        }
                        if (!isOnSlope()) {
                            behaviour = 6;
                        }
                        if (mode != 0 || direction != Integer.MIN_VALUE) {
                            setAction(0, Integer.MIN_VALUE);
                        }
                        int offsetX = tileHeight - (bodyBottom - bodyTop);
                        int offsetY = (tileHeight - (bodyBottom - bodyTop)) / 2;
                        int targetX = hit[0] + tileWidth - offsetX;
                        int targetY = row + offsetY;
                        if (stepY > 0) {
                            stepY = targetY - top << 10;
                        } else if (stepY < 0) {
                            stepY = targetY - top << 10;
                        } else {
                            stepY = 0;
                        }
                        stepX = targetX - ((posX >> 10) + bodyLeft) << 10;
                        speedX = 0;
                        return true;
                    }
                    if (lastTile == 1 || lastTile == 10) {
                        speedX = 0;
                        // The left edge is placed exactly on the blocking tile's right border
                        // (hit[0] + tileWidth).
                        stepX = (hit[0] + tileWidth << 10) - (posX + (bodyLeft << 10));
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Tile collision for downward movement (stepY >= 0), using the body's bottom edge.
     */
    public final boolean blockedBelow() {
        if (stepY < 0) {
            return false;
        }
        if (mode != 20 && mode != 21 || !isJumping) {
            int tileWidth = tileMap.gridWidth;
            int tileHeight = tileMap.gridHeight;
            int left = (posX >> 10) + bodyLeft;
            int firstCol = ((posX + stepX >> 10) + bodyLeft) / tileWidth * tileWidth;
            int lastCol = ((posX + stepX >> 10) + bodyRight) / tileWidth * tileWidth;
            int firstRow = ((posY >> 10) + bodyBottom) / tileHeight * tileHeight;
            int lastRow = ((posY + stepY >> 10) + bodyBottom) / tileHeight * tileHeight;
            int[] hit = {0};
            for (int col = firstCol; col <= lastCol; col += tileWidth) {
                if (scanTiles(col, firstRow, col, lastRow, 0, tileHeight, hit)) {
                    if (lastTile == 4) {
                        if (stage.tileMap.hasTileType(posX + (bodyRight << 10), posY + (bodyTop << 10), 4)) {
                            return false;
                        }
                        if (!isOnSlope()) {
                            behaviour = 6;
                        }
                        if (mode != 0 || direction != 2) {
                            setAction(0, 2);
                        }
                        int offsetX = tileWidth - (bodyRight - bodyLeft) / 2;
                        int offsetY = (tileWidth - (bodyRight - bodyLeft) / 2) / 2;
                        int targetX = col + offsetX;
                        int targetY = hit[0] + offsetY;
                        if (stepX > 0) {
                            stepX = targetX - left << 10;
                        } else if (stepX < 0) {
                            stepX = targetX - left << 10;
                        } else {
                            stepX = 0;
                        }
                        stepY = targetY - ((posY >> 10) + bodyBottom) << 10;
                        speedY = 0;
                        return true;
                    }
                    if (lastTile == 1 || lastTile == 10) {
                        speedY = 0;
                        // The bottom edge is placed one pixel above the blocking tile.
                        stepY = (hit[0] - 1 << 10) - (posY + (bodyBottom << 10));
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Adds count of an item by category. Stackable 0 and 2 fill existing stacks to 99 and then new
     * cells; 1 creates one equipment piece with a random bonus and ignores count; 3 goes through
     * addStack. Quest progress is refreshed for the category passed in.
     */
    public final void addItem(int category, int id, int count) {
        switch (category) {
            case 0:
            case 2: {
                int remaining = count;
                int kind = 0;
                // Ids in the UiPanel.firstGemId..lastGemId range are stored as category 2 whatever category was
                // passed.
                if (id >= UiPanel.firstGemId && id <= UiPanel.lastGemId) {
                    kind = 2;
                }
                if (countItemsOf(kind, id) != 0) {
                    for (int i = 0; i < inventory.length; i++) {
                        if (extractField(2, inventory[i]) == kind && extractField(0, inventory[i]) == id) {
                            if (extractField(1, inventory[i]) + remaining <= 99) {
                                inventory[i] += remaining;
                                updateQuestProgress(category, id);
                                return;
                            }
                            remaining -= 99 - extractField(1, inventory[i]);
                            inventory[i] += 99 - extractField(1, inventory[i]);
                        }
                    }
                }
                for (int i = 0; i < inventory.length; i++) {
                    if (inventory[i] == 0L) {
                        // UiPanel.getGrade supplies the table-id field (bits 18-25) of each new
                        // stack.
                        int tableId = UiPanel.getGrade(kind, id);
                        if (remaining <= 99) {
                            inventory[i] = tableId << 18 | kind << 16 | id << 8 | remaining;
                            break;
                        }
                        remaining -= 99;
                        inventory[i] = tableId << 18 | kind << 16 | id << 8 | 0x63;
                    }
                }
                break;
            }
            case 1:
                addNewItem(id, 0, GameUtils.randomInt(UiPanel.getRangeSize()));
                break;
            case 3:
                addStack(id, count);
                break;
            default:
                break;
        }
        updateQuestProgress(category, id);
    }

    /**
     * Adds the item and shows a 24-frame notice in the color UiPanel.getQualityColor gives for it.
     */
    public final void giveItem(int category, int id, int count) {
        addItem(category, id, count);
        message = new StringBuffer().append("获得【").append(UiPanel.getItemName(category, id)).append("×").append(count)
                .append("】").toString();
        messageTimer = 24;
        messageColor = UiPanel.getQualityColor(category, id);
        numericMessage = false;
    }

    /**
     * Starts the timed message box. With numeric true, text must be a decimal integer, because
     * drawOverlay parses it.
     */
    public final void showMessage(String text, int duration, int color, boolean numeric) {
        this.message = text;
        this.messageTimer = duration;
        messageColor = color;
        numericMessage = numeric;
    }

    /**
     * Adds to gold[0] and shows a 24-frame notice with the amount.
     */
    public final void giveGold(int amount) {
        gold[0] += amount;
        message = new StringBuffer().append("获得【金币×").append(amount).append("】").toString();
        messageTimer = 24;
        messageColor = 13952711;
        numericMessage = false;
    }

    /**
     * Reads slot 0 of Actor.player rather than of this object.
     */
    public final boolean hasMainQuest() {
        if (Actor.player.quests[0] != null) {
            return true;
        }
        return false;
    }

    /**
     * Script command: drops the task entry with this stringIndex (the id scripts use, as in
     * handInQuest). Slot 0 is kept, as removeQuest never removes it.
     */
    public final void dropQuest(int questId) {
        for (int i = 0; i < quests.length; i++) {
            if (quests[i] != null && quests[i].stringIndex == questId) {
                removeQuest(i);
                return;
            }
        }
    }

    /**
     * Script command: drops every task entry, stored trigger step and pending event.
     */
    public final void resetTasks() {
        for (int i = 0; i < quests.length; i++) {
            quests[i] = null;
        }
        triggers.removeAllElements();
        pendingEvents.removeAllElements();
    }

    /**
     * Script command: opens the in-game menu on its task tab.
     */
    public final void openTaskList() {
        Config.openPanel(3);
    }

    /**
     * Offers the actor to each task entry in slot order and stops at the first whose checkTrigger
     * returns true, so later entries are not told about it.
     */
    public final void notifyEntries(Actor actor) {
        for (int i = 0; i < quests.length && (quests[i] == null || !quests[i].checkTrigger(actor)); i++) {
        }
    }

    /**
     * For each kind-zero entry that asks for this category and id, recounts owned items (worn
     * equipment included) and caps count at requiredCount. done follows whether the requirement is
     * met, and sprite marks on the current map are refreshed when it is reached or lost. The scan
     * stops at the first entry found complete.
     */
    public final void updateQuestProgress(int category, int id) {
        for (int i = 0; i < quests.length; i++) {
            if (quests[i] != null) {
                EventEntry entry = quests[i];
                boolean completed;
                if (entry.isKindZero() && category == entry.itemType && id == entry.itemId) {
                    int owned;
                    if ((owned = Actor.player.countItemsWithEquip(entry.itemType, entry.itemId)) >= entry.requiredCount) {
                        entry.count = entry.requiredCount;
                    } else {
                        entry.count = owned;
                        if (entry.done) {
                            entry.done = false;
                            Actor.player.refreshQuestSprites(Stage.taskId);
                        }
                    }
                    if (entry.count == entry.requiredCount) {
                        entry.done = true;
                        Actor.player.refreshQuestSprites(Stage.taskId);
                        completed = true;
                    } else {
                        completed = false;
                    }
                } else {
                    completed = false;
                }
                if (completed) {
                    return;
                }
            }
        }
    }

    public final void setTaskRunner(TaskRunner trigger) {
        this.trigger = trigger;
    }

    public final TaskRunner getTaskRunner() {
        return trigger;
    }

    /**
     * Stores a step for a runner on a map that is not loaded; applyTriggers applies it when that
     * map's runners are given.
     */
    public final void addTrigger(int mapId, int triggerId, int step) {
        int[] entry = new int[3];
        entry[0] = mapId;
        entry[1] = triggerId;
        entry[2] = step;
        triggers.addElement(entry);
    }

    /**
     * For each stored trigger of mapId, finds the runner whose ownerIndex matches, sets its
     * current step and removes the entry; i-- revisits the index that the removal shifted into.
     * Entries without a matching runner stay stored.
     */
    public final void applyTriggers(int mapId, TaskRunner[] mapTriggers) {
        if (triggers.size() == 0) {
            return;
        }
        for (int i = 0; i < triggers.size(); i++) {
            int[] entry = (int[]) triggers.elementAt(i);
            if (entry[0] == mapId) {
                for (int j = 0; j < mapTriggers.length; j++) {
                    if (entry[1] == mapTriggers[j].ownerIndex) {
                        mapTriggers[j].current = entry[2];
                        triggers.removeElementAt(i);
                        i--;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Starts an interaction. It cancels a pending stage transition and its overlay, marks the
     * stage busy, stops the player and, unless step is -1, moves the runner to step. trigger must
     * already be set when a step is given.
     */
    public final void enterDialog(int step) {
        if (Stage.transitionPending) {
            Stage.transitionPending = false;
            Config.overlayTimer = 0;
        }
        interactMode = 1;
        if (!Stage.busy) {
            Stage.busy = true;
        }
        if (mode != 0) {
            setAction(0, direction);
        }
        if (step != -1) {
            trigger.current = step;
        }
    }

    public final boolean isInDialog() {
        if (interactMode == 1) {
            return true;
        }
        return false;
    }

    private boolean isOnSlope() {
        if (behaviour == 6) {
            return true;
        }
        return false;
    }

    /**
     * Restarts the 700 ms window of mode 11.
     */
    public final void resetDashTimer() {
        if (mode == 11) {
            lastTap = System.currentTimeMillis();
        }
    }

    /**
     * Ends any interaction: stops all motion and clears behaviour, the busy flag, dialog mode and
     * a pending reward. It also releases the target, clearing a WalkingEntity's engaged flag.
     */
    public final void resetMovement() {
        stepY = 0;
        stepX = 0;
        speedY = 0;
        speedX = 0;
        behaviour = 0;
        Stage.busy = false;
        interactMode = 0;
        rewardPending = false;
        if (this.target != null) {
            if (this.target instanceof WalkingEntity) {
                ((WalkingEntity) this.target).engaged = false;
            }
            this.target = null;
        }
    }

    /**
     * Starts the guided walk: behaviour 4 stops input and tile collision, guide sprite 1 is set
     * up, and the player walks to 20 px (20480) below the guide, with timer holding the frames
     * that moveTowards returned. If the player is already in place, the prompt is shown at once.
     */
    public final void startGuide() {
        behaviour = 4;
        WalkingEntity guide = (WalkingEntity) Stage.sprites[1];
        guide.setState(0, 1);
        guide.setStateAlert();
        boolean arrived;
        if (guide.posX == posX && guide.posY == posY - 20480) {
            arrived = true;
        } else {
            timer = moveTowards(guide.posX, guide.posY + 20480);
            arrived = false;
        }
        if (arrived) {
            setAction(0, 1);
            Stage.showMessage(new String[]{"按5键前进"}, -1);
        }
    }

    /**
     * Polled during the guide walk while act counts timer down. Example: with timer at 2, 1, 0 and
     * -1 over four frames, the calls return false, false, false with the prompt and the player
     * facing up, then true.
     */
    public final boolean checkGuideStep() {
        if (timer > 0) {
            return false;
        }
        if (timer == 0) {
            setAction(0, 1);
            Stage.showMessage(new String[]{"按5键前进"}, -1);
            return false;
        }
        return true;
    }

    public final boolean isInGuide() {
        if (behaviour == 4) {
            return true;
        }
        return false;
    }

    /**
     * Pit death: sets 2 life, then deals 10 through takeDamage, whose type-8 branch plays the fall.
     */
    private void fallIntoPit() {
        health = 2;
        takeDamage(10, Actor.player, 0, true);
    }

    /**
     * Flags a dash whose landing point is free, which makes the tile checks skip terrain while
     * in states 20/21. A state-20 dash covers 8 pixels over each frame but the first, and state 21
     * covers 12 pixels over each frame but the first two.
     */
    private void checkDashTarget() {
        isJumping = false;
        int pixelX = posX >> 10;
        int pixelY = posY >> 10;
        switch (mode) {
            case 20:
                switch (direction) {
                    case Integer.MIN_VALUE:
                        // Example: a 6-frame action 20 facing left tests the point 40 px (8 * 5)
                        // to the left.
                        if (canStandAt(pixelX - 8 * (spriteSet.getActionFrameCount(actionId) - 1), pixelY)) {
                            isJumping = true;
                        }
                        break;
                    case 0:
                        if (canStandAt(pixelX + 8 * (spriteSet.getActionFrameCount(actionId) - 1), pixelY)) {
                            isJumping = true;
                        }
                        break;
                    case 1:
                        if (canStandAt(pixelX, pixelY - 8 * (spriteSet.getActionFrameCount(actionId) - 1))) {
                            isJumping = true;
                        }
                        break;
                    case 2:
                        if (canStandAt(pixelX, pixelY + 8 * (spriteSet.getActionFrameCount(actionId) - 1))) {
                            isJumping = true;
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 21:
                switch (direction) {
                    case Integer.MIN_VALUE:
                        if (canStandAt(pixelX - 12 * (spriteSet.getActionFrameCount(actionId) - 2), pixelY)) {
                            isJumping = true;
                        }
                        break;
                    case 0:
                        if (canStandAt(pixelX + 12 * (spriteSet.getActionFrameCount(actionId) - 2), pixelY)) {
                            isJumping = true;
                        }
                        break;
                    case 1:
                        if (canStandAt(pixelX, pixelY - 12 * (spriteSet.getActionFrameCount(actionId) - 2))) {
                            isJumping = true;
                        }
                        break;
                    case 2:
                        if (canStandAt(pixelX, pixelY + 12 * (spriteSet.getActionFrameCount(actionId) - 2))) {
                            isJumping = true;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Spawns effect 31 46 px (47104) above the player and holds action 29 for its frame count
     * through timer; act returns to idle when the timer runs out.
     */
    public final void startCastEffect() {
        spawnEffect(31, 26, posX, posY - 47104);
        setAction(29, direction);
        timer = spriteSet.getActionFrameCount(actionId);
    }

    public final void setActionState(int newDirection) {
        setAction(0, newDirection);
    }

    /**
     * Sets the giver's script step at the origin and, unless usesOrigin, the receiver's step at
     * the target; each is applied now on the current map or stored for later.
     */
    public final void setQuestTriggers(EventEntry entry) {
        setTriggerStep(entry.originX, entry.originY, entry.originZ, true);
        if (!entry.usesOrigin) {
            setTriggerStep(entry.targetX, entry.targetY, entry.targetZ, false);
        }
    }

    /**
     * On the current map (Stage.taskId) the sprite's runner is updated directly, so that sprite
     * must be a StateHolder with a runner; otherwise the step is stored through addTrigger.
     */
    private void setTriggerStep(int mapId, int spriteId, int step, boolean first) {
        if (mapId == Stage.taskId) {
            ((StateHolder) stage.getSprite(spriteId)).getTaskRunner().current = step;
            return;
        }
        addTrigger(mapId, spriteId, step);
    }

    /**
     * Probes one pixel past the slope in the direction of travel. Empty ground (type 0) there ends
     * slope movement, and outside mode 11 the player returns to idle. Example: facing 0 and moving
     * left, the probe is two tiles plus one pixel left of the left edge and one pixel below the
     * bottom edge.
     */
    private void checkSlopeEnd() {
        int probeY = posY >> 10;
        int probeX = posX >> 10;
        switch (slopeFacing) {
            case 0:
                if (direction == Integer.MIN_VALUE) {
                    probeX = probeX + bodyLeft - (tileMap.gridWidth << 1) - 1;
                    probeY = probeY + bodyBottom + 1;
                    break;
                }
                if (direction == 2) {
                    probeX = probeX + bodyLeft - 1;
                    probeY = probeY + bodyBottom + 1 + tileMap.gridHeight;
                }
                break;
            case 1:
                if (direction == 0) {
                    probeX = probeX + bodyRight + (tileMap.gridWidth << 1) + 1;
                    probeY = probeY + bodyBottom + 1;
                    break;
                }
                if (direction == 2) {
                    probeX = probeX + bodyRight + 1;
                    probeY = probeY + bodyBottom + 1 + tileMap.gridHeight;
                }
                break;
            case 2:
                if (direction == 0) {
                    probeX = probeX + bodyRight + (tileMap.gridWidth << 1) + 1;
                    probeY = probeY + bodyTop - 1;
                    break;
                }
                if (direction == 1) {
                    probeX = probeX + bodyRight + 1;
                    probeY = probeY + bodyTop - 1 - tileMap.gridHeight;
                }
                break;
            case 3:
                if (direction == Integer.MIN_VALUE) {
                    probeX = probeX + bodyLeft - (tileMap.gridWidth << 1) - 1;
                    probeY = probeY + bodyTop - 1;
                    break;
                }
                if (direction == 1) {
                    probeX = probeX + bodyLeft - 1;
                    probeY = probeY + bodyTop - 1 - tileMap.gridHeight;
                }
                break;
            default:
                break;
        }
        if (stage.tileMap.hasTileType(probeX << 10, probeY << 10, 0)) {
            behaviour = 0;
            if (mode != 11) {
                setAction(0, direction);
            }
        }
    }

    /**
     * True when a solid enemy blocks a straight step. Casters, static monsters, modes 15/16 and
     * dead monsters in state 23 are ignored.
     */
    private boolean hasCollidingActor() {
        for (int i = 0; i < Stage.sprites.length; i++) {
            EnemyAi monster;
            if (Stage.sprites[i] != null && Stage.sprites[i].isEnemy()
                    && !(monster = (EnemyAi) Stage.sprites[i]).isCaster() && !monster.isStatic()
                    && monster.behaviour != 15 && monster.behaviour != 16
                    && (monster.health > 0 || monster.mode != 23)) {
                if (stepY == 0 && stepX != 0) {
                    if (stepX < 0) {
                        if (blockFromLeft(monster)) {
                            return true;
                        }
                    } else if (stepX > 0 && blockFromRight(monster)) {
                        return true;
                    }
                } else if (stepY != 0 && stepX == 0) {
                    if (stepY < 0) {
                        if (blockFromTop(monster)) {
                            return true;
                        }
                    } else if (stepY > 0 && blockFromBottom(monster)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Shows value for 6 frames above the player.
     */
    public final void showBubble(int value) {
        bubbleTimer = 6;
        this.bubbleValue = value;
    }

    /**
     * Counts down while drawing. The offset (bubbleTimer - 3) * 3 goes from +6 px at 5 to -9 px at
     * 0, so the number rises 15 px and stops once the timer is negative.
     */
    private void showBubble(Graphics g, int x, int y) {
        bubbleTimer--;
        if (bubbleTimer >= 0) {
            GameUtils.drawPaddedNumber(g, Stage.gaugeFrame, x, y + (bubbleTimer - 3) * 3, bubbleValue, 29, false, true);
        }
    }

    public final void addPendingEvent(int kind, int value) {
        int[] entry = new int[2];
        entry[0] = kind;
        entry[1] = value;
        pendingEvents.addElement(entry);
    }

    /**
     * Removes only the first matching entry and reports whether one existed.
     */
    public final boolean removePendingEvent(int kind, int value) {
        for (int i = 0; i < pendingEvents.size(); i++) {
            int[] entry = (int[]) pendingEvents.elementAt(i);
            if (entry[0] == kind && entry[1] == value) {
                pendingEvents.removeElementAt(i);
                return true;
            }
        }
        return false;
    }

    /**
     * On a slope, touching trap sprite type 58 or 60 overrides the key. When the action is not
     * mirrored (sign bit clear), the player walks left along a diagonal, down for 58 and up for
     * 60. The key is consumed even when mirrored.
     */
    private boolean checkSlopeTrap(int dir) {
        if (!isOnSlope()) {
            return false;
        }
        for (int i = 0; i < Stage.sprites.length; i++) {
            if (Stage.sprites[i] != null && Stage.sprites[i].isTrap() && hitsActor(Stage.sprites[i], 0)) {
                switch (Stage.sprites[i].type) {
                    case 58:
                        if ((action & 0x80000000) == 0) {
                            if (mode != 1) {
                                setAction(1, direction);
                            }
                            speedX = -(tileMap.gridWidth / 4) << 10;
                            speedY = tileMap.gridHeight / 8 << 10;
                        }
                        return true;
                    case 60:
                        if ((action & 0x80000000) == 0) {
                            if (mode != 1) {
                                setAction(1, direction);
                            }
                            speedX = -(tileMap.gridWidth / 4) << 10;
                            speedY = -(tileMap.gridHeight / 8) << 10;
                        }
                        return true;
                    default:
                        break;
                }
            }
        }
        return false;
    }
}
