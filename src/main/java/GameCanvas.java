import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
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
	public static ImageHelper config;
	
	/**
	 * Given as milliseconds. If 80 is the only pause per frame, the loop runs at most about 12.5
	 * frames per second (1000 / 80).
	 */
	private static long frameDelay=80;			//休眠时间（毫秒）
	private static int elapsed=0;
	private static int actorTimer = 0;
	
	private static int lives=0;
	private static int ammo=0;
	private static int flags=0;
	private static int hits=0;
	private static boolean firstRun=true;
	
	private static byte gameState=0;
	private static byte difficulty;
    
    public byte state;
    /**
     * A byte holds at most 127, so any starting value above that will not fit.
     */
    private byte countdown = 30;
    public static boolean allTasksDone = false;
    public static byte direction2;
    public static int cameraX;
    public static int hitCount;
    public static int comboCount;
    public static int cameraY;
    public static short speed2;
    /**
     * Five slots, indexed 0 to 4, which matches the length of rankScores.
     */
    public static short[] cooldowns = new short[5];
    public static byte grenadeCount;
    public static int[] rankScores = new int[5];
    /**
     * Entry 0 holds -1 and is never a real value, so lookups are meant to use indices 1 to 4. The
     * table for points awarded below uses the same layout.
     */
    private static final short[] heroHitPoints= new short[]{-1, 100, 150, 300, 300};
    private static final short[] killPoints = new short[]{-1, 200, 300, 600, 600};
	
    private byte heroType;
    private byte heroHP;
    private int heroFrame;
    private int heroSP;
    private Image[] menuImagesRes;
    private static byte animFrame2;
    private static byte animStep;
    private Image[] menuImages;
    private short bulletX;
    private short animIndex;
    private static final short[] cursorOffset = new short[]{61, 32};
    private static final short[] badgeOffset = new short[]{49, 17};
    private static final short[] arrowOffset = new short[]{-26, 24};
    private short[] dropStates = new short[2];
    private byte overlayShader;
    /**
     * Blank static finals like this one must each be assigned exactly once in a static
     * initializer. Java runs that initializer before any instance field, so the instance arrays
     * sized from them are safe.
     */
    private static final short[] handOffsetX;
    private static final byte[][] dropTable;
    private boolean blinkOn;
    private boolean dirty;
    private static final String[] labels;
    /**
     * Sized from labels.length when the object is created. The array that follows gets the same
     * length, so the two stay index-aligned with labels.
     */
    private short[] labelWidths = new short[labels.length];
    private byte[] frameIndices = new byte[labels.length];
    private static final short[] buttonY;
    private short buttonX = 110;
    private boolean inPopup;
    private boolean isPressedDown;
    private int borderHeight;
    private int popupOffset;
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
    private short enemyLife;
    private boolean scrollLocked;
    private boolean canScrollUp;
    private byte gearState;
    private short bossLife;
    private byte altDir;
    private boolean hasBoss;
    private int bossTimer;
    private byte cartoonFrame;
    private Image[] buttonImages;
    private ActorSprite boatSprite0;
    private ActorSprite boatSprite1;
    private ActorSprite bulletSprite;
    private ActorSprite bombSprite;
    private ActorSprite effectSprite0;
    private ActorSprite effectSprite3;
    private ActorSprite[] effectPool;
    private int bgX1;
    private int bgX2;
    private int bgX3;
    private int bgX4;
    private int bulletCount;
    private int[][] mapData;
    private int[][] collisionData;
    private String[] briefings;
    private int panelX;
    private int panelY;
    private int aimX;
    private int aimY;
    private int blinkTimer;
    private static final int[][] dotPositions;
    private int[][] pathData;
    private String dialogText;
    private String[] menuLabels;
    private String helpText;
    private boolean isLoading;
    private boolean borderOnly;
    private boolean showRank;
    private String[] lines;
    private int lastLine;
    private int menuOffsetY;
    private int charIndex;
    private boolean fixedText;
    private boolean atTop;
    private boolean atBottom;
    private Image[] panelImages;
    private Image[] hudImages;
    private int hudLeftX;
    private int hudMidX;
    private int flashX;
    private int flashY;
    private int flashVelX;
    private int flashVelY;
    private boolean dirty2;
    /**
     * An offscreen image paired with backGraphics, so a frame can be composed before it is shown.
     */
    private Image backBuffer;
    private Graphics backGraphics;
    private boolean isDragging;
    private boolean isRunning;
    private byte inputCode;
    private byte inputMode;
    private static final String[] keyNames;
    private int keyCodeLeft;
    private int keyCodeRight;
    private int keyCodeUp;
    private int jumpHeight;
    private int barWidth;
    private int barHeight;
    private static final short[][] barPositions;
    private static final short[][] highlightRects;
    private boolean bossAlive;
    private boolean gameOver;
    private boolean isGameWon;
    private int missionScore;
    private byte gameState2;
    private Image[] hintImages;
    private byte hintState;
    private int hintTimer;
    private short bgX;
    private short bgY;
    private short hudWidth;
    private short hudHeight;
    private byte charCount;
    private String debugText;
    private static final int[] expTable;
    private MapData stage;
    private ActorSprite[] actors;
    private ActorSprite[] spriteTemplates;
    private int actorCount;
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
    private byte cooldownSlot;
    private Entity hero;
    private static final byte[] missileAngles;
    private TargetSprite[] effectTemplates;
    private TargetSprite[] effects;
    private byte damage;
    private byte effectDirY;
    private PositionedSprite[] bulletTemplates;
    private PositionedSprite[] bullets;
    private byte bonusPenalty;
    private static final byte[][] pathSteps;
    private static final int[][] offsetTable;
    private boolean actorReady;
    private OffsetSprite[] bulletTemplates2;
    private OffsetSprite[] bullets2;
    private static int[][] damageTable;
    private static int[][] healTable;
    private Hitbox camera;
    private LevelScene collider;
    private int angle;
    private int angleStep;
    private int mapOffsetZ;
    private byte mapState;
    private static final byte[][][] frameOffsets;
    private static final byte[][] bulletOffsets;
    private static final byte[][] cellOffsets;
    private static final byte[][] doorTiles;
    private static final byte[][] itemTiles;
    private static final byte[][] enemyTiles;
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
    private Player player;
    private VolumeControl volume;
    /**
     * A byte here, while the instance flag below is a boolean. The two are separate values and are
     * not kept in sync by anything shown.
     */
    private static byte isMuted;
    private boolean isMuted2;
}
