/*
 * Drives one magic effect whose behaviour depends on magicType, a code that act may change to run
 * multi-step sequences. update moves the unit by its speed each call; some types stop at targetY
 * to spawn a follow-up, some end 320 pixels from their spawn point, and some track pairedTarget.
 * act applies hits through attackTarget for the types that can hit, then checks animation ends,
 * timers and tiles to switch type or call releaseSlot. Positions are fixed point with 10
 * fractional bits, so posX >> 10 is a pixel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Unit extends Actor {
   public static final int[][] ringOffsets = new int[][]{{0, -40, -40}, {-30, -20, -20}, {-50, 0, 0}, {-30, 20, 20}, {0, 40, 40}, {30, 20, 60}, {50, 0, 80}, {30, -20, 100}};
   /**
    * Ten x, y pairs: five points 30 apart on a horizontal line, then five on a vertical line, both
    * lines passing through the origin.
    */
   public static final int[][] crossOffsets = new int[][]{{-60, 0}, {-30, 0}, {0, 0}, {30, 0}, {60, 0}, {0, -60}, {0, -30}, {0, 0}, {0, 30}, {0, 60}};
   public Unit2 target;
   public Unit2 pairedTarget;
   public int magicType;
   public int targetY;
   public int mode;
   /**
    * Static, so one value is shared by every Unit; while it is false, a mode-1 unit releases on
    * its first call in open space, and modes 1 and 2 set it false.
    */
   public static boolean holdFlag = false;

   public Unit(int type, Animation animation) {
      super(type, animation);
   }

   public final void update() {
      this.advanceFrame();
      // The step is reloaded from speed each call so a type can zero it for this call only; the
      // position is advanced by the step after the switch.
      this.stepX = this.speedX;
      this.stepY = this.speedY;
      switch(this.magicType) {
      case 2:
         // Falling types snap to targetY and spawn projectile 1 (3 for the next group) at the
         // landing point, aimed at target.
         if(this.posY >= this.targetY) {
            this.posY = this.targetY;
            this.stepY = 0;
            this.releaseSlot();
            this.spawnProjectile(this.posX, this.posY, 1, this.target, null);
         }
         break;
      case 4:
      case 13:
      case 15:
      case 16:
         if(this.posY >= this.targetY) {
            this.posY = this.targetY;
            this.stepY = 0;
            this.releaseSlot();
            this.spawnProjectile(this.posX, this.posY, 3, this.target, null);
         }
         break;
      case 6:
      case 14:
         if(this.speedX < 0) {
            // Only one axis is checked: the first nonzero speed, x before y. 327680 is 320 << 10,
            // i.e. 320 pixels; for example, spawnX 51200 (pixel 50) moving left releases once posX
            // <= -276480 (pixel -270).
            if(this.posX <= this.spawnX - 327680) {
               this.releaseSlot();
            }
         } else if(this.speedX > 0) {
            if(this.posX >= this.spawnX + 327680) {
               this.releaseSlot();
            }
         } else if(this.speedY < 0) {
            if(this.posY <= this.spawnY - 327680) {
               this.releaseSlot();
            }
         } else if(this.speedY > 0 && this.posY >= this.spawnY + 327680) {
            this.releaseSlot();
         }
         break;
      case 17:
      case 20:
      case 27:
         // Copies pairedTarget's position, but the step is still added below, so the unit ends one
         // step away unless its speed is zero.
         this.posX = this.pairedTarget.posX;
         this.posY = this.pairedTarget.posY;
         break;
      case 24:
         if(this.posY <= this.spawnY - 327680) {
            this.releaseSlot();
         }
         break;
      default:
         break;
      }

      this.posX += this.stepX;
      this.posY += this.stepY;
   }

   public final void act() {
      boolean canHit = false;
      switch(this.magicType) {
      case 1:
      case 3:
      case 5:
      case 6:
      case 10:
      case 11:
      case 14:
      case 18:
      case 20:
      case 24:
      case 25:
      case 26:
         canHit = true;
         break;
      case 2:
      case 4:
      case 7:
      case 8:
      case 9:
      case 12:
      case 13:
      case 15:
      case 16:
      case 17:
      case 19:
      case 21:
      case 22:
      case 23:
      default:
         canHit = false;
      }

      if(canHit) {
         // With no target the unit can hit the player and any attackable enemy; an enemy target
         // narrows it to the player, and any other target to enemies.
         if(this.target == null) {
            this.attackTarget(Actor.player);

            for(int i = 0; i < Stage.sprites.length; ++i) {
               EnemyAi enemy;
               if(Stage.sprites[i] != null && Stage.sprites[i].isEnemy() && (enemy = (EnemyAi)Stage.sprites[i]).isAttackable()) {
                  this.attackTarget(enemy);
               }
            }
         } else if(!this.target.isEnemy()) {
            for(int i = 0; i < Stage.sprites.length; ++i) {
               EnemyAi enemy;
               if(Stage.sprites[i] != null && Stage.sprites[i].isEnemy() && (enemy = (EnemyAi)Stage.sprites[i]).isAttackable()) {
                  this.attackTarget(enemy);
               }
            }
         } else {
            this.attackTarget(Actor.player);
         }
      }

      dispatch:
      switch(this.magicType) {
      case 0:
      case 1:
      case 3:
      case 5:
      case 25:
      case 26:
         // The last frame is pinned before releasing, so the final pose is what remains shown.
         if(this.isAnimDone()) {
            this.frameIndex = this.frameCount - 1;
            this.releaseSlot();
            return;
         }
         break;
      case 7:
      case 8:
      case 9:
         // Tile checks use pixel coordinates; touching neither a solid nor a special tile means
         // the unit is still in flight, and its mode decides what happens.
         if(!this.isSolidAt(this.posX >> 10, this.posY >> 10) && !this.isSpecialTileAt(this.posX >> 10, this.posY >> 10)) {
            switch(this.mode) {
            case 0:
               if(this.findTarget(true) != null) {
                  // Mode 0 lowers the player's summonCount both on a hit and when blocked.
                  Actor.player.summonCount--;
                  this.spawnProjectile(this.posX, this.posY, 5, null, null);
                  this.releaseSlot();
               }
               break dispatch;
            case 1:
               // Releases when holdFlag is false or a target is found, spawning projectile 5 at
               // the unit's position either way.
               if(!this.holdFlag || this.findTarget(true) != null) {
                  this.spawnProjectile(this.posX, this.posY, 5, null, null);
                  this.releaseSlot();
               }
               break dispatch;
            case 2:
               // Modes 2 and 3 turn the unit into a sequence: lock the found unit as pairedTarget,
               // mark it charging, retarget to the player and move to type 10; only mode 2 clears
               // holdFlag.
               this.pairedTarget = this.findTarget(false);
               if(this.pairedTarget != null) {
                  this.pairedTarget.charging = true;
                  this.target = Actor.player;
                  this.magicType = 10;
                  this.holdFlag = false;
                  this.setAction(1);
               }
               break dispatch;
            case 3:
               this.pairedTarget = this.findTarget(false);
               if(this.pairedTarget != null) {
                  this.pairedTarget.charging = true;
                  this.target = Actor.player;
                  this.magicType = 10;
                  this.setAction(1);
               }
               break dispatch;
            default:
               return;
            }
         } else {
            // Touching a solid or special tile ends flight: modes 2 and 3 lower towerCount, mode 1
            // clears holdFlag, a solid tile adds an impact effect, a special tile adds effect 17,
            // and the unit is released.
            switch(this.mode) {
            case 0:
               Actor.player.summonCount--;
               if(this.isSolidAt(this.posX >> 10, this.posY >> 10)) {
                  this.spawnEffect(2, 26, this.posX, this.posY);
               }
               break;
            case 1:
               this.holdFlag = false;
               if(this.isSolidAt(this.posX >> 10, this.posY >> 10)) {
                  this.spawnEffect(2, 26, this.posX, this.posY);
               }
               break;
            case 2:
            case 3:
               Actor.player.towerCount--;
               if(this.isSolidAt(this.posX >> 10, this.posY >> 10)) {
                  this.spawnEffect(2, 48, this.posX, this.posY);
               }
            }

            if(this.isSpecialTileAt(this.posX >> 10, this.posY >> 10)) {
               this.spawnEffect(17, 26, this.posX, this.posY);
            }

            this.releaseSlot();
         }
         break;
      case 10:
         // Type 10 waits for its animation to end, then starts a 50-call hold as type 11.
         if(this.isAnimDone()) {
            this.magicType = 11;
            this.setAction(5);
            this.timer = 50;
            return;
         }
         break;
      case 11:
         --this.timer;
         // Charging is set again every call so the target stays held for the whole hold; at expiry
         // it is cleared only for a target whose health is above 0.
         this.pairedTarget.charging = true;
         if(this.isTimerDone()) {
            if(this.pairedTarget.health > 0) {
               this.pairedTarget.charging = false;
            }

            this.setAction(2);
            if(this.mode == 3) {
               for(int i = 0; i < Stage.sprites.length; ++i) {
                  if(Stage.sprites[i] != null && Stage.sprites[i].isEnemy()) {
                     EnemyAi enemy;
                     Unit2 victim = enemy = (EnemyAi)Stage.sprites[i];
                     if(enemy.isAttackable() && this.hitsActor(victim, 0)) {
                        // In mode 3 every attackable enemy hit when the strike starts gets
                        // damageTimer 480 and damageOverTime.
                        victim.damageTimer = 480;
                        victim.damageOverTime = true;
                     }
                  }
               }
            }

            this.magicType = 12;
         }
         return;
      case 12:
         // Last step of the mode 2 and 3 sequence: when the strike animation ends, towerCount
         // drops and the unit is released.
         if(this.isAnimDone()) {
            Actor.player.towerCount--;
            this.frameIndex = this.frameCount - 1;
            this.releaseSlot();
         }
         break;
      case 17:
         // The timer is decremented before the check, so a timer of n ends on the n-th call, and
         // one already at 0 or below ends on the first.
         --this.timer;
         if(this.isTimerDone()) {
            this.frameIndex = this.frameCount - 1;
            this.releaseSlot();
         }
         break;
      case 18:
         --this.timer;
         if(this.isTimerDone()) {
            this.releaseSlot();
            this.spawnEffect(14, 26, this.posX, this.posY);
         }
         break;
      case 19:
         if(this.isAnimDone()) {
            this.frameIndex = this.frameCount - 1;
            this.releaseSlot();
         }
         break;
      case 20:
         --this.timer;
         if(this.isTimerDone()) {
            this.releaseSlot();
         }
         break;
      case 21:
      case 22:
         // States 21 and 22 switch while the player overlaps; staying inside puts the player
         // in its hold state every call, and leaving resets that state.
         switch(this.magicType) {
         case 21:
            if(this.hitsActor(Actor.player, 0)) {
               this.setAction(28);
               this.magicType = 22;
            }
            break;
         case 22:
            if(!this.hitsActor(Actor.player, 0)) {
               this.setAction(27);
               this.magicType = 21;
               Actor.player.resetState();
            } else {
               Actor.player.enterHoldState();
            }
         }
         break;
      case 27:
         --this.timer;
         if(this.isTimerDone()) {
            this.frameIndex = this.frameCount - 1;
            this.releaseSlot();
         }
         break;
      default:
         break;
      }
   }

   public final void load(byte[] data) {
      super.load(data);
      // Units loaded with action 27 start in type 21, which switches between actions 27 and 28 as
      // the player enters or leaves.
      if(this.actionId == 27) {
         this.magicType = 21;
      }

   }

   private boolean isTimerDone() {
      return this.timer <= 0;
   }

   private void attackTarget(Unit2 victim) {
      // Victims in modes 16 to 29, or with health of 0 or below, are never damaged.
      if(victim.mode < 16 || victim.mode > 29) {
         if(victim.health > 0) {
            boolean knockback = true;
            if(this.hitsActor(victim, 1)) {
               // Base damage is 12 plus GameUtils.randomInt(8); the cases below override or extend
               // it, and type 1 keeps it with no bonus because its break skips the default.
               int damage = 12 + GameUtils.randomInt(8);
               switch(this.magicType) {
               case 1:
                  this.frameIndex = this.frameCount - 1;
                  this.releaseSlot();
                  break;
               case 5:
                  this.spawnProjectile(victim.posX, victim.posY, 17, victim, victim);
                  int level = 0;

                  // Level is the highest learned skill from 30 down to 26, found as i + 25; with none
                  // held the damage is 0.
                  for(int i = 5; i >= 1; --i) {
                     // For example, with skill 28 learned but not 29 or 30, the loop stops at i 3
                     // and the damage is 300.
                     if(Actor.player.isSkillLearned(i + 26 - 1)) {
                        level = i;
                        break;
                     }
                  }

                  damage = level * 100;
                  break;
               case 10:
               case 11:
                  // Types 10 and 11 touch victims with 0 damage and no knockback; types 18 and 20
                  // deal 0 damage but keep knockback.
                  knockback = false;
                  damage = 0;
                  break;
               case 18:
                  damage = 0;
                  break;
               case 20:
                  damage = 0;
                  break;
               case 25:
                  this.spawnProjectile(victim.posX, victim.posY, 17, victim, victim);
                  // Damage is a third of the player's attackPower, for example attackPower 90 gives 30.
                  damage = Actor.player.attackPower / 3;
                  break;
               case 26:
                  this.spawnProjectile(victim.posX, victim.posY, 27, victim, victim);
                  damage = Actor.player.attackPower / 3;
                  break;
               default:
                  int bonus;
                  // The bonus is the amount the target's attackPower exceeds the victim's defense, added
                  // only if positive.
                  if(this.target != null && this.target instanceof Unit2 && (bonus = this.target.attackPower - victim.defense) > 0) {
                     damage += bonus;
                  }
               }

               victim.takeDamage(damage, this, 3, knockback);
            }
         }
      }
   }

   public final void paint(Graphics graphics, int offsetX, int offsetY) {
      int x = (this.posX >> 10) - offsetX;
      // y comes from targetY, not posY, so the extra animation for falling types is drawn at the
      // landing point while the unit is still falling.
      int y = (this.targetY >> 10) - offsetY;
      switch(this.magicType) {
      case 2:
      case 4:
      case 13:
      case 15:
      case 16:
         // Draws animation 26, action 11, looped by Config.frameCount, then falls through so the
         // unit itself is painted as for every other type.
         Animation.get(26).drawFrame(graphics, x, y, 11, Config.frameCount % this.spriteSet.getActionFrameCount(11), 0);
      case 3:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 14:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
      case 23:
      case 24:
      case 25:
      case 26:
      case 27:
      default:
         super.paint(graphics, offsetX, offsetY);
      }
   }
}
