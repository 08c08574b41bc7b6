/*
 * Runs a purchase dialog paid by text message, with three offers: lowering the wave index, adding
 * to totalScore and adding gold. The static state picks the offer and its step: 0 and 1 for the
 * wave offer, 2 and 3 for the score offer, 4 and 5 for the gold offer. handleInput only records a
 * request on the left key; processRequests then sends the message, applies the reward and keeps
 * sendSms's result in a pending flag, so the next left or right key resumes play. Every path back
 * to play sets the canvas state to 2, restarts the wave clock and music and returns this dialog to
 * step 0.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PurchaseScreen {
    private TowerDefenseCanvas game;
    private Image panelImage;
    private Image backImage;
    private Image confirmImage;
    private Image cancelImage;
    private ScrollTextBox messageBox;
    /**
     * Static, so the dialog step survives between PurchaseScreen instances.
     */
    private static int state = 0;
    /**
     * Texts for messageBox: for each offer, a success text set after a send and a hint text set on
     * the follow-up step.
     */
    private String clearSuccessMsg = "\u6e05\u9664\u6210\u529f\uff0c\u8bf7\u7ee7\u7eed\u6e38\u620f\u3002";
    private String clearHintMsg = "\u5982\u679c\u540e\u7eed\u9700\u8981\u53ca\u65f6\u6e05\u9664\u9003\u8dd1\u6570\u8bf7\u4ece\u5546\u5e97\u83dc\u5355\u4e2d\u9009\u62e9\u3002";
    /**
     * Holds the result of sendSms. While it is set, the next left or right key in this offer's
     * first step resumes play.
     */
    private boolean clearPending = false;
    /**
     * Set by handleInput and cleared by processRequests, so the message is sent outside key
     * handling.
     */
    private boolean clearRequested = false;
    private String attrBoughtMsg = "\u60a8\u7684\u5c5e\u6027\u52a0\u70b9\u5df2\u7ecf\u8d2d\u4e70\uff0c\u8bf7\u7ee7\u7eed\u6e38\u620f\u3002";
    private String attrUpgradeMsg = "\u5982\u679c\u540e\u7eed\u5347\u7ea7\u9700\u8981\u8d2d\u4e70\u70b9\u6570\u8bf7\u4ece\u5546\u5e97\u83dc\u5355\u4e2d\u9009\u62e9\u3002";
    private boolean attrPending = false;
    private boolean attrRequested = false;
    private String coinBoughtMsg = "\u60a8\u7684\u91d1\u5e01\u5df2\u7ecf\u8d2d\u4e70\uff0c\u8bf7\u7ee7\u7eed\u6e38\u620f\u3002";
    private String coinUpgradeMsg = "\u5982\u679c\u540e\u7eed\u5347\u7ea7\u9700\u8981\u8d2d\u4e70\u91d1\u5e01\u8bf7\u4ece\u5546\u5e97\u83dc\u5355\u4e2d\u9009\u62e9\u3002";
    private boolean coinPending = false;
    private boolean coinRequested = false;

    public PurchaseScreen(TowerDefenseCanvas game) {
        this.game = game;
        this.backImage = ImageCache.loadImage("/image/UI/back.png");
        this.panelImage = ImageCache.loadImage("/image/UI/ba2.png");
        this.confirmImage = ImageCache.loadImage("/image/UI/confirm.png");
        this.cancelImage = ImageCache.loadImage("/image/UI/cancel.png");
        this.messageBox = new ScrollTextBox();
        this.messageBox.visible = false;
        // The box is 40 pixels narrower than the screen and shows six lines; draw places it 30
        // pixels from the left edge.
        this.messageBox.setWidth(TowerDefenseCanvas.screenWidth - 40);
        this.messageBox.setVisibleLines(6);
    }

    public final void draw(Graphics surface) {
        surface.setColor(0, 0, 0);
        surface.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
        surface.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
        // Anchor 40 is BOTTOM | RIGHT, pinning the back image to the lower right corner.
        surface.drawImage(this.backImage, TowerDefenseCanvas.screenWidth - 4, TowerDefenseCanvas.screenHeight - 1, 40);
        // The 220-pixel frame is centred horizontally: on a 240-pixel screen (240 - 220) >> 1 puts
        // it at x 10.
        TowerDefenseCanvas.drawTiledFrame(surface, 220, 240, 90, 90, (TowerDefenseCanvas.screenWidth - 220) >> 1, 30, this.panelImage);
        surface.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
        // Recomputed every frame, so a taller text after setText stays vertically centred.
        this.messageBox.setPosition(30, (TowerDefenseCanvas.screenHeight - this.messageBox.getHeight()) / 2);
        this.messageBox.paintHighlight(surface);
        surface.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
        // Cancel is anchored bottom-right and confirm, with anchor 36 (BOTTOM | LEFT),
        // bottom-left, both 30 pixels above the screen bottom and 3 pixels in from the side.
        surface.drawImage(this.cancelImage, TowerDefenseCanvas.screenWidth - 3, TowerDefenseCanvas.screenHeight - 30, 40);
        surface.drawImage(this.confirmImage, 3, TowerDefenseCanvas.screenHeight - 30, 36);
    }

    public final void handleInput(int key) {
        switch (state) {
            case 0: {
                // A completed send takes priority: any left or right key resumes play, and break
                // leads to the reset of state to 0.
                if (this.clearPending) {
                    if (key != TowerDefenseCanvas.keyRight && key != TowerDefenseCanvas.keyLeft) {
                        return;
                    }
                    // The wave clock restarts with remainingTime - waveDelay still to go. With
                    // remainingTime 5000 and waveDelay 2000, waveStartTime becomes now + 3000.
                    this.game.waveStartTime = (this.game.remainingTime - this.game.waveDelay) + System.currentTimeMillis();
                    TowerDefenseCanvas.state = 2;
                    this.game.waveCleared = true;
                    if (this.game.musicEnabled) {
                        this.game.startMusic();
                    }
                    this.clearPending = false;
                    break;
                }
                if (key == TowerDefenseCanvas.keyRight) {
                    // Right at waveIndex 15 shows a hint and moves to step 1 instead of resuming;
                    // at any other index play resumes at once.
                    if (TowerDefenseCanvas.waveIndex == 15) {
                        this.messageBox.setText(this.clearHintMsg);
                        state = 1;
                        return;
                    }
                    this.game.waveStartTime = (this.game.remainingTime - this.game.waveDelay) + System.currentTimeMillis();
                    TowerDefenseCanvas.state = 2;
                    this.game.waveCleared = true;
                    if (this.game.musicEnabled) {
                        this.game.startMusic();
                    }
                    state = 0;
                    return;
                }
                if (key == TowerDefenseCanvas.keyLeft) {
                    // Only marks the request, and every path here returns; processRequests does
                    // the sending.
                    this.clearRequested = true;
                    if (TowerDefenseCanvas.waveIndex == 10 || TowerDefenseCanvas.waveIndex == 13) {
                        return;
                    }
                    if (TowerDefenseCanvas.waveIndex == 15) {
                        return;
                    }
                }
                return;
            }
            case 1: {
                // The follow-up steps 1, 3 and 5 accept only left or right, and both resume play.
                if (key != TowerDefenseCanvas.keyRight && key != TowerDefenseCanvas.keyLeft) {
                    return;
                }
                this.game.waveStartTime = (this.game.remainingTime - this.game.waveDelay) + System.currentTimeMillis();
                TowerDefenseCanvas.state = 2;
                this.game.waveCleared = true;
                if (this.game.musicEnabled) {
                    this.game.startMusic();
                }
                state = 0;
                return;
            }
            case 2: {
                if (this.attrPending) {
                    if (key != TowerDefenseCanvas.keyRight && key != TowerDefenseCanvas.keyLeft) {
                        return;
                    }
                    this.game.waveStartTime = (this.game.remainingTime - this.game.waveDelay) + System.currentTimeMillis();
                    TowerDefenseCanvas.state = 2;
                    this.game.waveCleared = true;
                    if (this.game.musicEnabled) {
                        this.game.startMusic();
                    }
                    this.attrPending = false;
                    break;
                }
                // In the score offer, right always shows the hint and moves to step 3.
                if (key == TowerDefenseCanvas.keyRight) {
                    this.messageBox.setText(this.attrUpgradeMsg);
                    state = 3;
                    return;
                }
                if (key == TowerDefenseCanvas.keyLeft) {
                    this.attrRequested = true;
                    return;
                }
                return;
            }
            case 3: {
                if (key != TowerDefenseCanvas.keyRight && key != TowerDefenseCanvas.keyLeft) {
                    return;
                }
                this.game.waveStartTime = (this.game.remainingTime - this.game.waveDelay) + System.currentTimeMillis();
                TowerDefenseCanvas.state = 2;
                this.game.waveCleared = true;
                if (this.game.musicEnabled) {
                    this.game.startMusic();
                }
                state = 0;
                return;
            }
            case 4: {
                if (this.coinPending) {
                    if (key != TowerDefenseCanvas.keyRight && key != TowerDefenseCanvas.keyLeft) {
                        return;
                    }
                    this.game.waveStartTime = (this.game.remainingTime - this.game.waveDelay) + System.currentTimeMillis();
                    TowerDefenseCanvas.state = 2;
                    this.game.waveCleared = true;
                    if (this.game.musicEnabled) {
                        this.game.startMusic();
                    }
                    this.coinPending = false;
                    break;
                }
                if (key == TowerDefenseCanvas.keyRight) {
                    // At upgradeLevel 2, right resumes at once; at any other level it shows the
                    // hint and moves to step 5.
                    if (TowerDefenseCanvas.upgradeLevel == 2) {
                        this.game.waveStartTime = (this.game.remainingTime - this.game.waveDelay) + System.currentTimeMillis();
                        TowerDefenseCanvas.state = 2;
                        this.game.waveCleared = true;
                        if (this.game.musicEnabled) {
                            this.game.startMusic();
                        }
                        state = 0;
                        return;
                    }
                    this.messageBox.setText(this.coinUpgradeMsg);
                    state = 5;
                    return;
                }
                if (key == TowerDefenseCanvas.keyLeft) {
                    this.coinRequested = true;
                    if (TowerDefenseCanvas.upgradeLevel == 2) {
                        return;
                    }
                    if (TowerDefenseCanvas.upgradeLevel == 5) {
                        return;
                    }
                }
                return;
            }
            case 5: {
                if (key != TowerDefenseCanvas.keyRight && key != TowerDefenseCanvas.keyLeft) {
                    return;
                }
                this.game.waveStartTime = (this.game.remainingTime - this.game.waveDelay) + System.currentTimeMillis();
                TowerDefenseCanvas.state = 2;
                this.game.waveCleared = true;
                if (this.game.musicEnabled) {
                    this.game.startMusic();
                }
                break;
            }
            default: {
                return;
            }
        }
        // Reached only through break, which the pending branches and step 5 use, so they too
        // return the dialog to step 0.
        state = 0;
    }

    public final void processRequests() {
        if (this.clearRequested) {
            try {
                // Either branch sends a space-separated text built from smsCodesN[1], smsCodesO[5]
                // and smsNumber.
                if (TowerDefenseCanvas.smsToggle) {
                    this.clearPending = TowerDefenseCanvas.sendSms(new StringBuffer(String.valueOf((Object) null)).append(" ").append(TowerDefenseCanvas.smsCodesN[1]).append(" ").append(TowerDefenseCanvas.smsCodesO[5]).append(" ").append(TowerDefenseCanvas.smsNumber).toString(), null);
                    // The toggle flips only when sendSms returns; if it throws, this line is
                    // skipped and smsToggle keeps its value.
                    TowerDefenseCanvas.smsToggle = !TowerDefenseCanvas.smsToggle;
                } else {
                    this.clearPending = TowerDefenseCanvas.sendSms(new StringBuffer(String.valueOf((Object) null)).append(" ").append(TowerDefenseCanvas.smsCodesN[1]).append(" ").append(TowerDefenseCanvas.smsCodesO[5]).append(" ").append(TowerDefenseCanvas.smsNumber).toString(), null);
                    TowerDefenseCanvas.smsToggle = !TowerDefenseCanvas.smsToggle;
                }
            } catch (Exception exception) {
                // After an exception the pending flag keeps its earlier value, because the
                // assignment never completed.
                this.clearRequested = false;
                exception.printStackTrace();
            }
            if (this.clearPending) {
                // Lowers the wave index by 20 with a floor of 0: 30 becomes 10, and 15 becomes -5,
                // then 0.
                TowerDefenseCanvas.waveIndex -= 20;
                if (TowerDefenseCanvas.waveIndex < 0) {
                    TowerDefenseCanvas.waveIndex = 0;
                }
                this.messageBox.setText(this.clearSuccessMsg);
            }
            // Cleared in every case, so each request leads to one send attempt.
            this.clearRequested = false;
        }
        if (this.attrRequested) {
            try {
                if (TowerDefenseCanvas.smsToggle) {
                    this.attrPending = TowerDefenseCanvas.sendSms(new StringBuffer(String.valueOf((Object) null)).append(" ").append(TowerDefenseCanvas.smsCodesN[2]).append(" ").append(TowerDefenseCanvas.smsCodesO[6]).append(" ").append(TowerDefenseCanvas.smsNumber).toString(), null);
                    TowerDefenseCanvas.smsToggle = !TowerDefenseCanvas.smsToggle;
                } else {
                    this.attrPending = TowerDefenseCanvas.sendSms(new StringBuffer(String.valueOf((Object) null)).append(" ").append(TowerDefenseCanvas.smsCodesN[2]).append(" ").append(TowerDefenseCanvas.smsCodesO[6]).append(" ").append(TowerDefenseCanvas.smsNumber).toString(), null);
                    TowerDefenseCanvas.smsToggle = !TowerDefenseCanvas.smsToggle;
                }
            } catch (Exception exception2) {
                Exception e = exception2;
                this.attrRequested = false;
                e.printStackTrace();
            }
            if (this.attrPending) {
                this.messageBox.setText(this.attrBoughtMsg);
                // A successful score purchase adds 4 to totalScore.
                TowerDefenseCanvas.totalScore += 4;
            }
            this.attrRequested = false;
        }
        if (this.coinRequested) {
            try {
                if (TowerDefenseCanvas.smsToggle) {
                    this.coinPending = TowerDefenseCanvas.sendSms(new StringBuffer(String.valueOf((Object) null)).append(" ").append(TowerDefenseCanvas.smsCodesN[3]).append(" ").append(TowerDefenseCanvas.smsCodesO[7]).append(" ").append(TowerDefenseCanvas.smsNumber).toString(), null);
                    TowerDefenseCanvas.smsToggle = !TowerDefenseCanvas.smsToggle;
                } else {
                    this.coinPending = TowerDefenseCanvas.sendSms(new StringBuffer(String.valueOf((Object) null)).append(" ").append(TowerDefenseCanvas.smsCodesN[3]).append(" ").append(TowerDefenseCanvas.smsCodesO[7]).append(" ").append(TowerDefenseCanvas.smsNumber).toString(), null);
                    TowerDefenseCanvas.smsToggle = !TowerDefenseCanvas.smsToggle;
                }
            } catch (Exception exception3) {
                this.coinRequested = false;
                exception3.printStackTrace();
            }
            if (this.coinPending) {
                this.messageBox.setText(this.coinBoughtMsg);
                // A successful gold purchase adds 400 to gold.
                TowerDefenseCanvas.gold += 400;
            }
            this.coinRequested = false;
        }
    }
}
