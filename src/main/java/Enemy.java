/*
 * Walks one enemy sprite along the nonzero cells of a tile grid, turning where the cell ahead is
 * zero, and tracks its health, slows and hit effects. setMap must come before placeAtEntrance or
 * move, and setHealth and setHurtSprite must come before takeDamage or paint. On each tick move()
 * steps by currentSpeed in the direction held in state. paint() then draws the sprite with its ice
 * and hurt overlays and, for a while after a hit, a health bar.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Enemy extends FrameSprite
{
	/**
	 * Direction code: 1 up, 6 down, 2 left, 5 right; setState, move and revertMove all use these
	 * codes.
	 */
	public int state = 6;
	private int baseSpeed;
	/**
	 * Always baseSpeed minus slowTotal; zero or less makes move() do nothing.
	 */
	private int currentSpeed;
	private int[][] frames;
	private TileMap map;
	private TileMap overlayMap;
	private byte[][] mapData;
	public int index;
	public boolean flying;
	public boolean dead;
	public boolean slowed;
	public int health;
	private FrameSprite hurtSprite;
	private FrameSprite iceSprite;
	private int slowTotal;
	private Hashtable slowAmounts;
	private ProgressBar healthBar;
	private int hitTimer;
	private int[] hitFrames;

	public Enemy(final Image image, final int width, final int height, final int[][] seqs) {
		super(image, width, height);
		this.index = 0;
		this.dead = false;
		this.slowed = false;
		this.slowTotal = 0;
		this.hitTimer = 0;
		this.frames = seqs;
		this.slowAmounts = new Hashtable();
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

	public final void setHurtSprite(final FrameSprite sprite, final int[] seq) {
		this.hurtSprite = sprite;
		this.hitFrames = seq;
		this.hurtSprite.stop();
	}

	public final void setIceSprite(final FrameSprite sprite, final int[] seq) {
		(this.iceSprite = sprite).setSequence(seq, 1, 0);
	}

	/**
	 * Adding an existing key again adds to slowTotal a second time but overwrites the stored
	 * amount, so one later removeSlow takes off only the latest amount. Example: base 4 and
	 * addSlow(1, "a") twice gives slowTotal 2 and speed 2.
	 */
	public final void addSlow(final int amount, final String key) {
		this.slowTotal += amount;
		this.slowAmounts.put(key, String.valueOf(amount));
		this.currentSpeed = this.baseSpeed - this.slowTotal;
		this.slowed = true;
	}

	/**
	 * An unknown key resets speed to base, dropping every slow's effect on speed while the table
	 * keeps its entries. A known key is not taken out of the table, so repeating the call
	 * subtracts its amount again. slowed is cleared in both cases.
	 */
	public final void removeSlow(final String key) {
		final String value = (String) this.slowAmounts.get(key);
		if (value != null) {
			this.slowTotal -= Integer.parseInt(value);
			this.currentSpeed = this.baseSpeed - this.slowTotal;
		}
		else {
			this.slowTotal = 0;
			this.currentSpeed = this.baseSpeed;
		}
		this.slowed = false;
	}

	public final void clearSlows() {
		this.slowAmounts.clear();
		this.slowTotal = 0;
		this.currentSpeed = this.baseSpeed - this.slowTotal;
		this.slowed = false;
	}

	public final void setBaseSpeed(final int distance) {
		this.baseSpeed = distance;
		this.currentSpeed = this.baseSpeed;
	}

	public final int getBaseSpeed() {
		return this.baseSpeed;
	}

	public final void setHealth(final int hp) {
		this.health = hp;
		this.healthBar = new ProgressBar(new int[] { 255, 255, 255 }, new int[3], new int[] { 255, 0, 0 },
				this.getWidth(), 3, this.health);
		this.healthBar.setValue(this.health);
	}

	/**
	 * Only a living enemy is hurt, and it dies once health goes below zero: 10 health hit for 10
	 * stays alive at 0. Each hit restarts the 50-paint bar timer and replays the hurt sequence.
	 */
	public final void takeDamage(final int dmg) {
		if (!this.dead) {
			this.health -= dmg;
			this.healthBar.setValue(this.health);
			this.hitTimer = 50;
			this.hurtSprite.setSequence(this.hitFrames, 1, 1);
			if (this.health < 0) {
				this.dead = true;
			}
		}
	}

	/**
	 * Scans the edge named by dir for its first nonzero cell and puts the sprite offset pixels
	 * outside it, facing inward: 1 top moving down, 2 left moving right, 5 right moving left, 6
	 * bottom moving up. If the edge has no nonzero cell, the position stays but the state still
	 * changes.
	 */
	public final void placeAtEntrance(final int dir, final int offset) {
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

	public final boolean isOnMap() {
		return this.intersects(0, 0, this.overlayMap.getMapWidth(), this.overlayMap.getMapHeight());
	}

	/**
	 * True for a nonzero cell and for any point off the grid, so move() lets an enemy enter or
	 * leave across the edge. Division truncates toward zero: with 16-pixel tiles px 40 is column
	 * 2, but px -5 is column 0.
	 */
	private boolean isBlockedAt(final int px, final int py)
	{
		final int row = py / this.map.getTileHeight();
		final int col = px / this.map.getTileWidth();
		return row < 0 || row >= this.mapData.length || col < 0
				|| col >= this.mapData[0].length || this.mapData[row][col] != 0;
	}

	/**
	 * Steps first, then probes a point near the leading edge. If that point is on a zero cell, the
	 * step is undone and only the direction changes, so a turn costs one tick. A vertical mover
	 * turns left when the cell half a tile left of it is path or off-grid, else right. A
	 * horizontal mover turns up when the cell half a tile above is, else down.
	 */
	public final void move() {
		if (this.currentSpeed <= 0) {
			return;
		}
		switch (this.state) {
		case 1: {
			this.translate(0, -this.currentSpeed);
			if (!this.isBlockedAt(this.getX() + this.getWidth() / 2, this.getY() + this.getHeight()
					- TowerDefenseCanvas.tileSize + this.currentSpeed / 2)) {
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
			this.translate(0, this.currentSpeed);
			if (!this.isBlockedAt(this.getX() + this.getWidth() / 2,
					this.getY() + this.getHeight() - this.currentSpeed / 2)) {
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
			this.translate(-this.currentSpeed, 0);
			if (!this.isBlockedAt(this.getX() + this.currentSpeed / 2, this.getY() + this.getHeight() / 2)) {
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
			this.translate(this.currentSpeed, 0);
			if (!this.isBlockedAt(this.getX() + this.getWidth() - this.currentSpeed / 2,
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
	 * Uses the current state to undo its step, so it must run before setState changes state.
	 */
	private void revertMove() {
		switch (this.state) {
		case 1: {
			this.translate(0, this.currentSpeed);
			break;
		}
		case 6: {
			this.translate(0, -this.currentSpeed);
			break;
		}
		case 2: {
			this.translate(this.currentSpeed, 0);
			break;
		}
		case 5: {
			this.translate(-this.currentSpeed, 0);
			break;
		}
		}
	}

	@Override
	public final void paint(final int camX, final int camY, final Graphics g)
	{
		super.paint(camX, camY, g);
		if (this.slowTotal > 0) {
			this.iceSprite.setPosition(this.getX(), this.getY());
			this.iceSprite.paint(camX, camY, g);
		}
		if (this.hurtSprite.hasSequence()) {
			this.hurtSprite.setPosition(this.getX(), this.getY());
			this.hurtSprite.paint(camX, camY, g);
		}
		// Decremented on every paint; after a hit sets it to 50, the bar shows on the next 49
		// paints.
		--this.hitTimer;
		if (this.hitTimer > 0 && this.healthBar != null) {
			this.healthBar.setPosition(this.getX() - camX, this.getY() - this.healthBar.getBarHeight() - camY);
			this.healthBar.draw(g);
		}
	}
}
