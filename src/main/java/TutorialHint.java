import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Tower sprite that attacks enemies within its range.
 * </br>While paused, a popup with a countdown bar is shown instead of the tower.
 * Otherwise the tower, its upper sprite and a pointer towards the attacked enemy are drawn.
 * 
 */

public final class TutorialHint extends FrameSprite {

	// Tower properties
	/** sprite shown above the tower */
	private FrameSprite head;

	/** indicates whether flying units should be hit */
	public boolean hitsAir;

	/** indicates whether ground units should be hit */
	public boolean hitsGround;

	/** indicates whether the tower locks onto a single target */
	public boolean singleTarget;

	/** indicates whether the tower slows its targets */
	public boolean slowing;

	/** indicates whether a target is locked */
	private boolean locked = false;

	/** current target */
	private int targetIndex = -1;

	/** timer for the tower action */
	private int waitTicks;

	/** identifier passed along with the slow effect */
	private String slowKey;

	/** tower description */
	private String text = "";

	/** pointer */
	private FrameSprite pointer;

	/** popup */
	private FrameSprite popup;

	/** name */
	private String label;

	/** remaining time to wait */
	private int pauseTicks;

	/** bar to show the build timeout */
	private ProgressBar buildBar;

	// Frame Collection

	private int[] frameCenter;

	private int[] frameEast;

	private int[] frameWest;

	private int[] frameNorthEast;

	private int[] frameNorthWest;

	private int[] frameSouthEast;

	private int[] frameSouthWest;

	/** action frames */
	private int[] activeFrames;

	/** idle frames */
	private int[] idleFrames;

	// Tower characteristics

	/** base speed */
	public static int baseSpeed = 0;

	/** speed bonus */
	private int speedBonus;

	/** base power */
	public static int basePower = 0;

	/** power bonus */
	private int powerBonus;

	/** base range */
	public static int baseRange = 0;

	/** range bonus */
	private int rangeBonus;

	/** tower price */
	private int price;

	/** label texts */
	private String[] labels;

	/**
	 * Generate a new tower
	 * 
	 * @param image
	 *            the sprite image
	 * @param width
	 *            sprite width
	 * @param height
	 *            sprite height
	 * @param frames
	 *            display frames
	 * @param slowKey
	 *            identifier for the slow effect
	 * @param label
	 *            tower name
	 */
	public TutorialHint(Image image, int width, int height, int[] frames, String slowKey, String label) {
		super(image, width, height);
		setSequence(frames, 2, 0);
		this.slowKey = slowKey;
		this.label = label;
	}

	/**
	 * Sets tower description
	 * 
	 * @param message
	 *            description
	 */
	public void setText(String message) {
		text = message;
	}

	/**
	 * Returns tower description
	 * 
	 * @return tower description
	 */
	public String getText() {
		return text;
	}

	/**
	 * Returns display label
	 * 
	 * @return display label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Sets the upper sprite and its idle and action frames
	 * 
	 * @param head
	 *            sprite to be bound
	 * @param idle
	 *            idle frames
	 * @param active
	 *            action frames
	 */
	public void setHead(FrameSprite head, int[] idle, int[] active) {
		this.head = head;
		this.idleFrames = idle;
		this.head.setSequence(idleFrames, 2, 0);
		this.activeFrames = active;
	}

	/**
	 * Sets the frame collection of the pointer display
	 * 
	 * @param sprite
	 *            indicator sprite
	 * @param center
	 *            animation frames for attacks to the units directly at the tower indicator
	 * @param west
	 *            animation frames for attacks in westward direction
	 * @param east
	 *            animation frames for attacks in eastward direction
	 * @param northwest
	 *            Animation frames for attacks in the north west direction
	 * @param northeast
	 *            Animation frames for attacks in the north east direction
	 * @param southwest
	 *            Animation frames for attacks in the south west direction
	 * @param southeast
	 *            Animation frames for attacks in the south east direction
	 */
	public void setFrames(FrameSprite sprite, int[] center, int[] west, int[] east,
			int[] northwest, int[] northeast, int[] southwest, int[] southeast) {
		pointer = sprite;
		frameCenter = center;
		frameWest = west;
		frameEast = east;
		frameNorthWest = northwest;
		frameNorthEast = northeast;
		frameSouthWest = southwest;
		frameSouthEast = southeast;
	}

