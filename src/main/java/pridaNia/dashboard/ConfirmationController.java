/*
 * Asks the user to confirm deleting one canned message inside a dialog and, on confirmation,
 * deletes it on the server. The caller loads the view, then calls setInfo with the dashboard, the
 * message and the dialog; setInfo wires both buttons and fills the labels from the language data.
 * Confirming sends an asynchronous delete with the stored access token; success refreshes the
 * dashboard's canned message list, and errors go to the dashboard's alert.
 */
package pridaNia.dashboard;

import com.jfoenix.controls.JFXDialog;

import pridaNia.PridaNia;
import pridaNia.LoginViewController;
import pridaNia.utill.AppData;
import pridaNia.utill.RestClient;
import pridaNia.utill.datamodel.CannedMessage;
import pridaNia.utill.datamodel.ResponseResult;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

import org.json.JSONException;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class ConfirmationController implements Initializable {

    @FXML
    private Button btnYes;
    @FXML
    private Button btnNo;
    @FXML
    private Label labelMessage;
    @FXML
    private Label labelConfirmation;
    /**
     * Set only by setInfo; the button handlers and the delete callbacks read these fields, so
     * setInfo must run before any button is pressed.
     */
    private DashBoardController boardController;
    private CannedMessage cannedMessage;
    private JFXDialog dialog;

    @Override
    public void initialize(URL url, ResourceBundle rb) {

    }

    /**
     * Must be called after the FXML fields are injected, since it sets handlers and text on them.
     * Cancel does not close the dialog here; it only asks the dashboard to show its canned
     * messages again.
     */
    public void setInfo(DashBoardController boardController, CannedMessage cannedMessage, JFXDialog dialog) {
        this.boardController = boardController;
        this.cannedMessage = cannedMessage;
        this.dialog = dialog;
        btnYes.setOnAction(e -> {
            dialog.close();
            deleteCannedMessage();
        });
        btnNo.setOnAction(e -> {
            boardController.showCannedMessage();
        });
        changeLanguage();
    }

    /**
     * A missing key raises JSONException, which is logged; labels set before the failing key keep
     * their new text, the rest keep the FXML text.
     */
    private void changeLanguage() {
        try {
            labelConfirmation.setText(PridaNia.appData.langData.getString("text_confirmation"));
            labelMessage.setText(PridaNia.appData.langData.getString("text_delete_confirmation"));
            btnYes.setText(PridaNia.appData.langData.getString("btn_confirm"));
            btnNo.setText(PridaNia.appData.langData.getString("btn_cancel"));
        } catch (JSONException ex) {
            Logger.getLogger(LoginViewController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The Yes handler has already closed the dialog when this runs. enqueue returns at once, so
     * the outcome arrives later in one of the two callbacks; an exception while building the call
     * becomes an alert.
     */
    private void deleteCannedMessage() {
        try {

            final Call<ResponseResult> call = new RestClient(AppData.BASE_URL).get().deleteCannedMesssage(cannedMessage.getId(), AppData.ACCESS_TOKEN);
            call.enqueue(new Callback<ResponseResult>() {
                @Override
                public void onResponse(Response<ResponseResult> response, Retrofit retrofit) {
                    ResponseResult result = response.body();
                    // Only a result equal to "success" (any case) refreshes the view; any other
                    // result, an error status or a failure is shown as an alert.
                    if (result != null && result.getResult().equalsIgnoreCase("success")) {
                        Platform.runLater(() -> {
                            dialog.close();
                            boardController.showCannedMessage();
                        });
                    } else {
                        // With no parsed body, the HTTP status message is shown instead of the
                        // result's error text.
                        boardController.showAlert(result == null ? response.message() : result.getError());
                    }
                }

                @Override
                public void onFailure(Throwable thrwbl) {
                    boardController.showAlert(thrwbl.getMessage());
                }

            });
        } catch (Exception e) {
            boardController.showAlert(e.getMessage());
        }
    }

}
