/*
 * Tests the program as a user would, without a visible screen. JavaFX is started once, a fresh
 * MainPane is built before each test, and each test body runs on the FX thread. Helpers fire
 * synthetic mouse events at nodes and lay chosen cards face up onto emptied piles. The statistics
 * live in Preferences and so carry over between tests.
 */
package application;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Drives the program headless as a user does: mouse events at the buttons and the cards.
 */
public class GameTest {

	static MainPane m;
	static Game g;

	@BeforeClass
	public static void startFx() {
		// Platform.startup may be called only once per JVM, so it sits in @BeforeClass.
		Platform.startup(() -> {});
	}

	@Before
	public void build() throws Throwable {
		fx(() -> {
			m = new MainPane();
			g = m.G;
		});
	}

	/**
	 * The caller blocks until r has run. ExecutionException is unwrapped so that a failed
	 * assertion inside r fails the test with its own message.
	 */
	static void fx(Runnable r) throws Throwable {	// runs r on the FX thread
		FutureTask<Void> t = new FutureTask<>(r, null);
		Platform.runLater(t);
		try { t.get(); }
		catch (ExecutionException e) { throw e.getCause(); }
	}

	static void mouse(Node n, EventType<MouseEvent> type, double x, double y, int clicks) {	// x, y in n's coordinates
		// The MouseEvent constructor takes scene coordinates, so the point given in the node's
		// space is converted first. The screen coordinates are left at 0.
		Point2D p = n.localToScene(x, y);
		Event.fireEvent(n, new MouseEvent(type, p.getX(), p.getY(), 0, 0, MouseButton.PRIMARY, clicks,
				false, false, false, false, true, false, false, false, false, false, null));
	}

	static void press(Node n) {
		// Presses at (5, 5), just inside the node's corner.
		mouse(n, MouseEvent.MOUSE_PRESSED, 5, 5, 1);
	}

	static void click(Card c, int clicks) {
		mouse(c, MouseEvent.MOUSE_PRESSED, 5, 5, clicks);
		mouse(c, MouseEvent.MOUSE_RELEASED, 5, 5, clicks);
	}

	static void drag(Card c, double x, double y) {	// the card's corner to (x, y) on the board
		press(c);
		// The press was at (5, 5) in the card, so moving the pointer to x - cX + 5 shifts the
		// card's corner to x. For example, with cX 100 and x 300 the local point is 205, a shift
		// of 200.
		mouse(c, MouseEvent.MOUSE_DRAGGED, x - c.cX + 5, y - c.cY + 5, 1);
		mouse(c, MouseEvent.MOUSE_RELEASED, 5, 5, 1);
	}

	static Card c(String code) {	// "H5" of the first deck, "H5'" of the second
		int deck = code.endsWith("'") ? 1 : 0;
		// For "H5'" the index is 52 + 2*13 + 5 - 1 = 82: 52 per deck, 13 per suit in the order
		// CDHS.
		return g.origdeck.get(deck * 52 + "CDHS".indexOf(code.charAt(0)) * 13 + Integer.parseInt(code.substring(1).replace("'", "")) - 1);
	}

	static void lay(ArrayList<Card> pile, String... codes) {	// face up on top of pile
		for (String code : codes) {
			Card k = c(code);
			// The card is first removed from every pile, so laying it moves it and never
			// duplicates it.
			for (ArrayList<Card> p : g.piles) p.remove(k);
			pile.add(k);
			k.turn(true, false);
		}
	}

	static void newEmptyGame() {	// NEW, then every pile emptied for lay
		// NEW sets game_state to 1, which the game buttons need, before the piles are emptied.
		press(m.newBtn);
		for (ArrayList<Card> p : g.piles) p.clear();
	}

