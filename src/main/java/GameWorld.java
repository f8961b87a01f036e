import com.nokia.mid.appl.gala.Localizer;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/*
 * Game state and screens: title, menu, instructions, pause and the well of falling balls
 */
class GameWorld {
	/**
	 * Ids of the texts in lang.xx; the four menu entries start at CONTINUE, the instruction lines
	 * at HELP.
	 */
	private static final int PRESS_KEY=0, BEST=1, CONTINUE=2, BACK=6, PAUSED=7, MENU=8, SCORE=9, LEVEL=10, GAME_OVER=11, FINAL_SCORE=12, HELP=13;
	private static final int TOP_CENTRE=Graphics.TOP|Graphics.HCENTER;
	/**
	 * Colour of each kind of ball: 1 to 5 plain, 6 star, 7 lightning, 8 bomb.
	 */
	private static final int[] colours={0, 0xff2020, 0x20c020, 0x4060ff, 0xffe020, 0xc040ff, 0xffffff, 0x40ffff, 0x909090};
	public final int boardWidth=176, boardHeight=208;
	public int state=1, resumeState=0, menuItem=1;
	public boolean redrawAll=false, upHeld=false, downHeld=false, leftHeld=false, rightHeld=false, over=false;
	private final GameCanvas canvas;
	final SoundManager sound;
	private final Random random=new Random();
	/**
	 * well[column][row], row 0 at the top; the piece's balls run from its top at pieceY down.
	 */
	int[][] well=new int[6][13];
	int[] piece=new int[3];
	int pieceX=2, pieceY=0, frame=0, score=0, level=1, best=0, cleared=0;
	
	public GameWorld(GameCanvas canvas)
	{
		this.canvas=canvas;
		sound=new SoundManager();
		sound.requestTrack(0);
	}
	
	/**
	 * Only a game in play is worth resuming; from any other state resumeState keeps what it had.
	 */
	public void pauseFrom(int s)
	{
		if (s==4)
			resumeState=s;
	}
	
	public void halt()
	{
		pauseFrom(state);
		state=2;
	}
	
	public void release()
	{
		sound.stop();
	}
	
	public void leaveScreen()
	{
		sound.stop();
	}
	
	public void navigateUp()
	{
		keypadUp();
	}
	
	public void keypadUp()
	{
		if (state==4)
		{
			cycle();
			upHeld=true;
		}
		else
			menuItem=(menuItem+3)%4;
	}
	
	public void moveDown()
	{
		if (state==4)
		{
			fall();
			downHeld=true;
		}
		else
			menuItem=(menuItem+1)%4;
	}
	
	public void moveLeft()
	{
		if (state==4)
		{
			shift(-1);
			leftHeld=true;
		}
	}
	
	/**
	 * In the menu, opens the highlighted entry.
	 */
	public void moveRight()
	{
		if (state==4)
		{
			shift(1);
			rightHeld=true;
		}
		else if (menuItem==0)
		{
			if (resumeState==4)
				state=0;
		}
		else if (menuItem==1)
		{
			well=new int[6][13];
			score=cleared=0;
			level=1;
			state=4;
			newPiece();
		}
		else if (menuItem==2)
			state=3;
		else
			canvas.midlet.quit();
	}
	
	/**
	 * The well's cell, or -1 outside it.
	 */
	private int at(int x,int y)
	{
		// Columns run 0 to 5 and rows 0 to 12, the size of well; walls and floor read as -1, so
		// they never count as free or as a colour.
		return x<0 || x>5 || y<0 || y>12 ? -1 : well[x][y];
	}
	
	private boolean fits(int x,int y)
	{
		// The piece stands in rows y to y+2 of one column; every cell must be empty.
		return at(x,y)==0 && at(x,y+1)==0 && at(x,y+2)==0;
	}
	
	private void shift(int d)
	{
		if (fits(pieceX+d,pieceY))
			pieceX+=d;
	}
	
	private void cycle()
	{
		// Rotates the colours down one place with wrap: {a, b, c} becomes {c, a, b}.
		int b=piece[2];
		piece[2]=piece[1];
		piece[1]=piece[0];
		piece[0]=b;
		sound.requestTrack(13);
	}
	
