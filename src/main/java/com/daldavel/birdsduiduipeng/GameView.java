/*
 * Runs a match-three board inside an Android View: a BODY_W by BODY_H grid of tile values, where 0
 * is empty and 1..8 pick block[0..7], is animated through swaps, clears and falls, then drawn.
 * run() is the loop: each tick calls logic(), invalidates, and reposts itself, so onDraw paints
 * from the shared body, tempMove, clear and moveFrame state. Touch and D-pad input pick a cell
 * and, through the move methods and setExchange, swap it with a neighbour. logic() then looks for
 * lines, swaps back if none formed, and repeats drop-and-check until the board settles, passing
 * each cleared cell to bomb.add and adding to the static score counters.
 */
package com.daldavel.birdsduiduipeng;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;

public class GameView extends View implements Runnable {

	final static int ST_PLAYING		= 2;	//游戏中
	/**
	 * Only ST_PLAYING is handled by onDraw; any other value draws nothing.
	 */
	static int gameState			= ST_PLAYING;
	public static int SCREEN_W		= 320;
	public static int SCREEN_H		= 480;

	/**
	 * caseWidth and BODY_H are only defaults; the constructor replaces them from the loaded
	 * bitmaps, while BODY_W stays 7.
	 */
	static int caseWidth			= 40;
	static int BODY_W				= 7;
	static int BODY_H				= 9;

	Paint paint						= new Paint();//画笔
	Random random					= new Random();//随机数

	final int moveSpeed				= 10;//移动速度
	final int clearFrameMax			= 4;//动画帧数
	final int moveFrameMax			= 4;//移动动画帧数
	/**
	 * These counters are static, so every GameView instance shares them and they outlive a single
	 * view.
	 */
	public static int gameScore		= 0;//当前分数
	public static int continuous	= 0;//即时清楚个数
	public static int tempScore		= 0;//即时成绩
	
	final int blockCount			= 8;
	private Bitmap[] block			= new Bitmap[blockCount];//方块图片

	private Bitmap bg;
	private Bitmap bmTop;
	private Bitmap bmButtom;
	private Bitmap cursor1;
	private Bitmap cursor2;
	private Bitmap imgNum01;

	private boolean isTouch			= false;
	int currentX					= 0;
	int currentY					= 0;
	int selectedX;
	int selectedY;

	/**
	 * Shown score, which logic() moves toward gameScore a step at a time.
	 */
	int iDisScore;
	/**
	 * Tick counter shared by the drop, swap and swap-back animations; input is ignored while it is
	 * nonzero.
	 */
	int moveFrame;
	/**
	 * Indexed [column][row]; starts all zero, so with isDown true the first ticks fill the board
	 * from the top.
	 */
	int[][] body					= new int[BODY_W][BODY_H];//棋盘的大小
	/**
	 * Per-cell slide code laid out like a phone keypad around the cell: 1 from upper-left, 2 from
	 * above, 3 upper-right, 4 left, 6 right, 7 lower-left, 8 below, 9 lower-right; any other value
	 * means the tile is drawn in place.
	 */
	int[][] tempMove				= new int[BODY_W][BODY_H];
	int[][] clear					= new int[BODY_W][BODY_H];

	boolean isExchange;
	boolean isReExchange;
	boolean isClear;
	int clearFrame;
	boolean isSelected;
	boolean isDown					= true;

	int beginDrawX;
	int beginDrawY;
	Context context;

	Bomb bomb;
	private Sounds sounds;
	
	public GameView(Context con,int w,int h) {
		super(con);
		context = con;
		setFocusable(true);
		paint.setColor(Color.GRAY);
		paint.setTextSize(22);
		SCREEN_W = w;
		SCREEN_H = h;

		loadFP();
		// loadFP must run first, because tile size and row count come from the scaled bitmaps and
		// the grids are reallocated for the new BODY_H.
		caseWidth = block[0].getWidth();
		BODY_H = bg.getHeight() / caseWidth;
		body = new int[BODY_W][BODY_H];
		tempMove = new int[BODY_W][BODY_H];
		clear = new int[BODY_W][BODY_H];
		
		// Centres the board horizontally, e.g. (320 - 7*40) >> 1 = 20 px, and starts it just below
		// the top bar.
		beginDrawX = (SCREEN_W - BODY_W * caseWidth)>>1;
		beginDrawY = bmTop.getHeight();
		
		bomb = new Bomb(block, SCREEN_W, SCREEN_H);
		sounds = Sounds.getInstance(con);
	}

