/*
 * Lists files with a cleaned-up name and a second line of formatted date, time and extension.
 * Tapping the icon or anywhere on the row looks the file up by name in a file folder under
 * external storage. It wraps the file in a FileProvider content URI and asks the system for an app
 * to view it, granting that app read access. If the file is not on disk the tap does nothing, and
 * if no installed app handles the type a toast is shown.
 */
package ir.ZalleTec.chat.Adapters;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.pixplicity.easyprefs.library.Prefs;

import ir.ZalleTec.chat.Model.M_file_galary;
import ir.ZalleTec.chat.R;
import ir.ZalleTec.chat.Util.Helper;
import ir.ZalleTec.chat.Util.keys;

import java.io.File;
import java.util.List;

public class Adapter_file extends RecyclerView.Adapter<Adapter_file.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_file_name, txt_file_type;
        ImageView image;
        ConstraintLayout ll_message;

        public ViewHolder(View view) {
            super(view);
            txt_file_name = view.findViewById(R.id.txt_file_name);
            image = view.findViewById(R.id.image);
            txt_file_type = view.findViewById(R.id.txt_file_type);
            ll_message = view.findViewById(R.id.ll_message);
        }
    }

    int type;
    Context context;
    /**
     * Held by reference, not copied; each item supplies the name, date and time.
     */
    List<M_file_galary> items;

    public Adapter_file(Context context, List<M_file_galary> items, int type) {
        this.context = context;
        this.items = items;
        this.type = type;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_adapter_file, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        // Display name without extension, dashes and chat/user ids
        holder.txt_file_name.setText(items.get(position).getName().replace(items.get(position).getName().substring(items.get(position).getName().lastIndexOf(".")), "")
                .replace("-", "").replace(keys.type_chat + "", "").replace(keys.destinationId + "", "")
                .replace(Prefs.getInt("Prefs_userId_me", -1) + "", ""));

        // The extension is everything after the last dot, so "report.pdf" gives "pdf". With no
        // dot, lastIndexOf gives -1, substring(0) runs, and the whole name is shown.
        holder.txt_file_type.setText(Helper.change_date(items.get(position).getDate()) + " | " + items.get(position).getTime() + " | " + items.get(position).getName().substring(items.get(position).getName().lastIndexOf(".") + 1));

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A fixed URL prefix is removed from the name, if present, before the name is
                // joined to the folder path.
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ZalleTec/file/" + items.get(position).getName().replace("http://files.example/images/", ""));
                if (file.exists()) {
                    // The authority must match a FileProvider the app declares, and the file must
                    // lie under one of its configured paths, or getUriForFile throws
                    // IllegalArgumentException.
                    Uri uri = FileProvider.getUriForFile(context, "ir.ZalleTec.chat.fileProvider", file);
                    // The provider derives the MIME type from the file's extension, so the system
                    // can offer apps for that type.
                    String mType = context.getContentResolver().getType(uri);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, mType);
                    // Without this flag the receiving app cannot read the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // no installed app opens this type
                        Helper.ShowToast(context, context.getString(R.string.no_app_open), false);
                    }
                }

            }
        });

        holder.ll_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Row taps reuse the icon's handler, so both go through one open path.
                holder.image.callOnClick();
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
