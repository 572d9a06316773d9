import com.nokia.mid.ui.FullCanvas;

public final class GameCanvas extends FullCanvas implements Runnable {
   public byte state;
   public static short timer;
   // Amounts collected from pickups, one slot per pickup kind shifted by one
   public static short[] cooldowns = new short[5];
   // Upper limits for the slots of cooldowns
   private static final short[] killPoints = {-1, 200, 300, 600, 600};
   private static final String[] labels;

   private short[] labelWidths = new short[labels.length];
   private boolean isPressedUp;
   private int plusOneHitArea;
   private Actor[] actors;
   private Actor[] spriteTemplates;
   private Effect[] effects;
   private boolean actorReady;
   private Bullet[] bulletTemplates2;
   private Bullet[] bullets2;
   // Per pickup kind; column 1 holds the amount the pickup gives
   private static int[][] damageTable;
   private static int[][] healTable;

   // Runs the active effects and applies their damage to every actor they touch.
   private void updateTowers() {
      // Only effects whose originX is 1 are running. When an effect reaches its last frame,
      // originX is set to 0, so the effect deals damage on that frame one final time and then
      // stops.
      for (int i = this.effects.length - 1; i >= 0; i--) {
         switch (this.effects[i].originY) {
            case 0:
            case 2:
               switch (this.effects[i].originX) {
                  case 1:
                     if (this.effects[i].animIndex == this.effects[i].frameCount() - 1) {
                        this.effects[i].originX = 0;
                        this.effects[i].looping = false;
                     }

                     for (int j = 0; j < this.actors.length; j++) {
                        // Each actor state accepts hits only in certain kinds, which keeps actors
                        // that are already dying or dead from being hit again. State 0 also
                        // requires actorReady to be false.
                        if ((this.actors[j].state == 0 && this.actors[j].kind < 3 && !this.actorReady || this.actors[j].state == 1 && this.actors[j].kind == 1 || this.actors[j].state == 2 && this.actors[j].kind < 10 || this.actors[j].state == 3 && this.actors[j].kind < 9 || this.actors[j].state == 4 && this.actors[j].kind < 9)
                           && this.effects[i]
                              .hits(
                                 this.effects[i].targetX,
                                 this.effects[i].targetY,
                                 this.actors[j].centerX(this.actors[j].posX, 2),
                                 this.actors[j].centerY(this.actors[j].posY, 2),
                                 this.actors[j].spanX(2),
                                 this.actors[j].spanY(2),
                                 2,
                                 1
                              )) {
                           switch (this.actors[j].state) {
                              case 0:
                                 // Stores the value from before this hit in speedX, ahead of the
                                 // subtraction.
                                 this.actors[j].speedX = this.actors[j].cooldown;
                                 this.actors[j].cooldown -= this.effects[i].speed;
                                 this.resetEnemyFrame();
                                 // Kind 4 is the hurt pose. If the hit brings cooldown to 0 or
                                 // below, it is replaced by kind 5 in the same pass.
                                 this.actors[j].kind = 4;
                                 if (this.actors[j].cooldown <= 0) {
                                    this.setEnemyIdleFrame();
                                    this.actors[j].kind = 5;
                                 }
                                 break;
                              case 1:
                                 this.actors[j].cooldown -= this.effects[i].speed;
                                 if (this.actors[j].cooldown <= 0) {
                                    this.actors[j].kind = 3;
                                 }
                                 break;
                              case 2:
                                 switch (this.actors[j].team) {
                                    case 0:
                                    case 1:
                                       // Teams 0 and 1 take damage only once, on entering kind 9,
                                       // and hitPoints and timer restart there. Other teams in
                                       // state 2 take no damage from effects.
                                       if (this.actors[j].kind != 9) {
                                          this.actors[j].kind = 9;
                                          this.actors[j].hitPoints = 0;
                                          this.actors[j].timer = 0;
                                          this.actors[j].cooldown -= this.effects[i].speed;
                                       }
                                       break;
                                    default:
                                       break;
                                 }
                                 // Also runs for teams that took no damage, so an actor already at
                                 // 0 or below moves to kind 10.
                                 if (this.actors[j].cooldown <= 0 && this.actors[j].kind != 10) {
                                    this.actors[j].kind = 10;
                                 }
                                 break;
                              case 3:
                                 this.actors[j].cooldown -= this.effects[i].speed;
                                 if (this.actors[j].cooldown <= 0 && this.actors[j].kind != 10) {
                                    this.actors[j].kind = 10;
                                 }
                                 break;
                              case 4:
                                 // State 4 only loses cooldown here. Its kind is left for other
                                 // code to change.
                                 this.actors[j].cooldown -= this.effects[i].speed;
                                 break;
                              default:
                                 break;
                           }
                        }
                     }

                     // Runs even on the frame that ended the effect.
                     this.effects[i].advanceFrame();
                     continue;
                  default:
                     continue;
               }
            // These effect types only animate and never damage actors.
            case 1:
            case 3:
            case 4:
            case 5:
               switch (this.effects[i].originX) {
                  case 1:
                     if (this.effects[i].animIndex == this.effects[i].frameCount() - 1) {
                        this.effects[i].originX = 0;
                        this.effects[i].looping = false;
                     }

                     this.effects[i].advanceFrame();
                     continue;
                  default:
                     continue;
               }
            default:
               break;
         }
      }
   }


