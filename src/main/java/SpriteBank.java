/*
 * Holds the game's images and draws them at the same 16, 56 screen origin that LevelRenderer uses.
 * Frames come from a packed .msr resource. loadIndex reads a little-endian count followed by
 * count+1 byte offsets, and readFrame decodes the bytes between two offsets as an image. To reach
 * a frame it skips forward on the open stream, or reopens the stream when the frame lies behind
 * the current position. setFrame caches decoded frames in 82 slots for drawFrame, while release
 * and the clear methods drop references and request garbage collection.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SpriteBank
{
	Image frames[];
	Image background;
	Image overlay;
	Image glyphs;
	/**
	 * Frame i spans offsets[i] up to offsets[i+1], so count frames need count+1 entries.
	 */
	int[]offsets;
	/**
	 * Current byte position in stream; readFrame uses it to choose between skipping forward and
	 * reopening.
	 */
	int position;
	InputStream stream;
	String resourcePath;
	private AdventureCanvas game;
	private int baseX;
	private int baseY;

	public SpriteBank( AdventureCanvas game)
	{
		this.frames = new Image[82];
		this.background = null;
		this.overlay = null;
		this.glyphs = null;
		this.offsets = null;
		this.position = 0;
		this.game = game;
	}

	public void drawFrame(Graphics graphics, int index, int x, int y)
	{
		// Draws a cached slot, so setFrame must have filled it first.
		graphics.drawImage(this.frames[index], x + 16, y + 56, 20);
	}

	public void drawPng(Graphics graphics, String name, int x, int y)
	{
		try {
			// Loads and decodes the PNG on every call, and unlike drawFrame adds no origin offset.
			graphics.drawImage(Image.createImage("/" + name + ".png"), x, y, 20);
		} catch (Exception e) {
			System.out.println("Error reading file= " + name + ".png");
		}
	}

	public void drawPlaceholder(Graphics graphics, int x)
	{
	}

	public void drawFrameByIndex(int index, Graphics graphics, int x, int y)
	{
		graphics.drawImage(readFrame(index), x + 16, y + 56, 20);
	}

	public void drawText(Graphics graphics, int x, int y, String text)
	{
		for(int pos = 0; pos < text.length(); ++pos) {
			char ch = text.charAt(pos);

			// Characters outside 40..122 draw nothing but still use a 7-pixel cell, because x
			// depends on pos.
			if (ch >= 40 && ch <= 122) {
				// glyph strip starts at '(' with 7 pixel wide cells
				int glyph = ch - 40;
				graphics.setClip(x + 16 + 7 * pos, y + 56, 7, 10);
				// Shifts the whole strip left so only this glyph's cell falls inside the clip.
				// Example: 'A' (65) is glyph 25, so the strip is drawn 175 pixels left.
				graphics.drawImage(this.glyphs, x + 16 + 7 * pos - glyph * 7, y + 56, 20);
			}
		}

		// Resets to a fixed 128x160 clip, not the clip the caller had.
		graphics.setClip(16, 56, 128, 160);
	}

	public void drawSpacer(Graphics graphics, int x, int y, int width, int height, int color, boolean filled, int style)
	{
	}

	public void drawProgressBar(Graphics graphics, int progress, int stage)
	{
		graphics.setClip(16, 56, 208, 198);
		int[] colors = new int[] {128, 8388608, 32768, 8421376, 0};
		// Splits progress into completed rounds and progress within the current one. Example:
		// stage 10 and progress 20 give round 1 and part 10, so the bar shows full in colors[1]
		// instead of empty.
		int round = progress / stage;
		int part = progress % stage;
		if (part == 0 && progress != 0) {
			part = stage;
			--round;
		}

		// Width is part as a percentage of stage, so the bar spans 0 to 100 pixels.
		this.drawGradientBar(graphics, 54, 135, part * 100 / stage, 15, 16777215, colors[round % 5]);
		graphics.setColor(0);
		graphics.drawRect(53, 135, part * 100 / stage, 15);
	}

	// Shades from centerColor in the middle row to edgeColor at the top and bottom
	public void drawGradientBar(Graphics graphics, int x, int y, int width, int height, int centerColor, int edgeColor)
	{
		int centerRed = (centerColor & 0xff0000) >> 16;
		int centerGreen = (centerColor & 0xff00) >> 8;
		int centerBlue = centerColor & 0xff;
		int edgeRed = (edgeColor & 0xff0000) >> 16;
		int edgeGreen = (edgeColor & 0xff00) >> 8;
		int edgeBlue = edgeColor & 0xff;
		int middle = y + height / 2;
		--width;

		for(int step = 0; step < height / 2; ++step) {
			// Interpolates each channel linearly: step 0 is centerColor, and the last step
			// approaches edgeColor. A height below 2 draws nothing, since the loop count is zero.
			graphics.setColor(((edgeRed - centerRed) * step / (height / 2) + centerRed << 16) + ((edgeGreen - centerGreen) * step / (height / 2) + centerGreen << 8)
					+ ((edgeBlue - centerBlue) * step / (height / 2) + centerBlue));
			graphics.drawLine(x, middle + step, x + width, middle + step);
			// Mirrors each row above and below the middle, so the middle line is drawn twice at
			// step 0.
			graphics.drawLine(x, middle - step, x + width, middle - step);
		}
	}

	public void loadIndex(String name)
	{
		String path = "/" + name + ".msr";
		this.resourcePath = path;

		try {
			this.stream = this.getClass().getResourceAsStream(path);
			// Header layout: count, then count+1 offsets, each a 4-byte little-endian integer.
			int count = this.readInt();
			this.offsets = new int[count + 1];

			for(int idx = 0; idx < count + 1; ++idx) {
				this.offsets[idx] = this.readInt();
			}

			// From here readFrame treats the stream as being at offsets[0].
			this.position = this.offsets[0];
		} catch (Exception e) {
			System.out.println("Error reading file= " + path);
		}
	}

	public void setFrame(int index, int slot)
	{
		this.frames[slot] = null;
		this.frames[slot] = this.readFrame(index);
	}

	public Image readFrame(int index)
	{
		int length = this.offsets[index + 1] - this.offsets[index];
		byte[] data = new byte[length];

		try {
			if (this.position <= this.offsets[index]) {
				// Forward seek: skips only the gap between the current position and the frame's
				// start.
				new DataInputStream(this.stream).skipBytes(this.offsets[index] - this.position);
			} else {
				// stream cannot seek backwards, so reopen it
				this.stream.close();
				this.stream = this.getClass().getResourceAsStream(this.resourcePath);
				new DataInputStream(this.stream).skipBytes(this.offsets[index]);
			}

			new DataInputStream(this.stream).readFully(data);
			// Records where the stream now stands, so the next read can skip forward from here.
			this.position = this.offsets[index + 1];
		} catch (Exception e) {
		}

		return Image.createImage(data, 0, data.length);
	}

	// Reads a little-endian 32-bit integer
	public int readInt() throws Exception
	{
		byte[] bytes = new byte[4];
		new DataInputStream(this.stream).readFully(bytes);

		// Example: bytes 0x10, 0x02, 0, 0 give 16 + 2*256 = 528.
		return (bytes[0] & 255) + ((bytes[1] & 255) << 8) + ((bytes[2] & 255) << 16) + ((bytes[3] & 255) << 24);
	}

	public void release()
	{
		this.offsets = null;

		try {
			this.stream.close();
		} catch (Exception e) {
		}

		System.gc();
	}

	public void clearFrame(int slot)
	{
		this.frames[slot] = null;
		System.gc();
	}

	public void setOrigin(Graphics graphics, int x, int y, int width, int height)
	{
		this.clearBackground();
		// Copies a region of the game buffer with no transform; drawBackground later draws that
		// copy.
		this.background = Image.createImage(this.game.buffer, x, y, width, height, 0);
		this.baseX = x;
		this.baseY = y;
	}

	public void drawBackground(Graphics graphics, int x, int y)
	{
		if (this.background != null) {
			graphics.drawImage(this.background, x + 16, y + 56, 20);
		}
	}

	public void clearBackground()
	{
		this.background = null;
		System.gc();
	}
}
