package application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.prefs.Preferences;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.scene.image.Image;
import javafx.util.Duration;

/**
 * The rules and state of the game: the piles, the moves, the history of positions and the
 * statistics.
 */
public class Game {

	MainPane main;
	BoardPane B;

	char[] cardsuit = {'C', 'D', 'H', 'S'};
	String[] cardvalue = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13"};
	String deckName = "deck1", backName = "back1";
	ArrayList<Image> fronts = new ArrayList<>();
	Image backside;

	ArrayList<Card> origdeck = new ArrayList<>();	// all 104 cards by nr
	ArrayList<Card> bank = new ArrayList<>(), preview = new ArrayList<>(), draglist = new ArrayList<>();
	ArrayList<ArrayList<Card>> dumps = new ArrayList<>(), cols = new ArrayList<>();
	ArrayList<ArrayList<Card>> piles = new ArrayList<>();	// bank, preview, dumps 0..7, cols 0..7
	char[] lastcs = new char[8], lastds = new char[8];	// suit of the last card, '-' if none
	int[] lastcv = new int[8], lastdv = new int[8];		// value of the last card, 0 if none

	int game_state;	// 0 none, 1 active, 2 won
	int lang;
	boolean markSw = true;
	boolean d_clicked, dragging;
	char dragHeap;
	int dragCol;

	ArrayList<String> hist = new ArrayList<>();	// every position of the game
	int pos = -1, mark;

	int[] st = new int[8];	// played, won, last score, score sum, best score, fewest moves, moves sum, last moves
	Preferences prefs = Preferences.userNodeForPackage(Game.class);

	// the cascade of spreadCards(true)
	ArrayList<Card> cardsToMove = new ArrayList<>();
	Card mCard;
	int mCount, mStep;
	boolean spreadSw;
	Timeline moveTimer = new Timeline(new KeyFrame(Duration.millis(2), e -> moveStep()));

	public Game(MainPane m) {
		main = m;
		piles.add(bank);
		piles.add(preview);
		for (int i = 0; i < 16; i++) {
			ArrayList<Card> p = new ArrayList<>();
			(i < 8 ? dumps : cols).add(p);
			piles.add(p);
		}
		for (int i = 0; i < 8; i++) st[i] = prefs.getInt("s" + i, 0);
		moveTimer.setCycleCount(Animation.INDEFINITE);
		loadCardImages();
		loadBackImage();
	}

	public void loadCardImages() {	// 13 per suit, as Card.setFront indexes them
		fronts.clear();
		for (char s : cardsuit) for (String v : cardvalue) fronts.add(new Image(main.glib + deckName + "/" + s + v + ".png"));
	}

	public void loadBackImage() {
		backside = new Image(main.glib + backName + ".png");
	}

	public void newGame() {
		if (game_state == 1) endGame(0);	// counts as lost
		moveTimer.stop();
		cardsToMove.clear();
		mCard = null;
		spreadSw = false;
		ArrayList<Card> deck = new ArrayList<>(origdeck);
		Collections.shuffle(deck);
		for (ArrayList<Card> p : piles) p.clear();
		for (int i = 0; i < 104; i++) {	// 8 rows of 8, the first 4 face down, the rest to the bank
			Card c = deck.get(i);
			c.turn(i >= 32 && i < 64, false);
			(i < 64 ? cols.get(i % 8) : bank).add(c);
		}
		hist.clear();
		pos = -1;
		mark = 0;
		game_state = 1;
		checkAll();
	}

	public void getOneCard() {
		Card c = top(bank);
		move(c, preview);
		c.turn(true, false);
		checkAll();
	}

	public void flipBank() {	// the preview back to the bank, reversed and face down
		while (!preview.isEmpty()) {
			Card c = preview.remove(preview.size() - 1);
			c.turn(false, false);
			bank.add(c);
		}
		checkAll();
	}

	public void createDragList(Card card) {	// the card and all below it in its pile
		ArrayList<Card> p = pile(card);
		draglist.clear();
		draglist.addAll(p.subList(p.indexOf(card), p.size()));
		for (Card c : draglist) c.toFront();
	}

	/**
	 * Drops the draglist at the lead card's position (x, y): above the middle between the top row
	 * and the columns onto that dump, else onto that column.
	 */
	public boolean dropCards(double x, double y) {
		int i = (int) Math.round((x - B.colX) / B.dX);
		boolean moved = false;
		if (i >= 0 && i < 8) {
			if (y < (B.cardY + B.colY) / 2) moved = toDump(i);
			else if (!(dragHeap == 'C' && dragCol == i) && (lastcs[i] == '-' || lastcv[i] == draglist.get(0).value + 1)) {
				for (Card c : draglist) move(c, cols.get(i));
				moved = true;
			}
		}
		if (!moved) returnCards();
		return moved;
	}

	public boolean dropInDump() {	// to the first dump that takes the last card
		for (int d = 0; d < 8; d++) if (fits(draglist.get(draglist.size() - 1), d)) return toDump(d);
		return false;
	}

	boolean toDump(int d) {	// from the draglist's end up, while each card fits
		boolean moved = false;
		for (int i = draglist.size() - 1; i >= 0 && fits(draglist.get(i), d); i--) {
			move(draglist.get(i), dumps.get(d));
			moved = true;
		}
		return moved;
	}

