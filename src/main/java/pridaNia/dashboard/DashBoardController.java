/*
 * Runs the agent's chat dashboard: a JavaFX controller that polls a REST server every 5 s, keeps
 * the screen in step with the server, and sends the agent's messages and files. Recent chats,
 * visiting users, online and offline requests, chat history and the open conversation are all kept
 * this way. currentState picks what each poll fetches: agent-wide data in recent, the open
 * session's messages in session. chatSessionId and currentUser say which chat the detail pane and
 * message box belong to. Each list is an ArrayList that a response replaces; it is copied into an
 * ObservableList and set on a ListProperty bound to its ListView, mostly inside Platform.runLater.
 * Conversation and history rows go through dataBaseHelper, and sent messages are shown before the
 * server answers and then given their server id. initialize must run first, since it binds the
 * lists and starts the timer that logoutUser cancels.
 */
package pridaNia.dashboard;

import com.g_axon.pridaNia.chatscreen.detail.Page;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;
import com.jfoenix.controls.JFXSpinner;

import pridaNia.ControlledScreen;
import pridaNia.PridaNia;
import pridaNia.LoginViewController;
import pridaNia.ScreensController;
import pridaNia.notification.Notifications;
import pridaNia.notification.TrayNotification;
import pridaNia.notification.animation.Animations;
import pridaNia.utill.AppData;
import pridaNia.utill.AsyncTask;
import pridaNia.utill.DataBaseHelper;
import pridaNia.utill.DoubleTransition;
import pridaNia.utill.ImageLoader;
import pridaNia.utill.RestClient;
import pridaNia.utill.datamodel.AgentDataResponse;
import pridaNia.utill.datamodel.CannedMessage;
import pridaNia.utill.datamodel.ChatDetailResponse;
import pridaNia.utill.datamodel.ChatListData;
import pridaNia.utill.datamodel.ChatListResponse;
import pridaNia.utill.datamodel.ChatMessageData;
import pridaNia.utill.datamodel.LanuageData;
import pridaNia.utill.datamodel.OfflineData;
import pridaNia.utill.datamodel.OfflineResponse;
import pridaNia.utill.datamodel.OnlineData;
import pridaNia.utill.datamodel.ResponseResult;
import pridaNia.utill.datamodel.SendChatResponse;
import pridaNia.utill.datamodel.ServerTimeResponse;
import pridaNia.utill.datamodel.Settings;
import pridaNia.utill.datamodel.VisitingUserData;
import pridaNia.utill.datamodel.en.ConversationType;
import pridaNia.utill.datamodel.en.CurrentState;
import pridaNia.utill.datamodel.en.NotificationType;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollBar;
import javafx.scene.control.SingleSelectionModel;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Background;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Circle;
import javafx.scene.text.Font;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.util.Duration;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * FXML Controller class
 */
public class DashBoardController implements Initializable, ControlledScreen {

    /**
     * Screen switcher given by setScreenParent; logoutUser uses it to load and show the login
     * screen, so it must be set before logout.
     */
    private ScreensController myController;
    /**
     * Raw recent-chat rows, replaced whole by each agent-data or conversation response; row
     * positions here match the list view because objRecentChatUserList is always rebuilt from this
     * list.
     */
    private ArrayList<ChatListData> recentChatUserList = new ArrayList();
    private ArrayList<VisitingUserData> visitingUserList = new ArrayList();
    /**
     * Bound to listViewRecentUsers' items in prepareRecentUserList, so setting a new
     * ObservableList replaces the rows; its size also drives the list's preferred height.
     */
    private final ListProperty<ChatListData> recentChatUserListProperty = new SimpleListProperty<>();
    /**
     * Bound to listViewVisitingUsers' items; like the recent property, its size sets the list's
     * preferred height.
     */
    private final ListProperty<VisitingUserData> visitingUserListProperty = new SimpleListProperty<>();
    private ArrayList<ChatListData> historyChatUserList = new ArrayList();
    /**
     * Bound to listViewHistory's items in prepareHistoryUserList; showData and
     * prepareHistoryUserList set it from the database's history rows.
     */
    private final ListProperty<ChatListData> historyChatUserListProperty = new SimpleListProperty<>();
    /**
     * Static so the static XListCellConversation can read it to find a message's neighbours; every
     * instance of this controller shares it.
     */
    private static ArrayList<ChatMessageData> conversationList = new ArrayList();
    /**
     * Bound to listViewConversation's items; every change to the conversation is published by
     * building a new ObservableList and setting it here.
     */
    private final ListProperty<ChatMessageData> conversationListProperty = new SimpleListProperty<>();
    private ArrayList<OnlineData> onlineList = new ArrayList();
    /**
     * Bound to listViewOnlineRequest in prepareOnlineRequestList.
     */
    private final ListProperty<OnlineData> onlineListProperty = new SimpleListProperty<>();
    private ArrayList<OfflineData> offlineList = new ArrayList();
    /**
     * Bound to listViewOfflineRequest in prepareOfflineRequestList.
     */
    private final ListProperty<OfflineData> offlineListProperty = new SimpleListProperty<>();

    @FXML
    private ToggleButton toggleUser;
    @FXML
    private Label lableLogout;
    @FXML
    private Label labelOpenChatCount;
    @FXML
    private Label labelVisitingChatCount;
    @FXML
    private Label labelPanel;
    @FXML
    private Label labelIPAddress;
    @FXML
    private Label labelEmail;
    @FXML
    private Label labelUploading;
    @FXML
    private Tab tabOpenChat;
    @FXML
    private Tab tabChatHistory;
    @FXML
    private HBox hboxBtn;
    @FXML
    private Label labelImagePlaceHolderProfilePic;
    @FXML
    private Label labelImagePlaceHolder;
    @FXML
    private Label lableCurrentUserName;
    @FXML
    private ImageView imageViewTypingStaus;
    @FXML
    private ImageView imageViewStatus;
    @FXML
    private ListView<ChatListData> listViewRecentUsers;
    @FXML
    private ListView<ChatMessageData> listViewConversation;
    @FXML
    private HBox hBoxWaiting;
    @FXML
    private HBox hboxMessageBox;
    @FXML
    private Button buttonForwardChat;
    @FXML
    private Button buttonCloseChat;
    @FXML
    private ListView<VisitingUserData> listViewVisitingUsers;
    @FXML
    private ListView<ChatListData> listViewHistory;
    @FXML
    private ListView<OnlineData> listViewOnlineRequest;
    @FXML
    private ListView<OfflineData> listViewOfflineRequest;
    @FXML
    private ListView<Page> listViewPages;
    @FXML
    private ImageView imageViewCurrentUser;
    @FXML
    private Label lableLoginUserName;
    @FXML
    private Button btnOfflineCounter;
    @FXML
    private Button btnOnlineCounter;
    @FXML
    private JFXSpinner jfxSpinner;
    @FXML
    private SplitPane splitPane;
    @FXML
    private ImageView imageViewLoginUser;
    @FXML
    private TextArea textAreaWriteComment;
    @FXML
    private TabPane tabPaneChatUser;

    /**
     * Local time in ms plus timeDiff, taken when a message or file is sent; it orders the message
     * and is the key setMessageId uses to find it again when the server replies.
     */
    private long sortOrder = 0L;
    /**
     * Starts at -1; 0 means no chat session (visitor chats and the request views), above 0 it is
     * the open session's id. getConversationList asks the server only when it is above 0, and
     * submitComment posts as a visitor message only when it is exactly 0.
     */
    private int chatSessionId = -1;
    /**
     * These start as copies of the empty lists above and are replaced each time their source list
     * changes; the notification checks compare the previous copy with the new one.
     */
    private ObservableList<ChatMessageData> objConversationList = FXCollections.observableArrayList(conversationList);
    private ObservableList< ChatListData> objRecentChatUserList = FXCollections.observableArrayList(recentChatUserList);
    private ObservableList<VisitingUserData> objVisitingUserList = FXCollections.observableArrayList(visitingUserList);
    private ObservableList<OnlineData> objOnlineList = FXCollections.observableArrayList(onlineList);
    private ObservableList<OfflineData> objOfflineList = FXCollections.observableArrayList(offlineList);
    /**
     * Set false when the open session disappears from the recent list, which makes showData reload
     * history rows from the database; acceptedNewOnlineRequest sets it back to true.
     */
    private boolean recent = true;
    /**
     * Together with isOfflineRequest, records which request panel is showing; showData republishes
     * only the list whose flag is set.
     */
    private boolean isOnlineRequest = false;
    /**
     * Id of the newest message the last conversation reply held; it is reset to 0 before each
     * request whose refresh flag is false.
     */
    private int lastId = 0;
    /**
     * Decremented in acceptedNewOnlineRequest; the online button shows it only while it is above
     * 0.
     */
    private int objOnlineListCounter = 0;
    /**
     * Grows by how much the offline list grew each time generateNotificationNewOfflineRequest sees
     * it grow, e.g. from 3 to 5 rows adds 2.
     */
    private int objOfflineListCounter = 0;
    private ObservableList<ChatListData> objHistoryChatUserList;
    private boolean isOfflineRequest = false;
    /**
     * Server clock minus local clock in ms, 0 until getServerTimeDifference succeeds; adding it to
     * local time gives sort orders in server time.
     */
    private long timeDiff = 0;
    private final DataBaseHelper dataBaseHelper = new DataBaseHelper();
    /**
     * The person shown in the detail pane: the agent after showAppUser, a chat, visitor or history
     * entry once one is picked, and null in the request views. setCurrentSelectedUser reads it
     * when its queued task runs.
     */
    private ChatListData currentUser;
    /**
     * Set just before each showNotification call; a tray click reads the field when the click
     * happens, so it follows the latest notification shown.
     */
    private NotificationType notificationType = NotificationType.online;
    /**
     * Static so XListCellPages can read it; history mode is passed to the visited-page rows.
     */
    static ConversationType conversationType = ConversationType.visitor;
    /**
     * Chat opened when a new-message notification is clicked; set by the two new-message
     * notification methods.
     */
    private ChatListData notificationUser;
    @FXML
    private JFXDialog dialog;
    @FXML
    private JFXDialogLayout dialogLay;
    @FXML
    private StackPane mainStackpane;
    @FXML
    private ImageView imageViewCannedMessage;
    @FXML
    private ImageView imageViewFile;
    @FXML
    private Label labelOtherDetail;
    @FXML
    private Label labelRecentlyVisited;
    @FXML
    private Label labelTime;
    @FXML
    private Label lableCurrentUserAddress;
    @FXML
    private HBox hboxMail;
    @FXML
    private HBox hboxLocation;
    @FXML
    private HBox hboxPage;
    @FXML
    private HBox hboxTime;
    /**
     * Recent-chat row captured when the forward dialog opens or a close is confirmed;
     * closeCurrentChat and confirmClose move that row to history.
     */
    private ChatListData forwardChatDat;
    /**
     * Static copy of mainStackpane, set in initialize, so the static conversation cell can hand it
     * to the message cell designs.
     */
    private static StackPane stackPane;
    /**
     * Keeps the timer from starting a second agent-data request while one is pending; the success,
     * failure and exception paths each clear it.
     */
    private boolean getAgentDataRequestInProgress = false;
    /**
     * Same guard for conversation requests; a poll that finds it set does nothing.
     */
    private boolean conversationReqInProgress = false;
    /**
     * What the poll fetches: recent loads agent-wide data, session loads the open chat's messages,
     * and any other state fetches nothing.
     */
    private CurrentState currentState = CurrentState.recent;
    /**
     * Created in startTimer; polling and the server-time retries both run on it, so cancelling it
     * at logout ends both.
     */
    private Timer timer;
    /**
     * Gate for history paging: cleared when the scroll bar hits the bottom and a page is asked
     * for, and set again when the answer or failure arrives.
     */
    boolean needToFetchClosedUser = true;
    /**
     * Makes sure the history scroll listener is added only once, however often
     * prepareHistoryUserList runs.
     */
    boolean historyPagingHooked = false;
    final FileChooser fileChooser = new FileChooser();
    /**
     * File picked for the current upload; uploadFile reads it on its background thread and again
     * when the reply arrives.
     */
    File fileUpload;
    /**
     * Whether the user-info side of the split pane is open; showUserInfo only animates when it is
     * false.
     */
    boolean showing = true;
    /**
     * Visited pages of currentUser, shown newest first in listViewPages.
     */
    ArrayList<Page> pages = new ArrayList<>();
    int replyId = 0;
    NotificationController notificationController;

