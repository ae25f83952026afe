package ir.ZalleTec.chat.View.Index;

import android.content.Intent;

import com.pixplicity.easyprefs.library.Prefs;

import ir.ZalleTec.chat.Util.keys;
import ir.ZalleTec.chat.View.Calling.CallActivity;

class IndexMainClosure9 implements Runnable {
    final Index_Main indexMain;
    final Integer type;
    final String name;
    final String pic;
    final Integer destinationId;

    IndexMainClosure9(Index_Main indexMain, Integer type, String name, String pic, Integer destinationId) {
        this.indexMain = indexMain;
        this.type = type;
        this.name = name;
        this.pic = pic;
        this.destinationId = destinationId;
    }

    @Override
    public void run() {
        try {
            if (keys.notif && Prefs.getBoolean(keys.Prefs_PhoneState, true)) {
                Intent intent1 = new Intent(indexMain, CallActivity.class);
                intent1.putExtra(keys.put_state_call, "receive_call");
                intent1.putExtra(keys.put_type_call, type);
                intent1.putExtra(keys.put_name_call, name);
                intent1.putExtra(keys.put_pic_call, pic);
                intent1.putExtra(keys.put_disId_call, destinationId);
                indexMain.startActivity(intent1);
            }
        } catch (Exception ignored) {
        }
    }
}