	/**
	 * On screens wider than 320, rate = SCREEN_W / bg width; e.g. 480 / 320 = 1.5 turns 40 px
	 * tiles into 60 px, while the top bar is stretched to full width at its own height and
	 * imgNum01 keeps its size.
	 */
	public void loadFP() {
		Resources r = this.getResources();
		bg			= BitmapFactory.decodeResource(r, R.drawable.bg);
		bmTop		= BitmapFactory.decodeResource(r, R.drawable.top);
		bmButtom	= BitmapFactory.decodeResource(r, R.drawable.buttom);
		cursor1		= BitmapFactory.decodeResource(r, R.drawable.cursor1);
		cursor2		= BitmapFactory.decodeResource(r, R.drawable.cursor2);
		imgNum01	= BitmapFactory.decodeResource(r, R.drawable.num01);
		block[0]	= BitmapFactory.decodeResource(r, R.drawable.star0);
		block[1]	= BitmapFactory.decodeResource(r, R.drawable.star1);
		block[2]	= BitmapFactory.decodeResource(r, R.drawable.star2);
		block[3]	= BitmapFactory.decodeResource(r, R.drawable.star3);
		block[4]	= BitmapFactory.decodeResource(r, R.drawable.star4);
		block[5]	= BitmapFactory.decodeResource(r, R.drawable.star5);
		block[6]	= BitmapFactory.decodeResource(r, R.drawable.star6);
		block[7]	= BitmapFactory.decodeResource(r, R.drawable.star7);
		
		if(SCREEN_W>320){
			float rate = ((float)SCREEN_W) / bg.getWidth();
			bmTop		= resizeImage(bmTop	   , SCREEN_W, bmTop.getHeight());
			bmButtom	= resizeImage(bmButtom    , rate);
			cursor1		= resizeImage(cursor1	  , rate);
			cursor2		= resizeImage(cursor2	  , rate);
			for(int i=0;i<block.length;i++){
				block[i] = resizeImage(block[i], rate);
			}
		} 
		// Whatever the width, bg is then fitted exactly between the two bars, which fixes BODY_H
		// in the constructor.
		if (bg.getWidth() != SCREEN_W || bg.getHeight() != SCREEN_H - bmTop.getHeight() - bmButtom.getHeight()) {
			bg = resizeImage(bg, SCREEN_W, SCREEN_H - bmTop.getHeight() - bmButtom.getHeight());
		}
	}
	
	/**
	 * 缩放图片方法
	 * @param inImg	原缩略图片
	 * @param rate	比例
	 * @return	Bitmap
	 */
	private Bitmap resizeImage(Bitmap inImg, float rate){
		// The int casts truncate, so scaled sizes round down.
		int hight = (int)(inImg.getHeight()*rate);
		int width = (int)(inImg.getWidth ()*rate);
		return Bitmap.createScaledBitmap(inImg, width, hight, true);
	}
	
	/**
	 * 缩放图片方法
	 * @param inImg	原缩略图片
	 * @param width	目标宽度
	 * @param hight	目标高度
	 * @return	Bitmap
	 */
	private Bitmap resizeImage(Bitmap inImg, int width, int hight){
		return Bitmap.createScaledBitmap(inImg,width, hight, true);
	}
	
	public void toState(int state) {
		gameState = state;
	}

