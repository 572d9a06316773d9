/**
 * Holds a position plus a rectangle whose edges are stored as shorts, so edge values outside the
 * short range wrap.
 */
public final class Hitbox {
    public int x;
    public int y;
    public short left;
    public short top;
    public short right;
    public short bottom;
    public boolean visible;
    public int depth;

    /**
     * Edges are set but the position is left at zero until translate or setPosition is called.
     */
    public Hitbox(int left, int top, int right, int bottom) {
        this.left = (short)left;
        this.top = (short)top;
        this.right = (short)right;
        this.bottom = (short)bottom;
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
