/*
 * Models a piece of text on a canvas, placed by its centre point, its rotation in degrees and its
 * text size. updateCorners turns the measured text box into four rotated corner points. draw
 * refreshes them first, writes the text along the bottom edge and, when selected, outlines the box
 * with delete, scale and rotate icons. containsPoint and the corner getters read the corners from
 * the last update.
 */
package com.renlazo.colorsplash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.renlazo.colorsplash.utils.AppUtils;
import com.renlazo.colorsplash.utils.ResourceBitmapLoader;

import java.util.Random;

public class TextSticker {

	private String text;
	private int originX;
	private int originY;
	private boolean selected;
	private float textSize;
	private Paint paint = new Paint();
	private int rotation;
	private int scaleIconId = R.drawable.scale_text;
	private int deleteIconId = R.drawable.delete_text;
	private int rotateIconId = R.drawable.rotate_text;
	private float corner0X;
	private float corner0Y;
	private float corner1X;
	private float corner1Y;
	private float corner2X;
	private float corner2Y;
	private float corner3X;
	private float corner3Y;
	private int color;
	private float padding;

	public TextSticker() {
	}

	/**
	 * Places the centre at a random x in [0, width) and a random y in [80, height), which keeps
	 * one text height clear at the top; width must be positive and height above 80, or
	 * Random.nextInt throws. For example, height 1000 gives y from 80 to 999.
	 */
	public TextSticker(String text, int width, int height, Context context) {
		Random random = new Random();
		this.text = text;
		textSize = 80.0f;
		paint.setTextSize(textSize);
		originX += random.nextInt(width);
		originY += (int) paint.getTextSize();
		originY += random.nextInt(height - (int) paint.getTextSize());
		color = Color.BLACK;
		padding = AppUtils.dpToPx(10.0f, context);
	}

	public float getCorner0X() {
		return corner0X;
	}

	public float getCorner0Y() {
		return corner0Y;
	}

	public float getCorner1X() {
		return corner1X;
	}

	public float getCorner1Y() {
		return corner1Y;
	}

	public float getCorner2X() {
		return corner2X;
	}

	public float getCorner2Y() {
		return corner2Y;
	}

	public float getCorner3X() {
		return corner3X;
	}

	public float getCorner3Y() {
		return corner3Y;
	}

	public void setPadding(float padding) {
		this.padding = padding;
	}

