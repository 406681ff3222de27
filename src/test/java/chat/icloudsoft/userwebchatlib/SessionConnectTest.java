/*
 * Tests the socket lifecycle through Request.connect and Request.exitLogin, using callbacks from
 * heard that record "success" or "<code> <info>" in arrival order. The host is prepared before
 * each test and reset after it. The last test opens a real session and inspects the first packets
 * the server received.
 */
package chat.icloudsoft.userwebchatlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import chat.icloudsoft.userwebchatlib.data.callback.RequestCallBack;
import chat.icloudsoft.userwebchatlib.data.remote.request.Request;
import chat.icloudsoft.userwebchatlib.data.remote.request.WebSocketManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ChatStubServer;

@RunWith(RobolectricTestRunner.class)
public class SessionConnectTest {

    @Before
    public void setUp() {
        TestSupport.setUpHost();
    }

    @After
    public void tearDown() {
        TestSupport.tearDownHost();
    }

    @Test
    public void connectReportsSuccessAndExitCloses() throws Exception {
        final List<String> answers = new ArrayList<>();
        // One callback hears both ends of the socket's life: "success" on connect, then "-1 close"
        // once exitLogin runs.
        Request.connect(heard(answers));
        TestSupport.waitFor(() -> !answers.isEmpty());
        assertEquals("success", answers.get(0));
        assertTrue(WebSocketManager.getConnectStatus());
        Request.exitLogin();
        TestSupport.waitFor(() -> answers.size() == 2);
        assertEquals("-1 close", answers.get(1));
    }

    /** Every answer a connect callback hears, in order. */
    private static RequestCallBack<String> heard(final List<String> answers) {
        return new RequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                answers.add(result);
            }

            @Override
            public void onFailed(int ErrorCode, String ErrorInfo) {
                answers.add(ErrorCode + " " + ErrorInfo);
            }
        };
    }

    @Test
    public void reconnectingClosesTheOpenSocket() throws Exception {
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        Request.connect(heard(first));
        TestSupport.waitFor(() -> first.contains("success"));
        // A second connect while the first socket is open must close the first one: its callback
        // gets "-1 close", while the status stays connected for the new socket.
        Request.connect(heard(second));
        TestSupport.waitFor(() -> second.contains("success"));
        TestSupport.waitFor(() -> first.contains("-1 close"));
        assertTrue(WebSocketManager.getConnectStatus());
    }

    @Test
    public void leavingWhileStillConnectingDropsTheConnection() throws Exception {
        List<String> answers = new ArrayList<>();
        Request.connect(heard(answers));
        // exitLogin comes before any answer: the instance must be cleared at once, and the pending
        // connection must still report its close through the callback.
        Request.exitLogin();
        assertNull(WebSocketManager.getWebConnectInstance());
        TestSupport.waitFor(() -> answers.contains("-1 close"));
    }

    @Test
    public void openedSessionSendsItsCacheRequestAndInitPacket() throws Exception {
        TestSupport.openSession("C-open", null);
        // Entry 0 is the client's init packet, sent from "customer" with the nickname in its
        // properties.
        ChatStubServer.Entry init = TestSupport.server().conversation("C-open").get(0);
        assertEquals("customer", init.from);
        assertEquals("default:SigT=", init.content);
        assertEquals("nick", init.properties.get("imUserNick"));
        String cacheRequest = null;
        // Scans every raw frame for one that names this customer with cache-type 2; only whether
        // such a frame exists matters.
        for (String text : TestSupport.server().received()) {
            if (text.contains("<cust-im-number>C-open</cust-im-number") && text.contains("<cache-type>2</cache-type>")) {
                cacheRequest = text;
            }
        }
        assertTrue("no cache request", cacheRequest != null);
    }
}