	public void logic() {

		// Order matters: clear countdown, then frame advance, then drop, swap and swap-back, each
		// finishing only once moveFrame reaches moveFrameMax.
		bomb.move();
		if (iDisScore < gameScore) {
			// Adds half the gap plus one, so it never overshoots: 0 toward 30 goes 16, 24, 28, 30.
			iDisScore += ((gameScore - iDisScore) / 2 + 1);
		}
		if (isClear) {
			clearFrame++;
			// After clearFrameMax ticks the emptied cells start to fall.
			if (clearFrame >= clearFrameMax) {
				clearFrame = 0;
				isClear = false;
				isDown = doDown();
			}
		}
		if (isDown || isExchange || isReExchange) {
			moveFrame++;
		}
		if (isDown && moveFrame >= moveFrameMax) {
			moveFrame = 0;
			// Each call drops every gapped column by one row; once nothing is empty, the settled
			// board is checked again, which gives chain clears.
			isDown = doDown();
			if (!isDown) {
				isClear = checkClear();
			}
		}
		if (isExchange && moveFrame >= moveFrameMax) {
			moveFrame = 0;
			isExchange = false;
			tempMove = new int[BODY_W][BODY_H];
			// The swap animation is over; if it formed no line, the combo count resets and
			// doExchange swaps the same two cells back with the reverse animation.
			isClear = checkClear();
			if (!isClear) {
				setContinuous(0);
				isReExchange = true;
				doExchange();
			}
		}
		if (isReExchange && moveFrame >= moveFrameMax) {
			tempMove = new int[BODY_W][BODY_H];
			moveFrame = 0;
			isReExchange = false;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		switch (gameState) {
		case ST_PLAYING:
			paintPlaying(canvas);
			break;
		}
	}

	/**
	 * Drawn back to front: bars, background, tiles, score, cursor, then bomb effects.
	 */
	private void paintPlaying(Canvas canvas) {//绘制游戏&绘制地图
		canvas.drawColor(Color.BLACK);
		canvas.clipRect(0, 0, SCREEN_W, SCREEN_H);
		canvas.drawBitmap(bmTop, 0, 0, paint);
		canvas.drawBitmap(bmButtom, 0, SCREEN_H-bmButtom.getHeight(), paint);
		canvas.drawBitmap(bg, 0, beginDrawY, paint);

		int tempX;
		int tempY;
		for (int i = 0; i < tempMove.length; i++) {

			for (int j = 0; j < tempMove[i].length; j++) {
				switch (tempMove[i][j]) {
				default:
					// Empty cells hold 0, which paintBlock skips.
					if (clear[i][j] == 0) {
						paintBlock(canvas, body[i][j], i * caseWidth, j * caseWidth);
					}
					break;
				case 1:
					// Offset grows 10 px per tick toward the cell; e.g. i = 2, caseWidth 40,
					// moveFrame 2 gives tempX = 40 + 20 = 60.
					tempX = (i - 1) * caseWidth + moveFrame * moveSpeed;
					tempY = (j - 1) * caseWidth + moveFrame * moveSpeed;
					paintBlock(canvas, body[i][j], tempX, tempY);
					break;
				case 2:
					tempX = i * caseWidth;
					tempY = (j - 1) * caseWidth + moveFrame * moveSpeed;
					paintBlock(canvas, body[i][j], tempX, tempY);
					break;
				case 3:
					tempX = (i + 1) * caseWidth - moveFrame * moveSpeed;
					tempY = (j - 1) * caseWidth + moveFrame * moveSpeed;
					paintBlock(canvas, body[i][j], tempX, tempY);
					break;
				case 4:
					tempX = (i - 1) * caseWidth + moveFrame * moveSpeed;
					tempY = j * caseWidth;
					paintBlock(canvas, body[i][j], tempX, tempY);
					break;
				case 6:
					tempX = (i + 1) * caseWidth - moveFrame * moveSpeed;
					tempY = j * caseWidth;
					paintBlock(canvas, body[i][j], tempX, tempY);
					break;
				case 7:
					tempX = (i - 1) * caseWidth + moveFrame * moveSpeed;
					tempY = (j + 1) * caseWidth - moveFrame * moveSpeed;
					paintBlock(canvas, body[i][j], tempX, tempY);
					break;
				case 8:
					tempX = i * caseWidth;
					tempY = (j + 1) * caseWidth - moveFrame * moveSpeed;
					paintBlock(canvas, body[i][j], tempX, tempY);
					break;
				case 9:
					tempX = (i + 1) * caseWidth - moveFrame * moveSpeed;
					tempY = (j + 1) * caseWidth - moveFrame * moveSpeed;
					paintBlock(canvas, body[i][j], tempX, tempY);
					break;
				}
			}
		}
		// Digit width is one tenth of the num01 strip; the score is drawn at (10, 2).
		paintNumber(canvas, iDisScore, 10, 2,imgNum01.getWidth()/10,imgNum01.getHeight());

		if (isTouch) {
			// cursor1 marks a selected cell, cursor2 the plain cursor.
			canvas.drawBitmap(isSelected ? cursor1 : cursor2, beginDrawX + currentX * caseWidth, beginDrawY + currentY * caseWidth, paint);
		}
		bomb.paint(canvas, paint);
	}

	/**
	 * For each column, finds the lowest empty cell scanning bottom-up, shifts everything above it
	 * down one row, puts a random tile at the top, and marks those cells 2 (slide from above).
	 * Only one gap per column is filled per call, so it returns true while any column still had a
	 * gap and logic() keeps calling it.
	 */
	private boolean doDown() {
		boolean isFull = false;

		for (int i = 0; i < body.length; i++) {
			for (int j = body[i].length - 1; j >= 0; j--) {
				// Cells below the gap, and whole full columns, lose their old slide marks here.
				tempMove[i][j] = 0;
				if (body[i][j] == 0) {
					isFull = true;
					for (int k = j; k >= 0; k--) {
						tempMove[i][k] = 2;
						if (k == 0) {
							// nextInt() % blockCount lies in -7..7, so the tile value is 1..8,
							// matching block[0..7]. 0 stays reserved for an empty cell.
							body[i][k] = Math.abs(random.nextInt() % blockCount) + 1;
						} else {
							body[i][k] = body[i][k - 1];
						}
					}
					break;
				}
			}
		}
		return isFull;
	}

	/**
	 * Each tile gets the code of the side it arrives from, found from current minus selected; e.g.
	 * current one to the right (dx 1, dy 0) gets 4 and the selected cell 6. Calling it again with
	 * the same cells swaps them back.
	 */
	private void doExchange() {
		if (currentX - selectedX == -1) {
			if (currentY - selectedY == -1) {
				tempMove[currentX][currentY] = 9;
				tempMove[selectedX][selectedY] = 1;
			} else if (currentY - selectedY == 0) {
				tempMove[currentX][currentY] = 6;
				tempMove[selectedX][selectedY] = 4;
			} else if (currentY - selectedY == 1) {
				tempMove[currentX][currentY] = 3;
				tempMove[selectedX][selectedY] = 7;
			}
		} else if (currentX - selectedX == 0) {
			if (currentY - selectedY == -1) {
				tempMove[currentX][currentY] = 8;
				tempMove[selectedX][selectedY] = 2;
			} else if (currentY - selectedY == 1) {
				tempMove[currentX][currentY] = 2;
				tempMove[selectedX][selectedY] = 8;
			}
		} else if (currentX - selectedX == 1) {
			if (currentY - selectedY == -1) {
				tempMove[currentX][currentY] = 7;
				tempMove[selectedX][selectedY] = 3;
			} else if (currentY - selectedY == 0) {
				tempMove[currentX][currentY] = 4;
				tempMove[selectedX][selectedY] = 6;
			} else if (currentY - selectedY == 1) {
				tempMove[currentX][currentY] = 1;
				tempMove[selectedX][selectedY] = 9;
			}
		}
		int temp = body[selectedX][selectedY];
		body[selectedX][selectedY] = body[currentX][currentY];
		body[currentX][currentY] = temp;
	}

	/**
	 * The first pass marks every horizontal and vertical run of three, and longer runs through
	 * overlapping windows; four in a row is marked by windows at 1 and 2, for 40 points.
	 */
	private boolean checkClear() {
		boolean clearBlock = false;
		boolean isclear		= true;

		for (int i = 0; i < body.length; i++) {
			for (int j = 0; j < body[i].length; j++) {
				if (j > 0 && j < body[i].length - 1) {
					if (body[i][j] == body[i][j - 1] && body[i][j] == body[i][j + 1]) {
						clear[i][j] = clear[i][j - 1] = clear[i][j + 1] = 1;
					}
				}
				if (i > 0 && i < body.length - 1) {
					if (body[i][j] == body[i - 1][j] && body[i][j] == body[i + 1][j]) {
						clear[i][j] = clear[i - 1][j] = clear[i + 1][j] = 1;
					}
				}
			}
		}

		for (int i = 0; i < BODY_W; i++) {
			for (int j = 0; j < BODY_H; j++) {
				// Each marked cell adds 10 to both scores, goes to bomb.add with its screen
				// position and image index, and is emptied; isclear makes the combo count and
				// sound fire once per call, not per cell.
				if (clear[i][j] == 1) {
					clearBlock = true;
					bomb.add(beginDrawX + (i * caseWidth), beginDrawY + (j * caseWidth), body[i][j] - 1);
					body[i][j] = clear[i][j] = 0;
					gameScore += 10;
					tempScore += 10;
					if (isclear){
						setContinuous(getContinuous()+1);
						sounds.playFloop(StartActivity.isMusic);
						isclear=false;
					}
				}
			}
		}
		return clearBlock;
	}

	/**
	 * The stored value is 1-based; 0 and out-of-range values draw nothing.
	 */
	private void paintBlock(Canvas canvas, int index, int x, int y) {
		index -= 1;
		if (index < 0 || index >= block.length)
			return;
		canvas.save();
		// Clipping to the board hides tiles while they slide in from above it.
		canvas.clipRect(beginDrawX, beginDrawY, beginDrawX + (BODY_W * caseWidth), beginDrawY + (BODY_H * caseWidth));
		canvas.drawBitmap(block[index], beginDrawX + x, beginDrawY + y, paint);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		isTouch = true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int tempX;
			int tempY;
			// Taps during any animation are ignored.
			if (isClear || isDown || isExchange || isReExchange || moveFrame != 0) {
				return super.onTouchEvent(event);
			}
			if (event.getX() > beginDrawX && event.getX() < beginDrawX + (caseWidth * BODY_W) && event.getY() > beginDrawY && event.getY() < beginDrawY + (BODY_H * caseWidth)) {
				// The second tap only gives a direction: the selected cell swaps one step toward
				// it; e.g. selected (2,3), tap (5,1) calls moveRightUp and swaps with (3,2).
				// Tapping the same cell deselects.
				if (isSelected) {
					tempX = (int) ((event.getX() - beginDrawX) / caseWidth);
					tempY = (int) ((event.getY() - beginDrawY) / caseWidth);
					if (tempX > selectedX) {
						if (tempY > selectedY) {
							moveRightDown();
						} else if (tempY == selectedY) {
							moveRight();
						} else if (tempY < selectedY) {
							moveRightUp();
						}
					} else if (tempX == selectedX) {
						if (tempY > selectedY) {
							moveDown();
						} else if (tempY == selectedY) {
							isSelected = false;
						} else if (tempY < selectedY) {
							moveUp();
						}
					} else if (tempX < selectedX) {
						if (tempY > selectedY) {
							moveLeftDown();
						} else if (tempY == selectedY) {
							moveLeft();
						} else if (tempY < selectedY) {
							moveLeftUp();
						}
					}
				} else {
					isSelected = true;
					currentX = (int) ((event.getX() - beginDrawX) / caseWidth);
					currentY = (int) ((event.getY() - beginDrawY) / caseWidth);
					// current and selected start equal, so the move methods step away from the
					// selected cell.
					selectedX = currentX;
					selectedY = currentY;
				}
			}
			break;
		}
		return super.onTouchEvent(event);
	}
	