	/**
	 * Initializes the popup info box
	 * 
	 * @param popup
	 *            popup sprite
	 * @param frames
	 *            image frames
	 * @param time
	 *            wait time
	 */
	public void initPopup(FrameSprite popup, int[] frames, int time) {
		this.popup = popup;
		this.popup.setSequence(frames, 4, 0);
		this.pauseTicks = time;
		// The bar spans the sprite width and is 3 pixels high, with its maximum equal to the
		// initial wait, so it starts at 0 and fills as the wait runs out.
		buildBar = new ProgressBar(new int[] { 255, 255, 255 }, new int[] { 0, 0, 0 }, new int[] { 248, 210, 30 }, getWidth(), 3, pauseTicks);
		buildBar.setValue(buildBar.getMaxValue() - pauseTicks);
	}

	/**
	 * Sets new origin position
	 * 
	 * @param x
	 *            x coordinate
	 * @param y
	 *            y coordinate
	 */
	public void setPosition(int x, int y) {
		super.setPosition(x, y);
		if (head != null) {
			// The upper sprite sits directly on top of the tower, sharing its left edge.
			head.setPosition(getX(), getY() - head.getHeight());
		}
		// The popup is centered horizontally on the tower with its bottom edge on the tower's
		// bottom edge. The popup must be set through initPopup before the first positioning,
		// because it is not null-checked here.
		popup.setPosition(getX() - (popup.getWidth() - getWidth()) / 2, getY() + getHeight() - popup.getHeight());
	}

	/**
	 * Sets descriptional labels for the tower characteristics
	 * 
	 * @param labels
	 *            label text
	 */
	public void setLabels(String[] labels) {
		this.labels = labels;
	}

	/**
	 * Returns labels for the tower characteristics
	 * 
	 * @return labels
	 */
	public String[] getLabels() {
		return labels;
	}

	/**
	 * Sets speed bonus of the tower
	 * 
	 * @param bonus
	 *            speed bonus
	 */
	public void setSpeedBonus(int bonus) {
		this.speedBonus = bonus;
		// Preloading the counter with the speed makes the first hit after a speed change arrive
		// sooner; at speed 4 the next call already brings waitTicks to 5 of the 7 needed.
		waitTicks = getSpeed();
	}

	/**
	 * Sets power bonus of the tower
	 * 
	 * @param bonus
	 *            power bonus
	 */
	public void setPowerBonus(int bonus) {
		this.powerBonus = bonus;
	}

	/**
	 * Sets range bonus of the tower
	 * 
	 * @param bonus
	 *            range bonus
	 */
	public void setRangeBonus(int bonus) {
		this.rangeBonus = bonus;
	}

	/**
	 * Sets the tower price
	 * 
	 * @param price
	 *            price in gold
	 */
	public void setPrice(int price) {
		this.price = price;
	}

	/**
	 * Returns the tower price
	 * 
	 * @return price in gold
	 */
	public int getPrice() {
		return price;
	}

	/**
	 * Returns the current tower speed
	 * 
	 * @return current tower speed
	 */
	public int getSpeed() {
		if (baseSpeed + speedBonus > 10) {
			return 10;
		}
		return baseSpeed + speedBonus;
	}

	/**
	 * Returns the current tower power
	 * 
	 * @return tower power
	 */
	public int getPower() {
		return basePower + powerBonus;
	}

	/**
	 * Returns the current tower range
	 * 
	 * @return tower range
	 */
	public int getRange() {
		return baseRange + rangeBonus;
	}

