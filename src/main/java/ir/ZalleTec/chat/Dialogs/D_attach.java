/*
 * Shows a full-screen, dimmed attachment picker for the chat screen with four choices: location,
 * file, camera and gallery. The constructor inflates the layout at the screen size from
 * Helper.getScreenSize, wires every click once and creates the D_map dialog that the location
 * choice opens. Each choice first cancels the picker and then hands off. Location goes to
 * D_map.user_map, and the other three go to Chat_Main's Chat_Adapter.Download_File.allow_downlaod
 * with a request code from keys. Those three handlers cast the context to Chat_Main, so the dialog
 * has to be created from that activity.
 */
package ir.ZalleTec.chat.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import ir.ZalleTec.chat.R;
import ir.ZalleTec.chat.Util.Helper;
import ir.ZalleTec.chat.Util.keys;
import ir.ZalleTec.chat.View.Chat.Chat_Main;

public class D_attach {

    Context context;
    public Dialog dialog;
    LayoutInflater inflater;
    View dialogView;
    FragmentManager supportFragmentManager;
    ConstraintLayout ll_dialog;
    ConstraintLayout con_dialog;
    View btn_galary;
    View btn_camera;
    View btn_file;
    View btn_location;

    public D_map D_map;

    /**
     * Field initializers run before the constructor body, so the screen size is read once at
     * construction and is not recomputed later, for example after a rotation.
     */
    Point size = new Point(Helper.getScreenSize().x, Helper.getScreenSize().y);

    public D_attach(Context context, FragmentManager supportFragmentManage) {
        this.context = context;
        supportFragmentManager = supportFragmentManage;
        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar);
        inflater = LayoutInflater.from(context);
        dialogView = inflater.inflate(R.layout.dialog_attach, null);
        // The content view gets the full screen size so the outer layout covers the whole window
        // and can catch taps around the content.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size.x, size.y);
        dialog.setContentView(dialogView, params);
        // #4D000000 is black with alpha 0x4D (77 of 255, about 30% opaque), which dims the chat
        // behind the picker.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#4D000000")));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        dialog.getWindow().setStatusBarColor(context.getResources().getColor(R.color.main_color));
        dialog.setCanceledOnTouchOutside(true);


        ll_dialog = dialogView.findViewById(R.id.ll_dialog);
        con_dialog = dialogView.findViewById(R.id.con_dialog);
        btn_galary = dialogView.findViewById(R.id.btn_galary);
        btn_camera = dialogView.findViewById(R.id.btn_camera);
        btn_file = dialogView.findViewById(R.id.btn_file);
        btn_location = dialogView.findViewById(R.id.btn_location);


        // D_map gets the same context and fragment manager and is created here, so it already
        // exists when the location button is pressed.
        D_map = new D_map(context, supportFragmentManage);

        onclicks();
    }

    /**
     * All setup happens in the constructor, so this only shows the dialog and can show it again
     * after it was cancelled.
     */
    public void oncreate() {
        dialog.show();
    }

    private void onclicks() {
        // Every choice cancels the picker before starting its own action.
        btn_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                D_map.user_map();
            }
        });
        btn_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast throws ClassCastException if the dialog was created with a context that
                // is not Chat_Main.
                dialog.cancel();
                // request code for picking a document
                ((Chat_Main) context).Chat_Adapter.Download_File.allow_downlaod(keys.file);
            }
        });
        btn_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // request code for taking a photo
                ((Chat_Main) context).Chat_Adapter.Download_File.allow_downlaod(keys.camera);
            }
        });
        btn_galary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // request code for picking from the gallery
                ((Chat_Main) context).Chat_Adapter.Download_File.allow_downlaod(keys.galary);
            }
        });
        // swallow clicks on the content so they don't reach the outer layout
        con_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Taps that con_dialog does not absorb land on ll_dialog and close the picker, so only the
        // area around the content acts as a tap outside.
        ll_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

    }

}
