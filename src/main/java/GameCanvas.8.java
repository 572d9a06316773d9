import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable
{
	/* state variables */
	private static GameMIDlet midlet;
	private static int screenWidth;
	private static int screenHeight;
	private static int actorTimer 							= 0;
	// last direction key held by the player
	private static int ammo 								= 0;
	public byte mode;
	public static byte run;
	public static int stage;
	public static int hitCount;
	public static int ticks;
	public static short cameraX;
	public static short[] cooldowns = new short[5];
	public static byte grenadeCount;

	private short bulletX;
	private short animIndex;
	private short[] dropStates = new short[2];
	private static final String[] labels;
	private short[] labelWidths = new short[labels.length];
	private byte[] frameIndices = new byte[labels.length];
	private static final short[] buttonY;
	private short buttonX = 110; 

	private boolean inPopup;

	private int borderHeight;
	private Image backBuffer;
	private Graphics backGraphics;
	private boolean bossAlive;

	/* world variables */
	private ActorSprite[] actors;
	private boolean fireLatch1;
	private boolean fireLatch2;
	private boolean fireLatch3;
	private boolean fireLatch4;
	private boolean fireLatch5;
	private boolean fireLatch6;
	private boolean fireLatch7;
	private boolean fireLatch8;
	private byte dirX;
	private byte dirY;
	private byte fireCooldown3;
	private byte fireCooldown4;
	private byte fireCooldown5;
	private byte fireCooldown6;
	private byte ammoType;
	private byte fireCooldown8;
	private PositionedSprite[] actorShotTemplates;
	private PositionedSprite[] actorShots;
	private Entity hero;
	private static final byte[] missileAngles;
	private TargetSprite[] effectTemplates;
	private TargetSprite[] effects;
	private Hitbox camera;
	private LevelScene collider;


	/**
	 * Restores actors[0] from its stored kind and base damage, then picks the animation for its
	 * current facing. animFrame 5 or anything out of range keeps the current animation.
	 */
	private void resetEnemyFrame() {
		actors[0].alpha = actors[0].kind;
		actors[0].damage = actors[0].baseDamage;
		actors[0].rangeMax = 4;
		switch (actors[0].animFrame) {
		case 1:
            actors[0].setAnimation(70);
			break;
		case 2:
            actors[0].setAnimation(16);
			break;
		case 3:
            actors[0].setAnimation(52);
			break;
		case 4:
            actors[0].setAnimation(34);
			break;
		case 5:
		default:
			break;
		case 6:
            actors[0].setAnimation(25);
			break;
		case 7:
            actors[0].setAnimation(61);
			break;
		case 8:
            actors[0].setAnimation(7);
			break;
		case 9:
            actors[0].setAnimation(43);
			break;
		}
	}
	
	/**
	 * Uses the same direction-to-parameter mapping as processKeyPress; animFrame 5 and any value
	 * outside 1 to 9 leave the current animation unchanged.
	 */
	private void selectEnemyFrame(byte valueKind8, byte valueKind2, byte valueKind6, byte valueKind4, byte valueKind9, byte valueKind3, byte valueKind7, byte valueKind1) {
		switch (actors[0].animFrame) {
		case 1:
            ((BaseSprite) actors[0]).setAnimation(valueKind1);
			break;
		case 2:
            ((BaseSprite) actors[0]).setAnimation(valueKind2);
			break;
		case 3:
            ((BaseSprite) actors[0]).setAnimation(valueKind3);
			break;
		case 4:
            ((BaseSprite) actors[0]).setAnimation(valueKind4);
			break;
		case 5:
		default:
			break;
		case 6:
            ((BaseSprite) actors[0]).setAnimation(valueKind6);
			break;
		case 7:
            ((BaseSprite) actors[0]).setAnimation(valueKind7);
			break;
		case 8:
            ((BaseSprite) actors[0]).setAnimation(valueKind8);
			break;
		case 9:
            ((BaseSprite) actors[0]).setAnimation(valueKind9);
			break;
		}
	}

	/**
	 * The idle animation for each facing is one id above the one chosen by resetEnemyFrame, for
	 * example 70 and 71 for direction 1.
	 */
	private void setEnemyIdleFrame() {
		switch (actors[0].animFrame) {
		case 1:
            actors[0].setAnimation(71);
			break;
		case 2:
            actors[0].setAnimation(17);
			break;
		case 3:
            actors[0].setAnimation(53);
			break;
		case 4:
            actors[0].setAnimation(35);
			break;
		case 5:
		default:
			break;
		case 6:
            actors[0].setAnimation(26);
			break;
		case 7:
            actors[0].setAnimation(62);
			break;
		case 8:
            actors[0].setAnimation(8);
			break;
		case 9:
            actors[0].setAnimation(44);
			break;
		}
	}

	/**
	 * Renders the current scene once into an off-screen image, then swaps that image for a gray
	 * copy. Any later draw through backGraphics targets the image before the swap, not the gray
	 * one.
	 */
	private void createBackBuffer() {
		backBuffer = Image.createImage(screenWidth, screenHeight);
		backGraphics = backBuffer.getGraphics();
		paintScene2(backGraphics);
		backBuffer = ImageHelper.createGrayImage(backBuffer);
		bossAlive = false;
		borderHeight = -50;
	}

	/**
	 * On a fresh press, points actors[0] at the facing frame for that direction. Each parameter is
	 * the animation for the direction of the same digit, and animFrame records which direction was
	 * chosen so later calls can map it back to an animation.
	 */
	private void processKeyPress(byte valueKind8, byte valueKind2, byte valueKind6, byte valueKind4, byte valueKind9, byte valueKind3, byte valueKind7, byte valueKind1) {
		if (wasPressed(8192) || wasPressed(256)) {
			actors[0].timer = 0;
            actors[0].setAnimation((int) valueKind8);
			actors[0].animFrame = 8;
		}
		if (wasPressed(4096) || wasPressed(4)) {
			actors[0].timer = 0;
            actors[0].setAnimation((int) valueKind2);
			actors[0].animFrame = 2;
		}
		if (wasPressed(32768) || wasPressed(64)) {
			actors[0].hitPoints = 0;
            actors[0].setAnimation((int) valueKind6);
			actors[0].animFrame = 6;
		}
		if (wasPressed(16384) || wasPressed(16)) {
			actors[0].hitPoints = 0;
            actors[0].setAnimation((int) valueKind4);
			actors[0].animFrame = 4;
		}
		if (wasPressed(512)) {
			actors[0].hitPoints = 0;
			actors[0].timer = 0;
            actors[0].setAnimation((int) valueKind9);
			actors[0].animFrame = 9;
		}
		if (wasPressed(8)) {
			actors[0].hitPoints = 0;
			actors[0].timer = 0;
            actors[0].setAnimation((int) valueKind3);
			actors[0].animFrame = 3;
		}
		if (wasPressed(128)) {
			actors[0].hitPoints = 0;
			actors[0].timer = 0;
            actors[0].setAnimation((int) valueKind7);
			actors[0].animFrame = 7;
		}
		if (wasPressed(2)) {
			actors[0].hitPoints = 0;
			actors[0].timer = 0;
            actors[0].setAnimation((int) valueKind1);
			actors[0].animFrame = 1;
		}
	}
	
	/**
	 * Same mapping as processKeyPress, but applied on key release so the actor keeps facing the
	 * direction it just stopped moving in.
	 */
	private void processKeyHold(byte valueKind8, byte valueKind2, byte valueKind6, byte valueKind4, byte valueKind9, byte valueKind3, byte valueKind7, byte valueKind1) {
		if (wasReleased(8192) || wasReleased(256)) {
			actors[0].timer = 0;
			actors[0].setAnimation((int) valueKind8);
			actors[0].animFrame = 8;
		}
		if (wasReleased(4096) || wasReleased(4)) {
			actors[0].timer = 0;
            actors[0].setAnimation((int) valueKind2);
            actors[0].animFrame = 2;
		}
		if (wasReleased(32768) || wasReleased(64)) {
			actors[0].hitPoints = 0;
            actors[0].setAnimation((int) valueKind6);
            actors[0].animFrame = 6;
		}
		if (wasReleased(16384) || wasReleased(16)) {
			actors[0].hitPoints = 0;
            actors[0].setAnimation((int) valueKind4);
            actors[0].animFrame = 4;
		}
		if (wasReleased(512)) {
			actors[0].hitPoints = 0;
			actors[0].timer = 0;
			actors[0].setAnimation((int) valueKind9);
			actors[0].animFrame = 9;
		}
		if (wasReleased(8)) {
			actors[0].hitPoints = 0;
			actors[0].timer = 0;
            actors[0].setAnimation((int) valueKind3);
            actors[0].animFrame = 3;
		}
		if (wasReleased(128)) {
			actors[0].hitPoints = 0;
			actors[0].timer = 0;
            actors[0].setAnimation((int) valueKind7);
            actors[0].animFrame = 7;
		}
		if (wasReleased(2)) {
			actors[0].hitPoints = 0;
			actors[0].timer = 0;
            actors[0].setAnimation((int) valueKind1);
            actors[0].animFrame = 1;
		}
	}

	/**
	 * Each held direction moves actors[0] by its velocity, then resolves tile collisions for that
	 * direction. Diagonals scale velocity by sin(45) and shift right 8, so the table is
	 * fixed-point with 256 as one; for velocity 4 and a table value near 181, each axis moves
	 * 4*181>>8 = 2. Several held keys apply in order within the same tick, and the last one sets
	 * animFrame and ammo.
	 */
	private void processKeyMovement(byte valueKind8, byte valueKind2, byte valueKind6, byte valueKind4, byte valueKind9, byte valueKind3, byte valueKind7, byte valueKind1) {
		if (isHeld(8192) || isHeld(256)) {
			ammo = 8192;
			actors[0].animFrame = 8;
			actors[0].timer = actors[0].velocity;
            collider.moveBodyClamped(0, 0, actors[0].timer, 0);
			actors[0].setAnimation((int) valueKind8);
			collider.resolveTilesHorizontal(0, (byte) 0, (byte) 1);
		}
		if (isHeld(4096) || isHeld(4)) {
			ammo = 4096;
            actors[0].animFrame = 2;
            actors[0].timer = -actors[0].velocity;
            collider.moveBodyClamped(0, 0, actors[0].timer, 0);
			actors[0].setAnimation((int) valueKind2);
			collider.resolveTilesVertical(0, 0, 1);
		}
		if (isHeld(32768) || isHeld(64)) {
			ammo = 32768;
            actors[0].animFrame = 6;
			actors[0].hitPoints = actors[0].velocity;
            collider.moveBodyClamped(0, actors[0].hitPoints, 0, 0);
			actors[0].setAnimation((int) valueKind6);
			collider.resolveTilesRight(0, 0, 1);
		}
		if (isHeld(16384) || isHeld(16)) {
			ammo = 16384;
            actors[0].animFrame = 4;
            actors[0].hitPoints = -actors[0].velocity;
            collider.moveBodyClamped(0, actors[0].hitPoints, 0, 0);
			actors[0].setAnimation((int) valueKind4);
			collider.resolveTilesLeft(0, 0, 1);
		}
		if (isHeld(512)) {
			ammo = 512;
            actors[0].animFrame = 9;
			actors[0].hitPoints = actors[0].velocity * TrigTable.sin(45) >> 8;
			actors[0].timer = actors[0].velocity * TrigTable.sin(45) >> 8;
            collider.moveBodyClamped(0, actors[0].hitPoints, actors[0].timer, 0);
			actors[0].setAnimation((int) valueKind9);
			collider.resolveTilesDown(0, 1);
		}
		if (isHeld(8)) {
			ammo = 8;
            actors[0].animFrame = 3;
			actors[0].hitPoints = actors[0].velocity * TrigTable.sin(45) >> 8;
			// The negation is applied before the shift, so a negative product rounds toward minus
			// infinity; -(4*181)>>8 gives -3, not -2, so up and left diagonals can move one unit
			// further than down and right ones.
			actors[0].timer = -(actors[0].velocity * TrigTable.sin(45)) >> 8;
            collider.moveBodyClamped(0, actors[0].hitPoints, actors[0].timer, 0);
			actors[0].setAnimation((int) valueKind3);
			collider.resolveTilesUp(0, 1);
		}
		if (isHeld(128)) {
			ammo = 128;
            actors[0].animFrame = 7;
			actors[0].hitPoints = -(actors[0].velocity * TrigTable.sin(45)) >> 8;
			actors[0].timer = actors[0].velocity * TrigTable.sin(45) >> 8;
            collider.moveBodyClamped(0, actors[0].hitPoints, actors[0].timer, 0);
			actors[0].setAnimation((int) valueKind7);
			collider.resolveTilesSlopeDown(0, 1);
		}
		if (isHeld(2)) {
			ammo = 2;
            actors[0].animFrame = 1;
			actors[0].hitPoints = -(actors[0].velocity * TrigTable.sin(45)) >> 8;
			actors[0].timer = -(actors[0].velocity * TrigTable.sin(45)) >> 8;
            collider.moveBodyClamped(0, actors[0].hitPoints, actors[0].timer, 0);
			actors[0].setAnimation((int) valueKind1);
			collider.resolveTilesSlopeUp(0, 1);
		}
	}

	/**
	 * Runs once per tick; each of the eight direction groups keeps its own latch and countdown. A
	 * first press arms the latch and sets the countdown to 5; a second press while the countdown
	 * is still nonzero fires that direction's special move and clears both. The countdowns are
	 * only decremented after all presses are handled, so the window is the press tick plus four
	 * more ticks.
	 */
	private void updateFireCooldowns() {
		// a second press of the same direction before its countdown runs out triggers the special move
		if (wasPressed(8192) || wasPressed(256)) {
			if (fireLatch2 && dirY != 0) {
				actors[0].setAnimation(6);
				actors[0].setFrame(0);
				actors[0].kind = 3;
				actorShots[0].flipped = false;
				fireLatch2 = false;
				dirY = 0;
			} else {
				fireLatch2 = true;
				dirY = 5;
			}
		}
		if (wasPressed(4096) || wasPressed(4)) {
			if (fireLatch1 && dirX != 0) {
				actors[0].setAnimation(15);
				actors[0].setFrame(0);
				actors[0].kind = 3;
				actorShots[0].flipped = false;
				fireLatch1 = false;
				dirX = 0;
			} else {
				fireLatch1 = true;
				dirX = 5;
			}
		}
		if (wasPressed(32768) || wasPressed(64)) {
			if (fireLatch3 && fireCooldown3 != 0) {
				actors[0].setAnimation(24);
				actors[0].setFrame(0);
				actors[0].kind = 3;
				actorShots[0].flipped = false;
				fireLatch3 = false;
				fireCooldown3 = 0;
			} else {
				fireLatch3 = true;
				fireCooldown3 = 5;
			}
		}
		if (wasPressed(16384) || wasPressed(16)) {
			if (fireLatch4 && fireCooldown4 != 0) {
				actors[0].setAnimation(33);
				actors[0].setFrame(0);
				actors[0].kind = 3;
				actorShots[0].flipped = false;
				fireLatch4 = false;
				fireCooldown4 = 0;
			} else {
				fireLatch4 = true;
				fireCooldown4 = 5;
			}
		}
		if (wasPressed(512)) {
			if (fireLatch5 && fireCooldown5 != 0) {
				actors[0].setAnimation(42);
				actors[0].setFrame(0);
				actors[0].kind = 3;
				fireLatch5 = false;
				fireCooldown5 = 0;
			} else {
				fireLatch5 = true;
				fireCooldown5 = 5;
			}
		}
		if (wasPressed(8)) {
			if (fireLatch6 && fireCooldown6 != 0) {
				actors[0].setAnimation(51);
				actors[0].setFrame(0);
				actors[0].kind = 3;
				fireLatch6 = false;
				fireCooldown6 = 0;
			} else {
				fireLatch6 = true;
				fireCooldown6 = 5;
			}
		}
		if (wasPressed(128)) {
			if (fireLatch7 && ammoType != 0) {
				actors[0].setAnimation(60);
				actors[0].setFrame(0);
				actors[0].kind = 3;
				fireLatch7 = false;
				ammoType = 0;
			} else {
				fireLatch7 = true;
				ammoType = 5;
			}
		}
		if (wasPressed(2)) {
			if (fireLatch8 && fireCooldown8 != 0) {
				actors[0].setAnimation(69);
				actors[0].setFrame(0);
				actors[0].kind = 3;
				fireLatch8 = false;
				fireCooldown8 = 0;
			} else {
				fireLatch8 = true;
				fireCooldown8 = 5;
			}
		}
		// Decrementing after the press checks means a countdown set to 5 this tick reads 4 at the
		// next tick's check, and reaches 0 five ticks after the first press, closing the
		// double-press window.
		if (dirY > 0) {
			dirY--;
		}
		if (dirX > 0) {
			dirX--;
		}
		if (fireCooldown3 > 0) {
			fireCooldown3--;
		}
		if (fireCooldown4 > 0) {
			fireCooldown4--;
		}
		if (fireCooldown5 > 0) {
			fireCooldown5--;
		}
		if (fireCooldown6 > 0) {
			fireCooldown6--;
		}
		if (ammoType > 0) {
			ammoType--;
		}
		if (fireCooldown8 > 0) {
			fireCooldown8--;
		}
	}

	/**
	 * Slot 0 is reserved for the shot set by setPlayerShot, so the search stops at index 1. It
	 * scans from the end and takes the first slot whose originX is 0. If every slot is busy, the
	 * shot is dropped without notice.
	 */
	private void spawnPlayerShot(byte templateIndex, byte sequence, int x, int y, int vx, int vy) {
		for (int i = actorShots.length - 1; i >= 1; i--) {
			if (actorShots[i].originX == 0) {
				actorShots[i] = new PositionedSprite(actorShotTemplates[templateIndex]);
				actorShots[i].setSequence(sequence);
				actorShots[i].originX = 1;
				actorShots[i].flipped = true;
				actorShots[i].setPosition(x, y);
				actorShots[i].velocityX = vx;
				actorShots[i].velocityY = vy;
				actorShots[i].count = 0;
				return;
			}
		}
	}

	private void setPlayerShot(byte sequence, int x, int y) {
		actorShots[0].setSequence(sequence);
		actorShots[0].setPosition(x, y);
		actorShots[0].flipped = true;
	}

	private void resetPlayerShot(int x, int y) {
		actorShots[0].flipped = false;
		actorShots[0].setPosition(x, y);
	}

	/**
	 * originX is the shot's state: 0 free, 1 flying, 2 impact animation. originY selects the shot
	 * type, which decides whether it animates, when it ends, and how much it adds to hitCount.
	 * Shots that leave the view plus a 50 margin are freed first.
	 */
	private void updateShots() {
		for (int i = actorShots.length - 1; i >= 1; i--) {
			if (!collider.overlapsView(actorShots[i].posX, actorShots[i].posY, actorShots[i].height, actorShots[i].width, 50)) {
				actorShots[i].originX = 0;
				actorShots[i].flipped = false;
			} else {
				switch (actorShots[i].originX) {
				default:
					break;
				case 0:
					actorShots[i].flipped = false;
					break;
				case 1:
					boolean hit;
					switch (actorShots[i].originY) {
					case 0:
						actorShots[i].move(actorShots[i].velocityX, actorShots[i].velocityY);
						break;
					case 1:
						actorShots[i].move(actorShots[i].velocityX, actorShots[i].velocityY);
						actorShots[i].animate();
						if (actorShots[i].frameIndex == actorShots[i].frameCount() - 1) {
							actorShots[i].originX = 0;
							actorShots[i].flipped = false;
						}
						break;
					case 2:
						actorShots[i].move(actorShots[i].velocityX, actorShots[i].velocityY);
						actorShots[i].animate();
						if (actorShots[i].frameIndex == actorShots[i].frameCount() - 1) {
							actorShots[i].originX = 0;
							actorShots[i].flipped = false;
						}
						break;
					case 3:
					case 4:
						actorShots[i].move(actorShots[i].velocityX, actorShots[i].velocityY);
						actorShots[i].animate();
						break;
					}
					for (int j = 1; j < actors.length; j++) {
						// Only actors in these team and kind combinations can be hit, so already
						// dying or inactive enemies are skipped. The kind limits differ per team.
						hit = (actors[j].team == 1 && actors[j].kind == 1) || (actors[j].team == 2 && actors[j].kind < 10) || (actors[j].team == 3 && actors[j].kind < 9) || (actors[j].team == 4 && actors[j].kind < 9);
						// A shot is not stopped after its first hit, so in one tick it can damage
						// every overlapping enemy in the list. Types 0, 3 and 4 switch to the
						// impact state, but the loop still finishes this tick.
						if (hit && actorShots[i].overlaps(actorShots[i].posX, actorShots[i].posY, actors[j].hitX(actors[j].posX, 2), actors[j].hitY(actors[j].posY, 2), actors[j].hitWidth(2), actors[j].hitHeight(2), 2, 1)) {
							switch (actorShots[i].originY) {
							case 0:
								actorShots[i].move(randomRange(-5, 5), randomRange(-5, 5));
								actorShots[i].originX = 2;
								hitCount += 2;
								break;
							case 1:
								if (actorShots[i].frameIndex == 1 || actorShots[i].frameIndex == 2 || actorShots[i].frameIndex == 3) {
									spawnParticle((byte) 5, (byte) 0, actors[j].posX + randomRange(-20, 20), actors[j].posY + randomRange(-20, 20), 0, 0);
								}
								hitCount += 10;
								break;
							case 2:
								hitCount += 10;
								break;
							case 3:
								actorShots[i].move(randomRange(-5, 5), randomRange(-5, 5));
								actorShots[i].originX = 2;
								hitCount += 6;
								break;
							case 4:
								actorShots[i].move(randomRange(-5, 5), randomRange(-5, 5));
								actorShots[i].originX = 2;
								hitCount += 4;
								break;
							}
							// Velocity is cleared so the shot stays where it hit while any impact
							// animation plays.
							actorShots[i].velocityX = 0;
							actorShots[i].velocityY = 0;
							switch (actors[j].team) {
							case 1:
								// For team 1 the shot's frame value is the damage, subtracted from
								// cooldown, and the enemy switches to kind 3 once cooldown reaches
								// 0 or goes below it.
								actors[j].cooldown -= actorShots[i].frame;
								switch (actors[j].variant) {
								case 0:
									if (actors[j].cooldown <= 0) {
										actors[j].kind = 3;
									}
									break;
								case 1:
									if (actors[j].cooldown <= 0) {
										actors[j].kind = 3;
									}
									break;
								case 2:
									spawnParticle((byte) 3, (byte) 0, actorShots[i].posX, actorShots[i].posY, 0, 0);
									if (actors[j].cooldown <= 0) {
										actors[j].kind = 3;
									}
									break;
								case 3:
									spawnParticle((byte) 3, (byte) 0, actorShots[i].posX, actorShots[i].posY, 0, 0);
									if (actors[j].cooldown <= 0) {
										actors[j].kind = 3;
									}
									break;
								case 4:
									spawnParticle((byte) 3, (byte) 0, actorShots[i].posX, actorShots[i].posY, 0, 0);
									if (actors[j].cooldown <= 0) {
										actors[j].kind = 3;
									}
									break;
								}
								break;
							case 2:
								switch (actors[j].variant) {
								case 0:
								case 1:
									// Team 2 variants 0 and 1 take damage only when not already in
									// kind 9, so repeated overlaps while staggered deal no damage.
									// Other variants never lose cooldown here.
									if (actors[j].kind != 9) {
										actors[j].kind = 9;
										actors[j].hitPoints = 0;
										actors[j].timer = 0;
										actors[j].cooldown -= actorShots[i].frame;
									}
									break;
								default:
									break;
								}
								if (actors[j].cooldown > 0) {
									break;
								}
								if (actors[j].kind == 10) {
									break;
								}
								actors[j].kind = 10;
								break;
							case 3:
								actors[j].cooldown -= actorShots[i].frame;
								if (actors[j].cooldown <= 0 && actors[j].kind != 10) {
									actors[j].kind = 10;
								}
								break;
							case 4:
								actors[j].cooldown -= actorShots[i].frame;
								break;
							default:
								break;
							}
						}
					}
					break;
				case 2:
					switch (actorShots[i].originY) {
					case 3:
					case 4:
					case 0:
						actorShots[i].setSequence(8);
						// The end check runs before animate, so the last impact frame is shown for
						// one tick before the slot is freed.
						if (actorShots[i].animStep == 8 && actorShots[i].frameIndex == actorShots[i].frameCount() - 1) {
							actorShots[i].originX = 0;
							actorShots[i].flipped = false;
						}
						actorShots[i].animate();
						break;
					default:
						break;
					}
					break;
				}
			}
		}
		// Slot 0 animates only while flipped is set, and it is never moved or tested for hits
		// here.
		if (actorShots[0].flipped) {
			actorShots[0].animate();
		}
	}

	/**
	 * Does nothing when no grenades remain. The missile then follows the missileAngles arc, one
	 * entry per tick, starting at state 0.
	 */
	private void launchMissile(int x, int y, int height, int frame) {
		if (grenadeCount > 0) {
			hero.z = 2;
			hero.setZ(0);
			hero.z = 2;
			hero.active = true;
			hero.setPosition(x, y);
			hero.height = height;
			hero.frame = frame;
			hero.offsetY = -30;
			hero.state = 0;
			grenadeCount--;
		}
	}

	private void updateMissile() {
		switch (hero.z) {
		case 2:
			for (int i = 1; i < actors.length; i++) {
				// The missile can only hit from arc step 5 onward, so it does not detonate on
				// enemies around the launch point.
				if (hero.state >= 5) {
					boolean hit = (actors[i].team == 1 && actors[i].kind == 1) || (actors[i].team == 2 && actors[i].kind < 8) || (actors[i].team == 3 && actors[i].kind < 9) || (actors[i].team == 4 && actors[i].kind < 9);
					// On the last arc step the missile detonates if any hittable enemy exists,
					// even with no overlap. The x offsets of 32 and y offsets of 32 spread five
					// blasts in a plus shape around the body centre.
					if (hit && (hero.overlaps(hero.x, hero.y, actors[i].hitX(actors[i].posX, 2), actors[i].hitY(actors[i].posY, 2), actors[i].hitWidth(2), actors[i].hitHeight(2), 2, 1) || (hero.state == missileAngles.length - 1 && hero.z != 0))) {
						hero.active = false;
						hero.z = 0;
						spawnParticle((byte) 0, (byte) 0, hero.x, hero.y - (hero.bodyHeight >> 1) - hero.offsetY, 0, 0);
						spawnParticle((byte) 0, (byte) 0, hero.x + 32, hero.y - (hero.bodyHeight >> 1) - hero.offsetY, 0, 0);
						spawnParticle((byte) 0, (byte) 0, hero.x - 32, hero.y - (hero.bodyHeight >> 1) - hero.offsetY, 0, 0);
						spawnParticle((byte) 0, (byte) 0, hero.x, hero.y - (hero.bodyHeight >> 1) - hero.offsetY + 32, 0, 0);
						spawnParticle((byte) 0, (byte) 0, hero.x, hero.y - (hero.bodyHeight >> 1) - hero.offsetY - 32, 0, 0);
						camera.visible = true;
						camera.depth = 6;
					}
				}
			}
			// state is not bounded here. Once the missile is inactive, z is 0 and this case no
			// longer runs; while z is still 2, state must stay inside missileAngles.
			hero.moveBy(hero.height, hero.frame, missileAngles[hero.state]);
			hero.state++;
			hero.animate();
			break;
		default:
			break;
		}
	}

	/**
	 * Unlike shots, every slot including 0 can hold an effect. A new effect is dropped when all
	 * slots are busy, and extraX and extraY go unused.
	 */
	private void spawnParticle(byte templateIndex, byte sequence, int x, int y, int extraX, int extraY) {
		for (int i = effects.length - 1; i >= 0; i--) {
			if (effects[i].originX == 0) {
				effects[i] = new TargetSprite(effectTemplates[templateIndex]);
				effects[i].setSpeed(sequence);
				effects[i].originX = 1;
				effects[i].looping = true;
				effects[i].setTarget(x, y);
				return;
			}
		}
	}


}
