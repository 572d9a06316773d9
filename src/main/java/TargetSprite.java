import javax.microedition.lcdui.Image;

/**
 * A sprite that carries a state, a type, a position and a damage value.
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
	 * Copies state, type, visible and damage; the position is not copied.
	 */
	public TargetSprite(TargetSprite template)
	{
		super(template);
		type = template.type;
		state = template.state;
		visible = template.visible;
		damage = template.damage;
		getFrameWidth(0);
		getFrameHeight(0);
	}
	
	public final void setPosition(int px, int py)
	{
		this.posX = px;
		this.posY = py;
	}
	
	public int state;
	public int type;
	public int posX;
	public int posY;
	public boolean visible;
	public int damage;
}
