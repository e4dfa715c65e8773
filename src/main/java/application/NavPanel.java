/*
 * Holds the history buttons; each is made by main.icon, so its id (RESET, BACK, MARK, GOMARK,
 * FORWARD, RESUME) sends presses through MainPane.gameAction.
 */
package application;

import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

/**
 * The move history buttons of the icon bar.
 */
public class NavPanel extends HBox {

	ImageView resetBtn, backBtn, markBtn, gomarkBtn, forwardBtn, resumeBtn;

	public NavPanel(MainPane main) {
		super(4);
		resetBtn = main.icon("reset");
		backBtn = main.icon("back");
		markBtn = main.icon("mark");
		gomarkBtn = main.icon("gomark");
		forwardBtn = main.icon("forward");
		resumeBtn = main.icon("resume");
		getChildren().addAll(resetBtn, backBtn, markBtn, gomarkBtn, forwardBtn, resumeBtn);
	}
}
