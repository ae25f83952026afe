/*
 * Wraps an AlertDialogCustom built from the d_type_call layout; callers show or dismiss it through
 * the public dialog field.
 */
package ir.ZalleTec.chat.Dialogs;

import android.content.Context;

import ir.ZalleTec.chat.R;
import ir.ZalleTec.chat.Util.AlertDialogCustom;

public class D_type_call {
    Context context;
    public AlertDialogCustom dialog;

    public D_type_call(Context context) {
        this.context = context;
        dialog = new AlertDialogCustom(context, R.layout.d_type_call);
        onclicks();
    }


    private void onclicks() {
    }


}
