import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import javax.microedition.lcdui.Font;

public final class GameCanvas extends FullCanvas implements Runnable {
   private static GameMIDlet midlet;
   private static boolean enabled = true;
   private Random random = new Random();
   private static final Font font = Font.getFont(64, 0, 8);
   public byte mode;
   private byte delayRange = 30;
   public static byte stage;
   public static int score;
   public static int frameCount;
   public static short bonus;
   public static short[] highScores = new short[5];
   private boolean paused;
   private ActorSprite[] actors;
   private PositionedSprite[] projectileTypes;
   private static final byte[][][] typedShotOffsets;
   private static final byte[][] projectileOffsets;
   private static final byte[][] randomShotOffsets;
   private static final byte[][] aimedShotOffsets;
   private static final byte[][] aimedBurstOffsets;
   private static final byte[][] straightShotOffsets;

   // Turns toward the target using five facings; upward targets face left.
   private void faceTargetFiveWayUpLeft(int actor, int dx, int dy, byte downAnim, byte rightAnim, byte leftAnim, byte downRightAnim, byte downLeftAnim) {
      byte direction = directionTo(dx, dy);
      switch(direction) {
      // The upward codes 1 and 2 both fall back to the left facing here. animFrame stores the
      // chosen direction code so that the fire and animation helpers can later pick matching
      // offsets from it.
      case 1:
      case 2:
      case 4:
         this.actors[actor].setAnimation(leftAnim);
         this.actors[actor].animFrame = 4;
         break;
      case 3:
      case 6:
         this.actors[actor].setAnimation(rightAnim);
         this.actors[actor].animFrame = 6;
         break;
      case 7:
         this.actors[actor].setAnimation(downLeftAnim);
         this.actors[actor].animFrame = 7;
         break;
      case 8:
         this.actors[actor].setAnimation(downAnim);
         this.actors[actor].animFrame = 8;
         break;
      case 9:
         this.actors[actor].setAnimation(downRightAnim);
         this.actors[actor].animFrame = 9;
         break;
      default:
         return;
      }

   }

   // Turns toward the target using five facings; straight up faces right.
   private void faceTargetFiveWayUpRight(int actor, int dx, int dy, byte downAnim, byte rightAnim, byte leftAnim, byte downRightAnim, byte downLeftAnim) {
      byte direction = directionTo(dx, dy);
      switch(direction) {
      // This is the same as the up-left variant, except that straight up (2) joins the right
      // facing.
      case 1:
      case 4:
         this.actors[actor].setAnimation(leftAnim);
         this.actors[actor].animFrame = 4;
         break;
      case 2:
      case 3:
      case 6:
         this.actors[actor].setAnimation(rightAnim);
         this.actors[actor].animFrame = 6;
         break;
      case 7:
         this.actors[actor].setAnimation(downLeftAnim);
         this.actors[actor].animFrame = 7;
         break;
      case 8:
         this.actors[actor].setAnimation(downAnim);
         this.actors[actor].animFrame = 8;
         break;
      case 9:
         this.actors[actor].setAnimation(downRightAnim);
         this.actors[actor].animFrame = 9;
         break;
      default:
         return;
      }

   }