	@Test
	public void startShowsSpreadFigure() throws Throwable {
		fx(() -> {
			Card last = g.origdeck.get(103);
			assertEquals(0, g.game_state);
			// Before any game, all 104 cards lie face down in the spread, 6 pixels apart, so card
			// 103 sits at spreadX + 618.
			assertEquals(104, m.B.getChildren().stream().filter(n -> n instanceof Card && !((Card) n).turned).count());
			assertEquals(m.B.spreadX + 103 * 6, last.getLayoutX(), 0.01);
			assertEquals(m.B.spreadY - 2, last.getLayoutY(), 0.01);
			assertEquals("Game", m.scorePanel.lbl1.getText());
		});
	}

	@Test
	public void newGameDeals() throws Throwable {
		fx(() -> {
			press(m.newBtn);
			assertEquals(1, g.game_state);
			for (ArrayList<Card> col : g.cols) {
				assertEquals(8, col.size());
				// Rows 0 to 3 are dealt face down and rows 4 to 7 face up.
				for (int i = 0; i < 8; i++) assertEquals(i >= 4, col.get(i).turned);
			}
			assertEquals(40, g.bank.size());
			assertNotEquals(g.origdeck.subList(64, 104), g.bank);	// shuffled
			assertTrue(g.bank.stream().noneMatch(k -> k.turned));
			assertEquals("40", m.scorePanel.val[3].getText().trim());
		});
	}

	@Test
	public void bankDrawsAndFlipTurnsItBack() throws Throwable {
		fx(() -> {
			press(m.newBtn);
			// Index 39 is the top of the 40-card bank.
			Card first = g.bank.get(39);
			click(first, 1);
			assertEquals(first, g.preview.get(0));
			assertTrue(first.turned && first.moveable);
			while (!g.bank.isEmpty()) click(g.bank.get(g.bank.size() - 1), 1);
			// first is now buried in the preview, and only the preview's top card is moveable.
			assertFalse(first.moveable);
			press(m.B.bankFlip);
			assertEquals(0, g.preview.size());
			// flipBank takes the preview from its end, so the first card drawn goes back last and
			// is again the bank's top.
			assertEquals(first, g.bank.get(39));
			assertFalse(first.turned);
		});
	}

	@Test
	public void dragToColumnOneLowerAnySuit() throws Throwable {
		fx(() -> {
			newEmptyGame();
			lay(g.cols.get(0), "C5", "H9");
			lay(g.cols.get(1), "D13", "H8", "S7");
			lay(g.cols.get(7), "D9");
			c("D13").turn(false, false);
			g.checkAll();
			// H8 is pressed on its run H8 S7. Only the columns ending in a 9 (column 0 with H9,
			// column 7 with D9) are marked, not its own column.
			press(c("H8"));
			assertTrue(m.B.cMarkers[0].isVisible() && m.B.cMarkers[7].isVisible());	// the 8th column too
			assertFalse(m.B.cMarkers[1].isVisible());
			drag(c("H8"), m.B.mx[0], m.B.colY + 50);
			assertEquals(4, g.cols.get(0).size());	// the run moved whole
			assertTrue(c("D13").turned);	// the last card turns up
			// A point outside the column range makes dropCards call returnCards, which lays S7
			// back at column 0's x.
			drag(c("S7"), m.B.bankX, m.B.colY + 200);	// nowhere
			assertEquals(g.cols.get(0), g.pile(c("S7")));
			assertEquals(m.B.mx[0], c("S7").getLayoutX(), 0.01);
			// C5 lies under H9, which is not a 4, so it is not on a run and is not moveable.
			drag(c("C5"), m.B.mx[1], m.B.colY);	// not a run: may not move
			assertEquals(g.cols.get(0), g.pile(c("C5")));
			assertEquals(m.B.colY, c("C5").getLayoutY(), 0.01);
		});
	}

