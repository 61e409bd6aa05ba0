/*
 * Fills a notification view's title and message labels from the given strings; the view comes from
 * FXML and its root pane is handed out through getAnchorPaneMain.
 */
package pridaNia.dashboard;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

public class NotificationController implements Initializable {

    @FXML
    private Label labelNotificationType;
    @FXML
    private AnchorPane anchorPaneMain;
    @FXML
    private Label labelNotificationMessage;

    public NotificationController() {
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {

    }

    /**
     * Must run after FXML injection, because both labels are injected fields.
     */
    void setController(DashBoardController boardController, String title, String message) {
        labelNotificationType.setText(title);
        labelNotificationMessage.setText(message);
    }

    public AnchorPane getAnchorPaneMain() {
        return anchorPaneMain;
    }

}