	@Override //检测*键是否按下
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (isClear || isDown || isExchange || isReExchange || moveFrame != 0) {
			return super.onKeyDown(keyCode, msg);
		}

		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			if (isDown || isExchange || isReExchange) {
				return super.onKeyDown(keyCode, msg);
			}
			// Center toggles selection at the cursor; arrows then move the cursor and, if a cell
			// is selected, swap through setExchange.
			isSelected = !isSelected;
			selectedX = currentX;
			selectedY = currentY;
		} else {
			if (isExchange || isReExchange) {
				return super.onKeyDown(keyCode, msg);
			}
			if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				moveUp();
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				moveDown();
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				moveLeft();
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				moveRight();
			}
		}
		return super.onKeyDown(keyCode, msg);
	}
	
	/**
	 * Does nothing unless a cell is selected, so plain cursor moves never swap.
	 */
	public void setExchange(){
		if (isSelected) {
			isExchange = true;
			isSelected = false;
			doExchange();
		}
	}
	
	private void moveRightDown() {
		// At an edge the selection is dropped before the move, so a wrap to the far side never
		// swaps.
		if (currentX == BODY_W - 1 || currentY == BODY_H - 1) {
			isSelected = false;
		}
		currentX = ++currentX % BODY_W;
		currentY = ++currentY % BODY_H;
		setExchange();
	}

	private void moveLeftDown() {
		if (currentX == 0 || currentY == BODY_H - 1)
			isSelected = false;
		// Adding BODY_W keeps the result non-negative: from 0 it becomes (-1 + 7) % 7 = 6.
		currentX = (--currentX + BODY_W) % BODY_W;
		currentY = ++currentY % BODY_H;
		setExchange();
	}

	private void moveRightUp() {
		if (currentY == 0 || currentX == BODY_W - 1)
			isSelected = false;
		currentX = ++currentX % BODY_W;
		currentY = (--currentY + BODY_H) % BODY_H;
		setExchange();
	}

	private void moveLeftUp() {
		if (currentX == 0 || currentY == 0)
			isSelected = false;
		currentX = (--currentX + BODY_W) % BODY_W;
		currentY = (--currentY + BODY_H) % BODY_H;
		setExchange();
	}

	private void moveUp() {
		if (currentY == 0)
			isSelected = false;
		currentY = (--currentY + BODY_H) % BODY_H;
		setExchange();
	}

	private void moveDown() {
		if (currentY == BODY_H - 1)
			isSelected = false;
		currentY = ++currentY % BODY_H;
		setExchange();
	}

	private void moveLeft() {
		if (currentX == 0)
			isSelected = false;
		currentX = (--currentX + BODY_W) % BODY_W;
		setExchange();
	}

	private void moveRight() {
		if (currentX == BODY_W - 1)
			isSelected = false;
		currentX = ++currentX % BODY_W;
		setExchange();
	}
		
	/**
	 * num01 is a strip of ten digits, digit d at offset d*w; each slot is clipped to width w and
	 * the strip is shifted left by d*w. E.g. digit 2 in slot 0 at x 10, w 12 draws the strip at
	 * -14, so pixels 24..36 land in 10..22.
	 */
	private void paintNumber(Canvas canvas,int num,int x,int y,int w,int h){
		// The sign is dropped, so only magnitudes are drawn.
		String TMP	= "" + Math.abs(num);
		for(int j = 0;j<TMP.length();j++){
			canvas.save();
			canvas.clipRect(j*w+x, y, (j+1)*w+x, y+h);	
			canvas.drawBitmap(imgNum01,((j-Integer.parseInt(""+TMP.charAt(j)))*w+x),y,paint);
			canvas.restore();
		}
	}
	
	private static final int FRAME_DELAY	= 33;	//游戏切换时间
	@Override
	public void run() {
		long start = System.currentTimeMillis();
		logic();
		long end = System.currentTimeMillis();
		// Delay is 33 ms minus the time logic() took, floored at 0; e.g. 5 ms of logic leaves 28
		// ms.
		long delay = FRAME_DELAY + start - end;
		if (delay < 0)
			delay = 0;
		invalidate();
		// Each tick schedules the next on the view's handler, so one initial post keeps the loop
		// running.
		postDelayed(this, delay);
	}
	
	/**
	 * Static combo count: checkClear adds one per clearing pass, and a failed swap resets it to 0.
	 */
	public static void setContinuous(int continuous ){
		GameView.continuous=continuous;
	}
	public static int getContinuous(){
		return continuous;
	}
}
