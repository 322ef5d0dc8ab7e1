/*
 * Keeps a list of bomb effect positions and draws each one as its bitmap shrinking toward its
 * centre, clipped to the given width and height. Each paint call insets an entry's rectangle by
 * two more pixels on every side, and move drops the entry once that inset passes half the bitmap
 * width, so both are needed every frame.
 */
package com.daldavel.birdsduiduipeng;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Vector;

public class Bomb {
	
	public Bomb(Bitmap[] bitmap, int width, int height)
	{
		this.bitmap = bitmap;
		this.width = width;
		this.height = height;
	}
	
	Vector<Point> vector = new Vector<Point>();
	
	//存放炸弹动画效果
	Bitmap[] bitmap;
	int width, height;
	
	public void add(int x, int y, int type)
	{
		vector.addElement(new Point(x, y, type));
	}
	
	public void move()
	{
		for(int i = 0; i < vector.size(); i++)
		{
			// With a 40-pixel-wide bitmap an entry goes once translating exceeds 20, that is at
			// 22, after eleven paint calls.
			if(vector.get(i).translating > bitmap[vector.get(i).type].getWidth() / 2)
			{	
				// The i-- keeps the loop from skipping the element that shifts into the removed
				// slot.
				vector.remove(i--);
			}
		}
		vector.trimToSize();
	}
	
	public void paint(Canvas canvas, Paint paint)
	{
		canvas.save();
		canvas.clipRect(0, 0, width, height);
		for(int i = 0; i < vector.size(); i++)
		{
			//边界居中标识
			canvas.drawBitmap(bitmap[vector.get(i).type], null, 
					new Rect(vector.get(i).x + vector.get(i).translating, 
							vector.get(i).y + vector.get(i).translating, 
							vector.get(i).x + bitmap[vector.get(i).type].getWidth() - vector.get(i).translating, 
							vector.get(i).y + bitmap[vector.get(i).type].getHeight() - vector.get(i).translating), paint);
			vector.get(i).translating += 2;
		}
		canvas.restore();
	}

	class Point
	{
		/**
		 * Inset in pixels applied to all four sides of the drawn rectangle; it starts at 0.
		 */
		int translating;
		int x, y, type;
		
		Point(int x, int y, int type)
		{
			this.x = x;
			this.y = y;
			this.type = type;
		}
	}
}
