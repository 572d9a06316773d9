/*
 * Drives the whole campaign through the emulated phone: each test starts or restarts GameMIDlet
 * through Phone and MenuTest, moves the canvas from state to state with key presses and frame
 * waits, and reads or writes the canvas's fields by reflection to check mission order, carried
 * health, the save and the leaderboard. Phone.pause stops updates before a test rewrites scene or
 * actor fields, and setting active back to true resumes them, so each edit lands between frames.
 * Every test begins through Phone.start, which deletes the save, so a save only exists after a
 * test makes one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import org.junit.Test;

public class CampaignTest {

	/**
	 * Reuses MenuTest's key code so both classes press the same select key.
	 */
	static final int SELECT = MenuTest.SELECT;

	/** Goes on through texts and screens, confirming each text once typed, to the given state. */
	static void advance(int state, int maxFrames) throws Exception {
		// The loop ends as soon as the state matches or after maxFrames passes; a press counts as
		// one pass though it spends four frames, two held and two released, so the limit is a pass
		// count rather than an exact frame budget.
		for (int i = 0; i < maxFrames && Phone.number("gameState") != state; i++) {
			boolean typed = ((Boolean) Phone.get("typingDone")).booleanValue();
			int now = Phone.number("gameState");
			boolean moving = now == 7 && ((Boolean) Phone.get("cursorMoving")).booleanValue();
			// Select is pressed in states 3, 5 and 7 only once typingDone reports the text
			// complete, in state 7 also while the cursor is moving, and in states 11 and 12 every
			// time; any other state just waits one frame.
			if (typed && (now == 3 || now == 5 || now == 7) || moving || now == 11 || now == 12) {
				Phone.press(SELECT);
			} else {
				Phone.frames(1);
			}
		}
		// If the passes ran out first, this fails with the state actually reached.
		assertEquals(state, Phone.number("gameState"));
	}

	/** 开始行动: from a fresh start through the story, the cartoon and the briefing into play. */
	static void newGame() throws Exception {
		// The music prompt is answered with select and menu item 1 is opened; the three advances
		// then pass states 4 and 7 before reaching play, state 9.
		MenuTest.menu(SELECT);
		MenuTest.open(1);
		advance(4, 1000);
		advance(7, 3000);
		advance(9, 3000);
	}

	/** Clears the mission as play does: every wave section done, the boss at the end of its life. */
	static void win() throws Exception {
		// Updates stop first, so all the edits below are in place before the next frame reads
		// them.
		Phone.pause();
		Object scene = Phone.get("scene");
		short[][][] waves = (short[][][]) Phone.get("waveTables");
		// Marks every wave section of the current mission as opened, the count being the length of
		// that mission's row in waveTables.
		Phone.put(scene, "gatesOpened", new Byte((byte) waves[Phone.number("campaignLevel")].length));
		// Slot 0 is the player, so the scan starts at 1; each actor of category 4 gets zero hit
		// points and state 1, which EnemyTest shows ends with the boss in state 11 and its score
		// added.
		for (int i = 1; i < Array.getLength(Phone.get("actors")); i++) {
			if (Phone.number(Phone.actor(i), "category") == 4) {
				Phone.put(Phone.actor(i), "hitPoints", new Integer(0));
				Phone.put(Phone.actor(i), "state", new Byte((byte) 1));
			}
		}
		Phone.set("active", Boolean.TRUE);
		// Play resumes and must reach state 12, the result, within 100 frames.
		Phone.until(12, 100);
	}

	@Test
	public void aNewGameReachesPlayOnMissionOneAtTheMapsStart() throws Exception {
		newGame();
		assertEquals(0, Phone.number("campaignLevel"));
		assertEquals(2000, Phone.number(Phone.get("stage"), "mapWidth"));
		short[][] sprites = (short[][]) Phone.of(Phone.get("stage"), "spriteData");
		// The player starts 12 pixels right of the x in the first spriteData entry, with the full
		// 500 hit points.
		assertEquals(sprites[0][1] + 12, Phone.number(Phone.actor(0), "posX"));
		assertEquals(500, Phone.number(Phone.actor(0), "hitPoints"));
	}

	@Test
	public void aWonMissionShowsTheResultThenTheNextMissionWithTheHealthCarried() throws Exception {
		newGame();
		// An unusual hit-point value set before winning shows that health is carried over rather
		// than reset.
		Phone.put(Phone.actor(0), "hitPoints", new Integer(321));
		win();
		// Past the result, state 10 has moved to level 1 with 30 grenades and the player's 321 hit
		// points kept in heroHp.
		advance(10, 200);
		assertEquals(30, Phone.number("grenadeCount"));
		assertEquals(1, Phone.number("campaignLevel"));
		assertEquals(321, Phone.number("heroHp"));
		advance(7, 300);
		// The cursor travels the path again, from its first stop.
		assertTrue(Phone.number("stopIndex") < 4);
		// With no key it reaches the mission's dot, even from a pixel or two beside a stop.
		Phone.pause();
		// The cursor is put one pixel left of and two below stop 0, and with no key pressed it
		// must come to rest within a pixel of stop 4 on both axes.
		int[][] path = (int[][]) Phone.get("pathData");
		Phone.set("stopIndex", new Integer(0));
		Phone.set("mapCursorX", new Integer(path[0][0] - 1));
		Phone.set("mapCursorY", new Integer(path[0][1] + 2));
		Phone.set("active", Boolean.TRUE);
		// Up to 300 frames for the cursor to stop; a cursor still moving fails the next assertion.
		for (int i = 0; i < 300 && ((Boolean) Phone.get("cursorMoving")).booleanValue(); i++) {
			Phone.frames(1);
		}
		assertFalse(((Boolean) Phone.get("cursorMoving")).booleanValue());
		assertTrue(Math.abs(Phone.number("mapCursorX") - path[4][0]) <= 1 && Math.abs(Phone.number("mapCursorY") - path[4][1]) <= 1);
		advance(9, 3000);
		// Mission two's map is 480 wide, and the player enters it with the carried 321 rather than
		// 500.
		assertEquals(480, Phone.number(Phone.get("stage"), "mapWidth"));
		assertEquals(321, Phone.number(Phone.actor(0), "hitPoints"));
	}

	@Test
	public void aDeathShowsTheFailureAndRetryRestartsTheMission() throws Exception {
		newGame();
		// A wave section is under way when the player dies.
		Phone.put(Phone.get("scene"), "gateReached", Boolean.TRUE);
		// Two frames let the game act on gateReached before updates stop.
		Phone.frames(2);
		Phone.pause();
		Phone.put(Phone.actor(0), "hitPoints", new Integer(0));
		Phone.put(Phone.actor(0), "state", new Byte((byte) 5));
		Phone.set("active", Boolean.TRUE);
		Phone.until(11, 100);
		// Zero hit points and state 5 on the player lead to state 11, and the select press is held
		// back until failTextShown is true, for up to 100 frames.
		for (int i = 0; i < 100 && !((Boolean) Phone.get("failTextShown")).booleanValue(); i++) {
			Phone.frames(1);
		}
		Phone.press(SELECT);
		// 重新任务 goes back to the mission's map screen (state 6, then 7 the next frame).
		assertTrue(Phone.number("gameState") == 6 || Phone.number("gameState") == 7);
		advance(9, 3000);
		assertEquals(0, Phone.number("campaignLevel"));
		// The retried mission is still level 0, starts a new section and gives the player back the
		// full 500 hit points, not the 0 it died with.
		assertTrue(((Boolean) Phone.get("newSection")).booleanValue());
		assertEquals(500, Phone.number(Phone.actor(0), "hitPoints"));
	}

	@Test
	public void theFifthMissionWonEndsTheCampaignUnlocksTheLevelSelectAndSaves() throws Exception {
		MenuTest.menu(SELECT);
		// One earlier rank score of 1 is put in first, so the check below can see the new total
		// placed ahead of it and the rest shifted down.
		System.arraycopy(new int[] { 1, 0, 0, 0, 0 }, 0, (int[]) Phone.get("rankScores"), 0, 5);
		// Level 4 with menu item 2 goes straight into the fifth mission, whose map is 420 wide.
		Phone.set("campaignLevel", new Byte((byte) 4));
		MenuTest.open(2);
		advance(9, 3000);
		assertEquals(420, Phone.number(Phone.get("stage"), "mapWidth"));
		Phone.set("bossScore", new Integer(7));
		win();
		// After the last mission the result leads to state 13 instead of 10, with allTasksDone set
		// and totalScore ranked first.
		advance(13, 200);
		assertTrue(((Boolean) Phone.get("allTasksDone")).booleanValue());
		int total = Phone.number("totalScore");
		assertTrue(java.util.Arrays.equals(new int[] { total, 1, 0, 0, 0 }, (int[]) Phone.get("rankScores")));
		advance(14, 100);
		assertEquals("\u4efb\u52a1\u5b8c\u6210\uff01", Phone.get("endText"));
		// After the end text the game returns to state 3, and the restart then reads both the
		// unlock and the top score back from the save.
		advance(3, 1000);
		Phone.restart();
		MenuTest.toMenu(SELECT);
		assertTrue(((Boolean) Phone.get("allTasksDone")).booleanValue());
		assertEquals(total, ((int[]) Phone.get("rankScores"))[0]);
	}

	@Test
	public void continueAfterARestartResumesTheSavedMission() throws Exception {
		newGame();
		// Winning mission one with 222 hit points saves the run, and the restart below keeps the
		// record store.
		Phone.put(Phone.actor(0), "hitPoints", new Integer(222));
		win();
		advance(10, 200);
		int score = Phone.number("totalScore");
		Phone.restart();
		MenuTest.toMenu(SELECT);
		// With a save present the menu opens on item 2, and opening it resumes mission two at
		// state 7 with hit points, grenades and score as they were.
		assertEquals(2, Phone.number("menuSelection"));
		MenuTest.open(2);
		advance(7, 100);
		assertEquals(1, Phone.number("campaignLevel"));
		assertEquals(222, Phone.number("heroHp"));
		assertEquals(30, Phone.number("grenadeCount"));
		assertEquals(score, Phone.number("totalScore"));
		assertFalse(((Boolean) Phone.get("allTasksDone")).booleanValue());
	}

	@Test
	public void theSaveReadsBackEveryValueAfterARestart() throws Exception {
		MenuTest.menu(SELECT);
		// Each value is boxed in its field's own type, since assertEquals below compares boxed
		// objects and a Byte never equals an Integer of the same number.
		Object[][] values = { { "allTasksDone", Boolean.TRUE }, { "campaignLevel", new Byte((byte) 3) },
				{ "totalScore", new Integer(1001) }, { "shootingScore", new Integer(1002) }, { "killScore", new Integer(1003) },
				{ "bossScore", new Integer(1004) }, { "heroHp", new Short((short) 405) }, { "grenadeCount", new Byte((byte) 17) } };
		for (Object[] value : values) {
			Phone.set((String) value[0], value[1]);
		}
		// The ammo and rank arrays are copied into the canvas's existing arrays rather than
		// replacing them.
		short[] ammo = { -1, 11, 12, 13, 14 };
		System.arraycopy(ammo, 0, (short[]) Phone.get("weaponAmmo"), 0, 5);
		int[] ranks = { 9, 8, 7, 6, 5 };
		System.arraycopy(ranks, 0, (int[]) Phone.get("rankScores"), 0, 5);
		// GameDataStore is looked up through the class loader that loaded the canvas, so the
		// static save method acts on the same classes the running game uses.
		Phone.canvas.getClass().getClassLoader().loadClass("GameDataStore").getMethod("saveGameData").invoke(null);
		Phone.restart();
		MenuTest.toMenu(SELECT);
		for (Object[] value : values) {
			assertEquals(value[0].toString(), value[1], Phone.get((String) value[0]));
		}
		assertTrue(java.util.Arrays.equals(ammo, (short[]) Phone.get("weaponAmmo")));
		assertTrue(java.util.Arrays.equals(ranks, (int[]) Phone.get("rankScores")));
	}
}
