/*
 * Builds one shared Retrofit client at class load and exposes a call that queries an account by
 * custid and tk. The base URL is read once from SharedPreferences, falling back to the built-in
 * default, so ContextHelper.context must be set before this class is first used, and later
 * preference changes are ignored.
 */
package chat.icloudsoft.userwebchatlib.data.remote;

import chat.icloudsoft.userwebchatlib.utils.Constant;
import chat.icloudsoft.userwebchatlib.utils.ContextHelper;
import chat.icloudsoft.userwebchatlib.utils.SPUtil;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * @描述 证券服务
 */

public class GuoHaiRequestManager {

    private static String url = "https://api.broker.example/service/";
    private static String urlToken = SPUtil.getString(ContextHelper.context, Constant.Sp_Name_Ucc, Constant.GUO_HAI_TOKEN_URL, url);

    public static String TAG = "GuoHaiRequestManager";
    /**
     * The String converter is registered before Gson, so String-typed responses are handled by it.
     */
    public static Retrofit mRetrofit = new Retrofit.Builder()
            .baseUrl(urlToken)
            .addConverterFactory(StringConverterFactory.create()) //添加String类型支持
            .addConverterFactory(GsonConverterFactory.create())
            .build();
    public static GuoHaiService uploadService = mRetrofit.create(GuoHaiService.class);


    public static Call<String> UploadFile(String custid,String tk){
        return uploadService.GetRequestCustID(custid,tk);
    }

}