	private void fall()
	{
		if (fits(pieceX,pieceY+1))
			pieceY++;
		else
			land();
	}
	
	private void take(int x,int y)
	{
		// Only balls count, so empty cells, cells outside the well and cells already taken add
		// nothing to cleared.
		if (at(x,y)>0)
		{
			well[x][y]=0;
			cleared++;
		}
	}
	
	private void newPiece()
	{
		pieceX=2;
		pieceY=0;
		for (int i=0;i<3;i++)
			piece[i]=1+random.nextInt(5);
		// One piece in 16 gets one of its balls replaced by a special, 6 to 8.
		if (random.nextInt(16)==0)
			piece[random.nextInt(3)]=6+random.nextInt(3);
		if (!fits(2,0))
		{
			if (score>best)
			{
				best=score;
				sound.requestTrack(2);
			}
			else
				sound.requestTrack(3);
			over=true;
			// resumeState leaves 4 too, so the Continue entry stays grey and does nothing.
			state=resumeState=1;
		}
	}
	
	/**
	 * Fixes the piece in the well, lets its special act, then clears lines of three until none
	 * is left, each round one combo more.
	 */
	private void land()
	{
		// All three balls are written before any special acts, so a star can take the colour of a
		// piece-mate below it.
		int before=cleared, combo=0, n;
		for (int i=0;i<3;i++)
			well[pieceX][pieceY+i]=piece[i];
		for (int i=0;i<3;i++)
		{
			int x=pieceX, y=pieceY+i, k=piece[i];
			if (k==6)
			{
				// On the floor c is -1 and matches nothing; the star itself is taken below.
				int c=at(x,y+1);
				for (int a=0;a<6;a++)
					for (int b=0;b<13;b++)
						if (well[a][b]==c)
							take(a,b);
			}
			else if (k==7)
			{
				for (int a=0;a<6;a++)
					take(a,y);
			}
			else if (k==8)
			{
				for (int a=-1;a<2;a++)
					for (int b=-1;b<2;b++)
						take(x+a,y+b);
				canvas.vibrate();
			}
			if (k>5)
			{
				// take skips a special already removed by an earlier one, so cleared counts it
				// once.
				take(x,y);
				sound.requestTrack(k-2);
			}
		}
		do
		{
			// Packs each column to the bottom: z is the lowest free row, so balls freed by the
			// last clear fall before the next scan.
			for (int x=0;x<6;x++)
				for (int y=12,z=12;y>=0;y--)
					if (well[x][y]>0)
					{
						int c=well[x][y];
						well[x][y]=0;
						well[x][z--]=c;
					}
			// Marks every line first, so crossing lines go together.
			boolean[][] hit=new boolean[6][13];
			for (int x=0;x<6;x++)
				for (int y=0;y<13;y++)
					for (int d=0;d<4;d++)
					{
						// Directions: 0 is (1,0), 1 is (0,-1), 2 is (1,1), 3 is (1,-1); each line
						// of three is found from its left or lower end.
						int dx=d==1 ? 0 : 1, dy=d==0 ? 0 : d==2 ? 1 : -1, c=well[x][y];
						if (c>0 && at(x+dx,y+dy)==c && at(x+2*dx,y+2*dy)==c)
							hit[x][y]=hit[x+dx][y+dy]=hit[x+2*dx][y+2*dy]=true;
					}
			n=cleared;
			for (int x=0;x<6;x++)
				for (int y=0;y<13;y++)
					if (hit[x][y])
						take(x,y);
			n=cleared-n;
			if (n>0)
			{
				combo++;
				// Each round multiplies by its combo: three balls at level 1 give 30, then three
				// more in the chain give 60.
				score+=10*combo*level*n;
				// Combos 1 to 5 pick tracks 11 down to 7; longer chains stay on 7.
				sound.requestTrack(12-Math.min(combo,5));
			}
		} while (n>0);
		// Specials also raise cleared, so track 12 plays only when nothing at all was removed.
		if (cleared==before)
			sound.requestTrack(12);
		if (cleared/30>=level)
		{
			// For example, 31 balls cleared gives level 2.
			level=1+cleared/30;
			sound.requestTrack(1);
		}
		newPiece();
	}
	
