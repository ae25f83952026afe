/*
 * Shows a yes/no confirmation dialog built from the dialog_exit layout, where yes logs out and no
 * only closes the dialog. The constructor inflates the dialog, labels both buttons and attaches
 * their handlers, so callers construct it and then call oncreate to display it.
 */
package ir.ZalleTec.chat.Dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pixplicity.easyprefs.library.Prefs;

import ir.ZalleTec.chat.R;
import ir.ZalleTec.chat.Util.AlertDialogCustom;
import ir.ZalleTec.chat.View.Intro.Intro_main;

public class D_Exit {

    TextView btn_yes, btn_no;
    public AlertDialogCustom dialog;
    Context context;

    /**
     * The context must be an Activity, because the yes handler casts it to Activity to finish it.
     */
    public D_Exit(Context context) {

        this.context = context;
        
        dialog = new AlertDialogCustom(context, R.layout.dialog_exit);

        btn_yes = dialog.getDialogView().findViewById(R.id.btn_yes);
        btn_yes.setText(context.getText(R.string.yes));

        btn_no = dialog.getDialogView().findViewById(R.id.btn_no);
        btn_no.setText(context.getText(R.string.no));

        onclicks();

    }

    public void oncreate() {
        dialog.getAlertDialog().show();
    }

    private void onclicks() {


        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.getAlertDialog().cancel();

                // Log out: wipe stored preferences and go back to the intro screen
                Prefs.clear();

                Intent intent = new Intent(context, Intro_main.class);
                // CLEAR_TOP drops activities above an existing Intro_main in the task, and
                // SINGLE_TOP reuses that instance instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
                ((Activity) context).finish();

            }
        });

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

              // No only dismisses the dialog and leaves the preferences untouched.
              dialog.getAlertDialog().cancel();

            }
        });


    }

}
