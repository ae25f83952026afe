/*
 * Runnable that marks every message currently in the chat list as read, then redraws the list once
 * after the loop.
 */
package ir.ZalleTec.chat.View.Chat;

class MarkAllRead implements Runnable{
    final Chat_Main chatMain;
    MarkAllRead(Chat_Main chatMain){
        this.chatMain=chatMain;
    }
    @Override
    public void run() {
        try {
            for (int i=0;i<chatMain.items.size();i++){
                chatMain.items.get(i).setRead(true);
            }
            chatMain.Chat_Adapter.notifyDataSetChanged();
        }catch (Exception e){}
    }
}