	/**
	 * Returns an indication whether the action is halted
	 * 
	 * @return <b>true</b> if it should wait and <b>false</b> otherwise
	 */
	public boolean isPaused() {
		if (pauseTicks > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Removes wait timer
	 */
	public void clearPause() {
		pauseTicks = 0;
	}

	/**
	 * Lets go of the locked target; a slowing tower takes its slow off it first
	 * 
	 * @param targets
	 *            collection of possible targets
	 */
	public void releaseTargets(Enemy[] targets) {
		if (slowing && targetIndex != -1 && targets[targetIndex] != null) {
			targets[targetIndex].removeSlow(slowKey);
		}
		targetIndex = -1;
		locked = false;
	}

	/**
	 * Hides target display
	 */
	public void hidePointer() {
		pointer.stop();
	}

	/**
	 * Animates slowed targets in range
	 * 
	 * @param targets
	 *            collection of possible targets
	 */
	public void updateIdle(Enemy[] targets) {
		// This is the same slowed-target animation that update performs during the wait, but it
		// changes no timer.
		for (int i = 0; i < targets.length; i++) {
			if (targets[i] != null) {
				if (isInRange(targets[i]) && isEnabledFor(targets[i])) {
					if (slowing) {
						if (targets[i].slowed) {
							targets[i].clearSlows();
						}
					}
				}
			}
		}
	}

	/**
	 * Animates tower displays and attacks the specified targets
	 * 
	 * @param targets
	 *            collection of possible targets
	 */
	public void update(Enemy[] targets) {
		// Every call counts the wait down first, so a tower built with a wait of 1 is already
		// unpaused on its first update; pauseTicks keeps falling below zero afterwards, which
		// isPaused and paint still read as not paused.
		pauseTicks--;
		if (pauseTicks > 0) {
			// there is still time left
			for (int i = 0; i < targets.length; i++) {
				if (targets[i] != null) {
					if (isInRange(targets[i]) && isEnabledFor(targets[i])) {
						// target in sight
						if (slowing) {
							if (targets[i].slowed) {
								targets[i].clearSlows();
							}
						}
					}
				}
			}
			// animation is enough
			return;
		} else {
			// A locking tower handles at most one enemy per call and returns as soon as it finds
			// or handles its target. Without locking, every enemy in range shares a single
			// waitTicks counter, so each extra enemy on a call speeds up the next hit.
			if (singleTarget) {
				// a target might be there
				if (!locked) {
					for (int i = 0; i < targets.length; i++) {
						if (targets[i] != null) {
							if (isInRange(targets[i]) && isEnabledFor(targets[i])) {
								// new target
								targetIndex = i;
								locked = true;
								if (slowing) {
									// first slow
									if (!targets[i].slowed) {
										// The slow strength is a tenth of the power with integer
										// division, so a power below 10 adds a slow of 0.
										targets[i].addSlow(getPower()/10, slowKey);
										hitTarget(targets[i]);
									} else {
										// An already slowed enemy is released straight away, so
										// the locking tower moves on to the next enemy in range
										// instead of holding one that is already slowed.
										locked = false;
										targetIndex = -1;
										continue;
									}
								} else {
									// normal power
									hitTarget(targets[i]);
								}
								return;
							}
						}
					}
				} else {
					// there is still a target
					if (targetIndex != -1 && targets[targetIndex] != null) {
						// it is still there
						if (!isInRange(targets[targetIndex])) {
							// but it is out of range
							if (slowing) {
								// The slow is removed under the key it was added with, so
								// this pairs only with slows this tower applied.
								targets[targetIndex].removeSlow(slowKey);
							}
							targetIndex = -1;
							locked = false;
							// The upper sprite returns to its idle frames only when a lock ends;
							// the non-locking branch never resets it, so it keeps the action
							// frames.
							head.setSequence(idleFrames, 2, 0);
							return;
						} else {
							// and it is still in range
							hitTarget(targets[targetIndex]);
							return;
						}
					} else {
						// it is no longer there
						locked = false;
						targetIndex = -1;
						head.setSequence(idleFrames, 2, 0);
						return;
					}
				}
			} else {
				// attack every target in range
				for (int i = 0; i < targets.length; i++) {
					if (targets[i] != null) {
						if (isInRange(targets[i]) && isEnabledFor(targets[i])) {
							/** attack */
							hitTarget(targets[i]);
						}
					}
				}
			}
		}
	}

	/**
	 * Checks if the enemy is in range
	 * 
	 * @param e
	 *            target unit
	 * @return <b>true</b> if it is inside the active area and <b>false</b> otherwise
	 */
	private boolean isInRange(Enemy e) {
		// check if the enemy is active
		if (!e.isOnMap()) {
			// enemy is not active
			return false;
		}
		// check range
		if ((MathUtil.distance(getCenterX(), getCenterY(), e.getX() + 3, e.getY() + 3) < getRange() ||
				MathUtil.distance(getCenterX(), getCenterY(), e.getX() + e.getWidth() - 3, e.getY() + 3) < getRange() ||
				MathUtil.distance(getCenterX(), getCenterY(), e.getX() + 3, e.getY() + e.getHeight() - 3) < getRange() || 
				MathUtil.distance(getCenterX(), getCenterY(), e.getX() + e.getWidth() - 3, e.getY() + e.getHeight() - 3) < getRange())) {
			// An enemy counts as in range when any of its four corners, each pulled 3 pixels
			// inward, lies strictly closer than the range to the tower center. A 20x20 enemy at
			// (100,50) is therefore tested at (103,53), (117,53), (103,67) and (117,67).
			return true;
		}
		return false;
	}

	/**
	 * Attacks the target once the wait time is over and points the display towards it
	 * 
	 * @param e
	 *            target
	 */
	private void hitTarget(Enemy e) {
		// check wait time
		waitTicks++;
		// Attack cadence: with waitTicks counting calls, speed 0 fires on every 11th call and
		// speed 10 on every call, since waitTicks only has to exceed 10 minus the capped speed.
		if (waitTicks > 10 - getSpeed()) {
			// place pointer towards the target
			if (singleTarget) {
				// set display placement
				final int ex = e.getCenterX();
				final int ey = e.getCenterY();
				final int ox = head.getCenterX();
				final int oy = head.getCenterY();
				// check orthogonally
				if (MathUtil.abs(ex - ox) < 10) {
					// north or south
					if (ey < oy) {
						// north
						pointer.stop();
					} else {
						// south
						pointer.setSequence(frameCenter, 0, 1);
						pointer.setPosition(head.getX() + (head.getWidth() - pointer.getWidth()) / 2, head.getY() + 20);
					}
				} else if (MathUtil.abs(ey - oy) < 10) {
					// west or east
					if (ex < ox) {
						// west
						pointer.setSequence(frameWest, 0, 1);
						pointer.setPosition(head.getX() - 12, head.getY() + (head.getHeight() - pointer.getHeight()) / 2);
					} else {
						// east
						pointer.setSequence(frameEast, 0, 1);
						pointer.setPosition(head.getX() + 18, head.getY() + (head.getHeight() - pointer.getHeight()) / 2);
					}
				} else {
					// diagonally north or south
					if (ey < oy) {
						// north
						if (ex < ox) {
							// west
							pointer.setSequence(frameNorthWest, 0, 1);
							pointer.setPosition(head.getX() - 8, head.getY() - 5);
						} else {
							// east
							pointer.setSequence(frameNorthEast, 0, 1);
							pointer.setPosition(head.getX() + 12, head.getY() - 5);
						}
					} else {
						// south
						if (ex < ox) {
							// west
							pointer.setSequence(frameSouthWest, 0, 1);
							pointer.setPosition(head.getX() - 10, head.getY() + 12);
						} else {
							// east
							pointer.setSequence(frameSouthEast, 0, 1);
							pointer.setPosition(head.getX() + 10, head.getY() + 12);
						}
					}
				}
			} else {
				// center the pointer on the upper sprite
				pointer.setPosition(head.getX() - (pointer.getWidth() - head.getWidth()) / 2, head.getY() - (pointer.getHeight() - head.getHeight()) / 2);
				pointer.setSequence(frameCenter, 0, 1);
			}
			// start animation and reset timer
			head.setSequence(activeFrames, 2, 0);
			waitTicks = 0;
			// calculate damage
			if (!slowing) {
				e.takeDamage(getPower());
			} else {
				// Slowing towers deal a tenth of their power, so a power of 25 deals 2 damage per
				// hit.
				e.takeDamage(getPower() / 10);
			}
		}
	}

	/**
	 * Identifies whether the enemy may be targeted
	 * 
	 * @param e
	 *            target unit
	 * @return <b>true</b> if the tower may shoot at the enemy and <b>false</b> otherwise
	 */
	private boolean isEnabledFor(Enemy e) {
		// Enemies with flying set are hit only when hitsAir is set, and the others only when
		// hitsGround is set; with both flags cleared the tower never attacks.
		if (e.flying && hitsAir == true) {
			return true;
		} else if (!e.flying && hitsGround == true) {
			return true;
		}
		return false;
	}

	/**
	 * While the wait runs only the popup and its bar are drawn, so the tower, its upper sprite and
	 * the pointer stay hidden.
	 */
	public void paint(int viewX, int viewY, Graphics g) {
		if (pauseTicks > 0) {
			// show popup
			popup.paint(viewX, viewY, g);
			// The bar value is refreshed only while painting, so it tracks the wait at the current
			// paint.
			buildBar.setValue(buildBar.getMaxValue() - pauseTicks);
			buildBar.setPosition(getX() - viewX, getY() + getHeight() - viewY);
			buildBar.draw(g);
			return;
		}

		if (head != null) {
			head.paint(viewX, viewY, g);
		}
		super.paint(viewX, viewY, g);

		// only paint indicator if there is something loaded
		if (pointer.hasSequence()) {
			pointer.paint(viewX, viewY, g);
		}
	}

	public void paintMarker(int viewX, int viewY, Graphics g) {
		if (pauseTicks <= 0) {
			if (head != null) {
				g.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
				g.setColor(0x41, 0xff, 0x00);
				// The marker is a 3x3 dot on the overview panel, with the view-relative position
				// divided by the tile scale. Clipping is reset to the full screen first, so
				// earlier clipping cannot hide the dot.
				g.fillRect(TowerDefenseCanvas.panelX + (getX() - viewX) / TowerDefenseCanvas.tileScale, TowerDefenseCanvas.panelY + (getY() - viewY) / TowerDefenseCanvas.tileScale, 3, 3);
			}
		}
	}
}
