/*
 * Runs the first login screen, where the user enters a phone number that is sent to the server to
 * start a login. onCreate looks up the views and the VM_Identity view model, asks for the
 * RECEIVE_SMS permission, then wires the login button. The button passes this activity to
 * VM_Identity.Retrofit_Login, and the view model reports back through the INF_Login callbacks. On
 * an accepted response the number is saved in Prefs under "number_phone" for Verfication to read,
 * and that screen replaces this one.
 */
package ir.ZalleTec.chat.View.Identity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;
import com.pixplicity.easyprefs.library.Prefs;

import ir.ZalleTec.chat.Model.api_model;
import ir.ZalleTec.chat.R;
import ir.ZalleTec.chat.Util.Helper;
import ir.ZalleTec.chat.ViewModel.VM_Identity;

import java.util.List;

import retrofit2.Response;

public class Login_Index extends AppCompatActivity implements VM_Identity.INF_Login {


    //****************  cast *****************
    View load;
    EditText number_phone;
    TextView btn_login;
    VM_Identity VM_Identity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_index);
        // casting has to run before onclicks and the callbacks, because they all use the views and
        // the view model it looks up.
        casting();
        Operetion();
        onclicks();
    }
//******************************************* Operetion       //start ***********************************************//

    private void Operetion() {
        Helper.Create_Toast(this);
        permission();
    }

    //******************************************* Operetion       //end *************************************************//
    private void casting() {
        VM_Identity = new ViewModelProvider(this).get(VM_Identity.class);
        number_phone = findViewById(R.id.number_phone);
        btn_login = findViewById(R.id.btn_login);
        load = findViewById(R.id.load);
    }


    //******************************************* onclicks        //start *************************************************//
    private void onclicks() {
//******************************************* btn_login
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is refused here; any other text, spaces included, goes to
                // the server as typed.
                if (number_phone.getText().toString().equals("")) {
                    Helper.ShowToast(Login_Index.this, "" + getString(R.string.not_phone), false);
                } else {
                    load.setVisibility(View.VISIBLE);
                    // This activity is passed as the INF_Login listener, so the result comes back
                    // in onSuccess_INF_Login or onError_INF_Login, which hide the loader again.
                    VM_Identity.Retrofit_Login(Login_Index.this,number_phone.getText().toString());
                }
            }
        });
    }
    //******************************************* onclicks        //end ***************************************************//


    //******************************************* calback_INF     //start *************************************************//

//******************************************* INF_Login
    @Override
    public void onSuccess_INF_Login(Response<api_model<Object>> response) {
        // Only when Helper.cheak_code accepts the response is the number saved and the
        // verification screen opened; this screen is finished so Back does not return to it.
        if (Helper.cheak_code(response,Login_Index.this)) {
            Intent i = new Intent(Login_Index.this, Verfication.class);
            Prefs.putString("number_phone", number_phone.getText().toString());
            startActivity(i);
            finish();
        }
        // The loader is hidden on both the accepted and the rejected path.
        load.setVisibility(View.GONE);
    }

    @Override
    public void onError_INF_Login(String err) {
        // A dropped connection gets the fixed internet-state message; any other failure shows the
        // error text from the view model.
        if (!Helper.isNetworkConnected(this)) {
            Helper.ShowToast(Login_Index.this, getString(R.string.state_internet), false);
        } else {
            Helper.ShowToast(Login_Index.this, "" + err, false);

        }
        load.setVisibility(View.GONE);
    }
    //******************************************* calback_INF     //end ***************************************************//


    //******************************************* method_Extra    //start *************************************************//

    private void permission() {
        // RECEIVE_SMS lets Verfication read the incoming code message; the grant result is not
        // acted on here.
        PermissionX.init(Login_Index.this).permissions(Manifest.permission.RECEIVE_SMS)
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                    }
                });
    }

    //******************************************* method_Extra    //end ***************************************************//

}
