package application;

import javafx.event.EventHandler;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

/**
 * Card view that shows either its front (icon) or game.backside; turned tells which.
 */
public class Card extends ImageView {

	MainPane main;
	Game game;
	BoardPane board;

	Image icon;
	/**
	 * Lets the anonymous handlers below reach the card, since inside them this is the handler.
	 */
	Card card = this;
	int nr;
	char suit;
	int si;			// 0 .. 3
	int value;		// 1 .. 13
	String cval;	// suit followed by value
	int col;		// 0 .. 7
	int row;
	char heap;
	boolean turned;
	boolean moveable = true;
	boolean selected;
	// cX, cY = actual layout position, from where drag starts, 
	// sX, sY = starting layout position of a move
	// oX, oY = mouse pos when drag starts
	// tX, tY = target pos, tY used for first stage in spread cards.
	double cX, cY, sX, sY, oX, oY, tX, tY;	
		
	public Card(BoardPane b, int nr, char cardSuit, String cardValue) {
		
		board = b;
		game = board.game;
		main = board.main;

		this.nr = nr;
		suit = cardSuit;
		si = 0;
		while (si < 4 && suit != game.cardsuit[si]) si++;
		value = Integer.parseInt(cardValue);
        cval = cardSuit + cardValue;
	    setFront();
	    heap = '_';		// irrelevant start values
	    turn(false, true);
	    addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
	    addEventFilter(MouseEvent.MOUSE_DRAGGED, draggedHandler);
	    addEventFilter(MouseEvent.MOUSE_RELEASED, releasedHandler);
	}

	public void setFront() {
		// Fronts are ordered 13 per suit. For example, si = 2 and value = 1 give index 26.
		icon = game.fronts.get(si*13 + value - 1);				
	}

	/**
	 * With always set, the image is reloaded even if the card already faces that way.
	 */
	public void turn(boolean up, boolean always) {

		if (up == turned && !always) return;	// already facing that way

		if (up ) {
			setImage(icon);
			turned = true;
		} 
		else {
			setImage(game.backside);
			turned = false;
		}
	}

	EventHandler<MouseEvent> pressedHandler = new EventHandler<MouseEvent>() {
	
		public void handle(MouseEvent e) {

			if (game.game_state != 1) return;									// discard if no play to expect
			if (e.getButton() == MouseButton.SECONDARY) return;					// discard right click
			if (heap == 'B') return;											// bank cards are handled on release
			if (!moveable) return;

			if (e.getClickCount() == 2 && !e.isConsumed()) {
				e.consume();													// the second click, ignore on widgets below				
				game.d_clicked = true;
			} 
			else {																// move cards
				game.d_clicked = false;
				cX = getLayoutX();
				cY = getLayoutY();
				sX = cX;
				sY = cY;
				// Mouse position in the card's own coordinates. The card moves with the mouse, so
				// each drag event adds only the change since the grab point.
				oX = e.getX();
				oY = e.getY();
				
				game.dragHeap = heap;     										// in case of dragging... 
				game.dragCol = col;
				game.createDragList(card);
				if (game.draglist.size() > 0) board.setTargets();
			}
		}		
	};

	EventHandler<MouseEvent> draggedHandler = new EventHandler<MouseEvent>() {
		
		public void handle(MouseEvent e) { // drag cards
			
			if (e.getButton() == MouseButton.SECONDARY) return;					// discard right click
			if (game.game_state != 1) return;
			if (!moveable) return;

			game.dragging = true;

			cX += e.getX() - oX;
			cY += e.getY() - oY;
			relocate(cX, cY);
			for (int i = 1; i < game.draglist.size(); i++) {
				 Card dc = game.draglist.get(i);
				// Followers are drawn defdY apart below the lead card, whatever the column's
				// compressed spacing.
				dc.relocate(cX, cY + i*board.defdY);
			}	// draglist always in one col
	    }
	};		
	
	EventHandler<MouseEvent> releasedHandler = new EventHandler<MouseEvent>() {
		
		public void handle(MouseEvent e) { // drop cards
	       
			if (game.game_state != 1) return;	
			if (e.getButton() == MouseButton.SECONDARY) return;									// discard right click
			// Bank cards are never dragged; a release draws one card.
			if (heap == 'B') {
				game.getOneCard();
				return;    // bank
			}
			if (!moveable) return;
	       
	        if(game.dragging) {					// end dragging
				game.dragging = false;
			    if (game.draglist.size() > 0) {
			    	if (game.dropCards(cX, cY)) game.checkAll();	// true if dropped
			    }   
	        }
	        else if(game.d_clicked) {		// double click			
				if (game.dropInDump()) game.checkAll();    		// if cards went to a dump
			    else game.returnCards();
			    game.d_clicked = false; 
	        }
	        else game.checkAll();
	    }
	};
}
