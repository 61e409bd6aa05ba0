/*
 * Starts the JavaFX desktop app. It prepares the local database and language data, copies stored
 * settings into the shared static AppData, and then opens one of three screens in a
 * ScreensController. Without a stored base URL the authentication screen is shown; with a URL but
 * no stored user, the login screen; otherwise, the dashboard. Closing the window only hides it
 * while a system tray is available. The tray icon, built on the Swing thread, either brings the
 * window back or exits the process.
 */
package pridaNia;

import pridaNia.utill.AppData;
import pridaNia.utill.DataBaseHelper;
import pridaNia.utill.datamodel.UserData;

import java.awt.AWTException;
import java.awt.Font;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.io.File;
import java.io.IOException;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

public class PridaNia extends Application {

    /**
     * Shared by every controller through PridaNia.appData, so state set here is visible
     * app-wide.
     */
    public static AppData appData = new AppData();
    /**
     * Each screen id pairs with an FXML path. The id passed to setScreen must match the one given
     * to loadScreen, as LoginViewController does with the dashboard pair.
     */
    public static String screenAuthenticationID = "authenticatin";
    public static String screenAuthenticationFile = "AuthenticationView.fxml";
    public static String screenLoginID = "login";
    public static String screenLoginFile = "LoginView.fxml";
    public static String screenDashBoardId = "dashboard";
    public static String screenDashBoardFile = "dashboard/DashBoardFXML.fxml";
    /**
     * Static so that showStage can reach the window from tray handlers; it is assigned in start.
     */
    public static Stage stage;
    private static final String iconImageLoc = "/resource/images/tray_logo.png";
    public static final String LogoImage = "../../resource/images/logo.png";

    @Override
    public void start(Stage stage) throws Exception {
        DataBaseHelper dataBaseHelper = new DataBaseHelper();
        // createDB runs before any of the helper getters below are called.
        dataBaseHelper.createDB();
        this.stage = stage;
        // The path is the user's home plus Downloads/pridaNia/lang.txt. When that file is absent,
        // addLanguage runs before getLanguage is called.
        File file = new File(System.getProperty("user.home") + File.separatorChar + "Downloads" + File.separatorChar + "pridaNia" + File.separator + "lang.txt");
        if (!file.exists()) {
            appData.addLanguage();
        }
        appData.getLanguage();
        // This stored code is what LoginViewController compares with the server's code to decide
        // whether new labels must be fetched.
        appData.setLngCode(dataBaseHelper.getCurrentLanguageVersion());
        appData.setCannedMsgEnabled(dataBaseHelper.isCannedMsgEnabled());
        appData.setFileSharingEnabled(dataBaseHelper.isFileSharingEnabled());
        appData.setChatInit(dataBaseHelper.isChatInit());
        ScreensController mainContainer = new ScreensController();
        String url = dataBaseHelper.getBaseUrl();
        AppData.ACCESS_TOKEN = dataBaseHelper.getAccesssToken();
        System.err.println("Url " + url);
        // BASE_URL is read by LoginViewController to build its RestClient, so it must be set
        // before any screen is loaded.
        AppData.BASE_URL = url;
        appData.setStage(stage);
        if (AppData.BASE_URL.isEmpty()) {
            mainContainer.loadScreen(screenAuthenticationID, screenAuthenticationFile);
            mainContainer.setScreen(screenAuthenticationID);
        } else {
            UserData userData = dataBaseHelper.getUserDetail();
            if (userData == null) {
                mainContainer.loadScreen(screenLoginID, screenLoginFile);
                mainContainer.setScreen(screenLoginID);
            } else {
                // A remembered user skips login. Its data, id, extensions and upload size are
                // restored from the database, which are the values a login would otherwise set.
                appData.setUserData(userData);
                appData.setUserId(userData.getId());
                appData.setExtensions(dataBaseHelper.getExtensions());
                appData.setUploadSize(dataBaseHelper.getUploadSize());
                mainContainer.loadScreen(screenDashBoardId, screenDashBoardFile);
                mainContainer.setScreen(screenDashBoardId);
            }

        }

        StackPane root = new StackPane();
        // The StackPane holds the screen container, which the listeners below pin to the scene
        // size.
        root.getChildren().addAll(mainContainer);
        Scene scene = new Scene(root);
        scene.getStylesheets().add("/resource/pridaNia.css");
        stage.setMinWidth(1200);
        stage.setMinHeight(700);
        stage.setScene(scene);
        stage.show();
        stage.getIcons().add(new Image(PridaNia.class.getResourceAsStream("/resource/images/icon_128.png")));
        stage.setTitle("Hosted Chat");
        // Closing the window calls hide instead of letting the default close run.
        stage.setOnCloseRequest(event -> {
            hide(stage);
        });
        // Without this, hiding the only window would end the JavaFX runtime, and the tray's Open
        // item would have nothing to show.
        Platform.setImplicitExit(false);
        // Tray setup uses AWT classes, so it is started on the Swing event thread.
        SwingUtilities.invokeLater(() -> {
            addAppToTray();
        });
        // Min and max width are both set to the new scene width, so the container always fills the
        // window exactly. Height is handled the same way below.
        scene.widthProperty().addListener((ObservableValue<? extends Number> observable, Number oldSceneWidth, Number newSceneWidth) -> {
            mainContainer.setMinWidth(newSceneWidth.doubleValue());
            mainContainer.setMaxWidth(newSceneWidth.doubleValue());
        });
        scene.heightProperty().addListener((ObservableValue<? extends Number> observable, Number oldSceneHeight, Number newSceneHeight) -> {

            mainContainer.setMinHeight(newSceneHeight.doubleValue());
            mainContainer.setMaxHeight(newSceneHeight.doubleValue());
        });
        scene.widthProperty().addListener((ObservableValue<? extends Number> observable, Number oldSceneWidth, Number newSceneWidth) -> {

        });
        scene.heightProperty().addListener((ObservableValue<? extends Number> observable, Number oldSceneHeight, Number newSceneHeight) -> {

        });
        scene.addEventHandler(MouseEvent.MOUSE_PRESSED, event -> {

        });
    }

