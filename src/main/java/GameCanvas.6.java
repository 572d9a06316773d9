import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

// Game canvas: field declarations plus the setup and teardown routines for sprite templates,
// actor and enemy shots, effects, items, the camera and the level world.
public final class GameCanvas extends FullCanvas implements Runnable {

    private static GameMIDlet midlet;
    private static boolean active;
    private static final Font font;
    private static int screenWidth;
    private static int screenHeight;
    public static ImageHelper config;
    private static int actorTimer;
    private static int ammo;
    public byte state;
    public static byte direction2;
    public static int cameraX;
    public static int cameraY;
    public static short speed2;
    public static short[] cooldowns;
    private int animX;
    private int animY;
    private Image[] extraImages;
    private static byte animFrame2;
    private static byte animFrame;
    private Image[] menuImages;
    private short bulletX;
    private short animIndex;
    private static final short[] cursorOffset;
    private static final short[] badgeOffset;
    private static final short[] arrowOffset;
    private short[] dropStates = new short[2];
    private byte direction;
    private static final short[] handOffsetX;
    private static final byte[][] dropTable;
    private boolean blinkOn;
    private byte altDir;
    private boolean hasBoss;
    private MapData stage;
    private ActorSprite[] actors;
    private ActorSprite[] spriteTemplates;
    private int actorCount;
    private PositionedSprite[] actorShotTemplates;
    private PositionedSprite[] actorShots;
    private byte cooldownSlot;
    private Entity hero;
    private TargetSprite[] effectTemplates;
    private TargetSprite[] effects;
    private PositionedSprite[] bulletTemplates;
    private PositionedSprite[] bullets;
    private static final byte[][] pathSteps;
    private static final int[][] offsetTable;
    private boolean actorReady;
    private OffsetSprite[] bulletTemplates2;
    private OffsetSprite[] bullets2;
    private Hitbox camera;
    private LevelScene collider;

