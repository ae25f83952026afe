/*
 * Shows a full-window dialog with a zoomable image and three actions for a chat picture: forward
 * it to a contact, share it through the system chooser, or add it to the gallery. The constructor
 * builds the window and wires the buttons once. oncreate stores the picture's Uri and file name
 * and then shows the dialog, so it has to run before any button can act on the right picture.
 * Forwarding passes the Uri to Contacts_Main through the static keys.save_uri and finishes the
 * current activity.
 */
package ir.ZalleTec.chat.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import ir.ZalleTec.chat.R;
import ir.ZalleTec.chat.Util.Helper;
import ir.ZalleTec.chat.Util.TouchImageView;
import ir.ZalleTec.chat.Util.keys;
import ir.ZalleTec.chat.View.Contacts.Contacts_Main;

import java.io.File;

public class D_Zoom_Image_Chat {
    Context context;
    ImageView btn_save_galary;
    ImageView btn_share;
    ImageView btn_share_to_app;
    /**
     * Uri of the picture on display. The forward and save-to-gallery buttons use it.
     */
    Uri uri_File;
    public Dialog pditem;
    public TouchImageView image_zoom;
    /**
     * File name inside the app's picture folder. Only the share button uses it, to build a path.
     */
    String pic;

    public D_Zoom_Image_Chat(Context context) {
        this.context = context;
        pditem = new Dialog(context, R.style.Widget_AppCompat_ActionBar);
        pditem.setContentView(R.layout.image_zoom_chat);
        pditem.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        pditem.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        pditem.getWindow().setStatusBarColor(Color.parseColor("#3a5474"));
        pditem.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
        pditem.setCanceledOnTouchOutside(true);

        btn_save_galary = pditem.findViewById(R.id.btn_save_galary);
        btn_share = pditem.findViewById(R.id.btn_share);
        btn_share_to_app = pditem.findViewById(R.id.btn_share_to_app);
        image_zoom = pditem.findViewById(R.id.image_zoom);

        onclicks();
    }

    /**
     * Each call overwrites the values from the previous one, and the handlers read the fields at
     * click time, so they act on the last picture passed in.
     */
    public void oncreate(Uri uri_Fil, String pi) {

        uri_File = uri_Fil;
        pic = pi;

        pditem.show();
    }

    private void onclicks() {
        btn_share_to_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The Uri goes into the static field keys.save_uri rather than into the Intent,
                // and the current activity finishes once the contacts screen is started.
                keys.save_uri = uri_File;
                Intent intent = new Intent(context, Contacts_Main.class);
                context.startActivity(intent);
                ((Activity) context).finish();

            }
        });
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing rebuilds a path from the file name instead of using uri_File. For
                // example, pic "a.jpg" gives the external storage root followed by
                // /ZalleTec/picture/a.jpg.
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ZalleTec/picture/" + pic;

                // FileProvider turns the path into a content Uri under this authority. The
                // authority must match a provider declared in the manifest whose paths cover that
                // folder, otherwise getUriForFile throws IllegalArgumentException.
                Uri screenshotUri =
                        FileProvider.getUriForFile(context,
                                "ir.ZalleTec.chat.fileProvider", new File(path));

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                // Gives the receiving app temporary read access to the content Uri.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(Intent.createChooser(intent, "Share"));
            }
        });
        btn_save_galary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Helper.galleryAddPic(uri_File, context);
                Helper.ShowToast(context, context.getString(R.string.save_galary), false);


            }
        });


    }
}
