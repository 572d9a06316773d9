/*
 * Drives mission 1 of the game through the Phone harness and checks play by reading and writing
 * game fields by name. Before each test mission 0 is started and actor 0 is kept as the player.
 * Tests then hold or press keys and step frames with Phone.frames before asserting on positions,
 * states, hit points, ammunition and flags. To set up a situation, several tests call Phone.pause,
 * place a bullet, enemy or crate by setting its fields, then set the game's "active" flag to true
 * so the next frames run with it. The player states seen here are 0 not firing, 1 firing, 3
 * rolling and 4 hurt.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import org.junit.Before;
import org.junit.Test;

public class PlayTest {

	/**
	 * Actor 0 as fetched in setup; the player(String) helper looks actor 0 up again on each call
	 * instead of using this field.
	 */
	private Object player;

	@Before
	public void mission1() throws Exception {
		Phone.play(0);
		player = Phone.actor(0);
	}

	/**
	 * Reads a numeric field of actor 0 by name through Phone.number, on a fresh actor lookup.
	 */
	private int player(String name) throws Exception {
		return Phone.number(Phone.actor(0), name);
	}

	/**
	 * Reads a game-level field by name; the cast throws ClassCastException if that field is not a
	 * Boolean.
	 */
	private boolean flag(String name) throws Exception {
		return ((Boolean) Phone.get(name)).booleanValue();
	}

	/**
	 * Holds the key for the given number of frames, then runs two frames after the release so the
	 * checks see the state once the key is up.
	 */
	private void holdFor(int key, int frames) throws Exception {
		Phone.hold(key);
		Phone.frames(frames);
		Phone.release(key);
		Phone.frames(2);
	}

	@Test
	public void theKeysMoveThePlayerAndTheViewFollowsUpToTheGateAndTheMapEdge() throws Exception {
		// Facing takes the keypad digit of the direction held: 6 right, 2 up, 3 up-right; going up
		// lowers posY, so y grows downward.
		int x = player("posX"), y = player("posY");
		holdFor('6', 10);
		assertTrue(player("posX") > x);
		assertEquals(6, player("facing"));
		x = player("posX");
		holdFor(MenuTest.UP, 10);
		assertTrue(player("posY") < y);
		assertEquals(2, player("facing"));
		y = player("posY");
		holdFor('3', 10);
		assertTrue(player("posX") > x && player("posY") < y);
		assertEquals(3, player("facing"));
		// Sixty frames of left reach the left edge, where posX stops at half the player's
		// frameWidth.
		holdFor('4', 60);
		assertEquals(Phone.number(player, "frameWidth") / 2, player("posX"));
		// The first wave's gate stands at x 620: neither the player nor the view passes it.
		holdFor(MenuTest.RIGHT, 150);
		// After 150 frames of right the view has scrolled, with camera x above 0, yet that x plus
		// 240 stays below the gate.
		Object camera = Phone.get("camera");
		assertTrue(player("posX") < 620);
		assertTrue(Phone.number(camera, "x") > 0);
		assertTrue(Phone.number(camera, "x") + 240 < 620);
	}

	@Test
	public void aDirectionPressedTwiceRollsAndARollDodgesFire() throws Exception {
		// A press, one frame up, then a second press of the same key count as a double press and
		// put the player in state 3, rolling.
		Phone.hold('3');
		Phone.frames(1);
		Phone.release('3');
		Phone.frames(1);
		Phone.hold('3');
		Phone.frames(1);
		Phone.release('3');
		assertEquals(3, player("state"));
		// Pausing lets the bullet be placed without frames running between the edits.
		Phone.pause();
		// An enemy bullet right on the player passes through while it rolls.
		Object bullet = Array.get(Phone.get("bullets"), 0);
		// State 1 makes the first bullet slot live, and it sits 10 above the player's posY so the
		// two overlap.
		Phone.put(bullet, "state", new Integer(1));
		Phone.put(bullet, "posX", new Integer(player("posX")));
		Phone.put(bullet, "posY", new Integer(player("posY") - 10));
		int health = player("hitPoints");
		// One frame with the game active again; unchanged hit points show that the roll let the
		// bullet through.
		Phone.set("active", Boolean.TRUE);
		Phone.frames(1);
		assertEquals(health, player("hitPoints"));
	}

	@Test
	public void anEnemyRunningIntoThePlayerHurtsAndShakesItAndItKeepsFiring() throws Exception {
		// Firing starts first, so the player is in state 1 when the enemy arrives.
		Phone.press(MenuTest.SELECT);
		Phone.pause();
		// Actor 1 becomes a category 3 enemy placed right on the player.
		Object enemy = Phone.actor(1);
		Phone.put(enemy, "category", new Byte((byte) 3));
		// A carrier that holds its fire, tough enough that the player's can't kill it first.
		Phone.put(enemy, "state", new Byte((byte) 1));
		Phone.put(enemy, "thinkInterval", new Integer(1000));
		Phone.put(enemy, "hitPoints", new Integer(100000));
		Phone.put(enemy, "posX", new Integer(player("posX")));
		Phone.put(enemy, "posY", new Integer(player("posY")));
		int health = player("hitPoints");
		Phone.set("active", Boolean.TRUE);
		// It steps away once it has hit.
		for (int i = 0; i < 1000 && player("hitPoints") == health; i++) {
			// Waits in real time, up to a thousand one-millisecond sleeps, instead of stepping
			// frames; the loop ends as soon as the player's hit points change.
			Thread.sleep(1);
		}
		// Category 0 is set as soon as the hit is seen, before the checks run.
		Phone.put(enemy, "category", new Byte((byte) 0));
		// The contact costs exactly 30 hit points and sets state 4, which still holds 2 frames
		// later and has turned back into state 1, firing, within 6 more.
		assertEquals(health - 30, player("hitPoints"));
		assertEquals(4, player("state"));
		Phone.frames(2);
		assertEquals(4, player("state"));
		Phone.frames(6);
		assertEquals(1, player("state"));
	}

	@Test
	public void selectStartsAndStopsFiringInTheFacing() throws Exception {
		// SELECT toggles firing: state 1 now, and state 0 after the second press.
		Phone.press(MenuTest.SELECT);
		assertEquals(1, player("state"));
		Phone.frames(6);
		Object shots = Phone.get("actorShots");
		int flying = 0;
		// Slot 0 is skipped; every flying shot must move right, the facing the player starts with.
		for (int i = 1; i < Array.getLength(shots); i++) {
			Object shot = Array.get(shots, i);
			if (Phone.number(shot, "state") == 1) {
				flying++;
				assertTrue(Phone.number(shot, "velocityX") > 0);
			}
		}
		assertTrue(flying > 0);
		Phone.press(MenuTest.SELECT);
		assertEquals(0, player("state"));
	}

	@Test
	public void starSwitchesToTheNextWeaponThatHasAmmunition() throws Exception {
		// The array is the game's own, as the later drop in ammo[3] shows, so zeroing slots 1 and
		// 2 here empties those weapons for the switch.
		short[] ammo = (short[]) Phone.get("weaponAmmo");
		ammo[1] = 0;
		ammo[2] = 0;
		// Star skips empty slots and wraps around: from 0 it lands on 3, then 4, then back on 0.
		Phone.press('*');
		assertEquals(3, Phone.number("weaponSlot"));
		Phone.press('*');
		assertEquals(4, Phone.number("weaponSlot"));
		Phone.press('*');
		assertEquals(0, Phone.number("weaponSlot"));
		// The minigun (slot 3) fires its own shots, type 3, and uses its ammunition.
		ammo[3] = 50;
		Phone.press('*');
		Phone.press(MenuTest.SELECT);
		Phone.frames(10);
		assertTrue(ammo[3] < 50);
		boolean own = false;
		Object shots = Phone.get("actorShots");
		for (int i = 1; i < Array.getLength(shots); i++) {
			own |= Phone.number(Array.get(shots, i), "type") == 3;
		}
		assertTrue(own);
	}

	@Test
	public void zeroThrowsAGrenadeThatExplodesShakesTheViewAndHurtsEnemiesAround() throws Exception {
		// The throw costs one grenade, and the loop allows up to 10 frames for it to reach state
		// 2, in flight.
		int grenades = Phone.number("grenadeCount");
		Phone.press('0');
		for (int i = 0; i < 10 && Phone.number(Phone.get("grenade"), "state") != 2; i++) {
			Phone.frames(1);
		}
		assertEquals(grenades - 1, Phone.number("grenadeCount"));
		Object grenade = Phone.get("grenade");
		assertEquals(2, Phone.number(grenade, "state"));
		// A crate where the grenade comes down.
		Object crate = Phone.actor(1);
		Phone.pause();
		Phone.put(crate, "posX", new Integer(Phone.number(grenade, "x") + 5 * Phone.number(grenade, "velocityX")));
		Phone.put(crate, "posY", new Integer(Phone.number(grenade, "y")));
		int health = Phone.number(crate, "hitPoints");
		Phone.set("active", Boolean.TRUE);
		// Up to 30 frames for the grenade to leave state 2; it must end in state 0 with the camera
		// shaking, and the crate's hit points drop within 3 more frames.
		for (int i = 0; i < 30 && Phone.number(grenade, "state") == 2; i++) {
			Phone.frames(1);
		}
		assertEquals(0, Phone.number(grenade, "state"));
		assertTrue(((Boolean) Phone.of(Phone.get("camera"), "shaking")).booleanValue());
		Phone.frames(3);
		assertTrue(Phone.number(crate, "hitPoints") < health);
		// With no grenades left, '0' leaves the grenade in state 0.
		Phone.set("grenadeCount", new Byte((byte) 0));
		Phone.press('0');
		Phone.frames(2);
		assertEquals(0, Phone.number(Phone.get("grenade"), "state"));
		// With no enemy left to hit, it still goes off at the end of its arc.
		Phone.set("grenadeCount", new Byte((byte) 1));
		Phone.pause();
		// State 11 goes on every actor except the player, so no enemy is there to set the grenade
		// off.
		for (int i = 1; i < Array.getLength(Phone.get("actors")); i++) {
			Phone.put(Phone.actor(i), "state", new Byte((byte) 11));
		}
		// Clearing the shake first means any shake seen after the 40 frames comes from this
		// grenade.
		Phone.put(Phone.get("camera"), "shaking", Boolean.FALSE);
		Phone.set("active", Boolean.TRUE);
		Phone.press('0');
		Phone.frames(40);
		assertEquals(0, Phone.number(grenade, "state"));
		assertTrue(((Boolean) Phone.of(Phone.get("camera"), "shaking")).booleanValue());
	}

	@Test
	public void foodHealsAndAmmunitionRefillsAndThePickupIsGone() throws Exception {
		Phone.pause();
		// Hit points start at 100 so the heal amounts can be traced.
		Phone.put(player, "hitPoints", new Integer(100));
		// The parameter types spawnPickup is looked up by: three bytes, then four ints.
		Class[] types = { byte.class, byte.class, byte.class, int.class, int.class, int.class, int.class };
		// Chicken: 50 % of 500.
		Phone.call("spawnPickup", types, new Object[] { new Byte((byte) 0), new Byte((byte) 2), new Byte((byte) 2),
				new Integer(player("posX")), new Integer(player("posY")), new Integer(0), new Integer(0) });
		// Food on the player's spot is taken within 3 frames: 100 plus half of 500 gives 350.
		Phone.set("active", Boolean.TRUE);
		Phone.frames(3);
		assertEquals(350, player("hitPoints"));
		Phone.call("spawnPickup", types, new Object[] { new Byte((byte) 0), new Byte((byte) 2), new Byte((byte) 2),
				new Integer(player("posX")), new Integer(player("posY")), new Integer(0), new Integer(0) });
		Phone.frames(3);
		// A second chicken would give 600, which is capped at 500.
		assertEquals(500, player("hitPoints"));
		// Flamethrower ammunition: +50, up to 200.
		Phone.call("spawnPickup", types, new Object[] { new Byte((byte) 1), new Byte((byte) 0), new Byte((byte) 0),
				new Integer(player("posX")), new Integer(player("posY")), new Integer(0), new Integer(0) });
		Phone.frames(3);
		// Flamethrower ammunition stands at 100 before the pickup, so +50 reads 150.
		assertEquals(150, ((short[]) Phone.get("weaponAmmo"))[1]);
		// After 12 more frames every pickup slot is back in state 0.
		Phone.frames(12);
		Object pickups = Phone.get("pickups");
		for (int i = 0; i < Array.getLength(pickups); i++) {
			assertEquals(0, Phone.number(Array.get(pickups, i), "state"));
		}
	}

	@Test
	public void thePauseMenuResumesShowsTheControlsAndTogglesTheMusic() throws Exception {
		// There is no music player at the start; LEFT_SOFT opens the pause menu and stops the
		// game, so holding right moves nothing.
		assertNull(Phone.get("musicPlayer"));
		Phone.press(MenuTest.LEFT_SOFT);
		assertTrue(flag("pauseMenu"));
		assertFalse(flag("gameRunning"));
		int x = player("posX");
		holdFor('6', 5);
		assertEquals(x, player("posX"));
		// 操作说明 until any key.
		Phone.press(MenuTest.DOWN);
		// DOWN then SELECT opens page 2, the controls, and any key, here '7', goes back to page 0.
		Phone.press(MenuTest.SELECT);
		assertEquals(2, Phone.number("pausePage"));
		Phone.press('7');
		assertEquals(0, Phone.number("pausePage"));
		// 游戏设置 turns the music on: the main menu's setting.
		Phone.press(MenuTest.DOWN);
		// The cursor stays on the second item after the controls page, so one more DOWN reaches
		// the settings, where RIGHT sets musicSetting 0, music on, and SELECT confirms.
		Phone.press(MenuTest.SELECT);
		Phone.press(MenuTest.RIGHT);
		assertEquals(0, Phone.number("musicSetting"));
		Phone.press(MenuTest.SELECT);
		// 继续任务 resumes, with the music.
		Phone.press(MenuTest.UP);
		// Two UPs bring the cursor back to the first item, resume.
		Phone.press(MenuTest.UP);
		Phone.press(MenuTest.SELECT);
		assertTrue(flag("gameRunning"));
		assertNotNull(Phone.get("musicPlayer"));
		// Hiding the MIDlet pauses again and stops the music.
		Phone.canvas.getClass().getMethod("hideNotify").invoke(Phone.canvas);
		assertTrue(flag("pauseMenu"));
		assertNull(Phone.get("musicPlayer"));
	}
}
