package com.renlazo.colorsplash;

/**
 * Plain data for one stroke: start and end points, radius, integer bounds, tint and selection.
 * Every field must also be copied in EditState.copy, or snapshots lose it.
 */
public class Stroke {

	private float startX;
	private float startY;
	private float radius;
	private float endX;
	private float endY;

	private int boundLeft;
	private int boundTop;
	private int boundRight;
	private int boundBottom;

	/**
	 * Stays -1 until setIndex is called.
	 */
	private int index = -1;
	
	private boolean selected;
	
	private int tint;
	
	public void setSelected(boolean flag){
		selected = flag;
	}
	
	public boolean isSelected(){
		return selected;
	}
	
	public void setIndex(int index){
		this.index = index;
	}

	public int getIndex(){
		return index;
	}
	
	public void setRadius(float radius) {
		this.radius = radius;
	}

	public float getRadius() {
		return radius;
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

	public void setBoundLeft(int boundLeft) {
		this.boundLeft = boundLeft;
	}

	public int getBoundLeft() {
		return boundLeft;
	}

	public void setBoundTop(int boundTop) {
		this.boundTop = boundTop;
	}

	public int getBoundTop() {
		return boundTop;
	}

	public void setBoundRight(int boundRight) {
		this.boundRight = boundRight;
	}

	public int getBoundRight() {
		return boundRight;
	}

	public void setBoundBottom(int boundBottom) {
		this.boundBottom = boundBottom;
	}

	public int getBoundBottom() {
		return boundBottom;
	}

	public void setTint(int tint){
		this.tint = tint;
	}
	
	public int getTint(){
		return tint;
	}

	public void setStartY(float startY) {
		this.startY = startY;
	}

	public float getStartY() {
		return startY;
	}

	public void setStartX(float startX) {
		this.startX = startX;
	}

	public float getStartX() {
		return startX;
	}

}
