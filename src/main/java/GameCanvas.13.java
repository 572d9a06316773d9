import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏主画布类。
 */
public final class GameCanvas extends FullCanvas implements Runnable
{
    /** 帧计数，用于闪烁效果 */
    private static int tick;
    /**
     * The font is proportional, plain and small. SMALL_FONT is used to measure centred strings,
     * while drawing uses `font`, so the two must stay the same font for the centring to hold.
     */
    private static final Font SMALL_FONT = Font.getFont(64, 0, 8);
    private Font font = SMALL_FONT;
    /** 文本行高 */
    private int lineHeight = 20;
    private static int screenWidth;
    private static int screenHeight;
    private static int savedCount = 0;
    /** 音乐设置页当前选项：0 为开启 */
    public byte state;
    public static boolean allTasksDone = false;
    public static int score;
    public static int stage;
    public static short timeLeft;
    /** 排行榜分数 */
    public static int[] rankScores = new int[5];
    /** 菜单子页面编号 */
    private static byte subPage;
    private static byte selectedRow;
    private Image[] menuImages;
    private short handX;
    private short handY;
    private static final short[] NORMAL_OVERLAY_OFFSET = {61, 32};
    private static final short[] EXTRA_OVERLAY_OFFSET = {49, 17};
    private static final short[] PRESSED_OVERLAY_OFFSET = {-26, 24};
    private short[] panelPos = new short[2];
    private byte panelItemCount;
    private static final short[] PANEL_ITEM_X;
    private static final byte[][] PANEL_BADGE_OFFSET;
    private boolean pressed;
    private boolean showExtraOverlay;
    /**
     * menuRowX and menuRowFlags hold one entry per menu row. The length of menuRowFlags also sets
     * how many frames the row strips are split into.
     */
    private short[] menuRowX = new short[MENU_LABELS.length];
    private byte[] menuRowFlags = new byte[MENU_LABELS.length];
    private short menuTop = 110;
    private boolean loading;
    private int loadStep;
    private int sceneOffset;
    /** 帮助文本，按页存放 */
    private String[][] helpPages = new String[4][];
    private byte helpPageIndex;
    private short helpScroll;
    private boolean canScrollUp;
    private boolean canScrollDown;
    /** 标题画面的阶段 */
    private byte introPhase;
    private short introTimer;
    private int briefingChars;
    /** 过场画面的阶段 */
    private byte cutscenePhase;
    private Image[] backgroundLayers;
    private Actor leadActor;
    private Actor escortActor;
    private Actor supportActor;
    private Actor arrivingActor;
    private Actor[] extraActors;
    private int farLayerX;
    private int farLayerX2;
    private int nearLayerX;
    private int nearLayerX2;
    private int mapX;
    private int mapY;
    private int markerX;
    private int markerY;
    private static final int[][] BLINK_POINTS;
    private boolean textHidden;
    private String[] textLines;
    private int typingLine;
    private int textScrollY;
    private int typedChars;
    private boolean typingDone;
    private boolean moreAbove;
    private boolean moreBelow;
    private Image[] mapImages;

