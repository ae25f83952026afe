/*
 * Shows the info screen under the shared top bar: onCreate binds the title view, fills it and
 * hides the search button, while onStart and onDestroy toggle the shared keys.notif flag and
 * onStart reports online state over Index_Main's hub connection.
 */
package ir.ZalleTec.chat.View.Info;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ir.ZalleTec.chat.R;
import ir.ZalleTec.chat.Util.Helper;
import ir.ZalleTec.chat.Util.keys;
import ir.ZalleTec.chat.Util.top_bar;
import ir.ZalleTec.chat.View.Index.Index_Main;

public class info extends top_bar {
    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        casting();
        Operetion();
        onclicks();
    }

    private void Operetion() {
        title.setText(getString(R.string.info_nav));
        top_bar_menu(this);
        Helper.Create_Toast(this);
        btn_search.setVisibility(View.INVISIBLE);
    }

    private void onclicks() {
    }

    private void casting() {
        title = findViewById(R.id.title);
    }


    @Override
    protected void onStart() {
        super.onStart();
        change_item_munu(3);
        keys.notif = true;
        // Any exception from the hub send is discarded, so a failed or absent connection cannot
        // stop the screen from starting.
        try {
            Index_Main.hubConnection.send(keys.updateOnlineState_R, true);
        } catch (Exception ignored) {
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        keys.notif = false;

    }
}
