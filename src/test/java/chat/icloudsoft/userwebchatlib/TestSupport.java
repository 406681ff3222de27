package chat.icloudsoft.userwebchatlib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import chat.icloudsoft.userwebchatlib.utils.Constant;
import chat.icloudsoft.userwebchatlib.utils.ContextHelper;
import chat.icloudsoft.userwebchatlib.utils.SPUtil;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import stubserver.ChatStubServer;

/**
 * Does the host app's part for the tests: one stub server for the run, and the settings that point
 * the library at it.
 */
public class TestSupport {
    public static final String TOKEN = "tk-1";
    public static final String TOKEN_CUST = "C100";
    private static ChatStubServer server;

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
        Constant.WebScoketUrl = s.wsUrl();
        Constant.UploadImageFileUrl = s.baseUrl();
        Constant.DownloadFileUrl = s.downloadUrl();
        SPUtil.putString(app, "webchat", "baseUrl", s.wsUrl());
        SPUtil.putString(app, "webchat", "downUrl", s.downloadUrl());
        return app;
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("condition not met in time", condition.call());
    }
}
