/*
 * Sends the two requests of phone login: Retrofit_Login sends a phone number, and
 * Retrofit_ConfirmLogin sends a phone number with a code and returns an M_ConfirmLogin result.
 * Neither request reads or sends Prefs_token. Each method keeps the Context as its listener field,
 * and the callbacks check that field for null, so answers are dropped after onCleared.
 */
package ir.ZalleTec.chat.ViewModel;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import ir.ZalleTec.chat.Model.M_ConfirmLogin;
import ir.ZalleTec.chat.Model.api_model;
import ir.ZalleTec.chat.Util.Retrofit.APIClient;
import ir.ZalleTec.chat.Util.Retrofit.APIInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VM_Identity extends ViewModel {


    INF_Login INF_Login;
    public void Retrofit_Login(Context context, String PhoneNumber){
        // the Context must implement INF_Login, or the cast throws before anything is sent.
        this.INF_Login = (INF_Login) context;
        APIInterface service = APIClient.getClient().create(APIInterface.class);
        // PhoneNumber is passed as given; no formatting or checking is done here.
        Call<api_model<Object>> call = service.Login(PhoneNumber);
        call.enqueue(new Callback<api_model<Object>>() {
            @Override
            public void onResponse(Call<api_model<Object>> call, Response<api_model<Object>> response) {
                // an HTTP error status also arrives here, so the listener must check the response
                // before moving on.
                if (INF_Login != null) INF_Login.onSuccess_INF_Login(response);
            }

            @Override
            public void onFailure(Call<api_model<Object>> call, Throwable t) {
                if (INF_Login != null) INF_Login.onError_INF_Login(t.getMessage());

            }
        });
    }
    public interface INF_Login {
        void onSuccess_INF_Login(Response<api_model<Object>> response);

        void onError_INF_Login(String Message);
    }


    INF_ConfirmLogin INF_ConfirmLogin;
    public void Retrofit_ConfirmLogin(Context context,String PhoneNumber, String Code){
        this.INF_ConfirmLogin = (INF_ConfirmLogin) context;
        APIInterface service = APIClient.getClient().create(APIInterface.class);
        // the code is sent with the same PhoneNumber as given; this class keeps nothing between
        // the two calls, so the caller must pass the number again.
        Call<api_model<M_ConfirmLogin>> call = service.ConfirmLogin(PhoneNumber,Code);
        call.enqueue(new Callback<api_model<M_ConfirmLogin>>() {
            @Override
            public void onResponse(Call<api_model<M_ConfirmLogin>> call, Response<api_model<M_ConfirmLogin>> response) {
                // the M_ConfirmLogin body is handed over untouched; whatever it holds is not
                // written to Prefs here.
                if (INF_ConfirmLogin != null) INF_ConfirmLogin.onSuccess_INF_ConfirmLogin(response);
            }

            @Override
            public void onFailure(Call<api_model<M_ConfirmLogin>> call, Throwable t) {
                if (INF_ConfirmLogin != null) INF_ConfirmLogin.onError_INF_ConfirmLogin(t.getMessage());

            }
        });
    }
    public interface INF_ConfirmLogin {
        void onSuccess_INF_ConfirmLogin(Response<api_model<M_ConfirmLogin>> response);

        void onError_INF_ConfirmLogin(String Message);
    }

    // the screen is gone for good: answers still on their way are dropped, not handed to it
    @Override
    protected void onCleared() {
        INF_Login = null;
        INF_ConfirmLogin = null;
    }
}
