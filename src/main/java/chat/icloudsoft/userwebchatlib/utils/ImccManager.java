/*
 * Provides a lazily created singleton and a static token check against a remote service. initToken
 * saves the token URL, sends the customer ID and token asynchronously, and answers through the
 * RequestCallBack. On success it passes the first returned custid, and on any failure it passes -1
 * with the caller's own custID.
 */
package chat.icloudsoft.userwebchatlib.utils;

import android.content.Context;

import chat.icloudsoft.userwebchatlib.data.bean.TokenInfo;
import chat.icloudsoft.userwebchatlib.data.callback.RequestCallBack;
import chat.icloudsoft.userwebchatlib.data.remote.GuoHaiRequestManager;

import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ImccManager {
    private static ImccManager imccManager;
    private  static Gson mGson=new Gson();
    private  static  final String TAG="ImccManager";
    private ImccManager(){

    }
    public static ImccManager getInstance(){
        if(imccManager == null){
            // Checks again inside the lock so that threads which waited on it do not create a
            // second instance.
            synchronized (ImccManager.class){
                if(imccManager == null){
                    imccManager = new ImccManager();
                }
            }
        }
        return imccManager;
    }
    public static void initToken(Context context , String  hostID,String custID ,String token, final RequestCallBack<String> requestCall,String tokenUrl){
        // Saved before the request is sent, so it is stored even if the call later fails.
        SPUtil.putString(context,Constant.Sp_Name_Ucc,Constant.GUO_HAI_TOKEN_URL,tokenUrl);
        GuoHaiRequestManager.UploadFile(custID,token).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Success requires HTTP 200, a parsed body, rtn equal to "0" and at least one
                // entry; every other branch calls onFailed(-1, custID) with the ID that was passed
                // in.
                if(response.code()==200){
                   TokenInfo  bean= mGson.fromJson(response.body(),TokenInfo.class);
                   if(bean!=null){
                       if(bean.getRtn().equals("0")){
                           if(bean.getBody()!=null && !bean.getBody().isEmpty()){
                               // Only the first entry's custid is returned; any further entries
                               // are ignored.
                               String custid = bean.getBody().get(0).getCustid();
                               requestCall.onSuccess(custid);
                           }else {
                               requestCall.onFailed(-1 ,custID);
                           }
                       }else {
                           requestCall.onFailed(-1,custID);
                       }
                   }else {
                       requestCall.onFailed(-1,custID);
                   }
                }else {
                    requestCall.onFailed(-1,custID);
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                requestCall.onFailed(-1,custID);
            }
        });
    }
}
