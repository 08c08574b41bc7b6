import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A path-following enemy. Direction states are 1, 2, 5 and 6, and each maps to one row of the
 * frame table.
 */
public final class Enemy extends FrameSprite
{
	public int state = 6;
	private int startX;
	private int remainingDist;
	private int[][] frames;
	private TileMap map;
	private TileMap overlayMap;
	private byte[][] mapData;
	public int index;
	public boolean reached;
	public boolean finished;
	public boolean slowed;
	public int health;
	private FrameSprite target;
	private FrameSprite effect;
	private int slowTotal;
	private Hashtable effects;
	private ProgressBar healthBar;
	private int hitTimer;
	private int[] hitFrames;

	public Enemy(final Image image, final int width, final int height, final int[][] seqs) {
		super(image, width, height);
		this.index = 0;
		this.finished = false;
		this.slowed = false;
		this.slowTotal = 0;
		this.hitTimer = 0;
		this.frames = seqs;
		this.effects = new Hashtable();
	}

	@Override
	public final void setPosition(final int x, final int y) {
		super.setPosition(x, y);
	}

	public final void setMap(final TileMap tiles) {
		this.map = tiles;
		this.mapData = this.map.getTiles();
	}

	public final void setOverlayMap(final TileMap tiles) {
		this.overlayMap = tiles;
	}

	public final void setTarget(final FrameSprite sprite, final int[] seq) {
		this.target = sprite;
		this.hitFrames = seq;
		this.target.stop();
	}

	public final void setEffect(final FrameSprite sprite, final int[] seq) {
		(this.effect = sprite).setSequence(seq, 1, 0);
	}

	/**
	 * The amount is kept under its key so removeSlow can subtract exactly it; putting a key twice
	 * adds twice but remembers only the last amount.
	 */
	public final void addSlow(final int amount, final String key) {
		this.slowTotal += amount;
		this.effects.put(key, String.valueOf(amount));
		// Per-step movement is the base distance minus all active slows; at zero or below, move
		// does nothing.
		this.remainingDist = this.startX - this.slowTotal;
		this.slowed = true;
	}

	public final void removeSlow(final String key) {
		final String value = (String) this.effects.get(key);
		if (value != null) {
			this.slowTotal -= Integer.parseInt(value);
			this.remainingDist = this.startX - this.slowTotal;
		}
		else {
			this.slowTotal = 0;
			this.remainingDist = this.startX;
		}
		this.slowed = false;
	}

	/**
	 * Clears every slow effect and restores full speed.
	 */
	public final void animate() {
		this.effects.clear();
		this.slowTotal = 0;
		this.remainingDist = this.startX - this.slowTotal;
		this.slowed = false;
	}

	public final void setStartX(final int distance) {
		this.startX = distance;
		this.remainingDist = this.startX;
	}

	public final int getStartX() {
		return this.startX;
	}

	public final void setHealth(final int hp) {
		this.health = hp;
		this.healthBar = new ProgressBar(new int[] { 255, 255, 255 }, new int[3], new int[] { 255, 0, 0 },
				this.getWidth(), 3, this.health);
		this.healthBar.setValue(this.health);
	}

	public final void takeDamage(final int dmg) {
		if (!this.finished) {
			this.health -= dmg;
			this.healthBar.setValue(this.health);
			// Shows the health bar for 50 paint calls after a hit.
			this.hitTimer = 50;
			this.target.setSequence(this.hitFrames, 1, 1);
			// Death needs health below zero; exactly zero still counts as alive.
			if (this.health < 0) {
				this.finished = true;
			}
		}
	}

	/**
	 * Places the enemy on the first path tile along one map edge, pushed offset pixels outside it,
	 * and faces it inward; e.g. case 1 starts at the top row and heads in state 6.
	 */
	public final void turn(final int dir, final int offset) {
		switch (dir) {
		case 1: {
			for (int i = 0; i < this.mapData[0].length; ++i){
				if (this.mapData[0][i] != 0) {
					super.setPosition(i * this.map.getTileWidth(), -offset);
					break;
				}
			}
			this.setState(6);
			break;
		}
		case 2: {
			for (int i = 0; i < this.mapData.length; ++i) {
				if (this.mapData[i][0] != 0) {
					super.setPosition(-offset, i * this.map.getTileHeight());
					break;
				}
			}
			this.setState(5);
			break;
		}
		case 5: {
			for (int i = 0; i < this.mapData.length; ++i) {
				if (this.mapData[i][this.mapData[i].length - 1] != 0) {
					super.setPosition((this.mapData[i].length - 1) * this.map.getTileWidth() + offset,
							i * this.map.getTileHeight());
					break;
				}
			}
			this.setState(2);
			break;
		}
		case 6: {
			for (int i = 0; i < this.mapData[0].length; ++i) {
				if (this.mapData[this.mapData.length - 1][i] != 0) {
					super.setPosition(i * this.map.getTileWidth(),
							(this.mapData.length - 1) * this.map.getTileHeight() + offset);
					break;
				}
			}
			this.setState(1);
			break;
		}
		}
	}

