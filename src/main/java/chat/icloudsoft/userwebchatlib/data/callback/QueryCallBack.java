/*
 * Callback with one no-argument success notice and no failure path.
 */
package chat.icloudsoft.userwebchatlib.data.callback;

public interface QueryCallBack {
    void onSuccess();
}
