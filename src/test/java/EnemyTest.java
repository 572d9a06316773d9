/*
 * Checks enemy deaths in mission one, entered through Phone.play(0) before every test: one test
 * spawns a soldier in front of the player and shoots it with the select key, the other kills the
 * boss after marking the wave sections opened. Each edit to the scene or the actors is made while
 * updates are paused, and the game is then resumed to act on it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import org.junit.Before;
import org.junit.Test;

public class EnemyTest {

	private Object scene;

	@Before
	public void mission1() throws Exception {
		Phone.play(0);
		scene = Phone.get("scene");
	}

	@Test
	public void anEnemyShotToDeathScoresFreesItsSlotAndEndsTheSection() throws Exception {
		// The first gate comes into view: the wave section starts.
		Phone.put(scene, "gateReached", Boolean.TRUE);
		Phone.frames(1);
		Phone.pause();
		// With one kill left, the single soldier spawned below is enough to end the section.
		Phone.set("killsLeft", new Byte((byte) 1));
		Object player = Phone.actor(0);
		int slot = -1;
		// Scanning down from the last slot finds the highest slot in state 11, the state a dead
		// actor is left in, and the soldier is expected to land there.
		for (int i = Array.getLength(Phone.get("actors")) - 1; slot < 0; i--) {
			if (Phone.number(Phone.actor(i), "state") == 11) {
				slot = i;
			}
		}
		// A soldier of the wave (template 5) right in front of the player, who faces right.
		Phone.call("spawnEnemy", new Class[] { byte.class, byte.class, byte.class, byte.class, byte.class, int.class, int.class, int.class, byte.class },
				new Object[] { new Byte((byte) 5), new Byte((byte) 1), new Byte((byte) 4), new Byte((byte) 2), new Byte((byte) 0),
						new Integer(Phone.number(player, "posX") + 50), new Integer(Phone.number(player, "posY")), new Integer(10), new Byte((byte) 0) });
		// The spawned soldier must be in that slot with category 2.
		Object soldier = Phone.actor(slot);
		assertEquals(2, Phone.number(soldier, "category"));
		int kills = Phone.number("killScore");
		Phone.set("active", Boolean.TRUE);
		// Key code -5 is select; the loop then waits up to 200 frames for the soldier to reach
		// state 11.
		Phone.press(-5);
		for (int i = 0; i < 200 && Phone.number(soldier, "state") != 11; i++) {
			Phone.frames(1);
		}
		Object shots = Phone.get("actorShots");
		assertEquals(11, Phone.number(soldier, "state"));
		assertFalse(((Boolean) Phone.of(soldier, "visible")).booleanValue());
		assertTrue(Phone.number("shootingScore") > 0);
		// A kill adds exactly 300 to killScore, while the hits alone raise shootingScore above
		// zero.
		assertEquals(kills + 300, Phone.number("killScore"));
		// Twelve more frames let the scene close the finished section and queue the next gate to
		// open.
		Phone.frames(12);
		assertFalse(((Boolean) Phone.of(scene, "gateReached")).booleanValue());
		assertTrue(((Boolean) Phone.of(scene, "openGatePending")).booleanValue());
	}

	@Test
	public void clearingTheLastSectionAndTheBossShowsTheResult() throws Exception {
		Phone.pause();
		// Three opened sections are taken as all of mission one's waves, so the boss's death alone
		// ends the mission.
		Phone.put(scene, "gatesOpened", new Byte((byte) 3));
		Object boss = null;
		// Slot 0 is the player; the first actor of category 4 found after it is the boss.
		for (int i = 1; boss == null; i++) {
			if (Phone.number(Phone.actor(i), "category") == 4) {
				boss = Phone.actor(i);
			}
		}
		Phone.put(boss, "hitPoints", new Integer(0));
		Phone.put(boss, "state", new Byte((byte) 1));
		Phone.set("active", Boolean.TRUE);
		Phone.until(12, 100);
		// The boss adds 600 to bossScore, and its slot goes to state 11.
		assertEquals(600, Phone.number("bossScore"));
		assertEquals(11, Phone.number(boss, "state"));
	}
}

