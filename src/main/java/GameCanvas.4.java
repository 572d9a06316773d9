import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Screen-driven game loop: gameState selects the phase (intro, title input, loading, menu,
 * cartoon), and each update method advances one step per frame so heavy work is spread over
 * several frames.
 */
public final class GameCanvas extends FullCanvas implements Runnable {
    private static GameMIDlet midlet;
    private static boolean running = true;
    private static boolean active = true;
    private static boolean drawEnabled = true;
    private static int frameCount;

    private Random random = new Random();

    private static int screenHeight;
    private static int screenWidth;
    public static ImageHelper config;
    private static final Font font = Font.getFont(64, 0, 8);
    private Font textFont = font;

    private int charWidth = textFont.stringWidth("我");
    private int lineHeight = 20; // 行高
    private static int tickCounter = 0;
    private static byte gameState = 0;
    private static byte difficulty = 0;

    public static boolean allTasksDone = false;

    public static byte direction2;

    public static int cameraY;
    public static short[] cooldowns = new short[5];
    private byte animFrame;
    private byte introTimer;
    public byte state;
    private static byte menuSelection;

    private short bulletX;
    private short animIndex = 0;
    private short[] dropStates = new short[2];
    private byte direction;
    private boolean blinkOn;
    private boolean dirty;

    private short[] labelWidths = new short[labels.length];
    private byte[] frameIndices = new byte[labels.length];
    private static final short[] buttonY;
    private boolean inPopup;
    private int borderHeight = 0;
    private int popupOffset;
    private final String[] aboutLines = new String[]{
        "示例游戏",
        "示例工作室",
        "客服电话：55550100",
        "000-55550101",
        "客服邮箱：",
        "service@studio.example"};
    private String[][] infoStrings = new String[4][];

    private byte pageIndex;
    private short enemyLife;
    private boolean canScrollUp;

    private boolean canScrollDown;
    private byte gearState = 0;
    private short bossLife;

    private byte altDir = 0;
    private boolean hasBoss = false;
    private int bossTimer = 0;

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
    private String[] briefings;
    private String dialogText;
    private String[] menuLabels;
    private String[] lines;

    private int lastLine;
    private int menuOffsetY;
    private int charIndex;
    private boolean fixedText;
    private boolean atTop;
    private boolean atBottom;
    private boolean gameOver;

    private void releaseImages() {

        if (extraImages != null) {
            for (int i = 0; i < extraImages.length; ++i) {
                if (extraImages[i] != null) {
                    extraImages[i] = null;
                }
            }
            extraImages = null;
        }

        System.gc();
    }

    private Image[] extraImages;
    private static byte animFrame2 = 0;

