/*
 * Loads each of the five mission maps directly through initGameMap while the game is paused,
 * checking every map against the canvas's wave and sprite tables; a second test loads frames from
 * the test resources.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MissionMapTest {

	@Test
	public void eachMissionsMapLoadsWithItsGatesStartBossAndTiles() throws Exception {
		Phone.start();
		Phone.pause();
		short[][][] waves = (short[][][]) Phone.get("waveTables");
		byte[][] templates = (byte[][]) Phone.get("levelSpriteIds");
		// initGameMap takes missions 1 to 5, while waveTables and levelSpriteIds are indexed from
		// 0, hence the mission - 1.
		for (int mission = 1; mission <= 5; mission++) {
			Phone.call("initGameMap", new Class[] { int.class }, new Object[] { new Integer(mission) });
			Object map = Phone.get("stage");
			int width = ((Integer) Phone.of(map, "mapWidth")).intValue();
			int height = ((Integer) Phone.of(map, "mapHeight")).intValue();
			// No map may be smaller than the 240 by 320 view.
			assertTrue(width >= 240 && height >= 320);
			int gates = 0;
			for (short[] rect : (short[][]) Phone.of(map, "collisionRects")) {
				// Rects whose first value is 2 are gates, and a map must have one per wave section
				// of its mission.
				if (rect[0] == 2) {
					gates++;
				}
			}
			assertEquals(waves[mission - 1].length, gates);
			short[][] sprites = (short[][]) Phone.of(map, "spriteData");
			// Entry 0 is the player's start and must lie inside the map.
			assertTrue(sprites[0][1] >= 0 && sprites[0][1] < width && sprites[0][2] >= 0 && sprites[0][2] < height);
			boolean boss = false;
			for (int i = 1; i < sprites.length; i++) {
				boolean loaded = false;
				for (byte id : templates[mission - 1]) {
					loaded |= id == sprites[i][0];
				}
				assertTrue("template " + sprites[i][0] + " of mission " + mission, loaded);
				// The last template in the mission's list is its boss, and at least one entry must
				// use it.
				boss |= sprites[i][0] == templates[mission - 1][templates[mission - 1].length - 1];
			}
			assertTrue(boss);
			for (Object frame : (Object[]) Phone.of(map, "frames")) {
				assertNotNull(frame);
			}
		}
	}

	@Test
	public void framesFromTheEleventhOnAreLoadedLikeTheFirstTen() {
		Phone.ready();
		MapData map = new MapData((byte) 2, 240, 320);
		// The test resources give map 4 an eleventh frame, 010.3pg.
		map.loadFrames("/Map/", 4, 11);
		// Index 10 holds the eleventh frame, which the test resource makes 3 pixels wide.
		assertEquals(3, map.frames[10].getWidth());
	}
}
