/*
 * Runs the main chat-list screen. It loads recent chats from the server through a view model,
 * falls back to a local database copy when that request fails, and writes each non-empty server
 * list back to that database in the background. It also owns a static SignalR hub connection,
 * which a handler loop rebuilds every three seconds while it is disconnected. The hub handlers
 * refresh the list, route a launch from a notification to a chat or call screen, and open the call
 * screen for incoming calls. onCreate wires the views, dialogs, permissions and version check;
 * onStart reloads chats, starts the hub once, reports the user online and handles shared content;
 * onDestroy tears the hub and the loop down.
 */
package ir.ZalleTec.chat.View.Index;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.microsoft.signalr.HubConnection;
import com.microsoft.signalr.HubConnectionBuilder;
import com.microsoft.signalr.HubConnectionState;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;
import com.pixplicity.easyprefs.library.Prefs;
import com.zplesac.connectionbuddy.interfaces.ConnectivityChangeListener;
import com.zplesac.connectionbuddy.models.ConnectivityEvent;

import io.reactivex.rxjava3.core.Single;

import ir.ZalleTec.chat.Dialogs.D_Errors;
import ir.ZalleTec.chat.Dialogs.D_show_on_lock;
import ir.ZalleTec.chat.Dialogs.D_update_app;
import ir.ZalleTec.chat.InterFace.INF_chat_main;
import ir.ZalleTec.chat.InterFace.OnHomePressedListener;
import ir.ZalleTec.chat.Model.M_GetLast_Chats;
import ir.ZalleTec.chat.Model.M_IsInCall;
import ir.ZalleTec.chat.Model.M_Version;
import ir.ZalleTec.chat.Model.M_profile;
import ir.ZalleTec.chat.Model.api_model;
import ir.ZalleTec.chat.R;
import ir.ZalleTec.chat.Util.Data_Base;
import ir.ZalleTec.chat.Util.Download_File;
import ir.ZalleTec.chat.Util.Helper;
import ir.ZalleTec.chat.Util.HomeWatcher;
import ir.ZalleTec.chat.Util.keys;
import ir.ZalleTec.chat.Util.top_bar;
import ir.ZalleTec.chat.View.Calling.CallActivity;
import ir.ZalleTec.chat.View.Chat.Chat_Main;
import ir.ZalleTec.chat.View.Contacts.Contacts_Main;
import ir.ZalleTec.chat.ViewModel.VM_Chats;
import ir.ZalleTec.chat.ViewModel.VM_Contacts;
import ir.ZalleTec.chat.ViewModel.VM_Settings;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Implements the callback interfaces of the three view models, so each Retrofit request started
 * here passes this activity and reports back through one of the onSuccess/onError pairs below.
 */
public class Index_Main extends top_bar implements VM_Chats.INF_GetLastChats, ConnectivityChangeListener, VM_Contacts.INF_get_profile, VM_Settings.INF_GetLastVersion, VM_Chats.INF_IsInCall {


    VM_Chats VM_Chats;
    VM_Contacts VM_Contacts;
    VM_Settings VM_Settings;
    ConstraintLayout btn_contacts;
    RecyclerView recycler;
    TextView txt_not_find;

    /**
     * Full last-chat list. Refreshes clear and refill this same instance before notifying the
     * adapter it was handed to, and filter() always searches this list rather than a filtered
     * result.
     */
    List<M_GetLast_Chats> items = new ArrayList<>();
    public static List<Integer> items_radio = new ArrayList<>();
    Index_Adapter Index_Adapter;
    View loading, not_find_pro;
    /**
     * Static, so it outlives a single activity instance. onStart builds a new connection only
     * while this is null, and onDestroy stops it and sets it back to null.
     */
    public static HubConnection hubConnection;
    /**
     * Handler, runnable and delay form the reconnect watchdog; delay is in milliseconds, so the
     * check runs every 3 seconds.
     */
    Handler handler = new Handler();
    Runnable runnable = null;
    int delay = 3000; //MiliSeconds
    SwipeRefreshLayout swipeContainer;
    D_Errors d_errors;
    /**
     * True between onStart and onPause. RefreshLastChats reads it so that hub pushes arriving
     * while the screen is paused do not start chat requests.
     */
    public static boolean is_active;
    /**
     * Both flags are read from the launch intent in Operetion. They are consumed once in the
     * connection-status handler and then reset, so a later reconnection does not reopen the same
     * chat or call.
     */
    boolean is_notif = false;
    boolean is_notif_call = false;
    public D_update_app D_update_app;
    D_show_on_lock D_show_on_lock;
    /**
     * Starts as an empty M_Version so the download button always has an object to read.
     * onSuccess_INF_GetLastVersion replaces it before the update dialog is shown.
     */
    public M_Version update_app = new M_Version();
    Download_File Download_File;
    INF_chat_main INF_chat_main;
    HomeWatcher mHomeWatcher = null;

