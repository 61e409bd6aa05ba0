package pridaNia.utill;

import pridaNia.utill.datamodel.ChatListData;
import pridaNia.utill.datamodel.ChatMessageData;

import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DataBaseHelperTest {

    private static DataBaseHelper db;

    @BeforeAll
    static void newDatabase() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("pridaNia-db").toString());
        db = new DataBaseHelper();
        db.createDB();
    }

    @Test
    void settingsNeverStoredReadEmptyAndStoredOnesReadBack() {
        assertEquals("", db.getBaseUrl());
        assertEquals("", db.getCurrentLanguageVersion());
        assertFalse(db.isCannedMsgEnabled());
        assertNull(db.getUserDetail());
        db.addAppSettings("2048", "3", 5, ".png,.txt", "no", "yes", "YES");
        assertEquals("2048", db.getUploadSize());
        assertEquals(".png,.txt", db.getExtensions());
        assertEquals("3", db.getCurrentLanguageVersion());
        assertFalse(db.isChatInit());
        assertTrue(db.isCannedMsgEnabled() && db.isFileSharingEnabled());
        db.addUser(7, "Eve", "", "eve@example.com", "#f16364");
        assertEquals("Eve", db.getUserDetail().getDisplayName());
        db.deleteUser();
        assertNull(db.getUserDetail());
    }

    @Test
    void messageStoredAgainUnderItsServerIdStaysOneRowWithItsPreviews() {
        db.addConversation(1700000000123L, "Ann", "", "#fff", 40, 2, "see http://a.test", 1700000000123L, "text", "", 2);
        db.addConversation(55, "Ann", "", "#fff", 40, 2, "see http://a.test", 1700000000123L, "text", "", 2);
        db.addConversation(54, "Vera", "", "#fff", 40, 0, "hi", 1700000000000L, "text", "", 2);
        db.addConversation(56, "Other", "", "#fff", 41, 0, "elsewhere", 1700000000123L, "text", "", 2);
        db.addUrlInfo(55, "A", "An a page", "", "http://a.test");
        ArrayList<ChatMessageData> messages = db.getConversationList(40);
        assertEquals(2, messages.size());
        assertEquals("hi", messages.get(0).getChatMessage());
        assertEquals(55, messages.get(1).getId());
        assertEquals(1, messages.get(1).getUrlPreviews().size());
        assertEquals("An a page", messages.get(1).getUrlPreviews().get(0).getDescription());
        assertTrue(messages.get(0).getUrlPreviews().isEmpty());
    }

    @Test
    void closedChatsReplaceRatherThanRepeatNewestFirst() {
        db.addHistoryVisitor(8, "Old", "", "", "", "", "", "", 3, "", "#fff", "", "", "[]", "2020-01-01 1:00:00");
        db.addHistoryVisitor(9, "New", "", "", "", "", "", "", 0, "", "#fff", "", "", "[]", "2020-01-02 1:00:00");
        db.addHistoryVisitor(8, "Old again", "", "", "", "", "", "", 0, "", "#fff", "", "", "[]", "2020-01-01 1:00:00");
        ArrayList<ChatListData> history = db.getHistoryUsers();
        assertEquals(2, history.size());
        assertEquals("New", history.get(0).getName());
        assertEquals("Old again", history.get(1).getName());
    }
}
