/*
 * Checks line breaking in TextRenderer.wrapText with the small proportional font, giving every
 * width as a multiple of the width of 'a'.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextRendererTest {

	private static Font font;
	private static int w;

	@BeforeClass
	public static void device() {
		Phone.ready();
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// Since widths below are multiples of this, each expected line holds a known count of 'a'.
		w = font.charWidth('a');
	}

	@Test
	public void breaksWhereTheNextCharacterWouldNotFit() {
		// The minimum width wins over a smaller wrap width.
		assertArrayEquals(new String[] { "aaa", "aaa", "a" },
				TextRenderer.wrapText("aaaaaaa", font, 3 * w, 1));
		// Empty text gives one empty line, and null text gives null.
		assertArrayEquals(new String[] { "" }, TextRenderer.wrapText("", font, w, w));
		assertNull(TextRenderer.wrapText(null, font, w, w));
	}

	@Test(timeout = 5000)
	public void aCharacterWiderThanTheLineTakesALineOfItsOwn() {
		// The timeout catches a wrap loop that never advances when no character fits.
		assertArrayEquals(new String[] { "a", "b" }, TextRenderer.wrapText("ab", font, 0, w - 1));
	}

	@Test
	public void atSignAndNewlineForceABreakAndAreDropped() {
		// The two newlines in a row leave an empty line between c and d.
		assertArrayEquals(new String[] { "ab", "c", "", "d" },
				TextRenderer.wrapText("ab@c\n\nd", font, 10 * w, 10 * w));
	}

	@Test
	public void tabBecomesSevenSpaces() {
		int space = font.charWidth(' ');
		// Seven spaces and both letters fit in the first width; the second width leaves b on a
		// line of its own, with the spaces kept on the first.
		assertArrayEquals(new String[] { "a       b" },
				TextRenderer.wrapText("a\tb", font, 0, 2 * w + 7 * space));
		assertArrayEquals(new String[] { "a       ", "b" },
				TextRenderer.wrapText("a\tb", font, 0, w + 7 * space));
	}
}
