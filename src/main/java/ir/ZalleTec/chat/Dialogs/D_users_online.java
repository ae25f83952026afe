/*
 * Shows a full-screen info dialog for the chat selected in keys: its title and image on top, a
 * member list, and a tabbed pager of pictures, video, files and voice. The constructor builds the
 * views, the member adapter, the view model, the zoom dialog and the listeners. oncreate runs on
 * each opening: it requests members for group or channel chats, adds the tabs once and decides
 * whether the member list or the pager is visible. Tab_layoutt switches between the list and the
 * pager, while tabs is kept in step with view_pager, and pos_pager remembers the last page between
 * openings.
 */
package ir.ZalleTec.chat.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.makeramen.roundedimageview.RoundedImageView;

import ir.ZalleTec.chat.Adapters.adapter_users_online;
import ir.ZalleTec.chat.Adapters.adapter_view_pager;
import ir.ZalleTec.chat.Model.M_Contacts;
import ir.ZalleTec.chat.R;
import ir.ZalleTec.chat.Util.Helper;
import ir.ZalleTec.chat.Util.keys;
import ir.ZalleTec.chat.ViewModel.VM_Contacts;

import java.util.ArrayList;
import java.util.List;

public class D_users_online {
    RoundedImageView image_logo;
    ConstraintLayout ll_pager;
    RecyclerView recycler;
    public TextView main_name;
    public TextView title;
    public Dialog pditem;
    Context context;
    public View loading;
    /**
     * Backs the member adapter; if it is empty when the dialog opens, loading is shown.
     */
    public List<M_Contacts> items = new ArrayList<>();
    public adapter_users_online adapter_users_online;
    /**
     * Screen size taken at construction; the title text size is width/22 px, e.g. 1080 / 22 = 49
     * px with integer division.
     */
    Point size = new Point(Helper.getScreenSize().x, Helper.getScreenSize().y);
    ImageView back;
    TabLayout Tab_layoutt;
    String[] TAB_TITLES;
    D_image_zoom dialog_image_zoom;
    adapter_view_pager adapter_view_pager;
    VM_Contacts VM_Contacts;
    TabLayout tabs;
    ViewPager view_pager;
    /**
     * Last pager page; it is restored on every oncreate because the pager adapter is rebuilt
     * there.
     */
    int pos_pager=0;

    public D_users_online(Context context, FragmentManager fragmentManager) {
        this.context = context;
        // context must be a ViewModelStoreOwner; the view model is scoped to it.
        VM_Contacts = new ViewModelProvider((ViewModelStoreOwner) context).get(VM_Contacts.class);
        // Tab order matches the pager pages: index 0 pictures, 1 video, 2 files, 3 voice.
        TAB_TITLES = new String[]{context.getString(R.string.pic), context.getString(R.string.video), context.getString(R.string.file), context.getString(R.string.voice)};

        pditem = new android.app.Dialog(context, R.style.Widget_AppCompat_ActionBar);
        pditem.setContentView(R.layout.d_users_online);
        pditem.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        pditem.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        pditem.getWindow().setStatusBarColor(Color.parseColor("#3a5474"));
        pditem.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
        pditem.setCanceledOnTouchOutside(true);
        loading = pditem.findViewById(R.id.loading);
        recycler = pditem.findViewById(R.id.recycler);
        main_name = pditem.findViewById(R.id.title_date);
        title= pditem.findViewById(R.id.title_name);
        title.setTypeface(Typeface.createFromAsset(context.getAssets(), "Font/nyekan.ttf"),Typeface.BOLD);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,size.x/22);

        image_logo=pditem.findViewById(R.id.item_member_image);


        back = pditem.findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setImageResource(R.drawable.ic_baseline);
        back.setRotation(180);
        tabs=pditem.findViewById(R.id.tabs);
        view_pager=pditem.findViewById(R.id.view_pager);
        ll_pager=pditem.findViewById(R.id.ll_pager);
        Tab_layoutt = pditem.findViewById(R.id.Tab_layoutt);

        adapter_users_online = new adapter_users_online(context, items);
        recycler.setLayoutManager(new GridLayoutManager(context, 1));
        recycler.setAdapter(adapter_users_online);

        dialog_image_zoom = new D_image_zoom(context);

        onclicks();

    }


    public void oncreate() {
        // view_state hides loading again for private chats, which have no member list.
        if (items.size() == 0) loading.setVisibility(View.VISIBLE);
        view_state();
        pditem.show();
        // Tabs are added only on the first opening, so opening the dialog again does not duplicate
        // them.
        if (tabs.getTabCount()==0) {
            for (int i = 0; i < TAB_TITLES.length; i++) {
                tabs.addTab(tabs.newTab().setText(TAB_TITLES[i]));
            }
            Tab_layoutt.selectTab(Tab_layoutt.getTabAt(0));
        }


        // The member list shows only for non-private chats with the first Tab_layoutt tab
        // selected; otherwise the pager shows.
        if (Tab_layoutt.getSelectedTabPosition()==0&&keys.type_chat!=keys.PrivateChat){
            ll_pager.setVisibility(View.GONE);
            recycler.setVisibility(View.VISIBLE);
        }else {
            ll_pager.setVisibility(View.VISIBLE);
            recycler.setVisibility(View.GONE);
        }
        // A fresh pager adapter on each opening, then the last page is restored.
        adapter_view_pager = new adapter_view_pager(context);
        view_pager.setAdapter(adapter_view_pager);
        view_pager.setCurrentItem(pos_pager);
    }

    /**
     * Private chats hide the tab switcher and show only the pager. Group chats pass destinationId
     * as the first id argument and channels as the second; any other chat type requests nothing.
     * The header always takes the chat's name and image from keys.
     */
    public void view_state() {
        if (keys.type_chat == keys.PrivateChat) {
            loading.setVisibility(View.GONE);
            ll_pager.setVisibility(View.VISIBLE);
            recycler.setVisibility(View.GONE);
            Tab_layoutt.setVisibility(View.GONE);
        } else if (keys.type_chat == keys.GroupChat) {
            VM_Contacts.Retrofit_GetMembers(context, keys.destinationId, null,null);
            Tab_layoutt.setVisibility(View.VISIBLE);
        } else if (keys.type_chat == keys.ChanelChat) {
            VM_Contacts.Retrofit_GetMembers(context, null, keys.destinationId,null);
            Tab_layoutt.setVisibility(View.VISIBLE);
        }
        title.setText(keys.name_select_chat);
        Helper.image_load(context,keys.image_select_chat,null,null,image_logo,1024);
    }

    private void onclicks() {

        Tab_layoutt.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 shows members and 1 shows the pager; any other position leaves
                // visibility as it is.
                switch (tab.getPosition()) {
                    case 0:
                        ll_pager.setVisibility(View.GONE);
                        recycler.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        ll_pager.setVisibility(View.VISIBLE);
                        recycler.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        ViewPager.SimpleOnPageChangeListener pager_listener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Keeps the tab strip in step with swipes and records the page for the next
                // opening.
                tabs.selectTab(tabs.getTabAt(position));
                pos_pager=position;
            }
        };
        view_pager.setOnPageChangeListener(pager_listener);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The opposite direction: a tap on a tab moves the pager and records the page.
                view_pager.setCurrentItem(tab.getPosition());
                pos_pager=tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pditem.cancel();
            }
        });
        image_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Loads the chat image at size 1024 into the zoom view, then shows the zoom
                // dialog.
                Helper.image_load(context,keys.image_select_chat+"",null,null,dialog_image_zoom.image_zoom,1024);
                dialog_image_zoom.oncreate();
            }
        });
    }


}
