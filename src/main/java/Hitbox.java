/**
 * Holds a position plus a rectangle whose corner and size are stored as shorts, so values outside the
 * short range wrap.
 */
public final class Hitbox {
    public int x;
    public int y;
    public short left;
    public short top;
    public short width;
    public short height;
    public boolean shaking;
    public int shakeCount;

    /**
     * The corner and size are set but the position is left at zero until translate or setPosition is called.
     */
    public Hitbox(int left, int top, int width, int height) {
        this.left = (short)left;
        this.top = (short)top;
        this.width = (short)width;
        this.height = (short)height;
    }

    public final void translate(int dx, int dy) {
        this.x += dx;
        this.y += dy;
    }

    public final void setPosition(short newx, short newy) {
        this.x = newx;
        this.y = newy;
    }
}
