package ir.ZalleTec.chat.View.Index;

class IndexMainClosure8 implements Runnable {
    final Index_Main indexMain;

    IndexMainClosure8(Index_Main indexMain) {
        this.indexMain = indexMain;
    }

    @Override
    public void run() {
        try {
            if (Index_Main.is_active) {
                indexMain.VM_Chats.Retrofit_GetLastChats(indexMain);
            }
        } catch (Exception ignored) {
        }
    }
}
