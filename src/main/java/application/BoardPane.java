/*
 * Builds and lays out the card table: slots, drop markers, the dump button, the bank flip image
 * and the 104 cards, all as children of this pane. setCoords derives every position from how far
 * the scene exceeds its minimum size, and resizeBoard pushes those positions to the widgets and,
 * during play, to the cards in Game's bank, preview, dump and column lists. During a drag,
 * setTargets turns markers green from Game's last-card arrays and clearMarkers hides them again.
 * The constructor registers the pane as game.B, and changeDeck, changeBack and changeLang refresh
 * images and texts in place.
 */
package application;

import java.util.ArrayList;

import javafx.scene.Cursor;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.util.Duration;

public class BoardPane extends Pane {

	MainPane main;
	Game game;
	Texts texts;
	
	/**
	 * Start values only; init calls setCoords, which replaces bWidth and the positions below from
	 * the scene size.
	 */
	double bWidth = 1050, bHeight;
	double diffW, diffH;	// difference current from minimal screen size.
	
	double cardY = 60, bankX = 95;	// top row y, top left x
	double colX = 287, colY = 225, dX = 110, defdY = 25;	// col x, y, spacing
	/**
	 * mx holds each column's x, shared by dumps and columns; coldY holds each column's vertical
	 * step between cards, set only by adjustCardSpace.
	 */
	double[] mx = new double[8];
	double[] coldY = new double[8];
	double cardSpace;	// card space between flipped top row and lowest pile card position.
	
	double spreadX = 277, spreadY = 485;	// start pos for spread cards
	
	ImageView bankFlip, bPlacer, pPlacer;
	ImageView[] dPlacer = new ImageView[8];
	ImageView[] cPlacer = new ImageView[8];
	ImageView btnDump;
	ImageView pMarker;
	ImageView[] dMarkers = new ImageView[8], cMarkers = new ImageView[8];
	
	Image mB, mG;

	ArrayList<Card> dealHeap;
	boolean faceup, dealing;
	int dealcol;

	/**
	 * True for each column whose marker setTargets turned green; clearMarkers resets every entry.
	 */
	boolean[] droppable = new boolean[8];

	Cursor hand = Cursor.HAND;
	
	public BoardPane(MainPane mainPane) {

		main = mainPane;
		game = main.G;
		texts = main.T;
		game.B = this;
		
		// An exception from init is only printed, so the pane may be left with only some of its
		// children.
		try { init(); }
		catch (Exception e) { e.printStackTrace(); }
	}		
		
	 private void init() throws Exception { // init with placers, markers, buttons and the 104 cards
		 
		// Coordinates come first because every relocate below reads them.
		bWidth = main.sceneW;
		bHeight = main.sceneH - main.iconsHeight;
		setCoords();
		
		Image picon1 = new Image(main.glib + "placer1.png");
		Image picon2 = new Image(main.glib + "placer2.png");

		bPlacer = new ImageView(picon1);
		bPlacer.relocate(bankX - 6, cardY - 5);
		getChildren().add(bPlacer);
		
		pPlacer = new ImageView(picon2);
		pPlacer.relocate(bankX - 6, colY - 5);
		getChildren().add(pPlacer);

		// mx is filled here before the column slots reuse it; resizeBoard recomputes it.
		for (int i = 0; i < 8; i++) {
			 mx[i] = i*dX + colX;
			ImageView placer = new ImageView(picon2);
			placer.relocate(mx[i] - 6, cardY - 5);		// dump placer top
			getChildren().add(placer);
			dPlacer[i] = placer;
		}
	
		for (int i = 0; i < 8; i++) {
			ImageView placer = new ImageView(picon2);
			placer.relocate(mx[i] - 6, colY - 5);		// col placer row under
			getChildren().add(placer);
			cPlacer[i] = placer;
		}

		btnDump = new ImageView(new Image(main.glib+"btndump2.png"));
		btnDump.relocate((colX - 75), cardY+35); 
		btnDump.setId("DUMP");
		btnDump.setCursor(hand);
		btnDump.setVisible(true);
		btnDump.addEventFilter(MouseEvent.MOUSE_PRESSED, main.pressedHandler);
		Tooltip.install(btnDump, new Tooltip(texts.get(93)));
		getChildren().add(btnDump);
		
		// init markers 
		mB = new Image(main.glib+"markerB.jpg");	// blue
		mG = new Image(main.glib+"markerG.jpg");	// green
		
		pMarker = new ImageView(mB);
		pMarker.relocate(bankX + 31, colY -17);
		pMarker.setVisible(true);
		getChildren().add(pMarker);
		
		for (int col = 0; col < 8; col++) {
			ImageView marker = new ImageView(mB);
			marker.relocate(col*dX + colX + 31, colY -17);	// right of cpl
			marker.setVisible(true);
			getChildren().add(marker);
			cMarkers[col] = marker;
		}
		
		for (int col = 0; col < 8; col++) {
			ImageView marker = new ImageView(mB);
			marker.relocate((col*dX + colX + 31), cardY -17);	// right of row card 
			marker.setVisible(true);
			getChildren().add(marker);
			dMarkers[col] = marker;
		}

		bankFlip = new ImageView(new Image(main.glib + "bankflip.jpg"));
		bankFlip.relocate(bankX + 6, cardY + 10);
		bankFlip.setId("FLIP");
		bankFlip.setCursor(hand);
		Tooltip.install(bankFlip, new Tooltip(texts.get(94)));
		bankFlip.addEventFilter(MouseEvent.MOUSE_PRESSED, main.pressedHandler);
		getChildren().add(bankFlip);
		
		int nr = 0;
		// Two decks of 4 suits by 13 values give nr 0 to 103 in deck, suit, value order;
		// spreadCards, changeDeck and changeBack index origdeck by exactly these 104 entries.
		for (int n = 0; n < 2; n++) for (int i = 0; i < 4; i++) for (int j = 0; j < 13; j++){
			Card card = new Card(this, nr, game.cardsuit[i], game.cardvalue[j]);
			game.origdeck.add(card);
			// Each card starts face down on the bank position, and toFront stacks later cards
			// above earlier ones.
			card.turn(false, true);
			card.cX = bankX;
			card.cY = cardY;
			card.relocate(bankX, cardY);
			getChildren().add(card);
			card.toFront();
			nr++;
		}
	}

