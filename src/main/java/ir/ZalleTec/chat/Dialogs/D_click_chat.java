/*
 * Shows the action menu for a chat message and reports the chosen action to the host through
 * INF_click_chat. oncreate decides which actions are visible from the message type and from static
 * chat state in keys (chat type and admin flag), then shows the dialog. Each action calls
 * click_item_chat with -1 and a fixed string naming the action, so the message itself is not
 * passed and the host has to track it. The constructor casts the context to INF_click_chat, so the
 * context must implement that interface.
 */
package ir.ZalleTec.chat.Dialogs;

import android.content.Context;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import ir.ZalleTec.chat.InterFace.INF_click_chat;
import ir.ZalleTec.chat.R;
import ir.ZalleTec.chat.Util.AlertDialogCustom;
import ir.ZalleTec.chat.Util.keys;

public class D_click_chat {

    public AlertDialogCustom dialog;
    ConstraintLayout l_delet;
    ConstraintLayout l_copy;
    ConstraintLayout l_share;
    ConstraintLayout l_forward;
    ConstraintLayout l_reply;
    ConstraintLayout l_select;
    Context context;
    INF_click_chat INF_click_chat;

    public D_click_chat(Context contex) {
        this.context = contex;

        // The ClassCastException from this cast is thrown at construction, before any item is
        // clicked, if the context does not implement the interface.
        INF_click_chat = (INF_click_chat) context;
        dialog = new AlertDialogCustom(context, R.layout.d_click_chat);

        l_delet = dialog.getDialogView().findViewById(R.id.l_delet);
        l_copy = dialog.getDialogView().findViewById(R.id.l_copy);
        l_share = dialog.getDialogView().findViewById(R.id.l_share);
        l_forward = dialog.getDialogView().findViewById(R.id.l_forward);
        l_reply = dialog.getDialogView().findViewById(R.id.l_reply);
        l_select = dialog.getDialogView().findViewById(R.id.l_select);

        onclicks();
    }

    public void oncreate(Integer type, boolean mine) {

        // show or hide the actions depending on the message type and chat type
        if (type != keys.TYPE_text && type != keys.TYPE_location) {
            // Share appears for every type except text and location. For example, an image shows
            // Share and hides Copy, while text hides Share and shows Copy.
            l_share.setVisibility(View.VISIBLE);
        } else {
            l_share.setVisibility(View.GONE);
        }
        // Copy is hidden only for image, file and audio, so location messages keep it.
        if (type != keys.TYPE_image && type != keys.TYPE_file && type != keys.TYPE_audio) {
            l_copy.setVisibility(View.VISIBLE);
        } else {
            l_copy.setVisibility(View.GONE);
        }
        // && binds tighter than ||. Delete therefore shows for the user's own message in any chat,
        // or for any message in a channel or group when the user is an admin.
        if (mine || (keys.type_chat == keys.ChanelChat || keys.type_chat == keys.GroupChat) && keys.isAdmin_chat) {
            l_delet.setVisibility(View.VISIBLE);
        } else {
            l_delet.setVisibility(View.GONE);
        }
        // Read as (channel && admin) || group || private. In a channel only admins see Reply,
        // group and private chats always show it, and any other chat type hides it.
        if ((keys.type_chat == keys.ChanelChat) && keys.isAdmin_chat || keys.type_chat == keys.GroupChat || keys.type_chat == keys.PrivateChat) {
            l_reply.setVisibility(View.VISIBLE);
        } else {
            l_reply.setVisibility(View.GONE);
        }

        // Forward and Select keep their layout visibility for every message, because only the four
        // items above change per call.
        dialog.getAlertDialog().show();


    }

    /**
     * Each item passes -1 and its own action string, and the host's click_item_chat has to
     * recognise these exact strings to react.
     */
    private void onclicks() {

        l_delet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                INF_click_chat.click_item_chat(-1, "dialog_remove");
            }
        });
        l_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                INF_click_chat.click_item_chat(-1, "dialog_copy");

            }
        });

        l_forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                INF_click_chat.click_item_chat(-1, "l_forward");
            }
        });
        l_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                INF_click_chat.click_item_chat(-1, "l_reply");
            }
        });

        l_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                INF_click_chat.click_item_chat(-1, "l_share");

            }
        });

        l_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                INF_click_chat.click_item_chat(-1, "l_select");

            }
        });
    }
}
