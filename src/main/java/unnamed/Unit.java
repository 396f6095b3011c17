package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Unit extends Actor {
   /**
    * Each row is three ints; this class does not read the table itself.
    */
   public static final int[][] keyFrames = new int[][]{{0, -40, -40}, {-30, -20, -20}, {-50, 0, 0}, {-30, 20, 20}, {0, 40, 40}, {30, 20, 60}, {50, 0, 80}, {30, -20, 100}};
   public static final int[][] offsets = new int[][]{{-60, 0}, {-30, 0}, {0, 0}, {30, 0}, {60, 0}, {0, -60}, {0, -30}, {0, 0}, {0, 30}, {0, 60}};
   public Unit2 target;
   public Unit2 pairedTarget;
   public int state2;
   public int targetY;
   public int mode;
   public static boolean holdFlag = false;

   public Unit(int type, Animation animation) {
      super(type, animation);
   }

   public final void update() {
      this.advanceFrame();
      this.stepX = this.speedX;
      this.stepY = this.speedY;
      switch(this.state2) {
      case 2:
         // Falling units stop at targetY, release their slot and leave a projectile of kind 1
         // aimed at target.
         if(this.posY >= this.targetY) {
            this.posY = this.targetY;
            this.stepY = 0;
            this.releaseSlot();
            this.spawnProjectile(this.posX, this.posY, 1, this.target, (Unit2)null);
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
            this.spawnProjectile(this.posX, this.posY, 3, this.target, (Unit2)null);
         }
         break;
      case 6:
      case 14:
         if(this.speedX < 0) {
            // Travel is capped at 327680 from the spawn point, which is 320 whole units after the
            // 10 bit shift used elsewhere.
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
         // These states follow pairedTarget each frame, so pairedTarget must be non null here.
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

      // Steps come from speed unless a branch above cleared them, so a landed unit does not move
      // further.
      this.posX += this.stepX;
      this.posY += this.stepY;
   }

   public final void act() {
      Unit unit = this;
      boolean canHit = false;
      switch(this.state2) {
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
         unit = this;
         // With no target the unit can hit the player and any attackable walker; a walker target
         // narrows it to the player, and any other target to walkers.
         if(this.target == null) {
            unit.attackTarget(Actor.player);

            for(int i = 0; i < Stage.sprites.length; ++i) {
               EnemyAi enemy;
               if(Stage.sprites[i] != null && Stage.sprites[i].isWalker() && (enemy = (EnemyAi)Stage.sprites[i]).isAttackable()) {
                  unit.attackTarget(enemy);
               }
            }
         } else if(!unit.target.isWalker()) {
            for(int i = 0; i < Stage.sprites.length; ++i) {
               EnemyAi enemy;
               if(Stage.sprites[i] != null && Stage.sprites[i].isWalker() && (enemy = (EnemyAi)Stage.sprites[i]).isAttackable()) {
                  unit.attackTarget(enemy);
               }
            }
         } else {
            unit.attackTarget(Actor.player);
         }
      }

      dispatch:
      switch(this.state2) {
      case 0:
      case 1:
      case 3:
      case 5:
      case 25:
      case 26:
         if(this.isAnimDone()) {
            this.frameIndex = this.frameCount - 1;
            this.releaseSlot();
            return;
         }
         break;
      case 7:
      case 8:
      case 9:
         unit = this;
         // Positions are fixed point with 10 fractional bits; the shift gives tile coordinates.
         if(!unit.isSolidAt(unit.posX >> 10, unit.posY >> 10) && !unit.isSpecialTileAt(unit.posX >> 10, unit.posY >> 10)) {
            switch(unit.mode) {
            case 0:
               if(unit.findTarget(true) != null) {
                  // Mode 0 lowers the player's summonCount both on a hit and when blocked.
                  Actor.player.summonCount--;
                  unit.spawnProjectile(unit.posX, unit.posY, 5, (Unit2)null, (Unit2)null);
                  unit.releaseSlot();
               }
               break dispatch;
            case 1:
               if(!unit.holdFlag || unit.findTarget(true) != null) {
                  unit.spawnProjectile(unit.posX, unit.posY, 5, (Unit2)null, (Unit2)null);
                  unit.releaseSlot();
               }
               break dispatch;
            case 2:
               unit.pairedTarget = unit.findTarget(false);
               if(unit.pairedTarget != null) {
                  unit.pairedTarget.charging = true;
                  unit.target = Actor.player;
                  unit.state2 = 10;
                  // Mode 2 clears holdFlag, a static flag shared by every Unit; mode 3 leaves it
                  // set.
                  unit.holdFlag = false;
                  unit.setAction(1);
               }
               break dispatch;
            case 3:
               unit.pairedTarget = unit.findTarget(false);
               if(unit.pairedTarget != null) {
                  unit.pairedTarget.charging = true;
                  unit.target = Actor.player;
                  unit.state2 = 10;
                  unit.setAction(1);
               }
               break dispatch;
            default:
               return;
            }
         } else {
            switch(unit.mode) {
            case 0:
               Actor.player.summonCount--;
               if(unit.isSolidAt(unit.posX >> 10, unit.posY >> 10)) {
                  unit.spawnEffect(2, 26, unit.posX, unit.posY);
               }
               break;
            case 1:
               unit.holdFlag = false;
               if(unit.isSolidAt(unit.posX >> 10, unit.posY >> 10)) {
                  unit.spawnEffect(2, 26, unit.posX, unit.posY);
               }
               break;
            case 2:
            case 3:
               Actor.player.towerCount--;
               if(unit.isSolidAt(unit.posX >> 10, unit.posY >> 10)) {
                  unit.spawnEffect(2, 48, unit.posX, unit.posY);
               }
            }

            if(unit.isSpecialTileAt(unit.posX >> 10, unit.posY >> 10)) {
               unit.spawnEffect(17, 26, unit.posX, unit.posY);
            }

            unit.releaseSlot();
         }
         break;
      case 10:
         if(this.isAnimDone()) {
            this.state2 = 11;
            this.setAction(5);
            // State 11 waits 50 calls before the strike in state 12.
            this.timer = 50;
            return;
         }
         break;
      case 11:
         unit = this;
         --this.timer;
         // charging is set again every call so the paired target stays held while the timer runs.
         unit.pairedTarget.charging = true;
         if(unit.startTurning()) {
            if(unit.pairedTarget.scratch > 0) {
               unit.pairedTarget.charging = false;
            }

            unit.setAction(2);
            if(unit.mode == 3) {
               for(int i = 0; i < Stage.sprites.length; ++i) {
                  if(Stage.sprites[i] != null && Stage.sprites[i].isWalker()) {
                     EnemyAi enemy;
                     Unit2 victim = enemy = (EnemyAi)Stage.sprites[i];
                     if(enemy.isAttackable() && unit.hitsActor(victim, 0)) {
                        // In mode 3 every attackable walker hit when the strike starts gets
                        // damageTimer 480 and damageOverTime.
                        victim.damageTimer = 480;
                        victim.damageOverTime = true;
                     }
                  }
               }
            }

            unit.state2 = 12;
         }
         return;
      case 12:
         if(this.isAnimDone()) {
            Actor.player.towerCount--;
            this.frameIndex = this.frameCount - 1;
            this.releaseSlot();
         }
         break;
      case 17:
         --this.timer;
         if(this.startTurning()) {
            this.frameIndex = this.frameCount - 1;
            this.releaseSlot();
         }
         break;
      case 18:
         --this.timer;
         if(this.startTurning()) {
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
         if(this.startTurning()) {
            this.releaseSlot();
         }
         break;
      case 21:
      case 22:
         unit = this;
         // States 21 and 22 switch while the player overlaps; staying inside puts the player
         // in its hold state every call, and leaving resets that state.
         switch(this.state2) {
         case 21:
            if(unit.hitsActor(Actor.player, 0)) {
               unit.setAction(28);
               unit.state2 = 22;
            }
            break;
         case 22:
            if(!unit.hitsActor(Actor.player, 0)) {
               unit.setAction(27);
               unit.state2 = 21;
               Actor.player.resetState();
            } else {
               Actor.player.enterHoldState();
            }
         }
         break;
      case 27:
         --this.timer;
         if(this.startTurning()) {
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
      // Units loaded with action 27 start in state 21.
      if(this.actionId == 27) {
         this.state2 = 21;
      }

   }

   private boolean startTurning() {
      return this.timer <= 0;
   }

   private void attackTarget(Unit2 victim) {
      // Victims in modes 16 to 29, or with scratch of 0 or below, are never damaged.
      if(victim.mode < 16 || victim.mode > 29) {
         if(victim.scratch > 0) {
            boolean knockback = true;
            if(this.hitsActor(victim, 1)) {
               // Base damage is 12 to 19 if randomInt(8) gives 0 to 7.
               int damage = 12 + GameUtils.randomInt(8);
               switch(this.state2) {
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
                     if(Actor.player.isSkillLearned(i + 26 - 1)) {
                        level = i;
                        break;
                     }
                  }

                  damage = level * 100;
                  break;
               case 10:
               case 11:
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
                  damage = ((Unit2)Actor.player).attackPower / 3;
                  break;
               case 26:
                  this.spawnProjectile(victim.posX, victim.posY, 27, victim, victim);
                  damage = ((Unit2)Actor.player).attackPower / 3;
                  break;
               default:
                  int bonus;
                  // The bonus is the amount the target's attackPower exceeds the victim's defense, added
                  // only if positive.
                  if(this.target != null && this.target instanceof Unit2 && (bonus = ((Unit2)this.target).attackPower - victim.defense) > 0) {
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
      // The shadow uses targetY, the landing row, not the current height.
      int y = (this.targetY >> 10) - offsetY;
      switch(this.state2) {
      case 2:
      case 4:
      case 13:
      case 15:
      case 16:
         Animation shadow;
         (shadow = Animation.get(26)).drawFrame(graphics, x, y, 11, Config.frameCount % this.spriteSet.getFrameSprite(11), 0);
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
