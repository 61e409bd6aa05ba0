package pridaNia;

import pridaNia.utill.AppData;
import pridaNia.utill.DataBaseHelper;

import javafx.scene.Node;
import javafx.scene.control.Label;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Jobs 2, 3 and 17: connect to a server, sign in, log out, and the input rules before them.
 */
class SignInTest extends ServerTestBase {

    private boolean alertShows(String text) {
        return lookup(".label").queryAll().stream().anyMatch(node -> text.equals(((Label) node).getText()));
    }

    @Test
    void connectStoresTheServerAndOpensLogin() {
        show(PridaNia.screenAuthenticationID, PridaNia.screenAuthenticationFile);
        clickOn("#textfieldKey").write("http://127.0.0.1:" + port);
        clickOn("#btnGo");
        waitUntil(() -> lookup("#textfieldEmail").tryQuery().isPresent());
        assertEquals("http://127.0.0.1:" + port + "/index.php", new DataBaseHelper().getBaseUrl());
        assertEquals(new DataBaseHelper().getBaseUrl(), AppData.BASE_URL);
    }

    @Test
    void emptyOrSilentServerAddressIsNotAccepted() throws Exception {
        String stored = new DataBaseHelper().getBaseUrl();
        show(PridaNia.screenAuthenticationID, PridaNia.screenAuthenticationFile);
        clickOn("#btnGo");
        sleep(500);
        assertTrue(lookup("#textfieldKey").query().isFocused());
        assertEquals(stored, new DataBaseHelper().getBaseUrl());
        int closed;
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        clickOn("#textfieldKey").write("http://127.0.0.1:" + closed);
        clickOn("#btnGo");
        String error = PridaNia.appData.langData.getString("error_invalid_url");
        waitUntil(() -> alertShows(error));
        assertEquals(stored, new DataBaseHelper().getBaseUrl());
    }

    @Test
    void signInRemembersTheAgentAndLogOutForgetsIt() {
        signIn("alice");
        assertEquals("Alice Agent", textOf("#lableLoginUserName"));
        assertEquals("1", new DataBaseHelper().getCurrentLanguageVersion());
        assertTrue(!new DataBaseHelper().getAccesssToken().isEmpty());
        assertNull(new DataBaseHelper().getUserDetail());
        clickOn("#lableLogout");
        waitUntil(() -> lookup("#btnLogin").tryQuery().isPresent());
        clickOn("#textfieldEmail").write("alice@example.com");
        clickOn("#passwordFiledPassword").write("alice123");
        clickOn("#checkBoxRememberMe");
        clickOn("#btnLogin");
        waitUntil(() -> lookup("#lableLogout").tryQuery().isPresent());
        assertNotNull(new DataBaseHelper().getUserDetail());
        assertEquals("Alice Agent", new DataBaseHelper().getUserDetail().getDisplayName());
        clickOn("#lableLogout");
        waitUntil(() -> lookup("#btnLogin").tryQuery().isPresent());
        assertNull(new DataBaseHelper().getUserDetail());
    }

    @Test
    void badInputMovesFocusAndWrongPasswordShowsTheServerError() {
        AppData.BASE_URL = "http://127.0.0.1:" + port + "/index.php";
        String token = new DataBaseHelper().getAccesssToken();
        show(PridaNia.screenLoginID, PridaNia.screenLoginFile);
        Node email = lookup("#textfieldEmail").query();
        Node password = lookup("#passwordFiledPassword").query();
        clickOn("#btnLogin");
        assertTrue(email.isFocused());
        clickOn(email).write("not-an-email");
        clickOn("#btnLogin");
        assertTrue(email.isFocused());
        clickOn(email).eraseText(12).write("bob@example.com");
        clickOn("#btnLogin");
        assertTrue(password.isFocused());
        clickOn(password).write("b");
        clickOn("#btnLogin");
        assertTrue(password.isFocused());
        clickOn(password).write("ad");
        clickOn("#btnLogin");
        waitUntil(() -> alertShows("Invalid email or password."));
        assertEquals(token, new DataBaseHelper().getAccesssToken());
    }
}
