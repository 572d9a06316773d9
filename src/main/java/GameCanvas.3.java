import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameCanvas extends FullCanvas implements Runnable {
	private static GameMIDlet midlet;
	private static boolean running = true;
    private static boolean active = true;
    private static boolean drawEnabled = true;
    // 帧计数器
    private static int frameCount;
    private int charWidth = font2.stringWidth("我");
    private static int screenWidth;
    private static int screenHeight;
    
    public static ImageHelper config;
    // Targeted frame-delay
    private static long frameDelay = 80L;
    // Input bit-sets
    private static int elapsed = 0;
    /**
     * Keys pressed since the last latch.
     */
    private static int actorTimer = 0;
    /**
     * Keys released since the last latch.
     */
    private static int lives = 0;
    /**
     * Latched held mask, read through isHeld.
     */
    private static int ammo = 0;
    /**
     * Latched pressed mask, read through wasPressed.
     */
    private static int flags = 0;
    /**
     * Latched released mask, read through wasReleased.
     */
    private static int hits = 0;
    private static boolean firstRun = true;
    /**
     * Selects which update method updateState calls each frame.
     */
    private static byte gameState = 0;
    public byte state;
    private byte delayFrames = 30;
    public static byte direction2;
    public static int cameraX;
	public static int hitCount;
	public static int comboCount;
    public static int cameraY;
	public static short speed2;
	/**
	 * Five entries, refilled from hitPoints on every reset.
	 */
	public static short[] cooldowns = new short[5];
	public static byte grenadeCount;
	/**
	 * Indexed in step with cooldowns. Entry 0 holds -1, and the other entries are the starting
	 * values copied by resetGame and resetStats.
	 */
	private static final short[] hitPoints = {-1, 100, 150, 300, 300};
	/**
	 * Each entry is twice the matching hitPoints entry, apart from the -1 at index 0.
	 */
	private static final short[] doubleHitPoints = {-1, 200, 300, 600, 600};
    private byte heroDir;
    private int animX;
    private int animY;
    private Image[] extraImages;
    private boolean isPressedDown;
    private int[][] mapData;
    private int[][] collisionData;
    private String[] briefings;
    private String dialogText;
    private String[] menuLabels;
    private String helpText;
    private boolean isDragging;
    private boolean isRunning;
    private int keyCodeLeft;
    private int keyCodeRight;
    private int keyCodeUp;
    private int jumpHeight;
    private int barWidth;
    private int barHeight;
    private boolean bossAlive;
    private boolean gameOver;
    private boolean isGameWon;
    private String debugText;
    private byte damage;
    private byte effectDirY;
    private byte bonusPenalty;
    private byte lives2;
    private byte bombs;
    private byte medkits;
    private boolean firstRun2;
    private byte difficulty2;
    private Player player;
    private boolean isMuted;
    
    public GameCanvas(GameMIDlet app) {
        mapData = new int[][]{
                {-40, 160}, {-20, 160}, {0, 160}, {20, 160}, {40, 160}, {60, 160}, {80, 160}, {100, 160},
                {120, 160}, {140, 160}, {160, 160}, {180, 165}, {200, 170}, {220, 175}, {240, 180}, {220, 185},
                {200, 190}, {180, 195}, {170, 195}, {160, 195}, {150, 195}, {140, 195}, {130, 195}, {120, 195},
                {110, 195}, {100, 195}, {95, 195}, {90, 195}, {85, 195}, {80, 195}, {84, 195}, {88, 195},
                {92, 195}, {94, 195}, {96, 195}, {98, 195}, {100, 195}, {100, 195}};
        collisionData = new int[][]{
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
        dialogText = "\u884c\u52a8\u6982\u8ff0\uff1a\u3000@\u3000\u3000\u6050\u6016\u7ec4\u7ec7\u6d77\u72fc\u4ece\u4e16\u754c\u5404\u5730\u7ed1\u67b6\u4e86\u591a\u540d\u79d1\u5b66\u5bb6\uff0c\u5e76\u628a\u4ed6\u4eec\u56da\u7981\u5728\u4e00\u5ea7\u5c0f\u5c9b\u4e0a\uff0c\u5f3a\u8feb\u4ed6\u4eec\u4e3a\u7ec4\u7ec7\u7814\u7a76\u751f\u4ea7\u4e00\u79cd\u5a01\u529b\u6781\u5f3a\u7684\u7c92\u5b50\u6b66\u5668\uff0c\u4ee5\u8fbe\u5230\u4ed6\u4eec\u79f0\u9738\u4e00\u65b9\u7684\u91ce\u5fc3\u3002\u4e3a\u4e86\u62ef\u6551\u90a3\u4e9b\u88ab\u56da\u7981\u7684\u79d1\u5b66\u5bb6\u548c\u7c89\u788e\u6d77\u72fc\u7ec4\u7ec7\u79f0\u9738\u7684\u91ce\u5fc3\uff0c\u56fd\u9645\u8054\u5408\u53cd\u6050\u5c0f\u7ec4\u6d3e\u51fa\u4e86\u4e00\u540d\u4ee3\u53f7\u4e3a\u201c\u591c\u9e70\u201d\u7684\u6700\u9876\u5c16\u7684\u7279\u79cd\u5175\u6765\u6267\u884c\u4e00\u6b21\u5927\u80c6\u7684\u62ef\u6551\u884c\u52a8\u3002";
        menuLabels = new String[]{"\u4efb\u52a11\uff1a\u6025\u901f\u524d\u8fdb\u3000@\u901a\u8baf\u4e2d......\u3000@\u5df2\u8fde\u63a5\uff01\u3000@\u3000\u3000\u592a\u597d\u4e86\uff0c\u7ec8\u4e8e\u6536\u5230\u4f60\u7684\u8baf\u53f7\u4e86\uff0c\u5728\u4f60\u88ab\u51fb\u4e2d\u6d88\u5931\u5728\u96f7\u8fbe\u4e0a\u7684\u90a3\u4e00\u77ac\u95f4\u6211\u4eec\u90fd\u4ee5\u4e3a\u4f60\u6b7b\u4e86\uff0c\u4f60\u73b0\u5728\u8981\u8fc5\u901f\u5411\u5185\u9646\u63a8\u8fdb\uff0c\u5bfb\u627e\u88ab\u56da\u7981\u79d1\u5b66\u5bb6\u7684\u5730\u70b9\uff0c\u5c3d\u53ef\u80fd\u591a\u7684\u7834\u574f\u654c\u4eba\u7684\u8bbe\u65bd\uff0c\u4ee5\u524a\u51cf\u654c\u4eba\u7684\u6218\u6597\u529b\u91cf\uff01",
                "\u4efb\u52a12\uff1a\u6df1\u5165\u8179\u5730\u3000@\u901a\u8baf\u4e2d......\u3000@\u5df2\u8fde\u63a5\uff01\u3000@\u3000\u3000\u4f60\u5df2\u7ecf\u6210\u529f\u7684\u7a81\u7834\u4e86\u654c\u4eba\u7684\u7b2c\u4e00\u9053\u9632\u7ebf\uff0c\u63a5\u4e0b\u6765\u4f60\u5c06\u4f1a\u9762\u5bf9\u654c\u4eba\u66f4\u52a0\u75af\u72c2\u7684\u653b\u51fb\uff0c\u7ee7\u7eed\u8fc2\u56de\u524d\u8fdb\uff0c\u8ff7\u60d1\u654c\u4eba\uff0c\u6211\u4eec\u4f1a\u7ee7\u7eed\u628a\u6700\u65b0\u7684\u60c5\u62a5\u4f20\u9001\u7ed9\u4f60\u3002",
                "\u4efb\u52a13\uff1a\u5f3a\u884c\u7a81\u7834\u3000@\u901a\u8baf\u4e2d......\u3000@\u5df2\u8fde\u63a5\uff01\u3000@\u3000\u3000\u5e72\u5f97\u597d\u591c\u9e70\uff0c\u654c\u4eba\u770b\u6765\u88ab\u4f60\u641e\u6655\u4e86\uff0c\u636e\u4fa6\u5bdf\u663e\u793a\u4ed6\u4eec\u6709\u4e9b\u4eba\u7adf\u7136\u5411\u81ea\u5df1\u4eba\u5f00\u706b\uff0c\u4e0d\u8fc7\u4ed6\u4eec\u597d\u50cf\u4e5f\u5df2\u7ecf\u6e10\u6e10\u660e\u767d\u4e86\u6211\u4eec\u7684\u653b\u51fb\u90e8\u961f\u53ea\u6709\u4f60\u4e00\u4e2a\u4eba\uff0c\u5e76\u4e14\u5728\u79bb\u4f60\u73b0\u5728\u7684\u4f4d\u7f6e2\u516c\u91cc\u7684\u5730\u65b9\u7ec4\u7ec7\u4e86\u4e00\u9053\u5f3a\u5927\u7684\u9632\u7ebf\uff0c\u4f60\u8981\u52a0\u5feb\u901f\u5ea6\uff0c\u5728\u4ed6\u4eec\u7684\u9632\u7ebf\u8fd8\u6ca1\u6709\u5b8c\u5168\u6210\u5f62\u4e4b\u524d\u51b2\u8fc7\u53bb\uff0c\u6211\u4eec\u5df2\u7ecf\u5411\u4f60\u90a3\u91cc\u6d3e\u9063\u4e86\u7a7a\u4e2d\u652f\u63f4\uff0c\u4ed6\u4eec\u4f1a\u968f\u65f6\u534f\u52a9\u4f60\u6218\u6597\uff0c\u795d\u4f60\u597d\u8fd0\uff01",
                "\u4efb\u52a14\uff1a\u62ef\u6551\u4eba\u8d28\u3000@\u901a\u8baf\u4e2d......\u3000@\u5df2\u8fde\u63a5\uff01\u3000@\u3000\u3000\u597d\u6781\u4e86\uff0c\u4ed6\u4eec\u90a3\u6240\u8c13\u575a\u56fa\u7684\u9632\u7ebf\u5c31\u8fd9\u4e48\u88ab\u4f60\u6495\u5f00\u4e86\uff0c\u654c\u4eba\u90a3\u81ea\u4ee5\u4e3a\u806a\u660e\u7684\u505a\u6cd5\u53cd\u800c\u66b4\u9732\u4e86\u4ed6\u4eec\u7684\u8001\u5de2\uff0c\u6211\u4eec\u5df2\u7ecf\u53d1\u73b0\u4e86\u4ed6\u4eec\u5173\u62bc\u90a3\u4e9b\u79d1\u5b66\u5bb6\u7684\u5730\u65b9\uff0c\u5c31\u5728\u4f60\u7684\u6b63\u5317\u65b9\u5411\u6709\u4e00\u5ea7\u5c0f\u9547\uff0c\u6211\u4eec\u7684\u4fa6\u5bdf\u673a\u770b\u5230\u4e86\u4ed6\u4eec\u628a\u79d1\u5b66\u5bb6\u62bc\u9001\u5230\u4e86\u90a3\u91cc\uff0c\u63a5\u4e0b\u6765\u5c31\u770b\u4f60\u7684\u4e86\uff01",
                "\u4efb\u52a15\uff1a\u6700\u540e\u8fdb\u653b\u3000@\u901a\u8baf\u4e2d......\u3000@\u5df2\u8fde\u63a5\uff01\u3000@\u3000\u3000\u6211\u4eec\u7684\u76f4\u5347\u673a\u5df2\u7ecf\u628a\u83b7\u6551\u7684\u79d1\u5b66\u5bb6\u8f6c\u79fb\u5230\u4e86\u5b89\u5168\u7684\u5730\u65b9\u4e86\uff0c\u654c\u4eba\u4e5f\u5df2\u7ecf\u4e71\u4e86\u9635\u811a\uff0c\u6b63\u5728\u614c\u4e71\u7684\u64a4\u9000\uff0c\u63a5\u4e0b\u6765\u8fd8\u6709\u6700\u540e\u4e00\u4e2a\u4efb\u52a1\uff0c\u90a3\u5c31\u662f\u6467\u6bc1\u8fd9\u91cc\uff0c\u628a\u6d77\u72fc\u8fd9\u9897\u6bd2\u7624\u6c38\u8fdc\u7684\u6316\u53bb\uff01"};
        helpText = "\u3000\u3000\u6211\u4eec\u5728\u5c9b\u4e0a\u7ed9\u4f60\u6295\u653e\u4e86\u5927\u91cf\u7684\u5f39\u836f\u8865\u7ed9\u4ee5\u4f9b\u4f60\u4f7f\u7528\uff0c\u4e00\u5b9a\u8981\u8bb0\u4f4f\u64cd\u4f5c\u65b9\u6cd5\uff1a1\u30013\u30017\u30019\u53ca2\u30014\u30016\u30018\u952e\u53ef\u63a7\u5236\u4f60\u4e0d\u540c\u7684\u884c\u8d70\u65b9\u5411\uff0c\u53cc\u51fb\u884c\u8d70\u65b9\u5411\u53ef\u5411\u8be5\u65b9\u5411\u7ffb\u6eda\uff0c\u7ffb\u6eda\u53ef\u4ee5\u8eb2\u907f\u654c\u4eba\u7684\u653b\u51fb\uff0c\u63095\u952e\u5c04\u51fb\uff0c\u518d\u6309\u4e00\u4e0b5\u952e\u505c\u6b62\u5c04\u51fb\uff0c*\u53f7\u952e\u662f\u5207\u6362\u6b66\u5668\uff0c\u63090\u952e\u53ef\u6295\u63b7\u51fa\u624b\u96f7\uff0c\u6b66\u5668\u5f39\u836f\u548c\u8865\u7ed9\u53ef\u4ee5\u4ece\u5c9b\u4e0a\u5bfb\u627e\u83b7\u5f97\uff0c\u795d\u4f60\u597d\u8fd0\uff01";
        isDragging = true;
        isRunning = false;
        keyCodeLeft = 70;
        keyCodeRight = 100;
        keyCodeUp = 100;
        jumpHeight = 120;
        barWidth = 46;
        barHeight = 15;
        bossAlive = false;
        gameOver = false;
        isGameWon = false;
        debugText = "\u4efb\u52a1\u5b8c\u6210\uff01";
        damage = 30;
        effectDirY = 50;
        bonusPenalty = 100;
        lives2 = 0;
        bombs = 0;
        medkits = 0;
        firstRun2 = true;
        difficulty2 = 0;
        player = null;
        isMuted = true;
		midlet = app;
		// Full-screen mode is switched on before the size is read, so screenWidth and screenHeight
		// are the full-screen size.
		setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        // config must exist before loadLogos, which loads its images through it.
        this.config = new ImageHelper();
        this.loadLogos();
        // The render thread is started last, so run and paint only see fields that are already
        // set.
        Thread t=new Thread(this);
        t.start();
	}
	
	 public final void run() {
        long lastTime = 0;
        long startTime = 0;
        while(running) {
            startTime = System.currentTimeMillis();
            // serviceRepaints blocks until paint has run, so the time measured below covers the
            // whole update and draw of this frame.
            repaint();
            serviceRepaints();
            lastTime = System.currentTimeMillis();
            if (lastTime - startTime < frameDelay) {
                try {
                    // Sleeps only for the rest of the frame budget. With frameDelay 80 and a frame
                    // that took 30 ms, it sleeps 50 ms; a frame that took 80 ms or more runs the
                    // next one at once, with no catch-up.
                    Thread.sleep(frameDelay - (lastTime - startTime));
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
            if(firstRun) {
                latchInput();
            } else {
                clearInput();
            }
            /* Update the game state. */
            updateState();
        }
        if(drawEnabled) { /* Only draw when drawing is enabled. */
       		paint2(g);
		}
    }
	
	public final void keyPressed(int keyCode) {
        if(!firstRun) {
            clearInput();
        } else {
            int inputValue = keyToMask(keyCode);
            /* Record the key in the pressed and held masks. */
            actorTimer |= inputValue;
            elapsed |= inputValue;
        }
        
    }
    public final void keyReleased(int keyCode) {
        if(!firstRun) {
            clearInput();
        } else {
            int inputValue = keyToMask(keyCode);
            /* Record the key in the released mask and drop it from the held mask. */
            lives |= inputValue;
            elapsed &= ~inputValue;
        }
    }
    /**
     * Reads the latched copy (flags), not the live mask, so the result stays the same for the
     * whole update.
     */
    private static final boolean wasPressed(int inputValue) {
        if((flags & inputValue) != 0) return true;
        return false;
    }
    /**
     * Reads the latched released mask (hits).
     */
    private static final boolean wasReleased(int inputValue) {
        if((hits & inputValue) != 0) return true;
        return false;
    }
	/**
	 * Reads the latched held mask (ammo).
	 */
	private static final boolean isHeld(int inputValue) {
        if((ammo & inputValue) != 0) return true;
        return false;
    }
    /**
     * Drops all pending input. The latched copies are left as they are.
     */
    private static final void clearInput() {
        elapsed = 0;
        actorTimer = 0;
        lives = 0;
    }
    /**
     * Copies the key masks that the event callbacks fill in into the ones the game logic reads.
     * Each update then sees one fixed input state, even if key events arrive while it runs.
     */
    private static final void latchInput() {
        flags = actorTimer;
        hits = lives;
        ammo = elapsed;

        /* Clear pressed and released queue for subsequent new input. */
        actorTimer = 0;
        lives = 0;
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
            this.checkInput();
            break;
		case 2:
            this.updateLoad();
            break;
        case 3:
			this.updateMenu();
            break;
		case 4:
			this.updateCartoon();
			break;
		case 5:
			this.updateBoss();
			break;
		case 6:
			this.updateMissions();
            break;
		case 7:
            this.updateMissionEnd();
            break;
        case 8:
	    	this.updateBriefing();
            break;
		case 9:
			this.updateHelp();
			break;
		case 10:
			this.updateGameOver();
			break;
        case 11:
			this.updateOptions();
			break;
        case 12:
			this.updateCredits();
            break;
		case 13:
			this.updateDeath();
            break;
		case 14:
			this.updateVictory();
            break;
		case 15:
			// Goes straight to state 8 when GameMIDlet.memoryOk is set. Otherwise it stays here
			// until the key mapped to 0x10000 (code -6) is latched as pressed, then moves to state
			// 2.
			if(GameMIDlet.memoryOk) { gameState = 8; }
			else if(wasPressed(0x10000)) { gameState = 2; }
			break;
        }
    }
    //=======================================================================================================
    private void resetGame() {
        direction2 = 0;
        cameraX = 0;
        // Same reset as resetStats, plus direction2 and isPressedDown.
        hitCount = 0;
        comboCount = 0;
        cameraY = 0;
        speed2 = 500;
        // Copies the starting values from hitPoints into cooldowns. This relies on cooldowns being
        // no longer than hitPoints; both have 5 entries now.
        for(int i=0; i<cooldowns.length; i++) cooldowns[i] = hitPoints[i];
        grenadeCount = 20;
        isPressedDown = true;
    }
    /**
     * Static reset of the per-run values; it leaves direction2 and isPressedDown untouched.
     */
    private static void resetStats() {
        cameraX = 0;
        hitCount = 0;
        comboCount = 0;
        cameraY = 0;
        speed2 = 500;
        for(int i=0; i<cooldowns.length; i++) cooldowns[i] = hitPoints[i];
        grenadeCount = 20;
    }
    private void loadLogos() {
    	int i = 0;
    	extraImages = new Image[8];
        // Loads logo0 through logo7 from /Logo/ with the ".3pg" extension; changing the array size
        // changes which files are requested.
        for (i = 0; i < extraImages.length; i++) {
             extraImages[i] = config.loadImage("/Logo/logo" + (i ) + ".3pg", 0);
        }
        // Centre of the screen. For example, a 176x208 screen gives animX 88 and animY 104.
        animX = 0 + (screenWidth >>1);
        animY = 0 + (screenHeight>>1);
    }
	//===================================================================================
}
