/*
 * Runs the game's frame loop on its own thread and routes painting and key input into the shared
 * GameWorld. The loop repaints about every frameDelay milliseconds until stopLoop clears
 * gameThread, and paint centers the world's board on the screen before drawing it. Key presses are
 * dispatched on world.state: softkeys act in states 0 and 3, any key leaves state 1, and in other
 * states keys move or pause the play. Leaving the screen pauses the world the same way the
 * softkeys do.
 */
import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/*
 * Main game canvas
 */
class GameCanvas extends Canvas implements Runnable {
	public final GalaxyBallsMIDlet midlet;
	public final Display display;
	public final GameWorld world;
	/**
	 * Volatile because stopLoop writes it from the platform thread while run compares it each
	 * frame; a new thread from startLoop also ends the old loop.
	 */
	private volatile Thread gameThread=null;
	/**
	 * Softkey codes.
	 */
	private final int leftSoftKey=-6, rightSoftKey=-7;
	public int frameDelay=60, screenWidth=0, screenHeight=0;
	
	public GameCanvas(GalaxyBallsMIDlet midlet,Display display)
	{
		super();
		setFullScreenMode(true);
		screenWidth=this.getWidth();
		screenHeight=this.getHeight();
		this.midlet=midlet;
		this.display=display;
		this.world=new GameWorld(this);
	}
	
	protected void showNotify() {
		if (this.world!=null) {
			DeviceControl.setLights(0, 100);
			this.world.redrawAll=true;
		}
	}
	
	protected void hideNotify() {
		if (this.world!=null) {
			this.world.pauseFrom(this.world.state);
			this.world.state=2;
		}
	}
	
	public synchronized void startLoop()
	{
		this.gameThread=new Thread(this);
		gameThread.start();
	}
	
	public synchronized void stopLoop()
	{
		this.world.halt();
		this.world.release();
		this.gameThread=null;
	}
	
	public void vibrate() {
		 try {
     		if (!display.vibrate(200) ) {
     			//there is no vibration effect on this mobile 
     			System.out.println("No vibration available!");
     		}
     	} catch (IllegalArgumentException ex) {
        	// vibrationTime is either negative or greater than the maximum allowed time
         	ex.printStackTrace(); 
     	}
	}
	
	/*
 	 * Main game loop
 	 */
	public void run()
	{
		Thread thread=Thread.currentThread();
		try
		{
			while(thread==gameThread)
			{
				long timeBegin=System.currentTimeMillis();
				// Only requests a repaint, so the timing below measures the request, not the
				// drawing, and the wait fills the rest of the frameDelay slot.
				this.repaint(0,0,this.getWidth(),this.getHeight());
				long timeElapsed=(System.currentTimeMillis()-timeBegin);
				if (timeElapsed<frameDelay) {
					synchronized(this) {
						this.wait(frameDelay-timeElapsed);
					}
				}
			}
		}
		catch (Exception e)
		{}
	}
	
	public void paint(Graphics g)
	{
		// Translate is cumulative, so the current offset is subtracted first; e.g. a 240 wide
		// screen and 176 wide board give a left margin of (240-176)>>1 = 32.
		g.translate(((screenWidth - world.boardWidth) >> 1) - g.getTranslateX(), ((screenHeight - world.boardHeight) >> 1) - g.getTranslateY());
		world.draw(g);
	}
	
	protected void keyReleased(int keyCode)
	{
		// Any released key clears all four held flags at once.
		this.world.upHeld=false;
		this.world.downHeld=false;
		this.world.leftHeld=false;
		this.world.rightHeld=false;
	}
	
	protected void keyPressed(int keyCode)
	{
		if (world.state==0) {
			if (keyCode==rightSoftKey) {
				world.state=2;
			}
			else if (keyCode==leftSoftKey) {
				world.state=world.resumeState;
				world.redrawAll=true;
			}
		}
		else if (world.state==3) {
			if (keyCode==rightSoftKey)
				world.state=2;
		}
		else if (world.state==1) {
			world.leaveScreen();
			world.state=2;
		}
		else
		{
			switch (keyCode)
			{
			case rightSoftKey:
			case leftSoftKey:
				this.world.pauseFrom(this.world.state);
				this.world.state=2;
				break;
			case Canvas.KEY_NUM5:case Canvas.KEY_NUM8:
				this.world.moveDown();
				break;
			case Canvas.KEY_NUM2:
				this.world.keypadUp();
				break;
			case Canvas.KEY_NUM6:
				this.world.moveRight();
				break;
			case Canvas.KEY_NUM4:
				this.world.moveLeft();
				break;
			default:
				switch (getGameAction(keyCode))
				{
				case Canvas.UP:
					this.world.navigateUp();
					break;
				case Canvas.DOWN:
					this.world.moveDown();
					break;
				case Canvas.LEFT:
					this.world.moveLeft();
					break;
				case Canvas.RIGHT:
					this.world.moveRight();
					break;
				}
			}
		}
	}
}
