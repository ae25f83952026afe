/*
 * Builds the shared top bar and navigation drawer for whichever activity passes itself to
 * top_bar_menu, which finds that activity's views, fills the drawer list and wires the click and
 * search handlers. Drawer selections come back through click_item_navigation, which either opens
 * the exit dialog or starts the chosen screen, then records the selection in keys.pos_navigation.
 * The search field forwards every edit to the host's filter method, chosen by comparing the host's
 * local class name. top_bar_menu must run first, because every other method relies on the views
 * and context it stores.
 */
package ir.ZalleTec.chat.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.pixplicity.easyprefs.library.Prefs;

import ir.ZalleTec.chat.Adapters.adapter_navigation;
import ir.ZalleTec.chat.Dialogs.D_Exit;
import ir.ZalleTec.chat.InterFace.INF_navigation;
import ir.ZalleTec.chat.Model.Enum_model.enum_navigation;
import ir.ZalleTec.chat.Model.M_nav;
import ir.ZalleTec.chat.R;
import ir.ZalleTec.chat.View.ContactUs.contactus_index;
import ir.ZalleTec.chat.View.Contacts.Contacts_Main;
import ir.ZalleTec.chat.View.Index.Index_Main;
import ir.ZalleTec.chat.View.Info.info;
import ir.ZalleTec.chat.View.Profile.profile_main;

import java.util.ArrayList;
import java.util.List;

public class top_bar extends AppCompatActivity implements INF_navigation {
    public NavigationView navigationView;
    public DrawerLayout drawer_nav;
    RecyclerView recycler_nav;
    TextView name_hader, phone_heder;
    public ImageView btn_back, btn_search;
    adapter_navigation adapter_navigation;
    public EditText search;
    /**
     * The host activity handed to top_bar_menu; every view lookup, string lookup and screen launch
     * except the home one goes through it.
     */
    Context context;


    /**
     * Class name relative to the app package, such as "View.Contacts.Contacts_Main"; the search
     * code compares it to pick which host receives filter text.
     */
    public String name_class;
    public TextView title;
    public ImageView img_i;
    D_Exit dialog_exit;
    public TextView txt_code;
    /**
     * Drawer rows in display order, read by position in click_item_navigation.
     */
    List<M_nav> mNavItems = new ArrayList<>();

    // ============ setup
    public void top_bar_menu(Context context) {
        this.context = context;
        name_class = ((Activity) context).getLocalClassName();
        dialog_exit = new D_Exit(context);
        navigationView = ((Activity) context).findViewById(R.id.nav_view);
        drawer_nav = ((Activity) context).findViewById(R.id.drawer_layout);
        recycler_nav = ((Activity) context).findViewById(R.id.recycler_nav);
        name_hader = ((Activity) context).findViewById(R.id.name_hader);
        phone_heder = ((Activity) context).findViewById(R.id.phone_heder);

        btn_back = ((Activity) context).findViewById(R.id.btn_back);
        // The tag records the button's mode: ic_menu means it toggles the drawer, ic_baseline
        // means it closes the search.
        btn_back.setTag(R.drawable.ic_menu);

        search = ((Activity) context).findViewById(R.id.search);
        btn_search = ((Activity) context).findViewById(R.id.btn_search);

        title = ((Activity) context).findViewById(R.id.title);
        this.img_i = ((Activity) context).findViewById(R.id.img_i);
        txt_code = ((Activity) context).findViewById(R.id.txt_code);
        // Runs after every view is bound, since both calls below use the fields set above.
        Operetion_top_bar();
        onClick();
    }

    // ============ Operetion
    public void Operetion_top_bar() {
        profile();

        // Fixed label shown in the drawer.
        String code = "ver 3.0.1";
        txt_code.setText(code);

        // Each call appends these five rows, so the positions are home 0, profile 1, contact 2,
        // info 3, exit 4.
        mNavItems.add(new M_nav(context.getString(enum_navigation.nav_home.STR()), R.drawable.ic_home, ""));

        mNavItems.add(new M_nav(context.getString(enum_navigation.nav_profile.STR()), R.drawable.ic_profile, ""));

        mNavItems.add(new M_nav(context.getString(enum_navigation.nav_phone.STR()), R.drawable.ic_contactus, ""));

        mNavItems.add(new M_nav(context.getString(enum_navigation.nav_info.STR()), R.drawable.ic_about_us, ""));

        mNavItems.add(new M_nav(context.getString(enum_navigation.nav_exit.STR()), R.drawable.ic_ext, ""));

        // recycler
        adapter_navigation = new adapter_navigation(context, mNavItems);
        // A one-column grid, so each row takes the full width.
        recycler_nav.setLayoutManager(new GridLayoutManager(context, 1));
        recycler_nav.setAdapter(adapter_navigation);

    }

