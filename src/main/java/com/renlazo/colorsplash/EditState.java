package com.renlazo.colorsplash;

import java.util.Vector;

/**
 * One snapshot of the edits: strokes, text stickers, crop rectangle and rotation.
 */
public class EditState {

	private Vector<Stroke> strokes;
	private Vector<Object> texts;
	private BoundingBox cropRect;
	private float rotation;
	
	public Vector<Object> getTexts() {
		return texts;
	}

	public void setTexts(Vector<Object> texts) {
		this.texts = texts;
	}

	public BoundingBox getCropRect() {
		return cropRect;
	}

	public void setCropRect(BoundingBox cropRect) {
		this.cropRect = cropRect;
	}

	public void setStrokes(Vector<Stroke> strokes) {
		this.strokes = strokes;
	}

	public Vector<Stroke> getStrokes() {
		return strokes;
	}

	/**
	 * Deep copy, so later edits to the live objects leave the snapshot unchanged. Requires
	 * strokes, texts and cropRect to be non-null. texts must hold only TextSticker, otherwise the
	 * cast throws ClassCastException.
	 */
	public EditState copy() {

		EditState clonge = new EditState();

		Vector<Stroke> strks = new Vector<Stroke>();
		for (int i = 0; i < strokes.size(); i++) {
			Stroke str = new Stroke();
			str.setEndX(strokes.get(i).getEndX());
			str.setEndY(strokes.get(i).getEndY());
			str.setScale(strokes.get(i).getScale());
			str.setTintColor(strokes.get(i).getTintColor());
			str.setGrayScale(strokes.get(i).isGrayScale());
			str.setBrightness(strokes.get(i).getBrightness());
			str.setContrast(strokes.get(i).getContrast());
			str.setHue(strokes.get(i).getHue());
			str.setSaturation(strokes.get(i).getSaturation());
			str.setShape(strokes.get(i).getShape());
			str.setCursorOffset(strokes.get(i).getCursorOffset());
			str.setCursorSize(strokes.get(i).getCursorSize());
			strks.add(str);
		}
		clonge.setStrokes(strks);

		Vector<Object> txts = new Vector<Object>();
		for (int i = 0; i < texts.size(); i++) {
			// The no-arg constructor leaves the fields at defaults, so each value is set here.
			// Corners are not copied; updateCorners recomputes them on the next draw.
			TextSticker sticker = new TextSticker();
			sticker.setText(((TextSticker) texts.get(i)).getText());
			sticker.setOriginX(((TextSticker) texts.get(i)).getOriginX());
			sticker.setOriginY(((TextSticker) texts.get(i)).getOriginY());
			sticker.setRotation(((TextSticker) texts.get(i)).getRotation());
			sticker.setTextSize(((TextSticker) texts.get(i)).getTextSize());
			sticker.setSelected(((TextSticker) texts.get(i)).isSelected());
			sticker.setColor(((TextSticker) texts.get(i)).getColor());
			sticker.setPadding(((TextSticker) texts.get(i)).getPadding());
			txts.add(sticker);
		}
		clonge.setTexts(txts);

		BoundingBox box = new BoundingBox();
		box.setHeight(cropRect.getHeight());
		box.setWidth(cropRect.getWidth());
		box.setPosX(cropRect.getPosX());
		box.setPosY(cropRect.getPosY());
		clonge.setCropRect(box);
		
		clonge.setRotation(rotation);
		
		return clonge;
	}

	public float getRotation() {
		return rotation;
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}
}
