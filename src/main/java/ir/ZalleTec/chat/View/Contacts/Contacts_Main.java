/*
 * Activity that shows the contact list. It asks VM_Contacts for contacts over the network and
 * receives the result through the INF_GetContacts callbacks. A successful response fills items,
 * updates the title count and the adapter, then saves a copy to the local database on a background
 * task. An error loads the cached contacts from that database instead. Pull-to-refresh clears
 * items and repeats the request, and filter narrows the adapter to matching names.
 */
package ir.ZalleTec.chat.View.Contacts;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pixplicity.easyprefs.library.Prefs;

import ir.ZalleTec.chat.Dialogs.D_Errors;
import ir.ZalleTec.chat.Model.M_Contacts;
import ir.ZalleTec.chat.Model.api_model;
import ir.ZalleTec.chat.R;
import ir.ZalleTec.chat.Util.Data_Base;
import ir.ZalleTec.chat.Util.Helper;
import ir.ZalleTec.chat.Util.keys;
import ir.ZalleTec.chat.Util.top_bar;
import ir.ZalleTec.chat.View.Index.Index_Main;
import ir.ZalleTec.chat.ViewModel.VM_Contacts;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class Contacts_Main extends top_bar implements VM_Contacts.INF_GetContacts {
    TextView title;
    View loading, not_find_pro;
    RecyclerView recycler;
    Contacts_Adapter Contacts_Adapter;
    SwipeRefreshLayout swipeContainer;
    D_Errors dialog_error;
    VM_Contacts VM_Contacts;
    List<M_Contacts> items = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_main);
        casting();
        Operetion();
        onclicks();
    }

    private void Operetion() {

        // Creates the local contacts table unless the preference flag already reads "ok".
        if (!Prefs.getString("isdata_Contacts", "").equals("ok")) {
            Data_Base.create_data_Contacts(this);
        }
        title.setText(getString(R.string.contact));
        // Loading stays visible until a success callback or the cache fallback hides it.
        loading.setVisibility(View.VISIBLE);
        VM_Contacts.Retrofit_GetContacts(this);
        // The adapter shares this items list, so adding to items and calling notifyDataSetChanged
        // updates the screen.
        Contacts_Adapter = new Contacts_Adapter(this, items);
        // A one-column grid lays the contacts out as a plain vertical list.
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 1);
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(Contacts_Adapter);
        swipe_refresh();
        top_bar_menu(Contacts_Main.this);
        Helper.Create_Toast(Contacts_Main.this);

    }

    private void swipe_refresh() {
        swipeContainer = findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing first keeps the new result from being appended to the old entries; the
                // spinner stops on both the success and the cache path.
                items.clear();
                VM_Contacts.Retrofit_GetContacts(Contacts_Main.this);
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.black);
    }


    private void casting() {
        dialog_error = new D_Errors(Contacts_Main.this);
        // ViewModelProvider returns the same VM_Contacts across configuration changes of this
        // activity.
        VM_Contacts = new ViewModelProvider(this).get(VM_Contacts.class);
        recycler = findViewById(R.id.recycler);
        not_find_pro = findViewById(R.id.not_find_pro);
        loading = findViewById(R.id.loading);
        title = findViewById(R.id.title);
    }

    private void onclicks() {
    }

    @Override
    public void onSuccess_INF_GetContacts(Response<api_model<List<M_Contacts>>> response) {
        // Helper.cheak_code decides whether the response counts as a success; any other outcome
        // shows the empty-state view.
        if (Helper.cheak_code(response, this)) {

            // A null body or an empty data list both show the not-found view and leave items
            // unchanged.
            if (response.body() == null || response.body().getData().size()==0) {
                not_find_pro.setVisibility(View.VISIBLE);
            } else {
                items.addAll(response.body().getData());
                // With 12 contacts, the title becomes the contact label followed by " (12)".
                title.setText(getString(R.string.contact)+" ("+items.size()+")");
                not_find_pro.setVisibility(View.GONE);
                Contacts_Adapter.notifyDataSetChanged();
                // The fresh list is written to the local database so a later network error can
                // fall back to it.
                new Contacts_Main.add_GetContacts().execute();
            }
        } else {
            not_find_pro.setVisibility(View.VISIBLE);
        }

        // Runs on every path, failures included, so neither spinner stays on after a response.
        loading.setVisibility(View.GONE);
        swipeContainer.setRefreshing(false);
    }

    @Override
    public void onError_INF_GetContacts(String error_txt) {
        // fall back to the contacts cached in the local database
        new Contacts_Main.get_GetContacts().execute();
    }

    public void filter(String text) {
        List<M_Contacts> filteredList = new ArrayList<>();
        // Filtering always starts from the full items list, not the previous result; matching is a
        // case-sensitive substring test, so empty text matches every contact.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getName().contains(text)) {
                filteredList.add(items.get(i));
            }
        }
        Contacts_Adapter.filterList(filteredList);
        if (filteredList.size() == 0) {
            not_find_pro.setVisibility(View.VISIBLE);
        } else {
            not_find_pro.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        change_item_munu(-1);
        // Marks the user online and reports it to the hub; a missing or failing connection is
        // caught, so the screen still opens.
        keys.notif = true;
        try {
            Index_Main.hubConnection.send(keys.updateOnlineState_R,keys.notif);
        }catch (Exception e){}
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the local flag is reset here; nothing is sent to the hub.
        keys.notif = false;
    }

    /**
     * Reads cached contacts off the main thread and applies them in onPostExecute, which runs on
     * the main thread.
     */
    private class get_GetContacts extends AsyncTask<Void, Void, Void> {
        /**
         * Starts empty, so a failed read still leaves a list and leads to the not-found view.
         */
        List<M_Contacts> items_all_Contacts = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                items_all_Contacts = Data_Base.get_all_Contacts(Contacts_Main.this);
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aBoolean) {
            if (items_all_Contacts.size() != 0) {
                // Appends to items, which a refresh has already cleared and a first load starts
                // empty.
                items.addAll(items_all_Contacts);
                title.setText(getString(R.string.contact)+" ("+items.size()+")");
                not_find_pro.setVisibility(View.GONE);
                Contacts_Adapter.notifyDataSetChanged();
            } else {
                not_find_pro.setVisibility(View.VISIBLE);
            }
            loading.setVisibility(View.GONE);
            swipeContainer.setRefreshing(false);
        }
    }

    /**
     * Writes the latest network contacts to the database off the main thread; nothing runs after
     * it completes.
     */
    private class add_GetContacts extends AsyncTask<Void, Void, Void> {
        List<M_Contacts> items_save = new ArrayList<>(items);   // a copy: a refresh may clear items meanwhile

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Data_Base.insert_Contacts(Contacts_Main.this, items_save);
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aBoolean) {
        }
    }
}
