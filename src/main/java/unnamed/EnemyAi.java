/*
 * Runs the per-tick behaviour of every enemy type. load() reads a spawn record and hands the type
 * and level to configure(), which sets the stats. Each act() call counts the timers down and then
 * runs a state machine picked by type. Most groups switch on behaviour; grabber types switch on
 * mode and type 51 switches on sceneMode. Movement helpers (moveTo, engage, moveAroundTarget,
 * retreatFrom, returnHome) set speedX and speedY and return a tick count that act() stores in
 * timer and waits out. update() turns those speeds into steps, handles walls and moves the
 * position, and paint() draws the sprite, the caster chain and the health bar. The static
 * claimedSpots list is shared by all enemies so they avoid picking the same standing spot.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Enemy controller driving per-tick behaviour from type and the behaviour state; positions and speeds are
 * fixed-point with 10 fractional bits, so x >> 10 gives pixels and 30720 is 30 pixels.
 */
public final class EnemyAi extends Unit2 {

    /**
     * Set to 0 or 1 by configure. It picks which roll table behaviour 2 uses when the target is
     * within 30 px. Only attackMode 0 enemies run the low-health retreat in behaviour 7.
     */
    private int attackMode;
    /**
     * Read only for type 51, where act and update branch on it instead of on behaviour; it is
     * public so outside code sets it.
     */
    public int sceneMode;
    private int idleTimer;
    /**
     * The unit this enemy fights. act fills it with Actor.player whenever it is null, and the
     * decision states reset it to the player before measuring distance.
     */
    private Unit2 target;
    /**
     * Loaded from record byte 14. While it is set, act does nothing and update only advances the
     * animation, so the enemy stays frozen in place until unpause or reset clears it.
     */
    private boolean paused;
    /**
     * Half-size in pixels of the square that isTargetInRange tests around the enemy, taken from
     * stats[13]. Above level 3 it is widened by half, and bosses use a fixed 640 instead.
     */
    private int attackRange;
    /**
     * Marks boss enemies. Bosses take the health-bar focus, get one phase boost, keep engaging
     * instead of walking home, roll longer wander timers and claim rather than release their slot
     * after death.
     */
    public boolean boss;
    /**
     * The four values moveMode can take, matching record byte 8; moveByMode has one branch for
     * each.
     */
    private static byte MODE_IDLE = 0;
    private static byte MODE_PATROL = 1;
    private static byte MODE_RETURN = 2;
    private static byte MODE_GUARD = 3;
    /**
     * Roaming style while behaviour is 0, read from record byte 8 and compared against the MODE_
     * values.
     */
    private byte moveMode;
    /**
     * Record byte 9 in pixels, shifted to fixed point; byte value 24 gives 24576. MODE_RETURN uses
     * it as the half-width of a horizontal band around spawn, and MODE_GUARD uses it as the
     * half-height of a vertical band.
     */
    private int patrolSpan;
    /**
     * One row of directionTable, chosen in load for MODE_PATROL enemies; moveByMode faces a random
     * one of its three entries every 20 ticks.
     */
    private int[] directions;
    /**
     * Each row holds three direction codes (Integer.MIN_VALUE left, 0 right, 1 up, 2 down). load
     * maps the starting facing to a row: left to row 0, right to row 2, up to row 3, down to row
     * 1.
     */
    private static int[][] directionTable = {{Integer.MIN_VALUE, 1, 2}, {Integer.MIN_VALUE, 1, 2}, {0, 1, 2}, {Integer.MIN_VALUE, 0, 2}};
    /**
     * Number of chain copies paint draws behind a caster, 27 px apart. placeAtSpawn also uses it
     * to stretch the trailing body edge; type 5 raises it from 8 to 16.
     */
    private int chainLinks = 8;
    /**
     * Grabber types count runs with these two. After each hold they jump back to spawn and go
     * again while stepIndex is below stepCount - 1, then release their slot.
     */
    public int stepIndex;
    public int stepCount;
    /**
     * Set when approachTarget starts a close attack. While it is set, behaviour 2 deals one hit at
     * the first tick canTarget passes and then clears it, so each approach lands at most once.
     */
    private boolean engaged;
    /**
     * Set the first time the enemy walks home to escape at low health, so it escapes only once per
     * configure call; configure clears it.
     */
    private boolean fled;
    /**
     * The four direction codes in index order 0..3, so a random index from 0 to 3 gives a random
     * facing for casters.
     */
    private static int[] DIRECTION_VALUES = {Integer.MIN_VALUE, 0, 1, 2};
    /**
     * Set by returnHome. moveByMode then does nothing until timer reaches zero, which lets the
     * walk home finish before roaming resumes.
     */
    private boolean returningHome;
    /**
     * Fixed-point half-size of the box around spawn that a MODE_IDLE roamer is steered back into;
     * 163840 is 160 px and 655360 is 640 px.
     */
    private int aggroRange;
    /**
     * The lagging value drawn as the darker bar behind current health. drawHealthBar lowers it by
     * healthDrainStep per draw until it is no longer above health.
     */
    private int displayedHealth;
    /**
     * Amount displayedHealth drops per drawHealthBar call. showHitNumber sets it to a fifth of the
     * gap, so a 50-point hit drains 10 per draw.
     */
    private int healthDrainStep;
    /**
     * Distance in pixels from the screen edge at which a caster reappears; see setCasterAction and
     * placeAtSpawn.
     */
    private static byte spawnOffset = 40;
    /**
     * Destination of the last moveTo, in fixed point. Behaviour 9 compares the position against it
     * to decide whether the walk has arrived.
     */
    private int targetX;
    private int targetY;
    /**
     * Shared by every enemy. Each entry is an int[3] of {slot, x, y} added by claimSpot and
     * removed by releaseSpot, and claimSpot refuses a spot within 5 px of another enemy's entry.
     */
    public static Vector claimedSpots = new Vector(4);
    /**
     * One-shot boss phase flag: once set, the boost in act is not checked again. paint also draws
     * the buff overlay for types 7, 10 and 23 while it is set.
     */
    private boolean buffed;

    /**
     * Only passes type and sprite set to Unit2; stats, roaming style and level come later from
     * load and configure.
     */
    EnemyAi(int type, Animation spriteSet) {
        super(type, spriteSet);
    }

    /**
     * Lets the base class read the common record fields first, then reads this class's bytes. Byte
     * 14 is the paused flag, byte 8 the roaming style, byte 9 the patrol span in pixels and byte 7
     * the level passed to configure.
     */
    public final void load(byte[] recordData) {
        super.load(recordData);
        paused = recordData[14] != 0;
        moveMode = recordData[8];
        patrolSpan = recordData[9] << 10;
        if (moveMode == MODE_PATROL) {
            // The sign bit is the left direction code Integer.MIN_VALUE, so this tests for a
            // left-facing start before checking the other three codes.
            if ((action & 0x80000000) != 0) {
                directions = directionTable[0];
            } else if (action == 0) {
                directions = directionTable[2];
            } else if (action == 1) {
                directions = directionTable[3];
            } else if (action == 2) {
                directions = directionTable[1];
            }
        }
        // Runs last so that configure sees the type the base loader set; it also resets behaviour
        // to 0, so the enemy starts roaming.
        configure(type, recordData[7]);
    }

    public final void reset() {
        // The base reset runs first and paused is cleared after it, so a reused enemy acts again
        // on its next tick.
        super.reset();
        paused = false;
    }

    public final void unpause() {
        paused = false;
    }

    public final boolean isPaused() {
        return paused;
    }

    /**
     * Sets per-type behaviour (aggro box, attack mode, boss flag) and derives the stats from
     * Stage.enemyStats, with each stat growing linearly with enemyLevel.
     */
    public final void configure(int enemyType, int enemyLevel) {
        // boss, chainLinks, aggroRange and attackMode are only ever set, never cleared, so a type
        // that does not assign them keeps the previous value.
        buffed = false;
        fled = false;
        int statIndex;
        // Maps each type to a row of Stage.enemyStats plus its behaviour flags; types 1 and 19
        // share row 1. Any unlisted type becomes a boss with a 640 px aggro box that uses row 1.
        switch (enemyType) {
            case 1:
            case 19:
                statIndex = 1;
                aggroRange = 163840;
                attackMode = 0;
                break;

            case 2:
                statIndex = 3;
                aggroRange = 163840;
                attackMode = 1;
                break;

            case 3:
                statIndex = 2;
                aggroRange = 163840;
                attackMode = 1;
                break;

            case 4:
                statIndex = 5;
                break;

            case 5:
                statIndex = 6;
                chainLinks = 16;
                boss = true;
                break;

            case 6:
                statIndex = 7;
                attackMode = 1;
                break;

            case 7:
                statIndex = 4;
                boss = true;
                aggroRange = 655360;
                attackMode = 1;
                break;

            case 8:
                statIndex = 8;
                break;

            case 9:
                statIndex = 11;
                aggroRange = 163840;
                attackMode = 1;
                break;

            case 10:
                statIndex = 10;
                boss = true;
                aggroRange = 655360;
                attackMode = 1;
                break;

            case 23:
                statIndex = 9;
                boss = true;
                aggroRange = 655360;
                break;

            case 33:
                statIndex = 12;
                boss = true;
                break;

            case 73:
                statIndex = 13;
                break;

            case 75:
                statIndex = 12;
                boss = true;
                // Type 75 also loads animation 76, which paint draws on top of the sprite while
                // actionId is 4.
                Animation.load(76, 2);
                break;

            default:
                boss = true;
                aggroRange = 655360;
                statIndex = 1;
                break;
        }
        // Row columns: 0-1 health base and step, 2-3 defense, 4-5 attack power, 6-7 experience, 8
        // speed in pixels per tick, 9-12 the four loot slot bases, 13 attackRange.
        int stats[] = Stage.enemyStats[statIndex];
        // Each stat is base + perLevel * (level - 1); for example base 100, step 20 and level 3
        // give 140 health, which is also stored as the maximum in maxLife and as the bar's
        // starting value.
        health = stats[0] + stats[1] * (enemyLevel - 1);
        level = enemyLevel;
        maxLife = health;
        displayedHealth = health;
        defense = stats[2] + stats[3] * (enemyLevel - 1);
        attackPower = stats[4] + stats[5] * (enemyLevel - 1);
        exp = stats[6] + stats[7] * (enemyLevel - 1);
        // Forced to at least 1 so that code using exp never sees zero.
        if (exp == 0) {
            exp = 1;
        }
        // Speed is stored in pixels per tick in the table and shifted here, so a table value of 3
        // gives 3072.
        speed = stats[8] << 10;
        // The four loot bases are copied into a new array, so later changes to slots do not write
        // back into Stage.enemyStats.
        slots = new int[4];
        for (int column = 0; column < slots.length; column++) {
            slots[column] = stats[column + 9];
        }

        // freeSlot bounds the random slot pick in rewardItem: a value of 3 or less picks among the
        // first freeSlot entries.
        freeSlot = firstFreeSlot();
        attackRange = stats[13];
        // Grabber types reuse column 9 as their hold length in tens of ticks, so 6 gives a 60-tick
        // hold in mode 16.
        if (enemyType == 8 || enemyType == 73) {
            holdTime = stats[9] * 10;
        }
        behaviour = 0;
    }

    private final boolean isTargetInRange(Unit2 unit) {
        if (unit == null) {
            return false;
        }
        if (unit.bodyLeft == unit.bodyRight || unit.bodyTop == unit.bodyBottom || unit.mode >= 18) {
            return false;
        }
        if (unit.type == 0 && unit.mode == 26) {
            return false;
        }
        int range;
        // With attackRange 40 the half-size is 40 px up to level 3 and (40 * 3) / 2 = 60 px from
        // level 4 on; bosses always test a 640 px half-size.
        if (boss) {
            range = 640;
        } else if (level <= 3) {
            range = attackRange;
        } else {
            range = (attackRange * 3) / 2;
        }
        // The box is centred on the enemy position in pixels and tested against the unit's body
        // rectangle through overlapsRect, so a large body counts as in range sooner.
        return unit.overlapsRect((posX >> 10) - range, (posY >> 10) - range, (posX >> 10) + range, (posY >> 10) + range);
    }

