import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * A Nokia FullCanvas paints the whole screen, with no soft-key label area. Runnable lets this
 * canvas serve as the body of its own game thread.
 */
public final class GameCanvas extends FullCanvas implements Runnable{
   private static GameMIDlet midlet;			//MIDlet对象
   /**
    * Static, so this flag and the other static state are shared by every instance and outlive any
    * single canvas object.
    */
   private static boolean running=true;			//游戏运行标记
   private static boolean active=true;			//程序活动标记
   private static boolean drawEnabled = true;
   private static int frameCount;				//帧计数
	
	private Random random=new Random();				//随机数
	
	private static final Font font = Font.getFont(
			Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL);	//字体
    /**
     * This is the same Font object as font, not a copy. Both names refer to one small proportional
     * font.
     */
    private Font font2=font;								//字体（小号）
	/**
	 * Measured once, at construction, from a single full-width character. Reassigning font2 later
	 * will not update this width. Java runs instance initializers in textual order, so font2 must
	 * stay declared above this line.
	 */
	private int charWidth=font2.stringWidth("我");		//字符宽度
	private int lineHeight=20;							//行高（像素）
	
	private static int screenWidth;				//屏幕宽度 
	private static int screenHeight;			//屏幕高度
	public static ImageHelper imageLoader;
	
	/**
	 * Given as milliseconds. If 80 is the only pause per frame, the loop runs at most about 12.5
	 * frames per second (1000 / 80).
	 */
	private static long frameDelay=80;			//休眠时间（毫秒）
	private static int heldKeys=0;
	private static int pressedKeys = 0;
	
	private static int releasedKeys=0;
	private static int latchedHeld=0;
	private static int latchedPressed=0;
	private static int latchedReleased=0;
	private static boolean inputEnabled=true;
	
	private static byte gameState=0;
	private static byte splashPhase;
    
    public byte musicSetting;
    /**
     * A byte holds at most 127, so any starting value above that will not fit.
     */
    private byte delayRange = 30;
    public static boolean allTasksDone = false;
    public static byte campaignLevel;
    public static int totalScore;
    public static int shootingScore;
    public static int killScore;
    public static int bossScore;
    public static short heroHp;
    /**
     * Five slots, indexed 0 to 4, which matches the length of rankScores.
     */
    public static short[] weaponAmmo = new short[5];
    public static byte grenadeCount;
    public static int[] rankScores = new int[5];
    /**
     * Entry 0 holds -1 and is never a real amount, since slot 0 never spends ammo; only indices 1 to 4 are spent. The
     * table for points awarded (and the ammo cap) below uses the same layout.
     */
    private static final short[] startAmmo= new short[]{-1, 100, 150, 300, 300};
    private static final short[] killPoints = new short[]{-1, 200, 300, 600, 600};
	
    private byte loadStep;
    private byte introTimer;
    private int animX;
    private int animY;
    private Image[] logoImages;
    private static byte menuPage;
    private static byte menuSelection;
    private Image[] menuImages;
    private short handX;
    private short handY;
    private static final short[] NORMAL_OVERLAY_OFFSET = new short[]{61, 32};
    private static final short[] EXTRA_OVERLAY_OFFSET = new short[]{49, 17};
    private static final short[] PRESSED_OVERLAY_OFFSET = new short[]{-26, 24};
    private short[] panelPos = new short[2];
    private byte panelItemCount;
    /**
     * Blank static finals like this one must each be assigned exactly once in a static
     * initializer. Java runs that initializer before any instance field, so the instance arrays
     * sized from them are safe.
     */
    private static final short[] PANEL_ITEM_X;
    private static final byte[][] PANEL_BADGE_OFFSET;
    private boolean blinkOn;
    private boolean showExtraOverlay;
    private static final String[] labels;
    /**
     * Sized from labels.length when the object is created. The array that follows gets the same
     * length, so the two stay index-aligned with labels.
     */
    private short[] labelX = new short[labels.length];
    private byte[] labelSlideStep = new byte[labels.length];
    private static final short[] labelSlideX;
    private short menuTop = 110;
    private boolean borderClosing;
    private boolean needReleaseScene;
    private int borderHeight;
    private int lowerBorderHeight;
    /**
     * Each element is drawn as its own line, so a long contact entry is split across two elements.
     */
    private final String[] aboutLines = new String[]{"示例游戏", "开发工作室", "客服电话：00000000", "000-00000000", "客服邮箱：", "support@studio.example"};
    /**
     * Inside each entry, '@' separates the paragraphs and key bindings. Keep that marker when
     * editing the text.
     */
    private final String[] helpTexts = new String[]{"游戏说明：@　　恐怖组织海狼从世界各地绑架了多名科学家，并把他们囚禁在一座小岛上，强迫他们为组织研究生产一种威力极强的粒子武器，以达到他们称霸一方的野心。为了拯救那些被囚禁的科学家和粉碎海狼组织称霸的野心，国际联合反恐小组派出了一名代号为“夜鹰”的最顶尖的特种兵来执行一次大胆的拯救行动。", "按键说明：@　　方向键上／数字键２：向上移动@　　方向键下／数字键８：向下移动@　　方向键左／数字键４：向左移动@　　方向键右／数字键６：向右移动@　　数字键１：向左上移动@　　数字键３：向右上移动@　　数字键７：向左下移动@　　数字键９：向右下移动@　　确定键／数字键５：开启（关闭）射击@　　数字键＊：切换武器@　　数字键０：投掷手雷@　　方向键连按2次：翻滚（如33）", "武器介绍：@M16-A：常规武器，子弹无数量限制。@火焰喷射器：持续性的伤害是它的特点，但是射程较近。@喷子：强大的杀伤力带给它无与伦比的威力，但是射程较近。@转轮机枪：高射速让它傲立于武器的射速榜首，再加上不弱的杀伤力使它成为了骇人的杀手，缺点是弹药消耗过快。@霰弹枪：论威力它只能排在倒数第二位，但是超广的射击范围是其他武器所不及的。@面包：可恢复生命20%。@烤鸡：可恢复生命50%。@奶酪：可恢复生命30%。"};
    private String[][] infoStrings = new String[4][];
    private byte pageIndex;
    private short infoScrollY;
    private boolean canScrollUp;
    private boolean canScrollDown;
    private byte menuPhase;
    private short curtainHeight;
    private byte selectedLevel;
    private boolean levelSelectMode;
    private int menuTimer;
    private byte cartoonPhase;
    private Image[] cartoonImages;
    private ActorSprite boatSprite0;
    private ActorSprite boatSprite1;
    private ActorSprite heroSprite;
    private ActorSprite bombSprite;
    private ActorSprite effectSprite0;
    private ActorSprite effectSprite3;
    private ActorSprite[] effectPool;
    private int farLayerX;
    private int farLayerX2;
    private int nearLayerX;
    private int nearLayerX2;
    private int pathIndex;
    private int[][] introPath;
    private int[][] battlePath;
    private String[] briefings;
    private int mapImageX;
    private int mapImageY;
    private int mapCursorX;
    private int mapCursorY;
    private int stopIndex;
    private static final int[][] dotPositions;
    private int[][] pathData;
    private String openingText;
    private String[] missionTexts;
    private String firstLevelHint;
    private boolean cursorMoving;
    private boolean briefingClosing;
    private boolean hintShown;
    private String[] lines;
    private int lastLine;
    private int textOffsetY;
    private int charIndex;
    private boolean typingDone;
    private boolean moreAbove;
    private boolean moreBelow;
    private Image[] mapImages;
    private Image[] hudImages;
    private int grenadeHudX;
    private int weaponHudX;
    private int flyerX;
    private int flyerY;
    private int flyerVelX;
    private int flyerVelY;
    private boolean flyerActive;
    /**
     * An offscreen image paired with snapshotGraphics: a gray copy of the level scene, drawn behind the failure text.
     */
    private Image graySnapshot;
    private Graphics snapshotGraphics;
    private boolean gameRunning;
    private boolean pauseMenu;
    private byte pausePage;
    private byte pauseCursor;
    private static final String[] PAUSE_ITEMS;
    private int dialogX;
    private int dialogY;
    private int dialogWidth;
    private int dialogHeight;
    private int boxWidth;
    private int boxHeight;
    private static final short[][] BOX_POSITIONS;
    private static final short[][] LABEL_POSITIONS;
    private boolean failTextShown;
    private boolean needReleaseAll;
    private boolean resultShown;
    private int countUpScore;
    private byte resultRow;
    private Image[] endImages;
    private byte endStep;
    private int endTimer;
    private short bgX;
    private short bgY;
    private short endSlideX;
    private short endSlideY;
    private byte charCount;
    private String endText;
    private static final int[] mapFrameCounts;
    private MapData stage;
    private ActorSprite[] actors;
    private ActorSprite[] spriteTemplates;
    private int actorCount;
    private boolean dashArmedUp;
    private boolean dashArmedDown;
    private boolean dashArmedRight;
    private boolean dashArmedLeft;
    private boolean dashArmedDownRight;
    private boolean dashArmedUpRight;
    private boolean dashArmedDownLeft;
    private boolean dashArmedUpLeft;
    private byte dashWindowUp;
    private byte dashWindowDown;
    private byte dashWindowRight;
    private byte dashWindowLeft;
    private byte dashWindowDownRight;
    private byte dashWindowUpRight;
    private byte dashWindowDownLeft;
    private byte dashWindowUpLeft;
    private PositionedSprite[] actorShotTemplates;
    private PositionedSprite[] actorShots;
    private byte weaponSlot;
    private Entity grenade;
    private static final byte[] grenadeArc;
    private TargetSprite[] effectTemplates;
    private TargetSprite[] effects;
    private byte contactDamage;
    private byte effectDirY;
    private PositionedSprite[] bulletTemplates;
    private PositionedSprite[] bullets;
    private byte bossContactDamage;
    private static final byte[][] levelSpriteIds;
    private static final int[][] spriteDefaults;
    private boolean postHitGrace;
    private OffsetSprite[] pickupTemplates;
    private OffsetSprite[] pickups;
    private static int[][] ammoRefills;
    private static int[][] healTable;
    private Hitbox camera;
    private LevelScene scene;
    private int angle;
    private int angleStep;
    private int mapOffsetZ;
    private byte mapState;
    private static final byte[][][] typedShotOffsets;
    private static final byte[][] projectileOffsets;
    private static final byte[][] randomShotOffsets;
    private static final byte[][] aimedShotOffsets;
    private static final byte[][] aimedBurstOffsets;
    private static final byte[][] straightShotOffsets;
    private static final byte[][] firstShotOffsets;
    private static final byte[][] secondShotOffsets;
    private static final short[][][] waveTables;
    private byte killsLeft;
    private byte soldierRows;
    private byte carrierRows;
    private byte spawnColumns;
    private boolean newSection;
    private byte slotLimit;
    private byte[][] slotTable;
    private byte activeSlots;
    private byte activeCarriers;
    private Player musicPlayer;
    private VolumeControl volume;
    /**
     * A byte here, while the instance flag below is a boolean. The two are separate values and are
     * not kept in sync by anything shown.
     */
    private static byte volumeLevel;
    private boolean musicEnabled;
	private static final String LABEL_ON = "\u5f00 \u542f";
	private static final String LABEL_OFF = "\u5173 \u95ed";
	private static final String PROMPT_MUSIC = "\u662f\u5426\u5f00\u542f\u97f3\u4e50\uff1f";
	private static final String PROMPT_MUSIC_SPACED = "\u662f \u5426 \u5f00 \u542f \u97f3 \u4e50 \uff1f";

   static {
      // Elements not assigned below keep Java's default of 0, and that 0 is the intended value.
      // The same applies to every partly filled array in this block.
      short[] offsets = new short[4];
      offsets[1] = 49;
      offsets[2] = 94;
      offsets[3] = 141;
      PANEL_ITEM_X = offsets;
      PANEL_BADGE_OFFSET = new byte[][]{{10, 11}, {20, 26}, {13, 19}, {13, 12}};
      labels = new String[]{"\u5f00\u59cb\u884c\u52a8", "\u7ee7\u7eed\u6218\u6597", "\u9009\u62e9\u5173\u5361",
            "\u751f\u5b58\u624b\u518c", "\u8363\u8a89\u699c", "\u6e38\u620f\u8bbe\u7f6e",
            "\u5b89\u5168\u64a4\u79bb"};
      labelSlideX = new short[]{-30, 50, 90, 110, 120};
      dotPositions = new int[][]{{48, 42}, {76, 35}, {114, 52}, {86, 67}, {75, 77}};
      PAUSE_ITEMS = new String[]{"\u7ee7\u7eed\u4efb\u52a1", "\u64cd\u4f5c\u8bf4\u660e", "\u6e38\u620f\u8bbe\u7f6e",
            "\u5b89\u5168\u64a4\u79bb"};
      BOX_POSITIONS = new short[][]{{101, 33}, {34, 172}, {44, 264}, {123, 290}};
      LABEL_POSITIONS = new short[][]{{118, 20}, {21, 169}, {39, 278}, {167, 295}};
      mapFrameCounts = new int[]{9, 7, 7, 10};
      byte[] arc = new byte[9];
      arc[0] = -10;
      arc[1] = -5;
      arc[3] = 10;
      arc[4] = 15;
      arc[5] = 20;
      arc[6] = -5;
      arc[8] = 5;
      grenadeArc = arc;
      // The level rows are built separately because their lengths differ. Index 0 of each row is
      // deliberately left at 0.
      byte[][] levelIds = new byte[5][];
      byte[] level1Ids = new byte[11];
      level1Ids[1] = 1;
      level1Ids[2] = 2;
      level1Ids[3] = 3;
      level1Ids[4] = 4;
      level1Ids[5] = 5;
      level1Ids[6] = 6;
      // The ids skip 7 in the first three levels, and each level ends on a different id (15, 18,
      // 19, 20, 21). The values are not a simple run.
      level1Ids[7] = 8;
      level1Ids[8] = 13;
      level1Ids[9] = 14;
      level1Ids[10] = 15;
      levelIds[0] = level1Ids;
      byte[] level2Ids = new byte[11];
      level2Ids[1] = 1;
      level2Ids[2] = 2;
      level2Ids[3] = 3;
      level2Ids[4] = 4;
      level2Ids[5] = 5;
      level2Ids[6] = 6;
      level2Ids[7] = 8;
      level2Ids[8] = 13;
      level2Ids[9] = 14;
      level2Ids[10] = 18;
      levelIds[1] = level2Ids;
      byte[] level3Ids = new byte[13];
      level3Ids[1] = 1;
      level3Ids[2] = 2;
      level3Ids[3] = 3;
      level3Ids[4] = 4;
      level3Ids[5] = 5;
      level3Ids[6] = 6;
      level3Ids[7] = 8;
      level3Ids[8] = 9;
      level3Ids[9] = 12;
      level3Ids[10] = 16;
      level3Ids[11] = 17;
      level3Ids[12] = 19;
      levelIds[2] = level3Ids;
      byte[] level4Ids = new byte[14];
      level4Ids[1] = 1;
      level4Ids[2] = 2;
      level4Ids[3] = 3;
      level4Ids[4] = 5;
      level4Ids[5] = 6;
      level4Ids[6] = 7;
      level4Ids[7] = 8;
      level4Ids[8] = 9;
      level4Ids[9] = 10;
      level4Ids[10] = 11;
      level4Ids[11] = 16;
      level4Ids[12] = 17;
      level4Ids[13] = 20;
      levelIds[3] = level4Ids;
      byte[] level5Ids = new byte[16];
      level5Ids[1] = 1;
      level5Ids[2] = 2;
      level5Ids[3] = 3;
      level5Ids[4] = 5;
      level5Ids[5] = 6;
      level5Ids[6] = 7;
      level5Ids[7] = 8;
      level5Ids[8] = 9;
      level5Ids[9] = 10;
      level5Ids[10] = 11;
      level5Ids[11] = 13;
      level5Ids[12] = 14;
      level5Ids[13] = 16;
      level5Ids[14] = 17;
      level5Ids[15] = 21;
      levelIds[4] = level5Ids;
      levelSpriteIds = levelIds;
      // Rows 0..4 and 7..17 carry only their id. Rows 5 and 6 set columns 1 and 2 to 100; rows
      // 18..21 set them to 200.
      int[][] stats = new int[22][];
      stats[0] = new int[5];
      int[] row1 = new int[5];
      row1[0] = 1;
      stats[1] = row1;
      int[] row2 = new int[5];
      row2[0] = 2;
      stats[2] = row2;
      int[] row3 = new int[5];
      row3[0] = 3;
      stats[3] = row3;
      int[] row4 = new int[5];
      row4[0] = 4;
      stats[4] = row4;
      // Only row 5 sets column 3 (value 1). Row 6 leaves column 3 at 0 but sets column 4 to 30,
      // where row 5 has 10.
      stats[5] = new int[]{5, 100, 100, 1, 10};
      int[] row6 = new int[5];
      row6[0] = 6;
      row6[1] = 100;
      row6[2] = 100;
      row6[4] = 30;
      stats[6] = row6;
      int[] row7 = new int[5];
      row7[0] = 7;
      stats[7] = row7;
      int[] row8 = new int[5];
      row8[0] = 8;
      stats[8] = row8;
      int[] row9 = new int[5];
      row9[0] = 9;
      stats[9] = row9;
      int[] row10 = new int[5];
      row10[0] = 10;
      stats[10] = row10;
      int[] row11 = new int[5];
      row11[0] = 11;
      stats[11] = row11;
      int[] row12 = new int[5];
      row12[0] = 12;
      stats[12] = row12;
      int[] row13 = new int[5];
      row13[0] = 13;
      stats[13] = row13;
      int[] row14 = new int[5];
      row14[0] = 14;
      stats[14] = row14;
      int[] row15 = new int[5];
      row15[0] = 15;
      stats[15] = row15;
      int[] row16 = new int[5];
      row16[0] = 16;
      stats[16] = row16;
      int[] row17 = new int[5];
      row17[0] = 17;
      stats[17] = row17;
      int[] row18 = new int[5];
      row18[0] = 18;
      row18[1] = 200;
      row18[2] = 200;
      stats[18] = row18;
      int[] row19 = new int[5];
      row19[0] = 19;
      row19[1] = 200;
      row19[2] = 200;
      stats[19] = row19;
      int[] row20 = new int[5];
      row20[0] = 20;
      row20[1] = 200;
      row20[2] = 200;
      stats[20] = row20;
      int[] row21 = new int[5];
      row21[0] = 21;
      row21[1] = 200;
      row21[2] = 200;
      stats[21] = row21;
      spriteDefaults = stats;
      // Reassigned here rather than declared final. Each refill is an int, so there is no overflow
      // concern at these sizes.
      ammoRefills = new int[][]{{1, 50}, {2, 75}, {3, 150}, {4, 150}};
      int[][] heals = new int[3][];
      int[] healRow0 = new int[2];
      healRow0[1] = 100;
      heals[0] = healRow0;
      heals[1] = new int[]{1, 150};
      heals[2] = new int[]{2, 250};
      healTable = heals;
      // Both sets list five parts in the same order, so index p means the same part in either set.
      typedShotOffsets = new byte[][][]{{{-19, 68}, {49, 48}, {-47, 26}, {27, 65}, {-52, 43}},
            {{20, 68}, {49, 27}, {-47, 48}, {52, 43}, {-25, 64}}};
      byte[][] fan = new byte[5][];
      byte[] fanCenter = new byte[2];
      fanCenter[1] = 100;
      fan[0] = fanCenter;
      fan[1] = new byte[]{75, 53};
      fan[2] = new byte[]{-75, 53};
      fan[3] = new byte[]{60, 84};
      fan[4] = new byte[]{-60, 84};
      projectileOffsets = fan;
      randomShotOffsets = new byte[][]{{1, 100}, {72, 54}, {-72, 54}, {50, 77}};
      aimedShotOffsets = new byte[][]{{-5, 31}, {-7, -12}, {32, 10}, {-32, 10}, {12, 30}, {26, -2}, {-12, 30}, {-26, -2}};
      aimedBurstOffsets = new byte[][]{{-7, 28}, {-9, -23}, {29, -3}, {-29, -3}, {21, 4}, {22, -13}, {-16, 16}, {-21, -12}};
      byte[][] straightOffsets = new byte[8][];
      byte[] downRow = new byte[2];
      downRow[1] = 57;
      straightOffsets[0] = downRow;
      byte[] upRow = new byte[2];
      upRow[1] = -38;
      straightOffsets[1] = upRow;
      straightOffsets[2] = new byte[]{65, 7};
      straightOffsets[3] = new byte[]{-65, 7};
      straightOffsets[4] = new byte[]{36, 47};
      straightOffsets[5] = new byte[]{51, -21};
      straightOffsets[6] = new byte[]{-33, 44};
      straightOffsets[7] = new byte[]{-51, -25};
      straightShotOffsets = straightOffsets;
      firstShotOffsets = new byte[][]{{-7, 29}, {-6, -28}, {40, 3}, {-40, -8}, {23, 15}, {29, -23}, {-33, 10}, {-21, -28}};
      secondShotOffsets = new byte[][]{{6, 29}, {7, -28}, {40, -8}, {-40, 3}, {33, 10}, {21, -28}, {-23, 15}, {-29, -23}};
      // Indexed [stage][wave][field]. Stages 1..3 have three waves each, stages 4 and 5 have two.
      short[][][] waves = new short[5][][];
      // Every wave row is a 7-value header followed by records of 11 values. Length = 7 + 11·n: 73
      // here (n = 6), 106 for stages 2..4 (n = 9), and 139 for stage 5 (n = 12). A new row must
      // keep that arithmetic, or the last record runs off the end.
      waves[0] = new short[][]{{10, 10, 2, 4, 2, 1, 2, 5, 4, 2, 2, 6, 360, 500, 460, 470, 10, 20, 5, 4, 4, 2, 14, 590,
            600, 220, 400, 10, 20, 6, 4, 2, 2, 7, 360, 500, 460, 470, 20, 30, 6, 4, 4, 2, 17, 590, 600, 220, 400,
            20, 30, 13, 4, 2, 1, 1, 360, 500, 460, 470, 30, 40, 14, 4, 4, 1, 1, 590, 600, 220, 400, 30, 40},
            {15, 10, 3, 6, 2, 1, 2, 5, 4, 2, 2, 6, 890, 1080, 460, 470, 10, 20, 5, 4, 4, 2, 14, 1150, 1160, 220,
            400, 10, 20, 6, 4, 2, 2, 7, 890, 1080, 460, 470, 20, 30, 6, 4, 4, 2, 17, 1150, 1160, 220, 400, 20, 30,
            13, 4, 2, 1, 1, 890, 1080, 460, 470, 30, 40, 14, 4, 4, 1, 1, 1150, 1160, 220, 400, 30, 40},
            {20, 10, 4, 6, 2, 1, 2, 5, 4, 2, 2, 6, 1420, 1570, 460, 470, 10, 20, 5, 4, 4, 2, 14, 1670, 1680, 220,
            400, 10, 20, 6, 4, 2, 2, 7, 1420, 1570, 460, 470, 20, 30, 6, 4, 4, 2, 17, 1670, 1680, 220, 400, 20, 30,
            13, 4, 2, 1, 1, 1420, 1570, 460, 470, 30, 40, 14, 4, 4, 1, 1, 1625, 1630, 220, 400, 30, 40}};
      // Stage 2 header for wave 1: 20, 10, 2, 4, 2, 1, 3. Only the first value and the third value
      // change between waves here (20/2, 30/3, 40/4).
      short[][] stage2Waves = new short[3][];
      short[] stage2Wave1 = new short[106];
      stage2Wave1[0] = 20;
      stage2Wave1[1] = 10;
      stage2Wave1[2] = 2;
      stage2Wave1[3] = 4;
      stage2Wave1[4] = 2;
      stage2Wave1[5] = 1;
      stage2Wave1[6] = 3;
      // First record of stage 2 wave 1 (indices 7..17): 5, 4, 8, 2, 2, 90, 360, 1670, 1680, 10,
      // 20. In every record the pairs at record offsets 5–6, 7–8 and 9–10 are written low then
      // high, for example 90..360, 1670..1680 and 10..20.
      stage2Wave1[7] = 5;
      stage2Wave1[8] = 4;
      stage2Wave1[9] = 8;
      stage2Wave1[10] = 2;
      stage2Wave1[11] = 2;
      stage2Wave1[12] = 90;
      stage2Wave1[13] = 360;
      stage2Wave1[14] = 1670;
      stage2Wave1[15] = 1680;
      stage2Wave1[16] = 10;
      stage2Wave1[17] = 20;
      stage2Wave1[18] = 5;
      stage2Wave1[19] = 4;
      stage2Wave1[20] = 4;
      stage2Wave1[21] = 2;
      stage2Wave1[22] = 14;
      stage2Wave1[23] = 410;
      stage2Wave1[24] = 420;
      stage2Wave1[25] = 1810;
      stage2Wave1[26] = 1890;
      stage2Wave1[27] = 10;
      stage2Wave1[28] = 20;
      stage2Wave1[29] = 5;
      stage2Wave1[30] = 4;
      stage2Wave1[31] = 6;
      stage2Wave1[32] = 2;
      stage2Wave1[33] = 10;
      stage2Wave1[34] = 35;
      stage2Wave1[35] = 45;
      stage2Wave1[36] = 1810;
      stage2Wave1[37] = 1890;
      stage2Wave1[38] = 10;
      stage2Wave1[39] = 20;
      stage2Wave1[40] = 6;
      stage2Wave1[41] = 4;
      stage2Wave1[42] = 8;
      stage2Wave1[43] = 2;
      stage2Wave1[44] = 2;
      stage2Wave1[45] = 90;
      stage2Wave1[46] = 360;
      stage2Wave1[47] = 1670;
      stage2Wave1[48] = 1680;
      stage2Wave1[49] = 20;
      stage2Wave1[50] = 30;
      stage2Wave1[51] = 6;
      stage2Wave1[52] = 4;
      stage2Wave1[53] = 4;
      stage2Wave1[54] = 2;
      stage2Wave1[55] = 17;
      stage2Wave1[56] = 410;
      stage2Wave1[57] = 420;
      stage2Wave1[58] = 1810;
      stage2Wave1[59] = 1890;
      stage2Wave1[60] = 20;
      stage2Wave1[61] = 30;
      stage2Wave1[62] = 6;
      stage2Wave1[63] = 4;
      stage2Wave1[64] = 6;
      stage2Wave1[65] = 2;
      stage2Wave1[66] = 12;
      stage2Wave1[67] = 35;
      stage2Wave1[68] = 45;
      stage2Wave1[69] = 1810;
      stage2Wave1[70] = 1890;
      stage2Wave1[71] = 20;
      stage2Wave1[72] = 30;
      stage2Wave1[73] = 13;
      stage2Wave1[74] = 4;
      stage2Wave1[75] = 8;
      stage2Wave1[76] = 1;
      // Index 77 is the second-to-last value of the header-plus-6-records boundary inside a record
      // and is left at 0 on purpose; index 99 below is likewise 0. Both are record field 3 in
      // records whose field 2 is 1.
      stage2Wave1[78] = 160;
      stage2Wave1[79] = 320;
      stage2Wave1[80] = 1670;
      stage2Wave1[81] = 1680;
      stage2Wave1[82] = 20;
      stage2Wave1[83] = 30;
      stage2Wave1[84] = 14;
      stage2Wave1[85] = 4;
      stage2Wave1[86] = 4;
      stage2Wave1[87] = 1;
      stage2Wave1[88] = 1;
      stage2Wave1[89] = 410;
      stage2Wave1[90] = 420;
      stage2Wave1[91] = 1850;
      stage2Wave1[92] = 1890;
      stage2Wave1[93] = 30;
      stage2Wave1[94] = 40;
      stage2Wave1[95] = 14;
      stage2Wave1[96] = 4;
      stage2Wave1[97] = 6;
      stage2Wave1[98] = 1;
      stage2Wave1[100] = 35;
      stage2Wave1[101] = 45;
      stage2Wave1[102] = 1850;
      stage2Wave1[103] = 1890;
      stage2Wave1[104] = 30;
      stage2Wave1[105] = 40;
      stage2Waves[0] = stage2Wave1;
      short[] stage2Wave2 = new short[106];
      stage2Wave2[0] = 30;
      stage2Wave2[1] = 10;
      stage2Wave2[2] = 3;
      stage2Wave2[3] = 6;
      stage2Wave2[4] = 2;
      stage2Wave2[5] = 1;
      stage2Wave2[6] = 3;
      stage2Wave2[7] = 5;
      stage2Wave2[8] = 4;
      stage2Wave2[9] = 8;
      stage2Wave2[10] = 2;
      stage2Wave2[11] = 2;
      stage2Wave2[12] = 90;
      stage2Wave2[13] = 360;
      stage2Wave2[14] = 1190;
      stage2Wave2[15] = 1200;
      stage2Wave2[16] = 10;
      stage2Wave2[17] = 20;
      stage2Wave2[18] = 5;
      stage2Wave2[19] = 4;
      stage2Wave2[20] = 4;
      stage2Wave2[21] = 2;
      stage2Wave2[22] = 14;
      stage2Wave2[23] = 410;
      stage2Wave2[24] = 420;
      stage2Wave2[25] = 1250;
      stage2Wave2[26] = 1360;
      stage2Wave2[27] = 10;
      stage2Wave2[28] = 20;
      stage2Wave2[29] = 5;
      stage2Wave2[30] = 4;
      stage2Wave2[31] = 6;
      stage2Wave2[32] = 2;
      stage2Wave2[33] = 10;
      stage2Wave2[34] = 35;
      stage2Wave2[35] = 45;
      stage2Wave2[36] = 1250;
      stage2Wave2[37] = 1360;
      stage2Wave2[38] = 10;
      stage2Wave2[39] = 20;
      stage2Wave2[40] = 6;
      stage2Wave2[41] = 4;
      stage2Wave2[42] = 8;
      stage2Wave2[43] = 2;
      stage2Wave2[44] = 2;
      stage2Wave2[45] = 90;
      stage2Wave2[46] = 360;
      stage2Wave2[47] = 1190;
      stage2Wave2[48] = 1200;
      stage2Wave2[49] = 20;
      stage2Wave2[50] = 30;
      stage2Wave2[51] = 6;
      stage2Wave2[52] = 4;
      stage2Wave2[53] = 4;
      stage2Wave2[54] = 2;
      stage2Wave2[55] = 17;
      stage2Wave2[56] = 410;
      stage2Wave2[57] = 420;
      stage2Wave2[58] = 1250;
      stage2Wave2[59] = 1360;
      stage2Wave2[60] = 20;
      stage2Wave2[61] = 30;
      stage2Wave2[62] = 6;
      stage2Wave2[63] = 4;
      stage2Wave2[64] = 6;
      stage2Wave2[65] = 2;
      stage2Wave2[66] = 12;
      stage2Wave2[67] = 35;
      stage2Wave2[68] = 45;
      stage2Wave2[69] = 1250;
      stage2Wave2[70] = 1360;
      stage2Wave2[71] = 20;
      stage2Wave2[72] = 30;
      stage2Wave2[73] = 13;
      stage2Wave2[74] = 4;
      stage2Wave2[75] = 8;
      stage2Wave2[76] = 1;
      stage2Wave2[78] = 160;
      stage2Wave2[79] = 320;
      stage2Wave2[80] = 1190;
      stage2Wave2[81] = 1200;
      stage2Wave2[82] = 20;
      stage2Wave2[83] = 30;
      stage2Wave2[84] = 14;
      stage2Wave2[85] = 4;
      stage2Wave2[86] = 4;
      stage2Wave2[87] = 1;
      stage2Wave2[88] = 1;
      stage2Wave2[89] = 410;
      stage2Wave2[90] = 420;
      stage2Wave2[91] = 1250;
      stage2Wave2[92] = 1360;
      stage2Wave2[93] = 30;
      stage2Wave2[94] = 40;
      stage2Wave2[95] = 14;
      stage2Wave2[96] = 4;
      stage2Wave2[97] = 6;
      stage2Wave2[98] = 1;
      stage2Wave2[100] = 35;
      stage2Wave2[101] = 45;
      stage2Wave2[102] = 1250;
      stage2Wave2[103] = 1360;
      stage2Wave2[104] = 30;
      stage2Wave2[105] = 40;
      stage2Waves[1] = stage2Wave2;
      short[] stage2Wave3 = new short[106];
      stage2Wave3[0] = 40;
      stage2Wave3[1] = 10;
      stage2Wave3[2] = 4;
      stage2Wave3[3] = 6;
      stage2Wave3[4] = 2;
      stage2Wave3[5] = 1;
      stage2Wave3[6] = 3;
      stage2Wave3[7] = 5;
      stage2Wave3[8] = 4;
      stage2Wave3[9] = 8;
      stage2Wave3[10] = 2;
      stage2Wave3[11] = 2;
      stage2Wave3[12] = 90;
      stage2Wave3[13] = 360;
      stage2Wave3[14] = 285;
      stage2Wave3[15] = 295;
      stage2Wave3[16] = 10;
      stage2Wave3[17] = 20;
      stage2Wave3[18] = 5;
      stage2Wave3[19] = 4;
      stage2Wave3[20] = 4;
      stage2Wave3[21] = 2;
      // The value 14 at record offset 4 and 17 in later records lines up with the ids in column 0
      // of spriteDefaults rows 14 and 17.
      stage2Wave3[22] = 14;
      stage2Wave3[23] = 410;
      stage2Wave3[24] = 420;
      stage2Wave3[25] = 320;
      stage2Wave3[26] = 370;
      stage2Wave3[27] = 10;
      stage2Wave3[28] = 20;
      stage2Wave3[29] = 5;
      stage2Wave3[30] = 4;
      stage2Wave3[31] = 6;
      stage2Wave3[32] = 2;
      stage2Wave3[33] = 10;
      stage2Wave3[34] = 35;
      stage2Wave3[35] = 45;
      stage2Wave3[36] = 320;
      stage2Wave3[37] = 400;
      stage2Wave3[38] = 10;
      stage2Wave3[39] = 20;
      stage2Wave3[40] = 6;
      stage2Wave3[41] = 4;
      stage2Wave3[42] = 8;
      stage2Wave3[43] = 2;
      stage2Wave3[44] = 2;
      stage2Wave3[45] = 90;
      stage2Wave3[46] = 360;
      stage2Wave3[47] = 285;
      stage2Wave3[48] = 295;
      stage2Wave3[49] = 20;
      stage2Wave3[50] = 30;
      stage2Wave3[51] = 6;
      stage2Wave3[52] = 4;
      stage2Wave3[53] = 4;
      stage2Wave3[54] = 2;
      stage2Wave3[55] = 17;
      stage2Wave3[56] = 410;
      stage2Wave3[57] = 420;
      stage2Wave3[58] = 320;
      stage2Wave3[59] = 370;
      stage2Wave3[60] = 20;
      stage2Wave3[61] = 30;
      stage2Wave3[62] = 6;
      stage2Wave3[63] = 4;
      stage2Wave3[64] = 6;
      stage2Wave3[65] = 2;
      stage2Wave3[66] = 12;
      stage2Wave3[67] = 35;
      stage2Wave3[68] = 45;
      stage2Wave3[69] = 320;
      stage2Wave3[70] = 400;
      stage2Wave3[71] = 20;
      stage2Wave3[72] = 30;
      stage2Wave3[73] = 13;
      stage2Wave3[74] = 4;
      stage2Wave3[75] = 8;
      stage2Wave3[76] = 1;
      stage2Wave3[78] = 160;
      stage2Wave3[79] = 320;
      stage2Wave3[80] = 285;
      stage2Wave3[81] = 295;
      stage2Wave3[82] = 20;
      stage2Wave3[83] = 30;
      stage2Wave3[84] = 14;
      stage2Wave3[85] = 4;
      stage2Wave3[86] = 4;
      stage2Wave3[87] = 1;
      stage2Wave3[88] = 1;
      stage2Wave3[89] = 410;
      stage2Wave3[90] = 420;
      stage2Wave3[91] = 320;
      stage2Wave3[92] = 370;
      stage2Wave3[93] = 30;
      stage2Wave3[94] = 40;
      stage2Wave3[95] = 14;
      stage2Wave3[96] = 4;
      stage2Wave3[97] = 6;
      stage2Wave3[98] = 1;
      stage2Wave3[100] = 35;
      stage2Wave3[101] = 45;
      // Unlike the other stage 2 waves, the final record of wave 3 uses 330..390 rather than
      // repeating the earlier 320..370 range. The last record is not a copy.
      stage2Wave3[102] = 330;
      stage2Wave3[103] = 390;
      stage2Wave3[104] = 30;
      stage2Wave3[105] = 40;
      stage2Waves[2] = stage2Wave3;
      waves[1] = stage2Waves;
      short[][] stage3Waves = new short[3][];
      short[] stage3Wave1 = new short[106];
      stage3Wave1[0] = 20;
      stage3Wave1[1] = 10;
      stage3Wave1[2] = 2;
      stage3Wave1[3] = 4;
      stage3Wave1[4] = 2;
      stage3Wave1[5] = 1;
      stage3Wave1[6] = 3;
      stage3Wave1[7] = 5;
      stage3Wave1[8] = 4;
      stage3Wave1[9] = 8;
      stage3Wave1[10] = 2;
      stage3Wave1[11] = 2;
      // Stages 3..5 reuse the stage 2 layout with different ranges. Records 7 and 8 use ids 16 and
      // 17 here where stage 2 used 13 and 14.
      stage3Wave1[12] = 100;
      stage3Wave1[13] = 250;
      stage3Wave1[14] = 2495;
      stage3Wave1[15] = 2500;
      stage3Wave1[16] = 10;
      stage3Wave1[17] = 20;
      stage3Wave1[18] = 5;
      stage3Wave1[19] = 4;
      stage3Wave1[20] = 4;
      stage3Wave1[21] = 2;
      stage3Wave1[22] = 14;
      stage3Wave1[23] = 290;
      stage3Wave1[24] = 295;
      stage3Wave1[25] = 2550;
      stage3Wave1[26] = 2750;
      stage3Wave1[27] = 10;
      stage3Wave1[28] = 20;
      stage3Wave1[29] = 5;
      stage3Wave1[30] = 4;
      stage3Wave1[31] = 6;
      stage3Wave1[32] = 2;
      stage3Wave1[33] = 10;
      stage3Wave1[34] = 35;
      stage3Wave1[35] = 45;
      stage3Wave1[36] = 2550;
      stage3Wave1[37] = 2750;
      stage3Wave1[38] = 10;
      stage3Wave1[39] = 20;
      stage3Wave1[40] = 6;
      stage3Wave1[41] = 4;
      stage3Wave1[42] = 8;
      stage3Wave1[43] = 2;
      stage3Wave1[44] = 2;
      stage3Wave1[45] = 100;
      stage3Wave1[46] = 250;
      stage3Wave1[47] = 2495;
      stage3Wave1[48] = 2500;
      stage3Wave1[49] = 20;
      stage3Wave1[50] = 30;
      stage3Wave1[51] = 6;
      stage3Wave1[52] = 4;
      stage3Wave1[53] = 4;
      stage3Wave1[54] = 2;
      stage3Wave1[55] = 17;
      stage3Wave1[56] = 290;
      stage3Wave1[57] = 295;
      stage3Wave1[58] = 2550;
      stage3Wave1[59] = 2750;
      stage3Wave1[60] = 20;
      stage3Wave1[61] = 30;
      stage3Wave1[62] = 6;
      stage3Wave1[63] = 4;
      stage3Wave1[64] = 6;
      stage3Wave1[65] = 2;
      stage3Wave1[66] = 12;
      stage3Wave1[67] = 35;
      stage3Wave1[68] = 45;
      stage3Wave1[69] = 2550;
      stage3Wave1[70] = 2750;
      stage3Wave1[71] = 20;
      stage3Wave1[72] = 30;
      stage3Wave1[73] = 16;
      stage3Wave1[74] = 4;
      stage3Wave1[75] = 8;
      stage3Wave1[76] = 1;
      stage3Wave1[78] = 150;
      stage3Wave1[79] = 200;
      stage3Wave1[80] = 2495;
      stage3Wave1[81] = 2500;
      stage3Wave1[82] = 20;
      stage3Wave1[83] = 30;
      stage3Wave1[84] = 17;
      stage3Wave1[85] = 4;
      stage3Wave1[86] = 4;
      stage3Wave1[87] = 1;
      stage3Wave1[88] = 1;
      stage3Wave1[89] = 290;
      stage3Wave1[90] = 295;
      stage3Wave1[91] = 2550;
      stage3Wave1[92] = 2750;
      stage3Wave1[93] = 30;
      stage3Wave1[94] = 40;
      stage3Wave1[95] = 17;
      stage3Wave1[96] = 4;
      stage3Wave1[97] = 6;
      stage3Wave1[98] = 1;
      stage3Wave1[100] = 35;
      stage3Wave1[101] = 45;
      stage3Wave1[102] = 2550;
      stage3Wave1[103] = 2750;
      stage3Wave1[104] = 30;
      stage3Wave1[105] = 40;
      stage3Waves[0] = stage3Wave1;
      short[] stage3Wave2 = new short[106];
      stage3Wave2[0] = 30;
      stage3Wave2[1] = 10;
      stage3Wave2[2] = 3;
      stage3Wave2[3] = 6;
      stage3Wave2[4] = 2;
      stage3Wave2[5] = 1;
      stage3Wave2[6] = 3;
      stage3Wave2[7] = 5;
      stage3Wave2[8] = 4;
      stage3Wave2[9] = 8;
      stage3Wave2[10] = 2;
      stage3Wave2[11] = 2;
      stage3Wave2[12] = 100;
      stage3Wave2[13] = 250;
      stage3Wave2[14] = 1925;
      stage3Wave2[15] = 1930;
      stage3Wave2[16] = 10;
      stage3Wave2[17] = 20;
      stage3Wave2[18] = 5;
      stage3Wave2[19] = 4;
      stage3Wave2[20] = 4;
      stage3Wave2[21] = 2;
      stage3Wave2[22] = 14;
      stage3Wave2[23] = 290;
      stage3Wave2[24] = 295;
      stage3Wave2[25] = 1980;
      stage3Wave2[26] = 2180;
      stage3Wave2[27] = 10;
      stage3Wave2[28] = 20;
      stage3Wave2[29] = 5;
      stage3Wave2[30] = 4;
      stage3Wave2[31] = 6;
      stage3Wave2[32] = 2;
      stage3Wave2[33] = 10;
      stage3Wave2[34] = 35;
      stage3Wave2[35] = 45;
      stage3Wave2[36] = 1980;
      stage3Wave2[37] = 2180;
      stage3Wave2[38] = 10;
      stage3Wave2[39] = 20;
      stage3Wave2[40] = 6;
      stage3Wave2[41] = 4;
      stage3Wave2[42] = 8;
      stage3Wave2[43] = 2;
      stage3Wave2[44] = 2;
      stage3Wave2[45] = 100;
      stage3Wave2[46] = 250;
      stage3Wave2[47] = 1925;
      stage3Wave2[48] = 1930;
      stage3Wave2[49] = 20;
      stage3Wave2[50] = 30;
      stage3Wave2[51] = 6;
      stage3Wave2[52] = 4;
      stage3Wave2[53] = 4;
      stage3Wave2[54] = 2;
      stage3Wave2[55] = 17;
      stage3Wave2[56] = 290;
      stage3Wave2[57] = 295;
      stage3Wave2[58] = 1980;
      stage3Wave2[59] = 2180;
      stage3Wave2[60] = 20;
      stage3Wave2[61] = 30;
      stage3Wave2[62] = 6;
      stage3Wave2[63] = 4;
      stage3Wave2[64] = 6;
      stage3Wave2[65] = 2;
      stage3Wave2[66] = 12;
      stage3Wave2[67] = 35;
      stage3Wave2[68] = 45;
      stage3Wave2[69] = 1980;
      stage3Wave2[70] = 2180;
      stage3Wave2[71] = 20;
      stage3Wave2[72] = 30;
      stage3Wave2[73] = 16;
      stage3Wave2[74] = 4;
      stage3Wave2[75] = 8;
      stage3Wave2[76] = 1;
      stage3Wave2[78] = 150;
      stage3Wave2[79] = 200;
      stage3Wave2[80] = 1925;
      stage3Wave2[81] = 1930;
      stage3Wave2[82] = 20;
      stage3Wave2[83] = 30;
      stage3Wave2[84] = 17;
      stage3Wave2[85] = 4;
      stage3Wave2[86] = 4;
      stage3Wave2[87] = 1;
      stage3Wave2[88] = 1;
      stage3Wave2[89] = 290;
      stage3Wave2[90] = 295;
      stage3Wave2[91] = 1980;
      stage3Wave2[92] = 2180;
      stage3Wave2[93] = 30;
      stage3Wave2[94] = 40;
      stage3Wave2[95] = 17;
      stage3Wave2[96] = 4;
      stage3Wave2[97] = 6;
      stage3Wave2[98] = 1;
      stage3Wave2[100] = 35;
      stage3Wave2[101] = 45;
      stage3Wave2[102] = 1980;
      stage3Wave2[103] = 2180;
      stage3Wave2[104] = 30;
      stage3Wave2[105] = 40;
      stage3Waves[1] = stage3Wave2;
      short[] stage3Wave3 = new short[106];
      stage3Wave3[0] = 40;
      stage3Wave3[1] = 10;
      stage3Wave3[2] = 4;
      stage3Wave3[3] = 6;
      stage3Wave3[4] = 2;
      stage3Wave3[5] = 1;
      stage3Wave3[6] = 3;
      stage3Wave3[7] = 5;
      stage3Wave3[8] = 4;
      stage3Wave3[9] = 8;
      stage3Wave3[10] = 2;
      stage3Wave3[11] = 2;
      stage3Wave3[12] = 100;
      stage3Wave3[13] = 250;
      stage3Wave3[14] = 645;
      stage3Wave3[15] = 650;
      stage3Wave3[16] = 10;
      stage3Wave3[17] = 20;
      stage3Wave3[18] = 5;
      stage3Wave3[19] = 4;
      stage3Wave3[20] = 4;
      stage3Wave3[21] = 2;
      stage3Wave3[22] = 14;
      stage3Wave3[23] = 290;
      stage3Wave3[24] = 295;
      stage3Wave3[25] = 700;
      stage3Wave3[26] = 900;
      stage3Wave3[27] = 10;
      stage3Wave3[28] = 20;
      stage3Wave3[29] = 5;
      stage3Wave3[30] = 4;
      stage3Wave3[31] = 6;
      stage3Wave3[32] = 2;
      stage3Wave3[33] = 10;
      stage3Wave3[34] = 35;
      stage3Wave3[35] = 45;
      stage3Wave3[36] = 700;
      stage3Wave3[37] = 900;
      stage3Wave3[38] = 10;
      stage3Wave3[39] = 20;
      stage3Wave3[40] = 6;
      stage3Wave3[41] = 4;
      stage3Wave3[42] = 8;
      stage3Wave3[43] = 2;
      stage3Wave3[44] = 2;
      stage3Wave3[45] = 100;
      stage3Wave3[46] = 250;
      stage3Wave3[47] = 645;
      stage3Wave3[48] = 650;
      stage3Wave3[49] = 20;
      stage3Wave3[50] = 30;
      stage3Wave3[51] = 6;
      stage3Wave3[52] = 4;
      stage3Wave3[53] = 4;
      stage3Wave3[54] = 2;
      stage3Wave3[55] = 17;
      stage3Wave3[56] = 290;
      stage3Wave3[57] = 295;
      stage3Wave3[58] = 700;
      stage3Wave3[59] = 900;
      stage3Wave3[60] = 20;
      stage3Wave3[61] = 30;
      stage3Wave3[62] = 6;
      stage3Wave3[63] = 4;
      stage3Wave3[64] = 6;
      stage3Wave3[65] = 2;
      stage3Wave3[66] = 12;
      stage3Wave3[67] = 35;
      stage3Wave3[68] = 45;
      stage3Wave3[69] = 700;
      stage3Wave3[70] = 900;
      stage3Wave3[71] = 20;
      stage3Wave3[72] = 30;
      stage3Wave3[73] = 16;
      stage3Wave3[74] = 4;
      stage3Wave3[75] = 8;
      stage3Wave3[76] = 1;
      stage3Wave3[78] = 150;
      stage3Wave3[79] = 200;
      stage3Wave3[80] = 645;
      stage3Wave3[81] = 650;
      stage3Wave3[82] = 20;
      stage3Wave3[83] = 30;
      stage3Wave3[84] = 17;
      stage3Wave3[85] = 4;
      stage3Wave3[86] = 4;
      stage3Wave3[87] = 1;
      stage3Wave3[88] = 1;
      stage3Wave3[89] = 290;
      stage3Wave3[90] = 295;
      stage3Wave3[91] = 700;
      stage3Wave3[92] = 900;
      stage3Wave3[93] = 30;
      stage3Wave3[94] = 40;
      stage3Wave3[95] = 17;
      stage3Wave3[96] = 4;
      stage3Wave3[97] = 6;
      stage3Wave3[98] = 1;
      stage3Wave3[100] = 35;
      stage3Wave3[101] = 45;
      stage3Wave3[102] = 700;
      stage3Wave3[103] = 900;
      stage3Wave3[104] = 30;
      stage3Wave3[105] = 40;
      stage3Waves[2] = stage3Wave3;
      waves[2] = stage3Waves;
      short[][] stage4Waves = new short[2][];
      short[] stage4Wave1 = new short[106];
      stage4Wave1[0] = 50;
      stage4Wave1[1] = 10;
      stage4Wave1[2] = 3;
      stage4Wave1[3] = 6;
      stage4Wave1[4] = 2;
      stage4Wave1[5] = 1;
      stage4Wave1[6] = 3;
      stage4Wave1[7] = 5;
      stage4Wave1[8] = 4;
      stage4Wave1[9] = 8;
      stage4Wave1[10] = 2;
      stage4Wave1[11] = 2;
      stage4Wave1[12] = 100;
      stage4Wave1[13] = 250;
      stage4Wave1[14] = 985;
      stage4Wave1[15] = 990;
      stage4Wave1[16] = 10;
      stage4Wave1[17] = 20;
      stage4Wave1[18] = 5;
      stage4Wave1[19] = 4;
      stage4Wave1[20] = 4;
      stage4Wave1[21] = 2;
      stage4Wave1[22] = 14;
      stage4Wave1[23] = 290;
      stage4Wave1[24] = 295;
      stage4Wave1[25] = 1040;
      stage4Wave1[26] = 1240;
      stage4Wave1[27] = 10;
      stage4Wave1[28] = 20;
      stage4Wave1[29] = 5;
      stage4Wave1[30] = 4;
      stage4Wave1[31] = 6;
      stage4Wave1[32] = 2;
      stage4Wave1[33] = 10;
      stage4Wave1[34] = 35;
      stage4Wave1[35] = 45;
      stage4Wave1[36] = 1040;
      stage4Wave1[37] = 1240;
      stage4Wave1[38] = 10;
      stage4Wave1[39] = 20;
      stage4Wave1[40] = 6;
      stage4Wave1[41] = 4;
      stage4Wave1[42] = 8;
      stage4Wave1[43] = 2;
      stage4Wave1[44] = 2;
      stage4Wave1[45] = 100;
      stage4Wave1[46] = 250;
      stage4Wave1[47] = 985;
      stage4Wave1[48] = 990;
      stage4Wave1[49] = 20;
      stage4Wave1[50] = 30;
      stage4Wave1[51] = 6;
      stage4Wave1[52] = 4;
      stage4Wave1[53] = 4;
      stage4Wave1[54] = 2;
      stage4Wave1[55] = 17;
      stage4Wave1[56] = 290;
      stage4Wave1[57] = 295;
      stage4Wave1[58] = 1040;
      stage4Wave1[59] = 1240;
      stage4Wave1[60] = 20;
      stage4Wave1[61] = 30;
      stage4Wave1[62] = 6;
      stage4Wave1[63] = 4;
      stage4Wave1[64] = 6;
      stage4Wave1[65] = 2;
      stage4Wave1[66] = 12;
      stage4Wave1[67] = 35;
      stage4Wave1[68] = 45;
      stage4Wave1[69] = 1040;
      stage4Wave1[70] = 1240;
      stage4Wave1[71] = 20;
      stage4Wave1[72] = 30;
      stage4Wave1[73] = 16;
      stage4Wave1[74] = 4;
      stage4Wave1[75] = 8;
      stage4Wave1[76] = 1;
      stage4Wave1[78] = 150;
      stage4Wave1[79] = 200;
      stage4Wave1[80] = 985;
      stage4Wave1[81] = 990;
      stage4Wave1[82] = 20;
      stage4Wave1[83] = 30;
      stage4Wave1[84] = 17;
      stage4Wave1[85] = 4;
      stage4Wave1[86] = 4;
      stage4Wave1[87] = 1;
      stage4Wave1[88] = 1;
      stage4Wave1[89] = 290;
      stage4Wave1[90] = 295;
      stage4Wave1[91] = 1040;
      stage4Wave1[92] = 1240;
      stage4Wave1[93] = 30;
      stage4Wave1[94] = 40;
      stage4Wave1[95] = 17;
      stage4Wave1[96] = 4;
      stage4Wave1[97] = 6;
      stage4Wave1[98] = 1;
      stage4Wave1[100] = 35;
      stage4Wave1[101] = 45;
      stage4Wave1[102] = 1040;
      stage4Wave1[103] = 1240;
      stage4Wave1[104] = 30;
      stage4Wave1[105] = 40;
      stage4Waves[0] = stage4Wave1;
      short[] stage4Wave2 = new short[106];
      stage4Wave2[0] = 60;
      stage4Wave2[1] = 10;
      stage4Wave2[2] = 4;
      stage4Wave2[3] = 6;
      stage4Wave2[4] = 2;
      stage4Wave2[5] = 1;
      stage4Wave2[6] = 3;
      stage4Wave2[7] = 5;
      stage4Wave2[8] = 4;
      stage4Wave2[9] = 8;
      stage4Wave2[10] = 2;
      stage4Wave2[11] = 2;
      stage4Wave2[12] = 100;
      stage4Wave2[13] = 250;
      stage4Wave2[14] = 530;
      stage4Wave2[15] = 535;
      stage4Wave2[16] = 10;
      stage4Wave2[17] = 20;
      stage4Wave2[18] = 5;
      stage4Wave2[19] = 4;
      stage4Wave2[20] = 4;
      stage4Wave2[21] = 2;
      stage4Wave2[22] = 14;
      stage4Wave2[23] = 290;
      stage4Wave2[24] = 295;
      stage4Wave2[25] = 585;
      stage4Wave2[26] = 785;
      stage4Wave2[27] = 10;
      stage4Wave2[28] = 20;
      stage4Wave2[29] = 5;
      stage4Wave2[30] = 4;
      stage4Wave2[31] = 6;
      stage4Wave2[32] = 2;
      stage4Wave2[33] = 10;
      stage4Wave2[34] = 35;
      stage4Wave2[35] = 45;
      stage4Wave2[36] = 585;
      stage4Wave2[37] = 785;
      stage4Wave2[38] = 10;
      stage4Wave2[39] = 20;
      stage4Wave2[40] = 6;
      stage4Wave2[41] = 4;
      stage4Wave2[42] = 8;
      stage4Wave2[43] = 2;
      stage4Wave2[44] = 2;
      stage4Wave2[45] = 100;
      stage4Wave2[46] = 250;
      stage4Wave2[47] = 530;
      stage4Wave2[48] = 535;
      stage4Wave2[49] = 20;
      stage4Wave2[50] = 30;
      stage4Wave2[51] = 6;
      stage4Wave2[52] = 4;
      stage4Wave2[53] = 4;
      stage4Wave2[54] = 2;
      stage4Wave2[55] = 17;
      stage4Wave2[56] = 290;
      stage4Wave2[57] = 295;
      stage4Wave2[58] = 585;
      stage4Wave2[59] = 785;
      stage4Wave2[60] = 20;
      stage4Wave2[61] = 30;
      stage4Wave2[62] = 6;
      stage4Wave2[63] = 4;
      stage4Wave2[64] = 6;
      stage4Wave2[65] = 2;
      stage4Wave2[66] = 12;
      stage4Wave2[67] = 35;
      stage4Wave2[68] = 45;
      stage4Wave2[69] = 585;
      stage4Wave2[70] = 785;
      stage4Wave2[71] = 20;
      stage4Wave2[72] = 30;
      stage4Wave2[73] = 16;
      stage4Wave2[74] = 4;
      stage4Wave2[75] = 8;
      stage4Wave2[76] = 1;
      stage4Wave2[78] = 150;
      stage4Wave2[79] = 200;
      stage4Wave2[80] = 530;
      stage4Wave2[81] = 535;
      stage4Wave2[82] = 20;
      stage4Wave2[83] = 30;
      stage4Wave2[84] = 17;
      stage4Wave2[85] = 4;
      stage4Wave2[86] = 4;
      stage4Wave2[87] = 1;
      stage4Wave2[88] = 1;
      stage4Wave2[89] = 290;
      stage4Wave2[90] = 295;
      stage4Wave2[91] = 585;
      stage4Wave2[92] = 785;
      stage4Wave2[93] = 30;
      stage4Wave2[94] = 40;
      stage4Wave2[95] = 17;
      stage4Wave2[96] = 4;
      stage4Wave2[97] = 6;
      stage4Wave2[98] = 1;
      stage4Wave2[100] = 35;
      stage4Wave2[101] = 45;
      stage4Wave2[102] = 585;
      stage4Wave2[103] = 785;
      stage4Wave2[104] = 30;
      stage4Wave2[105] = 40;
      stage4Waves[1] = stage4Wave2;
      waves[3] = stage4Waves;
      short[][] stage5Waves = new short[2][];
      // Stage 5 rows have 139 values, three records more than earlier stages. Indices 110 and 132
      // are left at 0 in the same way as 77 and 99.
      short[] stage5Wave1 = new short[139];
      stage5Wave1[0] = 50;
      stage5Wave1[1] = 10;
      stage5Wave1[2] = 3;
      stage5Wave1[3] = 6;
      stage5Wave1[4] = 2;
      // Stage 5 sets header value 5 to 2, where every earlier stage has 1.
      stage5Wave1[5] = 2;
      stage5Wave1[6] = 3;
      stage5Wave1[7] = 5;
      stage5Wave1[8] = 4;
      stage5Wave1[9] = 8;
      stage5Wave1[10] = 2;
      stage5Wave1[11] = 2;
      stage5Wave1[12] = 100;
      stage5Wave1[13] = 350;
      stage5Wave1[14] = 1815;
      stage5Wave1[15] = 1820;
      stage5Wave1[16] = 10;
      // Stage 5 widens the first range pair of the early records to 10..30, where earlier stages
      // use 10..20.
      stage5Wave1[17] = 30;
      stage5Wave1[18] = 5;
      stage5Wave1[19] = 4;
      stage5Wave1[20] = 4;
      stage5Wave1[21] = 2;
      stage5Wave1[22] = 14;
      stage5Wave1[23] = 390;
      stage5Wave1[24] = 395;
      stage5Wave1[25] = 1850;
      stage5Wave1[26] = 1900;
      stage5Wave1[27] = 10;
      stage5Wave1[28] = 30;
      stage5Wave1[29] = 5;
      stage5Wave1[30] = 4;
      stage5Wave1[31] = 6;
      stage5Wave1[32] = 2;
      stage5Wave1[33] = 10;
      stage5Wave1[34] = 35;
      stage5Wave1[35] = 45;
      stage5Wave1[36] = 1850;
      stage5Wave1[37] = 1950;
      stage5Wave1[38] = 10;
      stage5Wave1[39] = 30;
      stage5Wave1[40] = 6;
      stage5Wave1[41] = 4;
      stage5Wave1[42] = 8;
      stage5Wave1[43] = 2;
      stage5Wave1[44] = 2;
      stage5Wave1[45] = 100;
      stage5Wave1[46] = 350;
      stage5Wave1[47] = 1815;
      stage5Wave1[48] = 1820;
      stage5Wave1[49] = 20;
      stage5Wave1[50] = 30;
      stage5Wave1[51] = 6;
      stage5Wave1[52] = 4;
      stage5Wave1[53] = 4;
      stage5Wave1[54] = 2;
      stage5Wave1[55] = 17;
      stage5Wave1[56] = 390;
      stage5Wave1[57] = 395;
      stage5Wave1[58] = 1850;
      stage5Wave1[59] = 1900;
      stage5Wave1[60] = 20;
      stage5Wave1[61] = 30;
      stage5Wave1[62] = 6;
      stage5Wave1[63] = 4;
      stage5Wave1[64] = 6;
      stage5Wave1[65] = 2;
      stage5Wave1[66] = 12;
      stage5Wave1[67] = 35;
      stage5Wave1[68] = 45;
      stage5Wave1[69] = 1850;
      stage5Wave1[70] = 1950;
      stage5Wave1[71] = 20;
      stage5Wave1[72] = 30;
      stage5Wave1[73] = 13;
      stage5Wave1[74] = 4;
      stage5Wave1[75] = 8;
      stage5Wave1[76] = 1;
      stage5Wave1[78] = 150;
      stage5Wave1[79] = 300;
      stage5Wave1[80] = 1815;
      stage5Wave1[81] = 1820;
      stage5Wave1[82] = 20;
      stage5Wave1[83] = 30;
      stage5Wave1[84] = 14;
      stage5Wave1[85] = 4;
      stage5Wave1[86] = 4;
      stage5Wave1[87] = 1;
      stage5Wave1[88] = 1;
      stage5Wave1[89] = 390;
      stage5Wave1[90] = 395;
      stage5Wave1[91] = 1850;
      stage5Wave1[92] = 1900;
      stage5Wave1[93] = 30;
      stage5Wave1[94] = 40;
      stage5Wave1[95] = 14;
      stage5Wave1[96] = 4;
      stage5Wave1[97] = 6;
      stage5Wave1[98] = 1;
      stage5Wave1[100] = 35;
      stage5Wave1[101] = 45;
      stage5Wave1[102] = 1850;
      stage5Wave1[103] = 1950;
      stage5Wave1[104] = 30;
      stage5Wave1[105] = 40;
      stage5Wave1[106] = 16;
      stage5Wave1[107] = 4;
      stage5Wave1[108] = 8;
      stage5Wave1[109] = 1;
      stage5Wave1[111] = 150;
      stage5Wave1[112] = 300;
      stage5Wave1[113] = 1815;
      stage5Wave1[114] = 1820;
      stage5Wave1[115] = 20;
      stage5Wave1[116] = 30;
      stage5Wave1[117] = 17;
      stage5Wave1[118] = 4;
      stage5Wave1[119] = 4;
      stage5Wave1[120] = 1;
      stage5Wave1[121] = 1;
      stage5Wave1[122] = 390;
      stage5Wave1[123] = 395;
      stage5Wave1[124] = 1850;
      stage5Wave1[125] = 1900;
      stage5Wave1[126] = 30;
      stage5Wave1[127] = 40;
      stage5Wave1[128] = 17;
      stage5Wave1[129] = 4;
      stage5Wave1[130] = 6;
      stage5Wave1[131] = 1;
      stage5Wave1[133] = 35;
      stage5Wave1[134] = 45;
      stage5Wave1[135] = 1850;
      stage5Wave1[136] = 1950;
      stage5Wave1[137] = 30;
      stage5Wave1[138] = 40;
      stage5Waves[0] = stage5Wave1;
      short[] stage5Wave2 = new short[139];
      stage5Wave2[0] = 60;
      stage5Wave2[1] = 10;
      stage5Wave2[2] = 4;
      stage5Wave2[3] = 6;
      stage5Wave2[4] = 2;
      stage5Wave2[5] = 2;
      stage5Wave2[6] = 3;
      stage5Wave2[7] = 5;
      stage5Wave2[8] = 4;
      stage5Wave2[9] = 8;
      stage5Wave2[10] = 2;
      stage5Wave2[11] = 2;
      stage5Wave2[12] = 100;
      stage5Wave2[13] = 350;
      stage5Wave2[14] = 785;
      stage5Wave2[15] = 790;
      stage5Wave2[16] = 10;
      stage5Wave2[17] = 30;
      stage5Wave2[18] = 5;
      stage5Wave2[19] = 4;
      stage5Wave2[20] = 4;
      stage5Wave2[21] = 2;
      stage5Wave2[22] = 14;
      stage5Wave2[23] = 390;
      stage5Wave2[24] = 395;
      stage5Wave2[25] = 890;
      stage5Wave2[26] = 1000;
      stage5Wave2[27] = 10;
      stage5Wave2[28] = 30;
      stage5Wave2[29] = 5;
      stage5Wave2[30] = 4;
      stage5Wave2[31] = 6;
      stage5Wave2[32] = 2;
      stage5Wave2[33] = 10;
      stage5Wave2[34] = 35;
      stage5Wave2[35] = 45;
      stage5Wave2[36] = 890;
      stage5Wave2[37] = 1000;
      stage5Wave2[38] = 10;
      stage5Wave2[39] = 30;
      stage5Wave2[40] = 6;
      stage5Wave2[41] = 4;
      stage5Wave2[42] = 8;
      stage5Wave2[43] = 2;
      stage5Wave2[44] = 2;
      stage5Wave2[45] = 100;
      stage5Wave2[46] = 350;
      stage5Wave2[47] = 785;
      stage5Wave2[48] = 790;
      stage5Wave2[49] = 20;
      stage5Wave2[50] = 30;
      stage5Wave2[51] = 6;
      stage5Wave2[52] = 4;
      stage5Wave2[53] = 4;
      stage5Wave2[54] = 2;
      stage5Wave2[55] = 17;
      stage5Wave2[56] = 390;
      stage5Wave2[57] = 395;
      stage5Wave2[58] = 890;
      stage5Wave2[59] = 1000;
      stage5Wave2[60] = 20;
      stage5Wave2[61] = 30;
      stage5Wave2[62] = 6;
      stage5Wave2[63] = 4;
      stage5Wave2[64] = 6;
      stage5Wave2[65] = 2;
      stage5Wave2[66] = 12;
      stage5Wave2[67] = 35;
      stage5Wave2[68] = 45;
      stage5Wave2[69] = 890;
      stage5Wave2[70] = 1000;
      stage5Wave2[71] = 20;
      stage5Wave2[72] = 30;
      stage5Wave2[73] = 13;
      stage5Wave2[74] = 4;
      stage5Wave2[75] = 8;
      stage5Wave2[76] = 1;
      stage5Wave2[78] = 150;
      stage5Wave2[79] = 300;
      stage5Wave2[80] = 785;
      stage5Wave2[81] = 790;
      stage5Wave2[82] = 20;
      stage5Wave2[83] = 30;
      stage5Wave2[84] = 14;
      stage5Wave2[85] = 4;
      stage5Wave2[86] = 4;
      stage5Wave2[87] = 1;
      stage5Wave2[88] = 1;
      stage5Wave2[89] = 390;
      stage5Wave2[90] = 395;
      stage5Wave2[91] = 890;
      stage5Wave2[92] = 1000;
      stage5Wave2[93] = 30;
      stage5Wave2[94] = 40;
      stage5Wave2[95] = 14;
      stage5Wave2[96] = 4;
      stage5Wave2[97] = 6;
      stage5Wave2[98] = 1;
      stage5Wave2[100] = 35;
      stage5Wave2[101] = 45;
      stage5Wave2[102] = 890;
      stage5Wave2[103] = 1000;
      stage5Wave2[104] = 30;
      stage5Wave2[105] = 40;
      stage5Wave2[106] = 16;
      stage5Wave2[107] = 4;
      stage5Wave2[108] = 8;
      stage5Wave2[109] = 1;
      stage5Wave2[111] = 150;
      stage5Wave2[112] = 300;
      stage5Wave2[113] = 785;
      stage5Wave2[114] = 790;
      stage5Wave2[115] = 20;
      stage5Wave2[116] = 30;
      stage5Wave2[117] = 17;
      stage5Wave2[118] = 4;
      stage5Wave2[119] = 4;
      stage5Wave2[120] = 1;
      stage5Wave2[121] = 1;
      stage5Wave2[122] = 390;
      stage5Wave2[123] = 395;
      stage5Wave2[124] = 890;
      stage5Wave2[125] = 1000;
      stage5Wave2[126] = 30;
      stage5Wave2[127] = 40;
      stage5Wave2[128] = 17;
      stage5Wave2[129] = 4;
      stage5Wave2[130] = 6;
      stage5Wave2[131] = 1;
      stage5Wave2[133] = 35;
      stage5Wave2[134] = 45;
      stage5Wave2[135] = 890;
      stage5Wave2[136] = 1000;
      stage5Wave2[137] = 30;
      stage5Wave2[138] = 40;
      stage5Waves[1] = stage5Wave2;
      waves[4] = stage5Waves;
      waveTables = waves;
      // Set last, after every table is built. Nothing in this block reads it.
      volumeLevel = 100;
   }

    
    
    public GameCanvas(GameMIDlet app) {
        introPath = new int[][]{
                {-40, 160}, {-20, 160}, {0, 160}, {20, 160}, {40, 160}, {60, 160}, {80, 160}, {100, 160},
                {120, 160}, {140, 160}, {160, 160}, {180, 165}, {200, 170}, {220, 175}, {240, 180}, {220, 185},
                {200, 190}, {180, 195}, {170, 195}, {160, 195}, {150, 195}, {140, 195}, {130, 195}, {120, 195},
                {110, 195}, {100, 195}, {95, 195}, {90, 195}, {85, 195}, {80, 195}, {84, 195}, {88, 195},
                {92, 195}, {94, 195}, {96, 195}, {98, 195}, {100, 195}, {100, 195}};
        battlePath = new int[][]{
                {100, 195, 250, 120}, {100, 195, 230, 130}, {100, 195, 210, 140}, {100, 195, 190, 150},
                {100, 195, 170, 160}, {100, 195, 150, 170}, {100, 195, 130, 180},
                {90, 195, -500, -500, 100, 180}, {80, 195, -500, -500, 120, 170}, {70, 195, -500, -500, 140, 160},
                {60, 195, -500, -500, 160, 150}, {50, 195, -500, -500, 180, 140}, {40, 195, -500, -500, 200, 140},
                {30, 195, -500, -500, 220, 150}, {20, 195, -500, -500, 240, 160}, {10, 195, -500, -500, 260, 170},
                {0, 195, -500, -500, 280, 180}, {-10, 195, -500, -500, 300, 190}, {-20, 195, -500, -500, 320, 200},
                {-30, 195, -500, -500, 340, 210}, {-40, 195, -500, -500, 360, 220}, {-50, 195, -500, -500, 380, 230},
                {-60, 195, -500, -500, 400, 240}};
        briefings = new String[]{"\u6307\u6325\u4e2d\u5fc3\uff1a\u591c\u9e70\uff0c\u4f60\u8fd9\u6b21\u7684\u4efb\u52a1\u5341\u5206\u7684\u8270\u5de8\u4e14\u5371\u9669\uff0c\u800c\u4e14\u53ea\u6709\u4f60\u4e00\u4e2a\u4eba\u6765\u6267\u884c\uff0c\u4eba\u591a\u53cd\u800c\u4f1a\u66b4\u9732\u6211\u4eec\uff0c\u603b\u90e8\u5df2\u7ecf\u6d3e\u4e86\u51e0\u4e2a\u4f6f\u653b\u5c0f\u7ec4\u505a\u5047\u767b\u5f55\u6765\u8ff7\u60d1\u654c\u4eba\uff0c\u4ee5\u51cf\u8f7b\u4f60\u767b\u9646\u65f6\u7684\u538b\u529b\uff0c\u5230\u4e86\u5c9b\u4e0a\u540e\u5c31\u53ea\u6709\u9760\u4f60\u81ea\u5df1\u4e86\uff0c\u795d\u4f60\u597d\u8fd0\uff01",
                "\u6ce8\u610f\uff01\uff01\u6211\u4eec\u7684\u96f7\u8fbe\u4fa6\u6d4b\u5230\u6709\u98de\u5f39\u5411\u4f60\u7684\u65b9\u4f4d\u98de\u8fc7\u6765\uff0c\u770b\u6765\u4f60\u5df2\u7ecf\u88ab\u53d1\u73b0\u4e86\uff0c\u5b83\u901f\u5ea6\u5f88\u5feb\uff0c\u5c0f\u5fc3\uff01\uff01"};
        openingText = "\u884c\u52a8\u6982\u8ff0\uff1a\u3000@\u3000\u3000\u6050\u6016\u7ec4\u7ec7\u6d77\u72fc\u4ece\u4e16\u754c\u5404\u5730\u7ed1\u67b6\u4e86\u591a\u540d\u79d1\u5b66\u5bb6\uff0c\u5e76\u628a\u4ed6\u4eec\u56da\u7981\u5728\u4e00\u5ea7\u5c0f\u5c9b\u4e0a\uff0c\u5f3a\u8feb\u4ed6\u4eec\u4e3a\u7ec4\u7ec7\u7814\u7a76\u751f\u4ea7\u4e00\u79cd\u5a01\u529b\u6781\u5f3a\u7684\u7c92\u5b50\u6b66\u5668\uff0c\u4ee5\u8fbe\u5230\u4ed6\u4eec\u79f0\u9738\u4e00\u65b9\u7684\u91ce\u5fc3\u3002\u4e3a\u4e86\u62ef\u6551\u90a3\u4e9b\u88ab\u56da\u7981\u7684\u79d1\u5b66\u5bb6\u548c\u7c89\u788e\u6d77\u72fc\u7ec4\u7ec7\u79f0\u9738\u7684\u91ce\u5fc3\uff0c\u56fd\u9645\u8054\u5408\u53cd\u6050\u5c0f\u7ec4\u6d3e\u51fa\u4e86\u4e00\u540d\u4ee3\u53f7\u4e3a\u201c\u591c\u9e70\u201d\u7684\u6700\u9876\u5c16\u7684\u7279\u79cd\u5175\u6765\u6267\u884c\u4e00\u6b21\u5927\u80c6\u7684\u62ef\u6551\u884c\u52a8\u3002";
        missionTexts = new String[]{"\u4efb\u52a11\uff1a\u6025\u901f\u524d\u8fdb\u3000@\u901a\u8baf\u4e2d......\u3000@\u5df2\u8fde\u63a5\uff01\u3000@\u3000\u3000\u592a\u597d\u4e86\uff0c\u7ec8\u4e8e\u6536\u5230\u4f60\u7684\u8baf\u53f7\u4e86\uff0c\u5728\u4f60\u88ab\u51fb\u4e2d\u6d88\u5931\u5728\u96f7\u8fbe\u4e0a\u7684\u90a3\u4e00\u77ac\u95f4\u6211\u4eec\u90fd\u4ee5\u4e3a\u4f60\u6b7b\u4e86\uff0c\u4f60\u73b0\u5728\u8981\u8fc5\u901f\u5411\u5185\u9646\u63a8\u8fdb\uff0c\u5bfb\u627e\u88ab\u56da\u7981\u79d1\u5b66\u5bb6\u7684\u5730\u70b9\uff0c\u5c3d\u53ef\u80fd\u591a\u7684\u7834\u574f\u654c\u4eba\u7684\u8bbe\u65bd\uff0c\u4ee5\u524a\u51cf\u654c\u4eba\u7684\u6218\u6597\u529b\u91cf\uff01",
                "\u4efb\u52a12\uff1a\u6df1\u5165\u8179\u5730\u3000@\u901a\u8baf\u4e2d......\u3000@\u5df2\u8fde\u63a5\uff01\u3000@\u3000\u3000\u4f60\u5df2\u7ecf\u6210\u529f\u7684\u7a81\u7834\u4e86\u654c\u4eba\u7684\u7b2c\u4e00\u9053\u9632\u7ebf\uff0c\u63a5\u4e0b\u6765\u4f60\u5c06\u4f1a\u9762\u5bf9\u654c\u4eba\u66f4\u52a0\u75af\u72c2\u7684\u653b\u51fb\uff0c\u7ee7\u7eed\u8fc2\u56de\u524d\u8fdb\uff0c\u8ff7\u60d1\u654c\u4eba\uff0c\u6211\u4eec\u4f1a\u7ee7\u7eed\u628a\u6700\u65b0\u7684\u60c5\u62a5\u4f20\u9001\u7ed9\u4f60\u3002",
                "\u4efb\u52a13\uff1a\u5f3a\u884c\u7a81\u7834\u3000@\u901a\u8baf\u4e2d......\u3000@\u5df2\u8fde\u63a5\uff01\u3000@\u3000\u3000\u5e72\u5f97\u597d\u591c\u9e70\uff0c\u654c\u4eba\u770b\u6765\u88ab\u4f60\u641e\u6655\u4e86\uff0c\u636e\u4fa6\u5bdf\u663e\u793a\u4ed6\u4eec\u6709\u4e9b\u4eba\u7adf\u7136\u5411\u81ea\u5df1\u4eba\u5f00\u706b\uff0c\u4e0d\u8fc7\u4ed6\u4eec\u597d\u50cf\u4e5f\u5df2\u7ecf\u6e10\u6e10\u660e\u767d\u4e86\u6211\u4eec\u7684\u653b\u51fb\u90e8\u961f\u53ea\u6709\u4f60\u4e00\u4e2a\u4eba\uff0c\u5e76\u4e14\u5728\u79bb\u4f60\u73b0\u5728\u7684\u4f4d\u7f6e2\u516c\u91cc\u7684\u5730\u65b9\u7ec4\u7ec7\u4e86\u4e00\u9053\u5f3a\u5927\u7684\u9632\u7ebf\uff0c\u4f60\u8981\u52a0\u5feb\u901f\u5ea6\uff0c\u5728\u4ed6\u4eec\u7684\u9632\u7ebf\u8fd8\u6ca1\u6709\u5b8c\u5168\u6210\u5f62\u4e4b\u524d\u51b2\u8fc7\u53bb\uff0c\u6211\u4eec\u5df2\u7ecf\u5411\u4f60\u90a3\u91cc\u6d3e\u9063\u4e86\u7a7a\u4e2d\u652f\u63f4\uff0c\u4ed6\u4eec\u4f1a\u968f\u65f6\u534f\u52a9\u4f60\u6218\u6597\uff0c\u795d\u4f60\u597d\u8fd0\uff01",
                "\u4efb\u52a14\uff1a\u62ef\u6551\u4eba\u8d28\u3000@\u901a\u8baf\u4e2d......\u3000@\u5df2\u8fde\u63a5\uff01\u3000@\u3000\u3000\u597d\u6781\u4e86\uff0c\u4ed6\u4eec\u90a3\u6240\u8c13\u575a\u56fa\u7684\u9632\u7ebf\u5c31\u8fd9\u4e48\u88ab\u4f60\u6495\u5f00\u4e86\uff0c\u654c\u4eba\u90a3\u81ea\u4ee5\u4e3a\u806a\u660e\u7684\u505a\u6cd5\u53cd\u800c\u66b4\u9732\u4e86\u4ed6\u4eec\u7684\u8001\u5de2\uff0c\u6211\u4eec\u5df2\u7ecf\u53d1\u73b0\u4e86\u4ed6\u4eec\u5173\u62bc\u90a3\u4e9b\u79d1\u5b66\u5bb6\u7684\u5730\u65b9\uff0c\u5c31\u5728\u4f60\u7684\u6b63\u5317\u65b9\u5411\u6709\u4e00\u5ea7\u5c0f\u9547\uff0c\u6211\u4eec\u7684\u4fa6\u5bdf\u673a\u770b\u5230\u4e86\u4ed6\u4eec\u628a\u79d1\u5b66\u5bb6\u62bc\u9001\u5230\u4e86\u90a3\u91cc\uff0c\u63a5\u4e0b\u6765\u5c31\u770b\u4f60\u7684\u4e86\uff01",
                "\u4efb\u52a15\uff1a\u6700\u540e\u8fdb\u653b\u3000@\u901a\u8baf\u4e2d......\u3000@\u5df2\u8fde\u63a5\uff01\u3000@\u3000\u3000\u6211\u4eec\u7684\u76f4\u5347\u673a\u5df2\u7ecf\u628a\u83b7\u6551\u7684\u79d1\u5b66\u5bb6\u8f6c\u79fb\u5230\u4e86\u5b89\u5168\u7684\u5730\u65b9\u4e86\uff0c\u654c\u4eba\u4e5f\u5df2\u7ecf\u4e71\u4e86\u9635\u811a\uff0c\u6b63\u5728\u614c\u4e71\u7684\u64a4\u9000\uff0c\u63a5\u4e0b\u6765\u8fd8\u6709\u6700\u540e\u4e00\u4e2a\u4efb\u52a1\uff0c\u90a3\u5c31\u662f\u6467\u6bc1\u8fd9\u91cc\uff0c\u628a\u6d77\u72fc\u8fd9\u9897\u6bd2\u7624\u6c38\u8fdc\u7684\u6316\u53bb\uff01"};
        firstLevelHint = "\u3000\u3000\u6211\u4eec\u5728\u5c9b\u4e0a\u7ed9\u4f60\u6295\u653e\u4e86\u5927\u91cf\u7684\u5f39\u836f\u8865\u7ed9\u4ee5\u4f9b\u4f60\u4f7f\u7528\uff0c\u4e00\u5b9a\u8981\u8bb0\u4f4f\u64cd\u4f5c\u65b9\u6cd5\uff1a1\u30013\u30017\u30019\u53ca2\u30014\u30016\u30018\u952e\u53ef\u63a7\u5236\u4f60\u4e0d\u540c\u7684\u884c\u8d70\u65b9\u5411\uff0c\u53cc\u51fb\u884c\u8d70\u65b9\u5411\u53ef\u5411\u8be5\u65b9\u5411\u7ffb\u6eda\uff0c\u7ffb\u6eda\u53ef\u4ee5\u8eb2\u907f\u654c\u4eba\u7684\u653b\u51fb\uff0c\u63095\u952e\u5c04\u51fb\uff0c\u518d\u6309\u4e00\u4e0b5\u952e\u505c\u6b62\u5c04\u51fb\uff0c*\u53f7\u952e\u662f\u5207\u6362\u6b66\u5668\uff0c\u63090\u952e\u53ef\u6295\u63b7\u51fa\u624b\u96f7\uff0c\u6b66\u5668\u5f39\u836f\u548c\u8865\u7ed9\u53ef\u4ee5\u4ece\u5c9b\u4e0a\u5bfb\u627e\u83b7\u5f97\uff0c\u795d\u4f60\u597d\u8fd0\uff01";
        gameRunning = true;
        pauseMenu = false;
        dialogX = 70;
        dialogY = 100;
        dialogWidth = 100;
        dialogHeight = 120;
        boxWidth = 46;
        boxHeight = 15;
        failTextShown = false;
        needReleaseAll = false;
        resultShown = false;
        endText = "\u4efb\u52a1\u5b8c\u6210\uff01";
        contactDamage = 30;
        effectDirY = 50;
        bossContactDamage = 100;
        soldierRows = 0;
        carrierRows = 0;
        spawnColumns = 0;
        newSection = true;
        slotLimit = 0;
        musicPlayer = null;
        musicEnabled = true;
		midlet = app;
		// Full-screen mode is switched on before the size is read, so screenWidth and screenHeight
		// are the full-screen size.
		setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        // imageLoader must exist before loadLogos, which loads its images through it.
        this.imageLoader = new ImageHelper();
        this.loadLogos();
        // The render thread is started last, so run and paint only see fields that are already
        // set.
        Thread t=new Thread(this);
        t.start();
	}
	
	 public final void run() {
        long endTime = 0;
        long startTime = 0;
        while(running) {
            startTime = System.currentTimeMillis();
            // serviceRepaints blocks until paint has run, so the time measured below covers the
            // whole update and draw of this frame.
            repaint();
            serviceRepaints();
            endTime = System.currentTimeMillis();
            if (endTime - startTime < frameDelay) {
                try {
                    // Sleeps only for the rest of the frame budget. With frameDelay 80 and a frame
                    // that took 30 ms, it sleeps 50 ms; a frame that took 80 ms or more runs the
                    // next one at once, with no catch-up.
                    Thread.sleep(frameDelay - (endTime - startTime));
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

	public final void paint(Graphics g) {
        // Updating and drawing are gated separately, so the state can advance without drawing, or
        // the last state can be redrawn while updates are paused.
        if(active) {
            // Read input states
            if(inputEnabled) {
                latchInput();
            } else {
                clearInput();
            }
            /* Update the game state. */
            updateState();
        }
        if(drawEnabled) { /* Only draw when drawing is enabled. */
       		paintState(g);
		}
    }
	
	public final void keyPressed(int keyCode) {
        if(!inputEnabled) {
            clearInput();
        } else {
            int mask = keyToMask(keyCode);
            /* Record the key in the pressed and held masks. */
            pressedKeys |= mask;
            heldKeys |= mask;
        }
        
    }
    public final void keyReleased(int keyCode) {
        if(!inputEnabled) {
            clearInput();
        } else {
            int mask = keyToMask(keyCode);
            /* Record the key in the released mask and drop it from the held mask. */
            releasedKeys |= mask;
            heldKeys &= ~mask;
        }
    }
    /**
     * Reads the latched copy (latchedPressed), not the live mask, so the result stays the same for the
     * whole update.
     */
    private static final boolean wasPressed(int mask) {
        if((latchedPressed & mask) != 0) return true;
        return false;
    }
    /**
     * Reads the latched released mask (latchedReleased).
     */
    private static final boolean wasReleased(int mask) {
        if((latchedReleased & mask) != 0) return true;
        return false;
    }
	/**
	 * Reads the latched held mask (latchedHeld).
	 */
	private static final boolean isHeld(int mask) {
        if((latchedHeld & mask) != 0) return true;
        return false;
    }
    /**
     * Drops all pending input. The latched copies are left as they are.
     */
    private static final void clearInput() {
        heldKeys = 0;
        pressedKeys = 0;
        releasedKeys = 0;
    }
    /**
     * Copies the key masks that the event callbacks fill in into the ones the game logic reads.
     * Each update then sees one fixed input state, even if key events arrive while it runs.
     */
    private static final void latchInput() {
        latchedPressed = pressedKeys;
        latchedReleased = releasedKeys;
        latchedHeld = heldKeys;

        /* Clear pressed and released queue for subsequent new input. */
        pressedKeys = 0;
        releasedKeys = 0;
    }
     /* Converts the key codes to input bit-mask values. */
    private static final int keyToMask(int keyCode) {
        int keyMask;
        switch(keyCode) {
        // device-specific key codes
        case -7:
            keyMask = 0x20000;
            break;
        case -6:
            keyMask = 0x10000;
            break;
        case -5:
            keyMask = 0x40000;
            break;
        case -4:
            keyMask = 0x8000;
            break;
        case -3:
            keyMask = 0x4000;
            break;
        case -2:
            keyMask = 0x2000;
            break;
        case -1:
            keyMask = 0x1000;
            break;
        case KEY_POUND:
            keyMask = 0x0400;
            break;
        case KEY_STAR:
            keyMask = 0x0800;
            break;
        case KEY_NUM0:
            keyMask = 0x0001;
            break;
        case KEY_NUM1:
            keyMask = 0x0002;
            break;
        case KEY_NUM2:
            keyMask = 0x0004;
            break;
        case KEY_NUM3:
            keyMask = 0x0008;
            break;
        case KEY_NUM4:
            keyMask = 0x0010;
            break;
        case KEY_NUM5:
            keyMask = 0x0020;
            break;
        case KEY_NUM6:
            keyMask = 0x0040;
            break;
        case KEY_NUM7:
            keyMask = 0x0080;
            break;
        case KEY_NUM8:
            keyMask = 0x0100;
            break;
        case KEY_NUM9:
            keyMask = 0x0200;
            break;
        // Unmapped key codes give 0, so OR-ing or clearing them leaves every mask unchanged.
        default:
            keyMask = 0x0000;
            break;
        }
        return keyMask;
    }
    private void updateState() {
         // Counts every frame in which updateState runs, whatever the current game state.
         frameCount++;
        // A state number with no case does nothing, so the game stays in that state.
        switch(gameState) {
        case 0:
            this.updateIntro();
            break;
        case 1:
            this.updateMusicPrompt();
            break;
		case 2:
            this.updateMenuLoading();
            break;
        case 3:
			this.updateMenu();
            break;
		case 4:
			this.updateCartoonLoading();
			break;
		case 5:
			this.updateCartoon();
			break;
		case 6:
			this.prepareBriefing();
            break;
		case 7:
            this.updateBriefing();
            break;
        case 8:
	    	this.updateLevelLoading();
            break;
		case 9:
			this.updateGame();
			break;
		case 10:
			this.updateReturnLoading();
			break;
        case 11:
			this.updateFailing();
			break;
        case 12:
			this.updateResult();
            break;
		case 13:
			this.updateEndingLoading();
            break;
		case 14:
			this.updateEnding();
            break;
		case 15:
			// Goes straight to state 8 when GameMIDlet.mNeedTwoZip is set. Otherwise it stays here
			// until the key mapped to 0x10000 (code -6) is latched as pressed, then moves to state
			// 2.
			if(GameMIDlet.mNeedTwoZip) { gameState = 8; }
			else if(wasPressed(0x10000)) { gameState = 2; }
			break;
        }
    }
    //=======================================================================================================
    private void resetGame() {
        campaignLevel = 0;
        totalScore = 0;
        // Same reset as resetStats, plus campaignLevel and needReleaseScene.
        shootingScore = 0;
        killScore = 0;
        bossScore = 0;
        heroHp = 500;
        // Copies the starting values from startAmmo into weaponAmmo. This relies on weaponAmmo being
        // no longer than startAmmo; both have 5 entries now.
        for(int i=0; i<weaponAmmo.length; i++) weaponAmmo[i] = startAmmo[i];
        grenadeCount = 20;
        needReleaseScene = true;
    }
    /**
     * Static reset of the per-run values; it leaves campaignLevel and needReleaseScene untouched.
     */
    private static void resetStats() {
        totalScore = 0;
        shootingScore = 0;
        killScore = 0;
        bossScore = 0;
        heroHp = 500;
        for(int i=0; i<weaponAmmo.length; i++) weaponAmmo[i] = startAmmo[i];
        grenadeCount = 20;
    }
    private void loadLogos() {
    	int i = 0;
    	logoImages = new Image[8];
        // Loads logo0 through logo7 from /Logo/ with the ".3pg" extension; changing the array size
        // changes which files are requested.
        for (i = 0; i < logoImages.length; i++) {
             logoImages[i] = imageLoader.loadImage("/Logo/logo" + (i ) + ".3pg", 0);
        }
        // Centre of the screen. For example, a 176x208 screen gives animX 88 and animY 104.
        animX = 0 + (screenWidth >>1);
        animY = 0 + (screenHeight>>1);
    }
	//===================================================================================

    private void releaseLogos() {

        if (logoImages != null) {
            for (int i = 0; i < logoImages.length; ++i) {
                if (logoImages[i] != null) {
                    logoImages[i] = null;
                }
            }
            logoImages = null;
        }

        System.gc();
    }


    private void updateIntro() {
        ++this.introTimer;

        switch (splashPhase) {
            case 0: {
                if (!wasPressed(-1) && introTimer < 50) {
                    break;
                }

                this.introTimer = 0;
                ++splashPhase;
                break;
            }
            case 1: {
                if (!wasPressed(-1) && introTimer < 50) {
                    break;
                }

                this.introTimer = 0;
                ++splashPhase;
                break;
            }
            case 2: {
                if (!wasPressed(-1) && introTimer < 50) {
                    break;
                }

                this.introTimer = 0;
                gameState = 1;
                break;
            }
        }
    }

    private void updateMusicPrompt() {
        if (wasPressed(65536) || wasPressed(262144) || wasPressed(32)) {
            this.loadStep = 0;
            this.musicSetting = 0;
            gameState = 2;
        }

        if (wasPressed(131072)) {
            this.loadStep = 0;
            this.musicSetting = 1;
            gameState = 2;
        }
    }

    private void updateMenuLoading() {
        ++this.loadStep;

        // Loading is staged by frame number so only one heavy step runs per frame; the order
        // matters, since case 20 reads menuImages loaded at frame 5, and reaching 25 moves
        // gameState to 3.
        switch (loadStep) {
            case 1: {
                GameDataStore.loadGameData();
                break;
            }
            case 3: {
                // Images from the previous screen are released before the menu set is loaded, so
                // both sets are never held in memory together.
                releaseLogos();
                if (needReleaseAll) {
                    releaseAllResources();
                    this.needReleaseAll = false;
                }
                break;
            }
            case 5: {
                loadMenuImages();
                break;
            }
            case 7: {
                prepareMenu();
                break;
            }
            case 10: {

                // Page 0 of the info screens is the fixed about text; pages from 1 are wrapped
                // help text, screenWidth - 20 wide, leaving a 10-pixel margin each side.
                infoStrings[0] = aboutLines;

                for (int i = 1; i < helpTexts.length; ++i) {
                    infoStrings[i] = TextRenderer.wrapText(
                            helpTexts[i], font2, charWidth, GameCanvas.screenWidth - 20);
                }
                break;
            }
            case 15: {
                // Sets the initial menu cursor from campaignLevel: 0 puts it on item 1, anything else
                // on item 2.
                menuSelection = (byte) (campaignLevel == 0 ? 1 : 2);
                break;
            }

            case 20: {
                // Start positions for the menu intro animation: curtainHeight begins at mid-screen,
                // handX begins off the right edge, and the labels begin one image width left of
                // the screen.
                curtainHeight = (short) (GameCanvas.screenHeight >> 1);
                handX = (short) GameCanvas.screenWidth;
                handY = (short) (GameCanvas.screenHeight - menuImages[1].getHeight());
                // The shift applies to the difference, so this centres image 5 horizontally: a
                // 240-wide screen and an 80-wide image give 80.
                panelPos[0] = (short) (GameCanvas.screenWidth - menuImages[5].getWidth() >> 1);
                panelPos[1] = (short) (GameCanvas.screenHeight >> 3);

                for (int i = 0; i < labelX.length; ++i) {
                    labelX[i] = (short) (0 - menuImages[10].getWidth());
                }

                for (int i = 0; i < labelSlideStep.length; ++i) {
                    labelSlideStep[i] = 0;
                }
                break;
            }

            case 25: {
                // 0 表示开启音乐
                if (musicSetting == 0) {
                    releaseMusic();
                    loadMusic("/Sound/game.mid", "audio/midi");
                    playMusic();
                } else {
                    pauseMusic();
                    releaseMusic();
                }

                this.levelSelectMode = false;
                this.menuTimer = 0;
                this.menuPhase = 0;

                menuPage = 0;

                gameState = 3;
                break;
            }
        }
    }

    /**
     * Menu-loader step. The story and level-select pages draw the map images, and the curtain
     * that closes them starts open on every return to the menu.
     */
    private void prepareMenu() {
        loadMapImages();
        borderClosing = false;
        borderHeight = 0;
    }

    private void loadMenuImages() {
        this.menuImages = new Image[16];
        int i = 0;

        while (i < this.menuImages.length) {
            this.menuImages[i] = this.imageLoader.loadImage("/Menu/m" + i + ".3pg", 0);
            ++i;
        }
    }

    private void releaseMenuImages() {
        if (menuImages != null) {
            for (int i = 0; i < menuImages.length; ++i) {
                if (menuImages[i] != null) {
                    menuImages[i] = null;
                }
            }
            menuImages = null;
        }

        System.gc();
    }


    private void updateMenu() {
        ++menuTimer;

        // menuPage is the active menu page: 0 is the main menu and its intro animation, and
        // after a choice it takes the value of menuSelection (1 to 7).
        switch (menuPage) {
            case 0: {
                // menuPhase steps the main menu intro: 0 slides curtainHeight to -10, 1 slides handX
                // in, 2 blinks, 3 flies the labels in, 4 waits for input, 5 blinks the chosen item
                // and then opens it.
                switch (menuPhase) {
                    case 0: {
                        if (curtainHeight > -10) {
                            curtainHeight = (short) (curtainHeight - 10);
                        } else {
                            curtainHeight = -10;
                            menuPhase = 1;
                        }
                        break;
                    }

                    case 1: {
                        // Slides in by one eighth of image 1's width per frame and stops when one
                        // eighth of the image is still off screen; the else branch snaps it
                        // exactly to that position.
                        if (handX > GameCanvas.screenWidth - menuImages[1].getWidth() + (menuImages[1].getWidth() >> 3)) {
                            handX = (short) (handX - (menuImages[1].getWidth() >> 3));
                        } else {
                            handX = (short) (GameCanvas.screenWidth - menuImages[1].getWidth() + (menuImages[1].getWidth() >> 3));
                            panelItemCount = 0;
                            menuTimer = 0;
                            menuPhase = 2;
                        }
                        break;
                    }

                    case 2: {
                        // Blinks on every odd tick; panelItemCount counts the on-phases, so after five
                        // of them the labels start to fly in.
                        if (menuTimer % 2 == 0) {
                            blinkOn = false;
                        } else {
                            blinkOn = true;
                            if (panelItemCount < 4) {
                                ++panelItemCount;
                            } else {
                                menuTimer = 0;
                                blinkOn = false;
                                menuPhase = 3;
                            }
                        }
                        break;
                    }

                    case 3: {
                        // Label i starts i ticks after label 0, giving a staggered entry. Each one
                        // steps through the labelSlideX table and holds at its last entry. Even labels
                        // use the value from the left and odd labels mirror it from screenWidth.
                        if (menuTimer >= 0) {
                            ++labelSlideStep[0];
                            if (labelSlideStep[0] > labelSlideX.length - 1) {
                                labelSlideStep[0] = (byte) (labelSlideX.length - 1);
                            }
                            labelX[0] = labelSlideX[labelSlideStep[0]];
                        }
                        if (menuTimer >= 1) {
                            ++labelSlideStep[1];
                            if (labelSlideStep[1] > labelSlideX.length - 1) {
                                labelSlideStep[1] = (byte) (labelSlideX.length - 1);
                            }
                            labelX[1] = (short) (GameCanvas.screenWidth - labelSlideX[labelSlideStep[1]]);
                        }
                        if (menuTimer >= 2) {
                            ++labelSlideStep[2];
                            if (labelSlideStep[2] > labelSlideX.length - 1) {
                                labelSlideStep[2] = (byte) (labelSlideX.length - 1);
                            }
                            labelX[2] = labelSlideX[labelSlideStep[2]];
                        }
                        if (menuTimer >= 3) {
                            ++labelSlideStep[3];
                            if (labelSlideStep[3] > labelSlideX.length - 1) {
                                labelSlideStep[3] = (byte) (labelSlideX.length - 1);
                            }
                            labelX[3] = (short) (GameCanvas.screenWidth - labelSlideX[labelSlideStep[3]]);
                        }
                        if (menuTimer >= 4) {
                            ++labelSlideStep[4];
                            if (labelSlideStep[4] > labelSlideX.length - 1) {
                                labelSlideStep[4] = (byte) (labelSlideX.length - 1);
                            }
                            labelX[4] = labelSlideX[labelSlideStep[4]];
                        }
                        if (menuTimer >= 5) {
                            ++labelSlideStep[5];
                            if (labelSlideStep[5] > labelSlideX.length - 1) {
                                labelSlideStep[5] = (byte) (labelSlideX.length - 1);
                            }
                            labelX[5] = (short) (GameCanvas.screenWidth - labelSlideX[labelSlideStep[5]]);
                        }
                        if (menuTimer >= 6) {
                            ++labelSlideStep[6];
                            if (labelSlideStep[6] > labelSlideX.length - 1) {
                                // The menu becomes interactive only when the last label, which
                                // starts latest, reaches the end of the table.
                                labelSlideStep[6] = (byte) (labelSlideX.length - 1);
                                menuPhase = 4;
                            }
                            labelX[6] = labelSlideX[labelSlideStep[6]];
                        }
                        break;
                    }

                    case 4: {
                        // showExtraOverlay is true on one tick in every 40.
                        showExtraOverlay = menuTimer % 40 == 0;

                        if (wasPressed(8192) || wasPressed(256)) {
                            // The cursor wraps through the seven items: down from 7 goes to 1, and
                            // up from 1 goes to 7.
                            menuSelection = (byte) (menuSelection < 7 ? menuSelection + 1 : 1);
                        }
                        if (wasPressed(4096) || wasPressed(4)) {
                            menuSelection = (byte) (menuSelection > 1 ? menuSelection - 1 : 7);
                        }

                        if (wasPressed(262144) || wasPressed(65536) || wasPressed(32)) {
                            menuTimer = 0;
                            showExtraOverlay = false;
                            menuPhase = 5;
                        }
                        break;
                    }

                    case 5: {
                        // The chosen item blinks for ticks 0 to 8, then its action runs once and
                        // the menu page switches to the selected item.
                        if (menuTimer < 9) {
                            if (menuTimer % 2 == 0) {
                                blinkOn = false;
                            } else {
                                blinkOn = true;
                            }
                        } else {
                            switch (menuSelection) {
                                case 1: {
                                    // 重置并保存游戏数据
                                    resetGame();
                                    GameDataStore.saveGameData();
                                    // 显示开场文字
                                    setText(openingText, (short) 190);
                                    menuTimer = 0;
                                    break;
                                }
                                // Item 3 shows missionTexts text only once all tasks are done;
                                // otherwise page 3 just waits for the back key.
                                case 3: {
                                    if (allTasksDone) {
                                        selectedLevel = 0;
                                        levelSelectMode = true;
                                        setText(missionTexts[selectedLevel], (short) 190);
                                        menuTimer = 0;
                                    } else {
                                        levelSelectMode = false;
                                    }
                                    break;
                                }
                                // Item 4 opens the info pages; infoScrollY is their
                                // vertical scroll offset, so it starts at the top.
                                case 4: {
                                    infoScrollY = 0;
                                    break;
                                }
                            }
                            menuPage = menuSelection;
                        }
                        break;
                    }
                }
                break;
            }

            case 1: {
                // Typewriter effect: one character per frame. Once six lines are shown, each new
                // line scrolls the text up one lineHeight.
                if (!typingDone) {
                    ++charIndex;

                    if (charIndex >= lines[lastLine].length()) {
                        ++lastLine;
                        charIndex = 0;

                        if (lastLine >= 6) {
                            textOffsetY -= lineHeight;
                        }
                    }

                    // When the last line is passed, the index is clamped to the final line and
                    // shown in full, so the later reads of lines[lastLine] stay in range.
                    if (lastLine >= lines.length) {
                        lastLine = lines.length - 1;
                        charIndex = lines[lastLine].length();
                        typingDone = true;
                    }

                    break;
                }

                if (!borderClosing) {
                    // Scrolling is bounded to show five lines per view: the offset ranges from 0
                    // down to -(lines.length - 5) * lineHeight.
                    moreBelow = textOffsetY > -(lines.length - 5) * lineHeight;
                    moreAbove = textOffsetY < 0;

                    if ((wasPressed(8192) || wasPressed(256)) && textOffsetY > -(lines.length - 5) * lineHeight) {
                        textOffsetY -= lineHeight;
                    }

                    if ((wasPressed(4096) || wasPressed(4)) && textOffsetY < 0) {
                        textOffsetY += lineHeight;
                    }

                    if (wasPressed(65536) || wasPressed(262144) || wasPressed(32)) {
                        borderClosing = true;
                    }
                    break;
                }

                // The confirm key starts a border animation that grows by 10 per frame up to half
                // the screen height, then hands over to gameState 4.
                if (borderHeight < GameCanvas.screenHeight >> 1) {
                    borderHeight += 10;
                } else {
                    borderHeight = GameCanvas.screenHeight >> 1;
                    borderClosing = false;
                    this.loadStep = 0;
                    this.gameState = 4;
                }
                break;
            }

            case 2: {
                gameState = 6;
                break;
            }

            case 3: {
                if (!allTasksDone) {
                    // 返回主菜单
                    if (wasPressed(131072)) {
                        menuPage = 0;
                        blinkOn = false;
                        menuPhase = 4;
                    }
                    break;
                }

                if (!typingDone) {
                    // menuTimer goes up each frame in updateMenu, so here it serves as the
                    // character index of the typewriter effect.
                    if (menuTimer >= lines[lastLine].length()) {
                        ++lastLine;
                        menuTimer = 0;

                        if (lastLine >= 6) {
                            textOffsetY -= lineHeight;
                        }
                    }

                    if (lastLine >= lines.length) {
                        lastLine = lines.length - 1;
                        menuTimer = lines[lastLine].length();
                        typingDone = true;
                    }

                    break;
                }

                if (!borderClosing) {
                    moreBelow = textOffsetY > -(lines.length - 5) * lineHeight;
                    moreAbove = textOffsetY < 0;

                    if ((wasPressed(8192) || wasPressed(256)) && textOffsetY > -(lines.length - 5) * lineHeight) {
                        textOffsetY -= lineHeight;
                    }

                    if ((wasPressed(4096) || wasPressed(4)) && textOffsetY < 0) {
                        textOffsetY += lineHeight;
                    }

                    if (wasPressed(16384) || wasPressed(16)) {
                        // Left and right cycle through the five missionTexts entries (0 to 4) with
                        // wraparound, and each change restarts the typewriter text.
                        selectedLevel = (byte) (selectedLevel > 0 ? selectedLevel - 1 : 4);
                        setText(missionTexts[selectedLevel], (short) 190);
                        menuTimer = 0;
                    }

                    if (wasPressed(32768) || wasPressed(64)) {
                        selectedLevel = (byte) (selectedLevel < 4 ? selectedLevel + 1 : 0);
                        setText(missionTexts[selectedLevel], (short) 190);
                        menuTimer = 0;
                    }

                    if (wasPressed(65536) || wasPressed(262144) || wasPressed(32)) {
                        borderClosing = true;
                    }
                    break;
                }

                if (borderHeight < GameCanvas.screenHeight >> 1) {
                    borderHeight += 10;
                } else {
                    borderHeight = GameCanvas.screenHeight >> 1;
                    borderClosing = false;
                    this.loadStep = 0;
                    // Stats are reset before switching to gameState 8.
                    resetStats();
                    this.gameState = 8;
                }
                break;
            }
            case 4: {
                // Info pages show 13 lines at a time. The pages cycle 0 to 2, and changing page
                // resets the scroll to the top.
                canScrollDown = infoScrollY > -(infoStrings[pageIndex].length - 13) * lineHeight;
                canScrollUp = infoScrollY < 0;

                if (wasPressed(65536) || wasPressed(32768) || wasPressed(64)) {
                    pageIndex = (byte) (pageIndex < 2 ? pageIndex + 1 : 0);
                    infoScrollY = 0;
                }

                if (wasPressed(16384) || wasPressed(16)) {
                    pageIndex = (byte) (pageIndex > 0 ? pageIndex - 1 : 2);
                    infoScrollY = 0;
                }

                if ((wasPressed(8192) || wasPressed(256)) && infoScrollY > -(infoStrings[pageIndex].length - 13) * lineHeight) {
                    infoScrollY -= lineHeight;
                }

                if ((wasPressed(4096) || wasPressed(4)) && infoScrollY < 0) {
                    infoScrollY += lineHeight;
                }

                // 返回主菜单
                if (wasPressed(131072)) {
                    menuPage = 0;
                    blinkOn = false;
                    menuPhase = 4;
                    pageIndex = 0;
                }
                break;
            }

            case 5: {
                // 返回主菜单
                if (wasPressed(131072)) {
                    menuPage = 0;
                    blinkOn = false;
                    menuPhase = 4;
                }
                break;
            }
            case 6:
            {
                if (wasPressed(32768) || wasPressed(64) || wasPressed(16384) || wasPressed(16)) {
                    // Toggles the sound setting between 0 (music on) and 1 (music off); confirming
                    // applies it and returns to the main menu.
                    musicSetting = (byte)(musicSetting > 0 ? 0 : 1);
                }

                if (wasPressed(65536) || wasPressed(262144) || wasPressed(32))
                {
                    // 根据当前设置处理音乐
                    if (musicSetting == 0) {
                        // 切换到音乐，开始背景音乐
                        releaseMusic();
                        loadMusic("/Sound/game.mid", "audio/midi");
                        playMusic();
                    } else {
                        // 切换到无音乐，停止背景音乐
                        pauseMusic();
                        releaseMusic();
                    }

                    menuPage = 0;
                    blinkOn = false;
                    menuPhase = 4;
                }

                // 返回主菜单
                if (wasPressed(131072)) {
                    menuPage = 0;
                    blinkOn = false;
                    menuPhase = 4;
                }
                break;
            }
            case 7: {
                        this.midlet.exit();
                break;
            }
        }
    }

    /**
     * Restarts the typewriter display at the first character with no scroll offset, and wraps text
     * to wrapWidth pixels.
     */
    private void setText(String text, short wrapWidth) {
        charIndex = 0;
        lastLine = 0;
        textOffsetY = 0;
        typingDone = false;
        lines = TextRenderer.wrapText(text, font2, charWidth, wrapWidth);
    }

    private void updateCartoonLoading() {
        ++loadStep;

        // The cartoon loads in frame-numbered stages like updateMenuLoading: the menu images are freed
        // first, and the boat sprites at frames 10 and 12 need cartoonImages loaded at frame 5.
        switch (loadStep) {
            case 1: {
                releaseMenuImages();
                pauseMusic();
                releaseMusic();
                break;
            }
            case 5: {
                loadCartoonImages();
                break;
            }
            case 10: {
                boatSprite0 = new ActorSprite("/Cartoon/Boat0.sprite", cartoonImages[2]);
                boatSprite0.visible = true;
                // Sprites are parked at (-500, -500), off screen, until they are used.
                boatSprite0.setPosition(-500, -500);
                break;
            }
            case 12: {
                boatSprite1 = new ActorSprite("/Cartoon/Boat1.sprite", cartoonImages[3]);
                boatSprite1.visible = true;
                boatSprite1.setPosition(-500, -500);
                break;
            }
            case 14: {
                heroSprite = new ActorSprite("/Sprite/s0.sprite", imageLoader.loadImage("/Sprite/s0.3pg", 0));
                heroSprite.visible = true;
                heroSprite.setPosition(-500, -500);
                break;
            }
            case 18: {
                setText(briefings[0], (short) 190);
                break;
            }
            case 20: {
                bombSprite = new ActorSprite("/EnemyShot/es1.sprite", imageLoader.loadImage("/EnemyShot/es1.3pg", 0));
                effectSprite3 = new ActorSprite("/Effect/ef3.sprite", imageLoader.loadImage("/Effect/ef3.3pg", 0));
                effectSprite3.state = 0;
                effectSprite3.visible = false;
                effectSprite0 = new ActorSprite("/Effect/ef0.sprite", imageLoader.loadImage("/Effect/ef0.3pg", 0));
                effectSprite0.state = 0;
                effectSprite0.visible = false;
                bombSprite.setPosition(-500, -500);
                effectSprite0.setPosition(-500, -500);
                effectSprite3.setPosition(-500, -500);
                effectPool = new ActorSprite[10];
                for (int i = 0; i < effectPool.length; ++i) {
                    // The effect pool holds ten copies built from effectSprite3, so effects can be
                    // shown without loading more at play time.
                    effectPool[i] = new ActorSprite(effectSprite3);
                    effectPool[i].state = 0;
                    effectPool[i].visible = false;
                }
                break;
            }
            case 22: {
                break;
            }
            case 25: {
                borderHeight = screenHeight >> 1;
                lowerBorderHeight = screenHeight >> 1;
                farLayerX = 0;
                // The background strips start side by side: the second copy of each begins one
                // image width to the right, for seamless horizontal scrolling.
                farLayerX2 = cartoonImages[0].getWidth();
                nearLayerX = 0;
                nearLayerX2 = cartoonImages[1].getWidth();
                cartoonPhase = 0;
                pathIndex = 0;

                // 0 表示开启音乐
                if (musicSetting == 0) {
                    releaseMusic();
                    loadMusic("/Sound/game.mid", "audio/midi");
                    playMusic();
                } else {
                    pauseMusic();
                    releaseMusic();
                }

                // Reaching step 25 moves gameState to 5.
                gameState = 5;
                break;
            }
        }
    }

    /**
     * Drops every cartoon image and sprite reference and releases Mover, so the memory can be
     * reclaimed by the System.gc() call.
     */
    private void releaseCartoon() {
        releaseCartoonImages();
        boatSprite0 = null;
        boatSprite1 = null;
        heroSprite = null;
        bombSprite = null;
        effectSprite0 = null;
        effectSprite3 = null;

        if (effectPool != null) {
            for (int i = 0; i < effectPool.length; ++i) {
                if (effectPool[i] != null) {
                    effectPool[i] = null;
                }
            }
            effectPool = null;
        }

        Mover.release();
        System.gc();
    }

    private void loadCartoonImages() {
        cartoonImages = new Image[4];
        int i = 0;

        while (i < cartoonImages.length) {
            cartoonImages[i] = imageLoader.loadImage("/Cartoon/c" + i + ".3pg",
           0);
            ++i;
        }
    }

    private void releaseCartoonImages() {
        if (cartoonImages != null) {
            for (int i = 0; i < cartoonImages.length; ++i) {
                if (cartoonImages[i] != null) {
                    cartoonImages[i] = null;
                }
            }
            cartoonImages = null;
        }

        System.gc();
    }

    private void updateCartoon() {
        // Scroll both background layers and wrap them around.
        farLayerX -= 2;
        farLayerX2 -= 2;
        if (farLayerX <= -cartoonImages[0].getWidth()) {
            farLayerX = cartoonImages[0].getWidth();
        }
        if (farLayerX2 <= -cartoonImages[0].getWidth()) {
            farLayerX2 = cartoonImages[0].getWidth();
        }
        nearLayerX -= 16;
        nearLayerX2 -= 16;
        if (nearLayerX <= -cartoonImages[1].getWidth()) {
            nearLayerX = cartoonImages[1].getWidth();
        }
        if (nearLayerX2 <= -cartoonImages[1].getWidth()) {
            nearLayerX2 = cartoonImages[1].getWidth();
        }
        switch (cartoonPhase) {
            case 0:
                // The curtains open in steps of 10 until they settle at 40 and 80 pixels; the
                // sprites start animating only once the upper curtain is in place.
                if (borderHeight > 40) {
                    borderHeight -= 10;
                } else {
                    borderHeight = 40;
                    boatSprite0.setAction(0);
                    boatSprite1.setAction(0);
                    heroSprite.setAction(18);
                    cartoonPhase = 1;
                }
                if (lowerBorderHeight > 80) {
                    lowerBorderHeight -= 10;
                } else {
                    lowerBorderHeight = 80;
                }
                return;
            case 1:
                boatSprite0.advanceFrame();
                boatSprite1.advanceFrame();
                heroSprite.advanceFrame();
                // The boat follows introPath one point per frame and stays on the last point when
                // the path ends.
                pathIndex++;
                if (pathIndex > introPath.length - 1) {
                    pathIndex = introPath.length - 1;
                    cartoonPhase = 2;
                }
                boatSprite0.setPosition(introPath[pathIndex][0], introPath[pathIndex][1]);
                // The hero sprite is drawn 5 pixels above the boat.
                heroSprite.setPosition(introPath[pathIndex][0], introPath[pathIndex][1] - 5);
                boatSprite1.setPosition(introPath[pathIndex][0], introPath[pathIndex][1]);
                return;
            case 2:
                boatSprite0.advanceFrame();
                boatSprite1.advanceFrame();
                heroSprite.advanceFrame();
                if (!typingDone) {
                    charIndex++;
                    if (charIndex >= lines[lastLine].length()) {
                        lastLine++;
                        charIndex = 0;
                        // From the third line onward each finished line moves the text up one line
                        // height, so only two lines stay in view while typing.
                        if (lastLine >= 2) {
                            textOffsetY -= lineHeight;
                        }
                    }
                    if (lastLine >= lines.length) {
                        lastLine = lines.length - 1;
                        charIndex = lines[lastLine].length();
                        typingDone = true;
                    }
                    return;
                }
                // Scrolling is limited between the first line (offset 0) and the last line at the
                // top, -(lines - 1) * lineHeight.
                moreBelow = textOffsetY > -(lines.length - 1) * lineHeight;
                moreAbove = textOffsetY < 0;
                if ((wasPressed(8192) || wasPressed(256)) && textOffsetY > -(lines.length - 1) * lineHeight) {
                    textOffsetY -= lineHeight;
                }
                if ((wasPressed(4096) || wasPressed(4)) && textOffsetY < 0) {
                    textOffsetY += lineHeight;
                }
                // Confirming the first text loads the second intro text and moves on to phase 3.
                if (wasPressed(65536) || wasPressed(262144)) {
                    setText(briefings[1], (short) 190);
                    cartoonPhase = 3;
                }
                return;
            case 3:
                boatSprite0.advanceFrame();
                boatSprite1.advanceFrame();
                heroSprite.advanceFrame();
                if (!typingDone) {
                    charIndex++;
                    if (charIndex >= lines[lastLine].length()) {
                        lastLine++;
                        charIndex = 0;
                        if (lastLine >= 2) {
                            textOffsetY -= lineHeight;
                        }
                    }
                    if (lastLine >= lines.length) {
                        lastLine = lines.length - 1;
                        charIndex = lines[lastLine].length();
                        typingDone = true;
                    }
                    return;
                }
                moreBelow = textOffsetY > -(lines.length - 1) * lineHeight;
                moreAbove = textOffsetY < 0;
                if ((wasPressed(8192) || wasPressed(256)) && textOffsetY > -(lines.length - 1) * lineHeight) {
                    textOffsetY -= lineHeight;
                }
                if ((wasPressed(4096) || wasPressed(4)) && textOffsetY < 0) {
                    textOffsetY += lineHeight;
                }
                if (wasPressed(65536) || wasPressed(262144)) {
                    pathIndex = 0;
                    if (bombSprite.actionIndex != 6) {
                        bombSprite.setAction(6);
                    }
                    cartoonPhase = 4;
                }
                // This key sets the menu page back to 0 during the second text.
                if (wasPressed(131072)) {
                    menuPage = 0;
                }
                return;
            case 4:
                boatSprite0.advanceFrame();
                boatSprite1.advanceFrame();
                heroSprite.advanceFrame();
                bombSprite.advanceFrame();
                pathIndex++;
                if (pathIndex > battlePath.length - 1) {
                    pathIndex = battlePath.length - 1;
                    cartoonPhase = 5;
                }
                // At path step 7 the boat changes animation and the hero moves to its second
                // pair of path coordinates, columns 4 and 5.
                if (pathIndex == 7) {
                    boatSprite0.setAction(1);
                    heroSprite.setAction(72);
                    boatSprite1.visible = false;
                }
                if (pathIndex > 7) {
                    heroSprite.setPosition(battlePath[pathIndex][4], battlePath[pathIndex][5] - 5);
                    // After step 7 hit effects appear at random points within half a frame of the
                    // boat's centre.
                    spawnEffect(effectSprite0, (byte) 0,
                            boatSprite0.posX + randomRange(-boatSprite0.frameWidth >> 1, boatSprite0.frameWidth >> 1),
                            boatSprite0.posY + randomRange(-boatSprite0.frameHeight >> 1, boatSprite0.frameHeight >> 1));
                } else {
                    spawnEffect(effectSprite3, (byte) 0, bombSprite.posX, bombSprite.posY);
                    heroSprite.setPosition(battlePath[pathIndex][0], battlePath[pathIndex][1] - 5);
                }
                boatSprite0.setPosition(battlePath[pathIndex][0], battlePath[pathIndex][1]);
                boatSprite1.setPosition(battlePath[pathIndex][0], battlePath[pathIndex][1]);
                bombSprite.setPosition(battlePath[pathIndex][2], battlePath[pathIndex][3]);
                // A pool slot returns to state 0 (free) when its animation reaches the last frame,
                // so spawnEffect can use it again.
                for (int i = 0; i < effectPool.length; i++) {
                    effectPool[i].visible = true;
                    effectPool[i].advanceFrame();
                    if (effectPool[i].frameIndex == effectPool[i].getFrameCount() - 1) {
                        effectPool[i].state = 0;
                        effectPool[i].visible = false;
                    }
                }
                return;
            case 5:
                // The curtains close in steps of 10 until each covers half the screen; then the
                // intro ends and loading of state 6 begins with loadStep reset.
                if (borderHeight < screenHeight >> 1) {
                    borderHeight += 10;
                } else {
                    borderHeight = screenHeight >> 1;
                    borderClosing = false;
                    loadStep = 0;
                    gameState = 6;
                }
                if (lowerBorderHeight < screenHeight >> 1) {
                    lowerBorderHeight += 10;
                } else {
                    lowerBorderHeight = screenHeight >> 1;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Takes the first free slot (state 0) and puts a new copy of the template effect there. When
     * every slot is busy the effect is dropped.
     */
    private void spawnEffect(ActorSprite template, byte action, int x, int y) {
        for (int i = 0; i < effectPool.length; i++) {
            if (effectPool[i].state == 0) {
                effectPool[i] = new ActorSprite(template);
                effectPool[i].state = 1;
                effectPool[i].setAction(action);
                effectPool[i].visible = true;
                effectPool[i].setPosition(x, y);
                return;
            }
        }
    }

    private void loadMapImages() {
        mapImages = new Image[2];
        for (int i = 0; i < mapImages.length; i++) {
            mapImages[i] = imageLoader.loadImage("/Begin/b" + i + ".3pg", 0);
        }
        // Centres the first map image horizontally; the shift applies to the whole difference.
        mapImageX = screenWidth - mapImages[0].getWidth() >> 1;
        mapImageY = 16;
    }

    private void releaseMapImages() {
        if (mapImages != null) {
            for (int i = 0; i < mapImages.length; i++) {
                if (mapImages[i] != null) {
                    mapImages[i] = null;
                }
            }
            mapImages = null;
        }
        System.gc();
    }

    private void prepareBriefing() {
        // The briefing text is set before the map movement starts, so it is ready once the cursor
        // stops.
        setText(missionTexts[campaignLevel], (short) 190);
        borderHeight = 0;
        loadMapImages();
        if (needReleaseAll) {
            releaseAllResources();
            needReleaseAll = false;
        }
        // Level 0 starts a new run, so progress and the first-level hint are reset.
        if (campaignLevel == 0) {
            resetStats();
            hintShown = false;
        }
        releaseMenuImages();
        // The map image is split into 4-pixel cells so that random waypoints land on multiples of
        // 4.
        int cellsX = mapImages[0].getWidth() / 4;
        int cellsY = mapImages[0].getHeight() / 4;
        // Random stops on the map, the last one is the level's own position.
        pathData = new int[5][2];
        for (int i = 0; i < pathData.length - 1; i++) {
            // The unsigned shift clears the sign bit so the remainder is never negative, and
            // multiplying by 4 snaps each stop to a 4-pixel grid inside the first map image.
            pathData[i][0] = (random.nextInt() >>> 1) % cellsX * 4;
            pathData[i][1] = (random.nextInt() >>> 1) % cellsY * 4;
        }
        pathData[pathData.length - 1][0] = dotPositions[campaignLevel][0];
        pathData[pathData.length - 1][1] = dotPositions[campaignLevel][1];
        stopIndex = 0;
        cursorMoving = true;
        gameState = 7;
    }

    private void updateBriefing() {
        if (cursorMoving) {
            // Reaching index length - 1 means the cursor has reached the last stop, the level's
            // own position.
            if (stopIndex != dotPositions.length - 1) {
                // Each frame the cursor covers a quarter of the remaining distance, so it slows
                // down near the stop; the integer division leaves it up to 3 pixels short, which
                // the tolerance below accepts.
                mapCursorX += (pathData[stopIndex][0] - mapCursorX) / 4;
                mapCursorY += (pathData[stopIndex][1] - mapCursorY) / 4;
                if (Math.abs(mapCursorX - pathData[stopIndex][0]) <= 3
                        && Math.abs(mapCursorY - pathData[stopIndex][1]) <= 3) {
                    stopIndex++;
                }
            } else {
                // The final approach halves the distance each frame, so it is accepted within 1
                // pixel of the level's position.
                mapCursorX += (pathData[stopIndex][0] - mapCursorX) / 2;
                mapCursorY += (pathData[stopIndex][1] - mapCursorY) / 2;
                if (Math.abs(mapCursorX - pathData[stopIndex][0]) <= 1
                        && Math.abs(mapCursorY - pathData[stopIndex][1]) <= 1) {
                    cursorMoving = false;
                }
            }
            // Skipping jumps straight to the level's position and ends the map movement at once.
            if (wasPressed(262144) || wasPressed(32)) {
                mapCursorX = dotPositions[campaignLevel][0];
                mapCursorY = dotPositions[campaignLevel][1];
                cursorMoving = false;
                return;
            }
        } else if (!typingDone) {
            charIndex++;
            if (charIndex >= lines[lastLine].length()) {
                lastLine++;
                charIndex = 0;
                // The briefing shows six lines before it starts scrolling up.
                if (lastLine >= 6) {
                    textOffsetY -= lineHeight;
                }
            }
            if (lastLine >= lines.length) {
                lastLine = lines.length - 1;
                charIndex = lines[lastLine].length();
                typingDone = true;
                return;
            }
        } else if (!briefingClosing) {
            // The briefing keeps five lines in view, so it scrolls at most lines - 5 line heights.
            moreBelow = textOffsetY > -(lines.length - 5) * lineHeight;
            moreAbove = textOffsetY < 0;
            if ((wasPressed(8192) || wasPressed(256)) && textOffsetY > -(lines.length - 5) * lineHeight) {
                textOffsetY -= lineHeight;
            }
            if ((wasPressed(4096) || wasPressed(4)) && textOffsetY < 0) {
                textOffsetY += lineHeight;
            }
            if (wasPressed(65536) || wasPressed(262144)) {
                // On level 0 the first confirm replaces the briefing with a hint, shown only once;
                // the next confirm closes it.
                if (campaignLevel == 0 && !hintShown) {
                    setText(firstLevelHint, (short) 190);
                    hintShown = true;
                    return;
                }
                briefingClosing = true;
                return;
            }
        } else {
            // Once the curtain covers half the screen, the music is freed and loading starts in
            // state 15 with loadStep reset.
            if (borderHeight < screenHeight >> 1) {
                borderHeight += 10;
                return;
            }
            borderHeight = screenHeight >> 1;
            briefingClosing = false;
            loadStep = 0;
            releaseMusic();
            gameState = 15;
        }
    }

    private void updateLevelLoading() {
        loadStep++;
        // Only the listed steps do any work; the other step values act as empty frames, so the
        // loading is spread over about 25 calls before play begins in state 9.
        switch (loadStep) {
            // Scene, menu and map images are freed before the level images are loaded, so both
            // sets are never held in memory together.
            case 1:
                if (needReleaseScene) {
                    releaseCartoon();
                    needReleaseScene = false;
                }
                if (levelSelectMode) {
                    releaseMenuImages();
                }
                releaseMapImages();
                return;
            case 3:
                loadHudImages();
                if (!levelSelectMode) {
                    // Map files are numbered from 1, so the level index is shifted by one.
                    initGameMap(campaignLevel + 1);
                    return;
                }
                initGameMap(selectedLevel + 1);
                return;
            case 5:
                initCamera();
                return;
            case 7:
                if (!levelSelectMode) {
                    initSpriteRes(campaignLevel);
                    return;
                }
                initSpriteRes(selectedLevel);
                return;
            case 11:
                initEffects();
                return;
            case 13:
                initActorShots();
                return;
            case 15:
                initGameSprites();
                return;
            case 17:
                initEnemyShots();
                return;
            case 19:
                initItems();
                return;
            case 21:
                initActor();
                return;
            case 22:
                initWorld();
                return;
            case 25:
                // Sound mode 0 means music on: the game track is reloaded from the start; any
                // other mode stops it and frees it.
                if (musicSetting == 0) {
                    releaseMusic();
                    loadMusic("/Sound/game.mid", "audio/midi");
                    playMusic();
                } else {
                    pauseMusic();
                    releaseMusic();
                }
                gameState = 9;
                break;
            default:
                break;
        }
    }

    private void loadHudImages() {
        hudImages = new Image[9];
        for (int i = 0; i < hudImages.length; i++) {
            hudImages[i] = imageLoader.loadImage("/Ui/ui" + i + ".3pg", 0);
        }
        grenadeHudX = screenWidth - 60;
        weaponHudX = 5;
    }

    private void releaseHudImages() {
        if (hudImages != null) {
            for (int i = 0; i < hudImages.length; i++) {
                hudImages[i] = null;
            }
            hudImages = null;
        }
        if (graySnapshot != null) {
            graySnapshot = null;
        }
    }

    private void releaseAllResources() {
        // Releases everything the level loaded, including the shake state, then asks for garbage
        // collection.
        releaseHudImages();
        releaseMap();
        releaseCamera();
        releaseSpriteTemplates();
        releaseEffects();
        releaseActorShots();
        releaseGameSprites();
        releaseEnemyShots();
        releaseItems();
        releaseWorld();
        Mover.release();
        System.gc();
    }

    private void updateGame() {
        if (gameRunning) {
            updatePickups();
            updateActor();
            updateShots();
            updateEnemies();
            updateBullets();
            updateGrenade();
            updateEffects();
            updateSpawner(!levelSelectMode ? campaignLevel : selectedLevel);
            // The total is worked out again every frame from its three parts, so the result screen
            // always adds them up.
            totalScore = shootingScore + killScore + bossScore;
            if (wasPressed(65536)) {
                // Pausing stops and frees the music; resuming from the pause menu loads it again.
                pauseMusic();
                releaseMusic();
                gameRunning = false;
                pausePage = 0;
                pauseCursor = 1;
                pauseMenu = true;
                return;
            }
        } else if (pauseMenu) {
            updatePauseMenu();
        }
    }

    private void updatePauseMenu() {
        switch (pausePage) {
            case 0:
                if (wasPressed(8192) || wasPressed(256)) {
                    // The pause menu has entries 1 to 4 and the cursor wraps at both ends;
                    // confirming selects the entry under the cursor.
                    pauseCursor = (byte) (pauseCursor < 4 ? pauseCursor + 1 : 1);
                }
                if (wasPressed(4096) || wasPressed(4)) {
                    pauseCursor = (byte) (pauseCursor > 1 ? pauseCursor - 1 : 4);
                }
                if (wasPressed(262144) || wasPressed(65536) || wasPressed(32)) {
                    pausePage = pauseCursor;
                }
                break;
            case 1:
                // Entry 1 resumes play and restarts the music if sound is on.
                if (musicSetting == 0) {
                    releaseMusic();
                    loadMusic("/Sound/game.mid", "audio/midi");
                    playMusic();
                } else {
                    pauseMusic();
                    releaseMusic();
                }
                pauseMenu = false;
                gameRunning = true;
                return;
            case 2:
                // Entry 2 stays open until any key is pressed.
                if (wasPressed(-1)) {
                    pausePage = 0;
                    return;
                }
                break;
            case 3:
                // Entry 3 enlarges the panel to the screen less a 10-pixel margin and toggles
                // sound; closing it restores the small panel.
                dialogX = 10;
                dialogY = 10;
                dialogWidth = screenWidth - 20;
                dialogHeight = screenHeight - 20;
                if (wasPressed(32768) || wasPressed(64) || wasPressed(16384) || wasPressed(16)) {
                    musicSetting = musicSetting <= 0 ? (byte) 1 : (byte) 0;
                }
                if (wasPressed(65536) || wasPressed(262144) || wasPressed(32)) {
                    dialogX = 70;
                    dialogY = 100;
                    dialogWidth = 100;
                    dialogHeight = 120;
                    pausePage = 0;
                }
                break;
            case 4:
                // Entry 4 leaves the level: resources are freed on the way back through state 2.
                gameRunning = true;
                pauseMenu = false;
                needReleaseAll = true;
                loadStep = 0;
                failTextShown = false;
                gameState = 2;
                break;
            default:
                break;
        }
    }

    private void updateFailing() {
        // The curtain closes first; input is read only after it has fully closed.
        if (!failTextShown) {
            if (borderHeight < screenHeight >> 1) {
                borderHeight += 10;
                return;
            }
            borderHeight = screenHeight >> 1;
            failTextShown = true;
            return;
        }
        // Retrying goes back to the map in the campaign, or to state 2 after a chosen level.
        if (wasPressed(65536) || wasPressed(262144) || wasPressed(32)) {
            if (!levelSelectMode) {
                needReleaseAll = true;
                gameState = 6;
            } else {
                needReleaseAll = true;
                loadStep = 0;
                failTextShown = false;
                gameState = 2;
            }
        }
        if (wasPressed(131072)) {
            needReleaseAll = true;
            loadStep = 0;
            failTextShown = false;
            gameState = 2;
        }
    }

    private void updateResult() {
        if (!resultShown) {
            if (borderHeight < screenHeight >> 1) {
                borderHeight += 10;
                return;
            }
            borderHeight = screenHeight >> 1;
            countUpScore = 0;
            resultShown = true;
            return;
        }
        // Each score counts up by one per frame, then the next one follows; a confirm key skips
        // the count in progress.
        switch (resultRow) {
            case 0:
                if (countUpScore < shootingScore) {
                    countUpScore++;
                } else {
                    countUpScore = 0;
                    resultRow = 1;
                }
                if (wasPressed(65536) || wasPressed(262144) || wasPressed(32)) {
                    countUpScore = 0;
                    resultRow = 1;
                }
                break;
            case 1:
                if (countUpScore < killScore) {
                    countUpScore++;
                } else {
                    countUpScore = 0;
                    resultRow = 2;
                }
                if (wasPressed(65536) || wasPressed(262144) || wasPressed(32)) {
                    countUpScore = 0;
                    resultRow = 2;
                }
                break;
            case 2:
                if (countUpScore < bossScore) {
                    countUpScore++;
                } else {
                    countUpScore = 0;
                    resultRow = 3;
                }
                if (wasPressed(65536) || wasPressed(262144) || wasPressed(32)) {
                    countUpScore = 0;
                    resultRow = 3;
                }
                break;
            case 3:
                if (countUpScore < totalScore) {
                    countUpScore++;
                } else {
                    countUpScore = 0;
                    resultRow = 4;
                }
                if (wasPressed(65536) || wasPressed(262144) || wasPressed(32)) {
                    countUpScore = 0;
                    resultRow = 4;
                }
                break;
            case 4:
                if (wasPressed(65536) || wasPressed(262144) || wasPressed(32)) {
                    loadStep = 0;
                    // Every cleared level gives 10 grenades, with at most 30 kept.
                    grenadeCount += 10;
                    if (grenadeCount > 30) {
                        grenadeCount = 30;
                    }
                    if (!levelSelectMode) {
                        // Level 4 is the last one: the run is scored, the level resets to 0 and
                        // the ending loads in state 13.
                        if (campaignLevel == 4) {
                            allTasksDone = true;
                            updateLeaderboard();
                            campaignLevel = 0;
                            GameDataStore.saveGameData();
                            loadStep = 0;
                            gameState = 13;
                        } else {
                            campaignLevel++;
                            // The player's hit points carry over into the next level.
                            heroHp = (short) actors[0].hitPoints;
                            GameDataStore.saveGameData();
                            loadStep = 0;
                            gameState = 10;
                        }
                    } else {
                        loadStep = 0;
                        gameState = 10;
                    }
                }
                break;
            default:
                break;
        }
    }

    private static void updateLeaderboard() {
        // The score goes into the first slot it matches or beats, the lower ones move down one,
        // then the table is saved.
        for (int i = 0; i < rankScores.length; i++) {
            if (totalScore >= rankScores[i]) {
                System.arraycopy(rankScores, i, rankScores, i + 1, rankScores.length - 1 - i);
                rankScores[i] = totalScore;
                break;
            }
        }
        GameDataStore.saveGameData();
    }

    private void updateEndingLoading() {
        loadStep++;
        // Steps between the listed cases do nothing, which gives the ending a short delay before
        // state 14 begins.
        switch (loadStep) {
            case 1:
                // Everything from the level is freed before the large ending images are loaded.
                releaseAllResources();
                return;
            case 5:
                loadEndImages();
                return;
            case 15:
                // Centres a strip twice the width of the first ending image: with a 200-pixel
                // image on a 240-pixel screen, -((400 - 240) >> 1) gives -80.
                bgX = (short) -((endImages[0].getWidth() << 1) - screenWidth >> 1);
                bgY = (short) (screenHeight - endImages[0].getHeight() >> 1);
                return;
            case 18:
                endSlideX = (short) ((screenWidth >> 1) + 20);
                endSlideY = 280;
                return;
            case 20:
                return;
            case 22:
                return;
            case 25:
                curtainHeight = (short) (screenHeight >> 1);
                endTimer = 0;
                endStep = 0;
                gameState = 14;
                break;
            default:
                break;
        }
    }

    private void loadEndImages() {
        endImages = new Image[3];
        for (int i = 0; i < endImages.length; i++) {
            endImages[i] = imageLoader.loadImage("/End/end" + i + ".3pg", 0);
        }
    }

    private void updateEnding() {
        endTimer++;
        switch (endStep) {
            case 0:
                if (curtainHeight > 80) {
                    curtainHeight -= 10;
                    return;
                }
                curtainHeight = 80;
                endStep = 1;
                return;
            case 1:
                // The end images move 4 pixels up and 2 left per frame until they reach the top.
                if (endSlideY > 0) {
                    endSlideY -= 4;
                    endSlideX -= 2;
                    return;
                }
                endSlideY = 0;
                endTimer = 0;
                charCount = 0;
                endStep = 2;
                return;
            case 2:
                // One more character appears every 10 frames, and the step ends when the timer
                // reaches 100.
                if (charCount < endText.length() && endTimer % 10 == 0) {
                    charCount++;
                }
                if (endTimer == 100) {
                    endStep = 3;
                    return;
                }
                break;
            case 3:
                if (endSlideY > -170) {
                    endSlideY -= 4;
                    endSlideX -= 2;
                    return;
                }
                endSlideY = -170;
                endTimer = 0;
                charCount = 0;
                endStep = 4;
                return;
            case 4:
                // The final slide is measured against half the screen width.
                if (curtainHeight < screenWidth >> 1) {
                    curtainHeight += 10;
                    return;
                }
                curtainHeight = (short) (screenWidth >> 1);
                loadStep = 0;
                gameState = 2;
                break;
            default:
                break;
        }
    }

    private void updateReturnLoading() {
        loadStep++;
        // The empty cases only pass time; resources are freed at step 5 and the map images
        // reloaded at step 20.
        switch (loadStep) {
            case 1:
                return;
            case 5:
                releaseAllResources();
                return;
            case 15:
                return;
            case 18:
                return;
            case 20:
                loadMapImages();
                return;
            case 22:
                return;
            case 25:
                // In the normal campaign this goes back to the map screen (state 6); after a
                // chosen level it returns to state 2 with the load counter reset.
                if (!levelSelectMode) {
                    gameState = 6;
                } else {
                    loadStep = 0;
                    gameState = 2;
                }
                break;
            default:
                break;
        }
    }

    private void initGameMap(int mapNo) {
        Log.log("===Now Init GameMap!===");
        this.stage = new MapData((byte) 2, 149, 118);
        this.stage.loadMap("/Map/" + mapNo + "/no" + mapNo + "_map.dat");
        this.stage.loadMapRects("/Map/" + mapNo + "/no" + mapNo + "_rect.dat");
        this.stage.loadSpriteData("/Map/" + mapNo + "/no" + mapNo + "_enemy.dat");
        // Map 5 takes its frames from the folder of map 4.
        if (mapNo == 5) {
            // Map 5 reads its frames from map 4's folder and uses map 4's frame count, index mapNo
            // - 2.
            this.stage.loadFrames("/Map/", mapNo - 1, mapFrameCounts[mapNo - 2]);
        } else {
            // mapFrameCounts is indexed from zero while map numbers start at 1.
            this.stage.loadFrames("/Map/", mapNo, mapFrameCounts[mapNo - 1]);
        }
        Log.log("===Init GameMap End!===");
    }

    private void releaseMap() {
        this.stage.releaseFrames();
        this.stage.releaseMapData();
        if (this.stage != null) {
            this.stage = null;
        }
    }

    /**
     * Loads only the sprite templates whose ids appear in levelSpriteIds[level]. Each id selects
     * both the slot and the resource pair sN.sprite / sN.3pg. Slots not listed stay null, and id 0
     * must be listed because initActor copies template 0.
     */
    private void initSpriteRes(int level) {
        Log.log("===Now Init GameSpriteRes!===");
        this.spriteTemplates = new ActorSprite[22];
        // level must be a valid row of levelSpriteIds. An id above 21 matches no case and is skipped
        // without any error.
        for (int i = 0; i < levelSpriteIds[level].length; i++) {
            switch (levelSpriteIds[level][i]) {
                case 0:
                    this.spriteTemplates[0] = new ActorSprite("/Sprite/s0.sprite", GameCanvas.imageLoader.loadImage("/Sprite/s0.3pg", 0));
                    // In every template, templateIndex equals the slot index. That lets initGameSprites
                    // use templateIndex as the row into spriteDefaults.
                    this.spriteTemplates[0].category = 0;
                    this.spriteTemplates[0].templateIndex = 0;
                    this.spriteTemplates[0].state = 0;
                    this.spriteTemplates[0].velocity = 6;
                    this.spriteTemplates[0].hitPoints = 500;
                    break;
                case 1:
                    this.spriteTemplates[1] = new ActorSprite("/Sprite/s1.sprite", GameCanvas.imageLoader.loadImage("/Sprite/s1.3pg", 0));
                    this.spriteTemplates[1].category = 1;
                    this.spriteTemplates[1].variant = 2;
                    this.spriteTemplates[1].templateIndex = 1;
                    this.spriteTemplates[1].state = 0;
                    this.spriteTemplates[1].hitPoints = 1000;
                    break;
                case 2:
                    this.spriteTemplates[2] = new ActorSprite("/Sprite/s2.sprite", GameCanvas.imageLoader.loadImage("/Sprite/s2.3pg", 0));
                    this.spriteTemplates[2].category = 1;
                    this.spriteTemplates[2].variant = 3;
                    this.spriteTemplates[2].templateIndex = 2;
                    this.spriteTemplates[2].state = 0;
                    this.spriteTemplates[2].hitPoints = 50;
                    break;
                case 3:
                    this.spriteTemplates[3] = new ActorSprite("/Sprite/s3.sprite", GameCanvas.imageLoader.loadImage("/Sprite/s3.3pg", 0));
                    this.spriteTemplates[3].category = 1;
                    this.spriteTemplates[3].variant = 1;
                    this.spriteTemplates[3].templateIndex = 3;
                    this.spriteTemplates[3].state = 0;
                    this.spriteTemplates[3].hitPoints = 50;
                    break;
                case 4:
                    this.spriteTemplates[4] = new ActorSprite("/Sprite/s4.sprite", GameCanvas.imageLoader.loadImage("/Sprite/s4.3pg", 0));
                    this.spriteTemplates[4].category = 1;
                    this.spriteTemplates[4].variant = 0;
                    this.spriteTemplates[4].templateIndex = 4;
                    this.spriteTemplates[4].state = 0;
                    this.spriteTemplates[4].hitPoints = 500;
                    // Only template 4 is marked hasShadow, so it is the only template whose placed
                    // copies receive a shadow record in initGameSprites.
                    this.spriteTemplates[4].hasShadow = true;
                    break;
                case 5:
                    this.spriteTemplates[5] = new ActorSprite("/Sprite/s5.sprite", GameCanvas.imageLoader.loadImage("/Sprite/s5.3pg", 0));
                    this.spriteTemplates[5].category = 2;
                    this.spriteTemplates[5].variant = 0;
                    this.spriteTemplates[5].templateIndex = 5;
                    this.spriteTemplates[5].state = 0;
                    this.spriteTemplates[5].velocity = 8;
                    this.spriteTemplates[5].hitPoints = 100;
                    break;
                case 6:
                    this.spriteTemplates[6] = new ActorSprite("/Sprite/s6.sprite", GameCanvas.imageLoader.loadImage("/Sprite/s6.3pg", 0));
                    this.spriteTemplates[6].category = 2;
                    this.spriteTemplates[6].variant = 1;
                    this.spriteTemplates[6].templateIndex = 6;
                    this.spriteTemplates[6].state = 0;
                    this.spriteTemplates[6].velocity = 4;
                    this.spriteTemplates[6].hitPoints = 100;
                    break;
                case 7:
                    this.spriteTemplates[7] = new ActorSprite("/Sprite/s7.sprite", GameCanvas.imageLoader.loadImage("/Sprite/s7.3pg", 0));
                    this.spriteTemplates[7].category = 1;
                    this.spriteTemplates[7].variant = 2;
                    this.spriteTemplates[7].templateIndex = 7;
                    this.spriteTemplates[7].state = 0;
                    this.spriteTemplates[7].hitPoints = 2000;
                    break;
                case 8:
                    this.spriteTemplates[8] = new ActorSprite("/Sprite/s8.sprite", GameCanvas.imageLoader.loadImage("/Sprite/s8.3pg", 0));
                    this.spriteTemplates[8].category = 1;
                    this.spriteTemplates[8].variant = 4;
                    this.spriteTemplates[8].templateIndex = 8;
                    this.spriteTemplates[8].state = 0;
                    this.spriteTemplates[8].hitPoints = 50;
                    break;
                case 9:
                    this.spriteTemplates[9] = new ActorSprite("/Sprite/s9.sprite", GameCanvas.imageLoader.loadImage("/Sprite/s9.3pg", 0));
                    this.spriteTemplates[9].category = 1;
                    this.spriteTemplates[9].variant = 5;
                    this.spriteTemplates[9].templateIndex = 9;
                    this.spriteTemplates[9].state = 0;
                    this.spriteTemplates[9].hitPoints = 3000;
                    break;
                case 10:
                    this.spriteTemplates[10] = new ActorSprite("/Sprite/s10.sprite", GameCanvas.imageLoader.loadImage("/Sprite/s10.3pg", 0));
                    this.spriteTemplates[10].category = 1;
                    this.spriteTemplates[10].variant = 2;
                    this.spriteTemplates[10].templateIndex = 10;
                    this.spriteTemplates[10].state = 0;
                    this.spriteTemplates[10].hitPoints = 5000;
                    break;
                case 11:
                    this.spriteTemplates[11] = new ActorSprite("/Sprite/s11.sprite", GameCanvas.imageLoader.loadImage("/Sprite/s11.3pg", 0));
                    this.spriteTemplates[11].category = 1;
                    this.spriteTemplates[11].variant = 2;
                    this.spriteTemplates[11].templateIndex = 11;
                    this.spriteTemplates[11].state = 0;
                    this.spriteTemplates[11].hitPoints = 5000;
                    break;
                case 12:
                    this.spriteTemplates[12] = new ActorSprite("/Sprite/s12.sprite", GameCanvas.imageLoader.loadImage("/Sprite/s12.3pg", 0));
                    this.spriteTemplates[12].category = 1;
                    this.spriteTemplates[12].variant = 2;
                    this.spriteTemplates[12].templateIndex = 12;
                    this.spriteTemplates[12].state = 0;
                    this.spriteTemplates[12].hitPoints = 1000;
                    break;
                case 13:
                    this.spriteTemplates[13] = new ActorSprite("/Sprite/s13.sprite", GameCanvas.imageLoader.loadImage("/Sprite/s13.3pg", 0));
                    this.spriteTemplates[13].category = 3;
                    this.spriteTemplates[13].variant = 0;
                    this.spriteTemplates[13].templateIndex = 13;
                    this.spriteTemplates[13].state = 0;
                    this.spriteTemplates[13].velocity = 2;
                    this.spriteTemplates[13].hitPoints = 1100;
                    break;
                case 14:
                    this.spriteTemplates[14] = new ActorSprite("/Sprite/s14.sprite", GameCanvas.imageLoader.loadImage("/Sprite/s14.3pg", 0));
                    this.spriteTemplates[14].category = 3;
                    this.spriteTemplates[14].variant = 1;
                    this.spriteTemplates[14].templateIndex = 14;
                    this.spriteTemplates[14].state = 0;
                    this.spriteTemplates[14].velocity = 2;
                    this.spriteTemplates[14].hitPoints = 1100;
                    break;
                case 15:
                    this.spriteTemplates[15] = new ActorSprite("/Sprite/s15.sprite", GameCanvas.imageLoader.loadImage("/Sprite/s15.3pg", 0));
                    this.spriteTemplates[15].category = 4;
                    this.spriteTemplates[15].variant = 0;
                    this.spriteTemplates[15].templateIndex = 15;
                    this.spriteTemplates[15].state = 0;
                    this.spriteTemplates[15].velocity = 2;
                    this.spriteTemplates[15].hitPoints = 20000;
                    break;
                case 16:
                    this.spriteTemplates[16] = new ActorSprite("/Sprite/s16.sprite", GameCanvas.imageLoader.loadImage("/Sprite/s16.3pg", 0));
                    this.spriteTemplates[16].category = 3;
                    this.spriteTemplates[16].variant = 2;
                    this.spriteTemplates[16].templateIndex = 16;
                    this.spriteTemplates[16].state = 0;
                    this.spriteTemplates[16].velocity = 2;
                    this.spriteTemplates[16].hitPoints = 1500;
                    break;
                case 17:
                    this.spriteTemplates[17] = new ActorSprite("/Sprite/s17.sprite", GameCanvas.imageLoader.loadImage("/Sprite/s17.3pg", 0));
                    this.spriteTemplates[17].category = 3;
                    this.spriteTemplates[17].variant = 3;
                    this.spriteTemplates[17].templateIndex = 17;
                    this.spriteTemplates[17].state = 0;
                    this.spriteTemplates[17].velocity = 2;
                    this.spriteTemplates[17].hitPoints = 1500;
                    break;
                case 18:
                    this.spriteTemplates[18] = new ActorSprite("/Sprite/s18.sprite", GameCanvas.imageLoader.loadImage("/Sprite/s18.3pg", 0));
                    this.spriteTemplates[18].category = 4;
                    this.spriteTemplates[18].variant = 1;
                    this.spriteTemplates[18].templateIndex = 18;
                    this.spriteTemplates[18].state = 0;
                    this.spriteTemplates[18].velocity = 8;
                    this.spriteTemplates[18].hitPoints = 30000;
                    break;
                case 19:
                    this.spriteTemplates[19] = new ActorSprite("/Sprite/s19.sprite", GameCanvas.imageLoader.loadImage("/Sprite/s19.3pg", 0));
                    this.spriteTemplates[19].category = 4;
                    this.spriteTemplates[19].variant = 2;
                    this.spriteTemplates[19].templateIndex = 19;
                    this.spriteTemplates[19].state = 0;
                    this.spriteTemplates[19].velocity = 2;
                    this.spriteTemplates[19].hitPoints = 50000;
                    break;
                case 20:
                    this.spriteTemplates[20] = new ActorSprite("/Sprite/s20.sprite", GameCanvas.imageLoader.loadImage("/Sprite/s20.3pg", 0));
                    this.spriteTemplates[20].category = 4;
                    this.spriteTemplates[20].variant = 3;
                    this.spriteTemplates[20].templateIndex = 20;
                    this.spriteTemplates[20].state = 0;
                    this.spriteTemplates[20].velocity = 8;
                    this.spriteTemplates[20].hitPoints = 50000;
                    break;
                case 21:
                    this.spriteTemplates[21] = new ActorSprite("/Sprite/s21.sprite", GameCanvas.imageLoader.loadImage("/Sprite/s21.3pg", 0));
                    this.spriteTemplates[21].category = 4;
                    this.spriteTemplates[21].variant = 4;
                    this.spriteTemplates[21].templateIndex = 21;
                    this.spriteTemplates[21].state = 0;
                    this.spriteTemplates[21].velocity = 2;
                    this.spriteTemplates[21].hitPoints = 50000;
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
        this.stage.loadShadowImages("/Shadow/sd");
        this.stage.shadows = new short[this.actorCount][4];
        this.actors = new ActorSprite[this.actorCount];
        // The loop starts at 1 because slot 0 is reserved for the player actor that initActor
        // creates. Row 0 of spriteData holds that actor's spawn point, and row 0 of shadows is
        // left at zero.
        for (int i = 1; i < this.actors.length; i++) {
            // Column 0 of a spriteData row is a template index. That index must be one that
            // levelSpriteIds loaded for this level, since initSpriteRes leaves every other slot null.
            this.actors[i] = new ActorSprite(this.spriteTemplates[this.stage.spriteData[i][0]]);
            // Level coordinates give the top-left corner of frame 0, but the sprite is positioned
            // by its bottom-centre. For example, a spawn at (100, 50) with a 32x40 frame is placed
            // at (116, 90).
            this.actors[i].setPosition(this.stage.spriteData[i][1] + (this.actors[i].getFrameWidth(0) >> 1), this.stage.spriteData[i][2] + this.actors[i].getFrameHeight(0));
            // -1 in the level data selects the default from spriteDefaults
            this.actors[i].rangeX = this.stage.spriteData[i][3] != -1 ? this.stage.spriteData[i][3] : spriteDefaults[this.actors[i].templateIndex][1];
            this.actors[i].rangeY = this.stage.spriteData[i][4] != -1 ? this.stage.spriteData[i][4] : spriteDefaults[this.actors[i].templateIndex][2];
            // The default hit type is narrowed to a byte. Any spriteDefaults value in column 3 must
            // therefore stay within -128..127.
            this.actors[i].hitType = this.stage.spriteData[i][5] != -1 ? (byte) this.stage.spriteData[i][5] : (byte) spriteDefaults[this.actors[i].templateIndex][3];
            // Level data stores this range in steps of 10, offset by 10. A stored 0 becomes 10 and
            // a stored 3 becomes 40. When the stored value is -1, the spriteDefaults value is used
            // unscaled.
            this.actors[i].rangeMin = this.stage.spriteData[i][6] != -1 ? this.stage.spriteData[i][6] * 10 + 10 : spriteDefaults[this.actors[i].templateIndex][4];
            // Only hasShadow sprites get a shadow record. Flag 1 in column 0 marks the record as
            // used, and columns 1 and 2 hold the shadow's top-left corner.
            if (this.actors[i].hasShadow) {
                this.stage.shadows[i][0] = 1;
                // The shadow image is centred under the sprite's anchor and then moved 10 pixels
                // further left. This relies on stage.shadowImages having been filled by loadShadowImages
                // above. For example, an anchor x of 116 with a 20-pixel-wide shadow gives 116 -
                // 10 - 10 = 96.
                this.stage.shadows[i][1] = (short) (this.stage.spriteData[i][1] + (this.actors[i].getFrameWidth(0) >> 1) - (this.stage.shadowImages[0].getWidth() >> 1) - 10);
                // The shadow's vertical centre sits on the sprite's foot line. For example, a foot
                // at y 90 with a 12-pixel-high shadow gives a top of 84.
                this.stage.shadows[i][2] = (short) (this.stage.spriteData[i][2] + this.actors[i].getFrameHeight(0) - (this.stage.shadowImages[0].getHeight() >> 1));
            } else {
                this.stage.shadows[i][0] = 0;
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
        this.actors[0].visible = true;
        this.actors[0].setPosition(this.stage.spriteData[0][1] + (this.actors[0].getFrameWidth(0) >> 1), this.stage.spriteData[0][2] + this.actors[0].getFrameHeight(0));
        // Without levelSelectMode, the starting facing comes from the static campaignLevel. With levelSelectMode, it
        // comes from selectedLevel instead. In both cases, 0 selects the pair 18 / facing 6 and any other
        // value selects 9 / facing 2.
        if (!this.levelSelectMode) {
            if (campaignLevel == 0) {
                this.actors[0].setAction(18);
                this.actors[0].facing = 6;
            } else {
                this.actors[0].setAction(9);
                this.actors[0].facing = 2;
            }
        } else if (this.selectedLevel == 0) {
            this.actors[0].setAction(18);
            this.actors[0].facing = 6;
        } else {
            this.actors[0].setAction(9);
            this.actors[0].facing = 2;
        }
        // The player's hitPoints are taken from the static heroHp rather than from the template
        // value of 500. This overrides what the copy constructor brought over from template 0.
        this.actors[0].hitPoints = heroHp;
        this.weaponSlot = 0;
        this.postHitGrace = false;
        Log.log("===Init Actor End!===");
    }

    /**
     * Loads the player shot templates and fills a pool of 40 shots, then builds the single grenade
     * entity. The sizes 40 and 1 are repeated in initWorld's allocateDrawOrder call.
     */
    private void initActorShots() {
        Log.log("===Now Init ActorShot!===");
        this.actorShotTemplates = new PositionedSprite[7];
        this.actorShotTemplates[0] = new PositionedSprite("/ActorShot/as0.sprite", imageLoader.loadImage("/ActorShot/as0.3pg", 0));
        this.actorShotTemplates[0].type = 0;
        this.actorShotTemplates[0].state = 0;
        this.actorShotTemplates[0].visible = false;
        this.actorShotTemplates[0].speed = 20;
        this.actorShotTemplates[0].damage = 40;
        this.actorShotTemplates[1] = new PositionedSprite("/ActorShot/as1.sprite", imageLoader.loadImage("/ActorShot/as1.3pg", 0));
        this.actorShotTemplates[1].type = 1;
        this.actorShotTemplates[1].state = 0;
        this.actorShotTemplates[1].visible = false;
        this.actorShotTemplates[1].speed = 0;
        this.actorShotTemplates[1].damage = 100;
        this.actorShotTemplates[2] = new PositionedSprite("/ActorShot/as2.sprite", imageLoader.loadImage("/ActorShot/as2.3pg", 0));
        this.actorShotTemplates[2].type = 2;
        this.actorShotTemplates[2].state = 0;
        this.actorShotTemplates[2].visible = false;
        this.actorShotTemplates[2].speed = 0;
        this.actorShotTemplates[2].damage = 70;
        this.actorShotTemplates[3] = new PositionedSprite("/ActorShot/as3.sprite", imageLoader.loadImage("/ActorShot/as3.3pg", 0));
        this.actorShotTemplates[3].type = 3;
        this.actorShotTemplates[3].state = 0;
        this.actorShotTemplates[3].visible = false;
        this.actorShotTemplates[3].speed = 25;
        this.actorShotTemplates[3].damage = 50;
        this.actorShotTemplates[4] = new PositionedSprite("/ActorShot/as4.sprite", imageLoader.loadImage("/ActorShot/as4.3pg", 0));
        this.actorShotTemplates[4].type = 4;
        this.actorShotTemplates[4].state = 0;
        this.actorShotTemplates[4].visible = false;
        this.actorShotTemplates[4].speed = 25;
        this.actorShotTemplates[4].damage = 20;
        this.actorShotTemplates[5] = new PositionedSprite("/ActorShot/as5.sprite", imageLoader.loadImage("/ActorShot/as5.3pg", 0));
        // Template 5 sets no state and uses -1 as its type. It is used only for slot 0 of the
        // pool below.
        this.actorShotTemplates[5].type = -1;
        this.actorShotTemplates[5].visible = true;
        this.actorShotTemplates[5].speed = 0;
        this.actorShots = new PositionedSprite[40];
        // Slot 0 of the shot pool is always built from template 5. Slots 1..39 all start as copies
        // of template 0.
        this.actorShots[0] = new PositionedSprite(this.actorShotTemplates[5]);
        for (int i = 1; i < this.actorShots.length; i++) {
            this.actorShots[i] = new PositionedSprite(this.actorShotTemplates[0]);
        }
        this.grenade = new Entity("/ActorShot/as6.sprite", imageLoader.loadImage("/ActorShot/as6.3pg", 0));
        this.grenade.state = 0;
        this.grenade.active = false;
        this.grenade.speed = 16;
        this.grenade.offsetY = -30;
        Log.log("===Init ActorShot End!===");
    }

    /**
     * Clears shot templates, the shot pool and the grenade. The pool array is shared with the scene,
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
        if (this.grenade != null) {
            this.grenade = null;
        }
    }

    /**
     * Builds six enemy shot templates and a pool of 20 shots, all started from template 0. The
     * pool size 20 is repeated in initWorld.
     */
    private void initEnemyShots() {
        Log.log("===Now Init EnemyShot!===");
        this.bulletTemplates = new PositionedSprite[6];
        this.bulletTemplates[0] = new PositionedSprite("/EnemyShot/es0.sprite", imageLoader.loadImage("/EnemyShot/es0.3pg", 0));
        this.bulletTemplates[0].type = 0;
        this.bulletTemplates[0].state = 0;
        this.bulletTemplates[0].visible = false;
        this.bulletTemplates[0].speed = 6;
        this.bulletTemplates[0].damage = 10;
        this.bulletTemplates[1] = new PositionedSprite("/EnemyShot/es1.sprite", imageLoader.loadImage("/EnemyShot/es1.3pg", 0));
        this.bulletTemplates[1].type = 1;
        this.bulletTemplates[1].state = 0;
        this.bulletTemplates[1].visible = false;
        this.bulletTemplates[1].speed = 6;
        this.bulletTemplates[1].damage = 0;
        this.bulletTemplates[2] = new PositionedSprite("/EnemyShot/es2.sprite", imageLoader.loadImage("/EnemyShot/es2.3pg", 0));
        this.bulletTemplates[2].type = 2;
        this.bulletTemplates[2].state = 0;
        this.bulletTemplates[2].visible = false;
        this.bulletTemplates[2].speed = 10;
        this.bulletTemplates[2].damage = 0;
        this.bulletTemplates[3] = new PositionedSprite("/EnemyShot/es3.sprite", imageLoader.loadImage("/EnemyShot/es3.3pg", 0));
        this.bulletTemplates[3].type = 3;
        this.bulletTemplates[3].state = 0;
        this.bulletTemplates[3].visible = false;
        this.bulletTemplates[3].speed = 10;
        this.bulletTemplates[3].damage = 0;
        // Templates 4 and 5 reuse template 1's sprite data through the copy constructor and load
        // no resources of their own. Template 1 must therefore be created before them.
        this.bulletTemplates[4] = new PositionedSprite(this.bulletTemplates[1]);
        this.bulletTemplates[4].type = 4;
        this.bulletTemplates[4].state = 0;
        this.bulletTemplates[4].visible = false;
        this.bulletTemplates[4].speed = 4;
        this.bulletTemplates[4].damage = 0;
        this.bulletTemplates[5] = new PositionedSprite(this.bulletTemplates[1]);
        this.bulletTemplates[5].type = 5;
        this.bulletTemplates[5].state = 0;
        this.bulletTemplates[5].visible = false;
        this.bulletTemplates[5].speed = 6;
        this.bulletTemplates[5].damage = 0;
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
        this.effectTemplates[0] = new TargetSprite("/Effect/ef0.sprite", imageLoader.loadImage("/Effect/ef0.3pg", 0));
        this.effectTemplates[0].type = 0;
        this.effectTemplates[0].state = 0;
        this.effectTemplates[0].visible = false;
        this.effectTemplates[0].damage = 40;
        this.effectTemplates[1] = new TargetSprite(this.effectTemplates[0]);
        this.effectTemplates[1].type = 1;
        this.effectTemplates[1].state = 0;
        this.effectTemplates[1].visible = false;
        this.effectTemplates[1].damage = 0;
        this.effectTemplates[2] = new TargetSprite("/Effect/ef1.sprite", imageLoader.loadImage("/Effect/ef1.3pg", 0));
        this.effectTemplates[2].type = 2;
        this.effectTemplates[2].state = 0;
        this.effectTemplates[2].visible = false;
        this.effectTemplates[2].damage = 30;
        this.effectTemplates[3] = new TargetSprite("/Effect/ef2.sprite", imageLoader.loadImage("/Effect/ef2.3pg", 0));
        this.effectTemplates[3].type = 3;
        this.effectTemplates[3].state = 0;
        this.effectTemplates[3].visible = false;
        this.effectTemplates[3].damage = 0;
        this.effectTemplates[4] = new TargetSprite("/Effect/ef3.sprite", imageLoader.loadImage("/Effect/ef3.3pg", 0));
        this.effectTemplates[4].type = 4;
        this.effectTemplates[4].state = 0;
        this.effectTemplates[4].visible = false;
        this.effectTemplates[4].damage = 0;
        this.effectTemplates[5] = new TargetSprite("/Effect/ef4.sprite", imageLoader.loadImage("/Effect/ef4.3pg", 0));
        this.effectTemplates[5].type = 5;
        this.effectTemplates[5].state = 0;
        this.effectTemplates[5].visible = false;
        this.effectTemplates[5].damage = 0;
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
        this.pickupTemplates = new OffsetSprite[2];
        this.pickupTemplates[0] = new OffsetSprite("/Item/i0.sprite", imageLoader.loadImage("/Item/i0.3pg", 0));
        this.pickupTemplates[0].type = 0;
        this.pickupTemplates[0].state = 0;
        this.pickupTemplates[0].visible = false;
        this.pickupTemplates[1] = new OffsetSprite("/Item/i1.sprite", imageLoader.loadImage("/Item/i1.3pg", 0));
        this.pickupTemplates[1].type = 1;
        this.pickupTemplates[1].state = 0;
        this.pickupTemplates[1].visible = false;
        this.pickups = new OffsetSprite[5];
        for (int i = 0; i < this.pickups.length; i++) {
            this.pickups[i] = new OffsetSprite(this.pickupTemplates[0]);
        }
        Log.log("===Init Item End!===");
    }

    /**
     * Clears the item templates and pool. The pool array is shared with the scene.
     */
    private void releaseItems() {
        for (int i = 0; i < this.pickupTemplates.length; i++) {
            if (this.pickupTemplates[i] != null) {
                this.pickupTemplates[i] = null;
            }
        }
        for (int i = 0; i < this.pickups.length; i++) {
            if (this.pickups[i] != null) {
                this.pickups[i] = null;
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
        this.scene = new LevelScene();
        this.scene.level = this.stage;
        this.scene.bodies = this.actors;
        this.scene.actorShots = this.actorShots;
        this.scene.grenade = this.grenade;
        this.scene.bullets = this.bullets;
        this.scene.effects = this.effects;
        this.scene.pickups = this.pickups;
        this.scene.viewport = this.camera;
        // The view is positioned before the gate state is reset.
        this.scene.centerOn(0);
        this.scene.gatesOpened = 0;
        this.scene.gateReached = false;
        this.scene.openGatePending = false;
        this.newSection = true;
        // The counts 40, 1, 20 and 20 match the sizes of actorShots, the single grenade, bullets and
        // effects. Changing any of those pool sizes requires changing the matching count here.
        this.scene.allocateDrawOrder(this.stage.layer2Count, this.actorCount, 40, 1, 20, 20);
        Log.log("===Init World End!===");
    }

    private void releaseWorld() {
        if (this.scene != null) {
            this.scene = null;
        }
    }

    /**
     * Runs once per frame. Input is read through wasPressed, isHeld and wasReleased, so key state
     * must be updated before this call and cleared after it. Everything reads and writes slot 0
     * directly, so actors[0] must always be the player.
     */
    private void updateActor() {
        // Animation ids come in blocks of nine per facing, with bases 0, 9, 18, ..., 63. Within a
        // block, +1 is the stance-1 variant, +2 the launch, +3 and +4 the moving forms and +6 the
        // dash. Each case below depends on that layout, so adding a frame to a block shifts every
        // later id.
        switch (actors[0].state) {
        case 0:
            actorShots[0].visible = false;
            // The three calls take the eight facing bases. Press and release use the stance-0 idle
            // ids and movement uses base+3, so the stance and facing survive a direction change.
            processKeyPress((byte) 0, (byte) 9, (byte) 18, (byte) 27, (byte) 36, (byte) 45, (byte) 54, (byte) 63);
            processKeyRelease((byte) 0, (byte) 9, (byte) 18, (byte) 27, (byte) 36, (byte) 45, (byte) 54, (byte) 63);
            processKeyMovement((byte) 3, (byte) 12, (byte) 21, (byte) 30, (byte) 39, (byte) 48, (byte) 57, (byte) 66);
            // Either key toggles into stance 1. The firingStance flag records which stance to return to
            // after a launch, dash or hit. The facing is kept by mapping each base id to base+1.
            if (wasPressed(262144) || wasPressed(32)) {
                actors[0].firingStance = true;
                actors[0].state = 1;
                switch (actors[0].actionIndex) {
                case 0:
                    actors[0].setAction(1);
                    break;
                case 63:
                    actors[0].setAction(64);
                    break;
                case 45:
                    actors[0].setAction(46);
                    break;
                case 27:
                    actors[0].setAction(28);
                    break;
                case 9:
                    actors[0].setAction(10);
                    break;
                case 54:
                    actors[0].setAction(55);
                    break;
                case 36:
                    actors[0].setAction(37);
                    break;
                case 18:
                    actors[0].setAction(19);
                    break;
                }
            }
            // A launch starts only while grenade.state is 0. Both idle and moving cells map to the same
            // launch id, base+2, so the facing is preserved, for example 57 -> 59.
            if (wasPressed(1) && this.grenade.state == 0) {
                actors[0].state = 2;
                switch (actors[0].actionIndex) {
                case 0:
                    actors[0].setAction(2);
                    break;
                case 3:
                    actors[0].setAction(5);
                    break;
                case 54:
                    actors[0].setAction(56);
                    break;
                case 9:
                    actors[0].setAction(11);
                    break;
                case 18:
                    actors[0].setAction(20);
                    break;
                case 12:
                    actors[0].setAction(14);
                    break;
                case 63:
                    actors[0].setAction(65);
                    break;
                case 57:
                    actors[0].setAction(59);
                    break;
                case 21:
                    actors[0].setAction(23);
                    break;
                case 66:
                    actors[0].setAction(68);
                    break;
                case 30:
                    actors[0].setAction(32);
                    break;
                case 45:
                    actors[0].setAction(47);
                    break;
                case 39:
                    actors[0].setAction(41);
                    break;
                case 36:
                    actors[0].setAction(38);
                    break;
                case 27:
                    actors[0].setAction(29);
                    break;
                case 48:
                    actors[0].setAction(50);
                    break;
                }
            }
            // Stance 0 never fires, but dash double-tap bookkeeping still advances every frame.
            updateDoubleTapDash();
            break;
        case 1:
            // Same layout as stance 0, shifted by one: idle is base+1 and moving is base+4.
            processKeyPress((byte) 1, (byte) 10, (byte) 19, (byte) 28, (byte) 37, (byte) 46, (byte) 55, (byte) 64);
            processKeyRelease((byte) 1, (byte) 10, (byte) 19, (byte) 28, (byte) 37, (byte) 46, (byte) 55, (byte) 64);
            processKeyMovement((byte) 4, (byte) 13, (byte) 22, (byte) 31, (byte) 40, (byte) 49, (byte) 58, (byte) 67);
            // Leaving stance 1 also hides the muzzle sprite, so it never stays frozen on screen in
            // stance 0.
            if (wasPressed(262144) || wasPressed(32)) {
                actors[0].firingStance = false;
                actorShots[0].visible = false;
                actors[0].state = 0;
                switch (actors[0].actionIndex) {
                case 1:
                    actors[0].setAction(0);
                    break;
                case 64:
                    actors[0].setAction(63);
                    break;
                case 19:
                    actors[0].setAction(18);
                    break;
                case 28:
                    actors[0].setAction(27);
                    break;
                case 10:
                    actors[0].setAction(9);
                    break;
                case 37:
                    actors[0].setAction(36);
                    break;
                case 46:
                    actors[0].setAction(45);
                    break;
                case 55:
                    actors[0].setAction(54);
                    break;
                }
            }
            int x = actors[0].posX;
            int y = actors[0].posY;
            // Fire pattern of the selected weapon slot; between volleys the muzzle sprite follows the player
            switch (this.weaponSlot) {
            case 0:
                // Slot 0 fires on even frames and never spends weaponAmmo, so it is the fallback
                // weapon that every empty slot drops back to.
                if (frameCount % 2 == 0) {
                    switch (actors[0].facing) {
                    case 1:
                        // TrigTable values are scaled by 256. speed*cos >> 8 gives a whole-pixel
                        // velocity component, so a diagonal shot at speed 20 moves about 20/sqrt2
                        // on each axis. Negating before the shift rounds toward minus infinity, so
                        // mirrored diagonals can differ by one pixel.
                        spawnPlayerShot((byte) 0, (byte) 7, x - 16, y - 9, -(20 * TrigTable.cos(45)) >> 8, -(20 * TrigTable.sin(45)) >> 8);
                        showMuzzle((byte) 7, x - 21, y - 11);
                        break;
                    case 2:
                        spawnPlayerShot((byte) 0, (byte) 1, x + 5, y - 5, 0, -20);
                        showMuzzle((byte) 1, x + 6, y - 21);
                        break;
                    case 3:
                        spawnPlayerShot((byte) 0, (byte) 5, x + 18, y - 9, 20 * TrigTable.cos(45) >> 8, -(20 * TrigTable.sin(45)) >> 8);
                        showMuzzle((byte) 5, x + 21, y - 11);
                        break;
                    case 4:
                        spawnPlayerShot((byte) 0, (byte) 3, x - 10, y + 5, -20, 0);
                        showMuzzle((byte) 3, x - 30, y + 7);
                        break;
                    case 6:
                        spawnPlayerShot((byte) 0, (byte) 2, x + 10, y + 5, 20, 0);
                        showMuzzle((byte) 2, x + 30, y + 7);
                        break;
                    case 7:
                        spawnPlayerShot((byte) 0, (byte) 6, x - 8, y + 17, -(20 * TrigTable.cos(45)) >> 8, 20 * TrigTable.sin(45) >> 8);
                        showMuzzle((byte) 6, x - 13, y + 26);
                        break;
                    case 8:
                        spawnPlayerShot((byte) 0, (byte) 0, x - 5, y + 5, 0, 20);
                        showMuzzle((byte) 0, x - 4, y + 29);
                        break;
                    case 9:
                        spawnPlayerShot((byte) 0, (byte) 4, x + 10, y + 17, 20 * TrigTable.cos(45) >> 8, 20 * TrigTable.sin(45) >> 8);
                        showMuzzle((byte) 4, x + 13, y + 26);
                        break;
                    }
                } else {
                    // On frames without a volley, once the muzzle animation has played its last
                    // step it is hidden. The break leaves the weapon switch, so the launch check
                    // below still runs.
                    if (actorShots[0].frameIndex == actorShots[0].getFrameCount() - 1) {
                        actorShots[0].visible = false;
                        break;
                    }

                    // Otherwise the muzzle is hidden but keeps following the player, using the same offsets
                    // showMuzzle used on the firing frame.
                    switch (actors[0].facing) {
                    case 1:
                        hideMuzzle(x - 21, y - 11);
                        break;
                    case 2:
                        hideMuzzle(x + 6, y - 21);
                        break;
                    case 3:
                        hideMuzzle(x + 21, y - 11);
                        break;
                    case 4:
                        hideMuzzle(x - 30, y + 7);
                        break;
                    case 6:
                        hideMuzzle(x + 30, y + 7);
                        break;
                    case 7:
                        hideMuzzle(x - 13, y + 26);
                        break;
                    case 8:
                        hideMuzzle(x - 4, y + 29);
                        break;
                    case 9:
                        hideMuzzle(x + 13, y + 26);
                        break;
                    }
                }
                break;
            case 1:
                // Slot 1 fires once every 9 frames. Its shots get zero velocity and are placed far
                // from the player, so they appear at a distance in the facing direction rather
                // than travelling.
                if (frameCount % 9 == 0) {
                    switch (actors[0].facing) {
                    case 1:
                        spawnPlayerShot((byte) 1, (byte) 7, x - 62, y - 37, 0, 0);
                        showMuzzle((byte) 7, x - 21, y - 11);
                        break;
                    case 2:
                        spawnPlayerShot((byte) 1, (byte) 1, x + 4 + 2, y - 41 - 5, 0, 0);
                        showMuzzle((byte) 1, x + 6, y - 21);
                        break;
                    case 3:
                        spawnPlayerShot((byte) 1, (byte) 5, x + 62, y - 37, 0, 0);
                        showMuzzle((byte) 5, x + 21, y - 11);
                        break;
                    case 4:
                        spawnPlayerShot((byte) 1, (byte) 3, x - 53 - 20 - 10 + 4, y + 53 - 31, 0, 0);
                        showMuzzle((byte) 3, x - 30, y + 7);
                        break;
                    case 6:
                        spawnPlayerShot((byte) 1, (byte) 2, x + 53 + 20 + 10 - 4, y + 53 - 31, 0, 0);
                        showMuzzle((byte) 2, x + 30, y + 7);
                        break;
                    case 7:
                        spawnPlayerShot((byte) 1, (byte) 6, x - 54 - 3, y + 81, 0, 0);
                        showMuzzle((byte) 6, x - 13, y + 26);
                        break;
                    case 8:
                        spawnPlayerShot((byte) 1, (byte) 0, x - 6 + 2, y - 14 + 96 + 5, 0, 0);
                        showMuzzle((byte) 0, x - 4, y + 29);
                        break;
                    case 9:
                        spawnPlayerShot((byte) 1, (byte) 4, x + 54 + 3, y + 81, 0, 0);
                        showMuzzle((byte) 4, x + 13, y + 26);
                        break;
                    }

                    // Each volley spends one unit of this slot's weaponAmmo. The volley that finds
                    // it already at 0 still fires, then drops back to slot 0, so a slot holding n
                    // fires n+1 volleys.
                    if (weaponAmmo[this.weaponSlot] > 0) {
                        weaponAmmo[this.weaponSlot]--;
                    } else {
                        weaponAmmo[this.weaponSlot] = 0;
                        this.weaponSlot = 0;
                    }
                } else {
                    if (actorShots[0].frameIndex == actorShots[0].getFrameCount() - 1) {
                        actorShots[0].visible = false;
                        break;
                    }

                    switch (actors[0].facing) {
                    case 1:
                        hideMuzzle(x - 21, y - 11);
                        break;
                    case 2:
                        hideMuzzle(x + 6, y - 21);
                        break;
                    case 3:
                        hideMuzzle(x + 21, y - 11);
                        break;
                    case 4:
                        hideMuzzle(x - 30, y + 7);
                        break;
                    case 6:
                        hideMuzzle(x + 30, y + 7);
                        break;
                    case 7:
                        hideMuzzle(x - 13, y + 26);
                        break;
                    case 8:
                        hideMuzzle(x - 4, y + 29);
                        break;
                    case 9:
                        hideMuzzle(x + 13, y + 26);
                        break;
                    }
                }
                break;
            case 2:
                // Slot 2 fires on even frames at speed 8, slower than slot 0, with spawn points
                // pushed well ahead of the player.
                if (frameCount % 2 == 0) {
                    switch (actors[0].facing) {
                    case 1:
                        spawnPlayerShot((byte) 2, (byte) 7, x - 38, y - 37, -(8 * TrigTable.cos(45)) >> 8, -(8 * TrigTable.sin(45)) >> 8);
                        showMuzzle((byte) 7, x - 21, y - 11);
                        break;
                    case 2:
                        spawnPlayerShot((byte) 2, (byte) 1, x + 4, y - 41, 0, -8);
                        showMuzzle((byte) 1, x + 6, y - 21);
                        break;
                    case 3:
                        spawnPlayerShot((byte) 2, (byte) 5, x + 38, y - 37, 8 * TrigTable.cos(45) >> 8, -(8 * TrigTable.sin(45)) >> 8);
                        showMuzzle((byte) 5, x + 21, y - 11);
                        break;
                    case 4:
                        spawnPlayerShot((byte) 2, (byte) 3, x - 24 - 20, y + 1, -8, 0);
                        showMuzzle((byte) 3, x - 30, y + 7);
                        break;
                    case 6:
                        spawnPlayerShot((byte) 2, (byte) 2, x + 24 + 20, y + 1, 8, 0);
                        showMuzzle((byte) 2, x + 30, y + 7);
                        break;
                    case 7:
                        spawnPlayerShot((byte) 2, (byte) 6, x - 30, y + 33, -(8 * TrigTable.cos(45)) >> 8, 8 * TrigTable.sin(45) >> 8);
                        showMuzzle((byte) 6, x - 13, y + 26);
                        break;
                    case 8:
                        spawnPlayerShot((byte) 2, (byte) 0, x - 6, y - 14 + 48, 0, 8);
                        showMuzzle((byte) 0, x - 4, y + 29);
                        break;
                    case 9:
                        spawnPlayerShot((byte) 2, (byte) 4, x + 30, y + 33, 8 * TrigTable.cos(45) >> 8, 8 * TrigTable.sin(45) >> 8);
                        showMuzzle((byte) 4, x + 13, y + 26);
                        break;
                    }

                    if (weaponAmmo[this.weaponSlot] > 0) {
                        weaponAmmo[this.weaponSlot]--;
                    } else {
                        weaponAmmo[this.weaponSlot] = 0;
                        this.weaponSlot = 0;
                    }
                } else {
                    if (actorShots[0].frameIndex == actorShots[0].getFrameCount() - 1) {
                        actorShots[0].visible = false;
                        break;
                    }

                    switch (actors[0].facing) {
                    case 1:
                        hideMuzzle(x - 21, y - 11);
                        break;
                    case 2:
                        hideMuzzle(x + 6, y - 21);
                        break;
                    case 3:
                        hideMuzzle(x + 21, y - 11);
                        break;
                    case 4:
                        hideMuzzle(x - 30, y + 7);
                        break;
                    case 6:
                        hideMuzzle(x + 30, y + 7);
                        break;
                    case 7:
                        hideMuzzle(x - 13, y + 26);
                        break;
                    case 8:
                        hideMuzzle(x - 4, y + 29);
                        break;
                    case 9:
                        hideMuzzle(x + 13, y + 26);
                        break;
                    }
                }
                break;
            case 3:
                // Slot 3 fires every frame. Even frames fire one line and show the muzzle, and odd
                // frames fire a second line offset sideways by a few pixels. Only even frames
                // spend weaponAmmo, so each unit pays for two shots.
                if (frameCount % 2 == 0) {
                    switch (actors[0].facing) {
                    case 1:
                        // The offsets are written as sums so that the two lines mirror each other.
                        // Here, x-28+3+17 is x-8 on even frames, and on odd frames x-28-3+17 is
                        // x-14.
                        spawnPlayerShot((byte) 3, (byte) 7, x - 28 + 3 + 17, y - 17 - 3 + 17, -(25 * TrigTable.cos(45)) >> 8, -(25 * TrigTable.sin(45)) >> 8);
                        showMuzzle((byte) 7, x - 21, y - 11);
                        break;
                    case 2:
                        spawnPlayerShot((byte) 3, (byte) 1, x + 10, y - 5, 0, -25);
                        showMuzzle((byte) 1, x + 6, y - 21);
                        break;
                    case 3:
                        spawnPlayerShot((byte) 3, (byte) 5, x + 28 - 3 - 17, y - 17 - 3 + 17, 25 * TrigTable.cos(45) >> 8, -(25 * TrigTable.sin(45)) >> 8);
                        showMuzzle((byte) 5, x + 21, y - 11);
                        break;
                    case 4:
                        spawnPlayerShot((byte) 3, (byte) 3, x - 10, y + 3, -25, 0);
                        showMuzzle((byte) 3, x - 30, y + 7);
                        break;
                    case 6:
                        spawnPlayerShot((byte) 3, (byte) 2, x + 10, y + 3, 25, 0);
                        showMuzzle((byte) 2, x + 30, y + 7);
                        break;
                    case 7:
                        spawnPlayerShot((byte) 3, (byte) 6, x - 18 - 3 + 17, y + 29 - 3 - 17, -(25 * TrigTable.cos(45)) >> 8, 25 * TrigTable.sin(45) >> 8);
                        showMuzzle((byte) 6, x - 13, y + 26);
                        break;
                    case 8:
                        spawnPlayerShot((byte) 3, (byte) 0, x - 7, y + 5, 0, 25);
                        showMuzzle((byte) 0, x - 4, y + 29);
                        break;
                    case 9:
                        spawnPlayerShot((byte) 3, (byte) 4, x + 18 + 3 - 17, y + 29 - 3 - 17, 25 * TrigTable.cos(45) >> 8, 25 * TrigTable.sin(45) >> 8);
                        showMuzzle((byte) 4, x + 13, y + 26);
                        break;
                    }

                    if (weaponAmmo[this.weaponSlot] > 0) {
                        weaponAmmo[this.weaponSlot]--;
                    } else {
                        weaponAmmo[this.weaponSlot] = 0;
                        this.weaponSlot = 0;
                    }
                } else {
                    // This weapon also fires on odd frames, slightly offset
                    switch (actors[0].facing) {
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
                    switch (actors[0].facing) {
                    case 1:
                        for (int i = 3; i >= 0; i--) {
                            // For up-left the base is 195, so the four angles are 255, 235, 215
                            // and 195, about a centre of 225.
                            spawnPlayerShot((byte) 4, (byte) 7, x - 10, y, TrigTable.cos(195 + i * 20) * 25 >> 8, TrigTable.sin(195 + i * 20) * 25 >> 8);
                        }
                        showMuzzle((byte) 7, x - 21, y - 11);
                        break;
                    case 2:
                        for (int i = 3; i >= 0; i--) {
                            spawnPlayerShot((byte) 4, (byte) 1, x + 6, y - 5, TrigTable.cos(240 + i * 20) * 25 >> 8, TrigTable.sin(240 + i * 20) * 25 >> 8);
                        }
                        showMuzzle((byte) 1, x + 6, y - 21);
                        break;
                    case 3:
                        for (int i = 3; i >= 0; i--) {
                            spawnPlayerShot((byte) 4, (byte) 5, x + 10, y, TrigTable.cos(285 + i * 20) * 25 >> 8, TrigTable.sin(285 + i * 20) * 25 >> 8);
                        }
                        showMuzzle((byte) 5, x + 21, y - 11);
                        break;
                    case 4:
                        for (int i = 3; i >= 0; i--) {
                            spawnPlayerShot((byte) 4, (byte) 3, x - 10, y + 5, TrigTable.cos(150 + i * 20) * 25 >> 8, TrigTable.sin(150 + i * 20) * 25 >> 8);
                        }
                        showMuzzle((byte) 3, x - 30, y + 7);
                        break;
                    case 6:
                        for (int i = 3; i >= 0; i--) {
                            // For right the base is -30, so the angles are 30, 10, -10 and -30,
                            // centred on 0. This relies on TrigTable accepting negative degrees.
                            spawnPlayerShot((byte) 4, (byte) 2, x + 10, y + 5, TrigTable.cos(-30 + i * 20) * 25 >> 8, TrigTable.sin(-30 + i * 20) * 25 >> 8);
                        }
                        showMuzzle((byte) 2, x + 30, y + 7);
                        break;
                    case 7:
                        for (int i = 3; i >= 0; i--) {
                            spawnPlayerShot((byte) 4, (byte) 6, x, y + 10, TrigTable.cos(105 + i * 20) * 25 >> 8, TrigTable.sin(105 + i * 20) * 25 >> 8);
                        }
                        showMuzzle((byte) 6, x - 13, y + 26);
                        break;
                    case 8:
                        for (int i = 3; i >= 0; i--) {
                            spawnPlayerShot((byte) 4, (byte) 0, x - 4, y + 5, TrigTable.cos(60 + i * 20) * 25 >> 8, TrigTable.sin(60 + i * 20) * 25 >> 8);
                        }
                        showMuzzle((byte) 0, x - 4, y + 29);
                        break;
                    case 9:
                        for (int i = 3; i >= 0; i--) {
                            spawnPlayerShot((byte) 4, (byte) 4, x, y + 10, TrigTable.cos(15 + i * 20) * 25 >> 8, TrigTable.sin(15 + i * 20) * 25 >> 8);
                        }
                        showMuzzle((byte) 4, x + 13, y + 26);
                        break;
                    }

                    // Four shots per volley cost four units. A remainder below 4 goes to zero or
                    // negative, and the next volley clears it to 0 and returns to slot 0.
                    if (weaponAmmo[this.weaponSlot] > 0) {
                        weaponAmmo[this.weaponSlot] -= 4;
                    } else {
                        weaponAmmo[this.weaponSlot] = 0;
                        this.weaponSlot = 0;
                    }
                } else {
                    if (actorShots[0].frameIndex == actorShots[0].getFrameCount() - 1) {
                        actorShots[0].visible = false;
                        break;
                    }

                    switch (actors[0].facing) {
                    case 1:
                        hideMuzzle(x - 21, y - 11);
                        break;
                    case 2:
                        hideMuzzle(x + 6, y - 21);
                        break;
                    case 3:
                        hideMuzzle(x + 21, y - 11);
                        break;
                    case 4:
                        hideMuzzle(x - 30, y + 7);
                        break;
                    case 6:
                        hideMuzzle(x + 30, y + 7);
                        break;
                    case 7:
                        hideMuzzle(x - 13, y + 26);
                        break;
                    case 8:
                        hideMuzzle(x - 4, y + 29);
                        break;
                    case 9:
                        hideMuzzle(x + 13, y + 26);
                        break;
                    }
                }
                break;
            }

            // Same launch rule as in stance 0, mapping the stance-1 idle and moving cells to
            // base+2, for example 64 -> 65.
            if (wasPressed(1) && this.grenade.state == 0) {
                actors[0].state = 2;
                switch (actors[0].actionIndex) {
                case 1:
                    actors[0].setAction(2);
                    break;
                case 4:
                    actors[0].setAction(5);
                    break;
                case 10:
                    actors[0].setAction(11);
                    break;
                case 13:
                    actors[0].setAction(14);
                    break;
                case 19:
                    actors[0].setAction(20);
                    break;
                case 22:
                    actors[0].setAction(23);
                    break;
                case 28:
                    actors[0].setAction(29);
                    break;
                case 31:
                    actors[0].setAction(32);
                    break;
                case 37:
                    actors[0].setAction(38);
                    break;
                case 40:
                    actors[0].setAction(41);
                    break;
                case 46:
                    actors[0].setAction(47);
                    break;
                case 49:
                    actors[0].setAction(50);
                    break;
                case 55:
                    actors[0].setAction(56);
                    break;
                case 58:
                    actors[0].setAction(59);
                    break;
                case 64:
                    actors[0].setAction(65);
                    break;
                case 67:
                    actors[0].setAction(68);
                    break;
                }
            }
            // Placed after the launch check so that dash windows advance even on the frame the stance
            // changes.
            updateDoubleTapDash();
            break;
        case 2: {
            actorShots[0].visible = false;
            int frame = actors[0].frameIndex;
            // The animation position is read once and reused by setFrame below, so a direction
            // change mid-launch keeps the same point in the new animation. The grenade leaves
            // three frames before the end. That frame returns to the stance saved in firingStance, and
            // the break skips movement for it.
            if (frame == actors[0].getFrameCount() - 3) {
                switch (actors[0].facing) {
                case 1:
                    if (actors[0].firingStance) {
                        actors[0].state = 1;
                        actors[0].setAction(64);
                    } else {
                        actors[0].state = 0;
                        actors[0].setAction(63);
                    }

                    // Grenade speed is grenade.speed in pixels per frame along the facing, with
                    // diagonals scaled by cos/sin 45 >> 8. The spawn offsets are not mirrored;
                    // each facing has its own.
                    this.throwGrenade(actors[0].posX + 5, actors[0].posY - 5, -(this.grenade.speed * TrigTable.cos(45)) >> 8, -(this.grenade.speed * TrigTable.sin(45)) >> 8);
                    break;
                case 2:
                    if (actors[0].firingStance) {
                        actors[0].state = 1;
                        actors[0].setAction(10);
                    } else {
                        actors[0].state = 0;
                        actors[0].setAction(9);
                    }

                    this.throwGrenade(actors[0].posX - 5, actors[0].posY - 5, 0, -this.grenade.speed);
                    break;
                case 3:
                    if (actors[0].firingStance) {
                        actors[0].state = 1;
                        actors[0].setAction(46);
                    } else {
                        actors[0].state = 0;
                        actors[0].setAction(45);
                    }

                    this.throwGrenade(actors[0].posX - 5, actors[0].posY - 5, this.grenade.speed * TrigTable.cos(45) >> 8, -(this.grenade.speed * TrigTable.sin(45)) >> 8);
                    break;
                case 4:
                    if (actors[0].firingStance) {
                        actors[0].state = 1;
                        actors[0].setAction(28);
                    } else {
                        actors[0].state = 0;
                        actors[0].setAction(27);
                    }

                    this.throwGrenade(actors[0].posX - 12, actors[0].posY - 5, -this.grenade.speed, 0);
                    break;
                case 6:
                    if (actors[0].firingStance) {
                        actors[0].state = 1;
                        actors[0].setAction(19);
                    } else {
                        actors[0].state = 0;
                        actors[0].setAction(18);
                    }

                    this.throwGrenade(actors[0].posX + 12, actors[0].posY - 5, this.grenade.speed, 0);
                    break;
                case 7:
                    if (actors[0].firingStance) {
                        actors[0].state = 1;
                        actors[0].setAction(55);
                    } else {
                        actors[0].state = 0;
                        actors[0].setAction(54);
                    }

                    this.throwGrenade(actors[0].posX - 8, actors[0].posY - 5, -(this.grenade.speed * TrigTable.cos(45)) >> 8, this.grenade.speed * TrigTable.sin(45) >> 8);
                    break;
                case 8:
                    if (actors[0].firingStance) {
                        actors[0].state = 1;
                        actors[0].setAction(1);
                    } else {
                        actors[0].state = 0;
                        actors[0].setAction(0);
                    }

                    this.throwGrenade(actors[0].posX + 5, actors[0].posY - 5, 0, this.grenade.speed);
                    break;
                case 9:
                    if (actors[0].firingStance) {
                        actors[0].state = 1;
                        actors[0].setAction(37);
                    } else {
                        actors[0].state = 0;
                        actors[0].setAction(36);
                    }

                    this.throwGrenade(actors[0].posX + 8, actors[0].posY - 5, this.grenade.speed * TrigTable.cos(45) >> 8, this.grenade.speed * TrigTable.sin(45) >> 8);
                    break;
                default:
                    break;
                }
                break;
            }

            // While launching, the player can still move at its normal velocity. Two key codes map
            // to each straight direction and one to each diagonal. latchedHeld is cut down to the first
            // direction key held, so the later tests fail.
            if (this.isHeld(8192) || this.isHeld(256)) {
                latchedHeld = 8192;
                actors[0].facing = 8;
                actors[0].stepY = actors[0].velocity;
                // The move is applied before tile resolution, so each resolveTiles call pushes the
                // body back out of walls for the axis or diagonal just moved.
                this.scene.moveBodyClamped(0, 0, actors[0].stepY, 0);
                actors[0].setAction(5);
                actors[0].setFrame(frame);
                this.scene.resolveTilesDown(0, (byte) 0, (byte) 1);
            }

            if (this.isHeld(4096) || this.isHeld(4)) {
                latchedHeld = 4096;
                actors[0].facing = 2;
                actors[0].stepY = -actors[0].velocity;
                this.scene.moveBodyClamped(0, 0, actors[0].stepY, 0);
                actors[0].setAction(14);
                actors[0].setFrame(frame);
                this.scene.resolveTilesUp(0, 0, 1);
            }

            if (this.isHeld(32768) || this.isHeld(64)) {
                latchedHeld = 32768;
                actors[0].facing = 6;
                actors[0].stepX = actors[0].velocity;
                this.scene.moveBodyClamped(0, actors[0].stepX, 0, 0);
                actors[0].setAction(23);
                actors[0].setFrame(frame);
                this.scene.resolveTilesRight(0, 0, 1);
            }

            if (this.isHeld(16384) || this.isHeld(16)) {
                latchedHeld = 16384;
                actors[0].facing = 4;
                actors[0].stepX = -actors[0].velocity;
                this.scene.moveBodyClamped(0, actors[0].stepX, 0, 0);
                actors[0].setAction(32);
                actors[0].setFrame(frame);
                this.scene.resolveTilesLeft(0, 0, 1);
            }

            if (this.isHeld(512)) {
                latchedHeld = 512;
                actors[0].facing = 9;
                // Diagonal steps are velocity*sin45 >> 8 on each axis. With velocity 4 that rounds
                // down to 2 per axis, so diagonal travel is no faster than straight travel.
                actors[0].stepX = actors[0].velocity * TrigTable.sin(45) >> 8;
                actors[0].stepY = actors[0].velocity * TrigTable.sin(45) >> 8;
                this.scene.moveBodyClamped(0, actors[0].stepX, actors[0].stepY, 0);
                actors[0].setAction(41);
                actors[0].setFrame(frame);
                this.scene.resolveTilesDownRight(0, 1);
            }

            if (this.isHeld(8)) {
                latchedHeld = 8;
                actors[0].facing = 3;
                actors[0].stepX = actors[0].velocity * TrigTable.sin(45) >> 8;
                actors[0].stepY = -(actors[0].velocity * TrigTable.sin(45)) >> 8;
                this.scene.moveBodyClamped(0, actors[0].stepX, actors[0].stepY, 0);
                actors[0].setAction(50);
                actors[0].setFrame(frame);
                this.scene.resolveTilesUpRight(0, 1);
            }

            if (this.isHeld(128)) {
                latchedHeld = 128;
                actors[0].facing = 7;
                actors[0].stepX = -(actors[0].velocity * TrigTable.sin(45)) >> 8;
                actors[0].stepY = actors[0].velocity * TrigTable.sin(45) >> 8;
                this.scene.moveBodyClamped(0, actors[0].stepX, actors[0].stepY, 0);
                actors[0].setAction(59);
                actors[0].setFrame(frame);
                this.scene.resolveTilesDownLeft(0, 1);
            }

            if (this.isHeld(2)) {
                latchedHeld = 2;
                actors[0].facing = 1;
                actors[0].stepX = -(actors[0].velocity * TrigTable.sin(45)) >> 8;
                actors[0].stepY = -(actors[0].velocity * TrigTable.sin(45)) >> 8;
                this.scene.moveBodyClamped(0, actors[0].stepX, actors[0].stepY, 0);
                actors[0].setAction(68);
                actors[0].setFrame(frame);
                this.scene.resolveTilesUpLeft(0, 1);
            }

            // On release only the axis belonging to that key is zeroed, and the animation drops
            // back to the launch id, base+2, of that facing at the same frame position.
            if (this.wasReleased(8192) || this.wasReleased(256)) {
                actors[0].stepY = 0;
                actors[0].setAction(2);
                actors[0].setFrame(frame);
            }

            if (this.wasReleased(4096) || this.wasReleased(4)) {
                actors[0].stepY = 0;
                actors[0].setAction(11);
                actors[0].setFrame(frame);
            }

            if (this.wasReleased(32768) || this.wasReleased(64)) {
                actors[0].stepX = 0;
                actors[0].setAction(20);
                actors[0].setFrame(frame);
            }

            if (this.wasReleased(16384) || this.wasReleased(16)) {
                actors[0].stepX = 0;
                actors[0].setAction(29);
                actors[0].setFrame(frame);
            }

            // A diagonal release zeroes both axes, even if a straight key on one of them is still
            // held. That key's hold branch sets the axis again next frame.
            if (this.wasReleased(512)) {
                actors[0].stepX = 0;
                actors[0].stepY = 0;
                actors[0].setAction(38);
                actors[0].setFrame(frame);
            }

            if (this.wasReleased(8)) {
                actors[0].stepX = 0;
                actors[0].stepY = 0;
                actors[0].setAction(47);
                actors[0].setFrame(frame);
            }

            if (this.wasReleased(128)) {
                actors[0].stepX = 0;
                actors[0].stepY = 0;
                actors[0].setAction(56);
                actors[0].setFrame(frame);
            }

            if (this.wasReleased(2)) {
                actors[0].stepX = 0;
                actors[0].stepY = 0;
                actors[0].setAction(65);
                actors[0].setFrame(frame);
            }
            break;
        }
        // The dash direction comes from actionIndex. The dash animation ids are base+6 of each
        // facing block, 6, 15, ..., 69.
        case 3:
            actorShots[0].visible = false;
            switch (actors[0].actionIndex) {
            case 6:
                actors[0].facing = 8;
                // The dash moves at twice the velocity. For diagonals the same doubling is done by
                // shifting by 7 instead of 8.
                actors[0].stepY = actors[0].velocity << 1;
                this.scene.moveBodyClamped(0, 0, actors[0].stepY, 0);
                this.scene.resolveTilesDown(0, (byte) 0, (byte) 1);
                if (actors[0].firingStance) {
                    // The dash lasts exactly one play of its animation. On the last frame, control
                    // returns to the stance saved in firingStance.
                    if (actors[0].frameIndex == actors[0].getFrameCount() - 1) {
                        actors[0].state = 1;
                        actors[0].setAction(1);
                    }
                } else if (actors[0].frameIndex == actors[0].getFrameCount() - 1) {
                    actors[0].state = 0;
                    actors[0].setAction(0);
                }
                break;
            case 15:
                actors[0].facing = 2;
                actors[0].stepY = -(actors[0].velocity << 1);
                this.scene.moveBodyClamped(0, 0, actors[0].stepY, 0);
                this.scene.resolveTilesUp(0, 0, 1);
                if (actors[0].firingStance) {
                    if (actors[0].frameIndex == actors[0].getFrameCount() - 1) {
                        actors[0].state = 1;
                        actors[0].setAction(10);
                    }
                } else if (actors[0].frameIndex == actors[0].getFrameCount() - 1) {
                    actors[0].state = 0;
                    actors[0].setAction(9);
                }
                break;
            case 24:
                actors[0].facing = 6;
                actors[0].stepX = actors[0].velocity << 1;
                this.scene.moveBodyClamped(0, actors[0].stepX, 0, 0);
                this.scene.resolveTilesRight(0, 0, 1);
                if (actors[0].firingStance) {
                    if (actors[0].frameIndex == actors[0].getFrameCount() - 1) {
                        actors[0].state = 1;
                        actors[0].setAction(19);
                    }
                } else if (actors[0].frameIndex == actors[0].getFrameCount() - 1) {
                    actors[0].state = 0;
                    actors[0].setAction(18);
                }
                break;
            case 33:
                actors[0].facing = 4;
                actors[0].stepX = -(actors[0].velocity << 1);
                this.scene.moveBodyClamped(0, actors[0].stepX, 0, 0);
                this.scene.resolveTilesLeft(0, 0, 1);
                if (actors[0].firingStance) {
                    if (actors[0].frameIndex == actors[0].getFrameCount() - 1) {
                        actors[0].state = 1;
                        actors[0].setAction(28);
                    }
                } else if (actors[0].frameIndex == actors[0].getFrameCount() - 1) {
                    actors[0].state = 0;
                    actors[0].setAction(27);
                }
                break;
            case 42:
                actors[0].facing = 9;
                actors[0].stepX = actors[0].velocity * TrigTable.sin(45) >> 7;
                actors[0].stepY = actors[0].velocity * TrigTable.sin(45) >> 7;
                this.scene.moveBodyClamped(0, actors[0].stepX, actors[0].stepY, 0);
                this.scene.resolveTilesDownRight(0, 1);
                if (actors[0].firingStance) {
                    if (actors[0].frameIndex == actors[0].getFrameCount() - 1) {
                        actors[0].state = 1;
                        actors[0].setAction(37);
                    }
                } else if (actors[0].frameIndex == actors[0].getFrameCount() - 1) {
                    actors[0].state = 0;
                    actors[0].setAction(36);
                }
                break;
            case 51:
                actors[0].facing = 3;
                actors[0].stepX = actors[0].velocity * TrigTable.sin(45) >> 7;
                actors[0].stepY = -(actors[0].velocity * TrigTable.sin(45)) >> 7;
                this.scene.moveBodyClamped(0, actors[0].stepX, actors[0].stepY, 0);
                this.scene.resolveTilesUpRight(0, 1);
                if (actors[0].firingStance) {
                    if (actors[0].frameIndex == actors[0].getFrameCount() - 1) {
                        actors[0].state = 1;
                        actors[0].setAction(46);
                    }
                } else if (actors[0].frameIndex == actors[0].getFrameCount() - 1) {
                    actors[0].state = 0;
                    actors[0].setAction(45);
                }
                break;
            case 60:
                actors[0].facing = 7;
                actors[0].stepX = -(actors[0].velocity * TrigTable.sin(45)) >> 7;
                actors[0].stepY = actors[0].velocity * TrigTable.sin(45) >> 7;
                this.scene.moveBodyClamped(0, actors[0].stepX, actors[0].stepY, 0);
                this.scene.resolveTilesDownLeft(0, 1);
                if (actors[0].firingStance) {
                    if (actors[0].frameIndex == actors[0].getFrameCount() - 1) {
                        actors[0].state = 1;
                        actors[0].setAction(55);
                    }
                } else if (actors[0].frameIndex == actors[0].getFrameCount() - 1) {
                    actors[0].state = 0;
                    actors[0].setAction(54);
                }
                break;
            case 69:
                actors[0].facing = 1;
                actors[0].stepX = -(actors[0].velocity * TrigTable.sin(45)) >> 7;
                actors[0].stepY = -(actors[0].velocity * TrigTable.sin(45)) >> 7;
                this.scene.moveBodyClamped(0, actors[0].stepX, actors[0].stepY, 0);
                this.scene.resolveTilesUpLeft(0, 1);
                if (actors[0].firingStance) {
                    if (actors[0].frameIndex == actors[0].getFrameCount() - 1) {
                        actors[0].state = 1;
                        actors[0].setAction(64);
                    }
                } else if (actors[0].frameIndex == actors[0].getFrameCount() - 1) {
                    actors[0].state = 0;
                    actors[0].setAction(63);
                }
                break;
            default:
                break;
            }
            break;
        case 4:
            actorShots[0].visible = false;
            // countdown counts the shake frames left. The player jitters one pixel left and right
            // on alternating frames, so the net drift is at most one pixel.
            if (actors[0].countdown > 0) {
                // Shake sideways while hurt
                --actors[0].countdown;
                if (frameCount % 2 == 0) {
                    actors[0].setPosition(actors[0].posX - 1, actors[0].posY);
                } else {
                    actors[0].setPosition(actors[0].posX + 1, actors[0].posY);
                }

                // Dash windows keep running while the player is being knocked back.
                this.updateDoubleTapDash();
            } else {
                // After the shake, the idle frames and stance are restored from actors[0].savedStance
                // rather than from firingStance. Both flags must agree for the stance to come back
                // correctly.
                if (actors[0].savedStance == 1) {
                    setFacingAction((byte) 1, (byte) 10, (byte) 19, (byte) 28, (byte) 37, (byte) 46, (byte) 55, (byte) 64);
                    actors[0].state = 1;
                } else {
                    setFacingAction((byte) 0, (byte) 9, (byte) 18, (byte) 27, (byte) 36, (byte) 45, (byte) 54, (byte) 63);
                    actors[0].state = 0;
                }

                // countdown is reused as a six-frame countdown for the visible flag handled after the
                // switch.
                actors[0].countdown = 6;
                this.postHitGrace = true;
            }
            break;
        case 5:
            actorShots[0].visible = false;
            // The dying animation plays to its last frame before the gray snapshot is rebuilt and
            // gameState becomes 11. State 11 is handled outside this method.
            if (actors[0].frameIndex == actors[0].getFrameCount() - 1) {
                this.createGraySnapshot();
                gameState = 11;
            }
            break;
        default:
            break;
        }

        // Switch to the next weapon slot that still has ammunition, else back to slot 0
        if (wasPressed(2048)) {
            if (this.weaponSlot < 4) {
                ++this.weaponSlot;

                for (byte slot = this.weaponSlot; slot <= 4; ++slot) {
                    if (weaponAmmo[slot] != 0) {
                        this.weaponSlot = slot;
                        break;
                    }

                    // This runs after every empty slot checked, so the loop ends on 0 unless a
                    // later slot has units and the break stops it first.
                    this.weaponSlot = 0;
                }
            } else {
                this.weaponSlot = 0;
            }
        }

        // Runs for countdown+1 frames after a hit recovers, setting visible on each of them. Clearing
        // visible is not done here.
        if (this.postHitGrace) {
            if (actors[0].countdown > 0) {
                --actors[0].countdown;
            } else {
                this.postHitGrace = false;
            }

            actors[0].visible = true;
        }

        // trailingHitPoints is set to the health before a hit and then falls by 10 per frame until it is no
        // longer above the current health. It can end up to 9 below it.
        if (actors[0].trailingHitPoints > actors[0].hitPoints) {
            actors[0].trailingHitPoints -= 10;
        }

        // advanceFrame advances the animation before the body moves. The launch and dash checks above
        // compare frameIndex from the previous tick.
        actors[0].advanceFrame();
        if (!this.levelSelectMode) {
            // The scroll axis comes from campaignLevel normally, or from selectedLevel while
            // levelSelectMode is set.
            this.scene.followBody(0, (byte) 0, (byte) 2, campaignLevel);
        } else {
            this.scene.followBody(0, (byte) 0, (byte) 2, this.selectedLevel);
        }

        // Index 0 is the player, so the scan starts at 1. Only actors below actorCount are
        // considered.
        for (int i = 1; i < this.actorCount; i++) {
            switch (actors[i].category) {
            case 1:
                // A category-1 actor in state 1 is solid. Overlapping it undoes this frame's player
                // step, using the stepX and stepY components set above.
                if (actors[i].state == 1 && actors[0].collidesWith(actors[0].posX, actors[0].posY, actors[i].getFrameLeft(actors[i].posX, 1), actors[i].getFrameTop(actors[i].posY, 1), actors[i].getFrameWidth(1), actors[i].getFrameHeight(1), 1, 1)) {
                    actors[0].move(-actors[0].stepX, -actors[0].stepY);
                }
                break;
            case 3:
                // Only category-3 actors with state below 10 hurt. The player's step is undone first.
                // Damage applies only if the player still overlaps, meaning the actor moved into
                // the player rather than the player walking into it.
                if (actors[i].state < 10 && actors[0].collidesWith(actors[0].posX, actors[0].posY, actors[i].getFrameLeft(actors[i].posX, 1), actors[i].getFrameTop(actors[i].posY, 1), actors[i].getFrameWidth(1), actors[i].getFrameHeight(1), 1, 1)) {
                    actors[0].move(-actors[0].stepX, -actors[0].stepY);
                    if (actors[0].collidesWith(actors[0].posX, actors[0].posY, actors[i].getFrameLeft(actors[i].posX, 1), actors[i].getFrameTop(actors[i].posY, 1), actors[i].getFrameWidth(1), actors[i].getFrameHeight(1), 1, 1)) {
                        // The player is pushed along the actor's own step plus one pixel on each
                        // axis, so it ends up outside the actor's next position.
                        actors[0].move(actors[i].stepX + 1, actors[i].stepY + 1);
                        actors[0].trailingHitPoints = actors[0].hitPoints;
                        // Health drops by contactDamage and the hurt state begins. Reaching 0 or
                        // below calls setDyingAction and goes straight to dying, which overrides
                        // state 4.
                        actors[0].hitPoints -= this.contactDamage;
                        this.startHurt();
                        actors[0].state = 4;
                        if (actors[0].hitPoints <= 0) {
                            this.setDyingAction();
                            actors[0].state = 5;
                        }
                    }
                }
                break;
            case 4:
                // Category-4 actors hurt only if their variant is 0, 2 or 4 and their state is below 10.
                // They deal bossContactDamage instead of contactDamage.
                if ((actors[i].variant == 0 || actors[i].variant == 2 || actors[i].variant == 4) && actors[i].state < 10 && actors[0].collidesWith(actors[0].posX, actors[0].posY, actors[i].getFrameLeft(actors[i].posX, 1), actors[i].getFrameTop(actors[i].posY, 1), actors[i].getFrameWidth(1), actors[i].getFrameHeight(1), 1, 1)) {
                    actors[0].move(-actors[0].stepX, -actors[0].stepY);
                    if (actors[0].collidesWith(actors[0].posX, actors[0].posY, actors[i].getFrameLeft(actors[i].posX, 1), actors[i].getFrameTop(actors[i].posY, 1), actors[i].getFrameWidth(1), actors[i].getFrameHeight(1), 1, 1)) {
                        // Unlike the category-3 push, only y gets the extra pixel here. x moves by
                        // the actor's step alone.
                        actors[0].move(actors[i].stepX, actors[i].stepY + 1);
                        actors[0].trailingHitPoints = actors[0].hitPoints;
                        actors[0].hitPoints -= this.bossContactDamage;
                        this.startHurt();
                        actors[0].state = 4;
                        if (actors[0].hitPoints <= 0) {
                            this.setDyingAction();
                            actors[0].state = 5;
                        }
                    }
                }
                break;
            default:
                break;
            }
        }
    }

	/**
	 * Stores the state of actors[0] in savedStance, then picks the hurt animation for its
	 * current facing. facing 5 or anything out of range keeps the current animation.
	 */
	private void startHurt() {
		actors[0].savedStance = actors[0].state;
		actors[0].countdown = 4;
		switch (actors[0].facing) {
		case 1:
            actors[0].setAction(70);
			break;
		case 2:
            actors[0].setAction(16);
			break;
		case 3:
            actors[0].setAction(52);
			break;
		case 4:
            actors[0].setAction(34);
			break;
		case 5:
		default:
			break;
		case 6:
            actors[0].setAction(25);
			break;
		case 7:
            actors[0].setAction(61);
			break;
		case 8:
            actors[0].setAction(7);
			break;
		case 9:
            actors[0].setAction(43);
			break;
		}
	}
	
	/**
	 * Uses the same direction-to-parameter mapping as processKeyPress; facing 5 and any value
	 * outside 1 to 9 leave the current animation unchanged.
	 */
	private void setFacingAction(byte downAnim, byte upAnim, byte rightAnim, byte leftAnim, byte downRightAnim, byte upRightAnim, byte downLeftAnim, byte upLeftAnim) {
		switch (actors[0].facing) {
		case 1:
            actors[0].setAction(upLeftAnim);
			break;
		case 2:
            actors[0].setAction(upAnim);
			break;
		case 3:
            actors[0].setAction(upRightAnim);
			break;
		case 4:
            actors[0].setAction(leftAnim);
			break;
		case 5:
		default:
			break;
		case 6:
            actors[0].setAction(rightAnim);
			break;
		case 7:
            actors[0].setAction(downLeftAnim);
			break;
		case 8:
            actors[0].setAction(downAnim);
			break;
		case 9:
            actors[0].setAction(downRightAnim);
			break;
		}
	}

	/**
	 * The dying animation for each facing is one id above the one chosen by startHurt, for
	 * example 70 and 71 for direction 1.
	 */
	private void setDyingAction() {
		switch (actors[0].facing) {
		case 1:
            actors[0].setAction(71);
			break;
		case 2:
            actors[0].setAction(17);
			break;
		case 3:
            actors[0].setAction(53);
			break;
		case 4:
            actors[0].setAction(35);
			break;
		case 5:
		default:
			break;
		case 6:
            actors[0].setAction(26);
			break;
		case 7:
            actors[0].setAction(62);
			break;
		case 8:
            actors[0].setAction(8);
			break;
		case 9:
            actors[0].setAction(44);
			break;
		}
	}

	/**
	 * Renders the current scene once into an off-screen image, then swaps that image for a gray
	 * copy. Any later draw through snapshotGraphics targets the image before the swap, not the gray
	 * one.
	 */
	private void createGraySnapshot() {
		graySnapshot = Image.createImage(screenWidth, screenHeight);
		snapshotGraphics = graySnapshot.getGraphics();
		paintLevel(snapshotGraphics);
		graySnapshot = ImageHelper.createGrayImage(graySnapshot);
		failTextShown = false;
		borderHeight = -50;
	}

	/**
	 * On a fresh press, points actors[0] at the facing frame for that direction. Each parameter is
	 * the animation for the direction of the same digit, and facing records which direction was
	 * chosen so later calls can map it back to an animation.
	 */
	private void processKeyPress(byte downAnim, byte upAnim, byte rightAnim, byte leftAnim, byte downRightAnim, byte upRightAnim, byte downLeftAnim, byte upLeftAnim) {
		if (wasPressed(8192) || wasPressed(256)) {
			actors[0].stepY = 0;
            actors[0].setAction(downAnim);
			actors[0].facing = 8;
		}
		if (wasPressed(4096) || wasPressed(4)) {
			actors[0].stepY = 0;
            actors[0].setAction(upAnim);
			actors[0].facing = 2;
		}
		if (wasPressed(32768) || wasPressed(64)) {
			actors[0].stepX = 0;
            actors[0].setAction(rightAnim);
			actors[0].facing = 6;
		}
		if (wasPressed(16384) || wasPressed(16)) {
			actors[0].stepX = 0;
            actors[0].setAction(leftAnim);
			actors[0].facing = 4;
		}
		if (wasPressed(512)) {
			actors[0].stepX = 0;
			actors[0].stepY = 0;
            actors[0].setAction(downRightAnim);
			actors[0].facing = 9;
		}
		if (wasPressed(8)) {
			actors[0].stepX = 0;
			actors[0].stepY = 0;
            actors[0].setAction(upRightAnim);
			actors[0].facing = 3;
		}
		if (wasPressed(128)) {
			actors[0].stepX = 0;
			actors[0].stepY = 0;
            actors[0].setAction(downLeftAnim);
			actors[0].facing = 7;
		}
		if (wasPressed(2)) {
			actors[0].stepX = 0;
			actors[0].stepY = 0;
            actors[0].setAction(upLeftAnim);
			actors[0].facing = 1;
		}
	}
	
	/**
	 * Same mapping as processKeyPress, but applied on key release so the actor keeps facing the
	 * direction it just stopped moving in.
	 */
	private void processKeyRelease(byte downAnim, byte upAnim, byte rightAnim, byte leftAnim, byte downRightAnim, byte upRightAnim, byte downLeftAnim, byte upLeftAnim) {
		if (wasReleased(8192) || wasReleased(256)) {
			actors[0].stepY = 0;
			actors[0].setAction(downAnim);
			actors[0].facing = 8;
		}
		if (wasReleased(4096) || wasReleased(4)) {
			actors[0].stepY = 0;
            actors[0].setAction(upAnim);
            actors[0].facing = 2;
		}
		if (wasReleased(32768) || wasReleased(64)) {
			actors[0].stepX = 0;
            actors[0].setAction(rightAnim);
            actors[0].facing = 6;
		}
		if (wasReleased(16384) || wasReleased(16)) {
			actors[0].stepX = 0;
            actors[0].setAction(leftAnim);
            actors[0].facing = 4;
		}
		if (wasReleased(512)) {
			actors[0].stepX = 0;
			actors[0].stepY = 0;
			actors[0].setAction(downRightAnim);
			actors[0].facing = 9;
		}
		if (wasReleased(8)) {
			actors[0].stepX = 0;
			actors[0].stepY = 0;
            actors[0].setAction(upRightAnim);
            actors[0].facing = 3;
		}
		if (wasReleased(128)) {
			actors[0].stepX = 0;
			actors[0].stepY = 0;
            actors[0].setAction(downLeftAnim);
            actors[0].facing = 7;
		}
		if (wasReleased(2)) {
			actors[0].stepX = 0;
			actors[0].stepY = 0;
            actors[0].setAction(upLeftAnim);
            actors[0].facing = 1;
		}
	}

	/**
	 * Each held direction moves actors[0] by its velocity, then resolves tile collisions for that
	 * direction. Diagonals scale velocity by sin(45) and shift right 8, so the table is
	 * fixed-point with 256 as one; for velocity 4 and a table value near 181, each axis moves
	 * 4*181>>8 = 2. Only the first held key applies within a tick, because it sets
	 * facing and latchedHeld, so the later isHeld tests fail.
	 */
	private void processKeyMovement(byte downAnim, byte upAnim, byte rightAnim, byte leftAnim, byte downRightAnim, byte upRightAnim, byte downLeftAnim, byte upLeftAnim) {
		if (isHeld(8192) || isHeld(256)) {
			latchedHeld = 8192;
			actors[0].facing = 8;
			actors[0].stepY = actors[0].velocity;
            scene.moveBodyClamped(0, 0, actors[0].stepY, 0);
			actors[0].setAction(downAnim);
			scene.resolveTilesDown(0, (byte) 0, (byte) 1);
		}
		if (isHeld(4096) || isHeld(4)) {
			latchedHeld = 4096;
            actors[0].facing = 2;
            actors[0].stepY = -actors[0].velocity;
            scene.moveBodyClamped(0, 0, actors[0].stepY, 0);
			actors[0].setAction(upAnim);
			scene.resolveTilesUp(0, 0, 1);
		}
		if (isHeld(32768) || isHeld(64)) {
			latchedHeld = 32768;
            actors[0].facing = 6;
			actors[0].stepX = actors[0].velocity;
            scene.moveBodyClamped(0, actors[0].stepX, 0, 0);
			actors[0].setAction(rightAnim);
			scene.resolveTilesRight(0, 0, 1);
		}
		if (isHeld(16384) || isHeld(16)) {
			latchedHeld = 16384;
            actors[0].facing = 4;
            actors[0].stepX = -actors[0].velocity;
            scene.moveBodyClamped(0, actors[0].stepX, 0, 0);
			actors[0].setAction(leftAnim);
			scene.resolveTilesLeft(0, 0, 1);
		}
		if (isHeld(512)) {
			latchedHeld = 512;
            actors[0].facing = 9;
			actors[0].stepX = actors[0].velocity * TrigTable.sin(45) >> 8;
			actors[0].stepY = actors[0].velocity * TrigTable.sin(45) >> 8;
            scene.moveBodyClamped(0, actors[0].stepX, actors[0].stepY, 0);
			actors[0].setAction(downRightAnim);
			scene.resolveTilesDownRight(0, 1);
		}
		if (isHeld(8)) {
			latchedHeld = 8;
            actors[0].facing = 3;
			actors[0].stepX = actors[0].velocity * TrigTable.sin(45) >> 8;
			// The negation is applied before the shift, so a negative product rounds toward minus
			// infinity; -(4*181)>>8 gives -3, not -2, so up and left diagonals can move one unit
			// further than down and right ones.
			actors[0].stepY = -(actors[0].velocity * TrigTable.sin(45)) >> 8;
            scene.moveBodyClamped(0, actors[0].stepX, actors[0].stepY, 0);
			actors[0].setAction(upRightAnim);
			scene.resolveTilesUpRight(0, 1);
		}
		if (isHeld(128)) {
			latchedHeld = 128;
            actors[0].facing = 7;
			actors[0].stepX = -(actors[0].velocity * TrigTable.sin(45)) >> 8;
			actors[0].stepY = actors[0].velocity * TrigTable.sin(45) >> 8;
            scene.moveBodyClamped(0, actors[0].stepX, actors[0].stepY, 0);
			actors[0].setAction(downLeftAnim);
			scene.resolveTilesDownLeft(0, 1);
		}
		if (isHeld(2)) {
			latchedHeld = 2;
            actors[0].facing = 1;
			actors[0].stepX = -(actors[0].velocity * TrigTable.sin(45)) >> 8;
			actors[0].stepY = -(actors[0].velocity * TrigTable.sin(45)) >> 8;
            scene.moveBodyClamped(0, actors[0].stepX, actors[0].stepY, 0);
			actors[0].setAction(upLeftAnim);
			scene.resolveTilesUpLeft(0, 1);
		}
	}

	/**
	 * Runs once per tick; each of the eight direction groups keeps its own latch and countdown. A
	 * first press arms the latch and sets the countdown to 5; a second press while the countdown
	 * is still nonzero starts that direction's dash and clears both. The countdowns are
	 * only decremented after all presses are handled, so the window is the press tick plus four
	 * more ticks.
	 */
	private void updateDoubleTapDash() {
		// a second press of the same direction before its countdown runs out triggers the dash
		if (wasPressed(8192) || wasPressed(256)) {
			if (dashArmedDown && dashWindowDown != 0) {
				actors[0].setAction(6);
				actors[0].setFrame(0);
				actors[0].state = 3;
				actorShots[0].visible = false;
				dashArmedDown = false;
				dashWindowDown = 0;
			} else {
				dashArmedDown = true;
				dashWindowDown = 5;
			}
		}
		if (wasPressed(4096) || wasPressed(4)) {
			if (dashArmedUp && dashWindowUp != 0) {
				actors[0].setAction(15);
				actors[0].setFrame(0);
				actors[0].state = 3;
				actorShots[0].visible = false;
				dashArmedUp = false;
				dashWindowUp = 0;
			} else {
				dashArmedUp = true;
				dashWindowUp = 5;
			}
		}
		if (wasPressed(32768) || wasPressed(64)) {
			if (dashArmedRight && dashWindowRight != 0) {
				actors[0].setAction(24);
				actors[0].setFrame(0);
				actors[0].state = 3;
				actorShots[0].visible = false;
				dashArmedRight = false;
				dashWindowRight = 0;
			} else {
				dashArmedRight = true;
				dashWindowRight = 5;
			}
		}
		if (wasPressed(16384) || wasPressed(16)) {
			if (dashArmedLeft && dashWindowLeft != 0) {
				actors[0].setAction(33);
				actors[0].setFrame(0);
				actors[0].state = 3;
				actorShots[0].visible = false;
				dashArmedLeft = false;
				dashWindowLeft = 0;
			} else {
				dashArmedLeft = true;
				dashWindowLeft = 5;
			}
		}
		if (wasPressed(512)) {
			if (dashArmedDownRight && dashWindowDownRight != 0) {
				actors[0].setAction(42);
				actors[0].setFrame(0);
				actors[0].state = 3;
				dashArmedDownRight = false;
				dashWindowDownRight = 0;
			} else {
				dashArmedDownRight = true;
				dashWindowDownRight = 5;
			}
		}
		if (wasPressed(8)) {
			if (dashArmedUpRight && dashWindowUpRight != 0) {
				actors[0].setAction(51);
				actors[0].setFrame(0);
				actors[0].state = 3;
				dashArmedUpRight = false;
				dashWindowUpRight = 0;
			} else {
				dashArmedUpRight = true;
				dashWindowUpRight = 5;
			}
		}
		if (wasPressed(128)) {
			if (dashArmedDownLeft && dashWindowDownLeft != 0) {
				actors[0].setAction(60);
				actors[0].setFrame(0);
				actors[0].state = 3;
				dashArmedDownLeft = false;
				dashWindowDownLeft = 0;
			} else {
				dashArmedDownLeft = true;
				dashWindowDownLeft = 5;
			}
		}
		if (wasPressed(2)) {
			if (dashArmedUpLeft && dashWindowUpLeft != 0) {
				actors[0].setAction(69);
				actors[0].setFrame(0);
				actors[0].state = 3;
				dashArmedUpLeft = false;
				dashWindowUpLeft = 0;
			} else {
				dashArmedUpLeft = true;
				dashWindowUpLeft = 5;
			}
		}
		// Decrementing after the press checks means a countdown set to 5 this tick reads 4 at the
		// next tick's check, and reaches 0 five ticks after the first press, closing the
		// double-press window.
		if (dashWindowDown > 0) {
			dashWindowDown--;
		}
		if (dashWindowUp > 0) {
			dashWindowUp--;
		}
		if (dashWindowRight > 0) {
			dashWindowRight--;
		}
		if (dashWindowLeft > 0) {
			dashWindowLeft--;
		}
		if (dashWindowDownRight > 0) {
			dashWindowDownRight--;
		}
		if (dashWindowUpRight > 0) {
			dashWindowUpRight--;
		}
		if (dashWindowDownLeft > 0) {
			dashWindowDownLeft--;
		}
		if (dashWindowUpLeft > 0) {
			dashWindowUpLeft--;
		}
	}

	/**
	 * Slot 0 is reserved for the muzzle set by showMuzzle, so the search stops at index 1. It
	 * scans from the end and takes the first slot whose state is 0. If every slot is busy, the
	 * shot is dropped without notice.
	 */
	private void spawnPlayerShot(byte templateIndex, byte sequence, int x, int y, int vx, int vy) {
		for (int i = actorShots.length - 1; i >= 1; i--) {
			if (actorShots[i].state == 0) {
				actorShots[i] = new PositionedSprite(actorShotTemplates[templateIndex]);
				actorShots[i].setAction(sequence);
				actorShots[i].state = 1;
				actorShots[i].visible = true;
				actorShots[i].setPosition(x, y);
				actorShots[i].velocityX = vx;
				actorShots[i].velocityY = vy;
				actorShots[i].fuse = 0;
				return;
			}
		}
	}

	private void showMuzzle(byte sequence, int x, int y) {
		actorShots[0].setAction(sequence);
		actorShots[0].setPosition(x, y);
		actorShots[0].visible = true;
	}

	private void hideMuzzle(int x, int y) {
		actorShots[0].visible = false;
		actorShots[0].setPosition(x, y);
	}

	/**
	 * state is the shot's phase: 0 free, 1 flying, 2 impact animation. type is the shot
	 * type, which decides whether it animates, when it ends, and how much it adds to shootingScore.
	 * Shots that leave the view plus a 50 margin are freed first.
	 */
	private void updateShots() {
		for (int i = actorShots.length - 1; i >= 1; i--) {
			if (!scene.overlapsView(actorShots[i].posX, actorShots[i].posY, actorShots[i].frameWidth, actorShots[i].frameHeight, 50)) {
				actorShots[i].state = 0;
				actorShots[i].visible = false;
			} else {
				switch (actorShots[i].state) {
				default:
					break;
				case 0:
					actorShots[i].visible = false;
					break;
				case 1:
					boolean hit;
					switch (actorShots[i].type) {
					case 0:
						actorShots[i].move(actorShots[i].velocityX, actorShots[i].velocityY);
						break;
					case 1:
						actorShots[i].move(actorShots[i].velocityX, actorShots[i].velocityY);
						actorShots[i].advanceFrame();
						if (actorShots[i].frameIndex == actorShots[i].getFrameCount() - 1) {
							actorShots[i].state = 0;
							actorShots[i].visible = false;
						}
						break;
					case 2:
						actorShots[i].move(actorShots[i].velocityX, actorShots[i].velocityY);
						actorShots[i].advanceFrame();
						if (actorShots[i].frameIndex == actorShots[i].getFrameCount() - 1) {
							actorShots[i].state = 0;
							actorShots[i].visible = false;
						}
						break;
					case 3:
					case 4:
						actorShots[i].move(actorShots[i].velocityX, actorShots[i].velocityY);
						actorShots[i].advanceFrame();
						break;
					}
					for (int j = 1; j < actors.length; j++) {
						// Only actors in these category and state combinations can be hit, so already
						// dying or inactive enemies are skipped. The state limits differ per category.
						hit = (actors[j].category == 1 && actors[j].state == 1) || (actors[j].category == 2 && actors[j].state < 10) || (actors[j].category == 3 && actors[j].state < 9) || (actors[j].category == 4 && actors[j].state < 9);
						// A shot is not stopped after its first hit, so in one tick it can damage
						// every overlapping enemy in the list. Types 0, 3 and 4 switch to the
						// impact state, but the loop still finishes this tick.
						if (hit && actorShots[i].collidesWith(actorShots[i].posX, actorShots[i].posY, actors[j].getFrameLeft(actors[j].posX, 2), actors[j].getFrameTop(actors[j].posY, 2), actors[j].getFrameWidth(2), actors[j].getFrameHeight(2), 2, 1)) {
							switch (actorShots[i].type) {
							case 0:
								actorShots[i].move(randomRange(-5, 5), randomRange(-5, 5));
								actorShots[i].state = 2;
								shootingScore += 2;
								break;
							case 1:
								if (actorShots[i].frameIndex == 1 || actorShots[i].frameIndex == 2 || actorShots[i].frameIndex == 3) {
									spawnParticle((byte) 5, (byte) 0, actors[j].posX + randomRange(-20, 20), actors[j].posY + randomRange(-20, 20), 0, 0);
								}
								shootingScore += 10;
								break;
							case 2:
								shootingScore += 10;
								break;
							case 3:
								actorShots[i].move(randomRange(-5, 5), randomRange(-5, 5));
								actorShots[i].state = 2;
								shootingScore += 6;
								break;
							case 4:
								actorShots[i].move(randomRange(-5, 5), randomRange(-5, 5));
								actorShots[i].state = 2;
								shootingScore += 4;
								break;
							}
							// Velocity is cleared so the shot stays where it hit while any impact
							// animation plays.
							actorShots[i].velocityX = 0;
							actorShots[i].velocityY = 0;
							switch (actors[j].category) {
							case 1:
								// For category 1 the shot's damage value is subtracted from
								// hitPoints, and the enemy switches to state 3 once hitPoints reaches
								// 0 or goes below it.
								actors[j].hitPoints -= actorShots[i].damage;
								switch (actors[j].variant) {
								case 0:
									if (actors[j].hitPoints <= 0) {
										actors[j].state = 3;
									}
									break;
								case 1:
									if (actors[j].hitPoints <= 0) {
										actors[j].state = 3;
									}
									break;
								case 2:
									spawnParticle((byte) 3, (byte) 0, actorShots[i].posX, actorShots[i].posY, 0, 0);
									if (actors[j].hitPoints <= 0) {
										actors[j].state = 3;
									}
									break;
								case 3:
									spawnParticle((byte) 3, (byte) 0, actorShots[i].posX, actorShots[i].posY, 0, 0);
									if (actors[j].hitPoints <= 0) {
										actors[j].state = 3;
									}
									break;
								case 4:
									spawnParticle((byte) 3, (byte) 0, actorShots[i].posX, actorShots[i].posY, 0, 0);
									if (actors[j].hitPoints <= 0) {
										actors[j].state = 3;
									}
									break;
								}
								break;
							case 2:
								switch (actors[j].variant) {
								case 0:
								case 1:
									// Category 2 variants 0 and 1 take damage only when not already in
									// state 9, so repeated overlaps while staggered deal no damage.
									// Other variants never lose hitPoints here.
									if (actors[j].state != 9) {
										actors[j].state = 9;
										actors[j].stepX = 0;
										actors[j].stepY = 0;
										actors[j].hitPoints -= actorShots[i].damage;
									}
									break;
								default:
									break;
								}
								if (actors[j].hitPoints > 0) {
									break;
								}
								if (actors[j].state == 10) {
									break;
								}
								actors[j].state = 10;
								break;
							case 3:
								actors[j].hitPoints -= actorShots[i].damage;
								if (actors[j].hitPoints <= 0 && actors[j].state != 10) {
									actors[j].state = 10;
								}
								break;
							case 4:
								actors[j].hitPoints -= actorShots[i].damage;
								break;
							default:
								break;
							}
						}
					}
					break;
				case 2:
					switch (actorShots[i].type) {
					case 3:
					case 4:
					case 0:
						actorShots[i].setAction(8);
						// The end check runs before animate, so the last impact frame is shown for
						// one tick before the slot is freed.
						if (actorShots[i].actionIndex == 8 && actorShots[i].frameIndex == actorShots[i].getFrameCount() - 1) {
							actorShots[i].state = 0;
							actorShots[i].visible = false;
						}
						actorShots[i].advanceFrame();
						break;
					default:
						break;
					}
					break;
				}
			}
		}
		// Slot 0 animates only while visible is set, and it is never moved or tested for hits
		// here.
		if (actorShots[0].visible) {
			actorShots[0].advanceFrame();
		}
	}

	/**
	 * Does nothing when no grenades remain. The grenade then follows the grenadeArc table, one
	 * entry per tick, starting at arcStep 0.
	 */
	private void throwGrenade(int x, int y, int velocityX, int velocityY) {
		if (grenadeCount > 0) {
			grenade.state = 2;
			grenade.setFrame(0);
			grenade.active = true;
			grenade.setPosition(x, y);
			grenade.velocityX = velocityX;
			grenade.velocityY = velocityY;
			grenade.offsetY = -30;
			grenade.arcStep = 0;
			grenadeCount--;
		}
	}

	private void updateGrenade() {
		switch (grenade.state) {
		case 2:
			for (int i = 1; i < actors.length; i++) {
				// The grenade can only hit from arc step 5 onward, so it does not detonate on
				// enemies around the launch point.
				if (grenade.arcStep >= 5) {
					boolean hit = (actors[i].category == 1 && actors[i].state == 1) || (actors[i].category == 2 && actors[i].state < 8) || (actors[i].category == 3 && actors[i].state < 9) || (actors[i].category == 4 && actors[i].state < 9);
					// On the last arc step the grenade detonates even with no hittable enemy in
					// reach. The x offsets of 32 and y offsets of 32 spread five blasts in a plus
					// shape around the body centre.
					if (hit && grenade.collidesWith(grenade.x, grenade.y, actors[i].getFrameLeft(actors[i].posX, 2), actors[i].getFrameTop(actors[i].posY, 2), actors[i].getFrameWidth(2), actors[i].getFrameHeight(2), 2, 1) || grenade.arcStep == grenadeArc.length - 1) {
						grenade.active = false;
						grenade.state = 0;
						spawnParticle((byte) 0, (byte) 0, grenade.x, grenade.y - (grenade.getFrameHeight(0) >> 1) - grenade.offsetY, 0, 0);
						spawnParticle((byte) 0, (byte) 0, grenade.x + 32, grenade.y - (grenade.getFrameHeight(0) >> 1) - grenade.offsetY, 0, 0);
						spawnParticle((byte) 0, (byte) 0, grenade.x - 32, grenade.y - (grenade.getFrameHeight(0) >> 1) - grenade.offsetY, 0, 0);
						spawnParticle((byte) 0, (byte) 0, grenade.x, grenade.y - (grenade.getFrameHeight(0) >> 1) - grenade.offsetY + 32, 0, 0);
						spawnParticle((byte) 0, (byte) 0, grenade.x, grenade.y - (grenade.getFrameHeight(0) >> 1) - grenade.offsetY - 32, 0, 0);
						camera.shaking = true;
						camera.shakeCount = 6;
						break;
					}
				}
			}
			// arcStep is not bounded here. Once the grenade is inactive, state is 0 and this case no
			// longer runs; while state is still 2, arcStep must stay inside grenadeArc.
			grenade.moveBy(grenade.velocityX, grenade.velocityY, grenadeArc[grenade.arcStep]);
			grenade.arcStep++;
			grenade.advanceFrame();
			break;
		default:
			break;
		}
	}

	/**
	 * Unlike shots, every slot including 0 can hold an effect. A new effect is dropped when all
	 * slots are busy, and extraX and extraY go unused.
	 */
	private void spawnParticle(byte templateIndex, byte action, int x, int y, int extraX, int extraY) {
		for (int i = effects.length - 1; i >= 0; i--) {
			if (effects[i].state == 0) {
				effects[i] = new TargetSprite(effectTemplates[templateIndex]);
				effects[i].setAction(action);
				effects[i].state = 1;
				effects[i].visible = true;
				effects[i].setPosition(x, y);
				return;
			}
		}
	}

   // Runs the active effects and applies their damage to every actor they touch.
   private void updateEffects() {
      // Only effects whose state is 1 are running. When an effect reaches its last frame,
      // state is set to 0, so the effect deals damage on that frame one final time and then
      // stops.
      for (int i = this.effects.length - 1; i >= 0; i--) {
         switch (this.effects[i].type) {
            case 0:
            case 2:
               switch (this.effects[i].state) {
                  case 1:
                     if (this.effects[i].frameIndex == this.effects[i].getFrameCount() - 1) {
                        this.effects[i].state = 0;
                        this.effects[i].visible = false;
                     }

                     for (int j = 0; j < this.actors.length; j++) {
                        // Each actor category accepts hits only in certain states, which keeps actors
                        // that are already dying or dead from being hit again. Category 0 also
                        // requires postHitGrace to be false.
                        if ((this.actors[j].category == 0 && this.actors[j].state < 3 && !this.postHitGrace || this.actors[j].category == 1 && this.actors[j].state == 1 || this.actors[j].category == 2 && this.actors[j].state < 10 || this.actors[j].category == 3 && this.actors[j].state < 9 || this.actors[j].category == 4 && this.actors[j].state < 9)
                           && this.effects[i]
                              .collidesWith(
                                 this.effects[i].posX,
                                 this.effects[i].posY,
                                 this.actors[j].getFrameLeft(this.actors[j].posX, 2),
                                 this.actors[j].getFrameTop(this.actors[j].posY, 2),
                                 this.actors[j].getFrameWidth(2),
                                 this.actors[j].getFrameHeight(2),
                                 2,
                                 1
                              )) {
                           switch (this.actors[j].category) {
                              case 0:
                                 // Stores the value from before this hit in trailingHitPoints, ahead of the
                                 // subtraction.
                                 this.actors[j].trailingHitPoints = this.actors[j].hitPoints;
                                 this.actors[j].hitPoints -= this.effects[i].damage;
                                 this.startHurt();
                                 // State 4 is the hurt pose. If the hit brings hitPoints to 0 or
                                 // below, it is replaced by state 5 in the same pass.
                                 this.actors[j].state = 4;
                                 if (this.actors[j].hitPoints <= 0) {
                                    this.setDyingAction();
                                    this.actors[j].state = 5;
                                 }
                                 break;
                              case 1:
                                 this.actors[j].hitPoints -= this.effects[i].damage;
                                 if (this.actors[j].hitPoints <= 0) {
                                    this.actors[j].state = 3;
                                 }
                                 break;
                              case 2:
                                 switch (this.actors[j].variant) {
                                    case 0:
                                    case 1:
                                       // Variants 0 and 1 take damage only once, on entering state 9,
                                       // and stepX and stepY restart there. Other variants in
                                       // category 2 take no damage from effects.
                                       if (this.actors[j].state != 9) {
                                          this.actors[j].state = 9;
                                          this.actors[j].stepX = 0;
                                          this.actors[j].stepY = 0;
                                          this.actors[j].hitPoints -= this.effects[i].damage;
                                       }
                                       break;
                                    default:
                                       break;
                                 }
                                 // Also runs for variants that took no damage, so an actor already at
                                 // 0 or below moves to state 10.
                                 if (this.actors[j].hitPoints <= 0 && this.actors[j].state != 10) {
                                    this.actors[j].state = 10;
                                 }
                                 break;
                              case 3:
                                 this.actors[j].hitPoints -= this.effects[i].damage;
                                 if (this.actors[j].hitPoints <= 0 && this.actors[j].state != 10) {
                                    this.actors[j].state = 10;
                                 }
                                 break;
                              case 4:
                                 // Category 4 only loses hitPoints here. Its state is left for other
                                 // code to change.
                                 this.actors[j].hitPoints -= this.effects[i].damage;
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
               switch (this.effects[i].state) {
                  case 1:
                     if (this.effects[i].frameIndex == this.effects[i].getFrameCount() - 1) {
                        this.effects[i].state = 0;
                        this.effects[i].visible = false;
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
   private void spawnPickup(byte type, byte kind, byte action, int x, int y, int vx, int vy) {
      // A slot whose state is 0 is free. If every slot is busy, nothing is spawned and no error
      // is raised.
      for (int i = this.pickups.length - 1; i >= 0; i--) {
         if (this.pickups[i].state == 0) {
            // Replaces the slot with a fresh copy, so no state from the pickup that used the slot
            // before carries over.
            this.pickups[i] = new OffsetSprite(this.pickupTemplates[type]);
            this.pickups[i].kind = kind;
            this.pickups[i].setAction(action);
            // Marks the slot as active so that updatePickups starts handling it.
            this.pickups[i].state = 1;
            this.pickups[i].visible = true;
            this.pickups[i].setPosition(x, y);
            this.pickups[i].velocityX = vx;
            this.pickups[i].velocityY = vy;
            return;
         }
      }
   }


   // Updates the pickups; when one touches the first actor it restores its health
   // or adds to the collected amounts.
   private void updatePickups() {
      for (int i = this.pickups.length - 1; i >= 0; i--) {
         if (this.pickups[i].state != 0) {
            switch (this.pickups[i].type) {
               case 0:
                  switch (this.pickups[i].state) {
                     case 1:
                        this.pickups[i].advanceFrame();
                        if (this.pickups[i]
                           .collidesWith(
                              this.pickups[i].posX,
                              this.pickups[i].posY,
                              this.actors[0].getFrameLeft(this.actors[0].posX, 1),
                              this.actors[0].getFrameTop(this.actors[0].posY, 1),
                              this.actors[0].getFrameWidth(1),
                              this.actors[0].getFrameHeight(1),
                              0,
                              1
                           )) {
                           // The heal is applied on the next update, in case 2, not on the frame
                           // of contact.
                           this.pickups[i].state = 2;
                           break;
                        }
                        continue;
                     case 2:
                        // The first actor's hitPoints serves as its health and is capped at the
                        // value in its template, so a heal never goes past the starting amount.
                        this.actors[0].hitPoints += healTable[this.pickups[i].kind][1];
                        if (this.actors[0].hitPoints > this.spriteTemplates[0].hitPoints) {
                           this.actors[0].hitPoints = this.spriteTemplates[0].hitPoints;
                        }

                        this.pickups[i].state = 0;
                        this.pickups[i].visible = false;
                        continue;
                     default:
                        continue;
                  }
                  break;
               case 1:
                  switch (this.pickups[i].state) {
                     case 1:
                        this.pickups[i].advanceFrame();
                        if (this.pickups[i]
                           .collidesWith(
                              this.pickups[i].posX,
                              this.pickups[i].posY,
                              this.actors[0].getFrameLeft(this.actors[0].posX, 1),
                              this.actors[0].getFrameTop(this.actors[0].posY, 1),
                              this.actors[0].getFrameWidth(1),
                              this.actors[0].getFrameHeight(1),
                              0,
                              1
                           )) {
                           // No break here, unlike type 0, so this slot does not reach the
                           // visible reset below.
                           this.pickups[i].state = 2;
                        }
                        continue;
                     case 2:
                        // Slots are shifted by one, so a pickup of kind 0 fills weaponAmmo[1], and
                        // killPoints[0] is never used as a limit here.
                        weaponAmmo[this.pickups[i].kind + 1] += ammoRefills[this.pickups[i].kind][1];
                        // Clamps after the add, so a full slot stays at its limit, for example 300
                        // for kind 1.
                        if (weaponAmmo[this.pickups[i].kind + 1] > killPoints[this.pickups[i].kind + 1]) {
                           weaponAmmo[this.pickups[i].kind + 1] = killPoints[this.pickups[i].kind + 1];
                        }

                        // Switch to the next frame and float up from above the actor
                        this.pickups[i].setAction(this.pickups[i].actionIndex + 1);
                        // Starts the rising label just above the actor's top edge.
                        this.pickups[i].setPosition(this.actors[0].posX, this.actors[0].posY - this.actors[0].frameHeight);
                        this.pickups[i].velocityX = 0;
                        // The pickup rises 2 pixels per update until its last animation frame, and
                        // then its slot is freed.
                        this.pickups[i].velocityY = -2;
                        this.pickups[i].state = 3;
                        continue;
                     case 3:
                        this.pickups[i].move(this.pickups[i].velocityX, this.pickups[i].velocityY);
                        this.pickups[i].advanceFrame();
                        if (this.pickups[i].frameIndex == this.pickups[i].getFrameCount() - 1) {
                           this.pickups[i].state = 0;
                           this.pickups[i].visible = false;
                        }
                        continue;
                     default:
                        continue;
                  }
               default:
                  continue;
            }
         }

         // Reached only by free slots and by a type 0 pickup on the frame it touches the actor,
         // because that hit breaks out of both switches instead of continuing.
         this.pickups[i].visible = false;
      }
   }

   // Turns toward the target using five facings; upward targets face left.
   private void faceTargetFiveWayUpLeft(int actor, int dx, int dy, byte downAnim, byte rightAnim, byte leftAnim, byte downRightAnim, byte downLeftAnim) {
      byte direction = directionTo(dx, dy);
      switch(direction) {
      // The upward codes 1 and 2 both fall back to the left facing here. facing stores the
      // chosen direction code so that the fire and animation helpers can later pick matching
      // offsets from it.
      case 1:
      case 2:
      case 4:
         this.actors[actor].setAction(leftAnim);
         this.actors[actor].facing = 4;
         break;
      case 3:
      case 6:
         this.actors[actor].setAction(rightAnim);
         this.actors[actor].facing = 6;
         break;
      case 7:
         this.actors[actor].setAction(downLeftAnim);
         this.actors[actor].facing = 7;
         break;
      case 8:
         this.actors[actor].setAction(downAnim);
         this.actors[actor].facing = 8;
         break;
      case 9:
         this.actors[actor].setAction(downRightAnim);
         this.actors[actor].facing = 9;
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
         this.actors[actor].setAction(leftAnim);
         this.actors[actor].facing = 4;
         break;
      case 2:
      case 3:
      case 6:
         this.actors[actor].setAction(rightAnim);
         this.actors[actor].facing = 6;
         break;
      case 7:
         this.actors[actor].setAction(downLeftAnim);
         this.actors[actor].facing = 7;
         break;
      case 8:
         this.actors[actor].setAction(downAnim);
         this.actors[actor].facing = 8;
         break;
      case 9:
         this.actors[actor].setAction(downRightAnim);
         this.actors[actor].facing = 9;
         break;
      default:
         return;
      }

   }

   private void fireTypedAimedShot(int actor, int[] velocity, byte type, int targetOffsetX, int targetOffsetY) {
      byte offsetX = 0;
      byte offsetY = 0;
      // facing must hold one of 4, 6, 7, 8 or 9, as set by the five-way facing helpers. Any
      // other value leaves the offset at (0,0), so the shot starts from the actor's origin.
      switch(this.actors[actor].facing) {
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
      velocity = directionVector(this.actors[actor].posX + offsetX, this.actors[actor].posY + offsetY, this.actors[0].posX + targetOffsetX, this.actors[0].posY - (this.actors[0].frameHeight >> 1) + targetOffsetY);
      spawnBullet((byte)0, (byte)0, this.actors[actor].posX + offsetX, this.actors[actor].posY + offsetY, velocity[0], velocity[1], 0);
   }

   private void fireDirectionalProjectile(int actor, byte template) {
      byte offsetX = 0;
      byte offsetY = 0;
      int stepX = 0;
      int stepY = 0;
      int action = 0;
      // Table rows are ordered down, right, left, down-right, down-left. The action value picks the
      // projectile sprite for that heading.
      switch(this.actors[actor].facing) {
      case 4:
         offsetX = projectileOffsets[2][0];
         offsetY = projectileOffsets[2][1];
         stepX = -1;
         stepY = 0;
         action = 3;
         break;
      case 6:
         offsetX = projectileOffsets[1][0];
         offsetY = projectileOffsets[1][1];
         stepX = 1;
         stepY = 0;
         action = 2;
         break;
      case 7:
         offsetX = projectileOffsets[4][0];
         offsetY = projectileOffsets[4][1];
         stepX = -1;
         stepY = 1;
         action = 6;
         break;
      case 8:
         offsetX = projectileOffsets[0][0];
         offsetY = projectileOffsets[0][1];
         stepX = 0;
         stepY = 1;
         action = 0;
         break;
      case 9:
         offsetX = projectileOffsets[3][0];
         offsetY = projectileOffsets[3][1];
         stepX = 1;
         stepY = 1;
         action = 4;
         break;
      default:
         break;
      }

      // Speed is taken from bulletTemplates[template], so template must be a valid index there. An unknown
      // facing gives zero speed, so the projectile does not move.
      spawnBulletAt(template, (byte)action, this.actors[actor].posX + offsetX, this.actors[actor].posY + offsetY, this.bulletTemplates[template].speed * stepX, this.bulletTemplates[template].speed * stepY);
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

      this.actors[actor].setAction(animation);
      // The muzzle point is fixed at (+1, +68) from the actor's position, whatever animation was
      // chosen.
      velocity = directionVector(this.actors[actor].posX + 1, this.actors[actor].posY + 68, this.actors[0].posX + targetOffsetX, this.actors[0].posY - (this.actors[0].frameHeight >> 1) + targetOffsetY);
      spawnBullet((byte)0, (byte)0, this.actors[actor].posX + 1, this.actors[actor].posY + 68, velocity[0], velocity[1], 0);
   }

   private byte[] pickShotOffsets(int actor, byte variant) {
      // Variants outside 0–3 return (0,0) and leave the animation unchanged.
      byte[] offsets = new byte[2];
      switch(variant) {
      case 0:
         this.actors[actor].setAction(4);
         offsets[0] = randomShotOffsets[0][0];
         offsets[1] = randomShotOffsets[0][1];
         break;
      case 1:
         this.actors[actor].setAction(5);
         offsets[0] = randomShotOffsets[1][0];
         offsets[1] = randomShotOffsets[1][1];
         break;
      case 2:
         this.actors[actor].setAction(6);
         offsets[0] = randomShotOffsets[2][0];
         offsets[1] = randomShotOffsets[2][1];
         break;
      case 3:
         this.actors[actor].setAction(7);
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
         this.actors[actor].setAction(12);
         offsets[0] = randomShotOffsets[0][0];
         offsets[1] = randomShotOffsets[0][1];
         break;
      case 1:
         this.actors[actor].setAction(13);
         offsets[0] = randomShotOffsets[1][0];
         offsets[1] = randomShotOffsets[1][1];
         break;
      case 2:
         this.actors[actor].setAction(14);
         offsets[0] = randomShotOffsets[2][0];
         offsets[1] = randomShotOffsets[2][1];
         break;
      case 3:
         this.actors[actor].setAction(15);
         offsets[0] = randomShotOffsets[3][0];
         offsets[1] = randomShotOffsets[3][1];
         break;
      default:
         return offsets;
      }

      return offsets;
   }

   private void fireRandomAimedShot(int actor, int dx, int dy, int[] velocity, boolean alternate) {
      int action = 0;
      // The unsigned shift keeps the value non-negative, so the modulo always gives 0–3.
      byte variant = (byte)((this.random.nextInt() >>> 1) % 4);
      // The action index follows the same eight-direction sprite order as fireAimedBurst: 0 down, 1
      // up, 2 right, 3 left, 4 down-right, 5 up-right, 6 down-left and 7 up-left.
      switch(directionTo(dx, dy)) {
      case 1:
         action = 7;
         break;
      case 2:
         action = 1;
         break;
      case 3:
         action = 5;
         break;
      case 4:
         action = 3;
         break;
      case 6:
         action = 2;
         break;
      case 7:
         action = 6;
         break;
      case 8:
         action = 0;
         break;
      case 9:
         action = 4;
         break;
      default:
         break;
      }

      byte[] offsets;
      offsets = !alternate ? pickShotOffsets(actor, variant) : pickAltShotOffsets(actor, variant);
      velocity = directionVector(this.actors[actor].posX + offsets[0], this.actors[actor].posY + offsets[1], this.actors[0].posX, this.actors[0].posY - (this.actors[0].frameHeight >> 1));
      spawnBullet((byte)1, (byte)action, this.actors[actor].posX + offsets[0], this.actors[actor].posY + offsets[1], velocity[0], velocity[1], 0);
   }

   private int randomDelayTime(int actor) {
      // The shift keeps the random part in 0..delayRange-1. For example, with delayRange 30 and
      // delay 100 this gives 100–129. delayRange must not be zero.
      return this.actors[actor].delay + (this.random.nextInt() >>> 1) % this.delayRange;
   }

   private int shortDelayTime(int actor) {
      // Each fixed delay adds delayRange plus a constant, so with the default range of 30 every
      // fixed delay is at least as long as the longest random one.
      return this.actors[actor].delay + this.delayRange + 20;
   }

   private int mediumDelayTime(int actor) {
      return this.actors[actor].delay + this.delayRange + 30;
   }

   private int longDelayTime(int actor) {
      return this.actors[actor].delay + this.delayRange + 50;
   }

   private int veryLongDelayTime(int actor) {
      return this.actors[actor].delay + this.delayRange + 100;
   }

   /**
    * This currently gives the same value as longDelayTime.
    */
   private int longSummonTime(int actor) {
      return this.actors[actor].delay + this.delayRange + 50;
   }

   /**
    * This currently gives the same value as veryLongDelayTime.
    */
   private int veryLongSummonTime(int actor) {
      return this.actors[actor].delay + this.delayRange + 100;
   }

   private void faceTargetEightWay(int actor, int dx, int dy, byte downAnim, byte upAnim, byte rightAnim, byte leftAnim, byte downRightAnim, byte upRightAnim, byte downLeftAnim, byte upLeftAnim) {
      // Unlike the five-way helpers, this one keeps all eight facings, including upward ones.
      byte direction = directionTo(dx, dy);
      switch(direction) {
      case 1:
         this.actors[actor].setAction(upLeftAnim);
         this.actors[actor].facing = 1;
         break;
      case 2:
         this.actors[actor].setAction(upAnim);
         this.actors[actor].facing = 2;
         break;
      case 3:
         this.actors[actor].setAction(upRightAnim);
         this.actors[actor].facing = 3;
         break;
      case 4:
         this.actors[actor].setAction(leftAnim);
         this.actors[actor].facing = 4;
         break;
      case 6:
         this.actors[actor].setAction(rightAnim);
         this.actors[actor].facing = 6;
         break;
      case 7:
         this.actors[actor].setAction(downLeftAnim);
         this.actors[actor].facing = 7;
         break;
      case 8:
         this.actors[actor].setAction(downAnim);
         this.actors[actor].facing = 8;
         break;
      case 9:
         this.actors[actor].setAction(downRightAnim);
         this.actors[actor].facing = 9;
         break;
      default:
         return;
      }

   }

   private void applyStandAnimation(int actor, byte downAnim, byte upAnim, byte rightAnim, byte leftAnim, byte downRightAnim, byte upRightAnim, byte downLeftAnim, byte upLeftAnim) {
      ActorSprite sprite;
      byte animation;
      // This uses the actor's stored facing, not a fresh direction, so the actor keeps its
      // last heading. A facing of 0 or 5 leaves the animation as it is.
      switch(this.actors[actor].facing) {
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

      sprite.setAction(animation);
   }

   private void applyWalkAnimation(int actor, byte downAnim, byte upAnim, byte rightAnim, byte leftAnim, byte downRightAnim, byte upRightAnim, byte downLeftAnim, byte upLeftAnim) {
      ActorSprite sprite;
      byte animation;
      switch(this.actors[actor].facing) {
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

      sprite.setAction(animation);
   }

   private void animateTowardTarget(int actor, int dx, int dy, byte downAnim, byte upAnim, byte rightAnim, byte leftAnim, byte downRightAnim, byte upRightAnim, byte downLeftAnim, byte upLeftAnim) {
      ActorSprite sprite;
      byte animation;
      // This recomputes the direction from the delta but does not update facing, unlike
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

      sprite.setAction(animation);
   }

   private void applyAttackAnimation(int actor, byte downAnim, byte upAnim, byte rightAnim, byte leftAnim, byte downRightAnim, byte upRightAnim, byte downLeftAnim, byte upLeftAnim) {
      ActorSprite sprite;
      byte animation;
      switch(this.actors[actor].facing) {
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

      sprite.setAction(animation);
   }

   private void applyHitAnimation(int actor, byte downAnim, byte upAnim, byte rightAnim, byte leftAnim, byte downRightAnim, byte upRightAnim, byte downLeftAnim, byte upLeftAnim) {
      ActorSprite sprite;
      byte animation;
      switch(this.actors[actor].facing) {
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

      sprite.setAction(animation);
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

         // Only a slope of 0 gets here: the target is nearly level, more than 256 times as far
         // sideways as up or down, so the sign of dx decides left or right.
         return (byte)(dx > 0 ? 6 : 4);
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
      switch(this.actors[actor].facing) {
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

      velocity = directionVector(this.actors[actor].posX + offsetX, this.actors[actor].posY + offsetY, this.actors[0].posX, this.actors[0].posY - (this.actors[0].frameHeight >> 1));
      spawnBullet((byte)0, (byte)0, this.actors[actor].posX + offsetX, this.actors[actor].posY + offsetY, velocity[0], velocity[1], 0);
   }

   private void fireAimedBurst(int actor, int[] velocity) {
      byte offsetX = 0;
      byte offsetY = 0;
      int action = 0;
      switch(this.actors[actor].facing) {
      case 1:
         offsetX = aimedBurstOffsets[7][0];
         offsetY = aimedBurstOffsets[7][1];
         action = 7;
         break;
      case 2:
         offsetX = aimedBurstOffsets[1][0];
         offsetY = aimedBurstOffsets[1][1];
         action = 1;
         break;
      case 3:
         offsetX = aimedBurstOffsets[5][0];
         offsetY = aimedBurstOffsets[5][1];
         action = 5;
         break;
      case 4:
         offsetX = aimedBurstOffsets[3][0];
         offsetY = aimedBurstOffsets[3][1];
         action = 3;
         break;
      case 6:
         offsetX = aimedBurstOffsets[2][0];
         offsetY = aimedBurstOffsets[2][1];
         action = 2;
         break;
      case 7:
         offsetX = aimedBurstOffsets[6][0];
         offsetY = aimedBurstOffsets[6][1];
         action = 6;
         break;
      case 8:
         offsetX = aimedBurstOffsets[0][0];
         offsetY = aimedBurstOffsets[0][1];
         action = 0;
         break;
      case 9:
         offsetX = aimedBurstOffsets[4][0];
         offsetY = aimedBurstOffsets[4][1];
         action = 4;
         break;
      default:
         break;
      }

      velocity = directionVector(this.actors[actor].posX + offsetX, this.actors[actor].posY + offsetY, this.actors[0].posX, this.actors[0].posY - (this.actors[0].frameHeight >> 1));
      // The burst uses shot type 1 with a directional action, while fireAimedShot uses type 0 with
      // action 0.
      spawnBullet((byte)1, (byte)action, this.actors[actor].posX + offsetX, this.actors[actor].posY + offsetY, velocity[0], velocity[1], 0);
   }

   private void fireStraightShot(int actor) {
      byte offsetX = 0;
      byte offsetY = 0;
      int stepX = 0;
      int stepY = 0;
      int action = 0;
      // A speed of 256 is one unit per axis step, so diagonal shots move faster overall than
      // straight ones, by about √2. An unknown facing spawns a shot that does not move.
      switch(this.actors[actor].facing) {
      case 1:
         offsetX = straightShotOffsets[7][0];
         offsetY = straightShotOffsets[7][1];
         stepX = -256;
         stepY = -256;
         action = 7;
         break;
      case 2:
         offsetX = straightShotOffsets[1][0];
         offsetY = straightShotOffsets[1][1];
         stepX = 0;
         stepY = -256;
         action = 1;
         break;
      case 3:
         offsetX = straightShotOffsets[5][0];
         offsetY = straightShotOffsets[5][1];
         stepX = 256;
         stepY = -256;
         action = 5;
         break;
      case 4:
         offsetX = straightShotOffsets[3][0];
         offsetY = straightShotOffsets[3][1];
         stepX = -256;
         stepY = 0;
         action = 3;
         break;
      case 6:
         offsetX = straightShotOffsets[2][0];
         offsetY = straightShotOffsets[2][1];
         stepX = 256;
         stepY = 0;
         action = 2;
         break;
      case 7:
         offsetX = straightShotOffsets[6][0];
         offsetY = straightShotOffsets[6][1];
         stepX = -256;
         stepY = 256;
         action = 6;
         break;
      case 8:
         offsetX = straightShotOffsets[0][0];
         offsetY = straightShotOffsets[0][1];
         stepX = 0;
         stepY = 256;
         action = 0;
         break;
      case 9:
         offsetX = straightShotOffsets[4][0];
         offsetY = straightShotOffsets[4][1];
         stepX = 256;
         stepY = 256;
         action = 4;
         break;
      default:
         break;
      }

      spawnBullet((byte)2, (byte)action, this.actors[actor].posX + offsetX, this.actors[actor].posY + offsetY, stepX, stepY, 0);
   }

    // Fires two bullets from the actor's muzzle offsets in the direction it faces.
    private void fireTwinShot(int actor) {
        byte firstX = 0;
        byte firstY = 0;
        byte secondX = 0;
        byte secondY = 0;
        int dirX = 0;
        int dirY = 0;
        int action = 0;
        switch (this.actors[actor].facing) {
            case 2: {
                firstX = firstShotOffsets[1][0];
                firstY = firstShotOffsets[1][1];
                secondX = secondShotOffsets[1][0];
                secondY = secondShotOffsets[1][1];
                dirX = 0;
                dirY = -256;
                action = 1;
                break;
            }
            case 8: {
                firstX = firstShotOffsets[0][0];
                firstY = firstShotOffsets[0][1];
                secondX = secondShotOffsets[0][0];
                secondY = secondShotOffsets[0][1];
                dirX = 0;
                dirY = 256;
                action = 0;
                break;
            }
            case 6: {
                firstX = firstShotOffsets[2][0];
                firstY = firstShotOffsets[2][1];
                secondX = secondShotOffsets[2][0];
                secondY = secondShotOffsets[2][1];
                dirX = 256;
                dirY = 0;
                action = 2;
                break;
            }
            case 4: {
                firstX = firstShotOffsets[3][0];
                firstY = firstShotOffsets[3][1];
                secondX = secondShotOffsets[3][0];
                secondY = secondShotOffsets[3][1];
                dirX = -256;
                dirY = 0;
                action = 3;
                break;
            }
            case 9: {
                firstX = firstShotOffsets[4][0];
                firstY = firstShotOffsets[4][1];
                secondX = secondShotOffsets[4][0];
                secondY = secondShotOffsets[4][1];
                dirX = 256;
                dirY = 256;
                action = 4;
                break;
            }
            case 3: {
                firstX = firstShotOffsets[5][0];
                firstY = firstShotOffsets[5][1];
                secondX = secondShotOffsets[5][0];
                secondY = secondShotOffsets[5][1];
                dirX = 256;
                dirY = -256;
                action = 5;
                break;
            }
            case 7: {
                firstX = firstShotOffsets[6][0];
                firstY = firstShotOffsets[6][1];
                secondX = secondShotOffsets[6][0];
                secondY = secondShotOffsets[6][1];
                dirX = -256;
                dirY = 256;
                action = 6;
                break;
            }
            case 1: {
                firstX = firstShotOffsets[7][0];
                firstY = firstShotOffsets[7][1];
                secondX = secondShotOffsets[7][0];
                secondY = secondShotOffsets[7][1];
                dirX = -256;
                dirY = -256;
                action = 7;
                break;
            }
        }
        this.spawnBullet((byte)1, (byte)action, this.actors[actor].posX + firstX, this.actors[actor].posY + firstY, dirX, dirY, 0);
        this.spawnBullet((byte)1, (byte)action, this.actors[actor].posX + secondX, this.actors[actor].posY + secondY, dirX, dirY, 0);
    }

    /**
     * Claims the highest-index free bullet slot, scanning downward; a slot is free while its
     * state is 0. If every slot is busy the shot is silently dropped. dirX and dirY are unit
     * steps scaled by 256, so velocity is the template's speed times the step, shifted right by 8.
     * Example: dirX 256 with speed 6 gives 256*6>>8 = 6 per frame, and dirX -256 gives -6.
     */
    private void spawnBullet(final byte template, final byte action, final int x, final int y, final int dirX, final int dirY, final int count) {
       
        int i = this.bullets.length - 1;
        while (i >= 0) {
            if (this.bullets[i].state == 0) {
                (this.bullets[i] = new PositionedSprite(this.bulletTemplates[template])).setAction(action);
                this.bullets[i].state = 1;
                this.bullets[i].visible = true;
                this.bullets[i].setPosition(x, y);
                // The shift must follow the multiply; dividing first would lose the whole
                // fraction, since dirX is only 0, 256 or -256 here.
                this.bullets[i].velocityX = dirX * this.bullets[i].speed >> 8;
                this.bullets[i].velocityY = dirY * this.bullets[i].speed >> 8;
                // fuse is a per-bullet countdown; types 4 and 5 in updateBullets burst when it
                // reaches 0, so passing 0 for those types means it goes negative first and never
                // bursts.
                this.bullets[i].fuse = count;
                return;
            }
            else {
                --i;
            }
        }
    }

    /**
     * Same free-slot search as spawnBullet, but the velocity is taken as given, unscaled. fuse is
     * forced to 0, so bullets spawned here never run the burst countdown.
     */
    private void spawnBulletAt(final byte template, final byte action, final int x, final int y, final int velocityX, final int velocityY) {
       
        int i = this.bullets.length - 1;
        while (i >= 0) {
            if (this.bullets[i].state == 0) {
                (this.bullets[i] = new PositionedSprite(this.bulletTemplates[template])).setAction(action);
                this.bullets[i].state = 1;
                this.bullets[i].visible = true;
                this.bullets[i].setPosition(x, y);
                this.bullets[i].velocityX = velocityX;
                this.bullets[i].velocityY = velocityY;
                this.bullets[i].fuse = 0;
                return;
            }
            else {
                --i;
            }
        }
    }

    private void updateBullets() {
        for (int i = this.bullets.length - 1; i >= 0; --i) {
            // Bullets that leave the visible area (with a margin of twice the frame height) are
            // released first, before any movement or hit test, so off-screen bullets never hit the
            // player.
            if (!this.scene.overlapsView(this.bullets[i].posX, this.bullets[i].posY, this.bullets[i].frameWidth, this.bullets[i].frameHeight, this.bullets[i].frameHeight * 2)) {
                this.bullets[i].state = 0;
                this.bullets[i].visible = false;
            }
            else {
                // Only slots with state 1 are live; released slots (state 0) fall through and
                // are skipped.
                switch (this.bullets[i].state) {
                    case 1: {
                        switch (this.bullets[i].type) {
                            case 1: {
                                this.bullets[i].move(this.bullets[i].velocityX, this.bullets[i].velocityY);
                                this.bullets[i].advanceFrame();
                                if (frameCount % 3 == 0) {
                                    this.spawnParticle((byte)4, (byte)0, this.bullets[i].posX, this.bullets[i].posY, 0, 0);
                                }
                                // Player hits only count while actors[0].state is below 3; states 4
                                // and 5 are set by the hit branch below, so a player already hit
                                // is not hit again until its state is reset elsewhere.
                                if (this.actors[0].state < 3 && this.bullets[i].collidesWith(this.bullets[i].posX, this.bullets[i].posY, this.actors[0].getFrameLeft(this.actors[0].posX, 2), this.actors[0].getFrameTop(this.actors[0].posY, 2), this.actors[0].getFrameWidth(2), this.actors[0].getFrameHeight(2), 2, 1)) {
                                    this.spawnParticle((byte)0, (byte)0, this.bullets[i].posX, this.bullets[i].posY, 0, 0);
                                    this.bullets[i].state = 0;
                                    this.bullets[i].visible = false;
                                    continue;
                                }
                                continue;
                            }
                            case 2:
                            case 3: {
                                this.bullets[i].move(this.bullets[i].velocityX, this.bullets[i].velocityY);
                                this.bullets[i].advanceFrame();
                                if (this.actors[0].state < 3 && this.bullets[i].collidesWith(this.bullets[i].posX, this.bullets[i].posY, this.actors[0].getFrameLeft(this.actors[0].posX, 2), this.actors[0].getFrameTop(this.actors[0].posY, 2), this.actors[0].getFrameWidth(2), this.actors[0].getFrameHeight(2), 2, 1)) {
                                    this.spawnParticle((byte)0, (byte)0, this.bullets[i].posX, this.bullets[i].posY, 0, 0);
                                    this.bullets[i].state = 0;
                                    this.bullets[i].visible = false;
                                    continue;
                                }
                                continue;
                            }
                            case 0: {
                                this.bullets[i].move(this.bullets[i].velocityX, this.bullets[i].velocityY);
                                this.bullets[i].advanceFrame();
                                if (this.actors[0].state < 3 && this.bullets[i].collidesWith(this.bullets[i].posX, this.bullets[i].posY, this.actors[0].getFrameLeft(this.actors[0].posX, 2), this.actors[0].getFrameTop(this.actors[0].posY, 2), this.actors[0].getFrameWidth(2), this.actors[0].getFrameHeight(2), 2, 1)) {
                                    this.bullets[i].state = 0;
                                    this.bullets[i].visible = false;
                                    // trailingHitPoints keeps the hitPoints value from before the hit, then
                                    // the bullet's damage is subtracted from hitPoints. Example:
                                    // hitPoints 10 and damage 3 leave trailingHitPoints 10 and hitPoints 7.
                                    this.actors[0].trailingHitPoints = this.actors[0].hitPoints;
                                    this.actors[0].hitPoints -= this.bullets[i].damage;
                                    this.startHurt();
                                    this.actors[0].state = 4;
                                    // At zero or below the player switches to state 5 instead of 4,
                                    // so the same hit both damages and, when fatal, ends the
                                    // player.
                                    if (this.actors[0].hitPoints <= 0) {
                                        this.setDyingAction();
                                        this.actors[0].state = 5;
                                        continue;
                                    }
                                    continue;
                                }
                                continue;
                            }
                            case 4: {
                                this.bullets[i].move(this.bullets[i].velocityX, this.bullets[i].velocityY);
                                this.bullets[i].advanceFrame();
                                // fuse is decremented before the zero test, so a bullet spawned
                                // with fuse n bursts on its nth update. A fuse of 0 at spawn
                                // becomes -1 and never bursts.
                                --this.bullets[i].fuse;
                                if (frameCount % 3 == 0) {
                                    this.spawnParticle((byte)4, (byte)0, this.bullets[i].posX, this.bullets[i].posY, 0, 0);
                                }
                                // When the fuse runs out, burst into eight bullets
                                if (this.bullets[i].fuse == 0) {
                                    // The parent slot is freed before the children spawn, so one
                                    // of the eight children may reuse this very slot.
                                    this.bullets[i].state = 0;
                                    this.bullets[i].visible = false;
                                    // The burst uses speed from template 3 for all eight pieces.
                                    // The diagonals use 7/10 of that speed on each axis, an
                                    // approximation of 1/sqrt(2), so all eight travel at about the
                                    // same speed. Example: speed 10 gives diagonals of 7 on each
                                    // axis.
                                    this.spawnBulletAt((byte)2, (byte)0, this.bullets[i].posX, this.bullets[i].posY, 0, this.bulletTemplates[3].speed);
                                    this.spawnBulletAt((byte)2, (byte)1, this.bullets[i].posX, this.bullets[i].posY, 0, -this.bulletTemplates[3].speed);
                                    this.spawnBulletAt((byte)2, (byte)2, this.bullets[i].posX, this.bullets[i].posY, this.bulletTemplates[3].speed, 0);
                                    this.spawnBulletAt((byte)2, (byte)3, this.bullets[i].posX, this.bullets[i].posY, -this.bulletTemplates[3].speed, 0);
                                    this.spawnBulletAt((byte)2, (byte)4, this.bullets[i].posX, this.bullets[i].posY, this.bulletTemplates[3].speed * 7 / 10, this.bulletTemplates[3].speed * 7 / 10);
                                    this.spawnBulletAt((byte)2, (byte)5, this.bullets[i].posX, this.bullets[i].posY, this.bulletTemplates[3].speed * 7 / 10, -this.bulletTemplates[3].speed * 7 / 10);
                                    this.spawnBulletAt((byte)2, (byte)6, this.bullets[i].posX, this.bullets[i].posY, -this.bulletTemplates[3].speed * 7 / 10, this.bulletTemplates[3].speed * 7 / 10);
                                    this.spawnBulletAt((byte)2, (byte)7, this.bullets[i].posX, this.bullets[i].posY, -this.bulletTemplates[3].speed * 7 / 10, -this.bulletTemplates[3].speed * 7 / 10);
                                    continue;
                                }
                                continue;
                            }
                            case 5: {
                                this.bullets[i].move(this.bullets[i].velocityX, this.bullets[i].velocityY);
                                this.bullets[i].advanceFrame();
                                --this.bullets[i].fuse;
                                if (frameCount % 3 == 0) {
                                    this.spawnParticle((byte)4, (byte)0, this.bullets[i].posX, this.bullets[i].posY, 0, 0);
                                }
                                if (this.bullets[i].fuse == 0) {
                                    this.bullets[i].state = 0;
                                    this.bullets[i].visible = false;
                                    // Same eight-way burst as type 4, but the children use bullet
                                    // template 3 rather than 2.
                                    this.spawnBulletAt((byte)3, (byte)0, this.bullets[i].posX, this.bullets[i].posY, 0, this.bulletTemplates[3].speed);
                                    this.spawnBulletAt((byte)3, (byte)1, this.bullets[i].posX, this.bullets[i].posY, 0, -this.bulletTemplates[3].speed);
                                    this.spawnBulletAt((byte)3, (byte)2, this.bullets[i].posX, this.bullets[i].posY, this.bulletTemplates[3].speed, 0);
                                    this.spawnBulletAt((byte)3, (byte)3, this.bullets[i].posX, this.bullets[i].posY, -this.bulletTemplates[3].speed, 0);
                                    this.spawnBulletAt((byte)3, (byte)4, this.bullets[i].posX, this.bullets[i].posY, this.bulletTemplates[3].speed * 7 / 10, this.bulletTemplates[3].speed * 7 / 10);
                                    this.spawnBulletAt((byte)3, (byte)5, this.bullets[i].posX, this.bullets[i].posY, this.bulletTemplates[3].speed * 7 / 10, -this.bulletTemplates[3].speed * 7 / 10);
                                    this.spawnBulletAt((byte)3, (byte)6, this.bullets[i].posX, this.bullets[i].posY, -this.bulletTemplates[3].speed * 7 / 10, this.bulletTemplates[3].speed * 7 / 10);
                                    this.spawnBulletAt((byte)3, (byte)7, this.bullets[i].posX, this.bullets[i].posY, -this.bulletTemplates[3].speed * 7 / 10, -this.bulletTemplates[3].speed * 7 / 10);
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

    // Spawns the enemy waves that the wave tables describe for the current stage section.
    private void updateSpawner(final byte level) {
        int offset = 0;
        // Spawning waits until the scene reports gateReached; the wave end below clears it again.
        if (!this.scene.gateReached) {
            return;
        }
        // On entering a section, fixed values are read from the section's wave header. Index 0
        // is the number of kills needed (killsLeft), 1 is the spawn period in frames, 2 is spawns per
        // tick, 3 is the slot count, 4 to 6 are row and column bounds, and wave records of 11
        // values start at index 7.
        if (this.newSection) {
            this.newSection = false;
            this.killsLeft = (byte)GameCanvas.waveTables[level][this.scene.gatesOpened][0];
            this.soldierRows = (byte)GameCanvas.waveTables[level][this.scene.gatesOpened][4];
            this.carrierRows = (byte)GameCanvas.waveTables[level][this.scene.gatesOpened][5];
            this.spawnColumns = (byte)GameCanvas.waveTables[level][this.scene.gatesOpened][6];
            this.slotLimit = (byte)GameCanvas.waveTables[level][this.scene.gatesOpened][3];
            this.slotTable = new byte[this.slotLimit][4];
            for (int i = 0; i < this.slotTable.length; ++i) {
                this.slotTable[i][0] = 0;
            }
            this.activeSlots = 0;
            this.activeCarriers = 0;
        }
        // Frees slots whose actor has become state 11, the free-actor marker; only actors that
        // started with category 2 or 3 are counted back. Each freed slot lowers killsLeft, the kills
        // still needed.
        for (int i = 0; i < this.slotTable.length; ++i) {
            if (this.slotTable[i][0] == 1) {
                switch (this.actors[this.slotTable[i][1]].category) {
                    case 2: {
                        if (this.actors[this.slotTable[i][1]].state == 11) {
                            --this.activeSlots;
                            this.slotTable[i][0] = 0;
                            --this.killsLeft;
                            break;
                        }
                        break;
                    }
                    case 3: {
                        if (this.actors[this.slotTable[i][1]].state == 11) {
                            --this.activeSlots;
                            this.slotTable[i][0] = 0;
                            --this.killsLeft;
                            --this.activeCarriers;
                            break;
                        }
                        break;
                    }
                }
            }
        }
        // Index 1 must not be 0, and index 2 sets how many spawns are tried per period.
        if (frameCount % GameCanvas.waveTables[level][this.scene.gatesOpened][1] == 0) {
            for (int i = 0; i < GameCanvas.waveTables[level][this.scene.gatesOpened][2]; ++i) {
                if (this.activeSlots < this.slotLimit) {
                    byte row;
                    if (this.activeCarriers == 0) {
                        // Without a carrier present, rows come from soldierRows to soldierRows+carrierRows-1;
                        // otherwise only from 0 to soldierRows-1. carrierRows, soldierRows and spawnColumns must be
                        // positive or the modulo throws. >>> 1 clears the sign bit so the
                        // remainder is never negative.
                        row = (byte)((this.random.nextInt() >>> 1) % this.carrierRows + this.soldierRows);
                    }
                    else {
                        row = (byte)((this.random.nextInt() >>> 1) % this.soldierRows);
                    }
                    final byte column = (byte)((this.random.nextInt() >>> 1) % this.spawnColumns);
                    // Each wave record is 11 shorts, laid out by row then column. Example: spawnColumns
                    // 3, row 1, column 2 gives offset 7 + 33 + 22 = 62.
                    offset = 7 + row * (this.spawnColumns * 11) + column * 11;
                    this.spawnEnemy((byte)GameCanvas.waveTables[level][this.scene.gatesOpened][offset], (byte)GameCanvas.waveTables[level][this.scene.gatesOpened][offset + 1], (byte)GameCanvas.waveTables[level][this.scene.gatesOpened][offset + 2], (byte)GameCanvas.waveTables[level][this.scene.gatesOpened][offset + 3], (byte)GameCanvas.waveTables[level][this.scene.gatesOpened][offset + 4], this.randomRange(GameCanvas.waveTables[level][this.scene.gatesOpened][offset + 5], GameCanvas.waveTables[level][this.scene.gatesOpened][offset + 6]) - this.stage.leftMargin, this.randomRange(GameCanvas.waveTables[level][this.scene.gatesOpened][offset + 7], GameCanvas.waveTables[level][this.scene.gatesOpened][offset + 8]) - this.stage.topMargin, this.randomRange(GameCanvas.waveTables[level][this.scene.gatesOpened][offset + 9], GameCanvas.waveTables[level][this.scene.gatesOpened][offset + 10]), column);
                }
            }
            // Once enough kills have been counted, the section ends: the scene is told to move
            // on and the header is read again on the next gateReached call.
            if (this.killsLeft <= 0) {
                this.scene.gateReached = false;
                this.scene.openGatePending = true;
                this.newSection = true;
            }
        }
    }

    /**
     * Takes the highest free actor slot (state 11), never index 0, which holds the player. With no
     * free actor nothing spawns and activeSlots is not raised.
     */
    private void spawnEnemy(final byte template, final byte kind, final byte facing, final byte hitType, final byte action, final int x, final int y, final int rangeMax, final byte column) {
       
        int i = this.actors.length - 1;
        while (i >= 1) {
            if (this.actors[i].state == 11) {
                (this.actors[i] = new ActorSprite(this.spriteTemplates[template])).visible = true;
                this.actors[i].state = kind;
                this.actors[i].facing = facing;
                this.actors[i].hitType = hitType;
                this.actors[i].setAction(action);
                this.actors[i].setPosition(x, y);
                // Starting velocity is the template's velocity times the unit direction, stored in
                // stepX and stepY.
                final byte[] step = directionOffsets(facing);
                this.actors[i].stepX = this.actors[i].velocity * step[0];
                this.actors[i].stepY = this.actors[i].velocity * step[1];
                this.actors[i].countdown = rangeMax;
                this.actors[i].rangeX = this.randomRange(80, 100);
                this.actors[i].rangeY = this.randomRange(80, 100);
                // category comes from the template, so the rangeMin window depends on which template
                // was used.
                if (this.actors[i].category == 6) {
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
                        this.slotTable[j][2] = this.actors[i].category;
                        if (this.slotTable[j][2] == 3) {
                            ++this.activeCarriers;
                        }
                        this.slotTable[j][3] = column;
                        break;
                    }
                }
                // activeSlots rises even if every slotTable entry is taken; the caller's check
                // against slotLimit keeps that from happening.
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
    private void spawnEnemyInRange(final byte template, final byte kind, final byte facing, final byte hitType, final byte action, final int x, final int y, final int rangeLow, final int rangeHigh) {
       
        int i = this.actors.length - 1;
        while (i >= 1) {
            if (this.actors[i].state == 11) {
                (this.actors[i] = new ActorSprite(this.spriteTemplates[template])).visible = true;
                this.actors[i].state = kind;
                this.actors[i].facing = facing;
                this.actors[i].hitType = hitType;
                this.actors[i].setAction(action);
                this.actors[i].setPosition(x, y);
                final byte[] step = directionOffsets(facing);
                this.actors[i].stepX = this.actors[i].velocity * step[0];
                this.actors[i].stepY = this.actors[i].velocity * step[1];
                this.actors[i].countdown = this.randomRange(rangeLow, rangeHigh);
                this.actors[i].rangeX = this.randomRange(50, 150);
                this.actors[i].rangeY = this.randomRange(50, 150);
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
        return (this.random.nextInt() >>> 1) % (max - min) + min;
    }

    /**
     * The enemies' step, for actors 1 to actorCount - 1, by category and state:
     * category 1 objects stand until shot (state 3 dying); category 2 soldiers enter (4), close in and
     * fire (1, 2), stagger (9) and die (10); category 3 carriers enter (4), fire downward (1) and die
     * (10); category 4 is the level's boss, woken (0 to 1) when it comes into view. A wave template
     * still at state 0 is a free slot of the wave pool. State 11 marks a free slot.
     */
    private void updateEnemies() {
        boolean bossLeft = false;
        for (int i = 1; i < this.actorCount; i++) {
            ActorSprite enemy = this.actors[i];
            if (enemy.state == 11) {
                continue;
            }
            int dx = this.actors[0].posX - enemy.posX;
            int dy = this.actors[0].posY - (this.actors[0].frameHeight >> 1) - enemy.posY;
            switch (enemy.category) {
            case 1:
                if (enemy.state == 0) {
                    enemy.visible = true;
                    enemy.state = 1;
                } else if (enemy.state == 3) {
                    endEnemy(i, 1);
                }
                break;
            case 2:
                // Soldier actions come in eight facing blocks (down, up, right, left, down-right,
                // up-right, down-left, up-left) of four (variant 0) or five (variant 1): stand, attack,
                // walk, hit; dying follows the last block.
                int block = enemy.variant == 0 ? 4 : 5;
                switch (enemy.state) {
                case 0:
                    enemy.state = 11;
                    break;
                case 4:
                    soldierAnimation(2, i, block);
                    moveEnemy(i);
                    if (--enemy.countdown <= 0) {
                        enemy.state = 1;
                        enemy.thinkInterval = randomDelayTime(i);
                    }
                    break;
                case 1:
                    if (Math.abs(dx) > enemy.rangeX || Math.abs(dy) > enemy.rangeY) {
                        faceTargetEightWay(i, dx, dy, (byte) 2, (byte) (block + 2), (byte) (2 * block + 2), (byte) (3 * block + 2), (byte) (4 * block + 2), (byte) (5 * block + 2), (byte) (6 * block + 2), (byte) (7 * block + 2));
                        byte[] step = directionOffsets(enemy.facing);
                        enemy.stepX = enemy.velocity * step[0];
                        enemy.stepY = enemy.velocity * step[1];
                        moveEnemy(i);
                    } else {
                        faceTargetEightWay(i, dx, dy, (byte) 0, (byte) block, (byte) (2 * block), (byte) (3 * block), (byte) (4 * block), (byte) (5 * block), (byte) (6 * block), (byte) (7 * block));
                        if (--enemy.thinkInterval <= 0) {
                            soldierAnimation(1, i, block);
                            if (enemy.variant == 0) {
                                fireAimedShot(i, null);
                            } else {
                                fireAimedBurst(i, null);
                            }
                            enemy.state = 2;
                        }
                    }
                    break;
                case 2:
                    if (enemy.frameIndex == enemy.getFrameCount() - 1) {
                        soldierAnimation(0, i, block);
                        enemy.state = 1;
                        enemy.thinkInterval = enemy.variant == 0 ? shortDelayTime(i) : mediumDelayTime(i);
                    }
                    break;
                case 9:
                    soldierAnimation(3, i, block);
                    if (enemy.frameIndex == enemy.getFrameCount() - 1) {
                        enemy.state = 1;
                    }
                    break;
                case 10:
                    endEnemy(i, 8 * block);
                    break;
                }
                break;
            case 3:
                // Carrier actions: 0 idle, 1 to 3 the downward shot, 8 to 11 the same for variants 1
                // and 3, 12 dying.
                switch (enemy.state) {
                case 0:
                    enemy.state = 11;
                    break;
                case 4:
                    moveEnemy(i);
                    if (--enemy.countdown <= 0) {
                        enemy.state = 1;
                        enemy.thinkInterval = enemy.variant < 2 ? longDelayTime(i) : veryLongDelayTime(i);
                    }
                    break;
                case 10:
                    endEnemy(i, 12);
                    break;
                default:
                    if (--enemy.thinkInterval <= 0) {
                        fireDownwardShot(i, null, 0, 0, enemy.variant % 2 == 1);
                        enemy.thinkInterval = enemy.variant < 2 ? longDelayTime(i) : veryLongDelayTime(i);
                    }
                    break;
                }
                break;
            case 4:
                bossLeft = true;
                updateBoss(i, dx, dy);
                break;
            }
            enemy.advanceFrame();
        }
        // The mission is won once the level's last wave section is cleared and no boss is left.
        byte level = !this.levelSelectMode ? campaignLevel : this.selectedLevel;
        if (gameState == 9 && !bossLeft && this.scene.gatesOpened >= waveTables[level].length) {
            this.borderHeight = 0;
            this.resultShown = false;
            this.resultRow = 0;
            this.countUpScore = 0;
            gameState = 12;
        }
    }

    /**
     * Boss actions: 0 idle, 1 to 3 and 9 to 11 the downward shots, 4 to 7 and 12 to 15 the
     * four-gun shots (the second set once half its health is gone), 16 to 23 the eight facings
     * (the five-way turns use the first five: down, right, left, down-right, down-left), 24
     * dying.
     */
    private void updateBoss(int i, int dx, int dy) {
        ActorSprite boss = this.actors[i];
        if (boss.state == 0) {
            if (this.scene.overlapsView(boss.posX, boss.posY, boss.frameWidth, boss.frameHeight, 0)) {
                boss.visible = true;
                boss.state = 1;
                boss.thinkInterval = randomDelayTime(i);
                boss.timeLeft = veryLongSummonTime(i);
            }
            return;
        }
        if (boss.state == 10) {
            endEnemy(i, 24);
            return;
        }
        if (boss.hitPoints <= 0) {
            boss.state = 10;
            return;
        }
        boolean hurt = boss.hitPoints * 2 < this.spriteTemplates[boss.templateIndex].hitPoints;
        boss.stepX = Math.abs(dx) > boss.rangeX ? (dx > 0 ? boss.velocity : -boss.velocity) : 0;
        boss.stepY = 0;
        if (boss.stepX != 0) {
            moveEnemy(i);
        }
        switch (boss.variant) {
        case 2:
            faceTargetFiveWayUpLeft(i, dx, dy, (byte) 16, (byte) 17, (byte) 18, (byte) 19, (byte) 20);
            break;
        case 3:
            faceTargetFiveWayUpRight(i, dx, dy, (byte) 16, (byte) 17, (byte) 18, (byte) 19, (byte) 20);
            break;
        case 4:
            if (boss.stepX != 0) {
                animateTowardTarget(i, dx, dy, (byte) 16, (byte) 17, (byte) 18, (byte) 19, (byte) 20, (byte) 21, (byte) 22, (byte) 23);
            } else {
                faceTargetEightWay(i, dx, dy, (byte) 16, (byte) 17, (byte) 18, (byte) 19, (byte) 20, (byte) 21, (byte) 22, (byte) 23);
            }
            break;
        }
        if (--boss.thinkInterval <= 0) {
            switch (boss.variant) {
            case 0:
                fireDownwardShot(i, null, 0, 0, hurt);
                break;
            case 1:
                fireRandomAimedShot(i, dx, dy, null, hurt);
                break;
            case 2:
                if (hurt) {
                    fireDirectionalProjectile(i, (byte) 0);
                } else {
                    fireTypedAimedShot(i, null, (byte) 0, 0, 0);
                }
                break;
            case 3:
                fireTypedAimedShot(i, null, (byte) 1, 0, 0);
                break;
            default:
                if (hurt) {
                    fireTwinShot(i);
                } else {
                    fireStraightShot(i);
                }
                break;
            }
            boss.thinkInterval = hurt ? randomDelayTime(i) : longDelayTime(i);
        }
        // The last two bosses call in soldiers, who do not count toward a wave's kills.
        if (boss.variant >= 3 && --boss.timeLeft <= 0) {
            spawnEnemyInRange((byte) 5, (byte) 4, (byte) 8, (byte) 2, (byte) 2, boss.posX, boss.posY, 10, 20);
            boss.timeLeft = hurt ? longSummonTime(i) : veryLongSummonTime(i);
        }
    }

    /**
     * Plays one of a soldier's facing animations: 0 stand, 1 attack, 2 walk, 3 hit.
     */
    private void soldierAnimation(int action, int i, int block) {
        byte[] actions = new byte[8];
        for (int facing = 0; facing < actions.length; facing++) {
            actions[facing] = (byte) (facing * block + action);
        }
        switch (action) {
        case 0:
            applyStandAnimation(i, actions[0], actions[1], actions[2], actions[3], actions[4], actions[5], actions[6], actions[7]);
            break;
        case 1:
            applyAttackAnimation(i, actions[0], actions[1], actions[2], actions[3], actions[4], actions[5], actions[6], actions[7]);
            break;
        case 2:
            applyWalkAnimation(i, actions[0], actions[1], actions[2], actions[3], actions[4], actions[5], actions[6], actions[7]);
            break;
        default:
            applyHitAnimation(i, actions[0], actions[1], actions[2], actions[3], actions[4], actions[5], actions[6], actions[7]);
            break;
        }
    }

    /**
     * Moves an enemy by its step (stepX, stepY) and out of the map's rectangles, with the
     * resolver the player uses for that direction.
     */
    private void moveEnemy(int i) {
        ActorSprite enemy = this.actors[i];
        this.scene.moveBodyClamped(i, enemy.stepX, enemy.stepY, 0);
        switch (directionTo(enemy.stepX, enemy.stepY)) {
        case 1:
            this.scene.resolveTilesUpLeft(i, 1);
            break;
        case 2:
            this.scene.resolveTilesUp(i, 0, 1);
            break;
        case 3:
            this.scene.resolveTilesUpRight(i, 1);
            break;
        case 4:
            this.scene.resolveTilesLeft(i, 0, 1);
            break;
        case 6:
            this.scene.resolveTilesRight(i, 0, 1);
            break;
        case 7:
            this.scene.resolveTilesDownLeft(i, 1);
            break;
        case 9:
            this.scene.resolveTilesDownRight(i, 1);
            break;
        default:
            this.scene.resolveTilesDown(i, (byte) 0, (byte) 1);
            break;
        }
    }

    /**
     * Plays the dying action; at its end the enemy scores (the boss into the boss score), may
     * leave a pickup, and frees its slot.
     */
    private void endEnemy(int i, int dyingAction) {
        ActorSprite enemy = this.actors[i];
        enemy.setAction(dyingAction);
        if (enemy.frameIndex != enemy.getFrameCount() - 1) {
            return;
        }
        if (enemy.category == 4) {
            bossScore += killPoints[4];
        } else {
            killScore += killPoints[enemy.category];
        }
        if ((this.random.nextInt() >>> 1) % 3 == 0) {
            // Pickup type 0 is food (bread, cheese, chicken: actions 0 to 2), type 1 ammunition
            // for weapons 1 to 4 (actions 0, 2, 4, 6; the next action is its rising label).
            byte type = (byte) ((this.random.nextInt() >>> 1) % 2);
            byte kind = (byte) ((this.random.nextInt() >>> 1) % (type == 0 ? 3 : 4));
            spawnPickup(type, kind, (byte) (type == 0 ? kind : kind * 2), enemy.posX, enemy.posY, 0, 0);
        }
        enemy.visible = false;
        enemy.state = 11;
    }

    /**
     * States 5 and 6 return instead of breaking; nothing follows the switch, so the effect is the
     * same.
     */
    private void paintState(final Graphics graphics) {
        graphics.setFont(this.font2);
        switch (GameCanvas.gameState) {
            case 0: {
                this.paintSplash(graphics);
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
                this.paintMainMenu(graphics);
                break;
            }
            case 4: {
                this.paintLoading(graphics);
                break;
            }
            case 5: {
                this.paintCutscene(graphics);
                return;
            }
            case 6: {
                return;
            }
            case 7: {
                this.paintBriefing(graphics);
                break;
            }
            case 8: {
                this.paintLoading(graphics);
                break;
            }
            case 9: {
                this.paintLevel(graphics);
                this.paintHud(graphics);
                if (this.pauseMenu) {
                    this.paintPauseMenu(graphics);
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
                this.paintEnding(graphics);
                break;
            }
            case 15: {
                // This screen draws only when the memory check failed; otherwise state 15 paints
                // nothing.
                if (!GameMIDlet.mNeedTwoZip) {
                    fillBackground(graphics, 0);
                    drawFrameBorder(graphics);
                    graphics.setFont(this.font2);
                    TextRenderer.drawOutlinedText(graphics, 15654246, 11171618, "\u8bf7\u4f7f\u7528\u624b\u673a\u8fd0\u884c\u6e38\u620f\uff01", GameCanvas.screenWidth - font.stringWidth("\u8bf7\u4f7f\u7528\u624b\u673a\u8fd0\u884c\u6e38\u620f\uff01") >> 1, GameCanvas.screenHeight >> 1, Graphics.BOTTOM | Graphics.LEFT);
                    TextRenderer.drawOutlinedText(graphics, 15654246, 11171618, "\u786e\u5b9a", 10, GameCanvas.screenHeight - font.getHeight() - 7, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                break;
            }
        }
    }

    private void paintEnding(final Graphics graphics) {
        // Every end step draws the background twice side by side, starting at bgX, so a
        // horizontal scroll stays covered up to one image width.
        switch (this.endStep) {
            case 1: {
                graphics.drawImage(this.endImages[0], this.bgX, this.bgY, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(this.endImages[0], this.bgX + this.endImages[0].getWidth(), this.bgY, Graphics.TOP | Graphics.LEFT);
                this.drawBands(graphics, this.curtainHeight);
                graphics.drawImage(this.endImages[1], this.endSlideX + 97, this.endSlideY + 153, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(this.endImages[2], this.endSlideX, this.endSlideY, Graphics.TOP | Graphics.LEFT);
                // The bands are drawn a second time clipped to the bottom 80 pixels so they sit
                // over the end images there. The clip is then restored to the full screen for
                // later drawing.
                graphics.setClip(0, 0 + GameCanvas.screenHeight - 80, GameCanvas.screenWidth, 80);
                this.drawBands(graphics, this.curtainHeight);
                graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                break;
            }
            case 2: {
                graphics.drawImage(this.endImages[0], this.bgX, this.bgY, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(this.endImages[0], this.bgX + this.endImages[0].getWidth(), this.bgY, Graphics.TOP | Graphics.LEFT);
                this.drawBands(graphics, this.curtainHeight);
                graphics.drawImage(this.endImages[1], this.endSlideX + 97, this.endSlideY + 153, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(this.endImages[2], this.endSlideX, this.endSlideY, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(0, 0 + GameCanvas.screenHeight - 80, GameCanvas.screenWidth, 80);
                this.drawBands(graphics, this.curtainHeight);
                graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                // Reveal the text one character at a time
                for (int i = 0; i < this.charCount; ++i) {
                    TextRenderer.drawOutlinedText(graphics, 15654246, 11171618, this.endText.substring(i, i + 1), 56 + (GameCanvas.screenWidth >> 3) * i, GameCanvas.screenHeight - 60, Graphics.TOP | Graphics.LEFT);
                }
                break;
            }
            case 3: {
                graphics.drawImage(this.endImages[0], this.bgX, this.bgY, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(this.endImages[0], this.bgX + this.endImages[0].getWidth(), this.bgY, Graphics.TOP | Graphics.LEFT);
                this.drawBands(graphics, this.curtainHeight);
                graphics.drawImage(this.endImages[1], this.endSlideX + 97, this.endSlideY + 153, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(this.endImages[2], this.endSlideX, this.endSlideY, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(0, 0 + GameCanvas.screenHeight - 80, GameCanvas.screenWidth, 80);
                this.drawBands(graphics, this.curtainHeight);
                graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                break;
            }
            case 0:
            case 4: {
                graphics.drawImage(this.endImages[0], this.bgX, this.bgY, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(this.endImages[0], this.bgX + this.endImages[0].getWidth(), this.bgY, Graphics.TOP | Graphics.LEFT);
                this.drawBands(graphics, this.curtainHeight);
                break;
            }
        }
    }

	private void paintPauseMenu(final Graphics graphics) {
		switch (pausePage) {
			case 0: {
				drawFramedBox(graphics, 0 + dialogX, 0 + dialogY, dialogWidth, dialogHeight, 2441285, 4882827);
				graphics.setFont(this.font2);
				graphics.setColor(4882827);
				for (int i = 0; i < PAUSE_ITEMS.length; ++i) {
					// Shift binds looser than minus, so this centres the text: a 160-wide dialog
					// and a 40-wide string give an offset of 60. Rows are 20 pixels apart, and
					// anchor 20 is the top-left corner.
					graphics.drawString(PAUSE_ITEMS[i], dialogX + (dialogWidth - this.font2.stringWidth(PAUSE_ITEMS[i]) >> 1), dialogY + 20 + 20 * i, Graphics.TOP | Graphics.LEFT);
				}
				// Redraws the selected row in white over the row already drawn, so the highlight
				// needs no separate background. pauseCursor is 1-based, hence the minus one; a
				// value of 0 would index -1 and throw.
				graphics.setColor(16777215);
				graphics.drawString(PAUSE_ITEMS[pauseCursor - 1], dialogX + (dialogWidth - this.font2.stringWidth(PAUSE_ITEMS[pauseCursor - 1]) >> 1), dialogY + 20 + 20 * (pauseCursor - 1), Graphics.TOP | Graphics.LEFT);
				break;
			}
			case 1: {
				return;
			}
			case 2: {
				// Each sprite sheet is cut into four equal horizontal strips, and strip i goes
				// with box i. Both sheets therefore need a height that splits into four rows.
				for (int i = 0; i < 4; ++i) {
					drawImageClipped(graphics, hudImages[8], 0 + LABEL_POSITIONS[i][0], 0 + LABEL_POSITIONS[i][1], 0, i * (hudImages[8].getHeight() >> 2), hudImages[8].getWidth(),
							hudImages[8].getHeight() >> 2);
					drawFramedBox(graphics, 0 + BOX_POSITIONS[i][0], 0 + BOX_POSITIONS[i][1], boxWidth, boxHeight, 2441285, 4882827);
					drawImageClipped(graphics, hudImages[7], 0 + BOX_POSITIONS[i][0] + 3, 0 + BOX_POSITIONS[i][1] + 2, 0, i * (hudImages[7].getHeight() >> 2),
							hudImages[7].getWidth(), hudImages[7].getHeight() >> 2);
				}
				return;
			}
			case 3: {
				drawFramedBox(graphics, 0 + dialogX, 0 + dialogY, dialogWidth, dialogHeight, 2441285, 4882827);
				graphics.setFont(this.font2);
				graphics.drawString(PROMPT_MUSIC, dialogX + (dialogWidth - this.font2.stringWidth(PROMPT_MUSIC) >> 1), dialogY + 30, Graphics.TOP | Graphics.LEFT);
				// Shifting by two instead of one places the left label a quarter of the free width
				// in from the edge. Multiplying by three places the right label three quarters in.
				graphics.drawString(LABEL_ON, dialogX + (dialogWidth - this.font2.stringWidth(LABEL_ON) >> 2), dialogY + 60, Graphics.TOP | Graphics.LEFT);
				graphics.drawString(LABEL_OFF, dialogX + (dialogWidth - this.font2.stringWidth(LABEL_OFF) >> 2) * 3, dialogY + 60, Graphics.TOP | Graphics.LEFT);
				graphics.drawString("\u786e\u5b9a", dialogX + 2, dialogY + dialogHeight - this.font2.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
				graphics.setColor(16777215);
				// musicSetting 0 highlights the left label and any other value highlights the right one,
				// so only two choices are shown.
				if (musicSetting == 0) {
					graphics.drawString(LABEL_ON, dialogX + (dialogWidth - this.font2.stringWidth(LABEL_ON) >> 2), dialogY + 60, Graphics.TOP | Graphics.LEFT);
				} else {
					graphics.drawString(LABEL_OFF, dialogX + (dialogWidth - this.font2.stringWidth(LABEL_OFF) >> 2) * 3, dialogY + 60, Graphics.TOP | Graphics.LEFT);
				}
				break;
			}
			default: {
				return;
			}
		}
	}

	private void paintSplash(final Graphics graphics) {
		fillBackground(graphics, 16777215);
		graphics.setFont(font);
		switch (splashPhase) {
			case 0: {
				graphics.drawImage(this.logoImages[0], (screenWidth - this.logoImages[0].getWidth() >> 1), (screenHeight - this.logoImages[0].getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
				return;
			}
			case 1: {
				graphics.drawImage(this.logoImages[1], (screenWidth - this.logoImages[0].getWidth() >> 1), (screenHeight - this.logoImages[1].getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
				return;
			}
			case 2: {
				this.paintAnimation(graphics, 2);
				break;
			}
			default: {
				break;
			}
		}
	}

	// Draws the base image centred at (animX, animY) and up to five trailing frames depending on introTimer.
	private void paintAnimation(final Graphics graphics, final int first) {
		fillBackground(graphics, 16777215);
		graphics.drawImage(this.logoImages[first], animX, animY, Graphics.VCENTER | Graphics.HCENTER);
		if (introTimer % 5 >= 0) {
			graphics.drawImage(this.logoImages[first + 1], animX - 53 + 1, animY - 24, 0);
		}
		if (introTimer % 5 >= 1) {
			graphics.drawImage(this.logoImages[first + 2], animX - 57 + 1, animY - 29, 0);
		}
		if (introTimer % 5 >= 2) {
			graphics.drawImage(this.logoImages[first + 3], animX - 61 + 1, animY - 33, 0);
		}
		if (introTimer % 5 >= 3) {
			graphics.drawImage(this.logoImages[first + 4], animX - 65 + 1, animY - 38, 0);
		}
		if (introTimer % 5 >= 4) {
			graphics.drawImage(this.logoImages[first + 5], animX - 69 + 1, animY - 43, 0);
		}
	}

	private void paintPrompt(final Graphics graphics) {
		fillBackground(graphics, 0);
		graphics.setColor(2630173);
		// Odd offsets from -3 to 3 and then even offsets from -2 to 2 give seven one-pixel lines
		// in two alternating colours across the middle of the screen.
		for (int i = -3; i <= 3; i += 2) {
			graphics.drawLine(0, (screenHeight >> 1) + i, screenWidth, (screenHeight >> 1) + i);
		}
		graphics.setColor(3878952);
		for (int i = -2; i <= 2; i += 2) {
			graphics.drawLine(0, (screenHeight >> 1) + i, screenWidth, (screenHeight >> 1) + i);
		}
		// Anchor 36 is bottom-left, so the y value of seven eighths of the screen height marks the
		// text's baseline edge.
		TextRenderer.drawOutlinedText(graphics, 15654246, 11171618, PROMPT_MUSIC_SPACED, screenWidth - font.stringWidth(PROMPT_MUSIC_SPACED) >> 1, (screenHeight >> 3) * 7, Graphics.BOTTOM | Graphics.LEFT);
		// The two single-character labels sit at the bottom corners, left and right, 2 to 3 pixels
		// in from the edges.
		TextRenderer.drawOutlinedText(graphics, 15654246, 11171618, "\u662f", 2, screenHeight - font.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
		TextRenderer.drawOutlinedText(graphics, 15654246, 11171618, "\u5426", screenWidth - font.stringWidth("\u5426") - 3, screenHeight - font.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
	}

	private void paintLoading(final Graphics graphics) {
		this.paintLoadingBackground(graphics);
		this.drawProgress(graphics, 4337419, 9204786, this.loadStep, 20, screenHeight - 50, screenWidth - 40, 3);
	}

	private void paintLoadingBackground(final Graphics graphics) {
		fillBackground(graphics, 0);
		graphics.setColor(2630173);
		for (int i = -3; i <= 3; i += 2) {
			graphics.drawLine(0, (screenHeight >> 1) + i, screenWidth, (screenHeight >> 1) + i);
		}
		graphics.setColor(3878952);
		for (int i = -2; i <= 2; i += 2) {
			graphics.drawLine(0, (screenHeight >> 1) + i, screenWidth, (screenHeight >> 1) + i);
		}
	}

	// progress counts in steps of 4 percent
	private void drawProgress(final Graphics graphics, final int frameColor, final int barColor, final int progress, final int x, final int y, final int width, final int height) {
		graphics.setColor(frameColor);
		graphics.drawRect(x - 2, y - 2, width + 4, height + 3);
		graphics.setColor(barColor);
		graphics.setFont(this.font2);
		graphics.drawString(progress * 4 + " % ", x + (width >> 1), y, Graphics.BOTTOM | Graphics.HCENTER);
		graphics.fillRect(x, y, width * (progress * 4) / 100, height);
	}

    /** 绘制菜单及其各子页面 */
    private void paintMainMenu(Graphics graphics) {
        switch (menuPage) {
            case 0:
                // menuPhase moves the title screen from the curtain (0) to the hand only (1), then
                // the panel (2), then the rows (3) and selection (4 and 5). Each phase redraws the
                // full stack from the background up, because nothing is kept between frames.
                switch (menuPhase) {
                    case 0:
                        graphics.drawImage(menuImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                        drawBands(graphics, curtainHeight);
                        return;
                    case 1:
                        graphics.drawImage(menuImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                        graphics.drawImage(menuImages[5], panelPos[0], panelPos[1], Graphics.TOP | Graphics.LEFT);
                        graphics.drawImage(menuImages[1], handX, handY, Graphics.TOP | Graphics.LEFT);
                        graphics.drawImage(menuImages[4], handX + NORMAL_OVERLAY_OFFSET[0], handY + NORMAL_OVERLAY_OFFSET[1], Graphics.TOP | Graphics.LEFT);
                        return;
                    case 2:
                        graphics.drawImage(menuImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                        graphics.drawImage(menuImages[5], panelPos[0], panelPos[1], Graphics.TOP | Graphics.LEFT);
                        for (int item = 0; item < panelItemCount; item++) {
                            // Panel items use images 6 + item. With more than 4 items, indices
                            // reach 10 and up, which are the row and highlight images.
                            // PANEL_ITEM_X and PANEL_BADGE_OFFSET also need at least
                            // panelItemCount entries.
                            graphics.drawImage(menuImages[6 + item], panelPos[0] + PANEL_ITEM_X[item], panelPos[1], Graphics.TOP | Graphics.LEFT);
                            graphics.drawImage(menuImages[15], panelPos[0] + PANEL_ITEM_X[item] + PANEL_BADGE_OFFSET[item][0],
                                    panelPos[1] + PANEL_BADGE_OFFSET[item][1], Graphics.TOP | Graphics.LEFT);
                        }
                        // While pressed, the pressed hand and its overlay replace the normal pair,
                        // and the method returns before the normal hand is drawn.
                        if (blinkOn) {
                            graphics.drawImage(menuImages[2], handX, handY, Graphics.TOP | Graphics.LEFT);
                            graphics.drawImage(menuImages[14], handX + PRESSED_OVERLAY_OFFSET[0], handY + PRESSED_OVERLAY_OFFSET[1], Graphics.TOP | Graphics.LEFT);
                            return;
                        }
                        graphics.drawImage(menuImages[1], handX, handY, Graphics.TOP | Graphics.LEFT);
                        graphics.drawImage(menuImages[4], handX + NORMAL_OVERLAY_OFFSET[0], handY + NORMAL_OVERLAY_OFFSET[1], Graphics.TOP | Graphics.LEFT);
                        return;
                    case 3:
                        graphics.drawImage(menuImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                        graphics.drawImage(menuImages[5], panelPos[0], panelPos[1], Graphics.TOP | Graphics.LEFT);
                        for (int item = 0; item < panelItemCount; item++) {
                            graphics.drawImage(menuImages[6 + item], panelPos[0] + PANEL_ITEM_X[item], panelPos[1], Graphics.TOP | Graphics.LEFT);
                            graphics.drawImage(menuImages[15], panelPos[0] + PANEL_ITEM_X[item] + PANEL_BADGE_OFFSET[item][0],
                                    panelPos[1] + PANEL_BADGE_OFFSET[item][1], Graphics.TOP | Graphics.LEFT);
                        }
                        for (int row = 0; row < labelX.length; row++) {
                            graphics.drawImage(menuImages[10], labelX[row], menuTop + row * 20, Graphics.TOP | Graphics.HCENTER);
                            // menuImages[12] is a vertical strip of frames, one per menu row, each
                            // getHeight() / labelSlideStep.length tall. The clip is one frame high,
                            // starts 50 px left of the row's x, and uses the width of
                            // menuImages[10].
                            graphics.setClip(labelX[row] - 50, menuTop + row * 20 + 2, menuImages[10].getWidth(),
                                    menuImages[12].getHeight() / labelSlideStep.length);
                            // This shifts the strip up by row frames so only frame `row` falls
                            // inside the clip. For example, a 100 px strip with 5 rows gives 20 px
                            // frames, so row 2 is drawn at menuTop + 40 - 40 + 2 and shows its
                            // third frame.
                            graphics.drawImage(menuImages[12], labelX[row],
                                    menuTop + row * 20 - row * (menuImages[12].getHeight() / labelSlideStep.length) + 2, Graphics.TOP | Graphics.HCENTER);
                            // The clip must be reset to the full screen before the next draw, or
                            // later images would be cut to this one-row window.
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                        }
                        graphics.drawImage(menuImages[1], handX, handY, Graphics.TOP | Graphics.LEFT);
                        graphics.drawImage(menuImages[4], handX + NORMAL_OVERLAY_OFFSET[0], handY + NORMAL_OVERLAY_OFFSET[1], Graphics.TOP | Graphics.LEFT);
                        return;
                    case 4:
                    case 5:
                        graphics.drawImage(menuImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                        graphics.drawImage(menuImages[5], panelPos[0], panelPos[1], Graphics.TOP | Graphics.LEFT);
                        for (int item = 0; item < panelItemCount; item++) {
                            graphics.drawImage(menuImages[6 + item], panelPos[0] + PANEL_ITEM_X[item], panelPos[1], Graphics.TOP | Graphics.LEFT);
                            graphics.drawImage(menuImages[15], panelPos[0] + PANEL_ITEM_X[item] + PANEL_BADGE_OFFSET[item][0],
                                    panelPos[1] + PANEL_BADGE_OFFSET[item][1], Graphics.TOP | Graphics.LEFT);
                        }
                        for (int row = 0; row < labelX.length; row++) {
                            graphics.drawImage(menuImages[10], labelX[row], menuTop + row * 20, Graphics.TOP | Graphics.HCENTER);
                            graphics.setClip(labelX[row] - 50, menuTop + row * 20 + 2, menuImages[10].getWidth(),
                                    menuImages[12].getHeight() / labelSlideStep.length);
                            graphics.drawImage(menuImages[12], labelX[row],
                                    menuTop + row * 20 - row * (menuImages[12].getHeight() / labelSlideStep.length) + 2, Graphics.TOP | Graphics.HCENTER);
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                        }
                        if (blinkOn) {
                            graphics.drawImage(menuImages[2], handX, handY, Graphics.TOP | Graphics.LEFT);
                            graphics.drawImage(menuImages[14], handX + PRESSED_OVERLAY_OFFSET[0], handY + PRESSED_OVERLAY_OFFSET[1], Graphics.TOP | Graphics.LEFT);
                        } else {
                            // 高亮当前选中的菜单行
                            int selected = menuSelection - 1;
                            // The highlight frame is centred at a fixed x of 120, while its strip
                            // below uses labelX[selected]. Both use the same 20 px row pitch as
                            // the unselected rows.
                            graphics.drawImage(menuImages[11], 120, menuTop + 20 * selected, Graphics.TOP | Graphics.HCENTER);
                            // This uses the same frame-strip clipping as the rows above, applied
                            // to the highlighted strip menuImages[13].
                            graphics.setClip(labelX[selected] - 50, menuTop + 20 * selected + 2, menuImages[11].getWidth(),
                                    menuImages[13].getHeight() / labelSlideStep.length);
                            graphics.drawImage(menuImages[13], labelX[selected],
                                    menuTop + 20 * selected - selected * (menuImages[13].getHeight() / labelSlideStep.length) + 2, Graphics.TOP | Graphics.HCENTER);
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.drawImage(menuImages[1], handX, handY, Graphics.TOP | Graphics.LEFT);
                            graphics.drawImage(menuImages[4], handX + NORMAL_OVERLAY_OFFSET[0], handY + NORMAL_OVERLAY_OFFSET[1], Graphics.TOP | Graphics.LEFT);
                        }
                        // The extra overlay is drawn last, so it sits on top of whichever hand was
                        // drawn in phases 4 and 5.
                        if (showExtraOverlay) {
                            graphics.drawImage(menuImages[3], handX + EXTRA_OVERLAY_OFFSET[0], handY + EXTRA_OVERLAY_OFFSET[1], Graphics.TOP | Graphics.LEFT);
                        }
                        return;
                    default:
                        return;
                }
            case 1:
                if (borderClosing) {
                    drawBands(graphics, borderHeight);
                    return;
                }
                fillBackground(graphics, 0);
                drawPanelDivider(graphics);
                drawFrameBorder(graphics);
                drawFramedBox(graphics, 14, mapImages[0].getHeight() + 39, 208, 127, 2441285, 4882827);
                graphics.drawImage(mapImages[0], mapImageX, mapImageY, Graphics.TOP | Graphics.LEFT);
                graphics.setColor(16711680);
                // The markers show only on even ticks, so they blink at half the frame rate. After
                // frameCount overflows to negative, odd values give -1, which still fails this test, so
                // the blinking continues.
                if (frameCount % 2 == 0) {
                    for (int point = 0; point < dotPositions.length; point++) {
                        graphics.fillRect(mapImageX + dotPositions[point][0], mapImageY + dotPositions[point][1], 4, 4);
                    }
                }
                // 地图内的十字准线
                graphics.setClip(mapImageX + 3, mapImageY + 3, mapImages[0].getWidth() - 6, mapImages[0].getHeight() - 6);
                graphics.setColor(6422500);
                graphics.drawLine(mapImageX + mapCursorX, mapImageY + mapCursorY, mapImageX + mapCursorX - 300, mapImageY + mapCursorY);
                graphics.drawLine(mapImageX + mapCursorX, mapImageY + mapCursorY, mapImageX + mapCursorX + 300, mapImageY + mapCursorY);
                graphics.drawLine(mapImageX + mapCursorX, mapImageY + mapCursorY, mapImageX + mapCursorX, mapImageY + mapCursorY - 300);
                graphics.drawLine(mapImageX + mapCursorX, mapImageY + mapCursorY, mapImageX + mapCursorX, mapImageY + mapCursorY + 300);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                // When text is hidden, only the map, markers and crosshair are shown, and no
                // soft-key label is drawn.
                if (cursorMoving) {
                    return;
                }
                if (!typingDone) {
                    graphics.setFont(font2);
                    // The text window is 6 lines tall, plus 1 px so the last line's bottom row is
                    // not cut off. textOffsetY moves the lines inside this fixed window.
                    graphics.setClip(16, mapImages[0].getHeight() + 42, 208, 6 * lineHeight + 1);
                    // While typing, only charIndex characters are revealed, up to and including
                    // lastLine.
                    drawTextLines(graphics, lines, 7653880, 18, mapImages[0].getHeight() + 42 + textOffsetY, charIndex, lastLine);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    return;
                }
                graphics.setColor(7653880);
                graphics.setClip(16, mapImages[0].getHeight() + 42, 208, 6 * lineHeight + 1);
                // The loop runs through lastLine inclusive, so lastLine must be less than
                // lines.length.
                for (int line = 0; line <= lastLine; line++) {
                    graphics.drawString(lines[line], 18, mapImages[0].getHeight() + 42 + textOffsetY + lineHeight * line, Graphics.TOP | Graphics.LEFT);
                }
                graphics.setClip(0, 0, screenWidth, screenHeight);
                if (moreBelow) {
                    // The scroll arrows sit at the screen's horizontal centre, below and above the
                    // text window, and appear only when moreBelow or moreAbove says more text lies
                    // in that direction.
                    drawDownArrow(graphics, 4491400, 5609881, screenWidth >> 1, screenHeight - 20, 4);
                }
                if (moreAbove) {
                    drawUpArrow(graphics, 4491400, 5609881, screenWidth >> 1, mapImages[0].getHeight() + 32, 5);
                }
                graphics.setFont(font2);
                graphics.setColor(6728413);
                graphics.drawString("\u8fdb\u5165", 10, screenHeight - 7 - font2.getHeight(), Graphics.TOP | Graphics.LEFT);
                return;
            case 2:
                return;
            case 3:
                // This page stays locked behind a message until allTasksDone is set. The locked
                // view offers only the right-hand soft-key label.
                if (!allTasksDone) {
                    fillBackground(graphics, 0);
                    drawFrameBorder(graphics);
                    TextRenderer.drawOutlinedText(graphics, 15654246, 11171618,
                            "\u5b8c\u6210\u5168\u90e8\u4efb\u52a1\u624d\u53ef\u5f00\u542f\uff01",
                            (screenWidth - font.stringWidth("\u5b8c\u6210\u5168\u90e8\u4efb\u52a1\u624d\u53ef\u5f00\u542f\uff01")) >> 1,
                            screenHeight >> 1, Graphics.BOTTOM | Graphics.LEFT);
                    graphics.setColor(6728413);
                    graphics.drawString("\u8fd4\u56de", screenWidth - 10 - font2.stringWidth("\u8fd4\u56de"),
                            screenHeight - 7 - font2.getHeight(), Graphics.TOP | Graphics.LEFT);
                    return;
                }
                // The unlocked view matches page 1 except that it draws no crosshair and types
                // using menuTimer instead of charIndex.
                if (borderClosing) {
                    drawBands(graphics, borderHeight);
                    return;
                }
                fillBackground(graphics, 0);
                drawPanelDivider(graphics);
                drawFrameBorder(graphics);
                drawFramedBox(graphics, 14, mapImages[0].getHeight() + 39, 208, 127, 2441285, 4882827);
                graphics.drawImage(mapImages[0], mapImageX, mapImageY, Graphics.TOP | Graphics.LEFT);
                graphics.setColor(16711680);
                if (frameCount % 2 == 0) {
                    for (int point = 0; point < dotPositions.length; point++) {
                        graphics.fillRect(mapImageX + dotPositions[point][0], mapImageY + dotPositions[point][1], 4, 4);
                    }
                }
                // The map is drawn without a clip here, so this reset only guards the text drawing
                // that follows.
                graphics.setClip(0, 0, screenWidth, screenHeight);
                if (cursorMoving) {
                    return;
                }
                if (!typingDone) {
                    graphics.setFont(font2);
                    graphics.setClip(16, mapImages[0].getHeight() + 42, 208, 6 * lineHeight + 1);
                    drawTextLines(graphics, lines, 7653880, 18, mapImages[0].getHeight() + 42 + textOffsetY, menuTimer, lastLine);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    return;
                }
                graphics.setColor(7653880);
                graphics.setClip(16, mapImages[0].getHeight() + 42, 208, 6 * lineHeight + 1);
                for (int line = 0; line <= lastLine; line++) {
                    graphics.drawString(lines[line], 18, mapImages[0].getHeight() + 42 + textOffsetY + lineHeight * line, Graphics.TOP | Graphics.LEFT);
                }
                graphics.setClip(0, 0, screenWidth, screenHeight);
                if (moreBelow) {
                    drawDownArrow(graphics, 4491400, 5609881, screenWidth >> 1, screenHeight - 20, 4);
                }
                if (moreAbove) {
                    drawUpArrow(graphics, 4491400, 5609881, screenWidth >> 1, mapImages[0].getHeight() + 32, 5);
                }
                graphics.setFont(font2);
                graphics.setColor(6728413);
                graphics.drawString("\u8fdb\u5165", 10, screenHeight - 7 - font2.getHeight(), Graphics.TOP | Graphics.LEFT);
                return;
            case 4:
                fillBackground(graphics, 0);
                drawFrameBorder(graphics);
                graphics.setFont(font2);
                graphics.setColor(6728413);
                // The help clip leaves out the top 20 px and the bottom 40 px, so the arrows and
                // soft-key labels are never overdrawn by scrolled text.
                graphics.setClip(0, 20, screenWidth, screenHeight - 60);
                for (int line = 0; line < infoStrings[pageIndex].length; line++) {
                    // Help lines are 20 px apart, starting at y = 20. infoScrollY shifts all of
                    // them together, so a negative value scrolls the page up.
                    graphics.drawString(infoStrings[pageIndex][line], 10, infoScrollY + 20 + line * 20, Graphics.TOP | Graphics.LEFT);
                }
                graphics.setClip(0, 0, screenWidth, screenHeight);
                if (canScrollUp) {
                    drawUpArrow(graphics, 4491400, 5609881, screenWidth >> 1, 10, 5);
                }
                if (canScrollDown) {
                    drawDownArrow(graphics, 4491400, 5609881, screenWidth >> 1, screenHeight - 10, 4);
                }
                graphics.setColor(6728413);
                graphics.drawString("\u7ffb\u9875", 10, screenHeight - 7 - font2.getHeight(), Graphics.TOP | Graphics.LEFT);
                graphics.drawString("\u8fd4\u56de", screenWidth - 10 - font2.stringWidth("\u8fd4\u56de"),
                        screenHeight - 7 - font2.getHeight(), Graphics.TOP | Graphics.LEFT);
                return;
            case 5:
                fillBackground(graphics, 0);
                drawFrameBorder(graphics);
                graphics.setFont(font2);
                graphics.setColor(6728413);
                graphics.drawString("\u8363\u8a89\u699c", screenWidth >> 1, 20, Graphics.TOP | Graphics.HCENTER);
                // The board always shows exactly five entries, indexed 0 to 4 of rankScores, at a
                // 20 px pitch from y = 60.
                graphics.drawString("\u7b2c\u4e00\u540d\uff1a" + rankScores[0], 10, 60, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("\u7b2c\u4e8c\u540d\uff1a" + rankScores[1], 10, 80, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("\u7b2c\u4e09\u540d\uff1a" + rankScores[2], 10, 100, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("\u7b2c\u56db\u540d\uff1a" + rankScores[3], 10, 120, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("\u7b2c\u4e94\u540d\uff1a" + rankScores[4], 10, 140, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("\u8fd4\u56de", screenWidth - 10 - font2.stringWidth("\u8fd4\u56de"),
                        screenHeight - 7 - font2.getHeight(), Graphics.TOP | Graphics.LEFT);
                return;
            case 6:
                fillBackground(graphics, 0);
                drawFrameBorder(graphics);
                graphics.setFont(font2);
                TextRenderer.drawOutlinedText(graphics, 15654246, 11171618, "\u662f \u5426 \u5f00 \u542f \u97f3 \u4e50 \uff1f",
                        (screenWidth - font.stringWidth("\u662f \u5426 \u5f00 \u542f \u97f3 \u4e50 \uff1f")) >> 1,
                        screenHeight >> 3, Graphics.BOTTOM | Graphics.LEFT);
                // The two choices are centred on the first and third quarters of the screen width.
                // For example, with a 240 px screen and a 40 px label, x is (240 - 40) >> 2 = 50
                // and 50 * 3 = 150.
                TextRenderer.drawOutlinedText(graphics, 15654246, 11171618, "\u5f00 \u542f",
                        (screenWidth - font.stringWidth("\u5f00 \u542f")) >> 2,
                        (screenHeight >> 3) + 30, Graphics.BOTTOM | Graphics.LEFT);
                TextRenderer.drawOutlinedText(graphics, 15654246, 11171618, "\u5173 \u95ed",
                        ((screenWidth - font.stringWidth("\u5173 \u95ed")) >> 2) * 3,
                        (screenHeight >> 3) + 30, Graphics.BOTTOM | Graphics.LEFT);
                // 以红色重绘当前选项
                if (musicSetting == 0) {
                    // The selected option is redrawn in red at the same position, over its
                    // normally coloured copy. musicSetting 0 selects the left option and any other value
                    // selects the right one.
                    TextRenderer.drawOutlinedText(graphics, 15654246, 16711680, "\u5f00 \u542f",
                            (screenWidth - font.stringWidth("\u5f00 \u542f")) >> 2,
                            (screenHeight >> 3) + 30, Graphics.BOTTOM | Graphics.LEFT);
                } else {
                    TextRenderer.drawOutlinedText(graphics, 15654246, 16711680, "\u5173 \u95ed",
                            ((screenWidth - font.stringWidth("\u5173 \u95ed")) >> 2) * 3,
                            (screenHeight >> 3) + 30, Graphics.BOTTOM | Graphics.LEFT);
                }
                graphics.setColor(6728413);
                graphics.drawString("\u786e\u5b9a", 10, screenHeight - 7 - font2.getHeight(), Graphics.TOP | Graphics.LEFT);
                graphics.drawString("\u8fd4\u56de", screenWidth - 10 - font2.stringWidth("\u8fd4\u56de"),
                        screenHeight - 7 - font2.getHeight(), Graphics.TOP | Graphics.LEFT);
                return;
            default:
                return;
        }
    }

    /** 绘制过场画面 */
    private void paintCutscene(Graphics graphics) {
        fillBackground(graphics, 0);
        // Each parallax layer is drawn twice at two x positions, presumably so that two copies can
        // tile as the layers scroll. The near layer sits directly under the far one, starting at y
        // = 36.
        graphics.drawImage(cartoonImages[0], farLayerX, 36, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(cartoonImages[0], farLayerX2, 36, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(cartoonImages[1], nearLayerX, 36 + cartoonImages[0].getHeight(), Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(cartoonImages[1], nearLayerX2, 36 + cartoonImages[0].getHeight(), Graphics.TOP | Graphics.LEFT);
        // The scene is drawn before the actors, so actors always appear on top of it.
        drawBandsAsym(graphics, borderHeight, lowerBorderHeight);
        switch (cartoonPhase) {
            case 0:
                return;
            case 1:
                boatSprite0.draw(graphics, boatSprite0.posX, boatSprite0.posY);
                heroSprite.draw(graphics, heroSprite.posX, heroSprite.posY);
                boatSprite1.draw(graphics, boatSprite1.posX, boatSprite1.posY);
                return;
            case 2:
            case 3:
                boatSprite0.draw(graphics, boatSprite0.posX, boatSprite0.posY);
                heroSprite.draw(graphics, heroSprite.posX, heroSprite.posY);
                boatSprite1.draw(graphics, boatSprite1.posX, boatSprite1.posY);
                // The dialogue box is 2 lines tall. Its clip is 2 * lineHeight + 1 px high,
                // starting at y = 251, and the text starts at y = 253.
                drawFramedBox(graphics, 14, 250, 208, 48, 2441285, 4882827);
                if (!typingDone) {
                    graphics.setFont(font2);
                    graphics.setClip(16, 251, 208, 2 * lineHeight + 1);
                    drawTextLines(graphics, lines, 7653880, 18, 253 + textOffsetY, charIndex, lastLine);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    return;
                }
                graphics.setColor(7653880);
                graphics.setClip(16, 251, 208, 2 * lineHeight + 1);
                for (int line = 0; line <= lastLine; line++) {
                    graphics.drawString(lines[line], 18, 253 + textOffsetY + lineHeight * line, Graphics.TOP | Graphics.LEFT);
                }
                graphics.setClip(0, 0, screenWidth, screenHeight);
                if (moreBelow) {
                    drawDownArrow(graphics, 4491400, 5609881, screenWidth >> 1, screenHeight - 14, 4);
                }
                if (moreAbove) {
                    drawUpArrow(graphics, 4491400, 5609881, screenWidth >> 1, screenHeight - 76, 5);
                }
                graphics.setFont(font2);
                graphics.setColor(6728413);
                // The continue label is drawn flush with the bottom edge, 5 px from the left. The
                // menu pages instead place their labels 7 px above the bottom and 10 px from the
                // left.
                graphics.drawString("\u7ee7\u7eed", 5, screenHeight - font2.getHeight(), Graphics.TOP | Graphics.LEFT);
                return;
            case 4:
                boatSprite0.draw(graphics, boatSprite0.posX, boatSprite0.posY);
                heroSprite.draw(graphics, heroSprite.posX, heroSprite.posY);
                bombSprite.draw(graphics, bombSprite.posX, bombSprite.posY);
                // Only boatSprite1 can be hidden in this phase. boatSprite0, heroSprite, bombSprite
                // and effectPool are always drawn.
                if (boatSprite1.visible) {
                    boatSprite1.draw(graphics, boatSprite1.posX, boatSprite1.posY);
                }
                // Painting this phase forces every effectPool sprite to be visible, so any visibility
                // set elsewhere is overwritten on each repaint. effectPool must not be null here.
                for (int index = 0; index < effectPool.length; index++) {
                    effectPool[index].visible = true;
                    effectPool[index].draw(graphics, effectPool[index].posX, effectPool[index].posY);
                }
                break;
            default:
                break;
        }
    }

    private void paintBriefing(Graphics g) {
        if (this.briefingClosing) {
            drawBands(g, this.borderHeight);
        } else {
            fillBackground(g, 0);
            drawPanelDivider(g);
            drawFrameBorder(g);
            drawFramedBox(g, 14, 0 + this.mapImages[0].getHeight() + 39, 208, 127, 2441285, 4882827);
            g.drawImage(this.mapImages[0], this.mapImageX, this.mapImageY, Graphics.TOP | Graphics.LEFT);
            g.setColor(16711680);
            // The markers blink by being drawn only on even frames.
            if (frameCount % 2 == 0) {
                for (int i = 0; i < dotPositions.length; ++i) {
                    g.fillRect(this.mapImageX + dotPositions[i][0], this.mapImageY + dotPositions[i][1], 4, 4);
                }
            }

            // The clip keeps the crosshair lines inside the map image, 3 pixels in from each
            // edge. The 300-pixel lines rely on this clip to be cut short.
            g.setClip(this.mapImageX + 3, this.mapImageY + 3, this.mapImages[0].getWidth() - 6, this.mapImages[0].getHeight() - 6);
            g.setColor(6422500);
            int crossX = this.mapImageX + this.mapCursorX;
            int crossY = this.mapImageY + this.mapCursorY;
            g.drawLine(crossX, crossY, crossX - 300, crossY);
            g.drawLine(crossX, crossY, crossX + 300, crossY);
            g.drawLine(crossX, crossY, crossX, crossY - 300);
            g.drawLine(crossX, crossY, crossX, crossY + 300);
            // Clip reset to the full screen before returning, so the early exit while the cursor moves
            // leaves no clip behind.
            g.setClip(0, 0, screenWidth, screenHeight);
            if (this.cursorMoving) {
                return;
            }

            g.drawImage(this.mapImages[1], this.mapImageX + this.mapCursorX, this.mapImageY + this.mapCursorY, Graphics.VCENTER | Graphics.HCENTER);
            if (this.typingDone) {
                g.setColor(7653880);
                // The clip is six lines high, which is the visible text window. textOffsetY
                // scrolls the lines within it.
                g.setClip(16, 0 + this.mapImages[0].getHeight() + 42, 208, 6 * this.lineHeight + 1);

                // Every line up to and including lastLine is drawn in full, so lastLine must be a
                // valid index into lines.
                for (int i = 0; i <= this.lastLine; ++i) {
                    g.drawString(this.lines[i], 18, this.mapImages[0].getHeight() + 42 + this.textOffsetY + this.lineHeight * i, Graphics.TOP | Graphics.LEFT);
                }

                g.setClip(0, 0, screenWidth, screenHeight);
                if (this.moreBelow) {
                    drawDownArrow(g, 4491400, 5609881, 0 + (screenWidth >> 1), 0 + screenHeight - 20, 4);
                }

                if (this.moreAbove) {
                    drawUpArrow(g, 4491400, 5609881, 0 + (screenWidth >> 1), 0 + this.mapImages[0].getHeight() + 32, 5);
                }
            } else {
                g.setFont(this.font2);
                g.setClip(16, 0 + this.mapImages[0].getHeight() + 42, 208, 6 * this.lineHeight + 1);
                drawTextLines(g, this.lines, 7653880, 18, 0 + this.mapImages[0].getHeight() + 42 + this.textOffsetY, this.charIndex, this.lastLine);
                g.setClip(0, 0, screenWidth, screenHeight);
                return;
            }

            g.setFont(font2);
            g.setColor(6728413);
            g.drawString("进入", 10, screenHeight - 7 - font2.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * The top and bottom bands have equal height. The two colours draw three rows at each inner
     * edge: the outer and inner rows in one colour, the middle row in the other.
     */
    private static void drawBands(Graphics graphics, int bandHeight) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, bandHeight);
        graphics.fillRect(0, screenHeight - bandHeight, screenWidth, bandHeight);
        graphics.setColor(2630173);
        graphics.drawLine(0, bandHeight - 3, screenWidth, bandHeight - 3);
        graphics.drawLine(0, bandHeight - 1, screenWidth, bandHeight - 1);
        graphics.drawLine(0, screenHeight - bandHeight + 3, screenWidth, screenHeight - bandHeight + 3);
        graphics.drawLine(0, screenHeight - bandHeight + 1, screenWidth, screenHeight - bandHeight + 1);
        graphics.setColor(3878952);
        graphics.drawLine(0, bandHeight - 2, screenWidth, bandHeight - 2);
        graphics.drawLine(0, screenHeight - bandHeight + 2, screenWidth, screenHeight - bandHeight + 2);
    }

    /**
     * Same band layout as drawBands, but with separate top and bottom heights.
     */
    private static void drawBandsAsym(Graphics graphics, int topHeight, int bottomHeight) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, topHeight);
        graphics.fillRect(0, screenHeight - bottomHeight, screenWidth, bottomHeight);
        graphics.setColor(2630173);
        graphics.drawLine(0, topHeight - 3, screenWidth, topHeight - 3);
        graphics.drawLine(0, topHeight - 1, screenWidth, topHeight - 1);
        graphics.drawLine(0, screenHeight - bottomHeight + 3, screenWidth, screenHeight - bottomHeight + 3);
        graphics.drawLine(0, screenHeight - bottomHeight + 1, screenWidth, screenHeight - bottomHeight + 1);
        graphics.setColor(3878952);
        graphics.drawLine(0, topHeight - 2, screenWidth, topHeight - 2);
        graphics.drawLine(0, screenHeight - bottomHeight + 2, screenWidth, screenHeight - bottomHeight + 2);
    }

    // 逐字显示文本：前 fullLines 行完整绘制，最后一行只绘制 visibleChars 个字，并画出光标
    private void drawTextLines(Graphics graphics, String[] strings, int color, int x, int y, int visibleChars, int fullLines) {
        graphics.setColor(color);
        for (int i = 0; i < fullLines; i++) {
            graphics.drawString(strings[i], x, y + lineHeight * i, Graphics.TOP | Graphics.LEFT);
        }

        // Drawing one character at a time at a fixed charWidth step gives every glyph the same
        // advance. visibleChars must not exceed the length of strings[fullLines], or substring
        // throws.
        for (int i = 0; i < visibleChars; i++) {
            graphics.drawString(strings[fullLines].substring(i, i + 1), i * charWidth + x, y + fullLines * lineHeight, Graphics.TOP | Graphics.LEFT);
        }

        // The cursor bar sits just right of the last visible character. Its height is lineHeight -
        // 4, which is 16 pixels at the default line height of 20.
        graphics.fillRect(visibleChars * charWidth + x + 4, y + fullLines * lineHeight + 2, 3, lineHeight - 4);
    }

    /**
     * The same colour stack as the frame border, drawn as horizontal lines just below the map
     * image.
     */
    private void drawPanelDivider(Graphics graphics) {
        graphics.setColor(1064510);
        graphics.drawLine(0, 0 + this.mapImages[0].getHeight() + 31, screenWidth, 0 + this.mapImages[0].getHeight() + 31);
        graphics.setColor(6134426);
        graphics.drawLine(0, 0 + this.mapImages[0].getHeight() + 30, screenWidth, 0 + this.mapImages[0].getHeight() + 30);
        graphics.setColor(4950666);
        graphics.drawLine(0, 0 + this.mapImages[0].getHeight() + 29, screenWidth, 0 + this.mapImages[0].getHeight() + 29);
        graphics.setColor(14150378);
        graphics.drawLine(0, 0 + this.mapImages[0].getHeight() + 28, screenWidth, 0 + this.mapImages[0].getHeight() + 28);
        graphics.setColor(7974831);
        graphics.drawLine(0, 0 + this.mapImages[0].getHeight() + 27, screenWidth, 0 + this.mapImages[0].getHeight() + 27);
        graphics.setColor(2054232);
        graphics.drawLine(0, 0 + this.mapImages[0].getHeight() + 26, screenWidth, 0 + this.mapImages[0].getHeight() + 26);
        graphics.setColor(5410960);
        graphics.drawLine(0, 0 + this.mapImages[0].getHeight() + 25, screenWidth, 0 + this.mapImages[0].getHeight() + 25);
        graphics.setColor(5410960);
        graphics.drawLine(0, 0 + this.mapImages[0].getHeight() + 24, screenWidth, 0 + this.mapImages[0].getHeight() + 24);
    }

    /**
     * The offset outline is drawn first and then mostly covered by the fill, leaving a 1-pixel
     * shadow on the right and bottom edges.
     */
    private static void drawFramedBox(Graphics graphics, int x, int y, int width, int height, int fillColor, int borderColor) {
        graphics.setColor(borderColor);
        graphics.drawRect(x + 1, y + 1, width, height);
        graphics.setColor(fillColor);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(borderColor);
        graphics.drawRect(x, y, width, height);
    }

    /**
     * Seven nested 1-pixel rectangles, each inset by one more pixel, form a bevelled frame. The
     * inner six colours match drawPanelDivider.
     */
    private static void drawFrameBorder(Graphics graphics) {
        graphics.setColor(1064510);
        graphics.drawRect(0, 0, screenWidth - 1, screenHeight - 1);
        graphics.setColor(6134426);
        graphics.drawRect(1, 1, screenWidth - 3, screenHeight - 3);
        graphics.setColor(4950666);
        graphics.drawRect(2, 2, screenWidth - 5, screenHeight - 5);
        graphics.setColor(14150378);
        graphics.drawRect(3, 3, screenWidth - 7, screenHeight - 7);
        graphics.setColor(7974831);
        graphics.drawRect(4, 4, screenWidth - 9, screenHeight - 9);
        graphics.setColor(2054232);
        graphics.drawRect(5, 5, screenWidth - 11, screenHeight - 11);
        graphics.setColor(5410960);
        graphics.drawRect(6, 6, screenWidth - 13, screenHeight - 13);
    }

    private void paintLevel(Graphics graphics) {
        fillBackground(graphics, 16777215);
        scene.paint(graphics);
    }

    private void paintHud(Graphics graphics) {
        this.paintFlyer(graphics);
        drawNumber(graphics, 0 + (screenWidth >> 1), 10, totalScore);
        drawHealthBar(graphics, 10, 0 + (screenHeight - 150), 7, 100, this.actors[0].hitPoints, this.spriteTemplates[0].hitPoints, this.actors[0].trailingHitPoints);
        graphics.drawImage(this.hudImages[1], this.grenadeHudX, screenHeight - 30, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(this.hudImages[4], this.grenadeHudX + this.hudImages[1].getWidth(), screenHeight - 20, Graphics.TOP | Graphics.LEFT);
        drawNumber(graphics, 0 + this.grenadeHudX + this.hudImages[1].getWidth() + 15, 0 + screenHeight - 20, grenadeCount);
        graphics.drawImage(this.hudImages[2], this.weaponHudX, screenHeight - 28, Graphics.TOP | Graphics.LEFT);
        // The weapon image is split into 5 equal rows, and weaponSlot picks the row, so
        // weaponSlot has to stay in the range 0 to 4.
        drawImageClipped(graphics, this.hudImages[3], 0 + this.weaponHudX + 4, 0 + screenHeight - 28 + 5, 0, this.hudImages[3].getHeight() / 5 * this.weaponSlot, 37, 14);
        graphics.drawImage(this.hudImages[4], this.weaponHudX + this.hudImages[2].getWidth(), screenHeight - 20, Graphics.TOP | Graphics.LEFT);
        // Slot 0 shows a fixed icon instead of a count, so weaponAmmo[0] is never drawn.
        if (this.weaponSlot == 0) {
            graphics.drawImage(this.hudImages[5], this.weaponHudX + this.hudImages[2].getWidth() + 15, screenHeight - 20, Graphics.TOP | Graphics.LEFT);
        } else {
            drawNumber(graphics, 0 + this.weaponHudX + this.hudImages[2].getWidth() + 25, 0 + screenHeight - 20, weaponAmmo[this.weaponSlot]);
        }

        drawDownArrow(graphics, 4491400, 5609881, 5, 0 + screenHeight - 2, 4);
    }

    // 每 100 帧从镜头上方放出一个斜向飞过画面的图片
    private void paintFlyer(Graphics graphics) {
        // A new flyer starts only when frameCount is a multiple of 100 and no flyer is already
        // active, so at most one is on screen at a time.
        if (frameCount % 100 == 0 && !this.flyerActive) {
            this.flyerActive = true;
            this.flyerX = this.camera.x + randomRange(50, this.camera.width);
            this.flyerY = 0;
            this.flyerVelY = randomRange(5, 10);
            // The horizontal speed is always twice the vertical speed leftward, so the path is a
            // fixed diagonal. For example, a vertical speed of 7 gives a horizontal speed of -14.
            this.flyerVelX = -2 * this.flyerVelY;
        }

        if (this.flyerActive) {
            this.flyerX += this.flyerVelX;
            this.flyerY += this.flyerVelY;
            graphics.drawImage(this.hudImages[6], this.flyerX, this.flyerY, Graphics.TOP | Graphics.LEFT);
            // The flyer is drawn first and then retired once it passes camera.height, so its last
            // frame is still painted.
            if (this.flyerY >= this.camera.height) {
                this.flyerActive = false;
            }
        }
    }

    // 竖直条：value 与 trailValue 按 maxValue 的比例（8 位定点）换算成高度
    private static void drawHealthBar(Graphics g, int x, int y, int width, int height, int value, int maxValue, int trailValue) {
        // Bar heights use 8-bit fixed point: value 30 of max 60 at height 100 gives (30<<8)/60 =
        // 128, 128*100 >> 8 = 50 pixels. maxValue must not be zero, or this throws
        // ArithmeticException.
        int valueHeight = (value << 8) / maxValue * height >> 8;
        // The second bar is scaled against the same maxValue as the first, so the two heights can
        // be compared directly.
        int trailHeight = (trailValue << 8) / maxValue * height >> 8;
        g.setColor(9277323);
        g.fillRect(x - 1, y - 1, width + 4, height + 4);
        g.setColor(16777215);
        g.fillRect(x - 2, y - 2, width + 4, height + 4);
        g.setColor(0);
        g.drawRect(x - 1, y - 1, width + 1, height + 1);
        g.setColor(4407877);
        g.fillRect(x, y, width, height);
        g.setColor(52224);
        // The second bar is filled before the first, so wherever they overlap the first bar's
        // colour shows on top.
        g.fillRect(x, y + height - trailHeight, width, trailHeight);
        g.setColor(16721664);
        g.fillRect(x, y + height - valueHeight, width, valueHeight);
        g.setColor(16738560);
        g.fillRect(x + 1, y + height - valueHeight, 2, valueHeight);
        g.setColor(16728320);
        g.fillRect(x + 3, y + height - valueHeight, 1, valueHeight);
    }

    private void paintFailed(Graphics graphics) {
        graphics.drawImage(this.graySnapshot, 0, 0, Graphics.TOP | Graphics.LEFT);
        drawBands(graphics, this.borderHeight);
        if (this.failTextShown) {
            graphics.setFont(font2);
            // The failure text is drawn only when failTextShown is set. Otherwise only the snapshot and
            // bands show.
            TextRenderer.drawOutlinedText(graphics, 15654246, 11171618, "任务失败", (screenWidth - font2.stringWidth("任务失败") >> 1), (screenHeight >> 1) + 10, Graphics.TOP | Graphics.LEFT);
            TextRenderer.drawOutlinedText(graphics, 15654246, 11171618, "重新任务", 10, screenHeight - 2 - font2.getHeight(), Graphics.TOP | Graphics.LEFT);
            TextRenderer.drawOutlinedText(graphics, 15654246, 11171618, "返回菜单", screenWidth - 10 - font2.stringWidth("返回菜单"), screenHeight - 2 - font2.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }

    private void paintResult(Graphics graphics) {
        int fgColor;
        int shadowColor;
        String confirmText;
        drawBands(graphics, this.borderHeight);
        // Nothing beyond the bands is painted unless resultShown is set.
        if (this.resultShown) {
            fillBackground(graphics, 0);
            drawFrameBorder(graphics);
            TextRenderer.drawOutlinedText(graphics, 15654246, 11171618, "任务成功", (screenWidth - font2.stringWidth("任务成功") >> 1), 20, Graphics.TOP | Graphics.LEFT);
            graphics.setFont(font2);
            // Each resultRow value adds one more score row. An unknown value returns before the
            // confirm label is drawn, which also keeps the label variables from being used
            // unassigned.
            switch (this.resultRow) {
                case 0:
                    TextRenderer.drawOutlinedText(graphics, 15654246, 11171618, "射击得分：", 20, 55, Graphics.TOP | Graphics.LEFT);
                    drawNumber(graphics, 120, 50, this.countUpScore);
                    fgColor = 15654246;
                    shadowColor = 11171618;
                    confirmText = "确定";
                    break;
                case 1:
                    TextRenderer.drawOutlinedText(graphics, 15654246, 11171618, "射击得分：", 20, 55, Graphics.TOP | Graphics.LEFT);
                    drawNumber(graphics, 120, 50, shootingScore);
                    TextRenderer.drawOutlinedText(graphics, 15654246, 11171618, "杀敌得分：", 20, 85, Graphics.TOP | Graphics.LEFT);
                    drawNumber(graphics, 120, 80, this.countUpScore);
                    fgColor = 15654246;
                    shadowColor = 11171618;
                    confirmText = "确定";
                    break;
                case 2:
                    TextRenderer.drawOutlinedText(graphics, 15654246, 11171618, "射击得分：", 20, 55, Graphics.TOP | Graphics.LEFT);
                    drawNumber(graphics, 120, 50, shootingScore);
                    TextRenderer.drawOutlinedText(graphics, 15654246, 11171618, "杀敌得分：", 20, 85, Graphics.TOP | Graphics.LEFT);
                    drawNumber(graphics, 120, 80, killScore);
                    TextRenderer.drawOutlinedText(graphics, 15654246, 11171618, "BOSS得分：", 20, 115, Graphics.TOP | Graphics.LEFT);
                    drawNumber(graphics, 120, 110, this.countUpScore);
                    fgColor = 15654246;
                    shadowColor = 11171618;
                    confirmText = "确定";
                    break;
                case 3:
                    TextRenderer.drawOutlinedText(graphics, 15654246, 11171618, "射击得分：", 20, 55, Graphics.TOP | Graphics.LEFT);
                    drawNumber(graphics, 120, 50, shootingScore);
                    TextRenderer.drawOutlinedText(graphics, 15654246, 11171618, "杀敌得分：", 20, 85, Graphics.TOP | Graphics.LEFT);
                    drawNumber(graphics, 120, 80, killScore);
                    TextRenderer.drawOutlinedText(graphics, 15654246, 11171618, "BOSS得分：", 20, 115, Graphics.TOP | Graphics.LEFT);
                    drawNumber(graphics, 120, 110, bossScore);
                    TextRenderer.drawOutlinedText(graphics, 15654246, 11171618, "游戏总分：", 20, 145, Graphics.TOP | Graphics.LEFT);
                    drawNumber(graphics, 120, 140, this.countUpScore);
                    fgColor = 15654246;
                    shadowColor = 11171618;
                    confirmText = "确定";
                    break;
                case 4:
                    TextRenderer.drawOutlinedText(graphics, 15654246, 11171618, "射击得分：", 20, 55, Graphics.TOP | Graphics.LEFT);
                    drawNumber(graphics, 120, 50, shootingScore);
                    TextRenderer.drawOutlinedText(graphics, 15654246, 11171618, "杀敌得分：", 20, 85, Graphics.TOP | Graphics.LEFT);
                    drawNumber(graphics, 120, 80, killScore);
                    TextRenderer.drawOutlinedText(graphics, 15654246, 11171618, "BOSS得分：", 20, 115, Graphics.TOP | Graphics.LEFT);
                    drawNumber(graphics, 120, 110, bossScore);
                    TextRenderer.drawOutlinedText(graphics, 15654246, 11171618, "游戏总分：", 20, 145, Graphics.TOP | Graphics.LEFT);
                    drawNumber(graphics, 120, 140, totalScore);
                    TextRenderer.drawOutlinedText(graphics, 15654246, 11171618, "奖励手雷10枚！", 20, 175, Graphics.TOP | Graphics.LEFT);
                    fgColor = 15654246;
                    shadowColor = 11171618;
                    // Only row 4 moves on to the next level. All other rows show a plain
                    // confirm label.
                    confirmText = "进入下一关";
                    break;
                default:
                    return;
            }

            TextRenderer.drawOutlinedText(graphics, fgColor, shadowColor, confirmText, 10, screenHeight - 7 - font2.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Clearing running only signals the loop to stop. The garbage collector call is just a
     * request.
     */
    public static void releaseMemory() {
        running = false;
        System.gc();
    }

    private static void fillBackground(Graphics graphics, int color) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    // 以 x 为中心逐位绘制数字，负数按 0 显示
    private void drawNumber(Graphics graphics, int x, int y, int value) {
        if (value < 0) {
            this.drawDigit(graphics, x, y, 0);
        } else if (value < 10) {
            this.drawDigit(graphics, x, y, value);
        } else if (value < 100) {
            this.drawDigit(graphics, x - 4 - 1, y, value / 10);
            this.drawDigit(graphics, x + 4 + 1, y, value % 10);
        } else if (value < 1000) {
            this.drawDigit(graphics, x - 8 - 1, y, value / 100);
            this.drawDigit(graphics, x, y, value / 10);
            this.drawDigit(graphics, x + 8 + 1, y, value % 10);
        } else if (value < 10000) {
            this.drawDigit(graphics, x - 8 - 1 - 4 - 1, y, value / 1000);
            this.drawDigit(graphics, x - 4 - 1, y, value / 100);
            this.drawDigit(graphics, x + 4 + 1, y, value / 10);
            this.drawDigit(graphics, x + 8 + 1 + 4 + 1, y, value % 10);
        } else if (value < 100000) {
            this.drawDigit(graphics, x - 8 - 1 - 8 - 1, y, value / 10000);
            this.drawDigit(graphics, x - 8 - 1, y, value / 1000);
            this.drawDigit(graphics, x, y, value / 100);
            this.drawDigit(graphics, x + 8 + 1, y, value / 10);
            this.drawDigit(graphics, x + 8 + 1 + 8 + 1, y, value % 10);
        } else {
            this.drawDigit(graphics, x - 16 - 1 - 4 - 1, y, value / 100000);
            this.drawDigit(graphics, x - 8 - 1 - 4 - 1, y, value / 10000);
            this.drawDigit(graphics, x - 4 - 1, y, value / 1000);
            this.drawDigit(graphics, x + 4 + 1, y, value / 100);
            this.drawDigit(graphics, x + 8 + 1 + 4 + 1, y, value / 10);
            this.drawDigit(graphics, x + 16 + 1 + 4 + 1, y, value % 10);
        }
    }

    private void drawDigit(Graphics graphics, int x, int y, int value) {
        // Taking % 10 here lets callers pass a truncated quotient such as value / 100. For 345
        // that is 3, then 34 % 10 = 4, then 5.
        int digit = value % 10;
        // The digit strip holds 8-pixel-wide cells side by side, so digit d starts at source x
        // d*8.
        drawImageClipped(graphics, this.hudImages[0], x, y, digit * 8, 0, 8, 14);
    }

    /**
     * The clip limits drawing to a width by height window of the image, shifted by srcX and srcY.
     * The full-screen clip is restored afterwards so later draws are not cut off.
     */
    private static void drawImageClipped(Graphics graphics, Image image, int x, int y, int srcX, int srcY, int width, int height) {
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    private static void drawUpArrow(Graphics g, int leftColor, int rightColor, int x, int y, int size) {
        g.setColor(leftColor);
        g.fillTriangle(x, y, x - size, y + size, x, y + size);
        g.setColor(rightColor);
        g.fillTriangle(x, y, x, y + size, x + size, y + size);
    }

    private static void drawDownArrow(Graphics g, int leftColor, int rightColor, int x, int y, int size) {
        g.setColor(leftColor);
        g.fillTriangle(x, y, x - size, y - size, x, y - size);
        g.setColor(rightColor);
        g.fillTriangle(x, y, x, y - size, x + size, y - size);
    }

    /**
     * Any failure while loading leaves musicPlayer or volume possibly null and is ignored. The other
     * music methods check musicPlayer for null before use.
     */
    private void loadMusic(String resource, String contentType) {
        try {
            this.musicPlayer = Manager.createPlayer(this.getClass().getResourceAsStream(resource), contentType);
            this.musicPlayer.stop();
            this.musicPlayer.realize();
            this.musicPlayer.prefetch();
            // A loop count of -1 makes the track repeat indefinitely.
            this.musicPlayer.setLoopCount(-1);
            this.volume = (VolumeControl) this.musicPlayer.getControl("VolumeControl");
            // The volume level comes from volumeLevel. VolumeControl accepts levels from 0 to 100.
            this.volume.setLevel(volumeLevel);
        } catch (Exception e) {
        }

    }

    private void playMusic() {
        // Playback starts only when musicEnabled is true.
        if (this.musicPlayer != null && this.musicEnabled) {
            try {
                this.musicPlayer.start();
            } catch (Exception e) {
            }
        }

    }

    public final void pauseMusic() {
        try {
            if (this.musicPlayer == null) {
                return;
            }

            this.musicPlayer.stop();
        } catch (MediaException e) {
        }

    }

    public final void releaseMusic() {
        try {
            if (this.musicPlayer != null) {
                this.musicPlayer.stop();
                // After close the music player cannot be restarted, so the field is cleared and
                // loadMusic has to run again.
                this.musicPlayer.close();
                this.musicPlayer = null;
            }

            if (this.volume != null) {
                this.volume = null;
            }

            System.gc();
        } catch (MediaException e) {
            e.printStackTrace();
        }

    }

    /**
     * Both branches stop and release the music. State 9 also clears input and resets the pause
     * menu fields.
     */
    public final void hideNotify() {
        if (gameState == 9) {
            clearInput();
            this.pauseMusic();
            this.releaseMusic();
            this.gameRunning = false;
            this.pausePage = 0;
            this.pauseCursor = 1;
            this.pauseMenu = true;
        } else {
            this.pauseMusic();
            this.releaseMusic();
        }

    }

    public final void showNotify() {
        if (gameState == 9) {
            clearInput();
            this.pauseMusic();
            this.releaseMusic();
            this.gameRunning = false;
            this.pausePage = 0;
            this.pauseCursor = 1;
            this.pauseMenu = true;
        } else {
            // showNotify releases the music as well, so playback needs a fresh loadMusic after the
            // canvas is shown again.
            this.musicSetting = 1;
            this.pauseMusic();
            this.releaseMusic();
        }

    }
}
