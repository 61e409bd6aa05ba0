/*
 * Runs the dialog that forwards the current chat session either to chosen agents or to one
 * department. setInfo must be called after FXML injection: it stores the dialog, the dashboard
 * controller and the session id, localizes the texts and starts fetching agents. Clicking a radio
 * button swaps which list is visible and fetches that list through RestClient only if it is still
 * empty. The callbacks store the list and render it on the JavaFX thread with radio-button cells.
 * Those cells write selections back into the AgentData flags or into departmentId, and the forward
 * button reads them to send the request.
 */
package pridaNia.dashboard;

import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXRadioButton;

import pridaNia.PridaNia;
import pridaNia.utill.AppData;
import pridaNia.utill.RestClient;
import pridaNia.utill.datamodel.AgentData;
import pridaNia.utill.datamodel.AgentResponse;
import pridaNia.utill.datamodel.DepartmentData;
import pridaNia.utill.datamodel.DepartmentResponse;
import pridaNia.utill.datamodel.ResponseResult;

import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.HBox;

import org.json.JSONException;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class ForwordRequestController implements Initializable {

    @FXML
    private HBox hBoxWaiting;
    @FXML
    private Label labelForwardTo;
    @FXML
    private RadioButton radioAgents;
    @FXML
    private RadioButton radioDepartment;
    @FXML
    private Label labelForwordTo;
    @FXML
    private Label labelNotAdded;
    @FXML
    private ListView<DepartmentData> listViewDepartment;
    @FXML
    private ListView<AgentData> listViewAgents;
    @FXML
    private Button buttonForword;
    @FXML
    private Button buttonCancel;

    /**
     * Holds the fetched agents, and the selected flag on each AgentData is the dialog's agent
     * selection: RadioAgentListCell writes it and getAgentsIds reads it. A fetch replaces the
     * whole list, so earlier selections are dropped.
     */
    ArrayList<AgentData> agentsList = new ArrayList<>();
    private ArrayList<DepartmentData> departmentList = new ArrayList<>();
    AppData appData = PridaNia.appData;
    /**
     * Set by setInfo and sent with every list and forward request, so setInfo has to run before
     * any fetch.
     */
    private int chatSessionId;
    /**
     * Id of the chosen department; 0 means none is chosen, and the forward button only sends a
     * department request when the id is above 0.
     */
    private int departmentId = 0;

    private DashBoardController dashBoardController;
    private JFXDialog dialog;
    /**
     * Used only by the department cells, so at most one department button is selected across all
     * cells.
     */
    private final ToggleGroup group = new ToggleGroup();

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        radioAgents.setOnMouseClicked((MouseEvent event) -> {
            try {
                labelForwordTo.setText(appData.langData.getString("text_select_agent"));
                listViewAgents.setVisible(true);
                listViewDepartment.setVisible(false);
                // Agents are fetched only while the list is empty, so if the server returned no
                // agents, every click fetches again. Otherwise the stored list stays and the
                // empty-list label is hidden.
                if (agentsList.isEmpty()) {
                    getAgentsList();
                } else {
                    labelNotAdded.setVisible(false);
                }
            } catch (JSONException ex) {
                Logger.getLogger(ForwordRequestController.class.getName()).log(Level.SEVERE, null, ex);
            }
        });

        radioDepartment.setOnMouseClicked((MouseEvent event) -> {
            try {
                labelForwordTo.setText(appData.langData.getString("text_select_department"));
            } catch (JSONException ex) {
                Logger.getLogger(ForwordRequestController.class.getName()).log(Level.SEVERE, null, ex);
            }
            listViewAgents.setVisible(false);
            listViewDepartment.setVisible(true);

            // Uses the same lazy fetch rule as the agent list.
            if (departmentList.isEmpty()) {
                getDepartmentsList();
            } else {
                labelNotAdded.setVisible(false);
            }
        });

        // Each branch checks its own radio button. With no agent ticked (an empty id string) or no
        // department chosen (id 0), nothing is sent and the dialog stays open.
        buttonForword.setOnMouseClicked((MouseEvent event) -> {
            if (radioAgents.isSelected()) {
                String agentsIds = getAgentsIds();
                if (!agentsIds.isEmpty()) {
                    forwordRequestToAgents(agentsIds);
                }
            }
            if (radioDepartment.isSelected()) {
                if (departmentId > 0) {
                    forwordRequestToDepartment();
                }
            }
        });

        buttonCancel.setOnMouseClicked((MouseEvent event) -> {
            // Cancel only closes the dialog; no request is sent.
            dialog.close();
        });
    }

    /**
     * Must be called after initialize, because it writes to injected controls and the cancel
     * handler needs the dialog. chatSessionId is assigned before getAgentsList so the first
     * request carries it, and a JSONException from a missing translation skips every later step,
     * including the fetch.
     */
    public void setInfo(JFXDialog dialog, int chatSessionId, DashBoardController dashBoardController) {
        try {
            this.dialog = dialog;
            this.dashBoardController = dashBoardController;
            buttonForword.setText(appData.langData.getString("btn_forward"));
            buttonCancel.setText(appData.langData.getString("btn_cancel"));
            radioAgents.setText(appData.langData.getString("text_agent"));
            radioDepartment.setText(appData.langData.getString("text_department"));
            labelForwardTo.setText(appData.langData.getString("text_forward"));

            this.chatSessionId = chatSessionId;
            labelForwordTo.setText(appData.langData.getString("text_select_agent"));
            listViewAgents.setVisible(true);
            getAgentsList();
            listViewDepartment.setVisible(false);
        } catch (JSONException ex) {
            Logger.getLogger(ForwordRequestController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Shows the waiting indicator and then requests the session's departments. The catch covers
     * errors raised while the call is being built; it runs on the calling thread, so it changes
     * the indicator directly.
     */
    private void getDepartmentsList() {
        hBoxWaiting.setVisible(true);
        try {
            hBoxWaiting.setVisible(true);

            // The callback runs off the JavaFX thread; UI changes inside it go through
            // Platform.runLater.
            Call<DepartmentResponse> call = new RestClient(AppData.BASE_URL).get().getDepartmentList(chatSessionId, AppData.ACCESS_TOKEN);
            call.enqueue(new Callback<DepartmentResponse>() {
                @Override
                public void onResponse(Response<DepartmentResponse> response, Retrofit retrofit) {
                    DepartmentResponse departmentResponse = response.body();
                    // A non-2xx reply has a null body and counts as an error; only the "success"
                    // result string, compared ignoring case, counts as success.
                    if (departmentResponse != null && departmentResponse.getResult().equalsIgnoreCase("success")) {
                        // A null list in a successful reply becomes an empty one, so
                        // showDepartmentsList can always take its size.
                        if (departmentResponse.getDepartmentList() == null) {
                            departmentList = new ArrayList<>();
                        } else {
                            departmentList = departmentResponse.getDepartmentList();
                        }
                        Platform.runLater(() -> {
                            hBoxWaiting.setVisible(false);
                        });
                        // Called from the callback thread; showDepartmentsList moves its own work
                        // onto the JavaFX thread.
                        showDepartmentsList(departmentList);
                    } else {
                        // On an error reply departmentList keeps its previous contents, and
                        // showAlert clears the waiting indicator.
                        showAlert(departmentResponse == null ? response.message() : departmentResponse.getError());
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
     * Works like getDepartmentsList for agents, with the same success check, the same
     * null-to-empty rule and the same error handling.
     */
    private void getAgentsList() {
        hBoxWaiting.setVisible(true);
        try {
            Call<AgentResponse> call = new RestClient(AppData.BASE_URL).get().getAgentList(chatSessionId, AppData.ACCESS_TOKEN);
            call.enqueue(new Callback<AgentResponse>() {
                @Override
                public void onResponse(Response<AgentResponse> response, Retrofit retrofit) {
                    AgentResponse agentResponse = response.body();
                    if (agentResponse != null && agentResponse.getResult().equalsIgnoreCase("success")) {
                        if (agentResponse.getAgentListData() == null) {
                            agentsList = new ArrayList<>();
                        } else {
                            agentsList = agentResponse.getAgentListData();
                        }
                        Platform.runLater(() -> {
                            hBoxWaiting.setVisible(false);
                        });
                        showAgentsList(agentsList);
                    } else {
                        showAlert(agentResponse == null ? response.message() : agentResponse.getError());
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

    private void showDepartmentsList(ArrayList<DepartmentData> departmentList) {
        Platform.runLater(() -> {
            // Items are replaced on every call. The cell factory is installed only when there is
            // something to show, and an empty result puts the localized no-department text into
            // the shared labelNotAdded instead.
            listViewDepartment.setItems(FXCollections.observableArrayList(departmentList));

            if (departmentList.size() > 0) {
                labelNotAdded.setVisible(false);
                listViewDepartment.setCellFactory(listView -> {
                    ListCell<DepartmentData> cell = new RadioDepartmentListCell();
                    cell.setBackground(Background.EMPTY);
                    return cell;
                });
            } else {
                try {
                    labelNotAdded.setVisible(true);
                    labelNotAdded.setText(appData.langData.getString("msg_no_department"));
                } catch (JSONException ex) {
                    Logger.getLogger(ForwordRequestController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
    }

    private void showAgentsList(ArrayList<AgentData> agentsList) {
        Platform.runLater(() -> {
            // Works like showDepartmentsList, but fills the agent list and uses the no-agent text
            // when the list is empty.
            listViewAgents.setItems(FXCollections.observableArrayList(agentsList));

            if (agentsList.size() > 0) {
                labelNotAdded.setVisible(false);
                listViewAgents.setCellFactory(listView -> {
                    ListCell<AgentData> cell = new RadioAgentListCell();
                    cell.setBackground(Background.EMPTY);
                    return cell;
                });
            } else {
                try {
                    labelNotAdded.setVisible(true);
                    labelNotAdded.setText(appData.langData.getString("msg_no_agent"));
                } catch (JSONException ex) {
                    Logger.getLogger(ForwordRequestController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
    }

    private void forwordRequestToAgents(String agentsIds) {
        System.out.println("agentsIds :" + agentsIds);
        hBoxWaiting.setVisible(true);
        try {
            // Sends the current user's id, the session id and the comma-separated agent ids from
            // getAgentsIds.
            Call<ResponseResult> call = new RestClient(AppData.BASE_URL).get().forwardChatToAgent(appData.getUserId(), chatSessionId, agentsIds, AppData.ACCESS_TOKEN);
            call.enqueue(new Callback<ResponseResult>() {
                @Override
                public void onResponse(Response<ResponseResult> response, Retrofit retrofit) {
                    ResponseResult responseResult = response.body();
                    if (responseResult != null && responseResult.getResult().equalsIgnoreCase("success")) {
                        // On success the dialog closes first, then the dashboard closes the
                        // current chat, and showAlert clears the waiting indicator.
                        Platform.runLater(() -> {
                            dialog.close();
                            dashBoardController.closeCurrentChat();
                            try {
                                showAlert(appData.langData.getString("text_request_forwarded_sucess"));
                            } catch (JSONException ex) {
                                Logger.getLogger(ForwordRequestController.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        });
                    } else {
                        showAlert(responseResult == null ? response.message() : responseResult.getError());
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

    private void forwordRequestToDepartment() {
        hBoxWaiting.setVisible(true);
        try {
            // Same flow as the agent forward, but sends the single departmentId, which the forward
            // button has already checked to be above 0.
            Call<ResponseResult> call = new RestClient(AppData.BASE_URL).get().forwardChatToDepartment(appData.getUserId(), chatSessionId, departmentId, AppData.ACCESS_TOKEN);
            call.enqueue(new Callback<ResponseResult>() {
                @Override
                public void onResponse(Response<ResponseResult> response, Retrofit retrofit) {
                    ResponseResult responseResult = response.body();
                    if (responseResult != null && responseResult.getResult().equalsIgnoreCase("success")) {
                        Platform.runLater(() -> {
                            dialog.close();
                            dashBoardController.closeCurrentChat();
                            try {
                                showAlert(appData.langData.getString("text_request_forwarded_sucess"));
                            } catch (JSONException ex) {
                                Logger.getLogger(ForwordRequestController.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        });
                    } else {
                        showAlert(responseResult == null ? response.message() : responseResult.getError());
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
     * Joins the ids of the selected agents in list order with commas and no spaces; for agents 3,
     * 7 and 9 with 3 and 9 selected the result is "3,9". Returns an empty string when none is
     * selected, which the forward button treats as nothing to send.
     */
    private String getAgentsIds() {
        int size = agentsList.size();
        String agentsIds = "";
        for (int i = 0; i < size; i++) {
            if (agentsList.get(i).isSelected()) {
                if (agentsIds.isEmpty()) {
                    agentsIds = agentsList.get(i).getId() + "";
                } else {
                    agentsIds = agentsIds + "," + agentsList.get(i).getId();
                }
            }
        }
        return agentsIds;
    }

    /**
     * A new radio button is built on every updateItem, and its initial state is taken from
     * obj.isSelected(); clicks copy the button state back into the AgentData.
     */
    private class RadioAgentListCell extends ListCell<AgentData> {

        @Override
        public void updateItem(AgentData obj, boolean empty) {
            super.updateItem(obj, empty);
            if (empty) {
                setText(null);
                setGraphic(null);
            } else {
                // These buttons are in no toggle group, so each one toggles on its own and several
                // agents can be chosen at once.
                JFXRadioButton radioButton = new JFXRadioButton(obj.getName());
                radioButton.setStyle("-fx-padding:  5 5 5 0  ;"
                        + "    -fx-margin:  8 0 5 0  ;"
                        + "    -fx-text-fill: #404040;\n"
                        + "    -fx-font-size:14px;");
                radioButton.setSelected(obj.isSelected());

                radioButton.setOnMouseClicked((MouseEvent event) -> {
                    obj.setSelected(radioButton.isSelected());
                });
                setGraphic(radioButton);
            }
        }
    }

    /**
     * Buttons join the shared toggle group so only one department can be selected; a click records
     * that department's id. A cell's previous button leaves the group when it is replaced.
     */
    private class RadioDepartmentListCell extends ListCell<DepartmentData> {

        @Override
        public void updateItem(DepartmentData obj, boolean empty) {
            super.updateItem(obj, empty);
            if (getGraphic() != null) {
                ((JFXRadioButton) getGraphic()).setToggleGroup(null);
            }
            if (empty) {
                setText(null);
                setGraphic(null);
            } else {
                JFXRadioButton radioButton = new JFXRadioButton(obj.getName());
                radioButton.setStyle("-fx-padding:  5 5 5 0  ;"
                        + "-fx-margin:  8 0 5 0  ;"
                        + "    -fx-text-fill: #404040;\n"
                        + "    -fx-font-size:14px;");
                radioButton.setToggleGroup(group);
                // Restoring the state from departmentId keeps the choice when a cell is reused or
                // the list is rendered again.
                radioButton.setSelected(obj.getId() == departmentId);
                radioButton.setOnMouseClicked((MouseEvent event) -> {
                    departmentId = obj.getId();
                });
                setGraphic(radioButton);
            }
        }
    }

    // Only hides the waiting indicator; the message itself is not shown.
    public void showAlert(final String message) {
        Platform.runLater(() -> {
            hBoxWaiting.setVisible(false);
        });
    }
}