    /**
     * Action and MIME type of the launching intent, used by onStart to detect a share. type is set
     * to null once the share has been read.
     */
    String action;
    Intent intent;
    String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index_main);
        // casting must run first because Operetion and onclicks use the views, view models and
        // dialogs it creates.
        casting();
        Operetion();
        onclicks();
    }

    private void casting() {
        // Each provider is scoped to this activity, so the view models survive configuration
        // changes of the same screen.
        VM_Chats = new ViewModelProvider(this).get(VM_Chats.class);
        VM_Contacts = new ViewModelProvider(this).get(VM_Contacts.class);
        VM_Settings = new ViewModelProvider(this).get(VM_Settings.class);
        btn_contacts = findViewById(R.id.btn_contact);
        recycler = findViewById(R.id.recycler);
        txt_not_find = findViewById(R.id.txt_not_find);
        loading = findViewById(R.id.loading);
        not_find_pro = findViewById(R.id.not_find_pro);
        D_update_app = new D_update_app(this);
        Download_File = new Download_File(this);
        D_show_on_lock = new D_show_on_lock(this);
        d_errors = new D_Errors(this);

    }

    private void onclicks() {
        // Sends the user to a settings screen to allow full-screen or lock-screen display. Request
        // code 360 comes back to onActivityResult, which runs permission_show_on_lock again, so
        // the dialog keeps reappearing while the permission is still missing.
        D_show_on_lock.btn_yes.setOnClickListener(v -> {
            D_show_on_lock.dialog.getAlertDialog().cancel();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (!notificationManager.canUseFullScreenIntent()) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                    startActivityForResult(intent, 360);
                }
            } else {
                // Below API 34 only devices whose manufacturer string matches open the vendor
                // permission editor. If that activity cannot be started, the empty catch means the
                // button only closes the dialog.
                if (Build.MANUFACTURER.equals("Xiaomi")) {
                    try {
                        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                        intent.putExtra("extra_pkgname", getPackageName());
                        startActivityForResult(intent, 360);
                    } catch (Exception e) {
                    }
                }
            }
        });


        D_update_app.btn_yes.setOnClickListener(v -> {
            // The second argument is the URL with every occurrence of keys.link_update_app
            // removed. For example, a URL made of that prefix followed by "app.apk" passes
            // "app.apk".
            Download_File.oncreate(update_app.getAppUrl(), update_app.getAppUrl().replace(keys.link_update_app, ""), 20, null);
        });
        btn_contacts.setOnClickListener(v -> {
            Intent intent = new Intent(Index_Main.this, Contacts_Main.class);
            Index_Main.this.startActivity(intent);
        });
    }

    private void Operetion() {
        intent = getIntent();
        action = intent.getAction();
        type = intent.getType();
        // The local last-chats table creation runs on every launch until the "isdata" preference
        // reads exactly "ok".
        if (!Prefs.getString("isdata", "").equals("ok")) {
            Data_Base.create_data_LastChats(this);
        }
        permission();
        firebase_token();
        is_notif = getIntent().getBooleanExtra("is_notif", false);
        is_notif_call = getIntent().getBooleanExtra("is_notif_call", false);
        Helper.Create_Toast(this);
        top_bar_menu(this);
        swipe_refresh();

        // The spinner stays visible until the first chat response, or the database fallback, hides
        // it; that request is sent from onStart.
        loading.setVisibility(View.VISIBLE);

        txt_not_find.setText(getString(R.string.no_chat));
        Index_Adapter = new Index_Adapter(this, items);
        recycler.setLayoutManager(new GridLayoutManager(this.getApplicationContext(), 1));
        recycler.setAdapter(Index_Adapter);
        // The version check result arrives in onSuccess_INF_GetLastVersion, which may open the
        // update dialog.
        VM_Settings.Retrofit_GetLastVersion(this);

        recycler.setNestedScrollingEnabled(false);

        permission_show_on_lock();
    }

    /**
     * On API 34+ this checks canUseFullScreenIntent. Below that, only the matching manufacturer is
     * checked, through show_on_lock(); on every other device the dialog is never shown.
     */
    private void permission_show_on_lock() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (!notificationManager.canUseFullScreenIntent()) {
                // Full-screen intents are not allowed yet, ask the user to enable them
                D_show_on_lock.oncreate();
            }
        } else {
            if (Build.MANUFACTURER.equals("Xiaomi")) {
                if (!show_on_lock()) {
                    D_show_on_lock.oncreate();
                }
            }
        }
    }


    @Override
    public void onSuccess_INF_GetLastChats(Response<api_model<List<M_GetLast_Chats>>> response) {
        // When cheak_code accepts the response, a non-empty list replaces items and is saved to
        // the database. A null body or an empty list only shows the placeholder, and items keeps
        // its previous rows.
        if (Helper.cheak_code(response, this)) {
            if (response.body() != null && response.body().getData().size() != 0) {
                items.clear();
                items.addAll(response.body().getData());
                not_find_pro.setVisibility(View.GONE);
                Index_Adapter.notifyDataSetChanged();
                new add_LastChats().execute();
            } else {
                not_find_pro.setVisibility(View.VISIBLE);
            }
        }
        // Runs whatever the outcome, including a rejected response, so the spinner and the refresh
        // indicator always stop.
        loading.setVisibility(View.GONE);
        swipeContainer.setRefreshing(false);
    }

    @Override
    public void onError_INF_GetLastChats(String message) {
        // Any network error falls back to the rows stored by add_LastChats.
        new get_LastChats().execute();
    }

    /**
     * Reads the stored list off the main thread. Any database exception leaves items_Last_Chats
     * empty, so onPostExecute shows the placeholder.
     */
    private class get_LastChats extends AsyncTask<Void, Void, Void> {
        List<M_GetLast_Chats> items_Last_Chats = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                items_Last_Chats = Data_Base.get_all_LastChats(Index_Main.this);
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            // onPostExecute runs on the UI thread, so touching the adapter and the views here is
            // allowed.
            if (items_Last_Chats.size() != 0) {
                items.clear();
                items.addAll(items_Last_Chats);
                not_find_pro.setVisibility(View.GONE);
                Index_Adapter.notifyDataSetChanged();
            } else {
                not_find_pro.setVisibility(View.VISIBLE);
            }
            loading.setVisibility(View.GONE);
            swipeContainer.setRefreshing(false);
        }
    }

    /**
     * Saves the list just received to the database in the background. Failures are ignored and
     * nothing happens afterwards.
     */
    private class add_LastChats extends AsyncTask<Void, Void, Void> {
        List<M_GetLast_Chats> items_save = new ArrayList<>(items);   // a copy: a refresh may clear items meanwhile
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Data_Base.insert_LastChats(Index_Main.this, items_save);
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {

        }
    }

    /**
     * Assigns swipeContainer, which both chat result paths use, so it must run before the first
     * response; Operetion calls it during onCreate. Refreshing is disabled here, so the pull
     * gesture stays inactive while the layout remains disabled.
     */
    private void swipe_refresh() {
        swipeContainer = findViewById(R.id.swipeContainer);
        swipeContainer.setEnabled(false);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                VM_Chats.Retrofit_GetLastChats(Index_Main.this);
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.black);
    }

    /**
     * Matching is a case-sensitive substring test on getName against the full list, and every name
     * must be non-null. For example, "Ali" matches "Ali Reza" but not "ali"; an empty text matches
     * every row.
     */
    public void filter(String text) {
        List<M_GetLast_Chats> temp = new ArrayList();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getName().contains(text)) {
                temp.add(items.get(i));
            }
        }
        Index_Adapter.filterList(temp);

        // Zero matches show the same placeholder that is used for an empty chat list.
        if (temp.size() == 0) {
            not_find_pro.setVisibility(View.VISIBLE);
        } else {
            not_find_pro.setVisibility(View.GONE);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        is_active = true;
        keys.notif = true;
        change_item_munu(0);
        // Chats are re-requested every time the screen becomes visible, not only on creation.
        VM_Chats.Retrofit_GetLastChats(this);
        // The hub and its watchdog are created together, so the loop is scheduled once for each
        // connection lifetime and cannot stack on repeated starts.
        if (hubConnection == null) {
            signalR();
            runnable = new Runnable() {
                @Override
                public void run() {
                    // The runnable reposts itself before checking, so the loop continues even if
                    // signalR() throws. On any DISCONNECTED state it replaces the connection with
                    // a fresh one.
                    handler.postDelayed(runnable, delay);
                    if (hubConnection != null) {
                        if (hubConnection.getConnectionState() == HubConnectionState.DISCONNECTED) {
                            signalR();
                        }
                    }
                }
            };
            handler.postDelayed(runnable, delay);

        }

        // Created once per activity instance. A home press or long press reports the user offline
        // and clears keys.notif, so OpenIncomingCall stops opening the call screen until onStart
        // sets it again.
        if (mHomeWatcher == null) {
            mHomeWatcher = new HomeWatcher(Index_Main.this);
            mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
                @Override
                public void onHomePressed() {
                    if (hubConnection != null) {
                        if (hubConnection.getConnectionState() != HubConnectionState.DISCONNECTED) {
                            hubConnection.send(keys.updateOnlineState_R, false);
                        }
                    }
                    keys.notif = false;
                }

                @Override
                public void onHomeLongPressed() {
                    if (hubConnection != null) {
                        if (hubConnection.getConnectionState() != HubConnectionState.DISCONNECTED) {
                            hubConnection.send(keys.updateOnlineState_R, false);
                        }
                    }
                    keys.notif = false;
                }

            });
            mHomeWatcher.startWatch();
        }

        // Chooses pick-a-recipient mode when Chat_Main.Messages already holds pending text, or
        // when the launch is ACTION_SEND with a MIME type. Chat_Main.Messages must be non-null
        // here. For example, sharing "hello" as text/plain stores "hello" in Chat_Main.Messages,
        // hides the back button and shows how_send_user; any other type stores the EXTRA_STREAM
        // Uri in keys.save_uri_shareing.
        if (Chat_Main.Messages.equals("") && (!Intent.ACTION_SEND.equals(action) || type == null)) {
            btn_back.setVisibility(View.VISIBLE);
            title.setText(getString(R.string.title));
        } else {
            btn_back.setVisibility(View.INVISIBLE);
            title.setText(getString(R.string.how_send_user));
            if (Intent.ACTION_SEND.equals(action) && type != null) {
                if (type.equals("text/plain")) {
                    Chat_Main.Messages = intent.getStringExtra(Intent.EXTRA_TEXT);
                } else {
                    Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    keys.save_uri_shareing = uri;
                }
                // Clearing type stops a later onStart with the same intent from reading the share
                // again; a non-empty Messages still keeps pick mode.
                type = null;
            }
        }

        // The profile is refetched on each start and cached in Prefs by onSuccess_INF_get_profile.
        VM_Contacts.Retrofit_get_profile(this, null);

        // The catch covers a connection that is not active yet, as on the first start right after
        // start(). The connection-status handler sends the same online flag once the server
        // reports in.
        try {
            hubConnection.send(keys.updateOnlineState_R, true);
        } catch (Exception ee) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        keys.notif = false;
        // Stopping comes before nulling so the old connection is closed. Removing all handler
        // callbacks ends the watchdog, and the null lets the next instance's onStart build a new
        // hub.
        hubConnection.stop();
        handler.removeCallbacksAndMessages(null);
        hubConnection = null;
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Only is_active is cleared here; keys.notif stays true until a home press or onDestroy.
        is_active = false;
    }


    public void signalR() {
        // Each call builds a new connection. Single.defer reads the token from Prefs each time one
        // is needed and strips the "Bearer " prefix, so "Bearer abc" is sent as "abc". start() is
        // asynchronous, and each handler below is removed by name before it is registered.
        hubConnection = HubConnectionBuilder.create(keys.url_hub)
                .withAccessTokenProvider(Single.defer(() -> Single.just(Prefs.getString("Prefs_token", "").replace("Bearer ", "")))).build();
        hubConnection.start();
        hubConnection.remove(keys.getConnectionStatus_R);
        // Runs when the server sends the connection-status event. On the UI thread it registers
        // the connection id, reports online, and tells Chat_Main to update through its static
        // context when that screen is active. The whole body sits in one try with an empty catch,
        // so any exception skips every later step.
        hubConnection.on(keys.getConnectionStatus_R, x -> {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("DDD", "Connected");
                    try {
                        hubConnection.send("updateConnection", hubConnection.getConnectionId());
                        hubConnection.send(keys.updateOnlineState_R, true);
                        if (Chat_Main.active) {
                            INF_chat_main = (INF_chat_main) Chat_Main.context;
                            INF_chat_main.chat_main_change();
                        }

                        // For a launch from a call notification, a "cancell" extra of 2 stops the
                        // ringtone, sends callDisconnect with the destination id and closes this
                        // screen. Otherwise it opens CallActivity in the receive_call state,
                        // copying the call extras; the two branches differ only in the "notif"
                        // flag passed on.
                        if (is_notif_call) {
                            int cancel = getIntent().getIntExtra("cancell", 0);
                            if (cancel == 2) {
                                if (Helper.mp_call != null) {
                                    if (Helper.mp_call.isPlaying())
                                        Helper.mp_call.stop();
                                }
                                try {
                                    hubConnection.send("callDisconnect", getIntent().getIntExtra(keys.put_disId_call, 0));
                                } catch (Exception ignored) {
                                }
                                finish();
                            } else if (getIntent().getBooleanExtra("notif", false)) {
                                if (Prefs.getBoolean(keys.Prefs_PhoneState, true)) {
                                    Intent intent = new Intent(Index_Main.this, CallActivity.class);
                                    intent.putExtra(keys.put_state_call, "receive_call");
                                    intent.putExtra(keys.put_type_call, getIntent().getIntExtra(keys.put_type_call, 0));
                                    intent.putExtra(keys.put_name_call, getIntent().getStringExtra(keys.put_name_call));
                                    intent.putExtra(keys.put_pic_call, getIntent().getStringExtra(keys.put_pic_call));
                                    intent.putExtra(keys.put_disId_call, getIntent().getIntExtra(keys.put_disId_call, 0));
                                    intent.putExtra("notif", true);
                                    startActivity(intent);
                                }
                            } else {
                                if (Prefs.getBoolean(keys.Prefs_PhoneState, true)) {
                                    Intent intent = new Intent(Index_Main.this, CallActivity.class);
                                    intent.putExtra(keys.put_state_call, "receive_call");
                                    intent.putExtra(keys.put_type_call, getIntent().getIntExtra(keys.put_type_call, 0));
                                    intent.putExtra(keys.put_name_call, getIntent().getStringExtra(keys.put_name_call));
                                    intent.putExtra(keys.put_pic_call, getIntent().getStringExtra(keys.put_pic_call));
                                    intent.putExtra(keys.put_disId_call, getIntent().getIntExtra(keys.put_disId_call, 0));
                                    intent.putExtra("notif", false);
                                    startActivity(intent);
                                }
                            }
                            // Resetting the flag keeps a reconnection from opening the call screen
                            // again. Without a call notification, the server is instead asked
                            // whether a call is already running (onSuccess_INF_IsInCall).
                            is_notif_call = false;
                        } else {
                            VM_Chats.Retrofit_IsInCall(Index_Main.this);
                        }

                        if (is_notif) {
                            Intent intent = new Intent(Index_Main.this, Chat_Main.class);
                            keys.parentId = null;
                            // A "type" extra of 6 becomes keys.PrivateChat; any other value is
                            // used as it is, and a missing extra gives 0. These shared keys fields
                            // are set before Chat_Main is started, and isAdmin defaults to true.
                            if (getIntent().getIntExtra("type", 0) == 6) {
                                keys.type_chat = keys.PrivateChat;
                            } else {
                                keys.type_chat = getIntent().getIntExtra("type", 0);
                            }
                            keys.destinationId = getIntent().getIntExtra("destinationId", 0);
                            keys.image_select_chat = getIntent().getStringExtra("avatar");
                            keys.name_select_chat = getIntent().getStringExtra("title");
                            keys.isAdmin_chat = getIntent().getBooleanExtra("isAdmin", true);
                            startActivity(intent);
                            is_notif = false;
                        } else {
                            // When the launch did not come from a chat notification, every connect
                            // clears all of this app's notifications.
                            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            notificationManager.cancelAll();
                            is_notif = false;
                        }

                    } catch (Exception e) {
                    }
                }
            });

        }, String.class);

        hubConnection.remove(keys.homeChange_R);
        // Each homeChange push refreshes the list on the UI thread, but RefreshLastChats skips it
        // unless the screen is active.
        hubConnection.on(keys.homeChange_R, x -> {
            runOnUiThread(new RefreshLastChats(this));
        }, Boolean.class);

        hubConnection.remove("incoming");
        // The arguments arrive as destination id, name, type and avatar, and are reordered to
        // match the OpenIncomingCall constructor (type, name, pic, id).
        hubConnection.on("incoming", (disId, name, type, avatar) -> {
            runOnUiThread(new OpenIncomingCall(this, type, name, avatar, disId));

        }, Integer.class, String.class, Integer.class, String.class);
    }

    /**
     * Subscribes to the "all" topic, then sends the device token to the server. getResult throws
     * for a failed task; that is swallowed, and both server callbacks do nothing.
     */
    private void firebase_token() {//Get firebase token
        FirebaseMessaging.getInstance().subscribeToTopic("all");
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                try {
                    String token = task.getResult();
                    VM_Contacts.Retrofit_FirebaseToken(token, new VM_Contacts.Interface_FirebaseToken() {
                        @Override
                        public void onSuccess(Response<api_model<Object>> response) {
                        }

                        @Override
                        public void onError(String error) {
                        }
                    });
                } catch (Exception ignored) {
                }

            }
        });
    }

    @Override
    public void onConnectionChange(ConnectivityEvent event) {
        // Only reads the state value and discards it, so connectivity changes have no effect here.
        event.getState().getValue();
    }


    @Override
    public void onSuccess_INF_get_profile(Response<api_model<M_profile>> response) {
        if (Helper.cheak_code(response, this)) {
            // The four profile fields are cached in Prefs before the inherited profile() call,
            // which runs after them.
            Prefs.putString(keys.Prefs_my_mobile, response.body().getData().getMobile());
            Prefs.putString(keys.Prefs_my_fullName, response.body().getData().getFullName());
            Prefs.putString(keys.Prefs_my_description, response.body().getData().getDescription());
            Prefs.putString(keys.Prefs_my_avatar, response.body().getData().getAvatar());
            profile();
        }
    }

    @Override
    public void onError_INF_get_profile(String error) {

    }

    @Override
    public void onSuccess_INF_GetLastVersion(Response<api_model<M_Version>> response) {
        if (Helper.cheak_code(response, this)) {
            // Only a server version code above the constant 16 stores the data and shows the
            // dialog. For example, 17 shows it, while 16 or lower does nothing.
            if (response.body().getData().getAppversionCode() > 16) {
                update_app = response.body().getData();
                D_update_app.oncreate(update_app);
            }
        }
    }

    @Override
    public void onError_INF_GetLastVersion(String error) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 360 re-checks lock-screen display. FILES_ACCESS, on API 30+, retries the pending
        // keys.download once all-files access is granted and otherwise shows a toast; below API 30
        // it does nothing. 100 handles notification settings.
        if (requestCode == 360) {
            permission_show_on_lock();

        } else if (requestCode == keys.FILES_ACCESS) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    Download_File.allow_downlaod(keys.download);
                } else {
                    Helper.ShowToast(Index_Main.this, getString(R.string.allow_per), false);
                }
            }

        } else if (requestCode == 100) {
            // While POST_NOTIFICATIONS is still denied, this shows a toast and reopens the
            // settings after 1 second with the same code 100. The loop repeats until the
            // permission is granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    Helper.ShowToast(Index_Main.this, getString(R.string.allow_per), false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName())
                                    .putExtra(Settings.EXTRA_CHANNEL_ID, "ZalleTec_Chat");
                            startActivityForResult(intent, 100);
                        }
                    }, 1000);
                }
            }
        }
    }

    /**
     * On API 33+ without POST_NOTIFICATIONS, this opens the app notification settings for the
     * channel, and the result returns under code 100. The PermissionX request then runs
     * regardless; its callback is empty, so the outcome is not used here.
     */
    private void permission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName())
                        .putExtra(Settings.EXTRA_CHANNEL_ID, "ZalleTec_Chat"), 100);
            }
        }
        PermissionX.init(this)
                .permissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {

                    }
                });
    }

    @Override
    public void onSuccess_INF_IsInCall(Response<api_model<M_IsInCall>> response) {
        // Only an HTTP 200 with isSuccess opens the call screen, and only while Prefs_PhoneState
        // is true (default true). A data type of 4 is passed as call type 1 and any other value as
        // 2; for example, type 4 gives 1 and type 7 gives 2.
        if (response.code() == 200) {
            if (response.body().isSuccess()) {
                if (Prefs.getBoolean(keys.Prefs_PhoneState, true)) {
                    Intent intent = new Intent(Index_Main.this, CallActivity.class);
                    intent.putExtra(keys.put_state_call, "receive_call");
                    if (response.body().getData().getType() == 4) {
                        intent.putExtra(keys.put_type_call, 1);
                    } else {
                        intent.putExtra(keys.put_type_call, 2);
                    }
                    intent.putExtra(keys.put_name_call, response.body().getData().getTitle());
                    intent.putExtra(keys.put_pic_call, response.body().getData().getAvatar());
                    intent.putExtra(keys.put_disId_call, response.body().getData().getDestinationId());
                    intent.putExtra("notif", false);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onError_INF_IsInCall(String error) {

    }

    /**
     * Asks AppOpsManager, through reflection, for the operation code stored in OP_SHOW_ON_LOCK.
     * Outside an incoming binder call, getCallingUid returns this app's own uid. Any exception
     * returns true, so permission_show_on_lock then shows no dialog.
     */
    public boolean show_on_lock() {
        try {
            AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            final int OP_SHOW_ON_LOCK = 10020;

            Method m = AppOpsManager.class.getMethod(
                    "checkOpNoThrow",
                    new Class[]{int.class, int.class, String.class}
            );
            Object result = m.invoke(appOpsManager, OP_SHOW_ON_LOCK, Binder.getCallingUid(), getApplicationContext().getPackageName());
            return (int) result == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return true;
        }
    }

    private void handleSendImage(Intent intent) {
    }

    /**
     * Holds the activity it was created from. The static is_active check drops pushes while the
     * screen is paused, and exceptions from the request are ignored.
     */
    static class RefreshLastChats implements Runnable {
        final Index_Main indexMain;

        RefreshLastChats(Index_Main indexMain) {
            this.indexMain = indexMain;
        }

        @Override
        public void run() {
            try {
                if (Index_Main.is_active) {
                    indexMain.VM_Chats.Retrofit_GetLastChats(indexMain);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Captures the hub's incoming-call arguments so they can be used on the UI thread.
     */
    static class OpenIncomingCall implements Runnable {
        final Index_Main indexMain;
        final Integer type;
        final String name;
        final String pic;
        final Integer destinationId;

        OpenIncomingCall(Index_Main indexMain, Integer type, String name, String pic, Integer destinationId) {
            this.indexMain = indexMain;
            this.type = type;
            this.name = name;
            this.pic = pic;
            this.destinationId = destinationId;
        }

        @Override
        public void run() {
            try {
                // keys.notif is set in onStart and cleared on a home press or in onDestroy, so an
                // incoming call opens CallActivity only between those points and only while
                // Prefs_PhoneState allows it.
                if (keys.notif && Prefs.getBoolean(keys.Prefs_PhoneState, true)) {
                    Intent intent1 = new Intent(indexMain, CallActivity.class);
                    intent1.putExtra(keys.put_state_call, "receive_call");
                    intent1.putExtra(keys.put_type_call, type);
                    intent1.putExtra(keys.put_name_call, name);
                    intent1.putExtra(keys.put_pic_call, pic);
                    intent1.putExtra(keys.put_disId_call, destinationId);
                    indexMain.startActivity(intent1);
                }
            } catch (Exception ignored) {
            }
        }
    }
}
