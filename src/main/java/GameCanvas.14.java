import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class GameCanvas extends FullCanvas implements Runnable {
    private static GameMIDlet midlet;
    private static boolean running = true;
    private static boolean active = true;
    private static boolean drawEnabled = true;
    private static int frameCount;

    // 字体与行高
    private Font font2 = font;
    /**
     * A full-width character sets the per-character advance that drawTextLines uses for
     * character-by-character output.
     */
    private int charWidth = font2.stringWidth("我");
    private int lineHeight = 20;

    // 屏幕尺寸
    private static int screenWidth;
    private static int screenHeight;

    private static int counter = 0;
    private static byte gameState = 0;

    // 游戏状态和数据
    public byte state;
    public static byte direction2;
    public static int cameraX;
    public static int hitCount;
    public static int comboCount;
    public static int cameraY;
    public static short[] cooldowns = new short[5];
    public static byte grenadeCount;

    private int borderHeight;
    private int panelX;
    private int panelY;
    private int cursorX;
    private int cursorY;

    private static final int[][] dotPositions;

    private boolean isLoading;
    private boolean borderOnly;

    // 滚动文本相关
    private String[] lines;
    private int lastLine;
    private int menuOffsetY;
    private int charIndex;
    private boolean fixedText;
    private boolean atTop;
    private boolean atBottom;

    // 面板图片
    private Image[] panelImages;

    // HUD图片
    private Image[] hudImages;
    private int hudLeftX;
    private int hudMidX;

    private int flashX;
    private int flashY;
    private int flashVelX;
    private int flashVelY;
    private boolean flashActive;

    private Image backBuffer;
    private boolean isDragging;
    private boolean isRunning;
    private byte inputCode;
    private byte inputMode;

    private boolean bossAlive;
    private boolean isGameWon;
    private int missionScore;
    private byte gameState2;

    private ActorSprite[] actors;
    private ActorSprite[] spriteTemplates;
    private byte cooldownSlot;
    private Hitbox camera;
    private LevelScene collider;

    // 音乐相关
    private Player player;
    private VolumeControl volume;
    private static byte maxHealth;
    private boolean isMuted;

    private void paintEntry(Graphics g) {
        if (this.borderOnly) {
            drawBands(g, this.borderHeight);
        } else {
            fillBackground(g, 0);
            drawPanelShadow(g);
            drawFrameBorder(g);
            drawFramedBox(g, 14, 0 + this.panelImages[0].getHeight() + 39, 208, 127, 2441285, 4882827);
            g.drawImage(this.panelImages[0], this.panelX, this.panelY, 20);
            g.setColor(16711680);
            // The markers blink by being drawn only on even frames.
            if (frameCount % 2 == 0) {
                for (int i = 0; i < dotPositions.length; ++i) {
                    g.fillRect(this.panelX + dotPositions[i][0], this.panelY + dotPositions[i][1], 4, 4);
                }
            }

            // The clip keeps the crosshair lines inside the panel image, 3 pixels in from each
            // edge. The 300-pixel lines rely on this clip to be cut short.
            g.setClip(this.panelX + 3, this.panelY + 3, this.panelImages[0].getWidth() - 6, this.panelImages[0].getHeight() - 6);
            g.setColor(6422500);
            int crossX = this.panelX + this.cursorX;
            int crossY = this.panelY + this.cursorY;
            g.drawLine(crossX, crossY, crossX - 300, crossY);
            g.drawLine(crossX, crossY, crossX + 300, crossY);
            g.drawLine(crossX, crossY, crossX, crossY - 300);
            g.drawLine(crossX, crossY, crossX, crossY + 300);
            // Clip reset to the full screen before returning, so the early exit while loading
            // leaves no clip behind.
            g.setClip(0, 0, screenWidth, screenHeight);
            if (this.isLoading) {
                return;
            }

            g.drawImage(this.panelImages[1], this.panelX + this.cursorX, this.panelY + this.cursorY, 3);
            if (this.fixedText) {
                g.setColor(7653880);
                // The clip is six lines high, which is the visible text window. menuOffsetY
                // scrolls the lines within it.
                g.setClip(16, 0 + this.panelImages[0].getHeight() + 42, 208, 6 * this.lineHeight + 1);

                // Every line up to and including lastLine is drawn in full, so lastLine must be a
                // valid index into lines.
                for (int i = 0; i <= this.lastLine; ++i) {
                    g.drawString(this.lines[i], 18, 0 + this.panelImages[0].getHeight() + 42 + this.menuOffsetY + this.lineHeight * i, 20);
                }

                g.setClip(0, 0, screenWidth, screenHeight);
                if (this.atBottom) {
                    drawUpTriangle(g, 4491400, 5609881, 0 + (screenWidth >> 1), 0 + screenHeight - 20, 4);
                }

                if (this.atTop) {
                    drawRightTriangle(g, 4491400, 5609881, 0 + (screenWidth >> 1), 0 + this.panelImages[0].getHeight() + 32, 5);
                }
            } else {
                g.setFont(this.font2);
                g.setClip(16, 0 + this.panelImages[0].getHeight() + 42, 208, 6 * this.lineHeight + 1);
                drawTextLines(g, this.lines, 7653880, 18, 0 + this.panelImages[0].getHeight() + 42 + this.menuOffsetY, this.charIndex, this.lastLine);
                g.setClip(0, 0, screenWidth, screenHeight);
                return;
            }

            g.setFont(font2);
            g.setColor(6728413);
            g.drawString("进入", 10, screenHeight - 7 - font2.getHeight(), 20);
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
            graphics.drawString(strings[i], x, y + lineHeight * i, 20);
        }

        // Drawing one character at a time at a fixed charWidth step gives every glyph the same
        // advance. visibleChars must not exceed the length of strings[fullLines], or substring
        // throws.
        for (int i = 0; i < visibleChars; i++) {
            graphics.drawString(strings[fullLines].substring(i, i + 1), i * charWidth + x, y + fullLines * lineHeight, 20);
        }

        // The cursor bar sits just right of the last visible character. Its height is lineHeight -
        // 4, which is 16 pixels at the default line height of 20.
        graphics.fillRect(visibleChars * charWidth + x + 4, y + fullLines * lineHeight + 2, 3, lineHeight - 4);
    }

    /**
     * The same colour stack as the frame border, drawn as horizontal lines just below the panel
     * image.
     */
    private void drawPanelShadow(Graphics graphics) {
        graphics.setColor(1064510);
        graphics.drawLine(0, 0 + this.panelImages[0].getHeight() + 31, screenWidth, 0 + this.panelImages[0].getHeight() + 31);
        graphics.setColor(6134426);
        graphics.drawLine(0, 0 + this.panelImages[0].getHeight() + 30, screenWidth, 0 + this.panelImages[0].getHeight() + 30);
        graphics.setColor(4950666);
        graphics.drawLine(0, 0 + this.panelImages[0].getHeight() + 29, screenWidth, 0 + this.panelImages[0].getHeight() + 29);
        graphics.setColor(14150378);
        graphics.drawLine(0, 0 + this.panelImages[0].getHeight() + 28, screenWidth, 0 + this.panelImages[0].getHeight() + 28);
        graphics.setColor(7974831);
        graphics.drawLine(0, 0 + this.panelImages[0].getHeight() + 27, screenWidth, 0 + this.panelImages[0].getHeight() + 27);
        graphics.setColor(2054232);
        graphics.drawLine(0, 0 + this.panelImages[0].getHeight() + 26, screenWidth, 0 + this.panelImages[0].getHeight() + 26);
        graphics.setColor(5410960);
        graphics.drawLine(0, 0 + this.panelImages[0].getHeight() + 25, screenWidth, 0 + this.panelImages[0].getHeight() + 25);
        graphics.setColor(5410960);
        graphics.drawLine(0, 0 + this.panelImages[0].getHeight() + 24, screenWidth, 0 + this.panelImages[0].getHeight() + 24);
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
     * inner six colours match drawPanelShadow.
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

    private void paintScene2(Graphics graphics) {
        fillBackground(graphics, 16777215);
        collider.paint(graphics);
    }

    private void paintHud(Graphics graphics) {
        this.paintFlyer(graphics);
        drawNumber(graphics, 0 + (screenWidth >> 1), 10, cameraX);
        drawHealthBar(graphics, 10, 0 + (screenHeight - 150), 7, 100, this.actors[0].cooldown, this.spriteTemplates[0].cooldown, this.actors[0].speedX);
        graphics.drawImage(this.hudImages[1], 0 + this.hudLeftX, 0 + screenHeight - 30, 20);
        graphics.drawImage(this.hudImages[4], 0 + this.hudLeftX + this.hudImages[1].getWidth(), 0 + screenHeight - 20, 20);
        drawNumber(graphics, 0 + this.hudLeftX + this.hudImages[1].getWidth() + 15, 0 + screenHeight - 20, grenadeCount);
        graphics.drawImage(this.hudImages[2], 0 + this.hudMidX, 0 + screenHeight - 28, 20);
        // The cooldown image is split into 5 equal rows, and cooldownSlot picks the row, so
        // cooldownSlot has to stay in the range 0 to 4.
        drawImageClipped(graphics, this.hudImages[3], 0 + this.hudMidX + 4, 0 + screenHeight - 28 + 5, 0, this.hudImages[3].getHeight() / 5 * this.cooldownSlot, 37, 14);
        graphics.drawImage(this.hudImages[4], 0 + this.hudMidX + this.hudImages[2].getWidth(), 0 + screenHeight - 20, 20);
        // Slot 0 shows a fixed icon instead of a count, so cooldowns[0] is never drawn.
        if (this.cooldownSlot == 0) {
            graphics.drawImage(this.hudImages[5], 0 + this.hudMidX + this.hudImages[2].getWidth() + 15, 0 + screenHeight - 20, 20);
        } else {
            drawNumber(graphics, 0 + this.hudMidX + this.hudImages[2].getWidth() + 25, 0 + screenHeight - 20, cooldowns[this.cooldownSlot]);
        }

        drawUpTriangle(graphics, 4491400, 5609881, 5, 0 + screenHeight - 2, 4);
    }

    // 每 100 帧从镜头上方放出一个斜向飞过画面的图片
    private void paintFlyer(Graphics graphics) {
        // A new flyer starts only when frameCount is a multiple of 100 and no flyer is already
        // active, so at most one is on screen at a time.
        if (frameCount % 100 == 0 && !this.flashActive) {
            this.flashActive = true;
            this.flashX = this.camera.x + randomRange(50, this.camera.right);
            this.flashY = 0;
            this.flashVelY = randomRange(5, 10);
            // The horizontal speed is always twice the vertical speed leftward, so the path is a
            // fixed diagonal. For example, a vertical speed of 7 gives a horizontal speed of -14.
            this.flashVelX = -2 * this.flashVelY;
        }

        if (this.flashActive) {
            this.flashX += this.flashVelX;
            this.flashY += this.flashVelY;
            graphics.drawImage(this.hudImages[6], this.flashX, this.flashY, 20);
            // The flyer is drawn first and then retired once it passes camera.bottom, so its last
            // frame is still painted.
            if (this.flashY >= this.camera.bottom) {
                this.flashActive = false;
            }
        }
    }

    // 竖直条：value 与 secondValue 按 maxValue 的比例（8 位定点）换算成高度
    private static void drawHealthBar(Graphics g, int x, int y, int width, int height, int value, int maxValue, int secondValue) {
        // Bar heights use 8-bit fixed point: value 30 of max 60 at height 100 gives (30<<8)/60 =
        // 128, 128*100 >> 8 = 50 pixels. maxValue must not be zero, or this throws
        // ArithmeticException.
        int valueHeight = (value << 8) / maxValue * height >> 8;
        // The second bar is scaled against the same maxValue as the first, so the two heights can
        // be compared directly.
        int secondHeight = (secondValue << 8) / maxValue * height >> 8;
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
        g.fillRect(x, y + height - secondHeight, width, secondHeight);
        g.setColor(16721664);
        g.fillRect(x, y + height - valueHeight, width, valueHeight);
        g.setColor(16738560);
        g.fillRect(x + 1, y + height - valueHeight, 2, valueHeight);
        g.setColor(16728320);
        g.fillRect(x + 3, y + height - valueHeight, 1, valueHeight);
    }

    private void paintFailed(Graphics graphics) {
        graphics.drawImage(this.backBuffer, 0, 0, 20);
        drawBands(graphics, this.borderHeight);
        if (this.bossAlive) {
            graphics.setFont(font2);
            // The failure text is drawn only when bossAlive is set. Otherwise only the buffer and
            // bands show.
            TextRenderer.drawOutlinedText(graphics, 15654246, 11171618, "任务失败", 0 + (screenWidth - font2.stringWidth("任务失败") >> 1), 0 + (screenHeight >> 1) + 10, 20);
            TextRenderer.drawOutlinedText(graphics, 15654246, 11171618, "重新任务", 10, 0 + screenHeight - 2 - font2.getHeight(), 20);
            TextRenderer.drawOutlinedText(graphics, 15654246, 11171618, "返回菜单", 0 + screenWidth - 10 - font2.stringWidth("返回菜单"), 0 + screenHeight - 2 - font2.getHeight(), 20);
        }
    }

    private void paintResult(Graphics graphics) {
        int fgColor;
        int shadowColor;
        String confirmText;
        drawBands(graphics, this.borderHeight);
        // Nothing beyond the bands is painted unless isGameWon is set.
        if (this.isGameWon) {
            fillBackground(graphics, 0);
            drawFrameBorder(graphics);
            TextRenderer.drawOutlinedText(graphics, 15654246, 11171618, "任务成功", 0 + (screenWidth - font2.stringWidth("任务成功") >> 1), 20, 20);
            graphics.setFont(font2);
            // Each gameState2 value adds one more score row. An unknown value returns before the
            // confirm label is drawn, which also keeps the label variables from being used
            // unassigned.
            switch (this.gameState2) {
                case 0:
                    TextRenderer.drawOutlinedText(graphics, 15654246, 11171618, "射击得分：", 20, 55, 20);
                    drawNumber(graphics, 120, 50, this.missionScore);
                    fgColor = 15654246;
                    shadowColor = 11171618;
                    confirmText = "确定";
                    break;
                case 1:
                    TextRenderer.drawOutlinedText(graphics, 15654246, 11171618, "射击得分：", 20, 55, 20);
                    drawNumber(graphics, 120, 50, hitCount);
                    TextRenderer.drawOutlinedText(graphics, 15654246, 11171618, "杀敌得分：", 20, 85, 20);
                    drawNumber(graphics, 120, 80, this.missionScore);
                    fgColor = 15654246;
                    shadowColor = 11171618;
                    confirmText = "确定";
                    break;
                case 2:
                    TextRenderer.drawOutlinedText(graphics, 15654246, 11171618, "射击得分：", 20, 55, 20);
                    drawNumber(graphics, 120, 50, hitCount);
                    TextRenderer.drawOutlinedText(graphics, 15654246, 11171618, "杀敌得分：", 20, 85, 20);
                    drawNumber(graphics, 120, 80, comboCount);
                    TextRenderer.drawOutlinedText(graphics, 15654246, 11171618, "BOSS得分：", 20, 115, 20);
                    drawNumber(graphics, 120, 110, this.missionScore);
                    fgColor = 15654246;
                    shadowColor = 11171618;
                    confirmText = "确定";
                    break;
                case 3:
                    TextRenderer.drawOutlinedText(graphics, 15654246, 11171618, "射击得分：", 20, 55, 20);
                    drawNumber(graphics, 120, 50, hitCount);
                    TextRenderer.drawOutlinedText(graphics, 15654246, 11171618, "杀敌得分：", 20, 85, 20);
                    drawNumber(graphics, 120, 80, comboCount);
                    TextRenderer.drawOutlinedText(graphics, 15654246, 11171618, "BOSS得分：", 20, 115, 20);
                    drawNumber(graphics, 120, 110, cameraY);
                    TextRenderer.drawOutlinedText(graphics, 15654246, 11171618, "游戏总分：", 20, 145, 20);
                    drawNumber(graphics, 120, 140, this.missionScore);
                    fgColor = 15654246;
                    shadowColor = 11171618;
                    confirmText = "确定";
                    break;
                case 4:
                    TextRenderer.drawOutlinedText(graphics, 15654246, 11171618, "射击得分：", 20, 55, 20);
                    drawNumber(graphics, 120, 50, hitCount);
                    TextRenderer.drawOutlinedText(graphics, 15654246, 11171618, "杀敌得分：", 20, 85, 20);
                    drawNumber(graphics, 120, 80, comboCount);
                    TextRenderer.drawOutlinedText(graphics, 15654246, 11171618, "BOSS得分：", 20, 115, 20);
                    drawNumber(graphics, 120, 110, cameraY);
                    TextRenderer.drawOutlinedText(graphics, 15654246, 11171618, "游戏总分：", 20, 145, 20);
                    drawNumber(graphics, 120, 140, cameraX);
                    TextRenderer.drawOutlinedText(graphics, 15654246, 11171618, "奖励手雷10枚！", 20, 175, 20);
                    fgColor = 15654246;
                    shadowColor = 11171618;
                    // Only state 4 moves on to the next level. All other states show a plain
                    // confirm label.
                    confirmText = "进入下一关";
                    break;
                default:
                    return;
            }

            TextRenderer.drawOutlinedText(graphics, fgColor, shadowColor, confirmText, 10, 0 + screenHeight - 7 - font2.getHeight(), 20);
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
        graphics.drawImage(image, x - srcX, y - srcY, 20);
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    private static void drawRightTriangle(Graphics g, int leftColor, int rightColor, int x, int y, int size) {
        g.setColor(leftColor);
        g.fillTriangle(x, y, x - size, y + size, x, y + size);
        g.setColor(rightColor);
        g.fillTriangle(x, y, x, y + size, x + size, y + size);
    }

    private static void drawUpTriangle(Graphics g, int leftColor, int rightColor, int x, int y, int size) {
        g.setColor(leftColor);
        g.fillTriangle(x, y, x - size, y - size, x, y - size);
        g.setColor(rightColor);
        g.fillTriangle(x, y, x, y - size, x + size, y - size);
    }

    /**
     * Any failure while loading leaves player or volume possibly null and is ignored. The other
     * music methods check player for null before use.
     */
    private void loadMusic(String resource, String contentType) {
        try {
            Object unusedRef = null;
            this.player = Manager.createPlayer(this.getClass().getResourceAsStream(resource), contentType);
            this.player.stop();
            this.player.realize();
            this.player.prefetch();
            // A loop count of -1 makes the track repeat indefinitely.
            this.player.setLoopCount(-1);
            this.volume = (VolumeControl) this.player.getControl("VolumeControl");
            // The volume level comes from maxHealth. VolumeControl accepts levels from 0 to 100.
            this.volume.setLevel(maxHealth);
        } catch (Exception e) {
        }

    }

    private void resumeMusic() {
        // Playback resumes only when isMuted is true.
        if (this.player != null && this.isMuted) {
            try {
                this.player.start();
            } catch (Exception e) {
            }
        }

    }

    public final void pauseMusic() {
        try {
            if (this.player == null) {
                return;
            }

            this.player.stop();
        } catch (MediaException e) {
        }

    }

    public final void releaseMusic() {
        try {
            if (this.player != null) {
                this.player.stop();
                // After close the player cannot be restarted, so the field is cleared and
                // loadMusic has to run again.
                this.player.close();
                this.player = null;
            }

            if (this.volume != null) {
                this.volume = null;
            }

            System.gc();
        } catch (MediaException e) {
            MediaException error = e;
            e.printStackTrace();
        }

    }

    /**
     * Both branches stop and release the music. State 9 also clears input and resets the drag and
     * input fields.
     */
    public final void hideNotify() {
        if (gameState == 9) {
            clearInput();
            this.pauseMusic();
            this.releaseMusic();
            this.isDragging = false;
            this.inputCode = 0;
            this.inputMode = 1;
            this.isRunning = true;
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
            this.isDragging = false;
            this.inputCode = 0;
            this.inputMode = 1;
            this.isRunning = true;
        } else {
            // showNotify releases the music as well, so playback needs a fresh loadMusic after the
            // canvas is shown again.
            this.state = 1;
            this.pauseMusic();
            this.releaseMusic();
        }

    }
}