	public float getPadding() {
		return padding;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public int getTextWidth() {
		return (int) (paint.measureText(text));
	}

	public int getTextHeight() {
		return (int) (paint.getTextSize());
	}

	// Sum of the areas of the four triangles formed by the point and each edge of the box
	private double quadrilateralArea(float x, float y) {

		// Each term is the shoelace formula for the triangle made by the point and one edge,
		// halved and made positive; the corners must run in order round the box.
		double area1 = Math
				.abs((corner0Y - corner1Y) * x + corner0X * (corner1Y - y) + corner1X * (y - corner0Y)) * 0.5;
		double area2 = Math
				.abs((corner1Y - corner2Y) * x + corner1X * (corner2Y - y) + corner2X * (y - corner1Y)) * 0.5;
		double area3 = Math
				.abs((corner2Y - corner3Y) * x + corner2X * (corner3Y - y) + corner3X * (y - corner2Y)) * 0.5;
		double area4 = Math
				.abs((corner3Y - corner0Y) * x + corner3X * (corner0Y - y) + corner0X * (y - corner3Y)) * 0.5;
		return area1 + area2 + area3 + area4;
	}

	/**
	 * A point inside the box makes the four triangles add up to its area, and a point outside
	 * gives a larger sum. The limit is width times height, each grown by 5 px (80 / 26 is 3 in
	 * integer division), so a 200 by 100 box allows 205 * 105 = 21525.
	 */
	public boolean containsPoint(float x, float y) {
		int width = (int) (paint.measureText(text) + padding);
		int height = (int) (paint.getTextSize() + (-paint.ascent() + paint.descent()) / 2);
		final int STICKER_SIZE = 80;
		width = width + 2 + (STICKER_SIZE / 26);
		height = height + 2 + (STICKER_SIZE / 26);
		double tolerance = width * height;
		return quadrilateralArea(x, y) <= tolerance;

	}

	public void draw(Canvas canvas, Context context) {

		// Set before updateCorners because measureText and ascent depend on it; setTextSize only
		// stores the field.
		paint.setTextSize(textSize);

		updateCorners();

		Path drawPath = new Path();

		// The path runs from corner3 to corner2, the bottom edge at rotation 0, so the text lies
		// along it and turns with the sticker.
		drawPath.moveTo(corner3X, corner3Y);
		drawPath.lineTo(corner2X, corner2Y);

		// Reset on each call because the selected branch leaves the shared paint in cyan stroke
		// mode.
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		paint.setAlpha(255);

		// Lifts the baseline above the bottom edge. For size 80 with ascent plus descent of -56:
		// (80 + 56) / 2 = 68, then (68 + 56) / 2 = 62, halved to 31 and passed negated as the
		// vertical offset.
		float heightTotal = getTextHeight();
		float heightText = paint.ascent() + paint.descent();
		heightText = heightTotal - heightText;
		heightText /= 2;
		heightTotal = paint.ascent() + paint.descent();
		heightText = (heightText - heightTotal) / 2;
		heightText /= 2;
		canvas.drawTextOnPath(text, drawPath, padding / 2, -heightText, paint);

		if (selected) {
			paint.setStyle(Paint.Style.STROKE);
			drawPath.reset();

			drawPath.moveTo(corner0X, corner0Y);
			drawPath.lineTo(corner1X, corner1Y);
			drawPath.lineTo(corner2X, corner2Y);
			drawPath.lineTo(corner3X, corner3Y);
			drawPath.lineTo(corner0X, corner0Y);

			paint.setColor(Color.CYAN);
			canvas.drawPath(drawPath, paint);

			Bitmap deleteBitmap = ResourceBitmapLoader.loadBitmap(context, deleteIconId);
			Bitmap scaleBitmap = ResourceBitmapLoader.loadBitmap(context, scaleIconId);
			Bitmap rotationBitmap = ResourceBitmapLoader.loadBitmap(context, rotateIconId);

			Matrix matrix = new Matrix();
			// Shifting by half the icon size centres each icon on its corner; the delete icon is
			// also rotated with the sticker about corner0, while the scale and rotate icons are
			// drawn unrotated.
			matrix.preTranslate(corner0X - (deleteBitmap.getWidth() >> 1), corner0Y - (deleteBitmap.getHeight() >> 1));
			matrix.postRotate(rotation, corner0X, corner0Y);
			canvas.drawBitmap(deleteBitmap, matrix, null);

			matrix.reset();
			matrix.preTranslate(corner1X - (scaleBitmap.getWidth() >> 1), corner1Y - (scaleBitmap.getHeight() >> 1));
			matrix.postRotate(rotation, corner1X, corner1Y);
			canvas.drawBitmap(scaleBitmap, corner1X - (scaleBitmap.getWidth() >> 1),
					corner1Y - (scaleBitmap.getHeight() >> 1), null);

			matrix.reset();
			matrix.preTranslate(corner2X - (rotationBitmap.getWidth() >> 1), corner0Y
					- (rotationBitmap.getHeight() >> 1));
			matrix.postRotate(rotation, corner2X, corner2Y);
			canvas.drawBitmap(rotationBitmap, corner2X - (rotationBitmap.getWidth() >> 1),
					corner2Y - (rotationBitmap.getHeight() >> 1), null);
		}
	}

	public void updateCorners() {

		int width = (int) (paint.measureText(text) + padding);
		int height = (int) (paint.getTextSize() + (-paint.ascent() + paint.descent()) / 2);
		corner0X = originX;
		corner0Y = originY;
		corner1X = originX;
		corner1Y = originY;
		corner2X = originX;
		corner2Y = originY;
		corner3X = originX;
		corner3Y = originY;

		// Each corner sits half a diagonal from the origin at rotation plus the diagonal's angle,
		// and -0.017453293 converts degrees to radians with the sign flipped. At rotation 0 the
		// corners run top-left, top-right, bottom-right, bottom-left. For example, a 200 by 100
		// box gives ratio 2, an angle of 63.4 degrees and 223 >> 1 = 111, so corner1 lands about
		// 99 right of the origin and 50 above it.
		double ratio = (float) (width / 2) / (height / 2);
		double hypotenuseAngle = Math.atan(ratio);
		hypotenuseAngle = (hypotenuseAngle * 180) / Math.PI;
		int hypotenuseLth = (int) Math.sqrt(width * width + height * height) >> 1;
		double angleAdd = rotation + hypotenuseAngle;
		float xAdd = (float) (Math.sin(angleAdd * -0.017453293) * hypotenuseLth);
		float yAdd = (float) (Math.cos(angleAdd * -0.017453293) * hypotenuseLth);
		corner1X -= xAdd;
		corner1Y -= yAdd;
		angleAdd = rotation + hypotenuseAngle + 180.0;
		xAdd = (float) (Math.sin(angleAdd * -0.017453293) * hypotenuseLth);
		yAdd = (float) (Math.cos(angleAdd * -0.017453293) * hypotenuseLth);
		corner3X -= xAdd;
		corner3Y -= yAdd;

		ratio = (float) (height / 2) / (width / 2);
		hypotenuseAngle = Math.atan(ratio);
		hypotenuseAngle = (hypotenuseAngle * 180) / Math.PI;
		angleAdd = rotation + hypotenuseAngle + 90.0;
		xAdd = (float) (Math.sin(angleAdd * -0.017453293) * hypotenuseLth);
		yAdd = (float) (Math.cos(angleAdd * -0.017453293) * hypotenuseLth);
		corner2X -= xAdd;
		corner2Y -= yAdd;
		angleAdd = rotation + hypotenuseAngle + 270.0;
		xAdd = (float) (Math.sin(angleAdd * -0.017453293) * hypotenuseLth);
		yAdd = (float) (Math.cos(angleAdd * -0.017453293) * hypotenuseLth);
		corner0X -= xAdd;
		corner0Y -= yAdd;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getOriginX() {
		return originX;
	}

	public void setOriginX(int originX) {
		this.originX = originX;
	}

	public int getOriginY() {
		return originY;
	}

	public void setOriginY(int originY) {
		this.originY = originY;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public float getTextSize() {
		return textSize;
	}

	/**
	 * Sizes below 80 are ignored, so 80 is this setter's floor; forceTextSize accepts any value.
	 */
	public void setTextSize(float textSize) {
		if (textSize >= 80.0f)
			this.textSize = textSize;
	}
	
	public void forceTextSize(float textSize){
		this.textSize = textSize;
	}

	public int getRotation() {
		return rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}
}
