/*
 * Checks UserService.login through Reply, which a CallBack naming loginCallBack fills with the
 * parsed UserModel. It runs against StandIn with good and wrong passwords, against a local
 * HttpServer answering 500, and against a closed port and no network. Every case expects a model
 * back; "-1" marks a failure that produced no server code.
 */
package org.lanvalio.chaaps.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.StandIn;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.activities.LoginActivity;
import org.lanvalio.chaaps.models.UserModel;
import org.lanvalio.chaaps.util.Constants;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseServiceTest {

    /** The caller a CallBack names: its method takes (caller, data). */
    public static class Reply {
        public UserModel model;

        public void loginCallBack(Object caller, Object data) {
            model = (UserModel) data;
        }
    }

    private static UserModel login(String user, String password) {
        Reply reply = new Reply();
        // setup() takes the activity through create, start and resume, so UserService gets a live
        // context.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        new UserService(activity).login(user, password, "0", "", new CallBack(reply, "loginCallBack"));
        // Waits for the callback to store a model; every test here relies on login calling back
        // even when it fails.
        StandIn.idleUntil(() -> reply.model != null);
        return reply.model;
    }

    @Test
    public void replyIsParsedIntoTheModelWhateverItsCode() throws Exception {
        StandIn standIn = new StandIn();
        try {
            UserModel ok = login(StandIn.USER, StandIn.PASSWORD);
            assertEquals("0", ok.response.code);
            assertNotNull(ok.response.data.user);
            // A wrong password still yields a parsed model, only with a code other than "0".
            assertNotEquals("0", login(StandIn.USER, "wrong").response.code);
        } finally {
            standIn.stop();
        }
    }

    @Test
    public void httpErrorGivesItsJsonModelOrTheGeneralError() throws Exception {
        // Held in a one-element array so the handler lambda reads whatever body the test sets
        // later.
        String[] body = {"{\"response\":{\"code\":\"401\",\"msg\":\"Session expired\"}}"};
        // Port 0 asks the system for a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body[0].getBytes(StandardCharsets.UTF_8);
            // Status 500 with a JSON body: the model still comes from the body, giving code 401.
            exchange.sendResponseHeaders(500, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        try {
            DocToMeApplication.prefs.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/api");
            assertEquals("401", login("a", "b").response.code);
            // A body that is not JSON falls back to code -1 with Constants.GENERAL_ERROR as the
            // message.
            body[0] = "<html>Internal Server Error</html>";
            UserModel failed = login("a", "b");
            assertEquals("-1", failed.response.code);
            assertEquals(Constants.GENERAL_ERROR, failed.response.message);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void unreachableServerOrNoNetworkStillCallsBack() throws Exception {
        int port;
        // Binding port 0 and then closing the socket leaves a port nothing listens on, so the
        // connection is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        DocToMeApplication.prefs.setBaseUrl("http://127.0.0.1:" + port + "/api");
        assertEquals("-1", login("a", "b").response.code);
        ConnectivityManager manager = (ConnectivityManager) DocToMeApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network covers the no-connection branch, which must also call back
        // with -1.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals("-1", login("a", "b").response.code);
    }
}