    /** 绘制菜单及其各子页面 */
    private void paintMenu(Graphics graphics) {
        switch (subPage) {
            case 0:
                // introPhase moves the title screen from loading (0) to the hand only (1), then
                // the panel (2), then the rows (3) and selection (4 and 5). Each phase redraws the
                // full stack from the background up, because nothing is kept between frames.
                switch (introPhase) {
                    case 0:
                        graphics.drawImage(menuImages[0], 0, 0, 20);
                        drawLoading(graphics, introTimer);
                        return;
                    case 1:
                        graphics.drawImage(menuImages[0], 0, 0, 20);
                        graphics.drawImage(menuImages[5], panelPos[0], panelPos[1], 20);
                        graphics.drawImage(menuImages[1], handX, handY, 20);
                        graphics.drawImage(menuImages[4], handX + NORMAL_OVERLAY_OFFSET[0], handY + NORMAL_OVERLAY_OFFSET[1], 20);
                        return;
                    case 2:
                        graphics.drawImage(menuImages[0], 0, 0, 20);
                        graphics.drawImage(menuImages[5], panelPos[0], panelPos[1], 20);
                        for (int item = 0; item < panelItemCount; item++) {
                            // Panel items use images 6 + item. With more than 4 items, indices
                            // reach 10 and up, which are the row and highlight images.
                            // PANEL_ITEM_X and PANEL_BADGE_OFFSET also need at least
                            // panelItemCount entries.
                            graphics.drawImage(menuImages[6 + item], panelPos[0] + PANEL_ITEM_X[item], panelPos[1], 20);
                            graphics.drawImage(menuImages[15], panelPos[0] + PANEL_ITEM_X[item] + PANEL_BADGE_OFFSET[item][0],
                                    panelPos[1] + PANEL_BADGE_OFFSET[item][1], 20);
                        }
                        // While pressed, the pressed hand and its overlay replace the normal pair,
                        // and the method returns before the normal hand is drawn.
                        if (pressed) {
                            graphics.drawImage(menuImages[2], handX, handY, 20);
                            graphics.drawImage(menuImages[14], handX + PRESSED_OVERLAY_OFFSET[0], handY + PRESSED_OVERLAY_OFFSET[1], 20);
                            return;
                        }
                        graphics.drawImage(menuImages[1], handX, handY, 20);
                        graphics.drawImage(menuImages[4], handX + NORMAL_OVERLAY_OFFSET[0], handY + NORMAL_OVERLAY_OFFSET[1], 20);
                        return;
                    case 3:
                        graphics.drawImage(menuImages[0], 0, 0, 20);
                        graphics.drawImage(menuImages[5], panelPos[0], panelPos[1], 20);
                        for (int item = 0; item < panelItemCount; item++) {
                            graphics.drawImage(menuImages[6 + item], panelPos[0] + PANEL_ITEM_X[item], panelPos[1], 20);
                            graphics.drawImage(menuImages[15], panelPos[0] + PANEL_ITEM_X[item] + PANEL_BADGE_OFFSET[item][0],
                                    panelPos[1] + PANEL_BADGE_OFFSET[item][1], 20);
                        }
                        for (int row = 0; row < menuRowX.length; row++) {
                            graphics.drawImage(menuImages[10], menuRowX[row], menuTop + row * 20, 17);
                            // menuImages[12] is a vertical strip of frames, one per menu row, each
                            // getHeight() / menuRowFlags.length tall. The clip is one frame high,
                            // starts 50 px left of the row's x, and uses the width of
                            // menuImages[10].
                            graphics.setClip(menuRowX[row] - 50, menuTop + row * 20 + 2, menuImages[10].getWidth(),
                                    menuImages[12].getHeight() / menuRowFlags.length);
                            // This shifts the strip up by row frames so only frame `row` falls
                            // inside the clip. For example, a 100 px strip with 5 rows gives 20 px
                            // frames, so row 2 is drawn at menuTop + 40 - 40 + 2 and shows its
                            // third frame.
                            graphics.drawImage(menuImages[12], menuRowX[row],
                                    menuTop + row * 20 - row * (menuImages[12].getHeight() / menuRowFlags.length) + 2, 17);
                            // The clip must be reset to the full screen before the next draw, or
                            // later images would be cut to this one-row window.
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                        }
                        graphics.drawImage(menuImages[1], handX, handY, 20);
                        graphics.drawImage(menuImages[4], handX + NORMAL_OVERLAY_OFFSET[0], handY + NORMAL_OVERLAY_OFFSET[1], 20);
                        return;
                    case 4:
                    case 5:
                        graphics.drawImage(menuImages[0], 0, 0, 20);
                        graphics.drawImage(menuImages[5], panelPos[0], panelPos[1], 20);
                        for (int item = 0; item < panelItemCount; item++) {
                            graphics.drawImage(menuImages[6 + item], panelPos[0] + PANEL_ITEM_X[item], panelPos[1], 20);
                            graphics.drawImage(menuImages[15], panelPos[0] + PANEL_ITEM_X[item] + PANEL_BADGE_OFFSET[item][0],
                                    panelPos[1] + PANEL_BADGE_OFFSET[item][1], 20);
                        }
                        for (int row = 0; row < menuRowX.length; row++) {
                            graphics.drawImage(menuImages[10], menuRowX[row], menuTop + row * 20, 17);
                            graphics.setClip(menuRowX[row] - 50, menuTop + row * 20 + 2, menuImages[10].getWidth(),
                                    menuImages[12].getHeight() / menuRowFlags.length);
                            graphics.drawImage(menuImages[12], menuRowX[row],
                                    menuTop + row * 20 - row * (menuImages[12].getHeight() / menuRowFlags.length) + 2, 17);
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                        }
                        if (pressed) {
                            graphics.drawImage(menuImages[2], handX, handY, 20);
                            graphics.drawImage(menuImages[14], handX + PRESSED_OVERLAY_OFFSET[0], handY + PRESSED_OVERLAY_OFFSET[1], 20);
                        } else {
                            // 高亮当前选中的菜单行
                            int selected = selectedRow - 1;
                            // The highlight frame is centred at a fixed x of 120, while its strip
                            // below uses menuRowX[selected]. Both use the same 20 px row pitch as
                            // the unselected rows.
                            graphics.drawImage(menuImages[11], 120, menuTop + 20 * selected, 17);
                            // This uses the same frame-strip clipping as the rows above, applied
                            // to the highlighted strip menuImages[13].
                            graphics.setClip(menuRowX[selected] - 50, menuTop + 20 * selected + 2, menuImages[11].getWidth(),
                                    menuImages[13].getHeight() / menuRowFlags.length);
                            graphics.drawImage(menuImages[13], menuRowX[selected],
                                    menuTop + 20 * selected - selected * (menuImages[13].getHeight() / menuRowFlags.length) + 2, 17);
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.drawImage(menuImages[1], handX, handY, 20);
                            graphics.drawImage(menuImages[4], handX + NORMAL_OVERLAY_OFFSET[0], handY + NORMAL_OVERLAY_OFFSET[1], 20);
                        }
                        // The extra overlay is drawn last, so it sits on top of whichever hand was
                        // drawn in phases 4 and 5.
                        if (showExtraOverlay) {
                            graphics.drawImage(menuImages[3], handX + EXTRA_OVERLAY_OFFSET[0], handY + EXTRA_OVERLAY_OFFSET[1], 20);
                        }
                        return;
                    default:
                        return;
                }
            case 1:
                if (loading) {
                    drawLoading(graphics, loadStep);
                    return;
                }
                drawBackground(graphics, 0);
                drawHeader(graphics);
                drawBorder(graphics);
                drawPanel(graphics, 14, mapImages[0].getHeight() + 39, 208, 127, 2441285, 4882827);
                graphics.drawImage(mapImages[0], mapX, mapY, 20);
                graphics.setColor(16711680);
                // The markers show only on even ticks, so they blink at half the frame rate. After
                // tick overflows to negative, odd values give -1, which still fails this test, so
                // the blinking continues.
                if (tick % 2 == 0) {
                    for (int point = 0; point < BLINK_POINTS.length; point++) {
                        graphics.fillRect(mapX + BLINK_POINTS[point][0], mapY + BLINK_POINTS[point][1], 4, 4);
                    }
                }
                // 地图内的十字准线
                graphics.setClip(mapX + 3, mapY + 3, mapImages[0].getWidth() - 6, mapImages[0].getHeight() - 6);
                graphics.setColor(6422500);
                graphics.drawLine(mapX + markerX, mapY + markerY, mapX + markerX - 300, mapY + markerY);
                graphics.drawLine(mapX + markerX, mapY + markerY, mapX + markerX + 300, mapY + markerY);
                graphics.drawLine(mapX + markerX, mapY + markerY, mapX + markerX, mapY + markerY - 300);
                graphics.drawLine(mapX + markerX, mapY + markerY, mapX + markerX, mapY + markerY + 300);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                // When text is hidden, only the map, markers and crosshair are shown, and no
                // soft-key label is drawn.
                if (textHidden) {
                    return;
                }
                if (!typingDone) {
                    graphics.setFont(font);
                    // The text window is 6 lines tall, plus 1 px so the last line's bottom row is
                    // not cut off. textScrollY moves the lines inside this fixed window.
                    graphics.setClip(16, mapImages[0].getHeight() + 42, 208, 6 * lineHeight + 1);
                    // While typing, only typedChars characters are revealed, up to and including
                    // typingLine.
                    drawTypedText(graphics, textLines, 7653880, 18, mapImages[0].getHeight() + 42 + textScrollY, typedChars, typingLine);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    return;
                }
                graphics.setColor(7653880);
                graphics.setClip(16, mapImages[0].getHeight() + 42, 208, 6 * lineHeight + 1);
                // The loop runs through typingLine inclusive, so typingLine must be less than
                // textLines.length.
                for (int line = 0; line <= typingLine; line++) {
                    graphics.drawString(textLines[line], 18, mapImages[0].getHeight() + 42 + textScrollY + lineHeight * line, 20);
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
                graphics.setFont(font);
                graphics.setColor(6728413);
                graphics.drawString("\u8fdb\u5165", 10, screenHeight - 7 - font.getHeight(), 20);
                return;
            case 2:
                return;
            case 3:
                // This page stays locked behind a message until allTasksDone is set. The locked
                // view offers only the right-hand soft-key label.
                if (!allTasksDone) {
                    drawBackground(graphics, 0);
                    drawBorder(graphics);
                    TextEffects.drawOutlinedString(graphics, 15654246, 11171618,
                            "\u5b8c\u6210\u5168\u90e8\u4efb\u52a1\u624d\u53ef\u5f00\u542f\uff01",
                            (screenWidth - SMALL_FONT.stringWidth("\u5b8c\u6210\u5168\u90e8\u4efb\u52a1\u624d\u53ef\u5f00\u542f\uff01")) >> 1,
                            screenHeight >> 1, 36);
                    graphics.setColor(6728413);
                    graphics.drawString("\u8fd4\u56de", screenWidth - 10 - font.stringWidth("\u8fd4\u56de"),
                            screenHeight - 7 - font.getHeight(), 20);
                    return;
                }
                // The unlocked view matches page 1 except that it draws no crosshair and types
                // using briefingChars instead of typedChars.
                if (loading) {
                    drawLoading(graphics, loadStep);
                    return;
                }
                drawBackground(graphics, 0);
                drawHeader(graphics);
                drawBorder(graphics);
                drawPanel(graphics, 14, mapImages[0].getHeight() + 39, 208, 127, 2441285, 4882827);
                graphics.drawImage(mapImages[0], mapX, mapY, 20);
                graphics.setColor(16711680);
                if (tick % 2 == 0) {
                    for (int point = 0; point < BLINK_POINTS.length; point++) {
                        graphics.fillRect(mapX + BLINK_POINTS[point][0], mapY + BLINK_POINTS[point][1], 4, 4);
                    }
                }
                // The map is drawn without a clip here, so this reset only guards the text drawing
                // that follows.
                graphics.setClip(0, 0, screenWidth, screenHeight);
                if (textHidden) {
                    return;
                }
                if (!typingDone) {
                    graphics.setFont(font);
                    graphics.setClip(16, mapImages[0].getHeight() + 42, 208, 6 * lineHeight + 1);
                    drawTypedText(graphics, textLines, 7653880, 18, mapImages[0].getHeight() + 42 + textScrollY, briefingChars, typingLine);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    return;
                }
                graphics.setColor(7653880);
                graphics.setClip(16, mapImages[0].getHeight() + 42, 208, 6 * lineHeight + 1);
                for (int line = 0; line <= typingLine; line++) {
                    graphics.drawString(textLines[line], 18, mapImages[0].getHeight() + 42 + textScrollY + lineHeight * line, 20);
                }
                graphics.setClip(0, 0, screenWidth, screenHeight);
                if (moreBelow) {
                    drawDownArrow(graphics, 4491400, 5609881, screenWidth >> 1, screenHeight - 20, 4);
                }
                if (moreAbove) {
                    drawUpArrow(graphics, 4491400, 5609881, screenWidth >> 1, mapImages[0].getHeight() + 32, 5);
                }
                graphics.setFont(font);
                graphics.setColor(6728413);
                graphics.drawString("\u8fdb\u5165", 10, screenHeight - 7 - font.getHeight(), 20);
                return;
            case 4:
                drawBackground(graphics, 0);
                drawBorder(graphics);
                graphics.setFont(font);
                graphics.setColor(6728413);
                // The help clip leaves out the top 20 px and the bottom 40 px, so the arrows and
                // soft-key labels are never overdrawn by scrolled text.
                graphics.setClip(0, 20, screenWidth, screenHeight - 60);
                for (int line = 0; line < helpPages[helpPageIndex].length; line++) {
                    // Help lines are 20 px apart, starting at y = 20. helpScroll shifts all of
                    // them together, so a negative value scrolls the page up.
                    graphics.drawString(helpPages[helpPageIndex][line], 10, helpScroll + 20 + line * 20, 20);
                }
                graphics.setClip(0, 0, screenWidth, screenHeight);
                if (canScrollUp) {
                    drawUpArrow(graphics, 4491400, 5609881, screenWidth >> 1, 10, 5);
                }
                if (canScrollDown) {
                    drawDownArrow(graphics, 4491400, 5609881, screenWidth >> 1, screenHeight - 10, 4);
                }
                graphics.setColor(6728413);
                graphics.drawString("\u7ffb\u9875", 10, screenHeight - 7 - font.getHeight(), 20);
                graphics.drawString("\u8fd4\u56de", screenWidth - 10 - font.stringWidth("\u8fd4\u56de"),
                        screenHeight - 7 - font.getHeight(), 20);
                return;
            case 5:
                drawBackground(graphics, 0);
                drawBorder(graphics);
                graphics.setFont(font);
                graphics.setColor(6728413);
                graphics.drawString("\u8363\u8a89\u699c", screenWidth >> 1, 20, 17);
                // The board always shows exactly five entries, indexed 0 to 4 of rankScores, at a
                // 20 px pitch from y = 60.
                graphics.drawString(new StringBuffer("\u7b2c\u4e00\u540d\uff1a").append(rankScores[0]).toString(), 10, 60, 20);
                graphics.drawString(new StringBuffer("\u7b2c\u4e8c\u540d\uff1a").append(rankScores[1]).toString(), 10, 80, 20);
                graphics.drawString(new StringBuffer("\u7b2c\u4e09\u540d\uff1a").append(rankScores[2]).toString(), 10, 100, 20);
                graphics.drawString(new StringBuffer("\u7b2c\u56db\u540d\uff1a").append(rankScores[3]).toString(), 10, 120, 20);
                graphics.drawString(new StringBuffer("\u7b2c\u4e94\u540d\uff1a").append(rankScores[4]).toString(), 10, 140, 20);
                graphics.drawString("\u8fd4\u56de", screenWidth - 10 - font.stringWidth("\u8fd4\u56de"),
                        screenHeight - 7 - font.getHeight(), 20);
                return;
            case 6:
                drawBackground(graphics, 0);
                drawBorder(graphics);
                graphics.setFont(font);
                TextEffects.drawOutlinedString(graphics, 15654246, 11171618, "\u662f \u5426 \u5f00 \u542f \u97f3 \u4e50 \uff1f",
                        (screenWidth - SMALL_FONT.stringWidth("\u662f \u5426 \u5f00 \u542f \u97f3 \u4e50 \uff1f")) >> 1,
                        screenHeight >> 3, 36);
                // The two choices are centred on the first and third quarters of the screen width.
                // For example, with a 240 px screen and a 40 px label, x is (240 - 40) >> 2 = 50
                // and 50 * 3 = 150.
                TextEffects.drawOutlinedString(graphics, 15654246, 11171618, "\u5f00 \u542f",
                        (screenWidth - SMALL_FONT.stringWidth("\u5f00 \u542f")) >> 2,
                        (screenHeight >> 3) + 30, 36);
                TextEffects.drawOutlinedString(graphics, 15654246, 11171618, "\u5173 \u95ed",
                        ((screenWidth - SMALL_FONT.stringWidth("\u5173 \u95ed")) >> 2) * 3,
                        (screenHeight >> 3) + 30, 36);
                // 以红色重绘当前选项
                if (state == 0) {
                    // The selected option is redrawn in red at the same position, over its
                    // normally coloured copy. state 0 selects the left option and any other value
                    // selects the right one.
                    TextEffects.drawOutlinedString(graphics, 15654246, 16711680, "\u5f00 \u542f",
                            (screenWidth - SMALL_FONT.stringWidth("\u5f00 \u542f")) >> 2,
                            (screenHeight >> 3) + 30, 36);
                } else {
                    TextEffects.drawOutlinedString(graphics, 15654246, 16711680, "\u5173 \u95ed",
                            ((screenWidth - SMALL_FONT.stringWidth("\u5173 \u95ed")) >> 2) * 3,
                            (screenHeight >> 3) + 30, 36);
                }
                graphics.setColor(6728413);
                graphics.drawString("\u786e\u5b9a", 10, screenHeight - 7 - font.getHeight(), 20);
                graphics.drawString("\u8fd4\u56de", screenWidth - 10 - font.stringWidth("\u8fd4\u56de"),
                        screenHeight - 7 - font.getHeight(), 20);
                return;
            default:
                return;
        }
    }

    /** 绘制过场画面 */
    private void paintCutscene(Graphics graphics) {
        drawBackground(graphics, 0);
        // Each parallax layer is drawn twice at two x positions, presumably so that two copies can
        // tile as the layers scroll. The near layer sits directly under the far one, starting at y
        // = 36.
        graphics.drawImage(backgroundLayers[0], farLayerX, 36, 20);
        graphics.drawImage(backgroundLayers[0], farLayerX2, 36, 20);
        graphics.drawImage(backgroundLayers[1], nearLayerX, 36 + backgroundLayers[0].getHeight(), 20);
        graphics.drawImage(backgroundLayers[1], nearLayerX2, 36 + backgroundLayers[0].getHeight(), 20);
        // The scene is drawn before the actors, so actors always appear on top of it.
        drawScene(graphics, loadStep, sceneOffset);
        switch (cutscenePhase) {
            case 0:
                return;
            case 1:
                leadActor.draw(graphics, leadActor.x, leadActor.y);
                supportActor.draw(graphics, supportActor.x, supportActor.y);
                escortActor.draw(graphics, escortActor.x, escortActor.y);
                return;
            case 2:
            case 3:
                leadActor.draw(graphics, leadActor.x, leadActor.y);
                supportActor.draw(graphics, supportActor.x, supportActor.y);
                escortActor.draw(graphics, escortActor.x, escortActor.y);
                // The dialogue box is 2 lines tall. Its clip is 2 * lineHeight + 1 px high,
                // starting at y = 251, and the text starts at y = 253.
                drawPanel(graphics, 14, 250, 208, 48, 2441285, 4882827);
                if (!typingDone) {
                    graphics.setFont(font);
                    graphics.setClip(16, 251, 208, 2 * lineHeight + 1);
                    drawTypedText(graphics, textLines, 7653880, 18, 253 + textScrollY, typedChars, typingLine);
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    return;
                }
                graphics.setColor(7653880);
                graphics.setClip(16, 251, 208, 2 * lineHeight + 1);
                for (int line = 0; line <= typingLine; line++) {
                    graphics.drawString(textLines[line], 18, 253 + textScrollY + lineHeight * line, 20);
                }
                graphics.setClip(0, 0, screenWidth, screenHeight);
                if (moreBelow) {
                    drawDownArrow(graphics, 4491400, 5609881, screenWidth >> 1, screenHeight - 14, 4);
                }
                if (moreAbove) {
                    drawUpArrow(graphics, 4491400, 5609881, screenWidth >> 1, screenHeight - 76, 5);
                }
                graphics.setFont(font);
                graphics.setColor(6728413);
                // The continue label is drawn flush with the bottom edge, 5 px from the left. The
                // menu pages instead place their labels 7 px above the bottom and 10 px from the
                // left.
                graphics.drawString("\u7ee7\u7eed", 5, screenHeight - font.getHeight(), 20);
                return;
            case 4:
                leadActor.draw(graphics, leadActor.x, leadActor.y);
                supportActor.draw(graphics, supportActor.x, supportActor.y);
                arrivingActor.draw(graphics, arrivingActor.x, arrivingActor.y);
                // Only the escort can be hidden in this phase. The lead, support and arriving
                // actors are always drawn.
                if (escortActor.visible) {
                    escortActor.draw(graphics, escortActor.x, escortActor.y);
                }
                // Painting this phase forces every extra actor to be visible, so any visibility
                // set elsewhere is overwritten on each repaint. extraActors must not be null here.
                for (int index = 0; index < extraActors.length; index++) {
                    extraActors[index].visible = true;
                    extraActors[index].draw(graphics, extraActors[index].x, extraActors[index].y);
                }
                break;
            default:
                break;
        }
    }
}
