/*
 * Shows an error dialog that the user cannot dismiss without choosing a button. Its title and text
 * depend on whether Helper.isNetworkConnected reports a connection. The constructor builds the
 * dialog, finds its views and wires the buttons, so show can be called many times on one instance.
 * The retry button relaunches the hosting activity's own class and finishes the current one, while
 * the back button only finishes it. Both handlers cast the context to Activity, so the context
 * passed in must be an Activity.
 */
package ir.ZalleTec.chat.Dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import ir.ZalleTec.chat.R;
import ir.ZalleTec.chat.Util.AlertDialogCustom;
import ir.ZalleTec.chat.Util.Helper;

public class D_Errors {

    Context context;
    String s_title;
    String s_description;
    public AlertDialogCustom dialog;
    public TextView btn_yes;
    public TextView btn_no;
    public TextView title;
    public TextView description;


    public D_Errors(Context context) {

        this.context = context;
        dialog = new AlertDialogCustom(context, R.layout.dialog_errors);
        // Neither an outside touch nor the back key dismisses it, so the user has to pick one of
        // the two buttons.
        dialog.getAlertDialog().setCanceledOnTouchOutside(false);
        dialog.getAlertDialog().setCancelable(false);

        btn_yes = dialog.getDialogView().findViewById(R.id.btn_yes);
        btn_yes.setText(context.getString(R.string.try_again));

        btn_no = dialog.getDialogView().findViewById(R.id.btn_no);
        btn_no.setText(context.getString(R.string.back));

        title = dialog.getDialogView().findViewById(R.id.title);
        description = dialog.getDialogView().findViewById(R.id.description);

        onclicks();

    }

    public void show(String message) {

        // Being connected while still failing points to the server, so the server strings are
        // used; with no network the no-internet strings are used instead.
        if (Helper.isNetworkConnected(context)) {
            s_title = context.getString(R.string.no_server);
            s_description = "" + context.getString(R.string.state_server);
        } else {
            s_title = context.getString(R.string.no_internet);
            s_description = context.getString(R.string.state_internet);
        }

        title.setText(s_title);
        description.setText(s_description);

        // Checking isShowing means repeated calls only refresh the texts of the visible dialog
        // instead of showing it again.
        if (!dialog.getAlertDialog().isShowing()) {
            // Any exception thrown by show is discarded, and the dialog stays hidden.
            try {
                dialog.getAlertDialog().show();
            } catch (Exception ignored) {
            }
        }
    }

    private void onclicks() {

        btn_no.setOnClickListener(v -> {
            ((Activity) context).finish();
        });

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Restart the current activity without a transition
                Intent intent = new Intent(context, ((Activity) context).getClass());
                // setFlags replaces any earlier flags and addFlags then adds NEW_TASK.
                // NO_ANIMATION together with overridePendingTransition(0, 0) makes the relaunch
                // look like a plain refresh.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(0, 0);

                ((Activity) context).finish();

                // The dialog is cancelled after finish has been requested, because it belongs to
                // the window of the finishing activity.
                dialog.getAlertDialog().cancel();

            }
        });


    }
}
