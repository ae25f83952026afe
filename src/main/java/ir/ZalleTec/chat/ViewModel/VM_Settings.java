/*
 * Asks the server for version information using the stored Prefs_token, and hands the M_Version
 * answer or the error message to the Context that asked, which must implement INF_GetLastVersion.
 */
package ir.ZalleTec.chat.ViewModel;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import com.pixplicity.easyprefs.library.Prefs;

import ir.ZalleTec.chat.Model.M_Version;
import ir.ZalleTec.chat.Model.api_model;
import ir.ZalleTec.chat.Util.Retrofit.APIClient;
import ir.ZalleTec.chat.Util.Retrofit.APIInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VM_Settings extends ViewModel {

    INF_GetLastVersion INF_GetLastVersion;
    public void Retrofit_GetLastVersion(Context context){
        // the cast throws ClassCastException for a Context without INF_GetLastVersion, and each
        // call replaces the listener held here.
        this.INF_GetLastVersion = (INF_GetLastVersion) context;
        APIInterface service = APIClient.getClient().create(APIInterface.class);
        Call<api_model<M_Version>> call = service.GetLastVersion(Prefs.getString("Prefs_token",""));
        call.enqueue(new Callback<api_model<M_Version>>() {
            @Override
            public void onResponse(Call<api_model<M_Version>> call, Response<api_model<M_Version>> response) {
                // onResponse also fires for HTTP error statuses, so the listener has to check the
                // response before reading the version.
                if (INF_GetLastVersion != null) INF_GetLastVersion.onSuccess_INF_GetLastVersion(response);
            }

            @Override
            public void onFailure(Call<api_model<M_Version>> call, Throwable t) {
                if (INF_GetLastVersion != null) INF_GetLastVersion.onError_INF_GetLastVersion(t.getMessage());

            }
        });
    }

    public interface INF_GetLastVersion {
        void onSuccess_INF_GetLastVersion(Response<api_model<M_Version>> response);

        void onError_INF_GetLastVersion(String Message);
    }

    // the screen is gone for good: answers still on their way are dropped, not handed to it
    @Override
    protected void onCleared() {
        // after this, a version answer still on its way is dropped by the null checks in the
        // callbacks.
        INF_GetLastVersion = null;
    }
}