	 public void setCoords() { // new coords for main board at new scene size
		 bWidth = main.sceneW;
		 bHeight = main.sceneH - main.iconsHeight;
		 // diffH is measured on the full scene height, not on bHeight, which excludes the icon
		 // bar.
		 diffW = bWidth - main.minScW;
		 diffH = main.sceneH - main.minScH;		 
		 setPrefSize(bWidth, bHeight);
		 
		 // Each offset grows with the extra scene size; for a scene 330 px taller than the
		 // minimum, cardY = 20 + 330/3.3 = 120 and colY = 155 + 330/1.89 ≈ 329.6.
		 cardY = 20 + diffH/3.3;	// top row y 
		 bankX = 16 + diffW/3.73;	// top left x
		 colX = 207 + diffW/3.69;	// column top x
		 colY = 155 + diffH/1.89;	// pile row y
		 dX = 90 + diffW/14.75;	// column spacing x
		 spreadX = 214 + diffW/4.68; // start pos for spread cards
		 spreadY = 385 + diffH/1.32;
		 // The height left below the column row top, minus 135, is what a column's cards may
		 // spread over.
		 cardSpace = bHeight - colY - 135;
	}
		 
	public void resizeBoard() {
		setCoords();

		btnDump.relocate((colX - 75), cardY + 35); 
		bPlacer.relocate((bankX - 6), cardY - 5);
		bankFlip.relocate(bankX + 6, cardY + 10);
		pPlacer.relocate((bankX - 6), colY - 5);		
		pMarker.relocate(bankX + 31, colY -17);
	
		for (int i = 0; i < 8; i++) {
			mx[i] = i*dX + colX;
			dPlacer[i].relocate(mx[i] - 6, cardY - 5);
			dMarkers[i].relocate(mx[i] + 31, cardY - 17); 
			cPlacer[i].relocate(mx[i] - 6, colY - 5);
			cMarkers[i].relocate(mx[i] + 31, colY -17);
		}

		// With a game active, cards are moved to the new spots by their list; otherwise only the
		// static spread is redrawn.
		if (game.game_state == 1) {		// if a game is active
		
			for (int i = 0; i < game.bank.size(); i++) {	 // bank
				Card c = game.bank.get(i);
				c.cX = bankX;
				c.cY = cardY;
				c.relocate(c.cX, c.cY);
			}
			for (int i = 0; i < game.preview.size(); i++) { // preview
				Card c = game.preview.get(i);
				c.cX = bankX;
				c.cY = colY;
				c.relocate(c.cX, c.cY);
			}
			// dumps:
			for (int col = 0; col < 8; col++) {
				ArrayList<Card> al = game.dumps.get(col); 
				for (int i = 0; i < al.size(); i++) {	// al lowest on bottom
					Card c = al.get(i);
					c.cX = mx[col];
					c.cY = cardY;		// top row
					c.relocate(c.cX, c.cY);
				}
			}
			// columns
			for (int col = 0; col < 8; col++) {
				ArrayList<Card> al = game.cols.get(col); 
				for (int i = 0; i < al.size(); i++) {	// al lowest on bottom
					Card c = al.get(i);
					c.cX = mx[col];
					// Cards first take the old per-column step; adjustCardSpace then re-spaces the
					// column only if the step it computes differs.
					c.cY = i*coldY[c.col] + colY;
					c.relocate(c.cX, c.cY);
				}
				adjustCardSpace(col);
			}
		}
		else if (!game.spreadSw) spreadCards(false); // empty or 'finished' board.
	}

