import javax.microedition.lcdui.Image;

/**
 * A sprite with a position, a state, a type, a speed and the cached size of frame 0.
 */
final public class PositionedSprite extends Mover
{
	
	public PositionedSprite(String resourcePath, Image image)
	{
		super(resourcePath, image);
		frameWidth = getFrameWidth(0);
		frameHeight = getFrameHeight(0);
	}
	
	/**
	 * Copies state, type, visible, speed and damage; position, velocity and fuse start at zero, and the
	 * size is recomputed from frame 0.
	 */
	public PositionedSprite(PositionedSprite template)
	{
		super(template);
		type = template.type;
		state = template.state;
		visible = template.visible;
		this.speed = template.speed;
		damage = template.damage;
		frameWidth = getFrameWidth(0);
		frameHeight = getFrameHeight(0);
	}
	
	public final void move(int dx, int dy)
	{
		posX += dx;
		posY += dy;
	}
	
	public final void setPosition(int px, int py)
	{
		posX = px;
		posY = py;
	}
	
	public int frameWidth;
	public int frameHeight;
	public int state;
	public int type;
	public int velocityX;
	public int velocityY;
	public int speed;
	public int fuse;
	public boolean visible;
	public int damage;
	public int posX;
	public int posY;
}
