/*
 * TestFX tests of two dashboard jobs, each opening a chat for a fresh visitor name and signing in
 * as alice first. The first walks a canned message through create, search, edit, pick and delete,
 * and checks both the list and the server's copy. The second puts a file where the upload code
 * reads it and calls the private upload method by reflection. It then checks the file's row, the
 * message the server stores and the downloaded copy. Failing rounds inside whileServerFails come
 * before each real save or delete, and the step is repeated with the server answering.
 */
package pridaNia;

import pridaNia.dashboard.DashBoardController;
import pridaNia.utill.datamodel.CannedMessage;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.json.JSONArray;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.testfx.matcher.control.LabeledMatchers.hasText;

/**
 * Jobs 12 and 13: canned messages, and files shared in a chat.
 */
class CannedAndFilesTest extends ServerTestBase {

    private JSONArray cannedOnServer() throws Exception {
        // Reads alice's canned messages from the server, so asserts check the saved state and not
        // only what the list shows.
        return call("d=desktop&c=canned_messages&m=index&token=" + token("alice"), null).getJSONArray("canned_messages");
    }

    private boolean cannedListed(String title) {
        // Matches on the list's CannedMessage items by title, not on the text drawn in a row.
        return this.<CannedMessage>listHas("#listViewCannedMessage", canned -> canned.getTitle().equals(title));
    }

    /**
     * Clicks a part of the named canned message's row once the list has drawn it and stopped, as
     * each drawing builds the row anew and a click across two drawings is lost.
     */
    private void clickInRow(String title, String query) {
        waitUntil(() -> lookup("#lableTitle").match(hasText(title)).tryQuery().isPresent());
        sleep(500);
        clickOn(query);
    }

    @Test
    void cannedMessagesAreAddedPickedEditedAndDeleted() throws Exception {
        String name = uniqueName("Ada");
        requestChat(name, "Hi");
        signIn("alice");
        accept(name);
        settle();
        // a server error while listing, saving, editing or deleting ends the waiting
        whileServerFails(() -> {
            clickOn("#imageViewCannedMessage");
            // The wait ends only when the list is shown and no longer in its waiting state; this
            // must happen even while every call fails.
            waitUntil(() -> lookup("#listViewCannedMessage").tryQuery().isPresent() && !waitingIn("#listViewCannedMessage"));
        });
        clickOn("#btnAddCannedMessage");
        waitUntil(() -> lookup("#buttonSave").tryQuery().isPresent());
        clickOn("#textFieldTitle").write("Greeting");
        clickOn("#textFieldDescription").write("Hello, how can I help?");
        whileServerFails(() -> {
            clickOn("#buttonSave");
            waitUntil(() -> !waitingIn("#buttonSave"));
        });
        // Saved again once the failing rounds are over, and the new title must then appear in the
        // list.
        clickOn("#buttonSave");
        waitUntil(() -> cannedListed("Greeting"));
        // "refund" is in neither the title nor the text, so the entry must drop out. eraseText(6)
        // removes exactly those six letters. "help" appears only in the description, so the search
        // must match message bodies too.
        clickOn("#textViewSearch").write("refund");
        waitUntil(() -> !cannedListed("Greeting"));
        clickOn("#textViewSearch").eraseText(6).write("help");
        waitUntil(() -> cannedListed("Greeting"));

        clickInRow("Greeting", "#btnEdit");
        waitUntil(() -> "Greeting".equals(((TextField) lookup("#textFieldTitle").query()).getText()));
        // eraseText(8) clears the eight letters of Greeting before the new title is typed.
        clickOn("#textFieldTitle").eraseText(8).write("Welcome");
        whileServerFails(() -> {
            clickOn("#buttonSave");
            waitUntil(() -> !waitingIn("#buttonSave"));
        });
        clickOn("#buttonSave");
        waitUntil(() -> cannedListed("Welcome"));
        // A single entry on the server shows that the edit replaced the message and did not add a
        // second one.
        assertEquals(1, cannedOnServer().length());
        assertEquals("Welcome", cannedOnServer().getJSONObject(0).getString("title"));

        // Clicking the title picks the message; its description, not its title, must land in the
        // message box.
        clickInRow("Welcome", "#lableTitle");
        waitUntil(() -> "Hello, how can I help?".equals(((TextArea) lookup("#textAreaWriteComment").query()).getText()));

        // The canned list is opened again through its icon before each delete attempt.
        clickOn("#imageViewCannedMessage");
        clickInRow("Welcome", "#btnDelete");
        waitUntil(() -> lookup("#btnYes").tryQuery().isPresent());
        whileServerFails(() -> {
            clickOn("#btnYes");
            // The failed delete is reported in a dialog with the server's error text. After Ok,
            // the entry must still be there for the next clickInRow to find.
            waitUntil(() -> lookup("Internal Server Error").tryQuery().isPresent());
        });
        clickOn("Ok");
        clickOn("#imageViewCannedMessage");
        clickInRow("Welcome", "#btnDelete");
        waitUntil(() -> lookup("#btnYes").tryQuery().isPresent());
        clickOn("#btnYes");
        // Checked on the server first, then in the list once it is shown again.
        waitUntil(() -> cannedOnServer().length() == 0);
        waitUntil(() -> lookup("#listViewCannedMessage").tryQuery().isPresent() && !cannedListed("Welcome"));
    }

