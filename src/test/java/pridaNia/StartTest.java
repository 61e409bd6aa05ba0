package pridaNia;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.Node;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Job 1. PridaNia.start ends the JavaFX platform where there is no system tray, as here, so this
 * class runs in a JVM of its own.
 */
class StartTest {

    @Test
    void firstStartCreatesTheDataAndAsksForTheServer() throws Exception {
        Path home = Files.createTempDirectory("pridaNia-start");
        System.setProperty("user.home", home.toString());
        FxToolkit.registerPrimaryStage();
        Node field = WaitForAsyncUtils.asyncFx(() -> {
            Stage stage = new Stage();
            new PridaNia().start(stage);
            return stage.getScene().getRoot().lookup("#textfieldKey");
        }).get();
        assertNotNull(field);
        assertTrue(Files.size(home.resolve("Downloads/pridaNia/lang.txt")) > 0);
        assertTrue(Files.exists(home.resolve("Downloads/pridaNia/pridaNia.db")));
    }
}
