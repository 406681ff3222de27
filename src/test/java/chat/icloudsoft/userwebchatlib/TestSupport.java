/*
 * Does the host app's part for all tests: it starts one stub server for the whole run, points the
 * library's static URLs and preferences at it, and opens either chat screen with the extras a host
 * would pass. The openers call setUpHost themselves and then block until the server logs the
 * screen's first packet. Tests that write to the store or build intents before opening call
 * setUpHost first. waitFor alternates running the main looper with short sleeps, so work from
 * socket threads reaches the screen. tearDownHost undoes a test's connection and receivers.
 */
package chat.icloudsoft.userwebchatlib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import chat.icloudsoft.userwebchatlib.data.remote.request.Request;
import chat.icloudsoft.userwebchatlib.data.remote.request.WebSocketManager;
import chat.icloudsoft.userwebchatlib.ui.activity.SessionDetailsActivity;
import chat.icloudsoft.userwebchatlib.ui.session.SessionActivity;
import chat.icloudsoft.userwebchatlib.ui.session.SessionBean;
import chat.icloudsoft.userwebchatlib.utils.Constant;
import chat.icloudsoft.userwebchatlib.utils.ContextHelper;
import chat.icloudsoft.userwebchatlib.utils.SPUtil;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stubserver.ChatStubServer;

/**
 * Does the host app's part for the tests: one stub server for the run, and the settings that point
 * the library at it.
 */
public class TestSupport {
    /**
     * The server is built with this token mapped to TOKEN_CUST.
     */
    public static final String TOKEN = "tk-1";
    public static final String TOKEN_CUST = "C100";
    private static ChatStubServer server;

    /**
     * Synchronized and lazy: the first caller builds and starts the server and later callers get
     * the same instance; a failure to build or start is rethrown unchecked.
     */
    public static synchronized ChatStubServer server() {
        if (server == null) {
            try {
                server = new ChatStubServer(Collections.singletonMap(TOKEN, TOKEN_CUST));
                server.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    public static Application setUpHost() {
        Application app = RuntimeEnvironment.getApplication();
        ContextHelper.setContext(app);
        ChatStubServer s = server();
        // Both the static URLs and the preference entries are set, so code that reads either one
        // finds the stub.
        Constant.WebScoketUrl = s.wsUrl();
        Constant.UploadImageFileUrl = s.baseUrl();
        Constant.DownloadFileUrl = s.downloadUrl();
        SPUtil.putString(app, "webchat", "baseUrl", s.wsUrl());
        SPUtil.putString(app, "webchat", "downUrl", s.downloadUrl());
        return app;
    }

    /**
     * Ends the connection and the keep-alive that a test left behind, and forgets the local
     * receivers of its screens: the support library's LocalBroadcastManager is a static that
     * outlives each test's Application, so they would still hear the next test's broadcasts.
     */
    public static void tearDownHost() {
        Request.exitLogin();
        WebSocketManager.ClearWebSocketConnect();
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /**
     * Opens SessionActivity as a host does, with a SessionBean, and waits for its init packet.
     */
    public static ActivityController<SessionActivity> openSession(String custId, String messageFlag) throws Exception {
        SessionBean bean = new SessionBean();
        bean.setAttrHostNum("H1");
        bean.setAttrUserId(custId);
        bean.setAttrNickName("nick");
        // A null flag is passed through as it is.
        bean.setAttrMessageFlag(messageFlag);
        Intent intent = new Intent(setUpHost(), SessionActivity.class);
        intent.putExtra(SessionActivity.USER_PROFILE, bean);
        return open(Robolectric.buildActivity(SessionActivity.class, intent), custId);
    }

    /**
     * Opens SessionDetailsActivity as a host does, with its string extras.
     */
    public static ActivityController<SessionDetailsActivity> openDetails(String custId, String messageFlag) throws Exception {
        Intent intent = new Intent(setUpHost(), SessionDetailsActivity.class);
        intent.putExtra("hostNum", "H1");
        intent.putExtra("custId", custId);
        intent.putExtra("imUserNick", "nick");
        // A fixed params JSON holding one key/value entry.
        intent.putExtra("params", "[{\"key\":\"vip\",\"value\":\"1\"}]");
        intent.putExtra("MessageFlag", messageFlag);
        return open(Robolectric.buildActivity(SessionDetailsActivity.class, intent), custId);
    }

    private static <T extends android.app.Activity> ActivityController<T> open(ActivityController<T> controller, final String custId) throws Exception {
        // setup creates, starts and resumes the screen. The wait then needs at least one server
        // entry for custId, or fails after ten seconds.
        controller.setup();
        waitFor(() -> !server().conversation(custId).isEmpty());
        return controller;
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // idle runs everything queued on the main looper, so callbacks posted from socket
            // threads are handled before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // A last check after the deadline lets a condition met during the final sleep pass;
        // otherwise the assertion fails.
        assertTrue("condition not met in time", condition.call());
    }

    /**
     * A device with WiFi only: the WiFi drops, then comes back, and each change is broadcast as
     * the system does.
     */
    public static void wifiDropsAndReturns(Application app) {
        ShadowConnectivityManager network = shadowOf(app.getSystemService(ConnectivityManager.class));
        // No mobile network is set, so the WiFi state alone decides connectivity.
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        for (boolean up : new boolean[]{false, true}) {
            network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                    up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, up, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
            // Each change is broadcast and the looper idled before the next one, so receivers see
            // down and then up as separate events.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The message list of an open chat screen.
     */
    public static RecyclerView list(android.app.Activity screen) {
        return (RecyclerView) screen.findViewById(R.id.session_detail_list_view);
    }

    /**
     * The row shown for the position, after the list has been laid out.
     */
    public static View row(RecyclerView list, int position) {
        // Scrolling brings the position into the laid-out range, and idle lets the layout run
        // before the holder is looked up.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertTrue("row " + position + " not laid out", holder != null);
        return holder.itemView;
    }

    /**
     * The intent a host opens the screen with, for opening it without waiting for its connection.
     */
    public static Intent hostIntent(Class<?> screen, String custId) {
        Intent intent = new Intent(setUpHost(), screen);
        // SessionActivity takes a SessionBean extra and the details screen takes plain strings;
        // neither gets a nick, flag or params here.
        if (screen == SessionActivity.class) {
            SessionBean bean = new SessionBean();
            bean.setAttrHostNum("H1");
            bean.setAttrUserId(custId);
            intent.putExtra(SessionActivity.USER_PROFILE, bean);
        } else {
            intent.putExtra("hostNum", "H1");
            intent.putExtra("custId", custId);
        }
        return intent;
    }
}
