/*
 * Starts the MIDlet once in the headless emulator and keeps its canvas and world in static fields
 * shared by every test. Each test sets the world's state, menu item, well or piece by hand, sends
 * key presses and frames through the canvas, and checks state, score or well rows. Tests run in
 * name order, which keeps zExitEndsTheMidlet, whose quit ends the shared MIDlet, last.
 */
import static org.junit.Assert.*;

import com.nokia.mid.appl.gala.Localizer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/*
 * Starts the MIDlet in the headless emulator as the phone does, then drives frames and keys
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GalaxyBallsMIDletTest {
	static GalaxyBallsMIDlet midlet;
	static GameCanvas canvas;
	static GameWorld world;
	
	@BeforeClass
	public static void start() throws Exception
	{
		Headless.main(new String[]{"--usesystemclassloader", "GalaxyBallsMIDlet"});
		midlet=(GalaxyBallsMIDlet)MIDletBridge.getCurrentMIDlet();
		canvas=midlet.canvas;
		world=canvas.world;
		// Polls up to 50 times at 100 ms, giving the display about five seconds to show the
		// canvas.
		for (int i=0;i<50 && canvas.display.getCurrent()==null;i++)
			Thread.sleep(100);
		assertSame(canvas, canvas.display.getCurrent());
		assertEquals(1, world.state);
		midlet.pauseApp();
		Thread.sleep(200);
	}
	
	static void frame()
	{
		canvas.paint(Image.createImage(canvas.getWidth(), canvas.getHeight()).getGraphics());
	}
	
	static void press(int key)
	{
		canvas.keyPressed(key);
		canvas.keyReleased(key);
	}
	
	/**
	 * The returned array is the fresh well, so writes to it shape the board before a drop.
	 */
	static int[][] newGame()
	{
		world.state=2;
		world.menuItem=1;
		press(Canvas.KEY_NUM6);
		return world.well;
	}
	
	/**
	 * Lands the piece where it stands, as the down key does when it can't fall.
	 */
	static void drop(int[] piece,int x,int y)
	{
		world.piece=piece;
		world.pieceX=x;
		world.pieceY=y;
		press(Canvas.KEY_NUM5);
	}
	
	static String row(int y)
	{
		StringBuffer s=new StringBuffer();
		for (int x=0;x<6;x++)
			s.append(world.well[x][y]);
		return s.toString();
	}
	
	@Test
	public void startShowsTitleThenAnyKeyOpensMenu()
	{
		world.state=1;
		frame();
		press(Canvas.KEY_POUND);
		assertEquals(2, world.state);
	}
	
	@Test
	public void menuMovesAndOpensEntries()
	{
		world.state=2;
		world.menuItem=0;
		world.resumeState=0;
		press(Canvas.KEY_NUM6);
		assertEquals(2, world.state);
		press(Canvas.KEY_NUM8);
		press(Canvas.KEY_NUM8);
		press(Canvas.KEY_NUM6);
		assertEquals(3, world.state);
		frame();
		press(-7);
		assertEquals(2, world.state);
		press(canvas.getKeyCode(Canvas.UP));
		world.score=5;
		press(Canvas.KEY_NUM6);
		assertEquals(4, world.state);
		assertEquals(0, world.score);
	}
	
	@Test
	public void pauseAndResume()
	{
		newGame();
		press(-6);
		assertEquals(2, world.state);
		press(-7);
		press(Canvas.KEY_NUM2);
		press(Canvas.KEY_NUM6);
		assertEquals(0, world.state);
		frame();
		world.redrawAll=false;
		press(-6);
		assertEquals(4, world.state);
		assertTrue(world.redrawAll);
		canvas.hideNotify();
		assertEquals(2, world.state);
		assertEquals(4, world.resumeState);
	}
	
	@Test(timeout=5000)
	public void textsComeFromLangFile()
	{
		assertEquals("Continue", Localizer.getString(2));
		assertEquals("Best 7", Localizer.getFormattedString(1, new String[]{"7"}));
		assertEquals("Score 30  Best 90", Localizer.getFormattedString(12, new String[]{"30", "90"}));
		assertEquals("x<%U>y", Localizer.replace("x%Uy", "%U", "<%U>"));
	}
	
	@Test
	public void soundWorkerTakesRequest() throws Exception
	{
		Thread.sleep(1000);
		world.sound.requestTrack(13);
		for (int i=0;i<30 && world.sound.pendingTrack!=-1;i++)
			Thread.sleep(100);
		assertEquals(-1, world.sound.pendingTrack);
	}
	
	@Test
	public void playClearsLineAndScores()
	{
		int[][] w=newGame();
		w[4][12]=w[5][12]=1;
		world.piece=new int[]{2, 1, 3};
		press(Canvas.KEY_NUM6);
		press(Canvas.KEY_NUM2);
		// Ten falls take pieceY from 0 to 10 and the eleventh press lands; the cycled piece
		// {3,2,1} puts its 1 on the floor next to the two 1s, scoring 10 × combo 1 × level 1 × 3
		// balls = 30.
		for (int i=0;i<11;i++)
			press(Canvas.KEY_NUM5);
		assertEquals(30, world.score);
		assertEquals("000200", row(12));
		frame();
	}
	
	@Test
	public void chainIsSecondComboScoringDouble()
	{
		int[][] w=newGame();
		w[2][12]=2;
		w[0][11]=w[1][11]=1;
		w[0][12]=4;
		w[1][12]=5;
		// Row 11 reads 1,1,1 for 30; the column-2 2s then drop onto the floor 2 for a vertical
		// three in combo 2, 10 × 2 × 3 = 60.
		drop(new int[]{2, 2, 1}, 2, 9);
		assertEquals(30+60, world.score);
		assertEquals("450000", row(12));
	}
	
	@Test
	public void specialsRemoveWhatTheyShould()
	{
		int[][] w=newGame();
		w[0][12]=w[2][12]=w[4][12]=3;
		w[5][12]=1;
		// The star sits on a 3, so every 3 goes with it and the 4 drops to the floor.
		drop(new int[]{1, 4, 6}, 2, 9);
		assertEquals("004001", row(12));
		w=newGame();
		w[0][12]=1;
		w[0][11]=3;
		w[5][12]=2;
		// The lightning lies in row 12 and empties it, so the 3s and the 4 each drop a row.
		drop(new int[]{3, 4, 7}, 2, 10);
		assertEquals("304000", row(12));
		w=newGame();
		w[1][12]=w[3][12]=w[4][12]=5;
		w[1][11]=4;
		// The bomb at (2,12) clears columns 1 to 3 of rows 11 and 12; the piece's 1 then falls to
		// the floor.
		drop(new int[]{1, 2, 8}, 2, 10);
		assertEquals("001050", row(12));
		assertEquals("000000", row(11));
	}
	
	@Test
	public void levelRisesAfterThirtyBalls()
	{
		int[][] w=newGame();
		world.cleared=28;
		w[0][12]=w[1][12]=1;
		// Three more balls make 31 cleared, and 31 / 30 = 1 reaches level 1, so level becomes 2.
		drop(new int[]{3, 4, 1}, 2, 10);
		assertEquals(2, world.level);
	}
	
	@Test
	public void blockedPieceEndsGameAndSetsBest()
	{
		int[][] w=newGame();
		for (int y=0;y<13;y++)
			w[2][y]=1+y%2;
		world.score=50;
		world.best=10;
		world.resumeState=4;
		// Alternating 1 and 2 fills column 2 without a line, so the next piece cannot fit at the
		// top.
		drop(new int[]{3, 4, 5}, 0, 10);
		assertEquals(1, world.state);
		assertEquals(50, world.best);
		assertFalse(world.resumeState==4);
		frame();
	}
	
	@Test
	public void zExitEndsTheMidlet()
	{
		world.state=2;
		world.menuItem=2;
		press(Canvas.KEY_NUM8);
		press(Canvas.KEY_NUM6);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