    /**
     * Loads only the sprite templates whose ids appear in pathSteps[paramInt]. Each id selects
     * both the slot and the resource pair sN.sprite / sN.3pg. Slots not listed stay null, and id 0
     * must be listed because initActor copies template 0.
     */
    private void initSpriteRes(int paramInt) {
        Log.log("===Now Init GameSpriteRes!===");
        this.spriteTemplates = new ActorSprite[22];
        // paramInt must be a valid row of pathSteps. An id above 21 matches no case and is skipped
        // without any error.
        for (int i = 0; i < pathSteps[paramInt].length; i++) {
            switch (pathSteps[paramInt][i]) {
                case 0:
                    this.spriteTemplates[0] = new ActorSprite("/Sprite/s0.sprite", GameCanvas.config.loadImage("/Sprite/s0.3pg", 0));
                    // In every template, level equals the slot index. That lets initGameSprites
                    // use level as the row into offsetTable.
                    this.spriteTemplates[0].state = 0;
                    this.spriteTemplates[0].level = 0;
                    this.spriteTemplates[0].kind = 0;
                    this.spriteTemplates[0].velocity = 6;
                    this.spriteTemplates[0].cooldown = 500;
                    break;
                case 1:
                    this.spriteTemplates[1] = new ActorSprite("/Sprite/s1.sprite", GameCanvas.config.loadImage("/Sprite/s1.3pg", 0));
                    this.spriteTemplates[1].state = 1;
                    this.spriteTemplates[1].team = 2;
                    this.spriteTemplates[1].level = 1;
                    this.spriteTemplates[1].kind = 0;
                    this.spriteTemplates[1].cooldown = 1000;
                    break;
                case 2:
                    this.spriteTemplates[2] = new ActorSprite("/Sprite/s2.sprite", GameCanvas.config.loadImage("/Sprite/s2.3pg", 0));
                    this.spriteTemplates[2].state = 1;
                    this.spriteTemplates[2].team = 3;
                    this.spriteTemplates[2].level = 2;
                    this.spriteTemplates[2].kind = 0;
                    this.spriteTemplates[2].cooldown = 50;
                    break;
                case 3:
                    this.spriteTemplates[3] = new ActorSprite("/Sprite/s3.sprite", GameCanvas.config.loadImage("/Sprite/s3.3pg", 0));
                    this.spriteTemplates[3].state = 1;
                    this.spriteTemplates[3].team = 1;
                    this.spriteTemplates[3].level = 3;
                    this.spriteTemplates[3].kind = 0;
                    this.spriteTemplates[3].cooldown = 50;
                    break;
                case 4:
                    this.spriteTemplates[4] = new ActorSprite("/Sprite/s4.sprite", GameCanvas.config.loadImage("/Sprite/s4.3pg", 0));
                    this.spriteTemplates[4].state = 1;
                    this.spriteTemplates[4].team = 0;
                    this.spriteTemplates[4].level = 4;
                    this.spriteTemplates[4].kind = 0;
                    this.spriteTemplates[4].cooldown = 500;
                    // Only template 4 is marked mirrored, so it is the only template whose placed
                    // copies receive a shadow record in initGameSprites.
                    this.spriteTemplates[4].mirrored = true;
                    break;
                case 5:
                    this.spriteTemplates[5] = new ActorSprite("/Sprite/s5.sprite", GameCanvas.config.loadImage("/Sprite/s5.3pg", 0));
                    this.spriteTemplates[5].state = 2;
                    this.spriteTemplates[5].team = 0;
                    this.spriteTemplates[5].level = 5;
                    this.spriteTemplates[5].kind = 0;
                    this.spriteTemplates[5].velocity = 8;
                    this.spriteTemplates[5].cooldown = 100;
                    break;
                case 6:
                    this.spriteTemplates[6] = new ActorSprite("/Sprite/s6.sprite", GameCanvas.config.loadImage("/Sprite/s6.3pg", 0));
                    this.spriteTemplates[6].state = 2;
                    this.spriteTemplates[6].team = 1;
                    this.spriteTemplates[6].level = 6;
                    this.spriteTemplates[6].kind = 0;
                    this.spriteTemplates[6].velocity = 4;
                    this.spriteTemplates[6].cooldown = 100;
                    break;
                case 7:
                    this.spriteTemplates[7] = new ActorSprite("/Sprite/s7.sprite", GameCanvas.config.loadImage("/Sprite/s7.3pg", 0));
                    this.spriteTemplates[7].state = 1;
                    this.spriteTemplates[7].team = 2;
                    this.spriteTemplates[7].level = 7;
                    this.spriteTemplates[7].kind = 0;
                    this.spriteTemplates[7].cooldown = 2000;
                    break;
                case 8:
                    this.spriteTemplates[8] = new ActorSprite("/Sprite/s8.sprite", GameCanvas.config.loadImage("/Sprite/s8.3pg", 0));
                    this.spriteTemplates[8].state = 1;
                    this.spriteTemplates[8].team = 4;
                    this.spriteTemplates[8].level = 8;
                    this.spriteTemplates[8].kind = 0;
                    this.spriteTemplates[8].cooldown = 50;
                    break;
                case 9:
                    this.spriteTemplates[9] = new ActorSprite("/Sprite/s9.sprite", GameCanvas.config.loadImage("/Sprite/s9.3pg", 0));
                    this.spriteTemplates[9].state = 1;
                    this.spriteTemplates[9].team = 5;
                    this.spriteTemplates[9].level = 9;
                    this.spriteTemplates[9].kind = 0;
                    this.spriteTemplates[9].cooldown = 3000;
                    break;
                case 10:
                    this.spriteTemplates[10] = new ActorSprite("/Sprite/s10.sprite", GameCanvas.config.loadImage("/Sprite/s10.3pg", 0));
                    this.spriteTemplates[10].state = 1;
                    this.spriteTemplates[10].team = 2;
                    this.spriteTemplates[10].level = 10;
                    this.spriteTemplates[10].kind = 0;
                    this.spriteTemplates[10].cooldown = 5000;
                    break;
                case 11:
                    this.spriteTemplates[11] = new ActorSprite("/Sprite/s11.sprite", GameCanvas.config.loadImage("/Sprite/s11.3pg", 0));
                    this.spriteTemplates[11].state = 1;
                    this.spriteTemplates[11].team = 2;
                    this.spriteTemplates[11].level = 11;
                    this.spriteTemplates[11].kind = 0;
                    this.spriteTemplates[11].cooldown = 5000;
                    break;
                case 12:
                    this.spriteTemplates[12] = new ActorSprite("/Sprite/s12.sprite", GameCanvas.config.loadImage("/Sprite/s12.3pg", 0));
                    this.spriteTemplates[12].state = 1;
                    this.spriteTemplates[12].team = 2;
                    this.spriteTemplates[12].level = 12;
                    this.spriteTemplates[12].kind = 0;
                    this.spriteTemplates[12].cooldown = 1000;
                    break;
                case 13:
                    this.spriteTemplates[13] = new ActorSprite("/Sprite/s13.sprite", GameCanvas.config.loadImage("/Sprite/s13.3pg", 0));
                    this.spriteTemplates[13].state = 3;
                    this.spriteTemplates[13].team = 0;
                    this.spriteTemplates[13].level = 13;
                    this.spriteTemplates[13].kind = 0;
                    this.spriteTemplates[13].velocity = 2;
                    this.spriteTemplates[13].cooldown = 1100;
                    break;
                case 14:
                    this.spriteTemplates[14] = new ActorSprite("/Sprite/s14.sprite", GameCanvas.config.loadImage("/Sprite/s14.3pg", 0));
                    this.spriteTemplates[14].state = 3;
                    this.spriteTemplates[14].team = 1;
                    this.spriteTemplates[14].level = 14;
                    this.spriteTemplates[14].kind = 0;
                    this.spriteTemplates[14].velocity = 2;
                    this.spriteTemplates[14].cooldown = 1100;
                    break;
                case 15:
                    this.spriteTemplates[15] = new ActorSprite("/Sprite/s15.sprite", GameCanvas.config.loadImage("/Sprite/s15.3pg", 0));
                    this.spriteTemplates[15].state = 4;
                    this.spriteTemplates[15].team = 0;
                    this.spriteTemplates[15].level = 15;
                    this.spriteTemplates[15].kind = 0;
                    this.spriteTemplates[15].velocity = 2;
                    this.spriteTemplates[15].cooldown = 20000;
                    break;
                case 16:
                    this.spriteTemplates[16] = new ActorSprite("/Sprite/s16.sprite", GameCanvas.config.loadImage("/Sprite/s16.3pg", 0));
                    this.spriteTemplates[16].state = 3;
                    this.spriteTemplates[16].team = 2;
                    this.spriteTemplates[16].level = 16;
                    this.spriteTemplates[16].kind = 0;
                    this.spriteTemplates[16].velocity = 2;
                    this.spriteTemplates[16].cooldown = 1500;
                    break;
                case 17:
                    this.spriteTemplates[17] = new ActorSprite("/Sprite/s17.sprite", GameCanvas.config.loadImage("/Sprite/s17.3pg", 0));
                    this.spriteTemplates[17].state = 3;
                    this.spriteTemplates[17].team = 3;
                    this.spriteTemplates[17].level = 17;
                    this.spriteTemplates[17].kind = 0;
                    this.spriteTemplates[17].velocity = 2;
                    this.spriteTemplates[17].cooldown = 1500;
                    break;
                case 18:
                    this.spriteTemplates[18] = new ActorSprite("/Sprite/s18.sprite", GameCanvas.config.loadImage("/Sprite/s18.3pg", 0));
                    this.spriteTemplates[18].state = 4;
                    this.spriteTemplates[18].team = 1;
                    this.spriteTemplates[18].level = 18;
                    this.spriteTemplates[18].kind = 0;
                    this.spriteTemplates[18].velocity = 8;
                    this.spriteTemplates[18].cooldown = 30000;
                    break;
                case 19:
                    this.spriteTemplates[19] = new ActorSprite("/Sprite/s19.sprite", GameCanvas.config.loadImage("/Sprite/s19.3pg", 0));
                    this.spriteTemplates[19].state = 4;
                    this.spriteTemplates[19].team = 2;
                    this.spriteTemplates[19].level = 19;
                    this.spriteTemplates[19].kind = 0;
                    this.spriteTemplates[19].velocity = 2;
                    this.spriteTemplates[19].cooldown = 50000;
                    break;
                case 20:
                    this.spriteTemplates[20] = new ActorSprite("/Sprite/s20.sprite", GameCanvas.config.loadImage("/Sprite/s20.3pg", 0));
                    this.spriteTemplates[20].state = 4;
                    this.spriteTemplates[20].team = 3;
                    this.spriteTemplates[20].level = 20;
                    this.spriteTemplates[20].kind = 0;
                    this.spriteTemplates[20].velocity = 8;
                    this.spriteTemplates[20].cooldown = 50000;
                    break;
                case 21:
                    this.spriteTemplates[21] = new ActorSprite("/Sprite/s21.sprite", GameCanvas.config.loadImage("/Sprite/s21.3pg", 0));
                    this.spriteTemplates[21].state = 4;
                    this.spriteTemplates[21].team = 4;
                    this.spriteTemplates[21].level = 21;
                    this.spriteTemplates[21].kind = 0;
                    this.spriteTemplates[21].velocity = 2;
                    this.spriteTemplates[21].cooldown = 50000;
                    break;
            }
        }
        Log.log("===Init GameSpriteRes End!===");
    }

