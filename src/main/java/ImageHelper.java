import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * All parse state is static, so only one image can be loaded at a time; loadImage is not
 * reentrant.
 */
final public class ImageHelper {

	private static int directoryEntryTag;
	private static int directoryEntryType;
	private static int directoryEntryReserved;
	private static int directoryEntryLength;
	private static int frameCount;
	private static int[] paletteLengths = new int[4];
	private static byte[][] paletteData = new byte[4][];
	private static int[] imageDataLengths = new int[4];
	private static byte[] transparentIndex;
	private static int transparentLength;
	private static int layerCount;
	private static int[] auxDataLengths = new int[10];
	private static byte[][] auxData = new byte[10][];
	private static int[] auxDataMarkers = new int[10];

	/**
	 * The mode argument picks which stored palette the image is built with.
	 */
	public final Image loadImage(String resPath, int mode) {
		loadResource(resPath);
		byte[] oChunkData = buildFrameBytes(mode);
		Image oImg = Image.createImage(oChunkData, 0, oChunkData.length);
		return oImg;
	}

	// Reassembles a PNG stream (signature, IHDR, PLTE, optional tRNS, IDAT chunks, IEND)
	// from the parts read by loadResource, using the palette of the given frame.
	private byte[] buildFrameBytes(int frame) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// Each chunk is written as length, type, data, then the int stored in the resource
			// after the data, which fills the CRC slot; no CRC is computed here.
			baos.write(intToBytes(-1991225785));
			baos.write(intToBytes(218765834));
			baos.write(intToBytes(13));
			baos.write(intToBytes(1229472850));
			baos.write(intToBytes(directoryEntryTag));
			baos.write(intToBytes(directoryEntryType));
			baos.write((byte) directoryEntryReserved);
			baos.write(intToBytes(50331648));
			baos.write(intToBytes(directoryEntryLength));
			baos.write(intToBytes(paletteLengths[frame]));
			baos.write(intToBytes(1347179589));
			baos.write(paletteData[frame]);
			baos.write(intToBytes(imageDataLengths[frame]));
			if (transparentIndex != null) {
				// The tRNS length is one byte per entry of frame 0's palette, the one the
				// transparency was read for, e.g. a 768-byte palette gives 256.
				baos.write(intToBytes(transparentIndex.length));
				baos.write(intToBytes(1951551059));
				baos.write(transparentIndex);
				baos.write(intToBytes(transparentLength));
			}
			for (int i = 0; i < auxDataLengths.length; i++) {
				if (auxData[i] != null) {
					baos.write(intToBytes(auxDataLengths[i]));
					baos.write(intToBytes(1229209940));
					baos.write(auxData[i]);
					baos.write(intToBytes(auxDataMarkers[i]));
				}
			}
			baos.write(intToBytes(0));
			baos.write(intToBytes(1229278788));
			baos.write(intToBytes(-1371381630));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The static state is reset here, even after a write error, so the next load starts with
		// no leftover chunks or palettes.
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
			directoryEntryTag = dis.readInt();
			directoryEntryType = dis.readInt();
			directoryEntryReserved = dis.readByte();
			directoryEntryLength = dis.readInt();
			frameCount = dis.readByte();
			// Frames are stored last to first; more than four frames overflows the fixed arrays.
			for (i = frameCount - 1; i >= 0; i--) {
				paletteLengths[i] = dis.readUnsignedByte() * 3;
				// A stored count of 0 means 256 palette entries (768 bytes), since one unsigned
				// byte cannot hold 256.
				if (paletteLengths[i] == 0) {
					paletteLengths[i] = 768;
				}
				paletteData[i] = new byte[paletteLengths[i]];
				for (int j = 0; j < paletteData[i].length; j++) {
					paletteData[i][j] = dis.readByte();
				}
				imageDataLengths[i] = dis.readInt();
			}
			int dataMarker = dis.readInt();
			// A marker of 330 means no transparency; any other value is the one palette index made
			// fully transparent, with every other index left opaque.
			if (dataMarker != 330) {
				transparentIndex = new byte[paletteLengths[0] / 3];
				for (i = 0; i < transparentIndex.length; i++) {
					transparentIndex[i] = (byte) ((i != dataMarker) ? -1 : 0);
				}
				transparentLength = dis.readInt();
			}
			i= 0;
			// Reads at most ten data chunks, stopping early only in effect, since empty passes
			// still count toward the ten.
			do {
				if (i >= auxDataLengths.length) {
					break;
				}
				if (dis.available() != 0) {
					auxDataLengths[layerCount] = dis.readInt();
					auxData[layerCount] = new byte[auxDataLengths[layerCount]];
					for (int j = 0; j < auxData[layerCount].length; j++) {
						auxData[layerCount][j] = dis.readByte();
					}
					auxDataMarkers[layerCount] = dis.readInt();
					layerCount++;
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
	 * Big-endian, as PNG needs, e.g. 13 gives 00 00 00 0D.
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
		layerCount = 0;
		for (int i = 0; i < auxDataLengths.length; i++) {
			auxDataLengths[i] = 0;
			auxData[i] = null;
			auxDataMarkers[i] = 0;
		}
		frameCount = 0;
		for (int i = 0; i < paletteLengths.length; i++) {
			paletteLengths[i] = 0;
			paletteData[i] = null;
			imageDataLengths[i] = 0;
		}
		transparentIndex = null;
	}
	/**
	 * The top-left pixel's colour is treated as background and made fully transparent; every other
	 * pixel gets the requested alpha.
	 */
	public static final Image createAlphaImage(Image org,int value100)
	{
		if(org == null)
		{
			Log.log("createAlfImage!");
			return null;
		}

		// The remainder keeps the value within -10..10 and negatives become 0, so the result is
		// 0..10.
		if ((value100%=11)<0) {
			value100 = 0;
		} else if (value100 > 10) {
			value100 = 10;
		}

		int w0 = org.getWidth();
		int h0 = org.getHeight();
		int[] rgb0 = new int[w0*h0];
		org.getRGB(rgb0, 0, w0, 0, 0, w0, h0);

		int tans = rgb0[0];
		// The level is scaled to an alpha byte, e.g. 5 gives 5*255/10 = 127.
		int alp = ((value100)*255/10)<<24 | 0x00ffffff;
		for(int i=0 ; i<rgb0.length ; i++)
		{
			if(rgb0[i] != tans)
			{
				rgb0[i] = rgb0[i] & alp;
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
			int alp = ((rgb0[i]>>24)&0xff);
			int red = ((rgb0[i]>>16)&0xff);
			int gre = ((rgb0[i]>>8 )&0xff);
			int blu = ((rgb0[i]    )&0xff);

			// The weights sum to 256 and the 128 rounds, so white stays 255 and alpha is kept
			// unchanged.
			int gray = (red*77+gre*151+blu*28+128)>>8;
			red = gre = blu = gray;

			rgb0[i] = (alp<<24)|(red<<16)|(gre<<8)|(blu);
		}

		return Image.createRGBImage(rgb0, w0, h0, true);
	}
}
