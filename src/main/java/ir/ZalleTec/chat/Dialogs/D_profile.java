/*
 * Shows a profile dialog with an image and an optional description, and opens a zoom dialog when
 * the image is tapped. The constructor inflates the layout, finds both views, builds the zoom
 * dialog and wires the click. oncreate then fills the views and shows the dialog, and it can be
 * called again on the same instance.
 */
package ir.ZalleTec.chat.Dialogs;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ir.ZalleTec.chat.R;
import ir.ZalleTec.chat.Util.AlertDialogCustom;
import ir.ZalleTec.chat.Util.Helper;

public class D_profile {
    Context context;
    public String name_class;

    public AlertDialogCustom dialog;
    D_image_zoom dialog_image_zoom;
    ImageView image;
    TextView description;
    public D_profile(Context context) {
        this.context = context;

        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException here.
        name_class = ((Activity)context).getLocalClassName();
        dialog = new AlertDialogCustom(context, R.layout.dialog_profile);

        image = dialog.getDialogView().findViewById(R.id.image);
        description = dialog.getDialogView().findViewById(R.id.description);

        dialog_image_zoom = new D_image_zoom(context);

        onclicks();
    }
    public  void oncreate(String path_imgae,String des){
        description.setText(des);
        // des must not be null, since equals is called on it; an empty string hides the
        // description view and any other text shows it.
        if (des.equals("")){
            description.setVisibility(View.GONE);
        }else {
            description.setVisibility(View.VISIBLE);
        }
        Helper.image_load(context, "" + path_imgae, null, null, image, 1024);
        // The same path is also loaded into the zoom dialog's view now, so a tap on the image only
        // has to show that dialog.
        Helper.image_load(context, "" + path_imgae, null, null, dialog_image_zoom.image_zoom,1024);
        dialog.getAlertDialog().show();
    }

    private void onclicks() {
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_image_zoom.oncreate();
            }
        });
    }


}
