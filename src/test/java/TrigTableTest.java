/*
 * Checks TrigTable's sine and cosine, scaled so that 90 degrees gives 256, and its integer sort in
 * both directions.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TrigTableTest {

	@Test
	public void sineFoldsEachQuadrantOntoTheTable() {
		// Angles of 30, 150, 390 and -210 all fold onto the 30-degree entry, while 210, 330 and
		// -30 give its negative.
		assertEquals(127, TrigTable.sin(30));
		assertEquals(256, TrigTable.sin(90));
		assertEquals(127, TrigTable.sin(150));
		assertEquals(-127, TrigTable.sin(210));
		assertEquals(-127, TrigTable.sin(330));
		assertEquals(127, TrigTable.sin(390));
		assertEquals(-127, TrigTable.sin(-30));
		assertEquals(127, TrigTable.sin(-210));
		assertEquals(-256, TrigTable.cos(180));
	}

	@Test
	public void sortArrayOrdersBothWays() {
		int[] up = { 5, -1, 9, 3 };
		// Direction 1 sorts ascending and -1 descending; an empty array must not throw.
		TrigTable.sortArray(up, 1);
		assertArrayEquals(new int[] { -1, 3, 5, 9 }, up);
		int[] down = { 5, -1, 9, 3 };
		TrigTable.sortArray(down, -1);
		assertArrayEquals(new int[] { 9, 5, 3, -1 }, down);
		TrigTable.sortArray(new int[0], -1);
	}
}
