package application;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * Starts the program: the main window at the size where the board reaches its field defaults.
 */
public class Main extends Application {

	public void start(Stage stage) {
		MainPane main = new MainPane();
		Scene scene = new Scene(main, main.sceneW, main.sceneH);
		scene.widthProperty().addListener((o, old, w) -> { main.sceneW = w.doubleValue(); main.B.resizeBoard(); });
		scene.heightProperty().addListener((o, old, h) -> { main.sceneH = h.doubleValue(); main.B.resizeBoard(); });
		stage.setMinWidth(main.minScW);
		stage.setMinHeight(main.minScH);
		stage.setTitle("SixtyFourFX");
		stage.setScene(scene);
		stage.show();
	}

	public static void main(String[] args) {
		launch(args);
	}
}
