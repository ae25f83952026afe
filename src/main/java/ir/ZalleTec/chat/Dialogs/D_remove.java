/*
 * Wraps a confirmation dialog whose yes and no buttons and progress bar are public fields. The
 * constructor inflates the layout, sets the button labels from string resources and wires only the
 * no button. oncreate just shows the dialog.
 */
package ir.ZalleTec.chat.Dialogs;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import ir.ZalleTec.chat.R;
import ir.ZalleTec.chat.Util.AlertDialogCustom;

public class D_remove {
    Context context;
    public TextView btn_yes, btn_no;
    public AlertDialogCustom dialog;
    public ProgressBar load_btn;
    public D_remove(Context context) {
        this.context = context;
        dialog = new AlertDialogCustom(context, R.layout.d_remove);
        btn_yes = dialog.getDialogView().findViewById(R.id.btn_yes);
        btn_yes.setText(context.getText(R.string.yes));
        btn_no = dialog.getDialogView().findViewById(R.id.btn_no);
        btn_no.setText(context.getText(R.string.no));
        load_btn = dialog.getDialogView().findViewById(R.id.load_btn);
        onclicks();
    }

    public void oncreate() {
        dialog.getAlertDialog().show();
    }

    private void onclicks() {

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling only dismisses the dialog; no listener for btn_yes is set in this
                // class.
                dialog.getAlertDialog().cancel();
            }
        });

    }


}
