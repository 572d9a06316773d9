import javax.microedition.lcdui.Image;

/**
 * A sprite with a free position plus the game fields kept on each actor.
 */
final public class ActorSprite
        extends Mover
{

    public ActorSprite(String resourcePath, Image image)
    {
        super(resourcePath, image);
        frameWidth = getFrameWidth(0);
        frameHeight = getFrameHeight(0);
    }

    /**
     * Copies only the listed game fields; position, health, score and the other counters start at
     * their defaults.
     */
    public ActorSprite(ActorSprite template)
    {
        super(template);
        velocity = template.velocity;
        state = template.state;
        team = template.team;
        level = template.level;
        kind = template.kind;
        cooldown = template.cooldown;
        delay = template.delay;
        mirrored = template.mirrored;
        // The cached size always comes from frame 0, even when later frames differ.
        frameWidth = getFrameWidth(0);
        frameHeight = getFrameHeight(0);
    }

    public final void move(int dx, int dy)
    {
        posX += dx;
        posY += dy;
    }

    /**
     * Returns the centre of the given frame at the current position, not of the cached frame-0
     * size.
     */
    public final int getCenterX(byte frame)
    {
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
    public byte alpha;
    public int velocity;
    public byte state;
    public byte team;
    public byte level;
    public byte kind;
    public int score;
    public byte shape;
    public boolean paused;
    public boolean facingLeft;
    public int health;
    public byte hitType;
    public byte hitGroup;
    public int frameWidth;
    public int frameHeight;
    public byte animFrame;
    public int damage;
    public int thinkInterval;
    public int timeLeft;
    public byte direction;
    public byte attackType;
    public int cooldown;
    public int delay;
    public int targetX;
    public int targetY;
    public boolean mirrored;
    public boolean blinking;
    public int rangeMin;
    public int rangeMax;
    public int timer;
    public int speedX;
    public int armor;
    public byte curve;
    
    public int hitPoints;
    public boolean dead;
}
