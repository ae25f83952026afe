/*
 * Builds a file-sending dialog with yes and no buttons, a description, a percent label, a progress
 * bar and a text field. The back press and outside touches cannot dismiss it. Among the listeners
 * set here, only the no button closes it. oncreate clears the text field before each show, so an
 * earlier entry does not carry over.
 */
package ir.ZalleTec.chat.Dialogs;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import ir.ZalleTec.chat.R;
import ir.ZalleTec.chat.Util.AlertDialogCustom;
import ir.ZalleTec.chat.Util.keys;

public class D_send_file {
    Context context;
    public AlertDialogCustom dialog;
    public TextView btn_yes, btn_no;
    public TextView description;
    public TextView percent;
    public ProgressBar load_btn;
    public EditText edt_des;

    public D_send_file(Context context) {
        this.context = context;
        dialog = new AlertDialogCustom(context, R.layout.dialog_send_file);
        dialog.getAlertDialog().setCanceledOnTouchOutside(false);
        dialog.getAlertDialog().setCancelable(false);
        btn_yes = dialog.getDialogView().findViewById(R.id.btn_yes);
        btn_yes.setText(context.getText(R.string.yes));
        btn_no = dialog.getDialogView().findViewById(R.id.btn_no);
        btn_no.setText(context.getText(R.string.no));
        load_btn = dialog.getDialogView().findViewById(R.id.load_btn);
        description = dialog.getDialogView().findViewById(R.id.description);
        edt_des = dialog.getDialogView().findViewById(R.id.edt_des);
        percent = dialog.getDialogView().findViewById(R.id.percent);
        onclicks();
    }

    public void oncreate() {
        edt_des.setText("");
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
                dialog.getAlertDialog().cancel();
                // Declining resets both static URI fields in keys to null together with closing
                // the dialog.
                keys.save_uri = null;
                keys.save_uri_shareing = null;
            }
        });

    }


}
