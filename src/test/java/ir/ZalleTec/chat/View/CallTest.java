package ir.ZalleTec.chat.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.microsoft.signalr.HubConnection;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ir.ZalleTec.chat.AppTest;
import ir.ZalleTec.chat.Model.M_Send_Massage;
import ir.ZalleTec.chat.R;
import ir.ZalleTec.chat.Util.keys;
import ir.ZalleTec.chat.View.Calling.CallActivity;
import ir.ZalleTec.chat.View.Chat.Chat_Main;
import ir.ZalleTec.chat.View.Index.Index_Main;

public class CallTest extends AppTest {

    /**
     * Hub callbacks add entries from the SignalR client's threads while waitFor reads from the
     * test thread, so the list must be concurrent.
     */
    private final List<String> sara = new CopyOnWriteArrayList<>();   // what SARA's client receives

    private HubConnection saraHub(String token) {
        HubConnection c = hub(token);
        // Entries read "incoming <caller id> <name> <type>". The avatar is left out so assertions
        // do not depend on it.
        c.on("incoming", (id, name, type, avatar) -> sara.add("incoming " + id + " " + name + " " + type),
                Integer.class, String.class, Integer.class, String.class);
        c.on("callDisconnect", id -> sara.add("callDisconnect " + id), Integer.class);
        return c;
    }

    private static String text(CallActivity call, int id) {
        return text(call.findViewById(id));
    }

    @Test
    public void voiceCallRingsSaraAcceptConnectsHangUpEndsBothAndAddsCallRow() throws Exception {
        int ali = loginApp(ALI);
        String t = token(SARA);
        // Sara writes first so that a private chat with her exists and can be opened by name.
        api().SendMessage("Bearer " + t, new M_Send_Massage(keys.PrivateChat, null, ali, "hi", keys.TYPE_text)).execute();
        HubConnection saraHub = saraHub(t);
        Chat_Main chat = openChat("Sara Ahmadi");

        chat.findViewById(R.id.btn_voice_call).performClick();
        CallActivity call = (CallActivity) next(chat);
        assertEquals("Sara Ahmadi", text(call, R.id.call_name));
        assertEquals(keys.call_voice, text(call, R.id.call_type));
        assertEquals(call.getString(R.string.call_ringing), text(call, R.id.call_state));
        // A call from the voice button reaches Sara with type 1. A call placed with type 2 shows
        // as a video call further down.
        waitFor(() -> sara.contains("incoming " + ali + " Ali Rezaei 1"));

        saraHub.invoke("callAccept", ali).blockingAwait();
        // Once Sara accepts, the state line changes from the ringing text to an elapsed time
        // starting at 00:00.
        waitFor(() -> text(call, R.id.call_state).equals("00:00"));

        call.findViewById(R.id.btn_end_call).performClick();
        assertTrue(call.isFinishing());
        waitFor(() -> sara.contains("callDisconnect " + ali));
        // The ended call lands as the newest row, with the answered-call type.
        waitFor(() -> chat.items.get(0).getType() == keys.TYPE_call_ok);
    }

    @Test
    public void incomingCallOpensRingingScreenAndDeclineStoresMissedCall() throws Exception {
        int ali = loginApp(ALI);
        String t = token(SARA);
        Index_Main index = chatList();
        HubConnection saraHub = saraHub(t);
        saraHub.invoke("call", ali, 1).blockingAwait();
        Intent[] ring = new Intent[1];   // the one from `incoming` (IsInCall's, if it raced ahead, carries "notif")
        // Each poll takes the next started activity. One carrying "notif" is dropped and the
        // following one is checked.
        waitFor(() -> (ring[0] = shadowOf(index).getNextStartedActivity()) != null && !ring[0].hasExtra("notif"));
        CallActivity call = launch(CallActivity.class, ring[0]);
        assertEquals("Sara Ahmadi", text(call, R.id.call_name));
        assertEquals(View.VISIBLE, call.findViewById(R.id.btn_accept_call).getVisibility());

        call.findViewById(R.id.btn_end_call).performClick();
        assertTrue(call.isFinishing());
        waitFor(() -> sara.contains("callDisconnect " + ali));
        // A declined call is stored on the server as TYPE_call, the newest item of the first page
        // of 20.
        assertEquals(keys.TYPE_call, (int) api().GetChats("Bearer " + t, ali, keys.PrivateChat, 1, 20, null).execute()
                .body().getData().getItems().get(0).getType());
    }

    @Test
    public void ringingCallReopensWhenChatListStarts() throws Exception {
        int ali = loginApp(ALI);
        // The call rings before the chat list exists. Starting the list must still bring up the
        // call screen.
        saraHub(token(SARA)).invoke("call", ali, 2).blockingAwait();
        Index_Main index = chatList();
        waitFor(() -> shadowOf(index).peekNextStartedActivity() != null);
        CallActivity call = (CallActivity) next(index);
        assertEquals("Sara Ahmadi", text(call, R.id.call_name));
        assertEquals(keys.call_video, text(call, R.id.call_type));
        assertEquals(View.VISIBLE, call.findViewById(R.id.btn_accept_call).getVisibility());
    }
}
