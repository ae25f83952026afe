/*
 * Runs the code-entry step of login: the user types a code into the EditText children of ll_code,
 * or an SMS from keys.SMS_NUMBER fills them in. Either way get_input_code joins the fields and
 * sends them, with the phone number stored by Login_Index, through
 * VM_Identity.Retrofit_ConfirmLogin. An accepted reply saves the token and user id in Prefs and
 * opens Index_Main. A Timer counts down from 01:30 in the time view, and only once it has run out
 * may re_send request a new code through the same login call. The SMS receiver and the Timer are
 * started in Operetion and stopped in onDestroy.
 */
package ir.ZalleTec.chat.View.Identity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;

import com.pixplicity.easyprefs.library.Prefs;

import ir.ZalleTec.chat.Model.M_ConfirmLogin;
import ir.ZalleTec.chat.Model.api_model;
import ir.ZalleTec.chat.R;
import ir.ZalleTec.chat.Util.Helper;
import ir.ZalleTec.chat.Util.keys;
import ir.ZalleTec.chat.View.Index.Index_Main;
import ir.ZalleTec.chat.ViewModel.VM_Identity;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Response;

public class Verfication extends AppCompatActivity implements VM_Identity.INF_ConfirmLogin, VM_Identity.INF_Login {
    //******************************************************** global_variable //start
    public int seconds;
    /**
     * minutes and seconds hold the countdown state; the Timer task reads and changes them on the
     * UI thread, and timer() resets them.
     */
    public int minutes;
    /**
     * Holds the most recent Timer; timer() replaces it on each resend, and onDestroy cancels
     * whichever one is current.
     */
    private Timer t;
    /**
     * code, number and txt are shared between get_input_code and the SMS receiver; number ends up
     * as the sender of the last PDU read.
     */
    String code = "", number = "", txt = "";
    SmsMessage[] msgs = null;


    //******************************************************** global_variable //end

    //******************************************************** cast //start
    View load;
    VM_Identity VM_Identity;
    ConstraintLayout ll_code, ll_agin, con;
    TextView time, re_send, btn_ver;
    //******************************************************** cast //end

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verfication);
        casting();
        Operetion();
        onclicks();
    }

    // the code is no longer awaited once the screen is gone: its SMS receiver and countdown end with it
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registerReceiver in Operetion; the receiver must not stay registered after
        // the activity is gone.
        unregisterReceiver(broadcastReceiver);
        t.cancel();
    }
//******************************************* Operetion       //start ***********************************************//

    private void Operetion() {
        Helper.Create_Toast(this);
        code_input();
        timer();
        // Registering with BROADCAST_SMS as the required permission means only senders holding
        // that permission can deliver SMS_RECEIVED to this receiver.
        registerReceiver(broadcastReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"), Manifest.permission.BROADCAST_SMS, null);
    }

    //******************************************* Operetion       //end ***********************************************//


    //******************************************** Matching       //start *********************************************//
    private void casting() {
        VM_Identity = new ViewModelProvider(this).get(VM_Identity.class);
        ll_code = findViewById(R.id.ll_code);
        ll_agin = findViewById(R.id.ll_agin);
        time = findViewById(R.id.time);
        load = findViewById(R.id.load);
        re_send = findViewById(R.id.re_send);
        btn_ver = findViewById(R.id.btn_ver);
    }

    //******************************************** Matching       //end *********************************************//

    //******************************************* onclicks        //start *************************************************//
    private void onclicks() {

//******************************************* re_send
        re_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text reads "00:00" or the code_not message only after the countdown has
                // finished, so a resend is allowed only then.
                if (time.getText().toString().equals("00:00") || time.getText().toString().equals(getString(R.string.code_not))) {
                    // Uses the number stored by Login_Index; the reply comes to
                    // onSuccess_INF_Login below, because this activity also implements INF_Login.
                    VM_Identity.Retrofit_Login(Verfication.this, Prefs.getString("number_phone",""));
                    // Starts a new countdown from 01:30 with a new Timer.
                    timer();
                } else {
                    Helper.ShowToast(Verfication.this, getString(R.string.wait), false);
                }

            }
        });

//******************************************* btn_ver
        btn_ver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                get_input_code();
            }
        });

    }
    //******************************************* onclicks        //end ***************************************************//


    //******************************************* calback_INF     //start *************************************************//

//******************************************** INF_ConfirmLogin
    @Override
    public void onSuccess_INF_ConfirmLogin(Response<api_model<M_ConfirmLogin>> response) {
        if (Helper.cheak_code(response,Verfication.this)) {
            Intent i = new Intent(Verfication.this, Index_Main.class);
            // The token is stored with the "Bearer " prefix already attached, and the user id is
            // stored as an int beside it.
            Prefs.putString("Prefs_token", "Bearer " + response.body().getData().getToken());
            Prefs.putInt("Prefs_userId_me", response.body().getData().getUserId());
            startActivity(i);
            finish();
        }
        load.setVisibility(View.GONE);
    }


    @Override
    public void onError_INF_ConfirmLogin(String err) {
        // Same split as on the login screen: no connection gives the fixed message, otherwise the
        // server error text is shown.
        if (!Helper.isNetworkConnected(this)) {
            Helper.ShowToast(Verfication.this, getString(R.string.state_internet), false);
        } else {
            Helper.ShowToast(Verfication.this, "" + err, false);

        }
        load.setVisibility(View.GONE);
    }

    //******************************************* INF_Login
    @Override
    public void onSuccess_INF_Login(Response<api_model<Object>> response) {
        // The reply to a resend only goes through Helper.cheak_code; the screen and the countdown
        // stay as they are.
        Helper.cheak_code(response,Verfication.this);
    }

    @Override
    public void onError_INF_Login(String err) {

    }

    //******************************************* calback_INF     //end ***************************************************//


    //******************************************* method_Extra    //start *************************************************//