	boolean fits(Card c, int d) {	// same suit one higher, or a 1 onto an empty dump
		Card t = top(dumps.get(d));
		return t == null ? c.value == 1 : c.value == t.value + 1 && c.suit == t.suit;
	}

	public void returnCards() {
		relay();
		B.clearMarkers();
	}

	public void dumpAll() {	// the preview's and each column's last card, until nothing moves
		boolean moved = true;
		while (moved) {
			moved = false;
			turnUp();
			for (int i = 1; i < 18; i++) {
				Card c = top(piles.get(i));
				if (c == null || (i > 1 && i < 10)) continue;	// no dumps
				for (int d = 0; d < 8; d++) if (fits(c, d)) {
					move(c, dumps.get(d));
					moved = true;
					break;
				}
			}
		}
		checkAll();
	}

	public void checkAll() {	// after every move
		turnUp();
		relay();
		B.clearMarkers();
		String s = position();
		if (pos < 0 || !s.equals(hist.get(pos))) {	// a move drops the positions after pos
			hist.subList(pos + 1, hist.size()).clear();
			hist.add(s);
			pos++;
		}
		int score = score();
		main.scorePanel.show(st[0] + 1, pos, score, bank.size(), mark);
		if (score == 104) {
			endGame(2);
			B.spreadCards(true);
		}
	}

	public void quit() {
		endGame(0);
		B.spreadCards(true);
	}

	void endGame(int state) {	// counts the game in the statistics
		int score = score();
		st[0]++;
		st[2] = score;
		st[3] += score;
		st[4] = Math.max(st[4], score);
		if (state == 2) {
			st[1]++;
			st[5] = st[5] == 0 ? pos : Math.min(st[5], pos);
			st[6] += pos;
			st[7] = pos;
		}
		save();
		game_state = state;
	}

	void save() {
		for (int i = 0; i < 8; i++) prefs.putInt("s" + i, st[i]);
	}

	int score() {	// cards on the dumps
		int n = 0;
		for (ArrayList<Card> d : dumps) n += d.size();
		return n;
	}

	/**
	 * Lays position p of the history.
	 */
	public void goTo(int p) {
		if (p < 0 || p >= hist.size()) return;
		pos = p;
		String[] s = hist.get(p).split(",", -1);
		for (int i = 0; i < 18; i++) {
			piles.get(i).clear();
			for (char ch : s[i].toCharArray()) {
				Card c = origdeck.get((ch - 256) / 2);
				c.turn(ch % 2 == 1, false);
				piles.get(i).add(c);
			}
		}
		checkAll();
	}

	String position() {	// each pile's cards as nr*2 + face, offset 256, piles apart by ','
		StringBuilder s = new StringBuilder();
		for (ArrayList<Card> p : piles) {
			for (Card c : p) s.append((char) (256 + c.nr * 2 + (c.turned ? 1 : 0)));
			s.append(',');
		}
		return s.toString();
	}

	void turnUp() {	// each column's last card
		for (ArrayList<Card> p : cols) if (!p.isEmpty()) top(p).turn(true, false);
	}

	/**
	 * Sets heap, col and moveable of every card, brings them to front in pile order, notes each
	 * dump's and column's last card and lays the board.
	 */
	void relay() {
		for (int i = 0; i < 18; i++) {
			ArrayList<Card> p = piles.get(i);
			for (int j = 0; j < p.size(); j++) {
				Card c = p.get(j);
				c.heap = "BPDDDDDDDDCCCCCCCC".charAt(i);
				c.col = Math.max(0, i - 2) % 8;
				c.moveable = i == 1 ? j == p.size() - 1 : i > 9 && run(p, j);
				c.toFront();
			}
		}
		for (int i = 0; i < 8; i++) {
			Card c = top(cols.get(i)), d = top(dumps.get(i));
			lastcs[i] = c == null ? '-' : c.suit;
			lastcv[i] = c == null ? 0 : c.value;
			lastds[i] = d == null ? '-' : d.suit;
			lastdv[i] = d == null ? 0 : d.value;
		}
		B.resizeBoard();
	}

	boolean run(ArrayList<Card> p, int j) {	// face up and down by one from j to the end
		for (int k = j + 1; k < p.size(); k++) if (p.get(k).value + 1 != p.get(k - 1).value) return false;
		return p.get(j).turned;
	}

	Card top(ArrayList<Card> p) {
		return p.isEmpty() ? null : p.get(p.size() - 1);
	}

	ArrayList<Card> pile(Card c) {
		for (ArrayList<Card> p : piles) if (p.contains(c)) return p;
		return null;
	}

	void move(Card c, ArrayList<Card> to) {
		pile(c).remove(c);
		to.add(c);
	}

	void moveStep() {	// one step of the cascade: mCard a mCount-th of its way
		if (mCard == null) {
			if (cardsToMove.isEmpty()) {
				moveTimer.stop();
				spreadSw = false;
				return;
			}
			mCard = cardsToMove.remove(0);
			mCard.sX = mCard.getLayoutX();
			mCard.sY = mCard.getLayoutY();
			mStep = 0;
		}
		mStep++;
		mCard.cX = mCard.sX + (mCard.tX - mCard.sX) * mStep / mCount;
		mCard.cY = mCard.sY + (mCard.tY - mCard.sY) * mStep / mCount;
		mCard.relocate(mCard.cX, mCard.cY);
		if (mStep == mCount) mCard = null;
	}
}
