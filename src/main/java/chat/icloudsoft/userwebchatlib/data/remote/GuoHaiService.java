/*
 * Retrofit GET to tkaccount/qry.action with custid and tk as query parameters, returning the body
 * as a String.
 */
package chat.icloudsoft.userwebchatlib.data.remote;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * @描述 证券服务
 */

public interface GuoHaiService {

    @GET("tkaccount/qry.action")
    Call<String> GetRequestCustID(@Query("custid") String custid,@Query("tk")String tk);

}
