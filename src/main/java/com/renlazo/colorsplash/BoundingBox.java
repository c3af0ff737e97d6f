/*
 * Stores an axis-aligned rectangle as a top-left position plus width and height. toRectF turns it
 * into left, top, right and bottom edges, so posX 10 and width 50 give left 10 and right 60. draw
 * stretches the whole bitmap into that rectangle and skips a null bitmap.
 */
package com.renlazo.colorsplash;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class BoundingBox {

	private float width;
	private float height;
	private float posX;
	private float posY;

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public float getPosX() {
		return posX;
	}

	public void setPosX(float posX) {
		this.posX = posX;
	}

	public float getPosY() {
		return posY;
	}

	public void setPosY(float posY) {
		this.posY = posY;
	}

	public RectF toRectF() {
		return new RectF(posX, posY, posX + width, posY + height);
	}

	public void draw(Canvas canvas, Bitmap bitmap, Paint paint) {
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, null, toRectF(), paint);
		}
	}
}
