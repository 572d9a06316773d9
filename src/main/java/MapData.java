/*
 * Reads a map's layout from binary resources into short tables and loads its tile and shadow
 * images through an ImageHelper. loadMap reads the header margins first, and later coordinates,
 * including those read by loadMapRects and loadSpriteData, have these margins subtracted. So
 * loadMap should run before the other two, or the margins are still zero. layerCount is fixed at
 * construction and decides how many tile layers loadMap expects in the stream. An IOException is
 * printed and swallowed, which leaves tables partly filled, and the release methods drop the array
 * references.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class MapData {
    public byte layerCount;
    public int mapWidth;
    public int mapHeight;
    public short leftMargin;
    public short topMargin;
    public int cullWidth;
    public int cullHeight;
    public Image[] frames;
    public ImageHelper loader;
    public short[][] layer1Tiles;
    public short[][] layer2Tiles;
    public int layer2Count;
    public short[][] layer3Tiles;
    public short[][] collisionRects;
    public byte blockCount;
    public Image[] shadowImages;
    public short[][] shadows;
    public int spriteCount;
    public short[][] spriteData;

    /**
     * A layers value of 1 reads only the ground layer, 2 adds layer2Tiles, and 3 or more adds
     * layer3Tiles as well.
     */
    public MapData(byte layers, int cullWidth, int cullHeight) {
        this.layerCount = layers;
        this.cullWidth = cullWidth;
        this.cullHeight = cullHeight;
        this.loader = new ImageHelper();
    }

    /**
     * Each sprite record takes 13 bytes: a byte, an int x, an int y, then four bytes. The
     * spriteCount int comes before the records.
     */
    public final void loadSpriteData(String path) {
        Log.log("Now Init SpriteData!");
        try {
            DataInputStream dataInputStream = new DataInputStream(path.getClass().getResourceAsStream(path));
            this.spriteCount = dataInputStream.readInt();
            Log.log(new StringBuffer().append("地图精灵个数：").append(this.spriteCount).toString());
            this.spriteData = new short[this.spriteCount][7];
            int index = 0;
            while (index < this.spriteData.length) {
                // readByte is signed, so a stored byte above 127 lands here as a negative short.
                this.spriteData[index][0] = dataInputStream.readByte();
                // The int is shifted by the margin and then cast to short, so anything outside the
                // short range wraps. For example, 300 with leftMargin 40 is stored as 260.
                this.spriteData[index][1] = (short)(dataInputStream.readInt() - this.leftMargin);
                this.spriteData[index][2] = (short)(dataInputStream.readInt() - this.topMargin);
                this.spriteData[index][3] = dataInputStream.readByte();
                this.spriteData[index][4] = dataInputStream.readByte();
                this.spriteData[index][5] = dataInputStream.readByte();
                this.spriteData[index][6] = dataInputStream.readByte();
                Log.log(new StringBuffer().append(this.spriteData[index][0]).append(" ").append(this.spriteData[index][1]).append(" ").append(this.spriteData[index][2]).append(" ").append(this.spriteData[index][3]).append(" ").append(this.spriteData[index][4]).append(" ").append(this.spriteData[index][5]).append(" ").append(this.spriteData[index][6]).toString());
                ++index;
            }
            dataInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.log("Init SpriteData End!");
    }

    /**
     * The header is four shorts in this order: left margin, width, top margin, height. Each tile
     * layer that follows is an int count and then 6-byte records made of a byte, a short x, a
     * short y and a byte.
     */
    public final void loadMap(String path) {
        Log.log("Now Init Map!");
        try {
            DataInputStream dataInputStream = new DataInputStream(path.getClass().getResourceAsStream(path));
            short[] header = new short[4];
            int index = 0;
            while (index < header.length) {
                header[index] = dataInputStream.readShort();
                ++index;
            }
            // The margins must be stored before the tile loops below, because every x and y those
            // loops read is shifted by them.
            this.leftMargin = header[0];
            Log.log(new StringBuffer().append("地图左边缘空隙：").append(this.leftMargin).toString());
            this.mapWidth = header[1];
            this.topMargin = header[2];
            Log.log(new StringBuffer().append("地图上边缘空隙：").append(this.topMargin).toString());
            this.mapHeight = header[3];
            Log.log(new StringBuffer().append("地图宽 = ").append(this.mapWidth).toString());
            Log.log(new StringBuffer().append("地图高 = ").append(this.mapHeight).toString());
            int count = dataInputStream.readInt();
            Log.log(new StringBuffer().append("绘制地面次数：").append(count).toString());
            this.layer1Tiles = new short[count][4];
            index = 0;
            while (index < this.layer1Tiles.length) {
                this.layer1Tiles[index][0] = dataInputStream.readByte();
                // For example, a stored x of 100 with leftMargin 16 becomes 84. Column 0 and
                // column 3 are kept unshifted.
                this.layer1Tiles[index][1] = (short)(dataInputStream.readShort() - this.leftMargin);
                this.layer1Tiles[index][2] = (short)(dataInputStream.readShort() - this.topMargin);
                this.layer1Tiles[index][3] = dataInputStream.readByte();
                Log.log(new StringBuffer().append(this.layer1Tiles[index][0]).append(" ").append(this.layer1Tiles[index][1]).append(" ").append(this.layer1Tiles[index][2]).append(" ").append(this.layer1Tiles[index][3]).toString());
                ++index;
            }
            // When layerCount is 1, the stream is not read further here, layer2Tiles stays null
            // and layer2Count keeps its old value.
            if (this.layerCount > 1) {
                this.layer2Count = dataInputStream.readInt();
                Log.log(new StringBuffer().append("绘制顶层次数：").append(this.layer2Count).toString());
                this.layer2Tiles = new short[this.layer2Count][4];
                index = 0;
                while (index < this.layer2Tiles.length) {
                    this.layer2Tiles[index][0] = dataInputStream.readByte();
                    this.layer2Tiles[index][1] = (short)(dataInputStream.readShort() - this.leftMargin);
                    this.layer2Tiles[index][2] = (short)(dataInputStream.readShort() - this.topMargin);
                    this.layer2Tiles[index][3] = dataInputStream.readByte();
                    Log.log(new StringBuffer().append(this.layer2Tiles[index][0]).append(" ").append(this.layer2Tiles[index][1]).append(" ").append(this.layer2Tiles[index][2]).append(" ").append(this.layer2Tiles[index][3]).toString());
                    ++index;
                }
            }
            // The local count is reused for the third layer. Unlike layer2Count, this count is not
            // kept in a field.
            if (this.layerCount > 2) {
                count = dataInputStream.readInt();
                Log.log(new StringBuffer().append("绘制天空次数：").append(count).toString());
                this.layer3Tiles = new short[count][4];
                index = 0;
                while (index < this.layer3Tiles.length) {
                    this.layer3Tiles[index][0] = dataInputStream.readByte();
                    this.layer3Tiles[index][1] = (short)(dataInputStream.readShort() - this.leftMargin);
                    this.layer3Tiles[index][2] = (short)(dataInputStream.readShort() - this.topMargin);
                    this.layer3Tiles[index][3] = dataInputStream.readByte();
                    Log.log(new StringBuffer().append(this.layer3Tiles[index][0]).append(" ").append(this.layer3Tiles[index][1]).append(" ").append(this.layer3Tiles[index][2]).append(" ").append(this.layer3Tiles[index][3]).toString());
                    ++index;
                }
            }
            dataInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.log("Init Map End!");
    }

    /**
     * Each record takes 11 bytes: three signed bytes, then four shorts. Only the first two shorts
     * are shifted by the margins, and the last two are stored as read.
     */
    public final void loadMapRects(String path) {
        Log.log("Now Init MapRect!");
        try {
            DataInputStream dataInputStream = new DataInputStream(path.getClass().getResourceAsStream(path));
            int count = dataInputStream.readInt();
            Log.log(new StringBuffer().append("碰撞块数：").append(count).toString());
            this.collisionRects = new short[count][7];
            int index = 0;
            while (index < this.collisionRects.length) {
                this.collisionRects[index][0] = dataInputStream.readByte();
                this.collisionRects[index][1] = dataInputStream.readByte();
                this.collisionRects[index][2] = dataInputStream.readByte();
                // The same leftMargin and topMargin that loadMap set are used here, so rects and
                // tiles share one origin.
                this.collisionRects[index][3] = (short)(dataInputStream.readShort() - this.leftMargin);
                this.collisionRects[index][4] = (short)(dataInputStream.readShort() - this.topMargin);
                this.collisionRects[index][5] = dataInputStream.readShort();
                this.collisionRects[index][6] = dataInputStream.readShort();
                Log.log(new StringBuffer().append(this.collisionRects[index][0]).append(" ").append(this.collisionRects[index][1]).append(" ").append(this.collisionRects[index][2]).append(" ").append(this.collisionRects[index][3]).append(" ").append(this.collisionRects[index][4]).append(" ").append(this.collisionRects[index][5]).append(" ").append(this.collisionRects[index][6]).toString());
                // type 2 marks a blocking rectangle
                if (this.collisionRects[index][0] == 2) {
                    // blockCount is not reset in this method, so a second call adds to the count
                    // from the first.
                    this.blockCount++;
                }
                ++index;
            }
            dataInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.log(new StringBuffer().append("阻挡块数：").append(this.blockCount).toString());
        Log.log("Init MapRect End!");
    }

    /**
     * The file name is zero-padded to three digits for indexes 0 to 99. For example, folder 2 and
     * index 7 give basePath + "2/007.3pg", and index 12 gives basePath + "2/012.3pg".
     */
    public final void loadFrames(String basePath, int folder, int count) {
        this.frames = new Image[count];
        int index = 0;
        while (index < this.frames.length) {
            if (index < 10) {
                this.frames[index] = this.loader.loadImage(new StringBuffer().append(basePath).append(folder).append("/00").append(index).append(".3pg").toString(), 0);
            } else {
                this.frames[index] = this.loader.loadImage(new StringBuffer().append(basePath).append(folder).append("/0").append(index).append(".3pg").toString(), 0);
            }
            ++index;
        }
    }

    /**
     * Both frames and shadowImages must have been loaded first, since either array being null throws
     * here.
     */
    public final void releaseFrames() {
        int index = 0;
        // The entries are set to null but the arrays keep their length, so frames.length still
        // equals the count given to loadFrames.
        while (index < this.frames.length) {
            if (this.frames[index] != null) {
                this.frames[index] = null;
            }
            ++index;
        }
        index = 0;
        while (index < this.shadowImages.length) {
            if (this.shadowImages[index] != null) {
                this.shadowImages[index] = null;
            }
            ++index;
        }
    }

    /**
     * Always loads exactly two images, basePath + "0.3pg" and basePath + "1.3pg". Each one is
     * replaced in the slot by the image that createAlphaImage returns for it with argument 3.
     */
    public final void loadShadowImages(String basePath) {
        this.shadowImages = new Image[2];
        int index = 0;
        while (index < this.shadowImages.length) {
            this.shadowImages[index] = this.loader.loadImage(new StringBuffer().append(basePath).append(index).append(".3pg").toString(), 0);
            // The loaded image is overwritten here, so only the converted image stays referenced.
            this.shadowImages[index] = ImageHelper.createAlphaImage(this.shadowImages[index], 3);
            ++index;
        }
    }

    /**
     * Only the tile, rectangle, sprite and shadow arrays are dropped; the counts, margins and
     * images keep their values.
     */
    public final void releaseMapData() {
        if (this.layer1Tiles != null) {
            this.layer1Tiles = null;
        }
        if (this.layer2Tiles != null) {
            this.layer2Tiles = null;
        }
        if (this.layer3Tiles != null) {
            this.layer3Tiles = null;
        }
        if (this.collisionRects != null) {
            this.collisionRects = null;
        }
        if (this.spriteData != null) {
            this.spriteData = null;
        }
        if (this.shadows != null) {
            this.shadows = null;
        }
        // Calling any loader again after this allocates fresh tables, because each loader builds
        // new arrays and does not reuse the ones dropped here.
        Log.log("releaseMapData End!");
    }
}
