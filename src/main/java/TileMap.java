/*
 * Draws a byte grid of tiles from one sheet. 0 is empty, and a positive value n is sheet tile n
 * counted from 1, left to right and top to bottom. A negative value names an animation registered
 * with addAnimation. render draws only the cells near the camera, renderMinimap draws every
 * nonzero cell as a small square, and getTiles hands the same grid to callers that test cells.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap
{
	private Image tileImage;
	private int tileWidth;
	private int tileHeight;
	private int viewRows;
	private int viewCols;
	private int tilesPerRow;
	private byte[][] tiles;
	private Hashtable animations;
	private int animDelay;
	private int animCounter;
	private int mapWidth;
	private int mapHeight;
	private int startRow;
	private int endRow;
	private int startCol;
	private int endCol;
	private int srcX;
	private int srcY;
	private int dstX;
	private int dstY;
	/**
	 * Static, so every new TileMap overwrites them with its own grid size.
	 */
	public static int rows;
	public static int cols;

	public TileMap(final Image tilesheet, final int tileWidth, final int tileHeight, final byte[][] mapData,
			final int viewWidth, final int viewHeight) {
		this.animDelay = 4;
		this.animCounter = 0;
		this.tileImage = tilesheet;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		this.tiles = mapData;
		// One extra column and row cover a tile cut by the view edge.
		this.viewCols = viewWidth / this.tileWidth + 1;
		this.viewRows = viewHeight / this.tileHeight + 1;
		this.tilesPerRow = this.tileImage.getWidth() / this.tileWidth;
		this.mapWidth = this.tileWidth * this.tiles[0].length;
		this.mapHeight = this.tileHeight * this.tiles.length;
		rows = this.tiles.length;
		cols = this.tiles[0].length;
	}

	/**
	 * Stores the frames after a slot 0 that holds the current position, starting at 1. render
	 * looks keys up as String.valueOf of the tile byte, so tile -2 needs key "-2".
	 */
	public final void addAnimation(final String key, final int[] frames) {
		if (this.animations == null) {
			this.animations = new Hashtable();
		}
		final int[] seq = new int[frames.length + 1];
		seq[0] = 1;
		for (int i = 1; i < seq.length; ++i) {
			seq[i] = frames[i - 1];
		}
		this.animations.put(key, seq);
	}

	public final int getMapWidth() {
		return this.mapWidth;
	}

	public final int getMapHeight() {
		return this.mapHeight;
	}

	public final int getTileWidth() {
		return this.tileWidth;
	}

	public final int getTileHeight() {
		return this.tileHeight;
	}

	public final boolean isBlocked(final FrameSprite obj) {
		boolean result = false;
		final int px = obj.getX();
		final int py = obj.getY();
		final int row = py / this.tileHeight;
		final int col = px / this.tileWidth;
		if (row >= 0 && row < this.tiles.length - 1 && col >= 0 && col < this.tiles[0].length) {
			result = (this.tiles[row][col] != 0);
		}
		return result;
	}

	public final byte[][] getTiles() {
		return this.tiles;
	}

	public final void render(final int camX, final int camY, final Graphics g)
	{
		this.startCol = ((camX / this.tileWidth < 0) ? 0 : (camX / this.tileWidth));
		this.startRow = ((camY / this.tileHeight < 0) ? 0 : (camY / this.tileHeight));
		this.endRow = ((this.startRow + this.viewRows >= this.tiles.length) ? (this.tiles.length - 1)
				: (this.startRow + this.viewRows));
		this.endCol = ((this.startCol + this.viewCols >= this.tiles[0].length) ? (this.tiles[0].length - 1)
				: (this.startCol + this.viewCols));
		for (int y = this.startRow; y <= this.endRow; ++y) {
			for (int x = this.startCol; x <= this.endCol; ++x) {
				if (this.tiles[y][x] != 0) {
					// negative tile values refer to animated tiles
					if (this.tiles[y][x] < 0 && this.animations != null) {
						final int[] seq = (int[]) this.animations.get(String.valueOf(this.tiles[y][x]));
						// One counter is shared by all animated cells and steps once per cell
						// drawn, so every fifth animated draw advances whichever sequence is being
						// drawn then. Cells with the same value share one sequence.
						++this.animCounter;
						if (this.animCounter > this.animDelay) {
							this.animCounter = 0;
							++seq[0];
							if (seq[0] >= seq.length) {
								seq[0] = 1;
							}
						}
						final int tile = seq[seq[0]] - 1;
						this.srcY = tile / this.tilesPerRow * this.tileHeight;
						this.srcX = tile % this.tilesPerRow * this.tileWidth;
					}
					else {
						// Tile numbers are 1-based: with 8 tiles per sheet row, value 11 is index
						// 10, which is row 1, column 2.
						this.srcY = (this.tiles[y][x] - 1) / this.tilesPerRow * this.tileHeight;
						this.srcX = (this.tiles[y][x] - 1) % this.tilesPerRow * this.tileWidth;
					}
					this.dstX = x * this.tileWidth - camX;
					this.dstY = y * this.tileHeight - camY;
					// Clipping to the cell and drawing the whole sheet shifted by the source
					// offset shows only the wanted tile.
					g.setClip(this.dstX, this.dstY, this.tileWidth, this.tileHeight);
					g.drawImage(this.tileImage, this.dstX - this.srcX, this.dstY - this.srcY, 0);
				}
			}
		}
	}

	public final void renderMinimap(final int camX, final int camY, final Graphics g) {
		this.startCol = 0;
		this.startRow = 0;
		this.endRow = this.tiles.length - 1;
		this.endCol = this.tiles[0].length - 1;
		for (int y = this.startRow; y <= this.endRow; ++y) {
			for (int x = this.startCol; x <= this.endCol; ++x) {
				if (this.tiles[y][x] != 0) {
					this.dstX = x * this.tileWidth - camX;
					this.dstY = y * this.tileHeight - camY;
					g.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
					g.setColor(217, 166, 77);
					// Pixel positions are divided by tileScale and shifted by the panel origin to
					// place each cell.
					g.fillRect(this.dstX / TowerDefenseCanvas.tileScale + TowerDefenseCanvas.panelX, this.dstY
							/ TowerDefenseCanvas.tileScale + TowerDefenseCanvas.panelY, 3, 3);
				}
			}
		}
	}
}
