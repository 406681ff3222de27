/*
 * Retrofit endpoint that posts one multipart file part to the relative path upload and reads the
 * reply as a String.
 */
package chat.icloudsoft.userwebchatlib.data.remote;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * 上传ucc
 */
public interface FileUccService {
     @Multipart
    @POST("upload")
    Call<String> uploadFile(@Part MultipartBody.Part file);

}
