/*
 * Shows an app-update prompt for an M_Version. The constructor builds a dialog that neither the
 * back key nor an outside touch can dismiss, finds its views and attaches click handlers. Callers
 * then call oncreate with the version, which sets the no-button label and the description and
 * shows the dialog. The no button closes only the dialog when the update is optional; when it is
 * forced, it finishes the host Activity.
 */
package ir.ZalleTec.chat.Dialogs;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import ir.ZalleTec.chat.Model.M_Version;
import ir.ZalleTec.chat.R;
import ir.ZalleTec.chat.Util.AlertDialogCustom;

public class D_update_app {
    Context context;
    public AlertDialogCustom dialog;
    public TextView btn_yes,btn_no,description;
    public ProgressBar load_btn;
    /**
     * Default instance so the no-button handler has a non-null object even before oncreate runs.
     */
    M_Version update_app = new M_Version();

    public D_update_app(Context context) {
        this.context = context;
        dialog = new AlertDialogCustom(context, R.layout.dialog_apdate_app);
        // With both cancel paths off, the dialog can only close through its buttons.
        dialog.getAlertDialog().setCanceledOnTouchOutside(false);
        dialog.getAlertDialog().setCancelable(false);
        btn_yes = dialog.getDialogView().findViewById(R.id.btn_yes);
        btn_yes.setText(context.getText(R.string.yes_dwnolad_n));
        btn_no = dialog.getDialogView().findViewById(R.id.btn_no);
        load_btn = dialog.getDialogView().findViewById(R.id.load_btn);
        description = dialog.getDialogView().findViewById(R.id.description);
        onclicks();
    }


    public void oncreate(M_Version update_app){
        this.update_app=update_app;
        if (!update_app.getForce()){
            btn_no.setText(context.getText(R.string.no_exit));
        }else {
            btn_no.setText(context.getText(R.string.exit));
        }
        // A null or empty description hides the text view, so no blank gap is left.
        if (update_app.getUpdateDescription() != null && !update_app.getUpdateDescription().equals("")) {
            description.setText(update_app.getUpdateDescription());
            description.setVisibility(View.VISIBLE);
        } else {
            description.setVisibility(View.GONE);
        }
        dialog.getAlertDialog().show();
    }

    private void onclicks() {

        load_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forced updates close the whole screen; this cast requires the constructor's
                // context to be an Activity.
                if (!update_app.getForce())
                dialog.getAlertDialog().cancel();
                else {
                    ((Activity)context).finish();
                }
            }
        });

    }
}
