/*
 * Builds the canvas once, makes it current and starts its loop when the platform starts the app,
 * and stops that loop on pause, destroy or quit.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/*
 * MIDlet entry
 */
public class GalaxyBallsMIDlet extends MIDlet {
	public GameCanvas canvas=null;
	public GalaxyBallsMIDlet()
	{
		canvas=new GameCanvas(this, Display.getDisplay(this));
	}
	
	public void startApp()
	{
		Display.getDisplay(this).setCurrent(canvas);
		canvas.startLoop();
	}
	
	public void pauseApp()
	{
		canvas.stopLoop();
	}
	
	public void destroyApp(boolean unconditional)
	{
		canvas.stopLoop();
	}
	
	void quit()
	{
		destroyApp(false);
		notifyDestroyed();
	}
}
