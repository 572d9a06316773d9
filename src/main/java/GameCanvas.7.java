import com.nokia.mid.ui.FullCanvas;

/**
 * Per-frame game logic for the player (actors[0]) and its contact with other actors.
 * actors[0].kind selects the mode: 0 and 1 are the two idle/fire stances, 2 launches a missile, 3
 * dashes, 4 is hurt and 5 is dying. In this method actorTimer works as the player's health
 * counter.
 */
public final class GameCanvas extends FullCanvas implements Runnable {
    private static int frameCount;
    private static long frameDelay = 80L;
    private static int actorTimer = 0;
    private static int ammo = 0;
    private static int flags = 0;
    private static byte gameState = 0;
    public byte state;
    public static byte direction2;
    public static int cameraX;
    public static int cameraY;
    public static short speed2;
    public static short[] cooldowns = new short[5];
    private short currentFrameTime;
    private short bulletX;
    private boolean dirty;
    private static final String[] labels;
    private short[] labelWidths = new short[labels.length];
    private byte[] labelShifts = new byte[labels.length];
    private static final short[] buttonY;
    private byte altDir;
    private boolean hasBoss;
    private ActorSprite[] actors;
    private int actorCount;
    private PositionedSprite[] actorShots;
    private byte cooldownSlot;
    private Entity hero;
    private byte contactDamage;
    private byte bonusPenalty;
    private boolean actorReady;
    private LevelScene collider;