    /**
     * Drops every template reference so the images can be collected. The array itself keeps its
     * length of 22.
     */
    private void releaseSpriteTemplates() {
        for (int i = 0; i < this.spriteTemplates.length; i++) {
            if (this.spriteTemplates[i] != null) {
                this.spriteTemplates[i] = null;
            }
        }
    }

    /**
     * Builds one ActorSprite per placed sprite from the level data and attaches a shadow record to
     * each one that needs it. It must run after initSpriteRes, because every copy is taken from
     * spriteTemplates, and before initActor, because this method allocates the actors array that
     * initActor writes into.
     */
    private void initGameSprites() {
        Log.log("===Now Init GameSprite!===");
        Log.log("精灵数量：" + this.stage.spriteCount);
        this.actorCount = this.stage.spriteCount;
        this.stage.loadImages("/Shadow/sd");
        this.stage.extraTiles = new short[this.actorCount][4];
        this.actors = new ActorSprite[this.actorCount];
        // The loop starts at 1 because slot 0 is reserved for the player actor that initActor
        // creates. Row 0 of spriteData holds that actor's spawn point, and row 0 of extraTiles is
        // left at zero.
        for (int i = 1; i < this.actors.length; i++) {
            // Column 0 of a spriteData row is a template index. That index must be one that
            // pathSteps loaded for this level, since initSpriteRes leaves every other slot null.
            this.actors[i] = new ActorSprite(this.spriteTemplates[this.stage.spriteData[i][0]]);
            // Level coordinates give the top-left corner of frame 0, but the sprite is positioned
            // by its bottom-centre. For example, a spawn at (100, 50) with a 32x40 frame is placed
            // at (116, 90).
            this.actors[i].setPosition(this.stage.spriteData[i][1] + (this.actors[i].getFrameWidth(0) >> 1), this.stage.spriteData[i][2] + this.actors[i].getFrameHeight(0));
            // -1 in the level data selects the default from offsetTable
            this.actors[i].targetX = this.stage.spriteData[i][3] != -1 ? this.stage.spriteData[i][3] : offsetTable[this.actors[i].level][1];
            this.actors[i].targetY = this.stage.spriteData[i][4] != -1 ? this.stage.spriteData[i][4] : offsetTable[this.actors[i].level][2];
            // The default hit type is narrowed to a byte. Any offsetTable value in column 3 must
            // therefore stay within -128..127.
            this.actors[i].hitType = this.stage.spriteData[i][5] != -1 ? (byte) this.stage.spriteData[i][5] : (byte) offsetTable[this.actors[i].level][3];
            // Level data stores this range in steps of 10, offset by 10. A stored 0 becomes 10 and
            // a stored 3 becomes 40. When the stored value is -1, the offsetTable default is used
            // unscaled.
            this.actors[i].rangeMin = this.stage.spriteData[i][6] != -1 ? this.stage.spriteData[i][6] * 10 + 10 : offsetTable[this.actors[i].level][4];
            // Only mirrored sprites get a shadow record. Flag 1 in column 0 marks the record as
            // used, and columns 1 and 2 hold the shadow's top-left corner.
            if (this.actors[i].mirrored) {
                this.stage.extraTiles[i][0] = 1;
                // The shadow image is centred under the sprite's anchor and then moved 10 pixels
                // further left. This relies on stage.images having been filled by loadImages
                // above. For example, an anchor x of 116 with a 20-pixel-wide shadow gives 116 -
                // 10 - 10 = 96.
                this.stage.extraTiles[i][1] = (short) (this.stage.spriteData[i][1] + (this.actors[i].getFrameWidth(0) >> 1) - (this.stage.images[0].getWidth() >> 1) - 10);
                // The shadow's vertical centre sits on the sprite's foot line. For example, a foot
                // at y 90 with a 12-pixel-high shadow gives a top of 84.
                this.stage.extraTiles[i][2] = (short) (this.stage.spriteData[i][2] + this.actors[i].getFrameHeight(0) - (this.stage.images[0].getHeight() >> 1));
            } else {
                this.stage.extraTiles[i][0] = 0;
            }
        }
        Log.log("===Init GameSprite End!===");
    }

