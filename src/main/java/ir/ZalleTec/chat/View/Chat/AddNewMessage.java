/*
 * Runnable that inserts one sent or received message into the open chat, refreshes its list and
 * stores the message in the local database.
 */
package ir.ZalleTec.chat.View.Chat;

import ir.ZalleTec.chat.Model.M_GetChats;
import ir.ZalleTec.chat.Util.Data_Base;
import ir.ZalleTec.chat.Util.keys;

class AddNewMessage implements Runnable{
    final Chat_Main chatMain;
    final M_GetChats message;
    AddNewMessage(Chat_Main chatMain,M_GetChats message){
        this.chatMain=chatMain;
        this.message=message;
    }
    @Override
    public void run() {
        try {
            // Only messages sent by this user with a file-like type are saved; text, location and
            // call types carry no file.
            if (message.isMeSender() && message.getType()!=keys.TYPE_text && message.getType()!=keys.TYPE_location && message.getType()!=keys.TYPE_call && message.getType()!=keys.TYPE_call_ok){//save file in my phone
                // The name passed keeps its leading slash: "x/y/pic.jpg" gives "/pic.jpg".
                chatMain.savefile(chatMain.file_uri,message.getMessage().substring(message.getMessage().lastIndexOf("/")),message.getType());
            }
            chatMain.items.add(0,message);
            chatMain.Chat_Adapter.notifyDataSetChanged();

            // items_data is reused as a one-element batch, so only this message goes into the
            // table named by destination and chat type.
            chatMain.items_data.clear();
            chatMain.items_data.add(message);
            Data_Base.insert_chat(chatMain,chatMain.items_data,"chat_"+keys.destinationId+"_"+keys.type_chat);

        }catch (Exception e){}
    }
}