	public void spreadCards(boolean sw) {  // inits 'grand cascade', the 104 cards spread from left under deck 
		 // Cards advance 6 px right; y rises 2 px per card up to card 52 (spreadY − 104), then
		 // falls 2 px per card, ending with card 103 at spreadY − 2.
		 double x = spreadX, y = spreadY, dy = -2;
		// Animated mode stores targets in tX, tY, queues cards on cardsToMove and starts the move
		// timer at 70 ms; cards are not relocated here.
		if (sw) {
			for (int i = 0; i < 104; i++) {
				 Card card = game.origdeck.get(i);
				card.turn(false, false);
				card.tX = x;
				card.tY = y;
				card.toFront();
				game.cardsToMove.add(card);
				if (i == 52) dy = 2;
	    		 x += 6;
	    		 y += dy; 
			}
			game.mCard = null;
			game.mCount = 20;
			game.spreadSw = true;
			game.moveTimer.setDelay(Duration.millis(70));
			game.moveTimer.play();
		}
		else {	// setting up the finished demo fig, no action
			for (int i = 0; i < 104; i++) {
				Card card = game.origdeck.get(i);
				card.cX = x;
				card.cY = y;
				card.relocate(x, y);
				if (i == 52) dy = 2;
		    	 x += 6;
		    	 y += dy; 
			}
		}
	}
	
	/**
	 * After fronts reload, each card re-reads its front image; face-up cards are turned with
	 * always set so the new image is shown, while face-down ones keep the back.
	 */
	public void changeDeck(String newDeck) { // reloads fronts, face up cards show the new deck

	    game.deckName = newDeck;
	    game.loadCardImages();

		for (int i = 0; i < 104; i++) {
			 Card card = game.origdeck.get(i);
			 card.setFront(); 
			 if (card.turned) card.turn(true, true); 
		} 
	}

	/**
	 * Only face-down cards show the back, so only they are redrawn.
	 */
	public void changeBack(String newBack) { 			
		game.backName = newBack;
	    game.loadBackImage();
	
		for (int i = 0; i < 104; i++) {
			 Card card = game.origdeck.get(i);
			 if (!card.turned) card.turn(false, true);
		} 
	}

 	public void adjustColumns() {
		for (int col = 0; col < 8; col++) {
			adjustCardSpace(col);
		}
	}
	
	/**
	 * Step = cardSpace / card count, capped at defdY (25); with cardSpace 235, 15 cards get ≈15.7
	 * px and 5 cards get 25 px instead of 47. An empty column or an unchanged step returns without
	 * moving anything.
	 */
	public void adjustCardSpace (int col) {
		ArrayList<Card> al = game.cols.get(col);
		int antal = al.size();
		if (antal == 0) return;
		double dY = cardSpace / antal;
		if (dY > defdY) dY = defdY;
		if (dY == coldY[col]) return;	// no change to do
		else coldY[col] = dY;
		double y = colY;
		// Only cY changes, so cards keep the column x they already have.
		for (int i = 0; i < antal; i++) { 
			 Card card = al.get(i);
			card.cY = y;
			card.relocate(card.cX, card.cY);
			y += dY;
		}
	}
	
