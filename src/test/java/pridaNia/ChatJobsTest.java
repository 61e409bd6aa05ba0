/*
 * End-to-end TestFX tests of the agent's chat work, with bob at the UI while the visitor side and
 * alice act through direct server calls. They cover counters and the visitor list, accepting new
 * and forwarded requests, messages both ways with their local SQLite cache, closing, forwarding
 * and read-only history. They also cover link preview cards, emoji and copying, and the popup that
 * brings back a hidden window. Many steps first run inside whileServerFails to check that the UI
 * leaves its waiting state on a server error, then repeat with the server answering. Each test
 * that changes http.proxyPort restores it in a finally block.
 */
package pridaNia;

import com.sun.net.httpserver.HttpServer;

import pridaNia.utill.DataBaseHelper;
import pridaNia.utill.datamodel.ChatListData;
import pridaNia.utill.datamodel.ChatMessageData;
import pridaNia.utill.datamodel.OnlineData;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.image.ImageView;
import javafx.scene.input.Clipboard;
import javafx.scene.input.KeyCode;
import javafx.scene.text.TextFlow;
import javafx.stage.Window;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Jobs 4 to 9 and 14 to 16, played by the agent Bob against visitors of the stand-in server.
 */
class ChatJobsTest extends ServerTestBase {

    private JSONArray visitorMessages(int id) throws Exception {
        // The visitor's side of the chat history, used to check which of the agent's messages
        // reached the server.
        return visitor("m=messages&visitor_id=" + id).getJSONArray("messages_list");
    }

    @Test
    void overviewRefreshesChatsVisitorsAndCounters() throws Exception {
        String browsing = uniqueName("Wanda");
        // This visitor only browses, so it is expected among website visitors and not among
        // requests.
        visitor("m=visit&name=" + browsing + "&page_title=Blog&page_url=http://127.0.0.1/blog");
        requestChat(uniqueName("Quinn"), "Hi");
        visitor("m=offline_message&name=Olga&email=olga@example.com&message=Call");
        signIn("bob");
        // Any count from 1 up matches, such as "3 Online requests"; 0 or a missing number fails.
        waitUntil(() -> textOf("#btnOnlineCounter").matches("[1-9]\\d* Online requests")
                && textOf("#btnOfflineCounter").matches("[1-9]\\d* Offline requests"));
        // Only the label's start is checked, not the count in brackets; the browsing visitor must
        // be in the list by name.
        waitUntil(() -> textOf("#labelVisitingChatCount").startsWith("Website visitors(")
                && this.<Object>listHas("#listViewVisitingUsers", item -> browsing.equals(((pridaNia.utill.datamodel.VisitingUserData) item).getName())));
    }

    @Test
    void acceptedRequestBecomesTheCurrentChat() throws Exception {
        String name = uniqueName("Rita");
        int id = requestChat(name, "Need%20help");
        String forwarded = uniqueName("Fay");
        requestChat(forwarded, "Hi");
        String alice = token("alice");
        // alice accepts the last entry of new_requests and forwards its session with agent_ids=2.
        JSONArray requests = call("d=desktop&c=chat&m=index&token=" + alice, null).getJSONArray("new_requests");
        JSONObject request = requests.getJSONObject(requests.length() - 1);
        call("d=desktop&c=chat&m=accept_online_request&request_id=" + request.getInt("id") + "&token=" + alice, null);
        call("d=desktop&c=chat&m=forward&token=" + alice, "chat_session_id=" + request.getInt("chat_session_id") + "&agent_ids=2");
        signIn("bob");
        // a server error on accepting a new or a forwarded request shows its status
        showRequests(name, forwarded);
        whileServerFails(() -> {
            // Each request is clicked while the server fails, and its error dialog is closed with
            // Ok before the next one.
            for (String each : new String[] {name, forwarded}) {
                clickAccept(each);
                waitUntil(() -> lookup("Internal Server Error").tryQuery().isPresent());
                clickOn("Ok");
            }
        });
        // With the server answering, the request is accepted, and its first message must show with
        // %20 read as spaces.
        accept(name);
        waitUntil(() -> conversationHas("Need help"));
        assertEquals(name, textOf("#lableCurrentUserName"));
        // The server now marks the session open, and no request under this name is left pending
        // for alice.
        assertEquals("open", visitor("m=messages&visitor_id=" + id).getString("session_status"));
        JSONArray pending = call("d=desktop&c=chat&m=index&token=" + token("alice"), null).getJSONArray("new_requests");
        for (int i = 0; i < pending.length(); i++) {
            assertFalse(pending.getJSONObject(i).getString("name").equals(name));
        }
    }

