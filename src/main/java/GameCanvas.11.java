import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable {
    private static GameMIDlet midlet;
    private static boolean soundOn = true;
    private static boolean vibrationOn = true;
    private static boolean musicOn = true;
    private static int frameCount;
    private Random random = new Random();
    private static final Font font = Font.getFont(64, 0, 8);
    private Font font2 = ((GameCanvas)null).font;
    private int lineHeight = 20;
    private static int screenWidth;
    private static int screenHeight;
    private static long frameDelay = 80L;
    private static int actorTimer = 0;
    private static int ammo = 0;
    private static byte gameState = 0;
    public byte state;
    public static byte direction2;
    public static int cameraX;
    public static int cameraY;
    public static short speed2;
    public static short[] cooldowns = new short[5];
    private static final String[] labels;
    private short[] labelWidths = new short[((GameCanvas)null).labels.length];
    private final String[] aboutLines = new String[]{"\u793a\u4f8b\u6e38\u620f", "\u5de5\u4f5c\u5ba4", "\u5ba2\u670d\u7535\u8bdd\uff1a00000000", "000-00000000", "\u5ba2\u670d\u90ae\u7bb1\uff1a", "service@studio.example"};
    private short bossLife;
    private boolean dirty2;
    private boolean isRunning;
    private Image[] hintImages;
    private byte hintState;
    private short bgX;
    private short bgY;
    private short hudWidth;
    private short hudHeight;
    private byte charCount;
    private String debugText;
    private MapData stage;
    private ActorSprite[] actors;
    private ActorSprite[] spriteTemplates;
    private PositionedSprite[] bulletTemplates;
    private PositionedSprite[] bullets;
    private LevelScene collider;
    private static final byte[][] shotOffsetsA;
    private static final byte[][] altShotPatterns;
    private static final short[][][] layoutData;
    private byte spawnX;
    private byte lives2;
    private byte bombs;
    private byte medkits;
    private boolean firstRun2;
    private byte difficulty2;
    private byte[][] slotTable;
    private byte activeSlots;
    private byte activeCarriers;

    // Fires two bullets from the actor's muzzle offsets in the direction it faces.
    private void fireSpriteBullets(int index) {
        byte firstX = 0;
        byte firstY = 0;
        byte secondX = 0;
        byte secondY = 0;
        int dirX = 0;
        int dirY = 0;
        int frame = 0;
        switch (this.actors[index].animFrame) {
            case 2: {
                firstX = shotOffsetsA[1][0];
                firstY = shotOffsetsA[1][1];
                secondX = altShotPatterns[1][0];
                secondY = altShotPatterns[1][1];
                dirX = 0;
                dirY = -256;
                final int frameIndex = 1;
                frame = frameIndex;
                break;
            }
            case 8: {
                firstX = shotOffsetsA[0][0];
                firstY = shotOffsetsA[0][1];
                secondX = altShotPatterns[0][0];
                secondY = altShotPatterns[0][1];
                dirX = 0;
                dirY = 256;
                frame = 0;
                break;
            }
            case 6: {
                firstX = shotOffsetsA[2][0];
                firstY = shotOffsetsA[2][1];
                secondX = altShotPatterns[2][0];
                secondY = altShotPatterns[2][1];
                dirX = 256;
                dirY = 0;
                frame = 2;
                break;
            }
            case 4: {
                firstX = shotOffsetsA[3][0];
                firstY = shotOffsetsA[3][1];
                secondX = altShotPatterns[3][0];
                secondY = altShotPatterns[3][1];
                dirX = -256;
                dirY = 0;
                frame = 3;
                break;
            }
            case 9: {
                firstX = shotOffsetsA[4][0];
                firstY = shotOffsetsA[4][1];
                secondX = altShotPatterns[4][0];
                secondY = altShotPatterns[4][1];
                dirX = 256;
                dirY = 256;
                frame = 4;
                break;
            }
            case 3: {
                firstX = shotOffsetsA[5][0];
                firstY = shotOffsetsA[5][1];
                secondX = altShotPatterns[5][0];
                secondY = altShotPatterns[5][1];
                dirX = 256;
                dirY = -256;
                frame = 5;
                break;
            }
            case 7: {
                firstX = shotOffsetsA[6][0];
                firstY = shotOffsetsA[6][1];
                secondX = altShotPatterns[6][0];
                secondY = altShotPatterns[6][1];
                dirX = -256;
                dirY = 256;
                frame = 6;
                break;
            }
            case 1: {
                firstX = shotOffsetsA[7][0];
                firstY = shotOffsetsA[7][1];
                secondX = altShotPatterns[7][0];
                secondY = altShotPatterns[7][1];
                dirX = -256;
                dirY = -256;
                frame = 7;
                break;
            }
        }
        this.spawnBullet((byte)1, (byte)frame, this.actors[index].posX + firstX, this.actors[index].posY + firstY, dirX, dirY, 0);
        this.spawnBullet((byte)1, (byte)frame, this.actors[index].posX + secondX, this.actors[index].posY + secondY, dirX, dirY, 0);
    }

    /**
     * Claims the highest-index free bullet slot, scanning downward; a slot is free while its
     * originX is 0. If every slot is busy the shot is silently dropped. dirX and dirY are unit
     * steps scaled by 256, so velocity is the template's angle times the step, shifted right by 8.
     * Example: dirX 256 with angle 6 gives 256*6>>8 = 6 per frame, and dirX -256 gives -6.
     */
    private void spawnBullet(final byte template, final byte frame, final int x, final int y, final int dirX, final int dirY, final int count) {
       
        int i = this.bullets.length - 1;
        while (i >= 0) {
            if (this.bullets[i].originX == 0) {
                (this.bullets[i] = new PositionedSprite(this.bulletTemplates[template])).setFrame(frame);
                this.bullets[i].originX = 1;
                this.bullets[i].flipped = true;
                this.bullets[i].setPosition(x, y);
                // The shift must follow the multiply; dividing first would lose the whole
                // fraction, since dirX is only 0, 256 or -256 here.
                this.bullets[i].velocityX = dirX * this.bullets[i].angle >> 8;
                this.bullets[i].velocityY = dirY * this.bullets[i].angle >> 8;
                // count is a per-bullet countdown; states 4 and 5 in updateBullets2 burst when it
                // reaches 0, so passing 0 for those states means it goes negative first and never
                // bursts.
                this.bullets[i].count = count;
                return;
            }
            else {
                --i;
            }
        }
    }

    /**
     * Same free-slot search as spawnBullet, but the velocity is taken as given, unscaled. count is
     * forced to 0, so bullets spawned here never run the burst countdown.
     */
    private void spawnBulletAt(final byte template, final byte frame, final int x, final int y, final int velocityX, final int velocityY) {
       
        int i = this.bullets.length - 1;
        while (i >= 0) {
            if (this.bullets[i].originX == 0) {
                (this.bullets[i] = new PositionedSprite(this.bulletTemplates[template])).setFrame(frame);
                this.bullets[i].originX = 1;
                this.bullets[i].flipped = true;
                this.bullets[i].setPosition(x, y);
                this.bullets[i].velocityX = velocityX;
                this.bullets[i].velocityY = velocityY;
                this.bullets[i].count = 0;
                return;
            }
            else {
                --i;
            }
        }
    }

    private void updateBullets2() {
        for (int i = this.bullets.length - 1; i >= 0; --i) {
            // Bullets that leave the visible area (with a margin of twice the frame height) are
            // released first, before any movement or hit test, so off-screen bullets never hit the
            // player.
            if (!this.collider.overlapsView(this.bullets[i].posX, this.bullets[i].posY, this.bullets[i].frameWidth, this.bullets[i].frameHeight, this.bullets[i].frameHeight * 2)) {
                this.bullets[i].originX = 0;
                this.bullets[i].flipped = false;
            }
            else {
                // Only slots with originX 1 are live; released slots (originX 0) fall through and
                // are skipped.
                switch (this.bullets[i].originX) {
                    case 1: {
                        switch (this.bullets[i].originY) {
                            case 1: {
                                this.bullets[i].move(this.bullets[i].velocityX, this.bullets[i].velocityY);
                                this.bullets[i].advance();
                                if (frameCount % 3 == 0) {
                                    this.spawnParticle((byte)4, (byte)0, this.bullets[i].posX, this.bullets[i].posY, 0, 0);
                                }
                                // Player hits only count while actors[0].kind is below 3; kinds 4
                                // and 5 are set by the hit branch below, so a player already hit
                                // is not hit again until its kind is reset elsewhere.
                                if (this.actors[0].kind < 3 && this.bullets[i].hitTest(this.bullets[i].posX, this.bullets[i].posY, this.actors[0].hitLeft(this.actors[0].posX, 2), this.actors[0].hitTop(this.actors[0].posY, 2), this.actors[0].halfWidth(2), this.actors[0].halfHeight(2), 2, 1)) {
                                    this.spawnParticle((byte)0, (byte)0, this.bullets[i].posX, this.bullets[i].posY, 0, 0);
                                    this.bullets[i].originX = 0;
                                    this.bullets[i].flipped = false;
                                    continue;
                                }
                                continue;
                            }
                            case 2:
                            case 3: {
                                this.bullets[i].move(this.bullets[i].velocityX, this.bullets[i].velocityY);
                                this.bullets[i].advance();
                                if (this.actors[0].kind < 3 && this.bullets[i].hitTest(this.bullets[i].posX, this.bullets[i].posY, this.actors[0].hitLeft(this.actors[0].posX, 2), this.actors[0].hitTop(this.actors[0].posY, 2), this.actors[0].halfWidth(2), this.actors[0].halfHeight(2), 2, 1)) {
                                    this.spawnParticle((byte)0, (byte)0, this.bullets[i].posX, this.bullets[i].posY, 0, 0);
                                    this.bullets[i].originX = 0;
                                    this.bullets[i].flipped = false;
                                    continue;
                                }
                                continue;
                            }
                            case 0: {
                                this.bullets[i].move(this.bullets[i].velocityX, this.bullets[i].velocityY);
                                this.bullets[i].advance();
                                if (this.actors[0].kind < 3 && this.bullets[i].hitTest(this.bullets[i].posX, this.bullets[i].posY, this.actors[0].hitLeft(this.actors[0].posX, 2), this.actors[0].hitTop(this.actors[0].posY, 2), this.actors[0].halfWidth(2), this.actors[0].halfHeight(2), 2, 1)) {
                                    this.bullets[i].originX = 0;
                                    this.bullets[i].flipped = false;
                                    // speedX keeps the cooldown value from before the hit, then
                                    // the bullet's frame is subtracted as damage. Example:
                                    // cooldown 10 and frame 3 leave speedX 10 and cooldown 7.
                                    this.actors[0].speedX = this.actors[0].cooldown;
                                    this.actors[0].cooldown -= this.bullets[i].frame;
                                    this.resetEnemyFrame();
                                    this.actors[0].kind = 4;
                                    // At zero or below the player switches to kind 5 instead of 4,
                                    // so the same hit both damages and, when fatal, ends the
                                    // player.
                                    if (this.actors[0].cooldown <= 0) {
                                        this.setEnemyIdleFrame();
                                        this.actors[0].kind = 5;
                                        continue;
                                    }
                                    continue;
                                }
                                continue;
                            }
                            case 4: {
                                this.bullets[i].move(this.bullets[i].velocityX, this.bullets[i].velocityY);
                                this.bullets[i].advance();
                                final PositionedSprite bullet = this.bullets[i];
                                // count is decremented before the zero test, so a bullet spawned
                                // with count n bursts on its nth update. A count of 0 at spawn
                                // becomes -1 and never bursts.
                                --bullet.count;
                                if (frameCount % 3 == 0) {
                                    this.spawnParticle((byte)4, (byte)0, this.bullets[i].posX, this.bullets[i].posY, 0, 0);
                                }
                                // When the fuse runs out, burst into eight bullets
                                if (this.bullets[i].count == 0) {
                                    // The parent slot is freed before the children spawn, so one
                                    // of the eight children may reuse this very slot.
                                    this.bullets[i].originX = 0;
                                    this.bullets[i].flipped = false;
                                    // The burst uses speed from template 3 for all eight pieces.
                                    // The diagonals use 7/10 of that speed on each axis, an
                                    // approximation of 1/sqrt(2), so all eight travel at about the
                                    // same speed. Example: angle 10 gives diagonals of 7 on each
                                    // axis.
                                    this.spawnBulletAt((byte)2, (byte)0, this.bullets[i].posX, this.bullets[i].posY, 0, this.bulletTemplates[3].angle);
                                    this.spawnBulletAt((byte)2, (byte)1, this.bullets[i].posX, this.bullets[i].posY, 0, -this.bulletTemplates[3].angle);
                                    this.spawnBulletAt((byte)2, (byte)2, this.bullets[i].posX, this.bullets[i].posY, this.bulletTemplates[3].angle, 0);
                                    this.spawnBulletAt((byte)2, (byte)3, this.bullets[i].posX, this.bullets[i].posY, -this.bulletTemplates[3].angle, 0);
                                    this.spawnBulletAt((byte)2, (byte)4, this.bullets[i].posX, this.bullets[i].posY, this.bulletTemplates[3].angle * 7 / 10, this.bulletTemplates[3].angle * 7 / 10);
                                    this.spawnBulletAt((byte)2, (byte)5, this.bullets[i].posX, this.bullets[i].posY, this.bulletTemplates[3].angle * 7 / 10, -this.bulletTemplates[3].angle * 7 / 10);
                                    this.spawnBulletAt((byte)2, (byte)6, this.bullets[i].posX, this.bullets[i].posY, -this.bulletTemplates[3].angle * 7 / 10, this.bulletTemplates[3].angle * 7 / 10);
                                    this.spawnBulletAt((byte)2, (byte)7, this.bullets[i].posX, this.bullets[i].posY, -this.bulletTemplates[3].angle * 7 / 10, -this.bulletTemplates[3].angle * 7 / 10);
                                    continue;
                                }
                                continue;
                            }
                            case 5: {
                                this.bullets[i].move(this.bullets[i].velocityX, this.bullets[i].velocityY);
                                this.bullets[i].advance();
                                final PositionedSprite bullet = this.bullets[i];
                                --bullet.count;
                                if (frameCount % 3 == 0) {
                                    this.spawnParticle((byte)4, (byte)0, this.bullets[i].posX, this.bullets[i].posY, 0, 0);
                                }
                                if (this.bullets[i].count == 0) {
                                    this.bullets[i].originX = 0;
                                    this.bullets[i].flipped = false;
                                    // Same eight-way burst as state 4, but the children use bullet
                                    // template 3 rather than 2.
                                    this.spawnBulletAt((byte)3, (byte)0, this.bullets[i].posX, this.bullets[i].posY, 0, this.bulletTemplates[3].angle);
                                    this.spawnBulletAt((byte)3, (byte)1, this.bullets[i].posX, this.bullets[i].posY, 0, -this.bulletTemplates[3].angle);
                                    this.spawnBulletAt((byte)3, (byte)2, this.bullets[i].posX, this.bullets[i].posY, this.bulletTemplates[3].angle, 0);
                                    this.spawnBulletAt((byte)3, (byte)3, this.bullets[i].posX, this.bullets[i].posY, -this.bulletTemplates[3].angle, 0);
                                    this.spawnBulletAt((byte)3, (byte)4, this.bullets[i].posX, this.bullets[i].posY, this.bulletTemplates[3].angle * 7 / 10, this.bulletTemplates[3].angle * 7 / 10);
                                    this.spawnBulletAt((byte)3, (byte)5, this.bullets[i].posX, this.bullets[i].posY, this.bulletTemplates[3].angle * 7 / 10, -this.bulletTemplates[3].angle * 7 / 10);
                                    this.spawnBulletAt((byte)3, (byte)6, this.bullets[i].posX, this.bullets[i].posY, -this.bulletTemplates[3].angle * 7 / 10, this.bulletTemplates[3].angle * 7 / 10);
                                    this.spawnBulletAt((byte)3, (byte)7, this.bullets[i].posX, this.bullets[i].posY, -this.bulletTemplates[3].angle * 7 / 10, -this.bulletTemplates[3].angle * 7 / 10);
                                    continue;
                                }
                                continue;
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    // Step from one point toward another, scaled so that the longer axis is 256.
    private static int[] directionVector(final int fromX, final int fromY, final int toX, final int toY) {
        int stepX = 0;
        int stepY = 0;
        final int absX = Math.abs(fromX - toX);
        final int absY = Math.abs(fromY - toY);
        if (absX > absY) {
            stepX = ((fromX > toX) ? -256 : 256);
            stepY = ((fromY > toY) ? (-(absY * 256 / absX)) : (absY * 256 / absX));
        }
        else if (absX < absY) {
            stepX = ((fromX > toX) ? (-(absX * 256 / absY)) : (absX * 256 / absY));
            stepY = ((fromY > toY) ? -256 : 256);
        }
        else {
            stepX = ((fromX > toX) ? -256 : 256);
            stepY = ((fromY > toY) ? -256 : 256);
        }
        return new int[] { stepX, stepY };
    }

    // Spawns the enemy waves that the layout data describes for the current stage section.
    private void updateSpawner(final byte level) {
        int offset = 0;
        int spawnRow = 0;
        int spawnColumn = 0;
        // Spawning waits until the collider reports landed; the wave end below clears it again.
        if (!this.collider.landed) {
            return;
        }
        // On entering a section, fixed values are read from the section's layout header. Index 0
        // is the number of kills needed (spawnX), 1 is the spawn period in frames, 2 is spawns per
        // tick, 3 is the slot count, 4 to 6 are row and column bounds, and wave records of 11
        // values start at index 7.
        if (this.firstRun2) {
            this.firstRun2 = false;
            this.spawnX = (byte)GameCanvas.layoutData[level][this.collider.hitCount][0];
            this.lives2 = (byte)GameCanvas.layoutData[level][this.collider.hitCount][4];
            this.bombs = (byte)GameCanvas.layoutData[level][this.collider.hitCount][5];
            this.medkits = (byte)GameCanvas.layoutData[level][this.collider.hitCount][6];
            this.difficulty2 = (byte)GameCanvas.layoutData[level][this.collider.hitCount][3];
            this.slotTable = new byte[this.difficulty2][4];
            for (int j = 0; j < this.slotTable.length; ++j) {
                this.slotTable[j][0] = 0;
            }
            this.activeSlots = 0;
            this.activeCarriers = 0;
        }
        // Frees slots whose actor has become kind 11, the free-actor marker; only actors that
        // started with state 2 or 3 are counted back. Each freed slot lowers spawnX, the kills
        // still needed.
        for (int k = 0; k < this.slotTable.length; ++k) {
            if (this.slotTable[k][0] == 1) {
                switch (this.actors[this.slotTable[k][1]].state) {
                    case 2: {
                        if (this.actors[this.slotTable[k][1]].kind == 11) {
                            --this.activeSlots;
                            this.slotTable[k][0] = 0;
                            --this.spawnX;
                            break;
                        }
                        break;
                    }
                    case 3: {
                        if (this.actors[this.slotTable[k][1]].kind == 11) {
                            --this.activeSlots;
                            this.slotTable[k][0] = 0;
                            --this.spawnX;
                            --this.activeCarriers;
                            break;
                        }
                        break;
                    }
                }
            }
        }
        // Index 1 must not be 0, and index 2 sets how many spawns are tried per period.
        if (frameCount % GameCanvas.layoutData[level][this.collider.hitCount][1] == 0) {
            for (int l = 0; l < GameCanvas.layoutData[level][this.collider.hitCount][2]; ++l) {
                if (this.activeSlots < this.difficulty2) {
                    byte row;
                    if (this.activeCarriers == 0) {
                        // Without a carrier present, rows come from lives2 to lives2+bombs-1;
                        // otherwise only from 0 to lives2-1. bombs, lives2 and medkits must be
                        // positive or the modulo throws. >>> 1 clears the sign bit so the
                        // remainder is never negative.
                        row = (byte)((this.random.nextInt() >>> 1) % this.bombs + this.lives2);
                    }
                    else {
                        row = (byte)((this.random.nextInt() >>> 1) % this.lives2);
                    }
                    final byte column = (byte)((this.random.nextInt() >>> 1) % this.medkits);
                    // Each wave record is 11 shorts, laid out by row then column. Example: medkits
                    // 3, row 1, column 2 gives offset 7 + 33 + 22 = 62.
                    offset = 7 + row * (this.medkits * 11) + column * 11;
                    this.spawnEnemy((byte)GameCanvas.layoutData[level][this.collider.hitCount][offset], (byte)GameCanvas.layoutData[level][this.collider.hitCount][offset + 1], (byte)GameCanvas.layoutData[level][this.collider.hitCount][offset + 2], (byte)GameCanvas.layoutData[level][this.collider.hitCount][offset + 3], (byte)GameCanvas.layoutData[level][this.collider.hitCount][offset + 4], this.randomRange(GameCanvas.layoutData[level][this.collider.hitCount][offset + 5], GameCanvas.layoutData[level][this.collider.hitCount][offset + 6]) - this.stage.leftMargin, this.randomRange(GameCanvas.layoutData[level][this.collider.hitCount][offset + 7], GameCanvas.layoutData[level][this.collider.hitCount][offset + 8]) - this.stage.topMargin, this.randomRange(GameCanvas.layoutData[level][this.collider.hitCount][offset + 9], GameCanvas.layoutData[level][this.collider.hitCount][offset + 10]), column);
                }
            }
            // Once enough kills have been counted, the section ends: the collider is told to move
            // on and the header is read again on the next landed call.
            if (this.spawnX <= 0) {
                this.collider.landed = false;
                this.collider.hitPending = true;
                this.firstRun2 = true;
            }
        }
    }

    /**
     * Takes the highest free actor slot (kind 11), never index 0, which holds the player. With no
     * free actor nothing spawns and activeSlots is not raised.
     */
    private void spawnEnemy(final byte template, final byte kind, final byte animFrame, final byte hitType, final byte frame, final int x, final int y, final int rangeMax, final byte column) {
       
        int i = this.actors.length - 1;
        while (i >= 1) {
            if (this.actors[i].kind == 11) {
                (this.actors[i] = new ActorSprite(this.spriteTemplates[template])).dead = true;
                this.actors[i].kind = kind;
                this.actors[i].animFrame = animFrame;
                this.actors[i].hitType = hitType;
                this.actors[i].setFrame((int)frame);
                this.actors[i].setPosition(x, y);
                // Starting velocity is the template's velocity times the unit direction, stored in
                // hitPoints and timer.
                final byte[] directionOffsets = directionOffsets(animFrame);
                this.actors[i].hitPoints = this.actors[i].velocity * directionOffsets[0];
                this.actors[i].timer = this.actors[i].velocity * directionOffsets[1];
                this.actors[i].rangeMax = rangeMax;
                this.actors[i].targetX = this.randomRange(80, 100);
                this.actors[i].targetY = this.randomRange(80, 100);
                // state comes from the template, so the rangeMin window depends on which template
                // was used.
                if (this.actors[i].state == 6) {
                    this.actors[i].rangeMin = this.randomRange(20, 30);
                }
                else {
                    this.actors[i].rangeMin = this.randomRange(5, 10);
                }
                // Record the new enemy in the first free slot
                for (int j = 0; j < this.slotTable.length; ++j) {
                    if (this.slotTable[j][0] == 0) {
                        this.slotTable[j][0] = 1;
                        this.slotTable[j][1] = (byte)i;
                        this.slotTable[j][2] = this.actors[i].state;
                        if (this.slotTable[j][2] == 3) {
                            ++this.activeCarriers;
                        }
                        this.slotTable[j][3] = column;
                        break;
                    }
                }
                // activeSlots rises even if every slotTable entry is taken; the caller's check
                // against difficulty2 keeps that from happening.
                ++this.activeSlots;
                return;
            }
            else {
                --i;
            }
        }
    }

    /**
     * Like spawnEnemy, but the enemy is not recorded in slotTable, so it does not count toward the
     * section's kills.
     */
    private void spawnEnemyInRange(final byte template, final byte kind, final byte animFrame, final byte hitType, final byte frame, final int x, final int y, final int rangeLow, final int rangeHigh) {
       
        int i = this.actors.length - 1;
        while (i >= 1) {
            if (this.actors[i].kind == 11) {
                (this.actors[i] = new ActorSprite(this.spriteTemplates[template])).dead = true;
                this.actors[i].kind = kind;
                this.actors[i].animFrame = animFrame;
                this.actors[i].hitType = hitType;
                this.actors[i].setFrame((int)frame);
                this.actors[i].setPosition(x, y);
                final byte[] directionOffsets = directionOffsets(animFrame);
                this.actors[i].hitPoints = this.actors[i].velocity * directionOffsets[0];
                this.actors[i].timer = this.actors[i].velocity * directionOffsets[1];
                this.actors[i].rangeMax = this.randomRange(rangeLow, rangeHigh);
                this.actors[i].targetX = this.randomRange(50, 150);
                this.actors[i].targetY = this.randomRange(50, 150);
                this.actors[i].rangeMin = this.randomRange(5, 10);
                return;
            }
            else {
                --i;
            }
        }
    }

    // Unit offsets for a keypad-style direction (1..9, 5 is none).
    private static byte[] directionOffsets(final byte direction) {
        int dx = 0;
        int dy = 0;
        switch (direction) {
            case 9: {
                dx = 1;
                dy = 1;
                break;
            }
            case 7: {
                dx = -1;
                dy = 1;
                break;
            }
            case 8: {
                dx = 0;
                dy = 1;
                break;
            }
            case 3: {
                dx = 1;
                dy = -1;
                break;
            }
            case 1: {
                dx = -1;
                dy = -1;
                break;
            }
            case 2: {
                dx = 0;
                dy = -1;
                break;
            }
            case 6: {
                dx = 1;
                dy = 0;
                break;
            }
            case 4: {
                dx = -1;
                dy = 0;
                break;
            }
        }
        return new byte[] { (byte)dx, (byte)dy };
    }

    /**
     * Returns min up to max-1. max must be greater than min: equal values divide by zero, and a
     * smaller max gives a wrong range.
     */
    private int randomRange(final int min, final int max) {
        int value = 0;
        return (this.random.nextInt() >>> 1) % (max - min) + min;
    }

    /**
     * States 5 and 6 return instead of breaking; nothing follows the switch, so the effect is the
     * same.
     */
    private void paint2(final Graphics graphics) {
        graphics.setFont(this.font2);
        switch (GameCanvas.gameState) {
            case 0: {
                this.paintStage(graphics);
                break;
            }
            case 1: {
                this.paintPrompt(graphics);
                break;
            }
            case 2: {
                this.paintLoading(graphics);
                break;
            }
            case 3: {
                this.paintScreen(graphics);
                break;
            }
            case 4: {
                this.paintLoading(graphics);
                break;
            }
            case 5: {
                this.paintBattle(graphics);
                return;
            }
            case 6: {
                return;
            }
            case 7: {
                this.paintEntry(graphics);
                break;
            }
            case 8: {
                this.paintLoading(graphics);
                break;
            }
            case 9: {
                this.paintScene2(graphics);
                this.paintHud(graphics);
                if (this.isRunning) {
                    this.paintMenu(graphics);
                    break;
                }
                break;
            }
            case 10: {
                this.paintLoading(graphics);
                break;
            }
            case 11: {
                this.paintFailed(graphics);
                break;
            }
            case 12: {
                this.paintResult(graphics);
                break;
            }
            case 13: {
                this.paintLoading(graphics);
                break;
            }
            case 14: {
                this.paintScene(graphics);
                break;
            }
            case 15: {
                // This screen draws only when the memory check failed; otherwise state 15 paints
                // nothing.
                if (!GameMIDlet.memoryOk) {
                    fillBackground(graphics, 0);
                    drawFrameBorder(graphics);
                    graphics.setFont(this.font2);
                    TextRenderer.drawOutlinedText(graphics, 15654246, 11171618, "\u8bf7\u4f7f\u7528\u624b\u673a\u8fd0\u884c\u6e38\u620f\uff01", GameCanvas.screenWidth - font.stringWidth("\u8bf7\u4f7f\u7528\u624b\u673a\u8fd0\u884c\u6e38\u620f\uff01") >> 1, GameCanvas.screenHeight >> 1, 36);
                    TextRenderer.drawOutlinedText(graphics, 15654246, 11171618, "\u786e\u5b9a", 10, GameCanvas.screenHeight - font.getHeight() - 7, 20);
                    break;
                }
                break;
            }
        }
    }

    private void paintScene(final Graphics graphics) {
        // Every hint state draws the background twice side by side, starting at bgX, so a
        // horizontal scroll stays covered up to one image width.
        switch (this.hintState) {
            case 1: {
                graphics.drawImage(this.hintImages[0], 0 + this.bgX, 0 + this.bgY, 20);
                graphics.drawImage(this.hintImages[0], 0 + this.bgX + this.hintImages[0].getWidth(), 0 + this.bgY, 20);
                this.drawBands(graphics, this.bossLife);
                graphics.drawImage(this.hintImages[1], 0 + this.hudWidth + 97, 0 + this.hudHeight + 153, 20);
                graphics.drawImage(this.hintImages[2], 0 + this.hudWidth, 0 + this.hudHeight, 20);
                // The bands are drawn a second time clipped to the bottom 80 pixels so they sit
                // over the hint images there. The clip is then restored to the full screen for
                // later drawing.
                graphics.setClip(0, 0 + GameCanvas.screenHeight - 80, GameCanvas.screenWidth, 80);
                this.drawBands(graphics, this.bossLife);
                graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                break;
            }
            case 2: {
                graphics.drawImage(this.hintImages[0], 0 + this.bgX, 0 + this.bgY, 20);
                graphics.drawImage(this.hintImages[0], 0 + this.bgX + this.hintImages[0].getWidth(), 0 + this.bgY, 20);
                this.drawBands(graphics, this.bossLife);
                graphics.drawImage(this.hintImages[1], 0 + this.hudWidth + 97, 0 + this.hudHeight + 153, 20);
                graphics.drawImage(this.hintImages[2], 0 + this.hudWidth, 0 + this.hudHeight, 20);
                graphics.setClip(0, 0 + GameCanvas.screenHeight - 80, GameCanvas.screenWidth, 80);
                this.drawBands(graphics, this.bossLife);
                graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                // Reveal the text one character at a time
                for (int i = 0; i < this.charCount; ++i) {
                    TextRenderer.drawOutlinedText(graphics, 15654246, 11171618, this.debugText.substring(i, i + 1), 56 + (GameCanvas.screenWidth >> 3) * i, 0 + GameCanvas.screenHeight - 60, 20);
                }
                break;
            }
            case 3: {
                graphics.drawImage(this.hintImages[0], 0 + this.bgX, 0 + this.bgY, 20);
                graphics.drawImage(this.hintImages[0], 0 + this.bgX + this.hintImages[0].getWidth(), 0 + this.bgY, 20);
                this.drawBands(graphics, this.bossLife);
                graphics.drawImage(this.hintImages[1], 0 + this.hudWidth + 97, 0 + this.hudHeight + 153, 20);
                graphics.drawImage(this.hintImages[2], 0 + this.hudWidth, 0 + this.hudHeight, 20);
                graphics.setClip(0, 0 + GameCanvas.screenHeight - 80, GameCanvas.screenWidth, 80);
                this.drawBands(graphics, this.bossLife);
                graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                break;
            }
            case 0:
            case 4: {
                graphics.drawImage(this.hintImages[0], 0 + this.bgX, 0 + this.bgY, 20);
                graphics.drawImage(this.hintImages[0], 0 + this.bgX + this.hintImages[0].getWidth(), 0 + this.bgY, 20);
                this.drawBands(graphics, this.bossLife);
                break;
            }
        }
    }

}
