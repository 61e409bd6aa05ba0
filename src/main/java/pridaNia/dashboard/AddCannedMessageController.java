/*
 * Drives the dialog form used to create or edit a canned message. The caller must call setInfo for
 * a new message, or setInfoForUpdate to edit one and prefill the fields, before the buttons are
 * used, because both button handlers use dialog and boardController. Save copies the field text
 * into the message. It then sends an update request if the message has an id, or a save request if
 * not. On success the dialog closes and the dashboard shows the canned-message list again. Cancel
 * closes the dialog and also returns to that list.
 */
package pridaNia.dashboard;

import com.jfoenix.controls.JFXDialog;

import pridaNia.PridaNia;
import pridaNia.LoginViewController;
import pridaNia.utill.AppData;
import pridaNia.utill.RestClient;
import pridaNia.utill.datamodel.CannedMessage;
import pridaNia.utill.datamodel.CannedMessageResult;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;

import org.json.JSONException;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class AddCannedMessageController implements Initializable {

    @FXML
    private HBox hBoxWaiting;
    @FXML
    private Button buttonSave;
    @FXML
    private Button buttonCancel;
    @FXML
    private TextField textFieldTitle;
    @FXML
    private TextArea textFieldDescription;
    @FXML
    private Label labelAddNew;

    /**
     * Shared application state that provides localized strings and the current user id.
     */
    AppData appData = PridaNia.appData;
    /**
     * Null for a new message until Save creates one. A failed save leaves the object without an
     * id, so clicking Save again sends another save request.
     */
    private CannedMessage cannedMessage;
    private DashBoardController boardController;
    private JFXDialog dialog;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Cancel takes the same return path as a successful save: close this dialog, then reopen
        // the list.
        buttonCancel.setOnMouseClicked(event -> {
            dialog.close();
            boardController.showCannedMessage();
        });
        buttonSave.setOnMouseClicked(event -> {
            // Created lazily on the first Save in the new-message flow.
            if (cannedMessage == null) {
                cannedMessage = new CannedMessage();
            }
            cannedMessage.setTitle(textFieldTitle.getText());
            cannedMessage.setDescription(textFieldDescription.getText());
            // A message with an id already exists on the server and is updated
            if (cannedMessage.getId() != null && !cannedMessage.getId().isEmpty()) {
                updateCannedMessage();
            } else {
                saveCannedMessage();
            }
        });

        changeLanguage();

    }
    

    /**
     * A missing language key throws JSONException, which is logged, and the texts after the
     * failing lookup are not set.
     */
    private void changeLanguage() {
        try {
            textFieldTitle.setPromptText(appData.langData.getString("text_title"));
            textFieldDescription.setPromptText(appData.langData.getString("text_description"));
            buttonCancel.setText(appData.langData.getString("btn_cancel"));
            buttonSave.setText(appData.langData.getString("text_save"));
            labelAddNew.setText(appData.langData.getString("text_add_canned_message"));

        } catch (JSONException ex) {
            Logger.getLogger(LoginViewController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * For the create flow; cannedMessage stays null, so Save builds a new one.
     */
    public void setInfo(DashBoardController boardController, JFXDialog dialog) {
        this.dialog = dialog;
        this.boardController = boardController;
    }

    /**
     * Keeps the caller's object itself, so Save changes its title and description even if the
     * update request later fails.
     */
    public void setInfoForUpdate(DashBoardController boardController, CannedMessage cannedMessage, JFXDialog dialog) {
        this.cannedMessage = cannedMessage;
        this.dialog = dialog;
        this.boardController = boardController;
        textFieldTitle.setText(cannedMessage.getTitle());
        textFieldDescription.setText(cannedMessage.getDescription());
        
    }

    private void updateCannedMessage() {
        // Shown here; it is hidden again by showAlert, onFailure or the catch block.
        hBoxWaiting.setVisible(true);
        try {
            // Sends the title, description, user id, message id and access token to
            // AppData.BASE_URL, which key validation set.
            Call<CannedMessageResult> call = new RestClient(AppData.BASE_URL).get().updateMessage(cannedMessage.getTitle(),
                    cannedMessage.getDescription(), appData.getUserId(), cannedMessage.getId(), AppData.ACCESS_TOKEN);
            call.enqueue(new Callback<CannedMessageResult>() {
                @Override
                public void onResponse(Response<CannedMessageResult> response, Retrofit retrofit) {
                    CannedMessageResult cannedMessageResult = response.body();
                    // A reply with no body (an error status) is handled like a server error.
                    if (cannedMessageResult != null && cannedMessageResult.getResult().equalsIgnoreCase("success")) {
                        // Closing, refreshing and the success alert all run together on the JavaFX
                        // thread.
                        Platform.runLater(() -> {
                            dialog.close();
                            boardController.showCannedMessage();
                            try {
                                showAlert(appData.langData.getString("text_request_forwarded_sucess"));
                            } catch (JSONException ex) {
                                Logger.getLogger(AddCannedMessageController.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        });

                    } else {
                        // Falls back to the HTTP status message when there is no body to read an
                        // error from.
                        showAlert(cannedMessageResult == null ? response.message() : cannedMessageResult.getError());
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    // This runs in the callback, so the scene is changed through runLater.
                    Platform.runLater(() -> hBoxWaiting.setVisible(false));
                    showAlert(throwable.getMessage());
                }
            });
        } catch (Exception e) {
            hBoxWaiting.setVisible(false);
            showAlert(e.getMessage());
        }

    }
    /**
     * Same flow as updateCannedMessage but without a message id, so the server creates a new
     * message.
     */
    private void saveCannedMessage() {
        hBoxWaiting.setVisible(true);
        try {
            Call<CannedMessageResult> call = new RestClient(AppData.BASE_URL).get().saveCannedMessage(cannedMessage.getTitle(),
                    cannedMessage.getDescription(), appData.getUserId(), AppData.ACCESS_TOKEN);
            call.enqueue(new Callback<CannedMessageResult>() {
                @Override
                public void onResponse(Response<CannedMessageResult> response, Retrofit retrofit) {
                    CannedMessageResult cannedMessageResult = response.body();
                    if (cannedMessageResult != null && cannedMessageResult.getResult().equalsIgnoreCase("success")) {
                        Platform.runLater(() -> {
                            dialog.close();
                            boardController.showCannedMessage();
                            try {
                                showAlert(appData.langData.getString("text_request_forwarded_sucess"));
                            } catch (JSONException ex) {
                                Logger.getLogger(AddCannedMessageController.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        });

                    } else {
                        showAlert(cannedMessageResult == null ? response.message() : cannedMessageResult.getError());
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    Platform.runLater(() -> hBoxWaiting.setVisible(false));
                    showAlert(throwable.getMessage());
                }
            });
        } catch (Exception e) {
            hBoxWaiting.setVisible(false);
            showAlert(e.getMessage());
        }

    }

    /**
     * Posts to the JavaFX thread, so callbacks can call it from any thread; it hides the waiting
     * row.
     */
    public void showAlert(String message) {
        Platform.runLater(() -> {
            hBoxWaiting.setVisible(false);
        });

    }
}
