/*
 * Turns the system broadcast sent when system dialogs close into home-key callbacks. The receiver
 * reads the intent's reason extra and calls onHomePressed for homekey and onHomeLongPressed for
 * recentapps; it ignores any other reason, a missing reason and a missing listener. startWatch
 * registers the receiver on the stored context and stopWatch unregisters it, so each stop must
 * follow a start.
 */
package ir.ZalleTec.chat.Util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import ir.ZalleTec.chat.InterFace.OnHomePressedListener;

public class HomeWatcher {

    Context context;
    IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    OnHomePressedListener listener;
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            if (listener != null && reason != null) {
                if (reason.equals("homekey")) {
                    listener.onHomePressed();
                } else if (reason.equals("recentapps")) {
                    listener.onHomeLongPressed();
                }
            }
        }
    };

    public HomeWatcher(Context context) {
        this.context = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        this.listener = listener;
    }

    public void startWatch() {
        context.registerReceiver(receiver, filter);
    }

    public void stopWatch() {
        // Android throws IllegalArgumentException if this receiver is not registered, as happens
        // when stopWatch runs twice or before startWatch.
        context.unregisterReceiver(receiver);
    }
}
