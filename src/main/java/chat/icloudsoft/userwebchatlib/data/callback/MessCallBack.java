/*
 * Generic single-method callback that hands a result of type T over.
 */
package chat.icloudsoft.userwebchatlib.data.callback;

public interface MessCallBack<T> {
    void onSuccess(T t);
}
