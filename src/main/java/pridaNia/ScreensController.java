package pridaNia;

import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.layout.StackPane;

/**
 * Holds the loaded screens by name and shows one at a time. Calls from other threads, such as
 * network callbacks, are passed on to the JavaFX thread in the order they were made.
 */
public class ScreensController extends StackPane {

    private final HashMap<String, Node> screens = new HashMap<>();

    /**
     * Loads the view at resource, relative to this package, and hands this controller to the
     * view's controller.
     */
    public void loadScreen(String name, String resource) {
        // Off the JavaFX thread the call is queued and returns at once, so the screen is not
        // loaded yet when it returns. runLater keeps calls in order, so a later queued setScreen
        // still finds it.
        if (!Platform.isFxApplicationThread()) {
            Platform.runLater(() -> loadScreen(name, resource));
            return;
        }
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource(resource));
            Node screen = loader.load();
            // The view's FXML controller must implement ControlledScreen.
            ControlledScreen controller = loader.getController();
            controller.setScreenParent(this);
            // Loading again under a name already used replaces the earlier screen.
            screens.put(name, screen);
        } catch (IOException ex) {
            // A view that fails to load is only logged, and nothing is stored under the name.
            Logger.getLogger(ScreensController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Shows the screen loaded under name in place of the current one.
     */
    public void setScreen(String name) {
        if (!Platform.isFxApplicationThread()) {
            Platform.runLater(() -> setScreen(name));
            return;
        }
        getChildren().setAll(screens.get(name));
    }
}
