/*
 * Application subclass whose onCreate does one-time process-wide setup before any activity or
 * service is created: a preferences store, the emoji renderer, the network connectivity monitor
 * and Firebase.
 */
package ir.ZalleTec.chat.Util;

import android.app.Application;
import android.content.Context;

import com.aghajari.emojiview.AXEmojiManager;
import com.aghajari.emojiview.appleprovider.AXAppleEmojiProvider;
import com.google.firebase.FirebaseApp;
import com.pixplicity.easyprefs.library.Prefs;
import com.zplesac.connectionbuddy.ConnectionBuddy;
import com.zplesac.connectionbuddy.ConnectionBuddyConfiguration;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Prefs uses a private preference file named after the package instead of the default
        // shared preferences.
        new Prefs.Builder()
                .setContext(this)
                .setMode(Context.MODE_PRIVATE)
                .setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(false)
                .build();

        AXEmojiManager.install(this, new AXAppleEmojiProvider(this));

        // ConnectionBuddy is set up with its default configuration, built from the application
        // context.
        ConnectionBuddyConfiguration networkInspectorConfiguration = new ConnectionBuddyConfiguration.Builder(this).build();
        ConnectionBuddy.getInstance().init(networkInspectorConfiguration);

        FirebaseApp.initializeApp(this);

    }
 
}