    @Test
    void sharedFileIsUploadedShownAndDownloaded() throws Exception {
        String name = uniqueName("Ben");
        int id = requestChat(name, "Send%20the%20invoice");
        signIn("alice");
        accept(name);
        // The file's text is 28 bytes long, which sets the size shown later.
        Path file = home.resolve("invoice.txt");
        Files.write(file, "Invoice 42: 3 pairs of shoes".getBytes(StandardCharsets.UTF_8));
        DashBoardController dashboard = dashboardBehind("#listViewPages");
        // What the file chooser hands on once the agent picks a file of an allowed type and size.
        Field fileUpload = DashBoardController.class.getDeclaredField("fileUpload");
        fileUpload.setAccessible(true);
        fileUpload.set(dashboard, file.toFile());
        // The first message in the visitor's history carries the chat_session_id the upload is
        // sent to.
        int session = visitor("m=messages&visitor_id=" + id).getJSONArray("messages_list").getJSONObject(0).getInt("chat_session_id");
        // uploadFile is private, so it is looked up by its exact parameter types and made
        // accessible. It is called with the current time, the session, "unread", the agent's id
        // and the access token, in that order.
        Method upload = DashBoardController.class.getDeclaredMethod("uploadFile", long.class, int.class, String.class, int.class, String.class);
        upload.setAccessible(true);
        upload.invoke(dashboard, System.currentTimeMillis(), session, "unread", PridaNia.appData.getUserId(), pridaNia.utill.AppData.ACCESS_TOKEN);

        waitUntil(() -> lookup("#labelFileName").tryQuery().isPresent() && "invoice.txt".equals(textOf("#labelFileName")));
        // 28 bytes divided by 1024 is about 0.027, shown rounded to two places as 0.03 Kb.
        assertEquals("0.03 Kb", textOf("#labelFileSize"));
        // The second history message is the shared file, stored as a URL ending in the file's
        // name.
        String url = visitor("m=messages&visitor_id=" + id).getJSONArray("messages_list").getJSONObject(1).getString("chat_message");
        assertTrue(url.endsWith("/invoice.txt"));
        Path copy = home.resolve("Downloads/pridaNia/invoice.txt");
        assertTrue(Files.exists(copy));

        // The copy is deleted so that clicking the chat again has to fetch it. The fetch counts as
        // done once the copy is as large as the original, and its text must then match.
        Files.delete(copy);
        settle();
        clickOn(cellOf("#listViewRecentUsers", name));
        waitUntil(() -> Files.exists(copy) && Files.size(copy) == Files.size(file));
        assertEquals("Invoice 42: 3 pairs of shoes", Files.readString(copy));
        // After the download, the row's download icon is not visible.
        assertFalse(lookup("#imageViewDownload").query().isVisible());
    }
}