   private void fireTypedAimedShot(int actor, int[] velocity, byte type, int targetOffsetX, int targetOffsetY) {
      byte offsetX = 0;
      byte offsetY = 0;
      // animFrame must hold one of 4, 6, 7, 8 or 9, as set by the five-way facing helpers. Any
      // other value leaves the offset at (0,0), so the shot starts from the actor's origin.
      switch(this.actors[actor].animFrame) {
      case 4:
         offsetX = typedShotOffsets[type][2][0];
         offsetY = typedShotOffsets[type][2][1];
         break;
      case 6:
         offsetX = typedShotOffsets[type][1][0];
         offsetY = typedShotOffsets[type][1][1];
         break;
      case 7:
         offsetX = typedShotOffsets[type][4][0];
         offsetY = typedShotOffsets[type][4][1];
         break;
      case 8:
         offsetX = typedShotOffsets[type][0][0];
         offsetY = typedShotOffsets[type][0][1];
         break;
      case 9:
         offsetX = typedShotOffsets[type][3][0];
         offsetY = typedShotOffsets[type][3][1];
         break;
      default:
         break;
      }

      // This aims at the middle of actor 0, since posY is treated as the foot line and half the
      // height is subtracted. The target offsets shift that aim point. The velocity parameter is
      // overwritten, so a caller's array is never filled in.
      velocity = aimAt(this.actors[actor].posX + offsetX, this.actors[actor].posY + offsetY, this.actors[0].posX + targetOffsetX, this.actors[0].posY - (this.actors[0].height >> 1) + targetOffsetY);
      spawnShot((byte)0, (byte)0, this.actors[actor].posX + offsetX, this.actors[actor].posY + offsetY, velocity[0], velocity[1], 0);
   }

   private void fireDirectionalProjectile(int actor, byte type) {
      byte offsetX = 0;
      byte offsetY = 0;
      int stepX = 0;
      int stepY = 0;
      int frame = 0;
      // Table rows are ordered down, right, left, down-right, down-left. The frame value picks the
      // projectile sprite for that heading.
      switch(this.actors[actor].animFrame) {
      case 4:
         offsetX = projectileOffsets[2][0];
         offsetY = projectileOffsets[2][1];
         stepX = -1;
         stepY = 0;
         frame = 3;
         break;
      case 6:
         offsetX = projectileOffsets[1][0];
         offsetY = projectileOffsets[1][1];
         stepX = 1;
         stepY = 0;
         frame = 2;
         break;
      case 7:
         offsetX = projectileOffsets[4][0];
         offsetY = projectileOffsets[4][1];
         stepX = -1;
         stepY = 1;
         frame = 6;
         break;
      case 8:
         offsetX = projectileOffsets[0][0];
         offsetY = projectileOffsets[0][1];
         stepX = 0;
         stepY = 1;
         frame = 0;
         break;
      case 9:
         offsetX = projectileOffsets[3][0];
         offsetY = projectileOffsets[3][1];
         stepX = 1;
         stepY = 1;
         frame = 4;
         break;
      default:
         break;
      }

      // Speed is taken from projectileTypes[type], so type must be a valid index there. An unknown
      // facing gives zero speed, so the projectile does not move.
      spawnProjectile(type, (byte)frame, this.actors[actor].posX + offsetX, this.actors[actor].posY + offsetY, this.projectileTypes[type].speed * stepX, this.projectileTypes[type].speed * stepY);
   }

   private void fireDownwardShot(int actor, int[] velocity, int targetOffsetX, int targetOffsetY, boolean alternate) {
      int animation;
      // An actor at least 50 pixels right or left of actor 0 picks a sideways animation; otherwise
      // it picks the centred one. The alternate flag moves each choice up by 8 (to 9–11).
      if (this.actors[actor].posX - this.actors[0].posX >= 50) {
         animation = !alternate ? 3 : 11;
      } else if (this.actors[actor].posX - this.actors[0].posX <= -50) {
         animation = !alternate ? 2 : 10;
      } else {
         animation = !alternate ? 1 : 9;
      }

      this.actors[actor].setAnimation(animation);
      // The muzzle point is fixed at (+1, +68) from the actor's position, whatever animation was
      // chosen.
      velocity = aimAt(this.actors[actor].posX + 1, this.actors[actor].posY + 68, this.actors[0].posX + targetOffsetX, this.actors[0].posY - (this.actors[0].height >> 1) + targetOffsetY);
      spawnShot((byte)0, (byte)0, this.actors[actor].posX + 1, this.actors[actor].posY + 68, velocity[0], velocity[1], 0);
   }

