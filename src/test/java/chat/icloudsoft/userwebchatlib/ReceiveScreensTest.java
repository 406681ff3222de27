/*
 * Runs each test twice, once for SessionActivity and once for SessionDetailsActivity. open picks
 * the matching TestSupport opener. Each customer id includes the screen's simple name, so the two
 * runs keep separate conversations on the shared stub server and in the local store. Tests send as
 * the agent, then check the adapter rows, the stored rows, the server's delivered marks and what
 * the client sends back.
 */
package chat.icloudsoft.userwebchatlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import chat.icloudsoft.userwebchatlib.data.local.DbMessTransUtils;
import chat.icloudsoft.userwebchatlib.ui.activity.SessionDetailsActivity;
import chat.icloudsoft.userwebchatlib.ui.session.SessionActivity;
import chat.icloudsoft.userwebchatlib.utils.SPUtil;

import java.util.Arrays;
import java.util.Collection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.ChatStubServer;

/**
 * Receiving on both chat screens, each with its own receive, tap and network code, with the stub
 * server's agent side sending.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ReceiveScreensTest {
    /**
     * The screen class for this run, supplied by the parameterised runner from screens().
     */
    private final Class<? extends Activity> screen;
    private final ChatStubServer server = TestSupport.server();

    public ReceiveScreensTest(Class<? extends Activity> screen) {
        this.screen = screen;
    }

    /**
     * The name "{0}" labels each run with the screen class, so a failure shows which screen it
     * came from.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        return Arrays.asList(new Object[][]{{SessionActivity.class}, {SessionDetailsActivity.class}});
    }

    @After
    public void tearDown() {
        TestSupport.tearDownHost();
    }

    private ActivityController<? extends Activity> open(String cust) throws Exception {
        return screen == SessionActivity.class ? TestSupport.openSession(cust, null) : TestSupport.openDetails(cust, null);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void textIsAcknowledgedStoredAndShownOnce() throws Exception {
        String cust = "C-text-" + screen.getSimpleName();
        RecyclerView list = TestSupport.list(open(cust).get());
        ChatStubServer.Entry e = server.sendToCustomer(cust, "hello there");
        // Entry 1 is the agent's message (entry 0 is the client's opening packet); its delivered
        // mark turns true only after the client acknowledges it.
        TestSupport.waitFor(() -> server.conversation(cust).get(1).delivered && list.getAdapter().getItemCount() == 1);
        assertEquals("hello there", text(TestSupport.row(list, 0), R.id.type_session_text_gif_desc));
        assertEquals(1, DbMessTransUtils.QueryCustIdData(cust).size());

        // Resending the same sequence must add no row and no stored message. "next" follows so
        // that the wait for two rows also gives the duplicate time to arrive, and the exact count
        // of 2 then rules it out.
        assertTrue(server.resend(cust, e.sequence));
        server.sendToCustomer(cust, "next");
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() >= 2);
        assertEquals("next", text(TestSupport.row(list, 1), R.id.type_session_text_gif_desc));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, DbMessTransUtils.QueryCustIdData(cust).size());
    }

    @Test
    public void messagesSentWhileClosedArriveWhenTheScreenOpens() throws Exception {
        String cust = "C-cache-" + screen.getSimpleName();
        // "one" is sent before any screen opens, so it has to come from what the server holds for
        // this customer when the screen connects.
        server.sendToCustomer(cust, "one");
        ActivityController<? extends Activity> first = open(cust);
        TestSupport.waitFor(() -> TestSupport.list(first.get()).getAdapter().getItemCount() == 1);
        first.get().findViewById(R.id.session_detail_return_tv).performClick();
        first.destroy();
        // the server drops the line at once, so what the agent sends now waits in its cache
        server.closeCustomer(cust);
        server.sendToCustomer(cust, "two");
        server.sendToCustomer(cust, "three");

        RecyclerView list = TestSupport.list(open(cust).get());
        // each one acknowledged: the server marks it delivered
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3
                && server.conversation(cust).stream().allMatch(e -> e.delivered == null || e.delivered));
        assertEquals("three", text(TestSupport.row(list, 2), R.id.type_session_text_gif_desc));
        assertEquals(3, DbMessTransUtils.QueryCustIdData(cust).size());
    }

    @Test
    public void tappingRowsSendsTextOrOpensLinks() throws Exception {
        String cust = "C-tap-" + screen.getSimpleName();
        Application app = TestSupport.setUpHost();
        // checkActivities(true) makes startActivity fail unless some activity resolves the intent.
        // The fake browser registered below for http ACTION_VIEW is what lets the link tap start
        // anything.
        shadowOf(app).checkActivities(true);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        pm.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        pm.addIntentFilterForActivity(browser, web);
        Activity a = open(cust).get();
        RecyclerView list = TestSupport.list(a);
        // One message with four lines: plain text, two TEXT_CMD/TEXT_LINK entries of the form
        // type|label|value, and a link without a scheme; each line must become its own row.
        server.sendToCustomer(cust, "Pick one\nTEXT_CMD|Yes please|yes\nTEXT_LINK|Help|http://127.0.0.1/help\nTEXT_LINK|Bad|127.0.0.1/help");
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        ListView rows = TestSupport.row(list, 0).findViewById(R.id.type_session_click_text_recycle_desc);
        assertEquals(4, rows.getChildCount());
        assertEquals("Pick one", text(rows.getChildAt(0), R.id.item_session_click_adapter_view_desc_tv));

        rows.getChildAt(2).findViewById(R.id.item_session_click_adapter_view_desc_tv).performClick();
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://127.0.0.1/help", opened.getDataString());
        // The link without http must start nothing and show a toast asking for a correct link that
        // contains http.
        rows.getChildAt(3).findViewById(R.id.item_session_click_adapter_view_desc_tv).performClick();
        assertEquals("请配置正确的请求链接，需包含http", ShadowToast.getTextOfLatestToast());

        // The command row must send its value "yes" to the server as conversation entry 2, while
        // the screen adds its label "Yes please" as a new row.
        rows.getChildAt(1).findViewById(R.id.item_session_click_adapter_view_desc_tv).performClick();
        TestSupport.waitFor(() -> server.conversation(cust).size() == 3);
        assertEquals("yes", server.conversation(cust).get(2).content);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Yes please", text(TestSupport.row(list, 1), R.id.type_session_text_gif_desc));
    }

    @Test
    public void networkLossDropsTheLoadingDialogAndItsReturnConnects() throws Exception {
        String cust = "C-net-" + screen.getSimpleName();
        Intent intent = TestSupport.hostIntent(screen, cust);
        Application app = TestSupport.setUpHost();
        // no network: the connection cannot be made and the loading dialog stays
        SPUtil.putString(app, "webchat", "baseUrl", "ws://127.0.0.1:1/httpif");
        Activity a = Robolectric.buildActivity(screen, intent).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // the screen's own network receiver hears the system's connectivity broadcast
        Object owner = screen == SessionActivity.class ? ReflectionHelpers.getField(a, "mPresenter") : a;
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION))
                .contains(ReflectionHelpers.<BroadcastReceiver>getField(owner, "mNetWordBroadcast")));

        ShadowConnectivityManager network = shadowOf(app.getSystemService(ConnectivityManager.class));
        // Mobile and wifi are both marked disconnected, so the receiver sees no network at all.
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());
        // Only SessionDetailsActivity shows the 请检查网络 toast; for SessionActivity, the assertion
        // requires that the toast was not shown.
        assertEquals(screen == SessionDetailsActivity.class, ShadowToast.showedToast("请检查网络"));

        // The URL points back at the stub before wifi returns, so the reconnect triggered by the
        // broadcast reaches the server.
        SPUtil.putString(app, "webchat", "baseUrl", server.wsUrl());
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.waitFor(() -> !server.conversation(cust).isEmpty());
        // The reconnected client's first packet carries the same content as a freshly opened
        // session.
        assertEquals("default:SigT=", server.conversation(cust).get(0).content);
    }
}
