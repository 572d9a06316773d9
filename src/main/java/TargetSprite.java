import javax.microedition.lcdui.Image;

/**
 * A sprite that carries an origin, a target and a speed.
 */
final public class TargetSprite extends Mover
{
	
	public TargetSprite(String s, Image image)
	{
		super(s, image);
		// The frame sizes are queried but the results are discarded.
		getFrameWidth(0);
		getFrameHeight(0);
	}
	
	/**
	 * Copies origin, looping and speed; the target is not copied.
	 */
	public TargetSprite(TargetSprite tsp)
	{
		super(tsp);
		originY = tsp.originY;
		originX = tsp.originX;
		looping = tsp.looping;
		speed = tsp.speed;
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
