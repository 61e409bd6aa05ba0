/*
 * Drives the dialog that lists the user's canned messages. setInfo must be called after loading:
 * it stores the dialog and dashboard and starts an asynchronous fetch. The fetched list becomes
 * cannedMessageList, which the search box filters on each key release. Each row is drawn by
 * CannnedMessageListCell through CannedMessageListDesign, which routes row clicks, edits and
 * deletes to the dashboard. The add button closes this dialog and asks the dashboard to open the
 * add form.
 */
package pridaNia.dashboard;

import com.jfoenix.controls.JFXDialog;

import pridaNia.PridaNia;
import pridaNia.LoginViewController;
import pridaNia.utill.AppData;
import pridaNia.utill.RestClient;
import pridaNia.utill.datamodel.CannedMessage;
import pridaNia.utill.datamodel.CannedMessagesResponse;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.Background;
import javafx.scene.layout.HBox;

import org.json.JSONException;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class CannedMessageController implements Initializable {

    @FXML
    private HBox hBoxWaiting;
    @FXML
    private Button btnAddCannedMessage;
    @FXML
    private TextField textViewSearch;
   @FXML
    private Label labelChooseCannedMessage;
    @FXML
    private ListView<CannedMessage> listViewCannedMessage;

    /**
     * Starts empty, so searching before the fetch returns shows nothing. The fetch replaces it
     * with the server list, or with an empty list when the server sends none.
     */
    private List<CannedMessage> cannedMessageList = new ArrayList<>();
    AppData appData = PridaNia.appData;
    private DashBoardController dashBoardController;
    private JFXDialog dialog;
    private final ToggleGroup group = new ToggleGroup();

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The add form is opened through runLater, so it appears only after this dialog has closed
        // and the handler has returned.
        btnAddCannedMessage.setOnMouseClicked(event -> {
            dialog.close();
           Platform.runLater(()->{
                       dashBoardController.showAddCannnedMessage();
           });
          
        });

        // Filters the loaded messages by title or description as the user types
        textViewSearch.setOnKeyReleased(event -> {
            // The match is a case-insensitive substring test, so "hel" matches a title "Hello",
            // and an empty field matches every message. Only a filtered copy is shown, so clearing
            // the field restores the full list.
            showCannedMessageList(cannedMessageList.stream().filter(
                    cannedMessage
                    -> cannedMessage.getTitle().toLowerCase().contains(textViewSearch.getText().toLowerCase())
                    || cannedMessage.getDescription().toLowerCase().contains(textViewSearch.getText().toLowerCase())
            ).collect(Collectors.toList()));
        });

        changeLanguage();
    }

    private void changeLanguage() {
        try {
            textViewSearch.setPromptText(appData.langData.getString("text_search"));
            labelChooseCannedMessage.setText(appData.langData.getString("text_canned_messages"));
        } catch (JSONException ex) {
            Logger.getLogger(LoginViewController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    public void setInfo(JFXDialog dialog, DashBoardController dashBoardController) {
        this.dialog = dialog;
        this.dashBoardController = dashBoardController;
        // Loading starts here rather than in initialize, so each cell built from the result
        // already has dashBoardController.
        getCannedMessageList();
    }

    private void getCannedMessageList() {
        hBoxWaiting.setVisible(true);
        try {
            hBoxWaiting.setVisible(true);
            Call<CannedMessagesResponse> call = new RestClient(AppData.BASE_URL).get().getCannnedMessageListCall(appData.getUserId(), AppData.ACCESS_TOKEN);
            call.enqueue(new Callback<CannedMessagesResponse>() {
                @Override
                public void onResponse(Response<CannedMessagesResponse> response, Retrofit retrofit) {
                    CannedMessagesResponse cannedMessagesResponse = response.body();
                    if (cannedMessagesResponse != null && cannedMessagesResponse.getResult().equalsIgnoreCase("success")) {
                        // A success reply without a list is treated as an empty list.
                        if (cannedMessagesResponse.getCannedMessages() == null) {
                            cannedMessageList = new ArrayList<>();
                        } else {
                            cannedMessageList = cannedMessagesResponse.getCannedMessages();
                        }

                        Platform.runLater(() -> {
                            hBoxWaiting.setVisible(false);
                        });
                        // showCannedMessageList posts to the JavaFX thread itself, so calling it
                        // from the callback is allowed.
                        showCannedMessageList(cannedMessageList);
                    } else {
                        showAlert(cannedMessagesResponse == null ? response.message() : cannedMessagesResponse.getError());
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
     * The parameter holds canned messages despite its name. The items are replaced with a new
     * observable copy. The cell factory is installed only for a non-empty list and then stays in
     * place for later calls.
     */
    private void showCannedMessageList(List<CannedMessage> departmentList) {
        Platform.runLater(() -> {
            listViewCannedMessage.setItems(FXCollections.observableArrayList(departmentList));

            if (departmentList.size() > 0) {

                listViewCannedMessage.setCellFactory(listView -> {
                    CannnedMessageListCell cell = new CannnedMessageListCell();
                    cell.setBackground(Background.EMPTY);
                    return cell;
                });
            }

        });

    }

    public void showAlert(String message) {
        Platform.runLater(() -> {
            hBoxWaiting.setVisible(false);
        });

    }

    /**
     * Builds a new CannedMessageListDesign, which loads its FXML, each time a cell receives a
     * non-empty item.
     */
    private class CannnedMessageListCell extends ListCell<CannedMessage> {

        @Override
        public void updateItem(CannedMessage obj, boolean empty) {
            super.updateItem(obj, empty);
            // Empty or reused cells are cleared so they do not keep a previous row's graphic.
            if (empty) {
                setText(null);
                setGraphic(null);
            } else {

                CannedMessageListDesign cannedMessageListDesign = new CannedMessageListDesign();
                cannedMessageListDesign.setInfo(obj, dashBoardController);
                setGraphic(cannedMessageListDesign.getAnchorPane());
            }
        }
    }

}