   private byte[] pickShotOffsets(int actor, byte variant) {
      // Variants outside 0–3 return (0,0) and leave the animation unchanged.
      byte[] offsets = new byte[2];
      switch(variant) {
      case 0:
         this.actors[actor].setAnimation(4);
         offsets[0] = randomShotOffsets[0][0];
         offsets[1] = randomShotOffsets[0][1];
         break;
      case 1:
         this.actors[actor].setAnimation(5);
         offsets[0] = randomShotOffsets[1][0];
         offsets[1] = randomShotOffsets[1][1];
         break;
      case 2:
         this.actors[actor].setAnimation(6);
         offsets[0] = randomShotOffsets[2][0];
         offsets[1] = randomShotOffsets[2][1];
         break;
      case 3:
         this.actors[actor].setAnimation(7);
         offsets[0] = randomShotOffsets[3][0];
         offsets[1] = randomShotOffsets[3][1];
         break;
      default:
         return offsets;
      }

      return offsets;
   }

   private byte[] pickAltShotOffsets(int actor, byte variant) {
      // This shares offset rows with pickShotOffsets but uses animations 12–15, which is that
      // method's set plus 8.
      byte[] offsets = new byte[2];
      switch(variant) {
      case 0:
         this.actors[actor].setAnimation(12);
         offsets[0] = randomShotOffsets[0][0];
         offsets[1] = randomShotOffsets[0][1];
         break;
      case 1:
         this.actors[actor].setAnimation(13);
         offsets[0] = randomShotOffsets[1][0];
         offsets[1] = randomShotOffsets[1][1];
         break;
      case 2:
         this.actors[actor].setAnimation(14);
         offsets[0] = randomShotOffsets[2][0];
         offsets[1] = randomShotOffsets[2][1];
         break;
      case 3:
         this.actors[actor].setAnimation(15);
         offsets[0] = randomShotOffsets[3][0];
         offsets[1] = randomShotOffsets[3][1];
         break;
      default:
         return offsets;
      }

      return offsets;
   }

   private void fireRandomAimedShot(int actor, int dx, int dy, int[] velocity, boolean alternate) {
      int frame = 0;
      // The unsigned shift keeps the value non-negative, so the modulo always gives 0–3.
      byte variant = (byte)((this.random.nextInt() >>> 1) % 4);
      // The frame index follows the same eight-direction sprite order as fireAimedBurst: 0 down, 1
      // up, 2 right, 3 left, 4 down-right, 5 up-right, 6 down-left and 7 up-left.
      switch(directionTo(dx, dy)) {
      case 1:
         frame = 7;
         break;
      case 2:
         frame = 1;
         break;
      case 3:
         frame = 5;
         break;
      case 4:
         frame = 3;
         break;
      case 6:
         frame = 2;
         break;
      case 7:
         frame = 6;
         break;
      case 8:
         frame = 0;
         break;
      case 9:
         frame = 4;
         break;
      default:
         break;
      }

      byte[] offsets;
      offsets = !alternate ? pickShotOffsets(actor, variant) : pickAltShotOffsets(actor, variant);
      velocity = aimAt(this.actors[actor].posX + offsets[0], this.actors[actor].posY + offsets[1], this.actors[0].posX, this.actors[0].posY - (this.actors[0].height >> 1));
      spawnShot((byte)1, (byte)frame, this.actors[actor].posX + offsets[0], this.actors[actor].posY + offsets[1], velocity[0], velocity[1], 0);
   }

   private int randomDelayTime(int actor) {
      // The shift keeps the random part in 0..delayRange-1. For example, with delayRange 30 and
      // baseTime 100 this gives 100–129. delayRange must not be zero.
      return this.actors[actor].baseTime + (this.random.nextInt() >>> 1) % this.delayRange;
   }

   private int shortDelayTime(int actor) {
      // Each fixed delay adds delayRange plus a constant, so with the default range of 30 every
      // fixed delay is at least as long as the longest random one.
      return this.actors[actor].baseTime + this.delayRange + 20;
   }

   private int mediumDelayTime(int actor) {
      return this.actors[actor].baseTime + this.delayRange + 30;
   }

   private int longDelayTime(int actor) {
      return this.actors[actor].baseTime + this.delayRange + 50;
   }