	public final void setState(final int state) {
		this.state = state;
		switch (this.state) {
		case 6: {
			this.setSequence(this.frames[1], 1, 0);
			break;
		}
		case 5: {
			this.setSequence(this.frames[3], 1, 0);
			break;
		}
		case 2: {
			this.setSequence(this.frames[2], 1, 0);
			break;
		}
		case 1: {
			this.setSequence(this.frames[0], 1, 0);
			break;
		}
		default: {}
		}
	}

	public final boolean isOutOfBounds() {
		return this.intersects(0, 0, this.overlayMap.getMapWidth(), this.overlayMap.getMapHeight());
	}

	/**
	 * Cells outside the map count as blocked, like any nonzero tile.
	 */
	private boolean isBlockedAt(final int px, final int py)
	{
		final int row = py / this.map.getTileHeight();
		final int col = px / this.map.getTileWidth();
		return row < 0 || row >= this.mapData.length || col < 0
				|| col >= this.mapData[0].length || this.mapData[row][col] != 0;
	}

	/**
	 * Steps ahead, then checks that the leading edge is still on a nonzero tile; if not, the step
	 * is undone and the enemy turns toward whichever side cell is nonzero.
	 */
	public final void move() {
		if (this.remainingDist <= 0) {
			return;
		}
		switch (this.state) {
		case 1: {
			this.translate(0, -this.remainingDist);
			// The probe is lifted by half a step and pulled in one tile from the bottom so it
			// tests the tile just being entered.
			if (!this.isBlockedAt(this.getX() + this.getWidth() / 2, this.getY() + this.getHeight()
					- TowerDefenseCanvas.tileSize + this.remainingDist / 2)) {
				this.revertMove();
				if (this.isBlockedAt(this.getX() - this.map.getTileWidth() / 2, this.getY() + this.getHeight() / 2)) {
					this.setState(2);
					break;
				}
				this.setState(5);
				break;
			}
			break;
		}
		case 6: {
			this.translate(0, this.remainingDist);
			if (!this.isBlockedAt(this.getX() + this.getWidth() / 2,
					this.getY() + this.getHeight() - this.remainingDist / 2)) {
				this.revertMove();
				if (this.isBlockedAt(this.getX() - this.map.getTileWidth() / 2, this.getY() + this.getHeight() / 2)) {
					this.setState(2);
					break;
				}
				this.setState(5);
				break;
			}
			break;
		}
		case 2: {
			this.translate(-this.remainingDist, 0);
			if (!this.isBlockedAt(this.getX() + this.remainingDist / 2, this.getY() + this.getHeight() / 2)) {
				this.revertMove();
				if (this.isBlockedAt(this.getX() + this.getWidth() / 2, this.getY() - this.map.getTileHeight() / 2)) {
					this.setState(1);
					break;
				}
				this.setState(6);
				break;
			}
			break;
		}
		case 5: {
			this.translate(this.remainingDist, 0);
			if (!this.isBlockedAt(this.getX() + this.getWidth() - this.remainingDist / 2,
					this.getY() + this.getHeight() / 2)) {
				this.revertMove();
				if (this.isBlockedAt(this.getX() + this.getWidth() / 2, this.getY() - this.map.getTileHeight() / 2)) {
					this.setState(1);
					break;
				}
				this.setState(6);
				break;
			}
			break;
		}
		}
	}

	/**
	 * Exact inverse of the translate in move for the current state; it must run before any state
	 * change.
	 */
	private void revertMove() {
		switch (this.state) {
		case 1: {
			this.translate(0, this.remainingDist);
			break;
		}
		case 6: {
			this.translate(0, -this.remainingDist);
			break;
		}
		case 2: {
			this.translate(this.remainingDist, 0);
			break;
		}
		case 5: {
			this.translate(-this.remainingDist, 0);
			break;
		}
		}
	}

	@Override
	public final void paint(final int camX, final int camY, final Graphics g)
	{
		super.paint(camX, camY, g);
		if (this.slowTotal > 0) {
			this.effect.setPosition(this.getX(), this.getY());
			this.effect.paint(camX, camY, g);
		}
		if (this.target.hasSequence()) {
			this.target.setPosition(this.getX(), this.getY());
			this.target.paint(camX, camY, g);
		}
		// The counter drops on every paint, so the health bar time depends on the frame rate.
		--this.hitTimer;
		if (this.hitTimer > 0 && this.healthBar != null) {
			this.healthBar.setPosition(this.getX() - camX, this.getY() - this.healthBar.getBarHeight() - camY);
			this.healthBar.draw(g);
		}
	}
}
