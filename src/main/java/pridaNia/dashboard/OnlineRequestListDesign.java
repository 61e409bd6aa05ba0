/*
 * Builds one row of the online-request list from an FXML layout and lets the user accept that
 * request. setInfo must run before any click, because it stores the request, the dashboard
 * controller and the waiting indicator that requestAccept and showAlert use. Accepting shows the
 * shared waiting box and starts an asynchronous REST call. On success the dashboard gets the new
 * settings and the accepted request. Each failure branch hides the box and ends in showAlert,
 * which builds its dialog on the JavaFX thread.
 */
package pridaNia.dashboard;

import com.jfoenix.controls.JFXButton;

import pridaNia.PridaNia;
import pridaNia.utill.AppData;
import pridaNia.utill.ImageLoader;
import pridaNia.utill.RestClient;
import pridaNia.utill.datamodel.OnlineData;
import pridaNia.utill.datamodel.RequestAcceptResponse;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.json.JSONException;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class OnlineRequestListDesign {

    @FXML
    private AnchorPane anchorPaneMain;
    @FXML
    private Label lableName;
    @FXML
    private Label lableAccept;
    @FXML
    private Label lableDepartment;
    @FXML
    private Label lableMessage;
    @FXML
    private Label labelImagePlaceHolder;
    @FXML
    private ImageView imageViewUser;
    /**
     * Request shown in this row; its id is sent when the user accepts.
     */
    private OnlineData teamData;
    /**
     * Waiting indicator passed in by the caller; it is shown while the accept call is pending and
     * hidden again on each outcome.
     */
    private HBox hBoxWaiting;
    /**
     * Shared application data; its langData supplies the localized texts for the accept label and
     * the alert dialog.
     */
    AppData appData = PridaNia.appData;
    /**
     * Dashboard that is notified after a successful accept.
     */
    private DashBoardController context;

    public OnlineRequestListDesign() {

        // The loader injects the @FXML fields into this instance, so they are set once the
        // constructor returns; a missing or broken layout is rethrown as an unchecked exception.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("OnlineRequestListCell.fxml"));
        fxmlLoader.setController(this);
        try {
            fxmlLoader.load();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Fills the row and wires the accept click. The localized label is looked up first, so if that
     * lookup throws a JSONException nothing else is set and the error is only logged.
     */
    public void setInfo(OnlineData teamData, DashBoardController context, HBox hBoxWaiting) {
        try {

            lableAccept.setText(appData.langData.getString("btn_accept"));
            this.hBoxWaiting = hBoxWaiting;
            this.context = context;
            this.teamData = teamData;
            lableName.setText(teamData.getName());
            // A request without a tag hides the department label instead of showing empty text.
            if (teamData.getTagName() == null) {
                lableDepartment.setVisible(false);
            } else {
                lableDepartment.setVisible(true);
                lableDepartment.setText(teamData.getTagName());
            }

            lableMessage.setText(teamData.getMessage());

            lableAccept.setOnMouseClicked(e -> {
                requestAccept();

            });

            // The avatar is only set up while the image view is still empty, so calling setInfo
            // again on a cell whose picture is already loaded keeps that picture.
            if (imageViewUser.getImage() == null) {
                imageViewUser.setVisible(true);
                if (teamData.getProfilePic() != null && !teamData.getProfilePic().isEmpty()) {
                    ImageLoader imageLoader = new ImageLoader();
                    imageLoader.displayCircleImage(imageViewUser, teamData.getProfilePic(), 30);

                } else {

                    // Without a picture, the first letter of the name, upper-cased, is drawn on
                    // the request's background colour; the circle of radius 30 centred at (30,30)
                    // clips the label to a 60-pixel disc.
                    imageViewUser.setVisible(false);
                    labelImagePlaceHolder.setText(teamData.getName().substring(0, 1).toUpperCase());
                    labelImagePlaceHolder.setStyle("-fx-background-color: " + teamData.getBgColor() + "; -fx-text-fill: white;-fx-font-size:30px;");
                    Circle glassPH = new Circle(30, 30, 30);
                    labelImagePlaceHolder.setClip(glassPH);

                }

            }
        } catch (JSONException ex) {
            Logger.getLogger(OnlineRequestListDesign.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    private void requestAccept() {
        // The waiting box is shown before the call is built so the user sees progress at once.
        hBoxWaiting.setVisible(true);
        try {
            // enqueue returns immediately; the outcome arrives later in one of the two callback
            // methods.
            Call<RequestAcceptResponse> call = new RestClient(AppData.BASE_URL).get().acceptRequest(teamData.getId(), AppData.ACCESS_TOKEN);

            call.enqueue(new Callback<RequestAcceptResponse>() {
                @Override
                public void onResponse(Response<RequestAcceptResponse> response, Retrofit retrofitInstance) {
                    // body() is null for an error status, which selects the else branch below.
                    RequestAcceptResponse requestAcceptResponse = response.body();

                    Platform.runLater(() -> {
                        hBoxWaiting.setVisible(false);

                    });
                    // An error status has no body; its status text is shown instead.
                    if (requestAcceptResponse != null && requestAcceptResponse.getResult().equalsIgnoreCase("success")) {
                        // Settings and language code are applied before the request is handed to
                        // the dashboard as accepted.
                        context.checkSettings(requestAcceptResponse.getSettings(), requestAcceptResponse.getLangCode());
                        context.acceptedNewOnlineRequest(teamData);

                    } else {
                        showAlert(requestAcceptResponse == null ? response.message() : requestAcceptResponse.getError());
                    }

                }

                @Override
                public void onFailure(Throwable throwable) {
                    // Network or conversion failure: the throwable's message becomes the alert
                    // text.
                    Platform.runLater(() -> hBoxWaiting.setVisible(false));
                    showAlert(throwable.getMessage());
                }
            });
        } catch (Exception e) {
            // Covers errors while building the client or the call, before anything was queued.
            hBoxWaiting.setVisible(false);
            showAlert(e.getMessage());
        }
    }
    public AnchorPane getAnchorPane() {

        return anchorPaneMain;
    }
    
     /**
      * Builds an undecorated, transparent dialog with a title, the wrapped message and an OK
      * button that closes it. All work is posted to the JavaFX thread, so callers on network
      * threads may use it; it also hides the waiting box.
      */
     public void showAlert(String message) {

        Platform.runLater(() -> {

            try {
                hBoxWaiting.setVisible(false);
                StackPane stackPane = new StackPane();
                stackPane.setStyle("-fx-padding: 10 10 10 10;-fx-background-color: rgba(255,255,255,0.0);");

                VBox vBox = new VBox(20);
                vBox.setStyle(
                        "-fx-padding: 24 16 16 24;"
                        + "    -fx-background-color: white;\n"
                        + "    -fx-border-radius: 2px;\n"
                        + "    -fx-background-radius: 5px;\n"
                        + "    -fx-border-radius: 5px;\n"
                        + "    -fx-font-family: DroidSans;\n"
                        + "    -fx-effect: dropshadow( three-pass-box , rgba(0,0,0,0.6) , 10, 0.0 , 0 , 1 );"
                );

                HBox hBox = new HBox();
                hBox.setAlignment(Pos.BOTTOM_RIGHT);

                JFXButton btnOk = new JFXButton(appData.langData.getString("text_ok"));

                hBox.getChildren().addAll(btnOk);

                Label textTitle = new Label(appData.langData.getString("text_alert"));
                textTitle.setStyle(""
                        + "    -fx-font-size:20px;\n"
                        + "    -fx-text-fill: #111111;\n"
                        + ""
                );

                Label textMessage = new Label(message);
                // The message wraps inside the fixed 398-pixel card width set below.
                textMessage.setMaxWidth(370);
                textMessage.setWrapText(true);

                textMessage.setStyle(""
                        + "    -fx-font-size:16px;\n"
                        + "    -fx-text-fill: #484848;"
                );

                btnOk.setStyle(""
                        + "    -fx-padding: 2 24 2 24 ;\n"
                        + "    -fx-font-size:16px;\n"
                        + "    -fx-button-type: RAISED;\n"
                        + "    -fx-background-color: #FFFFFF;\n"
                        + "    -fx-text-fill: #3367d6;\n"
                        + "");

                btnOk.setMinHeight(28);
                btnOk.setMaxHeight(28);
                vBox.setMinWidth(398);
                vBox.setMaxWidth(398);

                vBox.getChildren().addAll(textTitle, textMessage, hBox);

                Stage dialogStage = new Stage();
                dialogStage.setTitle(appData.langData.getString("text_warning"));
                dialogStage.getIcons().add(new Image(PridaNia.class.getResourceAsStream("/resource/images/icon_128.png")));
                // The TRANSPARENT style plus the transparent scene fill leave only the white card
                // and its shadow visible.
                dialogStage.initStyle(StageStyle.TRANSPARENT);
                stackPane.getChildren().addAll(vBox);
                Scene scene = new Scene(stackPane);
                scene.setFill(Color.TRANSPARENT);
                dialogStage.setScene(scene);
                dialogStage.show();
                dialogStage.setResizable(false);
                btnOk.setOnAction((e) -> {
                    dialogStage.close();
                });
            } catch (JSONException ex) {
                Logger.getLogger(OnlineRequestListDesign.class.getName()).log(Level.SEVERE, null, ex);
            }
        });

    }
     
      /**
       * Strips both counter style classes from a node so that one of them can be added afterwards.
       */
      public void removeAllStyle(Node n) {
        n.getStyleClass().removeAll("comment-counter-unread", "comment-counter-read");

    }

}