	/**
	 * One frame of play: held moves repeat every 4th frame, and the piece falls every
	 * (11 - level) frames, or every frame while down is held.
	 */
	private void step()
	{
		if (++frame%4==0)
		{
			if (leftHeld)
				shift(-1);
			if (rightHeld)
				shift(1);
			if (upHeld)
				cycle();
		}
		// The fall interval is 10 frames at level 1 and one frame from level 10 up.
		if (downHeld || frame%Math.max(1,11-level)==0)
			fall();
	}
	
	private static String format(int id,int value)
	{
		return Localizer.getFormattedString(id, new String[]{String.valueOf(value)});
	}
	
	private void ball(Graphics g,int kind,int x,int y)
	{
		if (kind>0)
		{
			g.setColor(colours[kind]);
			g.fillArc(x*16+1, y*16+1, 14, 14, 0, 360);
		}
	}
	
	/**
	 * The only per-frame call; the canvas has already translated g to the board.
	 */
	public void draw(Graphics g)
	{
		g.setColor(0);
		if (redrawAll)
		{
			g.fillRect(-g.getTranslateX(), -g.getTranslateY(), canvas.screenWidth, canvas.screenHeight);
			redrawAll=false;
		}
		// Play advances before drawing, so each frame shows the state after its move.
		if (state==4)
			step();
		g.fillRect(0, 0, boardWidth, boardHeight);
		if (state==0 || state==4)
		{
			g.setColor(0x202040);
			// 96 pixels is the six 16-pixel columns of the well.
			g.fillRect(0, 0, 96, boardHeight);
			for (int x=0;x<6;x++)
				for (int y=0;y<13;y++)
					ball(g, well[x][y], x, y);
			for (int i=0;i<3;i++)
				ball(g, piece[i], pieceX, pieceY+i);
			g.setColor(0xffffff);
			g.drawString(format(SCORE, score), 136, 10, TOP_CENTRE);
			g.drawString(format(LEVEL, level), 136, 40, TOP_CENTRE);
			g.drawString(format(BEST, best), 136, 70, TOP_CENTRE);
			if (state==0)
			{
				g.drawString(Localizer.getString(PAUSED), 48, 90, TOP_CENTRE);
				g.drawString(Localizer.getString(CONTINUE), 0, boardHeight, Graphics.BOTTOM|Graphics.LEFT);
				g.drawString(Localizer.getString(MENU), boardWidth, boardHeight, Graphics.BOTTOM|Graphics.RIGHT);
			}
		}
		else if (state==1)
		{
			g.setColor(0xffffff);
			if (over)
			{
				g.drawString(Localizer.getString(GAME_OVER), 88, 60, TOP_CENTRE);
				g.drawString(Localizer.getFormattedString(FINAL_SCORE, new String[]{String.valueOf(score), String.valueOf(best)}), 88, 80, TOP_CENTRE);
			}
			else
				g.drawString(format(BEST, best), 88, 80, TOP_CENTRE);
			g.drawString(Localizer.getString(PRESS_KEY), 88, 140, TOP_CENTRE);
		}
		else if (state==2)
		{
			for (int i=0;i<4;i++)
			{
				if (i==menuItem)
				{
					g.setColor(0x3040a0);
					g.fillRect(28, 48+i*24, 120, 20);
				}
				// Continue is greyed unless a game in play was left for the menu.
				g.setColor(i==0 && resumeState!=4 ? 0x808080 : 0xffffff);
				g.drawString(Localizer.getString(CONTINUE+i), 88, 50+i*24, TOP_CENTRE);
			}
		}
		else
		{
			g.setColor(0xffffff);
			for (int i=0;i<5;i++)
				g.drawString(Localizer.getString(HELP+i), 88, 30+i*20, TOP_CENTRE);
			g.drawString(Localizer.getString(BACK), boardWidth, boardHeight, Graphics.BOTTOM|Graphics.RIGHT);
		}
	}
}