    /**
     * Clears the actor slots in place. Because initWorld shares this same array with the scene,
     * the scene also sees the cleared slots.
     */
    private void releaseGameSprites() {
        for (int i = 0; i < this.actors.length; i++) {
            if (this.actors[i] != null) {
                this.actors[i] = null;
            }
        }
    }

    /**
     * Creates the player actor in slot 0 from template 0 at the spawn point in spriteData row 0.
     * It needs actors to exist already, so initGameSprites must run first.
     */
    private void initActor() {
        Log.log("===Now Init Actor!===");
        this.actors[0] = new ActorSprite(this.spriteTemplates[0]);
        this.actors[0].dead = true;
        this.actors[0].setPosition(this.stage.spriteData[0][1] + (this.actors[0].getFrameWidth(0) >> 1), this.stage.spriteData[0][2] + this.actors[0].getFrameHeight(0));
        // Without a boss, the starting facing comes from the static direction2. With a boss, it
        // comes from altDir instead. In both cases, 0 selects the pair 18 / frame 6 and any other
        // value selects 9 / frame 2.
        if (!this.hasBoss) {
            if (direction2 == 0) {
                this.actors[0].getCenterX(18);
                this.actors[0].animFrame = 6;
            } else {
                this.actors[0].getCenterX(9);
                this.actors[0].animFrame = 2;
            }
        } else if (this.altDir == 0) {
            this.actors[0].getCenterX(18);
            this.actors[0].animFrame = 6;
        } else {
            this.actors[0].getCenterX(9);
            this.actors[0].animFrame = 2;
        }
        // The player's cooldown is taken from the static speed2 rather than from the template
        // value of 500. This overrides what the copy constructor brought over from template 0.
        this.actors[0].cooldown = speed2;
        this.cooldownSlot = 0;
        this.actorReady = false;
        Log.log("===Init Actor End!===");
    }

