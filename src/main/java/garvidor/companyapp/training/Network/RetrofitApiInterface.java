/*
 * Declares the API's two form-encoded POST calls. Each is resolved against the base URL passed to
 * ApiClient and answered with a RetroResult_.
 */
package garvidor.companyapp.training.Network;

import garvidor.companyapp.training.Models.RetroResult_;
import retrofit.Call;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface RetrofitApiInterface {

    /**
     * Int fields are sent as decimal text, so PushTokenTest finds type arriving as "0".
     */
    @FormUrlEncoded
    @POST("push_token")
    Call<RetroResult_> Send_PushTokenService(@Field("api_token") String api_token, @Field("user_uuid") String user_uuid, @Field("push_token") String push_token, @Field("id_android") String id_android, @Field("mac") String mac, @Field("type") int type, @Field("app_type") int app_type);

    @FormUrlEncoded
    @POST("story_vote")
    Call<RetroResult_> Send_VoteStoryService(@Field("api_token") String api_token, @Field("user_uuid") String user_uuid, @Field("story_uuid") String story_uuid, @Field("score") int score);
}
