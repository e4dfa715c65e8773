package application;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

/**
 * Captions lbl1..lbl5 (game, moves, score, bank, mark), each followed by its value.
 */
public class ScorePanel extends HBox {

	Label lbl1 = new Label(), lbl2 = new Label(), lbl3 = new Label(), lbl4 = new Label(), lbl5 = new Label();
	Label[] val = new Label[5];

	public ScorePanel() {
		super(6);
		Label[] lbl = {lbl1, lbl2, lbl3, lbl4, lbl5};
		for (int i = 0; i < 5; i++) getChildren().addAll(lbl[i], val[i] = new Label());
		setPadding(new Insets(0, 20, 0, 20));
	}

	public void show(int... n) {	// game number, moves, score, bank, mark
		for (int i = 0; i < 5; i++) val[i].setText(n[i] + "  ");
	}
}
