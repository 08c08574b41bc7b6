/*
 * Drives a multi-page score-upload screen. The state field picks the page: number entry, a page
 * whose left soft key opens a web address, a scrolling text page with an upload soft key, and a
 * failure page. showingScores can overlay a text box and score list on top. showScores() opens the
 * screen with the intro text and score list. handleKey moves between pages, and on confirming a
 * number it builds an upload message and sets uploadPending. update() sends the message, shows
 * success or failure, and after a delay clears the overlay. render() draws the page, then the
 * overlay, the rules header and the bobbing arrows, in that order.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UploadScreen {
   private TowerDefenseCanvas canvas;
   private Font font;
   private int initialX;
   private int initialY;
   private int screenWidth;
   private Image backgroundImage;
   private Image dividerImage;
   private Image panelImage;
   private Image backButtonImage;
   private Image uploadImage;
   private Image confirmImage;
   private Image cancelImage;
   private Image clearImage;
   private ScrollTextBox textBox;
   private Image arrowLeftImage;
   private Image arrowRightImage;
   private Image rankImage;
   private Image pkImage;
   private Image inputImage;
   private boolean showRankHint;
   /**
    * Texts by use: 0 intro, 1 number-entry prompt, 2 upload success, 3 rules, 4 upload failure.
    */
   private String[] messages;
   /**
    * Page selector: 1 number entry, 2 web-address page, 4 scrolling text with the upload soft key,
    * 5 failure. Pages 0 and 3 draw nothing of their own in render(), though page 0 still handles
    * keys.
    */
   private int state;
   private String[] labels;
   /**
    * Two values drawn beside labels; scores[1] is the value put into the upload message.
    */
   private int[] scores;
   /**
    * Counts render() calls on the number-entry page to drive the cursor blink.
    */
   private int frameCount;
   /**
    * When set, render() draws the overlay over the page, and handleKey handles keys for the
    * overlay without looking at state.
    */
   private boolean showingScores;
   /**
    * Digits typed on the entry page, 0 to 13 of them. Each is appended as an int, so only the
    * characters 0-9 appear.
    */
   private StringBuffer inputBuffer;
   /**
    * arrowPhase alternates between 0 and 1 every 5 render calls, counted by arrowFrame. The
    * offsets shift both arrows, and 82 + arrowOffsetY = 82 - 73 = 9 lines them up with topY.
    */
   private int arrowPhase;
   private int arrowFrame;
   private int arrowOffsetY;
   private int arrowOffsetX;
   /**
    * Every header image is drawn HCENTER|TOP at this y, so the headers occupy the same spot.
    */
   private int topY;
   /**
    * Inside the overlay this chooses the score-list layout: the text box at (20, 36) plus labels
    * and values, rather than a centred text box.
    */
   private boolean showingScoreList;
   /**
    * Base y of the score rows, set to 100 by showScores(). Row i is drawn at scoreListY + 60 + i *
    * font height.
    */
   private int scoreListY;
   private boolean arrowAnimating;
   /**
    * Counts update() calls after a successful upload until the overlay is dismissed.
    */
   private int pendingTicks;
   /**
    * Upload message built when the number is confirmed and sent later by update().
    */
   private String resultCode;
   /**
    * uploadSucceeded stays true after a good send until the delay in update() ends. uploadPending
    * hands the send from handleKey to update().
    */
   private boolean uploadSucceeded;
   private boolean uploadPending;

   /**
    * Loads every image once and fills the text box with the intro message.
    */
   public UploadScreen(TowerDefenseCanvas canvas) {
      this.font = Font.getDefaultFont();
      this.initialX = 0;
      this.initialY = 0;
      this.screenWidth = TowerDefenseCanvas.screenWidth;
      this.showRankHint = false;
      this.messages = new String[]{"免费上传QQ游戏积分(不含通信费)，挑战QQ手游PK台，前50名有机会赢取丰厚礼品，更可PK榜主，赢取N73、PSP等大奖！", "请输入您的QQ号参与QQ游戏积分排名。", "恭喜您，积分已成功上传！", "QQ游戏积分兑换规则:按游戏中所得最高分进行兑换，杀怪的数量越多分数越高！", "上传失败!"};
      this.state = 0;
      this.labels = new String[]{"累计最高分", "QQ游戏积分"};
      this.scores = new int[2];
      this.frameCount = 0;
      this.showingScores = false;
      this.inputBuffer = new StringBuffer();
      this.arrowPhase = 0;
      this.arrowFrame = 0;
      this.arrowOffsetY = -73;
      this.arrowOffsetX = -6;
      this.topY = 9;
      this.showingScoreList = false;
      this.scoreListY = 0;
      this.arrowAnimating = false;
      this.pendingTicks = 0;
      this.resultCode = "";
      this.uploadSucceeded = false;
      this.uploadPending = false;
      this.canvas = canvas;
      this.backgroundImage = ImageCache.loadImage("/image/UI/fm.png");
      this.dividerImage = ImageCache.loadImage("/image/UI/LINE2.png");
      this.panelImage = ImageCache.loadImage("/image/UI/ba.png");
      this.backButtonImage = ImageCache.loadImage("/image/UI/back2.png");
      this.uploadImage = ImageCache.loadImage("/image/UI/upload.png");
      this.confirmImage = ImageCache.loadImage("/image/UI/confirm.png");
      this.cancelImage = ImageCache.loadImage("/image/UI/cancel.png");
      this.clearImage = ImageCache.loadImage("/image/UI/cler.png");
      this.arrowLeftImage = ImageCache.loadImage("/image/UI/jt.png");
      this.arrowRightImage = ImageCache.loadImage("/image/UI/jf.png");
      this.rankImage = ImageCache.loadImage("/image/UI/gz.png");
      this.pkImage = ImageCache.loadImage("/image/UI/pk.png");
      this.inputImage = ImageCache.loadImage("/image/UI/ip.png");
      this.textBox = new ScrollTextBox();
      this.textBox.visible = false;
      this.textBox.setWidth(210);
      this.textBox.setVisibleLines(4);
      // The width in effect is screenWidth - 30, set by this later call.
      this.textBox.setWidth(TowerDefenseCanvas.screenWidth - 30);
      this.textBox.setVisibleLines(4);
      this.textBox.setText(this.messages[0]);
   }

   /**
    * Opens the screen on page 4 with the intro text, the score-list overlay and the arrows. It
    * clears any earlier upload success so update() does not resume its delay, and it keeps the
    * caller's array reference, so later writes to that array show on screen.
    */
   public final void showScores(int[] newScores) {
      this.state = 4;
      this.scores = newScores;
      this.frameCount = 0;
      this.textBox.setText(this.messages[0]);
      this.showingScores = true;
      this.showingScoreList = true;
      this.uploadSucceeded = false;
      this.arrowAnimating = true;
      // Evaluates to 100 for any non-zero screen height, so the first score row lands at y = 160.
      this.scoreListY = TowerDefenseCanvas.screenHeight * 100 / TowerDefenseCanvas.screenHeight;
   }

   public final void render(Graphics graphics) {
      graphics.setColor(0, 0, 0);
      graphics.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
      graphics.drawImage(this.backgroundImage, 0, 0, 20);
      // The 230-wide frame is centred as (screenWidth - 230) >> 1; a 240-pixel screen gives x = 5.
      TowerDefenseCanvas.drawTiledFrame(graphics, 230, 270, 60, 60, this.screenWidth - 230 >> 1, 7, this.panelImage);
      graphics.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
      graphics.drawImage(this.dividerImage, this.screenWidth >> 1, 35, 17);
      graphics.drawImage(this.dividerImage, this.screenWidth >> 1, 190, 17);
      graphics.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
      graphics.setColor(172, 114, 94);
      int boxY;
      switch(this.state) {
      case 1:
         // QQ number entry box with a blinking cursor
         boxY = TowerDefenseCanvas.screenHeight / 2 - 20;
         graphics.drawImage(this.inputImage, this.screenWidth >> 1, this.topY, 17);
         TowerDefenseCanvas.drawTiledFrame(graphics, TowerDefenseCanvas.screenWidth - 20, 40, 60, 60, 10, boxY, this.panelImage);
         graphics.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
         // frameCount rises once per render, and the cursor shows when frameCount % 4 is 2 or 3,
         // which is two calls out of every four.
         ++this.frameCount;
         // Digits start at x = 16, 6 pixels inside the entry frame drawn at x = 10. The cursor
         // goes right after them, placed by the font width of the current text.
         graphics.drawString(this.inputBuffer.toString(), 16, boxY + 10, 0);
         if(this.frameCount % 4 == 2 || this.frameCount % 4 == 3) {
            graphics.drawString("|", 16 + this.font.stringWidth(this.inputBuffer.toString()), boxY + 10, 0);
         }

         graphics.drawImage(this.cancelImage, TowerDefenseCanvas.screenWidth - 3, TowerDefenseCanvas.screenHeight - 12, 40);
         graphics.drawImage(this.confirmImage, 3, TowerDefenseCanvas.screenHeight - 12, 36);
         // The right label reads clear while digits remain and cancel when the buffer is empty,
         // matching what keyRight does on this page in handleKey.
         if(this.inputBuffer.length() != 0) {
            graphics.drawImage(this.clearImage, TowerDefenseCanvas.screenWidth - 3, TowerDefenseCanvas.screenHeight - 12, 40);
         } else {
            graphics.drawImage(this.cancelImage, TowerDefenseCanvas.screenWidth - 3, TowerDefenseCanvas.screenHeight - 12, 40);
         }
         break;
      case 2:
         // Three lines are centred with anchor 17 (HCENTER|TOP), the last in a different colour.
         // Confirm sits on the left soft key, which opens the web address in handleKey.
         graphics.drawImage(this.pkImage, this.screenWidth >> 1, this.topY, 17);
         graphics.setColor(172, 114, 94);
         graphics.drawString("可查看自己的", TowerDefenseCanvas.screenWidth / 2, 60, 17);
         graphics.drawString("QQ游戏积分排名", TowerDefenseCanvas.screenWidth / 2, 80, 17);
         graphics.setColor(172, 255, 255);
         graphics.drawString("点击进入", TowerDefenseCanvas.screenWidth / 2, 100, 17);
         graphics.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
         graphics.drawImage(this.confirmImage, 3, TowerDefenseCanvas.screenHeight - 12, 36);
         graphics.drawImage(this.backButtonImage, TowerDefenseCanvas.screenWidth - 3, TowerDefenseCanvas.screenHeight - 12, 40);
         break;
      case 3:
      default:
         break;
      case 4:
         // Scrolling text page: back on the right soft key, upload on the left, which leads to
         // number entry.
         graphics.setColor(0, 0, 0);
         graphics.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
         TowerDefenseCanvas.drawTiledFrame(graphics, 230, 270, 60, 60, this.screenWidth - 230 >> 1, 7, this.panelImage);
         graphics.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
         graphics.setColor(172, 114, 94);
         this.textBox.setPosition(20, (TowerDefenseCanvas.screenHeight - this.textBox.getHeight()) / 2);
         this.textBox.paintHighlight(graphics);
         graphics.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
         graphics.drawImage(this.backButtonImage, TowerDefenseCanvas.screenWidth - 3, TowerDefenseCanvas.screenHeight - 12, 40);
         graphics.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
         graphics.drawImage(this.uploadImage, 3, TowerDefenseCanvas.screenHeight - 12, 36);
         break;
      case 5:
         graphics.setColor(0, 0, 0);
         graphics.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
         TowerDefenseCanvas.drawTiledFrame(graphics, 230, 270, 60, 60, this.screenWidth - 230 >> 1, 7, this.panelImage);
         graphics.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
         graphics.setColor(172, 114, 94);
         // The failure page places the text box at x = 80 and shows only the back label.
         this.textBox.setPosition(80, (TowerDefenseCanvas.screenHeight - this.textBox.getHeight()) / 2);
         this.textBox.paintHighlight(graphics);
         graphics.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
         graphics.drawImage(this.backButtonImage, TowerDefenseCanvas.screenWidth - 3, TowerDefenseCanvas.screenHeight - 12, 40);
      }

      // The overlay repaints the frame over the page drawn above, then draws its own text box.
      if(this.showingScores) {
         graphics.setColor(0, 0, 0);
         graphics.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
         TowerDefenseCanvas.drawTiledFrame(graphics, 230, 270, 60, 60, this.screenWidth - 230 >> 1, 7, this.panelImage);
         graphics.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
         graphics.setColor(172, 114, 94);
         if(this.showingScoreList) {
            this.textBox.setPosition(20, 36);
         } else {
            this.textBox.setPosition((TowerDefenseCanvas.screenWidth - this.textBox.getWidth()) / 2, (TowerDefenseCanvas.screenHeight - this.textBox.getHeight()) / 2);
         }

         this.textBox.paintHighlight(graphics);
         graphics.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
         if(this.showingScoreList) {
            graphics.setColor(172, 114, 94);
            graphics.drawImage(this.arrowRightImage, this.screenWidth >> 1, this.topY, 17);
            graphics.setColor(16777215);

            // Labels are left-aligned at x = 12 and values right-aligned at screenWidth - 20
            // (anchor 24 is TOP|RIGHT), paired on rows one font height apart.
            for(int labelIndex = 0; labelIndex < this.labels.length; ++labelIndex) {
               graphics.drawString(this.labels[labelIndex], 12, this.scoreListY + labelIndex * this.font.getHeight() + 60, 0);
            }

            for(int scoreIndex = 0; scoreIndex < this.scores.length; ++scoreIndex) {
               graphics.drawString((new StringBuffer()).append(this.scores[scoreIndex]).toString(), this.screenWidth - 20, this.scoreListY + scoreIndex * this.font.getHeight() + 60, 24);
            }
         }
      }

      if(this.showRankHint) {
         // Drawn after the overlay, so the rules header lands on top of any header already at
         // topY.
         graphics.drawImage(this.rankImage, this.screenWidth >> 1, this.topY, 17);
      }

      // Two-frame bobbing animation of the side arrows
      if(this.arrowAnimating) {
         if(this.arrowPhase == 0) {
            // Both arrows are cut from arrowLeftImage through 7x11 clips at y = 82 + arrowOffsetY.
            // In phase 1 each clip sits one pixel further out, left at centre - 41 instead of - 40
            // and right at centre + 44 instead of + 43 before arrowOffsetX, which makes the bob.
            graphics.setClip((this.screenWidth >> 1) - 27 - 7 - 6 + this.arrowOffsetX, 82 + this.arrowOffsetY, 7, 11);
            graphics.drawImage(this.arrowLeftImage, (this.screenWidth >> 1) - 27 - 7 - 9 - 7 - 6 + this.arrowOffsetX, 82 + this.arrowOffsetY, 20);
            graphics.setClip((this.screenWidth >> 1) + 27 + 6 + this.arrowOffsetX + 10, 82 + this.arrowOffsetY, 7, 11);
            graphics.drawImage(this.arrowLeftImage, (this.screenWidth >> 1) + 27 - 9 + 6 + this.arrowOffsetX + 10, 82 + this.arrowOffsetY, 20);
            // A phase lasts 5 render calls, so one full bob takes 10.
            ++this.arrowFrame;
            if(this.arrowFrame >= 5) {
               this.arrowFrame = 0;
               this.arrowPhase = 1;
               return;
            }
         } else {
            graphics.setClip((this.screenWidth >> 1) - 27 - 7 - 7 + this.arrowOffsetX, 82 + this.arrowOffsetY, 7, 11);
            graphics.drawImage(this.arrowLeftImage, (this.screenWidth >> 1) - 27 - 7 - 9 - 7 - 7 + this.arrowOffsetX, 82 + this.arrowOffsetY, 20);
            graphics.setClip((this.screenWidth >> 1) + 27 + 7 + this.arrowOffsetX + 10, 82 + this.arrowOffsetY, 7, 11);
            graphics.drawImage(this.arrowLeftImage, (this.screenWidth >> 1) + 27 - 9 + 7 + this.arrowOffsetX + 10, 82 + this.arrowOffsetY, 20);
            ++this.arrowFrame;
            if(this.arrowFrame >= 5) {
               this.arrowFrame = 0;
               this.arrowPhase = 0;
            }
         }
      }

   }

   /**
    * With the overlay up, its keys are handled first and state is ignored; otherwise the page
    * selected by state handles the key.
    */
   public final void handleKey(int keyCode) {
      int gameAction;
      if(this.showingScores) {
         // The right soft key closes the overlay and leaves the screen. The left soft key switches
         // to number entry with its prompt.
         if(keyCode == TowerDefenseCanvas.keyRight) {
            this.showingScores = false;
            this.showingScoreList = false;
            TowerDefenseCanvas.state = TowerDefenseCanvas.nextState;
            return;
         }

         if(keyCode == TowerDefenseCanvas.keyLeft) {
            this.state = 1;
            this.textBox.setText(this.messages[1]);
            this.showingScores = false;
            this.showingScoreList = false;
            this.showRankHint = false;
            return;
         }

         gameAction = this.canvas.getGameAction(keyCode);
         // Game actions used here: DOWN and UP scroll the text. RIGHT opens the PK page
         // (state 2). LEFT shows the rules text with the rank header.
         if(gameAction == Canvas.DOWN) {
            this.textBox.scrollDown();
            return;
         }

         if(gameAction == Canvas.UP) {
            this.textBox.scrollUp();
            return;
         }

         if(gameAction == Canvas.RIGHT) {
            this.showingScores = false;
            this.showingScoreList = false;
            this.state = 2;
            this.arrowAnimating = true;
            this.showRankHint = false;
            return;
         }

         if(gameAction == Canvas.LEFT) {
            this.showingScores = false;
            this.showingScoreList = false;
            this.showRankHint = true;
            this.textBox.setText(this.messages[3]);
            return;
         }

         // FIRE does the same as the left soft key here, starting number entry.
         if(gameAction == Canvas.FIRE) {
            this.state = 1;
            this.textBox.setText(this.messages[1]);
            this.showingScores = false;
            this.showingScoreList = false;
            this.showRankHint = false;
            return;
         }
      } else {
         String token;
         switch(this.state) {
         // Page 0: the right soft key leaves, the left shows the rules on page 4, and UP or DOWN
         // scrolls the text.
         case 0:
            if(keyCode == TowerDefenseCanvas.keyRight) {
               TowerDefenseCanvas.state = TowerDefenseCanvas.nextState;
               return;
            }

            if(keyCode == TowerDefenseCanvas.keyLeft) {
               this.state = 4;
               this.textBox.setText(this.messages[3]);
               return;
            }

            gameAction = this.canvas.getGameAction(keyCode);
            if(gameAction == Canvas.DOWN) {
               this.textBox.scrollDown();
               return;
            }

            if(gameAction == Canvas.UP) {
               this.textBox.scrollUp();
            }
            break;
         case 1:
            if(keyCode == TowerDefenseCanvas.keyRight) {
               // keyRight first deletes one digit. On an empty buffer it is drawn as cancel and
               // leaves the screen, like keyRight in the other states.
               if(this.inputBuffer.length() != 0) {
                  this.inputBuffer.deleteCharAt(this.inputBuffer.length() - 1);
                  return;
               }

               TowerDefenseCanvas.state = TowerDefenseCanvas.nextState;
            } else {
               if(keyCode == TowerDefenseCanvas.keyLeft) {
                  if(this.inputBuffer.length() == 0) {
                     // An empty number is sent as "0", so the message always carries a number
                     // field.
                     this.inputBuffer.append(0);
                  }

                  // The message is built now with scores[1], but the send waits for update() to
                  // see uploadPending.
                  token = buildScoreToken(this.inputBuffer.toString(), this.scores[1]);
                  this.resultCode = token;
                  this.uploadPending = true;
                  return;
               }

               // Digit keys append to the QQ number (max 13 digits), -8 deletes
               switch(keyCode) {
               // Key code -8 removes the last digit. Unlike keyRight, it never leaves the screen
               // when the buffer is empty.
               case -8:
                  if(this.inputBuffer.length() != 0) {
                     this.inputBuffer.deleteCharAt(this.inputBuffer.length() - 1);
                     return;
                  }
                  break;
               // Each digit key appends its digit while fewer than 13 are stored, and extra
               // presses are ignored.
               case Canvas.KEY_NUM0:
                  if(this.inputBuffer.length() < 13) {
                     this.inputBuffer.append(0);
                     return;
                  }
                  break;
               case Canvas.KEY_NUM1:
                  if(this.inputBuffer.length() < 13) {
                     this.inputBuffer.append(1);
                     return;
                  }
                  break;
               case Canvas.KEY_NUM2:
                  if(this.inputBuffer.length() < 13) {
                     this.inputBuffer.append(2);
                     return;
                  }
                  break;
               case Canvas.KEY_NUM3:
                  if(this.inputBuffer.length() < 13) {
                     this.inputBuffer.append(3);
                     return;
                  }
                  break;
               case Canvas.KEY_NUM4:
                  if(this.inputBuffer.length() < 13) {
                     this.inputBuffer.append(4);
                     return;
                  }
                  break;
               case Canvas.KEY_NUM5:
                  if(this.inputBuffer.length() < 13) {
                     this.inputBuffer.append(5);
                     return;
                  }
                  break;
               case Canvas.KEY_NUM6:
                  if(this.inputBuffer.length() < 13) {
                     this.inputBuffer.append(6);
                     return;
                  }
                  break;
               case Canvas.KEY_NUM7:
                  if(this.inputBuffer.length() < 13) {
                     this.inputBuffer.append(7);
                     return;
                  }
                  break;
               case Canvas.KEY_NUM8:
                  if(this.inputBuffer.length() < 13) {
                     this.inputBuffer.append(8);
                     return;
                  }
                  break;
               case Canvas.KEY_NUM9:
                  if(this.inputBuffer.length() < 13) {
                     this.inputBuffer.append(9);
                     return;
                  }
               }
            }
            break;
         case 2:
            // Page 2: the right soft key leaves; the left asks the platform to open the web
            // address.
            if(keyCode == TowerDefenseCanvas.keyRight) {
               TowerDefenseCanvas.state = TowerDefenseCanvas.nextState;
               return;
            }

            if(keyCode == TowerDefenseCanvas.keyLeft) {
               try {
                  this.canvas.midlet.platformRequest("http://g.3g.qq.com/g/s?aid=g_arenaIndex&cid=gamefile");
                  return;
               } catch (ConnectionNotFoundException e) {
                  e.printStackTrace();
                  return;
               }
            }

            // RIGHT shows the rules with the rank header and LEFT shows the intro with the score
            // list, both on page 4. arrowAnimating is left untouched, so the arrows keep moving.
            int action = this.canvas.getGameAction(keyCode);
            if(action == Canvas.RIGHT) {
               this.state = 4;
               this.textBox.setText(this.messages[3]);
               this.showingScores = false;
               this.showRankHint = true;
               this.showingScoreList = false;
               return;
            }

            if(action == Canvas.LEFT) {
               this.state = 4;
               this.textBox.setText(this.messages[0]);
               this.showingScores = true;
               this.showingScoreList = true;
               return;
            }
            break;
         case 3:
         default:
            break;
         case 4:
            // Page 4: soft keys leave or start number entry, UP and DOWN scroll, RIGHT reopens the
            // intro with the score list, and LEFT goes to page 2.
            if(keyCode == TowerDefenseCanvas.keyRight) {
               TowerDefenseCanvas.state = TowerDefenseCanvas.nextState;
               return;
            }

            if(keyCode == TowerDefenseCanvas.keyLeft) {
               this.state = 1;
               this.textBox.setText(this.messages[1]);
               this.showingScores = false;
               this.showRankHint = false;
               return;
            }

            gameAction = this.canvas.getGameAction(keyCode);
            if(gameAction == Canvas.DOWN) {
               this.textBox.scrollDown();
               return;
            }

            if(gameAction == Canvas.UP) {
               this.textBox.scrollUp();
               return;
            }

            if(gameAction == Canvas.RIGHT) {
               this.state = 4;
               this.textBox.setText(this.messages[0]);
               this.showingScores = true;
               this.showingScoreList = true;
               this.showRankHint = false;
               return;
            }

            if(gameAction == Canvas.LEFT) {
               this.showingScores = false;
               this.showingScoreList = false;
               this.state = 2;
               this.showRankHint = false;
               return;
            }
            break;
         case 5:
            // The failure page reacts only to the right soft key, which leaves the screen.
            if(keyCode == TowerDefenseCanvas.keyRight) {
               TowerDefenseCanvas.state = TowerDefenseCanvas.nextState;
               return;
            }
         }
      }

   }

   /**
    * First performs any send flagged by handleKey, then counts down the success delay.
    * uploadPending is cleared on every path, so one confirm sends once.
    */
   public final void update() {
      if(this.uploadPending) {
         try {
            this.uploadSucceeded = TowerDefenseCanvas.sendSms(this.resultCode, (String)null);
         } catch (Exception e) {
            this.uploadPending = false;
            e.printStackTrace();
         }

         // Success shows the success text in the overlay over page 2 and stops the arrows. Failure
         // moves to page 5 with the failure text and resets the delay counter.
         if(this.uploadSucceeded) {
            this.textBox.setText(this.messages[2]);
            this.arrowAnimating = false;
            this.state = 2;
            this.showingScores = true;
            this.uploadPending = false;
         } else {
            this.textBox.setText(this.messages[4]);
            this.arrowAnimating = false;
            this.state = 5;
            this.showingScores = false;
            this.uploadPending = false;
            this.uploadSucceeded = false;
            this.pendingTicks = 0;
         }

         this.uploadPending = false;
      }

      // Leave the success message after a short delay
      if(this.uploadSucceeded) {
         // Counting starts on the same call that did the send. With pendingTicks starting at 0 it
         // runs 1..13, and only 13 passes > 12, so the overlay closes on the 13th call.
         ++this.pendingTicks;
         if(this.pendingTicks > 12) {
            // Dismissing the overlay leaves page 2 showing and restarts the arrows.
            this.textBox.setText(this.messages[2]);
            this.state = 2;
            this.showingScores = false;
            this.uploadPending = false;
            this.uploadSucceeded = false;
            this.pendingTicks = 0;
            this.arrowAnimating = true;
         }
      }

   }

   // Builds the score upload SMS: fields, a 4-character checksum and a trailing tag
   private String buildScoreToken(String qqNumber, int score) {
      String part = null;
      StringBuffer message = new StringBuffer();
      message.append(part);
      message.append(" ");
      message.append("27");
      message.append(" ");
      message.append("008");
      message.append(" ");
      // Fields are joined by single spaces: the two fixed fields, the typed number and the score,
      // then the checksum and the tag.
      message.append(qqNumber);
      message.append(" ");
      message.append(score);
      message.append(" ");
      // The signature covers the fixed fields, number and score, for example "27 008 " + number +
      // " " + score.
      part = (new Signer()).sign((new StringBuffer("27 008 ")).append(qqNumber).append(" ").append(score).toString());
      // Keeps the first two and last two characters of the signature and upper-cases them, so
      // "a1b2c3d4" gives "A1D4". A signature shorter than 2 characters makes substring throw.
      part = (new StringBuffer(String.valueOf(part.substring(0, 2)))).append(part.substring(part.length() - 2)).toString().toUpperCase();
      message.append(part);
      message.append(" ");
      message.append("#Z600");
      return message.toString();
   }
}