   // Puts a copy of the given template into the first free slot, searching from the end.
   private void spawnBullet(byte type, byte level, byte frame, int x, int y, int vx, int vy) {
      // A slot whose offsetX is 0 is free. If every slot is busy, nothing is spawned and no error
      // is raised.
      for (int i = this.bullets2.length - 1; i >= 0; i--) {
         if (this.bullets2[i].offsetX == 0) {
            // Replaces the slot with a fresh copy, so no state from the pickup that used the slot
            // before carries over.
            this.bullets2[i] = new Bullet(this.bulletTemplates2[type]);
            this.bullets2[i].kind = level;
            this.bullets2[i].setFrame(frame);
            // Marks the slot as active so that updateBullets starts handling it.
            this.bullets2[i].offsetX = 1;
            this.bullets2[i].flipped = true;
            this.bullets2[i].setPosition(x, y);
            this.bullets2[i].velocityX = vx;
            this.bullets2[i].velocityY = vy;
            return;
         }
      }
   }


   // Updates the pickups; when one touches the first actor it restores its health
   // or adds to the collected amounts.
   private void updateBullets() {
      for (int i = this.bullets2.length - 1; i >= 0; i--) {
         if (this.bullets2[i].offsetX != 0) {
            switch (this.bullets2[i].offsetY) {
               case 0:
                  switch (this.bullets2[i].offsetX) {
                     case 1:
                        this.bullets2[i].advanceFrame();
                        if (this.bullets2[i]
                           .hits(
                              this.bullets2[i].posX,
                              this.bullets2[i].posY,
                              this.actors[0].centerX(this.actors[0].posX, 1),
                              this.actors[0].centerY(this.actors[0].posY, 1),
                              this.actors[0].spanX(1),
                              this.actors[0].spanY(1),
                              0,
                              1
                           )) {
                           // The heal is applied on the next update, in case 2, not on the frame
                           // of contact.
                           this.bullets2[i].offsetX = 2;
                           break;
                        }
                        continue;
                     case 2:
                        // The first actor's cooldown serves as its health and is capped at the
                        // value in its template, so a heal never goes past the starting amount.
                        this.actors[0].cooldown += healTable[this.bullets2[i].kind][1];
                        if (this.actors[0].cooldown > this.spriteTemplates[0].cooldown) {
                           this.actors[0].cooldown = this.spriteTemplates[0].cooldown;
                        }

                        this.bullets2[i].offsetX = 0;
                        this.bullets2[i].flipped = false;
                        continue;
                     default:
                        continue;
                  }
                  break;
               case 1:
                  switch (this.bullets2[i].offsetX) {
                     case 1:
                        this.bullets2[i].advanceFrame();
                        if (this.bullets2[i]
                           .hits(
                              this.bullets2[i].posX,
                              this.bullets2[i].posY,
                              this.actors[0].centerX(this.actors[0].posX, 1),
                              this.actors[0].centerY(this.actors[0].posY, 1),
                              this.actors[0].spanX(1),
                              this.actors[0].spanY(1),
                              0,
                              1
                           )) {
                           // No break here, unlike state 0, so this slot does not reach the
                           // flipped reset below.
                           this.bullets2[i].offsetX = 2;
                        }
                        continue;
                     case 2:
                        // Slots are shifted by one, so a pickup of kind 0 fills cooldowns[1], and
                        // killPoints[0] is never used as a limit here.
                        cooldowns[this.bullets2[i].kind + 1] += (short) damageTable[this.bullets2[i].kind][1];
                        // Clamps after the add, so a full slot stays at its limit, for example 300
                        // for kind 1.
                        if (cooldowns[this.bullets2[i].kind + 1] > killPoints[this.bullets2[i].kind + 1]) {
                           cooldowns[this.bullets2[i].kind + 1] = killPoints[this.bullets2[i].kind + 1];
                        }

                        // Switch to the next frame and float up from above the actor
                        this.bullets2[i].setFrame(this.bullets2[i].frame + 1);
                        // Starts the rising label just above the actor's top edge.
                        this.bullets2[i].setPosition(this.actors[0].posX, this.actors[0].posY - this.actors[0].frameHeight);
                        this.bullets2[i].velocityX = 0;
                        // The pickup rises 2 pixels per update until its last animation frame, and
                        // then its slot is freed.
                        this.bullets2[i].velocityY = -2;
                        this.bullets2[i].offsetX = 3;
                        continue;
                     case 3:
                        this.bullets2[i].move(this.bullets2[i].velocityX, this.bullets2[i].velocityY);
                        this.bullets2[i].advanceFrame();
                        if (this.bullets2[i].animIndex == this.bullets2[i].frameCount() - 1) {
                           this.bullets2[i].offsetX = 0;
                           this.bullets2[i].flipped = false;
                        }
                        continue;
                     default:
                        continue;
                  }
               default:
                  continue;
            }
         }

         // Reached only by free slots and by a state 0 pickup on the frame it touches the actor,
         // because that hit breaks out of both switches instead of continuing.
         this.bullets2[i].flipped = false;
      }
   }
}
