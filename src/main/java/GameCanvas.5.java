import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable {
    private static boolean running = true;
    private static boolean active = true;
    private Random random = new Random();
    private static final Font font = Font.getFont(64, 0, 8);
    private int charWidth = textFont.stringWidth("我");
    private int lineHeight = 20;
    private static int screenWidth;
    private static int screenHeight;
    public static ImageHelper config;
    private static long frameDelay = 80L;
    private static int lastFrameTime = 0;
    private static int deltaTime = 0;
    private static int playerLives = 0;
    private static int playerAmmo = 0;
    private static int playerShield = 0;
    private static int playerScore = 0;
    private static boolean firstFrame = true;
    private static byte gameState = 0;
    private static byte savedState;
    public byte soundMode;
    private byte speed = 30;
    public static boolean gameCleared = false;
    public static byte currentLevel;
    public static int totalScore;
    public static int enemyScore;
    public static int bonusScore;
    public static int extraScore;
    public static short carriedHp;
    public static byte bombs;
    public static int[] leaderboard = new int[5];
    private static final short[] levelThresholds = {-1, 100, 150, 300, 300};
    private static final short[] levelRewards = {-1, 200, 300, 600, 600};
    private byte loadStep;
    private byte menuCursor;
    private int scrollX;
    private int scrollY;
    private Image[] titleImages;
    private static byte menuCount;
    private static byte titleFrame;
    private Image[] logoImages;
    private short textCount;
    private short textIndex;
    private static final short[] pointerOffsets = {61, 32};
    private static final short[] arrowOffsets = {49, 17};
    private static final short[] iconOffsets = {-26, 24};
    private short[] markerPositions = new short[2];
    private byte frameCounter;
    private static final short[] sectionLengths;
    private static final byte[][] levelData;
    private boolean actionFlag;
    private boolean actionFlag2;
    private short instructY = 110;
    private boolean introPlaying;
    private boolean needReleaseScene;
    private int upperCurtain;
    private int lowerCurtain;
    private final String[] aboutLines = {"示例游戏", "开发工作室",
            "客服电话：00000000", "000-00000000", "客服邮箱：",
            "service@studio.example"};
    private short endingY;
    private byte selectedLevel;
    private boolean levelSelectMode;
    private byte introPhase;
    private Image[] backgroundImages;
    private ActorSprite boatSprite0;
    private ActorSprite boatSprite1;
    private ActorSprite bulletSprite;
    private ActorSprite effectSprite3;
    private ActorSprite effectSprite0;
    private ActorSprite effectSprite1;
    private ActorSprite[] effectPool;
    private int farLayerX;
    private int farLayerX2;
    private int nearLayerX;
    private int nearLayerX2;
    private int pathIndex;
    private int[][] introPath;
    private int[][] battlePath;
    private String[] introTexts;
    private int beginImageX;
    private int beginImageY;
    private int mapCursorX;
    private int mapCursorY;
    private int waypointIndex;
    private static final int[][] levelMapPositions;
    private int[][] waypoints;
    private String[] levelBriefings;
    private String firstLevelHint;
    private boolean movingOnMap;
    private boolean closingBriefing;
    private boolean hintShown;
    private String[] lines;
    private int lineIndex;
    private int textOffsetY;
    private int charIndex;
    private boolean textComplete;
    private boolean canScrollUp;
    private boolean canScrollDown;
    private Image[] beginImages;
    private Image[] uiImages;
    private int uiX;
    private int uiY;
    private Image bufImage;
    private boolean gameRunning;
    private boolean pauseMenu;
    private byte pauseSelection;
    private byte pauseCursor;
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private boolean curtainClosed;
    private boolean needReleaseAll;
    private boolean resultShown;
    private int countUp;
    private byte resultStep;
    private Image[] endImages;
    private byte endStep;
    private int endTimer;
    private short endImageX;
    private short endImageY;
    private short endTextX;
    private short endTextY;
    private byte endCharCount;
    private String endText;
    private static final int[] mapFrameCounts;
    private MapData gameMap;
    private ActorSprite[] actors;

    private void updateMainCartoon() {
        // Scroll both background layers and wrap them around.
        farLayerX -= 2;
        farLayerX2 -= 2;
        if (farLayerX <= -backgroundImages[0].getWidth()) {
            farLayerX = backgroundImages[0].getWidth();
        }
        if (farLayerX2 <= -backgroundImages[0].getWidth()) {
            farLayerX2 = backgroundImages[0].getWidth();
        }
        nearLayerX -= 16;
        nearLayerX2 -= 16;
        if (nearLayerX <= -backgroundImages[1].getWidth()) {
            nearLayerX = backgroundImages[1].getWidth();
        }
        if (nearLayerX2 <= -backgroundImages[1].getWidth()) {
            nearLayerX2 = backgroundImages[1].getWidth();
        }
        switch (introPhase) {
            case 0:
                // The curtains open in steps of 10 until they settle at 40 and 80 pixels; the
                // sprites start animating only once the upper curtain is in place.
                if (upperCurtain > 40) {
                    upperCurtain -= 10;
                } else {
                    upperCurtain = 40;
                    boatSprite0.setAnimation(0);
                    boatSprite1.setAnimation(0);
                    bulletSprite.setAnimation(18);
                    introPhase = 1;
                }
                if (lowerCurtain > 80) {
                    lowerCurtain -= 10;
                } else {
                    lowerCurtain = 80;
                }
                return;
            case 1:
                boatSprite0.update();
                boatSprite1.update();
                bulletSprite.update();
                // The boat follows introPath one point per frame and stays on the last point when
                // the path ends.
                pathIndex++;
                if (pathIndex > introPath.length - 1) {
                    pathIndex = introPath.length - 1;
                    introPhase = 2;
                }
                boatSprite0.setPosition(introPath[pathIndex][0], introPath[pathIndex][1]);
                // The bullet sprite is drawn 5 pixels above the boat.
                bulletSprite.setPosition(introPath[pathIndex][0], introPath[pathIndex][1] - 5);
                boatSprite1.setPosition(introPath[pathIndex][0], introPath[pathIndex][1]);
                return;
            case 2:
                boatSprite0.update();
                boatSprite1.update();
                bulletSprite.update();
                if (!textComplete) {
                    charIndex++;
                    if (charIndex >= lines[lineIndex].length()) {
                        lineIndex++;
                        charIndex = 0;
                        // From the third line onward each finished line moves the text up one line
                        // height, so only two lines stay in view while typing.
                        if (lineIndex >= 2) {
                            textOffsetY -= lineHeight;
                        }
                    }
                    if (lineIndex >= lines.length) {
                        lineIndex = lines.length - 1;
                        charIndex = lines[lineIndex].length();
                        textComplete = true;
                    }
                    return;
                }
                // Scrolling is limited between the first line (offset 0) and the last line at the
                // top, -(lines - 1) * lineHeight.
                canScrollDown = textOffsetY > -(lines.length - 1) * lineHeight;
                canScrollUp = textOffsetY < 0;
                if ((checkKeyPressed(8192) || checkKeyPressed(256)) && textOffsetY > -(lines.length - 1) * lineHeight) {
                    textOffsetY -= lineHeight;
                }
                if ((checkKeyPressed(4096) || checkKeyPressed(4)) && textOffsetY < 0) {
                    textOffsetY += lineHeight;
                }
                // Confirming the first text loads the second intro text and moves on to phase 3.
                if (checkKeyPressed(65536) || checkKeyPressed(262144)) {
                    setText(introTexts[1], (short) 190);
                    introPhase = 3;
                }
                return;
            case 3:
                boatSprite0.update();
                boatSprite1.update();
                bulletSprite.update();
                if (!textComplete) {
                    charIndex++;
                    if (charIndex >= lines[lineIndex].length()) {
                        lineIndex++;
                        charIndex = 0;
                        if (lineIndex >= 2) {
                            textOffsetY -= lineHeight;
                        }
                    }
                    if (lineIndex >= lines.length) {
                        lineIndex = lines.length - 1;
                        charIndex = lines[lineIndex].length();
                        textComplete = true;
                    }
                    return;
                }
                canScrollDown = textOffsetY > -(lines.length - 1) * lineHeight;
                canScrollUp = textOffsetY < 0;
                if ((checkKeyPressed(8192) || checkKeyPressed(256)) && textOffsetY > -(lines.length - 1) * lineHeight) {
                    textOffsetY -= lineHeight;
                }
                if ((checkKeyPressed(4096) || checkKeyPressed(4)) && textOffsetY < 0) {
                    textOffsetY += lineHeight;
                }
                if (checkKeyPressed(65536) || checkKeyPressed(262144)) {
                    pathIndex = 0;
                    if (effectSprite3.animation != 6) {
                        effectSprite3.setAnimation(6);
                    }
                    introPhase = 4;
                }
                // This key sets menuCount back to 0 during the second text.
                if (checkKeyPressed(131072)) {
                    menuCount = 0;
                }
                return;
            case 4:
                boatSprite0.update();
                boatSprite1.update();
                bulletSprite.update();
                effectSprite3.update();
                pathIndex++;
                if (pathIndex > battlePath.length - 1) {
                    pathIndex = battlePath.length - 1;
                    introPhase = 5;
                }
                // At path step 7 the boat changes animation and the bullet moves to its second
                // pair of path coordinates, columns 4 and 5.
                if (pathIndex == 7) {
                    boatSprite0.setAnimation(1);
                    bulletSprite.setAnimation(72);
                    boatSprite1.dead = false;
                }
                if (pathIndex > 7) {
                    bulletSprite.setPosition(battlePath[pathIndex][4], battlePath[pathIndex][5] - 5);
                    // After step 7 hit effects appear at random points within half a frame of the
                    // boat's centre.
                    spawnEffect(effectSprite0, (byte) 0,
                            boatSprite0.posX + randomRange(-boatSprite0.frameWidth >> 1, boatSprite0.frameWidth >> 1),
                            boatSprite0.posY + randomRange(-boatSprite0.frameHeight >> 1, boatSprite0.frameHeight >> 1));
                } else {
                    spawnEffect(effectSprite1, (byte) 0, effectSprite3.posX, effectSprite3.posY);
                    bulletSprite.setPosition(battlePath[pathIndex][0], battlePath[pathIndex][1] - 5);
                }
                boatSprite0.setPosition(battlePath[pathIndex][0], battlePath[pathIndex][1]);
                boatSprite1.setPosition(battlePath[pathIndex][0], battlePath[pathIndex][1]);
                effectSprite3.setPosition(battlePath[pathIndex][2], battlePath[pathIndex][3]);
                // A pool slot returns to kind 0 (free) when its animation reaches the last frame,
                // so spawnEffect can use it again.
                for (int i = 0; i < effectPool.length; i++) {
                    effectPool[i].dead = true;
                    effectPool[i].update();
                    if (effectPool[i].frameIndex == effectPool[i].getFrameCount() - 1) {
                        effectPool[i].kind = 0;
                        effectPool[i].dead = false;
                    }
                }
                return;
            case 5:
                // The curtains close in steps of 10 until each covers half the screen; then the
                // intro ends and loading of state 6 begins with loadStep reset.
                if (upperCurtain < screenHeight >> 1) {
                    upperCurtain += 10;
                } else {
                    upperCurtain = screenHeight >> 1;
                    introPlaying = false;
                    loadStep = 0;
                    gameState = 6;
                }
                if (lowerCurtain < screenHeight >> 1) {
                    lowerCurtain += 10;
                } else {
                    lowerCurtain = screenHeight >> 1;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Takes the first free slot (kind 0) and puts a new copy of the template effect there. When
     * every slot is busy the effect is dropped.
     */
    private void spawnEffect(ActorSprite effect, byte type, int x, int y) {
        for (int i = 0; i < effectPool.length; i++) {
            if (effectPool[i].kind == 0) {
                effectPool[i] = new ActorSprite(effect);
                effectPool[i].kind = 1;
                effectPool[i].setAnimation((int) type);
                effectPool[i].dead = true;
                effectPool[i].setPosition(x, y);
                return;
            }
        }
    }

    private void loadMainImages() {
        beginImages = new Image[2];
        for (int i = 0; i < beginImages.length; i++) {
            beginImages[i] = config.loadImage("/Begin/b" + i + ".3pg", 0);
        }
        // Centres the first title image horizontally; the shift applies to the whole difference.
        beginImageX = screenWidth - beginImages[0].getWidth() >> 1;
        beginImageY = 16;
    }

    private void releaseMainImages() {
        if (beginImages != null) {
            for (int i = 0; i < beginImages.length; i++) {
                if (beginImages[i] != null) {
                    beginImages[i] = null;
                }
            }
            beginImages = null;
        }
        System.gc();
    }

    private void startGame() {
        // The briefing text is set before the map movement starts, so it is ready once the cursor
        // stops.
        setText(levelBriefings[currentLevel], (short) 190);
        upperCurtain = 0;
        loadMainImages();
        if (needReleaseAll) {
            releaseAllResources();
            needReleaseAll = false;
        }
        // Level 0 starts a new run, so progress and the first-level hint are reset.
        if (currentLevel == 0) {
            resetProgress();
            hintShown = false;
        }
        releaseMenuImages();
        // The map image is split into 4-pixel cells so that random waypoints land on multiples of
        // 4.
        int cellsX = beginImages[0].getWidth() / 4;
        int cellsY = beginImages[0].getHeight() / 4;
        // Random stops on the map, the last one is the level's own position.
        waypoints = new int[5][2];
        for (int i = 0; i < waypoints.length - 1; i++) {
            // The unsigned shift clears the sign bit so the remainder is never negative, and
            // multiplying by 4 snaps each stop to a 4-pixel grid inside the first map image.
            waypoints[i][0] = (random.nextInt() >>> 1) % cellsX * 4;
            waypoints[i][1] = (random.nextInt() >>> 1) % cellsY * 4;
        }
        waypoints[waypoints.length - 1][0] = levelMapPositions[currentLevel][0];
        waypoints[waypoints.length - 1][1] = levelMapPositions[currentLevel][1];
        movingOnMap = true;
        gameState = 7;
    }

    private void updateStart() {
        if (movingOnMap) {
            // Reaching index length - 1 means the cursor has reached the last stop, the level's
            // own position.
            if (waypointIndex != levelMapPositions.length - 1) {
                // Each frame the cursor covers a quarter of the remaining distance, so it slows
                // down near the stop; the integer division leaves it up to 3 pixels short, which
                // the tolerance below accepts.
                mapCursorX += (waypoints[waypointIndex][0] - mapCursorX) / 4;
                mapCursorY += (waypoints[waypointIndex][1] - mapCursorY) / 4;
                if (mapCursorX == waypoints[waypointIndex][0] || mapCursorX == waypoints[waypointIndex][0] - 3
                        || mapCursorX == waypoints[waypointIndex][0] + 3 && mapCursorY == waypoints[waypointIndex][1]
                        || mapCursorY == waypoints[waypointIndex][1] - 3 || mapCursorY == waypoints[waypointIndex][1] + 3) {
                    waypointIndex++;
                }
            } else {
                // The final approach halves the distance each frame, so it is accepted within 1
                // pixel of the level's position.
                mapCursorX += (waypoints[waypointIndex][0] - mapCursorX) / 2;
                mapCursorY += (waypoints[waypointIndex][1] - mapCursorY) / 2;
                if (mapCursorX == waypoints[waypointIndex][0] || mapCursorX == waypoints[waypointIndex][0] - 1
                        || mapCursorX == waypoints[waypointIndex][0] + 1 && mapCursorY == waypoints[waypointIndex][1]
                        || mapCursorY == waypoints[waypointIndex][1] - 1 || mapCursorY == waypoints[waypointIndex][1] + 1) {
                    movingOnMap = false;
                }
            }
            // Skipping jumps straight to the level's position and ends the map movement at once.
            if (checkKeyPressed(262144) || checkKeyPressed(32)) {
                mapCursorX = levelMapPositions[currentLevel][0];
                mapCursorY = levelMapPositions[currentLevel][1];
                movingOnMap = false;
                return;
            }
        } else if (!textComplete) {
            charIndex++;
            if (charIndex >= lines[lineIndex].length()) {
                lineIndex++;
                charIndex = 0;
                // The briefing shows six lines before it starts scrolling up.
                if (lineIndex >= 6) {
                    textOffsetY -= lineHeight;
                }
            }
            if (lineIndex >= lines.length) {
                lineIndex = lines.length - 1;
                charIndex = lines[lineIndex].length();
                textComplete = true;
                return;
            }
        } else if (!closingBriefing) {
            // The briefing keeps five lines in view, so it scrolls at most lines - 5 line heights.
            canScrollDown = textOffsetY > -(lines.length - 5) * lineHeight;
            canScrollUp = textOffsetY < 0;
            if ((checkKeyPressed(8192) || checkKeyPressed(256)) && textOffsetY > -(lines.length - 5) * lineHeight) {
                textOffsetY -= lineHeight;
            }
            if ((checkKeyPressed(4096) || checkKeyPressed(4)) && textOffsetY < 0) {
                textOffsetY += lineHeight;
            }
            if (checkKeyPressed(65536) || checkKeyPressed(262144)) {
                // On level 0 the first confirm replaces the briefing with a hint, shown only once;
                // the next confirm closes it.
                if (currentLevel == 0 && !hintShown) {
                    setText(firstLevelHint, (short) 190);
                    hintShown = true;
                    return;
                }
                closingBriefing = true;
                return;
            }
        } else {
            // Once the curtain covers half the screen, the music is freed and loading starts in
            // state 15 with loadStep reset.
            if (upperCurtain < screenHeight >> 1) {
                upperCurtain += 10;
                return;
            }
            upperCurtain = screenHeight >> 1;
            closingBriefing = false;
            loadStep = 0;
            releaseMusic();
            gameState = 15;
        }
    }

    private void updateLoading() {
        loadStep++;
        // Only the listed steps do any work; the other step values act as empty frames, so the
        // loading is spread over about 25 calls before play begins in state 9.
        switch (loadStep) {
            // Scene, menu and title images are freed before the level images are loaded, so both
            // sets are never held in memory together.
            case 1:
                if (needReleaseScene) {
                    releaseSceneImages();
                    needReleaseScene = false;
                }
                if (levelSelectMode) {
                    releaseMenuImages();
                }
                releaseMainImages();
                return;
            case 3:
                loadImages();
                if (!levelSelectMode) {
                    // Map files are numbered from 1, so the level index is shifted by one.
                    initGameMap(currentLevel + 1);
                    return;
                }
                initGameMap(selectedLevel + 1);
                return;
            case 5:
                loadSections();
                return;
            case 7:
                if (!levelSelectMode) {
                    initSprites(currentLevel);
                    return;
                }
                initSprites(selectedLevel);
                return;
            case 11:
                loadEffectImages();
                return;
            case 13:
                loadPlayerSprites();
                return;
            case 15:
                loadEnemySprites();
                return;
            case 17:
                loadBulletSprites();
                return;
            case 19:
                loadItemSprites();
                return;
            case 21:
                initActors();
                return;
            case 22:
                loadHudImages();
                return;
            case 25:
                // Sound mode 0 means music on: the game track is reloaded from the start; any
                // other mode stops it and frees it.
                if (soundMode == 0) {
                    releaseMusic();
                    loadMusic("/Sound/game.mid", "audio/midi");
                    resumeMusic();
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

    private void loadImages() {
        uiImages = new Image[9];
        for (int i = 0; i < uiImages.length; i++) {
            uiImages[i] = config.loadImage("/Ui/ui" + i + ".3pg", 0);
        }
        uiX = screenWidth - 60;
        uiY = 5;
    }

    private void releaseImages() {
        if (uiImages != null) {
            for (int i = 0; i < uiImages.length; i++) {
                uiImages[i] = null;
            }
            uiImages = null;
        }
        if (bufImage != null) {
            bufImage = null;
        }
    }

    private void releaseAllResources() {
        // Releases everything the level loaded, including the shake state, then asks for garbage
        // collection.
        releaseImages();
        releaseMap();
        releaseSections();
        releaseActors();
        releaseEffectImages();
        releasePlayerSprites();
        releaseEnemySprites();
        releaseBulletSprites();
        releaseItemSprites();
        releaseHudImages();
        CanvasShakeManager.reset();
        System.gc();
    }

    private void updateGame() {
        if (gameRunning) {
            updateBackground();
            updateActor();
            updateLaser();
            updateEnemies();
            updateEnemyLasers();
            updateSkills();
            updateLasers();
            checkKeyPressed(!levelSelectMode ? currentLevel : selectedLevel);
            // The total is worked out again every frame from its three parts, so the result screen
            // always adds them up.
            totalScore = enemyScore + bonusScore + extraScore;
            if (checkKeyPressed(65536)) {
                // Pausing stops and frees the music; resuming from the pause menu loads it again.
                pauseMusic();
                releaseMusic();
                gameRunning = false;
                pauseSelection = 0;
                pauseCursor = 1;
                pauseMenu = true;
                return;
            }
        } else if (pauseMenu) {
            updatePauseMenu();
        }
    }

    private void updatePauseMenu() {
        switch (pauseSelection) {
            case 0:
                if (checkKeyPressed(8192) || checkKeyPressed(256)) {
                    // The pause menu has entries 1 to 4 and the cursor wraps at both ends;
                    // confirming selects the entry under the cursor.
                    pauseCursor = (byte) (pauseCursor < 4 ? pauseCursor + 1 : 1);
                }
                if (checkKeyPressed(4096) || checkKeyPressed(4)) {
                    pauseCursor = (byte) (pauseCursor > 1 ? pauseCursor - 1 : 4);
                }
                if (checkKeyPressed(262144) || checkKeyPressed(65536) || checkKeyPressed(32)) {
                    pauseSelection = pauseCursor;
                }
                break;
            case 1:
                // Entry 1 resumes play and restarts the music if sound is on.
                if (soundMode == 0) {
                    releaseMusic();
                    loadMusic("/Sound/game.mid", "audio/midi");
                    resumeMusic();
                } else {
                    pauseMusic();
                    releaseMusic();
                }
                pauseMenu = false;
                gameRunning = true;
                return;
            case 2:
                // Entry 2 stays open until any key is pressed.
                if (checkKeyPressed(-1)) {
                    pauseSelection = 0;
                    return;
                }
                break;
            case 3:
                // Entry 3 enlarges the panel to the screen less a 10-pixel margin and toggles
                // sound; closing it restores the small panel.
                panelX = 10;
                panelY = 10;
                panelWidth = screenWidth - 20;
                panelHeight = screenHeight - 20;
                if (checkKeyPressed(32768) || checkKeyPressed(64) || checkKeyPressed(16384) || checkKeyPressed(16)) {
                    soundMode = soundMode <= 0 ? (byte) 1 : (byte) 0;
                }
                if (checkKeyPressed(65536) || checkKeyPressed(262144) || checkKeyPressed(32)) {
                    panelX = 70;
                    panelY = 100;
                    panelWidth = 100;
                    panelHeight = 120;
                    pauseSelection = 0;
                }
                break;
            case 4:
                // Entry 4 leaves the level: resources are freed on the way back through state 2.
                gameRunning = true;
                pauseMenu = false;
                needReleaseAll = true;
                loadStep = 0;
                curtainClosed = false;
                gameState = 2;
                break;
            default:
                break;
        }
    }

    private void updateFailing() {
        // The curtain closes first; input is read only after it has fully closed.
        if (!curtainClosed) {
            if (upperCurtain < screenHeight >> 1) {
                upperCurtain += 10;
                return;
            }
            upperCurtain = screenHeight >> 1;
            curtainClosed = true;
            return;
        }
        // Retrying goes back to the map in the campaign, or to state 2 after a chosen level.
        if (checkKeyPressed(65536) || checkKeyPressed(262144) || checkKeyPressed(32)) {
            if (!levelSelectMode) {
                needReleaseAll = true;
                gameState = 6;
            } else {
                needReleaseAll = true;
                loadStep = 0;
                curtainClosed = false;
                gameState = 2;
            }
        }
        if (checkKeyPressed(131072)) {
            needReleaseAll = true;
            loadStep = 0;
            curtainClosed = false;
            gameState = 2;
        }
    }

    private void updateGameover() {
        if (!resultShown) {
            if (upperCurtain < screenHeight >> 1) {
                upperCurtain += 10;
                return;
            }
            upperCurtain = screenHeight >> 1;
            countUp = 0;
            resultShown = true;
            return;
        }
        // Each score counts up by one per frame, then the next one follows; a confirm key skips
        // the count in progress.
        switch (resultStep) {
            case 0:
                if (countUp < enemyScore) {
                    countUp++;
                } else {
                    countUp = 0;
                    resultStep = 1;
                }
                if (checkKeyPressed(65536) || checkKeyPressed(262144) || checkKeyPressed(32)) {
                    countUp = 0;
                    resultStep = 1;
                }
                break;
            case 1:
                if (countUp < bonusScore) {
                    countUp++;
                } else {
                    countUp = 0;
                    resultStep = 2;
                }
                if (checkKeyPressed(65536) || checkKeyPressed(262144) || checkKeyPressed(32)) {
                    countUp = 0;
                    resultStep = 2;
                }
                break;
            case 2:
                if (countUp < extraScore) {
                    countUp++;
                } else {
                    countUp = 0;
                    resultStep = 3;
                }
                if (checkKeyPressed(65536) || checkKeyPressed(262144) || checkKeyPressed(32)) {
                    countUp = 0;
                    resultStep = 3;
                }
                break;
            case 3:
                if (countUp < totalScore) {
                    countUp++;
                } else {
                    countUp = 0;
                    resultStep = 4;
                }
                if (checkKeyPressed(65536) || checkKeyPressed(262144) || checkKeyPressed(32)) {
                    countUp = 0;
                    resultStep = 4;
                }
                break;
            case 4:
                if (checkKeyPressed(65536) || checkKeyPressed(262144) || checkKeyPressed(32)) {
                    loadStep = 0;
                    // Every cleared level gives 10 bombs, with at most 30 kept.
                    bombs += 10;
                    if (bombs > 30) {
                        bombs = 30;
                    }
                    if (!levelSelectMode) {
                        // Level 4 is the last one: the run is scored, the level resets to 0 and
                        // the ending loads in state 13.
                        if (currentLevel == 4) {
                            gameCleared = true;
                            updateLeaderboard();
                            currentLevel = 0;
                            StageProgress.reset();
                            loadStep = 0;
                            gameState = 13;
                        } else {
                            currentLevel++;
                            // The player's hit points carry over into the next level.
                            carriedHp = (short) actors[0].hp;
                            StageProgress.reset();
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
        // The score goes into the first slot it matches or beats, then the table is saved.
        for (int i = 0; i < leaderboard.length; i++) {
            if (totalScore >= leaderboard[i]) {
                leaderboard[i] = totalScore;
                break;
            }
        }
        GameDataStore.saveGameData(leaderboard, -1);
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
                endImageX = (short) -((endImages[0].getWidth() << 1) - screenWidth >> 1);
                endImageY = (short) (screenHeight - endImages[0].getHeight() >> 1);
                return;
            case 18:
                endTextX = (short) ((screenWidth >> 1) + 20);
                endTextY = 280;
                return;
            case 20:
                return;
            case 22:
                return;
            case 25:
                endingY = (short) (screenHeight >> 1);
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
            endImages[i] = config.loadImage("/End/end" + i + ".3pg", 0);
        }
    }

    private void updateEnding() {
        endTimer++;
        switch (endStep) {
            case 0:
                if (endingY > 80) {
                    endingY -= 10;
                    return;
                }
                endingY = 80;
                endStep = 1;
                return;
            case 1:
                // The text moves 4 pixels up and 2 left per frame until it reaches the top.
                if (endTextY > 0) {
                    endTextY -= 4;
                    endTextX -= 2;
                    return;
                }
                endTextY = 0;
                endTimer = 0;
                endCharCount = 0;
                endStep = 2;
                return;
            case 2:
                // One more character appears every 10 frames, and the step ends when the timer
                // reaches 100.
                if (endCharCount < endText.length() && endTimer % 10 == 0) {
                    endCharCount++;
                }
                if (endTimer == 100) {
                    endStep = 3;
                    return;
                }
                break;
            case 3:
                if (endTextY > -170) {
                    endTextY -= 4;
                    endTextX -= 2;
                    return;
                }
                endTextY = -170;
                endTimer = 0;
                endCharCount = 0;
                endStep = 4;
                return;
            case 4:
                // The final slide is measured against half the screen width.
                if (endingY < screenWidth >> 1) {
                    endingY += 10;
                    return;
                }
                endingY = (short) (screenWidth >> 1);
                loadStep = 0;
                gameState = 2;
                break;
            default:
                break;
        }
    }

    private void updateReturnLoading() {
        loadStep++;
        // The empty cases only pass time; resources are freed at step 5 and the title images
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
                loadMainImages();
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
        DebugLog.log("===Now Init GameMap!===");
        this.gameMap = new MapData((byte) 2, 149, 118);
        this.gameMap.loadMap("/Map/" + mapNo + "/no" + mapNo + "_map.dat");
        this.gameMap.loadMapRects("/Map/" + mapNo + "/no" + mapNo + "_rect.dat");
        this.gameMap.loadSpriteData("/Map/" + mapNo + "/no" + mapNo + "_enemy.dat");
        // Map 5 takes its frames from the folder of map 4.
        if (mapNo == 5) {
            // Map 5 reads its frames from map 4's folder and uses map 4's frame count, index mapNo
            // - 2.
            this.gameMap.loadFrames("/Map/", mapNo - 1, mapFrameCounts[mapNo - 2]);
        } else {
            // mapFrameCounts is indexed from zero while map numbers start at 1.
            this.gameMap.loadFrames("/Map/", mapNo, mapFrameCounts[mapNo - 1]);
        }
        DebugLog.log("===Init GameMap End!===");
    }

    private void releaseMap() {
        this.gameMap.releaseFrames();
        this.gameMap.releaseMapData();
        if (this.gameMap != null) {
            this.gameMap = null;
        }
    }
}
