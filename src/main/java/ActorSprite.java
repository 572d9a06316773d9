/*
 * A game actor built on Mover that keeps its own position, game counters and flags in public
 * fields, which other code reads and writes directly. It caches the size of frame 0 when it is
 * built. The copy constructor stamps a new actor from a template, carrying over its setup while
 * the counters start fresh.
 */
import javax.microedition.lcdui.Image;

final public class ActorSprite
        extends Mover
{

    public ActorSprite(String resourcePath, Image image)
    {
        super(resourcePath, image);
        // frameWidth and frameHeight hold frame 0's size only; code that needs another frame's
        // size must call getFrameWidth or getFrameHeight with that frame.
        frameWidth = getFrameWidth(0);
        frameHeight = getFrameHeight(0);
    }

    /**
     * Copies only the listed game fields; position, steps, score and the other counters start at
     * their defaults.
     */
    public ActorSprite(ActorSprite template)
    {
        super(template);
        velocity = template.velocity;
        category = template.category;
        variant = template.variant;
        templateIndex = template.templateIndex;
        state = template.state;
        hitPoints = template.hitPoints;
        delay = template.delay;
        hasShadow = template.hasShadow;
        // The size is measured again from frame 0 rather than copied from the template's cached
        // fields.
        frameWidth = getFrameWidth(0);
        frameHeight = getFrameHeight(0);
    }

    public final void move(int dx, int dy)
    {
        posX += dx;
        posY += dy;
    }

    public final int getCenterX(byte frame)
    {
        // Takes the frame's left edge for posX as getFrameLeft reports it and adds half the frame
        // width, rounded down by the shift; e.g. left 10 and width 25 give 22.
        return getFrameLeft(posX, frame) + (getFrameWidth(frame) >> 1);
    }

    public final int getCenterY(byte frame)
    {
        return getFrameTop(posY, frame) + (getFrameHeight(frame) >> 1);
    }

    public final void setPosition(int px, int py)
    {
        posX = px;
        posY = py;
    }

    public int posX;
    public int posY;
    public boolean active;
    public byte savedStance;
    public int velocity;
    public byte category;
    public byte variant;
    public byte templateIndex;
    public byte state;
    public int score;
    public byte shape;
    public boolean firingStance;
    public boolean facingLeft;
    public int health;
    public byte hitType;
    public byte hitGroup;
    public int frameWidth;
    public int frameHeight;
    public byte facing;
    public int damage;
    public int thinkInterval;
    public int timeLeft;
    public byte direction;
    public byte attackType;
    public int hitPoints;
    public int delay;
    public int rangeX;
    public int rangeY;
    public boolean hasShadow;
    public boolean blinking;
    public int rangeMin;
    public int countdown;
    public int stepY;
    public int trailingHitPoints;
    public int armor;
    public byte curve;
    
    public int stepX;
    public boolean visible;
}
