/*
 * Bundles strokes, text stickers, a crop box and a zoom level. copy rebuilds every Stroke,
 * TextSticker and BoundingBox field by field into fresh objects inside fresh vectors, so a saved
 * state shares no mutable object with the one still being edited.
 */
package com.renlazo.colorsplash;

import java.util.Vector;

/**
 * One snapshot of the edits: strokes, text stickers, crop rectangle and zoom level.
 */
public class EditState {

	/**
	 * The getters return these same Vector and BoundingBox objects, not copies, so changes made
	 * through them alter this snapshot; use copy to detach one.
	 */
	private Vector<Stroke> strokes;
	private Vector<TextSticker> texts;
	private BoundingBox cropRect;
	private float zoomLevel;
	
	public Vector<TextSticker> getTexts() {
		return texts;
	}

	public void setTexts(Vector<TextSticker> texts) {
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
	 * strokes, texts and cropRect to be non-null.
	 */
	public EditState copy() {

		EditState copy = new EditState();

		Vector<Stroke> strokesCopy = new Vector<Stroke>();
		// Copies each of Stroke's twelve fields; a field left out would take its default in the
		// copy, such as -1 for tintColor.
		for (int i = 0; i < strokes.size(); i++) {
			Stroke stroke = new Stroke();
			stroke.setEndX(strokes.get(i).getEndX());
			stroke.setEndY(strokes.get(i).getEndY());
			stroke.setScale(strokes.get(i).getScale());
			stroke.setTintColor(strokes.get(i).getTintColor());
			stroke.setGrayScale(strokes.get(i).isGrayScale());
			stroke.setBrightness(strokes.get(i).getBrightness());
			stroke.setContrast(strokes.get(i).getContrast());
			stroke.setHue(strokes.get(i).getHue());
			stroke.setSaturation(strokes.get(i).getSaturation());
			stroke.setShape(strokes.get(i).getShape());
			stroke.setCursorOffset(strokes.get(i).getCursorOffset());
			stroke.setCursorSize(strokes.get(i).getCursorSize());
			strokesCopy.add(stroke);
		}
		copy.setStrokes(strokesCopy);

		Vector<TextSticker> textsCopy = new Vector<TextSticker>();
		// Only text, origin, rotation, size, selection, colour and padding are copied; corner
		// points are not, since updateCorners recomputes them from these values on the next draw.
		for (int i = 0; i < texts.size(); i++) {
			TextSticker sticker = new TextSticker();
			sticker.setText(texts.get(i).getText());
			sticker.setOriginX(texts.get(i).getOriginX());
			sticker.setOriginY(texts.get(i).getOriginY());
			sticker.setRotation(texts.get(i).getRotation());
			sticker.setTextSize(texts.get(i).getTextSize());
			sticker.setSelected(texts.get(i).isSelected());
			sticker.setColor(texts.get(i).getColor());
			sticker.setPadding(texts.get(i).getPadding());
			textsCopy.add(sticker);
		}
		copy.setTexts(textsCopy);

		// A new box rather than the same reference, so moving the live crop box afterwards leaves
		// the snapshot's box where it was.
		BoundingBox box = new BoundingBox();
		box.setHeight(cropRect.getHeight());
		box.setWidth(cropRect.getWidth());
		box.setPosX(cropRect.getPosX());
		box.setPosY(cropRect.getPosY());
		copy.setCropRect(box);
		
		copy.setZoomLevel(zoomLevel);
		
		return copy;
	}

	public float getZoomLevel() {
		return zoomLevel;
	}

	public void setZoomLevel(float zoomLevel) {
		this.zoomLevel = zoomLevel;
	}
}
