/*
 * Runnable that reacts to a user's online-state change while a chat screen is open.
 */
package ir.ZalleTec.chat.View.Chat;

import ir.ZalleTec.chat.Util.keys;
import ir.ZalleTec.chat.View.Index.Index_Main;

class ShowOnlineState implements Runnable {
    final Chat_Main chatMain;
    final Integer userId;
    final String message;

    ShowOnlineState(Chat_Main chatMain, Integer userId, String message) {
        this.chatMain = chatMain;
        this.userId = userId;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            // The text is shown directly only in a private chat with this exact user; any other
            // case, such as a group chat, asks the hub for the current destination's members
            // instead.
            if (keys.type_chat == keys.PrivateChat && keys.destinationId.equals(userId)) {
                chatMain.title_date.setText("" + message);
                chatMain.D_users_online.main_name.setText("" + message);
            } else {
                Index_Main.hubConnection.send(keys.getMembers_R, keys.destinationId, keys.type_chat);
            }
        } catch (Exception e) {
        }
    }
}