    /**
     * Switches to the standing action only when not already in mode 0, so a standing animation is
     * not restarted, and then waits 5 plus randomInt(5) ticks.
     */
    public final void idle() {
        if (mode != 0) {
            setAction(0, direction);
        }
        timer = 5 + GameUtils.randomInt(5);
    }

    /**
     * Random roam step. Argument avoidDirection is a direction the step should avoid moving toward; -1 allows
     * every direction. Results 0 and 9 stand still, while 1..8 pick one of the four axes.
     */
    private void wander(int avoidDirection) {
        int roll = GameUtils.randomInt(10);
        speedX = 0;
        speedY = 0;
        switch (roll) {
            case 0:
                if (mode != 0) {
                    setAction(0, direction);
                }
                break;

            case 1:
            case 2:
                // Each pair of rolls has a preferred way and takes the opposite only when the
                // preferred way equals avoidDirection. With -1, rolls 1-2 go left, 3-4 right, 5-6
                // up and 7-8 down.
                if (avoidDirection != Integer.MIN_VALUE) {
                    setAction(1, Integer.MIN_VALUE);
                    speedX = -speed;
                    break;
                }
                setAction(1, 0);
                speedX = speed;
                break;

            case 3:
            case 4:
                if (avoidDirection != 0) {
                    setAction(1, 0);
                    speedX = speed;
                    break;
                }
                setAction(1, Integer.MIN_VALUE);
                speedX = -speed;
                break;

            case 5:
            case 6:
                if (avoidDirection != 1) {
                    setAction(1, 1);
                    speedY = -speed;
                    break;
                }
                setAction(1, 2);
                speedY = speed;
                break;

            case 7:
            case 8:
                if (avoidDirection != 2) {
                    setAction(1, 2);
                    speedY = speed;
                    break;
                }
                setAction(1, 1);
                speedY = -speed;
                break;

            default:
                if (mode != 0) {
                    setAction(0, direction);
                }
                break;
        }
        // Bosses hold each wander step for 5 plus randomInt(8) ticks and others for 2 plus
        // randomInt(4), so bosses change course less often.
        if (!boss) {
            timer = 2 + GameUtils.randomInt(4);
            return;
        } else {
            timer = 5 + GameUtils.randomInt(8);
            return;
        }
    }

    /**
     * Moves in direction code moveCode (1 left, 2 right, 3 up, 4 down, 0 stand facing idleDirection) unless the roll
     * reaches chance, in which case a random code 0..4 is used.
     */
    private void moveWithChance(int unusedDirection, int moveCode, int chance, int idleDirection) {
        int code;
        int roll = GameUtils.randomInt(10);
        // A roll below chance keeps moveCode; otherwise roll % 5 is used as the code. With chance
        // 7, a roll of 8 gives code 3 (up) instead. moveByMode passes 10, so moveCode is kept on
        // any roll from 0 to 9.
        if (roll >= chance) {
            code = roll % 5;
            if (code == -1) {
                code = (code + 1) % 5;
            }
        } else {
            code = moveCode;
        }
        // Both speeds are zeroed first so that a single-axis code leaves no leftover motion on the
        // other axis.
        speedX = 0;
        speedY = 0;
        switch (code) {
            case 0:
                if (mode != 0) {
                    setAction(0, idleDirection);
                }
                break;

            case 1:
                setAction(1, Integer.MIN_VALUE);
                speedX = -speed;
                break;

            case 2:
                setAction(1, 0);
                speedX = speed;
                break;

            case 3:
                setAction(1, 1);
                speedY = -speed;
                break;

            case 4:
                setAction(1, 2);
                speedY = speed;
                break;
        }
        if (!boss) {
            timer = 2 + GameUtils.randomInt(4);
            return;
        } else {
            timer = 5 + GameUtils.randomInt(8);
            return;
        }
    }

