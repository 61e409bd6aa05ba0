/*
 * Builds one row of a request list from FXML, with this object as controller, showing a visitor
 * and an agent with names, an optional department tag, a message and round avatars. setInfo must
 * run first: it stores the data, the dashboard controller and a waiting indicator owned by the
 * caller, and attaches the accept handler. Clicking accept shows the indicator and sends an
 * asynchronous accept request with the data's id and the access token. On a success result the
 * controller receives the returned settings and language code and is told the request was
 * accepted; every other outcome hides the indicator and opens an alert window with the error text.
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
import javafx.event.ActionEvent;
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

public class ForwardOnlineRequestListDesign {

    /**
     * Not injected from FXML: it is the caller's waiting indicator passed to setInfo, and
     * requestAccept and showAlert use it, so neither may run before setInfo.
     */
    private HBox hBoxWaiting;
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
    private Label lableAgentName;
    @FXML
    private Label labelImagePlaceHolder;
    @FXML
    private Label labelForward;
    @FXML
    private Label labelImagePlaceHolderAgent;
    @FXML
    private ImageView imageViewUser;
    @FXML
    private ImageView imageViewAgentUser;

    private OnlineData teamData;
    AppData appData = PridaNia.appData;
    private DashBoardController context;

    /**
     * Any IOException from loading the layout is rethrown unchecked, so the row cannot be built
     * without its FXML.
     */
    public ForwardOnlineRequestListDesign() {
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("ForwardOnlineRequestListCell.fxml"));
        fxmlLoader.setController(this);
        try {
            fxmlLoader.load();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The language lookups come first; if a key is missing the JSONException is logged and
     * everything after it, including storing the fields and attaching the accept handler, is
     * skipped.
     */
    public void setInfo(OnlineData teamData, DashBoardController context, HBox hBoxWaiting) {
        try {
            labelForward.setText(appData.langData.getString("btn_forward"));
            lableAccept .setText(appData.langData.getString("btn_accept"));
            this.hBoxWaiting = hBoxWaiting;
            this.context = context;
            this.teamData = teamData;
            lableName.setText(teamData.getName());
            // Only a null tag hides the department label; an empty tag still shows an empty label.
            if (teamData.getTagName() == null) {
                lableDepartment.setVisible(false);
            } else {
                lableDepartment.setVisible(true);
                lableDepartment.setText(teamData.getTagName());
            }
            lableMessage.setText(teamData.getMessage());
            lableAgentName.setText(teamData.getAgentName());
            lableAccept.setOnMouseClicked(event -> requestAccept());
            ImageLoader imageLoader = new ImageLoader();
            // An avatar is set only while the view has no image yet; without a picture the label
            // shows the uppercased first letter, e.g. "maria" gives "M", on the data's background
            // colour. An empty name makes substring throw, which the JSONException catch does not
            // handle.
            if (imageViewUser.getImage() == null) {
                if (teamData.getProfilePic() == null || teamData.getProfilePic().isEmpty()) {
                    labelImagePlaceHolderAgent.setText(teamData.getName().substring(0, 1).toUpperCase());
                    labelImagePlaceHolderAgent.setStyle("-fx-background-color: " + teamData.getBgColor() + "; -fx-text-fill: white;-fx-font-size:30px;");
                    // A circle of radius 30 centred at (30, 30) clips the node to a 60-pixel round
                    // avatar.
                    Circle glassPH = new Circle(30, 30, 30);
                    labelImagePlaceHolderAgent.setClip(glassPH);
                } else {
                    imageLoader.displayImage(imageViewUser, teamData.getProfilePic());
                    Circle glass = new Circle(30, 30, 30);
                    imageViewUser.setClip(glass);
                }
            }
            // Same avatar logic for the agent, using the agent's picture, name and profile colour.
            if (imageViewAgentUser.getImage() == null) {
                if (teamData.getAgentProfilePic() == null || teamData.getAgentProfilePic().isEmpty()) {
                    labelImagePlaceHolder.setText(teamData.getAgentName().substring(0, 1).toUpperCase());
                    labelImagePlaceHolder.setStyle("-fx-background-color: " + teamData.getAgentProfileColor() + "; -fx-text-fill: white;-fx-font-size:30px;");
                    Circle glassPH = new Circle(30, 30, 30);
                    labelImagePlaceHolder.setClip(glassPH);
                } else {
                    imageLoader.displayImage(imageViewAgentUser, teamData.getAgentProfilePic());
                    Circle glass1 = new Circle(30, 30, 30);
                    imageViewAgentUser.setClip(glass1);
                }
            }
        }
        catch (JSONException ex) {
            Logger.getLogger(ForwardOnlineRequestListDesign.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Runs from the click handler, so the indicator is shown on the JavaFX thread before the
     * request starts.
     */
    private void requestAccept() {
        hBoxWaiting.setVisible(true);
        try {
        Call<RequestAcceptResponse> call = new RestClient(AppData.BASE_URL).get().acceptRequest(teamData.getId(), AppData.ACCESS_TOKEN);
        call.enqueue(new Callback<RequestAcceptResponse>() {
            @Override
            public void onResponse(Response<RequestAcceptResponse> response, Retrofit retrofit) {
                RequestAcceptResponse requestAcceptResponse = response.body();
                    // Hidden through runLater so the change happens on the JavaFX thread; the
                    // controller calls below are made directly from the callback, not through
                    // runLater.
                    Platform.runLater(() -> hBoxWaiting.setVisible(false));
                    // A response without a body (an error status) or without a result is shown as
                    // an alert. The result is compared without regard to case.
                    if (requestAcceptResponse != null && "success".equalsIgnoreCase(requestAcceptResponse.getResult())) {
                        context.checkSettings(requestAcceptResponse.getSettings(), requestAcceptResponse.getLangCode());
                        context.acceptedNewOnlineRequest(teamData);
                    } else {
                        // With no body the HTTP status message is shown, otherwise the error text
                        // from the response.
                        showAlert(requestAcceptResponse == null ? response.message() : requestAcceptResponse.getError());
                    }
            }

            @Override
            public void onFailure(Throwable throwable) {
                Platform.runLater(() -> hBoxWaiting.setVisible(false));
                showAlert(throwable.getMessage());
            }
        });
        } catch (Exception e){
                // Exceptions while building or enqueuing the call land here, on the click's
                // thread, so the indicator is hidden directly.
                hBoxWaiting.setVisible(false);
                showAlert(e.getMessage());
            }
    }

    public AnchorPane getAnchorPane() {
        return anchorPaneMain;
    }

    /**
     * Wrapped in runLater so any thread may call it; builds a separate undecorated, transparent
     * window with a title, the message wrapped at 370 pixels and an OK button that closes it. A
     * missing language key is logged and no window appears.
     */
    public void showAlert(String message) {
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
                final HBox hBox = new HBox();
                hBox.setAlignment(Pos.BOTTOM_RIGHT);
                final JFXButton btnOk = new JFXButton(appData.langData.getString("text_ok"));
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
                // Applied after show; the fixed 398-pixel width of the content box sets the
                // window's size.
                dialogStage.setResizable(false);
                btnOk.setOnAction((ActionEvent event) -> {
                    dialogStage.close();
                });
            } catch (JSONException ex) {
                Logger.getLogger(ForwardOnlineRequestListDesign.class.getName()).log(Level.SEVERE, null, ex);
            }
        });

    }

    /**
     * Removes both counter classes, so a caller can add exactly one of them afterwards.
     */
    public void removeAllStyle(Node n) {
        n.getStyleClass().removeAll(
                "comment-counter-unread",
                "comment-counter-read");
    }

}
