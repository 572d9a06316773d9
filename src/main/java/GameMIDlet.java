/*
 * The MIDlet entry point: the constructor builds the single GameCanvas, keeps it in a static field
 * for other code, and makes it the current display. The lifecycle calls then log memory, turn
 * music off on pause, or end the application.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet
{
	public static GameCanvas gameCanvas;
	public static boolean mNeedTwoZip = true;

	public GameMIDlet()
	{
		Log.log("Total Memory = "+(Runtime.getRuntime().totalMemory()/1024)+"(K byte)");
		// mNeedTwoZip stays true unless total memory in kilobytes (the shift by 10 divides by
		// 1024) equals exactly one of two values.
		if( (Runtime.getRuntime().totalMemory()>>10) == 7812 )
			mNeedTwoZip = false;
		if( (Runtime.getRuntime().totalMemory()>>10) == 5056 )
			mNeedTwoZip = false;
		gameCanvas = new GameCanvas(this);
		Display.getDisplay(this).setCurrent(gameCanvas);
	}

	public final void startApp()
	{
		Log.log("App Start Free Memory = "+(Runtime.getRuntime().freeMemory()/1024)+"(K byte)");
	}

	public final void pauseApp()
	{
		// The music setting is changed before the music is paused and released, so the music is
		// already off (setting 1) when it resumes.
		gameCanvas.musicSetting = 1;
		gameCanvas.pauseMusic();
		gameCanvas.releaseMusic();
	}

	public final void destroyApp( boolean unconditional )
	{
	    Log.log("App End Free Memory = "+(Runtime.getRuntime().freeMemory()/1024)+"(K byte)");
		this.notifyDestroyed();
	}

	public final void exit()
	{
		GameCanvas.releaseMemory();
		Display.getDisplay(this).setCurrent(null);
		destroyApp(true);
	}
}
