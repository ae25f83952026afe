/*
 * Fills the chat-list RecyclerView with one row per M_GetLast_Chats item: name, avatar, last
 * message, time and the unread count. Tapping a row writes the chosen chat's type, id, avatar,
 * name and admin flag into static fields of keys, clears keys.parentId, and then starts Chat_Main,
 * which has no Intent extras to read. Tapping the avatar opens one shared D_profile dialog.
 * filterList swaps in another list and redraws every row.
 */
package ir.ZalleTec.chat.View.Index;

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
import ir.ZalleTec.chat.Model.M_GetLast_Chats;
import ir.ZalleTec.chat.R;
import ir.ZalleTec.chat.Util.Helper;
import ir.ZalleTec.chat.Util.keys;
import ir.ZalleTec.chat.View.Chat.Chat_Main;

import java.util.List;

public class Index_Adapter extends RecyclerView.Adapter<Index_Adapter.ViewHolder> {
    Context context;
    Point size=new Point(Helper.getScreenSize().x,Helper.getScreenSize().y);
    List<M_GetLast_Chats> items;
    /**
     * One dialog is made per adapter and reused for every avatar tap; it is public so the hosting
     * screen can reach it.
     */
    public D_profile dialog_profile;


    public Index_Adapter(Context context, List<M_GetLast_Chats> items) {
        this.context = context;
        this.items = items;
        dialog_profile=new D_profile(context);
    }

    @NonNull
    @Override
    public Index_Adapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_index_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Index_Adapter.ViewHolder holder, int position) {
        holder.member_name.setText(items.get(position).getName());

        // The avatar is turned into a string with "" +, so a null avatar becomes the text "null"
        // rather than a null argument.
        Helper.image_load(context,items.get(position).getAvatar()+"",null,holder.progressBar,holder.item_member_image,150);
        //****************** last_txt
        holder.last_txt.setText("" + items.get(position).getLastMessage());
        //**************************** date
        holder.date.setText("" + items.get(position).getTime());
        //******* set num_not
        if (items.get(position).getUnreadMessageNo() > 0) {
            holder.num_notif.setText(items.get(position).getUnreadMessageNo() + "");
            holder.num_notif.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the badge's space, so rows with and without unread
            // messages keep the same layout.
            holder.num_notif.setText("0");
            holder.num_notif.setVisibility(View.INVISIBLE);
        }

        holder.lay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chat_Main gets its target only from these static keys fields, so all of them
                // have to be set before startActivity. parentId is cleared so no earlier value
                // carries over into this chat.
                keys.parentId=null;
                keys.type_chat=items.get(position).getType();
                keys.destinationId=items.get(position).getId();
                keys.image_select_chat=items.get(position).getAvatar();
                keys.name_select_chat=items.get(position).getName();
                keys.isAdmin_chat=items.get(position).getAdmin();
                // The Intent carries no extras, and context is the one given to the constructor.
                Intent i=new Intent(context,Chat_Main.class);
                context.startActivity(i);
            }
        });

        holder.item_member_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty description falls back to the app name, so the dialog always has
                // text to show.
                if (items.get(position).getDescription()!=null && !items.get(position).getDescription().equals("")){
                    dialog_profile.oncreate(items.get(position).getAvatar(),items.get(position).getDescription());
                }else {
                    dialog_profile.oncreate(items.get(position).getAvatar(),""+context.getString(R.string.app_name));
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The new list replaces the reference; it is not copied. notifyDataSetChanged rebinds every
     * row, so the click listeners then index into the new list.
     */
    public void filterList(List<M_GetLast_Chats> filteredList) {
        items = filteredList;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView item_member_image;
        TextView member_name,last_txt,date,num_notif;
        ConstraintLayout lay1;
        ProgressBar progressBar;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            item_member_image = itemView.findViewById(R.id.item_member_image);
            progressBar = itemView.findViewById(R.id.progress);
            member_name = itemView.findViewById(R.id.member_name);
            lay1 = itemView.findViewById(R.id.lay1);
            last_txt = itemView.findViewById(R.id.last_txt);
            date = itemView.findViewById(R.id.date);
            num_notif = itemView.findViewById(R.id.num_notif);

        }
    }
}
