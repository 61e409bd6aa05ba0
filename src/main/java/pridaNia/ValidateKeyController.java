/*
 * Lets the user enter a server base URL and checks it by sending an asynchronous server-time
 * request to that URL with "/index.php" appended. On a "success" reply the suffixed URL is stored
 * through DataBaseHelper and in AppData.BASE_URL, and the controller switches to the login screen.
 * Any other reply, a failure, or an error while building the request hides the waiting row and
 * shows a dialog built in showAlert. initialize localizes the texts and binds Enter in the key
 * field to validateKey. setScreenParent must run before a successful validation, because that path
 * uses myController.
 */
package pridaNia;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;

import pridaNia.utill.AppData;
import pridaNia.utill.DataBaseHelper;
import pridaNia.utill.RestClient;
import pridaNia.utill.datamodel.ServerTimeResponse;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.property.DoubleProperty;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

import org.json.JSONException;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class ValidateKeyController implements Initializable, ControlledScreen {

    /**
     * Stays null until setScreenParent assigns it; only the success branch of validate uses it.
     */
    ScreensController myController;
    @FXML
    private TextField textfieldKey;
    @FXML
    private HBox hBoxWaiting;
    /**
     * Shared application state; langData supplies the localized strings used for prompts, labels
     * and errors.
     */
    private final AppData appData = PridaNia.appData;
    @FXML
    private JFXDialog dialog;
    
    @FXML
    private Label labelAuthMessage;

    @FXML
    private JFXButton btnGo;
    
    @FXML
    private JFXDialogLayout dialogLay;
    
    @FXML
    private StackPane mainStackpane;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
       changeLanguage();
       setListener();
    }
    
     /**
      * A missing key throws JSONException, which is only logged, so any text set after the failing
      * lookup keeps its FXML value.
      */
     private void changeLanguage() {
        try {
            textfieldKey.setPromptText(appData.langData.getString("prompt_enter_url"));
            labelAuthMessage.setText(appData.langData.getString("label_hint_auth"));
            btnGo.setText(appData.langData.getString("btn_go"));
        } catch (JSONException ex) {
            Logger.getLogger(ValidateKeyController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    @FXML
    public void validateKey() {
       
            String key = textfieldKey.getText();
            // An empty field sends no request and only returns focus to the field; text of spaces
            // alone is not empty and is sent.
            if (key.equalsIgnoreCase("")) {
                  textfieldKey.requestFocus();
            } else {
                validate(key);
            }
     
    }

    // The entered key is the server's base URL; it is accepted if the server answers the time request
    private void validate(String key) {

        try {
            // The suffix is appended before the request, so a key "srv" is contacted as
            // "srv/index.php"; an exception from building the client or the call lands in the
            // outer catch.
            Call<ServerTimeResponse> call = new RestClient(key + "/index.php").get().getServerTime();
           call.enqueue(new Callback<ServerTimeResponse>() {
                @Override
                public void onResponse(Response<ServerTimeResponse> response, Retrofit retrofit) {
                    ServerTimeResponse keyResponse = response.body();
                    // An unsuccessful HTTP status gives a null body, which takes the else branch
                    // like a non-success result.
                    if (keyResponse != null &&keyResponse.getResult().equalsIgnoreCase("success")) {
                        DataBaseHelper baseHelper = new DataBaseHelper();
                        // The URL is saved with the same "/index.php" suffix, and other
                        // controllers build their RestClient from AppData.BASE_URL.
                        baseHelper.addBaseUrl(key + "/index.php", "");
                        AppData.BASE_URL = key + "/index.php";
                        // The login screen is loaded under its ID first and is then shown by that
                        // same ID.
                        myController.loadScreen(PridaNia.screenLoginID, PridaNia.screenLoginFile);
                        myController.setScreen(PridaNia.screenLoginID);
                    } else {

                        // The callback can run off the JavaFX thread, so the waiting row is hidden
                        // through runLater.
                        Platform.runLater(() -> {
                            hBoxWaiting.setVisible(false);
                        });
                        try {
                            showAlert(appData.langData.getString("error_invalid_url"));
                        } catch (JSONException ex) {
                            Logger.getLogger(ValidateKeyController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                     try {
                            showAlert(appData.langData.getString("error_invalid_url"));
                        } catch (JSONException ex) {
                            Logger.getLogger(ValidateKeyController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    Platform.runLater(() -> {
                        hBoxWaiting.setVisible(false);
                    });
                }
            });
        } catch (Exception ex) {
            Platform.runLater(() -> {
                hBoxWaiting.setVisible(false);
            });
            System.err.println("Exception" + ex.getMessage());
            showAlert("Invalid URL " );
        }

    }

    @Override
    public void setScreenParent(ScreensController screenParent) {
        myController = screenParent;
    }
    
      /**
       * Pressing Enter in the key field runs the same path as the Go button.
       */
      private void setListener() {
        textfieldKey.setOnKeyPressed(keyEvent -> {
            if (keyEvent.getCode().equals(KeyCode.ENTER)) {
                validateKey();
            }
        });
    }
    /**
     * Each call runs on the JavaFX thread and builds new dialog content, clearing dialogLay first
     * so only the latest message is shown. It also makes the key field editable again.
     */
    public void showAlert(String error) {

        Platform.runLater(() -> {
           
            textfieldKey.setEditable(true);
            
             VBox  vBox = new VBox(20);

        vBox.setStyle(
                "    -fx-background-color: white;\n"
                + "    -fx-border-radius: 2px;\n"
                + "    -fx-background-radius: 5px;\n"
                + "    -fx-border-radius: 5px;\n"
                + "    -fx-font-family: DroidSans;\n");
        HBox hBox = new HBox();
        hBox.setAlignment(Pos.BOTTOM_RIGHT);
        JFXButton btnOk = new JFXButton("Ok");
        hBox.getChildren().addAll(btnOk);
        Label textTitle = new Label("Alert");
        textTitle.setStyle(
                "    -fx-font-size:20px;\n"
                + "    -fx-text-fill: #111111;\n");
        Label textMessage = new Label(error);
        
        // The 370 px wrap width is below the fixed 398 px box width, so long messages wrap onto
        // new lines instead of widening the dialog.
        textMessage.setMaxWidth(370);
        textMessage.setWrapText(true);
        textMessage.setStyle(
                "    -fx-font-size:16px;\n"
                + "    -fx-text-fill: #484848;");

        btnOk.setStyle(
                "    -fx-padding: 2 24 2 24 ;\n"
                + "    -fx-font-size:16px;\n"
                + "    -fx-button-type: FLOAT;\n"
                + "    -fx-background-color: #FFFFFF;\n"
                + "    -fx-text-fill: #3367d6;\n");

        btnOk.setMinHeight(28);
        btnOk.setMaxHeight(28);
        vBox.setMinWidth(398);
        vBox.setMaxWidth(398);
        vBox.getChildren().addAll(textTitle,  textMessage,  hBox);
        dialogLay.getChildren().clear();
        dialogLay.getChildren().addAll(vBox);

        dialog.setTransitionType(JFXDialog.DialogTransition.CENTER);
        // The dialog opens over mainStackpane, and the Ok handler below is its only close action.
        dialog.show(mainStackpane);

        btnOk.setOnAction((event) -> {
            dialog.close();
        });
        });
    }
    /**
     * Fades the field out over 50 ms, swaps its text when that frame ends, then fades it back in
     * over another 50 ms, for about 100 ms in all.
     */
    private void displyMessage(TextField labelMessageEmail , String message) {
       
        DoubleProperty opacity = labelMessageEmail.opacityProperty();

        // The first timeline takes opacity from 1.0 to 0.0, and its 50 ms frame handler starts the
        // fade-in timeline.
        Timeline fade = new Timeline(
                new KeyFrame(Duration.ZERO, new KeyValue(opacity, 1.0)),
                new KeyFrame(new Duration(50), event -> {

                    
      labelMessageEmail.setText(message);
                    Timeline fadeIn = new Timeline(
              
                            new KeyFrame(Duration.ZERO, new KeyValue(opacity, 0.0)),
                            new KeyFrame(new Duration(50), new KeyValue(opacity, 1.0))
                    );

                    fadeIn.play();

                }, new KeyValue(opacity, 0.0))
        );

        fade.play();
        
      
    }
     /**
      * Removes both the "text-field" and "text-field-warning" style classes from the node.
      */
     public void removeAllStyle(Node n) {
        n.getStyleClass().removeAll("text-field", "text-field-warning");
       
    }
 
}
