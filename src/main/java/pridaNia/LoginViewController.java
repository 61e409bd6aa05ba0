/*
 * Drives the login screen. It fills control prompts from the shared language data, checks the
 * typed email and password, and sends them to the server through an asynchronous Retrofit call. A
 * successful reply is written both to the local database through DataBaseHelper and to the shared
 * AppData. The dashboard is then loaded through the ScreensController given by setScreenParent;
 * when the server's language code differs from the stored one, fresh language labels are fetched
 * first. Each failed login or language request hides the waiting box and shows a dialog built by
 * showAlert. Inside the network callbacks, the waiting box and the alert are changed through
 * Platform.runLater so the work lands on the JavaFX application thread.
 */
package pridaNia;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;

import pridaNia.utill.AppData;
import pridaNia.utill.DataBaseHelper;
import pridaNia.utill.RestClient;
import pridaNia.utill.datamodel.LanuageData;
import pridaNia.utill.datamodel.UserData;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.property.DoubleProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.util.Duration;

import org.json.JSONException;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class LoginViewController implements Initializable, ControlledScreen {

    /**
     * Set by setScreenParent. Both the login reply and getLanguageDetail use it to load and show
     * the dashboard, so it must be set before a login can succeed.
     */
    ScreensController myController;

    @FXML
    private TextField textfieldEmail;
    @FXML
    private PasswordField passwordFiledPassword;
    @FXML
    private JFXCheckBox checkBoxRememberMe;
    @FXML
    private Button btnLogin;
    /**
     * Busy indicator. It is shown while a request runs and is hidden again on each failure path
     * and at the start of showAlert.
     */
    @FXML
    private HBox hBoxWaiting;
    /**
     * Hold the values read by the last login() call and stay empty until the first attempt.
     */
    private String emailAddress = "";
    private String password = "";
    private Stage stage;
    private final String emailreg = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    /**
     * Takes the object held in PridaNia.appData when the controller is created, so the settings
     * written here go into that shared instance.
     */
    private AppData appData = PridaNia.appData;
    /**
     * Created in initialize. It persists the token, the server settings and the remembered user
     * after a successful login.
     */
    private DataBaseHelper dataBaseHelper;
    @FXML
    private JFXDialog dialog;
    @FXML
    private JFXDialogLayout dialogLay;
    @FXML
    private StackPane mainStackpane;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        changeLanguage();
        setListener();
        dataBaseHelper = new DataBaseHelper();
    }

    /**
     * Reads each label from the JSON language data. A missing key throws JSONException, which is
     * logged; that control and every one after it keep their FXML text.
     */
    private void changeLanguage() {
        try {
            textfieldEmail.setPromptText(appData.langData.getString("prompt_email"));
            passwordFiledPassword.setPromptText(appData.langData.getString("prompt_password"));
            checkBoxRememberMe.setText(appData.langData.getString("chb_remember"));
            btnLogin.setText(appData.langData.getString("btn_login"));
        } catch (JSONException ex) {
            Logger.getLogger(LoginViewController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Entry point for the login button and the Enter key. The checks run in order, and the first
     * failing one only moves focus to the offending field without showing any message.
     */
    @FXML
    public void login() {
        stage = (Stage) textfieldEmail.getScene().getWindow();
        emailAddress = textfieldEmail.getText();
        password = passwordFiledPassword.getText();

        if (emailAddress.equalsIgnoreCase("")) {

            textfieldEmail.requestFocus();

        } else if (!emailAddress.matches(emailreg)) {

            textfieldEmail.requestFocus();

        } else if (password.equalsIgnoreCase("")) {

            passwordFiledPassword.requestFocus();
            // Also leaves the password field reachable by keyboard traversal from then on.
            passwordFiledPassword.setFocusTraversable(true);
        } else if (password.length() < 2) {
            passwordFiledPassword.requestFocus();

        } else {
            login(emailAddress, password);
        }
    }

    /**
     * enqueue returns at once, and the result arrives later in onResponse or onFailure.
     */
    private void login(String email, String password) {
        try {
            // Shown before the call. Each callback path either hides it or keeps it visible while
            // the dashboard loads.
            hBoxWaiting.setVisible(true);
            Call<UserData> call = new RestClient(AppData.BASE_URL).get().authenticate(email, password);
            call.enqueue(new Callback<UserData>() {
                @Override
                public void onResponse(Response<UserData> response, Retrofit retrofit) {
                    UserData userData = response.body();
                    // A reply counts as success only when a body was parsed and its result equals
                    // "success", ignoring case. Any other body falls to the error branch.
                    if (userData != null && userData.getResult().equalsIgnoreCase("success")) {
                        // One color is chosen per login and used for both the remembered user row
                        // and the UserData kept in AppData, so the two agree.
                        String bgColor = getBackgroundColor();
                        // The token and settings are saved whether or not remember me is checked;
                        // PridaNia.start reads them back on the next launch.
                        dataBaseHelper.addAccessToken(userData.getToken());
                        // Extensions arrive separated by "|" and are stored comma-separated, so
                        // "jpg|png|pdf" becomes "jpg,png,pdf". The same conversion is applied for
                        // AppData below.
                        dataBaseHelper.addAppSettings(userData.getSettings().getUploadSize(), userData.getLangCode(),
                                userData.getSettings().getTimeDuaration(), userData.getSettings().getExtensions().replace("|", ","),
                                userData.getSettings().getInitiateChats(), userData.getSettings().getCannedMessages(), userData.getSettings().getFileSharing());
                        // Each yes/no setting becomes a boolean: "yes" in any letter case gives
                        // true, and anything else gives false.
                        appData.setFileSharingEnabled(userData.getSettings().getFileSharing().equalsIgnoreCase("yes"));
                        appData.setChatInit(userData.getSettings().getInitiateChats().equalsIgnoreCase("yes"));
                        appData.setCannedMsgEnabled(userData.getSettings().getCannedMessages().equalsIgnoreCase("yes"));
                        appData.setExtensions(userData.getSettings().getExtensions().replace("|", ","));
                        appData.setUploadSize(userData.getSettings().getUploadSize());

                        // Kept in the static AppData.ACCESS_TOKEN, which PridaNia.start also fills
                        // from the database at launch.
                        AppData.ACCESS_TOKEN = userData.getToken();
                        // The user row is rewritten only when remember me is checked.
                        // PridaNia.start opens the dashboard directly when getUserDetail returns a
                        // user, so this choice decides whether the login screen is skipped next
                        // time.
                        if (checkBoxRememberMe.isSelected()) {
                            dataBaseHelper.deleteUser();
                            dataBaseHelper.addUser(userData.getId(), userData.getDisplayName(), userData.getProfilePic(), email, bgColor);
                        }
                        appData.setUserId(userData.getId());
                        userData.setBgColor(bgColor);
                        appData.setUserData(userData);

                        // Screen switching is posted to the JavaFX thread, and the waiting box
                        // stays visible while the dashboard loads or the labels are fetched.
                        Platform.runLater(() -> {
                            hBoxWaiting.setVisible(true);
                            // A match between the stored language code and the user's code goes
                            // straight to the dashboard. A mismatch first fetches labels through
                            // getLanguageDetail.
                            if (appData.getLngCode().equalsIgnoreCase(userData.getLangCode())) {
                                myController.loadScreen(PridaNia.screenDashBoardId, PridaNia.screenDashBoardFile);
                                myController.setScreen(PridaNia.screenDashBoardId);
                            } else {
                                getLanguageDetail(userData.getToken());
                            }
                        });

                    } else {
                        Platform.runLater(() -> {
                            hBoxWaiting.setVisible(false);

                        });
                        // A missing body is reported with the warning_no_network text, while a
                        // body with a non-success result shows the server's own error text.
                        if (userData == null) {
                            try {
                                showAlert(appData.langData.getString("warning_no_network"));
                            } catch (JSONException ex) {
                                Logger.getLogger(LoginViewController.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        } else {
                            showAlert(userData.getError());
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    try {
                        showAlert(appData.langData.getString("warning_no_network"));
                    } catch (JSONException ex) {
                        Logger.getLogger(LoginViewController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    Platform.runLater(() -> {
                        hBoxWaiting.setVisible(false);

                    });
                }
            });
        } catch (Exception ex) {
            // Covers exceptions thrown while building or enqueueing the call, before any callback
            // exists, and shows the exception message.
            Platform.runLater(() -> {
                hBoxWaiting.setVisible(false);

            });
            System.err.println("Exception" + ex.getMessage());
            showAlert(ex.getMessage());

        }
    }

    /**
     * Second request, made only after a login whose language code differs from the stored one.
     * updateLanguage runs before loadScreen, so the dashboard is loaded after the labels change.
     */
    private void getLanguageDetail(String token) {
        try {
            hBoxWaiting.setVisible(true);
            Call<LanuageData> call = new RestClient(AppData.BASE_URL).get().getLangugeDetail(token);
            call.enqueue(new Callback<LanuageData>() {
                @Override
                public void onResponse(Response<LanuageData> response, Retrofit retrofit) {
                    LanuageData lanuageData = response.body();
                    if (lanuageData != null && lanuageData.getResult().equalsIgnoreCase("success")) {
                        appData.updateLanguage(lanuageData.getLangLabels());
                        myController.loadScreen(PridaNia.screenDashBoardId, PridaNia.screenDashBoardFile);
                        myController.setScreen(PridaNia.screenDashBoardId);
                    } else {
                        Platform.runLater(() -> {
                            hBoxWaiting.setVisible(false);

                        });
                        // Error handling mirrors the login reply: a missing body gives the network
                        // warning, otherwise the server's error text is shown.
                        if (lanuageData == null) {
                            try {
                                showAlert(appData.langData.getString("warning_no_network"));
                            } catch (JSONException ex) {
                                Logger.getLogger(LoginViewController.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        } else {
                            showAlert(lanuageData.getError());
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    try {
                        showAlert(appData.langData.getString("warning_no_network"));
                    } catch (JSONException ex) {
                        Logger.getLogger(LoginViewController.class.getName()).log(Level.SEVERE, null, ex);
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
            showAlert(ex.getMessage());

        }
    }

    @Override
    public void setScreenParent(ScreensController screenParent) {
        myController = screenParent;
    }

    /**
     * Math.random() times 25 is truncated to an index. For example, 0.5 gives 12.5, then 12, which
     * selects "#ba68c8".
     */
    private String getBackgroundColor() {
        String[] colorsString = {"#f16364", "#f58559", "#f9a43e", "#e4c62e", "#67bf74", "#59a2be", "#2093cd", "#ad62a7",
            "#805781", "#e57373", "#f06292", "#a1887f", "#ba68c8", "#9575cd", "#7986cb", "#64b5f6", "#4fc3f7",
            "#4dd0e1", "#4db6ac", "#81c784", "#aed581", "#ff8a65", "#d4e157", "#ffd54f", "#ffb74d", "#90a4ae"};
        return colorsString[(int) (Math.random() * 25)];
    }

    /**
     * Enter in either field runs the same checks as the login button, so a half-filled form only
     * moves focus.
     */
    private void setListener() {
        textfieldEmail.setOnKeyPressed(keyEvent -> {
            if (keyEvent.getCode().equals(KeyCode.ENTER)) {
                login();
            }
        });

        passwordFiledPassword.setOnKeyPressed(keyEvent -> {
            if (keyEvent.getCode().equals(KeyCode.ENTER)) {
                login();
            }
        });

    }

    /**
     * Posts all dialog building to the JavaFX thread, so network callbacks can call it directly.
     * It hides the waiting box before building anything.
     */
    public void showAlert(String error) {
        Platform.runLater(() -> {
            try {
                hBoxWaiting.setVisible(false);
                VBox vBox = new VBox(20);
                vBox.setStyle("    -fx-background-color: white;\n"
                        + "    -fx-border-radius: 2px;\n"
                        + "    -fx-background-radius: 5px;\n"
                        + "    -fx-border-radius: 5px;\n"
                        + "    -fx-font-family: DroidSans;\n");
                HBox hBox = new HBox();
                hBox.setAlignment(Pos.BOTTOM_RIGHT);
                // Button and title text come from the language data. A missing key throws before
                // dialog.show, so no dialog appears and only a log entry is written.
                JFXButton btnOk = new JFXButton(appData.langData.getString("text_ok"));
                hBox.getChildren().addAll(btnOk);
                Label textTitle = new Label(appData.langData.getString("text_alert"));
                textTitle.setStyle("    -fx-font-size:20px;\n"
                        + "    -fx-text-fill: #111111;\n");
                Label textMessage = new Label(error);
                // The message wraps at 370 pixels inside the 398-pixel box, so long server errors
                // make the dialog taller rather than wider.
                textMessage.setMaxWidth(370);
                textMessage.setWrapText(true);
                textMessage.setStyle("    -fx-font-size:16px;\n"
                        + "    -fx-text-fill: #484848;");

                btnOk.setStyle("    -fx-padding: 2 24 2 24 ;\n"
                        + "    -fx-font-size:16px;\n"
                        + "    -fx-button-type: FLOAT;\n"
                        + "    -fx-background-color: #FFFFFF;\n"
                        + "    -fx-text-fill: #3367d6;\n");
                btnOk.setMinHeight(28);
                btnOk.setMaxHeight(28);
                vBox.setMinWidth(398);
                vBox.setMaxWidth(398);
                vBox.getChildren().addAll(textTitle, textMessage, hBox);
                // The shared layout is cleared first, so a new alert replaces the previous content
                // instead of stacking under it.
                dialogLay.getChildren().clear();
                dialogLay.getChildren().addAll(vBox);
                dialog.setTransitionType(JFXDialog.DialogTransition.CENTER);
                // Shown over mainStackpane with a centered transition, and the OK button only
                // closes it.
                dialog.show(mainStackpane);
                btnOk.setOnAction(event -> {
                    dialog.close();
                });
            } catch (JSONException ex) {
                Logger.getLogger(LoginViewController.class.getName()).log(Level.SEVERE, null, ex);
            }

        });

    }

    /**
     * Fades the field to opacity 0 over 50 ms and swaps in the message at that point. The nested
     * Timeline, started from that KeyFrame's handler, then fades it back to 1 over another 50 ms,
     * so the text changes while the field is invisible.
     */
    private void displyMessage(TextField labelMessageEmail, String message) {
        DoubleProperty opacity = labelMessageEmail.opacityProperty();
        Timeline fade = new Timeline(
                new KeyFrame(Duration.ZERO, new KeyValue(opacity, 1.0)),
                new KeyFrame(new Duration(50), (ActionEvent t) -> {
                    labelMessageEmail.setText(message);
                    Timeline fadeIn1 = new Timeline(
                            new KeyFrame(Duration.ZERO, new KeyValue(opacity, 0.0)),
                            new KeyFrame(new Duration(50), new KeyValue(opacity, 1.0)));
                    fadeIn1.play();

                }, new KeyValue(opacity, 0.0)));
        fade.play();

    }

    /**
     * Collection.removeAll drops every occurrence of both style classes, not just the first one.
     */
    public void removeAllStyle(Node n) {
        n.getStyleClass().removeAll("text-field", "text-field-warning");
    }

}
