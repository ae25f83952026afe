/*
 * Shows a full-window, white dialog whose only content is a zoomable TouchImageView under a dark
 * status bar; the constructor does all the setup and oncreate only shows it.
 */
package ir.ZalleTec.chat.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;

import ir.ZalleTec.chat.R;
import ir.ZalleTec.chat.Util.TouchImageView;

public class D_image_zoom {
    Context context;
    public Dialog pditem;
    public TouchImageView image_zoom;

    public D_image_zoom(Context context) {
        pditem = new Dialog(context, android.R.style.Theme_Black_NoTitleBar);
        pditem.setContentView(R.layout.image_zoom);
        pditem.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        pditem.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        pditem.getWindow().setStatusBarColor(Color.parseColor("#3a5474"));
        pditem.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
        // A touch outside the dialog window dismisses it.
        pditem.setCanceledOnTouchOutside(true);
        // No picture is loaded into image_zoom here; the field is public and oncreate shows it as
        // it is.
        image_zoom = pditem.findViewById(R.id.image_zoom);
    }

    /**
     * The window was configured in the constructor, so this only shows it.
     */
    public void oncreate() {
        pditem.show();
    }

    private void onclicks() {
    }
}