    @Test
    void messagesGoBothWaysAndAreCachedOnce() throws Exception {
        String name = uniqueName("Sam");
        int id = requestChat(name, "Hello");
        signIn("bob");
        accept(name);
        typeAndPressEnter("#textAreaWriteComment", "How can I help?");
        // The agent's message must first reach the visitor's side.
        waitUntil(() -> visitorMessages(id).toString().contains("How can I help?"));
        int session = visitor("m=messages&visitor_id=" + id).getJSONArray("messages_list").getJSONObject(0).getInt("chat_session_id");
        // The local conversation table must hold the reply exactly once, and the session's rows
        // with id below 1000000 must number 2: the greeting and the reply, with none stored twice
        // by later polls.
        waitUntil(() -> rows("chat_session_id = ? AND chat_message = ?", session, "How can I help?") == 1
                && rows("chat_session_id = ? AND id < ?", session, 1000000) == 2);
        // a poll that meets a server error does not stop the next ones
        whileServerFails(() -> sleep(6000));
        // A visitor message and a typing flag sent after the failures must still arrive: the text
        // in the conversation and the typing image visible.
        visitor("m=send&visitor_id=" + id + "&message=Where%20is%20my%20order");
        visitor("m=typing&visitor_id=" + id + "&is_typing=1");
        waitUntil(() -> conversationHas("Where is my order") && lookup("#imageViewTypingStaus").query().isVisible());
        // with the network down, a message that cannot be sent is taken off again, and only it
        clickOn("#textAreaWriteComment").write("Are you there?");
        // A ServerSocket on port 0 takes a free port and closes at once, so http.proxyPort names a
        // port nothing listens on.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        }
        try {
            // ENTER is held for 300 ms, then released. One second later, the unsent message must
            // be gone while the earlier visitor message stays.
            press(KeyCode.ENTER);
            sleep(300);
            release(KeyCode.ENTER);
            sleep(1000);
            assertTrue(conversationHas("Where is my order"));
            assertFalse(conversationHas("Are you there?"));
        } finally {
            // Restores the proxy port even when an assertion fails, so later tests reach the
            // server again.
            System.setProperty("http.proxyPort", String.valueOf(port));
        }
    }

