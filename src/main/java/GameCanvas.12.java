import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable {

	private static final Font FONT_MEDIUM = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	private Font font = FONT_MEDIUM;

	private static final String LABEL_ON = "\u5f00 \u542f";
	private static final String LABEL_OFF = "\u5173 \u95ed";
	private static final String PROMPT_MUSIC = "\u662f\u5426\u5f00\u542f\u97f3\u4e50\uff1f";
	private static final String PROMPT_MUSIC_SPACED = "\u662f \u5426 \u5f00 \u542f \u97f3 \u4e50 \uff1f";

	private static int screenWidth;
	private static int screenHeight;
	private static byte splashPhase;
	public byte state;
	public static byte direction;
	public static int cameraX;
	private byte loadProgress;
	private byte animFrame;
	private int animX;
	private int animY;
	private Image[] splashImages;
	private Image[] menuImages;
	private byte menuMode;
	private byte menuSelection;	// 1-based index into MENU_ITEMS
	private static final String[] MENU_ITEMS;
	private int dialogX;
	private int dialogY;
	private int dialogWidth;
	private int dialogHeight;
	private int optionBoxWidth;
	private int optionBoxHeight;
	private static final short[][] BOX_POSITIONS;	// top-left corners of the four option boxes
	private static final short[][] LABEL_POSITIONS;	// top-left corners of the four option labels

	private void paintMenu(final Graphics graphics) {
		switch (menuMode) {
			case 0: {
				drawPanel(graphics, 0 + dialogX, 0 + dialogY, dialogWidth, dialogHeight, 2441285, 4882827);
				graphics.setFont(this.font);
				graphics.setColor(4882827);
				for (int i = 0; i < MENU_ITEMS.length; ++i) {
					// Shift binds looser than minus, so this centres the text: a 160-wide dialog
					// and a 40-wide string give an offset of 60. Rows are 20 pixels apart, and
					// anchor 20 is the top-left corner.
					graphics.drawString(MENU_ITEMS[i], 0 + dialogX + (dialogWidth - this.font.stringWidth(MENU_ITEMS[i]) >> 1), 0 + dialogY + 20 + 20 * i, 20);
				}
				// Redraws the selected row in white over the row already drawn, so the highlight
				// needs no separate background. menuSelection is 1-based, hence the minus one; a
				// value of 0 would index -1 and throw.
				graphics.setColor(16777215);
				graphics.drawString(MENU_ITEMS[menuSelection - 1], 0 + dialogX + (dialogWidth - this.font.stringWidth(MENU_ITEMS[menuSelection - 1]) >> 1), 0 + dialogY + 20 + 20 * (menuSelection - 1), 20);
				break;
			}
			case 1: {
				return;
			}
			case 2: {
				// Each sprite sheet is cut into four equal horizontal strips, and strip i goes
				// with box i. Both sheets therefore need a height that splits into four rows.
				for (int i = 0; i < 4; ++i) {
					drawRegion(graphics, menuImages[8], 0 + LABEL_POSITIONS[i][0], 0 + LABEL_POSITIONS[i][1], 0, i * (menuImages[8].getHeight() >> 2), menuImages[8].getWidth(),
							menuImages[8].getHeight() >> 2);
					drawPanel(graphics, 0 + BOX_POSITIONS[i][0], 0 + BOX_POSITIONS[i][1], optionBoxWidth, optionBoxHeight, 2441285, 4882827);
					drawRegion(graphics, menuImages[7], 0 + BOX_POSITIONS[i][0] + 3, 0 + BOX_POSITIONS[i][1] + 2, 0, i * (menuImages[7].getHeight() >> 2),
							menuImages[7].getWidth(), menuImages[7].getHeight() >> 2);
				}
				return;
			}
			case 3: {
				drawPanel(graphics, 0 + dialogX, 0 + dialogY, dialogWidth, dialogHeight, 2441285, 4882827);
				graphics.setFont(this.font);
				graphics.drawString(PROMPT_MUSIC, 0 + dialogX + (dialogWidth - this.font.stringWidth(PROMPT_MUSIC) >> 1), 0 + dialogY + 30, 20);
				// Shifting by two instead of one places the left label a quarter of the free width
				// in from the edge. Multiplying by three places the right label three quarters in.
				graphics.drawString(LABEL_ON, 0 + dialogX + (dialogWidth - this.font.stringWidth(LABEL_ON) >> 2), 0 + dialogY + 60, 20);
				graphics.drawString(LABEL_OFF, 0 + dialogX + (dialogWidth - this.font.stringWidth(LABEL_OFF) >> 2) * 3, 0 + dialogY + 60, 20);
				graphics.drawString("\u786e\u5b9a", 0 + dialogX + 2, 0 + dialogY + dialogHeight - this.font.getHeight() - 2, 20);
				graphics.setColor(16777215);
				// state 0 highlights the left label and any other value highlights the right one,
				// so only two choices are shown.
				if (state == 0) {
					graphics.drawString(LABEL_ON, 0 + dialogX + (dialogWidth - this.font.stringWidth(LABEL_ON) >> 2), 0 + dialogY + 60, 20);
				} else {
					graphics.drawString(LABEL_OFF, 0 + dialogX + (dialogWidth - this.font.stringWidth(LABEL_OFF) >> 2) * 3, 0 + dialogY + 60, 20);
				}
				break;
			}
			default: {
				return;
			}
		}
	}

	private void paintSplash(final Graphics graphics) {
		fillScreen(graphics, 16777215);
		graphics.setFont(FONT_MEDIUM);
		switch (splashPhase) {
			case 0: {
				graphics.drawImage(this.splashImages[0], 0 + (screenWidth - this.splashImages[0].getWidth() >> 1), 0 + (screenHeight - this.splashImages[0].getHeight() >> 1), 20);
				return;
			}
			case 1: {
				graphics.drawImage(this.splashImages[1], 0 + (screenWidth - this.splashImages[0].getWidth() >> 1), 0 + (screenHeight - this.splashImages[1].getHeight() >> 1), 20);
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

	// Draws the base image centred at (animX, animY) and up to five trailing frames depending on animFrame.
	private void paintAnimation(final Graphics graphics, final int first) {
		fillScreen(graphics, 16777215);
		graphics.drawImage(this.splashImages[first], animX, animY, 3);
		if (animFrame % 5 >= 0) {
			graphics.drawImage(this.splashImages[first + 1], animX - 53 + 1, animY - 24, 0);
		}
		if (animFrame % 5 >= 1) {
			graphics.drawImage(this.splashImages[first + 2], animX - 57 + 1, animY - 29, 0);
		}
		if (animFrame % 5 >= 2) {
			graphics.drawImage(this.splashImages[first + 3], animX - 61 + 1, animY - 33, 0);
		}
		if (animFrame % 5 >= 3) {
			graphics.drawImage(this.splashImages[first + 4], animX - 65 + 1, animY - 38, 0);
		}
		if (animFrame % 5 >= 4) {
			graphics.drawImage(this.splashImages[first + 5], animX - 69 + 1, animY - 43, 0);
		}
	}

	private void paintPrompt(final Graphics graphics) {
		fillScreen(graphics, 0);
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
		Controller.drawOutlinedString(graphics, 15654246, 11171618, PROMPT_MUSIC_SPACED, screenWidth - FONT_MEDIUM.stringWidth(PROMPT_MUSIC_SPACED) >> 1, (screenHeight >> 3) * 7, 36);
		// The two single-character labels sit at the bottom corners, left and right, 2 to 3 pixels
		// in from the edges.
		Controller.drawOutlinedString(graphics, 15654246, 11171618, "\u662f", 2, screenHeight - FONT_MEDIUM.getHeight() - 2, 20);
		Controller.drawOutlinedString(graphics, 15654246, 11171618, "\u5426", screenWidth - FONT_MEDIUM.stringWidth("\u5426") - 3, screenHeight - FONT_MEDIUM.getHeight() - 2, 20);
	}

	private void loading(final Graphics graphics) {
		this.paintLoading_(graphics);
		this.drawProgress(graphics, 4337419, 9204786, this.loadProgress, 20, screenHeight - 50, screenWidth - 40, 3);
	}

	private void paintLoading_(final Graphics graphics) {
		fillScreen(graphics, 0);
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
		graphics.setFont(this.font);
		graphics.drawString(String.valueOf(progress * 4).concat(" % "), x + (width >> 1), y, 33);
		graphics.fillRect(x, y, width * (progress * 4) / 100, height);
	}
}
