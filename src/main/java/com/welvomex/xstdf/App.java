/*
 * Starts JavaFX and shows a titled main window whose scene root is loaded from the xSTDF.fxml
 * resource beside App's class.
 */
package com.welvomex.xstdf;

import java.io.IOException;
import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * The window program: shows the main window described by xSTDF.fxml.
 */
public class App extends Application {

    @Override
    public void start(Stage stage) throws IOException {
        FXMLLoader fxmlLoader = new FXMLLoader(App.class.getResource("xSTDF.fxml"));
        stage.setScene(new Scene((Parent) fxmlLoader.load()));
        stage.setTitle("xSTDF");
        stage.show();
    }

    public static void main(String[] args) {
        // launch starts the JavaFX runtime and calls start on its application thread.
        launch(args);
    }
}
