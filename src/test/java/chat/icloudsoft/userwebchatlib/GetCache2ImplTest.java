/*
 * Robolectric tests of GetCache2Impl.DisposeCloseSessionMessage. Each test feeds it hand-built
 * getcache2 XML replies and checks both the messages passed to the session-list callback and the
 * rows left in DbMessTransUtils. request builds one cached sendmessage2 request, and reply wraps
 * any number of them with host, customer and session ticket. The singleton's listener is set
 * before each test and cleared after it.
 */
package chat.icloudsoft.userwebchatlib;

import static org.junit.Assert.assertEquals;

import chat.icloudsoft.userwebchatlib.data.bean.MessBean;
import chat.icloudsoft.userwebchatlib.data.callback.RequestCallBack;
import chat.icloudsoft.userwebchatlib.data.local.DbMessTransUtils;
import chat.icloudsoft.userwebchatlib.service.GetCache2Impl;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GetCache2ImplTest {
    /**
     * Every MessBean the callback received, in order of arrival.
     */
    private final List<MessBean> heard = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.setUpHost();
        GetCache2Impl.getInstance().getSessionListListener(new RequestCallBack<MessBean>() {
            @Override
            public void onSuccess(MessBean result) {
                heard.add(result);
            }

            @Override
            public void onFailed(int ErrorCode, String ErrorInfo) {
            }
        });
    }

    @After
    public void tearDown() {
        // Clearing the singleton's listener keeps a later test's callbacks out of this test's
        // list.
        GetCache2Impl.getInstance().setCleanSessionListListener();
    }

    /**
     * The sequence also forms the msgID, as a1 or a2, and the last digit of the seconds, so each
     * request differs. This holds only for single digits, 0 to 9.
     */
    private static String request(int sequence, String content) {
        return "<request><command>sendmessage2</command><sequence>" + sequence + "</sequence><msgID>a" + sequence
                + "</msgID><message message-type=\"0\" date-time=\"2026-12-15 10:00:0" + sequence + "\" msg-flag=\"1\">"
                + content + "</message></request>";
    }

    /**
     * Everything around the requests is fixed, so every stored row belongs to customer C1 under
     * host H1.
     */
    private static String reply(String requests) {
        return "<imcc><command><code>getcache2</code></command><response><cache-type>2</cache-type>"
                + "<host-im-number>H1</host-im-number><cust-im-number>C1</cust-im-number>"
                + "<session-ticket>t1</session-ticket>" + requests + "</response></imcc>";
    }

    @Test
    public void cachedMessagesAreStoredAndReported() {
        // Two requests in one reply give two callbacks and two stored rows, kept in reply order.
        GetCache2Impl.getInstance().DisposeCloseSessionMessage(reply(request(1, "one") + request(2, "two")));
        assertEquals(2, heard.size());
        List<MessBean> rows = DbMessTransUtils.QueryCustIdData("C1");
        assertEquals(2, rows.size());
        assertEquals("two", rows.get(1).getImcc().getRequest().getMessage().getContent());
        assertEquals("2", rows.get(1).getImcc().getRequest().getSequence());
        // The request elements carry no host number, so H1 shows the response's host-im-number
        // being copied onto each stored request.
        assertEquals("H1", rows.get(1).getImcc().getRequest().getHostimnumber());
    }

    @Test
    public void oneCachedMessageIsReadAsAListAndStoredOnce() {
        // A single request element must still be read as a list. Replaying the same reply adds no
        // row and no second callback.
        GetCache2Impl.getInstance().DisposeCloseSessionMessage(reply(request(3, "only")));
        GetCache2Impl.getInstance().DisposeCloseSessionMessage(reply(request(3, "only")));
        assertEquals(1, DbMessTransUtils.QueryAllData().size());
        assertEquals(1, heard.size());
        assertEquals("only", heard.get(0).getImcc().getRequest().getMessage().getContent());
    }

    @Test
    public void replyWithoutRequestsStoresNothing() {
        // A response with no request elements reports nothing and stores nothing.
        GetCache2Impl.getInstance().DisposeCloseSessionMessage(reply(""));
        assertEquals(0, heard.size());
        assertEquals(0, DbMessTransUtils.QueryAllData().size());
    }
}
