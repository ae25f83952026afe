/*
 * RecyclerView adapter that lists contacts with name, avatar and a last-online line, and turns
 * taps into actions. A tap on a row writes the chosen contact into the static fields of keys, then
 * opens the chat screen and finishes the current activity, so the chat screen reads its target
 * from those fields. A tap on the avatar opens a profile dialog that is built once per adapter.
 * filterList swaps which list the adapter reads, while the caller keeps its own full list.
 */
package ir.ZalleTec.chat.View.Contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;

import ir.ZalleTec.chat.Dialogs.D_profile;
import ir.ZalleTec.chat.Model.M_Contacts;
import ir.ZalleTec.chat.R;
import ir.ZalleTec.chat.Util.Helper;
import ir.ZalleTec.chat.Util.keys;
import ir.ZalleTec.chat.View.Chat.Chat_Main;

import java.util.List;

public class Contacts_Adapter extends RecyclerView.Adapter<Contacts_Adapter.ViewHolder> {
    Context context;
    List<M_Contacts> items;
    public D_profile dialog_profile;
    Point size = new Point(Helper.getScreenSize().x, Helper.getScreenSize().y);

    public Contacts_Adapter(Context context, List<M_Contacts> items) {
        this.context = context;
        this.items = items;
        // One profile dialog is created up front and reused for every avatar tap.
        dialog_profile = new D_profile(context);
    }

    @NonNull
    @Override
    public Contacts_Adapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot false lets the RecyclerView attach the row itself while still applying the
        // parent's layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contacts_adapter, parent, false);
        return new Contacts_Adapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Contacts_Adapter.ViewHolder holder, final int position) {
        holder.member_name.setText(items.get(position).getName());
        // Prefixing with an empty string turns a null avatar into the text "null" rather than
        // passing null on.
        Helper.image_load(context, "" + items.get(position).getAvatar(), null, holder.progressBar, holder.item_member_image, 150);

        // A null or empty last-online value falls back to the app name, so the line is never
        // blank.
        if (items.get(position).getLastOnline()!=null && !items.get(position).getLastOnline().equals("")){
            holder.last_txt.setText(""+items.get(position).getLastOnline());
        }else {
            holder.last_txt.setText(""+context.getString(R.string.app_name));
        }

        holder.lay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These static fields carry the selection to Chat_Main: a private chat with this
                // user, no parent, and the admin flag set.
                keys.parentId = null;
                keys.type_chat = keys.PrivateChat;
                keys.destinationId = items.get(position).getUserId();
                keys.image_select_chat = items.get(position).getAvatar();
                keys.name_select_chat = items.get(position).getName();
                keys.isAdmin_chat = true;

                // context must be an Activity, because it is cast to one to finish the list screen
                // after the chat is launched.
                Intent intent = new Intent(context, Chat_Main.class);
                context.startActivity(intent);
                ((Activity) context).finish();
            }
        });

        holder.item_member_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a description, the dialog shows the app name as its text.
                if (items.get(position).getDescription() != null && !items.get(position).getDescription().equals("")) {
                    dialog_profile.oncreate(items.get(position).getAvatar(), items.get(position).getDescription());
                } else {
                    dialog_profile.oncreate(items.get(position).getAvatar(), "" + context.getString(R.string.app_name));
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the row's views, looked up once per inflated row rather than on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView item_member_image;
        ProgressBar progressBar;
        TextView member_name;
        ConstraintLayout lay1;
        TextView last_txt;

        public ViewHolder(View itemView) {

            super(itemView);
            item_member_image = itemView.findViewById(R.id.item_member_image);
            progressBar = itemView.findViewById(R.id.progress);
            member_name = itemView.findViewById(R.id.member_name);
            lay1 = itemView.findViewById(R.id.lay1);
            last_txt = itemView.findViewById(R.id.last_txt);
        }
    }

    /**
     * Replaces the list reference instead of its contents, so every later bind and count reads the
     * filtered list.
     */
    public void filterList(List<M_Contacts> filteredList) {
        items = filteredList;
        notifyDataSetChanged();
    }

}