   private int veryLongDelayTime(int actor) {
      return this.actors[actor].baseTime + this.delayRange + 100;
   }

   /**
    * This currently gives the same value as longDelayTime.
    */
   private int longRecoveryTime(int actor) {
      return this.actors[actor].baseTime + this.delayRange + 50;
   }

   /**
    * This currently gives the same value as veryLongDelayTime.
    */
   private int veryLongRecoveryTime(int actor) {
      return this.actors[actor].baseTime + this.delayRange + 100;
   }

   private void faceTargetEightWay(int actor, int dx, int dy, byte downAnim, byte upAnim, byte rightAnim, byte leftAnim, byte downRightAnim, byte upRightAnim, byte downLeftAnim, byte upLeftAnim) {
      // Unlike the five-way helpers, this one keeps all eight facings, including upward ones.
      byte direction = directionTo(dx, dy);
      switch(direction) {
      case 1:
         this.actors[actor].setAnimation(upLeftAnim);
         this.actors[actor].animFrame = 1;
         break;
      case 2:
         this.actors[actor].setAnimation(upAnim);
         this.actors[actor].animFrame = 2;
         break;
      case 3:
         this.actors[actor].setAnimation(upRightAnim);
         this.actors[actor].animFrame = 3;
         break;
      case 4:
         this.actors[actor].setAnimation(leftAnim);
         this.actors[actor].animFrame = 4;
         break;
      case 6:
         this.actors[actor].setAnimation(rightAnim);
         this.actors[actor].animFrame = 6;
         break;
      case 7:
         this.actors[actor].setAnimation(downLeftAnim);
         this.actors[actor].animFrame = 7;
         break;
      case 8:
         this.actors[actor].setAnimation(downAnim);
         this.actors[actor].animFrame = 8;
         break;
      case 9:
         this.actors[actor].setAnimation(downRightAnim);
         this.actors[actor].animFrame = 9;
         break;
      default:
         return;
      }

   }

   private void applyStandAnimation(int actor, byte downAnim, byte upAnim, byte rightAnim, byte leftAnim, byte downRightAnim, byte upRightAnim, byte downLeftAnim, byte upLeftAnim) {
      BaseSprite sprite;
      byte animation;
      // This uses the facing stored in animFrame, not a fresh direction, so the actor keeps its
      // last heading. An animFrame of 0 or 5 leaves the animation as it is.
      switch(this.actors[actor].animFrame) {
      case 1:
         sprite = this.actors[actor];
         animation = upLeftAnim;
         break;
      case 2:
         sprite = this.actors[actor];
         animation = upAnim;
         break;
      case 3:
         sprite = this.actors[actor];
         animation = upRightAnim;
         break;
      case 4:
         sprite = this.actors[actor];
         animation = leftAnim;
         break;
      case 6:
         sprite = this.actors[actor];
         animation = rightAnim;
         break;
      case 7:
         sprite = this.actors[actor];
         animation = downLeftAnim;
         break;
      case 8:
         sprite = this.actors[actor];
         animation = downAnim;
         break;
      case 9:
         sprite = this.actors[actor];
         animation = downRightAnim;
         break;
      default:
         return;
      }

      sprite.setAnimation(animation);
   }

   private void applyWalkAnimation(int actor, byte downAnim, byte upAnim, byte rightAnim, byte leftAnim, byte downRightAnim, byte upRightAnim, byte downLeftAnim, byte upLeftAnim) {
      BaseSprite sprite;
      byte animation;
      switch(this.actors[actor].animFrame) {
      case 1:
         sprite = this.actors[actor];
         animation = upLeftAnim;
         break;
      case 2:
         sprite = this.actors[actor];
         animation = upAnim;
         break;
      case 3:
         sprite = this.actors[actor];
         animation = upRightAnim;
         break;
      case 4:
         sprite = this.actors[actor];
         animation = leftAnim;
         break;
      case 6:
         sprite = this.actors[actor];
         animation = rightAnim;
         break;
      case 7:
         sprite = this.actors[actor];
         animation = downLeftAnim;
         break;
      case 8:
         sprite = this.actors[actor];
         animation = downAnim;
         break;
      case 9:
         sprite = this.actors[actor];
         animation = downRightAnim;
         break;
      default:
         return;
      }

      sprite.setAnimation(animation);
   }