    /**
     * Loads the player shot templates and fills a pool of 40 shots, then builds the single hero
     * entity. The sizes 40 and 1 are repeated in initWorld's allocateDrawOrder call.
     */
    private void initActorShots() {
        Log.log("===Now Init ActorShot!===");
        this.actorShotTemplates = new PositionedSprite[7];
        this.actorShotTemplates[0] = new PositionedSprite("/ActorShot/as0.sprite", config.loadImage("/ActorShot/as0.3pg", 0));
        this.actorShotTemplates[0].originY = 0;
        this.actorShotTemplates[0].originX = 0;
        this.actorShotTemplates[0].flipped = false;
        this.actorShotTemplates[0].angle = 20;
        this.actorShotTemplates[0].frame = 40;
        this.actorShotTemplates[1] = new PositionedSprite("/ActorShot/as1.sprite", config.loadImage("/ActorShot/as1.3pg", 0));
        this.actorShotTemplates[1].originY = 1;
        this.actorShotTemplates[1].originX = 0;
        this.actorShotTemplates[1].flipped = false;
        this.actorShotTemplates[1].angle = 0;
        this.actorShotTemplates[1].frame = 100;
        this.actorShotTemplates[2] = new PositionedSprite("/ActorShot/as2.sprite", config.loadImage("/ActorShot/as2.3pg", 0));
        this.actorShotTemplates[2].originY = 2;
        this.actorShotTemplates[2].originX = 0;
        this.actorShotTemplates[2].flipped = false;
        this.actorShotTemplates[2].angle = 0;
        this.actorShotTemplates[2].frame = 70;
        this.actorShotTemplates[3] = new PositionedSprite("/ActorShot/as3.sprite", config.loadImage("/ActorShot/as3.3pg", 0));
        this.actorShotTemplates[3].originY = 3;
        this.actorShotTemplates[3].originX = 0;
        this.actorShotTemplates[3].flipped = false;
        this.actorShotTemplates[3].angle = 25;
        this.actorShotTemplates[3].frame = 50;
        this.actorShotTemplates[4] = new PositionedSprite("/ActorShot/as4.sprite", config.loadImage("/ActorShot/as4.3pg", 0));
        this.actorShotTemplates[4].originY = 4;
        this.actorShotTemplates[4].originX = 0;
        this.actorShotTemplates[4].flipped = false;
        this.actorShotTemplates[4].angle = 25;
        this.actorShotTemplates[4].frame = 20;
        this.actorShotTemplates[5] = new PositionedSprite("/ActorShot/as5.sprite", config.loadImage("/ActorShot/as5.3pg", 0));
        // Template 5 sets no originX and uses -1 as its originY. It is used only for slot 0 of the
        // pool below.
        this.actorShotTemplates[5].originY = -1;
        this.actorShotTemplates[5].flipped = true;
        this.actorShotTemplates[5].angle = 0;
        this.actorShots = new PositionedSprite[40];
        // Slot 0 of the shot pool is always built from template 5. Slots 1..39 all start as copies
        // of template 0.
        this.actorShots[0] = new PositionedSprite(this.actorShotTemplates[5]);
        for (int i = 1; i < this.actorShots.length; i++) {
            this.actorShots[i] = new PositionedSprite(this.actorShotTemplates[0]);
        }
        this.hero = new Entity("/ActorShot/as6.sprite", config.loadImage("/ActorShot/as6.3pg", 0));
        this.hero.z = 0;
        this.hero.active = false;
        this.hero.width = 16;
        this.hero.offsetY = -30;
        Log.log("===Init ActorShot End!===");
    }

