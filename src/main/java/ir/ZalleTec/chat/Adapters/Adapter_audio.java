/*
 * Binds a list of audio items to rows showing a cleaned-up name, a play/pause icon, a seek bar and
 * elapsed and total time labels. Each file is looked up by item name in an audio folder under
 * external storage. Playback goes through one player object, play_mp3, reached through the hosting
 * Chat_Main's Chat_Adapter, so all rows share it, and its mediaPlayer and name_mp3 tell which
 * track is loaded. Binding shows live progress only on the row whose name matches the playing
 * track, and a tap creates, switches or toggles that shared player.
 */
package ir.ZalleTec.chat.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pixplicity.easyprefs.library.Prefs;

import ir.ZalleTec.chat.Model.M_file_galary;
import ir.ZalleTec.chat.R;
import ir.ZalleTec.chat.Util.keys;
import ir.ZalleTec.chat.View.Chat.Chat_Main;

import java.io.File;
import java.util.List;

public class Adapter_audio extends RecyclerView.Adapter<Adapter_audio.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_file_name, text_timer, timer_total;
        ImageView image;
        SeekBar seek_bar;

        public ViewHolder(View view) {
            super(view);
            txt_file_name = view.findViewById(R.id.txt_file_name);
            image = view.findViewById(R.id.image);
            seek_bar = view.findViewById(R.id.seek_bar);
            timer_total = view.findViewById(R.id.timer_total);
            text_timer = view.findViewById(R.id.text_timer);
        }
    }

    int type;
    /**
     * Must be a Chat_Main: bind and click cast it to reach the shared player, and any other
     * Context throws ClassCastException.
     */
    Context context;
    /**
     * Held by reference, not copied; getItemCount reads its size.
     */
    List<M_file_galary> items;

    public Adapter_audio(Context context, List<M_file_galary> items, int type) {
        this.context = context;
        this.items = items;
        this.type = type;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_adapter_audio, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        // Display name without extension, dashes and chat/user ids
        holder.txt_file_name.setText(items.get(position).getName().replace(items.get(position).getName().substring(items.get(position).getName().lastIndexOf(".")), "")
                .replace("-", "").replace(keys.type_chat + "", "").replace(keys.destinationId + "", "")
                .replace(Prefs.getInt("Prefs_userId_me", -1) + "", ""));

        File root = Environment.getExternalStorageDirectory();
        File file = new File(root.getAbsolutePath() + "/ZalleTec/audio/" + items.get(position).getName());
        if (file.exists()) {

            // The null check comes first so isPlaying is never called on a missing player. The
            // name check keeps the pause icon and live progress on the one row whose item is the
            // loaded track, and onchane is handed this row's views.
            if (((Chat_Main) context).Chat_Adapter.play_mp3.mediaPlayer != null && items.get(position).getName().equals(((Chat_Main) context).Chat_Adapter.play_mp3.name_mp3) && ((Chat_Main) context).Chat_Adapter.play_mp3.mediaPlayer.isPlaying()) {
                holder.image.setImageResource(R.drawable.ic_puse);
                ((Chat_Main) context).Chat_Adapter.play_mp3.onchane(context, holder.timer_total, holder.text_timer, holder.seek_bar, holder.image, items.get(position).getName());
            } else {
                // Rows are recycled, so a row that is not showing the playing track must clear the
                // icon, progress and both timers left from an earlier item.
                holder.image.setImageResource(R.drawable.ic_play);
                holder.seek_bar.setProgress(0);
                holder.text_timer.setText("0:0");
                holder.timer_total.setText("0:0");

            }

        } else {
            // not on the device (any more): no state left from the row's last item
            holder.image.setImageResource(R.drawable.ic_play);
            holder.seek_bar.setProgress(0);
            holder.text_timer.setText("0:0");
            holder.timer_total.setText("0:0");
        }

        // The listener keeps the position from this bind and looks the item up again on each tap;
        // a tap on a file that is not on disk does nothing.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                File root = Environment.getExternalStorageDirectory();
                File file = new File(root.getAbsolutePath() + "/ZalleTec/audio/" + items.get(position).getName());
                if (file.exists()) {
                    Uri uri = Uri.fromFile(new File(root.getAbsolutePath() + "/ZalleTec/audio/" + items.get(position).getName()));
                    // No player yet: oncreate starts one for this file with this row's views.
                    if (((Chat_Main) context).Chat_Adapter.play_mp3.mediaPlayer == null) {
                        ((Chat_Main) context).Chat_Adapter.play_mp3.oncreate(context, holder.timer_total, holder.text_timer, holder.seek_bar, holder.image, uri, items.get(position).getName());
                    } else {
                        // Another track is loaded, so it is stopped before oncreate loads this
                        // one.
                        if (!items.get(position).getName().equals(((Chat_Main) context).Chat_Adapter.play_mp3.name_mp3)) {
                            ((Chat_Main) context).Chat_Adapter.play_mp3.stop();
                            ((Chat_Main) context).Chat_Adapter.play_mp3.oncreate(context, holder.timer_total, holder.text_timer, holder.seek_bar, holder.image, uri, items.get(position).getName());
                        } else {
                            ((Chat_Main) context).Chat_Adapter.play_mp3.onchane(context, holder.timer_total, holder.text_timer, holder.seek_bar, holder.image, items.get(position).getName());

                            // Same track: onchane first rebinds the player to this row's views,
                            // which may differ from the ones it was created with after recycling.
                            // The tap then flips between play and pause.
                            if (!((Chat_Main) context).Chat_Adapter.play_mp3.mediaPlayer.isPlaying()) {
                                ((Chat_Main) context).Chat_Adapter.play_mp3.play();
                            } else {
                                ((Chat_Main) context).Chat_Adapter.play_mp3.pause();
                            }
                        }
                    }
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
