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
    public Hitbox(int _left, int _top, int _right, int _bottom) {
        this.left = (short)_left;
        this.top = (short)_top;
        this.right = (short)_right;
        this.bottom = (short)_bottom;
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