    public void change_item_munu(int pos_navigation) {
        // The position is kept in shared state, so the adapter and any later click compare against
        // the same value.
        keys.pos_navigation = pos_navigation;
        adapter_navigation.notifyDataSetChanged();
    }

    public void profile() {
        // A missing preference gives an empty string, so the header shows blank text instead of
        // failing.
        phone_heder.setText(Prefs.getString(keys.Prefs_my_mobile, ""));
        name_hader.setText(Prefs.getString(keys.Prefs_my_fullName, ""));
        Helper.image_load(context, Prefs.getString(keys.Prefs_my_avatar, ""), null, null, img_i,
                1024);
    }

    // ============ Onclick
    public void onClick() {
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search.setVisibility(View.VISIBLE);
                btn_back.setVisibility(View.VISIBLE);
                // Icon and tag are changed together, because the back handler checks only the tag.
                btn_back.setImageResource(R.drawable.ic_baseline);
                btn_back.setTag(R.drawable.ic_baseline);
                search.requestFocus();
                Helper.showKeyboard(context);
                title.setVisibility(View.INVISIBLE);
            }
        });
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the tag tells whether the button currently closes the search or toggles the drawer
                if ((int) btn_back.getTag() == R.drawable.ic_baseline) {
                    search.setVisibility(View.INVISIBLE);
                    search.setText("");
                    // Only the contacts screen is reset here; other hosts get just the cleared
                    // text.
                    if (name_class.equals("View.Contacts.Contacts_Main")) {
                        ((Contacts_Main) context).filter("");
                    }
                    // Switching back to ic_menu makes the next tap open or close the drawer.
                    btn_back.setTag(R.drawable.ic_menu);
                    btn_back.setImageResource(R.drawable.ic_menu);
                    title.setVisibility(View.VISIBLE);
                    Helper.closeKeyboard(context);
                } else if (drawer_nav.isDrawerOpen(navigationView)) {
                    drawer_nav.closeDrawer(navigationView);

                } else {
                    drawer_nav.openDrawer(navigationView);

                }
            }
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the clearing done by the back button, so the
                // list refilters each time the text changes.
                if (name_class.equals("View.Contacts.Contacts_Main")) {
                    ((Contacts_Main) context).filter(s.toString());
                } else {
                    // Hosts other than these two ignore typed text.
                    if (name_class.equals("View.Index.Index_Main")) {
                        ((Index_Main) context).filter(s.toString());
                    }
                }
            }
        });
    }

    @Override
    public void click_item_navigation(int pos) {
        // The drawer closes before any action, so it is shut whichever item was tapped.
        drawer_nav.closeDrawer(navigationView);
        // Items are matched by title rather than position, so a row's order can change without
        // changing its action.
        if (mNavItems.get(pos).getmTitle().equals(context.getString(enum_navigation.nav_exit.STR()))) {
            dialog_exit.oncreate();
        } else {
            // Tapping the current item launches nothing. For example, with pos_navigation 0,
            // tapping profile at 1 starts profile_main and stores 1, while a second tap on profile
            // only redraws the list.
            if (keys.pos_navigation != pos) {
                if (mNavItems.get(pos).getmTitle().equals(context.getString(enum_navigation.nav_home.STR()))) {
                    Intent intent = new Intent(this, Index_Main.class);
                    // CLEAR_TOP with SINGLE_TOP returns to an existing Index_Main and removes the
                    // screens above it, instead of stacking a new copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                } else {
                    if (mNavItems.get(pos).getmTitle().equals(context.getString(enum_navigation.nav_profile.STR()))) {
                        Intent intent = new Intent(context, profile_main.class);
                        context.startActivity(intent);
                    } else {
                        if (mNavItems.get(pos).getmTitle().equals(context.getString(enum_navigation.nav_phone.STR()))) {
                            Intent intent = new Intent(context, contactus_index.class);
                            context.startActivity(intent);
                        } else {
                            if (mNavItems.get(pos).getmTitle().equals(context.getString(enum_navigation.nav_info.STR()))) {
                                Intent intent = new Intent(context, info.class);
                                context.startActivity(intent);
                            }
                        }
                    }
                }
            }
            // Stored even when no screen started, so the adapter always reflects the last tapped
            // row.
            keys.pos_navigation = pos;
            adapter_navigation.notifyDataSetChanged();
        }
    }

}