    /**
     * Counts rows of the client's SQLite cache in the test home. where is pasted into the SQL, and
     * values bind to its ? marks in order, starting at index 1.
     */
    private int rows(String where, Object... values) throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + home.resolve("Downloads/pridaNia/pridaNia.db"));
                PreparedStatement statement = connection.prepareStatement("SELECT COUNT(*) FROM conversation WHERE " + where)) {
            for (int i = 0; i < values.length; i++) {
                statement.setObject(i + 1, values[i]);
            }
            return statement.executeQuery().getInt(1);
        }
    }

    @Test
    void closedChatMovesToHistory() throws Exception {
        String name = uniqueName("Tom");
        int id = requestChat(name, "Bye");
        signIn("bob");
        accept(name);
        settle();
        clickOn("#buttonCloseChat");
        // The dialog's button is found by its text, Confirm.
        clickOn(lookup(".button").match(node -> "Confirm".equals(((javafx.scene.control.Button) node).getText())).<Node>query());
        // The session must be closed on the server, then the chat must appear in history and be
        // gone from recent users.
        waitUntil(() -> "closed".equals(visitor("m=messages&visitor_id=" + id).getString("session_status")));
        waitUntil(() -> this.<ChatListData>listHas("#listViewHistory", chat -> chat.getName().equals(name)));
        assertFalse(this.<ChatListData>listHas("#listViewRecentUsers", chat -> chat.getName().equals(name)));
    }

    @Test
    void forwardedChatLeavesOpenChats() throws Exception {
        String name = uniqueName("Uma");
        requestChat(name, "Sales%20question");
        signIn("bob");
        accept(name);
        settle();
        // a server error while the agents or the departments load ends the waiting
        whileServerFails(() -> {
            clickOn("#buttonForwardChat");
            // The department switch is checked through the same #listViewAgents waiting state.
            waitUntil(() -> !waitingIn("#listViewAgents"));
            clickOn("#radioDepartment");
            waitUntil(() -> !waitingIn("#listViewAgents"));
        });
        // Cancel closes the dialog, which is opened again so the lists load with the server
        // answering.
        clickOn("#buttonCancel");
        clickOn("#buttonForwardChat");
        waitUntil(() -> lookup("#listViewAgents").lookup("Alice Agent").tryQuery().isPresent());
        clickOn("#radioDepartment");
        waitUntil(() -> lookup("#listViewDepartment").lookup("Sales").tryQuery().isPresent());
        // Sales is picked before the first failing forward; the agents view with Alice Agent is
        // used for the second.
        clickOn(lookup("#listViewDepartment").lookup("Sales").<Node>query());
        // and so does one while forwarding, to a department or to agents
        whileServerFails(() -> {
            clickOn("#buttonForword");
            waitUntil(() -> !waitingIn("#listViewAgents"));
        });
        clickOn("#radioAgents");
        clickOn(lookup("#listViewAgents").lookup("Alice Agent").<Node>query());
        // a picked agent stays picked when the list builds its cells again, as on scrolling
        interact(() -> lookup("#listViewAgents").<ListView<?>>query().refresh());
        assertTrue(lookup(".radio-button").match(button -> "Alice Agent".equals(((RadioButton) button).getText())).<RadioButton>query().isSelected());
        whileServerFails(() -> {
            clickOn("#buttonForword");
            waitUntil(() -> !waitingIn("#listViewAgents"));
        });
        // After both failed forwards, the chat must still be among bob's recent chats; only the
        // successful forward removes it.
        assertTrue(this.<ChatListData>listHas("#listViewRecentUsers", chat -> chat.getName().equals(name)));
        clickOn("#buttonForword");
        waitUntil(() -> !this.<ChatListData>listHas("#listViewRecentUsers", chat -> chat.getName().equals(name)));
        // alice must then have a pending request for this visitor, typed forward and naming Bob
        // Agent.
        JSONArray pending = call("d=desktop&c=chat&m=index&token=" + token("alice"), null).getJSONArray("new_requests");
        boolean forwarded = false;
        for (int i = 0; i < pending.length(); i++) {
            JSONObject request = pending.getJSONObject(i);
            forwarded |= request.getString("name").equals(name) && request.getString("request_type").equals("forward")
                    && request.getString("agent_name").equals("Bob Agent");
        }
        assertTrue(forwarded);
    }

    @Test
    void historyListsClosedChatsAndOpensThemReadOnly() throws Exception {
        String name = uniqueName("Vic");
        int id = requestChat(name, "Old%20question");
        // The chat is accepted and ended as bob through direct calls before signing in, so the UI
        // only has to list it and open it.
        String token = token("bob");
        JSONArray pending = call("d=desktop&c=chat&m=index&token=" + token, null).getJSONArray("new_requests");
        JSONObject request = pending.getJSONObject(pending.length() - 1);
        call("d=desktop&c=chat&m=accept_online_request&request_id=" + request.getInt("id") + "&token=" + token, null);
        call("d=desktop&c=chat&m=end&chat_session_id=" + request.getInt("chat_session_id") + "&token=" + token, null);
        signIn("bob");
        settle();
        clickOn("History");
        waitUntil(() -> cellOf("#listViewHistory", name) != null);
        clickOn(cellOf("#listViewHistory", name));
        waitUntil(() -> conversationHas("Old question"));
        // The message box is hidden for a closed chat.
        assertFalse(lookup("#hboxMessageBox").query().isVisible());
        assertEquals("closed", visitor("m=messages&visitor_id=" + id).getString("session_status"));
    }

    @Test
    void linksInMessagesGetAPreviewCard() throws Exception {
        // A local HTTP server on a free port serves a page whose title and description meta make
        // up the card.
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/offer", exchange -> {
            byte[] page = "<html><head><title>Spring offer</title><meta name=\"description\" content=\"Shoes at half price\"></head></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        site.start();
        try {
            String name = uniqueName("Walt");
            int id = requestChat(name, "Hi");
            signIn("bob");
            accept(name);
            String link = "http://127.0.0.1:" + site.getAddress().getPort() + "/offer";
            visitor("m=send&visitor_id=" + id + "&message=" + URLEncoder.encode("Is this " + link, StandardCharsets.UTF_8));
            // The card shows the page's description, and url_info must hold the page title with
            // the exact link.
            waitUntil(() -> lookup("Shoes at half price").tryQuery().isPresent());
            try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + home.resolve("Downloads/pridaNia/pridaNia.db"));
                    ResultSet resultSet = connection.createStatement().executeQuery("SELECT title, url FROM url_info")) {
                assertTrue(resultSet.next());
                assertEquals("Spring offer", resultSet.getString(1));
                assertEquals(link, resultSet.getString(2));
            }
            // links to secure pages, from the visitor and from the agent, are previewed too; a
            // preview service of the test's own describes every link it is asked for
            site.createContext("/", exchange -> {
                String query = URLDecoder.decode(String.valueOf(exchange.getRequestURI().getRawQuery()), StandardCharsets.UTF_8);
                String asked = query.substring(query.indexOf("q=") + 2);
                byte[] card = new JSONObject().put("title", "Secure").put("description", "Card of " + asked)
                        .put("image", "").put("url", asked).toString().getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, card.length);
                exchange.getResponseBody().write(card);
                exchange.close();
            });
            // http.proxyPort now names this server, which answers every path other than /offer
            // with a card built from the asked link.
            System.setProperty("http.proxyPort", String.valueOf(site.getAddress().getPort()));
            visitor("m=send&visitor_id=" + id + "&message=" + URLEncoder.encode("Or https://shop.example/a", StandardCharsets.UTF_8));
            typeAndPressEnter("#textAreaWriteComment", "See https://shop.example/b");
            waitUntil(() -> lookup("Card of https://shop.example/a").tryQuery().isPresent()
                    && lookup("Card of https://shop.example/b").tryQuery().isPresent());
        } finally {
            System.setProperty("http.proxyPort", String.valueOf(port));
            site.stop(0);
        }
    }

    @Test
    void emojiAreDrawnAndTextCanBeCopied() throws Exception {
        String name = uniqueName("Xena");
        int id = requestChat(name, "Hi");
        signIn("bob");
        accept(name);
        // One emoji character, written as two UTF-16 units, sits between two runs of text.
        String message = "Thanks \uD83D\uDE00 a lot";
        visitor("m=send&visitor_id=" + id + "&message=" + URLEncoder.encode(message, StandardCharsets.UTF_8));
        // A TextFlow with exactly three children is the message split around the emoji; its middle
        // child must hold an ImageView.
        waitUntil(() -> lookup("#textFlow").match(node -> ((TextFlow) node).getChildren().size() == 3).tryQuery().isPresent());
        settle();
        TextFlow bubble = lookup("#textFlow").match(node -> ((TextFlow) node).getChildren().size() == 3).query();
        assertTrue(bubble.getChildren().get(1).lookup(".image-view") instanceof ImageView);
        clickOn(bubble);
        clickOn("Copy Text");
        // The clipboard is read on the FX thread through asyncFx and must return the original
        // text, with the emoji as characters.
        assertEquals(message, org.testfx.util.WaitForAsyncUtils.asyncFx(() -> Clipboard.getSystemClipboard().getString()).get());
    }

    @Test
    void requestRaisesAPopupThatOpensTheRequests() throws Exception {
        signIn("bob");
        // The main window is hidden first, so only the popup can bring it back.
        interact(stage::hide);
        String name = uniqueName("Yan");
        requestChat(name, "Hello");
        waitUntil(() -> popup() != null);
        clickOn(popup());
        // Clicking the popup must show the stage again with the online request list visible.
        waitUntil(() -> stage.isShowing() && lookup("#listViewOnlineRequest").query().isVisible());
    }

    private Node popup() {
        List<Window> windows = Window.getWindows();
        // The loop runs over a copy, so windows opening or closing during the search do not change
        // the list under it.
        for (Window window : windows.toArray(new Window[0])) {
            // A window counts as the popup when the first .label in its scene reads "New request";
            // a window without a scene is skipped.
            Node title = window.getScene() == null ? null : window.getScene().getRoot().lookup(".label");
            if (title instanceof Label && "New request".equals(((Label) title).getText())) {
                return window.getScene().getRoot();
            }
        }
        return null;
    }
}
