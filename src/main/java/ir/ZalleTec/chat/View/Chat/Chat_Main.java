/*
 * Runs one conversation screen. It loads messages page by page through VM_Chats and Retrofit,
 * writes each page to a per-chat local table, reads from that table when a request fails, and
 * shows the messages through Chat_Adapter in a RecyclerView. Text, files, images and recorded
 * audio are sent from dialogs whose confirm buttons call VM_Chats, and each result comes back
 * through a listener method this activity implements. The SignalR hub connection held by
 * Index_Main is told when the user enters and leaves the chat, and it pushes new messages,
 * deletions, online state and member lists, which are handled on the UI thread. Much state is
 * shared through static fields of keys (destinationId, type_chat, parentId, save_uri) and of this
 * class (context, active, Messages): other screens set the chat before this one starts and read it
 * while it is open.
 */
package ir.ZalleTec.chat.View.Chat;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aghajari.emojiview.view.AXEmojiEditText;
import com.aghajari.emojiview.view.AXEmojiPopup;
import com.aghajari.emojiview.view.AXEmojiTextView;
import com.aghajari.emojiview.view.AXEmojiView;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.microsoft.signalr.HubConnectionState;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;
import com.pixplicity.easyprefs.library.Prefs;
import com.zplesac.connectionbuddy.ConnectionBuddy;
import com.zplesac.connectionbuddy.interfaces.ConnectivityChangeListener;
import com.zplesac.connectionbuddy.models.ConnectivityEvent;

import ir.ZalleTec.chat.Dialogs.D_attach;
import ir.ZalleTec.chat.Dialogs.D_click_chat;
import ir.ZalleTec.chat.Dialogs.D_remove;
import ir.ZalleTec.chat.Dialogs.D_send_file;
import ir.ZalleTec.chat.Dialogs.D_send_image;
import ir.ZalleTec.chat.Dialogs.D_users_online;
import ir.ZalleTec.chat.InterFace.INF_chat_main;
import ir.ZalleTec.chat.InterFace.INF_click_chat;
import ir.ZalleTec.chat.Model.M_Contacts;
import ir.ZalleTec.chat.Model.M_GetChats;
import ir.ZalleTec.chat.Model.M_Send_Massage;
import ir.ZalleTec.chat.Model.api_model;
import ir.ZalleTec.chat.Model.data_model;
import ir.ZalleTec.chat.R;
import ir.ZalleTec.chat.Util.Data_Base;
import ir.ZalleTec.chat.Util.FileHelper;
import ir.ZalleTec.chat.Util.Helper;
import ir.ZalleTec.chat.Util.ProgressRequestBody;
import ir.ZalleTec.chat.Util.keys;
import ir.ZalleTec.chat.Util.record_voice;
import ir.ZalleTec.chat.View.Calling.CallActivity;
import ir.ZalleTec.chat.View.Index.Index_Main;
import ir.ZalleTec.chat.ViewModel.VM_Chats;
import ir.ZalleTec.chat.ViewModel.VM_Contacts;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;

/**
 * Implements the VM_Chats callbacks for sending, loading, deleting and uploading, the VM_Contacts
 * member callback, the ProgressRequestBody upload callbacks, the message click interface and
 * INF_chat_main, so each asynchronous result lands on one of its methods.
 */
