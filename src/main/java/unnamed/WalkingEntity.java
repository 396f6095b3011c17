/*
 * Drives a map entity, built from a byte record, that either stands still or patrols back and
 * forth on one axis, or for type 79 runs a boarding state machine with the player. act picks
 * speeds and states from super.behaviour: 0 patrols and makes the entity the player's target while
 * the player is near, 1 ticks a TaskRunner until it reports done, and 2 steps type 79 through
 * modes 0 to 5. update then advances the animation, applies type 79 collision and screen-edge
 * checks and moves by the step values. paint draws the sprite and at most one quest or engaged
 * icon above it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class WalkingEntity extends Unit2 implements StateHolder {
    public boolean questTaken;
    public boolean questDone;
    private boolean questOffered;
    /**
     * TaskRunner ticked each act while behaviour is 1; it may be null, in which case behaviour 1
     * never ends by itself.
     */
    private TaskRunner condition;
    private boolean walking;
    /**
     * Horizontal patrol range in the same fixed-point units as spawnX; lowBound and highBound hold
     * the vertical range.
     */
    private int minPos;
    private int maxPos;
    private int lowBound;
    private int highBound;
    /**
     * Patrol phase: 0 pauses, 1 walks, 2 holds still while the player is near.
     */
    private int phase;
    /**
     * Static, so all instances share it, but act assigns it before each use: 70 for type 79, 15
     * otherwise.
     */
    private static int hitRadius = 15;
    /**
     * True once this entity has called player.setTarget on itself; cleared when the player moves
     * away or a task finishes.
     */
    public boolean engaged;
    /**
     * Pixel offset from startCountdown, subtracted from the position when mode 2 moves into mode
     * 4.
     */
    private int riseOffset;
    private int prevSpeedX;

    public WalkingEntity(int type, Animation spriteSet) {
        super(type, spriteSet);
    }

    public final void setTaskRunner(TaskRunner taskRunner) {
        condition = taskRunner;
    }

    public final TaskRunner getTaskRunner() {
        return condition;
    }

    public final void setStateIdle() {
        super.behaviour = 1;
    }

    public final void setStateAlert() {
        super.behaviour = 2;
    }

    /**
     * Bytes 7 to 10 configure a patroller: walking flag, speed in pixels, end point in grid cells,
     * and axis (0 horizontal). Example: data[9] 5 with gridWidth 16 gives an end 80 pixels (81920
     * units) from the origin; if that lies at or beyond spawnX the walk starts rightward
     * (direction 0), otherwise leftward (Integer.MIN_VALUE). Vertical walks use 2 for increasing Y
     * and 1 for decreasing.
     */
    public final void load(byte[] data) {
        super.load(data);
        switch (type) {
            case 79: {
                setState(0, 1);
                drawLayer = -1;
                super.behaviour = 0;
                break;
            }
            default: {
                walking = data[7] == 1;
                if (walking) {
                    speed = data[8] << 10;
                    byte axisFlag = data[10];
                    int endPos = data[9] * tileMap.gridWidth << 10;
                    if (axisFlag == 0) {
                        if (endPos >= spawnX) {
                            minPos = spawnX;
                            maxPos = endPos;
                            direction = 0;
                        } else {
                            minPos = endPos;
                            maxPos = spawnX;
                            direction = Integer.MIN_VALUE;
                        }
                    } else if (endPos >= spawnY) {
                        lowBound = spawnY;
                        highBound = endPos;
                        direction = 2;
                    } else {
                        lowBound = endPos;
                        highBound = spawnY;
                        direction = 1;
                    }
                    speedY = 0;
                    speedX = 0;
                    timer = 30;
                    phase = 0;
                }
                break;
            }
        }
        clearQuestMarks();
    }

    /**
     * Direction codes are Integer.MIN_VALUE left, 0 right, 1 up, 2 down; the action is spawnAction
     * plus an offset by mode and direction, with the sign bit set for left. Example: mode 1 facing
     * up uses spawnAction + 3, facing left uses (spawnAction + 1) with the sign bit.
     */
    public final void setDirection(int mode, int direction) {
        super.mode = mode;
        this.direction = direction;
        switch (super.mode) {
            case 0: {
                switch (direction) {
                    default: {
                        break;
                    }
                    case Integer.MIN_VALUE: {
                        setAction(spawnAction | Integer.MIN_VALUE);
                        break;
                    }
                    case 0: {
                        setAction(spawnAction);
                        break;
                    }
                    case 1: {
                        setAction(spawnAction + 1);
                        break;
                    }
                    case 2: {
                        setAction(spawnAction);
                    }
                }
                break;
            }
            case 1: {
                switch (direction) {
                    default: {
                        break;
                    }
                    case Integer.MIN_VALUE: {
                        setAction((spawnAction + 1) | Integer.MIN_VALUE);
                        break;
                    }
                    case 0: {
                        setAction(spawnAction + 1);
                        break;
                    }
                    case 1: {
                        setAction(spawnAction + 3);
                        break;
                    }
                    case 2: {
                        setAction(spawnAction + 2);
                    }
                }
                break;
            }
            case 2: {
                switch (direction) {
                    default: {
                        break;
                    }
                    case Integer.MIN_VALUE: {
                        setAction(spawnAction | Integer.MIN_VALUE);
                        break;
                    }
                    case 0: {
                        setAction(spawnAction);
                        break;
                    }
                    case 1: {
                        setAction(spawnAction + 1);
                        break;
                    }
                    case 2: {
                        setAction(spawnAction);
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Puts the speed on one axis with the sign of the direction; any other direction code stops
     * the entity.
     */
    private void setVelocity(int speed, int direction) {
        switch (direction) {
            case Integer.MIN_VALUE: {
                speedX = -speed;
                speedY = 0;
                break;
            }
            case 0: {
                speedX = speed;
                speedY = 0;
                break;
            }
            case 1: {
                speedX = 0;
                speedY = -speed;
                break;
            }
            case 2: {
                speedX = 0;
                speedY = speed;
                break;
            }
            default: {
                speedX = 0;
                speedY = 0;
            }
        }
    }

    public final void act() {
        switch (super.behaviour) {
            case 0: {
                if (walking) {
                    switch (phase) {
                        case 0: {
                            // Post-decrement from 30 means the pause ends on the 32nd call, when
                            // timer reaches -1.
                            if (timer-- < 0) {
                                phase = 1;
                                if (direction == 0) {
                                    // Walk length in calls is the distance divided by speed,
                                    // rounded up: 81920 to go at speed 2048 gives 81919 / 2048 + 1
                                    // = 40.
                                    timer = (maxPos - posX - 1) / speed + 1;
                                } else if (direction == Integer.MIN_VALUE) {
                                    timer = (posX - minPos - 1) / speed + 1;
                                } else if (direction == 2) {
                                    timer = (highBound - posY - 1) / speed + 1;
                                } else if (direction == 1) {
                                    timer = (posY - lowBound - 1) / speed + 1;
                                }
                                setDirection(1, direction);
                                setVelocity(speed, direction);
                            }
                            break;
                        }
                        case 1: {
                            if (timer-- < 0) {
                                // At the end of a walk the direction flips, the entity stands idle
                                // and a fresh 30-call pause starts.
                                if (direction == Integer.MIN_VALUE) {
                                    direction = 0;
                                } else if (direction == 0) {
                                    direction = Integer.MIN_VALUE;
                                } else if (direction == 1) {
                                    direction = 2;
                                } else if (direction == 2) {
                                    direction = 1;
                                }
                                setDirection(0, direction);
                                setVelocity(0, direction);
                                timer = 30;
                                phase = 0;
                            }
                            break;
                        }
                        case 2: {
                            setDirection(2, direction);
                            setVelocity(0, direction);
                            break;
                        }
                    }
                }
                // While the player is in a dialog the proximity check is skipped, so engagement
                // stays as it was.
                if (player.isInDialog()) {
                    break;
                }
                hitRadius = type == 79 ? 70 : 15;
                // A walking entity freezes in phase 2 while the player is near; the first frame of
                // contact sets engaged and targets it from the player, unless stage.checkCleanup
                // is set.
                if (isNear(player, hitRadius, hitRadius)) {
                    if (walking) {
                        phase = 2;
                    }
                    if (!engaged) {
                        if (stage.checkCleanup) {
                            break;
                        }
                        engaged = true;
                        player.setTarget(this);
                        break;
                    }
                    break;
                }
                // Mode 2 comes from phase 2, so leaving the player's range resumes the patrol with
                // a pause; player.clearTarget(this) runs on every far frame.
                if (walking && super.mode == 2) {
                    phase = 0;
                }
                engaged = false;
                player.clearTarget(this);
                break;
            }
            case 1: {
                if (condition != null && condition.tick(this)) {
                    super.behaviour = 0;
                    engaged = false;
                    return;
                }
                break;
            }
            case 2: {
                switch (type) {
                    case 79: {
                        switch (super.mode) {
                            case 0: {
                                // Mode 0 waits until player.checkGuideStep holds, then reads
                                // buffered keys to start boarding.
                                if (player.checkGuideStep()) {
                                    handleInput();
                                    break;
                                }
                                break;
                            }
                            case 1: {
                                // Mode 1 carries the player: it is pinned to this entity's X and
                                // placed 15 pixels (15360 units) lower.
                                setCameraProxySpeed(speedX, speedY);
                                handleInput();
                                if (player.isInGuide()) {
                                    player.posX = posX;
                                    player.posY = posY + 15360;
                                    break;
                                }
                                break;
                            }
                            case 2: {
                                setCameraProxySpeed(0, 0);
                                // Holds the last animation frame; with time left from
                                // startCountdown it hides in mode 4 and shifts by bodyTop -
                                // bodyBottom - riseOffset pixels, dropping the fractional bits;
                                // with none left it releases its slot.
                                if (isAnimDone()) {
                                    frameIndex = spriteSet.getActionFrameCount(actionId) - 1;
                                    if (timer > 0) {
                                        setState(4, 1);
                                        posY = (((posY >> 10) + bodyTop - bodyBottom - riseOffset) << 10);
                                        break;
                                    }
                                    releaseSlot();
                                    break;
                                }
                                break;
                            }
                            case 3: {
                                // After the animation, a player touching the entity starts the
                                // guide; otherwise it rises in mode 5 for an 80-call timer with
                                // the player as the stage's pending target.
                                if (isAnimDone()) {
                                    frameIndex = spriteSet.getActionFrameCount(actionId) - 1;
                                    if (player.hitsActor(this, 0)) {
                                        player.startGuide();
                                        break;
                                    }
                                    setState(5, 1);
                                    stage.setPendingTarget(player);
                                    timer = 80;
                                    break;
                                }
                                break;
                            }
                            case 4: {
                                // Mode 4 is the hidden countdown; when it runs out a prompt is
                                // shown for 30 and mode 3 starts.
                                --timer;
                                if (timer < 0) {
                                    Stage.showMessage(new String[] {
                                        "按1键跳上龟背"
                                    }, 30);
                                    setState(3, 1);
                                }
                                break;
                            }
                            case 5: {
                                // Moves up 2 pixels (2048 units) per call; once the timer goes
                                // negative claimSlot runs on each call.
                                speedX = 0;
                                speedY = -2048;
                                --timer;
                                if (timer < 0) {
                                    claimSlot();
                                    break;
                                }
                                break;
                            }
                        }
                    }
                    default: {}
                }
            }
            default: {}
        }
    }

    /**
     * Speeds set by act become this call's step; for type 79 the collision checks below may zero
     * the speeds before the position moves.
     */
    public final void update() {
        advanceFrame();
        prevSpeedX = stepX = speedX;
        stepY = speedY;
        switch (type) {
            case 79: {
                if (super.behaviour == 2) {
                    // When blocked above, the speeds stop but this call's horizontal step is kept;
                    // every fifth frame a guided player outside mode 16 takes 1 +
                    // GameUtils.randomInt(3) damage.
                    if (blockedAbove()) {
                        speedY = 0;
                        speedX = 0;
                        stepX = prevSpeedX;
                        if (player.mode != 16 && Config.frameCount % 5 == 0) {
                            if (player.isInGuide()) {
                                player.takeDamage(1 + GameUtils
                                    .randomInt(3), this, 0, true);
                            }
                        }
                    } else if (speedY == 0 && super.mode == 1) {
                        speedY = -2048;
                        detachCamera(posX, -1);
                    }
                    // ppy sits 15 pixels above posY; when its body bottom reaches the screen's
                    // bottom row, movement stops and mode 2 starts.
                    int ppy = posY - 15360;
                    int cameraY = stage.controller.getCanvas().cameraY;
                    // Past the bottom edge of the screen
                    if (((ppy >> 10) + bodyBottom) >= (cameraY >> 10) + 320) {
                        speedY = 0;
                        speedX = 0;
                        if (super.mode != 2) {
                            setState(2, 1);
                        }
                    }

                    switch (direction) {
                        default: {
                            break;
                        }
                        case Integer.MIN_VALUE: {
                            blockedLeft();
                            break;
                        }
                        case 0: {
                            blockedRight();
                        }
                    }
                }
                break;
            }
        }
        posX += stepX;
        posY += stepY;
        // The overlay follows the entity only for a type that has one; otherwise it is parked at the
        // origin.
        if (!hasNoOverlay()) {
            overlay.posX = posX;
            overlay.posY = posY;
        } else if (overlay != null) {
            overlay.posY = 0;
            overlay.posX = 0;
        }
    }

    /**
     * Type 79 is not drawn in mode 4, which keeps it hidden during the countdown.
     */
    public final void paint(Graphics g, int offsetX, int offsetY) {
        switch (type) {
            case 79: {
                if (super.mode != 4) {
                    super.paint(g, offsetX, offsetY);
                    break;
                }
                break;
            }
            default: {
                super.paint(g, offsetX, offsetY);
            }
        }
        // Icons are skipped while the stage is busy, during a dialog and for type 79 in behaviour
        // 2; the icon sits 45 pixels above, 30 for type 21, and 20 for type 72 in actions 2 to 4.
        if (!Stage.busy && !player.isInDialog() && (type != 79 || super.behaviour != 2)) {
            Animation iconSprites = Animation.get(74);
            final int drawX = (posX >> 10) - offsetX;
            final int drawY = (posY >> 10) - offsetY;
            int iconOffsetY = 45;
            switch (type) {
                case 21: {
                    iconOffsetY = 30;
                    break;
                }
                case 72: {
                    if (actionId == 2 || actionId == 3 || actionId == 4) {
                        iconOffsetY = 20;
                    }
                }
            }

            // Priority order: the taken-quest icon, then the offered one, then engaged; only one
            // icon is drawn per frame.
            if (questTaken) {
                if (questDone) {
                    // The frame index cycles with Config.frameCount: an action of 4 frames at
                    // frameCount 10 shows frame 2.
                    iconSprites.drawFrame(g, drawX, drawY - iconOffsetY, 7, Config.frameCount
                        % iconSprites.getActionFrameCount(7), 0);
                } else {
                    iconSprites.drawFrame(g, drawX, drawY - iconOffsetY, 10, Config.frameCount
                        % iconSprites.getActionFrameCount(10), 0);
                }
            } else if (questOffered) {
                iconSprites.drawFrame(g, drawX, drawY - iconOffsetY, 8, Config.frameCount
                    % iconSprites.getActionFrameCount(8), 0);
            } else if (engaged) {
                iconSprites.drawFrame(g, drawX, drawY - iconOffsetY, 9, Config.frameCount
                    % iconSprites.getActionFrameCount(9), 0);
            }
        }
    }

    public final void clearQuestMarks() {
        questTaken = false;
        questDone = false;
        questOffered = false;
    }

    /**
     * Mode 0 consumes one buffered press, and only fire (16) does anything: it makes this the
     * pending target, starts the climb, enters mode 1, detaches the camera and clears the message.
     * Mode 1 reads the held key instead, so left (1) or right (2) set 4 pixels per call sideways
     * and change state only on a turn, while star (32) and pound (64) call a potion on every call
     * the key stays down.
     */
    private void handleInput() {
        if (!player.isAlive()) {
            return;
        }
        GameCanvas input = controller.getCanvas();
        switch (super.mode) {
            case 0: {
                switch (input.pollKey()) {
                    case 16: {
                        stage.setPendingTarget(this);
                        speedX = 0;
                        speedY = -2048;
                        setState(1, 1);
                        detachCameraAt(posX, posY);
                        Stage.clearMessage();
                    }
                    default: {
                        return;
                    }
                }
            }
            case 1: {
                switch (input.getKeys()) {
                    case 1: {
                        speedX = -4096;
                        setCameraProxySpeedX(speedX);
                        if (super.mode == 1 && direction == Integer.MIN_VALUE) {
                            break;
                        }
                        setState(1, Integer.MIN_VALUE);
                        break;
                    }
                    case 2: {
                        speedX = 4096;
                        setCameraProxySpeedX(speedX);
                        if (super.mode == 1 && direction == 0) {
                            break;
                        }
                        setState(1, 0);
                        break;
                    }
                    case 32: {
                        player.markInput();
                        player.useHealPotion();
                        break;
                    }
                    case 64: {
                        player.markInput();
                        player.useManaPotion();
                    }
                }
                return;
            }
        }
    }

    /**
     * Modes 1 and 5 share action 1, modes 0, 2 and 3 use their own number, and mode 4 keeps the
     * current action.
     */
    public final void setState(int mode, int direction) {
        super.mode = mode;
        this.direction = direction;
        switch (super.mode) {
            case 0: {
                setAction(0);
                break;
            }
            case 1:
            case 5: {
                setAction(1);
                break;
            }
            case 2: {
                setAction(2);
                break;
            }
            case 3: {
                setAction(3);
            }
        }
    }

    /**
     * Enters mode 2 facing up with all motion stopped; the positive duration makes act go to the
     * hidden mode 4 instead of releasing the slot.
     */
    public final void startCountdown(int offset, int duration) {
        setState(2, 1);
        riseOffset = offset;
        timer = duration;
        Stage.showMessage(new String[] {
            "按1键跳上岸"
        }, 30);
        stepY = 0;
        stepX = 0;
        speedY = 0;
        speedX = 0;
        stage.setPendingTarget(player);
        player.resetMovement();
        restoreCamera();
    }

    public final void markQuestOffered() {
        questTaken = false;
        questOffered = true;
    }

    /**
     * Taking the quest also removes this slot's pending event for the current task.
     */
    public final void markQuestTaken() {
        questOffered = false;
        questTaken = true;
        // Taking the quest also removes this slot's pending event for the current task.
        player.removePendingEvent(Stage.taskId, slot);
    }
}
