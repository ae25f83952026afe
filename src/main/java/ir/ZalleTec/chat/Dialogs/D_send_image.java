/*
 * Shows a confirmation dialog for sending an image from the chat screen. oncreate previews the
 * chosen image, builds the multipart upload part and stores it together with the uri on the
 * Chat_Main host, then shows the dialog. Nothing in this class sets a listener on btn_yes, so the
 * host attaches sending itself. btn_no clears the pending upload, and tapping the preview opens a
 * zoom dialog holding the same image.
 */
package ir.ZalleTec.chat.Dialogs;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ir.ZalleTec.chat.R;
import ir.ZalleTec.chat.Util.AlertDialogCustom;
import ir.ZalleTec.chat.Util.Helper;
import ir.ZalleTec.chat.Util.ProgressRequestBody;
import ir.ZalleTec.chat.Util.keys;
import ir.ZalleTec.chat.View.Chat.Chat_Main;

import java.io.File;

import okhttp3.MultipartBody;

public class D_send_image {
    Context context;
    public AlertDialogCustom dialog;
    public TextView btn_yes, btn_no;
    public EditText edt_des;
    public TextView percent;
    public ProgressBar load_btn;
    ImageView image_setment;
    D_image_zoom dialog_image_zoom;
    String name_class;

    public D_send_image(Context context) {
        this.context = context;
        dialog_image_zoom = new D_image_zoom(context);
        // The cast requires context to be an Activity. oncreate and btn_no further cast it to
        // Chat_Main.
        name_class = ((Activity) context).getLocalClassName();
        dialog = new AlertDialogCustom(context, R.layout.dialog_send_image);
        image_setment = dialog.getDialogView().findViewById(R.id.image_setment);
        btn_no = dialog.getDialogView().findViewById(R.id.btn_no);
        btn_no.setText(context.getString(R.string.cancel));
        btn_yes = dialog.getDialogView().findViewById(R.id.btn_yes);
        load_btn = dialog.getDialogView().findViewById(R.id.load_btn);
        edt_des = dialog.getDialogView().findViewById(R.id.edt_des);
        percent = dialog.getDialogView().findViewById(R.id.percent);
        // With cancelable off, back presses and outside taps do not close the dialog. It can only
        // be left through its buttons, and btn_no is where the pending upload is cleared.
        dialog.getAlertDialog().setCancelable(false);
        onclicks();
    }

    private void onclicks() {
        // An empty listener makes the progress bar clickable, so it takes taps itself.
        load_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        image_setment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_image_zoom.oncreate();
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button drops the pending upload held in keys.save_uri and on the host. The
                // host's file_uri is not reset here.
                keys.save_uri = null;
                ((Chat_Main) context).file_part = null;
                dialog.getAlertDialog().cancel();
            }
        });
    }

    /**
     * The uri's path is used as a filesystem path, so this works only when that path names a real
     * local file. The form field is "File", its file name goes through Helper.en_number, and the
     * MIME type is always image/jpeg.
     */
    public void oncreate(Uri file_uri) {
        // Clearing the caption keeps text from an earlier image from carrying over.
        edt_des.setText("");
        ((Chat_Main)context).file_uri = file_uri;
        File file = new File(file_uri.getPath());
        ProgressRequestBody progressRequestBody = new ProgressRequestBody(file, "image/jpeg", ((Chat_Main)context),keys.TYPE_image);
        ((Chat_Main)context).file_part = MultipartBody.Part.createFormData("File", Helper.en_number(file.getName()), progressRequestBody);
        image_setment.setImageURI(file_uri);
        // The zoom dialog gets the image now, so tapping the preview shows the same picture.
        dialog_image_zoom.image_zoom.setImageURI(file_uri);
        dialog.getAlertDialog().show();
    }
}
