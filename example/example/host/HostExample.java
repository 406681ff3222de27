/*
 * Runs the library's two chat screens under Robolectric against a local stub server, then prints
 * what each screen shows and what the server received. The class setup starts the server and
 * publishes its base address in HostApp.serverBase before any test runs, because Robolectric
 * creates HostApp, whose onCreate reads that address, for each test. Each test builds an activity
 * from an intent and hands it to show, which waits for the customer's first packet to reach the
 * server.
 */
package example.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import chat.icloudsoft.userwebchatlib.R;
import chat.icloudsoft.userwebchatlib.data.remote.request.Request;
import chat.icloudsoft.userwebchatlib.ui.activity.SessionDetailsActivity;
import chat.icloudsoft.userwebchatlib.ui.session.SessionActivity;
import chat.icloudsoft.userwebchatlib.ui.session.SessionBean;

import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ChatStubServer;

/**
 * Starts the stub service desk and opens the chat screens in their host, Robolectric, as a host
 * app does. Run: mvn -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class HostExample {
    /**
     * Shared by both tests and by show; started once before them and shut down after them.
     */
    private static ChatStubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ChatStubServer(Collections.<String, String>emptyMap());
        server.start();
        HostApp.serverBase = server.baseUrl();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void openSessionActivity() throws Exception {
        SessionBean bean = new SessionBean();
        bean.setAttrHostNum("H1");
        bean.setAttrUserId("C1001");
        bean.setAttrNickName("Ann");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SessionActivity.class);
        intent.putExtra(SessionActivity.USER_PROFILE, bean);
        show(Robolectric.buildActivity(SessionActivity.class, intent).setup().get(), "C1001");
    }

    @Test
    public void openSessionDetailsActivity() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SessionDetailsActivity.class);
        intent.putExtra("hostNum", "H1");
        intent.putExtra("custId", "C1002");
        intent.putExtra("imUserNick", "Bob");
        // This screen is given its customer as separate string extras, with params as a JSON array
        // of key-value objects.
        intent.putExtra("params", "[{\"key\":\"level\",\"value\":\"gold\"}]");
        // setup drives the activity through create, start and resume before show polls the server.
        show(Robolectric.buildActivity(SessionDetailsActivity.class, intent).setup().get(), "C1002");
    }

    private static void show(Activity activity, String custId) throws Exception {
        List<ChatStubServer.Entry> conversation = server.conversation(custId);
        // Polls up to 500 times, about 10 seconds with the 20 ms sleeps, idling the main looper
        // each round so work posted to the UI thread runs; it stops once the server keeps a packet
        // for this customer, and otherwise carries on with an empty list.
        for (int i = 0; i < 500 && conversation.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            conversation = server.conversation(custId);
        }
        // Null when no dialog has been shown, which the check below prints as not showing.
        Dialog loading = ShadowDialog.getLatestDialog();
        System.out.println("== " + activity.getClass().getSimpleName() + " opened for " + custId);
        System.out.println("title: " + ((TextView) activity.findViewById(R.id.session_detail_user_name_tv)).getText());
        System.out.println("loading dialog showing: " + (loading != null && loading.isShowing()));
        System.out.println("server received from " + custId + ":");
        for (String text : server.received()) {
            // Keeps only packets holding the id as the whole text of an XML element, so
            // ...>C1001<... matches while ...>C10010<... does not.
            if (text.contains(">" + custId + "<")) {
                System.out.println("  " + text);
            }
        }
        System.out.println("init packet kept by the server: " + (conversation.isEmpty() ? "(none)"
                : conversation.get(0).content + " " + conversation.get(0).properties));
        Request.exitLogin();
    }
}