    /**
     * Clears shot templates, the shot pool and the hero. The pool array is shared with the scene,
     * so the scene sees the nulls too.
     */
    private void releaseActorShots() {
        for (int i = 0; i < this.actorShotTemplates.length; i++) {
            if (this.actorShotTemplates[i] != null) {
                this.actorShotTemplates[i] = null;
            }
        }
        for (int i = 0; i < this.actorShots.length; i++) {
            if (this.actorShots[i] != null) {
                this.actorShots[i] = null;
            }
        }
        if (this.hero != null) {
            this.hero = null;
        }
    }

    /**
     * Builds six enemy shot templates and a pool of 20 shots, all started from template 0. The
     * pool size 20 is repeated in initWorld.
     */
    private void initEnemyShots() {
        Log.log("===Now Init EnemyShot!===");
        this.bulletTemplates = new PositionedSprite[6];
        this.bulletTemplates[0] = new PositionedSprite("/EnemyShot/es0.sprite", config.loadImage("/EnemyShot/es0.3pg", 0));
        this.bulletTemplates[0].originY = 0;
        this.bulletTemplates[0].originX = 0;
        this.bulletTemplates[0].flipped = false;
        this.bulletTemplates[0].angle = 6;
        this.bulletTemplates[0].frame = 10;
        this.bulletTemplates[1] = new PositionedSprite("/EnemyShot/es1.sprite", config.loadImage("/EnemyShot/es1.3pg", 0));
        this.bulletTemplates[1].originY = 1;
        this.bulletTemplates[1].originX = 0;
        this.bulletTemplates[1].flipped = false;
        this.bulletTemplates[1].angle = 6;
        this.bulletTemplates[1].frame = 0;
        this.bulletTemplates[2] = new PositionedSprite("/EnemyShot/es2.sprite", config.loadImage("/EnemyShot/es2.3pg", 0));
        this.bulletTemplates[2].originY = 2;
        this.bulletTemplates[2].originX = 0;
        this.bulletTemplates[2].flipped = false;
        this.bulletTemplates[2].angle = 10;
        this.bulletTemplates[2].frame = 0;
        this.bulletTemplates[3] = new PositionedSprite("/EnemyShot/es3.sprite", config.loadImage("/EnemyShot/es3.3pg", 0));
        this.bulletTemplates[3].originY = 3;
        this.bulletTemplates[3].originX = 0;
        this.bulletTemplates[3].flipped = false;
        this.bulletTemplates[3].angle = 10;
        this.bulletTemplates[3].frame = 0;
        // Templates 4 and 5 reuse template 1's sprite data through the copy constructor and load
        // no resources of their own. Template 1 must therefore be created before them.
        this.bulletTemplates[4] = new PositionedSprite(this.bulletTemplates[1]);
        this.bulletTemplates[4].originY = 4;
        this.bulletTemplates[4].originX = 0;
        this.bulletTemplates[4].flipped = false;
        this.bulletTemplates[4].angle = 4;
        this.bulletTemplates[4].frame = 0;
        this.bulletTemplates[5] = new PositionedSprite(this.bulletTemplates[1]);
        this.bulletTemplates[5].originY = 5;
        this.bulletTemplates[5].originX = 0;
        this.bulletTemplates[5].flipped = false;
        this.bulletTemplates[5].angle = 6;
        this.bulletTemplates[5].frame = 0;
        this.bullets = new PositionedSprite[20];
        for (int i = 0; i < this.bullets.length; i++) {
            this.bullets[i] = new PositionedSprite(this.bulletTemplates[0]);
        }
        Log.log("===Init EnemyShot End!===");
    }

