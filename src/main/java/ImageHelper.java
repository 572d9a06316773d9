/*
 * Reads a compact resource holding the parts of a paletted PNG into static fields: header values,
 * up to four palettes with their CRCs, an optional transparent index and up to ten data chunks. It
 * then rebuilds a full PNG byte stream around one chosen palette and decodes it into an Image.
 * Because the state is static and shared, one load and build must finish before the next one
 * starts. buildPng clears the state after each build. Two static helpers make a faded copy and a
 * grayscale copy of an existing image.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

final public class ImageHelper {

	private static int width;
	private static int height;
	private static int bitDepth;
	private static int headerCrc;
	private static int paletteCount;
	private static int[] paletteLengths = new int[4];
	private static byte[][] paletteData = new byte[4][];
	private static int[] paletteCrcs = new int[4];
	private static byte[] alphaValues;
	private static int alphaCrc;
	private static int dataChunkCount;
	private static int[] dataLengths = new int[10];
	private static byte[][] dataChunks = new byte[10][];
	private static int[] dataCrcs = new int[10];

	/**
	 * The palette argument picks which stored palette the image is built with.
	 */
	public final Image loadImage(String resPath, int palette) {
		// loadResource fills the static fields and buildPng uses them and then clears them, so
		// these two calls must stay paired and in this order.
		loadResource(resPath);
		byte[] png = buildPng(palette);
		return Image.createImage(png, 0, png.length);
	}

	// Reassembles a PNG stream (signature, IHDR, PLTE, optional tRNS, IDAT chunks, IEND)
	// from the parts read by loadResource, using the given palette.
	private byte[] buildPng(int palette) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// Each int goes out big-endian through intToBytes, and each chunk is length, type tag,
			// data, then CRC. The CRCs are the stored ones and are not recomputed, so each
			// palette's bytes must match its stored CRC.
			baos.write(intToBytes(-1991225785));
			baos.write(intToBytes(218765834));
			baos.write(intToBytes(13));
			baos.write(intToBytes(1229472850));
			baos.write(intToBytes(width));
			baos.write(intToBytes(height));
			// The bit depth is written as a single byte, not as four.
			baos.write((byte) bitDepth);
			baos.write(intToBytes(50331648));
			baos.write(intToBytes(headerCrc));
			// The index must name a palette that was loaded. Otherwise writing the null array
			// throws, the catch prints it, and a truncated stream is returned.
			baos.write(intToBytes(paletteLengths[palette]));
			baos.write(intToBytes(1347179589));
			baos.write(paletteData[palette]);
			baos.write(intToBytes(paletteCrcs[palette]));
			if (alphaValues != null) {
				// The tRNS length is one byte per entry of palette 0, the one the
				// transparency was read for, e.g. a 768-byte palette gives 256.
				baos.write(intToBytes(alphaValues.length));
				baos.write(intToBytes(1951551059));
				baos.write(alphaValues);
				baos.write(intToBytes(alphaCrc));
			}
			// Only filled slots are written, in slot order.
			for (int i = 0; i < dataLengths.length; i++) {
				if (dataChunks[i] != null) {
					baos.write(intToBytes(dataLengths[i]));
					baos.write(intToBytes(1229209940));
					baos.write(dataChunks[i]);
					baos.write(intToBytes(dataCrcs[i]));
				}
			}
			baos.write(intToBytes(0));
			baos.write(intToBytes(1229278788));
			baos.write(intToBytes(-1371381630));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even after a failure, so the next load starts empty. The header fields and alphaCrc
		// are not reset here; the next load overwrites them.
		clearState();
		return baos.toByteArray();
	}

	private void loadResource(String resPath) {
		InputStream ips = getClass().getResourceAsStream(resPath);
		DataInputStream dis = new DataInputStream(ips);
		if (ips == null) {
			System.out.println("is==null");
		}
		try {
			int i;
			width = dis.readInt();
			height = dis.readInt();
			bitDepth = dis.readByte();
			headerCrc = dis.readInt();
			paletteCount = dis.readByte();
			// Palettes are stored last to first; more than four palettes overflows the fixed arrays.
			for (i = paletteCount - 1; i >= 0; i--) {
				// The stored byte is an entry count, and each entry takes three bytes. A count of
				// 16 gives 48 bytes, and 0 stands for 256 entries, which is 768 bytes.
				paletteLengths[i] = dis.readUnsignedByte() * 3;
				if (paletteLengths[i] == 0) {
					paletteLengths[i] = 768;
				}
				paletteData[i] = new byte[paletteLengths[i]];
				for (int j = 0; j < paletteData[i].length; j++) {
					paletteData[i][j] = dis.readByte();
				}
				paletteCrcs[i] = dis.readInt();
			}
			int transparentIndex = dis.readInt();
			// The value 330 means there is no transparency, so alphaValues stays null and no tRNS
			// chunk is written. Otherwise every entry of palette 0 gets alpha 0xFF (-1), except
			// the given index, which gets 0.
			if (transparentIndex != 330) {
				alphaValues = new byte[paletteLengths[0] / 3];
				for (i = 0; i < alphaValues.length; i++) {
					alphaValues[i] = (byte) ((i != transparentIndex) ? -1 : 0);
				}
				alphaCrc = dis.readInt();
			}
			i= 0;
			// Makes at most ten passes. Each pass reads one data chunk (length, bytes, CRC) while
			// the stream reports bytes left, so anything after the tenth pass is ignored.
			do {
				if (i >= dataLengths.length) {
					break;
				}
				if (dis.available() != 0) {
					dataLengths[dataChunkCount] = dis.readInt();
					dataChunks[dataChunkCount] = new byte[dataLengths[dataChunkCount]];
					for (int j = 0; j < dataChunks[dataChunkCount].length; j++) {
						dataChunks[dataChunkCount][j] = dis.readByte();
					}
					dataCrcs[dataChunkCount] = dis.readInt();
					dataChunkCount++;
				}
				i++;
			}while(true);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				dis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Big-endian split, e.g. 0x01020304 gives bytes 1, 2, 3, 4.
	 */
	private static byte[] intToBytes(int value) {
		byte[] data = new byte[4];
		data[0] = (byte) ((value >> 24) & 0xFF);
		data[1] = (byte) ((value >> 16) & 0xFF);
		data[2] = (byte) ((value >> 8) & 0xFF);
		data[3] = (byte) ((value >> 0) & 0xFF);
		return data;
	}

	private static void clearState() {
		dataChunkCount = 0;
		for (int i = 0; i < dataLengths.length; i++) {
			dataLengths[i] = 0;
			dataChunks[i] = null;
			dataCrcs[i] = 0;
		}
		paletteCount = 0;
		for (int i = 0; i < paletteLengths.length; i++) {
			paletteLengths[i] = 0;
			paletteData[i] = null;
			paletteCrcs[i] = 0;
		}
		alphaValues = null;
	}
	public static final Image createAlphaImage(Image org,int level)
	{
		if(org == null)
		{
			Log.log("createAlfImage!");
			return null;
		}

		// The remainder by 11 lies in -10..10, and negative values become 0; e.g. level 13 gives 2
		// and level -4 gives 0.
		if ((level%=11)<0) {
			level = 0;
		} else if (level > 10) {
			level = 10;
		}

		int w0 = org.getWidth();
		int h0 = org.getHeight();
		int[] rgb0 = new int[w0*h0];
		org.getRGB(rgb0, 0, w0, 0, 0, w0, h0);

		// The top-left pixel is taken as the background, and every pixel of that exact colour gets
		// alpha 0 but keeps its RGB. Other pixels have level*255/10 ANDed into their alpha, so an
		// opaque pixel at level 5 ends with alpha 127.
		int background = rgb0[0];
		int alphaMask = ((level)*255/10)<<24 | 0x00ffffff;
		for(int i=0 ; i<rgb0.length ; i++)
		{
			if(rgb0[i] != background)
			{
				rgb0[i] = rgb0[i] & alphaMask;
			}
			else
			{
				rgb0[i] = rgb0[i] & 0x00ffffff;
			}
		}

		return Image.createRGBImage(rgb0, w0, h0, true);
	}
	public static final Image createGrayImage(Image org)
	{
		if(org == null)
		{
			Log.log("createGrayAlfImage!");
			return null;
		}

		int w0 = org.getWidth();
		int h0 = org.getHeight();
		int[] rgb0 = new int[w0*h0];
		org.getRGB(rgb0, 0, w0, 0, 0, w0, h0);

		for(int i=0 ; i<rgb0.length ; i++)
		{
			int alpha = ((rgb0[i]>>24)&0xff);
			int red = ((rgb0[i]>>16)&0xff);
			int gre = ((rgb0[i]>>8 )&0xff);
			int blu = ((rgb0[i]    )&0xff);

			// The weights 77, 151 and 28 add up to 256, and the added 128 rounds before the shift;
			// white gives (255*256+128)>>8 = 255. Alpha is kept unchanged.
			int gray = (red*77+gre*151+blu*28+128)>>8;
			red = gre = blu = gray;

			rgb0[i] = (alpha<<24)|(red<<16)|(gre<<8)|(blu);
		}

		return Image.createRGBImage(rgb0, w0, h0, true);
	}
}
