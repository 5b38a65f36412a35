/*
 * Robolectric tests of push-token registration. A NEW_TOKEN intent makes
 * MyFirebaseMessagingService post the token to the local ApiServer with the stored credentials,
 * and the stored push_token changes only when the server accepts it. Each test starts with
 * push_token "old", so any change is visible.
 */
package garvidor.companyapp.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import api.ApiServer;
import garvidor.companyapp.training.PushNotification.MyFirebaseMessagingService;

@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {
    private ApiServer server;

    @Before
    public void signIn() throws Exception {
        server = TestSupport.server();
        // commit writes synchronously, so the service reads these values on its first call.
        TestSupport.settings().putString("api_token", "key-1").putString("uuid", "user-1").putString("push_token", "old").commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Hands a new token to the service as FCM does. */
    private static void newToken(String token) {
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token));
    }

    private static void waitForStoredToken() throws InterruptedException {
        // The registration answer arrives on another thread, so this polls until the stored token
        // no longer reads "old".
        TestSupport.waitFor(() -> !TestSupport.stored().getString("push_token", "").equals("old"));
    }

    @Test
    public void newTokenIsRegisteredAndStored() throws Exception {
        newToken("token-2");
        waitForStoredToken();

        // tokens holds one field map per request received; the first one is taken.
        Map<String, String> sent = server.tokens.values().iterator().next();
        assertEquals("token-2", sent.get("push_token"));
        assertEquals("user-1", sent.get("user_uuid"));
        assertEquals("key-1", sent.get("api_token"));
        // Form fields arrive as text, so the int type reads "0".
        assertEquals("0", sent.get("type"));
        assertEquals("token-2", TestSupport.stored().getString("push_token", ""));
    }

    @Test
    public void nothingIsSentWithoutApiUrl() throws Exception {
        // Without api_url the getter returns "", and no request reaches the server.
        TestSupport.settings().remove("api_url").commit();
        newToken("token-2");

        assertTrue(server.tokens.isEmpty());
        assertEquals("old", TestSupport.stored().getString("push_token", ""));
    }

    @Test
    public void refusedTokenKeepsTheStoredOne() throws Exception {
        // An empty token is handed over first; the stored token must still read "old" at the end.
        newToken("");
        // The stand-in answers 404 with no body on a path it doesn't serve.
        TestSupport.settings().putString("api_url", TestSupport.stored().getString("file_url", "")).commit();
        newToken("token-2");
        // Gets the same wait as the first test before the asserts.
        waitForStoredToken();

        assertTrue(server.tokens.isEmpty());
        assertEquals("old", TestSupport.stored().getString("push_token", ""));
    }
}
