package application;

import java.util.Arrays;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

/**
 * Statistics of the games played; the captions are set by BoardPane.changeLang.
 */
public class StatDlg extends Stage {

	Game game;
	Label lblA = new Label(), lblS = new Label(), lblH = new Label(), lblT = new Label();
	Label a1Label = new Label(), a2Label = new Label();
	Label s1Label = new Label(), s2Label = new Label(), s3Label = new Label();
	Label h1Label = new Label(), h2Label = new Label(), h3Label = new Label();
	Label[] val = new Label[9];
	Button resetBtn = new Button();

	public StatDlg(MainPane main) {
		game = main.G;
		GridPane grid = new GridPane();
		Label[] rows = {lblA, a1Label, a2Label, lblS, s1Label, s2Label, s3Label, lblH, h1Label, h2Label, h3Label, lblT};
		int v = 0;
		for (int r = 0; r < rows.length; r++) {
			grid.add(rows[r], 0, r);
			if (rows[r] != lblA && rows[r] != lblS && rows[r] != lblH) grid.add(val[v++] = new Label(), 1, r);	// headings have no value
		}
		grid.add(resetBtn, 0, rows.length);
		grid.setHgap(20);
		grid.setVgap(4);
		grid.setPadding(new Insets(10));
		resetBtn.setOnAction(e -> {
			Arrays.fill(game.st, 0);
			game.save();
			open();
		});
		setScene(new Scene(grid));
	}

	/**
	 * Shows the figures afresh: played, won; last, average, best score; fewest, average, last
	 * moves of won games; won in per cent.
	 */
	public void open() {
		int[] s = game.st;
		int played = Math.max(1, s[0]), won = Math.max(1, s[1]);
		int[] n = {s[0], s[1], s[2], s[3] / played, s[4], s[5], s[6] / won, s[7], s[1] * 100 / played};
		for (int i = 0; i < 9; i++) val[i].setText("" + n[i]);
		sizeToScene();	// to the texts of the language
		show();
		toFront();
	}
}
