/*
 * Starts the app under Robolectric against the server named by the server system property. It
 * points every URL in keys at that server, runs the launcher activity through its setup, then
 * prints the visible texts and draws the window into a PNG.
 */
package ir.ZalleTec.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import ir.ZalleTec.chat.Util.keys;

// The app in its host (not part of the test run; command in README): Robolectric plays the phone, the app talks to
// the stub server at -Dserver; it starts the launcher activity, prints the texts on screen and writes
// target/screen.png.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        String server = System.getProperty("server");
        keys.baseUrl = server + "/api/";
        keys.url_hub = server + "/chathub";
        keys.link_update_app = server + "/App/";
        // Audio and file links share the server's images path.
        keys.link_audio = keys.link_file = server + "/images/";
        Context app = RuntimeEnvironment.getApplication();
        // The launcher activity is looked up from the app's manifest rather than named here.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // views are laid out and have sizes before drawing.
        Activity screen = Robolectric.buildActivity((Class<Activity>) Class.forName(launcher.getComponent().getClassName()),
                launcher).setup().get();
        View root = screen.getWindow().getDecorView();
        print(root);
        // The bitmap matches the decor view's laid-out size; the native graphics mode makes draw
        // produce real pixels.
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void print(View v) {
        // Prints only TextViews that are shown, at least partly visible on screen and not empty,
        // walking the tree depth first in child order.
        if (v instanceof TextView && v.isShown() && v.getGlobalVisibleRect(new Rect()) && ((TextView) v).length() > 0)
            System.out.println(((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }
}
