/*
 * Generic callback reporting either a typed result or an integer error code with text.
 */
package chat.icloudsoft.userwebchatlib.data.callback;

public interface RequestCallBack<T> {
    void onSuccess(T t);

    void onFailed(int errorCode,String errorInfo);
}