    /**
     * Sets up the screen in order. The labels are translated, the agent is shown as the current
     * user, and the list bindings and cell factories are queued for the FX thread. The first
     * history page is requested, the 5 s poll is started and the server clock offset is measured.
     * Lastly the key, button and file handlers are wired up.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Set before any conversation cell renders, because the static cell class reads this copy.
        stackPane = mainStackpane;
        changeLanguage();
        Font.loadFont("./resource/Raleway_Medium.ttf", 12);
        lableLoginUserName.setText(PridaNia.appData.getUserData().getDisplayName());
        showAppUser();
        // With a profile picture the image is loaded into a circle; without one the label shows
        // the first letter of the display name on the agent's colour, e.g. "maria" shows "M". An
        // empty display name would make substring(0, 1) throw.
        if (!PridaNia.appData.getUserData().getProfilePic().isEmpty()) {
            ImageLoader imageLoader = new ImageLoader();
            imageLoader.displayCircleImage(imageViewLoginUser, PridaNia.appData.getUserData().getProfilePic(), 40);
            // Circle of radius 40 centred at (40, 40), so an 80 px square label is clipped to a
            // round avatar.
            Circle glass = new Circle(40, 40, 40);
            labelImagePlaceHolderProfilePic.setClip(glass);
        } else {
            labelImagePlaceHolderProfilePic.setText(PridaNia.appData.getUserData().getDisplayName().substring(0, 1).toUpperCase());
            labelImagePlaceHolderProfilePic.setStyle("-fx-background-color: " + PridaNia.appData.getUserData().getBgColor() + "; -fx-text-fill: white;-fx-font-size:30px;");
            Circle glass = new Circle(40, 40, 40);
            labelImagePlaceHolderProfilePic.setClip(glass);
        }
        // Both calls only queue work on the FX thread, so the bindings below may be made before
        // the lists are filled.
        prepareRecentUserList();
        prepareVisitingUserList();
        // Each row counts as 65 px, so 3 recent chats give the list a preferred height of 195 px
        // and the list grows with its contents instead of scrolling.
        listViewRecentUsers.prefHeightProperty().bind(Bindings.size(recentChatUserListProperty).multiply(65));
        listViewVisitingUsers.prefHeightProperty().bind(Bindings.size(visitingUserListProperty).multiply(65));
        updateViewSettings();
        // Empty id list asks for the first history page; false lets a failure show an alert and
        // rebuilds the list when the reply comes.
        getHistoryUserList(false, new ArrayList<>());
        startTimer();
        getServerTimeDifference();
        // Enter on key press sends the message; if the box holds only a newline it is just
        // cleared. The key-release handler below clears the box again so the newline Enter types
        // is not left behind.
        textAreaWriteComment.setOnKeyPressed(event -> {
            if (event.getCode().equals(KeyCode.ENTER)) {
                if (textAreaWriteComment.getText().equalsIgnoreCase("\n")) {
                    textAreaWriteComment.setText("");
                } else {
                    submitComment();
                }
            }
        });
        textAreaWriteComment.setOnKeyReleased(event -> {
            if (event.getCode().equals(KeyCode.ENTER)) {
                textAreaWriteComment.setText("");
            }
        });
        buttonForwardChat.setOnMouseClicked((event) -> {
            showForwordRequestPopup();
        });

        imageViewCannedMessage.setOnMouseClicked((event) -> {
            showCannedMessage();
        });
        prepareHistoryUserList();
        prepareConversationList();
        // Opening a request view leaves state recent, so the poll keeps loading agent data while
        // the panel is open.
        btnOnlineCounter.setOnMouseClicked((event) -> {
            openOnlineView();
            currentState = CurrentState.recent;
        });
        btnOfflineCounter.setOnMouseClicked((event) -> {
            openOfflineView();
            currentState = CurrentState.recent;
            // refresh true skips the waiting indicator and any alert, and notification false means
            // no tray popup for this fetch.
            getOfflineRequestList(true, false);
        });

        imageViewFile.setOnMouseClicked((event) -> {
            try {
                fileChooser.setTitle(PridaNia.appData.langData.getString("text_select_file"));
                // Turns the stored extension list into glob patterns, e.g. ".png,.jpg" becomes
                // "*.png" and "*.jpg".
                FileChooser.ExtensionFilter fileExtensions = new FileChooser.ExtensionFilter(PridaNia.appData.langData.getString("text_allowed_files"), PridaNia.appData.getExtensions().replace(".", "*.").split(","));
                // The same chooser is reused, so each click adds this filter to the ones already
                // on it.
                fileChooser.getExtensionFilters().add(fileExtensions);
                File file = fileChooser.showOpenDialog(((Stage) imageViewFile.getScene().getWindow()));
                if (file != null) {
                    // The upload limit is stored in kilobytes: "2048" allows up to 2,097,152
                    // bytes, and a larger file only shows the size warning. A limit that is not a
                    // number throws NumberFormatException, which this JSONException catch does not
                    // take.
                    if (file.length() > Integer.parseInt(PridaNia.appData.getUploadSize()) * 1024) {
                        Platform.runLater(() -> {
                            labelUploading.setVisible(true);
                            try {
                                labelUploading.setText(PridaNia.appData.langData.getString("text_size_limited"));
                            } catch (JSONException ex) {
                                Logger.getLogger(DashBoardController.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        });
                    } else {
                        fileUpload = file;
                        // Computed here so the same sort order goes to the server and into the
                        // message shown when the upload succeeds.
                        sortOrder = Calendar.getInstance().getTimeInMillis() + timeDiff;
                        uploadFile(sortOrder, chatSessionId, "unread", PridaNia.appData.getUserId(), AppData.ACCESS_TOKEN);
                    }
                }
            } catch (JSONException ex) {
                Logger.getLogger(DashBoardController.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
    }

    /**
     * Shows the logged-in agent in the detail pane at start-up. The visitor-only fields are left
     * empty, and the close and forward buttons are hidden with their bar collapsed to 0 px, since
     * there is no chat to act on yet.
     */
    private void showAppUser() {
        currentUser = new ChatListData(PridaNia.appData.getUserData().getId(),
                PridaNia.appData.getUserData().getDisplayName(),
                PridaNia.appData.getUserData().getEmail(),
                "", "", "",
                PridaNia.appData.getUserData().getProfilePic(),
                "", "", 0, "",
                PridaNia.appData.getUserData().getBgColor(), "", "", "", "");
        buttonCloseChat.setVisible(false);
        buttonForwardChat.setVisible(false);
        hboxBtn.setPrefHeight(0);
        hboxBtn.setMinHeight(0);
        setCurrentSelectedUser();
    }

    /**
     * Opens the info pane only if it is closed, animating the first divider for 1000 ms starting
     * from position 1.0.
     */
    private void showUserInfo() {
        if (!showing) {
            showing = true;
            DoubleProperty dprop = splitPane.getDividers().get(0).positionProperty();
            DoubleTransition dt = new DoubleTransition(Duration.millis(1000), dprop);
            dt.setFromValue(1.0);
            dt.play();
        }
    }

    /**
     * Slides the first divider to 1.0 over 500 ms, so the pane after it shrinks to nothing;
     * showing is cleared first so showUserInfo will reopen it.
     */
    private void hideUserInfo() {
        showing = false;
        DoubleProperty dprop = splitPane.getDividers().get(0).positionProperty();
        DoubleTransition dt = new DoubleTransition(Duration.millis(500), dprop);
        dt.setToValue(1.0);
        dt.play();
    }

