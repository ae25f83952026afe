/*
 * Runnable that shows a member or status text in both the chat header and the online-users dialog,
 * then calls the dialog's view_state.
 */
package ir.ZalleTec.chat.View.Chat;

class ShowMembers implements Runnable {
    final Chat_Main chatMain;
    final String message;

    ShowMembers(Chat_Main chatMain, String message) {
        this.chatMain = chatMain;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            chatMain.title_date.setText("" + message);
            chatMain.D_users_online.main_name.setText("" + message);
            chatMain.D_users_online.view_state();
        } catch (Exception e) {
        }
    }
}