   private void animateTowardTarget(int actor, int dx, int dy, byte downAnim, byte upAnim, byte rightAnim, byte leftAnim, byte downRightAnim, byte upRightAnim, byte downLeftAnim, byte upLeftAnim) {
      BaseSprite sprite;
      byte animation;
      // This recomputes the direction from the delta but does not update animFrame, unlike
      // faceTargetEightWay.
      switch(directionTo(dx, dy)) {
      case 1:
         sprite = this.actors[actor];
         animation = upLeftAnim;
         break;
      case 2:
         sprite = this.actors[actor];
         animation = upAnim;
         break;
      case 3:
         sprite = this.actors[actor];
         animation = upRightAnim;
         break;
      case 4:
         sprite = this.actors[actor];
         animation = leftAnim;
         break;
      case 6:
         sprite = this.actors[actor];
         animation = rightAnim;
         break;
      case 7:
         sprite = this.actors[actor];
         animation = downLeftAnim;
         break;
      case 8:
         sprite = this.actors[actor];
         animation = downAnim;
         break;
      case 9:
         sprite = this.actors[actor];
         animation = downRightAnim;
         break;
      default:
         return;
      }

      sprite.setAnimation(animation);
   }

   private void applyAttackAnimation(int actor, byte downAnim, byte upAnim, byte rightAnim, byte leftAnim, byte downRightAnim, byte upRightAnim, byte downLeftAnim, byte upLeftAnim) {
      BaseSprite sprite;
      byte animation;
      switch(this.actors[actor].animFrame) {
      case 1:
         sprite = this.actors[actor];
         animation = upLeftAnim;
         break;
      case 2:
         sprite = this.actors[actor];
         animation = upAnim;
         break;
      case 3:
         sprite = this.actors[actor];
         animation = upRightAnim;
         break;
      case 4:
         sprite = this.actors[actor];
         animation = leftAnim;
         break;
      case 6:
         sprite = this.actors[actor];
         animation = rightAnim;
         break;
      case 7:
         sprite = this.actors[actor];
         animation = downLeftAnim;
         break;
      case 8:
         sprite = this.actors[actor];
         animation = downAnim;
         break;
      case 9:
         sprite = this.actors[actor];
         animation = downRightAnim;
         break;
      default:
         return;
      }

      sprite.setAnimation(animation);
   }

   private void applyHitAnimation(int actor, byte downAnim, byte upAnim, byte rightAnim, byte leftAnim, byte downRightAnim, byte upRightAnim, byte downLeftAnim, byte upLeftAnim) {
      BaseSprite sprite;
      byte animation;
      switch(this.actors[actor].animFrame) {
      case 1:
         sprite = this.actors[actor];
         animation = upLeftAnim;
         break;
      case 2:
         sprite = this.actors[actor];
         animation = upAnim;
         break;
      case 3:
         sprite = this.actors[actor];
         animation = upRightAnim;
         break;
      case 4:
         sprite = this.actors[actor];
         animation = leftAnim;
         break;
      case 6:
         sprite = this.actors[actor];
         animation = rightAnim;
         break;
      case 7:
         sprite = this.actors[actor];
         animation = downLeftAnim;
         break;
      case 8:
         sprite = this.actors[actor];
         animation = downAnim;
         break;
      case 9:
         sprite = this.actors[actor];
         animation = downRightAnim;
         break;
      default:
         return;
      }

      sprite.setAnimation(animation);
   }

