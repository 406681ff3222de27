/*
 * Retrofit converter that logs a value's toString text and wraps that text in an
 * application/octet-stream request body, returned under the input's type parameter.
 */
package chat.icloudsoft.userwebchatlib.data.remote;

import chat.icloudsoft.userwebchatlib.utils.LogUtil;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

/**
 * @描述 请求体转换
 */

public class JsonRequestBodyConverter<T> implements Converter<T, T> {

    private final String TAG = "JsonRequestBodyConverter";

    @Override
    public T convert(T value) throws IOException {
        LogUtil.showLogI(TAG, value.toString());//网络请求明文
        return (T) RequestBody.create(MediaType.parse("application/octet-stream"), value.toString());
    }


}
