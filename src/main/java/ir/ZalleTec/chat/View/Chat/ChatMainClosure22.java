package ir.ZalleTec.chat.View.Chat;

class ChatMainClosure22 implements Runnable{
    final Chat_Main chatMain;
    ChatMainClosure22(Chat_Main chatMain){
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
