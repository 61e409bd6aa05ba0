package pridaNia;

import pridaNia.utill.AppData;
import pridaNia.utill.DataBaseHelper;
import pridaNia.utill.datamodel.ChatListData;
import pridaNia.utill.datamodel.ChatMessageData;
import pridaNia.utill.datamodel.OnlineData;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Labeled;
import javafx.scene.control.ListCell;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.testfx.framework.junit5.ApplicationTest;
import org.testfx.util.WaitForAsyncUtils;

/**
 * Starts the stand-in server for each test class, keeps the program's data in a folder of the
 * class's own, points the two public hosts at the server as the README does, and shows screens
 * through ScreensController as PridaNia and the controllers do.
 */
public abstract class ServerTestBase extends ApplicationTest {

    static Process server;
    static int visitors = 0;
    static int port;
    static Path home;
    protected ScreensController screens;
    protected Stage stage;

    @BeforeAll
    static void startServer() throws Exception {
        home = Files.createTempDirectory("pridaNia-home");
        System.setProperty("user.home", home.toString());
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/ChatServer.java", String.valueOf(port)).redirectErrorStream(true)
                .redirectOutput(home.resolve("server.log").toFile()).start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        AppData.BASE_URL = "";
        AppData.ACCESS_TOKEN = "";
        WaitForAsyncUtils.waitFor(60, TimeUnit.SECONDS, () -> {
            try {
                return call("d=desktop&c=chat&m=get_server_time", null).has("milliseconds");
            } catch (IOException e) {
                Thread.sleep(200);
                return false;
            }
        });
        new DataBaseHelper().createDB();
        PridaNia.appData.addLanguage();
        PridaNia.appData.getLanguage();
    }

    @AfterAll
    static void stopServer() {
        server.destroy();
    }

    @Override
    public void start(Stage stage) {
        this.stage = stage;
        PridaNia.appData.setStage(stage);
        screens = new ScreensController();
        Scene scene = new Scene(new StackPane(screens), 1200, 700);
        scene.getStylesheets().add("/resource/pridaNia.css");
        stage.setScene(scene);
        stage.show();
    }

    /**
     * Stops the dashboard's polling through its own logout handler, even where a dialog covers
     * the label, so that it cannot reach the next test.
     */
    @AfterEach
    void logOutIfSignedIn() {
        lookup("#lableLogout").tryQuery().ifPresent(label -> interact(() -> label.getOnMouseClicked().handle(null)));
    }

    protected void show(String id, String file) {
        interact(() -> {
            screens.loadScreen(id, file);
            screens.setScreen(id);
        });
    }

    /**
     * Signs in on the login screen of this server and waits for the dashboard.
     */
    protected void signIn(String name) {
        AppData.BASE_URL = "http://127.0.0.1:" + port + "/index.php";
        new DataBaseHelper().addBaseUrl(AppData.BASE_URL, "");
        show(PridaNia.screenLoginID, PridaNia.screenLoginFile);
        clickOn("#textfieldEmail").write(name + "@example.com");
        clickOn("#passwordFiledPassword").write(name + "123");
        clickOn("#btnLogin");
        waitUntil(() -> textOf("#labelOpenChatCount").startsWith("Open chats("));
        settle();
    }

