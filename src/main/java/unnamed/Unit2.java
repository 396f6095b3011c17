/*
 * Models a fighting unit, the player or an enemy, on top of Actor: it holds combat stats, turns a
 * logical mode and facing into a sprite action, moves by a velocity, and settles hits, knock-backs
 * and defeats. Each step copies speed into stepX/stepY, lets a blocking check for the facing trim
 * them, then adds them to the position; the blockFrom methods trim those same fields against one
 * other actor. A hit passes from canTarget to attack, which sizes the damage and calls takeDamage,
 * which picks the reaction and queues the number that paintDamage draws. mode, direction,
 * behaviour, timer, charging and critical are the state these methods share.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Unit2 extends Actor
{
  public int damageTimer;
  public int defense;
  public int level;
  /**
   * Companion sprite taken from sprite type 63 in reset and placed at the unit's position there
   * and in load. It is released together with the unit's own slot, and it stays null for the four
   * types hasNoOverlay lists.
   */
  public Actor overlay;
  public int slopeFacing;
  public int exp;
  /**
   * speed is the per-step move size in fixed point: moveTowards gives it to the long axis, and the
   * hit code scales it for push-backs.
   */
  public int speed, holdTime;
  public int attackPower;
  /**
   * charging is cleared by each type-0 attack and set again only by player modes 5 and 7. While it
   * is set, a melee unit at zero health gets the actions 30 to 32 in setAction and the short
   * mode-18 defeat in takeDamage.
   */
  public boolean damageOverTime = false, charging;
  /**
   * mode is the logical state that setAction maps to an action id. behaviour is an AI state that
   * takeDamage sets to 13 or 14 on heavy hits and defeats, and attack refuses any target whose
   * behaviour is above 13.
   */
  public int mode, mp, behaviour, maxLife, maxMp;
  /**
   * A type-0 attack rolls this on the target. While it is true, paintDamage draws in the critical
   * style, and it is cleared on the last frame of that display.
   */
  private boolean critical;
  /**
   * effectTimer counts the paint calls left for the damage number. showHitNumber sets it to 6 and
   * paintDamage decrements it before drawing, so the values 5 down to 0 are drawn. damageNumber
   * holds the value shown.
   */
  private int effectTimer;
  private int damageNumber;

  protected Unit2(final int type, final Animation spriteSet)
  {
    super(type, spriteSet);
  }

  public void reset()
  {
    super.reset();
    // With effectTimer at 0, the next paintDamage drops it to -1 and draws nothing, so a reset
    // unit shows no leftover number.
    effectTimer = 0;
    if (hasNoOverlay())
    {
      return;
    }
    // A null from spawnSprite leaves overlay null, and the methods below check for null before
    // moving or releasing it.
    overlay = stage.spawnSprite(63, -1);
    if (overlay != null)
    {
      // Types 23, 9, 6 and 10 get overlay action 1, types 75 and 33 get action 2, and every other
      // type gets action 0.
      switch (type)
      {
        case 23:
        case 9:
        case 6:
        case 10:
          overlay.setAction(1);
          break;
        case 75:
        case 33:
          overlay.setAction(2);
          break;
        default:
          overlay.setAction(0);
          break;
      }
      overlay.posX = posX;
      overlay.posY = posY;
    }
  }

  public final void releaseSlot()
  {
    // The overlay's slot is freed along with the unit's. Nulling the field keeps a later release
    // from freeing it a second time.
    super.releaseSlot();
    if (overlay != null)
    {
      overlay.releaseSlot();
      overlay = null;
    }
  }

  public final void claimSlot()
  {
    // Claiming a slot also drops any overlay still attached, so the unit has none until reset
    // spawns a fresh one.
    super.claimSlot();
    if (overlay != null)
    {
      overlay.releaseSlot();
      overlay = null;
    }
  }

  public void load(final byte[] recordData)
  {
    // These defaults are written before super.load, so any value super.load assigns to these
    // fields takes precedence.
    mode = 0;
    behaviour = 0;
    slopeFacing = -1;
    super.load(recordData);
    if (overlay != null)
    {
      // The overlay moves to the spawn point as it stands after super.load.
      overlay.posX = spawnX;
      overlay.posY = spawnY;
    }
  }

  public void update()
  {
    // The base per-frame update is a single step. The method is not final, so subclasses can
    // replace it.
    step();
  }

  public final void step()
  {
    // The velocity is copied into stepX/stepY so that the blocking check for the current facing
    // can shorten this frame's move without touching speedX/speedY. Facing 1 checks above, 2
    // below, 0 right and Integer.MIN_VALUE left, and any other facing skips the check. Only the
    // facing's side is checked.
    advanceFrame();
    stepX = speedX;
    stepY = speedY;

    switch (direction)
    {
      case 1:
        blockedAbove();
        break;
      case 2:
        blockedBelow();
        break;
      case 0:
        blockedRight();
        break;
      case Integer.MIN_VALUE:
        blockedLeft();
        break;
    }

    posX += stepX;
    posY += stepY;
  }

  // Directions: Integer.MIN_VALUE and 0 are horizontal, 1 and 2 vertical;
  // the high bit of an action id selects the mirrored frames.
  public final void setAction(final int newMode, final int newDirection )
  {
    // Only mode and direction are stored; the single-argument setAction then picks the frames.
    // Sideways facings share one id with the facing's top bits ORed in, so mode 1 facing 0 gives 3
    // and facing Integer.MIN_VALUE gives 3 | 0x80000000. Most modes use base for sideways, base +
    // 1 for facing 2 and base + 2 for facing 1, as mode 1 gives 3, 4 and 5. Modes without a case,
    // such as 10, 19 and 24 to 26, keep the current action.
    mode = newMode;
    direction = newDirection;
    switch (mode)
    {
      // Mode 0 is the only mode that also zeroes the velocity. Every other mode leaves speedX and
      // speedY to the caller.
      case 0:
        speedX = 0;
        speedY = 0;
        if (isEnemy())
        {
          switch (type)
          {
            // Types 8 and 73 have one idle id, so facing up or down falls back to plain 0 and only
            // the sideways facings keep the mirror bit. Types 33 and 75 use action 0 for every
            // facing.
            case 8:
            case 73:
              switch (direction)
              {
                case Integer.MIN_VALUE:
                case 0:
                  setAction(0 | direction & 0xF0000000);
                  break;

                case 1:
                case 2:
                  setAction(0);
                  break;
              }

              return;
            case 33:
            case 75:
              setAction(0);
              return;
            case 51:
              setAction(0);
              break;
          }
        }

        switch (direction)
        {
          case Integer.MIN_VALUE:
          case 0:
            setAction(0 | direction & 0xF0000000);
            break;

          case 1:
            setAction(2);
            break;

          case 2:
            setAction(1);
            break;
        }

        break;

      // Mode 1 is the walk that moveTowards sets for units that are neither casters nor large.
      case 1:
        switch (direction)
        {
          case Integer.MIN_VALUE:
          case 0:
            setAction(3 | direction & 0xF0000000);
            break;

          case 1:
            setAction(5);
            break;

          case 2:
            setAction(4);
            break;
        }

        break;

      // Non-player types 75 and 33 use the fixed ids 4 and 2 whatever the facing. Other
      // non-players use base 0xF, and the player uses base 0xA.
      case 2:
        if (isPlayer())
        {
          switch (direction)
          {
            case 1:
              setAction(12);
              break;

            case 2:
              setAction(11);
              break;

            case Integer.MIN_VALUE:
            case 0:
              setAction(0xA | direction & 0xF0000000);
              break;
          }

        } else
        {
          if (type == 75)
          {
            setAction(4);
            break;
          }

          if (type == 33)
          {
            setAction(2);
            break;
          }

          switch (direction)
          {
            case 1:
              setAction(17);
              break;

            case 2:
              setAction(16);
              break;

            case Integer.MIN_VALUE:
            case 0:
              setAction(0xF | direction & 0xF0000000);
              break;
          }

        }

        break;

      case 3:
        // Mode 3, like modes 16, 17, 18, 23 and 33, sets no action for a unit that is neither the
        // player nor an enemy.
        if (isPlayer())
        {
          switch (direction)
          {
            case 1:
              setAction(15);
              break;

            case 2:
              setAction(14);
              break;

            case Integer.MIN_VALUE:
            case 0:
              setAction(0xD | direction & 0xF0000000);
              break;
          }

        } else if (isEnemy())
        {
          // For types 8 and 73, only Integer.MIN_VALUE keeps the mirror bit; facing right, up or
          // down all give plain action 1.
          switch (type)
          {
            case 8:
            case 73:
              switch (direction)
              {
                case Integer.MIN_VALUE:
                  setAction(1 | direction & 0xF0000000);
                  break;

                case 0:
                  setAction(1);
                  break;

                case 1:
                case 2:
                  setAction(1);
                  break;
              }

              break;
            case 33:
            case 75:
              setAction(3);
              break;
            default:
              switch (direction)
              {
                case 1:
                  setAction(20);
                  break;

                case 2:
                  setAction(19);
                  break;

                case Integer.MIN_VALUE:
                case 0:
                  setAction(0x12 | direction & 0xF0000000);
                  break;
              }

              break;
          }

        }

        break;

      // Modes 4 to 9, 11 to 14, 20 to 22, 27 and 32 use the same ids for every unit, player or
      // not.
      case 4:
        switch (direction)
        {
          case 1:
            setAction(18);
            break;

          case 2:
            setAction(17);
            break;

          case Integer.MIN_VALUE:
          case 0:
            setAction(0x10 | direction & 0xF0000000);
            break;
        }

        break;

      case 5:
        switch (direction)
        {
          case 1:
            setAction(21);
            break;

          case 2:
            setAction(20);
            break;

          case Integer.MIN_VALUE:
          case 0:
            setAction(0x13 | direction & 0xF0000000);
            break;
        }

        break;

      case 6:
        switch (direction)
        {
          case 1:
            setAction(30);
            break;

          case 2:
            setAction(29);
            break;

          case Integer.MIN_VALUE:
          case 0:
            setAction(0x1C | direction & 0xF0000000);
            break;
        }

        break;

      case 7:
        switch (direction)
        {
          case 1:
            setAction(24);
            break;

          case 2:
            setAction(23);
            break;

          case Integer.MIN_VALUE:
          case 0:
            setAction(0x16 | direction & 0xF0000000);
            break;
        }

        break;

      case 8:
        switch (direction)
        {
          case 1:
            setAction(36);
            break;

          case 2:
            setAction(35);
            break;

          case Integer.MIN_VALUE:
          case 0:
            setAction(0x22 | direction & 0xF0000000);
            break;
        }

        break;

      case 9:
        switch (direction)
        {
          case 1:
            setAction(27);
            break;

          case 2:
            setAction(26);
            break;

          case Integer.MIN_VALUE:
          case 0:
            setAction(0x19 | direction & 0xF0000000);
            break;
        }

        break;

      case 11:
        switch (direction)
        {
          case 1:
            setAction(39);
            break;

          case 2:
            setAction(38);
            break;

          case Integer.MIN_VALUE:
          case 0:
            setAction(0x25 | direction & 0xF0000000);
            break;
        }

        break;

      case 12:
        switch (direction)
        {
          case 1:
            setAction(42);
            break;

          case 2:
            setAction(41);
            break;

          case Integer.MIN_VALUE:
          case 0:
            setAction(0x28 | direction & 0xF0000000);
            break;
        }

        break;

      case 13:
        switch (direction)
        {
          case 1:
            setAction(48);
            break;

          case 2:
            setAction(47);
            break;

          case Integer.MIN_VALUE:
          case 0:
            setAction(0x2E | direction & 0xF0000000);
            break;
        }

        break;

      case 14:
        switch (direction)
        {
          case 1:
            setAction(45);
            break;

          case 2:
            setAction(44);
            break;

          case Integer.MIN_VALUE:
          case 0:
            setAction(0x2B | direction & 0xF0000000);
            break;
        }

        break;

      // Mode 15 changes the action only for type 75; every other type keeps its current frames.
      case 15:

        switch (type)
        {
          case 75:
            setAction(2);
            break;

          default:
            break;
        }

        break;

      // Mode 16 is the light hit reaction that takeDamage uses. The player and most enemy types
      // share ids 6 to 8, types 8 and 73 use action 2, and types 33, 75 and 51 use action 1.
      case 16:
        if (isPlayer())
        {
          switch (direction)
          {
            case 1:
              setAction(8);
              break;

            case 2:
              setAction(7);
              break;

            case Integer.MIN_VALUE:
            case 0:
              setAction(6 | direction & 0xF0000000);
              break;
          }

        } else if (isEnemy())
        {
          switch (type)
          {
            case 8:
            case 73:
              switch (direction)
              {
                case Integer.MIN_VALUE:
                  setAction(2 | direction & 0xF0000000);
                  break;

                case 0:
                  setAction(2);
                  break;

                case 1:
                case 2:
                  setAction(2);
                  break;
              }

              break;
            case 33:
            case 75:
              setAction(1);
              break;
            case 51:
              setAction(1);
              break;
            default:
              switch (direction)
              {
                case 1:
                  setAction(8);
                  break;

                case 2:
                  setAction(7);
                  break;

                case Integer.MIN_VALUE:
                case 0:
                  setAction(6 | direction & 0xF0000000);
                  break;
              }

              break;
          }

        }

        break;

      // For the player, mode 17 maps to the same ids 6 to 8 as mode 16. Enemies of most types use
      // base 9.
      case 17:
        if (isPlayer())
        {
          switch (direction)
          {
            case 1:
              setAction(8);
              break;

            case 2:
              setAction(7);
              break;

            case Integer.MIN_VALUE:
            case 0:
              setAction(6 | direction & 0xF0000000);
              break;
          }

        } else if (isEnemy())
        {
          switch (type)
          {
            case 33:
            case 75:
              setAction(1);
              break;
            default:
              switch (direction)
              {
                case 1:
                  setAction(11);
                  break;

                case 2:
                  setAction(10);
                  break;

                case Integer.MIN_VALUE:
                case 0:
                  setAction(9 | direction & 0xF0000000);
                  break;
              }

              break;
          }

        }

        break;

      // Mode 18 is the heavy hit reaction. The player's sideways id 0x3A is 58, the action whose
      // frame count reactToHit uses for the player's timer.
      case 18:
        if (isPlayer())
        {
          switch (direction)
          {
            case 1:
              setAction(60);
              break;

            case 2:
              setAction(59);
              break;

            case Integer.MIN_VALUE:
            case 0:
              setAction(0x3A | direction & 0xF0000000);
              break;
          }

        } else if (isEnemy())
        {
          // A melee walker that is charging and already at zero health gets the fixed action 30
          // instead of its normal hit frames. The same rule applies in modes 23 and 28 with
          // actions 31 and 32.
          if (isMelee() && charging && health <= 0)
          {
            setAction(30);
            break;
          }

          switch (type)
          {
            // Types 8 and 73 set no action when facing up or down in mode 18, so the previous
            // action stays.
            case 8:
              switch (direction)
              {
                case Integer.MIN_VALUE:
                  setAction(3 | direction & 0xF0000000);
                  break;

                case 0:
                  setAction(3);
                  break;
              }

              break;
            case 51:
              setAction(2);
              break;
            case 73:
              switch (direction)
              {
                case Integer.MIN_VALUE:
                  setAction(2 | direction & 0xF0000000);
                  break;

                case 0:
                  setAction(2);
                  break;
              }

              break;
            default:
              switch (direction)
              {
                case 1:
                  setAction(14);
                  break;

                case 2:
                  setAction(13);
                  break;

                case Integer.MIN_VALUE:
                case 0:
                  setAction(0xC | direction & 0xF0000000);
                  break;
              }

              break;
          }

        }

        break;

      case 20:
        switch (direction)
        {
          case 1:
            setAction(51);
            break;

          case 2:
            setAction(50);
            break;

          case Integer.MIN_VALUE:
          case 0:
            setAction(0x31 | direction & 0xF0000000);
            break;
        }

        break;

      case 21:
        switch (direction)
        {
          case 1:
            setAction(54);
            break;

          case 2:
            setAction(53);
            break;

          case Integer.MIN_VALUE:
          case 0:
            setAction(0x34 | direction & 0xF0000000);
            break;
        }

        break;

      case 22:
        switch (direction)
        {
          case 1:
            setAction(57);
            break;

          case 2:
            setAction(56);
            break;

          case Integer.MIN_VALUE:
          case 0:
            setAction(0x37 | direction & 0xF0000000);
            break;
        }

        break;

      case 23:
        // The player's defeat mode 23 uses sideways id 9 but its own ids 67 and 68 for the
        // vertical facings.
        if (isPlayer())
        {
          switch (direction)
          {
            case 1:
              setAction(68);
              break;

            case 2:
              setAction(67);
              break;

            case Integer.MIN_VALUE:
            case 0:
              setAction(9 | direction & 0xF0000000);
              break;
          }

        } else if (isEnemy())
        {
          if (isMelee() && charging && health <= 0)
          {
            setAction(31);
            break;
          }

          switch (type)
          {
            case 33:
              setAction(4);
              break;
            case 75:
              setAction(5);
              break;
            default:
              switch (direction)
              {
                case 1:
                  setAction(23);
                  break;

                case 2:
                  setAction(22);
                  break;

                case Integer.MIN_VALUE:
                case 0:
                  setAction(0x15 | direction & 0xF0000000);
                  break;
              }

              break;
          }

        }

        break;

      case 27:
        switch (direction)
        {
          case 1:
            setAction(33);
            break;

          case 2:
            setAction(32);
            break;

          case Integer.MIN_VALUE:
          case 0:
            setAction(0x1F | direction & 0xF0000000);
            break;
        }

        break;

      case 28:
        if (isMelee() && charging && health <= 0)
        {
          setAction(32);
          break;
        }

        switch (direction)
        {
          case 1:
            setAction(26);
            break;

          case 2:
            setAction(25);
            break;

          case Integer.MIN_VALUE:
          case 0:
            setAction(0x18 | direction & 0xF0000000);
            break;
        }

        break;

      // Mode 29 has one table for the player, with base 0x3D, and another for everyone else, with
      // base 0x1B.
      case 29:
        if (isPlayer())
        {
          switch (direction)
          {
            case Integer.MIN_VALUE:
            case 0:
              setAction(0x3D | direction & 0xF0000000);
              break;

            case 1:
              setAction(63);
              break;

            case 2:
              setAction(62);
              break;
          }

        } else
        {
          switch (direction)
          {
            case 1:
              setAction(29);
              break;

            case 2:
              setAction(28);
              break;

            case Integer.MIN_VALUE:
            case 0:
              setAction(0x1B | direction & 0xF0000000);
              break;
          }

        }

        break;

      // Modes 30 and 31 give the same ids as the default enemy mode 18 (12 to 14) and mode 23 (21
      // to 23), without any type or health checks.
      case 30:
        switch (direction)
        {
          case 1:
            setAction(14);
            break;

          case 2:
            setAction(13);
            break;

          case Integer.MIN_VALUE:
          case 0:
            setAction(0xC | direction & 0xF0000000);
            break;
        }

        break;

      case 31:
        switch (direction)
        {
          case 1:
            setAction(23);
            break;

          case 2:
            setAction(22);
            break;

          case Integer.MIN_VALUE:
          case 0:
            setAction(0x15 | direction & 0xF0000000);
            break;
        }

        break;

      case 32:
        switch (direction)
        {
          case 1:
            setAction(66);
            break;

          case 2:
            setAction(65);
            break;

          case Integer.MIN_VALUE:
          case 0:
            setAction(0x40 | direction & 0xF0000000);
            break;
        }

        break;

      // For the player, facing 1 gives 70 and facing 2 gives 71. The sideways id 0x45 is 69, the
      // action whose frame count reactToHit uses to time the player's defeat.
      case 33:
        if (isPlayer())
        {
          switch (direction)
          {
            case 1:
              setAction(70);
              break;
            case 2:
              setAction(71);
              break;
            case Integer.MIN_VALUE:
            case 0:
              setAction(0x45 | direction & 0xF0000000);
              break;
          }

        } else if (isEnemy())
        {
          // Enemy types other than 7, 10 and 23 keep baseAction 0. Here facing 1 adds 1 and facing
          // 2 adds 2, the reverse of the other modes, so type 10 facing 2 gets 36.
          int baseAction = 0;
          switch (type)
          {
            case 7:
              baseAction = 33;
              break;

            case 10:
              baseAction = 34;
              break;

            case 23:
              baseAction = 27;
              break;
          }

          switch (direction)
          {
            case Integer.MIN_VALUE:
            case 0:
              setAction(baseAction | direction & 0xF0000000);
              break;

            case 1:
              setAction(baseAction + 1);
              break;

            case 2:
              setAction(baseAction + 2);
              break;
          }

        }

        break;
    }

  }

  public final boolean hasNoOverlay()
  {
    // Reset skips the overlay spawn for these four types.
    return type == 79
        || type == 51
        || type == 4
        || type == 5;
  }

  public void paint(final Graphics g, final int x, final int y)
  {
    // Drawing is left to Actor. The damage number is drawn separately through paintDamage.
    super.paint(g, x, y);
  }

  public final void setSpeedAlongMove(final int newSpeed)
  {
    // The current axis and sign of motion are kept and only the size is replaced. X is tested
    // first, so diagonal motion becomes purely horizontal. A negative newSpeed turns the unit
    // back: speedX 2048 with -6144 gives speedX -6144. A unit at rest keeps a zero velocity.
    if (speedX < 0)
    {
      speedX = -newSpeed;
      speedY = 0;
    } else if (speedX > 0)
    {
      speedX = newSpeed;
      speedY = 0;
    } else if (speedY < 0)
    {
      speedY = -newSpeed;
      speedX = 0;
    } else if (speedY > 0)
    {
      speedY = newSpeed;
      speedX = 0;
    }

  }

  public final void copyDirectionSpeed(final Actor to, final int newSpeed)
  {
    // This unit's velocity is pointed along to's facing at newSpeed, with the other axis zeroed;
    // to may be this unit itself. For example, to facing Integer.MIN_VALUE with 4096 gives speedX
    // -4096 and speedY 0. A facing outside the four values leaves the velocity as it was.
    switch (to.direction)
    {
      case 1:
        speedX = 0;
        speedY = -newSpeed;
        break;
      case 2:
        speedX = 0;
        speedY = newSpeed;
        break;
      case Integer.MIN_VALUE:
        speedX = -newSpeed;
        speedY = 0;
        break;
      case 0:
        speedX = newSpeed;
        speedY = 0;
        break;
    }

  }

  public final int reverseDirection(final Actor from, final int fromSpeed)
  {
    // Only a vertical facing is changed. If from faces up or down, this unit faces the other
    // vertical way. If from faces sideways, this unit turns to the opposite sideways facing: from
    // facing 0 with this unit facing 2 gives Integer.MIN_VALUE. A unit already facing sideways
    // keeps its facing.
    switch (from.direction)
    {
      case 1:
        switch (direction)
        {
          case 1:
          case 2:
            direction = 2;
            break;
        }

        break;
      case 2:
        switch (direction)
        {
          case 1:
          case 2:
            direction = 1;
            break;
        }

        break;
      case Integer.MIN_VALUE:
        switch (direction)
        {
          case 1:
            direction = 0;
            break;
          case 2:
            direction = 0;
            break;
        }

        break;
      case 0:
        switch (direction)
        {
          case 1:
            direction = Integer.MIN_VALUE;
            break;
          case 2:
            direction = Integer.MIN_VALUE;
            break;
        }

        break;
    }

    // When from has one of the four facings, speed 0 zeroes both axes, so the hit unit stops. The
    // possibly changed facing is returned.
    copyDirectionSpeed(from, 0);
    return direction;
  }

  /**
   * Sets a per-axis velocity that heads from the current position to (toX, toY) and returns the
   * number of steps the move should take, never less than 1. Positions are fixed point with 10
   * fraction bits, so 1024 is one pixel. Example: with speed 4096, dx 40960 and dy 10240, distX > distY, steps
   * = 40960/4096 = 10, speedX = 4096 * (40960/40960) = 4096 and speedY = 10240/10240 * (10240/10)
   * = 1024, so both axes arrive together after 10 steps.
   */
  public final int moveTowards(final int toX, final int toY)
  {
    // The raw offsets sit in speedX/speedY for now. Only their signs and sizes are read before
    // both fields are overwritten below.
    speedX = toX - posX;
    speedY = toY - posY;

    int distX, distY, newDirection, steps;
    if (speedX < 0)
    {
      distX = -speedX;
    } else
    {
      distX = speedX;
    }

    if (speedY < 0)
    {
      distY = -speedY;
    } else
    {
      distY = speedY;
    }

    // A zero distance becomes 1 so that the later divisions by distX and distY cannot divide by
    // zero. The matching offset is still 0, so that axis gets no speed.
    if (distX == 0)
    {
      distX = 1;
    }

    if (distY == 0)
    {
      distY = 1;
    }

    // A speed of 0 would make steps a division by zero, so it is forced to 4096 (4 pixels per step)
    // and the fallback is logged.
    if (speed == 0)
    {
      System.out.println("Speed error");
      speed = 4096;
    }

    // The longer axis picks the facing and moves at full speed. The shorter axis is scaled by steps so
    // both axes finish on the same step.
    if (distX > distY)
    {
      // Equal distances take the vertical branch, because the test is strictly greater. A distance
      // shorter than one speed still gets one step at full speed: dx 2048 with speed 4096 moves
      // 4096 on that step.
      newDirection = speedX > 0 ? 0 : Integer.MIN_VALUE;
      if ((steps = distX / speed) == 0)
      {
        steps = 1;
      }

      // speedX / distX is -1, 0 or +1 here, because |speedX| == distX unless speedX was 0.
      speedX = speed * (speedX / distX);
      // Integer division truncates the short axis: distY 10000 over 3 steps gives 3333 per step,
      // or 9999 in all.
      speedY = speedY / distY * (distY / steps);
    } else
    {
      newDirection = speedY > 0 ? 2 : 1;
      if ((steps = distY / speed) == 0)
      {
        steps = 1;
      }

      speedY = speed * (speedY / distY);
      speedX = speedX / distX * (distX / steps);
    }

    // The action is set again only when the facing changed or the unit is not already in mode 1.
    // This keeps the walk animation from restarting on every call while the unit keeps heading the
    // same way.
    if (newDirection != direction || mode != 1)
    {
      direction = newDirection;
      // The casts require casters to be EnemyAi and large units to be WalkingEntity; any other
      // class would throw ClassCastException.
      if (isCaster())
      {
        ((EnemyAi) this).setCasterAction(1, direction);
      } else if (isLarge())
      {
        ((WalkingEntity) this).setDirection(1, direction);
      } else
      {
        setAction(1, direction);
      }
    }

    // steps is how many calls to step bring the unit to the target at this velocity when nothing
    // blocks it.
    return steps;
  }

  /**
   * Applies one hit from this unit to the enemy and returns false without any effect when the
   * enemy has no health left, has behaviour above 13, or is in mode 33. The base damage is attackPower
   * minus the enemy's defense; a zero or negative result is replaced in takeDamage by a small
   * random amount.
   */
  public final boolean attack(final Unit2 enemy)
  {
    if (enemy.health <= 0
        || enemy.behaviour > 13
        || enemy.mode == 33)
    {
      return false;
    }

    int damage = 0;
    switch (this.type)
    {
      // Type 0 counts as the player's attack. The target's charging flag is cleared first and is
      // set again only in modes 5 and 7. With attackPower 30 and defense 10 the base is 20: mode 3
      // with skillLevel[23] at 2 gives 29, mode 5 with skill 7 learned gives 120, and mode 7 with
      // skill 15 gives 50. Modes not listed leave damage at 0, so takeDamage puts in its random
      // amount.
      case 0:
      {
        enemy.charging = false;
        final int baseDamage = attackPower - enemy.defense;
        switch (mode)
        {
          case 2:
          case 22:
            damage = baseDamage;
            break;

          case 3:
            damage = baseDamage + 5 + player.skillLevel[23] * 2;
            break;

          case 4:
            damage = baseDamage + 10 + player.skillLevel[23] * 2;
            break;
          case 6:
            damage = baseDamage + 10 + player.skillLevel[23] * 2;
            break;
          case 5:
            if (player.skillLearned[7])
            {
              damage = 6 * baseDamage;
            } else if (player.skillLearned[6])
            {
              damage = baseDamage * 4;
            } else
            {
              damage = baseDamage * 3;
            }

            enemy.charging = true;
            break;
          case 7:
            if (player.skillLearned[16])
            {
              damage = 3 * baseDamage;
            } else if (player.skillLearned[15])
            {
              damage = baseDamage * 5 / 2;
            } else
            {
              damage = baseDamage;
            }

            enemy.charging = true;
            break;
        }

        // The critical chance is a percentage: (spiritPower plus the level advantage) / 20 plus
        // skill level 34, compared with randomInt(100). For example, 400 spirit with equal heights
        // and skill level 5 gives 20 + 5 = 25, roughly a 25% chance. Only walkers hit by the
        // player can crit, and a crit doubles the damage.
        enemy.critical = enemy.isEnemy() && isPlayer() && (player.spiritPower + player.level - enemy.level) / 20 + player.skillLevel[34] > GameUtils.randomInt(100);

        if (enemy.critical)
        {
          damage += damage;
        }

        // Only the first active timer, checked from 21 down to 17, heals. It heals a quarter down
        // to a twentieth of the damage after any crit doubling: 40 damage with timer 19 active
        // heals 6 and shows 6.
        if (player.skillTimer[21] > 0)
        {
          player.healLife(damage / 4);
          player.showBubble(damage / 4);
        } else if (player.skillTimer[20] > 0)
        {
          player.healLife(damage / 5);
          player.showBubble(damage / 5);
        } else if (player.skillTimer[19] > 0)
        {
          player.healLife(damage * 3 / 20);
          player.showBubble(damage * 3 / 20);
        } else if (player.skillTimer[18] > 0)
        {
          player.healLife(damage / 10);
          player.showBubble(damage / 10);
        } else if (player.skillTimer[17] > 0)
        {
          player.healLife(damage / 20);
          player.showBubble(damage / 20);
        }

        // This casts the enemy to EnemyAi, so type 0 must only attack units of that class.
        // rollGemEffect's result + 1 picks a bonus effect: 1 adds 20% damage, 2 only spawns effect 18,
        // and 3 adds a flat 10.
        if (((EnemyAi) enemy).isAttackable())
        {
          switch (player.rollGemEffect(false) + 1)
          {
            case 1:
              damage += damage / 5;
              spawnProjectile(enemy.posX, enemy.posY, 17, this, enemy);
              break;
            case 2:
              spawnProjectile(enemy.posX, enemy.posY, 18, this, null);
              break;
            case 3:
              damage += 10;
              spawnProjectile(enemy.posX, enemy.posY, 20, this, enemy);
              break;
          }
        }

        break;

      }

      default:
      {
        // Every other attacker type deals attackPower minus defense and rolls player.rollChance
        // for one bonus that depends on its type. Types 4, 33, 75 and 5 add a fifth with effect
        // 17, types 6, 9 and 10 add 10 with effect 20, and types 7 and 23 only spawn effect 18.
        // This branch never sets critical or charging on the target.
        damage = attackPower - enemy.defense;
        switch (this.type)
        {
          case 4:
          case 33:
          case 75:
          case 5:
          {
            if (player.rollChance(1))
            {
              damage += damage / 5;
              spawnProjectile(enemy.posX, enemy.posY, 17, this, enemy);
            }

            break;
          }
          case 6:
          case 9:
          case 10:
          {
            if (player.rollChance(3))
            {
              damage += 10;
              spawnProjectile(enemy.posX, enemy.posY, 20, this, enemy);
            }

            break;
          }
          case 7:
          case 23:
          {
            if (player.rollChance(2))
            {
              spawnProjectile(enemy.posX, enemy.posY, 18, this, null);
            }

            break;
          }
        }

      }
    }

    // The damage is applied only after every bonus and the heal, so the heal is based on the
    // damage before any rollGemEffect bonus.
    enemy.takeDamage(damage, this, 0, true);
    return true;
  }

  /**
   * Subtracts damage from health, which acts as hit points. While health stays above 0 it plays
   * a hit reaction and shows the number. Otherwise health is clamped to 0 and the unit goes into
   * its defeat handling. withEffect is read only for the player, where it spawns an extra effect on the
   * hit.
   */
  public final void takeDamage(int damage, final Actor enemy, final int hitType,
      final boolean withEffect)
  {
    // A zero or negative amount becomes randomInt(4) + 2 before it is subtracted.
    if (damage <= 0)
    {
      damage = GameUtils.randomInt(4) + 2;
    }

    health -= damage;
    if (health > 0)
    {
      // A surviving player reacts only to hit types 0 and 3, and skips the reaction while
      // player.mode is 8. When player.isInGuide() is true, the player always turns to face 1 and
      // plays a 3-tick mode 16. Other hit types still get the effect and the number below.
      if (isPlayer())
      {
        switch (hitType)
        {
          case 0:
          {
            player.markInput();
            if (player.mode == 8)
            {
              break;
            }

            if (player.isInGuide())
            {
              direction = 1;
              setAction(16, direction);
              timer = 3;
            } else
            {
              // One time in four the player takes the mode-18 reaction through reactToHit instead
              // of being pushed back. A static attacker always causes the push-back.
              int rand = GameUtils.randomInt(4);
              if (enemy != null && enemy.isStatic())
              {
                rand = 1;
              }

              if (rand != 0)
              {
                // reverseDirection turns the player relative to the attacker and stops it, so the
                // mode-16 reaction plays in place for 3 ticks.
                reverseDirection(enemy, 0);
                setAction(16, direction);
                timer = 3;
              } else
              {
                ((Unit2) player).reactToHit(enemy);
              }

            }
            break;

          }

          case 3:
          {
            player.markInput();
            if (player.mode == 8)
            {
              break;
            }
            if (player.isInGuide())
            {
              direction = 1;
              setAction(16, direction);
              timer = 3;
            } else
            {
              // Hit type 3 expects enemy to be a Unit projectile; its magicType is the magic that
              // spawned it, set by spawnMagic. Type 20 pushes the player at 70% of the player's
              // speed, and type 18 stops the player.
              Unit arrow = (Unit) enemy;
              if (arrow.magicType == 20)
              {
                copyDirectionSpeed(player, player.speed * 7 / 10);
              } else if (arrow.magicType == 18)
              {
                copyDirectionSpeed(player, 0);
              }

              // magicType 5 always takes the reactToHit reaction. Other projectiles use the same
              // one-in-four roll as a melee hit.
              if (arrow == null || arrow.magicType != 5)
              {
                int rand = GameUtils.randomInt(4);
                if (enemy != null && enemy.isStatic())
                {
                  rand = 1;
                }

                if (rand != 0)
                {
                  reverseDirection(enemy, 0);
                  setAction(16, direction);
                  timer = 3;
                } else
                {
                  ((Unit2) player).reactToHit(enemy);
                }

              } else
              {
                ((Unit2) player).reactToHit(enemy);
              }

            }

            break;

          }

        }

        if (withEffect)
        {
          // The effect is placed 20 pixels (20480) above the unit.
          spawnEffect(2, 35, posX, posY - 20480);
        }

      } else
      {
        if (isEnemy())
        {
          // Any surviving enemy loses its charging flag. Flyers take a 3-tick mode 16 and casters
          // only show the number, and both return early. Other enemies react only to hit type 3;
          // any other hit type just shows the number below.
          charging = false;
          Unit2 self = (EnemyAi) this;
          if (isFlyer())
          {
            timer = 3;
            showHitNumber(damage);
            setAction(16, direction);

            return;
          } else if (isCaster())
          {
            showHitNumber(damage);
            return;
          }

          switch (hitType)
          {
            case 3:
            {
              Unit arrow = (Unit) enemy;
              if (arrow != null)
              {
                // Projectiles with magicType 5, 25 or 26 knock the unit back and put it into the
                // behaviour 13 / mode 18 state. Every other projectile only stuns it for 5 ticks.
                if (arrow.magicType != 5 && arrow.magicType != 25 && arrow.magicType != 26)
                {
                  if (arrow.magicType == 20)
                  {
                    // The push is along the unit's own facing at 70% of its speed, so speed 4096
                    // gives 2867.
                    copyDirectionSpeed(self, self.speed * 7 / 10);
                    timer = 5;
                    setAction(16, direction);
                  }
                  else if (arrow.magicType == 18)
                  {
                    copyDirectionSpeed(self, 0);
                    timer = 5;
                    setAction(16, direction);
                  } else
                  {
                    copyDirectionSpeed(self, 0);
                    timer = 5;
                    setAction(16, direction);

                  }
                } else {
                  // setSpeedAlongMove(-6144) reverses the current motion at 6 pixels per step, and
                  // a unit at rest stays put. The timer is the frame count of action 12, which is
                  // the default enemy's sideways mode-18 id.
                  self.setSpeedAlongMove(-6144);
                  self.behaviour = 13;
                  timer = spriteSet.getActionFrameCount(12);

                  setAction(18, direction);
                }
              } else
              {
                // With no projectile, the unit moves along its own facing at full speed for 5
                // ticks.
                copyDirectionSpeed(self, self.speed);
                timer = 5;
                setAction(16, direction);
              }

              break;

            }

          }

        }

      }

      // Every surviving hit that did not return early reaches this point, the player's included.
      showHitNumber(damage);
      return;
    }

    // From here health is 0 or below and is clamped, so the defeat is handled.
    if (health < 0)
    {
      health = 0;
    }

    if (isPlayer())
    {
      // On tile type 8 the player plays mode 23 and its overlay is released. The timer is the
      // frame count of animation 26 action 17, and player.isHidden is set along with defeated.
      if (stage.tileMap.hasTileType(posX, posY, 8))
      {
        setAction(23, direction);
        overlay.releaseSlot();
        overlay = null;
        timer = Animation.get(26).getActionFrameCount(17);
        spawnEffect(17, 26, posX, posY);
        player.isHidden = true;
        player.defeated = true;

      } else
      {
        ((Unit2) player).reactToHit(enemy);
        // The notice delay is twice the defeat animation timer that reactToHit has just set.
        Stage.setNoticeTick(timer << 1);
        Stage.startFlashEffect(timer, 0xff0000);
        player.defeated = true;
      }

      // Sound 5 plays for both forms of player defeat.
      Config.playSound(5);
    } else
    {
      if (isEnemy())
      {
        EnemyAi self = (EnemyAi) this;
        // An enemy shooter defeated on tile type 8 gives up its slot at once with effect 17
        // instead of playing a defeat.
        if (stage.tileMap.hasTileType(posX, posY, 8) && isShooter())
        {
          releaseSlot();
          spawnEffect(17, 26, posX, posY);
        } else
        {
          switch (self.type)
          {
            case 5:
            {
              // Type 5 first runs reactToHit's defeat and then replaces it with caster mode 18 and
              // behaviour 13. The timer is the frame count of whatever action that call set.
              player.notifyEntries(this);
              ((Unit2) self).reactToHit(enemy);
              behaviour = 13;
              self.setCasterAction(18, direction);
              timer = spriteSet.getActionFrameCount(actionId);
              // The camera position is stored in the same fixed point, so >> 10 gives pixels. The
              // unit is then moved to a fixed offset of (120, 160) pixels from there.
              int x = (controller.getCanvas().cameraX >> 10) + 120, y = (controller.getCanvas().cameraY >> 10) + 160;
              posX = x << 10;
              posY = y << 10;
              break;
            }
            case 7:
            case 10:
            {
              // Types 7 and 10 keep reactToHit's defeat action and 20-tick timer and move to
              // behaviour 13. Types 23, 33 and 75 go to behaviour 14 and also raise
              // Stage.onUnitEvent.
              player.notifyEntries(this);
              ((Unit2) self).reactToHit(enemy);
              self.behaviour = 13;
              break;

            }
            case 23:
            case 33:
            case 75:
            {
              player.notifyEntries(this);
              ((Unit2) self).reactToHit(enemy);
              self.behaviour = 14;
              Stage.onUnitEvent((EnemyAi) this);

              break;
            }
            default:
              // self.type is never 23 here, because 23 is handled above, so only isFlyer decides
              // this check. Flyers skip to behaviour 14 with the mode-23 action.
              if (self.type != 23 && !isFlyer())
              {
                // Other casters get behaviour 13, caster mode 18 and the same move to the camera
                // offset as type 5, but without notifyEntries or reactToHit.
                if (isCaster())
                {
                  behaviour = 13;
                  self.setCasterAction(18, direction);
                  timer = spriteSet.getActionFrameCount(actionId);
                  int x = (controller.getCanvas().cameraX >> 10) + 120, y = (controller.getCanvas().cameraY >> 10) + 160;
                  posX = x << 10;
                  posY = y << 10;

                  break;
                }

                // A charging melee unit instead plays mode 18, which setAction turns into action
                // 30 at zero health, for a fixed 12 ticks.
                if (isMelee() && charging)
                {
                  setAction(18, direction);
                  behaviour = 13;
                  timer = 12;
                  break;
                }

                // The remaining units are knocked 6 pixels per step along the player's facing for
                // the length of action 12.
                self.copyDirectionSpeed(player, 6144);
                self.behaviour = 13;
                timer = spriteSet.getActionFrameCount(12);
                setAction(18, direction);
                break;
              }

              // The timer takes the frame count of the action that setAction has just chosen, so
              // the defeat lasts one play of it.
              behaviour = 14;
              self.setAction(23, direction);
              timer = spriteSet.getActionFrameCount(actionId);
              break;
          }

        }

      }

    }

  }

  public final boolean canTarget(final Actor target )
  {
    // A mobile target with no health, or in defeat mode 23, cannot be hit. The cast requires
    // mobile targets to be Unit2.
    if (target.isMobile())
    {
      if (target.health <= 0)
      {
        return false;
      }

      if (((Unit2) target).mode == 23)
      {
        return false;
      }

    }

    // An empty attack box on this unit, or an empty body box on the target, means no hit.
    if (atkLeft == atkRight || atkTop == atkBottom
        || target.bodyLeft == target.bodyRight
        || target.bodyTop == target.bodyBottom)
    {
      return false;
    }

    if (isPlayer())
    {
      // The player hits on one frame per mode: frame 0 in mode 3, frame 2 in modes 2, 4 and 6,
      // frame 3 in mode 22, and frame 1 in every other mode. Other frames of a swing do nothing.
      switch (mode)
      {
        case 5:
        case 7:
          if (frameIndex != 1)
          {
            return false;
          }

          break;
        case 22:
          if (frameIndex != 3)
          {
            return false;
          }

          break;
        case 3:
          if (frameIndex != 0)
          {
            return false;
          }

          break;
        case 2:
        case 4:
        case 6:
          if (frameIndex != 2)
          {
            return false;
          }

          break;
        default:
          if (frameIndex != 1)
          {
            return false;
          }

          break;
      }

    } else
    {

      // With behaviour 19 only type 2 is restricted to one frame; every other type can hit on any
      // frame.
      if (behaviour == 19)
      {
        switch (this.type)
        {
          case 2:
            if (frameIndex != 5)
            {
              return false;
            }

            break;
          default:
            break;
        }

      } else
      {
        // Type 23 hits only on frame 5, type 75 from frame 5 on, and other types only on frame 3.
        // Type 33 uses frames 16 to 18 of action 3, frames 5 to 7 of action 2, and any frame of
        // its other actions.
        if (this.type == 23)
        {
          if (frameIndex != 5)
          {
            return false;
          }

        } else
        {
          if (this.type == 33)
          {
            if (this.actionId == 3)
            {
              if (frameIndex != 16 && frameIndex != 17 && frameIndex != 18)
              {
                return false;
              }

            } else if (actionId == 2)
            {
              if (frameIndex != 5 && frameIndex != 6 && frameIndex != 7)
              {
                return false;
              }

            }

          } else {
            if (type == 75)
            {
              if (frameIndex < 5)
              {
                return false;
              }

            } else
            {
              if (frameIndex != 3)
              {
                return false;
              }

            }

          }
        }

      }
    }


    // The attack box offsets are pixels from the unit's position: posX 51200 (50 pixels) with
    // atkLeft 8 and atkRight 20 spans 58 to 70.
    return target.overlapsRect(
        (posX >> 10) + atkLeft,
        (posY >> 10) + atkTop,
        (posX >> 10) + atkRight,
        (posY >> 10) + atkBottom);
  }

  public final boolean isNear(final Actor player, final int playerRangeX, final int playerRangeY)
  {
    // The box is centred on this unit and reaches playerRangeX and playerRangeY pixels each way.
    // An actor with an empty body never counts as near.
    return player.bodyLeft != player.bodyRight
        && player.bodyTop != player.bodyBottom
        && player.overlapsRect(
            (posX >> 10) - playerRangeX,
            (posY >> 10) - playerRangeY,
            (posX >> 10) + playerRangeX,
            (posY >> 10) + playerRangeY);
  }

  public final void spawnMagic(final int magicType )
  {
    // Shots come from stage.spawnSprite, sprite 26 for most cases and 48 for case 7, and nothing
    // more happens when it returns null. Each shot records this unit as target and the magicType
    // that takeDamage later reads for the hit reaction.
    Unit shot = null;
    switch (magicType)
    {
      case 2:
      {
        // Type 2 drops from the camera's top edge in the player's column at 30 pixels per step,
        // with targetY set to the player's current y.
        shot = (Unit) stage.spawnSprite(26, -1);
        if (shot != null)
        {
          shot.reset();
          shot.posX = player.posX;
          shot.posY = controller.getCanvas().cameraY;
          shot.targetY = player.posY;
          shot.speedY = 30720;
          shot.setAction(4);
          shot.target = this;
          shot.magicType = magicType;
        }

        break;

      }

      case 6:
      {
        shot = (Unit) stage.spawnSprite(26, -1);
        if (shot != null)
        {
          shot.reset();
          shot.spawnX = shot.posX = posX;
          shot.spawnY = shot.posY = posY;
          // A mirrored current action forces this unit's own direction to Integer.MIN_VALUE, so
          // its facing field changes too. The shot then flies 12 pixels (12288) per step in that
          // facing, using the mirrored id when it goes left.
          if ((action & 0x80000000) != 0)
          {
            direction = Integer.MIN_VALUE;
          }

          switch (direction)
          {
            case 1:
              shot.speedY = -12288;
              shot.setAction(20);
              break;
            case 2:
              shot.speedY = 12288;
              shot.setAction(19);
              break;
            case Integer.MIN_VALUE:
              shot.speedX = -12288;
              shot.setAction(Integer.MIN_VALUE | 18);
              break;
            case 0:
              shot.speedX = 12288;
              shot.setAction(18);
              break;
          }

          shot.target = this;
          shot.magicType = magicType;
          break;
        }

        break;

      }

      case 13:
      case 16:
      {
        // Types 13 and 16 rain 8 missiles and types 4 and 15 rain ten, all through spawnMissiles.
        spawnMissiles(8, magicType);
        break;

      }

      case 4:
      case 15:
      {
        spawnMissiles(10, magicType);
        break;

      }

      case 14:
      {
        shot = (Unit) stage.spawnSprite(26, -1);
        if (shot != null)
        {
          shot.reset();
          shot.spawnX = shot.posX = posX;
          shot.spawnY = shot.posY = posY;
          if ((action & 0x80000000) != 0)
          {
            direction = Integer.MIN_VALUE;
          }

          switch (direction)
          {
            case 1:
              shot.speedY = -12288;
              shot.setAction(25);
              break;
            case 2:
              shot.speedY = 12288;
              shot.setAction(3);
              break;
            case Integer.MIN_VALUE:
              shot.speedX = -12288;
              shot.setAction(Integer.MIN_VALUE | 26);
              break;
            case 0:
              shot.speedX = 12288;
              shot.setAction(26);
              break;
          }

          shot.target = this;
          shot.magicType = magicType;
          break;
        }

        break;

      }

      case 7:
      {
        shot = (Unit) stage.spawnSprite(48, -1);
        if (shot != null)
        {
          shot.reset();

          int aimerX = posX;
          int aimerY = posY;
          switch (player.direction)
          {
            case 1:
              aimerY = player.posY - 30720;
              break;
            case 2:
              aimerY = player.posY + 30720;
              break;
            case Integer.MIN_VALUE:
              aimerX = player.posX - 30720;
              break;
            case 0:
              aimerX = player.posX + 30720;
              break;
          }

          // The spawned sprite is only reset. A kind-0 summon is placed 30 pixels (30720) ahead of
          // the player's facing, using this unit's position for the axis the facing doesn't change.
          player.trySummonUnit(0, aimerX, aimerY);
        }

        break;

      }

      case 24:
      {
        shot = (Unit) stage.spawnSprite(26, -1);
        if (shot != null)
        {
          shot.reset();
          shot.spawnX = shot.posX = posX;
          shot.spawnY = shot.posY = posY;
          // x and y are the offsets in fixed point from this unit to the player.
          int x = player.posX - posX, y = player.posY - posY;

          // horizontal drift so the shot reaches the player's column
          int driftX = 0;
          if (y != 0)
          {
            // The shot falls 20 pixels per step, so it takes y / 20480 steps, and driftX spreads x
            // over them. For example, x 10240 and y 102400 give 5 steps at 2048 each, 10240 in
            // all. With y at 0 there is no drift.
            driftX = x * 20480 / y;
          }

          shot.speedX = driftX;
          shot.speedY = 20480;
          shot.setAction(29);
          shot.target = this;
          shot.magicType = magicType;
        }

        break;

      }

      default:
        // An unknown type only logs a message and spawns nothing.
        System.out.println("magicType Error:" + magicType);
    }

  }

  /**
   * Spawns count missiles above the screen, staggered upward by index so they arrive one after
   * another. Missile s reads Unit.crossOffsets[s] or Unit.ringOffsets[s], so those tables need at least
   * count rows: 10 for types 4 and 15, and 8 for types 13 and 16. Types 4 and 13 aim at the player,
   * and 15 and 16 at this unit.
   */
  private void spawnMissiles(int count, final int magicType)
  {
    Unit missile = null;
    for (int s = 0; s < count; ++s)
    {
      switch (magicType)
      {
        case 4:
          missile = (Unit) stage.spawnSprite(26, -1);
          // cameraTop is in pixels, because resetTo receives pixel coordinates here, while targetY
          // is stored in fixed point with the offset shifted by 10.
          int cameraTop = controller.getCanvas().cameraY >> 10;
          if (missile != null)
          {
            // Cross missiles rise 40 pixels per index and ring missiles 20: missile 2 of type 4
            // starts 80 plus crossOffsets[2][1] pixels above cameraTop. Ring missiles take their
            // start height from column 2 but their target offset from column 1.
            missile.resetTo(3, (player.posX >> 10) + Unit.crossOffsets[s][0], cameraTop - ((s << 1) * 20 + Unit.crossOffsets[s][1]));
            missile.targetY = player.posY + (Unit.crossOffsets[s][1] << 10);
            missile.speedY = 20480;
          }

          break;
        case 13:
          missile = (Unit) stage.spawnSprite(26, -1);
          cameraTop = controller.getCanvas().cameraY >> 10;
          if (missile != null)
          {
            missile.resetTo(3, (player.posX >> 10) + Unit.ringOffsets[s][0], cameraTop - (s * 20 + Unit.ringOffsets[s][2]));
            missile.targetY = player.posY + (Unit.ringOffsets[s][1] << 10);
            missile.speedY = 20480;
          }

          break;
        case 15:
          missile = (Unit) stage.spawnSprite(26, -1);
          cameraTop = controller.getCanvas().cameraY >> 10;
          if (missile != null)
          {
            missile.resetTo(3, (posX >> 10) + Unit.crossOffsets[s][0], cameraTop - ((s << 1) * 20 + Unit.crossOffsets[s][1]));
            missile.targetY = posY + (Unit.crossOffsets[s][1] << 10);
            missile.speedY = 20480;
          }

          break;
        case 16:
          missile = (Unit) stage.spawnSprite(26, -1);
          cameraTop = controller.getCanvas().cameraY >> 10;
          if (missile != null)
          {
            missile.resetTo(3, (posX >> 10) + Unit.ringOffsets[s][0], cameraTop - (s * 20 + Unit.ringOffsets[s][2]));
            missile.targetY = posY + (Unit.ringOffsets[s][1] << 10);
            missile.speedY = 20480;
          }

          break;
      }

      // missile keeps the last value assigned to it. A failed spawn sets it to null, so only missiles
      // that were actually spawned are tagged.
      if (missile != null)
      {
        missile.target = this;
        missile.magicType = magicType;
      }

    }

  }

  public final boolean canStandAt(final int toX, final int toY)
  {
    // The coordinates are in pixels, since the body offsets are added to them directly. The result
    // is true only when isPassable is false at all six probes: the centre column and 1 pixel
    // beyond each side edge, taken 1 pixel below the body's bottom and 1 pixel above its top.
    return !stage.tileMap.isPassable(toX, toY + bodyBottom + 1)
        && !stage.tileMap.isPassable(toX + bodyLeft - 1, toY + bodyBottom + 1)
        && !stage.tileMap.isPassable(toX + bodyRight + 1, toY + bodyBottom + 1)
        && !stage.tileMap.isPassable(toX, toY + bodyTop - 1)
        && !stage.tileMap.isPassable(toX + bodyLeft - 1, toY + bodyTop - 1)
        && !stage.tileMap.isPassable(toX + bodyRight + 1, toY + bodyTop - 1);
  }


  /**
   * Clips a leftward step against thing. thing's opposing motion is stopped, and an idle EnemyAi
   * either idles with behaviour 7 or retreats. When an EnemyAi thing is to the right of this unit,
   * the step is replaced by one that pushes this unit left until it clears thing; otherwise the
   * step is shortened so this unit stops 1 pixel right of thing. The other three methods mirror
   * this on their own side and axis.
   */
  public final boolean blockFromLeft(final Actor thing)
  {
    // A rightward step is not this side's concern. Edges are in pixels, and thisNewLeft and
    // thisNewRight are the body edges after this frame's step.
    if (stepX > 0)
    {
      return false;
    }

    int left = (this.posX >> 10) + this.bodyLeft;
    int right = (this.posX >> 10) + this.bodyRight;
    int top = (this.posY >> 10) + this.bodyTop;
    int bottom = (this.posY >> 10) + this.bodyBottom;
    int thisNewLeft = left + (this.stepX >> 10);
    int thisNewRight = right + (this.stepX >> 10);
    int thingLeft = (thing.posX >> 10) + thing.bodyLeft;
    int thingRight = (thing.posX >> 10) + thing.bodyRight;

    // The probe spans from the new left edge to the current right edge, so anything the step
    // sweeps through is caught.
    if (this.stepX < 0
        && thing.overlapsRect(thisNewLeft, top, right, bottom))
    {

      // Only a thing moving toward this unit is stopped. An idle EnemyAi then picks on a
      // randomInt(2) roll between idling with behaviour 7 and retreatFrom(0xF000).
      if (thing.stepX > 0 || thing.speedX > 0)
      {
        thing.speedX = 0;
        thing.stepX = 0;
        if (thing instanceof EnemyAi && ((EnemyAi) thing).isIdle())
        {
          if (GameUtils.randomInt(2) == 0)
          {
            ((EnemyAi) thing).idle();
            ((Unit2) thing).behaviour = 7;
          } else
          {
            ((EnemyAi) thing).retreatFrom(0xF000);
          }

        }

      }

      if (thing instanceof EnemyAi && this.posX < thing.posX)
      {
        this.stepX = -((thisNewRight - thingLeft + 1) << 10);
      } else
      {
        // The shift binds after the additions, so the pixel overlap plus 1 is turned into fixed
        // point. For example, left 100, a step of -4 pixels and thingRight 98 give thisNewLeft 96;
        // stepX grows by 3 pixels to -1 and the unit stops at 99.
        this.stepX += thingRight - thisNewLeft + 1 << 10;
      }

      return true;
    }

    return false;
  }

  public final boolean blockFromRight(final Actor thing)
  {
    // A leftward step is not this side's concern. The probe runs from the current left edge to the
    // new right edge.
    if (stepX < 0)
    {
      return false;
    }

    int left = (this.posX >> 10) + this.bodyLeft;
    int right = (this.posX >> 10) + this.bodyRight;
    int top = (this.posY >> 10) + this.bodyTop;
    int bottom = (this.posY >> 10) + this.bodyBottom;
    int thisNewLeft = left + (this.stepX >> 10);
    int thisNewRight = right + (this.stepX >> 10);
    int thingLeft = (thing.posX >> 10) + thing.bodyLeft;
    int thingRight = (thing.posX >> 10) + thing.bodyRight;

    if (this.stepX > 0 && thing.overlapsRect((left), top, thisNewRight, bottom))
    {

      if (thing.stepX < 0 || thing.speedX < 0)
      {
        thing.speedX = 0;
        thing.stepX = 0;
        if (thing instanceof EnemyAi && ((EnemyAi) thing).isIdle())
        {
          if (GameUtils.randomInt(2) == 0)
          {
            ((EnemyAi) thing).idle();
            ((Unit2) thing).behaviour = 7;
          } else
          {
            ((EnemyAi) thing).retreatFrom(0xF000);
          }

        }

      }

      if (thing instanceof EnemyAi && this.posX > thing.posX)
      {
        this.stepX = thingRight - thisNewLeft + 1 << 10;
      } else
      {
        // The step is cut by the overlap plus 1. For example, right 100, a step of 4 pixels and
        // thingLeft 102 give thisNewRight 104 and a step of 1 pixel, stopping at 101.
        this.stepX -= thisNewRight - thingLeft + 1 << 10;
      }

      return true;
    }

    return false;
  }

  public final boolean blockFromTop(final Actor thing)
  {
    // This handles an upward step, a negative stepY, probing from the new top edge to the current
    // bottom.
    if (stepY > 0)
    {
      return false;
    }

    int left = (this.posX >> 10) + this.bodyLeft;
    int right = (this.posX >> 10) + this.bodyRight;
    int top = (this.posY >> 10) + this.bodyTop;
    int bottom = (this.posY >> 10) + this.bodyBottom;
    int thisNewTop = top + (this.stepY >> 10);
    int thisNewBottom = bottom + (this.stepY >> 10);
    int thingTop = (thing.posY >> 10) + thing.bodyTop;
    int thingBottom = (thing.posY >> 10) + thing.bodyBottom;

    if (this.stepY < 0 && thing.overlapsRect(left, thisNewTop, right, bottom))
    {

      if (thing.stepY > 0 || thing.speedY > 0)
      {
        thing.speedY = 0;
        thing.stepY = 0;
        if (thing instanceof EnemyAi && ((EnemyAi) thing).isIdle())
        {
          if (GameUtils.randomInt(2) == 0)
          {
            ((EnemyAi) thing).idle();
            ((Unit2) thing).behaviour = 7;
          } else
          {
            ((EnemyAi) thing).retreatFrom(0xF000);
          }

        }

      }

      if (thing instanceof EnemyAi && this.posY < thing.posY)
      {
        this.stepY = -(thisNewBottom - thingTop + 1 << 10);
      } else
      {
        // The step grows by the overlap plus 1, so the top ends 1 pixel below thing's bottom.
        this.stepY += thingBottom - thisNewTop + 1 << 10;
      }

      return true;

    }

    return false;
  }

  public final boolean blockFromBottom(final Actor thing)
  {
    // This handles a downward step, probing from the current top to the new bottom; a thing moving
    // up into the unit is stopped.
    if (stepY < 0)
    {
      return false;
    }

    int left = (this.posX >> 10) + this.bodyLeft;
    int right = (this.posX >> 10) + this.bodyRight;
    int top = (this.posY >> 10) + this.bodyTop;
    int bottom = (this.posY >> 10) + this.bodyBottom;
    int thisNewTop = top + (this.stepY >> 10);
    int thisNewBottom = bottom + (this.stepY >> 10);
    int thingTop = (thing.posY >> 10) + thing.bodyTop;
    int thingBottom = (thing.posY >> 10) + thing.bodyBottom;

    if (this.stepY > 0 && thing.overlapsRect(left, top, right, thisNewBottom))
    {
      if (thing.stepY < 0 || thing.speedY < 0)
      {
        thing.speedY = 0;
        thing.stepY = 0;
        if (thing instanceof EnemyAi && ((EnemyAi) thing).isIdle())
        {
          if (GameUtils.randomInt(2) == 0)
          {
            ((EnemyAi) thing).idle();
            ((Unit2) thing).behaviour = 7;
          } else
          {
            ((EnemyAi) thing).retreatFrom(0xF000);
          }

        }

      }

      if (thing instanceof EnemyAi && this.posY > thing.posY)
      {
        this.stepY = thingBottom - thisNewTop + 1 << 10;
      } else
      {
        // stepY is cut so that the bottom ends 1 pixel above thing's top.
        this.stepY -= thisNewBottom - thingTop + 1 << 10;
      }

      return true;

    }

    return false;
  }


  public void showHitNumber(final int number)
  {
    // Six paintDamage calls show the number. A new hit restarts the countdown and replaces the
    // value.
    effectTimer = 6;
    damageNumber = number;
  }

  public final void paintDamage(final Graphics g, final int x, final int y)
  {
    // The timer is decremented before drawing, so the values 5 down to 0 are drawn and later calls
    // draw nothing. The y offset (effectTimer - 3) * 3 moves the number from 6 pixels below y to 9
    // above, 3 pixels per call. Normal hits pass 40 to drawNumber for the first three calls and 19
    // for the last three, and crits pass 62 throughout.
    effectTimer--;
    if (effectTimer < 0)
    {
      return;
    }

    if (!critical)
    {
      if (effectTimer >= 3)
      {
        GameUtils.drawNumber(g, Stage.gaugeFrame, x, y + (effectTimer - 3) * 3, damageNumber, 40, true);
      } else
      {
        GameUtils.drawNumber(g, Stage.gaugeFrame, x, y + (effectTimer - 3) * 3, damageNumber, 19, true);
      }

    } else
    {
      GameUtils.drawNumber(g, Stage.gaugeFrame, x, y + (effectTimer - 3) * 3, damageNumber, 62, true);
      if (effectTimer == 0)
      {
        critical = false;
      }

    }

  }

  /**
   * The strong-hit or defeat reaction. With health gone the unit
   * plays its defeat action; otherwise it plays mode 18. The player is pushed 4 pixels (0x1000)
   * along the attacker's facing, and walkers face the attacker's direction and stop.
   */
  private void reactToHit(final Actor enemy)
  {
    if (health <= 0)
    {
      if (isPlayer())
      {
        // The player's defeat timer is the frame count of action 69, which is 0x45, the sideways
        // id setAction gives player mode 33.
        copyDirectionSpeed(enemy, 0x1000);
        setAction(33, direction);
        timer = Animation.get(0).getActionFrameCount(69);
      } else if (isEnemy())
      {
        // A defeated flyer plays mode 23 in place for 20 ticks. Other enemies take the attacker's
        // facing, stop, and play mode 33 for 20 ticks.
        if (isFlyer())
        {
          setAction(23, direction);
          timer = 20;
        } else
        {
          direction = enemy.direction;
          copyDirectionSpeed(enemy, 0);
          setAction(33, direction);
          timer = 20;
        }
      }

    } else
    {
      if (isPlayer())
      {
        copyDirectionSpeed(enemy, 0x1000);
        setAction(18, direction);
        // Action 58 is 0x3A, the player's sideways mode-18 id, so the timer lasts one play of that
        // animation.
        timer = Animation.get(0).getActionFrameCount(58);
      } else if (isEnemy())
      {
        direction = enemy.direction;
        copyDirectionSpeed(enemy, 0);
        setAction(18, direction);
        timer = 20;
      }

    }
  }

}