    /**
     * Each call first counts timer down and picks up the player as target. It then runs the type
     * group's state machine and after that the boss phase check, damage over time and the reaction
     * to the player's hit. The grabber and type 51 groups return early and skip the parts after
     * the switch.
     */
    public final void act() {
        if (paused) {
            return;
        }
        timer--;
        idleTimer--;
        if (target == null) {
            target = Actor.player;
        }
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 6:
            case 7:
            case 9:
            case 10:
            case 19:
            {
                // Behaviour codes here: 0 roaming, 2 close attack, 3 charge, 4 and 5 timed
                // actions, 6 hurt, 7 decide, 9 walking to a spot, 13 knocked back, 14 down, 15
                // lying as loot, 16 vanishing, 20 after fleeing.
                switch (behaviour) {
                    case 0:
                        moveByMode();
                        break;

                    case 2:
                        // During the approach animation, the first tick canTarget accepts clears
                        // engaged and deals the hit, so the attack lands once. If the timer runs
                        // out first, the attempt just ends.
                        if (engaged) {
                            if (timer > 0) {
                                if (canTarget(target)) {
                                    engaged = false;
                                    if (target.mode < 18) {
                                        attack(target);
                                    }
                                }
                            } else {
                                engaged = false;
                            }
                        } else if (timer <= 0) {
                            // Within a 30 px box, attackMode 0 rolls five ways: 1/5 approach, 1/5
                            // idle, 1/5 step back 30 px, and 2/5 back off 60 px and go to decide.
                            // attackMode 1 rolls six ways: 2/6 approach, 2/6 step back 30 px, 1/6
                            // idle and 1/6 back off 60 px.
                            if (isTargetWithin(target, 30, 30)) {
                                if (attackMode == 0) {
                                    int roll = GameUtils.randomInt(5);

                                    if (roll == 0) {
                                        approachTarget();
                                        engaged = true;
                                    } else if (roll == 1) {
                                        idle();
                                    } else if (roll == 2) {
                                        retreatFrom(30720);
                                    } else {
                                        retreatFrom(61440);
                                        behaviour = 7;
                                    }
                                } else if (attackMode == 1) {
                                    int roll = GameUtils.randomInt(6);

                                    if (roll == 0 || roll == 1) {
                                        approachTarget();
                                        engaged = true;
                                    } else if (roll == 2 || roll == 3) {
                                        retreatFrom(30720);
                                    } else if (roll == 4) {
                                        idle();
                                    } else {
                                        retreatFrom(61440);
                                        behaviour = 7;
                                    }
                                }
                            } else if (isTargetWithin(target, 60, 60)) {
                                switch (type) {
                                    case 1:
                                        if (GameUtils.randomInt(2) == 0) {
                                            retreatFrom(61440);
                                            behaviour = 7;
                                            break;
                                        }
                                        engage(target);
                                        break;

                                    case 7:
                                        chargeTarget();
                                        behaviour = 3;
                                        break;

                                    case 19:
                                        chargeTarget();
                                        behaviour = 5;
                                        break;

                                    default:
                                        engage(target);
                                        break;
                                }
                            } else if (isTargetInRange(target) || boss) {
                                engage(target);
                            } else {
                                returnHome();
                            }
                        }
                        break;

                    case 3:
                        // While the charge timer runs, the enemy keeps trying to hit. Type 7 also
                        // lunges on frame 5 at 20480, that is 20 px per tick, in its facing
                        // direction.
                        if (timer > 0) {
                            if (canTarget(target) && target.mode < 18) {
                                attack(target);
                            }
                            switch (type) {
                                case 7:
                                    if (frameIndex == 5) {
                                        switch (direction) {
                                            default:
                                                break;

                                            case Integer.MIN_VALUE:
                                                speedX = -20480;
                                                speedY = 0;
                                                break;

                                            case 0:
                                                speedX = 20480;
                                                speedY = 0;
                                                break;

                                            case 1:
                                                speedX = 0;
                                                speedY = -20480;
                                                break;

                                            case 2:
                                                speedX = 0;
                                                speedY = 20480;
                                                break;
                                        }
                                    }
                                    break;
                            }
                        } else {
                            // Once the charge ends, the enemy pauses 3 ticks in the decide state
                            // before choosing again.
                            behaviour = 7;
                            timer = 3;
                        }
                        break;

                    case 4:
                        if (timer <= 0) {
                            behaviour = 7;
                        }
                        break;

                    case 5:
                        if (timer <= 0) {
                            behaviour = 7;
                        } else if (frameIndex == 5 && type == 19) {
                            spawnMagic(6);
                        }
                        break;

                    case 6:
                        if (health <= 0) {
                            System.out.println("hurt error");
                        }
                        if (timer <= 0) {
                            // After the hurt timer, a non-boss that has not fled yet, is at or
                            // below a third of its health and is more than 160 px from spawn on
                            // both axes walks home. With maxLife 90, health 30 at 200 px out on
                            // both axes qualifies; any other case faces the target and pauses.
                            if (boss || fled || health > maxLife / 3 || Math.abs(spawnX - posX) <= 163840 || Math.abs(spawnY - posY) <= 163840) {
                                behaviour = 7;
                                setAction(0, directionTo(target.posX, target.posY));
                                speedY = 0;
                                speedX = 0;
                                // Stands facing the target for 2 ticks before the decide state
                                // runs again.
                                timer = 2;
                            } else {
                                fled = true;
                                returnHome();
                            }
                        }
                        break;

                    case 7:
                        if (timer <= 0) {
                            // Only attackMode 0 enemies retreat here, and only once, at 1 to 20
                            // percent health: with maxLife 100, health 20 retreats and health 21
                            // does not.
                            if (attackMode == 0 && !fled && health > 0 && health <= maxLife / 5) {
                                fled = true;
                                returnHome();
                            } else {
                                // Any spot claimed for the previous move is dropped before a new
                                // one is picked, so this enemy's old entries do not block it or
                                // others.
                                releaseSpot();
                                target = Actor.player;
                                int distance = distanceTo(target.posX, target.posY);
                                // distanceTo is the larger of the two axis distances in pixels.
                                // Past 160 px bosses keep circling in, while other enemies give up
                                // and walk home.
                                if (distance > 160) {
                                    if (boss) {
                                        engage(target);
                                    } else {
                                        returnHome();
                                    }
                                } else if (isTargetWithin(target, 30720 + speed / 2 >> 10, 30720 + speed / 2 >> 10)) {
                                    approachTarget();
                                    engaged = true;
                                    behaviour = 2;
                                } else if (isTargetWithin(target, 70, 70)) {
                                    switch (type) {
                                        case 7:
                                            chargeTarget();
                                            behaviour = 3;
                                            break;

                                        case 19:
                                            int roll = GameUtils.randomInt(3);
                                            if (roll == 0) {
                                                chargeTarget();
                                                behaviour = 5;
                                            } else if (mode != 0 && roll == 1) {
                                                direction = directionTo(target.posX, target.posY);
                                                idle();
                                            } else {
                                                engage(target);
                                            }
                                            break;

                                        default:
                                            if (mode != 0 && GameUtils.randomInt(3) == 0) {
                                                direction = directionTo(target.posX, target.posY);
                                                idle();
                                            } else {
                                                engage(target);
                                            }
                                            break;
                                    }
                                } else {
                                    int roll = GameUtils.randomInt(3);

                                    // Between 70 and 160 px a moving enemy stops to face the
                                    // target on a 1/3 roll, and otherwise keeps circling in.
                                    if (roll == 0 && mode != 0) {
                                        direction = directionTo(target.posX, target.posY);
                                        idle();
                                    } else {
                                        engage(target);
                                    }
                                }
                            }
                        }
                        break;

                    case 9:
                        if (timer <= 0) {
                            // Arrival means being less than one speed step from targetX and
                            // targetY on both axes, so a walk that overshoots by less than a step
                            // still counts.
                            if (Math.abs(posX - targetX) < speed && Math.abs(posY - targetY) < speed) {
                                releaseSpot();
                                // On arrival: close enough means approach. Otherwise attackMode 0
                                // stops to face the target, and attackMode 1 circles in if the
                                // target is in range or else mostly backs off.
                                if (isTargetWithin(target, 30, 30)) {
                                    approachTarget();
                                    engaged = true;
                                    behaviour = 2;
                                } else if (attackMode == 0) {
                                    direction = directionTo(target.posX, target.posY);
                                    idle();
                                    behaviour = 7;
                                } else if (attackMode == 1) {
                                    if (isTargetInRange(target)) {
                                        engage(target);
                                    } else {
                                        int roll = GameUtils.randomInt(3);

                                        if (roll == 0) {
                                            direction = directionTo(target.posX, target.posY);
                                            idle();
                                            behaviour = 7;
                                        } else {
                                            retreatFrom(61440);
                                        }
                                    }
                                }
                            } else {
                                // moveTo sets behaviour 9 itself, and this line then replaces it
                                // with 7. Because moveTo moves along one axis only, this re-aims
                                // at the same spot along the other axis, and the next decision
                                // comes after that leg.
                                timer = moveTo(targetX, targetY);
                                behaviour = 7;
                            }
                        }
                        break;

                    case 13:
                        // Knockback speed follows the animation frame: 12 px on frames 0, 6 and 7,
                        // 5 to 7 px on frame 1, and 12 to 16 px on frames 2 to 5, with a dust
                        // effect on frame 5; other frames stand still. Once the timer falls to 1
                        // or below, action 23 plays for 10 ticks in behaviour 14.
                        if (timer <= 1) {
                            setAction(23, direction);
                            behaviour = 14;
                            timer = 10;
                        } else {
                            switch (frameIndex) {
                                case 0:
                                case 6:
                                case 7:
                                    setSpeedAlongMove(12288);
                                    break;

                                case 1:
                                    setSpeedAlongMove((5 + GameUtils.randomInt(3)) << 10);
                                    break;

                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                    if (frameIndex == 5) {
                                        spawnEffect(10, 26, posX, posY);
                                    }
                                    setSpeedAlongMove((12 + GameUtils.randomInt(5)) << 10);
                                    break;

                                default:
                                    speedY = 0;
                                    speedX = 0;
                                    break;
                            }
                        }
                        break;

                    case 14:
                        // When dead: the enemy is moved to draw layer -1, the player collects the
                        // orb, bosses free the health-bar focus and other enemies notify the
                        // player's entries. Gold drops, and the body then lies for 240 ticks in
                        // behaviour 15.
                        if (health <= 0) {
                            drawLayer = -1;
                            Actor.player.collectOrb(this);
                            if (boss) {
                                Stage.focusUnit = null;
                            } else {
                                Actor.player.notifyEntries(this);
                            }
                            dropLoot();
                            behaviour = 15;
                            timer = 240;
                        } else if (timer <= 0) {
                            // A surviving type 2 below a quarter of its health has a 1 in 2 chance
                            // to play action 33. The timer is (frames - 1) << 1 because the
                            // subtraction binds before the shift, so 6 frames give 10 ticks.
                            if (health < maxLife / 4 && type == 2 && GameUtils.randomInt(2) == 0) {
                                speedY = 0;
                                speedX = 0;
                                behaviour = 4;
                                // Action 33 is played plain when the player is to the right and
                                // with the left sign bit set (0x80000021) otherwise.
                                if (posX < Actor.player.posX) {
                                    setAction(33);
                                } else {
                                    setAction(0x80000021);
                                }
                                timer = spriteSet.getActionFrameCount(33) - 1 << 1;
                            } else {
                                speedY = 0;
                                speedX = 0;
                                behaviour = 7;
                            }
                        }
                        break;

                    case 15:
                        // While lying, the enemy is the player's target whenever the player is
                        // within a 20 px box, and is cleared otherwise. With under 10 ticks left
                        // it plays action 28 and moves to behaviour 16.
                        if (timer < 10) {
                            behaviour = 16;
                            setAction(28, direction);
                        } else if (isNear(Actor.player, 20, 20)) {
                            Actor.player.setTarget(this);
                        } else {
                            Actor.player.clearTarget(this);
                        }
                        break;

                    case 16:
                        // The timer keeps falling after behaviour 15 hands over at 10, so this
                        // runs once it goes negative. Bosses call claimSlot, others releaseSlot,
                        // and the player's target is cleared.
                        if (timer < 0) {
                            if (boss) {
                                claimSlot();
                            } else {
                                releaseSlot();
                            }
                            Actor.player.clearTarget(this);
                        }
                        break;

                    case 20:
                        // After fleeing the enemy either tries a fresh close attack or waits 3
                        // ticks and decides again, each half the time.
                        if (timer <= 0) {
                            if (GameUtils.randomInt(2) == 0) {
                                approachTarget();
                                engaged = true;
                                behaviour = 2;
                            } else {
                                timer = 3;
                                behaviour = 7;
                            }
                        }
                        break;
                }
                break;
            }
            case 4:
            case 5:
            {
                switch (behaviour) {
                    case 0:
                        // Casters wait here until the timer goes negative, then decide after
                        // randomInt(10) more ticks.
                        if (timer < 0) {
                            behaviour = 7;
                            timer = GameUtils.randomInt(10);
                        }
                        break;

                    case 2:
                        // The controller position is the camera's top-left in pixels; the screen is
                        // 240 by 320, with a 60 px margin beyond it.
                        int cameraLeft = controller.getCanvas().cameraX >> 10;
                        int cameraTop = controller.getCanvas().cameraY >> 10;
                        int edge = 0;
                        int offScreen = 0;
                        switch (direction) {
                            // Each case takes the trailing body edge and tests whether it has
                            // passed the camera edge plus a 60 px margin. Since placeAtSpawn
                            // stretched that edge to the chain length, the whole chain must leave
                            // the screen first.
                            case Integer.MIN_VALUE:
                                edge = (posX >> 10) + bodyRight;
                                if (edge < cameraLeft - 60) {
                                    offScreen = 1;
                                }
                                break;

                            case 0:
                                edge = (posX >> 10) + bodyLeft;
                                if (edge > cameraLeft + 240 + 60) {
                                    offScreen = 1;
                                }
                                break;

                            case 1:
                                edge = (posY >> 10) + bodyBottom;
                                if (edge < cameraTop - 60) {
                                    offScreen = 1;
                                }
                                break;

                            case 2:
                                edge = (posY >> 10) + bodyTop;
                                if (edge > cameraTop + 320 + 60) {
                                    offScreen = 1;
                                }
                                break;
                        }
                        // Fully off screen and still alive, the caster stops and returns to
                        // waiting for 10 ticks. Otherwise it hits the target on contact while the
                        // target's mode is below 16.
                        if (offScreen != 0) {
                            if (health > 0) {
                                behaviour = 0;
                                timer = 10;
                                speedY = 0;
                                speedX = 0;
                            }
                        } else if (hitsActor(target, 1) && target.mode < 16) {
                            attack(target);
                        }
                        break;

                    case 5:
                        // When the cast animation's timer ends, magic 14 is fired and the caster
                        // goes back to waiting for 10 ticks.
                        if (timer <= 0) {
                            spawnMagic(14);
                            behaviour = 0;
                            timer = 10;
                            speedY = 0;
                            speedX = 0;
                        }
                        break;

                    case 7:
                        if (timer < 0) {
                            // The roll and the direction are drawn separately. A 1/4 roll casts
                            // (action 15, behaviour 5) and the rest pick the sweep (action 31,
                            // behaviour 23) in a random direction.
                            int roll = GameUtils.randomInt(4);
                            int directionIndex = GameUtils.randomInt(4);

                            if (roll == 0) {
                                setCasterAction(15, DIRECTION_VALUES[directionIndex]);
                                behaviour = 5;
                                timer = spriteSet.getActionFrameCount(actionId);
                            } else {
                                setCasterAction(31, DIRECTION_VALUES[directionIndex]);
                                behaviour = 23;
                                timer = spriteSet.getActionFrameCount(actionId) - 1;
                            }
                        }
                        break;

                    case 13:
                        // After the knockback animation ends, the last frame is held, an effect is
                        // spawned and behaviour 19 hides the caster in paint for 5 ticks.
                        if (isAnimDone()) {
                            speedY = 0;
                            speedX = 0;
                            frameIndex = spriteSet.getActionFrameCount(actionId) - 1;
                            behaviour = 19;
                            timer = 5;
                            spawnEffect(30, 26, posX, posY);
                        }
                        break;

                    case 14:
                        if (timer <= 0) {
                            speedY = 0;
                            speedX = 0;
                            if (health <= 0) {
                                Actor.player.collectOrb(this);
                                behaviour = 15;
                                timer = 240;
                                if (boss) {
                                    Stage.focusUnit = null;
                                } else {
                                    Actor.player.notifyEntries(this);
                                }
                                dropLoot();
                            } else {
                                behaviour = 7;
                            }
                        }
                        break;

                    case 15:
                        if (timer < 10) {
                            behaviour = 16;
                            setCasterAction(28, direction);
                        } else if (isNear(Actor.player, 20, 20)) {
                            Actor.player.setTarget(this);
                        } else {
                            Actor.player.clearTarget(this);
                        }
                        break;

                    case 16:
                        if (timer < 0) {
                            if (boss) {
                                claimSlot();
                            } else {
                                releaseSlot();
                            }
                            Actor.player.clearTarget(this);
                        }
                        break;

                    case 19:
                        if (timer < 0) {
                            behaviour = 14;
                            setCasterAction(23, direction);
                            timer = 1;
                        }
                        break;

                    case 23:
                        if (timer <= 0) {
                            // The sweep starts: mode 1 keeps the caster where it is, sets the body
                            // extent from the chain, and moves it at full speed in its facing
                            // direction.
                            behaviour = 2;
                            setCasterAction(1, direction);
                            copyDirectionSpeed(this, speed);
                        }
                        break;
                }
                break;
            }
            case 8:
            case 73:
            {
                // Grabber types 8 and 73 always target the player and act on their own mode rather
                // than behaviour: 0 waits, 3 charges, 16 holds the player, 18 recovers.
                target = Actor.player;
                int distance = distanceTo(target.posX, target.posY);
                switch (mode) {
                    case 0:
                        // While waiting, speed along the facing is held at zero. Since timer is
                        // decremented every tick, the == 0 test fires once, and the grabber then
                        // charges in mode 3.
                        copyDirectionSpeed(this, 0);
                        if (timer == 0) {
                            mode = 3;
                            copyDirectionSpeed(this, speed);
                            setAction(3, direction);
                        }
                        break;

                    case 3:
                        // Within 20 px of a player who is still up, both grabber and player enter
                        // action 16 and mode 16, and the player's timer is set to the same hold
                        // length so both end together.
                        if (distance <= 20 && target.mode < 18) {
                            if (type == 8) {
                                timer = holdTime;
                            } else {
                                timer = Animation.get(73).getActionFrameCount(2);
                            }
                            target.timer = timer;
                            setAction(16, direction);
                            target.reverseDirection(this, 0);
                            target.setAction(16, target.direction);
                            copyDirectionSpeed(this, 0);
                            mode = 16;
                            target.mode = 16;
                        }
                        break;

                    case 16:
                        if (distance <= 20 && target.mode < 18) {
                            // Type 8 hits when timer % 10 is 9 and type 73 when it is 4, one hit
                            // per 10 ticks; a 60-tick hold hits at 59, 49, 39, 29, 19 and 9. The
                            // player's timer is saved and restored so the hit does not change the
                            // hold length.
                            if (type == 8 && timer % 10 == 9 || type == 73 && timer % 10 == 4) {
                                int savedTimer = target.timer;
                                attack(target);
                                target.timer = savedTimer;
                            }
                        } else if (target.mode >= 18) {
                            target.timer = 0;
                        }
                        if (timer == 0) {
                            // Type 8 plays recovery action 18 for the length of animation 8's
                            // action 3. Type 73 instead ends the run at once.
                            if (type == 8) {
                                setAction(18, direction);
                                timer = Animation.get(8).getActionFrameCount(3);
                            } else {
                                mode = 23;
                                // While more runs remain, the grabber jumps back to spawn and
                                // waits again. With stepIndex starting at 0 and stepCount 3 that
                                // gives three runs, and the last one releases the slot.
                                if (stepIndex < stepCount - 1) {
                                    posX = spawnX;
                                    posY = spawnY;
                                    timer = Animation.get(73).getActionFrameCount(2);
                                    setAction(0, direction);
                                    stepIndex++;
                                } else {
                                    releaseSlot();
                                }
                            }
                        }
                        break;

                    case 18:
                        if (timer == 0) {
                            mode = 23;
                            if (stepIndex < stepCount - 1) {
                                posX = spawnX;
                                posY = spawnY;
                                timer = Animation.get(8).getActionFrameCount(0);
                                setAction(0, direction);
                                stepIndex++;
                            } else {
                                releaseSlot();
                            }
                        }
                        break;
                }
                // Returns instead of breaking, so grabbers never get the boss check, damage over
                // time or the hit reaction that follow the switch.
                return;
            }
            case 23:
            {
                switch (behaviour) {
                    case 0:
                        moveByMode();
                        break;

                    case 2:
                        if (engaged) {
                            if (timer > 0) {
                                if (canTarget(target)) {
                                    engaged = false;
                                    if (target.mode < 18) {
                                        attack(target);
                                    }
                                }
                            } else {
                                engaged = false;
                            }
                        } else if (timer <= 0) {
                            // Type 23 has its own tables. Within 30 px it flips a coin between
                            // approaching and idling. Within 60 px it splits three ways between
                            // casting (action 3), vanishing (action 30, behaviour 12) and
                            // circling.
                            if (isTargetWithin(target, 30, 30)) {
                                int roll = GameUtils.randomInt(2);

                                if (roll == 0) {
                                    approachTarget();
                                    engaged = true;
                                } else {
                                    behaviour = 7;
                                    idle();
                                }
                            } else if (isTargetWithin(target, 60, 60)) {
                                int roll = GameUtils.randomInt(3);

                                if (roll == 0) {
                                    setAction(3, direction);
                                    behaviour = 5;
                                    timer = spriteSet.getActionFrameCount(actionId);
                                    speedY = 0;
                                    speedX = 0;
                                } else if (roll == 1) {
                                    setAction(30, direction);
                                    behaviour = 12;
                                    timer = spriteSet.getActionFrameCount(actionId);
                                } else {
                                    engage(Actor.player);
                                }
                            } else {
                                engage(Actor.player);
                            }
                        }
                        break;

                    // During the cast, magic 2 is fired on frame 7. When the timer ends, the enemy
                    // stops and decides again after 3 ticks.
                    case 5:
                        if (timer <= 0) {
                            behaviour = 7;
                            timer = 3;
                            speedY = 0;
                            speedX = 0;
                        } else if (frameIndex == 7) {
                            spawnMagic(2);
                        }
                        break;

                    case 6:
                        if (timer <= 0) {
                            behaviour = 7;
                        }
                        break;

                    case 7:
                        if (timer <= 0) {
                            target = Actor.player;
                            int distance = distanceTo(target.posX, target.posY);
                            // Unlike the first group, type 23 keeps circling in when the player is
                            // far away instead of walking home.
                            if (distance > 160) {
                                engage(target);
                            } else if (isTargetWithin(target, bodyRight + target.bodyRight + 2, bodyRight + target.bodyRight + 2)) {
                                approachTarget();
                                engaged = true;
                                behaviour = 2;
                            } else if (isTargetWithin(target, 60, 60)) {
                                int roll = GameUtils.randomInt(2);

                                if (roll == 0) {
                                    setAction(3, direction);
                                    behaviour = 5;
                                    timer = spriteSet.getActionFrameCount(actionId);
                                } else {
                                    setAction(30, direction);
                                    behaviour = 12;
                                    timer = spriteSet.getActionFrameCount(actionId);
                                }
                            } else {
                                int roll = GameUtils.randomInt(3);
                                switch (roll) {
                                    case 0:
                                        idle();
                                        break;

                                    case 1:
                                        setAction(30, direction);
                                        behaviour = 12;
                                        timer = spriteSet.getActionFrameCount(actionId);
                                        break;

                                    case 2:
                                        engage(target);
                                        break;
                                }
                            }
                        }
                        break;

                    case 9:
                        if (timer <= 0) {
                            timer = moveTo(targetX, targetY);
                            behaviour = 7;
                        }
                        break;

                    case 11:
                        if (isAnimDone()) {
                            approachTarget();
                            engaged = true;
                            behaviour = 2;
                        }
                        break;

                    case 12:
                        // After the vanish animation, the enemy reappears 30 px behind the player,
                        // on the side opposite the player's facing, and takes the player's facing
                        // too. It then plays action 31 and attacks once that animation ends in
                        // behaviour 11.
                        if (timer <= 0) {
                            behaviour = 11;
                            direction = Actor.player.direction;
                            switch (direction) {
                                case Integer.MIN_VALUE:
                                    posY = Actor.player.posY;
                                    posX = Actor.player.posX + 30720;
                                    break;

                                case 0:
                                    posY = Actor.player.posY;
                                    posX = Actor.player.posX - 30720;
                                    break;

                                case 1:
                                    posX = Actor.player.posX;
                                    posY = Actor.player.posY + 30720;
                                    break;

                                case 2:
                                    posX = Actor.player.posX;
                                    posY = Actor.player.posY - 30720;
                                    break;
                            }
                            setAction(31, direction);
                            timer = spriteSet.getActionFrameCount(actionId);
                        }
                        break;

                    case 13:
                        // Type 23 skips the down state after knockback and goes back to deciding
                        // after 3 ticks; while knocked back it slides 2 px per tick.
                        if (timer <= 0) {
                            if (type == 23) {
                                behaviour = 7;
                                timer = 3;
                            } else {
                                setAction(23, direction);
                                behaviour = 14;
                                timer = 10;
                            }
                        } else if (type == 23) {
                            setSpeedAlongMove(2048);
                        }
                        break;

                    case 14:
                        // Type 23 has no lying stage: at death it pays out and calls claimSlot
                        // straight away.
                        if (timer <= 0) {
                            speedY = 0;
                            speedX = 0;
                            if (health <= 0) {
                                Actor.player.collectOrb(this);
                                if (boss) {
                                    Stage.focusUnit = null;
                                } else {
                                    Actor.player.notifyEntries(this);
                                }
                                dropLoot();
                                claimSlot();
                            }
                        }
                        break;

                    case 16:
                        if (timer < 0) {
                            claimSlot();
                            if (!boss) {
                                Actor.player.notifyEntries(this);
                            }
                        }
                        break;
                }
                break;
            }
            case 33:
            case 75:
            {
                switch (behaviour) {
                    case 0:
                        // Types 33 and 75 stay dormant until the player enters their aggro square,
                        // then decide after 2 ticks.
                        if (isTargetInRange(target)) {
                            behaviour = 7;
                            timer = 2;
                        }
                        break;

                    case 2:
                        if (engaged) {
                            if (timer > 0) {
                                if (canTarget(target)) {
                                    engaged = false;
                                    if (target.mode < 18) {
                                        attack(target);
                                    }
                                }
                            } else {
                                engaged = false;
                            }
                        } else if (timer <= 0) {
                            if (isTargetWithin(target, 30, 30)) {
                                int roll = GameUtils.randomInt(2);
                                switch (roll) {
                                    case 0:
                                        approachTarget();
                                        engaged = true;
                                        break;

                                    case 1:
                                        behaviour = 7;
                                        idle();
                                        break;
                                }
                            } else if (isTargetWithin(target, 60, 60)) {
                                // Within 60 px, type 33 always uses action 3. Type 75 picks action
                                // 15 two times in three and action 3 otherwise; both run in
                                // behaviour 5.
                                switch (type) {
                                    case 33:
                                        behaviour = 5;
                                        setAction(3, direction);
                                        timer = spriteSet.getActionFrameCount(actionId);
                                        break;

                                    case 75:
                                        if (GameUtils.randomInt(3) != 0) {
                                            setAction(15, direction);
                                        } else {
                                            setAction(3, direction);
                                        }
                                        behaviour = 5;
                                        timer = spriteSet.getActionFrameCount(actionId);
                                        break;
                                }
                            } else {
                                behaviour = 7;
                                idle();
                            }
                        }
                        break;

                    case 5:
                        if (timer <= 0) {
                            behaviour = 7;
                            if (mode != 0) {
                                setAction(0, direction);
                            }
                            timer = 3;
                            speedY = 0;
                            speedX = 0;
                        } else {
                            // Type 75 fires a projectile at the player on frame 5 of action 3 and
                            // casts magic 4 or 13 on frame 12 of action 15. Its break leaves the
                            // behaviour switch, so the contact attack below applies only to type
                            // 33.
                            if (type == 75) {
                                switch (mode) {
                                    case 3:
                                        if (frameIndex == 5) {
                                            spawnProjectile(Actor.player.posX, Actor.player.posY, 5, this, null);
                                        }
                                        break;

                                    case 15:
                                        if (frameIndex == 12) {
                                            if (GameUtils.randomInt(2) == 0) {
                                                spawnMagic(4);
                                            } else {
                                                spawnMagic(13);
                                            }
                                        }
                                        break;
                                }
                                break;
                            }
                            // Type 33's action 3 tries a contact hit every tick and spawns an
                            // effect on frame 17.
                            if (mode == 3) {
                                if (canTarget(target) && target.mode < 18) {
                                    attack(target);
                                }
                                if (frameIndex == 17) {
                                    spawnEffect(1, 55, posX, posY);
                                }
                            }
                        }
                        break;

                    case 6:
                        // After being hurt, type 33 strikes back at once with action 3, while type
                        // 75 goes back to deciding.
                        if (timer <= 0) {
                            if (type == 33) {
                                behaviour = 5;
                                setAction(3, direction);
                                timer = spriteSet.getActionFrameCount(actionId);
                            } else {
                                behaviour = 7;
                            }
                        }
                        break;

                    case 7:
                        if (timer <= 0) {
                            target = Actor.player;
                            int distance = distanceTo(target.posX, target.posY);
                            // Beyond 320 px both types fall back to dormant behaviour 0. Type 75
                            // approaches within 100 px and attacks from range anywhere inside a
                            // 240 by 320 px box.
                            if (distance > 320) {
                                behaviour = 0;
                            } else {
                                switch (type) {
                                    case 33:
                                        if (isTargetWithin(target, 50, 50)) {
                                            approachTarget();
                                            engaged = true;
                                            behaviour = 2;
                                        } else {
                                            idle();
                                        }
                                        break;

                                    case 75:
                                        if (isTargetWithin(target, 100, 100)) {
                                            approachTarget();
                                            engaged = true;
                                            behaviour = 2;
                                        } else if (isTargetWithin(target, 240, 320)) {
                                            if (GameUtils.randomInt(3) != 0) {
                                                setAction(15, direction);
                                            } else {
                                                setAction(3, direction);
                                            }
                                            behaviour = 5;
                                            timer = spriteSet.getActionFrameCount(actionId);
                                        } else {
                                            idle();
                                        }
                                        break;
                                }
                            }
                        }
                        break;

                    case 14:
                        // Death is handled once the timer falls to 1 or below, one tick earlier
                        // than the other groups' timer of 0 or less.
                        if (timer <= 1) {
                            speedY = 0;
                            speedX = 0;
                            if (health <= 0) {
                                Actor.player.collectOrb(this);
                                if (boss) {
                                    Stage.focusUnit = null;
                                } else {
                                    Actor.player.notifyEntries(this);
                                }
                                dropLoot();
                                claimSlot();
                            }
                        }
                        break;
                }
                break;
            }

            case 51:
            {
                // Type 51 follows sceneMode rather than behaviour. In scene 0, mode 0 waits out
                // its animation and then holds the last frame of action 16. While in mode 16 it
                // hits the target whenever Stage.sprites[1] touches it. Mode 18 holds its last
                // frame and releases the slot.
                switch (sceneMode) {
                    case 0:
                        switch (mode) {
                            case 0:
                                if (isAnimDone()) {
                                    setAction(16, 0);
                                    frameIndex = frameCount - 1;
                                }
                                break;

                            case 16:
                                if (Stage.sprites[1] != null && hitsActor(Stage.sprites[1], 1)) {
                                    attack(target);
                                }
                                break;

                            case 18:
                                if (isAnimDone()) {
                                    frameIndex = frameCount - 1;
                                    releaseSlot();
                                }
                                break;
                        }
                        break;

                    case 1:
                        // In scene 1 the contact hit runs every tick and magic 24 is fired on
                        // frame 9.
                        if (Stage.sprites[1] != null && hitsActor(Stage.sprites[1], 1)) {
                            attack(target);
                        }
                        if (frameIndex == 9) {
                            spawnMagic(24);
                        }
                        break;
                }
                return;
            }
        }
        // Bosses claim the health-bar focus while alive and, once, get a phase boost at a health
        // threshold: type 5 at half (+10 px per tick speed), type 7 at a third (defense x1.5), type
        // 10 at a fifth (attackPower x1.5), type 23 at a third (heals a third of its maximum).
        if (boss && Stage.taskId != 29) {
            // Focus is taken only when nobody holds it and the boss is not dying, lying or
            // vanishing; Stage.taskId 29 skips the whole boss block.
            if (Stage.focusUnit == null && behaviour != 14 && behaviour != 16 && behaviour != 15) {
                Stage.focusUnit = this;
            }
            // The threshold is checked only while the boss is alive and not hurt, knocked back or
            // down. Other boss types set buffed at once, so they never check again.
            if (!buffed && behaviour != 6 && behaviour != 13 && behaviour != 14 && health > 0) {
                switch (type) {
                    case 5:
                        if (health <= maxLife / 2) {
                            // 10240 adds 10 px per tick to speed, which moveTo and update use for
                            // every later step.
                            speed += 10240;
                            buffed = true;
                            // Each boost opens player dialog 2 at the moment it fires.
                            Actor.player.enterDialog(2);
                        }
                        break;

                    case 7:
                        if (health <= maxLife / 3) {
                            defense = (defense * 3) / 2;
                            buffed = true;
                            Actor.player.enterDialog(2);
                        }
                        break;

                    case 10:
                        if (health <= maxLife / 5) {
                            attackPower = (attackPower * 3) / 2;
                            buffed = true;
                            Actor.player.enterDialog(2);
                        }
                        break;

                    case 23:
                        if (health <= maxLife / 3) {
                            // Healing adds a third of maxLife: with maxLife 300, a boss at 100
                            // goes back to 200.
                            health += (maxLife / 3);
                            buffed = true;
                            Actor.player.enterDialog(2);
                        }
                        break;

                    default:
                        buffed = true;
                        break;
                }
            }
        }
        // Damage over time: damageTimer counts down one per tick and deals 5 damage whenever it
        // is a multiple of 40 before the decrement, so 480 gives 12 hits; values above 480 are
        // left untouched.
        if (damageOverTime) {
            if (damageTimer > 0 && damageTimer <= 480) {
                if (damageTimer-- % 40 == 0) {
                    if (health > 0) {
                        takeDamage(5, null, 3, false);
                    } else {
                        damageOverTime = false;
                        damageTimer = 0;
                    }
                }
            } else if (damageTimer <= 0) {
                damageOverTime = false;
            }
        }
        if (health > 0) {
            // Hit reactions are skipped while knocked back, down, lying or vanishing (behaviours
            // 13 to 17) and in mode 23.
            if ((behaviour < 13 || behaviour > 17)
                && mode != 23) {
                // tryAttack asks the player whether its current attack reaches this enemy this
                // tick. Everything below runs only on a hit.
                if (Actor.player.tryAttack(this)) {
                    if (health <= 0) {
                        System.out.println("hurt error");
                    }
                    // Type 33 in its attack, type 75 in close attack and static types return here.
                    // This is before both the reaction and the Actor.player.attack call at the
                    // end.
                    if (type == 33 && behaviour == 5
                        || type == 75 && behaviour == 2
                        || isStatic()) {
                        return;
                    }
                    // Casters react only while sweeping in mode 1, and the flee check is skipped
                    // when the player is in mode 6 or 22.
                    if (!isCaster() || mode == 1) {
                        if (Actor.player.mode != 6 && Actor.player.mode != 22) {
                            int fleeRoll = GameUtils.randomInt(100);
                            // The flee roll is randomInt(100) less spiritPower / 20, and it counts
                            // only when it lands in 0 up to the type's limit. With spiritPower
                            // 100, rolls 5 to 7 trigger type 1's limit of 3.
                            fleeRoll -= Actor.player.spiritPower / 20;
                            switch (type) {
                                case 1:
                                case 3:
                                case 19:
                                    if (fleeRoll < 3 && fleeRoll >= 0) {
                                        // In player modes 5 and 7 the flee animation is not
                                        // started, but the return still skips the hit.
                                        if (Actor.player.mode != 5 && Actor.player.mode != 7) {
                                            flee();
                                        }
                                        return;
                                    }
                                    break;

                                case 2:
                                case 6:
                                case 7:
                                    if (fleeRoll < 10 && fleeRoll >= 0) {
                                        if (Actor.player.mode != 5 && Actor.player.mode != 7) {
                                            flee();
                                        }
                                        return;
                                    }
                                    break;

                                case 9:
                                case 10:
                                    if (fleeRoll < 15 && fleeRoll >= 0) {
                                        if (Actor.player.mode != 5 && Actor.player.mode != 7) {
                                            flee();
                                        }
                                        return;
                                    }
                                    break;

                                // Type 23 vanishes on its roll instead of fleeing and reappears
                                // behind the player through behaviour 12.
                                case 23:
                                    if (fleeRoll < 20 && fleeRoll >= 0) {
                                        setAction(30, direction);
                                        behaviour = 12;
                                        timer = spriteSet.getActionFrameCount(actionId);
                                        return;
                                    }
                                    break;
                            }
                        }
                        int effectAction = 0;
                        int effectDy = 0;
                        // The hit effect is placed above or below the enemy by facing, with 20, 10
                        // or 55 plus randomRemainder(15) pixels as the base; the minus is applied
                        // before the shift.
                        switch (direction) {
                            case Integer.MIN_VALUE:
                            case 0:
                                effectAction = GameUtils.randomInt(2);
                                effectDy = -(20 + GameUtils.randomRemainder(15)) << 10;
                                break;

                            case 1:
                                effectAction = GameUtils.randomInt(2);
                                effectDy = (10 + GameUtils.randomRemainder(15)) << 10;
                                break;

                            case 2:
                                effectAction = GameUtils.randomInt(2);
                                effectDy = -(55 + GameUtils.randomRemainder(15)) << 10;
                                break;
                        }
                        // For casters the effect is drawn at the player's position, since the
                        // caster body is a long chain.
                        if (isCaster()) {
                            spawnEffect(effectAction, 35, Actor.player.posX, Actor.player.posY + effectDy);
                        } else {
                            spawnEffect(effectAction, 35, posX, posY + effectDy);
                            // Flyers only enter the hurt state in place. Walkers are pushed by
                            // copyDirectionSpeed with the player. Player modes 2, 3 and 4 give
                            // hurt pushes of 8, 8 and 12 px for 5, 6 and 8 ticks, and modes 5, 6,
                            // 7 and 22 give a 9 px knockback into behaviour 13.
                            if (isFlyer()) {
                                behaviour = 6;
                                speedY = 0;
                                speedX = 0;
                            } else {
                                switch (Actor.player.mode) {
                                    case 2:
                                        timer = 5;
                                        setAction(16, direction);
                                        copyDirectionSpeed(Actor.player, 8192);
                                        behaviour = 6;
                                        break;

                                    case 3:
                                        timer = 6;
                                        setAction(17, direction);
                                        copyDirectionSpeed(Actor.player, 8192);
                                        behaviour = 6;
                                        break;

                                    case 4:
                                        timer = 8;
                                        setAction(16, direction);
                                        copyDirectionSpeed(Actor.player, 12288);
                                        behaviour = 6;
                                        break;

                                    case 5:
                                    case 6:
                                    case 7:
                                    case 22:
                                        if (type == 23) {
                                            timer = 5;
                                            setAction(17, direction);
                                            copyDirectionSpeed(Actor.player, 9216);
                                            behaviour = 13;
                                        } else {
                                            timer = spriteSet.getActionFrameCount(12);
                                            setAction(18, direction);
                                            copyDirectionSpeed(Actor.player, 9216);
                                            behaviour = 13;
                                        }
                                        break;
                                }
                            }
                        }
                        // The player's attack is applied last, after the enemy's reaction has been
                        // chosen.
                        Actor.player.attack(this);
                    }
                }
            }
        } else if (!isCaster() && (behaviour < 13 || behaviour > 17) && mode != 23) {
            releaseSlot();
            System.out.println(new StringBuffer("enemyDie error!state:").append(mode).append("mode:").append(behaviour).toString());
        }
    }

    /**
     * Types 4, 5, 8, 51 and 73 report false here; every other type reports true.
     */
    public final boolean isAttackable() {
        switch (type) {
            case 4:
            case 5:
            case 8:
            case 51:
            case 73:
                return false;
        }
        return true;
    }

    /**
     * Flee plays action 29 for its whole length and then goes to behaviour 20. It also starts the
     * player's cast effect.
     */
    private void flee() {
        setAction(29, direction);
        behaviour = 20;
        timer = spriteSet.getActionFrameCount(actionId);
        Actor.player.startCastEffect();
    }

    public final void update() {
        // The animation advances even while paused, so frozen enemies still animate.
        advanceFrame();
        if (paused) {
            return;
        }
        // Speeds are copied into this tick's step first; the wall checks and turns below work on
        // these copies and on speedX and speedY.
        stepX = speedX;
        stepY = speedY;
        // Walking enemies check walls ahead only while alive and not hurt or knocked back. When
        // blocked: roaming enemies wander in another direction, enemies also moving across turn
        // toward that motion, enemies deciding or walking detour by probeGap, and the rest start
        // roaming.
        if (isShooter()) {
            if (!Stage.busy && !Stage.paused) {
                if (behaviour != 6 && behaviour != 13 && health > 0) {
                    int gap = 0;
                    switch (direction) {
                        case Integer.MIN_VALUE: {
                            gap = 0;
                            blockFromLeft(Actor.player);
                            if (blockedLeft()) {
                                if (behaviour == 0) {
                                    wander(Integer.MIN_VALUE);
                                } else if (speedY > 0) {
                                    setAction(1, 2);
                                } else if (speedY < 0) {
                                    setAction(1, 1);
                                } else if (behaviour == 7 || behaviour == 9) {
                                    gap = probeGap(Integer.MIN_VALUE);
                                    // The detour goes sideways by probeGap pixels, so a gap of 12
                                    // gives moveTo(posX, posY + 12288), with one extra tick. A gap
                                    // of 0 sets timer to 0 so the decision runs again at once.
                                    timer = moveTo(posX, posY + (gap << 10)) + 1;
                                    behaviour = 7;
                                    if (gap == 0) {
                                        timer = 0;
                                    }
                                } else {
                                    behaviour = 0;
                                    wander(Integer.MIN_VALUE);
                                }
                            }
                            break;
                        }

                        case 0:
                            gap = 0;
                            blockFromRight(Actor.player);
                            if (blockedRight()) {
                                if (behaviour == 0) {
                                    wander(0);
                                } else if (speedY > 0) {
                                    setAction(1, 2);
                                } else if (speedY < 0) {
                                    setAction(1, 1);
                                } else if (behaviour == 7 || behaviour == 9) {
                                    gap = probeGap(0);
                                    timer = moveTo(posX, posY + (gap << 10)) + 1;
                                    behaviour = 7;
                                    if (gap == 0) {
                                        timer = 0;
                                    }
                                } else {
                                    behaviour = 0;
                                    wander(0);
                                }
                            }
                            break;

                        case 1:
                            gap = 0;
                            blockFromTop(Actor.player);
                            if (blockedAbove()) {
                                if (behaviour == 0) {
                                    wander(1);
                                } else if (speedX > 0) {
                                    setAction(1, 0);
                                } else if (speedX < 0) {
                                    setAction(1, Integer.MIN_VALUE);
                                } else if (behaviour == 7 || behaviour == 9) {
                                    gap = probeGap(1);
                                    timer = moveTo(posX + (gap << 10), posY) + 1;
                                    behaviour = 7;
                                    if (gap == 0) {
                                        timer = 0;
                                    }
                                } else {
                                    behaviour = 0;
                                    wander(1);
                                }
                            }
                            break;

                        case 2:
                            gap = 0;
                            blockFromBottom(Actor.player);
                            if (blockedBelow()) {
                                if (behaviour == 0) {
                                    wander(2);
                                } else if (speedX > 0) {
                                    setAction(1, 0);
                                } else if (speedX < 0) {
                                    setAction(1, Integer.MIN_VALUE);
                                } else if (behaviour == 7 || behaviour == 9) {
                                    gap = probeGap(2);
                                    timer = moveTo(posX + (gap << 10), posY) + 1;
                                    behaviour = 7;
                                    if (gap == 0) {
                                        timer = 0;
                                    }
                                } else {
                                    behaviour = 0;
                                    wander(2);
                                }
                            }
                            break;
                    }
                } else {
                    // Hurt and knocked-back walkers keep their copied step, but their speed is
                    // zeroed unless knocked back. The wall check matching the direction of the
                    // remaining step still runs.
                    if (behaviour != 13) {
                        speedY = 0;
                        speedX = 0;
                    }
                    if (stepX < 0) {
                        blockedLeft();
                    } else if (stepX > 0) {
                        blockedRight();
                    } else if (stepY < 0) {
                        blockedAbove();
                    } else if (stepY > 0) {
                        blockedBelow();
                    }
                }
            }
        } else if (isStatic()) {
            // A charging grabber (mode 3) that hits a wall stops: type 8 goes to recovery action
            // 18 and type 73 to the hold action 16, each with its timer set.
            if (!Stage.busy && mode == 3) {
                boolean blocked = false;
                switch (direction) {
                    case Integer.MIN_VALUE:
                        if (blockedLeft()) {
                            blocked = true;
                        }
                        break;

                    case 0:
                        if (blockedRight()) {
                            blocked = true;
                        }
                        break;

                    case 1:
                        if (blockedAbove()) {
                            blocked = true;
                        }
                        break;

                    case 2:
                        if (blockedBelow()) {
                            blocked = true;
                        }
                        break;
                }
                if (blocked) {
                    copyDirectionSpeed(this, 0);
                    if (type == 8) {
                        setAction(18, direction);
                        timer = Animation.get(8).getActionFrameCount(3);
                    } else {
                        setAction(16, direction);
                        timer = Animation.get(73).getActionFrameCount(2);
                    }
                }
            }
        } else if (type == 51 && posY > Actor.player.posY && isAnimDone()) {
            switch (sceneMode) {
                case 0:
                    if (mode == 16) {
                        setAction(18, 0);
                    }
                    break;
                case 1:
                    frameIndex = frameCount - 1;
                    releaseSlot();
                    break;
            }
        }
        // The position moves only after all wall checks, by the possibly changed stepX and stepY.
        posX += stepX;
        posY += stepY;
        // The overlay sprite is kept on the enemy's position each tick.
        if (!hasNoOverlay()) {
            overlay.posX = posX;
            overlay.posY = posY;
        } else if (overlay != null) {
            // For a type with no overlay, its position is parked at 0,0 rather than following the
            // enemy.
            overlay.posY = overlay.posX = 0;
        }
    }

    private void approachTarget() {
        // Turns to face the target and plays action 2 for its full length while standing;
        // behaviour 2 lands the hit during that time.
        setAction(2, directionTo(target.posX, target.posY));
        timer = spriteSet.getActionFrameCount(actionId);
        speedX = 0;
        speedY = 0;
    }

    /**
     * Returns the larger of the two axis distances in pixels; a target 50 px right and 80 px up
     * gives 80.
     */
    private int distanceTo(int x, int y) {
        int distance = 0;
        int dx = x - posX;
        int dy = y - posY;
        if (dx < 0) {
            dx = -dx;
        }
        if (dy < 0) {
            dy = -dy;
        }
        if (dx > dy) {
            distance = dx;
        } else {
            distance = dy;
        }
        return distance >> 10;
    }

    /**
     * Picks the dominant axis, so ties go vertical: a target exactly diagonal, or at the same
     * point, gives 2 if below and 1 otherwise.
     */
    private int directionTo(int x, int y) {
        int direction = 0;
        int dx = x - posX;
        int dy = y - posY;
        int absX = dx;
        int absY = dy;
        if (absX < 0) {
            absX = -absX;
        }
        if (absY < 0) {
            absY = -absY;
        }
        if (absX > absY) {
            if (dx > 0) {
                direction = 0;
            } else {
                direction = Integer.MIN_VALUE;
            }
        } else if (dy > 0) {
            direction = 2;
        } else {
            direction = 1;
        }
        return direction;
    }

    /**
     * Walks back to spawn; returningHome makes moveByMode wait out the walk before roaming
     * again.
     */
    private void returnHome() {
        // moveTowards returns the ticks the walk needs, and that count becomes the timer that
        // moveByMode waits out.
        timer = moveTowards(spawnX, spawnY);
        returningHome = true;
        behaviour = 0;
    }

    /**
     * Reserves (x, y) unless an enemy in another slot already holds a spot within 5 px on both
     * axes; distance is not used. A successful claim is added even when this enemy already holds one.
     */
    private boolean claimSpot(int x, int y, int distance) {
        for (int index = 0; index < claimedSpots.size(); index++) {
            int spot[] = (int[]) claimedSpots.elementAt(index);
            // Spots within 5120, which is 5 px, on both axes count as taken, but entries with this
            // enemy's own slot are ignored so it can reuse its area.
            if (spot[0] != slot && Math.abs(spot[1] - x) < 5120 && Math.abs(spot[2] - y) < 5120) {
                return false;
            }
        }
        int newSpot[];
        (newSpot = new int[3])[0] = slot;
        newSpot[1] = x;
        newSpot[2] = y;
        claimedSpots.addElement(newSpot);
        return true;
    }

    private void engage(Actor actor) {
        int distance = 0;
        // The ring size depends on current distance: 100 px or more aims 100 px from the target,
        // 31 to 99 px aims 60 px, and closer aims 30 px minus half speed, so speed 4096 gives
        // 28672, that is 28 px.
        if ((distance = distanceTo(actor.posX, actor.posY)) >= 100) {
            moveAroundTarget(actor, 102400);
        } else if (distance <= 100 && distance > 30) {
            moveAroundTarget(actor, 61440);
        } else {
            moveAroundTarget(actor, 30720 - speed / 2);
        }
    }

    private void moveAroundTarget(Actor actor, int distance) {
        // Behaviour 9 is set first, and moveTo sets it again, so a failed search that ends in
        // retreat or idle leaves the enemy walking or standing in 9.
        behaviour = 9;
        int dx = posX - actor.posX;
        int dy = posY - actor.posY;
        int absX = dx > 0 ? dx : -dx;
        int absY = dy > 0 ? dy : -dy;
        // The enemy's quadrant around the target and its dominant axis set the order of three
        // candidate spots on the target's axes. Each spot must be tile type 0 and claimable. An
        // enemy left of and above the target, more left than above, tries left, then below, then
        // above. If all three fail, it backs off 60 px two times in three and idles otherwise.
        if (dx < 0) {
            if (dy < 0) {
                if (absX > absY) {
                    if (stage.tileMap.hasTileType(actor.posX - distance, actor.posY, 0) && claimSpot(actor.posX - distance, actor.posY, distance)) {
                        timer = moveTo(actor.posX - distance, actor.posY);
                    } else if (stage.tileMap.hasTileType(actor.posX, actor.posY + distance, 0) && claimSpot(actor.posX, actor.posY + distance, distance)) {
                        timer = moveTo(actor.posX, actor.posY + distance);
                    } else if (stage.tileMap.hasTileType(actor.posX, actor.posY - distance, 0) && claimSpot(actor.posX, actor.posY - distance, distance)) {
                        timer = moveTo(actor.posX, actor.posY - distance);
                    } else if (GameUtils.randomInt(3) != 0) {
                        retreatFrom(61440);
                    } else {
                        idle();
                    }
                } else if (stage.tileMap.hasTileType(actor.posX, actor.posY - distance, 0) && claimSpot(actor.posX, actor.posY - distance, distance)) {
                    timer = moveTo(actor.posX, actor.posY - distance);
                } else if (stage.tileMap.hasTileType(actor.posX + distance, actor.posY, 0) && claimSpot(actor.posX + distance, actor.posY, distance)) {
                    timer = moveTo(actor.posX + distance, actor.posY);
                } else if (stage.tileMap.hasTileType(actor.posX - distance, actor.posY, 0) && claimSpot(actor.posX - distance, actor.posY, distance)) {
                    timer = moveTo(actor.posX - distance, actor.posY);
                } else if (GameUtils.randomInt(3) != 0) {
                    retreatFrom(61440);
                } else {
                    idle();
                }
            } else if (absX > absY) {
                if (stage.tileMap.hasTileType(actor.posX - distance, actor.posY, 0) && claimSpot(actor.posX - distance, actor.posY, distance)) {
                    timer = moveTo(actor.posX - distance, actor.posY);
                } else if (stage.tileMap.hasTileType(actor.posX, actor.posY + distance, 0) && claimSpot(actor.posX, actor.posY + distance, distance)) {
                    timer = moveTo(actor.posX, actor.posY + distance);
                } else if (stage.tileMap.hasTileType(actor.posX, actor.posY - distance, 0) && claimSpot(actor.posX, actor.posY - distance, distance)) {
                    timer = moveTo(actor.posX, actor.posY - distance);
                } else if (GameUtils.randomInt(3) != 0) {
                    retreatFrom(61440);
                } else {
                    idle();
                }
            } else if (stage.tileMap.hasTileType(actor.posX, actor.posY + distance, 0) && claimSpot(actor.posX, actor.posY + distance, distance)) {
                timer = moveTo(actor.posX, actor.posY + distance);
            } else if (stage.tileMap.hasTileType(actor.posX - distance, actor.posY, 0) && claimSpot(actor.posX - distance, actor.posY, distance)) {
                timer = moveTo(actor.posX - distance, actor.posY);
            } else if (stage.tileMap.hasTileType(actor.posX + distance, actor.posY, 0) && claimSpot(actor.posX + distance, actor.posY, distance)) {
                timer = moveTo(actor.posX + distance, actor.posY);
            } else if (GameUtils.randomInt(3) != 0) {
                retreatFrom(61440);
            } else {
                idle();
            }
        } else if (dy < 0) {
            if (absX > absY) {
                if (stage.tileMap.hasTileType(actor.posX + distance, actor.posY, 0) && claimSpot(actor.posX + distance, actor.posY, distance)) {
                    timer = moveTo(actor.posX + distance, actor.posY);
                } else if (stage.tileMap.hasTileType(actor.posX, actor.posY + distance, 0) && claimSpot(actor.posX, actor.posY + distance, distance)) {
                    timer = moveTo(actor.posX, actor.posY + distance);
                } else if (stage.tileMap.hasTileType(actor.posX, actor.posY - distance, 0) && claimSpot(actor.posX, actor.posY - distance, distance)) {
                    timer = moveTo(actor.posX, actor.posY - distance);
                } else if (GameUtils.randomInt(3) != 0) {
                    retreatFrom(61440);
                } else {
                    idle();
                }
            } else if (stage.tileMap.hasTileType(actor.posX, actor.posY - distance, 0) && claimSpot(actor.posX, actor.posY - distance, distance)) {
                timer = moveTo(actor.posX, actor.posY - distance);
            } else if (stage.tileMap.hasTileType(actor.posX + distance, actor.posY, 0) && claimSpot(actor.posX + distance, actor.posY, distance)) {
                timer = moveTo(actor.posX + distance, actor.posY);
            } else if (stage.tileMap.hasTileType(actor.posX - distance, actor.posY, 0) && claimSpot(actor.posX - distance, actor.posY, distance)) {
                timer = moveTo(actor.posX - distance, actor.posY);
            } else if (GameUtils.randomInt(3) != 0) {
                retreatFrom(61440);
            } else {
                idle();
            }
        } else if (absX > absY) {
            if (stage.tileMap.hasTileType(actor.posX + distance, actor.posY, 0) && claimSpot(actor.posX + distance, actor.posY, distance)) {
                timer = moveTo(actor.posX + distance, actor.posY);
            } else if (stage.tileMap.hasTileType(actor.posX, actor.posY + distance, 0) && claimSpot(actor.posX, actor.posY + distance, distance)) {
                timer = moveTo(actor.posX, actor.posY + distance);
            } else if (stage.tileMap.hasTileType(actor.posX, actor.posY - distance, 0) && claimSpot(actor.posX, actor.posY - distance, distance)) {
                timer = moveTo(actor.posX, actor.posY - distance);
            } else if (GameUtils.randomInt(3) != 0) {
                retreatFrom(61440);
            } else {
                idle();
            }
        } else if (stage.tileMap.hasTileType(actor.posX, actor.posY + distance, 0) && claimSpot(actor.posX, actor.posY + distance, distance)) {
            timer = moveTo(actor.posX, actor.posY + distance);
        } else if (stage.tileMap.hasTileType(actor.posX - distance, actor.posY, 0) && claimSpot(actor.posX - distance, actor.posY, distance)) {
            timer = moveTo(actor.posX - distance, actor.posY);
        } else if (stage.tileMap.hasTileType(actor.posX + distance, actor.posY, 0) && claimSpot(actor.posX + distance, actor.posY, distance)) {
            timer = moveTo(actor.posX + distance, actor.posY);
        } else if (GameUtils.randomInt(3) != 0) {
            retreatFrom(61440);
        } else {
            idle();
        }
    }

    private void moveByMode() {
        // During a walk home nothing else happens until the timer runs out; the next call then
        // roams normally.
        if (returningHome) {
            if (timer <= 0) {
                returningHome = false;
            }
        } else if (moveMode == MODE_IDLE) {
            // In MODE_IDLE a random wander step is picked whenever the timer runs out. A target in
            // range overrides it with engage, and leaving the aggroRange box steers back,
            // replacing the wander step picked in the same call.
            if (timer <= 0) {
                wander(-1);
            }
            if (isTargetInRange(target)) {
                engage(target);
                return;
            }

            if (posX > spawnX + aggroRange) {
                // Chance 10 makes moveWithChance take the given code on any roll from 0 to 9, so
                // the enemy heads straight back toward spawn on the side it left.
                moveWithChance(-1, 1, 10, Integer.MIN_VALUE);
            } else if (posX < spawnX - aggroRange) {
                moveWithChance(-1, 2, 10, 0);
            } else if (posY > spawnY + aggroRange) {
                moveWithChance(-1, 3, 10, 1);
            } else if (posY < spawnY - aggroRange) {
                moveWithChance(-1, 4, 10, 2);
            }
        } else if (moveMode == MODE_PATROL) {
            if (isTargetInRange(target)) {
                engage(target);
            } else if (timer <= 0) {
                // A patroller stands still and turns every 20 ticks to a random one of its three
                // directions.
                timer = 20;
                setAction(0, directions[GameUtils.randomInt(3)]);
            }
        } else if (moveMode == MODE_RETURN) {
            if (isTargetInRange(target)) {
                engage(target);
            } else if (timer > 0) {
                return;
            } else if (Math.abs(spawnX - posX) > speed || Math.abs(spawnY - posY) > speed) {
                if (posX > spawnX - patrolSpan && posX < spawnX + patrolSpan) {
                    idle();
                } else if (GameUtils.randomInt(2) == 0) {
                    timer = moveTowards(spawnX, spawnY);
                } else {
                    idle();
                }
            } else {
                int roll = GameUtils.randomInt(3);
                if (roll == 0) {
                    idle();
                } else if (roll == 1) {
                    timer = moveTowards(spawnX - patrolSpan, spawnY);
                } else if (roll == 2) {
                    timer = moveTowards(spawnX + patrolSpan, spawnY);
                }
            }
        } else if (moveMode == MODE_GUARD) {
            if (isTargetInRange(target)) {
                engage(target);
            } else if (timer > 0) {
                return;
            } else if (Math.abs(spawnX - posX) > speed || Math.abs(spawnY - posY) > speed) {
                if (posY > spawnY - patrolSpan && posY < spawnY + patrolSpan) {
                    idle();
                } else if (GameUtils.randomInt(2) == 0) {
                    timer = moveTowards(spawnX, spawnY);
                } else {
                    idle();
                }
            } else {
                int roll = GameUtils.randomInt(3);
                if (roll == 0) {
                    idle();
                } else if (roll == 1) {
                    timer = moveTowards(spawnX, spawnY - patrolSpan);
                } else if (roll == 2) {
                    timer = moveTowards(spawnX, spawnY + patrolSpan);
                }
            }
        }
    }

    /**
     * Like isTargetInRange but with explicit half-width rangeX and half-height rangeY in pixels, and without
     * the mode >= 18 check.
     */
    private boolean isTargetWithin(Unit2 unit, int rangeX, int rangeY) {
        if (unit.bodyLeft == unit.bodyRight || unit.bodyTop == unit.bodyBottom) {
            return false;
        }
        if (unit.type == 0 && unit.mode == 26) {
            return false;
        }
        // An enemy at x 100 px with rangeX 30 tests the span 70 to 130 px against the unit's body.
        return unit.overlapsRect((posX >> 10) - rangeX, (posY >> 10) - rangeY, (posX >> 10) + rangeX, (posY >> 10) + rangeY);
    }

    private void chargeTarget() {
        // Falls back to the player, so a charge can start before act has set a target.
        if (target == null) {
            target = Actor.player;
        }
        // The charge animation starts with speed zero. Any lunge comes from the per-frame handling
        // in behaviour 3, such as type 7's frame-5 dash.
        setAction(3, directionTo(target.posX, target.posY));
        timer = spriteSet.getActionFrameCount(actionId);
        speedY = 0;
        speedX = 0;
    }

    /**
     * offsetX and offsetY are the camera offset in pixels. Casters also draw a trailing chain of chainLinks
     * copies, 27 px apart, behind the body.
     */
    public final void paint(Graphics graphics, int offsetX, int offsetY) {
        int screenY = (posY >> 10) - offsetY;
        int screenX = (posX >> 10) - offsetX;
        if (isCaster()) {
            // Behaviour 19 is the short hidden phase after a caster's knockback, so nothing is
            // drawn for it.
            if (behaviour == 19) {
                return;
            }
            // While sweeping or casting, the head sprite is drawn chainLinks links behind the
            // body. Its frame comes from the global frame counter modulo action 18's length, and
            // the links are drawn from far to near with a randomRemainder(3) jitter.
            if (mode == 1 || mode == 15 || mode == 16) {
                int chainDx = 0;
                int chainDy = 0;
                int chainAction = 18;
                switch (direction) {
                    case Integer.MIN_VALUE:
                        chainDx = 27;
                        // The left sign bit is added to action 18, the same way left-facing
                        // actions are chosen elsewhere.
                        chainAction = Integer.MIN_VALUE | 18;
                        break;

                    case 0:
                        chainDx = -27;
                        chainAction = 18;
                        break;

                    case 1:
                        chainDy = 27;
                        chainAction = 20;
                        break;

                    case 2:
                        chainDy = -27;
                        chainAction = 19;
                        break;
                }
                spriteSet.drawFrame(graphics, screenX + chainDx * chainLinks, screenY + chainDy * chainLinks, chainAction, Config.frameCount % spriteSet.getActionFrameCount(18), 0);
                for (int link = chainLinks; link > 0; link--) {
                    spriteSet.drawFrame(graphics, screenX + chainDx * link + GameUtils.randomRemainder(3), screenY + chainDy * link + GameUtils.randomRemainder(3), 3, Config.frameCount % spriteSet.getActionFrameCount(3), 0);
                }

            }
        }
        super.paint(graphics, offsetX, offsetY);
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 9:
            case 10:
            case 19:
                // Lying enemies show animation 77 as a marker and vanishing ones show nothing.
                // Otherwise the 36 by 4 px bar sits 18 px left of and 60 px above the position,
                // and it is hidden during player dialog unless a stage event is active.
                if (behaviour == 15 || behaviour == 16) {
                    if (behaviour == 15) {
                        Animation animation;
                        (animation = Animation.get(77)).drawFrame(graphics, screenX, screenY, 0, Config.frameCount % animation.getActionFrameCount(0), 0);
                    }
                    break;
                }
                if (!Stage.isEventActive() && Actor.player.isInDialog()) {
                    break;
                }
                drawHealthBar(graphics, screenX - 18, screenY - 60, 36, 4);
                break;

            case 75:
                // Type 75 draws animation 76 over action 4 in step with its own frameIndex.
                if (actionId == 4) {
                    Animation.get(76).drawFrame(graphics, screenX, screenY, 0, frameIndex, 0);
                }
                break;

            default:
                break;
        }

        // The buff overlay uses action 32 of animation 26, timed by the global frame counter.
        if ((type == 7 || type == 23 || type == 10) && buffed) {
            Animation animation2 = Animation.get(26);
            animation2.drawFrame(graphics, screenX, screenY, 32, Config.frameCount % animation2.getActionFrameCount(32), 0);
        }

        paintDamage(graphics, screenX - 5, screenY - 60);
    }

    public final void drawHealthBar(Graphics graphics, int x, int y, int width, int height) {
        // The clip is reset to the full 240 by 320 screen first, since an earlier draw may have
        // narrowed it.
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(4617);
        // An outer rectangle is drawn first, then an inner one inset by 1 px on each side, and the
        // two bars fill that inner area.
        graphics.fillRect(x, y, width, height);
        graphics.setColor(3737095);
        graphics.fillRect(x + 1, y + 1, width - 2, height - 2);
        // The lagging bar drops by healthDrainStep per draw while above health, and snaps to
        // health once it is no longer above it.
        if (displayedHealth > health) {
            displayedHealth -= healthDrainStep;
        } else {
            displayedHealth = health;
        }
        graphics.setColor(13636354);
        // maxLife is the maximum health set in configure, which divides here; it must not be
        // 0.
        graphics.fillRect(x + 1, y + 1, (displayedHealth * (width - 2)) / maxLife, height - 2);
        graphics.setColor(16756296);
        // The current bar is drawn over the lagging one: with width 36, maxLife 200 and health 100
        // it fills 34 * 100 / 200 = 17 px.
        graphics.fillRect(x + 1, y + 1, (health * (width - 2)) / maxLife, height - 2);
    }

    private void dropLoot() {
        int gold = 0;
        // Uses the first skillTable row whose column 0 matches the type: column 1 is the base gold
        // and column 2 the bound of a random extra. Type 19 always gets 10, and zero gold shows
        // nothing.
        for (int i = 0; i < Stage.skillTable.length; i++) {
            if (type == Stage.skillTable[i][0]) {
                gold = Stage.skillTable[i][1] + GameUtils.randomInt(Stage.skillTable[i][2]);
                break;
            }
        }

        if (type == 19) {
            gold = 10;
        }
        if (gold != 0) {
            Actor.player.addGold(gold);
            // Gold is added to the player and shown as a floating message of the amount.
            Actor.player.showMessage(new StringBuffer("").append(gold).toString(), 10, 0xd4e6c7, true);
        }
    }

    public final void rewardItem() {
        // Starts the 10-tick vanish in behaviour 16 with action 28, using the caster version of
        // setAction when needed.
        timer = 10;
        behaviour = 16;
        if (isCaster()) {
            setCasterAction(28, direction);
        } else {
            setAction(28, direction);
        }
        int itemId = 0;
        int roll = GameUtils.randomInt(1000);
        int slotIndex;
        // With freeSlot 3 or less the slot is random below freeSlot. Otherwise slots 2 and 3 are
        // picked one time in five, and slots 0 and 1 the rest of the time.
        if (freeSlot <= 3) {
            slotIndex = GameUtils.randomInt(freeSlot);
        } else if (GameUtils.randomInt(5) == 0) {
            slotIndex = GameUtils.randomInt(2) + 2;
        } else {
            slotIndex = GameUtils.randomInt(2);
        }

        if (level > 0) {
            // Grade is level / 3 capped at 7, so level 10 uses itemTable row 3 and any level from
            // 21 up uses row 7.
            int grade = level / 3;
            if (grade > 7) {
                grade = 7;
            }
            int thresholds[] = Stage.itemTable[grade];
            // Only shooters and casters turn the roll into an item. The roll from 0 to 999 is
            // compared against the ascending thresholds to add 0 to 4 to the slot's base id, and
            // any roll at or above thresholds[4] gives item 91. Other enemies keep itemId 0.
            if (isShooter() || isCaster()) {
                if (roll < thresholds[0]) {
                    itemId = slots[slotIndex];
                } else if (roll >= thresholds[0] && roll <= thresholds[1]) {
                    itemId = slots[slotIndex] + 1;
                } else if (roll > thresholds[1] && roll < thresholds[2]) {
                    itemId = slots[slotIndex] + 2;
                } else if (roll >= thresholds[2] && roll < thresholds[3]) {
                    itemId = slots[slotIndex] + 3;
                } else if (roll >= thresholds[3] && roll < thresholds[4]) {
                    itemId = slots[slotIndex] + 4;
                } else {
                    itemId = 91;
                }
            }
        } else {
            System.out.println(new StringBuffer("_grade error").append(level).toString());
        }
        spawnEffect(7, 26, posX, posY);
        // The item goes to inventory 0 with a message naming it in its quality colour; if
        // canAddItem refuses, a fixed message is shown instead. Either way the player's target is
        // cleared.
        if (Actor.player.canAddItem(0, itemId, 1)) {
            Actor.player.giveItem(0, itemId, 1);
            Actor.player.showMessage(new StringBuffer("获得【").append(UiPanel.getItemName(0, itemId)).append("×").append(1).append("】").toString(), 10, UiPanel.getQualityColor(0, itemId), false);
        } else {
            Actor.player.showMessage("物品栏已满", 10, 0xd4e6c7, false);
        }
        Actor.player.clearTarget(this);
    }

    /**
     * Moves to a spot at the given distance from the player on the axis across from this enemy. If that
     * spot is taken, it goes 60 px instead without claiming anything.
     */
    public final void retreatFrom(int distance) {
        int dx = posX - Actor.player.posX;
        int dy = posY - Actor.player.posY;
        // When the horizontal gap is larger, an enemy left of the player goes above it and one on
        // the right goes below. Otherwise an enemy above goes to the right and one below goes to
        // the left, each distance away from the player.
        if (Math.abs(dx) > Math.abs(dy)) {
            if (dx < 0) {
                if (claimSpot(Actor.player.posX, Actor.player.posY - distance, distance)) {
                    timer = moveTo(Actor.player.posX, Actor.player.posY - distance);
                } else {
                    // The fallback walk to 61440, which is 60 px, is taken without adding any
                    // claim, so it may end near another enemy.
                    timer = moveTo(Actor.player.posX, Actor.player.posY - 61440);
                }
            } else if (claimSpot(Actor.player.posX, Actor.player.posY + distance, distance)) {
                timer = moveTo(Actor.player.posX, Actor.player.posY + distance);
            } else {
                timer = moveTo(Actor.player.posX, Actor.player.posY + 61440);
            }
        } else if (dy < 0) {
            if (claimSpot(Actor.player.posX + distance, Actor.player.posY, distance)) {
                timer = moveTo(Actor.player.posX + distance, Actor.player.posY);
            } else {
                timer = moveTo(Actor.player.posX + 61440, Actor.player.posY);
            }
        } else if (claimSpot(Actor.player.posX - distance, Actor.player.posY, distance)) {
            timer = moveTo(Actor.player.posX - distance, Actor.player.posY);
        } else {
            timer = moveTo(Actor.player.posX - 61440, Actor.player.posY);
        }
    }

    public final void setCasterAction(int newMode, int newDirection) {
        // Mode and direction are written directly rather than through setAction, and then the
        // sprite action is picked from them.
        mode = newMode;
        direction = newDirection;
        switch (mode) {
            case 23:
                drawLayer = 0;
                // Mode 23 moves the caster to draw layer 0 and plays action 4.
                setAction(4);
                break;

            case 18:
                switch (direction) {
                    case Integer.MIN_VALUE:
                    case 0:
                        setAction(13);
                        break;

                    case 1:
                    case 2:
                        setAction(14);
                        break;
                }

                // The hurt pose moves the caster to a screen edge: facing left it sits at the
                // vertical middle (160 px) and 40 px in from the right edge, and facing up it sits
                // at the horizontal middle (120 px) near the bottom.
                if (!Stage.busy && !Stage.paused) {
                    int cameraLeft = controller.getCanvas().cameraX >> 10;
                    int cameraTop = controller.getCanvas().cameraY >> 10;
                    switch (direction) {
                        case Integer.MIN_VALUE:
                            posY = cameraTop + 160 << 10;
                            posX = cameraLeft + 240 - spawnOffset << 10;
                            break;

                        case 0:
                            posY = cameraTop + 160 << 10;
                            posX = cameraLeft + spawnOffset << 10;
                            break;

                        case 1:
                            posX = cameraLeft + 120 << 10;
                            posY = cameraTop + 320 - spawnOffset << 10;
                            break;

                        case 2:
                            posX = cameraLeft + 120 << 10;
                            posY = cameraTop + spawnOffset << 10;
                            break;
                    }
                }
                break;

            case 1:
                switch (direction) {
                    case Integer.MIN_VALUE:
                    case 0:
                        // The mask keeps only the sign bit, so left gives action 0 with the sign
                        // bit set and right gives plain action 0.
                        setAction(0 | direction & 0xf0000000);
                        break;

                    case 1:
                        setAction(2);
                        break;

                    case 2:
                        setAction(1);
                        break;
                }
                // Walking only stretches the body along the chain; the caster stays where it is.
                placeAtSpawn(false);
                break;

            case 15:
                switch (direction) {
                    case Integer.MIN_VALUE:
                    case 0:
                        setAction(6 | direction & 0xf0000000);
                        break;

                    case 1:
                        setAction(8);
                        break;

                    case 2:
                        setAction(7);
                        break;
                }
                placeAtSpawn(true);
                break;

            // Mode 28 uses action 5 whatever the facing.
            case 28:
                setAction(5);
                break;

            case 31:
                switch (direction) {
                    case Integer.MIN_VALUE:
                    case 0:
                        setAction(0xf | direction & 0xf0000000);
                        break;

                    case 1:
                        setAction(17);
                        break;

                    case 2:
                        setAction(16);
                        break;
                }
                placeAtSpawn(true);
                break;
        }
    }

    /**
     * Sets the trailing body edge to the length of the painted chain (27 px per link). When
     * place is set, it also places the caster 40 px inside the screen edge, in line with the
     * player.
     */
    private void placeAtSpawn(boolean place) {
        if (!Stage.busy && !Stage.paused) {
            int cameraLeft = controller.getCanvas().cameraX >> 10;
            int cameraTop = controller.getCanvas().cameraY >> 10;
            switch (direction) {
                case Integer.MIN_VALUE:
                    // With 8 links the trailing edge is 216 px, so collision and the off-screen
                    // test in act cover the whole painted chain.
                    bodyRight = 27 * chainLinks;
                    if (place) {
                        posY = Actor.player.posY;
                        posX = cameraLeft + 240 - spawnOffset << 10;
                    }
                    break;

                case 0:
                    bodyLeft = -27 * chainLinks;
                    if (place) {
                        posY = Actor.player.posY;
                        posX = cameraLeft + spawnOffset << 10;
                    }
                    break;

                case 1:
                    bodyBottom = 27 * chainLinks;
                    if (place) {
                        posX = Actor.player.posX;
                        posY = cameraTop + 320 - spawnOffset << 10;
                    }
                    break;

                case 2:
                    bodyTop = -27 * chainLinks;
                    if (place) {
                        posX = Actor.player.posX;
                        posY = cameraTop + spawnOffset << 10;
                    }
                    break;
            }
        }
    }

    /**
     * Moves along the dominant axis only, at full speed, and returns how many ticks that leg
     * takes. A target 100 px right and 30 px down with speed 4096 gives 25 ticks at 4096 to the
     * right. Ties go horizontal, and behaviour 9 re-aims for the other axis afterwards.
     */
    private int moveTo(int newX, int newY) {
        behaviour = 9;
        targetX = newX;
        targetY = newY;
        speedX = targetX - posX;
        speedY = targetY - posY;
        int steps = 0;
        int absX = speedX;
        int absY = speedY;
        if (absX < 0) {
            absX = -absX;
        }
        if (absY < 0) {
            absY = -absY;
        }
        // Zero distances become 1 so that the speedY / absY and speedX / absX sign divisions below
        // never divide by zero.
        if (absX == 0) {
            absX = 1;
        }
        if (absY == 0) {
            absY = 1;
        }
        // A zero speed is replaced by 4096, that is 4 px per tick, so the step count division
        // works.
        if (speed == 0) {
            System.out.println(new StringBuffer("Speed error type is: ").append(type).toString());
            speed = 4096;
        }
        int newDir;
        if (absX < absY) {
            newDir = speedY > 0 ? 2 : 1;
            // The step count is at least 1, so even a spot less than one step away takes a tick.
            steps = absY / speed;
            if (steps == 0) {
                steps = 1;
            }
            // speedY / absY is +1 or -1 here, so the sign of the remaining distance is kept at
            // full speed.
            speedY = speed * (speedY / absY);
            speedX = 0;
        } else {
            newDir = speedX > 0 ? 0 : Integer.MIN_VALUE;
            steps = absX / speed;
            if (steps == 0) {
                steps = 1;
            }
            speedX = speed * (speedX / absX);
            speedY = 0;
        }
        // The walking action and facing are set only when something actually moves.
        if (speedX != 0 || speedY != 0) {
            direction = newDir;
            setAction(1, direction);
        }
        return steps;
    }

    public final void showHitNumber(int number) {
        super.showHitNumber(number);
        // Spreading the gap between the drawn bar and real health over five steps makes the
        // lagging bar catch up in about five draws.
        healthDrainStep = (displayedHealth - health) / 5;
    }

    private void releaseSpot() {
        // Removes only the first entry with this enemy's slot; claimSpot can add more than one,
        // and any later ones stay in the list.
        for (int i = 0; i < claimedSpots.size(); i++) {
            int spot[] = (int[]) claimedSpots.elementAt(i);
            if (spot[0] != slot) {
                continue;
            }
            claimedSpots.removeElement(spot);
            break;
        }

    }

    public final boolean isIdle() {
        // Roaming (0), deciding (7) and walking to a spot (9) count as idle; every other behaviour
        // does not.
        if (behaviour == 0 || behaviour == 9 || behaviour == 7) {
            return true;
        }
        return false;
    }
}
