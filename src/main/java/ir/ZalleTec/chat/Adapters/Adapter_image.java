/*
 * Shows pictures or video thumbnails for a list of file names. The type fixed at construction
 * picks the folder under external storage for both the thumbnail and the tap. Thumbnails come from
 * Helper.image_load. Tapping a picture loads it into the zoom dialog of the hosting Chat_Main's
 * Chat_Adapter and opens it, and tapping a video opens that adapter's video dialog with the file's
 * URI. Files that are not on disk get an empty row and ignore taps, and so does any type other
 * than the two handled.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.ZalleTec.chat.R;
import ir.ZalleTec.chat.Util.Helper;
import ir.ZalleTec.chat.Util.keys;
import ir.ZalleTec.chat.View.Chat.Chat_Main;

import java.io.File;
import java.util.List;

public class Adapter_image extends RecyclerView.Adapter<Adapter_image.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
        }
    }

    int type;
    /**
     * Must be a Chat_Main for taps to reach the dialogs; any other Context throws
     * ClassCastException on click.
     */
    Context context;
    /**
     * Plain file names rather than model objects, kept by reference.
     */
    List<String> items;

    public Adapter_image(Context context, List<String> items, int type) {
        this.context = context;
        this.items = items;
        this.type = type;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_adapter_image, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        holder.image.setImageDrawable(null);   // a recycled row: drop the last item's picture
        // type 2: picture, type 4: video thumbnail
        if (type == keys.TYPE_image) {
            File root = Environment.getExternalStorageDirectory();
            File file = new File(root.getAbsolutePath() + "/ZalleTec/picture/" + items.get(position));
            // A missing file leaves the image cleared above rather than failing.
            if (file.exists())
                Helper.image_load(context, items.get(position) + "", file, null, holder.image, 400);

        } else if (type == keys.TYPE_video) {
            File root = Environment.getExternalStorageDirectory();
            File file = new File(root.getAbsolutePath() + "/ZalleTec/video/" + items.get(position));
            if (file.exists())
                Helper.image_load(context, items.get(position) + "", file, null, holder.image, 400);
        }

        // Uses the position from this bind, but the file lookup repeats at tap time, so a file
        // deleted since binding is skipped by the exists check.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (type == keys.TYPE_image) {
                    File root = Environment.getExternalStorageDirectory();
                    // Unlike the thumbnail path, the name here has a fixed URL prefix removed
                    // before it is joined to the folder.
                    File file = new File(root.getAbsolutePath() + "/ZalleTec/picture/" + items.get(position).replace("http://files.example/images/", ""));
                    if (file.exists()) {
                        // The picture is loaded into the dialog's image view, passing 1024 where
                        // thumbnails pass 400, before oncreate gets the URI and the stripped name.
                        Helper.image_load(context, items.get(position) + "", file, null, ((Chat_Main) context).Chat_Adapter.D_Zoom_Image_Chat.image_zoom, 1024);
                        Uri uri = Uri.fromFile(new File(root.getAbsolutePath() + "/ZalleTec/picture/" + items.get(position).replace("http://files.example/images/", "")));
                        ((Chat_Main) context).Chat_Adapter.D_Zoom_Image_Chat.oncreate(uri, items.get(position).replace("http://files.example/images/", ""));

                    }
                } else if (type == keys.TYPE_video) {
                    File root = Environment.getExternalStorageDirectory();
                    // Same lookup in the video folder; no image is loaded here, and only the URI
                    // and the stripped name go to D_show_video.
                    File file = new File(root.getAbsolutePath() + "/ZalleTec/video/" + items.get(position).replace("http://files.example/images/", ""));
                    if (file.exists()) {
                        Uri uri = Uri.fromFile(new File(root.getAbsolutePath() + "/ZalleTec/video/" + items.get(position).replace("http://files.example/images/", "")));
                        ((Chat_Main) context).Chat_Adapter.D_show_video.oncreate(uri, items.get(position).replace("http://files.example/images/", ""));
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
