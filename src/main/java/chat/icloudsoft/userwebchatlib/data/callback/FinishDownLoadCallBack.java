/*
 * Callback interface that passes a path string and a content string.
 */
package chat.icloudsoft.userwebchatlib.data.callback;

public interface FinishDownLoadCallBack {
    void FinishDownLoad(String path,String content);
}
