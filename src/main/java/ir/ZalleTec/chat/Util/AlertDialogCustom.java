/*
 * Wraps an AppCompat AlertDialog built around an inflated custom layout. The constructor inflates
 * the layout, attaches it, creates the dialog and sets its window options. Callers then find views
 * through getDialogView and show or dismiss the dialog through getAlertDialog.
 */
package ir.ZalleTec.chat.Util;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public class AlertDialogCustom {


    AlertDialog.Builder dialogBuilder;
    LayoutInflater inflater;
    public View dialogView;
    AlertDialog alertDialog;

    //custom dialog
    public AlertDialogCustom(Context context, int custom_layout) {

        dialogBuilder = new AlertDialog.Builder(context);
        inflater = LayoutInflater.from(context);
        // Inflated with a null parent, so the layout root's own layout params are not applied to
        // any container.
        dialogView = inflater.inflate(custom_layout, null);
        dialogBuilder.setView(dialogView);
        alertDialog = dialogBuilder.create();
        // A transparent window background lets the custom layout's own shape and corners show
        // through.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setSoftInputMode(131090);
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    //get custom dialog
    public View getDialogView() {
        return dialogView;
    }

    public AlertDialog getAlertDialog() {
        return alertDialog;
    }


}