	/**
	 * Returns false without touching markers when markSw is off; otherwise reports whether any
	 * column or dump can take the dragged cards.
	 */
	public boolean setTargets() {
		
		boolean candrop = false;
		
		if (!game.markSw) return false;

		clearMarkers();
		Card card = game.draglist.get(0);
		// A preview match only shows pMarker and does not count toward the returned value.
		if (game.preview.size() > 0) {
			Card pcard = game.preview.get(game.preview.size()-1 );
			if (card.value == pcard.value + 1 && card.suit == pcard.suit) pMarker.setVisible(true);
		}
	
		for (int dcol = 0; dcol < 8; dcol++) { 
			// A stack dragged out of a column is not offered its own column.
			if ((card.heap == 'C' && dcol == card.col)) continue;
			// Column rule uses the first dragged card: an empty column ('-') or a last card
			// exactly one value higher, with suit ignored; a 7 may go onto any 8.
			if (game.lastcs[dcol] == '-' || (card.value + 1 == game.lastcv[dcol])) {
				cMarkers[dcol].setImage(mG);
				cMarkers[dcol].setVisible(true);
				droppable[dcol] = true;
				candrop = true;
			}
		}
		// Dump rule uses the last dragged card, which needs the dump's suit and a value one
		// higher, or value 1 when the dump's last value is 0.
		card = game.draglist.get(game.draglist.size()-1);
		for (int dcol = 0; dcol < 8; dcol++) { 		// top row
			if (card.value == game.lastdv[dcol] + 1 && (card.suit == game.lastds[dcol] || 
			    game.lastdv[dcol] == 0) && game.markSw) {
				dMarkers[dcol].setImage(mG);
				dMarkers[dcol].setVisible(true);
				candrop = true;
				// Only the first matching dump is marked.
				break; 	
			}
		}
		return candrop;	// immediate options
	}
	
	/**
	 * Only visibility changes, so a marker turned green keeps that image when shown again.
	 */
	public void clearMarkers() {
		pMarker.setVisible(false);
		for (int col = 0; col < 8; col++) {
			cMarkers[col].setVisible(false);
			droppable[col] = false;
			dMarkers[col].setVisible(false);
		}
	}

	/**
	 * Sets the language and then re-installs every tooltip and label by its fixed text index.
	 */
	public void changeLang(int l) {
		texts.setLang(l);
		game.lang = l;
		main.quitBtn.setImage(main.quitImg[l]);

		Tooltip.install(main.newBtn, new Tooltip(texts.get(0)));
		Tooltip.install(main.quitBtn, new Tooltip(texts.get(1)));
		Tooltip.install(main.statBtn, new Tooltip(texts.get(2)));
		Tooltip.install(main.settingsBtn, new Tooltip(texts.get(3)));
		Tooltip.install(main.aboutBtn, new Tooltip(texts.get(4)));
		Tooltip.install(main.exitBtn, new Tooltip(texts.get(5)));
		Tooltip.install(main.navPanel.resetBtn, new Tooltip(texts.get(58)));
		Tooltip.install(main.navPanel.backBtn, new Tooltip(texts.get(59)));
		Tooltip.install(main.navPanel.markBtn, new Tooltip(texts.get(60)));
		Tooltip.install(main.navPanel.gomarkBtn, new Tooltip(texts.get(61)));
		Tooltip.install(main.navPanel.forwardBtn, new Tooltip(texts.get(62)));
		Tooltip.install(main.navPanel.resumeBtn, new Tooltip(texts.get(63)));
		Tooltip.install(main.scorePanel, new Tooltip(texts.get(99)));
		main.scorePanel.lbl1.setText(texts.get(69));
		main.scorePanel.lbl2.setText(texts.get(65));
		main.scorePanel.lbl3.setText(texts.get(64));
		main.scorePanel.lbl4.setText(texts.get(66));
		main.scorePanel.lbl5.setText(texts.get(67));
		Tooltip.install(btnDump, new Tooltip(texts.get(93)));
		Tooltip.install(bankFlip, new Tooltip(texts.get(94)));

		// Dialogs are updated only once created; ones created later presumably read texts
		// themselves.
		if (main.statDlg != null) {
			main.statDlg.setTitle(texts.get(2));
			main.statDlg.lblA.setText(texts.get(44));
			main.statDlg.lblS.setText(texts.get(47));
			main.statDlg.lblH.setText(texts.get(51));
			main.statDlg.lblT.setText(texts.get(55));
			main.statDlg.a1Label.setText(texts.get(45));
			main.statDlg.a2Label.setText(texts.get(46));
			main.statDlg.s1Label.setText(texts.get(48));
			main.statDlg.s2Label.setText(texts.get(49));
			main.statDlg.s3Label.setText(texts.get(50));
			main.statDlg.h1Label.setText(texts.get(52));
			main.statDlg.h2Label.setText(texts.get(53));
			main.statDlg.h3Label.setText(texts.get(54));
			main.statDlg.resetBtn.setText(texts.get(56));
		}
		if (main.aboutDlg != null) {
			main.aboutDlg.txt1.setText(texts.get(41));
			main.aboutDlg.helpBtn.setText(texts.get(43));
		}
		if (main.help != null) main.help.setTitle("SixtyFourFX " + texts.get(43));
	}
}