    /**
     * The dashboard's dialogs show without a transition: JFoenix 9 lets the animation of a
     * dialog closed just before remove the dialog shown next with it.
     */
    public void showCannedMessage() {
        try {
            FXMLLoader loadPop = new FXMLLoader(getClass().getResource("CannedMessages.fxml"));
            // All dialogs share dialog and dialogLay, so the old content is cleared before the new
            // view is added.
            dialogLay.getChildren().clear();
            dialogLay.getChildren().addAll(loadPop.<StackPane>load());
            dialog.setTransitionType(JFXDialog.DialogTransition.NONE);
            dialog.show(mainStackpane);
            // The loader's controller exists only after load(), and it is given the dialog and
            // this controller once the dialog is showing.
            CannedMessageController controller = loadPop.getController();
            controller.setInfo(dialog, this);
        } catch (IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Sets every fixed label from the loaded language data. All lookups share one try, so the
     * first missing key throws JSONException and leaves the labels after it unchanged.
     */
    private void changeLanguage() {
        try {
            labelOtherDetail.setText(PridaNia.appData.langData.getString("text_other_detail"));
            labelRecentlyVisited.setText(PridaNia.appData.langData.getString("text_visited_pages"));
            buttonCloseChat.setText(PridaNia.appData.langData.getString("btn_close_chat"));
            buttonForwardChat.setText(PridaNia.appData.langData.getString("btn_forword_chat"));
            lableLogout.setText(PridaNia.appData.langData.getString("btn_logout"));
            tabOpenChat.setText(PridaNia.appData.langData.getString("btn_online_chats"));
            tabChatHistory.setText(PridaNia.appData.langData.getString("btn_chat_history"));
            btnOnlineCounter.setText(PridaNia.appData.langData.getString("btn_online_request_s"));
            btnOfflineCounter.setText(PridaNia.appData.langData.getString("btn_offline_request_s"));
            textAreaWriteComment.setPromptText(PridaNia.appData.langData.getString("prompt_enter_message"));
        } catch (JSONException ex) {
            Logger.getLogger(DashBoardController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Plays the notification sound; audio errors are printed and do not stop the notification.
     * The stream is closed once the clip holds it, and the clip once it has played.
     */
    private void playSound() {
        try (AudioInputStream audioIn = AudioSystem.getAudioInputStream(getClass().getResource("notification.wav"))) {
            Clip clip = AudioSystem.getClip();
            // The listener closes the clip once playback stops, so each notification releases its
            // audio line.
            clip.addLineListener(event -> {
                if (event.getType() == LineEvent.Type.STOP) {
                    clip.close();
                }
            });
            clip.open(audioIn);
            clip.start();
        } catch (UnsupportedAudioFileException | IOException | LineUnavailableException | IllegalArgumentException e) {
            System.err.println(e.getMessage());
        }
    }

    /**
     * Leaving the chat view: the session id goes to 0 and currentUser to null, so no conversation
     * poll runs and nothing refers to the previous chat. The info pane is hidden before the
     * offline panel is shown.
     */
    private void openOfflineView() {
        chatSessionId = 0;
        currentUser = null;
        hideUserInfo();
        showOfflineRequest();
        prepareOfflineRequestList();
    }

    /**
     * Same reset as the offline view, then shows the online panel and rebuilds its list from the
     * last onlineList received.
     */
    private void openOnlineView() {
        hideUserInfo();
        chatSessionId = 0;
        currentUser = null;
        showOnlineRequest();
        prepareOnlineRequestList();
    }

    /**
     * Tab 0 holds the open chats and visitors; a visitor notification click brings it forward.
     */
    private void openVisitorView() {
        SingleSelectionModel<Tab> selectionModel = tabPaneChatUser.getSelectionModel();
        selectionModel.select(0);
    }

    /**
     * Shows the chat header parts and hides both request panels; the info pane opens only if it
     * was closed.
     */
    private void showChatView() {
        showUserInfo();
        imageViewCurrentUser.setVisible(true);
        labelImagePlaceHolder.setVisible(true);
        imageViewStatus.setVisible(true);
        lableCurrentUserName.setVisible(true);
        toggleUser.setSelected(true);
        hideOnlineOfflineRequest();
    }

    /**
     * Measures the server clock offset into timeDiff. Any non-success reply, failure or exception
     * measures again one poll interval later, until a success arrives or the network probe fails.
     */
    private void getServerTimeDifference() {
        // The probe opens a connection on the calling thread; with no network nothing is sent and
        // no retry is scheduled.
        if (isNetworkAvailable()) {
            try {
                Call<ServerTimeResponse> call = new RestClient(AppData.BASE_URL).get().getServerTime();
                call.enqueue(new Callback<ServerTimeResponse>() {
                    @Override
                    public void onResponse(Response<ServerTimeResponse> retrofitResponse, Retrofit retrofit) {
                        ServerTimeResponse response = retrofitResponse.body();
                        if (response != null && response.getResult().equalsIgnoreCase("success")) {
                            // Offset is server ms minus local ms at the moment the reply is
                            // handled: a server value of 10,500 read when the local clock says
                            // 10,000 gives 500, so later sort orders run 500 ms ahead of the local
                            // clock.
                            timeDiff = response.getMilliseconds() - Calendar.getInstance().getTimeInMillis();
                        }else{
                            retryServerTimeDifference();
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        retryServerTimeDifference();
                    }
                });
            } catch (Exception e) {
                retryServerTimeDifference();
            }

        }

    }

    /**
     * Runs getServerTimeDifference on the poll timer after 5 s, so logging out also ends the
     * retries.
     */
    private void retryServerTimeDifference() {
        try {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    getServerTimeDifference();
                }
            }, 5000);
        } catch (IllegalStateException e) {
            // the timer was cancelled at logout
        }
    }

    /**
     * Marks the online panel as the one showing, so showData republishes only the online list.
     */
    private void showOnlineRequest() {
        isOnlineRequest = true;
        isOfflineRequest = false;
        listViewOfflineRequest.setVisible(false);
        listViewOnlineRequest.setVisible(true);
    }

    /**
     * Uploads fileUpload as a multipart POST on a background thread, then, on success, copies it
     * into Downloads/pridaNia under the server's file name and appends it to the conversation.
     * fileUpload is a field, so a second selection before this finishes changes which file is
     * copied.
     */
    private void uploadFile(long shortOrder, int chatSessionId, String messageStatus, int senderId, String accessToken) {
        AsyncTask async = new AsyncTask() {
            @Override
            public void onPreExecute() {
                // Runs before the background work; the label update is queued on the FX thread.
                Platform.runLater(() -> {
                    try {
                        labelUploading.setVisible(true);
                        labelUploading.setText(PridaNia.appData.langData.getString("text_select_file"));
                    } catch (JSONException ex) {
                        Logger.getLogger(DashBoardController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                });

            }

            @Override
            public String doInbackGround() {
                // A new client per upload; the finally block shuts its connections down.
                HttpClient httpclient = new DefaultHttpClient();
                try {
                    httpclient.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
                    // The token goes in the query string and the other fields in the multipart
                    // body.
                    HttpPost httppost = new HttpPost(AppData.BASE_URL + "?d=desktop&c=chat&m=upload_file&token=" + accessToken);
                    MultipartEntity mpEntity = new MultipartEntity();
                    ContentBody contentFile = new FileBody(new File(fileUpload.getAbsolutePath()));
                    mpEntity.addPart("shared_file", contentFile);
                    try {
                        // The content type is probed from the local file; if probing or building
                        // that part throws, the filetype part is left out and the upload goes on.
                        String fileType = Files.probeContentType(fileUpload.toPath());
                        mpEntity.addPart("filetype", new StringBody(fileType));
                    } catch (Exception e) {
                        System.err.println("Exception: " + e.getMessage());
                    }
                    // Each field is sent as a plain-text part, e.g. sort order 1005 and session 42
                    // are sent as the strings "1005" and "42".
                    mpEntity.addPart("sort_order", new StringBody(String.valueOf(shortOrder), ContentType.TEXT_PLAIN));
                    mpEntity.addPart("chat_session_id", new StringBody(String.valueOf(chatSessionId), ContentType.TEXT_PLAIN));
                    mpEntity.addPart("message_status", new StringBody(messageStatus, ContentType.TEXT_PLAIN));
                    mpEntity.addPart("sender_id", new StringBody(String.valueOf(senderId), ContentType.TEXT_PLAIN));
                    mpEntity.addPart("filesize", new StringBody(String.valueOf(fileUpload.length()), ContentType.TEXT_PLAIN));
                    mpEntity.addPart("filename", new StringBody(fileUpload.getName(), ContentType.TEXT_PLAIN));
                    httppost.setEntity(mpEntity);
                    // the request URI carries the access token, so only the method is logged
                    System.out.println("executing request " + httppost.getMethod());
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity resEntity = response.getEntity();
                    String result = EntityUtils.toString(resEntity);
                    System.out.println("Result: " + result);
                    if (resEntity != null) {
                        resEntity.consumeContent();
                    }
                    // The raw response text goes to onpostExecute, which reads it as JSON.
                    return result;
                } catch (IOException | ParseException ex) {
                    System.out.println("Exception occured: " + ex.getMessage());
                    // On an I/O or parse error the empty string goes on; reading it as JSON then
                    // throws JSONException in onpostExecute, which is logged, so the upload label
                    // is just hidden.
                    return "";
                } finally {
                    // The client is created per upload and shut down once it has answered or
                    // failed.
                    httpclient.getConnectionManager().shutdown();
                }
            }

            @Override
            public void onpostExecute(Object result) {
                // The reply is handled on the FX thread because it changes the label and the
                // conversation list.
                Platform.runLater(() -> {
                    labelUploading.setVisible(false);
                    try {
                        JSONObject jsnobject = new JSONObject(String.valueOf(result));
                        // Only a "success" result copies the file and adds the message; any other
                        // result just hides the upload label.
                        if (jsnobject.getString("result").equalsIgnoreCase("success")) {
                            // All three branches build the same path, so the folder is
                            // Downloads/pridaNia under the user home on every OS, where the file
                            // cells look for a local copy.
                            String userHomePath = System.getProperty("user.home") + File.separatorChar + "Downloads" + File.separator + "pridaNia" + File.separator;
                            if (System.getProperty("os.name").startsWith("Windows")) {
                                userHomePath = System.getProperty("user.home") + File.separatorChar + "Downloads" + File.separator + "pridaNia" + File.separator;
                            } else if (System.getProperty("os.name").startsWith("mac")) {
                                userHomePath = System.getProperty("user.home") + File.separatorChar + "Downloads" + File.separator + "pridaNia" + File.separator;
                            }
                            // The local copy is named after the last part of the path in the
                            // server's chat_message URL, e.g. a path "/uploads/ab12.pdf" gives
                            // "ab12.pdf".
                            String fileName = FilenameUtils.getName(new URL(jsnobject.getString("chat_message")).getPath());
                            File dest = new File(userHomePath + fileName);
                            FileUtils.copyFile(fileUpload.getAbsoluteFile(), dest);
                            // File details stored with the message as a small JSON text built by
                            // hand: local file name, probed type and size in bytes.
                            String metaDta = "{\"filename\":\"" + fileUpload.getName() + "\"," + "\"filetype\":\"" + Files.probeContentType(fileUpload.toPath()) + "\"," + "\"filesize\":\"" + fileUpload.length() + "\"}";
                            // The new file message uses the server's message_id and this upload's
                            // session id, so it needs no setMessageId step.
                            conversationList.add(new ChatMessageData(jsnobject.getInt("message_id"), sortOrder, PridaNia.appData.getUserData().getDisplayName(), PridaNia.appData.getUserData().getProfilePic(), jsnobject.getString("chat_message"), "unread", PridaNia.appData.getUserId(), chatSessionId, "file", metaDta, PridaNia.appData.getUserData().getBgColor(), new ArrayList<>()));
                            objConversationList = FXCollections.observableArrayList(
                                    conversationList);
                            conversationListProperty.set(objConversationList);
                        }
                    } catch (JSONException | IOException ex) {
                        System.out.println("Exception occured: " + ex.getMessage());
                    }
                });
            }
        };
        async.execute();
    }

    /**
     * Hides both request panels and clears both flags, so showData republishes neither request
     * list.
     */
    private void hideOnlineOfflineRequest() {
        isOnlineRequest = false;
        isOfflineRequest = false;
        listViewOfflineRequest.setVisible(false);
        listViewOnlineRequest.setVisible(false);
    }

    /**
     * Polls every 5000 ms, starting 5 s after start-up. The task runs on the Timer thread, not the
     * FX thread, so the text area is changed through Platform.runLater. While offline, the text
     * area is made read-only and no data is fetched.
     */
    private void startTimer() {
        Calendar firstRunCalendar = Calendar.getInstance();
        firstRunCalendar.add(Calendar.SECOND, 5);
        Date firstRun = firstRunCalendar.getTime();
        TimerTask timeTask = new TimerTask() {
            @Override
            public void run() {
                if (isNetworkAvailable()) {
                    Platform.runLater(() -> textAreaWriteComment.setEditable(true));
                    getData();
                } else {
                    Platform.runLater(() -> textAreaWriteComment.setEditable(false));
                }
            }
        };
        // The timer is created here, so retryServerTimeDifference and logoutUser use it only after
        // startTimer has run.
        timer = new Timer();
        timer.scheduleAtFixedRate(timeTask, firstRun, 5000);
    }

    /**
     * Picks the fetch for one poll from currentState; a null state or any state other than recent
     * or session fetches nothing.
     */
    private void getData() {
        if (null != currentState) {
            switch (currentState) {
                case recent:
                    getAgentData(false);
                    break;
                case session:
                    getConversationList(false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Fetches agent-wide data (recent chats, visiting users, online requests and the offline
     * count) and updates all of them. refresh true hides errors and checks for new messages even
     * while the window has focus.
     */
    private void getAgentData(boolean refresh) {
        System.err.println("getAgentData");
        // A pending request or no network skips this tick; the next tick tries again.
        if (!getAgentDataRequestInProgress && isNetworkAvailable()) {
            try {
                // Set before the call so the next timer tick cannot start a second request.
                getAgentDataRequestInProgress = true;
                Call<AgentDataResponse> call = new RestClient(AppData.BASE_URL).get().getAgentData(PridaNia.appData.getUserId(), AppData.ACCESS_TOKEN);
                call.enqueue(new Callback<AgentDataResponse>() {
                    @Override
                    public void onResponse(Response<AgentDataResponse> retrofitResponse, Retrofit retrofit) {
                        AgentDataResponse agentDataResponse = retrofitResponse.body();
                        if (agentDataResponse != null && agentDataResponse.getResult().equalsIgnoreCase("success")) {
                            if (agentDataResponse.getRecentChatList() != null) {
                                // List and label changes are queued on the FX thread; the code
                                // after this block runs before that work does.
                                Platform.runLater(() -> {
                                    try {
                                        // Compares list references, not contents, then reads the
                                        // reply's recent list into the field and the open-chat
                                        // count label, e.g. 3 chats gives the label text followed
                                        // by "(3)".
                                        if (recentChatUserList != agentDataResponse.getRecentChatList()) {
                                            recentChatUserList = agentDataResponse.getRecentChatList();
                                            labelOpenChatCount.setText(PridaNia.appData.langData.getString("text_open_chats") + "(" + recentChatUserList.size() + ")");
                                            // If the open session is still in the new list,
                                            // currentUser is refreshed from it so the detail pane
                                            // shows the newest data.
                                            if (getRecentUserSelectedItem() != -1) {
                                                currentUser = recentChatUserList.get(getRecentUserSelectedItem());
                                                setCurrentSelectedUser();
                                            }
                                            objRecentChatUserList = FXCollections.observableArrayList(recentChatUserList);
                                            recentChatUserListProperty.set(objRecentChatUserList);
                                            // The row matching chatSessionId is selected again,
                                            // since a new item list loses the old selection.
                                            listViewRecentUsers.getSelectionModel().select(getRecentUserSelectedItem());
                                        }
                                        if (visitingUserList != agentDataResponse.getVisitingUserList()) {
                                            visitingUserList = agentDataResponse.getVisitingUserList();

                                            // With no visitors the count label is hidden;
                                            // otherwise it shows the count.
                                            if (visitingUserList.isEmpty()) {
                                                labelVisitingChatCount.setVisible(false);
                                            } else {
                                                labelVisitingChatCount.setVisible(true);
                                                labelVisitingChatCount.setText(PridaNia.appData.langData.getString("text_other_online_visitor") + "(" + visitingUserList.size() + ")");
                                                // A visitor notification fires only while the window
                                                // lacks focus and the list grew, e.g. 2 visitors
                                                // before and 3 now gives a popup naming 3.
                                                if (!PridaNia.appData.getStage().isFocused()) {
                                                    ObservableList<VisitingUserData> oldVisitingList = objVisitingUserList;
                                                    objVisitingUserList = FXCollections.observableArrayList(visitingUserList);
                                                    if (oldVisitingList.size() < objVisitingUserList.size()) {
                                                        Platform.runLater(() -> {
                                                            generateNotificationForNewVisitor(oldVisitingList, objVisitingUserList);
                                                        });
                                                    }
                                                }
                                            }
                                            // The selected-visitor lookup also asks the server to
                                            // drop every visitor that already has a chat session,
                                            // on each call.
                                            if (getVisitingUserSelectedItem() != -1) {
                                                VisitingUserData visitingData = visitingUserList.get(getVisitingUserSelectedItem());
                                                // The selected visitor becomes a ChatListData with
                                                // blank profile picture and department and 0 unread,
                                                // so the detail pane can show it like a chat.
                                                currentUser = new ChatListData(visitingData.getId(), visitingData.getName(), visitingData.getEmail(), visitingData.getIpAddress(), visitingData.getPanelName(), visitingData.getPanelAddress(), "", visitingData.getChatMessage(), "", 0, visitingData.getLocation(), visitingData.getBgColor(), visitingData.getSiteName(), visitingData.getSiteUrl(), visitingData.getMetaData(), visitingData.getStartTime());
                                                setCurrentSelectedUser();
                                            }
                                            objVisitingUserList = FXCollections.observableArrayList(visitingUserList);
                                            visitingUserListProperty.set(objVisitingUserList);
                                            listViewVisitingUsers.getSelectionModel().select(getVisitingUserSelectedItem());
                                        }
                                    } catch (JSONException ex) {
                                        Logger.getLogger(DashBoardController.class.getName()).log(Level.SEVERE, null, ex);
                                    }
                                });
                            }
                            // Checks for new messages only when the window lacks focus or refresh
                            // is true, and only if there were rows before.
                            if (!PridaNia.appData.getStage().isFocused() || refresh) {
                                ObservableList<ChatListData> oldList = objRecentChatUserList;
                                objRecentChatUserList = FXCollections.observableArrayList(recentChatUserList);
                                if (oldList.size() > 0) {
                                    Platform.runLater(() -> {
                                        generateNotificationInAgentNewMessage(oldList, objRecentChatUserList);
                                    });
                                }
                            }
                            // onlineList is replaced only when the number of requests changed; a
                            // reply with the same count but other requests leaves it unchanged.
                            if (agentDataResponse.getOnlineRequest() != null && onlineList.size() != agentDataResponse.getOnlineRequest().size()) {
                                onlineList = agentDataResponse.getOnlineRequest();
                                prepareOnlineRequestList();
                                Platform.runLater(() -> {
                                    try {
                                        // A positive new-request count notifies and puts the count
                                        // before the label, e.g. 2 shows "2 " and the label text.
                                        if (agentDataResponse.getNewRequest() > 0) {
                                            generateNotificationNewOnlineRequest(onlineList);
                                            btnOnlineCounter.setText(agentDataResponse.getNewRequest() + " " + PridaNia.appData.langData.getString("btn_online_request_s"));
                                        } else {
                                            btnOnlineCounter.setText(PridaNia.appData.langData.getString("btn_online_request_s"));
                                        }
                                    } catch (JSONException ex) {
                                        Logger.getLogger(DashBoardController.class.getName()).log(Level.SEVERE, null, ex);
                                    }
                                });
                            }
                            Platform.runLater(() -> {
                                try {
                                    // Same format for the offline counter, with the plain label
                                    // once the count is 0.
                                    if (agentDataResponse.getOfflineRequestsCounter() > 0) {
                                        btnOfflineCounter.setText(agentDataResponse.getOfflineRequestsCounter() + " " + PridaNia.appData.langData.getString("btn_offline_request_s"));
                                    } else {
                                        btnOfflineCounter.setText(PridaNia.appData.langData.getString("btn_offline_request_s"));
                                    }
                                } catch (JSONException ex) {
                                    Logger.getLogger(DashBoardController.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            });
                        } else if (!refresh && agentDataResponse != null) {
                            showAlert(agentDataResponse.getError());
                        }
                        Platform.runLater(() -> {
                            hBoxWaiting.setVisible(false);
                        });
                        // Cleared on every reply so the next tick may ask again.
                        getAgentDataRequestInProgress = false;
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        getAgentDataRequestInProgress = false;
                    }
                });
            } catch (Exception ex) {
                if (!refresh) {
                    showAlert(ex.getMessage());
                }
                getAgentDataRequestInProgress = false;
            }
        }
    }

    /**
     * Tells the server the offline request is accepted. Only a non-success result shows an alert,
     * and a network failure is ignored.
     */
    public void acceptOfflineMessage(int requestId) {
        if (isNetworkAvailable()) {
            try {
                Call<ResponseResult> call = new RestClient(AppData.BASE_URL).get().acceptOfflineMessage(requestId, AppData.ACCESS_TOKEN);
                call.enqueue(new Callback<ResponseResult>() {
                    @Override
                    public void onResponse(Response<ResponseResult> retrofitResponse, Retrofit retrofit) {
                        ResponseResult responseResult = retrofitResponse.body();
                        if (!responseResult.getResult().equalsIgnoreCase("success")) {
                            showAlert(responseResult.getError());
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                    }
                });
            } catch (Exception e) {
                showAlert(e.getMessage());
            }
        }
    }

    /**
     * Fetches the open session's messages and the agent-wide lists in one request. It also decides
     * whether the session ended, stores new messages, updates the typing and online indicators and
     * turns input off for sessions no longer active.
     */
    private void getConversationList(boolean refresh) {
        System.err.println("getConversationList");
        if (!conversationReqInProgress && isNetworkAvailable()) {
            try {
                if (!refresh) {
                    lastId = 0;
                }
                // Sessions at 0 or below send nothing, and the in-progress flag stays clear.
                if (chatSessionId > 0) {
                    conversationReqInProgress = true;
                    // The typing flag is 1 when the agent's message box holds any text, else 0.
                    Call<ChatDetailResponse> call = new RestClient(AppData.BASE_URL).get().getChatDetail(chatSessionId, lastId, PridaNia.appData.getUserId(), textAreaWriteComment.getText().isEmpty() ? 0 : 1, AppData.ACCESS_TOKEN);
                    call.enqueue(new Callback<ChatDetailResponse>() {
                        @Override
                        public void onResponse(Response<ChatDetailResponse> retrofitResponse, Retrofit retrofit) {
                            ChatDetailResponse conversationData = retrofitResponse.body();
                            // An error status has no body: the poll ends here and the next tick
                            // asks again.
                            if (conversationData == null) {
                                conversationReqInProgress = false;
                                return;
                            }
                            if (conversationData.getResult().equalsIgnoreCase("success")) {
                                if (conversationData.getRecentChatList() != null) {
                                    Platform.runLater(() -> {
                                        // An empty recent list means the open session is over. The
                                        // row moves to history, the state goes back to recent and
                                        // the history tab is selected; recent false makes showData
                                        // reload history from the database.
                                        if (conversationData.getRecentChatList().isEmpty()) {
                                            currentState = CurrentState.recent;
                                            recent = false;
                                            removeFromRecentChat(currentUser);
                                            getHistoryUserList(false, new ArrayList<>());
                                            SingleSelectionModel<Tab> selectionModel = tabPaneChatUser.getSelectionModel();
                                            selectionModel.select(1);
                                        } else if (recentChatUserList.size() > conversationData.getRecentChatList().size()) {
                                            getHistoryUserList(false, new ArrayList<>());
                                        }
                                        try {
                                            labelOpenChatCount.setText(PridaNia.appData.langData.getString("text_open_chats") + "(" + conversationData.getRecentChatList().size() + ")");
                                        } catch (JSONException ex) {
                                            Logger.getLogger(DashBoardController.class.getName()).log(Level.SEVERE, null, ex);
                                        }
                                        // Before the list is replaced, it is compared with the
                                        // reply to find a chat whose unread count rose, and that
                                        // chat's message is notified.
                                        if (recentChatUserList != conversationData.getRecentChatList()) {
                                            generateNotificationNewMessage(getNotificationMessage(conversationData.getRecentChatList()));
                                            recentChatUserList = conversationData.getRecentChatList();
                                            if (getRecentUserSelectedItem() != -1) {
                                                currentUser = recentChatUserList.get(getRecentUserSelectedItem());
                                                setCurrentSelectedUser();
                                            }
                                            objRecentChatUserList = FXCollections.observableArrayList(recentChatUserList);
                                            recentChatUserListProperty.set(objRecentChatUserList);
                                            listViewRecentUsers.getSelectionModel().select(getRecentUserSelectedItem());
                                        }
                                    });
                                }
                                // Handles online requests just as getAgentData does.
                                if (conversationData.getOnlineRequest() != null && onlineList.size() != conversationData.getOnlineRequest().size()) {
                                    onlineList = conversationData.getOnlineRequest();
                                    prepareOnlineRequestList();
                                    Platform.runLater(() -> {
                                        try {
                                            if (conversationData.getNewRequest() > 0) {
                                                generateNotificationNewOnlineRequest(onlineList);
                                                btnOnlineCounter.setText(conversationData.getNewRequest() + " " + PridaNia.appData.langData.getString("btn_online_request_s"));
                                            } else {
                                                btnOnlineCounter.setText(PridaNia.appData.langData.getString("btn_online_request_s"));
                                            }
                                        } catch (JSONException ex) {
                                            Logger.getLogger(DashBoardController.class.getName()).log(Level.SEVERE, null, ex);
                                        }
                                    });
                                }
                                Platform.runLater(() -> {
                                    try {
                                        if (visitingUserList != conversationData.getVisitingUserList()) {
                                            visitingUserList = conversationData.getVisitingUserList();
                                            if (visitingUserList.isEmpty()) {
                                                labelVisitingChatCount.setVisible(false);
                                            } else {
                                                labelVisitingChatCount.setVisible(true);
                                                labelVisitingChatCount.setText(PridaNia.appData.langData.getString("text_other_online_visitor") + "(" + visitingUserList.size() + ")");
                                                if (!PridaNia.appData.getStage().isFocused()) {
                                                    ObservableList<VisitingUserData> oldVisitingList = objVisitingUserList;
                                                    objVisitingUserList = FXCollections.observableArrayList(visitingUserList);
                                                    if (oldVisitingList.size() < objVisitingUserList.size()) {
                                                        Platform.runLater(() -> {
                                                            generateNotificationForNewVisitor(oldVisitingList, objVisitingUserList);
                                                        });
                                                    }
                                                }
                                            }
                                            if (getVisitingUserSelectedItem() != -1) {
                                                VisitingUserData visitingData = visitingUserList.get(getVisitingUserSelectedItem());
                                                currentUser = new ChatListData(visitingData.getId(), visitingData.getName(), visitingData.getEmail(), visitingData.getIpAddress(), visitingData.getPanelName(), visitingData.getPanelAddress(), "", visitingData.getChatMessage(), "", 0, visitingData.getLocation(), visitingData.getBgColor(), visitingData.getSiteName(), visitingData.getSiteUrl(), visitingData.getMetaData(), visitingData.getStartTime());
                                                setCurrentSelectedUser();
                                            }
                                            objVisitingUserList = FXCollections.observableArrayList(visitingUserList);
                                            visitingUserListProperty.set(objVisitingUserList);
                                            listViewVisitingUsers.getSelectionModel().select(getVisitingUserSelectedItem());
                                        }
                                        if (conversationData.getOfflineRequestsCounter() > 0) {
                                            btnOfflineCounter.setText(conversationData.getOfflineRequestsCounter() + " " + PridaNia.appData.langData.getString("btn_offline_request_s"));
                                        } else {
                                            btnOfflineCounter.setText(PridaNia.appData.langData.getString("btn_offline_request_s"));
                                        }
                                    } catch (JSONException ex) {
                                        Logger.getLogger(DashBoardController.class.getName()).log(Level.SEVERE, null, ex);
                                    }
                                });
                            }
                            Platform.runLater(() -> {
                                // The typing icon shows only while the message box is visible, so
                                // closed and history chats never show it.
                                if (conversationData.getTypingStatus() == 1 && hboxMessageBox.isVisible()) {
                                    imageViewTypingStaus.setVisible(true);
                                } else {
                                    imageViewTypingStaus.setVisible(false);
                                }
                            });
                            // Each new message is stored in the database; the conversation view is
                            // then rebuilt from there in the session-status block below.
                            if (conversationData.getResult().equalsIgnoreCase("success") && conversationData.getChatMessagesData() != null && !conversationData.getChatMessagesData().isEmpty()) {
                                for (ChatMessageData currentMessage : conversationData.getChatMessagesData()) {
                                    dataBaseHelper.addConversation(currentMessage.getId(), currentMessage.getName(), currentMessage.getProfilePic(), currentMessage.getBgColor(), currentMessage.getChatSessionId(), currentMessage.getSenderId(), currentMessage.getChatMessage(), currentMessage.getSortOrder(), currentMessage.getMessageType(), currentMessage.getFileMimeData(), PridaNia.appData.getUserId());
                                }
                                // lastId is the id of the reply's last message, e.g. messages 17,
                                // 18, 19 give 19.
                                lastId = conversationData.getChatMessagesData().get(conversationData.getChatMessagesData().size() - 1).getId();
                                // The lookup clears the visiting list's selection, so it runs on
                                // the FX thread.
                                Platform.runLater(() -> {
                                    if (getRecentUserSelectedItem() != -1) {
                                        currentUser = recentChatUserList.get(getRecentUserSelectedItem());
                                        setCurrentSelectedUser();
                                    }
                                });
                            } else if (!conversationData.getError().isEmpty() && !refresh) {
                                showAlert(conversationData.getError());
                            }
                            Platform.runLater(() -> {
                                // A session that is requested, forwarded or closed loses its
                                // message box and buttons and gets the offline icon. The online
                                // status set after updateConersation replaces that icon, so a
                                // closed session with status "online" ends up with the online
                                // icon.
                                if (conversationData.getSessionStatus().equalsIgnoreCase("requested") || conversationData.getSessionStatus().equalsIgnoreCase("forward") || conversationData.getSessionStatus().equalsIgnoreCase("closed")) {
                                    buttonCloseChat.setVisible(false);
                                    hboxMessageBox.setVisible(false);
                                    hboxMessageBox.setMaxHeight(10);
                                    hboxMessageBox.setMinHeight(10);
                                    buttonForwardChat.setVisible(false);
                                    hboxBtn.setPrefHeight(0);
                                    hboxBtn.setMinHeight(0);
                                    imageViewStatus.setImage(new Image(PridaNia.class.getResourceAsStream("/resource/images/status_offline.png")));
                                }
                                updateConersation();
                                if (conversationData.getOnlineStatus().equalsIgnoreCase("online")) {
                                    imageViewStatus.setImage(new Image(PridaNia.class.getResourceAsStream("/resource/images/status_online.png")));
                                } else {
                                    imageViewStatus.setImage(new Image(PridaNia.class.getResourceAsStream("/resource/images/status_offline.png")));
                                }
                            });
                            Platform.runLater(() -> {
                                hBoxWaiting.setVisible(false);
                            });
                            // Cleared last; the UI work above may still be waiting on the FX
                            // thread.
                            conversationReqInProgress = false;
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            System.err.println("Exception: " + throwable.getMessage());
                            Platform.runLater(() -> {
                                hBoxWaiting.setVisible(false);
                            });
                            conversationReqInProgress = false;
                        }
                    });
                }
            } catch (Exception ex) {
                System.err.println("Exception: " + ex.getMessage());
                Platform.runLater(() -> {
                    hBoxWaiting.setVisible(false);
                });
                if (!refresh) {
                    showAlert(ex.getMessage());
                }
                conversationReqInProgress = false;
            }
        }
    }

    /**
     * Finds the first chat whose unread count went up since the last list. The old count must be
     * above 0, so 2 then 3 is returned but 0 then 1 is not; null means nothing to notify.
     */
    private ChatListData getNotificationMessage(ArrayList<ChatListData> recentChatList) {
        for (ChatListData chatListData : recentChatList) {
            if (chatListData.getUnread() > 0) {
                int unread = getOldUnreadMessage(chatListData.getId());
                if (unread > 0 && unread < chatListData.getUnread()) {
                    return chatListData;
                }
            }
        }
        return null;
    }

    /**
     * Loads a visitor's messages by visitor id. They are shown sorted but not stored in the
     * database, because a visitor has no chat session yet.
     */
    private void getVisitingUserMessage() {
        if (isNetworkAvailable()) {
            try {
                Platform.runLater(() -> {
                    hBoxWaiting.setVisible(true);
                });
                Call<ChatDetailResponse> call = new RestClient(AppData.BASE_URL).get().getVisitingUserMessage(currentUser.getId(), AppData.ACCESS_TOKEN);
                call.enqueue(new Callback<ChatDetailResponse>() {
                    @Override
                    public void onResponse(Response<ChatDetailResponse> retrofitResponse, Retrofit retrofit) {
                        ChatDetailResponse conversationData = retrofitResponse.body();
                        if (conversationData.getResult().equalsIgnoreCase("success")) {
                            if (conversationData.getChatMessagesData() != null) {
                                Platform.runLater(() -> {
                                    // The reply's list becomes the conversation itself, so the
                                    // conversation cells group these messages.
                                    conversationList = conversationData.getChatMessagesData();
                                    Collections.sort(conversationList);
                                    objConversationList = FXCollections.observableArrayList(
                                            conversationList);
                                    conversationListProperty.set(objConversationList);
                                });
                            }
                        }
                        Platform.runLater(() -> {
                            hBoxWaiting.setVisible(false);
                        });
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        Platform.runLater(() -> {
                            hBoxWaiting.setVisible(false);
                        });
                    }
                });
            } catch (Exception ex) {
                Platform.runLater(() -> {
                    hBoxWaiting.setVisible(false);
                });
                showAlert(ex.getMessage());
            }

        }
    }

    /**
     * Republishes whichever lists the current view needs on the FX thread. The online list
     * replaces the chat views; history is reloaded from the database only after the session ended.
     */
    private void showData() {
        Platform.runLater(() -> {
            if (isOfflineRequest) {
                objOfflineList = FXCollections.observableArrayList(offlineList);
                offlineListProperty.set(objOfflineList);
            }
            if (isOnlineRequest) {
                objOnlineList = FXCollections.observableArrayList(onlineList);
                onlineListProperty.set(objOnlineList);
            } else {
                if (!recent) {
                    historyChatUserList = dataBaseHelper.getHistoryUsers();
                    objHistoryChatUserList = FXCollections.observableArrayList(historyChatUserList);
                    historyChatUserListProperty.set(objHistoryChatUserList);
                    listViewHistory.getSelectionModel().select(getHistorySelectedItem());
                }
                updateConersation();
            }
        });
    }

    /**
     * Reloads the open chat from the database when someone is selected, sorted with the messages'
     * own ordering. While the window lacks focus, a longer list than before pops a notification
     * for the newest message.
     */
    private void updateConersation() {
        if (currentUser != null) {
            conversationList = dataBaseHelper.getConversationList(chatSessionId);
            Collections.sort(conversationList);
        }
        if (!PridaNia.appData.getStage().isFocused()) {
            ObservableList<ChatMessageData> oldList = objConversationList;
            objConversationList = FXCollections.observableArrayList(conversationList);
            if (oldList.size() < objConversationList.size()) {
                Platform.runLater(() -> {
                    generateNotificationInConversationNewMessage(oldList, objConversationList);
                });
            }
        }
        // Published again even if nothing changed, so the list view always holds the current list
        // object.
        objConversationList = FXCollections.observableArrayList(conversationList);
        conversationListProperty.set(objConversationList);
    }

    /**
     * Finds the recent row for chatSessionId, or -1. A match also clears the visiting list's
     * selection, which is why callers must be on the FX thread.
     */
    private int getRecentUserSelectedItem() {
        int size = recentChatUserList.size();
        for (int i = 0; i < size; i++) {
            if (recentChatUserList.get(i).getId() == chatSessionId) {
                listViewVisitingUsers.getSelectionModel().clearSelection();
                return i;
            }
        }
        return -1;
    }

    /**
     * Walks from the end, so a later match overwrites an earlier one and the lowest index with
     * currentUser's id is returned. A match clears the recent list's selection, and every visitor
     * that already has a chat session is sent to removeVisitingUser.
     */
    private int getVisitingUserSelectedItem() {
        int size = visitingUserList.size();
        int index = -1;
        for (int i = size - 1; i >= 0; i--) {
            if (currentUser != null && visitingUserList.get(i).getId() == currentUser.getId()) {
                listViewRecentUsers.getSelectionModel().clearSelection();
                index = i;
            }
            if (visitingUserList.get(i).getChatSessionId() > 0) {
                removeVisitingUser(visitingUserList.get(i).getChatSessionId(), visitingUserList.get(i).getId(), i);
            }
        }
        return index;
    }

    /**
     * Index of the history row for chatSessionId, or -1 if none.
     */
    private int getHistorySelectedItem() {
        int size = historyChatUserList.size();
        for (int i = 0; i < size; i++) {
            if (historyChatUserList.get(i).getId() == chatSessionId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Asks for history entries not yet held, stores each in the database and rebuilds the history
     * view from it. The ids already held go with the request; refresh true skips the rebuild and
     * any alert.
     */
    private void getHistoryUserList(boolean refresh, ArrayList<String> existed) {
        if (isNetworkAvailable()) {
            try {
                Call<ChatListResponse> call = new RestClient(AppData.BASE_URL).get().getChatHistoryList(PridaNia.appData.getUserId(), existed, AppData.ACCESS_TOKEN);
                call.enqueue(new Callback<ChatListResponse>() {
                    @Override
                    public void onResponse(Response<ChatListResponse> retrofitResponse, Retrofit retrofit) {
                        ChatListResponse chatListResponse = retrofitResponse.body();
                        if (chatListResponse != null && chatListResponse.getResult().equalsIgnoreCase("success")) {
                            if (chatListResponse.getChatListData() != null) {
                                chatListResponse.getChatListData().stream().forEach((user) -> {
                                    dataBaseHelper.addHistoryVisitor(user.getId(), user.getName(), user.getEmail(), user.getIpAddress(), user.getPanelName(), user.getPanelAddress(), user.getProfilePic(), user.getDepartment(), user.getUnread(), user.getLocation(), user.getBgColor(), user.getSiteName(), user.getSiteUrl(), user.getMetaData(), user.getStartTime());
                                });
                            }
                            jfxSpinner.setVisible(false);
                            // The field holds just this page until prepareHistoryUserList reloads
                            // every row from the database.
                            historyChatUserList = chatListResponse.getChatListData();
                        }
                        // Reopens paging once the reply is in, whatever the result.
                        needToFetchClosedUser = true;
                        if (!refresh) {
                            prepareHistoryUserList();
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        needToFetchClosedUser = true;
                        // A failure calls again at once with the same arguments, with no delay,
                        // for as long as the network probe passes.
                        getHistoryUserList(refresh, existed);
                    }
                });
            } catch (Exception ex) {
                needToFetchClosedUser = true;
                if (!refresh) {
                    showAlert(ex.getMessage());
                }
            }
        }
    }

    /**
     * Shows a tray popup for the given chat and remembers it for the click; null means no chat had
     * new messages and nothing is shown.
     */
    private void generateNotificationNewMessage(ChatListData chatListData) {
        if (chatListData != null) {
            try {
                notificationType = NotificationType.newMessage;
                showNotification(PridaNia.appData.langData.getString("text_new_message") + " " + chatListData.getName(), chatListData.getChatMessage());
                notificationUser = chatListData;
            } catch (JSONException ex) {
                Logger.getLogger(DashBoardController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Shows a 4 s popup and plays the notification sound. A click is handled on the FX thread by
     * notificationType: the offline and online types open their request panels, new-message opens
     * notificationUser's chat, and visitor selects the chats tab. Every type then brings the main
     * window forward.
     */
    private void showNotification(String title, String description) {
        Notifications notification = Notifications.INFORMATION;
        TrayNotification tray = new TrayNotification();
        tray.setTitle(title);
        tray.setMessage(description);
        tray.setRectangleFill(Paint.valueOf("#2A9A84"));
        tray.setNotification(notification);
        tray.setAnimation(Animations.POPUP);
        tray.showAndDismiss(Duration.seconds(4));
        tray.getRootNode().setOnMouseClicked(event -> {
            Platform.runLater(() -> {
                System.err.println(notificationType);
                if (null != notificationType) {
                    switch (notificationType) {
                        case offline:
                            openOfflineView();
                            tray.dismiss();
                            currentState = CurrentState.recent;
                            break;
                        case newMessage:
                            if (notificationUser != null) {
                                // The notified chat becomes the open session, with its controls
                                // shown just as when its row is clicked, and its messages are
                                // fetched at once.
                                currentUser = notificationUser;
                                chatSessionId = currentUser.getId();
                                setCurrentSelectedUser();
                                getConversationList(false);
                                labelPanel.setVisible(true);
                                labelIPAddress.setVisible(true);
                                labelEmail.setVisible(true);
                                buttonCloseChat.setVisible(true);
                                hboxMessageBox.setVisible(true);
                                hboxMessageBox.setMaxHeight(100);
                                hboxMessageBox.setMinHeight(100);
                                updateViewSettings();
                                buttonForwardChat.setVisible(true);
                                hboxBtn.setPrefHeight(50);
                                hboxBtn.setMinHeight(50);
                            }
                            tabPaneChatUser.getSelectionModel().select(0);
                            showChatView();
                            tray.dismiss();
                            break;
                        case online:
                            openOnlineView();
                            currentState = CurrentState.recent;
                            tray.dismiss();
                            break;
                        case visitor:
                            openVisitorView();
                            currentState = CurrentState.recent;
                            tray.dismiss();
                            break;
                        default:
                            break;
                    }
                    showStage();
                }
            });
        });
        playSound();
    }

    /**
     * Names the last message's sender and shows its text; the caller only calls this when the list
     * grew.
     */
    private void generateNotificationInConversationNewMessage(ObservableList<ChatMessageData> oldData, ObservableList<ChatMessageData> newData) {
        int newSize = newData.size();
        try {
            notificationType = NotificationType.newMessage;
            showNotification(PridaNia.appData.langData.getString("text_new_message") + " " + newData.get(newSize - 1).getName(), newData.get(newSize - 1).getChatMessage());
        } catch (JSONException ex) {
            Logger.getLogger(DashBoardController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The popup body is the new visitor count followed by a label; nothing shows unless the list
     * grew.
     */
    private void generateNotificationForNewVisitor(ObservableList<VisitingUserData> oldData, ObservableList<VisitingUserData> newData) {
        int newSize = newData.size();
        int oldSize = oldData.size();
        try {
            if (newSize > oldSize) {
                notificationType = NotificationType.visitor;
                showNotification(PridaNia.appData.langData.getString("text_other_online_visitor"), (newSize + " " + PridaNia.appData.langData.getString("text_online_visitor")));
            }
        } catch (JSONException ex) {
            Logger.getLogger(DashBoardController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Compares rows by position and notifies the first chat whose unread count rose, if it is not
     * the open chat or the window is unfocused or hidden. Only one popup per call, because of the
     * break.
     */
    private void generateNotificationInAgentNewMessage(ObservableList<ChatListData> oldData, ObservableList<ChatListData> newData) {
        int newSize = newData.size();
        try {
            for (int i = 0; i < newSize; i++) {
                if ((newData.get(i).getId() != chatSessionId || !PridaNia.appData.getStage().isFocused() || !PridaNia.appData.getStage().isShowing()) && newData.get(i).getUnread() > oldData.get(i).getUnread()) {
                    notificationType = NotificationType.newMessage;
                    showNotification(PridaNia.appData.langData.getString("text_new_message") + " " + newData.get(i).getName(), newData.get(i).getChatMessage());
                    notificationUser = newData.get(i);
                    break;
                }
            }
        } catch (JSONException ex) {
            Logger.getLogger(DashBoardController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Describes the newest request, the last in the list: "new" names the visitor, any other type
     * names the forwarding agent.
     */
    private void generateNotificationNewOnlineRequest(ArrayList<OnlineData> newData) {
        try {
            notificationType = NotificationType.online;
            if (newData.get(newData.size() - 1).getRequestType().equalsIgnoreCase("new")) {
                showNotification(PridaNia.appData.langData.getString("text_new_request"), PridaNia.appData.langData.getString("text_new_online_request") + " " + newData.get(newData.size() - 1).getName());
            } else {
                showNotification(PridaNia.appData.langData.getString("text_request_forwarded"), (newData.get(newData.size() - 1).getAgentName() + " " + PridaNia.appData.langData.getString("text_forward_chat_request")));
            }
        } catch (JSONException ex) {
            Logger.getLogger(DashBoardController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Fills the detail pane from currentUser on the FX thread, reading currentUser when the task
     * runs, not when it is queued. Empty fields collapse their row to 0 px and present ones get 30
     * px.
     */
    private void setCurrentSelectedUser() {
        Platform.runLater(() -> {
            try {
                // A missing picture, an empty string or the text "null" all fall back to the
                // initial-letter placeholder.
                if (currentUser.getProfilePic() != null && !currentUser.getProfilePic().equalsIgnoreCase("null") && !currentUser.getProfilePic().isEmpty()) {
                    imageViewCurrentUser.setVisible(true);
                    ImageLoader imageLoader = new ImageLoader();
                    imageLoader.displayCircleImage(imageViewCurrentUser, currentUser.getProfilePic(), 40);
                } else {
                    imageViewCurrentUser.setVisible(false);
                    labelImagePlaceHolder.setText(currentUser.getName().substring(0, 1).toUpperCase());
                    labelImagePlaceHolder.setStyle("-fx-background-color: " + currentUser.getBgColor() + "; -fx-text-fill: white;-fx-font-size:30px;");
                    Circle glassPH = new Circle(40, 40, 40);
                    labelImagePlaceHolder.setClip(glassPH);
                }
                lableCurrentUserName.setText(currentUser.getName());
                labelIPAddress.setText(PridaNia.appData.langData.getString("text_ip_address") + " - " + currentUser.getIpAddress());
                if (currentUser.getEmail().isEmpty()) {
                    hboxMail.setVisible(false);
                    hboxMail.setMinHeight(0);
                    hboxMail.setPrefHeight(0);
                } else {
                    labelEmail.setText(currentUser.getEmail());
                    hboxMail.setVisible(true);
                    hboxMail.setMinHeight(30);
                    hboxMail.setPrefHeight(30);
                }
                if (currentUser.getSiteName().isEmpty()) {
                    hboxPage.setVisible(false);
                    hboxPage.setMinHeight(0);
                    hboxPage.setPrefHeight(0);
                } else {
                    hboxPage.setVisible(true);
                    hboxPage.setMinHeight(30);
                    hboxPage.setPrefHeight(30);
                    labelPanel.setText(currentUser.getSiteName());
                }
                // A missing or empty start time hides the time row; otherwise it is shown in the
                // local zone through parseDateFormat.
                if (currentUser.getStartTime() != null && !currentUser.getStartTime().isEmpty()) {
                    hboxTime.setVisible(true);
                    hboxTime.setMinHeight(30);
                    hboxTime.setPrefHeight(30);
                    labelTime.setText(parseDateFormat(currentUser.getStartTime()));
                } else {
                    hboxTime.setVisible(false);
                    hboxTime.setMinHeight(0);
                    hboxTime.setPrefHeight(0);
                }
                if (currentUser.getLocation().isEmpty()) {
                    hboxLocation.setVisible(false);
                    hboxLocation.setMinHeight(0);
                    hboxLocation.setPrefHeight(0);
                } else {
                    hboxLocation.setVisible(true);
                    hboxLocation.setMinHeight(30);
                    hboxLocation.setPrefHeight(30);
                    lableCurrentUserAddress.setText(currentUser.getLocation());
                }
                // Visited pages come from the user's page list, then from metaData read as a JSON
                // list of Page, and finally from a single page built from panel name and address.
                if (currentUser.getPages() != null && !currentUser.getPages().isEmpty()) {
                    pages = currentUser.getPages();
                    updatedPages();
                } else {
                    pages = new ArrayList<>();
                    if (currentUser.getMetaData() != null && !currentUser.getMetaData().isEmpty()) {
                        pages = new Gson().fromJson(currentUser.getMetaData(), new TypeToken<List<Page>>() {
                        }.getType());
                    } else {
                        pages.add(new Page(currentUser.getPanelName(), currentUser.getPanelAddress()));
                    }
                    updatedPages();
                }
            } catch (JSONException ex) {
                Logger.getLogger(DashBoardController.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
    }

    /**
     * Reads a UTC time as "yyyy-MM-dd H:mm:ss" and formats it in the local zone, e.g. "2020-03-04
     * 5:06:07" becomes "Mar 04, 2020 5:06 AM" on a machine set to UTC. Input that does not parse
     * is returned unchanged.
     */
    public String parseDateFormat(String time) {
        String str = time;
        try {
            DateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd H:mm:ss");
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = utcFormat.parse(time);
            DateFormat localFormat = new SimpleDateFormat("MMM dd, yyyy h:mm a");
            localFormat.setTimeZone(TimeZone.getDefault());
            str = localFormat.format(date);
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Reverses pages in place so the newest visit is on top, then shows them on the FX thread and
     * hides the waiting indicator.
     */
    private void updatedPages() {
        Collections.reverse(pages);
        Platform.runLater(() -> {
            listViewPages.setItems(FXCollections.observableArrayList(pages));
            listViewPages.setCellFactory((ListView<Page> listView) -> {
                XListCellPages cell = new XListCellPages();
                cell.setBackground(Background.EMPTY);
                return cell;
            });
            // Scrolls to the last row; JavaFX 21 measures every row up to the index given, so the
            // index must be that of the last row.
            listViewPages.scrollTo(pages.size() - 1);
            hBoxWaiting.setVisible(false);
        });
    }

    /**
     * Rebuilds the history list from the local database and installs its cell factory and paging
     * listener. The reference check always passes because the database call returns a new list;
     * the scroll listener is added by the first call that finds the scroll bar.
     */
    private void prepareHistoryUserList() {
        Platform.runLater(() -> {
            if (historyChatUserList != dataBaseHelper.getHistoryUsers()) {
                historyChatUserList = dataBaseHelper.getHistoryUsers();
                // An empty history shows a centred message as the list's placeholder.
                if (historyChatUserList.isEmpty()) {
                    try {
                        Label label = new Label(PridaNia.appData.langData.getString("text_no_chat_history"));
                        label.setWrapText(true);
                        label.setAlignment(Pos.CENTER);
                        label.setStyle(" -fx-font-size: 20; -fx-padding:20px;   -fx-alignment: CENTER; -fx-text-fill: #484848;");
                        listViewHistory.setPlaceholder(label);
                    } catch (JSONException ex) {
                        Logger.getLogger(DashBoardController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                objHistoryChatUserList = FXCollections.observableArrayList(historyChatUserList);
                listViewHistory.itemsProperty().bind(historyChatUserListProperty);
                historyChatUserListProperty.set(objHistoryChatUserList);
                listViewHistory.getSelectionModel().select(getHistorySelectedItem());
                // Each history row opens its chat read-only: the message box and buttons are
                // hidden and the messages are fetched and shown. The size check skips clicks on
                // rows past the end of the list.
                listViewHistory.setCellFactory((ListView<ChatListData> listView) -> {
                    XListCellRecentChatUser cell = new XListCellRecentChatUser();
                    cell.setOnMouseClicked(event -> {
                        if (objHistoryChatUserList.size() > cell.getIndex()) {
                            conversationType = ConversationType.history;
                            ChatListData userData = objHistoryChatUserList.get(cell.getIndex());
                            currentUser = userData;
                            setCurrentSelectedUser();
                            chatSessionId = userData.getId();
                            labelPanel.setVisible(true);
                            labelIPAddress.setVisible(true);
                            labelEmail.setVisible(true);
                            buttonCloseChat.setVisible(false);
                            buttonForwardChat.setVisible(false);
                            hboxBtn.setPrefHeight(0);
                            hboxBtn.setMinHeight(0);
                            hboxMessageBox.setVisible(false);
                            hboxMessageBox.setMaxHeight(10);
                            hboxMessageBox.setMinHeight(10);
                            getConversationList(false);
                            toggleUser.setVisible(true);
                            refreshListView();
                            showChatView();
                            showUserInfo();
                            hideOnlineOfflineRequest();
                        }
                    });
                    cell.setBackground(Background.EMPTY);
                    return cell;
                });
                // Before the list view is laid out it may have no scroll bar; the listener is
                // added by the first call that finds one.
                ScrollBar listViewScrollBar = getListViewScrollBar(listViewHistory);
                if (listViewScrollBar != null && !historyPagingHooked) {
                    historyPagingHooked = true;
                    listViewScrollBar.valueProperty().addListener((ChangeListener<Number>) (observable, oldValue, newValue) -> {
                        double position = newValue.doubleValue();
                        ScrollBar scrollBar = getListViewScrollBar(listViewHistory);
                        // Reaching the bottom asks once for the next history page, passing the ids
                        // already held. The gate opens again when the answer arrives or the
                        // position is exactly 10 below the maximum.
                        if (position == scrollBar.getMax() && needToFetchClosedUser) {
                            needToFetchClosedUser = false;
                            jfxSpinner.setVisible(true);
                            getHistoryUserList(false, getSeletedItem());

                        } else if (position == scrollBar.getMax() - 10) {
                            needToFetchClosedUser = true;
                        }
                    });
                }

            }

        });
    }

    /**
     * Returns the list view's vertical scroll bar, taking the last one found, or null if none
     * exists yet.
     */
    private ScrollBar getListViewScrollBar(ListView<?> listView) {
        ScrollBar scrollbar = null;
        for (Node node : listView.lookupAll(".scroll-bar")) {
            if (node instanceof ScrollBar) {
                ScrollBar bar = (ScrollBar) node;
                if (bar.getOrientation().equals(Orientation.VERTICAL)) {
                    scrollbar = bar;
                }
            }
        }
        return scrollbar;
    }

    /**
     * Binds the recent list, restores the selection for chatSessionId and installs the row click
     * on the FX thread. A click makes that row the open session: state session, its messages
     * fetched, and the message box and close and forward buttons shown.
     */
    private void prepareRecentUserList() {
        Platform.runLater(() -> {
            objRecentChatUserList = FXCollections.observableArrayList(recentChatUserList);
            listViewRecentUsers.itemsProperty().bind(recentChatUserListProperty);
            recentChatUserListProperty.set(objRecentChatUserList);
            listViewRecentUsers.getSelectionModel().select(getRecentUserSelectedItem());
            if (getRecentUserSelectedItem() >= 0) {
                toggleUser.setVisible(true);
                hboxMessageBox.setVisible(true);
                hboxMessageBox.setMaxHeight(100);
                hboxMessageBox.setMinHeight(100);
            }
            listViewRecentUsers.setCellFactory((ListView<ChatListData> listView) -> {
                XListCellRecentChatUser cell = new XListCellRecentChatUser();
                cell.setOnMouseClicked(event -> {
                    conversationType = ConversationType.recent;
                    listViewVisitingUsers.getSelectionModel().clearSelection();
                    updateViewSettings();
                    currentState = CurrentState.session;
                    // The row comes from objRecentChatUserList by cell index, so that list must
                    // match what the view shows.
                    ChatListData userData = objRecentChatUserList.get(cell.getIndex());
                    chatSessionId = userData.getId();
                    currentUser = userData;
                    setCurrentSelectedUser();
                    getConversationList(false);
                    labelPanel.setVisible(true);
                    labelIPAddress.setVisible(true);
                    labelEmail.setVisible(true);
                    hboxMessageBox.setVisible(true);
                    hboxMessageBox.setMaxHeight(100);
                    hboxMessageBox.setMinHeight(100);
                    buttonCloseChat.setVisible(true);
                    buttonForwardChat.setVisible(true);
                    hboxBtn.setPrefHeight(50);
                    hboxBtn.setMinHeight(50);
                    hideOnlineOfflineRequest();
                    showChatView();
                    showUserInfo();
                    refreshListView();
                });
                cell.setBackground(Background.EMPTY);
                return cell;
            });
        });
    }

    /**
     * Binds the visiting list and installs its row click. A click opens a visitor chat with
     * session id 0: the state stays recent, the messages are loaded by visitor id, and file upload
     * and the chat buttons are hidden.
     */
    private void prepareVisitingUserList() {
        Platform.runLater(() -> {
            objVisitingUserList = FXCollections.observableArrayList(visitingUserList);
            listViewVisitingUsers.itemsProperty().bind(visitingUserListProperty);
            visitingUserListProperty.set(objVisitingUserList);
            listViewVisitingUsers.getSelectionModel().select(getRecentUserSelectedItem());
            if (getRecentUserSelectedItem() >= 0) {
                toggleUser.setVisible(true);
                hboxMessageBox.setVisible(true);
                hboxMessageBox.setMaxHeight(100);
                hboxMessageBox.setMinHeight(100);
            }
            listViewVisitingUsers.setCellFactory((ListView<VisitingUserData> listView) -> {
                XListCellVisitingUser cell = new XListCellVisitingUser();
                cell.setOnMouseClicked(event -> {
                    conversationType = ConversationType.visitor;
                    listViewRecentUsers.getSelectionModel().clearSelection();
                    currentState = CurrentState.recent;
                    chatSessionId = 0;
                    VisitingUserData data = objVisitingUserList.get(cell.getIndex());
                    ChatListData userData = new ChatListData(data.getId(), data.getName(), data.getEmail(), data.getIpAddress(), data.getPanelName(), data.getPanelAddress(), "", data.getChatMessage(), "", 0, data.getLocation(), data.getBgColor(), data.getSiteName(), data.getSiteUrl(), data.getMetaData(), data.getStartTime());
                    currentUser = userData;
                    setCurrentSelectedUser();
                    showUserInfo();
                    getVisitingUserMessage();
                    imageViewFile.setVisible(false);
                    buttonCloseChat.setVisible(false);
                    buttonForwardChat.setVisible(false);
                    hboxBtn.setPrefHeight(0);
                    hboxBtn.setMinHeight(0);
                    hboxMessageBox.setVisible(true);
                    hboxMessageBox.setMaxHeight(100);
                    hboxMessageBox.setMinHeight(100);
                    hideOnlineOfflineRequest();
                    showChatView();
                });
                cell.setBackground(Background.EMPTY);
                return cell;
            });
        });
    }

    /**
     * Shows the cached messages for chatSessionId at once; with none cached and the network up,
     * the waiting indicator shows until a fetch hides it.
     */
    private void refreshListView() {
        Platform.runLater(() -> {
            conversationList = dataBaseHelper.getConversationList(chatSessionId);
            if (conversationList.isEmpty() && isNetworkAvailable()) {
                hBoxWaiting.setVisible(true);
            }
            objConversationList = FXCollections.observableArrayList(conversationList);
            conversationListProperty.set(objConversationList);
        });
    }

    /**
     * Checks the network by opening a connection to a fixed public URL on the calling thread,
     * which blocks until it connects or fails. An I/O error means offline.
     */
    public static boolean isNetworkAvailable() {
        try {
            URL url = new URL("http://www.google.com");
            URLConnection conn = url.openConnection();
            conn.connect();
            return true;
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Binds the conversation list and its cell factory on the FX thread, loading cached messages
     * first if a user is selected.
     */
    private void prepareConversationList() {
        Platform.runLater(() -> {
            if (currentUser != null) {
                conversationList = dataBaseHelper.getConversationList(chatSessionId);
                Collections.sort(conversationList);
            }
            objConversationList = FXCollections.observableArrayList(conversationList);
            listViewConversation.itemsProperty().bind(conversationListProperty);
            conversationListProperty.set(objConversationList);
            listViewConversation.setCellFactory((ListView<ChatMessageData> listView) -> {
                XListCellConversation cell = new XListCellConversation();
                cell.setBackground(Background.EMPTY);
                return cell;
            });
            listViewConversation.scrollTo(conversationList.size());
            hBoxWaiting.setVisible(false);
        });
    }

    /**
     * Asks for confirmation; the close itself happens in confirmClose.
     */
    @FXML
    private void closeChat() {
        try {
            closeConfirm(PridaNia.appData.langData.getString("text_confirm_close"));
        } catch (JSONException ex) {
            Logger.getLogger(DashBoardController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Moves the row captured when the forward dialog opened into history.
     */
    public void closeCurrentChat() {
        removeFromRecentChat(forwardChatDat);
    }

    /**
     * Moves a chat from the recent list to history: the row is written to history with 0 unread
     * and removed from the recent list by equality. The message box and buttons are hidden, and
     * both lists are rebuilt on the FX thread.
     */
    private void removeFromRecentChat(ChatListData chatListData) {
        dataBaseHelper.addHistoryVisitor(chatListData.getId(), chatListData.getName(), chatListData.getEmail(), chatListData.getIpAddress(), chatListData.getPanelName(), chatListData.getPanelAddress(), chatListData.getProfilePic(), chatListData.getDepartment(), 0, chatListData.getLocation(), chatListData.getBgColor(), chatListData.getSiteName(), chatListData.getSiteUrl(), chatListData.getMetaData(), chatListData.getStartTime());
        buttonCloseChat.setVisible(false);
        labelPanel.setVisible(true);
        labelIPAddress.setVisible(true);
        labelEmail.setVisible(true);
        buttonForwardChat.setVisible(false);
        hboxBtn.setPrefHeight(0);
        hboxBtn.setMinHeight(0);
        hboxMessageBox.setVisible(false);
        hboxMessageBox.setMaxHeight(10);
        hboxMessageBox.setMinHeight(10);
        recentChatUserList.remove(chatListData);
        prepareHistoryUserList();
        prepareRecentUserList();
    }

    /**
     * Sends the typed text on the FX thread; text that is only whitespace is not sent, but the box
     * is cleared anyway.
     */
    @FXML
    private void submitComment() {
        Platform.runLater(() -> {
            String message = textAreaWriteComment.getText();
            // Trimmed text is sent, e.g. "  hi \n" goes out as "hi".
            message = message.trim();
            if (!message.isEmpty()) {
                sortOrder = Calendar.getInstance().getTimeInMillis() + timeDiff;
                // The message is shown at once with id 0 and status "unread"; setMessageId
                // replaces the id when the server answers. It is added before the post, which
                // takes it off again when the network is down.
                conversationList.add(new ChatMessageData(0, sortOrder, PridaNia.appData.getUserData().getDisplayName(), PridaNia.appData.getUserData().getProfilePic(), message, "unread", PridaNia.appData.getUserId(), chatSessionId, "text", "", PridaNia.appData.getUserData().getBgColor(), new ArrayList<>()));
                objConversationList = FXCollections.observableArrayList(conversationList);
                conversationListProperty.set(objConversationList);
                // Session 0 means a visitor chat, posted by visitor id; any other value posts to
                // the session and writes the message to the database with its sort order as a
                // provisional id.
                if (chatSessionId == 0) {
                    postVisitingUserMessage(sortOrder, message);
                } else {
                    postMessage(sortOrder, message);
                    dataBaseHelper.addConversation(sortOrder, currentUser.getName(), currentUser.getProfilePic(), currentUser.getBgColor(), chatSessionId, PridaNia.appData.getUserId(), message, sortOrder, "text", "", PridaNia.appData.getUserId());
                }
                listViewConversation.scrollTo(conversationList.size());
            }
            textAreaWriteComment.setText("");
        });
    }

    /**
     * Posts a chat message. On success the shown message gets its server id through setMessageId;
     * an error equal to "Message already enterd." (any case) is not alerted. A failure posts again
     * at once with the same arguments.
     */
    private void postMessage(long sortOrder, String message) {
        if (isNetworkAvailable()) {
            try {
                Call<SendChatResponse> call = new RestClient(AppData.BASE_URL).get().sendChatMessage(sortOrder, message, chatSessionId, "unread", PridaNia.appData.getUserId(), AppData.ACCESS_TOKEN);
                call.enqueue(new Callback<SendChatResponse>() {
                    @Override
                    public void onResponse(Response<SendChatResponse> retrofitResponse, Retrofit retrofit) {
                        SendChatResponse chatResponse = retrofitResponse.body();
                        if (chatResponse.getError().isEmpty()) {
                            setMessageId(chatResponse.getMessageId(), chatResponse.getSortOrder());
                        } else if (!chatResponse.getError().equalsIgnoreCase("Message already enterd.")) {
                            showAlert(chatResponse.getError());
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        postMessage(sortOrder, message);
                    }
                });
            } catch (Exception e) {
                showAlert(e.getMessage());
            }
        } else {
            // Offline: the text goes back into the box and the last message, the one just added,
            // is removed from the view.
            textAreaWriteComment.setText(message);
            textAreaWriteComment.setEditable(true);
            conversationList.remove(conversationList.size() - 1);
            objConversationList = FXCollections.observableArrayList(
                    conversationList);
            conversationListProperty.set(objConversationList);
        }
    }

    /**
     * Same as postMessage but posts to the visitor by currentUser's id, with the same retry and
     * offline handling.
     */
    private void postVisitingUserMessage(long sortOrder, String message) {
        if (isNetworkAvailable()) {
            try {
                Call<SendChatResponse> call = new RestClient(AppData.BASE_URL).get().sendVisitingUserMessage(sortOrder, message, currentUser.getId(), "unread", PridaNia.appData.getUserId(), AppData.ACCESS_TOKEN);
                call.enqueue(new Callback<SendChatResponse>() {
                    @Override
                    public void onResponse(Response<SendChatResponse> retrofitResponse, Retrofit retrofit) {
                        SendChatResponse chatResponse = retrofitResponse.body();
                        if (chatResponse.getError().isEmpty()) {
                            setMessageId(chatResponse.getMessageId(), chatResponse.getSortOrder());
                        } else if (!chatResponse.getError().equalsIgnoreCase("Message already enterd.")) {
                            showAlert(chatResponse.getError());
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        postVisitingUserMessage(sortOrder, message);
                    }
                });
            } catch (Exception e) {
                showAlert(e.getMessage());
            }
        } else {
            textAreaWriteComment.setText(message);
            textAreaWriteComment.setEditable(true);
            conversationList.remove(conversationList.size() - 1);
            objConversationList = FXCollections.observableArrayList(
                    conversationList);
            conversationListProperty.set(objConversationList);
        }
    }

    /**
     * Finds the sent message by sort order from the newest end and gives it the server id, e.g.
     * sort order 1005 with id 88 updates the message added at 1005. For session chats the message
     * is also written to the database under that id.
     */
    private void setMessageId(int messageId, long sortOrderId) {
        Platform.runLater(() -> {
            int size = conversationList.size() - 1;
            for (int i = size; i >= 0; i--) {
                if (conversationList.get(i).getSortOrder() == sortOrderId) {
                    conversationList.get(i).setId(messageId);
                    objConversationList = FXCollections.observableArrayList(conversationList);
                    conversationListProperty.set(objConversationList);
                    if (chatSessionId != 0) {
                        dataBaseHelper.addConversation(conversationList.get(i).getId(), currentUser.getName(), currentUser.getProfilePic(), currentUser.getBgColor(), conversationList.get(i).getChatSessionId(), PridaNia.appData.getUserId(), conversationList.get(i).getChatMessage(), conversationList.get(i).getSortOrder(), conversationList.get(i).getMessageType(), conversationList.get(i).getFileMimeData(), PridaNia.appData.getUserId());
                    }
                    break;
                }
            }
        });
    }

    @Override
    public void setScreenParent(ScreensController screenPage) {
        myController = screenPage;
    }

    /**
     * Hides the notification window and brings the main stage forward. If anything throws,
     * including a null notificationController, the stage from appData is shown instead.
     */
    private void showStage() {
        try {
            notificationController.getAnchorPaneMain().getScene().getWindow().hide();
            Stage stage = PridaNia.stage;
            if (stage != null) {
                stage.show();
                stage.toFront();
            }
        } catch (Exception e) {
            try {
                PridaNia.appData.getStage().show();
                PridaNia.appData.getStage().toFront();
            } catch (Exception e1) {
                System.err.println(e.getMessage());
            }
        }

    }

    /**
     * Fetches offline requests and republishes the lists the current view needs. refresh true
     * hides the waiting indicator and alerts; a popup needs notification true and either an
     * unfocused window or refresh.
     */
    private void getOfflineRequestList(boolean refresh, boolean notification) {
        if (isNetworkAvailable()) {
            if (!refresh) {
                hBoxWaiting.setVisible(true);
            }
            try {
                Call<OfflineResponse> call = new RestClient(AppData.BASE_URL).get().getOfflineUserList(PridaNia.appData.getUserId(), AppData.ACCESS_TOKEN);
                call.enqueue(new Callback<OfflineResponse>() {
                    @Override
                    public void onResponse(Response<OfflineResponse> retrofitResponse, Retrofit retrofit) {
                        OfflineResponse offlineResponse = retrofitResponse.body();
                        if (offlineResponse != null && offlineResponse.getResult().equalsIgnoreCase("success")) {
                            if (offlineResponse.getOfflineRequests() != null) {
                                offlineList = offlineResponse.getOfflineRequests();
                                showData();
                            }
                            if ((!PridaNia.appData.getStage().isFocused() || refresh) && notification) {
                                Platform.runLater(() -> {
                                    generateNotificationNewOfflineRequest(objOfflineList, FXCollections.observableArrayList(offlineList));
                                });
                            }
                        } else if (!refresh && offlineResponse != null) {
                            showAlert(offlineResponse.getError());
                        }
                        Platform.runLater(() -> {
                            hBoxWaiting.setVisible(false);
                        });
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        Platform.runLater(() -> {
                            hBoxWaiting.setVisible(false);
                        });
                    }
                });
            } catch (Exception e) {
                Platform.runLater(() -> {
                    hBoxWaiting.setVisible(false);
                });
                if (!refresh) {
                    showAlert(e.getMessage());
                }
            }
        }
    }

    /**
     * Sets the placeholder when there are no offline requests, then binds the list and its cell
     * factory on the FX thread.
     */
    private void prepareOfflineRequestList() {
        Platform.runLater(() -> {
            if (offlineList.isEmpty()) {
                try {
                    Label label = new Label(PridaNia.appData.langData.getString("text_no_offline_message_to_display"));
                    label.setWrapText(true);
                    label.setAlignment(Pos.CENTER);
                    label.setStyle(" -fx-font-size: 16; -fx-padding:20px;   -fx-alignment: CENTER; -fx-text-fill: #696969;");
                    listViewOfflineRequest.setPlaceholder(label);
                } catch (JSONException ex) {
                    Logger.getLogger(DashBoardController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            objOfflineList = FXCollections.observableArrayList(offlineList);
            listViewOfflineRequest.itemsProperty().bind(offlineListProperty);
            offlineListProperty.set(objOfflineList);
            listViewOfflineRequest.setCellFactory((ListView<OfflineData> listView) -> {
                XListCellOfflineRequest cell = new XListCellOfflineRequest();
                cell.setBackground(Background.EMPTY);
                return cell;
            });
        });
    }

    /**
     * Counts new offline requests into objOfflineListCounter, shows the total on the button and
     * names the newest request in a popup; nothing happens unless the list grew.
     */
    private void generateNotificationNewOfflineRequest(ObservableList<OfflineData> oldData, ObservableList<OfflineData> newData) {
        int newSize = newData.size();
        int oldSize = oldData.size();
        try {
            if (newSize > oldSize) {
                notificationType = NotificationType.offline;
                objOfflineListCounter += (newSize - oldSize);
                if (objOfflineListCounter > 0) {
                    btnOfflineCounter.setText(objOfflineListCounter + " " + PridaNia.appData.langData.getString("btn_offline_request_s"));
                } else {
                    btnOfflineCounter.setText(PridaNia.appData.langData.getString("btn_offline_request_s"));
                }
                showNotification((PridaNia.appData.langData.getString("text_new_message") + " " + newData.get(newSize - 1).getName()), newData.get(newSize - 1).getMessage());
            }
        } catch (JSONException ex) {
            Logger.getLogger(DashBoardController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Binds the online request list on the FX thread. The empty check runs on objOnlineList before
     * it is rebuilt from onlineList.
     */
    private void prepareOnlineRequestList() {
        Platform.runLater(() -> {
            if (objOnlineList.isEmpty()) {
                try {
                    Label label = new Label(PridaNia.appData.langData.getString("text_new_online_req"));
                    label.setWrapText(true);
                    label.setAlignment(Pos.CENTER);
                    label.setStyle(" -fx-font-size: 16; -fx-padding:20px;   -fx-alignment: CENTER; -fx-text-fill: #696969;");
                    listViewOnlineRequest.setPlaceholder(label);
                } catch (JSONException ex) {
                    Logger.getLogger(DashBoardController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            objOnlineList = FXCollections.observableArrayList(onlineList);
            listViewOnlineRequest.itemsProperty().bind(onlineListProperty);
            onlineListProperty.set(objOnlineList);
            listViewOnlineRequest.setCellFactory((ListView<OnlineData> listView) -> {
                XListCellOnlineRequest cell = new XListCellOnlineRequest();
                cell.setBackground(Background.EMPTY);
                return cell;
            });

        });
    }

    // opens the accepted online request as the current chat session
    void acceptedNewOnlineRequest(OnlineData teamData) {
        Platform.runLater(() -> {
            labelPanel.setVisible(true);
            labelIPAddress.setVisible(true);
            labelEmail.setVisible(true);
            buttonCloseChat.setVisible(true);
            buttonForwardChat.setVisible(true);
            hboxBtn.setPrefHeight(50);
            hboxBtn.setMinHeight(50);
            // The request panels close and state goes to session, so the poll now fetches this
            // chat's messages.
            hideOnlineOfflineRequest();
            currentState = CurrentState.session;
            SingleSelectionModel<Tab> selectionModel = tabPaneChatUser.getSelectionModel();
            selectionModel.select(0);
            recent = true;
            // The request becomes a recent-chat row whose id is its chat session id, put at the
            // top of the recent list.
            currentUser = new ChatListData(teamData.getChatSessionId(), teamData.getName(), teamData.getEmail(), teamData.getIpAddress(), teamData.getPanelName(), teamData.getPanelAddress(), teamData.getProfilePic(), teamData.getMessage(), teamData.getTagName(), 0, teamData.getLocation(), teamData.getBgColor(), teamData.getSiteName(), teamData.getSiteUrl(), teamData.getMetaData(), teamData.getStartTime());
            setCurrentSelectedUser();
            recentChatUserList.add(0, currentUser);
            chatSessionId = teamData.getChatSessionId();
            hboxMessageBox.setVisible(true);
            hboxMessageBox.setMaxHeight(100);
            hboxMessageBox.setMinHeight(100);
            toggleUser.setVisible(true);
            getConversationList(false);
            refreshListView();
            showUserInfo();
            listViewVisitingUsers.getSelectionModel().clearSelection();
            showChatView();
            prepareRecentUserList();
            objOnlineListCounter--;
            try {
                // This label puts the count after the text in parentheses, e.g. 2 gives the label
                // then " (2)", unlike the poll's count-first format.
                if (objOnlineListCounter > 0) {
                    btnOnlineCounter.setText(PridaNia.appData.langData.getString("btn_online_request_s") + " (" + objOnlineListCounter + ")");
                } else {
                    btnOnlineCounter.setText(PridaNia.appData.langData.getString("btn_online_request_s"));
                }
            } catch (JSONException ex) {
                Logger.getLogger(DashBoardController.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
    }

    /**
     * Marks the offline panel as the one showing, so showData republishes only the offline list.
     */
    private void showOfflineRequest() {
        isOfflineRequest = true;
        isOnlineRequest = false;
        listViewOfflineRequest.setVisible(true);
        listViewOnlineRequest.setVisible(false);
    }

    /**
     * Opens the forward dialog and captures the open chat's row for closeCurrentChat. The open
     * session must be in the recent list; otherwise get(-1) throws, which the IOException catch
     * does not take.
     */
    private void showForwordRequestPopup() {
        try {
            FXMLLoader loadPop = new FXMLLoader(getClass().getResource("ForwordRequest.fxml"));
            dialogLay.getChildren().clear();
            dialogLay.getChildren().addAll(loadPop.<StackPane>load());
            dialog.setTransitionType(JFXDialog.DialogTransition.NONE);
            dialog.show(mainStackpane);
            forwardChatDat = recentChatUserList.get(getRecentUserSelectedItem());
            ForwordRequestController controller = loadPop.getController();
            controller.setInfo(dialog, chatSessionId, this);
        } catch (IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Closes the dialog and puts the canned text into the box, replacing whatever was typed.
     */
    public void addCannedMessage(String description) {
        dialog.close();
        textAreaWriteComment.setText(description);
    }

    /**
     * Opens the canned-message form empty for adding; the form gets this controller and the
     * dialog.
     */
    public void showAddCannnedMessage() {
        try {
            FXMLLoader loadPop = new FXMLLoader(getClass().getResource("AddCannedMessage.fxml"));
            dialogLay.getChildren().clear();
            dialogLay.getChildren().addAll(loadPop.<AnchorPane>load());
            dialog.setTransitionType(JFXDialog.DialogTransition.NONE);
            dialog.show(mainStackpane);
            AddCannedMessageController controller = loadPop.getController();
            controller.setInfo(this, dialog);
        } catch (IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same form, given the message to edit.
     */
    public void showUpdateCannnedMessage(CannedMessage cannedMessage) {
        try {
            FXMLLoader loadPop = new FXMLLoader(getClass().getResource("AddCannedMessage.fxml"));
            dialogLay.getChildren().clear();
            dialogLay.getChildren().addAll(loadPop.<AnchorPane>load());
            dialog.setTransitionType(JFXDialog.DialogTransition.NONE);
            dialog.show(mainStackpane);
            AddCannedMessageController controller = loadPop.getController();
            controller.setInfoForUpdate(this, cannedMessage, dialog);
        } catch (IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Opens the confirmation view for deleting the given canned message in the shared dialog.
     */
    void deleteCannedMessage(CannedMessage cannedMessage) {
        try {
            FXMLLoader loadPop = new FXMLLoader(getClass().getResource("Confirmation.fxml"));
            dialogLay.getChildren().clear();
            dialogLay.getChildren().addAll(loadPop.<AnchorPane>load());
            dialog.setTransitionType(JFXDialog.DialogTransition.NONE);
            dialog.show(mainStackpane);
            ConfirmationController controller = loadPop.getController();
            controller.setInfo(this, cannedMessage, dialog);
        } catch (IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Ids of every history row now held, as strings, sent so the next page leaves them out.
     */
    private ArrayList<String> getSeletedItem() {
        ArrayList<String> selectedIds = new ArrayList<>();
        historyChatUserList.stream().forEach((chatListData) -> {
            selectedIds.add(String.valueOf(chatListData.getId()));
        });
        return selectedIds;
    }

    /**
     * Draws one message. The layout depends on whether the agent sent it and whether it is a file,
     * and the first and last flags mark runs of messages from the same sender.
     */
    static class XListCellConversation extends ListCell<ChatMessageData> {

        @Override
        protected void updateItem(ChatMessageData item, boolean empty) {
            super.updateItem(item, empty);
            int index = -1;
            if (item != null) {
                // The position comes from the static conversationList by equality, so that list
                // must hold the shown item.
                index = conversationList.indexOf(item);
            }
            if (!empty && item != null) {
                if (item.getSenderId() == PridaNia.appData.getUserId()) {
                    boolean first = isFirst(index, item);
                    boolean last = isLast(index, item);
                    if (item.getMessageType() != null && item.getMessageType().equalsIgnoreCase("file")) {
                        SenderFileCellDesign data = new SenderFileCellDesign();
                        data.setInfo(item, first, last);
                        setGraphic(data.getAnchorPane());
                    } else {
                        ConversationSenderListCell data = new ConversationSenderListCell();
                        data.setInfo(item, stackPane, first, last);
                        setGraphic(data.getAnchorPane());
                    }
                } else if (item.getSenderId() != PridaNia.appData.getUserId()) {
                    boolean first = isFirst(index, item);
                    boolean last = isLast(index, item);
                    if (item.getMessageType() != null && item.getMessageType().equalsIgnoreCase("file")) {
                        ReceiverFileCellDesign data = new ReceiverFileCellDesign();
                        data.setInfo(item, first, last);
                        setGraphic(data.getAnchorPane());
                    } else {
                        ConversationReciverListCell data = new ConversationReciverListCell();
                        data.setInfo(item, stackPane, first, last);
                        setGraphic(data.getAnchorPane());
                    }

                }
            } else {
                setGraphic(null);
                setText(null);
            }
        }

        /**
         * First in a run when it opens the list or the previous message has another sender; e.g.
         * senders A, A, B make rows 0 and 2 first.
         */
        private boolean isFirst(int index, ChatMessageData item) {
            if (index == 0) {
                return true;
            } else {
                return conversationList.get(index - 1).getSenderId() != item.getSenderId();
            }
        }

        /**
         * Last in a run when it ends the list or the next message has another sender; for A, A, B
         * rows 1 and 2 are last.
         */
        private boolean isLast(int index, ChatMessageData item) {
            if (index + 1 == conversationList.size()) {
                return true;
            } else {
                return conversationList.get(index + 1).getSenderId() != item.getSenderId();
            }
        }
    }

    static class XListCellVisitingUser extends ListCell<VisitingUserData> {

        @Override
        protected void updateItem(VisitingUserData item, boolean empty) {
            // Cells are reused, so an empty or null item must clear the graphic left by an earlier
            // row.
            super.updateItem(item, empty);
            if (!empty && item != null) {
                VisitingListDesign data = new VisitingListDesign();
                data.setInfo(item);
                AnchorPane ap = data.getAnchorPane();
                ap.setStyle(" -fx-rippler-fill:white;");
                setGraphic(ap);
            } else {
                setGraphic(null);
                setText(null);
            }
        }
    }

    static class XListCellRecentChatUser extends ListCell<ChatListData> {

        @Override
        protected void updateItem(ChatListData item, boolean empty) {
            super.updateItem(item, empty);
            if (!empty && item != null) {
                UserListDesign data = new UserListDesign();
                data.setInfo(item);
                AnchorPane ap = data.getAnchorPane();
                ap.setStyle(" -fx-rippler-fill:white;");
                setGraphic(ap);
            } else {
                setGraphic(null);
                setText(null);
            }
        }
    }

    /**
     * Inner, not static, because the row designs are given this controller and the waiting
     * indicator; "new" requests and forwarded ones use different designs.
     */
    class XListCellOnlineRequest extends ListCell<OnlineData> {

        @Override
        protected void updateItem(OnlineData item, boolean empty) {
            super.updateItem(item, empty);
            if (!empty && item != null) {
                if (item.getRequestType().equalsIgnoreCase("new")) {
                    OnlineRequestListDesign cell = new OnlineRequestListDesign();
                    cell.setInfo(item, DashBoardController.this, hBoxWaiting);
                    setGraphic(cell.getAnchorPane());
                } else {
                    ForwardOnlineRequestListDesign cell = new ForwardOnlineRequestListDesign();
                    cell.setInfo(item, DashBoardController.this, hBoxWaiting);
                    setGraphic(cell.getAnchorPane());
                }
            } else {
                setGraphic(null);
                setText(null);
            }
        }
    }

    /**
     * Inner for the same reason: each offline row gets this controller and the waiting indicator.
     */
    class XListCellOfflineRequest extends ListCell<OfflineData> {

        @Override
        protected void updateItem(OfflineData item, boolean empty) {
            super.updateItem(item, empty);
            if (!empty && item != null) {
                OfflineRequestListDesign cell = new OfflineRequestListDesign();
                cell.setInfo(item, DashBoardController.this, hBoxWaiting);
                setGraphic(cell.getAnchorPane());
            } else {
                setGraphic(null);
                setText(null);
            }
        }
    }

    /**
     * Shows the visitor list only when chat initiation is on; the canned-message and file icons
     * follow their own flags.
     */
    private void updateViewSettings() {
        if (PridaNia.appData.isChatInit()) {
            listViewVisitingUsers.setVisible(true);
            labelVisitingChatCount.setVisible(true);
        } else {
            listViewVisitingUsers.setVisible(false);
            labelVisitingChatCount.setVisible(false);
        }
        imageViewCannedMessage.setVisible(PridaNia.appData.isCannedMsgEnabled());
        imageViewFile.setVisible(PridaNia.appData.isFileSharingEnabled());
    }

    /**
     * Draws one visited page with currentUser's panel address, read when the cell updates, and
     * history mode when the open chat came from history.
     */
    class XListCellPages extends ListCell<Page> {

        @Override
        protected void updateItem(Page item, boolean empty) {
            super.updateItem(item, empty);
            if (!empty && item != null) {
                VisitedPages pages = new VisitedPages();
                pages.setInfo(item, currentUser.getPanelAddress(), (conversationType == ConversationType.history));
                setGraphic(pages.getAnchorPane());
            } else {
                setGraphic(null);
                setText(null);
            }
        }
    }

    /**
     * Asks the server to drop a visitor who already has a chat session. On success that session
     * becomes the open one: state session, its messages fetched, and the visitor removed at the
     * given index if still in range.
     */
    private void removeVisitingUser(int sessionId, int visiterId, int index) {
        Platform.runLater(() -> {
            hBoxWaiting.setVisible(false);
        });
        try {
            Call<ResponseResult> call = new RestClient(AppData.BASE_URL).get().removeVisitingUser(visiterId, AppData.ACCESS_TOKEN);
            call.enqueue(new Callback<ResponseResult>() {
                @Override
                public void onResponse(Response<ResponseResult> retrofitResponse, Retrofit retrofit) {
                    ResponseResult responseResult = retrofitResponse.body();
                    if (responseResult != null && responseResult.getResult().equalsIgnoreCase("success")) {
                        chatSessionId = sessionId;
                        currentState = CurrentState.session;
                        getConversationList(false);
                        if (visitingUserList.size() > index) {
                            visitingUserList.remove(index);
                        }
                    }
                    Platform.runLater(() -> {
                        hBoxWaiting.setVisible(false);
                    });
                }

                @Override
                public void onFailure(Throwable throwable) {
                    Platform.runLater(() -> {
                        hBoxWaiting.setVisible(false);
                    });
                }
            });
        } catch (Exception e) {
            Platform.runLater(() -> {
                hBoxWaiting.setVisible(false);
            });
            showAlert(e.getMessage());
        }
    }

    /**
     * Applies server settings: feature flags are true only for "yes", and "|" separators in the
     * extension list become commas. Language labels are refetched only when the stored language
     * code equals langVersion; the settings are then stored locally. It runs on the JavaFX thread,
     * so it may be called from network callbacks.
     */
    void checkSettings(Settings settings, String langVersion) {
        Platform.runLater(() -> {
            PridaNia.appData.setFileSharingEnabled(settings.getFileSharing().equalsIgnoreCase("yes"));
            PridaNia.appData.setChatInit(settings.getInitiateChats().equalsIgnoreCase("yes"));
            PridaNia.appData.setCannedMsgEnabled(settings.getCannedMessages().equalsIgnoreCase("yes"));
            PridaNia.appData.setExtensions(settings.getExtensions().replace("|", ","));
            PridaNia.appData.setUploadSize(settings.getUploadSize());
            updateViewSettings();
            if (PridaNia.appData.getLngCode().equalsIgnoreCase(langVersion)) {
                getLanguageDetail();
            }
            dataBaseHelper.addAppSettings(settings.getUploadSize(), langVersion, settings.getTimeDuaration(), settings.getExtensions().replace("|", ","), settings.getInitiateChats(), settings.getCannedMessages(), settings.getFileSharing());
        });
    }

    /**
     * Fetches language labels and stores them. A reply with no body or a network failure shows the
     * no-network warning; any other non-success shows the server's error.
     */
    private void getLanguageDetail() {
        try {
            hBoxWaiting.setVisible(true);
            Call<LanuageData> call = new RestClient(AppData.BASE_URL).get().getLangugeDetail(AppData.ACCESS_TOKEN);
            call.enqueue(new Callback<LanuageData>() {
                @Override
                public void onResponse(Response<LanuageData> retrofitResponse, Retrofit retrofit) {
                    LanuageData lanuageData = retrofitResponse.body();
                    if (lanuageData != null && lanuageData.getResult().equalsIgnoreCase("success")) {
                        PridaNia.appData.updateLanguage(lanuageData.getLangLabels());
                    } else {
                        Platform.runLater(() -> {
                            hBoxWaiting.setVisible(false);
                        });
                        if (lanuageData == null) {
                            try {
                                showAlert(PridaNia.appData.langData.getString("warning_no_network"));
                            } catch (JSONException ex) {
                                Logger.getLogger(LoginViewController.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        } else {
                            showAlert(lanuageData.getError());
                        }
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    try {
                        showAlert(PridaNia.appData.langData.getString("warning_no_network"));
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
            showAlert(ex.getMessage());
        }

    }

    /**
     * Unread count of the chat with this id in the current recent list, or 0 if it is not there;
     * getNotificationMessage treats 0 as no earlier count.
     */
    private int getOldUnreadMessage(int id) {
        for (ChatListData chatListData : recentChatUserList) {
            if (chatListData.getId() == id) {
                return chatListData.getUnread();
            }
        }
        return 0;
    }

    /**
     * Builds an alert with one OK button on the FX thread. It replaces the content of the shared
     * dialog, so it takes the place of any dialog already open.
     */
    public void showAlert(String message) {
        Platform.runLater(() -> {
            try {
                VBox vBox = new VBox(20);
                vBox.setStyle("    -fx-background-color: white;\n"
                        + "    -fx-border-radius: 2px;\n"
                        + "    -fx-background-radius: 5px;\n"
                        + "    -fx-border-radius: 5px;\n"
                        + "    -fx-font-family: DroidSans;\n");
                HBox hBox = new HBox();
                hBox.setAlignment(Pos.BOTTOM_RIGHT);
                JFXButton btnOk = new JFXButton(PridaNia.appData.langData.getString("text_ok"));
                hBox.getChildren().addAll(btnOk);
                Label textTitle = new Label(PridaNia.appData.langData.getString("text_alert"));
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
                        + "    -fx-text-fill: #8A0202;\n");
                btnOk.setMinHeight(28);
                btnOk.setMaxHeight(28);
                vBox.setMinWidth(398);
                vBox.setMaxWidth(398);
                vBox.getChildren().addAll(textTitle, textMessage, hBox);
                dialogLay.getChildren().clear();
                dialogLay.getChildren().addAll(vBox);
                dialog.setTransitionType(JFXDialog.DialogTransition.NONE);
                dialog.show(mainStackpane);
                btnOk.setOnAction((event) -> {
                    dialog.close();
                });
            } catch (JSONException ex) {
                Logger.getLogger(DashBoardController.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
    }

    /**
     * Stops polling and server-time retries, removes the saved user and shows the login screen. An
     * exception from cancel is ignored so logout always goes on.
     */
    @FXML
    private void logoutUser() {
        try {
            timer.cancel();
        } catch (Exception e) {
        }
        dataBaseHelper.deleteUser();
        myController.loadScreen(PridaNia.screenLoginID, PridaNia.screenLoginFile);
        myController.setScreen(PridaNia.screenLoginID);
    }

    /**
     * Builds a cancel/confirm dialog in the shared dialog; confirm calls confirmClose, cancel just
     * closes.
     */
    public void closeConfirm(String message) {
        Platform.runLater(() -> {
            try {
                hBoxWaiting.setVisible(false);
                VBox vBox = new VBox(20);
                vBox.setStyle("    -fx-background-color: white;\n"
                        + "    -fx-border-radius: 2px;\n"
                        + "    -fx-background-radius: 5px;\n"
                        + "    -fx-border-radius: 5px;\n"
                        + "    -fx-font-family: DroidSans;\n");
                HBox hBox = new HBox(8);
                hBox.setAlignment(Pos.BOTTOM_RIGHT);
                JFXButton btnCancel = new JFXButton(PridaNia.appData.langData.getString("btn_cancel"));
                hBox.getChildren().addAll(btnCancel);
                JFXButton btnOk = new JFXButton(PridaNia.appData.langData.getString("btn_confirm"));
                hBox.getChildren().addAll(btnOk);
                Label textTitle = new Label(PridaNia.appData.langData.getString("text_alert"));
                textTitle.setStyle("    -fx-font-size:20px;\n"
                        + "    -fx-text-fill: #111111;\n");
                Label textMessage = new Label(message);
                textMessage.setMaxWidth(370);
                textMessage.setWrapText(true);
                textMessage.setStyle("    -fx-font-size:16px;\n"
                        + "    -fx-text-fill: #484848;");
                btnOk.setStyle("    -fx-padding: 2 16 2 16 ;\n"
                        + "    -fx-font-size:12px;\n"
                        + "    -fx-font-weight :bold; \n"
                        + "    -fx-background-color: #FFFFFF;\n"
                        + "    -fx-text-fill: #8A0202;\n");
                btnCancel.setStyle("    -fx-padding: 2 16 2 16 ;\n"
                        + "    -fx-font-size:12px;\n"
                        + "    -fx-font-weight :bold; \n"
                        + "    -fx-background-color: #FFFFFF;\n"
                        + "    -fx-text-fill: #8A0202;\n");
                btnOk.setMinHeight(28);
                btnOk.setMaxHeight(28);
                btnCancel.setMinHeight(28);
                btnCancel.setMaxHeight(28);
                vBox.setMinWidth(398);
                vBox.setMaxWidth(398);
                vBox.getChildren().addAll(textTitle, textMessage, hBox);
                dialogLay.getChildren().clear();
                dialogLay.getChildren().addAll(vBox);
                dialog.setTransitionType(JFXDialog.DialogTransition.NONE);
                dialog.show(mainStackpane);
                btnCancel.setOnAction((event) -> {
                    dialog.close();
                });
                btnOk.setOnAction((event) -> {
                    confirmClose();
                });
            } catch (JSONException ex) {
                Logger.getLogger(DashBoardController.class.getName()).log(Level.SEVERE, null, ex);
            }
        });

    }

    /**
     * Ends the open session on the server. The chat's row is captured first so the same row is
     * moved to history when the reply arrives.
     */
    public void confirmClose() {
        if (isNetworkAvailable()) {
            hBoxWaiting.setVisible(true);
            forwardChatDat = recentChatUserList.get(getRecentUserSelectedItem());
            try {
                Call<ResponseResult> call = new RestClient(AppData.BASE_URL).get().endChat(chatSessionId, AppData.ACCESS_TOKEN);
                call.enqueue(new Callback<ResponseResult>() {
                    @Override
                    public void onResponse(Response<ResponseResult> retrofitResponse, Retrofit retrofit) {
                        ResponseResult responseResult = retrofitResponse.body();
                        // Runs on the FX thread: it selects the history tab, moves the chat on
                        // success and closes the dialog. The alert is queued again, so it appears
                        // after this close and is not closed by it.
                        Platform.runLater(() -> {
                            SingleSelectionModel<Tab> selectionModel = tabPaneChatUser.getSelectionModel();
                            selectionModel.select(1);
                            if (responseResult.getResult().equalsIgnoreCase("success")) {
                                removeFromRecentChat(forwardChatDat);
                                try {
                                    showAlert(PridaNia.appData.langData.getString("text_chat_close_sucess"));
                                } catch (JSONException ex) {
                                    Logger.getLogger(DashBoardController.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            } else {
                                showAlert(responseResult.getError());
                            }
                            dialog.close();
                            hBoxWaiting.setVisible(false);
                        });

                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        Platform.runLater(() -> {
                            hBoxWaiting.setVisible(false);
                        });
                        showAlert(throwable.getMessage());
                    }
                });
            } catch (Exception e) {
                Platform.runLater(() -> {
                    hBoxWaiting.setVisible(false);
                });
                showAlert(e.getMessage());
            }
        }
    }

}
