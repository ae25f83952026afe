/*
 * Runnable that removes the chat message at a given index and redraws the list.
 */
package ir.ZalleTec.chat.View.Chat;

class RemoveMessage implements Runnable{
    final Chat_Main chatMain;
    final Integer position;
    RemoveMessage(Chat_Main chatMain,Integer position){
        this.chatMain=chatMain;
        this.position=position;
    }

    @Override
    public void run() {
        try {
            // Unboxing to int makes remove take an index rather than search for an equal Integer
            // object.
            int p= position;
            chatMain.items.remove(p);
            chatMain.Chat_Adapter.notifyDataSetChanged();
        }catch (Exception e){}
    }
}