   // Maps a delta to a keypad-style direction (2 up, 8 down, 4 left, 6 right, 1/3/7/9 diagonals);
   // the slope is compared in 1/256 units.
   private static byte directionTo(int dx, int dy) {
      // dx is non-zero here, so the division is safe; the slope is dy/dx scaled by 256. Ninety-two
      // is about tan(20°)·256 and 706 about tan(70°)·256, so each octant spans roughly 20° to 70°.
      // For example, dx=10 and dy=10 give a slope of 256, which returns 9.
      if (dx != 0) {
         int slope = (dy << 8) / dx;
         // Downward and horizontal-right deltas with dy>0 end up here. A negative slope means
         // dx<0, so the left-hand codes 7 and 4 are mirrors of 9 and 6.
         if (dy > 0) {
            if (slope > 0 && slope <= 92) {
               return 6;
            }

            if (slope > 92 && slope <= 706) {
               return 9;
            }

            if (slope > 706) {
               return 8;
            }

            if (slope < -706) {
               return 8;
            }

            if (slope >= -706 && slope <= -92) {
               return 7;
            }

            if (slope > -92 && slope < 0) {
               return 4;
            }
         } else {
            // With dy==0 the slope is 0, which no range below covers, so the sign of dx decides
            // left or right.
            if (dy >= 0) {
               if (dx > 0) {
                  return 6;
               }

               return 4;
            }

            // In this branch dy<0, so a positive slope means dx<0 (up-left side) and a negative
            // slope means dx>0 (up-right side).
            if (slope > 0 && slope <= 92) {
               return 4;
            }

            if (slope > 92 && slope <= 706) {
               return 1;
            }

            if (slope > 706) {
               return 2;
            }

            if (slope < -706) {
               return 2;
            }

            if (slope >= -706 && slope <= -92) {
               return 3;
            }

            if (slope > -92 && slope < 0) {
               return 6;
            }
         }

         // This is unreachable for any dx and dy, because the ranges above cover every non-zero
         // slope in both branches. It only acts as the compiler-required return.
         return 9;
      } else {
         // When dx is zero the target lies straight down, or on the actor itself when dy is also
         // 0, so it returns 8; a negative dy returns 2.
         return (byte)(dy >= 0 ? 8 : 2);
      }
   }

   private void fireAimedShot(int actor, int[] velocity) {
      byte offsetX = 0;
      byte offsetY = 0;
      // Table rows are ordered 0 down, 1 up, 2 right, 3 left, 4 down-right, 5 up-right, 6
      // down-left and 7 up-left.
      switch(this.actors[actor].animFrame) {
      case 1:
         offsetX = aimedShotOffsets[7][0];
         offsetY = aimedShotOffsets[7][1];
         break;
      case 2:
         offsetX = aimedShotOffsets[1][0];
         offsetY = aimedShotOffsets[1][1];
         break;
      case 3:
         offsetX = aimedShotOffsets[5][0];
         offsetY = aimedShotOffsets[5][1];
         break;
      case 4:
         offsetX = aimedShotOffsets[3][0];
         offsetY = aimedShotOffsets[3][1];
         break;
      case 6:
         offsetX = aimedShotOffsets[2][0];
         offsetY = aimedShotOffsets[2][1];
         break;
      case 7:
         offsetX = aimedShotOffsets[6][0];
         offsetY = aimedShotOffsets[6][1];
         break;
      case 8:
         offsetX = aimedShotOffsets[0][0];
         offsetY = aimedShotOffsets[0][1];
         break;
      case 9:
         offsetX = aimedShotOffsets[4][0];
         offsetY = aimedShotOffsets[4][1];
         break;
      default:
         break;
      }

      velocity = aimAt(this.actors[actor].posX + offsetX, this.actors[actor].posY + offsetY, this.actors[0].posX, this.actors[0].posY - (this.actors[0].height >> 1));
      spawnShot((byte)0, (byte)0, this.actors[actor].posX + offsetX, this.actors[actor].posY + offsetY, velocity[0], velocity[1], 0);
   }

