/*
 * Tests LevelScene's movement, camera and draw-order steps on a hand-built level instead of a
 * loaded mission: the map is 1000 by 600 with no collision rectangles, the view is 240 by 320 at
 * the origin, and one ActorSprite read from test.sprite is body 0 with velocity 6. Each test
 * places that body with setPosition, calls one scene method by body index, and checks the
 * positions or flags it leaves behind.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class LevelSceneTest {

	private final LevelScene scene = new LevelScene();
	private ActorSprite body;

	@Before
	public void level() {
		scene.level = new MapData((byte) 2, 149, 118);
		scene.level.mapWidth = 1000;
		scene.level.mapHeight = 600;
		// An empty rectangle list means nothing blocks movement unless a test sets its own.
		scene.level.collisionRects = new short[0][];
		scene.viewport = new Hitbox(0, 0, 240, 320);
		// test.sprite: frame 0 is 10x20 above the anchor, frame 1 its lower 10x10 half.
		body = new ActorSprite("/test.sprite", null);
		body.velocity = 6;
		scene.bodies = new ActorSprite[] { body };
	}

	@Test
	public void aBodyIsClampedInsideTheMap() {
		body.setPosition(8, 300);
		// A move of 10 left from x 8 stops at 5, half the body's 10-pixel width from the left
		// edge; a move of 10 down from y 595 stops at 600, the map's bottom, where the anchor
		// sits.
		scene.moveBodyClamped(0, -10, 0, 0);
		assertEquals(5, body.posX);
		body.setPosition(500, 595);
		scene.moveBodyClamped(0, 0, 10, 0);
		assertEquals(600, body.posY);
	}

	@Test
	public void aSolidRectangleLiftsTheBodyOutAndAnOpenGateDoesNot() {
		scene.level.collisionRects = new short[][] { { 0, 0, 0, 80, 195, 40, 50 } };
		body.setPosition(85, 200);
		scene.resolveTilesDown(0, (byte) 0, (byte) 1);
		// Lifted to one pixel above the rect, sliding left at half its velocity.
		assertEquals(194, body.posY);
		// From x 85 the frame spans 80 to 90, reaching past the rect's left edge at 80, so it
		// slides by 3, half of velocity 6, to 82.
		assertEquals(82, body.posX);
		// Frame 1, the lower half, no longer overlaps the rect at the new place.
		assertFalse(body.collidesWith(body.posX, body.posY, 80, 195, 40, 50, 1, 1));
		// Wholly within the rect's width, it is lifted straight up.
		body.setPosition(100, 200);
		scene.resolveTilesDown(0, (byte) 0, (byte) 1);
		assertEquals(194, body.posY);
		// At x 100 the frame spans 95 to 105, all inside 80 to 120, so x stays.
		assertEquals(100, body.posX);

		scene.level.collisionRects = new short[][] { { 2, 1, 0, 80, 195, 40, 50 } };
		body.setPosition(85, 200);
		scene.resolveTilesDown(0, (byte) 0, (byte) 1);
		// The same rectangle with 2 and 1 in its first two values leaves the body where it was, at
		// y 200.
		assertEquals(200, body.posY);
	}

	@Test
	public void theViewFollowsTheBodyAndStopsAtTheMapEdge() {
		// Facing right (6), the body is kept at 2/5 of the view's width and half its height.
		body.facing = 6;
		body.setPosition(500, 300);
		// Facing 6, the view's left is 96, two fifths of 240, behind the body; vertically the
		// middle of frame 0's 20-pixel height, y 290, is centred, so the top is 290 - 160 = 130.
		scene.followBody(0, (byte) 0, (byte) 0, (byte) 0);
		assertEquals(500 - 96, scene.viewport.x);
		assertEquals(290 - 160, scene.viewport.y);
		body.setPosition(990, 590);
		scene.followBody(0, (byte) 0, (byte) 0, (byte) 0);
		// Near the far corner the view is clamped so its right and bottom edges meet the map's
		// 1000 and 600.
		assertEquals(1000 - 240, scene.viewport.x);
		assertEquals(600 - 320, scene.viewport.y);
	}

	@Test
	public void aClosedGateStopsTheViewAndStartsItsWaves() {
		scene.level.collisionRects = new short[][] { { 2, 0, 0, 800, 0, 40, 600 } };
		body.facing = 6;
		body.setPosition(700, 300);
		scene.followBody(0, (byte) 0, (byte) 0, (byte) 0);
		// Following the body alone would put the view at 604, but the closed gate at x 800 caps
		// the view's right edge one pixel short of it, leaving the left at 559.
		assertEquals(800 - 240 - 1, scene.viewport.x);
		assertEquals(true, scene.gateReached);
	}

	@Test
	public void aBodyThatKeepsItsDepthKeepsItsOwnKeyThroughTheSort() throws Exception {
		// Painting needs the emulator's images, so the device is made ready, and every other list
		// paint walks is given empty so only the two bodies are drawn.
		Phone.ready();
		scene.level.layer1Tiles = scene.level.layer2Tiles = scene.level.shadows = new short[0][];
		scene.pickups = new OffsetSprite[0];
		scene.actorShots = scene.bullets = new PositionedSprite[0];
		scene.effects = new TargetSprite[0];
		scene.grenade = new Entity("/test.sprite", null);
		ActorSprite other = new ActorSprite("/test.sprite", null);
		scene.bodies = new ActorSprite[] { body, other };
		scene.allocateDrawOrder(0, 2, 0, 1, 0, 0);
		body.setPosition(100, 300);
		other.setPosition(100, 100);
		Graphics g = Image.createImage(240, 320).getGraphics();
		scene.paint(g);
		// A category-1 body in state 4 keeps the key it had, wherever it moves.
		body.category = 1;
		body.state = 4;
		body.setPosition(100, 50);
		// At the second paint body 0 sits at y 50, above the other body, yet the third drawOrder
		// row still ends in 300, its y at the first paint.
		scene.paint(g);
		// drawOrder is private, so it is read by reflection.
		Field order = LevelScene.class.getDeclaredField("drawOrder");
		order.setAccessible(true);
		assertArrayEquals(new int[] { 1, 0, 300 }, ((int[][]) order.get(scene))[2]);
	}
}