    /**
     * Clears the enemy shot templates and pool. The pool array is shared with the scene.
     */
    private void releaseEnemyShots() {
        for (int i = 0; i < this.bulletTemplates.length; i++) {
            if (this.bulletTemplates[i] != null) {
                this.bulletTemplates[i] = null;
            }
        }
        for (int i = 0; i < this.bullets.length; i++) {
            if (this.bullets[i] != null) {
                this.bullets[i] = null;
            }
        }
    }

    /**
     * Builds six effect templates and a pool of 20 effects started from template 0. Template 1
     * reuses template 0's graphics. The pool size 20 is repeated in initWorld.
     */
    private void initEffects() {
        Log.log("===Now Init Effect!===");
        this.effectTemplates = new TargetSprite[6];
        this.effectTemplates[0] = new TargetSprite("/Effect/ef0.sprite", config.loadImage("/Effect/ef0.3pg", 0));
        this.effectTemplates[0].originY = 0;
        this.effectTemplates[0].originX = 0;
        this.effectTemplates[0].looping = false;
        this.effectTemplates[0].speed = 40;
        this.effectTemplates[1] = new TargetSprite(this.effectTemplates[0]);
        this.effectTemplates[1].originY = 1;
        this.effectTemplates[1].originX = 0;
        this.effectTemplates[1].looping = false;
        this.effectTemplates[1].speed = 0;
        this.effectTemplates[2] = new TargetSprite("/Effect/ef1.sprite", config.loadImage("/Effect/ef1.3pg", 0));
        this.effectTemplates[2].originY = 2;
        this.effectTemplates[2].originX = 0;
        this.effectTemplates[2].looping = false;
        this.effectTemplates[2].speed = 30;
        this.effectTemplates[3] = new TargetSprite("/Effect/ef2.sprite", config.loadImage("/Effect/ef2.3pg", 0));
        this.effectTemplates[3].originY = 3;
        this.effectTemplates[3].originX = 0;
        this.effectTemplates[3].looping = false;
        this.effectTemplates[3].speed = 0;
        this.effectTemplates[4] = new TargetSprite("/Effect/ef3.sprite", config.loadImage("/Effect/ef3.3pg", 0));
        this.effectTemplates[4].originY = 4;
        this.effectTemplates[4].originX = 0;
        this.effectTemplates[4].looping = false;
        this.effectTemplates[4].speed = 0;
        this.effectTemplates[5] = new TargetSprite("/Effect/ef4.sprite", config.loadImage("/Effect/ef4.3pg", 0));
        this.effectTemplates[5].originY = 5;
        this.effectTemplates[5].originX = 0;
        this.effectTemplates[5].looping = false;
        this.effectTemplates[5].speed = 0;
        this.effects = new TargetSprite[20];
        for (int i = 0; i < this.effects.length; i++) {
            this.effects[i] = new TargetSprite(this.effectTemplates[0]);
        }
        Log.log("===Init Effect End!===");
    }

