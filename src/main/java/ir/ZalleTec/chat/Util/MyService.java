/*
 * Started, unbound service that shows a short toast and opens the intro activity in a new task on
 * each start command, returning START_STICKY so the system recreates it after killing it.
 */
package ir.ZalleTec.chat.Util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import ir.ZalleTec.chat.View.Intro.Intro_main;

public class MyService extends Service {

    public MyService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Toast.makeText(this, "ssssss", Toast.LENGTH_SHORT).show();
        try {
            Intent mainActivity = new Intent(getApplicationContext(), Intro_main.class);
            // The new-task flag is needed because a service context is not an activity.
            mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mainActivity);
        }catch (Exception e){
            Toast.makeText(this, "bbb", Toast.LENGTH_SHORT).show();
        }

        return START_STICKY;
    }
}
