/*
 * Declares the calls a sheet recorder answers: placing text, pictures and shapes in a box of
 * double coordinates, a text buffer that is cleared, appended to and read back, and setters for
 * font, colours, offsets, style table, item type and number format.
 */
package sheet;

import java.awt.Color;
import java.awt.Image;
import java.util.Hashtable;

/**
 * A drawing surface that records sheet items (text cells, pictures, shapes) page by page instead
 * of pixels; chart.recording.RecordingGraphics is the one for Excel sheets.
 */
public interface DrawTarget {

	void drawText(double x, double y, double width, double height, String text);

	void placeImage(double x, double y, double width, double height, Image picture);

	/**
	 * Takes the same box and picture as placeImage, plus a wait flag.
	 */
	void addImage(double x, double y, double width, double height, Image picture, boolean wait);

	void placeImageScaled(double x, double y, double width, double height, double newWidth, double newHeight,
			Image picture, boolean wait);

	/**
	 * Besides the box, takes the size of one tile, an origin (xorg, yorg) and a repeat count for
	 * each axis.
	 */
	void placeImageRepeated(double x, double y, double width, double height, double pictureWidth,
			double pictureHeight, double xorg, double yorg, int xRepeat, int yRepeat, Image picture, boolean wait);

	void fillRectangle(double x, double y, double width, double height, Color fill, int hRadius, int vRadius,
			Color line, boolean frame, int lineSize);

	void fillCircle(double x, double y, double width, double height, Color fill, Color line);

	int getLastSegmentIndex();

	void setPageOffset(int value);

	void drawPage();

	void clearText();

	void appendText(String text);

	String getText();

	void setFontSpec(String name, int style, int size);

	void setUnderline(boolean value);

	void setStrikethrough(boolean value);

	void setTextColor(Color value);

	void setBackground(Color value);

	void setOffsetX(int value);

	void setOffsetY(int value);

	void setPendingOffset(int value);

	/**
	 * Takes a raw Hashtable, so this interface fixes no key or value types for the style table.
	 */
	void setStyleTable(Hashtable items);

	void setItemType(String value);

	void setNumberFormat(String value);
}
