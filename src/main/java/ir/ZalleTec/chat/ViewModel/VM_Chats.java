/*
 * Sends the chat screens' server requests (call status, sending text and files, the recent chat
 * list, paged message history and deletion) and hands each answer back to the screen that asked.
 * Every Retrofit_ method follows one path: it casts the given Context to its listener interface,
 * keeps it in a field, builds the service from APIClient, adds the stored Prefs_token and enqueues
 * the call. The Retrofit callbacks read that field only when the answer arrives, so their null
 * checks drop answers once onCleared has emptied the fields.
 */
package ir.ZalleTec.chat.ViewModel;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import com.pixplicity.easyprefs.library.Prefs;

import ir.ZalleTec.chat.Model.M_GetChats;
import ir.ZalleTec.chat.Model.M_GetLast_Chats;
import ir.ZalleTec.chat.Model.M_IsInCall;
import ir.ZalleTec.chat.Model.M_Send_Massage;
import ir.ZalleTec.chat.Model.api_model;
import ir.ZalleTec.chat.Model.data_model;
import ir.ZalleTec.chat.Util.Retrofit.APIClient;
import ir.ZalleTec.chat.Util.Retrofit.APIInterface;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VM_Chats extends ViewModel {

    /**
     * listener for the in-call check; each call to Retrofit_IsInCall replaces it, so an answer
     * still pending from an earlier call goes to whichever screen asked last.
     */
    INF_IsInCall INF_IsInCall;
    public void Retrofit_IsInCall(Context context){
        // the cast throws ClassCastException when the Context does not implement INF_IsInCall, and
        // it happens before any request is made.
        this.INF_IsInCall = (INF_IsInCall) context;
        APIInterface service = APIClient.getClient().create(APIInterface.class);
        // the token is read from preferences at the moment of each call, so a token saved after
        // login is used by every later request.
        Call<api_model<M_IsInCall>> call = service.IsInCall(Prefs.getString("Prefs_token",""));
        // enqueue returns at once; on Android, Retrofit runs these callbacks on the main thread,
        // so listeners may update views directly.
        call.enqueue(new Callback<api_model<M_IsInCall>>() {
            @Override
            public void onResponse(Call<api_model<M_IsInCall>> call, Response<api_model<M_IsInCall>> response) {
                // onResponse also fires for HTTP error statuses, so the listener has to check
                // response.isSuccessful() or the body itself.
                if (INF_IsInCall != null) INF_IsInCall.onSuccess_INF_IsInCall(response);
            }

            @Override
            public void onFailure(Call<api_model<M_IsInCall>> call, Throwable t) {
                // Throwable.getMessage() can be null, so listeners should not count on readable
                // text here.
                if (INF_IsInCall != null) INF_IsInCall.onError_INF_IsInCall(t.getMessage());

            }
        });
    }
    /**
     * implemented by the Activity or other Context passed to Retrofit_IsInCall; exactly one of its
     * two methods is called for each request.
     */
    public interface INF_IsInCall {
        void onSuccess_INF_IsInCall(Response<api_model<M_IsInCall>> response);

        void onError_INF_IsInCall(String Message);
    }


    INF_SendMessage INF_SendMessage;
    public void Retrofit_SendMessage(Context context,M_Send_Massage data){
        // the same cast rule applies: a Context without INF_SendMessage fails here.
        this.INF_SendMessage = (INF_SendMessage) context;
        APIInterface service = APIClient.getClient().create(APIInterface.class);
        // data goes to the service as the caller built it; the answer body is typed Object, so
        // only api_model's own fields carry meaning.
        Call<api_model<Object>> call = service.SendMessage(Prefs.getString("Prefs_token",""),data);
        call.enqueue(new Callback<api_model<Object>>() {
            @Override
            public void onResponse(Call<api_model<Object>> call, Response<api_model<Object>> response) {
                if (INF_SendMessage != null) INF_SendMessage.onSuccess_INF_SendMessage(response);
            }

            @Override
            public void onFailure(Call<api_model<Object>> call, Throwable t) {
                if (INF_SendMessage != null) INF_SendMessage.onError_INF_SendMessage(t.getMessage());

            }
        });
    }
    public interface INF_SendMessage {
        void onSuccess_INF_SendMessage(Response<api_model<Object>> response);

        void onError_INF_SendMessage(String Message);
    }



    INF_GetLastChats INF_GetLastChats;
    public void Retrofit_GetLastChats(Context context){
        // the recent chat list needs no arguments beyond the token, and its answer arrives as a
        // List of M_GetLast_Chats inside api_model.
        this.INF_GetLastChats = (INF_GetLastChats) context;
        APIInterface service = APIClient.getClient().create(APIInterface.class);
        Call<api_model<List<M_GetLast_Chats>>> call = service.GetLastChats(Prefs.getString("Prefs_token",""));
        call.enqueue(new Callback<api_model<List<M_GetLast_Chats>>>() {
            @Override
            public void onResponse(Call<api_model<List<M_GetLast_Chats>>> call, Response<api_model<List<M_GetLast_Chats>>> response) {
                if (INF_GetLastChats != null) INF_GetLastChats.onSuccess_INF_GetLastChats(response);
            }

            @Override
            public void onFailure(Call<api_model<List<M_GetLast_Chats>>> call, Throwable t) {
                if (INF_GetLastChats != null) INF_GetLastChats.onError_INF_GetLastChats(t.getMessage());

            }
        });
    }
    public interface INF_GetLastChats {
        void onSuccess_INF_GetLastChats(Response<api_model<List<M_GetLast_Chats>>> response);

        void onError_INF_GetLastChats(String Message);
    }



    INF_GetChats INF_GetChats;
    /**
     * Id and Type pick the conversation, and PageNumber and PageSize pick the page; all of them,
     * and AfterChatId, are boxed Integers passed to the service unchanged.
     */
    public void Retrofit_GetChats(Context context,Integer Id,Integer Type,Integer PageNumber,Integer PageSize, Integer AfterChatId){
        this.INF_GetChats = (INF_GetChats) context;
        APIInterface service = APIClient.getClient().create(APIInterface.class);
        Call<api_model<data_model<M_GetChats>>> call = service.GetChats(Prefs.getString("Prefs_token",""),Id,Type,PageNumber,PageSize, AfterChatId);
        call.enqueue(new Callback<api_model<data_model<M_GetChats>>>() {
            @Override
            public void onResponse(Call<api_model<data_model<M_GetChats>>> call, Response<api_model<data_model<M_GetChats>>> response) {
                // AfterChatId is captured from this call's arguments and handed back with the
                // answer, so the listener can tell this reply apart from one sent with another
                // value.
                if (INF_GetChats != null) INF_GetChats.onSuccess_INF_GetChats(response,AfterChatId);
            }

            @Override
            public void onFailure(Call<api_model<data_model<M_GetChats>>> call, Throwable t) {
                // the error path does not echo AfterChatId, so a listener running several loads
                // cannot tell which one failed.
                if (INF_GetChats != null) INF_GetChats.onError_INF_GetChats(t.getMessage());

            }
        });
    }
    public interface INF_GetChats {
        void onSuccess_INF_GetChats(Response<api_model<data_model<M_GetChats>>> response, Integer AfterChatId);

        void onError_INF_GetChats(String Message);
    }



    INF_DeleteMessage INF_DeleteMessage;
    /**
     * Position is sent to the server with Id and Type but is not echoed back; a listener that
     * needs the list position must keep it itself.
     */
    public void Retrofit_DeleteMessage(Context context,Integer Id,Integer Position,Integer Type){
        this.INF_DeleteMessage = (INF_DeleteMessage) context;
        APIInterface service = APIClient.getClient().create(APIInterface.class);
        Call<api_model<Object>> call = service.DeleteMessage(Prefs.getString("Prefs_token",""),Id,Position,Type);
        call.enqueue(new Callback<api_model<Object>>() {
            @Override
            public void onResponse(Call<api_model<Object>> call, Response<api_model<Object>> response) {
                if (INF_DeleteMessage != null) INF_DeleteMessage.onSuccess_DeleteMessage(response);
            }

            @Override
            public void onFailure(Call<api_model<Object>> call, Throwable t) {
                if (INF_DeleteMessage != null) INF_DeleteMessage.onError_DeleteMessage(t.getMessage());

            }
        });
    }
    public interface INF_DeleteMessage {
        void onSuccess_DeleteMessage(Response<api_model<Object>> response);

        void onError_DeleteMessage(String Message);
    }



    INF_SendFile INF_SendFile;
    public void Retrofit_SendFile(Context context,Integer ParentId,Integer DestinationId,Integer Type,Integer FileType,String Caption,MultipartBody.Part FileUpload){
        this.INF_SendFile = (INF_SendFile) context;
        APIInterface service = APIClient.getClient().create(APIInterface.class);
        // Caption is wrapped as a text/plain multipart part, while FileUpload is sent as the
        // caller built it.
        Call<api_model<Object>> call = service.SendFile(Prefs.getString("Prefs_token",""),ParentId,DestinationId,Type,FileType,RequestBody.create(MediaType.parse("text/plain"), Caption),FileUpload);
        call.enqueue(new Callback<api_model<Object>>() {
            @Override
            public void onResponse(Call<api_model<Object>> call, Response<api_model<Object>> response) {
                // FileType is echoed on both success and error, so the listener knows which kind
                // of upload finished.
                if (INF_SendFile != null) INF_SendFile.onSuccess_SendFile(response,FileType);
            }

            @Override
            public void onFailure(Call<api_model<Object>> call, Throwable t) {
                if (INF_SendFile != null) INF_SendFile.onError_SendFile(t.getMessage(),FileType);

            }
        });
    }
    public interface INF_SendFile {
        void onSuccess_SendFile(Response<api_model<Object>> response,Integer FileType);

        void onError_SendFile(String Message,Integer FileType);
    }

    // the screen is gone for good: answers still on their way are dropped, not handed to it
    @Override
    protected void onCleared() {
        INF_IsInCall = null;
        INF_SendMessage = null;
        INF_GetLastChats = null;
        INF_GetChats = null;
        INF_DeleteMessage = null;
        INF_SendFile = null;
    }
}