    /**
     * Calls the stand-in server directly, as the website's chat box or another agent would.
     */
    protected static JSONObject call(String query, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/index.php?" + query).openConnection(Proxy.NO_PROXY);
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    protected static JSONObject visitor(String query) throws IOException {
        return call("d=visitor&" + query, null);
    }

    protected static String token(String name) throws IOException {
        return call("d=desktop&c=users&m=authentication", "email=" + name + "@example.com&password=" + name + "123").getString("token");
    }

    protected void waitUntil(Callable<Boolean> condition) {
        try {
            WaitForAsyncUtils.waitFor(30, TimeUnit.SECONDS, condition);
        } catch (java.util.concurrent.TimeoutException e) {
            StringBuilder shown = new StringBuilder();
            for (Node node : lookup(node -> node instanceof Labeled).queryAll()) {
                if (node.isVisible()) {
                    shown.append(((Labeled) node).getText()).append(" | ");
                }
            }
            throw new AssertionError("condition not met in 30 s; shown: " + shown, e);
        }
    }

    /**
     * A new visitor asks for a chat; returns the visitor's id.
     */
    protected int requestChat(String name, String message) throws Exception {
        int id = visitor("m=visit&name=" + name + "&page_title=Home&page_url=http://127.0.0.1/home").getInt("visitor_id");
        visitor("m=request_chat&visitor_id=" + id + "&email=" + name + "@example.com&message=" + message);
        return id;
    }

    protected String uniqueName(String name) {
        return name + (++visitors);
    }

    protected boolean conversationHas(String text) {
        return this.<ChatMessageData>listHas("#listViewConversation", message -> text.equals(message.getChatMessage()));
    }

    /**
     * Opens the online requests as the agent does, once the named visitors' are listed.
     */
    protected void showRequests(String... names) {
        waitUntil(() -> textOf("#btnOnlineCounter").matches("\\d+ .*"));
        settle();
        clickOn("#btnOnlineCounter");
        waitUntil(() -> Arrays.stream(names).allMatch(name -> cellOf("#listViewOnlineRequest", name) != null));
        // the details pane slides away for 500 ms, moving the Accept label with it
        sleep(1000);
        settle();
    }

    /**
     * Opens the online requests and accepts the one of the named visitor, as the agent does.
     */
    protected void accept(String name) {
        showRequests(name);
        clickAccept(name);
        waitUntil(() -> this.<ChatListData>listHas("#listViewRecentUsers", chat -> chat.getName().equals(name)));
        // and slides back in over 1 s once the chat opens
        sleep(1200);
    }

    /**
     * Clicks Accept on the named visitor's request once its row is selected, as selecting a row
     * draws it anew and a click that also selects it may lose its release to the old label.
     */
    protected void clickAccept(String name) {
        clickOn(cellOf("#listViewOnlineRequest", name).lookup("#lableName"));
        clickOn(cellOf("#listViewOnlineRequest", name).lookup("#lableAccept"));
    }

    /**
     * Runs the steps while every call of the program to its server is answered with status 500
     * and no body, as a failing server does.
     */
    protected void whileServerFails(Runnable steps) throws IOException {
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        String base = AppData.BASE_URL;
        AppData.BASE_URL = "http://127.0.0.1:" + failing.getAddress().getPort() + "/index.php";
        try {
            steps.run();
        } finally {
            AppData.BASE_URL = base;
            failing.stop(0);
        }
    }

    /**
     * Whether the waiting box of the dialog that holds the node found by query shows.
     */
    protected boolean waitingIn(String query) {
        Parent dialog = lookup(query).<Node>query().getParent();
        while (dialog.lookup("#hBoxWaiting") == null) {
            dialog = dialog.getParent();
        }
        return dialog.lookup("#hBoxWaiting").isVisible();
    }

    protected Node cellOf(String list, String name) {
        for (Node node : lookup(list + " .list-cell").queryAll()) {
            Object item = ((ListCell<?>) node).getItem();
            if (item instanceof OnlineData && ((OnlineData) item).getName().equals(name)
                    || item instanceof ChatListData && ((ChatListData) item).getName().equals(name)) {
                return node;
            }
        }
        return null;
    }

    /**
     * The dashboard behind a list whose cells are its inner classes, for what only a desktop or a
     * file chooser would hand it.
     */
    protected pridaNia.dashboard.DashBoardController dashboardBehind(String list) throws Exception {
        Object cell = lookup(list + " .list-cell").match(node -> ((ListCell<?>) node).getItem() != null).query();
        java.lang.reflect.Field owner = cell.getClass().getDeclaredField("this$0");
        owner.setAccessible(true);
        return (pridaNia.dashboard.DashBoardController) owner.get(cell);
    }

    protected <T> boolean listHas(String list, java.util.function.Predicate<T> test) {
        return lookup(list).tryQuery().map(view -> ((javafx.scene.control.ListView<T>) view).getItems().stream().anyMatch(test)).orElse(false);
    }

    protected String textOf(String query) {
        return lookup(query).tryQuery().map(node -> String.valueOf(((Labeled) node).getText())).orElse("");
    }

    /**
     * Waits until no popup notification is showing, then gives the window the keyboard again, as
     * a person does by clicking into it.
     */
    protected void settle() {
        waitUntil(() -> javafx.stage.Window.getWindows().size() == 1);
        interact(stage::requestFocus);
    }

    /**
     * Types into a text area and presses Enter as a person does, the key held a moment, once no
     * popup notification holds the keyboard.
     */
    protected void typeAndPressEnter(String query, String text) {
        settle();
        clickOn(query).write(text);
        press(KeyCode.ENTER);
        sleep(300);
        release(KeyCode.ENTER);
    }
}