    private void updateIntro() {
        ++this.introTimer;

        switch (difficulty) {
            case 0: {
                if (!wasPressed(-1) && introTimer < 50) {
                    break;
                }

                this.introTimer = 0;
                ++difficulty;
                break;
            }
            case 1: {
                if (!wasPressed(-1) && introTimer < 50) {
                    break;
                }

                this.introTimer = 0;
                ++difficulty;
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

    private void checkInput() {
        if (wasPressed(65536) || wasPressed(262144) || wasPressed(32)) {
            this.animFrame = 0;
            this.state = 0;
            gameState = 2;
        }

        if (wasPressed(131072)) {
            this.animFrame = 0;
            this.state = 1;
            gameState = 2;
        }
    }

    private void updateLoad() {
        ++this.animFrame;

        // Loading is staged by frame number so only one heavy step runs per frame; the order
        // matters, since case 20 reads menuImages loaded at frame 5, and reaching 25 moves
        // gameState to 3.
        switch (animFrame) {
            case 1: {
                GameDataStore.loadGameData();
                break;
            }
            case 3: {
                // Images from the previous screen are released before the menu set is loaded, so
                // both sets are never held in memory together.
                releaseImages();
                if (gameOver) {
                    handleGameOver();
                    this.gameOver = false;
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
                            helpTexts[i], textFont, charWidth, GameCanvas.screenWidth - 20);
                }
                break;
            }
            case 15: {
                // Sets the initial menu cursor from direction2: 0 puts it on item 1, anything else
                // on item 2.
                menuSelection = (byte) (direction2 == 0 ? 1 : 2);
                break;
            }

            case 20: {
                // Start positions for the menu intro animation: bossLife begins at mid-screen,
                // bulletX begins off the right edge, and the labels begin one image width left of
                // the screen.
                bossLife = (short) (GameCanvas.screenHeight >> 1);
                bulletX = (short) GameCanvas.screenWidth;
                animIndex = (short) (GameCanvas.screenHeight - menuImages[1].getHeight());
                // The shift applies to the difference, so this centres image 5 horizontally: a
                // 240-wide screen and an 80-wide image give 80.
                dropStates[0] = (short) (GameCanvas.screenWidth - menuImages[5].getWidth() >> 1);
                dropStates[1] = (short) (GameCanvas.screenHeight >> 3);

                for (int i = 0; i < labelWidths.length; ++i) {
                    labelWidths[i] = (short) (0 - menuImages[10].getWidth());
                }

                for (int i = 0; i < frameIndices.length; ++i) {
                    frameIndices[i] = 0;
                }
                break;
            }

            case 25: {
                // 0 表示开启音乐
                if (state == 0) {
                    releaseMusic();
                    loadMusic("/Sound/game.mid", "audio/midi");
                    resumeMusic();
                } else {
                    pauseMusic();
                    releaseMusic();
                }

                this.hasBoss = false;
                this.bossTimer = 0;
                this.gearState = 0;

                animFrame2 = 0;

                gameState = 3;
                break;
            }
        }
    }

    private void loadMenuImages() {
        this.menuImages = new Image[16];
        int i = 0;

        while (i < this.menuImages.length) {
            this.menuImages[i] = this.config.loadImage("/Menu/m" + i + ".3pg", 0);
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

    private Image[] menuImages;

    private void updateMenu() {
        ++bossTimer;

        // animFrame2 is the active menu page: 0 is the main menu and its intro animation, and
        // after a choice it takes the value of menuSelection (1 to 7).
        switch (animFrame2) {
            case 0: {
                // gearState steps the main menu intro: 0 slides bossLife to -10, 1 slides bulletX
                // in, 2 blinks, 3 flies the labels in, 4 waits for input, 5 blinks the chosen item
                // and then opens it.
                switch (gearState) {
                    case 0: {
                        if (bossLife > -10) {
                            bossLife = (short) (bossLife - 10);
                        } else {
                            bossLife = -10;
                            gearState = 1;
                        }
                        break;
                    }

                    case 1: {
                        // Slides in by one eighth of image 1's width per frame and stops when one
                        // eighth of the image is still off screen; the else branch snaps it
                        // exactly to that position.
                        if (bulletX > GameCanvas.screenWidth - menuImages[1].getWidth() + (menuImages[1].getWidth() >> 3)) {
                            bulletX = (short) (bulletX - (menuImages[1].getWidth() >> 3));
                        } else {
                            bulletX = (short) (GameCanvas.screenWidth - menuImages[1].getWidth() + (menuImages[1].getWidth() >> 3));
                            direction = 0;
                            bossTimer = 0;
                            gearState = 2;
                        }
                        break;
                    }

                    case 2: {
                        // Blinks on every odd tick; direction counts the on-phases, so after five
                        // of them the labels start to fly in.
                        if (bossTimer % 2 == 0) {
                            blinkOn = false;
                        } else {
                            blinkOn = true;
                            if (direction < 4) {
                                ++direction;
                            } else {
                                bossTimer = 0;
                                blinkOn = false;
                                gearState = 3;
                            }
                        }
                        break;
                    }

                    case 3: {
                        // Label i starts i ticks after label 0, giving a staggered entry. Each one
                        // steps through the buttonY table and holds at its last entry. Even labels
                        // use the value from the left and odd labels mirror it from screenWidth.
                        if (bossTimer >= 0) {
                            ++frameIndices[0];
                            if (frameIndices[0] > buttonY.length - 1) {
                                frameIndices[0] = (byte) (buttonY.length - 1);
                            }
                            labelWidths[0] = buttonY[frameIndices[0]];
                        }
                        if (bossTimer >= 1) {
                            ++frameIndices[1];
                            if (frameIndices[1] > buttonY.length - 1) {
                                frameIndices[1] = (byte) (buttonY.length - 1);
                            }
                            labelWidths[1] = (short) (GameCanvas.screenWidth - buttonY[frameIndices[1]]);
                        }
                        if (bossTimer >= 2) {
                            ++frameIndices[2];
                            if (frameIndices[2] > buttonY.length - 1) {
                                frameIndices[2] = (byte) (buttonY.length - 1);
                            }
                            labelWidths[2] = buttonY[frameIndices[2]];
                        }
                        if (bossTimer >= 3) {
                            ++frameIndices[3];
                            if (frameIndices[3] > buttonY.length - 1) {
                                frameIndices[3] = (byte) (buttonY.length - 1);
                            }
                            labelWidths[3] = (short) (GameCanvas.screenWidth - buttonY[frameIndices[3]]);
                        }
                        if (bossTimer >= 4) {
                            ++frameIndices[4];
                            if (frameIndices[4] > buttonY.length - 1) {
                                frameIndices[4] = (byte) (buttonY.length - 1);
                            }
                            labelWidths[4] = buttonY[frameIndices[4]];
                        }
                        if (bossTimer >= 5) {
                            ++frameIndices[5];
                            if (frameIndices[5] > buttonY.length - 1) {
                                frameIndices[5] = (byte) (buttonY.length - 1);
                            }
                            labelWidths[5] = (short) (GameCanvas.screenWidth - buttonY[frameIndices[5]]);
                        }
                        if (bossTimer >= 6) {
                            ++frameIndices[6];
                            if (frameIndices[6] > buttonY.length - 1) {
                                // The menu becomes interactive only when the last label, which
                                // starts latest, reaches the end of the table.
                                frameIndices[6] = (byte) (buttonY.length - 1);
                                gearState = 4;
                            }
                            labelWidths[6] = buttonY[frameIndices[6]];
                        }
                        break;
                    }

                    case 4: {
                        // dirty is true on one tick in every 40.
                        dirty = bossTimer % 40 == 0;

                        if (wasPressed(8192) || wasPressed(256)) {
                            // The cursor wraps through the seven items: down from 7 goes to 1, and
                            // up from 1 goes to 7.
                            menuSelection = (byte) (menuSelection < 7 ? menuSelection + 1 : 1);
                        }
                        if (wasPressed(4096) || wasPressed(4)) {
                            menuSelection = (byte) (menuSelection > 1 ? menuSelection - 1 : 7);
                        }

                        if (wasPressed(262144) || wasPressed(65536) || wasPressed(32)) {
                            bossTimer = 0;
                            dirty = false;
                            gearState = 5;
                        }
                        break;
                    }

                    case 5: {
                        // The chosen item blinks for ticks 0 to 8, then its action runs once and
                        // the menu page switches to the selected item.
                        if (bossTimer < 9) {
                            if (bossTimer % 2 == 0) {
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
                                    setText(dialogText, (short) 190);
                                    bossTimer = 0;
                                    break;
                                }
                                // Item 3 shows menuLabels text only once all tasks are done;
                                // otherwise page 3 just waits for the back key.
                                case 3: {
                                    if (allTasksDone) {
                                        altDir = 0;
                                        hasBoss = true;
                                        setText(menuLabels[altDir], (short) 190);
                                    } else {
                                        hasBoss = false;
                                    }
                                    break;
                                }
                                // Item 4 opens the info pages; enemyLife is reused there as the
                                // vertical scroll offset, so it starts at the top.
                                case 4: {
                                    enemyLife = 0;
                                    break;
                                }
                            }
                            animFrame2 = menuSelection;
                        }
                        break;
                    }
                }
                break;
            }

            case 1: {
                // Typewriter effect: one character per frame. Once six lines are shown, each new
                // line scrolls the text up one lineHeight.
                if (!fixedText) {
                    ++charIndex;

                    if (charIndex >= lines[lastLine].length()) {
                        ++lastLine;
                        charIndex = 0;

                        if (lastLine >= 6) {
                            menuOffsetY -= lineHeight;
                        }
                    }

                    // When the last line is passed, the index is clamped to the final line and
                    // shown in full, so the later reads of lines[lastLine] stay in range.
                    if (lastLine >= lines.length) {
                        lastLine = lines.length - 1;
                        charIndex = lines[lastLine].length();
                        fixedText = true;
                    }

                    break;
                }

                if (!inPopup) {
                    // Scrolling is bounded to show five lines per view: the offset ranges from 0
                    // down to -(lines.length - 5) * lineHeight.
                    atBottom = menuOffsetY > -(lines.length - 5) * lineHeight;
                    atTop = menuOffsetY < 0;

                    if ((wasPressed(8192) || wasPressed(256)) && menuOffsetY > -(lines.length - 5) * lineHeight) {
                        menuOffsetY -= lineHeight;
                    }

                    if ((wasPressed(4096) || wasPressed(4)) && menuOffsetY < 0) {
                        menuOffsetY += lineHeight;
                    }

                    if (wasPressed(65536) || wasPressed(262144) || wasPressed(32)) {
                        inPopup = true;
                    }
                    break;
                }

                // The confirm key starts a border animation that grows by 10 per frame up to half
                // the screen height, then hands over to gameState 4.
                if (borderHeight < GameCanvas.screenHeight >> 1) {
                    borderHeight += 10;
                } else {
                    borderHeight = GameCanvas.screenHeight >> 1;
                    inPopup = false;
                    this.animFrame = 0;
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
                        animFrame2 = 0;
                        blinkOn = false;
                        gearState = 4;
                    }
                    break;
                }

                if (!fixedText) {
                    // bossTimer goes up each frame in updateMenu, so here it serves as the
                    // character index of the typewriter effect.
                    if (bossTimer >= lines[lastLine].length()) {
                        ++lastLine;
                        bossTimer = 0;

                        if (lastLine >= 6) {
                            menuOffsetY -= lineHeight;
                        }
                    }

                    if (lastLine >= lines.length) {
                        lastLine = lines.length - 1;
                        bossTimer = lines[lastLine].length();
                        fixedText = true;
                    }

                    break;
                }

                if (!inPopup) {
                    atBottom = menuOffsetY > -(lines.length - 5) * lineHeight;
                    atTop = menuOffsetY < 0;

                    if ((wasPressed(8192) || wasPressed(256)) && menuOffsetY > -(lines.length - 5) * lineHeight) {
                        menuOffsetY -= lineHeight;
                    }

                    if ((wasPressed(4096) || wasPressed(4)) && menuOffsetY < 0) {
                        menuOffsetY += lineHeight;
                    }

                    if (wasPressed(16384) || wasPressed(16)) {
                        // Left and right cycle through the five menuLabels entries (0 to 4) with
                        // wraparound, and each change restarts the typewriter text.
                        altDir = (byte) (altDir > 0 ? altDir - 1 : 4);
                        setText(menuLabels[altDir], (short) 190);
                        bossTimer = 0;
                    }

                    if (wasPressed(32768) || wasPressed(64)) {
                        altDir = (byte) (altDir < 4 ? altDir + 1 : 0);
                        setText(menuLabels[altDir], (short) 190);
                        bossTimer = 0;
                    }

                    if (wasPressed(65536) || wasPressed(262144) || wasPressed(32)) {
                        inPopup = true;
                    }
                    break;
                }

                if (borderHeight < GameCanvas.screenHeight >> 1) {
                    borderHeight += 10;
                } else {
                    borderHeight = GameCanvas.screenHeight >> 1;
                    inPopup = false;
                    this.animFrame = 0;
                    // Stats are reset before switching to gameState 8.
                    resetStats();
                    this.gameState = 8;
                }
                break;
            }
            case 4: {
                // Info pages show 13 lines at a time. The pages cycle 0 to 2, and changing page
                // resets the scroll to the top.
                canScrollDown = enemyLife > -(infoStrings[pageIndex].length - 13) * lineHeight;
                canScrollUp = enemyLife < 0;

                if (wasPressed(65536) || wasPressed(32768) || wasPressed(64)) {
                    pageIndex = (byte) (pageIndex < 2 ? pageIndex + 1 : 0);
                    enemyLife = 0;
                }

                if (wasPressed(16384) || wasPressed(16)) {
                    pageIndex = (byte) (pageIndex > 0 ? pageIndex - 1 : 2);
                    enemyLife = 0;
                }

                if ((wasPressed(8192) || wasPressed(256)) && enemyLife > -(infoStrings[pageIndex].length - 13) * lineHeight) {
                    enemyLife -= lineHeight;
                }

                if ((wasPressed(4096) || wasPressed(4)) && enemyLife < 0) {
                    enemyLife += lineHeight;
                }

                // 返回主菜单
                if (wasPressed(131072)) {
                    animFrame2 = 0;
                    blinkOn = false;
                    gearState = 4;
                    pageIndex = 0;
                }
                break;
            }

            case 5: {
                // 返回主菜单
                if (wasPressed(131072)) {
                    animFrame2 = 0;
                    blinkOn = false;
                    gearState = 4;
                }
                break;
            }
            case 6:
            {
                if (wasPressed(32768) || wasPressed(64) || wasPressed(16384) || wasPressed(16)) {
                    // Toggles the sound setting between 0 (music on) and 1 (music off); confirming
                    // applies it and returns to the main menu.
                    state = (byte)(state > 0 ? 0 : 1);
                }

                if (wasPressed(65536) || wasPressed(262144) || wasPressed(32))
                {
                    // 根据当前设置处理音乐
                    if (state == 0) {
                        // 切换到音乐，开始背景音乐
                        releaseMusic();
                        loadMusic("/Sound/game.mid", "audio/midi");
                        resumeMusic();
                    } else {
                        // 切换到无音乐，停止背景音乐
                        pauseMusic();
                        releaseMusic();
                    }

                    animFrame2 = 0;
                    blinkOn = false;
                    gearState = 4;
                }

                // 返回主菜单
                if (wasPressed(131072)) {
                    animFrame2 = 0;
                    blinkOn = false;
                    gearState = 4;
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
     * to length pixels.
     */
    private void setText(String text, short length) {
        charIndex = 0;
        lastLine = 0;
        menuOffsetY = 0;
        fixedText = false;
        lines = TextRenderer.wrapText(text, textFont, charWidth, length);
    }

    private void updateCartoon() {
        ++animFrame;

        // The cartoon loads in frame-numbered stages like updateLoad: the menu images are freed
        // first, and the boat sprites at frames 10 and 12 need buttonImages loaded at frame 5.
        switch (animFrame) {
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
                boatSprite0 = new ActorSprite("/Cartoon/Boat0.sprite", buttonImages[2]);
                boatSprite0.dead = true;
                // Sprites are parked at (-500, -500), off screen, until they are used.
                boatSprite0.setPosition(-500, -500);
                break;
            }
            case 12: {
                boatSprite1 = new ActorSprite("/Cartoon/Boat1.sprite", buttonImages[3]);
                boatSprite1.dead = true;
                boatSprite1.setPosition(-500, -500);
                break;
            }
            case 14: {
                bulletSprite = new ActorSprite("/Sprite/s0.sprite", config.loadImage("/Sprite/s0.3pg", 0));
                bulletSprite.dead = true;
                bulletSprite.setPosition(-500, -500);
                break;
            }
            case 18: {
                setText(briefings[0], (short) 190);
                break;
            }
            case 20: {
                bombSprite = new ActorSprite("/EnemyShot/es1.sprite", config.loadImage("/EnemyShot/es1.3pg", 0));
                effectSprite3 = new ActorSprite("/Effect/ef3.sprite", config.loadImage("/Effect/ef3.3pg", 0));
                effectSprite3.kind = 0;
                effectSprite3.dead = false;
                effectSprite0 = new ActorSprite("/Effect/ef0.sprite", config.loadImage("/Effect/ef0.3pg", 0));
                effectSprite0.kind = 0;
                effectSprite0.dead = false;
                bombSprite.setPosition(-500, -500);
                effectSprite0.setPosition(-500, -500);
                effectSprite3.setPosition(-500, -500);
                effectPool = new ActorSprite[10];
                for (int i = 0; i < effectPool.length; ++i) {
                    // The effect pool holds ten copies built from effectSprite3, so effects can be
                    // shown without loading more at play time.
                    effectPool[i] = new ActorSprite(effectSprite3);
                    effectPool[i].kind = 0;
                    effectPool[i].dead = false;
                }
                break;
            }
            case 22: {
                break;
            }
            case 25: {
                borderHeight = screenHeight >> 1;
                popupOffset = screenHeight >> 1;
                bgX1 = 0;
                // The background strips start side by side: the second copy of each begins one
                // image width to the right, for seamless horizontal scrolling.
                bgX2 = buttonImages[0].getWidth();
                bgX3 = 0;
                bgX4 = buttonImages[1].getWidth();
                cartoonFrame = 0;
                bulletCount = 0;

                // 0 表示开启音乐
                if (state == 0) {
                    releaseMusic();
                    loadMusic("/Sound/game.mid", "audio/midi");
                    resumeMusic();
                } else {
                    pauseMusic();
                    releaseMusic();
                }

                // Reaching frame 25 moves gameState to 5.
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
        bulletSprite = null;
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
        buttonImages = new Image[4];
        int i = 0;

        while (i < buttonImages.length) {
            buttonImages[i] = config.loadImage("/Cartoon/c" + i + ".3pg",
           0);
            ++i;
        }
    }

    private void releaseCartoonImages() {
        if (buttonImages != null) {
            for (int i = 0; i < buttonImages.length; ++i) {
                if (buttonImages[i] != null) {
                    buttonImages[i] = null;
                }
            }
            buttonImages = null;
        }

        System.gc();
    }
}
