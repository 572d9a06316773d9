/*
 * Exercises the start-up prompt, loader and main menu through the emulated phone, and provides the
 * menu, toMenu, open and typed helpers that CampaignTest also uses. Keys go in as negative key
 * codes or digit characters through Phone.press, which holds each key for two frames and releases
 * it for two, and the tests follow the canvas through menuSelection, menuPage, menuPhase and
 * gameState. Menu items run from 1 to 7, and menuPage returns to 0 when a page closes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class MenuTest {

	/**
	 * Soft keys and directions are negative key codes; digit keys are pressed as their characters,
	 * such as '2', '5' and '8'.
	 */
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, SELECT = -5, UP = -1, DOWN = -2, RIGHT = -4;

	/** From the start to the main menu, ready for input, with the music prompt answered. */
	static void menu(int answer) throws Exception {
		Phone.start();
		toMenu(answer);
	}

	static void toMenu(int answer) throws Exception {
		// State 1 is the music prompt, answered by the given key; once in state 3 the helper waits
		// for menuPhase 4 before the menu is used.
		Phone.until(1, 200);
		Phone.press(answer);
		Phone.until(3, 60);
		for (int i = 0; i < 200 && Phone.number("menuPhase") != 4; i++) {
			Phone.frames(1);
		}
		assertEquals(4, Phone.number("menuPhase"));
	}

	/** Moves the cursor to an item and opens it. */
	static void open(int item) throws Exception {
		// Down moves one item a press and wraps from 7 to 1, so the loop ends for any item from 1
		// to 7.
		while (Phone.number("menuSelection") != item) {
			Phone.press(DOWN);
		}
		// The '5' key opens the item, and the page number must then match it within 30 frames.
		Phone.press('5');
		for (int i = 0; i < 30 && Phone.number("menuPage") != item; i++) {
			Phone.frames(1);
		}
		assertEquals(item, Phone.number("menuPage"));
	}

	@Test
	public void leftSoftKeyTurnsTheMusicOnAndTheLoaderReadsTheSave() throws Exception {
		Phone.start();
		Phone.until(1, 200);
		Phone.press(LEFT_SOFT);
		// The left soft key gives musicSetting 0, on, and moves to state 2, the loader.
		assertEquals(0, Phone.number("musicSetting"));
		assertEquals(2, Phone.number("gameState"));
		int steps = 0;
		// Counts each change of loadStep while state 2 lasts; at least 20 changes show the loading
		// is spread over many frames.
		for (int last = -1; Phone.number("gameState") == 2; Phone.frames(1)) {
			if (Phone.number("loadStep") != last) {
				last = Phone.number("loadStep");
				steps++;
			}
		}
		assertEquals(3, Phone.number("gameState"));
		assertTrue(steps >= 20);
		// The loader creates the HPGameSave record store in the in-memory store.
		assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains("HPGameSave"));
		assertNotNull(Phone.get("menuImages"));
		assertNotNull(Phone.get("musicPlayer"));
	}

	@Test
	public void rightSoftKeyLeavesTheMusicOff() throws Exception {
		menu(RIGHT_SOFT);
		// The right soft key gives musicSetting 1, and no music player is made.
		assertEquals(1, Phone.number("musicSetting"));
		assertNull(Phone.get("musicPlayer"));
	}

	@Test
	public void theCursorWrapsOverTheSevenItems() throws Exception {
		menu(SELECT);
		assertEquals(1, Phone.number("menuSelection"));
		// '8' moves down and '2' up, as the direction keys do: from 1, '8' gives 2, '2' gives 1,
		// up wraps to 7 and down wraps back to 1.
		Phone.press('8');
		assertEquals(2, Phone.number("menuSelection"));
		Phone.press('2');
		Phone.press(UP);
		assertEquals(7, Phone.number("menuSelection"));
		Phone.press(DOWN);
		assertEquals(1, Phone.number("menuSelection"));
	}

	@Test
	public void helpTurnsItsPagesAndBackReturnsToTheMenu() throws Exception {
		menu(SELECT);
		open(4);
		assertEquals(0, Phone.number("pageIndex"));
		// Right turns help to page 1, and the right soft key then closes help, back to page 0 with
		// the menu in phase 4.
		Phone.press(RIGHT);
		assertEquals(1, Phone.number("pageIndex"));
		String[][] pages = (String[][]) Phone.get("infoStrings");
		assertTrue(pages[1].length > 1);
		Phone.press(RIGHT_SOFT);
		assertEquals(0, Phone.number("menuPage"));
		assertEquals(4, Phone.number("menuPhase"));
	}

	@Test
	public void settingsToggleTheSameMusicFlagAndApplyIt() throws Exception {
		menu(SELECT);
		assertNotNull(Phone.get("musicPlayer"));
		open(6);
		// In settings, right flips musicSetting from 0 to 1 and select applies it, closing the
		// page and dropping the music player.
		Phone.press(RIGHT);
		assertEquals(1, Phone.number("musicSetting"));
		Phone.press(SELECT);
		assertEquals(0, Phone.number("menuPage"));
		assertNull(Phone.get("musicPlayer"));
	}

	@Test
	public void levelSelectIsLockedUntilTheCampaignIsDone() throws Exception {
		menu(SELECT);
		open(3);
		// Without allTasksDone the level select stays locked: select leaves the game in state 3,
		// and only the right soft key closes the page.
		assertFalse(((Boolean) Phone.get("levelSelectMode")).booleanValue());
		Phone.press(SELECT);
		assertEquals(3, Phone.number("gameState"));
		Phone.press(RIGHT_SOFT);
		assertEquals(0, Phone.number("menuPage"));
	}

	@Test
	public void exitEndsTheMidlet() throws Exception {
		menu(SELECT);
		open(7);
		// Polls running for up to a second, in 100 sleeps of 10 ms.
		for (int i = 0; i < 100 && ((Boolean) Phone.get("running")).booleanValue(); i++) {
			Thread.sleep(10);
		}
		assertFalse(((Boolean) Phone.get("running")).booleanValue());
	}

	/** Waits until the typewriter has shown the whole text. */
	static void typed() throws Exception {
		// Gives up after 500 frames without failing; the caller's next step shows whether the text
		// finished.
		for (int i = 0; i < 500 && !((Boolean) Phone.get("typingDone")).booleanValue(); i++) {
			Phone.frames(1);
		}
	}

	@Test
	public void anUnlockedLevelSelectStartsTheChosenMission() throws Exception {
		menu(SELECT);
		// Setting allTasksDone before opening unlocks the level select; each key waits for the
		// text to finish first, right moves from mission 0 to 1, and select starts it on its
		// 480-wide map.
		Phone.set("allTasksDone", Boolean.TRUE);
		open(3);
		assertTrue(((Boolean) Phone.get("levelSelectMode")).booleanValue());
		typed();
		Phone.press(RIGHT);
		assertEquals(1, Phone.number("selectedLevel"));
		typed();
		Phone.press(SELECT);
		Phone.until(9, 100);
		assertEquals(480, ((Integer) Phone.of(Phone.get("stage"), "mapWidth")).intValue());
	}

	@Test
	public void aReturnToTheMenuFindsItsPagesClosedAndTheirCurtainOpen() throws Exception {
		anUnlockedLevelSelectStartsTheChosenMission();
		// The pause menu's last entry, 安全撤离, leaves the mission.
		Phone.press(LEFT_SOFT);
		// Three downs from the pause menu's first entry reach the one select confirms.
		Phone.press(DOWN);
		Phone.press(DOWN);
		Phone.press(DOWN);
		Phone.press(SELECT);
		Phone.until(3, 60);
		// Back in state 3 the menu has no page open, its border is not closing and has height 0,
		// and mapImages are loaded.
		assertEquals(0, Phone.number("menuPage"));
		assertFalse(((Boolean) Phone.get("borderClosing")).booleanValue());
		assertEquals(0, Phone.number("borderHeight"));
		assertNotNull(Phone.get("mapImages"));
	}

	@Test
	public void theLeaderboardShowsTheSavedScores() throws Exception {
		menu(SELECT);
		// Scores 500 down to 100 are written into the live array, saved, and must come back in
		// that order after a restart.
		int[] scores = (int[]) Phone.get("rankScores");
		for (int i = 0; i < 5; i++) {
			scores[i] = 500 - i * 100;
		}
		Phone.canvas.getClass().getClassLoader().loadClass("GameDataStore").getMethod("saveGameData").invoke(null);
		Phone.restart();
		toMenu(SELECT);
		open(5);
		assertTrue(Arrays.equals(new int[] { 500, 400, 300, 200, 100 }, (int[]) Phone.get("rankScores")));
		Phone.press(RIGHT_SOFT);
		assertEquals(0, Phone.number("menuPage"));
	}
}