    public static void main(String[] args) {

        launch(args);
    }

    /**
     * With a tray, the window is only hidden and can be reopened from the icon. Without one, the
     * process exits, because implicit exit is off and nothing could bring the window back.
     */
    private void hide(final Stage stage) {
        Platform.runLater(() -> {
            if (SystemTray.isSupported()) {
                stage.hide();
            } else {
                System.exit(0);
            }
        });
    }

    private void addAppToTray() {
        try {
            // Initializes the AWT toolkit before the tray is queried.
            Toolkit.getDefaultToolkit();
            if (!SystemTray.isSupported()) {
                System.out.println("No system tray support, application exiting.");
                Platform.exit();
            }
            SystemTray tray = SystemTray.getSystemTray();

            java.awt.Image image = ImageIO.read(PridaNia.class.getResourceAsStream(iconImageLoc));
            TrayIcon trayIcon = new TrayIcon(image);
            // The icon's action event and the Open item both call showStage through
            // Platform.runLater, because the stage must be changed on the JavaFX thread.
            trayIcon.addActionListener(event -> Platform.runLater(() -> {
                showStage();
            }));

            java.awt.MenuItem openItem = new java.awt.MenuItem("Open pridaNia");
            openItem.addActionListener(event -> Platform.runLater(() -> {
                showStage();
            }));

            // Exit ends the whole JVM with System.exit, whether the window is shown or hidden.
            java.awt.MenuItem closeItem = new java.awt.MenuItem("Exit");
            closeItem.addActionListener(event -> Platform.runLater(() -> {
                closeApp();
            }));

            // Font.decode(null) yields the default font, whose bold form is applied to the Open
            // item.
            Font defaultFont = Font.decode(null);
            Font boldFont = defaultFont.deriveFont(Font.BOLD);
            openItem.setFont(boldFont);
            final PopupMenu trayMenu = new PopupMenu();
            trayMenu.add(openItem);
            trayMenu.add(closeItem);
            trayIcon.setPopupMenu(trayMenu);
            trayIcon.setToolTip("pridaNia");
            SwingUtilities.invokeLater(() -> {
                trayIcon.displayMessage("Welcome to pridaNia", "Support your customer request wherever you are.", TrayIcon.MessageType.NONE);
            });
            tray.add(trayIcon);

        } catch (AWTException | IOException e) {
            // An unreadable icon image or a refused tray add ends here with a console message, and
            // the app keeps running without a tray icon.
            System.out.println("Unable to init system tray");
        }
    }

    /**
     * Does nothing until start has set the static stage; otherwise it shows the window and raises
     * it above other windows.
     */
    public void showStage() {
        if (stage != null) {
            stage.show();
            stage.toFront();
        }
    }

    private void closeApp() {
        System.exit(0);
    }
}
