package com.renlazo.colorsplash;

/**
 * Plain data for one stroke: its point in bitmap pixels, the view scale, cursor size and offset,
 * the colour adjustments, tint colour or grey, and shape.
 * Every field must also be copied in EditState.copy, or snapshots lose it.
 */
public class Stroke {

	private float cursorSize;
	private float cursorOffset;
	private float scale;
	private float endX;
	private float endY;

	private int brightness;
	private int contrast;
	private int saturation;
	private int hue;

	/**
	 * -1, no tint, until setTintColor is called.
	 */
	private int tintColor = -1;
	
	private boolean grayScale;
	
	private int shape;
	
	public void setGrayScale(boolean flag){
		grayScale = flag;
	}
	
	public boolean isGrayScale(){
		return grayScale;
	}
	
	public void setTintColor(int tintColor){
		this.tintColor = tintColor;
	}

	public int getTintColor(){
		return tintColor;
	}
	
	public void setScale(float scale) {
		this.scale = scale;
	}

	public float getScale() {
		return scale;
	}

	public void setEndX(float endX) {
		this.endX = endX;
	}

	public float getEndX() {
		return endX;
	}

	public void setEndY(float endY) {
		this.endY = endY;
	}

	public float getEndY() {
		return endY;
	}

	public void setBrightness(int brightness) {
		this.brightness = brightness;
	}

	public int getBrightness() {
		return brightness;
	}

	public void setContrast(int contrast) {
		this.contrast = contrast;
	}

	public int getContrast() {
		return contrast;
	}

	public void setSaturation(int saturation) {
		this.saturation = saturation;
	}

	public int getSaturation() {
		return saturation;
	}

	public void setHue(int hue) {
		this.hue = hue;
	}

	public int getHue() {
		return hue;
	}

	public void setShape(int shape){
		this.shape = shape;
	}
	
	public int getShape(){
		return shape;
	}

	public void setCursorOffset(float cursorOffset) {
		this.cursorOffset = cursorOffset;
	}

	public float getCursorOffset() {
		return cursorOffset;
	}

	public void setCursorSize(float cursorSize) {
		this.cursorSize = cursorSize;
	}

	public float getCursorSize() {
		return cursorSize;
	}

}
