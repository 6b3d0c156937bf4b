package chart.recording;

import java.awt.Image;

import sheet.CircleCommand;
import sheet.ShapeCommand;

/**
 * One item recorded by RecordingGraphics on the current page: its box in points, and a text cell
 * (text id, style, text), a picture, or a shape. Pictures are typed "Image" and shapes "Rect" or
 * "Circle" whatever item type was current, since placement goes by those names; the picture's own
 * box (imageX..imageHeight) is 0 wide for a picture that fills the item.
 */
public class DrawItem {

	public int styleIndex = 0;
	public int imageX;
	public int imageY;
	public int imageWidth;
	public int imageHeight;

	private final String type;
	private final int x;
	private final int y;
	private final int width;
	private final int height;
	private int textId = -1;
	private String value;
	private Image image;
	private ShapeCommand command;

	public DrawItem(String type, int x, int y, int width, int height, int textId, int styleIndex, String text) {
		this.type = type;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.textId = textId;
		this.styleIndex = styleIndex;
		this.value = text;
	}

	public DrawItem(String type, int x, int y, int width, int height, Image image) {
		this("Image", x, y, width, height, -1, 0, (String) null);
		this.image = image;
		this.imageX = x;
		this.imageY = y;
	}

	/** A picture scaled to newWidth x newHeight and centred in the item's box. */
	public DrawItem(String type, int x, int y, int width, int height, int newWidth, int newHeight, Image image) {
		this(type, x, y, width, height, image);
		this.imageX = x + (width - newWidth) / 2;
		this.imageY = y + (height - newHeight) / 2;
		this.imageWidth = newWidth;
		this.imageHeight = newHeight;
	}

	/** A picture tile of pictureWidth x pictureHeight whose first copy stands at (xorg, yorg). */
	public DrawItem(String type, int x, int y, int width, int height, int pictureWidth, int pictureHeight,
			int xorg, int yorg, int xRepeat, int yRepeat, Image image) {
		this(type, x, y, width, height, image);
		this.imageX = xorg;
		this.imageY = yorg;
		this.imageWidth = pictureWidth;
		this.imageHeight = pictureHeight;
	}

	public DrawItem(String type, int x, int y, int width, int height, ShapeCommand command) {
		this(command instanceof CircleCommand ? "Circle" : "Rect", x, y, width, height, -1, 0, (String) null);
		this.command = command;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public String getType() {
		return type;
	}

	public Image getImage() {
		return image;
	}

	public int getTextId() {
		return textId;
	}

	public String getValue() {
		return value;
	}

	public int getStyleIndex() {
		return styleIndex;
	}

	public ShapeCommand getCommand() {
		return command;
	}
}