//***************************** get_input_code

    private void get_input_code() {
        // The loader stays visible until a confirm callback hides it, or until the empty-code
        // branch below hides it.
        load.setVisibility(View.VISIBLE);
        //********************* get_code
        code = "";
        // Only the first childCount minus two children are read, and only those that are
        // EditTexts; the code is their texts joined in child order.
        for (int i = 0; i < ll_code.getChildCount() - 2; i++) {
            if (ll_code.getChildAt(i) instanceof EditText) {
                code = code.concat(((EditText) ll_code.getChildAt(i)).getText().toString());
            }
        }
        // Only a fully empty code is refused; a partly filled code is still sent.
        if (code.equals("")) {
            Helper.ShowToast(Verfication.this, getString(R.string.no_input), false);
            load.setVisibility(View.GONE);
        } else {
            VM_Identity.Retrofit_ConfirmLogin(Verfication.this, Prefs.getString("number_phone",""), code);
        }
    }


//****************************** broadcastReceiver

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Each PDU is one part of the message; a long SMS arrives in several parts, and
                // their bodies are joined into txt.
                Object[] pdus = (Object[]) bundle.get("pdus");
                msgs = new SmsMessage[pdus.length];
                // only the text of the current message is parsed
                txt = "";
                for (int i = 0; i < msgs.length; i++) {
                    msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    number = msgs[i].getOriginatingAddress();
                    txt += msgs[i].getMessageBody().toString();
                }
                // Messages from any other sender are ignored, so normal SMS never touch the
                // fields.
                if (number.equals(keys.SMS_NUMBER)) {
                    try {
                        // the second line of the message holds the code, one digit per input field
                        String[] data = txt.split("\n");
                        // Spaces are removed, so a code sent as "1 2 3 4" becomes "1234".
                        // Character i goes to child i, which keeps the digits in line with the
                        // fields only while the EditTexts lead the layout.
                        String s2 = data[1].replace(" ", "");
                        for (int i = 0; i < ll_code.getChildCount() - 2; i++) {
                            if (ll_code.getChildAt(i) instanceof EditText) {
                                ((EditText) ll_code.getChildAt(i)).setText(s2.charAt(i) + "");
                            }
                        }
                        // An SMS-filled code is submitted at once, without waiting for the button.
                        get_input_code();
                    } catch (Exception e) {
                        // A message with no second line, or with fewer characters than fields,
                        // throws here; the error is only logged and the user can still type the
                        // code.
                        Log.e("DDD", e.getMessage() + "");
                    }
                }
            }
        }
    };


//******************************************* auto_code_input

    public void code_input() {
        for (int i = 0; i < ll_code.getChildCount(); i++) {
            // The anonymous TextWatcher cannot capture the changing loop variable i, so each pass
            // copies it into pos, which stays fixed for that field.
            Integer pos = i;
            if (ll_code.getChildAt(pos) instanceof EditText) {
                ((EditText) ll_code.getChildAt(pos)).addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Typing one character moves focus to the next child, so the digits can be
                        // entered without tapping each field.
                        if (s.length() == 1) {
                            // The last child has no next field, so focus stays where it is there.
                            if (pos + 1 != ll_code.getChildCount()) {
                                ((EditText) ll_code.getChildAt(pos + 1)).requestFocus();
                            }
                        } else if (s.length() == 0) {
                            if (pos - 1 != -1) {
                            }
                        }
                        //***************************** access_input
                        if (((EditText) ll_code.getChildAt(pos)).getText().toString().equals("")) {
                            ((EditText) ll_code.getChildAt(pos)).setBackgroundResource(R.drawable.selector_verify_code);
                        } else {
                            ((EditText) ll_code.getChildAt(pos)).setBackgroundResource(R.drawable.selector_verify_code_ok);
                        }
                    }
                });
            }
        }
    }



//******************************************* timer

    private void timer() {
        time.setVisibility(View.VISIBLE);
        // The countdown starts from 1 minute 30 seconds. Each tick shows the time, then lowers
        // seconds; when seconds reaches 0, "mm:00" is shown, seconds goes back to 59 and minutes
        // drops.
        seconds = 30;
        minutes = 1;
        t = new Timer();
        // Runs once at once and then every 1000 ms; the Timer thread only schedules the work, and
        // runOnUiThread makes every view change on the UI thread.
        t.scheduleAtFixedRate(new TimerTask() {
                                  @Override
                                  public void run() {
                                      runOnUiThread(
                                              new Runnable() {
                                                  @Override
                                                  public void run() {
                                                      time.setText(String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
                                                      seconds--;
                                                      if (seconds == 0) {
                                                          time.setText(String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
                                                          seconds = 59;
                                                          minutes--;
                                                      }

                                                      // Trace: 01:30 down to 01:01 takes 30 ticks, then
                                                      // 00:59 down to 00:01 takes 59 more. On that last
                                                      // tick minutes becomes -1, the code_not text
                                                      // replaces "00:00", the resend area appears, and the
                                                      // Timer stops.
                                                      if (minutes == -1) {
                                                          time.setText(getString(R.string.code_not));
                                                          ll_agin.setVisibility(View.VISIBLE);
                                                          t.cancel();
                                                      }
                                                  }
                                              }
                                      );

                                  }
                              },
                0, 1000);//Update text every second
    }


    //******************************************* method_Extra    //end ***************************************************//


}
