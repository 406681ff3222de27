/*
 * Uploads one file as a multipart part named file, through the same Retrofit setup as the media
 * uploads, and returns a Call not yet started.
 */
package chat.icloudsoft.userwebchatlib.data.remote;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

/**
 * 上传ucc文件
 */
public class FileUccHttpManager {

    public static String TAG = "FileUccHttpManager";

    /**
     * type 为文件后缀
     */
    public static Call<String> UploadFile(File file, String type) {
        // The content type is application/ plus the suffix, so pdf gives application/pdf.
        RequestBody body = RequestBody.create(MediaType.parse("application/" + type), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), body);
        return UploadUccHttpManager.uploadRetrofit().create(FileUccService.class).uploadFile(part);
    }
}
