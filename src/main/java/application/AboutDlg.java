package application;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * About text and the button to the help window; the texts are set by BoardPane.changeLang.
 */
public class AboutDlg extends Stage {

	Label txt1 = new Label();
	Button helpBtn = new Button();

	public AboutDlg(MainPane main) {
		setTitle(main.T.get(4));
		helpBtn.setOnAction(e -> {
			if (main.help == null) {	// created once
				main.help = new Stage();
				Label rules = new Label(main.T.get(42));
				rules.setPadding(new Insets(10));
				main.help.setScene(new Scene(rules));
				main.B.changeLang(main.G.lang);	// title
			}
			main.help.show();
			main.help.toFront();
		});
		VBox box = new VBox(10, txt1, helpBtn);
		box.setPadding(new Insets(10));
		setScene(new Scene(box));
	}
}