   private void fireAimedBurst(int actor, int[] velocity) {
      byte offsetX = 0;
      byte offsetY = 0;
      int frame = 0;
      switch(this.actors[actor].animFrame) {
      case 1:
         offsetX = aimedBurstOffsets[7][0];
         offsetY = aimedBurstOffsets[7][1];
         frame = 7;
         break;
      case 2:
         offsetX = aimedBurstOffsets[1][0];
         offsetY = aimedBurstOffsets[1][1];
         frame = 1;
         break;
      case 3:
         offsetX = aimedBurstOffsets[5][0];
         offsetY = aimedBurstOffsets[5][1];
         frame = 5;
         break;
      case 4:
         offsetX = aimedBurstOffsets[3][0];
         offsetY = aimedBurstOffsets[3][1];
         frame = 3;
         break;
      case 6:
         offsetX = aimedBurstOffsets[2][0];
         offsetY = aimedBurstOffsets[2][1];
         frame = 2;
         break;
      case 7:
         offsetX = aimedBurstOffsets[6][0];
         offsetY = aimedBurstOffsets[6][1];
         frame = 6;
         break;
      case 8:
         offsetX = aimedBurstOffsets[0][0];
         offsetY = aimedBurstOffsets[0][1];
         frame = 0;
         break;
      case 9:
         offsetX = aimedBurstOffsets[4][0];
         offsetY = aimedBurstOffsets[4][1];
         frame = 4;
         break;
      default:
         break;
      }

      velocity = aimAt(this.actors[actor].posX + offsetX, this.actors[actor].posY + offsetY, this.actors[0].posX, this.actors[0].posY - (this.actors[0].height >> 1));
      // The burst uses shot type 1 with a directional frame, while fireAimedShot uses type 0 with
      // frame 0.
      spawnShot((byte)1, (byte)frame, this.actors[actor].posX + offsetX, this.actors[actor].posY + offsetY, velocity[0], velocity[1], 0);
   }

   private void fireStraightShot(int actor) {
      byte offsetX = 0;
      byte offsetY = 0;
      int velocityX = 0;
      int velocityY = 0;
      int frame = 0;
      // A speed of 256 is one unit per axis step, so diagonal shots move faster overall than
      // straight ones, by about √2. An unknown facing spawns a shot that does not move.
      switch(this.actors[actor].animFrame) {
      case 1:
         offsetX = straightShotOffsets[7][0];
         offsetY = straightShotOffsets[7][1];
         velocityX = -256;
         velocityY = -256;
         frame = 7;
         break;
      case 2:
         offsetX = straightShotOffsets[1][0];
         offsetY = straightShotOffsets[1][1];
         velocityX = 0;
         velocityY = -256;
         frame = 1;
         break;
      case 3:
         offsetX = straightShotOffsets[5][0];
         offsetY = straightShotOffsets[5][1];
         velocityX = 256;
         velocityY = -256;
         frame = 5;
         break;
      case 4:
         offsetX = straightShotOffsets[3][0];
         offsetY = straightShotOffsets[3][1];
         velocityX = -256;
         velocityY = 0;
         frame = 3;
         break;
      case 6:
         offsetX = straightShotOffsets[2][0];
         offsetY = straightShotOffsets[2][1];
         velocityX = 256;
         velocityY = 0;
         frame = 2;
         break;
      case 7:
         offsetX = straightShotOffsets[6][0];
         offsetY = straightShotOffsets[6][1];
         velocityX = -256;
         velocityY = 256;
         frame = 6;
         break;
      case 8:
         offsetX = straightShotOffsets[0][0];
         offsetY = straightShotOffsets[0][1];
         velocityX = 0;
         velocityY = 256;
         frame = 0;
         break;
      case 9:
         offsetX = straightShotOffsets[4][0];
         offsetY = straightShotOffsets[4][1];
         velocityX = 256;
         velocityY = 256;
         frame = 4;
         break;
      default:
         break;
      }

      spawnShot((byte)2, (byte)frame, this.actors[actor].posX + offsetX, this.actors[actor].posY + offsetY, velocityX, velocityY, 0);
   }
}
