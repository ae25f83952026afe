/*
 * Builds a notice dialog that the back press and outside touches cannot dismiss, with a
 * description and a yes button. The no button is hidden. The constructor sets a fixed label on the
 * yes button. oncreate only shows the dialog, and no listener for btn_yes is set here.
 */
package ir.ZalleTec.chat.Dialogs;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import ir.ZalleTec.chat.R;
import ir.ZalleTec.chat.Util.AlertDialogCustom;

public class D_show_on_lock {
    Context context;
    public AlertDialogCustom dialog;
    public TextView btn_yes, btn_no;
    public TextView description;
    public D_show_on_lock(Context context) {
        this.context = context;
        dialog = new AlertDialogCustom(context, R.layout.dialog_show_on_lock);
        dialog.getAlertDialog().setCanceledOnTouchOutside(false);
        dialog.getAlertDialog().setCancelable(false);
        btn_yes = dialog.getDialogView().findViewById(R.id.btn_yes);
        btn_no = dialog.getDialogView().findViewById(R.id.btn_no);
        // INVISIBLE still takes up its space in the layout, unlike GONE.
        btn_no.setVisibility(View.INVISIBLE);
        description = dialog.getDialogView().findViewById(R.id.description);

        btn_yes.setText("تنظیمات");
        onclicks();
    }

    public void oncreate() {
        dialog.getAlertDialog().show();
    }
    private void onclicks() {
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

    }

}
