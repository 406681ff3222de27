/*
 * Robolectric tests of DbMessTransUtils as a store of messages keyed by customer id and msgID. One
 * test takes rows through adding, querying per customer, status lookup, field updates and
 * clearing. The other checks the two duplicate checks on a time and sequence pair. Each test first
 * gives ContextHelper the application context.
 */
package chat.icloudsoft.userwebchatlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import chat.icloudsoft.userwebchatlib.data.bean.MessBean;
import chat.icloudsoft.userwebchatlib.data.local.DbMessTransUtils;
import chat.icloudsoft.userwebchatlib.utils.ContextHelper;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbMessTransUtilsTest {

    @Before
    public void setUp() {
        ContextHelper.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void storesQueriesUpdatesAndRemovesByCustId() {
        DbMessTransUtils.AddMT(TestData.message("C1", "m1", "hello"));
        DbMessTransUtils.AddMT(TestData.message("C2", "m2", "other"));
        // Only the C1 row comes back, so the query filters by customer id.
        List<MessBean> rows = DbMessTransUtils.QueryCustIdData("C1");
        assertEquals(1, rows.size());
        assertEquals("hello", rows.get(0).getImcc().getRequest().getMessage().getContent());

        // judgeMessageStautsData is false for a stored msgID and true for an unknown one.
        assertFalse(DbMessTransUtils.judgeMessageStautsData("m1"));
        assertTrue(DbMessTransUtils.judgeMessageStautsData("m9"));
        // Updates report whether a row matched: m1 is stored and m9 is not.
        assertTrue(DbMessTransUtils.UpdateUserSendStatus("m1", "1"));
        assertFalse(DbMessTransUtils.UpdateUserSendStatus("m9", "1"));
        assertTrue(DbMessTransUtils.UpdateUserVoiceReadFlag("m1", "1"));
        // Reading the row again confirms that both updates were written to the stored request.
        MessBean.ImccBean.RequestBean request = DbMessTransUtils.QueryCustIdData("C1").get(0).getImcc().getRequest();
        assertEquals("1", request.getsendStatus());
        assertEquals("1", request.getvoiceReadFlag());

        assertTrue(DbMessTransUtils.RemoveAllMessage());
        assertTrue(DbMessTransUtils.QueryAllData().isEmpty());
        // Clearing a store that is already empty returns false.
        assertFalse(DbMessTransUtils.RemoveAllMessage());
    }

    @Test
    public void repeatRulesCountRowsWithTheSameTimeAndSequence() {
        MessBean bean = TestData.message("C1", "m1", "hello");
        bean.getImcc().getRequest().setSequence("5");
        // judgeRepeatData stays true until a row with the same time and sequence is stored. A
        // different sequence stays true.
        assertTrue(DbMessTransUtils.judgeRepeatData("1700000000000", "5"));
        DbMessTransUtils.AddMT(bean);
        assertFalse(DbMessTransUtils.judgeRepeatData("1700000000000", "5"));
        assertTrue(DbMessTransUtils.judgeRepeatData("1700000000000", "6"));
        // the server check allows one stored copy
        assertTrue(DbMessTransUtils.judgeRepeatServer("1700000000000", "5"));
        DbMessTransUtils.AddMT(bean);
        // AddMT accepts a second identical row, and after it the server check reports a repeat.
        assertFalse(DbMessTransUtils.judgeRepeatServer("1700000000000", "5"));
    }
}