	@Test
	public void dragToDumpSameSuitOneHigher() throws Throwable {
		fx(() -> {
			newEmptyGame();
			// Seven 1s on dumps 0 to 6 leave dump 7 as the only empty dump.
			String[] ones = {"C1", "D1", "H1", "S1", "C1'", "D1'", "H1'"};
			for (int d = 0; d < 7; d++) lay(g.dumps.get(d), ones[d]);
			lay(g.dumps.get(0), "C2");
			lay(g.cols.get(0), "S4", "C3");
			lay(g.cols.get(1), "D2", "S1'");
			g.checkAll();
			press(c("S1'"));
			assertTrue(m.B.dMarkers[7].isVisible());	// the 8th dump
			// The drag list is S4 C3. toDump starts at C3, which does not fit D1, so the loop
			// stops at once.
			drag(c("S4"), m.B.mx[1], m.B.cardY);	// D1 takes neither C3 nor S4
			assertEquals(2, g.cols.get(0).size());
			// C3 fits C2 and moves, then S4 fails the suit check and stays.
			drag(c("S4"), m.B.mx[0], m.B.cardY);	// C3 goes, S4 stays
			assertEquals(c("C3"), g.top(g.dumps.get(0)));
			assertEquals(c("S4"), g.top(g.cols.get(0)));
			drag(c("S1'"), m.B.mx[7], m.B.cardY);	// 1 onto the empty dump
			assertEquals(c("S1'"), g.top(g.dumps.get(7)));
		});
	}

	@Test
	public void dumpButtonMovesEveryFittingCard() throws Throwable {
		fx(() -> {
			newEmptyGame();
			lay(g.cols.get(0), "H13", "D2");
			lay(g.cols.get(1), "D1");
			lay(g.preview, "D3");
			lay(g.bank, "S1");
			g.checkAll();
			// The first pass moves D1 to the empty dump 0, the second D2 and the third the
			// preview's D3. The bank's S1 is never scanned, and H13 stays.
			press(m.B.btnDump);
			assertEquals(3, g.dumps.get(0).size());
			assertEquals(1, g.cols.get(0).size());
			assertEquals(1, g.bank.size());
			assertEquals(3, g.score());
		});
	}

	@Test
	public void statisticsCountGivenUpAndWonGames() throws Throwable {
		fx(() -> {
			press(m.statBtn);
			// Reset first, because earlier runs left figures in Preferences.
			m.statDlg.resetBtn.fire();
			assertEquals("0", m.statDlg.val[0].getText());
			press(m.newBtn);
			press(m.quitBtn);	// given up, score 0
			assertEquals(0, g.game_state);
			assertTrue(g.spreadSw);
			press(m.newBtn);
			// Pressing NEW while the game is active counts that game as lost, making three games:
			// quit, lost and won.
			newEmptyGame();	// the game before is lost
			// The loop lays all 104 cards on the dumps. The next line moves S13' from dump 7 to
			// column 3, leaving 103 on the dumps.
			for (int d = 0; d < 8; d++) for (int v = 1; v <= 13; v++) lay(g.dumps.get(d), "CDHS".charAt(d % 4) + "" + v + (d < 4 ? "" : "'"));
			lay(g.cols.get(3), "S13'");
			g.checkAll();
			click(c("S13'"), 1);
			click(c("S13'"), 2);	// double click to the dump
			assertEquals(2, g.game_state);
			press(m.statBtn);
			// The moves are 2: position 0 is the deal, 1 is the laid board after checkAll, and 2
			// is the double click. The average score is (0 + 0 + 104) / 3 = 34 and the win rate is
			// 100 / 3 = 33.
			String[] want = {"3", "1", "104", "34", "104", "2", "2", "2", "33"};
			for (int i = 0; i < 9; i++) assertEquals(want[i], m.statDlg.val[i].getText());
			// A new Game reads the figures back from Preferences, so they were saved.
			assertArrayEquals(g.st, new Game(m).st);	// read at start
		});
		// The sleep runs off the FX thread, so the 2 ms timeline can play the whole cascade.
		Thread.sleep(6000);	// the cascade
		fx(() -> {
			assertFalse(g.spreadSw);
			assertEquals(m.B.spreadX + 103 * 6, g.origdeck.get(103).getLayoutX(), 0.01);
		});
	}

