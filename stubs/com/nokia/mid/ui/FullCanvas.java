// Stand-in for the Nokia UI API's FullCanvas (com.nokia.mid.ui), which no registry serves.
// Only what the game uses: a Canvas that takes the whole screen, with no soft-key label area.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Lacks the soft-key constants that Nokia's FullCanvas defines.
 */
public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
