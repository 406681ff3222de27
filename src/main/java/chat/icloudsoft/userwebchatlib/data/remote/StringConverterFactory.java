/*
 * Retrofit converter factory that claims only String bodies and returns null for every other type,
 * so Retrofit moves on to the next factory, such as Gson.
 */
package chat.icloudsoft.userwebchatlib.data.remote;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * String 类型的请求体与返回体转换
 */
public class StringConverterFactory extends Converter.Factory {

    public static StringConverterFactory create() {
        return new StringConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Only the plain String class matches; a parameterized type such as List<String> falls
        // through.
        if (type == String.class) {
            return StringConverter.INSTANCE;
        }
        return null;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        if (type == String.class) {
            // A new request converter each time, unlike the shared response converter instance.
            return new JsonRequestBodyConverter<RequestBody>();
        }
        return null;
    }
}
