/*
 * Declares the server's REST endpoints as Retrofit calls, each relative to the base URL set in
 * APIClient.getClient() and each answering with an api_model wrapper around its payload. Every
 * call after the login pair takes an Authorization header that the caller must supply. Arguments
 * go out mostly as query parameters, while message sending and uploads use a JSON body or
 * multipart parts. The returned Call objects do nothing until they are executed or enqueued.
 */
package ir.ZalleTec.chat.Util.Retrofit;

import ir.ZalleTec.chat.Model.M_ConfirmLogin;
import ir.ZalleTec.chat.Model.M_Contacts;
import ir.ZalleTec.chat.Model.M_GetChats;
import ir.ZalleTec.chat.Model.M_GetLast_Chats;
import ir.ZalleTec.chat.Model.M_IsInCall;
import ir.ZalleTec.chat.Model.M_Send_Massage;
import ir.ZalleTec.chat.Model.M_Version;
import ir.ZalleTec.chat.Model.M_profile;
import ir.ZalleTec.chat.Model.api_model;
import ir.ZalleTec.chat.Model.data_model;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface APIInterface {

    /**
     * Mobile and Code go in the query string, not in a body, even though the request is a POST.
     */
    @POST("Identity/ConfirmLogin")
    Call<api_model<M_ConfirmLogin>> ConfirmLogin(@Query("Mobile")String Mobile,
                                                 @Query("Code")String Code );

    @POST("Identity/Login")
    Call<api_model<Object>> Login(@Query("mobile") String Mobile);

    /**
     * The message to delete is named only by query parameters; Retrofit leaves out any query
     * parameter whose value is null.
     */
    @DELETE("Chats/DeleteMessage")
    Call<api_model<Object>> DeleteMessage(@Header("Authorization")String Authorization,@Query("Id") Integer Id,
                                          @Query("Position") Integer Position,
                                          @Query("Type") Integer Type );

    /**
     * Paging comes from PageNumber and PageSize, and AfterChatId narrows results further; the page
     * payload is wrapped in data_model inside api_model.
     */
    @GET("Chats/GetChats")
    Call<api_model<data_model<M_GetChats>>> GetChats(@Header("Authorization") String Authorization,
                                                          @Query("Id") Integer Id,
                                                          @Query("Type") Integer Type ,
                                                          @Query("PageNumber") Integer PageNumber,
                                                          @Query("PageSize") Integer PageSize,
                                                          @Query("AfterChatId") Integer AfterChatId
                                                          );

    @GET("Chats/GetLastChats")
    Call<api_model<List<M_GetLast_Chats>>> GetLastChats(@Header("Authorization") String Authorization);

    @GET("Contacts/GetContacts")
    Call<api_model<List<M_Contacts>>> GetContacts(@Header("Authorization") String Authorization);

    /**
     * GroupId, ChanelId and IsOnline are all optional in practice, since a null argument drops
     * that parameter from the query.
     */
    @GET("Contacts/GetMembers")
    Call<api_model<List<M_Contacts>>> GetMembers(@Header("Authorization") String Authorization,
                                                 @Query("GroupId") Integer GroupId,
                                                       @Query("ChanelId") Integer ChanelId,
                                                       @Query("IsOnline") Boolean IsOnline);

    @GET("Contacts/GetUserInfo")
    Call<api_model<M_profile>> GetUserInfo(@Header("Authorization") String Authorization,
                                                    @Query("UserId") Integer UserId );

    @POST("Contacts/UpdateFirebaseToken")
    Call<api_model<Object>> UpdateFirebaseToken(@Header("Authorization") String Authorization,
                                               @Query("Token") String Token );
    @GET("Chats/IsInCall")
    Call<api_model<M_IsInCall>> IsInCall(@Header("Authorization") String Authorization);

    /**
     * The Gson converter registered in APIClient serializes the M_Send_Massage argument as the
     * JSON request body.
     */
    @POST("Chats/SendMessage")
    Call<api_model<Object>> SendMessage(@Header("Authorization") String Authorization, @Body M_Send_Massage Mvm);

    /**
     * Integer parts pass through the Gson converter, Description is sent as the RequestBody given,
     * and the unnamed file part must carry its own form-data name inside MultipartBody.Part.
     */
    @Multipart
    @POST("Chats/SendFile")
    Call<api_model<Object>> SendFile(
                                   @Header("Authorization") String Authorization,
                                   @Part("ParentId") Integer ParentId,
                                   @Part("DestinationId") Integer DestinationId,
                                   @Part("Type") Integer Type,
                                   @Part("FileType") Integer FileType,
                                   @Part("Description") RequestBody Description,
                                   @Part MultipartBody.Part file);
    @GET("Settings/GetLastVersion")
    Call<api_model<M_Version>> GetLastVersion(@Header("Authorization") String Authorization);

    /**
     * Same multipart shape as SendFile but sent with PUT; only a description and one file part are
     * uploaded.
     */
    @Multipart
    @PUT("Contacts/UpdateUserInfo")
    Call<api_model<Object>> UpdateUserInfo(
                                   @Header("Authorization") String Authorization,
                                   @Part("Description") RequestBody Description,
                                   @Part MultipartBody.Part file);
}
