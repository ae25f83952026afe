/*
 * Screen that lists ways to get in touch. onCreate looks up the views, sets the title, sets up the
 * shared top bar and hides its search button. It then builds four M_nav entries whose titles are
 * the same strings the adapter matches on, and shows them in a one-column grid. Each onStart sets
 * keys.notif to true and sends it over Index_Main's hub connection, and onDestroy sets it back to
 * false.
 */
package ir.ZalleTec.chat.View.ContactUs;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.ZalleTec.chat.Model.M_nav;
import ir.ZalleTec.chat.R;
import ir.ZalleTec.chat.Util.Helper;
import ir.ZalleTec.chat.Util.keys;
import ir.ZalleTec.chat.Util.top_bar;
import ir.ZalleTec.chat.View.Index.Index_Main;

import java.util.ArrayList;
import java.util.List;

public class contactus_index extends top_bar {
    RecyclerView recycler_contactus;
    contactus_adapter contactus_adapter;
    TextView  title;
    List<M_nav> mNavItems = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactus_index);
        // casting must run before Operetion, which reads title and recycler_contactus; in the
        // other order those fields are null and the calls on them throw.
        casting();
        Operetion();
        onclicks();
    }

    private void Operetion() {
title.setText(getString(R.string.phone_nav));

        top_bar_menu(contactus_index.this);
        Helper.Create_Toast(contactus_index.this);
        btn_search.setVisibility(View.INVISIBLE);

        // These titles must stay equal to the strings the adapter compares against, or the row
        // shows but does nothing when tapped.
        mNavItems.add(new M_nav(getString(R.string.con_web1), R.drawable.ic_web,""));
        mNavItems.add(new M_nav(getString(R.string.con_web2), R.drawable.ic_web,""));
        mNavItems.add(new M_nav(getString(R.string.con_3), R.drawable.ic_contactus,""));
        mNavItems.add(new M_nav(getString(R.string.con_4), R.drawable.ic_chanel,""));


        contactus_adapter = new contactus_adapter(this, mNavItems);
        // A span count of 1 lays the grid out as a single vertical column.
        GridLayoutManager layoutManager_city = new GridLayoutManager(this, 1);
        recycler_contactus.setLayoutManager(layoutManager_city);
        recycler_contactus.setAdapter(contactus_adapter);
    }

    private void onclicks() {

    }

    private void casting() {
        title = findViewById(R.id.title);
        recycler_contactus = findViewById(R.id.recycler_contactus);
    }
    @Override
    protected void onStart() {
        super.onStart();
        change_item_munu(2);

        keys.notif = true;
        try {
            // Any exception from this send, for example a NullPointerException while hubConnection
            // is still null, is caught and ignored. The local flag stays true either way.
            Index_Main.hubConnection.send(keys.updateOnlineState_R,keys.notif);
        }catch (Exception e){}
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the local flag is reset here; nothing is sent over the hub connection.
        keys.notif = false;
    }
}
