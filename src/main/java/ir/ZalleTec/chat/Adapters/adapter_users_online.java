/*
 * Shows contacts in a RecyclerView, each row with a name, an avatar loaded through
 * Helper.image_load and a last-online line. Tapping a row whose user id differs from the stored
 * own id writes that contact into static fields of keys, starts Chat_Main and finishes the host
 * activity. Tapping the avatar hands it to one D_profile dialog that all rows share. filterList
 * swaps the backing list and forces every row to rebind.
 */
package ir.ZalleTec.chat.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.pixplicity.easyprefs.library.Prefs;

import ir.ZalleTec.chat.Dialogs.D_profile;
import ir.ZalleTec.chat.Model.M_Contacts;
import ir.ZalleTec.chat.R;
import ir.ZalleTec.chat.Util.Helper;
import ir.ZalleTec.chat.Util.keys;
import ir.ZalleTec.chat.View.Chat.Chat_Main;

import java.util.List;

public class adapter_users_online extends RecyclerView.Adapter<adapter_users_online.ViewHolder> {

    /**
     * Looks up each row's views once, when the holder is created, so binding only has to set
     * values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView member_name, last_txt;
        RoundedImageView item_member_image;
        ProgressBar progressBar;
        ConstraintLayout lay1;

        public ViewHolder(View itemView) {
            super(itemView);

            item_member_image = itemView.findViewById(R.id.item_member_image);
            progressBar = itemView.findViewById(R.id.progress);
            member_name = itemView.findViewById(R.id.member_name);
            lay1 = itemView.findViewById(R.id.lay1);
            last_txt = itemView.findViewById(R.id.last_txt);

        }
    }

    List<M_Contacts> items;
    Context context;
    /**
     * Built once in the constructor and reused for every avatar tap.
     */
    public D_profile dialog_profile;


    Point size = new Point(Helper.getScreenSize().x, Helper.getScreenSize().y);

    public adapter_users_online(Context context, List<M_Contacts> items) {
        this.context = context;
        this.items = items;

        dialog_profile = new D_profile(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_adapter_users_online, parent, false);
        return new ViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(adapter_users_online.ViewHolder holder, final int position) {


        holder.member_name.setText(items.get(position).getName());
        Helper.image_load(context, "" + items.get(position).getAvatar(), null, holder.progressBar, holder.item_member_image, 1024);


        // A null or empty last-online value shows the app name instead, so this line is never
        // blank.
        if (items.get(position).getLastOnline() != null && !items.get(position).getLastOnline().equals(""))
            holder.last_txt.setText("" + items.get(position).getLastOnline());
        else
            holder.last_txt.setText("" + context.getString(R.string.app_name));


        // Both listeners read items at click time, using the position from binding; this still
        // points at the right row because filterList calls notifyDataSetChanged, which rebinds
        // every row.
        holder.lay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no own id stored, Prefs returns 0; tapping the signed-in user's own row
                // does nothing.
                if (items.get(position).getUserId() != Prefs.getInt("Prefs_userId_me", 0)) {
                    // The chat target travels only through these static keys fields, not intent
                    // extras, so they are written before startActivity; parentId is cleared and
                    // the chat type is forced to private.
                    keys.parentId = null;
                    keys.type_chat = keys.PrivateChat;
                    keys.destinationId = items.get(position).getUserId();
                    keys.image_select_chat = items.get(position).getAvatar();
                    keys.name_select_chat = items.get(position).getName();
                    Intent intent = new Intent(context, Chat_Main.class);
                    context.startActivity(intent);
                    ((Activity) context).finish();

                }

            }
        });


        holder.item_member_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_profile.oncreate(items.get(position).getAvatar(), "" + context.getString(R.string.app_name));
            }
        });


    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void filterList(List<M_Contacts> filterlist) {
        // Keeps the caller's list object itself rather than a copy, so later changes the caller
        // makes to it show up on the next rebind.
        items = filterlist;
        notifyDataSetChanged();
    }
}
