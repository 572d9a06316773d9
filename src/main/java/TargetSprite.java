import javax.microedition.lcdui.Image;

/**
 * A sprite that carries an origin, a target and a speed.
 */
final public class TargetSprite extends Mover
{
	
	public TargetSprite(String resourcePath, Image image)
	{
		super(resourcePath, image);
		// The frame sizes are queried but the results are discarded.
		getFrameWidth(0);
		getFrameHeight(0);
	}
	
	/**
	 * Copies origin, looping and speed; the target is not copied.
	 */
	public TargetSprite(TargetSprite template)
	{
		super(template);
		originY = template.originY;
		originX = template.originX;
		looping = template.looping;
		speed = template.speed;
		getFrameWidth(0);
		getFrameHeight(0);
	}
	
	public final void setTarget(int targetX, int targetY)
	{
		this.targetX = targetX;
		this.targetY = targetY;
	}
	
	public int originX;
	public int originY;
	public int targetX;
	public int targetY;
	public boolean looping;
	public int speed;
}
