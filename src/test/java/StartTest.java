/*
 * Launches the game, checks that it opens in gameState 0, then awaits state 1 with a bound of 200.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

	@Test
	public void theGameLeavesTheLogosForTheMusicPrompt() throws Exception {
		Phone.start();
		assertEquals(0, Phone.number("gameState"));
		Phone.until(1, 200);
	}
}