	@Test
	public void historyButtons() throws Throwable {
		fx(() -> {
			press(m.newBtn);
			Card a = g.bank.get(39), b = g.bank.get(38);
			click(a, 1);
			click(b, 1);
			// After two draws pos is 2. BACK returns to position 1, where b is again the bank's
			// face-down top.
			press(m.navPanel.backBtn);
			assertEquals(1, g.pos);
			assertEquals(b, g.top(g.bank));
			assertFalse(b.turned);
			press(m.navPanel.markBtn);
			press(m.navPanel.forwardBtn);
			assertEquals(b, g.top(g.preview));
			press(m.navPanel.resetBtn);
			assertEquals(40, g.bank.size());
			press(m.navPanel.gomarkBtn);
			assertEquals(a, g.top(g.preview));
			press(m.navPanel.resumeBtn);
			assertEquals(2, g.pos);
			press(m.navPanel.resetBtn);
			// Position 0 is shown. A click that moves nothing leaves the position unchanged, so
			// all 3 positions remain.
			click(g.top(g.cols.get(0)), 1);	// a plain click keeps the positions
			assertEquals(3, g.hist.size());
			// The draw drops positions 1 and 2 and adds the new one, giving 2 positions and a move
			// count of 1.
			click(g.top(g.bank), 1);	// a move drops the positions after it
			assertEquals(2, g.hist.size());
			assertEquals("1", m.scorePanel.val[1].getText().trim());
			press(m.quitBtn);
			// After the quit, game_state is 0, so RESET is ignored and pos stays 1.
			press(m.navPanel.resetBtn);	// no game active
			assertEquals(1, g.pos);
		});
	}

	@Test
	public void settingsChangeDeckBackLanguageAndMarkers() throws Throwable {
		fx(() -> {
			press(m.newBtn);
			// The statistics dialog is opened before the language changes, so its captions must
			// follow as well.
			press(m.statBtn);
			press(m.settingsBtn);
			// settings makes a new Stage each time, so it is found among the open windows by its
			// title.
			Stage s = (Stage) Window.getWindows().stream().filter(w -> m.T.get(3).equals(((Stage) w).getTitle())).findFirst().get();
			// Children in order: label, deck choice, label, back choice, label, language choice,
			// then the marker check box.
			var box = s.getScene().getRoot().getChildrenUnmodifiable();
			((ChoiceBox<String>) box.get(1)).setValue("deck2");
			((ChoiceBox<String>) box.get(3)).setValue("back2");
			((ChoiceBox<String>) box.get(5)).setValue("Svenska");
			((CheckBox) box.get(6)).fire();
			// Column 0's top card is face up and its first card face down, so one shows the deck
			// image and the other the back image.
			Card up = g.top(g.cols.get(0)), down = g.cols.get(0).get(0);
			assertTrue(up.getImage().getUrl().contains("deck2/" + up.cval));
			assertTrue(down.getImage().getUrl().endsWith("back2.png"));
			assertEquals("Spel", m.scorePanel.lbl1.getText());
			assertEquals("Spel", m.statDlg.lblA.getText());
			assertEquals(m.quitImg[1], m.quitBtn.getImage());
			press(up);
			// The check box turned markSw off, so pressing a card shows no column markers.
			assertFalse(m.B.cMarkers[0].isVisible() || m.B.cMarkers[1].isVisible());
		});
	}

	@Test
	public void aboutOpensHelp() throws Throwable {
		fx(() -> {
			press(m.aboutBtn);
			assertTrue(m.aboutDlg.isShowing());
			assertEquals(m.T.get(41), m.aboutDlg.txt1.getText());
			m.aboutDlg.helpBtn.fire();
			Stage help = m.help;
			assertTrue(help.isShowing() && help.getTitle().endsWith(" Help"));
			assertEquals(m.T.get(42), ((Label) help.getScene().getRoot()).getText());
			// The second press shows the same help Stage and does not make a new one.
			m.aboutDlg.helpBtn.fire();
			assertSame(help, m.help);
		});
	}
}
