/*
 * Builds the main window: an icon bar holding the image buttons, the history buttons and the score
 * panel, with the board below it. Every icon made by icon gets an id from its image name and
 * shares pressedHandler, which dispatches on that id. The statistics and about dialogs are created
 * on first use, and changeLang is called straight after so their captions are filled. Game is
 * created before the bar and the board, which both read from it.
 */
package application;

import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * Main window content: the icon bar on top and the board in the center. pressedHandler serves
 * every button of the program by its id.
 */
public class MainPane extends BorderPane {

	Texts T = new Texts();
	Game G;
	BoardPane B;
	String glib = "images/";	// classpath folder of the images
	double sceneW = 1225, sceneH = 692, minScW = 930, minScH = 560, iconsHeight = 40;
	ImageView newBtn, quitBtn, statBtn, settingsBtn, aboutBtn, exitBtn;
	/**
	 * Indexed by G.lang, so the quit icon follows the language chosen in the settings.
	 */
	Image[] quitImg = {new Image(glib + "quit0.png"), new Image(glib + "quit1.png")};	// one per language
	NavPanel navPanel;
	ScorePanel scorePanel;
	StatDlg statDlg;
	AboutDlg aboutDlg;
	Stage help;

	EventHandler<MouseEvent> pressedHandler = e -> {
		String id = ((Node) e.getSource()).getId();
		switch (id) {
		case "NEW" -> G.newGame();
		case "STAT" -> {
			if (statDlg == null) {
				statDlg = new StatDlg(this);
				B.changeLang(G.lang);	// captions
			}
			statDlg.open();
		}
		case "SETTINGS" -> settings();
		case "ABOUT" -> {
			if (aboutDlg == null) {
				aboutDlg = new AboutDlg(this);
				B.changeLang(G.lang);
			}
			aboutDlg.sizeToScene();	// to the texts of the language
			aboutDlg.show();
		}
		case "EXIT" -> Platform.exit();
		// History, dump, flip and quit ids reach gameAction only while game_state is 1, so after a
		// quit or a win these buttons do nothing.
		default -> { if (G.game_state == 1) gameAction(id); }
		}
	};

	public MainPane() {
		G = new Game(this);	// loads the images that new Card needs
		newBtn = icon("new");
		quitBtn = icon("quit0");
		// icon("quit0") would set the id QUIT0, which gameAction does not match, so the id is set
		// to QUIT here.
		quitBtn.setId("QUIT");
		statBtn = icon("stat");
		settingsBtn = icon("settings");
		aboutBtn = icon("about");
		exitBtn = icon("exit");
		navPanel = new NavPanel(this);
		scorePanel = new ScorePanel();
		HBox bar = new HBox(4, newBtn, quitBtn, statBtn, settingsBtn, aboutBtn, exitBtn, navPanel, scorePanel);
		bar.setPrefHeight(iconsHeight);
		bar.setAlignment(Pos.CENTER_LEFT);
		bar.setFillHeight(false);
		setTop(bar);
		B = new BoardPane(this);
		setCenter(B);
		B.changeLang(0);	// every tooltip and caption
		B.resizeBoard();
	}

	/**
	 * Icon button with the image name.png and the id NAME.
	 */
	ImageView icon(String name) {
		ImageView v = new ImageView(new Image(glib + name + ".png"));
		v.setId(name.toUpperCase());
		v.setCursor(Cursor.HAND);
		// A filter on MOUSE_PRESSED, so a button acts on the press itself rather than on a
		// completed click.
		v.addEventFilter(MouseEvent.MOUSE_PRESSED, pressedHandler);
		return v;
	}

	void gameAction(String id) {	// only while a game is active
		switch (id) {
		case "QUIT" -> G.quit();
		case "DUMP" -> G.dumpAll();
		case "FLIP" -> G.flipBank();
		case "RESET" -> G.goTo(0);
		// goTo ignores indexes outside the history, so BACK at position 0 and FORWARD at the last
		// position leave the board as it is.
		case "BACK" -> G.goTo(G.pos - 1);
		case "MARK" -> {
			G.mark = G.pos;
			// The position is unchanged, so checkAll adds nothing to the history and only
			// refreshes the score panel with the new mark.
			G.checkAll();	// shows the mark
		}
		case "GOMARK" -> G.goTo(G.mark);
		case "FORWARD" -> G.goTo(G.pos + 1);
		case "RESUME" -> G.goTo(G.hist.size() - 1);
		}
	}

	/**
	 * Because the window is rebuilt, the check box and the choices always start from the current
	 * deck, back, language and marker setting.
	 */
	void settings() {	// made anew each time
		CheckBox marks = new CheckBox(T.get(9));
		marks.setSelected(G.markSw);
		marks.setOnAction(e -> G.markSw = marks.isSelected());
		String[] langs = {"English", "Svenska"};
		VBox box = new VBox(6, new Label(T.get(6)), choice(G.deckName, B::changeDeck, "deck1", "deck2"),
				new Label(T.get(7)), choice(G.backName, B::changeBack, "back1", "back2"),
				new Label(T.get(8)), choice(langs[G.lang], s -> B.changeLang(s.equals(langs[0]) ? 0 : 1), langs), marks);
		box.setPadding(new Insets(10));
		Stage s = new Stage();
		s.setTitle(T.get(3));
		s.setScene(new Scene(box));
		s.show();
	}

	ChoiceBox<String> choice(String value, Consumer<String> action, String... items) {
		ChoiceBox<String> cb = new ChoiceBox<>();
		cb.getItems().addAll(items);
		// The value is set before the handler is attached, so the initial value does not call the
		// action.
		cb.setValue(value);
		cb.setOnAction(e -> action.accept(cb.getValue()));
		return cb;
	}
}
