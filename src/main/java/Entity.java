/*
 * Wraps a Mover, starting it at frame 0 and action 0, and keeps its own x, y and vertical draw
 * offset. moveBy shifts all three together, and draw passes the offset to Mover's draw.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Entity
extends Mover {
    public int state;
    public int x;
    public int y;
    public int offsetY;
    public int speed;
    public int velocityX;
    public int velocityY;
    public int arcStep;
    public boolean active;

    public Entity(String resourcePath, Image image) {
        super(resourcePath, image);
        super.setFrame(0);
        super.setAction(0);
    }

    public final void moveBy(int dx, int dy, int dOffsetY) {
        this.x += dx;
        this.y += dy;
        this.offsetY += dOffsetY;
    }

    public final void setPosition(int newX, int newY) {
        this.x = newX;
        this.y = newY;
    }

    public final void draw(Graphics graphics, int drawX, int drawY) {
        // The offset moves only the drawn image down or up. The given drawX and drawY, and this
        // entity's x and y, stay as they are.
        super.draw(graphics, drawX, drawY + this.offsetY);
    }
}
