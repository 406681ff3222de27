/*
 * Builds upload calls for media files; each call goes through a Retrofit instance made on demand,
 * so a change to Constant.UploadImageFileUrl applies to the next upload.
 */
package chat.icloudsoft.userwebchatlib.data.remote;

import chat.icloudsoft.userwebchatlib.utils.Constant;
import chat.icloudsoft.userwebchatlib.utils.ThreadHelper;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 上传ucc音视频、图片
 */
public class UploadUccHttpManager {

    public static String TAG = "UploadUccHttpManager";

    public static Call<String> UploadVideo(File file) {
        // Sent as multipart/form-data under the form field file, with the file's own name.
        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), body);
        return uploadRetrofit().create(UploadUccService.class).uploadVideo(part);
    }

    /**
     * 上传服务,地址取当时的 Constant.UploadImageFileUrl
     */
    static Retrofit uploadRetrofit() {
        // The String factory is added before Gson so String replies are taken as raw text rather
        // than parsed as JSON. Retrofit's builder throws when the base address is null or its path
        // does not end in a slash.
        return new Retrofit.Builder()
                .baseUrl(Constant.UploadImageFileUrl)
                .addConverterFactory(StringConverterFactory.create()) //添加String类型支持
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(ThreadHelper::postUIThread) //回调在主线程，调用方在回调里更新界面
                .build();
    }
}
