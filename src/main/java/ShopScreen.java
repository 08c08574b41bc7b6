/*
 * Runs an in-game shop that sells three boosts, each paid for by sending one text message through
 * TowerDefenseCanvas.sendSms. handleKey moves a wrapping selection over the items and opens a
 * dialog showing the chosen item's price prompt. In that dialog the left soft key only sets
 * purchasePending; update() then does the send. When the send reports success, update() applies
 * the item's effect to TowerDefenseCanvas's static counters and swaps the prompt for a
 * confirmation. render() draws the menu on every call and overlays the dialog while showingDialog
 * is set, and the right soft key outside the dialog leaves the shop for
 * TowerDefenseCanvas.nextState.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopScreen {
   private TowerDefenseCanvas canvas;
   private ScrollTextBox textBox;
   private int screenWidth = TowerDefenseCanvas.screenWidth;
   private int screenHeight = TowerDefenseCanvas.screenHeight;
   private Image bgImage;
   private Image lineImage;
   private Image textImage;
   private Image backImage;
   /**
    * menuItems, menuHints and messages are parallel arrays indexed by selectedIndex: the menu
    * label, the prompt shown before buying, and the text shown after a successful send.
    */
   private String[] menuItems;
   private String[] menuHints;
   private String[] messages;
   /**
    * Stays within 0..menuItems.length-1 because handleKey wraps it in both directions. update()
    * also uses it to pick the message fields and the effect.
    */
   private int selectedIndex;
   private Font font;
   /**
    * Set by update() from the send result. While it is true the dialog shows the success text and
    * either soft key closes it.
    */
   private boolean purchaseSucceeded;
   /**
    * Handoff from handleKey to update(). It is cleared on every path through update()'s pending
    * branch, so each press of the left soft key sends at most once.
    */
   private boolean purchasePending;
   /**
    * When true, render() overlays the dialog and handleKey sends keys to the dialog instead of the
    * menu.
    */
   private boolean showingDialog;
   private Image confirmImage;
   private Image cancelImage;

   /**
    * Loads the UI images once and prepares a hidden text box. The starting text is always replaced
    * before the dialog can appear, because only FIRE sets showingDialog and it calls setText
    * first.
    */
   public ShopScreen(TowerDefenseCanvas canvas) {
      this.menuItems = new String[]{"减少逃跑", "购买属性点", "购买金币"};
      this.menuHints = new String[]{"吸血鬼逃跑太多，需支付信息费2元，需发送1条短信，2元/条（不含通信费），即可清除逃跑数，是否清除？", "需支付信息费1元，需发送1条短信，1元/条(不含通信费)，就可以得到4点属性加点。", "需支付信息费1元，需发送1条短信，1元/条(不含通信费)，就可以获得400金币。"};
      this.messages = new String[]{"清除成功，请继续游戏", "您的属性加点已经购买，请继续游戏", "您的金币已经购买，请继续游戏"};
      this.selectedIndex = 0;
      this.font = Font.getDefaultFont();
      this.purchaseSucceeded = false;
      this.purchasePending = false;
      this.showingDialog = false;
      this.canvas = canvas;
      this.bgImage = ImageCache.loadImage("/image/UI/ba2.png");
      this.lineImage = ImageCache.loadImage("/image/UI/LINE.png");
      this.textImage = ImageCache.loadImage("/image/UI/text02.png");
      this.backImage = ImageCache.loadImage("/image/UI/back.png");
      this.confirmImage = ImageCache.loadImage("/image/UI/confirm.png");
      this.cancelImage = ImageCache.loadImage("/image/UI/cancel.png");
      this.textBox = new ScrollTextBox();
      this.textBox.visible = false;
      // At 30 pixels from the left (as render() places it) and screenWidth - 40 wide, the box ends
      // 10 pixels short of the right edge.
      this.textBox.setWidth(TowerDefenseCanvas.screenWidth - 40);
      this.textBox.setVisibleLines(7);
      StringBuffer text = new StringBuffer();
      text.append("注意在游戏中左软键可以呼叫加点菜单以提高整体效果。\\");
      this.textBox.setText(text.toString());
   }

   public final void render(Graphics graphics) {
      graphics.setColor(0, 0, 0);
      graphics.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
      graphics.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
      // Anchor 40 is Graphics.RIGHT|BOTTOM, which pins the back image to the bottom-right corner.
      graphics.drawImage(this.backImage, TowerDefenseCanvas.screenWidth - 4, TowerDefenseCanvas.screenHeight - 1, 40);
      // The 220-wide frame is centred as (screenWidth - 220) >> 1, since subtraction binds before
      // the shift; a 240-pixel screen gives x = 10.
      TowerDefenseCanvas.drawTiledFrame(graphics, 220, 240, 90, 90, this.screenWidth - 220 >> 1, 10, this.bgImage);
      graphics.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);

      // Rows start at y = 60 and sit 20 pixels apart, each label centred by its font width. The
      // selected row is white (16777215 = 0xFFFFFF) and the others grey (11184810 = 0xAAAAAA).
      for(int itemIndex = 0; itemIndex < this.menuItems.length; ++itemIndex) {
         if(itemIndex == this.selectedIndex) {
            graphics.setColor(16777215);
         } else {
            graphics.setColor(11184810);
         }

         graphics.drawString(this.menuItems[itemIndex], TowerDefenseCanvas.screenWidth / 2 - this.font.stringWidth(this.menuItems[itemIndex]) / 2, 60 + itemIndex * 20, 0);
      }

      // Title pieces cut out of the text sprite sheet
      graphics.setClip((this.screenWidth >> 1) - 20 - 10, 20, 10, 13);
      // The 10x13 clip acts as a window, and the sprite sheet is drawn shifted so only the wanted
      // piece falls inside it.
      graphics.drawImage(this.textImage, (this.screenWidth >> 1) - 186 - 52 - 26 - 30, 20, 20);
      // The second piece uses a 36x13 window. The full-screen clip that follows keeps the divider
      // lines and dialog from being cut to this window.
      graphics.setClip((this.screenWidth >> 1) - 18, 20, 36, 13);
      graphics.drawImage(this.textImage, (this.screenWidth >> 1) - 132, 7, 20);
      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      // Anchor 17 is HCENTER|TOP, so both divider lines are centred horizontally, at y = 35 and y
      // = 150.
      graphics.drawImage(this.lineImage, this.screenWidth >> 1, 35, 17);
      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      graphics.drawImage(this.lineImage, this.screenWidth >> 1, 150, 17);
      // The dialog repaints the back image and frame over the menu, then centres the text box
      // vertically from its current height, so a longer prompt moves the box up.
      if(this.showingDialog) {
         graphics.setColor(0, 0, 0);
         graphics.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
         graphics.drawImage(this.backImage, TowerDefenseCanvas.screenWidth - 4, TowerDefenseCanvas.screenHeight - 1, 40);
         TowerDefenseCanvas.drawTiledFrame(graphics, 220, 240, 90, 90, this.screenWidth - 220 >> 1, 10, this.bgImage);
         graphics.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
         this.textBox.setPosition(30, (TowerDefenseCanvas.screenHeight - this.textBox.getHeight()) / 2);
         this.textBox.paintHighlight(graphics);
         graphics.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
         // The soft-key labels sit 2 pixels above the bottom edge (screenHeight - 12 + 10). Cancel
         // is anchored bottom-right (40) and confirm bottom-left (36).
         graphics.drawImage(this.cancelImage, TowerDefenseCanvas.screenWidth - 3, TowerDefenseCanvas.screenHeight - 12 + 10, 40);
         graphics.drawImage(this.confirmImage, 3, TowerDefenseCanvas.screenHeight - 12 + 10, 36);
      }

   }

   /**
    * Soft keys are matched by raw key code against TowerDefenseCanvas.keyLeft and keyRight.
    * Navigation goes through getGameAction, so any key the device maps to UP, DOWN or FIRE works.
    */
   public final void handleKey(int keyCode) {
      if(this.showingDialog) {
         int gameAction = this.canvas.getGameAction(keyCode);
         // After a successful purchase either soft key closes the dialog and clears the flag, so
         // the next FIRE opens a fresh prompt.
         if(this.purchaseSucceeded) {
            if(keyCode == TowerDefenseCanvas.keyRight) {
               this.showingDialog = false;
               this.purchaseSucceeded = false;
               return;
            }

            if(keyCode == TowerDefenseCanvas.keyLeft) {
               this.showingDialog = false;
               this.purchaseSucceeded = false;
               return;
            }

            if(gameAction == Canvas.DOWN) {
               this.textBox.scrollDown();
               return;
            }

            if(gameAction == Canvas.UP) {
               this.textBox.scrollUp();
               return;
            }
         } else {
            if(keyCode == TowerDefenseCanvas.keyRight) {
               this.showingDialog = false;
               return;
            }

            // The left soft key only flags the request here; update() performs the send on its
            // next call.
            if(keyCode == TowerDefenseCanvas.keyLeft) {
               this.purchasePending = true;
               return;
            }

            if(gameAction == Canvas.DOWN) {
               this.textBox.scrollDown();
               return;
            }

            if(gameAction == Canvas.UP) {
               this.textBox.scrollUp();
               return;
            }
         }
      } else if(keyCode == TowerDefenseCanvas.keyRight) {
         // Leaving the shop resets the shared text-box scroll offset and menuOpen, and restarts
         // waveStartTime at the current time before switching to the stored next state.
         ScrollTextBox.scrollOffset = 0;
         TowerDefenseCanvas.menuOpen = 0;
         this.canvas.waveStartTime = System.currentTimeMillis();
         TowerDefenseCanvas.state = TowerDefenseCanvas.nextState;
      } else {
         int gameAction = this.canvas.getGameAction(keyCode);
         if(gameAction == Canvas.DOWN) {
            // Pre-increment then modulo wraps the last item to the first: with 3 items, 2 becomes
            // 3 % 3 = 0.
            this.selectedIndex = ++this.selectedIndex % this.menuItems.length;
            return;
         }

         if(gameAction == Canvas.UP) {
            // Moving up from item 0 gives -1, which wraps to the last index, 2.
            --this.selectedIndex;
            if(this.selectedIndex < 0) {
               this.selectedIndex = this.menuItems.length - 1;
               return;
            }
         } else if(gameAction == Canvas.FIRE) {
            // The selected item's price prompt goes into the text box before the dialog becomes
            // visible.
            this.textBox.setText(this.menuHints[this.selectedIndex]);
            this.showingDialog = true;
         }
      }

   }

   public final void update() {
      if(this.purchasePending) {
         // Sends the purchase SMS for the selected item
         try {
            // Each item builds a space-separated message from its own pair of entries plus
            // smsNumber: item 0 uses smsCodesN[1] and smsCodesO[5], item 1 uses [2] and [6], item
            // 2 uses [3] and [7]. The toggle after each send flips once sendSms returns, whatever
            // it returned.
            if(this.selectedIndex == 0) {
               this.purchaseSucceeded = TowerDefenseCanvas.sendSms((new StringBuffer(String.valueOf((Object)null))).append(" ").append(TowerDefenseCanvas.smsCodesN[1]).append(" ").append(TowerDefenseCanvas.smsCodesO[5]).append(" ").append(TowerDefenseCanvas.smsNumber).toString(), (String)null);
               TowerDefenseCanvas.escapeSmsToggle = !TowerDefenseCanvas.escapeSmsToggle;
            } else if(this.selectedIndex == 1) {
               this.purchaseSucceeded = TowerDefenseCanvas.sendSms((new StringBuffer(String.valueOf((Object)null))).append(" ").append(TowerDefenseCanvas.smsCodesN[2]).append(" ").append(TowerDefenseCanvas.smsCodesO[6]).append(" ").append(TowerDefenseCanvas.smsNumber).toString(), (String)null);
               TowerDefenseCanvas.purchaseSmsToggle = !TowerDefenseCanvas.purchaseSmsToggle;
            } else if(this.selectedIndex == 2) {
               this.purchaseSucceeded = TowerDefenseCanvas.sendSms((new StringBuffer(String.valueOf((Object)null))).append(" ").append(TowerDefenseCanvas.smsCodesN[3]).append(" ").append(TowerDefenseCanvas.smsCodesO[7]).append(" ").append(TowerDefenseCanvas.smsNumber).toString(), (String)null);
               TowerDefenseCanvas.purchaseSmsToggle = !TowerDefenseCanvas.purchaseSmsToggle;
            }
         } catch (Exception e) {
            // A send that throws leaves purchaseSucceeded unchanged. It is false here, because
            // handleKey sets purchasePending only in the unpurchased branch of the dialog, so no
            // effect is applied.
            this.purchasePending = false;
            e.printStackTrace();
         }

         if(this.purchaseSucceeded) {
            switch(this.selectedIndex) {
            case 0:
               // waveIndex drops by 20 and is clamped at 0; for example 13 - 20 = -7 becomes 0.
               TowerDefenseCanvas.waveIndex -= 20;
               if(TowerDefenseCanvas.waveIndex < 0) {
                  TowerDefenseCanvas.waveIndex = 0;
               }
               break;
            case 1:
               TowerDefenseCanvas.totalScore += 4;
               break;
            case 2:
               TowerDefenseCanvas.gold += 400;
            }

            // Showing the confirmation while leaving purchaseSucceeded set moves handleKey into
            // its close-only branch.
            this.textBox.setText(this.messages[this.selectedIndex]);
            this.purchasePending = false;
         }

         // Also cleared after a failed send, so nothing retries on the next call; the prompt stays
         // up and another left soft key press tries again.
         this.purchasePending = false;
      }

   }
}