    /**
     * Runs once per frame. Input is read through wasPressed, isHeld and wasReleased, so key state
     * must be updated before this call and cleared after it. Everything reads and writes slot 0
     * directly, so actors[0] must always be the player.
     */
    private void updateGame() {
        // Animation ids come in blocks of nine per facing, with bases 0, 9, 18, ..., 63. Within a
        // block, +1 is the stance-1 variant, +2 the launch, +3 and +4 the moving forms and +6 the
        // dash. Each case below depends on that layout, so adding a frame to a block shifts every
        // later id.
        switch (actors[0].kind) {
        case 0:
            actorShots[0].flipped = false;
            // The three calls take the eight facing bases. Press and hold use the stance-0 idle
            // ids and movement uses base+3, so the stance and facing survive a direction change.
            processKeyPress((byte) 0, (byte) 9, (byte) 18, (byte) 27, (byte) 36, (byte) 45, (byte) 54, (byte) 63);
            processKeyHold((byte) 0, (byte) 9, (byte) 18, (byte) 27, (byte) 36, (byte) 45, (byte) 54, (byte) 63);
            processKeyMovement((byte) 3, (byte) 12, (byte) 21, (byte) 30, (byte) 39, (byte) 48, (byte) 57, (byte) 66);
            // Either key toggles into stance 1. The paused flag records which stance to return to
            // after a launch, dash or hit. The facing is kept by mapping each base id to base+1.
            if (wasPressed(262144) || wasPressed(32)) {
                actors[0].paused = true;
                actors[0].kind = 1;
                switch (actors[0].cellIndex) {
                case 0:
                    actors[0].setAnimation(1);
                    break;
                case 63:
                    actors[0].setAnimation(64);
                    break;
                case 45:
                    actors[0].setAnimation(46);
                    break;
                case 27:
                    actors[0].setAnimation(28);
                    break;
                case 9:
                    actors[0].setAnimation(10);
                    break;
                case 54:
                    actors[0].setAnimation(55);
                    break;
                case 36:
                    actors[0].setAnimation(37);
                    break;
                case 18:
                    actors[0].setAnimation(19);
                    break;
                }
            }
            // A launch starts only while hero.z is 0. Both idle and moving cells map to the same
            // launch id, base+2, so the facing is preserved, for example 57 -> 59.
            if (wasPressed(1) && this.hero.z == 0) {
                actors[0].kind = 2;
                switch (actors[0].cellIndex) {
                case 0:
                    actors[0].setAnimation(2);
                    break;
                case 3:
                    actors[0].setAnimation(5);
                    break;
                case 54:
                    actors[0].setAnimation(56);
                    break;
                case 9:
                    actors[0].setAnimation(11);
                    break;
                case 18:
                    actors[0].setAnimation(20);
                    break;
                case 12:
                    actors[0].setAnimation(14);
                    break;
                case 63:
                    actors[0].setAnimation(65);
                    break;
                case 57:
                    actors[0].setAnimation(59);
                    break;
                case 21:
                    actors[0].setAnimation(23);
                    break;
                case 66:
                    actors[0].setAnimation(68);
                    break;
                case 30:
                    actors[0].setAnimation(32);
                    break;
                case 45:
                    actors[0].setAnimation(47);
                    break;
                case 39:
                    actors[0].setAnimation(41);
                    break;
                case 36:
                    actors[0].setAnimation(38);
                    break;
                case 27:
                    actors[0].setAnimation(29);
                    break;
                case 48:
                    actors[0].setAnimation(50);
                    break;
                }
            }
            // Stance 0 never fires, but weapon cooldown bookkeeping still advances every frame.
            updateFireCooldowns();
            break;
        case 1:
            // Same layout as stance 0, shifted by one: idle is base+1 and moving is base+4.
            processKeyPress((byte) 1, (byte) 10, (byte) 19, (byte) 28, (byte) 37, (byte) 46, (byte) 55, (byte) 64);
            processKeyHold((byte) 1, (byte) 10, (byte) 19, (byte) 28, (byte) 37, (byte) 46, (byte) 55, (byte) 64);
            processKeyMovement((byte) 4, (byte) 13, (byte) 22, (byte) 31, (byte) 40, (byte) 49, (byte) 58, (byte) 67);
            // Leaving stance 1 also hides the muzzle sprite, so it never stays frozen on screen in
            // stance 0.
            if (wasPressed(262144) || wasPressed(32)) {
                actors[0].paused = false;
                actorShots[0].flipped = false;
                actors[0].kind = 0;
                switch (actors[0].cellIndex) {
                case 1:
                    actors[0].setAnimation(0);
                    break;
                case 64:
                    actors[0].setAnimation(63);
                    break;
                case 19:
                    actors[0].setAnimation(18);
                    break;
                case 28:
                    actors[0].setAnimation(27);
                    break;
                case 10:
                    actors[0].setAnimation(9);
                    break;
                case 37:
                    actors[0].setAnimation(36);
                    break;
                case 46:
                    actors[0].setAnimation(45);
                    break;
                case 55:
                    actors[0].setAnimation(54);
                    break;
                }
            }
            int x = actors[0].posX;
            int y = actors[0].posY;
            // Fire pattern of the selected weapon slot; between volleys the muzzle sprite follows the player
            switch (this.cooldownSlot) {
            case 0:
                // Slot 0 fires on even frames and never spends cooldowns, so it is the fallback
                // weapon that every empty slot drops back to.
                if (frameCount % 2 == 0) {
                    switch (actors[0].animFrame) {
                    case 1:
                        // TrigTable values are scaled by 256. speed*cos >> 8 gives a whole-pixel
                        // velocity component, so a diagonal shot at speed 20 moves about 20/sqrt2
                        // on each axis. Negating before the shift rounds toward minus infinity, so
                        // mirrored diagonals can differ by one pixel.
                        spawnPlayerShot((byte) 0, (byte) 7, x - 16, y - 9, -(20 * TrigTable.cos(45)) >> 8, -(20 * TrigTable.sin(45)) >> 8);
                        setSpriteFrame((byte) 7, x - 21, y - 11);
                        break;
                    case 2:
                        spawnPlayerShot((byte) 0, (byte) 1, x + 5, y - 5, 0, -20);
                        setSpriteFrame((byte) 1, x + 6, y - 21);
                        break;
                    case 3:
                        spawnPlayerShot((byte) 0, (byte) 5, x + 18, y - 9, 20 * TrigTable.cos(45) >> 8, -(20 * TrigTable.sin(45)) >> 8);
                        setSpriteFrame((byte) 5, x + 21, y - 11);
                        break;
                    case 4:
                        spawnPlayerShot((byte) 0, (byte) 3, x - 10, y + 5, -20, 0);
                        setSpriteFrame((byte) 3, x - 30, y + 7);
                        break;
                    case 6:
                        spawnPlayerShot((byte) 0, (byte) 2, x + 10, y + 5, 20, 0);
                        setSpriteFrame((byte) 2, x + 30, y + 7);
                        break;
                    case 7:
                        spawnPlayerShot((byte) 0, (byte) 6, x - 8, y + 17, -(20 * TrigTable.cos(45)) >> 8, 20 * TrigTable.sin(45) >> 8);
                        setSpriteFrame((byte) 6, x - 13, y + 26);
                        break;
                    case 8:
                        spawnPlayerShot((byte) 0, (byte) 0, x - 5, y + 5, 0, 20);
                        setSpriteFrame((byte) 0, x - 4, y + 29);
                        break;
                    case 9:
                        spawnPlayerShot((byte) 0, (byte) 4, x + 10, y + 17, 20 * TrigTable.cos(45) >> 8, 20 * TrigTable.sin(45) >> 8);
                        setSpriteFrame((byte) 4, x + 13, y + 26);
                        break;
                    }
                } else {
                    // On frames without a volley, once the muzzle animation has played its last
                    // step it is hidden. The break leaves the weapon switch, so the launch check
                    // below still runs.
                    if (actorShots[0].animStep == actorShots[0].frameTotal() - 1) {
                        actorShots[0].flipped = false;
                        break;
                    }

                    // Otherwise the muzzle keeps following the player, using the same offsets
                    // setSpriteFrame used on the firing frame.
                    switch (actors[0].animFrame) {
                    case 1:
                        resetPlayerShot(x - 21, y - 11);
                        break;
                    case 2:
                        resetPlayerShot(x + 6, y - 21);
                        break;
                    case 3:
                        resetPlayerShot(x + 21, y - 11);
                        break;
                    case 4:
                        resetPlayerShot(x - 30, y + 7);
                        break;
                    case 6:
                        resetPlayerShot(x + 30, y + 7);
                        break;
                    case 7:
                        resetPlayerShot(x - 13, y + 26);
                        break;
                    case 8:
                        resetPlayerShot(x - 4, y + 29);
                        break;
                    case 9:
                        resetPlayerShot(x + 13, y + 26);
                        break;
                    }
                }
                break;
            case 1:
                // Slot 1 fires once every 9 frames. Its shots get zero velocity and are placed far
                // from the player, so they appear at a distance in the facing direction rather
                // than travelling.
                if (frameCount % 9 == 0) {
                    switch (actors[0].animFrame) {
                    case 1:
                        spawnPlayerShot((byte) 1, (byte) 7, x - 62, y - 37, 0, 0);
                        setSpriteFrame((byte) 7, x - 21, y - 11);
                        break;
                    case 2:
                        spawnPlayerShot((byte) 1, (byte) 1, x + 4 + 2, y - 41 - 5, 0, 0);
                        setSpriteFrame((byte) 1, x + 6, y - 21);
                        break;
                    case 3:
                        spawnPlayerShot((byte) 1, (byte) 5, x + 62, y - 37, 0, 0);
                        setSpriteFrame((byte) 5, x + 21, y - 11);
                        break;
                    case 4:
                        spawnPlayerShot((byte) 1, (byte) 3, x - 53 - 20 - 10 + 4, y + 53 - 31, 0, 0);
                        setSpriteFrame((byte) 3, x - 30, y + 7);
                        break;
                    case 6:
                        spawnPlayerShot((byte) 1, (byte) 2, x + 53 + 20 + 10 - 4, y + 53 - 31, 0, 0);
                        setSpriteFrame((byte) 2, x + 30, y + 7);
                        break;
                    case 7:
                        spawnPlayerShot((byte) 1, (byte) 6, x - 54 - 3, y + 81, 0, 0);
                        setSpriteFrame((byte) 6, x - 13, y + 26);
                        break;
                    case 8:
                        spawnPlayerShot((byte) 1, (byte) 0, x - 6 + 2, y - 14 + 96 + 5, 0, 0);
                        setSpriteFrame((byte) 0, x - 4, y + 29);
                        break;
                    case 9:
                        spawnPlayerShot((byte) 1, (byte) 4, x + 54 + 3, y + 81, 0, 0);
                        setSpriteFrame((byte) 4, x + 13, y + 26);
                        break;
                    }

                    // Each volley spends one unit of this slot's cooldown. The volley that finds
                    // it already at 0 still fires, then drops back to slot 0, so a slot holding n
                    // fires n+1 volleys.
                    if (cooldowns[this.cooldownSlot] > 0) {
                        cooldowns[this.cooldownSlot]--;
                    } else {
                        cooldowns[this.cooldownSlot] = 0;
                        this.cooldownSlot = 0;
                    }
                } else {
                    if (actorShots[0].animStep == actorShots[0].frameTotal() - 1) {
                        actorShots[0].flipped = false;
                        break;
                    }

                    switch (actors[0].animFrame) {
                    case 1:
                        resetPlayerShot(x - 21, y - 11);
                        break;
                    case 2:
                        resetPlayerShot(x + 6, y - 21);
                        break;
                    case 3:
                        resetPlayerShot(x + 21, y - 11);
                        break;
                    case 4:
                        resetPlayerShot(x - 30, y + 7);
                        break;
                    case 6:
                        resetPlayerShot(x + 30, y + 7);
                        break;
                    case 7:
                        resetPlayerShot(x - 13, y + 26);
                        break;
                    case 8:
                        resetPlayerShot(x - 4, y + 29);
                        break;
                    case 9:
                        resetPlayerShot(x + 13, y + 26);
                        break;
                    }
                }
                break;
            case 2:
                // Slot 2 fires on even frames at speed 8, slower than slot 0, with spawn points
                // pushed well ahead of the player.
                if (frameCount % 2 == 0) {
                    switch (actors[0].animFrame) {
                    case 1:
                        spawnPlayerShot((byte) 2, (byte) 7, x - 38, y - 37, -(8 * TrigTable.cos(45)) >> 8, -(8 * TrigTable.sin(45)) >> 8);
                        setSpriteFrame((byte) 7, x - 21, y - 11);
                        break;
                    case 2:
                        spawnPlayerShot((byte) 2, (byte) 1, x + 4, y - 41, 0, -8);
                        setSpriteFrame((byte) 1, x + 6, y - 21);
                        break;
                    case 3:
                        spawnPlayerShot((byte) 2, (byte) 5, x + 38, y - 37, 8 * TrigTable.cos(45) >> 8, -(8 * TrigTable.sin(45)) >> 8);
                        setSpriteFrame((byte) 5, x + 21, y - 11);
                        break;
                    case 4:
                        spawnPlayerShot((byte) 2, (byte) 3, x - 24 - 20, y + 1, -8, 0);
                        setSpriteFrame((byte) 3, x - 30, y + 7);
                        break;
                    case 6:
                        spawnPlayerShot((byte) 2, (byte) 2, x + 24 + 20, y + 1, 8, 0);
                        setSpriteFrame((byte) 2, x + 30, y + 7);
                        break;
                    case 7:
                        spawnPlayerShot((byte) 2, (byte) 6, x - 30, y + 33, -(8 * TrigTable.cos(45)) >> 8, 8 * TrigTable.sin(45) >> 8);
                        setSpriteFrame((byte) 6, x - 13, y + 26);
                        break;
                    case 8:
                        spawnPlayerShot((byte) 2, (byte) 0, x - 6, y - 14 + 48, 0, 8);
                        setSpriteFrame((byte) 0, x - 4, y + 29);
                        break;
                    case 9:
                        spawnPlayerShot((byte) 2, (byte) 4, x + 30, y + 33, 8 * TrigTable.cos(45) >> 8, 8 * TrigTable.sin(45) >> 8);
                        setSpriteFrame((byte) 4, x + 13, y + 26);
                        break;
                    }

                    if (cooldowns[this.cooldownSlot] > 0) {
                        cooldowns[this.cooldownSlot]--;
                    } else {
                        cooldowns[this.cooldownSlot] = 0;
                        this.cooldownSlot = 0;
                    }
                } else {
                    if (actorShots[0].animStep == actorShots[0].frameTotal() - 1) {
                        actorShots[0].flipped = false;
                        break;
                    }

                    switch (actors[0].animFrame) {
                    case 1:
                        resetPlayerShot(x - 21, y - 11);
                        break;
                    case 2:
                        resetPlayerShot(x + 6, y - 21);
                        break;
                    case 3:
                        resetPlayerShot(x + 21, y - 11);
                        break;
                    case 4:
                        resetPlayerShot(x - 30, y + 7);
                        break;
                    case 6:
                        resetPlayerShot(x + 30, y + 7);
                        break;
                    case 7:
                        resetPlayerShot(x - 13, y + 26);
                        break;
                    case 8:
                        resetPlayerShot(x - 4, y + 29);
                        break;
                    case 9:
                        resetPlayerShot(x + 13, y + 26);
                        break;
                    }
                }
                break;
            case 3:
                // Slot 3 fires every frame. Even frames fire one line and show the muzzle, and odd
                // frames fire a second line offset sideways by a few pixels. Only even frames
                // spend cooldown, so each unit pays for two shots.
                if (frameCount % 2 == 0) {
                    switch (actors[0].animFrame) {
                    case 1:
                        // The offsets are written as sums so that the two lines mirror each other.
                        // Here, x-28+3+17 is x-8 on even frames, and on odd frames x-28-3+17 is
                        // x-14.
                        spawnPlayerShot((byte) 3, (byte) 7, x - 28 + 3 + 17, y - 17 - 3 + 17, -(25 * TrigTable.cos(45)) >> 8, -(25 * TrigTable.sin(45)) >> 8);
                        setSpriteFrame((byte) 7, x - 21, y - 11);
                        break;
                    case 2:
                        spawnPlayerShot((byte) 3, (byte) 1, x + 10, y - 5, 0, -25);
                        setSpriteFrame((byte) 1, x + 6, y - 21);
                        break;
                    case 3:
                        spawnPlayerShot((byte) 3, (byte) 5, x + 28 - 3 - 17, y - 17 - 3 + 17, 25 * TrigTable.cos(45) >> 8, -(25 * TrigTable.sin(45)) >> 8);
                        setSpriteFrame((byte) 5, x + 21, y - 11);
                        break;
                    case 4:
                        spawnPlayerShot((byte) 3, (byte) 3, x - 10, y + 3, -25, 0);
                        setSpriteFrame((byte) 3, x - 30, y + 7);
                        break;
                    case 6:
                        spawnPlayerShot((byte) 3, (byte) 2, x + 10, y + 3, 25, 0);
                        setSpriteFrame((byte) 2, x + 30, y + 7);
                        break;
                    case 7:
                        spawnPlayerShot((byte) 3, (byte) 6, x - 18 - 3 + 17, y + 29 - 3 - 17, -(25 * TrigTable.cos(45)) >> 8, 25 * TrigTable.sin(45) >> 8);
                        setSpriteFrame((byte) 6, x - 13, y + 26);
                        break;
                    case 8:
                        spawnPlayerShot((byte) 3, (byte) 0, x - 7, y + 5, 0, 25);
                        setSpriteFrame((byte) 0, x - 4, y + 29);
                        break;
                    case 9:
                        spawnPlayerShot((byte) 3, (byte) 4, x + 18 + 3 - 17, y + 29 - 3 - 17, 25 * TrigTable.cos(45) >> 8, 25 * TrigTable.sin(45) >> 8);
                        setSpriteFrame((byte) 4, x + 13, y + 26);
                        break;
                    }

                    if (cooldowns[this.cooldownSlot] > 0) {
                        cooldowns[this.cooldownSlot]--;
                    } else {
                        cooldowns[this.cooldownSlot] = 0;
                        this.cooldownSlot = 0;
                    }
                } else {
                    // This weapon also fires on odd frames, slightly offset
                    switch (actors[0].animFrame) {
                    case 1:
                        spawnPlayerShot((byte) 3, (byte) 7, x - 28 - 3 + 17, y - 17 + 3 + 17, -(25 * TrigTable.cos(45)) >> 8, -(25 * TrigTable.sin(45)) >> 8);
                        break;
                    case 2:
                        spawnPlayerShot((byte) 3, (byte) 1, x + 4, y - 5, 0, -25);
                        break;
                    case 3:
                        spawnPlayerShot((byte) 3, (byte) 5, x + 28 + 3 - 17, y - 17 + 3 + 17, 25 * TrigTable.cos(45) >> 8, -(25 * TrigTable.sin(45)) >> 8);
                        break;
                    case 4:
                        spawnPlayerShot((byte) 3, (byte) 3, x - 10, y + 9, -25, 0);
                        break;
                    case 6:
                        spawnPlayerShot((byte) 3, (byte) 2, x + 10, y + 9, 25, 0);
                        break;
                    case 7:
                        spawnPlayerShot((byte) 3, (byte) 6, x - 18 + 3 + 17, y + 29 + 3 - 17, -(25 * TrigTable.cos(45)) >> 8, 25 * TrigTable.sin(45) >> 8);
                        break;
                    case 8:
                        spawnPlayerShot((byte) 3, (byte) 0, x - 1, y + 5, 0, 25);
                        break;
                    case 9:
                        spawnPlayerShot((byte) 3, (byte) 4, x + 18 - 3 - 17, y + 29 + 3 - 17, 25 * TrigTable.cos(45) >> 8, 25 * TrigTable.sin(45) >> 8);
                        break;
                    }
                }
                break;
            case 4:
                // Slot 4 fires a spread of four shots 20 degrees apart, centred on the facing.
                // Angles grow clockwise on screen, so 0 is right, 90 is down and 270 is up.
                if (frameCount % 2 == 0) {
                    // Spread of four shots, 20 degrees apart
                    switch (actors[0].animFrame) {
                    case 1:
                        for (int i = 3; i >= 0; i--) {
                            // For up-left the base is 195, so the four angles are 255, 235, 215
                            // and 195, about a centre of 225.
                            spawnPlayerShot((byte) 4, (byte) 7, x - 10, y, TrigTable.cos(195 + i * 20) * 25 >> 8, TrigTable.sin(195 + i * 20) * 25 >> 8);
                        }
                        setSpriteFrame((byte) 7, x - 21, y - 11);
                        break;
                    case 2:
                        for (int i = 3; i >= 0; i--) {
                            spawnPlayerShot((byte) 4, (byte) 1, x + 6, y - 5, TrigTable.cos(240 + i * 20) * 25 >> 8, TrigTable.sin(240 + i * 20) * 25 >> 8);
                        }
                        setSpriteFrame((byte) 1, x + 6, y - 21);
                        break;
                    case 3:
                        for (int i = 3; i >= 0; i--) {
                            spawnPlayerShot((byte) 4, (byte) 5, x + 10, y, TrigTable.cos(285 + i * 20) * 25 >> 8, TrigTable.sin(285 + i * 20) * 25 >> 8);
                        }
                        setSpriteFrame((byte) 5, x + 21, y - 11);
                        break;
                    case 4:
                        for (int i = 3; i >= 0; i--) {
                            spawnPlayerShot((byte) 4, (byte) 3, x - 10, y + 5, TrigTable.cos(150 + i * 20) * 25 >> 8, TrigTable.sin(150 + i * 20) * 25 >> 8);
                        }
                        setSpriteFrame((byte) 3, x - 30, y + 7);
                        break;
                    case 6:
                        for (int i = 3; i >= 0; i--) {
                            // For right the base is -30, so the angles are 30, 10, -10 and -30,
                            // centred on 0. This relies on TrigTable accepting negative degrees.
                            spawnPlayerShot((byte) 4, (byte) 2, x + 10, y + 5, TrigTable.cos(-30 + i * 20) * 25 >> 8, TrigTable.sin(-30 + i * 20) * 25 >> 8);
                        }
                        setSpriteFrame((byte) 2, x + 30, y + 7);
                        break;
                    case 7:
                        for (int i = 3; i >= 0; i--) {
                            spawnPlayerShot((byte) 4, (byte) 6, x, y + 10, TrigTable.cos(105 + i * 20) * 25 >> 8, TrigTable.sin(105 + i * 20) * 25 >> 8);
                        }
                        setSpriteFrame((byte) 6, x - 13, y + 26);
                        break;
                    case 8:
                        for (int i = 3; i >= 0; i--) {
                            spawnPlayerShot((byte) 4, (byte) 0, x - 4, y + 5, TrigTable.cos(60 + i * 20) * 25 >> 8, TrigTable.sin(60 + i * 20) * 25 >> 8);
                        }
                        setSpriteFrame((byte) 0, x - 4, y + 29);
                        break;
                    case 9:
                        for (int i = 3; i >= 0; i--) {
                            spawnPlayerShot((byte) 4, (byte) 4, x, y + 10, TrigTable.cos(15 + i * 20) * 25 >> 8, TrigTable.sin(15 + i * 20) * 25 >> 8);
                        }
                        setSpriteFrame((byte) 4, x + 13, y + 26);
                        break;
                    }

                    // Four shots per volley cost four units. A remainder below 4 goes to zero or
                    // negative, and the next volley clears it to 0 and returns to slot 0.
                    if (cooldowns[this.cooldownSlot] > 0) {
                        cooldowns[this.cooldownSlot] -= 4;
                    } else {
                        cooldowns[this.cooldownSlot] = 0;
                        this.cooldownSlot = 0;
                    }
                } else {
                    if (actorShots[0].animStep == actorShots[0].frameTotal() - 1) {
                        actorShots[0].flipped = false;
                        break;
                    }

                    switch (actors[0].animFrame) {
                    case 1:
                        resetPlayerShot(x - 21, y - 11);
                        break;
                    case 2:
                        resetPlayerShot(x + 6, y - 21);
                        break;
                    case 3:
                        resetPlayerShot(x + 21, y - 11);
                        break;
                    case 4:
                        resetPlayerShot(x - 30, y + 7);
                        break;
                    case 6:
                        resetPlayerShot(x + 30, y + 7);
                        break;
                    case 7:
                        resetPlayerShot(x - 13, y + 26);
                        break;
                    case 8:
                        resetPlayerShot(x - 4, y + 29);
                        break;
                    case 9:
                        resetPlayerShot(x + 13, y + 26);
                        break;
                    }
                }
                break;
            }

            // Same launch rule as in stance 0, mapping the stance-1 idle and moving cells to
            // base+2, for example 64 -> 65.
            if (wasPressed(1) && this.hero.z == 0) {
                actors[0].kind = 2;
                switch (actors[0].cellIndex) {
                case 1:
                    actors[0].setAnimation(2);
                    break;
                case 4:
                    actors[0].setAnimation(5);
                    break;
                case 10:
                    actors[0].setAnimation(11);
                    break;
                case 13:
                    actors[0].setAnimation(14);
                    break;
                case 19:
                    actors[0].setAnimation(20);
                    break;
                case 22:
                    actors[0].setAnimation(23);
                    break;
                case 28:
                    actors[0].setAnimation(29);
                    break;
                case 31:
                    actors[0].setAnimation(32);
                    break;
                case 37:
                    actors[0].setAnimation(38);
                    break;
                case 40:
                    actors[0].setAnimation(41);
                    break;
                case 46:
                    actors[0].setAnimation(47);
                    break;
                case 49:
                    actors[0].setAnimation(50);
                    break;
                case 55:
                    actors[0].setAnimation(56);
                    break;
                case 58:
                    actors[0].setAnimation(59);
                    break;
                case 64:
                    actors[0].setAnimation(65);
                    break;
                case 67:
                    actors[0].setAnimation(68);
                    break;
                }
            }
            // Placed after the launch check so that cooldowns advance even on the frame the stance
            // changes.
            updateFireCooldowns();
            break;
        case 2: {
            actorShots[0].flipped = false;
            int frame;
            // The animation position is read once and reused by setCell below, so a direction
            // change mid-launch keeps the same point in the new animation. The missile leaves
            // three frames before the end. That frame returns to the stance saved in paused, and
            // the break skips movement for it.
            if ((frame = actors[0].animIndex) == actors[0].frameTotal() - 3) {
                switch (actors[0].animFrame) {
                case 1:
                    if (actors[0].paused) {
                        actors[0].kind = 1;
                        actors[0].setAnimation(64);
                    } else {
                        actors[0].kind = 0;
                        actors[0].setAnimation(63);
                    }

                    // Missile speed is hero.width in pixels per frame along the facing, with
                    // diagonals scaled by cos/sin 45 >> 8. The spawn offsets are not mirrored;
                    // each facing has its own.
                    this.launchMissile(actors[0].posX + 5, actors[0].posY - 5, -(this.hero.width * TrigTable.cos(45)) >> 8, -(this.hero.width * TrigTable.sin(45)) >> 8);
                    break;
                case 2:
                    if (actors[0].paused) {
                        actors[0].kind = 1;
                        actors[0].setAnimation(10);
                    } else {
                        actors[0].kind = 0;
                        actors[0].setAnimation(9);
                    }

                    this.launchMissile(actors[0].posX - 5, actors[0].posY - 5, 0, -this.hero.width);
                    break;
                case 3:
                    if (actors[0].paused) {
                        actors[0].kind = 1;
                        actors[0].setAnimation(46);
                    } else {
                        actors[0].kind = 0;
                        actors[0].setAnimation(45);
                    }

                    this.launchMissile(actors[0].posX - 5, actors[0].posY - 5, this.hero.width * TrigTable.cos(45) >> 8, -(this.hero.width * TrigTable.sin(45)) >> 8);
                    break;
                case 4:
                    if (actors[0].paused) {
                        actors[0].kind = 1;
                        actors[0].setAnimation(28);
                    } else {
                        actors[0].kind = 0;
                        actors[0].setAnimation(27);
                    }

                    this.launchMissile(actors[0].posX - 12, actors[0].posY - 5, -this.hero.width, 0);
                    break;
                case 6:
                    if (actors[0].paused) {
                        actors[0].kind = 1;
                        actors[0].setAnimation(19);
                    } else {
                        actors[0].kind = 0;
                        actors[0].setAnimation(18);
                    }

                    this.launchMissile(actors[0].posX + 12, actors[0].posY - 5, this.hero.width, 0);
                    break;
                case 7:
                    if (actors[0].paused) {
                        actors[0].kind = 1;
                        actors[0].setAnimation(55);
                    } else {
                        actors[0].kind = 0;
                        actors[0].setAnimation(54);
                    }

                    this.launchMissile(actors[0].posX - 8, actors[0].posY - 5, -(this.hero.width * TrigTable.cos(45)) >> 8, this.hero.width * TrigTable.sin(45) >> 8);
                    break;
                case 8:
                    if (actors[0].paused) {
                        actors[0].kind = 1;
                        actors[0].setAnimation(1);
                    } else {
                        actors[0].kind = 0;
                        actors[0].setAnimation(0);
                    }

                    this.launchMissile(actors[0].posX + 5, actors[0].posY - 5, 0, this.hero.width);
                    break;
                case 9:
                    if (actors[0].paused) {
                        actors[0].kind = 1;
                        actors[0].setAnimation(37);
                    } else {
                        actors[0].kind = 0;
                        actors[0].setAnimation(36);
                    }

                    this.launchMissile(actors[0].posX + 8, actors[0].posY - 5, this.hero.width * TrigTable.cos(45) >> 8, this.hero.width * TrigTable.sin(45) >> 8);
                    break;
                default:
                    break;
                }
                break;
            }

            // While launching, the player can still move at its normal velocity. Two key codes map
            // to each straight direction and one to each diagonal. ammo only records the last
            // direction key held.
            if (this.isHeld(8192) || this.isHeld(256)) {
                ammo = 8192;
                actors[0].animFrame = 8;
                actors[0].timer = actors[0].velocity;
                // The move is applied before tile resolution, so each resolveTiles call pushes the
                // body back out of walls for the axis or diagonal just moved.
                this.collider.moveBodyClamped(0, 0, actors[0].timer, 0);
                actors[0].setAnimation(5);
                actors[0].setCell(frame);
                this.collider.resolveTilesHorizontal(0, (byte) 0, (byte) 1);
            }

            if (this.isHeld(4096) || this.isHeld(4)) {
                ammo = 4096;
                actors[0].animFrame = 2;
                actors[0].timer = -actors[0].velocity;
                this.collider.moveBodyClamped(0, 0, actors[0].timer, 0);
                actors[0].setAnimation(14);
                actors[0].setCell(frame);
                this.collider.resolveTilesVertical(0, 0, 1);
            }

            if (this.isHeld(32768) || this.isHeld(64)) {
                ammo = 32768;
                actors[0].animFrame = 6;
                actors[0].hitPoints = actors[0].velocity;
                this.collider.moveBodyClamped(0, actors[0].hitPoints, 0, 0);
                actors[0].setAnimation(23);
                actors[0].setCell(frame);
                this.collider.resolveTilesRight(0, 0, 1);
            }

            if (this.isHeld(16384) || this.isHeld(16)) {
                ammo = 16384;
                actors[0].animFrame = 4;
                actors[0].hitPoints = -actors[0].velocity;
                this.collider.moveBodyClamped(0, actors[0].hitPoints, 0, 0);
                actors[0].setAnimation(32);
                actors[0].setCell(frame);
                this.collider.resolveTilesLeft(0, 0, 1);
            }

            if (this.isHeld(512)) {
                ammo = 512;
                actors[0].animFrame = 9;
                // Diagonal steps are velocity*sin45 >> 8 on each axis. With velocity 4 that rounds
                // down to 2 per axis, so diagonal travel is no faster than straight travel.
                actors[0].hitPoints = actors[0].velocity * TrigTable.sin(45) >> 8;
                actors[0].timer = actors[0].velocity * TrigTable.sin(45) >> 8;
                this.collider.moveBodyClamped(0, actors[0].hitPoints, actors[0].timer, 0);
                actors[0].setAnimation(41);
                actors[0].setCell(frame);
                this.collider.resolveTilesDown(0, 1);
            }

            if (this.isHeld(8)) {
                ammo = 8;
                actors[0].animFrame = 3;
                actors[0].hitPoints = actors[0].velocity * TrigTable.sin(45) >> 8;
                actors[0].timer = -(actors[0].velocity * TrigTable.sin(45)) >> 8;
                this.collider.moveBodyClamped(0, actors[0].hitPoints, actors[0].timer, 0);
                actors[0].setAnimation(50);
                actors[0].setCell(frame);
                this.collider.resolveTilesUp(0, 1);
            }

            if (this.isHeld(128)) {
                ammo = 128;
                actors[0].animFrame = 7;
                actors[0].hitPoints = -(actors[0].velocity * TrigTable.sin(45)) >> 8;
                actors[0].timer = actors[0].velocity * TrigTable.sin(45) >> 8;
                this.collider.moveBodyClamped(0, actors[0].hitPoints, actors[0].timer, 0);
                actors[0].setAnimation(59);
                actors[0].setCell(frame);
                this.collider.resolveTilesSlopeDown(0, 1);
            }

            if (this.isHeld(2)) {
                ammo = 2;
                actors[0].animFrame = 1;
                actors[0].hitPoints = -(actors[0].velocity * TrigTable.sin(45)) >> 8;
                actors[0].timer = -(actors[0].velocity * TrigTable.sin(45)) >> 8;
                this.collider.moveBodyClamped(0, actors[0].hitPoints, actors[0].timer, 0);
                actors[0].setAnimation(68);
                actors[0].setCell(frame);
                this.collider.resolveTilesSlopeUp(0, 1);
            }

            // On release only the axis belonging to that key is zeroed, and the animation drops
            // back to the launch id, base+2, of that facing at the same frame position.
            if (this.wasReleased(8192) || this.wasReleased(256)) {
                actors[0].timer = 0;
                actors[0].setAnimation(2);
                actors[0].setCell(frame);
            }

            if (this.wasReleased(4096) || this.wasReleased(4)) {
                actors[0].timer = 0;
                actors[0].setAnimation(11);
                actors[0].setCell(frame);
            }

            if (this.wasReleased(32768) || this.wasReleased(64)) {
                actors[0].hitPoints = 0;
                actors[0].setAnimation(20);
                actors[0].setCell(frame);
            }

            if (this.wasReleased(16384) || this.wasReleased(16)) {
                actors[0].hitPoints = 0;
                actors[0].setAnimation(29);
                actors[0].setCell(frame);
            }

            // A diagonal release zeroes both axes, even if a straight key on one of them is still
            // held. That key's hold branch sets the axis again next frame.
            if (this.wasReleased(512)) {
                actors[0].hitPoints = 0;
                actors[0].timer = 0;
                actors[0].setAnimation(38);
                actors[0].setCell(frame);
            }

            if (this.wasReleased(8)) {
                actors[0].hitPoints = 0;
                actors[0].timer = 0;
                actors[0].setAnimation(47);
                actors[0].setCell(frame);
            }

            if (this.wasReleased(128)) {
                actors[0].hitPoints = 0;
                actors[0].timer = 0;
                actors[0].setAnimation(56);
                actors[0].setCell(frame);
            }

            if (this.wasReleased(2)) {
                actors[0].hitPoints = 0;
                actors[0].timer = 0;
                actors[0].setAnimation(65);
                actors[0].setCell(frame);
            }
            break;
        }
        // The dash direction comes from cellIndex. The dash animation ids are base+6 of each
        // facing block, 6, 15, ..., 69.
        case 3:
            actorShots[0].flipped = false;
            switch (actors[0].cellIndex) {
            case 6:
                actors[0].animFrame = 8;
                // The dash moves at twice the velocity. For diagonals the same doubling is done by
                // shifting by 7 instead of 8.
                actors[0].timer = actors[0].velocity << 1;
                this.collider.moveBodyClamped(0, 0, actors[0].timer, 0);
                this.collider.resolveTilesHorizontal(0, (byte) 0, (byte) 1);
                if (actors[0].paused) {
                    // The dash lasts exactly one play of its animation. On the last frame, control
                    // returns to the stance saved in paused.
                    if (actors[0].animIndex == actors[0].frameTotal() - 1) {
                        actors[0].kind = 1;
                        actors[0].setAnimation(1);
                    }
                } else if (actors[0].animIndex == actors[0].frameTotal() - 1) {
                    actors[0].kind = 0;
                    actors[0].setAnimation(0);
                }
                break;
            case 15:
                actors[0].animFrame = 2;
                actors[0].timer = -(actors[0].velocity << 1);
                this.collider.moveBodyClamped(0, 0, actors[0].timer, 0);
                this.collider.resolveTilesVertical(0, 0, 1);
                if (actors[0].paused) {
                    if (actors[0].animIndex == actors[0].frameTotal() - 1) {
                        actors[0].kind = 1;
                        actors[0].setAnimation(10);
                    }
                } else if (actors[0].animIndex == actors[0].frameTotal() - 1) {
                    actors[0].kind = 0;
                    actors[0].setAnimation(9);
                }
                break;
            case 24:
                actors[0].animFrame = 6;
                actors[0].hitPoints = actors[0].velocity << 1;
                this.collider.moveBodyClamped(0, actors[0].hitPoints, 0, 0);
                this.collider.resolveTilesRight(0, 0, 1);
                if (actors[0].paused) {
                    if (actors[0].animIndex == actors[0].frameTotal() - 1) {
                        actors[0].kind = 1;
                        actors[0].setAnimation(19);
                    }
                } else if (actors[0].animIndex == actors[0].frameTotal() - 1) {
                    actors[0].kind = 0;
                    actors[0].setAnimation(18);
                }
                break;
            case 33:
                actors[0].animFrame = 4;
                actors[0].hitPoints = -(actors[0].velocity << 1);
                this.collider.moveBodyClamped(0, actors[0].hitPoints, 0, 0);
                this.collider.resolveTilesLeft(0, 0, 1);
                if (actors[0].paused) {
                    if (actors[0].animIndex == actors[0].frameTotal() - 1) {
                        actors[0].kind = 1;
                        actors[0].setAnimation(28);
                    }
                } else if (actors[0].animIndex == actors[0].frameTotal() - 1) {
                    actors[0].kind = 0;
                    actors[0].setAnimation(27);
                }
                break;
            case 42:
                actors[0].animFrame = 9;
                actors[0].hitPoints = actors[0].velocity * TrigTable.sin(45) >> 7;
                actors[0].timer = actors[0].velocity * TrigTable.sin(45) >> 7;
                this.collider.moveBodyClamped(0, actors[0].hitPoints, actors[0].timer, 0);
                this.collider.resolveTilesDown(0, 1);
                if (actors[0].paused) {
                    if (actors[0].animIndex == actors[0].frameTotal() - 1) {
                        actors[0].kind = 1;
                        actors[0].setAnimation(37);
                    }
                } else if (actors[0].animIndex == actors[0].frameTotal() - 1) {
                    actors[0].kind = 0;
                    actors[0].setAnimation(36);
                }
                break;
            case 51:
                actors[0].animFrame = 3;
                actors[0].hitPoints = actors[0].velocity * TrigTable.sin(45) >> 7;
                actors[0].timer = -(actors[0].velocity * TrigTable.sin(45)) >> 7;
                this.collider.moveBodyClamped(0, actors[0].hitPoints, actors[0].timer, 0);
                this.collider.resolveTilesUp(0, 1);
                if (actors[0].paused) {
                    if (actors[0].animIndex == actors[0].frameTotal() - 1) {
                        actors[0].kind = 1;
                        actors[0].setAnimation(46);
                    }
                } else if (actors[0].animIndex == actors[0].frameTotal() - 1) {
                    actors[0].kind = 0;
                    actors[0].setAnimation(45);
                }
                break;
            case 60:
                actors[0].animFrame = 7;
                actors[0].hitPoints = -(actors[0].velocity * TrigTable.sin(45)) >> 7;
                actors[0].timer = actors[0].velocity * TrigTable.sin(45) >> 7;
                this.collider.moveBodyClamped(0, actors[0].hitPoints, actors[0].timer, 0);
                this.collider.resolveTilesSlopeDown(0, 1);
                if (actors[0].paused) {
                    if (actors[0].animIndex == actors[0].frameTotal() - 1) {
                        actors[0].kind = 1;
                        actors[0].setAnimation(55);
                    }
                } else if (actors[0].animIndex == actors[0].frameTotal() - 1) {
                    actors[0].kind = 0;
                    actors[0].setAnimation(54);
                }
                break;
            case 69:
                actors[0].animFrame = 1;
                actors[0].hitPoints = -(actors[0].velocity * TrigTable.sin(45)) >> 7;
                actors[0].timer = -(actors[0].velocity * TrigTable.sin(45)) >> 7;
                this.collider.moveBodyClamped(0, actors[0].hitPoints, actors[0].timer, 0);
                this.collider.resolveTilesSlopeUp(0, 1);
                if (actors[0].paused) {
                    if (actors[0].animIndex == actors[0].frameTotal() - 1) {
                        actors[0].kind = 1;
                        actors[0].setAnimation(64);
                    }
                } else if (actors[0].animIndex == actors[0].frameTotal() - 1) {
                    actors[0].kind = 0;
                    actors[0].setAnimation(63);
                }
                break;
            default:
                break;
            }
            break;
        case 4:
            actorShots[0].flipped = false;
            // rangeMax counts the shake frames left. The player jitters one pixel left and right
            // on alternating frames, so the net drift is at most one pixel.
            if (actors[0].rangeMax > 0) {
                // Shake sideways while hurt
                --actors[0].rangeMax;
                if (frameCount % 2 == 0) {
                    actors[0].setPosition(actors[0].posX - 1, actors[0].posY);
                } else {
                    actors[0].setPosition(actors[0].posX + 1, actors[0].posY);
                }

                // Cooldowns keep running while the player is being knocked back.
                this.updateFireCooldowns();
            } else {
                // After the shake, the idle frames and stance are restored from actors[0].flipped
                // rather than from paused. Both flags must agree for the stance to come back
                // correctly.
                if (actors[0].flipped == 1) {
                    setIdleFrames((byte) 1, (byte) 10, (byte) 19, (byte) 28, (byte) 37, (byte) 46, (byte) 55, (byte) 64);
                    actors[0].kind = 1;
                } else {
                    setIdleFrames((byte) 0, (byte) 9, (byte) 18, (byte) 27, (byte) 36, (byte) 45, (byte) 54, (byte) 63);
                    actors[0].kind = 0;
                }

                // rangeMax is reused as a six-frame countdown for the dead flag handled after the
                // switch.
                actors[0].rangeMax = 6;
                this.actorReady = true;
            }
            break;
        case 5:
            actorShots[0].flipped = false;
            // The dying animation plays to its last frame before the back buffer is rebuilt and
            // gameState becomes 11. State 11 is handled outside this method.
            if (actors[0].animIndex == actors[0].frameTotal() - 1) {
                this.createBackBuffer();
                gameState = 11;
            }
            break;
        default:
            break;
        }

        // Switch to the next weapon slot that still has ammunition, else back to slot 0
        if (wasPressed(2048)) {
            if (this.cooldownSlot < 4) {
                ++this.cooldownSlot;

                for (byte slot = this.cooldownSlot; slot <= 4; ++slot) {
                    if (cooldowns[slot] != 0) {
                        this.cooldownSlot = slot;
                        break;
                    }

                    // This runs after every empty slot checked, so the loop ends on 0 unless a
                    // later slot has units and the break stops it first.
                    this.cooldownSlot = 0;
                }
            } else {
                this.cooldownSlot = 0;
            }
        }

        // Runs for rangeMax+1 frames after a hit recovers, setting dead on each of them. Clearing
        // dead is not done here.
        if (this.actorReady) {
            if (actors[0].rangeMax > 0) {
                --actors[0].rangeMax;
            } else {
                this.actorReady = false;
            }

            actors[0].dead = true;
        }

        // speedX is set to the health before a hit and then falls by 10 per frame until it is no
        // longer above the current health. It can end up to 9 below it.
        if (actors[0].speedX > actors[0].actorTimer) {
            actors[0].speedX -= 10;
        }

        // tick advances the animation before the body moves. The launch and dash checks above
        // compare animIndex from the previous tick.
        actors[0].tick();
        if (!this.hasBoss) {
            // The body direction comes from direction2 normally, or from altDir while hasBoss is
            // set.
            this.collider.moveBody(0, (byte) 0, (byte) 2, direction2);
        } else {
            this.collider.moveBody(0, (byte) 0, (byte) 2, this.altDir);
        }

        // Index 0 is the player, so the scan starts at 1. Only actors below actorCount are
        // considered.
        for (int i = 1; i < this.actorCount; i++) {
            switch (actors[i].state) {
            case 1:
                // A state-1 actor of kind 1 is solid. Overlapping it undoes this frame's player
                // step, using the hitPoints and timer components set above.
                if (actors[i].kind == 1 && actors[0].overlaps(actors[0].posX, actors[0].posY, actors[i].projectX(actors[i].posX, 1), actors[i].projectY(actors[i].posY, 1), actors[i].halfWidth(1), actors[i].halfHeight(1), 1, 1)) {
                    actors[0].move(-actors[0].hitPoints, -actors[0].timer);
                }
                break;
            case 3:
                // Only state-3 actors of kind below 10 hurt. The player's step is undone first.
                // Damage applies only if the player still overlaps, meaning the actor moved into
                // the player rather than the player walking into it.
                if (actors[i].kind < 10 && actors[0].overlaps(actors[0].posX, actors[0].posY, actors[i].projectX(actors[i].posX, 1), actors[i].projectY(actors[i].posY, 1), actors[i].halfWidth(1), actors[i].halfHeight(1), 1, 1)) {
                    actors[0].move(-actors[0].hitPoints, -actors[0].timer);
                    if (actors[0].overlaps(actors[0].posX, actors[0].posY, actors[i].projectX(actors[i].posX, 1), actors[i].projectY(actors[i].posY, 1), actors[i].halfWidth(1), actors[i].halfHeight(1), 1, 1)) {
                        // The player is pushed along the actor's own step plus one pixel on each
                        // axis, so it ends up outside the actor's next position.
                        actors[0].move(actors[i].hitPoints + 1, actors[i].timer + 1);
                        actors[0].speedX = actors[0].actorTimer;
                        // Health drops by contactDamage and the hurt state begins. Reaching 0 or
                        // below calls onPlayerDeath and goes straight to dying, which overrides
                        // kind 4.
                        actors[0].actorTimer -= this.contactDamage;
                        this.setEnemyIdleFrame();
                        actors[0].kind = 4;
                        if (actors[0].actorTimer <= 0) {
                            this.onPlayerDeath();
                            actors[0].kind = 5;
                        }
                    }
                }
                break;
            case 4:
                // State-4 actors hurt only if their team is 0, 2 or 4 and their kind is below 10.
                // They deal bonusPenalty instead of contactDamage.
                if ((actors[i].team == 0 || actors[i].team == 2 || actors[i].team == 4) && actors[i].kind < 10 && actors[0].overlaps(actors[0].posX, actors[0].posY, actors[i].projectX(actors[i].posX, 1), actors[i].projectY(actors[i].posY, 1), actors[i].halfWidth(1), actors[i].halfHeight(1), 1, 1)) {
                    actors[0].move(-actors[0].hitPoints, -actors[0].timer);
                    if (actors[0].overlaps(actors[0].posX, actors[0].posY, actors[i].projectX(actors[i].posX, 1), actors[i].projectY(actors[i].posY, 1), actors[i].halfWidth(1), actors[i].halfHeight(1), 1, 1)) {
                        // Unlike the state-3 push, only y gets the extra pixel here. x moves by
                        // the actor's step alone.
                        actors[0].move(actors[i].hitPoints, actors[i].timer + 1);
                        actors[0].speedX = actors[0].actorTimer;
                        actors[0].actorTimer -= this.bonusPenalty;
                        this.setEnemyIdleFrame();
                        actors[0].kind = 4;
                        if (actors[0].actorTimer <= 0) {
                            this.onPlayerDeath();
                            actors[0].kind = 5;
                        }
                    }
                }
                break;
            default:
                break;
            }
        }
    }
}
