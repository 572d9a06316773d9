import javax.microedition.lcdui.Image;

/**
 * A sprite with its own position and a stored state and type.
 */
final public class OffsetSprite extends Mover
{

	public OffsetSprite(String resourcePath, Image image)
	{
		super(resourcePath, image);
		getFrameWidth(0);
		getFrameHeight(0);
	}
	
	/**
	 * Copies only the state, the type and the visible flag; position, velocity and kind start at zero.
	 */
	public OffsetSprite(OffsetSprite template)
	{
		super(template);
		type = template.type;
		state = template.state;
		visible = template.visible;
		getFrameWidth(0);
		getFrameHeight(0);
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

	public int state;
	public int type;
	public int velocityX;
	public int velocityY;
	public boolean visible;
	public byte kind;
	public int posX;
	public int posY;
}
