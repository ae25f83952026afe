/*
 * Sends the contact and profile requests: one user's profile, a profile update with a media file,
 * the members of a group or channel, the contact list, and the device's push token. Four of the
 * methods keep the Context as a listener field that their Retrofit callbacks read when the answer
 * arrives, and onCleared empties these fields so late answers are dropped. Retrofit_FirebaseToken
 * differs: it takes its listener as an argument, keeps no field, and reports back whether or not
 * the ViewModel has been cleared.
 */
package ir.ZalleTec.chat.ViewModel;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import com.pixplicity.easyprefs.library.Prefs;

import ir.ZalleTec.chat.Model.M_Contacts;
import ir.ZalleTec.chat.Model.M_profile;
import ir.ZalleTec.chat.Model.api_model;
import ir.ZalleTec.chat.Util.Retrofit.APIClient;
import ir.ZalleTec.chat.Util.Retrofit.APIInterface;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VM_Contacts extends ViewModel {


    INF_get_profile INF_get_profile;
    public void Retrofit_get_profile(Context context, Integer UserId){
        // throws ClassCastException if the Context does not implement INF_get_profile; the field
        // is replaced on each call, so pending answers go to the latest caller.
        this.INF_get_profile = (INF_get_profile) context;
        APIInterface service = APIClient.getClient().create(APIInterface.class);
        // UserId selects whose profile is fetched, and the stored token goes along with it.
        Call<api_model<M_profile>> call = service.GetUserInfo(Prefs.getString("Prefs_token",""),UserId);
        call.enqueue(new Callback<api_model<M_profile>>() {
            @Override
            public void onResponse(Call<api_model<M_profile>> call, Response<api_model<M_profile>> response) {
                if (INF_get_profile != null) INF_get_profile.onSuccess_INF_get_profile(response);
            }

            @Override
            public void onFailure(Call<api_model<M_profile>> call, Throwable t) {
                if (INF_get_profile != null) INF_get_profile.onError_INF_get_profile(t.getMessage());

            }
        });
    }

    public interface INF_get_profile {
        void onSuccess_INF_get_profile(Response<api_model<M_profile>> response);

        void onError_INF_get_profile(String Message);
    }


    INF_get_UpdateUserInfo INF_get_UpdateUserInfo;
    public void Retrofit_UpdateUserInfo(Context context,String userInfo, MultipartBody.Part MediaFile){
        this.INF_get_UpdateUserInfo = (INF_get_UpdateUserInfo) context;
        APIInterface service = APIClient.getClient().create(APIInterface.class);
        // userInfo is sent as a text/plain multipart part and MediaFile as the caller built it,
        // both in one request.
        Call<api_model<Object>> call = service.UpdateUserInfo(Prefs.getString("Prefs_token",""),
                RequestBody.create(MediaType.parse("text/plain"), userInfo),
                MediaFile);
        call.enqueue(new Callback<api_model<Object>>() {
            @Override
            public void onResponse(Call<api_model<Object>> call, Response<api_model<Object>> response) {
                // as elsewhere, an HTTP error status still lands here, so the listener must check
                // the response itself.
                if (INF_get_UpdateUserInfo != null) INF_get_UpdateUserInfo.onSuccess_INF_UpdateUserInfo(response);
            }

            @Override
            public void onFailure(Call<api_model<Object>> call, Throwable t) {
                if (INF_get_UpdateUserInfo != null) INF_get_UpdateUserInfo.onError_INF_get_UpdateUserInfo(t.getMessage());

            }
        });
    }

    public interface INF_get_UpdateUserInfo {
        void onSuccess_INF_UpdateUserInfo(Response<api_model<Object>> response);

        void onError_INF_get_UpdateUserInfo(String Message);
    }




    INF_GetMembers INF_GetMembers;
    /**
     * GroupId, ChanelId and IsOnline go to the service as given; any filtering by these values
     * happens on the server.
     */
    public void Retrofit_GetMembers(Context context, Integer GroupId, Integer ChanelId, Boolean IsOnline){
        this.INF_GetMembers = (INF_GetMembers) context;
        APIInterface service = APIClient.getClient().create(APIInterface.class);
        Call<api_model<List<M_Contacts>>> call = service.GetMembers(
                Prefs.getString("Prefs_token",""),GroupId,ChanelId,IsOnline);
        call.enqueue(new Callback<api_model<List<M_Contacts>>>() {
            @Override
            public void onResponse(Call<api_model<List<M_Contacts>>> call, Response<api_model<List<M_Contacts>>> response) {
                // both GetMembers and GetContacts return a List of M_Contacts, so one adapter can
                // show either answer.
                if (INF_GetMembers != null) INF_GetMembers.onSuccess_INF_GetMembers(response);
            }

            @Override
            public void onFailure(Call<api_model<List<M_Contacts>>> call, Throwable t) {
                if (INF_GetMembers != null) INF_GetMembers.onError_INF_GetMembers(t.getMessage());

            }
        });
    }

    public interface INF_GetMembers {
        void onSuccess_INF_GetMembers(Response<api_model<List<M_Contacts>>> response);

        void onError_INF_GetMembers(String Message);
    }



    INF_GetContacts INF_GetContacts;
    public void Retrofit_GetContacts(Context context){
        this.INF_GetContacts = (INF_GetContacts) context;
        APIInterface service = APIClient.getClient().create(APIInterface.class);
        // the contact list request carries only the token.
        Call<api_model<List<M_Contacts>>> call = service.GetContacts(Prefs.getString("Prefs_token",""));
        call.enqueue(new Callback<api_model<List<M_Contacts>>>() {
            @Override
            public void onResponse(Call<api_model<List<M_Contacts>>> call, Response<api_model<List<M_Contacts>>> response) {
                if (INF_GetContacts != null) INF_GetContacts.onSuccess_INF_GetContacts(response);
            }

            @Override
            public void onFailure(Call<api_model<List<M_Contacts>>> call, Throwable t) {
                if (INF_GetContacts != null) INF_GetContacts.onError_INF_GetContacts(t.getMessage());

            }
        });
    }
    public interface INF_GetContacts {
        void onSuccess_INF_GetContacts(Response<api_model<List<M_Contacts>>> response);

        void onError_INF_GetContacts(String Message);
    }


    /**
     * Callback is called without a null check, so the caller must pass a listener.
     */
    public void Retrofit_FirebaseToken(String fcmToken,Interface_FirebaseToken Callback){
        APIInterface service = APIClient.getClient().create(APIInterface.class);
        Call<api_model<Object>> call = service.UpdateFirebaseToken(Prefs.getString("Prefs_token",""),fcmToken);
        // the parameter named Callback is a variable; Java looks up type names separately, so new
        // Callback<> here still means Retrofit's type.
        call.enqueue(new Callback<api_model<Object>>() {
            @Override
            public void onResponse(Call<api_model<Object>> call, Response<api_model<Object>> response) {
                // no field lies between the call and the listener, so this answer is delivered
                // even after onCleared has run.
                Callback.onSuccess(response);
            }

            @Override
            public void onFailure(Call<api_model<Object>> call, Throwable t) {
                Callback.onError(t.getMessage());
            }
        });
    }
    public interface Interface_FirebaseToken{
        void onSuccess(Response<api_model<Object>> response);
        void onError(String Message);
    }

    // the screen is gone for good: answers still on their way are dropped, not handed to it
    @Override
    protected void onCleared() {
        // Retrofit_FirebaseToken's listener is not held in a field, so nothing here stops its
        // answer.
        INF_get_profile = null;
        INF_get_UpdateUserInfo = null;
        INF_GetMembers = null;
        INF_GetContacts = null;
    }
}
