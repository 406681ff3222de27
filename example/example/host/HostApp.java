/*
 * Hands the chat library the application context, then derives its socket, upload and download
 * addresses from serverBase and saves two of them with SPUtil.
 */
package example.host;

import android.app.Application;

import chat.icloudsoft.userwebchatlib.utils.Constant;
import chat.icloudsoft.userwebchatlib.utils.ContextHelper;
import chat.icloudsoft.userwebchatlib.utils.SPUtil;

/**
 * The host app's part: hands the library its context and points it at the servers.
 */
public class HostApp extends Application {
    /** Base address of the service desk, e.g. http://127.0.0.1:8080/ */
    public static String serverBase;

    @Override
    public void onCreate() {
        super.onCreate();
        ContextHelper.setContext(this);
        String ws = serverBase.replaceFirst("^http", "ws") + "httpif";
        Constant.WebScoketUrl = ws;
        Constant.UploadImageFileUrl = serverBase;
        Constant.DownloadFileUrl = serverBase + "download/";
        SPUtil.putString(this, "webchat", "baseUrl", ws);
        SPUtil.putString(this, "webchat", "downUrl", serverBase + "download/");
    }
}
