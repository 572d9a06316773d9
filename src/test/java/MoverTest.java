/*
 * Tests Mover's action stepping, frame geometry and overlap check against test.sprite; JUnit
 * builds a new test object, and so a new Mover, for each test, so every test starts at action 0,
 * step 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MoverTest {

	// test.sprite: frame 0 is 10x20 with its top-left at (-5,-20) from the anchor, frame 1 the
	// lower 10x10 half, frame 2 a 6x12 box at (-3,-16); actions {0}, {0,1,2}, {1,0}.
	private final Mover mover = new Mover("/test.sprite", null);

	@Test
	public void switchingActionRestartsItButTheSameActionKeepsRunning() {
		mover.setAction(1);
		mover.advanceFrame();
		mover.setAction(1);
		// Selecting action 1 again keeps step 1; switching to action 2 resets the step to 0.
		assertEquals(1, mover.frameIndex);
		assertEquals(3, mover.getFrameCount());
		mover.setAction(2);
		assertEquals(2, mover.actionIndex);
		assertEquals(0, mover.frameIndex);
		assertEquals(2, mover.getFrameCount());
		// The copy shares the tables but starts at action 0, and reads frame 2's width of 6 from
		// them.
		Mover copy = new Mover(mover);
		assertEquals(0, copy.actionIndex);
		assertEquals(6, copy.getFrameWidth(2));
	}

	@Test
	public void advancingPastTheLastStepWrapsToTheFirst() {
		mover.setAction(1);
		mover.advanceFrame();
		mover.advanceFrame();
		assertEquals(2, mover.frameIndex);
		// Action 1 has three steps, so a third advance from step 2 wraps to 0.
		mover.advanceFrame();
		assertEquals(0, mover.frameIndex);
	}

	@Test
	public void frameGeometryIsMeasuredFromTheAnchor() {
		// Frame 0 at anchor (100, 200): left 100 - 5 = 95 and top 200 - 20 = 180; the hit box,
		// frame 2, gives 100 - 3 = 97 and 200 - 16 = 184.
		assertEquals(95, mover.getFrameLeft(100, 0));
		assertEquals(180, mover.getFrameTop(200, 0));
		assertEquals(10, mover.getFrameWidth(0));
		assertEquals(20, mover.getFrameHeight(0));
		assertEquals(97, mover.getFrameLeft(100, 2));
		assertEquals(184, mover.getFrameTop(200, 2));
		assertEquals(12, mover.getFrameHeight(2));
	}

	@Test
	public void touchingEdgesDoNotCollideButOverlappingOnesDo() {
		// Frame 0 at (100,200) covers x 95..105 and y 180..200.
		assertFalse(mover.collidesWith(100, 200, 105, 180, 5, 5, 0, 1));
		// A rect starting at x 105 only touches the frame's right edge, while one starting at 104
		// overlaps its last column.
		assertTrue(mover.collidesWith(100, 200, 104, 180, 5, 5, 0, 1));
		assertFalse(mover.collidesWith(100, 200, 95, 200, 5, 5, 0, 1));
		// Starting at y 200, the frame's bottom, only touches; starting at 199 overlaps one row.
		assertTrue(mover.collidesWith(100, 200, 95, 199, 5, 5, 0, 1));
		// This rect spans x 90 to 95 and y 150 to 180, ending exactly where the frame begins on
		// both axes, so it only touches.
		assertFalse(mover.collidesWith(100, 200, 90, 150, 5, 30, 0, 1));
		// The hit box, frame 2, is narrower: x 97..103.
		assertFalse(mover.collidesWith(100, 200, 94, 190, 3, 3, 2, 1));
	}
}
