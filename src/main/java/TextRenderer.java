/*
 * Draws text with a one-pixel outline and wraps text into lines measured with a Font. The outline
 * comes from stamping the string eight times in the outline colour around a centre point and once
 * in the fill colour at the centre. Wrapping scans the text one character at a time. It cuts a
 * line at a newline, at '@', or when the next character would pass the width limit, and it turns
 * tabs into spaces.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final public class TextRenderer {

	/**
	 * The anchor argument is a Graphics anchor: 20 is TOP|LEFT, 24 TOP|RIGHT, 36 BOTTOM|LEFT
	 * and 40 BOTTOM|RIGHT. Any other value draws nothing.
	 */
	public static void drawOutlinedText(Graphics graphics, int outlineColor,
			int fillColor, String text, int xPos, int yPos, int anchor) {
		// Each case covers a 3x3 block of positions. Left anchors step +0..+2 and right anchors
		// -2..0, with bottom anchors mirroring the vertical steps, so the outline grows away from
		// the anchor point into the text side. For example, TOP|LEFT at (10,5) outlines x 10..12
		// and y 5..7 and fills at (11,6).
		switch (anchor) {
		case Graphics.TOP | Graphics.LEFT:
			// The outline colour is set once for all eight offset draws and changed only before
			// the centre draw, so the fill lands on top. The Graphics is left set to fillColor.
			graphics.setColor(outlineColor);
			graphics.drawString(text, xPos, yPos, Graphics.TOP | Graphics.LEFT);
			graphics.drawString(text, xPos + 1, yPos, Graphics.TOP | Graphics.LEFT);
			graphics.drawString(text, xPos + 2, yPos, Graphics.TOP | Graphics.LEFT);
			graphics.drawString(text, xPos, yPos + 1, Graphics.TOP | Graphics.LEFT);
			graphics.drawString(text, xPos + 2, yPos + 1, Graphics.TOP | Graphics.LEFT);
			graphics.drawString(text, xPos, yPos + 2, Graphics.TOP | Graphics.LEFT);
			graphics.drawString(text, xPos + 1, yPos + 2, Graphics.TOP | Graphics.LEFT);
			graphics.drawString(text, xPos + 2, yPos + 2, Graphics.TOP | Graphics.LEFT);
			graphics.setColor(fillColor);
			graphics.drawString(text, xPos + 1, yPos + 1, Graphics.TOP | Graphics.LEFT);
			break;

		case Graphics.TOP | Graphics.RIGHT:
			graphics.setColor(outlineColor);
			graphics.drawString(text, xPos - 2, yPos, Graphics.TOP | Graphics.RIGHT);
			graphics.drawString(text, xPos - 1, yPos, Graphics.TOP | Graphics.RIGHT);
			graphics.drawString(text, xPos, yPos, Graphics.TOP | Graphics.RIGHT);
			graphics.drawString(text, xPos - 2, yPos + 1, Graphics.TOP | Graphics.RIGHT);
			graphics.drawString(text, xPos, yPos + 1, Graphics.TOP | Graphics.RIGHT);
			graphics.drawString(text, xPos - 2, yPos + 2, Graphics.TOP | Graphics.RIGHT);
			graphics.drawString(text, xPos - 1, yPos + 2, Graphics.TOP | Graphics.RIGHT);
			graphics.drawString(text, xPos, yPos + 2, Graphics.TOP | Graphics.RIGHT);
			graphics.setColor(fillColor);
			graphics.drawString(text, xPos - 1, yPos + 1, Graphics.TOP | Graphics.RIGHT);
			break;

		case Graphics.BOTTOM | Graphics.LEFT:
			graphics.setColor(outlineColor);
			graphics.drawString(text, xPos, yPos - 2, Graphics.BOTTOM | Graphics.LEFT);
			graphics.drawString(text, xPos + 1, yPos - 2, Graphics.BOTTOM | Graphics.LEFT);
			graphics.drawString(text, xPos + 2, yPos - 2, Graphics.BOTTOM | Graphics.LEFT);
			graphics.drawString(text, xPos, yPos - 1, Graphics.BOTTOM | Graphics.LEFT);
			graphics.drawString(text, xPos + 2, yPos - 1, Graphics.BOTTOM | Graphics.LEFT);
			graphics.drawString(text, xPos, yPos, Graphics.BOTTOM | Graphics.LEFT);
			graphics.drawString(text, xPos + 1, yPos, Graphics.BOTTOM | Graphics.LEFT);
			graphics.drawString(text, xPos + 2, yPos, Graphics.BOTTOM | Graphics.LEFT);
			graphics.setColor(fillColor);
			graphics.drawString(text, xPos + 1, yPos - 1, Graphics.BOTTOM | Graphics.LEFT);
			break;

		case Graphics.BOTTOM | Graphics.RIGHT:
			graphics.setColor(outlineColor);
			graphics.drawString(text, xPos - 2, yPos - 2, Graphics.BOTTOM | Graphics.RIGHT);
			graphics.drawString(text, xPos - 1, yPos - 2, Graphics.BOTTOM | Graphics.RIGHT);
			graphics.drawString(text, xPos, yPos - 2, Graphics.BOTTOM | Graphics.RIGHT);
			graphics.drawString(text, xPos - 2, yPos - 1, Graphics.BOTTOM | Graphics.RIGHT);
			graphics.drawString(text, xPos, yPos - 1, Graphics.BOTTOM | Graphics.RIGHT);
			graphics.drawString(text, xPos - 2, yPos, Graphics.BOTTOM | Graphics.RIGHT);
			graphics.drawString(text, xPos - 1, yPos, Graphics.BOTTOM | Graphics.RIGHT);
			graphics.drawString(text, xPos, yPos, Graphics.BOTTOM | Graphics.RIGHT);
			graphics.setColor(fillColor);
			graphics.drawString(text, xPos - 1, yPos - 1, Graphics.BOTTOM | Graphics.RIGHT);
			break;
		}
	}

	/**
	 * Splits text into lines no wider than wrapWidthSize, which is raised to minWidthSize if
	 * smaller; a character wider than that takes a line of its own. Null input gives null.
	 */
	public static String[] wrapText(String textString, Font font,
			int minWidthSize, int wrapWidthSize) {
		if (textString == null) {
			return null;
		}

		// A limit below minWidthSize is raised to it, so the limit is never under the minimum.
		if (wrapWidthSize < minWidthSize) {
			wrapWidthSize = minWidthSize;
		}

		char ch;
		int count = 0, width = 0;
		Vector wrappedLines = new Vector();

		StringBuffer buffer = new StringBuffer(textString);

		while (textString.length() > count) {
			ch = textString.charAt(count);
			switch (ch) {
			case '\t':
				// The tab is replaced by seven spaces in a rebuilt copy of the text. count is not
				// advanced, so the next pass measures the first inserted space.
				buffer.delete(0, buffer.length());
				buffer.append(textString);
				buffer.deleteCharAt(count);
				buffer.insert(count, "       ");
				textString = buffer.toString();
				break;

			// Newline and '@' both end the current line. The marker is dropped and scanning
			// restarts at 0 on the rest of the text, so two markers in a row give an empty line.
			case '\n':
				wrappedLines.addElement(textString.substring(0, count));
				textString = textString.substring(count + 1);
				count = width = 0;
				break;
			case '@':
				wrappedLines.addElement(textString.substring(0, count));
				textString = textString.substring(count + 1);
				count = width = 0;
				break;
			default:
				// A character is taken if it fits or is the first on its line, so a wrapped line
				// never comes out empty. Otherwise the line ends before it and it is measured
				// again as the first of the next line. With a limit of 20 and characters 8 wide,
				// "abc" becomes "ab" (16) and "c".
				if (width + font.charWidth(ch) <= wrapWidthSize || count == 0) {
					width += font.charWidth(ch);
					count++;
				} else {
					wrappedLines.addElement(textString.substring(0, count));
					textString = textString.substring(count);
					count = width = 0;
				}
				break;
			}
		}
		// Whatever is left is always added, so the result has at least one line: empty text gives
		// one empty string, and text ending in a newline gives a trailing empty line.
		wrappedLines.addElement(textString);
		String[] result = new String[wrappedLines.size()];
		wrappedLines.copyInto(result);

		return result;
	}
}
