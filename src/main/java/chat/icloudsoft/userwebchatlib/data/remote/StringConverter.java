/*
 * Retrofit response converter that reads the whole body into a String through one shared stateless
 * INSTANCE; string() consumes the body, so it can be read only once.
 */
package chat.icloudsoft.userwebchatlib.data.remote;

import chat.icloudsoft.userwebchatlib.utils.LogUtil;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class StringConverter implements Converter<ResponseBody, String> {
    public static final StringConverter INSTANCE = new StringConverter();
    private static final String TAG = "StringConverter";

    @Override
    public String convert(ResponseBody value) throws IOException {
        LogUtil.showLogI(TAG, value.toString());
        return value.string();

    }
}
