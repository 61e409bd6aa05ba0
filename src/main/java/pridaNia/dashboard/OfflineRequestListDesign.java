/*
 * Builds one row of the offline-request list by loading its own FXML with itself as the
 * controller. setInfo fills the name, email and message, wires the send-mail button and draws
 * either the profile picture or an initial-letter placeholder. The send-mail button opens the
 * desktop mail client for the request's email and then reports the request as accepted to the
 * dashboard. showAlert builds a small undecorated alert window on the JavaFX thread, and it uses
 * the waiting indicator that setInfo stored.
 */
package pridaNia.dashboard;

import com.jfoenix.controls.JFXButton;

import pridaNia.PridaNia;
import pridaNia.utill.AppData;
import pridaNia.utill.ImageLoader;
import pridaNia.utill.datamodel.OfflineData;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.json.JSONException;

public class OfflineRequestListDesign {

    /**
     * Not injected from FXML: setInfo receives it from the caller, so showAlert depends on setInfo
     * having run first.
     */
    private HBox hBoxWaiting;
    @FXML
    private AnchorPane anchorPaneMain;
    @FXML
    private Label lableName;
    @FXML
    private Label labelImagePlaceHolder;
    @FXML
    private Label labelEmail;
    @FXML
    private JFXButton labelConversation;
    @FXML
    private Label lableMessage;
    @FXML
    private ImageView imageViewUser;

    AppData appData = PridaNia.appData;

    private DashBoardController context;

    public OfflineRequestListDesign() {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("OfflineRequestListCell.fxml"));
        fxmlLoader.setController(this);
        try {
            fxmlLoader.load();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void setInfo(OfflineData offlineData, DashBoardController context, HBox hBoxWaiting) {
        try {
            labelConversation.setText(appData.langData.getString("btn_send_mail"));
        } catch (JSONException ex) {
            Logger.getLogger(OfflineRequestListDesign.class.getName()).log(Level.SEVERE, null, ex);
        }
        this.hBoxWaiting = hBoxWaiting;
        this.context = context;
        lableName.setText(offlineData.getName());
        labelEmail.setText(offlineData.getEmail());
        lableMessage.setText(offlineData.getMessage());
        
        // Off the JavaFX thread: on Linux, Desktop waits for the GTK loop that thread runs.
        labelConversation.setOnMouseClicked((MouseEvent event) -> new Thread(() -> {
            try {
                // The raw email is appended to "mailto:", so characters that are not valid in a
                // URI raise URISyntaxException, which is only logged.
                Desktop.getDesktop().mail(new URI("mailto:" + offlineData.getEmail()));
                // Runs on the new thread, and only after mail returned without an exception.
                context.acceptOfflineMessage(offlineData.getId());
            } catch (URISyntaxException | IOException ex) {
                Logger.getLogger(OfflineRequestListDesign.class.getName()).log(Level.SEVERE, null, ex);
            }
        }).start());
        
        // The avatar is filled only while the view has no image, so a second setInfo call on the
        // same instance keeps the first avatar.
        if (imageViewUser.getImage() == null) {
            // A picture counts as missing when it is null, the text "null" in any case, or empty.
            // The placeholder is the upper-cased first letter of the name, for example "maria"
            // gives "M", so the name must not be empty.
            if (offlineData.getProfilePic() == null || offlineData.getProfilePic().equalsIgnoreCase("null") || offlineData.getProfilePic().isEmpty()) {
                labelImagePlaceHolder.setText(offlineData.getName().substring(0,1).toUpperCase());
                labelImagePlaceHolder.setStyle("-fx-background-color: " + offlineData.getBgColor() + "; -fx-text-fill: white;"
                        + "-fx-font-size:30px;");
                // A circle of radius 30 centred at (30, 30) clips the label to a 60-pixel disc at
                // its top-left, the same radius given to displayCircleImage.
                Circle glassPH = new Circle(30.0, 30.0, 30);
                labelImagePlaceHolder.setClip(glassPH);
            } else {
                ImageLoader imageLoader = new ImageLoader();
                imageLoader.displayCircleImage(imageViewUser, offlineData.getProfilePic(), 30);
            }
        }
    }

    public AnchorPane getAnchorPane() {
        return anchorPaneMain;
    }

    public void showAlert(final String message) {
        // The indicator is hidden first, so it is cleared even when a missing translation throws
        // JSONException and no dialog is shown.
        Platform.runLater(() -> {
            try {
                hBoxWaiting.setVisible(false);

                StackPane stackPane = new StackPane();
                stackPane.setStyle("-fx-padding: 10 10 10 10;"
                        + "-fx-background-color: rgba(255,255,255,0.0);");

                VBox vBox = new VBox(20);
                vBox.setStyle("-fx-padding: 24 16 16 24;"
                        + "    -fx-background-color: white;\n"
                        + "    -fx-border-radius: 2px;\n"
                        + "    -fx-background-radius: 5px;\n"
                        + "    -fx-border-radius: 5px;\n"
                        + "    -fx-font-family: DroidSans;\n"
                        + "    -fx-effect: dropshadow( three-pass-box , rgba(0,0,0,0.6) , 10, 0.0 , 0 , 1 );");

                HBox hBox = new HBox();
                hBox.setAlignment(Pos.BOTTOM_RIGHT);
                JFXButton btnOk = new JFXButton(appData.langData.getString("text_ok"));
                hBox.getChildren().addAll(btnOk);

                Label textTitle = new Label(appData.langData.getString("text_alert"));
                textTitle.setStyle("    -fx-font-size:20px;\n"
                        + "    -fx-text-fill: #111111;\n");

                Label textMessage = new Label(message);
                textMessage.setMaxWidth(370);
                textMessage.setWrapText(true);
                textMessage.setStyle("    -fx-font-size:16px;\n"
                        + "    -fx-text-fill: #484848;");

                btnOk.setStyle("    -fx-padding: 2 24 2 24 ;\n"
                        + "    -fx-font-size:16px;\n"
                        + "    -fx-button-type: RAISED;\n"
                        + "    -fx-background-color: #FFFFFF;\n"
                        + "    -fx-text-fill: #3367d6;\n");

                btnOk.setMinHeight(28);
                btnOk.setMaxHeight(28);

                vBox.setMinWidth(398);
                vBox.setMaxWidth(398);

                vBox.getChildren().addAll(textTitle, textMessage, hBox);

                Stage dialogStage = new Stage();
                dialogStage.setTitle(appData.langData.getString("text_warning"));
                dialogStage.getIcons().add(new Image(PridaNia.class.getResourceAsStream("/resource/images/icon_128.png")));
                dialogStage.initStyle(StageStyle.TRANSPARENT);
                stackPane.getChildren().addAll(vBox);
                Scene scene = new Scene(stackPane);
                scene.setFill(Color.TRANSPARENT);
                dialogStage.setScene(scene);
                dialogStage.show();

                dialogStage.setResizable(false);

                btnOk.setOnAction((ActionEvent event) -> {
                    dialogStage.close();
                });
            } catch (JSONException ex) {
                Logger.getLogger(OfflineRequestListDesign.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
    }

    /**
     * Removes both counter style classes from any node; classes the node does not have are
     * ignored.
     */
    public void removeAllStyle(Node n) {
        n.getStyleClass().removeAll("comment-counter-unread", "comment-counter-read");
    }

}
