/*
 * Runs the in-game menu: a list of options inside a tiled panel, plus a two-choice quit
 * confirmation. paint and handleKey share two fields: selection picks the list (0) or the
 * confirmation (1), and cursor is the highlighted row or choice. handleKey changes them, and the
 * next paint draws the result. TowerDefenseCanvas.gameMode chooses the layout: mode 1 has six
 * rows, including one that saves before resuming, and other modes have five. Choosing a row mostly
 * writes TowerDefenseCanvas.state, often after storing the current state in nextState so the
 * target screen can come back.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu2 {
	private TowerDefenseCanvas owner;

	/**
	 * titleImage and textImage load the same sheet, and every label and its selected form is cut
	 * from it by clipping.
	 */
	private Image titleImage, lineImage,backImage,textImage,panelImage,shopImage;

	/**
	 * Holds 0 while the option list is shown and 1 while the quit confirmation is shown; paint and
	 * handleKey both branch on it first.
	 */
	private int selection;

	private int screenWidth;

	/**
	 * cursor is the row index in the list (0-5 in mode 1, 0-4 otherwise) or, in the confirmation,
	 * 0 for quit and 1 for cancel.
	 */
	private int screenHeight,cursor;

	

	/**
	 * Screen size is read once here, so the layout does not follow later changes to
	 * TowerDefenseCanvas.screenWidth or screenHeight.
	 */
	public MainMenu2(TowerDefenseCanvas canvas) {
		selection = 0;
		screenWidth = TowerDefenseCanvas.screenWidth;
		screenHeight = TowerDefenseCanvas.screenHeight;
		cursor = 0;
		owner = canvas;
		titleImage = ImageCache.loadImage("/image/UI/text02.png");
		lineImage = ImageCache.loadImage("/image/UI/LINE.png");
		panelImage = ImageCache.loadImage("/image/UI/ba2.png");
		backImage = ImageCache.loadImage("/image/UI/back.png");
		textImage = ImageCache.loadImage("/image/UI/text02.png");
        shopImage = ImageCache.loadImage("/image/UI/shop.png");
	}
	
	/**
	 * Only the cursor goes back to the first row; the argument is not read and selection keeps its
	 * value, so a caller in the confirmation stays there.
	 */
	public final void resetSelection(int currentPage) {
		cursor = 0;
	}

	// Menu labels are cut out of a text sprite sheet by clipping and offsetting the image.
	public final void paint(Graphics g) {
		int i;
		// The confirmation is a 100x60 panel centred on screen. Its title sits at y
		// (screenHeight-42)/2, and the two choices sit one 18-pixel row below, at centre minus 30
		// and centre plus 20.
		if(selection==1)
		{
			g.setClip(0, 0,screenWidth, screenHeight);
			TowerDefenseCanvas.drawTiledFrame(g, 100, 60, 90, 90, 
                    (screenWidth-100) >> 1, ( screenHeight-60) >> 1, panelImage);
            
            g.setClip((screenWidth >> 1)-18, ((screenHeight-60+18)>>1), 36, 13);
            g.drawImage(textImage, (screenWidth >> 1)-134-26-18+10, ((screenHeight-60+18)>>1), 20);

            g.setClip((screenWidth >> 1)-10-20, 18+((screenHeight-60+18)>>1), 13, 13);
            g.drawImage(textImage, (screenWidth >> 1)-15-11-186-36-52-4, 18+((screenHeight-60+18)>>1), 20);
            
            g.setClip((screenWidth >> 1)-10+30, 18+((screenHeight-60+18)>>1), 13, 13);
            g.drawImage(textImage, (screenWidth >> 1)-15-19+40-186-36-51, 18+((screenHeight-60+18)>>1), 20);

            g.setClip((screenWidth >> 1)-42, 0,84, screenHeight);
            g.drawImage(lineImage, (screenWidth >> 1), 18+((screenHeight-60+10)>>1), 17);
            g.setClip((screenWidth >> 1)-42, 0, 84, screenHeight);
            g.drawImage(lineImage, (screenWidth >> 1), 18+18+((screenHeight-60+10)>>1), 17);
            
		    // The chosen option gets a 10-pixel marker just left of it and is redrawn 13 pixels
		    // higher. Because of that offset, the clip shows the sheet's second 13-pixel row in
		    // place of the first.
		    switch (cursor) {
	            case 0:
	                g.setClip((screenWidth >> 1)-10-20-10-2,18+((screenHeight-60+18)>>1),10,13); 
	                g.drawImage(textImage, (screenWidth >> 1)-15-11-186-52-4-13-5-20, 18+((screenHeight-60+18)>>1), 20);
	                g.setClip((screenWidth >> 1)-10-20 ,18+((screenHeight-60+18)>>1),13,13);
	                g.drawImage(textImage, (screenWidth >> 1)-15-11-186-36-52-4,  18+((screenHeight-60+18)>>1)-13, 20);
	                break;
	            case 1:
	                g.setClip((screenWidth >> 1)-10+30-10-1, 18+((screenHeight-60+18)>>1),10,13); 
	                g.drawImage(textImage,  (screenWidth >> 1)-15-19+40-186-52-13-10,  18+((screenHeight-60+18)>>1),20);
	                g.setClip((screenWidth >> 1)-10+30+2 , 18+((screenHeight-60+18)>>1),13,13);
	                g.drawImage(textImage,  (screenWidth >> 1)-15-19+40-186-36-51,  18+((screenHeight-60+18)>>1)-13,20);
	                break;
	        }
			// The clip goes back to the whole screen before the back image, which is anchored
			// BOTTOM|RIGHT (40) a few pixels inside the corner.
			g.setClip(0, 0, TowerDefenseCanvas.screenWidth, TowerDefenseCanvas.screenHeight);
			g.drawImage(backImage, TowerDefenseCanvas.screenWidth - 4, TowerDefenseCanvas.screenHeight - 1,
	                40);
	        return;
		}
		// The mode 1 layout is a 90x120 panel with rows 18 pixels apart, starting at
		// (screenHeight-102)/2. For a 320-high screen the rows are at y 109, 127, 145, 163, 181
		// and 199.
		if (TowerDefenseCanvas.gameMode == 1) {
	        TowerDefenseCanvas.drawTiledFrame(g, 90, 120, 90, 90, (screenWidth-90) >> 1, (screenHeight-120) >> 1, panelImage);
	        
	        g.setClip((screenWidth >> 1)-26, ((screenHeight-120+18)>>1), 52, 13); 
	        g.drawImage(titleImage, (screenWidth >> 1)-26, ((screenHeight-120+18)>>1), 20);
	        // The second label is built from two 26-pixel pieces taken from sheet x 52 and sheet x
	        // 26, which the two clips place side by side.
	        g.setClip((screenWidth >> 1)-26, 18+((screenHeight-120+18)>>1), 26, 13); 
	        g.drawImage(titleImage, (screenWidth >> 1)-52-26, 18+((screenHeight-120+18)>>1), 20);
	        g.setClip((screenWidth >> 1), 18+((screenHeight-120+18)>>1), 26, 13);
	        g.drawImage(titleImage, (screenWidth >> 1)-26, 18+((screenHeight-120+18)>>1), 20);
	            
	        g.setClip((screenWidth >> 1)-18, 18+((screenHeight-120+18)>>1)+18, 36, 13); 
	        g.drawImage(titleImage,(screenWidth >> 1)-78-18, 18+((screenHeight-120+18)>>1)+18, 20);
	        g.setClip((screenWidth >> 1)-18, 18+((screenHeight-120+18)>>1)+36, 36, 13);
	        g.drawImage(titleImage, (screenWidth >> 1)-78-18-36, 18+((screenHeight-120+18)>>1)+36, 20);
	        g.setClip((screenWidth >> 1)-18, 18+((screenHeight-120+18)>>1)+54, 36, 13); 
	        g.drawImage(titleImage, (screenWidth >> 1)-78-18-72, 18+((screenHeight-120+18)>>1)+54, 20);
	            
	        // Draws five separator lines, each 4 pixels above one of rows 1 to 5, at
	        // ((screenHeight-110)>>1) + 18*(i+1); on a 320-high screen they run from y 123 to 195.
	        for(i=0;i<5;i++){
	        g.setClip((screenWidth >> 1)-36, 0,72, screenHeight);
            g.drawImage(lineImage, (screenWidth >> 1)-36, ((screenHeight-120+10)>>1)+18*(i+1), 17);
	        }
	            
	        // Rows 0 and 1 put the marker at centre minus 38; the other rows shift it 9 pixels
	        // right so it stays beside their 36-pixel labels.
	        switch (cursor) {
	            case 0:
	                g.setClip((screenWidth >> 1)-36-2,((screenHeight-120+18)>>1)+18*cursor,10,13); 
	                g.drawImage(titleImage, (screenWidth >> 1)-274-26-2, ((screenHeight-120+18)>>1)+18*cursor, 20);
	                g.setClip((screenWidth >> 1)-26 ,((screenHeight-120+18)>>1)+18*cursor,52,13);
	                g.drawImage(titleImage, (screenWidth >> 1)-26,  ((screenHeight-120+18)>>1)+18*cursor-13, 20);
	                break;
	            case 1:
	                g.setClip((screenWidth >> 1)-36-2,((screenHeight-120+18)>>1)+18*cursor,10,13); 
	                g.drawImage(titleImage, (screenWidth >> 1)-274-26-2, ((screenHeight-120+18)>>1)+18*cursor, 20);
	                g.setClip((screenWidth >> 1)-26 ,((screenHeight-120+18)>>1)+18*cursor,26,13);
	                g.drawImage(titleImage, (screenWidth >> 1)-52-26,  ((screenHeight-120+18)>>1)+18*cursor-13, 20);
	                g.setClip((screenWidth >> 1) ,((screenHeight-120+18)>>1)+18*cursor,26,13);
	                g.drawImage(titleImage, (screenWidth >> 1)-26,  ((screenHeight-120+18)>>1)+18*cursor-13, 20);
	                break;
	            case 2:
	                g.setClip((screenWidth >> 1)-36-2+9,((screenHeight-120+18)>>1)+18*cursor,10,13); 
	                g.drawImage(titleImage, (screenWidth >> 1)-274-26-2+9, ((screenHeight-120+18)>>1)+18*cursor, 20);
	                g.setClip((screenWidth >> 1)-18 ,((screenHeight-120+18)>>1)+18*cursor,36,13);
	                g.drawImage(titleImage, (screenWidth >> 1)-78-18,  ((screenHeight-120+18)>>1)+18*cursor-13, 20);
	                break;
	            case 3:
	                g.setClip((screenWidth >> 1)-36-2+9,((screenHeight-120+18)>>1)+18*cursor,10,13); 
	                g.drawImage(titleImage, (screenWidth >> 1)-274-26-2+9, ((screenHeight-120+18)>>1)+18*cursor, 20);
	                g.setClip((screenWidth >> 1)-18 ,((screenHeight-120+18)>>1)+18*cursor,36,13);
	                g.drawImage(titleImage, (screenWidth >> 1)-78-18-36,  ((screenHeight-120+18)>>1)+18*cursor-13, 20);
	                break;
	            case 4:
	                g.setClip((screenWidth >> 1)-36-2+9,((screenHeight-120+18)>>1)+18*cursor,10,13); 
	                g.drawImage(titleImage, (screenWidth >> 1)-274-26-2+9, ((screenHeight-120+18)>>1)+18*cursor, 20);
	                g.setClip((screenWidth >> 1)-18 ,((screenHeight-120+18)>>1)+18*cursor,36,13);
	                g.drawImage(titleImage, (screenWidth >> 1)-78-18-72,  ((screenHeight-120+18)>>1)+18*cursor-13, 20);
	                break;
	            // Case 5 is the shop row, the last one in this mode.
	            case 5:
	                g.setClip((screenWidth >> 1)-36-2+9,((screenHeight-120+18)>>1)+18*cursor,10,13); 
	                g.drawImage(titleImage, (screenWidth >> 1)-274-26-2+9, ((screenHeight-120+18)>>1)+18*cursor, 20);
	                
	                // The shop label is not drawn in the unselected pass above. It appears only
	                // while this row is selected, clipped to a full-width strip and read from the
	                // shop image's second 13-pixel row.
	                g.setClip(0,((screenHeight-120+18)>>1)+18*cursor,TowerDefenseCanvas.screenWidth,13);
	                g.drawImage(shopImage, (screenWidth >> 1)-18,  ((screenHeight-120+18)>>1)+18*cursor-13, 20);
	                break;
	        }
			return;
		}
		// Other modes use the same panel and row spacing with five rows, so only four separators
		// are drawn and the shop row is index 4.
		TowerDefenseCanvas.drawTiledFrame(g, 90, 120, 90, 90, (screenWidth-90) >> 1, (screenHeight-120) >> 1, panelImage);
        
        g.setClip((screenWidth >> 1)-26, ((screenHeight-120+18)>>1), 52, 13); 
        g.drawImage(titleImage, (screenWidth >> 1)-26, ((screenHeight-120+18)>>1), 20);
       
        g.setClip((screenWidth >> 1)-18, 18+((screenHeight-120+18)>>1), 36, 13); 
        g.drawImage(titleImage,  (screenWidth >> 1)-78-18,  18+((screenHeight-120+18)>>1), 20);
        g.setClip((screenWidth >> 1)-18,  18+((screenHeight-120+18)>>1)+18, 36, 13);
        g.drawImage(titleImage,  (screenWidth >> 1)-78-18-36,  18+((screenHeight-120+18)>>1)+18, 20);
        g.setClip((screenWidth >> 1)-18,  18+((screenHeight-120+18)>>1)+36, 36, 13); 
        g.drawImage(titleImage, (screenWidth >> 1)-78-18-72, 18+((screenHeight-120+18)>>1)+36, 20);
            
		for(i=0;i<4;i++){
		    g.setClip((screenWidth >> 1)-36,0,72,screenHeight);
            g.drawImage(lineImage, (screenWidth >> 1)-36, ((screenHeight-120+10)>>1)+18*(i+1), 17);
        }
            
        // Row 0 uses the same slice as in mode 1, and rows 1 to 3 reuse the 36-pixel slices of
        // mode 1's rows 2 to 4.
        switch (cursor){
            case 0:
                g.setClip((screenWidth >> 1)-36-2,((screenHeight-120+18)>>1)+18*cursor,10,13); 
                g.drawImage(titleImage, (screenWidth >> 1)-274-26-2, ((screenHeight-120+18)>>1)+18*cursor, 20);
                g.setClip((screenWidth >> 1)-26 ,((screenHeight-120+18)>>1)+18*cursor,52,13);
                g.drawImage(titleImage, (screenWidth >> 1)-26,  ((screenHeight-120+18)>>1)+18*cursor-13, 20);
                break;
            case 1:
                g.setClip((screenWidth >> 1)-36-2+9,((screenHeight-120+18)>>1)+18*cursor,10,13); 
                g.drawImage(titleImage, (screenWidth >> 1)-274-26-2+9, ((screenHeight-120+18)>>1)+18*cursor, 20);
                g.setClip((screenWidth >> 1)-18 ,((screenHeight-120+18)>>1)+18*cursor,36,13);
                g.drawImage(titleImage, (screenWidth >> 1)-78-18,  ((screenHeight-120+18)>>1)+18*cursor-13, 20);
                break;
            case 2:
                g.setClip((screenWidth >> 1)-36-2+9,((screenHeight-120+18)>>1)+18*cursor,10,13); 
                g.drawImage(titleImage, (screenWidth >> 1)-274-26-2+9, ((screenHeight-120+18)>>1)+18*cursor, 20);
                g.setClip((screenWidth >> 1)-18 ,((screenHeight-120+18)>>1)+18*cursor,36,13);
                g.drawImage(titleImage,(screenWidth >> 1)-78-18-36,  ((screenHeight-120+18)>>1)+18*cursor-13, 20);
                break;
            case 3:
                g.setClip((screenWidth >> 1)-36-2+9,((screenHeight-120+18)>>1)+18*cursor,10,13); 
                g.drawImage(titleImage, (screenWidth >> 1)-274-26-2+9, ((screenHeight-120+18)>>1)+18*cursor, 20);
                g.setClip((screenWidth >> 1)-18 ,((screenHeight-120+18)>>1)+18*cursor,36,13);
                g.drawImage(titleImage, (screenWidth >> 1)-78-18-72,  ((screenHeight-120+18)>>1)+18*cursor-13, 20);
                break;
            case 4:
                g.setClip((screenWidth >> 1)-36-2+9,((screenHeight-120+18)>>1)+18*cursor,10,13); 
                g.drawImage(titleImage, (screenWidth >> 1)-274-26-2+9, ((screenHeight-120+18)>>1)+18*cursor, 20);
                
                g.setClip(0,((screenHeight-120+18)>>1)+18*cursor,TowerDefenseCanvas.screenWidth,13);
                g.drawImage(shopImage, (screenWidth >> 1)-18,  ((screenHeight-120+18)>>1)+18*cursor-13, 20);
                break;
        }
	}

	public final void handleKey(int i) {
		// keyRight backs out of the confirmation onto the quit row (4 in mode 1, 3 otherwise). The
		// switch below still runs for the same key, now with selection 0, so if that key maps to
		// UP or DOWN the cursor moves on from the quit row.
		if (i == TowerDefenseCanvas.keyRight && selection == 1) {
			selection = 0;
			if (TowerDefenseCanvas.gameMode == 1)
				cursor=4;
			else
				cursor=3;
		}
		// Actions are mapped through the canvas, so the device's own direction and fire keys drive
		// the menu.
		switch (owner.getGameAction(i)) {
		case Canvas.UP:
			if (selection != 0)
				break;
			// Wraps upward: from row 0 the cursor goes to the last row, 5 in mode 1 or 4
			// otherwise, and returns early.
			if (TowerDefenseCanvas.gameMode == 1) {
				if (--cursor < 0) {
					cursor = 5;
					return;
				}
			} 
			else if (--cursor < 0) {
				cursor = 4;
				return;
			}
			break;

		case Canvas.DOWN:
			if (selection != 0)
				break;
			// Wraps downward from the last row to row 0; for example, in mode 1 a cursor of 5
			// becomes 0.
			if (TowerDefenseCanvas.gameMode == 1) {
				if (++cursor > 5) {
					cursor = 0;
					return;
				}
			} 
			else if (++cursor > 4) {
				cursor = 0;
				return;
			}
			break;

		// LEFT and RIGHT act only in the confirmation, choosing quit (0) or cancel (1).
		case Canvas.RIGHT:
			if (selection != 1)
				break;
			cursor = 1;
			return;

		case Canvas.LEFT:
			if (selection != 1)
				break;
			cursor = 0;
			return;

		case Canvas.FIRE:
			if (selection == 1) {
				switch (cursor) {
				// Confirmed quit: the monsters and the music are released and the state goes to 3
				// with lastResult and currentLevel cleared.
				case 0:
					selection = 0;
					owner.currentLevel = 0;
                    owner.clearMonsters();
					TowerDefenseCanvas.showPanelFlag = 0;
    				ModeMenu.slideOffset= 0;
                    
					owner.releaseMusic();
					TowerDefenseCanvas.state = 3;
					owner.lastResult = 0;
					return;

				// Cancel puts the cursor back on the quit row of the list.
				case 1:
					selection = 0;
					if (TowerDefenseCanvas.gameMode == 1)
						cursor=4;
					else
						cursor=3;
					return;
				}
			} 
			else if (TowerDefenseCanvas.gameMode == 1) {
				switch (cursor) {
				default:
					break;

				// Resuming sets waveStartTime to now plus remainingTime minus waveDelay; for
				// example, 5000 and 2000 give now+3000. It then sets state 2, raises waveCleared
				// and restarts the music when it is enabled.
				case 0: 
	                owner.waveStartTime = (owner.remainingTime -  owner.waveDelay)
		                    + System.currentTimeMillis();
	                TowerDefenseCanvas.state = 2;
	                owner.waveCleared = true;
	                if (owner.musicEnabled)
	                {
	                    owner.startMusic();
	                }
					return;
			        
	            case 1:
	            	// Saves the game, monsters, progress and best score and clears lastResult,
	            	// then resumes exactly as row 0 does.
	            	owner.saveGame();
	            	owner.saveMonsters();
	            	owner.saveProgress();
					owner.updateBestScore();
					owner.saveBestScore();
	            	owner.lastResult = 0;
	                owner.waveStartTime = (owner.remainingTime -  owner.waveDelay)
	                    + System.currentTimeMillis();
	                TowerDefenseCanvas.state = 2;
	                owner.waveCleared = true;
	                if (owner.musicEnabled)
	                {
	                    owner.startMusic();
	                }
					return;
				            
				case 2:
					// Records the current menu in savedMenu and the current state in nextState
					// before switching to 4, so the screen opened can return through nextState, as
					// CreditsScreen.handleKey does.
					TowerDefenseCanvas.menuOpen = 1;
					TowerDefenseCanvas.savedMenu = TowerDefenseCanvas.currentMenu;
					TowerDefenseCanvas.nextState = TowerDefenseCanvas.state;
					TowerDefenseCanvas.state = 4;
					return;
					
				case 3:
	                // Hands off to state 5 the same way, without saving currentMenu.
	                TowerDefenseCanvas.menuOpen = 1;
	                TowerDefenseCanvas.nextState = TowerDefenseCanvas.state;
	                TowerDefenseCanvas.state = 5;
	                return;
	                
				case 4:
					// Opens the confirmation with the quit choice selected, and stores the best
					// score first so it is saved even if the player cancels.
					selection = 1;
					cursor = 0;
					owner.updateBestScore();
					owner.saveBestScore();
					owner.lastResult = 0;
					return;
					
	            case 5:  
	            	// The shop row goes to state 15 with the return state in nextState; menuOpen
	            	// is not touched here.
	            	TowerDefenseCanvas.nextState = TowerDefenseCanvas.state;
	                TowerDefenseCanvas.state = 15;
					return;	    
	            	
				}
			}
			else{
				
				switch (cursor) {
				// Rows 0, 1, 2 and 4 mirror mode 1's rows 0, 2, 3 and 5; there is no save row.
				case 0: 
	                owner.waveStartTime = (owner.remainingTime - owner.waveDelay)
		                    + System.currentTimeMillis();
	                TowerDefenseCanvas.state = 2;
	                owner.waveCleared = true;
	                if (owner.musicEnabled)
	                {
	                    owner.startMusic();
	                }
					return;
			        
				case 1:
					TowerDefenseCanvas.menuOpen = 1;
					TowerDefenseCanvas.savedMenu = TowerDefenseCanvas.currentMenu;
					TowerDefenseCanvas.nextState = TowerDefenseCanvas.state;
					TowerDefenseCanvas.state = 4;
					return;
					
				case 2:
	                TowerDefenseCanvas.menuOpen = 1;
	                TowerDefenseCanvas.nextState = TowerDefenseCanvas.state;
	                TowerDefenseCanvas.state = 5;
	                return;
	                
	            case 3:
					selection = 1;
					cursor = 0;
	                // Non-mode-1 quit records the best level before confirmation, in place of the
	                // best score used in mode 1; currentLevel is reset only once the quit is confirmed.
	                owner.updateBestLevel();
	                TowerDefenseCanvas.saveBestLevel();
					return;
					
	            case 4:  
	            	TowerDefenseCanvas.nextState = TowerDefenseCanvas.state;
	                TowerDefenseCanvas.state = 15;
					return;	            
	            	
				}
		}
	}
	}
}