public class Chat_Main extends AppCompatActivity implements VM_Chats.INF_SendMessage, VM_Chats.INF_GetChats,
        INF_click_chat, ConnectivityChangeListener, INF_chat_main, VM_Chats.INF_DeleteMessage, VM_Chats.INF_SendFile, VM_Contacts.INF_GetMembers, ProgressRequestBody.UploadCallbacks {
    public RecyclerView recycler;
    ImageView back, keybord, btn_send, btn_voice, item_member_image, btn_send_all, btn_attach, btn_voice_call, btn_video_call;
    TextView title_name, title_date, timer, cancel_radio;
    ProgressBar progress_btn_send;
    View loading;
    SwipeRefreshLayout swipeContainer;
    LinearLayoutManager LinearLayoutManagers;
    View tollbars;
    ConstraintLayout ll_voice, btn_bottom, Layout_f, Layout_reply, Layout_radio;
    /**
     * Messages shown by Chat_Adapter. The adapter is built over this same list, so any change
     * appears only after a notify call. Index 0 is the anchor that chat_main_change uses to fetch
     * newer messages.
     */
    public List<M_GetChats> items = new ArrayList<>();
    /**
     * Copy of items taken when a message is tapped. pos_on indexes this copy, so copy, reply,
     * delete and forward act on the tapped message even if items shifts afterwards.
     */
    public List<M_GetChats> items_replay = new ArrayList<>();
    public Chat_Adapter Chat_Adapter;
    public VM_Chats VM_Chats;
    D_click_chat D_click_chat;
    D_users_online D_users_online;
    D_remove D_remove;
    D_attach D_attach;
    D_send_file dialog_send_file;
    D_send_image dialog_send_image;
    AXEmojiEditText edt;
    CardView l_progss;
    /**
     * page is the 1-based page last requested. totalRecords is the server or cache total used to
     * decide whether more pages exist. size_page is the page length sent to the server and used
     * for cache offsets.
     */
    Integer page = 1, totalRecords = 0, size_page = 50;
    AXEmojiPopup emojiPopup;
    /**
     * Static so dialogs and Index_Main can reach the open chat. It is set in casting and cleared
     * in onDestroy only by the instance that still owns it.
     */
    public static Context context;
    /**
     * Index into items_replay of the last tapped message; it stays -1 until the first tap.
     */
    int pos_on = -1;
    record_voice record_voice;
    boolean is_first = false;
    /**
     * True from onStart until onDestroy of the instance that owns context.
     */
    public static boolean active;
    /**
     * Upload part prepared by a picker, by onStart or by the recorder, and read later by a send
     * dialog's confirm button; only the latest selection is held.
     */
    public MultipartBody.Part file_part = null;
    public Uri file_uri;
    int pages = 0;
    /**
     * Text carried to the next chat screen when a text message is forwarded. onStart copies it
     * into the input box and empties it, and onBackPressed also empties it.
     */
    public static String Messages = "";
    List<M_GetChats> items_data =new ArrayList<>();
    ImageView reply_icon,reply_iamge,reply_close;
    TextView reply_name;
    AXEmojiTextView reply_title;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // casting must run first: Operetion and onclicks use the views, dialogs and VM_Chats it
        // creates, and onclicks attaches listeners to buttons inside those dialogs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_main);
        casting();
        Operetion();
        onclicks();
    }

    private void onclicks() {
        btn_send_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Leaves selection mode: hides the selection bar and tells the adapter to redraw every row
        // without its radio button.
        cancel_radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Layout_radio.setVisibility(View.GONE);
                Chat_Adapter.show_radio=false;
                Chat_Adapter.notifyDataSetChanged();

            }
        });
        // Calls need a live hub connection. Type 2 is passed to CallActivity for this button and
        // type 1 for the voice button, together with the chat's name and destination id.
        btn_video_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Index_Main.hubConnection != null && Index_Main.hubConnection.getConnectionState() == HubConnectionState.CONNECTED) {
                    Intent intent = new Intent(Chat_Main.this, CallActivity.class);
                    intent.putExtra(keys.put_type_call,2);
                    intent.putExtra(keys.put_state_call,"call");
                    intent.putExtra(keys.put_name_call, keys.name_select_chat);
                    intent.putExtra(keys.put_disId_call, keys.destinationId);
                    startActivity(intent);

                } else {
                    Helper.ShowToast(Chat_Main.this, getString(R.string.prob), false);

                }
            }
        });
        btn_voice_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Index_Main.hubConnection != null && Index_Main.hubConnection.getConnectionState() == HubConnectionState.CONNECTED) {
                    Intent intent = new Intent(Chat_Main.this, CallActivity.class);
                    intent.putExtra(keys.put_type_call,1);
                    intent.putExtra(keys.put_state_call,"call");
                    intent.putExtra(keys.put_name_call, keys.name_select_chat);
                    intent.putExtra(keys.put_disId_call, keys.destinationId);
                    startActivity(intent);

                } else {
                    Helper.ShowToast(Chat_Main.this, getString(R.string.prob), false);

                }
            }
        });
        tollbars.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Storage permission is requested before the online-users dialog opens. The static
                // context is cast to FragmentActivity because PermissionX needs one.
                PermissionX.init((FragmentActivity) context)
                        .permissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .request(new RequestCallback() {
                            @Override
                            public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                                if (allGranted) {
                                    D_users_online.oncreate();
                                }
                                else {
                                    Helper.ShowToast(context,context.getString(R.string.allow_per),false);
                                }
                            }
                        });

            }
        });
        // Jumps to position 0 and hides itself; the scroll listener shows the button again once
        // the list is scrolled past position 15.
        btn_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recycler.scrollToPosition(0);
                btn_bottom.setVisibility(View.GONE);
            }
        });
        // Hiding the reply bar is enough to cancel a reply, because each send path checks the
        // bar's visibility and clears keys.parentId when it is hidden.
        reply_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Layout_reply.setVisibility(View.GONE);
            }
        });
        // Sends the file held in file_part, as a reply to the tapped message when the reply bar is
        // open. btn_no stays disabled until a send callback enables it again.
        dialog_send_file.btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_send_file.load_btn.setVisibility(View.VISIBLE);
                dialog_send_file.btn_no.setEnabled(false);
                if(Layout_reply.getVisibility()==View.VISIBLE){
                // pos_on indexes the items_replay copy taken when the message was tapped.
                keys.parentId=items_replay.get(pos_on).getId();
                }else {
                keys.parentId=null;

                }
                VM_Chats.Retrofit_SendFile(Chat_Main.this, keys.parentId, keys.destinationId, keys.type_chat, keys.TYPE_file, dialog_send_file.edt_des.getText().toString(), file_part);
            }
        });
        record_voice.dialog_send_record_voice.btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                record_voice.dialog_send_record_voice.load_btn.setVisibility(View.VISIBLE);
                // The recorder's output is read from a fixed path on external storage. Wrapping it
                // in ProgressRequestBody sends upload percentages to onProgressUpdate with
                // TYPE_audio.
                File path = Environment.getExternalStorageDirectory();
                File file = new File(path.getAbsolutePath() + "/ZalleTec/record_voice//Recording.mp3");
                ProgressRequestBody body = new ProgressRequestBody(file, "audio/mp3", Chat_Main.this, keys.TYPE_audio);

                Chat_Main.this.file_part = MultipartBody.Part.createFormData("file", Helper.en_number(file.getName()), body);
                file_uri = Uri.fromFile(new File(path.getAbsolutePath() + "/ZalleTec/record_voice//Recording.mp3"));
                if(Layout_reply.getVisibility()==View.VISIBLE){
                    keys.parentId=items_replay.get(pos_on).getId();
                }else {
                    keys.parentId=null;

                }
                VM_Chats.Retrofit_SendFile(Chat_Main.this, keys.parentId, keys.destinationId, keys.type_chat, keys.TYPE_audio, "", file_part);
            }
        });
        // Recording starts on a long press; returning false leaves the long click unconsumed.
        btn_voice.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                record_voice.oncreate();

                return false;
            }
        });
        // Same flow as the file dialog, but with TYPE_image and the caption typed in the image
        // dialog.
        dialog_send_image.btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_send_image.load_btn.setVisibility(View.VISIBLE);
                if(Layout_reply.getVisibility()==View.VISIBLE){
                    keys.parentId=items_replay.get(pos_on).getId();
                }else {
                    keys.parentId=null;

                }
                VM_Chats.Retrofit_SendFile(Chat_Main.this, keys.parentId, keys.destinationId, keys.type_chat, keys.TYPE_image, dialog_send_image.edt_des.getText().toString(), file_part);
            }
        });
        btn_attach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                D_attach.oncreate();
            }
        });

        // Tapping the text box brings back the system keyboard, so the toggle icon and its tag
        // return to the emoji state.
        edt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keybord.setTag("emoj");
                keybord.setImageResource(R.drawable.ic_emoj);
                emojiPopup.dismiss();
            }
        });
        // Sends the message id and the message's current index in items, found with indexOf on the
        // copied entry; indexOf gives -1 if that entry is no longer in items.
        D_remove.btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                D_remove.load_btn.setVisibility(View.VISIBLE);
                VM_Chats.Retrofit_DeleteMessage(Chat_Main.this, items_replay.get(pos_on).getId(), items.indexOf(items_replay.get(pos_on)), keys.type_chat);
            }
        });
        // The icon's tag holds the toggle state. "emoj" means the emoji panel is closed and a tap
        // opens it; "keybord" means the panel is open and a tap closes it.
        keybord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (keybord.getTag().toString().equals("emoj")) {
                    keybord.setTag("keybord");
                    keybord.setImageResource(R.drawable.ic_keybord);
                    emojiPopup.toggle();
                    emojiPopup.show();
                } else {
                    keybord.setTag("emoj");
                    keybord.setImageResource(R.drawable.ic_emoj);
                    emojiPopup.dismiss();


                }


            }
        });
        edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!editable.toString().equals("")) {
                    btn_voice.setVisibility(View.GONE);
                    btn_attach.setVisibility(View.GONE);
                    btn_send.setVisibility(View.VISIBLE);
                } else {
                    btn_voice.setVisibility(View.VISIBLE);
                    btn_attach.setVisibility(View.VISIBLE);
                    btn_send.setVisibility(View.GONE);

                }
            }
        });
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progress_btn_send.setVisibility(View.VISIBLE);
                // A reply keeps the parentId recorded when the message was tapped. Without the
                // reply bar the message is sent with no parent.
                if (Layout_reply.getVisibility()!=View.VISIBLE){
                    keys.parentId=null;
                }

                VM_Chats.Retrofit_SendMessage(Chat_Main.this, new M_Send_Massage(keys.type_chat, keys.parentId, keys.destinationId, edt.getText().toString(), keys.TYPE_text));


            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


    }

    /**
     * Prepares the chat. It makes sure the local table exists and starts the first page request.
     * It fills the header from keys and wires the emoji popup, adapter, swipe, SignalR and scroll
     * listeners. Finally it hides the input bar or the call buttons depending on the chat type.
     */
    private void Operetion() {
        // The Prefs entry keyed chat_<destinationId>_<type_chat> marks that this chat's local
        // table exists, and any value other than "ok" triggers creation. The same string names the
        // table used by get_Chats and insert_chat.
        if (!Prefs.getString("chat_" + keys.destinationId+"_"+keys.type_chat, "").equals("ok")) {
            Data_Base.create_data_chat(this, "chat_" + keys.destinationId+"_"+keys.type_chat);

        }
        Index_Main.items_radio.clear();
        ConnectionBuddy.getInstance().registerForConnectivityEvents(this, this);
        // The loading view stays up until onSuccess_INF_GetChats, or the cache read in get_Chats,
        // hides it.
        loading.setVisibility(View.VISIBLE);

        // A null last_id asks for page 1 of size_page items. On success totalRecords is stored and
        // the page is cached.
        VM_Chats.Retrofit_GetChats(this, keys.destinationId, keys.type_chat, page, size_page, null);
        Helper.Create_Toast(this);

        Helper.image_load(this, keys.image_select_chat, null, null, item_member_image, 1024);

        title_name.setText(keys.name_select_chat);
        Helper.Create_Toast(this);

        AXEmojiView emojiView = new AXEmojiView(this);
        emojiView.setEditText(edt);
        emojiPopup = new AXEmojiPopup(emojiView);


        // The adapter shares the items list, so every later add or remove must be followed by a
        // notify call.
        Chat_Adapter = new Chat_Adapter(this, getSupportFragmentManager(), items);
        LinearLayoutManagers = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recycler.setLayoutManager(LinearLayoutManagers);
        recycler.setAdapter(Chat_Adapter);
        swipe_refresh();
        signalR();
        scroling();
        // When the soft keyboard closes, the emoji panel closes with it and the toggle returns to
        // the emoji state.
        KeyboardVisibilityEvent.setEventListener(
                this,
                new KeyboardVisibilityEventListener() {
                    @Override
                    public void onVisibilityChanged(boolean isOpen) {
                        if (!isOpen) {
                            keybord.setTag("emoj");
                            keybord.setImageResource(R.drawable.ic_emoj);
                            emojiPopup.dismiss();
                        }
                    }
                });
        // In a channel only admins get the input bar.
        if (keys.type_chat == keys.ChanelChat && !keys.isAdmin_chat) {
            Layout_f.setVisibility(View.GONE);
        } else {
            Layout_f.setVisibility(View.VISIBLE);

        }
        // Voice and video call buttons are shown only for chats that are neither channels nor
        // groups.
        if (keys.type_chat == keys.ChanelChat || keys.type_chat == keys.GroupChat) {
            btn_video_call.setVisibility(View.GONE);
            btn_voice_call.setVisibility(View.GONE);
        }else {
            btn_video_call.setVisibility(View.VISIBLE);
            btn_voice_call.setVisibility(View.VISIBLE);
        }
    }




    /**
     * Binds the views and builds VM_Chats and every dialog. It sets the starting visibility and
     * the keybord tag, and it publishes this activity in the static context before any dialog is
     * created.
     */
    private void casting() {
        context = this;
        VM_Chats = new ViewModelProvider(this).get(VM_Chats.class);
        l_progss = findViewById(R.id.l_progss);
        l_progss.setVisibility(View.GONE);
        btn_bottom = findViewById(R.id.btn_bottom);
        btn_bottom.setVisibility(View.GONE);
        btn_send = findViewById(R.id.btn_send);
        btn_send.setVisibility(View.GONE);
        edt = findViewById(R.id.edt);
        btn_voice = findViewById(R.id.btn_voice);
        btn_attach = findViewById(R.id.btn_attach);
        item_member_image = findViewById(R.id.item_member_image);
        progress_btn_send = findViewById(R.id.progress_btn_send);
        title_name = findViewById(R.id.title_name);
        back = findViewById(R.id.back);
        keybord = findViewById(R.id.keybord);
        // The tag must be set here: the keybord click handler and the keyboard listener call
        // toString on it, which would throw on a null tag.
        keybord.setTag("emoj");
        loading = findViewById(R.id.loading);
        recycler = findViewById(R.id.recycler);
        // With no item animator, the frequent notifyDataSetChanged calls redraw rows without
        // animation.
        recycler.setItemAnimator(null);
        title_date = findViewById(R.id.title_date);
        timer = findViewById(R.id.timer);
        tollbars = findViewById(R.id.tollbars);
        ll_voice = findViewById(R.id.ll_voice);
        Layout_f = findViewById(R.id.Layout_f);
        D_click_chat = new D_click_chat(this);
        D_users_online = new D_users_online(this, getSupportFragmentManager());
        D_remove = new D_remove(this);
        D_attach = new D_attach(this, getSupportFragmentManager());
        dialog_send_file = new D_send_file(this);
        dialog_send_image = new D_send_image(this);
        record_voice = new record_voice(this, btn_voice, ll_voice, timer);
        Layout_reply = findViewById(R.id.Layout_reply);
        reply_icon = findViewById(R.id.reply_icon);
        reply_iamge = findViewById(R.id.reply_iamge);
        reply_name = findViewById(R.id.reply_name);
        reply_title = findViewById(R.id.reply_title);
        reply_close = findViewById(R.id.reply_close);
        btn_voice_call = findViewById(R.id.btn_voice_call);
        btn_video_call = findViewById(R.id.btn_video_call);
        cancel_radio = findViewById(R.id.cancel_radio);
        Layout_radio=findViewById(R.id.Layout_radio);
        btn_send_all=findViewById(R.id.btn_send_all);
    }

    /**
     * Only a response accepted by Helper.cheak_code clears the input and the reply bar. The
     * progress indicator and the file dialog's btn_no are reset in every case.
     */
    @Override
    public void onSuccess_INF_SendMessage(Response<api_model<Object>> response) {
        if (Helper.cheak_code(response, this)) {
            edt.setText("");
            Layout_reply.setVisibility(View.GONE);


        }
        progress_btn_send.setVisibility(View.GONE);
        dialog_send_file.btn_no.setEnabled(true);


    }

    /**
     * Shows a connectivity message when the device is offline, otherwise the error text passed in.
     */
    @Override
    public void onError_INF_SendMessage(String message) {
        progress_btn_send.setVisibility(View.GONE);
        dialog_send_file.btn_no.setEnabled(true);


        if (!Helper.isNetworkConnected(this))
            Helper.ShowToast(this, getString(R.string.state_internet), false);
        else
            Helper.ShowToast(this, "" + message, false);
    }

    /**
     * A null last_id means a page fetch: totalRecords is replaced, and the page is appended at the
     * end and written to the local cache in the background. With last_id set, messages are
     * inserted one at a time at index 0, so a response [a, b, c] ends up as [c, b, a, ...].
     */
    @Override
    public void onSuccess_INF_GetChats(Response<api_model<data_model<M_GetChats>>> response, Integer last_id) {


        if (Helper.cheak_code(response, this)) {
            if (last_id == null) {
                totalRecords = response.body().getData().getPaging().getTotalItems();
                items.addAll(response.body().getData().getItems());
                new insert_chat(response.body().getData().getItems()).execute();
            } else {
                for (int i = 0; i < response.body().getData().getItems().size(); i++) {
                    items.add(0, response.body().getData().getItems().get(i));
                }
            }
            // is_first records that at least one load has completed.
            Chat_Adapter.notifyDataSetChanged();
            is_first = true;
        }
        // l_progss is shown by the scroll listener only while a following page is loading; it
        // fades out here.
        if (l_progss.getVisibility() == View.VISIBLE) {
            Animation fade_in = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            l_progss.startAnimation(fade_in);
            l_progss.setVisibility(View.GONE);

        }
        loading.setVisibility(View.GONE);
    }

    /**
     * Any failure falls back to the local cache for the same page, which get_Chats reads off the
     * UI thread.
     */
    @Override
    public void onError_INF_GetChats(String message) {

        new get_Chats().execute();

    }

    /**
     * List.remove(Object) matches by equals, so the tapped entry from the copy is removed from
     * items.
     */
    @Override
    public void onSuccess_DeleteMessage(Response<api_model<Object>> response) {
        if (Helper.cheak_code(response, this)) {
            items.remove(items_replay.get(pos_on));
            Chat_Adapter.notifyDataSetChanged();
            D_remove.dialog.getAlertDialog().cancel();
            D_remove.load_btn.setVisibility(View.VISIBLE);
        }
        D_remove.load_btn.setVisibility(View.GONE);

    }

    @Override
    public void onError_DeleteMessage(String message) {
        D_remove.load_btn.setVisibility(View.GONE);
        Toast.makeText(this, "" + message, Toast.LENGTH_SHORT).show();

    }

    /**
     * Handles actions from the message menu and the adapter, chosen by the type string.
     * "dialog_chat" must come first: it copies items, records pos_on and keys.parentId, and opens
     * the menu that the other cases act on.
     */
    @Override
    public void click_item_chat(Integer pos, String type) {
        switch (type) {
            case "dialog_chat":
                items_replay.clear();
                items_replay.addAll(items);
                pos_on = pos;
                // parentId is set at tap time, so opening a reply only needs the bar shown; sends
                // clear it when the bar is hidden.
                keys.parentId=items_replay.get(pos_on).getId();
                D_click_chat.oncreate(items_replay.get(pos_on).getType(), items_replay.get(pos_on).isMeSender());
                break;
            case "dialog_copy":
                // Copies the raw message text as plain text with an empty label.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("", items_replay.get(pos_on).getMessage());
                clipboard.setPrimaryClip(clip);
                Helper.ShowToast(this, getString(R.string.cop), true);
                D_click_chat.dialog.getAlertDialog().cancel();

                break;
            case "dialog_remove":
                D_remove.oncreate();
                D_click_chat.dialog.getAlertDialog().cancel();

                break;
            case "l_reply":

                reply_name.setText(items_replay.get(pos_on).getSourceName());
                // Text, audio and file messages show their text with keys.link_file removed.
                // Images and videos load a preview from the message value at size 200. Locations
                // show a fixed map icon.
                if (items_replay.get(pos_on).getType() == keys.TYPE_text || items_replay.get(pos_on).getType() == keys.TYPE_audio || items_replay.get(pos_on).getType() == keys.TYPE_file) {
                    reply_title.setText(items_replay.get(pos_on).getMessage().replace(keys.link_file, ""));
                    reply_iamge.setVisibility(View.GONE);
                } else if (items_replay.get(pos_on).getType() == keys.TYPE_image) {
                    reply_title.setText("Photo");
                    Helper.image_load(context, "" + items_replay.get(pos_on).getMessage(), null, null, reply_iamge, 200);
                    reply_iamge.setVisibility(View.VISIBLE);

                } else if (items_replay.get(pos_on).getType() == keys.TYPE_location) {
                    reply_title.setText("Location");
                    reply_iamge.setImageResource(R.drawable.map);
                    reply_iamge.setVisibility(View.VISIBLE);

                } else if (items_replay.get(pos_on).getType() == keys.TYPE_video) {
                    reply_title.setText("Video");
                    Helper.image_load(context, "" + items_replay.get(pos_on).getMessage(), null, null, reply_iamge, 200);
                    reply_iamge.setVisibility(View.VISIBLE);

                }

                D_click_chat.dialog.getAlertDialog().cancel();
                Layout_reply.setVisibility(View.VISIBLE);

                break;
            case "l_share":
                // Sharing needs a downloaded file whose Uri is in keys.save_uri. The file is
                // exposed through the FileProvider authority with read permission granted to the
                // receiver, and save_uri is then cleared so it is not reused.
                if (keys.save_uri == null) {
                    Helper.ShowToast(this, getString(R.string.NO_DOWNLOAD), false);

                } else {
                    String messsage = keys.save_uri.getPath();//file path
                    String type_file = Helper.getMimeType(keys.save_uri.toString());//file type
                    Uri cart = FileProvider.getUriForFile(context, "ir.ZalleTec.chat.fileProvider", new File(messsage));
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType(type_file);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, cart);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(Intent.createChooser(shareIntent, "Share"));
                    keys.save_uri=null;
                    D_click_chat.dialog.getAlertDialog().cancel();
                }
                break;
            // Forwarding closes this screen. Text travels in the static Messages field; other
            // types keep keys.save_uri set, and they must be downloaded first. onStart of the next
            // chat screen turns either one into a draft or a send dialog.
            case "l_forward":
                if (items_replay.get(pos_on).getType() == keys.TYPE_text) {
                    Messages = items_replay.get(pos_on).getMessage();
                    D_click_chat.dialog.getAlertDialog().cancel();
                    finish();
                } else {
                    if (keys.save_uri == null) {
                        Helper.ShowToast(this, getString(R.string.NO_DOWNLOAD), false);

                    } else {
                        D_click_chat.dialog.getAlertDialog().cancel();

                        finish();
                    }
                }
                break;
            // Turns on selection mode in the adapter; cancel_radio turns it off again.
            case "l_select":
                Layout_radio.setVisibility(View.VISIBLE);
                Chat_Adapter.show_radio=true;
                Chat_Adapter.notifyDataSetChanged();
                D_click_chat.dialog.getAlertDialog().cancel();



                break;
        }
    }

    /**
     * A refresh restarts this activity in place with no transition, which reloads from page 1. The
     * layout is disabled here, so the listener runs only after something enables it.
     */
    public void swipe_refresh() {

        swipeContainer = findViewById(R.id.swipeContainer);
        swipeContainer.setEnabled(false);

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Intent i = new Intent(Chat_Main.this, Chat_Main.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();


            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.black);
    }

    /**
     * Reports online state, schedules an enterChat call after 9000 ms, and registers the hub
     * handlers again. If the hub connection is null, the outer catch ends the method before any
     * handler is registered.
     */
    public void signalR() {
        try {
            try {
                Index_Main.hubConnection.send(keys.updateOnlineState_R, true);
            } catch (Exception ignored) { // not connected yet: the handlers below are still registered
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The delayed enterChat is sent only if this screen is still resumed and the
                    // hub is connected when the delay runs out.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            try {
                                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED) && Index_Main.hubConnection != null && Index_Main.hubConnection.getConnectionState() == HubConnectionState.CONNECTED)
                                    Index_Main.hubConnection.send(keys.enterChat_R, keys.destinationId, keys.type_chat);

                            } catch (Exception ignored) {

                            }
                        }
                    }, 9000);

                }
            });
            // Each handler is removed before it is added. Repeated calls from chat_main_change
            // therefore keep one handler per event instead of stacking them.
            Index_Main.hubConnection.remove(keys.enterChat_R);
            // Each event posts a Runnable with runOnUiThread so that list and view updates run on
            // the main thread. The trailing class arguments tell SignalR how to decode each
            // payload.
            Index_Main.hubConnection.on(keys.enterChat_R, (message) -> {
                        runOnUiThread(new MarkAllRead(this));
                    }, String.class
            );
            Index_Main.hubConnection.remove(keys.isOnline_R);
            Index_Main.hubConnection.on(keys.isOnline_R, (message, userId) -> {
                        runOnUiThread(new ShowOnlineState(this, userId, message));
                    }, String.class,
                    Integer.class
            );
            Index_Main.hubConnection.remove(keys.getMembers_R);
            Index_Main.hubConnection.on(keys.getMembers_R, (mem) -> {
                        runOnUiThread(new ShowMembers(this, mem));
                    }, String.class
            );
            Index_Main.hubConnection.remove(keys.getNewMessage_R);
            Index_Main.hubConnection.on(keys.getNewMessage_R, (chats) -> {
                        runOnUiThread(new AddNewMessage(this, chats));
                    }, M_GetChats.class
            );
            Index_Main.hubConnection.remove(keys.DeleteMessage_R);
            Index_Main.hubConnection.on(keys.DeleteMessage_R, (position) -> {
                        runOnUiThread(new RemoveMessage(this, position));
                    }, Integer.class
            );

        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the jump button once the last fully visible row is past position 15, and hides it when
     * the first row is back in view. When the end of the list is reached, it requests the next
     * page.
     */
    private void scroling() {
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (LinearLayoutManagers.findLastCompletelyVisibleItemPosition() > 15) {
                    btn_bottom.setVisibility(View.VISIBLE);
                } else if (LinearLayoutManagers.findFirstVisibleItemPosition() == 0) {
                    btn_bottom.setVisibility(View.GONE);
                }
                // load the next page once the end of the list is reached
                if (!recyclerView.canScrollVertically(1)) {
                    // A next page is fetched only while totalRecords exceeds the number loaded,
                    // only after items holds something, and only when no page request is pending
                    // (l_progss hidden). With totalRecords 120 and 100 items, page goes from 2 to
                    // 3 and 50 more are requested.
                    if (totalRecords > items.size() && items.size() != 0 && l_progss.getVisibility() != View.VISIBLE) {
                        l_progss.setVisibility(View.VISIBLE);
                        page = page + 1;

                        VM_Chats.Retrofit_GetChats(Chat_Main.this, keys.destinationId, keys.type_chat, page, size_page, null);

                    }

                }


            }
        });
    }

    /**
     * Clears pending forward data, tells the hub the chat is left, forgets destinationId and stops
     * connectivity events. destinationId is set to null only when the send does not throw.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        keys.save_uri=null;
        Messages = "";

        try {
            Index_Main.hubConnection.send(keys.exitChat_R, keys.destinationId, keys.type_chat);
            keys.destinationId = null;

        } catch ( Exception ignored) {

        }
        ConnectionBuddy.getInstance().unregisterFromConnectivityEvents(this);

    }

    @Override
    public void onConnectionChange(ConnectivityEvent event) {
    }

    /**
     * Marks the chat active and announces entry and online state again. It then turns any pending
     * forward or share into a draft or a send dialog, checking Messages first, then keys.save_uri,
     * then keys.save_uri_shareing.
     */
    @Override
    protected void onStart() {
        super.onStart();
        keys.notif = true;
        active = true;
        try {
            Index_Main.hubConnection.send(keys.enterChat_R, keys.destinationId, keys.type_chat);
            Index_Main.hubConnection.send(keys.updateOnlineState_R, true);


        } catch (Exception ignored) {

        }

        if (!Messages.equals("")) {

            edt.setText(Messages);
            Messages = "";

        } else if (keys.save_uri != null) {
            // A Uri under the app's picture folder opens the image dialog. Any other saved file is
            // packed as a multipart part named "File" and offered in the file dialog.
            if (keys.save_uri.toString().contains("/ZalleTec/picture/")) {
                dialog_send_image.oncreate(keys.save_uri);
            } else {

                file_uri = keys.save_uri;
                File file = new File(file_uri.getPath());
                RequestBody requestBody = RequestBody.create(MediaType.parse(Helper.getMimeType(file_uri.toString())),
                        file);
                file_part = MultipartBody.Part.createFormData("File", Helper.en_number(file.getName()), requestBody);
                dialog_send_file.description.setText("" + Helper.en_number(file.getName()));
                dialog_send_file.oncreate();
            }
        } else if (keys.save_uri_shareing != null) {

            Uri get_uri = keys.save_uri_shareing;
            String type = getContentResolver().getType(get_uri);
            File file = new File(FileHelper.getRealPathFromURI(this, get_uri));
            file_uri = Uri.fromFile(new File(FileHelper.getRealPathFromURI(this, get_uri)));
            // Integer division counts whole 1024×1024-byte units: 52,428,799 bytes gives 49 and
            // passes, while 52,428,800 gives 50 and is refused.
            if (file.length() / 1024 / 1024 < 50) {
                RequestBody requestBody = RequestBody.create(MediaType.parse(type),
                        file);
                file_part = MultipartBody.Part.createFormData("file", Helper.en_number(file.getName()), requestBody);
                dialog_send_file.description.setText("" + Helper.en_number(file.getName()));
                dialog_send_file.oncreate();
            } else {
                Helper.ShowToast(this, getString(R.string.no_size), false);
            }
        }
    }

    /**
     * Leaves the chat on the hub whenever the screen is paused; onStart and the delayed call in
     * signalR enter it again.
     */
    @Override
    protected void onPause() {
        super.onPause();


        try {
            Index_Main.hubConnection.send(keys.exitChat_R, keys.destinationId, keys.type_chat);

        } catch (Exception ignored) {

        }
    }

    @Override
    protected void onDestroy() {
        // Stops connectivity events and releases adapter resources: the video dialog, the audio
        // seek callback and the media player.
        super.onDestroy();
        ConnectionBuddy.getInstance().unregisterFromConnectivityEvents(this);
        // A newer Chat_Main, such as one started by swipe refresh, may already have replaced
        // context, so only the instance that still owns it clears it.
        if (context == this) { // Index_Main reads context only while a chat is active
            context = null;
            active = false;
        }
        Chat_Adapter.D_show_video.pditem.dismiss(); // its dismiss drops the video's timer callback
        Chat_Adapter.play_mp3.seekHandler.removeCallbacks(Chat_Adapter.play_mp3.run);
        if (Chat_Adapter.play_mp3.mediaPlayer != null)
            Chat_Adapter.play_mp3.mediaPlayer.release();
    }

    /**
     * Called through INF_chat_main to catch up. It fetches messages newer than items[0] by id,
     * skipping the fetch while the list is empty, and registers the hub handlers again.
     */
    @Override
    public void chat_main_change() {

        if (!items.isEmpty())
            VM_Chats.Retrofit_GetChats(this, keys.destinationId, keys.type_chat, null, null, items.get(0).getId());
        signalR();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery or camera results open the image dialog with the picked Uri. An ImagePicker
        // error is shown as a toast.
        if (requestCode == keys.galary || requestCode == keys.camera) {
            if (resultCode == Activity.RESULT_OK) {
                dialog_send_image.oncreate(data.getData());

            } else if (resultCode == ImagePicker.RESULT_ERROR) {
                Toast.makeText(this, ImagePicker.getError(data), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == keys.FILES_ACCESS) {
            // All-files access applies from Android 11 (API 30). Once it is granted, the adapter's
            // pending download order is resumed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (!Environment.isExternalStorageManager()) {
                    Helper.ShowToast(this, getString(R.string.allow_per), false);
                } else
                    Chat_Adapter.Download_File.allow_downlaod(Chat_Adapter.Download_File.order);
            }
        } else if (requestCode == keys.file) {
            // Picked files are wrapped in ProgressRequestBody so the dialog shows upload
            // percentages. Files of 50 units or more, counted as in onStart, are refused.
            if (data != null) {

                Uri get_uri = data.getData();
                String type = getContentResolver().getType(get_uri);
                File file = new File(FileHelper.getRealPathFromURI(this, get_uri));
                file_uri = Uri.fromFile(new File(FileHelper.getRealPathFromURI(this, get_uri)));
                if (file.length() / 1024 / 1024 < 50) {
                    ProgressRequestBody body = new ProgressRequestBody(file, type, this, keys.TYPE_file);

                    file_part = MultipartBody.Part.createFormData("file", Helper.en_number(file.getName()), body);
                    dialog_send_file.description.setText("" + Helper.en_number(file.getName()));
                    dialog_send_file.oncreate();
                } else {
                    Helper.ShowToast(this, getString(R.string.no_size), false);
                }
            }
        }else  if (requestCode == keys.ACCESS_GPS && resultCode == AppCompatActivity.RESULT_OK) {
            D_attach.D_map.get_concurent_locatoin();
        }
    }

    /**
     * On success the dialog for that type is closed; in every case its loading state is reset. The
     * pending Uris are cleared and the reply bar hidden so that the next onStart does not reopen a
     * send dialog for the same file.
     */
    @Override
    public void onSuccess_SendFile(Response<api_model<Object>> response, Integer type) {
        if (Helper.cheak_code(response, this)) {
            if (type == keys.TYPE_image) {
                dialog_send_image.dialog.getAlertDialog().cancel();

            } else if (type == keys.TYPE_audio) {
                record_voice.dialog_send_record_voice.dialog.getAlertDialog().cancel();
            }else if (type == keys.TYPE_file) {
                dialog_send_file.dialog.getAlertDialog().cancel();
            }
            Helper.ShowToast(this, getString(R.string.ok_upload), true);

        }
        if (type == keys.TYPE_image) {
            dialog_send_image.load_btn.setVisibility(View.GONE);
            dialog_send_image.btn_no.setEnabled(true);
            dialog_send_image.percent.setVisibility(View.GONE);

        } else if (type == keys.TYPE_audio) {
            record_voice.dialog_send_record_voice.load_btn.setVisibility(View.GONE);
            record_voice.dialog_send_record_voice.percent.setVisibility(View.GONE);
        }else if (type == keys.TYPE_file) {
            dialog_send_file.load_btn.setVisibility(View.GONE);
            dialog_send_file.btn_no.setEnabled(true);
            dialog_send_file.percent.setVisibility(View.GONE);
        }
        keys.save_uri=null;
        keys.save_uri_shareing=null;
        Layout_reply.setVisibility(View.GONE);



    }

    /**
     * Resets the loading state of the dialog for that type but leaves it open with file_part and
     * keys.save_uri kept, so the same upload can be confirmed again.
     */
    @Override
    public void onError_SendFile(String message, Integer type) {
        if (!Helper.isNetworkConnected(this))
            Helper.ShowToast(this, getString(R.string.state_internet), false);
        else
            Helper.ShowToast(this, "" + message, false);

        if (type == keys.TYPE_image) {
            dialog_send_image.load_btn.setVisibility(View.GONE);
            dialog_send_image.btn_no.setEnabled(true);
            dialog_send_image.percent.setVisibility(View.GONE);
        } else if (type == keys.TYPE_audio) {
            record_voice.dialog_send_record_voice.load_btn.setVisibility(View.GONE);
            record_voice.dialog_send_record_voice.percent.setVisibility(View.GONE);
        }else if (type == keys.TYPE_file) {
            dialog_send_file.load_btn.setVisibility(View.GONE);
            dialog_send_file.btn_no.setEnabled(true);
            dialog_send_file.percent.setVisibility(View.GONE);
        }
    }
    /**
     * Copies the file at sourceuri's path into the app folder on external storage that matches the
     * message type, overwriting any file with that name, 1024 bytes at a time. An IOException is
     * printed and ends the copy, and both streams are closed in finally.
     */
    void savefile(Uri sourceuri,String file_name,int type)
    {
        String sourceFilename= sourceuri.getPath();
        //Copy the file into the app folder on external storage

        File path = Environment.getExternalStorageDirectory();
        if (type == keys.TYPE_image) {
            destinationFilename = path.getAbsolutePath() + "/ZalleTec/picture/" + file_name;

        } else if (type == keys.TYPE_audio) {
            destinationFilename = path.getAbsolutePath() + "/ZalleTec/audio/" + file_name;

        }else if (type == keys.TYPE_file) {
            destinationFilename = path.getAbsolutePath() + "/ZalleTec/file/" + file_name;

        }else if (type == keys.TYPE_video) {
            destinationFilename = path.getAbsolutePath() + "/ZalleTec/video/" + file_name;

        }
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(sourceFilename));
            bos = new BufferedOutputStream(new FileOutputStream(destinationFilename, false));
            byte[] buf = new byte[1024];
            int len;
            while ((len = bis.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bis != null) bis.close();
                if (bos != null) bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Destination path chosen by savefile from the message type.
     */
    String destinationFilename ;

    /**
     * Fills the online-users dialog only when the list is non-empty, so an empty result keeps the
     * rows already shown. The loading view is hidden whenever the code check passes.
     */
    @Override
    public void onSuccess_INF_GetMembers(Response<api_model<List<M_Contacts>>> response) {
        if (Helper.cheak_code(response, this)) {
            if (response.body() != null) {
                if (response.body().getData().size() != 0) {
                    D_users_online.items.clear();
                    D_users_online.items.addAll(response.body().getData());
                    D_users_online.adapter_users_online.notifyDataSetChanged();
                }
            }
            D_users_online.loading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError_INF_GetMembers(String message) {

    }

    /**
     * ProgressRequestBody reports by type, so the percentage goes to the matching dialog: image,
     * recorded audio or file.
     */
    @Override
    public void onProgressUpdate(int percentage, int type) {
        if (type == keys.TYPE_image) {
            dialog_send_image.percent.setVisibility(View.VISIBLE);
            dialog_send_image.percent.setText("" + percentage);

        } else if (type == keys.TYPE_audio) {
            record_voice.dialog_send_record_voice.percent.setVisibility(View.VISIBLE);
            record_voice.dialog_send_record_voice.percent.setText("" + percentage);
        } else if (type == keys.TYPE_file) {
            dialog_send_file.percent.setVisibility(View.VISIBLE);
            dialog_send_file.percent.setText("" + percentage);
        }
    }

    /**
     * Hides the percentage for the failing upload type; the dialog's buttons are left as they are.
     */
    @Override
    public void onError(int type) {
        if (type == keys.TYPE_image) {
            dialog_send_image.percent.setVisibility(View.GONE);

        } else if (type == keys.TYPE_audio) {
            record_voice.dialog_send_record_voice.percent.setVisibility(View.GONE);
        } else if (type == keys.TYPE_file) {
            dialog_send_file.percent.setVisibility(View.GONE);
        }

    }

    /**
     * Shows 100 and hides the percentage for the finished upload type.
     */
    @Override
    public void onFinish(int type) {
        if (type == keys.TYPE_image) {
            dialog_send_image.percent.setText("100");
            dialog_send_image.percent.setVisibility(View.GONE);
        } else if (type == keys.TYPE_audio) {
            record_voice.dialog_send_record_voice.percent.setText("100");
            record_voice.dialog_send_record_voice.percent.setVisibility(View.GONE);
        } else if (type == keys.TYPE_file) {
            dialog_send_file.percent.setText("100");
            dialog_send_file.percent.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the current page from the local table off the UI thread. The offset is (page - 1) *
     * size_page, so page 3 with size 50 starts at row 100, and count holds the table total. Any
     * exception leaves an empty list and a count of 0.
     */
    private class get_Chats extends AsyncTask<Void, Void, Void> {
        List<M_GetChats> items=new ArrayList<>();
        int count=0;

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                pages=(page-1)*size_page;
                items = Data_Base.get_chat(Chat_Main.this,"chat_" + keys.destinationId+"_"+keys.type_chat,pages,size_page);
                count=Data_Base.get_number_data(Chat_Main.this,"chat_" + keys.destinationId+"_"+keys.type_chat);

            } catch (Exception ignored) { }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // totalRecords becomes the cached total. The scroll listener can then keep requesting
            // pages, each of which falls back here while requests fail.
            totalRecords = count;
            Chat_Main.this.items.addAll(items);
            Chat_Adapter.notifyDataSetChanged();
            is_first = true;
            if (l_progss.getVisibility() == View.VISIBLE) {
                Animation fade_in = AnimationUtils.loadAnimation(Chat_Main.this, R.anim.fade_in);
                l_progss.startAnimation(fade_in);
                l_progss.setVisibility(View.GONE);

            }
            loading.setVisibility(View.GONE);
        }
    }
    /**
     * Writes a fetched page to this chat's local table off the UI thread. Failures are ignored,
     * and nothing runs once it finishes.
     */
    private class insert_chat extends AsyncTask<Void, Void, Void> {
        List<M_GetChats> items;

        public insert_chat(List<M_GetChats> items) {
            this.items=items;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                Data_Base.insert_chat(Chat_Main.this,items,"chat_" + keys.destinationId+"_"+keys.type_chat);
            } catch (Exception ignored) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }


    }

}
