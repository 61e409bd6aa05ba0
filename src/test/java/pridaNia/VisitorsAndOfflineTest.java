package pridaNia;

import pridaNia.utill.AppData;
import pridaNia.utill.RestClient;
import pridaNia.utill.datamodel.ChatListData;
import pridaNia.utill.datamodel.ChatMessageData;
import pridaNia.utill.datamodel.OfflineData;
import pridaNia.utill.datamodel.VisitingUserData;

import javafx.scene.Node;
import javafx.scene.control.ListCell;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Jobs 10 and 11: the agent talks to a website visitor, and handles an offline request.
 */
class VisitorsAndOfflineTest extends ServerTestBase {

    @Test
    void visitorWhoAnswersBecomesThePolledChat() throws Exception {
        int id = visitor("m=visit&name=Nina&page_title=Shoes&page_url=http://127.0.0.1/shoes").getInt("visitor_id");
        signIn("carol");
        waitUntil(() -> this.<VisitingUserData>listHas("#listViewVisitingUsers", user -> user.getName().equals("Nina")));
        settle();
        Node cell = lookup("#listViewVisitingUsers .list-cell").match(node -> ((ListCell<?>) node).getItem() != null).query();
        clickOn(cell);
        waitUntil(() -> "Nina".equals(textOf("#lableCurrentUserName")) && lookup("#hboxMessageBox").query().isVisible());
        typeAndPressEnter("#textAreaWriteComment", "Can I help you?");
        waitUntil(() -> visitor("m=messages&visitor_id=" + id).getJSONArray("messages_list").toString().contains("Can I help you?"));
        visitor("m=send&visitor_id=" + id + "&message=Yes%20please");
        waitUntil(() -> this.<ChatListData>listHas("#listViewRecentUsers", chat -> chat.getName().equals("Nina")));
        waitUntil(() -> this.<ChatMessageData>listHas("#listViewConversation", message -> message.getChatMessage().equals("Yes please")));
        assertTrue(!this.<VisitingUserData>listHas("#listViewVisitingUsers", user -> user.getName().equals("Nina")));
    }

    @Test
    void offlineRequestsAreListedAndMarkedHandled() throws Exception {
        int request = visitor("m=offline_message&name=Olga&email=olga@example.com&message=Please%20call").getInt("request_id");
        signIn("carol");
        waitUntil(() -> textOf("#btnOfflineCounter").equals("1 Offline requests"));
        settle();
        clickOn("#btnOfflineCounter");
        waitUntil(() -> this.<OfflineData>listHas("#listViewOfflineRequest", offline -> offline.getEmail().equals("olga@example.com")));
        assertTrue(lookup("Please call").tryQuery().isPresent());
        assertEquals(1, new RestClient(AppData.BASE_URL).get().getOfflineChatDetail(request, AppData.ACCESS_TOKEN).execute().body().getConversations().size());
        // "Send mail" hands the address to the desktop's mail client, which this headless machine
        // has not; the cell then marks the request handled through the dashboard.
        dashboardBehind("#listViewOfflineRequest").acceptOfflineMessage(request);
        waitUntil(() -> call("d=desktop&c=chat&m=get_offline_requests&token=" + token("carol"), null)
                .getJSONArray("offline_requests").length() == 0);
        waitUntil(() -> textOf("#btnOfflineCounter").equals("Offline requests"));
    }
}
