import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text drawing helpers built on the LCDUI Graphics API.
 */
final public class TextRenderer {

	/**
	 * The font-size argument is the Graphics anchor: 20 is TOP|LEFT, 24 TOP|RIGHT, 36 BOTTOM|LEFT
	 * and 40 BOTTOM|RIGHT. Any other value draws nothing.
	 */
	public static void drawOutlinedText(Graphics graphics, int nTweenColor,
			int nFillColor, String sBufToDraw, int xPos, int yPos, int nFontSize) {
		switch (nFontSize) {
		// The eight outline copies and the fill form a 3x3 block that grows away from the anchor,
		// so the fill sits 1px inside it and the whole thing is 2px larger.
		case 20:
			graphics.setColor(nTweenColor);
			graphics.drawString(sBufToDraw, xPos, yPos, 20);
			graphics.drawString(sBufToDraw, xPos + 1, yPos, 20);
			graphics.drawString(sBufToDraw, xPos + 2, yPos, 20);
			graphics.drawString(sBufToDraw, xPos, yPos + 1, 20);
			graphics.drawString(sBufToDraw, xPos + 2, yPos + 1, 20);
			graphics.drawString(sBufToDraw, xPos, yPos + 2, 20);
			graphics.drawString(sBufToDraw, xPos + 1, yPos + 2, 20);
			graphics.drawString(sBufToDraw, xPos + 2, yPos + 2, 20);
			graphics.setColor(nFillColor);
			graphics.drawString(sBufToDraw, xPos + 1, yPos + 1, 20);
			break;

		case 24:
			graphics.setColor(nTweenColor);
			graphics.drawString(sBufToDraw, xPos - 2, yPos, 24);
			graphics.drawString(sBufToDraw, xPos - 1, yPos, 24);
			graphics.drawString(sBufToDraw, xPos, yPos, 24);
			graphics.drawString(sBufToDraw, xPos - 2, yPos + 1, 24);
			graphics.drawString(sBufToDraw, xPos, yPos + 1, 24);
			graphics.drawString(sBufToDraw, xPos - 2, yPos + 2, 24);
			graphics.drawString(sBufToDraw, xPos - 1, yPos + 2, 24);
			graphics.drawString(sBufToDraw, xPos, yPos + 2, 24);
			graphics.setColor(nFillColor);
			graphics.drawString(sBufToDraw, xPos - 1, yPos + 1, 24);
			break;

		case 36:
			graphics.setColor(nTweenColor);
			graphics.drawString(sBufToDraw, xPos, yPos - 2, 36);
			graphics.drawString(sBufToDraw, xPos + 1, yPos - 2, 36);
			graphics.drawString(sBufToDraw, xPos + 2, yPos - 2, 36);
			graphics.drawString(sBufToDraw, xPos, yPos - 1, 36);
			graphics.drawString(sBufToDraw, xPos + 2, yPos - 1, 36);
			graphics.drawString(sBufToDraw, xPos, yPos, 36);
			graphics.drawString(sBufToDraw, xPos + 1, yPos, 36);
			graphics.drawString(sBufToDraw, xPos + 2, yPos, 36);
			graphics.setColor(nFillColor);
			graphics.drawString(sBufToDraw, xPos + 1, yPos - 1, 36);
			break;

		case 40:
			graphics.setColor(nTweenColor);
			graphics.drawString(sBufToDraw, xPos - 2, yPos - 2, 40);
			graphics.drawString(sBufToDraw, xPos - 1, yPos - 2, 40);
			graphics.drawString(sBufToDraw, xPos, yPos - 2, 40);
			graphics.drawString(sBufToDraw, xPos - 2, yPos - 1, 40);
			graphics.drawString(sBufToDraw, xPos, yPos - 1, 40);
			graphics.drawString(sBufToDraw, xPos - 2, yPos, 40);
			graphics.drawString(sBufToDraw, xPos - 1, yPos, 40);
			graphics.drawString(sBufToDraw, xPos, yPos, 40);
			graphics.setColor(nFillColor);
			graphics.drawString(sBufToDraw, xPos - 1, yPos - 1, 40);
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

		if (wrapWidthSize < minWidthSize) {
			wrapWidthSize = minWidthSize;
		}

		char chSingle;
		int count = 0, wid = 0;
		Vector wrapedText = new Vector();

		int series = 0;
		StringBuffer xStr = new StringBuffer(textString);

		while (textString.length() > count) {
			chSingle = textString.charAt(count);
			switch (chSingle) {
			// A tab becomes seven spaces and is then measured again as ordinary characters.
			case (char) 9:
				xStr.delete(0, xStr.length());
				xStr.append(textString);
				xStr.deleteCharAt(count);
				xStr.insert(count, "       ");
				textString = xStr.toString();
				break;

			// A newline or '@' forces a break and is dropped from the output.
			case (char) 10:
				wrapedText.addElement(textString.substring(0, count));
				textString = textString.substring(count + 1);
				count = wid = 0;
				break;
			case '@':
				wrapedText.addElement(textString.substring(0, count));
				textString = textString.substring(count + 1);
				count = wid = 0;
				break;
			default:
				if (wid + font.charWidth(chSingle) <= wrapWidthSize || count == 0) {
					wid += font.charWidth(chSingle);
					count++;
				} else {
					// The character that did not fit is not consumed; it starts the next line.
					wrapedText.addElement(textString.substring(0, count));
					textString = textString.substring(count);
					count = wid = 0;
				}
				break;
			}
		}
		// The remainder is always added, so empty input gives one empty line.
		wrapedText.addElement(textString);
		String[] strs = new String[wrapedText.size()];
		wrapedText.copyInto(strs);

		return strs;
	}
}
