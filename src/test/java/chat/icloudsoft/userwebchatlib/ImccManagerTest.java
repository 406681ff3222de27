/*
 * Checks ImccManager.initToken against the stub server. initToken runs the call with a fresh
 * callback, records either "ok <result>" or "<code> <info>" in answers, and then waits for that
 * one answer. The test checks that a known token yields its customer id and that any other token
 * fails.
 */
package chat.icloudsoft.userwebchatlib;

import static org.junit.Assert.assertEquals;

import chat.icloudsoft.userwebchatlib.data.callback.RequestCallBack;
import chat.icloudsoft.userwebchatlib.utils.ImccManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImccManagerTest {
    private final List<String> answers = new ArrayList<>();

    private void initToken(String token) throws Exception {
        // Clearing first makes answers.get(0) in the test read this call's answer, not an earlier
        // one.
        answers.clear();
        ImccManager.initToken(TestSupport.setUpHost(), "H1", "C-given", token, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                answers.add("ok " + result);
            }

            @Override
            public void onFailed(int ErrorCode, String ErrorInfo) {
                answers.add(ErrorCode + " " + ErrorInfo);
            }
        }, TestSupport.server().baseUrl());
        TestSupport.waitFor(() -> !answers.isEmpty());
    }

    @Test
    public void knownTokenGivesItsCustIdAndOtherTokensFail() throws Exception {
        initToken(TestSupport.TOKEN);
        assertEquals("ok " + TestSupport.TOKEN_CUST, answers.get(0));
        initToken("wrong");
        // The failure carries code -1 and, as its info, the customer id passed in, which gives "-1
        // C-given".
        assertEquals("-1 C-given", answers.get(0));
    }
}
