import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ImageHelperTest {

	@BeforeClass
	public static void device() {
		Phone.ready();
	}

	private static int[] pixels(Image image) {
		int[] rgb = new int[image.getWidth() * image.getHeight()];
		// The scan length is the width, so index = y * width + x. In the 3x2 image, rgb[3] is
		// (0,1) and rgb[5] is (2,1).
		image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return rgb;
	}

	@Test
	public void rebuildsThePngWithTheChosenPaletteAndItsTransparentIndex() {
		// two.3pg: 3x2, pixels {0,1,1},{1,1,0}, palette 0 red/blue, palette 1 green/white,
		// index 0 transparent.
		ImageHelper helper = new ImageHelper();
		Image first = helper.loadImage("/two.3pg", 0);
		assertEquals(3, first.getWidth());
		assertEquals(2, first.getHeight());
		int[] rgb = pixels(first);
		// Alpha 0 marks a pixel of the transparent index 0.
		assertEquals(0, rgb[0] >>> 24);
		assertEquals(0xFF0000FF, rgb[1]);
		assertEquals(0xFF0000FF, rgb[3]);
		assertEquals(0, rgb[5] >>> 24);
		// A second load starts from a clean state and takes the other palette.
		rgb = pixels(helper.loadImage("/two.3pg", 1));
		assertEquals(0, rgb[0] >>> 24);
		assertEquals(0xFFFFFFFF, rgb[1]);
		// wider.3pg: palette 0 has two colours, palette 1 three (green/white/black).
		rgb = pixels(helper.loadImage("/wider.3pg", 1));
		assertEquals(0, rgb[0] >>> 24);
		assertEquals(0xFFFFFFFF, rgb[1]);
		assertEquals(0xFF000000, rgb[2]);
	}
}
