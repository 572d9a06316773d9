import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * An animated sprite read from a .sprite resource. It has no position of its own: every method
 * that places it takes the anchor, the bottom centre of the sprite, from the caller.
 * <p>
 * A frame is a region of the image plus the offset of that region's top-left corner from the
 * anchor. Frames 0, 1 and 2 also serve as the whole, body and hit boxes. An action is a list of
 * frames played in order, one step a tick; each facing is its own action.
 * <p>
 * The .sprite layout, big-endian: short F, then F times {sx, sy, w, h, ox, oy} as shorts; short
 * A, then A times {short n, then n frame indexes as shorts}.
 */
public class Mover {

	private Image image;
	private short[] frames;
	private short[][] actions;
	public int actionIndex;
	public int frameIndex;

	public Mover(String resourcePath, Image image) {
		this.image = image;
		DataInputStream in = new DataInputStream(getClass().getResourceAsStream(resourcePath));
		try {
			// The file holds six shorts per frame, so this array is six times the frame count, and
			// frame f's fields start at f * 6: sx, sy, w, h, ox, oy.
			frames = new short[in.readShort() * 6];
			for (int i = 0; i < frames.length; i++) {
				frames[i] = in.readShort();
			}
			actions = new short[in.readShort()][];
			for (int a = 0; a < actions.length; a++) {
				actions[a] = new short[in.readShort()];
				for (int i = 0; i < actions[a].length; i++) {
					actions[a][i] = in.readShort();
				}
			}
			in.close();
		} catch (IOException e) {
			// On a read error the message is only logged, so the tables keep whatever was read
			// before it.
			Log.log(resourcePath + ": " + e);
		}
	}

	/**
	 * Shares the image and the tables; the copy starts at action 0, step 0.
	 */
	public Mover(Mover mover) {
		// The copy reads the same arrays as the original, so changing a table in place changes
		// both. Its action and step start at 0 because the int fields are not copied.
		image = mover.image;
		frames = mover.frames;
		actions = mover.actions;
	}

	/**
	 * Another action starts from its first step; the current one keeps running.
	 */
	public void setAction(int action) {
		// This check is what lets a caller set the same action every tick without restarting its
		// animation.
		if (action != actionIndex) {
			actionIndex = action;
			frameIndex = 0;
		}
	}

	public void setFrame(int step) {
		// Takes a step of the current action, not a frame number. It is not checked against
		// getFrameCount.
		frameIndex = step;
	}

	public int getFrameCount() {
		return actions[actionIndex].length;
	}

	public void advanceFrame() {
		// The step wraps to 0 after the last one: a three-step action goes 0, 1, 2, 0.
		if (++frameIndex >= getFrameCount()) {
			frameIndex = 0;
		}
	}

	public int getFrameWidth(int frame) {
		// Takes a frame number, not a step of the action.
		return frames[frame * 6 + 2];
	}

	public int getFrameHeight(int frame) {
		return frames[frame * 6 + 3];
	}

	public int getFrameLeft(int x, int frame) {
		// The offset is usually negative: with ox -5, an anchor at x 100 gives a left edge of 95.
		return x + frames[frame * 6 + 4];
	}

	public int getFrameTop(int y, int frame) {
		return y + frames[frame * 6 + 5];
	}

	/**
	 * True when the given frame, placed at the anchor (x, y), overlaps the rectangle; rectangles
	 * that only touch do not overlap. The last argument is not used.
	 */
	public boolean collidesWith(int x, int y, int rx, int ry, int rw, int rh, int frame, int unused) {
		int left = getFrameLeft(x, frame);
		int top = getFrameTop(y, frame);
		return left < rx + rw && rx < left + getFrameWidth(frame)
				&& top < ry + rh && ry < top + getFrameHeight(frame);
	}

	public void draw(Graphics g, int x, int y) {
		// Maps the current step to its frame number, then to the first of that frame's six shorts.
		int f = actions[actionIndex][frameIndex] * 6;
		// The anchor is top-left here, so the offset alone places the region relative to the
		// sprite's bottom centre.
		g.drawRegion(image, frames[f], frames[f + 1], frames[f + 2], frames[f + 3], Sprite.TRANS_NONE,
				x + frames[f + 4], y + frames[f + 5], Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Sprites keep no shared state beyond their own tables, so there is nothing to free here.
	 */
	public static void release() {
	}
}