    /**
     * Clears the effect templates and pool. The pool array is shared with the scene.
     */
    private void releaseEffects() {
        for (int i = 0; i < this.effectTemplates.length; i++) {
            if (this.effectTemplates[i] != null) {
                this.effectTemplates[i] = null;
            }
        }
        for (int i = 0; i < this.effects.length; i++) {
            if (this.effects[i] != null) {
                this.effects[i] = null;
            }
        }
    }

    /**
     * Builds two item templates and a pool of five items, all started from template 0.
     */
    private void initItems() {
        Log.log("===Now Init Item!===");
        this.bulletTemplates2 = new OffsetSprite[2];
        this.bulletTemplates2[0] = new OffsetSprite("/Item/i0.sprite", config.loadImage("/Item/i0.3pg", 0));
        this.bulletTemplates2[0].offsetY = 0;
        this.bulletTemplates2[0].offsetX = 0;
        this.bulletTemplates2[0].flipped = false;
        this.bulletTemplates2[1] = new OffsetSprite("/Item/i1.sprite", config.loadImage("/Item/i1.3pg", 0));
        this.bulletTemplates2[1].offsetY = 1;
        this.bulletTemplates2[1].offsetX = 0;
        this.bulletTemplates2[1].flipped = false;
        this.bullets2 = new OffsetSprite[5];
        for (int i = 0; i < this.bullets2.length; i++) {
            this.bullets2[i] = new OffsetSprite(this.bulletTemplates2[0]);
        }
        Log.log("===Init Item End!===");
    }

    /**
     * Clears the item templates and pool. The pool array is shared with the scene.
     */
    private void releaseItems() {
        for (int i = 0; i < this.bulletTemplates2.length; i++) {
            if (this.bulletTemplates2[i] != null) {
                this.bulletTemplates2[i] = null;
            }
        }
        for (int i = 0; i < this.bullets2.length; i++) {
            if (this.bullets2[i] != null) {
                this.bullets2[i] = null;
            }
        }
    }

    /**
     * The camera rectangle starts at the origin and is exactly one screen in size.
     */
    private void initCamera() {
        Log.log("===Now Init Camera===");
        this.camera = new Hitbox(0, 0, screenWidth, screenHeight);
        Log.log("===Init Camera End!===");
    }

    private void releaseCamera() {
        if (this.camera != null) {
            this.camera = null;
        }
    }

    /**
     * Wires the pools built by the other init methods into a new LevelScene. It must run after all
     * of them, because it stores the array references as they are at this moment.
     */
    private void initWorld() {
        Log.log("===Now Init World===");
        this.collider = new LevelScene();
        this.collider.level = this.stage;
        this.collider.actors = this.actors;
        this.collider.actorShots = this.actorShots;
        this.collider.goal = this.hero;
        this.collider.enemies = this.bullets;
        this.collider.platforms = this.effects;
        this.collider.hazards = this.bullets2;
        this.collider.viewport = this.camera;
        // The view is positioned before hit and landing state is reset.
        this.collider.centerOn(0);
        this.collider.hitCount = 0;
        this.collider.landed = false;
        this.collider.hitPending = false;
        // The counts 40, 1, 20 and 20 match the sizes of actorShots, the single hero, bullets and
        // effects. Changing any of those pool sizes requires changing the matching count here.
        this.collider.allocateDrawOrder(this.stage.layer2Count, this.actorCount, 40, 1, 20, 20);
        Log.log("===Init World End!===");
    }

    private void releaseWorld() {
        if (this.collider != null) {
            this.collider = null;
        }
    }

    static {
        active = true;
        actorTimer = 0;
        ammo = 0;
        // 64, 0 and 8 are the MIDP constants FACE_PROPORTIONAL, STYLE_PLAIN and SIZE_SMALL.
        font = Font.getFont(64, 0, 8);
        // One cooldown entry for each of five slots.
        cooldowns = new short[5];
        cursorOffset = new short[]{61, 32};
        badgeOffset = new short[]{49, 17};
        arrowOffset = new short[]{-26, 24};
    }
}
