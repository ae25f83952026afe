/*
 * Shows one call, incoming or outgoing, using the hub connection that Index_Main keeps in a static
 * field. onCreate finds the views, then Operetion reads the intent, registers the hub handlers and
 * either rings or sends the call, and then the buttons get their listeners. Both the hub's
 * callAccept and the accept button lead to connected, which starts a per-second timer. A hub
 * callDisconnect, the end button and back each close the screen. Hub errors are swallowed, except
 * when the call is placed, where a failure shows a toast and closes.
 */
package ir.ZalleTec.chat.View.Calling;

import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.makeramen.roundedimageview.RoundedImageView;

import ir.ZalleTec.chat.R;
import ir.ZalleTec.chat.Util.Helper;
import ir.ZalleTec.chat.Util.keys;
import ir.ZalleTec.chat.View.Index.Index_Main;

// Call screen: signalling and UI only (audio/video streams are not carried)
public class CallActivity extends AppCompatActivity {
    //******************************************************** global_variable //start
    String state;
    /**
     * type 2 means video and any other value means voice (default 1); disId is sent with every hub
     * message; seconds counts the connected time.
     */
    int type, disId, seconds = 0;
    /**
     * Created while the activity is built on the main thread, so the timer ticks run on the UI
     * thread.
     */
    Handler handler = new Handler();
    //******************************************************** global_variable //end

    //******************************************************** cast //start
    RoundedImageView call_image;
    TextView call_name, call_type, call_state;
    ImageView btn_accept_call, btn_end_call;
    //******************************************************** cast //end

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        // casting must run first, because Operetion and onclicks use the views it finds.
        casting();
        Operetion();
        onclicks();
    }
//******************************************* Operetion       //start ***********************************************//

    private void Operetion() {
        // state must be present, because a missing extra makes state.equals throw. Only
        // "receive_call" is treated as incoming.
        state = getIntent().getStringExtra(keys.put_state_call);
        type = getIntent().getIntExtra(keys.put_type_call, 1);
        disId = getIntent().getIntExtra(keys.put_disId_call, 0);
        String pic = getIntent().getStringExtra(keys.put_pic_call);
        call_name.setText(getIntent().getStringExtra(keys.put_name_call));
        // an outgoing call from Chat_Main sends no picture: it is the selected chat's
        Helper.image_load(this, pic != null ? pic : keys.image_select_chat, null, null, call_image, 200);
        call_type.setText(type == 2 ? keys.call_video : keys.call_voice);
        call_state.setText(getString(R.string.call_ringing));
        // The handlers are registered before an outgoing call is sent, so a reply that arrives
        // quickly still finds them.
        signalR();
        if (state.equals("receive_call")) {
            btn_accept_call.setVisibility(View.VISIBLE);
            // create returns null when the ringtone cannot be prepared, hence the check. The
            // player is kept in Helper.mp_call so stop_ringtone can find it.
            Helper.mp_call = MediaPlayer.create(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            if (Helper.mp_call != null) {
                Helper.mp_call.setLooping(true);
                Helper.mp_call.start();
            }
        } else {
            btn_accept_call.setVisibility(View.GONE);
            try {
                // Any exception here, for example from a null hubConnection, shows the no-internet
                // toast and closes the screen.
                Index_Main.hubConnection.send("call", disId, type);
            } catch (Exception ignored) {
                Helper.ShowToast(this, getString(R.string.no_internet), false);
                finish();
            }
        }
    }

    //******************************************* Operetion       //end ***********************************************//

    private void casting() {
        call_image = findViewById(R.id.call_image);
        call_name = findViewById(R.id.call_name);
        call_type = findViewById(R.id.call_type);
        call_state = findViewById(R.id.call_state);
        btn_accept_call = findViewById(R.id.btn_accept_call);
        btn_end_call = findViewById(R.id.btn_end_call);
    }

    //******************************************* onclicks        //start *************************************************//
    private void onclicks() {
//******************************************* btn_accept_call
        btn_accept_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A failed send is ignored, and the screen still stops ringing and moves to
                    // the connected state.
                    Index_Main.hubConnection.send("callAccept", disId);
                } catch (Exception ignored) {
                }
                stop_ringtone();
                connected();
            }
        });
//******************************************* btn_end_call
        btn_end_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                end_call();
            }
        });
    }
    //******************************************* onclicks        //end ***************************************************//


    //******************************************* method_Extra    //start *************************************************//

    private void signalR() {
        try {
            // Each handler is removed before it is added, so handlers left by an earlier call
            // screen do not also fire here.
            Index_Main.hubConnection.remove("callAccept");
            Index_Main.hubConnection.on("callAccept", (peerId) -> {
                // runOnUiThread keeps the view changes on the main thread, whatever thread the hub
                // calls back on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        connected();
                    }
                });
            }, Integer.class);
            Index_Main.hubConnection.remove("callDisconnect");
            Index_Main.hubConnection.on("callDisconnect", (peerId) -> {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stop_ringtone();
                        call_state.setText(getString(R.string.call_ended));
                        finish();
                    }
                });
            }, Integer.class);
        } catch (Exception ignored) {
        }
    }

    //******************************************* connected: hide accept, tick the elapsed time each second
    private void connected() {
        btn_accept_call.setVisibility(View.GONE);
        // Removing before posting keeps a single timer chain even when both the button and the
        // hub's callAccept reach connected.
        handler.removeCallbacks(timer);
        handler.post(timer);
    }

    Runnable timer = new Runnable() {
        @Override
        public void run() {
            // Shows minutes and seconds from seconds, for example 75 as 01:15; minutes are not
            // capped, so 3725 shows 62:05.
            call_state.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
            seconds++;
            // Re-posts itself every second until onDestroy removes it.
            handler.postDelayed(timer, 1000);
        }
    };

    //******************************************* decline or hang up
    private void end_call() {
        try {
            Index_Main.hubConnection.send("callDisconnect", disId);
        } catch (Exception ignored) {
        }
        finish();
    }

    private void stop_ringtone() {
        // Called from accept, from the hub's disconnect and from onDestroy; once the player has
        // been released and cleared, later calls do nothing.
        if (Helper.mp_call != null) {
            if (Helper.mp_call.isPlaying())
                Helper.mp_call.stop();
            Helper.mp_call.release();
            Helper.mp_call = null;
        }
    }

    //******************************************* method_Extra    //end ***************************************************//

    @Override
    public void onBackPressed() {
        // Back behaves like the end button, so the other side is told before the screen closes.
        end_call();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer from posting to a destroyed activity, and removes the hub handlers so
        // later call events no longer reach this screen.
        handler.removeCallbacks(timer);
        stop_ringtone();
        try {
            Index_Main.hubConnection.remove("callAccept");
            Index_Main.hubConnection.remove("callDisconnect");
        } catch (Exception ignored) {
        }
    }

}
