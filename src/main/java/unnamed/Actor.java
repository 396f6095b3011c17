/*
 * Models one game sprite: position and speed in fixed point with 10 fraction bits (pixel = value
 * >> 10), an action word whose low 16 bits pick an animation and whose top bits mirror it, and
 * body and attack boxes copied from the Animation for that action. create maps a type number to a
 * subclass and hands out one shared player. load or resetTo places the actor, and attachTo binds
 * it to a Stage for its slot and tile map. act runs per-type state machines driven by state and
 * timer, update animates and moves with tile collision, and paint draws relative to the camera,
 * which a static proxy actor can take over.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Actor {
    /**
     * Step of the per-type state machine. For types 46 and 47: 0 waits, 1 patrols, 2 keeps away
     * from the player, 4 counts down a turn and 5 waits to be touched. Type 42 uses 0, 1 and 3.
     */
    private int state;
    /**
     * Horizontal patrol limits in fixed point for types 46 and 47. act stops walking once posX
     * passes them.
     */
    private int minX;
    private int maxX;
    /**
     * Vertical travel limits in fixed point for type 42. lowerBound is the smaller value, 30 px
     * above spawnY, and upperBound is spawnY itself.
     */
    private int lowerBound;
    private int upperBound;
    /**
     * Half-width of the patrol in fixed point: 40960 is 40 px for type 46, 15360 is 15 px for type
     * 47 and 30720 is 30 px of vertical travel for type 42.
     */
    private int moveRange;
    /**
     * paint draws nothing while this is false. Type 42 clears it in act state 3 and sets it again
     * when it starts moving.
     */
    private boolean visible = true;
    public boolean locked;
    /**
     * Read from byte 9 of the spawn record for type 47 only. Variant 1 always shows action 3 and
     * never starts a turn.
     */
    private int variant;
    /**
     * Set to 1 when a type 46 or 47 actor stops at a wall. While it is 1, the idle state does not
     * switch into keeping away from the player. A walking tick with no wall resets it to 0.
     */
    private int bumped;
    public boolean active;
    protected int type;
    /**
     * Countdown consumed by paint: each paint call decrements it and skips drawing on even values.
     */
    private int blinkTimer;
    /**
     * Full action word. The low 16 bits hold the action id, bit 31 (0x80000000) mirrors
     * horizontally and bit 30 (0x40000000) mirrors vertically. For example, -2147483647 is action
     * 1 mirrored left to right.
     */
    protected int action;
    /**
     * Low 16 bits of the last accepted action. Per-type branches in act and update switch on this
     * value, not on the full word.
     */
    protected int actionId;
    /**
     * General countdown used by the act state machines. Its meaning depends on the current state.
     */
    public int timer;
    /**
     * Spawn position in fixed point. Patrol limits are derived from it in load.
     */
    public int spawnX;
    public int spawnY;
    /**
     * True when any of the top four bits of the action word is set. screenX reads it only when
     * legacyScale is false.
     */
    private boolean flipped;
    protected boolean animDone;
    /**
     * When false, advanceFrame holds the last frame instead of wrapping. reset sets it back to
     * true.
     */
    private boolean loops;
    protected int frameIndex;
    protected short frameCount;
    /**
     * Body box as pixel offsets from the position. It is rebuilt by every accepted setAction, and
     * a box with zero width or height never collides.
     */
    protected int bodyLeft;
    protected int bodyRight;
    protected int bodyTop;
    protected int bodyBottom;
    /**
     * Attack box as pixel offsets from the position. hitsActor uses it when box is 1.
     */
    protected int atkLeft;
    protected int atkRight;
    protected int atkTop;
    protected int atkBottom;
    /**
     * Index of this actor in the stage's sprite table, set by attachTo. releaseSlot and claimSlot
     * pass it back to the stage.
     */
    public int slot;
    /**
     * Position in fixed point with 10 fraction bits: posX 102400 is pixel 100.
     */
    public int posX;
    public int posY;
    /**
     * Movement applied by the current update call. It is copied from speed and may be shortened by
     * the blocked* checks before it is added to the position.
     */
    public int stepX;
    public int stepY;
    /**
     * Velocity in fixed point per update call: 4096 moves 4 px, 1024 moves 1 px.
     */
    public int speedX;
    public int speedY;
    /**
     * Passed to spriteSet.drawFrame as the image to use. load takes it from byte 6 of the spawn
     * record.
     */
    private int imageIndex;
    /**
     * Facing or travel direction. Types 46 and 47 use 0 for right and -2147483648 for left,
     * matching the horizontal flip bit. Type 42 uses 1 for up and 2 for down.
     */
    public int direction;
    /**
     * Single player instance shared by every actor. create fills it on the first type 0 request.
     */
    public static Player2 player;
    public int spawnAction;
    /**
     * Draw order value chosen by reset from the type. spawnEffect forces 1 on the effects it
     * spawns.
     */
    public int drawLayer;
    protected Animation spriteSet;
    protected Config controller;
    protected Stage stage;
    protected TileMap tileMap;
    /**
     * Type 30 only: four item base ids read from the spawn record. Entries from index 1 on are
     * filled in order until the first 0.
     */
    public int[] slots;
    /**
     * Type 30 only: index of the first empty entry in slots, or 4 when all are filled. act uses it
     * to bound which entry is drawn.
     */
    public int freeSlot;
    /**
     * Shared actor the stage camera follows while detached from the player. paint never draws it.
     */
    public static Actor cameraProxy;
    /**
     * Private and only ever set to true here, so screenX and screenY always take their second
     * formula.
     */
    private static boolean legacyScale = true;
    /**
     * Type of the last tile read by scanTiles or scanTilesEmpty, updated on every cell they visit.
     */
    public int lastTile;
    public int health;


    /**
     * A new actor stays inactive until attachTo binds it to a stage.
     */
    public Actor(int type, Animation spriteSet){
        this.type = type;
        this.spriteSet = spriteSet;
        this.active = false;
    }

    /**
     * Maps a type number to the class that runs it. Types not listed fall back to a plain Actor,
     * whose act and update only handle types 30, 42, 46 and 47.
     */
    public static final Actor create(int type, Animation spriteSet){
        switch (type){
            case 0:
                // Type 0 is created once. Later calls return the same player and ignore the
                // spriteSet passed in.
                if(player == null){
                    player = new Player2(type, spriteSet);
                }
                return player;
            // This list matches isEnemy case for case, so every EnemyAi reports itself as an
            // enemy.
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 19:
            case 23:
            case 33:
            case 51:
            case 73:
            case 75:
                return new EnemyAi(type, spriteSet);
            case 11:
            case 12:
            case 13:
            case 14:
            case 16:
            case 17:
            case 18:
            case 20:
            case 21:
            case 22:
            case 27:
            case 72:
            case 79:
                return new WalkingEntity(type, spriteSet);
            // Types 26, 55 and 56 land here, which is why spawnEffect and spawnProjectile can cast
            // the sprites they request to Unit.
            case 26:
            case 35:
            case 48:
            case 55:
            case 56:
            case 57:
                return new Unit(type, spriteSet);
            default:
                return new Actor(type, spriteSet);
        }
    }

    /**
     * Scans slots from index 1 and returns the first zero entry, or slots.length when none is
     * found. Index 0 is never checked. Example: {12, 30, 0, 0} gives 2, and {12, 30, 44, 58} gives
     * 4.
     */
    public final int firstFreeSlot(){
        int n = this.slots.length;
        for(int i = 1;i < this.slots.length;i++){
            if(this.slots[i] == 0){
                n = i;
                break;
            }
        }
        return n;
    }

    /**
     * Spawn record layout: bytes 1-2 give the pixel x and bytes 3-4 the pixel y. Both are shifted
     * into fixed point. Byte 5 holds the action and byte 6 the image index. Type 30 reads four slot
     * bytes from 7, and type 47 reads its variant from byte 9.
     */
    public void load(byte[] data){
        // reset clears motion and sets action 0 before the record is read, so nothing left over
        // from an earlier spawn survives.
        this.reset();
        // The record holds whole pixels, and << 10 turns them into fixed point: pixel 100 becomes
        // 102400.
        this.spawnX = this.posX = ResourceIO.readField(data, 1, 2) << 10;
        this.spawnY = this.posY = ResourceIO.readField(data, 3, 2) << 10;
        if(this.type == 30){
            // Type 30 keeps its four item base ids from bytes 7 to 10. freeSlot is computed right
            // after, so it always matches these slots.
            this.slots = new int[4];
            for(int i = 0;i < this.slots.length;++i){
                this.slots[i] = ResourceIO.readField(data, i + 7, 1);
            }
            this.freeSlot = firstFreeSlot();
        }
        // data[6] is a signed byte, so values above 127 arrive as negative image indexes.
        this.imageIndex = data[6];
        // Byte 5 packs the action: its low 6 bits are the id, bit 7 becomes the horizontal flip
        // bit 31 and bit 6 becomes the vertical flip bit 30. Example: 0x83 gives 3 | 0x80000000,
        // action 3 mirrored left to right.
        int act = data[5] & 63;
        if((data[5] & 128) != 0){
            act |= -2147483648;
        }
        if((data[5] & 64) != 0){
            act |= 1073741824;
        }
        // spawnAction keeps the action as spawned. Later setAction calls change only action.
        this.spawnAction = act;
        this.setAction(act);
        // A few types override the spawned action with their own starting setup.
        switch(this.type){
            case 42:
                // Type 42 with ids 0 to 4 stays still with its spawned action. Ids 5 and 6 become
                // a vertical mover between 30 px above the spawn point and the spawn point.
                switch(this.actionId){
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        this.speedX = 0;
                        this.speedY = 0;
                        return;
                    case 5:
                    case 6:
                        // With direction 2 and timer 20, the first move after the wait in act
                        // flips to direction 1, so the mover first goes up.
                        this.direction = 2;
                        this.moveRange = 30720;
                        this.lowerBound = this.spawnY - this.moveRange;
                        this.upperBound = this.spawnY;
                        this.state = 0;
                        this.timer = 20;
                        this.setAction(5);
                        break;
                    default:
                        break;
                }
                return;
            // Type 46 patrols 40 px either side of its spawn point and waits 50 ticks before its
            // first walk.
            case 46:
                this.moveRange = 40960;
                this.minX = this.spawnX - this.moveRange;
                this.maxX = this.spawnX + this.moveRange;
                this.state = 0;
                this.timer = 50;
                this.bumped = 0;
                this.setAction(0);
                return;
            // Type 47 patrols 15 px either side of its spawn point, waits 40 ticks, and reads its
            // variant from byte 9.
            case 47:
                this.variant = ResourceIO.readField(data, 9, 1);
                this.moveRange = 15360;
                this.minX = this.spawnX - this.moveRange;
                this.maxX = this.spawnX + this.moveRange;
                this.state = 0;
                this.timer = 40;
                this.setAction(0);
                this.bumped = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Clears motion and picks drawLayer by type. Types 63, 62 and 78 get -2, types 4 and 5 get 1,
     * and all others get 0. Animation loops again after this.
     */
    public void reset(){
        // state, timer, visible, direction, slot and active are left unchanged. Only position,
        // motion, image, blink, looping and draw layer are reset.
        this.posY = 0;
        this.posX = 0;
        this.imageIndex = 0;
        this.drawLayer = 0;
        this.stepY = 0;
        this.stepX = 0;
        this.speedY = 0;
        this.speedX = 0;
        this.blinkTimer = 0;
        this.loops = true;
        if (this.type == 63) {
            this.drawLayer = -2;
        }
        else if (this.type == 4 || this.type == 5) {
            this.drawLayer = 1;
        }
        else if (this.type == 62 || this.type == 78) {
            this.drawLayer = -2;
        }
        else {
            this.drawLayer = 0;
        }
        // Refreshes the boxes and frame counters for unflipped action 0, so the actor never keeps
        // the boxes of its previous action.
        this.setAction(0);
    }

    /**
     * Must run before update, act, releaseSlot or any tile check, because those read stage,
     * controller and tileMap.
     */
    public final Actor attachTo(Stage stage, int slot) {
        this.slot = slot;
        this.active = true;
        this.stage = stage;
        // Cached here because update, the tile scans and the slot calls use these fields without
        // checking for null.
        this.controller = stage.getController();
        this.tileMap = stage.getTileMap();
        return this;
    }

    /**
     * Passes this actor's slot to stage.removeSprite. Types 46 and 47 call it once the player has
     * touched them in state 5.
     */
    public void releaseSlot(){
        this.stage.removeSprite(this.slot);
    }

    /**
     * Passes this actor's slot to stage.releaseSprite. Type 30 calls it after its opening
     * animation finishes.
     */
    public void claimSlot(){
        this.stage.releaseSprite(this.slot);
    }

    /**
     * Ids outside 0..getActionCount() leave the action word changed but keep the old boxes, frame
     * and actionId. A horizontal flip negates the left/right bounds and swaps them, so left stays
     * below right. A vertical flip does the same for top/bottom. Example: left -8 and right 12
     * become -12 and 8.
     */
    public final void setAction(int newAction) {
        this.action = newAction;
        int id;
        // The id is the low 16 bits, so flip bits never affect which table row is read.
        if ((id = newAction & 0xffff) >= 0 && id <= this.spriteSet.getActionCount()) {
            // Unflipped, the horizontal bounds are copied as they are. Mirrored, each bound is
            // negated and left and right trade places.
            if ((this.action & -2147483648) == 0) {
                this.bodyLeft = this.spriteSet.bodyLefts[id];
                this.bodyRight = this.spriteSet.bodyRights[id];
                this.atkLeft = this.spriteSet.attackLefts[id];
                this.atkRight = this.spriteSet.attackRights[id];
            } else {
                this.bodyLeft = -this.spriteSet.bodyRights[id];
                this.bodyRight = -this.spriteSet.bodyLefts[id];
                this.atkLeft = -this.spriteSet.attackRights[id];
                this.atkRight = -this.spriteSet.attackLefts[id];
            }

            // Bit 30 mirrors the vertical bounds in the same way, independently of bit 31.
            if ((this.action & 1073741824) == 0) {
                this.bodyTop = this.spriteSet.bodyTops[id];
                this.bodyBottom = this.spriteSet.bodyBottoms[id];
                this.atkTop = this.spriteSet.attackTops[id];
                this.atkBottom = this.spriteSet.attackBottoms[id];
            } else {
                this.bodyTop = -this.spriteSet.bodyBottoms[id];
                this.bodyBottom = -this.spriteSet.bodyTops[id];
                this.atkTop = -this.spriteSet.attackBottoms[id];
                this.atkBottom = -this.spriteSet.attackTops[id];
            }

            // Accepting an action always restarts it at frame 0 and clears animDone. Re-setting
            // the same action therefore restarts its animation.
            this.frameCount = this.spriteSet.getActionFrameCount(id);
            this.frameIndex = 0;
            this.animDone = false;
            this.actionId = id;
            // Mask 0xf0000000 covers both flip bits. Example: 1073741829 (0x40000005, action 5
            // mirrored vertically) gives true.
            this.flipped = (this.action & 0xf0000000) != 0;
        }
    }

    /**
     * Moves one frame forward. At the end it wraps to 0 when looping or stays on the last frame.
     * Example with frameCount 4: frames 1, 2, 3, then 0 with animDone true.
     */
    public final void advanceFrame(){
        ++this.frameIndex;
        if (this.frameIndex >= this.frameCount) {
            if (this.loops) {
                this.frameIndex = 0;
            } else {
                --this.frameIndex;
            }

            // animDone stays true on later wraps. Only setAction clears it.
            this.animDone = true;
        }
    }

    public final boolean isAnimDone(){
        return this.animDone;
    }

    public void show(){
        this.visible = true;
    }


    /**
     * stepX and stepY are this tick's snapshot of the speeds. The blocked* checks may shorten
     * them to stop at a tile edge, and only then are they added to the position.
     */
    public void update() {
        // The frame advances before any collision check, so an action changed below starts on
        // frame 0 and is not advanced until the next call.
        this.advanceFrame();
        // The snapshot is taken here, so speeds changed later in this call only take effect on the
        // next update.
        this.stepX = this.speedX;
        this.stepY = this.speedY;
        switch(this.type) {
            // Type 42 moving vertically bounces between solid tiles: a ceiling turns it downward
            // and a floor turns it upward.
            case 42:
                switch(this.actionId) {
                    case 5:
                    case 6:
                        if (this.blockedAbove()) {
                            this.speedY = 1024;
                            this.direction = 2;
                            // 1073741829 is action 5 with the vertical flip bit set, the
                            // downward-facing version of action 5.
                            this.setAction(1073741829);
                            // stepY was already trimmed by blockedAbove, so the mover stops flush
                            // under the ceiling this tick.
                            this.posX += this.stepX;
                            this.posY += this.stepY;
                            return;
                        }

                        if (this.blockedBelow()) {
                            this.speedY = -1024;
                            this.direction = 1;
                            this.setAction(5);
                        }

                        this.posX += this.stepX;
                        this.posY += this.stepY;
                        return;
                    default:
                        this.posX += this.stepX;
                        this.posY += this.stepY;
                        return;
                }
            case 46:
                // Wall checks run only while walking. A wall ends the walk: the actor waits 50
                // ticks facing action 0, unmirrored after a right wall and mirrored after a left
                // wall.
                if (this.state == 1 || this.state == 2) {
                    if (this.blockedRight()) {
                        this.state = 0;
                        this.timer = 50;
                        this.speedX = 0;
                        this.setAction(0);
                        this.bumped = 1;
                    } else if (this.blockedLeft()) {
                        this.state = 0;
                        this.timer = 50;
                        this.speedX = 0;
                        this.setAction(-2147483648);
                        this.bumped = 1;
                    } else {
                        this.bumped = 0;
                    }
                }

                // In state 5, overlapping body boxes with the player calls player.addMp(80) and
                // showBubble(80), spawns an effect and gives up the slot.
                if (this.state == 5 && this.hitsActor(this.player, 0)) {
                    this.player.addMp(80);
                    this.player.showBubble(80);
                    this.spawnEffect(7, 26, this.posX, this.posY);
                    this.releaseSlot();
                }

                // When the player can target this actor and its first equipped gem passes
                // UiPanel.hasGemElement with element 2, the turn countdown starts. startTurning
                // ignores the call in states 4 and 5.
                if (this.player.canTarget(this) && UiPanel.hasGemElement(2, this.player.equipped[0])) {
                    this.startTurning();
                }
                break;
            case 47:
                // Same wall handling as type 46, but with a 40-tick wait and the variant choosing
                // between resting actions 0 and 3. -2147483645 is action 3 mirrored.
                if (this.state == 1 || this.state == 2) {
                    if (this.blockedRight()) {
                        this.state = 0;
                        this.timer = 40;
                        this.speedX = 0;
                        this.bumped = 1;
                        if (this.variant == 0) {
                            this.setAction(0);
                        } else {
                            this.setAction(3);
                        }
                    } else if (this.blockedLeft()) {
                        this.bumped = 1;
                        this.state = 0;
                        this.timer = 40;
                        this.speedX = 0;
                        if (this.variant == 0) {
                            this.setAction(-2147483648);
                        } else {
                            this.setAction(-2147483645);
                        }
                    } else {
                        this.bumped = 0;
                    }
                }

                // Type 47 pickup calls player.healLife(70) instead of adding MP.
                if (this.state == 5 && this.hitsActor(this.player, 0)) {
                    this.spawnEffect(7, 26, this.posX, this.posY);
                    this.player.showBubble(70);
                    this.player.healLife(70);
                    this.releaseSlot();
                }

                // Only variant 0 reacts, and it checks gem element 0 instead of 2.
                if (this.variant == 0 && this.player.canTarget(this) && UiPanel.hasGemElement(0, this.player.equipped[0])) {
                    this.startTurning();
                }
                break;
            default:
                break;
        }
        // Adds the step for types 46, 47 and every type with no branch. Type 42 adds it on its own
        // paths and returns earlier.
        this.posX += this.stepX;
        this.posY += this.stepY;
    }

    /**
     * Puts type 46 or 47 into state 4, stopped with action 2 facing its direction. act then counts
     * the timer down: 12 for type 46, 10 for type 47.
     */
    private void startTurning() {
        switch(this.type) {
            case 46:
                // States 4 and 5 are skipped, so repeated calls while turning or finished neither
                // restart the timer nor the animation.
                if (this.state != 4 && this.state != 5) {
                    if (this.direction == 0) {
                        this.speedX = 0;
                        this.state = 4;
                        this.timer = 12;
                        this.setAction(2);
                    } else {
                        this.speedX = 0;
                        this.state = 4;
                        this.timer = 12;
                        // -2147483646 is action 2 mirrored, used when facing left.
                        this.setAction(-2147483646);
                    }
                }
                break;
            case 47:
                if (this.state != 4 && this.state != 5) {
                    if (this.direction == 0) {
                        this.speedX = 0;
                        this.state = 4;
                        this.timer = 10;
                        this.setAction(2);
                    } else {
                        this.speedX = 0;
                        this.state = 4;
                        this.timer = 10;
                        this.setAction(-2147483646);
                    }
                }
        }
    }

    /**
     * Runs per-type behaviour. It changes state, timer, speed and action, and leaves the actual
     * movement and wall stops to update.
     */
    public void act() {
        switch(this.type) {
            // Type 30 opens once the player can target it. Action 0 is closed and action 1 is
            // opening.
            case 30:
                switch(this.actionId) {
                    case 0:
                        // The opening action is set first. Whatever the roll or the inventory
                        // space, the actor will not roll again while in action 1.
                        if (player.canTarget(this)) {
                            this.setAction(1);
                            int itemKind = 0;
                            int itemId;
                            // On one of the two coin-flip outcomes the reward is kind 3 with id 0
                            // or 2, and slots and the odds table are not used.
                            if (GameUtils.randomInt(2) == 0) {
                                itemKind = 3;
                                if (GameUtils.randomInt(2) == 0) {
                                    itemId = 0;
                                } else {
                                    itemId = 2;
                                }
                            } else {
                                // roll is compared against the cumulative thresholds in
                                // Stage.itemTable[0]. Higher bands add larger offsets to the
                                // chosen base id. Example: base 40 with roll between odds[0] and
                                // odds[1] inclusive gives 41.
                                int roll = GameUtils.randomInt(1000);
                                int slotIndex;
                                // When fewer than four entries are filled, freeSlot is the count
                                // of filled entries from index 0 and bounds the pick. When all
                                // four are filled, a 1 in 5 roll picks between entries 2 and 3 and
                                // the rest pick between entries 0 and 1.
                                if (this.freeSlot <= 3) {
                                    slotIndex = GameUtils.randomInt(this.freeSlot);
                                } else if (GameUtils.randomInt(5) == 0) {
                                    slotIndex = GameUtils.randomInt(2) + 2;
                                } else {
                                    slotIndex = GameUtils.randomInt(2);
                                }

                                int[] odds = Stage.itemTable[0];
                                if (roll < odds[0]) {
                                    itemId = this.slots[slotIndex];
                                } else if (roll >= odds[0] && roll <= odds[1]) {
                                    itemId = this.slots[slotIndex] + 1;
                                } else if (roll > odds[1] && roll < odds[2]) {
                                    itemId = this.slots[slotIndex] + 2;
                                } else if (roll >= odds[2] && roll < odds[3]) {
                                    itemId = this.slots[slotIndex] + 3;
                                } else if (roll >= odds[3] && roll < odds[4]) {
                                    itemId = this.slots[slotIndex] + 4;
                                } else {
                                    // A roll at or above odds[4] ignores the slots and gives item
                                    // id 91.
                                    itemId = 91;
                                }
                            }

                            // Player coordinates are already fixed point, which matches
                            // spawnEffect's input.
                            this.spawnEffect(7, 26, player.posX, player.posY);
                            int count = 1;
                            // The item is handed over only if canAddItem accepts it, and a message
                            // with its name and quality colour follows. Otherwise a fixed message
                            // is shown and the item is lost.
                            if (player.canAddItem(itemKind, itemId, count)) {
                                player.giveItem(itemKind, itemId, count);
                                player.showMessage(new StringBuffer().append("获得【").append(UiPanel.getItemName(itemKind, itemId)).append("×").append(count).append("】").toString(), 10, UiPanel.getQualityColor(itemKind, itemId), false);
                                return;
                            }
                            player.showMessage("物品栏已满", 10, 13952711, false);
                            return;
                        }
                        break;
                    case 1:
                        // Looping wraps the frame back to 0 once the animation ends, so each tick
                        // pins it to the last frame and the actor stays drawn open.
                        if (this.animDone) {
                            this.frameIndex = this.spriteSet.getActionFrameCount(this.actionId) - 1;
                            this.claimSlot();
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Type 42 movers cycle: state 0 waits hidden or still, state 1 travels, state 3 plays
            // the end action and then hides.
            case 42:
                switch(this.actionId) {
                    case 5:
                    case 6:
                        switch(this.state) {
                            case 0:
                                // Post-decrement means the test fires when the timer reads -1.
                                // Example: timer 20 lets 21 calls pass and fires on the 22nd,
                                // leaving timer at -2.
                                if ((this.timer--) < 0) {
                                    this.state = 1;
                                    // Each wait reverses direction. 1 becomes 2 (down at 1 px per
                                    // tick, vertically mirrored action 5) and 2 becomes 1 (up with
                                    // plain action 5).
                                    if (this.direction == 1) {
                                        this.direction = 2;
                                        this.speedY = 1024;
                                        this.visible = true;
                                        this.setAction(1073741829);
                                    } else if (this.direction == 2) {
                                        this.direction = 1;
                                        this.speedY = -1024;
                                        this.visible = true;
                                        this.setAction(5);
                                    }
                                }
                                break;
                            case 1:
                                // The end action starts 9 px (9216) before the limit while the
                                // mover keeps moving at 1 px per tick.
                                if (this.direction == 2 && this.posY > this.upperBound - 9216) {
                                    this.speedY = 1024;
                                    this.state = 3;
                                    this.timer = 20;
                                    this.setAction(1073741830);
                                } else if (this.direction == 1 && this.posY < this.lowerBound + 9216) {
                                    this.state = 3;
                                    this.timer = 20;
                                    this.speedY = -1024;
                                    this.setAction(6);
                                }
                                break;
                            // Fires when the timer reaches 11, 9 ticks after the end action
                            // starts. The mover then hides, stops and waits 20 more ticks in state
                            // 0.
                            case 3:
                                --this.timer;
                                if (this.timer == 11) {
                                    this.visible = false;
                                    this.timer = 20;
                                    this.state = 0;
                                    this.speedY = 0;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 46: {
                // distance to the player in pixels
                int dx = Math.abs(this.player.posX - this.posX) >> 10;
                int dy = Math.abs(this.player.posY - this.posY) >> 10;
                // Type 46 compares squared pixel distance with 1600, that is a radius of 40 px.
                // Exactly 1600 counts neither as near nor as far.
                switch(this.state) {
                    case 0:
                        // Same -1 trigger as type 42. After the wait it walks 4 px per tick in the
                        // opposite direction from its last facing.
                        if ((this.timer--) < 0) {
                            this.state = 1;
                            if (this.direction == 0) {
                                this.direction = -2147483648;
                                this.speedX = -4096;
                                this.setAction(-2147483647);
                            } else {
                                this.direction = 0;
                                this.speedX = 4096;
                                this.setAction(1);
                            }
                        }

                        // A nearby player sends it into state 2 moving away from the player,
                        // unless it has just stopped at a wall. This check runs after the timer
                        // check, so it wins when both happen on one tick.
                        if (dx * dx + dy * dy < 1600 && this.bumped == 0) {
                            this.state = 2;
                            this.timer = -1;
                            // A player to the right makes it walk left (mirrored action 1), and
                            // otherwise right.
                            if (this.player.posX > this.posX) {
                                this.direction = -2147483648;
                                this.speedX = -4096;
                                this.setAction(-2147483647);
                            } else {
                                this.direction = 0;
                                this.speedX = 4096;
                                this.setAction(1);
                            }
                        }
                        break;
                    case 1:
                        // Passing the patrol limit in the walking direction stops it and starts
                        // the 50-tick wait, with the idle action mirrored when facing left.
                        if (this.direction == 0 && this.posX > this.maxX) {
                            this.state = 0;
                            this.timer = 50;
                            this.speedX = 0;
                            this.setAction(0);
                        } else if (this.direction == -2147483648 && this.posX < this.minX) {
                            this.state = 0;
                            this.timer = 50;
                            this.speedX = 0;
                            this.setAction(-2147483648);
                        }

                        if (dx * dx + dy * dy < 1600) {
                            this.state = 2;
                            if (this.player.posX > this.posX) {
                                this.direction = -2147483648;
                                this.speedX = -4096;
                                this.setAction(-2147483647);
                            } else {
                                this.direction = 0;
                                this.speedX = 4096;
                                this.setAction(1);
                            }
                        }
                        break;
                    case 2:
                        // While the player stays within 40 px, the actor turns whenever it is
                        // heading toward the player, so it keeps moving away.
                        if (dx * dx + dy * dy < 1600) {
                            if (this.player.posX < this.posX && this.direction == -2147483648) {
                                this.direction = 0;
                                this.speedX = 4096;
                                this.setAction(1);
                            } else if (this.player.posX >= this.posX && this.direction == 0) {
                                this.direction = -2147483648;
                                this.speedX = -4096;
                                this.setAction(-2147483647);
                            }
                        }

                        // Once the player is beyond 40 px, a new patrol range is set on the side
                        // away from the player, 2 × moveRange wide. Example: player to the right,
                        // posX at pixel 300 and moveRange 40 px give maxX 300 and minX 220.
                        if (dx * dx + dy * dy > 1600) {
                            if (this.player.posX > this.posX) {
                                this.maxX = this.posX;
                                this.minX = this.posX - 2 * this.moveRange;
                            } else {
                                this.minX = this.posX;
                                this.maxX = this.posX + 2 * this.moveRange;
                            }

                            this.state = 1;
                        }
                        break;
                    // Post-decrement with == 0 fires when the timer reads 0. Timer 12 therefore
                    // fires on the 13th call.
                    case 4:
                        if ((this.timer--) == 0) {
                            this.speedX = 0;
                            if (this.direction == 0) {
                                // 49152 is 48 px. The actor jumps that far in its facing direction
                                // before switching to action 3 and state 5.
                                this.posX += 49152;
                            } else {
                                this.posX -= 49152;
                            }

                            if (this.direction == 0) {
                                this.setAction(3);
                            } else {
                                this.setAction(-2147483645);
                            }

                            this.state = 5;
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            // Type 47 runs the same machine as type 46 with half the speed (2048, 2 px per tick),
            // a 40-tick wait, a 44 px turn jump and action 4 at the end.
            case 47: {
                // distance to the player in pixels
                int dx = Math.abs(this.player.posX - this.posX) >> 10;
                int dy = Math.abs(this.player.posY - this.posY) >> 10;
                switch(this.state) {
                    case 0:
                        if ((this.timer--) < 0) {
                            this.state = 1;
                            if (this.direction == 0) {
                                this.direction = -2147483648;
                                this.speedX = -2048;
                                this.setAction(-2147483647);
                            } else {
                                this.direction = 0;
                                this.speedX = 2048;
                                this.setAction(1);
                            }
                        }

                        if (dx * dx + dy * dy < 1600 && this.bumped == 0) {
                            this.state = 2;
                            if (this.player.posX > this.posX) {
                                this.direction = -2147483648;
                                this.speedX = -2048;
                                this.setAction(-2147483647);
                            } else {
                                this.direction = 0;
                                this.speedX = 2048;
                                this.setAction(1);
                            }
                        }
                        break;
                    case 1:
                        if (this.direction == 0 && this.posX > this.maxX) {
                            this.state = 0;
                            this.timer = 40;
                            this.speedX = 0;
                            this.setAction(0);
                        } else if (this.direction == -2147483648 && this.posX < this.minX) {
                            this.state = 0;
                            this.timer = 40;
                            this.speedX = 0;
                            this.setAction(-2147483648);
                        }

                        if (dx * dx + dy * dy < 1600) {
                            this.state = 2;
                            if (this.player.posX > this.posX) {
                                this.direction = -2147483648;
                                this.speedX = -2048;
                                this.setAction(-2147483647);
                            } else {
                                this.direction = 0;
                                this.speedX = 2048;
                                this.setAction(1);
                            }
                        }
                        break;
                    case 2:
                        if (dx * dx + dy * dy < 1600) {
                            if (this.player.posX < this.posX && this.direction == -2147483648) {
                                this.direction = 0;
                                this.speedX = 2048;
                                this.setAction(1);
                            } else if (this.player.posX >= this.posX && this.direction == 0) {
                                this.direction = -2147483648;
                                this.speedX = -2048;
                                this.setAction(-2147483647);
                            }
                        }

                        if (dx * dx + dy * dy > 1600) {
                            if (this.player.posX > this.posX) {
                                this.maxX = this.posX;
                                this.minX = this.posX - 2 * this.moveRange;
                            } else {
                                this.minX = this.posX;
                                this.maxX = this.posX + 2 * this.moveRange;
                            }

                            this.state = 1;
                        }
                        break;
                    case 4:
                        // 45056 is 44 px. The final action is 4, or -2147483644 (action 4
                        // mirrored) when facing left.
                        if ((this.timer--) == 0) {
                            this.speedX = 0;
                            if (this.direction == 0) {
                                this.posX += 45056;
                            } else {
                                this.posX -= 45056;
                            }

                            if (this.direction == 0) {
                                this.setAction(4);
                            } else {
                                this.setAction(-2147483644);
                            }

                            this.state = 5;
                        }
                        break;
                    default:
                        break;
                }

                // Variant 1 overwrites whatever action the states above chose with action 3,
                // mirrored unless direction is 0. Because setAction restarts the frame, this runs
                // on every act call.
                if (this.variant == 1) {
                    if (this.direction == 0) {
                        this.setAction(3);
                    } else {
                        this.setAction(-2147483645);
                    }
                }
                break;
            }
            default:
                break;
        }

    }

    /**
     * Returns the first overlapping sprite in Stage.sprites order, or null. true accepts any
     * Unit2; false accepts only EnemyAi.
     */
    public final Unit2 findTarget(boolean anyCreature) {
        // The scan follows Stage.sprites order and returns the first overlap, testing this actor's
        // body box against each candidate's body box.
        for(int i = 0; i < Stage.sprites.length; ++i) {
            if (Stage.sprites[i] != null) {
                if (anyCreature) {
                    if (Stage.sprites[i] instanceof Unit2 && this.hitsActor(Stage.sprites[i], 0)) {
                        return (Unit2)Stage.sprites[i];
                    }
                } else if (Stage.sprites[i] instanceof EnemyAi && this.hitsActor(Stage.sprites[i], 0)) {
                    return (Unit2)Stage.sprites[i];
                }
            }
        }

        return null;
    }

    /**
     * Requests a sprite of spriteType from the stage and restarts it with effectAction at the
     * given fixed-point position, drawn on layer 1 with magicType 0. Returns null when the stage
     * gives none.
     */
    public final Unit spawnEffect(int effectAction, int spriteType, int x, int y) {
        Unit effect;
        if ((effect = (Unit)this.stage.spawnSprite(spriteType, -1)) != null) {
            // resetTo takes whole pixels, so the fixed-point inputs are shifted down here.
            // Sub-pixel fractions are dropped.
            effect.resetTo(effectAction, x >> 10, y >> 10);
            effect.drawLayer = 1;
            effect.magicType = 0;
        }

        return effect;
    }

    /**
     * Takes x and y in pixels and stores both the position and the spawn point in fixed point. The
     * return value is always true.
     */
    public final boolean resetTo(int newAction, int x, int y) {
        this.reset();
        this.setAction(newAction);
        this.posX = x << 10;
        this.spawnX = this.posX;
        this.posY = y << 10;
        this.spawnY = this.posY;
        this.stepY = 0;
        this.stepX = 0;
        this.speedY = 0;
        this.speedX = 0;
        return true;
    }

    /**
     * The shared proxy is created on first use with this actor's type and sprite set and becomes
     * the camera target. x is in fixed point, and -1 leaves posX as it was.
     */
    public final void detachCamera(int x, int y) {
        if (cameraProxy == null) {
            cameraProxy = new Actor(this.type, this.spriteSet);
        }

        this.stage.setCameraTarget(cameraProxy);
        if (x != -1) {
            cameraProxy.posX = x;
        }
    }

    /**
     * Like detachCamera, but y is also applied unless it is -1, and the proxy's speeds are zeroed
     * so it holds still.
     */
    public final void detachCameraAt(int x, int y) {
        if (cameraProxy == null) {
            cameraProxy = new Actor(this.type, this.spriteSet);
        }

        this.stage.setCameraTarget(cameraProxy);
        if (x != -1) {
            cameraProxy.posX = x;
        }

        if (y != -1) {
            cameraProxy.posY = y;
        }

        this.setCameraProxySpeed(0, 0);
    }

    /**
     * Both setters do nothing when no proxy exists, so calling them before a detach has no effect.
     */
    public final void setCameraProxySpeed(int speedX, int speedY) {
        this.setCameraProxySpeedX(speedX);
        if (cameraProxy != null) {
            cameraProxy.speedY = speedY;
        }
    }

    public final void setCameraProxySpeedX(int speedX) {
        if (cameraProxy != null) {
            cameraProxy.speedX = speedX;
        }

    }

    /**
     * Dropping the proxy means the next detach builds a new one from the calling actor's type and
     * sprite set.
     */
    public final void restoreCamera() {
        cameraProxy = null;
        this.stage.setCameraTarget(player);
    }

    public void paint(Graphics graphics, int camX, int camY) {
        // The camera proxy and hidden actors are never drawn.
        if (this == cameraProxy || !this.visible) {
            return;
        }

        // while blinking, draw only on odd ticks
        if (this.blinkTimer != 0 && !(--this.blinkTimer > 0 && (this.blinkTimer & 1) != 0)) {
            return;
        }

        // Position in screen pixels relative to the camera.
        int drawX = (this.posX >> 10) - camX;
        int drawY = (this.posY >> 10) - camY;
        int flipX = this.action & -2147483648;
        int flipY = this.action & 1073741824;
        int minDx;
        int maxDx;
        // Horizontal mirroring swaps and negates the sprite set's horizontal extent, as setAction
        // does with the boxes.
        if (flipX != 0) {
            minDx = -this.spriteSet.boundMaxX;
            maxDx = -this.spriteSet.boundMinX;
        } else {
            minDx = this.spriteSet.boundMinX;
            maxDx = this.spriteSet.boundMaxX;
        }

        // Drawing is skipped when the mirrored extent lies fully outside a 240 px wide view, or,
        // below, fully outside 320 px of height.
        if (drawX + maxDx >= 0 && drawX + minDx <= 240) {
            int minDy;
            int maxDy;
            if (flipY != 0) {
                minDy = -this.spriteSet.boundMaxY;
                maxDy = -this.spriteSet.boundMinY;
            } else {
                minDy = this.spriteSet.boundMinY;
                maxDy = this.spriteSet.boundMaxY;
            }

            if (drawY + maxDy >= 0 && drawY + minDy <= 320) {
                // Any exception from drawFrame is logged with type, action and frame, so one bad
                // frame does not end the caller's paint pass.
                try {
                    this.spriteSet.drawFrame(graphics, drawX, drawY, this.action, this.frameIndex, this.imageIndex);
                } catch (Exception e) {
                    System.out.println(new StringBuffer().append("Type: ").append(this.type).append("curAction: ").append(this.action).append("curFrame: ").append(this.frameIndex).toString());
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Tests this actor's body box in world pixels against an inclusive rectangle. Edges that only
     * touch count as overlap: body 10..20 against 20..30 returns true. An empty box on either side
     * returns false.
     */
    public final boolean overlapsRect(int left, int top, int right, int bottom) {
        if (this.bodyLeft != this.bodyRight && this.bodyTop != this.bodyBottom && left != right && top != bottom) {
            int ownLeft = (this.posX >> 10) + this.bodyLeft;
            int ownRight = (this.posX >> 10) + this.bodyRight;
            int ownTop = (this.posY >> 10) + this.bodyTop;
            int ownBottom = (this.posY >> 10) + this.bodyBottom;
            return ownRight >= left && ownLeft <= right && ownBottom >= top && ownTop <= bottom;
        } else {
            return false;
        }
    }

    /**
     * box 0 selects the body box and box 1 the attack box. Any other value leaves all four bounds
     * at 0, so the result is false.
     */
    protected final boolean hitsActor(Actor other, int box) {
        int left = 0;
        int right = 0;
        int top = 0;
        int bottom = 0;
        if (box == 0) {
            left = this.bodyLeft;
            right = this.bodyRight;
            top = this.bodyTop;
            bottom = this.bodyBottom;
        } else if (box == 1) {
            left = this.atkLeft;
            right = this.atkRight;
            top = this.atkTop;
            bottom = this.atkBottom;
        }

        // The chosen box is moved into world pixels and the other actor tests it against its own
        // body box.
        if (left != right && top != bottom) {
            left += this.posX >> 10;
            right += this.posX >> 10;
            return other.overlapsRect(left, top + (this.posY >> 10), right, bottom + (this.posY >> 10));
        } else {
            return false;
        }
    }

    /**
     * True when this actor's slot index is at or beyond Stage.spriteLimit.
     */
    public final boolean isPastLimit() {
        return this.slot >= Stage.spriteLimit;
    }

    /**
     * posX and width are combined in the same units without shifting. With legacyScale fixed at
     * true, the result is posX - width / 2.
     */
    public int screenX(int width) {
        return !legacyScale ? (this.flipped ? this.posX - (width << 1) / 3 : this.posX - width / 3) : this.posX - width / 2;
    }

    /**
     * With legacyScale fixed at true, the result is posY - 3/5 of height, for example height 100
     * gives posY - 60.
     */
    public int screenY(int height) {
        return !legacyScale ? this.posY - height * 3 / 4 : this.posY - height * 3 / 5;
    }

    /**
     * Empty hook: a plain Actor draws nothing extra.
     */
    public void drawOverlay(Graphics graphics) {
    }


    /**
     * Only runs when not moving right. It walks grid columns leftward from the body's current left
     * edge to its left edge after the step, once for each row the body covers.
     */
    protected boolean blockedLeft() {
        if (stepX > 0) return false;
        int w = tileMap.gridWidth;
        int h = tileMap.gridHeight;
        int leftX = ((posX >> 10) + bodyLeft) / w * w;
        int rightX = ((posX + stepX >> 10) + bodyLeft) / w * w;
        // Rows are taken at the stepped vertical position, trimmed 2 px at top and bottom, so
        // floor and ceiling cells under the body edges do not count as walls.
        int topY = ((posY + stepY >> 10) + bodyTop + 2) / h * h;
        int bottomY = ((posY + stepY >> 10) + bodyBottom - 2) / h * h;
        int[] hit = new int[1];
        for (int y = topY; y <= bottomY; y += h) {
            if (scanTiles(leftX, y, rightX, y, -w, 0, hit)) {
                speedX = 0;
                stepY = 0;
                // The left edge is placed at hit + w, the first pixel right of the solid cell.
                // Example with w 16: left edge at 96 stepping 8 px left finds cell 80 solid, and
                // stepX becomes 96 - 96 = 0. stepY is zeroed too.
                stepX = (hit[0] + w << 10) - (posX + (bodyLeft << 10));
                return true;
            }
        }
        return false;
    }

    /**
     * Mirror of blockedLeft for motion to the right, scanning from the body's right edge.
     */
    protected boolean blockedRight() {
        if (stepX < 0) return false;
        int w = this.tileMap.gridWidth;
        int h = this.tileMap.gridHeight;
        int leftX = ((this.posX >> 10) + this.bodyRight) / w * w;
        int rightX = ((this.posX + this.stepX >> 10) + this.bodyRight) / w * w;
        int topY = ((this.posY + this.stepY >> 10) + this.bodyTop + 2) / h * h;
        int bottomY = ((this.posY + this.stepY >> 10) + this.bodyBottom - 2) / h * h;
        int[] hit = new int[1];
        for (int y = topY; y <= bottomY; y += h) {
            if (scanTiles(leftX, y, rightX, y, w, 0, hit)) {
                this.speedX = 0;
                this.stepY = 0;
                // The right edge lands at hit - 1, the last pixel before the solid cell. Example
                // with w 16: right edge 95 stepping to 103 finds cell 96 solid, and stepX becomes
                // 95 - 95 = 0.
                this.stepX = (hit[0] - 1 << 10) - (this.posX + (this.bodyRight << 10));
                return true;
            }
        }
        return false;
    }

    /**
     * Runs only when stepY is 0 or positive, that is, moving down the screen. Each column
     * under the body, trimmed 2 px at each side, is scanned from the bottom edge. A hit cancels
     * horizontal motion this tick and sets the vertical step so the bottom edge lands at hit+1.
     */
    protected boolean blockedBelow() {
        if (stepY < 0) return false;
        int w = tileMap.gridWidth;
        int h = tileMap.gridHeight;
        int leftX = ((posX + stepX >> 10) + bodyLeft + 2) / w * w;
        int rightX = ((posX + stepX >> 10) + bodyRight - 2) / w * w;
        int topY = ((posY >> 10) + bodyBottom) / h * h;
        int bottomY = ((posY + stepY >> 10) + bodyBottom) / h * h;
        int[] hit = new int[1];
        for (int x = leftX; x <= rightX; x += w) {
            if (scanTiles(x, topY, x, bottomY, 0, h, hit)) {
                speedY = 0;
                stepX = 0;
                // Example with h 16: bottom edge at 30 stepping 4 px down reaches cell 32. If that
                // cell is solid, stepY becomes 33 - 30 = 3 px.
                stepY = (hit[0] + 1 << 10) - (posY + (bodyBottom << 10));
                return true;
            }
        }
        return false;
    }

    /**
     * Runs only when stepY is 0 or negative, that is, moving up. Scans upward from the top
     * edge. On a hit, the top edge lands 1 px below the bottom of the solid cell (hit + h + 1).
     */
    protected boolean blockedAbove() {
        if (stepY > 0) return false;
        int w = tileMap.gridWidth;
        int h = tileMap.gridHeight;
        int leftX = ((posX + stepX >> 10) + bodyLeft + 2) / w * w;
        int rightX = ((posX + stepX >> 10) + bodyRight - 2) / w * w;
        int topY = ((posY >> 10) + bodyTop) / h * h;
        int bottomY = ((posY + stepY >> 10) + bodyTop) / h * h;
        int[] hit = new int[1];
        for (int x = leftX; x <= rightX; x += w) {
            if (scanTiles(x, topY, x, bottomY, 0, -h, hit)) {
                speedY = 0;
                stepX = 0;
                // Example with h 16: top edge at 34 stepping 4 px up scans cell 32, then cell 16.
                // If 16 is solid, stepY is 33 - 34 = -1 px.
                stepY = (hit[0] + h + 1 << 10) - (posY + (bodyTop << 10));
                return true;
            }
        }
        return false;
    }

    /**
     * Walks from (x, y) to (endX, endY) inclusive, in steps of dx, or of dy when dx is 0. It
     * stores the first solid cell's coordinate in hit[0]: x for horizontal scans, y for vertical
     * ones. A start already past the end returns false without reading a tile.
     */
    protected final boolean scanTiles(int x, int y, int endX, int endY, int dx, int dy, int[] hit) {
        int tileType = 0;
        if (dx != 0) {
            if (dx < 0) {
                while (x >= endX) {
                    tileType = tileMap.getTileType(x, y);
                    // lastTile keeps the type of the cell just read, so after a miss it holds the
                    // last cell checked.
                    lastTile = tileType;
                    if (isSolidTile(tileType)) {
                        hit[0] = x;
                        return true;
                    }
                    x += dx;
                }
                return false;
            }
            while (x <= endX) {
                tileType = tileMap.getTileType(x, y);
                lastTile = tileType;
                if (isSolidTile(tileType)) {
                    hit[0] = x;
                    return true;
                }
                x += dx;
            }
            return false;
        }
        if (dy < 0) {
            while (y >= endY) {
                tileType = tileMap.getTileType(x, y);
                lastTile = tileType;
                if (isSolidTile(tileType)) {
                    hit[0] = y;
                    return true;
                }
                y += dy;
            }
            return false;
        }
        while (y <= endY) {
            tileType = tileMap.getTileType(x, y);
            lastTile = tileType;
            if (isSolidTile(tileType)) {
                hit[0] = y;
                return true;
            }
            y += dy;
        }
        return false;
    }

    /**
     * Point test in pixels using the same solid set as the scans.
     */
    protected final boolean isSolidAt(int x, int y) {
        return isSolidTile(tileMap.getTileType(x, y));
    }


    /**
     * Tile types 1, 4 and 10 block movement. Every other type, including 8, is passable for the
     * blocked* checks.
     */
    private boolean isSolidTile(int tile) {
        return tile == 1 || tile == 10 || tile == 4;
    }

    /**
     * True only for tile type 8 at the given pixel.
     */
    public final boolean isSpecialTileAt(int x, int y) {
        return tileMap.getTileType(x, y) == 8;
    }

    public final boolean isPlayer() {
        switch(this.type) {
            case 0:
                return true;
            default:
                return false;
        }
    }

    public final boolean isFlyer() {
        switch(this.type) {
            case 33:
            case 75:
                return true;
            default:
                return false;
        }
    }

    /**
     * Uses the non-short-circuit |, so both comparisons always run. The result is the same as with
     * ||.
     */
    public final boolean isCaster() {
        return this.type == 4 | this.type == 5;
    }

    public final boolean isLarge() {
        return this.type == 72 | this.type == 27;
    }

    public final boolean isMelee() {
        switch(this.type) {
            case 2:
            case 3:
            case 7:
            case 9:
            case 10:
                return true;
            default:
                return false;
        }
    }

    /**
     * The same set of types that create builds as EnemyAi.
     */
    public final boolean isEnemy() {
        switch(this.type) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 19:
            case 23:
            case 33:
            case 51:
            case 73:
            case 75:
                return true;
            default:
                return false;
        }
    }

    /**
     * Like overlapsRect, but the body top is raised 23 px first. Example: body top at pixel 50
     * tests from 27.
     */
    public final boolean overlapsBox(int left, int top, int right, int bottom) {
        if (this.bodyLeft != this.bodyRight && this.bodyTop != this.bodyBottom && left != right && top != bottom) {
            int ownLeft = (this.posX >> 10) + this.bodyLeft;
            int ownRight = (this.posX >> 10) + this.bodyRight;
            int ownTop = (this.posY >> 10) + this.bodyTop - 23;
            int ownBottom = (this.posY >> 10) + this.bodyBottom;
            return ownRight >= left && ownLeft <= right && ownBottom >= top && ownTop <= bottom;
        } else {
            return false;
        }
    }

    /**
     * True for the player and every enemy type.
     */
    public final boolean isMobile() {
        return this.isEnemy() | this.isPlayer();
    }

    /**
     * Spawns the sprite for the given kind at fixed-point x and y, which are not shifted, unlike
     * spawnEffect. Each kind sets its own action and timer, and kinds 17, 20 and 27 also record
     * pairedTarget. Unknown kinds, or a null sprite from the stage, spawn nothing.
     */
    public final void spawnProjectile(int x, int y, int kind, Unit2 target, Unit2 pairedTarget) {
        Unit projectile;
        switch(kind) {
            case 1:
                // Kinds 1, 3, 5, 17, 18, 20 and 27 all use sprite type 26 and differ only in
                // action, timer and targets.
                if ((projectile = (Unit)this.stage.spawnSprite(26, -1)) != null) {
                    projectile.reset();
                    projectile.setAction(5);
                    projectile.posX = x;
                    projectile.posY = y;
                    projectile.magicType = kind;
                    projectile.target = target;
                }
                break;
            case 3:
                if ((projectile = (Unit)this.stage.spawnSprite(26, -1)) != null) {
                    projectile.reset();
                    projectile.setAction(0);
                    projectile.posX = x;
                    projectile.posY = y;
                    projectile.magicType = kind;
                    projectile.target = target;
                }
                break;
            case 5:
                if ((projectile = (Unit)this.stage.spawnSprite(26, -1)) != null) {
                    projectile.reset();
                    projectile.setAction(2);
                    projectile.posX = x;
                    projectile.posY = y;
                    projectile.magicType = kind;
                    projectile.target = target;
                }
                break;
            case 17:
                if ((projectile = (Unit)this.stage.spawnSprite(26, -1)) != null) {
                    projectile.reset();
                    projectile.setAction(12);
                    projectile.posX = x;
                    projectile.posY = y;
                    projectile.magicType = kind;
                    projectile.target = target;
                    projectile.pairedTarget = pairedTarget;
                    projectile.timer = 9;
                }
                break;
            case 18:
                if ((projectile = (Unit)this.stage.spawnSprite(26, -1)) != null) {
                    projectile.reset();
                    projectile.setAction(13);
                    projectile.posX = x;
                    projectile.posY = y;
                    projectile.timer = 14;
                    projectile.magicType = kind;
                    projectile.target = target;
                }
                break;
            case 20:
                if ((projectile = (Unit)this.stage.spawnSprite(26, -1)) != null) {
                    projectile.reset();
                    projectile.setAction(15);
                    projectile.posX = x;
                    projectile.posY = y;
                    projectile.timer = 35;
                    projectile.magicType = kind;
                    projectile.target = target;
                    projectile.pairedTarget = pairedTarget;
                }
                break;
            case 25:
                // Kinds 25 and 26 use sprite types 55 and 56, both with action 3 and timer 8.
                if ((projectile = (Unit)this.stage.spawnSprite(55, -1)) != null) {
                    projectile.reset();
                    projectile.setAction(3);
                    projectile.posX = x;
                    projectile.posY = y;
                    projectile.timer = 8;
                    projectile.magicType = kind;
                    projectile.target = target;
                }
                break;
            case 26:
                if ((projectile = (Unit)this.stage.spawnSprite(56, -1)) != null) {
                    projectile.reset();
                    projectile.setAction(3);
                    projectile.posX = x;
                    projectile.posY = y;
                    projectile.timer = 8;
                    projectile.magicType = kind;
                    projectile.target = target;
                }
                break;
            case 27:
                if ((projectile = (Unit)this.stage.spawnSprite(26, -1)) != null) {
                    projectile.reset();
                    projectile.setAction(31);
                    projectile.posX = x;
                    projectile.posY = y;
                    projectile.timer = 9;
                    projectile.magicType = kind;
                    projectile.target = target;
                    projectile.pairedTarget = pairedTarget;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Types 1, 2, 3, 6, 7, 9, 10 and 19 report true here.
     */
    public final boolean isShooter() {
        switch(this.type) {
            case 1:
            case 2:
            case 3:
            case 6:
            case 7:
            case 9:
            case 10:
            case 19:
                return true;
            default:
                return false;
        }
    }

    public final boolean isStatic() {
        switch(this.type) {
            case 8:
            case 73:
                return true;
            default:
                return false;
        }
    }

    public final boolean isTrap() {
        switch(this.type) {
            case 58:
            case 60:
                return true;
            default:
                return false;
        }
    }

    /**
     * Includes type 30 and the trap types 58 and 60.
     */
    public final boolean isObstacle() {
        switch(this.type) {
            case 11:
            case 12:
            case 13:
            case 14:
            case 16:
            case 17:
            case 18:
            case 20:
            case 21:
            case 22:
            case 24:
            case 25:
            case 27:
            case 30:
            case 37:
            case 38:
            case 39:
            case 41:
            case 43:
            case 45:
            case 50:
            case 54:
            case 58:
            case 59:
            case 60:
            case 61:
            case 62:
            case 72:
            case 78:
                return true;
            default:
                return false;
        }
    }

    /**
     * Looks one grid column beyond the body on the given side (or along its rows for dir 1 and 2)
     * for empty cells (tile 0), up to 6 grid steps. It returns a signed pixel distance: the upward
     * search from the bottom yields -gap and the downward search from the top yields a positive
     * value, and the smaller distance wins.
     */
    public final int probeGap(int dir) {
        int w = this.tileMap.gridWidth;
        int h = this.tileMap.gridHeight;
        // left and right are the columns just outside the body, and top and bottom the cells 1 px
        // beyond its top and bottom edges.
        int left = ((this.posX >> 10) + this.bodyLeft) / w * w - w;
        int right = ((this.posX >> 10) + this.bodyRight) / w * w + w;
        int top = ((this.posY >> 10) + this.bodyTop - 1) / h * h;
        int bottom = ((this.posY >> 10) + this.bodyBottom + 1) / h * h;
        int[] hit = new int[1];
        int gap = 0;
        switch(dir) {
            case -2147483648:
                // Left side: the first scan climbs the outer column from the bottom cell. If the
                // bottom cell itself is empty, the result is hit - top, which equals bottom - top.
                if (this.scanTilesEmpty(left, bottom, left, bottom - w * 6, 0, -w, hit) && (gap = bottom - hit[0]) == 0) {
                    return hit[0] - top;
                }
                // The second scan descends from the top cell. gap stays 0 when the first scan
                // found nothing, and then gap < other returns 0.
                if (this.scanTilesEmpty(left, top, left, top + w * 6, 0, w, hit)) {
                    int other;
                    if ((other = hit[0] - top) == 0) {
                        return bottom - hit[0];
                    }
                    // When both distances are found, the smaller wins as -gap. A tie returns the
                    // downward distance.
                    if (gap < other) {
                        return -gap;
                    }
                    return other;
                }
                // Only the upward search succeeded, or neither did, in which case gap is 0 and the
                // result is 0.
                return -gap;
            // Right side: same steps as the left case, in the column right of the body.
            case 0:
                if (this.scanTilesEmpty(right, bottom, right, bottom - w * 6, 0, -w, hit) && (gap = bottom - hit[0]) == 0) {
                    return hit[0] - top;
                }
                if (this.scanTilesEmpty(right, top, right, top + w * 6, 0, w, hit)) {
                    int other;
                    if ((other = hit[0] - top) == 0) {
                        return bottom - hit[0];
                    }
                    if (gap < other) {
                        return -gap;
                    }
                    return other;
                }
                return -gap;
            // dir 1 searches the top row leftward from the right column, then the bottom row
            // rightward from the left column. The immediate-empty cases return the full width plus
            // 1, positive for the first scan and negative for the second.
            case 1:
                if (this.scanTilesEmpty(right, top, right - w * 6, top, -w, 0, hit) && (gap = right - hit[0]) == 0) {
                    return hit[0] - left + 1;
                }
                if (this.scanTilesEmpty(left, bottom, left + w * 6, bottom, w, 0, hit)) {
                    int other;
                    if ((other = hit[0] - left) == 0) {
                        return -(right - hit[0] + 1);
                    }
                    if (gap < other) {
                        return -gap;
                    }
                    return other;
                }
                return -gap;
            // dir 2 uses the bottom row for both searches.
            case 2:
                if (this.scanTilesEmpty(right, bottom, right - w * 6, bottom, -w, 0, hit) && (gap = right - hit[0]) == 0) {
                    return hit[0] - left + 1;
                }
                if (this.scanTilesEmpty(left, bottom, left + w * 6, bottom, w, 0, hit)) {
                    int other;
                    if ((other = hit[0] - left) == 0) {
                        return -(right - hit[0] + 1);
                    }
                    if (gap < other) {
                        return -gap;
                    }
                    if (other > gap) {
                        return other;
                    }
                    break;
                }
                return -gap;
            // Any other dir leaves hit untouched, so the final return gives 0.
            default:
                break;
        }
        return hit[0];
    }

    /**
     * Same walk as scanTiles, but it stops at the first tile of type 0 instead of the first solid
     * one.
     */
    private boolean scanTilesEmpty(int x, int y, int endX, int endY, int dx, int dy, int[] hit) {
        int tileType = 0;
        if (dx != 0) {
            if (dx < 0) {
                while(x >= endX) {
                    tileType = this.tileMap.getTileType(x, y);
                    this.lastTile = tileType;
                    if (tileType == 0) {
                        hit[0] = x;
                        return true;
                    }

                    x += dx;
                }

                return false;
            } else {
                while(x <= endX) {
                    tileType = this.tileMap.getTileType(x, y);
                    this.lastTile = tileType;
                    if (tileType == 0) {
                        hit[0] = x;
                        return true;
                    }

                    x += dx;
                }

                return false;
            }
        } else if (dy < 0) {
            while(y >= endY) {
                tileType = this.tileMap.getTileType(x, y);
                this.lastTile = tileType;
                if (tileType == 0) {
                    hit[0] = y;
                    return true;
                }

                y += dy;
            }

            return false;
        } else {
            while(y <= endY) {
                tileType = this.tileMap.getTileType(x, y);
                this.lastTile = tileType;
                if (tileType == 0) {
                    hit[0] = y;
                    return true;
                }

                y += dy;
            }

            return false;
        }
    }

}
